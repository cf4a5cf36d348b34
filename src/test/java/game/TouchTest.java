/*
 * Feeds pointer presses and releases to the canvas and checks that menus, play and dialogs react
 * as they do to keys, plus the prompt shown when the MIDlet resumes. tap() presses, runs a frame,
 * releases and runs another frame, so each tap is handled in full before the next. Coordinates are
 * screen pixels.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvotia.sound.SoundPlayer;

import org.junit.Before;
import org.junit.Test;

/** Taps through the pointer hooks (G press, H release), and the resume prompt. */
public class TouchTest {
	@Before
	public void toMainMenu() throws Exception {
		GameHarness.mainMenu();
	}

	static void tap(int x, int y) throws Exception {
		GameHarness.canvas.pointerPressed(x, y);
		GameHarness.frames(1);
		GameHarness.canvas.pointerReleased(x, y);
		GameHarness.frames(1);
	}

	@Test
	public void menusAnswerTaps() throws Exception {
		GameCanvas.setState(22);
		// In state 22, a tap at the bottom left leads to the main menu.
		tap(10, 310);
		assertEquals(2, GameCanvas.currentState);
		SoundPlayer.musicEnabled = false;
		// On the bottom row, a tap right of centre steps to item 1, the centre selects it, and a
		// tap mid-screen closes the notice that appears.
		tap(170, 295);
		assertEquals(1, GameCanvas.menuIndex);
		tap(120, 295);
		assertTrue(GameCanvas.showNotice);
		tap(120, 200);
		assertFalse(GameCanvas.showNotice);
		tap(60, 295);
		assertEquals(0, GameCanvas.menuIndex);

		// Item 4 opens state 21; there the first tap at y 115 moves the cursor to 0 and the second
		// selects it, turning music on and returning to the main menu.
		GameCanvas.menuIndex = 4;
		tap(120, 295);
		assertEquals(21, GameCanvas.currentState);
		tap(120, 115);
		assertEquals(0, GameCanvas.menuIndex);
		assertEquals(21, GameCanvas.currentState);
		tap(120, 115);
		assertEquals(2, GameCanvas.currentState);
		assertTrue(SoundPlayer.musicEnabled);
		SoundPlayer.musicEnabled = false;
		SoundPlayer.releaseStream();

		GameCanvas.menuIndex = 5;
		tap(120, 295);
		assertEquals(8, GameCanvas.currentState);
		tap(220, 310);
		assertEquals(2, GameCanvas.currentState);
	}

	@Test
	public void playTapsMoveAttackAndOpenTheMenus() throws Exception {
		GameHarness.newGame();
		GameHarness.frames(3);
		int x = GameCanvas.playerActor.posX >> 8;
		// the hero stands at x 48, feet at y 271, camera at 0
		tap(48, 250);
		assertEquals(18, GameCanvas.playerActor.actionId);
		GameHarness.frames(12);
		// Holding right of the hero for five frames walks him right.
		GameHarness.canvas.pointerPressed(120, 250);
		GameHarness.frames(5);
		GameHarness.canvas.pointerReleased(120, 250);
		assertTrue((GameCanvas.playerActor.posX >> 8) > x);
		GameHarness.frames(5);
		// A tap straight above the hero sets his state to 6.
		tap(GameCanvas.playerActor.posX >> 8, 150);
		assertEquals(6, GameCanvas.playerActor.state);
		GameHarness.frames(25);

		GameCanvas.playerActor.stats[2] = 60;
		// The tap near the top costs 50 of stats[2], taking it from 60 to 10.
		tap(170, 10);
		assertEquals(10, GameCanvas.playerActor.stats[2]);
		GameHarness.frames(25);
		// Bottom right opens the pause menu, (110, 115) resumes play, and bottom left opens the
		// status menu.
		tap(220, 310);
		assertEquals(7, GameCanvas.currentState);
		tap(110, 115);
		assertEquals(4, GameCanvas.currentState);
		tap(10, 310);
		assertEquals(20, GameCanvas.currentState);
	}

	@Test
	public void tapsPageAndCloseADialog() throws Exception {
		GameHarness.newGame();
		// At x 110 a dialog opens; each tap in the box pages it, up to ten taps, until play
		// resumes.
		GameCanvas.playerActor.posX = 110 << 8;
		ScriptTest.until(15);
		tap(120, 200);
		GameHarness.frames(6);
		assertEquals(15, GameCanvas.currentState);
		for (int i = 0; i < 10 && GameCanvas.currentState != 4; i++) {
			tap(120, 200);
			GameHarness.frames(6);
		}
		assertEquals(4, GameCanvas.currentState);
	}

	@Test
	public void resumingTheMidletAsksForFiveThenPlayGoesOn() throws Exception {
		GameHarness.newGame();
		// Calling startApp again during play raises the prompt and holds the game, so the moved
		// hero stays put for three frames.
		CMIDlet.instance.startApp();
		assertTrue(GameCanvas.showPressPrompt);
		int x = GameCanvas.playerActor.posX;
		GameCanvas.playerActor.posX -= 256 * 20;
		GameHarness.frames(3);
		assertEquals(x - 256 * 20, GameCanvas.playerActor.posX);
		// -5 is FIRE in the other tests; it clears the prompt, and play goes on.
		GameHarness.press(-5);
		assertFalse(GameCanvas.showPressPrompt);
		assertEquals(4, GameCanvas.currentState);
	}
}
