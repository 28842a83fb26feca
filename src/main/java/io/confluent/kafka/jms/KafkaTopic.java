/*
 * Names a Kafka topic as a JMS Topic. As a KafkaQueue subclass, it also passes Queue checks.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.Topic;

public class KafkaTopic extends KafkaQueue implements Topic {

    public KafkaTopic(String name) {
        super(name);
    }

    @Override
    public String getTopicName() throws JMSException {
        return topic;
    }

}
