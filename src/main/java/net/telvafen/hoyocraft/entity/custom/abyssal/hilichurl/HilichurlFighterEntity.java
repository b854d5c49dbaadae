/*
 * Defines a hostile club-fighting mob that sets up its diet, prey, goals, targeting rules, shield
 * and animations, and keeps a few state flags in step between server and client. On the server,
 * the goals and combat actions change the taunt index, sprint flag, attack flag and circling
 * direction through their setters, and each change is pushed to clients as a single message. On
 * the client, four GeckoLib controllers read those flags every frame to choose animations, with a
 * hit-reaction layer that overrides the others. Three ambient idle routines switch a synced
 * AFK-texture flag on and off as they start and stop, and combat actions are built fresh from
 * parameter factories whenever the AI asks for one.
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
import net.minecraft.world.entity.animal.IronGolem;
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
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.api.capability.shield.ShieldDefinitions;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.capability.ShieldCapability;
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
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.AggroReactionGoal;
import net.telvafen.hoyocraft.entity.core.combat.ITauntableGenshinEntity;
import net.telvafen.hoyocraft.entity.core.combat.actions.CircleAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.CombatAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.TauntAction;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.attacks.FighterClubAttackGoal;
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
 * A monster that acts as a GeckoLib animatable and can be taunted. Its per-instance animation
 * state lives here, while hunger, ambient behaviour, aggro indicators and friend checks come from
 * the parent type.
 */
public class HilichurlFighterEntity extends AbyssalEntity implements GeoEntity, ITauntableGenshinEntity {

    /**
     * Each entity gets its own instance cache, and the controllers registered in
     * registerControllers are looked up from it by name, both in setAttackingGeckoLib and in
     * handleEntityEvent.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Kept as a field so the base and upper-body predicates can check whether a hurt animation is
     * still running and step aside for it. It stays null until registerControllers runs, which is
     * why both predicates null-check it.
     */
    private AnimationController<HilichurlFighterEntity> hitAnimationController;
    /**
     * A value of 0 means no taunt. Values 1 to 3 pick one of the three taunt animations in
     * upperBodyPredicate, matching getAvailableTauntStates.
     */
    private int currentTauntIndex = 0;
    /**
     * Changed only through setSprinting, so every change on the server is synced. It drives the
     * sprint animation, the navigation speed ratio and the dust particles in tick.
     */
    private boolean sprinting = false;
    /**
     * The circling direction, synced along with the other flags. Nothing in this class reads it
     * except isLeftCircling.
     */
    private boolean leftCircling;
    /**
     * While true and an action animation name is set, upperBodyPredicate plays that action
     * animation ahead of any taunt.
     */
    private boolean attackingGeckoLib = false;

    @Override
    public boolean isAttackingGeckoLib() {
        return this.attackingGeckoLib;
    }

    /**
     * Eight blocks, squared, so it can be compared directly with distanceToSqr in the
     * monster-targeting filter without taking a square root.
     */
    final double MONSTER_AGGRO_RANGE_SQR = 8.0 * 8.0;
    /**
     * A boolean synced through vanilla entity data rather than the custom network message, so
     * renderers on the client can read it to swap textures.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_USING_AFK_TEXTURE =
            SynchedEntityData.defineId(HilichurlFighterEntity.class, EntityDataSerializers.BOOLEAN);


    /**
     * Fills in the per-species diet, prey and door rules before any goals are registered. The
     * parent receives these maps through setter calls, and the hunting target filter reads them
     * back later.
     */
    public HilichurlFighterEntity(EntityType<? extends HilichurlFighterEntity> entityType, Level level) {
        super(entityType, level);

        // These are the only entity types the low-priority hunting target filter will accept as
        // prey.
        List<EntityType<?>> fighterHuntableAnimals = List.of(
                EntityType.COW, EntityType.PIG, EntityType.SHEEP,
                EntityType.CHICKEN, EntityType.RABBIT
        );

        // Each float is handed to the parent with its item. Raw meat and plain produce get 0.1,
        // while cooked meat, bread, melon and fish mostly get 0.2. Keys here also decide which
        // dropped items near the mob stop it from hunting.
        Map<Item, Float> fighterEdibleItems = new HashMap<>();

        fighterEdibleItems.put(Items.BEEF, 0.1f);
        fighterEdibleItems.put(Items.PORKCHOP, 0.1f);
        fighterEdibleItems.put(Items.MUTTON, 0.1f);
        fighterEdibleItems.put(Items.CHICKEN, 0.1f);

        fighterEdibleItems.put(Items.COOKED_BEEF, 0.2f);
        fighterEdibleItems.put(Items.COOKED_PORKCHOP, 0.2f);
        fighterEdibleItems.put(Items.COOKED_MUTTON, 0.2f);
        fighterEdibleItems.put(Items.COOKED_CHICKEN, 0.2f);
        fighterEdibleItems.put(Items.COOKED_RABBIT, 0.1f);

        fighterEdibleItems.put(Items.APPLE, 0.1f);
        fighterEdibleItems.put(Items.CARROT, 0.1f);
        fighterEdibleItems.put(Items.POTATO, 0.1f);
        fighterEdibleItems.put(Items.BREAD, 0.2f);
        fighterEdibleItems.put(Items.MELON, 0.2f);

        fighterEdibleItems.put(Items.COD, 0.2f);
        fighterEdibleItems.put(Items.COOKED_COD, 0.2f);
        fighterEdibleItems.put(Items.SALMON, 0.2f);
        fighterEdibleItems.put(Items.COOKED_SALMON, 0.2f);
        fighterEdibleItems.put(Items.RABBIT, 0.1f);
        fighterEdibleItems.put(Items.EGG, 0.1f);
        
        // Blocks use the same item-to-float form, with larger values, from 0.2 for crops up to 0.5
        // for the large crate.
        Map<Block, Float> fighterEdibleBlocks = new HashMap<>();
        fighterEdibleBlocks.put(Blocks.HAY_BLOCK, 0.4f);
        fighterEdibleBlocks.put(Blocks.PUMPKIN, 0.4f);
        fighterEdibleBlocks.put(Blocks.MELON, 0.4f);
        fighterEdibleBlocks.put(Blocks.CARROTS, 0.2f);
        fighterEdibleBlocks.put(Blocks.WHEAT, 0.2f);
        fighterEdibleBlocks.put(Blocks.POTATOES, 0.2f);
        fighterEdibleBlocks.put(ModBlocks.LARGE_CRATE.get(), 0.5f);
        fighterEdibleBlocks.put(ModBlocks.HILICHURL_BARREL.get(), 0.4f);
        setEdibleBlocks(fighterEdibleBlocks);


        setHuntableAnimals(fighterHuntableAnimals);
        setEdibleItems(fighterEdibleItems);

        // Pathfinding malus values follow vanilla rules: 0 makes a node passable at no extra cost,
        // and -1 marks it impassable. Closed wooden doors and open doors are therefore routed
        // through, which pairs with OpenDoorGoal, while closed iron doors are avoided.
        if (this.getNavigation() instanceof GroundPathNavigation groundNavigation) {
            this.setPathfindingMalus(PathType.DOOR_WOOD_CLOSED, 0.0F);
            this.setPathfindingMalus(PathType.DOOR_IRON_CLOSED, -1.0F);
            this.setPathfindingMalus(PathType.DOOR_OPEN, 0.0F);
        }

        // Праця з goalSelector.
        this.ensureSpecificGoalsRegistered();
    }

    /**
     * Sleep lasts 2000 ticks (100 seconds). A player or monster seen within 3 blocks ends it
     * early.
     */
    private static final AmbientBehaviorParameters HILICHURL_SLEEP_BEHAVIOR = new AmbientBehaviorParameters(
            "HilichurlSleep",
            "hilichurl_fighter.animation.sleep",
            2000, // totalBehaviorDurationTicks
            3.0f, // awarenessRangeBlocks
            List.of( // Список конфігурацій звуків
                    new TimedLoopingSoundConfig(
                            SoundEvents.CAT_PURR,
                            SoundSource.HOSTILE,
                            0.4f, 0.8f, // гучність, висота
                            40,         // segmentStartTimeTicks (відтворити з 40-го тіку)
                            1160,       // segmentDurationTicks
                            100            // loopIntervalTicks
                    )
            ),
            List.of( // Список конфігурацій частинок
                    new TimedLoopingParticleConfig(
                            ParticleTypes.NOTE,
                            1, // кількість частинок
                            new Vec3(0, 1.8, -0.5), // Відносне зміщення (над головою)
                            0.1, 0.1, 0.1, 0.02,    // dx, dy, dz для розсіювання, speed
                            60,         // segmentStartTimeTicks (відтворити з 60-го тіку)
                            1140,       // segmentDurationTicks
                            60             // loopIntervalTicks
                    )
            )
    );

    /**
     * Dig lasts 1200 ticks (60 seconds). A player or monster seen within 4 blocks ends it
     * early.
     */
    private static final AmbientBehaviorParameters HILICHURL_DIG_BEHAVIOR = new AmbientBehaviorParameters(
            "HilichurlDig",
            "hilichurl_fighter.animation.digging",
            1200, // totalBehaviorDurationTicks
            4.0f, // awarenessRangeBlocks
            List.of(
                    new TimedLoopingSoundConfig(
                            SoundEvents.GRAVEL_PLACE,
                            SoundSource.HOSTILE,
                            0.8f, 1.2f, // гучність, висота
                            20,         // segmentStartTimeTicks
                            1180,       // segmentDurationTicks
                            10             // loopIntervalTicks (дуже швидкі кліки)
                    )
            ),
            List.of(
                    new TimedLoopingParticleConfig(
                            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                            3, // 3 частинки "пилу" в пульсі
                            new Vec3(0, 0.2, 0), // Спавнити трохи вище блоку, на якому стоїть
                            0.5, 0.1, 0.2, 0.1, // розсіювання
                            20,         // segmentStartTimeTicks
                            1180,       // segmentDurationTicks
                            5              // loopIntervalTicks
                    )
            )
    );

    /**
     * Sit lasts 812 ticks (about 40.6 seconds). A player or monster seen within 4 blocks ends it
     * early.
     */
    private static final AmbientBehaviorParameters HILICHURL_SIT_BEHAVIOR = new AmbientBehaviorParameters(
            "HilichurlSit",
            "hilichurl_fighter.animation.sitting",
            812, // totalBehaviorDurationTicks
            4.0f, // awarenessRangeBlocks
            List.of(
                    new TimedLoopingSoundConfig(
                            SoundEvents.BEE_LOOP,
                            SoundSource.HOSTILE,
                            0.5f, 1.2f, // гучність, висота
                            320,         // segmentStartTimeTicks
                            100,       // segmentDurationTicks
                            40             // loopIntervalTicks
                    )
            ),
            List.of(
                    new TimedLoopingParticleConfig(
                            ParticleTypes.MYCELIUM,
                            2, // 2 частинки в пульсі
                            new Vec3(0, 0.2, 0), // Спавнити трохи вище блоку, на якому стоїть
                            0.4, 0.4, 0.4, 0.01, // розсіювання
                            320,         // segmentStartTimeTicks
                            100,       // segmentDurationTicks
                            2              // loopIntervalTicks
                    )
            )
    );

    /**
     * Returns the three ambient routines defined above in a fixed order. The list is rebuilt on
     * each call, but the parameter objects are shared static instances.
     */
    @Override
    public List<AmbientBehaviorParameters> getAmbientBehaviors() {
        return List.of(
                HILICHURL_SLEEP_BEHAVIOR,
                HILICHURL_DIG_BEHAVIOR,
                HILICHURL_SIT_BEHAVIOR
        );
    }

    /**
     * Builds the jump-swing: a 10-tick walk toward the target followed by a leap for the remaining
     * 9 ticks, with a single hit landing at tick 11, one tick after the leap starts.
     */
    private static CombatAction.CombatActionParameters createHilichurlJumpSwingParams() {
        String actionNameForLogging = "HilichurlJumpSwing";
        String animationName = "hilichurl_fighter.animation.jumpswing";
        // Тривалість анімації "hilichurl_fighter.animation.jumpswing" (0.95 сек) * 20 тіків / сек = 19 тіків
        int totalActionDurationTicks = 19;

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();

        // 1. Повільна ходьба до цілі
        int walkMovementStartTime = 0;
        // The walk multiplier is the desired speed divided by the base speed, which matches the
        // 0.2 MOVEMENT_SPEED in createAttributes: 0.25 / 0.2 = 1.25.
        float desiredEffectiveSpeed = 0.25f;
        float entityBaseSpeed = 0.2f;
        float speedMultiplierForWalk = desiredEffectiveSpeed / entityBaseSpeed;
        int walkMovementDurationTicks = 10;
        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime,
                walkMovementDurationTicks,
                CombatAction.MovementType.NAVIGATE_TO_TARGET,
                speedMultiplierForWalk,
                true, // stopAtTarget
                0.0f, // Не використовується для NAVIGATE_TO_TARGET
                0.0f, // Не використовується для NAVIGATE_TO_TARGET
                null
        ));

        // 2. Стрибок на ціль одразу після ходьби, до кінця дії
        int leapStartTime = 10;
        // Gives the leap 19 - 10 = 9 ticks, so it lasts until the action ends.
        int leapMovementDurationTicks = (totalActionDurationTicks - leapStartTime);

        float leapVerticalStrength = 0.3f;
        float leapHorizontalMultiplier = 0.8f;

        movements.add(new CombatAction.MovementSegmentConfig(
                leapStartTime,
                leapMovementDurationTicks,
                CombatAction.MovementType.LEAP_TOWARDS_TARGET, // Стрибок на ціль
                0.9f, // speed
                false, // stopAtTarget: Не для стрибків.
                leapVerticalStrength,
                leapHorizontalMultiplier,
                null // fixedVelocity
        ));


        // --- Параметри Нанесення Шкоди ---
        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        // Анімація "hilichurl_fighter.animation.jumpswing" (0.95 сек = 19 тіків).
        // Удар на 11-му тіку.

        damages.add(new CombatAction.DamageEventConfig(
                11, // Поточний таймінг шкоди
                9.0f,                       // Поточна шкода
                1.4f,                       // Поточний радіус шкоди
                new Vec3(0.0, 0.5, 1.0),            // Поточне зміщення шкоди...
                0.6f,                       // Поточна дистанційна сила відкидання
                0.1f,                       // Поточна вертикальна сила відкидання
                ParticleTypes.CRIT,         // Поточний тип частинок
                10,                          // Поточна кількість частинок
                0.7f,                                   // spreadX
                0.05f,                                   // speed
                SoundEvents.PLAYER_ATTACK_CRIT,            // Поточний звук
                SoundSource.HOSTILE,
                1f,
                0.8f
        ));

        // The mob turns toward the target for the whole action, unlike the smash, which uses a
        // facing window.
        boolean continuouslyFaceTarget = true;

        return new CombatAction.CombatActionParameters(
                actionNameForLogging,
                animationName,
                totalActionDurationTicks,
                movements,
                damages,
                continuouslyFaceTarget
        );
    }

    /**
     * Builds the triple swing, 36 ticks long. From tick 3 the mob keeps navigating toward the
     * target, and three hits land at ticks 8, 14 and 22 for 5 + 4 + 7 = 16 damage if all of them
     * connect.
     */
    private static CombatAction.CombatActionParameters createHilichurlTripleSwingParams() {
        String actionName = "HilichurlTripleSwing";
        String animationName = "hilichurl_fighter.animation.tripleswing";
        int actionDuration = 36;
        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();

        // Сегмент переслідування (навігація до цілі)
        int walkMovementStartTime = 3;
        // 36 - 3 = 33 ticks, so the chase runs until the last tick of the action, between and
        // after the swings.
        int walkMovementDuration = actionDuration - walkMovementStartTime;
        // 1.8 equals the sprint ratio from getNavigationSpeedMultiplier (0.36 / 0.2), so the mob
        // chases at sprint pace during this combo.
        float walkSpeedMultiplier = 1.8F;
        movements.add(new CombatAction.MovementSegmentConfig(
                walkMovementStartTime,
                walkMovementDuration,
                CombatAction.MovementType.NAVIGATE_TO_TARGET,
                walkSpeedMultiplier,
                true, // stopAtTarget
                0.0f, 0.0f, // Не використовуються для NAVIGATE_TO_TARGET
                null
        ));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();
        // One shared offset is used for all three hits. The hits differ in timing, damage, radius,
        // knockback direction and effects.
        Vec3 commonDamageOffset = new Vec3(0.0, 0.5, 1.0); // Зміщення для всіх ударів

        damages.add(new CombatAction.DamageEventConfig(
                8, 5.0f, 1.4f, commonDamageOffset,   // tick, damage, radius, offset
                0.3f, 0.0f,                     // horizontalKb, verticalKb
                ParticleTypes.SWEEP_ATTACK, 1, 0.7f, 0.05f,// particles
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE, 1.0f, 0.8f// sound
        ));

        damages.add(new CombatAction.DamageEventConfig(
                14, 4.0f, 1.4f, commonDamageOffset,  // Інший тип удару або точка
                0.0f, 0.3f,                           // Більше вертикального
                ParticleTypes.CRIT, 10, 0.7f, 0.05f,       // Різні частинки
                SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.HOSTILE, 1.2f, 1.0f// Різний звук
        ));

        // The last hit is the strongest: 7 damage, a 1.6 radius and full horizontal knockback, at
        // tick 22 of 36.
        damages.add(new CombatAction.DamageEventConfig(
                22, 7.0f, 1.6f, commonDamageOffset,   // Збільшений радіус
                1.0f, 0.2f,
                ParticleTypes.GUST, 1, 0.7f, 0.05f,
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 2.0f, 0.8f
        ));

        boolean continuouslyFaceTarget = true;

        return new CombatAction.CombatActionParameters(
                actionName,
                animationName,
                actionDuration,
                movements,
                damages,
                continuouslyFaceTarget
        );
    }

    /**
     * Builds the heavy smash, 35 ticks long. The mob winds up in place while three sweep sounds
     * play at ticks 3, 6 and 9, leaps at tick 14, and deals 14 damage in a 4-block radius at tick
     * 24, with a dirt burst on the same tick.
     */
    private static CombatAction.CombatActionParameters createHilichurlSmashParams() {
        String actionName = "HilichurlSmash";
        String animationName = "hilichurl_fighter.animation.smash"; // 35 тіків * 50 мс = 1.75 с
        int actionDuration = 35; // Тривалість анімації в тіках

        List<CombatAction.MovementSegmentConfig> movements = new ArrayList<>();

        int leapStartTime = 14;
        // 35 - 14 = 21 ticks of leap, lasting until the action ends.
        int leapMovementDuration = actionDuration - leapStartTime;

        float leapVerticalStrength = 0.7F;   // Більше піднімемо, щоб "важкий удар"
        float leapHorizontalMultiplier = 1.2F;

        movements.add(new CombatAction.MovementSegmentConfig(
                leapStartTime,
                leapMovementDuration,
                CombatAction.MovementType.LEAP_TOWARDS_TARGET,
                0.5F, // speed
                false, // stopAtTarget
                leapVerticalStrength,
                leapHorizontalMultiplier,
                null
        ));

        List<CombatAction.DamageEventConfig> damages = new ArrayList<>();

        // Сильний удар об землю
        damages.add(new CombatAction.DamageEventConfig(
                24, // Момент удару
                14.0f, // Більше шкоди
                4.0f,  // Більший радіус
                new Vec3(0.0, 0.5, 0.5), // Зміщення до цілі
                0.6f,  // Горизонтальний поштовх
                0.3f,  // Вертикальний поштовх
                ParticleTypes.CRIT, // Особливі частинки
                10, 0.7f, 0.05f,
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, // Особливий звук
                SoundSource.HOSTILE,
                1.2f,
                0.8f
        ));

        // The dirt burst is timed to the same tick as the damage event, so the visual lines up
        // with the hit.
        List<CombatAction.TimedParticleEventConfig> timedParticles = new ArrayList<>();
        timedParticles.add(new CombatAction.TimedParticleEventConfig(
                24, // Tick, коли сталася шкода
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                30,       // Кількість частинок
                new Vec3(0.0, 0.0, 0.0), // Спавнити в самого моба, а не в offset цілі
                1.0,      // Розсіювання по X
                0.1,      // Розсіювання по Y
                1.0,      // Розсіювання по Z
                0.05      // Швидкість
        ));

        List<CombatAction.TimedSoundEventConfig> timedSounds = new ArrayList<>();
        timedSounds.add(new CombatAction.TimedSoundEventConfig(
                3,
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE,
                0.8f, 0.05f
        ));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(
                6,
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE,
                0.8f, 0.05f
        ));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(
                9,
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE,
                0.8f, 0.05f
        ));
        timedSounds.add(new CombatAction.TimedSoundEventConfig(
                leapStartTime,
                SoundEvents.BREEZE_JUMP,
                SoundSource.HOSTILE,
                0.8f, 0.8f
        ));
        // The door-break sound at tick 22 comes two ticks before the damage at tick 24.
        timedSounds.add(new CombatAction.TimedSoundEventConfig(
                22,
                SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                SoundSource.HOSTILE,
                0.9f, 1.2f
        ));
        // Continuous facing is off. The window below keeps the mob turned toward the target only
        // for ticks 0 to 14, the wind-up before the leap, so the leap direction is fixed once it
        // starts.
        boolean continuouslyFaceTarget = false;

        List<CombatAction.FacingWindow> windows = List.of(new CombatAction.FacingWindow(0, 14));

        return new CombatAction.CombatActionParameters(
                actionName,
                animationName,
                actionDuration,
                movements,
                damages,
                timedParticles,
                timedSounds,
                continuouslyFaceTarget,
                windows,
                false
        );
    }

    /**
     * Each supplier builds a new action object, and the three attack suppliers also rebuild their
     * parameter lists, so no action state is shared between uses. The list holds taunt, circle and
     * the three club attacks.
     */
    @Override
    public List<Supplier<IGenshinAction>> getAvailableCombatActions() {
        List<Supplier<IGenshinAction>> actions = new java.util.ArrayList<>();

        // Насмішка (Taunt) та кружляння
        actions.add(() -> new TauntAction());
        actions.add(() -> new CircleAction());

        // Основні атаки
        actions.add(() -> new CombatAction(createHilichurlJumpSwingParams()));
        actions.add(() -> new CombatAction(createHilichurlTripleSwingParams()));
        actions.add(() -> new CombatAction(createHilichurlSmashParams()));

        return actions;
    }

    /**
     * Four controllers. The base layer covers locomotion and the upper-body layer covers attacks
     * and taunts, both blending over 5 ticks. The aggro and hit layers switch instantly (0 ticks).
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        AnimationController<HilichurlFighterEntity> baseController =
                new AnimationController<>(this, "base_controller", 5, this::basePredicate);
        controllerRegistrar.add(baseController);

        AnimationController<HilichurlFighterEntity> instantStateController =
                new AnimationController<>(this, "instant_state_controller", 0, this::instantStatePredicate);
        controllerRegistrar.add(instantStateController);

        AnimationController<HilichurlFighterEntity> upperBodyController =
                new AnimationController<>(this, "upper_body_controller", 5, this::upperBodyPredicate);
        controllerRegistrar.add(upperBodyController);

        // --- Контролер для анімацій удару ---
        this.hitAnimationController = new AnimationController<>(this, "hit_controller", 0, event -> PlayState.CONTINUE);
        controllerRegistrar.add(this.hitAnimationController);
    }

    /**
     * Plays the aggro animation once while the parent reports the aggro indicator as shown, and
     * clears and stops the controller otherwise.
     */
    private PlayState instantStatePredicate(AnimationState<HilichurlFighterEntity> event) {
        RawAnimation aggroAnim = RawAnimation.begin().thenPlay("hilichurl_fighter.animation.aggro");
        AnimationController<HilichurlFighterEntity> controller = event.getController();
        HilichurlFighterEntity entity = event.getAnimatable();

        if (entity.isShowingAggroIndicator()) {
            controller.setAnimation(aggroAnim);
            return PlayState.CONTINUE;
        } else {
            controller.setAnimation(null);
            return PlayState.STOP;
        }
    }

    /**
     * Picks sprint, walk or idle, but while a hurt animation is running it clears its own
     * animation and returns early. Before each setAnimation it checks whether the same-named
     * animation is already active and not stopped, so a looping animation is not restarted every
     * frame.
     */
    private PlayState basePredicate(AnimationState<HilichurlFighterEntity> event) {
        HilichurlFighterEntity entity = event.getAnimatable();
        AnimationController<?> controller = event.getController();

        if (hitAnimationController != null && hitAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }

        RawAnimation sprintAnim = RawAnimation.begin().thenLoop("hilichurl_fighter.animation.sprint");
        RawAnimation walkAnim = RawAnimation.begin().thenLoop("hilichurl_fighter.animation.walk");
        RawAnimation idleAnim = RawAnimation.begin().thenLoop("hilichurl_fighter.animation.idle");

        final String sprintAnimName = "hilichurl_fighter.animation.sprint";
        final String walkAnimName = "hilichurl_fighter.animation.walk";
        final String idleAnimName = "hilichurl_fighter.animation.idle";

        // Sprint requires both the synced sprint flag and actual movement. If the mob is sprinting
        // but standing still, it falls through to idle.
        if (entity.isSprintingEntity() && event.isMoving()) {
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals(sprintAnimName) || controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(sprintAnim);
            }
        } else if (event.isMoving()) {
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals(walkAnimName) || controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(walkAnim);
            }
        } else {
            if (controller.getCurrentAnimation() == null || !controller.getCurrentAnimation().animation().name().equals(idleAnimName) || controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(idleAnim);
            }
        }
        return PlayState.CONTINUE;
    }

    /**
     * Sets upper-body priority in this order: a running hurt animation, then the current combat
     * action animation while the attack flag is set, then a taunt animation for indices 1 to 3. In
     * every other case it clears itself and returns STOP, so only the base layer shows.
     */
    private PlayState upperBodyPredicate(AnimationState<HilichurlFighterEntity> event) {

        HilichurlFighterEntity entity = event.getAnimatable();
        AnimationController<?> controller = event.getController();
        String currentActualActionAnim = entity.getCurrentActionAnimationName();

        if (hitAnimationController != null && hitAnimationController.getAnimationState() != AnimationController.State.STOPPED) {
            if (controller.getCurrentAnimation() != null) {
                controller.setAnimation(null);
            }
            return PlayState.CONTINUE;
        }

        // Both the flag and a non-empty action name are needed. If the flag is set without a name,
        // the code falls through to the taunt check.
        if (entity.isAttackingGeckoLib() && currentActualActionAnim != null && !currentActualActionAnim.isEmpty()) {
            RawAnimation triggeredAnimEntry = RawAnimation.begin().thenPlay(currentActualActionAnim);

            // ПЕРЕВІРКА, ЧИ ВЖЕ ЦЯ АНІМАЦІЯ АКТИВНА В ЦЬОМУ КОНТРОЛЕРІ
            if (controller.getCurrentAnimation() == null ||
                    !controller.getCurrentAnimation().animation().name().equals(currentActualActionAnim) ||
                    controller.getAnimationState() == AnimationController.State.STOPPED) {
                controller.setAnimation(triggeredAnimEntry);
            }
            // Якщо анімація та сама і граюча, нічого не робимо, вона продовжить грати
            return PlayState.CONTINUE;
        }

        // Any index outside 1 to 3 leaves selectedTaunt null and falls through to the stop branch
        // below, the same as having no taunt.
        if (entity.getTauntState() > 0) {
            RawAnimation selectedTaunt = null;
            switch (entity.getTauntState()) {
                case 1: selectedTaunt = RawAnimation.begin().thenPlay("hilichurl_fighter.animation.taunt"); break;
                case 2: selectedTaunt = RawAnimation.begin().thenPlay("hilichurl_fighter.animation.taunttwo"); break;
                case 3: selectedTaunt = RawAnimation.begin().thenPlay("hilichurl_fighter.animation.tauntthree"); break;
                default: break;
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

        // Інакше керує base_controller
        if (controller.getCurrentAnimation() != null) { // Якщо контролер досі щось грає (наприклад, щойно завершений taunt)
            controller.setAnimation(null); // Зупиняємо його явно
        }
        return PlayState.STOP;
    }

    /**
     * Acts only when the value changes, so repeated calls with the same value send no network
     * message. Every sync carries all four flags with their current values.
     */
    @Override
    public void setAttackingGeckoLib(boolean attacking) {
        if (this.attackingGeckoLib != attacking) {
            this.attackingGeckoLib = attacking;

            // When an attack starts, the upper-body controller is reset. Otherwise, if the
            // previous action had the same animation name and that animation had not stopped,
            // upperBodyPredicate would see a match and not restart it from the beginning.
            if (attacking) {
                // Принудительно сбрасываем upper_body контроллер
                AnimatableInstanceCache cache = this.getAnimatableInstanceCache();
                if (cache != null) {
                    AnimationController<?> controller = cache.getManagerForId(this.getId())
                            .getAnimationControllers()
                            .get("upper_body_controller");
                    if (controller != null) {
                        controller.forceAnimationReset(); // Сброс текущей анимации
                    }
                }
            }

            // Only the server broadcasts. On the client the setter just stores the value, which is
            // also how incoming sync data can be applied without sending it back.
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, this.sprinting, this.attackingGeckoLib, leftCircling, false);
            }
        }
    }

    /**
     * Change-only, like the other flag setters. Passing 0 stops the taunt on the upper-body layer
     * once the client receives the sync.
     */
    @Override
    public void setTauntState(int index) {
        if (this.currentTauntIndex != index) {
            this.currentTauntIndex = index;
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, this.sprinting, this.attackingGeckoLib, leftCircling, false);
            }
        }
    }

    @Override
    public int getTauntState() {
        return this.currentTauntIndex;
    }

    /**
     * These must match the three cases in the upperBodyPredicate switch. Any other value would
     * play no taunt.
     */
    @Override
    public int[] getAvailableTauntStates() {
        return new int[]{1, 2, 3};
    }

    /**
     * Called by SprintAtTargetGoal on start, stop and inside its tick. The server sync is what
     * makes clients play the sprint animation.
     */
    @Override
    public void setSprinting(boolean sprint) {
        if (this.sprinting != sprint) {
            this.sprinting = sprint;
            if (!this.level().isClientSide()) {
                ModNetworking.sendEntityStateSync(this, this.currentTauntIndex, this.sprinting, this.attackingGeckoLib, leftCircling, false);
            }
        }
    }
    public boolean isSprintingEntity() {
        return this.sprinting;
    }

    /**
     * Returns a ratio rather than an absolute speed: a target speed divided by the base movement
     * attribute. With the 0.2 base from createAttributes this gives 1.0 when walking and 0.36 /
     * 0.2 = 1.8 when sprinting.
     */
    @Override
    public double getNavigationSpeedMultiplier() {
        double baseAttributeSpeed = this.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        double sprintSpeed = 0.36;
        double walkSpeed = 0.2;

        // A base speed near zero would make the division blow up, so 0.15 is used in its place.
        // For example, a walk ratio would then be 0.2 / 0.15 ≈ 1.33.
        if (baseAttributeSpeed < 0.001) {
            baseAttributeSpeed = 0.15;
        }

        // Для MoveTargetGoal (погоня) також логічно використовувати спринт, якщо він увімкнений
        if (isSprintingEntity()) {
            return sprintSpeed / baseAttributeSpeed;
        }
        return walkSpeed / baseAttributeSpeed;
    }

    public boolean isLeftCircling() {
        return this.leftCircling;
    }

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
     * Goal priorities: lower numbers run first, and equal numbers can run together unless their
     * flags conflict. Floating and the aggro reaction come first, then the club attack, then
     * cooking, camp and sprint, then leader goals and creeper avoidance, then ambient and wander,
     * then hunger and camp contribution, and finally doors and looking around. Targets go from
     * retaliation, through players, villagers and non-friendly project mobs, to nearby monsters,
     * and then prey when hungry.
     */
    @Override
    protected void registerSpecificGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(0, new AggroReactionGoal<>(this, 15));
        // Боевые цели
        this.goalSelector.addGoal(1, this.createAttackGoal());
        this.goalSelector.addGoal(2, new CookRawFoodGoal<>(this, 1.0));
        this.goalSelector.addGoal(2, new HilichurlCampGoal(this));
        // A sprint range of 5 blocks means sprinting starts only when the target is at least 5
        // blocks away. The goal itself turns sprinting off again inside 4 blocks.
        this.goalSelector.addGoal(2, new SprintAtTargetGoal(this, 5.0)); // 5.0 блоков до цели для начала спринта

        // Цели лидера и фракции
        this.goalSelector.addGoal(3, new HilichurlLeaderPatrolGoal(this, 1.0, 400)); // 20 сек
        this.goalSelector.addGoal(3, new HilichurlFollowLeaderGoal(this));


        this.goalSelector.addGoal(4, new AmbientBehaviorGoal(this));
        this.goalSelector.addGoal(4, new WanderNearCampfireGoal(this, 1.0)); // Скорость 1.0

        // Взаимодействия с окружением
        this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Creeper.class, 6.0F, 1.0, 1.2)); // Убегать от Криперов
        this.goalSelector.addGoal(5, new GenshinHungerHealGoal<>(this)); // Голод как цель с низким приоритетом
        this.goalSelector.addGoal(5, new net.telvafen.hoyocraft.entity.ai.goal.FollowerCampContributionGoal(this));
        this.goalSelector.addGoal(6, new OpenDoorGoal(this, true));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // --- Цели по цілям---
        // Приоритет 0 - Самые высокие
        // Удар в ответ
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // Игрок цель без условий
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Жители цель без условий
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        // Общая логика вражды для проектных мобов (не друзья)
        // Приоритет 1
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, GenshinEntity.class, true, potentialTarget -> {
            if (isGenshinFriend(potentialTarget)) return false;
            return true;
        }));


        // Monsters are only targeted when they are not friends, not creepers and within 8 blocks.
        // A creeper never becomes a target, which matches the avoidance goal.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true, potentialTarget -> {
            if (isGenshinFriend(potentialTarget)) return false;
            if (potentialTarget instanceof Creeper) return false;
            if (this.distanceToSqr(potentialTarget) > MONSTER_AGGRO_RANGE_SQR) return false;
            return true;
        }));

        // --- Пошук їжі (низький пріоритет) ---
        // Приоритет 3.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, potentialTarget -> {
            LivingEntity currentActualTarget = this.getTarget(); // Використовуємо this.getTarget()
            // If the mob already has a living combat target (player, monster, villager or project
            // mob), prey is ignored, so hunting never replaces a fight.
            if (currentActualTarget != null && currentActualTarget.isAlive() &&
                    (currentActualTarget instanceof Player || currentActualTarget instanceof Monster ||
                            currentActualTarget instanceof Villager || currentActualTarget instanceof GenshinEntity)) {
                return false;
            }

            // Hunts only at or below 75% health. With 73 max health the cutoff is 54.75.
            boolean isHungry = this.getHealth() <= this.getMaxHealth() * 0.75;
            if (!isHungry) {
                return false;
            }

            // Не полювати, якщо в радіусі 10 блоків лежить їжа
            Predicate<ItemEntity> isEdibleFoodItem = itemEntity ->
                    itemEntity.isAlive() &&
                            this.getEdibleItems().containsKey(itemEntity.getItem().getItem());
            // The box grows by 10 blocks on every side of the mob's hitbox. Any live dropped item
            // whose type is a key in the edible map stops the hunt, so the mob picks up food
            // first.
            List<ItemEntity> nearbyFoodItems = this.level().getEntitiesOfClass(
                    ItemEntity.class,
                    this.getBoundingBox().inflate(10.0),
                    isEdibleFoodItem
            );

            if (!nearbyFoodItems.isEmpty()) {
                return false;
            }

            // Перевірка самих мобів, якщо поруч немає їжі
            boolean isHuntableType = this.getHuntableAnimals().contains(potentialTarget.getType());
            // The prey type must be in the huntable list, and vanilla canAttack must also allow
            // the attack.
            return isHuntableType && this.canAttack(potentialTarget);

        }));
    }

    /**
     * After the parent finishes, gives each newly spawned fighter a full 100-point shield with no
     * regeneration, set only on the server. If the capability is missing, nothing is applied and a
     * message is printed.
     */
    @Override
    @Deprecated
    @Nullable
    @ApiStatus.OverrideOnly
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor levelAccessor, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData spawnData = super.finalizeSpawn(levelAccessor, difficulty, reason, spawnGroupData);

        // Логируем, что мы здесь, ТОЛЬКО на сервере
        if (!levelAccessor.isClientSide()) {
            IShield shield = this.getCapability(ShieldCapability.SHIELD_CAPABILITY);
            if (shield != null) {
                System.out.println("[FINALIZE SPAWN] Found shield capability for HilichurlFighter " + this.getId() + ". Applying default shield.");
                shield.setDefinition(ShieldDefinitions.ABYSSAL); // или другое значение по умолчанию

                shield.setMaxHealth(100f);
                shield.setCurrentHealth(100f); // Устанавливает состояние БРОНЕННОЕ

                // A regen rate of 0 together with a cooldown of 0 means the shield never refills
                // once broken.
                shield.setRegenRate(0f);
                shield.setRegenCooldown(0);

            } else {
                System.out.println("[FINALIZE SPAWN] ERROR: Shield capability was NULL for HilichurlFighter " + this.getId());
            }
        }
        return spawnData;
    }

    /**
     * The parent's attack hook returns the fighter's club attack goal, which is registered at
     * priority 1 in registerSpecificGoals.
     */
    @Override
    protected Goal createAttackGoal() {
        return new FighterClubAttackGoal(this);
    }

    /**
     * Health 73, base speed 0.2 (the divisor used in getNavigationSpeedMultiplier and the
     * jump-swing walk ratio), follow range 20, step height 2, half knockback resistance and full
     * water movement efficiency.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 73D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.FOLLOW_RANGE, 20D)
                .add(Attributes.STEP_HEIGHT, 2D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY, 1.0);
    }

    /**
     * Turns the sprint flag on while a hostile target is far away and off once the mob has closed
     * in or is stuck. It sets no flags, so it runs alongside the movement and look goals rather
     * than replacing them.
     */
    static class SprintAtTargetGoal extends Goal {
        private final HilichurlFighterEntity hilichurl;
        private final double sprintRange;
        private int pathingStuckTimer;
        private static final int MAX_PATHING_STUCK_TICKS = 60; // 3 секунды

        public SprintAtTargetGoal(HilichurlFighterEntity hilichurl, double sprintRange) {
            this.hilichurl = hilichurl;
            this.sprintRange = sprintRange;
            this.setFlags(EnumSet.noneOf(Flag.class)); // Не блокирует движение/осмотр
        }

        @Override
        public boolean canUse() {
            // Hostile here means a live player, monster, villager, iron golem or project mob. Iron
            // golems count for sprinting even though no target filter picks them.
            LivingEntity target = this.hilichurl.getTarget();
            boolean isTargetHostile = target != null && target.isAlive() &&
                    (target instanceof Player || target instanceof Monster || target instanceof Villager ||
                            target instanceof IronGolem || target instanceof GenshinEntity);

            // Starts only at 5 or more blocks (25 squared) and only when not already sprinting.
            return isTargetHostile &&
                    this.hilichurl.distanceToSqr(target) >= this.sprintRange * this.sprintRange &&
                    !this.hilichurl.isSprintingEntity(); // Начинать, только если ещё не спринтует
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.hilichurl.getTarget();
            boolean isTargetHostile = target != null && target.isAlive() &&
                    (target instanceof Player || target instanceof Monster || target instanceof Villager ||
                            target instanceof IronGolem || target instanceof GenshinEntity);
            // Keeps running only while the flag stays on. Once tick turns sprinting off, this
            // returns false and stop runs.
            return isTargetHostile && this.hilichurl.isSprintingEntity(); // Продолжать, пока спринтует
        }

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

        /**
         * Makes the goal tick every game tick rather than at the reduced goal rate, so the 60-tick
         * stuck counter counts real ticks.
         */
        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * Stops sprinting when the target dies or disappears, or when it comes within sprintRange
         * - 1 blocks (4 blocks, 16 squared). This creates a gap between the 5-block start and the
         * 4-block stop, so the flag does not flicker at the edge.
         */
        @Override
        public void tick() {
            LivingEntity target = this.hilichurl.getTarget();
            if (target == null || !target.isAlive()) {
                if (this.hilichurl.isSprintingEntity()) this.hilichurl.setSprinting(false);
                return;
            }

            if (this.hilichurl.isSprintingEntity()) {
                double distanceSqToTarget = this.hilichurl.distanceToSqr(target);

                // Если цель догнана (стала ближе, чем дистанция спринта минус 1 блок), выключить спринт
                if (distanceSqToTarget < (this.sprintRange - 1.0) * (this.sprintRange - 1.0)) {
                    this.hilichurl.setSprinting(false);
                    this.pathingStuckTimer = 0;
                    return;
                }

                // Если навигация завершена, но цель все еще далеко И спринтовали
                if (this.hilichurl.getNavigation().isDone() && distanceSqToTarget >= (this.sprintRange - 1.0) * (this.sprintRange - 1.0)) {
                    this.pathingStuckTimer++;
                    if (this.pathingStuckTimer > MAX_PATHING_STUCK_TICKS) {
                        this.hilichurl.setSprinting(false);
                    }
                } else {
                    this.pathingStuckTimer = 0;
                }
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep(); // Викликаємо логіку батьківського класу
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        return super.doHurtTarget(entity);
    }

    /**
     * Runs the parent tick first, then on the server sends dirt dust at the mob's feet while it
     * sprints on the ground. Each tick has a 50% chance to emit one particle, so about 10
     * particles per second.
     */
    @Override
    public void tick() {
        super.tick(); // Важно вызвать super.tick() в самом начале

        if (!this.level().isClientSide() && this.sprinting) {
            if (this.onGround()) {
                if (this.random.nextFloat() < 0.5f) {
                    ServerLevel serverLevel = (ServerLevel) this.level();
                    BlockParticleOption particles = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()); // Пыль из-под ног

                    serverLevel.sendParticles(particles,
                            this.getX(),
                            this.getY() + 0.1, // Чуть выше поверхности, на которой стоишь
                            this.getZ(),
                            1, // Количество
                            (this.random.nextDouble() - 0.5D) * 0.2D, // Разброс
                            0,                                       // Разброс по Y
                            (this.random.nextDouble() - 0.5D) * 0.2D, // Разброс
                            0);                                      // Скорость (заставит лететь только по разбросу)
                }
            }
        }
    }

    /**
     * On the client, event 2 picks one of three hurt animations at random and plays it on the hit
     * controller. It skips the hurt animation when the upper-body layer is playing an attack or
     * taunt, so actions are not interrupted. For event 2, the parent handler runs only when the
     * animation cache or manager is unavailable. Every other event id goes to the parent.
     */
    @Override
    public void handleEntityEvent(byte id) {
        // Событие 2 на клиенте запускает случайную анимацию получения урона
        if (id == 2) {
            if (this.level().isClientSide()) { // Логика только для клиента
                AnimatableInstanceCache cache = this.getAnimatableInstanceCache();
                if (cache == null) {
                    super.handleEntityEvent(id); // Если кеш не готов, вызываем стандартный обработчик и выходим
                    return;
                }
                AnimatableManager<?> animManager = cache.getManagerForId(this.getId());
                if (animManager == null) {
                    super.handleEntityEvent(id);
                    return;
                }

                AnimationController<?> upperBodyController = animManager.getAnimationControllers().get("upper_body_controller");
                AnimationController<?> hitController = animManager.getAnimationControllers().get("hit_controller");

                // An upper-body controller with a current animation that is not stopped means an
                // attack or taunt is active, because upperBodyPredicate clears the controller in
                // every other case.
                boolean isActionPlaying = false;
                if (upperBodyController != null &&
                        upperBodyController.getCurrentAnimation() != null &&
                        upperBodyController.getAnimationState() != AnimationController.State.STOPPED) {
                    isActionPlaying = true;
                }

                if (hitController != null && !isActionPlaying) {
                    String selectedHurtAnimationName = "";

                    // nextInt(3) returns 0, 1 or 2 with equal chance. Case 0 gives hurt, case 1
                    // gives hurttwo, and 2 falls to the default, hurtthree.
                    int randomIndex = this.random.nextInt(3); // 0, 1, or 2
                    switch (randomIndex) {
                        case 0:
                            selectedHurtAnimationName = "hilichurl_fighter.animation.hurt";
                            break;
                        case 1:
                            selectedHurtAnimationName = "hilichurl_fighter.animation.hurttwo";
                            break;
                        default:
                            selectedHurtAnimationName = "hilichurl_fighter.animation.hurtthree";
                            break;
                    }

                    if (!selectedHurtAnimationName.isEmpty()) {
                        hitController.setAnimation(RawAnimation.begin().thenPlay(selectedHurtAnimationName));
                    }
                }
            }
        } else {
            // Если это другой eventId, который мы не обрабатываем, передаем его в стандартный обработчик
            super.handleEntityEvent(id);
        }
    }

    /**
     * Registers the AFK-texture flag with a default of false, after the parent's own data entries.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_IS_USING_AFK_TEXTURE, false);
    }

    public boolean isUsingAfkTexture() {
        return this.entityData.get(DATA_IS_USING_AFK_TEXTURE);
    }

    /**
     * The value goes into vanilla synced entity data, so setting it on the server reaches tracking
     * clients without the custom sync message.
     */
    public void setUsingAfkTexture(boolean usingAfkTexture) {
        this.entityData.set(DATA_IS_USING_AFK_TEXTURE, usingAfkTexture);
        // На клиенте это значение автоматически обновится через SynchedEntityData,
        // и текстура сменится в рендерере.
    }

    /**
     * The parent handles the start first. The server then turns the AFK texture on for the length
     * of the ambient routine.
     */
    @Override
    public void onAmbientBehaviorStarted(AmbientBehaviorParameters behavior) {
        super.onAmbientBehaviorStarted(behavior); // Вызываем метод родителя
        if (!this.level().isClientSide()) { // Только на сервере меняем состояние
            this.setUsingAfkTexture(true);
        }
    }

    /**
     * The behaviour argument may be null. The texture is switched off either way once the parent
     * has handled the stop.
     */
    @Override
    public void onAmbientBehaviorStopped(@Nullable AmbientBehaviorParameters behavior) {
        super.onAmbientBehaviorStopped(behavior); // Вызываем метод родителя
        if (!this.level().isClientSide()) { // Только на сервере
            this.setUsingAfkTexture(false);
        }
    }

}
