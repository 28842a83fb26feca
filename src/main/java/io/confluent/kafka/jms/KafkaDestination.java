package io.confluent.kafka.jms;

import javax.jms.Destination;

/**
 * A JMS destination is a Kafka topic, named by {@link #topic}.
 */
public class KafkaDestination implements Destination {

    final String topic;

    public KafkaDestination(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return topic;
    }
}
