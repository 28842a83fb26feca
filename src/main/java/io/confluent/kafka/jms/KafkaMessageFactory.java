/*
 * Turns a consumed record into the JMS message subclass named by its jms.message.type header, or
 * by fallbackMessageType when the header is missing. The type must be text, bytes, object, map or
 * stream, and each builds its subclass from the consumer and record.
 */
package io.confluent.kafka.jms;

import com.google.common.base.Preconditions;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaMessageFactory {
    private static final Logger log = LoggerFactory.getLogger(KafkaMessageFactory.class);
    public static Message createMessage(String fallbackMessageType, Consumer<byte[], byte[]> consumer, ConsumerRecord<byte[], byte[]> record) throws JMSException {
        // Fails with NullPointerException before any header is read.
        Preconditions.checkNotNull(record.headers(), "record.headers() cannot be null");

        JsonHeader messageTypeHeader = JsonHeader.get(record.headers(), KafkaMessage.JMS_MESSAGE_TYPE);
        String messageType;
        if (null != messageTypeHeader) {
            // A header whose decoded value is not a String fails this cast with
            // ClassCastException.
            messageType = (String) messageTypeHeader.convertedValue();
        } else {
            messageType = fallbackMessageType;
            log.trace("createMessage() - Header {} not set. Using fallback of '{}'", KafkaMessage.JMS_MESSAGE_TYPE, messageType);
        }
        // Throws NullPointerException when neither the header nor the fallback gives a type.
        Preconditions.checkNotNull(messageType, "message must specify the message type in the header '%s'", KafkaMessage.JMS_MESSAGE_TYPE);

        KafkaMessage result;
        switch (messageType) {
            case "text":
                result = new KafkaTextMessage(consumer, record);
                break;
            case "bytes":
                result = new KafkaBytesMessage(consumer, record);
                break;
            case "object":
                result = new KafkaObjectMessage(consumer, record);
                break;
            case "map":
                result = new KafkaMapMessage(consumer, record);
                break;
            case "stream":
                result = new KafkaStreamMessage(consumer, record);
                break;
            default:
                // Unknown names throw the unchecked UnsupportedOperationException rather than a
                // JMSException.
                throw new UnsupportedOperationException(String.format("The %s '%s' is not supported", KafkaMessage.JMS_MESSAGE_TYPE, messageType));
        }
        return result;
    }
}
