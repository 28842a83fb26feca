/*
 * Tests the licence and trial gate that KafkaConnectionFactory applies before connecting, against
 * the broker and ZooKeeper that BrokerTestBase starts. The trial test reads when the trial node
 * was created in ZooKeeper. It then installs validators whose frozen clocks sit before, inside and
 * after the trial, checks the remaining time each one reports, and expects an expired trial to
 * refuse a connection. Licence tokens are signed JWTs built by license, and validation is tried
 * with the matching key, a foreign key, an expired claim and a string that is no token.
 */
package io.confluent.kafka.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kafka.utils.ZkUtils;

import org.apache.kafka.common.utils.Time;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.junit.Test;

/**
 * The licence and trial gate in front of every connection.
 */
public class LicenseTest extends BrokerTestBase {
  static final long DAY = TimeUnit.DAYS.toMillis(1);

  /**
   * Returns a Time frozen at the given instant whose sleep returns at once, so code timed by it
   * sees no time pass and never blocks.
   */
  static Time clockAt(final long milliseconds) {
    return new Time() {
      @Override
      public long milliseconds() {
        return milliseconds;
      }

      @Override
      public long hiResClockMs() {
        return milliseconds;
      }

      @Override
      public long nanoseconds() {
        return TimeUnit.MILLISECONDS.toNanos(milliseconds);
      }

      @Override
      public void sleep(long ms) {
      }
    };
  }

  /** A trial starts on the first connection and ends 30 days later; a licence is checked. */
  @Test
  public void trialAndLicenseGateConnections() throws Exception {
    KafkaConnectionFactory factory = factory();
    // Before any connection has been made, the whole trial limit is reported as remaining.
    assertEquals(ZkTrialPeriod.TRIAL_LIMIT_MS, factory.licenseValidator.validateTrialPeriod(zkConnect));
    open(factory.createConnection());
    open(factory.createQueueConnection());
    open(factory.createTopicConnection());

    ZkUtils zkUtils = ZkUtils.apply(zkConnect, 30000, 30000, false);
    // The trial's start is taken as the creation time of the node at TRIAL_PERIOD_ZK_PATH.
    long start = zkUtils.readDataMaybeNull(ZkTrialPeriod.TRIAL_PERIOD_ZK_PATH)._2().getCtime();
    zkUtils.close();
    // Each row gives a clock offset from the start and the remaining time expected: a day before
    // the start still reports 30 days, so the result is capped at the limit; 10 days in leaves 20;
    // 31 days in gives 0 rather than a negative value.
    for (long[] elapsedAndRemaining : new long[][] {{-DAY, 30 * DAY}, {10 * DAY, 20 * DAY}, {31 * DAY, 0}}) {
      factory.licenseValidator =
          new DefaultLicenseValidator(factory.config, clockAt(start + elapsedAndRemaining[0]));
      assertEquals(elapsedAndRemaining[1], factory.licenseValidator.validateTrialPeriod(zkConnect));
    }
    // The validator set 31 days in is still installed, so this connection is refused with
    // LicenseExpiredException.
    try {
      factory.createConnection();
      fail("the trial has expired");
    } catch (LicenseExpiredException expected) {
      // expected
    }

    RsaJsonWebKey key = RsaJwkGenerator.generateJwk(2048);
    String license = license(key, System.currentTimeMillis() + 30 * DAY);
    try {
      // A token signed with a freshly generated key, not one the factory's validator accepts, is
      // refused as Invalid License.
      factory("confluent.license", license).createQueueConnection();
      fail("no licence passes the stand-in's key");
    } catch (LicenseValidator.ValidationFailedException expected) {
      assertEquals("Invalid License.", expected.getMessage());
    }
  }

  /**
   * Builds a compact JWS whose only claim is the expiration time, signed with the private half of
   * the key using RS256.
   */
  static String license(RsaJsonWebKey key, long expiration) throws Exception {
    JwtClaims claims = new JwtClaims();
    claims.setExpirationTime(NumericDate.fromMilliseconds(expiration));
    JsonWebSignature signature = new JsonWebSignature();
    signature.setPayload(claims.toJson());
    signature.setKey(key.getPrivateKey());
    signature.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    return signature.getCompactSerialization();
  }

  @Test
  public void licenseValidation() throws Exception {
    // A token keeps whole seconds.
    long now = System.currentTimeMillis() / 1000 * 1000;
    RsaJsonWebKey key = RsaJwkGenerator.generateJwk(2048);
    DefaultLicenseValidator validator =
        new DefaultLicenseValidator(new JMSClientConfig(settings()), clockAt(now));
    // The two-argument validateLicense checks against the public key given, so tokens signed with
    // the matching private key can pass.
    validator.validateLicense(license(key, now + DAY), key.getPublicKey());
    // An expiry equal to the clock's time is still accepted.
    validator.validateLicense(license(key, now), key.getPublicKey());

    String[][] refusals = {
        {license(key, now - DAY), "License expired on : "
            + new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - DAY))},
        {license(RsaJwkGenerator.generateJwk(2048), now + DAY), "Invalid License."},
        {"not a token", "Invalid License."}};
    for (String[] refusal : refusals) {
      try {
        validator.validateLicense(refusal[0], key.getPublicKey());
        fail(refusal[1]);
      } catch (LicenseValidator.ValidationFailedException expected) {
        assertEquals(refusal[1], expected.getMessage());
      }
    }
    // Settings that carry no licence mark the configuration as a trial.
    assertTrue(new JMSClientConfig(settings()).isTrial);
  }
}
