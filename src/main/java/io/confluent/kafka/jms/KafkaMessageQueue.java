/*
 * Buffers messages read from a Kafka consumer so that JMS receivers can take them one at a time.
 * When the buffer is empty, poll and peek start a background fetch on a single-threaded executor
 * and return at once. The caller gets null until a later call finds the fetched messages. Fetching
 * and closing both run on that one executor thread, which keeps every consumer call on a single
 * thread and makes the close wait behind any fetch already queued. Two flags coordinate the
 * threads: one allows at most one pending fetch, and the other stops new fetches once close has
 * begun.
 */
package io.confluent.kafka.jms;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaMessageQueue implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(KafkaMessageQueue.class);
    private final Consumer<byte[], byte[]> consumer;
    private final KafkaConnection connection;
    /**
     * A lock-free deque, so the executor thread can append while receiver threads poll and peek.
     */
    private final Queue<Message> messageQueue;
    private final JMSClientConfig jmsClientConfig;
    private final ExecutorService executorService;
    private final AtomicBoolean closeInitiated = new AtomicBoolean(false);
    /**
     * Released once the consumer has been closed, which lets later close callers wait for the
     * first one to finish.
     */
    private final CountDownLatch closeLatch = new CountDownLatch(1);

    /**
     * True from the moment a fetch is claimed until its task finishes or its submission is
     * rejected.
     */
    private final AtomicBoolean fetchInProgress = new AtomicBoolean(false);

    KafkaMessageQueue(JMSClientConfig jmsClientConfig, Consumer<byte[], byte[]> consumer, KafkaConnection connection) {
        this.consumer = consumer;
        this.connection = connection;
        this.jmsClientConfig = jmsClientConfig;
        messageQueue = new ConcurrentLinkedDeque<>();
        executorService = Executors.newSingleThreadExecutor();
    }

    public boolean isEmpty() {
        return messageQueue.isEmpty();
    }

    public void clear() {
        messageQueue.clear();
    }

    public Message poll() throws JMSException {
        fetchMessagesIfQueueEmpty();
        // The fetch just started runs asynchronously, so this returns null when the buffer was
        // empty; the fetched records become visible to a later poll.
        return messageQueue.poll();
    }

    public Message peek() throws JMSException {
        fetchMessagesIfQueueEmpty();
        return messageQueue.peek();
    }

    public void fetchMessagesIfQueueEmpty() throws JMSException {
        if (!isEmpty()) return; // queue is not empty.
        if (closeInitiated.get()) return; // Do no fetch messages when the queue is in the process of being closed.
        // Only the caller that changes the flag from false to true submits a fetch, so concurrent
        // callers never queue two consumer polls.
        if (!fetchInProgress.compareAndSet(false, true)) return; // fetch already in progress.
        // Checked again after claiming the flag, because a fetch that finished between the first
        // check and the claim may have filled the buffer. The flag must be released here, or no
        // further fetch could ever start.
        if (!isEmpty()) { // a fetch has filled the queue meanwhile.
            fetchInProgress.set(false);
            return;
        }

        log.trace("fetchMessagesIfQueueEmpty() calling consumer.poll().");
        try {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits up to the configured timeout. An empty result leaves the buffer
                        // empty, and the next caller that finds it empty starts another fetch.
                        ConsumerRecords<byte[], byte[]> records = consumer.poll(jmsClientConfig.consumerPollTimeoutMs);
                        if (!records.isEmpty()) {
                            List<Message> messages = new ArrayList<Message>(records.count());
                            for (ConsumerRecord<byte[], byte[]> record : records) {
                                // Each record becomes a typed message, with the configured
                                // fallback type passed to the factory. Its ID is set from topic,
                                // partition and offset, the same form the producer sets after a
                                // send.
                                Message message = KafkaMessageFactory.createMessage(jmsClientConfig.fallbackMessageType, consumer, record);
                                ((KafkaMessage) message).setJMSMessageID(new TopicPartition(record.topic(), record.partition()), record.offset());
                                messages.add(message);
                            }

                            log.trace("fetchMessagesIfQueueEmpty() - Adding {} message(s) to the queue.", messages.size());
                            // Added in one call after every record is converted, so a conversion
                            // failure adds none of this batch.
                            messageQueue.addAll(messages);
                        } else {
                            log.trace("fetchMessagesIfQueueEmpty() - No messages were returned from consumer.poll()");
                        }
                    } catch (Exception ex) {
                        JMSException exception = new JMSException("An error occured consuming messages");
                        exception.initCause(ex);

                        if (connection.exceptionListener != null) {
                            connection.exceptionListener.onException(exception);
                        }

                        log.error(exception.toString());
                    } finally {
                        // Cleared even after a failure, so the next poll on an empty buffer can
                        // start a new fetch.
                        fetchInProgress.set(false);
                    }
                }
            });
        } catch (RejectedExecutionException ex) {
            // Submission is rejected once close has shut the executor down. The flag is released
            // and the error is reported, and poll still returns whatever is buffered.
            fetchInProgress.set(false);

            JMSException exception = new JMSException("An error occured starting a fetch operation.");
            exception.initCause(ex);

            if (connection.exceptionListener != null) {
                connection.exceptionListener.onException(exception);
            }

            log.error(exception.toString());
        }
    }

    @Override
    public void close() throws IOException {
        // Only the first caller submits the consumer close. The flag set here also stops any fetch
        // that has not yet been claimed.
        if (closeInitiated.compareAndSet(false, true)) {
            // Runs on the same single thread, so it starts only after any fetch already queued,
            // and the consumer is never used from two threads at once.
            Future<?> future = executorService.submit(new Runnable() {
                @Override
                public void run() {
                    log.trace("close() - Closing consumer");
                    consumer.close();
                    closeLatch.countDown();
                }
            });
            try {
                // Waits at most the configured timeout; a timeout or failure is logged and close
                // carries on.
                future.get(jmsClientConfig.consumerCloseTimeoutMs, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                log.error("exception thrown", e);
            }
            log.trace("close() - calling executorService.shutdown()");
            // Accepts no new tasks but still runs the queued close task if the wait above timed
            // out.
            executorService.shutdown();
        } else {
            try {
                log.trace("close() - waiting {} ms for close service to complete.", jmsClientConfig.consumerCloseTimeoutMs);
                // Later callers only wait, up to the same timeout, for the first close to count
                // the latch down, and they return either way.
                if (!closeLatch.await(jmsClientConfig.consumerCloseTimeoutMs, TimeUnit.MILLISECONDS)) {
                    log.warn("Timeout while waiting for close to complete.");
                }
            } catch (InterruptedException e) {
                throw new IOException("Exception thrown during close.", e);
            }
        }
    }

    /**
     * Adapts the queue to java.util.Enumeration so its buffered messages can be browsed.
     */
    static class Enumeration implements java.util.Enumeration<Message> {

        final KafkaMessageQueue messageQueue;

        Enumeration(KafkaMessageQueue messageQueue) {
            this.messageQueue = messageQueue;
        }

        /**
         * Must be called to start a fetch, because hasMoreElements only looks at the buffer and
         * never fetches.
         */
        public void fetch() throws JMSException {
            messageQueue.fetchMessagesIfQueueEmpty();
        }

        @Override
        public boolean hasMoreElements() {
            return !messageQueue.isEmpty();
        }

        @Override
        public Message nextElement() {
            try {
                return messageQueue.poll();
            }  catch (JMSException e) {
                // Enumeration methods cannot throw checked exceptions, so a failure shows up as a
                // null element.
                return null;
            }
        }
    }

}
