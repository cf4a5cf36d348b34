/*
 * Drives scene scripts either by placing the hero on a trigger or by handing Script.start a
 * hand-built script, then runs frames and checks GameCanvas state, statics and screen pixels.
 * until() is the shared wait: it runs up to 500 frames for a target state, then seven more so that
 * an opening box finishes drawing. Other test classes reuse until, walkInto and shows. States met
 * here are 4 for play, 15 for a dialog box, 17 when the lookout's glide starts, 18 for a choice
 * and 3 on the way through a door. Tests that change static tables put them back where later tests
 * would see them.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.battle.Actor;
import com.game.core.common.UiConstants;
import com.game.engine.data.ActorTables;
import com.game.engine.view.Camera;
import com.valvotia.script.Script;
import com.valvotia.sound.SoundLoader;
import com.valvotia.sound.SoundPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Scene 0's and 1's scripts in a new game: the woodcutter's dialog, the gatekeeper's choice, the
 * lookout's camera glide, the cutscene area's timeline and the doors.
 */
public class ScriptTest {
	static final int UP = -1, DOWN = -2, FIRE = -5, LSK = -6;
	/**
	 * Colours compared by shows(): the dialog box's frame and the two text colours seen here.
	 */
	static final int BOX_FRAME = 0xC0A060, YELLOW = 0xFFFF00, WHITE = 0xFFFFFF;

	@Before
	public void startNewGame() throws Exception {
		GameHarness.mainMenu();
		GameHarness.newGame();
		GameHarness.frames(2);
	}

	/** Puts the hero at x and runs frames until the state is reached (a box opens in 6 frames). */
	static void walkInto(int x, int state) throws Exception {
		// x is in pixels and is shifted into posX's 8-bit fixed point.
		GameCanvas.playerActor.posX = x << 8;
		until(state);
	}

	static void until(int state) throws Exception {
		// Stops after 500 frames, so a state that never comes fails on the assertion instead of
		// looping forever.
		for (int i = 0; i < 500 && GameCanvas.currentState != state; i++) {
			GameHarness.frames(1);
			// Sleeps 5 ms per frame only while in state 3, the state doors pass through; other
			// states run with no delay.
			Thread.sleep(GameCanvas.currentState == 3 ? 5 : 0);
		}
		assertEquals(state, GameCanvas.currentState);
		// Seven more frames, since a box needs six to open, before the caller looks at pixels.
		GameHarness.frames(7);
	}

	/** A pixel within 0x30 of rgb in each channel (the font smooths its glyphs) in the rect. */
	static boolean shows(int rgb, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				int p = GameHarness.pixel(x, y);
				boolean near = true;
				for (int shift = 0; shift < 24; shift += 8) {
					// Each of the three channels must differ by less than 0x30: 0xF0E010 is near
					// YELLOW (differences 0x0F, 0x1F, 0x10), but 0xC0C000 is not (0x3F).
					near &= Math.abs((p >> shift & 0xFF) - (rgb >> shift & 0xFF)) < 0x30;
				}
				if (near) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void woodcutterTalksAtTheBottomWithPortraitThenMidScreen() throws Exception {
		walkInto(80, 15);
		// Speaker 1 comes with a portrait, and the bottom box's frame colour is at (120, 242).
		assertEquals(1, GameCanvas.speakerId);
		assertNotNull(GameCanvas.portraitPlayer);
		assertEquals(BOX_FRAME, GameHarness.pixel(120, 242));
		// "小强" shows as "玉环", in style 1 (yellow) after a line break
		Field text = GameCanvas.class.getDeclaredField("dialogText");
		text.setAccessible(true);
		assertTrue(((String) text.get(null)).contains("叫我玉环"));
		assertTrue(shows(YELLOW, 10, 266, 230, 300));
		// The first FIRE pages within the box; the second moves to the next line, which has no
		// portrait and uses mid-screen viewMode 1.
		GameHarness.press(FIRE);
		assertEquals(15, GameCanvas.currentState);
		GameHarness.press(FIRE);
		GameHarness.frames(7);
		assertEquals(1, GameCanvas.viewMode);
		assertNull(GameCanvas.portraitPlayer);
		assertEquals(BOX_FRAME, GameHarness.pixel(120, 120));
		// Closing the last box ends the script and returns to play.
		GameHarness.press(FIRE);
		GameHarness.frames(1);
		assertEquals(4, GameCanvas.currentState);
		assertFalse(Script.running);
	}

	@Test
	public void longDialogPagesKeepingItsColourAndClosesAfterTheLast() throws Exception {
		String text = "长".repeat(150);
		Script.dialogTexts[0] = text;
		Script.dialogSigns[0] = new short[] { 0, 2, 1 };
		Script.start(new byte[][] { { Script.OP_DIALOG, 0, 1, 0, -1, 0, 1 }, { Script.OP_END } });
		until(15);
		// the middle box is 200 px wide, its text starts 4 px in: two lines a page
		int perPage = 2 * (196 / UiConstants.FONT_DEFAULT.charWidth('长'));
		int pages = 0;
		while (GameCanvas.currentState == 15) {
			// Every page, not only the first, must still show yellow text.
			assertTrue(shows(YELLOW, 20, 120, 220, 170));
			GameHarness.press(FIRE);
			pages++;
		}
		// Ceiling division, so a partly filled last page still counts as a page.
		assertEquals((text.length() + perPage - 1) / perPage, pages);
	}

	@Test
	public void anAutoDialogShowsItsTextAndClosesByItself() throws Exception {
		Script.dialogTexts[0] = "长长";
		Script.dialogSigns[0] = new short[] { 0, 2, 1 };
		// Differs from the paged test only in its last byte, and this dialog closes with no key
		// pressed.
		Script.start(new byte[][] { { Script.OP_DIALOG, 0, 1, 0, -1, 0, 2 }, { Script.OP_END } });
		until(15);
		assertTrue(shows(YELLOW, 10, 250, 230, 300));
		until(4);
	}

	@Test
	public void aLongChoiceScrollsBackUpToItsFirstRow() throws Exception {
		String[] options = ActorTables.choiceOptions[0];
		// A five-row list that reuses the first three options; the table is static, so finally
		// puts the original back for other tests.
		ActorTables.choiceOptions[0] = new String[] { options[0], options[1], options[2], options[0], options[1] };
		try {
			Script.start(new byte[][] { { Script.OP_CHOICE, 0 }, { Script.OP_END } });
			until(18);
			// Four DOWN then four UP return the cursor to row 0, so the list must have scrolled
			// back for the cyan row to show in the rect.
			for (int i = 0; i < 4; i++) {
				GameHarness.press(DOWN);
			}
			for (int i = 0; i < 4; i++) {
				GameHarness.press(UP);
			}
			// the selected row is drawn in cyan
			assertTrue(shows(0x00FFFF, 50, 110, 190, 210));
		} finally {
			ActorTables.choiceOptions[0] = options;
		}
	}

	@Test
	public void gatekeeperChoiceWrapsAndGoodbyeLeavesItOpen() throws Exception {
		// the question is white even when no dialog has run before (text colour as on the first run)
		Field color = GameCanvas.class.getDeclaredField("textColor");
		color.setAccessible(true);
		color.set(null, 0);
		walkInto(350, 18);
		assertTrue(shows(WHITE, 10, 233, 230, 257));
		// From row 0, UP wraps to the last row, DOWN wraps back to 0, and UP lands on the last row
		// again, which is result 2 here.
		GameHarness.press(UP);
		GameHarness.press(DOWN);
		GameHarness.press(UP);
		GameHarness.press(FIRE);
		assertEquals(2, ActorTables.choiceResults[0]);
		until(15);
		// Choice 2 leads to dialog 4, after which the script ends without setting flags[1].
		assertEquals(4, GameCanvas.dialogIndex);
		GameHarness.press(FIRE);
		GameHarness.frames(1);
		assertEquals(4, GameCanvas.currentState);
		assertEquals(0, Script.flags[1]);
	}

	@Test
	public void lettingTheHeroPassSetsFlagThenWaitsForTheGatekeepersMove() throws Exception {
		walkInto(350, 18);
		// FIRE on row 0 lets the hero pass: dialog 2 opens, and closing it sets flags[1] and
		// variables[1] to 1.
		GameHarness.press(FIRE);
		until(15);
		assertEquals(2, GameCanvas.dialogIndex);
		GameHarness.press(FIRE);
		assertEquals(1, Script.flags[1]);
		assertEquals(1, Script.variables[1]);
		// play goes on while the script waits for the move
		assertEquals(4, GameCanvas.currentState);
		assertTrue(Script.current.blocking);
		Actor gatekeeper = Script.getActor((short) 2);
		// Runs frames while Script.moveLocks is above 0, then two more for the script to finish.
		while (Script.moveLocks > 0) {
			GameHarness.frames(1);
		}
		GameHarness.frames(2);
		assertTrue(gatekeeper.posX >> 8 > 390);
		assertEquals(4, GameCanvas.currentState);
		assertFalse(Script.running);
		assertNull(Script.current);
	}

	@Test
	public void lookoutGlidesTheCameraToThePitAndBackWhileTheHeroWaits() throws Exception {
		walkInto(405, 17);
		int start = Camera.centerX;
		GameHarness.frames(5);
		// The glide moves Camera.centerX 8 px per frame, so five frames move it 40 px.
		assertEquals(start + 5 * 8, Camera.centerX);
		int far = 0;
		while (GameCanvas.currentState != 4) {
			far = Math.max(far, Camera.centerX);
			GameHarness.frames(1);
		}
		// The camera must reach past 700 and come back under 500 while the hero stays at 405;
		// flags[2] marks the event done.
		assertTrue(far > 700);
		assertTrue(Camera.centerX < 500);
		assertEquals(405, GameCanvas.playerActor.posX >> 8);
		assertEquals(1, Script.flags[2]);
	}

	@Test
	public void cutsceneAreaPlaysItsTimelineWithLetterboxAndHudOff() throws Exception {
		walkInto(450, 4);
		assertEquals(0, GameCanvas.timelineScene);
		assertFalse(GameCanvas.hudVisible);
		// Black at (200, 10) is the letterbox band across the top.
		assertEquals(0, GameHarness.pixel(200, 10));
		Actor messenger = Script.getActor((short) 5);
		int x = messenger.posX;
		GameHarness.frames(2);
		// Actor 5 walks left during the timeline.
		assertTrue(messenger.posX < x);
		// the timeline ends with the scene's own event: the messenger's news
		until(15);
		assertEquals(5, GameCanvas.speakerId);
		assertTrue(GameCanvas.hudVisible);
		GameHarness.press(FIRE);
		// timelineScene is -1 once the timeline is over; the messenger then stands at x 620, and
		// ten frames later the band is gone.
		while (GameCanvas.timelineScene >= 0) {
			GameHarness.frames(1);
		}
		assertEquals(620, messenger.posX >> 8);
		GameHarness.frames(10);
		assertTrue(GameHarness.pixel(200, 10) != 0);
	}

	@Test
	public void skippingTheCutsceneEndsItsTimelineAndReleasesTheArea() throws Exception {
		walkInto(450, 4);
		// LSK skips the cutscene: its timeline state is cleared at once, actor 4 is gone from
		// Script.getActor, and bit 0x80 is set in actor 4's record.
		GameHarness.press(LSK);
		assertTrue(GameCanvas.currentState != 20);
		assertEquals(-1, GameCanvas.timelineScene);
		assertNull(GameCanvas.timelineActor);
		assertNull(Script.getActor((short) 4));
		assertEquals(0x80, ActorTables.actorData[ActorTables.actorOffsets[4] + 2] & 0x80);
		assertTrue(GameCanvas.hudVisible);
		// the skipped timeline still ends with its scene event
		until(15);
		GameHarness.press(FIRE);
		assertFalse(Script.running);
	}

	@Test
	public void doorsGoToScene1AndBackKeepingTheGatekeepersPlace() throws Exception {
		SoundPlayer.musicEnabled = true;
		// Moved before leaving, so the return can show that scene 0 keeps the gatekeeper's x
		// instead of resetting it.
		Script.getActor((short) 2).posX = 400 << 8;
		walkInto(530, 3);
		until(4);
		assertEquals(1, GameCanvas.sceneIndex);
		assertEquals(40, GameCanvas.playerActor.posX >> 8);
		assertTrue(GameCanvas.bannerVisible);
		// Each scene has its own track, taken from SoundLoader.trackForScene.
		assertEquals(SoundLoader.trackForScene(1), SoundPlayer.getMusicIndex());
		SoundPlayer.releaseStream();
		// Music is off for the rest of the test, so no stream stays open when it ends.
		SoundPlayer.musicEnabled = false;
		// A dialog in scene 1 at x 110 is closed before the hero walks to the door at 210.
		walkInto(110, 15);
		GameHarness.press(FIRE);
		walkInto(210, 3);
		until(4);
		assertEquals(0, GameCanvas.sceneIndex);
		// Coming back puts the hero in scene 0 at x 500, facing -1.
		assertEquals(500, GameCanvas.playerActor.posX >> 8);
		assertEquals(-1, GameCanvas.playerActor.getDirection());
		assertEquals(400, Script.getActor((short) 2).posX >> 8);
	}

	@Test
	public void aDoneEventStaysDoneWhenTheSceneIsEnteredAgain() throws Exception {
		walkInto(405, 17);
		until(4);
		// Reloads scene 0 with the hero at (300, 271); the lookout's done flag must keep its event
		// from running again.
		GameCanvas.startTransition(0, 300, 271, 1, false);
		until(4);
		// walkInto waits for state 4, which already holds, so the five frames that follow are
		// where the event would start if it ran again.
		walkInto(405, 4);
		GameHarness.frames(5);
		assertEquals(4, GameCanvas.currentState);
		assertFalse(Script.running);
	}

	@Test
	public void aType2FlagResetsOnEveryLoad() throws Exception {
		walkInto(80, 15);
		while (GameCanvas.currentState != 4) {
			GameHarness.press(FIRE);
		}
		// The woodcutter's dialog sets flags[3]; reloading scene 0 clears it to 0, so the same
		// dialog opens again.
		assertEquals(1, Script.flags[3]);
		GameCanvas.startTransition(0, 48, 271, 1, false);
		until(4);
		assertEquals(0, Script.flags[3]);
		walkInto(80, 15);
		while (GameCanvas.currentState != 4) {
			GameHarness.press(FIRE);
		}
	}
}
