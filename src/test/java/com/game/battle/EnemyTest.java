/*
 * Plays scene 0 through GameHarness, starting a fresh game before each test, and asserts on the
 * live actors, the hero's stats and bags, the camera and the game state. Helpers reach actors
 * through GameCanvas's pool: actorSlots for a table id, and the activeHead/nextActive list for
 * spawned copies. Positions are fixed point with 8 fractional bits, so pixels are shifted by 8 in
 * and out. Slow motion is a static flag and is cleared after each test so a boss kill cannot slow
 * the next one.
 */
package com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.engine.view.Camera;
import com.valvotia.mdl.ani.AniPlayer;

import game.GameCanvas;
import game.GameHarness;
import game.ItemRef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Scene 0's enemies and objects (table ids: 11 melee, 12 shooter, 13 flyer, 14 trap, 15 jar, 16
 * crate, 17 switch, 18 door, 19 arena, 20 boss, 22 effect) against the hero, through GameCanvas.
 */
public class EnemyTest {
	static final int FIRE = -5, LEFT = -3;
	PlayerCharacter hero;

	@Before
	public void newGame() throws Exception {
		GameHarness.mainMenu();
		GameHarness.newGame();
		hero = GameCanvas.playerActor;
	}

	@After
	public void normalSpeed() {
		AniPlayer.slowMotion = false;
	}

	/**
	 * A negative slot means the table id has no live actor.
	 */
	static Actor live(int id) {
		short slot = GameCanvas.actorSlots[id];
		return slot < 0 ? null : GameCanvas.actorPool[slot];
	}

	/** Live copies made from template id. */
	static int copies(int template) {
		// Walks the active list to its -1 end. A negative typeId marks a spawned copy, and
		// spawnIndex names its template.
		int n = 0;
		for (int i = GameCanvas.activeHead; i != -1; i = GameCanvas.nextActive[i]) {
			n += GameCanvas.actorPool[i].typeId < 0 && GameCanvas.actorPool[i].spawnIndex == template ? 1 : 0;
		}
		return n;
	}

	void stand(int x) throws Exception {
		hero.posX = x << 8;
		GameHarness.frames(1);
	}

	/** Frames until the hero has lost HP, at most n. */
	boolean hurtWithin(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			GameHarness.frames(1);
			if (hero.stats[0] < hero.stats[1]) {
				return true;
			}
		}
		return false;
	}

	/** The hero, facing it, strikes the enemy until it dies. */
	void kill(Actor foe) throws Exception {
		// HP is forced to 1 before each strike so one hit kills. After 20 tries the assert fails
		// if the foe still lives.
		for (int i = 0; i < 20 && foe.stats[0] > 0; i++) {
			stand((foe.posX >> 8) - 20);
			hero.setFacing(1);
			foe.stats[0] = 1;
			GameHarness.press(FIRE);
			GameHarness.frames(6);
		}
		assertEquals(0, foe.stats[0]);
	}

	@Test
	public void meleeShooterFlyerAndTrapHurtTheHero() throws Exception {
		int[] places = { 1000, 1220, 1250, 1330 };
		for (int i = 0; i < places.length; i++) {
			// Each spot starts at full HP with invincibility cleared, so hurtWithin sees any HP
			// loss as a hit there.
			GameCanvas.playerActor.stats[0] = hero.stats[1];
			stand(places[i]);
			hero.invincibleTimer = 0;
			assertTrue("at " + places[i], hurtWithin(600));
		}
	}

	@Test
	public void comboStepsFollowHitsPressedInTime() throws Exception {
		stand(960);
		GameHarness.frames(5);
		Actor foe = live(11);
		int seen = 0;
		for (int i = 0; i < 40 && seen != 7; i++) {
			foe.stats[0] = 500;
			foe.invincibleTimer = 0;
			hero.posX = foe.posX - (20 << 8);
			hero.setFacing(1);
			GameHarness.press(FIRE);
			GameHarness.frames(2);
			// Action ids 18, 19 and 20 set bits 0, 1 and 2, so seen reaches 7 only when all three
			// steps appeared. The foe's HP and invincibility are reset each round so it survives
			// and can be hit again.
			seen |= hero.actionId >= 18 && hero.actionId <= 20 ? 1 << hero.actionId - 18 : 0;
		}
		assertEquals(7, seen);
	}

	@Test
	public void aDeadEnemyGivesExpAndDropsMoneyToPickUp() throws Exception {
		stand(960);
		GameHarness.frames(5);
		Actor foe = live(11);
		kill(foe);
		assertEquals(40, hero.stats[35]);
		// Each pass moves the hero onto every live copy of template 9 until none are left; picking
		// them all up must total 14 money.
		for (int tries = 0; tries < 20 && copies(9) > 0; tries++) {
			GameHarness.frames(5);
			for (int i = GameCanvas.activeHead; i != -1; i = GameCanvas.nextActive[i]) {
				if (GameCanvas.actorPool[i].spawnIndex == 9 && GameCanvas.actorPool[i].typeId < 0) {
					stand(GameCanvas.actorPool[i].posX >> 8);
				}
			}
		}
		assertEquals(0, copies(9));
		assertEquals(14, hero.stats[14]);
		GameHarness.frames(40);
		assertNull(live(11));
	}

	@Test
	public void enoughExpRaisesTheLevelAndRefills() throws Exception {
		// From 70 exp and 10 HP, the kill's 40 exp must lift the level to 2, update levelText and
		// refill HP to the new maximum of 140.
		hero.stats[35] = 70;
		hero.stats[0] = 10;
		stand(960);
		GameHarness.frames(5);
		kill(live(11));
		GameHarness.frames(2);
		assertEquals(2, hero.stats[19]);
		assertEquals("2", hero.levelText);
		assertEquals(140, hero.stats[1]);
		assertEquals(140, hero.stats[0]);
	}

	@Test
	public void theArenaLocksTheCameraUntilTheBossAndItsSummonAreDone() throws Exception {
		stand(1650);
		GameHarness.frames(20);
		assertTrue(Camera.bounded);
		assertTrue(Camera.x >= 1536);
		Actor boss = live(20);
		// the boss bar: full, then at a quarter
		assertEquals(0xE02020, GameHarness.pixel(190, 30));
		boss.stats[0] = 30;
		GameHarness.frames(3);
		assertEquals(0x400000, GameHarness.pixel(190, 30));
		assertEquals(0xE02020, GameHarness.pixel(60, 30));
		// While the boss lives there is exactly one live copy of template 21.
		assertEquals(1, copies(21));
		kill(boss);
		// The boss's death turns slow motion on. 60 frames later it is off and the camera bounds
		// are released.
		assertTrue(AniPlayer.slowMotion);
		GameHarness.frames(60);
		assertFalse(AniPlayer.slowMotion);
		assertFalse(Camera.bounded);
	}

	@Test
	public void worldObjects() throws Exception {
		// the one-shot effect has played and is gone
		GameHarness.frames(10);
		assertEquals(4, GameCanvas.currentState);
		assertNull(live(22));
		// the jar breaks and drops its 金疮药
		stand(925);
		GameHarness.frames(10);
		hero.setFacing(1);
		GameHarness.press(FIRE);
		GameHarness.frames(20);
		assertNull(live(15));
		stand(940);
		GameHarness.frames(5);
		// Stackables are keyed by getId as text: kind 1, id 0 gives 1 << 12 = 4096.
		ItemRef potion = (ItemRef) hero.inventoryItems.get("4096");
		assertNotNull(potion);
		assertEquals(1, potion.getCount());
		// the switch opens the door; the crate at x 1400 stops the hero
		stand(1450);
		GameHarness.frames(20);
		assertNull(live(18));
		stand(1480);
		GameCanvas.instance.keyPressed(LEFT);
		GameHarness.frames(30);
		GameCanvas.instance.keyReleased(LEFT);
		// Walking left from 1480 for 30 frames must end against the crate instead of passing it.
		assertEquals(1400 + 10 + 13, hero.posX >> 8);
	}

	@Test
	public void theHeroDiesAtZeroHp() throws Exception {
		// on the trap
		stand(1330);
		hero.stats[0] = 1;
		// The trap drains the last HP point. The hero reaching state 4 ends the wait, then the
		// game moves to state 23 and a press leads to state 2.
		for (int i = 0; i < 300 && hero.state != 4; i++) {
			GameHarness.frames(1);
		}
		assertEquals(0, hero.stats[0]);
		assertEquals(ByteCodes.groupTable[4][0], hero.actionId);
		GameHarness.frames(30);
		assertEquals(23, GameCanvas.currentState);
		GameHarness.press(FIRE);
		assertEquals(2, GameCanvas.currentState);
	}

	@Test
	public void defenceAndDodgeShapeTheDamage() {
		short dodge = hero.dodgeChance;
		hero.stats[0] = 100;
		hero.stats[5] = 20;
		// dodgeChance -1 lets every hit land, so the HP values are exact. Chance 100 makes the hit
		// miss and sets dodged, and the saved chance is put back afterwards.
		hero.dodgeChance = -1;
		hero.changeHp(-100);
		assertEquals(100 - 10 - 70, hero.stats[0]);
		hero.stats[5] = 200;
		// Even with defence 200, a 5-point hit still costs 1 HP here.
		hero.changeHp(-5);
		assertEquals(19, hero.stats[0]);
		hero.dodgeChance = 100;
		hero.changeHp(-50);
		assertEquals(19, hero.stats[0]);
		assertTrue(hero.dodged);
		hero.dodgeChance = dodge;
	}

	@Test
	public void pickupsGoToTheirBags() {
		// Equipment lands in equippedItems under its plain id "5". Two kind-1 id-1 potions merge
		// under "4097" with count 2, and nothing is stored under "5" in the stackable bag.
		assertTrue(hero.addEquipment(ItemRef.create((short) 0, (short) 5)));
		assertNotNull(hero.equippedItems.get("5"));
		assertTrue(hero.mergeStack(ItemRef.create((short) 1, (short) 1)));
		assertTrue(hero.mergeStack(ItemRef.create((short) 1, (short) 1)));
		assertEquals(2, ((ItemRef) hero.inventoryItems.get("4097")).getCount());
		assertNull(hero.inventoryItems.get("5"));
	}

	@Test
	public void anEnemySeesOnlyAPlayerNearItsHeight() throws Exception {
		stand(960);
		GameHarness.frames(5);
		Actor foe = live(11);
		// A foe 40 pixels ahead at the same height sees the hero within 100. 200 pixels higher it
		// does not, though the horizontal gap is unchanged.
		hero.posX = foe.posX - (40 << 8);
		hero.posY = foe.posY;
		assertTrue(foe.isNearPlayer(100, false));
		hero.posY = foe.posY - (200 << 8);
		assertFalse(foe.isNearPlayer(100, false));
	}

	@Test
	public void anEnemyKeepsNoPushFromASolidItDoesNotTouch() throws Exception {
		// the shooter at x 1150 and the crate at x 1400 are both in play
		stand(1270);
		GameHarness.frames(20);
		Actor foe = live(12);
		assertNotNull(live(16));
		foe.velX = 0;
		// An extra push with no solid touching the foe must leave velX at 0 after one tick.
		foe.extraVelX = 3 << 8;
		foe.onTick();
		assertEquals(0, foe.velX);
	}
}
