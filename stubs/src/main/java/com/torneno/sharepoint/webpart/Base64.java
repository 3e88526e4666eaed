// Stand-in for the platform's Base64 object codec: serialises an object, gzips it when asked, and encodes it.
package com.torneno.sharepoint.webpart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class Base64 {
  public static final int GZIP = 2;

  private Base64() {}

  public static String encodeObject(Serializable object, int options) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (OutputStream out = (options & GZIP) != 0 ? new GZIPOutputStream(bytes) : bytes;
        ObjectOutputStream objects = new ObjectOutputStream(out)) {
      objects.writeObject(object);
    }
    return new String(java.util.Base64.getEncoder().encode(bytes.toByteArray()), StandardCharsets.US_ASCII);
  }

  public static Object decodeToObject(String encoded, String encoding) throws IOException, ClassNotFoundException {
    byte[] bytes = java.util.Base64.getDecoder().decode(encoded.getBytes(encoding));
    InputStream in = new ByteArrayInputStream(bytes);
    boolean gzipped = bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
    try (ObjectInputStream objects = new ObjectInputStream(gzipped ? new GZIPInputStream(in) : in)) {
      return objects.readObject();
    }
  }
}
