// Stand-in for GeckoLib's GeoAnimatable: an object with animation controllers and an instance cache.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Animation clock in ticks: the entity's tickCount, or the block entity level's game time. */
    default double getTick(Object animatable) {
        if (animatable instanceof Entity entity) return entity.tickCount;
        if (animatable instanceof BlockEntity be && be.getLevel() != null) return be.getLevel().getGameTime();
        return 0;
    }
}
