/*
 * A mutable static setting shared across the program, starting at zero.
 */
package com.valvotia.def;

public class GameDefaults {
	/** Extra y shift for text drawn with anchor 65. */
	public static int textOffsetY = 0;
}
