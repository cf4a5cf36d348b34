/*
 * Holds text constants written as Unicode escapes. OPTION_ON (0) and OPTION_OFF (1) are valid
 * indices into the two-entry YES_NO_LABELS and MUSIC_LABELS arrays.
 */
package com.game.core.common;

/**
 * 游戏中使用的文本字符串
 * */
public class TextStrings {
   public static final int OPTION_ON = 0;
   public static final int OPTION_OFF = 1;
   public static final String MUSIC_PROMPT = "\u662f\u5426\u5f00\u542f\u97f3\u4e50?";   // 是否开启音乐?
   public static final String[] YES_NO_LABELS = new String[]{"\u662f", "\u5426"};   // 是/否
   public static final String HERO_NAME_A = "\u5c0f\u5f3a";     // 小强
   public static final String HERO_NAME_B = "\u7389\u73af";     // 玉环
   public static final String[] MUSIC_LABELS = new String[]{"\u97f3\u4e50\u5f00", "\u97f3\u4e50\u5173"};
   /**
    * Same literal as UiConstants.CONFIRM_TEXT, so either constant gives an equal string.
    */
   public static final String CONFIRM_TEXT = "\u786e\u5b9a";   // 确定
   public static final String CANCEL_TEXT = "\u53d6\u6d88";   // 取消
   public static final String DEATH_TEXT = "\u4f60\u5df2\u7ecf\u6b7b\u4ea1\u3002";   // 你已经死亡。
}
