/*
 * Static drawing helpers for MIDP Graphics: text wrapped into a box with an optional one-pixel
 * outline, text scrolling sideways through a box, four-way outlined text, right-aligned numbers
 * cut from a 16-glyph strip image, and a filled quad drawn through Nokia DirectGraphics. The text
 * and number helpers change the clip and put it back through saveClip/restoreClip. Those keep a
 * single saved clip in static fields, and pushState/popState keep a single saved colour, so saves
 * do not nest: a second save before the restore overwrites the first. Horizontal scrolling keeps
 * its position and current text in static fields that every caller shares.
 */
package com.valvotia.ui;

import com.game.core.font.BitmapFont;
import com.game.core.font.TextRenderer;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import com.valvotia.def.GameDefaults;
import com.nokia.mid.ui.DirectUtils;

public final class UITools {
	/**
	 * Clip rectangle and colour written by saveClip and saveColor; there is one slot each, shared
	 * by all callers.
	 */
	private static int clipWidth;
	private static int clipHeight;
	private static int savedColor;
	private static int clipX;
	private static int clipY;

	/**
	 * Horizontal scroll position for drawScrollingText and the text it belongs to; passing a
	 * different text restarts the scroll.
	 */
	private static short scrollOffset = 0;
	private static String scrollText = "";

	/**
	 * Breaks text into lines by summing glyph widths until the sum exceeds width or an '&' is met.
	 * Each line is drawn 16 pixels below the last, starting one pixel under y and shifted down by
	 * offset, clipped to the box. Anchor 20 draws from x and anchor 17 centres on the box middle;
	 * any other anchor draws nothing but still advances the line. Returns the height used, 16 per
	 * line plus 1: three lines give 49 and empty text gives 0. A negative color2 skips the
	 * outline.
	 */
	public static int drawWrappedText(Graphics canvas, String text, int offset, int x, int y, int width, int height,
			int anchor, int color1, int color2) {
		int nextLineY = y + 1;

		int charWidthSum = 0;
		int nextLineX = x;
		String line = null;
		int headIndex = 0;
		int endY = 0;
		for (int i = 0; i < text.length(); i++) {
			charWidthSum += TextRenderer.charWidth(text.charAt(i));
			// '&' forces a line break
			if (text.charAt(i) == '&') {
				// The '&' itself is left out of the line, and the next line starts after it.
				line = text.substring(headIndex, (i - 1) + 1);
				charWidthSum = 0;
				headIndex = i + 1;
			} else if (charWidthSum > width) {
				// The overflowing character is left out of this line. Stepping i back makes the
				// loop read it again as the first character of the next line, where its width is
				// counted afresh.
				i--;
				line = text.substring(headIndex, i + 1);
				charWidthSum = 0;
				headIndex = i + 1;
			} else if (i == text.length() - 1) {
				line = text.substring(headIndex, i + 1);
				charWidthSum = 0;
			}
			if (line != null) {
				// The clip is set to the box for each line and restored afterwards, so lines that
				// offset pushes outside the box are cut off.
				saveClip(canvas);
				canvas.setClip(x, y, width, height);
				switch (anchor) {
				case 20:

					if (color2 >= 0) {
						TextRenderer.drawTextColored(canvas, line, nextLineX + 1, nextLineY + offset, anchor, color2);
						TextRenderer.drawTextColored(canvas, line, nextLineX - 1, nextLineY + offset, anchor, color2);
						TextRenderer.drawTextColored(canvas, line, nextLineX, nextLineY + 1 + offset, anchor, color2);
						TextRenderer.drawTextColored(canvas, line, nextLineX, nextLineY - 1 + offset, anchor, color2);

					}
					TextRenderer.drawTextColored(canvas, line, nextLineX, nextLineY + offset, anchor, color1);
					break;
				case 17:

					// Centred lines all use the box middle as their anchor point.
					nextLineX = x + (width >> 1);
					if (color2 >= 0) {
						TextRenderer.drawTextColored(canvas, line, nextLineX + 1, nextLineY + offset, anchor, color2);
						TextRenderer.drawTextColored(canvas, line, nextLineX - 1, nextLineY + offset, anchor, color2);
						TextRenderer.drawTextColored(canvas, line, nextLineX, nextLineY + 1 + offset, anchor, color2);
						TextRenderer.drawTextColored(canvas, line, nextLineX, nextLineY - 1 + offset, anchor, color2);

					}
					TextRenderer.drawTextColored(canvas, line, nextLineX, nextLineY + offset, anchor, color1);
				}

				// Fixed 16-pixel line height, whatever the font.
				nextLineY += 16;
				line = null;
				endY = nextLineY;
				restoreClip(canvas);
			}
		}
		return endY - y;
	}

	public static int drawWrappedTextInRect(Graphics canvas, String text, int offset, Rect rect, int anchor, int color1,
			int color2) {
		return drawWrappedText(canvas, text, offset, rect.x, rect.y, rect.width, rect.height, anchor, color1, color2);
	}

	public static void drawBitmapInRect(Graphics canvas, Image bmp, Rect rect, int anchor) {
		// The point comes from rect.getOffset for this anchor and is passed to drawImage together
		// with the same anchor.
		short[] offset = rect.getOffset(anchor);
		canvas.drawImage(bmp, offset[0], offset[1], anchor);
	}

	/**
	 * Draws the string right- and bottom-aligned in rect from an image of 16 equal-width glyph
	 * cells in a row. Digits 0 to 9 map to cells 0 to 9, ':' (ASCII or full-width) to 10, '-' to
	 * 11, '/' to 12, '+' to 13, '*' to 14 and '#' to 15. A space draws nothing but still takes its
	 * cell. Each glyph is cut out by clipping to one cell and drawing the whole strip shifted left
	 * by the cell index times the cell width.
	 */
	public final static void drawNumberBitmaps(Graphics canvas, Image bitmap, String text, Rect rect, int anchor) {
		saveClip(canvas);
		int digitWidth = bitmap.getWidth() / 16;
		int digitHeight = bitmap.getHeight();
		int startX = rect.x + rect.width - 1;
		int startY = rect.y + (rect.height - digitHeight);

		for (int i = text.length() - 1; i >= 0; i--) {
			int digit;
			switch (text.charAt(i)) {
			case '*':
				digit = 14;
				break;
			case '/':
				digit = 12;
				break;
			case '#':
				digit = 15;
				break;
			case '-':
				digit = 11;
				break;
			case '+':
				digit = 13;
				break;
			case ':':
			case '：':
				digit = 10;
				break;
			case ' ':
				continue;
			default:
				digit = text.charAt(i) - '0';
			}
			// Positions count back from the right edge: with rect.x 0, width 50, cell width 8 and
			// three characters, the last character is drawn at 42 and the first at 26.
			int drawX = startX - (text.length() - i) * digitWidth + 1;
			// setClip replaces the caller's clip rather than intersecting with it; restoreClip
			// puts the caller's clip back at the end.
			canvas.setClip(drawX, startY, digitWidth, digitHeight);
			canvas.drawImage(bitmap, drawX - digit * digitWidth, startY, 20);
		}
		restoreClip(canvas);
	}

	/**
	 * Draws color2 copies one pixel left, right, up and down, then color1 on top, which gives a
	 * one-pixel outline. Anchor 65 first adds GameDefaults.textOffsetY to y. Colour and clip are
	 * restored afterwards.
	 */
	public final static void drawOutlinedText(Graphics canvas, String text, int x, int y, int anchor, int color1,
			int color2) {
		pushState(canvas);
		if (anchor == 65) {
			y += GameDefaults.textOffsetY;
		}

		TextRenderer.drawTextColored(canvas, text, x - 1, y, anchor, color2);
		TextRenderer.drawTextColored(canvas, text, x + 1, y, anchor, color2);
		TextRenderer.drawTextColored(canvas, text, x, y - 1, anchor, color2);
		TextRenderer.drawTextColored(canvas, text, x, y + 1, anchor, color2);

		TextRenderer.drawTextColored(canvas, text, x, y, anchor, color1);
		popState(canvas);
	}

	/**
	 * Moves the text left through rect by 5 pixels per call. The offset starts at -rect.width, so
	 * a new text enters at the right edge; once the offset passes the text's BitmapFont width, the
	 * text starts again from the right. The clip is 3 pixels narrower than rect and is restored
	 * afterwards, and with anchor 20 the text's top sits at the box's vertical middle.
	 */
	public final static void drawScrollingText(Graphics canvas, String text, Rect rect, int textColor, int outlineColor) {
		if (text == null || text == "") {
			return;
		}
		if (!scrollText.equals(text)) {
			scrollOffset = (short) -rect.width;
			scrollText = text;
		}
		saveClip(canvas);
		canvas.setClip(rect.x, rect.y, rect.width - 3, rect.height);

		if (outlineColor >= 0) {
			TextRenderer.drawTextColored(canvas, text, rect.x - scrollOffset + 1, rect.y + (rect.height >> 1), 20,
					outlineColor);
			TextRenderer.drawTextColored(canvas, text, rect.x - scrollOffset - 1, rect.y + (rect.height >> 1), 20,
					outlineColor);
			TextRenderer.drawTextColored(canvas, text, rect.x - scrollOffset, rect.y + (rect.height >> 1) + 1, 20,
					outlineColor);
			TextRenderer.drawTextColored(canvas, text, rect.x - scrollOffset, rect.y + (rect.height >> 1) - 1, 20,
					outlineColor);
		}
		TextRenderer.drawTextColored(canvas, text, rect.x - scrollOffset, rect.y + (rect.height >> 1), 20, textColor);

		scrollOffset += 5;
		if (scrollOffset > BitmapFont.textWidth(text)) {
			scrollOffset = (short) -rect.width;
		}

		restoreClip(canvas);
	}

	/**
	 * Fills the rectangle as a four-point polygon through Nokia DirectGraphics, which takes the
	 * colour as an ARGB argument instead of using the current Graphics colour.
	 */
	public final static void fillQuad(Graphics canvas, int x, int y, int width, int height, int color) {
		int[] fillX = { x, x + width, x + width, x };
		int[] fillY = { y, y, y + height, y + height };
		DirectUtils.getDirectGraphics(canvas).fillPolygon(fillX, 0, fillY, 0, 4, color);
	}

	public final static void pushState(Graphics canvas) {
		saveColor(canvas);
		saveClip(canvas);
	}

	public final static void popState(Graphics canvas) {
		restoreColor(canvas);
		restoreClip(canvas);
	}

	public final static void saveColor(Graphics canvas) {
		savedColor = canvas.getColor();
	}

	public final static void restoreColor(Graphics canvas) {
		canvas.setColor(savedColor);
	}

	public final static void saveClip(Graphics canvas) {
		clipX = canvas.getClipX();
		clipY = canvas.getClipY();
		clipWidth = canvas.getClipWidth();
		clipHeight = canvas.getClipHeight();
	}

	public final static void restoreClip(Graphics canvas) {
		canvas.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
