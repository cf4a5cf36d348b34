/*
 * Runs the real game without a screen so tests can drive it. start builds a MicroEmulator device
 * and an in-memory record store once per JVM, starts the MIDlet with its game thread stopped, and
 * keeps the canvas. Tests then advance the game with frames, which updates KeyState and draws one
 * frame into an off-screen image, and they send keys straight to the canvas. mainMenu resets the
 * menu, sound and save state between tests, and newGame drives the menu into play and waits for
 * loading. quietScene removes every actor but the hero and the templates from the loaded scene.
 */
package game;

import static org.junit.Assert.assertEquals;

import com.game.engine.data.ActorTables;
import com.game.engine.save.SaveData;
import javax.microedition.lcdui.Graphics;
import com.game.input.KeyState;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the MIDlet once per test JVM on a headless MicroEmulator device with an in-memory record
 * store, stops its game thread, and then steps frames by hand: KeyState.update() and the canvas's
 * paint path into a 240x320 image, as one pass of GameCanvas.run() does.
 */
public class GameHarness {
	public static GameCanvas canvas;
	public static Image screen;
	public static RecordStoreManager records;
	static MIDletContext context;

	public static synchronized void start() throws Exception {
		// canvas is set only at the end of a successful start, so later calls return at once;
		// synchronized keeps two callers from starting two MIDlets.
		if (canvas != null) {
			return;
		}
		// Display, input and fonts are the J2SE ones with no window; GameCanvas class init needs
		// the fonts.
		EmulatorContext ctx = new EmulatorContext() {
			DisplayComponent dc = new NoUiDisplayComponent();
			InputMethod im = new J2SEInputMethod();
			DeviceDisplay dd = new J2SEDeviceDisplay(this);
			FontManager fm = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return dc;
			}

			public InputMethod getDeviceInputMethod() {
				return im;
			}

			public DeviceDisplay getDeviceDisplay() {
				return dd;
			}

			public FontManager getDeviceFontManager() {
				return fm;
			}

			public InputStream getResourceAsStream(String n) {
				return getClass().getResourceAsStream(n);
			}

			public boolean platformRequest(String u) {
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(ctx, GameHarness.class.getClassLoader(),
				DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// Saves go to memory, so each JVM starts without a saved game.
		records = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return records;
			}

			public String getAppProperty(String key) {
				return null;
			}

			public InputStream getResourceAsStream(String name) {
				return GameHarness.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				return false;
			}

			public org.microemu.app.launcher.Launcher getLauncher() {
				return null;
			}
		});
		context = new MIDletContext();
		MIDletBridge.setThreadMIDletContext(context);
		CMIDlet midlet = new CMIDlet();
		// The game thread ends at once and calls exitGame, which the harness then undoes.
		GameCanvas.running = false;
		// startApp builds the canvas and its thread; the loop below waits until that thread has
		// called exitGame.
		midlet.startApp();
		canvas = GameCanvas.instance;
		while (!GameCanvas.exiting) {
			Thread.sleep(10);
		}
		// Undoes what exitGame set, so the canvas counts as running again.
		GameCanvas.exiting = false;
		GameCanvas.running = true;
		// The image every frame is drawn into, at the 240x320 screen size.
		screen = Image.createImage(240, 320);
		KeyState.reset();
	}

	public static void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// KeyState.update runs first, so keys sent since the last frame are visible while this
			// frame is drawn, as in one pass of the game loop.
			KeyState.update();
			canvas.drawFrame(screen.getGraphics());
		}
	}

	/** Presses and releases a key (MicroEmulator code), with the frames a player's tap takes. */
	public static void press(int code) throws Exception {
		// One frame with the key held and two after the release, so the press registers and the
		// release settles before the next input.
		canvas.keyPressed(code);
		frames(1);
		canvas.keyReleased(code);
		frames(2);
	}

	/** Back to the main menu with music off, no dialog open and no save. */
	public static void mainMenu() throws Exception {
		start();
		// the game's own threads (LoadThread) find the MIDlet, and its resources, through these;
		// exiting the MIDlet drops them
		MIDletBridge.registerMIDletContext(context);
		MIDletBridge.setCurrentMIDlet(context.getMIDlet());
		try {
			// Deleting the save makes every test start with no saved game; the exception thrown
			// when no store exists is ignored.
			RecordStore.deleteRecordStore(SaveData.STORE_NAME);
		} catch (RecordStoreException e) {
			// there was none
		}
		GameCanvas.showNotice = false;
		GameCanvas.showConfirm = false;
		com.valvotia.sound.SoundPlayer.musicEnabled = false;
		// State 2 is the main menu, as MenuTest checks.
		GameCanvas.setState(2);
		KeyState.reset();
		frames(1);
	}

	/** Takes every actor of the scene but the hero and the (frozen) templates out of play. */
	public static void quietScene() {
		// Starts at 1 because table id 0 is the hero.
		for (int i = 1; i < ActorTables.actorCount; i++) {
			int field = ActorTables.actorOffsets[i] + 2;
			// Actors with bit 32 are templates and stay untouched; every other actor gets bit 2
			// and loses its active slot if it has one, a negative slot meaning none.
			if ((ActorTables.actorData[field] & 32) == 0) {
				ActorTables.actorData[field] |= 2;
				if (GameCanvas.actorSlots[i] >= 0) {
					GameCanvas.deactivateActor(GameCanvas.actorSlots[i]);
				}
			}
		}
	}

	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare against plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	/** 新游戏 from the main menu, then frames until the loading screen hands over to play. */
	public static void newGame() throws Exception {
		GameCanvas.menuIndex = 0;
		// -6 is the left soft key, which opens the selected item.
		press(-6);
		if (GameCanvas.showConfirm) {
			// a new game writes a blank save, so the next one asks first
			press(-6);
		}
		assertEquals(3, GameCanvas.currentState);
		// Loading runs on another thread; up to 500 frames with 5 ms sleeps, at least 2.5 s, wait
		// for state 3 to end, and state 4 must follow.
		for (int i = 0; i < 500 && GameCanvas.currentState == 3; i++) {
			frames(1);
			Thread.sleep(5);
		}
		assertEquals(4, GameCanvas.currentState);
	}
}
