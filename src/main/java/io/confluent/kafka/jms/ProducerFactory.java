package io.confluent.kafka.jms;

import org.apache.kafka.clients.producer.Producer;

/**
 * Creates the Kafka producer behind each MessageProducer.
 */
interface ProducerFactory {
  Producer<byte[], byte[]> create();
}
