/*
 * Exercises the JMS API against a running broker: queues that share messages among receivers,
 * topics that copy them to every subscriber, plain sessions, listeners across start and stop,
 * blocking receive and interrupts, acknowledgement modes, browsing, failures reported to the
 * ExceptionListener, and closing. Each test opens its own connection through open(factory()...) on
 * a name from topic(). The static helpers are shared by the tests: text() unwraps a received
 * message, collect() and assertCause() turn the connection's ExceptionListener into a queue that a
 * test can wait on, and addingTo() does the same for a MessageListener.
 */
package io.confluent.kafka.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.errors.RecordTooLargeException;
import org.junit.Test;

/**
 * Queues, topics, listeners, acknowledgement, browsing, failures and closing, through the broker.
 */
public class MessagingTest extends BrokerTestBase {

  /**
   * A receive that timed out returns null, so this fails with "a message arrives" instead of a
   * NullPointerException; a message that is not a TextMessage fails the cast.
   */
  static String text(Message message) throws JMSException {
    assertNotNull("a message arrives", message);
    return ((TextMessage) message).getText();
  }

  /**
   * Failures can arrive on another thread, so every exception the listener gets is queued here and
   * the test waits on the returned queue; calling this replaces the connection's current listener.
   */
  static BlockingQueue<JMSException> collect(Connection connection) throws JMSException {
    final BlockingQueue<JMSException> received = new LinkedBlockingQueue<>();
    connection.setExceptionListener(new ExceptionListener() {
      @Override
      public void onException(JMSException exception) {
        received.add(exception);
      }
    });
    return received;
  }

  /** A listener that adds each message it gets to the queue given. */
  static MessageListener addingTo(final BlockingQueue<Message> received) {
    return new MessageListener() {
      @Override
      public void onMessage(Message message) {
        // The queue is unbounded, so add() never blocks the delivering thread, and tests poll it
        // with a timeout.
        received.add(message);
      }
    };
  }

  /**
   * Waits up to 10 seconds, so a timed-out poll gives null and fails; the cause's string becomes
   * the message, so a wrong cause shows what arrived.
   */
  static void assertCause(BlockingQueue<JMSException> exceptions, Class<?> cause) throws Exception {
    JMSException exception = exceptions.poll(10, TimeUnit.SECONDS);
    assertNotNull(exception);
    assertTrue(String.valueOf(exception.getCause()), cause.isInstance(exception.getCause()));
  }

  /** Each message sent to a queue reaches one of the queue's receivers, once. */
  @Test
  public void queueSenderToReceivers() throws Exception {
    Properties admin = new Properties();
    admin.setProperty("bootstrap.servers", bootstrapServers);
    try (AdminClient adminClient = AdminClient.create(admin)) {
      // Two partitions with replication factor 1, and get() blocks until they exist, so the
      // closing check that both receivers got a share has more than one partition to split.
      adminClient.createTopics(Collections.singleton(new NewTopic(topic(), 2, (short) 1))).all().get();
    }
    QueueConnection connection = open(factory().createQueueConnection());
    QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = session.createQueue(topic());
    QueueSender sender = session.createSender(queue);
    QueueReceiver first = session.createReceiver(queue);
    QueueReceiver second = session.createReceiver(queue);
    // Called before any send, because the loop below expects all six messages to reach these two
    // receivers.
    awaitAssignment(first, second);

    List<String> sent = new ArrayList<>();
    // Single-digit texts "message 0" to "message 5" sort as strings in send order; with ten or
    // more, "message 10" would sort before "message 2" and the sorted comparison would fail.
    for (int i = 0; i < 6; i++) {
      sent.add("message " + i);
      sender.send(session.createTextMessage("message " + i));
    }
    List<String> received = new ArrayList<>();
    List<String> firstReceived = new ArrayList<>();
    long deadline = System.currentTimeMillis() + 30000;
    // Alternates 100 ms waits on each receiver so neither one blocks the other, and stops at six
    // messages or after 30 seconds; a duplicate also counts toward six and then fails the equality
    // check.
    while (received.size() < sent.size() && System.currentTimeMillis() < deadline) {
      Message message = first.receive(100);
      if (null != message) {
        firstReceived.add(text(message));
        received.add(text(message));
      }
      message = second.receive(100);
      if (null != message) {
        received.add(text(message));
      }
    }
    // Once six have arrived, 500 ms of silence on both receivers shows that no message came twice.
    assertNull(first.receive(500));
    assertNull(second.receive(500));
    // Messages from the two receivers interleave in no fixed order, so they are sorted before
    // being compared with the send order.
    Collections.sort(received);
    assertEquals(sent, received);
    // The first receiver must get some but not all of them: 3 of 6 passes, while 0 or 6 fails.
    assertTrue("both receivers get messages",
        0 < firstReceived.size() && firstReceived.size() < sent.size());
  }

  /** Every subscriber gets what the publisher sends after it has subscribed. */
  @Test
  public void topicPublisherToSubscribers() throws Exception {
    TopicConnection connection = open(factory().createTopicConnection());
    TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    Topic topic = session.createTopic(topic());
    TopicPublisher publisher = session.createPublisher(topic);
    TopicSubscriber first = session.createSubscriber(topic);
    TopicSubscriber second = session.createSubscriber(topic);
    // Subscribers only get what is published after they subscribe, so both are set up before the
    // publish.
    awaitAssignment(first, second);

    publisher.publish(session.createTextMessage("one"));
    publisher.publish(session.createTextMessage("two"));
    // Each subscriber separately must see both messages, in publish order, with up to 10 seconds
    // for each.
    for (TopicSubscriber subscriber : Arrays.asList(first, second)) {
      assertEquals("one", text(subscriber.receive(10000)));
      assertEquals("two", text(subscriber.receive(10000)));
    }
  }

  /** A plain session, an unidentified producer and the JMSMessageID. */
  @Test
  public void genericSessionAndUnidentifiedProducer() throws Exception {
    Connection connection = open(factory().createConnection());
    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // The "-queue" and "-topic" suffixes keep the two destinations apart and show up in the
    // JMSMessageID checked below.
    Queue queue = session.createQueue(topic() + "-queue");
    Topic topic = session.createTopic(topic() + "-topic");
    MessageConsumer topicConsumer = session.createConsumer(topic);
    // Only the topic consumer is awaited; the queue consumer is created inside the loop's list
    // before the queue send, and queue messages wait for a receiver.
    awaitAssignment(topicConsumer);
    // A null destination makes an unidentified producer, which is given a destination on each
    // send.
    MessageProducer producer = session.createProducer(null);

    for (MessageConsumer consumer : Arrays.asList(topicConsumer, session.createConsumer(queue))) {
      TextMessage message = session.createTextMessage("hello");
      // The destination is chosen by the consumer's identity, so each consumer reads what was sent
      // to its own destination.
      producer.send(consumer == topicConsumer ? topic : queue, message);
      Message received = consumer.receive(10000);
      assertEquals("hello", text(received));
      // send() sets the ID on the sent object: "ID:", the destination name, ":0:" and digits; the
      // received copy must carry the same ID.
      assertTrue(message.getJMSMessageID(),
          message.getJMSMessageID().matches("ID:" + topic() + "-(queue|topic):0:\\d+"));
      assertEquals(message.getJMSMessageID(), received.getJMSMessageID());
    }
    try {
      // With no destination on either the producer or the call, the send must throw
      // InvalidDestinationException; any other exception escapes and fails the test.
      producer.send(session.createTextMessage("nowhere"));
      fail("an unidentified producer needs a destination");
    } catch (javax.jms.InvalidDestinationException expected) {
      // expected
    }
  }

  /** A listener gets messages while the connection is started, and none while stopped. */
  @Test
  public void messageListenerFollowsStartAndStop() throws Exception {
    Connection connection = open(factory().createConnection());
    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = session.createQueue(topic());
    MessageProducer producer = session.createProducer(queue);
    BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    // The listener is registered before start(), and nothing is delivered to it until the
    // connection is started.
    session.createConsumer(queue).setMessageListener(addingTo(received));

    connection.start();
    producer.send(session.createTextMessage("one"));
    producer.send(session.createTextMessage("two"));
    assertEquals("one", text(received.poll(20, TimeUnit.SECONDS)));
    assertEquals("two", text(received.poll(10, TimeUnit.SECONDS)));
    connection.stop();
    // "three" is sent while the connection is stopped; 2 empty seconds show no delivery, and after
    // start() it arrives, so stopping holds messages back without dropping them.
    producer.send(session.createTextMessage("three"));
    assertNull(received.poll(2, TimeUnit.SECONDS));
    connection.start();
    assertEquals("three", text(received.poll(10, TimeUnit.SECONDS)));
  }

  /**
   * A listener keeps getting messages while consumers change listeners, and a closed consumer
   * or a null listener leaves the connection's listeners.
   */
  @Test
  public void listenersChangeWhileStarted() throws Exception {
    Connection connection = open(factory().createConnection());
    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = session.createQueue(topic());
    BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    MessageListener listener = addingTo(received);
    // A second listener that feeds a queue nobody reads, used only to swap back and forth.
    MessageListener other = addingTo(new LinkedBlockingQueue<Message>());
    MessageConsumer consumer = session.createConsumer(queue);
    consumer.setMessageListener(listener);
    // The changing consumer reads a separate "-other" queue, so nothing it gets can be mixed up
    // with "one".
    MessageConsumer changing = session.createConsumer(session.createQueue(topic() + "-other"));
    changing.setMessageListener(listener);
    connection.start();
    // For one second the listener is swapped over and over while the connection is started, so
    // registration races with delivery.
    long end = System.currentTimeMillis() + 1000;
    while (System.currentTimeMillis() < end) {
      changing.setMessageListener(other);
      changing.setMessageListener(listener);
    }

    session.createProducer(queue).send(session.createTextMessage("one"));
    // The steady consumer must still get "one" after all that swapping.
    assertEquals("one", text(received.poll(20, TimeUnit.SECONDS)));
    consumer.close();
    changing.setMessageListener(null);
    for (MessageConsumer left : Arrays.asList(consumer, changing)) {
      // Reads the connection's messageListeners map: neither a closed consumer nor one whose
      // listener was set to null may remain among its values.
      assertFalse(((KafkaConnection) connection).messageListeners.containsValue(left));
    }
  }

  /** receive(0) waits without a limit, and an interrupt ends receive() and stays set. */
  @Test
  public void receiveWithoutLimit() throws Exception {
    Connection connection = open(factory().createConnection());
    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = session.createQueue(topic());
    final MessageConsumer consumer = session.createConsumer(queue);
    session.createProducer(queue).send(session.createTextMessage("one"));
    // receive(0) means no time limit; "one" was sent first, so it returns at once.
    assertEquals("one", text(consumer.receive(0)));

    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    // Nothing is left on the queue, so receive() blocks until interrupted. The thread records the
    // result as a string ("null" when receive returns null) and then whether its interrupt flag is
    // still set; a JMSException is recorded instead and fails the first check.
    Thread receiver = new Thread() {
      @Override
      public void run() {
        try {
          results.add(String.valueOf(consumer.receive()));
          results.add(isInterrupted());
        } catch (JMSException e) {
          results.add(e);
        }
      }
    };
    // Daemon, so a receive that never returns cannot keep the JVM running after the test.
    receiver.setDaemon(true);
    receiver.start();
    // Gives the thread time to be waiting inside receive() before it is interrupted.
    Thread.sleep(500);
    receiver.interrupt();
    assertEquals("null", results.poll(10, TimeUnit.SECONDS));
    assertEquals(true, results.poll(1, TimeUnit.SECONDS));
  }

  /**
   * AUTO_ACKNOWLEDGE commits on receive; CLIENT_ACKNOWLEDGE commits on acknowledge(), so
   * the next receiver of the group gets the first message not acknowledged.
   */
  @Test
  public void acknowledgementModes() throws Exception {
    for (int mode : new int[] {Session.AUTO_ACKNOWLEDGE, Session.CLIENT_ACKNOWLEDGE}) {
      Connection connection = open(factory().createConnection());
      Session session = connection.createSession(false, mode);
      // Each mode has its own queue: AUTO_ACKNOWLEDGE (1) and CLIENT_ACKNOWLEDGE (2) append "1"
      // and "2" to topic().
      Queue queue = session.createQueue(topic() + mode);
      MessageProducer producer = session.createProducer(queue);
      producer.send(session.createTextMessage("one"));
      producer.send(session.createTextMessage("two"));

      // A separate session is used, so closing it at the end of the pass ends its consumer's part
      // while the connection stays open.
      Session firstSession = connection.createSession(false, mode);
      MessageConsumer consumer = firstSession.createConsumer(queue);
      Message message = consumer.receive(10000);
      assertEquals("one", text(message));
      // Under CLIENT_ACKNOWLEDGE, "one" is acknowledged and "two" is received but never
      // acknowledged, so after the close the next consumer gets "two" again; under
      // AUTO_ACKNOWLEDGE, "one" is committed on receive and "two" comes next.
      if (mode == Session.CLIENT_ACKNOWLEDGE) {
        message.acknowledge();
        assertEquals("two", text(consumer.receive(10000)));
      }
      firstSession.close();

      MessageConsumer next = connection.createSession(false, mode).createConsumer(queue);
      assertEquals("two", text(next.receive(10000)));
      connection.close();
    }
  }

  /** A browser shows the queue's messages in order and leaves them on the queue. */
  @Test
  public void queueBrowser() throws Exception {
    QueueConnection connection = open(factory().createQueueConnection());
    QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = session.createQueue(topic());
    QueueSender sender = session.createSender(queue);
    List<String> sent = Arrays.asList("one", "two", "three");
    for (String text : sent) {
      sender.send(session.createTextMessage(text));
    }

    QueueBrowser browser = session.createBrowser(queue);
    List<String> browsed = new ArrayList<>();
    // The enumeration should list the messages in send order; the receiver below then gets all
    // three, showing the browse consumed none of them.
    for (Enumeration messages = browser.getEnumeration(); messages.hasMoreElements(); ) {
      browsed.add(text((Message) messages.nextElement()));
    }
    browser.close();
    assertEquals(sent, browsed);

    QueueReceiver receiver = session.createReceiver(queue);
    for (String text : sent) {
      assertEquals(text, text(receiver.receive(10000)));
    }
  }

  /** A send that Kafka refuses reaches the ExceptionListener with its cause. */
  @Test
  public void sendFailureReachesExceptionListener() throws Exception {
    // The producer's max request size is 200 bytes; the text of 1000 NUL characters is at least
    // 1000 bytes, so Kafka refuses the record.
    Connection connection = open(factory("producer.max.request.size", "200").createConnection());
    // The listener is set before the send, so the asynchronous report of the same failure is not
    // missed.
    BlockingQueue<JMSException> exceptions = collect(connection);
    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    MessageProducer producer = session.createProducer(session.createQueue(topic()));
    try {
      producer.send(session.createTextMessage(new String(new char[1000])));
      fail("a refused send throws");
    } catch (JMSException expected) {
      // The send fails at the caller with RecordTooLargeException as its cause, and the listener
      // gets the same cause as well.
      assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof RecordTooLargeException);
    }

    assertCause(exceptions, RecordTooLargeException.class);
  }

  /**
   * A record of an unknown message type is refused, and the failure reaches the
   * ExceptionListener with its cause.
   */
  @Test
  public void consumeFailureReachesExceptionListener() throws Exception {
    Connection connection = open(factory().createConnection());
    BlockingQueue<JMSException> exceptions = collect(connection);
    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    MessageConsumer consumer = session.createConsumer(session.createQueue(topic()));
    // A raw one-byte record whose JMS message type header is "xml", written with JsonHeader
    // outside the JMS producer.
    ProducerRecord<byte[], byte[]> record = new ProducerRecord<>(topic(), new byte[] {1});
    JsonHeader.set(record.headers(), KafkaMessage.JMS_MESSAGE_TYPE, "xml");
    sendRecord(connection, record);

    // The consumer skips the record and returns null after 3 seconds instead of throwing; the
    // failure goes only to the ExceptionListener.
    assertNull(consumer.receive(3000));
    assertCause(exceptions, UnsupportedOperationException.class);
  }

  /** Closing a session closes its clients, closing the connection all of them. */
  @Test
  public void closingClosesClients() throws Exception {
    Connection connection = open(factory().createConnection());
    // The queue is built directly, not through a session, and both sessions use it.
    Queue queue = new KafkaQueue(topic());
    Session first = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    MessageProducer firstProducer = first.createProducer(queue);
    MessageConsumer firstConsumer = first.createConsumer(queue);
    Session second = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    MessageProducer secondProducer = second.createProducer(queue);
    MessageConsumer secondConsumer = second.createConsumer(queue);
    // Both producers send before the close, which the assertClosed check depends on; the first
    // session creates the message for both.
    for (MessageProducer producer : Arrays.asList(firstProducer, secondProducer)) {
      producer.send(first.createTextMessage("before close"));
    }

    first.close();
    assertClosed(topic(), firstProducer, firstConsumer);
    // Closing the first session leaves the second session's consumer subscribed to exactly the one
    // topic.
    assertEquals(Collections.singleton(topic()), ((KafkaMessageConsumer) secondConsumer).consumer.subscription());
    connection.close();
    assertClosed(topic(), secondProducer, secondConsumer);

    // Metadata can still be read after the close: JMS 1.1, provider version 1.0.
    assertEquals("1.1", connection.getMetaData().getJMSVersion());
    assertEquals(1, connection.getMetaData().getProviderMajorVersion());
    assertEquals(0, connection.getMetaData().getProviderMinorVersion());
  }

  /**
   * The producer has sent to the topic before, so a send fails at once once it is closed.
   */
  static void assertClosed(String topic, MessageProducer producer, MessageConsumer consumer) {
    // A closed KafkaProducer throws IllegalStateException on send; reaching fail() means this
    // session or connection left it open.
    try {
      ((KafkaMessageProducer) producer).producer.send(new ProducerRecord<>(topic, new byte[0]));
      fail("the producer is closed");
    } catch (IllegalStateException expected) {
      // expected
    }
    // A closed KafkaConsumer throws IllegalStateException on subscription(), the same call that
    // succeeds on the open consumer above.
    try {
      ((KafkaMessageConsumer) consumer).consumer.subscription();
      fail("the consumer is closed");
    } catch (IllegalStateException expected) {
      // expected
    }
  }
}
