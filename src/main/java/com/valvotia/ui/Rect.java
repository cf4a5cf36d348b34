/*
 * Holds a rectangle in public fields and converts an anchor mask into the point it names,
 * truncated to short.
 */
package com.valvotia.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A cell rectangle on screen; getOffset gives the anchor point {x, y}.
 */
public class Rect {
	public int x, y, width, height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public short[] getOffset(int anchor) {
		int px = x, py = y;
		// HCENTER is checked before RIGHT, and VCENTER before BOTTOM. For example {10, 5, 30, 20}
		// with HCENTER|BOTTOM gives {25, 25}.
		if ((anchor & Graphics.HCENTER) != 0) {
			px = x + width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			px = x + width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			py = y + height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			py = y + height;
		}
		return new short[] { (short) px, (short) py };
	}
}
