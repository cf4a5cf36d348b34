/*
 * Draws a radius-10 circle outline around the centre of a black 40x40 image, then checks that
 * outline pixels are red and an inside pixel stays black.
 */
package game;

import static org.junit.Assert.assertEquals;


import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameUtilsTest {
	@Test
	public void aCircleOutlineGoesRoundTheOriginAndLeavesTheInsideEmpty() throws Exception {
		GameHarness.start();
		Image image = Image.createImage(40, 40);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 40, 40);
		// Moves the origin to the middle, so the circle is centred at (20, 20).
		g.translate(20, 20);
		GameUtils.drawCircleOutline(g, 10, 0xFF0000);
		int[] rgb = new int[40 * 40];
		image.getRGB(rgb, 0, 40, 0, 0, 40, 40);
		// Points 10 px from the centre: on the axes, and at offsets (8, 6), since 8*8 + 6*6 = 100.
		int[][] outline = { { 30, 20 }, { 10, 20 }, { 20, 30 }, { 20, 10 }, { 28, 26 }, { 12, 26 }, { 28, 14 }, { 12, 14 } };
		for (int i = 0; i < outline.length; i++) {
			assertEquals(0xFF0000, rgb[outline[i][1] * 40 + outline[i][0]] & 0xFFFFFF);
		}
		// (23, 23) is about 4 px from the centre, well inside the circle, and must stay black.
		assertEquals(0, rgb[23 * 40 + 23] & 0xFFFFFF);
	}
}
