/*
 * Plays audio in two ways: through a table of preloaded players and through a single streamed
 * player for looping music. loadSounds fills the table, and lastMusicIndex splits it into a music
 * group and an effect group. Static indices record the current track of each group. While a
 * group's switch is off, play requests only record the index, and resumeAll starts the recorded
 * tracks of whichever groups are enabled. Playback exceptions are printed or ignored, not
 * propagated.
 */
package com.valvotia.sound;

import com.sdk.core.audio.SoundManagerAccess;

import game.CMIDlet;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
	private static final byte MAX_CHANNELS = 4;
	public static byte lastMusicIndex;
	public static final String SOUND_PATH = "/bin/s.bin";
	/**
	 * Null until loadSounds runs; playSound and resumeAll check for this.
	 */
	private static Player[] players;
	private static Player streamPlayer;
	public static boolean musicEnabled = false;
	public static boolean effectEnabled = false;
	public static boolean managerEnabled = false;
	private static int effectIndex;
	private static int musicIndex;

	/**
	 * Stops players[i] only if it is started; a missing player prints a message, and any
	 * exception, including a bad index, is dropped.
	 */
	public static void stopPlayer(int i) {
		try {
			Player player = players[i];
			if (player == null) {
				System.out.println((new StringBuffer())
						.append(">>>>>>>  m_sound[")
						.append(i)
						.append("]")
						.append("\u4E0D\u5B58\u5728 ")
						.toString());
			} else if (player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception exception) {
		}
	}

	public static int getMusicIndex() {
		return musicIndex;
	}

	public static int getEffectIndex() {
		return effectIndex;
	}

	public static void playViaMidlet(CMIDlet midlet, int i) {
		if (managerEnabled)
			try {
				SoundManagerAccess.getInstance(midlet).play(i);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
	}

	public static void loadSounds(String path, byte lastMusic) {
		setLastMusicIndex(lastMusic);
		players = SoundLoader.loadPlayers();
	}

	public static void clearState() {
	}

	public static void resumeAll() {
		if (players != null)
			try {
				// A negative index or a missing player skips that group.
				if (effectEnabled && effectIndex >= 0 && players[effectIndex] != null)
					players[effectIndex].start();
				if (musicEnabled && musicIndex >= 0 && players[musicIndex] != null)
					players[musicIndex].start();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
	}

	public static void releaseStream() {
		try {
			if (streamPlayer != null) {
				if (streamPlayer.getState() == Player.STARTED)
					streamPlayer.stop();
				// Closing frees the stream's media resources; System.gc() then collects the player.
				streamPlayer.close();
				streamPlayer = null;
				System.gc();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void setLastMusicIndex(byte index) {
		lastMusicIndex = index;
	}

	public static void playSound(int i, int loopCount) {
		if (players == null) {
			System.out.println(">>>>>>>  m_sound\u4E0D\u5B58\u5728 ");
			return;
		}
		// Indices up to lastMusicIndex form one group, tracked by musicIndex and gated by
		// musicEnabled. Higher indices form the other group, tracked by effectIndex and gated by
		// effectEnabled. While a group is disabled, only the index is recorded.
		if (i <= lastMusicIndex) {
			if (!musicEnabled) {
				musicIndex = i;
				return;
			}
		} else if (!effectEnabled) {
			effectIndex = i;
			return;
		}
		// A player that is already started is left alone; otherwise the group's previous player is
		// stopped before this one becomes current.
		if (players[i] != null && players[i].getState() != Player.STARTED) {
			if (i <= lastMusicIndex) {
				if (musicIndex >= 0)
					stopPlayer(musicIndex);
				musicIndex = i;
			} else {
				if (effectIndex >= 0)
					stopPlayer(effectIndex);
				effectIndex = i;
			}
			try {
				// A stopped player returns to PREFETCHED, so replaying it skips this step.
				if (players[i].getState() != Player.PREFETCHED)
					players[i].prefetch();
				players[i].setLoopCount(loopCount);
				players[i].start();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else if (players[i] == null) {
			System.out.println((new StringBuffer())
					.append(">>>>>>>  m_sound[")
					.append(i)
					.append("]")
					.append("\u4E0D\u5B58\u5728 ")
					.toString());
		}
	}

	public static void playLoop(int i, int loopCount) {
		if (!musicEnabled) {
			// A stream of another track is released, so that turning music on later loads track i.
			if (i != musicIndex)
				releaseStream();
			musicIndex = i;
		} else if (i >= 0) {
			// If the same track is already streaming, nothing is done; if it is the same track but
			// stopped, the existing player is restarted below without being reloaded.
			if (streamPlayer != null && musicIndex == i) {
				if (streamPlayer.getState() == Player.STARTED)
					return;
			} else {
				releaseStream();
				musicIndex = i;
				try {
					streamPlayer = SoundLoader.createPlayer(i);
					streamPlayer.realize();
					streamPlayer.setLoopCount(loopCount);
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			// If creating the player failed, streamPlayer may be null here; the exception that
			// start then raises is caught and printed.
			try {
				streamPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
