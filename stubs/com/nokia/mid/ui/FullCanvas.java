/*
 * Small stand-in written for this project for the Nokia UI API's FullCanvas; not Nokia's code.
 * It maps the MIDP Canvas callbacks onto the hook names the game overrides.
 */
package com.nokia.mid.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class FullCanvas extends javax.microedition.lcdui.Canvas {

	protected FullCanvas() {
		// Full screen: the whole 240x320 area, and the soft keys reach keyPressed.
		setFullScreenMode(true);
	}

	/** Draws one frame through the game's Canvas wrapper. */
	protected abstract void k(com.game.engine.graphics.Canvas c) throws IOException;

	protected void G(int x, int y) {
	}

	protected void H(int x, int y) {
	}

	protected void aa(int keyCode) {
	}

	protected void bU() {
	}

	protected void bW() {
	}

	/** Asks for a repaint. */
	public void gU() {
		repaint();
	}

	/** Waits for pending repaints. */
	public void gV() {
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		try {
			k(new com.game.engine.graphics.Canvas(g));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void pointerPressed(int x, int y) {
		G(x, y);
	}

	protected void pointerReleased(int x, int y) {
		H(x, y);
	}

	protected void keyReleased(int keyCode) {
		aa(keyCode);
	}

	protected void showNotify() {
		bU();
	}

	protected void hideNotify() {
		bW();
	}
}
