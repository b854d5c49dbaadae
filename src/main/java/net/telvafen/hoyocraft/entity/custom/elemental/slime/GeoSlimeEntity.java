/*
 * Defines a GeckoLib-animated hostile slime whose only combat action is a short ground bump, which
 * also has a jumping-attack hop state and regenerates health in water or rain. On the server, the
 * attacking and jumping setters push all synced flags to clients through ModNetworking. On the
 * client, those flags drive three animation controllers: one for idle and walk, one for one-shot
 * attack or hop clips, and one for the aggro reaction. The bump is assembled from a parameter
 * record holding one movement segment and one damage event. The regeneration timer and ambient
 * particles run only on the server, once per tick.
 */
package net.telvafen.hoyocraft.entity.custom.elemental.slime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.AggroReactionGoal;
import net.telvafen.hoyocraft.entity.core.combat.ITauntableGenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.actions.CombatAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.types.ElementalEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks.ISlimeAttackState;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.attacks.SlimeAttackGoal;
import net.telvafen.hoyocraft.network.ModNetworking;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GeoSlimeEntity extends ElementalEntity implements GeoEntity, ISlimeAttackState,
        ITauntableGenshinEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Read by both basePredicate and actionPredicate, and sent to clients in every state-sync
     * packet so their animations follow the server.
     */
    private boolean isJumpingAttack = false;
    /**
     * Only changed by setTauntState, which neither validates nor syncs it; the value is simply
     * carried along in each sync packet.
     */
    private int currentTauntIndex = 0;
    /**
     * True while a combat action clip should play; it suppresses idle/walk and lets
     * actionPredicate play the action's animation by name.
     */
    private boolean attackingGeckoLib = false;

    @Override
    public boolean isAttackingGeckoLib() {
        return attackingGeckoLib;
    }
    /**
     * Only stored here and forwarded in sync packets; nothing in this class reads it.
     */
    private boolean leftCircling = false;

    /**
     * Ticks left before the next heal; 0 means the next eligible tick heals at once.
     */
    private int regenerationCooldown = 0;
    /**
     * With an interval of 40 and an amount of 1.0, one heal happens, then 40 ticks of countdown,
     * then the next heal, so the entity gains 1 health every 41 ticks.
     */
    private static final int REGENERATION_INTERVAL = 40;
    private static final float REGENERATION_AMOUNT = 1.0F;

    /**
     * Null until registerControllers runs, so every use checks for null first; it is kept so the
     * setters can force the hop or attack clip to restart.
     */
    private AnimationController<GeoSlimeEntity> actionAnimationController;

    public GeoSlimeEntity(EntityType<? extends GeoSlimeEntity> entityType, Level level) {
        super(entityType, level);
        ensureSpecificGoalsRegistered();
    }

    // Bump action that can only be performed on solid ground or in water
    private static class GroundedBumpAction extends CombatAction {
        public GroundedBumpAction(CombatActionParameters params) {
            super(params);
        }

        @Override
        public boolean canPerform(GenshinEntity entity) {
            // Base checks run first, so this subclass can only narrow them; the added rule accepts
            // either ground contact or water and rejects an airborne slime.
            if (!super.canPerform(entity)) return false;
            boolean isOnSolidGround = entity.onGround();
            boolean isInWater = entity.isInWater();
            if (!isOnSolidGround && !isInWater) return false; // If neither, it can't perform.
            return true;
        }
    }

    /**
     * The whole action lasts 20 ticks: movement runs from tick 2 for 10 ticks, and the single
     * damage hit lands at tick 10, at the end of that approach.
     */
    private static CombatAction.CombatActionParameters createGeoSlimeBumpParams() {
        String actionNameForLogging = "GeoSlimeBump";
        String animationName = "geo_slime.animation.bump";
        int totalActionDurationTicks = 20;
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();

        // Short navigation towards the target during the first half of the action
        movements.add(new CombatAction.MovementSegmentConfig(
            2, // Start movement early
            10, // For about half the action time
            CombatAction.MovementType.NAVIGATE_TO_TARGET,
            0.1f / 0.15f, // Very slow speed multiplier (0.1 is target speed, entity base 0.15)
            true,
            0, 0, null
        ));

        List<CombatAction.DamageEventConfig> damageEvents = new ArrayList<>();
        // Only this one damage event is listed, so each bump deals at most one hit, at the radius
        // and offset given below.
        damageEvents.add(new CombatAction.DamageEventConfig(
            10, // Damage tick
            5.0f, // Base damage
            1.6f, // AoE radius
            new Vec3(0, 1.0, 2.4), // Offset: slightly forward
            0.3F, 0.1F,
            ParticleTypes.CRIT,
            1,
            0.5F, 0.05F,
            SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE,
            0.8f, 0.8f
        ));

        // Passed to the action so it keeps turning toward the target for its full duration, not
        // only at the start.
        boolean continuouslyFaceTarget = true;

        return new CombatAction.CombatActionParameters(
            actionNameForLogging,
            animationName,
            totalActionDurationTicks,
            movements,
            damageEvents,
            continuouslyFaceTarget);
    }

    /**
     * Builds a new action with fresh parameters on every call, so each supplier use gets its own
     * instance and no state is shared between uses.
     */
    public static IGenshinAction createGeoSlimeBumpAction() {
        return new GroundedBumpAction(createGeoSlimeBumpParams());
    }

    /**
     * The list is rebuilt on every call and holds one supplier, so the bump is the only action
     * ever offered; whether it can run is decided later by canPerform.
     */
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();

        // Always add the bump action.
        // canPerform() within CombatAction will handle environment/terrain checks.
        actions.add(GeoSlimeEntity::createGeoSlimeBumpAction);

        return actions;
    }

    /**
     * STEP_HEIGHT 2.0 lets the slime walk up two-block rises without jumping, and
     * KNOCKBACK_RESISTANCE 0.7 removes 70% of knockback.
     */
    public static AttributeSupplier.Builder createAttributes(){
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 58)
                .add(Attributes.MOVEMENT_SPEED, 0.15)
                .add(Attributes.FOLLOW_RANGE, 16)
                .add(Attributes.ATTACK_DAMAGE, 5)
                .add(Attributes.STEP_HEIGHT, 2.0)
                .add(Attributes.ARMOR, 1.5f)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7);
    }

    /**
     * Besides playing the aggro clip, it clears the pending aggro-reaction flag. When the
     * indicator is off, it clears any clip and returns STOP, so this controller adds nothing
     * outside aggro.
     */
    private PlayState instantStatePredicate(AnimationState<GeoSlimeEntity> event) {
        GeoSlimeEntity entity = event.getAnimatable();
        AnimationController<GeoSlimeEntity> controller = event.getController();
        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("geo_slime.animation.aggro");

        // The aggro animation plays while the synced aggro indicator is shown. The controller was
        // built with a transition of 0 ticks, so it takes effect at once.
        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            entity.setNeedsAggroReaction(false);
            return PlayState.CONTINUE;
        } else {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.STOP;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // The base and action controllers blend over 5 ticks, while the instant-state controller
        // uses 0 ticks so that aggro snaps in.
        AnimationController<GeoSlimeEntity> baseController =
            new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);

        // The field is assigned here rather than a local variable, so the attacking and jumping
        // setters can reset this exact controller.
        actionAnimationController =
            new AnimationController<>(this, "action_controller", 5, this::actionPredicate);
        controllerRegistrar.add(actionAnimationController);

        AnimationController<GeoSlimeEntity> instantStateController =
            new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);
    }

    private PlayState basePredicate(AnimationState<GeoSlimeEntity> event) {
        GeoSlimeEntity entity = event.getAnimatable();
        AnimationController<GeoSlimeEntity> controller = event.getController();

        // During an attack or hop, the base controller drops its clip but keeps returning
        // CONTINUE, so idle or walk does not blend with the action controller's animation.
        if (entity.isAttackingGeckoLib() || entity.isJumpingAttack()) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        } else {
            RawAnimation idleAnim = RawAnimation.begin().thenLoop("geo_slime.animation.idle");
            RawAnimation walkAnim = RawAnimation.begin().thenLoop("geo_slime.animation.walk");
            // Walk and idle both loop, and the choice is re-made on every frame from GeckoLib's
            // movement check.
            if (event.isMoving()) {
                controller.setAnimation(walkAnim);
            } else {
                controller.setAnimation(idleAnim);
            }
            return PlayState.CONTINUE;
        }
    }

    private PlayState actionPredicate(AnimationState<GeoSlimeEntity> event) {
        GeoSlimeEntity entity = event.getAnimatable();
        AnimationController<GeoSlimeEntity> controller = event.getController();
        String currentGlobalActionAnimName = entity.getCurrentActionAnimationName();

        // Priority 1: Global Combat Action Attack (e.g., BumpAction)
        if (entity.isAttackingGeckoLib() && currentGlobalActionAnimName != null && !currentGlobalActionAnimName.isEmpty()) {
            controller.setAnimation(RawAnimation.begin().thenPlay(currentGlobalActionAnimName));
            return PlayState.CONTINUE;
        }

        // Priority 2: Jumping Attack Hop
        if (entity.isJumpingAttack()) {
            // The hop is restarted only if nothing is playing, a different clip is playing, or the
            // hop has finished. Without this check, calling setAnimation on every frame would keep
            // a running hop from advancing cleanly.
            if (controller.getCurrentAnimation() == null ||
                !controller.getCurrentAnimation().animation().name().equals("geo_slime.animation.hop") ||
                controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(RawAnimation.begin().thenPlay("geo_slime.animation.hop"));
            }
            return PlayState.CONTINUE;
        }

        // Priority 3: Stop if no specific one-shot action is active for this controller.
        if (controller.getCurrentAnimation() != null) {
            controller.setAnimation(null);
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void registerSpecificGoals() {
        // Runs the base class's goal registration before adding the slime's own goals to the same
        // selectors.
        super.registerGoals();
        // Lower numbers win in the goal selector, so the aggro reaction at 0 preempts the attack
        // goal at 1, and both preempt random strolling at 5.
        goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));
        goalSelector.addGoal(1, createAttackGoal());
        goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0f));

        // Retaliating against whoever hurt the slime ranks above finding the nearest player, and
        // the true flag requires that player to be in line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected Goal createAttackGoal() {
        return new SlimeAttackGoal<>(this);
    }

    @Override
    public double getNavigationSpeedMultiplier() {
        return 1.0D;
    }

    /**
     * On the client, an unchanged value returns at once. The server never takes that early return,
     * so it re-sends the sync packet even when nothing changed.
     */
    @Override
    public void setJumpingAttack(boolean jumping) {
        boolean previousState = isJumpingAttack;
        if (previousState == jumping && level().isClientSide()) return; // Guard for client already processed.

        isJumpingAttack = jumping;

        // When jumping attack starts, also trigger actionAnimationController reset if it's used for hop.
        if (jumping && actionAnimationController != null) {
            if(actionAnimationController.getAnimationState() != null) {
            }
            actionAnimationController.forceAnimationReset(); // actionPredicate will then pick up `isJumpingAttack`
        }

        // Only the server sends the sync packet; clients receive it and apply the flags
        // themselves.
        if (!level().isClientSide()) {
            ModNetworking.sendEntityStateSync(
                this,
                this.currentTauntIndex,
                false,
                this.attackingGeckoLib,
                this.leftCircling,
                this.isJumpingAttack
            );
        }
    }

    @Override
    public boolean isJumpingAttack() {
        return isJumpingAttack;
    }

    @Override
    public void setTauntState(int index) {
        this.currentTauntIndex = index;
    }

    @Override
    public int getTauntState() {
        return currentTauntIndex;
    }

    /**
     * Returns a new one-element array on each call, so taunt index 1 is the only taunt offered.
     */
    @Override // From ITauntableGenshinEntity
    public int[] getAvailableTauntStates() {
        return new int[]{1};
    }

    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        // Acts only on a real change, so repeated calls with the same value send no packet and do
        // not restart the clip.
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;
            // The reset happens only on the client and only when an attack starts, so
            // actionPredicate plays the action clip from its beginning.
            if (attacking && level().isClientSide() && actionAnimationController != null) {
                actionAnimationController.forceAnimationReset();
            }
            if (!level().isClientSide()) {
                ModNetworking.sendEntityStateSync(
                    this,
                    this.currentTauntIndex,
                    false,
                    this.attackingGeckoLib,
                    this.leftCircling,
                    this.isJumpingAttack()
                );
            }
        }
    }

    @Override
    public void setLeftCircling(boolean leftCircling) { // From ITauntableGenshinEntity
        this.leftCircling = leftCircling;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Regeneration requires the entity to be alive and damaged. Being in water or in rain
            // at its block is enough; if it is damaged but dry, the cooldown is left as it is.
            if (isAlive() && getHealth() < getMaxHealth()) {
                boolean shouldRegenerate = false;
                if (this.isInWater()) {
                    shouldRegenerate = true;
                } else if (this.level().isRainingAt(this.blockPosition())) {
                    shouldRegenerate = true;
                }

                if (shouldRegenerate) {
                    // Counts down first and heals only at zero, so the heal and the countdown
                    // share the same ticks.
                    if (regenerationCooldown > 0) {
                        regenerationCooldown--;
                    } else {
                        this.heal(REGENERATION_AMOUNT);
                        regenerationCooldown = REGENERATION_INTERVAL;
                    }
                }
            } else {
                // Entity is dead or at full health, reset the cooldown
                regenerationCooldown = 0;
            }
        }
        // Server-side ambient particles
        if (!level().isClientSide() && random.nextFloat() < 0.1F) {
            // X and Z are spread across the bounding-box width around the centre, and Y runs from
            // the feet to the top of the box.
            double particleX = getX() + (random.nextDouble() - 0.5D) * getBbWidth();
            double particleY = getY() + random.nextDouble() * getBbHeight();
            double particleZ = getZ() + (random.nextDouble() - 0.5D) * getBbWidth();
            // Ensure level is ServerLevel before casting for particles
            if (level() instanceof ServerLevel) {
                 ((ServerLevel)level()).sendParticles(ParticleTypes.MYCELIUM,
                    particleX, particleY, particleZ, 1,
                    0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    @Override
    public void travel(Vec3 travelInput) {
        super.travel(travelInput);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Makes the slime immune to cramming damage from crowded mobs; every other damage source
        // is decided by the superclass.
        if (source.is(DamageTypes.CRAMMING)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }
}
