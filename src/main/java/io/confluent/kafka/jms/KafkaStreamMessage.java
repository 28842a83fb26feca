/*
 * Keeps a JMS stream body as a list of values with a read cursor, writing it as a JSON array of
 * JsonHeader entries and reading such an array back from a record. Writers append to items only
 * when the message is not ReadOnly. Readers go through current(), which rejects WriteOnly bodies
 * and the end of the list, then convert the item and advance position. readBytes uses bytesRead to
 * hand out one byte[] item across several calls, and reset() rewinds both cursors.
 */
package io.confluent.kafka.jms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.StreamMessage;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Stream body, carried as a JSON array of {@link JsonHeader}. A message built from a record starts
 * ReadOnly; one built empty or after clearBody starts WriteOnly, and reset() makes it ReadOnly.
 * The readers convert as {@link KafkaMessage#convert(Object, Class)} allows.
 */
class KafkaStreamMessage extends KafkaMessage implements StreamMessage {

    public final static String MESSAGE_TYPE = "stream";

    final List<Object> items = new ArrayList<>();
    /**
     * The next item to read.
     */
    int position;
    /**
     * How much of the byte[] item at position readBytes has handed out; -1 before it starts.
     */
    int bytesRead = -1;
    AccessMode accessMode;

    @Override
    protected String messageType() {
        return MESSAGE_TYPE;
    }

    @Override
    protected byte[] serializeBody() throws JMSException {
        // Every item gets an empty name because stream items are positional; the array keeps the
        // order in which items were written.
        List<JsonHeader> body = new ArrayList<>(items.size());
        for (Object item : items) {
            body.add(JsonHeader.of("", item));
        }
        try {
            return JsonHeader.OBJECT_MAPPER_INSTANCE.writeValueAsBytes(body);
        } catch (IOException e) {
            throw new JMSIOException("Exception thrown while writing stream.", e);
        }
    }

    @Override
    public void clearBody() throws JMSException {
        items.clear();
        // position and bytesRead are left as they were; reset() sets them back before any further
        // reading.
        accessMode = AccessMode.WriteOnly;
    }

    public KafkaStreamMessage(Consumer<byte[], byte[]> consumer, ConsumerRecord<byte[], byte[]> record) throws JMSException {
        super(consumer, record);
        if (null != record.value()) {
            try {
                // Reading into JsonHeader[] needs no TypeReference, since the array class carries
                // its element type.
                for (JsonHeader item : JsonHeader.OBJECT_MAPPER_INSTANCE.readValue(record.value(), JsonHeader[].class)) {
                    items.add(item.convertedValue());
                }
            } catch (IOException e) {
                throw new JMSIOException("Exception thrown while reading stream.", e);
            }
        }
        // reset() also sets position to 0 and bytesRead to -1, which match their field initial
        // values here, and then marks the body ReadOnly.
        reset();
    }

    public KafkaStreamMessage() {
        this.accessMode = AccessMode.WriteOnly;
    }

    /**
     * The item at position, once the body is readable and not at its end.
     */
    Object current() throws JMSException {
        if (accessMode == AccessMode.WriteOnly) {
            throw new MessageNotReadableException("Message not readable.");
        }
        // Checked after the mode, so a WriteOnly body reports that it is not readable even when it
        // is empty.
        if (position >= items.size()) {
            throw new MessageEOFException("End of the stream.");
        }
        return items.get(position);
    }

    /**
     * The item at position, converted. The position moves on only when the conversion succeeds.
     */
    <T> T read(Class<T> cls) throws JMSException {
        Object item = current();
        // Object.class skips convert, so readObject returns the stored item as it is, null
        // included. Clearing bytesRead abandons any readBytes already begun on this item.
        T result = Object.class == cls ? cls.cast(item) : convert(item, cls);
        position++;
        bytesRead = -1;
        return result;
    }

    @Override
    public boolean readBoolean() throws JMSException {
        return read(Boolean.class);
    }

    @Override
    public byte readByte() throws JMSException {
        return read(Byte.class);
    }

    @Override
    public short readShort() throws JMSException {
        return read(Short.class);
    }

    @Override
    public char readChar() throws JMSException {
        return read(Character.class);
    }

    @Override
    public int readInt() throws JMSException {
        return read(Integer.class);
    }

    @Override
    public long readLong() throws JMSException {
        return read(Long.class);
    }

    @Override
    public float readFloat() throws JMSException {
        return read(Float.class);
    }

    @Override
    public double readDouble() throws JMSException {
        return read(Double.class);
    }

    @Override
    public String readString() throws JMSException {
        return read(String.class);
    }

    @Override
    public Object readObject() throws JMSException {
        return read(Object.class);
    }

    /**
     * Hands out a byte[] item in pieces of up to value.length; the call after the last piece
     * returns -1 and moves on to the next item. A null item gives -1 at once.
     */
    @Override
    public int readBytes(byte[] value) throws JMSException {
        Object item = current();
        // A null item passes this check and is treated below as a byte[] that has already been
        // fully read.
        if (null != item && !(item instanceof byte[])) {
            throw new MessageFormatException(String.format("Invalid JMS type conversion %s -> byte[]", item.getClass().getName()));
        }
        byte[] bytes = (byte[]) item;
        // For example, a 5-byte item read into a 2-byte array returns 2, 2 and 1, then -1 while
        // moving to the next item. An empty item returns 0 first and then -1. A zero-length value
        // array keeps returning 0 without progress.
        if (null == bytes || bytesRead == bytes.length) {
            position++;
            bytesRead = -1;
            return -1;
        }
        // A bytesRead of -1 means no piece has been handed out yet, so copying starts at index 0.
        int start = Math.max(bytesRead, 0);
        int length = Math.min(value.length, bytes.length - start);
        System.arraycopy(bytes, start, value, 0, length);
        bytesRead = start + length;
        return length;
    }

    void write(Object value) throws JMSException {
        // This class sets only WriteOnly or ReadOnly, so writes work from construction or
        // clearBody until reset().
        if (accessMode == AccessMode.ReadOnly) {
            throw new MessageNotWriteableException("Message not writable.");
        }
        // Values are stored as given, so writeBytes(byte[]) keeps the caller's array, and later
        // changes to it show up in the message.
        items.add(value);
    }

    @Override
    public void writeBoolean(boolean value) throws JMSException {
        write(value);
    }

    @Override
    public void writeByte(byte value) throws JMSException {
        write(value);
    }

    @Override
    public void writeShort(short value) throws JMSException {
        write(value);
    }

    @Override
    public void writeChar(char value) throws JMSException {
        write(value);
    }

    @Override
    public void writeInt(int value) throws JMSException {
        write(value);
    }

    @Override
    public void writeLong(long value) throws JMSException {
        write(value);
    }

    @Override
    public void writeFloat(float value) throws JMSException {
        write(value);
    }

    @Override
    public void writeDouble(double value) throws JMSException {
        write(value);
    }

    @Override
    public void writeString(String value) throws JMSException {
        write(value);
    }

    @Override
    public void writeBytes(byte[] value) throws JMSException {
        write(value);
    }

    @Override
    public void writeBytes(byte[] value, int offset, int length) throws JMSException {
        // Copies value[offset, offset + length). An end past the array pads the copy with zeros,
        // while a bad offset or a negative length throws before the mode is checked.
        write(Arrays.copyOfRange(value, offset, offset + length));
    }

    @Override
    public void writeObject(Object value) throws JMSException {
        // Only writeObject checks the class, null excepted; the typed writers call write directly.
        if (null != value && !ALLOWED_TYPES.contains(value.getClass())) {
            throw new MessageFormatException(String.format("%s it not a supported JMS type.", value.getClass().getSimpleName()));
        }
        write(value);
    }

    @Override
    public void reset() throws JMSException {
        // Valid in either mode: after writing it makes the items readable from the first one, and
        // after reading it rewinds.
        position = 0;
        bytesRead = -1;
        accessMode = AccessMode.ReadOnly;
    }
}
