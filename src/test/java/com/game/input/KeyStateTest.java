/*
 * Checks how key codes fold onto bit masks, and how one press moves through KeyState's queue over
 * successive updates.
 */
package com.game.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyStateTest {
	@Test
	public void foldedKeyCodesMapToMasks() {
		// Codes 1 to 5 share a mask with their digit-key partners, 6, 7 and the other digits have
		// bits of their own, and code 8 maps to 0.
		int[][] codeMask = { { 1, 1 }, { 50, 1 }, { 2, 2 }, { 56, 2 }, { 3, 4 }, { 52, 4 }, { 4, 8 }, { 54, 8 },
				{ 5, 16384 }, { 53, 16384 }, { 6, 4096 }, { 7, 8192 }, { 49, 32 }, { 51, 64 }, { 55, 256 },
				{ 57, 512 }, { 48, 16 }, { 8, 0 } };
		for (int i = 0; i < codeMask.length; i++) {
			assertEquals("code " + codeMask[i][0], codeMask[i][1], KeyState.keyCodeToMask(codeMask[i][0]));
		}
	}

	@Test
	public void aPressIsNewForOneUpdateAndHeldUntilReleased() {
		KeyState.reset();
		KeyState.heldKeys |= 16384;
		KeyState.enqueue(KeyState.heldKeys);
		// A queued change takes effect only at the next update.
		KeyState.update();
		// 20608 = 16384 | 4096 | 128; isPressed passes when any bit of the mask is newly pressed.
		assertTrue(KeyState.isPressed(20608));
		assertTrue(KeyState.isCurrent(16384));
		KeyState.update();
		assertFalse(KeyState.isPressed(16384));
		assertTrue(KeyState.isCurrent(16384));
		KeyState.heldKeys &= ~16384;
		KeyState.enqueue(KeyState.heldKeys);
		KeyState.update();
		assertFalse(KeyState.isCurrent(16384));
		assertFalse(KeyState.hasPressed());
	}
}
