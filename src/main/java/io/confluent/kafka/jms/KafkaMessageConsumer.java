/*
 * Delivers Kafka records as JMS messages, either pulled through receive calls or pushed to a
 * registered listener. The constructor builds a KafkaMessageQueue over the consumer and, when a
 * destination is given, subscribes to its topic with a rebalance listener bound to that same
 * queue. Every receive variant ends in receiveNoWait, which takes the head of the queue and
 * commits its offset at once under AUTO or DUPS_OK acknowledgement. Adding and removing listeners
 * is delegated to the session's connection, and close also removes the listener there.
 */
package io.confluent.kafka.jms;

import com.google.common.base.Stopwatch;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaMessageConsumer implements MessageConsumer {
    private static final Logger log = LoggerFactory.getLogger(KafkaMessageConsumer.class);


    final Consumer<byte[], byte[]> consumer;
    /**
     * Built over the consumer; the rebalance listener and all receive paths share this one queue.
     */
    final KafkaMessageQueue messageQueue;
    final JMSClientConfig jmsClientConfig;
    final KafkaSession session;
    protected final KafkaDestination destination;
    MessageListener messageListener;

    KafkaMessageConsumer(JMSClientConfig jmsClientConfig, Consumer<byte[], byte[]> consumer, KafkaDestination destination, KafkaSession session) {
        this.consumer = consumer;
        this.jmsClientConfig = jmsClientConfig;
        this.messageQueue = new KafkaMessageQueue(this.jmsClientConfig, consumer, session.connection);
        this.session = session;
        this.destination = destination;
        // Without a destination no subscription is made here.
        if (null != destination) {
            this.consumer.subscribe(Arrays.asList(destination.topic), new JMSConsumerRebalanceListener(messageQueue));
        }
    }
    @Override
    public String getMessageSelector() throws JMSException {
        return null;
    }

    @Override
    public MessageListener getMessageListener() throws JMSException {
        return messageListener;
    }

    @Override
    public void setMessageListener(MessageListener listener) throws JMSException {
        if (null != messageListener) {
            session.connection.removeMessageListener(messageListener, this);
        }
        messageListener = listener;
        // A null listener only removes the old one: a listener thread would take messages for it.
        if (null != messageListener) {
            session.connection.addMessageListener(messageListener, this);
        }
    }

    @Override
    public Message receive() throws JMSException {
        Message result;

        // Blocks indefinitely by repeating 100 ms timed receives, until an interrupt ends it with null.
        do {
            result = receive(100);
        } while (null == result && !Thread.currentThread().isInterrupted());
        return result;
    }

    @Override
    public Message receive(long timeout) throws JMSException {
        // Zero waits without a limit; negative timeouts are rejected.
        if (timeout == 0) {
            // receive() calls receive(100), so this does not recurse back into the zero case.
            return receive();
        }
        if (timeout < 0) {
            throw new JMSException("timeout must not be negative.");
        }

        // Poll the queue until a message arrives or the timeout elapses
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Checks the queue about every 25 ms. An interrupt ends the wait early and returns null; it
        // stays set.
        while (timeout >= stopwatch.elapsed(TimeUnit.MILLISECONDS)) {
            Message message = receiveNoWait();
            if (null != message) {
                return message;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return null;
    }

    @Override
    public Message receiveNoWait() throws JMSException {
        // Peeking first returns null on an empty queue without calling poll.
        if (null == messageQueue.peek()) {
            return null;
        }

        final Message result = messageQueue.poll();
        // In these modes the offset is committed before the caller sees the message; other modes
        // leave acknowledge to the caller.
        if (session.getAcknowledgeMode() == Session.AUTO_ACKNOWLEDGE ||
            session.getAcknowledgeMode() == Session.DUPS_OK_ACKNOWLEDGE) {
            result.acknowledge();
        }
        return result;
    }

    @Override
    public void close() throws JMSException {
        session.connection.removeMessageListener(messageListener, this);
        try {
            messageQueue.close();
        } catch (IOException e) {
            // A failure closing the queue is logged, not thrown, so close still returns normally.
            log.error("Exception thrown while closing queue", e);
        }
    }
}
