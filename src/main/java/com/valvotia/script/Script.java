package com.valvotia.script;

import com.game.battle.Actor;

import game.GameCanvas;

/**
 * Event scripts. The static part holds the global flags and variables and the current scene's
 * programs; an instance is one running program (Script.current).
 *
 * A program is scriptData[id] or eventData[id]: an array of steps, each a byte[] whose byte 0
 * is the opcode. Only END is understood so far; unknown steps are skipped.
 */
public class Script {
	public static final int FLAG_COUNT = 256;
	public static final int VARIABLE_COUNT = 128;
	/** Two texts (name, label) per mission slot. */
	public static final int TEXT_COUNT = 2 * Mission.MAX_MISSION_COUNT;

	/** Ends the program. */
	public static final byte OP_END = 0;

	/** Global flags; a flag whose flagTypes entry is 2 resets on every scene load. */
	public static short[] flags;
	public static byte[] flagTypes;
	/** Global numeric values (0..100); index 15 is a mission progress value. */
	public static short[] variables;
	/** Mission names and labels, filled by Mission.load. */
	public static String[] texts;

	/** Per scene: programs [id][step] -> step bytes. */
	public static byte[][][] scriptData;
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

	private byte[][] program;
	private int step;
	private Actor owner;

	private Script(byte[][] program, Actor owner) {
		this.program = program;
		this.owner = owner;
	}

	/** Allocates the global tables; runs once from the GameCanvas constructor. */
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
	}

	/** Fills the scene's programs and dialogs (load step 15); empty until scene data exists. */
	public static void loadScene(int scene) {
		scriptData = new byte[0][][];
		eventData = new byte[0][][];
		dialogTexts = new String[0];
		dialogSigns = new short[0][];
	}

	/** The state-16 update: run steps of the current script, or return to play. */
	public static void update() {
		active = true;
		if (current == null) {
			finish();
			return;
		}
		current.blocking = false;
		while (current != null && GameCanvas.currentState == 16) {
			if (!current.execute()) {
				break;
			}
		}
	}

	/** After a scripted move step: true while moves remain. */
	public static boolean stepScripts() {
		return moveLocks > 0;
	}

	/** After a scripted animation step: true while animations remain. */
	public static boolean stepEvents() {
		return animLocks > 0;
	}

	/** Live actor with table id id, or null. */
	public static Actor getActor(short id) {
		short[] slots = GameCanvas.actorSlots;
		if (slots == null || id < 0 || id >= slots.length || slots[id] < 0) {
			return null;
		}
		return GameCanvas.actorPool[slots[id]];
	}

	/** Per tick for an actor with an event id: starts its program when there is one. */
	public static void run(Actor a) {
		int id = a.gravity;
		if (running || eventData == null || id < 0 || id >= eventData.length || eventData[id] == null) {
			return;
		}
		a.scriptDone = true;
		running = true;
		current = new Script(eventData[id], a);
		GameCanvas.setState(16);
	}

	/** End of Actor.initialize: the actor's event may fire again. */
	public static void attach(Actor a) {
		a.scriptDone = false;
	}

	// Runs one step; false when the script stopped or left state 16.
	private boolean execute() {
		if (program == null || step >= program.length) {
			finish();
			return false;
		}
		byte[] code = program[step++];
		if (code == null || code.length == 0) {
			return true;
		}
		switch (code[0]) {
		case OP_END:
			finish();
			return false;
		default:
			// unknown opcode: skip
			return true;
		}
	}

	// Ends the current script and returns to play.
	private static void finish() {
		current = null;
		running = false;
		GameCanvas.setState(4);
	}
}
