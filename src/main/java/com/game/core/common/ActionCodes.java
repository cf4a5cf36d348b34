/*
 * Declares byte action codes as interface constants: ACTION_NONE is -1 and each other code equals
 * the number in its name, running 0 to 10 and then 15 to 26.
 */
package com.game.core.common;

public interface ActionCodes {

   /**
    * -1 lies below every numbered code, so it can stand for no action.
    */
   byte ACTION_NONE = -1;
   byte ACTION_0 = 0;
   byte ACTION_1 = 1;
   byte ACTION_2 = 2;
   byte ACTION_3 = 3;
   byte ACTION_4 = 4;
   byte ACTION_5 = 5;
   byte ACTION_6 = 6;
   byte ACTION_7 = 7;
   byte ACTION_8 = 8;
   byte ACTION_9 = 9;
   byte ACTION_10 = 10;
   byte ACTION_15 = 15;
   byte ACTION_16 = 16;
   byte ACTION_17 = 17;
   byte ACTION_18 = 18;
   byte ACTION_19 = 19;
   byte ACTION_20 = 20;
   byte ACTION_21 = 21;
   byte ACTION_22 = 22;
   byte ACTION_23 = 23;
   byte ACTION_24 = 24;
   byte ACTION_25 = 25;
   byte ACTION_26 = 26;
}
