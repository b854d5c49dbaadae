/*
 * Gives wild animals two flee reactions through AI goals. One is a constant avoidance of players
 * who are not in creative or spectator mode. The other is a timed avoidance of whoever last hurt
 * them. On a server-side hit the entity marks the attacker for 200 ticks and copies that mark to
 * other living wildlife nearby that can see the attacker. aiStep counts the mark down and drops
 * the target at zero, which turns off the attacker-avoid goal. Subclasses supply GeckoLib
 * animation controllers and breeding offspring.
 */
package net.telvafen.hoyocraft.entity.core;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class GenshinWildlife extends Animal implements GeoEntity {

    // --- Crowd Flee Tracking ---
    @Nullable private LivingEntity fleeFromAttackerTarget = null;
    /**
     * Ticks left on the flee mark. The attacker-avoid predicate and getFleeFromAttackerTarget
     * treat the target as active only while this is above zero.
     */
    private int fleeFromAttackerTimeRemaining = 0;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * At the standard 20 ticks per second, 200 ticks is ten seconds of fleeing.
     */
    private static final int FLEE_DURATION_ON_ALERT_TICKS = 200;
    /**
     * Used as the horizontal growth of the alert box on each side; the vertical growth is half of
     * it, so 12 blocks up and down.
     */
    private static final double ALLY_ALERT_RADIUS = 24.0D; // Radius to check for allies to alert
    private static final float PLAYER_AVOID_DISTANCE = 8.0F;
    private static final float ATTACKER_AVOID_DISTANCE = 10.0F;

    protected GenshinWildlife(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();

        // Goal to avoid the specific attacker (if alerted)
        this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class, ATTACKER_AVOID_DISTANCE, 1.1D, 1.3D,
                (LivingEntity entityToAvoid) -> {
                    // Matches only the recorded attacker while time remains, so an expired or
                    // cleared mark makes this priority-1 goal ignore everyone. While active it
                    // outranks the priority-2 player avoidance.
                    return fleeFromAttackerTarget != null && fleeFromAttackerTarget.equals(entityToAvoid) && fleeFromAttackerTimeRemaining > 0;
                }));

        // Goal to avoid players (general)
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, PLAYER_AVOID_DISTANCE, 1.0D, 1.2D,
                (LivingEntity target) -> {
                    // Creative and spectator players are excluded, so they can walk up to animals
                    // without scattering them.
                    if (target instanceof Player player) {
                        // Only avoid Players who are not in Creative or Spectator mode
                        return !player.isCreative() && !player.isSpectator();
                    }
                    return false; // Should not happen if the class is Player.class, but good practice
                }));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The alert runs only when super.hurt reports that damage was applied, so a rejected hit
        // marks no one.
        boolean wasHurt = super.hurt(source, amount);
        if (wasHurt && !this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
            Entity directAttacker = source.getDirectEntity();
            // A living direct entity, such as a melee hitter, is preferred. For a projectile the
            // direct entity is the projectile itself, so the shooter from getEntity is used
            // instead.
            Entity entityToCheck = (directAttacker instanceof LivingEntity) ? directAttacker : source.getEntity();

            // Sources with no living entity, such as falling or fire, set no flee mark.
            if (entityToCheck instanceof LivingEntity attacker) {
                this.setFleeFromAttacker(attacker, FLEE_DURATION_ON_ALERT_TICKS);

                // Crowd Alert Logic: alert nearby wildlife that can see the attacker
                List<GenshinWildlife> nearbyWildlife = serverLevel.getEntitiesOfClass(
                        GenshinWildlife.class,
                        this.getBoundingBox().inflate(ALLY_ALERT_RADIUS, ALLY_ALERT_RADIUS / 2.0D, ALLY_ALERT_RADIUS),
                        (GenshinWildlife other) ->
                                other != this && // Don't alert self
                                        other.isAlive() &&
                                        other.hasLineOfSight(attacker) // Ensure the other wildlife can see the attacker
                );
                for (GenshinWildlife otherWildlife : nearbyWildlife) {
                    // Overwrites each ally's mark, replacing any earlier attacker and restarting
                    // its 200-tick timer.
                    otherWildlife.setFleeFromAttacker(attacker, FLEE_DURATION_ON_ALERT_TICKS);
                }
            }
        }
        return wasHurt;
    }

    /**
     * No checks are made. A duration of zero or less leaves the target stored but inactive,
     * because both the goal predicate and the getter require a positive count.
     */
    public void setFleeFromAttacker(@Nullable LivingEntity attacker, int duration) {
        this.fleeFromAttackerTarget = attacker;
        this.fleeFromAttackerTimeRemaining = duration;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs after super.aiStep. A mark set to 200 is cleared on the 200th call, when the count
        // reaches exactly zero.
        if (this.fleeFromAttackerTimeRemaining > 0) {
            this.fleeFromAttackerTimeRemaining--;
            if (this.fleeFromAttackerTimeRemaining == 0) {
                this.fleeFromAttackerTarget = null;
            }
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Subclasses will register their specific animation controllers.
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null; // Subclasses must implement this if they intend to breed.
    }

    // Getters for the Crowd Flee goal if needed, though AvoidEntityGoal handles its own logic
    @Nullable
    public LivingEntity getFleeFromAttackerTarget() {
        // Returns null once the timer has run out, even if the stored reference is still set.
        return fleeFromAttackerTimeRemaining > 0 ? fleeFromAttackerTarget : null;
    }

    public int getFleeFromAttackerTimeRemaining() {
        return fleeFromAttackerTimeRemaining;
    }

    public void triggerHurtMarkedForSync() {
        this.markHurt();
    }
}
