/*
 * Holds strings in a Hashtable filled from line-based UTF-8 resources. loadStrings creates the
 * table and keys each line after the first by its running number; loadProperties adds trimmed
 * "key: value" pairs to that table, so loadStrings must run before it and before getString. reset
 * drops the table and zeroes the numbering.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.enhance.MIDPHelper;

public class StringTable {
  int entryCount = 0;
  private Hashtable table = null;

  // Returns the next line without CR/LF, or null at end of stream or on error.
  private static String readLine(InputStream r) {
    byte[] buffer = new byte[1024];
    int count = 0;
    int c = -1;
    String line = null;
    try {
      do {
        c = r.read();
        if ((c != 0x0D) && (c != 0x0A)) {
          buffer[count] = (byte) c;
          count++;
        }
        if (c == 0x0A) {
          return new String(buffer, 0, count, "UTF-8");
        }
      } while (c != -1);
    } catch (Exception ex) {
    }
    return line;
  }

  public String getString(String key, String defaultValue) {
    String val = (String) table.get(key);
    return (val != null) ? val : defaultValue;
  }

  public void reset() {
    entryCount = 0;
    if (table != null) {
      table.clear();
      table = null;
    }
  }

  public void loadStrings(String filepath) {
    table = new Hashtable();
    DataInputStream dis = new DataInputStream(
        MIDPHelper.b("".getClass(), filepath));
    try {
      // The first line is skipped.
      readLine(dis);
      while (true) {
        String line = readLine(dis);
        if (line == null) {
          break;
        }
        String value = line.substring(0, line.length());
        // Keys are entryCount as text ("0", "1", ...); only reset zeroes it, so loading again
        // without reset continues the numbering.
        String key = new StringBuffer().append(entryCount).append("").toString();
        table.put(key, value);
        entryCount++;
      }
    } catch (Exception ex) {
    } finally {
      try {
        dis.close();
      } catch (Exception ex) {
      }
    }
  }

  public void loadProperties(String filepath) {
    DataInputStream dis = new DataInputStream(
        MIDPHelper.b("".getClass(), filepath));
    try {
      while (true) {
        String line = readLine(dis);
        if (line == null) {
          break;
        }
        // Lines of two characters or fewer, lines starting with '/' and lines without ':' are
        // skipped; the split is at the first colon, and a repeated key overwrites the earlier
        // value.
        if ((line.length() > 2) && (line.charAt(0) != '/')) {
          int i = line.indexOf(":");
          if (i != -1) {
            String key = line.substring(0, i);
            String value = line.substring(i + 1, line.length());
            key = key.trim();
            value = value.trim();
            table.put(key, value);
          }
        }
      }
    } catch (Exception ex) {
    } finally {
      try {
        dis.close();
      } catch (Exception ex) {
      }
    }
  }
}
