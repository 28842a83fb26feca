/*
 * Builds a Kafka consumer from shared settings, filling in offset-reset and group-id defaults that
 * differ between queue and topic consumers.
 */
package io.confluent.kafka.jms;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;

/**
 * Simple implementation of {@link ConsumerFactory}.
 *
 */
class ConsumerFactoryImpl implements ConsumerFactory {

  final Map<String, Object> settings;

  ConsumerFactoryImpl(Map<String, Object> settings) {
    this.settings = settings;
  }

  @Override
  public Consumer create(boolean forQueue) {
    // Works on a copy so the per-call defaults never leak into the shared settings map used by
    // later calls.
    Map<String, Object> settingsCopy = new HashMap<>(this.settings);
    if (!settingsCopy.containsKey("auto.offset.reset")) {
      // Explicit settings always win over these defaults. A queue consumer starts from the
      // earliest offset, and a topic consumer only sees records that arrive after it joins.
      settingsCopy.put("auto.offset.reset", forQueue ? "earliest" : "latest");
    }
    if (!settingsCopy.containsKey("group.id")) {
      // Queue consumers share one fixed group, so Kafka splits partitions among them and each
      // record reaches one member. Each topic consumer gets its own group, "confluent-jms-" plus a
      // random UUID, so every consumer sees all records.
      settingsCopy.put("group.id",
          forQueue ? "confluent-jms" : "confluent-jms-" + UUID.randomUUID());
    }
    return new KafkaConsumer(settingsCopy);
  }
}
