/*
 * Plays the hero's animation from the real animation file through AniPlayer, one update at a time.
 * It checks when the one-shot end flag 4 appears, how slow motion lengthens frames, and which
 * animations and image banks AniData.release keeps between scenes. Tests change static state in
 * AniPlayer, AniData and ActorTables and restore it afterwards.
 */
package com.valvotia.mdl.ani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.game.engine.data.ActorTables;
import com.valvotia.mdl.ContractionMLG;

/** Plays the real /bin/animation.bin without drawing (bank images load only on draw). */
public class AniPlayerTest {
	static final int IDLE = 3, COMBO1 = 18;

	@After
	public void reset() {
		// These static switches would otherwise carry over into the next test.
		AniPlayer.slowMotion = false;
		AniData.sceneLists = null;
	}

	static AniData hero() {
		// Only id 0 is requested; the array and the 128 bank slots just need room for it.
		AniData[] anims = new AniData[5];
		AniData.loadAnimations(AniData.ANIM_PATH, new int[] { 0 }, anims, new ContractionMLG[128]);
		assertNotNull(anims[0]);
		return anims[0];
	}

	/**
	 * The sum of the action's frame durations, which is the number of updates one play-through
	 * takes.
	 */
	static int ticks(AniData d, int action) {
		int n = 0;
		for (int f = 0; f < d.getFrameCount(action); f++) {
			n += d.getDuration(action, f);
		}
		return n;
	}

	@Test
	public void flagFourAfterLastFrameOfOneShotAction() {
		AniData d = hero();
		AniPlayer p = new AniPlayer(d, 0, 0, IDLE);
		p.update();
		p.setAction(COMBO1);
		int length = ticks(d, COMBO1);
		boolean hit = false;
		// For length - 1 updates the action is still playing; hit records whether a frame marked
		// active for the attack was reached at its first tick, when delay is 0.
		for (int i = 0; i < length - 1; i++) {
			hit |= p.isFrameActive(COMBO1, p.frame) && p.delay == 0;
			p.update();
			assertFalse("ended early at tick " + i, p.isFlagSet(4));
		}
		assertTrue("an attack-active frame", hit);
		// The update that completes the length ends the action and sets flag 4, which stays set
		// until setAction changes the action.
		p.update();
		assertTrue(p.isFlagSet(4));
		p.update();
		assertTrue("sticky", p.isFlagSet(4));
		p.setAction(IDLE);
		assertFalse(p.isFlagSet(4));
	}

	@Test
	public void slowMotionStretchesFrames() {
		AniData d = hero();
		AniPlayer p = new AniPlayer(d, 0, 0, COMBO1);
		int first = d.getDuration(COMBO1, 0);
		AniPlayer.slowMotion = true;
		// In slow motion frame 0 lasts first * frameStep() updates; for example, a 3-tick frame
		// with a step of 2 shows for 6 updates.
		for (int i = 0; i < first * AniPlayer.frameStep() - 1; i++) {
			p.update();
			assertEquals(0, p.frame);
		}
		p.update();
		assertEquals(1, p.frame);
		// Moving to the next frame resets delay to 0.
		assertEquals(0, p.delay);
	}

	@Test
	public void releaseKeepsWhatBothScenesUse() {
		int count = ActorTables.animationCount;
		short[] fixed = { ActorTables.effectAnimId, ActorTables.publicAnim0, ActorTables.portraitAnim };
		try {
			// no fixed ids but the hero's 0, 1; scene 0 adds effects (2) and emotes (3), scene 1
			// emotes and portraits (4)
			ActorTables.animationCount = 5;
			ActorTables.effectAnimId = ActorTables.publicAnim0 = ActorTables.publicAnim1 = -1;
			ActorTables.publicAnim2 = ActorTables.publicAnim3 = ActorTables.portraitAnim = -1;
			AniData.sceneLists = new int[][] { { 2, 3 }, { 3, 4 } };
			AniData[] anims = new AniData[5];
			ContractionMLG[] banks = new ContractionMLG[128];
			AniData.loadAnimations(AniData.ANIM_PATH, AniData.listForScene(0), anims, banks);
			for (int id = 0; id < 4; id++) {
				assertNotNull("loaded " + id, anims[id]);
			}
			short[] effectBanks = anims[2].banks;
			// listToRelease(0, 1) holds what scene 0 used and scene 1 does not, here id 2; id 3 is
			// used by both scenes and stays loaded.
			AniData.release(AniData.listToRelease(0, 1), anims, banks);
			AniData.loadAnimations(AniData.ANIM_PATH, AniData.listForScene(1), anims, banks);
			assertNull(anims[2]);
			for (int id = 0; id < 5; id++) {
				if (id != 2) {
					assertNotNull("kept " + id, anims[id]);
					for (int i = 0; i < anims[id].banks.length; i++) {
						assertNotNull("bank of " + id, banks[anims[id].banks[i]]);
					}
				}
			}
			// Banks used only by the effect animation are emptied, while the banks of every kept
			// animation stay loaded.
			for (int i = 0; i < effectBanks.length; i++) {
				assertNull("effect bank freed", banks[effectBanks[i]]);
			}
		} finally {
			// Restores the shared ids even when an assertion fails, because other tests read them.
			ActorTables.animationCount = count;
			ActorTables.effectAnimId = fixed[0];
			ActorTables.publicAnim0 = ActorTables.publicAnim1 = ActorTables.publicAnim2 = ActorTables.publicAnim3 = fixed[1];
			ActorTables.portraitAnim = fixed[2];
		}
	}
}
