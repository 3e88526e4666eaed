// Stand-in for the platform's secure token: an HS256 JWT, signed, verified and decoded with java-jwt.
package com.torneno.securetoken;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

public final class Token {
  private final DecodedJWT jwt;

  private Token(DecodedJWT jwt) {
    this.jwt = jwt;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Verifier verifier() {
    return new Verifier();
  }

  public static Decoder decoder() {
    return new Decoder();
  }

  public String getStringClaim(String name) {
    return jwt.getClaim(name).asString();
  }

  public static final class Builder {
    private String subject;

    public Builder withSubject(String subject) {
      this.subject = subject;
      return this;
    }

    public String signSymmetric(byte[] secret) {
      return JWT.create().withSubject(subject).sign(Algorithm.HMAC256(secret));
    }
  }

  public static final class Verifier {
    private String token;

    public Verifier withToken(String token) {
      this.token = token;
      return this;
    }

    public Token verify(byte[] secret) {
      try {
        return new Token(JWT.require(Algorithm.HMAC256(secret)).build().verify(token));
      } catch (SignatureVerificationException e) {
        throw new InvalidSignatureException(e.getMessage(), e);
      } catch (JWTVerificationException e) {
        throw new InvalidTokenException(e.getMessage(), e);
      }
    }
  }

  public static final class Decoder {
    private String token;

    public Decoder withToken(String token) {
      this.token = token;
      return this;
    }

    public Token decode() {
      try {
        return new Token(JWT.decode(token));
      } catch (JWTVerificationException e) {
        throw new InvalidTokenException(e.getMessage(), e);
      }
    }
  }
}
