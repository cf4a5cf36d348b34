/*
 * Reads the sectioned table file into static arrays that the rest of the game indexes directly.
 * Each loader calls open to seek to its section and reads into new arrays. On any exception it
 * prints the error and installs empty or default tables, so after a load the tables are never null
 * but may have length zero. init must run before AniData.listForScene can build a scene list,
 * because that reads animationCount and the fixed animation ids set here. loadScene also resizes
 * GameCanvas's per-actor slot and mask arrays to the new actorCount.
 */
package com.game.engine.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import com.valvotia.mdl.ContractionMLG;
import com.valvotia.mdl.ani.AniData;

import game.GameCanvas;

/**
 * Actor, class, animation, text-style, choice and timeline tables, read from /bin/actor.bin.
 * Global tables are filled by init/loadTables/loadTexts and kept for the whole run; per-scene
 * tables are filled by loadScene and nulled by GameCanvas.releaseGameData.
 *
 * File layout (big-endian): short sectionCount, sectionCount x int offset from the file start;
 * then the sections. 0 animations: shorts animationCount, bankCount, effectAnimId,
 * publicAnim0..3, portraitAnim. 1 classes: short n, n x shorts {type, flags, animId, drawOrder}.
 * 2 texts: short n, n x shorts {colorCode, fontCode}; short n, n x choice {UTF question, short k,
 * k sign shorts, short m, m x UTF option, m x {short k, k target shorts}}. 3 + s scene s:
 * short featureFlags; short actorCount, actorCount x short record length, then all record
 * shorts; short groupCount, groupCount x {short length in frames, short size, size x {short
 * member id, short keyCount, keyCount x 9 key bytes}}.
 */
public class ActorTables {
	/** Shorts in a full (enemy) record, fields 0..54; records may be shorter. */
	public static final int RECORD_LENGTH = 55;
	/** Used only when the data file cannot be read. */
	public static final int DEFAULT_ANIMATION_COUNT = 16;
	/**
	 * Size of the bank table, used only when the animation section cannot be read.
	 */
	public static final int DEFAULT_BANK_COUNT = 64;

	static final String PATH = "/bin/actor.bin";
	/**
	 * Indexes into the offset table at the file head; scene s reads section SCENES + s, so scene 0
	 * is section 3.
	 */
	static final int ANIMS = 0;
	static final int CLASSES = 1;
	static final int TEXTS = 2;
	static final int SCENES = 3;

	private static ActorTables instance;

	// per scene
	/** All actor records, flat; record i starts at actorOffsets[i]. */
	public static short[] actorData;
	/**
	 * actorOffsets[i] is the sum of the lengths of records 0..i-1.
	 */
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
	public static short[] classDrawOrder;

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

	/** Animation ids and the (empty) animation and bank tables. */
	public void init() {
		DataInputStream in = null;
		try {
			in = open(ANIMS);
			animationCount = in.readShort();
			// The bank count only sizes sharedAnims and is not kept anywhere else.
			int banks = in.readShort();
			effectAnimId = in.readShort();
			publicAnim0 = in.readShort();
			publicAnim1 = in.readShort();
			publicAnim2 = in.readShort();
			publicAnim3 = in.readShort();
			portraitAnim = in.readShort();
			// Both tables start with every slot null; AniData.loadAnimations later fills only the
			// ids a scene asks for.
			animations = new AniData[animationCount];
			sharedAnims = new ContractionMLG[banks];
		} catch (Exception e) {
			fail(e);
			// A missing or short file still leaves non-null tables, so later lookups by id do not
			// hit null arrays.
			animationCount = DEFAULT_ANIMATION_COUNT;
			animations = new AniData[animationCount];
			sharedAnims = new ContractionMLG[DEFAULT_BANK_COUNT];
		} finally {
			close(in);
		}
	}

	/** Class tables, indexed by class id (record field 0). */
	public void loadTables() {
		DataInputStream in = null;
		try {
			in = open(CLASSES);
			int n = in.readShort();
			classType = new short[n];
			classFlags = new short[n];
			classAnimIds = new short[n];
			classDrawOrder = new short[n];
			for (int i = 0; i < n; i++) {
				classType[i] = in.readShort();
				classFlags[i] = in.readShort();
				classAnimIds[i] = in.readShort();
				classDrawOrder[i] = in.readShort();
			}
		} catch (Exception e) {
			fail(e);
			// All four names point at one shared empty array, so every class id then falls outside
			// the tables.
			classType = classFlags = classAnimIds = classDrawOrder = new short[0];
		} finally {
			close(in);
		}
	}

	/** Text styles and choices. */
	public void loadTexts() {
		DataInputStream in = null;
		try {
			in = open(TEXTS);
			int n = in.readShort();
			textStyles = new short[n][];
			for (int i = 0; i < n; i++) {
				// Each style row always holds exactly two shorts.
				textStyles[i] = readShorts(in, 2);
			}
			n = in.readShort();
			choiceTexts = new String[n];
			choiceSigns = new short[n][];
			choiceOptions = new String[n][];
			choiceTargets = new short[n][][];
			// Results are not stored in the file, so every choice starts at 0.
			choiceResults = new int[n];
			for (int i = 0; i < n; i++) {
				choiceTexts[i] = in.readUTF();
				choiceSigns[i] = readShorts(in, in.readShort());
				int m = in.readShort();
				choiceOptions[i] = new String[m];
				choiceTargets[i] = new short[m][];
				// The file stores all option strings before all target lists; reading both in one
				// loop would pair the wrong fields.
				for (int j = 0; j < m; j++) {
					choiceOptions[i][j] = in.readUTF();
				}
				for (int j = 0; j < m; j++) {
					choiceTargets[i][j] = readShorts(in, in.readShort());
				}
			}
		} catch (Exception e) {
			fail(e);
			// A single zero row keeps style 0 readable when the text section fails to load.
			textStyles = new short[][] { { 0, 0 } };
			choiceTexts = new String[0];
			choiceSigns = new short[0][];
			choiceOptions = new String[0][];
			choiceTargets = new short[0][][];
			choiceResults = new int[0];
		} finally {
			close(in);
		}
	}

	/** Per-scene tables (load step 80); also allocates GameCanvas.actorSlots/actorMasks. */
	public void loadScene(int scene) {
		DataInputStream in = null;
		try {
			in = open(SCENES + scene);
			// Only bit 0 is documented (skills allowed); the whole short is kept.
			featureFlags = in.readShort();
			int n = in.readShort();
			int[] offsets = new int[n];
			int total = 0;
			// Offsets are running sums of the record lengths: lengths 55, 20, 30 give offsets 0,
			// 55, 75 and a total of 105 shorts.
			for (int i = 0; i < n; i++) {
				offsets[i] = total;
				total += in.readShort();
			}
			// All record shorts follow the length table as one block, read in a single pass.
			short[] data = readShorts(in, total);
			int groups = in.readShort();
			short[] lengths = new short[groups];
			short[] sizes = new short[groups];
			short[][] members = new short[groups][];
			byte[][][] tracks = new byte[groups][][];
			for (int g = 0; g < groups; g++) {
				lengths[g] = in.readShort();
				sizes[g] = in.readShort();
				members[g] = new short[sizes[g]];
				tracks[g] = new byte[sizes[g]][];
				for (int m = 0; m < sizes[g]; m++) {
					members[g][m] = in.readShort();
					// Every key takes 9 bytes, so a member with 3 keys reads a 27-byte track.
					tracks[g][m] = new byte[in.readShort() * 9];
					in.readFully(tracks[g][m]);
				}
			}
			// Results are assigned only after the whole section has been read. A failure part-way
			// therefore replaces the tables with empty ones and never leaves some old and some
			// new.
			actorData = data;
			actorOffsets = offsets;
			actorCount = n;
			groupCount = groups;
			groupLengths = lengths;
			groupSizes = sizes;
			groupMembers = members;
			scriptTracks = tracks;
		} catch (Exception e) {
			fail(e);
			actorData = new short[0];
			actorOffsets = new int[0];
			actorCount = 0;
			groupCount = 0;
			groupLengths = groupSizes = new short[0];
			groupMembers = new short[0][];
			scriptTracks = new byte[0][][];
		} finally {
			close(in);
		}
		// Runs after both success and failure, so both arrays always match actorCount, which is 0
		// after a failure; their old contents are discarded.
		GameCanvas.actorSlots = new short[actorCount];
		GameCanvas.actorMasks = new long[actorCount];
	}

	// Opens the data file positioned at the start of the section.
	static DataInputStream open(int section) throws IOException {
		InputStream is = MIDPHelper.b(String.class, PATH);
		if (is == null) {
			throw new IOException(PATH + " not found");
		}
		DataInputStream in = new DataInputStream(is);
		int count = in.readShort();
		// An out-of-range section closes the stream before throwing, because the caller's finally
		// only sees a null stream.
		if (section < 0 || section >= count) {
			in.close();
			throw new IOException(PATH + ": no section " + section);
		}
		// Skips the offsets of the earlier sections to reach this section's entry.
		skip(in, 4 * section);
		int offset = in.readInt();
		// After the count and section + 1 offsets the stream is at byte 2 + 4 * (section + 1). For
		// section 2 that is byte 14, so offset - 14 more bytes are skipped.
		skip(in, offset - (2 + 4 * (section + 1)));
		return in;
	}

	private static void skip(DataInputStream in, int n) throws IOException {
		while (n > 0) {
			// skipBytes may skip fewer bytes than asked, or none; the loop repeats until n is used
			// up.
			int k = in.skipBytes(n);
			if (k <= 0) {
				// throws at the end of the file
				in.readByte();
				k = 1;
			}
			n -= k;
		}
	}

	/**
	 * A negative count from the file throws NegativeArraySizeException, which each loader's catch
	 * handles like any other read error.
	 */
	private static short[] readShorts(DataInputStream in, int n) throws IOException {
		short[] a = new short[n];
		for (int i = 0; i < n; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	private static void fail(Exception e) {
		System.out.println("ActorTables: " + e);
	}

	/**
	 * Close errors are ignored because the data has already been read or the load has already
	 * failed.
	 */
	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
