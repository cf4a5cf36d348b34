/*
 * Static helpers for a 240x320 canvas game: integer trigonometry over a 256-step circle backed by
 * the UiConstants lookup tables, cheap distance estimates, rectangle and line tests, clipped
 * drawing routines, big-endian array serialization and resource image loading. Two rectangle
 * layouts recur: short[] holds {minX, minY, maxX, maxY}, while int[] boxes keep x, y, width and
 * height at indices 1 to 4. Drawing helpers that narrow the clip reset it to the full 240x320
 * screen before returning. The random source, the scrolling-text position and resourceTitle are
 * static state shared by every caller.
 */
package game;

import com.game.core.font.TextRenderer;
import com.game.core.common.UiConstants;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;
import com.valvotia.ui.UITools;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

public class GameUtils {
  public static final int FLAG_A = 2, FLAG_B = 4, FLAG_C = 8;
  final static String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  public final static int STATE_OFF = 0, STATE_ON = 1, STATE_ACTIVE = 1;
  public static String resourceTitle;
  static Random random = new Random();
  /**
   * Scroll state shared by all drawScrollingText calls, so only one scrolling string can advance
   * at a time.
   */
  private static int scrollOffset = 0;
  private static String scrollText = "";
  /**
   * Letters occupy ALPHANUMERIC indices 0 to 25 and digits start at 26.
   */
  final static int DIGIT_BASE_INDEX = ALPHANUMERIC.indexOf('0');
  final static int UPPER_BASE_INDEX = ALPHANUMERIC.indexOf('A');
  final static int LOWER_BASE_INDEX = ALPHANUMERIC.indexOf('a');
  final static int ALPHANUMERIC_LENGTH = ALPHANUMERIC.length();
  public static Vector cache = new Vector(1);

  /**
   * The result lies in min..max with both ends included; randomRange(3, 5) takes abs(next) % 3 and
   * adds 3.
   */
  public static int randomRange(int min, int max) {
    return Math.abs(random.nextInt()) % ((max - min) + 1) + min;
  }

  /**
   * Returns the direction of (dx, dy) on a 256-step circle with 64 steps per quarter; a zero
   * vector gives 0.
   */
  public static int angleOf(int dx, int dy) {
    int angle = 0;
    if ((dx != 0) || (dy != 0)) {
      int absDx = dx >= 0 ? dx : -dx;
      int absDy = dy >= 0 ? dy : -dy;
      // The smaller-over-larger ratio, scaled by 4096, is matched in the tangent table, so the
      // shallow case yields 0..32 and the steep case mirrors it to 64 minus that index.
      if (absDx >= absDy)
        angle = nearestTableIndex((absDy << 12) / absDx);
      else
        angle = 64 - nearestTableIndex((absDx << 12) / absDy);

      // Quadrant fix-up: dy negative with dx non-negative mirrors to 256 - angle, dx negative with
      // dy non-negative mirrors to 128 - angle, and both negative add 128.
      if (dx >= 0) {
        if (dy < 0)
          angle = 256 - angle;
      } else {
        if (dy >= 0)
          angle = 128 - angle;
        else
          angle += 128;
      }
    }
    return angle;
  }

  /**
   * angle is expected in 0..256; it is folded into table index 0..64 (200 becomes 56, 100 becomes
   * 28), and the 4096-scaled table value times radius is shifted back down by 12 bits. Angles
   * outside 0..256 produce an index outside the table.
   */
  public static int cosFixed(int radius, int angle) {
    int index = angle;
    if (index >= 128)
      index = 256 - index;
    if (index > 64)
      index = 128 - index;
    int value = (radius * UiConstants.COSINE_TABLE[index]) >> 12;
    // Cosine is negative strictly between 64 and 192, the second and third quarters.
    return (angle > 64) && (angle < 192) ? -value : value;
  }

  /**
   * Same folding as cosFixed, but the sign flips only for angles above 128, the lower half of the
   * circle.
   */
  public static int sinFixed(int radius, int angle) {
    int index = angle;
    if (index >= 128)
      index = 256 - index;
    if (index > 64)
      index = 128 - index;
    int result = (radius * UiConstants.SINE_TABLE[index]) >> 12;
    return (angle > 128) ? -result : result;
  }

  /**
   * Treats dy as degrees and returns a parabola peaking at 8100 (90 squared) rather than a table
   * value; dx == 0 shifts the folded angle by 90 and dx == 1 flips the sign in the second quarter.
   * Examples: dx=1, dy=30 gives 8100 - 900 = 7200; dx=0, dy=30 folds to 60 and gives 4500; dx=1,
   * dy=120 folds to 60 with sign -1, giving -4500.
   */
  public static int arcCurve(int dx, int dy) {
    while (dy > 360)
      dy -= 360;
    int sign = 1;
    if (dy >= 180) {
      dy -= 180;
      sign = -1;
    }
    if (dy > 90) {
      dy = 180 - dy;
      if (dx == 1)
        sign *= -1;
    }
    if (dx == 0)
      dy = 90 - dy;
    return sign * ((90 * 90) - dy * dy);
  }

  public static int distanceApprox(int a, int b) {

    a = (a < 0) ? -a : a;
    b = (b < 0) ? -b : b;

    int min;
    if (a > b) {
      min = b;
    } else {
      min = a;
    }

    // Larger value plus 3/8 of the smaller, built from shifts: a=3, b=4 gives 7 - 1 - 0 + 0 = 6,
    // and a=b=100 gives 200 - 50 - 25 + 12 = 137 against a true 141.
    return a + b - (min >> 1) - (min >> 2) + (min >> 3);
  }

  /**
   * Same estimate as distanceApprox, with the smaller value chosen by y < x.
   */
  public static int distanceApproxAlt(int x, int y) {
    x = (x < 0) ? -x : x;
    y = (y < 0) ? -y : y;
    int min = 0;
    if (y < x) {
      min = y;
    } else {
      min = x;
    }
    return x + y - (min >> 1) - (min >> 2) + (min >> 3);
  }

  public static int approxMagnitude(int dx, int dy) {
    dx = dx >= 0 ? dx : -dx;
    dy = dy >= 0 ? dy : -dy;
    if (dx < dy) {
      int temp = dx;
      dx = dy;
      dy = temp;
    }
    // Weights the larger component by 246/256 and the smaller by 102/256; dx=3, dy=4 swaps to 4
    // and 3, giving (984 + 306) >> 8 = 5.
    return (dx * 256 + dx * 8 - dx * 16 - dx * 2 + dy * 128 - dy * 32
        + dy * 8 - dy * 2) >> 8;
  }

  public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
    // Big-endian: b0 is the most significant byte, and each byte is masked to stop sign extension.
    return (b0 & 255) << 24 | (b1 & 255) << 16 | (b2 & 255) << 8 | (b3 & 255);
  }

  // Outcode of a point against a rectangle: 1 below maxY, 2 above minY, 4 right of maxX, 8 left of minX
  public static int regionCode(int x, int y, int minX, int minY, int maxX, int maxY) {
    int code = 0;
    if (y > maxY) {
      code = 1;
    }
    if (y < minY) {
      code |= 2;
    }
    if (x > maxX) {
      code |= 4;
    }
    if (x < minX) {
      code |= 8;
    }
    return code;
  }

  /**
   * Fills a full-width band of the 240-pixel screen from y down by height, then restores the
   * full-screen clip.
   */
  public static void fillBand(Graphics g, int color, int y, int height) {
    g.setClip(0, y, 240, height);
    g.setColor(color);
    g.fillRect(0, y, 240 - 0, height);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * img is a horizontal strip of ten equal digit cells for '0' to '9', and every char of str must
   * be a digit; anchor 20 is TOP | LEFT.
   */
  public static final void drawNumberImage(Graphics g, Image img, String str, int[] boxParams) {
    int digitW = img.getWidth() / 10;
    int h = img.getHeight();
    int x = boxParams[1];
    int y = boxParams[2];
    for (int i = 0; i < str.length(); i++) {
      str.charAt(i);
      int val = str.charAt(i) - '0';
      g.setClip(x + i * digitW, y, digitW, h);
      // A one-cell clip sits at the digit's slot and the strip is shifted left so only cell val
      // shows: with digitW=8, x=50, i=1 and val=3 the clip starts at 58 and the strip is drawn at
      // 34, exposing strip pixels 24..31.
      g.drawImage(img, (x + i * digitW) - (val * digitW), y, 20);
    }
    g.setClip(0, 0, 240, 320);
  }

  /**
   * Draws a translucent white panel at (10, 106) sized 220 by 106, the message wrapped inside it,
   * and optional soft-key labels at y 212: negative at the left (anchor 36, BOTTOM | LEFT) and
   * positive at the right edge (anchor 40, BOTTOM | RIGHT). A null label is not drawn.
   */
  public static final void drawDialog(Graphics g, String msg, String negative, String positive, int textColor, int shadowColor) {
    g.setClip(0, 0, 240, 320);
    // fillQuad passes the full ARGB value, including the 0x90 alpha, to the polygon fill.
    fillQuad(g, 10, 223 - 117, 220, 117 - 11, 0x90FFFFFF);
    UITools.drawWrappedText(g, msg, 0, 10, 116, 220, 116, 17, textColor,
        shadowColor);
    if (negative != null) {
      drawShadowedText(g, negative, 15, 320 - 108, 36, textColor, shadowColor);
    }
    if (positive != null) {
      drawShadowedText(g, positive, 240 - 15, 320 - 108, 40, textColor,
          shadowColor);
    }
  }

  /**
   * Draws one-pixel lines across the box, rows when vertical and columns otherwise, one per pixel
   * of height or width. c is a 10-bit fixed-point factor starting at 1024 (1.0); each line sets
   * every channel to end + (current - end) * c / 1024 and then c drops by a, so the gap to
   * endColor shrinks by a compounding factor while the first line keeps startColor.
   */
  public static final void drawGradient(Graphics g, int[] boxParams, int startColor, int endColor, boolean vertical) {
    int r1 = (startColor >> 16) & 255, g1 = (startColor >> 8) & 255, b1 = (startColor >> 0) & 255, a1 = (startColor >> 24) & 255, r2 = (endColor >> 16) & 255, g2 = (endColor >> 8) & 255, b2 = (endColor >> 0) & 255, a2 = (endColor >> 24) & 255;
    int x = boxParams[1], y = boxParams[2], width = boxParams[3], height = boxParams[4], c = 1024, a = 1024,
        n = 1;
    if (vertical)
      n = (height / n);
    else
      n = (width / n);
    // a = 1024 / n / 6, at least 1: for n = 64 that is 16 / 6 = 2, so c runs 1024, 1022, 1020 and
    // onward.
    a /= n;
    a /= 6;
    if (a <= 0)
      a = 1;
    for (int j = 0; j < n; j++) {
      r1 = (((r1 - r2) * c) + (r2 << 10)) >> 10;
      g1 = (((g1 - g2) * c) + (g2 << 10)) >> 10;
      b1 = (((b1 - b2) * c) + (b2 << 10)) >> 10;
      a1 = (((a1 - a2) * c) + (a2 << 10)) >> 10;
      g.setColor(((a1 << 24) & 0xff000000) | ((r1 << 16) & 0x00ff0000) | ((g1 << 8) & 0x0000ff00)
          | ((b1 << 0) & 0x000000ff));
      if (vertical)
        g.fillRect(x, y, width, 1);
      else
        g.fillRect(x, y, 1, height);
      if (c > 0)
        c -= a;
      if (vertical)
        y += 1;
      else
        x += 1;
    }
  }

  /**
   * Writes a short length, then each value big-endian; readIntArray reads the length back as a
   * signed short, so arrays must stay below 32768 elements.
   */
  public static final void writeIntArray(int[] array, DataOutputStream dos) throws IOException {
    int len = array.length;
    dos.writeShort(len);
    for (int i = 0; i < len; i++) {
      dos.writeInt(array[i]);
    }
  }

  /**
   * Assembles nBytes big-endian bytes from bytes[p] on; masking each shifted byte keeps sign
   * extension out. Only 1- and 2-byte values are sign-extended afterwards, so a 3-byte value stays
   * positive. Example: {0xFF, 0xFE} with nBytes 2 builds 0xFFFE, which the short cast turns into
   * -2.
   */
  public static final int readSignedInt(byte[] bytes, int p, int nBytes) {
    int value = 0, val = 0;
    int shift = 0;
    for (int i = nBytes - 1; i >= 0; i--) {
      shift = ((nBytes - i - 1) << 3);
      val = ((bytes[p + i] << shift) & (0xFF << shift));
      value |= val;
    }
    switch (nBytes) {
      case 1:
        value = (byte) value;
        break;
      case 2:
        value = (short) value;
        break;
      case 3:
        break;
      case 4:
        break;
    }
    return value;
  }

  /**
   * Draws each string on GameCanvas.frameGraphics, stepping down by UiConstants.FONT_LAST_ROW per
   * line.
   */
  public static void drawTextLines(String[] lines, int x, int y, int textColor, int shadowColor, int anchor) {
    for (int i = 0; i < lines.length; i++)
      drawShadowedText(GameCanvas.frameGraphics, lines[i], x, y + UiConstants.FONT_LAST_ROW * i, anchor, textColor,
          shadowColor);
  }

  /**
   * Moves both corners of an {x1, y1, x2, y2} rectangle in place; the compound assignments narrow
   * to short, so sums past 32767 wrap.
   */
  public static final void offsetRect(short[] rect, int dx, int dy) {
    rect[0] += dx;
    rect[2] += dx;

    rect[1] += dy;
    rect[3] += dy;
  }

  /**
   * Reads the layout writeShortMatrix produces: a short row count, then per row a short length
   * followed by that many shorts, so rows may differ in length.
   */
  public static final short[][] readShortMatrix(DataInputStream dis) throws IOException {
    short length = dis.readShort();
    short[][] array = new short[length][];
    for (int i = 0; i < length; i++) {
      array[i] = new short[dis.readShort()];
      for (int ii = 0; ii < array[i].length; ii++)
        array[i][ii] = dis.readShort();
    }
    return array;
  }

  /**
   * Same layout as readShortMatrix with int elements, matching writeIntMatrix.
   */
  public static final int[][] readIntMatrix(DataInputStream dis) throws IOException {
    short length = dis.readShort();
    int[][] array = new int[length][];
    for (int i = 0; i < length; i++) {
      array[i] = new int[dis.readShort()];
      for (int ii = 0; ii < array[i].length; ii++)
        array[i][ii] = dis.readInt();
    }
    return array;
  }

  /**
   * Counterpart of readShortArray: a short length, then each element.
   */
  public static final void writeShortArray(short[] array, DataOutputStream dos) throws IOException {
    int len = array.length;
    dos.writeShort(len);
    for (int i = 0; i < len; i++) {
      dos.writeShort(array[i]);
    }
  }

  public static final void writeIntMatrix(int[][] matrix, DataOutputStream dos) throws IOException {
    int len = matrix.length;
    dos.writeShort(len);
    for (int i = 0; i < len; i++) {
      dos.writeShort(matrix[i].length);
      for (int ii = 0; ii < matrix[i].length; ii++) {
        dos.writeInt(matrix[i][ii]);
      }
    }
  }

  public static final void writeShortMatrix(short[][] matrix, DataOutputStream dos) throws IOException {
    int len = matrix.length;
    dos.writeShort(len);
    for (int i = 0; i < len; i++) {
      dos.writeShort(matrix[i].length);
      for (int ii = 0; ii < matrix[i].length; ii++) {
        dos.writeShort(matrix[i][ii]);
      }
    }
  }

  /**
   * Instance method with max excluded, so randomInRange(0, 2) yields 0 or 1; equal bounds return
   * min without drawing a number.
   */
  public int randomInRange(int min, int max) {
    return min != max ? min + Math.abs(random.nextInt()) % (max - min) : min;
  }

  /**
   * Picks the sign first with a fair coin, then a magnitude in [min, max), so randomSigned(2, 5)
   * yields 2..4 or -4..-2.
   */
  public int randomSigned(int min, int max) {
    return randomInRange(0, 2) == 0 ? randomInRange(min, max) : -randomInRange(min, max);
  }

  /**
   * Box layout x, y, width, height at indices 1..4; the far edges x + width and y + height count
   * as inside.
   */
  public static boolean isPointInRect(int x, int y, int[] rect) {
    return isInsideRect(x, y, rect[1], rect[2], rect[3] + rect[1], rect[4] + rect[2]);
  }

  public static boolean rectsOverlap(short[] rect1, short[] rect2) {
    // A rectangle with zero width never overlaps anything; zero height is not checked.
    if ((rect1[0] == rect1[2]) || (rect2[0] == rect2[2])) {
      return false;
    }

    // Edges are compared with strict inequalities, so rectangles that only touch along a side
    // count as overlapping.
    if ((rect1[0] > rect2[2]) || (rect1[2] < rect2[0]) || (rect1[1] > rect2[3])
        || (rect1[3] < rect2[1])) {
      return false;
    }

    return true;
  }

  /**
   * Breaks per character, not per word: a character starts a new line when it would push the
   * current one past maxWidth, so with 6-pixel characters and maxWidth 20, "ABCD" gives "ABC" and
   * "D". Empty text returns null.
   */
  static String[] wrapText(String text, Font font, int maxWidth) {
    String[] lines = null;
    Vector lineVector = new Vector(10, 5);
    StringBuffer currentLine = new StringBuffer();
    int i = 0;
    int textLen = text.length();

    for (i = 0; i < textLen; i++) {
      char ch = text.charAt(i);
      // '|' and '&' force a break and are dropped; two in a row produce an empty line.
      if (ch == '|' || ch == '&') {
        lineVector.addElement(currentLine.toString());
        currentLine.delete(0, currentLine.length());
      } else {
        int len = font.stringWidth(currentLine.toString());
        len += font.charWidth(ch);
        if (len > maxWidth) {
          lineVector.addElement(currentLine.toString());
          currentLine.delete(0, currentLine.length());
        }

        currentLine.append(ch);
      }
    }

    if (i == textLen) {
      if (currentLine.length() > 0) {
        lineVector.addElement(currentLine.toString());
      }
    }

    int lineCount = lineVector.size();
    if (lineCount > 0) {
      lines = new String[lineCount];
      for (i = 0; i < lineCount; i++) {
        lines[i] = (String) lineVector.elementAt(i);
      }
    }

    return lines;
  }

  /**
   * Binary search over TAN_TABLE indices 0..32, which must be ascending; five probes narrow
   * left and right to neighbors, and the closer one wins, ties going left.
   */
  public static int nearestTableIndex(int angle) {
    int left = 0;
    int right = 32;
    int index = 16;

    for (int step = 16; step > 0;) {
      step >>= 1;
      if (UiConstants.TAN_TABLE[index] > angle) {
        right = index;
        index -= step;
      } else {
        left = index;
        index += step;
      }
    }

    // distLeft measures the gap up to TAN_TABLE[right] and distRight the gap down to
    // TAN_TABLE[left], whatever the names suggest.
    int distLeft = UiConstants.TAN_TABLE[right] - angle;
    int distRight = angle - UiConstants.TAN_TABLE[left];
    return (distLeft < distRight) ? right : left;
  }

  /**
   * The line through (x1, y1) and (x2, y2) is written as a*x + b*y + c = 0 and the distance is
   * |a*px + b*py + c| over approxMagnitude(a, b): for (0, 5) against (0, 0)-(10, 0), a=0, b=10,
   * c=0, giving 50 / 9 = 5. A zero-length segment falls back to the distance from (x1, y1).
   */
  public static int distanceToLine(int px, int py, int x1, int y1, int x2, int y2) {
    int a = y1 - y2;
    int b = x2 - x1;
    int c = (x1 * y2) - (x2 * y1);
    if ((a == 0) && (b == 0)) {
      return approxMagnitude(px - x1, py - y1);
    } else {
      return (int) (Math.abs((long) (a * px + b * py + c)) / approxMagnitude(a, b));
    }
  }

  /**
   * Returns null for a null source and the source unchanged when it is shorter than find.
   */
  public static String replaceAll(String source, String find, String replace) {
    String newstr = "";
    String buffer = "";

    if (source == null)
      return null;
    if (source.length() < find.length())
      return source;

    int len = source.length();
    int findlen = find.length();

    // At each i the next findlen characters form buffer; on a match replace is appended and i
    // skips past the matched text, otherwise one source character is copied, so "aXb" with "X" to
    // "Y" gives "aYb".
    for (int i = 0; i < len; i++) {
      if (len - findlen >= i) {
        for (int j = 0; j < findlen; j++)
          buffer = buffer + source.charAt(i + j);
      }

      if (buffer.endsWith(find)) {
        newstr += replace;
        i += findlen - 1;
        buffer = replace;
      } else {
        newstr += source.charAt(i);
        buffer = "";
      }
    }
    return newstr;
  }

  public static short bytesToShort(byte b0, byte b1) {
    return (short) ((b0 << 8) | (b1 & 0xff));
  }

  /**
   * Fills the rectangle as a four-point polygon through Nokia DirectGraphics, which takes an ARGB
   * colour.
   */
  public static final void fillQuad(Graphics g, int x, int y, int width, int height, int color) {
    int[] xs = { x, x + width, x + width, x };
    int[] ys = { y, y, y + height, y + height };

    DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, 0x04, color);
  }

  /**
   * Grows dest in place to the bounding box of dest and src; src is left as it was.
   */
  public static void unionRect(short[] dest, short[] src) {
    dest[0] = dest[0] < src[0] ? dest[0] : src[0];
    dest[1] = dest[1] < src[1] ? dest[1] : src[1];
    dest[2] = dest[2] > src[2] ? dest[2] : src[2];
    dest[3] = dest[3] > src[3] ? dest[3] : src[3];
  }

  /**
   * Edges are inclusive; containsPointXY performs the same test with the arguments reordered.
   */
  public static boolean containsPoint(int x, int y, short[] rect) {
    return (x >= rect[0]) && (x <= rect[2]) && (y >= rect[1]) && (y <= rect[3]);
  }

  // Only computes glyph indices for each character; nothing is drawn.
  static void drawCharsRange(Graphics g, String text, int start, int end, int x, int y) {
    for (int i = start; i < end; i++) {
      int ch = text.charAt(i);
      int charIndex;
      if ((ch >= 97) && (ch <= 122)) {
        // lower case
        charIndex = (ch - 97) + UPPER_BASE_INDEX;
      } else if ((ch >= 65) && (ch <= 90)) {
        // upper case
        charIndex = (ch - 65) + UPPER_BASE_INDEX;
      }

      if ((ch >= 0x30) && (ch <= 0x39)) {
        // digit
        charIndex = (ch - 0x30) + DIGIT_BASE_INDEX;
      } else {
        // not a digit
        charIndex = ALPHANUMERIC.indexOf(ch);
      }
    }
  }

  public static boolean containsPointXY(short[] rect, int x, int y) {
    if ((rect[0] <= x) && (rect[2] >= x) && (rect[1] <= y) && (rect[3] >= y)) {
      return true;
    } else {

      return false;
    }
  }

  /**
   * Marquee: each call draws str shifted left by scrollOffset, then advances it 6 pixels. Once the
   * offset passes the text width it jumps to -width so the text re-enters from the right: with
   * width 100 and text 60 wide the offsets run 0, 6, ... 60, 66, then -100. Null input draws
   * nothing.
   */
  public static final void drawScrollingText(Graphics g, String str, int x, int y, int width, int height,
      int fontColor, int shadowColor) {
    if (str != null && str != "") {
      // A different string restarts at offset 0, so alternating two strings between calls keeps
      // both at 0.
      if (!scrollText.equals(str)) {
        scrollOffset = 0;
        scrollText = str;
      }
      // The clip is 3 pixels narrower than the box.
      g.setClip(x, y, width - 3, height);
      drawShadowedText(g, str, x - scrollOffset, y, 20, fontColor, shadowColor);
      scrollOffset += 6;
      if (scrollOffset > UiConstants.FONT_DEFAULT.stringWidth(str)) {
        scrollOffset = -width;
      }
      g.setClip(0, 0, 240, 320);
    }
  }

  /**
   * Corners may come in either order, and both edges are inclusive.
   */
  public static final boolean isInsideRect(int x, int y, int x1, int y1, int x2, int y2) {
    boolean a, b;
    if (x1 > x2) {
      a = ((x <= x1) && (x >= x2));
    } else {
      a = ((x >= x1) && (x <= x2));
    }
    if (y1 > y2) {
      b = ((y <= y1) && (y >= y2));
    } else {
      b = ((y >= y1) && (y <= y2));
    }
    return a && b;
  }

  // Cohen-Sutherland test: true if the segment touches the rectangle
  public static boolean clipLine(int x1, int y1, int x2, int y2, int minX, int minY, int maxX, int maxY) {
    int code1 = regionCode(x1, y1, minX, minY, maxX, maxY);
    int code2 = regionCode(x2, y2, minX, minY, maxX, maxY);
    boolean accept = false;
    while (true) {
      if ((code1 | code2) == 0) {
        accept = true;
        break;
      } else if ((code1 & code2) != 0) {
        break;
      } else {
        // Each pass moves one outside endpoint onto the boundary named by its lowest set bit;
        // since code1 & code2 is 0 here, the other endpoint lies across that boundary, so the
        // divisor is never zero. Intersections use truncating integer division.
        int outcodeOut = code1 != 0 ? code1 : code2;
        int x = 0, y = 0;

        if ((outcodeOut & 1) != 0) {
          x = x1 + (x2 - x1) * (maxY - y1) / (y2 - y1);
          y = maxY;
        } else if ((outcodeOut & 2) != 0) {
          x = x1 + (x2 - x1) * (minY - y1) / (y2 - y1);
          y = minY;
        } else if ((outcodeOut & 4) != 0) {
          y = y1 + (y2 - y1) * (maxX - x1) / (x2 - x1);
          x = maxX;
        } else if ((outcodeOut & 8) != 0) {
          y = y1 + (y2 - y1) * (minX - x1) / (x2 - x1);
          x = minX;
        }

        if (outcodeOut == code1) {
          x1 = x;
          y1 = y;
          code1 = regionCode(x1, y1, minX, minY, maxX, maxY);
        } else {
          x2 = x;
          y2 = y;
          code2 = regionCode(x2, y2, minX, minY, maxX, maxY);
        }
      }
    }
    return accept;
  }

  /**
   * Plots one pixel per column while x1 < x2, using decision value d; y only increases, by at most
   * one per column, so it follows left-to-right lines that go down the screen no steeper than 45
   * degrees. A horizontal line keeps d = b >= 0 and never steps down; a 45-degree line has e = 0
   * and steps diagonally every column. If x2 <= x1 only the start pixel is drawn.
   */
  public static void drawLineBresenham(Graphics g, int x1, int y1, int x2, int y2, int color) {
    int a = y1 - y2;
    int b = x2 - x1;
    int d = 2 * a + b;
    int ne = 2 * a;
    int e = 2 * (a + b);
    g.setColor(color);
    g.drawLine(x1, y1, x1, y1);
    while (x1 < x2) {
      if (d < 0) {
        x1 += 1;
        y1 += 1;
        d += e;
      } else {
        x1 += 1;
        d += ne;
      }
      g.setColor(color);
      g.drawLine(x1, y1, x1, y1);
    }
  }

  /**
   * Walks the segment in 8.8 fixed point and returns false at the first sample on a tile of type
   * 10, tiles being 16 pixels square; the start point itself is not sampled.
   */
  public static boolean isPathClear(int x1, int y1, int x2, int y2) {
    boolean pathClear = true;
    int xIncr = x2 - x1;
    int yIncr = y2 - y1;
    // About two samples per 16-pixel tile along the longer axis, at least one: (0, 0) to (64, 0)
    // takes 8 steps of 8 pixels, probing x = 8, 16, ... 64.
    int steps = Math.max(Math.abs(xIncr / 16), Math.abs(yIncr / 16)) << 1;
    steps = steps < 1 ? 1 : steps;
    xIncr = (xIncr << 8) / steps;
    yIncr = (yIncr << 8) / steps;
    x1 = x1 << 8;
    y1 = y1 << 8;
    for (int i = 0; i < steps; i++) {
      x1 += xIncr;
      y1 += yIncr;
      if (GameCanvas.mapDraw.mapData.getTileType((x1 >> 8) / 16, (y1 >> 8) / 16) == 10) {
        pathClear = false;
        break;
      }
    }
    return pathClear;
  }

  /**
   * Midpoint circle around the canvas origin: one octant is worked out and mirrored into all
   * eight; ex is the decision value, starting at 1 - radius.
   */
  public static void drawCircleOutline(Graphics g, int radius, int color) {
    int x = 0, y = radius;
    int ex = 1 - y;
    g.setColor(color);
    g.drawLine(0, radius, 0, radius);
    g.drawLine(radius, 0, radius, 0);
    g.drawLine(0, -radius, 0, -radius);
    g.drawLine(-radius, 0, -radius, 0);
    // Example radius 3: ex starts at -2 and moves x to 1, plotting (1, 3); ex is then 1, so x and
    // y both step to 2, (2, 2) is plotted and the loop ends.
    while (x < y) {
      if (ex < 0) {
        ex = ex + x * 2 + 3;
        x = x + 1;
      } else {
        ex = ex + (x - y) * 2 + 5;
        x = x + 1;
        y = y - 1;
      }
      g.setColor(color);
      g.drawLine(x, y, x, y);
      g.drawLine(y, x, y, x);
      g.drawLine(-x, y, -x, y);
      g.drawLine(-y, x, -y, x);
      g.drawLine(x, -y, x, -y);
      g.drawLine(y, -x, y, -x);
      g.drawLine(-x, -y, -x, -y);
      g.drawLine(-y, -x, -y, -x);
    }
  }

  /**
   * x == -1 centres msg on the 240-pixel screen using the FONT_DEFAULT width. A negative
   * shadowColor skips the shadow; otherwise it is drawn at (x+1, y), (x-1, y), (x+1, y+1) and
   * (x+1, y-1) before the text goes on top.
   */
  public static void drawShadowedText(Graphics g, String msg, int x, int y, int anchor, int textColor, int shadowColor) {
    if (x == -1) {
      x = (240 - UiConstants.FONT_DEFAULT.stringWidth(msg)) / 2;
    }

    if (shadowColor >= 0) {
      TextRenderer.drawTextColored(g, msg, (x + 1), y, anchor, shadowColor);
      TextRenderer.drawTextColored(g, msg, (x - 1), y, anchor, shadowColor);
      TextRenderer.drawTextColored(g, msg, (x + 1), y + 1, anchor, shadowColor);
      TextRenderer.drawTextColored(g, msg, (x + 1), y - 1, anchor, shadowColor);
    }

    TextRenderer.drawTextColored(g, msg, x, y, anchor, textColor);
  }

  /**
   * Loads /bin/<imgName>.png; any failure returns null.
   */
  public static final Image loadBinImage(String imgName) {
    Image bmp = null;
    try {
      bmp = Image.createImage(new StringBuffer("/bin/").append(imgName).append(".png")
          .toString());
    } catch (Exception e) {
    }
    return bmp;
  }

  /**
   * Loads /<imgName>.png from the root, returning null on any failure.
   */
  public static final Image loadImage(String imgName) {
    Image bmp = null;
    try {
      bmp = Image.createImage(new StringBuffer("/").append(imgName).append(".png")
          .toString());
    } catch (Exception e) {
    }
    return bmp;
  }

  /**
   * The resource under /res/bfpic/ begins with a UTF string, kept in resourceTitle, followed by
   * image bytes. On failure the stack trace is printed and null is returned, while resourceTitle
   * may already hold the new string.
   */
  public static final Image loadPicResource(String filepath) {
    DataInputStream dis = new DataInputStream(
        MIDPHelper.b(filepath.getClass(),
            new StringBuffer().append("/res/bfpic/").append(filepath).toString()));
    Image image = null;
    try {
      resourceTitle = dis.readUTF();
      // The image size is taken from available(), so the stream must report every remaining byte
      // at once.
      byte[] bytes = new byte[dis.available()];
      dis.readFully(bytes);
      image = Image.createImage(bytes, 0, bytes.length);
      dis.close();

    } catch (Exception e) {
      e.printStackTrace();
      try {
        dis.close();
      } catch (Exception closeFailed) {
      }
    }
    return image;
  }

  /**
   * Reads the layout writeShortArray produces; a negative length read back throws
   * NegativeArraySizeException.
   */
  public static final short[] readShortArray(DataInputStream dis) throws IOException {
    short len = dis.readShort();
    short[] array = new short[len];
    for (int i = 0; i < len; i++) {
      array[i] = dis.readShort();
    }
    return array;
  }

  /**
   * Counterpart of writeIntArray: a short count, then that many ints.
   */
  public static final int[] readIntArray(DataInputStream dis) throws IOException {
    short len = dis.readShort();
    int[] array = new int[len];
    for (int i = 0; i < len; i++) {
      array[i] = dis.readInt();
    }
    return array;
  }
}
