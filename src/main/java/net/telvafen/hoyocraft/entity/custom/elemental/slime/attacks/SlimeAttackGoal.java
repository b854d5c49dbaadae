/*
 * Drives a slime's combat movement as a cycle of discrete hops instead of path navigation. On
 * every tenth movement call it compares the squared distance to the target with two thresholds,
 * then hops away, hops toward the target, or stays put. A hop first sets the entity's
 * jumping-attack flag and then waits a short prep delay before applying velocity. It clears the
 * flag when its animation counter runs out. All hop state lives in private fields that
 * resetHopState clears from start, stop and the animation-reset hook. Subclasses retune the
 * timings, powers and distance thresholds by overriding the protected getters.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.GenshinAttackGoal;

public class SlimeAttackGoal<T extends GenshinEntity & ISlimeAttackState> extends GenshinAttackGoal {

    /**
     * Counts movement calls between hops; it only advances while no hop is active and restarts at
     * zero when a hop begins.
     */
    private int hopTimer = 0;
    /**
     * Remaining calls before the active hop ends; it is set to getHopAnimationDuration() and
     * counts down once per manageActiveHop call.
     */
    private int jumpAnimationTimer = 0;
    /**
     * Normalized horizontal direction of the pending hop; null means no velocity will be applied.
     */
    private Vec3 currentHopDirection = null;
    /**
     * Makes sure velocity is applied at most once per hop, however many calls the prep-finished
     * branch runs.
     */
    private boolean hopPhysicsAppliedThisCycle = false;
    /**
     * Chooses backward or forward horizontal power and, when the hop resets, whether the
     * post-backoff cooldown applies.
     */
    private boolean currentHopIsBackoff = false;
    private int prepPhaseTimer = 0;

    /**
     * Number of manageActiveHop calls that decrement the prep timer before velocity is applied:
     * with 3, the push lands on the fourth call after the hop starts.
     */
    private static final int HOP_ANIM_SYNC_DELAY_TICKS = 3;
    private static final float LOOK_YAW_SPEED = 30.0F;
    private static final float LOOK_PITCH_SPEED = 30.0F; 
    private static final int POST_BACKOFF_HOP_COOLDOWN_TICKS = 5;

    public SlimeAttackGoal(T entity) {
        super(entity);
    }

    /**
     * The cast holds because the constructor only accepts a T, which must implement
     * ISlimeAttackState.
     */
    private ISlimeAttackState getSlimeState() {
        return (ISlimeAttackState) this.entity;
    }

    private Mob getSlimeMob() { 
        return this.entity; 
    }

    protected int getTicksBetweenHops() { return 10; }
    /**
     * With the defaults of 18 and 3, velocity is applied on the 4th active-hop call and the hop
     * resets on the 18th.
     */
    protected int getHopAnimationDuration() { return 18; /* Ensure this covers prep + actual jump + landing */ }
    protected float getHopVerticalPower() { return 0.53f; }
    protected float getHopForwardPower() { return 0.5f; }
    protected float getHopBackwardPower() { return 0.4f; }
    @Override
    protected double getStopDistanceSq() { return 4.0 * 4.0;}
    @Override
    protected double getTooCloseDistanceSq() { return 2.2 * 2.2;}
    @Override
    protected double getMinActionDistance() { return 2.0;}
    @Override
    protected double getMaxActionDistance() { return 4.0;}

    private void resetHopState() {
        // The flag is read before it is cleared below, so the cooldown check at the end still sees
        // whether the finished hop was a backoff.
        boolean wasPerformingBackoffHop = this.currentHopIsBackoff; 
        this.jumpAnimationTimer = 0; 
        this.prepPhaseTimer = 0;
        this.hopPhysicsAppliedThisCycle = false;
        this.currentHopDirection = null; 
        this.currentHopIsBackoff = false; 

        if (this.getSlimeState().isJumpingAttack()) { 
             this.getSlimeState().setJumpingAttack(false);
        }
        
        // Sets the inherited cooldown field to 5 ticks only after a backoff hop, not after an
        // approach hop.
        if (wasPerformingBackoffHop) { 
            this.cooldown = POST_BACKOFF_HOP_COOLDOWN_TICKS; 
        }
    }

    @Override
    public void start() {
        super.start(); 
        // Restarting the counter means the first hop comes only after getTicksBetweenHops()
        // movement calls.
        this.hopTimer = 0; 
        this.resetHopState(); 
        if (!this.getSlimeMob().getNavigation().isDone()) {
            this.getSlimeMob().getNavigation().stop();
        }
    }

    @Override
    public void stop() {
        super.stop(); 
        this.resetHopState(); 
        if (!this.getSlimeMob().getNavigation().isDone()) {
            this.getSlimeMob().getNavigation().stop();
        }
    }
    
    @Override
    protected void resetEntityAnimationStates() { 
        resetHopState();
    }

    @Override
    protected void moveNormally(double speedMultiplier) {
        // When the target is missing or dead, any hop in progress is cancelled, but the hop
        // counter is left as it was.
        if (this.target == null || !this.target.isAlive()) {
            if (this.getSlimeState().isJumpingAttack()) {
                this.resetHopState();
            }
            return;
        }

        ISlimeAttackState slimeState = this.getSlimeState();

        if (!slimeState.isJumpingAttack()) { 
            this.entity.getLookControl().setLookAt(this.target.getX(), this.target.getEyeY(), this.target.getZ(), LOOK_YAW_SPEED, LOOK_PITCH_SPEED);
        }

        if (slimeState.isJumpingAttack()) {
            manageActiveHop();
        } else {
            this.hopTimer++;
            // With the default of 10, a hop is considered on every tenth call while idle; the
            // counter is not advanced during a hop.
            if (this.hopTimer >= getTicksBetweenHops()) {
                this.hopTimer = 0; 

                Vec3 calculatedHopDir = null; 
                double distanceSqToTarget = this.entity.distanceToSqr(this.target);

                // With the default thresholds, a squared distance below 4.84 (2.2 blocks) backs
                // away, one above 16 (4 blocks) approaches, and anything in between only halts
                // navigation.
                if (distanceSqToTarget < getTooCloseDistanceSq()) {
                    // The vector points from the target to the slime, so the hop carries the slime
                    // away from it.
                    calculatedHopDir = this.target.position().vectorTo(this.entity.position()).normalize();
                    this.currentHopIsBackoff = true; 
                } else if (distanceSqToTarget > getStopDistanceSq()) {
                    calculatedHopDir = this.entity.position().vectorTo(this.target.position()).normalize();
                    this.currentHopIsBackoff = false; 
                } else {
                    if (!this.getSlimeMob().getNavigation().isDone()) {
                        this.getSlimeMob().getNavigation().stop();
                    }
                    this.currentHopIsBackoff = false; 
                }

                if (calculatedHopDir != null) {
                    // A near-zero vector arises when slime and target share a position, so
                    // normalizing cannot give a direction.
                    if (calculatedHopDir.lengthSqr() < 0.0001) {
                        // Each component is drawn from -0.05 to 0.05 with y fixed at 0, and the
                        // result is normalized into a random horizontal direction.
                        calculatedHopDir = new Vec3((this.entity.getRandom().nextDouble() - 0.5) * 0.1, 0, (this.entity.getRandom().nextDouble() - 0.5) * 0.1).normalize();
                        // If the random jitter is also too small, this cycle is skipped without a
                        // hop.
                        if (calculatedHopDir.lengthSqr() < 0.0001) {
                            calculatedHopDir = null; 
                        }
                    }
                    if (calculatedHopDir != null) {
                        this.currentHopDirection = calculatedHopDir; 
                        initiateHopVisualsAndTiming(); 
                    }
                }
            } else {
                // Between hops the slime keeps its navigation stopped, so it moves only by
                // hopping.
                if (!slimeState.isJumpingAttack() && !this.getSlimeMob().getNavigation().isDone()) {
                     this.getSlimeMob().getNavigation().stop();
                }
            }
        }
    }

    /**
     * Starts a hop: sets the jumping flag and loads the animation and prep counters; the velocity
     * itself comes later from manageActiveHop.
     */
    private void initiateHopVisualsAndTiming() {
        this.getSlimeState().setJumpingAttack(true); 
        
        this.jumpAnimationTimer = getHopAnimationDuration(); 
        this.prepPhaseTimer = HOP_ANIM_SYNC_DELAY_TICKS;
        this.hopPhysicsAppliedThisCycle = false;
        System.out.println("[SlimeAttackGoal for " + this.entity.getId() + "] Called initiateHopVisualsAndTiming. Setting isJumpingAttack to true.");
        this.getSlimeState().setJumpingAttack(true); 
        this.jumpAnimationTimer = getHopAnimationDuration(); 
    }

    /**
     * Runs once per movement call while the jumping flag is set, holding navigation stopped and
     * keeping the slime facing the target during the hop.
     */
    private void manageActiveHop() {
        if (!this.getSlimeMob().getNavigation().isDone()) {
            this.getSlimeMob().getNavigation().stop(); 
        }

        if (this.target != null && this.target.isAlive()) {
            this.entity.getLookControl().setLookAt(this.target.getX(), this.target.getEyeY(), this.target.getZ(), LOOK_YAW_SPEED, LOOK_PITCH_SPEED);
        }

        if (this.prepPhaseTimer > 0) {
            this.prepPhaseTimer--;
        } else {
            // The null check covers a hop whose direction was cleared, which then only plays out
            // its timer.
            if (!this.hopPhysicsAppliedThisCycle && this.currentHopDirection != null) {
                float vPower = getHopVerticalPower(); 
                // The horizontal power scales the unit direction, and the vertical component is
                // set outright instead of being added to current motion.
                float hPower = this.currentHopIsBackoff ? getHopBackwardPower() : getHopForwardPower();
                this.entity.setDeltaMovement(this.currentHopDirection.x * hPower, vPower, this.currentHopDirection.z * hPower);
                this.entity.triggerHurtMarkedForSync(); 
                this.hopPhysicsAppliedThisCycle = true;
            }
        }
        
        // The hop ends when the counter reaches zero; the else branch clears a jumping flag left
        // set with the counter already at zero.
        if (jumpAnimationTimer > 0) {
            jumpAnimationTimer--;
            if (jumpAnimationTimer <= 0) {
                 resetHopState(); 
            }
        } else if (this.getSlimeState().isJumpingAttack()) {
            resetHopState();
        }
    }
}
