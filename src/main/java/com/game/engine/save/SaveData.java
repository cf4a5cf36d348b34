/*
 * Saves and restores the game in one MIDP record. save writes the live player, item bags, swap
 * state, Script flags and variables, and the actor state map into a stream the caller owns, and
 * remembers the store and record it was given. write then stores the bytes in that record.
 * loadSave decodes a whole record into locals before it overwrites any live state, and leaves the
 * rebuilt player in savedPlayer. The record has no field tags, so save and load must keep exactly
 * the same field order.
 */
package com.game.engine.save;

import com.game.battle.PlayerCharacter;
import com.game.core.items.SwapState;
import com.valvotia.script.Script;

import game.GameCanvas;
import game.GameUtils;
import game.ItemRef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The save slot in the MIDP record store. Record layout (big-endian, DataOutputStream):
 * version byte; sceneIndex; player stats (count + shorts), posX, posY; equipment bag and
 * inventory bag (count + {kind, base id, count}); quick slots, swap items (2 each, kind -1 =
 * empty), swapId; Script flags and variables (count + shorts); actor states (count + {key UTF,
 * length + shorts}).
 */
public class SaveData {
	/**
	 * hasSave checks only this store.
	 */
	public static final String STORE_NAME = "EVIL_HUNTER2_GAME";
	/**
	 * load returns false for any record whose first byte differs from this.
	 */
	private static final byte VERSION = 1;

	/** Player rebuilt by loadSave(): stats, item bags, quick slots, posX/posY. */
	public static PlayerCharacter savedPlayer;
	/** = savedPlayer.stats[37]. */
	public static int savedSide;

	// store and record of the last save(), used by write()
	private static String lastStore = STORE_NAME;
	/**
	 * Targets that write uses if it runs before any save() call.
	 */
	private static int lastRecord = 1;

	/** True when the game store exists and holds a record. */
	public static boolean hasSave() {
		// Also false when the store exists but holds no records.
		RecordStore rs = open(STORE_NAME);
		if (rs == null) {
			return false;
		}
		try {
			return rs.getNumRecords() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			close(rs);
		}
	}

	/** Reads the record and applies it to the live game; false when absent or unreadable. */
	public static boolean loadSave(String store, int recordId) {
		byte[] data = null;
		RecordStore rs = open(store);
		if (rs == null) {
			return false;
		}
		try {
			// getRecord throws for an id that is not in the store, which ends with data null and a
			// false result.
			if (rs.getNumRecords() > 0) {
				data = rs.getRecord(recordId);
			}
		} catch (Exception e) {
			data = null;
		} finally {
			close(rs);
		}
		// An empty record is treated like a missing one.
		if (data == null || data.length == 0) {
			return false;
		}
		try {
			// A truncated record ends in an EOFException here and returns false; no live state has
			// changed by then.
			return load(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Serializes the live state into dos; returns what was written. */
	public static byte[] save(String store, int recordId, ByteArrayOutputStream bos, DataOutputStream dos)
			throws IOException {
		lastStore = store;
		lastRecord = recordId;
		PlayerCharacter p = GameCanvas.playerActor;
		dos.writeByte(VERSION);
		// with no scene loaded (a new game from the main menu) the record is blank: scene -1
		dos.writeInt(GameCanvas.actorSlots == null ? -1 : GameCanvas.sceneIndex);
		GameUtils.writeShortArray(p.stats, dos);
		dos.writeInt(p.posX);
		dos.writeInt(p.posY);
		writeBag(dos, p.equippedItems);
		writeBag(dos, p.inventoryItems);
		writeItems(dos, p.quickSlotItems);
		writeItems(dos, SwapState.swapItems);
		dos.writeShort(SwapState.swapId);
		GameUtils.writeShortArray(Script.flags, dos);
		GameUtils.writeShortArray(Script.variables, dos);
		// Hashtable enumeration order is not fixed, so each entry carries its key and load does
		// not depend on the order.
		Hashtable states = GameCanvas.actorStateMap;
		dos.writeShort(states.size());
		for (Enumeration e = states.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			dos.writeUTF(key);
			GameUtils.writeShortArray((short[]) states.get(key), dos);
		}
		dos.flush();
		// Returns everything in bos, including any bytes the caller wrote into it before this
		// call.
		return bos.toByteArray();
	}

	/** Stores data in the store/record of the last save(): add when empty, else replace. */
	public static void write(byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(lastStore, true);
			// An empty store gets its record by addRecord. Otherwise record lastRecord is
			// overwritten; if that id does not exist, setRecord throws and the error is only
			// printed.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(lastRecord, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	// Applies a record; returns false on an unknown version or a blank record.
	private static boolean load(DataInputStream in) throws IOException {
		// A version mismatch returns before anything is read or changed.
		if (in.readByte() != VERSION) {
			return false;
		}
		int scene = in.readInt();
		// A record written with no scene loaded stores -1, so a blank save never restores.
		if (scene < 0) {
			return false;
		}
		// Uses a new player. Saved stats shorter than p.stats leave the rest at their constructor
		// values, and longer ones are cut off.
		PlayerCharacter p = new PlayerCharacter();
		short[] stats = GameUtils.readShortArray(in);
		System.arraycopy(stats, 0, p.stats, 0, Math.min(stats.length, p.stats.length));
		p.posX = in.readInt();
		p.posY = in.readInt();
		readBag(in, p.equippedItems);
		readBag(in, p.inventoryItems);
		ItemRef[] quick = readItems(in);
		ItemRef[] swap = readItems(in);
		short swapId = in.readShort();
		short[] flags = GameUtils.readShortArray(in);
		short[] vars = GameUtils.readShortArray(in);
		Hashtable states = new Hashtable();
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			String key = in.readUTF();
			states.put(key, GameUtils.readShortArray(in));
		}
		// everything read: apply
		p.quickSlotItems = quick;
		savedPlayer = p;
		// savedSide is taken from stats index 37 of the restored player.
		savedSide = p.stats[37];
		GameCanvas.sceneIndex = scene;
		SwapState.swapItems = swap;
		SwapState.swapId = swapId;
		copyInto(flags, Script.flags);
		copyInto(vars, Script.variables);
		// The map is cleared first, so actors without a saved entry lose any state from before the
		// load.
		GameCanvas.actorStateMap.clear();
		for (Enumeration e = states.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			GameCanvas.actorStateMap.put(key, states.get(key));
		}
		return true;
	}

	/**
	 * Copies only the overlap: 10 saved shorts into an 8-entry table copy 8, and a null table is
	 * left alone.
	 */
	private static void copyInto(short[] from, short[] to) {
		if (to != null) {
			System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
		}
	}

	// item: kind, base id, count; kind -1 = empty
	private static void writeItem(DataOutputStream dos, ItemRef item) throws IOException {
		if (item == null) {
			dos.writeShort(-1);
			return;
		}
		// The kind is the id shifted right by 12, for example id 0x3007 writes kind 3; readItem
		// rebuilds the item from kind and base id.
		dos.writeShort(item.getId() >> 12);
		dos.writeShort(item.getBaseId());
		dos.writeShort(item.getCount());
	}

	private static ItemRef readItem(DataInputStream in) throws IOException {
		short kind = in.readShort();
		// An empty slot is stored as the kind short alone, so reading stops after it.
		if (kind < 0) {
			return null;
		}
		short id = in.readShort();
		short count = in.readShort();
		ItemRef item = ItemRef.create(kind, id);
		// When create returns null, both shorts have still been read, so the stream stays aligned
		// for the next item.
		if (item != null) {
			item.attrs[2] = count;
		}
		return item;
	}

	private static void writeItems(DataOutputStream dos, ItemRef[] items) throws IOException {
		// Always writes exactly two entries, so the arrays passed in must have at least two slots.
		for (int i = 0; i < 2; i++) {
			writeItem(dos, items[i]);
		}
	}

	private static ItemRef[] readItems(DataInputStream in) throws IOException {
		ItemRef[] items = new ItemRef[2];
		for (int i = 0; i < 2; i++) {
			items[i] = readItem(in);
		}
		return items;
	}

	private static void writeBag(DataOutputStream dos, Hashtable bag) throws IOException {
		// The count written is the bag size, and each entry is a full three-short item because a
		// Hashtable holds no null values.
		dos.writeShort(bag.size());
		for (Enumeration e = bag.elements(); e.hasMoreElements();) {
			writeItem(dos, (ItemRef) e.nextElement());
		}
	}

	// bags are keyed by String.valueOf(getId())
	private static void readBag(DataInputStream in, Hashtable bag) throws IOException {
		bag.clear();
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			ItemRef item = readItem(in);
			// Items that cannot be recreated are dropped, so the loaded bag can be smaller than
			// the saved count.
			if (item != null) {
				bag.put(String.valueOf(item.getId()), item);
			}
		}
	}

	// Opens an existing store, null when absent.
	private static RecordStore open(String name) {
		try {
			// false means the store is not created when it is missing.
			return RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
