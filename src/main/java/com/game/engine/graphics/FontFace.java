package com.game.engine.graphics;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Font of the game: a thin wrapper over an lcdui Font, one instance per (face, style, size).
 * Metrics need a display device, so one must exist before the first call.
 */
public final class FontFace {
	private static final Hashtable<Integer, FontFace> cache = new Hashtable<Integer, FontFace>();

	final Font font;

	private FontFace(Font font) {
		this.font = font;
	}

	/** Arguments as Font.getFont (face 0 = system, style 1 = bold, size 0/8/16 = medium/small/large). */
	public static FontFace getFont(int face, int style, int size) {
		Integer key = Integer.valueOf((face << 16) | (style << 8) | size);
		synchronized (cache) {
			FontFace f = cache.get(key);
			if (f == null) {
				f = new FontFace(Font.getFont(face, style, size));
				cache.put(key, f);
			}
			return f;
		}
	}

	static FontFace of(Font f) {
		return getFont(f.getFace(), f.getStyle(), f.getSize());
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public int charWidth(char c) {
		return font.charWidth(c);
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int getBaselinePosition() {
		return font.getBaselinePosition();
	}
}
