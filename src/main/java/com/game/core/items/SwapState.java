package com.game.core.items;

import game.ItemRef;

/**
 * What the side not in play holds: its weapon id and its two skills. setPlayerSide swaps these
 * with the player's own.
 */
public class SwapState {
	/** Other side's weapon id, -1 none. */
	public static short swapId = -1;
	/** Other side's two skills; the array itself is never null. */
	public static ItemRef[] swapItems = new ItemRef[2];
}
