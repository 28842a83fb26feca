/*
 * Reports JMS 1.1 and the Kafka client library's version as connection metadata. The provider
 * major and minor numbers are parsed out of that version string on every call.
 */
package io.confluent.kafka.jms;

import java.util.Collections;
import java.util.Enumeration;

import javax.jms.ConnectionMetaData;

import org.apache.kafka.common.utils.AppInfoParser;

/**
 * JMS 1.1 over the Kafka client in use. No JMSX properties are supported.
 */
class KafkaConnectionMetaData implements ConnectionMetaData {

  @Override
  public String getJMSVersion() {
    return "1.1";
  }

  @Override
  public int getJMSMajorVersion() {
    return 1;
  }

  @Override
  public int getJMSMinorVersion() {
    return 1;
  }

  @Override
  public String getJMSProviderName() {
    return "Apache Kafka";
  }

  @Override
  public String getProviderVersion() {
    return AppInfoParser.getVersion();
  }

  @Override
  public int getProviderMajorVersion() {
    return versionPart(0);
  }

  @Override
  public int getProviderMinorVersion() {
    return versionPart(1);
  }

  /**
   * For example, part 1 of "1.0.2" is 0.
   */
  static int versionPart(int index) {
    // Splits on literal dots and parses the chosen part. A part that is not a plain integer makes
    // parseInt throw NumberFormatException, and a version with fewer than index + 1 parts throws
    // ArrayIndexOutOfBoundsException.
    return Integer.parseInt(AppInfoParser.getVersion().split("\\.")[index]);
  }

  @Override
  public Enumeration getJMSXPropertyNames() {
    return Collections.emptyEnumeration();
  }
}
