/*
 * Avro enum naming JMS message kinds; its schema is parsed once at class load.
 */
package io.confluent.kafka.jms;

import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum MessageType {
  /**
   * Avro encodes each constant as its index in the schema's symbols list.
   */
  Message, TextMessage, ObjectMessage, BytesMessage, MapMessage, StreamMessage  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"MessageType\",\"namespace\":\"io.confluent.kafka.jms\",\"symbols\":[\"Message\",\"TextMessage\",\"ObjectMessage\",\"BytesMessage\",\"MapMessage\",\"StreamMessage\"]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
}
