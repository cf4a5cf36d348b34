package com.valvotia.sound;

import com.sdk.core.audio.SoundManagerAccess;

import game.CMIDlet;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
	private static final byte MAX_CHANNELS = 4;
	public static byte soundGroup;
	public static final String SOUND_PATH = "/bin/s.bin";
	private static Player[] players;
	private static Player streamPlayer;
	public static boolean loopEnabled = false;
	public static boolean effectEnabled = false;
	public static boolean managerEnabled = false;
	private static int loopIndex;
	private static int playingIndex;

	/**
	 * A missing player, an out-of-range index or a stop failure is logged or swallowed and never
	 * reaches the caller.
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
			} else if (player.getState() == 400) {
				player.stop();
			}
		} catch (Exception exception) {
		}
	}

	public static int getPlayingIndex() {
		return playingIndex;
	}

	public static int getLoopIndex() {
		return loopIndex;
	}

	public static void playViaMidlet(CMIDlet midlet, int i) {
		if (managerEnabled)
			try {
				SoundManagerAccess soundManagerAccess = SoundManagerAccess.getInstance(midlet);
				soundManagerAccess.play(i);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
	}

	public static void loadSounds(String s, byte byte0) {
		setSoundGroup(byte0);
		players = SoundLoader.loadPlayers();
	}

	public static void clearState() {
	}

	/**
	 * Restarts the last index recorded for each group, including indices recorded while that group
	 * was disabled.
	 */
	public static void resumeAll() {
		if (players != null)
			try {
				if (effectEnabled && loopIndex >= 0 && players[loopIndex] != null)
					players[loopIndex].start();
				if (loopEnabled && playingIndex >= 0 && players[playingIndex] != null)
					players[playingIndex].start();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
	}

	public static void releaseStream() {
		try {
			if (streamPlayer != null) {
				if (streamPlayer.getState() == 400)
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

	public static void setSoundGroup(byte byte0) {
		soundGroup = byte0;
	}

	public static void playSound(int i, int j) {
		if (players == null) {
			System.out.println(">>>>>>>  m_sound\u4E0D\u5B58\u5728 ");
			return;
		}
		// Indices up to soundGroup form one group, tracked by playingIndex and gated by
		// loopEnabled. Higher indices form the other group, tracked by loopIndex and gated by
		// effectEnabled. While a group is disabled, only the index is recorded.
		if (i <= soundGroup) {
			if (!loopEnabled) {
				playingIndex = i;
				return;
			}
		} else if (!effectEnabled) {
			loopIndex = i;
			return;
		}
		// A player that is already started is left alone. Otherwise the group's previous player is
		// stopped, so each group plays one sound at a time.
		if (players[i] != null && players[i].getState() != 400) {
			if (i <= soundGroup) {
				if (playingIndex >= 0)
					stopPlayer(playingIndex);
				playingIndex = i;
			} else {
				if (loopIndex >= 0)
					stopPlayer(loopIndex);
				loopIndex = i;
			}
			try {
				// 300 is Player.PREFETCHED.
				if (players[i].getState() != 300)
					players[i].prefetch();
				players[i].setLoopCount(j);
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

	public static void playLoop(int i, int j) {
		if (!loopEnabled) {
			// A stream of another track is released, so that turning music on later loads track i.
			if (i != playingIndex)
				releaseStream();
			playingIndex = i;
		} else if (i >= 0) {
			// The same index with its stream already started is a no-op. The same index while
			// stopped skips reloading and only restarts.
			if (streamPlayer != null && playingIndex == i) {
				if (streamPlayer.getState() == 400)
					return;
			} else {
				releaseStream();
				playingIndex = i;
				try {
					streamPlayer = SoundLoader.createPlayer(i);
					streamPlayer.realize();
					streamPlayer.setLoopCount(j);
				} catch (MediaException mediaexception) {
					mediaexception.printStackTrace();
				}
			}
			try {
				streamPlayer.start();
			} catch (Exception exception1) {
				exception1.printStackTrace();
			}
		}
	}
}
