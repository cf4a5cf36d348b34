package com.valvotia.mdl.map;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import com.game.engine.graphics.Bitmap;

/**
 * The map of the current scene: a grid of 16x16 cells with one attribute byte each (gaps.md
 * 3.4) and graphic layers drawn by MapDraw. One instance, reloaded per scene.
 *
 * The layout of map.bin is not designed yet (gaps.md 3.1): load only checks the resource for
 * now and leaves an empty map, which every reader copes with.
 */
public class MapData {
	/** Cell size in px. */
	public static final int TILE = 16;
	/** Type (and flags) reported for cells outside the map: a wall keeps bodies inside. */
	public static final int OUTSIDE = 10;

	private static MapData instance;

	/** Tileset images kept across scenes (key free); dropped by release(true). */
	public static Hashtable cache;
	/** Whole attribute byte (0..255) of the last getTileType lookup. */
	public static int lastTileFlags;

	public int scene = -1;
	public int columns;
	public int rows;
	public int pixelWidth;
	public int pixelHeight;
	/** Attribute byte per cell, row-major. */
	public byte[] tileAttrs = new byte[0];
	/** Graphic layers, drawn in order: tileset index per cell, row-major, negative = empty. */
	public short[][] layers;
	/** 16x16 tiles, left to right, then down. */
	public Bitmap tileset;

	public static MapData getInstance() {
		if (instance == null) {
			instance = new MapData();
		}
		return instance;
	}

	/** Loads scene from path; problems are printed, the map is then empty. */
	public void load(int scene, String path) {
		release(false);
		lastTileFlags = 0;
		this.scene = scene;
		InputStream in = null;
		try {
			in = MapData.class.getResourceAsStream(path);
			if (in == null) {
				System.out.println("MapData: " + path + " not found");
				return;
			}
			// The layout is still free (gaps.md 3.1); no reader yet, so the map stays empty.
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Sets the size in cells and allocates empty attributes. */
	public void setSize(int columns, int rows) {
		this.columns = Math.max(0, columns);
		this.rows = Math.max(0, rows);
		pixelWidth = this.columns * TILE;
		pixelHeight = this.rows * TILE;
		tileAttrs = new byte[this.columns * this.rows];
	}

	/** Drops the scene's data; clearCaches also drops the cached tilesets. */
	public void release(boolean clearCaches) {
		setSize(0, 0);
		layers = null;
		tileset = null;
		if (clearCaches) {
			cache = null;
		}
	}

	/**
	 * Type (attribute bits 0-5) of cell (col, row); the whole byte goes to lastTileFlags. Cells
	 * outside the map read as OUTSIDE.
	 */
	public int getTileType(int col, int row) {
		if (tileAttrs == null || col < 0 || row < 0 || col >= columns || row >= rows
				|| row * columns + col >= tileAttrs.length) {
			lastTileFlags = OUTSIDE;
			return OUTSIDE;
		}
		int attr = tileAttrs[row * columns + col] & 0xff;
		lastTileFlags = attr;
		return attr & 0x3f;
	}
}
