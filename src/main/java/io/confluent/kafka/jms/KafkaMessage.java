/*
 * Maps a JMS message onto a Kafka record in both directions. A received record builds the message
 * through readHeaders and readProperties, which pull the JMS headers and the user properties out
 * of the record's Kafka headers. It also keeps the consumer, topic partition and offset so
 * acknowledge can commit past it. A new message starts from DEFAULT_HEADER_VALUES with writable
 * properties. build turns it into a ProducerRecord whose headers carry the message type, every
 * property under JMS_PROPERTY_PREFIX and every entry of the headers map under its own key.
 * Subclasses supply the type name and the body bytes.
 */
package io.confluent.kafka.jms;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for JMS Message implementations
 */
abstract class KafkaMessage implements Message {
    private static final Logger log = LoggerFactory.getLogger(KafkaMessage.class);
    /**
     * Every key built from the constants below starts with this prefix, so JMS data is grouped
     * under one namespace among the record's Kafka headers.
     */
    static final String JMS_HEADER_PREFIX = "jms.";
    static final String JMS_CORRELATION_ID = JMS_HEADER_PREFIX + "correlation.id";
    static final String JMS_DELIVERY_MODE = JMS_HEADER_PREFIX + "delivery.mode";
    static final String JMS_REDELIVERED = JMS_HEADER_PREFIX + "redelivered";
    static final String JMS_TYPE = JMS_HEADER_PREFIX + "type";
    static final String JMS_REPLYTO = JMS_HEADER_PREFIX + "replyto";
    static final String JMS_EXPIRATION = JMS_HEADER_PREFIX + "expiration";
    static final String JMS_PRIORITY = JMS_HEADER_PREFIX + "priority";
    /**
     * A property named color travels as the Kafka header jms.property.color, and readProperties
     * strips these 13 characters back off.
     */
    static final String JMS_PROPERTY_PREFIX = JMS_HEADER_PREFIX + "property.";

    /**
     * Written first by build and read by KafkaMessageFactory to pick the subclass. It is not kept
     * in the headers map, and readHeaders does not read it.
     */
    static final String JMS_MESSAGE_TYPE = JMS_HEADER_PREFIX + "message.type";
    /**
     * The name stored under JMS_MESSAGE_TYPE; it has to match a case in
     * KafkaMessageFactory.createMessage for the record to be read back as the same kind of
     * message.
     */
    protected abstract String messageType();
    /**
     * Produces the record value in build, where it is called only after all headers are assembled.
     */
    protected abstract byte[] serializeBody() throws JMSException;
    public abstract void clearBody()  throws JMSException;

    /**
     * Seeds every new message and fills in missing headers on received ones. The delivery mode,
     * priority, expiration and redelivered getters unbox these entries, so each key here must
     * always hold a value.
     */
    static final Map<String,Object> DEFAULT_HEADER_VALUES = ImmutableMap.of(
            JMS_DELIVERY_MODE, DeliveryMode.PERSISTENT,
            JMS_PRIORITY, Message.DEFAULT_PRIORITY,
            JMS_EXPIRATION, 0L,
            JMS_REDELIVERED, false
    );

    /**
     * JMS header values keyed by their jms.* names. build writes them out and readHeaders rebuilds
     * them on receipt, while destination, message ID and timestamp live in fields instead.
     */
    protected final Map<String, Object> headers;
    /**
     * User properties keyed by plain name without the prefix; setObjectProperty consults
     * propertiesAccessMode before each write.
     */
    protected final Map<String, Object> properties;
    /**
     * The consumer that delivered this record, which acknowledge commits through; null for
     * messages built with the no-argument constructor.
     */
    protected final Consumer<byte[], byte[]> consumer;
    /**
     * Together with offset, locates the record for acknowledge and for the message ID; null and -1
     * on locally built messages until setJMSMessageID fills them.
     */
    protected TopicPartition topicPartition;
    protected long offset;

    String jmsMessageID;
    /**
     * Kept in a field rather than in headers, so it is not written as a Kafka header; build takes
     * its topic as the record's target.
     */
    KafkaDestination destination;
    long timestamp;
    /**
     * ReadOnly on received messages and ReadWrite on new ones; clearProperties switches it back to
     * ReadWrite.
     */
    AccessMode propertiesAccessMode;

    public KafkaMessage(Consumer<byte[], byte[]> consumer, ConsumerRecord<byte[], byte[]> record) {
        this.consumer = consumer;
        topicPartition = new TopicPartition(record.topic(), record.partition());
        // Headers and properties are both read from the same Kafka headers, and only the
        // jms.property. prefix tells them apart.
        headers = readHeaders(record.headers());
        properties = readProperties(record.headers());
        offset = record.offset();
        // Received properties start read-only, so setters throw MessageNotWriteableException until
        // clearProperties is called.
        propertiesAccessMode = AccessMode.ReadOnly;
        // The record's own timestamp, not the time this message object was created.
        timestamp = record.timestamp();
    }

    public KafkaMessage() {
        consumer = null;
        topicPartition = null;
        offset = -1L;
        // A mutable copy, so each message can change its header values without touching the shared
        // immutable defaults.
        headers = new LinkedHashMap<>(DEFAULT_HEADER_VALUES);
        properties = new LinkedHashMap<>();
        propertiesAccessMode = AccessMode.ReadWrite;
        // The send time comes from this unless setJMSTimestamp replaces it before build.
        timestamp = System.currentTimeMillis();
    }

    /**
     * The return value of this method is a JMS message ID which follows a specific format:
     * <pre>
     *  ID:topic:partition:offset
     * </pre>
     * The format is defined in the Message interface, but officially vendors are free to format this
     * how they wish so long as it remains a String value that uniquely identifies the topic and offset
     * of this message. <br/>
     * Some JMS clients may parse this ID - it is up to your application or other clients to determine
     * what data to put into the JMSMessageID.  Given the uniqueness requirements of this value, and on
     * the premise that ordering and offset are very important to the semantics of Kafka in order to seek to
     * a specific topic, partition and offset, it clearly makes sense to return these values in the JMSMessageID. <br/>
     *
     * @return A JMS compatible messageID that specifies the topic, partition and offset.
     *
     * @throws JMSException
     */
    @Override
    public String getJMSMessageID() throws JMSException {
        // Null until one of the setJMSMessageID overloads fills it; the receiving constructor does
        // not set it.
        return jmsMessageID;
    }

    /**
     * Parses a JMSMessageID in the format ID:topic:partition:offset and sets the topic, partition
     * and offset of this message from it.
     *
     * @param messageID
     * @throws JMSException if the messageID is null or not formatted properly.
     */
    @Override
    public void setJMSMessageID(String messageID) throws JMSException {
        if (null == messageID) {
            throw new JMSException("JMSMessageID cannot be null.");
        }

        // Every failure below is caught and rewrapped as a JMSException with the cause linked,
        // whether it is an IllegalStateException from checkState or a NullPointerException from
        // checkNotNull.
        try {
            // Example: ID:orders:3:42 splits into ID, orders, 3 and 42, giving partition 3 and
            // offset 42, while ID:orders:3 has three parts and is rejected.
            String[] parts = messageID.split(":");
            Preconditions.checkState(parts.length == 4, "JMSMessageID '%s' is not formatted properly.", messageID);
            // The prefix is compared ignoring case, so id:orders:3:42 is accepted as well.
            Preconditions.checkState("ID".equalsIgnoreCase(parts[0]), "JMSMessageID must start with ID:");
            String topic = parts[1];
            Preconditions.checkState(!Strings.isNullOrEmpty(topic), "topic cannot be null or empty.");
            // tryParse returns null instead of throwing on text such as x, and the next check
            // turns that null into an error.
            Integer partition = Ints.tryParse(parts[2]);
            Preconditions.checkNotNull(partition, "partition '%s' could not be parsed.", parts[2]);
            Long offset = Longs.tryParse(parts[3]);
            Preconditions.checkNotNull(offset, "offset '%s' could not be parsed.", parts[3]);
            // Delegates so the stored ID is reformatted from the parsed numbers, e.g. a partition
            // written as 03 is stored as 3.
            setJMSMessageID(new TopicPartition(topic, partition), offset);
        } catch (Exception ex) {
            JMSException jmsException = new JMSException("Exception thrown while setting JMSMessageID");
            jmsException.initCause(ex);
            jmsException.setLinkedException(ex);
            throw jmsException;
        }
    }

    /**
     * Sets the position and rebuilds the ID in the same ID:topic:partition:offset form the String
     * overload parses, so topic orders, partition 3 and offset 42 give ID:orders:3:42.
     */
    void setJMSMessageID(TopicPartition topicPartition, long offset) {
        this.topicPartition = topicPartition;
        this.offset = offset;
        this.jmsMessageID = String.format("ID:%s:%d:%d", this.topicPartition.topic(), this.topicPartition.partition(), this.offset);
    }

    /**
     *
     * @return the timestamp of the Record this Message represents
     * @throws JMSException
     */
    @Override
    public long getJMSTimestamp() throws JMSException {
        return timestamp;
    }

    /**
     * Override the timestamp, if set, this will be honored by a subsequent send().
     * @param timestamp
     * @throws JMSException
     */
    @Override
    public void setJMSTimestamp(long timestamp) throws JMSException {
        // Only the field changes; build passes it as the ProducerRecord timestamp.
        this.timestamp = timestamp;
    }

    @Override
    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        String correlationID = getJMSCorrelationID();
        // Encodes the header string as UTF-8; an absent correlation ID gives null rather than an
        // empty array.
        return null == correlationID ? null : correlationID.getBytes(Charsets.UTF_8);
    }

    /**
     * This method is not supported by this JMS client.
     * Specifying byte[] is confusing and no indication of character set.
     * @param bytes The correlation ID value
     * @throws JMSException
     */
    @Override
    public void setJMSCorrelationIDAsBytes(byte[] bytes) throws JMSException {
        // Throws the unchecked UnsupportedOperationException, not a JMSException.
        throw new UnsupportedOperationException();
    }

    /**
     * This value will be a header only, not a GUID
     * @return
     * @throws JMSException
     */
    @Override
    public String getJMSCorrelationID() throws JMSException {
        return (String) headers.get(JMS_CORRELATION_ID);
    }

    /**
     *
     * @param correlationID The correlation ID value
     * @throws JMSException
     */
    @Override
    public void setJMSCorrelationID(String correlationID) throws JMSException {
        // Null and empty both remove the header, so an empty ID reads back as null and build
        // writes no header for it.
        if (Strings.isNullOrEmpty(correlationID)) {
            headers.remove(JMS_CORRELATION_ID);
        } else {
            headers.put(JMS_CORRELATION_ID, correlationID);
        }
    }


    /**
     * Rebuilds a destination from the topic name stored under key, giving null when the value is
     * missing or empty.
     */
    Destination destination(String key) {
        log.trace("destination() - key = '{}'", key);
        String headerValue = (String) headers.get(key);
        log.trace("destination() - propertyHeaderName = '{}' headerValue = '{}'", key, headerValue);
        final Destination result;
        if (Strings.isNullOrEmpty(headerValue)) {
            result = null;
        } else {
            result = new KafkaDestination(headerValue);
        }
        return result;
    }

    void destination(String key, Destination input) throws JMSException {
        log.trace("destination(String, Destination) - key = '{}'", key);
        // Only the topic string of the checked destination is stored, and the getter builds a
        // fresh KafkaDestination from it each time.
        final KafkaDestination destination = JMSPreconditions.checkDestination(input);
        headers.put(key, destination.topic);
    }

    @Override
    public Destination getJMSReplyTo() throws JMSException {
        if (!headers.containsKey(JMS_REPLYTO)) {
            return null;
        } else {
            return destination(JMS_REPLYTO);
        }
    }
    @Override
    public void setJMSReplyTo(Destination destination) throws JMSException {
        // Null removes the header instead of storing a null entry.
        if (null == destination) {
            headers.remove(JMS_REPLYTO);
        } else {
            destination(JMS_REPLYTO, destination);
        }
    }

    @Override
    public Destination getJMSDestination() throws JMSException {
        return destination;
    }
    @Override
    public void setJMSDestination(Destination destination) throws JMSException {
        // The destination passes through the same JMSPreconditions check that build applies again
        // before sending.
        this.destination = JMSPreconditions.checkDestination(destination);
    }

    @Override
    public int getJMSDeliveryMode() throws JMSException {
        // Unboxing cast; the key is filled by the defaults on new messages and by readHeaders on
        // received ones.
        return (int)headers.get(JMS_DELIVERY_MODE);
    }
    @Override
    public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
        headers.put(JMS_DELIVERY_MODE, deliveryMode);
    }

    @Override
    public boolean getJMSRedelivered() throws JMSException {
        return (boolean)headers.get(JMS_REDELIVERED);
    }
    @Override
    public void setJMSRedelivered(boolean redelivered) throws JMSException {
        headers.put(JMS_REDELIVERED, redelivered);
    }

    @Override
    public String getJMSType() throws JMSException {
        return (String) headers.get(JMS_TYPE);
    }

    @Override
    public void setJMSType(String type) throws JMSException {
        // Unlike the correlation ID and reply-to setters, a null type is stored as a null entry
        // rather than removed.
        headers.put(JMS_TYPE, type);
    }

    @Override
    public long getJMSExpiration() throws JMSException {
        // The default of 0 is the JMS value for a message that does not expire.
        return (long) headers.get(JMS_EXPIRATION);
    }

    @Override
    public void setJMSExpiration(long expiration) throws JMSException {
        headers.put(JMS_EXPIRATION, expiration);
    }

    @Override
    public int getJMSPriority() throws JMSException {
        return (int) headers.get(JMS_PRIORITY);
    }

    @Override
    public void setJMSPriority(int priority) throws JMSException {
        headers.put(JMS_PRIORITY, priority);
    }

    @Override
    public void clearProperties() throws JMSException {
        properties.clear();
        // Clearing also re-enables writes, which is how a received message's read-only properties
        // become settable.
        propertiesAccessMode = AccessMode.ReadWrite;
    }

    @Override
    public boolean propertyExists(String name) throws JMSException {
        // True even for a property stored with a null value, since the map still holds the key.
        return properties.containsKey(name);
    }

    <T> T getPropertyInternal(String propertyName, Class<T> cls) throws JMSException {
        log.trace("getPropertyInternal() - propertyName = '{}'", propertyName);
        // A missing property reaches convert as null.
        return convert(properties.get(propertyName), cls);
    }

    /**
     * The JMS conversion table of getPropertyInternal, shared by the map and stream message
     * bodies.
     */
    static <T> T convert(Object value, Class<T> cls) throws JMSException {
        try {

            // Null converts only to String, giving null; for any other target value.getClass()
            // throws NullPointerException, which the catch reports as MessageFormatException.
            if (value == null && cls == String.class) {
                return null;
            }
            // An exact class match returns the value unchanged, e.g. a stored Integer read with
            // getIntProperty.
            if (cls == value.getClass()) {
                return (T) value;
            }
            else if (cls == String.class) {
                // Every stored type reads as its toString form, e.g. Integer 42 gives 42 and
                // Boolean true gives true.
                return (T) value.toString();
            } else if (cls == Boolean.class) {
                // Boolean -> String allowed
                if (value.getClass() == String.class) {
                    // Boolean.valueOf does not throw: true in any letter case gives true, and
                    // every other string, e.g. yes, gives false.
                    return (T) Boolean.valueOf((String) value);
                }
            } else if (cls == Byte.class) {
                // Byte -> String
                if (value.getClass() == String.class) {
                    return (T) Byte.valueOf((String) value);
                }
            } else if (cls == Short.class) {
                // Short -> String
                if (value.getClass() == String.class) {
                    return (T) Short.valueOf((String) value);
                }
                // Short -> Byte
                else if (value.getClass() == Byte.class) {
                    return (T) Short.valueOf((Byte) value);
                }
            } else if (cls == Integer.class) {
                // Integer -> String
                if (value.getClass() == String.class) {
                    // Text such as abc, or a number out of range such as 3000000000, throws
                    // NumberFormatException, which the catch reports as Invalid cast.
                    return (T) Integer.valueOf((String) value);
                }
                // Integer -> Byte
                else if (value.getClass() == Byte.class) {
                    return (T) Integer.valueOf((Byte) value);
                }
                // Integer -> Short
                else if (value.getClass() == Short.class) {
                    return (T) Integer.valueOf((Short) value);
                }
            } else if (cls == Long.class) {
                // Long -> String
                if (value.getClass() == String.class) {
                    return (T) Long.valueOf((String) value);
                }
                // Long -> Byte
                else if (value.getClass() == Byte.class) {
                    return (T) Long.valueOf((Byte) value);
                }
                // Long -> Short
                else if (value.getClass() == Short.class) {
                    return (T) Long.valueOf((Short) value);
                }
                // Long -> Integer
                else if (value.getClass() == Integer.class) {
                    // A stored Integer 7 read with getLongProperty becomes 7L; a stored Long read
                    // as Integer has no branch and ends at the final throw.
                    return (T) Long.valueOf((Integer) value);
                }
            } else if (cls == Float.class) {
                // Float -> String
                if (value.getClass() == String.class) {
                    return (T) Float.valueOf((String) value);
                }
            } else if (cls == Double.class) {
                // Double -> String
                if (value.getClass() == String.class) {
                    return (T) Double.valueOf((String) value);
                }
                // Double -> Float
                else if (value.getClass() == Float.class) {
                    // Float widens to Double; no branch reads integer types as Float or Double.
                    return (T) Double.valueOf((Float) value);
                }
            }
        } catch (Exception ex) {
            // Only the cause's message is kept, passed as the JMS error code argument of
            // MessageFormatException.
            throw new MessageFormatException("Invalid cast.", ex.getMessage());
        }

        // Reached when no branch returned, e.g. a stored Integer read as Short gives Invalid JMS
        // type conversion java.lang.Integer -> java.lang.Short.
        throw new MessageFormatException(String.format("Invalid JMS type conversion %s -> %s", value.getClass().getName(), cls.getName()));
    }

    @Override
    public boolean getBooleanProperty(String propertyName) throws JMSException {
        // Each primitive getter unboxes convert's result, so a missing property surfaces as the
        // MessageFormatException from convert.
        return getPropertyInternal(propertyName, Boolean.class);
    }

    @Override
    public byte getByteProperty(String propertyName) throws JMSException {
        return getPropertyInternal(propertyName, Byte.class);
    }

    @Override
    public short getShortProperty(String propertyName) throws JMSException {
        return getPropertyInternal(propertyName, Short.class);
    }

    @Override
    public int getIntProperty(String propertyName) throws JMSException {
        return getPropertyInternal(propertyName, Integer.class);
    }

    @Override
    public long getLongProperty(String propertyName) throws JMSException {
        return getPropertyInternal(propertyName, Long.class);
    }

    @Override
    public float getFloatProperty(String propertyName) throws JMSException {
        return getPropertyInternal(propertyName, Float.class);
    }

    @Override
    public double getDoubleProperty(String propertyName) throws JMSException {
        return getPropertyInternal(propertyName, Double.class);
    }

    @Override
    public String getStringProperty(String propertyName) throws JMSException {
        // The one typed getter that returns null for a missing property.
        return getPropertyInternal(propertyName, String.class);
    }

    @Override
    public Object getObjectProperty(String name) throws JMSException {
        // Returns the stored object as is, without conversion, and null when absent.
        return properties.get(name);
    }

    @Override
    public Enumeration getPropertyNames() throws JMSException {
        // The Vector copies the keys, so the enumeration is a snapshot that later property changes
        // do not affect.
        Vector<String> result = new Vector<>(properties.keySet());
        return result.elements();
    }

    @Override
    public void setBooleanProperty(String propertyName, boolean value) throws JMSException {
        // Each typed setter boxes its primitive and goes through setObjectProperty, so all of them
        // share its name, access and type checks.
        setObjectProperty(propertyName, value);
    }

    @Override
    public void setByteProperty(String propertyName, byte value) throws JMSException {
        setObjectProperty(propertyName, value);
    }

    @Override
    public void setShortProperty(String propertyName, short value) throws JMSException {
        setObjectProperty(propertyName, value);
    }

    @Override
    public void setIntProperty(String propertyName, int value) throws JMSException {
        setObjectProperty(propertyName, value);
    }

    @Override
    public void setLongProperty(String propertyName, long value) throws JMSException {
        setObjectProperty(propertyName, value);
    }

    @Override
    public void setFloatProperty(String propertyName, float value) throws JMSException {
        setObjectProperty(propertyName, value);
    }

    @Override
    public void setDoubleProperty(String propertyName, double value) throws JMSException {
        setObjectProperty(propertyName, value);
    }

    @Override
    public void setStringProperty(String propertyName, String value) throws JMSException {
        setObjectProperty(propertyName, value);
    }

    /**
     * Matched against the exact runtime class of the value, not against supertypes.
     */
    static final Set<Class<? extends Serializable>> ALLOWED_TYPES = ImmutableSet.of(
            Byte.class,
            Short.class,
            Integer.class,
            Long.class,
            Float.class,
            Double.class,
            String.class,
            byte[].class,
            Boolean.class,
            Character.class
            );

    @Override
    public void setObjectProperty(String propertyName, Object value) throws JMSException {
        log.trace("setObjectProperty() - propertyName = '{}', value = '{}'", propertyName, value);
        // Checks run in order of name, access mode, then type, so an empty name fails with
        // IllegalArgumentException even on a read-only message.
        if (Strings.isNullOrEmpty(propertyName)) {
            throw new IllegalArgumentException("propertyName cannot be null or an empty string.");
        }

        if (propertiesAccessMode == AccessMode.ReadOnly) {
            throw new MessageNotWriteableException("Properties are read only.");
        }
        // A null value skips the type check and is stored, so propertyExists then reports the key.
        if (null != value) {
            if (!ALLOWED_TYPES.contains(value.getClass())) {
                throw new MessageFormatException(String.format("Cannot set value for property '%s'. %s it not a supported JMS property type.", propertyName, value.getClass().getSimpleName()));
            }
        }
        // A repeated name replaces the earlier value but keeps its original position in the
        // LinkedHashMap.
        properties.put(propertyName, value);
    }

    /**
     * SHALL be called by a Consumer after it has processed a Message. Commits the offset following
     * this message to Kafka.
     * @throws JMSException when acknowledge fails.
     */
    @Override
    public void acknowledge() throws JMSException {
        log.trace("acknowledge() - Committing offset for message. topic='{}' partition='{}' offset='{}'", topicPartition.topic(), topicPartition.partition(), offset);
        try {
            // Commits offset + 1, the next record to read, e.g. acknowledging offset 41 commits
            // 42. commitSync blocks until the commit completes, and the commit covers every
            // earlier record on that partition.
            consumer.commitSync(ImmutableMap.of(topicPartition, new OffsetAndMetadata(offset + 1)));
        } catch (KafkaException ex) {
            // Kafka's unchecked errors are wrapped so callers see a JMSException.
            throw new KafkaJMSException(ex);
        }
    }

    protected MoreObjects.ToStringHelper toStringHelper() throws JMSException {
        // Reads through the getters, so it declares JMSException; subclasses can add body fields
        // to the returned helper.
        return MoreObjects.toStringHelper(this)
                .add("JMSCorrelationID", getJMSCorrelationID())
                .add("JMSDeliveryMode", getJMSDeliveryMode())
                .add("JMSDestination", getJMSDestination())
                .add("JMSExpiration", getJMSExpiration())
                .add("JMSMessageID", jmsMessageID)
                .add("JMSPriority", getJMSPriority())
                .add("JMSRedelivered", getJMSRedelivered())
                .add("JMSReplyTo", getJMSReplyTo())
                .add("JMSTimestamp", getJMSTimestamp())
                .add("JMSType", getJMSType())
                .add("Type", getClass().getSimpleName());
    }

    /**
     * Creates a ProducerRecord from Message specific properties
     * @return
     * @throws JMSException
     */
    public ProducerRecord build() throws JMSException {
        // The destination is resolved before any header is built, and its topic names the record's
        // target.
        KafkaDestination destination = JMSPreconditions.checkDestination(this.destination);
        Headers recordHeaders = new RecordHeaders();
        // Headers go out in a fixed order: message type, then properties, then JMS headers, each
        // map in its insertion order.
        JsonHeader.set(recordHeaders, JMS_MESSAGE_TYPE, messageType());
        appendProperties(recordHeaders, properties);
        appendHeaders(recordHeaders, headers);

        // Partition and key are null, leaving partition choice to the producer; the body is
        // serialized last, after all headers.
        return new ProducerRecord<>(destination.topic, null, timestamp, null, serializeBody(), recordHeaders);
    }

    static void appendProperties(Headers kafkaHeaders, Map<String, Object> properties) {
        log.trace("appendProperties() - Processing {} properties", properties.size());
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String headerName = String.format("%s%s", JMS_PROPERTY_PREFIX, entry.getKey());
            log.trace("appendProperties() - Adding property '{}' as header '{}'", entry.getKey(), headerName);
            // Value encoding is left to JsonHeader, and readProperties decodes it again with
            // convertedValue.
            kafkaHeaders.add(JsonHeader.of(headerName, entry.getValue()));
        }
    }

    static void appendHeaders(Headers kafkaHeaders, Map<String, Object> jmsHeaders) {
        log.trace("appendHeaders() - Processing {} properties", jmsHeaders.size());
        for (Map.Entry<String, Object> entry : jmsHeaders.entrySet()) {
            log.trace("appendHeaders() - Adding header '{}'", entry.getKey());
            // Every entry is written, defaulted ones included, so a receiving readHeaders finds
            // the four defaulted keys in the record.
            kafkaHeaders.add(JsonHeader.of(entry.getKey(), entry.getValue()));
        }
    }



    static void addHeader(Map<String, Object> result, Headers headers, String key, Object defaultValue) {
        log.trace("addHeader() - key = '{}'", key);
        // lastHeader makes a repeated key resolve to its latest value.
        Header header = headers.lastHeader(key);
        Object value;
        if (null != header) {
            value = JsonHeader.of(header).convertedValue();
        } else {
            // defaultValue is null when readHeaders adds an optional key.
            value = defaultValue;
        }
        
        log.trace("addHeader() - key = '{}' value = '{}'", key, value);
        // The key is put even when the value is null.
        result.put(key, value);
    }

    /**
     * Headers without a default, read back only when the record has them.
     */
    static final Set<String> OPTIONAL_HEADERS = ImmutableSet.of(JMS_CORRELATION_ID, JMS_TYPE, JMS_REPLYTO);

    /**
     * Reads the keys in DEFAULT_HEADER_VALUES, using their defaults when a header is absent, and
     * the OPTIONAL_HEADERS that are present.
     */
    static Map<String, Object> readHeaders(Headers headers) {
        Map<String, Object> result = new LinkedHashMap<>();

        // Each defaulted key lands in the result whether or not the record carries it, so the
        // unboxing getters find an entry.
        for (Map.Entry<String,Object> kvp : DEFAULT_HEADER_VALUES.entrySet()) {
            addHeader(result, headers, kvp.getKey(), kvp.getValue());
        }
        // Optional keys are added only when the record has them, so getJMSReplyTo's containsKey
        // check and the String getters see them as absent otherwise.
        for (String key : OPTIONAL_HEADERS) {
            if (null != headers.lastHeader(key)) {
                addHeader(result, headers, key, null);
            }
        }
        return result;
    }

    static Map<String, Object> readProperties(Headers headers) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // Iterates the headers in record order, so for a repeated property name the later header
        // wins, matching lastHeader in addHeader.
        for (Header header : headers) {
            if (header.key().startsWith(JMS_PROPERTY_PREFIX)) {
                log.trace("readProperties() - processing header '{}'", header.key());
                // Strips the 13-character jms.property. prefix, e.g. jms.property.color gives
                // color.
                String propertyName = header.key().substring(JMS_PROPERTY_PREFIX.length());
                properties.put(propertyName, JsonHeader.of(header).convertedValue());
            }
        }
        return properties;
    }

    @Override
    public String toString() {
        try {
            return toStringHelper().toString();
        } catch (JMSException e) {
            // toString cannot throw checked exceptions, so the JMSException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

}
