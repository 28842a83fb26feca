package io.confluent.kafka.jms;

/**
 * Whether a message body, or its properties, may be read, written or both.
 */
enum AccessMode {
    ReadOnly,
    WriteOnly,
    ReadWrite
}
