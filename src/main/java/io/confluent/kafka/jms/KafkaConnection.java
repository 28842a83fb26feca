/*
 * Ties JMS sessions and asynchronous delivery to one JMSClientConfig. createSession builds
 * sessions on this connection, and consumers register their MessageListener here through
 * addMessageListener and removeMessageListener. start() launches one MessageListenerRunnable on a
 * cached thread pool for each listener registered at that moment, and each runnable reads a live
 * view of its listener's consumers. stop() signals those runnables, waits a bounded time and drops
 * the pool so that start() can run again; close() stops and then closes the shared ClientState.
 */
package io.confluent.kafka.jms;

import com.google.common.base.Supplier;
import com.google.common.collect.ForwardingSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"checkstyle:MagicNumber", "checkstyle:DesignForExtension",
    "checkstyle:MemberName", "checkstyle:MethodName"})
class KafkaConnection implements Connection {
  private static final Logger log = LoggerFactory.getLogger(KafkaConnection.class);

  final JMSClientConfig jmsClientConfig;

  final ClientState clientState = new ClientState();
  ExceptionListener exceptionListener;
  // Rebuilt by each start() and keyed by identity, so stop() reaches exactly the runnables that
  // the last start() created.
  Map<MessageListener, MessageListenerRunnable> messageListenerRunnables;
  // Non-null only between start() and stop(); both methods use it to detect a repeated call.
  ExecutorService executorService;

  // Listeners and consumers are compared by identity, not equals(). One listener can serve several
  // consumers, and each listener gets a single runnable in start().
  // Synchronized, as consumers change their listeners while listener threads read them.
  final SetMultimap<MessageListener, MessageConsumer> messageListeners =
      Multimaps.synchronizedSetMultimap(Multimaps.newSetMultimap(
          Maps.<MessageListener, Collection<MessageConsumer>>newIdentityHashMap(),
          new Supplier<Set<MessageConsumer>>() {
            @Override
            public Set<MessageConsumer> get() {
              return Sets.newIdentityHashSet();
            }
          }));

  ProducerFactory producerFactory;
  ConsumerFactory consumerFactory;

  // The producer and consumer factories are built once here from the config's producer and
  // consumer settings.
  KafkaConnection(JMSClientConfig jmsClientConfig) {
    this.jmsClientConfig = jmsClientConfig;
    this.producerFactory = new ProducerFactoryImpl(this.jmsClientConfig.producer);
    this.consumerFactory = new ConsumerFactoryImpl(this.jmsClientConfig.consumer);
  }

  @Override
  public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
    try {
      // Any failure while building the session, checked or unchecked, is reported as a
      // ConfigurationJMSException that carries the cause.
      return new KafkaSession(this, transacted, acknowledgeMode);
    } catch (Exception ex) {
      throw new ConfigurationJMSException("Unable to create session", ex);
    }
  }

  @Override
  public String getClientID() throws JMSException {
    return jmsClientConfig.clientID;
  }

  @Unsupported(
      "Setting the client id is only supported by using `client.id` in the settings "
      + "passed to KafkaConnectionFactory."
  )
  @Override public void setClientID(String clientID) throws JMSException {
    // The client id comes only from the config given at construction, so every call fails, even
    // one with the same id.
    throw new javax.jms.IllegalStateException(
        "client.id cannot be configured by calling setClientID");
  }

  @Override
  public ConnectionMetaData getMetaData() throws JMSException {
    return new KafkaConnectionMetaData();
  }

  @Override
  public ExceptionListener getExceptionListener() throws JMSException {
    return exceptionListener;
  }

  @Override
  public void setExceptionListener(ExceptionListener exceptionListener) throws JMSException {
    this.exceptionListener = exceptionListener;
  }

  @Override
  public void start() throws JMSException {
    // A second start() is only logged, and the running threads keep going.
    if (null != executorService) {
      log.warn("Connection.start() has already been called.");
      return;
    }

    executorService = Executors.newCachedThreadPool();
    messageListenerRunnables = new IdentityHashMap<>();

    // Only listeners present now get a runnable; a listener first added after start() is picked up
    // only by a later stop() and start().
    for (final MessageListener messageListener : messageListeners.keySet()) {
      // Each delegate() call fetches the listener's consumer set again, so consumers added or
      // removed while the runnable runs are seen on its next access.
      ForwardingSet<MessageConsumer> forwardingSet = new ForwardingSet<MessageConsumer>() {
        @Override
        protected Set<MessageConsumer> delegate() {
          return messageListeners.get(messageListener);
        }
      };
      log.trace("start() - Starting thread for {}", messageListener);
      final MessageListenerRunnable runnable =
          new MessageListenerRunnable(jmsClientConfig, messageListener, forwardingSet);
      messageListenerRunnables.put(messageListener, runnable);
      executorService.submit(runnable);
    }
  }

  @Override
  public void stop() throws JMSException {
    if (null == executorService) {
      log.warn(
          "Connection.stop() has already been called or Connection.start() has never been called.");
      return;
    }

    // shutdown() refuses new tasks but does not interrupt running ones, so each runnable is told
    // to stop before the wait.
    executorService.shutdown();
    for (MessageListenerRunnable runnable: messageListenerRunnables.values()) {
      runnable.stop();
    }
    try {
      // On timeout, threads may still be running; the connection only logs this and carries on.
      if (!executorService.awaitTermination(
          jmsClientConfig.connectionStopTimeoutMs, TimeUnit.MILLISECONDS)
      ) {
        log.trace("Timeout waiting for termination.");
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag for the caller instead of swallowing it.
      Thread.currentThread().interrupt();
    }

    // Clearing the pool lets start() run again and turns a second stop() into a logged no-op.
    executorService = null;
  }

  @Override
  public void close() throws JMSException {
    // close() always reaches clientState.close(), because stop() on a never-started connection
    // only logs.
    stop();
    clientState.close();
  }

  @Unsupported(
      "This is an expert facility not used by regular JMS clients."
  )
  @Override
  public ConnectionConsumer createConnectionConsumer(
      Destination destination, String messageSelector, ServerSessionPool serverSessionPool,
      int maxMessages)
      throws JMSException {
    throw new UnsupportedOperationException();
  }

  @Unsupported(
      "This is an expert facility not used by regular JMS clients."
  )
  @Override
  public ConnectionConsumer createDurableConnectionConsumer(
      Topic topic, String subscriptionName, String messageSelector,
      ServerSessionPool serverSessionPool, int maxMessages)
      throws JMSException {
    throw new UnsupportedOperationException();
  }

  void addMessageListener(MessageListener listener, KafkaMessageConsumer kafkaMessageConsumer) {
    // Putting the same pair again changes nothing, because each listener's consumers form an
    // identity set.
    messageListeners.put(listener, kafkaMessageConsumer);
  }

  void removeMessageListener(MessageListener listener, KafkaMessageConsumer kafkaMessageConsumer) {
    // Removing a listener's last consumer drops the listener key, so a later start() skips that
    // listener.
    messageListeners.remove(listener, kafkaMessageConsumer);
  }
}
