/*
 * Exposes a Kafka-backed message consumer as a JMS TopicSubscriber. Receiving is inherited,
 * getTopic casts the inherited destination to Topic, and getNoLocal is always false, since the
 * session refuses noLocal subscriptions.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import org.apache.kafka.clients.consumer.Consumer;

class KafkaTopicSubscriber extends KafkaMessageConsumer implements TopicSubscriber {

    KafkaTopicSubscriber(JMSClientConfig jmsClientConfig, Consumer<byte[], byte[]> consumer, KafkaTopic topic, KafkaSession session) {
        super(jmsClientConfig, consumer, topic, session);
    }

    @Override
    public Topic getTopic() throws JMSException {
        return (Topic) destination;
    }

    @Override
    public boolean getNoLocal() throws JMSException {
        return false;
    }
}
