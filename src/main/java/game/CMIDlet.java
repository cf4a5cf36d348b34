/*
 * Ties the MIDlet lifecycle to GameCanvas through static flags. instance marks that the first
 * start has happened, running stops the game loop, and exiting makes exit run its shutdown only
 * once.
 */
package game;

import com.valvotia.sound.SoundPlayer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet entry point. The first startApp builds the GameCanvas, whose constructor loads every
 * table and starts the game thread; a later startApp is a resume and shows the "press 5" prompt.
 */
public class CMIDlet extends MIDlet {
	public static CMIDlet instance;
	private GameCanvas canvas;

	protected void startApp() {
		if (instance == null) {
			instance = this;
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			// the canvas is still current: setting it again would hide it and open the pause menu
			GameCanvas.showPressPrompt = true;
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Runs both from exit and when the platform destroys the app directly, so it repeats the
		// loop stop and frees the sound stream on either path.
		GameCanvas.running = false;
		SoundPlayer.releaseStream();
	}

	/**
	 * Called from state 8 and again by the game loop once it stops; the second call returns at once.
	 */
	public void exit(boolean unconditional) {
		if (GameCanvas.exiting) {
			return;
		}
		GameCanvas.exiting = true;
		GameCanvas.running = false;
		destroyApp(unconditional);
		notifyDestroyed();
	}
}
