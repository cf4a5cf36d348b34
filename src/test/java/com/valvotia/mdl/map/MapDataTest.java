/*
 * Reads tile types of scene 0 from the real map file. It also checks lastTileFlags, the static
 * that getTileType fills with the whole flag byte of the last cell it read. Cells outside the map
 * return MapData.OUTSIDE both as the result and in the flags.
 */
package com.valvotia.mdl.map;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Reads scene 0 of the real /bin/map.bin (no display needed). */
public class MapDataTest {
	private MapData map;

	@Before
	public void load() {
		map = MapData.getInstance();
		// Each test loads scene 0 again into the shared MapData instance.
		map.load(0, "/bin/map.bin");
	}

	@Test
	public void tileKindsOfScene0() {
		assertEquals(0, map.getTileType(2, 16)); // sky over the spawn area
		assertEquals(10, map.getTileType(2, 17)); // ground, top y 272
		assertEquals(6, map.getTileType(10, 16)); // gentle slope up
		assertEquals(5, map.getTileType(11, 16));
		assertEquals(4, map.getTileType(12, 16));
		assertEquals(7, map.getTileType(13, 16)); // flat top beside the slope
		assertEquals(17, map.getTileType(24, 14)); // one-way platform
		assertEquals(9, map.getTileType(34, 16)); // steep slope up
		assertEquals(8, map.getTileType(35, 16));
		assertEquals(12, map.getTileType(38, 15)); // 45-degree slope
		assertEquals(0, map.getTileType(45, 17)); // pit
		assertEquals(14, map.getTileType(45, 18)); // deadly pit floor
		assertEquals(10, map.getTileType(52, 14)); // wall
	}

	@Test
	public void lastTileFlagsKeepsWholeByte() {
		// After load the flags are 0; the first lookup sets them.
		assertEquals(0, MapData.lastTileFlags);
		assertEquals(12, map.getTileType(38, 15));
		// The full byte keeps the high bit, 0x80 | 12 = 140 at column 38, while the returned type
		// is just 12.
		assertEquals(0x80 | 12, MapData.lastTileFlags); // rises right
		assertEquals(12, map.getTileType(41, 15));
		assertEquals(12, MapData.lastTileFlags); // mirrored
		assertEquals(0x80 | 6, tileFlags(10, 16));
		assertEquals(4, tileFlags(17, 16));
	}

	@Test
	public void outsideIsWallOnEverySide() {
		// Negative indexes, column 128, row 20 and far-off cells all count as outside.
		int[][] cells = { { -1, 17 }, { 128, 17 }, { 5, -1 }, { 5, 20 }, { -100, 1000 } };
		for (int i = 0; i < cells.length; i++) {
			assertEquals(MapData.OUTSIDE, map.getTileType(cells[i][0], cells[i][1]));
			assertEquals(MapData.OUTSIDE, MapData.lastTileFlags);
		}
	}

	/**
	 * Reads a cell only for the flags its lookup leaves in lastTileFlags.
	 */
	private int tileFlags(int col, int row) {
		map.getTileType(col, row);
		return MapData.lastTileFlags;
	}
}
