/*
 * Acts as the factory for everything in a JMS session: it builds the Kafka-backed message types
 * and destinations, and it builds producers, consumers and browsers from Kafka clients supplied by
 * the connection's factories. Every producer, consumer and browser consumer is registered under
 * this session in the connection's clientState, and close hands the session to clientState to shut
 * them down. Transactions, recover, message listeners, selectors, noLocal, durable subscribers and
 * temporary destinations throw UnsupportedOperationException. transacted and acknowledgeMode are
 * stored and returned but not otherwise used in this class.
 */
package io.confluent.kafka.jms;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.common.utils.Time;

/**
 * A JMS session over the connection's Kafka clients. Every producer and consumer it creates is
 * registered in the connection's {@link ClientState}, so closing the session closes them.
 */
class KafkaSession implements Session {

    final KafkaConnection connection;
    /**
     * The wall clock handed to every producer this session creates.
     */
    final Time clock = Time.SYSTEM;
    final boolean transacted;
    final int acknowledgeMode;

    KafkaSession(KafkaConnection connection, boolean transacted, int acknowledgeMode) {
        this.connection = connection;
        this.transacted = transacted;
        this.acknowledgeMode = acknowledgeMode;
    }

    @Override
    public BytesMessage createBytesMessage() throws JMSException {
        return new KafkaBytesMessage();
    }

    @Override
    public MapMessage createMapMessage() throws JMSException {
        return new KafkaMapMessage();
    }

    /**
     * A plain message is a text message without a body: the message types are text, bytes,
     * object, map and stream.
     */
    @Override
    public Message createMessage() throws JMSException {
        // KafkaTextMessage serializes a null text as a null body, so this message carries no
        // payload.
        return new KafkaTextMessage();
    }

    @Override
    public ObjectMessage createObjectMessage() throws JMSException {
        return new KafkaObjectMessage();
    }

    @Override
    public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
        // Goes through setObject, so whatever checks KafkaObjectMessage.setObject makes apply here
        // as well.
        ObjectMessage message = createObjectMessage();
        message.setObject(object);
        return message;
    }

    @Override
    public StreamMessage createStreamMessage() throws JMSException {
        return new KafkaStreamMessage();
    }

    @Override
    public TextMessage createTextMessage() throws JMSException {
        return new KafkaTextMessage();
    }

    @Override
    public TextMessage createTextMessage(String text) throws JMSException {
        // setText succeeds because a new text message starts ReadWrite.
        TextMessage message = createTextMessage();
        message.setText(text);
        return message;
    }

    @Override
    public boolean getTransacted() throws JMSException {
        return transacted;
    }

    @Override
    public int getAcknowledgeMode() throws JMSException {
        return acknowledgeMode;
    }

    @Override
    @Unsupported("Transactions are not implemented.")
    public void commit() throws JMSException {
        throw new UnsupportedOperationException("Transactions are not implemented.");
    }

    @Override
    @Unsupported("Transactions are not implemented.")
    public void rollback() throws JMSException {
        throw new UnsupportedOperationException("Transactions are not implemented.");
    }

    @Override
    public void close() throws JMSException {
        // The session holds no client references of its own; closing relies on what was registered
        // for it in clientState.
        connection.clientState.close(this);
    }

    @Override
    @Unsupported("Offsets are committed by acknowledgement; stopping and redelivering is not implemented.")
    public void recover() throws JMSException {
        throw new UnsupportedOperationException("recover is not implemented.");
    }

    @Override
    @Unsupported("This is an expert facility not used by regular JMS clients.")
    public MessageListener getMessageListener() throws JMSException {
        throw new UnsupportedOperationException();
    }

    @Override
    @Unsupported("This is an expert facility not used by regular JMS clients.")
    public void setMessageListener(MessageListener listener) throws JMSException {
        throw new UnsupportedOperationException();
    }

    @Override
    @Unsupported("This is an expert facility not used by regular JMS clients.")
    public void run() {
        throw new UnsupportedOperationException();
    }

    /**
     * A null destination gives an unidentified producer, which sends with send(destination, ...).
     */
    @Override
    public MessageProducer createProducer(Destination destination) throws JMSException {
        // Only a non-null destination is checked; null is passed on as a null KafkaDestination
        // instead of being rejected.
        KafkaDestination kafkaDestination =
            null == destination ? null : JMSPreconditions.checkDestination(destination);
        KafkaMessageProducer producer = new KafkaMessageProducer(
            connection.producerFactory.create(), clock, kafkaDestination, connection);
        // Registering the producer under this session is what lets close() reach it later.
        connection.clientState.register(this, producer);
        return producer;
    }

    @Override
    public MessageConsumer createConsumer(Destination destination) throws JMSException {
        return createConsumer(destination, null);
    }

    @Override
    public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
        // Any non-null selector is refused, the empty string included; only null gets through.
        if (null != messageSelector) {
            throw new UnsupportedOperationException("messageSelectors are not implemented.");
        }
        // The destination is checked before any Kafka consumer is requested, so a null or foreign
        // destination throws InvalidDestinationException without creating one.
        KafkaDestination kafkaDestination = JMSPreconditions.checkDestination(destination);
        // A KafkaTopic is also a KafkaQueue, so a topic is told apart by its Topic type.
        boolean forQueue = destination instanceof Queue && !(destination instanceof Topic);
        // For example, createQueue("a") leads to create(true), while createTopic("a") leads to
        // create(false), even though both name the Kafka topic "a".
        Consumer<byte[], byte[]> consumer = connection.consumerFactory.create(forQueue);
        KafkaMessageConsumer messageConsumer =
            new KafkaMessageConsumer(connection.jmsClientConfig, consumer, kafkaDestination, this);
        connection.clientState.register(this, messageConsumer);
        return messageConsumer;
    }

    @Override
    @Unsupported("noLocal and messageSelectors are not implemented.")
    public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSException {
        // noLocal is tested first, so noLocal true fails even with a null selector, and false
        // falls through to the selector check.
        if (noLocal) {
            throw new UnsupportedOperationException("noLocal is not implemented.");
        }
        return createConsumer(destination, messageSelector);
    }

    @Override
    public Queue createQueue(String queueName) throws JMSException {
        // Each call builds a new KafkaQueue object; nothing is created on the Kafka side here.
        return new KafkaQueue(queueName);
    }

    @Override
    public Topic createTopic(String topicName) throws JMSException {
        return new KafkaTopic(topicName);
    }

    @Override
    @Unsupported("Durable subscribers are not implemented.")
    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        throw new UnsupportedOperationException("Durable subscribers are not implemented.");
    }

    @Override
    @Unsupported("Durable subscribers are not implemented.")
    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
        throw new UnsupportedOperationException("Durable subscribers are not implemented.");
    }

    @Override
    public QueueBrowser createBrowser(Queue queue) throws JMSException {
        return createBrowser(queue, null);
    }

    @Override
    public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
        if (null != messageSelector) {
            throw new UnsupportedOperationException("messageSelectors are not implemented.");
        }
        // A KafkaTopic also passes this cast because it is a KafkaQueue, and it is then browsed
        // with a queue-group consumer.
        KafkaQueue kafkaQueue = (KafkaQueue) JMSPreconditions.checkDestination(queue);
        // Browsers always ask the factory for a queue consumer (true), whatever kind of
        // destination was given.
        KafkaQueueBrowser browser = new KafkaQueueBrowser(
            connection.jmsClientConfig, connection.consumerFactory.create(true), kafkaQueue, this);
        // Only the browser's inner consumer is registered, so closing the session closes that
        // consumer rather than the browser object.
        connection.clientState.register(this, browser.consumer);
        return browser;
    }

    @Override
    @Unsupported("Temporary destinations are not implemented.")
    public TemporaryQueue createTemporaryQueue() throws JMSException {
        throw new UnsupportedOperationException("Temporary destinations are not implemented.");
    }

    @Override
    @Unsupported("Temporary destinations are not implemented.")
    public TemporaryTopic createTemporaryTopic() throws JMSException {
        throw new UnsupportedOperationException("Temporary destinations are not implemented.");
    }

    @Override
    @Unsupported("Durable subscribers are not implemented.")
    public void unsubscribe(String name) throws JMSException {
        throw new UnsupportedOperationException("Durable subscribers are not implemented.");
    }
}
