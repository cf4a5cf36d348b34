/*
 * Small stand-in written for this project for the Nokia UI API's DirectUtils; not Nokia's code.
 */
package com.nokia.mid.ui;

import com.game.engine.graphics.Canvas;

public class DirectUtils {

	private DirectUtils() {
	}

	/** A DirectGraphics drawing into the Graphics that c wraps. */
	public static DirectGraphics getDirectGraphics(Canvas c) {
		return new DirectGraphics(c.graphics);
	}
}
