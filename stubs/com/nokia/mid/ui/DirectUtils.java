/*
 * Small stand-in written for this project for the Nokia UI API's DirectUtils; not Nokia's code.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Unlike Nokia's DirectUtils, this stub has no createImage methods.
 */
public class DirectUtils {

	private DirectUtils() {
	}

	/** A DirectGraphics drawing into the Graphics g. */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
