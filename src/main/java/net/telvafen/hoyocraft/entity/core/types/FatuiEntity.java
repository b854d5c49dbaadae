/*
 * Any FatuiEntity, including any subclass, counts as a friend for isGenshinFriend, so friendliness
 * within this faction follows the class hierarchy.
 */
package net.telvafen.hoyocraft.entity.core.types;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public abstract class FatuiEntity extends GenshinEntity {
  protected FatuiEntity(EntityType<? extends FatuiEntity> type, Level level) {
    super(type, level);
  }

  @Override
  public boolean isGenshinFriend(LivingEntity other) {
    return other instanceof FatuiEntity;
  } // End of isGenshinFriend for FatuiEntity
}
