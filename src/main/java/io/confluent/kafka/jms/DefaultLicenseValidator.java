package io.confluent.kafka.jms;

import io.confluent.license.License;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.kafka.common.utils.Time;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;

/**
 * Checks a signed license against the embedded public key and the current time, or falls back to a
 * trial period tracked through ZooKeeper.
 */
class DefaultLicenseValidator implements LicenseValidator {

  private final JMSClientConfig config;
  private final Time time;

  DefaultLicenseValidator(JMSClientConfig config, Time time) {
    this.config = config;
    this.time = time;
  }

  /**
   * Validates a license.
   *
   * @param license the license to validate.
   * @throws ValidationFailedException if the license validation has failed.
   */
  @Override
  public void validateLicense(String license) throws ValidationFailedException {
    PublicKey publicKey;
    try {
      publicKey = License.loadPublicKey();
    } catch (NoSuchAlgorithmException | IOException | InvalidKeySpecException e) {
      throw new IllegalStateException("Internal license validation error", e);
    }
    validateLicense(license, publicKey);
  }

  /**
   * Validates a license.
   *
   * @param licenseStr the license to validate.
   * @param publicKey  the publicKey used to validate the license.
   * @throws ValidationFailedException if the license validation has failed.
   */
  void validateLicense(String licenseStr, PublicKey publicKey) throws ValidationFailedException {
    JwtClaims claims;
    try {
      claims = License.verify(publicKey, licenseStr);
    } catch (InvalidJwtException e) {
      throw new ValidationFailedException("Invalid License.", e);
    }

    long expirationTimeMs = License.getExpiration(claims);
    // A license stays valid up to and including its expiration millisecond; the time source is
    // injected so the check can be driven by a controlled clock.
    if (time.milliseconds() > expirationTimeMs) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      throw new ValidationFailedException(
          "License expired on : " + dateFormat.format(new Date(expirationTimeMs)));
    }
  }

  @Override
  public long validateTrialPeriod(String zkConnect) {
    ZkTrialPeriod trialPeriod = new ZkTrialPeriod(config, time);
    return trialPeriod.startOrVerify();
  }
}
