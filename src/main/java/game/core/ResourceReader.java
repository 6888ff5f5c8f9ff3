/*
 * Loads a whole classpath resource into a byte array. readResource creates a static anchor
 * instance on first use, opens the resource stream through that instance's class, and readAll
 * copies bytes until the end of the stream. readResource returns null if any step throws.
 */
package game.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

public class ResourceReader extends DataInputStream
{
  public boolean eof;
  private static boolean initialized;
  private static ResourceReader anchor;

  public ResourceReader(InputStream parent)
  {
    super(parent);
    this.eof = false;
  }

  public static void initialize() {
    anchor = new ResourceReader(new ByteArrayInputStream(new byte[] { 0 }));
    initialized = true;
  }

  public static byte[] readResource(String resource) {
    try {
      if (!initialized) {
        initialize();
      }
      ResourceReader reader = new ResourceReader(anchor.getClass().getResourceAsStream(resource));
      byte[] content = reader.readAll();
      reader.close();
      reader = null;
      System.gc();
      return content;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public byte[] readAll() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      while (true) {
        // The loop ends only through EOFException, which sets eof and returns the bytes read; any
        // other exception yields null.
        int data = readByte();
        out.write(data);
      }
    } catch (EOFException e) {
      this.eof = true;
      return out.toByteArray();
    } catch (Exception e) {
    }
    return null;
  }
}
