/*
 * STAND-IN for the maker's licence library, which no registry serves. It holds only the members
 * DefaultLicenseValidator calls. The maker's public key is not here and none is made up for it:
 * loadPublicKey() returns the public half of a key pair made on each call and drops the private
 * half, so every licence string is refused as "Invalid License.".
 */
package io.confluent.license;

import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

public class License {

  /**
   * Checks the signature of a licence token and returns its claims. No times are checked here.
   */
  public static JwtClaims verify(PublicKey publicKey, String license) throws InvalidJwtException {
    return new JwtConsumerBuilder()
        .setVerificationKey(publicKey)
        .setSkipAllValidators()
        .build()
        .processToClaims(license);
  }

  /**
   * @return the expiration of the licence, in epoch milliseconds.
   */
  public static long getExpiration(JwtClaims claims) {
    try {
      NumericDate expiration = claims.getExpirationTime();
      if (null == expiration) {
        throw new IllegalArgumentException("The license has no expiration.");
      }
      return expiration.getValueInMillis();
    } catch (MalformedClaimException e) {
      throw new IllegalArgumentException("The license has no valid expiration.", e);
    }
  }

  public static PublicKey loadPublicKey()
      throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    return generator.generateKeyPair().getPublic();
  }
}
