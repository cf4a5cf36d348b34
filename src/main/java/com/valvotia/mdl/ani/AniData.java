package com.valvotia.mdl.ani;

import java.io.IOException;
import java.io.InputStream;

import com.game.engine.data.ActorTables;
import com.valvotia.mdl.ContractionMLG;

import game.GameCanvas;

/**
 * One animation: its actions, each a row of frames. All per-frame data is held in arrays
 * indexed [action][frame]; a missing row or entry counts as empty. Images live in shared banks
 * (ContractionMLG), referenced by bank index and resolved against the table bound by bindShared.
 *
 * The file layout of animation.bin / uires.bin is not designed yet (gaps.md 3.1): the loader
 * only checks the resource for now, and every reader copes with absent data.
 */
public class AniData {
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

	/** Per scene, the animation ids it needs; null until the data provides them. */
	public static int[][] sceneLists;

	/** Bank table draw resolves against. */
	static ContractionMLG[] boundBanks;

	static final byte[] NO_VELOCITY = new byte[4];

	public AniData() {
	}

	/**
	 * Loads each id whose out[id] is null from path, and the banks they use into empty slots of
	 * shared. Problems are printed; nothing is thrown.
	 */
	public static void loadAnimations(String path, int[] ids, AniData[] out, ContractionMLG[] shared) {
		if (ids == null || out == null) {
			return;
		}
		InputStream in = null;
		try {
			in = AniData.class.getResourceAsStream(path);
			if (in == null) {
				System.out.println("AniData: " + path + " not found");
				return;
			}
			// The layout is still free (gaps.md 3.1); no reader yet, so out stays as it is.
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Animation ids to load for scene: its own list plus the ones every scene needs (player
	 * sides 0 and 1, hero effect, emotes, portrait). Without lists, all ids. Never null.
	 */
	public static int[] listForScene(int scene) {
		int count = ActorTables.animationCount;
		if (sceneLists == null || scene < 0 || scene >= sceneLists.length || sceneLists[scene] == null) {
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
			if (id >= 0 && id < count && indexOf(tmp, n, id) < 0) {
				tmp[n++] = id;
			}
		}
		int[] list = new int[n];
		System.arraycopy(tmp, 0, list, 0, n);
		return list;
	}

	/** Ids prevScene used that the current scene does not; null when nothing is to go. */
	public static int[] listToRelease(int prevScene) {
		if (sceneLists == null) {
			return null;
		}
		int[] prev = listForScene(prevScene);
		int[] next = listForScene(GameCanvas.sceneIndex);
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
		boolean[] freed = shared == null ? null : new boolean[shared.length];
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			if (id < 0 || id >= anims.length || anims[id] == null) {
				continue;
			}
			if (freed != null) {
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

	private static short[] entry(short[][][] table, int action, int frame) {
		if (table == null || action >= table.length || table[action] == null || frame >= table[action].length) {
			return null;
		}
		return table[action][frame];
	}

	/** Sets used[b] for every bank b its frames draw from. */
	private void markBanks(boolean[] used) {
		if (parts == null) {
			return;
		}
		for (int a = 0; a < parts.length; a++) {
			if (parts[a] == null) {
				continue;
			}
			for (int f = 0; f < parts[a].length; f++) {
				short[] p = parts[a][f];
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
