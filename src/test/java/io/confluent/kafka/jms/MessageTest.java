/*
 * Exercises the JMS message types in two ways. Some tests go through a real broker, sending to a
 * queue named after the test and checking what comes back; others work directly on message
 * objects, checking type conversions, read-only states and message IDs. The broker tests share
 * roundTrip, which sends every message before receiving any, so the receiver must return them in
 * sending order for the class check to pass. Messages built from a ConsumerRecord start read-only,
 * as received ones do, while those built with no arguments start writable.
 */
package io.confluent.kafka.jms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;

import java.util.ArrayList;
import java.util.Arrays;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.Test;

/**
 * Message bodies, headers and properties through the broker, then the rules they rest on.
 */
public class MessageTest extends BrokerTestBase {

  /**
   * Callback that roundTrip runs on each received message; the JMS read methods inside it may
   * throw JMSException.
   */
  interface Check {
    void check(Message received) throws JMSException;
  }

  /**
   * Sends each message to a queue of this test's own and checks what a receiver gets.
   */
  void roundTrip(Session session, Message[] messages, Check check) throws Exception {
    // The queue is named after the test method, so tests don't see each other's messages.
    Queue queue = session.createQueue(topic());
    MessageProducer producer = session.createProducer(queue);
    MessageConsumer consumer = session.createConsumer(queue);
    for (Message message : messages) {
      producer.send(message);
    }
    for (Message message : messages) {
      // Waits up to 10 seconds; if nothing arrives, the getClass call below fails with a
      // NullPointerException rather than an assertion.
      Message received = consumer.receive(10000);
      // Each received message must have the same implementation class as the message sent at the
      // same position.
      assertEquals(message.getClass(), received.getClass());
      check.check(received);
    }
  }

  /** The five bodies read back equal. */
  @Test
  public void bodiesRoundTrip() throws Exception {
    Session session = open(factory().createConnection()).createSession(false, Session.AUTO_ACKNOWLEDGE);
    BytesMessage bytes = session.createBytesMessage();
    bytes.writeInt(42);
    bytes.writeUTF("bytes");
    bytes.writeBytes(new byte[] {1, 2, 3});
    MapMessage map = session.createMapMessage();
    map.setInt("int", 7);
    map.setString("string", "map");
    map.setBoolean("boolean", true);
    map.setBytes("bytes", new byte[] {4, 5});
    map.setDouble("double", 1.5);
    StreamMessage stream = session.createStreamMessage();
    stream.writeLong(9L);
    stream.writeString("stream");
    stream.writeChar('c');
    stream.writeBytes(new byte[] {6, 7});
    // An ArrayList is Serializable and can be an ObjectMessage body; equality after the trip
    // compares the elements.
    final ArrayList<String> object = new ArrayList<>(Arrays.asList("object", "body"));

    roundTrip(session, new Message[] {session.createTextMessage("text"), bytes,
        session.createObjectMessage(object), map, stream}, new Check() {
          @Override
          public void check(Message received) throws JMSException {
            if (received instanceof TextMessage) {
              assertEquals("text", ((TextMessage) received).getText());
            } else if (received instanceof BytesMessage) {
              BytesMessage bytes = (BytesMessage) received;
              assertEquals(42, bytes.readInt());
              assertEquals("bytes", bytes.readUTF());
              // The buffer has two more slots than the three bytes left, so readBytes returns 3,
              // the count it actually read, and the last two slots stay zero.
              byte[] buffer = new byte[5];
              assertEquals(3, bytes.readBytes(buffer));
              assertArrayEquals(new byte[] {1, 2, 3, 0, 0}, buffer);
            } else if (received instanceof ObjectMessage) {
              assertEquals(object, ((ObjectMessage) received).getObject());
            } else if (received instanceof MapMessage) {
              MapMessage map = (MapMessage) received;
              assertEquals(7, map.getInt("int"));
              assertEquals("map", map.getString("string"));
              assertTrue(map.getBoolean("boolean"));
              assertArrayEquals(new byte[] {4, 5}, map.getBytes("bytes"));
              assertEquals(1.5, map.getDouble("double"), 0);
            } else {
              // A body that is not text, bytes, object or map must be the stream message, the
              // fifth kind sent.
              StreamMessage stream = (StreamMessage) received;
              assertEquals(9L, stream.readLong());
              assertEquals("stream", stream.readString());
              assertEquals('c', stream.readChar());
              // A one-byte buffer reads the two-byte field in pieces: the first call reads 6, the
              // second reads 7, and the third returns -1 because the field is used up.
              byte[] buffer = new byte[1];
              assertEquals(1, stream.readBytes(buffer));
              assertEquals(1, stream.readBytes(buffer));
              assertEquals(7, buffer[0]);
              assertEquals(-1, stream.readBytes(buffer));
            }
          }
        });
  }

  /** JMS headers and typed properties travel; received properties are read-only. */
  @Test
  public void headersAndPropertiesTravel() throws Exception {
    final Session session = open(factory().createConnection()).createSession(false, Session.AUTO_ACKNOWLEDGE);
    final Queue queue = session.createQueue(topic());
    MessageProducer producer = session.createProducer(queue);
    // Priority, delivery mode and time to live are set on the producer, not on the message, and
    // must still show on the received message.
    producer.setPriority(7);
    producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    producer.setTimeToLive(60000);
    MessageConsumer consumer = session.createConsumer(queue);
    Message message = session.createMessage();
    message.setJMSCorrelationID("request-1");
    message.setJMSType("greeting");
    message.setJMSReplyTo(session.createQueue("replies"));
    long timestamp = System.currentTimeMillis() - 5000;
    message.setJMSTimestamp(timestamp);
    message.setIntProperty("int", 3);
    message.setStringProperty("string", "property");
    message.setBooleanProperty("boolean", true);
    message.setDoubleProperty("double", 2.5);
    producer.send(message);

    Message received = consumer.receive(10000);
    assertEquals("request-1", received.getJMSCorrelationID());
    assertEquals("greeting", received.getJMSType());
    // The reply-to destination comes back as a KafkaDestination whose topic field holds the queue
    // name.
    assertEquals("replies", ((KafkaDestination) received.getJMSReplyTo()).topic);
    assertEquals(7, received.getJMSPriority());
    assertEquals(DeliveryMode.NON_PERSISTENT, received.getJMSDeliveryMode());
    assertEquals(timestamp, received.getJMSTimestamp());
    // The timestamp set five seconds in the past survives the send, and the expiration is that
    // timestamp plus the 60000 ms time to live, so the set timestamp is the base rather than the
    // moment of sending.
    assertEquals(timestamp + 60000, received.getJMSExpiration());
    assertEquals(3, received.getIntProperty("int"));
    assertEquals("property", received.getStringProperty("string"));
    assertTrue(received.getBooleanProperty("boolean"));
    assertEquals(2.5, received.getDoubleProperty("double"), 0);
    // Properties of a received message stay read-only until clearProperties, after which they can
    // be set again.
    try {
      received.setIntProperty("int", 4);
      fail("received properties are read-only");
    } catch (MessageNotWriteableException expected) {
      // expected
    }
    received.clearProperties();
    received.setIntProperty("int", 4);
    assertEquals(4, received.getIntProperty("int"));
  }

  /** A record without a message type is read as the fallback type. */
  @Test
  public void recordsWithoutTypeReadAsFallback() throws Exception {
    // null leaves the fallback setting out, which gives the default text type, while bytes selects
    // BytesMessage. The value is also appended to the topic name, giving
    // recordsWithoutTypeReadAsFallbacknull and recordsWithoutTypeReadAsFallbackbytes, so the two
    // rounds don't share a topic.
    for (String fallback : new String[] {null, "bytes"}) {
      Connection connection = open(null == fallback
          ? factory().createConnection()
          : factory("jms.fallback.message.type", fallback).createConnection());
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      String topic = topic() + fallback;
      MessageConsumer consumer = session.createConsumer(session.createQueue(topic));
      // A plain Kafka record carries only a value, with no key or headers, so the consumer has no
      // message type to go by and uses the fallback.
      sendRecord(connection, new ProducerRecord<>(topic, "plain".getBytes(Charsets.UTF_8)));
      Message received = consumer.receive(10000);
      if (null == fallback) {
        assertEquals("plain", ((TextMessage) received).getText());
      } else {
        byte[] body = new byte[5];
        assertEquals(5, ((BytesMessage) received).readBytes(body));
        assertEquals("plain", new String(body, Charsets.UTF_8));
      }
      // Closed here as well as after the test, so the first round's consumer is gone before the
      // second round starts.
      connection.close();
    }
  }

  /**
   * Builds a record on partition 0 at offset 0 with a null key; the value may be null.
   */
  static ConsumerRecord<byte[], byte[]> record(byte[] value) {
    return new ConsumerRecord<>("topic", 0, 0L, null, value);
  }

  /**
   * Passes only if reading the property as an int throws MessageFormatException; a read that
   * succeeds fails with the value in the message, and any other JMSException fails the instanceof
   * check.
   */
  static void assertFormatException(Message message, String name) {
    try {
      fail(name + " reads as " + message.getIntProperty(name));
    } catch (JMSException expected) {
      assertTrue(expected.toString(), expected instanceof MessageFormatException);
    }
  }

  @Test
  public void propertyConversions() throws Exception {
    KafkaTextMessage message = new KafkaTextMessage();
    message.setShortProperty("short", (short) 7);
    message.setStringProperty("number", "12");
    message.setFloatProperty("float", 1.5f);
    message.setLongProperty("long", 5L);
    message.setBooleanProperty("boolean", true);
    message.setStringProperty("text", "abc");
    // Short widens to long, a numeric string parses to int, float widens to double, and a boolean
    // reads as its string form.
    assertEquals(7L, message.getLongProperty("short"));
    assertEquals(12, message.getIntProperty("number"));
    assertEquals(1.5, message.getDoubleProperty("float"), 0);
    assertEquals("true", message.getStringProperty("boolean"));
    // A missing property reads as null when read as a string, but reading it as an int is a format
    // error, checked below.
    assertNull(message.getStringProperty("missing"));
    // Long to int would narrow, and a boolean or a non-numeric string has no int form, so each
    // read is refused.
    assertFormatException(message, "long");
    assertFormatException(message, "boolean");
    assertFormatException(message, "text");
    assertFormatException(message, "missing");
    try {
      // A List is not one of the accepted property value types, so setting it is refused with
      // MessageFormatException.
      message.setObjectProperty("list", new ArrayList<String>());
      fail("a list is not a property type");
    } catch (MessageFormatException expected) {
      // expected
    }
  }

  @Test
  public void mapAndStreamConversions() throws Exception {
    KafkaMapMessage map = new KafkaMapMessage();
    map.setByte("byte", (byte) 3);
    map.setString("number", "4");
    // Map values convert as properties do: a byte widens to long and a numeric string parses to
    // int.
    assertEquals(3L, map.getLong("byte"));
    assertEquals(4, map.getInt("number"));
    try {
      // A missing entry read as a short is refused with MessageFormatException rather than read as
      // zero.
      map.getShort("number-missing");
      fail("a missing short");
    } catch (MessageFormatException expected) {
      // expected
    }

    KafkaStreamMessage stream = new KafkaStreamMessage();
    stream.writeInt(300);
    stream.writeString("x");
    // reset switches the stream from writing to reading and rewinds it to the first item.
    stream.reset();
    try {
      // Reading 300 as a byte is refused, and the failed read leaves the position on the int,
      // which is why readLong then gets 300.
      stream.readByte();
      fail("an int does not read as a byte");
    } catch (MessageFormatException expected) {
      // expected
    }
    assertEquals(300L, stream.readLong());
    try {
      // The same holds for the string: the failed readInt does not move past it, so readObject
      // returns x and a further readObject reaches the end.
      stream.readInt();
      fail("x is not a number");
    } catch (MessageFormatException expected) {
      // expected
    }
    assertEquals("x", stream.readObject());
    try {
      stream.readObject();
      fail("the stream has ended");
    } catch (MessageEOFException expected) {
      // expected
    }
  }

  @Test
  public void bodyStates() throws Exception {
    // Messages built from a record, as on receipt, start with read-only bodies.
    KafkaTextMessage text = new KafkaTextMessage(null, record("read".getBytes(Charsets.UTF_8)));
    KafkaMapMessage map = new KafkaMapMessage(null, record("{}".getBytes(Charsets.UTF_8)));
    KafkaStreamMessage stream = new KafkaStreamMessage(null, record("[]".getBytes(Charsets.UTF_8)));
    try {
      text.setText("write");
      fail("a received text is read-only");
    } catch (MessageNotWriteableException expected) {
      // expected
    }
    try {
      map.setInt("int", 1);
      fail("a received map is read-only");
    } catch (MessageNotWriteableException expected) {
      // expected
    }
    try {
      stream.writeInt(1);
      fail("a received stream is read-only");
    } catch (MessageNotWriteableException expected) {
      // expected
    }
    // clearBody empties a received body and makes it writable again.
    text.clearBody();
    text.setText("write");
    assertEquals("write", text.getText());
    map.clearBody();
    map.setInt("int", 1);
    assertTrue(map.itemExists("int"));

    // After clearBody the stream is in write mode, so reading it needs a reset first.
    stream.clearBody();
    stream.writeInt(1);
    try {
      stream.readInt();
      fail("a stream being written is not readable");
    } catch (MessageNotReadableException expected) {
      // expected
    }
    stream.reset();
    assertEquals(1, stream.readInt());
    // A record with a null value gives a null text rather than an exception.
    assertNull(new KafkaTextMessage(null, record(null)).getText());
  }

  @Test
  public void messageIdParsing() throws Exception {
    KafkaTextMessage message = new KafkaTextMessage();
    // A lowercase id: prefix is accepted and normalised to ID:, and the last two fields are parsed
    // into the partition of topicPartition and into offset.
    message.setJMSMessageID("id:orders:3:42");
    assertEquals("ID:orders:3:42", message.getJMSMessageID());
    assertEquals(3, message.topicPartition.partition());
    assertEquals(42L, message.offset);
    // Null, an empty offset, a wrong prefix, an empty topic, and a non-numeric partition or offset
    // are each refused with a JMSException that is not a MessageFormatException.
    for (String invalid : new String[] {null, "ID:orders:3:", "XX:orders:3:42", "ID::3:42", "ID:orders:x:42", "ID:orders:3:y"}) {
      try {
        message.setJMSMessageID(invalid);
        fail(invalid + " is not a message ID");
      } catch (JMSException expected) {
        assertFalse(expected instanceof MessageFormatException);
      }
    }
    // A refused ID leaves the ID set earlier in place.
    assertEquals("ID:orders:3:42", message.getJMSMessageID());
  }
}
