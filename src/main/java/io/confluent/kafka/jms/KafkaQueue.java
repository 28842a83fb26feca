/*
 * A JMS queue backed by a Kafka topic, whose topic name is reported as the queue name.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.Queue;

public class KafkaQueue extends KafkaDestination implements Queue {

    public KafkaQueue(String name) {
        super(name);
    }

    @Override
    public String getQueueName() throws JMSException {
        return topic;
    }

}
