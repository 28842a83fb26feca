package io.confluent.kafka.jms;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;

/**
 * Avro record holding one JMS message: its body, its property map, its message type and the JMS
 * header fields. Readers and writers reach the fields by position through get and put, or by name
 * through the accessors and the Builder.
 */
@AvroGenerated
public class MessageValue extends SpecificRecordBase implements SpecificRecord {
    /**
     * The field order in this schema fixes the index of every field used by get, put, fields() and
     * fieldSetFlags(): body 0, properties 1, type 2, JMSTimestamp 3, JMSCorrelationID 4,
     * JMSReplyTo 5, JMSDestination 6, JMSDeliveryMode 7, JMSRedelivered 8, JMSType 9,
     * JMSExpiration 10, JMSPriority 11. Reordering, inserting or removing a field here means every
     * switch and array index in this class must be updated to match, or values land in the wrong
     * field. JMSTimestamp and JMSDestination declare no default, so every record must supply them.
     */
    public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"MessageValue\",\"namespace\":\"io.confluent.kafka.jms\",\"doc\":\"Avro format for storing a JMS message in Kafka.\",\"fields\":[{\"name\":\"body\",\"type\":[\"null\",\"string\",\"bytes\",{\"type\":\"map\",\"values\":{\"type\":\"record\",\"name\":\"JMSValue\",\"doc\":\"Value for a JMS Property\",\"fields\":[{\"name\":\"valueType\",\"type\":{\"type\":\"enum\",\"name\":\"JMSValueType\",\"doc\":\"Supported Data types for JMS Values.\",\"symbols\":[\"BOOLEAN\",\"BYTE\",\"SHORT\",\"CHAR\",\"INT\",\"LONG\",\"FLOAT\",\"DOUBLE\",\"STRING\",\"BYTEARRAY\"]}},{\"name\":\"value\",\"type\":[\"double\",\"float\",\"string\",\"boolean\",\"bytes\",\"int\",\"long\"]}]}},{\"type\":\"array\",\"items\":\"JMSValue\"}],\"default\":null},{\"name\":\"properties\",\"type\":{\"type\":\"map\",\"values\":\"JMSValue\"},\"default\":{}},{\"name\":\"type\",\"type\":{\"type\":\"enum\",\"name\":\"MessageType\",\"symbols\":[\"Message\",\"TextMessage\",\"ObjectMessage\",\"BytesMessage\",\"MapMessage\",\"StreamMessage\"]},\"default\":\"Message\"},{\"name\":\"JMSTimestamp\",\"type\":\"long\",\"logicalType\":\"timestamp-millis\"},{\"name\":\"JMSCorrelationID\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"JMSReplyTo\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"JMSDestination\",\"type\":\"string\"},{\"name\":\"JMSDeliveryMode\",\"type\":\"int\",\"default\":2},{\"name\":\"JMSRedelivered\",\"type\":\"boolean\",\"default\":false},{\"name\":\"JMSType\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"JMSExpiration\",\"type\":\"long\",\"default\":0,\"logicalType\":\"timestamp-millis\"},{\"name\":\"JMSPriority\",\"type\":\"int\",\"default\":4}]}");
    public static Schema getClassSchema() {
        return SCHEMA$;
    }
    /**
     * Holds one branch of the body union in the schema: null, a string, bytes, a map of JMSValue,
     * or an array of JMSValue. Its default is null.
     */
    @Deprecated
    public Object body;
    @Deprecated
    public Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue> properties;
    @Deprecated
    public io.confluent.kafka.jms.MessageType type;
    @Deprecated
    public long JMSTimestamp;
    @Deprecated
    public java.lang.CharSequence JMSCorrelationID;
    @Deprecated
    public java.lang.CharSequence JMSReplyTo;
    @Deprecated
    public java.lang.CharSequence JMSDestination;
    @Deprecated
    public int JMSDeliveryMode;
    @Deprecated
    public boolean JMSRedelivered;
    @Deprecated
    public java.lang.CharSequence JMSType;
    @Deprecated
    public long JMSExpiration;
    @Deprecated
    public int JMSPriority;
    public MessageValue() {}
    /**
     * Stores the arguments as given, with no copy and no check against the schema. The boxed Long,
     * Integer and Boolean arguments are unboxed into primitive fields, so passing null for
     * JMSTimestamp, JMSDeliveryMode, JMSRedelivered, JMSExpiration or JMSPriority throws
     * NullPointerException.
     */
    public MessageValue(Object body, Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue> properties, io.confluent.kafka.jms.MessageType type, Long JMSTimestamp, java.lang.CharSequence JMSCorrelationID, java.lang.CharSequence JMSReplyTo, java.lang.CharSequence JMSDestination, Integer JMSDeliveryMode, Boolean JMSRedelivered, java.lang.CharSequence JMSType, Long JMSExpiration, Integer JMSPriority) {
        this.body = body;
        this.properties = properties;
        this.type = type;
        this.JMSTimestamp = JMSTimestamp;
        this.JMSCorrelationID = JMSCorrelationID;
        this.JMSReplyTo = JMSReplyTo;
        this.JMSDestination = JMSDestination;
        this.JMSDeliveryMode = JMSDeliveryMode;
        this.JMSRedelivered = JMSRedelivered;
        this.JMSType = JMSType;
        this.JMSExpiration = JMSExpiration;
        this.JMSPriority = JMSPriority;
    }
    public org.apache.avro.Schema getSchema() { return SCHEMA$; }
    /**
     * Positional read used by Avro during serialization; each case must match the field's position
     * in SCHEMA$. Primitive fields come back boxed. Any index outside 0 to 11 throws
     * AvroRuntimeException.
     */
    public Object get(int field$) {
        switch (field$) {
            case 0: return body;
            case 1: return properties;
            case 2: return type;
            case 3: return JMSTimestamp;
            case 4: return JMSCorrelationID;
            case 5: return JMSReplyTo;
            case 6: return JMSDestination;
            case 7: return JMSDeliveryMode;
            case 8: return JMSRedelivered;
            case 9: return JMSType;
            case 10: return JMSExpiration;
            case 11: return JMSPriority;
            default: throw new org.apache.avro.AvroRuntimeException("Bad index");
        }
    }
    @SuppressWarnings(value="unchecked")
    public void put(int field$, Object value$) {
        switch (field$) {
            // No cast is needed because body is an Object and may hold any branch of its union.
            case 0: body = (Object)value$; break;
            case 1: properties = (Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue>)value$; break;
            case 2: type = (io.confluent.kafka.jms.MessageType)value$; break;
            case 3: JMSTimestamp = (Long)value$; break;
            case 4: JMSCorrelationID = (java.lang.CharSequence)value$; break;
            case 5: JMSReplyTo = (java.lang.CharSequence)value$; break;
            case 6: JMSDestination = (java.lang.CharSequence)value$; break;
            case 7: JMSDeliveryMode = (Integer)value$; break;
            case 8: JMSRedelivered = (Boolean)value$; break;
            case 9: JMSType = (java.lang.CharSequence)value$; break;
            case 10: JMSExpiration = (Long)value$; break;
            case 11: JMSPriority = (Integer)value$; break;
            default: throw new org.apache.avro.AvroRuntimeException("Bad index");
        }
    }
    /**
     * Gets the value of the 'body' field.
     */
    public Object getBody() {
        return body;
    }
    /**
     * Sets the value of the 'body' field.
     * @param value the value to set.
     */
    public void setBody(Object value) {
        this.body = value;
    }
    /**
     * Gets the value of the 'properties' field.
     */
    public Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue> getProperties() {
        return properties;
    }
    /**
     * Sets the value of the 'properties' field.
     * @param value the value to set.
     */
    public void setProperties(Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue> value) {
        this.properties = value;
    }
    /**
     * Gets the value of the 'type' field.
     */
    public io.confluent.kafka.jms.MessageType getType() {
        return type;
    }
    /**
     * Sets the value of the 'type' field.
     * @param value the value to set.
     */
    public void setType(io.confluent.kafka.jms.MessageType value) {
        this.type = value;
    }
    /**
     * Gets the value of the 'JMSTimestamp' field.
     */
    public Long getJMSTimestamp() {
        return JMSTimestamp;
    }
    /**
     * Sets the value of the 'JMSTimestamp' field.
     * @param value the value to set.
     */
    public void setJMSTimestamp(Long value) {
        this.JMSTimestamp = value;
    }
    /**
     * Gets the value of the 'JMSCorrelationID' field.
     */
    public java.lang.CharSequence getJMSCorrelationID() {
        return JMSCorrelationID;
    }
    /**
     * Sets the value of the 'JMSCorrelationID' field.
     * @param value the value to set.
     */
    public void setJMSCorrelationID(java.lang.CharSequence value) {
        this.JMSCorrelationID = value;
    }
    /**
     * Gets the value of the 'JMSReplyTo' field.
     */
    public java.lang.CharSequence getJMSReplyTo() {
        return JMSReplyTo;
    }
    /**
     * Sets the value of the 'JMSReplyTo' field.
     * @param value the value to set.
     */
    public void setJMSReplyTo(java.lang.CharSequence value) {
        this.JMSReplyTo = value;
    }
    /**
     * Gets the value of the 'JMSDestination' field.
     */
    public java.lang.CharSequence getJMSDestination() {
        return JMSDestination;
    }
    /**
     * Sets the value of the 'JMSDestination' field.
     * @param value the value to set.
     */
    public void setJMSDestination(java.lang.CharSequence value) {
        this.JMSDestination = value;
    }
    /**
     * Gets the value of the 'JMSDeliveryMode' field.
     */
    public Integer getJMSDeliveryMode() {
        return JMSDeliveryMode;
    }
    /**
     * Sets the value of the 'JMSDeliveryMode' field.
     * @param value the value to set.
     */
    public void setJMSDeliveryMode(Integer value) {
        this.JMSDeliveryMode = value;
    }
    /**
     * Gets the value of the 'JMSRedelivered' field.
     */
    public Boolean getJMSRedelivered() {
        return JMSRedelivered;
    }
    /**
     * Sets the value of the 'JMSRedelivered' field.
     * @param value the value to set.
     */
    public void setJMSRedelivered(Boolean value) {
        this.JMSRedelivered = value;
    }
    /**
     * Gets the value of the 'JMSType' field.
     */
    public java.lang.CharSequence getJMSType() {
        return JMSType;
    }
    /**
     * Sets the value of the 'JMSType' field.
     * @param value the value to set.
     */
    public void setJMSType(java.lang.CharSequence value) {
        this.JMSType = value;
    }
    /**
     * Gets the value of the 'JMSExpiration' field.
     */
    public Long getJMSExpiration() {
        return JMSExpiration;
    }
    /**
     * Sets the value of the 'JMSExpiration' field.
     * @param value the value to set.
     */
    public void setJMSExpiration(Long value) {
        this.JMSExpiration = value;
    }
    /**
     * Gets the value of the 'JMSPriority' field.
     */
    public Integer getJMSPriority() {
        return JMSPriority;
    }
    /**
     * Sets the value of the 'JMSPriority' field.
     * @param value the value to set.
     */
    public void setJMSPriority(Integer value) {
        this.JMSPriority = value;
    }
    /**
     * Creates a new MessageValue RecordBuilder.
     * @return A new MessageValue RecordBuilder
     */
    public static io.confluent.kafka.jms.MessageValue.Builder newBuilder() {
        return new io.confluent.kafka.jms.MessageValue.Builder();
    }
    /**
     * Creates a new MessageValue RecordBuilder by copying an existing Builder.
     * @param other The existing builder to copy.
     * @return A new MessageValue RecordBuilder
     */
    public static io.confluent.kafka.jms.MessageValue.Builder newBuilder(io.confluent.kafka.jms.MessageValue.Builder other) {
        return new io.confluent.kafka.jms.MessageValue.Builder(other);
    }
    /**
     * Creates a new MessageValue RecordBuilder by copying an existing MessageValue instance.
     * @param other The existing instance to copy.
     * @return A new MessageValue RecordBuilder
     */
    public static io.confluent.kafka.jms.MessageValue.Builder newBuilder(io.confluent.kafka.jms.MessageValue other) {
        return new io.confluent.kafka.jms.MessageValue.Builder(other);
    }
    /**
     * RecordBuilder for MessageValue instances.
     */
    public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<MessageValue>
            implements org.apache.avro.data.RecordBuilder<MessageValue> {
        private Object body;
        private Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue> properties;
        private io.confluent.kafka.jms.MessageType type;
        private long JMSTimestamp;
        private java.lang.CharSequence JMSCorrelationID;
        private java.lang.CharSequence JMSReplyTo;
        private java.lang.CharSequence JMSDestination;
        private int JMSDeliveryMode;
        private boolean JMSRedelivered;
        private java.lang.CharSequence JMSType;
        private long JMSExpiration;
        private int JMSPriority;
        /** Creates a new Builder */
        private Builder() {
            super(io.confluent.kafka.jms.MessageValue.SCHEMA$);
        }
        /** Creates a Builder by copying an existing Builder */
        private Builder(io.confluent.kafka.jms.MessageValue.Builder other) {
            // The base copy constructor brings over the schema and the other builder's set flags.
            // The checks below then deep-copy each value, so this builder shares no mutable maps,
            // arrays or byte buffers with the source.
            super(other);
            if (isValidValue(fields()[0], other.body)) {
                this.body = data().deepCopy(fields()[0].schema(), other.body);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.properties)) {
                this.properties = data().deepCopy(fields()[1].schema(), other.properties);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.type)) {
                this.type = data().deepCopy(fields()[2].schema(), other.type);
                fieldSetFlags()[2] = true;
            }
            // A primitive value is never null, so this check passes for fields 3, 7, 8, 10 and 11
            // and marks them set even if the source builder never set them. For JMSTimestamp, that
            // means a copied builder builds with the primitive value 0 rather than failing for
            // lack of a default.
            if (isValidValue(fields()[3], other.JMSTimestamp)) {
                this.JMSTimestamp = data().deepCopy(fields()[3].schema(), other.JMSTimestamp);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.JMSCorrelationID)) {
                this.JMSCorrelationID = data().deepCopy(fields()[4].schema(), other.JMSCorrelationID);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.JMSReplyTo)) {
                this.JMSReplyTo = data().deepCopy(fields()[5].schema(), other.JMSReplyTo);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.JMSDestination)) {
                this.JMSDestination = data().deepCopy(fields()[6].schema(), other.JMSDestination);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.JMSDeliveryMode)) {
                this.JMSDeliveryMode = data().deepCopy(fields()[7].schema(), other.JMSDeliveryMode);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.JMSRedelivered)) {
                this.JMSRedelivered = data().deepCopy(fields()[8].schema(), other.JMSRedelivered);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.JMSType)) {
                this.JMSType = data().deepCopy(fields()[9].schema(), other.JMSType);
                fieldSetFlags()[9] = true;
            }
            if (isValidValue(fields()[10], other.JMSExpiration)) {
                this.JMSExpiration = data().deepCopy(fields()[10].schema(), other.JMSExpiration);
                fieldSetFlags()[10] = true;
            }
            if (isValidValue(fields()[11], other.JMSPriority)) {
                this.JMSPriority = data().deepCopy(fields()[11].schema(), other.JMSPriority);
                fieldSetFlags()[11] = true;
            }
        }
        /** Creates a Builder by copying an existing MessageValue instance */
        private Builder(io.confluent.kafka.jms.MessageValue other) {
            // Every field is deep-copied from the record, so later changes to the record's maps or
            // buffers do not reach the builder. Fields the check accepts are marked set, so
            // build() keeps the record's values rather than the schema defaults.
            super(io.confluent.kafka.jms.MessageValue.SCHEMA$);
            // isValidValue accepts null only where the field's schema allows null. A null
            // properties map, destination or type on the source record is therefore left unset
            // here and falls back to the default in build(). Destination has no default, so that
            // case fails in build().
            if (isValidValue(fields()[0], other.body)) {
                this.body = data().deepCopy(fields()[0].schema(), other.body);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.properties)) {
                this.properties = data().deepCopy(fields()[1].schema(), other.properties);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.type)) {
                this.type = data().deepCopy(fields()[2].schema(), other.type);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.JMSTimestamp)) {
                this.JMSTimestamp = data().deepCopy(fields()[3].schema(), other.JMSTimestamp);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.JMSCorrelationID)) {
                this.JMSCorrelationID = data().deepCopy(fields()[4].schema(), other.JMSCorrelationID);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.JMSReplyTo)) {
                this.JMSReplyTo = data().deepCopy(fields()[5].schema(), other.JMSReplyTo);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.JMSDestination)) {
                this.JMSDestination = data().deepCopy(fields()[6].schema(), other.JMSDestination);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.JMSDeliveryMode)) {
                this.JMSDeliveryMode = data().deepCopy(fields()[7].schema(), other.JMSDeliveryMode);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.JMSRedelivered)) {
                this.JMSRedelivered = data().deepCopy(fields()[8].schema(), other.JMSRedelivered);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.JMSType)) {
                this.JMSType = data().deepCopy(fields()[9].schema(), other.JMSType);
                fieldSetFlags()[9] = true;
            }
            if (isValidValue(fields()[10], other.JMSExpiration)) {
                this.JMSExpiration = data().deepCopy(fields()[10].schema(), other.JMSExpiration);
                fieldSetFlags()[10] = true;
            }
            if (isValidValue(fields()[11], other.JMSPriority)) {
                this.JMSPriority = data().deepCopy(fields()[11].schema(), other.JMSPriority);
                fieldSetFlags()[11] = true;
            }
        }
        /**
         * Gets the value of the 'body' field.
         * @return The value.
         */
        public Object getBody() {
            return body;
        }
        /**
         * Sets the value of the 'body' field.
         * @param value The value of 'body'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setBody(Object value) {
            // validate rejects null for a field whose schema does not allow null. It throws before
            // anything is assigned, so a rejected call leaves both the value and the set flag
            // unchanged.
            validate(fields()[0], value);
            this.body = value;
            fieldSetFlags()[0] = true;
            return this;
        }
        /**
         * Checks whether the 'body' field has been set.
         * @return True if the 'body' field has been set, false otherwise.
         */
        public boolean hasBody() {
            return fieldSetFlags()[0];
        }
        /**
         * Clears the value of the 'body' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearBody() {
            body = null;
            fieldSetFlags()[0] = false;
            return this;
        }
        /**
         * Gets the value of the 'properties' field.
         * @return The value.
         */
        public Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue> getProperties() {
            return properties;
        }
        /**
         * Sets the value of the 'properties' field.
         * @param value The value of 'properties'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setProperties(Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue> value) {
            // The map is stored by reference, so later changes by the caller show up in the built
            // record.
            validate(fields()[1], value);
            this.properties = value;
            fieldSetFlags()[1] = true;
            return this;
        }
        /**
         * Checks whether the 'properties' field has been set.
         * @return True if the 'properties' field has been set, false otherwise.
         */
        public boolean hasProperties() {
            return fieldSetFlags()[1];
        }
        /**
         * Clears the value of the 'properties' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearProperties() {
            properties = null;
            fieldSetFlags()[1] = false;
            return this;
        }
        /**
         * Gets the value of the 'type' field.
         * @return The value.
         */
        public io.confluent.kafka.jms.MessageType getType() {
            return type;
        }
        /**
         * Sets the value of the 'type' field.
         * @param value The value of 'type'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setType(io.confluent.kafka.jms.MessageType value) {
            validate(fields()[2], value);
            this.type = value;
            fieldSetFlags()[2] = true;
            return this;
        }
        /**
         * Checks whether the 'type' field has been set.
         * @return True if the 'type' field has been set, false otherwise.
         */
        public boolean hasType() {
            return fieldSetFlags()[2];
        }
        /**
         * Clears the value of the 'type' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearType() {
            type = null;
            fieldSetFlags()[2] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSTimestamp' field.
         * @return The value.
         */
        public Long getJMSTimestamp() {
            return JMSTimestamp;
        }
        /**
         * Sets the value of the 'JMSTimestamp' field.
         * @param value The value of 'JMSTimestamp'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSTimestamp(long value) {
            validate(fields()[3], value);
            this.JMSTimestamp = value;
            fieldSetFlags()[3] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSTimestamp' field has been set.
         * @return True if the 'JMSTimestamp' field has been set, false otherwise.
         */
        public boolean hasJMSTimestamp() {
            return fieldSetFlags()[3];
        }
        /**
         * Clears the value of the 'JMSTimestamp' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSTimestamp() {
            fieldSetFlags()[3] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSCorrelationID' field.
         * @return The value.
         */
        public java.lang.CharSequence getJMSCorrelationID() {
            return JMSCorrelationID;
        }
        /**
         * Sets the value of the 'JMSCorrelationID' field.
         * @param value The value of 'JMSCorrelationID'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSCorrelationID(java.lang.CharSequence value) {
            validate(fields()[4], value);
            this.JMSCorrelationID = value;
            fieldSetFlags()[4] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSCorrelationID' field has been set.
         * @return True if the 'JMSCorrelationID' field has been set, false otherwise.
         */
        public boolean hasJMSCorrelationID() {
            return fieldSetFlags()[4];
        }
        /**
         * Clears the value of the 'JMSCorrelationID' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSCorrelationID() {
            JMSCorrelationID = null;
            fieldSetFlags()[4] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSReplyTo' field.
         * @return The value.
         */
        public java.lang.CharSequence getJMSReplyTo() {
            return JMSReplyTo;
        }
        /**
         * Sets the value of the 'JMSReplyTo' field.
         * @param value The value of 'JMSReplyTo'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSReplyTo(java.lang.CharSequence value) {
            validate(fields()[5], value);
            this.JMSReplyTo = value;
            fieldSetFlags()[5] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSReplyTo' field has been set.
         * @return True if the 'JMSReplyTo' field has been set, false otherwise.
         */
        public boolean hasJMSReplyTo() {
            return fieldSetFlags()[5];
        }
        /**
         * Clears the value of the 'JMSReplyTo' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSReplyTo() {
            JMSReplyTo = null;
            fieldSetFlags()[5] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSDestination' field.
         * @return The value.
         */
        public java.lang.CharSequence getJMSDestination() {
            return JMSDestination;
        }
        /**
         * Sets the value of the 'JMSDestination' field.
         * @param value The value of 'JMSDestination'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSDestination(java.lang.CharSequence value) {
            validate(fields()[6], value);
            this.JMSDestination = value;
            fieldSetFlags()[6] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSDestination' field has been set.
         * @return True if the 'JMSDestination' field has been set, false otherwise.
         */
        public boolean hasJMSDestination() {
            return fieldSetFlags()[6];
        }
        /**
         * Clears the value of the 'JMSDestination' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSDestination() {
            JMSDestination = null;
            fieldSetFlags()[6] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSDeliveryMode' field.
         * @return The value.
         */
        public Integer getJMSDeliveryMode() {
            return JMSDeliveryMode;
        }
        /**
         * Sets the value of the 'JMSDeliveryMode' field.
         * @param value The value of 'JMSDeliveryMode'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSDeliveryMode(int value) {
            validate(fields()[7], value);
            this.JMSDeliveryMode = value;
            fieldSetFlags()[7] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSDeliveryMode' field has been set.
         * @return True if the 'JMSDeliveryMode' field has been set, false otherwise.
         */
        public boolean hasJMSDeliveryMode() {
            return fieldSetFlags()[7];
        }
        /**
         * Clears the value of the 'JMSDeliveryMode' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSDeliveryMode() {
            fieldSetFlags()[7] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSRedelivered' field.
         * @return The value.
         */
        public Boolean getJMSRedelivered() {
            return JMSRedelivered;
        }
        /**
         * Sets the value of the 'JMSRedelivered' field.
         * @param value The value of 'JMSRedelivered'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSRedelivered(boolean value) {
            validate(fields()[8], value);
            this.JMSRedelivered = value;
            fieldSetFlags()[8] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSRedelivered' field has been set.
         * @return True if the 'JMSRedelivered' field has been set, false otherwise.
         */
        public boolean hasJMSRedelivered() {
            return fieldSetFlags()[8];
        }
        /**
         * Clears the value of the 'JMSRedelivered' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSRedelivered() {
            fieldSetFlags()[8] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSType' field.
         * @return The value.
         */
        public java.lang.CharSequence getJMSType() {
            return JMSType;
        }
        /**
         * Sets the value of the 'JMSType' field.
         * @param value The value of 'JMSType'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSType(java.lang.CharSequence value) {
            validate(fields()[9], value);
            this.JMSType = value;
            fieldSetFlags()[9] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSType' field has been set.
         * @return True if the 'JMSType' field has been set, false otherwise.
         */
        public boolean hasJMSType() {
            return fieldSetFlags()[9];
        }
        /**
         * Clears the value of the 'JMSType' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSType() {
            JMSType = null;
            fieldSetFlags()[9] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSExpiration' field.
         * @return The value.
         */
        public Long getJMSExpiration() {
            return JMSExpiration;
        }
        /**
         * Sets the value of the 'JMSExpiration' field.
         * @param value The value of 'JMSExpiration'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSExpiration(long value) {
            validate(fields()[10], value);
            this.JMSExpiration = value;
            fieldSetFlags()[10] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSExpiration' field has been set.
         * @return True if the 'JMSExpiration' field has been set, false otherwise.
         */
        public boolean hasJMSExpiration() {
            return fieldSetFlags()[10];
        }
        /**
         * Clears the value of the 'JMSExpiration' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSExpiration() {
            fieldSetFlags()[10] = false;
            return this;
        }
        /**
         * Gets the value of the 'JMSPriority' field.
         * @return The value.
         */
        public Integer getJMSPriority() {
            return JMSPriority;
        }
        /**
         * Sets the value of the 'JMSPriority' field.
         * @param value The value of 'JMSPriority'.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder setJMSPriority(int value) {
            validate(fields()[11], value);
            this.JMSPriority = value;
            fieldSetFlags()[11] = true;
            return this;
        }
        /**
         * Checks whether the 'JMSPriority' field has been set.
         * @return True if the 'JMSPriority' field has been set, false otherwise.
         */
        public boolean hasJMSPriority() {
            return fieldSetFlags()[11];
        }
        /**
         * Clears the value of the 'JMSPriority' field.
         * @return This builder.
         */
        public io.confluent.kafka.jms.MessageValue.Builder clearJMSPriority() {
            fieldSetFlags()[11] = false;
            return this;
        }
        @Override
        public MessageValue build() {
            try {
                MessageValue record = new MessageValue();
                record.body = fieldSetFlags()[0] ? this.body : (Object) defaultValue(fields()[0]);
                record.properties = fieldSetFlags()[1] ? this.properties : (Map<java.lang.CharSequence,io.confluent.kafka.jms.JMSValue>) defaultValue(fields()[1]);
                record.type = fieldSetFlags()[2] ? this.type : (io.confluent.kafka.jms.MessageType) defaultValue(fields()[2]);
                // If JMSTimestamp was never set, defaultValue finds no default in the schema and
                // throws. The catch below rethrows that as AvroRuntimeException.
                record.JMSTimestamp = fieldSetFlags()[3] ? this.JMSTimestamp : (Long) defaultValue(fields()[3]);
                record.JMSCorrelationID = fieldSetFlags()[4] ? this.JMSCorrelationID : (java.lang.CharSequence) defaultValue(fields()[4]);
                record.JMSReplyTo = fieldSetFlags()[5] ? this.JMSReplyTo : (java.lang.CharSequence) defaultValue(fields()[5]);
                // An unset JMSDestination also has no default, so building without it fails in the
                // same way.
                record.JMSDestination = fieldSetFlags()[6] ? this.JMSDestination : (java.lang.CharSequence) defaultValue(fields()[6]);
                record.JMSDeliveryMode = fieldSetFlags()[7] ? this.JMSDeliveryMode : (Integer) defaultValue(fields()[7]);
                record.JMSRedelivered = fieldSetFlags()[8] ? this.JMSRedelivered : (Boolean) defaultValue(fields()[8]);
                record.JMSType = fieldSetFlags()[9] ? this.JMSType : (java.lang.CharSequence) defaultValue(fields()[9]);
                record.JMSExpiration = fieldSetFlags()[10] ? this.JMSExpiration : (Long) defaultValue(fields()[10]);
                record.JMSPriority = fieldSetFlags()[11] ? this.JMSPriority : (Integer) defaultValue(fields()[11]);
                return record;
            } catch (Exception e) {
                throw new org.apache.avro.AvroRuntimeException(e);
            }
        }
    }
}
