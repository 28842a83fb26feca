/*
 * Holds a JMS text body as a String, encoding it as UTF-8 for the record value and decoding a
 * received record's value back into text. A received message is ReadOnly until clearBody; a new
 * one is ReadWrite, and setText checks that mode.
 */
package io.confluent.kafka.jms;

import com.google.common.base.Charsets;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TextMessage;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Text body, carried as UTF-8. A null text is a null record value.
 */
class KafkaTextMessage extends KafkaMessage implements TextMessage {

    public final static String MESSAGE_TYPE = "text";

    String text;
    AccessMode accessMode;

    @Override
    protected String messageType() {
        return MESSAGE_TYPE;
    }

    @Override
    protected byte[] serializeBody() throws JMSException {
        return null == text ? null : text.getBytes(Charsets.UTF_8);
    }

    @Override
    public void clearBody() throws JMSException {
        text = null;
        // Clearing also makes a received message writable again.
        accessMode = AccessMode.ReadWrite;
    }

    public KafkaTextMessage(Consumer<byte[], byte[]> consumer, ConsumerRecord<byte[], byte[]> record) {
        super(consumer, record);
        // This String constructor replaces bytes that are not valid UTF-8 instead of rejecting
        // them.
        this.text = null == record.value() ? null : new String(record.value(), Charsets.UTF_8);
        this.accessMode = AccessMode.ReadOnly;
    }

    public KafkaTextMessage() {
        this.accessMode = AccessMode.ReadWrite;
    }

    @Override
    public void setText(String text) throws JMSException {
        if (accessMode == AccessMode.ReadOnly) {
            throw new MessageNotWriteableException("Message not writable.");
        }
        this.text = text;
    }

    @Override
    public String getText() throws JMSException {
        return text;
    }
}
