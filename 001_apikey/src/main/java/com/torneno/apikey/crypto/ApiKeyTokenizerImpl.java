/*
 * Signs and verifies tokens whose subject is a UUID string. Each call fetches the symmetric secret
 * from the repository, so a secret replaced after expiry takes effect on the next call. The class
 * also makes random UUID-shaped strings.
 */
package com.torneno.apikey.crypto;

import com.torneno.securetoken.Token;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.UUID;

public class ApiKeyTokenizerImpl implements ApiKeyTokenizer {

  private ApiKeySecretRepository apiKeySecretRepository;
  private static final SecureRandom random = new SecureRandom();

  public ApiKeyTokenizerImpl(ApiKeySecretRepository apiKeySecretRepository) {
    this.apiKeySecretRepository = apiKeySecretRepository;
  }

  @Override
  public String create(String uuid) {
    return Token.builder()
      .withSubject(uuid)
      .signSymmetric(apiKeySecretRepository.getApiKeySecret());
  }

  @Override
  public String verify(String token) {
    Token decoded = Token.verifier()
      .withToken(token)
      .verify(apiKeySecretRepository.getApiKeySecret());
    // Returns the "sub" claim, which is the value that create put in with withSubject.
    return decoded.getStringClaim("sub");
  }

  @Override
  public String createRandomUUIDString() {
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    ByteBuffer bb = ByteBuffer.wrap(bytes);
    // The 16 random bytes become the two 64-bit halves as they are. Unlike UUID.randomUUID, no
    // version or variant bits are set, so the text has UUID form but is not a version-4 UUID.
    return new UUID(bb.getLong(), bb.getLong()).toString();
  }
}
