/*
 * Holds a JMS map body as an insertion-ordered map of names to values and converts it to and from
 * JSON. serializeBody wraps each entry in a JsonHeader under its name, and the record constructor
 * reads such an object back, storing each header's converted value. accessMode gates writes: a
 * received message is ReadOnly until clearBody, and a new one is ReadWrite. Every typed setter
 * funnels into setObject, which checks the name, the mode and the value's type, and every typed
 * getter passes the stored value to convert.
 */
package io.confluent.kafka.jms;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Map body, carried as a JSON object of name to {@link JsonHeader}. The typed getters convert as
 * {@link KafkaMessage#convert(Object, Class)} allows.
 */
class KafkaMapMessage extends KafkaMessage implements MapMessage {

    public final static String MESSAGE_TYPE = "map";

    /**
     * A LinkedHashMap keeps insertion order, so getMapNames and the JSON output list names in the
     * order they were first set. Setting an existing name again replaces its value without moving
     * it.
     */
    final Map<String, Object> values = new LinkedHashMap<>();
    AccessMode accessMode;

    @Override
    protected String messageType() {
        return MESSAGE_TYPE;
    }

    @Override
    protected byte[] serializeBody() throws JMSException {
        // Building another LinkedHashMap keeps that same order in the written JSON object.
        Map<String, JsonHeader> body = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            body.put(entry.getKey(), JsonHeader.of(entry.getKey(), entry.getValue()));
        }
        try {
            return JsonHeader.OBJECT_MAPPER_INSTANCE.writeValueAsBytes(body);
        } catch (IOException e) {
            throw new JMSIOException("Exception thrown while writing map.", e);
        }
    }

    @Override
    public void clearBody() throws JMSException {
        values.clear();
        // Clearing also makes a received ReadOnly message writable, so it can be refilled as a new
        // body.
        accessMode = AccessMode.ReadWrite;
    }

    public KafkaMapMessage(Consumer<byte[], byte[]> consumer, ConsumerRecord<byte[], byte[]> record) throws JMSException {
        super(consumer, record);
        // A null record value leaves the map empty instead of failing.
        if (null != record.value()) {
            try {
                // The anonymous TypeReference keeps the generic type at run time, so Jackson
                // builds JsonHeader values rather than plain maps.
                Map<String, JsonHeader> body = JsonHeader.OBJECT_MAPPER_INSTANCE.readValue(
                        record.value(), new TypeReference<LinkedHashMap<String, JsonHeader>>() { });
                for (Map.Entry<String, JsonHeader> entry : body.entrySet()) {
                    values.put(entry.getKey(), entry.getValue().convertedValue());
                }
            } catch (IOException e) {
                throw new JMSIOException("Exception thrown while reading map.", e);
            }
        }
        // The entries above go straight into values rather than through setObject, so this
        // ReadOnly mark only blocks later setter calls.
        this.accessMode = AccessMode.ReadOnly;
    }

    public KafkaMapMessage() {
        this.accessMode = AccessMode.ReadWrite;
    }

    @Override
    public boolean getBoolean(String name) throws JMSException {
        // Both a missing name and a name stored as null reach convert as null, so these getters
        // cannot tell the two apart; itemExists can.
        return convert(values.get(name), Boolean.class);
    }

    @Override
    public byte getByte(String name) throws JMSException {
        return convert(values.get(name), Byte.class);
    }

    @Override
    public short getShort(String name) throws JMSException {
        return convert(values.get(name), Short.class);
    }

    @Override
    public char getChar(String name) throws JMSException {
        return convert(values.get(name), Character.class);
    }

    @Override
    public int getInt(String name) throws JMSException {
        return convert(values.get(name), Integer.class);
    }

    @Override
    public long getLong(String name) throws JMSException {
        return convert(values.get(name), Long.class);
    }

    @Override
    public float getFloat(String name) throws JMSException {
        return convert(values.get(name), Float.class);
    }

    @Override
    public double getDouble(String name) throws JMSException {
        return convert(values.get(name), Double.class);
    }

    @Override
    public String getString(String name) throws JMSException {
        return convert(values.get(name), String.class);
    }

    @Override
    public byte[] getBytes(String name) throws JMSException {
        return convert(values.get(name), byte[].class);
    }

    @Override
    public Object getObject(String name) throws JMSException {
        // Returns the stored object itself without conversion; for a byte[] entry the caller gets
        // the very array the message holds.
        return values.get(name);
    }

    @Override
    public Enumeration getMapNames() throws JMSException {
        // The enumeration walks the live key set, so adding a new name while it is being read can
        // make it throw ConcurrentModificationException.
        return Collections.enumeration(values.keySet());
    }

    @Override
    public void setBoolean(String name, boolean value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setByte(String name, byte value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setShort(String name, short value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setChar(String name, char value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setInt(String name, int value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setLong(String name, long value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setFloat(String name, float value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setDouble(String name, double value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setString(String name, String value) throws JMSException {
        setObject(name, value);
    }

    @Override
    public void setBytes(String name, byte[] value) throws JMSException {
        // Stores the caller's array itself, unlike the ranged overload below, which copies; later
        // changes to the array therefore show up in the message.
        setObject(name, value);
    }

    @Override
    public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
        // Copies value[offset, offset + length), for example bytes 2 to 4 for offset 2 and length
        // 3. An end past the array pads the copy with zeros, while a negative offset, an offset
        // past the end or a negative length throws. The copy is made before setObject's checks
        // run.
        setObject(name, Arrays.copyOfRange(value, offset, offset + length));
    }

    @Override
    public void setObject(String name, Object value) throws JMSException {
        // The name check comes first and throws IllegalArgumentException rather than a
        // JMSException, so a bad name is reported even on a read-only message.
        if (Strings.isNullOrEmpty(name)) {
            throw new IllegalArgumentException("name cannot be null or an empty string.");
        }
        if (accessMode == AccessMode.ReadOnly) {
            throw new MessageNotWriteableException("Message not writable.");
        }
        // Null is accepted under any name. Otherwise the value's exact class must be in
        // ALLOWED_TYPES, because Class equality does not match subclasses.
        if (null != value && !ALLOWED_TYPES.contains(value.getClass())) {
            throw new MessageFormatException(String.format("Cannot set value for '%s'. %s it not a supported JMS type.", name, value.getClass().getSimpleName()));
        }
        values.put(name, value);
    }

    @Override
    public boolean itemExists(String name) throws JMSException {
        // True also for a name set to null, since containsKey sees that entry, while getObject
        // returns null both for it and for a missing name.
        return values.containsKey(name);
    }
}
