package com.valvotia.ui;

/**
 * The type of GameCanvas.drawer.
 */
public interface IDrawer {
}
