/*
 * Block entity for the dormant ruin guard, giving GeckoLib one animation controller and the
 * instance cache it reads. The controller plays a single looping animation at all times. The block
 * entity holds no other state and saves nothing of its own.
 */
package net.telvafen.hoyocraft.block.entity.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A dormant ruin guard as a block entity. It only loops the guard's inactive animation.
 */
public class InactiveRuinGuardBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * The same loop RuinGuardEntity plays while the guard sleeps.
     */
    private static final RawAnimation INACTIVE_ANIM = RawAnimation.begin().thenLoop("ruinguard.animation.inactive");

    /**
     * Created once per block entity. GeckoLib keeps this block's animation state here and reads it
     * through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public InactiveRuinGuardBlockEntity(BlockPos pos, BlockState state) {
        // The type must be INACTIVE_RUIN_GUARD_BE, matching the block entity
        // InactiveRuinGuardBlock creates.
        super(ModBlockEntities.INACTIVE_RUIN_GUARD_BE.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks switches with no blending. The handler sets the same loop every
        // time it runs, so the animation never changes.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.getController().setAnimation(INACTIVE_ANIM);
            // CONTINUE keeps the controller playing. No case returns STOP.
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Always the same cache created with this instance, so GeckoLib's state survives between
        // frames.
        return cache;
    }
}
