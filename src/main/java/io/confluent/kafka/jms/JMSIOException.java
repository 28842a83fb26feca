package io.confluent.kafka.jms;

import javax.jms.JMSException;

/**
 * Thrown when a message body cannot be written or read.
 */
class JMSIOException extends JMSException {

  JMSIOException(String message, Exception cause) {
    super(message);
    setLinkedException(cause);
    initCause(cause);
  }
}
