/*
 * Holds a JMS bytes body in one of two states, chosen by accessMode. In the write state, bytes go
 * through a DataOutputStream into an in-memory buffer. In the read state, bytes come from a
 * DataInputStream over a fixed byte array. A message built from a record starts read-only, while a
 * new or cleared message starts write-only, and reset() turns the written bytes into the readable
 * snapshot. Each typed read or write wraps one DataInput or DataOutput call in a Reader or Writer
 * callback, so doRead and doWrite apply the mode check and IOException wrapping in one place.
 * serializeBody supplies the bytes to send and prefers the write buffer whenever one exists.
 */
package io.confluent.kafka.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;

class KafkaBytesMessage extends KafkaMessage implements BytesMessage {
  public static final String MESSAGE_TYPE = "bytes";

  /**
   * Collects written bytes; it stays null only for a record-built message that has not been
   * cleared, which is why serializeBody and reset test it first.
   */
  ByteArrayOutputStream payloadWriteOnlyStream;
  /**
   * Snapshot that the read cursor walks and getBodyLength measures; set from the record or by
   * reset(), and nulled by clearBody().
   */
  byte[] payloadReadOnlyBytes;
  /**
   * Shared cursor: each read continues where the previous one stopped, because doRead wraps this
   * same stream on every call.
   */
  ByteArrayInputStream payloadReadOnlyStream;
  /**
   * ReadOnly permits reads and getBodyLength, WriteOnly permits writes; set by both constructors,
   * clearBody() and reset().
   */
  AccessMode accessMode;

  @Override
  protected String messageType() {
    return MESSAGE_TYPE;
  }

  /**
   * Once a write buffer exists it wins, even after reset(), because reset() copies the buffer
   * without dropping it; a received, uncleared message sends its record bytes unchanged.
   */
  @Override
  protected byte[] serializeBody() throws JMSException {
    if (payloadWriteOnlyStream != null) {
      return payloadWriteOnlyStream.toByteArray();
    } else {
      return payloadReadOnlyBytes;
    }
  }

  @Override
  public void clearBody() throws JMSException {
    // A fresh buffer drops all written bytes, and nulling the read side means nothing can be read
    // until reset() takes a new snapshot.
    payloadWriteOnlyStream = new ByteArrayOutputStream();
    payloadReadOnlyStream = null;
    payloadReadOnlyBytes = null;
    accessMode = AccessMode.WriteOnly;
  }

  /**
   * Create a KafkaBytesMessage from a ConsumerRecord
   *
   * @param consumer Reference to the underlying consumer to allow it to be shared by messages.
   * @param record   The ConsumerRecord.
   * @throws JMSException if the message cannot be created from the record.
   */
  public KafkaBytesMessage(Consumer<byte[], byte[]> consumer,
                           ConsumerRecord<byte[], byte[]> record) throws JMSException {
    super(consumer, record);
    payloadReadOnlyBytes = record.value();
    // A record without a value has no body to read, so construction fails instead of leaving the
    // payload fields null.
    if (payloadReadOnlyBytes == null) {
      throw new JMSException("KafkaBytesMessage payload may not be null.");
    }

    // The cursor starts at offset 0; for example, an 8-byte value gives getBodyLength() of 8, and
    // one readLong() consumes all of it.
    payloadReadOnlyStream = new ByteArrayInputStream(payloadReadOnlyBytes);
    payloadWriteOnlyStream = null;
    this.accessMode = AccessMode.ReadOnly;
  }

  /**
   * Create an empty write-only KafkaBytesMessage that can be populated with data from the
   * java application code.
   */
  public KafkaBytesMessage() {
    accessMode = AccessMode.WriteOnly;
    payloadReadOnlyBytes = null;
    payloadReadOnlyStream = null;
    payloadWriteOnlyStream = new ByteArrayOutputStream();
  }

  public long getBodyLength() throws JMSException {
    if (accessMode != AccessMode.ReadOnly) {
      throw new MessageNotReadableException(
          "Attempt to read length of a message that is not in ReadOnly mode.");
    }

    // Reports the whole snapshot, not the bytes left: after readInt() on a 6-byte body it still
    // returns 6.
    return payloadReadOnlyBytes.length;
  }

  /**
   * One typed read against the shared stream; doRead supplies the stream and turns its IOException
   * into a JMSException.
   */
  interface Reader<T> {
    T read(DataInputStream inputStream) throws IOException;
  }

  /**
   * Only ReadOnly is rejected. Closing the DataOutputStream also closes the ByteArrayOutputStream
   * under it, which has no effect, so later writes keep appending to the same buffer.
   */
  void doWrite(Writer writer) throws JMSException {
    if (accessMode == AccessMode.ReadOnly) {
      throw new MessageNotWriteableException("Message not writable.");
    }

    try {
      try (final DataOutputStream outputStream = new DataOutputStream(payloadWriteOnlyStream)) {
        writer.write(outputStream);
      }
    } catch (IOException ex) {
      throw new KafkaJMSException(ex);
    }
  }

  <T> T doRead(Reader<T> reader) throws JMSException {
    if (accessMode == AccessMode.WriteOnly) {
      throw new MessageNotReadableException("Message not readable.");
    }
    // Closing the wrapper closes the ByteArrayInputStream, which has no effect, so the position
    // this read advances carries into the next read. Reading past the end makes DataInputStream
    // throw EOFException, which reaches the caller as a KafkaJMSException.
    try {
      try (final DataInputStream inputStream = new DataInputStream(payloadReadOnlyStream)) {
        return reader.read(inputStream);
      }
    } catch (IOException ex) {
      throw new KafkaJMSException(ex);
    }
  }

  public boolean readBoolean() throws JMSException {
    return doRead(
        new Reader<Boolean>() {
          @Override
          public Boolean read(DataInputStream inputStream) throws IOException {
            return inputStream.readBoolean();
          }
        }
    );
  }

  public byte readByte() throws JMSException {
    return doRead(
        new Reader<Byte>() {
          @Override
          public Byte read(DataInputStream inputStream) throws IOException {
            return inputStream.readByte();
          }
        }
    );
  }

  /**
   * A stored byte 0xFF comes back as 255 here, whereas readByte() would give -1.
   */
  public int readUnsignedByte() throws JMSException {
    return doRead(
        new Reader<Integer>() {
          @Override
          public Integer read(DataInputStream inputStream) throws IOException {
            return inputStream.readUnsignedByte();
          }
        }
    );
  }

  public short readShort() throws JMSException {
    return doRead(
        new Reader<Short>() {
          @Override
          public Short read(DataInputStream inputStream) throws IOException {
            return inputStream.readShort();
          }
        }
    );
  }

  /**
   * The two bytes 0xFF 0xFF read as 65535 here, whereas readShort() gives -1.
   */
  public int readUnsignedShort() throws JMSException {
    return doRead(
        new Reader<Integer>() {
          @Override
          public Integer read(DataInputStream inputStream) throws IOException {
            return inputStream.readUnsignedShort();
          }
        }
    );
  }

  public char readChar() throws JMSException {
    return doRead(
        new Reader<Character>() {
          @Override
          public Character read(DataInputStream inputStream) throws IOException {
            return inputStream.readChar();
          }
        }
    );
  }

  public int readInt() throws JMSException {
    return doRead(
        new Reader<Integer>() {
          @Override
          public Integer read(DataInputStream inputStream) throws IOException {
            return inputStream.readInt();
          }
        }
    );
  }

  public long readLong() throws JMSException {
    return doRead(
        new Reader<Long>() {
          @Override
          public Long read(DataInputStream inputStream) throws IOException {
            return inputStream.readLong();
          }
        }
    );
  }

  public float readFloat() throws JMSException {
    return doRead(
        new Reader<Float>() {
          @Override
          public Float read(DataInputStream inputStream) throws IOException {
            return inputStream.readFloat();
          }
        }
    );
  }

  public double readDouble() throws JMSException {
    return doRead(
        new Reader<Double>() {
          @Override
          public Double read(DataInputStream inputStream) throws IOException {
            return inputStream.readDouble();
          }
        }
    );
  }

  /**
   * Expects the two-byte length prefix that writeUTF puts in front of the modified UTF-8 bytes.
   */
  public String readUTF() throws JMSException {
    return doRead(
        new Reader<String>() {
          @Override
          public String read(DataInputStream inputStream) throws IOException {
            return inputStream.readUTF();
          }
        }
    );
  }

  public int readBytes(final byte[] bytes) throws JMSException {
    // Asks for as many bytes as the array can hold.
    return readBytes(bytes, bytes.length);
  }

  public int readBytes(final byte[] bytes, final int length) throws JMSException {
    return doRead(
        new Reader<Integer>() {
          @Override
          public Integer read(DataInputStream inputStream) throws IOException {
            // Returns how many bytes were copied, which can be fewer than length near the end, and
            // -1 once nothing remains; for example, a 3-byte remainder read into a 5-byte array
            // returns 3, then -1.
            return inputStream.read(bytes, 0, length);
          }
        }
    );
  }

  public void writeBoolean(final boolean value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeBoolean(value);
          }
        }
    );
  }

  public void writeByte(final byte value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeByte(value);
          }
        }
    );
  }

  public void writeShort(final short value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeShort(value);
          }
        }
    );
  }

  public void writeChar(final char value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeChar(value);
          }
        }
    );
  }

  public void writeInt(final int value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeInt(value);
          }
        }
    );
  }

  public void writeLong(final long value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeLong(value);
          }
        }
    );
  }

  public void writeFloat(final float value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeFloat(value);
          }
        }
    );
  }

  public void writeDouble(final double value) throws JMSException {
    doWrite(
        new Writer() {
          @Override
          public void write(DataOutputStream outputStream) throws IOException {
            outputStream.writeDouble(value);
          }
        }
    );
  }

  /**
   * writeUTF("hi") appends four bytes: a big-endian length of 2, then 'h' and 'i'.
   */
  public void writeUTF(final String value) throws JMSException {
    doWrite(new Writer() {
      @Override
      public void write(DataOutputStream outputStream) throws IOException {
        outputStream.writeUTF(value);
      }
    });
  }

  public void writeBytes(final byte[] bytes) throws JMSException {
    // Writes the whole array starting at offset 0.
    writeBytes(bytes, 0, bytes.length);
  }

  public void writeBytes(final byte[] bytes, final int offset, final int length)
      throws JMSException {
    doWrite(new Writer() {
      @Override
      public void write(DataOutputStream outputStream) throws IOException {
        // offset and length go straight to DataOutputStream, so a range outside bytes raises
        // IndexOutOfBoundsException, which doWrite does not wrap.
        outputStream.write(bytes, offset, length);
      }
    });
  }

  /**
   * A null value raises NullPointerException and any other value raises
   * UnsupportedOperationException, so this method writes nothing.
   */
  public void writeObject(Object value) throws JMSException {
    if (null == value) {
      throw new NullPointerException("value cannot be null.");
    }
    throw new UnsupportedOperationException();
  }

  public void reset() throws JMSException {
    // Make the written body readable and position the read stream at its start.
    if (payloadWriteOnlyStream != null) {
      // Copies everything written so far; after writeInt(7) and writeShort(1) the snapshot is 6
      // bytes, and getBodyLength() returns 6.
      payloadReadOnlyBytes = payloadWriteOnlyStream.toByteArray();
    }
    // For a received message the write buffer is null, so the record bytes are reused and the
    // cursor rewinds to their start.
    if (payloadReadOnlyBytes != null) {
      payloadReadOnlyStream = new ByteArrayInputStream(payloadReadOnlyBytes);
    }
    // From here on, writes throw MessageNotWriteableException until clearBody() is called.
    accessMode = AccessMode.ReadOnly;
  }

  /**
   * One typed write against the buffer's DataOutputStream, run by doWrite after the mode check.
   */
  interface Writer {
    void write(DataOutputStream outputStream) throws IOException;
  }
}
