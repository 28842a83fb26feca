/*
 * Implements a JMS object message whose body is held as Java-serialized bytes. Received messages
 * take those bytes directly from the Kafka record value and are read-only, while messages built
 * locally start out writable. clearBody makes any message writable again. setObject serializes at
 * once, getObject deserializes on every call, and the serializeBody override returns the stored
 * bytes unchanged to the base class.
 */
package io.confluent.kafka.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.ObjectMessage;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;

class KafkaObjectMessage extends KafkaMessage implements ObjectMessage {

    public final static String MESSAGE_TYPE = "object";

    byte[] serialized;
    AccessMode accessMode;

    @Override
    protected String messageType() {
        return MESSAGE_TYPE;
    }

    @Override
    protected byte[] serializeBody() throws JMSException {
        return serialized;
    }

    @Override
    public void clearBody() throws JMSException {
        serialized = null;
        accessMode = AccessMode.ReadWrite;
    }

    private static byte[] serializeBody(Serializable object) throws JMSIOException {
        // A null object is stored as a null body, which getObject turns back into null.
        if (object == null) return null;

        try {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                try (ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream)) {
                    outputStream.writeObject(object);
                    // The stream is flushed and closed before toByteArray runs, so the serialized
                    // bytes are complete.
                    outputStream.flush();
                }
                return byteArrayOutputStream.toByteArray();
            }
        } catch (IOException e) {
            throw new JMSIOException("Exception thrown while writing object.", e);
        }
    }

    private static Serializable deserializeBody(byte[] body) throws JMSException {
        if (body == null) return null;

        try {
            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body)) {
                try (ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream)) {
                    // Each call builds a new object from the bytes, so changes to a returned
                    // object do not alter the message body.
                    return (Serializable) inputStream.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException ex) {
            throw new JMSIOException("Exception thrown while reading object.", ex);
        }
    }

    public  KafkaObjectMessage(Consumer<byte[], byte[]> consumer, ConsumerRecord<byte[], byte[]> record) throws JMSException {
        super(consumer, record);
        // Kept as raw bytes; deserialization happens only when getObject is called, and any errors
        // surface there.
        this.serialized = record.value();
        this.accessMode = AccessMode.ReadOnly;
    }

    public KafkaObjectMessage() {
        this.accessMode = AccessMode.ReadWrite;
    }

    @Override
    public Serializable getObject() throws JMSException {
        if (this.serialized == null) return null;

        return deserializeBody(serialized);
    }

    @Override
    public void setObject(Serializable serializable) throws JMSException {
        // Received messages stay read-only until clearBody is called.
        if (accessMode == AccessMode.ReadOnly) {
            throw new MessageNotWriteableException("Message not writable.");
        }
        this.serialized = serializeBody(serializable);
    }

}
