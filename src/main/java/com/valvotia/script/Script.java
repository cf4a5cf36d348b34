/*
 * Interprets a scene's event programs step by step while the game is in state 16. init loads the
 * flag types and missions once; loadScene replaces the scene's scripts, events and dialogs. start
 * creates the running Script and switches to state 16; update then executes steps until one hands
 * control to another state (dialog 15, choice 18, scroll 17, play 4 while waiting), and the next
 * return to 16 resumes at the following step. current, running and the lock counters are static,
 * so only one program runs at a time.
 */
package com.valvotia.script;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

import com.game.battle.Actor;
import com.game.engine.data.ActorTables;
import com.game.engine.view.Camera;

import game.GameCanvas;
import game.GameUtils;

/**
 * Event scripts. The static part holds the global flags and variables and the current scene's
 * programs; an instance is one running program (Script.current).
 *
 * A program is scriptData[id] (the scene's own scripts; 0 is the one triggerSceneEvent starts)
 * or eventData[id] (the event of the actors whose record field 5 is id): an array of steps, each
 * a byte[] whose byte 0 is the opcode. Shorts are big-endian.
 *
 * /bin/script.bin: short sceneCount, sceneCount x int offset from the file start; byte n, the
 * types of flags 0..n-1; the missions (Mission.load); then per scene at its offset: the scripts,
 * the events (each byte count, then per program byte stepCount, stepCount x {byte length, the
 * step}) and byte dialogCount, dialogCount x {UTF text, short k, k sign shorts}.
 */
public class Script {
	public static final int FLAG_COUNT = 256;
	public static final int VARIABLE_COUNT = 128;
	/** Two texts (name, label) per mission slot. */
	public static final int TEXT_COUNT = 2 * Mission.MAX_MISSION_COUNT;
	static final String PATH = "/bin/script.bin";

	/** Ends the program. */
	public static final byte OP_END = 0;
	/**
	 * {flag}: first step of an event. The event starts when the hero's body touches the actor's
	 * box (record fields 10-13) while flags[flag] is 0; flag 0 is never set. Running it does
	 * nothing.
	 */
	public static final byte OP_TRIGGER = 1;
	/** {speaker (short table id), dialog index, portrait action (-1 none), dialogMode, viewMode}. */
	public static final byte OP_DIALOG = 2;
	/** {choice id}: goes on at step ActorTables.choiceTargets[id][answer][0]. */
	public static final byte OP_CHOICE = 3;
	/**
	 * {x, y, speed (shorts)}: the camera glides to view centre x, y (x < 0: back to the hero's
	 * view) at speed / 256 px per frame.
	 */
	public static final byte OP_SCROLL = 4;
	/** {actor (table id), dx, dy (shorts), speed (px per frame)}: scripted move. */
	public static final byte OP_MOVE = 5;
	/** Play goes on until the scripted moves end, then the script resumes. */
	public static final byte OP_WAIT = 6;
	/** {table (0 flags, 1 variables), index, value (short)}. */
	public static final byte OP_SET = 7;
	/** {scene, x, y (shorts), facing (1 right)}: ends the script and loads the scene. */
	public static final byte OP_SCENE = 8;
	/** Saves the game (GameCanvas.saveGame). */
	public static final byte OP_SAVE = 9;

	/** Global flags; a flag whose flagTypes entry is 2 resets on every scene load. */
	public static short[] flags;
	/**
	 * One type byte per flag; entries past the count stored in the file stay 0.
	 */
	public static byte[] flagTypes;
	/** Global numeric values (0..100); index 15 is a mission progress value. */
	public static short[] variables;
	/** Mission names and labels, filled by Mission.load. */
	public static String[] texts;

	/** Per scene: programs [id][step] -> step bytes. */
	public static byte[][][] scriptData;
	/**
	 * Indexed by Actor.eventId; run reads the trigger flag from byte 1 of an event's first step.
	 */
	public static byte[][][] eventData;
	/** Per scene: dialog text and sign triples per dialog index. */
	public static String[] dialogTexts;
	public static short[][] dialogSigns;

	/** Script in progress, or null. */
	public static Script current;
	/** Set while state 16 drives a script; cleared on leaving 16. */
	public static boolean active;
	/** True from script start to end; blocks other event scripts. */
	public static boolean running;
	/** Running scripted moves / animations (Actor counts them down). */
	public static int moveLocks;
	public static int animLocks;

	/** Waiting for moves/animations to finish; cleared on resume. */
	public boolean blocking;

	/**
	 * step is the index of the next step to run; it only moves forward, except when a choice
	 * jumps.
	 */
	private byte[][] program;
	private int step;
	/** Choice waiting for its answer, -1 none. */
	private int choice = -1;

	private Script(byte[][] program) {
		this.program = program;
	}

	/**
	 * Allocates the global tables and reads the flag types and the missions; runs once from the
	 * GameCanvas constructor.
	 */
	public static void init() {
		flags = new short[FLAG_COUNT];
		flagTypes = new byte[FLAG_COUNT];
		variables = new short[VARIABLE_COUNT];
		texts = new String[TEXT_COUNT];
		current = null;
		running = false;
		active = false;
		moveLocks = 0;
		animLocks = 0;
		try {
			DataInputStream in = open();
			// The scene offset table is skipped; init needs only the flag types and missions after
			// it.
			in.readFully(new byte[4 * in.readShort()]);
			in.readFully(flagTypes, 0, in.readByte());
			Mission.load(in);
			in.close();
		} catch (Exception e) {
			System.out.println("Script: " + e);
		}
	}

	/** Fills the scene's programs and dialogs (load step 15). */
	public static void loadScene(int scene) {
		// a script left waiting when play was quit does not block the new scene's events
		current = null;
		running = false;
		// Tables are emptied first, so a missing scene or a read failure leaves a scene with no
		// scripts, events or dialogs.
		scriptData = new byte[0][][];
		eventData = new byte[0][][];
		dialogTexts = new String[0];
		dialogSigns = new short[0][];
		try {
			DataInputStream in = open();
			int count = in.readShort();
			if (scene < count) {
				// Bytes already consumed before the scene starts are the 2-byte count, 4 * scene
				// earlier offsets and this 4-byte offset: offset 500 for scene 2 skips 500 - 14 =
				// 486 bytes.
				in.readFully(new byte[4 * scene]);
				in.readFully(new byte[in.readInt() - 6 - 4 * scene]);
				scriptData = readPrograms(in);
				// Scripts come before events in a scene record, and both use the same layout.
				eventData = readPrograms(in);
				int n = in.readByte();
				dialogTexts = new String[n];
				dialogSigns = new short[n][];
				for (int i = 0; i < n; i++) {
					dialogTexts[i] = in.readUTF();
					dialogSigns[i] = new short[in.readShort()];
					for (int j = 0; j < dialogSigns[i].length; j++) {
						dialogSigns[i][j] = in.readShort();
					}
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Script: " + e);
		}
	}

	private static DataInputStream open() throws IOException {
		return new DataInputStream(MIDPHelper.b(String.class, PATH));
	}

	private static byte[][][] readPrograms(DataInputStream in) throws IOException {
		// Counts are signed single bytes, so each list and each step holds at most 127 entries.
		byte[][][] programs = new byte[in.readByte()][][];
		for (int i = 0; i < programs.length; i++) {
			programs[i] = new byte[in.readByte()][];
			for (int j = 0; j < programs[i].length; j++) {
				programs[i][j] = new byte[in.readByte()];
				in.readFully(programs[i][j]);
			}
		}
		return programs;
	}

	/** The state-16 update: run steps of the current script, or return to play. */
	public static void update() {
		active = true;
		if (current == null) {
			finish();
			return;
		}
		// Coming back to state 16 means the state that paused the script is over, so a wait no
		// longer blocks.
		current.blocking = false;
		int c = current.choice;
		if (c >= 0) {
			// The answer stored in ActorTables.choiceResults picks the branch; execution continues
			// at that step index.
			current.step = ActorTables.choiceTargets[c][ActorTables.choiceResults[c]][0];
			current.choice = -1;
		}
		// Steps run back to back within one tick until a step returns false or the state is no
		// longer 16.
		while (current != null && GameCanvas.currentState == 16) {
			if (!current.execute()) {
				break;
			}
		}
	}

	/** After a scripted move step: true while moves remain. */
	public static boolean movesPending() {
		return moveLocks > 0;
	}

	/** After a scripted animation step: true while animations remain. */
	public static boolean animsPending() {
		return animLocks > 0;
	}

	/** Live actor with table id id, or null. */
	public static Actor getActor(short id) {
		short[] slots = GameCanvas.actorSlots;
		// A negative slot means the table id has no live actor in the pool.
		if (slots == null || id < 0 || id >= slots.length || slots[id] < 0) {
			return null;
		}
		return GameCanvas.actorPool[slots[id]];
	}

	/** Per tick for an actor with an event id: starts its event once its trigger holds. */
	public static void run(Actor a) {
		byte[][] event = eventData[a.eventId];
		// The flag byte is read unsigned, so a trigger can use any of the 256 flags.
		if (flags[event[0][1] & 0xff] == 0 && a.isInTrigger(GameCanvas.playerActor)) {
			// scriptDone is set as the event starts; rearmEvent clears it when the actor is
			// initialized again.
			a.scriptDone = true;
			start(event);
		}
	}

	/** Starts a program: an actor's event or the scene's own script (GameCanvas.triggerSceneEvent). */
	public static void start(byte[][] program) {
		running = true;
		// A new start replaces any script in progress.
		current = new Script(program);
		GameCanvas.setState(16);
	}

	/** End of Actor.initialize: the actor's event may fire again. */
	public static void rearmEvent(Actor a) {
		a.scriptDone = false;
	}

	// Runs one step; false when the script stopped or left state 16.
	private boolean execute() {
		if (step >= program.length) {
			finish();
			return false;
		}
		// step moves on before the opcode runs, so a step that pauses resumes at the next one; a
		// pending choice overrides it in update.
		byte[] code = program[step++];
		switch (code[0]) {
		case OP_DIALOG:
			GameCanvas.speakerId = GameUtils.bytesToShort(code[1], code[2]);
			GameCanvas.dialogIndex = code[3];
			GameCanvas.portraitAction = code[4];
			GameCanvas.dialogMode = code[5];
			GameCanvas.viewMode = code[6];
			GameCanvas.setState(15);
			return false;
		case OP_CHOICE:
			// The choice id is kept so update can branch when state 16 returns.
			choice = code[1];
			GameCanvas.dialogId = code[1];
			GameCanvas.setState(18);
			return false;
		case OP_SCROLL:
			int x = GameUtils.bytesToShort(code[1], code[2]);
			int y = GameUtils.bytesToShort(code[3], code[4]);
			// A negative x asks for the hero's view: updateCamera refreshes Camera.targetX and
			// targetY, which become the goal.
			if (x < 0) {
				GameCanvas.playerActor.updateCamera();
				x = Camera.targetX;
				y = Camera.targetY;
			}
			// Goals are fixed point with 8 fraction bits, matching the speed in 1/256 px: x 100
			// becomes 25600.
			GameCanvas.targetX = x << 8;
			GameCanvas.targetY = y << 8;
			GameCanvas.moveSpeed = GameUtils.bytesToShort(code[5], code[6]);
			GameCanvas.setState(17);
			return false;
		case OP_MOVE:
			Actor a = getActor(GameUtils.bytesToShort(code[1], code[2]));
			int dx = GameUtils.bytesToShort(code[3], code[4]);
			int dy = GameUtils.bytesToShort(code[5], code[6]);
			// Speed in 8.8 fixed point takes the sign of each delta, and the distance left is the
			// absolute delta: dx -32 at speed 2 gives velX -512 and moveRemainX 8192.
			a.velX = dx == 0 ? 0 : (dx < 0 ? -code[7] : code[7]) << 8;
			a.velY = dy == 0 ? 0 : (dy < 0 ? -code[7] : code[7]) << 8;
			a.moveRemainX = Math.abs(dx) << 8;
			a.moveRemainY = Math.abs(dy) << 8;
			a.scriptMoving = true;
			// Each move adds a lock that OP_WAIT waits on; the script itself goes straight on.
			moveLocks++;
			return true;
		case OP_WAIT:
			// With moves pending, play resumes in state 4 with blocking set; when state 16
			// returns, execution goes on after this step.
			if (moveLocks > 0) {
				blocking = true;
				GameCanvas.setState(4);
				return false;
			}
			return true;
		case OP_SET:
			(code[1] == 0 ? flags : variables)[code[2] & 0xff] = GameUtils.bytesToShort(code[3], code[4]);
			return true;
		case OP_SCENE:
			// The script is dropped before the transition, so the new scene starts with no program
			// running.
			current = null;
			running = false;
			GameCanvas.startTransition(code[1], GameUtils.bytesToShort(code[2], code[3]),
					GameUtils.bytesToShort(code[4], code[5]), code[6], false);
			return false;
		case OP_SAVE:
			GameCanvas.saveGame(true);
			return true;
		case OP_END:
			finish();
			return false;
		default:
			// OP_TRIGGER
			return true;
		}
	}

	// Ends the current script and returns to play.
	private static void finish() {
		// Clearing current also makes a later update in state 16 fall straight back to play.
		current = null;
		running = false;
		GameCanvas.setState(4);
	}
}
