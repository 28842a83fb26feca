package io.confluent.kafka.jms;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.data.RecordBuilder;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.avro.specific.SpecificRecordBuilderBase;

@AvroGenerated
public class MessageKey extends SpecificRecordBase implements SpecificRecord {
  /**
   * Field positions in this schema fix the indexes used by get, put and the builder: Index is 0
   * and ClientID is 1.
   */
  public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"MessageKey\",\"namespace\":\"io.confluent.kafka.jms\",\"doc\":\"Key for a JMS message written to Kafka.\",\"fields\":[{\"name\":\"Index\",\"type\":\"long\",\"doc\":\"Index of the message written. This is an incrementing value used to ensure clean partition assignment.\"},{\"name\":\"ClientID\",\"type\":\"string\",\"doc\":\"The identifier of the client that wrote the message to the topic. This is used when a MessageConsumer with noLocal set to true is created.\"}]}");
  public static Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public long Index;
  @Deprecated public CharSequence ClientID;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link \#newBuilder()}. 
   */
  public MessageKey() {}

  /**
   * All-args constructor.
   */
  public MessageKey(Long Index, CharSequence ClientID) {
    // Unboxing a null Index throws NullPointerException; the primitive field cannot hold null.
    this.Index = Index;
    this.ClientID = ClientID;
  }

  public Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public Object get(int field$) {
    switch (field$) {
    // Returns the boxed long; the primitive field is never null, so readers always get a value.
    case 0: return Index;
    case 1: return ClientID;
    // Any index other than the two schema fields is rejected rather than ignored.
    default: throw new AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, Object value$) {
    switch (field$) {
    // A null value here throws NullPointerException when unboxed into the primitive field, because
    // the schema declares Index as a non-null long.
    case 0: Index = (Long)value$; break;
    case 1: ClientID = (CharSequence)value$; break;
    default: throw new AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'Index' field.
   * @return Index of the message written. This is an incrementing value used to ensure clean partition assignment.
   */
  public Long getIndex() {
    return Index;
  }

  /**
   * Sets the value of the 'Index' field.
   * Index of the message written. This is an incrementing value used to ensure clean partition assignment.
   * @param value the value to set.
   */
  public void setIndex(Long value) {
    this.Index = value;
  }

  /**
   * Gets the value of the 'ClientID' field.
   * @return The identifier of the client that wrote the message to the topic. This is used when a MessageConsumer with noLocal set to true is created.
   */
  public CharSequence getClientID() {
    return ClientID;
  }

  /**
   * Sets the value of the 'ClientID' field.
   * The identifier of the client that wrote the message to the topic. This is used when a MessageConsumer with noLocal set to true is created.
   * @param value the value to set.
   */
  public void setClientID(CharSequence value) {
    this.ClientID = value;
  }

  /** Creates a new MessageKey RecordBuilder */
  public static MessageKey.Builder newBuilder() {
    return new MessageKey.Builder();
  }
  
  /** Creates a new MessageKey RecordBuilder by copying an existing Builder */
  public static MessageKey.Builder newBuilder(MessageKey.Builder other) {
    return new MessageKey.Builder(other);
  }
  
  /** Creates a new MessageKey RecordBuilder by copying an existing MessageKey instance */
  public static MessageKey.Builder newBuilder(MessageKey other) {
    return new MessageKey.Builder(other);
  }
  
  /**
   * RecordBuilder for MessageKey instances.
   */
  public static class Builder extends SpecificRecordBuilderBase<MessageKey>
    implements RecordBuilder<MessageKey> {

    private long Index;
    private CharSequence ClientID;

    /** Creates a new Builder */
    private Builder() {
      super(MessageKey.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(MessageKey.Builder other) {
      super(other);
      // Only fields that pass validation for their schema are copied and flagged, so an unset
      // field in the source stays unset here.
      if (isValidValue(fields()[0], other.Index)) {
        // The deep copy keeps the new builder from sharing a mutable CharSequence with the source.
        this.Index = data().deepCopy(fields()[0].schema(), other.Index);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.ClientID)) {
        this.ClientID = data().deepCopy(fields()[1].schema(), other.ClientID);
        fieldSetFlags()[1] = true;
      }
    }
    
    /** Creates a Builder by copying an existing MessageKey instance */
    private Builder(MessageKey other) {
            super(MessageKey.SCHEMA$);
      if (isValidValue(fields()[0], other.Index)) {
        this.Index = data().deepCopy(fields()[0].schema(), other.Index);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.ClientID)) {
        this.ClientID = data().deepCopy(fields()[1].schema(), other.ClientID);
        fieldSetFlags()[1] = true;
      }
    }

    /** Gets the value of the 'Index' field */
    public Long getIndex() {
      return Index;
    }
    
    /** Sets the value of the 'Index' field */
    public MessageKey.Builder setIndex(long value) {
      // Validation of a primitive long cannot fail on null; the call keeps the same checking path
      // as the other setters.
      validate(fields()[0], value);
      this.Index = value;
      fieldSetFlags()[0] = true;
      return this; 
    }
    
    /** Checks whether the 'Index' field has been set */
    public boolean hasIndex() {
      return fieldSetFlags()[0];
    }
    
    /** Clears the value of the 'Index' field */
    public MessageKey.Builder clearIndex() {
      // Unlike clearClientID, the stored value is kept; only the flag is reset, so build falls
      // back to the schema default.
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'ClientID' field */
    public CharSequence getClientID() {
      return ClientID;
    }
    
    /** Sets the value of the 'ClientID' field */
    public MessageKey.Builder setClientID(CharSequence value) {
      // A null ClientID is rejected here because the schema field is a non-nullable string.
      validate(fields()[1], value);
      this.ClientID = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'ClientID' field has been set */
    public boolean hasClientID() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'ClientID' field */
    public MessageKey.Builder clearClientID() {
      ClientID = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    @Override
    public MessageKey build() {
      try {
        MessageKey record = new MessageKey();
        // Unset fields take the schema default; the schema declares none, so building without both
        // fields set ends in the exception below.
        record.Index = fieldSetFlags()[0] ? this.Index : (Long) defaultValue(fields()[0]);
        record.ClientID = fieldSetFlags()[1] ? this.ClientID : (CharSequence) defaultValue(fields()[1]);
        return record;
      } catch (Exception e) {
        // Any failure, including a missing default, is rethrown as an unchecked Avro exception.
        throw new AvroRuntimeException(e);
      }
    }
  }
}
