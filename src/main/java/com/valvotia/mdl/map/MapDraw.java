/*
 * Keeps the visible part of the map pre-rendered in a static ring image, so a frame only blits it.
 * paint first calls updateVisibleRange, which redraws the whole ring or just the newly exposed
 * columns and rows through drawCells, then copies the ring to the screen in up to four pieces
 * split at its wrap point. The image and the cached cell range are static, shared by all instances
 * and reset by each new MapDraw. initOffscreen must have succeeded, or paint only fills the view
 * with BACKGROUND.
 */
package com.valvotia.mdl.map;

import java.io.IOException;

import com.game.core.common.UiConstants;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the map layers through an off-screen cache of 16 x 21 cells (256x336 px, enough for any
 * 240x320 view), used as a ring: map cell (c, r) sits at cell (c mod 16, r mod 21), so world
 * pixel (x, y) sits at (x mod 256, y mod 336). Scrolling redraws only the newly exposed cells.
 */
public class MapDraw {
	/**
	 * View size; paint fills and clips only within it.
	 */
	private static final int VIEW_W = UiConstants.GAME_WIDTH;
	private static final int VIEW_H = UiConstants.GAME_HEIGHT;
	/**
	 * One cell more than a 240x320 view holds on each axis, since a view not aligned to cells
	 * touches 16 columns and 21 rows.
	 */
	private static final int CACHE_COLS = 16;
	private static final int CACHE_ROWS = 21;
	private static final int CACHE_W = CACHE_COLS * MapData.TILE;
	private static final int CACHE_H = CACHE_ROWS * MapData.TILE;
	/** Colour of cells without a tile (outside the map, empty cells). */
	private static final int BACKGROUND = 0;

	/** Set on every state change: the next update redraws the whole cache. */
	public static boolean dirty;
	/** Set and cleared by the hero; no tiles are animated, so nothing reads it. */
	public static boolean animating = true;

	private static Image offscreen;
	private static Graphics offGraphics;
	/** Top-left cell of the cached range; MIN_VALUE = nothing cached. */
	private static int cacheCol = Integer.MIN_VALUE;
	private static int cacheRow;

	public MapData mapData;

	/** Also loads the scene's tileset (needs the display). */
	public MapDraw(MapData data) {
		mapData = data;
		// The static cache still holds the previous map; resetting it forces a full redraw for the
		// new data.
		cacheCol = Integer.MIN_VALUE;
		if (data != null) {
			data.loadTileset();
		}
	}

	/** Creates the off-screen cache; never throws. */
	public static void initOffscreen() {
		try {
			if (offscreen == null) {
				offscreen = Image.createImage(CACHE_W, CACHE_H);
				offGraphics = offscreen.getGraphics();
			}
		} catch (Throwable t) {
			System.out.println("MapDraw: no off-screen cache: " + t);
			offscreen = null;
			offGraphics = null;
		}
	}

	/** Per-scene layer choice: every scene draws all its layers. */
	public static void selectOverlay(int scene) {
	}

	/** Draws world (camX, camY) at screen (0, 0); BACKGROUND without map graphics. */
	public void paint(Graphics c, int camX, int camY) throws IOException {
		updateVisibleRange(camX, camY, false);
		int cx = c.getClipX();
		int cy = c.getClipY();
		int cw = c.getClipWidth();
		int ch = c.getClipHeight();
		// Nothing cached (no off-screen image, layers or usable tileset): the view is just
		// cleared.
		if (cacheCol == Integer.MIN_VALUE) {
			clip(c, 0, 0, VIEW_W, VIEW_H, cx, cy, cw, ch);
			c.setColor(BACKGROUND);
			c.fillRect(0, 0, VIEW_W, VIEW_H);
		} else {
			// The view wraps around the ring at most once per axis: up to four pieces.
			int sx = wrap(camX, CACHE_W);
			int sy = wrap(camY, CACHE_H);
			// w and h run from the scroll point to the ring's right and bottom edges; camX 300
			// gives sx 44, so ring x 44..255 fills screen x 0..211 and ring x 0.. is drawn again
			// from screen x 212.
			int w = CACHE_W - sx;
			int h = CACHE_H - sy;
			if (clip(c, 0, 0, w, h, cx, cy, cw, ch)) {
				// Anchor 20 is TOP | LEFT.
				c.drawImage(offscreen, -sx, -sy, 20);
			}
			if (clip(c, w, 0, VIEW_W - w, h, cx, cy, cw, ch)) {
				c.drawImage(offscreen, w, -sy, 20);
			}
			if (clip(c, 0, h, w, VIEW_H - h, cx, cy, cw, ch)) {
				c.drawImage(offscreen, -sx, h, 20);
			}
			if (clip(c, w, h, VIEW_W - w, VIEW_H - h, cx, cy, cw, ch)) {
				c.drawImage(offscreen, w, h, 20);
			}
		}
		// The caller's clip, changed for each piece, is restored.
		c.setClip(cx, cy, cw, ch);
	}

	/**
	 * Brings the cache to the cells of view (camX, camY): only newly exposed cells are drawn;
	 * force, dirty or a jump of a whole cache redraws everything.
	 */
	public void updateVisibleRange(int camX, int camY, boolean force) {
		boolean all = force || dirty || cacheCol == Integer.MIN_VALUE;
		// dirty is consumed here even when nothing can be drawn.
		dirty = false;
		if (!hasGraphics()) {
			cacheCol = Integer.MIN_VALUE;
			return;
		}
		// Shifting by 4 divides by TILE rounding down, also for negative camera positions, where
		// plain division would round toward zero.
		int col = camX >> 4;
		int row = camY >> 4;
		int lastCol = col + CACHE_COLS - 1;
		int lastRow = row + CACHE_ROWS - 1;
		// A move of a full ring width or height replaces every slot, so a partial update would
		// cost the same.
		if (all || Math.abs(col - cacheCol) >= CACHE_COLS || Math.abs(row - cacheRow) >= CACHE_ROWS) {
			drawCells(col, row, lastCol, lastRow);
		} else {
			// Scrolling right, only columns past the old last cached column are new; their slots
			// are the ones of the columns that left on the left.
			if (col > cacheCol) {
				drawCells(cacheCol + CACHE_COLS, row, lastCol, lastRow);
			} else if (col < cacheCol) {
				drawCells(col, row, cacheCol - 1, lastRow);
			}
			// This pass uses the new column range, so the corner cells exposed by a diagonal move
			// are drawn by both passes.
			if (row > cacheRow) {
				drawCells(col, cacheRow + CACHE_ROWS, lastCol, lastRow);
			} else if (row < cacheRow) {
				drawCells(col, row, lastCol, cacheRow - 1);
			}
		}
		cacheCol = col;
		cacheRow = row;
	}

	/** Draws map cells c0..c1 x r0..r1 (inclusive) into their ring positions. */
	private void drawCells(int c0, int r0, int c1, int r1) {
		MapData m = mapData;
		Graphics g = offGraphics;
		// hasGraphics guarantees at least one 16x16 tile, so perRow and count are above 0 here.
		int perRow = m.tileset.getWidth() >> 4;
		int count = perRow * (m.tileset.getHeight() >> 4);
		for (int r = r0; r <= r1; r++) {
			int y = wrap(r, CACHE_ROWS) << 4;
			for (int col = c0; col <= c1; col++) {
				int x = wrap(col, CACHE_COLS) << 4;
				// Clipping to the slot keeps the whole tileset image, drawn shifted, from painting
				// over neighbouring slots.
				g.setClip(x, y, MapData.TILE, MapData.TILE);
				g.setColor(BACKGROUND);
				// Filling first clears the map cell the slot held before.
				g.fillRect(x, y, MapData.TILE, MapData.TILE);
				if (col < 0 || r < 0 || col >= m.columns || r >= m.rows) {
					continue;
				}
				int i = r * m.columns + col;
				for (int l = 0; l < m.layers.length; l++) {
					short[] layer = m.layers[l];
					int t = layer != null && i < layer.length ? layer[i] : -1;
					if (t >= 0 && t < count) {
						// The tileset is shifted so tile t lands at (x, y): t = 5 with 4 tiles per
						// row is column 1, row 1, so it is drawn at x - 16, y - 16.
						g.drawImage(m.tileset, x - (t % perRow << 4), y - (t / perRow << 4), 20);
					}
				}
			}
		}
		g.setClip(0, 0, CACHE_W, CACHE_H);
	}

	/** Clips c to (x, y, w, h) within the view and the saved clip; false when that is empty. */
	private static boolean clip(Graphics c, int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
		int l = Math.max(Math.max(x, 0), cx);
		int t = Math.max(Math.max(y, 0), cy);
		int r = Math.min(Math.min(x + w, VIEW_W), cx + cw);
		int b = Math.min(Math.min(y + h, VIEW_H), cy + ch);
		// A piece with zero or negative size, as when the camera is aligned to the ring edge, or
		// one outside the caller's clip is skipped.
		if (r <= l || b <= t) {
			return false;
		}
		c.setClip(l, t, r - l, b - t);
		return true;
	}

	private static int wrap(int v, int m) {
		// Java's % keeps the sign of v; adding m maps -1 mod 16 to 15, the ring slot of map column
		// -1.
		v %= m;
		return v < 0 ? v + m : v;
	}

	private boolean hasGraphics() {
		// A tileset smaller than one cell counts as no graphics, which keeps perRow and the tile
		// count in drawCells above 0.
		return offscreen != null && mapData != null && mapData.layers != null && mapData.tileset != null
				&& mapData.tileset.getWidth() >= MapData.TILE && mapData.tileset.getHeight() >= MapData.TILE;
	}
}
