/*
 * Builds topic publishers and subscribers for a session on a Kafka-backed JMS connection. Each
 * create method checks the topic through JMSPreconditions and asks the connection's factory for a
 * new Kafka client, so no two publishers or subscribers share a client. It then wraps the client
 * and registers the wrapper with the connection's client state under this session before returning
 * it. The one-argument createSubscriber passes a null selector and noLocal false to the
 * three-argument overload.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;

class KafkaTopicSession extends KafkaSession implements TopicSession {

    public KafkaTopicSession(KafkaConnection connection, boolean transacted, int acknowledgeMode) {
        super(connection, transacted, acknowledgeMode);
    }

    @Override
    public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
        return createSubscriber(topic, null, false);
    }

    @Override
    @Unsupported("noLocal and messageSelectors are not implemented.")
    public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) throws JMSException {
        // Any selector, even an empty string, or noLocal true is refused, so only the null and
        // false that the one-argument overload passes get through.
        if (null != messageSelector || noLocal) {
            throw new UnsupportedOperationException("messageSelectors and noLocal are not implemented.");
        }

        KafkaTopic kafkaTopic = (KafkaTopic) JMSPreconditions.checkDestination(topic);
        Consumer<byte[], byte[]> consumer = connection.consumerFactory.create(false);
        KafkaTopicSubscriber topicSubscriber = new KafkaTopicSubscriber(connection.jmsClientConfig, consumer, kafkaTopic, this);
        connection.clientState.register(this, topicSubscriber);
        return topicSubscriber;
    }

    @Override
    public TopicPublisher createPublisher(Topic topic) throws JMSException {
        KafkaTopic kafkaTopic = (KafkaTopic) JMSPreconditions.checkDestination(topic);
        Producer<byte[], byte[]> producer = connection.producerFactory.create();
        KafkaTopicPublisher topicPublisher = new KafkaTopicPublisher(producer, clock, kafkaTopic, connection);
        connection.clientState.register(this, topicPublisher);
        return topicPublisher;
    }
}
