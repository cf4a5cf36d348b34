package com.game.engine.data;

import com.valvotia.mdl.ContractionMLG;
import com.valvotia.mdl.ani.AniData;

import game.GameCanvas;

/**
 * Actor, class, animation, text-style, choice and timeline tables. Global tables are filled by
 * init/loadTables/loadTexts and kept; per-scene tables are filled by loadScene and nulled by
 * GameCanvas.releaseGameData. Until data files exist every loader puts in built-in defaults:
 * one player class, one player record per scene, no timelines, no choices.
 */
public class ActorTables {
	/** Shorts in a default actor record (fields 0..54, see the actor record layout). */
	public static final int RECORD_LENGTH = 55;
	public static final int DEFAULT_ANIMATION_COUNT = 16;
	public static final int DEFAULT_BANK_COUNT = 128;

	private static ActorTables instance;

	// per scene
	/** All actor records, flat; record i starts at actorOffsets[i]. */
	public static short[] actorData;
	public static int[] actorOffsets;
	public static int actorCount;
	/** Timelines: members per group, member table ids, length in frames, key tracks. */
	public static int groupCount;
	public static short[] groupSizes;
	public static short[][] groupMembers;
	public static short[] groupLengths;
	public static byte[][][] scriptTracks;
	/** Bit 0: skills allowed. */
	public static int featureFlags;

	// global, per class id
	public static short[] classType;
	public static short[] classFlags;
	public static short[] classAnimIds;
	/** Draw order; negative = not drawn. */
	public static short[] classRecovery;

	// global animations
	public static AniData[] animations;
	public static ContractionMLG[] sharedAnims;
	public static int animationCount;
	public static short portraitAnim = -1;
	public static short publicAnim0 = -1;
	public static short publicAnim1 = -1;
	public static short publicAnim2 = -1;
	public static short publicAnim3 = -1;
	public static short effectAnimId = -1;

	// global texts
	/** Rows {colorCode, fontCode}. */
	public static short[][] textStyles;
	public static String[] choiceTexts;
	public static short[][] choiceSigns;
	public static String[][] choiceOptions;
	public static short[][][] choiceTargets;
	public static int[] choiceResults;

	private ActorTables() {
	}

	/** Singleton; needs no loaded data. */
	public static ActorTables getInstance() {
		if (instance == null) {
			instance = new ActorTables();
		}
		return instance;
	}

	/** Animation tables: ids 0/1 player sides, 2 hero effect, 3 public emote, 4 portrait. */
	public void init() {
		animationCount = DEFAULT_ANIMATION_COUNT;
		animations = new AniData[animationCount];
		sharedAnims = new ContractionMLG[DEFAULT_BANK_COUNT];
		effectAnimId = 2;
		publicAnim0 = 3;
		publicAnim1 = 3;
		publicAnim2 = 3;
		publicAnim3 = 3;
		portraitAnim = 4;
	}

	/** Class tables; class 0 is the player. */
	public void loadTables() {
		classType = new short[] { 0 };
		// can be hit, tile physics, solid contact
		classFlags = new short[] { 1 | 8 | 32 };
		classAnimIds = new short[] { 0 };
		classRecovery = new short[] { 0 };
	}

	/** Text styles and choices. */
	public void loadTexts() {
		textStyles = new short[][] { { 0, 0 }, { 15, 0 }, { 11, 0 }, { 6, 1 }, { 0, 2 } };
		choiceTexts = new String[0];
		choiceSigns = new short[0][];
		choiceOptions = new String[0][];
		choiceTargets = new short[0][][];
		choiceResults = new int[0];
	}

	/** Per-scene tables (load step 80); also allocates GameCanvas.actorSlots/actorMasks. */
	public void loadScene(int scene) {
		actorCount = 1;
		actorOffsets = new int[actorCount];
		actorData = new short[RECORD_LENGTH * actorCount];
		setPlayerRecord(actorOffsets[0], 120, 160);

		groupCount = 0;
		groupSizes = new short[0];
		groupMembers = new short[0][];
		groupLengths = new short[0];
		scriptTracks = new byte[0][][];
		featureFlags = 1;

		GameCanvas.actorSlots = new short[actorCount];
		GameCanvas.actorMasks = new long[actorCount];
	}

	// Default player record at offset off, standing at (x, y).
	private static void setPlayerRecord(int off, int x, int y) {
		actorData[off + 0] = 0; // class
		actorData[off + 2] = 4 | 8; // always active, visible
		actorData[off + 3] = 0; // state
		actorData[off + 5] = -1; // no event script
		actorData[off + 7] = 0; // action
		actorData[off + 8] = (short) x;
		actorData[off + 9] = (short) y;
		actorData[off + 10] = (short) (x - 16);
		actorData[off + 11] = (short) (y - 48);
		actorData[off + 12] = (short) (x + 16);
		actorData[off + 13] = (short) y;
	}
}
