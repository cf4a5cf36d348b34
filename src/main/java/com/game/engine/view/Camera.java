/*
 * Tracks the world view as a fixed-size rectangle, keeping its left/top, its centre and viewBounds
 * in step. Callers set a wanted centre with moveTo and then call follow. follow eases or snaps
 * toward that centre, clamps the view to the map size taken from GameCanvas.mapDraw and, while
 * bounded, clamps x to boundRect, then rewrites every derived field.
 */
package com.game.engine.view;

import com.game.battle.Actor;
import com.game.core.common.UiConstants;
import com.valvotia.mdl.map.MapData;

import game.GameCanvas;

/**
 * The view on the world: 240x320 px, in world px. The centre follows a target set by moveTo
 * and is kept inside the map when one is loaded, and inside boundRect while bounded.
 */
public class Camera {
	public static final int VIEW_W = UiConstants.GAME_WIDTH;
	public static final int VIEW_H = UiConstants.GAME_HEIGHT;

	/** View left/top. */
	public static int x;
	public static int y;
	/** View centre: x + 120, y + 160. */
	public static int centerX = VIEW_W / 2;
	public static int centerY = VIEW_H / 2;
	/** Wanted centre. */
	public static int targetX = VIEW_W / 2;
	public static int targetY = VIEW_H / 2;
	/** {x, y, x + 240, y + 320}. */
	public static short[] viewBounds = { 0, 0, VIEW_W, VIEW_H };
	/** Arena lock set by CoinStage; actors clamp to boundRect while it is set. */
	public static boolean bounded;
	public static short[] boundRect = new short[4];
	/** When set, its updateCamera drives the camera. */
	public static Actor focusActor;

	private Camera() {
	}

	/** Sets the wanted centre only. */
	public static void moveTo(int cx, int cy) {
		targetX = cx;
		targetY = cy;
	}

	/** Moves the centre to the target: smooth eases a quarter of the way per call, else snaps. */
	public static void follow(boolean smooth) {
		int cx = targetX;
		int cy = targetY;
		if (smooth) {
			// Eases a quarter of the remaining distance: centre 100 with target 150 gives d 50,
			// step 12, new centre 112.
			cx = centerX + ease(targetX - centerX);
			cy = centerY + ease(targetY - centerY);
		}
		// Clamps to the map: width 1000 and centre 980 give left 860, which is cut to 1000 - 240 =
		// 760.
		x = clamp(cx - VIEW_W / 2, mapWidth(), VIEW_W);
		if (bounded) { // inside the arena
			// Applied after the map clamp, so the arena wins where the two disagree; y is not
			// clamped to boundRect.
			x = Math.max(boundRect[0], Math.min(x, boundRect[2] - VIEW_W));
		}
		y = clamp(cy - VIEW_H / 2, mapHeight(), VIEW_H);
		// The centre is rebuilt from the clamped corner, so at an edge it stops short of the
		// target.
		centerX = x + VIEW_W / 2;
		centerY = y + VIEW_H / 2;
		viewBounds[0] = (short) x;
		viewBounds[1] = (short) y;
		viewBounds[2] = (short) (x + VIEW_W);
		viewBounds[3] = (short) (y + VIEW_H);
	}

	private static int ease(int d) {
		int step = d / 4;
		// Integer division truncates toward zero, so any distance from -3 to 3 would give 0; a
		// minimum step of 1 makes the centre still reach the target.
		if (step == 0 && d != 0) {
			step = d > 0 ? 1 : -1;
		}
		return step;
	}

	/** Keeps [v, v + view) inside [0, size); no map (size 0) leaves v as is. */
	private static int clamp(int v, int size, int view) {
		if (size <= 0) {
			return v;
		}
		// A map narrower than the view makes size - view negative, so v ends at 0.
		if (v > size - view) {
			v = size - view;
		}
		return v < 0 ? 0 : v;
	}

	private static int mapWidth() {
		MapData m = GameCanvas.mapDraw == null ? null : GameCanvas.mapDraw.mapData;
		return m == null ? 0 : m.pixelWidth;
	}

	private static int mapHeight() {
		MapData m = GameCanvas.mapDraw == null ? null : GameCanvas.mapDraw.mapData;
		return m == null ? 0 : m.pixelHeight;
	}
}
