/*
 * Small stand-in written for this project for the Nokia UI API's DirectGraphics; not Nokia's code.
 * Only the two calls the game makes are here. Alpha is blended by drawing an RGB image with
 * alpha, since MicroEmulator's Graphics.drawRGB does not blend; drawImage respects the clip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nokia's DirectGraphics is an interface; here it is a class holding the Graphics it draws to.
 */
public class DirectGraphics {
	/** Pixel format: one short per pixel, 4 bits each of alpha, red, green, blue. */
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * Draws w x h pixels read row by row from px (first at offset, rows scan apart) at (x, y).
	 * Only format 4444 and manipulation 0 are supported. With transparency, alpha is used and
	 * zero-alpha pixels are left out; without, every pixel is opaque.
	 */
	public void drawPixels(short[] px, boolean transparency, int offset, int scan, int x, int y,
			int w, int h, int manipulation, int format) {
		// Nokia's drawPixels also accepts other formats and flip or rotate manipulations; this
		// stub throws instead.
		if (format != TYPE_USHORT_4444_ARGB || manipulation != 0) {
			throw new IllegalArgumentException("format " + format + ", manipulation " + manipulation);
		}
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] argb = new int[w * h];
		for (int row = 0; row < h; row++) {
			int src = offset + row * scan;
			int dst = row * w;
			for (int col = 0; col < w; col++) {
				int p = px[src + col];
				int a = transparency ? (p >> 12) & 0xF : 0xF;
				if (a != 0) {
					// Each nibble n becomes the byte n * 0x11 (0xF -> 0xFF).
					argb[dst + col] = (a * 0x11) << 24 | (((p >> 8) & 0xF) * 0x11) << 16
							| (((p >> 4) & 0xF) * 0x11) << 8 | (p & 0xF) * 0x11;
				}
			}
		}
		blit(argb, x, y, w, h);
	}

	/**
	 * Fills the convex polygon of n points (xs[xOff + i], ys[yOff + i]) with an ARGB colour.
	 * A pixel is filled when its centre lies inside, so the rectangle (x, y, x + w, y + h)
	 * covers exactly w x h pixels.
	 */
	public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
		if (n < 3 || (argb >>> 24) == 0) {
			return;
		}
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			minX = Math.min(minX, xs[xOff + i]);
			maxX = Math.max(maxX, xs[xOff + i]);
			minY = Math.min(minY, ys[yOff + i]);
			maxY = Math.max(maxY, ys[yOff + i]);
		}
		// Only the part inside the clip needs a buffer.
		int left = Math.max(minX, g.getClipX());
		int top = Math.max(minY, g.getClipY());
		int right = Math.min(maxX, g.getClipX() + g.getClipWidth());
		int bottom = Math.min(maxY, g.getClipY() + g.getClipHeight());
		if (left >= right || top >= bottom) {
			return;
		}
		int w = right - left;
		int h = bottom - top;
		int[] buf = new int[w * h];
		boolean any = false;
		for (int row = 0; row < h; row++) {
			double cy = top + row + 0.5;
			// The span of a convex polygon on this row runs between its leftmost and rightmost edge crossings.
			double from = Double.MAX_VALUE, to = -Double.MAX_VALUE;
			// Nokia's fillPolygon fills any polygon, but this stub fills each row from the
			// leftmost to the rightmost crossing, so a concave polygon's notches get filled.
			for (int i = 0, j = n - 1; i < n; j = i++) {
				double yi = ys[yOff + i], yj = ys[yOff + j];
				if ((yi <= cy) != (yj <= cy)) {
					double xi = xs[xOff + i], xj = xs[xOff + j];
					double cx = xi + (cy - yi) * (xj - xi) / (yj - yi);
					from = Math.min(from, cx);
					to = Math.max(to, cx);
				}
			}
			// Columns whose centre c + 0.5 lies in [from, to).
			int c0 = Math.max(left, (int) Math.ceil(from - 0.5));
			int c1 = Math.min(right, (int) Math.ceil(to - 0.5));
			for (int c = c0; c < c1; c++) {
				buf[row * w + c - left] = argb;
				any = true;
			}
		}
		if (any) {
			blit(buf, left, top, w, h);
		}
	}

	private void blit(int[] argb, int x, int y, int w, int h) {
		g.drawImage(Image.createRGBImage(argb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
