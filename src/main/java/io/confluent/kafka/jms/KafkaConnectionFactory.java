/*
 * Produces plain, queue and topic JMS connections that all share one JMSClientConfig, built from a
 * map, from Properties or from empty settings. Each connection-creating method checks the license
 * before constructing the connection, so a failed check leaves nothing created. The variants that
 * take a user name and password throw UnsupportedOperationException without running any check.
 */
package io.confluent.kafka.jms;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import org.apache.kafka.common.utils.SystemTime;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("checkstyle:DesignForExtension")
public class KafkaConnectionFactory
    implements ConnectionFactory, TopicConnectionFactory, QueueConnectionFactory {
  private static final Logger log = LoggerFactory.getLogger(KafkaConnectionFactory.class);

  final JMSClientConfig config;
  LicenseValidator licenseValidator;
  /**
   * Clock handed to the license validator.
   */
  Time time;

  KafkaConnectionFactory(JMSClientConfig config) {
    this.config = config;
    this.time = new SystemTime();
    this.licenseValidator = new DefaultLicenseValidator(this.config, time);
  }

  /**
   * Create a KafkaConnectionFactory with the supplied settings.
   *
   * @param settings Settings
   */
  public KafkaConnectionFactory(Map<String, Object> settings) {
    this(new JMSClientConfig(settings));
  }

  public KafkaConnectionFactory(Properties properties) {
    this(new JMSClientConfig(properties));
  }

  public KafkaConnectionFactory() {
    // Builds the config from an empty settings map.
    this(new HashMap<String, Object>());
  }

  static final long LICENSE_WARNING_DAYS = 15;
  /**
   * 15 days in milliseconds, which is 1,296,000,000.
   */
  static final long LICENSE_EXPIRING_WARNING = TimeUnit.DAYS.toMillis(LICENSE_WARNING_DAYS);

  private void validateLicense() throws LicenseExpiredException,
      LicenseValidator.ValidationFailedException {
    // Trial mode passes the zookeeperConnect setting to the validator to get the remaining trial
    // time; otherwise the configured license is validated, and any failure propagates.
    if (this.config.isTrial) {
      long timeRemaining = licenseValidator.validateTrialPeriod(this.config.zookeeperConnect);
      // Zero or negative remaining time means expired, so no connection is created.
      if (timeRemaining <= 0) {
        throw new LicenseExpiredException(
            "Your trial period has expired. Please purchase a license to continue using this product."
        );
      }

      // Example: 10 days left is 864,000,000 ms, below 1,296,000,000, so a warning is logged and
      // the connection is still made; exactly 15 days left logs nothing.
      if (timeRemaining < LICENSE_EXPIRING_WARNING) {
        log.warn("Your license is expiring in less than {} day(s)", LICENSE_WARNING_DAYS);
      }
    } else {
      licenseValidator.validateLicense(this.config.license);
    }
  }

  @Override
  public Connection createConnection() throws JMSException {
    // Validation runs on every call, so an expiry is noticed by the next connection request.
    validateLicense();
    return new KafkaConnection(config);
  }

  @Unsupported(
      "Creation of connections with credentials specified at runtime is not implemented."
  )
  @Override
  public Connection createConnection(String userName, String password)
      throws UnsupportedOperationException {
    // Fails before any license check.
    throw new UnsupportedOperationException(
        "Creation of connections with credentials specified at runtime is not implemented."
    );
  }

  @Override
  public QueueConnection createQueueConnection() throws JMSException {
    validateLicense();
    return new KafkaQueueConnection(config);
  }

  @Unsupported(
      "Creation of connections with credentials specified at runtime is not implemented."
  )
  @Override
  public QueueConnection createQueueConnection(String userName, String password)
      throws JMSException {
    throw new UnsupportedOperationException(
        "Creation of connections with credentials specified at runtime is not implemented."
    );
  }

  @Override
  public TopicConnection createTopicConnection() throws JMSException {
    validateLicense();
    return new KafkaTopicConnection(config);
  }

  @Unsupported(
      "Creation of connections with credentials specified at runtime is not implemented."
  )
  @Override
  public TopicConnection createTopicConnection(String userName, String password)
      throws JMSException {
    throw new UnsupportedOperationException(
        "Creation of connections with credentials specified at runtime is not implemented."
    );
  }
}
