/*
 * Checks the four pages of the status menu that LSK opens from play: stats, equipment, items and
 * skills, with RIGHT and LEFT stepping through them and wrapping. Setup gives a new hero five
 * equipment pieces and two item stacks, then opens the menu. The tests read SceneRenderer's lines,
 * cursor, page and message. Where keys are not needed, they call PlayerCharacter's equip and
 * consume methods directly.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.battle.PlayerCharacter;
import com.valvotia.sound.SoundPlayer;
import com.valvotia.ui.UIdata;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The "属性" status menu (state 20) of a new game, through GameCanvas and keys. */
public class StatusMenuTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7;
	PlayerCharacter hero;

	@Before
	public void openMenu() throws Exception {
		GameHarness.mainMenu();
		GameHarness.newGame();
		hero = GameCanvas.playerActor;
		// picked up in play: 长剑, 铁枪 (side 1 only), 宝刀 (level 5), 布甲, 玉佩, three 金疮药, two 回气丹
		for (int id = 2; id < 7; id++) {
			// Equipment ids 2 to 6 of type 0, one of each.
			hero.addEquipment(ItemRef.create((short) 0, (short) id));
		}
		// i / 3 gives ids 0, 0, 0, 1, 1: three of item 0 and two of item 1, merged into two
		// stacks.
		for (int i = 0; i < 5; i++) {
			hero.mergeStack(ItemRef.create((short) 1, (short) (i / 3)));
		}
		GameHarness.press(LSK);
		assertEquals(20, GameCanvas.currentState);
	}

	static List<String> lines() {
		return Arrays.asList(SceneRenderer.lines());
	}

	/** Moves the cursor to the row starting with name and presses OK. */
	static void choose(String name) throws Exception {
		// At most nine DOWN presses; LSK is pressed afterwards even if no row matched.
		for (int i = 0; i < 9 && !SceneRenderer.lines()[SceneRenderer.cursor].startsWith(name); i++) {
			GameHarness.press(DOWN);
		}
		GameHarness.press(LSK);
	}

	@Test
	public void opensOverTheFrozenWorldAndBackKeepsPlayAndMusicGoing() throws Exception {
		// Returns to play and turns music on, then lifts the hero 40 px so play would let him
		// fall.
		GameHarness.press(RSK);
		SoundPlayer.musicEnabled = true;
		// in the air: play lets the hero fall, the menu holds him
		hero.posY -= 40 << 8;
		GameHarness.press(LSK);
		int y = hero.posY;
		// Opening the menu must stop the music (400 is Player.STARTED).
		assertTrue(MenuTest.menuStream() == null || MenuTest.menuStream().getState() != 400);
		GameHarness.frames(10);
		assertEquals(y, hero.posY);
		// the sky at the left edge, outside the menu's frame, is dimmed
		int sky = GameHarness.pixel(2, 100);
		// The dimmed sky differs from 0x6090E0, and its blue byte is below 0xE0.
		assertTrue(sky != 0x6090E0 && (sky & 0xFF) < 0xE0);
		GameHarness.press(RSK);
		assertEquals(4, GameCanvas.currentState);
		assertEquals(400, MenuTest.menuStream().getState());
		GameHarness.frames(3);
		// After closing, a few frames of play let the hero fall again.
		assertTrue(hero.posY > y);
		SoundPlayer.releaseStream();
	}

	@Test
	public void aTabWithoutAnAnimationGetsNoBar() throws Exception {
		// Static UI data; finally restores id 3 so other tests still see the tab's bar.
		UIdata.setAnimId(0, 2, (short) -1);
		try {
			GameHarness.press(RIGHT);
			// the 装备 tab shows the frame's fill, as the 技能 tab's right end does
			assertEquals(GameHarness.pixel(226, 28), GameHarness.pixel(68, 28));
		} finally {
			UIdata.setAnimId(0, 2, (short) 3);
		}
	}

	@Test
	public void statsPageShowsLevelPointsAttackDefenceCritExperienceAndMoney() throws Exception {
		hero.stats[0] = 70;
		hero.stats[14] = 250;
		GameHarness.frames(1);
		// Life shows stats[0] over 120, and money shows stats[14].
		assertEquals(Arrays.asList("等级: 1", "生命: 70/120", "内力: 60/60", "攻击: 18", "防御: 7", "暴击: 5%",
				"经验: 0/100", "金钱: 250"), lines());
	}

	@Test
	public void equipmentPageEquipsWithPreviewUnequipsAndRefusesAnUnusablePiece() throws Exception {
		GameHarness.press(RIGHT);
		assertEquals("短剑 Lv1 装备中", lines().get(0));
		assertEquals(6, lines().size());
		// 铁枪 is refused with a message, and attack stays at 18.
		choose("铁枪");
		assertEquals("铁枪无法装备", SceneRenderer.message);
		assertEquals(18, hero.stats[4]);
		choose("长剑");
		// Attack goes from 18 to 22: a base of 13 plus 5 for 短剑 before, and 13 plus 9 for 长剑 now.
		assertEquals(22, hero.stats[4]);
		assertEquals(10, hero.stats[6]);
		assertTrue(lines().contains("长剑 Lv1 装备中"));
		assertTrue(lines().contains("短剑 Lv1"));
		// taking the worn 长剑 off leaves attack without its 9
		choose("长剑");
		assertEquals("卸下长剑", SceneRenderer.message);
		assertEquals(13, hero.stats[4]);
		// With no weapon worn, stats[20] is -1 and attack falls to the base of 13.
		assertEquals(-1, hero.stats[20]);
	}

	@Test
	public void itemsPageUsesAndDiscards() throws Exception {
		GameHarness.press(RIGHT);
		GameHarness.press(RIGHT);
		assertTrue(lines().containsAll(Arrays.asList("金疮药 x3", "回气丹 x2")));
		hero.stats[0] = 20;
		// choose opens the row's actions and the next LSK uses the item; 金疮药 heals 50 here, from
		// 20 to 70.
		choose("金疮药");
		GameHarness.press(LSK);
		assertEquals(70, hero.stats[0]);
		assertTrue(lines().contains("金疮药 x2"));
		choose("回气丹");
		// DOWN picks the second action, discard, which removes the whole 回气丹 stack kept under key
		// "4097".
		GameHarness.press(DOWN);
		GameHarness.press(LSK);
		assertEquals("丢弃回气丹", SceneRenderer.message);
		assertEquals(Arrays.asList("金疮药 x2"), lines());
		assertNull(hero.inventoryItems.get("4097"));
	}

	@Test
	public void skillsPageShowsBothQuickSlotSkillsWithPower() throws Exception {
		// LEFT from the first page wraps to the last, the skills page.
		GameHarness.press(LEFT);
		assertEquals(Arrays.asList("7键 旋风斩", "威力 20 晕眩30%", "9键 毒镖", "威力 25 中毒30%"), lines());
	}

	@Test
	public void equipIsRefusedBelowTheRequiredLevel() throws Exception {
		// Key "4" holds 宝刀 (type 0, id 4), which needs level 5; equipping it below that is refused
		// and leaves attack unchanged.
		ItemRef blade = (ItemRef) hero.equippedItems.get("4");
		assertFalse(hero.equipItem(blade.getId()));
		assertEquals(18, hero.stats[4]);
		hero.levelUp(5);
		assertTrue(hero.equipItem(blade.getId()));
		assertEquals(blade.getId(), hero.stats[20]);
	}

	@Test
	public void usingTheLastOfAStackRemovesIt() throws Exception {
		ItemRef potion = (ItemRef) hero.inventoryItems.get("4096");
		// attrs[2] at 1 leaves one potion, so using it (life 10 to 60) drops the stack's key.
		potion.attrs[2] = 1;
		hero.stats[0] = 10;
		assertTrue(hero.consumeItem(potion));
		assertEquals(60, hero.stats[0]);
		assertNull(hero.inventoryItems.get("4096"));
	}

	@Test
	public void pagesAndCursorWrap() throws Exception {
		// LEFT goes to skills, RIGHT wraps to stats, and RIGHT again reaches equipment with its
		// six rows.
		GameHarness.press(LEFT);
		GameHarness.press(RIGHT);
		GameHarness.press(RIGHT);
		assertEquals(6, SceneRenderer.entries().length);
		GameHarness.press(UP);
		// UP from row 0 wraps to row 5, and DOWN from row 5 wraps back to 0.
		assertEquals(5, SceneRenderer.cursor);
		GameHarness.press(DOWN);
		assertEquals(0, SceneRenderer.cursor);
		GameHarness.press(RIGHT);
		// Three RIGHT presses from equipment go to items, then skills, then back to page 0.
		GameHarness.press(RIGHT);
		GameHarness.press(RIGHT);
		assertEquals(0, SceneRenderer.page);
	}
}
