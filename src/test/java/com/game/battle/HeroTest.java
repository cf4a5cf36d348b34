/*
 * Drives the scene-0 hero with GameCanvas key events and frames stepped by hand, then checks its
 * position, facing, state and action ids. Each test starts from a fresh game reached through
 * GameHarness.mainMenu and newGame, with every other actor taken out of play so only the hero
 * moves. The helpers hold keys for a set number of frames, move the hero and wait for it to stand,
 * and track the peak of a jump. They read positions in whole pixels by dropping the 8 fraction
 * bits of posX and posY. Tests that change shared static tables put them back afterwards.
 */
package com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.engine.data.ActorTables;
import com.valvotia.ui.Data;

import game.GameCanvas;
import game.GameHarness;
import game.ItemRef;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The hero in scene 0, driven by keys through GameCanvas; positions in whole px. */
public class HeroTest {
	/**
	 * The negative codes are the emulator's game-action keys; 48 to 57 are the character codes of
	 * the digit keys '0' to '9'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, KEY0 = 48, KEY1 = 49, KEY3 = 51,
			KEY7 = 55, KEY9 = 57;
	PlayerCharacter hero;

	@Before
	public void newGame() throws Exception {
		// Order matters: the menu must be showing before newGame selects its first item, and the
		// scene must be loaded before quietScene reads its actor table.
		GameHarness.mainMenu();
		GameHarness.newGame();
		GameHarness.quietScene();
		// Read after the new game starts, because each game may put a different object in
		// playerActor.
		hero = GameCanvas.playerActor;
		// A few frames let the hero settle before any key is sent.
		GameHarness.frames(3);
	}

	/**
	 * Keeps the key down for exactly the given number of frames, then runs one more frame so the
	 * release is seen before the next step.
	 */
	void hold(int code, int frames) throws Exception {
		GameCanvas.instance.keyPressed(code);
		GameHarness.frames(frames);
		GameCanvas.instance.keyReleased(code);
		GameHarness.frames(1);
	}

	void place(int x, int y) throws Exception {
		// Positions carry 8 fraction bits, so 790 px is stored as 790 << 8 = 202240.
		hero.posX = x << 8;
		hero.posY = y << 8;
		// Thirty frames let a drop from these heights land; the assertion fails if the hero is
		// still airborne or in any state other than 0.
		GameHarness.frames(30);
		assertEquals(0, hero.state);
	}

	int x() {
		return hero.posX >> 8;
	}

	int y() {
		return hero.posY >> 8;
	}

	/** Frames until the hero stands again; the highest point (lowest y) on the way. */
	int top() throws Exception {
		int top = y();
		// The first two frames always run, because the hero may still be in state 0 on the frame
		// right after a jump key is released; after that the loop stops once it stands again, or
		// after 60 frames.
		for (int i = 0; i < 60 && (i < 2 || hero.state != 0); i++) {
			GameHarness.frames(1);
			top = Math.min(top, y());
		}
		return top;
	}

	@Test
	public void walksBothWaysFacingAndStopsAtAWall() throws Exception {
		hold(RIGHT, 10);
		assertEquals(1, hero.getDirection());
		assertTrue(x() > 80);
		hold(LEFT, 10);
		assertEquals(-1, hero.getDirection());
		assertTrue(x() < 60);
		// the wall at columns 52-53 (x 832)
		place(790, 271);
		hold(RIGHT, 30);
		// The hero stops with x 13 px short of the wall's left edge, at 819.
		assertEquals(832 - 13, x());
	}

	@Test
	public void jumpsHigherWhenHeldTwiceInTheAirAndDiagonally() throws Exception {
		hold(UP, 1);
		int tap = top();
		hold(UP, 12);
		int held = top();
		assertTrue(held < tap);
		assertEquals(271, y());

		hold(UP, 2);
		GameHarness.frames(2);
		hold(UP, 1);
		// A second UP while airborne starts the action stored at groupTable[6][6].
		assertEquals(ByteCodes.groupTable[6][6], hero.actionId);
		top();

		// Keys 3 and 1 jump diagonally right and left and turn the hero to face that way.
		hold(KEY3, 2);
		top();
		assertTrue(x() > 90);
		assertEquals(1, hero.getDirection());
		hold(KEY1, 2);
		top();
		assertEquals(-1, hero.getDirection());
		assertTrue(x() < 60);
	}

	@Test
	public void landsOnSlopesAndOnTopOfAOneWayPlatformOnly() throws Exception {
		// gentle slope from y 271 at x 160 up to 255 at x 208; 45 degrees at column 38
		place(184, 200);
		// Halfway along the slope, (184 - 160) / (208 - 160) = 0.5, so the ground is at 271 - 16 *
		// 0.5 = 263.
		assertEquals(263, y());
		place(612, 150);
		assertEquals(251, y());
		// the platform at row 14 (y 224): a jump from below passes it and lands on top
		place(400, 271);
		hold(UP, 8);
		top();
		// One pixel above the platform top at y 224.
		assertEquals(223, y());
	}

	@Test
	public void crouchSlidesDropsThroughAPlatformAndDashesInTheAir() throws Exception {
		GameCanvas.instance.keyPressed(DOWN);
		GameHarness.frames(4);
		// Holding DOWN for a few frames puts the hero in crouch state 9; RIGHT while crouched then
		// slides it (action 34).
		assertEquals(9, hero.state);
		hold(RIGHT, 6);
		GameCanvas.instance.keyReleased(DOWN);
		assertEquals(34, hero.actionId);
		assertTrue(x() > 80);

		place(400, 200);
		// The first drop lands on the platform; two DOWN taps two frames apart then drop through
		// it to the ground at 271.
		hold(DOWN, 4);
		GameHarness.frames(2);
		hold(DOWN, 2);
		top();
		assertEquals(271, y());

		hold(UP, 2);
		GameHarness.frames(1);
		hold(KEY3, 2);
		// UP, then KEY3 one frame later, dashes in the air.
		assertEquals(ByteCodes.groupTable[6][5], hero.actionId);
	}

	@Test
	public void attacksStandingCrouchedAndInTheAir() throws Exception {
		hold(FIRE, 1);
		// The attack action depends on the pose: 18 standing, 31 crouched, 27 airborne.
		assertEquals(18, hero.actionId);
		top();
		GameCanvas.instance.keyPressed(DOWN);
		GameHarness.frames(4);
		hold(FIRE, 1);
		assertEquals(31, hero.actionId);
		GameCanvas.instance.keyReleased(DOWN);
		GameHarness.frames(10);
		hold(UP, 1);
		top();
		hold(UP, 3);
		hold(FIRE, 1);
		assertEquals(27, hero.actionId);
	}

	@Test
	public void skillsCostFiftyMpOnlyWhereTheSceneAllowsThem() throws Exception {
		hero.stats[2] = 60;
		hold(KEY7, 1);
		assertEquals(10, hero.stats[2]);
		assertEquals(41, hero.actionId);
		GameHarness.frames(8);
		int shots = 0;
		// Walks the linked list of active actor slots, which ends at -1, and counts actors with
		// classId 1 and a negative typeId.
		for (int i = GameCanvas.activeHead; i != -1; i = GameCanvas.nextActive[i]) {
			Actor a = GameCanvas.actorPool[i];
			shots += a.classId == 1 && a.typeId < 0 ? 1 : 0;
		}
		assertEquals(3, shots);
		top();

		// With 10 MP left, a second skill is refused and the last floating text is the refusal
		// message.
		hold(KEY9, 1);
		assertEquals(10, hero.stats[2]);
		assertEquals("魔法不足", ((String[]) hero.floatTexts.lastElement())[0]);

		hero.stats[2] = 60;
		// Clearing featureFlags forbids skills in this scene: MP stays at 60 and the hero keeps
		// standing.
		ActorTables.featureFlags = 0;
		hold(KEY9, 1);
		assertEquals(60, hero.stats[2]);
		assertEquals(0, hero.state);
		assertEquals("不能在此使用技能", ((String[]) hero.floatTexts.lastElement())[0]);
	}

	@Test
	public void fallingOnTheDeadlyFloorEndsTheGameThenAnyKeyGoesToTheMenu() throws Exception {
		// Set directly instead of through place, because place's state check would fail once the
		// game is over.
		hero.posX = 720 << 8;
		hero.posY = 200 << 8;
		GameHarness.frames(20);
		// The fall leads to state 23; FIRE then goes to main menu state 2, and a new game starts
		// with a positive stats[0].
		assertEquals(23, GameCanvas.currentState);
		GameHarness.press(FIRE);
		assertEquals(2, GameCanvas.currentState);
		GameHarness.newGame();
		assertTrue(GameCanvas.playerActor.stats[0] > 0);
	}

	@Test
	public void keyZeroSwitchesTheHeroAndBack() throws Exception {
		// Keeps the first quick-slot object so the test can check that switching back restores
		// that same object.
		Object skill = hero.quickSlotItems[0];
		hold(KEY0, 1);
		// KEY0 starts the switch (state 14); after it, stats[37] and the sprite's animation show
		// which hero is active.
		assertEquals(14, hero.state);
		GameHarness.frames(30);
		assertEquals(0, hero.state);
		assertEquals(1, hero.stats[37]);
		assertSame(ActorTables.animations[1], hero.sprite.aniData);
		assertFalse(skill == hero.quickSlotItems[0]);
		hold(KEY0, 1);
		GameHarness.frames(40);
		assertEquals(0, hero.state);
		assertEquals(0, hero.stats[37]);
		assertSame(ActorTables.animations[0], hero.sprite.aniData);
		assertNotNull(hero.quickSlotItems[0]);
		assertSame(skill, hero.quickSlotItems[0]);
	}

	/**
	 * The timeout fails the test instead of letting it hang if resolveGround keeps looping.
	 */
	@Test(timeout = 5000)
	public void aBoxWithOnlyItsLeftCornerInAWallIsPushedOutOfIt() throws Exception {
		// the wall at columns 52-53 (x 832-863)
		short[] box = { 860, 250, 880, 270 };
		int x = hero.posX;
		assertTrue(hero.resolveGround(null, box));
		// The box is pushed right by 864 - 860 = 4 px, and the hero moves the same 4 px, which is
		// 4 << 8 in fixed point.
		assertEquals(864, box[0]);
		assertEquals(x + (4 << 8), hero.posX);
	}

	@Test
	public void aPieceForSlotThreeLeavesTheWeaponOn() throws Exception {
		// a helmet (type 3, defence +2) beside the 短剑 the hero starts with
		short[][] table = Data.equipTable;
		// Adds one row past the end of a copy, so the original table is never changed; the finally
		// block restores it for later tests.
		Data.equipTable = Arrays.copyOf(table, table.length + 1);
		Data.equipTable[table.length] = new short[] { 3, 0, 0, 1, 0, -1, 5, 2 };
		try {
			// Refers to the new row by its index, table.length.
			ItemRef helmet = ItemRef.create((short) 0, (short) table.length);
			assertTrue(hero.addEquipment(helmet));
			// The helmet brings no attack change.
			assertEquals(0, hero.getEquipDelta(helmet)[4]);
			int attack = hero.stats[4];
			int defence = hero.stats[5];
			assertTrue(hero.equipIfPresent(helmet));
			assertEquals(0, hero.stats[20]);
			assertEquals(attack, hero.stats[4]);
			// Only defence changes, by +2; attack stays as it was.
			assertEquals(defence + 2, hero.stats[5]);
		} finally {
			Data.equipTable = table;
		}
	}
}
