/*
 * Loads the real actor tables once, then checks the global tables and the actor data of two
 * scenes, including that the global tables survive a return to the main menu. checkScene confirms
 * that every per-scene array has actorCount entries and that table id 0 holds the hero's record.
 */
package com.game.engine.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.GameCanvas;
import game.GameHarness;

public class ActorTablesTest {

	/** loadScene writes GameCanvas.actorSlots, whose class init needs the device's fonts. */
	@BeforeClass
	public static void setUp() throws Exception {
		GameHarness.start();
		ActorTables t = ActorTables.getInstance();
		// Runs these loading steps in this order before any scene is loaded.
		t.init();
		t.loadTables();
		t.loadTexts();
	}

	@Test
	public void globalTables() {
		assertEquals(ActorTables.animationCount, ActorTables.animations.length);
		assertTrue(ActorTables.animationCount >= 5);
		assertNotNull(ActorTables.sharedAnims);
		assertEquals(2, ActorTables.effectAnimId);
		assertEquals(3, ActorTables.publicAnim0);
		assertEquals(4, ActorTables.portraitAnim);
		assertEquals(2, ActorTables.textStyles[0].length);
		assertNotNull(ActorTables.choiceTexts);
		assertNotNull(ActorTables.choiceResults);
	}

	@Test
	public void scenesAndHero() {
		ActorTables.getInstance().loadScene(0);
		checkScene();
		// Bit 0 of featureFlags is set in scene 0 and clear in scene 1.
		assertEquals(1, ActorTables.featureFlags & 1);
		short[] slots = GameCanvas.actorSlots;

		ActorTables.getInstance().loadScene(1);
		checkScene();
		assertEquals(0, ActorTables.featureFlags & 1);
		// Each scene load gives actorSlots a new array.
		assertNotSame(slots, GameCanvas.actorSlots);

		// back to the main menu, then a second new game: global tables survive
		GameCanvas.releaseGameData(true);
		assertNotNull(ActorTables.animations);
		assertNotNull(ActorTables.classAnimIds);
		ActorTables.getInstance().loadScene(0);
		checkScene();
	}

	private static void checkScene() {
		int n = ActorTables.actorCount;
		assertTrue(n >= 1);
		assertEquals(n, ActorTables.actorOffsets.length);
		assertEquals(n, GameCanvas.actorSlots.length);
		assertEquals(n, GameCanvas.actorMasks.length);
		assertEquals(ActorTables.groupCount, ActorTables.groupSizes.length);
		// the hero: table id 0
		int off = ActorTables.actorOffsets[0];
		short[] d = ActorTables.actorData;
		// Offsets 8 and 9 hold 48 and 271; 271 is also the y at which HeroTest finds the hero
		// standing.
		assertEquals(48, d[off + 8]);
		assertEquals(271, d[off + 9]);
		// Flag bits 4 and 8 are set, and bit 2 is clear; GameHarness.quietScene sets bit 2 to take
		// an actor out of play.
		assertEquals(4 | 8, d[off + 2] & (4 | 8));
		assertEquals(0, d[off + 2] & 2);
		int cls = d[off];
		assertEquals(0, ActorTables.classAnimIds[cls]);
		assertEquals(8, ActorTables.classFlags[cls] & 8);
		assertTrue(ActorTables.classDrawOrder[cls] >= 0);
	}
}
