/*
 * Small stand-in written for this project for the Nokia UI API's FullCanvas; not Nokia's code.
 */
package com.nokia.mid.ui;

public abstract class FullCanvas extends javax.microedition.lcdui.Canvas {

	protected FullCanvas() {
		// Full screen: the whole 240x320 area, and the soft keys reach keyPressed.
		setFullScreenMode(true);
	}
}
