/*
 * Holds the item, side and level-curve tables as plain static short arrays that other code indexes
 * directly. init fills them through loadDefaults, and the loaded flag limits this to one run.
 * recordsOf and nameOf are the bounds-checked ways to reach a kind's records and names, while
 * ItemRef reads the record fields by the REC_ offsets. A side row ties a side to a usableGroups
 * entry and two skill ids. Each level-curve row holds four coefficients per property.
 */
package com.valvotia.ui;

/**
 * Item and level tables shared by both player sides. init() fills them once with built-in
 * defaults; a data file can later replace the contents with the same shapes.
 */
public class Data {
	/** Number of per-stat entries in an item's stat delta (as Actor.stats). */
	public static final int STAT_COUNT = 38;

	/**
	 * Per side (row 0 and 1): [0] index into usableGroups, [1] start level, [3] and [5] the two
	 * kind-2 skill ids; [2] and [4] are spare.
	 */
	public static short[][] sideTable;
	/** Per side: [0] start weapon id (kind 0), -1 none. */
	public static short[][] startEquipment;
	/** Usable item group codes per group, compared with ItemRef.attrs[1]. */
	public static short[][] usableGroups;
	/** [curveId][property 0..11][4] = {cubic, square, linear, base}. */
	public static short[][][] levelCurves;

	/*
	 * Item records, one table per kind (0 equipment, 1 stackable, 2 skill). Record fields:
	 * REC_TYPE, REC_SUBTYPE, REC_GROUP, REC_LEVEL, REC_ANIM, REC_SUIT, then pairs
	 * {stat index, delta} from REC_DELTAS on.
	 */
	public static final int REC_TYPE = 0;
	public static final int REC_SUBTYPE = 1;
	public static final int REC_GROUP = 2;
	public static final int REC_LEVEL = 3;
	public static final int REC_ANIM = 4;
	public static final int REC_SUIT = 5;
	/**
	 * Deltas start after the six fixed fields, so a record of length 6 changes no stat. Equipment
	 * row 0, {0,0,0,1,0,-1,4,5}, reads as slot 0, class 0, group 0, level 1, anim 0, no suit, then
	 * one pair adding 5 to stat 4.
	 */
	public static final int REC_DELTAS = 6;

	/** Kind-0 records; its length is the number of kind-0 ids. */
	public static short[][] equipTable;
	/** Kind-1 records. */
	public static short[][] stackTable;
	/** Kind-2 records. */
	public static short[][] skillTable;
	/** Display names per kind: itemNames[kind][id]. */
	public static String[][] itemNames;

	/**
	 * Set only after loadDefaults returns, so the defaults are built at most once.
	 */
	private static boolean loaded;

	/** Loads every table once; never throws a checked exception. */
	public static void init() {
		if (loaded) {
			return;
		}
		loadDefaults();
		loaded = true;
	}

	/** Record table of a kind, or null for an unknown kind. */
	public static short[][] recordsOf(int kind) {
		// Kinds outside 0 to 2 give null, which ItemRef.create treats as an unknown item.
		switch (kind) {
		case 0:
			return equipTable;
		case 1:
			return stackTable;
		case 2:
			return skillTable;
		default:
			return null;
		}
	}

	/** Name of item (kind, id), or null when unknown. */
	public static String nameOf(int kind, int id) {
		// Each missing level yields null instead of an exception: no table, a kind out of range, a
		// null row, or an id past the row's end.
		if (itemNames == null || kind < 0 || kind >= itemNames.length) {
			return null;
		}
		String[] names = itemNames[kind];
		return (names == null || id < 0 || id >= names.length) ? null : names[id];
	}

	// Built-in minimal tables: seven pieces of equipment, two potions, four skills, three level curves.
	private static void loadDefaults() {
		// {type, subType, group, level, anim, param, stat, delta, ...}; param -1 = none
		equipTable = new short[][] {
				{ 0, 0, 0, 1, 0, -1, 4, 5 },
				{ 0, 2, 0, 1, 0, -1, 4, 4 },
				{ 0, 0, 2, 1, 0, -1, 4, 9, 6, 5 }, // side 0 only (group 2)
				{ 0, 1, 3, 1, 0, -1, 4, 12 }, // side 1 only (group 3)
				{ 0, 0, 0, 5, 0, -1, 4, 20 }, // from level 5
				{ 1, 0, 0, 1, 0, -1, 5, 4, 1, 20 }, // armour (slot 1)
				{ 4, 0, 0, 1, 0, -1, 3, 20, 6, 3 }, // accessory (slot 4)
		};
		// stackables: type -1 (no equipment slot)
		stackTable = new short[][] {
				{ -1, 0, 1, 0, 0, -1, 0, 50 },
				{ -1, 1, 1, 0, 0, -1, 2, 30 },
		};
		// skills (0, 1 side 0; 2, 3 side 1): [4] damage, [7] stun %, [8] poison %
		skillTable = new short[][] {
				{ -1, 0, 2, 1, 0, -1, 4, 20, 7, 30 },
				{ -1, 0, 2, 1, 0, -1, 4, 25, 8, 30 },
				{ -1, 0, 3, 1, 0, -1, 4, 20, 7, 30 },
				{ -1, 0, 3, 1, 0, -1, 4, 25, 8, 30 },
		};
		// Names are indexed like the record tables, so itemNames[1][0] names stackTable[0]. A
		// shorter name row makes nameOf return null for the extra ids.
		itemNames = new String[][] {
				{ "短剑", "短棍", "长剑", "铁枪", "宝刀", "布甲", "玉佩" },
				{ "金疮药", "回气丹" },
				{ "旋风斩", "毒镖", "连环击", "烈火掌" },
		};
		// Side 0 uses usableGroups[0] = {0,1,2} with skills 0 and 1, and side 1 uses
		// usableGroups[1] = {0,1,3} with skills 2 and 3. This matches the groups 2 and 3 stored on
		// those skills' records.
		sideTable = new short[][] {
				{ 0, 1, 0, 0, 0, 1 },
				{ 1, 1, 0, 2, 0, 3 },
		};
		// Side 0 starts with equipTable[0] and side 1 with equipTable[1].
		startEquipment = new short[][] { { 0 }, { 1 } };
		usableGroups = new short[][] { { 0, 1, 2 }, { 0, 1, 3 } };

		// {cubic, square, linear, base} per property (levelUp reads 0, 2, 4, 5, 6, 11)
		// curves 0 and 1 the hero's sides, 2 the enemies
		levelCurves = new short[3][][];
		// Only the linear and base terms are written, so cubic and square stay 0 from the
		// allocation. Properties not listed keep all four terms at 0.
		for (int c = 0; c < 2; c++) {
			levelCurves[c] = new short[12][4];
			setCurve(c, 0, 2000, 10000); // HP
			setCurve(c, 2, 1000, 5000); // MP
			setCurve(c, 4, 300, 1000); // attack
			setCurve(c, 5, 200, 500); // defence
			setCurve(c, 6, 10, 500); // crit
			setCurve(c, 11, 5000, 5000); // exp to next level
		}
		// The enemy curve sets only HP, attack and defence; its other rows, exp included, stay all
		// zero.
		levelCurves[2] = new short[12][4];
		setCurve(2, 0, 3000, 3000);
		setCurve(2, 4, 500, 1000);
		setCurve(2, 5, 100, 200);
	}

	/**
	 * Both values are cast to short, so they must fit in -32768 to 32767; the largest used here is
	 * 10000.
	 */
	private static void setCurve(int curve, int property, int linear, int base) {
		levelCurves[curve][property][2] = (short) linear;
		levelCurves[curve][property][3] = (short) base;
	}
}
