/*
 * Gives BitmapFont one entry per rendering style by choosing the mode and colour arguments.
 * drawTextColored instead draws with the Graphics object's current font.
 */
package com.game.core.font;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {

   /**
    * These fixed 15-pixel sizes are separate from BitmapFont.glyphSize; this file uses only
    * HALF_FONT_HEIGHT, for centring in drawTextColored.
    */
   public static final byte FONT_WIDTH = 15;
   public static final byte FONT_HEIGHT = 15;
   public static final byte HALF_FONT_WIDTH = 7;
   public static final byte HALF_FONT_HEIGHT = 7;

   public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
      // Both colours are -1 because gradient mode takes its shades from BitmapFont's own table.
      BitmapFont.drawStringMode(graphics, text, x, y, anchor, -1, -1, BitmapFont.MODE_GRADIENT);
   }

   public static void drawTextColored(Graphics graphics, String text, int x, int y, int anchor, int color) {
      graphics.setColor(color);
      // A vertically centred anchor becomes a top anchor moved up by half the font height
      if((anchor & Graphics.VCENTER) != 0) {
         y -= HALF_FONT_HEIGHT;
         // Only VCENTER is cleared, so the horizontal anchor bits are kept.
         anchor &= ~Graphics.VCENTER;
         anchor |= Graphics.TOP;
      }

      graphics.drawString(text, x, y, anchor);
   }

   public static void drawTextPlain(Graphics graphics, String text, int x, int y, int anchor, int color) {
      BitmapFont.drawStringMode(graphics, text, x, y, anchor, color, -1, BitmapFont.MODE_PLAIN);
   }

   public static void drawTextOutlined(Graphics graphics, String text, int x, int y, int anchor, int primaryColor, int secondaryColor) {
      // A secondary colour of -1 means no outline, so the call falls back to plain mode.
      BitmapFont.drawStringMode(graphics, text, x, y, anchor, primaryColor, secondaryColor, secondaryColor == -1?BitmapFont.MODE_PLAIN:BitmapFont.MODE_OUTLINE);
   }

   public static void drawTextOnBackground(Graphics graphics, String text, int x, int y, int anchor, int primaryColor, int secondaryColor) {
      BitmapFont.drawStringMode(graphics, text, x, y, anchor, primaryColor, secondaryColor, BitmapFont.MODE_TWO_TONE);
   }

   public static final byte charWidth(char ch) {
      // Follows the same rule as BitmapFont.textWidth, so summing charWidth over a string gives
      // textWidth.
      return ch < 127?(byte)(BitmapFont.glyphSize >> 1):BitmapFont.glyphSize;
   }

   public static final short textWidth(String text) {
      return BitmapFont.textWidth(text);
   }
}
