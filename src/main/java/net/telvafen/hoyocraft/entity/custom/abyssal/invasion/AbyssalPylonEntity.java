/*
 * Defines an abyssal entity that stays where it is placed. Its attributes and its tick clamp keep
 * it still, while it can still fall. It has no goals, no combat actions and no attack goal, and it
 * loops one idle animation through a single GeckoLib controller. The animation state lives in a
 * cache created per instance and handed to GeckoLib through getAnimatableInstanceCache. It is kept
 * when players move away, because it reports that persistence is required.
 */
package net.telvafen.hoyocraft.entity.custom.abyssal.invasion;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A stationary abyssal structure. Like the portal it never moves, is not pushed and has no combat
 * actions or goals; unlike the portal it can be attacked.
 */
public class AbyssalPylonEntity extends AbyssalEntity implements GeoEntity {

    /**
     * One cache per pylon, created against this instance; GeckoLib keeps its animation state here.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AbyssalPylonEntity(EntityType<? extends AbyssalPylonEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Speed 0 and a navigation multiplier of 0 together keep the pathing from moving it, and a
     * knockback resistance of 1.0 is full resistance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D) // Immovable
                .add(Attributes.FOLLOW_RANGE, 1.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    public void tick() {
        // super.tick runs first, so the clamp below acts on whatever motion the normal tick left
        // behind.
        super.tick();
        // Only falling is kept, so a pylon placed in the air still comes down to the ground.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
    }

    /**
     * Other entities bumping into it do not shove it.
     */
    @Override
    public boolean isPushable() { return false; }
    /**
     * An empty list means the combat system has no action to choose for it.
     */
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() { return Collections.emptyList(); }
    /**
     * No goals of its own beyond those the base class adds.
     */
    @Override protected void registerSpecificGoals() {}
    /**
     * Zero scales any navigation speed to nothing.
     */
    @Override public double getNavigationSpeedMultiplier() { return 0; }
    @Override protected Goal createAttackGoal() { return null; }
    /**
     * A transition length of 0 means the animation starts with no blending.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, state -> {
            // Calling setAnimation with the same looping idle on each evaluation keeps the one
            // animation running.
            state.getController().setAnimation(RawAnimation.begin().thenLoop("abyssal_pylon.animation.idle"));
            return PlayState.CONTINUE;
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * Returning true keeps the pylon from despawning when no player is near.
     */
    @Override
    public boolean isPersistenceRequired() { return true; }
}
