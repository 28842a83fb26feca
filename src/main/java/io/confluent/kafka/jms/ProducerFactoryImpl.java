/*
 * Builds a new KafkaProducer on each call from the stored settings, passing a fresh HashMap copy
 * so each producer gets its own map instance.
 */
package io.confluent.kafka.jms;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;

/**
 * Simple implementation of {@link ProducerFactory}.
 *
 */
class ProducerFactoryImpl implements ProducerFactory {

  final Map<String, Object> settings;

  ProducerFactoryImpl(Map<String, Object> settings) {
    this.settings = settings;
  }

  @Override
  public Producer<byte[], byte[]> create() {
    return new KafkaProducer<>(new HashMap<>(this.settings));
  }
}
