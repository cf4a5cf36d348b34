/*
 * Builds the status menu from the player's stats and bags. update reads keys and changes page,
 * cursor, option and message. draw rebuilds rows and texts through entries and lines on every
 * frame, so they follow the current bags. entries is empty on the stats and skills pages, so row
 * actions happen only on the equipment and item pages. The static state survives between visits
 * until setPage resets it.
 */
package game;

import com.game.battle.PlayerCharacter;
import com.game.core.common.UiConstants;
import com.game.engine.data.ActorTables;
import javax.microedition.lcdui.Graphics;
import com.game.input.KeyState;
import com.valvotia.mdl.ani.AniData;
import com.valvotia.mdl.ani.AniPlayer;
import com.valvotia.ui.UITools;
import com.valvotia.ui.UIdata;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The "属性" status menu (state 20), drawn over the dimmed world through UIdata's forms. Form page
 * 0 holds the frame, the tabs and the message line; menu page p (0 stats, 1 equipment, 2 items,
 * 3 skills) lies on form page p + 1, and UIdata tag p gives its title and row cells. LEFT/RIGHT
 * pick the page, UP/DOWN the row, OK acts on it, BACK closes the item options or returns to play.
 */
public class SceneRenderer {
	private static final int TEXT_COLOR = 0xFFCC00;
	private static final int SHADOW_COLOR = 0x8D550F;
	private static final int PAGES = 4;
	private static final int PAGE_EQUIP = 1, PAGE_ITEMS = 2;
	private static final int CELL_FRAME = 0, CELL_TAB = 1, CELL_MESSAGE = 5;
	/** Stat names by Actor.stats index, for effects and the equipment preview. */
	private static final String[] STAT_NAMES = { "生命", "生命上限", "内力", "内力上限", "攻击", "防御", "暴击" };
	/**
	 * Stat indices for the equipment preview, in display order; each must stay below
	 * STAT_NAMES.length.
	 */
	private static final int[] PREVIEW_STATS = { 4, 5, 1, 3, 6 };
	private static final String[] OPTIONS = { "使用", "丢弃" };

	/** Whose stats and items are shown (set by GameCanvas.initActors). */
	public static PlayerCharacter player;
	/** Selected row of the equipment and items pages. */
	public static int cursor;
	/** Player preview, built lazily; GameCanvas clears it on release. */
	public static AniPlayer anim;

	static int page;
	/** Selected item option (使用, 丢弃), -1 while closed. */
	static int option;
	/** Result of the last action, shown until the next key. */
	static String message;

	/** Selects a page and resets its state. */
	public static void setPage(int p) {
		page = p;
		cursor = 0;
		option = -1;
		message = null;
	}

	/** Handles the menu keys; BACK leaves state 20 for play. */
	public static void update() {
		// Rows are taken before any key is handled, so an action applies to the row the cursor
		// showed when the frame began.
		ItemRef[] rows = entries();
		if (KeyState.hasPressed()) {
			message = null;
		}
		if (KeyState.isPressed(40960)) {
			KeyState.reset();
			// While the options are open this key only closes them; otherwise it leaves the menu
			// by switching the game to state 4.
			if (option >= 0) {
				option = -1;
			} else {
				GameCanvas.setState(4);
			}
		} else if (option >= 0) {
			if (KeyState.isPressed(3)) {
				KeyState.reset();
				// XOR with 1 flips between option 0 and option 1.
				option ^= 1;
			} else if (KeyState.isPressed(20608)) {
				KeyState.reset();
				useItem(rows[cursor]);
			}
		} else if (KeyState.isPressed(4) || KeyState.isPressed(8)) {
			// Adding PAGES - 1 steps back modulo PAGES, so page 0 wraps to 3, while the other key
			// wraps 3 to 0.
			setPage((page + (KeyState.isPressed(4) ? PAGES - 1 : 1)) % PAGES);
			KeyState.reset();
		} else if (rows.length > 0 && (KeyState.isPressed(1) || KeyState.isPressed(2))) {
			// Rows wrap the same way: with 3 rows, cursor 0 moving up gives (0 + 2) % 3 = 2. The
			// rows.length check avoids a modulo by zero.
			cursor = (cursor + (KeyState.isPressed(1) ? rows.length - 1 : 1)) % rows.length;
			KeyState.reset();
		} else if (rows.length > 0 && KeyState.isPressed(20608)) {
			KeyState.reset();
			// The item page opens the option pair at 使用. The only other page with rows is the
			// equipment page, so equip handles the rest.
			if (page == PAGE_ITEMS) {
				option = 0;
			} else {
				equip(rows[cursor]);
			}
		}
	}

	/** Worn pieces take off, others go on when the side's groups and the level allow. */
	private static void equip(ItemRef item) {
		// Checks run in this order: a worn piece is taken off, and a piece the player cannot wear
		// reports that. A failed equipIfPresent is reported as the level requirement from index 2.
		if (player.isEquippedSlot(item)) {
			player.unequipIfPresent(item);
			message = "卸下" + item.getName();
		} else if (!player.canEquip(item)) {
			message = item.getName() + "无法装备";
		} else if (player.equipIfPresent(item)) {
			message = "装备" + item.getName();
		} else {
			message = "需要等级" + item.getRequirement(2);
		}
	}

	private static void useItem(ItemRef item) {
		if (option == 0) {
			player.consumeItem(item);
			message = "使用" + item.getName();
		} else {
			// Discarding removes the whole stack, its full count.
			player.removeFromInventory(item, item.getCount());
			message = "丢弃" + item.getName();
		}
		option = -1;
		// The list may have shrunk. Cursor 2 with 2 rows left becomes 1, and an empty list gives
		// max(0, -1) = 0.
		cursor = Math.max(0, Math.min(cursor, entries().length - 1));
	}

	/** Rows of the page: worn pieces then the others owned, or the stacked items; none elsewhere. */
	static ItemRef[] entries() {
		Vector v = new Vector();
		if (page == PAGE_EQUIP) {
			// Worn pieces come first, so they fill the top rows of the equipment page.
			ItemRef[] worn = player.listWornItems();
			for (int i = 0; worn != null && i < worn.length; i++) {
				v.addElement(worn[i]);
			}
		}
		if (page == PAGE_EQUIP || page == PAGE_ITEMS) {
			Enumeration e = (page == PAGE_EQUIP ? player.equippedItems : player.inventoryItems).elements();
			while (e.hasMoreElements()) {
				ItemRef item = (ItemRef) e.nextElement();
				// the other side's parked weapon counts as worn and stays out of the list
				if (page == PAGE_ITEMS || !player.isEquippedSlot(item)) {
					v.addElement(item);
				}
			}
		}
		ItemRef[] items = new ItemRef[v.size()];
		v.copyInto(items);
		return items;
	}

	/** The row texts of the page. */
	static String[] lines() {
		short[] s = player.stats;
		// Fixed stat indices: 19 level, 0 and 1 current and max HP, 2 and 3 MP, 4 attack, 5
		// defence, 6 crit, 35 and 11 exp and its target, 14 money.
		if (page == 0) {
			return new String[] { "等级: " + s[19], "生命: " + s[0] + "/" + s[1], "内力: " + s[2] + "/" + s[3],
					"攻击: " + s[4], "防御: " + s[5], "暴击: " + s[6] + "%", "经验: " + s[35] + "/" + s[11],
					"金钱: " + s[14] };
		}
		ItemRef[] rows = entries();
		// The skills page always has four lines, two per quick slot, whatever entries returns.
		String[] lines = new String[page == 3 ? 4 : rows.length];
		for (int i = 0; i < rows.length; i++) {
			lines[i] = page == PAGE_ITEMS ? rows[i].getName() + " x" + rows[i].getCount()
					: rows[i].getName() + " Lv" + rows[i].getRequirement(2)
							+ (player.isEquippedSlot(rows[i]) ? " 装备中" : "");
		}
		for (int k = 0; page == 3 && k < 2; k++) {
			ItemRef skill = player.quickSlotItems[k];
			// An empty slot uses a zeroed array of 9, so indices 4, 7 and 8 still read 0. Side 0's
			// first skill prints "威力 20 晕眩30%".
			short[] d = skill == null ? new short[9] : skill.getStatDelta();
			lines[2 * k] = (k == 0 ? "7键 " : "9键 ") + (skill == null ? "无" : skill.getName());
			lines[2 * k + 1] = "威力 " + d[4] + (d[7] > 0 ? " 晕眩" + d[7] + "%" : "")
					+ (d[8] > 0 ? " 中毒" + d[8] + "%" : "");
		}
		return lines;
	}

	public static void draw(Graphics c) throws IOException {
		// The clip is reset first, so the frame covers the whole game area whatever clip the world
		// drawing left.
		c.setClip(0, 0, UiConstants.GAME_WIDTH, UiConstants.GAME_HEIGHT);
		short[] r = UIdata.getCellRect(0, CELL_FRAME);
		UITools.fillQuad(c, r[0] - UIdata.offsetX, r[1] - UIdata.offsetY, r[2], r[3],
				0xC0000000 | UIdata.getFillColor(0, CELL_FRAME));
		UIdata.drawCellBox(c, 0, CELL_FRAME);
		// Without a player only the empty frame is drawn, since every step below reads player.
		if (player == null) {
			return;
		}
		short[] cells = UIdata.tagLists[page];
		if (page == 0) {
			// The preview uses the cell just after the page's row cells.
			drawPreview(c, cells.length);
		}
		// Every tab label is drawn, but only the current tab gets its highlight cell and white
		// text.
		for (int i = 0; i < PAGES; i++) {
			if (i == page) {
				UIdata.drawCell(c, 0, CELL_TAB + i);
			}
			UIdata.drawText(c, UIdata.tagNames[i], 0, CELL_TAB + i, 17, i == page ? UiConstants.COLOR_WHITE : TEXT_COLOR,
					SHADOW_COLOR, 0);
		}
		String[] lines = lines();
		int top = Math.max(0, cursor - cells.length + 1);
		for (int i = 0; i < cells.length && top + i < lines.length; i++) {
			drawRow(c, page + 1, cells[i], lines[top + i], (page == PAGE_EQUIP || page == PAGE_ITEMS)
					&& top + i == cursor);
		}
		ItemRef[] rows = entries();
		if (rows.length > 0 && page == PAGE_EQUIP) {
			ItemRef item = rows[cursor];
			// A worn piece previews being taken off as its negated delta; any other piece shows
			// getEquipDelta. Attack 30 with delta 5 prints "攻击 30→35", while a zero delta prints
			// the value alone.
			short[] d = player.isEquippedSlot(item) ? negate(item.getStatDelta()) : player.getEquipDelta(item);
			for (int k = 0; k < PREVIEW_STATS.length; k++) {
				int stat = PREVIEW_STATS[k];
				drawRow(c, page + 1, cells.length + k, STAT_NAMES[stat] + " " + player.stats[stat]
						+ (d[stat] != 0 ? "→" + (player.stats[stat] + d[stat]) : ""), false);
			}
		} else if (rows.length > 0 && page == PAGE_ITEMS) {
			// The effect line and the options use the cells after the row cells.
			drawRow(c, page + 1, cells.length, effect(rows[cursor].getStatDelta()), false);
			for (int k = 0; option >= 0 && k < OPTIONS.length; k++) {
				drawRow(c, page + 1, cells.length + 1 + k, OPTIONS[k], k == option);
			}
		}
		if (message != null) {
			UIdata.drawText(c, message, 0, CELL_MESSAGE, 17, UiConstants.COLOR_WHITE, SHADOW_COLOR, 0);
		}
		GameCanvas.drawButtonPair(c, "确定", "返回", TEXT_COLOR, 0);
	}

	/** One cell's text, over its bar when selected. */
	private static void drawRow(Graphics c, int formPage, int cell, String text, boolean selected) throws IOException {
		if (selected) {
			UIdata.drawCell(c, formPage, cell);
		}
		UIdata.drawText(c, text, formPage, cell, 20, selected ? UiConstants.COLOR_WHITE : TEXT_COLOR, SHADOW_COLOR, 0);
	}

	private static short[] negate(short[] d) {
		short[] n = new short[d.length];
		for (int i = 0; i < d.length; i++) {
			n[i] = (short) -d[i];
		}
		return n;
	}

	/** The named stats an item changes, e.g. "生命+50". */
	private static String effect(short[] d) {
		// Only the first STAT_NAMES.length stats are named. A negative delta carries its own minus
		// sign. The potion pair {0, 50} gives "生命+50 ", with a trailing space.
		String text = "";
		for (int i = 0; i < STAT_NAMES.length; i++) {
			if (d[i] != 0) {
				text += STAT_NAMES[i] + (d[i] > 0 ? "+" : "") + d[i] + " ";
			}
		}
		return text;
	}

	/** zones[i][4] of the first row {l,t,r,b} holding (x,y), else -1. */
	public static int hitTest(int x, int y, short[][] zones) {
		// Null rows and rows shorter than five entries are skipped, and the first row containing
		// the point wins.
		if (zones != null) {
			for (int i = 0; i < zones.length; i++) {
				short[] z = zones[i];
				if (z != null && z.length > 4 && GameUtils.containsPoint(x, y, z)) {
					return z[4];
				}
			}
		}
		return -1;
	}

	// The player's side animation in the stats page's preview cell, when loaded; drawn while the
	// world's banks are still bound.
	private static void drawPreview(Graphics c, int cell) throws IOException {
		// Built once from the animation of the side in stats[37]. A missing table or entry draws
		// nothing, and the next frame tries again.
		if (anim == null) {
			int side = player.stats[37];
			AniData[] anims = ActorTables.animations;
			if (anims == null || side < 0 || side >= anims.length || anims[side] == null) {
				return;
			}
			anim = new AniPlayer(anims[side], 0, 0, 3);
		}
		short[] r = UIdata.getCellRect(1, cell);
		// Centres the animation in the cell, shifted by UIdata's offsets like the frame. draw runs
		// before update, so update prepares the next frame.
		anim.setPosition(r[0] + r[2] / 2 - UIdata.offsetX, r[1] + r[3] / 2 - UIdata.offsetY);
		anim.draw(c);
		anim.update();
	}
}
