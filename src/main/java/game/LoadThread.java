/*
 * Calls GameCanvas.stepLoading until the load step reaches 100; any exception ends the thread
 * after printing its trace.
 */
package game;

/**
 * Runs the scene load steps off the paint thread; the loading screen follows GameCanvas.loadStep.
 */
public class LoadThread extends Thread {
	public void run() {
		try {
			while (GameCanvas.getLoadStep() < 100) {
				GameCanvas.stepLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
