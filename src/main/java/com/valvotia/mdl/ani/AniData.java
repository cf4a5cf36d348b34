/*
 * Loads animations from a packed resource into tables the caller owns, and serves their per-frame
 * data to AniPlayer. loadAnimations parses the header once, reads each requested animation from
 * its offset and creates any bank it lists in an empty slot of the shared table. release destroys
 * animations and then frees only banks that no remaining animation uses. listForScene and
 * listToRelease turn the scene lists, read on first use, into the ids a scene needs and the ids a
 * scene change can drop. The package getters range-check everything, so a missing or destroyed
 * animation reads as having no frames.
 */
package com.valvotia.mdl.ani;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import com.game.engine.data.ActorTables;
import com.valvotia.mdl.ContractionMLG;

import game.GameCanvas;

/**
 * One animation: its actions, each a row of frames. All per-frame data is held in arrays
 * indexed [action][frame]; a missing row or entry counts as empty. Images live in shared banks
 * (ContractionMLG), referenced by bank index and resolved against the table bound by bindShared.
 *
 * File layout of animation.bin and uires.bin (big-endian):
 * short animCount; int offset[animCount] (file position of animation id, 0 = none);
 * short bankCount; per bank (index = slot in the shared table): UTF png path, short partCount,
 * partCount x {x, y, w, h};
 * short sceneCount; per scene: short n, n animation ids (besides the fixed ones);
 * per animation: short suitSlots; short n, n bank ids it uses; short actionCount; per action:
 * byte vx, vy, ax, ay; short frameCount; per frame: byte ticks, byte flags (1 = active),
 * 10 short boxes, 4 short hit {action, speed, move, type}, short partCount, partCount x
 * {bank, part, dx, dy, suit slot}.
 */
public class AniData {
	/** The game's animations; listForScene reads its scene lists. */
	public static final String ANIM_PATH = "/bin/animation.bin";

	/** Per action {vx, vy, ax, ay}, px per tick, facing right. */
	public byte[][] velocities;
	/** Per action, per frame: duration in ticks (0 counts as 1). Its length is the frame count. */
	public byte[][] durations;
	/** Per action, per frame: 10 box shorts facing right (see AniPlayer.boxes). */
	public short[][][] boxes;
	/** Per action, per frame: hit values {action, speed, move, type}, or null. */
	public short[][][] hits;
	/** Per action, per frame: attack-active. */
	public boolean[][] active;
	/** Per action, per frame: parts, 5 shorts each {bank, image part, dx, dy, suit slot}. */
	public short[][][] parts;
	/** Number of suit slots (PlayerCharacter uses 2..4). */
	public int suitSlots;
	/** Banks this animation draws from, suit alternatives included. */
	public short[] banks;

	/** Per scene, the animation ids it needs besides the fixed ones; read from ANIM_PATH on first use. */
	public static int[][] sceneLists;

	/** Bank table draw resolves against. */
	static ContractionMLG[] boundBanks;

	/**
	 * One shared all-zero row, returned for any action without a usable velocity row.
	 */
	static final byte[] NO_VELOCITY = new byte[4];

	public AniData() {
	}

	/**
	 * Loads each id whose out[id] is null from path, and the banks they use into empty slots of
	 * shared (images load on first draw). Problems are printed; nothing is thrown.
	 */
	public static void loadAnimations(String path, int[] ids, AniData[] out, ContractionMLG[] shared) {
		if (ids == null || out == null) {
			return;
		}
		// The whole file is held in memory so each animation can be read from its own offset.
		byte[] file = readResource(path);
		if (file == null) {
			System.out.println("AniData: " + path + " not found");
			return;
		}
		int[] offsets;
		String[] bankPaths;
		short[][] bankRects;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
			offsets = new int[in.readShort()];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = in.readInt();
			}
			bankPaths = new String[in.readShort()];
			bankRects = new short[bankPaths.length][];
			for (int b = 0; b < bankPaths.length; b++) {
				bankPaths[b] = in.readUTF();
				// Each bank stores four shorts per part, so partCount 3 reads 12 shorts.
				bankRects[b] = readShorts(in, in.readShort() * 4);
			}
		} catch (Exception e) {
			System.out.println("AniData: bad header in " + path + ": " + e);
			return;
		}
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			// Ids already loaded are skipped, so calling again only adds what is missing.
			if (id < 0 || id >= out.length || out[id] != null) {
				continue;
			}
			// An offset of 0 marks an absent animation; an offset past the end of the file is
			// rejected the same way.
			if (id >= offsets.length || offsets[id] <= 0 || offsets[id] >= file.length) {
				System.out.println("AniData: no animation " + id + " in " + path);
				continue;
			}
			try {
				// A new stream starts at this animation's offset, so a bad record cannot shift the
				// reads of later ones.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(file, offsets[id], file.length - offsets[id]));
				AniData d = read(in);
				// out[id] is set only after read succeeds, so a failed record leaves the slot null
				// for a later retry.
				out[id] = d;
				for (int k = 0; k < d.banks.length; k++) {
					int b = d.banks[k];
					// A bank with no slot is reported and skipped; the animation stays loaded but
					// frames that use the bank draw nothing.
					if (b < 0 || b >= bankPaths.length || shared == null || b >= shared.length) {
						System.out.println("AniData: animation " + id + " uses bank " + b + " without a slot");
					} else if (shared[b] == null) {
						shared[b] = new ContractionMLG(bankPaths[b], bankRects[b]);
					}
				}
			} catch (Exception e) {
				System.out.println("AniData: animation " + id + " in " + path + ": " + e);
			}
		}
	}

	/** One animation record. */
	static AniData read(DataInputStream in) throws IOException {
		AniData d = new AniData();
		// Reads follow the record layout field by field; the fields carry no tags, so the order
		// cannot change.
		d.suitSlots = in.readShort();
		d.banks = readShorts(in, in.readShort());
		int actions = in.readShort();
		// Every action gets a 4-byte velocity row, filled in by readFully below.
		d.velocities = new byte[actions][4];
		d.durations = new byte[actions][];
		d.boxes = new short[actions][][];
		d.hits = new short[actions][][];
		d.active = new boolean[actions][];
		d.parts = new short[actions][][];
		for (int a = 0; a < actions; a++) {
			in.readFully(d.velocities[a]);
			int frames = in.readShort();
			d.durations[a] = new byte[frames];
			d.boxes[a] = new short[frames][];
			d.hits[a] = new short[frames][];
			d.active[a] = new boolean[frames];
			d.parts[a] = new short[frames][];
			for (int f = 0; f < frames; f++) {
				d.durations[a][f] = in.readByte();
				// Only bit 0 of the flags byte is kept.
				d.active[a][f] = (in.readByte() & 1) != 0;
				d.boxes[a][f] = readShorts(in, 10);
				d.hits[a][f] = readShorts(in, 4);
				// A frame with 3 parts takes 2 + 20 + 8 + 2 + 30 = 62 bytes.
				d.parts[a][f] = readShorts(in, in.readShort() * 5);
			}
		}
		return d;
	}

	private static short[] readShorts(DataInputStream in, int n) throws IOException {
		short[] v = new short[n];
		for (int i = 0; i < n; i++) {
			v[i] = in.readShort();
		}
		return v;
	}

	/** Whole resource, or null when missing or unreadable. */
	private static byte[] readResource(String path) {
		InputStream in = null;
		try {
			in = MIDPHelper.b(String.class, path);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Stops on end of stream (-1) and also on a 0-byte read.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			System.out.println("AniData: reading " + path + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Reads the scene lists of ANIM_PATH into sceneLists; they stay null on failure. */
	static void loadSceneLists() {
		byte[] file = readResource(ANIM_PATH);
		if (file == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
			// Skips the offset table, 4 bytes per animation.
			in.skipBytes(in.readShort() * 4);
			for (int b = in.readShort(); b > 0; b--) {
				in.readUTF();
				// Skips each bank's part rects, 4 shorts or 8 bytes per part.
				in.skipBytes(in.readShort() * 8);
			}
			int[][] lists = new int[in.readShort()][];
			for (int s = 0; s < lists.length; s++) {
				lists[s] = new int[in.readShort()];
				for (int i = 0; i < lists[s].length; i++) {
					lists[s][i] = in.readShort();
				}
			}
			// Assigned only after every list has been read, so a failure leaves sceneLists null.
			sceneLists = lists;
		} catch (Exception e) {
			System.out.println("AniData: scene lists of " + ANIM_PATH + ": " + e);
		}
	}

	/**
	 * Animation ids to load for scene: its own list plus the ones every scene needs (player
	 * sides 0 and 1, hero effect, emotes, portrait). Without lists, all ids. Never null.
	 */
	public static int[] listForScene(int scene) {
		// After a failed read sceneLists stays null, so the file is read again on the next call.
		if (sceneLists == null) {
			loadSceneLists();
		}
		int count = ActorTables.animationCount;
		if (sceneLists == null || scene < 0 || scene >= sceneLists.length || sceneLists[scene] == null) {
			// Without lists every id from 0 to animationCount - 1 is returned, so a whole table
			// can be loaded.
			int[] all = new int[count < 0 ? 0 : count];
			for (int i = 0; i < all.length; i++) {
				all[i] = i;
			}
			return all;
		}
		int[] own = sceneLists[scene];
		int[] fixed = { 0, 1, ActorTables.effectAnimId, ActorTables.publicAnim0, ActorTables.publicAnim1,
				ActorTables.publicAnim2, ActorTables.publicAnim3, ActorTables.portraitAnim };
		int[] tmp = new int[own.length + fixed.length];
		int n = 0;
		for (int i = 0; i < own.length + fixed.length; i++) {
			int id = i < own.length ? own[i] : fixed[i - own.length];
			// Keeps the first copy of each in-range id: own {5, 0, 9}, count 8, effectAnimId 3 and
			// the rest -1 give {5, 0, 1, 3}.
			if (id >= 0 && id < count && indexOf(tmp, n, id) < 0) {
				tmp[n++] = id;
			}
		}
		int[] list = new int[n];
		System.arraycopy(tmp, 0, list, 0, n);
		return list;
	}

	/** Ids prevScene used that the current scene (GameCanvas.sceneIndex) does not. */
	public static int[] listToRelease(int prevScene) {
		return listToRelease(prevScene, GameCanvas.sceneIndex);
	}

	/** Ids prevScene used that nextScene does not; null when there are no scene lists. */
	public static int[] listToRelease(int prevScene, int nextScene) {
		if (sceneLists == null) {
			loadSceneLists();
		}
		if (sceneLists == null) {
			return null;
		}
		// Set difference in prev's order: prev {5, 0, 1, 3} and next {6, 0, 1, 3} give {5}.
		int[] prev = listForScene(prevScene);
		int[] next = listForScene(nextScene);
		int[] tmp = new int[prev.length];
		int n = 0;
		for (int i = 0; i < prev.length; i++) {
			if (indexOf(next, next.length, prev[i]) < 0) {
				tmp[n++] = prev[i];
			}
		}
		int[] list = new int[n];
		System.arraycopy(tmp, 0, list, 0, n);
		return list;
	}

	/** Destroys and nulls each id, then frees the banks they used that no loaded animation uses. */
	public static void release(int[] ids, AniData[] anims, ContractionMLG[] shared) {
		if (ids == null || anims == null) {
			return;
		}
		// With no shared table, only the animations are destroyed.
		boolean[] freed = shared == null ? null : new boolean[shared.length];
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			if (id < 0 || id >= anims.length || anims[id] == null) {
				continue;
			}
			if (freed != null) {
				// Banks must be marked before destroy, which nulls banks and parts.
				anims[id].markBanks(freed);
			}
			anims[id].destroy();
			anims[id] = null;
		}
		if (freed == null) {
			return;
		}
		// keep the banks still in use
		boolean[] used = new boolean[shared.length];
		for (int i = 0; i < anims.length; i++) {
			if (anims[i] != null) {
				anims[i].markBanks(used);
			}
		}
		for (int b = 0; b < shared.length; b++) {
			// Frees a bank only if a released animation used it and no loaded one does; banks no
			// released animation listed are left in place.
			if (freed[b] && !used[b] && shared[b] != null) {
				shared[b].destroy();
				shared[b] = null;
			}
		}
	}

	/** Makes shared the bank table that drawing resolves against. */
	public static void bindShared(ContractionMLG[] shared) {
		boundBanks = shared;
	}

	/** Zeroed suit overrides, one per suit slot, at least 5. */
	public short[] newSuitInfo() {
		// At least 5 entries even when suitSlots is smaller.
		return new short[Math.max(5, suitSlots)];
	}

	/** Frees own frame data; shared banks stay. */
	public void destroy() {
		velocities = null;
		durations = null;
		boxes = null;
		hits = null;
		active = null;
		parts = null;
		banks = null;
	}

	// ---- readers for AniPlayer; all safe for absent data ----

	int getActionCount() {
		return durations == null ? 0 : durations.length;
	}

	int getFrameCount(int action) {
		if (action < 0 || action >= getActionCount() || durations[action] == null) {
			return 0;
		}
		return durations[action].length;
	}

	boolean hasFrame(int action, int frame) {
		return frame >= 0 && frame < getFrameCount(action);
	}

	int getDuration(int action, int frame) {
		if (!hasFrame(action, frame)) {
			return 1;
		}
		// Masking reads the byte as 0..255, so a stored -56 means 200 ticks; 0 becomes 1.
		int d = durations[action][frame] & 0xff;
		return d <= 0 ? 1 : d;
	}

	short[] getBoxes(int action, int frame) {
		return hasFrame(action, frame) ? entry(boxes, action, frame) : null;
	}

	short[] getHit(int action, int frame) {
		return hasFrame(action, frame) ? entry(hits, action, frame) : null;
	}

	short[] getParts(int action, int frame) {
		return hasFrame(action, frame) ? entry(parts, action, frame) : null;
	}

	boolean isActive(int action, int frame) {
		// Checks the active table on its own, because it can be shorter than durations.
		return hasFrame(action, frame) && active != null && action < active.length && active[action] != null
				&& frame < active[action].length && active[action][frame];
	}

	byte[] getVelocity(int action) {
		if (velocities == null || action < 0 || action >= velocities.length || velocities[action] == null
				|| velocities[action].length < 4) {
			return NO_VELOCITY;
		}
		return velocities[action];
	}

	private static short[][] row(short[][][] table, int action) {
		// Negative actions are not checked here; the getters pass through hasFrame first, which
		// rejects them.
		return table == null || action >= table.length ? null : table[action];
	}

	private static short[] entry(short[][][] table, int action, int frame) {
		short[][] r = row(table, action);
		return r == null || frame >= r.length ? null : r[frame];
	}

	/** Sets used[b] for every bank b it lists or its frames draw from. */
	private void markBanks(boolean[] used) {
		for (int i = 0; banks != null && i < banks.length; i++) {
			if (banks[i] >= 0 && banks[i] < used.length) {
				used[banks[i]] = true;
			}
		}
		if (parts == null) {
			return;
		}
		for (int a = 0; a < parts.length; a++) {
			if (parts[a] == null) {
				continue;
			}
			for (int f = 0; f < parts[a].length; f++) {
				short[] p = parts[a][f];
				// i + 4 < length ensures a full 5-short entry before its bank is read.
				for (int i = 0; p != null && i + 4 < p.length; i += 5) {
					if (p[i] >= 0 && p[i] < used.length) {
						used[p[i]] = true;
					}
				}
			}
		}
	}

	private static int indexOf(int[] list, int n, int id) {
		for (int i = 0; i < n; i++) {
			if (list[i] == id) {
				return i;
			}
		}
		return -1;
	}
}
