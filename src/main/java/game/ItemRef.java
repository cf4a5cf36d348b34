/*
 * Wraps one record from Data's table of a kind, reading every field through field(), which gives 0
 * past the record's end. create is the only constructor path. It loads Data when needed and
 * returns null for anything it cannot resolve. getId packs kind and id into one short, which
 * canStack compares.
 */
package game;

import com.valvotia.ui.Data;

/**
 * One owned item: kind 0 equipment, 1 stackable, 2 skill. The record behind it lives in Data's
 * table of its kind; the instance carries only the count and a uid.
 */
public class ItemRef {
	/** [0] kind, [1] group code (matched against Data.usableGroups), [2] count. */
	public short[] attrs;

	private short kind;
	private short baseId;
	private int uid;
	private short[] record;
	private short[] statDelta;

	private ItemRef(short kind, short baseId, short[] record) {
		this.kind = kind;
		this.baseId = baseId;
		this.record = record;
		attrs = new short[3];
		attrs[0] = kind;
		// attrs[1] copies REC_GROUP once, now. A record too short to hold that field gives group
		// 0.
		attrs[1] = field(Data.REC_GROUP);
		attrs[2] = 0;
	}

	/** New item of (kind, id) with count 0, or null for an unknown or negative id. */
	public static ItemRef create(short kind, short id) {
		if (id < 0) {
			return null;
		}
		if (Data.equipTable == null) {
			Data.init();
		}
		short[][] records = Data.recordsOf(kind);
		// A null row counts as an unknown id, just like an id past the table's end.
		if (records == null || id >= records.length || records[id] == null) {
			return null;
		}
		return new ItemRef(kind, id, records[id]);
	}

	/** Two items stack when their ids are equal. */
	public static boolean canStack(ItemRef stacked, ItemRef item) {
		return stacked != null && item != null && stacked.getId() == item.getId();
	}

	/** kind << 12 | base id (kind 0 = plain id). */
	public short getId() {
		// The kind sits from bit 12 up, so kind 1 id 0 gives 4096 and kind 1 id 1 gives 4097. Base
		// ids must stay below 4096 to keep the kind bits distinct.
		return (short) (kind << 12 | baseId);
	}

	public short getBaseId() {
		return baseId;
	}

	public short getCount() {
		return attrs[2];
	}

	public String getName() {
		String name = Data.nameOf(kind, baseId);
		return name == null ? "" : name;
	}

	/** Equipment slot 0..4 (0 weapon); -1 for stackables and skills. */
	public short getType() {
		return kind == 0 ? field(Data.REC_TYPE) : -1;
	}

	/** Weapon class 0/1/2; 0 outside equipment. */
	public short getSubType() {
		return field(Data.REC_SUBTYPE);
	}

	/** Requirement by index; index 2 is the required level, others 0. */
	public short getRequirement(int index) {
		return index == 2 ? field(Data.REC_LEVEL) : 0;
	}

	/** Per-stat delta (Actor.stats indices), built once from the record's pairs. */
	public short[] getStatDelta() {
		if (statDelta == null) {
			statDelta = new short[Data.STAT_COUNT];
			// Pairs start at REC_DELTAS. A trailing unpaired entry is ignored, stats outside 0 to
			// STAT_COUNT-1 are skipped, and a repeated stat adds up. The armour row
			// {1,0,0,1,0,-1,5,4,1,20} yields delta[5]=4 and delta[1]=20, and the same array is
			// returned on every later call.
			for (int i = Data.REC_DELTAS; i + 1 < record.length; i += 2) {
				int stat = record[i];
				if (stat >= 0 && stat < statDelta.length) {
					statDelta[stat] += record[i + 1];
				}
			}
		}
		return statDelta;
	}

	/** Weapon suit code hi*1000+lo as a decimal string, "" when none (stored 0xFFFF). */
	public String getSuitCode() {
		// Masking to 16 bits turns the stored -1 into 0xFFFF, which is the no-suit case.
		int value = field(Data.REC_SUIT) & 0xffff;
		return value == 0xffff ? "" : String.valueOf(value);
	}

	/** Action of the pickup actor, as a decimal string. */
	public String getAnimKey() {
		return String.valueOf(field(Data.REC_ANIM));
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	private short field(int index) {
		return index < record.length ? record[index] : 0;
	}
}
