package io.confluent.kafka.jms;

import javax.jms.JMSException;

/**
 * Wraps an exception thrown by a Kafka client or by the message body streams.
 */
class KafkaJMSException extends JMSException {

  KafkaJMSException(Exception cause) {
    super(cause.getMessage());
    setLinkedException(cause);
    initCause(cause);
  }
}
