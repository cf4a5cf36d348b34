/*
 * Small stand-in written for this project for a vendor sound manager; not the vendor's code.
 * Only SoundPlayer.playViaMidlet uses it, which nothing calls; it plays nothing.
 */
package com.sdk.core.audio;

import javax.microedition.midlet.MIDlet;

public class SoundManagerAccess {
	private static SoundManagerAccess instance;

	private SoundManagerAccess() {
	}

	public static synchronized SoundManagerAccess getInstance(MIDlet midlet) {
		if (instance == null) {
			instance = new SoundManagerAccess();
		}
		return instance;
	}

	/** Does nothing. */
	public void play(int id) {
	}
}
