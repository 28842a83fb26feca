package io.confluent.kafka.jms;

import java.util.ArrayList;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands the messages of a listener's consumers to the listener until stopped. A round over all
 * consumers that brings no message is followed by a wait of message.listener.null.wait.ms.
 */
class MessageListenerRunnable implements Runnable {
  private static final Logger log = LoggerFactory.getLogger(MessageListenerRunnable.class);

  final JMSClientConfig jmsClientConfig;
  final MessageListener messageListener;
  final Set<MessageConsumer> messageConsumers;
  volatile boolean running = true;

  MessageListenerRunnable(JMSClientConfig jmsClientConfig, MessageListener messageListener,
      Set<MessageConsumer> messageConsumers) {
    this.jmsClientConfig = jmsClientConfig;
    this.messageListener = messageListener;
    this.messageConsumers = messageConsumers;
  }

  @Override
  public void run() {
    while (running) {
      boolean delivered = false;
      // A copy, taken under the connection's lock, as consumers may change listeners meanwhile.
      for (MessageConsumer messageConsumer : new ArrayList<>(messageConsumers)) {
        if (!running) {
          return;
        }
        try {
          Message message = messageConsumer.receiveNoWait();
          if (null != message) {
            delivered = true;
            messageListener.onMessage(message);
          }
        } catch (JMSException | RuntimeException e) {
          log.error("Exception thrown while delivering a message to {}", messageListener, e);
        }
      }
      if (!delivered) {
        try {
          Thread.sleep(jmsClientConfig.messageListenerNullWait);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  void stop() {
    log.trace("stop() - Stopping {}", messageListener);
    running = false;
  }
}
