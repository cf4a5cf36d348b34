package com.game.engine.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Image of the game: a thin wrapper over an lcdui Image.
 */
public class Bitmap {
	final Image image;

	private Bitmap(Image image) {
		this.image = image;
	}

	/** Mutable, white-filled image. */
	public static Bitmap createImage(int w, int h) {
		return new Bitmap(Image.createImage(w, h));
	}

	/** Loads a resource image; throws IOException when it is missing or unreadable. */
	public static Bitmap createImage(String path) throws IOException {
		return new Bitmap(Image.createImage(path));
	}

	public static Bitmap createImageFromBytes(byte[] data, int off, int len) {
		return new Bitmap(Image.createImage(data, off, len));
	}

	/** Region of src turned by a Sprite transform (e.g. 5 = TRANS_ROT90). */
	public static Bitmap createTransformedImage(Bitmap src, int x, int y, int w, int h, int transform) {
		return new Bitmap(Image.createImage(src.image, x, y, w, h, transform));
	}

	/** A new context each call; only mutable images have one. */
	public Canvas getGraphics() {
		return new Canvas(image.getGraphics());
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
