/*
 * Declares integer and byte constants, each named by a prefix and the value it holds. As interface
 * fields they are implicitly public, static and final, so implementing classes can use them
 * unqualified.
 */
package com.game.battle;

/**
 * Shared constant values.
 */
public interface StageConstants {

 /**
  * The four MODE values are multiples of 256: 1536, 1792, 2048 and 2816 are 6, 7, 8 and 11 times
  * 256.
  */
 int MODE_1536 = 1536;
 int MODE_2816 = 2816;
 int MODE_2048 = 2048;
 int MODE_1792 = 1792;
 int STATE_2 = 2;
int STATE_6 = 6;
int STATE_7 = 7;
int STATE_8 = 8;
int STATE_9 = 9;
int STATE_12 = 12;
 int STATE_11 =11;
 int STATE_14 =14;
 int STATE_4 =4;
 int STATE_15 =15;
int STATE_20 = 20;
 /**
  * The byte constants widen to int when compared with int values, so KIND_12 and TYPE_12 compare
  * equal to STATE_12.
  */
 byte KIND_12=12;
 byte KIND_0=0;
 byte KIND_1=1;
 byte KIND_2=2;
 byte KIND_3=3;
 byte KIND_4=4;
 byte KIND_5=5;
 byte KIND_6=6;
 byte KIND_7=7;
 byte KIND_8=8;
 byte KIND_9=9;
 byte CLASS_0=0;
 byte CLASS_1=1;
 byte CLASS_2=2;
 byte CLASS_3=3;
 byte CLASS_4=4;
 byte CLASS_5=5;
 byte CLASS_6=6;
 byte CLASS_7=7;
 byte CLASS_8=8;
 byte CLASS_9=9;
 byte CLASS_99=99;

int OFFSET_NEG46 = -46;
int LAYER_1536 = 1536;
int LAYER_1280 = 1280;
int EVENT_36 = 36;
int EVENT_37 = 37;
byte TYPE_10 = 10;
byte TYPE_11 = 11;
byte TYPE_12 = 12;
byte TYPE_13 = 13;
byte TYPE_14 = 14;
byte TYPE_15 = 15;
byte TYPE_16 = 16;
byte TYPE_17 = 17;
byte TYPE_18 = 18;
byte TYPE_19 = 19;
byte TYPE_20 = 20;
byte TYPE_21 = 21;
byte TYPE_22 = 22;
byte TYPE_23 = 23;
byte TYPE_24 = 24;
byte TYPE_25 = 25;
byte TYPE_26 = 26;
int EVENT_27 = 27;
int EVENT_28 = 28;
int EVENT_29 = 29;
int EVENT_30 = 30;
int EVENT_31 = 31;
int EVENT_32 = 32;
int EVENT_33 = 33;
int EVENT_34 = 34;
int EVENT_35 = 35;
byte EVENT_38 = 38;

}
