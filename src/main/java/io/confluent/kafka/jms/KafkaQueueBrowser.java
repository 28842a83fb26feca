package io.confluent.kafka.jms;

import com.google.common.base.Stopwatch;

import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

import org.apache.kafka.clients.consumer.Consumer;

/**
 * Shows the messages of a queue without consuming them: it reads the queue's topic as one more
 * consumer of the queue's group and acknowledges nothing.
 */
class KafkaQueueBrowser implements QueueBrowser {

    final KafkaMessageConsumer consumer;
    final KafkaQueue queue;

    KafkaQueueBrowser(JMSClientConfig jmsClientConfig, Consumer<byte[], byte[]> consumer, KafkaQueue queue, KafkaSession session) {
        this.consumer = new KafkaMessageConsumer(jmsClientConfig, consumer, queue, session);
        this.queue = queue;
    }

    @Override
    public Queue getQueue() throws JMSException {
        return queue;
    }

    /**
     * Message selectors are not implemented, so there is none.
     */
    @Override
    public String getMessageSelector() throws JMSException {
        return null;
    }

    /**
     * The message queue fills in the background, so this waits, up to the consumer poll timeout,
     * for a fetch that brings messages. The enumeration ends with the messages fetched.
     */
    @Override
    public Enumeration getEnumeration() throws JMSException {
        KafkaMessageQueue.Enumeration enumeration = new KafkaMessageQueue.Enumeration(consumer.messageQueue);
        Stopwatch stopwatch = Stopwatch.createStarted();
        while (!enumeration.hasMoreElements()
            && consumer.jmsClientConfig.consumerPollTimeoutMs >= stopwatch.elapsed(TimeUnit.MILLISECONDS)) {
            enumeration.fetch();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        return enumeration;
    }

    @Override
    public void close() throws JMSException {
        consumer.close();
    }
}
