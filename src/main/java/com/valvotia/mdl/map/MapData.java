/*
 * Holds one scene's collision grid and tile layers. load clears the old scene, skips earlier scene
 * records by their length prefix, then reads the tileset path, size, attribute bytes and layers;
 * loadTileset later turns the path into an Image through a static cache that outlives scenes.
 * getTileType is the physics' cell lookup and leaves the full attribute byte in lastTileFlags, for
 * the caller to read right after.
 */
package com.valvotia.mdl.map;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.enhance.MIDPHelper;

import javax.microedition.lcdui.Image;

/**
 * The map of the current scene: a grid of 16x16 cells with one attribute byte each (bits 0-5
 * the tile type the physics reads, bit 7 a slope rising right) and graphic layers drawn by
 * MapDraw. One instance, reloaded per scene.
 *
 * map.bin, big-endian: short sceneCount; per scene, by index: int length (bytes that follow),
 * UTF tileset path, short columns, short rows, columns*rows attribute bytes, byte layerCount,
 * per layer columns*rows tile bytes (tileset index, 255 = empty). All cells row-major.
 */
public class MapData {
	/** Cell size in px. */
	public static final int TILE = 16;
	/**
	 * Type (and flags) of cells outside the map, on every side: a wall keeps bodies inside. A
	 * body that lands on the floor below the map has its box bottom on pixelHeight - 1, which
	 * Actor.checkTileCollision reports as inDeathZone: the hero dies there.
	 */
	public static final int OUTSIDE = 10;

	private static MapData instance;

	/** Tileset Bitmaps by path, kept across scenes; dropped by release(true). */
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
	/** Resource path of the scene's tileset; loaded by loadTileset. */
	public String tilesetPath;
	/** 16x16 tiles, left to right, then down. */
	public Image tileset;

	public static MapData getInstance() {
		if (instance == null) {
			instance = new MapData();
		}
		return instance;
	}

	/** Loads scene from path; problems are printed, the map is then empty. */
	public void load(int scene, String path) {
		// Clearing first means any early return or exception below leaves an empty 0x0 map with no
		// tileset rather than a mix of two scenes; cached tilesets stay.
		release(false);
		lastTileFlags = 0;
		// The scene number is recorded even when the load then fails.
		this.scene = scene;
		InputStream in = null;
		try {
			in = MIDPHelper.b(String.class, path);
			if (in == null) {
				System.out.println("MapData: " + path + " not found");
				return;
			}
			DataInputStream data = new DataInputStream(in);
			int count = data.readUnsignedShort();
			// The index is checked before skipping, so a bad scene number reads nothing further.
			if (scene < 0 || scene >= count) {
				System.out.println("MapData: no scene " + scene + " in " + path);
				return;
			}
			for (int i = 0; i < scene; i++) {
				// Every scene record starts with its byte length, which lets earlier scenes be
				// passed over unparsed.
				skip(data, data.readInt());
			}
			// This scene's own length is read and discarded; its fields are parsed directly.
			data.readInt();
			tilesetPath = data.readUTF();
			// Arguments are evaluated left to right, so columns is read before rows; setSize also
			// sizes tileAttrs for the readFully below.
			setSize(data.readUnsignedShort(), data.readUnsignedShort());
			data.readFully(tileAttrs);
			int n = data.readUnsignedByte();
			// One buffer of columns * rows bytes is reused for every layer.
			byte[] cells = new byte[tileAttrs.length];
			layers = new short[n][];
			for (int l = 0; l < n; l++) {
				data.readFully(cells);
				short[] layer = new short[cells.length];
				for (int i = 0; i < cells.length; i++) {
					int t = cells[i] & 0xff;
					// Byte 255 becomes -1 (empty); every other value 0..254 is the tile index as
					// is.
					layer[i] = (short) (t == 255 ? -1 : t);
				}
				layers[l] = layer;
			}
		} catch (Exception e) {
			System.out.println("MapData: bad scene " + scene + " in " + path + ": " + e);
			// A truncated or malformed record is cleared again, so no partly read scene is left
			// behind.
			release(false);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void skip(DataInputStream in, int n) throws IOException {
		// skipBytes may skip fewer bytes than asked; looping until n is spent and treating 0 as
		// end of data keeps the read position exact.
		while (n > 0) {
			int k = in.skipBytes(n);
			if (k <= 0) {
				throw new EOFException();
			}
			n -= k;
		}
	}

	/** Sets tileset from tilesetPath through cache; needs a display device. Never throws. */
	public void loadTileset() {
		if (tileset != null || tilesetPath == null) {
			return;
		}
		// Created on demand because release(true) sets it to null.
		if (cache == null) {
			cache = new Hashtable();
		}
		tileset = (Image) cache.get(tilesetPath);
		if (tileset == null) {
			try {
				tileset = Image.createImage(tilesetPath);
				cache.put(tilesetPath, tileset);
			} catch (Throwable t) {
				System.out.println("MapData: no tileset " + tilesetPath + ": " + t);
			}
		}
	}

	/** Sets the size in cells and allocates empty attributes. */
	public void setSize(int columns, int rows) {
		// Negative sizes are clamped to 0, which gives an empty attribute array.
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
		tilesetPath = null;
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
		// Example: with 20 columns, col 20 or col -1 reads OUTSIDE and sets lastTileFlags to 10,
		// whose bit 7 is clear, so it never counts as a slope.
		if (col < 0 || row < 0 || col >= columns || row >= rows) {
			lastTileFlags = OUTSIDE;
			return OUTSIDE;
		}
		int attr = tileAttrs[row * columns + col] & 0xff;
		lastTileFlags = attr;
		// Bits 6 and 7 are masked off here; callers needing the slope bit read lastTileFlags.
		return attr & 0x3f;
	}
}
