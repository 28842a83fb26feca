/*
 * Creates queue receivers and senders for a session. Each one gets its own Kafka consumer or
 * producer from the connection's factories and is registered under this session in the
 * connection's client state.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;

class KafkaQueueSession extends KafkaSession implements QueueSession {

    public KafkaQueueSession(KafkaConnection connection, boolean transacted, int acknowledgeMode) {
        super(connection, transacted, acknowledgeMode);
    }

    @Override
    public QueueReceiver createReceiver(Queue queue) throws JMSException {
        return createReceiver(queue, null);
    }

    @Override
    public QueueReceiver createReceiver(Queue queue, String messageSelector) throws JMSException {
        // Any non-null selector, even an empty one, is rejected; only the one-argument overload
        // passes null.
        if (null != messageSelector) {
            throw new UnsupportedOperationException("messageSelectors are not implemented.");
        }

        // A destination that passes the check but is not a KafkaQueue fails the cast with a
        // ClassCastException.
        KafkaQueue kafkaQueue = (KafkaQueue) JMSPreconditions.checkDestination(queue);
        Consumer<byte[], byte[]> consumer = connection.consumerFactory.create(true);
        KafkaQueueReceiver queueReceiver = new KafkaQueueReceiver(connection.jmsClientConfig, consumer, kafkaQueue, this);
        // Registered under this session in the connection's client state, the same way as senders.
        connection.clientState.register(this, queueReceiver);
        return queueReceiver;
    }

    @Override
    public QueueSender createSender(Queue queue) throws JMSException {
        KafkaQueue kafkaQueue = (KafkaQueue) JMSPreconditions.checkDestination(queue);
        Producer<byte[], byte[]> producer = connection.producerFactory.create();
        KafkaQueueSender queueSender = new KafkaQueueSender(producer, clock, kafkaQueue, connection);
        connection.clientState.register(this, queueSender);
        return queueSender;
    }
}
