/*
 * Provides queue sessions on top of the shared connection logic; connection consumers are not
 * supported.
 */
package io.confluent.kafka.jms;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;

class KafkaQueueConnection extends KafkaConnection implements QueueConnection {

    KafkaQueueConnection(JMSClientConfig jmsClientConfig) {
        super(jmsClientConfig);
    }

    public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
        try {
            // Any failure while building the session, checked or unchecked, is rethrown as a
            // ConfigurationJMSException that keeps the original cause.
            return new KafkaQueueSession(this, transacted, acknowledgeMode);
        } catch (Exception ex) {
            throw new ConfigurationJMSException(
                    "Unable to create queue session", ex);
        }
    }

    @Override
    @Unsupported("This is an expert facility not used by regular JMS clients.")
    public ConnectionConsumer createConnectionConsumer(Queue queue, String messageSelector, ServerSessionPool serverSessionPool, int maxMessages) throws JMSException {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException();
    }
}
