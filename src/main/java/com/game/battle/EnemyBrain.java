/*
 * Runs the per-tick behaviour of enemy actors, and updateActor picks the routine by class type:
 * shots, hovering flyers, ground enemies or traps. updateAttack holds a separate multi-phase boss
 * routine that also moves its own falling and bouncing shots. Ground enemies load their tuning
 * values from stats on their first tick, then, while near the screen, run handleHit, trySummon and
 * updateByState before moving. Their decisions go from pickRandomMove, which rolls against
 * cumulative chance thresholds, through decideNextMove, which checks player distance and facing,
 * to startState, which plays the first animation of that state's row in moveTable. The timers
 * array is shared, and its slots mean different things for different class types.
 */
package com.game.battle;

import com.game.engine.data.ActorTables;
import com.game.engine.view.Camera;
import com.game.engine.view.GameEffects;
import com.valvotia.mdl.ani.AniPlayer;
import game.GameCanvas;
import game.GameUtils;

public class EnemyBrain extends Actor
{
    private static final byte STATE_WALK2 = 0;
    
    private static final byte STATE_RUN2 = 1;
    
    private static final byte STATE_JUMP2 = 2;
    
    public static final byte STATE_STUN = 9;
    
    public static final byte STATE_DIE = 10;
    
    public static final byte STATE_SPAWN = 11;
    
    private static final byte CHOICE_NEAR = 0;
    
    private static final byte CHOICE_MID = 1;
    
    private static final byte CHOICE_FAR = 2;
    
    static final int STATE_HIT2 = 9;
    
    static final int STATE_HEAL = 10;
    
    static final int STATE_CHARGE = 11;
    
    static final int STATE_RECOVER = 12;
    
    static final int TIMER_CHASE_BASE = 7;
    
    static final int TIMER_PATROL_BASE = 9;
    
    static final int TIMER_FLEE_BASE = 110;
    
    static final int TIMER_ALERT_BASE = 70;
    
    static final int TIMER_ATTACK_BASE = 15;
    
    /**
     * When true, updateActor skips every per-type routine even if the base update succeeded, and
     * reports the tick as not handled.
     */
    public static boolean paused;
    
    static final int FRAME_UNUSED = 4;
    
    static final int SLOT_ATTACKS = 2;
    
    /**
     * Timer slot that counts bounces of the boss's bouncing shot (action 32); the shot is released
     * once the count passes 4.
     */
    static final int SLOT_BOUNCES = 3;
    
    // Animation ids used by each state
    public static final int[][] moveTable = { 
        { 4, 5 }, 
        { 6 }, 
        { 7 }, 
        { 8, 9, 10 }, 
        { 21, 23 }, 
        { 0, 1, 2, 18, 20 }, 
        new int[0], 
        { 14 }, 
        { 19 }, 
        { 6 }, 
        { -1 } };
    
    /**
     * Timer slot read by updateProjectile: a value of 0 makes the shot hit only the player, and
     * any other value makes it hit other actors instead.
     */
    public static short playerShotSlot = 0;
    
    /**
     * Timer slot for the boss phase, which is rolled when the boss enters state 10: 0 walks toward
     * the player and fires triple volleys, 1 walks toward the camera centre and fires one aimed
     * shot.
     */
    public static int SLOT_PHASE = 0;
    
    /**
     * Timer slot that counts finished triple volleys in phase 0; reaching 4 ends the attack run.
     */
    public static int SLOT_VOLLEYS = 1;
    
    /**
     * Timer slot that counts how often the boss went back to state 0 after being hurt; at 3 the
     * next hurt sends it into its attack run.
     */
    public static int SLOT_HURT_COUNT = 2;
    
    
    /**
     * Attack variant 0 to 2 set by pickRandomMove; startState passes it to startAttack whenever
     * state 3 begins, including a counter attack from updateHurt.
     */
    private short choice;
    
    /**
     * Range tested against the player in decideNextMove's case 3; it keeps its last value when the
     * roll did not land in an attack band.
     */
    private short chosenAttackRange;
    
    /**
     * Per-variant attack ranges loaded from stats 16431 to 16433 on the first tick.
     */
    private short attackRange0;
    
    private short attackRange1;
    
    private short attackRange2;
    
    /**
     * Distance within which the enemy turns to face the player, and within which cases 2 and 9 of
     * decideNextMove choose to stand or flee rather than wander.
     */
    private short sightRange;
    
    /**
     * When the player is within this distance, decideNextMove's cases 1 and 2 start state 9
     * instead of walking.
     */
    private short fleeRange;
    
    /**
     * Eight cumulative thresholds on a 0 to 100 roll, loaded from stats 16412 to 16419; each is
     * the upper bound of its band in pickRandomMove.
     */
    private short chanceA;
    
    private short chanceB;
    
    private short chanceC;
    
    private short chanceD;
    
    private short chanceE;
    
    private short chanceF;
    
    private short chanceG;
    
    private short chanceH;
    
    /**
     * Loaded from the same stat as dodgeChance; nothing in this class reads it afterwards.
     */
    private short attackRange;
    
    /**
     * Chance that a finished hurt sequence leads to state 8, checked only after the back-off roll
     * has failed.
     */
    private short waitChance;
    
    /**
     * Chance of starting state 11 after a hurt sequence; it only counts while stats[0] is at or
     * below healthLimit.
     */
    private short backoffChance;
    
    private short healthLimit;
    
    /**
     * Chance, rolled once per arming, that a hurt enemy playing action 0 or 1 of its hurt row
     * strikes back at once.
     */
    private short counterChance;
    
    /**
     * Tick counts for states 1, 9, 2 and 0; each is multiplied by frameStep in the same way as the
     * timer it is compared with.
     */
    private short chaseDuration;
    
    private short fleeDuration;
    
    private short alertDuration;
    
    private short idleDuration;
    
    /**
     * Compared with stateTimer in updateTimedWait, which adds 1 per update instead of frameStep.
     */
    private short waitDuration;
    
    /**
     * Starts at 40 and is replaced by stat 16424 on the first tick; used when the enemy neither
     * attacks nor sees the player, to turn round and start walking.
     */
    private short turnChance = 40;
    
    /**
     * Keeps rollCounterAttack to one roll per hurt sequence; updateHurt sets it again whenever a
     * hurt animation ends.
     */
    private boolean counterRollArmed = true;
    
    private boolean atMost( final int value, final int limit )
    {
        return ( value <= limit );
    }
    
    /**
     * The comparison is inclusive, so a roll equal to chance passes; a chance below 0 never
     * passes.
     */
    private boolean rollChance( final int chance )
    {
        return ( GameUtils.randomRange( 0, 100 ) <= chance );
    }
    
    private void onTimerA( final int timer )
    {
        
    }
    
    private void onTimerB( final int timer )
    {
        
    }
    
    /**
     * Turns the attack variant picked in pickRandomMove into the range that decideNextMove checks
     * before it commits to an attack.
     */
    private void pickAttackRange( final int move )
    {
        // Values outside 0 to 2 leave chosenAttackRange as it was.
        if ( move == 0 )
        {
            this.chosenAttackRange = this.attackRange0;
        }
        else if ( move == 1 )
        {
            this.chosenAttackRange = this.attackRange1;
        }
        else if ( move == 2 )
        {
            this.chosenAttackRange = this.attackRange2;
        }
    }
    
    /**
     * Plays one of the three animations in moveTable row 3; any other variant leaves the current
     * action playing.
     */
    private void startAttack( final int variant )
    {
        if ( variant == 0 )
        {
            this.setAction( EnemyBrain.moveTable[3][0] );
        }
        else if ( variant == 1 )
        {
            this.setAction( EnemyBrain.moveTable[3][1] );
        }
        else if ( variant == 2 )
        {
            this.setAction( EnemyBrain.moveTable[3][2] );
        }
    }
    
    /**
     * Runs each tick in state 3. If stat 16438 is 0 or more, the attack spawns an actor from that
     * slot; otherwise the attack is a contact hit checked by checkPlayerHit.
     */
    private void updateAttackState()
    {
        // The next move is decided before the spawn check, so on the last frame the spawn check
        // still runs in the same tick.
        if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
        {
            this.decideNextMove();
        }
        if ( this.getStat( 16438 ) >= 0 )
        {
            if ( this.isAnimReady() )
            {
                // Box 2 of the current frame marks the spawn point; shifting by 8 puts pixel
                // values on the same scale as posX.
                this.readAnimBox( 2, Actor.tmpRectA );
                final Actor enemy = Actor.spawnFromSlot( this.getStat( 16438 ), Actor.tmpRectA[0] << 8,
                        Actor.tmpRectA[1] << 8, ( this.getDirection() == -1 ) );
                if ( enemy != null )
                {
                    // The child receives a full copy of this actor's stats; only stats[0] and
                    // stats[6] are then zeroed.
                    System.arraycopy( this.stats, 0, enemy.stats, 0, this.stats.length );
                    enemy.stats[6] = 0;
                    enemy.stats[0] = 0;
                }
            }
        }
        else
        {
            this.checkPlayerHit();
        }
    }
    
    /**
     * Runs each tick in state 5. During hurt actions 0 and 1 a successful counter roll starts an
     * attack at once. Otherwise, when each animation ends, the hurt sequence either moves on to
     * its next animation or ends in a new state.
     */
    private void updateHurt()
    {
        // moveTable row 5 is {0, 1, 2, 18, 20}, so this tests for action 0 or 1, the only actions
        // that allow a counter.
        if ( ( this.actionId != EnemyBrain.moveTable[5][0] && this.actionId != EnemyBrain.moveTable[5][1] )
                || !this
                        .rollCounterAttack() )
        {
            if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
            {
                // Rearmed on every animation end, so a new hurt sequence gets its own counter
                // roll.
                this.counterRollArmed = true;
                if ( this.actionId != EnemyBrain.moveTable[5][0] && this.actionId != EnemyBrain.moveTable[5][1] )
                {
                    // Chains action 2 to 20, then 20 to 18, and the end of 18 chooses the next
                    // state.
                    if ( this.actionId == EnemyBrain.moveTable[5][2] )
                    {
                        this.setAction( EnemyBrain.moveTable[5][4] );
                    }
                    else if ( this.actionId == EnemyBrain.moveTable[5][4] )
                    {
                        this.setAction( EnemyBrain.moveTable[5][3] );
                    }
                    else if ( this.actionId == EnemyBrain.moveTable[5][3] )
                    {
                        // The back-off roll comes first, so waitChance only counts when back-off
                        // fails or health is above healthLimit; e.g. stats[0] 30 with healthLimit
                        // 25 always skips back-off.
                        if ( this.rollChance( this.backoffChance ) && this.stats[0] <= this.healthLimit )
                        {
                            this.startState( 11, true );
                        }
                        else if ( this.rollChance( this.waitChance ) )
                        {
                            this.startState( 8, true );
                        }
                        else
                        {
                            this.startState( 0, true );
                        }
                    }
                }
                else
                {
                    // A hurt that played action 0 or 1 with no counter goes straight to idle, and
                    // sprite flag 8, set by handleHit, is cleared here.
                    this.startState( 0, true );
                    this.sprite.clearFlag( 8 );
                }
            }
        }
        else
        {
            // A counter uses the attack variant left in choice by the last pickRandomMove call.
            this.startState( 3, true );
        }
    }
    
    /**
     * State 7, entered from handleHit when dodged is set, lasts exactly one play of its animation.
     */
    private void updateDodge()
    {
        if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
        {
            this.decideNextMove();
        }
    }
    
    /**
     * State 8 ends after waitDuration updates whatever the frame step is, because the timer grows
     * by 1 per call.
     */
    private void updateTimedWait()
    {
        this.stateTimer++;
        if ( this.stateTimer >= this.waitDuration )
        {
            this.decideNextMove();
        }
    }
    
    /**
     * State 11 has no movement of its own here; the actor is released as soon as its box leaves
     * the camera view.
     */
    private void updateRetreat()
    {
        if ( !GameUtils.rectsOverlap( Camera.viewBounds, Actor.readBox( this.typeId, Actor.tmpRectA ) ) )
        {
            this.releaseActor( false );
        }
    }
    
    /**
     * Gives true when the actor has hit a ledge, or has no floor in front and is not standing on a
     * slope tile. States 1 and 2 use it to turn back.
     */
    private boolean isBlockedAhead()
    {
        // Shifting posX and posY by 8 gives pixels, and dividing by 16 gives the tile under the
        // actor's origin.
        final int tileType = GameCanvas.mapDraw.mapData.getTileType( ( this.posX >> 8 ) / 16, ( this.posY >> 8 ) / 16 );
        return this.hitLedge || ( !this.floorFront && !Actor.isSlopeTile( tileType ) );
    }
    
    /**
     * Gives true when the actor touches a wall behind it or has no floor behind it; updateFlee
     * uses it to end state 9 early.
     */
    private boolean isEdgeClear()
    {
        return this.hitWallBehind || !this.floorBack;
    }
    
    private boolean rollCounterAttack()
    {
        boolean result = false;
        // Only the first call after counterRollArmed is rearmed gets a roll. Later calls return false
        // until updateHurt rearms it.
        if ( this.counterRollArmed )
        {
            this.counterRollArmed = false;
            if ( GameUtils.randomRange( 0, 100 ) <= this.counterChance )
            {
                // A successful counter gives 10 ticks of invincibility as the attack starts.
                this.invincibleTimer = 10;
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Runs before updateByState each tick, so a pending hit changes state before that tick's state
     * logic runs. Death wins over a dodge, and a dodge wins over an ordinary hurt.
     */
    private void handleHit()
    {
        if ( this.hasState( 1074790400 ) )
        {
            if ( this.stats[0] <= 0 )
            {
                this.startState( 4, true );
                // With stat 16437 above 0, death also starts a screen flash, frame skip and slow
                // motion; state 4 turns slow motion off when its first animation ends.
                if ( this.getStat( 16437 ) > 0 )
                {
                    GameCanvas.flashTimer = 16;
                    GameCanvas.frameSkip = 3;
                    GameCanvas.flashColor = 16711680;
                    AniPlayer.slowMotion = true;
                }
            }
            else if ( this.dodged )
            {
                this.dodged = false;
                this.startState( 7, true );
            }
            else
            {
                // changeState sets the state without choosing an animation, unlike the startState
                // calls in the other branches.
                this.changeState( 5 );
            }
            // The hit flag is cleared on every branch, so one hit is handled only once.
            this.clearFlags( 1074790400 );
            this.sprite.clearFlag( 4 );
            this.sprite.setFlag( 8 );
            // A hit always leaves the enemy facing the player, whichever branch was taken.
            if ( !this.isFacing( GameCanvas.playerActor ) )
            {
                this.mirrorSprite();
            }
        }
    }
    
    private void onStateA()
    {
        
    }
    
    private void onStateB()
    {
        
    }
    
    private void onStateC()
    {
        
    }
    
    private void onStateD()
    {
        
    }
    
    private void onStateE()
    {
        
    }
    
    // Picks the next state from the cumulative chance thresholds
    private int pickRandomMove()
    {
        // The first three bands all return 3, so this default is only replaced by the later bands.
        int result = 3;
        final int roll = GameUtils.randomRange( 0, 100 );
        // Bands are tested in order, so a threshold lower than an earlier one never matches. With
        // chanceA 20, chanceB 30, chanceC 40 and chanceD 60, a roll of 35 picks variant 2 and
        // returns 3, and a roll of 55 returns 1.
        if ( this.atMost( roll, this.chanceA ) )
        {
            // These three bands all return 3. They also fix chosenAttackRange, which becomes the range for
            // case 3, and choice, which becomes the attack variant used by startState.
            this.choice = 0;
            this.pickAttackRange( this.choice );
        }
        else if ( this.atMost( roll, this.chanceB ) )
        {
            this.choice = 1;
            this.pickAttackRange( this.choice );
        }
        else if ( this.atMost( roll, this.chanceC ) )
        {
            this.choice = 2;
            this.pickAttackRange( this.choice );
        }
        else if ( this.atMost( roll, this.chanceD ) )
        {
            result = 1;
        }
        else if ( this.atMost( roll, this.chanceE ) )
        {
            result = 2;
        }
        else if ( this.atMost( roll, this.chanceF ) )
        {
            result = 9;
        }
        else if ( this.atMost( roll, this.chanceG ) )
        {
            result = 0;
        }
        else if ( this.atMost( roll, this.chanceH ) )
        {
            result = 6;
        }
        else
        {
            // No case in decideNextMove handles -1, so the enemy keeps its state and action, and
            // the growing state timer usually triggers a new decision on the next update.
            result = -1;
        }
        return result;
    }
    
    /**
     * Turns the rolled move into a state after checking the player's distance and facing. Cases 3,
     * 2 and 9 can call this method again to roll anew when their checks fail.
     */
    private void decideNextMove()
    {
        switch ( this.pickRandomMove() )
        {
            // Idle: it turns toward the player first, but only if the player is within sight.
            case 0:
            {
                if ( !this.isFacing( GameCanvas.playerActor ) && this.isNearPlayer( this.sightRange, false ) )
                {
                    this.mirrorSprite();
                }
                this.startState( 0, true );
                break;
            }
            // An attack starts only when the player is inside the range of the rolled variant;
            // otherwise the roll is thrown away and repeated.
            case 3:
            {
                if ( this.isNearPlayer( this.chosenAttackRange, true ) )
                {
                    this.startState( 3, true );
                    break;
                }
                this.decideNextMove();
                break;
            }
            // A walk turns into state 9 when the player is within fleeRange; startState(9) then
            // reverses velX.
            case 1:
            {
                if ( !this.isFacing( GameCanvas.playerActor ) && this.isNearPlayer( this.sightRange, false ) )
                {
                    this.mirrorSprite();
                }
                if ( this.isNearPlayer( this.fleeRange, false ) )
                {
                    this.startState( 9, true );
                    break;
                }
                this.startState( 1, true );
                break;
            }
            // Order of checks: flee if the player is too close, stand in state 2 if the player is
            // in sight, otherwise maybe turn and walk, otherwise roll again.
            case 2:
            {
                if ( !this.isFacing( GameCanvas.playerActor ) && this.isNearPlayer( this.sightRange, false ) )
                {
                    this.mirrorSprite();
                }
                if ( this.isNearPlayer( this.fleeRange, false ) )
                {
                    this.startState( 9, true );
                    break;
                }
                if ( this.isNearPlayer( this.sightRange, false ) )
                {
                    this.startState( 2, true );
                    break;
                }
                // The enemy turns round before walking, so it leaves in the direction opposite to
                // the one it faced.
                if ( this.rollChance( this.turnChance ) )
                {
                    this.mirrorSprite();
                    this.startState( 1, true );
                    break;
                }
                this.decideNextMove();
                break;
            }
            // State 9 starts here only while the player is in sight; out of sight it behaves like
            // the out-of-sight part of case 2.
            case 9:
            {
                if ( this.isNearPlayer( this.sightRange, false ) )
                {
                    this.startState( 9, true );
                    break;
                }
                if ( this.rollChance( this.turnChance ) )
                {
                    this.mirrorSprite();
                    this.startState( 1, true );
                    break;
                }
                this.decideNextMove();
                break;
            }
            // startState has no animation for state 6, and updateByState has no branch for it, so
            // nothing in the state logic moves the enemy out of state 6.
            case 6:
            {
                this.startState( 6, true );
                break;
            }
        }
    }
    
    /**
     * Dispatches the ground enemy's per-state update; states 6 and 10 have no branch here.
     */
    private void updateByState()
    {
        switch ( this.state )
        {
            case 0:
            {
                this.updateIdle();
                break;
            }
            case 1:
            {
                this.updateChase();
                break;
            }
            case 2:
            {
                this.updateAlert();
                break;
            }
            case 3:
            {
                this.updateAttackState();
                break;
            }
            // Death plays two animations in turn: moveTable[4][0] (21), then [4][1] (23) with flag
            // 1075838976 set; the enemy is released when the second one ends.
            case 4:
            {
                if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
                {
                    if ( this.actionId == EnemyBrain.moveTable[4][0] )
                    {
                        this.setAction( EnemyBrain.moveTable[4][1] );
                        this.setFlags( 1075838976 );
                        // Class type 105 also plays effect 14 when the second death animation
                        // starts.
                        if ( ActorTables.classType[this.classId] == 105 )
                        {
                            GameEffects.playEffect( 0, 14 );
                        }
                        // This clears the slow motion that handleHit started for enemies whose
                        // stat 16437 is above 0.
                        if ( this.getStat( 16437 ) > 0 )
                        {
                            AniPlayer.slowMotion = false;
                            break;
                        }
                        break;
                    }
                    else
                    {
                        this.releaseActor( false );
                        break;
                    }
                }
                break;
            }
            case 5:
            {
                this.updateHurt();
                break;
            }
            case 7:
            {
                this.updateDodge();
                break;
            }
            case 8:
            {
                this.updateTimedWait();
                break;
            }
            case 9:
            {
                this.updateFlee();
                break;
            }
            case 11:
            {
                this.updateRetreat();
                break;
            }
        }
    }
    
    private void updateIdle()
    {
        this.stateTimer += AniPlayer.frameStep();
        if ( !this.isFacing( GameCanvas.playerActor ) && this.isNearPlayer( this.sightRange, false ) )
        {
            this.mirrorSprite();
        }
        // Both sides scale by frameStep, so the wait is idleDuration updates whatever the step is.
        // With frameStep 2 and idleDuration 30, the threshold is 60, which is reached after 30
        // updates.
        if ( this.stateTimer >= this.idleDuration * AniPlayer.frameStep() )
        {
            this.decideNextMove();
        }
    }
    
    /**
     * State 1 walks until chaseDuration updates have passed, turning round at ledges and drops.
     */
    private void updateChase()
    {
        this.stateTimer += AniPlayer.frameStep();
        if ( this.isBlockedAhead() )
        {
            this.mirrorSprite();
        }
        if ( this.stateTimer >= this.chaseDuration * AniPlayer.frameStep() )
        {
            this.decideNextMove();
        }
    }
    
    /**
     * State 2 uses the same ledge turning as state 1 but runs for alertDuration.
     */
    private void updateAlert()
    {
        this.stateTimer += AniPlayer.frameStep();
        if ( this.isBlockedAhead() )
        {
            this.mirrorSprite();
        }
        if ( this.stateTimer >= this.alertDuration * AniPlayer.frameStep() )
        {
            this.decideNextMove();
        }
    }
    
    /**
     * State 9 ends after fleeDuration updates, or earlier as soon as isEdgeClear reports a wall or
     * a drop behind the enemy.
     */
    private void updateFlee()
    {
        this.stateTimer += AniPlayer.frameStep();
        // Both sides scale by frameStep, so the count is in updates, as in updateIdle.
        if ( this.stateTimer >= this.fleeDuration * AniPlayer.frameStep() || this.isEdgeClear() )
        {
            this.decideNextMove();
        }
    }
    
    /**
     * Passes the state change to the base class and then returns false for every state.
     */
    @Override
    public boolean changeState( final int newState )
    {
        super.changeState( newState );
        switch ( this.state )
        {
            default:
            {
                return false;
            }
        }
    }
    
    /**
     * Gives true when the actor has gone more than threshold pixels from its spawn X while facing
     * away from it, or, for class flag 8, when the floor in front ends. A threshold of 0 or below
     * always gives false.
     */
    public boolean isBlocked( final int threshold )
    {
        boolean result = false;
        if ( threshold > 0 )
        {
            final int myX = this.posX >> 8;
            final int spawnX = this.spawnX >> 8;
            this.readAnimBox( 1, Actor.tmpRectA );
            // The row just below the bottom of box 1.
            final int footY = Actor.tmpRectA[3] / 16 + 1;
            // The column under the front edge of box 1: the left edge when facing -1, the right
            // edge otherwise.
            final int tileX = ( ( this.getDirection() == -1 ) ? Actor.tmpRectA[0] : Actor.tmpRectA[2] ) / 16;
            final int tileType = GameCanvas.mapDraw.mapData.getTileType( tileX, footY );
            // Tile types 2 and 10 or above count as floor.
            final int floorFlag = ( ( tileType >= 10 || tileType == 2 ) ? 1 : 0 );
            // With threshold 64, spawnX 100 and myX 170 facing +1: 70 > 64 and (100 - 170) * 1 <
            // 0, so this gives true; facing -1 the product is positive and only the floor test can
            // give true.
            if ( ( Math.abs( myX - spawnX ) > threshold && ( spawnX - myX ) * this.getDirection() < 0 )
                    || ( this
                            .hasClassFlag( 8 ) && ( this.hitLedge || floorFlag == 0 ) ) )
            {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Sets the state and, when animate is true, plays the first animation of that state's row in
     * moveTable. States 5, 6 and 11 get no new animation here and keep the current action.
     */
    @Override
    public boolean startState( final int stateId, final boolean animate )
    {
        // Calls the base changeState directly, not this class's override.
        super.changeState( stateId );
        if ( animate )
        {
            switch ( this.state )
            {
                case 0:
                {
                    this.setAction( EnemyBrain.moveTable[0][0] );
                    break;
                }
                case 1:
                {
                    this.setAction( EnemyBrain.moveTable[1][0] );
                    break;
                }
                case 2:
                {
                    this.setAction( EnemyBrain.moveTable[2][0] );
                    break;
                }
                // Attack animations depend on the variant held in choice rather than on a single
                // table entry.
                case 3:
                {
                    this.startAttack( this.choice );
                    break;
                }
                case 4:
                {
                    this.setAction( EnemyBrain.moveTable[4][0] );
                    break;
                }
                case 7:
                {
                    this.setAction( EnemyBrain.moveTable[7][0] );
                    break;
                }
                case 8:
                {
                    this.setAction( EnemyBrain.moveTable[8][0] );
                    break;
                }
                // Flipping velX sends the enemy the opposite way from its last horizontal motion.
                case 9:
                {
                    this.setAction( EnemyBrain.moveTable[9][0] );
                    this.velX = -this.velX;
                    break;
                }
                case 10:
                {
                    this.setAction( EnemyBrain.moveTable[10][0] );
                    break;
                }
            }
        }
        return true;
    }
    
    /**
     * Moves one shot actor. The first tick only clears the spawn flag, and action 4 is the impact
     * animation, after which the shot is released. The timer at playerShotSlot decides whether the
     * shot hurts the player or other actors.
     */
    void updateProjectile()
    {
        if ( this.hasState( 1074266112 ) )
        {
            this.clearFlags( 1074266112 );
        }
        else if ( this.actionId == 4 )
        {
            // The impact animation has no movement; the shot disappears when it ends.
            if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
            {
                this.releaseActor( false );
            }
        }
        else
        {
            // Enemy-side shot: it moves with collision, damages the player by stats[4] on contact,
            // and is released on a hit or on striking a ledge.
            if ( this.timers[EnemyBrain.playerShotSlot] == 0 )
            {
                this.applyMovement();
                if ( this.overlaps( GameCanvas.playerActor ) )
                {
                    if ( GameCanvas.playerActor.takeDamage( this.stats[4] ) )
                    {
                        GameCanvas.playerActor.setAction( 0 );
                    }
                    this.releaseActor( false );
                }
                if ( this.hitLedge )
                {
                    this.releaseActor( false );
                }
            }
            else
            {
                // Player-side shot: walks the active list through nextActive until the -1 end
                // marker.
                for ( int index = GameCanvas.activeHead; index != -1; index = GameCanvas.nextActive[index] )
                {
                    final Actor other = GameCanvas.actorPool[index];
                    // Class type 9 actors in action 0 are only flagged with the hit flag, the same
                    // flag handleHit reads, and take no damage here.
                    if ( ActorTables.classType[other.classId] == 9 && other.actionId == 0
                            && this.overlaps( other ) )
                    {
                        other.setFlags( 1074790400 );
                    }
                    // Damage goes only to actors with class flag bit 0 set, health above 0, no
                    // invincibility and the given state flags set.
                    if ( ( ActorTables.classFlags[other.classId] & 0x1 ) != 0x0 && other.stats[0] > 0
                            && other.invincibleTimer <= 0
                            && other.hasState( -2147483640 )
                            && this.overlaps( other ) )
                    {
                        if ( other.takeDamage( this.stats[4] ) )
                        {
                            // Actions below 5 apply status 0 on a hit, while actions 5 to 10 end
                            // status 0 instead.
                            if ( this.actionId < 5 )
                            {
                                this.tryApplyStatus( other, 0 );
                                other.setAction( 0 );
                            }
                            if ( this.actionId == 9 || this.actionId == 10 || ( this.actionId >= 5 && this.actionId <= 8 ) )
                            {
                                other.endStatus( 0 );
                                other.setAction( 0 );
                            }
                        }
                        // Actions below 5, 9 and 10 stop at the first actor they touch and switch
                        // to impact action 4; actions 5 to 8 keep checking every later actor in
                        // the list.
                        if ( this.actionId < 5 || this.actionId == 9 || this.actionId == 10 )
                        {
                            this.setAction( 4 );
                            break;
                        }
                    }
                }
            }
            // Per-action motion after the hit checks: 8 is a last animation, 5 to 7 step to the
            // next action when their animation ends, 9 and 10 move with collision, and the rest
            // move freely.
            if ( this.actionId == 8 )
            {
                if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
                {
                    this.releaseActor( false );
                }
            }
            else if ( this.actionId == 5 || this.actionId == 6 || this.actionId == 7 )
            {
                // Actions 5, 6 and 7 play in turn and end at 8, which releases the shot when it
                // finishes.
                if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
                {
                    this.setAction( this.actionId + 1 );
                }
            }
            else if ( this.actionId == 9 || this.actionId == 10 )
            {
                // Actions 9 and 10 switch to impact as soon as they hit a ledge or touch something
                // in front.
                this.applyMovement();
                if ( this.hitLedge || this.touchingFront )
                {
                    this.setAction( 4 );
                    return;
                }
            }
            else
            {
                // Free flight adds acceleration to velocity and velocity to position directly,
                // with no tile collision.
                this.velX += this.accelX;
                this.velY += this.accelY;
                this.posX += this.velX;
                this.posY += this.velY;
            }
            // Released once it is more than the given margins of 10 and 20 off screen.
            if ( this.isOffScreen( 10, 20 ) )
            {
                this.releaseActor( false );
            }
        }
    }
    
    /**
     * Loops two animations: action 0 is harmless, and during action 1 the player is damaged by
     * stat 16399 on contact.
     */
    void updateTrap()
    {
        if ( this.actionId == 0 )
        {
            if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
            {
                this.setAction( 1 );
            }
        }
        else if ( this.actionId == 1 )
        {
            // takeDamage is called only while overlapping, and the player's action is reset only
            // when it reports damage taken.
            if ( this.overlaps( GameCanvas.playerActor ) && GameCanvas.playerActor.takeDamage( this.getStat( 16399 ) ) )
            {
                GameCanvas.playerActor.setAction( 0 );
            }
            if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
            {
                this.setAction( 0 );
            }
        }
    }
    
    /**
     * Drives a boss and the two shot kinds it spawns, told apart by action: 33 falls and 32
     * bounces. The boss goes from state 0 either into a charge (1 then 9) or into an attack run
     * (10, 11, 12), with hurt in state 5 and death in state 4.
     */
    void updateAttack()
    {
        final PlayerCharacter hero = GameCanvas.playerActor;
        // The falling shot damages the player on contact and is released when it lands.
        if ( this.actionId == 33 )
        {
            if ( this.hasState( 1074266112 ) )
            {
                this.clearFlags( 1074266112 );
            }
            else
            {
                if ( this.overlaps( hero ) && hero.takeDamage( this.stats[4] ) )
                {
                    hero.setAction( 0 );
                }
                this.applyMovement();
                if ( this.onGround )
                {
                    this.releaseActor( false );
                }
            }
        }
        else if ( this.actionId == 32 )
        {
            // The bouncing shot counts each bounce off a wall, the ground or the ceiling.
            if ( this.hasState( 1074266112 ) )
            {
                this.clearFlags( 1074266112 );
            }
            else
            {
                if ( this.overlaps( hero ) && hero.takeDamage( this.stats[4] ) )
                {
                    hero.setAction( 0 );
                }
                this.applyMovement();
                this.readAnimBox( 1, Actor.tmpRectA );
                // A wall flips horizontal speed; the ground, a ceiling hit, or the box top at y 1
                // or less flips vertical speed.
                if ( this.hitWall )
                {
                    this.velX = -this.velX;
                    ++this.timers[EnemyBrain.SLOT_BOUNCES];
                }
                else if ( this.onGround )
                {
                    this.velY = -this.velY;
                    ++this.timers[EnemyBrain.SLOT_BOUNCES];
                }
                else if ( this.hitFloor || Actor.tmpRectA[1] <= 1 )
                {
                    this.velY = -this.velY;
                    ++this.timers[EnemyBrain.SLOT_BOUNCES];
                }
                // Released on the fifth bounce, when the count first exceeds 4.
                if ( this.timers[EnemyBrain.SLOT_BOUNCES] > 4 )
                {
                    this.releaseActor( false );
                }
            }
        }
        else if ( this.hasState( 1074266112 ) )
        {
            // The first tick sets level and HP display. Clearing bit 0 of moveFlags comes before
            // dropToGround.
            final short level = this.getStat( 16410 );
            // stats[37] is set from stat 16411 before levelUp runs.
            this.stats[37] = this.getStat( 16411 );
            this.levelUp( level );
            this.clearFlags( 1074266112 );
            this.changeState( 0 );
            this.moveFlags &= 0xFFFFFFFE;
            this.dropToGround();
            // The boss bar's maximum comes from stats[1] after levelUp has run.
            GameEffects.setMaxHp( this.stats[1] );
        }
        else
        {
            // Death plays action 21 and may start slow motion as in handleHit; any other hit only
            // switches to state 5 and keeps the current animation.
            if ( this.hasState( 1074790400 ) )
            {
                if ( this.stats[0] <= 0 )
                {
                    this.changeState( 4 );
                    this.setAction( 21 );
                    if ( this.getStat( 16437 ) > 0 )
                    {
                        GameCanvas.flashTimer = 16;
                        GameCanvas.frameSkip = 3;
                        GameCanvas.flashColor = 16711680;
                        AniPlayer.slowMotion = true;
                    }
                }
                else
                {
                    this.changeState( 5 );
                }
                this.clearFlags( 1074790400 );
            }
            // Read once before the switch, so actions set inside the switch are not seen as
            // finished until the next tick.
            final boolean animDone = this.sprite.isFlagSet(AniPlayer.FLAG_ENDED);
            ++this.stateTimer;
            // The boss bar is updated every tick from stats[0].
            GameEffects.setHp( this.stats[0] );
            switch ( this.state )
            {
                // Each time the idle animation ends, a roll below 35 starts a charge, a roll below
                // 80 starts the attack run, and anything higher stays idle.
                case 0:
                {
                    if ( animDone )
                    {
                        if ( !this.isFacing( hero ) )
                        {
                            this.mirrorSprite();
                        }
                        final int roll = GameUtils.randomRange( 0, 100 );
                        if ( roll < 35 )
                        {
                            this.changeState( 1 );
                            this.setAction( 6 );
                            break;
                        }
                        if ( roll < 80 )
                        {
                            this.changeState( 10 );
                            this.clearStatus();
                            this.turnToward( hero );
                            this.setAction( 25 );
                            // Starting an attack run also clears the hurt count.
                            this.timers[EnemyBrain.SLOT_HURT_COUNT] = 0;
                            // A roll above 50 picks phase 0 and resets the volley count; otherwise
                            // it picks phase 1 and leaves the volley count as it was.
                            if ( GameUtils.randomRange( 0, 100 ) > 50 )
                            {
                                this.timers[EnemyBrain.SLOT_PHASE] = 0;
                                this.timers[EnemyBrain.SLOT_VOLLEYS] = 0;
                                break;
                            }
                            this.timers[EnemyBrain.SLOT_PHASE] = 1;
                            break;
                        }
                        else
                        {
                            // Staying idle only clears sprite flag 4, and the next roll comes when
                            // the idle animation ends again.
                            this.sprite.clearFlag( 4 );
                            break;
                        }
                    }
                    break;
                }
                // During the charge the boss is invincible and damages the player on contact; the
                // charge ends once the boss no longer faces the player.
                case 1:
                {
                    this.invincibleTimer = 1;
                    if ( this.overlaps( hero ) && hero.takeDamage( this.stats[4] ) )
                    {
                        hero.setAction( 0 );
                    }
                    if ( !this.isFacing( hero ) )
                    {
                        this.changeState( 9 );
                        // The deceleration is one fifteenth of the current speed with the opposite
                        // sign; velX 1792 gives accelX -1792 / 15 = -119 after integer division.
                        this.accelX = -this.velX / 15;
                    }
                    break;
                }
                // Same two-animation death as the ground enemy: action 21, then 34 with effect 14,
                // then release.
                case 4:
                {
                    if ( animDone )
                    {
                        if ( this.actionId == 21 )
                        {
                            this.setAction( 34 );
                            this.setFlags( 1075838976 );
                            GameEffects.playEffect( 0, 14 );
                            if ( this.getStat( 16437 ) > 0 )
                            {
                                AniPlayer.slowMotion = false;
                                break;
                            }
                            break;
                        }
                        else
                        {
                            this.releaseActor( false );
                            break;
                        }
                    }
                    break;
                }
                // Action 2 always goes on to 20. When 20 ends, or when any other hurt ends with
                // the count already at 3 or more, the boss starts an attack run; otherwise it goes
                // back to idle and the count grows by one.
                case 5:
                {
                    if ( animDone )
                    {
                        if ( this.actionId == 2 )
                        {
                            this.setAction( 20 );
                            break;
                        }
                        // With the count at 2 a plain hurt returns to idle and makes it 3; the
                        // next plain hurt starts the attack run.
                        if ( this.actionId != 20 && this.timers[EnemyBrain.SLOT_HURT_COUNT] < 3 )
                        {
                            this.changeState( 0 );
                            this.setAction( 4 );
                            ++this.timers[EnemyBrain.SLOT_HURT_COUNT];
                            break;
                        }
                        this.changeState( 10 );
                        this.clearStatus();
                        this.setAction( 25 );
                        this.timers[EnemyBrain.SLOT_HURT_COUNT] = 0;
                        if ( GameUtils.randomRange( 0, 100 ) > 50 )
                        {
                            this.timers[EnemyBrain.SLOT_PHASE] = 0;
                            this.timers[EnemyBrain.SLOT_VOLLEYS] = 0;
                            break;
                        }
                        this.timers[EnemyBrain.SLOT_PHASE] = 1;
                    }
                    break;
                }
                // During the run-up the boss is invincible: action 25 plays once, then action 26
                // holds while stateTimer, reset here, counts up.
                case 10:
                {
                    this.invincibleTimer = 1;
                    if ( this.actionId == 25 )
                    {
                        if ( animDone )
                        {
                            this.setAction( 26 );
                            this.stateTimer = 0;
                        }
                        break;
                    }
                    else
                    {
                        // After 23 ticks of action 26 the boss starts moving in state 11 with
                        // action 27.
                        if ( this.actionId == 26 && this.stateTimer >= 23 )
                        {
                            this.changeState( 11 );
                            this.setAction( 27 );
                            // Phase 0 fires the volley (action 28) at once if the player is
                            // already within one step; otherwise it walks toward the player.
                            if ( this.timers[EnemyBrain.SLOT_PHASE] == 0 )
                            {
                                final int dist = hero.posX - this.posX;
                                if ( Math.abs( dist ) <= this.velX )
                                {
                                    this.setAction( 28 );
                                    break;
                                }
                                // 7 << 8 is 1792, which is 7 pixels on the scale that posX >> 8
                                // uses.
                                this.velX = ( ( dist > 0 ) ? 7 : -7 ) << 8;
                                break;
                            }
                            else
                            {
                                // Phase 1 compares pixel positions with the camera centre and
                                // fires the aimed shot when within 15 pixels.
                                final int camOffset = Camera.centerX - ( this.posX >> 8 );
                                if ( Math.abs( camOffset ) < 15 )
                                {
                                    this.setAction( 8 );
                                    break;
                                }
                                this.velX = ( ( camOffset > 0 ) ? 7 : -7 ) << 8;
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                // Ends the charge when speed has dropped to 300 or below, or when the boss hits a
                // ledge.
                case 9:
                {
                    if ( Math.abs( this.velX ) > 300 && !this.hitLedge ) break;
                    this.changeState( 0 );
                    this.setAction( 4 );
                    break;
                }
                // State 11 repeats its checks every tick while the boss walks; the boss stays
                // invincible throughout.
                case 11:
                {
                    this.invincibleTimer = 1;
                    if ( this.actionId == 27 )
                    {
                        if ( this.timers[EnemyBrain.SLOT_PHASE] == 0 )
                        {
                            final int dist = hero.posX - this.posX;
                            if ( Math.abs( dist ) <= this.velX )
                            {
                                this.setAction( 28 );
                                break;
                            }
                            this.velX = ( ( dist > 0 ) ? 7 : -7 ) << 8;
                            break;
                        }
                        else
                        {
                            // Phase 1 also fires after 60 ticks, so the aimed shot comes even if
                            // the camera centre is never reached.
                            if ( Math.abs( Camera.centerX - ( this.posX >> 8 ) ) < 20 || this.stateTimer > 60 )
                            {
                                this.setAction( 8 );
                                break;
                            }
                            break;
                        }
                    }
                    else if ( this.actionId == 28 )
                    {
                        // Each ready frame spawns three falling shots from box 2: one straight
                        // down at 4352 (17 << 8), and two at 3072 (12 << 8) down and to each side.
                        if ( this.isAnimReady() )
                        {
                            Actor enemy_projectile;

                            this.readAnimBox( 2, Actor.tmpRectA );
                            enemy_projectile = Actor.spawnFromSlot( this.getStat( 16438 ),
                                    Actor.tmpRectA[0] << 8, Actor.tmpRectA[1] << 8, false );
                            if ( enemy_projectile != null )
                            {
                                enemy_projectile.setAction( 33 );
                                enemy_projectile.velY = 4352;
                                System.arraycopy( this.stats, 0, enemy_projectile.stats, 0, this.stats.length );
                                enemy_projectile.stats[6] = 0;
                                enemy_projectile.stats[0] = 0;
                            }
                            this.readAnimBox( 2, Actor.tmpRectA );
                            enemy_projectile = Actor.spawnFromSlot( this.getStat( 16438 ),
                                    Actor.tmpRectA[0] << 8, Actor.tmpRectA[1] << 8, false );
                            if ( enemy_projectile != null )
                            {
                                enemy_projectile.setAction( 33 );
                                enemy_projectile.velY = 3072;
                                enemy_projectile.velX = -3072;
                                System.arraycopy( this.stats, 0, enemy_projectile.stats, 0, this.stats.length );
                                enemy_projectile.stats[6] = 0;
                                enemy_projectile.stats[0] = 0;
                            }
                            this.readAnimBox( 2, Actor.tmpRectA );
                            enemy_projectile = Actor.spawnFromSlot( this.getStat( 16438 ),
                                    Actor.tmpRectA[0] << 8, Actor.tmpRectA[1] << 8, false );
                            if ( enemy_projectile != null )
                            {
                                enemy_projectile.setAction( 33 );
                                enemy_projectile.velY = 3072;
                                enemy_projectile.velX = 3072;
                                System.arraycopy( this.stats, 0, enemy_projectile.stats, 0, this.stats.length );
                                enemy_projectile.stats[6] = 0;
                                enemy_projectile.stats[0] = 0;
                            }
                        }
                        // After a volley, the boss goes back to walking (action 27) until it has
                        // fired four volleys.
                        if ( animDone )
                        {
                            ++this.timers[EnemyBrain.SLOT_VOLLEYS];
                            // After four volleys the boss moves on to state 12. SLOT_VOLLEYS is reset
                            // only on the phase 0 paths that pick this attack.
                            if ( this.timers[EnemyBrain.SLOT_VOLLEYS] >= 4 )
                            {
                                this.changeState( 12 );
                                this.turnToward( hero );
                                this.setAction( 29 );
                                break;
                            }
                            this.setAction( 27 );
                            break;
                        }
                        break;
                    }
                    else
                    {
                        // The aimed shot bounces (action 32) and flies at speed 18 toward a point
                        // 7680 (30 << 8) above the player's position.
                        if ( this.actionId == 8 )
                        {
                            if ( this.isAnimReady() )
                            {
                                this.readAnimBox( 2, Actor.tmpRectA );
                                final Actor enemy_projectile;
                                enemy_projectile = Actor.spawnFromSlot( this.getStat( 16438 ),
                                        Actor.tmpRectA[0] << 8, Actor.tmpRectA[1] << 8, false );
                                if ( enemy_projectile != null )
                                {
                                    enemy_projectile.setAction( 32 );
                                    final int angle = GameUtils.angleOf( hero.posX - this.posX, hero.posY - 7680
                                            - this.posY );
                                    enemy_projectile.velX = GameUtils.cosFixed( 18, angle ) << 8;
                                    enemy_projectile.velY = GameUtils.sinFixed( 18, angle ) << 8;
                                    System.arraycopy( this.stats, 0, enemy_projectile.stats, 0, this.stats.length );
                                    enemy_projectile.stats[6] = 0;
                                    enemy_projectile.stats[0] = 0;
                                }
                            }
                            if ( animDone )
                            {
                                // The aimed shot skips action 29 and goes straight to action 30.
                                this.changeState( 12 );
                                this.turnToward( hero );
                                this.setAction( 30 );
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                // The recovery plays 29, then 30 until the boss is on the ground, then 31, after
                // which the boss goes back to idle.
                case 12:
                {
                    this.invincibleTimer = 1;
                    if ( this.actionId == 29 )
                    {
                        if ( animDone )
                        {
                            this.setAction( 30 );
                            break;
                        }
                        break;
                    }
                    else if ( this.actionId == 30 )
                    {
                        if ( this.onGround )
                        {
                            this.setAction( 31 );
                            break;
                        }
                        break;
                    }
                    else
                    {
                        if ( this.actionId == 31 && animDone )
                        {
                            this.changeState( 0 );
                            this.setAction( 4 );
                            break;
                        }
                        break;
                    }
                }
            }
            // Movement is skipped while any of the state flags in this mask are set.
            if ( !this.hasState( -2147483520 ) )
            {
                this.applyMovement();
            }
        }
    }
    
    /**
     * Drives a hovering enemy and its own shot (action 6). Within 150 by 100 of the screen it
     * hovers near a point offset from the player, pauses, fires, then picks new offsets and
     * repeats.
     */
    void updateFlyer()
    {
        // The shot moves straight by velocity and acceleration, with no collision, and is released
        // when it hits the player.
        if ( this.actionId == 6 )
        {
            if ( this.hasState( 1074266112 ) )
            {
                this.clearFlags( 1074266112 );
            }
            else
            {
                this.velX += this.accelX;
                this.velY += this.accelY;
                this.posX += this.velX;
                this.posY += this.velY;
                if ( this.overlaps( GameCanvas.playerActor ) )
                {
                    if ( GameCanvas.playerActor.takeDamage( this.stats[4] ) )
                    {
                        GameCanvas.playerActor.setAction( 0 );
                    }
                    this.releaseActor( false );
                }
            }
        }
        else if ( this.hasState( 1074266112 ) )
        {
            // First tick: level setup, then state 0 with fresh hover offsets.
            final short level = this.getStat( 16410 );
            this.stats[37] = this.getStat( 16411 );
            this.levelUp( level );
            this.clearFlags( 1074266112 );
            this.changeState( 0 );
            this.rerollOffsets();
        }
        else if ( !this.isOffScreen( 150, 100 ) )
        {
            // Any hit that does not drop health to 0 is cleared without any reaction.
            if ( this.hasState( 1074790400 ) )
            {
                if ( this.stats[0] <= 0 )
                {
                    this.changeState( 4 );
                    this.setAction( 5 );
                }
                this.clearFlags( 1074790400 );
            }
            final Actor hero = GameCanvas.playerActor;
            hero.readAnimBox( 1, Actor.tmpRectA );
            // Division binds tighter than the shift, so this is the box midpoint in pixels scaled
            // by 256; the same holds for centerY.
            final int centerX = ( Actor.tmpRectA[0] + Actor.tmpRectA[2] ) / 2 << 8;
            final int centerY = ( Actor.tmpRectA[1] + Actor.tmpRectA[3] ) / 2 << 8;
            final int topY = Actor.tmpRectA[1] + 3 << 8;
            final int bottomY = Actor.tmpRectA[3] << 8;
            // In updateFlyer, timers[2] and timers[3] hold hover offsets in pixels. In updateAttack
            // the same slots hold SLOT_HURT_COUNT and SLOT_BOUNCES, so the slot meaning depends on the
            // class type.
            final int targetX = centerX + ( ( ( this.posX > centerX ) ? this.timers[2] : ( -this.timers[2] ) ) << 8 );
            // The hover point sits timers[3] pixels above the bottom of the player's box; e.g. a
            // box bottom at 200 and an offset of 110 give 90 << 8.
            final int targetY = bottomY - ( this.timers[3] << 8 );
            // These flags are set again on every tick the flyer is near the screen.
            this.setFlags( -2147483392 );
            if ( this.stats[0] > 0 )
            {
                this.turnToward( hero );
            }
            ++this.stateTimer;
            // The state logic and movement run only within the tighter 80 by 80 margin.
            if ( !this.isOffScreen( 80, 80 ) )
            {
                switch ( this.state )
                {
                    case 0:
                    {
                        final int distance = GameUtils.distanceApprox( targetX - this.posX, targetY - this.posY );
                        // The flyer stops when it is within one step plus 256, which is one pixel,
                        // of the hover point.
                        if ( distance > GameUtils.distanceApprox( this.velX, this.velY ) + 256 )
                        {
                            // While the player is below the flyer and moving upward, the flyer
                            // freezes instead of moving toward the hover point.
                            if ( hero.posY > this.posY && hero.velY < 0 )
                            {
                                this.accelY = ( this.velY = 0 );
                                this.accelX = ( this.velX = 0 );
                                break;
                            }
                            final int angle = GameUtils.angleOf( targetX - this.posX, targetY - this.posY );
                            this.velX = GameUtils.cosFixed( 4, angle ) << 8;
                            this.velY = GameUtils.sinFixed( 4, angle ) << 8;
                            break;
                        }
                        // Having reached the hover point, the flyer waits until stateTimer is 20
                        // or more and the player is alive, then stops in state 9.
                        if ( hero.stats[0] > 0 && this.stateTimer >= 20 )
                        {
                            this.changeState( 9 );
                            this.velY = 0;
                            this.velX = 0;
                            this.accelX = 0;
                            this.accelY = 0;
                            break;
                        }
                        break;
                    }
                    // After 15 ticks in state 9 the flyer starts its firing animation.
                    case 9:
                    {
                        if ( this.stateTimer >= 15 )
                        {
                            this.changeState( 3 );
                            this.setAction( 4 );
                            break;
                        }
                        break;
                    }
                    case 3:
                    {
                        this.readAnimBox( 2, Actor.tmpRectA );
                        // A shot spawns only on frames whose box 2 has a nonzero width and height,
                        // aimed from that box corner at the player's box centre.
                        if ( Actor.tmpRectA[0] != Actor.tmpRectA[2] && Actor.tmpRectA[1] != Actor.tmpRectA[3] )
                        {
                            final int angle = GameUtils.angleOf( centerX - ( Actor.tmpRectA[0] << 8 ), centerY
                                    - ( Actor.tmpRectA[1] << 8 ) );
                            final Actor enemy = Actor.spawnFromSlot( this.getStat( 16438 ), Actor.tmpRectA[0] << 8,
                                    Actor.tmpRectA[1] << 8, ( this.getDirection() == -1 ) );
                            if ( enemy != null )
                            {
                                enemy.velX = GameUtils.cosFixed( 17, angle ) << 8;
                                enemy.velY = GameUtils.sinFixed( 27, angle ) << 8;
                                // The spawned shot gets a drawOrder of 100.
                                enemy.drawOrder = 100;
                                System.arraycopy( this.stats, 0, enemy.stats, 0, this.stats.length );
                                enemy.stats[6] = 0;
                                enemy.stats[0] = 0;
                            }
                        }
                        // When firing ends, the flyer returns to state 0 with action 3 and new
                        // hover offsets.
                        if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
                        {
                            this.changeState( 0 );
                            this.setAction( 3 );
                            this.rerollOffsets();
                            break;
                        }
                        break;
                    }
                    case 4:
                    {
                        if ( this.sprite.isFlagSet(AniPlayer.FLAG_ENDED) )
                        {
                            this.releaseActor( false );
                        }
                        if ( this.isOffScreen( 10, 10 ) )
                        {
                            this.releaseActor( false );
                            return;
                        }
                        break;
                    }
                }
                // Movement is applied here for every state, with no tile collision.
                this.velX += this.accelX;
                this.velY += this.accelY;
                this.posX += this.velX;
                this.posY += this.velY;
            }
        }
    }
    
    // Random hover offset from the player
    void rerollOffsets()
    {
        // For example, rolls of -5 and 12 give offsets of 65 and 122 pixels.
        this.timers[2] = GameUtils.randomRange( -20, 20 ) + 70;
        this.timers[3] = GameUtils.randomRange( -20, 20 ) + 110;
    }
    
    /**
     * For each other active actor with class flag 32, extraVelX is added to velX for the contact
     * test. On a hit the added velocity stays and checkHitContacts runs, otherwise it is taken
     * back off, so each actor that reports a hit adds one more extraVelX.
     */
    @Override
    public void onTick()
    {
        for ( int index = GameCanvas.activeHead; index != -1; index = GameCanvas.nextActive[index] )
        {
            final Actor other = GameCanvas.actorPool[index];
            if ( other != this && other.hasClassFlag( 32 ) )
            {
                if ( this.extraVelX != 0 )
                {
                    this.velX += this.extraVelX;
                }
                if ( other != this && this.isHitBy( other ) )
                {
                    this.checkHitContacts();
                }
                else if ( this.extraVelX != 0 )
                {
                    this.velX -= this.extraVelX;
                }
            }
        }
    }
    
    @Override
    public boolean updateActor()
    {
        boolean handled = false;
        // The base update must succeed first; class types other than 4, 100, 101, 102 and 105 do
        // nothing here but are still reported as handled.
        if ( super.updateActor() && !EnemyBrain.paused )
        {
            switch ( ActorTables.classType[this.classId] )
            {
                case 4:
                {
                    this.updateProjectile();
                    break;
                }
                case 101:
                {
                    this.updateFlyer();
                    break;
                }
                case 100:
                case 105:
                {
                    this.updateGroundEnemy();
                    break;
                }
                case 102:
                {
                    this.updateTrap();
                    break;
                }
            }
            // Cleared after every handled tick, whichever routine ran.
            this.initialized = false;
            handled = true;
        }
        return handled;
    }
    
    /**
     * Sends states 0, 1, 2, 3 and 6 to their own hooks; any other state calls nothing.
     */
    public void updateStateHandler()
    {
        switch ( this.state )
        {
            case 0:
            {
                this.onStateA();
                break;
            }
            case 1:
            {
                this.onStateB();
                break;
            }
            case 2:
            {
                this.onStateC();
                break;
            }
            case 3:
            {
                this.onStateD();
                break;
            }
            case 6:
            {
                this.onStateE();
                break;
            }
        }
    }
    
    public void updateGroundEnemy()
    {
        // First tick: copies the tuning stats into fields, levels up, and picks the first move at
        // once, so the enemy never runs a tick with no state chosen.
        if ( this.hasState( 1074266112 ) )
        {
            this.clearFlags( 1074266112 );
            this.dropToGround();
            final short level = this.getStat( 16410 );
            this.stats[37] = this.getStat( 16411 );
            this.levelUp( level );
            this.chanceA = this.getStat( 16412 );
            this.chanceB = this.getStat( 16413 );
            this.chanceC = this.getStat( 16414 );
            this.chanceD = this.getStat( 16415 );
            this.chanceE = this.getStat( 16416 );
            this.chanceF = this.getStat( 16417 );
            this.chanceG = this.getStat( 16418 );
            this.chanceH = this.getStat( 16419 );
            // dodgeChance and attackRange both take stat 16420.
            this.dodgeChance = this.attackRange = this.getStat( 16420 );
            this.counterChance = this.getStat( 16421 );
            this.waitChance = this.getStat( 16422 );
            this.backoffChance = this.getStat( 16423 );
            this.turnChance = this.getStat( 16424 );
            this.healthLimit = this.getStat( 16425 );
            this.chaseDuration = this.getStat( 16426 );
            this.fleeDuration = this.getStat( 16427 );
            this.alertDuration = this.getStat( 16428 );
            this.idleDuration = this.getStat( 16429 );
            this.sightRange = this.getStat( 16430 );
            this.attackRange0 = this.getStat( 16431 );
            this.attackRange1 = this.getStat( 16432 );
            this.attackRange2 = this.getStat( 16433 );
            this.fleeRange = this.getStat( 16434 );
            this.summonIds[0] = this.getStat( 16436 );
            // lowHpThreshold is static, so the last ground enemy to initialize sets it for every
            // actor.
            Actor.lowHpThreshold = this.getStat( 16435 );
            this.decideNextMove();
            if ( ActorTables.classType[this.classId] == 105 )
            {
                GameEffects.setMaxHp( this.stats[1] );
            }
        }
        else if ( !this.isOffScreen( 150, 100 ) )
        {
            // Runs only within 150 by 100 of the screen; a far-off enemy keeps its state and does
            // not move.
            this.handleHit();
            if ( ActorTables.classType[this.classId] == 105 )
            {
                GameEffects.setHp( this.stats[0] );
            }
            // Summoning is tried before the state update, with the id loaded into summonIds[0] on
            // the first tick.
            this.trySummon( 0 );
            this.updateByState();
            if ( !this.hasState( -2147483520 ) )
            {
                this.applyMovement();
            }
            // When the camera is bounded, the enemy is kept inside Camera.boundRect after moving.
            if ( Camera.bounded && !this.hasState( -2147483520 ) )
            {
                this.clampToBounds( Camera.boundRect );
            }
        }
    }
    
    /**
     * Only class types 103 and 10 are tested. A new contact is kept as target until the two boxes
     * separate, and then target and blockSides are cleared.
     */
    @Override
    public boolean isHitBy( final Actor other )
    {
        boolean result = false;
        switch ( ActorTables.classType[other.classId] )
        {
            case 103:
            case 10:
            {
                if ( this.target != other || this.target == null )
                {
                    // A new actor counts only when checkContact with 15 reports one of the bits in
                    // 0xC; those bits are stored in blockSides.
                    final int hitFlags = this.checkContact( other, 15 );
                    if ( ( hitFlags & 0xC ) != 0x0 )
                    {
                        this.blockSides = hitFlags;
                        this.target = other;
                        result = true;
                    }
                    return result;
                }
                // The current target is still checked by box 1 overlap each tick, so it stays a
                // hit until the boxes stop overlapping.
                this.target.readAnimBox( 1, Actor.tmpRectA );
                this.readAnimBox( 1, Actor.tmpRectB );
                if ( this.target != other || GameUtils.rectsOverlap( Actor.tmpRectA, Actor.tmpRectB ) ) break;
                this.blockSides = 0;
                this.target = null;
                return result;
            }
        }
        // A new actor that makes no contact, and a current target that has separated, return
        // false. Every other path returns true, including class types other than 103 and 10.
        return true;
    }
    
    // True when the player is ahead within range and a clear line reaches them
    public boolean canSeePlayer( final int dir, final int rangeX, final int rangeY )
    {
        boolean result = false;
        final int myX = this.posX >> 8;
        final int myY = this.posY >> 8;
        this.readAnimBox( 1, Actor.tmpRectA );
        final Actor hero = GameCanvas.playerActor;
        final int playerX = hero.posX >> 8;
        final int playerY = hero.posY >> 8;
        hero.readAnimBox( 1, Actor.tmpRectB );
        // The player must be level with or ahead of the enemy in its direction, with box centres
        // closer than rangeY and x closer than rangeX; e.g. dir 1, myX 100, playerX 140 and rangeX
        // 50 pass the x tests.
        if ( ( playerX - myX ) * dir >= 0
                && Math.abs( ( Actor.tmpRectA[3] + Actor.tmpRectA[1] ) / 2 - ( Actor.tmpRectB[3] + Actor.tmpRectB[1] ) / 2 ) < rangeY
                && Math.abs( playerX - myX ) < rangeX )
        {
            // The copied boxes are added to the positions below, so these values are used as
            // offsets from each actor's origin.
            this.readBoxCopy( 1, Actor.tmpRectA );
            hero.readBoxCopy( 1, Actor.tmpRectB );
            // The player counts as seen if a clear line runs from the enemy's box top to either
            // the bottom or the top of the player's box.
            if ( GameUtils.isPathClear( myX, Actor.tmpRectA[1] + myY, playerX, Actor.tmpRectB[3] + playerY )
                    || GameUtils.isPathClear( myX, myY + Actor.tmpRectA[1], playerX, Actor.tmpRectB[1] + playerY ) )
            {
                result = true;
            }
        }
        return result;
    }
    
    @Override
    public void initialize()
    {
        // Class flag 8 actors also reset their movement and contact state and set bits 0x1000001
        // in moveFlags.
        if ( this.hasClassFlag( 8 ) )
        {
            this.resetMovement();
            this.resetContacts();
            this.moveFlags |= 0x1000001;
        }
        // Stats are zeroed before the base initialize runs, so anything the base class writes into
        // stats is kept.
        for ( int i = 0; i < this.stats.length; ++i )
        {
            this.stats[i] = 0;
        }
        super.initialize();
    }
}
