/*
 * Draws one rectangular part of a bank image. It clips to the part's screen rectangle and draws
 * the whole image offset so that part lands there. The image is either passed to the constructor
 * or created from path on the first getImage; a failed load is remembered, after which draws do
 * nothing. A mirrored copy of the whole image is made on the first mirrored draw and reused from
 * then on.
 */
package com.valvotia.mdl;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image bank: one image cut into parts, referenced by index from the animation frames. The
 * tables of banks (ActorTables.sharedAnims, UIdata.contractions) are indexed by bank id.
 * A bank made from a path loads its image on the first draw.
 */
public class ContractionMLG {
	/** The whole bank image; null until loaded. */
	public Image image;
	/** Parts as {x, y, w, h} rows, 4 shorts per part. */
	public short[] rects;
	/** Resource of the image, null when given directly. */
	public String path;
	/** Mirrored copy of image, made on first mirrored draw. */
	private Image mirrored;
	/** Loading path failed; not tried again. */
	private boolean failed;

	public ContractionMLG(Image image, short[] rects) {
		this.image = image;
		this.rects = rects;
	}

	/** A bank whose image is loaded from path on first use. */
	public ContractionMLG(String path, short[] rects) {
		this.path = path;
		this.rects = rects;
	}

	public int getPartCount() {
		// Four shorts per part; any trailing shorts short of a full part are ignored.
		return rects == null ? 0 : rects.length / 4;
	}

	/** The image, loading it from path the first time; null when it cannot be loaded. */
	public Image getImage() {
		// The failed flag stops a missing image from being retried on every draw.
		if (image == null && path != null && !failed) {
			try {
				image = Image.createImage(path);
			} catch (Exception e) {
				failed = true;
				System.out.println("ContractionMLG: cannot load " + path + ": " + e);
			}
		}
		return image;
	}

	/**
	 * Draws part at (x + dx, y + dy) screen px. Mirrored, the part is flipped and placed on the
	 * other side of x. The current clip is kept.
	 */
	public void drawPart(Graphics c, int part, int x, int y, int dx, int dy, boolean mirror) {
		// Out-of-range parts and banks without an image draw nothing.
		if (part < 0 || part >= getPartCount() || getImage() == null) {
			return;
		}
		int px = rects[part * 4];
		int py = rects[part * 4 + 1];
		int w = rects[part * 4 + 2];
		int h = rects[part * 4 + 3];
		// With x 100, dx 10 and w 20, the part goes at 110..130 normally and at 70..90 when
		// mirrored, the reflection about x.
		int left = mirror ? x - dx - w : x + dx;
		int top = y + dy;
		Image src = image;
		if (mirror) {
			if (mirrored == null) {
				mirrored = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
						Sprite.TRANS_MIRROR);
			}
			src = mirrored;
			// In the mirrored image the part starts at width - px - w: width 200, px 30, w 20 give
			// 150.
			px = image.getWidth() - px - w;
		}
		int cx = c.getClipX();
		int cy = c.getClipY();
		int cw = c.getClipWidth();
		int ch = c.getClipHeight();
		// intersection of the part with the current clip
		int l = Math.max(cx, left);
		int t = Math.max(cy, top);
		int r = Math.min(cx + cw, left + w);
		int b = Math.min(cy + ch, top + h);
		// When the part lies wholly outside the clip, nothing is drawn and the clip is left
		// unchanged.
		if (l < r && t < b) {
			c.setClip(l, t, r - l, b - t);
			// Anchor 20 is TOP|LEFT; shifting the whole image by (px, py) puts the part's corner
			// at (left, top).
			c.drawImage(src, left - px, top - py, 20);
			// Restores the caller's clip, which was narrowed to the part above.
			c.setClip(cx, cy, cw, ch);
		}
	}

	/** Drops the images; the bank is unusable afterwards. */
	public void destroy() {
		// The mirrored copy is dropped too; with rects null, every later drawPart returns at once.
		image = null;
		mirrored = null;
		rects = null;
		path = null;
	}
}
