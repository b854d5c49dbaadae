package net.telvafen.hoyocraft.entity.core.types;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

/**
 * Base for automatons. Any AutomatonEntity counts as a friend of any other.
 */
public abstract class AutomatonEntity extends GenshinEntity {
  private static final double ALLY_ANGER_BROADCAST_RANGE = 24.0;

  protected AutomatonEntity(EntityType<? extends AutomatonEntity> type, Level level) {
    super(type, level);
  }

  @Override
  public boolean isGenshinFriend(LivingEntity other) {
    return other instanceof AutomatonEntity;
  } // End of isGenshinFriend for AutomatonEntity

  // Method called when this entity is hit by an attacker
  public void alertNearbyAllies(LivingEntity attacker) {
    double alertRadius = ALLY_ANGER_BROADCAST_RANGE; 
    // The 24-block inflate grows the box by 48 along each axis.
    AABB searchBox = this.getBoundingBox().inflate(alertRadius);

    // Find other AutomatonEntities in range
    List<AutomatonEntity> nearbyAllies = level().getEntitiesOfClass(AutomatonEntity.class, searchBox, 
        ally -> ally != this && // Must not be self
               ally.isAlive() && // Must be alive
               (ally.getTarget() == null || !ally.getTarget().is(attacker)) && // Must not already be targeting the attacker
               !isGenshinFriend(attacker) // Must not be friendly to the attacker
    );

    // If we found allies who should be angry...
    if (!nearbyAllies.isEmpty()) {
        // Allies already targeting the attacker were filtered out, so each call here changes a
        // target.
        for (AutomatonEntity ally : nearbyAllies) {
            // Tell them to get angry at the attacker!
            ally.setTarget(attacker);
        }
    }
    } 
}
