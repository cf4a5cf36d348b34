package com.game.engine.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing context of the game: a thin wrapper that hands every call to an lcdui Graphics.
 */
public class Canvas {
	/** The wrapped context; public for the DirectUtils stub. */
	public final Graphics graphics;

	public Canvas(Graphics g) {
		graphics = g;
	}

	/** Takes 0xRRGGBB; an alpha byte on top is ignored, as in Graphics. */
	public void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public int getColor() {
		return graphics.getColor();
	}

	public void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public int getClipX() {
		return graphics.getClipX();
	}

	public int getClipY() {
		return graphics.getClipY();
	}

	public int getClipWidth() {
		return graphics.getClipWidth();
	}

	public int getClipHeight() {
		return graphics.getClipHeight();
	}

	public void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		graphics.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public void drawString(String s, int x, int y, int anchor) {
		graphics.drawString(s, x, y, anchor);
	}

	public void drawChar(char c, int x, int y, int anchor) {
		graphics.drawChar(c, x, y, anchor);
	}

	public void drawImage(Bitmap b, int x, int y, int anchor) {
		graphics.drawImage(b.image, x, y, anchor);
	}

	public FontFace getFont() {
		return FontFace.of(graphics.getFont());
	}

	public void setFont(FontFace f) {
		graphics.setFont(f.font);
	}
}
