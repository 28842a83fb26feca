/*
 * Tracks which consumers and producers belong to which session so they can be closed together.
 * Sessions are keys in two Guava multimaps, one for consumers and one for producers. The register
 * methods add pairs, and producers and consumers read one session's entries. The two close methods
 * walk either every entry or one session's entries, closing consumers before producers. Nothing
 * here removes entries, so closed clients stay in the maps.
 */
package io.confluent.kafka.jms;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility for keeping track or all {@link MessageProducer}s or
 * {@link MessageConsumer}s created using an instance of {@link Session} or
 * {@link Connection}.  All {@link MessageProducer}s or {@link MessageConsumer} should
 * be closed when the creating {@link Session} or {@link Connection} is closed.
 *
 */
class ClientState {

  static final Logger log = LoggerFactory.getLogger(ClientState.class);

  /**
   * HashMultimap keeps a set of values per key, so registering the same consumer twice for one
   * session stores it once.
   */
  Multimap<KafkaSession, KafkaMessageConsumer> consumers = HashMultimap.create();

  Multimap<KafkaSession, KafkaMessageProducer> producers = HashMultimap.create();

  /**
   * Closes every registered client across all sessions. A JMSException from any close propagates
   * at once, so the clients after it in the loop are not closed.
   */
  public void close() throws JMSException {
    log.trace("close() - Closing all consumers.");
    for (MessageConsumer consumer : consumers.values()) {
      log.trace("close() - Closing {}", consumer);
      consumer.close();
    }

    log.trace("close() - Closing all producers.");
    for (MessageProducer producer : producers.values()) {
      log.trace("close() - Closing {}", producer);
      producer.close();
    }
  }

  /**
   * Closes only the given session's clients. A session with nothing registered passes both checks
   * without closing anything.
   */
  public void close(KafkaSession session) throws JMSException {
    Collection<KafkaMessageConsumer> sessionConsumers = consumers.get(session);
    if (null != sessionConsumers && !sessionConsumers.isEmpty()) {
      log.trace("close(Session) - Closing {} consumer(s) for {}.", sessionConsumers.size(), session);
      for (MessageConsumer consumer : sessionConsumers) {
        log.trace("close(Session) - Closing {}", consumer);
        consumer.close();
      }
    }

    Collection<KafkaMessageProducer> sessionProducers = producers.get(session);
    if (null != sessionProducers && !sessionProducers.isEmpty()) {
      log.trace("close(Session) - Closing {} producer(s) for {}.", sessionProducers.size(), session);
      for (MessageProducer producer : sessionProducers) {
        log.trace("close(Session) - Closing {}", producer);
        producer.close();
      }
    }
  }

  /**
   * Guava returns a view backed by the multimap, so later register calls for this session show up
   * in it. A session never registered gives an empty collection.
   */
  public Collection<KafkaMessageProducer> producers(KafkaSession session) {
    return producers.get(session);
  }

  public Collection<KafkaMessageConsumer> consumers(KafkaSession session) {
    return consumers.get(session);
  }

  public void register(KafkaSession session, KafkaMessageConsumer consumer) {
    consumers.put(session, consumer);
  }

  public void register(KafkaSession session, KafkaMessageProducer producer) {
    producers.put(session, producer);
  }
}
