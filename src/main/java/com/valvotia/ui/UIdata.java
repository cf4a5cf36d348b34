/*
 * Loads a UI form layout and its animations, and draws form cells as boxes, fills, animations and
 * text. Constructing the class reads formPath into the tag lists and cellData (indexed by page,
 * then cell id), loads animations from resPath once, and sets offsetX and offsetY. Every draw
 * subtracts those offsets from form coordinates to get screen positions, and all drawing depends
 * on the constructor having run. Animated cells place one of two shared AniPlayers at the cell
 * centre, while text cells dispatch on cell type to a horizontal scroller, a vertically scrolling
 * wrapped block or a plain label. Scroll progress lives in static fields keyed by an index the
 * caller supplies, so each mode tracks one scrolling text at a time.
 */
package com.valvotia.ui;

import com.game.core.font.TextRenderer;
import com.game.core.common.UiConstants;
import javax.microedition.lcdui.Graphics;
import com.valvotia.mdl.ContractionMLG;
import com.valvotia.mdl.ani.AniData;
import com.valvotia.mdl.ani.AniPlayer;

import game.GameCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

/**
 * Form data is stored per page as cells of 18 shorts each. The slots used here: 2 (drawCell draws
 * only when it is >= 0), 3 and 16 (animation ids), 5 and 6 (fill and text palette indices), 9-12
 * (rect x, y, width, height), 13 (passed through GameCanvas.getSlotOffset) and 14 (cell type).
 */
public class UIdata {

	public static final String formPath = "/bin/uiform.bin";

	public static final String resPath = "/bin/uires.bin";

	public static final byte MAX_ANI = 20;

	public static final byte TYPE_SCROLL = 0;

	/**
	 * Combined with NO_COLOR, this gives defaultColor 0xFFFFFF: -1 keeps only its low 24 bits.
	 */
	private static final int COLOR_MASK = 16777215;

	private static final int NO_COLOR = -1;

	public static final byte TYPE_WRAP = 1;
	public static final byte TYPE_LABEL = 2;

	public static final int FORM_WIDTH = 176;

	public static final int FORM_HEIGHT = 208;

	private static final short SLOT_0 = 0;

	private static final short SLOT_1 = 1;
	private static final short SLOT_2 = 2;
	private static final short SLOT_3 = 3;
	private static final short SLOT_4 = 4;
	private static final short SLOT_5 = 5;
	private static final short SLOT_6 = 6;
	private static final short SLOT_7 = 7;
	private static final short SLOT_8 = 8;
	private static final short SLOT_9 = 9;
	private static final short SLOT_10 = 10;
	private static final short SLOT_11 = 11;
	private static final short SLOT_12 = 12;
	private static final short SLOT_13 = 13;
	private static final short SLOT_14 = 14;
	private static final short SLOT_15 = 15;
	private static final short SLOT_16 = 16;
	private static final short SLOT_17 = 17;
	/**
	 * Number of shorts readCells reads for each cell; every cell array has this length.
	 */
	private static final short CELL_SIZE = 18;

	/**
	 * initAnims treats a null first element as "not yet loaded".
	 */
	public static AniData[] aniDatas = new AniData[MAX_ANI];
	public static ContractionMLG[] contractions = new ContractionMLG[20];
	/**
	 * Subtracted from form coordinates when drawing. The constructor sets -32 and -56, which
	 * shifts everything 32 pixels right and 56 pixels down.
	 */
	public static int offsetX;
	public static int offsetY;
	public static short[][][] cellData;
	public static String[] tagNames;
	public static short[][] tagLists;
	private static AniPlayer mainPlayer;
	private static AniData sharedAniData;
	public static short lastAnimId;
	/**
	 * Holds the id most recently read by playAnim or drawAnim.
	 */
	public static short currentAnimId;
	private static AniPlayer secondPlayer;
	private static int defaultColor = NO_COLOR & COLOR_MASK;
	private static short[] defaultPos = new short[] { 0, 0 };
	/**
	 * Vertical scroll state for wrapped cells in drawText: the pixel offset, the key of the text
	 * shown and the delay in ms before scrolling starts. lastTextTime marks when the key last
	 * changed.
	 */
	public static int textScroll = 0;
	public static int textKey = 0;
	public static int scrollDelay = 1500;
	/**
	 * State for the six-argument drawScrollingText: its delay, the key set by setTextKey, the
	 * pixel position and the time the key was set.
	 */
	static long scrollDelayMs = 1500L;

	public static int selectedIndex;
	private static int pendingIndex;
	public static long lastTextTime;
	static int lastTextKey;
	static int scrollPos;
	static long scrollStartTime;

	/**
	 * Data is loaded before the offsets are set. With the offsets shown, a cell stored at form x
	 * 40, y 60 is drawn at screen 72, 116.
	 */
	public UIdata() {
		loadData(UIdata.formPath);
		initAnims();
		offsetX = -32;
		offsetY = -56;
	}

	/**
	 * Centres the main player on the cell: rect {40, 60, 20, 10} with the constructor offsets
	 * gives x = 40 + 10 + 32 = 82 and y = 60 + 5 + 56 = 121. A negative slot-3 id prints a message
	 * and returns, leaving currentAnimId negative and the player untouched. This method only
	 * positions the player and sets its action; drawMainPlayer advances and draws it.
	 */
	public static void playAnim(int page, int id) {
		currentAnimId = getAnimId(page, id);
		if (currentAnimId < 0) {
			System.out.println("动画ID不存在");
			return;
		}
		short rect[] = getCellRect(page, id);
		int x = (rect[0] + rect[2] / 2 - offsetX);
		int y = (rect[1] + rect[3] / 2 - offsetY);
		mainPlayer.setX(x);
		mainPlayer.setY(y);
		mainPlayer.setAction(currentAnimId);
		AniData.bindShared(contractions);
	}

	public static void noOp(int value) {

	}

	public static void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Only a changed key restarts the horizontal scroll and its delay, so calling again with the
	 * same key every frame keeps the scroll going.
	 */
	public static void setTextKey(int key) {
		if (lastTextKey != key) {
			lastTextKey = key;
			scrollPos = 0;
			scrollStartTime = System.currentTimeMillis();
		}
	}

	public static void setSlot2(int page, int id, short value) {
		cellData[page][id][SLOT_2] = value;
	}

	/**
	 * Uses the same centring as playAnim but with the second player and the slot-16 id, and it
	 * also advances and draws the player in the same call. A negative id draws nothing.
	 */
	public static void drawAnim(Graphics canvas, int page, int id, short[] params) throws IOException {
		currentAnimId = getAnimIdAlt(page, id);
		if (currentAnimId >= 0) {
			short[] rect = getCellRect(page, id);
			int x = (rect[0] + rect[2] / 2 - offsetX);
			int y = (rect[1] + rect[3] / 2 - offsetY);
			secondPlayer.setX(x);
			secondPlayer.setY(y);
			// Here only a changed id goes through setAction, whereas playAnim calls it every
			// time.
			if (secondPlayer.currentAction != currentAnimId) {
				secondPlayer.setAction(currentAnimId);
			}
			AniData.bindShared(contractions);
			secondPlayer.update();
			secondPlayer.draw(canvas);
		}
	}

	/**
	 * Dispatches on the cell type in slot 14. TYPE_SCROLL goes to UITools.drawScrollingText, whose
	 * scroll state is separate from this class's own drawScrollingText. TYPE_WRAP draws a wrapped
	 * block, and any other type, TYPE_LABEL included, goes to drawTextAt. Each branch shifts the
	 * rect by offsetX and offsetY.
	 */
	public static final void drawText(Graphics canvas, String text, int page, int id, int anchor, int textColor,
			int outlineColor, int index) {
		short rect[] = getCellRect(page, id);
		switch (getCellType(page, id)) {
		case TYPE_SCROLL:
			UITools.drawScrollingText(canvas, text, new Rect(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]),
					textColor, outlineColor);
			break;
		case TYPE_WRAP:
			// restart the vertical scroll when another text is shown
			if (textKey != index) {
				textScroll = 0;
				textKey = index;
				lastTextTime = System.currentTimeMillis();
			}
			int height = UITools.drawWrappedText(canvas, text, textScroll, rect[0] - offsetX, rect[1] - offsetY,
					rect[2], rect[3], anchor, textColor, outlineColor);
			// Scrolling starts scrollDelay ms after the key changed, and only when the text is
			// taller than the cell. It then moves the text up one pixel per call, because the
			// negative offset is added to each line's y. Otherwise the offset snaps back to 0.
			if (System.currentTimeMillis() - lastTextTime >= scrollDelay
					&& height > rect[3]) {
				textScroll--;
			} else if (textScroll != 0) {
				textScroll = 0;
			}
			// Once the block has scrolled past its own height, it restarts just below the cell
			// bottom. For example, with height 49 in a 30-high cell, the offset becomes 30 after
			// reaching -50 and climbs again. The delay does not run again, because lastTextTime
			// changes only with the key.
			if (-textScroll > height) {
				textScroll = rect[3];
			}
			break;
		default:
			drawTextAt(canvas, text, page, id, anchor, textColor, outlineColor);
			break;
		}
	}

	/**
	 * Scrolls only for the key last given to setTextKey, only after scrollDelayMs, and only when
	 * the estimated text width exceeds the box; the estimate is the text length times the width of
	 * the one wide character literal. Otherwise the text is drawn at offset 0. When scrolling, it
	 * moves 3 pixels per call and restarts from the right edge once past the rendered width. The
	 * box clip set here stays in effect after return; nothing here restores it.
	 */
	public static void drawScrollingText(Graphics canvas, String text, Rect rect, int textColor, int outlineColor,
			int index) {
		if (text == null || text == "") {
			return;
		}
		boolean scrolling;
		if (index == lastTextKey
				&& System.currentTimeMillis() - scrollStartTime >= scrollDelayMs
				&& text.length() * TextRenderer.textWidth("宽") > rect.width) {
			scrolling = true;
		} else {
			scrolling = false;
		}
		int offset = scrolling ? scrollPos : 0;
		canvas.setClip(rect.x, rect.y, rect.width - 3, rect.height);
		if (outlineColor >= 0) {
			TextRenderer.drawTextColored(canvas, text, rect.x - offset + 1, rect.y + (rect.height >> 1), 20,
					outlineColor);
			TextRenderer.drawTextColored(canvas, text, rect.x - offset - 1, rect.y + (rect.height >> 1), 20,
					outlineColor);
			TextRenderer.drawTextColored(canvas, text, rect.x - offset, rect.y + (rect.height >> 1) + 1, 20,
					outlineColor);
			TextRenderer.drawTextColored(canvas, text, rect.x - offset, rect.y + (rect.height >> 1) - 1, 20,
					outlineColor);
		}
		TextRenderer.drawTextColored(canvas, text, rect.x - offset, rect.y + (rect.height >> 1), 20, textColor);

		if (scrolling) {
			scrollPos += 3;
			if (scrollPos > TextRenderer.textWidth(text)) {
				scrollPos = (short) -rect.width;
			}
		}
	}

	public static void initAnims() {
		// The body runs only while aniDatas[0] is null, so constructing the class again does not
		// reload. Both players are built on the same first animation data.
		if (aniDatas[0] == null) {
			sharedAniData = new AniData();
			AniData.loadAnimations(UIdata.resPath, new int[] { 0 }, aniDatas, contractions);
			mainPlayer = new AniPlayer(aniDatas[0], 0, 0, 0);
			secondPlayer = new AniPlayer(aniDatas[0], 0, 0, 0);
		}
	}

	public static void setAnimId(int page, int id, short value) {
		// playAnim and drawCell read this slot.
		cellData[page][id][SLOT_3] = value;
	}

	/**
	 * An id of -1 marks a removed entry and only prints a message. A cell whose slot 2 is negative
	 * is skipped. Otherwise the main player is placed at the cell, set to the cell's animation and
	 * drawn, with setAction called on every frame.
	 */
	public static void drawCell(Graphics canvas, int page, int id) throws IOException {
		if (id == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}
		if (getSlot2(page, id) >= 0) {
			playAnim(page, id);
			drawMainPlayer(canvas);
		}
	}

	/**
	 * Anchor 17 places the text at the horizontal middle of the cell's top edge; any other anchor
	 * places it 2 pixels in from the top-left corner. A negative outlineColor skips the outline.
	 */
	public static void drawTextAt(Graphics canvas, String text, int page, int id, int anchor, int textColor,
			int outlineColor) {
		short rect[] = getCellRect(page, id);
		int x, y;
		if (anchor == 17) {

			x = (rect[0] + rect[2] / 2 - offsetX);
			y = (rect[1] - offsetY);
		} else {
			x = (rect[0] + 2 - offsetX);
			y = (rect[1] + 2 - offsetY);
		}
		if (outlineColor >= 0) {
			TextRenderer.drawTextColored(canvas, text, x - 1, y, anchor, outlineColor);
			TextRenderer.drawTextColored(canvas, text, x + 1, y, anchor, outlineColor);
			TextRenderer.drawTextColored(canvas, text, x, y - 1, anchor, outlineColor);
			TextRenderer.drawTextColored(canvas, text, x, y + 1, anchor, outlineColor);
		}
		TextRenderer.drawTextColored(canvas, text, x, y, anchor, textColor);
	}

	/**
	 * Outlines the cell in its text colour. With no text colour, setColor receives -1; MIDP
	 * Graphics keeps only the low 24 bits, so the box comes out white.
	 */
	public static void drawCellBox(Graphics canvas, int page, int id) {
		short rect[] = getCellRect(page, id);
		canvas.setColor(getTextColor(page, id));
		canvas.drawRect(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]);
	}

	/**
	 * Reads the tag lists and then the cells, in file order. Any failure is printed and swallowed,
	 * leaving the fields in whatever state the readers had reached; on a first load, cellData can
	 * stay null.
	 */
	public static final void loadData(String resource) {
		try {
			DataInputStream stream = new DataInputStream(
					MIDPHelper.b("".getClass(), resource));
			readTagLists(stream);
			readCells(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled with the slot-5 colour; as in drawCellBox, NO_COLOR becomes white through setColor.
	 */
	private static void fillCell(Graphics canvas, int page, int id) {
		short rect[] = getCellRect(page, id);
		canvas.setColor(getFillColor(page, id));
		canvas.fillRect(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]);
	}

	public static void drawMainPlayer(Graphics canvas) throws IOException {

		mainPlayer.update();
		mainPlayer.draw(canvas);
	}

	public static short getSlot0(int page, int id) {
		return cellData[page][id][SLOT_0];
	}

	public static short getSlot1(int page, int id) {
		return cellData[page][id][SLOT_1];
	}

	public static short getSlot2(int page, int id) {
		return cellData[page][id][SLOT_2];
	}

	public static short getAnimId(int page, int id) {
		return cellData[page][id][SLOT_3];
	}

	/**
	 * Slot 5 is a palette index: 0 or less yields NO_COLOR, and anything else is looked up in
	 * UiConstants.PALETTE.
	 */
	public static int getFillColor(int page, int id) {
		return cellData[page][id][SLOT_5] <= 0 ? NO_COLOR
				: UiConstants.PALETTE[cellData[page][id][SLOT_5]];
	}

	public static short getSlot7(int page, int id) {
		return cellData[page][id][SLOT_7];
	}

	/**
	 * Format: a short count, then for each list a short length, that many shorts and a UTF name.
	 * tagNames[i] pairs with tagLists[i].
	 */
	private static void readTagLists(DataInputStream stream) throws IOException {
		int count = stream.readShort();
		tagNames = new String[count];
		tagLists = new short[count][];
		for (int i = 0; i < count; i++) {
			int size = stream.readShort();
			tagLists[i] = new short[size];
			for (int j = 0; j < size; j++) {
				tagLists[i][j] = stream.readShort();
			}
			tagNames[i] = stream.readUTF();
		}
	}

	public static int getTextColor(int page, int id) {
		// A slot-6 palette index of 0 or less means no text colour and yields NO_COLOR (-1).
		return cellData[page][id][SLOT_6] <= 0 ? NO_COLOR
				: UiConstants.PALETTE[cellData[page][id][SLOT_6]];
	}

	/**
	 * Format: a short page count, then for each page a short cell count followed by 18 shorts per
	 * cell, so cellData[page][id] is one cell.
	 */
	private static void readCells(DataInputStream stream) throws IOException {
		int count = stream.readShort();
		cellData = new short[count][][];
		for (int i = 0; i < count; i++) {
			short cellCount = stream.readShort();
			cellData[i] = new short[cellCount][];
			for (int j = 0; j < cellCount; j++) {
				cellData[i][j] = new short[CELL_SIZE];
				for (int k = 0; k < CELL_SIZE; k++) {
					cellData[i][j][k] = stream.readShort();
				}
			}
		}
	}

	public static short getSlot8(int page, int id) {
		return cellData[page][id][SLOT_8];
	}

	/**
	 * Returns x, y, width and height from slots 9 to 12, in form coordinates, as a fresh copy, so
	 * changing the result leaves cellData untouched.
	 */
	public static short[] getCellRect(int page, int id) {
		short[] rect = new short[4];
		System.arraycopy(cellData[page][id], SLOT_9, rect, 0, 4);
		return rect;
	}

	public static short getSlot13(int page, int id) {
		// The stored value is resolved through GameCanvas.getSlotOffset and then narrowed to short.
		return (short) GameCanvas.getSlotOffset(cellData[page][id][SLOT_13]);
	}

	/**
	 * drawText compares this with TYPE_SCROLL and TYPE_WRAP.
	 */
	public static int getCellType(int page, int id) {
		return cellData[page][id][SLOT_14];
	}

	public static short getSlot15(int page, int id) {
		return cellData[page][id][SLOT_15];
	}

	public static short getAnimIdAlt(int page, int id) {
		return cellData[page][id][SLOT_16];
	}
}
