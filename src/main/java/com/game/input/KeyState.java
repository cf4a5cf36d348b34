package com.game.input;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * One key bitmask is taken from a ring queue per update, and the pressed, released and
 * double-press edges are worked out from it.
 */
public class KeyState {
    /** Bit masks for individual keys */
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_4 = 4;
    public static final int BIT_8 = 8;
    public static final int BIT_16 = 16;
    public static final int BIT_32 = 32;
    public static final int BIT_64 = 64;
    public static final int BIT_128 = 128;
    public static final int BIT_256 = 256;
    public static final int BIT_512 = 512;
    public static final int BIT_1024 = 1024;
    public static final int BIT_2048 = 2048;
    public static final int BIT_4096 = 4096;
    public static final int BIT_8192 = 8192;
    public static final int BIT_16384 = 16384;
    public static final int BIT_32768 = 32768;
    /**
     * Equals BIT_32768 | BIT_8192 (32768 + 8192 = 40960).
     */
    public static final int MASK_40960 = 40960;

    /** Combined masks */
    public static final int MASK_16512 = 16512;
    /**
     * 16512 is BIT_16384 | BIT_128, and 20608 adds BIT_4096 (16384 + 4096 + 128).
     */
    public static final int MASK_20608 = 20608;
    public static final int MASK_20608_ALT = 20608;
    public static final int BIT_4096_ALT = 4096;

    /** Key code constants */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_0 = 0;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;

    public static final int NONE = -1;

    /** Input queue size */
    private static final byte QUEUE_SIZE = 6;

    /** Unused constant */
    private static final int UNUSED_THREE = 3;

    /** Current frame's held keys bitmask */
    private static int currentKeys;

    /** Keys just pressed this frame (edge detection) */
    private static int pressedKeys;

    /** Keys just released this frame (edge detection) */
    private static int releasedKeys;

    /** Keys pressed again within a few frames of the previous press */
    private static int doublePressedKeys;

    /** Keys of the last press, for detecting a second press */
    private static int lastPressedKeys;

    /** Frames since the last press */
    private static int framesSincePress;

    /** Key value used when the input queue is empty */
    public static int heldKeys;

    /** Input queue write pointer */
    private static int queueTail;

    /** Input queue read pointer */
    private static int queueHead;

    /** Whether new data has been received from the input system */
    public static boolean dataReady;

    /** Input queue storing raw key values */
    static private int[] queue;

    /** Log of received data */
    static public Vector log;
    static {
        queue = new int[QUEUE_SIZE];
        log = new Vector();
    }

    /**
     * One slot always stays empty so that full and empty can be told apart, so the 6-slot queue
     * holds at most 5 entries. When it is full the keys are dropped and false is returned.
     */
    static public boolean enqueue(int keys) {
        boolean added = false;
        // queue is full when the write pointer would reach the read pointer
        if ((queueTail + 1) % QUEUE_SIZE == queueHead) {
            added = false;
        } else {
            queue[queueTail] = keys;
            queueTail = (queueTail + 1) % QUEUE_SIZE;
            added = true;
        }

        return added;
    }

    public static boolean isCurrent(int mask) {
        return (currentKeys & mask) != 0;
    }

    public static boolean isDoublePressed(int mask) {
        return (doublePressedKeys & mask) != 0;
    }

    public static boolean isPressed(int mask) {
        // A zero mask is true only on an update where no key was newly pressed; otherwise a bit of
        // the mask must be newly pressed.
        return mask == 0 && pressedKeys == 0 ? true : (pressedKeys & mask) != 0;
    }

    /**
     * Several codes share one mask, e.g. 1 and 50 both give 1. Any code not listed gives 0, and a
     * 0 mask never matches in isCurrent or isDoublePressed.
     */
    public static int keyCodeToMask(int keyCode) {
        int mask;
        switch (keyCode) {
            case -1:
                mask = 32768;
                break;
            case 1:
            case Canvas.KEY_NUM2:
                mask = 1;
                break;
            case 2:
            case Canvas.KEY_NUM8:
                mask = 2;
                break;
            case 3:
            case Canvas.KEY_NUM4:
                mask = 4;
                break;
            case 4:
            case Canvas.KEY_NUM6:
                mask = 8;
                break;
            case 5:
            case Canvas.KEY_NUM5:
                mask = 16384;
                break;
            case 6:
                mask = 4096;
                break;
            case 7:
                mask = 8192;
                break;
            case Canvas.KEY_POUND:
                mask = 2048;
                break;
            case Canvas.KEY_STAR:
                mask = 1024;
                break;
            case Canvas.KEY_NUM0:
                mask = 16;
                break;
            case Canvas.KEY_NUM1:
                mask = 32;
                break;
            case Canvas.KEY_NUM3:
                mask = 64;
                break;
            case Canvas.KEY_NUM7:
                mask = 256;
                break;
            case Canvas.KEY_NUM9:
                mask = 512;
                break;
            default:
                mask = 0;
        }

        return mask;
    }

    /**
     * The values are only logged as strings; nothing is put into the key queue. dataReady is set
     * before data is read.
     */
    public static void setData(int[] data) {
        dataReady = true;

        for (int i = 0; i < data.length; ++i) {
            log.addElement(String.valueOf(data[i]));
        }

    }

    /**
     * heldKeys is zeroed as well, so after a reset an empty queue reads as no keys held.
     */
    public static void reset() {
        currentKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        doublePressedKeys = 0;
        lastPressedKeys = 0;
        framesSincePress = 0;
        heldKeys = 0;

        for (int i = 0; i < QUEUE_SIZE; ++i) {
            queue[i] = 0;
        }

        queueHead = 0;
        queueTail = 0;
    }

    /**
     * An empty queue does not mean no keys: heldKeys is returned instead, and it is left
     * unchanged.
     */
    private static int poll() {
        int keys;
        if (queueTail == queueHead) {
            keys = heldKeys;
        } else {
            keys = queue[queueHead];
            queueHead = (queueHead + 1) % QUEUE_SIZE;
        }

        return keys;
    }

    /**
     * Call this once per frame. The edges must be computed before currentKeys is overwritten; e.g.
     * old 0b0011 and new 0b0110 give pressed 0b0100 and released 0b0001.
     */
    public static void update() {
        int keys = poll();
        pressedKeys = ~currentKeys & keys;
        releasedKeys = currentKeys & ~keys;
        currentKeys = keys;
        ++framesSincePress;
        if (pressedKeys != 0) {
            // same keys pressed again within 6 frames
            if (lastPressedKeys != 0 && framesSincePress < 6 && lastPressedKeys == pressedKeys) {
                doublePressedKeys = pressedKeys;
                lastPressedKeys = 0;
            } else {
                framesSincePress = 0;
                doublePressedKeys = 0;
                lastPressedKeys = pressedKeys;
            }
        } else if (doublePressedKeys != 0) {
            // A double press is reported for a single update only.
            doublePressedKeys = 0;
        }

    }

    public static boolean hasPressed() {
        return pressedKeys != 0;
    }
}
