/*
 * A queue receiver is a KafkaMessageConsumer built for a KafkaQueue, adding only the queue-typed
 * getter.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

import org.apache.kafka.clients.consumer.Consumer;

class KafkaQueueReceiver extends KafkaMessageConsumer implements QueueReceiver {

    KafkaQueueReceiver(JMSClientConfig jmsClientConfig, Consumer<byte[], byte[]> consumer, KafkaQueue queue, KafkaSession session) {
        super(jmsClientConfig, consumer, queue, session);
    }

    @Override
    public Queue getQueue() throws JMSException {
        // The constructor accepts only a KafkaQueue, and casting a null destination yields null.
        return (Queue) destination;
    }
}
