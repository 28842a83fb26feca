/*
 * Avro enum of value types a JMS value may hold.
 */
package io.confluent.kafka.jms;

import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum JMSValueType {
  /**
   * Constant order matches the symbols list in SCHEMA$; Avro encodes an enum as its index in that
   * list.
   */
  BOOLEAN, BYTE, SHORT, CHAR, INT, LONG, FLOAT, DOUBLE, STRING, BYTEARRAY  ;
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"JMSValueType\",\"namespace\":\"io.confluent.kafka.jms\",\"doc\":\"Supported Data types for JMS Values.\",\"symbols\":[\"BOOLEAN\",\"BYTE\",\"SHORT\",\"CHAR\",\"INT\",\"LONG\",\"FLOAT\",\"DOUBLE\",\"STRING\",\"BYTEARRAY\"]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
}
