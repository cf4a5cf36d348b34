/*
 * Reads mission records from a binary stream into the shared static missions table, placing each
 * one in the slot given by an index byte in the record rather than by read order. Each record's
 * name and label are also copied into Script.texts at slots 2*i and 2*i+1, where i is the record's
 * read position. A position field left at NO_VALUE marks a block that the stream omitted.
 */
package com.valvotia.script;

import java.io.DataInputStream;

public class Mission {
	public static final byte RESERVED_ID_LOW = 99;
	public static final byte RESERVED_ID_HIGH = 100;
	public static final byte MAX_MISSION_COUNT = 127;
	public static final short NO_VALUE = -32768;
	public static final byte KIND_NONE = 0;
	public static final byte KIND_FIRST = 1;
	public static final byte KIND_SECOND = 2;
	public static final byte KIND_THIRD = 3;
	public static final byte FLAG_OFF = 0;
	public static final byte FLAG_ON = 1;
	/**
	 * Slots 0 to 126; a later record with the same index byte replaces the earlier one.
	 */
	public static Mission[] missions = new Mission[MAX_MISSION_COUNT];

	public byte kind = -1;

	public String name;
	public String label;
	public String summary;
	public String details;

	/**
	 * Only the first short of each optional block starts at NO_VALUE, and it keeps that value when
	 * the block's flag byte is anything but FLAG_ON.
	 */
	public short zoneX = NO_VALUE;
	public byte zoneType;
	public short zoneY;

	public short goalX = NO_VALUE;
	public byte goalType;
	public short goalY;

	public short areaLeft = NO_VALUE;
	public short areaRight;
	public short areaTop = NO_VALUE;
	public short areaBottom;

	public short extraValue;
		
	public static void load(DataInputStream input) {
		try {
			short count = input.readShort();
			for (int i = 0; i < count; i++) {
				byte index = input.readByte();
				byte kind = input.readByte();
				missions[index] = new Mission();
				missions[index].kind = kind;
				missions[index].name = input.readUTF();
				missions[index].label = input.readUTF();
				// These slots follow read order, not index: the third record read (i = 2) fills
				// texts[4] and texts[5].
				Script.texts[i << 1] = missions[index].name;
				Script.texts[(i << 1) + 1] = missions[index].label;
				missions[index].summary = input.readUTF();
				missions[index].details = input.readUTF();
				if (input.readByte() == FLAG_ON) {
					missions[index].zoneX = input.readShort();
					missions[index].zoneType = input.readByte();
					missions[index].zoneY = input.readShort();
				}
				if (input.readByte() == FLAG_ON) {
					missions[index].goalX = input.readShort();
					missions[index].goalType = input.readByte();
					missions[index].goalY = input.readShort();
				}
				if (input.readByte() == FLAG_ON) {
					missions[index].areaLeft = input.readShort();
					missions[index].areaRight = input.readShort();
				}
				if (input.readByte() == FLAG_ON) {
					missions[index].areaTop = input.readShort();
					missions[index].areaBottom = input.readShort();
				}
			}
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	// Rethrows any throwable, including checked ones, without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so checked throwables need no throws
		// clause, and the erased cast rethrows the original object.
		throw (T) thrown;
	}
}
