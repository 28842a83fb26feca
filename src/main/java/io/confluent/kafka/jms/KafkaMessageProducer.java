/*
 * Sends JMS messages to Kafka through a Kafka producer, writing one record per send call and
 * waiting for each write to be acknowledged before returning. The default destination and the
 * producer defaults (delivery mode, priority, time to live) are held in fields. Every send
 * overload fills its missing arguments from these fields and delegates to the five-argument send.
 * That method stamps the JMS headers onto the message, builds the Kafka record, blocks on the
 * result and then sets the message ID from the written partition and offset. Send failures are
 * passed to the connection's exception listener, if one is set, and rethrown.
 */
package io.confluent.kafka.jms;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaMessageProducer implements MessageProducer {

    final static Logger log = LoggerFactory.getLogger(KafkaMessageProducer.class);

    final Time clock;
    final Producer<byte[], byte[]> producer;
    final KafkaConnection connection;

    boolean disableMessageTimestamp;
    int deliveryMode = Message.DEFAULT_DELIVERY_MODE;
    int priority = Message.DEFAULT_PRIORITY;
    long timeToLive = Message.DEFAULT_TIME_TO_LIVE;

    /**
     * The target used by the send overloads that take no destination argument, and the value
     * returned by getDestination.
     */
    KafkaDestination destination;

    KafkaMessageProducer(Producer<byte[], byte[]> producer, Time clock, KafkaDestination destination, KafkaConnection connection) {
        this.producer = producer;
        this.connection = connection;
        this.clock = clock;
        this.destination = destination;
    }

    /**
     * Always false, because the message ID comes from the Kafka partition and offset after each
     * send.
     */
    @Override
    public boolean getDisableMessageID() throws JMSException {
        // message IDs can only be enabled, requests are simply ignored.
        return false;
    }

    @Override
    @Unsupported("Message ID's are set to the topic/partition offset. This cannot be disabled.")
    public void setDisableMessageID(boolean value) throws JMSException {
        // Message IDs are just the Kafka topic and offset. These cannot be disabled.
    }

    @Override
    public boolean getDisableMessageTimestamp() throws JMSException {
        return disableMessageTimestamp;
    }

    @Override
    public void setDisableMessageTimestamp(boolean value) throws JMSException {
        disableMessageTimestamp = value;
    }

    @Override
    public int getDeliveryMode() throws JMSException {
        return deliveryMode;
    }

    @Override
    public void setDeliveryMode(int deliveryMode) throws JMSException {
        this.deliveryMode = deliveryMode;
    }

    @Override
    public int getPriority() throws JMSException {
        return priority;
    }

    @Override
    public void setPriority(int defaultPriority) throws JMSException {
        this.priority = defaultPriority;
    }

    @Override
    public long getTimeToLive() throws JMSException {
        return timeToLive;
    }

    @Override
    public void setTimeToLive(long timeToLive) throws JMSException {
        // Zero is allowed and means no expiry in send; negative values are rejected here and again
        // in send.
        if (timeToLive < 0) {
            throw new JMSException("timeToLive must be greater than 0.");
        }
        this.timeToLive = timeToLive;
    }

    @Override
    public Destination getDestination() throws JMSException {
        return destination;
    }

    @Override
    public void close() throws JMSException {
        // Closes the Kafka producer this object holds; each sender created by the queue session is
        // given its own producer.
        producer.close();
    }

    @Override
    public void send(Message message) throws JMSException {
        // Uses the stored destination and the defaults set through the setters above.
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    @Override
    public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    @Override
    public void send(Destination destination, Message message) throws JMSException {
        send(destination, message, deliveryMode, priority, timeToLive);
    }

    @Override
    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // Converts the target and the message to the Kafka types. An explicit destination argument
        // takes precedence over the stored default and over any destination already on the
        // message.
        KafkaDestination kafkaDestination = JMSPreconditions.checkDestination(destination);
        KafkaMessage msg = JMSPreconditions.checkMessage(message);

        // Overwrite the message destination: a message must not be sent to any
        // other destination than the one specified.
        msg.setJMSDestination(kafkaDestination);

        log.trace("send() - destination = '{}' deliveryMode = {} priority = {} timeToLive = {} message = {}", destination, deliveryMode, priority, timeToLive,
                message);

        if (timeToLive < 0) {
            throw new JMSException("timeToLive must be greater than or equal to 0.");
        }

        // A timestamp of zero or below counts as unset. A positive timestamp set by the caller is
        // kept; otherwise the injected clock supplies the current time. The expiration below is
        // computed from this value.
        if (msg.timestamp <= 0) {
            // Message timestamp not set by client.
            msg.setJMSTimestamp(clock.milliseconds());
        }

        msg.setJMSDeliveryMode(deliveryMode); // FIXME: Kafka does not support delivery mode. Is this required?
        msg.setJMSPriority(priority); // FIXME: Kafka does not support this.

        // Expiration is an absolute time. For a timestamp of 1000 ms and a timeToLive of 500, the
        // message expires at 1500. A timeToLive of 0 gives an expiration of 0, meaning the message
        // never expires.
        if (timeToLive == 0) {
            msg.setJMSExpiration(0);
        } else {
            msg.setJMSExpiration(msg.getJMSTimestamp() + timeToLive);
        }

        ProducerRecord<byte[], byte[]> producerRecord = msg.build();

        log.trace("send() - Calling producer.send().");

        try {
            Future<RecordMetadata> result = producer.send(producerRecord);
            log.trace("send() - Waiting for result.");

            // Blocks until the write is acknowledged or fails, so every send is synchronous; a
            // failed write surfaces here as an ExecutionException.
            RecordMetadata metadata = result.get();

            // Keep the message partition and offset
            TopicPartition topicPartition = new TopicPartition(metadata.topic(), metadata.partition());
            // The message ID is therefore available only after send returns. It identifies the
            // record by topic, partition and offset.
            msg.setJMSMessageID(topicPartition, metadata.offset());

            log.trace("send() - Message sent as {}", msg.getJMSMessageID());
        } catch (InterruptedException e) {
            log.error("Exception thrown while sending message.", e);
            // Restores the interrupt flag, which the blocking get cleared, so callers further up
            // can still see the interruption.
            Thread.currentThread().interrupt();
            throw new KafkaJMSException(e);
        } catch (Exception e) {
            JMSException exception = new JMSException("An error occured sending a message");
            // An ExecutionException only wraps the producer's real failure, so its cause is
            // attached instead to give the listener the underlying error.
            exception.initCause(e instanceof ExecutionException ? e.getCause() : e);
            // When a listener is set the error is not logged here; in both cases the exception is
            // still thrown to the caller.
            if (connection.exceptionListener != null) {
                connection.exceptionListener.onException(exception);
            } else {
                log.error("Exception thrown while sending message.", e);
            }
            throw exception;
        }
    }
}
