package com.valvotia.mdl.map;

import java.io.IOException;

import com.game.engine.graphics.Bitmap;
import com.game.engine.graphics.Canvas;

/**
 * Draws the map layers through an off-screen cache of the cells around the view (16 x 21
 * cells, enough for any 240x320 view). The cache is rebuilt when the view enters other cells,
 * or when forced or dirty.
 */
public class MapDraw {
	private static final int VIEW_W = 240;
	private static final int VIEW_H = 320;
	private static final int CACHE_COLS = 16;
	private static final int CACHE_ROWS = 21;

	/** Set on every state change: the next update redraws the whole cache. */
	public static boolean dirty;
	/** Tile animation advances only while true (no animated tiles yet). */
	public static boolean animating = true;

	private static Bitmap offscreen;
	private static Canvas offCanvas;
	/** First cell in the cache; MIN_VALUE = nothing cached. */
	private static int cacheCol = Integer.MIN_VALUE;
	private static int cacheRow = Integer.MIN_VALUE;

	public MapData mapData;

	public MapDraw(MapData data) {
		mapData = data;
		cacheCol = Integer.MIN_VALUE;
	}

	/** Creates the off-screen cache; never throws. */
	public static void initOffscreen() {
		try {
			if (offscreen == null) {
				offscreen = Bitmap.createImage(CACHE_COLS * MapData.TILE, CACHE_ROWS * MapData.TILE);
				offCanvas = offscreen.getGraphics();
			}
		} catch (Throwable t) {
			System.out.println("MapDraw: no off-screen cache: " + t);
			offscreen = null;
			offCanvas = null;
		}
	}

	/** Per-scene layer choice (nothing to choose yet). */
	public static void selectOverlay(int scene) {
	}

	/** Draws world (camX, camY) at screen (0, 0); nothing without map graphics. */
	public void paint(Canvas c, int camX, int camY) throws IOException {
		if (!hasGraphics()) {
			return;
		}
		updateVisibleRange(camX, camY, false);
		if (cacheCol == Integer.MIN_VALUE) {
			return;
		}
		int cx = c.getClipX();
		int cy = c.getClipY();
		int cw = c.getClipWidth();
		int ch = c.getClipHeight();
		c.setClip(0, 0, VIEW_W, VIEW_H);
		c.drawImage(offscreen, cacheCol * MapData.TILE - camX, cacheRow * MapData.TILE - camY, 20);
		c.setClip(cx, cy, cw, ch);
	}

	/**
	 * Brings the cache to the cells of view (camX, camY): the whole cache is redrawn when the
	 * view entered other cells, or on force or dirty.
	 */
	public void updateVisibleRange(int camX, int camY, boolean force) {
		int col = camX >> 4;
		int row = camY >> 4;
		if (!force && !dirty && col == cacheCol && row == cacheRow) {
			return;
		}
		dirty = false;
		if (!hasGraphics()) {
			cacheCol = Integer.MIN_VALUE;
			return;
		}
		cacheCol = col;
		cacheRow = row;
		Canvas g = offCanvas;
		g.setClip(0, 0, offscreen.getWidth(), offscreen.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, offscreen.getWidth(), offscreen.getHeight());
		int tilesPerRow = mapData.tileset.getWidth() / MapData.TILE;
		int tileCount = tilesPerRow * (mapData.tileset.getHeight() / MapData.TILE);
		for (int l = 0; l < mapData.layers.length; l++) {
			short[] layer = mapData.layers[l];
			if (layer == null) {
				continue;
			}
			for (int r = 0; r < CACHE_ROWS; r++) {
				int mr = row + r;
				if (mr < 0 || mr >= mapData.rows) {
					continue;
				}
				for (int k = 0; k < CACHE_COLS; k++) {
					int mc = col + k;
					if (mc < 0 || mc >= mapData.columns) {
						continue;
					}
					int i = mr * mapData.columns + mc;
					int t = i < layer.length ? layer[i] : -1;
					if (t < 0 || t >= tileCount) {
						continue;
					}
					int dx = k * MapData.TILE;
					int dy = r * MapData.TILE;
					g.setClip(dx, dy, MapData.TILE, MapData.TILE);
					g.drawImage(mapData.tileset, dx - t % tilesPerRow * MapData.TILE,
							dy - t / tilesPerRow * MapData.TILE, 20);
				}
			}
		}
		g.setClip(0, 0, offscreen.getWidth(), offscreen.getHeight());
	}

	private boolean hasGraphics() {
		return offscreen != null && mapData != null && mapData.layers != null && mapData.tileset != null
				&& mapData.tileset.getWidth() >= MapData.TILE;
	}
}
