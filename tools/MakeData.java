/*
 * Generates every binary data file and single-colour PNG the game loads, all under RES, using
 * DataOutputStream's big-endian shorts and ints and modified UTF-8 strings. main runs one writer
 * per file, and no writer reads another's output. Records are built in memory by index-based
 * helpers and then serialised: record, set and enemy for actor fields, Frame with hf, w, fx, atk
 * and box for animation frames, and op with its wrappers for script steps. actor.bin,
 * animation.bin and script.bin have offset tables, so their bodies are buffered first to know each
 * absolute offset before the header is written. The static field side is state that hf reads while
 * writeAnimations builds the two hero animations.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's binary data under src/main/resources: the bitmap font, the sound bank, the
 * UI form table, the actor tables, the animations, the maps and the blank placeholder images.
 * Run from the project root:
 * java tools/MakeData.java
 */
public class MakeData {
	/**
	 * This path is relative, so it resolves against the working directory, which is why the tool
	 * must run from the project root; existing files are overwritten.
	 */
	static final String RES = "src/main/resources";

	public static void main(String[] args) throws IOException {
		writeFont();
		// Order matters for folders: writeSounds is the first to open a path under /bin, so it
		// creates RES/bin before any png or tileset call writes an image there.
		writeSounds();
		writeUiForms();
		writeTables();
		writeAnimations();
		writeUiResources();
		writeMaps();
		writeScripts();
		png("b", 240, 320, 0x203050);
		png("loading", 240, 320, 0x101010);
		png("ui", 160, 24, 0x604020);
		png("001", 54, 3, 0xE02020);
		png("002", 54, 3, 0x2040E0);
		png("003", 54, 3, 0xE0C020);
		png("border", 8, 8, 0xC0A060);
		png("num1", 80, 10, 0xFFFFFF);
		png("num2", 100, 14, 0xFFD020);
	}

	/** One blank glyph of size 15: every character draws as empty space of the right width. */
	static void writeFont() throws IOException {
		DataOutputStream out = open("/font.bin");
		// The header is the glyph size as one byte and then the glyph count; each glyph is its
		// char code followed by 15 * 2 bytes of data, here all zero.
		out.writeByte(15);
		out.writeShort(1);
		out.writeShort(' ');
		out.write(new byte[15 * 2]);
		out.close();
	}

	/** Five looping music tracks (0 main menu, 1 to 4 scenes): short count, then int length + MIDI. */
	static void writeSounds() throws IOException {
		// One row per track, in track-id order; each value is a MIDI note number (60 is middle C),
		// and midi plays a row's notes in sequence.
		int[][] tunes = { { 60, 64, 67, 72 }, { 62, 65, 69, 65 }, { 57, 60, 64, 60 }, { 55, 59, 62, 67 },
				{ 52, 55, 59, 55 } };
		DataOutputStream out = open("/bin/s.bin");
		// Each track is written as an int byte length followed by its MIDI file, so a reader can
		// slice the tracks apart without parsing MIDI.
		out.writeShort(tunes.length);
		for (int i = 0; i < tunes.length; i++) {
			byte[] midi = midi(tunes[i]);
			out.writeInt(midi.length);
			out.write(midi);
		}
		out.close();
	}

	/** A format 0 MIDI file playing the notes as quarter notes. */
	static byte[] midi(int[] notes) throws IOException {
		// The events are buffered first because the MTrk chunk header needs their byte count.
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int note : notes) {
			// Note on: delta time 0, status 0x90 (note on, first channel), the key, velocity 80.
			track.write(new byte[] { 0, (byte) 0x90, (byte) note, 80 });
			// Note off (0x80, velocity 0) after a variable-length delta of 0x81 0x40 = 1 * 128 +
			// 64 = 192 ticks; at the 96 ticks per quarter note set below, that is 192 / 96 = 2
			// quarter-note lengths, and the next note starts right after.
			track.write(new byte[] { (byte) 0x81, 0x40, (byte) 0x80, (byte) note, 0 });
		}
		// End-of-track meta event FF 2F 00 at delta 0, which the MIDI file standard requires as
		// each track's last event.
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Header chunk: length 6, format 0, one track, and a division of 96 ticks per quarter
		// note.
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		// The chunk length counts only the event bytes, not the MTrk tag or this int.
		out.writeInt(track.size());
		track.writeTo(out);
		return bytes.toByteArray();
	}

	/**
	 * UIdata's form table: tag lists, then pages of 18-short cells. The status menu: tag p holds
	 * the title and the row cells of menu page p (0 stats, 1 equipment, 2 items, 3 skills), laid
	 * out on form page p + 1; form page 0 holds the frame, the four tabs and the message line.
	 * Rows that can be selected show the uires bar action 2, tabs and options action 3.
	 */
	static void writeUiForms() throws IOException {
		// Index 0 of pages is the frame page, and indices 1 to 4 are the menu pages that the loop
		// below builds.
		List<List<short[]>> pages = new ArrayList<>();
		List<short[]> frame = new ArrayList<>();
		frame.add(cell(-24, -36, 224, 272, -1, 8, 15));
		for (int i = 0; i < 4; i++) {
			// Tab i starts at x = -24 + 56 * i, which gives -24, 32, 88 and 144; the four 56-wide
			// tabs span exactly the frame's 224 width from its left edge at -24.
			frame.add(cell(-24 + 56 * i, -32, 56, 18, 3, 0, 0));
		}
		frame.add(cell(-20, 200, 216, 18, -1, 0, 0));
		pages.add(frame);
		// rows[p] sets both how many row cells form page p + 1 gets and how many tag indices menu
		// page p lists, so the two always agree; the extra cells added after the rows take the
		// indices that follow.
		int[] rows = { 8, 7, 7, 4 };
		for (int p = 0; p < 4; p++) {
			List<short[]> cells = new ArrayList<>();
			// For skills (p = 3), i = 0 to 3 gives x -16, -4, -16, -4 and y -6, 12, 38, 56: each
			// name row sits with its power row 18 below, and the pairs are 44 apart. Equipment and
			// item rows step 18 from y -8 with action 2; stats rows step 20 and have no action.
			for (int i = 0; i < rows[p]; i++) {
				// stats rows, equipment and item rows (selectable), skill name and power rows
				cells.add(p == 0 ? cell(-12, -6 + 20 * i, 120, 18, -1, 0, 0)
						: p < 3 ? cell(-20, -8 + 18 * i, 216, 16, 2, 0, 0)
								: cell(i % 2 == 0 ? -16 : -4, -6 + 44 * (i / 2) + 18 * (i % 2), 208, 16, -1, 0, 0));
			}
			// This cell is appended after the 8 stat rows, so the preview is cell 8 of form page
			// 1.
			if (p == 0) { // hero preview, the animation's origin at the cell's centre
				cells.add(cell(120, 40, 56, 80, -1, 0, 0));
			} else if (p == 1) { // stats before and after the selected piece
				// k % 2 picks the column (x -16 or 92) and k / 2 the line (y 128, 146, 164), so k
				// = 4 lands at (-16, 164); these are cells 7 to 11 of form page 2.
				for (int k = 0; k < 5; k++) {
					cells.add(cell(-16 + 108 * (k % 2), 128 + 18 * (k / 2), 104, 16, -1, 0, 0));
				}
			} else if (p == 2) { // effect of the selected item, then the options 使用 and 丢弃
				// After the 7 item rows, the effect line is cell 7 and the two option cells are 8
				// and 9, at y 150 and 168.
				cells.add(cell(-16, 128, 208, 16, -1, 0, 0));
				for (int k = 0; k < 2; k++) {
					cells.add(cell(136, 150 + 18 * k, 56, 16, 3, 0, 0));
				}
			}
			pages.add(cells);
		}
		String[] titles = { "状态", "装备", "物品", "技能" };
		DataOutputStream out = open("/bin/uiform.bin");
		// Tag section: the count, then for each tag its index count, the indices 0 to rows[p] - 1,
		// and its title as modified UTF-8.
		out.writeShort(titles.length);
		for (int p = 0; p < titles.length; p++) {
			out.writeShort(rows[p]);
			for (int i = 0; i < rows[p]; i++) {
				out.writeShort(i);
			}
			out.writeUTF(titles[p]);
		}
		// Form section: the page count (5), then for each page its cell count and 18 shorts per
		// cell, in the order cell fills them.
		out.writeShort(pages.size());
		for (List<short[]> cells : pages) {
			out.writeShort(cells.size());
			for (short[] c : cells) {
				for (short s : c) {
					out.writeShort(s);
				}
			}
		}
		out.close();
	}

	/** A label cell {x, y, w, h}: UI action anim (-1 not drawn), fill and text palette indices. */
	static short[] cell(int x, int y, int w, int h, int anim, int fill, int text) {
		// Fields left unset here (0, 1, 4, 7, 8, 13, 15, 17) stay 0, and every cell gets 2 in
		// field 14 and -1 in field 16.
		short[] c = new short[18];
		c[2] = (short) (anim < 0 ? -1 : 0);
		c[3] = (short) anim;
		c[5] = (short) fill;
		c[6] = (short) text;
		c[9] = (short) x;
		c[10] = (short) y;
		c[11] = (short) w;
		c[12] = (short) h;
		c[14] = 2;
		c[16] = -1;
		return c;
	}

	/** actor.bin: short section count, int offset per section, then the sections ActorTables reads. */
	static void writeTables() throws IOException {
		// the hero, table id 0: class 0 standing at (48, 271); fields 15, 16: the table ids of its
		// skill shot and hit spark templates
		short[] hero = { 0, -32, 12, 0, 0, -1, 0, 0, 48, 271, 32, 223, 64, 271, 0, 8, 7 };
		// Scene 1's records hold no skill shot or spark templates, so its hero copy clears fields
		// 15 and 16 to -1; copyOf leaves scene 0's hero unchanged.
		short[] heroAlone = Arrays.copyOf(hero, hero.length);
		heroAlone[15] = heroAlone[16] = -1;
		// fields 0 class, 2 flags (2 disabled, 4 always active, 8 visible, 16 saved), 5 event, 7 action,
		// 8-9 x, y, 10-13 box (activation and trigger), 15 timeline owner mode (0 letterbox, camera, skip)
		// scene 0: 1 woodcutter (event 0), 2 gatekeeper (event 1), 3 lookout area (event 2), 4 cutscene
		// area, 5 messenger (shown by the timeline), 6 door (event 3)
		short[] woodcutter = { 14, 0, 8, 0, 0, 0, 0, 0, 110, 271, 90, 200, 130, 272, 0, -1, -1 };
		// Flags 28 = 4 + 8 + 16 mean always active, visible and saved, while the woodcutter's 8
		// means visible only. Each of these boxes spans 20 either side of x and runs from y 200
		// down to 272.
		short[] gatekeeper = { 14, 0, 28, 0, 0, 1, 0, 1, 360, 271, 340, 200, 380, 272, 0, -1, -1 };
		// With flags 0 the lookout area is neither visible nor always active; its narrow box (x
		// 395 to 415) reaches up to y 160.
		short[] lookout = { 17, 0, 0, 0, 0, 2, 0, 0, 405, 271, 395, 160, 415, 272, 0, -1, -1 };
		// Flags 20 = 4 + 16 mean always active and saved; field 15 is 0, the letterbox owner mode.
		short[] cutscene = { 18, 0, 20, 0, 0, -1, 0, 0, 450, 160, 430, 160, 470, 272, 0, 0, -1 };
		// Flags 10 = 2 + 8 mean disabled and visible, so the messenger starts disabled; timeline
		// member 5 moves it from x 700 to 620.
		short[] messenger = { 15, 0, 10, 0, 0, -1, 0, 3, 700, 271, 680, 200, 720, 272, 0, -1, -1 };
		short[] door0 = { 16, 0, 8, 0, 0, 3, 0, 10, 530, 271, 520, 200, 540, 272, 0, -1, -1 };
		// scene 1: 1 guard (event 0), 2 door (event 1)
		short[] guard = { 14, 0, 8, 0, 0, 0, 0, 3, 120, 271, 100, 200, 140, 272, 0, -1, -1 };
		short[] door1 = { 16, 0, 8, 0, 0, 1, 0, 10, 210, 271, 200, 200, 230, 272, 0, -1, -1 };
		// templates 7-10: frozen (32), always active (4), not drawn; copies are made by spawnFromSlot
		short[] spark = record(15, 0, 2, 2, 36, 5, -1);
		short[] shot = record(15, 0, 1, 2, 36, 5, -1);
		short[] money = record(25, 0, 6, 2, 36, 5, -1, 15, 2);
		short[] item = record(25, 0, 7, 2, 36, 5, -1);
		// This is a melee enemy at (0, 0) with its flags overridden to 36 like the other
		// templates; it becomes table id 21, the id that boss field 52 names.
		short[] summon = enemy(3, 0, 0, 2, 36);
		// scene 0: the story (1-6) to the door at x 530, then past the pit and the wall enemies, a
		// trap, world objects and the arena at the east end
		short[][] scene0 = { hero, woodcutter, gatekeeper, lookout, cutscene, messenger, door0, spark, shot, money,
				item, enemy(3, 1000, 271), // 11 walking melee enemy
				enemy(3, 1150, 271, 54, 8, 47, 150, 48, 150, 49, 150, 50, 60, 17, 101, 19, 1), // 12 shoots, drops 回气丹
				enemy(4, 1250, 150, 7, 3, 54, 8, 17, 101, 18, 0, 19, 5), // 13 flying shooter, drops 布甲
				record(25, 0, 5, 2, 8, 5, -1, 8, 1330, 9, 271, 10, 1280, 12, 1380, 13, 320, 15, 5), // 14 trap
				// 15 breakable jar dropping a 金疮药, 16 crate, 17 switch opening 18 the arena door
				record(25, 0, 8, 2, 8, 5, -1, 8, 940, 9, 271, 10, 900, 12, 980, 13, 320, 17, 101, 18, 1, 22, -1,
						23, 10, 24, -1),
				record(25, 0, 9, 2, 8, 5, -1, 8, 1400, 9, 271, 10, 1380, 12, 1420, 13, 320),
				record(25, 0, 10, 2, 8, 5, -1, 8, 1450, 9, 271, 10, 1420, 12, 1480, 13, 320, 15, 18),
				record(25, 0, 11, 2, 8, 5, -1, 7, 3, 8, 1500, 9, 271, 10, 1480, 12, 1520, 13, 320),
				// 19 arena x 1536-2047 (the box widened by 240 each side), released with the boss
				record(25, 0, 12, 5, -1, 10, 1776, 12, 1808, 13, 319, 19, 1, 20, 1, 21, 20, 22, -1, 23, -1,
						24, -1),
				// 20 the boss: more exp, summons 21 below 40 HP, drops 长剑
				enemy(13, 1900, 271, 10, 1600, 12, 2040, 17, 101, 18, 0, 19, 2, 20, 100, 26, 3, 52, 21, 53, 1), summon,
				// 22 a one-shot effect
				record(15, 0, 2, 2, 8, 5, -1, 7, 8, 8, 90, 9, 240, 10, 60, 12, 120, 13, 320),
				// 23 the save point (event 4) on the flat top beyond the slope
				record(17, 0, 16, 2, 8, 5, 4, 7, 14, 8, 250, 9, 210, 10, 240, 11, 200, 12, 260, 13, 256) };
		// In the class table, four shorts per class follow the count 19. Class 3 reads {100, 137,
		// 7, 20}: type 100, flags 137 = 128 + 8 + 1 (loot, tiles, hit), animation 7, draw order
		// 20; the boss (class 13) reuses animation 7 at draw order 25. Text style 1 is {15, 0},
		// the style the woodcutter's greeting switches to.
		byte[][] sections = {
				// 16 animations, 64 banks; effect 2, public 3 x4, portrait 4
				shorts(16, 64, 2, 3, 3, 3, 3, 4),
				// classes {type, flags (1 hit, 8 tiles, 32 solid, 128 loot), animation, draw order}:
				// 0 hero, 1 skill shot, 2 hit spark, 3 melee enemy, 4 flying shooter, 5 trap, 6 coin,
				// 7 item, 8 jar, 9 crate, 10 switch, 11 door, 12 arena zone, 13 boss; 14 bust
				// (animation 4, the portraits); 15 walker (animation 1); 16 door (animation 2); 17 event
				// area and 18 timeline director (type 2, BonusStage), not drawn
				shorts(19, 0, 8, 0, 20, 4, 0, 5, 30, 1000, 0, 6, 40, 100, 137, 7, 20, 101, 129, 8, 20, 102, 0, 10, 10,
						8, 8, 11, 15, 7, 8, 11, 15, 9, 128, 12, 10, 10, 32, 13, 10, 104, 0, 14, 5, 103, 32, 13, 10,
						3, 0, -1, -1, 105, 137, 7, 25, 1, 0, 4, 10, 1, 0, 1, 10, 1, 0, 2, 5, 1, 0, 2, -1, 2, 0, 3, -1),
				// text styles {colour, font}, then the choices
				texts(shorts(5, 0, 0, 15, 0, 11, 0, 6, 0, 0, 2)),
				// scenes: featureFlags (bit 0 skills allowed), records, timelines
				withTimelines(scene(1, scene0),
						// the cutscene area (its key positions are the camera's): HUD off, effect layer on
						// with the others over it, camera to the messenger, effect off, HUD on, then as its
						// last key the scene's event
						timeline(40, new int[] { 4, 0, 12, 0, 480, 160, 0, 2, 1, 0, 480, 160, 0, 3, 10, 0, 480, 160, 0, 30, 2,
								0, 620, 160, 0, 31, 11, 0, 620, 160, 0, 32, 13, 0, 620, 160, 0, 34, 0, 0, 620, 160, 0 },
								// the messenger comes in facing left
								new int[] { 5, 0, 3, 0, 700, 271, 1, 16, 3, 0, 620, 271, 1 },
								// the hero waits
								new int[] { 0, 0, 3, 0, 450, 271, 0 })),
				scene(0, heroAlone, guard, door1) };
		DataOutputStream out = open("/bin/actor.bin");
		out.writeShort(sections.length);
		// The header is a 2-byte count plus one 4-byte offset per section, so the first section
		// starts at 2 + 4 * 5 = 22, and each later one starts at the running sum of the lengths
		// before it.
		int offset = 2 + 4 * sections.length;
		for (byte[] s : sections) {
			out.writeInt(offset);
			offset += s.length;
		}
		for (byte[] s : sections) {
			out.write(s);
		}
		out.close();
	}

	/** A record of n fields, 0 but for the {field, value} pairs. */
	static short[] record(int n, int... pairs) {
		return set(new short[n], pairs);
	}

	/** Sets the {field, value} pairs in r. */
	static short[] set(short[] r, int... pairs) {
		// Pairs apply left to right, so a later pair for the same field wins, and enemy relies on
		// this to override its defaults. An odd-length pairs array throws on the missing value,
		// and values outside the short range wrap.
		for (int i = 0; i < pairs.length; i += 2) {
			r[pairs[i]] = (short) pairs[i + 1];
		}
		return r;
	}

	/**
	 * An enemy record (fields 0-54) with feet at (x, y), bound while the view overlaps x +- 150:
	 * level 1 on curve 2; always drops 7 coins of template 9 (16, also the spark template 7 for its
	 * hits) and half the time a 金疮药 (template 10); 40 exp; walk, chase and attack odds; no summon, no shots; the summon
	 * limit (51, one value for the scene) 40 HP. Then the pairs.
	 */
	static short[] enemy(int cls, int x, int y, int... pairs) {
		// With x = 1000 the box runs from 850 to 1150. The caller's pairs are applied after these
		// defaults, so the boss's pairs 10, 1600 and 12, 2040 replace 1750 and 2050.
		short[] r = record(55, 0, cls, 2, 8, 5, -1, 7, 4, 8, x, 9, y, 10, x - 150, 12, x + 150, 13, 320, 15, 101,
				16, 7, 17, 50, 18, 1, 20, 40, 21, 10, 22, 9, 23, 10, 24, -1, 26, 1, 27, 2, 28, 15, 29, 25, 30, 30,
				31, 55, 32, 75, 33, 75, 34, 100, 35, 100, 36, -1, 37, 20, 38, -1, 39, -1, 40, 50, 42, 20, 43, 20,
				44, 8, 45, 10, 46, 160, 47, 36, 48, 44, 49, 52, 50, -1, 51, 40, 52, -1, 54, -1);
		return set(r, pairs);
	}

	static byte[] scene(int featureFlags, short[]... records) {
		// Written as shorts: featureFlags, the record count, each record's length, then all
		// records' fields back to back, then a timeline group count of 0. The length list lets
		// records differ in size (15, 17, 25 or 55 fields here).
		List<Integer> v = new ArrayList<>();
		v.add(featureFlags);
		v.add(records.length);
		for (short[] r : records) {
			v.add(r.length);
		}
		for (short[] r : records) {
			for (short s : r) {
				v.add((int) s);
			}
		}
		// This 0 must stay the last short, because withTimelines cuts the final two bytes and
		// writes the real group count in its place.
		v.add(0);
		return shorts(v.stream().mapToInt(Integer::intValue).toArray());
	}

	/**
	 * The text section: the styles, then the choice: UTF question, signs, options, and per option
	 * the step its answer goes on at.
	 */
	static byte[] texts(byte[] styles) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(styles);
		// One choice, followed by its question, a sign count of 0, and the option count.
		out.writeShort(1);
		out.writeUTF("站住！你要去哪里？");
		out.writeShort(0);
		String[] options = { "让我过去", "你是谁？", "再见" };
		out.writeShort(options.length);
		for (String o : options) {
			out.writeUTF(o);
		}
		// Each option writes the short pair {1, step}. The steps index the gatekeeper's event,
		// which opens with CHOICE 0: option 0 resumes at step 2, its first dialog, and options 1
		// and 2 at steps 8 and 10. Each of those is the dialog right after an END, so one branch
		// never runs into the next.
		for (int step : new int[] { 2, 8, 10 }) {
			out.write(shorts(1, step));
		}
		return bytes.toByteArray();
	}

	/** The scene with these timeline groups in place of its trailing group count 0. */
	static byte[] withTimelines(byte[] scene, byte[]... groups) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// scene must be scene()'s output, since dropping its last two bytes removes exactly the
		// trailing group count 0.
		bytes.write(scene, 0, scene.length - 2);
		bytes.writeBytes(shorts(groups.length));
		for (byte[] g : groups) {
			bytes.writeBytes(g);
		}
		return bytes.toByteArray();
	}

	/**
	 * A timeline group: length in frames, per member {table id, keys
	 * {time, action, visibility, x, y, flags}}.
	 */
	static byte[] timeline(int length, int[]... members) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(shorts(length, members.length));
		for (int[] m : members) {
			// A member must be its table id plus whole 6-int keys; m.length / 6 counts the keys
			// because the id is the only leftover, e.g. the cutscene member has 1 + 7 * 6 = 43
			// ints, and 43 / 6 = 7. Time, x and y are written as shorts, while action, visibility
			// and flags each keep only their low 8 bits.
			bytes.writeBytes(shorts(m[0], m.length / 6));
			for (int i = 1; i < m.length; i += 6) {
				bytes.writeBytes(shorts(m[i]));
				bytes.write(m[i + 1]);
				bytes.write(m[i + 2]);
				bytes.writeBytes(shorts(m[i + 3], m[i + 4]));
				bytes.write(m[i + 5]);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Each value becomes two big-endian bytes, because write keeps the low 8 bits of v >> 8 and
	 * then of v: 271 gives 01 0F and -1 gives FF FF. Values outside the short range lose their
	 * high bits.
	 */
	static byte[] shorts(int... values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int v : values) {
			bytes.write(v >> 8);
			bytes.write(v);
		}
		return bytes.toByteArray();
	}

	/** One animation frame; parts are {bank, part, dx, dy, suit slot}. */
	static class Frame {
		int ticks;
		/**
		 * Written as 1 only when atk was given four hit values.
		 */
		boolean active;
		/**
		 * Indices 0 to 3 hold the body box and 4 to 7 the attack box; 8 and 9 are never set here
		 * and are written as 0.
		 */
		short[] boxes = new short[10];
		short[] hit = new short[4];
		List<int[]> parts = new ArrayList<>();

		Frame(int ticks, int... part) {
			this.ticks = ticks;
			// Parts are taken five values at a time, and a trailing group of fewer than five is
			// dropped; new Frame(n) with no parts is an empty frame lasting n ticks.
			for (int i = 0; i + 4 < part.length; i += 5) {
				parts.add(new int[] { part[i], part[i + 1], part[i + 2], part[i + 3], part[i + 4] });
			}
		}
	}

	/** An image bank: path and part sizes {w, h}, every part cut from the top left of one flat image. */
	record Bank(String name, int rgb, int... sizes) {
	}

	/** An animation: suit slots, banks, per action velocity {vx, vy, ax, ay} and frames. */
	record Anim(int suitSlots, int[] banks, int[][] velocities, Frame[][] actions) {
	}

	// Hero poses: body part, body dx, dy (the body box top), eye dx, dy, weapon part, dx, dy.
	static final int[] STAND = { 0, -12, -48, 4, -44, 0, 8, -34 }, STAND2 = { 1, -12, -47, 4, -43, 0, 8, -33 },
			BACK = { 8, -13, -44, 5, -40, 0, -14, -32 }, AIR = { 5, -11, -46, 3, -42, 0, 8, -38 },
			CROUCH = { 2, -13, -30, 5, -26, 0, 9, -22 }, LOW = { 3, -14, -20, 6, -16, 4, 10, -8 },
			TUCK = { 4, -12, -36, 4, -32, 0, 8, -30 }, SLIDE = { 9, -18, -22, 10, -18, 3, 14, -14 },
			SWING = { 6, -14, -44, 6, -40, 3, 12, -26 }, HURT = { 10, -8, -24, 0, -20, -1 },
			DOWN = { 11, -4, -12, -4, -8, -1 }, DEAD = { 7, -22, -14, 14, -10, -1 };
	static int side;

	/** A hero frame of pose for the current side: body bank 0/1, eye bank 2, weapon bank 3/4 in suit slot 2/3. */
	static Frame hf(int ticks, int[] pose) {
		// Part 0 is the body from bank side in suit slot 1, and part 1 is part 0 of bank 2 in slot
		// 0. The weapon, when present, is part 2, and w depends on it being at that index.
		Frame f = new Frame(ticks, side, pose[0], pose[1], pose[2], 1, 2, 0, pose[3], pose[4], 0);
		// HURT, DOWN and DEAD have -1 here, so their frames get no weapon part, and passing them
		// to w would throw.
		if (pose[5] >= 0) {
			f.parts.add(new int[] { 3 + side, pose[5], pose[6], pose[7], 2 + side });
		}
		// The body box is 24 wide and runs from the pose's body top down to the feet at 0: STAND
		// gives {-12, -48, 12, 0} and CROUCH gives {-12, -30, 12, 0}.
		f.boxes[0] = -12;
		f.boxes[1] = (short) pose[2];
		f.boxes[2] = 12;
		return f;
	}

	/** An enemy frame: body part p of bank 19 standing on its feet, box {-12, -40, 12, 0}. */
	static Frame foe(int ticks, int p) {
		// These are the heights of parts 0 to 2 in bank 19, so dy = -h[p] puts each part's bottom
		// on the feet at 0. p must be 0 to 2, and the body box keeps its 40-pixel height whatever
		// the part.
		int[] h = { 40, 36, 14 };
		Frame f = new Frame(ticks, 19, p, -12, -h[p], 0);
		return box(f, -12, -40, 12, 0);
	}

	/** Weapon part and place. */
	static Frame w(Frame f, int part, int dx, int dy) {
		// Edits the weapon part's array in place, so the frame hf returned is changed, not copied.
		int[] p = f.parts.get(2);
		p[1] = part;
		p[2] = dx;
		p[3] = dy;
		return f;
	}

	/** Adds a slash effect part (bank 7). */
	static Frame fx(Frame f, int part, int dx, int dy) {
		f.parts.add(new int[] { 7, part, dx, dy, 0 });
		return f;
	}

	/** Attack box {l, t, r, b}; with a hit {action, speed, move, type} the frame is attack-active. */
	static Frame atk(Frame f, int l, int t, int r, int b, int... hit) {
		f.boxes[4] = (short) l;
		f.boxes[5] = (short) t;
		f.boxes[6] = (short) r;
		f.boxes[7] = (short) b;
		// Without exactly four hit values only the box is set, and cast uses this to give its box
		// to every frame while only the third is active.
		if (hit.length == 4) {
			f.active = true;
			for (int i = 0; i < 4; i++) {
				f.hit[i] = (short) hit[i];
			}
		}
		return f;
	}

	/** Body box {l, t, r, b}. */
	static Frame box(Frame f, int l, int t, int r, int b) {
		f.boxes[0] = (short) l;
		f.boxes[1] = (short) t;
		f.boxes[2] = (short) r;
		f.boxes[3] = (short) b;
		return f;
	}

	static Frame[] frames(Frame... f) {
		return f;
	}

	/** The hero's 46 actions (the action numbers PlayerCharacter sets) for the current side. */
	static Frame[][] heroActions() {
		// All 46 slots are filled below; writeAnimFile reads every action's length, so a slot left
		// null would throw.
		Frame[][] a = new Frame[46][];
		a[0] = frames(hf(2, BACK), hf(2, BACK), hf(3, STAND)); // turn
		a[1] = frames(hf(3, BACK), hf(3, AIR)); // back jump
		a[2] = frames(hf(2, LOW), hf(3, CROUCH)); // land
		// Both actions share one array, which writeAnimFile writes out twice.
		a[3] = a[4] = frames(hf(6, STAND), hf(6, STAND2)); // idle
		a[38] = a[42] = a[44] = frames(hf(6, STAND));
		a[5] = frames(w(hf(2, STAND), 0, 4, -34), hf(2, STAND2), w(hf(2, STAND2), 0, 10, -33), hf(2, STAND)); // walk
		a[6] = frames(w(hf(2, STAND2), 0, 10, -33), hf(2, STAND)); // step
		a[7] = a[35] = frames(hf(2, CROUCH)); // crouch
		a[8] = frames(hf(3, TUCK), hf(3, AIR)); // jump
		a[9] = frames(hf(2, TUCK), hf(2, LOW), hf(2, TUCK), hf(2, LOW)); // double jump
		a[10] = a[13] = frames(hf(3, AIR), hf(3, STAND)); // fall
		a[11] = frames(hf(3, TUCK), hf(3, AIR)); // forward jump
		a[12] = frames(hf(2, SLIDE), hf(2, SLIDE)); // dash, slide
		a[14] = a[15] = frames(hf(3, AIR)); // falling
		a[16] = frames(hf(2, CROUCH), hf(2, STAND)); // stand up
		a[17] = frames(hf(3, LOW), hf(3, CROUCH), hf(3, STAND)); // land hard
		// Weapon class w fills actions 18 + 3w to 20 + 3w, e.g. 21, 22 and 23 for w = 1; all three
		// classes get the same frames.
		for (int weapon = 0; weapon < 3; weapon++) { // combo steps 1-3 per weapon class
			// The swing frame is active with hit {0, 1, 3, 0} and an attack box from x 8 to 42 and
			// y -44 to -20.
			a[18 + 3 * weapon] = frames(w(hf(2, STAND), 1, -8, -54),
					atk(fx(w(hf(2, SWING), 2, 12, -30), 1, 12, -36), 8, -44, 42, -20, 0, 1, 3, 0),
					w(hf(2, STAND), 4, 4, -12), hf(2, STAND));
			a[19 + 3 * weapon] = frames(hf(2, STAND), atk(fx(hf(2, SWING), 4, 20, -28), 8, -32, 50, -20, 0, 1, 4, 1),
					fx(hf(2, SWING), 4, 20, -28), hf(2, STAND));
			a[20 + 3 * weapon] = frames(w(hf(2, STAND), 1, -8, -54), w(hf(2, STAND), 1, -8, -54),
					atk(fx(w(hf(2, SWING), 5, 6, -46), 2, 8, -48), 4, -56, 48, 0, 1, 3, 8, 4),
					w(hf(3, STAND), 4, 4, -12), hf(3, STAND));
		}
		for (int i = 27; i < 30; i++) { // air attack
			a[i] = frames(hf(2, TUCK), atk(fx(w(hf(2, TUCK), 2, 10, -24), 1, 10, -30), 4, -38, 40, -6, 0, 1, 2, 1),
					hf(2, AIR));
		}
		a[30] = frames(hf(8, CROUCH), hf(8, CROUCH));
		for (int i = 31; i < 34; i++) { // crouch attack
			a[i] = frames(hf(2, CROUCH),
					atk(fx(w(hf(2, CROUCH), 2, 12, -18), 1, 12, -22), 8, -26, 42, -8, 0, 1, 3, 0), hf(2, CROUCH));
		}
		a[34] = frames(hf(2, LOW), atk(fx(w(hf(2, LOW), 4, 12, -8), 4, 14, -12), 6, -16, 36, 0, 2, 2, 6, 2),
				atk(fx(w(hf(2, LOW), 4, 12, -8), 4, 14, -12), 6, -16, 36, 0, 2, 2, 6, 2), hf(2, LOW)); // slide attack
		a[36] = frames(hf(1, CROUCH), hf(1, STAND));
		a[37] = frames(hf(3, STAND), hf(3, HURT), hf(3, DOWN), hf(3, DOWN)); // knocked down
		a[39] = frames(hf(2, SLIDE), atk(fx(hf(2, SWING), 4, 24, -28), 8, -40, 48, -8, 1, 2, 8, 3),
				atk(fx(hf(2, SWING), 4, 24, -28), 8, -40, 48, -8, 1, 2, 8, 3), hf(2, STAND)); // dash attack
		a[40] = frames(hf(3, BACK), hf(3, LOW), hf(3, DEAD), hf(4, DEAD), hf(8, DEAD)); // death
		// Skill 41's box spans x 12 to 52 and y -48 to -8 and is active for 2 ticks; skill 45's
		// box is centred, spanning x -28 to 28 and y -60 to 0, and is active for 3 ticks.
		a[41] = cast(12, -48, 52, -8, 2, 3); // skill, forward
		a[43] = frames(hf(3, DOWN), hf(3, HURT), hf(3, STAND), hf(3, STAND2)); // get up
		a[45] = cast(-28, -60, 28, 0, 3, 0); // skill, around
		return a;
	}

	/** A skill cast: every frame carries the attack box, the third one hits. */
	static Frame[] cast(int l, int t, int r, int b, int activeTicks, int type) {
		Frame[] f = frames(fx(w(hf(3, STAND), 1, 8, -58), 3, 2, -66), fx(w(hf(3, STAND), 1, 8, -58), 3, 2, -66),
				atk(fx(hf(activeTicks, SWING), 2, 12, -48), l, t, r, b, 2, 2, 6, type), w(hf(4, STAND), 4, 4, -12),
				hf(4, STAND));
		for (Frame x : f) {
			atk(x, l, t, r, b);
		}
		return f;
	}

	/** An action of one empty frame. */
	static Frame[] none() {
		// One 1-tick frame with no parts and all-zero boxes and hit, so the action draws nothing.
		return frames(new Frame(1));
	}

	static void writeAnimations() throws IOException {
		// All 26 bank slots must be filled before writeAnimFile, which reads each bank's name;
		// slots 19 to 25 are set further down beside their animations.
		Bank[] banks = new Bank[26];
		// Twelve {w, h} parts shared by both hero body banks, which differ only in colour.
		int[] body = { 24, 48, 24, 47, 26, 30, 28, 20, 24, 36, 22, 46, 28, 44, 44, 14, 26, 44, 36, 22, 16, 24, 8, 12 };
		int[] weapon = { 4, 20, 4, 26, 30, 5, 36, 4, 30, 4, 26, 6 };
		banks[0] = new Bank("anibank0", 0x3060C0, body);
		banks[1] = new Bank("anibank1", 0xC03030, body);
		banks[2] = new Bank("anibank2", 0xFFFFFF, 4, 4);
		for (int i = 3; i < 7; i++) {
			// Weapon banks 3 to 6 darken by 0x202020 each: C0C0C0, A0A0A0, 808080, 606060.
			banks[i] = new Bank("anibank" + i, 0xC0C0C0 - 0x202020 * (i - 3), weapon);
		}
		banks[7] = new Bank("anibank7", 0xF0F0A0, 20, 30, 36, 12, 40, 40, 12, 12, 30, 8);
		banks[8] = new Bank("anibank8", 0xFFE040, 8, 8, 16, 16, 24, 24, 32, 32, 40, 4);
		banks[9] = new Bank("anibank9", 0x80C0FF, 16, 16, 28, 28, 40, 40, 40, 4, 4, 40);
		banks[10] = new Bank("anibank10", 0xFFFFFF, 20, 16, 3, 9, 3, 3, 10, 8);
		banks[11] = new Bank("anibank11", 0x000000, 3, 9, 3, 3, 10, 10, 12, 3);
		banks[12] = new Bank("anibank12", 0xE0B080, 36, 40);
		for (int i = 13; i < 17; i++) {
			// Bust banks 13 to 16 step by 0x101000 each, from 405060 up to 708060 for bank 16.
			banks[i] = new Bank("anibank" + i, 0x405060 + 0x101000 * (i - 13), 56, 30);
		}
		banks[17] = new Bank("anibank17", 0x80FFFF, 12, 6, 80, 80);
		banks[18] = new Bank("anibank18", 0xFFFFC0, 6, 6, 12, 12);
		// Slot 9 stays null; writeAnimFile skips it and leaves its offset at 0, and scene list 0
		// below does not name it.
		Anim[] anims = new Anim[15];
		// hf reads side, so heroActions must run inside this loop: side 0 builds animation 0 from
		// banks {0, 2, 3, 7, 5, 6}, and side 1 builds animation 1 from {1, 2, 4, 7, 5, 6}. side is
		// left at 2 afterwards.
		for (side = 0; side < 2; side++) {
			// One {vx, vy, ax, ay} row per action, written as signed bytes; rows not set stay
			// zero, and v[10], v[13], v[14] and v[15] share one array.
			int[][] v = new int[46][4];
			v[0] = new int[] { -2, 0, 0, 0 };
			v[1] = new int[] { -3, -4, 0, 2 };
			v[5] = new int[] { 4, 0, 0, 0 };
			v[6] = new int[] { 1, 0, 0, 0 };
			v[8] = new int[] { 0, -11, 0, 2 };
			v[9] = new int[] { 0, -9, 0, 2 };
			v[10] = v[13] = v[14] = v[15] = new int[] { 0, 1, 0, 2 };
			v[11] = new int[] { 6, -10, 0, 2 };
			v[12] = new int[] { 10, -4, 0, 1 };
			v[34] = v[39] = new int[] { 8, 0, -1, 0 };
			anims[side] = new Anim(5, new int[] { side, 2, 3 + side, 7, 5, 6 }, v, heroActions());
		}
		// hero effects: 10 level up, 14 cast
		Frame[][] effects = new Frame[15][];
		for (int i = 0; i < effects.length; i++) {
			effects[i] = none();
		}
		// The level-up uses bank 8 parts 0 to 4 in turn (8, 16, 24, 32 and 40 wide), each offset
		// by half its width, so it stays centred on x 0 while moving up.
		effects[10] = frames(new Frame(3, 8, 0, -4, -12, 0), new Frame(3, 8, 1, -8, -24, 0), new Frame(3, 8, 2, -12, -36, 0),
				new Frame(3, 8, 3, -16, -48, 0), new Frame(3, 8, 4, -20, -56, 0));
		effects[14] = frames(new Frame(2, 9, 0, 12, 12, 0), new Frame(2, 9, 1, 6, 6, 0), new Frame(2, 9, 2, 0, 0, 0),
				new Frame(2, 9, 3, 0, 18, 0, 9, 4, 18, 0, 0));
		anims[2] = new Anim(0, new int[] { 8, 9 }, new int[15][4], effects);
		// emotes
		anims[3] = new Anim(0, new int[] { 10, 11 }, new int[6][4], new Frame[][] {
				frames(new Frame(3, 10, 3, -5, -8, 0), new Frame(12, 10, 0, -10, -16, 0, 11, 0, -1, -14, 0, 11, 1, -1, -4, 0)),
				frames(new Frame(3, 10, 3, -5, -8, 0),
						new Frame(12, 10, 0, -10, -16, 0, 11, 3, -6, -14, 0, 11, 0, 3, -14, 0, 11, 1, -1, -4, 0)),
				frames(new Frame(4, 10, 0, -10, -16, 0, 11, 1, -7, -8, 0),
						new Frame(4, 10, 0, -10, -16, 0, 11, 1, -7, -8, 0, 11, 1, -1, -8, 0),
						new Frame(6, 10, 0, -10, -16, 0, 11, 1, -7, -8, 0, 11, 1, -1, -8, 0, 11, 1, 5, -8, 0)),
				frames(new Frame(4, 11, 2, -5, -10, 0), new Frame(4, 11, 3, -6, -7, 0), new Frame(4, 11, 2, -5, -10, 0),
						new Frame(4, 11, 3, -6, -7, 0)),
				frames(new Frame(4, 10, 3, -5, -8, 0), new Frame(4, 10, 3, -8, -14, 0), new Frame(4, 10, 3, -2, -20, 0)),
				frames(new Frame(4, 10, 1, 8, -12, 0), new Frame(4, 10, 1, 8, -8, 0), new Frame(4, 10, 1, 8, -4, 0)) });
		// dialog portraits: one action per speaker, a face (12) over a bust (13..16)
		Frame[][] portraits = new Frame[4][];
		for (int i = 0; i < 4; i++) {
			// Speaker i uses bust bank 13 + i under face bank 12; the 30-tick and 4-tick frames
			// differ only in the face sitting one pixel lower.
			portraits[i] = frames(new Frame(30, 13 + i, 0, -28, -30, 0, 12, 0, -18, -70, 0),
					new Frame(4, 13 + i, 0, -28, -30, 0, 12, 0, -18, -69, 0));
		}
		anims[4] = new Anim(0, new int[] { 12, 13, 14, 15, 16 }, new int[4][4], portraits);
		// skill shots: 0-2 bolts, 4 burst, 5-8 the screen-wide blast (each action ends)
		Frame[][] shots = new Frame[9][];
		int[][] shotSpeed = new int[9][4];
		for (int i = 0; i < 3; i++) {
			// Bolts get vx 8 and no acceleration; their 12 by 6 box matches bank 17's 12 by 6
			// part, drawn at (-6, -3).
			shots[i] = frames(box(new Frame(2, 17, 0, -6, -3, 0), -6, -3, 6, 3));
			shotSpeed[i] = new int[] { 8, 0, 0, 0 };
		}
		shots[3] = none();
		shots[4] = frames(new Frame(2, 18, 1, -6, -6, 0), new Frame(2, 18, 0, -3, -3, 0));
		for (int i = 5; i < 9; i++) {
			// The box from -120 to 120 by -160 to 160 is 240 by 320 around the shot, the same size
			// as the b and loading images.
			shots[i] = frames(box(new Frame(3, 17, 1, -40, -40, 0), -120, -160, 120, 160));
		}
		anims[5] = new Anim(0, new int[] { 17, 18 }, shotSpeed, shots);
		// hit sparks: 0-6 small, 8-9 large
		Frame[][] sparks = new Frame[10][];
		for (int i = 0; i < sparks.length; i++) {
			// i < 8 picks the 6 by 6 part 0, so action 7 is small too; part 1 is 12 by 12, and its
			// offset of -6 centres it. The empty second frame ends the spark after 2 ticks.
			int part = i < 8 ? 0 : 1;
			sparks[i] = frames(new Frame(2, 18, part, -3 - 3 * part, -3 - 3 * part, 0), new Frame(2));
		}
		anims[6] = new Anim(0, new int[] { 18 }, new int[10][4], sparks);
		// the melee enemy and the boss: 4 idle, 6 walk, 7 chase, 8-10 attacks (the second frame hits;
		// its box corner is a shooter's muzzle), 0-2 flinch and fall, 14 dodge, 18-20 get up, 21 and
		// 23 death; the others one idle frame
		banks[19] = new Bank("anibank19", 0x40A040, 24, 40, 28, 36, 40, 14, 16, 8);
		Frame[][] foe = new Frame[24][];
		int[][] foeSpeed = new int[24][4];
		// Every action first gets one idle frame so that none is null, and the lines below replace
		// some of them.
		for (int i = 0; i < foe.length; i++) {
			foe[i] = frames(foe(6, 0));
		}
		foe[0] = foe[1] = frames(foe(3, 1), foe(3, 1));
		foe[2] = frames(foe(3, 1), foe(3, 2), foe(3, 2));
		foe[4] = frames(foe(6, 0), foe(6, 1));
		foe[6] = frames(foe(4, 0), foe(4, 1));
		foe[7] = frames(foe(3, 0), foe(3, 1));
		// Actions 8 to 10 share one array; its middle frame is active with hit {0, 1, 2, 0}.
		foe[8] = foe[9] = foe[10] = frames(foe(3, 1), atk(fx(foe(2, 0), 3, 8, -30), 8, -36, 40, -8, 0, 1, 2, 0),
				foe(3, 0));
		foe[14] = frames(foe(3, 1), foe(3, 1));
		foe[18] = frames(foe(3, 1), foe(3, 0));
		foe[20] = frames(foe(8, 2));
		foe[21] = frames(foe(3, 1), foe(3, 2), foe(3, 2));
		foe[23] = frames(foe(3, 2), new Frame(3));
		// Only walk (vx 2), chase (3) and the backward dodge (-3) move along x.
		foeSpeed[6] = new int[] { 2, 0, 0, 0 };
		foeSpeed[7] = new int[] { 3, 0, 0, 0 };
		foeSpeed[14] = new int[] { -3, 0, 0, 0 };
		anims[7] = new Anim(0, new int[] { 19, 7 }, foeSpeed, foe);
		// the flying shooter: 3 hover, 4 shoot (the one frame with an attack box fires), 0-2 hit, 5 falls
		banks[20] = new Bank("anibank20", 0xA040C0, 28, 20);
		Frame hover = box(new Frame(4, 20, 0, -14, -10, 0), -14, -20, 14, 40);
		// The same hover Frame object is reused across actions; writeAnimFile only reads frames,
		// so the sharing changes nothing in the output. Action 4's attack-box frame gets no hit
		// values, so it is written with active 0.
		Frame[][] flyer = { frames(hover), frames(hover), frames(hover), frames(hover, hover),
				frames(hover, atk(box(new Frame(1, 20, 0, -14, -10, 0), -14, -20, 14, 40), 10, -4, 14, 0), hover),
				frames(hover, hover, hover), frames(hover) };
		int[][] flyerSpeed = new int[7][4];
		flyerSpeed[5] = new int[] { 0, 2, 0, 0 };
		anims[8] = new Anim(0, new int[] { 20 }, flyerSpeed, flyer);
		// the trap: 0 armed, 1 strikes (its body box is the harm)
		banks[21] = new Bank("anibank21", 0x808080, 24, 4, 24, 16);
		// Action 0 is one 20-tick armed frame, and action 1 strikes in two 3-tick frames with a 24
		// by 16 body box.
		anims[10] = new Anim(0, new int[] { 21 }, new int[2][4], new Frame[][] { frames(new Frame(20, 21, 0, -12, -4, 0)),
				frames(box(new Frame(3, 21, 1, -12, -16, 0), -12, -16, 12, 0), box(new Frame(3, 21, 1, -12, -16, 0), -12, -16, 12, 0)) });
		// pickups: 0 a coin or an item
		banks[22] = new Bank("anibank22", 0xFFD700, 8, 8);
		anims[11] = new Anim(0, new int[] { 22 }, new int[1][4], new Frame[][] { frames(box(new Frame(4, 22, 0, -4, -8, 0), -4, -8, 4, 0)) });
		// the jar: 0 whole, 1 gone, 2 breaking
		banks[23] = new Bank("anibank23", 0xC08040, 20, 24, 20, 8);
		anims[12] = new Anim(0, new int[] { 23 }, new int[3][4], new Frame[][] {
				frames(box(new Frame(6, 23, 0, -10, -24, 0), -10, -24, 10, 0)), none(),
				frames(new Frame(3, 23, 1, -10, -8, 0), new Frame(3, 23, 1, -10, -8, 0), new Frame(3)) });
		// the crate (0) and the door (3 shut, 4 and 5 opening; 1 and 2 unused)
		banks[24] = new Bank("anibank24", 0x806040, 20, 20, 16, 64);
		Frame shut = box(new Frame(6, 24, 1, -8, -64, 0), -8, -64, 8, 0);
		// Action 1 shows the shut door for one frame and then an empty one; action 4 moves the
		// door part from dy -64 to -32.
		anims[13] = new Anim(0, new int[] { 24 }, new int[6][4], new Frame[][] {
				frames(box(new Frame(6, 24, 0, -10, -20, 0), -10, -20, 10, 0)), frames(shut, new Frame(3)), none(),
				frames(shut), frames(shut, new Frame(3, 24, 1, -8, -32, 0)), frames(new Frame(3)) });
		// the switch: 0 up, 1 pressed
		banks[25] = new Bank("anibank25", 0xE0E040, 16, 8, 16, 4);
		anims[14] = new Anim(0, new int[] { 25 }, new int[2][4], new Frame[][] {
				frames(box(new Frame(6, 25, 0, -8, -8, 0), -8, -8, 8, 0)),
				frames(box(new Frame(6, 25, 1, -8, -4, 0), -8, -8, 8, 0)) });
		// Sixteen scene lists, with only list 0 filled; writeAnimFile writes each null list as a
		// count of 0.
		int[][] sceneLists = new int[16][];
		sceneLists[0] = new int[] { 5, 6, 7, 8, 10, 11, 12, 13, 14 };
		writeAnimFile("/bin/animation.bin", banks, sceneLists, anims);
	}

	/** uires.bin: the UI's cursor and arrow, row bar and tab bar (centred), in the animation.bin format. */
	static void writeUiResources() throws IOException {
		Bank[] banks = { new Bank("uibank0", 0xFFD020, 10, 10), new Bank("uibank1", 0xFFFFFF, 6, 10, 4, 8),
				new Bank("uibank2", 0x3050A0, 216, 16, 56, 16) };
		// The bar parts, 216 by 16 and 56 by 16, are drawn at (-108, -8) and (-28, -8), half their
		// sizes, so they centre on the origin.
		Anim cursor = new Anim(0, new int[] { 0, 1, 2 }, new int[4][4], new Frame[][] {
				frames(new Frame(6, 0, 0, -5, -5, 0), new Frame(4)),
				frames(new Frame(4, 1, 0, -3, -5, 0), new Frame(4, 1, 1, -2, -4, 0)),
				frames(new Frame(6, 2, 0, -108, -8, 0)), frames(new Frame(6, 2, 1, -28, -8, 0)) });
		// An empty scene-list array writes just a count of 0.
		writeAnimFile("/bin/uires.bin", banks, new int[0][], new Anim[] { cursor });
	}

	/** The layout AniData reads; also writes each bank's flat image. */
	static void writeAnimFile(String path, Bank[] banks, int[][] sceneLists, Anim[] anims) throws IOException {
		// head holds the bank and scene-list sections; it is built before the body so that its
		// size gives the body's absolute start.
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(head);
		out.writeShort(banks.length);
		for (Bank b : banks) {
			out.writeUTF("/bin/" + b.name + ".png");
			out.writeShort(b.sizes.length / 2);
			// The flat image must hold every part cut from its top-left corner, so it takes the
			// largest width and largest height, at least 1 by 1; bank 19's parts 24x40, 28x36,
			// 40x14 and 16x8 give 40 by 40.
			int w = 1, h = 1;
			for (int i = 0; i < b.sizes.length; i += 2) {
				// Each part is {x, y, w, h}, with x and y always 0.
				out.write(shorts(0, 0, b.sizes[i], b.sizes[i + 1]));
				w = Math.max(w, b.sizes[i]);
				h = Math.max(h, b.sizes[i + 1]);
			}
			png(b.name, w, h, b.rgb);
		}
		out.writeShort(sceneLists.length);
		for (int[] list : sceneLists) {
			out.writeShort(list == null ? 0 : list.length);
			for (int i = 0; list != null && i < list.length; i++) {
				out.writeShort(list[i]);
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		out = new DataOutputStream(body);
		// The file is the anim count, one int offset per anim, head, then body, so body position p
		// sits at file offset 2 + 4 * count + head size + p; for uires.bin's single anim that is 6
		// + head size + p.
		int start = 2 + 4 * anims.length + head.size();
		int[] offsets = new int[anims.length];
		for (int id = 0; id < anims.length; id++) {
			Anim a = anims[id];
			if (a == null) { // no animation under this id
				continue;
			}
			offsets[id] = start + body.size();
			out.writeShort(a.suitSlots);
			out.writeShort(a.banks.length);
			for (int b : a.banks) {
				out.writeShort(b);
			}
			out.writeShort(a.actions.length);
			for (int i = 0; i < a.actions.length; i++) {
				// Each row's entries are written as bytes; every row here has 4, and a row of
				// another length would write that many.
				for (int v : a.velocities[i]) {
					out.writeByte(v);
				}
				out.writeShort(a.actions[i].length);
				for (Frame f : a.actions[i]) {
					// Ticks and the active flag take one byte each, followed by 10 box shorts, 4
					// hit shorts, the part count and 5 shorts per part.
					out.writeByte(f.ticks);
					out.writeByte(f.active ? 1 : 0);
					for (short s : f.boxes) {
						out.writeShort(s);
					}
					for (short s : f.hit) {
						out.writeShort(s);
					}
					out.writeShort(f.parts.size());
					for (int[] p : f.parts) {
						for (int s : p) {
							out.writeShort(s);
						}
					}
				}
			}
		}
		out = open(path);
		out.writeShort(anims.length);
		for (int o : offsets) {
			out.writeInt(o);
		}
		head.writeTo(out);
		body.writeTo(out);
		out.close();
	}

	/**
	 * map.bin: per scene, length, tileset, columns, rows, the attribute byte per cell and one
	 * graphic layer. Cells: '.' empty, '#' solid, '|' solid wall, '-' one-way platform, '_' flat
	 * top, 'X' deadly; slopes rising right 'A' 'B' 'C' (gentle), 'S' 'T' (steep), 'R' (45
	 * degrees), mirrored 'c' 'b' 'a', 'r'.
	 */
	static void writeMaps() throws IOException {
		// Cell characters map by index into attrs and tiles; a character not in cells gives index
		// -1, which Math.max turns into 0, the empty cell.
		String cells = ".#|-_XABCcbaSTRr";
		int[] attrs = { 0, 10, 10, 17, 7, 14, 0x86, 0x85, 0x84, 4, 5, 6, 0x89, 0x88, 0x8C, 12 };
		int[] tiles = { 0, 1, 3, 5, 6, 4, 12, 10, 8, 9, 11, 13, 16, 14, 18, 19 };
		// Lines are bottom-aligned: the last string is the bottom row, and rows above the first
		// string are empty.
		String[][] scenes = { {
				".............................----", "", "",
				"........................----........................||",
				"......................................R__r..........||",
				"..........ABC_##_cba..............ST_#_##_r.........||",
				"##########___####___##############__######_#...#################".concat("#".repeat(64)),
				"############################################XXX#################".concat("#".repeat(64)),
				"#".repeat(128) }, { "###############", "###############", "###############" } };
		DataOutputStream out = open("/bin/map.bin");
		out.writeShort(scenes.length);
		for (int s = 0; s < scenes.length; s++) {
			// Scene 0 is 128 columns, since its longest lines are 64 + 64 characters; scene 1 is
			// 15 columns, and both are 20 rows.
			int columns = s == 0 ? 128 : 15;
			int rows = 20;
			byte[] attr = new byte[columns * rows];
			byte[] layer = new byte[columns * rows];
			String[] lines = scenes[s];
			for (int r = 0; r < rows; r++) {
				// With 9 lines and 20 rows, scene 0's rows 0 to 10 get the empty string and row 11
				// is lines[0]; columns past a line's end count as '.'.
				String line = r - rows + lines.length < 0 ? "" : lines[r - rows + lines.length];
				for (int c = 0; c < columns; c++) {
					int k = Math.max(0, cells.indexOf(c < line.length() ? line.charAt(c) : '.'));
					attr[r * columns + c] = (byte) attrs[k];
					// solid ground shows grass where it meets the air
					boolean under = r > 0 && attr[(r - 1) * columns + c] != 0;
					layer[r * columns + c] = (byte) (k == 1 && under ? 2 : tiles[k]);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream scene = new DataOutputStream(bytes);
			scene.writeUTF("/bin/tiles" + s + ".png");
			scene.writeShort(columns);
			scene.writeShort(rows);
			scene.write(attr);
			// A single graphic layer follows the attributes.
			scene.writeByte(1);
			scene.write(layer);
			// Each scene is prefixed with its byte length, so a reader can skip to the next one.
			out.writeInt(bytes.size());
			bytes.writeTo(out);
			tileset("tiles" + s, s == 0 ? 0x6090E0 : 0x302840);
		}
		out.close();
	}

	/** 24 flat 16x16 tiles: tile 0 the sky colour, the others shades by index. */
	static void tileset(String name, int sky) throws IOException {
		// 128 by 48 pixels is 8 columns by 3 rows of 16 by 16 tiles, and t numbers them row by
		// row.
		BufferedImage img = new BufferedImage(128, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 128; x++) {
				int t = y / 16 * 8 + x / 16;
				// Tile 4, the tile that 'X' cells use, is red; the other colours repeat every 8
				// tiles, e.g. t = 9 gives 0x806040 + 0x0C0A04 = 0x8C6A44, the same as t = 1.
				img.setRGB(x, y, t == 0 ? sky : t == 4 ? 0xC02020 : 0x806040 + 0x0C0A04 * (t % 8));
			}
		}
		ImageIO.write(img, "png", new File(RES + "/bin/" + name + ".png"));
	}

	/**
	 * script.bin (the layout Script reads): the flag types (flags 1, 2 kept, 3 reset on every scene
	 * load), no missions, and per scene its own scripts (0: the event a timeline fires), the actors'
	 * events and the dialogs with their signs {char, type, value}: 0 line break, 2 style, 3 style 0.
	 */
	static void writeScripts() throws IOException {
		// '&' marks the line break sign
		String talk = "旅行者，你好！&我是这里的樵夫，大家都叫我小强。前面的山路很危险，一定要小心脚下的陷阱。"
				+ "往右走，门后就是峨眉山顶。";
		// br is taken before the '&' is removed, so it is the index of the character the break
		// comes before in the final text; name is searched after removal for the same reason.
		int br = talk.indexOf('&');
		talk = talk.replace("&", "");
		int name = talk.indexOf("小强");
		// For each scene, scripts[s] and events[s] hold a list of programs; each program is a list
		// of steps, and each step is an opcode followed by its bytes.
		byte[][][][] scripts = { {
				// the messenger's news, when the cutscene's timeline fires the scene event
				{ dialog(5, 5, 2, 0, 0), op(0) } }, {} };
		// The event index is the actor's field 5: woodcutter 0, gatekeeper 1, lookout 2, door 3,
		// save point 4. Each dialog's speaker is an actor table id (1, 2, 5, 23), and move(2, ...)
		// shifts actor 2, the gatekeeper, 48 to the right.
		byte[][][][] events = { {
				// woodcutter: once per visit (flag 3)
				{ op(1, 3), dialog(1, 0, 0, 0, 0), dialog(1, 1, -1, 0, 1), set(0, 3, 1), op(0) },
				// gatekeeper: a choice; letting the hero pass is done for good (flag 1): he steps aside
				{ op(1, 1), op(3, 0), dialog(2, 2, 1, 0, 0), set(0, 1, 1), set(1, 1, 1), move(2, 48, 0, 4), op(6), op(0),
						dialog(2, 3, 1, 0, 0), op(0), dialog(2, 4, 1, 0, 0), op(0) },
				// lookout: the camera glides to the pit and back, once (flag 2)
				{ op(1, 2), scroll(720, 160, 2048), scroll(-1, 0, 2048), set(0, 2, 1), op(0) },
				// door to scene 1
				{ op(1, 0), goTo(1, 40, 271, 1) },
				// save point: saves, then says so mid-screen
				{ op(1, 0), op(9), dialog(23, 6, -1, 0, 1), op(0) } }, {
				// guard, portrait on the right
				{ op(1, 0), dialog(1, 0, 3, 1, 0), op(0) },
				// door back to scene 0
				{ op(1, 0), goTo(0, 500, 271, 0) } } };
		// dialog's text argument indexes these per scene: texts 2 to 4 are the gatekeeper's three
		// answers, 5 is the messenger's news and 6 is the save notice.
		String[][] dialogs = { { talk, "（樵夫转过身去，继续砍柴。）", "好吧，你可以过去了。", "我是看门人小强。", "那就再见吧。",
				"急报！山上出现了妖怪！", "进度已保存。" }, { "欢迎来到峨眉山顶。" } };
		// the name in style 1, then style 0; the line break
		short[][][] signs = { { { (short) name, 2, 1, (short) (name + 2), 3, 0, (short) br, 0, 0 }, {}, {}, {}, {},
				{}, {} }, { {} } };
		// signs[s] needs one entry per dialog, because the loop reads signs[s][i] for every text.
		// Text 0 gets three triples: style 1 at the name, style 0 two characters later, and the
		// line break.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		// Flag table: 4 flag types for flags 0 to 3, with only flag 3 of type 2; then a mission
		// count of 0.
		out.writeByte(4);
		out.write(new byte[] { 0, 0, 0, 2 });
		out.writeShort(0);
		int[] offsets = new int[dialogs.length];
		for (int s = 0; s < dialogs.length; s++) {
			// Offsets are absolute: the header is 2 + 4 * 2 = 10 bytes, and the body begins with
			// the 7-byte flag and mission block, so scene 0 starts at 17.
			offsets[s] = 2 + 4 * dialogs.length + body.size();
			// Scene scripts come first, then events; each is written as a byte program count, a
			// byte step count per program and a byte length per step.
			for (byte[][][] programs : new byte[][][][] { scripts[s], events[s] }) {
				out.writeByte(programs.length);
				for (byte[][] p : programs) {
					out.writeByte(p.length);
					for (byte[] step : p) {
						out.writeByte(step.length);
						out.write(step);
					}
				}
			}
			out.writeByte(dialogs[s].length);
			for (int i = 0; i < dialogs[s].length; i++) {
				out.writeUTF(dialogs[s][i]);
				out.writeShort(signs[s][i].length);
				for (short v : signs[s][i]) {
					out.writeShort(v);
				}
			}
		}
		out = open("/bin/script.bin");
		out.writeShort(dialogs.length);
		for (int o : offsets) {
			out.writeInt(o);
		}
		body.writeTo(out);
		out.close();
	}

	/** A script step: opcode and bytes (0 END, 1 TRIGGER flag, 3 CHOICE id, 6 WAIT). */
	static byte[] op(int... b) {
		// Each int is cast to a byte, keeping its low 8 bits, so -1 is written as 0xFF.
		byte[] step = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			step[i] = (byte) b[i];
		}
		return step;
	}

	/**
	 * The speaker is split into high and low bytes, while text, portrait and the two modes get one
	 * byte each.
	 */
	static byte[] dialog(int speaker, int text, int portrait, int dialogMode, int viewMode) {
		return op(2, speaker >> 8, speaker, text, portrait, dialogMode, viewMode);
	}

	/**
	 * x, y and speed each take two bytes, high byte first; scroll(-1, 0, 2048) writes x as FF FF.
	 */
	static byte[] scroll(int x, int y, int speed) {
		return op(4, x >> 8, x, y >> 8, y, speed >> 8, speed);
	}

	static byte[] move(int actor, int dx, int dy, int speed) {
		return op(5, actor >> 8, actor, dx >> 8, dx, dy >> 8, dy, speed);
	}

	/**
	 * This overloads set(short[], int...): calls with three ints resolve here and yield an opcode
	 * 7 step, not a record change. value takes two bytes, while table and index take one each.
	 */
	static byte[] set(int table, int index, int value) {
		return op(7, table, index, value >> 8, value);
	}

	/**
	 * x and y take two bytes each, and scene and facing one each; goTo(1, 40, 271, 1) sends the
	 * hero to x 40 of scene 1.
	 */
	static byte[] goTo(int scene, int x, int y, int facing) {
		return op(8, scene, x >> 8, x, y >> 8, y, facing);
	}

	static void png(String name, int w, int h, int rgb) throws IOException {
		// The image is filled one pixel at a time with one colour; png never creates RES/bin and
		// depends on an earlier open having made it.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(img, "png", new File(RES + "/bin/" + name + ".png"));
	}

	static DataOutputStream open(String path) throws IOException {
		// mkdirs creates RES and any subfolder the path names, and FileOutputStream then replaces
		// any existing file.
		File file = new File(RES + path);
		file.getParentFile().mkdirs();
		return new DataOutputStream(new FileOutputStream(file));
	}
}
