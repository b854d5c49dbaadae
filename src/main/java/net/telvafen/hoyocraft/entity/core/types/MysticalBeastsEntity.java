/*
 * Any MysticalBeastsEntity, including any subclass, counts as a friend for isGenshinFriend, so
 * every beast subclass shares one faction through this base class.
 */
package net.telvafen.hoyocraft.entity.core.types;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public abstract class MysticalBeastsEntity extends GenshinEntity {
  protected MysticalBeastsEntity(EntityType<? extends MysticalBeastsEntity> type, Level level) {
    super(type, level);
  }

  @Override
  public boolean isGenshinFriend(LivingEntity other) {
    return other instanceof MysticalBeastsEntity;
  } // End of isGenshinFriend for MysticalBeastsEntity
}
