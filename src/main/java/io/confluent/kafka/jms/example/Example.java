package io.confluent.kafka.jms.example;

import io.confluent.kafka.jms.KafkaConnectionFactory;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * Sends a message round a queue and one round a topic, and prints what came back.
 * Arguments: bootstrap servers and ZooKeeper, by default 127.0.0.1:9092 and 127.0.0.1:2181.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    Properties properties = new Properties();
    properties.setProperty("bootstrap.servers", args.length > 0 ? args[0] : "127.0.0.1:9092");
    properties.setProperty("zookeeper.connect", args.length > 1 ? args[1] : "127.0.0.1:2181");
    properties.setProperty("client.id", "example");
    KafkaConnectionFactory connectionFactory = new KafkaConnectionFactory(properties);

    Connection connection = connectionFactory.createConnection();
    try {
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

      Queue queue = session.createQueue("example-queue");
      MessageProducer sender = session.createProducer(queue);
      MessageConsumer receiver = session.createConsumer(queue);
      sender.send(session.createTextMessage("Hello, queue"));
      print("queue", receiver.receive(30000));

      Topic topic = session.createTopic("example-topic");
      MessageConsumer subscriber = session.createConsumer(topic);
      MessageProducer publisher = session.createProducer(topic);
      // A subscriber starts at the latest offset once it has joined its group, so the topic is
      // published to until one message arrives.
      Message received = null;
      for (int i = 0; i < 30 && null == received; i++) {
        publisher.send(session.createTextMessage("Hello, topic"));
        received = subscriber.receive(1000);
      }
      print("topic", received);
    } finally {
      connection.close();
    }
  }

  static void print(String kind, Message message) throws Exception {
    System.out.printf("%s: %s %s%n", kind,
        null == message ? null : message.getJMSMessageID(),
        null == message ? "nothing received" : ((TextMessage) message).getText());
  }
}
