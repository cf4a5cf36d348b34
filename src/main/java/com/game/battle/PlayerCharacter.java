/*
 * Runs the player-controlled actor. Each frame updateActor resets the shared per-frame flags, lets
 * the base Actor update, applies level-ups and incoming hits, and then updateByState dispatches to
 * one state method. Each state method reads keys through the try* helpers and moves between states
 * with changeState, setStateWithAnim and setAction on groupTable rows indexed by state number.
 * Attacks flow from tryStrikeAttack through the static combo fields set by setSkillQueue,
 * tickSkillDelay and fireQueuedSkill, and land through applyAttackHits, whose own-side hit mask is
 * what lets a combo continue. stats[37] selects one of two sides, and setPlayerSide trades the
 * worn weapon and quick-slot items with SwapState when it changes. Items live in two Hashtables
 * keyed by decimal strings; equipping adds an item's stat deltas to stats and unequipping
 * subtracts them.
 */
package com.game.battle;

import com.game.input.KeyState;
import com.game.engine.view.Camera;
import com.game.engine.data.ActorTables;
import com.game.core.items.SwapState;
import javax.microedition.lcdui.Graphics;
import com.valvotia.mdl.ani.AniData;
import com.valvotia.mdl.ani.AniPlayer;
import com.valvotia.mdl.map.MapDraw;
import com.valvotia.script.Script;
import com.valvotia.ui.Data;

import game.GameCanvas;
import game.GameUtils;
import game.ItemRef;
import game.Settings;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PlayerCharacter extends Actor implements ByteCodes {
    /**
     * Bit values for setSkillQueue: bit i enables combo row i of skillSlots and skillAnimIds, so 1
     * is row 0, 2 is row 1 and 4 is row 2. tryStrikeAttack passes 2 for the weapon named 双截棍 and 1
     * for other melee weapons.
     */
    public static final int WEAPON_PRIMARY = 1;
    public static final int WEAPON_SECONDARY = 2;
    public static final int WEAPON_TERTIARY = 4;
    private static int lastTickCounter;
    static int frameCounter;
    private static boolean isInvincible;
    
    /**
     * Frames fireQueuedSkill allows for the next combo key after a step plays. setSkillQueue opens
     * its first window with the same value written as a literal 12, so change both together.
     */
    public static final int COOLDOWN_FRAMES = 12;
    /**
     * The value 1 is reused well beyond direction: as the box selector in readAnimBox, as the jump
     * key code in KeyState calls and as the class flag bit tested in applyAttackHits. Changing it
     * changes all of those.
     */
    public static final int DIR_LEFT = 1;
    public static final int DIR_RIGHT = 2;
    public static final int MAX_ITEMS = 100;
    /**
     * Combo state is static, so every PlayerCharacter shares it. pendingSkillMask holds one bit
     * per row still allowed to continue, skillComboIndex is the next step (0 to 3), and
     * activeSkillIndex is the row tickSkillDelay chose, or -1 when none is waiting.
     */
    static int pendingSkillMask;
    static byte skillComboIndex;
    static int activeSkillIndex;
    public static boolean deathFlag;
    /**
     * addEquipment takes uid = itemUidCounter % 32767 and then increments, so uids run from 0 to
     * 32766 and repeat; a counter of 32767 gives uid 0 again.
     */
    public static int itemUidCounter;
    private static final int SKILL_MP_COST = 50;
    public static final int RANGE_NEAR = 2048;
    public static final int RANGE_MID = 5;
    public static final int RANGE_FAR = 8;
    public static final int SPEED_SLOW = 4;
    public static final int SPEED_FAST = 3;
    public static final int HEIGHT_LOW = 512;
    public static final int HEIGHT_MID = 256;
    public static final int HEIGHT_HIGH = 2304;
    /**
     * Static, so all players share one effect reference. ensureEffectPlayer creates it and
     * drawEffectPlayer nulls it once it ends.
     */
    private static AniPlayer effectPlayer2;
    private static boolean airMoveUsed;
    public static byte hardLandingTiles = 7;
    
    // Key codes that continue each combo chain, one per combo step
    public static final int[][] skillSlots = {
        {16512, 16512, 16512},
        {16512, 16512, 16512},
        {16512, 16512, 16512}
    };
    
    // Action ids played for each combo chain, one per combo step
    public static final int[][] skillAnimIds = {
        {18, 19, 20},  // Slot 0
        {21, 22, 23},  // Slot 1
        {24, 25, 26}   // Slot 2
    };
    
    /**
     * Three rows. The combo code shifts 1 by a row index, so this count is also how many low bits
     * of pendingSkillMask are ever tested.
     */
    public static final int skillSlotCount = skillSlots.length;

    static AniPlayer[] playerSlots = new AniPlayer[2];
    /**
     * Combo input window: a positive value counts down once per tickSkillDelay call, -1 means a
     * row was chosen and waits for fireQueuedSkill, and 0 means no window is open.
     */
    int skillDelayTimer;
    /**
     * tryMagicSkill sets isCastingSpell, and drawCastEffect clears it when castEffectPlayer's
     * animation ends. The flag therefore lasts as long as the effect is drawn, and frames that the
     * blink in draw skips do not advance it.
     */
    AniPlayer castEffectPlayer;
    boolean isCastingSpell;
    /**
     * Packed entries high << 8 | low, written by setSuitEntry and handed to sprite.draw.
     * setPlayerSide replaces the array with a fresh one for the new sprite data.
     */
    public short[] suitInfo;
    /**
     * Compared with posY when state 10 is entered, in the same 1/256-pixel units as posY.
     */
    public int fallStartY;
    AniPlayer secondarySprite;
    public int motionFrames;
    /**
     * Both tables use decimal strings as keys. addEquipment and mergeStack key by getId, while
     * countItemById, getStackCount and syncTargetPoints build stack keys of the form kind << 12 |
     * id, such as 4097.
     */
    public Hashtable equippedItems = new Hashtable();
    public Hashtable inventoryItems = new Hashtable();
    /**
     * Two entries. Index 0 supplies stat 4 for groupTable[12][0] spell shots and index 1 for the
     * groupTable[13][0] bullet. setPlayerSide swaps this array with SwapState.swapItems when the
     * side changes.
     */
    public ItemRef[] quickSlotItems = new ItemRef[2];
    GameCanvas gameCore = GameCanvas.instance;

    /**
     * Places the shared effect on the actor in pixels (posX >> 8), draws it and then advances it.
     * Once AniPlayer reports FLAG_ENDED, the effect is cleared and nulled so ensureEffectPlayer
     * may start another.
     */
    private void drawEffectPlayer(Graphics canvas) throws IOException {
        if (effectPlayer2 != null) {
            effectPlayer2.setPosition(posX >> 8, posY >> 8);
            effectPlayer2.setDirection(DIR_LEFT);
            effectPlayer2.draw(canvas, null);
            effectPlayer2.update();
            if (effectPlayer2.isFlagSet(AniPlayer.FLAG_ENDED)) {
                effectPlayer2.clear();
                effectPlayer2 = null;
            }
        }
    }

    /**
     * animIndex -1 requests nothing. A request while effectPlayer2 exists is ignored rather than
     * restarting the effect. The creation position is only a start, because drawEffectPlayer
     * re-places the effect every frame.
     */
    private void ensureEffectPlayer(int animIndex, int dataIndex) {
        if (animIndex != -1) {
            int x = posX >> 8;
            int y = posY >> 8;
            if (effectPlayer2 == null) {
                AniData data = ActorTables.animations[dataIndex];
                effectPlayer2 = new AniPlayer(data, x, y, animIndex);
            }
        }
    }



    /**
     * tickSkillDelay runs before every state, so the combo input window counts down whatever the
     * state. States 12 and 13 re-arm invincibleTimer to 2 each frame.
     */
    private void updateByState() {
        tickSkillDelay();
        // States 7 and 8, and any other value without a case, fall to default and run nothing this
        // frame, though tickSkillDelay has already run.
        switch (state) {
        case 0:
            stateIdle();
            break;
        case 1:
            stateNoop();
            break;
        case 2:
            stateWalk();
            break;
        case 3:
            stateAttack();
            break;
        case 4:
            checkDeathAnimEnd();
            break;
        case 5:
            stateHurt();
            break;
        case 6:
            stateJump();
            break;
        case 9:
            stateCrouch();
            break;
        case 10:
            stateLand();
            break;
        case 11:
            stateEmpty();
            break;
        case 12:
            invincibleTimer = 2;
            stateFinish();
            break;
        case 13:
            invincibleTimer = 2;
            stateSpecialAttack();
            break;
        case 14:
            stateSwitchHero();
            break;
        default:
            return;
        }
    }



    /**
     * deathFlag is reset at the start of every updateActor. It reads true only after the frame in
     * which the state-4 action ended.
     */
    private void checkDeathAnimEnd() {
        if (actionId == groupTable[4][0] && sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
            deathFlag = true;
        }
    }



    /**
     * Either a held or a freshly pressed forward key enters state 2, whose default action is
     * groupTable[2][0]. Returns whether it did.
     */
    private boolean tryWalk() {
        boolean result = true;
        if (KeyState.isCurrent(getWalkKey(true)) || KeyState.isPressed(getWalkKey(true))) {
            setStateWithAnim(2, -1, true);
        } else {
            result = false;
        }
        return result;
    }



    /**
     * Only mirrors the sprite; the state and action stay as they are. Returns true when the
     * backward key was held or pressed.
     */
    private boolean tryTurnAround() {
        boolean result = false;
        if (KeyState.isCurrent(getWalkKey(false)) || KeyState.isPressed(getWalkKey(false))) {
            mirrorSprite();
            result = true;
        }
        return result;
    }



    private void tryJump() {
        // Key code 1 gives the straight jump with state 6's default action groupTable[6][1].
        // Otherwise a forward diagonal key uses groupTable[6][3], and the backward diagonal
        // mirrors the sprite first and then takes the same action. With no jump key held, nothing
        // changes.
        if (!KeyState.isPressed(DIR_LEFT) && !KeyState.isCurrent(DIR_LEFT)) {
            if (KeyState.isPressed(getDiagonalJumpKey(true)) || KeyState.isCurrent(getDiagonalJumpKey(true))) {
                setStateWithAnim(6, -1, false);
                setAction(groupTable[6][3]);
            } else if (KeyState.isPressed(getDiagonalJumpKey(false)) || KeyState.isCurrent(getDiagonalJumpKey(false))) {
                mirrorSprite();
                setStateWithAnim(6, -1, false);
                setAction(groupTable[6][3]);
            }
        } else {
            setStateWithAnim(6, -1, true);
        }
    }



    /**
     * Key 2 enters state 9 with its default action groupTable[9][2]. stateCrouch turns that entry
     * action into groupTable[9][0] when it ends.
     */
    private boolean tryCrouch() {
        boolean result = true;
        if (KeyState.isPressed(2) || KeyState.isCurrent(2)) {
            setStateWithAnim(9, -1, true);
        } else {
            result = false;
        }
        return result;
    }



    /**
     * Without onGround the actor starts falling in state 6. Its airborne marker is set after
     * changeState because setStateWithAnim would clear it.
     */
    private boolean tryFall() {
        boolean result = true;
        if (!onGround) {
            GameCanvas.playerAirborne = true;
            changeState(6);
            setAction(groupTable[6][2]);
        } else {
            // Tiles are 16 pixels. A foot point at pixel (100, 159) looks at tile (6, 10), since
            // (159 + 1) / 16 = 10, the row just under the feet.
            int tileX = (posX >> 8) / 16;
            int tileY = ((posY >> 8) + 1) / 16;
            // Crouching on tile type 17 while key 2 is pressed drops through it. posY moves down
            // 4096 units, which is 16 pixels or one tile, and the fall starts with the airborne
            // marker set, as in the branch above.
            if (state == 9 && GameCanvas.mapDraw.mapData.getTileType(tileX, tileY) == 17
                        && KeyState.isPressed(2)) {
                sweptDown = false;
                posY += 4096;
                GameCanvas.playerAirborne = true;
                changeState(6);
                setAction(groupTable[6][2]);
            } else {
                result = false;
            }
        }
        return result;
    }



    /**
     * True only while the effect exists and has not ended. Between its end and the next
     * drawEffectPlayer call, this already reads false.
     */
    private boolean isEffectPlaying() {
        return (effectPlayer2 != null && !effectPlayer2.isFlagSet(AniPlayer.FLAG_ENDED));
    }



    private boolean alwaysFalse() {
        return false;
    }



    /**
     * The checks run in priority order and the first that acts wins. tryJump and tryWalk may
     * both act, and the later state change then stands.
     */
    private void stateIdle() {
        // Movement keys are read only while groupTable[0][0] is the current action. Falling,
        // spells and strikes are checked on any action of state 0.
        int idleAction = groupTable[0][0];
        // key 0 (mask 16) switches to the other side
        if (KeyState.isPressed(16)) {
            setStateWithAnim(14, -1, true);
            return;
        }
        if (!tryFall() && !tryMagicSkill() && !tryStrikeAttack() && !alwaysFalse2()
                    && actionId == idleAction && !tryTurnAround() && !tryCrouch()) {
            tryJump();
            tryWalk();
        }
    }



    private void stateNoop() {
    }



    private void stateWalk() {
        stateTimer++;
        int startAction = groupTable[2][0];
        int endAction = groupTable[2][1];
        if (tryFall()) {
            return;
        }
        if (tryMagicSkill()) {
            return;
        }
        if (tryStrikeAttack()) {
            return;
        }
        if (tryCrouch()) {
            return;
        }
        if (alwaysFalse2()) {
            return;
        }
        // Releasing the forward key after more than 8 frames plays the stop action
        // groupTable[2][1] and resets stateTimer; releasing sooner returns straight to idle. For
        // example, a release on frame 5 goes to idle at once, and one on frame 12 goes to the stop
        // action. While the key is held, jump keys can still start a jump.
        if (actionId == startAction) {
            if (!KeyState.isCurrent(getWalkKey(true))) {
                if (stateTimer > 8) {
                    stateTimer = 0;
                    setAction(endAction);
                } else {
                    setStateWithAnim(0, -1, true);
                }
            } else {
                tryJump();
            }
        } else if (actionId == endAction) {
            // During the stop action, a backward key both turns the sprite and cuts to idle at
            // once. Otherwise idle follows when the action ends.
            if (!tryTurnAround()) {
                if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                    setStateWithAnim(0, -1, true);
                }
            } else {
                setStateWithAnim(0, -1, true);
            }
        }
    }



    private void stateAttack() {
        if (tryFall()) {
            return;
        }
        ItemRef item = (ItemRef) equippedItems.get(stats[20] + "");
        // Side 0's ranged action groupTable[3][4] bypasses the combo. It spawns bullets on ready
        // frames and goes idle when it ends.
        if (stats[37] == 0 && actionId == groupTable[3][4]) {
            spawnBulletEffect();
            if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                setStateWithAnim(0, -1, true);
            }
            return;
        }
        // When a melee step ends, fireQueuedSkill may start the next step; otherwise the actor
        // idles. The own-side hit mask is cleared either way, so the following step again needs a
        // connecting hit before it can chain.
        if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
            if (!fireQueuedSkill()) {
                setStateWithAnim(0, -1, true);
            }
            clearFlags(1073807360);
        }
        // Runs after any action change above, so on the frame a new combo step starts, its first
        // attack box is already tested.
        applyAttackHits();
    }



    private void stateJump() {
        int jumpAction = groupTable[6][1];
        int landAction = groupTable[6][2];
        int fallAction = groupTable[3][3];
        int landFlipAction = groupTable[6][3];
        int airAttackAction = groupTable[6][6];
        int attackEndAction = groupTable[6][4];
        int slideAction = groupTable[6][5];
        int bounceAction = groupTable[6][9];
        int fallSkipAction = groupTable[6][7];
        int fallSkipAction2 = groupTable[6][8];
        // While the airborne marker is set, landing is handled first and ends this frame's work.
        if (updateAirborne()) {
            return;
        }
        // setStateWithAnim clears playerAirborne when state 6 is entered, so updateAirborne does
        // nothing on that first frame; setting the marker here switches air handling on from the
        // next frame. Once velY stops being negative, the rise is over and the fall action
        // groupTable[6][2] takes over.
        if (actionId == jumpAction) {
            if (actionId != groupTable[6][0]) {
                GameCanvas.playerAirborne = true;
            }
            if (velY >= 0) {
                clearFlags(1077936128);
                setAction(landAction);
            }
        } else if (actionId == landFlipAction || actionId == airAttackAction
                    || actionId == slideAction) {
            if (actionId != groupTable[6][0]) {
                GameCanvas.playerAirborne = true;
            }
            if (velY >= 0) {
                clearFlags(1077936128);
                sprite.clearFlag(8);
                setAction(attackEndAction);
            }
        } else if (actionId == fallAction || actionId == fallAction + 1
                    || actionId == fallAction + 2) {
            if (stats[37] == 0 && actionId == ++fallAction) {
                spawnBulletEffect();
            } else {
                applyAttackHits();
            }
            if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                clearFlags(1077936128);
                setAction(landAction);
            }
        } else if (actionId == bounceAction) {
            if (tryLand()) {
                return;
            }
        }
    }



    /**
     * Sets the idle action only to measure its body box, tests that box against tiles, and then
     * enters crouch state 9 when hitFloor was set, or idle otherwise.
     */
    private void respawnAtStart() {
        setAction(groupTable[0][0]);
        readAnimBox(DIR_LEFT, tmpRectA);
        checkTileCollision(tmpRectA, getDirection(), 0);
        if (hitFloor) {
            setStateWithAnim(9, -1, true);
        } else {
            setStateWithAnim(0, -1, true);
        }
    }



    /**
     * Constant false, so the calls in stateIdle and stateWalk never end their checks early.
     */
    private boolean alwaysFalse2() {
        return false;
    }



    /**
     * Costs SKILL_MP_COST (50) from stats[2]. Key 256 picks the groupTable[12][0] action and key 512
     * the [13][0] action. When the spell is refused, the message shows and stats are unchanged.
     */
    private boolean tryMagicSkill() {
        boolean result = false;
        if (KeyState.isPressed(256) || KeyState.isPressed(512)) {
            if (!GameCanvas.hasSceneFeature((byte) 1)) {
                addFloatText(0, "不能在此使用技能", (byte) DIR_LEFT);
            } else if (stats[2] >= SKILL_MP_COST) {
                stats[2] -= SKILL_MP_COST;
                setStateWithAnim(13, -1, false);
                isCastingSpell = true;
                // When both keys are pressed, key 256 takes precedence.
                if (KeyState.isPressed(256)) {
                    setAction(groupTable[12][0]);
                } else {
                    setAction(groupTable[13][0]);
                }
                result = true;
            } else {
                addFloatText(0, "魔法不足", (byte) DIR_LEFT);
            }
        }
        return result;
    }



    /**
     * The hero switch runs in stages. groupTable[14][0] plays the outgoing hero, then
     * setPlayerSide((side + 1) % 2, true) re-enters state 14 with groupTable[9][0] for side 0 or
     * groupTable[15][0] for side 1; side 0 gives (0 + 1) % 2 = 1. The incoming action ends in
     * idle, with side 0 passing through groupTable[9][1]. Map animation and enemies are held on
     * every frame because updateActor re-enables them each frame.
     */
    private void stateSwitchHero() {
        MapDraw.animating = false;
        EnemyBrain.paused = true;
        boolean finished = sprite.isFlagSet(AniPlayer.FLAG_ENDED);
        if (actionId == groupTable[14][0]) {
            if (finished) {
                setPlayerSide((stats[37] + 1) % 2, true);
            }
        } else if (actionId == groupTable[15][0]) {
            if (finished) {
                setStateWithAnim(0, -1, true);
            }
        } else if (actionId == groupTable[9][0]) {
            if (finished) {
                setAction(groupTable[9][1]);
            }
        } else if (actionId == groupTable[9][1] && finished) {
            setStateWithAnim(0, -1, true);
        }
    }



    /**
     * Key 1 in crouch plays the stand-up action groupTable[9][1], and stateCrouch turns it into
     * idle when it ends.
     */
    private boolean tryStandUp() {
        boolean result = true;
        if (KeyState.isPressed(DIR_LEFT)) {
            setAction(groupTable[9][1]);
            KeyState.reset();
        } else {
            result = false;
        }
        return result;
    }



    private void stateCrouch() {
        int idleAction = groupTable[9][0];
        int walkAction = groupTable[9][1];
        int chargeAction = groupTable[9][2];
        int releaseAction = groupTable[9][3];
        int hitAction = groupTable[9][4];
        int comboAction = groupTable[9][5];
        if (tryFall()) {
            return;
        }
        // Row 9 actions: [2] is the entry, [0] the hold, [1] standing up, [3] side 0's forward
        // attack, [4] the hit reaction, and [5] to [5] + 2 the crouch strikes. Each returns to the
        // hold when its action ends, except standing up, which returns to idle.
        if (actionId == chargeAction) {
            if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                setAction(idleAction);
            }
        } else if (actionId == walkAction) {
            if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                setStateWithAnim(0, -1, true);
            }
        } else if (actionId == idleAction) {
            if (tryStandUp()) {
                return;
            }
            // Key 16512 strikes from the crouch. The three named weapons use the id after
            // groupTable[9][5]; everything else uses the id itself.
            if (KeyState.isPressed(16512)) {
                ItemRef item = (ItemRef) equippedItems.get(stats[20] + "");
                if (item != null && (item.getName().equals("飞燕弩") || item.getName().equals("惊燕弓")
                            || item.getName().equals("双截棍"))) {
                    setAction(comboAction + 1);
                } else {
                    setAction(comboAction);
                }
            } else if (KeyState.isPressed(getWalkKey(false))) {
                mirrorSprite();
            } else if (isFirstHero()
                        && (KeyState.isPressed(getWalkKey(true)) || KeyState
                                    .isCurrent(getWalkKey(true)))) {
                setAction(releaseAction);
            }
        } else if (actionId == releaseAction) {
            if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                setAction(idleAction);
            }
            applyAttackHits();
        } else if (actionId == hitAction) {
            if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                setAction(idleAction);
            }
        } else if (actionId == comboAction || actionId == comboAction + 1
                    || actionId == comboAction + 2) {
            if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
                setAction(idleAction);
            }
            // Side 0 shoots on the second strike id, matching the weapon choice above. Other
            // strikes use the attack box.
            if (stats[37] == 0 && actionId == comboAction + 1) {
                spawnBulletEffect();
            } else {
                applyAttackHits();
            }
        }
    }



    /**
     * Key 16512 enters state 3. The two named ranged weapons play groupTable[3][4] directly; 双截棍
     * queues row 1 and other weapons row 0. tickSkillDelay then runs at once so the same press
     * selects the row, and fireQueuedSkill plays step 0. Trace for row 0: the timer is 12 and the
     * mask 1; tickSkillDelay takes the timer to 11, picks row 0 and sets the timer to -1;
     * fireQueuedSkill plays skillAnimIds[0][0] = 18 and leaves skillComboIndex at 1 with the timer
     * at 12.
     */
    private boolean tryStrikeAttack() {
        boolean result = false;
        if (KeyState.isPressed(16512) || KeyState.isCurrent(16512)) {
            changeState(3);
            ItemRef item = (ItemRef) equippedItems.get(stats[20] + "");
            if (item != null && (item.getName().equals("飞燕弩") || item.getName().equals("惊燕弓"))) {
                setAction(groupTable[3][4]);
            } else if (item != null && item.getName().equals("双截棍")) {
                setSkillQueue(WEAPON_SECONDARY);
                tickSkillDelay();
                fireQueuedSkill();
            } else {
                setSkillQueue(WEAPON_PRIMARY);
                tickSkillDelay();
                fireQueuedSkill();
            }
            KeyState.reset();
            result = true;
        } else if (stats[37] == 1 && KeyState.isDoublePressed(getWalkKey(true))) {
            changeState(3);
            setAction(groupTable[16][0]);
            result = true;
        }
        return result;
    }



    private void stateSpecialAttack() {
        MapDraw.animating = false;
        if (tryFall()) {
            return;
        }
        // Side 0 spawns projectiles only on frames isAnimReady allows, placed from the attack box.
        // Side 1 fights with the attack box itself.
        if (stats[37] == 0) {
            if (isAnimReady()) {
                readAnimBox(2, tmpRectA);
                if (actionId == groupTable[12][0]) {
                    // Shots are spread evenly down the attack box and over 60 angle steps, with
                    // angles kept below 256 by % 256. With 3 shots and a box from y 10 to 40,
                    // stepX = 30 / 2 = 15 gives rows 10, 25 and 40, and stepAngle = 30 gives
                    // angles 226, 0 and 30. With one shot, both steps are 0 and no velocity is set
                    // here.
                    int shotCount = getHitType();
                    int stepX = (shotCount > 1) ? ((tmpRectA[3] - tmpRectA[1]) / (shotCount - 1)) : 0;
                    int stepAngle = (shotCount > 1) ? (60 / (shotCount - 1)) : 0;
                    Actor[] shots = new Actor[shotCount];
                    for (int shotIndex = 0; shotIndex < shots.length; shotIndex++) {
                        shots[shotIndex] = spawnFromSlot(getStat(16399), tmpRectA[0] << 8,
                                    (tmpRectA[1] + stepX * shotIndex) << 8, (getDirection() == -1));
                        if (shots[shotIndex] != null) {
                            shots[shotIndex].setAction(GameUtils.randomRange(0, 2));
                            // Each shot carries a copy of the player's stats, with index 4 taken
                            // from the quick-slot item's delta, and is marked as a player shot
                            // through EnemyBrain.playerShotSlot.
                            System.arraycopy(stats, 0, shots[shotIndex].stats, 0, stats.length);
                            shots[shotIndex].stats[4] = quickSlotItems[0].getStatDelta()[4];
                            shots[shotIndex].timers[EnemyBrain.playerShotSlot] = 1;
                            shots[shotIndex].drawOrder = 100;
                            if (shots.length > 1) {
                                int angle = (stepAngle * shotIndex + 226) % 256;
                                shots[shotIndex].velX = (GameUtils.cosFixed(17, angle) << 8)
                                            * getDirection();
                                shots[shotIndex].velY = GameUtils.sinFixed(17, angle) << 8;
                                GameCanvas.flashTimer = 1;
                                GameCanvas.frameSkip = 2;
                                GameCanvas.flashColor = 16777215;
                            }
                        }
                    }

                } else if (actionId == groupTable[13][0]) {
                    // The groupTable[13][0] spell places one bullet at the camera centre, in
                    // 1/256-pixel units, and takes its stat 4 from quick slot 1.
                    Actor bullet = spawnFromSlot(getStat(16399), Camera.centerX << 8, Camera.centerY << 8,
                                false);
                    if (bullet != null) {
                        bullet.setAction(5);
                        System.arraycopy(stats, 0, bullet.stats, 0, stats.length);
                        bullet.stats[4] = quickSlotItems[1].getStatDelta()[4];
                        bullet.timers[EnemyBrain.playerShotSlot] = 1;
                        bullet.drawOrder = 100;
                    }
                }
            }
        } else {
            if (actionId == groupTable[13][0]) {
                // Keys 4 and 8, the two walk key codes, steer this action left or right at 1024
                // units, which is 4 pixels.
                if (KeyState.isPressed(4) || KeyState.isCurrent(4)) {
                    velX = -1024;
                } else if (KeyState.isPressed(8) || KeyState.isCurrent(8)) {
                    velX = 1024;
                }
            }
            applyAttackHits();
        }
        // When the action ends, invincibleTimer is cleared; updateByState re-armed it to 2 on every
        // frame of states 12 and 13.
        if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
            setStateWithAnim(0, -1, true);
            invincibleTimer = 0;
        }
    }



    private void stateHurt() {
        // Hurt lasts exactly as long as its action.
        if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
            setStateWithAnim(0, -1, true);
        }
    }



    /**
     * velY grows downward. While falling, accelY rises by 256 per frame up to 768. While rising,
     * and within AniPlayer.frameStep() * 4 frames of stateTimer, holding the jump key adds 256 of lift per
     * frame; releasing it adds half of accelY.
     */
    private void updateSpeed() {
        int maxAccel = 768;
        if (velY > 0) {
            // Falling adds 256 per frame until accelY reaches 768; from 0 it goes 256, 512, 768
            // and then stays. A released jump key while rising then adds accelY >> 1, which is 384
            // at the cap.
            accelY = (accelY != maxAccel) ? (accelY + 256) : maxAccel;
        }
        if (velY <= 0) {
            int stateTimerCopy = stateTimer;
            // The lift window is counted in frames of stateTimer. If frameStep() returned 2, the
            // window would be 8 frames.
            if (stateTimerCopy < AniPlayer.frameStep() * 4) {
                if (actionId == groupTable[6][1]) {
                    if (KeyState.isCurrent(1)) {
                        velY -= 256;
                    } else {
                        velY += accelY >> 1;
                    }
                } else if (actionId == groupTable[6][3]) {
                    // The diagonal jump keeps lifting while its own key is held, or while forward
                    // and key 1 are both held.
                    if (KeyState.isCurrent(getDiagonalJumpKey(true))
                                || (KeyState.isCurrent(getWalkKey(true)) && KeyState
                                        .isCurrent(1))) {
                        velY -= 256;
                    } else {
                        velY += accelY >> 1;
                    }
                }
            }
        }
    }



    /**
     * Only one of these air moves is allowed per airborne spell: airMoveUsed stays set
     * until tryLand clears it. Both branches require canAirMove, which is true on side 0 only.
     */
    private void updateJumpInput() {
        // Key 1 in the air triggers groupTable[6][6]. Re-entering state 6 clears the airborne
        // marker, and stateJump sets it again for this action, so air control carries on.
        if (KeyState.isPressed(1) && !(!canAirMove() || airMoveUsed)) {
            airMoveUsed = true;
            setStateWithAnim(6, -1, false);
            setAction(groupTable[6][6]);
        } else if (!airMoveUsed && GameCanvas.playerAirborne) {
            if (KeyState.isPressed(getDiagonalJumpKey(true)) && canAirMove()) {
                airMoveUsed = true;
                setStateWithAnim(6, -1, false);
                setAction(groupTable[6][5]);
            } else if (KeyState.isPressed(getDiagonalJumpKey(false)) && canAirMove()) {
                airMoveUsed = true;
                setStateWithAnim(6, -1, false);
                setAction(groupTable[6][5]);
                mirrorSprite();
            }
        }
    }



    /**
     * No new air attack starts while one of the three listed actions plays, or when 16512 is not
     * pressed this frame. The named ranged weapons and 双截棍 use groupTable[3][7], and other weapons
     * use groupTable[3][3]. The flags in mask 1077936128 are cleared first.
     */
    private boolean tryAirAttack() {
        int airStartAction = groupTable[3][3];
        int airLandAction = groupTable[3][7];
        int airAirAction = groupTable[3][11];
        boolean result;
        if (!(actionId == airStartAction || actionId == airLandAction
                    || actionId == airAirAction || !KeyState.isPressed(16512))) {
            clearFlags(1077936128);
            ItemRef item = (ItemRef) equippedItems.get(stats[20] + "");
            if (item != null && (item.getName().equals("飞燕弩") || item.getName().equals("惊燕弓")
                        || item.getName().equals("双截棍"))) {
                setAction(airLandAction);
            } else {
                setAction(airStartAction);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }



    private void updateAirSteering() {
        int fallAction = groupTable[3][3];
        // Turning is blocked during the groupTable[3][3] air attack. Forward sets velX to 2048
        // units, which is 8 pixels, in the facing direction; releasing the key does not reset velX
        // here.
        if (KeyState.isPressed(getWalkKey(false)) && actionId != fallAction) {
            mirrorSprite();
        }
        if (KeyState.isPressed(getWalkKey(true)) || KeyState.isCurrent(getWalkKey(true))) {
            velX = getDirection() * 2048;
        }
    }



    private boolean tryLand() {
        boolean result = true;
        // Landing ends the airborne spell. The air move becomes available again, and state 10
        // picks a landing action from the fall height.
        if (onGround) {
            airMoveUsed = false;
            GameCanvas.playerAirborne = false;
            setStateWithAnim(10, -1, true);
        } else {
            result = false;
        }
        return result;
    }



    private boolean updateAirborne() {
        boolean result = false;
        // Order matters: landing is checked first, and a new air attack this frame replaces the
        // normal air input, steering and lift for that frame.
        if (GameCanvas.playerAirborne) {
            if (tryLand()) {
                result = true;
            } else {
                if (!tryAirAttack()) {
                    updateJumpInput();
                    updateAirSteering();
                    updateSpeed();
                }
                // When hitFloor is set while velY is zero or negative, vertical speed is stopped.
                if (velY <= 0 && hitFloor) {
                    velY = 0;
                }
            }
        }
        return result;
    }



    private void stateLand() {
        // After the landing action ends, a backward key turns the sprite first, then a forward key
        // walks; otherwise the actor idles.
        if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
            tryTurnAround();
            if (!tryWalk()) {
                setStateWithAnim(0, -1, true);
            }
        }
    }



    private void stateEmpty() {
    }



    private void stateFinish() {
        // Ends state 12 when its action finishes. Until then, updateByState keeps invincibleTimer
        // at 2.
        if (sprite.isFlagSet(AniPlayer.FLAG_ENDED)) {
            setStateWithAnim(0, -1, true);
        }
    }



    /**
     * A zero-width or zero-height attack box means the current frame deals no hit. The actor list
     * is linked through nextActive and ends at -1.
     */
    private void applyAttackHits() {
        readAnimBox(2, tmpRectA);
        if (tmpRectA[0] != tmpRectA[2] && tmpRectA[1] != tmpRectA[3] && isAnimReady()) {
            for (int actorIndex = GameCanvas.activeHead; actorIndex != -1; actorIndex = GameCanvas.nextActive[actorIndex]) {
                Actor other = GameCanvas.actorPool[actorIndex];
                // Class type 9 actors with action 0 are marked with the hit mask by any overlap.
                // Class type 103 actors are marked only by side 1's groupTable[16][0].
                if (ActorTables.classType[other.classId] != 103) {
                    if (ActorTables.classType[other.classId] == 9 && other.actionId == 0
                                && hitTest(other)) {
                        other.setFlags(1074790400);
                    }
                } else {
                    if (other.actionId == 0 && hitTest(other) && stats[37] == 1
                                && actionId == groupTable[16][0]) {
                        other.setFlags(1074790400);
                    }
                }
                // Damage needs class flag bit 1, positive stats[0], no invincibility, a state in
                // mask -2147483640, and an overlap.
                if ((ActorTables.classFlags[other.classId] & DIR_LEFT) != 0
                            && other.stats[0] > 0 && other.invincibleTimer <= 0
                            && other.hasState(-2147483640) && hitTest(other)) {
                    // This own-side mask lets fireQueuedSkill advance the combo, and stateAttack
                    // clears it when the action ends.
                    setFlags(1073807360);
                    syncAnimSpeed();
                    other.setFlags(1082130432);
                    if (stats[37] == 1 && actionId == groupTable[12][0]) {
                        tryApplyStatus(other, STATUS_POISON);
                    }
                    // fillHitInfo's result picks the spark: actions 8 or 9 when it returns true,
                    // otherwise 0 to 6 at random.
                    boolean hitBack = other.fillHitInfo(this);
                    other.readAnimBox(DIR_LEFT, tmpRectA);
                    Actor effect = null;
                    // A negative getStat(16400) means no hit effect. The position is the target
                    // box centre in 1/256-pixel units, because + binds before <<. A box from x 100
                    // to 120 gives 220 << 7 = 28160, which is 110 << 8.
                    if (getStat(16400) >= 0) {
                        effect = spawnFromSlot(getStat(16400),
                                    tmpRectA[0] + tmpRectA[2] << 7,
                                    tmpRectA[3] + tmpRectA[1] << 7, (getDirection() == -1));
                    }
                    if (effect != null) {
                        effect.drawOrder = 100;
                        if (!hitBack) {
                            effect.setAction(GameUtils.randomRange(0, 6));
                        } else {
                            effect.setAction(GameUtils.randomRange(8, 9));
                        }
                    }
                }
            }
        }
    }



    /**
     * Constant false, so updateActor always runs its update body.
     */
    private boolean alwaysFalse3() {
        return false;
    }



    /**
     * In state 4, fixed screen rectangles send key codes 6, 7, 55, 57 and 48. Any other tap is
     * converted to world coordinates and mapped against the player box: inside it means 5, the
     * same row means 3 or 4 by side of centre, a ±10 px column band means 1 above centre or 2
     * below, and the upper diagonals mean 51 or 49. Taps with worldX of 20 or less match none of
     * these. Every other state except 18 treats any tap as 5.
     */
    public void onTouchInput(int x, int y) {
        int keyCodeAlt = 4;
        if (GameCanvas.currentState == 4) {

            if (GameUtils.containsPoint(x, y, new short[] {0, 300, 25, 320})) {
                gameCore.keyPressed(6);
            } else if (GameUtils.containsPoint(x, y, new short[] {210, 300, 240, 320})) {
                gameCore.keyPressed(7);

            } else if (GameUtils.containsPoint(x, y, new short[] {160, 0, 184, 24})) {
                gameCore.keyPressed(55);

            } else if (GameUtils.containsPoint(x, y, new short[] {184, 0, 208, 24})) {
                gameCore.keyPressed(57);

            } else if (GameUtils.containsPoint(x, y, new short[] {208, 0, 232, 24})) {
                gameCore.keyPressed(48);

            } else {
                // Taps arrive as screen pixels; adding the camera offset lets them be compared
                // with the world-space body box. Example with a box x 100 to 120, y 200 to 240,
                // and centre (110, 220): a tap at (90, 220) is in the row and left of centre,
                // giving 3. A tap at (115, 150) is in the column band above centre, giving 1. A
                // tap at (200, 150) is right of and above centre, giving 51.
                int worldX = Camera.x + x;
                int worldY = Camera.y + y;
                readAnimBox(DIR_LEFT, tmpRectA);
                int centerX = (tmpRectA[0] + tmpRectA[2]) / 2;
                int centerY = (tmpRectA[1] + tmpRectA[3]) / 2;

                if (GameUtils.containsPointXY(tmpRectA, worldX, worldY)) {
                    gameCore.keyPressed(5);

                } else if (worldY > tmpRectA[1] && worldY < tmpRectA[3] && worldX > 20) {
                    gameCore.keyPressed(worldX <= centerX ? 3 : keyCodeAlt);

                } else if (worldX > tmpRectA[0] - 10 && worldX < tmpRectA[2] + 10 && worldX > 20) {
                    gameCore.keyPressed(worldY < centerY ? 1 : 2);

                } else if (worldX > centerX && worldX > 20 && worldY < centerY) {
                    gameCore.keyPressed(51);

                } else if (worldX < centerX && worldX > 20 && worldY < centerY) {
                    gameCore.keyPressed(49);

                }
            }
        } else if (GameCanvas.currentState != 18) {
            gameCore.keyPressed(5);

        }
    }



    /**
     * Runs while needsRefresh is set. It builds the overlay player lazily at action 10 and places
     * it at the actor's x and the top of its body box. When the overlay ends, it clears the
     * overlay's flag 4 and needsRefresh. draw calls this only on frames that pass the blink test.
     */
    void drawLevelUpEffect(Graphics canvas) throws IOException {
        if (needsRefresh) {
            short effectAnimId = ActorTables.effectAnimId;
            if (extraPlayer == null || extraPlayer.aniData == null) {
                AniData data = ActorTables.animations[effectAnimId];
                extraPlayer = new AniPlayer(data, 0, 0, 10);
            }
            readAnimBox(DIR_LEFT, tmpRectA);
            extraPlayer.setPosition(posX >> 8, tmpRectA[TOP]);
            extraPlayer.setDirection(DIR_LEFT);
            extraPlayer.draw(canvas, null);
            extraPlayer.update();
            if (extraPlayer.isFlagSet(AniPlayer.FLAG_ENDED)) {
                extraPlayer.clearFlag(4);
                needsRefresh = false;
            }
        }
    }



    /**
     * Pauses enemies while the cast effect plays. The effect uses action 14 and sits at the attack
     * box's left and top, which are already pixels, unlike the shifted positions used for the
     * sprite.
     */
    void drawCastEffect(Graphics canvas) throws IOException {
        if (isCastingSpell) {
            EnemyBrain.paused = true;
            short effectAnimId = ActorTables.effectAnimId;
            if (castEffectPlayer == null || castEffectPlayer.aniData == null) {
                AniData data = ActorTables.animations[effectAnimId];
                castEffectPlayer = new AniPlayer(data, 0, 0, 14);
            }
            readAnimBox(2, tmpRectA);
            castEffectPlayer.setPosition(tmpRectA[0], tmpRectA[TOP]);
            castEffectPlayer.setDirection(DIR_LEFT);
            castEffectPlayer.draw(canvas, null);
            castEffectPlayer.update();
            if (castEffectPlayer.isFlagSet(AniPlayer.FLAG_ENDED)) {
                castEffectPlayer.clearFlag(4);
                isCastingSpell = false;
            }
        }
    }



    void drawNothing(Graphics canvas) {
    }



    public boolean removeEquippedAmount(int itemId, int amount) {
        boolean result;
        // Negative ids are refused. A count that would reach 0 or below removes the entry without
        // writing the count, so removing 5 from a count of 3 still succeeds and deletes the entry.
        if (itemId < 0) {
            result = false;
        } else {
            ItemRef item = (ItemRef) equippedItems.get(String.valueOf(itemId));
            if (item != null) {
                int remaining = item.attrs[2] - amount;
                if (remaining > 0) {
                    item.attrs[2] = (short) remaining;
                } else {
                    equippedItems.remove(String.valueOf(itemId));
                }
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }



    public boolean removeInventoryAmount(int itemId, int amount) {
        ItemRef item = (ItemRef) inventoryItems.get(String.valueOf(itemId));
        boolean result;
        if (item == null) {
            // itemId & 4095 keeps the low 12 bits, the id part of a kind << 12 | id key.
            System.out.println("丢弃的物品不存在，id =  " + (itemId & 4095));
            result = false;
        } else {
            // Unlike removeEquippedAmount, this writes the new count, possibly negative, to the
            // ItemRef before the entry is removed.
            int remaining = item.attrs[2] - amount;
            if (remaining > 0) {
                item.attrs[2] = (short) remaining;
            } else {
                item.attrs[2] = (short) remaining;
                inventoryItems.remove(String.valueOf(itemId));
            }
            result = true;
        }
        return result;
    }



    /**
     * Assigns references, so both characters then share one set of item tables, quick slots and
     * stats array; a change through either is seen by the other.
     */
    public void copyStateFrom(PlayerCharacter other) {
        equippedItems = other.equippedItems;
        inventoryItems = other.inventoryItems;
        quickSlotItems = other.quickSlotItems;
        stats = other.stats;
        levelText = stats[19] + "";
    }



    public boolean addEquipment(ItemRef item) {
        // Each add raises the item's own count by one and replaces any entry already stored under
        // the same id.
        item.attrs[2]++;
        item.setUid(itemUidCounter++ % 32767);
        equippedItems.put(String.valueOf(item.getId()), item);
        System.out.println("增加装备： " + item.getName());
        return true;
    }



    public boolean removeItem(ItemRef item, int amount) {
        return (item == null) ? false : removeEquippedAmount(item.getId(), amount);
    }



    /**
     * A linear scan that parses each key and compares it with uid. Keys are item ids from
     * addEquipment, so this finds the item whose id equals uid.
     */
    public ItemRef findEquippedByUid(int uid) {
        Enumeration enumeration = equippedItems.keys();
        ItemRef item;
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (Integer.parseInt(key) == uid) {
                item = (ItemRef) equippedItems.get(key);
                return item;
            }
        }
        item = null;
        return item;
    }



    /**
     * Fails when stats[19] is below the item's requirement 2. Item types 0 to 4 map to slots
     * stats[20] to stats[24]. A weapon also sets stats[34] from its sub type: 0 gives 0, 1 gives
     * 2, and 2 gives 1.
     */
    public boolean equipItem(int uid) {
        boolean result = false;
        ItemRef item = (ItemRef) equippedItems.get(String.valueOf(uid));
        if (stats[19] >= item.getRequirement(2)) {
            int slot;
            switch (item.getType()) {
            case 0:
                slot = 20;
                short subType = item.getSubType();
                if (subType == 0) {
                    stats[34] = 0;
                } else if (subType == 1) {
                    stats[34] = 2;
                } else if (subType == 2) {
                    stats[34] = 1;
                }
                break;

            case 1:
                slot = 21;
                break;

            case 2:
                slot = 22;
                break;

            case 3:
                slot = 23;
                break;

            case 4:
                slot = 24;
                break;

            default:
                slot = -1;
                break;
            }
            // Whatever occupies the slot is unequipped first, so its deltas leave stats before the
            // new ones arrive, and re-equipping the same item does not add them twice.
            if (stats[slot] != -1) {
                unequipItem(stats[slot]);
            }
            stats[slot] = (short) uid;
            // Deltas are indexed like stats and added one by one, and clampStats then bounds the
            // totals.
            short[] deltas = item.getStatDelta();
            for (int statIndex = 0; statIndex < deltas.length; statIndex++) {
                if (deltas[statIndex] != 0) {
                    stats[statIndex] += deltas[statIndex];
                }
            }
            clampStats();
            if (slot == 20) {
                // The weapon's suit code holds two numbers as hi * 1000 + lo, so "12034" gives hi
                // 12 and lo 34. Side 0's two named ranged weapons set suit slot 4 from hi, other
                // side 0 weapons set slots 2 and 3, and side 1 sets slots 3 and 4.
                String param = item.getSuitCode();
                if (param != null && param.length() > 0) {
                    int parsed = Integer.parseInt(param);
                    int hi = parsed / 1000;
                    int lo = parsed - hi * 1000;
                    if (stats[37] == 0) {
                        if (item.getName().equals("飞燕弩") || item.getName().equals("惊燕弓")) {
                            setSuitEntry(4, hi, 0);
                        } else {
                            setSuitEntry(2, hi, 0);
                            setSuitEntry(3, lo, 0);
                        }
                    } else {
                        setSuitEntry(3, hi, 0);
                        setSuitEntry(4, lo, 0);
                    }
                }
            }
            result = true;
        }
        return result;
    }



    /**
     * Reverses equipItem. It empties the slot chosen by the item's type, subtracts the item's
     * deltas and clamps; for a weapon it also clears the suit slots the current side uses. Returns
     * false when the id is not in equippedItems.
     */
    public boolean unequipItem(int uid) {
        boolean result = false;
        ItemRef item = (ItemRef) equippedItems.get(String.valueOf(uid));
        if (item != null) {
            int slot;
            switch (item.getType()) {
            case 0:
                slot = 20;
                break;

            case 1:
                slot = 21;
                break;

            case 2:
                slot = 22;
                break;

            case 3:
                slot = 23;
                break;

            case 4:
                slot = 24;
                break;

            default:
                slot = -1;
                break;
            }
            stats[slot] = -1;
            short[] deltas = item.getStatDelta();
            for (int statIndex = 0; statIndex < deltas.length; statIndex++) {
                if (deltas[statIndex] != 0) {
                    stats[statIndex] -= deltas[statIndex];
                }
            }
            clampStats();
            if (slot == 20) {
                if (stats[37] == 0) {
                    setSuitEntry(4, 0, 0);
                    setSuitEntry(2, 0, 0);
                    setSuitEntry(3, 0, 0);
                } else {
                    setSuitEntry(3, 0, 0);
                    setSuitEntry(4, 0, 0);
                }
            }
            result = true;
        }
        return result;
    }



    /**
     * Ids at or above Data.equipTable.length belong to kind 1 and are rebased, and the key is kind << 12 |
     * id. For example, id Data.equipTable.length + 5 gives key 4101. Kind 0 counts equipped entries whose
     * name matches; kind 1 returns a stack count.
     */
    public int countItemById(int id) {
        int count = 0;
        int kind;
        if (id >= Data.equipTable.length) {
            kind = 1;
            id -= Data.equipTable.length;
        } else {
            kind = 0;
        }
        short key = (short) (kind << 12 | id);
        if (kind == 0) {
            ItemRef item = ItemRef.create((short) 0, (short) id);
            if (item != null) {
                String name = item.getName();
                Enumeration enumeration = equippedItems.keys();
                while (enumeration.hasMoreElements()) {
                    // Each equipped entry whose name equals the template's name counts once,
                    // whatever its own count in attrs[2].
                    count = ((ItemRef) equippedItems.get(enumeration.nextElement())).getName()
                                .equals(name) ? (count + 1) : count;
                }
            }
        } else {
            ItemRef item = (ItemRef) inventoryItems.get(key + "");
            if (item != null) {
                count = item.attrs[2];
            }
        }
        return count;
    }



    /**
     * Each use removes one from attrs[2] and adds the item's deltas to stats, so the effect stays
     * after use. Returns false without change when the count is already 0, and removes the entry
     * once the count reaches 0. flag serves as both the delta index and the result.
     */
    public boolean consumeInventoryItem(int itemId) {
        int flag = 0;
        ItemRef item = (ItemRef) inventoryItems.get(String.valueOf(itemId));
        if (item.attrs[2] > 0) {
            item.attrs[2]--;
            short[] deltas = item.getStatDelta();
            for (; flag < deltas.length; flag++) {
                if (deltas[flag] != 0) {
                    stats[flag] += deltas[flag];
                }
            }
            clampStats();
            if (item.attrs[2] <= 0) {
                inventoryItems.remove(String.valueOf(itemId));
            }
            flag = 1;
        }
        return flag != 0;
    }



    @Override
    public boolean changeState(int newState) {
        super.changeState(newState);
        // States 0, 1 and 2 set bit 0 of moveFlags only while isHitBy holds no target; every other
        // state clears it, -2 being every bit but bit 0. ownCameraFlags is reset to 1548 on each
        // change.
        if (newState == 1 || newState == 0
                    || newState == 2) {
            if (target == null) {
                moveFlags |= 1;
            } else {
                moveFlags &= -2;
            }
        } else {
            moveFlags &= -2;
        }
        ownCameraFlags = 1548;
        return true;
    }



    /**
     * Invincibility restarts only when the base class accepts the damage.
     */
    @Override
    public boolean takeDamage(int amount) {
        boolean result;
        if (super.takeDamage(amount)) {
            // Starts the invincibleTimer blink used by draw.
            invincibleTimer = 12;
            result = true;
        } else {
            result = false;
        }
        return result;
    }



    /**
     * Opens a new 12-frame combo window at step 0 and drops any chosen row. pendingSkillMask is
     * cleared before the OR, so it ends up equal to mask; -1 enables every row.
     */
    public void setSkillQueue(int mask) {
        skillDelayTimer = 12;
        activeSkillIndex = -1;
        pendingSkillMask = 0;
        if (mask == -1) {
            pendingSkillMask = -1;
        } else {
            pendingSkillMask |= mask;
        }
        skillComboIndex = 0;
    }



    /**
     * Keeps money between 0 and 30000: 29990 + 20 gives 30000, and 5 - 10 gives 0. Returns true in
     * every case.
     */
    public boolean addMoney(int amount) {
        short current = stats[14];
        if (amount + current > 30000) {
            stats[14] = 30000;
        } else if (current + amount < 0) {
            stats[14] = 0;
        } else {
            stats[14] += amount;
        }
        return true;
    }



    public boolean removeFromInventory(ItemRef item, int amount) {
        return removeInventoryAmount(item.getId(), amount);
    }



    /**
     * Previews equipping by returning the item's deltas minus those of the item now in the same
     * slot. A new weapon with +10 in a stat, replacing one with +6, shows +4. With an empty slot
     * or an unknown type, the item's own deltas come back.
     */
    public short[] getEquipDelta(ItemRef item) {
        int slot;
        switch (item.getType()) {
        case 0:
            slot = 20;
            break;

        case 1:
            slot = 21;
            break;

        case 2:
            slot = 22;
            break;

        case 3:
            slot = 23;
            break;

        case 4:
            slot = 24;
            break;

        default:
            slot = -1;
            break;
        }
        short[] deltas = item.getStatDelta();
        if (slot != -1) {
            ItemRef equipped = (ItemRef) equippedItems.get(String.valueOf(stats[slot]));
            if (equipped != null) {
                short[] equippedDeltas = equipped.getStatDelta();
                short[] diff = new short[deltas.length];
                for (int j = 0; j < equippedDeltas.length; j++) {
                    diff[j] = (short) (deltas[j] - equippedDeltas[j]);
                }
                deltas = diff;
            }
        }
        return deltas;
    }



    /**
     * animId 0 or 1 selects the sprite data, and a new sprite and suitInfo are built, which drops
     * all suit entries until the weapon is equipped again at the end. With flag true, the switch
     * enters state 14 with that side's arrival action; otherwise the actor goes idle.
     */
    public void setPlayerSide(int side, boolean flag) {
        if (side == 0) {
            animId = 0;
        } else {
            animId = 1;
        }
        sprite = new AniPlayer(ActorTables.animations[animId], posX >> 8,
                    posY >> 8);
        suitInfo = sprite.aniData.newSuitInfo();
        if (flag) {
            setStateWithAnim(14, -1, false);
            if (side == 0) {
                setAction(groupTable[9][0]);
            } else {
                setAction(groupTable[15][0]);
            }
        } else {
            setStateWithAnim(0, -1, true);
        }
        // On a real side change, stats[37] is written first so the equip calls use the new side's
        // suit slots. The worn weapon goes out and the weapon in SwapState.swapId comes in; the
        // two ids trade places, and so do the quick-slot arrays.
        if (stats[37] != side) {
            stats[37] = (short) side;
            short previousWeapon = stats[20];
            unequipIfPresent((ItemRef) equippedItems.get(previousWeapon + ""));
            equipIfPresent((ItemRef) equippedItems.get(SwapState.swapId + ""));
            stats[20] = SwapState.swapId;
            SwapState.swapId = previousWeapon;
            ItemRef[] items = quickSlotItems;
            quickSlotItems = SwapState.swapItems;
            SwapState.swapItems = items;
        }
        // Re-equips the worn weapon so its suit entries exist on the new sprite.
        equipIfPresent((ItemRef) equippedItems.get(stats[20] + ""));
    }



    /**
     * Always clears playerAirborne, the airborne marker. That is why tryFall calls changeState
     * directly and then sets playerAirborne itself. With flag false the action is left for the caller
     * to set, and animParam -1 leaves the sprite untouched.
     */
    public boolean setStateWithAnim(int newState, int animParam,
                boolean flag) {
        changeState(newState);
        GameCanvas.playerAirborne = false;
        if (flag) {
            if (animParam != -1) {
                // When animParam is not -1, it is set as a sprite flag before the action is
                // chosen. States without a case, such as 1, 3 and 4, keep the current action.
                sprite.setFlag(animParam);
            }
            switch (newState) {
            case 0:
                setAction(groupTable[0][0]);
                break;

            case 2:
                setAction(groupTable[2][0]);
                break;

            case 5:
                setAction(groupTable[5][0]);
                break;

            case 6:
                setAction(groupTable[6][1]);
                break;

            case 9:
                setAction(groupTable[9][2]);
                break;

            case 10:
                // Falls that end more than (7 * 16) << 8 = 28672 units below fallStartY, which is
                // 112 pixels, take the second landing action.
                if (posY - fallStartY > (hardLandingTiles * 16) << 8) {
                    setAction(groupTable[10][1]);
                } else {
                    setAction(groupTable[10][0]);
                }
                break;

            case 11:
                setAction(groupTable[11][0]);
                break;

            case 12:
                setAction(groupTable[12][0]);
                break;

            case 13:
                setAction(groupTable[13][0]);
                break;

            case 14:
                setAction(groupTable[14][0]);
                break;

            default:
                break;
            }
        }
        return true;
    }



    public boolean equipIfPresent(ItemRef item) {
        return (item == null) ? false : equipItem(item.getId());
    }



    @Override
    public void onTick() {
        // extraVelX is added to velX once for each active actor with class flag 32. It is taken
        // back, after checkHitContacts runs, for each such actor other than this one that isHitBy
        // reports. isHitBy also updates target and blockSides along the way.
        for (int actorIndex = GameCanvas.activeHead; actorIndex != -1; actorIndex = GameCanvas.nextActive[actorIndex]) {
            Actor other = GameCanvas.actorPool[actorIndex];
            if (other.hasClassFlag(32)) {
                if (extraVelX != 0) {
                    velX += extraVelX;
                }
                if (other != this && isHitBy(other)) {
                    checkHitContacts();
                    if (extraVelX != 0) {
                        velX -= extraVelX;
                    }
                }
            }
        }
    }



    /**
     * Stats are zeroed, and the five equipment slots and stats[27] are set to -1, before levelUp
     * is called with the side 0 base level and before any equipment is added. stats[37] is set to
     * 0 before setPlayerSide(0, false), so no weapon swap runs. The first start item is worn; the
     * second is only stored and becomes SwapState.swapId, the weapon the other side wears.
     */
    public void resetForNewGame() {
        equippedItems.clear();
        inventoryItems.clear();
        quickSlotItems = new ItemRef[2];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        stats[21] = stats[22] = stats[20] = stats[23] = stats[24] = stats[27] = -1;
        stats[31] = 1;
        stats[33] = 1;
        stats[34] = 0;
        levelUp(Data.sideTable[0][1]);
        needsRefresh = false;
        floatTexts.removeAllElements();
        stats[37] = 0;
        setPlayerSide(0, false);
        if (Data.startEquipment[0][0] >= 0) {
            ItemRef item = ItemRef.create((short) 0, Data.startEquipment[0][0]);
            addEquipment(item);
            equipIfPresent(item);
        }
        if (Data.startEquipment[1][0] >= 0) {
            ItemRef item = ItemRef.create((short) 0, Data.startEquipment[1][0]);
            addEquipment(item);
            if (item != null) {
                SwapState.swapId = item.getId();
            } else {
                SwapState.swapId = -1;
            }
        }
        ItemRef item = ItemRef.create((short) 2, Data.sideTable[0][3]);
        quickSlotItems[0] = item;
        ItemRef other = ItemRef.create((short) 2, Data.sideTable[0][5]);
        quickSlotItems[1] = other;
    }



    /**
     * deathFlag, MapDraw.animating and EnemyBrain.paused are reset here every frame, so states that set
     * them keep them only while they last. Scenes 2 and 23 stop before movement, and
     * syncTargetPoints runs even when super.updateActor returns false.
     */
    @Override
    public boolean updateActor() {
        boolean result = true;
        deathFlag = false;
        MapDraw.animating = true;
        EnemyBrain.paused = false;
        if (!alwaysFalse3()) {
            if (super.updateActor()) {
                // Entering the death zone sets deathFlag and returns false before syncTargetPoints
                // runs.
                if (inDeathZone) {
                    deathFlag = true;
                    return false;
                }
                // At most one level is gained per frame.
                if (canLevelUp()) {
                    levelUp(stats[19] + 1);
                }
                handleHit();
                updateByState();
                // Scenes 2 and 23 skip movement, bounds clamping and syncTargetPoints for this
                // frame.
                if (GameCanvas.currentState == 2 || GameCanvas.currentState == 23) {
                    return false;
                }
                applyMovement();
                if (Camera.bounded) {
                    clampToBounds(Camera.boundRect);
                }
            }
            syncTargetPoints();
        }
        return result;
    }



    /**
     * Allowed when item.attrs[1] appears in the usable group that Data.sideTable gives for the
     * current side.
     */
    public boolean canEquip(ItemRef item) {
        boolean result = false;
        short dataId = item.attrs[1];
        short groupIndex = Data.sideTable[stats[37]][0];
        for (int index = 0; index < Data.usableGroups[groupIndex].length; index++) {
            if (dataId == Data.usableGroups[groupIndex][index]) {
                result = true;
                break;
            }
        }
        return result;
    }



    public short sumEquipmentCounts() {
        Enumeration enumeration = equippedItems.keys();
        short total = 0;
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            short count = ((ItemRef) equippedItems.get(key)).attrs[2];
            // Negative counts are skipped, and the sum is kept in a short.
            total = (count >= 0) ? (short) (count + total) : total;
        }
        return total;
    }



    /**
     * Collects equipped entries of type 0 in Hashtable order. Returns null, not an empty array,
     * when there are none.
     */
    public ItemRef[] listWeaponItems() {
        Vector vector = new Vector();
        Enumeration enumeration = equippedItems.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            ItemRef item = (ItemRef) equippedItems.get(key);
            if (item.getType() == 0) {
                vector.addElement(item);
            }
        }
        ItemRef[] items;
        if (vector.size() > 0) {
            items = new ItemRef[vector.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = (ItemRef) vector.elementAt(i);
            }
        } else {
            items = null;
        }
        return items;
    }



    /**
     * Only slots 20, 21 and 24 are listed, in that order. Returns null when all three are empty.
     */
    public ItemRef[] listWornItems() {
        Vector vector = new Vector();
        ItemRef first = (ItemRef) equippedItems.get(stats[20] + "");
        if (first != null) {
            vector.addElement(first);
        }
        ItemRef second = (ItemRef) equippedItems.get(stats[21] + "");
        if (second != null) {
            vector.addElement(second);
        }
        ItemRef third = (ItemRef) equippedItems.get(stats[24] + "");
        if (third != null) {
            vector.addElement(third);
        }
        ItemRef[] items;
        if (vector.size() > 0) {
            items = new ItemRef[vector.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = (ItemRef) vector.elementAt(i);
            }
        } else {
            items = null;
        }
        return items;
    }



    void onInitHook() {
    }



    public void onMotionFrame() {
    }



    void noopPackage() {
    }



    void syncTargetPoints() {
        if (Script.variables[15] > 0 && Script.variables[15] < 100) {
            // "4097" is the kind-1 key 1 << 12 | 1. Values of variables[15] at 0 or at 100 and above are
            // left alone. Inside that range, holding 10 or more moves it to 99, and dropping below
            // 10 moves 99 back to 98.
            ItemRef item = (ItemRef) inventoryItems.get("4097");
            short count;
            if (item != null) {
                count = item.getCount();
            } else {
                count = 0;
            }
            if (count >= 10 && Script.variables[15] < 99) {
                Script.variables[15] = 99;
            } else if (count < 10 && Script.variables[15] == 99) {
                Script.variables[15] = 98;
            }
        }
    }



    boolean isFirstHero() {
        return stats[37] == 0;
    }



    /**
     * Fires from the attack box's left and top corner, in 1/256-pixel units, facing the actor's
     * way. The bullet copies all stats and uses action 10 when the worn weapon's name equals 惊燕弩,
     * otherwise action 9.
     */
    public void spawnBulletEffect() {
        if (isAnimReady()) {
            readAnimBox(2, tmpRectA);
            Actor bullet = spawnFromSlot(getStat(16399), tmpRectA[0] << 8, tmpRectA[TOP] << 8,
                        (getDirection() == -1));
            if (bullet != null) {
                System.arraycopy(stats, 0, bullet.stats, 0, stats.length);
                ItemRef item = (ItemRef) equippedItems.get(stats[20] + "");
                bullet.setAction((item != null && item.getName().equals("惊燕弩")) ? 10 : 9);
                bullet.timers[EnemyBrain.playerShotSlot] = 1;
            }
        }
    }



    /**
     * Reacts to the hit mask 1074790400, the same mask applyAttackHits sets on others. Zero or
     * negative stats[0] enters state 4. Otherwise the reaction depends on the state, and
     * hitPending suppresses the default hurt action. The mask and hitPending are cleared so each
     * hit is handled once.
     */
    void handleHit() {
        if (hasState(1074790400)) {
            if (stats[0] <= 0) {
                changeState(4);
                setAction(groupTable[4][0]);
            } else {
                // In state 6 the reaction is the bounce action and the state stays 6, so stateJump
                // waits for the ground. In state 9 the crouch hit action plays inside state 9.
                if (state == 6) {
                    setAction(groupTable[6][9]);
                } else if (state == 9) {
                    setAction(groupTable[9][4]);
                } else {
                    changeState(5);
                    if (!hitPending) {
                        setAction(groupTable[5][0]);
                    }
                }
            }
            clearFlags(1074790400);
            hitPending = false;
        }
    }



    boolean canAirMove() {
        return stats[37] == 0;
    }



    boolean isSecondHero() {
        return stats[37] == 1;
    }



    /**
     * While the window is open, the first row whose bit is set and whose key for skillComboIndex
     * is pressed becomes activeSkillIndex. Other rows lose their bit when their key is not also
     * pressed or when this is their last step. The timer is then set to -1, so nothing else is
     * chosen before fireQueuedSkill. The bit test comes first, so cleared rows are never indexed.
     */
    void tickSkillDelay() {
        int innerIndex = 0;
        if (skillDelayTimer > 0) {
            skillDelayTimer--;
            for (int outerIndex = 0; outerIndex < skillSlotCount; outerIndex++) {
                if ((pendingSkillMask & 1 << outerIndex) == 0
                            || !KeyState.isPressed(skillSlots[outerIndex][skillComboIndex])) {
                    continue;
                }
                activeSkillIndex = outerIndex;
                // Trace: mask 3 at step 1, with only row 0's key pressed, selects row 0 and drops
                // row 1, leaving mask 1. At step 2 every other row is dropped, so after the third
                // action no row below skillSlotCount can be read at step 3.
                for (; innerIndex < skillSlotCount; innerIndex++) {
                    if (outerIndex == innerIndex
                                || (pendingSkillMask & 1 << innerIndex) == 0) {
                        continue;
                    }
                    if (!KeyState.isPressed(skillSlots[innerIndex][skillComboIndex])
                                || skillComboIndex >= skillSlots[innerIndex].length - 1) {
                        pendingSkillMask &= ~(1 << innerIndex);
                    }
                }
                skillDelayTimer = -1;
                return;
            }
            return;
        }
    }



    /**
     * Step 0 always fires, but later steps need the hit mask that applyAttackHits sets on contact,
     * so a combo only continues after a connecting hit. With three steps per row, the row's bit is
     * cleared once skillComboIndex reaches 3. The timer is re-armed so the next key has
     * COOLDOWN_FRAMES to arrive.
     */
    boolean fireQueuedSkill() {
        boolean result = false;
        if (activeSkillIndex >= 0 && (hasState(1073807360) || skillComboIndex == 0)) {
            // Example: row 1 at step 2 plays skillAnimIds[1][2] = 23. skillComboIndex then becomes
            // 3 and row 1's bit is cleared.
            setAction(skillAnimIds[activeSkillIndex][skillComboIndex]);
            skillDelayTimer = COOLDOWN_FRAMES;
            skillComboIndex++;
            if (skillComboIndex >= skillAnimIds[activeSkillIndex].length) {
                pendingSkillMask &= ~(1 << activeSkillIndex);
            }
            activeSkillIndex = -1;
            result = true;
        }
        return result;
    }



    /**
     * Kinds 10 and 103 become target while checkContact reports bits in 12. The target is
     * released, returning false, once the boxes stop overlapping. All other kinds return true.
     */
    @Override
    public boolean isHitBy(Actor other) {
        boolean result = false;
        switch (ActorTables.classType[other.classId]) {
        case 10:
        case 103:
            if (target == other && target != null) {
                target.readAnimBox(DIR_LEFT, tmpRectA);
                readAnimBox(DIR_LEFT, tmpRectB);
                if (target != other || GameUtils.rectsOverlap(tmpRectA, tmpRectB)) {
                    break;
                }
                blockSides = 0;
                target = null;
                return result;
            }
            int hit = checkContact(other, 15);
            if ((hit & 12) != 0) {
                blockSides = hit;
                target = other;
                return true;
            }
            break;

        default:
            break;
        }
        return true;
    }



    /**
     * True for the worn weapon, for the items in slots 21 and 24, or for the other side's weapon
     * in SwapState.swapId.
     */
    public boolean isEquippedSlot(ItemRef item) {
        return item.getId() == stats[20] || item.getId() == stats[21]
                    || item.getId() == stats[24] || item.getId() == SwapState.swapId;
    }



    public boolean unequipIfPresent(ItemRef item) {
        return (item == null) ? false : unequipItem(item.getId());
    }



    public int getStackCount(ItemRef item) {
        // Stack key for kind 1: base id 1 gives 1 | 4096 = 4097, the key syncTargetPoints reads. A
        // missing stack counts as 0.
        int key = item.getBaseId() | 4096;
        ItemRef other = (ItemRef) inventoryItems.get(key + "");
        return (other == null) ? 0 : other.attrs[2];
    }



    /**
     * Builds suitInfo lazily when it is missing and an animation is set. Packs high into the upper
     * byte and the low 8 bits of low below it, so high 12 and low 0 give 3072.
     */
    void setSuitEntry(int slot, int high, int low) {
        if (suitInfo == null && animId != -1) {
            suitInfo = sprite.aniData.newSuitInfo();
        }
        if (suitInfo == null) {
            if (Settings.debugLog) {
                System.out.println("setSuit() -> suitInfo = null!!");
            }
        } else {
            suitInfo[slot] = (short) (high << 8 | low & 255);
        }
    }



    /**
     * Adds one to the first inventory entry that ItemRef.canStack accepts, capped at 999.
     * Otherwise the item's own count goes up by one and the item is stored under its id. Returns
     * true in every case.
     */
    public boolean mergeStack(ItemRef item) {
        Enumeration enumeration = inventoryItems.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            ItemRef stacked = (ItemRef) inventoryItems.get(key);
            if (!ItemRef.canStack(stacked, item)) {
                continue;
            }
            stacked.attrs[2]++;
            if (stacked.attrs[2] > 999) {
                stacked.attrs[2] = 999;
            }
            return true;
        }
        item.attrs[2]++;
        inventoryItems.put(String.valueOf(item.getId()), item);
        System.out.println("增加物品： " + item.getName());
        System.out.println("增加物品： " + item.getSubType());
        return true;
    }



    /**
     * Forward (flag true) gives 8 when mask -2147483647 is clear and 4 when it is set; flag false
     * gives the opposite code.
     */
    public int getWalkKey(boolean flag) {
        return (hasState(-2147483647) ^ flag) ? 8 : 4;
    }



    public boolean consumeItem(ItemRef item) {
        return consumeInventoryItem(item.getId());
    }



    @Override
    public void initialize() {
        super.initialize();
        // Flags are set and the actor is dropped to the ground before idle is entered. Both
        // overlay players are cleared afterwards, so drawLevelUpEffect and drawCastEffect rebuild
        // them on next use.
        moveFlags |= 0x1000001;
        dropToGround();
        setStateWithAnim(0, -1, true);
        onInitHook();
        extraPlayer = null;
        castEffectPlayer = null;
    }



    /**
     * Same rule as getWalkKey, for codes 64 and 32.
     */
    public int getDiagonalJumpKey(boolean flag) {
        return (flag != hasState(-2147483647)) ? 64 : 32;
    }



    @Override
    public void draw(Graphics canvas) throws IOException {
        // Floating texts use screen coordinates, world pixels minus the camera. The level-up
        // effect is drawn under the sprite and the effect and cast players over it, while status
        // icons are drawn even on blink frames.
        if (sprite != null) {
            drawFloatTexts(canvas, (posX >> 8) - Camera.x, (posY >> 8) - Camera.y);
            drawEffect(canvas);
            // Blink while stunned by skipping odd frames
            if (invincibleTimer <= 0 || invincibleTimer % 2 == 0) {
                drawLevelUpEffect(canvas);
                sprite.setPosition(posX >> 8, posY >> 8);
                sprite.draw(canvas, suitInfo);
                drawEffectPlayer(canvas);
                drawCastEffect(canvas);
            }
            drawStatusIcons(canvas);
        }
    }
}
