/*
 * Narrows destinations and messages passed in by callers to this client's Kafka types, so later
 * code can use their fields directly. Each check either returns the cast object or throws a JMS
 * exception that names the rejected class.
 */
package io.confluent.kafka.jms;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;

/**
 * Checks that destinations and messages handed in by the caller belong to this client.
 */
class JMSPreconditions {

  static KafkaDestination checkDestination(Destination destination) throws JMSException {
    if (null == destination) {
      throw new InvalidDestinationException("destination cannot be null.");
    }
    if (!(destination instanceof KafkaDestination)) {
      throw new InvalidDestinationException(String.format(
          "%s is not a supported destination.", destination.getClass().getName()));
    }
    return (KafkaDestination) destination;
  }

  /**
   * A null message also fails the instanceof test, so it ends in MessageFormatException with null
   * in place of a class name, while a null destination has its own message above.
   */
  static KafkaMessage checkMessage(Message message) throws JMSException {
    if (!(message instanceof KafkaMessage)) {
      throw new MessageFormatException(String.format(
          "%s is not a supported message.",
          null == message ? null : message.getClass().getName()));
    }
    return (KafkaMessage) message;
  }
}
