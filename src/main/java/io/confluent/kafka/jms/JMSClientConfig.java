/*
 * Defines and validates the client settings through a Kafka ConfigDef, then builds ready-made
 * settings maps for Kafka producers and consumers. The static block builds the definition and
 * records which ssl and sasl keys Kafka's helpers added. The constructor validates the input
 * against it and reads typed values into public final fields. It then assembles each client map
 * from shared connection keys, the ssl and sasl values that are set, fixed serializer choices, and
 * finally any user keys under the producer. or consumer. prefix, which override everything before
 * them.
 */
package io.confluent.kafka.jms;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.clients.CommonClientConfigs;
import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;

/**
 * Structured constants and accessors for configuration properties.
 */
@SuppressWarnings("WeakerAccess")
public class JMSClientConfig extends AbstractConfig {

  /**
   * Kafka ProducerConfig passthru
   */
  public static final String BOOTSTRAP_SERVERS_CONFIG = "bootstrap.servers";

  /**
   * Kafka ProducerConfig passthru
   */
  public static final String CLIENT_ID_CONFIG = "client.id";

  /**
   * Security protocol used to communicate with brokers.
   */
  public static final String SECURITY_PROTOCOL_CONFIG = "security.protocol";

  /**
   * A string that uniquely identifies the group of consumer processes to which this consumer
   * belongs. By setting the same group id multiple processes indicate that they are all part of
   * the same consumer group.
   */
  public static final String CONSUMER_GROUP_ID_CONFIG = "consumer.group.id";

  /**
   * Config for maximum number of messages to poll
   */
  public static final String CONSUMER_MAX_POLL_RECORDS_CONF = "consumer.max.poll.records";

  /**
   * Also reaches the consumer map, where the value is stored as max.poll.records.
   */
  public static final String CONSUMER_MAX_POLL_RECORDS_DOC =
      "The maximum number of records returned in a single call to poll().";

  /**
   * Config for maximum time to block polling
   */
  public static final String CONSUMER_POLL_TIMEOUT_MS_CONF = "jms.consumer.poll.timeout.ms";

  static final String CONSUMER_POLL_TIMEOUT_MS_DOC =
      "The amount of time to block on consumer.poll when retrieving records from Kafka.";

  /**
   * Amount of time to wait for consumer to close.
   */
  public static final String CONSUMER_CLOSE_TIMEOUT_MS_CONF = "jms.consumer.close.timeout.ms";

  public static final String CONSUMER_CLOSE_TIMEOUT_MS_DOC =
      "The amount of time in milliseconds to wait when closing a MessageConsumer.";

  /**
   * Amount of time to wait if a message listener returns null.
   */
  public static final String MESSAGE_LISTENER_NULL_WAIT_MS_CONF = "message.listener.null.wait.ms";

  static final String MESSAGE_LISTENER_NULL_WAIT_MS_DOC =
        "Amount of time to wait if no messages are returned by their associated MessageConsumer(s).";

  /**
   * Amount of time to wait for consumers to finish when
   * connection.stop() has been called.
   */
  public static final String CONNECTION_STOP_TIMEOUT_MS_CONF = "connection.stop.timeout.ms";

  static final String CONNECTION_STOP_TIMEOUT_MS_DOC =
      "The number of milliseconds to wait for the message listener threads to finish when "
          + "connection.stop() has been called.";

  /**
   * The <strong>confluent.license</strong> property.
   */
  public static final String LICENSE_CONF = "confluent.license";
  static final String LICENSE_DOC = "";
  static final String LICENSE_DEFAULT = "";

  /**
   * Configuration properties for zookeeper.
   */
  public static final String ZOOKEEPER_CONNECT_CONF = "zookeeper.connect";
  public static final String ZOOKEEPER_CONNECT_DOC = "zookeeper.connect";
  public static final String ZOOKEEPER_SESSION_TIMEOUT_MS_CONF = "zookeeper.session.timeout.ms";
  public static final String ZOOKEEPER_SESSION_TIMEOUT_MS_DOC = ZOOKEEPER_CONNECT_CONF;
  public static final String ZOOKEEPER_CONNECT_TIMEOUT_MS_CONF = "zookeeper.connect.timeout.ms";
  public static final String ZOOKEEPER_CONNECT_TIMEOUT_MS_DOC = ZOOKEEPER_CONNECT_CONF;

  /**
   * Configuration property for fallback message type
   */
  public static final String FALLBACK_MESSAGE_TYPE_CONF = "jms.fallback.message.type";

  public static final String FALLBACK_MESSAGE_TYPE_DOC =
      "If the jms.message.type header is not specified, "
      + "fallback to this message type.";

  /**
   * Built once in the static block and shared by every instance; it includes the ssl and sasl
   * definitions added there.
   */
  static final ConfigDef CONFIG;

  /**
   * Sensitive configs
   */
  static final Set<String> SSL_SASL_CONFIGS;

  static {
    // Definitions with no default (bootstrap.servers, client.id and zookeeper.connect) are
    // required, so AbstractConfig rejects settings that lack them with a ConfigException. The rest
    // fall back to the defaults given here, such as 1024 records per poll or a 10000 ms poll
    // timeout. The fallback message type accepts only the five listed names. The consumer close
    // timeout must be at least 10000 ms and defaults to 30000.
    ConfigDef configDef = new ConfigDef()
            .define(
               BOOTSTRAP_SERVERS_CONFIG,
               ConfigDef.Type.LIST,
               ConfigDef.Importance.HIGH,
               "A list of host/port pairs to use for establishing the initial connection to the "
                   + "Kafka cluster. The client will make use of all servers irrespective of which "
                   + "servers are specified here for bootstrapping&mdash;this list only impacts the "
                   + "initial hosts used to discover the full set of servers. This list should be in "
                   + "the form <code>host1:port1,host2:port2,...</code>. Since these servers are just "
                   + "used for the initial connection to discover the full cluster membership (which "
                   + "may change dynamically), this list need not contain the full set of servers "
                   + "(you may want more than one, though, in case a server is down)."
            ).define(
               CLIENT_ID_CONFIG,
               ConfigDef.Type.STRING,
               ConfigDef.Importance.MEDIUM,
               "An id string to pass to the server when making requests. The purpose of this is to "
                   + "be able to track the source of requests beyond just ip/port by allowing a "
                   + "logical application name to be included in server-side request logging."
           ).define(
               SECURITY_PROTOCOL_CONFIG,
               ConfigDef.Type.STRING,
               "PLAINTEXT",
               ConfigDef.Importance.LOW,
               CommonClientConfigs.SECURITY_PROTOCOL_DOC
           ).define(
               CONSUMER_MAX_POLL_RECORDS_CONF,
               ConfigDef.Type.INT,
               1024,
               ConfigDef.Importance.MEDIUM,
               CONSUMER_MAX_POLL_RECORDS_DOC
           ).define(
               LICENSE_CONF,
               ConfigDef.Type.STRING,
               LICENSE_DEFAULT,
               ConfigDef.Importance.HIGH,
               LICENSE_DOC
           ).define(
               ZOOKEEPER_CONNECT_CONF,
               ConfigDef.Type.STRING,
               ConfigDef.Importance.HIGH,
               ZOOKEEPER_CONNECT_DOC
           ).define(
               CONSUMER_POLL_TIMEOUT_MS_CONF,
               ConfigDef.Type.LONG,
               10 * 1000L,
               ConfigDef.Importance.MEDIUM,
               CONSUMER_POLL_TIMEOUT_MS_DOC
         ).define(
               MESSAGE_LISTENER_NULL_WAIT_MS_CONF,
               ConfigDef.Type.INT,
               1000,
               ConfigDef.Importance.LOW,
               MESSAGE_LISTENER_NULL_WAIT_MS_DOC
           ).define(
               CONNECTION_STOP_TIMEOUT_MS_CONF,
               ConfigDef.Type.INT,
               30 * 1000,
               ConfigDef.Importance.LOW,
               CONNECTION_STOP_TIMEOUT_MS_DOC
           ).define(
               ZOOKEEPER_SESSION_TIMEOUT_MS_CONF,
               ConfigDef.Type.INT,
               30 * 1000,
               ConfigDef.Importance.LOW,
               ZOOKEEPER_SESSION_TIMEOUT_MS_DOC
           ).define(
               ZOOKEEPER_CONNECT_TIMEOUT_MS_CONF,
               ConfigDef.Type.INT,
               7 * 1000,
               ConfigDef.Importance.LOW,
               ZOOKEEPER_CONNECT_TIMEOUT_MS_DOC
           ).define(
               FALLBACK_MESSAGE_TYPE_CONF,
               ConfigDef.Type.STRING,
               "text",
               ConfigDef.ValidString.in("text", "bytes", "stream", "map", "object"),
               ConfigDef.Importance.MEDIUM,
               FALLBACK_MESSAGE_TYPE_DOC
           ).define(
               CONSUMER_CLOSE_TIMEOUT_MS_CONF,
               ConfigDef.Type.INT,
               30000,
               ConfigDef.Range.atLeast(10000),
               ConfigDef.Importance.LOW,
               CONSUMER_CLOSE_TIMEOUT_MS_DOC
           );

    // Setup Sasl/Ssl Configs.
    Set<String> beforeSslSasl = ImmutableSet.copyOf(configDef.names());
    // Kafka's helpers add the standard client ssl and sasl definitions. Comparing the name sets
    // taken before and after leaves exactly the keys they added, without listing them here.
    configDef.withClientSslSupport()
             .withClientSaslSupport();
    Set<String> afterSslSasl = ImmutableSet.copyOf(configDef.names());
    // Kept as an immutable set so the constructor can copy just these keys into both client maps.
    SSL_SASL_CONFIGS = ImmutableSet.copyOf(Sets.difference(afterSslSasl, beforeSslSasl));

    CONFIG = configDef;

  }

  /**
   * Turns Properties into the String-keyed map that AbstractConfig takes. Each key is converted
   * with toString, and the table's iteration order is kept. entrySet sees only entries set
   * directly, not those in a Properties defaults table.
   */
  static final Map<String, Object> copy(Properties properties) {
    Map<String, Object> result = new LinkedHashMap<>();
    for (Map.Entry<Object, Object> kvp : properties.entrySet()) {
      result.put(kvp.getKey().toString(), kvp.getValue());
    }
    return result;
  }

  /**
   * Typed values read once in the constructor. The poll timeout is a long because its definition
   * uses LONG; the other timeouts are ints.
   */
  public final int consumerCloseTimeoutMs;
  public final long consumerPollTimeoutMs;
  public final int consumerMaxPollRecords;

  public final String clientID;
  /**
   * Client settings assembled in the constructor; both maps are immutable.
   */
  public final Map<String, Object> consumer;
  public final Map<String, Object> producer;
  public final int messageListenerNullWait;
  public final int connectionStopTimeoutMs;
  public final boolean isTrial;
  public final String license;
  public final String zookeeperConnect;
  public final int zookeeperConnectTimeoutMs;
  public final int zookeeperSessionTimeoutMs;
  public final String fallbackMessageType;

  public JMSClientConfig(Properties properties) {
    this(copy(properties));
  }

  /**
   * Constructor.
   *
   * @param settings the settings.
   */
  public JMSClientConfig(Map<String, Object> settings) {
    // Parsing and validation happen here, before any field is read. The false argument turns off
    // AbstractConfig's logging of the resulting values.
    super(CONFIG, settings, false);

    consumerCloseTimeoutMs = getInt(CONSUMER_CLOSE_TIMEOUT_MS_CONF);
    consumerPollTimeoutMs = getLong(CONSUMER_POLL_TIMEOUT_MS_CONF);
    consumerMaxPollRecords = getInt(CONSUMER_MAX_POLL_RECORDS_CONF);
    messageListenerNullWait = getInt(MESSAGE_LISTENER_NULL_WAIT_MS_CONF);
    connectionStopTimeoutMs = getInt(CONNECTION_STOP_TIMEOUT_MS_CONF);
    fallbackMessageType = getString(FALLBACK_MESSAGE_TYPE_CONF);

    // The LIST type split bootstrap.servers on commas. Joining restores one string for both client
    // maps, e.g. [a:9092, b:9092] becomes "a:9092,b:9092".
    String bootstrapServers = Joiner.on(",").join(getList(BOOTSTRAP_SERVERS_CONFIG));
    clientID = getString(CLIENT_ID_CONFIG);
    String securityProtocol = getString(SECURITY_PROTOCOL_CONFIG);

    Map<String, Object> consumer = new HashMap<>();
    consumer.put(BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
    consumer.put(CLIENT_ID_CONFIG, clientID);
    consumer.put(SECURITY_PROTOCOL_CONFIG, securityProtocol);
    // Only ssl or sasl keys with a non-null value are copied, so unset ones keep the Kafka
    // client's own defaults.
    for (String configKey : SSL_SASL_CONFIGS) {
      Object configValue = get(configKey);
      if (configValue != null) {
        consumer.put(configKey, configValue);
      }
    }
    // Keys and values are passed through as raw byte arrays.
    consumer.put("key.deserializer", ByteArrayDeserializer.class.getName());
    consumer.put("value.deserializer", ByteArrayDeserializer.class.getName());
    consumer.put("max.poll.records", consumerMaxPollRecords);
    // With auto commit off, the consumer's offsets advance only through explicit commits.
    consumer.put("enable.auto.commit", false);

    // originalsWithPrefix strips the prefix, so consumer.group.id arrives as group.id. Because
    // this loop runs last, such keys replace the values set above; for example,
    // consumer.enable.auto.commit=true overrides the false just put.
    Map<String, Object> consumerConfig = originalsWithPrefix("consumer.");
    for (String consumerKey : consumerConfig.keySet()) {
      consumer.put(consumerKey, consumerConfig.get(consumerKey));
    }

    Map<String, Object> producer = new HashMap<>();
    producer.put(BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
    producer.put(CLIENT_ID_CONFIG, clientID);
    producer.put(SECURITY_PROTOCOL_CONFIG, securityProtocol);
    for (String configKey : SSL_SASL_CONFIGS) {
      Object configValue = get(configKey);
      if (configValue != null) {
        producer.put(configKey, configValue);
      }
    }
    producer.put("key.serializer", ByteArraySerializer.class.getName());
    producer.put("value.serializer", ByteArraySerializer.class.getName());

    // Works the same way for producers: producer.acks=all becomes acks=all and wins over the
    // earlier entries.
    Map<String, Object> producerConfig = originalsWithPrefix("producer.");
    for (String producerKey : producerConfig.keySet()) {
      producer.put(producerKey, producerConfig.get(producerKey));
    }

    // Immutable copies, so code sharing these public maps cannot change them.
    this.consumer = ImmutableMap.copyOf(consumer);
    this.producer = ImmutableMap.copyOf(producer);

    license = getString(LICENSE_CONF);
    // isTrial is true exactly when the license equals the empty string, which is also its default,
    // so leaving confluent.license out gives a trial configuration.
    isTrial = "".equals(license);

    zookeeperConnect = getString(ZOOKEEPER_CONNECT_CONF);

    // The ZooKeeper timeouts default to 7000 ms for connecting and 30000 ms for sessions.
    zookeeperConnectTimeoutMs = getInt(ZOOKEEPER_CONNECT_TIMEOUT_MS_CONF);
    zookeeperSessionTimeoutMs = getInt(ZOOKEEPER_SESSION_TIMEOUT_MS_CONF);
  }
}
