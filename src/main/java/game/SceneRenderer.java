package game;

import com.game.battle.PlayerCharacter;
import com.game.engine.data.ActorTables;
import com.game.engine.graphics.Canvas;
import com.game.input.KeyState;
import com.valvotia.mdl.ani.AniData;
import com.valvotia.mdl.ani.AniPlayer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The "属性" status menu (state 20), drawn over the dimmed world. Pages: 0 status, 1 items.
 * PREV/NEXT pick the page, BACK returns to play.
 */
public class SceneRenderer {
	private static final String[] PAGE_NAMES = { "状态", "物品" };
	private static final int TEXT_COLOR = 0xFFCC00;
	private static final int SHADOW_COLOR = 0x8D550F;
	private static final int ITEM_ROWS = 9;

	/** Whose stats and items are shown (set by GameCanvas.initActors). */
	public static PlayerCharacter player;
	/** Selected row (the page tab). */
	public static int cursor;
	/** Player preview, built lazily; GameCanvas clears it on release. */
	public static AniPlayer anim;

	private static int page;

	/** Selects a page and resets its state. */
	public static void setPage(int p) {
		page = (p >= 0 && p < PAGE_NAMES.length) ? p : 0;
	}

	/** Handles the menu keys; BACK leaves state 20 for play. */
	public static void update() {
		if (KeyState.isPressed(40960)) {
			KeyState.reset();
			GameCanvas.setState(4);
		} else if (KeyState.isPressed(5)) {
			KeyState.reset();
			cursor = (cursor + PAGE_NAMES.length - 1) % PAGE_NAMES.length;
			setPage(cursor);
		} else if (KeyState.isPressed(10)) {
			KeyState.reset();
			cursor = (cursor + 1) % PAGE_NAMES.length;
			setPage(cursor);
		}
	}

	public static void draw(Canvas c) throws IOException {
		c.setClip(0, 0, 240, 320);
		c.setColor(0x101830);
		c.fillRect(10, 30, 220, 250);
		c.setColor(0xFFCC00);
		c.drawRect(10, 30, 220, 250);
		for (int i = 0; i < PAGE_NAMES.length; i++) {
			int color = i == page ? 0xFFFFFF : TEXT_COLOR;
			GameUtils.drawShadowedText(c, PAGE_NAMES[i], 60 + i * 120, 38, 17, color, SHADOW_COLOR);
		}
		if (player != null) {
			if (page == 0) {
				drawStatus(c);
			} else {
				drawItems(c);
			}
		}
		GameCanvas.drawButtonPair(c, "", "返回", TEXT_COLOR, 0);
	}

	/** zones[i][4] of the first row {l,t,r,b} holding (x,y), else -1. */
	public static int hitTest(int x, int y, short[][] zones) {
		if (zones != null) {
			for (int i = 0; i < zones.length; i++) {
				short[] z = zones[i];
				if (z != null && z.length > 4 && x >= z[0] && x <= z[2] && y >= z[1] && y <= z[3]) {
					return z[4];
				}
			}
		}
		return -1;
	}

	private static void drawStatus(Canvas c) throws IOException {
		short[] s = player.stats;
		String[] lines = {
				"等级: " + s[19],
				"生命: " + s[0] + "/" + s[1],
				"内力: " + s[2] + "/" + s[3],
				"经验: " + s[35] + "/" + s[11],
				"攻击: " + s[4],
				"防御: " + s[5],
				"金钱: " + s[14],
		};
		for (int i = 0; i < lines.length; i++) {
			GameUtils.drawShadowedText(c, lines[i], 110, 70 + i * 26, 20, TEXT_COLOR, SHADOW_COLOR);
		}
		drawPreview(c);
	}

	// The player's side animation at the left of the page, when loaded.
	private static void drawPreview(Canvas c) throws IOException {
		if (anim == null) {
			int side = player.stats[37];
			AniData[] anims = ActorTables.animations;
			if (anims == null || side < 0 || side >= anims.length || anims[side] == null) {
				return;
			}
			anim = new AniPlayer(anims[side], 60, 200);
		}
		anim.draw(c);
		anim.update();
	}

	private static void drawItems(Canvas c) {
		int row = 0;
		row = drawBag(c, player.equippedItems, row);
		row = drawBag(c, player.inventoryItems, row);
		if (row == 0) {
			GameUtils.drawShadowedText(c, "无", 120, 70, 17, TEXT_COLOR, SHADOW_COLOR);
		}
	}

	private static int drawBag(Canvas c, Hashtable bag, int row) {
		if (bag == null) {
			return row;
		}
		for (Enumeration e = bag.elements(); e.hasMoreElements() && row < ITEM_ROWS;) {
			ItemRef item = (ItemRef) e.nextElement();
			GameUtils.drawShadowedText(c, item.getName() + " x" + item.getCount(), 30, 70 + row * 22, 20,
					TEXT_COLOR, SHADOW_COLOR);
			row++;
		}
		return row;
	}
}
