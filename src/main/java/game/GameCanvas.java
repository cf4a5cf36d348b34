/*
 * Runs the game loop on its own thread. Each pass polls KeyState, repaints, and then busy-waits
 * out a 70 ms slot; painting performs the update and the draw. Around that loop it keeps an
 * 80-slot actor pool threaded into a free list and an active list. Table actors are activated as
 * their boxes enter the camera view, and persistent actor fields are packed into actorStateMap so
 * they survive scene changes. Scene changes go through the loading state: its numbered steps free
 * the old scene, then build the map, animations, tables and actors, and finishLoad places the
 * player according to startMode. It also lays out paged dialog and choice text with embedded sign
 * events, and turns touch taps into key presses.
 */
package game;

import com.game.battle.Actor;
import com.game.battle.BonusStage;
import com.game.battle.CoinStage;
import com.game.battle.EnemyBrain;
import com.game.battle.PlayerCharacter;
import com.game.core.common.ActionCodes;
import com.game.core.common.TextStrings;
import com.game.core.common.UiConstants;
import com.game.engine.data.ActorTables;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Font;
import com.game.input.KeyState;
import com.game.engine.save.SaveData;
import com.game.core.font.BitmapFont;
import com.game.core.font.TextRenderer;
import com.game.core.items.SwapState;
import com.game.engine.view.Camera;
import com.game.engine.view.GameEffects;
import com.valvotia.mdl.ani.AniData;
import com.valvotia.mdl.ani.AniPlayer;
import com.valvotia.mdl.map.MapData;
import com.valvotia.mdl.map.MapDraw;
import com.valvotia.script.Script;
import com.valvotia.sound.SoundLoader;
import com.valvotia.sound.SoundPlayer;
import com.valvotia.ui.Data;
import com.valvotia.ui.IDrawer;
import com.valvotia.ui.UIdata;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Central canvas and state machine. Each frame, drawFrame() runs the current state's update and
 * then its draw into an offscreen 240x320 buffer. setState() runs the old state's leave hook and
 * the new state's enter hook. Nearly all state is static, and the constructor stores itself in
 * instance.
 */
public class GameCanvas extends FullCanvas implements ActionCodes, Runnable {
	private static AniData cachedAni;

	public static boolean playerAirborne = false;

	private static final int COLOR_MASK = 0xFFFFFF;
	public static final byte MODE_0 = 0;
	public static final byte MODE_1 = 1;
	public static final byte MODE_2 = 2;
	public static final byte MODE_3 = 3;

	static final int MAX_SLOTS = 10;
	private static int textColor = 0x000000;
	public static final int TARGET_FPS = 60;
	private static int savedColor;
	private static final byte LINE_HEIGHT = 20;
	static final byte ACTION_0 = 0, ACTION_1 = 1, ACTION_2 = -2, ACTION_3 = 2, ACTION_4 = 3, ACTION_5 = 4,
			ACTION_6 = 5;
	static final byte DIRECTION_0 = 0, DIRECTION_1 = 1, DIRECTION_2 = 2, DIRECTION_3 = 3;
	public static final int MENU_GAP = 20;
	private static final int PROGRESS_MAX = 100;

	private static final int LAYER_ALT_2 = 2;

	public static final int LAYER_3 = 3;
	public static final int LAYER_0 = 0;
	public static final int LAYER_1 = 1;
	public static final int LAYER_2 = 2;

	public static final byte KIND_0 = 0;
	public static final byte KIND_1 = 1;
	public static final byte KIND_2 = 2;

	private static final int COLOR_RED_FULL = 0xFF0000;
	private static final int COLOR_TEAL = 0x75F2DC;
	private static final int STEP_0 = 0, STEP_1 = 1, STEP_2 = 2, STEP_3 = 3, STEP_4 = 4, STEP_5 = 5, STEP_6 = 6;
	public static final int TAB_0 = 0;
	public static final int TAB_1 = 1, TAB_2 = 2, TAB_3 = 3;

	private static final int CODE_0 = 0, CODE_2 = 2;

	private static final int CODE_1 = 1;

	public static final int CODE_3 = 3;
	private static final int CODE_4 = 4;
	private static final int CODE_ZERO = 0;
	private static final int CODE_ONE = 1;

	public static final byte SLOT_KIND_3 = 3;
	public static final byte SLOT_KIND_4 = 4;
	public static final byte SLOT_KIND_5 = 5;

	/**
	 * Survives scene loads: resetActorPool creates it only while it is null and then puts it into
	 * pool slot 0.
	 */
	public static PlayerCharacter playerActor;
	/**
	 * State numbers as drawFrame dispatches them: 0 title, 2 main menu, 3 loading, 4 play, 7
	 * pause, 8 exit confirm, 9 help, 10 about, 15 dialog, 16 script, 17 camera scroll, 18 choice,
	 * 19 timeline, 20 status menu, 21 settings, 22 sound prompt, 23 death, 26 empty hooks.
	 */
	public static int currentState;
	/**
	 * Written by setState before the switch. Help, about, settings and the exit prompt return here
	 * with setState(previousState), and so does stepSceneTimeline when a timeline ends in state
	 * 19.
	 */
	public static int previousState;
	public static Graphics frameGraphics;
	public static DirectGraphics directGraphics;
	public static final int FRAME_DELAY_MS = 70;

	/**
	 * setState zeroes it on every change; enterAbout sets it to 30 afterwards because enter hooks
	 * run after the reset.
	 */
	public static int stateTimer;
	/**
	 * Created at load step 15. computeActorMask reads the map's pixel size through it, so actor
	 * masks can only be built after that step.
	 */
	public static MapDraw mapDraw;
	public static GameCanvas instance;
	private static final int CUT_2 = 2;
	private static final int CUT_3 = 3;
	private static final int CUT_18 = 18;
	private static final int CUT_10 = 10;
	public static final byte SLOT_KIND_0 = 0;
	public static final byte SLOT_KIND_1 = 1;
	public static final byte SLOT_KIND_2 = 2;
	/**
	 * Picks the branch finishLoad takes when loading ends. SLOT_KIND_0 resets the player for a new
	 * game, SLOT_KIND_1 copies the saved player, and SLOT_KIND_2 places the player at the spawn
	 * point given to startTransition.
	 */
	public static byte startMode;
	public static final int SHIFT_PIXEL = 8;
	public static int loadX;
	public static int loadY;
	public static int loadBarX;
	public static int loadBarWidth;
	static final byte PHASE_0 = 0;
	static final byte PHASE_1 = 1;
	static final byte PHASE_2 = 2;
	static Image loadingImage;
	private static int optionCount;
	private static int helpScroll;
	public static int textScroll;
	public static final int VIEW_0 = 0;
	public static final int VIEW_1 = 1;
	public static final int VIEW_2 = 2;
	private static String[] wrappedLines;
	public static final byte EVENT_0 = 0;
	public static final byte EVENT_1 = 1;
	public static final byte EVENT_2 = 2;
	public static final byte EVENT_3 = 3;
	public static final byte EVENT_4 = 4;
	public static final byte FLAG_1 = 1, FLAG_2 = 2, FLAG_4 = 4;

	public static final int ACTOR_LIMIT = 80;
	private static AniPlayer titleAnim;

	private static Image titleImage;
	public static AniPlayer menuAnim;
	/**
	 * Set by enterMainMenu. When true, the first menu item raises showConfirm instead of starting
	 * at once.
	 */
	public static boolean hasSave;
	/**
	 * One cursor shared by the main menu, pause menu and settings. moveSelection wraps it, and
	 * handleMenuPointer writes it directly for settings and pause taps.
	 */
	public static int menuIndex;
	/**
	 * Modal flag for the no-save notice. While it is set, handleMenuKey consumes any key just to
	 * clear it, and any tap sends key 5.
	 */
	public static boolean showNotice;
	/**
	 * Modal flag for the overwrite prompt. Mask 20608 wipes the save and starts scene 0; mask
	 * 40960 only closes it.
	 */
	public static boolean showConfirm;
	/**
	 * Loading step counter; updateLoadStep advances it by one per call. updateLoading finishes
	 * only once it reaches 100, one past the last scheduled step, 99.
	 */
	private static int loadStep;
	/**
	 * The percentage shown by drawLoading. It grows 3 per frame and is capped at 100 independently
	 * of loadStep, so the bar also sets a minimum load time of 34 frames.
	 */
	private static int loadProgress;
	/**
	 * scrollDx/scrollDy, targetX/targetY and camX/camY are all in 24.8 fixed point, in which 256
	 * is one pixel.
	 */
	public static int scrollDx;
	public static int scrollDy;
	public static int targetX;
	public static int targetY;
	public static int camX;
	public static int camY;
	public static int scrollFrames;
	/**
	 * Flat triples of (character index, sign kind, argument) for the current dialog text;
	 * dialogLength holds the triple count.
	 */
	private static short[] dialogEvents;
	/**
	 * dialogFrom and dialogTo bound the characters of the current page. The draw routines lower
	 * dialogTo when the box fills, and the update routines move dialogFrom to it to turn the page.
	 */
	private static int dialogFrom;
	private static int dialogTo;

	private static int dialogPrev;
	private static int[][] dialogCache2;
	private static int[] dialogBoxRect;
	public static short viewMode;
	public static final int FIXED_10 = 10 << 16;
	public static short speakerId;
	public static short dialogMode;
	public static short portraitAction;
	public static final int DIALOG_0 = 0;
	public static final int DIALOG_1 = 1;
	public static final int DIALOG_2 = 2;
	public static final int DIALOG_3 = 3;
	public static final int DIALOG_4 = 4;
	public static short dialogIndex;
	private static short reservedA;
	private static short reservedB;
	public static short textStartX;
	public static short textStartY;
	public static Actor dialogActor;
	private static String dialogText;
	private static int dialogLength;
	public static int fpsValue;
	public static int frameCounter;
	public static long nowMs;
	public static long lastFpsMs;
	public static Image frameBuffer;

	public static int keyDownCount;
	public static int keyRepeatCount;
	public static int keyRepeatMax;
	public static boolean keyLocked;
	static int lastKeyValue;
	static int lastKeyRaw;
	private static long lastTickMs;

	private static int listTop;
	private static int[] animIdList;
	private static int[] sceneAnimIds;
	private static int[] choiceBoxRect;
	private static int dialogTick;
	private static int scrollAccum;
	public static int lastSceneIndex;
	private static int[] dialogCache;
	private static boolean dialogOpen;
	private static int dialogRow;
	private static int dialogCol;

	private static String[] dialogLines;
	private static short[][] choiceTargets;
	private static String curDialog;
	public static byte dialogId;
	private static short[] choiceSigns;
	/**
	 * Number of option rows visible at once (2 or 3), as set by setDialogMode.
	 */
	private static byte dialogVisible;
	/**
	 * Total option count; it bounds dialogScroll when scrolling down.
	 */
	private static byte dialogEnd;
	/**
	 * Index of the first visible option row.
	 */
	private static byte dialogScroll;
	public static AniPlayer portraitPlayer;
	private static short[][][] sceneCache;
	/**
	 * Actor group played as a timeline, or -1 when none runs. timelineFrame is -1 until
	 * stepSceneTimeline starts the group, and timelineTick counts thirds of a frame.
	 */
	public static int timelineScene;
	public static int timelineFrame;
	public static int timelineTick;
	public static int timelineSlot;
	public static Actor timelineActor;

	/**
	 * Written by startTransition and read by finishLoad in the SLOT_KIND_2 branch, after the new
	 * scene has loaded.
	 */
	private static int spawnX;
	private static int spawnY;
	private static int spawnFacing;
	private static boolean spawnFlag;

	/**
	 * Head of the active list; nextActive and prevActive link its slots, and -1 ends the list.
	 */
	public static int activeHead;
	/**
	 * Head of the free list. It reuses nextActive as its forward link, so a slot is on exactly one
	 * list at a time.
	 */
	public static int freeHead;
	/**
	 * Shared iterator. Loops store the next slot here before working on the current one, so that
	 * slot can leave the active list during the call.
	 */
	public static int iterNext;
	/**
	 * Maps a table actor id to its pool slot, or -1 while that actor is inactive.
	 */
	public static short[] actorSlots;
	/**
	 * Per table actor cell mask from computeActorMask. It is built once per scene in initActors,
	 * because the table boxes are read from actorData.
	 */
	public static long[] actorMasks;
	public static Image shopImageA;
	public static Image shopImageB;
	static int lastKeyStore;
	/**
	 * Decremented in every drawWorld call; see the flash test there.
	 */
	public static int flashTimer;
	/**
	 * Stage-name banner state: bannerOffset is the slide in pixels, bannerPhase runs 0 in, 1 hold,
	 * 2 out, and bannerWait counts hold frames.
	 */
	static boolean bannerVisible;
	static int bannerOffset;
	static int bannerPhase;
	static int bannerWait;
	private static int unusedCounter;
	public static boolean exiting;
	public static int pointerX;
	public static int pointerY;
	public static Image[] hudImages;
	public static Image[] borderImages;
	public static Image[] numberImages;
	static Image cutsceneImage;
	public static boolean suspended = false;
	public static IDrawer drawer = UiDrawer.getInstance();
	public static ActorTables gameData = ActorTables.getInstance();
	static int menuY = 284;
	/**
	 * Order matters: handleMenuKey treats index 0 as new game, 1 as load save, 2 help, 3 about, 4
	 * settings and 5 exit.
	 */
	static String[] menuItems = { "新游戏", "继续游戏", "帮助", "关于", "设置", "退出" };
	/**
	 * Order matches updatePause: resume, help, settings, return to menu.
	 */
	static final String[] pauseItems = { "继续游戏", "帮助", "设置", "返回主菜单" };
	public static String noSaveText = "没 有 存 档。";
	public static String deleteSaveText = "新游戏将删除存档!";
	/**
	 * Camera scroll speed in 24.8 fixed point: 1280 is 5 pixels per frame.
	 */
	public static int moveSpeed = 1280;
	/**
	 * Table id that initActors allocates first, which therefore lands in pool slot 0 beside
	 * playerActor.
	 */
	private static int playerSlot = 0;
	static int index = 0;
	static StringTable aboutData = new StringTable();
	public static int pageIndex = 0;
	static final Font smallFont = Font.getFont(0, 0, 8);
	static final int lineHeight = GameCanvas.smallFont.stringWidth("宽") + 1;
	private static final int[] optionColors = { 255, 255, 65280, 16711680, 16777215 };
	private static final Font[] fonts = { UiConstants.FONT_DEFAULT, UiConstants.FONT_PLAIN,
			UiConstants.FONT_LARGE };
	private static final int[] fontOrder = { 0, 1, 2 };
	private static final int[] colorOrder = { 0, 1, 2 };
	private static final int[] styleOrder = { 0, 1, 2 };
	public static boolean showPressPrompt = false;
	public static boolean running = true;
	public static boolean hudVisible = true;
	public static boolean scriptRunning;
	/**
	 * -1 until a scene has loaded. Load step 1 frees the scene animations of prevScene only when
	 * it is not -1.
	 */
	public static int prevScene = -1;
	/**
	 * Current scene. It indexes stageNames for the banner and is masked to 6 bits inside
	 * packActorKey, so scenes 64 apart share keys.
	 */
	public static int sceneIndex = 0;
	public static Actor[] actorPool = new Actor[ACTOR_LIMIT];
	public static int[] nextActive = new int[ACTOR_LIMIT];
	public static int[] prevActive = new int[ACTOR_LIMIT];
	public static int[] nextSorted = new int[ACTOR_LIMIT];
	/**
	 * Class type used when allocActor gets a negative key. createActorFromTable resets it to -1
	 * after each build, so it covers one allocation.
	 */
	public static int pendingType;
	public static int frameSkip;
	public static int flashColor;

	static String[] stageNames;

	public static boolean needRedraw;
	public static boolean freezeNonPlayer;

	/**
	 * Persistent actor snapshots, keyed by the decimal string of packActorKey. resetSaveData
	 * clears it for a new game.
	 */
	public static Hashtable actorStateMap;
	static int menuCursor;
	static final int[] BUTTON_X;
	/**
	 * Index of the last buttonRects row under the pointer, or -1 after release.
	 */
	public static int hitButton;
	/**
	 * Rows of {id, x, y, w, h, key bits}; hitTestButtons hands a whole row to
	 * GameUtils.isPointInRect and ORs in column 5.
	 */
	public static int[][] buttonRects;
	public static int[][] buttonRects2;
	/**
	 * Tap zones for the menu screens. The first four values go to GameUtils.containsPoint. Zones
	 * 0-1 serve prompts and screens with two soft keys, 2-4 the main menu, 5-6 settings, 7-8 help
	 * and 9-10 the overwrite prompt. For zones 5 and 6 the fifth value is the menuIndex they
	 * select.
	 */
	private static final short[][] hitZones;
	/**
	 * Four stacked 20-pixel rows used by the pause screen through SceneRenderer.hitTest; their
	 * last values 0-3 match the four pause items.
	 */
	private static final short[][] hitZones2;

	long lastFrameTimeA;
	long lastFrameTimeB;

	static {
		MapDraw.initOffscreen();

		pendingType = -1;
		frameSkip = 2;
		flashColor = 0xFFFFFF;
		// Indexed by sceneIndex in drawStageBanner, so the banner can name scenes 0 to 15.
		stageNames = new String[] { "枫  林  镇", "峨  眉  山  顶", "峨  眉  山  腰", "峨  眉  山  脚", "野  牛  山  外  层",
				"野  牛  山  中  段", "野  牛  山  深  处", "落  日  蛮  荒  一  层", "落  日  蛮  荒  二  层", "落  日  蛮  荒  终  点", "大 名 南 城",
				"野  猪  林", "醉  杏  楼", "开 封 东 城", "开  封  府", "地     牢" };

		needRedraw = true;
		freezeNonPlayer = false;
		actorStateMap = new Hashtable();

		menuCursor = 0;

		BUTTON_X = new int[] { 29
				, 213
				, 176
				, 76
		};
		hitButton = -1;
		buttonRects = new int[][] {
				{ 0, 70, 105, 47, 50, 1 },
				{ 1, 70, 205, 47, 50, 2 },
				{ 2, 10, 155, 47, 50, 4 },
				{ 3, 125, 155, 47, 50, 8 },
				{ 4, 125, 305, 47, 50, 4096 },
				{ 5, 450, 305, 47, 50, 8192 },
				{ 6, 465, 45, 47, 50, 32 },
				{ 7, 570, 45, 47, 50, 64 },
				{ 8, 515, 150, 47, 50, 16512 },
				{ 9, 465, 245, 47, 50, 256 },
				{ 10, 570, 245, 47, 50, 512 } };
		buttonRects2 = new int[][] { {
				0, 95, 1,  46, 50,
				142, 1, 46, 50
		}, {
				1, 95, 52, 46, 50, 142, 52, 46, 50
		}, {
				ACTION_2, 95, 103, 46, 50, 142, 103, 46, 50
		}, {
				3, 95, 103, 46, 50, 142, 103, 46, 50
		}, {
				4, 1, 256, 46, 50, 1, 307, 46, 50
		}, {
				5, 48, 256, 46, 50, 48, 307, 46, 50
		}, {
				6, 1, 1, 46, 50, 48, 1, 46, 50
		}, {
				7, 1, 52, 46, 50, 48, 52, 46, 50
		}, {
				8, 95, 154, 46, 50, 142, 154, 46, 50
		}, {
				9, 1, 154, 46, 50, 48, 154, 46, 50
		}, {
				10, 1, 205, 46, 50, 48, 205, 46, 50
		}
		};

		hitZones = new short[][] { {
				0, 295, 40, 320, 0
		}, {
				200, 295, 240, 320, 0
		}, {
				35, 280, 85, 310, 0
		}, {
				80, 280, 158, 310, 0
		}, {
				156, 280, 197, 310, 0
		}, {
				100, 106, 139, 123, 0
		}, {
				98, 130, 142, 143, 1
		}, {
				85, 296, 120, 311, 0
		}, {
				123, 297, 150, 314, 1
		}, {
				11, 94, 42, 210, 0
		}, {
				196, 94, 230, 210, 0
		},
		};
		hitZones2 = new short[][] {
				{
						80, 105, 150, 125, 0
				},
				{
						80, 125, 150, 145, 1
				},
				{
						80, 145, 150, 165, 2
				},
				{
						80, 165, 150, 185, 3
				} };

	}


	/**
	 * Order matters. setState(0) runs while currentState is still its default 0, so leaveTitle and
	 * then enterTitle both run. Music stays off until the sound prompt asks. instance is assigned
	 * before the thread starts, because handleMenuPointer calls through it.
	 */
	public GameCanvas() {
		BitmapFont.loadFont();

		gameData.init();

		setState(0);

		Script.init();

		gameData.loadTables();

		gameData.loadTexts();
		aboutData.loadStrings("/bin/about.bin");
		new UIdata();
		Data.init();

		SoundPlayer.musicEnabled = false;
		SoundPlayer.loadSounds(SoundPlayer.SOUND_PATH, (byte) 4);
		instance = this;

		new Thread(this).start();
	}

	/**
	 * Common background for every in-game screen: clear to black, then world, effect overlay and
	 * popups on top in that order.
	 */
	public static final void drawScene(Graphics c) throws IOException {
		fillScreen(c, 0);

		GameEffects.beginFrame();
		drawWorld(c);
		GameEffects.drawOverlay(c);
		GameEffects.drawPopups(c);

	}

	private void drawTimelineScreen(Graphics c) throws IOException {
		drawScene(c);

	}

	/**
	 * Text and options appear only once the box-opening effect reports boxReady; until then only
	 * the scene shows.
	 */
	private static void drawChoiceScreen(Graphics c) throws IOException {
		drawScene(c);
		if (GameEffects.boxReady) {
			drawDialogTextWithSigns(c, curDialog, choiceSigns, 4, dialogBoxRect, 255);
			drawDialogChoices(c, choiceBoxRect, 0xFFFFFF, 0);

		}
	}

	/**
	 * View modes 0, 2 and 3 use the bottom box and may show a portrait. When dialogMode is not 0,
	 * the portrait's direction is set to -1 before every frame is drawn. Mode 1 uses the centred
	 * box with no portrait.
	 */
	private static void drawDialogScreen(Graphics c) throws IOException {
		drawScene(c);
		switch (viewMode) {
		case 0:
		case 2:
		case 3:
			if (dialogMode == 0) {
				if (GameEffects.boxReady) {
					if (portraitPlayer != null) {
						drawAnimationFrame(c, portraitPlayer);
					}
					drawDialogText(c, 2, -1, dialogBoxRect, 10441728);
				}
			} else {
				if (GameEffects.boxReady) {
					if (portraitPlayer != null) {
						portraitPlayer.setDirection(-1);
						drawAnimationFrame(c, portraitPlayer);
					}
					drawDialogText(c, 2, -1, dialogBoxRect, 10441728);
				}
			}

			break;
		case 1:
			if (GameEffects.boxReady) {
				drawDialogText(c, 2, -1, dialogBoxRect, 10441728);
			}
			break;
		}
	}
	private static void drawScriptScreen(Graphics c) throws IOException {
		drawScene(c);
	}

	/**
	 * Draw order sets layering: map, optional flash, actors, HUD, and the stage banner last so it
	 * sits above everything.
	 */
	public static void drawWorld(Graphics c) throws IOException {
		mapDraw.paint(c, Camera.x, Camera.y);
		// flashTimer drops by one every frame, positive or not. While it is positive, the screen
		// is flooded with flashColor on every frameSkip-th frame, which is every second frame with
		// the default of 2.
		if ((flashTimer--) > 0 && (flashTimer % frameSkip) == 0) {
			fillScreen(c, flashColor);
		}
		drawActors(c);
		drawHud(c);
		drawStageBanner(c, sceneIndex);
	}

	/**
	 * Insertion sort into a singly linked list through nextSorted: the walk stops at the first
	 * entry whose drawOrder is not smaller, so a new actor goes before equal ones. For example,
	 * A(5), B(3), C(5) visited in that order give B, C, A, and they are drawn in that order, so
	 * later entries cover earlier ones.
	 */
	public static void drawActors(Graphics c) throws IOException {
		// builds a list of drawable actors sorted by draw priority, then draws it
		int head = -1;
		int i = activeHead;
		while (i >= 0) {
			int sortVal = actorPool[i].drawOrder;
			// Actors with a negative drawOrder, or without the tested state bits, are left out
			// of this frame's list.
			if (sortVal >= 0 && actorPool[i].hasState(-2147483640)) {
				int iter = -1;
				int cur = head;
				while (cur >= 0 && actorPool[cur].drawOrder < sortVal) {
					iter = cur;
					cur = nextSorted[cur];
				}
				if (iter < 0)
					head = i;
				else
					nextSorted[iter] = i;
				nextSorted[i] = cur;
			}
			i = nextActive[i];
		}
		iterNext = head;
		while (iterNext >= 0) {
			actorPool[iterNext].draw(c);
			iterNext = nextSorted[iterNext];
		}

	}

	/**
	 * Each bar is a 54-pixel strip revealed by a clip whose width scales with a ratio of stats.
	 * With stats[0] = 30 and stats[1] = 120 the first bar is 30*54/120 = 13 pixels wide. The third
	 * bar is capped at 54, and the clip is restored so later drawing is not cut. Nothing is drawn
	 * until loadUiImages has filled hudImages[3].
	 */
	public static void drawHud(Graphics c) {
		if (!hudVisible) {
			return;
		}
		PlayerCharacter player = GameCanvas.playerActor;

		if (hudImages[3] != null) {
			hudImages[3].getHeight();
			c.drawImage(hudImages[3], 0, 0, 20);
			c.setClip(29, 7, player.stats[0] * 54 / player.stats[1], 3);
			c.drawImage(hudImages[0], 29, 7, 0);

			c.setClip(29, 12, player.stats[2] * 54 / player.stats[3], 3);
			c.drawImage(hudImages[1], 29, 12, 0);

			c.setClip(29, 17, Math.min(54, player.stats[35] * 54 / player.stats[11]),
					3);
			c.drawImage(hudImages[2], 29, 17, 0);

			c.setClip(0, 0, 240, 320);

			GameUtils.drawShadowedText(c, playerActor.levelText, 115, 5, 0,
					15921541, 11163418);
		}

	}

	/**
	 * Starts the current scene's own event script (Script.scriptData[0]), as an actor's event
	 * starts.
	 */
	public static void triggerSceneEvent() {
		Script.start(Script.scriptData[0]);
	}

	/**
	 * Every rect that contains the point adds its key bits, and hitButton ends as the last match
	 * in table order. Bits are only added here; pointerReleased clears them with KeyState.reset.
	 */
	public static void hitTestButtons(int hitX, int hitY) {
		for (int i = 0; i < buttonRects.length; i++) {
			if (GameUtils.isPointInRect(hitX, hitY, buttonRects[i])) {
				hitButton = i;
				KeyState.heldKeys |= buttonRects[i][5];
			}
		}
	}


	private static void drawStatusMenu(Graphics c) throws IOException {
		AniData.bindShared(ActorTables.sharedAnims);

		drawWorld(c);
		c.setClip(0, 0, 240, 320);
		GameUtils.fillQuad(c, 0, 0, 240, 320, 1614823488);
		SceneRenderer.draw(c);
	}

	/**
	 * Turns taps into keyPressed calls with raw codes, which keyPressed then maps through
	 * KeyState.keyCodeToMask. State 21 matches both the soft-key zones and the settings zones, and
	 * state 9 both the soft-key and help zones. In settings and pause, the first tap on an item
	 * selects it and a second tap on the same item sends key 5.
	 */
	static void handleMenuPointer(int px, int py) {
		if (showNotice) {
			instance.keyPressed(5);
		} else if (showConfirm) {
			if (isPointInBox(px, py, hitZones[9]))
				instance.keyPressed(6);
			else if (isPointInBox(px, py, hitZones[10]))
				instance.keyPressed(7);
		} else {
			if (currentState == 22 || currentState == 10 || currentState == 9 || currentState == 21
					|| currentState == 8)
			{
				if (isPointInBox(px, py, hitZones[0]))
					instance.keyPressed(6);
				else if (isPointInBox(px, py, hitZones[1]))
					instance.keyPressed(7);
			}
			if (currentState == 2)
			{
				if (isPointInBox(px, py, hitZones[2]))
					instance.keyPressed(1);
				else if (isPointInBox(px, py, hitZones[3]))
					instance.keyPressed(5);
				else if (isPointInBox(px, py, hitZones[4]))
					instance.keyPressed(2);
			}
			if (currentState == 21) {
				if (isPointInBox(px, py, hitZones[5]))
				{
					if (menuIndex == hitZones[5][4]) {
						instance.keyPressed(5);
					} else {
						menuIndex = hitZones[5][4];
					}
				} else if (isPointInBox(px, py, hitZones[6]))
				{
					if (menuIndex == hitZones[6][4]) {
						instance.keyPressed(5);
					} else {
						menuIndex = hitZones[6][4];
					}
				}
			}
			if (currentState == 9)
			{
				if (isPointInBox(px, py, hitZones[7]))
					instance.keyPressed(3);
				else if (isPointInBox(px, py, hitZones[8]))
					instance.keyPressed(4);
			}
			if (currentState == 7)
			{
				int nCheckRet = SceneRenderer.hitTest(px, py, hitZones2);
				if (nCheckRet >= 0) {
					if (menuIndex == nCheckRet) {
						instance.keyPressed(5);
					} else {
						menuIndex = nCheckRet;
					}
				}
			}
		}
	}

	/**
	 * States without a hook fall to default, so 9 has an enter hook but no leave hook, and 19, 22
	 * and 23 have none. Setting the current state again still runs its leave and enter hooks.
	 * Because update methods call this mid-frame, drawFrame checks that the state is unchanged
	 * before drawing.
	 */
	public static void setState(int state) {
		previousState = currentState;
		stateTimer = 0;
		switch (previousState) {
		case 0:
			leaveTitle();
			break;
		case 2:
			leaveMainMenu();
			break;
		case 3:
			leaveLoading();
			break;
		case 4:
			leaveGame();
			break;
		case 7:
			leavePause();
			break;
		case 8:
			leaveExit();
			break;
		case 10:
			leaveAbout();
			break;
		case 15:
			leaveDialog();
			break;
		case 16:
			leaveScript();
			break;
		case 17:
			leaveScroll();
			break;
		case 18:
			leaveChoice();
			break;
		case 20:
			leaveStatusMenu();
			break;
		case 26:
			leaveState26();
			break;
		default:
			break;
		}
		currentState = state;
		switch (state) {
		case 0:
			enterTitle();
			break;
		case 2:
			enterMainMenu();
			break;
		case 3:
			enterLoading();
			break;
		case 4:
			enterGame();
			break;
		case 7:
			enterPause();
			break;
		case 8:
			enterExit();
			break;
		case 9:
			enterHelp();
			break;
		case 10:
			enterAbout();
			break;
		case 15:
			enterDialog();
			break;
		case 16:
			enterScript();
			break;
		case 17:
			initScrolling();
			break;
		case 18:
			enterChoice();
			break;
		case 20:
			enterStatusMenu();
			break;
		case 21:
			enterSettings();
			break;
		case 26:
			enterState26();
			break;
		default:
			break;
		}
		MapDraw.dirty = true;
	}

	/**
	 * Mask 5 moves up and mask 10 moves down, wrapping at both ends; limit must be at least 1.
	 * With limit 4, moving up from 0 gives 3. The result is true after a mask-5 step and false
	 * otherwise, including after a mask-10 step.
	 */
	public static boolean moveSelection(int limit) {
		if (KeyState.isPressed(5)) {
			KeyState.reset();
			if (menuIndex == 0) {
				menuIndex = limit - 1;
			} else {
				menuIndex--;
			}
			return true;
		} else if (KeyState.isPressed(10))
		{
			KeyState.reset();
			if (menuIndex == limit - 1) {
				menuIndex = 0;
			} else {
				menuIndex++;
			}
		}
		return false;
	}

	/**
	 * The two modal flags take priority over the menu, so only one of the three branches handles a
	 * frame's key.
	 */
	public static void handleMenuKey(int index) {
		if (showNotice) {
			if (KeyState.hasPressed()) {
				KeyState.reset();
				showNotice = false;
			}

		} else if (showConfirm) {
			if (KeyState.isPressed(20608)) {
				KeyState.reset();
				resetSaveData();
				startMode = SLOT_KIND_0;
				startSceneLoad(0);
				showConfirm = false;
			} else if (KeyState.isPressed(40960)) {
				KeyState.reset();
				showConfirm = false;
			}
		} else if (KeyState.isPressed(20608)) {
			KeyState.reset();
			switch (index) {
			case 0:
				if (hasSave) {
					showConfirm = true;
				} else {
					resetSaveData();
					startMode = SLOT_KIND_0;
					startSceneLoad(0);
				}
				break;
			case 1:
				// The save is loaded before the scene load starts, and startSceneLoad gets
				// whatever sceneIndex holds after loadSave returns.
				if (SaveData.loadSave(SaveData.STORE_NAME, 1)) {
					startMode = SLOT_KIND_1;
					startSceneLoad(sceneIndex);
				} else {
					showNotice = true;
				}
				break;
			case 2:
				setState(9);
				break;
			case 3:
				setState(10);
				break;
			case 4:
				setState(21);
				break;
			case 5:
				setState(8);
				break;
			}
		}
	}

	/**
	 * The portrait is created once per dialog, since leaveDialog clears portraitPlayer. Direction -1 or
	 * a negative portraitAnim means no portrait. dialogMode 1 places it at x 200 instead of x 30.
	 */
	public static void setupPortrait(int direction) {
		if (direction != -1 && ActorTables.portraitAnim >= 0) {
			short type = ActorTables.portraitAnim;
			int x = 30;
			if (dialogMode == 1) {
				x = 200;
			}
			if (portraitPlayer == null) {
				AniData data = ActorTables.animations[type];
				portraitPlayer = new AniPlayer(data, x, 242, direction);
			}
		}
	}

	/**
	 * Column 1 of the style row picks one of three fonts; values other than 1 and 2 fall through
	 * to the default font.
	 */
	public static Font getFont(int vid) {
		Font font;
		switch (ActorTables.textStyles[vid][1]) {
		default:
		case 0:
			font = UiConstants.FONT_DEFAULT;
			break;
		case 1:
			font = UiConstants.FONT_PLAIN;
			break;
		case 2:
			font = UiConstants.FONT_LARGE;
			break;
		}
		return font;
	}


	/**
	 * Slot 0 is fixed at 20. Other slots index UiConstants.LIST_VALUES_A, so they must be within
	 * that table.
	 */
	public static int getSlotOffset(int slot) {
		int i;

		switch (slot) {
		case 0:
			i = 20;
			break;
		default:
			i = UiConstants.LIST_VALUES_A[slot];
			break;
		}

		return i;
	}

	/**
	 * KeyState.heldKeys is the bit set of held keys. The whole set after this change is queued,
	 * not just this key.
	 */
	public static void pressKey(int key) {
		KeyState.heldKeys |= key;
		if (Settings.logKeys) {
			System.out.print("press -----> ");
		}
		KeyState.enqueue(KeyState.heldKeys);
	}

	/**
	 * Splits text by TextRenderer character widths. '&' forces a break, and '$' breaks and
	 * switches later lines to 3353554, while the line it ends keeps the entry color. Lines are 18
	 * pixels apart, shifted by start for scrolling, and the result is 18 times the line count.
	 * Anchor 17 centres, 20 draws from x, and any other anchor only advances. maxChars below zero
	 * means no truncation.
	 */
	public static int drawTextBoxColored(Graphics c, String text, int start, int x, int y, int width, int height,
			int anchor, int maxChars) {
		int color = c.getColor();
		if (maxChars >= 0 && maxChars < text.length()) {
			text = text.substring(0, maxChars);
		}

		int lineW = 0;
		String lineStr = null;
		int lineStart = 0;
		int curY = y;
		int currX = x;
		int colorSwitch = 0;
		int fontY = 0;
		for (int i = 0; i < text.length(); i++) {
			char c0 = text.charAt(i);
			lineW = TextRenderer.charWidth(c0) + lineW;
			if (c0 == '&') {
				lineStr = text.substring(lineStart, i);
				lineW = 0;
				lineStart = i + 1;
			}
			else if (c0 == '$') {
				// '$' ends the line and switches the remaining text to the highlight color
				lineStr = text.substring(lineStart, i);
				lineW = 0;
				colorSwitch = 1;
				lineStart = i + 1;
			} else {
				// The overflowing character is pushed back by i-- so it opens the next line. With
				// width 30 and 12-pixel glyphs, "abc" gives 12, 24, then 36, so the line is "ab"
				// and c starts the next one.
				if (lineW > width) {
					i--;
					lineStr = text.substring(lineStart, i + 1);
					lineW = 0;
					lineStart = i + 1;
				} else {
					if (i == text.length() - 1) {
						lineStr = text.substring(lineStart, i + 1);
						lineW = 0;
					}
				}
			}
			if (lineStr != null) {
				c.setClip(x, y, width, height);
				switch (anchor) {
				case 17:
					currX = x + width / 2;
					TextRenderer.drawTextColored(c, lineStr, currX, curY + start, anchor, color);
					break;
				case 20:
					TextRenderer.drawTextColored(c, lineStr, currX, curY + start, anchor, color);
					break;
				}
				fontY = curY + 18;
				if (colorSwitch != 0) {
					color = 3353554;
				}
				c.setClip(0, 0, 240, 320);
				lineStr = null;
				curY = fontY;
			}
		}
		return fontY - y;
	}

	/**
	 * dim holds {unused, x, y, width, height}, the same layout as dialogBoxRect; dim[0] is not
	 * read.
	 */
	public static int drawTextBox(Graphics c, String str, int skipLines, int dim[], int anchor) {
		return drawTextBlock(c, str, skipLines, dim[1], dim[2], dim[3], dim[4], anchor);
	}

	public static int drawTextBoxLines(Graphics c, String str, int skipLines, int dim[], int anchor, int maxChars) {
		return drawTextBoxColored(c, str, skipLines, dim[1], dim[2], dim[3], dim[4], anchor, maxChars);
	}

	// one bit per 256x256 map cell covered by the box, rows laid out by map width
	public static long computeActorMask(short abox[]) {
		// The box is {left, top, right, bottom} in pixels, clamped to the map, and bit index is
		// row * cols + col. For a 1024-pixel-wide map, cols is 4; a box from x 300 to 600 on row 0
		// covers columns 1 and 2, giving mask 6.
		int x0 = 0;
		int x1Max = mapDraw.mapData.pixelWidth - 1 >> 8;
		int y1 = mapDraw.mapData.pixelHeight - 1 >> 8;
		int x1 = abox[2] >> 8;
		if (x1 > x1Max) {
			x1 = x1Max;
		}
		int bottom = abox[3] >> 8;
		if (bottom <= y1) {
			y1 = bottom;
		}
		int y0 = abox[1] >> 8;
		if (y0 < 0) {
			y0 = 0;
		}
		int left = abox[0] >> 8;
		if (left >= 0) {
			x0 = left;
		}
		int cols = x1Max + 1;
		long mask = 0L;
		long bit = 1L << (y0 * cols);
		for (; y0 <= y1; y0++) {
			for (int x = x0; x <= x1; x++) {
				mask |= bit << x;
			}
			bit <<= cols;
		}
		return mask;
	}

	/**
	 * Takes the head of the free list, builds the matching Actor subclass there, and on a
	 * successful bindSlot moves the slot to the head of the active list. A non-negative key is a
	 * table actor id and is recorded in actorSlots. A negative key has no table entry and uses
	 * pendingType. If bindSlot refuses, it returns null and the slot stays on the free list.
	 */
	public static Actor allocActor(int key, boolean force) {
		Settings.check(freeHead >= 0, "No available actor shells!");
		Settings.check(key < 0 || actorSlots[key] < 0, "actor #" + key + " has been already activated.");
		short slot = (short) freeHead;
		if (slot >= 0) {
			// The shell is built first; bindSlot then decides whether it may take the slot.
			createActorFromTable(key, slot, force);
		}
		Actor result;
		if (slot < 0) {
			result = null;
		} else if (actorPool[slot].bindSlot(slot, key, force)) {
			if (key >= 0) {
				actorSlots[key] = slot;
			}
			// Pops the slot from the free list and pushes it at the active head, so walks from
			// activeHead meet the newest actors first.
			freeHead = nextActive[slot];
			if (freeHead >= 0) {
				prevActive[freeHead] = -1;
			}
			nextActive[slot] = activeHead;
			if (activeHead >= 0) {
				prevActive[activeHead] = slot;
			}
			activeHead = slot;
			Settings.countActor();
			result = actorPool[slot];
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Reopening the options always starts with row 0 selected and unscrolled.
	 */
	private static void setDialogMode(byte visible, byte end) {
		dialogVisible = visible;
		dialogEnd = end;
		dialogRow = 0;
		dialogScroll = 0;
	}

	/**
	 * Persistence order matters. saveActiveActors first copies live fields into the table, and
	 * saveActorStates then stores them under the scene being left; both run before startSceneLoad
	 * changes sceneIndex. A true runTimeline makes finishLoad enter script state 16 instead of
	 * play.
	 */
	public static void startTransition(int targetScene, int x, int y, int facing, boolean runTimeline) {
		spawnX = x;
		spawnY = y;
		spawnFacing = facing;
		spawnFlag = runTimeline;
		saveActiveActors();
		saveActorStates(sceneIndex);
		startMode = SLOT_KIND_2;
		startSceneLoad(targetScene);
	}

	public static final void storeActorState(int sliceIndex, int workSlotIdx, int actorId, short is[]) {
		// The arguments go to packActorKey as kind, scene and actor id; storing again under the
		// same key replaces the earlier snapshot.
		actorStateMap.put(String.valueOf(packActorKey(sliceIndex, workSlotIdx, actorId)), is);
	}

	public static void drawFrameBorder(Graphics c, int height) {
		// fillRegion is given color 0, y 0 and the band height, so both bands are solid black;
		// three shaded lines mark the inner edge of each.
		fillRegion(c, 0, 0, height);
		c.setColor(11387335);
		c.drawLine(0, height + 2, 240, height + 2);
		c.setColor(12897486);
		c.drawLine(0, height + 1, 240, height + 1);
		c.setColor(14279397);
		c.drawLine(0, height, 240, height);
		fillRegion(c, 0, 320 - height, height);
		c.setColor(11387335);
		c.drawLine(0, 320 - height, 240, 320 - height);
		c.setColor(12897486);
		c.drawLine(0, 320 - height - 1, 240, 320 - height - 1);
		c.setColor(14279397);
		c.drawLine(0, 320 - height - 2, 240, 320 - height - 2);
	}

	public static void fillRegion(Graphics c, int color, int y, int h) {
		c.setClip(0, y, 240, h);
		c.setColor(color);
		c.fillRect(0, y, 240, h);
		c.setClip(0, 0, 240, 320);
	}

	/**
	 * Lays out one page of dialogText, from dialogFrom to dialogTo, character by character. Before
	 * each character, the first sign triple placed at that index is applied: kind 0 breaks the
	 * line, 1 plays an animation on dialogActor, 2 switches color and font by style, and 3 resets
	 * them to style 0. A positive highlightLine first paints a red row bar.
	 */
	public static void drawDialogText(Graphics c, int maxLines, int highlightLine, int[] box, int shadowColor) {
		int drawX = box[1] + 4;
		int drawY = box[2] + 4;
		int drawnLines = 0;
		if (highlightLine > 0) {
			c.setColor(0xff0000);
			c.fillRect(drawX, UiConstants.ROW_HEIGHT * highlightLine + drawY, box[3], UiConstants.ROW_HEIGHT);
		}
		c.setColor(textColor);
		c.setFont(UiConstants.FONT_DEFAULT);

		for (int i = dialogFrom; i < dialogTo; i++) {
			boolean appoint = false;
			// only the first sign placed at this character is applied
			int eventIndex = 0;
			for (int signIdx = 0; signIdx < dialogEvents.length / 3; signIdx++, eventIndex += 3) {
				if (i != dialogEvents[eventIndex + EVENT_0]) {
					continue;
				}
				switch (dialogEvents[eventIndex + EVENT_1]) {
				case 0:
					appoint = true;
					break;
				case 1:
					if (dialogActor != null) {
						dialogActor.playPublicAnim(dialogEvents[eventIndex + 2] - 1);
					}
					break;
				case 2:
					short style = dialogEvents[eventIndex + 2];
					c.setColor(getColor(style));
					c.setFont(getFont(style));
					break;
				case 3:
					c.setColor(getColor(0));
					c.setFont(getFont(0));
					break;
				default:
					System.out
							.println("matchDialogSign():no match the dialog text sign = " + dialogEvents[signIdx + 1]);
					break;
				}
				break;
			}
			char txt = dialogText.charAt(i);
			// A sign-0 break, or a glyph that would pass the right edge, starts a new row. Once
			// the row count reaches maxLines, dialogTo is cut to i, so the next page starts at
			// this character; the continue then ends the loop because i+1 exceeds the new bound.
			if (appoint || c.getFont().charWidth(txt) + drawX > box[1] + box[3]) {
				drawnLines++;
				drawX = box[1] + 4;
				drawY += UiConstants.ROW_HEIGHT;
				if (drawnLines >= maxLines) {
					dialogTo = i;
					continue;
				}
			}
			// savedColor keeps the sign color while the outline is drawn in four directions. The
			// last value is left here after the loop, and updateDialog copies it into textColor so
			// the next page keeps the current color.
			savedColor = c.getColor();
			if (shadowColor >= 0) {
				c.setColor(shadowColor);
				c.drawChar(txt, drawX + 1, drawY, 20);
				c.drawChar(txt, drawX - 1, drawY, 20);
				c.drawChar(txt, drawX, drawY + 1, 20);
				c.drawChar(txt, drawX, drawY - 1, 20);
			}
			c.setColor(savedColor);
			c.drawChar(txt, drawX, drawY, 20);
			drawX += c.getFont().charWidth(txt);
			// Reaching the last character marks the page as final; updateDialog compares dialogTo
			// with the text length to know this.
			if (i == dialogText.length() - 1) {
				dialogTo = dialogText.length();
			}
		}
		savedColor = c.getColor();
	}

	private static void drawStringTable(Graphics c, StringTable textPool, int x, int y, int count) {
		drawStringTableColored(c, textPool, x, y, count, 16764672, 16764672);
	}


	/**
	 * Shows page pageIndex of count entries, whose keys are "0", "1" and so on. With count 99,
	 * pageIndex 0 and 40 entries, entries 0 to 39 are drawn 1.5 line heights apart.
	 */
	private static void drawStringTableColored(Graphics c, StringTable textPool, int x, int y, int count, int color1,
			int color2) {
		int start = count * pageIndex;
		int end = ((
				pageIndex + 1) * count >= textPool.entryCount
						?
						textPool.entryCount
								:
								(pageIndex + 1) * count);
		for (int i = start + 0; i < end; i++) {
			drawTextShadowedLine(c, textPool.getString("" + i, " "), x, y + (lineHeight + (lineHeight >> 1)) * (i - start),
					0, color1, color2);
		}
	}

	/**
	 * Soft-key labels on the bottom row: anchor 20 places the left label from x 0, anchor 24
	 * right-aligns the other at x 240. A null label is skipped.
	 */
	public static void drawButtonPair(Graphics c, String left, String right, int color1, int color2) {
		c.setClip(0, 0, 240, 320);
		if (left != null) {
			GameUtils.drawShadowedText(c, left, 0, 320 - UiConstants.ROW_HEIGHT, 20,
					color1, color2);
		}
		if (right != null) {
			GameUtils.drawShadowedText(c, right, 240, 320 - UiConstants.ROW_HEIGHT, 24,
					color1, color2);
		}
	}

	/**
	 * Same paging rules as drawDialogText, but sign kind 1 does nothing, text starts at the box
	 * edge with no 4-pixel margin, and frameSize caps the rows.
	 */
	private static void drawDialogTextWithSigns(Graphics c, String str, short dialogSignRows[], int frameSize, int[] box,
			int color) {
		int x = box[1];
		int y = box[2] + 3;
		int sum = 0;
		c.setColor(textColor);
		c.setFont(UiConstants.FONT_DEFAULT);
		for (int i = dialogFrom; i < dialogTo; i++) {
			boolean flag = false;
			// only the first sign placed at this character is applied
			for (int j = 0; j < dialogSignRows.length / 3; j++) {
				if (i != dialogSignRows[3 * j + EVENT_0]) {
					continue;
				}
				switch (dialogSignRows[3 * j + EVENT_1]) {
				case 0:
					flag = true;
					break;
				case 1:
					break;
				case 2:
					int dialogSignVal = dialogSignRows[3 * j + EVENT_2];
					c.setColor(getColor(dialogSignVal));
					c.setFont(getFont(dialogSignVal));
					break;
				case 3:
					c.setColor(getColor(0));
					c.setFont(getFont(0));
					break;
				default:
					System.out.println(
							"matchDialogSign():no match the dialog text sign = " + dialogSignRows[j + 1]);
					break;
				}
				break;
			}
			char c1 = str.charAt(i);

			if (flag || ((x + c.getFont().charWidth(c1)) > box[1] + box[3])) {
				sum++;
				x = box[1];
				y += UiConstants.ROW_HEIGHT;
				if (sum >= frameSize) {
					dialogTo = i;
					continue;
				}
			}
			savedColor = c.getColor();
			if (color >= 0) {
				c.setColor(color);
				c.drawChar(c1, x + 1, y, 20);
				c.drawChar(c1, x - 1, y, 20);
				c.drawChar(c1, x, y + 1, 20);
				c.drawChar(c1, x, y - 1, 20);
			}
			c.setColor(savedColor);
			c.drawChar(c1, x, y, 20);
			x += c.getFont().charWidth(c1);
			if (i == str.length() - 1) {

				dialogTo = str.length();
			}
		}
	}

	/**
	 * Draws dialogVisible rows starting at dialogScroll, each ROW_HEIGHT below the last; the row
	 * equal to dialogRow uses color 0xFFFF.
	 */
	private static void drawDialogChoices(Graphics c, int box[], int normalColor, int c1) {
		int x = box[1];
		int y = box[2] + 3;
		int n = box[3];
		int boxHeight = box[4];
		int h = UiConstants.ROW_HEIGHT;
		for (int i = dialogScroll; i < dialogVisible + dialogScroll; i++) {
			if (dialogRow == i) {
				GameUtils.drawScrollingText(c, dialogLines[i], x, y + (i - dialogScroll) * h, n, UiConstants.ROW_HEIGHT,
						0xFFFF, c1);
			} else {
				GameUtils.drawScrollingText(c, dialogLines[i], x, y + (i - dialogScroll) * h, n, UiConstants.ROW_HEIGHT,
						normalColor, c1);
			}
		}
	}

	public static boolean isPointInBox(int j, int k, short rect[]) {
		// Only the first four values are copied, so the extra value in hitZones rows never reaches
		// the test.
		return GameUtils.containsPoint(j, k, new short[] { rect[0], rect[1], rect[2], rect[3] });
	}


	/**
	 * Advances before drawing, unlike drawAnimationFrame, and reports true once the player has set
	 * FLAG_ENDED.
	 */
	public static boolean drawAnimation(Graphics c, AniPlayer ani) throws IOException {
		boolean flag = false;
		if (ani != null) {
			ani.update();
			ani.draw(c, null);
			if (ani.isFlagSet(AniPlayer.FLAG_ENDED)) {
				flag = true;
			}
		}
		return flag;
	}

	private static void enterState26() {
	}

	private static void updateState26() {
	}

	private static void leaveState26() {
	}

	private static void enterTitle() {
	}

	private static void leaveTitle() {
		titleImage = null;
	}

	/**
	 * The title state lasts a single frame: it goes straight to the sound prompt, state 22.
	 */
	private static void updateTitleState() {
		if (!SaveData.hasSave()) {
			menuIndex = 0;
		}
		setState(22);
	}

	/**
	 * Places the cursor on index 1, the save-loading item, when a save exists; the title image
	 * loads on entry and is dropped on leaving.
	 */
	private static void enterMainMenu() {
		titleImage = GameUtils.loadBinImage("b");
		if (SaveData.hasSave()) {
			hasSave = true;
			menuIndex = 1;
		} else {
			hasSave = false;
			menuIndex = 0;
		}

		SoundPlayer.playLoop(SoundLoader.trackForScene(-1), -1);
	}

	private static void leaveMainMenu() {
		titleImage = null;
	}

	private static void updateMainMenu() {
		moveSelection(menuItems.length);
		handleMenuKey(menuIndex);
	}

	private static void reservedStep() {
	}

	private static void enterExit() {
	}

	private static void leaveExit() {
	}

	/**
	 * Mask 20608 exits the application; mask 40960 returns to the state that opened the prompt.
	 */
	private static void updateExit() {
		if (KeyState.isPressed(20608)) {
			KeyState.reset();
			exitGame();
		} else if (KeyState.isPressed(40960)) {
			KeyState.reset();
			setState(previousState);
		}
	}

	private static void startLoadThread() {
		new LoadThread().start();
	}

	/**
	 * Starts from the screen centre, Camera plus (120, 160), in fixed point, and aims a moveSpeed
	 * velocity at targetX/targetY, which must be set before entering state 17. Frames = distance /
	 * pixel speed: 100 pixels at 1280 (5 pixels) takes 20 frames.
	 */
	private static void initScrolling() {
		camX = Camera.x + 120 << 8;
		camY = Camera.y + 160 << 8;
		int nowDegree = GameUtils.angleOf(targetX - camX, targetY - camY);
		scrollDx = GameUtils.cosFixed(moveSpeed, nowDegree);
		scrollDy = GameUtils.sinFixed(moveSpeed, nowDegree);
		if (moveSpeed <= 0) {
			moveSpeed = 1280;
		}
		scrollFrames = GameUtils.distanceApprox(Math.abs(camX - targetX) >> 8, Math.abs(camY - targetY) >> 8)
				/ (moveSpeed >> 8);
	}

	private static void leaveScroll() {
	}

	/**
	 * When the frame count runs out, control goes back to the script state 16; until then, the
	 * world keeps updating each frame.
	 */
	private void updateScrolling() {
		if (scrollFrames == 0) {
			setState(16);
		} else {
			scrollFrames--;
			camX += scrollDx;
			camY += scrollDy;
			Camera.moveTo(camX >> 8, camY >> 8);
			updateWorld();
		}
	}

	/**
	 * Rebuilds the pool for a freshly loaded scene. resetActorPool must come before
	 * resetActorLinks, which writes activeSlot on the new shells. The player is allocated first, so
	 * it takes free slot 0 under table id playerSlot.
	 */
	public static void initActors() {
		resetActorPool();
		resetActorLinks();
		// A slot of -1 marks every table actor inactive for the new scene; the cell mask is
		// precomputed once per scene from the table box.
		for (int i = 0; i < ActorTables.actorCount; i++) {
			actorSlots[i] = -1;
			readBox(i, Actor.tmpRectA);
			actorMasks[i] = computeActorMask(Actor.tmpRectA);
		}

		Actor.cameraAreaFlags = 0;
		Camera.bounded = false;

		GameEffects.reset();
		allocActor(playerSlot, true);
		playerActor.initialize();

		Script.active = false;
		playerActor.updateCamera();
		Camera.follow(false);
		Script.animLocks = 0;
		Script.moveLocks = 0;
		needRedraw = true;
		GameEffects.effectTicks = 0;
		GameEffects.effectPhase = 0;


		KeyState.reset();
		// needRedraw is still true here, so the first visible-range update after a load covers the
		// whole view.
		mapDraw.updateVisibleRange(Camera.x, Camera.y, needRedraw);
		System.gc();
		SceneRenderer.player = playerActor;
	}

	/**
	 * updateActors runs first so that the actors in view exist before saved states are applied to
	 * them.
	 */
	public static void finishLoad() {
		updateActors();
		switch (startMode) {
		case SLOT_KIND_0:
			playerActor.resetForNewGame();

			// If activating actors already started a dialog, script or choice, that state is kept
			// instead of switching to play.
			if (currentState != 15 && currentState != 16 && currentState != 18) {
				setState(4);
			}
			break;
		case SLOT_KIND_1:
			playerActor.copyStateFrom(SaveData.savedPlayer);
			playerActor.setPlayerSide(SaveData.savedSide, false);
			playerActor.posX = SaveData.savedPlayer.posX;
			playerActor.posY = SaveData.savedPlayer.posY;
			playerActor.updateCamera();
			Camera.follow(false);
			restoreActorStates(sceneIndex);
			if (currentState != 15 && currentState != 16 && currentState != 18) {
				setState(4);
			}
			break;
		case SLOT_KIND_2:
			playerActor.setPlayerSide(playerActor.stats[37], false);
			playerActor.setPixelPos(spawnX, spawnY);
			playerActor.setFacing(playerActor.toDirection(spawnFacing));

			playerActor.setStateWithAnim(0, -1, true);
			updateActors();
			restoreActorStates(sceneIndex);
			playerActor.updateCamera();
			Camera.follow(false);
			if (spawnFlag) {
				setState(16);
			} else {
				setState(4);
			}
			break;
		}
		// Flags whose type is 2 are cleared on every scene load.
		for (int i = 0; i < Script.flags.length; i++) {
			if (Script.flagTypes[i] == 0x2) {
				Script.flags[i] = 0;
			}
		}
		KeyState.reset();
		Camera.follow(false);

		SoundPlayer.playLoop(SoundLoader.trackForScene(sceneIndex), -1);
	}

	/**
	 * Only missing UI images are loaded; the counters must be zero before the loader thread starts
	 * stepping.
	 */
	private static void enterLoading() {
		SoundPlayer.releaseStream();

		loadUiImages();

		loadStep = 0;
		loadProgress = 0;
		startLoadThread();
	}

	private static void leaveLoading() {
		GameEffects.clear();
		loadingImage = null;
	}

	private static void updateLoading() {
		loadProgress += 3;
		if (loadProgress > PROGRESS_MAX) {
			loadProgress = PROGRESS_MAX;
		}
		// Both counters must reach 100, so the load finishes on the painting thread no earlier
		// than 34 frames after entry; with 70 ms frames that is about 2.4 seconds.
		if (loadProgress >= PROGRESS_MAX && loadStep >= PROGRESS_MAX) {
			loadProgress = 0;
			finishLoad();
		}
	}
	static void enterHelp() {
		helpScroll = 20;
	}

	static void resetHelpScroll() {
		helpScroll = 0;
	}

	/**
	 * Mask 40960 returns to the caller state. Masks 8 and 4 step index up and down within 0 and
	 * optionCount - 1.
	 */
	static void updateHelp() {
		if (KeyState.isPressed(40960)) {
			KeyState.reset();
			setState(previousState);
		}
		if (KeyState.isPressed(8)) {
			KeyState.reset();
			if (index < optionCount - 1) {
				index++;
			}
		} else if (KeyState.isPressed(4)) {
			KeyState.reset();
			if (index > 0) {
				index--;
			}
		}
	}
	public static void releaseKey(int key) {
		// Clears the key's bits and queues the remaining held set, mirroring pressKey.
		KeyState.heldKeys &= ~key;
		if (Settings.logKeys) {
			System.out.print("release <----- ");
		}
		KeyState.enqueue(KeyState.heldKeys);
	}

	public static short getActorClassId(int slot) {
		if (slot < 0) {
			return -1;
		}
		// The first value of an actor's table record is its class id; negative slots give -1.
		return ActorTables.actorData[ActorTables.actorOffsets[slot] + 0];
	}

	public static void preparePendingType(int slot) {
		// Sets the class for the next allocation with a negative key.
		pendingType = ActorTables.classType[getActorClassId(slot)];
	}

	/**
	 * Reverse of allocActor: unlink from the active list, moving activeHead if the slot was first,
	 * and push the slot onto the free list. If releaseSlot refuses, nothing changes and null is
	 * returned.
	 */
	public static Actor deactivateActor(int slot) {
		// typeId is read before releaseSlot so the table mapping can be cleared afterwards.
		int id = actorPool[slot].typeId;
		Settings.check(id < 0 || actorSlots[id] >= 0, "actor " + id + " has not been activated yet.");
		Actor result = null;
		if (actorPool[slot].releaseSlot()) {
			if (id >= 0) {
				actorSlots[id] = -1;
			}
			if (prevActive[slot] >= 0) {
				nextActive[prevActive[slot]] = nextActive[slot];
			} else {
				activeHead = nextActive[slot];
			}
			if (nextActive[slot] >= 0) {
				prevActive[nextActive[slot]] = prevActive[slot];
			}
			prevActive[slot] = -1;
			nextActive[slot] = freeHead;
			if (freeHead >= 0) {
				prevActive[freeHead] = (short) slot;
			}
			freeHead = (short) slot;
			Settings.activeActorCount--;
			if (Settings.logActors) {
				Settings.log(" -- _active_actors_count " + Settings.activeActorCount);
			}
			result = actorPool[slot];
		}
		return result;
	}

	public static Actor getActiveActor(int typeId) {
		// Activates the actor on demand with force set, which bypasses the kind-bit-2 refusal in
		// createActorFromTable.
		if (actorSlots[typeId] < 0) {
			allocActor(typeId, true).initialize();
		}
		return actorPool[actorSlots[typeId]];
	}

	/**
	 * Returns the first group whose member list contains typeId, scanning groups in order, or -1.
	 */
	public static int findActorGroup(int typeId) {
		for (int i = 0; i < ActorTables.groupCount; i++) {
			for (int j = 0; j < ActorTables.groupSizes[i]; j++) {
				if (ActorTables.groupMembers[i][j] == typeId) {
					return i;
				}
			}
		}

		return -1;
	}

	public static void startSceneLoad(int newState) {
		// The parameter is a scene index, not a state. prevScene keeps the old scene so that load
		// step 1 can free its animations.
		prevScene = sceneIndex;
		sceneIndex = newState;
		setState(3);
	}

	/**
	 * For every table actor whose kind has bits 4 and 16, stores the table fields listed in
	 * getActionLists()[0], followed by the live stats listed in [1], under packActorKey(0,
	 * sliceIndex, id).
	 */
	public static final void saveActorStates(int sliceIndex) {
		Actor actor = null;
		for (int workSlotIdx = ActorTables.actorCount - 1; workSlotIdx >= 0; workSlotIdx--) {
			// Field 2 of a record is the kind word, and only kinds with both bit 4 and bit 16 are
			// stored.
			short kind = ActorTables.actorData[ActorTables.actorOffsets[workSlotIdx] + 2];
			boolean bool = (kind & 4) == 4 && (kind & 16) == 16;
			if (bool) {
				byte istt[][] = Actor.getActionLists();
				if (actorSlots[workSlotIdx] >= 0) {
					actor = actorPool[actorSlots[workSlotIdx]];
				} else {
					actor = null;
				}
				if (istt != null) {
					int k = 0;
					int l = 0;
					if (istt[0] != null) {
						l = istt[0].length;
					}
					if (istt[1] != null) {
						k = istt[1].length;
					}
					// When the actor is inactive, the stat part of the array stays zero-filled,
					// because the array is sized for both lists.
					short as[] = new short[l + k];
					int i1 = 0;
					if (istt[0] != null) {
						for (int j1 = 0; j1 < l; j1++) {
							// List values are read as unsigned bytes and used as field offsets
							// inside the actor's record.
							as[i1++] = ActorTables.actorData[(istt[0][j1] & 0xff)
									+ ActorTables.actorOffsets[workSlotIdx]];
						}
					}
					if (istt[1] != null && actor != null) {
						for (int j1 = 0; j1 < k; j1++) {
							as[i1++] = actor.stats[istt[1][j1]];
						}
					}

					storeActorState(SLOT_KIND_0, sliceIndex, workSlotIdx, as);
				}
			}
		}
	}

	/**
	 * Decodes each key back into kind (bits 30-31), scene (bits 24-29) and actor id, and handles
	 * only kind 0 entries of scene mapIdx. Table fields go through Actor.setStatAt. Fields 2, 8,
	 * 9, 7 and 3 are also pushed into the live actor as flags, pixel position shifted into 24.8,
	 * action and state.
	 */
	private static final void restoreActorStates(int mapIdx) {
		Enumeration enumeration = actorStateMap.keys();
		restore: while (enumeration.hasMoreElements()) {
			String str = (String) enumeration.nextElement();
			int i = Integer.parseInt(str);
			if (mapIdx != ((i >> 24) & 0x3f)) {
				continue;
			}
			int actorId = (i & 0xffffff);
			short as[] = (short[]) actorStateMap.get(str);
			switch ((i >> 30) & 0x3) {
			case SLOT_KIND_0:
			{
				if (actorSlots[actorId] < 0) {
					System.out.println("永久性对象没有全局激活，actorId = " + actorId);
					// an inactive persistent actor ends the whole restore pass
					break restore;
				}
				Actor actor = actorPool[actorSlots[actorId]];
				if (actor != null && actor.hasState(-2147483628)) {
					byte dats[][] = Actor.getActionLists();
					if (dats != null) {
						int idx = 0;
						if (dats[0] != null) {
							int j2 = dats[0].length;
							for (int i1 = 0; i1 < j2; i1++) {
								short ss1 = as[idx++];
								Actor.setStatAt(actor.typeId, (short) dats[0][i1], ss1);
								if (dats[0][i1] == 2) {
									actor.flags = ss1;
								}
								else if (dats[0][i1] == 8) {
									actor.posX = ss1 << 8;
								}
								else if (dats[0][i1] == 9) {
									actor.posY = ss1 << 8;
								}
								else if (dats[0][i1] == 7) {
									actor.actionId = ss1;
									actor.setAction(actor.actionId);
								}
								else if (dats[0][i1] == 3) {
									actor.state = ss1;
									actor.changeState(actor.state);
								}
							}
						}
						// After the table restore, an actor whose state now carries the tested
						// release bits is released, and its stats are not restored.
						if (actor.hasState(-2147483520)) {
							actor.releaseActor(false);
							continue;
						}
						if (dats[1] != null) {
							int j2 = dats[1].length;
							for (int i1 = 0; i1 < j2; i1++) {
								actor.stats[dats[1][i1]] = as[idx++];
							}
						}

						System.out.println("更改对象，actorID = " + actor.typeId);
					}
				}
				continue;
			}
			default:
				continue;
			}
		}
	}

	public static int drawTextBlock(Graphics c, String string, int i, int j, int k, int l, int i1, int j1) {
		// maxChars -1 turns off truncation.
		return drawTextBoxColored(c, string, i, j, k, l, i1, j1, -1);
	}

	public static final void createActorFromTable(int i, int j, boolean flag) {
		// A negative key builds only when forced, and so does a table actor whose kind has bit 2.
		// The class type picks the subclass, and unknown types get a plain Actor unless the slot
		// already holds playerActor. When the type is negative, nothing is built and the slot
		// keeps its old shell.
		if (i < 0 && !flag) {
			return;
		}
		int i1;
		if (i >= 0) {
			if ((ActorTables.actorData[ActorTables.actorOffsets[i] + 2] & 2) != 0 && !flag) {
				return;
			}
			i1 = ActorTables.classType[(ActorTables.actorData[ActorTables.actorOffsets[i] + 0])];
		} else {
			i1 = pendingType;
		}
		if (i1 >= 0) {

			switch (i1) {
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
			case 103:
			case 104:
			case 1000:
				actorPool[j] = new CoinStage();
				break;

			case 4:
			case 100:
			case 101:
			case 102:
			case 105:
				actorPool[j] = new EnemyBrain();
				break;

			case 2:
				actorPool[j] = new BonusStage();
				break;

			default:
				if (actorPool[j] != playerActor) {
					actorPool[j] = new Actor();
				}
			}
			// activeSlot -1 leaves the shell unbound for bindSlot. pendingType is cleared after
			// any successful build, table keys included.
			actorPool[j].activeSlot = -1;
			if (pendingType >= 0) {
				pendingType = -1;
			}
		}
	}

	public static void fillScreen(Graphics canvas, int color) {
		// Resets the clip as well, so an earlier clip cannot limit the fill.
		canvas.setColor(color);
		canvas.setClip(0, 0, 240, 320);
		canvas.fillRect(0, 0, 240, 320);
	}

	public static void drawAnimationFrame(Graphics c, AniPlayer ani) throws IOException {
		// Draws the current frame and then advances, after rebinding the shared animations.
		AniData.bindShared(ActorTables.sharedAnims);
		if (ani != null) {
			ani.draw(c);
			ani.update();
		}
	}

	public static boolean hasSceneFeature(byte mask) {
		return (ActorTables.featureFlags & mask) != 0;
	}

	private static void leaveScript() {
		// Clears keys so the press that ended the script does not also act in the next state.
		Script.active = false;
		KeyState.reset();
	}

	private static void updateScript() {
		Script.update();
	}

	public static void exitGame() {
		CMIDlet.instance.exit(true);
	}

	// performs the loading work scheduled for the current step and advances the step
	private static int updateLoadStep() {
		// Steps not listed only advance the counter, so a full load takes 100 calls. Step 1 frees
		// the old scene, 15 loads the map and scripts, 25 lists animations, 59 loads them, 80
		// loads scene tables and 99 shows the banner and builds actors. The memory figures print
		// the free-memory drop divided by 1023.
		if (loadStep == 1) {
			if (loadStep == 1) {
				releaseGameData(false);
				if (prevScene != -1) {
					sceneAnimIds = AniData.listToRelease(prevScene);
					AniData.release(sceneAnimIds, ActorTables.animations, ActorTables.sharedAnims);
				}
				System.gc();
			}
		} else if (loadStep == 15) {
			long freeMemory = Runtime.getRuntime().freeMemory();
			MapData data = MapData.getInstance();
			data.load(sceneIndex, "/bin/map.bin");
			mapDraw = new MapDraw(data);
			System.out.println("Map Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
			Script.loadScene(sceneIndex);
		} else if (loadStep == 25) {
			animIdList = AniData.listForScene(sceneIndex);
		} else if (loadStep == 59) {
			long freeMemory = Runtime.getRuntime().freeMemory();
			AniData.loadAnimations("/bin/animation.bin", animIdList, ActorTables.animations, ActorTables.sharedAnims);
			AniData.bindShared(ActorTables.sharedAnims);
			loadStep = 59;
			System.out.println("Animation Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
		} else if (loadStep == 80) {
			long freeMemory = Runtime.getRuntime().freeMemory();
			gameData.loadScene(sceneIndex);
			MapDraw.selectOverlay(sceneIndex);
			System.out.println("Scenes+Script Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
		}
		else if (loadStep == 99) {
			showStageBanner();
			initActors();
		}
		loadStep++;
		return loadStep;
	}

	static void showStageBanner() {
		// Restarts the banner slide from phase 0 with zero offset.
		bannerVisible = true;
		bannerOffset = 0;
		bannerPhase = 0;
		bannerWait = 0;
	}


	/**
	 * Chooses the camera mode after actors move: the timeline drives it when one runs, scroll
	 * state 17 follows without the flag, and play follows with it while no script move locks are
	 * held. needRedraw is cleared, so a full redraw happens once per request.
	 */
	public static void updateWorld() {
		updateActors();
		if (timelineScene >= 0) {
			stepSceneTimeline();
		} else if (currentState == 17) {
			Camera.follow(false);
		} else {
			Camera.follow(Script.moveLocks <= 0);
		}
		mapDraw.updateVisibleRange(Camera.x, Camera.y, needRedraw);
		needRedraw = false;
	}

	/**
	 * Every slot gets a fresh Actor except slot 0, which reuses playerActor, so the player carries
	 * its data across scenes.
	 */
	private static void resetActorPool() {
		for (int i = 0; i < actorPool.length; i++) {
			actorPool[i] = new Actor();
			if (actorPool[i].children != null) {
				actorPool[i].children.removeAllElements();
				actorPool[i].children = null;
			}
		}
		if (playerActor == null) {
			playerActor = new PlayerCharacter();
		}
		playerActor.children = null;
		actorPool[0] = playerActor;
	}

	/**
	 * Chains all 80 slots as the free list, 0 to 79 with -1 at the end, and leaves the active list
	 * empty.
	 */
	private static void resetActorLinks() {
		if (Settings.logActors) {
			Settings.activeActorCount = 0;
		}
		for (int i = 0; i < ACTOR_LIMIT; i++) {
			nextActive[i] = (short) (i + 1);
			prevActive[i] = (short) (i - 1);
			actorPool[i].activeSlot = -1;
		}
		prevActive[0] = -1;
		nextActive[ACTOR_LIMIT - 1] = -1;
		activeHead = -1;
		freeHead = 0;
	}

	private static void updateActors() {
		int runTimeline = 1;
		// The view's cell mask is a cheap prefilter; the exact box overlap is tested as well.
		long viewMask = computeActorMask(Camera.viewBounds);
		for (int i = ActorTables.actorCount - 1; i >= 0; i--) {
			short kind = ActorTables.actorData[ActorTables.actorOffsets[i] + 2];
			// Kind bit 4 keeps a table actor active wherever it is.
			boolean always = (kind & 4) == 4;
			boolean inMask = (actorMasks[i] & viewMask) != 0L;
			boolean inView = GameUtils.rectsOverlap(Camera.viewBounds, readBox(i, Actor.tmpRectA));
			boolean active = always || (inMask && inView);
			short slot = actorSlots[i];
			if (active) {
				if (slot < 0) {
					Actor actor = allocActor(i, false);
					if (actor != null) {
						actor.initialize();
					}
				}
			} else if (!active) {
				if (slot >= 0) {
					Actor actor = deactivateActor(slot);
					if (actor != null) {
						actor.destroy();
					}
				}
				// When kind has both 0x40 and 0x02, field 2 is rewritten without bit 2 through
				// Actor.setStatAt. That is the bit createActorFromTable checks, so the actor can
				// be activated again without force.
				if ((kind & 0x42) == 66) {
					Actor.setStatAt(i, (short) 2, kind & ~2);
				}
			}
		}
		if (timelineFrame < 0 || timelineScene < 0) {
			runTimeline = 0;
		}
		// Timeline actors play their track, actors in script moves or animations run those while
		// the script holds its locks, and the rest update normally. A blocking script whose moves
		// or animations have all finished hands over to state 16 and ends the pass at once.
		for (int cur = activeHead; cur >= 0; cur = iterNext) {
			iterNext = nextActive[cur];
			Actor actor = actorPool[cur];
			if (runTimeline != 0 && actor.timelineTrack >= 0) {
				actor.updateAnim();
				actor.playTimeline();
			} else if (Script.moveLocks > 0 && actor.scriptMoving && currentState != 19) {
				actor.updateAnim();
				actor.updateScriptMove();
				if (!Script.movesPending() && Script.current != null && Script.current.blocking) {
					setState(16);
					return;
				}
			} else if (Script.animLocks > 0 && actor.scriptAnimating && currentState != 19) {
				actor.updateScriptAnim();
				if (!Script.animsPending() && Script.current != null && Script.current.blocking) {
					setState(16);
					return;
				}
			} else {
				if (!EnemyBrain.paused || !(actor instanceof EnemyBrain)) {
					if (actor == playerActor && playerActor.motionFrames-- > 0) {
						playerActor.onMotionFrame();
					}
					actor.updateAnim();
				}
				// During camera scroll the player stands still; other actors update unless
				// freezeNonPlayer is set.
				if (currentState == 17) {
					if (actor != playerActor && !freezeNonPlayer) {
						actor.tickInvincible();
						actor.updateActor();
					}
				} else {
					// While any script lock is held the pass stops at the player, so actors later
					// in the list are not updated this frame.
					if ((Script.animLocks > 0 || Script.moveLocks > 0) && actor == playerActor) {
						return;
					}
					if (Script.animLocks == 0 && Script.moveLocks == 0) {
						actor.tickInvincible();
						actor.updateActor();
					}
					// A script started during tickInvincible or updateActor ends the pass so state 16 takes over.
					if (currentState == 16) {
						return;
					}
					if (Camera.focusActor != null) {
						Camera.focusActor.updateCamera();
					} else if (playerActor == actor) {
						playerActor.updateCamera();
					}
				}
			}
		}
	}

	/**
	 * timelineActor must already be set. Members of group timelineScene get timelineTrack 0, 1,
	 * ... in group order. Every other active actor is set to -1, so updateActors skips the
	 * timeline path for it.
	 */
	public static void startSceneTimeline() {
		for (int cur = activeHead; cur >= 0; cur = nextActive[cur]) {
			actorPool[cur].timelineTrack = -1;
		}
		timelineFrame = 0;
		timelineTick = 0;
		for (int i = 0; i < ActorTables.groupSizes[timelineScene]; i++) {
			Actor actor = getActiveActor(ActorTables.groupMembers[timelineScene][i]);
			actor.timelineTrack = i;
			actor.timelineKey = 0;
			actor.playTimeline();
		}
		// Stat 16399 of the timeline actor picks the camera behaviour; values 0 and 1 also set
		// letterbox mode 0.
		if (timelineActor.getStat(16399) == 0 || timelineActor.getStat(16399) == 1) {
			GameEffects.setLetterbox(0);
		}
	}

	/**
	 * Clears all timeline globals, releases the actor bound at timelineSlot and sets letterbox
	 * mode 3. If the player was on a track, it is returned to state 0 and its flags are masked and
	 * reset.
	 */
	public static void endSceneTimeline() {
		timelineScene = -1;
		timelineFrame = -1;
		timelineTick = -1;
		short slot = actorSlots[timelineSlot];
		if (slot >= 0) {
			actorPool[slot].releaseActor(false);
		}
		timelineSlot = -1;
		timelineActor = null;
		GameEffects.setLetterbox(3);
		if (playerActor.timelineTrack >= 0) {
			playerActor.stopTimeline();
			playerActor.setStateWithAnim(0, -1, true);
			playerActor.flags &= 0x300000ff;
			playerActor.setFlags(1077936128);
		}
	}

	public static void skipSceneTimeline() {
		// Runs whole world updates until the timeline finishes, so a skip completes within one
		// frame; in slow motion it takes three updates per timeline frame.
		while (timelineScene >= 0 && timelineFrame >= 0) {
			updateWorld();
		}
	}

	/**
	 * The first call starts the group, since timelineFrame is -1. In slow motion the frame
	 * advances once every 3 ticks, and in normal speed the tick jumps by 3, so timelineTick stays
	 * 3 times the frame count either way. Ticks 1, 2 and 3 in slow motion move the frame on at
	 * tick 3.
	 */
	public static void stepSceneTimeline() {
		if (timelineFrame < 0) {
			startSceneTimeline();
		} else {
			if (AniPlayer.slowMotion) {
				timelineTick++;
				if (timelineTick % 3 == 0) {
					timelineFrame++;
				}
			} else {
				timelineTick += 3;
				timelineFrame++;
			}
			if (timelineFrame >= ActorTables.groupLengths[timelineScene]) {
				endSceneTimeline();
				if (currentState == 19) {
					setState(previousState);
				}
			} else if (timelineActor.getStat(16399) != 2 && timelineActor.getStat(16399) != 1) {
				Camera.targetX = timelineActor.posX >> 8;
				Camera.targetY = timelineActor.posY >> 8;
				if (timelineActor.timelineKey == 0) {
					Camera.follow(true);
				} else {
					Camera.follow(false);
				}
			} else {
				Camera.follow(true);
				if (timelineActor.getStat(16399) == 1) {
					playerActor.updateCamera();
				}
			}
		}
	}

	private static final void saveActiveActors() {
		// Writes the live flags, pixel position (24.8 shifted down), action and state back into
		// table fields 2, 8, 9, 7 and 3; restoreActorStates reads the same fields.
		for (int cur = activeHead; cur >= 0; cur = nextActive[cur]) {
			Actor actor = actorPool[cur];
			if (actor != null && actor.hasState(-2147483628)) {
				Actor.setStatAt(actor.typeId, (short) 2, actor.flags);
				Actor.setStatAt(actor.typeId, (short) 8, actor.posX >> 8);
				Actor.setStatAt(actor.typeId, (short) 9, actor.posY >> 8);
				Actor.setStatAt(actor.typeId, (short) 7, actor.actionId);
				Actor.setStatAt(actor.typeId, (short) 3, actor.state);
			}
		}
	}

	/**
	 * Loads lazily and skips images already present, so repeated calls from enterLoading cost
	 * nothing. The border image is loaded once and three transformed copies, codes 6, 5 and 7, are
	 * cut from it.
	 */
	public static void loadUiImages() {
		if (hudImages == null) {
			hudImages = new Image[4];
		}
		if (hudImages[0] == null) {
			hudImages[0] = GameUtils.loadBinImage("001");
		}
		if (hudImages[1] == null) {
			hudImages[1] = GameUtils.loadBinImage("002");
		}
		if (hudImages[2] == null) {
			hudImages[2] = GameUtils.loadBinImage("003");
		}
		if (hudImages[3] == null) {
			hudImages[3] = GameUtils.loadBinImage("ui");
		}
		if (borderImages == null) {
			borderImages = new Image[4];
		}
		if (borderImages[0] == null) {
			borderImages[0] = GameUtils.loadBinImage("border");
			int width = borderImages[0].getWidth();
			int height = borderImages[0].getHeight();
			borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 6);
			borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 5);
			borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 7);
		}
		if (numberImages == null) {
			numberImages = new Image[2];
		}
		if (numberImages[0] == null) {
			numberImages[0] = GameUtils.loadBinImage("num1");
		}
		if (numberImages[1] == null) {
			numberImages[1] = GameUtils.loadBinImage("num2");
		}
	}

	public static void releaseUiImages() {
		// Only the HUD images are dropped; border and number images stay loaded.
		if (hudImages != null) {
			for (int i = 0; i < hudImages.length; i++) {
				if (hudImages[i] != null) {
					hudImages[i] = null;
				}
			}
		}
	}

	public static void resetSaveData() {
		// Wipes script flags, variables and persistent actor snapshots, and sets the two starting
		// swap items. The save is written only when a player object exists, that is, after a scene
		// has been loaded once.
		for (int i = 0; i < Script.flags.length; i++) {
			Script.flags[i] = 0;
		}
		for (int i = 0; i < Script.variables.length; i++) {
			Script.variables[i] = 0;
		}
		actorStateMap.clear();
		SwapState.swapItems[0] = ItemRef.create((short) 2, Data.sideTable[1][3]);
		SwapState.swapItems[1] = ItemRef.create((short) 2, Data.sideTable[1][5]);
		if (playerActor != null) {
			saveGame(false);
		}
	}

	/**
	 * The save sequence of resetSaveData and the save point: with scene, the scene's persistent
	 * actors are stored first, as startTransition does; then the live state goes to save slot 1.
	 */
	public static void saveGame(boolean scene) {
		if (scene) {
			saveActiveActors();
			saveActorStates(sceneIndex);
		}
		// Failures are printed and otherwise ignored, and nothing is written when SaveData.save
		// returns null.
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			byte[] bs = SaveData.save(SaveData.STORE_NAME, 1, stream, new DataOutputStream(stream));
			if (bs != null) {
				SaveData.write(bs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void leaveStatusMenu() {
		cutsceneImage = null;
		// Music restarts here because enterStatusMenu released the stream.
		SoundPlayer.playLoop(SoundPlayer.getMusicIndex(), -1);
		System.gc();
	}

	private static void updateStatusMenu() {
		SceneRenderer.update();
	}

	private static void enterStatusMenu() {
		SoundPlayer.releaseStream();
	}

	/**
	 * getLoadStep and stepLoading give package-level access to the step counter and the step
	 * routine.
	 */
	static int getLoadStep() {
		return loadStep;
	}

	static int stepLoading() {
		return updateLoadStep();
	}

	static void enterAbout() {
		textScroll = 0;
		stateTimer = 30;
		// wrappedLines is built from a single blank string.
		wrappedLines = GameUtils.wrapText(" ", UiConstants.FONT_DEFAULT, 230);
	}

	static void leaveAbout() {
	}

	static void updateAbout() {
		if (KeyState.isPressed(40960)) {
			KeyState.reset();
			setState(previousState);
		}
	}

	static void enterPause() {
		SoundPlayer.releaseStream();
	}

	static void leavePause() {
	}

	/**
	 * Resume, by index 0 or mask 40960, restarts the music that enterPause released. Returning to
	 * the menu frees the scene data with caches first.
	 */
	static void updatePause() {
		moveSelection(pauseItems.length);
		if (KeyState.isPressed(20608)) {
			KeyState.reset();
			switch (menuIndex) {
			case 0:
				setState(4);
				SoundPlayer.playLoop(SoundPlayer.getMusicIndex(), -1);
				break;
			case 1:
				setState(9);
				break;
			case 2:
				setState(21);
				break;
			case 3:
				releaseGameData(true);
				setState(2);
				break;
			default:
				break;
			}
		} else if (KeyState.isPressed(40960)) {
			KeyState.reset();
			setState(4);
			SoundPlayer.playLoop(SoundPlayer.getMusicIndex(), -1);
		}
	}

	private static void updateDeath() {
		// Any key returns to the main menu; the scene data was already released when death was
		// detected.
		if (KeyState.hasPressed()) {
			setState(2);
		}
	}

	private static void enterSettings() {
		// The cursor starts on the current setting: 0 for music on, 1 for off.
		if (SoundPlayer.musicEnabled) {
			menuIndex = 0;
		} else {
			menuIndex = 1;
		}
	}

	private static void reservedSettingsStep() {
	}

	private static void updateSettings() {
		moveSelection(TextStrings.MUSIC_LABELS.length);
		if (KeyState.isPressed(20608)) {
			KeyState.reset();
			if (menuIndex == 0) {
				SoundPlayer.musicEnabled = true;
			} else {
				SoundPlayer.musicEnabled = false;
				SoundPlayer.releaseStream();
			}
			setState(previousState);
		} else if (KeyState.isPressed(40960)) {
			KeyState.reset();
			setState(previousState);
		}
	}

	private static void updateSoundPrompt() {
		// Accepting turns music on and cancelling turns it off; both lead to the main menu.
		if (KeyState.isPressed(20608)) {
			KeyState.reset();
			SoundPlayer.musicEnabled = true;
			setState(2);
			if (!SaveData.hasSave()) {
				menuIndex = 0;
			}
		} else if (KeyState.isPressed(40960)) {
			KeyState.reset();
			SoundPlayer.musicEnabled = false;
			setState(2);
			if (!SaveData.hasSave()) {
				menuIndex = 0;
			}
		}
	}

	private static void enterGame() {
		AniData.bindShared(ActorTables.sharedAnims);
	}

	private static void leaveGame() {
	}

	private static void updateGameWorld() {
		// Taken before updateWorld, so a skip is honoured only for a timeline that was already
		// running at the start of the frame.
		boolean timelineActive = timelineScene >= 0;
		updateWorld();
		if (PlayerCharacter.deathFlag) {
			releaseGameData(true);
			setState(23);
			KeyState.reset();
		}
		checkSceneSkip(timelineActive);
	}

	/**
	 * Both menu keys are ignored while stats[0] is 0 or below; while a timeline runs, LSK is left
	 * to checkSceneSkip.
	 */
	private static void updateGame() {
		if (KeyState.isPressed(8192) && playerActor.stats[0] > 0) {
			KeyState.reset();
			setState(7);
		} else if (KeyState.isPressed(4096) && playerActor.stats[0] > 0 && timelineScene < 0) {
			KeyState.reset();
			setState(20);
			SceneRenderer.setPage(0);
			SceneRenderer.cursor = 0;
			KeyState.reset();
		}
		updateGameWorld();
	}

	private void reservedUpdate() {
	}

	private void reservedDraw() {
	}

	/**
	 * Like updateWorld, but it always steps the timeline and leaves the camera to
	 * stepSceneTimeline.
	 */
	private void updateTimelineState() {
		updateActors();
		stepSceneTimeline();
		mapDraw.updateVisibleRange(Camera.x, Camera.y, needRedraw);
		needRedraw = false;
	}

	private static void enterChoice() {
		// dialogId selects the question text, its signs, the option labels and their targets from
		// the tables.
		curDialog = ActorTables.choiceTexts[dialogId];
		choiceSigns = ActorTables.choiceSigns[dialogId];
		dialogLines = ActorTables.choiceOptions[dialogId];
		choiceTargets = ActorTables.choiceTargets[dialogId];
		dialogFrom = 0;
		dialogTo = curDialog.length();
		textColor = 0xFFFFFF;
		if (dialogLines.length >= 3) {
			setDialogMode((byte) 3, (byte) dialogLines.length);
		} else {
			setDialogMode((byte) 2, (byte) dialogLines.length);
		}
		GameEffects.dialogBox = GameEffects.openBox(10, 230, 220, 80, 6, GameEffects.boxStyle, 3);
		dialogBoxRect = new int[] { 0, 10, 230, 220, 80 };
		// The option box is at least 64 pixels tall and centred on y 160. With a 16-pixel font,
		// 3*16+8 = 56 is raised to 64, giving top 128.
		int boxHeight = Math.max(frameGraphics.getFont().getHeight() * 3 + 8, 64);
		int top = 160 - boxHeight / 2;
		GameEffects.choiceBox = GameEffects.openBox(50, top, 140, boxHeight, 6, GameEffects.boxStyle, 3);
		choiceBoxRect = new int[] { 0, 50, top, 140, boxHeight };
		KeyState.reset();
	}

	private static void leaveChoice() {
		KeyState.reset();
		GameEffects.closeBox(GameEffects.dialogBox);
		GameEffects.closeBox(GameEffects.choiceBox);
	}

	/**
	 * Masks 1 and 2 move the selection with wraparound, mask 8 pages the question text, and 16512
	 * confirms. Confirming records the row in choiceResults and returns to the script. Input is
	 * ignored until the boxes finish opening.
	 */
	private static void updateChoice() {
		updateAllActors();
		if (GameEffects.boxReady) {
			if (KeyState.isPressed(1)) {
				dialogRow--;
				if (dialogRow < dialogScroll) {
					dialogScroll--;
				}
				// Wrapping up from row 0 jumps to the last option and scrolls to the bottom: with
				// 5 options and 3 rows, row 4 and scroll 2.
				if (dialogRow == -1) {
					dialogRow = dialogLines.length - 1;
					dialogScroll = (byte) (dialogEnd - dialogVisible);
				}
				KeyState.reset();
			} else if (KeyState.isPressed(2)) {
				dialogRow++;
				// Scrolls only while the window can still move; with 5 options and 3 rows, moving
				// from row 2 to 3 scrolls to 1.
				if (dialogRow >= dialogVisible && dialogRow <= dialogEnd && dialogScroll + dialogVisible < dialogEnd) {
					dialogScroll++;
				}
				if (dialogRow == dialogLines.length) {
					dialogRow = 0;
					dialogScroll = 0;
				}
				KeyState.reset();
			}
			if (KeyState.isPressed(8)) {
				if (dialogTo == curDialog.length()) {
					dialogFrom = 0;
					dialogTo = curDialog.length();
				} else {
					dialogPrev = dialogFrom;
					dialogFrom = dialogTo;
					dialogTo = curDialog.length();
				}
				KeyState.reset();
			}
			if (KeyState.isPressed(16512)) {
				ActorTables.choiceResults[dialogId] = dialogRow;
				setState(16);
				KeyState.reset();
			}
		}
	}

	private static void enterDialog() {
		// Fetches the speaker, text and signs by speakerId and dialogIndex, and substitutes one
		// fixed string for another before display.
		dialogActor = Script.getActor(speakerId);
		dialogText = Script.dialogTexts[dialogIndex];
		dialogText = GameUtils.replaceAll(dialogText, "小强", "玉环");
		dialogEvents = Script.dialogSigns[dialogIndex];
		dialogLength = dialogEvents.length / 3;
		setupPortrait(portraitAction);
		dialogFrom = 0;
		dialogTo = dialogText.length();
		textColor = 0xFFFFFF;
		switch (viewMode) {
		case 0:
		case 2:
		case 3:
			GameEffects.dialogBox = GameEffects.openBox(10, 242, 220, 64, 6, GameEffects.boxStyle, 3);
			dialogBoxRect = new int[] { 0, 10, 242, 220, 64 };
			break;
		case 1:
			GameEffects.dialogBox = GameEffects.openBox(20, 120, 200, 80, 6, GameEffects.boxStyle, 3);
			dialogBoxRect = new int[] { 0, 20, 120, 200, 80 };
			break;
		default:
			break;
		}
	}

	private static void leaveDialog() {
		if (dialogActor != null) {
			dialogActor = null;
		}
		dialogText = null;
		dialogLength = 0;
		dialogEvents = null;
		dialogCache2 = null;
		dialogBoxRect = null;
		dialogCache = null;
		if (portraitPlayer != null) {
			portraitPlayer.clear();
			portraitPlayer = null;
		}
	}

	public static void updateAllActors() {
		// Runs animation only, with no actor logic, so the world keeps moving on screen while a
		// dialog or choice holds the game.
		for (int cur = activeHead; cur >= 0; cur = iterNext) {
			iterNext = nextActive[cur];
			actorPool[cur].updateAnim();
		}
	}

	/**
	 * In view mode 2 the dialog advances by itself: after 18 frames, 0x4080 (16512, the mask
	 * tested below) is ORed into the key state. A manual press in that mode, which lacks the 128
	 * bit that no key gives, resets the key state and only restarts the delay.
	 */
	private static void updateDialog() {
		updateAllActors();
		if (GameEffects.boxReady) {
			switch (viewMode) {
			case 2:
				if (KeyState.isPressed(16512) && !KeyState.isPressed(128)) {
					KeyState.reset();
					dialogTick = 0;
					break;
				}
				// auto-advances the dialog after a short delay
				dialogTick++;
				if (dialogTick > 18) {
					dialogTick = 0;
					KeyState.heldKeys |= 0x4080;
				}
				break;
			default:
				break;
			}
			// On the last page the box closes and the script resumes; otherwise the next page
			// starts where this one was cut, keeping the current color.
			if (KeyState.isPressed(16512)) {
				if (dialogTo == dialogText.length()) {
					GameEffects.closeBox(GameEffects.dialogBox);
					setState(16);
				} else {
					dialogFrom = dialogTo;
					dialogTo = dialogText.length();
					textColor = savedColor;
				}
				KeyState.reset();
			}
		}
	}

	private static void enterScript() {
	}

	static void drawStageBanner(Graphics c, int stage) {
		// The text rises through a one-line band at y 106. With a 16-pixel font it slides in 1
		// pixel per frame for 19 frames, holds 17 frames, then slides out 3 pixels per frame until
		// the offset passes 38, which takes 7 frames.
		if (bannerVisible) {
			c.setColor(0xFFFFFF);
			Font oldFont = c.getFont();
			c.setFont(UiConstants.FONT_LARGE_BOLD);
			c.setClip(0, 106, 240, oldFont.getHeight() + 3);
			if (bannerPhase == 0) {
				bannerOffset++;
				if (bannerOffset >= oldFont.getHeight() + 3) {
					bannerPhase = 1;
				}
			} else if (bannerPhase == 1) {
				if (bannerWait++ > 15) {
					bannerPhase = 2;
					bannerWait = 0;
				}
			} else if (bannerPhase == 2) {
				bannerOffset += 3;
				if (bannerOffset > (oldFont.getHeight() + 3) * 2) {
					bannerVisible = false;
				}
			}
			GameUtils.drawShadowedText(c, stageNames[stage], 120, oldFont.getHeight() + 106 + 3 - bannerOffset, 17,
					16764672, 9262607);
			c.setFont(oldFont);
		}
	}

	public static short[] readBox(int slot, short[] box) {
		// The box is the four shorts at offset 10 of the actor's record; the given array is filled
		// and returned.
		System.arraycopy(ActorTables.actorData, ActorTables.actorOffsets[slot] + 10, box, 0, 4);
		return box;
	}

	static void drawTextShadowedLine(Graphics c, String s, int x, int y, int anchor, int color, int outline) {
		// The four-way outline is skipped when both colors are equal.
		if (color != outline) {
			c.setColor(outline);
			c.drawString(s, x + 1, y, anchor);
			c.drawString(s, x, y + 1, anchor);
			c.drawString(s, x - 1, y, anchor);
			c.drawString(s, x, y - 1, anchor);
		}
		c.setColor(color);
		c.drawString(s, x, y, anchor);
	}

	// bits 30-31: kind, bits 24-29: scene, bits 0-23: actor id
	public static final int packActorKey(int kind, int scene, int actorId) {
		// Example: kind 0, scene 3, actor 17 gives 3 << 24 | 17 = 50331665.
		return (kind & 3) << 30 | (scene & 0x3f) << 24 | 0xffffff & actorId;
	}

	public static void releaseGameData(boolean clearCaches) {
		// Drops all scene tables and resets the timeline. clearCaches also destroys the animation
		// and map caches; it is false between scenes at load step 1 and true on return to the menu
		// or on death.
		ActorTables.actorData = null;
		ActorTables.actorOffsets = null;
		actorSlots = null;
		actorMasks = null;

		if (mapDraw != null) {
			mapDraw.mapData.release(clearCaches);
		}
		releaseAnimations(clearCaches);

		ActorTables.groupLengths = null;
		ActorTables.groupSizes = null;
		ActorTables.groupMembers = null;

		ActorTables.scriptTracks = null;
		timelineScene = -1;
		timelineFrame = -1;
		timelineSlot = -1;
		Script.scriptData = null;
		Script.eventData = null;
		Script.dialogTexts = null;
		if (SceneRenderer.anim != null) {
			SceneRenderer.anim.clear();
			SceneRenderer.anim = null;
		}
		System.gc();
	}

	public static void releaseAnimations(boolean clearCaches) {
		// Without clearCaches nothing is freed here; load step 1 frees scene animations
		// separately.
		if (clearCaches) {
			for (int i = 0; i < ActorTables.animationCount; i++) {
				if (ActorTables.animations[i] != null) {
					ActorTables.animations[i].destroy();
					ActorTables.animations[i] = null;
				}
			}
			for (int i = 0; i < ActorTables.sharedAnims.length; i++) {
				if (ActorTables.sharedAnims[i] != null) {
					ActorTables.sharedAnims[i].destroy();
					ActorTables.sharedAnims[i] = null;
				}
			}
			MapData.cache = null;
		}
	}

	/**
	 * Style color 0 is white; other codes index UiConstants.PALETTE.
	 */
	public static int getColor(int flag) {
		short n1 = ActorTables.textStyles[flag][0];
		int color;
		switch (n1) {
		case 0:
			color = 0xFFFFFF;
			break;
		default:
			color = UiConstants.PALETTE[n1];
			break;
		}
		return color;
	}

	public static void checkSceneSkip(boolean isInputAllowed) {
		// Skipping requires stat 16399 to be 0, a timeline running at the start of the frame, and
		// mask 4096.
		if (timelineActor != null && timelineActor.getStat(16399) == 0 && isInputAllowed
				&& KeyState.isPressed(4096)) {
			skipSceneTimeline();
		}
	}

	private static void drawState26(Graphics g) {
	}

	private static void drawTitle(Graphics g) {
	}

	/**
	 * Shows only the selected item between arrows at menuY, with the notice or the overwrite
	 * prompt on top. The menu is drawn only when menuAnim is null or its state is not 0.
	 */
	private static void drawMainMenuBody(Graphics c) {
		fillScreen(c, 0);
		if (titleImage != null) {
			c.drawImage(titleImage, 0, 0, 20);
		}

		if (menuAnim == null || menuAnim.state != 0) {
			Font oldFont = c.getFont();
			c.setFont(Font.getFont(0, 1, 0));

			GameUtils.drawShadowedText(c, menuItems[menuIndex], 120, menuY, 17,
					16764672, 9262607);
			GameUtils.drawShadowedText(c, " <              > ", 120, menuY, 17,
					16764672, 9262607);

			c.setFont(oldFont);

			if (showNotice) {
				GameUtils.drawDialog(c, noSaveText, null, null, 240895, 0);
			}

			if (showConfirm) {
				GameUtils.drawDialog(c, deleteSaveText, "确定", "取消", 240895, 0);

			}

		}
	}
	private static void drawExitConfirm(Graphics c) {
		fillScreen(c, 0);

		GameUtils.drawShadowedText(c, "是否退出游戏?", 120, 160, 33, 240895,
				-1);

		drawFrameBorder(c, 20);

		drawButtonPair(c, "确定", "返回", 240895, 0);

	}

	private void drawScrollScreen(Graphics c) throws IOException {
		drawScene(c);

	}
	private static void drawLoading(Graphics c) {
		// The first frame only loads the image. The percentage comes from loadProgress, not from
		// the real step count.
		fillScreen(c, 0);
		int pWidth = loadProgress * loadBarWidth / PROGRESS_MAX;
		if (loadingImage == null) {
			loadingImage = GameUtils.loadBinImage("loading");
		} else {
			c.drawImage(loadingImage, loadX, loadY, 0);
		}
		GameUtils.drawShadowedText(c, "载入中 " + loadProgress + "%", 120, 290, 33,
				16764672, 9262607);
	}

	private static void drawLoadingAlt(Graphics c) {
		drawLoading(c);
	}

	static void drawHelpScreen(Graphics c) {
		fillScreen(c, 0);
		drawHelpText(c);
		drawButtonPair(c, "", UiConstants.BUTTON_LABELS[1], 16764672, 0x0);
	}

	private static void drawHelpText(Graphics c) {
		fillScreen(c, 0);
		c.setColor(0xFFFFFF);
		TextRenderer.drawTextColored(c, "帮助", 120, 10, 17, 0xFFFFFF);
		// While the text is taller than 260 pixels it scrolls up 2 pixels per frame and restarts
		// at 280 once past -textH - 25; at 300 pixels tall that is about 173 frames. Shorter text
		// stays at 20.
		int textH = drawTextBox(c,
				"本游戏只支持横屏&跳跃：方向键上(或2键)&二段跳：空中时再次按上键&蹲下：方向键下(或8键) &滑铲：蹲下后方向键左或右 &攻击：方向键中(或5键)&技能：数字键7/9&斜方向跳跃：数字键1或3&菜单中：右软键确定，左软键返回&游戏中：右软键系统菜单。",
				helpScroll, new int[] { 0, 5, 40, 230, 240 }, 20);
		if (textH > 260) {
			helpScroll -= 2;
			if (helpScroll < -textH - 10 - 15) {
				helpScroll = 280;
			}
		} else {
			helpScroll = 20;
		}
	}

	static void drawAboutScreen(Graphics c) {
		fillScreen(c, 0);
		drawStringTable(c, aboutData, 30, 30, 99);
		drawButtonPair(c, "", UiConstants.BUTTON_LABELS[1], 16764672, 0x0);
	}

	static void drawPauseMenu(Graphics c) throws IOException {
		// The world is drawn without updating, then dimmed by a full-screen quad. Items are 25
		// pixels apart from y 106, and the selected one is drawn again in white over its first
		// copy.
		drawWorld(c);
		c.setClip(0, 0, 240, 320);
		GameUtils.fillQuad(c, 0, 0, 240, 320, 1614823488);
		for (int i = 0; i < pauseItems.length; i++) {
			GameUtils.drawShadowedText(c, pauseItems[i], 120, (UiConstants.ROW_HEIGHT + 5) * i + 106,
					17, 16764672, 9262607);
		}
		GameUtils.drawShadowedText(c, pauseItems[menuIndex], 120, (UiConstants.ROW_HEIGHT + 5) * menuIndex + 106,
				17, 0xFFFFFF, 10441728);
	}

	private static void drawDeathScreen(Graphics c) {
		fillScreen(c, 0);

		GameUtils.drawShadowedText(c, "你已经死亡。", 120, 160, 33,
				16764672, 9262607);
		GameUtils.drawShadowedText(c, "按任意键返回菜单", 120, 190, 33,
				16764672, 9262607);
	}

	private static void drawSettingsMenu(Graphics c) {
		fillScreen(c, 0);
		for (int i = 0; i < TextStrings.MUSIC_LABELS.length; i++) {
			GameUtils.drawShadowedText(c, TextStrings.MUSIC_LABELS[i], 120, (UiConstants.ROW_HEIGHT + 5) * i + 106,
					17, 16764672, -1);
		}

		GameUtils.drawShadowedText(c, TextStrings.MUSIC_LABELS[menuIndex], 120,
				(UiConstants.ROW_HEIGHT + 5) * menuIndex + 106, 17, 0xFFFFFF, 10441728);
		drawButtonPair(c, "确定", "取消", 16764672, -1);
	}

	private static void drawSoundPrompt(Graphics c) {
		fillScreen(c, 0);

		GameUtils.drawShadowedText(c, "是否开启音乐?", 120, 160, 33, 240895,
				0x0);
		drawButtonPair(c, TextStrings.YES_NO_LABELS[0], TextStrings.YES_NO_LABELS[1], 240895, 0x0);
	}

	private static void drawGameScreen(Graphics c) throws IOException {

		drawScene(c);
		GameUtils.drawShadowedText(c, "属性", 0, 320 - UiConstants.ROW_HEIGHT, 20,
				16764672, 9262607);
		GameUtils.drawShadowedText(c, "系统", 240, 320 - UiConstants.ROW_HEIGHT, 24,
				16764672, 9262607);

	}

	/**
	 * Records the pointer and hands the tap on once: play, dialogs and the death screen to the
	 * hero's touch zones, the menu screens to handleMenuPointer.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		if (currentState == 4 || currentState >= 15 && currentState <= 19 || currentState == 23) {
			playerActor.onTouchInput(x, y);
		} else {
			handleMenuPointer(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// Clears every key, not just the bits the tap set, and forgets the hit button.
		pointerX = x;
		pointerY = y;
		hitButton = -1;
		KeyState.reset();
	}

	public void drawContinuePrompt(Graphics c) {
		c.setColor(0);
		c.setClip(0, 0, 240, 320);
		c.fillRect(0, 0, 240, 320);
		c.setColor(0xFFFFFF);
		c.drawString("按5键继续", 120, 160, 17);
	}

	@Override
	public void keyReleased(int keyCode) {
		if (!keyLocked) {
			// Negative key codes are folded to positive as in keyPressed, so release finds the
			// same mask as the press.
			int mask = KeyState.keyCodeToMask(keyCode < 0 ? -keyCode : keyCode);
			lastKeyValue = 0;
			releaseKey(mask);
		}
	}

	@Override
	protected void showNotify() {
		// Music is not resumed while paused; updatePause restarts it on resume.
		if (currentState != 7) {
			SoundPlayer.playLoop(SoundPlayer.getMusicIndex(), -1);
		}
	}

	public void handleResumeKey() {
		if (showPressPrompt && KeyState.isPressed(16512)) {
			showPressPrompt = false;
			SoundPlayer.resumeAll();
			KeyState.reset();
		}
	}

	@Override
	public void hideNotify() {
		// Losing the screen during play drops into the pause state; nothing happens while exiting.
		if (!exiting) {
			if (SoundPlayer.musicEnabled) {
				SoundPlayer.releaseStream();
			}
			if (currentState == 4) {
				setState(7);
			}
		}
	}

	protected void drawFrame(Graphics c) throws IOException {
		if (running) {
			// The 240x320 buffer is created once. frameGraphics is refreshed every frame, and
			// enterChoice reads its font, so that hook depends on running inside a frame.
			if (frameBuffer == null) {
				frameBuffer = Image.createImage(240, 320);
			}
			Graphics c2 = frameBuffer.getGraphics();

			frameGraphics = c2;
			directGraphics = DirectUtils.getDirectGraphics(c2);
			GameEffects.frameContext = GameEffects.createFrameContext();

			c2.setFont(UiConstants.FONT_DEFAULT);

			// While showPressPrompt is set, the state machine is frozen and only the resume prompt
			// runs.
			if (showPressPrompt) {
				handleResumeKey();
				drawContinuePrompt(c2);
			} else {
				switch (currentState) {
				case 0:
					updateTitleState();
					if (currentState == 0) {
						drawTitle(c2);
					}
					break;
				case 2:
					updateMainMenu();
					if (currentState == 2) {
						drawMainMenuBody(c2);
					}
					break;
				case 3:
					updateLoading();
					if (currentState == 3) {
						drawLoadingAlt(c2);
					}
					break;
				case 4:
					updateGame();
					if (currentState == 4) {
						drawGameScreen(c2);
					}
					break;
				case 7:
					updatePause();
					if (currentState == 7) {
						drawPauseMenu(c2);
					}
					break;
				case 8:
					updateExit();
					if (currentState == 8) {
						drawExitConfirm(c2);
					}

					break;


				case 9:
					updateHelp();
					if (currentState == 9) {
						drawHelpScreen(c2);
					}
					break;
				case 10:
					updateAbout();
					if (currentState == 10) {
						drawAboutScreen(c2);
					}
					break;
				case 15:
					updateDialog();
					if (currentState == 15) {
						drawDialogScreen(c2);
					}
					break;
				case 16:
					updateScript();
					if (currentState == 16) {
						drawScriptScreen(c2);
					}
					break;
				case 17:
					updateScrolling();
					if (currentState == 17) {
						drawScrollScreen(c2);
					}
					break;
				case 18:
					updateChoice();
					if (currentState == 18) {
						drawChoiceScreen(c2);
					}

					break;
				case 19:
					updateTimelineState();
					if (currentState == 19) {
						drawTimelineScreen(c2);
					}

					break;
				case 20:
					updateStatusMenu();
					if (currentState == 20) {
						drawStatusMenu(c2);
					}
					break;
				case 21:

					updateSettings();
					if (currentState == 21) {
						drawSettingsMenu(c2);
					}
					break;
				case 22:
					updateSoundPrompt();
					if (currentState == 22) {
						drawSoundPrompt(c2);
					}
					break;
				case 23:
					updateDeath();
					if (currentState == 23) {
						drawDeathScreen(c2);
					}
					break;
				case 26:
					updateState26();
					if (currentState == 26) {
						drawState26(c2);
					}
					break;
				default:
					break;
				}

				// Counts frames and publishes the count once more than a second has passed, drawn
				// twice for a dark shadow.
				if (Settings.showFps) {
					frameCounter++;
					nowMs = System.currentTimeMillis();
					if (nowMs - lastFpsMs > 1000L) {
						fpsValue = frameCounter;
						frameCounter = 0;
						lastFpsMs = nowMs;
					}
					c2.setFont(UiConstants.FONT_DEFAULT);

					c2.setColor(0);
					c2.drawString("FPS:" + fpsValue, 0, 0, 20);
					c2.setColor(0xFFFFFF);
					c2.drawString("FPS:" + fpsValue, -1, -1, 20);
				}
			}

			// The buffer is copied at the origin and a grey rounded outline is drawn just past its
			// edge.
			c.setColor(0x858585);
			c.drawImage(frameBuffer, 0, 0, 20);
			c.drawRoundRect(0, 0, 241, 321, 5, 5);
			c.setClip(0, 0, 240, 320);
			c.setColor(0xff0000);
		}

	}

	@Override
	protected void paint(Graphics g) {
		try {
			drawFrame(g);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void keyPressed(int key) {
		if (!keyLocked) {
			lastKeyRaw = key;
			if (key < 0) {
				key = -key;
			}
			int mask = KeyState.keyCodeToMask(key);
			lastKeyValue = key;
			lastKeyStore = key;
			pressKey(mask);
		}
	}

	@Override
	public void run() {
		while (running) {


			// Each pass runs a full update and draw through serviceRepaints and then yields until
			// 70 ms have passed, so frames take at least 70 ms, at most about 14 per second.
			long deadline = System.currentTimeMillis() + FRAME_DELAY_MS;

			KeyState.update();
			repaint();
			serviceRepaints();

			while (deadline > System.currentTimeMillis()) {
				Thread.yield();
			}
		}

		// Leaving the loop means running was cleared, and the application exits from this thread.
		if(!running){
			exitGame();
		}
	}

}
