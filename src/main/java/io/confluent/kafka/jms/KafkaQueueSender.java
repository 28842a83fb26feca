/*
 * Adds the queue-typed QueueSender methods to KafkaMessageProducer; each one forwards to the
 * matching Destination-based send.
 */
package io.confluent.kafka.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.utils.Time;

class KafkaQueueSender extends KafkaMessageProducer implements QueueSender {

    KafkaQueueSender(Producer<byte[], byte[]> producer, Time clock, KafkaQueue queue, KafkaConnection connection) {
        super(producer, clock, queue, connection);
    }

    @Override
    public Queue getQueue() throws JMSException {
        return (Queue) destination;
    }

    @Override
    public void send(Queue queue, Message message) throws JMSException {
        // The cast to Destination selects the inherited send(Destination, Message) overload.
        // Without it, the call would resolve back to this method and recurse.
        send((Destination) queue, message);
    }

    @Override
    public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send((Destination) queue, message, deliveryMode, priority, timeToLive);
    }
}
