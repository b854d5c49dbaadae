/*
 * Any HumanoidEntity, including any subclass, counts as a friend for isGenshinFriend, so humanoids
 * group by class hierarchy rather than by individual entity type.
 */
package net.telvafen.hoyocraft.entity.core.types;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public abstract class HumanoidEntity extends GenshinEntity {
  protected HumanoidEntity(EntityType<? extends HumanoidEntity> type, Level level) {
    super(type, level);
  }

  @Override
  public boolean isGenshinFriend(LivingEntity other) {
    return other instanceof HumanoidEntity;
  } // End of isGenshinFriend for HumanoidEntity
}
