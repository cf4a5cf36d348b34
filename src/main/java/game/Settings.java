/*
 * Holds debug flags and a running actor counter; check logs its message only when the condition is
 * false.
 */
package game;

/**
 * Debug switches and the live actor count. All switches are off for a normal run.
 */
public class Settings {
	public static boolean logKeys = false;
	public static boolean showFps = false;
	public static boolean logActors = false;
	public static boolean debugAnim = false;
	public static boolean debugLog = false;
	public static int activeActorCount;

	public static void countActor() {
		activeActorCount++;
		if (logActors) {
			log(" ++ _active_actors_count " + activeActorCount);
		}
	}

	public static void log(String s) {
		System.out.println(s);
	}

	public static void check(boolean ok, String msg) {
		if (!ok) {
			log(msg);
		}
	}
}
