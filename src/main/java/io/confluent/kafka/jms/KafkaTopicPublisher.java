/*
 * Adapts the Kafka-backed message producer to the JMS TopicPublisher interface. Each publish
 * overload forwards its arguments unchanged to the matching send overload of the superclass, so
 * defaults, validation and delivery all come from there. getTopic returns the destination held by
 * the superclass, cast to Topic.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.utils.Time;

class KafkaTopicPublisher extends KafkaMessageProducer implements TopicPublisher {

    KafkaTopicPublisher(Producer<byte[], byte[]> producer, Time clock, KafkaTopic topic, KafkaConnection connection) {
        super(producer, clock, topic, connection);
    }

    @Override
    public Topic getTopic() throws JMSException {
        return (Topic) destination;
    }

    @Override
    public void publish(Message message) throws JMSException {
        send(message);
    }

    @Override
    public void publish(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send(message, deliveryMode, priority, timeToLive);
    }

    @Override
    public void publish(Topic topic, Message message) throws JMSException {
        send(topic, message);
    }

    @Override
    public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send(topic, message, deliveryMode, priority, timeToLive);
    }
}
