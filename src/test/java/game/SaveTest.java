/*
 * Plays through saving at scene 0's save point, quitting to the main menu and continuing, and
 * checks the record written by SaveData field by field. Each test starts a fresh new game and
 * keeps its hero. save() and quit() hold the key sequences the tests share. ScriptTest.until waits
 * for states: 15 for the save note and 4 for play.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.battle.PlayerCharacter;
import com.game.engine.save.SaveData;
import com.valvotia.script.Script;

import org.junit.Before;
import org.junit.Test;

/** The save point in scene 0 and 继续游戏, over MicroEmulator's record store. */
public class SaveTest {
	static final int FIRE = -5, LSK = -6, RSK = -7;
	/**
	 * The hero from setup; continuing builds a new player actor, so the test reads
	 * GameCanvas.playerActor again afterwards.
	 */
	PlayerCharacter hero;

	@Before
	public void newGame() throws Exception {
		GameHarness.mainMenu();
		GameHarness.newGame();
		hero = GameCanvas.playerActor;
		GameHarness.frames(2);
	}

	/** The hero walks onto the save point; the note is closed. */
	void save() throws Exception {
		// 250 << 8 = 64000 in fixed point; standing here starts the save script, whose note is
		// dialog 6.
		hero.posX = 250 << 8;
		hero.posY = 255 << 8;
		ScriptTest.until(15);
		assertEquals(6, GameCanvas.dialogIndex);
		GameHarness.press(FIRE);
		ScriptTest.until(4);
	}

	/** 返回主菜单 from the pause menu, as a player quits. */
	static void quit() throws Exception {
		GameHarness.press(RSK);
		// Steps DOWN until item index 3, the quit item, is selected.
		while (GameCanvas.menuIndex != 3) {
			GameHarness.press(-2);
		}
		GameHarness.press(LSK);
		assertEquals(2, GameCanvas.currentState);
	}

	@Test
	public void thePlayerSavesAtTheSavePointAndContinuesFromThere() throws Exception {
		// Values that differ from a new game, so each one read back proves the save carried it.
		hero.levelUp(3);
		hero.stats[0] = 50;
		hero.stats[14] = 123;
		hero.mergeStack(ItemRef.create((short) 1, (short) 1));
		Script.flags[1] = 1;
		save();
		assertTrue(SaveData.hasSave());
		// Changed after saving, so the 123 read back later must come from the record and not from
		// memory.
		hero.stats[14] = 0;
		quit();
		// After quitting with a save present, the main menu's cursor starts on item 1, continue.
		assertEquals(1, GameCanvas.menuIndex);
		GameHarness.press(LSK);
		ScriptTest.until(4);
		hero = GameCanvas.playerActor;
		assertEquals(0, GameCanvas.sceneIndex);
		assertEquals(250, hero.posX >> 8);
		assertEquals(3, hero.stats[19]);
		assertEquals(50, hero.stats[0]);
		assertEquals(123, hero.stats[14]);
		// Item (1, 1) is kept under key "4097", which matches 1 * 4096 + 1.
		assertNotNull(hero.inventoryItems.get("4097"));
		assertNotNull(hero.quickSlotItems[0]);
		assertEquals(1, Script.flags[1]);
	}

	@Test
	public void aNewGameOverASaveAsksAndThenLeavesNothingToContinue() throws Exception {
		save();
		quit();
		// Item 0 is new game; with a save present, LSK first raises a confirm prompt, and RSK
		// dismisses it without deleting the save.
		GameCanvas.menuIndex = 0;
		GameHarness.press(LSK);
		assertTrue(GameCanvas.showConfirm);
		GameHarness.press(RSK);
		assertFalse(GameCanvas.showConfirm);
		assertTrue(SaveData.loadSave(SaveData.STORE_NAME, 1));
		GameHarness.newGame();
		// A new game over the save leaves no loadable record, so continue afterwards only shows a
		// notice.
		assertFalse(SaveData.loadSave(SaveData.STORE_NAME, 1));
		quit();
		GameCanvas.menuIndex = 1;
		GameHarness.press(LSK);
		assertTrue(GameCanvas.showNotice);
	}

	@Test
	public void aSaveReadsBackFieldByFieldAndABadRecordIsRefused() throws Exception {
		hero.stats[4] = 77;
		hero.posX = 300 << 8;
		Script.variables[2] = 9;
		GameCanvas.saveGame(true);
		hero.stats[4] = 1;
		Script.variables[2] = 0;
		// The values were changed after saving, so what loads must come from the record:
		// savedPlayer holds the copy that was read, and Script.variables are restored in place.
		assertTrue(SaveData.loadSave(SaveData.STORE_NAME, 1));
		assertEquals(77, SaveData.savedPlayer.stats[4]);
		assertEquals(300 << 8, SaveData.savedPlayer.posX);
		assertEquals(9, Script.variables[2]);
		assertEquals(hero.equippedItems.size(), SaveData.savedPlayer.equippedItems.size());

		// A two-byte record is refused for both second arguments tried.
		SaveData.write(new byte[] { 1, 0 });
		assertFalse(SaveData.loadSave(SaveData.STORE_NAME, 1));
		assertFalse(SaveData.loadSave(SaveData.STORE_NAME, 2));
	}
}
