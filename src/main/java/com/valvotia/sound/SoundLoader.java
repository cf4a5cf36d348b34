/*
 * Turns one bank of MIDI files into Players. readTracks parses the bank once and caches the byte
 * arrays in tracks. loadPlayers and createPlayer then build each Player from those cached bytes
 * through a fresh ByteArrayInputStream. trackForScene maps a scene number to a bank index for the
 * caller to play.
 */
package com.valvotia.sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Reads the sound bank SoundPlayer.SOUND_PATH: a short count, then count x {int length, MIDI file}.
 * Indices 0 to 4 are music tracks; index 0 is the main menu's.
 */
public class SoundLoader {
	/** Music track of each scene (0 to 15); -1 plays nothing. */
	private static final byte[] SCENE_TRACKS = { 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 1, 3, 1, 1, 1, 4 };
	/**
	 * Stays null until the first read. A failed read stores an empty array, so later calls skip
	 * the retry and every index counts as missing.
	 */
	private static byte[][] tracks;

	private static byte[][] readTracks() {
		if (tracks == null) {
			try {
				InputStream in = MIDPHelper.b(String.class, SoundPlayer.SOUND_PATH);
				DataInputStream dis = new DataInputStream(in);
				byte[][] read = new byte[dis.readShort()][];
				for (int i = 0; i < read.length; i++) {
					read[i] = new byte[dis.readInt()];
					dis.readFully(read[i]);
				}
				dis.close();
				tracks = read;
			} catch (Exception e) {
				e.printStackTrace();
				tracks = new byte[0][];
			}
		}
		return tracks;
	}

	public static Player[] loadPlayers() {
		byte[][] data = readTracks();
		Player[] players = new Player[data.length];
		for (int i = 0; i < data.length; i++) {
			try {
				players[i] = createPlayer(i);
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		return players;
	}

	public static Player createPlayer(int index) throws MediaException {
		byte[][] data = readTracks();
		// Any index outside the bank, including every index after a failed load, is reported as a
		// MediaException rather than an array error.
		if (index < 0 || index >= data.length) {
			throw new MediaException("no sound " + index);
		}
		try {
			return Manager.createPlayer(new ByteArrayInputStream(data[index]), "audio/midi");
		} catch (java.io.IOException e) {
			throw new MediaException(e.toString());
		}
	}

	public static int trackForScene(int scene) {
		// A negative scene gets the menu track 0, and a scene past the table gets -1.
		if (scene < 0) {
			return 0;
		}
		return scene < SCENE_TRACKS.length ? SCENE_TRACKS[scene] : -1;
	}
}
