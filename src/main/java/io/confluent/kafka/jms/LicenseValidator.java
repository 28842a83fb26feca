package io.confluent.kafka.jms;

import javax.jms.JMSException;

/**
 * Checks the license, or the trial period when no license is set, before a connection is made.
 */
interface LicenseValidator {

  /**
   * @throws ValidationFailedException if the license is invalid or expired.
   */
  void validateLicense(String license) throws ValidationFailedException;

  /**
   * @return the remaining trial time in milliseconds.
   */
  long validateTrialPeriod(String zkConnect);

  class ValidationFailedException extends JMSException {

    ValidationFailedException(String message) {
      super(message);
    }

    ValidationFailedException(String message, Throwable cause) {
      super(message);
      initCause(cause);
    }
  }
}
