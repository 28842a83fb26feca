package io.confluent.kafka.jms;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a JMS member that has no place in this client; the member throws
 * UnsupportedOperationException. The value says why.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@interface Unsupported {
  String value();
}
