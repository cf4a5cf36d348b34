/*
 * Advances and draws one animation of an AniData. update() counts ticks against each frame's
 * duration, which slow motion scales and hitPause lengthens, then steps, loops or holds and sets
 * FLAG_ENDED. setAction, setFrame, setDirection and each frame change call refreshBoxes, so boxes
 * always match the current action, frame and facing. paint walks the frame's part list and draws
 * through the shared AniData.boundBanks, with optional per-slot bank swaps. The hit getters read
 * per-frame combat data for any action and frame, not only the current one.
 */
package com.valvotia.mdl.ani;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import com.game.engine.view.Camera;
import com.valvotia.mdl.ContractionMLG;

/**
 * Plays one AniData: current action and frame, facing, position, and the frame's boxes. With
 * no data (aniData null, animation not loaded) every method is a safe no-op.
 */
public class AniPlayer {
	/** Global slow motion: frames last frameStep() times longer. */
	public static boolean slowMotion;

	/** Flag bit: the action has played to its end (sticky until cleared or a new action). */
	public static final int FLAG_ENDED = 4;

	/**
	 * Null after clear() or when built without data; each method checks it first, so position,
	 * action, frame and boxes then keep their last values.
	 */
	public AniData aniData;
	/**
	 * Current frame's boxes relative to the position (the feet), mirrored when facing left:
	 * [0..3] body l,t,r,b; [4..7] attack box l,t,r,b (zero width = none); [8], [9] an extra x
	 * pair, each negated when mirrored (no reader).
	 */
	public short[] boxes = new short[10];
	/** Frame index in the current action. */
	public int frame;
	/** Ticks spent in the frame; 0 on its first tick. */
	public int delay;
	/**
	 * Speed value of a hit (attacker frame's hit speed, copied to attacker and victim): extra
	 * ticks the current frame is held, a short hit pause. Cleared on the next frame or action.
	 */
	public int hitPause;
	/** Last action set. */
	public int currentAction;
	/** Free state value (read by GameCanvas). */
	public int state;
	/** Position: world px, or screen px for draw(Graphics). */
	public int x, y;

	/**
	 * Always exactly 1 or -1, since setDirection turns any value into one of these; the boxes are
	 * mirrored from it.
	 */
	private int direction = 1;
	/**
	 * Bit set behind isFlagSet, setFlag and clearFlag; setAction and update touch only FLAG_ENDED,
	 * the other bits belong to callers, and clear() zeroes them all.
	 */
	private int flags;
	/** 0 loop, else play once and hold the last frame (setPlayMode). */
	private int playMode;
	/** Stay on the current frame (setFrame with hold 1) until the next setAction. */
	private boolean holdOnce;

	public AniPlayer(AniData d, int x, int y) {
		this(d, x, y, 0);
	}

	public AniPlayer(AniData d, int x, int y, int action) {
		aniData = d;
		this.x = x;
		this.y = y;
		// setAction also fills the boxes; an action outside the data leaves action 0, frame 0 and
		// all-zero boxes.
		setAction(action);
	}

	/** Step of timers under slow motion: 3, else 1. */
	public static int frameStep() {
		return slowMotion ? 3 : 1;
	}

	public void setBoxValue(int i, int v) {
		// No range check: an index outside 0..9 throws, and v is cut to 16 bits (40000 becomes
		// -25536); the next refreshBoxes overwrites the copied entries again.
		boxes[i] = (short) v;
	}

	/** Starts action from frame 0 and clears flag 4; unknown actions are ignored. */
	public void setAction(int action) {
		// On a bad action the old action keeps playing unchanged; the check keeps currentAction
		// valid for the frame, duration and box lookups.
		if (aniData == null || action < 0 || action >= aniData.getActionCount()) {
			return;
		}
		currentAction = action;
		frame = 0;
		delay = 0;
		hitPause = 0;
		holdOnce = false;
		// Only the end bit is cleared, so callers can poll FLAG_ENDED for the new action while
		// their own bits survive.
		flags &= ~FLAG_ENDED;
		refreshBoxes();
	}

	/** Negative = mirrored (facing left). */
	public void setDirection(int dir) {
		// Zero counts as facing right; boxes are rebuilt only on a real change, because
		// refreshBoxes always mirrors from the unmirrored source.
		int d = dir < 0 ? -1 : 1;
		if (d != direction) {
			direction = d;
			refreshBoxes();
		}
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * One tick. A frame lasts its ticks times frameStep() (3 in slow motion) plus hitPause;
	 * after the last frame flag 4 is set (sticky) and the action loops, or holds its last
	 * frame (play mode != 0). A frame held by setFrame(..., 1) never advances; flag 4 is set
	 * once its time has passed.
	 */
	public void update() {
		if (aniData == null) {
			return;
		}
		int count = aniData.getFrameCount(currentAction);
		// An action without frames never advances and never reports its end.
		if (count <= 0) {
			return;
		}
		// Example: a 4-tick frame in slow motion with hitPause 2 lasts 4 * 3 + 2 = 14 ticks; delay
		// is incremented first, so the frame changes on the 14th call.
		int length = aniData.getDuration(currentAction, frame) * frameStep() + hitPause;
		delay++;
		if (delay < length) {
			return;
		}
		// Holds when the frame is pinned by setFrame, or on the last frame of a play-once action;
		// && binds first, so a pin holds on any frame.
		if (holdOnce || frame + 1 >= count && playMode != 0) {
			// holding: delay stays above 0, so the frame does not count as new again
			flags |= FLAG_ENDED;
			delay = length;
			return;
		}
		hitPause = 0;
		delay = 0;
		if (frame + 1 < count) {
			frame++;
		} else {
			// A looping action sets the end flag on each wrap to frame 0, so it reports ended
			// after its first full pass and keeps doing so.
			flags |= FLAG_ENDED;
			frame = 0;
		}
		refreshBoxes();
	}

	/** Draws at (x, y) in screen px (UI, dialog portrait). */
	public void draw(Graphics c) throws IOException {
		paint(c, x, y, null);
	}

	/**
	 * Draws at world (x, y) minus the camera. suitInfo[s] = high << 8 | low draws the parts of
	 * suit slot s (s > 0) from bank high, part index + low (weapon banks share one part layout);
	 * 0 = the default part; null = no overrides.
	 */
	public void draw(Graphics c, short[] suitInfo) throws IOException {
		paint(c, x - Camera.x, y - Camera.y, suitInfo);
	}

	private void paint(Graphics c, int sx, int sy, short[] suit) {
		ContractionMLG[] banks = AniData.boundBanks;
		if (aniData == null || c == null || banks == null) {
			return;
		}
		// The part list is read as records of five shorts: bank, part index, two values handed to
		// drawPart after the screen position, and suit slot; an incomplete trailing record is
		// ignored.
		short[] p = aniData.getParts(currentAction, frame);
		for (int i = 0; p != null && i + 4 < p.length; i += 5) {
			int bank = p[i];
			int part = p[i + 1];
			int slot = p[i + 4];
			// Example: suit[2] = 0x0305 draws slot-2 parts from bank 3 at part index + 5; slot 0
			// and zero entries keep the frame's own bank and part.
			if (slot > 0 && suit != null && slot < suit.length && suit[slot] != 0) {
				bank = suit[slot] >> 8 & 0xff;
				part += suit[slot] & 0xff;
			}
			// Banks out of range or not loaded are skipped, so such a part is simply not drawn;
			// the last argument mirrors it when facing left.
			if (bank >= 0 && bank < banks.length && banks[bank] != null) {
				banks[bank].drawPart(c, part, sx, sy, p[i + 2], p[i + 3], direction < 0);
			}
		}
	}

	public boolean isFlagSet(int mask) {
		return (flags & mask) != 0;
	}

	public void setFlag(int mask) {
		flags |= mask;
	}

	public void clearFlag(int mask) {
		flags &= ~mask;
	}

	/** 0 loop; else play once and hold the last frame. */
	public void setPlayMode(int mode) {
		playMode = mode;
	}

	/** Jumps to frame of action (flags kept); hold 1 stays on that frame. */
	public void setFrame(int action, int frame, int hold) {
		// Unlike setAction the flags are left alone, so an end flag set before the jump is still
		// set after it.
		if (aniData == null || !aniData.hasFrame(action, frame)) {
			return;
		}
		currentAction = action;
		this.frame = frame;
		delay = 0;
		hitPause = 0;
		// Any hold other than 1 also removes a pin left by an earlier call.
		holdOnce = hold == 1;
		refreshBoxes();
	}

	public int getFrameCount(int action) {
		return aniData == null ? 0 : aniData.getFrameCount(action);
	}

	/** {vx, vy, ax, ay} of the current action, unmirrored; zeros without data. Read only. */
	public byte[] getVelocity() {
		return aniData == null ? AniData.NO_VELOCITY : aniData.getVelocity(currentAction);
	}

	/** Hit data of a frame: the victim's reaction action. */
	public int getHitAction(int action, int frame) {
		return hitValue(action, frame, 0);
	}

	/** Hit data: speed value (copied to the victim's hitPause). */
	public int getHitSpeed(int action, int frame) {
		return hitValue(action, frame, 1);
	}

	/** Hit data: push in px; != 0 means the frame damages. */
	public int getHitPush(int action, int frame) {
		return hitValue(action, frame, 2);
	}

	/** Hit data: extra value (11 = push back). */
	public int getHitType(int action, int frame) {
		return hitValue(action, frame, 3);
	}

	public boolean isFrameActive(int action, int frame) {
		return aniData != null && aniData.isActive(action, frame);
	}

	/** Drops the data reference; shared data is not destroyed. */
	public void clear() {
		// Action, position, direction, play mode and boxes are kept; only the data and timers go,
		// so later calls do nothing until aniData is set again.
		aniData = null;
		flags = 0;
		frame = 0;
		delay = 0;
		hitPause = 0;
	}

	/**
	 * Index 0 reaction action, 1 speed, 2 push, 3 type; no data, no hit array for the frame or a
	 * shorter array all give 0, so such a frame never damages.
	 */
	private int hitValue(int action, int frame, int i) {
		short[] h = aniData == null ? null : aniData.getHit(action, frame);
		return h == null || i >= h.length ? 0 : h[i];
	}

	/** Copies the current frame's boxes, mirrored when facing left. */
	private void refreshBoxes() {
		short[] src = aniData == null ? null : aniData.getBoxes(currentAction, frame);
		// A frame without box data leaves the previous boxes in place.
		if (src == null) {
			return;
		}
		// At most 10 values are copied; a shorter source leaves the later entries from an earlier
		// frame.
		int n = Math.min(src.length, boxes.length);
		System.arraycopy(src, 0, boxes, 0, n);
		// Left and right edges are swapped and negated so left stays <= right: body l = -4, r = 10
		// becomes l = -10, r = 4.
		if (direction < 0) {
			if (n > 2) {
				boxes[0] = (short) -src[2];
				boxes[2] = (short) -src[0];
			}
			if (n > 6) {
				boxes[4] = (short) -src[6];
				boxes[6] = (short) -src[4];
			}
			if (n > 9) {
				boxes[8] = (short) -src[8];
				boxes[9] = (short) -src[9];
			}
		}
	}
}
