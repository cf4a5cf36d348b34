/*
 * Drives the title, the main menu and its sub-screens with key presses through the harness,
 * checking GameCanvas state numbers, the menu index, notices and the music flag. The menu music
 * player is read from SoundPlayer's private streamPlayer field. Each test starts from
 * GameHarness.mainMenu, so music is off, no dialog is open and no save exists.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.core.font.BitmapFont;
import com.game.engine.save.SaveData;
import com.valvotia.sound.SoundPlayer;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The start and the menu screens, driven by keys through GameCanvas. */
public class MenuTest {
	/**
	 * -6 and -7 are the left and right soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	@Before
	public void toMainMenu() throws Exception {
		GameHarness.mainMenu();
	}

	static Player menuStream() throws Exception {
		Field f = SoundPlayer.class.getDeclaredField("streamPlayer");
		f.setAccessible(true);
		return (Player) f.get(null);
	}

	static void openItem(int item) throws Exception {
		// Steps right until the wanted item is selected; the index wraps, so any item can be
		// reached from any start.
		while (GameCanvas.menuIndex != item) {
			GameHarness.press(RIGHT);
		}
		GameHarness.press(LSK);
	}

	@Test
	public void startLoadsAndMusicPromptLeadsToMainMenu() throws Exception {
		assertEquals(15, BitmapFont.glyphSize);
		// After one frame, state 0 becomes the music prompt, state 22; the left key answers yes.
		GameCanvas.setState(0);
		GameHarness.frames(1);
		assertEquals(22, GameCanvas.currentState);
		GameHarness.press(LSK);
		assertEquals(2, GameCanvas.currentState);
		assertTrue(SoundPlayer.musicEnabled);
		// 400 is the started state of a MIDP media Player.
		assertEquals(400, menuStream().getState());

		GameCanvas.setState(22);
		GameHarness.press(RSK);
		assertEquals(2, GameCanvas.currentState);
		assertFalse(SoundPlayer.musicEnabled);
		// With music off, entering the menu again must not create a new stream.
		SoundPlayer.releaseStream();
		GameCanvas.setState(2);
		assertNull(menuStream());
	}

	@Test
	public void mainMenuCyclesBothWaysAndDrawsTheBackground() throws Exception {
		assertEquals(0, GameCanvas.menuIndex);
		// The six items wrap: LEFT from 0 goes to 5, UP moves like LEFT and DOWN like RIGHT.
		GameHarness.press(LEFT);
		assertEquals(5, GameCanvas.menuIndex);
		GameHarness.press(RIGHT);
		assertEquals(0, GameCanvas.menuIndex);
		GameHarness.press(UP);
		assertEquals(5, GameCanvas.menuIndex);
		GameHarness.press(DOWN);
		GameHarness.press(DOWN);
		assertEquals(1, GameCanvas.menuIndex);
		// A pixel in the menu background colour.
		assertEquals(0x203050, GameHarness.pixel(5, 5));
	}

	@Test
	public void continueWithoutSaveShowsNoticeClosedByAnyKey() throws Exception {
		assertFalse(SaveData.hasSave());
		// With no save, Continue shows a notice over the menu instead of loading.
		openItem(1);
		assertTrue(GameCanvas.showNotice);
		assertEquals(2, GameCanvas.currentState);
		GameHarness.press(FIRE);
		assertFalse(GameCanvas.showNotice);
		assertEquals(1, GameCanvas.menuIndex);
	}

	@Test
	public void helpShowsAndBackReturns() throws Exception {
		openItem(2);
		assertEquals(9, GameCanvas.currentState);
		Field f = GameCanvas.class.getDeclaredField("helpScroll");
		f.setAccessible(true);
		GameHarness.frames(3);
		// The help text fits the screen at this font size, so it stays at the top.
		assertEquals(20, f.getInt(null));
		GameHarness.press(RSK);
		assertEquals(2, GameCanvas.currentState);
	}

	@Test
	public void aboutShowsTheLinesAfterTheTitle() throws Exception {
		openItem(3);
		assertEquals(10, GameCanvas.currentState);
		// Key "0" of aboutData holds the first line after the title.
		assertEquals("动作角色扮演游戏", GameCanvas.aboutData.getString("0", null));
		GameHarness.press(RSK);
		assertEquals(2, GameCanvas.currentState);
	}

	@Test
	public void settingsSetMusicOnConfirmOnly() throws Exception {
		SoundPlayer.musicEnabled = true;
		GameCanvas.setState(2);
		assertNotNull(menuStream());
		openItem(4);
		assertEquals(21, GameCanvas.currentState);
		// Settings opens with the cursor on its first row.
		assertEquals(0, GameCanvas.menuIndex);
		GameHarness.press(DOWN);
		// Leaving with the right key after moving the cursor changes nothing; the same move
		// confirmed with the left key turns music off and releases the stream.
		GameHarness.press(RSK);
		assertEquals(2, GameCanvas.currentState);
		assertTrue(SoundPlayer.musicEnabled);

		openItem(4);
		GameHarness.press(DOWN);
		GameHarness.press(LSK);
		assertEquals(2, GameCanvas.currentState);
		assertFalse(SoundPlayer.musicEnabled);
		assertNull(menuStream());
	}

	@Test
	public void aTrackAskedForWithMusicOffIsLoadedOnceMusicIsOn() throws Exception {
		SoundPlayer.musicEnabled = true;
		GameCanvas.setState(2);
		Player menu = menuStream();
		SoundPlayer.musicEnabled = false;
		// Requesting track 1 with music off keeps no player; once music is on, the same request
		// loads a new stream and starts it.
		SoundPlayer.playLoop(1, -1);
		SoundPlayer.musicEnabled = true;
		SoundPlayer.playLoop(1, -1);
		assertNotSame(menu, menuStream());
		assertEquals(400, menuStream().getState());
		SoundPlayer.releaseStream();
	}

	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception {
		openItem(5);
		assertEquals(8, GameCanvas.currentState);
		GameHarness.press(RSK);
		assertEquals(2, GameCanvas.currentState);
		openItem(5);
		GameHarness.press(LSK);
		// Confirming exit ends the MIDlet; the flags are set back so later tests can keep stepping
		// the canvas.
		assertTrue(GameCanvas.exiting);
		assertFalse(GameCanvas.running);
		GameCanvas.exiting = false;
		GameCanvas.running = true;
	}
}
