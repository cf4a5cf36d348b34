/*
 * Draws strings in four styles with a bitmap font that loadFont reads from the /font.bin resource.
 * loadFont must run first, since every draw reads the character-code table and packed glyph bits
 * it fills. drawStringMode measures the text, shifts x and y for the anchor, and allocates a fresh
 * ARGB4444 buffer sized to the string. It then dispatches to a per-style routine that sets buffer
 * pixels glyph by glyph and blits the buffer once through DirectGraphics. Shared static fields
 * carry the buffer, converted colours, text length and width between these steps, and each
 * drawStringMode call overwrites them.
 */
package com.game.core.font;

import javax.microedition.lcdui.Graphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.enhance.MIDPHelper;

public class BitmapFont {

   /**
    * Glyph height in pixels, and also the width of any character at or above 127; characters below
    * 127 are half as wide. Only loadFont sets it, so it is zero before loadFont runs.
    */
   public static byte glyphSize;
   public static byte glyphRowBytes;                      // Bytes per row in glyph bitmap
   private static byte[] glyphBits;                  // Packed glyph image data (binary)
   /**
    * Must be sorted by signed short value for findGlyph's binary search, because both readShort
    * and the (short) cast there treat codes above 0x7FFF as negative.
    */
   private static short[] charCodes;                 // Array of Unicode character codes
   protected static final byte MODE_NONE = -1;
   protected static final byte MODE_PLAIN = 0;
   protected static final byte MODE_OUTLINE = 1;
   protected static final byte MODE_GRADIENT = 2;
   protected static final byte MODE_TWO_TONE = 3;
   private static short[] pixelBuffer;               // Off-screen pixel buffer for compositing
   private static short fillColor;                   // Packed ARGB4444 color for glyph pixels
   private static short outlineColor;                // Packed ARGB4444 color for outline or background pixels
   private static int textLength;                    // Length of the text string being rendered
   private static int glyphStride;                   // Pixel width of the rendered string
   private static String fontPath = "/font.bin";
   /**
    * Twelve ARGB4444 shades; drawGradient indexes them by glyph row, so they cover glyph sizes up
    * to 12 rows.
    */
   private static final short[] gradientColors = new short[]{
      -1040,-1295,-1550,-1805,-2060,-2315,-2570,
      -2825,-3080,-3335,-3590,-3845
   };

   /**
    * HCENTER centres (half the width), RIGHT right-aligns (full width), anything else is left (0).
    * E.g. width 60 centred moves x left by 30.
    */
   private static final int adjustLeftForAnchor(int anchor, int stringWidth) {
      if((anchor & Graphics.HCENTER) != 0) {
         stringWidth >>= 1;
      } else if((anchor & Graphics.RIGHT) == 0) {
         stringWidth = 0;
      }

      return stringWidth;
   }

   /**
    * VCENTER gives half the height, else BOTTOM the full height, else BASELINE half again,
    * otherwise 0. VCENTER is tested first, so it wins.
    */
   private static final int adjustTopForAnchor(int anchor, int stringHeight) {
      if((anchor & Graphics.VCENTER) != 0) {
         stringHeight >>= 1;
      } else if((anchor & Graphics.BOTTOM) == 0) {
         if((anchor & Graphics.BASELINE) != 0) {
            stringHeight >>= 1;
         } else {
            stringHeight = 0;
         }
      }

      return stringHeight;
   }

   // Converts 0xAARRGGBB (opaque when alpha is 0) to packed ARGB4444; -1 stays -1
   private static final short toColor4444(int color) {
      short packed = -1;
      if(color != -1) {
         if((color & 0xFF000000) == 0) {
            color |= 0xFF000000;
         }

         // Each channel keeps its top four bits. For example, 0x00FF8040 first becomes 0xFFFF8040
         // and then packs to 0xF840.
         packed = (short)((color & 0xFF000000) >>> 24 >> 4 << 12 | (color >> 16 & 255) >> 4 << 8 | (color >> 8 & 255) >> 4 << 4 | (color & 255) >> 4);
      }

      return packed;
   }

   // Binary search for the glyph index of a character; returns the last probed index when it is not found
   private static final int findGlyph(short ch) {
      int lo = 0;
      int hi = charCodes.length - 1;
      // With an empty table the loop never runs and -1 is returned.
      int glyphIndex = -1;
      while(lo <= hi) {
         // Parses as (lo + hi) >> 1, because + binds tighter than >>.
         glyphIndex = lo + hi >> 1;
         if(charCodes[glyphIndex] == ch) {
            break;
         }

         if(charCodes[glyphIndex] > ch) {
            hi = glyphIndex - 1;
         } else if(charCodes[glyphIndex] < ch) {
            lo = glyphIndex + 1;
         }
      }

      return glyphIndex;
   }

   // Render a string as plain (unstyled) text
   private static final void drawPlain(Graphics graphics, String text, int x, int y) {
      int offset = 0;
      for(int charIndex = 0; charIndex < textLength; ++charIndex) {
         char ch = text.charAt(charIndex);
         int glyphIndex = findGlyph((short)ch);
         int charWidth;
         // Must match the width rule in textWidth, which sized the buffer and set glyphStride.
         if(ch < 127) {
            charWidth = glyphSize >> 1;
         } else {
            charWidth = glyphSize;
         }

         for(int row = glyphSize - 1; row >= 0; --row) {
            for(int col = charWidth - 1; col >= 0; --col) {
               // Records are read glyphSize*2 bytes apart. That equals loadFont's
               // glyphSize*glyphRowBytes layout when glyphRowBytes is 2, that is for glyph sizes 9
               // to 16. Within a record, row r starts at r*glyphRowBytes, and col>>3 picks the
               // byte.
               int byteIndex = ((glyphSize << 1) * glyphIndex) + (row * glyphRowBytes) + (col >> 3);
               // 128 >> (col & 7) tests bits from the most significant end, so column 0 is a
               // byte's top bit; col 10 tests 0x20 in the row's second byte.
               if((glyphBits[byteIndex] & 128 >> (col & 7)) != 0) {
                  // Only set bits are written, so unset pixels keep the buffer's zero, which is
                  // fully transparent in ARGB4444.
                  pixelBuffer[glyphStride * row + col + offset] = fillColor;
               }
            }
         }

         offset += charWidth;
      }

      drawPixels(graphics, pixelBuffer, 0, glyphStride, x, y, glyphStride, glyphSize);
   }

   protected static final void drawStringMode(Graphics graphics, String text, int x, int y, int anchor, int primaryColor, int secondaryColor, byte renderMode) {
      textLength = text.length();
      // Empty text draws nothing and leaves the previous buffer and colours in place.
      if(textLength != 0) {
         glyphStride = textWidth(text);
         x -= adjustLeftForAnchor(anchor, glyphStride);
         // The vertical shift uses glyphSize even for outline mode, which adds two rows.
         y -= adjustTopForAnchor(anchor, glyphSize);
         // Any other mode, such as MODE_NONE, matches no case and draws nothing.
         switch(renderMode) {
         case MODE_PLAIN:
            prepareBuffer(glyphStride * glyphSize, primaryColor, -1);
            drawPlain(graphics, text, x, y);
            break;
         case MODE_OUTLINE:
            // The two extra rows give room for outline pixels above the first glyph row and below
            // the last.
            prepareBuffer(glyphStride * (glyphSize + 2), primaryColor, secondaryColor);
            drawBordered(graphics, text, x, y);
            break;
         case MODE_GRADIENT:
            // Gradient shades come from gradientColors, so both converted colours are -1 and go
            // unused.
            prepareBuffer(glyphStride * glyphSize, -1, -1);
            drawGradient(graphics, text, x, y);
            break;
         case MODE_TWO_TONE:
            prepareBuffer(glyphStride * glyphSize, primaryColor, secondaryColor);
            drawTwoTone(graphics, text, x, y);
         }

      }
   }

   // Blit pixel buffer to the screen via direct graphics (Nokia-specific API); 4444 is the ARGB4444 pixel format
   private static final void drawPixels(Graphics canvas, short[] pixels, int offset, int scanLength, int x, int y, int width, int height) {
      // The true argument turns on transparency, so zero-alpha buffer pixels leave the screen
      // untouched. The 0 manipulation argument means no flip or rotation.
      DirectUtils.getDirectGraphics(canvas).drawPixels(pixels, true, offset, scanLength, x, y, width, height, 0, 4444);
   }

   public static void loadFont() {
      // Open the bitmap font resource
      DataInputStream in = new DataInputStream(MIDPHelper.b(("").getClass(), fontPath));

      try {
         // The resource holds a glyph-size byte, a short glyph count, that many shorts of
         // character codes, and then glyphCount bitmaps of glyphSize rows by glyphRowBytes bytes
         // each.
         glyphSize = in.readByte();
         // Rounds glyphSize/8 up: size 16 gives (15>>3)+1 = 2 bytes per row, and size 8 gives 1.
         glyphRowBytes = (byte)(((glyphSize - 1) >> 3) + 1);
         int glyphCount = in.readShort();
         charCodes = new short[glyphCount];

         for(int index = 0; index < glyphCount; ++index) {
            charCodes[index] = in.readShort();
         }

         // Uses the same row-byte formula, so the array holds exactly glyphCount records.
         glyphBits = new byte[glyphSize * ((glyphSize - 1 >> 3) + 1) * glyphCount];

         for(int index = 0; index < glyphCount; ++index) {
            in.readFully(glyphBits, index * glyphSize * glyphRowBytes, glyphSize * glyphRowBytes);
         }

         in.close();
      } catch (Exception e) {
         // Any exception is caught and only printed, so loadFont never throws, and fields assigned
         // before the failure keep their values.
         System.out.println("字库初始化失败！");
      }

   }

   // Render a string with every glyph cell filled: set pixels get fillColor, the rest outlineColor
   private static final void drawTwoTone(Graphics graphics, String text, int x, int y) {
      int offset = 0;
      for(int charIndex = 0; charIndex < textLength; ++charIndex) {
         char ch = text.charAt(charIndex);
         int glyphIndex = findGlyph((short)ch);
         int charWidth;
         if(ch < 127) {
            charWidth = glyphSize >> 1;
         } else {
            charWidth = glyphSize;
         }

         for(int row = glyphSize - 1; row >= 0; --row) {
            for(int col = charWidth - 1; col >= 0; --col) {
               int byteIndex = ((glyphSize << 1) * glyphIndex) + (row * glyphRowBytes) + (col >> 3);
               if((glyphBits[byteIndex] & 128 >> (col & 7)) != 0) {
                  pixelBuffer[glyphStride * row + col + offset] = fillColor;
               } else {
                  pixelBuffer[glyphStride * row + col + offset] = outlineColor;
               }
            }
         }

         offset += charWidth;
      }

      drawPixels(graphics, pixelBuffer, 0, glyphStride, x, y, glyphStride, glyphSize);
   }

   // Render a string with a 1px bordered outline effect
   private static final void drawBordered(Graphics graphics, String text, int x, int y) {
      // Start one row down to leave room for the top outline
      int offset = glyphStride;
      for(int charIndex = 0; charIndex < textLength; ++charIndex) {
         char ch = text.charAt(charIndex);
         int glyphIndex = findGlyph((short)ch);
         int charWidth;
         if(ch < 127) {
            charWidth = glyphSize >> 1;
         } else {
            charWidth = glyphSize;
         }

         int col;
         for(int row = glyphSize - 1; row >= 0; --row) {
            for(col = charWidth - 1; col >= 0; --col) {
               int byteIndex = ((glyphSize << 1) * glyphIndex) + (row * glyphRowBytes) + (col >> 3);
               if((glyphBits[byteIndex] & 128 >> (col & 7)) != 0) {
                  // offset began one row down, so idx - glyphStride is never negative. The largest
                  // idx + glyphStride still falls inside the glyphSize + 2 rows.
                  int idx = glyphStride * row + col + offset;
                  pixelBuffer[idx] = fillColor;
                  // Define 4 directions for outline
                  if(col > 0 && pixelBuffer[idx - 1] == 0) {
                     pixelBuffer[idx - 1] = outlineColor;
                  }

                  if(col < charWidth - 1 && pixelBuffer[idx + 1] == 0) {
                     pixelBuffer[idx + 1] = outlineColor;
                  }

                  if(pixelBuffer[idx - glyphStride] == 0) {
                     pixelBuffer[idx - glyphStride] = outlineColor;
                  }

                  if(pixelBuffer[idx + glyphStride] == 0) {
                     pixelBuffer[idx + glyphStride] = outlineColor;
                  }
               }
            }
         }

         offset += charWidth;
      }

      // y was not moved up for the extra top row, so the glyph lands one pixel lower than in plain
      // mode.
      drawPixels(graphics, pixelBuffer, 0, glyphStride, x, y, glyphStride, glyphSize + 2);
   }

   private static final void drawGradient(Graphics graphics, String text, int x, int y) {
      int offset = 0;
      for(int charIndex = 0; charIndex < textLength; ++charIndex) {
         char ch = text.charAt(charIndex);
         int glyphIndex = findGlyph((short)ch);
         int charWidth;
         if(ch < 127) {
            charWidth = glyphSize >> 1;
         } else {
            charWidth = glyphSize;
         }

         for(int row = glyphSize - 1; row >= 0; --row) {
            for(int col = charWidth - 1; col >= 0; --col) {
               int byteIndex = ((glyphSize << 1) * glyphIndex) + (row * glyphRowBytes) + (col >> 3);
               if((glyphBits[byteIndex] & 128 >> (col & 7)) != 0) {
                  // The colour depends only on the row, so every character gets the same
                  // top-to-bottom shading.
                  pixelBuffer[glyphStride * row + col + offset] = gradientColors[row];
               }
            }
         }

         offset += charWidth;
      }

      drawPixels(graphics, pixelBuffer, 0, glyphStride, x, y, glyphStride, glyphSize);
   }

   // Allocate and prepare the off-screen pixel buffer for rendering
   private static final void prepareBuffer(int size, int primaryColor, int secondaryColor) {
      // Dropping the old reference first lets the old buffer be collected before the new one is
      // allocated.
      pixelBuffer = null;
      // A new array is zero-filled, which is transparent, so no clearing pass is needed.
      pixelBuffer = new short[size];
      fillColor = toColor4444(primaryColor);
      outlineColor = toColor4444(secondaryColor);
   }

   public static final short textWidth(String text) {
      // Each char below 127 adds glyphSize/2 and any other char adds glyphSize. With glyphSize 12,
      // one ASCII letter plus one CJK character gives 6 + 12 = 18. The short casts wrap past
      // 32767.
      int index = text.length() - 1;

      short width;
      for(width = 0; index >= 0; --index) {
         if(text.charAt(index) < 127) {
            width = (short)(width + (glyphSize >> 1));
         } else {
            width = (short)(width + glyphSize);
         }
      }

      return width;
   }
}
