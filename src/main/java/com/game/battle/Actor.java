/*
 * Models one game object on a tile map. It holds a fixed-point position and velocity, a flags
 * word, a 38-entry stats array, and a record in the shared ActorTables.actorData array that keeps
 * its persistent settings (class, spawn point, trigger box, state, stored flags, drop data). Each
 * tick a caller drives it through updateActor (event script, status effects, pending hits),
 * applyMovement (resolveMovement sweeps the body box through the tiles with clipToTiles and
 * findGroundY, checkTileCollision sets the contact booleans, and applyPendingVelocity commits the
 * move), then updateAnim and draw. Actors live in GameCanvas's pool: spawnFromSlot and loadActor
 * take one, bindSlot and initialize fill it from its record, and releaseActor writes the flags
 * back and returns it. Combat goes through hitInfo: the victim's fillHitInfo copies the attacker's
 * frame data into it, and a flag bit set alongside is consumed once by the victim's processHit.
 */
package com.game.battle;

import com.game.engine.data.ActorTables;
import javax.microedition.lcdui.Graphics;
import com.game.engine.view.Camera;
import com.game.engine.view.GameEffects;
import com.valvotia.mdl.ani.AniData;
import com.valvotia.mdl.ani.AniPlayer;
import com.valvotia.mdl.map.MapData;
import com.valvotia.script.Script;
import com.valvotia.ui.Data;
import game.GameCanvas;
import game.GameUtils;
import game.ItemRef;
import game.Settings;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public class Actor implements StageConstants {
   public static final int BOTTOM = 3;
   public static final int TIMER_COUNT = 23;
   public static final int BOX_SLOTS = 9;
   static final int STATE_IDLE = 0;
   static final int STATE_RUN = 2;
   static final int STATE_JUMP = 3;
   static final int STATE_ATTACK = 4;
   static final int STATE_HIT = 6;
   static final int STATE_DEAD = 8;
   static final int STATE_WALK = 1;
   static final int STATE_CAST = 2;
   static final int STATE_GUARD = 4;
   static final int STATE_SKILL = 8;
   public static final int MOVE_NONE = 0;
   public static final int MOVE_LEFT = 1;
   public static final int MOVE_RIGHT = 2;
   public static final int MOVE_UP = 4;
   public static final int MOVE_DOWN = 8;
   public static final int MOVE_FALL = 16;
   public static final int MOVE_STEP = 32;
   public static final int MOVE_CLIMB = 64;
   public static final int MOVE_SLIDE = 128;
   public static final int DIR_NONE = 0;
   public static final int DIR_A = 1;
   public static final int DIR_B = 2;
   public static final int DIR_C = 4;
   public static final int DIR_D = 8;
   public static final int DIR_E = 64;
   public static final int DIR_F = 128;
   public static final int DIR_G = 256;
   public static final int DIR_H = 512;
   private static final int MAP_SHIFT = 12;
   private static final int TILE_SIZE = 16;
   private static final int SUB_STEP = 4;
   private static final int SLIDE_SPEED = 5120;
   /**
    * ANDing a fixed-point value with -256 (~0xff) clears its 8 fraction bits, which rounds toward
    * negative infinity to a whole pixel.
    */
   public static final int NEG_SUBPIXEL_MASK = -256;
   static long lastTick;
   /**
    * These values are the literal bits updateCamera tests. X sends targetX to anchorX, Y sends
    * cameraTargetY to anchorY, XY does both, and X and XY also call clampCamera. CENTER moves the
    * target to the camera centre.
    */
   public static final int FLAG_CAMERA_X = 33554432;
   public static final int FLAG_CAMERA_Y = 67108864;
   public static final int FLAG_CAMERA_XY = 134217728;
   public static final int FLAG_CAMERA_LOCK = 268435456;
   public static final int FLAG_CAMERA_FIXED = 536870912;
   public static final int FLAG_CAMERA_CENTER = 1073741824;
   /**
    * Shared by every actor. updateCamera merges it with the actor's ownCameraFlags and resets it
    * to 0 only when no camera mode bit is set.
    */
   public static int cameraAreaFlags;
   static boolean cameraLocked;
   public static int anchorX;
   public static int anchorY;
   /**
    * Same value as the moveFlags bit that makes applyMovement use tile-resolved movement and that
    * clearTileCollision clears.
    */
   public static final int FLAG_JUMPING = 16777216;
   static final int FLAG_CAMERA_Y_ALT = 67108864;
   public static final byte DEFAULT_SPEED = 32;
   private static final int LOW_NIBBLE_MASK = 15;
   public static final byte SLOPE_GENTLE_BASE = 6;
   public static final byte SLOPE_STEEP_BASE = 9;
   // tile type bit masks (bit n set for tile type n)
   public static final int MASK_SLOPE_GENTLE = 112;
   /**
    * 768 = 0x300 sets bits 8 and 9. findGroundY measures these tiles from base 9 and halves their
    * slope offset.
    */
   public static final int MASK_SLOPE_STEEP = 768;
   public static final int MASK_PLATFORM = 4096;
   /**
    * 4976 = 0x1370, made up of the gentle and steep slopes plus type 12. MASK_GROUND (0x13f0) adds
    * type 7.
    */
   public static final int MASK_SLOPE_ANY = 4976;
   /**
    * Bit 7 only. When findGroundY lands on this type, it also checks the row above for ground.
    */
   public static final int MASK_STEP = 128;
   public static final int MASK_GROUND = 5104;
   public static final byte STEP_IDLE = 0;
   public static final byte STEP_ONE = 1;
   public static final byte STEP_TWO = 2;
   public static final byte STEP_THREE = 3;
   public static final byte STEP_FOUR = 4;
   public static final int STEP_FIVE = 5;
   public static final byte MODE_ON = 1;
   public static final byte MODE_OFF = 0;
   public static final int CODE_NONE = 0;
   public static final int SKILL_CODE = 15979870;
   static final byte MODE_ZERO = 0;
   static final byte MODE_ONE = 1;
   static final byte MODE_PAUSED = 2;
   static final int RIGHT_ANGLE = 90;
   /**
    * getStat keeps only the low 8 bits of a key, so 16399..16407 read words 15..23 of the type's
    * record. For example, 16404 & 0xff = 20.
    */
   static final int STAT_DROP_RATE = 16399;
   static final int STAT_DROP_COUNT = 16400;
   static final int STAT_ITEM_RATE = 16401;
   static final int STAT_ITEM_KIND = 16402;
   static final int STAT_ITEM_ID = 16403;
   static final int STAT_EXP = 16404;
   static final int STAT_REWARD = 16405;
   static final int STAT_DROP_ACTOR = 16406;
   static final int STAT_ITEM_ACTOR = 16407;
   static final int RECORD_SIZE = 9;
   public static final byte STATUS_STUN = 0;
   public static final byte STATUS_POISON = 1;
   public static final int ATTACK_LIGHT = 1;
   public static final int ATTACK_HEAVY = 2;
   public static final int ATTACK_SKILL = 3;
   public static final int ATTACK_SPECIAL = 4;
   public static final int ATTACK_FINISH = 8;
   public static final int ATTACK_COMBO = 12;
   public static final int ATTACK_RANGED = 16;
   static final byte FLOAT_TEXT_LIFE = 20;
   public static final byte STATUS_COUNT = 2;
   public static final byte FACE_LEFT = 0;
   public static final byte FACE_RIGHT = 1;
   public static final int LEFT = 0;
   public static final int RIGHT = 2;
   public static final int TOP = 1;
   /**
    * checkCondition(0) is met while stats[0] is at or below this value. trySummon depends on it.
    */
   public static short lowHpThreshold;
   public static final byte FLAG_64 = 64;
   /**
    * Scratch boxes shared by all actors. readAnimBox, hitTest, overlaps, checkContact, isInRange
    * and others overwrite them, so a caller must not keep a value in them across another actor
    * call.
    */
   public static short[] tmpRectA = new short[4];
   public static short[] tmpRectB = new short[4];
   /**
    * Tile-type bit sets: 131072 is type 17, 101376 is types 10, 11, 15 and 16, and floorMask adds
    * type 7 to that group.
    */
   public static int oneWayMask = 131072;
   public static int floorMask = 101504;
   public static int wallMask = 101376;
   /**
    * Turns a blocking tile index into the pixel just outside it, as (edgeDx[s] + tile << 4) +
    * edgeDy[s]. Moving right into column 6 gives 6*16 - 1 = 95. Moving left out of column 6 gives
    * 7*16 = 112. Moving down onto row 10 gives 159, and moving up gives (row + 1) * 16.
    */
   private static final short[] edgeDx = {1, 1, 0, 0};
   private static final short[] edgeDy = {0, 0, -1, -1};
   public static int dropRateStat = 16399;
   public static int dropCountStat = 16400;
   public static int spawnMode = 2;
   /**
    * getActionLists returns this list paired with an empty one.
    */
   public static final byte[] ACTION_LIST = {2, 3, 8, 9, 7};
   /**
    * Read only when an Actor is constructed to size summonIds, so changing it affects later actors
    * only.
    */
   public static byte summonCount = 5;
   static final String[] SCENE_NAMES = {"\u9ad8\u5e9c", "\u5927\u540d\u5e9c", "\u5362\u5e9c", "\u897f\u90ca",
         "\u65ad\u8d1d\u5c71", "\u4e1c\u90ca", "\u897f\u5c71\u9152\u5e97", "\u805a\u4e49\u5385", "\u6881\u5c71",
         "\u5927\u540d\u5357\u57ce", "\u91ce\u732a\u6797", "\u9189\u674f\u697c", "\u5f00\u5c01\u4e1c\u57ce",
         "\u5f00\u5c01\u5e9c", "\u5730\u7262", "\u5927\u540d\u5e9c\u5730\u9053"};
   /**
    * Created lazily by setSuit from the sprite's animation data. It stays null while animId is -1.
    */
   public short[] suitInfo;
   public int stateTimer;
   /**
    * While set, updateScriptMove takes |velX| and |velY| off moveRemainX and moveRemainY each
    * call. When both reach 0 it clears the flag and releases one Script.moveLocks count.
    */
   public boolean scriptMoving;
   public int moveRemainX;
   public int moveRemainY;
   /**
    * Driven by updateScriptAnim: delayTimer counts down before startAnimId plays, and
    * durationTimer counts finished loops. When it ends, restoreAnim picks between endAnimId and
    * freezing on the last frame.
    */
   public boolean scriptAnimating;
   public int endAnimId;
   public int startAnimId;
   public int delayTimer;
   public int durationTimer;
   public boolean restoreAnim;
   public boolean sweptDown;
   boolean initialized;
   /**
    * bindSlot only binds while this is negative. releaseSlot and releaseActor act only while it is
    * zero or more.
    */
   public int activeSlot;
   /**
    * Index of this actor's record in ActorTables.actorOffsets. Negative for spawned copies: their
    * getStat reads the template record via spawnIndex, and setStatValue writes nothing.
    */
   public int typeId;
   public int classId;
   public int eventId;
   public int trackRange;
   // positions, speeds and accelerations are fixed point with 8 fraction bits
   public int posX;
   public int posY;
   public int spawnX;
   public int spawnY;
   public int velX;
   public int velY;
   public int accelX;
   public int accelY;
   public int drawOrder;
   public int state;
   public int animId;
   public int actionId;
   public int invincibleTimer;
   public boolean hidden;
   /**
    * setFlags and clearFlags change only the low 30 bits. bindSlot loads the word from record key
    * 2, and enterTimeline and releaseActor store flags & 0x300000ff back there.
    */
   public int flags;
   /**
    * Results of the last move. 1 means a forced vertical probe, 2 means the probe was cancelled, 4
    * and 8 are horizontal and vertical blocks from clipToTiles or ground snapping, and 0x40, 0x80
    * and 0x100 are set by findGroundY on slopes.
    */
   int collisionFlags;
   int tileFlagsA;
   int tileFlagsB;
   public int timelineTrack;
   public int ownCameraFlags;
   int cameraTargetY;
   /**
    * Displacement for this tick in fixed point. It is set by applyMovement or resolveMovement,
    * consumed and zeroed by applyPendingVelocity, and zeroed by bounceOff on a landing.
    */
   int pendingDx;
   int pendingDy;
   /**
    * setClipRect enables the clip. clipToTiles applies it to one sweep and then disables it again.
    */
   boolean clipEnabled;
   /**
    * Bits read here: 1 forces a vertical probe, 8 cancels a probe that found nothing, 0x10 scales
    * a blocked diagonal move, 0x20 freezes applyPendingVelocity, and 0x1000000 turns on
    * tile-resolved movement.
    */
   public int moveFlags;
   public int extraVelX;
   public int extraVelY;
   boolean probeUp;
   boolean hitSide;
   boolean clearAhead;
   public boolean hitFloor;
   public boolean hitPit;
   /**
    * Set by checkTileCollision when a type-11 cell lies under the leading part of the body. They
    * give the pixel and direction next to that cell.
    */
   int slideX;
   int slideY;
   int slideDir;
   boolean hasRoof;
   int roofX;
   boolean hitStep;
   public boolean inDeathZone;
   public boolean hitWall;
   public boolean hitLedge;
   public boolean hitEdge;
   public boolean hitWallBehind;
   public boolean hitLedgeBehind;
   public boolean hitCeiling;
   public boolean onGround;
   public boolean hitSpike;
   public boolean floorMiddle;
   public boolean floorFront;
   public boolean floorBack;
   public boolean touchingFront;
   public boolean touchingBehind;
   public boolean hitTop;
   public boolean hitBottom;
   boolean hitFoot;
   boolean hitWallAbove;
   boolean hitWallBelow;
   int wallX;
   int wallY;
   int probeY;
   int probeZ;
   AniPlayer extraPlayer;
   boolean needsRefresh;
   int attackStep;
   int forcedDir;
   boolean hitPending;
   /**
    * Set to -1 at the start of bounceOff and to 10 on each side where this actor was stopped
    * against the other. checkHitContacts reads the 10 markers.
    */
   byte leftHit;
   byte topHit;
   byte rightHit;
   byte bottomHit;
   /**
    * Bit layout shared with checkContact's result: 1 blocks from below (rising), 2 blocks from
    * above (landing), 4 pushes out on the side this actor faces and 8 on the side behind.
    */
   public int blockSides;
   public Actor target;
   private short[][] boxTable;
   AniPlayer effectPlayer;
   public boolean dodged;
   public short dodgeChance;
   boolean dropDone;
   AniPlayer statusPlayer;
   public boolean scriptLocked;
   public byte[][] tileData;
   public byte[][] tileAttrs;
   public short tileStride;
   public byte[] tileBytes;
   public boolean scriptDone;
   public int prevState;
   public AniPlayer sprite;
   /**
    * Template slot for spawned copies. It must be set before initialize, because getStat uses it
    * while typeId is negative.
    */
   public int spawnIndex = -1;
   /**
    * Indices used here: 0/1 are HP and its maximum, 2/3 magic and its maximum, 4 attack added to
    * damage, 5 reduction, 6 critical percent, 11 experience needed, 19 level, 25/26 the last state
    * change for scripts, 35 experience, 36 reward total, and 37 the level-curve row.
    */
   public short[] stats = new short[38];
   /**
    * Cleared by initialize. triggerDrop uses timers[0] and timers[1] of dropped actors to pass
    * values.
    */
   public int[] timers = new int[23];
   public int timelineKey = 0;
   public short bonus = 0;
   public Vector children = new Vector();
   short[] boundsA = new short[4];
   short[] clipBounds = new short[4];
   private int[] movedBounds = new int[4];
   private int[] originBounds = new int[4];
   private short[] trialBounds = new short[4];
   public int[] hitInfo = new int[5];
   int lastHit = 0;
   /**
    * Each entry is a String[3] of label, age and style. drawFloatTexts ages entries and removes
    * them at age 20.
    */
   Vector floatTexts = new Vector();
   /**
    * -1 means no public animation. playPublicAnim ignores a repeat of the same id until drawEffect
    * resets this value after the effect finishes.
    */
   public int publicAnimId = -1;
   public String levelText = "";
   /**
    * Indexed by status 0 or 1. statusTimers counts ticks down in tickStatus, and statusDamage is
    * the per-hit amount for status 1.
    */
   public boolean[] statusActive = new boolean[2];
   public int[] statusTimers = new int[2];
   public int[] statusDamage = new int[2];
   public short[][] scriptBuffer;
   public int[] summonIds;

   public Actor() {
      int[] dimensions = {2, 2};
      // Array.newInstance with dimensions {2, 2} builds a short[2][2].
      scriptBuffer = (short[][]) Array.newInstance(short.class, dimensions);
      summonIds = new int[summonCount];
   }

   /**
    * Returns a new actor copied from the template loaded for slot, or null when the pool gives no
    * actor or slot has no loaded template. The copy takes the class and action but no event
    * script, and gets facing, flags and spawn point at (x, y) in fixed point.
    */
   public static Actor spawnFromSlot(int slot, int x, int y, boolean faceLeft) {
      Actor spawned = null;
      GameCanvas.preparePendingType(slot);
      Actor actor = GameCanvas.allocActor(-1, true);
      if (actor != null) {
         // actorSlots[slot] == -1 means no template is loaded for this slot, so the freshly taken
         // actor is released again.
         if (GameCanvas.actorSlots[slot] != -1) {
            Actor template = GameCanvas.actorPool[GameCanvas.actorSlots[slot]];
            actor.posX = x;
            actor.posY = y;
            actor.classId = template.classId;
            actor.actionId = template.actionId;
            // An eventId of -1 keeps runEventScript from running scripts on spawned copies.
            actor.eventId = -1;
            short anim;
            if (actor.classId < 0) {
               anim = -1;
            } else {
               anim = ActorTables.classAnimIds[actor.classId];
            }
            actor.animId = anim;
            actor.setFacing(faceLeft ? -1 : 1);
            // spawnIndex is set first: initialize ends with the first update, which reads the
            // template's fields through it.
            actor.spawnIndex = slot;
            actor.initialize();
            if (actor.actionId != -1) {
               actor.setAction(actor.actionId);
            }
            // After setFlags drops the top two bits, these values set bits 3 and 2 of flags.
            actor.setFlags(-2147483640);
            actor.setFlags(-2147483644);
            spawned = actor;
         } else {
            actor.releaseActor(false);
         }
      }
      return spawned;
   }

   /**
    * Writes one word of a type's record; only the low 8 bits of key pick the word. A negative type
    * is ignored, and the value is truncated to 16 bits.
    */
   public static void setStatAt(int type, short key, int value) {
      if (type >= 0) {
         ActorTables.actorData[(key & 0xff) + ActorTables.actorOffsets[type]] = (short) value;
      }
   }

   /**
    * Only the low 6 bits count as the tile type. For example 0x47 gives 7 and is a slope, while
    * 0x4a gives 10 and is not.
    */
   static boolean isSlopeTile(int tile) {
      return (tile & 0x3f) >= 4 && (tile & 0x3f) <= 9;
   }

   /**
    * Copies record words 10..13 of type, the same words setBox writes. No position offset is
    * added, so the box is used as world pixels.
    */
   public static short[] readBox(int type, short[] box) {
      System.arraycopy(ActorTables.actorData, ActorTables.actorOffsets[type] + 10, box, 0, 4);
      return box;
   }

   public static void setLayerMode(byte mode) {
      GameEffects.layerMode = mode;
   }

   /**
    * A new outer array is built on each call, but ACTION_LIST itself is shared.
    */
   public static byte[][] getActionLists() {
      return new byte[][]{ACTION_LIST, new byte[0]};
   }

   /**
    * Packs high into the upper byte and the low byte of low into one short. For example high 3 and
    * low 5 give 0x0305 = 773.
    */
   private void setSuit(int index, int high, int low) {
      if (suitInfo == null && animId != -1) {
         suitInfo = sprite.aniData.newSuitInfo();
      }
      if (suitInfo == null) {
         if (Settings.debugLog) {
            System.out.println("setSuit() -> suitInfo = null!!");
         }
      } else {
         // suitInfo is non-null here only when it was created by an earlier call or just now from
         // sprite.aniData.
         suitInfo[index] = (short) (high << 8 | low & 0xff);
      }
   }

   /**
    * Returns 1 or 3. Trace: layerMode 1 gives 1, layerMode 2 gives 3 only for class 0, layerMode 0
    * gives 3 only for non-zero classes, and any other mode gives 3. GameEffects.forceFront turns
    * every 3 into 1.
    */
   public int getLayer() {
      return GameEffects.layerMode != 1 && (GameEffects.layerMode == 2 ? classId == 0 : GameEffects.layerMode != 0 || classId != 0)
            && !GameEffects.forceFront ? 3 : 1;
   }

   public void drawBase(Graphics canvas) {
   }

   /**
    * drawAnimation returning true ends the effect, and clearing publicAnimId lets playPublicAnim
    * start the same id again.
    */
   public final void drawEffect(Graphics canvas) throws IOException {
      if (effectPlayer != null && GameCanvas.drawAnimation(canvas, effectPlayer)) {
         effectPlayer = null;
         publicAnimId = -1;
      }
   }

   /**
    * Draws at most one icon. Status 1 is checked first, and the method returns after drawing the
    * first active status.
    */
   public void drawStatusIcons(Graphics canvas) throws IOException {
      if (statusPlayer != null) {
         // Status 1 is placed 10 px above the middle of the body box; status 0 is placed 10 px
         // above its top.
         for (byte status = 1; status >= 0; status--) {
            if (statusActive[status]) {
               if (statusPlayer != null) {
                  statusPlayer.setX(posX >> 8);
                  readAnimBox(1, tmpRectA);
                  if (status == 1) {
                     statusPlayer.setY((tmpRectA[1] + tmpRectA[3] >> 1) - 10);
                  } else {
                     statusPlayer.setY(tmpRectA[1] - 10);
                  }
                  statusPlayer.draw(canvas, null);
               }
               return;
            }
         }
      }
   }

   void drawOverlay(Graphics canvas) {
   }

   /**
    * Reads the type's stored flags (record word 2). Only mask bits inside 0x300000ff count, and
    * all of them must be set.
    */
   public boolean hasFlag(int type, int mask) {
      return (ActorTables.actorData[ActorTables.actorOffsets[type] + 2] & (mask & 0x300000ff)) == (mask & 0x300000ff);
   }

   public void setPixelPos(int x, int y) {
      posX = x << 8;
      posY = y << 8;
   }

   /**
    * Tests which sides of this actor the other's body box touches and returns a mask of the
    * requested bits 1, 2, 4 and 8. Bit 0x10 forces the overlap test even when the two are not
    * moving toward each other.
    */
   public int checkContact(Actor other, int sides) {
      int result = 0;
      // Nothing is tested unless at least one of bits 1, 2 or 4 is requested.
      if ((sides & 7) != 0) {
         other.readAnimBox(1, tmpRectA);
         readAnimBox(1, tmpRectB);
         int force;
         if ((sides & 0x10) != 0) {
            force = 1;
         } else {
            force = 0;
         }
         int contacts;
         // Bit 4 is the side this actor faces. Facing right, it compares its right edge (index 2)
         // with the other's left edge (index 0); facing left, it mirrors that.
         if ((sides & 4) == 4) {
            int selfSide;
            int approaching;
            int otherSide;
            if (!hasState(-2147483647)) {
               approaching = other.velX >= 0 && velX <= 0 || other.posX < posX ? 0 : 1;
               selfSide = 2;
               otherSide = 0;
            } else {
               approaching = other.velX <= 0 && velX >= 0 || other.posX > posX ? 0 : 1;
               selfSide = 0;
               otherSide = 2;
            }
            // When closing in, both facing edges are pushed by one tick of their velocity before
            // the overlap test. This catches a touch that would happen during the coming move.
            if (force != 0 || approaching != 0) {
               if (approaching != 0) {
                  tmpRectA[otherSide] += other.velX >> 8;
                  tmpRectB[selfSide] += velX >> 8;
               }
               if (GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  contacts = 4;
               } else {
                  contacts = 0;
               }
               // Undoing the extension is required because the same scratch boxes are reused for
               // the next side's test.
               if (approaching != 0) {
                  tmpRectA[otherSide] -= other.velX >> 8;
                  tmpRectB[selfSide] -= velX >> 8;
               }
            } else {
               contacts = 0;
            }
         } else {
            contacts = 0;
         }
         // Bit 8 is the side behind this actor, with the edge choice mirrored from bit 4.
         if ((sides & 8) == 8) {
            int otherSide;
            int selfSide;
            int approaching;
            if (!hasState(-2147483647)) {
               approaching = other.velX <= 0 && velX >= 0 || other.posX > posX ? 0 : 1;
               otherSide = 2;
               selfSide = 0;
            } else {
               approaching = other.velX >= 0 && velX <= 0 || other.posX < posX ? 0 : 1;
               otherSide = 0;
               selfSide = 2;
            }
            if (force != 0 || approaching != 0) {
               if (approaching != 0) {
                  tmpRectA[otherSide] += other.velX >> 8;
                  tmpRectB[selfSide] += velX >> 8;
               }
               if (GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  contacts |= 8;
               }
               if (approaching != 0) {
                  tmpRectA[otherSide] -= other.velX >> 8;
                  tmpRectB[selfSide] -= velX >> 8;
               }
            }
         }
         // Bit 1 is contact on this actor's top. It counts as approaching unless the other is not
         // falling and this one is not rising, or this actor's mid-height is above the other's
         // bottom. The test then extends the other's bottom and this actor's top.
         if ((sides & 1) == 1) {
            int approaching;
            if (other.velY <= 0 && velY >= 0 || (posY >> 8) + (sprite.boxes[1] + sprite.boxes[3]) / 2 < (other.posY >> 8) + other.sprite.boxes[3]) {
               approaching = 0;
            } else {
               approaching = 1;
            }
            if (force != 0 || approaching != 0) {
               if (approaching != 0) {
                  tmpRectA[3] += other.velY >> 8;
                  tmpRectB[1] += velY >> 8;
               }
               if (GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  contacts |= 1;
               }
               if (approaching != 0) {
                  tmpRectA[3] -= other.velY >> 8;
                  tmpRectB[1] -= velY >> 8;
               }
            }
         }
         // Bit 2 is contact on this actor's bottom. It counts as approaching only when the actors
         // close vertically and this actor's mid-height is at or above the other's top, so a
         // landing on top is caught.
         if ((sides & 2) == 2) {
            int approaching = 0;
            if ((other.velY < 0 || velY > 0) && (posY >> 8) + (sprite.boxes[3] + sprite.boxes[1]) / 2 <= (other.posY >> 8) + other.sprite.boxes[1]) {
               approaching = 1;
            }
            if (force != 0 || approaching != 0) {
               if (approaching != 0) {
                  tmpRectA[1] += other.velY >> 8;
                  tmpRectB[3] += velY >> 8;
               }
               if (GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                  contacts |= 2;
               }
               if (approaching != 0) {
                  tmpRectA[1] -= other.velY >> 8;
                  tmpRectB[3] -= velY >> 8;
               }
            }
         }
         result = contacts;
      }
      return result;
   }

   /**
    * Sweeps the box's leading edges from 'from' to 'to' through the tile grid and pulls them back
    * to the first blocking tile. xSide is 0 or 2 and ySide is 1 or 3. It returns 4 for a
    * horizontal stop and 8 for a vertical stop, and 'to' is changed in place.
    */
   protected int clipToTiles(short[] from, short[] to, int xSide, int ySide) {
      int hits = 0;
      // A box whose leading edges have not moved is not scanned and returns 0.
      if (to[xSide] != from[xSide] || to[ySide] != from[ySide]) {
         // The clip rectangle is one-shot: an edge outside it is snapped to the clip edge, and
         // then the clip is switched off.
         if (clipEnabled) {
            if (to[xSide] < clipBounds[0] || to[xSide] > clipBounds[2]) {
               to[xSide] = clipBounds[xSide];
               hits = 4;
            }
            if (to[ySide] < clipBounds[1] || to[ySide] > clipBounds[3]) {
               to[ySide] = clipBounds[ySide];
               hits |= 8;
            }
            setClipRect(null);
         }
         // halfY is 1 when moving down, so the lead row is taken one pixel below the bottom edge
         // and a floor directly under the box is found.
         int halfX = xSide >> 1;
         int halfY = ySide >> 1;
         short fromLead = from[xSide];
         int fromLeadY = halfY + from[ySide];
         short fromTrail = from[2 - xSide];
         short fromTrailY = from[4 - ySide];
         short toX = to[xSide];
         short toY = to[ySide];
         int startCol = fromLead >> 4;
         int trailCol = fromTrail >> 4;
         int endCol = toX >> 4;
         int leadRow = fromLeadY >> 4;
         int trailRow = fromTrailY >> 4;
         int endRow = toY >> 4;
         // stepX and stepY are -1 or +1 from the side index. Side 2 gives +1 for right, side 0
         // gives -1 for left, side 3 gives +1 for down and side 1 gives -1 for up.
         int stepX = xSide - 1;
         int stepY = ySide - 2;
         int inColumn;
         // When the lead row does not change, the scan starts in the lead column. Otherwise it
         // starts from the trailing column, so cells between the two edges are included.
         if (leadRow == endRow) {
            inColumn = 1;
         } else {
            inColumn = 0;
         }
         int col = inColumn != 0 ? startCol : trailCol;
         int colEnd = endCol + stepX;
         int rowEnd = endRow + stepY;
         // sweptDown records whether the last sweep moved downward. checkTileCollision reads it to
         // decide whether tile type 17 counts as floor.
         sweptDown = stepY == 1;
         // Columns run toward endCol inclusive. inColumn switches on at the leading start column,
         // and only cells in such columns can stop horizontal motion.
         for (; col != colEnd; col += stepX) {
            if (inColumn == 0) {
               inColumn = col == startCol ? 1 : 0;
            }
            int inRow = inColumn == 0 ? 1 : 0;
            for (int row = inColumn != 0 ? trailRow : leadRow; row != rowEnd; row += stepY) {
               if (inRow == 0) {
                  if (row == leadRow) {
                     inRow = 1;
                  } else {
                     inRow = 0;
                  }
               }
               int tileFlags = getTileFlags(col, row, moveFlags);
               // A floor cell (flag 8), or a one-way cell (0x200) while moving down, stops
               // vertical motion. Shortening rowEnd keeps later columns from scanning past that
               // row.
               if (inRow != 0 && ((tileFlags & 8) != 0 || (tileFlags & 0x200) != 0 && stepY == 1)) {
                  hits |= 8;
                  to[ySide] = (short) ((edgeDx[ySide] + row << 4) + edgeDy[ySide]);
                  rowEnd = row + stepY;
                  break;
               }
               // A wall cell stops horizontal motion and ends the sweep at once, keeping any
               // vertical stop found so far.
               if (inColumn != 0 && (tileFlags & 4) != 0) {
                  hits |= 4;
                  to[xSide] = (short) ((edgeDx[xSide] + col << 4) + edgeDy[xSide]);
                  return hits;
               }
            }
         }
      }
      return hits;
   }

   /**
    * The age is kept as a string starting at "0". A null text shows the number itself, and
    * drawFloatTexts draws labels that start with '-' as number images.
    */
   public final void addFloatText(int value, String text, byte style) {
      String label = text == null ? String.valueOf(value) : text;
      floatTexts.addElement(new String[]{label, String.valueOf(0), String.valueOf(style)});
   }

   /**
    * Spawned copies have a negative typeId, so their changes to state or flags are not saved to a
    * record.
    */
   public void setStatValue(short key, int value) {
      if (typeId >= 0 && typeId >= 0) {
         ActorTables.actorData[(key & 0xff) + ActorTables.actorOffsets[typeId]] = (short) value;
      }
   }

   /**
    * Stores the new state at index 25 and the old one at 26. runEventScript resets both to -1
    * after each script run.
    */
   void setStateChange(short from, short to) {
      stats[25] = to;
      stats[26] = from;
   }

   /**
    * box is relative to the fixed-point point (x, y). It is moved by the pixel distance from this
    * actor and compared with this actor's own relative body box, widened by margin on every side.
    */
   public boolean isInRange(int x, int y, short[] box, int margin) {
      boolean inRange = false;
      // A box with zero width never matches.
      if (box[0] != box[2]) {
         readBoxCopy(1, tmpRectA);
         short[] ownBox = tmpRectA;
         int dx = x - posX >> 8;
         int dy = y - posY >> 8;
         if (box[0] + dx <= ownBox[2] + margin && box[1] + dy <= ownBox[3] + margin && dx + box[2] >= ownBox[0] - margin
               && box[3] + dy >= ownBox[1] - margin) {
            inRange = true;
         }
      }
      return inRange;
   }

   /**
    * True only when every requested bit is set. The top two mask bits are dropped, so for example
    * -2147483647 (0x80000001) tests bit 0, the facing-left bit.
    */
   public boolean hasState(int mask) {
      int bits = 0x3fffffff & mask;
      return (flags & bits) == bits;
   }

   /**
    * Only the sign counts, and zero leaves facing unchanged. That is why turnToward keeps the
    * current facing when both x positions are equal.
    */
   public void setFacing(int direction) {
      if (direction < 0) {
         setFlags(-2147483647);
         if (sprite != null) {
            sprite.setDirection(-1);
         }
      } else if (direction > 0) {
         clearFlags(-2147483647);
         if (sprite != null) {
            sprite.setDirection(1);
         }
      }
   }

   /**
    * Maps 1 to 1 and every other value to -1.
    */
   public int toDirection(int value) {
      return value != 1 ? -1 : 1;
   }

   public void setFlags(int mask) {
      flags |= 0x3fffffff & mask;
   }

   public void clearFlags(int mask) {
      flags &= ~(0x3fffffff & mask);
   }

   /**
    * True when any bit of mask is set in the class's flags.
    */
   public boolean hasClassFlag(int mask) {
      return (ActorTables.classFlags[classId] & mask) != 0;
   }

   /**
    * A spawned copy (negative typeId) reads its template's record through spawnIndex. getStatOf
    * returns 0 when spawnIndex is also negative.
    */
   public short getStat(int key) {
      return typeId < 0 ? getStatOf(key, spawnIndex) : ActorTables.actorData[(key & 0xff) + ActorTables.actorOffsets[typeId]];
   }

   public void setPosX(int x) {
      posX = x;
   }

   public void setPosY(int y) {
      posY = y;
   }

   /**
    * actionId is always stored, but the sprite is only switched when it has animation data and
    * flag bit 0x1000000 is clear.
    */
   public void setAction(int action) {
      actionId = action;
      // 1090519040 reduces to bit 0x1000000 and 1077936128 to bit 0x400000 under the 30-bit mask.
      if (sprite != null && sprite.aniData != null && !hasState(1090519040)) {
         sprite.setDirection(getDirection());
         sprite.setPosition(posX >> 8, posY >> 8);
         try {
            sprite.setAction(action);
         } catch (Exception e) {
            e.printStackTrace();
         }
         // The new action's velocity is copied only when bit 0x400000 was already set. initialize
         // sets it before its first setAction, and this method sets it again, so later calls keep
         // copying until something clears it.
         if (hasState(1077936128)) {
            applyAnimVelocity();
         }
         setFlags(1077936128);
         forcedDir = 0;
         if (this == GameCanvas.playerActor) {
            GameCanvas.playerActor.motionFrames = 5;
         }
      }
   }

   /**
    * Slow motion divides by 3 with truncation toward zero. For example 256 becomes 85 and -256
    * becomes -85.
    */
   public int applySpeedScale(int value) {
      return AniPlayer.slowMotion ? value / 3 : value;
   }

   /**
    * Only when actorSlots[slot] is negative: record slot's box is widened in tmpRectA to also
    * cover this actor's record box. It is written to the record of the actor getActiveActor
    * returns, and that type's mask is recomputed from it.
    */
   public Actor getActorAt(int slot) {
      if (GameCanvas.actorSlots[slot] < 0) {
         Actor actor = GameCanvas.getActiveActor(slot);
         readBox(slot, tmpRectA);
         readBox(typeId, tmpRectB);
         GameUtils.unionRect(tmpRectA, tmpRectB);
         actor.setBox(tmpRectA);
         GameCanvas.actorMasks[actor.typeId] = GameCanvas.computeActorMask(tmpRectA);
      }
      return GameCanvas.actorPool[GameCanvas.actorSlots[slot]];
   }

   /**
    * Ignores a repeat of the current id, so a finished effect must first have cleared
    * publicAnimId, as drawEffect does.
    */
   public final void playPublicAnim(int id) {
      if (publicAnimId != id) {
         publicAnimId = id;
         loadPublicAnim(0);
      }
   }

   /**
    * slot picks one of four table indices, and an out-of-range index is logged. A new effect
    * player is created only when none is running.
    */
   public final void loadPublicAnim(int slot) {
      short animIndex = -1;
      if (publicAnimId != -1) {
         switch (slot) {
            case 0:
               animIndex = ActorTables.publicAnim0;
               break;
            case 1:
               animIndex = ActorTables.publicAnim1;
               break;
            case 2:
               animIndex = ActorTables.publicAnim2;
               break;
            case 3:
               animIndex = ActorTables.publicAnim3;
               break;
            default:
               break;
         }
         if (animIndex < 0 || animIndex >= ActorTables.animations.length) {
            System.out.println(">>\u516c\u5171\u52a8\u753b\u7ed8\u5236(): Public AnimationID=" + animIndex
                  + ", \u8bf7\u68c0\u6d4b\u516c\u5171\u52a8\u753b\u7684\u8bbe\u7f6e\u662f\u5426\u6b63\u786e\uff01\uff01\uff01\uff01\uff01");
         }
         // The effect starts at the horizontal centre of the body box, 20 px above its top. For
         // example x = 100 px with box [-8, -40, 8, 0] gives (100, y - 60).
         if (sprite != null && effectPlayer == null) {
            int x = (posX >> 8) + (sprite.boxes[0] + sprite.boxes[2]) / 2;
            int y = (posY >> 8) + sprite.boxes[1] - 20;
            AniData data = ActorTables.animations[animIndex];
            effectPlayer = new AniPlayer(data, x, y, publicAnimId);
         }
      }
   }

   /**
    * A negative amount is damage. Damage is ignored and returns false while HP is 0 or invincibleTimer
    * is positive. A successful dodge roll returns true without any damage.
    */
   public boolean changeHp(int amount) {
      boolean applied = false;
      if (amount < 0) {
         if (stats[0] > 0 && invincibleTimer <= 0) {
            if (GameUtils.randomRange(0, 100) <= dodgeChance) {
               dodged = true;
               applied = true;
            } else {
               // With reduction stats[5], only 10% of the hit lands, plus whatever part of 90%
               // exceeds stats[5]. Trace -100 with stats[5] = 30: excess = 90 - 30 = 60, amount =
               // -10 - 60 = -70. With stats[5] = 200, excess is 0 and amount is -10.
               if (stats[5] > 0) {
                  int absorbed = Math.abs(amount) * 90 / 100 - stats[5];
                  int excess = absorbed < 0 ? 0 : absorbed;
                  amount = amount * 10 / 100 - excess;
                  if (amount == 0) {
                     amount = -1;
                  }
               }
               // Hits of 50 or more are shown in the big number style. After reduction amount is
               // at least 1 in size, so a hit is always shown.
               if (Math.abs(amount) >= 50) {
                  addFloatText(amount, null, (byte) 1);
               } else if (amount != 0) {
                  addFloatText(amount, null, (byte) 0);
               }
               stats[0] += amount;
               // At 0 HP, statuses are cleared and bit 0x100000 is set before clampHp raises a
               // negative HP back to 0.
               if (stats[0] <= 0) {
                  clearStatus();
                  setFlags(1074790400);
               }
               clampHp();
               applied = true;
            }
         }
      } else if (amount > 0) {
         // Healing, like an amount of 0, returns true without any invincibility or dodge check.
         addFloatText(amount, "\u751f\u547d+" + amount, (byte) 1);
         stats[0] += amount;
         clampHp();
         applied = true;
      } else {
         applied = true;
      }
      return applied;
   }

   /**
    * clampStats keeps magic in 0..stats[3] and also clamps HP.
    */
   public void addMagic(int amount) {
      stats[2] += amount;
      clampStats();
      if (amount > 0) {
         addFloatText(amount, "\u9b54\u6cd5+" + amount, (byte) 1);
      }
   }

   /**
    * Experience stops at level 99. Nothing here raises the level; canLevelUp and levelUp do that.
    */
   public void addExp(int amount) {
      if (stats[19] < 99) {
         stats[35] += amount * 1;
      }
   }

   /**
    * Adds the difference between the curve values of the new and current level to the stored
    * values, so gains from other sources are kept.
    */
   public void levelUp(int level) {
      short[] target = calcLevelStats(level);
      short[] current = calcLevelStats(stats[19]);
      // Both maxima grow by the curve difference and the current values are refilled to the new
      // maximum. For example, curve HP 200 at level 5 and 230 at level 6 add 30 to stats[1], and
      // stats[0] becomes stats[1].
      stats[0] = stats[1] += target[0] - current[0];
      stats[2] = stats[3] += target[2] - current[2];
      stats[4] += target[4] - current[4];
      stats[5] += target[5] - current[5];
      // Experience needed is set from the curve directly, and gathered experience restarts at 0.
      stats[11] = target[11];
      short[] own = stats;
      short crit = own[6];
      own[6] = (short) (target[6] - current[6] + crit);
      stats[35] = 0;
      stats[19] = (short) level;
      // The level is capped at 99 for the player actor only. Other actors keep any level passed
      // in.
      if (this == GameCanvas.playerActor) {
         if (stats[19] >= 99) {
            stats[19] = 99;
            addFloatText(0, "\u5df2\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7", (byte) 0);
         } else {
            addFloatText(0, "\u5347\u7ea7", (byte) 0);
         }
      }
      needsRefresh = true;
      levelText = stats[19] + "";
   }

   /**
    * Evaluates the 12 curves of row stats[37] at level. Level 0 or less, or a negative row, gives
    * all zeros.
    */
   public short[] calcLevelStats(int level) {
      short[] result = new short[12];
      if (level > 0 && stats[37] >= 0) {
         for (int property = 0; property < result.length; property++) {
            short cubic = Data.levelCurves[stats[37]][property][0];
            short square = Data.levelCurves[stats[37]][property][1];
            short linear = Data.levelCurves[stats[37]][property][2];
            short base = Data.levelCurves[stats[37]][property][3];
            // value = c^3*L/100 + s^2*L/100 + l*L/100 + b/100 with integer division. For c = 0, s
            // = 2, l = 50, b = 1000 and L = 10: 0 + 40/100 + 500/100 + 10 = 0 + 0 + 5 + 10 = 15.
            // Values above 32767 are logged and then truncated by the short cast.
            int value = cubic * (cubic * cubic) * level / 100 + square * square * level / 100 + linear * level / 100 + base / 100;
            if (value > 32767) {
               System.out.println("\u5c5e\u6027\u503c\u5927\u4e8eshort\u578b\u8303\u56f4\uff0croleId = " + stats[37]
                     + " ,propertyId = " + property + " , level = " + level);
            }
            result[property] = (short) value;
         }
      }
      return result;
   }

   int getExtraStat(int key) {
      return 0;
   }

   /**
    * Returns 0 for a negative type, without touching the table.
    */
   public short getStatOf(int key, int type) {
      return type < 0 ? (short) 0 : ActorTables.actorData[(key & 0xff) + ActorTables.actorOffsets[type]];
   }

   public void setAnimAction(int action, int mode) {
      if (sprite != null) {
         sprite.setPlayMode(mode);
         setAction(action);
      }
   }

   /**
    * Returns the pixel y of the ground surface in the column under (x, y), or -1 when neither the
    * tile at y nor the one a pixel lower is ground (mask 0x13f0).
    */
   protected int findGroundY(int x, int y) {
      int column = x >> 4;
      int row = y >> 4;
      int tile = GameCanvas.mapDraw.mapData.getTileType(column, row);
      int tileBit = 1 << tile;
      // Checking y + 1 as well finds ground that starts directly under the foot pixel.
      if ((tileBit & 0x13f0) == 0) {
         row = y + 1 >> 4;
         tile = GameCanvas.mapDraw.mapData.getTileType(column, row);
         tileBit = 1 << tile;
         if ((tileBit & 0x13f0) == 0) {
            return -1;
         }
      } else if ((tileBit & 0x80) != 0) {
         row--;
         tile = GameCanvas.mapDraw.mapData.getTileType(column, row);
         tileBit = 1 << tile;
         if ((tileBit & 0x13f0) == 0) {
            row++;
            tile = GameCanvas.mapDraw.mapData.getTileType(column, row);
            tileBit = 1 << tile;
         }
      }
      int groundY;
      // On slopes (0x1370) the offset is taken across the tile. When MapData.lastTileFlags lacks
      // bit 0x80 the offset is measured from the right (collisionFlags 0x40); otherwise from the
      // left (0x80).
      if ((tileBit & 0x1370) != 0) {
         int offset = x & 0xf;
         // For example x = 88 gives offset 8, which becomes 16 - 8 = 8 when reversed.
         if ((MapData.lastTileFlags & 0x80) == 0) {
            offset = 16 - offset;
            collisionFlags |= 0x40;
         } else {
            collisionFlags |= 0x80;
         }
         // Gentle tiles 4..6: row 10, type 5, offset 8 gives 176 - (8 + 16) / 3 = 168. Steep tiles
         // 8..9 divide by 2 and set 0x100. Type 12 drops one pixel per pixel.
         if ((tileBit & 0x70) != 0) {
            groundY = (row + 1 << 4) - (offset + (6 - tile << 4)) / 3;
         } else if ((tileBit & 0x300) != 0) {
            groundY = (row + 1 << 4) - (offset + (9 - tile << 4)) / 2;
            collisionFlags |= 0x100;
         } else {
            groundY = (row + 1 << 4) - offset;
         }
      } else {
         // A flat ground tile returns the top pixel row of the tile.
         groundY = row << 4;
      }
      return groundY;
   }

   /**
    * Compares the pixel position, not the box, with Camera.viewBounds widened by the margins.
    */
   public boolean isOffScreen(int marginX, int marginY) {
      int x = posX >> 8;
      int y = posY >> 8;
      return x < Camera.viewBounds[0] - marginX || x > Camera.viewBounds[2] + marginX || y < Camera.viewBounds[1] - marginY
            || y > Camera.viewBounds[3] + marginY;
   }

   /**
    * -1 is ignored. Otherwise the new state is stored in record word 3, the old one in prevState,
    * sprite flag 15 is cleared, the change is exposed to scripts, and stateTimer restarts.
    */
   public boolean changeState(int newState) {
      boolean changed = false;
      if (newState != -1) {
         setStatValue((short) 3, newState);
         prevState = state;
         state = newState;
         sprite.clearFlag(15);
         setStateChange((short) prevState, (short) state);
         stateTimer = 0;
         // Entering state 4 runs triggerDrop, which pays out only once per initialize.
         if (newState == 4) {
            triggerDrop();
         }
         changed = true;
      }
      return changed;
   }

   /**
    * Sets bit 0x100000 whenever the actor is alive and not invincible, even when changeHp was
    * dodged.
    */
   public boolean takeDamage(int damage) {
      boolean taken = false;
      if (invincibleTimer <= 0 && stats[0] > 0) {
         changeHp(-damage);
         setFlags(1074790400);
         taken = true;
      }
      return taken;
   }

   /**
    * Keeps the body box between bounds[0] and bounds[2] in pixels, using the magnitude of the
    * leading box edge. For example bounds[0] = 100 and edge -12 set posX to 112 px and stop
    * horizontal motion.
    */
   public void clampToBounds(short[] bounds) {
      short edge;
      if (getDirection() == 1) {
         edge = sprite.boxes[0];
      } else {
         edge = sprite.boxes[2];
      }
      // The actor is only stopped while moving toward the bound, so it can still walk away from
      // it.
      if (posX <= bounds[0] + Math.abs(edge) << 8 && velX <= 0) {
         short left = bounds[0];
         posX = Math.abs(edge) + left << 8;
         accelX = 0;
         velX = 0;
      } else if (posX >= bounds[2] - Math.abs(edge) << 8 && velX >= 0) {
         posX = bounds[2] - Math.abs(edge) << 8;
         accelX = 0;
         velX = 0;
      }
   }

   /**
    * force is not read, and true is returned even when changeState ignored -1.
    */
   public boolean startState(int newState, boolean force) {
      changeState(newState);
      return true;
   }

   /**
    * Animation 9 is immune. Chances come from the player's first quick slot: status 0 uses
    * getStatDelta()[7], status 1 uses getStatDelta()[8]. Any other status returns false.
    */
   boolean tryApplyStatus(Actor victim, int status) {
      boolean applied = false;
      if (victim.animId != 9) {
         PlayerCharacter player = GameCanvas.playerActor;
         int type;
         short chance;
         int duration;
         short damage;
         // statusTimers counts tickStatus calls, so status 0 lasts 10000 calls and status 1 lasts
         // 15000.
         if (status == 0) {
            chance = player.quickSlotItems[0].getStatDelta()[7];
            type = 0;
            duration = 10000;
            damage = 0;
         } else {
            if (status != 1) {
               return applied;
            }
            chance = player.quickSlotItems[0].getStatDelta()[8];
            damage = player.quickSlotItems[0].getStatDelta()[4];
            duration = 15000;
            type = 1;
         }
         // The base canReceiveStatus ignores type, duration and damage, and only checks that the
         // victim is alive, not invincible and without a status.
         if (GameUtils.randomRange(1, 100) <= chance && victim.canReceiveStatus(type, duration, damage)) {
            applied = true;
         }
      }
      return applied;
   }

   int getExtraValue(int key) {
      return 0;
   }

   /**
    * Does nothing for an inactive status. Ending status 0 also clears bit 0x2000000, drops the
    * extra velocity and returns the actor to state 0 with action 4.
    */
   public final void endStatus(int status) {
      if (statusActive[status]) {
         switch (status) {
            case 0:
               clearFlags(1107296256);
               extraVelY = 0;
               extraVelX = 0;
               changeState(0);
               setAction(4);
               break;
            default:
               break;
         }
         statusActive[status] = false;
         statusTimers[status] = 0;
         statusDamage[status] = 0;
      }
   }

   /**
    * Only condition 0 is known; any other returns false.
    */
   public boolean checkCondition(int condition) {
      boolean met = false;
      switch (condition) {
         case 0:
            if (stats[0] <= lowHpThreshold) {
               met = true;
            }
            break;
         default:
            break;
      }
      return met;
   }

   /**
    * Each summon index fires once: its id is set to -1 after spawning, so a later call with the
    * same index does nothing.
    */
   public void trySummon(int index) {
      if (summonIds[index] >= 0 && checkCondition(0)) {
         spawnFromSlot(summonIds[index], posX, posY, false);
         summonIds[index] = -1;
      }
   }

   /**
    * null restores the widest bounds, ±32767, and disables clipping for the next clipToTiles.
    */
   protected void setClipRect(short[] bounds) {
      if (bounds == null) {
         clipBounds[0] = -32767;
         clipBounds[1] = -32767;
         clipBounds[2] = 32767;
         clipBounds[3] = 32767;
         clipEnabled = false;
      } else {
         System.arraycopy(bounds, 0, clipBounds, 0, 4);
         clipEnabled = true;
      }
   }

   /**
    * Fills the contact booleans for box in pixels, with dir +1 for right and -1 for left. mode is
    * not read. Cells are read straight from map.tileAttrs at row * columns + column.
    */
   public void checkTileCollision(short[] box, int dir, int mode) {
      resetContacts();
      MapData map = GameCanvas.mapDraw.mapData;
      // A box whose bottom is above row 1 or on the map's last pixel row is not scanned and only
      // reports inDeathZone.
      if (box[3] < map.pixelHeight - 1 && box[3] >= 1) {
         // The top edge is kept at 1 or more, so aboveRow, (box[1] - 1) / 16, stays a valid row.
         if (box[1] < 1) {
            box[1] = 1;
         }
         // Touching a map side counts as a wall in front or behind, depending on the direction of
         // travel.
         if (box[0] <= 1) {
            if (dir > 0) {
               hitWallBehind = true;
               hitLedgeBehind = true;
            } else {
               hitWall = true;
               hitLedge = true;
               hitEdge = true;
            }
         }
         if (box[2] >= map.pixelWidth - 1) {
            if (dir < 0) {
               hitWallBehind = true;
               hitLedgeBehind = true;
            } else {
               hitWall = true;
               hitLedge = true;
               hitEdge = true;
            }
         }
         // The Outer columns and the above and below rows lie one pixel outside the box. For
         // example box [20, 40, 35, 71] gives columns 1..2, rows 2..4, middle column 1, middle row
         // 3, front outer column 2 and below row 4.
         int backCol = box[0] / 16;
         int frontCol = box[2] / 16;
         int topRow = box[1] / 16;
         int bottomRow = box[3] / 16;
         int midCol = (box[0] + box[2]) / 32;
         int midRow = (box[1] + box[3]) / 32;
         int backOuter = (box[0] - 1) / 16;
         int frontOuter = (box[2] + 1) / 16;
         int aboveRow = (box[1] - 1) / 16;
         int belowRow = (box[3] + 1) / 16;
         int edgeOffset;
         if (dir > 0) {
            edgeOffset = 15;
         } else {
            // moving left: the leading side is the left one
            edgeOffset = 0;
            int swap = frontOuter;
            frontOuter = backOuter;
            backOuter = swap;
            swap = frontCol;
            frontCol = backCol;
            backCol = swap;
         }
         // Row offsets are precomputed, so each scan walks cells by adding columns or dir.
         int topOffset = topRow * map.columns;
         int bottomOffset = bottomRow * map.columns;
         int midIndex = bottomOffset + midCol;
         byte midTile = 0;
         try {
            midTile = map.tileAttrs[midIndex];
         } catch (Exception e) {
            e.printStackTrace();
         }
         // A type-14 cell under the middle of the feet ends the check with inDeathZone set.
         if ((midTile & 0x3f) == 14) {
            inDeathZone = true;
         } else {
            int frontIndex = bottomOffset + frontCol;
            byte frontTile = map.tileAttrs[frontIndex];
            // When the front foot cell is type 3 and the next cell in dir is solid (10 or more),
            // roofX records the leading pixel of that cell.
            if ((frontTile & 0x3f) == 3) {
               byte nextTile = map.tileAttrs[frontIndex + dir];
               if ((nextTile & 0x7f) >= 10) {
                  hasRoof = true;
                  roofX = frontCol * 16 + edgeOffset << 8;
               }
            }
            // Scans the column just outside the front edge from topRow to bottomRow inclusive. Any
            // cell of 10 or more is a wall, 10 is also a ledge, the top row marks hitEdge and the
            // bottom row hitFoot.
            int wallCell = topOffset + frontOuter;
            int wallRow = topRow - 1;
            while (wallRow != bottomRow) {
               wallRow++;
               byte cellTile = map.tileAttrs[wallCell];
               if ((cellTile & 0x7f) >= 10) {
                  hitWall = true;
                  if ((cellTile & 0x7f) == 10) {
                     hitLedge = true;
                  }
                  if (wallRow == topRow) {
                     hitEdge = true;
                  }
                  if (wallRow == bottomRow) {
                     hitFoot = true;
                  }
               }
               wallCell += map.columns;
            }
            // Scans the same outer column from the top down to the middle row. A type-11 or
            // type-16 cell with a free cell above sets hitWallAbove or hitWallBelow, and records
            // in wallX/wallY the leading pixel and the pixel row just above the cell.
            int climbCell = topOffset + frontOuter;
            int climbRow = topRow - 1;
            while (climbRow != midRow) {
               climbRow++;
               byte cellTile = map.tileAttrs[climbCell];
               if ((cellTile & 0x3f) == 11) {
                  byte aboveTile = map.tileAttrs[climbCell - map.columns];
                  if ((aboveTile & 0x7f) < 10) {
                     hitWallAbove = true;
                     wallX = frontCol * 16 + edgeOffset << 8;
                     wallY = climbRow * 16 - 1 << 8;
                  }
               } else if ((cellTile & 0x3f) == 16) {
                  byte aboveTile = map.tileAttrs[climbCell - map.columns];
                  if ((aboveTile & 0x7f) < 10) {
                     hitWallBelow = true;
                     wallX = frontCol * 16 + edgeOffset << 8;
                     wallY = climbRow * 16 - 1 << 8;
                  }
               }
               climbCell += map.columns;
            }
            // The floor row is the row under the feet when the pixel below the box starts a new
            // row, and the feet row otherwise.
            int floorCell = bottomOffset + frontCol;
            if (belowRow > bottomRow) {
               floorCell += map.columns;
            }
            int floorCol = frontCol + dir;
            byte floorTile = map.tileAttrs[floorCell];
            // A type-11 floor cell under the front column blocks clearAhead.
            if ((floorTile & 0x3f) == 11) {
               clearAhead = false;
            }
            while (floorCol != backCol) {
               floorCol -= dir;
               byte cellTile = map.tileAttrs[floorCell];
               if ((cellTile & 0x3f) == 11) {
                  hitSide = true;
                  byte sideTile = map.tileAttrs[floorCell + dir];
                  // The slide goes against dir when the cell beyond is free, and with dir
                  // otherwise. For dir = 1 with a free neighbour, slideDir is -1 and slideX is the
                  // first pixel right of the tile.
                  slideDir = (sideTile & 0x3f) < 10 ? -dir : dir;
                  slideY = belowRow * 16 - 1 << 8;
                  int tileX = floorCol * 16;
                  int edge;
                  if (slideDir > 0) {
                     edge = -1;
                  } else {
                     edge = 16;
                  }
                  slideX = edge + tileX << 8;
               }
               if ((cellTile & 0x3f) == 2) {
                  hitPit = true;
                  wallX = floorCol * 16 + 8 << 8;
                  wallY = bottomRow * 16 + 16 - 1 << 8;
               }
               // Type 17 only counts as floor when the last sweep moved down, so it can be passed
               // from below.
               boolean solid = (cellTile & 0x7f) >= 10 && (cellTile & 0x7f) != 17;
               if (solid || isSlopeTile(cellTile) || sweptDown && (cellTile & 0x7f) == 17) {
                  onGround = true;
                  if ((cellTile & 0x7f) == 10) {
                     hitSpike = true;
                  }
                  if (floorCol == frontCol) {
                     floorFront = true;
                  }
                  if (floorCol == backCol) {
                     floorBack = true;
                  }
                  if (floorCol == midCol) {
                     floorMiddle = true;
                  }
                  if ((cellTile & 0x3f) == 14) {
                     inDeathZone = true;
                  }
               }
               floorCell -= dir;
            }
            // Any solid cell in the column just outside the back edge marks hitWallBehind, and
            // type 10 also hitLedgeBehind.
            int backCell = backOuter + topOffset;
            int backRow = topRow - 1;
            while (backRow != bottomRow) {
               backRow++;
               byte cellTile = map.tileAttrs[backCell];
               if ((cellTile & 0x7f) >= 10) {
                  hitWallBehind = true;
               }
               if ((cellTile & 0x7f) == 10) {
                  hitLedgeBehind = true;
               }
               backCell += map.columns;
            }
            // aheadRow ends equal to bottomRow, and the head scan below uses it for its wallY.
            int aheadCell = topOffset + frontCol + dir;
            int aheadRow = topRow - 1;
            while (aheadRow != bottomRow) {
               aheadRow++;
               byte cellTile = map.tileAttrs[aheadCell];
               if ((cellTile & 0x7f) >= 10) {
                  clearAhead = false;
               }
               aheadCell += map.columns;
            }
            int topCell = topOffset + frontCol;
            int headCell = topOffset + frontCol;
            // The ceiling row is the row above the box when its top pixel sits on a tile boundary,
            // and the top row otherwise.
            int upperCell = aboveRow < topRow ? topCell - map.columns : topCell;
            int headCol = frontCol + dir;
            while (headCol != backCol) {
               headCol -= dir;
               byte upperTile = map.tileAttrs[upperCell];
               byte headTile = map.tileAttrs[headCell];
               if ((upperTile & 0x3f) == 11) {
                  byte sideTile = map.tileAttrs[upperCell + dir];
                  if ((sideTile & 0x3f) >= 10 && headCol != backCol) {
                     hitWallAbove = true;
                     wallY = aboveRow * 16 - 1 << 8;
                     int tileX = headCol * 16;
                     int edge;
                     if (dir > 0) {
                        edge = -1;
                     } else {
                        edge = 16;
                     }
                     wallX = edge + tileX << 8;
                  }
               }
               // A type-2 cell in the top row sets hitFloor, with wallY at the last pixel of the
               // bottom row.
               if ((headTile & 0x3f) == 2) {
                  hitFloor = true;
                  wallX = headCol * 16 + 8 << 8;
                  wallY = (aheadRow + 1) * 16 - 1 << 8;
               }
               if ((upperTile & 0x7f) >= 10 && (upperTile & 0x7f) != 17) {
                  hitCeiling = true;
               }
               upperCell -= dir;
               headCell -= dir;
            }
            // After the loop upperCell is one past the back column, so upperCell + dir is the back
            // ceiling cell. A solid cell there cancels hitWallAbove.
            if (hitCeiling && hitWallAbove) {
               byte lastTile = map.tileAttrs[upperCell + dir];
               if ((lastTile & 0x7f) >= 10) {
                  hitWallAbove = false;
               }
            }
         }
      } else {
         inDeathZone = true;
      }
   }

   /**
    * Pushes the actor sideways out of walls along the box's columns and returns whether posX
    * changed. box is changed in place.
    */
   protected boolean resolveGround(short[] probe, short[] box) {
      boolean moved = true;
      short[] original = new short[4];
      System.arraycopy(box, 0, original, 0, 4);
      int leftSolid;
      int rightSolid;
      // Without a probe, the top corners decide. When exactly one corner is in a wall, the scan
      // starts from the other corner and moves the edge on the wall side. Otherwise it starts from
      // the centre and moves the left edge.
      if (probe == null) {
         probe = new short[4];
         if ((1 << GameCanvas.mapDraw.mapData.getTileType(box[0] / 16, box[1] / 16) & wallMask) != 0) {
            leftSolid = 1;
         } else {
            leftSolid = 0;
         }
         if ((1 << GameCanvas.mapDraw.mapData.getTileType(box[2] / 16, box[1] / 16) & wallMask) != 0) {
            rightSolid = 1;
         } else {
            rightSolid = 0;
         }
         if (leftSolid == rightSolid) {
            probe[0] = probe[2] = (short) ((box[0] + box[2]) / 2);
            probe[1] = probe[3] = (short) ((box[1] + box[3]) / 2);
         } else if (leftSolid != 0) {
            probe[0] = probe[2] = box[2];
            probe[1] = probe[3] = box[1];
         } else {
            probe[0] = probe[2] = box[0];
            probe[1] = probe[3] = box[1];
         }
      } else {
         rightSolid = 0;
         leftSolid = 0;
      }
      int col = probe[0] / 16;
      // A probe at the right corner is scanned leftwards, to the box's left column.
      int endCol = (leftSolid > rightSolid ? box[0] : box[2]) / 16;
      int startRow = probe[1] / 16;
      int endRow = box[3] / 16;
      int step = leftSolid != 0 ? -1 : 1;
      int side;
      if (rightSolid != 0) {
         step = 1;
         side = 2;
      } else {
         side = 0;
      }
      // Each column with a wall cell overwrites box[side], so the last wall column scanned sets
      // the result. For example a wall at column 4 with side 0 gives box[0] = 80.
      for (; col != endCol + step; col += step) {
         for (int row = startRow; row != endRow + 1; row++) {
            if ((getTileFlags(col, row, moveFlags) & 4) != 0) {
               box[side] = (short) ((edgeDx[side] + col << 4) + edgeDy[side]);
               break;
            }
         }
      }
      // The edge shift in pixels is added to posX. For example a left edge moving from 70 to 80
      // adds 10 << 8.
      int shift = box[side] - original[side];
      if (shift != 0) {
         posX = (shift << 8) + posX;
      } else {
         moved = false;
      }
      return moved;
   }

   public void onTick() {
   }

   /**
    * Returns true when the actor may act this tick. It is not active during GameCanvas state 2,
    * while its event script finishes a run, or while flag bit 0x20 is set.
    */
   public boolean updateActor() {
      boolean active = false;
      // Because of short-circuiting, runEventScript is only called outside states 15..19 and when
      // no script animation or movement lock is held.
      if (GameCanvas.currentState != 2 && (GameCanvas.currentState == 16 || GameCanvas.currentState == 19 || GameCanvas.currentState == 15
            || GameCanvas.currentState == 17 || GameCanvas.currentState == 18 || Script.animLocks != 0 || Script.moveLocks != 0
            || !runEventScript()) && !hasState(-2147483616)) {
         tickStatus();
         processHit();
         // Flying actors must be initialized first. Bits 0x1000000 and 0x2000000 block acting, and
         // an attack frame with a push moves the actor.
         if ((!isFlying() || initialized) && !hasState(1090519040) && !hasState(1107296256)) {
            if (isAnimReady() && hasDamage()) {
               applyAttackPush();
            }
            active = true;
         }
      }
      return active;
   }

   /**
    * Allocates and initializes only when the slot has no actor, and returns null when allocation
    * fails. Otherwise the existing actor is returned.
    */
   public Actor loadActor(int slot, boolean force) {
      if (GameCanvas.actorSlots[slot] < 0) {
         Actor actor = GameCanvas.allocActor(slot, force);
         if (actor == null) {
            return null;
         }
         actor.initialize();
      }
      return GameCanvas.actorPool[GameCanvas.actorSlots[slot]];
   }

   /**
    * Kind 1 gives the body box (boxes 0..3); any other kind gives the second box (boxes 4..7).
    * Both are moved to world pixels.
    */
   public void readAnimBox(int kind, short[] box) {
      int offset;
      if (kind == 1) {
         offset = 0;
      } else {
         offset = 4;
      }
      System.arraycopy(sprite.boxes, offset, box, 0, 4);
      GameUtils.offsetRect(box, posX >> 8, posY >> 8);
   }

   void setBox(short[] box) {
      setStatValue((short) 10, box[0]);
      setStatValue((short) 11, box[1]);
      setStatValue((short) 12, box[2]);
      setStatValue((short) 13, box[3]);
   }

   /**
    * Loads class, pixel spawn point, event, range, animation, action and state from record type. A
    * negative type gets a fixed flags value and no record data.
    */
   public boolean bindSlot(int slot, int type, boolean force) {
      boolean bound = false;
      if (activeSlot < 0) {
         typeId = type;
         if (typeId >= 0) {
            flags = getStat(2);
            // A stored flag bit 1 (set by enterTimeline and releaseActor) blocks binding unless
            // force is true, and the method returns false before activeSlot is set.
            if (!force && hasState(-2147483646)) {
               return bound;
            }
            classId = getStat(0);
            posX = getStat(8) << 8;
            posY = getStat(9) << 8;
            eventId = getStat(5);
            trackRange = getStat(14);
            animId = ActorTables.classAnimIds[classId];
            if (Settings.debugAnim && hasState(-2147483640) && animId > 0 && ActorTables.animations[animId] == null) {
               System.out.println("you are a foolish pig");
               System.out.println("m_classID>>=" + classId + "   Animationsi's flag is not seleceted");
            }
            actionId = getStat(7);
            state = getStat(3);
         } else {
            // Assigned directly, not through setFlags, so bit 31 stays set. hasState still sees
            // bits 2 and 3 as set.
            flags = -2147483636;
         }
         activeSlot = slot;
         bound = true;
      }
      return bound;
   }

   /**
    * Only released while no timeline scene or track is active and flag bit 0x100 is clear.
    */
   public boolean releaseSlot() {
      boolean released = false;
      if (activeSlot >= 0 && (GameCanvas.timelineScene < 0 || timelineTrack < 0) && !hasState(-2147483392)) {
         activeSlot = -1;
         released = true;
      }
      return released;
   }

   public int getDirection() {
      return hasState(-2147483647) ? -1 : 1;
   }

   /**
    * Uses boxes[5], the top of the second box; getAttackBottomY uses boxes[7], its bottom.
    */
   public int getAttackTopY() {
      return sprite.boxes[5] + (posY >> 8);
   }

   public int getAttackBottomY() {
      return sprite.boxes[7] + (posY >> 8);
   }

   /**
    * The sprite gives whole-pixel motion that is turned into fixed point, and it is mirrored when
    * facing left. For example motion[0] = 3 gives velX 768, or -768 facing left.
    */
   public void applyAnimVelocity() {
      byte[] motion = sprite.getVelocity();
      velX = motion[0] << 8;
      velY = motion[1] << 8;
      accelX = motion[2] << 8;
      accelY = motion[3] << 8;
      if (hasState(-2147483647)) {
         velX = -velX;
         accelX = -accelX;
      }
   }

   /**
    * Needs GameCanvas state 4, no script locks, and the player's body box over this actor's record
    * box.
    */
   public void tryEnterTimeline() {
      if (GameCanvas.currentState == 4 && Script.moveLocks == 0 && Script.animLocks == 0 && isInTrigger(GameCanvas.playerActor)) {
         enterTimeline();
      }
   }

   /**
    * Only while the player is alive. Any other timeline actor is released first, so one actor owns
    * the timeline at a time.
    */
   public void enterTimeline() {
      if (GameCanvas.playerActor.stats[0] > 0) {
         // Clearing the old actor's track first lets releaseActor through its timeline check in
         // releaseSlot-style guards.
         if (GameCanvas.timelineActor != null && GameCanvas.timelineActor != this) {
            GameCanvas.timelineActor.timelineTrack = -1;
            GameCanvas.timelineActor.releaseActor(false);
         }
         setFlags(-2147483646);
         if (typeId >= 0) {
            setStatValue((short) 2, flags & 0x300000ff);
         }
         GameCanvas.timelineScene = GameCanvas.findActorGroup(typeId);
         GameCanvas.timelineSlot = typeId;
         GameCanvas.timelineActor = this;
         GameCanvas.timelineFrame = -1;
      }
   }

   /**
    * Plays this actor's key-frame track for the current scene script. Each key is 9 bytes, and a
    * track of length L holds L / 9 keys. Key times are in script time units; one unit lasts three
    * timelineTick ticks. For that reason the key is applied only on ticks where timelineTick % 3 == 0,
    * and interpolation multiplies time spans by 3.
    */
   public void playTimeline() {
      // each key frame is 9 bytes: time(2), action, visibility, x(2), y(2), flags
      byte[] track = ActorTables.scriptTracks[GameCanvas.timelineScene][timelineTrack];
      int keyCount = track.length / 9;
      int base;
      // Moves timelineKey forward or back until one of three cases holds: the current key's time
      // equals timelineFrame, timelineFrame lies strictly between this key and the next, or timelineFrame
      // is past the last key. The last key's time is compared as unsigned (& 0xffff), while the
      // other key times are compared as signed shorts.
      while (true) {
         base = timelineKey * 9;
         // Key flags: 2 clears flag bit 3 (otherwise set), 1 makes the actor face left, 8 ends the
         // track, and 4 ends it and releases every actor except the timeline owner.
         byte keyFlags = track[base + 8];
         if (GameCanvas.timelineFrame == GameUtils.bytesToShort(track[base], track[base + 1])) {
            if (GameCanvas.timelineTick % 3 == 0) {
               if ((keyFlags & 2) == 2) {
                  clearFlags(-2147483640);
               } else {
                  setFlags(-2147483640);
               }
               if ((keyFlags & 1) == 1) {
                  setFlags(-2147483647);
               } else {
                  clearFlags(-2147483647);
               }
               if ((keyFlags & 8) == 8) {
                  timelineTrack = -1;
                  return;
               }
               if ((keyFlags & 4) == 4 && typeId != GameCanvas.timelineSlot) {
                  timelineTrack = -1;
                  releaseActor(false);
                  return;
               }
               int action = track[base + 2] & 0xff;
               posX = GameUtils.bytesToShort(track[base + 4], track[base + 5]) << 8;
               posY = GameUtils.bytesToShort(track[base + 6], track[base + 7]) << 8;
               int visible = track[base + 3] >= 0 ? 1 : 0;
               // Class type 2 turns some actions into scene commands (effects on or off, layer
               // modes, HUD). Any other action on animation 3 triggers the scene event. The action
               // is still passed to setAction.
               if (ActorTables.classType[classId] == 2) {
                  if (action == 1) {
                     GameEffects.setEnabled(true);
                  } else if (action == 2) {
                     GameEffects.setEnabled(false);
                  } else if (action == 9) {
                     setLayerMode((byte) 1);
                  } else if (action == 10) {
                     setLayerMode((byte) 2);
                  } else if (action == 11) {
                     setLayerMode((byte) 0);
                  } else if (action == 12) {
                     GameCanvas.hudVisible = false;
                  } else if (action == 13) {
                     GameCanvas.hudVisible = true;
                  } else if (animId == 3) {
                     GameCanvas.triggerSceneEvent();
                  }
               }
               setAction(action);
            }
            break;
         }
         if (GameCanvas.timelineFrame > (GameUtils.bytesToShort(track[track.length - 9], track[track.length - 9 + 1]) & 0xffff)
               || GameCanvas.timelineFrame > GameUtils.bytesToShort(track[base], track[base + 1])
               && GameCanvas.timelineFrame < GameUtils.bytesToShort(track[base + 9], track[base + 1 + 9])) {
            break;
         }
         if (GameCanvas.timelineFrame < GameUtils.bytesToShort(track[base], track[base + 1])) {
            timelineKey--;
            // When timelineFrame is before the first key, bit 3 is cleared and the actor stays on key
            // 0.
            if (timelineKey < 0) {
               clearFlags(-2147483640);
               timelineKey = 0;
               return;
            }
            continue;
         }
         int time = GameCanvas.timelineFrame;
         byte nextHigh = track[base + 9];
         if (time >= GameUtils.bytesToShort(nextHigh, track[base + 1 + 9])) {
            timelineKey++;
         }
      }
      if (velX == 0 && velY == 0 && accelX == 0 && accelY == 0) {
         // The last key has no next key, so the actor stays where that key placed it.
         if (timelineKey < keyCount - 1) {
            // interpolate between this key frame and the next one
            short startX = GameUtils.bytesToShort(track[base + 4], track[base + 4 + 1]);
            short startY = GameUtils.bytesToShort(track[base + 6], track[base + 6 + 1]);
            short endX = GameUtils.bytesToShort(track[base + 4 + 9], track[base + 4 + 9 + 1]);
            short endY = GameUtils.bytesToShort(track[base + 6 + 9], track[base + 6 + 9 + 1]);
            // Linear interpolation in ticks. For example, keys at times 10 and 14 give span = 12
            // ticks. At timelineTick 36, elapsed is 6, so with startX 100 and endX 160, x = 100 + 60
            // * 6 / 12 = 130 px.
            int span = (GameUtils.bytesToShort(track[base + 9], track[base + 1 + 9]) - GameUtils.bytesToShort(track[base], track[base + 1])) * 3;
            int tick = GameCanvas.timelineTick;
            byte startHigh = track[base];
            int elapsed = tick - GameUtils.bytesToShort(startHigh, track[base + 1]) * 3;
            posX = startX + (endX - startX) * elapsed / span << 8;
            posY = (endY - startY) * elapsed / span + startY << 8;
         }
      } else {
         // With a velocity or acceleration set, the actor integrates motion (slow-motion scaled)
         // instead of interpolating.
         velX += applySpeedScale(accelX);
         velY += applySpeedScale(accelY);
         posX += applySpeedScale(velX);
         posY += applySpeedScale(velY);
      }
   }

   /**
    * Runs this actor's event script at most once per call, and only when eventId is not negative and no
    * other script is running. stats 25 and 26 are reset after every run, so a state change is seen
    * by only one script pass.
    */
   public final boolean runEventScript() {
      boolean started = true;
      if (eventId > -1 && !scriptDone && !Script.running) {
         Script.run(this);
         resetScriptVars();
         if (scriptDone) {
            GameCanvas.scriptRunning = true;
            return started;
         }
      }
      // Returns false and clears GameCanvas.scriptRunning whenever no script ran or the run did
      // not finish.
      GameCanvas.scriptRunning = false;
      return false;
   }

   void resetScriptVars() {
      stats[25] = -1;
      stats[26] = -1;
   }

   /**
    * Resetting timelineKey and motion makes a later playTimeline search from the first key and
    * interpolate again.
    */
   public void stopTimeline() {
      timelineTrack = -1;
      timelineKey = 0;
      velX = velY = accelX = accelY = 0;
   }

   /**
    * Builds the camera target. The top byte of the mode flags comes only from cameraAreaFlags. The
    * low byte (vertical) and the second byte (horizontal) come from cameraAreaFlags when they are
    * nonzero there, and from ownCameraFlags otherwise.
    */
   public void updateCamera() {
      int cameraFlags = ~0xffffff & cameraAreaFlags | ((cameraAreaFlags & 0xff) != 0 ? cameraAreaFlags : ownCameraFlags) & 0xff
            | ((cameraAreaFlags & 0xff00) != 0 ? cameraAreaFlags : ownCameraFlags) & 0xff00;
      // Without lock or centre bits, the vertical byte sets the target: 8 is neutral and each step
      // is 20 px. Byte 0x0a puts the target 40 px above the actor.
      if ((0x10000000 & cameraFlags) == 0 && (cameraFlags & 0x40000000) == 0) {
         cameraTargetY = (posY >> 8) - ((cameraFlags & 0xff) - 8) * 20;
      } else if ((0x20000000 & cameraFlags) != 0) {
         cameraTargetY = Camera.centerY;
      }
      // A horizontal byte of 8 (0x800) is neutral, and each step moves the target 15 px. For
      // 0x0a00 the lead is 30 px. The lead is mirrored when facing left, unless cameraAreaFlags
      // supplied the byte.
      int lead = ((cameraFlags & 0xff00) - 2048 >> 8) * 15;
      // A horizontal byte of 0 gives lead (0 - 2048 >> 8) * 15 = -120, which puts the target 120
      // px ahead of an actor facing right.
      int offset = getDirection() == -1 && (cameraAreaFlags & 0xff00) == 0 ? -lead : lead;
      int targetX = (posX >> 8) - offset;
      if ((cameraFlags & 0x2000000) != 0) {
         targetX = anchorX;
         clampCamera();
      } else if ((cameraFlags & 0x4000000) != 0) {
         cameraTargetY = anchorY;
      } else if ((cameraFlags & 0x8000000) != 0) {
         targetX = anchorX;
         cameraTargetY = anchorY;
         clampCamera();
      }
      if ((cameraFlags & 0x40000000) != 0) {
         targetX = Camera.centerX;
         cameraTargetY = Camera.centerY;
      }
      Camera.moveTo(targetX, cameraTargetY);
      // cameraAreaFlags is cleared only when no camera mode bit is set, so an anchor or lock mode
      // lasts until something clears it.
      if ((cameraFlags & 0x2000000) == 0 && (cameraFlags & 0x4000000) == 0 && (cameraFlags & 0x8000000) == 0
            && (0x10000000 & cameraFlags) == 0 && (cameraFlags & 0x40000000) == 0 && (0x20000000 & cameraFlags) == 0) {
         cameraAreaFlags = 0;
      }
   }

   /**
    * Keeps the body box within 120 px either side of Camera.centerX, with the same leading-edge
    * rule as clampToBounds.
    */
   public void clampCamera() {
      short edge;
      if (getDirection() == 1) {
         edge = sprite.boxes[0];
      } else {
         edge = sprite.boxes[2];
      }
      if (posX <= Camera.centerX - 120 + Math.abs(edge) << 8 && velX <= 0) {
         int left = Camera.centerX - 120;
         posX = Math.abs(edge) + left << 8;
         accelX = 0;
         velX = 0;
      } else if (posX >= Camera.centerX + 120 - Math.abs(edge) << 8 && velX >= 0) {
         posX = Camera.centerX + 120 - Math.abs(edge) << 8;
         accelX = 0;
         velX = 0;
      }
   }

   /**
    * Counts down one per call and stops at 0, which is when changeHp and takeDamage accept damage
    * again.
    */
   public void tickInvincible() {
      invincibleTimer--;
      if (invincibleTimer <= 0) {
         invincibleTimer = 0;
      }
   }

   public void resetMovement() {
      moveFlags = 0;
      extraVelX = 0;
      extraVelY = 0;
      collisionFlags = 0;
      setClipRect(null);
   }

   /**
    * Clears only the bit that turns on tile-resolved movement in applyMovement.
    */
   public void clearTileCollision() {
      if ((moveFlags & 0x1000000) != 0) {
         moveFlags &= 0xfeffffff;
      }
   }

   /**
    * With bit 0x1000000, resolveMovement computes a clipped displacement, and the contact flags
    * come from the body box shifted by that displacement. Without it, velocity is used unclipped
    * and collisionFlags is cleared.
    */
   public void applyMovement() {
      if ((moveFlags & 0x1000000) != 0) {
         resolveMovement();
         readAnimBox(1, tmpRectA);
         if (pendingDx != 0) {
            tmpRectA[0] += applySpeedScale(pendingDx) >> 8;
            tmpRectA[2] += applySpeedScale(pendingDx) >> 8;
         }
         if (pendingDy != 0) {
            tmpRectA[1] += applySpeedScale(pendingDy) >> 8;
            tmpRectA[3] += applySpeedScale(pendingDy) >> 8;
         }
         checkTileCollision(tmpRectA, getDirection(), 0);
      } else {
         collisionFlags = 0;
         pendingDx = applySpeedScale(velX);
         pendingDy = applySpeedScale(velY);
      }
      applyPendingVelocity();
      // onTick runs after the move and before the one-tick extra velocity is dropped.
      onTick();
      extraVelX = 0;
      extraVelY = 0;
   }

   /**
    * Position is advanced before velocity. For the player, fallStartY records posY at the tick
    * where velY turns positive. moveFlags bit 0x20 freezes both updates, but the pending values
    * are still cleared.
    */
   public void applyPendingVelocity() {
      // The fall start is recorded on the tick where the scaled acceleration turns velY from zero
      // or rising to falling. For example velY -100 with accelY 200 crosses it.
      if (this == GameCanvas.playerActor && velY <= 0 && velY + applySpeedScale(accelY) > 0) {
         GameCanvas.playerActor.fallStartY = posY;
      }
      int oldY = posY;
      if ((moveFlags & 0x20) == 0) {
         posX += applySpeedScale(pendingDx);
         posY += applySpeedScale(pendingDy);
         velX += applySpeedScale(accelX);
         velY += applySpeedScale(accelY);
      }
      pendingDy = 0;
      pendingDx = 0;
      if (this == GameCanvas.playerActor && posY != oldY) {
         GameCanvas.playerActor.motionFrames = 5;
      }
   }

   /**
    * Unlike applyPendingVelocity, this ignores pendingDx/Dy, tiles and moveFlags.
    */
   public void advancePosition() {
      posX += applySpeedScale(velX);
      posY += applySpeedScale(velY);
      velX += applySpeedScale(accelX);
      velY += applySpeedScale(accelY);
   }

   /**
    * Drops every reference to this actor held by the player and by any active actor, walking the
    * GameCanvas active list.
    */
   public void destroy() {
      if (target != null) {
         target = null;
      }
      if (GameCanvas.playerActor.target == this) {
         GameCanvas.playerActor.target = null;
      }
      for (int index = GameCanvas.activeHead; index != -1; index = GameCanvas.nextActive[index]) {
         Actor other = GameCanvas.actorPool[index];
         if (other.target == this) {
            other.target = null;
         }
      }
      if (sprite != null) {
         sprite.clear();
         sprite = null;
      }
   }

   public void readBoxCopy(int kind, short[] box) {
      int offset;
      if (kind == 1) {
         offset = 0;
      } else {
         offset = 4;
      }
      System.arraycopy(sprite.boxes, offset, box, 0, 4);
   }

   /**
    * True when the player is within range px horizontally and within 63 px vertically of this
    * actor's eye. The eye is the top of its body box.
    */
   public boolean isNearPlayer(int range, boolean facingOnly) {
      boolean near = false;
      Actor player = GameCanvas.playerActor;
      int x = posX >> 8;
      int y = posY >> 8;
      int playerX = player.posX >> 8;
      int playerY = player.posY >> 8;
      int eyeY = sprite.boxes[1] + y;
      // With facingOnly, the player must be on the side this actor faces: x > playerX must match
      // the facing-left flag.
      if ((!facingOnly || x > playerX == hasState(-2147483647)) && Math.abs(playerY - eyeY) < 63) {
         // Line of sight is tried to two player heights, offset by the player's record values at
         // keys 3 and 1. Both must be blocked for a miss.
         if (!GameUtils.isPathClear(x, eyeY, playerX, player.getStat(3) + playerY)) {
            if (!GameUtils.isPathClear(x, eyeY, playerX, player.getStat(1) + playerY)) {
               return near;
            }
         }
         if (Math.abs(x - playerX) <= range) {
            near = true;
         }
      }
      return near;
   }

   public boolean isHitBy(Actor other) {
      return false;
   }

   /**
    * Pays out once per initialize, and only for classes with flag 128. The reward goes to the
    * player's stats[36] and experience to addExp.
    */
   void triggerDrop() {
      if (hasClassFlag(128) && !dropDone) {
         dropDone = true;
         short reward = getStat(STAT_REWARD);
         if (reward > 0) {
            short[] playerStats = GameCanvas.playerActor.stats;
            playerStats[36] = (short) (reward + playerStats[36]);
         }
         short exp = getStat(STAT_EXP);
         if (exp > 0) {
            GameCanvas.playerActor.addExp(exp);
         }
         // One roll serves both drops. With roll 30, drop rate 50 and item rate 40, both happen.
         int roll = GameUtils.randomRange(0, 100);
         if (roll < getStat(STAT_DROP_RATE)) {
            short dropType = getStat(STAT_DROP_ACTOR);
            short dropCount = getStat(STAT_DROP_COUNT);
            if (dropType >= 0 && dropCount > 0) {
               Actor template = loadActor(dropType, true);
               if (template == null) {
                  return;
               }
               // The template's own record word 15 (the key also used as STAT_DROP_RATE) is passed
               // to every dropped copy in timers[0].
               template.timers[0] = template.getStat(16399);
               for (int n = 0; n < dropCount; n++) {
                  Actor drop = spawnFromSlot(dropType, posX, posY, getDirection() == -1);
                  if (drop != null) {
                     drop.timers[0] = template.timers[0];
                     // Each drop flies out with -5..5 px/tick sideways, -16..-9 px/tick upward and
                     // a gravity of 512 (2 px/tick²).
                     drop.velX = GameUtils.randomRange(-5, 5) << 8;
                     drop.velY = GameUtils.randomRange(-16, -9) << 8;
                     drop.accelY = 512;
                  }
               }
            }
         }
         if (roll < getStat(STAT_ITEM_RATE)) {
            short itemActor = getStat(STAT_ITEM_ACTOR);
            short itemId = getStat(STAT_ITEM_ID);
            short itemKind = getStat(STAT_ITEM_KIND);
            Actor item = null;
            if (itemActor >= 0) {
               item = spawnFromSlot(itemActor, posX, posY, getDirection() == -1);
            }
            if (item != null) {
               // The item actor carries the item kind and id in timers[0] and timers[1]. Its
               // action comes from the item's animation key, parsed with Integer.parseInt.
               item.timers[0] = itemKind;
               item.timers[1] = itemId;
               ItemRef ref = ItemRef.create(itemKind, itemId);
               if (ref != null) {
                  item.setAction(Integer.parseInt(ref.getAnimKey()));
               }
            }
         }
      }
   }

   /**
    * Needs level below 99 and gathered experience above 0 and at least stats[11].
    */
   public boolean canLevelUp() {
      return stats[19] < 99 && stats[35] >= stats[11] && stats[35] > 0;
   }

   boolean hasNoStatus() {
      for (int status = statusActive.length - 1; status >= 0; status--) {
         if (statusActive[status]) {
            return false;
         }
      }
      return true;
   }

   /**
    * A dead actor loses every status. Otherwise each active timer counts down, and status 1 deals
    * statusDamage every 42 ticks.
    */
   final void tickStatus() {
      if (stats[0] <= 0) {
         clearStatus();
      } else {
         for (byte status = 0; status < statusActive.length; status++) {
            if (statusActive[status]) {
               if (--statusTimers[status] <= 0) {
                  // When status 1 expires it does not end at once: action 12 is first switched to
                  // 13, and the status ends once the status animation has ended.
                  if (status == 1) {
                     if (statusPlayer.currentAction == 12) {
                        statusPlayer.setAction(13);
                     } else if (statusPlayer.isFlagSet(AniPlayer.FLAG_ENDED)) {
                        endStatus(status);
                     }
                  } else {
                     endStatus(status);
                  }
               }
               // Returning here also skips statuses with higher indices for this tick.
               if (!statusActive[status]) {
                  return;
               }
               switch (status) {
                  case 1:
                     // Damage goes through changeHp, so invincibility, dodge and reduction apply
                     // to it.
                     if (statusTimers[status] % 42 == 0) {
                        changeHp(-statusDamage[status]);
                     }
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   public final void clearStatus() {
      for (int status = 0; status < 2; status++) {
         if (statusActive[status]) {
            endStatus(status);
         }
      }
   }

   /**
    * stats[6] works as a percent chance compared with a roll from randomRange(0, 100).
    */
   public boolean rollCritical() {
      return GameUtils.randomRange(0, 100) <= stats[6];
   }

   /**
    * A one-tick drop of 100 px (25600) through applyMovement settles the actor on the ground. It
    * is only tile-clipped when moveFlags bit 0x1000000 is set, and velY is left at 0, not its
    * previous value.
    */
   public void dropToGround() {
      velY = 25600;
      applyMovement();
      velY = 0;
   }

   /**
    * Flips the boxes about the origin and moves posX by left + right so the body stays in place.
    * With boxes[0] = -10 and boxes[2] = 20, posX moves 10 px and the new box is [-20, 10], so the
    * world left edge is unchanged.
    */
   public void mirrorSprite() {
      short left = sprite.boxes[0];
      short right = sprite.boxes[2];
      posX += left + right << 8;
      sprite.setBoxValue(0, -right);
      sprite.setBoxValue(2, -left);
      // Boxes 8 and 9 are negated in place, while the attack box edges 4 and 6 are swapped and
      // negated like the body box.
      short extraLeft = sprite.boxes[8];
      short extraRight = sprite.boxes[9];
      sprite.setBoxValue(8, -extraLeft);
      sprite.setBoxValue(9, -extraRight);
      short attackLeft = sprite.boxes[4];
      short attackRight = sprite.boxes[6];
      sprite.setBoxValue(4, -attackRight);
      sprite.setBoxValue(6, -attackLeft);
      setFacing(-getDirection());
      sprite.setDirection(getDirection());
      velX = -velX;
      accelX = -accelX;
   }

   /**
    * clearAhead defaults to true and is cleared only by a blocking cell ahead.
    */
   public void resetContacts() {
      inDeathZone = false;
      hitWall = false;
      hitWallBehind = false;
      hitCeiling = false;
      onGround = false;
      floorMiddle = false;
      floorFront = false;
      floorBack = false;
      hitFoot = false;
      hitSide = false;
      hitWallAbove = false;
      hitWallBelow = false;
      hasRoof = false;
      hitStep = false;
      clearAhead = true;
      hitFloor = false;
      hitPit = false;
      hitEdge = false;
      touchingFront = false;
      touchingBehind = false;
      hitTop = false;
      hitBottom = false;
      hitLedgeBehind = false;
      hitLedge = false;
   }

   /**
    * Computes this tick's clipped displacement into pendingDx/Dy and the result bits into
    * collisionFlags. An empty body box leaves pendingDx/Dy as they were.
    */
   protected void resolveMovement() {
      collisionFlags = 0;
      readAnimBox(1, boundsA);
      if (boundsA[0] != boundsA[2] && boundsA[1] != boundsA[3]) {
         int dx = velX + extraVelX;
         int dy = velY + extraVelY;
         // Bit 0 of moveFlags with no vertical speed forces a vertical probe of 5120 (20 px),
         // upward when probeUp is set and downward otherwise. collisionFlags bit 1 remembers
         // that this probe was forced.
         if (velY == 0 && (moveFlags & 1) != 0) {
            collisionFlags |= 1;
            dy = probeUp ? -5120 : 5120;
         }
         int xSide;
         if (dx >= 0) {
            xSide = 2;
         } else {
            xSide = 0;
         }
         int ySide;
         if (dy >= 0) {
            ySide = 3;
         } else {
            ySide = 1;
         }
         // Only the leading edges move, by whole pixels, so clipToTiles sweeps just the edges the
         // actor moves toward.
         System.arraycopy(boundsA, 0, trialBounds, 0, 4);
         trialBounds[xSide] += dx >> 8;
         trialBounds[ySide] += dy >> 8;
         int hits = clipToTiles(boundsA, trialBounds, xSide, ySide);
         collisionFlags |= hits;
         movedBounds[0] = trialBounds[0];
         movedBounds[1] = trialBounds[1];
         movedBounds[2] = trialBounds[2];
         movedBounds[3] = trialBounds[3];
         if ((moveFlags & 4) != 0) {
            collisionFlags = hits | collisionFlags;
         }
         originBounds[0] = boundsA[0];
         originBounds[1] = boundsA[1];
         originBounds[2] = boundsA[2];
         originBounds[3] = boundsA[3];
         movedBounds[0] = trialBounds[0];
         movedBounds[1] = trialBounds[1];
         movedBounds[2] = trialBounds[2];
         movedBounds[3] = trialBounds[3];
         int moveX = movedBounds[xSide] - originBounds[xSide];
         int moveY = movedBounds[ySide] - originBounds[ySide];
         // With bit 0x10 and a block, a diagonal move is shortened on its other axis too. ratio =
         // fixed-point request / pixels moved, so 256 means unblocked. dx 2560 moved 5 gives 512,
         // and dy 2560 moved 8 gives 320, so moveY becomes 2560 / 512 = 5.
         if ((moveFlags & 0x10) != 0 && (collisionFlags & 0xc) != 0) {
            if (moveX == 0) {
               moveY = 0;
            } else if (moveY == 0) {
               moveX = 0;
            } else {
               // When either ratio is 256 or less, both moves are cancelled.
               int ratioX = dx / moveX;
               int ratioY = dy / moveY;
               if (ratioX > 256 && ratioY > 256) {
                  if (ratioX < ratioY) {
                     moveX = dx / ratioY;
                  } else if (ratioX > ratioY) {
                     moveY = dy / ratioX;
                  }
               } else {
                  moveY = 0;
                  moveX = 0;
               }
            }
         }
         // An unobstructed forced probe found no ground. With moveFlags 8 the probe is cancelled
         // and marked with bit 2; a blocked probe just drops bit 1.
         if ((collisionFlags & 1) != 0) {
            if (moveY == dy >> 8) {
               if ((moveFlags & 8) != 0) {
                  collisionFlags &= ~1;
                  collisionFlags |= 2;
                  moveY = 0;
                  moveX = 0;
               }
            } else {
               collisionFlags &= ~1;
            }
         }
         // When not rising, the foot is snapped one pixel above the ground surface. Foot 170 over
         // ground 168 adds -3, so the foot ends at 167.
         if (velY >= 0) {
            int footX = (posX >> 8) + moveX;
            int footY = (posY >> 8) + moveY;
            int groundY = findGroundY(footX, footY);
            if (groundY >= 0) {
               moveY += groundY - footY - 1;
               collisionFlags |= 8;
            }
         }
         // An unclipped axis keeps its full fixed-point speed, including the fraction bits. A
         // clipped axis uses whole pixels.
         if (dx >> 8 == moveX) {
            pendingDx = dx;
         } else {
            pendingDx = moveX << 8;
         }
         if (dy >> 8 == moveY) {
            pendingDy = dy;
         } else {
            pendingDy = moveY << 8;
         }
      }
   }

   public int[] getHitInfo() {
      return hitInfo;
   }

   /**
    * These four read per-frame attack data of the current action and frame from the sprite.
    */
   int getHitAction() {
      return sprite.getHitAction(actionId, sprite.frame);
   }

   int getHitSpeed() {
      return sprite.getHitSpeed(actionId, sprite.frame);
   }

   int getHitPush() {
      return sprite.getHitPush(actionId, sprite.frame);
   }

   int getHitType() {
      return sprite.getHitType(actionId, sprite.frame);
   }

   /**
    * True when the current frame carries a push.
    */
   public boolean hasDamage() {
      return getHitPush() != 0;
   }

   public void syncAnimSpeed() {
      sprite.hitPause = getHitSpeed();
   }

   /**
    * Hit type 11 moves the actor backward; other types move it forward, or in forcedDir when a hit
    * set one.
    */
   public void applyAttackPush() {
      if (getHitType() == 11) {
         // Class flag 8 turns the push into one-tick extra velocity that goes through tile
         // collision. Without it posX moves directly, ignoring tiles.
         if (hasClassFlag(8)) {
            extraVelX = (getHitPush() << 8) * -getDirection();
         } else {
            posX += (getHitPush() << 8) * -getDirection();
         }
      } else {
         int direction;
         if (forcedDir == 0) {
            direction = getDirection();
         } else {
            direction = forcedDir;
         }
         if (hasClassFlag(8)) {
            extraVelX = direction * (getHitPush() << 8);
         } else {
            int x = posX;
            posX = direction * (getHitPush() << 8) + x;
         }
      }
   }

   public void applyHitSpeed() {
      sprite.hitPause = hitInfo[1];
   }

   /**
    * hitInfo[2] is already signed by the attacker's direction, so no facing is applied here.
    */
   public void applyHitPush() {
      if (hasClassFlag(8)) {
         extraVelX = hitInfo[2] << 8;
      } else {
         posX += hitInfo[2] << 8;
      }
   }

   /**
    * Flag bit 0x800000 is set by the attacker and consumed here once. Status 0 ends before damage
    * is applied.
    */
   public void processHit() {
      if (hasState(1082130432)) {
         clearFlags(1082130432);
         endStatus(0);
         // The hit reaction only plays when damage was taken and bit 0x1000000 is clear. forcedDir
         // then steers applyAttackPush.
         if (takeDamage(hitInfo[3]) && !hasState(1090519040)) {
            setAction(hitInfo[0]);
            forcedDir = hitInfo[4];
            applyHitSpeed();
            applyHitPush();
            hitPending = true;
         }
      }
   }

   /**
    * True only on a frame with attack data and no remaining sprite delay.
    */
   public boolean isAnimReady() {
      return sprite != null && sprite.isFrameActive(actionId, sprite.frame) && sprite.delay == 0;
   }

   /**
    * bounceOff's 10 markers become contact flags. Front and behind depend on facing: a left block
    * while facing left is in front.
    */
   public void checkHitContacts() {
      if (target != null && bounceOff(target)) {
         if (topHit == 10) {
            hitCeiling = true;
            hitBottom = true;
         }
         if (bottomHit == 10) {
            onGround = true;
            hitTop = true;
         }
         if (leftHit == 10 && getDirection() == -1 || rightHit == 10 && getDirection() == 1) {
            touchingFront = true;
         }
         if (leftHit == 10 && getDirection() == 1 || rightHit == 10 && getDirection() == -1) {
            touchingBehind = true;
         }
      }
   }

   public void onInit() {
   }

   void onSpawn() {
   }

   public boolean isFlying() {
      return false;
   }

   /**
    * Hits the player when this actor's second box is non-empty, its frame is ready and the box
    * overlaps the player's body box.
    */
   public void checkPlayerHit() {
      boolean faceLeft = true;
      readAnimBox(2, tmpRectA);
      if (tmpRectA[0] != tmpRectA[2] && tmpRectA[1] != tmpRectA[3] && isAnimReady() && hitTest(GameCanvas.playerActor)) {
         Actor player = GameCanvas.playerActor;
         syncAnimSpeed();
         player.setFlags(1082130432);
         player.fillHitInfo(this);
         // The player is turned to face the attacker with mirrorSprite, which keeps the body box
         // in place.
         if (!player.isFacing(this)) {
            player.mirrorSprite();
         }
         player.readAnimBox(1, tmpRectA);
         Actor effect;
         // Record key 16400 (word 16) picks the hit effect slot. The effect spawns at the centre
         // of the player's body, since (a + b) << 7 equals ((a + b) / 2) << 8, facing left only
         // when the attacker does.
         if (getStat(16400) >= 0) {
            effect = spawnFromSlot(getStat(16400), tmpRectA[0] + tmpRectA[2] << 7, tmpRectA[3] + tmpRectA[1] << 7,
                  getDirection() != -1 ? false : faceLeft);
         } else {
            effect = null;
         }
         if (effect != null) {
            effect.drawOrder = 100;
            effect.setAction(GameUtils.randomRange(0, 6));
         }
      }
   }

   /**
    * Clamps magic to 0..stats[3] and HP to 0..stats[1].
    */
   public final void clampStats() {
      if (stats[2] < 0) {
         stats[2] = 0;
      } else if (stats[2] > stats[3]) {
         stats[2] = stats[3];
      }
      if (stats[0] < 0) {
         stats[0] = 0;
      } else if (stats[0] > stats[1]) {
         stats[0] = stats[1];
      }
   }

   /**
    * Remaining distances are fixed-point amounts reduced by the speed magnitude. A zero speed on
    * an axis ends that axis at once.
    */
   public void updateScriptMove() {
      if (velX == 0) {
         moveRemainX = 0;
      } else {
         moveRemainX -= Math.abs(velX);
      }
      if (moveRemainX <= 0) {
         moveRemainX = 0;
      }
      if (velY == 0) {
         moveRemainY = 0;
      } else {
         moveRemainY -= Math.abs(velY);
      }
      if (moveRemainY <= 0) {
         moveRemainY = 0;
      }
      // The lock is released on the tick the distance runs out, and no movement is applied on that
      // tick.
      if (moveRemainX <= 0 && moveRemainY <= 0) {
         scriptMoving = false;
         Script.moveLocks--;
      }
      // The camera follows Camera.focusActor, or the player when none is set, before this actor
      // moves.
      if (scriptMoving) {
         if (Camera.focusActor != null) {
            Camera.focusActor.updateCamera();
         } else {
            GameCanvas.playerActor.updateCamera();
         }
         applyMovement();
      }
   }

   /**
    * Each call spends one delay tick or advances the animation. durationTimer counts finished
    * loops.
    */
   public void updateScriptAnim() {
      if (scriptAnimating) {
         if (delayTimer > 0) {
            delayTimer--;
         } else {
            // delayTimer -1 marks that startAnimId has already been started, so it is not
            // restarted on later calls.
            if (startAnimId > 0 && delayTimer == 0) {
               delayTimer = -1;
               sprite.clearFlag(15);
               setAction(startAnimId);
            }
            updateAnim();
            // Each loop end takes one count, and clearing sprite flag 4 lets the next loop play.
            if (durationTimer > 0) {
               if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                  durationTimer--;
                  if (durationTimer > 0) {
                     sprite.clearFlag(4);
                  }
               }
            }
            // A durationTimer of 0 ends after a single update. The actor then returns to endAnimId
            // or freezes on its last frame.
            if (durationTimer == 0) {
               scriptAnimating = false;
               Script.animLocks--;
               if (restoreAnim) {
                  setAction(endAnimId);
               } else {
                  int lastFrame = sprite.getFrameCount(actionId) - 1;
                  sprite.setFrame(actionId, lastFrame, 1);
               }
            }
            if (Camera.focusActor != null) {
               Camera.focusActor.updateCamera();
            } else {
               GameCanvas.playerActor.updateCamera();
            }
         }
      }
   }

   public final void clampHp() {
      if (stats[0] < 0) {
         stats[0] = 0;
      } else if (stats[0] > stats[1]) {
         stats[0] = stats[1];
      }
   }

   public void turnToward(Actor other) {
      setFacing(other.posX - posX);
   }

   /**
    * Glyph size is one tenth of each number image's width and height. Screen x and y are the
    * actor's pixel position minus the camera.
    */
   public final void drawFloatTexts(Graphics canvas, int x, int y) {
      if (floatTexts.size() != 0) {
         int smallHeight;
         int smallWidth;
         if (GameCanvas.numberImages[0] != null) {
            smallWidth = GameCanvas.numberImages[0].getWidth() / 10;
            smallHeight = GameCanvas.numberImages[0].getHeight() / 10;
         } else {
            smallHeight = 0;
            smallWidth = 0;
         }
         int bigWidth;
         int bigHeight;
         if (GameCanvas.numberImages[1] != null) {
            bigWidth = GameCanvas.numberImages[1].getWidth() / 10;
            bigHeight = GameCanvas.numberImages[1].getHeight() / 10;
         } else {
            bigWidth = 0;
            bigHeight = 0;
         }
         for (int index = 0; index < floatTexts.size(); index++) {
            String[] entry = (String[]) floatTexts.elementAt(index);
            int age = Integer.parseInt(entry[1]);
            int style = Integer.parseInt(entry[2]);
            // Negative labels rise 2 px per tick as number images, style 0 small and others big.
            // Other labels rise 3 px per tick as shadowed text.
            if (entry[0].startsWith("-")) {
               age++;
               if (style == 0) {
                  int halfWidth = String.valueOf(entry[0]).length() * smallWidth >> 1;
                  GameUtils.drawNumberImage(canvas, GameCanvas.numberImages[0], String.valueOf(entry[0]),
                        new int[]{0, x - halfWidth, y - 55 - age * 2 - smallHeight, halfWidth << 1, smallHeight});
               } else {
                  int halfWidth = String.valueOf(entry[0]).length() * bigWidth >> 1;
                  GameUtils.drawNumberImage(canvas, GameCanvas.numberImages[1], String.valueOf(entry[0]),
                        new int[]{0, x - halfWidth, y - 55 - age * 2 - bigHeight, halfWidth << 1, 10});
               }
            } else {
               age++;
               if (age > 0) {
                  GameUtils.drawShadowedText(canvas, entry[0], x, y - 55 - age * 3, 33, 16764672, 9262607);
               }
            }
            // The entry is removed and put back at the same index with its new age. At age 20 it
            // is left out, and index-- keeps the next entry from being skipped.
            floatTexts.removeElementAt(index);
            if (age < 20) {
               entry[1] = String.valueOf(age);
               entry[2] = String.valueOf(style);
               floatTexts.insertElementAt(entry, index);
            } else {
               index--;
            }
         }
      }
   }

   /**
    * XOR of the distance with the direction is negative when their signs differ. Facing right (1)
    * with the other to the right (negative distance) gives true. At equal x, facing left gives
    * true and facing right gives false.
    */
   public boolean isFacing(Actor other) {
      return (posX - other.posX ^ getDirection()) < 0;
   }

   public boolean overlaps(Actor other) {
      readAnimBox(1, tmpRectA);
      other.readAnimBox(1, tmpRectB);
      return GameUtils.rectsOverlap(tmpRectA, tmpRectB);
   }

   /**
    * Keeps the point given by a box coordinate fixed in the world across an action change. With
    * old boxes[3] = 0 and new boxes[3] = 10, posY moves up 10 px and the bottom edge stays where
    * it was.
    */
   public void setActionAnchored(int action, int anchorXBox, int anchorYBox) {
      if (anchorXBox != -1) {
         posX += sprite.boxes[anchorXBox] << 8;
      }
      if (anchorYBox != -1) {
         posY += sprite.boxes[anchorYBox] << 8;
      }
      setAction(action);
      if (anchorXBox != -1) {
         posX -= sprite.boxes[anchorXBox] << 8;
      }
      if (anchorYBox != -1) {
         posY -= sprite.boxes[anchorYBox] << 8;
      }
   }

   /**
    * Compares this actor's second box with the other's body box. A null other gives false.
    */
   public boolean hitTest(Actor other) {
      boolean hit;
      if (other != null) {
         readAnimBox(2, tmpRectA);
         other.readAnimBox(1, tmpRectB);
         hit = GameUtils.rectsOverlap(tmpRectA, tmpRectB);
      } else {
         hit = false;
      }
      return hit;
   }

   /**
    * Resets motion, timers and per-life flags and records the spawn point. The sprite is created
    * only when missing, because setAction needs it.
    */
   public void initialize() {
      velX = 0;
      velY = 0;
      accelX = 0;
      accelY = 0;
      invincibleTimer = 0;
      drawOrder = ActorTables.classDrawOrder[classId];
      stateTimer = 0;
      setFlags(1077936128);
      spawnX = posX;
      spawnY = posY;
      hidden = false;
      scriptMoving = false;
      scriptAnimating = false;
      sweptDown = false;
      dropDone = false;
      hitPending = false;
      // A reused actor keeps its existing sprite, so only actors whose sprite was cleared by
      // destroy or never set get a new one.
      if (sprite == null && animId != -1) {
         sprite = new AniPlayer(ActorTables.animations[animId], posX >> 8, posY >> 8);
      }
      for (int index = 0; index < timers.length; index++) {
         timers[index] = 0;
      }
      timelineTrack = -1;
      target = null;
      floatTexts.removeAllElements();
      // Flag bit 0x400000 was set just before, so this setAction also loads the action's velocity.
      setAction(actionId);
      Script.rearmEvent(this);
      onInit();
      setFlags(1074266112);
      initialized = true;
      clearStatus();
      // The final updateActor may run the event script once, except for spawned copies, whose
      // eventId is -1.
      updateActor();
   }

   /**
    * Maps a tile type through the mask bits. wallMask gives 4, floorMask gives 8 and oneWayMask
    * gives 0x200. The mode argument is not read. Type 7 (bit 128) is only in floorMask, so it
    * gives 8.
    */
   protected int getTileFlags(int column, int row, int mode) {
      int tileBit = 1 << GameCanvas.mapDraw.mapData.getTileType(column, row);
      int result = 0;
      if ((wallMask & tileBit) != 0) {
         result = 4;
      }
      if ((floorMask & tileBit) != 0) {
         result |= 8;
      }
      return (tileBit & oneWayMask) != 0 ? result | 0x200 : result;
   }

   /**
    * hitInfo is filled as action, frame speed, push signed by the attacker's direction, damage and
    * direction. A critical hit doubles the attacker's stats[4]. In
    * player state 13, damage comes from the quick-slot effect values instead.
    */
   public boolean fillHitInfo(Actor attacker) {
      boolean critical = false;
      for (int index = 0; index < hitInfo.length; index++) {
         hitInfo[index] = 255;
      }
      hitInfo[0] = attacker.getHitAction();
      hitInfo[1] = attacker.getHitSpeed();
      hitInfo[2] = attacker.getHitPush() * attacker.getDirection();
      int damage;
      if (attacker == GameCanvas.playerActor) {
         if (attacker.state == 13) {
            damage = (attacker.actionId == ByteCodes.groupTable[12][0] ? GameCanvas.playerActor.quickSlotItems[0].getStatDelta()
                  : GameCanvas.playerActor.quickSlotItems[1].getStatDelta())[4];
         } else {
            critical = attacker.rollCritical();
            int base = attacker.getHitType();
            damage = (critical ? 2 : 1) * attacker.stats[4] + base;
         }
      } else {
         damage = attacker.getHitType() + attacker.stats[4];
      }
      hitInfo[3] = damage;
      hitInfo[4] = attacker.getDirection();
      return critical;
   }

   /**
    * Flag bit 0x1000000 freezes the main sprite, while the status icon keeps animating.
    */
   public void updateAnim() {
      if (sprite != null) {
         if (statusPlayer != null) {
            statusPlayer.update();
         }
         if (!hasState(1090519040)) {
            if (this == GameCanvas.playerActor) {
            }
            sprite.update();
         }
      }
   }

   /**
    * Skipped beyond 40 px outside the view, and animation 24 is only drawn in GameCanvas state 4.
    */
   public void draw(Graphics canvas) throws IOException {
      if (sprite != null && !isOffScreen(40, 40) && (animId != 24 || GameCanvas.currentState == 4)) {
         sprite.setPosition(posX >> 8, posY >> 8);
         sprite.draw(canvas, null);
         // Layer order: sprite, float texts, public effect, base, status icon, overlay.
         drawFloatTexts(canvas, (posX >> 8) - Camera.x, (posY >> 8) - Camera.y);
         drawEffect(canvas);
         drawBase(canvas);
         drawStatusIcons(canvas);
         drawOverlay(canvas);
      }
   }

   /**
    * Does nothing for an unbound actor. The flags are stored to the record both before and after
    * deactivation.
    */
   public void releaseActor(boolean keepDead) {
      if (activeSlot >= 0) {
         // Under the 30-bit mask these set bit 0x80, clear 0x100, set 2, and set 0x40 when
         // keepDead is true.
         setFlags(-2147483520);
         clearFlags(-2147483392);
         setFlags(-2147483646);
         if (keepDead) {
            setFlags(-2147483584);
         }
         velX = 0;
         if (typeId >= 0) {
            setStatValue((short) 2, flags & 0x300000ff);
         }
         // The next index is read before deactivateActor, so iterNext can be advanced past this
         // slot.
         int slot = activeSlot;
         int next = GameCanvas.nextActive[slot];
         if (GameCanvas.deactivateActor(activeSlot) != null) {
            destroy();
            if (GameCanvas.iterNext == slot) {
               GameCanvas.iterNext = next;
            }
         }
         // This second store keeps the record in step with the flags after destroy.
         setStatValue((short) 2, flags & 0x300000ff);
      }
   }

   /**
    * type, duration and damage are not read here; only being alive, not invincible and without a
    * status count.
    */
   boolean canReceiveStatus(int type, int duration, int damage) {
      return stats[0] > 0 && invincibleTimer <= 0 && hasNoStatus();
   }

   public boolean isTarget(Actor other) {
      return target != null && target.equals(other);
   }

   /**
    * The record box is used as world pixels, without adding this actor's position.
    */
   public boolean isInTrigger(Actor other) {
      other.readAnimBox(1, tmpRectA);
      readBox(typeId, tmpRectB);
      return GameUtils.rectsOverlap(tmpRectA, tmpRectB);
   }

   /**
    * Stops this actor against other on the sides allowed by blockSides and marks them with 10. It
    * returns true whenever other is non-null, even when no side applied.
    */
   public boolean bounceOff(Actor other) {
      boolean touching = false;
      if (other != null) {
         leftHit = -1;
         rightHit = -1;
         topHit = -1;
         bottomHit = -1;
         int dx = posX - other.posX >> 8;
         int dy = posY - other.posY >> 8;
         other.readBoxCopy(1, tmpRectA);
         short[] box = tmpRectA;
         // Falling onto a blocking top puts this origin on the other's box top and stops all
         // motion.
         if (velY > 0) {
            if ((blockSides & 2) != 0) {
               posY = other.posY + (box[1] << 8);
               bottomHit = 10;
               pendingDx = 0;
               velX = 0;
               pendingDy = 0;
               velY = 0;
               accelY = 0;
               return true;
            }
         } else if (velY < 0) {
            if ((blockSides & 1) != 0) {
               posY = other.posY + (box[3] << 8);
               velY = pendingDy = -velY;
               topHit = 10;
               return true;
            }
         } else {
            // Without vertical speed, only exact edge contact counts, with the other's box made
            // relative by dy.
            if (sprite.boxes[3] + dy == box[1]) {
               bottomHit = 10;
               return true;
            }
            if (dy + sprite.boxes[1] == box[3]) {
               topHit = 10;
               return true;
            }
         }
         // Bit 4 pushes out on the facing side and bit 8 on the side behind. The result leaves a 1
         // px gap: facing right, the right edge ends 1 px left of the other's left edge.
         if ((blockSides & 4) != 0) {
            if (hasState(-2147483647)) {
               leftHit = 10;
            } else {
               rightHit = 10;
            }
            if (leftHit == 10) {
               int otherX = other.posX;
               posX = (other.sprite.boxes[2] - sprite.boxes[0] << 8) + otherX;
               posX += 256;
            } else if (rightHit == 10) {
               int otherX = other.posX;
               posX = (other.sprite.boxes[0] - sprite.boxes[2] << 8) + otherX;
               posX -= 256;
            }
         } else if ((blockSides & 8) != 0) {
            if (!hasState(-2147483647)) {
               leftHit = 10;
            } else {
               rightHit = 10;
            }
            if (leftHit == 10) {
               int otherX = other.posX;
               posX = (other.sprite.boxes[2] - sprite.boxes[0] << 8) + otherX;
               posX += 256;
            } else if (rightHit == 10) {
               int otherX = other.posX;
               posX = (other.sprite.boxes[0] - sprite.boxes[2] << 8) + otherX;
               posX -= 256;
            }
         }
         // Reached also when no bit applied, so a true result alone does not mean this actor was
         // moved.
         touching = true;
      }
      return touching;
   }
}
