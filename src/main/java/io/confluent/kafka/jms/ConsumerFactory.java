package io.confluent.kafka.jms;

import org.apache.kafka.clients.consumer.Consumer;

/**
 * Creates the Kafka consumer behind each MessageConsumer.
 */
interface ConsumerFactory {
  /**
   * @param forQueue true for a queue consumer, which shares the queue's consumer group; false for
   *                 a topic subscriber, which gets a group of its own.
   */
  Consumer<byte[], byte[]> create(boolean forQueue);
}
