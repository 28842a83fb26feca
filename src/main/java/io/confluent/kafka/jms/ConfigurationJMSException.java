package io.confluent.kafka.jms;

import javax.jms.JMSException;

/**
 * Thrown when a connection or session cannot be set up from the configuration.
 */
class ConfigurationJMSException extends JMSException {

  ConfigurationJMSException(String message, Exception cause) {
    super(message);
    setLinkedException(cause);
    initCause(cause);
  }
}
