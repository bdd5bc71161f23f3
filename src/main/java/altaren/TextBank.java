/*
 * Loads up to 1400 bytes of text data and splits it into lines at four-byte markers that begin
 * with byte 13. Each line is kept as bytes with control characters turned into spaces, and getLine
 * decodes one line by its index.
 */
package altaren;

import java.io.IOException;
import java.io.InputStream;

public class TextBank {
  private byte[][] lines;

  public TextBank() {
    final byte[] assets = new byte[1400];
    // IO del archivo ---
    InputStream stream = getClass().getResourceAsStream("/altaren/dat/tx.dat");
    try {
      int count = 0;
      int read;
      // read may return fewer bytes than asked for, so this loops until the buffer is full or the
      // stream ends.
      while (count < assets.length && (read = stream.read(assets, count, assets.length - count)) > 0) {
        count += read;
      }
      this.lines = new byte[countLines(assets)][];
      parseLines(assets);
    } catch (IOException e) {
    }
    try {
      stream.close();
    } catch (IOException e) {
    }

  }

  public final String getLine(short id) {
    return (new String(this.lines[id]));
  }

  private final short countLines(byte[] assets) {
    short count = 0;
    for (int i = 0; i < assets.length; i++) {
      // A marker is a byte 13 whose byte two places later is 13 or 0, or one that sits in the last
      // two bytes. The extra 3 plus the loop step skip all four marker bytes.
      if (isLineStart(assets, (short) i)) {
        count++;
        i += 3;
      }
    }
    return count;
  }

  private final void parseLines(byte[] data) {
    short pos = 0;
    short line = 0;
    do {
      this.lines[line] = new byte[findLineEnd(data, pos)];
      pos = copyLine(data, pos, line++);
    }
    while (line < this.lines.length);
  }

  private final short findLineEnd(byte[] data, short pos) {
    short length = 0;
    while (true) {
      if (isLineStart(data, pos++)) {
        break;
      }
      length++;
    }
    return length;
  }

  private final short copyLine(byte[] data, short pos, short line) {
    int i = 0;
    while (i < this.lines[line].length) {
      this.lines[line][i] = ((data[pos] >= 32) || (data[pos] <= -1)) ? data[pos] : ((byte) 32);
      i++;
      pos++;
    }
    return ((short) (pos + 4));
  }

  private final boolean isLineStart(byte[] b, short i) {
    return (b[i] == 13) && (((i + 2 < b.length) && ((b[i + 2] == 13) || (b[i + 2] == 0))) || (i + 2 >= b.length));
  }
}
