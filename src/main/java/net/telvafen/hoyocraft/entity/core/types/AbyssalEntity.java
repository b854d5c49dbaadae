package net.telvafen.hoyocraft.entity.core.types;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

// Base class for Abyss factions
public abstract class AbyssalEntity extends GenshinEntity {
    // Range for broadcasting aggro to nearby allies (if leader)
    private static final double ALLY_ANGER_BROADCAST_RANGE = 24.0;

    protected AbyssalEntity(EntityType<? extends AbyssalEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Broadcast this entity's target to nearby followers (if this is a leader).
     */
    protected void broadcastTargetToNearbyFollowers(@Nullable LivingEntity targetToBroadcast) {
        // Only leaders broadcast, and only on the server.
        if (this.isLeader() && !level().isClientSide()) {
            double broadcastRadius = ALLY_ANGER_BROADCAST_RANGE;
            AABB searchBox = this.getBoundingBox().inflate(broadcastRadius);
            // Leaders are excluded, so a follower's setTarget never broadcasts again and the
            // spread stays one level deep. Followers already on the same target, null included,
            // are skipped.
            List<AbyssalEntity> nearbyFollowers = level().getEntitiesOfClass(AbyssalEntity.class, searchBox, 
                potentialFollower -> !potentialFollower.isLeader() && 
                                     potentialFollower.isAlive() && 
                                     potentialFollower != this && 
                                     !Objects.equals(potentialFollower.getTarget(), targetToBroadcast));
            for (AbyssalEntity follower : nearbyFollowers) {
                // A null target passes through, so a leader losing its target clears it for its
                // followers too.
                follower.setTarget(targetToBroadcast); // Set new target (or null)
            }
        }
    }

    /**
     * Override setTarget to broadcast target changes if this is a leader.
     */

    @Override
    public void setTarget(@Nullable LivingEntity newTarget) {
        // The old target has to be read before super.setTarget replaces it, or no change could be
        // detected.
        LivingEntity oldTarget = this.getTarget();
        // The new target is in place before any aggro reaction or broadcast runs.
        super.setTarget(newTarget); // Set the actual target first

        // Only proceed if the target actually changed and we are on the server
        if (!Objects.equals(oldTarget, newTarget) && !level().isClientSide()) {
            if (newTarget != null) {
                // Got a new target - trigger aggro reaction
                this.setNeedsAggroReaction(true); 
                // Broadcast to nearby followers if this is a leader
                if (this.isLeader()) {
                    broadcastTargetToNearbyFollowers(newTarget);
                }
            } else {
                // Lost target - reset aggro state
                this.setNeedsAggroReaction(false);
                // Losing the target also hides the aggro indicator.
                this.setShowAggroIndicator(false);
                 // Broadcast loss of target to followers if leader
                if (this.isLeader()) {
                    broadcastTargetToNearbyFollowers(null);
                }
            }
        }
    }

    // The game sends a hit to the client as a damage event, not event 2, so the hilichurls' hurt animations start from here.
    @Override
    public void handleDamageEvent(DamageSource source) {
        super.handleDamageEvent(source);
        this.handleEntityEvent((byte) 2);
    }

    // All Abyss factions share the AbyssalEntity base class, so they are friends.
    @Override
    public boolean isGenshinFriend(LivingEntity other) {
        // True for any AbyssalEntity subclass, whichever faction it belongs to.
        return other instanceof AbyssalEntity; 
    } // End of isGenshinFriend for AbyssalEntity

    // Method called when this entity is hit by an attacker
    public void alertNearbyAllies(LivingEntity attacker) {
        // 24 blocks as a general alert radius
        double alertRadius = ALLY_ANGER_BROADCAST_RANGE; 
        // inflate adds the radius on every side, so the box grows by 48 blocks along each axis.
        AABB searchBox = this.getBoundingBox().inflate(alertRadius);

        // Find other AbyssalEntities in range
        List<AbyssalEntity> nearbyAllies = level().getEntitiesOfClass(AbyssalEntity.class, searchBox, 
            ally -> ally != this && // Must not be self
                   ally.isAlive() && // Must be alive
                   (ally.getTarget() == null || !ally.getTarget().is(attacker)) && // Must not already be targeting the attacker
                   !isGenshinFriend(attacker) // Must not be friendly to the attacker
        );

        // If we found allies who should be angry...
        if (!nearbyAllies.isEmpty()) {
            for (AbyssalEntity ally : nearbyAllies) {
                // Tell them to get angry at the attacker!
                ally.setTarget(attacker);
            }
        }
    } // End of alertNearbyAllies for AbyssalEntity
}
