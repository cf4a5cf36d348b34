/*
 * Drives GameCanvas through GameHarness, starting at the main menu, and checks the play screen
 * after a new game: scene 0's map and hero, a camera clamped to the map's edges, the pause menu's
 * items and its way back to the main menu, and which music stream is started. The tests read and
 * write statics of GameCanvas, Camera, ActorTables and SoundPlayer directly. Because these statics
 * are shared between tests, each test that turns music on releases the stream before it ends.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.ActorTables;
import com.game.engine.view.Camera;
import com.valvotia.sound.SoundLoader;
import com.valvotia.sound.SoundPlayer;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** New game, the play screen's camera, the pause menu and the scene music, through GameCanvas. */
public class PlayTest {
	/**
	 * Key codes passed to GameHarness.press: DOWN steps a menu cursor, LSK selects, and RSK opens
	 * or closes the pause menu in these tests.
	 */
	static final int DOWN = -2, FIRE = -5, LSK = -6, RSK = -7;

	@Before
	public void toMainMenu() throws Exception {
		GameHarness.mainMenu();
	}

	@Test
	public void newGameShowsScene0WithTheHeroOnTheGround() throws Exception {
		GameHarness.newGame();
		GameHarness.frames(5);
		assertEquals(0, GameCanvas.sceneIndex);
		// Expected width is 128 * 16 = 2048 px.
		assertEquals(128 * 16, GameCanvas.mapDraw.mapData.pixelWidth);
		assertSame(ActorTables.animations[0], GameCanvas.playerActor.sprite.aniData);
		// Positions are fixed point with 8 fraction bits, so posY >> 8 is the pixel row; 271 is
		// where the hero stands after five frames.
		assertEquals(271, GameCanvas.playerActor.posY >> 8);
		assertTrue(GameCanvas.playerActor.stats[0] > 0);
		// the map's sky is drawn behind the hero
		assertEquals(0x6090E0, GameHarness.pixel(200, 100));
	}

	@Test
	public void cameraFollowsTheHeroAndStopsAtTheMapEdges() throws Exception {
		GameHarness.newGame();
		GameHarness.quietScene();
		int width = GameCanvas.mapDraw.mapData.pixelWidth;
		GameCanvas.playerActor.posX = 500 << 8;
		GameHarness.frames(30);
		// The view is 240 px wide, so with the hero at 500 the camera's left edge must lie between
		// 261 and 499 to keep him on screen.
		assertTrue(Camera.x > 500 - 240 && Camera.x < 500);
		GameCanvas.playerActor.posX = (width - 20) << 8;
		GameHarness.frames(30);
		// At the right edge the camera is clamped to width - 240, which is 2048 - 240 = 1808 for
		// scene 0's map.
		assertEquals(width - 240, Camera.x);
		GameCanvas.playerActor.posX = 20 << 8;
		GameHarness.frames(30);
		// Near the left edge the clamp holds Camera.x at 0 instead of letting it go negative.
		assertEquals(0, Camera.x);
	}

	@Test
	public void pauseMenuItemsAndASecondNewGame() throws Exception {
		GameHarness.newGame();
		GameHarness.press(RSK);
		assertEquals(7, GameCanvas.currentState);
		GameHarness.press(RSK);
		assertEquals(4, GameCanvas.currentState);

		// hideNotify during play is expected to open the pause menu by itself.
		GameCanvas.instance.hideNotify();
		assertEquals(7, GameCanvas.currentState);
		// The second item opens state 9 and RSK returns to the pause menu; the third item opens
		// state 21.
		GameHarness.press(DOWN);
		GameHarness.press(LSK);
		assertEquals(9, GameCanvas.currentState);
		GameHarness.press(RSK);
		assertEquals(7, GameCanvas.currentState);
		GameHarness.press(DOWN);
		GameHarness.press(LSK);
		assertEquals(21, GameCanvas.currentState);
		GameHarness.press(RSK);
		assertEquals(7, GameCanvas.currentState);
		// Item index 3 quits to the main menu (state 2) and empties the hero's animation slot,
		// which the next new game must fill again.
		while (GameCanvas.menuIndex != 3) {
			GameHarness.press(DOWN);
		}
		GameHarness.press(LSK);
		assertEquals(2, GameCanvas.currentState);
		assertEquals(null, ActorTables.animations[0]);

		GameHarness.newGame();
		GameHarness.frames(2);
		assertNotNull(ActorTables.animations[0]);
		assertSame(ActorTables.animations[0], GameCanvas.playerActor.sprite.aniData);
	}

	@Test
	public void sceneMusicPlaysInPlayAndStopsInPause() throws Exception {
		SoundPlayer.musicEnabled = true;
		GameHarness.newGame();
		GameHarness.frames(2);
		assertEquals(SoundLoader.trackForScene(0), SoundPlayer.getMusicIndex());
		// 400 is Player.STARTED in MMAPI, so the scene's track is playing.
		assertEquals(400, MenuTest.menuStream().getState());
		GameHarness.press(RSK);
		// Opening the pause menu must stop or drop the stream, and FIRE then resumes play and
		// starts it again.
		assertTrue(MenuTest.menuStream() == null || MenuTest.menuStream().getState() != 400);
		GameHarness.press(FIRE);
		assertEquals(4, GameCanvas.currentState);
		assertEquals(400, MenuTest.menuStream().getState());
		// Released so that the open stream does not carry over into other tests.
		SoundPlayer.releaseStream();
	}

	@Test
	public void theMenuMusicIsClosedWhenANewGameLoads() throws Exception {
		SoundPlayer.musicEnabled = true;
		GameCanvas.setState(2);
		Player menu = MenuTest.menuStream();
		GameHarness.newGame();
		// The main menu's Player must end CLOSED once a new game loads, not merely stopped.
		assertEquals(Player.CLOSED, menu.getState());
		SoundPlayer.releaseStream();
	}
}
