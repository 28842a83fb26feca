/*
 * Checks how KafkaConnectionFactory turns Properties into a JMSClientConfig. Keys with a consumer
 * or producer prefix land in that client's map without the prefix, and shared keys such as
 * bootstrap.servers and client.id reach both maps. Missing or invalid settings raise
 * ConfigException from the factory constructor.
 */
package io.confluent.kafka.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.apache.kafka.common.config.ConfigException;
import org.junit.Test;

/**
 * Configuring a factory from Properties.
 */
public class JMSClientConfigTest {

  /**
   * Starts from the three required keys and then applies the given pairs through
   * BrokerTestBase.with, so later pairs overwrite them; keyValues must come in key/value pairs.
   */
  static Properties settings(String... keyValues) {
    Properties settings = new Properties();
    settings.setProperty("bootstrap.servers", "127.0.0.1:9092, 127.0.0.1:9093");
    settings.setProperty("zookeeper.connect", "127.0.0.1:2181");
    settings.setProperty("client.id", "client");
    return BrokerTestBase.with(settings, keyValues);
  }

  @Test
  public void prefixedKeysReachTheClients() {
    JMSClientConfig config = new KafkaConnectionFactory(settings(
        "consumer.max.poll.records", "10", "consumer.group.id", "group",
        "producer.max.request.size", "2048")).config;
    // The space after the comma is gone, so the server list is parsed and rejoined rather than
    // copied as text.
    assertEquals("127.0.0.1:9092,127.0.0.1:9093", config.consumer.get("bootstrap.servers"));
    assertEquals("10", config.consumer.get("max.poll.records"));
    assertEquals("group", config.consumer.get("group.id"));
    // Auto-commit is off for the consumer although no setting asked for it, and it is stored as a
    // Boolean, not a string.
    assertEquals(false, config.consumer.get("enable.auto.commit"));
    assertEquals("2048", config.producer.get("max.request.size"));
    assertEquals("client", config.producer.get("client.id"));
    // With no jms.fallback.message.type set, the fallback type is text.
    assertEquals("text", config.fallbackMessageType);
  }

  @Test
  public void missingOrInvalidSettingsAreRefused() {
    // A row with one element names a required key to remove, and a row with two elements sets a
    // key to a refused value.
    String[][] refusals = {{"bootstrap.servers"}, {"zookeeper.connect"}, {"client.id"},
        {"jms.fallback.message.type", "xml"}};
    for (String[] refusal : refusals) {
      Properties settings = settings();
      if (refusal.length == 1) {
        settings.remove(refusal[0]);
      } else {
        settings.setProperty(refusal[0], refusal[1]);
      }
      try {
        new KafkaConnectionFactory(settings);
        fail(refusal[0] + " is checked");
      } catch (ConfigException expected) {
        // expected
      }
    }
  }
}
