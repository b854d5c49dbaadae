/*
 * Defines the hilichurl mob: its hunting and food tables, its combat actions, its AI goals, its
 * GeckoLib animation controllers and its spawn-time leader logic. The server-side setters for
 * taunt, sprint, attack and circling state each store the new value and push all four fields to
 * clients through ModNetworking. The client-side animation predicates then read those fields each
 * frame to choose what to play. Naturally spawned hilichurls become leaders and spawn a follower
 * group, either at once or on their first server tick after chunk generation. The AFK texture flag
 * travels through synched entity data instead, and it is toggled by the ambient behavior start and
 * stop callbacks.
 */
package net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.entity.ai.goal.CookRawFoodGoal;
import net.telvafen.hoyocraft.entity.ai.goal.GenshinHungerHealGoal;
import net.telvafen.hoyocraft.entity.ai.goal.HilichurlCampGoal;
import net.telvafen.hoyocraft.entity.ai.goal.HilichurlFollowLeaderGoal;
import net.telvafen.hoyocraft.entity.ai.goal.HilichurlLeaderPatrolGoal;
import net.telvafen.hoyocraft.entity.ai.goal.WanderNearCampfireGoal;
import net.telvafen.hoyocraft.entity.ai.goal.ambient.AmbientBehaviorGoal;
import net.telvafen.hoyocraft.entity.ai.goal.ambient.AmbientBehaviorParameters;
import net.telvafen.hoyocraft.entity.ai.goal.ambient.TimedLoopingParticleConfig;
import net.telvafen.hoyocraft.entity.ai.goal.ambient.TimedLoopingSoundConfig;
import net.telvafen.hoyocraft.entity.client.model.hilichurl.HilichurlGeoModel;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.AggroReactionGoal;
import net.telvafen.hoyocraft.entity.core.combat.ITauntableGenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.actions.CircleAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.CombatAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.TauntAction;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.attacks.FistAttackGoal;
import net.telvafen.hoyocraft.entity.spawn.GenshinEntityGroupSpawner;
import net.telvafen.hoyocraft.network.ModNetworking;

import org.jetbrains.annotations.ApiStatus;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Mob that is both a GeckoLib animatable and a tauntable Genshin entity. Its animation predicates
 * read the plain fields below, which clients only receive through the ModNetworking state sync.
 */
public class HilichurlEntity extends AbyssalEntity implements GeoEntity,ITauntableGenshinEntity{

    /**
     * GeckoLib per-instance animation cache; handleEntityEvent and setAttackingGeckoLib look up
     * this entity's controllers through it by entity id.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);


    /**
     * Kept as a field so the base and upper-body predicates can check whether a hurt animation is
     * playing and yield to it. It stays null until registerControllers has run.
     */
    private AnimationController<HilichurlEntity> hitAnimationController;

    /**
     * Zero means no taunt; values 1 to 3 select one of the three taunt animations in
     * upperBodyPredicate.
     */
    private int currentTauntIndex = 0;
    /**
     * Drives the sprint animation, the navigation speed multiplier and the server-side dust
     * particles.
     */
    private boolean sprinting = false;
    /**
     * Only stored and synced here; its value is set and read through setLeftCircling and
     * isLeftCircling.
     */
    private boolean leftCircling;

    /**
     * True while a combat action runs. It makes upperBodyPredicate play the current action
     * animation in place of any taunt.
     */
    private boolean attackingGeckoLib = false;
    /**
     * Squared so it can be compared straight against distanceToSqr without a square root: 8 * 8 =
     * 64, so monsters farther than 8 blocks are not picked as targets.
     */
    final double MONSTER_AGGRO_RANGE_SQR = 8.0D * 8.0D;


    /**
     * Set for chunk-generation leaders whose follower group must wait until the first server tick.
     * It is saved to NBT so that a leader unloaded before ticking still spawns its followers
     * later.
     */
    private boolean needsToSpawnFollowers = false;


    /**
     * Synced through vanilla entity data rather than ModNetworking, so clients see the AFK texture
     * state through the normal tracking updates.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_USING_AFK_TEXTURE =
            SynchedEntityData.defineId(HilichurlEntity.class, EntityDataSerializers.BOOLEAN);



    @Override
    public boolean isAttackingGeckoLib() {
        return this.attackingGeckoLib;
    }
    /**
     * Fills the per-species tables on the parent type, then sets door path costs, and registers
     * goals only after all of that is in place.
     */
    public HilichurlEntity(EntityType<? extends HilichurlEntity> entityType, Level level) {
        super(entityType, level);
        // Entity types the hunting target goal may select when the hilichurl is hungry and no
        // edible item lies nearby.
        List<EntityType<?>> hilichurlHuntableAnimals = List.of(
                EntityType.COW,
                EntityType.PIG,
                EntityType.SHEEP,
                EntityType.CHICKEN,
                EntityType.RABBIT
        );
        this.setHuntableAnimals(hilichurlHuntableAnimals);

        // Each item maps to a float value handed unchanged to setEdibleItems. Cooked beef, pork,
        // mutton and chicken get 0.20, twice their raw 0.10; the item keys also decide which
        // dropped items count as food in the hunting check.
        Map<Item, Float> hilichurlEdibleItems = new HashMap<>();
        hilichurlEdibleItems.put(Items.BEEF, 0.10f); hilichurlEdibleItems.put(Items.PORKCHOP, 0.10f);
        hilichurlEdibleItems.put(Items.MUTTON, 0.10f); hilichurlEdibleItems.put(Items.CHICKEN, 0.10f);
        hilichurlEdibleItems.put(Items.COOKED_BEEF, 0.20f); hilichurlEdibleItems.put(Items.COOKED_PORKCHOP, 0.20f);
        hilichurlEdibleItems.put(Items.COOKED_MUTTON, 0.20f); hilichurlEdibleItems.put(Items.COOKED_CHICKEN, 0.20f);
        hilichurlEdibleItems.put(Items.COOKED_RABBIT, 0.10f); hilichurlEdibleItems.put(Items.APPLE, 0.10f);
        hilichurlEdibleItems.put(Items.CARROT, 0.10f); hilichurlEdibleItems.put(Items.POTATO, 0.10f);
        hilichurlEdibleItems.put(Items.BREAD, 0.20f); hilichurlEdibleItems.put(Items.MELON, 0.20f);
        hilichurlEdibleItems.put(Items.COD, 0.20f); hilichurlEdibleItems.put(Items.COOKED_COD, 0.20f);
        hilichurlEdibleItems.put(Items.SALMON, 0.20f); hilichurlEdibleItems.put(Items.COOKED_SALMON, 0.20f);
        hilichurlEdibleItems.put(Items.RABBIT, 0.10f); hilichurlEdibleItems.put(Items.EGG, 0.10f);
        this.setEdibleItems(hilichurlEdibleItems);

        // Block table with the same float values as the item table; whole blocks such as hay,
        // pumpkin and melon get 0.40, and the two mod storage blocks get 0.50 and 0.40.
        Map<Block, Float> hilichurlEdibleBlocks = new HashMap<>();
        hilichurlEdibleBlocks.put(Blocks.HAY_BLOCK, 0.40f); hilichurlEdibleBlocks.put(Blocks.PUMPKIN, 0.40f);
        hilichurlEdibleBlocks.put(Blocks.MELON, 0.40f);
        hilichurlEdibleBlocks.put(Blocks.CARROTS, 0.20f); hilichurlEdibleBlocks.put(Blocks.WHEAT, 0.20f);
        hilichurlEdibleBlocks.put(Blocks.POTATOES, 0.20f);
        hilichurlEdibleBlocks.put(ModBlocks.LARGE_CRATE.get(), 0.50F);
        hilichurlEdibleBlocks.put(ModBlocks.HILICHURL_BARREL.get(), 0.40F);
        this.setEdibleBlocks(hilichurlEdibleBlocks);

        // A cost of 0 lets paths go through closed wooden doors and open doors at no extra cost,
        // and -1 marks closed iron doors as impassable. This pairs with the OpenDoorGoal
        // registered later, which opens the wooden doors along the path.
        if (this.getNavigation() instanceof GroundPathNavigation groundNavigation) {
            this.setPathfindingMalus(PathType.DOOR_WOOD_CLOSED, 0.0f);
            this.setPathfindingMalus(PathType.DOOR_IRON_CLOSED, -1.0f);
            this.setPathfindingMalus(PathType.DOOR_OPEN, 0.0f);
        }
        // Called last, after the food tables, hunt list and path costs are set on this instance.
        this.ensureSpecificGoalsRegistered();
    }

    // --- Ambient Behaviors Definitions ---
    private static final AmbientBehaviorParameters HILICHURL_SLEEP_BEHAVIOR = new AmbientBehaviorParameters(
            "HilichurlSleep", "hilichurl.animation.sleep", 2000, 4.0f,
            List.of(new TimedLoopingSoundConfig(SoundEvents.CAT_PURR, SoundSource.HOSTILE, 0.4f, 0.8f, 40, 1160, 100)),
            List.of(new TimedLoopingParticleConfig(ParticleTypes.NOTE, 1, new Vec3(0, 1.8, -0.5), 0.1, 0.1, 0.1, 0.02, 60, 1140, 60))
    );

    /**
     * Each ambient behavior pairs a name and an animation with one looping sound config and one
     * looping particle config. The constants are static, so every hilichurl shares the same
     * instances.
     */
    private static final AmbientBehaviorParameters HILICHURL_DIG_BEHAVIOR = new AmbientBehaviorParameters(
            "HilichurlDig", "hilichurl.animation.digging", 1200, 4.0f,
            List.of(new TimedLoopingSoundConfig(SoundEvents.GRAVEL_PLACE, SoundSource.HOSTILE, 0.8f, 1.2f, 20, 1180, 10)),
            List.of(new TimedLoopingParticleConfig(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()), 3, new Vec3(0, 0.2, 0), 0.5, 0.1, 0.2, 0.1, 20, 1180, 5))
    );

    private static final AmbientBehaviorParameters HILICHURL_SIT_BEHAVIOR = new AmbientBehaviorParameters(
            "HilichurlSit", "hilichurl.animation.sitting", 812, 4.0f,
            List.of(new TimedLoopingSoundConfig(SoundEvents.BEE_LOOP, SoundSource.HOSTILE, 0.5f, 1.2f, 320, 100, 40)),
            List.of(new TimedLoopingParticleConfig(ParticleTypes.MYCELIUM, 2, new Vec3(0, 0.2, 0), 0.4, 0.4, 0.4, 0.01, 320, 100, 2))
    );

    @Override
    public List<AmbientBehaviorParameters> getAmbientBehaviors() {
        // Returns the three behaviors in a fresh immutable list on each call.
        return List.of(HILICHURL_SLEEP_BEHAVIOR,HILICHURL_DIG_BEHAVIOR, HILICHURL_SIT_BEHAVIOR);
    }

    // --- End of Ambient Behaviors Definitions ---

    private static CombatAction.CombatActionParameters createHilichurlJumpSwingParams() {
        // Jump swing: a walk toward the target for ticks 0 to 9, a leap for the remaining ticks,
        // and one damage event. The first argument of the damage config is a tick on the action's
        // own timeline, as the timed sound configs in the smash action show.
        String actionNameForLogging = "HilichurlJumpSwing";
        String animationName = "hilichurl.animation.jumpswing";
        int totalActionDurationTicks = 19;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int walkMovementStartTime = 0;
        float desiredEffectiveSpeed = 0.25f;
        float entityBaseSpeed = 0.2f;
        // Walk speed is given as a multiplier of the base movement speed, which matches the
        // MOVEMENT_SPEED attribute in createAttributes: 0.25 / 0.2 = 1.25.
        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;
        int walkMovementDurationTicks = 10;

        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime, walkMovementDurationTicks,
                CombatAction.MovementType.NAVIGATE_TO_TARGET,
                speedMultiplierForWalk,
                true, 0.0f, 0.0f, null
        ));

        int leapStartTime = 10;
        // The leap fills the rest of the action, 19 - 10 = 9 ticks, so the two segments together
        // cover the whole 19-tick duration.
        int leapMovementDurationTicks = totalActionDurationTicks - leapStartTime;
        movements.add(new CombatAction.MovementSegmentConfig(
                leapStartTime, leapMovementDurationTicks,
                CombatAction.MovementType.LEAP_TOWARDS_TARGET,
                0.9f, false, 0.3f, 0.8f, null
        ));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        // Single hit at tick 11, one tick after the leap begins, with crit particles and sound.
        damages.add(new CombatAction.DamageEventConfig(
                11, 9.0f, 1.4f, new Vec3(0, 0.5, 1.0), 0.6f, 0.1f,
                ParticleTypes.CRIT, 10, 0.7f, 0.05f,
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.0f, 0.8f
        ));

        boolean continuouslyFaceTarget = true;

        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks,
                movements, damages, continuouslyFaceTarget
        );
    }

    /**
     * Triple swing: one long walk toward the target, with three damage events spread over the
     * 36-tick action.
     */
    private static CombatAction.CombatActionParameters createHilichurlTripleSwingParams() {
        String actionNameForLogging = "HilichurlTripleSwing";
        String animationName = "hilichurl.animation.tripleswing";
        int totalActionDurationTicks = 36;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();
        int walkMovementStartTime = 3;
        // Starts at tick 3 and runs 36 - 3 = 33 ticks, so the hilichurl keeps closing in until the
        // action ends.
        int walkMovementDurationTicks = totalActionDurationTicks - walkMovementStartTime;
        // Equals the sprint ratio from getNavigationSpeedMultiplier with the default attribute
        // speed, 0.36 / 0.2 = 1.8.
        float walkSpeedMultiplier = 1.8f;

        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime, walkMovementDurationTicks,
                CombatAction.MovementType.NAVIGATE_TO_TARGET,
                walkSpeedMultiplier,
                true, 0.0f, 0.0f, null
        ));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        // One offset object is shared by all three hits, so changing it moves every hit of this
        // combo.
        Vec3 commonDamageOffset = new Vec3(0, 0.5, 1.0);

        // Hits land at ticks 8, 14 and 22, each with its own particle and sound. The last has the
        // highest damage value and the largest third argument of the three.
        damages.add(new CombatAction.DamageEventConfig(
                8, 5.0f, 1.4f, commonDamageOffset, 0.3f, 0.0f,
                ParticleTypes.SWEEP_ATTACK, 1, 0.7f, 0.05f,
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE, 1.0f, 0.8f
        ));
        damages.add(new CombatAction.DamageEventConfig(
                14, 4.0f, 1.4f, commonDamageOffset, 0.0f, 0.3f,
                ParticleTypes.CRIT, 10, 0.7f, 0.05f,
                SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.HOSTILE, 1.2f, 1.0f
        ));
        damages.add(new CombatAction.DamageEventConfig(
                22, 7.0f, 1.6f, commonDamageOffset, 1.0f, 0.2f,
                ParticleTypes.GUST, 1, 0.7f, 0.05f,
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 2.0f, 0.8f
        ));
        boolean continuouslyFaceTarget = true;
        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks,
                movements, damages, continuouslyFaceTarget
        );
    }

    /**
     * Smash: no approach walk, a leap from tick 14 to the end, and one heavy hit at tick 24. The
     * wind-up is marked only by sounds.
     */
    private static CombatAction.CombatActionParameters createHilichurlSmashParams() {
        String actionNameForLogging = "HilichurlSmash";
        String animationName = "hilichurl.animation.smash";
        int totalActionDurationTicks = 35;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();

        int leapStartTimeSmash = 14;
        // 35 - 14 = 21 ticks of leap movement, which ends with the action.
        int leapMovementDurationSmash = totalActionDurationTicks - leapStartTimeSmash;
        movements.add(new CombatAction.MovementSegmentConfig(
                leapStartTimeSmash, leapMovementDurationSmash,
                CombatAction.MovementType.LEAP_TOWARDS_TARGET,
                0.5f, false, 0.7f, 1.2f, null
        ));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        damages.add(new CombatAction.DamageEventConfig(
                24, 14.0f, 4.0f, new Vec3(0, 0.5, 0.5), 0.6f, 0.3f,
                ParticleTypes.CRIT, 10, 0.7f, 0.05f,
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.2f, 0.8f
        ));

        // A burst of 30 dirt block particles fires on tick 24, the same tick as the damage event,
        // so the debris appears with the impact.
        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        timedParticles.add(new CombatAction.TimedParticleEventConfig(
                24,
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                30, new Vec3(0,0,0), 1.0, 0.1, 1.0, 0.05
        ));

        // Three sweep sounds at ticks 3, 6 and 9 cover the wind-up. A jump sound is tied to
        // leapStartTimeSmash so it follows any change to the leap start, and a crash sound plays
        // at tick 22, just before the hit.
        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        timedSounds.add(new CombatAction.TimedSoundEventConfig(3, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 0.8f, 0.05F));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(6, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 0.8f, 0.05f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(9, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 0.8f, 0.05f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(leapStartTimeSmash, SoundEvents.BREEZE_JUMP, SoundSource.HOSTILE, 0.8f, 0.8f));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(22, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 0.9f, 1.2f));
        boolean continuouslyFaceTarget = true;

        // Uses the longer constructor that also takes the timed particle and sound lists, which
        // the other two actions do not use.
        return new CombatAction.CombatActionParameters(
                actionNameForLogging, animationName, totalActionDurationTicks,
                movements, damages, timedParticles, timedSounds, continuouslyFaceTarget
        );
    }

    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        // Each supplier builds a new action and new parameter lists when called, so no action
        // state is shared between uses or between entities.
        List<Supplier<IGenshinAction>> actions = new ArrayList<>();

        actions.add(() -> new TauntAction());
        actions.add(() -> new CircleAction());

        actions.add(() -> new CombatAction(createHilichurlJumpSwingParams()));
        actions.add(() -> new CombatAction(createHilichurlTripleSwingParams()));
        actions.add(() -> new CombatAction(createHilichurlSmashParams()));
        return actions;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {

        // The third constructor argument is the GeckoLib transition length in ticks. The base and
        // upper-body controllers blend over 5 ticks, while the aggro and hit controllers switch at
        // once with 0.
        AnimationController<HilichurlEntity> baseController =
                new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);

        // Plays the aggro animation only while isShowingAggroIndicator is true, independent of the
        // other controllers.
        AnimationController<HilichurlEntity> instantStateController =
                new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);

        AnimationController<HilichurlEntity> upperBodyController =
                new AnimationController<>(this, "upper_body_controller", 5, this::upperBodyPredicate);
        controllerRegistrar.add(upperBodyController);

        // Its predicate always continues and never sets anything, so this controller plays only
        // what handleEntityEvent gives it.
        this.hitAnimationController = new AnimationController<>(this, "hit_controller", 0, event -> PlayState.CONTINUE);
        controllerRegistrar.add(this.hitAnimationController);
    }

    /**
     * The aggro animation is built anew on each call but only handed to the controller while the
     * indicator shows.
     */
    private PlayState instantStatePredicate(AnimationState<HilichurlEntity> event) {
        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("hilichurl.animation.aggro");

        AnimationController<HilichurlEntity> controller = event.getController();
        HilichurlEntity entity = event.getAnimatable();

        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            return PlayState.CONTINUE;
        } else {
            // Clearing the animation as well as stopping means the aggro animation starts from its
            // first frame the next time the indicator appears.
            controller.setAnimation(null);
            return PlayState.STOP;
        }


    }


    /**
     * Chooses a looping sprint, walk or idle animation from the synced sprint flag and GeckoLib's
     * movement check. It yields completely while a hurt animation plays.
     */
    private PlayState basePredicate(AnimationState<HilichurlEntity> event) {
        HilichurlEntity entity = event.getAnimatable();
        AnimationController<?> controller = event.getController();

        // Any state other than STOPPED means a hurt animation is running; the base animation is
        // cleared so it cannot blend over the flinch.
        if (this.hitAnimationController != null && this.hitAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }

        final RawAnimation sprintAnim = RawAnimation.begin().thenLoop("hilichurl.animation.sprint");
        final RawAnimation walkAnim = RawAnimation.begin().thenLoop("hilichurl.animation.walk");
        final RawAnimation idleAnim = RawAnimation.begin().thenLoop("hilichurl.animation.idle");

        if (entity.isSprintingEntity() && event.isMoving()) {
            // Sets the animation only when a different one is current or the controller has
            // stopped. Calling setAnimation every frame would restart the loop, so this check
            // keeps it playing.
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals("hilichurl.animation.sprint") ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(sprintAnim);
            }
        } else if (event.isMoving()) {
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals("hilichurl.animation.walk") ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(walkAnim);
            }
        } else {
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals("hilichurl.animation.idle") ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(idleAnim);
            }
        }
        return PlayState.CONTINUE;
    }

    /**
     * Priority order: a running hurt animation, then the current combat action animation, then a
     * taunt, and otherwise nothing.
     */
    private PlayState upperBodyPredicate(AnimationState<HilichurlEntity> event) {
        HilichurlEntity entity = event.getAnimatable();
        AnimationController<?> controller = event.getController();


        String currentActualActionAnim = entity.getCurrentActionAnimationName();

        // Same yield rule as the base controller, so a flinch takes over the whole body.
        if (this.hitAnimationController != null && this.hitAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }

        // The action name comes from the parent type. An attack with a null or empty name falls
        // through to the taunt check.
        if (entity.isAttackingGeckoLib() && currentActualActionAnim != null && !currentActualActionAnim.isEmpty()) {
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals(currentActualActionAnim) ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                // The action animation plays once (thenPlay, not thenLoop). setAttackingGeckoLib
                // forces a reset when a new attack starts, so the same action can replay from the
                // start.
                controller.setAnimation(RawAnimation.begin().thenPlay(currentActualActionAnim));
            }
            return PlayState.CONTINUE;
        }

        // Only states 1, 2 and 3 match a case. Any other positive value leaves selectedTaunt null
        // and reaches the stop branch below.
        if (entity.getTauntState() > 0) {
            RawAnimation selectedTaunt = null;
            switch (entity.getTauntState()) {
                case 1:
                    selectedTaunt = RawAnimation.begin().thenPlay("hilichurl.animation.taunt");
                    break;
                case 2:
                    selectedTaunt = RawAnimation.begin().thenPlay("hilichurl.animation.taunttwo");
                    break;
                case 3:
                    selectedTaunt = RawAnimation.begin().thenPlay("hilichurl.animation.tauntthree");
                    break;
            }
            if (selectedTaunt != null) {
                if (controller.getCurrentAnimation() == null ||
                        !controller.getCurrentAnimation().animation().name().equals(selectedTaunt.getAnimationStages().get(0).animationName()) ||
                        controller.getAnimationState() == AnimationController.State.STOPPED) {
                    controller.setAnimation(selectedTaunt);
                }
                return PlayState.CONTINUE;
            }
        }

        // With no action or taunt, the controller is cleared and stopped so the base controller
        // alone drives the body.
        if (controller.getCurrentAnimation() != null) {
            controller.setAnimation(null);
        }
        return PlayState.STOP;
    }

    /**
     * Each setter below changes state only when the value really differs, and on the server it
     * sends the full taunt, sprint, attack and circling state so clients stay consistent. Repeated
     * calls with the same value send nothing.
     */
    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;
            // Only a false-to-true change resets the upper-body controller. Without the reset, two
            // attacks with the same animation name in a row would not restart, because
            // upperBodyPredicate skips setAnimation when the name already matches.
            if (attacking) {
                AnimatableInstanceCache cache = this.getAnimatableInstanceCache();
                if (cache != null) {
                    AnimationController<?> controller = cache.getManagerForId(this.getId()).getAnimationControllers().get("upper_body_controller");
                    if (controller != null) {
                        controller.forceAnimationReset();
                    }
                }
            }
            // The reset above runs on whichever side calls this; only the server sends the sync
            // packet.
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, this.sprinting, this.attackingGeckoLib, this.leftCircling, false);
            }
        }
    }
    /**
     * Index 0 clears the taunt; the values listed by getAvailableTauntStates select one.
     */
    @Override
    public void setTauntState(int index) {
        if (this.currentTauntIndex != index) {
            this.currentTauntIndex = index;
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, this.sprinting, this.attackingGeckoLib, this.leftCircling, false);
            }
        }
    }

    @Override
    public int getTauntState() {
        return this.currentTauntIndex;
    }

    /**
     * Must match the cases in upperBodyPredicate, or a chosen taunt would show no animation.
     */
    @Override
    public int[] getAvailableTauntStates() {
        return new int[]{1, 2, 3};
    }

    /**
     * Toggled by SprintAtTargetGoal; it also switches the dust particles in tick on or off.
     */
    @Override
    public void setSprinting(boolean sprint) {
        if (this.sprinting != sprint) {
            this.sprinting = sprint;
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, this.sprinting, this.attackingGeckoLib, this.leftCircling, false);
            }
        }
    }

    public boolean isSprintingEntity() {
        return this.sprinting;
    }

    /**
     * Returns the factor that turns a target speed into a multiple of the base attribute. With the
     * default 0.2 base, sprinting gives 0.36 / 0.2 = 1.8 and walking gives 0.2 / 0.2 = 1.0.
     */
    @Override
    public double getNavigationSpeedMultiplier() {
        double baseAttributeSpeed = this.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        double sprintSpeed = 0.36;
        double walkSpeed = 0.2;
        // Guards against dividing by zero or a near-zero value. With the 0.15 fallback the results
        // are 2.4 for sprint and about 1.33 for walk.
        if (baseAttributeSpeed < 0.001) baseAttributeSpeed = 0.15;
        if (this.isSprintingEntity()) return sprintSpeed / baseAttributeSpeed;
        else return walkSpeed / baseAttributeSpeed;
    }

    public boolean isLeftCircling() {
        return this.leftCircling;
    }

    /**
     * Same change-only, server-sync pattern as the other state setters.
     */
    @Override
    public void setLeftCircling(boolean leftCircling) {
        if (this.leftCircling != leftCircling) {
            this.leftCircling = leftCircling;
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, this.sprinting, this.attackingGeckoLib, this.leftCircling, false);
            }
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Lower numbers run first. Goals at the same priority compete only when their flags conflict,
     * so the priority-0 float and aggro goals can run alongside the attack goal.
     */
    @Override
    protected void registerSpecificGoals() {
        // Keeps the mob swimming up in water ahead of all other behavior.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));
        this.goalSelector.addGoal(1, createAttackGoal());
        this.goalSelector.addGoal(2, new CookRawFoodGoal<>(this, 1.0D));
        this.goalSelector.addGoal(2, new HilichurlCampGoal(this));
        // Starts sprinting when the target is 5 or more blocks away. It sets no flags, so it runs
        // next to the attack goal and only changes the speed and animation state.
        this.goalSelector.addGoal(2, new SprintAtTargetGoal(this, 5.0D));
        this.goalSelector.addGoal(3, new HilichurlLeaderPatrolGoal(this, 1.0, 400));
        this.goalSelector.addGoal(3, new HilichurlFollowLeaderGoal(this));
        this.goalSelector.addGoal(4, new AmbientBehaviorGoal(this));
        this.goalSelector.addGoal(4, new WanderNearCampfireGoal(this, 1.0D));
        // At priority 3 the creeper avoidance outranks ambient behavior and wandering but not camp
        // or cooking goals.
        this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Creeper.class, 6.0F, 1.0D, 1.2D));
        this.goalSelector.addGoal(5, new GenshinHungerHealGoal<>(this));
        this.goalSelector.addGoal(5, new net.telvafen.hoyocraft.entity.ai.goal.FollowerCampContributionGoal(this));
        this.goalSelector.addGoal(6, new OpenDoorGoal(this, true));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Target goals, from most to least urgent: retaliation, then players, villagers and
        // non-friendly Genshin entities, then nearby monsters, and last of all hunting animals for
        // food.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        // isGenshinFriend keeps allied Genshin entities, such as other members of the group, from
        // being picked as targets.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, GenshinEntity.class, true, (potentialTarget) -> {
            if (this.isGenshinFriend(potentialTarget)) return false;
            return true;
        }));
        // Creepers are left out here, which matches the avoidance goal above, and the 8-block
        // limit keeps hilichurls from starting fights with distant monsters.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true, (potentialTarget) -> {
            if (this.isGenshinFriend(potentialTarget)) return false;
            if (potentialTarget instanceof Creeper) return false;
            if (this.distanceToSqr(potentialTarget) > MONSTER_AGGRO_RANGE_SQR) return false;
            return true;
        }));
        // Arguments after the class are the vanilla random check interval (10), mustSee (true) and
        // mustReach (false), then the hunger predicate.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (potentialTarget) -> {
            // Hunting never replaces a living combat target: if the current target is a player,
            // monster, villager or Genshin entity, no animal is picked.
            LivingEntity currentActualTarget = this.getTarget();
            if (currentActualTarget != null && currentActualTarget.isAlive() && (
                    currentActualTarget instanceof Player ||
                            currentActualTarget instanceof Monster ||
                            currentActualTarget instanceof Villager ||
                            currentActualTarget instanceof GenshinEntity
            )) {
                return false;
            }
            // Hungry means at or below 75 percent health. With the 73 maximum from
            // createAttributes that is 54.75 health or less.
            boolean isHungry = this.getHealth() <= (this.getMaxHealth() * 0.75);
            if (!isHungry) return false;
            Predicate<ItemEntity> isEdibleFoodItem = (itemEntity) ->
                    itemEntity.isAlive() && this.getEdibleItems().containsKey(itemEntity.getItem().getItem());
            // Any edible dropped item within a box grown by 10 blocks on each side blocks hunting,
            // so the mob picks up food before killing animals.
            List<ItemEntity> nearbyFoodItems = this.level().getEntitiesOfClass(ItemEntity.class, this.getBoundingBox().inflate(10.0D), isEdibleFoodItem);
            if (!nearbyFoodItems.isEmpty()) return false;
            // The type check uses the huntable list set in the constructor; canAttack still
            // applies the vanilla attack rules.
            boolean isHuntableType = this.getHuntableAnimals().contains(potentialTarget.getType());
            return isHuntableType && this.canAttack(potentialTarget);
        }));
    }




    /**
     * Only NATURAL and CHUNK_GENERATION spawns become leaders with followers. Spawns from eggs,
     * commands or spawners stay plain members.
     */
    @Override
    @Nullable
    @Deprecated
    @ApiStatus.OverrideOnly
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {

        // The parent result is returned unchanged, so group data from the parent still reaches the
        // caller.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);

        // 调试：打印所有的spawn类型
        System.out.println("HilichurlEntity.finalizeSpawn: Called with spawnType=" + spawnType);

        // 检查生成类型
        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            // Leader status is set before any follower spawning, so the group spawner sees this
            // entity as a leader.
            this.setLeader(true);
            System.out.println("HilichurlEntity: Set naturally spawned hilichurl as LEADER!");

            // 对于区块生成，我们需要特殊处理，因为此时可能不在ServerLevel中
            if (spawnType == MobSpawnType.CHUNK_GENERATION) {
                // During chunk generation the spawn is only flagged; tick spawns the followers
                // once the entity runs on the server.
                System.out.println("HilichurlEntity: Chunk generation spawn - will spawn followers when added to world!");
                // 标记需要在第一次tick时生成follower
                this.needsToSpawnFollowers = true;
            } else if (level instanceof ServerLevel serverLevel) {
                // For natural spawns with a ServerLevel, followers are spawned right away using
                // the same spawn type.
                System.out.println("HilichurlEntity: Leader spawned naturally! Triggering mixed group spawning...");
                // 立即使用混合组生成器生成跟随者
                GenshinEntityGroupSpawner.spawnFollowerGroup(this, serverLevel, spawnType);
            } else {
                System.out.println("HilichurlEntity: Level is not ServerLevel, cannot spawn followers!");
            }
        } else {
            // No leader flag and no followers for any other spawn type.
            System.out.println("HilichurlEntity: Not natural spawn (spawnType=" + spawnType + "), not setting as leader");
        }

        return data;
    }

    /**
     * The hilichurl's melee goal, placed at priority 1 by registerSpecificGoals.
     */
    @Override
    protected Goal createAttackGoal() {
        return new FistAttackGoal(this);
    }


    /**
     * Registered attributes. MOVEMENT_SPEED 0.2 is the base that the combat and navigation speed
     * ratios divide by, and STEP_HEIGHT 2.0 lets it step up two full blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 73.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.FOLLOW_RANGE, 20.0D)
                .add(Attributes.STEP_HEIGHT, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY, 1.0);
    }


    /**
     * Turns sprinting on when a hostile target is far away and off when it gets close, loses its
     * target or stops making path progress. Keeping the sprint flag in the entity lets animation,
     * speed and particles all react to it.
     */
    static class SprintAtTargetGoal extends Goal {
        private final HilichurlEntity hilichurl;
        private final double sprintRange;
        private int pathingStuckTimer;
        /**
         * 60 ticks is three seconds at the standard 20 ticks per second.
         */
        private static final int MAX_PATHING_STUCK_TICKS = 60;

        public SprintAtTargetGoal(HilichurlEntity hilichurl, double sprintRange) {
            this.hilichurl = hilichurl;
            this.sprintRange = sprintRange;
            // An empty flag set means this goal never blocks or is blocked by movement, look or
            // target goals.
            this.setFlags(EnumSet.noneOf(Goal.Flag.class));
        }
        /**
         * Needs a living target of a combat type at least sprintRange away, and not already
         * sprinting. With range 5 that is a squared distance of 25 or more.
         */
        @Override
        public boolean canUse() {
            LivingEntity target = this.hilichurl.getTarget();
            boolean isTargetHostile = target != null && target.isAlive() && (
                    target instanceof Player ||
                            target instanceof Monster ||
                            target instanceof Villager ||
                            target instanceof GenshinEntity);
            return isTargetHostile &&
                    this.hilichurl.distanceToSqr(target) >= sprintRange * sprintRange &&
                    !this.hilichurl.isSprintingEntity();
        }

        /**
         * Ends as soon as the sprint flag is off, so when tick turns sprinting off, the selector
         * stops the goal and stop() runs.
         */
        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.hilichurl.getTarget();
            boolean isTargetHostile = target != null && target.isAlive() && (
                    target instanceof Player ||
                            target instanceof Monster ||
                            target instanceof Villager ||
                            target instanceof GenshinEntity);
            return isTargetHostile && this.hilichurl.isSprintingEntity();
        }

        /**
         * The sprint flag starts and ends with the goal, and the stuck counter starts from zero
         * each run.
         */
        @Override
        public void start() {
            this.hilichurl.setSprinting(true);
            this.pathingStuckTimer = 0;
        }

        @Override
        public void stop() {
            this.hilichurl.setSprinting(false);
            this.pathingStuckTimer = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * Stops sprinting once within sprintRange - 1. With range 5 it starts at 5 blocks and
         * stops under 4, and that gap keeps it from toggling every tick at the edge.
         */
        @Override
        public void tick() {
            LivingEntity target = this.hilichurl.getTarget();

            if (target != null && target.isAlive()) {
                if (this.hilichurl.isSprintingEntity()) {
                    double distanceSqToTarget = this.hilichurl.distanceToSqr(target);

                    // 4 * 4 = 16: once the squared distance drops below 16 the sprint ends and the
                    // goal finishes on its next check.
                    if (distanceSqToTarget < ((sprintRange - 1) * (sprintRange - 1))) {
                        this.hilichurl.setSprinting(false);
                        this.pathingStuckTimer = 0;
                        return;
                    }

                    // A finished path while still far from the target counts as stuck. After more
                    // than 60 such ticks in a row the sprint ends; any tick with an active path
                    // resets the count.
                    if (this.hilichurl.getNavigation().isDone() && distanceSqToTarget >= ((sprintRange - 1) * (sprintRange - 1))) {
                        pathingStuckTimer++;
                        if (pathingStuckTimer > MAX_PATHING_STUCK_TICKS) {
                            this.hilichurl.setSprinting(false);
                        }
                    } else {
                        this.pathingStuckTimer = 0;
                    }
                }
            } else {
                // A lost or dead target ends the sprint at once rather than waiting for
                // canContinueToUse.
                if (this.hilichurl.isSprintingEntity()) {
                    this.hilichurl.setSprinting(false);
                }
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        return super.doHurtTarget(entity);
    }

    /**
     * Server-only work each tick: deferred follower spawning for chunk-generation leaders, then
     * dust particles while sprinting.
     */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Retried every tick until the level is a ServerLevel; the flag is cleared only after
            // the group spawner has been called.
            if (this.needsToSpawnFollowers) {
                System.out.println("HilichurlEntity: Tick - needsToSpawnFollowers=true, checking level type...");
                System.out.println("HilichurlEntity: Level class: " + this.level().getClass().getSimpleName());
                System.out.println("HilichurlEntity: Is ServerLevel: " + (this.level() instanceof ServerLevel));

                if (this.level() instanceof ServerLevel serverLevel) {
                    System.out.println("HilichurlEntity: ✅ Now in ServerLevel! Spawning delayed followers...");
                    GenshinEntityGroupSpawner.spawnFollowerGroup(this, serverLevel, MobSpawnType.CHUNK_GENERATION);
                    this.needsToSpawnFollowers = false;
                    System.out.println("HilichurlEntity: ✅ Delayed spawning completed, flag cleared!");
                } else {
                    System.out.println("HilichurlEntity: ❌ Still not in ServerLevel, waiting...");
                }
            }

            // Dust particle effects when sprinting
            if (this.sprinting && this.onGround() && this.random.nextFloat() < 0.5f) {
                //Send particles from server to all clients
                ((ServerLevel) level()).sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                        this.getX(), this.getY() + 0.1, this.getZ(), // Slightly above the ground
                        1, // Number of particles to emit
                        (this.random.nextDouble() - 0.5) * 0.2, // Random X offset
                        0.0, // No Y offset for ground particles
                        (this.random.nextDouble() - 0.5) * 0.2, // Random Z offset
                        0.0 // No particle speed
                );

            }
        }
    }

    /**
     * On the client, event 2 plays one of three hurt animations on the hit controller. On the
     * server, event 2 does nothing here, and every other id goes to the parent.
     */
    @Override
    public void handleEntityEvent(byte id) {
        if (id == 2) {
            if (this.level().isClientSide()) {
                AnimatableInstanceCache cache = this.getAnimatableInstanceCache();
                // Falls back to the parent handling when no animation data exists yet for this
                // entity.
                if (cache == null) { super.handleEntityEvent(id); return;}
                AnimatableManager<?> animManager = cache.getManagerForId(this.getId());
                if (animManager == null) { super.handleEntityEvent(id); return;}

                AnimationController<?> upperBodyController = animManager.getAnimationControllers().get("upper_body_controller");
                AnimationController<?> hitController = animManager.getAnimationControllers().get("hit_controller");

                // An upper-body animation that is set and not stopped means an attack or taunt is
                // playing, and the flinch is skipped so it does not cut the action off.
                boolean isActionPlaying = false;
                if (upperBodyController != null && upperBodyController.getCurrentAnimation() != null &&
                        upperBodyController.getAnimationState() != AnimationController.State.STOPPED) {
                    isActionPlaying = true;
                }

                if (hitController != null && !isActionPlaying) {
                    String selectedHurtAnimationName = "";
                    if (this instanceof HilichurlEntity) {
                        // nextInt(3) returns 0, 1 or 2, so each of the three hurt animations is
                        // picked with equal chance; the default branch covers 2.
                        int randomIndex = this.random.nextInt(3);
                        switch (randomIndex) {
                            case 0: selectedHurtAnimationName = HilichurlGeoModel.HURT_ANIM_ONE_NAME; break;
                            case 1: selectedHurtAnimationName = HilichurlGeoModel.HURT_ANIM_TWO_NAME; break;
                            default: selectedHurtAnimationName = HilichurlGeoModel.HURT_ANIM_THREE_NAME; break;
                        }
                    }
                    // Setting the hit controller makes its state non-STOPPED, which makes the base
                    // and upper-body predicates clear their animations until the flinch ends.
                    if (!selectedHurtAnimationName.isEmpty()) {
                        hitController.setAnimation(RawAnimation.begin().thenPlay(selectedHurtAnimationName));
                    }
                }
            }
        } else {
            super.handleEntityEvent(id);
        }
    }


    // --- AFK Texture Synchronization ---
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's synched fields are defined first, then the AFK flag, with false as its
        // default.
        super.defineSynchedData(builder);
        builder.define(DATA_IS_USING_AFK_TEXTURE, false);
    }
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Only the follower flag is stored here; leader status and the other state are handled
        // outside this class.
        compound.putBoolean("needsToSpawnFollowers", this.needsToSpawnFollowers);
        System.out.println("HilichurlEntity: Saved to NBT - needsToSpawnFollowers=" + this.needsToSpawnFollowers);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A tag without the key reads as false, so older saves load without pending followers.
        this.needsToSpawnFollowers = compound.getBoolean("needsToSpawnFollowers");
        System.out.println("HilichurlEntity: Loaded from NBT - needsToSpawnFollowers=" + this.needsToSpawnFollowers);
    }

    /**
     * Read on either side; clients get the value through entity data tracking.
     */
    public boolean isUsingAfkTexture() {
        return this.entityData.get(DATA_IS_USING_AFK_TEXTURE);
    }

    public void setUsingAfkTexture(boolean usingAfkTexture) {
        this.entityData.set(DATA_IS_USING_AFK_TEXTURE, usingAfkTexture);
    }

    /**
     * The AFK texture is switched on only on the server, and the synched data carries it to
     * clients.
     */
    @Override
    public void onAmbientBehaviorStarted(AmbientBehaviorParameters behavior) {
        super.onAmbientBehaviorStarted(behavior);
        if (!level().isClientSide()) {
            setUsingAfkTexture(true);
        }
    }

    /**
     * The behavior may be null; the texture flag is cleared on the server whatever the argument
     * is.
     */
    @Override
    public void onAmbientBehaviorStopped(@Nullable AmbientBehaviorParameters behavior) {

        super.onAmbientBehaviorStopped(behavior);
        if (!level().isClientSide()) {
            setUsingAfkTexture(false);
        }
    }
}
