/*
 * Keeps one lazily created UiDrawer, handed out by getInstance.
 */
package game;

import com.valvotia.ui.IDrawer;

public class UiDrawer implements IDrawer {
	private static UiDrawer instance;

	public static UiDrawer getInstance() {
		if (instance == null) {
			instance = new UiDrawer();
		}
		return instance;
	}
}
