package io.confluent.kafka.jms;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;

import kafka.server.KafkaServerStartable;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.Utils;
import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestName;

/**
 * Starts ZooKeeper and a Kafka broker on free loopback ports once per test class. Connections
 * kept by {@link #open} are closed after each test.
 */
public abstract class BrokerTestBase {
  static File dir;
  static NIOServerCnxnFactory zooKeeper;
  static KafkaServerStartable broker;
  static String zkConnect;
  static String bootstrapServers;

  @Rule
  public TestName testName = new TestName();
  final List<Connection> connections = new ArrayList<>();

  @BeforeClass
  public static void startBroker() throws Exception {
    dir = Files.createTempDirectory("kafka-jms-test").toFile();
    zooKeeper = new NIOServerCnxnFactory();
    zooKeeper.configure(new InetSocketAddress("127.0.0.1", 0), 100);
    zooKeeper.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 500));
    zkConnect = "127.0.0.1:" + zooKeeper.getLocalPort();

    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    bootstrapServers = "127.0.0.1:" + port;
    Properties config = new Properties();
    config.setProperty("broker.id", "0");
    config.setProperty("listeners", "PLAINTEXT://" + bootstrapServers);
    config.setProperty("log.dirs", new File(dir, "kafka").getPath());
    config.setProperty("zookeeper.connect", zkConnect);
    config.setProperty("offsets.topic.replication.factor", "1");
    config.setProperty("offsets.topic.num.partitions", "1");
    config.setProperty("group.initial.rebalance.delay.ms", "0");
    broker = KafkaServerStartable.fromProps(config);
    broker.startup();
  }

  @AfterClass
  public static void stopBroker() throws Exception {
    broker.shutdown();
    broker.awaitShutdown();
    zooKeeper.shutdown();
    Utils.delete(dir);
  }

  @After
  public void closeConnections() throws JMSException {
    for (Connection connection : connections) {
      connection.close();
    }
  }

  static Properties settings() {
    Properties settings = new Properties();
    settings.setProperty("bootstrap.servers", bootstrapServers);
    settings.setProperty("zookeeper.connect", zkConnect);
    settings.setProperty("client.id", "test");
    settings.setProperty("jms.consumer.poll.timeout.ms", "200");
    settings.setProperty("message.listener.null.wait.ms", "50");
    return settings;
  }

  /**
   * A factory made of {@link #settings()} and the key/value pairs given.
   */
  static KafkaConnectionFactory factory(String... keyValues) {
    return new KafkaConnectionFactory(with(settings(), keyValues));
  }

  static Properties with(Properties settings, String... keyValues) {
    for (int i = 0; i < keyValues.length; i += 2) {
      settings.setProperty(keyValues[i], keyValues[i + 1]);
    }
    return settings;
  }

  /**
   * Writes a record with a plain KafkaProducer made of the connection's producer settings.
   */
  static void sendRecord(Connection connection, ProducerRecord<byte[], byte[]> record) throws Exception {
    try (KafkaProducer<byte[], byte[]> producer =
        new KafkaProducer<>(((KafkaConnection) connection).jmsClientConfig.producer)) {
      producer.send(record).get();
    }
  }

  /**
   * Keeps the connection to be closed after the test.
   */
  <T extends Connection> T open(T connection) {
    connections.add(connection);
    return connection;
  }

  /**
   * Drives the consumers' fetches until each of them has partitions and a position in them at the
   * same time: then the group is settled, and a topic subscriber, which starts at the latest
   * offset, gets what is published next.
   */
  static void awaitAssignment(MessageConsumer... messageConsumers) throws Exception {
    long deadline = System.currentTimeMillis() + 60000;
    boolean assigned = false;
    while (!assigned) {
      assertTrue("partitions assigned in time", System.currentTimeMillis() < deadline);
      Thread.sleep(50);
      assigned = true;
      for (MessageConsumer messageConsumer : messageConsumers) {
        assertNull(messageConsumer.receiveNoWait());
        Consumer<byte[], byte[]> consumer = ((KafkaMessageConsumer) messageConsumer).consumer;
        try {
          Set<TopicPartition> partitions = consumer.assignment();
          for (TopicPartition partition : partitions) {
            consumer.position(partition);
          }
          assigned &= !partitions.isEmpty();
        } catch (ConcurrentModificationException e) {
          // The consumer is in a fetch.
          assigned = false;
        }
      }
    }
  }

  /**
   * A topic name of this test's own.
   */
  String topic() {
    return testName.getMethodName();
  }
}
