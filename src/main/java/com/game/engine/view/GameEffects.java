/*
 * Keeps all overlay state in statics that the world loop shares. Boxes live in a fixed table of
 * eight slots: openBox takes a slot, beginFrame advances each open box's progress by one per frame
 * and recomputes boxReady, and drawPopups draws each box at a height in proportion to that
 * progress. The letterbox bars, the one-shot flash and the boss HP bar are likewise set by small
 * setters, stepped in beginFrame and drawn in drawOverlay. reset and clear return this state to
 * its scene-start or after-loading values.
 */
package com.game.engine.view;

import java.io.IOException;

import com.game.battle.Actor;
import com.game.core.common.UiConstants;
import javax.microedition.lcdui.Graphics;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.GameCanvas;
import game.GameUtils;

/**
 * Screen effects over the world: popup boxes (dialog, choice), effect layer, letterbox, one-shot
 * effects and the boss HP bar. beginFrame runs the timers once per world frame; drawOverlay and
 * drawPopups draw them over the world.
 */
public class GameEffects {
	private static final int MAX_BOXES = 8;
	/** Height of the letterbox bars when in; they move 4 px per frame. */
	private static final int BAR_HEIGHT = 32;

	/** Handles of the dialog and choice boxes, -1 none. */
	public static int dialogBox = -1;
	public static int choiceBox = -1;
	/** Default box style. */
	public static int boxStyle;
	/** True once every open box has finished opening. */
	public static boolean boxReady = true;

	/** Layer rule of Actor.getLayer (modes 0/1/2). */
	public static int layerMode;
	public static boolean forceFront;

	public static int effectTicks;
	public static int effectPhase;

	/** Per-frame direct context of GameCanvas.frameGraphics. */
	public static DirectGraphics frameContext;

	/** Box table: rect, style, flags, opening steps and progress; open marks a live slot. */
	private static final int[][] boxRects = new int[MAX_BOXES][4];
	private static final int[] boxStyles = new int[MAX_BOXES];
	private static final int[] boxFlags = new int[MAX_BOXES];
	private static final int[] boxSteps = new int[MAX_BOXES];
	private static final int[] boxProgress = new int[MAX_BOXES];
	private static final boolean[] boxOpen = new boolean[MAX_BOXES];
	private static int nextSlot;

	/** Effect layer on (timeline actions 1/2). */
	private static boolean enabled;
	/** Letterbox mode: 0 at timeline start, 3 at its end (= none). */
	private static int letterbox = 3;
	private static int barHeight;
	/** One-shot effect and the frames it has left. */
	private static int effectType = -1;
	private static int effectTimer;
	private static int effectFrames;
	/** Boss HP bar, shown while maxHp > 0. */
	private static int maxHp;
	private static int hp;

	private GameEffects() {
	}

	/** Opens a box that takes steps frames to open; returns its handle. */
	public static int openBox(int x, int y, int w, int h, int steps, int style, int flags) {
		int slot = -1;
		// Takes the lowest free slot, which becomes the handle returned to the caller.
		for (int i = 0; i < MAX_BOXES; i++) {
			if (!boxOpen[i]) {
				slot = i;
				break;
			}
		}
		if (slot < 0) {
			// table full: reuse the slots in turn
			slot = nextSlot;
			nextSlot = (nextSlot + 1) % MAX_BOXES;
		}
		boxRects[slot][0] = x;
		boxRects[slot][1] = y;
		boxRects[slot][2] = w;
		boxRects[slot][3] = h;
		boxStyles[slot] = style;
		boxFlags[slot] = flags;
		// Zero or negative steps make the box open fully at once.
		boxSteps[slot] = steps < 0 ? 0 : steps;
		boxProgress[slot] = 0;
		boxOpen[slot] = true;
		// A box with steps > 0 sets boxReady false until beginFrame has advanced it that many
		// times.
		updateBoxReady();
		return slot;
	}

	/** Closes a box; unknown or closed handles are ignored. */
	public static void closeBox(int box) {
		if (box >= 0 && box < MAX_BOXES) {
			boxOpen[box] = false;
		}
		// Compared even for out-of-range handles; closing -1 while dialogBox is -1 leaves it -1.
		if (box == dialogBox) {
			dialogBox = -1;
		}
		if (box == choiceBox) {
			choiceBox = -1;
		}
		updateBoxReady();
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void setLetterbox(int mode) {
		letterbox = mode;
	}

	/** Starts a one-shot effect lasting frames frames. */
	public static void playEffect(int type, int frames) {
		effectType = type;
		effectTimer = frames;
		effectFrames = frames;
	}

	public static void setMaxHp(int value) {
		maxHp = value;
	}

	public static void setHp(int value) {
		hp = value;
	}

	/** Timers of one world frame: box opening, letterbox bars, effect countdown. */
	public static void beginFrame() {
		effectTicks++;
		int bars = letterbox == 3 ? 0 : BAR_HEIGHT;
		// Moves 4 px per frame toward the target: with letterbox 0 the bars go 0, 4, ... 32 in 8
		// frames. 32 is a multiple of 4, so they stop exactly on it.
		barHeight += barHeight < bars ? 4 : barHeight > bars ? -4 : 0;
		for (int i = 0; i < MAX_BOXES; i++) {
			if (boxOpen[i] && boxProgress[i] < boxSteps[i]) {
				boxProgress[i]++;
			}
		}
		updateBoxReady();
		// When the countdown reaches 0 the effect ends, so drawOverlay draws it for exactly the
		// frames set in playEffect.
		if (effectTimer > 0) {
			effectTimer--;
			effectPhase++;
			if (effectTimer == 0) {
				effectType = -1;
				effectPhase = 0;
			}
		}
	}

	/**
	 * Effect layer (a dark veil with the actors of Actor.getLayer() 1 drawn again over it),
	 * letterbox bars, the one-shot flash fading out, and the boss HP bar under the HUD.
	 */
	public static void drawOverlay(Graphics c) throws IOException {
		// Resets the clip because earlier world drawing may have left it narrowed.
		c.setClip(0, 0, UiConstants.GAME_WIDTH, UiConstants.GAME_HEIGHT);
		if (enabled) {
			GameUtils.fillQuad(c, 0, 0, UiConstants.GAME_WIDTH, UiConstants.GAME_HEIGHT, 0xA0000000);
			// Walks the active list from activeHead through nextActive until the index is
			// negative.
			for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActive[i]) {
				Actor a = GameCanvas.actorPool[i];
				if (a.drawOrder >= 0 && a.hasState(-2147483640) && a.getLayer() == 1) {
					a.draw(c);
				}
			}
		}
		if (barHeight > 0) {
			GameCanvas.drawFrameBorder(c, barHeight);
		}
		if (effectType >= 0) {
			// The top byte falls linearly from 0xC0 as effectTimer counts down: 8 frames with 2
			// left give 0xC0 * 2 / 8 = 0x30.
			GameUtils.fillQuad(c, 0, 0, UiConstants.GAME_WIDTH, UiConstants.GAME_HEIGHT,
					(0xC0 * effectTimer / effectFrames) << 24 | 0xFFFFFF);
		}
		if (maxHp > 0) {
			c.setColor(0x400000);
			c.fillRect(40, 28, 160, 6);
			c.setColor(0xE02020);
			// Fill width is proportional to hp: 30 of 120 gives 160 * 30 / 120 = 40 px.
			c.fillRect(40, 28, 160 * hp / maxHp, 6);
			c.setColor(0xFFFFFF);
			c.drawRect(39, 27, 161, 7);
		}
	}

	/** Open boxes: a translucent panel growing from its middle line, framed, corners from border.png. */
	public static void drawPopups(Graphics c) {
		c.setClip(0, 0, UiConstants.GAME_WIDTH, UiConstants.GAME_HEIGHT);
		for (int i = 0; i < MAX_BOXES; i++) {
			if (boxOpen[i]) {
				int[] r = boxRects[i];
				// The box grows from its middle line: height 40, 4 steps and progress 2 give h 20,
				// drawn starting 10 px below the top.
				int h = boxSteps[i] == 0 ? r[3] : r[3] * boxProgress[i] / boxSteps[i];
				int y = r[1] + (r[3] - h) / 2;
				GameUtils.fillQuad(c, r[0], y, r[2], h, 0xC0102040);
				c.setColor(0xC0A060);
				c.drawRect(r[0], y, r[2] - 1, h - 1);
				// Corners are drawn only once the box is fully open, anchored TOP|LEFT, TOP|RIGHT,
				// BOTTOM|LEFT and BOTTOM|RIGHT on its four corners.
				if (h == r[3]) {
					c.drawImage(GameCanvas.borderImages[0], r[0], y, 20);
					c.drawImage(GameCanvas.borderImages[1], r[0] + r[2], y, 24);
					c.drawImage(GameCanvas.borderImages[2], r[0], y + h, 36);
					c.drawImage(GameCanvas.borderImages[3], r[0] + r[2], y + h, 40);
				}
			}
		}
	}

	/** Scene build: defaults, boxes closed, HP bar hidden. */
	public static void reset() {
		// Unlike clear, this also resets the letterbox, the effect layer, the layer mode and the
		// HP bar.
		closeAll();
		layerMode = 0;
		forceFront = false;
		enabled = false;
		letterbox = 3;
		barHeight = 0;
		effectType = -1;
		effectTimer = 0;
		effectTicks = 0;
		effectPhase = 0;
		maxHp = 0;
		hp = 0;
	}

	/** Leaving the loading state: boxes closed, effects stopped. */
	public static void clear() {
		closeAll();
		effectType = -1;
		effectTimer = 0;
		effectPhase = 0;
	}

	public static DirectGraphics createFrameContext() {
		Graphics c = GameCanvas.frameGraphics;
		// null when no frame Graphics has been set yet.
		return c == null ? null : DirectUtils.getDirectGraphics(c);
	}

	private static void closeAll() {
		for (int i = 0; i < MAX_BOXES; i++) {
			boxOpen[i] = false;
		}
		dialogBox = -1;
		choiceBox = -1;
		// Restarting reuse at slot 0 keeps handle order predictable after a reset.
		nextSlot = 0;
		boxReady = true;
	}

	private static void updateBoxReady() {
		boolean ready = true;
		for (int i = 0; i < MAX_BOXES; i++) {
			if (boxOpen[i] && boxProgress[i] < boxSteps[i]) {
				ready = false;
			}
		}
		boxReady = ready;
	}
}
