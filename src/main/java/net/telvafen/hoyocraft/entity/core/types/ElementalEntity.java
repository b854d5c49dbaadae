package net.telvafen.hoyocraft.entity.core.types;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

/**
 * Base for elementals. Any ElementalEntity counts as a friend of any other.
 */
public abstract class ElementalEntity extends GenshinEntity {
  private static final double ALLY_ANGER_BROADCAST_RANGE = 24.0;

  protected ElementalEntity(EntityType<? extends ElementalEntity> type, Level level) {
    super(type, level);
  }

  @Override
  public boolean isGenshinFriend(LivingEntity other) {
    return other instanceof ElementalEntity;
  } // End of isGenshinFriend for ElementalEntity

  // Method called when this entity is hit by an attacker
  public void alertNearbyAllies(LivingEntity attacker) {
    double alertRadius = ALLY_ANGER_BROADCAST_RANGE; 
    // The box extends 24 blocks past this entity on every side.
    AABB searchBox = this.getBoundingBox().inflate(alertRadius);

    // Find other ElementalEntities in range
    List<ElementalEntity> nearbyAllies = level().getEntitiesOfClass(ElementalEntity.class, searchBox, 
        ally -> ally != this && // Must not be self
               ally.isAlive() && // Must be alive
               (ally.getTarget() == null || !ally.getTarget().is(attacker)) && // Must not already be targeting the attacker
               !isGenshinFriend(attacker) // Must not be friendly to the attacker
    );

    // If we found allies who should be angry...
    if (!nearbyAllies.isEmpty()) {
        // Each ally switches to the attacker. Allies already on it were filtered out above.
        for (ElementalEntity ally : nearbyAllies) {
            // Tell them to get angry at the attacker!
            ally.setTarget(attacker);
        }
    }
  }
}
