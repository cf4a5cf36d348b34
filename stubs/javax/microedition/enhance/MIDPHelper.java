/*
 * Small stand-in written for this project for a vendor MIDP helper class; not the vendor's code.
 */
package javax.microedition.enhance;

import java.io.InputStream;

public class MIDPHelper {

	private MIDPHelper() {
	}

	/**
	 * Opens a resource by absolute path, or returns null when it is missing. The class argument
	 * is ignored: callers pass String.class, whose loader does not see the game's resources.
	 */
	public static InputStream b(Class c, String path) {
		return MIDPHelper.class.getResourceAsStream(path);
	}
}
