/*
 * Runs a buried dendro slime's fight loop against its current target as one tick-driven state
 * machine: a 25-tick peek, then either the hit-hide action when the target is within 3 blocks and
 * visible, or a burrow toward it of up to 15 ticks, then a 10-tick cooldown before the next peek.
 * If the target looks at the slime during a peek, the slime is flagged startled and the next tick
 * starts a flee sequence: surface, hop away from the target, rebury and run for 30 ticks. tick
 * tests its stages in a fixed order: startle setup, hit-hide, startle phases, peek countdown,
 * underground move, looked-at pause, cooldown. Every stage after the setup returns once it has
 * acted. Counters and the phase live on the goal, while the underground, burrowing and startled
 * flags live on the slime and are read by canContinueToUse, so stop() resets both sides.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.DendroSlimeEntity;

/**
 * The peek cooldown carries over between activations because neither start() nor stop() resets it;
 * the other counters are cleared by start().
 */
public class DendroSlimeUndergroundBehaviorGoal extends Goal {
    private final DendroSlimeEntity slime;
    /**
     * Overwritten from slime.getTarget() at the top of every tick, so it can become null or dead
     * mid-activation and each stage rechecks it.
     */
    private LivingEntity target;

    /**
     * Built once per goal by the entity's factory; this goal uses its getCooldown() value as the
     * number of ticks the action is performed, not as a wait between uses.
     */
    private final IGenshinAction hitHideAction;
    /**
     * While set, tick only advances the action, canContinueToUse ignores the target and burial
     * state, and canUse refuses to start the goal.
     */
    private boolean isPerformingHitHide;
    private int hitHideActionTickCounter; // Times the hitHideAction's duration

    // Peek Logic Fields
    private int peekCooldownTicks;
    /**
     * Counts down from PEEK_ANIMATION_DURATION while the peek animation plays; any value above
     * zero makes tick handle only the peek and skip movement.
     */
    private int currentPeekDurationTicks;
    /**
     * Bounds one burrowing move toward the target; the move also ends early when navigation stops
     * being in progress.
     */
    private int undergroundMoveTicksLeft;

    private static final int UNDERGROUND_MOVE_DURATION = 15;
    private static final int PEEK_ANIMATION_DURATION = 25;
    /**
     * Ticks of idle, unobserved time between peeks. The counter is decremented before it is
     * tested, so from 10 the peek starts on the tenth such tick, and from the initial 0 the first
     * eligible tick peeks at once.
     */
    private static final int PEEK_COOLDOWN_MAX = 10;

    /**
     * A startle runs SURFACING_ANIM and then RUNNING_AWAY_UNDERGROUND, tracked in
     * currentStartledPhase.
     */
    private enum StartledPhase {
        SURFACING_ANIM,
        BACKWARD_JUMPING,
        RUNNING_AWAY_UNDERGROUND
    }
    /**
     * Null means no flee sequence is under way; tick sets it when the slime reports isStartled()
     * and clears it when the run ends or the target is lost while surfacing.
     */
    private StartledPhase currentStartledPhase;
    /**
     * Ticks spent in the current phase; it is incremented before the phase code runs, so a phase's
     * first tick sees 1, and it is zeroed on each phase change.
     */
    private int startledPhaseTimer;
    /**
     * Keeps the backward hop to a single impulse per startle, even though the trigger test stays
     * true on later surfacing ticks.
     */
    private boolean backwardJumpAppliedThisStartle;

    private static final int STARTLED_SURFACE_ANIM_TOTAL_DURATION = 12; // Duration of the surfacing phase
    /**
     * Traced: the hop fires when the timer reaches 5 and the phase ends at 12, leaving 7 more
     * surfacing ticks before the slime reburies.
     */
    private static final int STARTLED_BACKWARD_JUMP_TRIGGER_TICK = 5;  // Trigger jump on this tick of the surfacing phase
    /**
     * The run-away phase lasts this many ticks after surfacing, so a full startle takes 12 + 30 =
     * 42 ticks.
     */
    private static final int STARTLED_RUN_AWAY_DURATION = 30;
    /**
     * Horizontal range handed to DefaultRandomPos for each flee target; the first-path fallback
     * uses half of it, 16 / 2 = 8 in integer division.
     */
    private static final int STARTLED_RUN_AWAY_SEGMENT_MAX_DIST = 16;
    /**
     * Vertical range for the same random position searches.
     */
    private static final int STARTLED_RUN_AWAY_SEGMENT_VERTICAL_DIST = 7;
    /**
     * The hop's horizontal velocity is the unit away-direction times this, while its vertical
     * velocity is always V_STRENGTH whatever the direction's own y.
     */
    private static final double STARTLED_BACKWARD_JUMP_H_STRENGTH = 0.8;
    private static final double STARTLED_BACKWARD_JUMP_V_STRENGTH = 0.5;
    /**
     * Passed to navigation moveTo as the speed modifier for every flee path.
     */
    private static final double STARTLED_RUN_AWAY_SPEED = 4.0;

    /**
     * peekCooldownTicks starts at 0, so the first tick with nothing else to do begins a peek.
     */
    public DendroSlimeUndergroundBehaviorGoal(DendroSlimeEntity slime) {
        this.slime = slime;
        // Claiming LOOK and MOVE keeps other goals that use those flags from steering the slime
        // while this goal runs.
        this.setFlags(EnumSet.of(Goal.Flag.LOOK, Goal.Flag.MOVE));
        this.peekCooldownTicks = 0;
        this.currentPeekDurationTicks = 0;
        this.undergroundMoveTicksLeft = 0;
        this.hitHideAction = DendroSlimeEntity.createDendroSlimeHitHideAction();
        this.isPerformingHitHide = false;
        this.hitHideActionTickCounter = 0;
    }

    @Override
    public boolean canUse() {
        // Only a buried slime whose underground behaviour is still enabled may start this goal.
        if (!this.slime.isUnderground() || slime.hasLostUndergroundAI()) return false;
        LivingEntity currentTarget = this.slime.getTarget();
        if (currentTarget == null || !currentTarget.isAlive()) return false;
        // A hit-hide still flagged from an earlier run keeps the goal from starting again.
        if (this.isPerformingHitHide) {
            return false;
        }
        // Cached for the first tick, though tick rereads it from the slime.
        this.target = currentTarget;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // During a hit-hide the goal keeps running until the tick counter reaches the action's
        // duration, regardless of target or burial.
        if (this.isPerformingHitHide) {
            return this.hitHideActionTickCounter < this.hitHideAction.getCooldown();
        }
        // A startle surfaces the slime and may outlive its target, so without this branch the
        // general check below would end the goal mid-flee.
        if (this.slime.isStartled()) {
            return !this.slime.hasLostUndergroundAI(); // If startled, only continue if AI not lost
        }
        // General conditions to continue other behaviors: target valid, still underground, AI not lost
        return this.target != null && this.target.isAlive() && this.slime.isUnderground() && !this.slime.hasLostUndergroundAI();
    }

    @Override
    public void start() {
        // Halts any current path so each activation begins standing still and not burrowing.
        this.slime.getNavigation().stop();
        this.currentPeekDurationTicks = 0;
        this.undergroundMoveTicksLeft = 0;
        this.slime.setMovingUnderground(false);
        this.isPerformingHitHide = false;
        this.hitHideActionTickCounter = 0;
        this.currentStartledPhase = null; // Reset for new interaction
        this.startledPhaseTimer = 0;
        this.backwardJumpAppliedThisStartle = false;
    }

    @Override
    public void stop() {
        // An interrupted hit-hide is ended through the action's own stop, the same call tick makes
        // when the action runs its full duration.
        if (this.isPerformingHitHide) {
            this.hitHideAction.stop(this.slime);
            this.isPerformingHitHide = false;
            this.hitHideActionTickCounter = 0;
        }

        // Stop a peek or underground idle animation that is still playing
        if (this.slime.isAttackingGeckoLib()) {
            // At this step only the peek and, while burrowing, the underground idle animation are
            // cut.
            String currentAnim = this.slime.getCurrentActionAnimationName();
            if ("dendro_slime.animation.peek".equals(currentAnim)) {
                this.slime.stopCurrentActionAnimation();
            }
            if (this.slime.isMovingUnderground() && "dendro_slime.animation.undergroundidle".equals(currentAnim)) {
                this.slime.stopCurrentActionAnimation();
            }
        }
        // Cleared in every case so a later activation does not begin with the slime still marked
        // as burrowing.
        this.slime.setMovingUnderground(false);
        this.target = null;
        this.currentPeekDurationTicks = 0;
        this.undergroundMoveTicksLeft = 0;

        // If slime was startled and this goal is stopping, reset startled state
        if (this.slime.isStartled()) {
            // Stopping mid-startle drops the flag and its animation but leaves the slime buried or
            // surfaced as it was.
            this.slime.setStartled(false);
            this.slime.stopCurrentActionAnimation();
        } else if (this.slime.isUnderground() && !this.slime.hasLostUndergroundAI()) {
            System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Stop(): Goal stopping normally, was underground. Forcing surface. Tick: " + this.slime.tickCount);
            // Any other stop while buried, such as a lost target, forces the slime to surface; a
            // slime that lost its underground behaviour is left as it is.
            this.slime.setUnderground(false);
            if ("dendro_slime.animation.undergroundidle".equals(this.slime.getCurrentActionAnimationName())) {
                this.slime.stopCurrentActionAnimation();
            }
        }
        this.currentStartledPhase = null; // Explicitly reset on stop
        this.startledPhaseTimer = 0;
        this.backwardJumpAppliedThisStartle = false;
    }

    @Override
    public void tick() {
        // Refreshed every tick, so canUse's cached target is not relied on past the first tick.
        target = slime.getTarget();

        // --- Startled Sequence Initialization ---
        // A newly startled slime (not busy with hitHide) surfaces and starts the startled phases.
        if (slime.isStartled() && this.currentStartledPhase == null && !this.isPerformingHitHide) {
            System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Tick: Detected isStartled() == true and currentStartledPhase == null. Initializing startled sequence. Target: " + (target != null && target.isAlive() ? target.getName().getString() : "null/dead") + ". Tick: " + this.slime.tickCount);

            // Surfacing makes isUnderground() false, which is why canContinueToUse has a separate
            // startled branch.
            if (this.slime.isUnderground()) {
                this.slime.setUnderground(false);
            }
            // Set up only when no hit-hide runs, so a startle raised during a hit-hide waits until
            // the action ends. With a live target the setup falls through and the first surfacing
            // tick runs in this same tick.
            this.currentStartledPhase = StartledPhase.SURFACING_ANIM;
            this.startledPhaseTimer = 0;
            this.backwardJumpAppliedThisStartle = false;
            // Makes the slime wait a full cooldown before peeking again once the flee is over.
            this.peekCooldownTicks = PEEK_COOLDOWN_MAX;
            this.slime.getNavigation().stop();
        }

        if (this.isPerformingHitHide) {
            boolean actionShouldStopThisTick = false;
            String stopReason = "";

            // Ensure target is still valid for actions that require it.
            if ((this.target == null || !this.target.isAlive()) && this.hitHideAction.requiresImmediateFinish()) {
                // Actions that need a live target are cut short as soon as it is lost; others keep
                // running with a null target.
                actionShouldStopThisTick = true;
                stopReason = "Target lost during HitHide and action requires immediate finish.";
            }

            if (!actionShouldStopThisTick) {
                // Example: with a duration of 20, perform runs on counter values 0 to 19 and the
                // action stops when the counter reads 20. canContinueToUse turns false at that
                // same count, so the goal's stop() may end the action first; both paths call
                // hitHideAction.stop and clear the flag.
                if (this.hitHideActionTickCounter >= this.hitHideAction.getCooldown()) {
                    actionShouldStopThisTick = true;
                    stopReason = "HitHide action finished by duration.";
                }
            }

            if (actionShouldStopThisTick) {
                System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Stopping HitHide. Reason: " + stopReason + ". Tick: " + this.slime.tickCount);
                this.hitHideAction.stop(this.slime);
                this.isPerformingHitHide = false;
                this.hitHideActionTickCounter = 0;
                // After a hit-hide the next peek waits the full 10-tick cooldown.
                this.peekCooldownTicks = PEEK_COOLDOWN_MAX;
                return; // Action stopped.
            }

            // Action is still running and should continue.
            this.hitHideAction.perform(this.slime, this.target); // Continue performing.
            // Counted after perform, so a hit-hide that is not cut short calls perform exactly
            // getCooldown() times.
            this.hitHideActionTickCounter++; // Increment.
            // A running hit-hide owns the tick; peeking, burrowing and startle phases all wait.
            return; // End tick processing for this frame as hitHide is running.
        }

        // Continue while the target is valid or an escape phase that doesn't need the target is active
        if ((target != null && target.isAlive())
                || (this.currentStartledPhase != null && this.currentStartledPhase != StartledPhase.SURFACING_ANIM)) {
            // The slime faces the target while idle, peeking or surfacing; during the run-away
            // phase its look is left free.
            if (target != null && target.isAlive() && (this.currentStartledPhase == null || this.currentStartledPhase == StartledPhase.SURFACING_ANIM || this.currentStartledPhase == StartledPhase.BACKWARD_JUMPING)) {
                // Turns at most 10 degrees of yaw per tick, with pitch capped by the slime's own
                // maximum.
                slime.getLookControl().setLookAt(target, 10.0F, this.slime.getMaxHeadXRot());
            }

            // === STARTLED SEQUENCE HANDLER ===
            if (this.slime.isStartled() && this.currentStartledPhase != null) {
                // The surfacing phase needs a live target; later phases run without one.
                if ((this.target != null && this.target.isAlive()) || this.currentStartledPhase != StartledPhase.SURFACING_ANIM) {
                    this.startledPhaseTimer++;

                    switch (this.currentStartledPhase) {
                        case SURFACING_ANIM:
                            // Fires once the timer reaches the trigger tick; the flag set below
                            // stops any repeat.
                            if (!this.backwardJumpAppliedThisStartle && this.startledPhaseTimer >= STARTLED_BACKWARD_JUMP_TRIGGER_TICK) {
                                System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled: Applying backward jump.");
                                if (this.target != null && this.target.isAlive()) {
                                    // Vector from target to slime; Vec3.normalize yields zero for
                                    // a near-zero vector, so coincident positions land in the
                                    // straight-up-or-down branch below.
                                    Vec3 directionAwayFromTarget = this.slime.position().subtract(this.target.position()).normalize();
                                    // A nearly level direction gets y raised to 0.2 and is
                                    // renormalised; since y is not used for the velocity, this
                                    // only shrinks the horizontal part, e.g. (1, 0, 0) becomes
                                    // about (0.981, 0.196, 0) and the x velocity about 0.78
                                    // instead of 0.8.
                                    if (directionAwayFromTarget.y < 0.1 && directionAwayFromTarget.y > -0.1 && (directionAwayFromTarget.x != 0 || directionAwayFromTarget.z != 0)) {
                                        directionAwayFromTarget = new Vec3(directionAwayFromTarget.x, 0.2, directionAwayFromTarget.z).normalize();
                                    } else if (directionAwayFromTarget.x == 0 && directionAwayFromTarget.z == 0) {
                                        // With the target straight above or below there is no
                                        // horizontal away-direction, so the slime hops opposite
                                        // its own facing.
                                        directionAwayFromTarget = this.slime.getLookAngle().scale(-1).add(0, 0.2, 0).normalize();
                                    }
                                    // Velocity is replaced, not added, so any current motion is
                                    // discarded for the hop.
                                    this.slime.setDeltaMovement(
                                            directionAwayFromTarget.x * STARTLED_BACKWARD_JUMP_H_STRENGTH,
                                            STARTLED_BACKWARD_JUMP_V_STRENGTH,
                                            directionAwayFromTarget.z * STARTLED_BACKWARD_JUMP_H_STRENGTH
                                    );
                                    this.slime.triggerHurtMarkedForSync();
                                } else {
                                    System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled: Wanted to jump, but target is null/dead for direction.");
                                }
                                this.backwardJumpAppliedThisStartle = true; // Mark as applied even if target became null, to prevent re-attempt
                            }
                            if (this.startledPhaseTimer >= STARTLED_SURFACE_ANIM_TOTAL_DURATION) {
                                System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled: Surface animation finished. Transitioning to RUNNING_AWAY_UNDERGROUND.");
                                // The surfacing animation is cut at 12 ticks as the slime
                                // reburies.
                                this.slime.stopCurrentActionAnimation();

                                this.currentStartledPhase = StartledPhase.RUNNING_AWAY_UNDERGROUND;
                                this.startledPhaseTimer = 0;

                                // Burying again lets the general continue check pass once the
                                // startle ends, so the goal resumes its normal loop without
                                // restarting.
                                this.slime.setUnderground(true);
                                // Marks the slime as burrowing for the flee; the peek-stage
                                // underground move is not reached while startled because the
                                // startle handler returns first.
                                this.slime.setMovingUnderground(true);

                                // Initial path for running away
                                Vec3 initialAwayPos = null;
                                // getPosAway picks a random position away from the target's
                                // position within the 16 and 7 block ranges, or returns null when
                                // none is found.
                                if (this.target != null && this.target.isAlive()) { // Use target if available
                                    initialAwayPos = DefaultRandomPos.getPosAway(this.slime, STARTLED_RUN_AWAY_SEGMENT_MAX_DIST, STARTLED_RUN_AWAY_SEGMENT_VERTICAL_DIST, this.target.position());
                                }

                                if (initialAwayPos != null) {
                                    this.slime.getNavigation().moveTo(initialAwayPos.x, initialAwayPos.y, initialAwayPos.z, STARTLED_RUN_AWAY_SPEED);
                                    System.out.println("    Initial flee path set towards: " + initialAwayPos);
                                } else { // Fallback if getPosAway fails (e.g. target null or no valid path)
                                    // Fallback aims for a point 8 blocks along the away-direction,
                                    // searching within 8 horizontal and 7 vertical blocks and
                                    // within PI / 2 of that direction.
                                    Vec3 directionAwayFromLook = this.slime.getLookAngle().scale(-1).normalize();
                                    // A live target is only present here when getPosAway returned
                                    // null, so the fallback steers straight away from the target
                                    // instead.
                                    if (this.target != null && this.target.isAlive()) { // If target exists, try to flee from it directly
                                        directionAwayFromLook = this.slime.position().subtract(this.target.position()).normalize();
                                    }
                                    // If target is null, flees from its own look direction
                                    Vec3 fallbackPos = DefaultRandomPos.getPosTowards(this.slime,
                                            STARTLED_RUN_AWAY_SEGMENT_MAX_DIST / 2, STARTLED_RUN_AWAY_SEGMENT_VERTICAL_DIST,
                                            this.slime.position().add(directionAwayFromLook.scale(STARTLED_RUN_AWAY_SEGMENT_MAX_DIST / 2.0)),
                                            Math.PI / 2);
                                    if (fallbackPos != null) {
                                        this.slime.getNavigation().moveTo(fallbackPos.x, fallbackPos.y, fallbackPos.z, STARTLED_RUN_AWAY_SPEED);
                                        System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled: RUNNING_AWAY_UNDERGROUND, initial fallback pathing to " + fallbackPos);
                                    } else {
                                        System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled: RUNNING_AWAY_UNDERGROUND, failed to find any initial fallback path.");
                                    }
                                }
                            }
                            break;

                        case RUNNING_AWAY_UNDERGROUND:
                            // After 30 run-away ticks the flee ends with startled cleared, a full
                            // peek cooldown and the slime left buried as set on entering this
                            // phase, so the next tick resumes the peek loop if the target remains.
                            if (this.startledPhaseTimer >= STARTLED_RUN_AWAY_DURATION) {
                                System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled: Total run away DURATION (" + STARTLED_RUN_AWAY_DURATION + " ticks) reached. Finishing. Timer: " + this.startledPhaseTimer);
                                this.slime.getNavigation().stop();
                                this.slime.setMovingUnderground(false);
                                this.slime.setStartled(false);
                                this.peekCooldownTicks = PEEK_COOLDOWN_MAX;
                                this.currentStartledPhase = null;
                                this.backwardJumpAppliedThisStartle = false;
                            } else if (!this.slime.getNavigation().isInProgress()) {
                                System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled: Navigation idle during RUNNING_AWAY_UNDERGROUND (timer " + this.startledPhaseTimer + "/" + STARTLED_RUN_AWAY_DURATION + "). Attempting to find new flee path.");
                                // When the current flee path ends or fails before the 30 ticks are
                                // up, a new segment is chosen so the slime keeps moving.
                                Vec3 fleePos = null;
                                if (this.target != null && this.target.isAlive()) {
                                    fleePos = DefaultRandomPos.getPosAway(this.slime, STARTLED_RUN_AWAY_SEGMENT_MAX_DIST, STARTLED_RUN_AWAY_SEGMENT_VERTICAL_DIST, this.target.position());
                                } else { // If target is null or dead, flee away from the look direction
                                    // Without a live target the slime flees 16 blocks opposite to
                                    // where it faces, within PI / 2 of that line.
                                    Vec3 directionAwayFromLook = this.slime.getLookAngle().scale(-1).normalize();
                                    fleePos = DefaultRandomPos.getPosTowards(this.slime, STARTLED_RUN_AWAY_SEGMENT_MAX_DIST, STARTLED_RUN_AWAY_SEGMENT_VERTICAL_DIST,
                                            this.slime.position().add(directionAwayFromLook.scale(STARTLED_RUN_AWAY_SEGMENT_MAX_DIST)), Math.PI / 2);
                                }

                                // With no position found the slime stays put, and since navigation
                                // stays idle the search is retried on the next tick.
                                if (fleePos != null) {
                                    this.slime.getNavigation().moveTo(fleePos.x, fleePos.y, fleePos.z, STARTLED_RUN_AWAY_SPEED);
                                    System.out.println("    New flee path set towards: " + fleePos);
                                } else {
                                    System.out.println("    Could not find a new flee path. Slime might stop temporarily if stuck or no path found.");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Every active phase ends the tick here, so peek logic never runs during a
                    // startle.
                    return; // Return from tick() after handling any active startled phase
                }

                System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Startled (SURFACING_ANIM), but target lost. Resetting startled. Tick: " + this.slime.tickCount);
                this.slime.setStartled(false);
                this.slime.setMovingUnderground(false);
                this.slime.stopCurrentActionAnimation();

                this.currentStartledPhase = null;
                this.startledPhaseTimer = 0;
                this.backwardJumpAppliedThisStartle = false;
                this.peekCooldownTicks = PEEK_COOLDOWN_MAX;
                return;
            }
            // === END STARTLED SEQUENCE HANDLER ===

            // === Peek logic ===
            boolean isTargetLookingAtMe = false;
            // A player counts as looking when the slime is in line of sight and the direction from
            // the player's eyes to the slime lies within 60 degrees of the player's view, since a
            // dot product above 0.5 between unit vectors means an angle under 60 degrees.
            if (target instanceof Player) {
                Player playerTarget = (Player) target;
                if (slime.hasLineOfSight(playerTarget)) {
                    Vec3 playerLook = playerTarget.getLookAngle();
                    Vec3 directionToSlime = slime.position().subtract(playerTarget.getEyePosition()).normalize();
                    if (playerLook.dot(directionToSlime) > 0.5) isTargetLookingAtMe = true;
                }
            } else if (target instanceof Mob) {
                Mob mobTarget = (Mob) target;
                // A mob counts as looking only if it targets this slime and each can see the
                // other.
                if (slime.hasLineOfSight(target) && mobTarget.getTarget() == slime && mobTarget.hasLineOfSight(slime)) {
                    isTargetLookingAtMe = true;
                }
            }

            if (currentPeekDurationTicks > 0) { // Currently playing the peek animation
                // Example: a peek starts at 25, so this branch handles the next 25 ticks and the
                // peek ends on the tick the count hits 0.
                currentPeekDurationTicks--;
                // Looked at mid-peek, the slime cancels the peek and is flagged startled.
                if (isTargetLookingAtMe && !this.slime.isStartled()) { // Startled by LoS during peek
                    System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] STARTLED by LoS during peek!");
                    this.slime.stopCurrentActionAnimation(); // Stop peek anim
                    this.currentPeekDurationTicks = 0;
                    this.slime.setStartled(true); // Startle sequence starts on the next tick
                    this.peekCooldownTicks = PEEK_COOLDOWN_MAX; // Reset cooldown

                    return;
                } else if (currentPeekDurationTicks <= 0) { // Peek animation finished
                    this.slime.stopCurrentActionAnimation(); // Stop peek anim
                    this.peekCooldownTicks = PEEK_COOLDOWN_MAX;

                    // Squared distance avoids a square root: a target 2.5 blocks away gives 6.25,
                    // under the 9.0 limit.
                    double sqDistToTarget = this.slime.distanceToSqr(this.target);

                    double minAttackRange = 0.0;
                    // 9.0 squared is 3 blocks; with a minimum of 0 any distance up to that
                    // qualifies.
                    double maxAttackRange = 9.0; // Squared attack range

                    // Close and visible targets get the hit-hide; otherwise a live target is
                    // burrowed toward, and with neither the slime just waits out the cooldown.
                    if (sqDistToTarget >= minAttackRange && sqDistToTarget <= maxAttackRange && this.slime.hasLineOfSight(this.target)) {
                        this.isPerformingHitHide = true;
                        // Only started here; perform runs from the next tick onward in the
                        // hit-hide stage.
                        this.hitHideAction.start(this.slime);
                        this.hitHideActionTickCounter = 0;
                    } else if (this.target != null && this.target.isAlive()) { // Not in attack range, move underground to reposition
                        System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Post-peek: Initiating underground move.");
                        this.slime.setMovingUnderground(true);
                        // The move lasts at most 15 ticks at speed modifier 2.65, then the slime
                        // stops and the cooldown resumes.
                        this.undergroundMoveTicksLeft = UNDERGROUND_MOVE_DURATION;
                        this.slime.getNavigation().moveTo(this.target, 2.65);
                    }
                }
                // Peek ticks end here, so the cooldown does not count down during a peek.
                return;
            }

            if (this.slime.isMovingUnderground()) {
                // Decremented each burrowing tick; with the path check below it bounds a move to
                // 15 ticks.
                this.undergroundMoveTicksLeft--;
                // Particles while moving underground
                if (!this.slime.level().isClientSide() && this.slime.level() instanceof ServerLevel) {
                    ServerLevel serverLevel = (ServerLevel) this.slime.level();
                    // Every third game tick, five particles of the block under the slime are sent
                    // from the server around its position.
                    if (this.slime.tickCount % 3 == 0) {
                        serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, this.slime.getBlockStateOn()), this.slime.getRandomX(0.7), this.slime.getY(), this.slime.getRandomZ(0.7), 5, 0.0, 0.0, 0.0, 0.1);
                    }
                }
                // The move also ends as soon as navigation is no longer in progress.
                if (this.undergroundMoveTicksLeft <= 0 || !this.slime.getNavigation().isInProgress()) {
                    this.slime.setMovingUnderground(false);
                    this.slime.getNavigation().stop();
                }
                return;
            }

            // While the target watches, the slime holds still and the cooldown is frozen, so the
            // next peek waits until the target looks away.
            if (isTargetLookingAtMe) { // Target is looking, don't peek or move
                this.slime.getNavigation().stop();
                return;
            }

            // Reached only when idle, unobserved and not burrowing.
            if (this.peekCooldownTicks > 0) {
                this.peekCooldownTicks--;
            }

            if (this.peekCooldownTicks <= 0) {
                System.out.println("[DendroSlimeGoal " + this.slime.getId() + "] Peek cooldown over. Initiating peek animation!");
                this.slime.playAnimation("dendro_slime.animation.peek");
                // Set only here; the peek stage counts it down from the next tick on.
                this.currentPeekDurationTicks = PEEK_ANIMATION_DURATION;
                this.slime.getNavigation().stop();
            } else {
                // Keeps the slime stationary while the cooldown runs.
                this.slime.getNavigation().stop();
            }
            return;
        }

        // Reached when the target is gone and no run-away phase is active; the goal does nothing
        // more this tick.
        System.out.println("[DendroSlimeGoal DEBUG " + this.slime.getId() + "] Tick: Target is null or dead. CurrentStartledPhase: " + this.currentStartledPhase + ". Goal tick returning. Tick: " + this.slime.tickCount);
        // A startle that loses its target before the run-away phase is dropped, while one already
        // running away finishes without the target.
        if (this.slime.isStartled() && this.currentStartledPhase == StartledPhase.SURFACING_ANIM) {
            this.slime.setStartled(false); // Reset startle if the target was lost while surfacing.
            this.currentStartledPhase = null;
            this.slime.stopCurrentActionAnimation();
        }
    }

}
