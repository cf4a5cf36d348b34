/*
 * Runs per-frame behaviour for several actor kinds, picked by ActorTables.classType for classId:
 * item and money pickups, a camera or player area, a switch that moves a linked actor on, a
 * breakable object, a blocker, and a sprite that removes itself when its animation ends.
 * updateActor lets the base Actor update run first and dispatches only if that update returned
 * true. Most handlers use the timers array as per-actor memory. The first update that sees state
 * 0x40080000 copies configuration stats into timers and clears that state, and later updates act
 * on those values. Handlers end an actor with releaseActor(false), and the camera area also writes
 * the shared Camera fields and Actor.cameraAreaFlags.
 */
package com.game.battle;

import javax.microedition.lcdui.Graphics;
import com.game.engine.data.ActorTables;
import com.game.engine.view.Camera;
import com.valvotia.mdl.ani.AniPlayer;
import game.GameCanvas;
import game.GameUtils;
import game.ItemRef;

import java.io.IOException;

/**
 * Pickups and trigger areas: items, money, camera and player triggers.
 */
public class CoinStage extends Actor {

    static final byte FLAG_ON = 0x1;
    static final byte FLAG_OFF = 0x0;
    static final byte FLAG_ENABLED = 0x1;
    public static final int PHASE_0 = 0x0;
    public static final int PHASE_1 = 0x1;
    public static final int PHASE_2 = 0x2;
    public static final int PHASE_3 = 0x3;
    public static final int PHASE_4 = 0x4;
    public static final int PHASE_5 = 0x5;
    public static final int PHASE_6 = 0x6;
    public static final int PHASE_7 = 0x7;
    public static final int PHASE_8 = 0x8;
    public static final int PHASE_9 = 0x9;

    public static final byte TYPE_NONE = 0x0;
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    static final byte FLAG_DISABLED = 0x0;

    public static final byte MODE_0 = 0x0;
    public static final byte MODE_1 = 0x1;

    private static final byte ITEM_9 = 0x9;
    private static final byte ITEM_10 = 0xa;
    private static final byte ITEM_11 = 0xb;
    private static final byte ITEM_0 = 0;

    private static final byte ITEM_2 = 2;

    static final byte SLOT_0 = 0;
    static final byte SLOT_1 = 0x1;
    static final byte STEP_0 = 0;
    static final byte STEP_1 = 1;
    static final byte STEP_2 = 0x2;

    static final byte STEP_3 = 0x3;

    static final byte STEP_4 = 0x4;
    static final byte STEP_5 = 0x5;
    static final byte STEP_6 = 0x6;
    static final byte STEP_7 = 0x7;
    static final byte STEP_8 = 0x8;

    static final byte STEP_0_ALT = 0;
    //===========type=7
    //item pickup
    private void updateItemPickup() {
        // The setup pass only loads stats 0x400f and 0x4010 into timers[0] and timers[1]. It
        // neither moves the pickup nor tests for the player on that frame.
        if (this.hasState(0x40080000)
        ) {
            clearFlags(0x40080000);

            timers[0] = getStat(0x400f);

            timers[1] = getStat(0x4010);
        } else {

            // Once grounded, the pickup stops sliding sideways. Only velX is cleared, so vertical
            // motion stays with applyMovement.
            this.applyMovement();
            if (this.onGround) {
                this.velX = 0x0;
            }
            if (overlaps(GameCanvas.playerActor)) {
                // timers[0] selects how the item is given: 0 goes to addEquipment, 1 goes to
                // mergeStack, and any other value gives nothing. The name is shown only when that
                // call returns true.
                if (timers[0] == 0) {
                    ItemRef item = ItemRef.create((short) timers[0],
                                                   (short) timers[1]);

                    if(GameCanvas.playerActor.addEquipment(item)) {
                        GameCanvas.playerActor.addFloatText(0, item.getName(), (byte) 0);

                    }

                } else if (timers[0] == 1) {
                    ItemRef item = ItemRef.create((short) timers[0],
                                                   (short) timers[1]);

                    if (GameCanvas.playerActor.mergeStack(item)) {

                        GameCanvas.playerActor.addFloatText(0,
                                                        item.getName(),
                                                        (byte) 0);

                    }
                }

                // The pickup is released on any touch, even when the player could not take the
                // item or the kind matched neither branch.
                releaseActor(false);
            }

            // Only actors with a negative typeId expire. Because of short-circuiting, stateTimer
            // counts up only for them. Once it has passed 230, the pickup is released unless state
            // 0x80000080 is set.
            if (this.typeId < 0x0 && this.stateTimer++ > 0xe6 &&
                !this.hasState(0x80000080))
                releaseActor(false);

        }
    }

    /**
     * The player is touched every frame. Action 4 advances to 5, and actions 1 and 5 release, each
     * when the sprite's action has ended.
     */
    private void updateDoor() {
        GameCanvas.playerActor.isHitBy(this);

        switch (this.actionId) {
        case 0:
            // An idle door waits for state 0x40100000, then plays action 1 and is released when
            // that animation ends.
            if (hasState(0x40100000))
                setAction(1);
            break;

        case 1:
            if (this.sprite.isFlagSet(AniPlayer.FLAG_ENDED))
                this.releaseActor(false);
            break;

        case 4:
            if (this.sprite.isFlagSet(AniPlayer.FLAG_ENDED))
                setAction(5);
            break;

        case 5:

            if (this.sprite.isFlagSet(AniPlayer.FLAG_ENDED))
                this.releaseActor(false);
            break;
        }
    }

    /**
     * Type 10 keeps no state of its own: each update only lets the player collide with it through
     * isHitBy.
     */
    private void blockPlayer() {
        GameCanvas.playerActor.isHitBy(this);
    }

    @Override
    public boolean updateActor() {

        // A false base update ends the frame here and is passed on. Otherwise true is returned,
        // also for class types that have no case and so get only the base update.
        if (super.updateActor() == false) {
            return false;
        }

        switch (ActorTables.classType[this.classId]) {
        case 8:
            updateMoneyPickup();
            break;
        case 10:
            blockPlayer();
            break;
        case 3:
            updateCameraZone();
            break;
        case 7:
            updateItemPickup();
            break;
        case 9:
            updateBreak();
            break;
        case 1000:
            releaseWhenAnimEnds();
            break;
        case 0x68:
            updateSwitch();
            break;
        case 0x67:
            updateDoor();
            break;
        }
        return true;
    }

    //===========type=3
    void updateCameraZone() {

        // closedCount works as a flag: it starts at 1 and drops to 0 as soon as one linked actor
        // still counts.
        int closedCount = 1;
        // timers[0..9] take stats 0x400f through 0x4018 in order. [0] and [1] select the anchor
        // axes, [2] and [3] give area bits, [4] selects the camera test, [5] turns on the
        // linked-actor check, and [6..9] hold up to four linked actor ids.
        if (hasState(0x40080000)) {
            timers[0] = getStat(0x400f);
            timers[1] = getStat(0x4010);
            timers[2] = getStat(0x4011);
            timers[3] = getStat(0x4012);
            timers[4] = getStat(0x4013);
            timers[5] = getStat(0x4014);
            timers[6] = getStat(0x4015);
            timers[7] = getStat(0x4016);
            timers[8] = getStat(0x4017);
            timers[9] = getStat(0x4018);
            clearFlags(0x40080000);
        }
        if (timers[5] != 0) {

            // closes once none of the linked actors is still alive or active
            for (int i = 0; i < 4; i++) {
                // Negative ids mark empty slots and are skipped. A loaded actor keeps the area
                // open while its stats[0] is above 0 or it has state 0x40200000.
                if (timers[(i + 6)]>= 0) {
                    Actor other = loadActor(timers[(i + 6)], false);
                    if (other != null && (other.stats[0] > 0 ||
                                      other.hasState(0x40200000))) {
                        closedCount = 0;
                        break;
                    }
                }
            }
            // With every linked actor gone, the area ends: camera bounding and all area flags are
            // cleared, and the method returns before the tests below run.
            if (closedCount != 0) {

                Camera.bounded = false;

                releaseActor(false);

                Actor.cameraAreaFlags = 0;
                timers[0] = 0;
                timers[1] = 0;
                return;
            }
        }
        // With timers[4] set, the area is tested against Camera.viewBounds instead of the player.
        // On overlap the method returns without adding the actionId bits.
        if (timers[4] != 0) {
            //camera collide

            if (GameUtils.rectsOverlap(Camera.viewBounds, readBox(this.typeId, tmpRectA))) {

                // The bound rectangle is copied only when bounding starts, so later frames keep
                // it. Index 0 is lowered and index 2 raised by 240; for example, 100 and 300
                // become -140 and 540.
                if (Camera.bounded == false) {
                    System.arraycopy(tmpRectA, 0, Camera.boundRect, 0, 4);
                    Camera.boundRect[0] -= 240;
                    Camera.boundRect[2] += 240;
                }
                Camera.bounded = true;
                return;
            }
        } else {

            readBox(this.typeId, tmpRectA);

            GameCanvas.playerActor.readAnimBox(1, tmpRectB);

            if (GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {

                // With neither axis selected, the area only adds flag bits. The low four bits of
                // timers[2] go to bits 8..11 and those of timers[3] go to bits 0..3, so
                // timers[2]=3 and timers[3]=5 add 0x305.
                if (timers[0] == 0 && timers[1] == 0) {

                    Actor.cameraAreaFlags |= (
                        (timers[2] & 0xf) << 8);

                    Actor.cameraAreaFlags |= timers[3] & 0xf;
                } else if (timers[0] != 0 && timers[1] != 0) {

                    // posX and posY carry eight fraction bits, so the shift gives whole units; a
                    // posX of 0x1400 anchors the player at 20.
                    GameCanvas.playerActor.anchorX = this.posX >>

                        8;

                    GameCanvas.playerActor.anchorY = this.posY >>

                        8;
                    Actor.cameraAreaFlags |= FLAG_CAMERA_XY;
                } else if (timers[0] != 0) {

                    Actor.cameraAreaFlags |=
                        FLAG_CAMERA_X;

                    GameCanvas.playerActor.anchorX = this.posX >>

                        8;
                } else if (timers[1] != 0) {

                    Actor.cameraAreaFlags |=
                        FLAG_CAMERA_Y;

                    GameCanvas.playerActor.anchorY = this.posY >>

                        8;
                }
            } else {

                // Leaving the area clears cameraAreaFlags only for unlinked areas that set an anchor.
                if (timers[5] == 0) {

                    if (timers[0] != 0 || timers[1] != 0) {
                        Actor.cameraAreaFlags = 0;

                    }
                }
                // Returning here keeps actionId out of cameraAreaFlags while the player is outside
                // the area.
                return;

            }
        }

        // This line is reached after a player overlap, or in camera mode when the view does not
        // overlap. actionId goes into bits 24 and up, beside the lower bits set above.
        Actor.cameraAreaFlags |= this.actionId << 24;
    }

    //============type=8
    //money pickup
    void updateMoneyPickup() {

        // The setup pass also resets the state to 0 and reads the amount from stat 0x400f into
        // timers[0].
        if (hasState(0x40080000)) {
            clearFlags(0x40080000);
            changeState(0);
            timers[0] = getStat(0x400f);
        } else {
            this.applyMovement();
            if (this.onGround) {
                // Landing stops all motion here, whereas item pickups clear only velX.
                this.velX = this.velY = this.accelX = this.accelY = 0x0;

            }
            if (overlaps(GameCanvas.playerActor)) {
                // The float text gets the amount and a label with the amount appended. The amount
                // is then added to the player's money.
                GameCanvas.playerActor.addFloatText(timers[0],
                                                new StringBuffer().append("\u91d1\u94b1+").append(timers[0]).
                                                toString(), (byte) 0x1);
                GameCanvas.playerActor.addMoney(timers[0]);
                this.releaseActor(false);

                setFlags(0x80000080);
            } else if (this.typeId < 0x0 && this.stateTimer++ > 0x82 &&
                     !this.hasState(0x80000080)) {
                this.releaseActor(false);
            }
        }
    }

    //=======type=0x68
    void updateSwitch() {
        // A touch acts only if the actor named by stat 0x400f is loaded and in action 3. That
        // actor is then moved to action 4 and the switch to action 1, so later touches do nothing
        // while the linked actor is not in action 3.
        if (overlaps(GameCanvas.playerActor)) {

            Actor other = loadActor(this.getStat(0x400f),
                                false);
            if (other != null && other.actionId == 3) {
                other.setAction(4);
                this.setAction(1);
            }
        }
    }

    //======type=9
    void updateBreak() {
        // The hit state is handled once. It is cleared after the actor switches to state 4, action
        // 2 and flags 0x80000100, and the actor is released when the animation of action 2 ends.
        if (this.hasState(0x40100000)) {
            changeState(4);

            setAction(2);

            setFlags(0x80000100);

            clearFlags(0x40100000);
        } else {
            if (this.actionId == 2 && this.sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {

                this.releaseActor(false);
            }
        }
    }

    //===============type=1000
    void releaseWhenAnimEnds() {
        // Type 1000 actors do nothing but wait for their sprite to report FLAG_ENDED.
        if (this.sprite.isFlagSet(AniPlayer.FLAG_ENDED))
            this.releaseActor(false);

    }

    @Override
    public void initialize() {

        // Actors with class flag 8 get their movement reset and moveFlags bits 0x1000001 set
        // before the base initialize runs.
        if (this.hasClassFlag(8)) {

            resetMovement();
            this.moveFlags |= 0x1000001;
        }
        super.initialize();
    }

    @Override
    public void draw(Graphics data) throws IOException {
        super.draw(data);
    }

}
