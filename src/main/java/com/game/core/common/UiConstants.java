/*
 * Defines shared layout sizes, 24-bit colours, MIDP fonts, button and help labels, and 4096-based
 * trigonometry tables as static constants. Font-derived values are measured from the device's
 * small system font when the class first loads, so they can differ between handsets. Everything
 * else is a literal or arithmetic on other constants.
 */
package com.game.core.common;

import javax.microedition.lcdui.Font;

public final class UiConstants {

   public static final int ORIGIN = 0;
   public static final int GAME_WIDTH = 240;
   public static final int GAME_HEIGHT = 320;
   public static final int SCREEN_WIDTH = GAME_WIDTH;
   public static final int SCREEN_HEIGHT_LARGE = GAME_HEIGHT;
   /**
    * The VIEW sizes are exactly half of GAME_WIDTH by GAME_HEIGHT: 240x320 halves to 120x160. The
    * SCREEN_*_SMALL and MAP sizes alias them.
    */
   public static final int VIEW_WIDTH = 120;
   public static final int VIEW_HEIGHT = 160;
   public static final int SCREEN_WIDTH_SMALL = VIEW_WIDTH;
   public static final int SCREEN_HEIGHT_SMALL = VIEW_HEIGHT;
   public static final int MAP_WIDTH = VIEW_WIDTH;
   public static final int MAP_HEIGHT = VIEW_HEIGHT;
   public static final byte BORDER_WIDTH = 3;
   /**
    * MARGIN is a sixth of the game width, 240/6 = 40, and PADDING a quarter of that, 40>>2 = 10.
    */
   public static final int MARGIN = GAME_WIDTH/6;
   public static final int PADDING = MARGIN>>2;
   public static final byte LEVEL_MAX = 3;
   public static final byte FLAG_OFF = 0;
   public static final byte FLAG_ON = 1;
   public static final int TAB_HEIGHT = 20;
   public static final int ITEM_SPACING = 33;
   public static final int LIST_GAP = 17;
   public static final int LINE_SPACING = 6;
   public static final int PANEL_WIDTH = 36;
   public static final int COLUMN_COUNT = 3;
   public static final int MENU_WIDTH = 65;
   public static final int ROW_HEIGHT = 24;
   public static final int SPACING_SMALL = 8;
   // 画笔颜色
   public static final int COLOR_BLACK = ORIGIN;
   /**
    * Every colour literal fits in 24 bits as 0xRRGGBB with a zero alpha byte, the form
    * Graphics.setColor takes. BitmapFont.toColor4444 turns that zero alpha into full opacity.
    */
   public static final int COLOR_WHITE = 16777215;
   public static final int COLOR_TEXT_WHITE = 16777215;
   public static final int COLOR_GRAY = 8421504; // Mid-gray 0x808080
   public static final int COLOR_RED = 16711680;
   public static final int COLOR_DARK_RED = 11010048;
   public static final int COLOR_PINK = 16737677;
   public static final int COLOR_YELLOW = 16776960;
   public static final int COLOR_GREEN = 65280;
   public static final int COLOR_CYAN = 65535;
   public static final int COLOR_BLUE = 255;
   public static final int COLOR_MAGENTA = 16711935;
   public static final int COLOR_BLUE_DEEP = 126;
   public static final int COLOR_LIGHT_GREEN = 8713868;
   public static final int COLOR_BORDER = 4299956;
   public static final int COLOR_BRIGHT_GREEN = 65292;
   public static final int COLOR_PINK_LIGHT = 16744934;
   public static final int COLOR_LEMON = 16774656;
   public static final int COLOR_PALE = 16764023;
   /**
    * NO_COLOR is -1. BitmapFont.toColor4444 passes -1 through unchanged, and
    * TextRenderer.drawTextOutlined reads -1 as a request for plain, unoutlined text.
    */
   public static final int NO_COLOR = ORIGIN-1;
   public static final int COLOR_GOLD = 16764672;
   public static final int COLOR_BROWN = 9262607;
   public static final int COLOR_IVORY = 15921541;
   public static final int COLOR_TAN = 11163418;
   public static final int COLOR_AMBER = 16763648;
   public static final int COLOR_DARK_ORANGE = 10441728;
   public static final int COLOR_SKY_BLUE = 240895;

   /**
    * STATE_OFF, STATE_IDLE and FLAG_OFF share the value 0, and STATE_ON and FLAG_ON share 1, so
    * these names compare equal to each other.
    */
   public static final byte STATE_OFF = 0;
   public static final byte STATE_ON = 1;
   public static final byte STATE_IDLE = 0;
   public static final byte VOLUME_MAX = 70;
   public static final boolean ENABLED = true;
   /**
    * CHOICE_CONFIRM and CHOICE_BACK are the indices of the confirm and back labels in
    * BUTTON_LABELS.
    */
   public static final byte CHOICE_CONFIRM = 0;
   public static final byte CHOICE_BACK = 1;
   public static final int TEXT_SIZE = 12;
   public static final int DIALOG_WIDTH = 230;
   public static final int DIALOG_HEIGHT = 210;
   public static final String SEPARATOR = " ";

   /**
    * Font.getFont takes face, style and size; all four fonts use the system face (0). Size 8 is
    * SIZE_SMALL, 0 is SIZE_MEDIUM and 16 is SIZE_LARGE, and style 1 is STYLE_BOLD.
    */
   public static final Font FONT_DEFAULT = Font.getFont(0, 0, 8);
   public static final Font FONT_PLAIN = Font.getFont(0, 0, 0);
   public static final Font FONT_LARGE = Font.getFont(0, 0, 16);
   public static final Font FONT_LARGE_BOLD = Font.getFont(0, 1, 16);
   /**
    * One less than the default font's height, so a 13-pixel font gives 12.
    */
   public static final int FONT_LAST_ROW = FONT_DEFAULT.getHeight() - 1;
   // Use "宽" as the representative character for font width measurement
   public static final int CHAR_WIDTH_WIDE = FONT_DEFAULT.stringWidth("宽");
   /**
    * For example, a baseline position of 11 with a height of 13 gives TEXT_BASELINE_OFFSET = 11 -
    * (12>>1) = 5.
    */
   private static final int FONT_ASCENT = FONT_DEFAULT.getBaselinePosition();
   // Baseline offset of the default font relative to the middle of its line
   public static final int TEXT_BASELINE_OFFSET = FONT_ASCENT - (FONT_LAST_ROW >> 1);

   /**
    * Holds the tab height, item spacing and list gap in that order, 20, 33 and 17.
    */
   public static final int[] LIST_VALUES_A = new int[]{
      TAB_HEIGHT,
      ITEM_SPACING,
      LIST_GAP
   };

   // 标签字符串
   public static final String QUIT_PROMPT = "\u662f\u5426\u9000\u51fa\u6e38\u620f?";   // 是否退出游戏?
   /**
    * BUTTON_LABELS holds the same two literals as CONFIRM_TEXT and BACK_TEXT, in that order.
    */
   public static final String CONFIRM_TEXT = "\u786e\u5b9a";   // 确定
   public static final String BACK_TEXT = "\u8fd4\u56de";   // 返回
   public static final String[] BUTTON_LABELS = new String[]{"\u786e\u5b9a", "\u8fd4\u56de"};
   public static final String HELP_TEXT = "\u672c\u6e38\u620f\u53ea\u652f\u6301\u6a2a\u5c4f&\u8df3\u8dc3\uff1a\u65b9\u5411\u952e\u4e0a(\u62162\u952e)&\u4e8c\u6bb5\u8df3\uff1a\u7a7a\u4e2d\u65f6\u518d\u6b21\u6309"
      + "\u4e0a\u952e&\u8e72\u4e0b\uff1a\u65b9\u5411\u952e\u4e0b(\u62168\u952e) &\u6ed1\u94f2\uff1a\u8e72\u4e0b\u540e\u65b9\u5411\u952e\u5de6"
      + "\u6216\u53f3 &\u653b\u51fb\uff1a\u65b9\u5411\u952e\u4e2d(\u62165\u952e)&\u6280\u80fd\uff1a\u6570\u5b57\u952e7/9&\u659c\u65b9\u5411\u8df3"
      + "\u8dc3\uff1a\u6570\u5b57\u952e1\u62163&\u83dc\u5355\u4e2d\uff1a\u53f3\u8f6f\u952e\u786e\u5b9a\uff0c\u5de6\u8f6f\u952e\u8fd4\u56de&\u6e38\u620f"
      + "\u4e2d\uff1a\u53f3\u8f6f\u952e\u7cfb\u7edf\u83dc\u5355\u3002";

   /**
    * Sixteen entries, so valid indices run 0 to 15; like the named colours, each value fits in 24
    * bits.
    */
   public static final int[] PALETTE = new int[]{
      65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608,
      128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960
   };

   // Tangent (0..45 degrees), sine and cosine (0..90 degrees) tables in 4096 fixed point
   public static short[] TAN_TABLE = new short[]{
      0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580,
      1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712,
      3899, 4095
   };
   /**
    * SINE_TABLE has 65 entries ending at 4096, which is 1.0; entry 32 is 2896, about 0.707 after
    * dividing by 4096. TAN_TABLE has 33 entries and tops out at 4095.
    */
   public static short[] SINE_TABLE = new short[]{
      0, 100, 200, 301, 401, 501, 601, 700, 799, 897,
      995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841,
      1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675,
      2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348,
      3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821,
      3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065,
      4076, 4084, 4091, 4094, 4096
   };
   /**
    * COSINE_TABLE is SINE_TABLE reversed: COSINE_TABLE[i] equals SINE_TABLE[64 - i]. For example,
    * both hold 2896 at index 32, and COSINE_TABLE[0] equals SINE_TABLE[64] = 4096.
    */
   public static short[] COSINE_TABLE = new short[]{
      4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996,
      3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658,
      3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101,
      3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358,
      2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474,
      1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501,
      401, 301, 200, 100, 0
   };
}
