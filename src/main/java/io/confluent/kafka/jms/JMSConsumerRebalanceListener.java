package io.confluent.kafka.jms;

import java.util.Collection;

import org.apache.kafka.clients.consumer.ConsumerRebalanceListener;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A consumer rebalance listener which clears the contexts message queue when there
 * is a re-balance.
 */
class JMSConsumerRebalanceListener implements ConsumerRebalanceListener {
  /**
   * Logger for rebalance events; output is at trace level only.
   */
  private static final Logger log = LoggerFactory.getLogger(JMSConsumerRebalanceListener.class);

  final KafkaMessageQueue messageQueue;


  JMSConsumerRebalanceListener(KafkaMessageQueue messageQueue) {
    this.messageQueue = messageQueue;
  }

  @Override
  public void onPartitionsRevoked(Collection<TopicPartition> partitions) {
    log.trace("onPartitionsRevoked() - clearing messageQueue.");
    messageQueue.clear();
  }

  @Override
  public void onPartitionsAssigned(Collection<TopicPartition> partitions) {
    // nothing to do
  }
}
