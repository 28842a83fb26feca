package io.confluent.kafka.jms;

import javax.jms.JMSException;

/**
 * Thrown when the trial period has ended.
 */
class LicenseExpiredException extends JMSException {

  LicenseExpiredException(String message) {
    super(message);
  }
}
