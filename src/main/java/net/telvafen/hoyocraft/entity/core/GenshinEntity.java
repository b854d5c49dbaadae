/*
 * Serves as the common base for hostile mod mobs, pairing server-side AI state with synched entity
 * data that GeckoLib-driven clients read for animations and movement poses. On the server, aiStep
 * re-acquires a saved invasion player, ticks the shield capability and sends its state to clients
 * when it changes, counts down the ambient-behavior and patrol-signal timers, and eats held food
 * listed in edibleItems. tick clears temporary no-gravity and counts down the aggro reaction
 * cooldown. Combat actions call executeConfiguredDamage, which rotates a configured offset into
 * the mob's facing, hurts the attackable living non-friends in a cube there and adds knockback,
 * particles and sound. Subclass goals are added once through ensureSpecificGoalsRegistered,
 * reached from finalizeSpawn for new mobs and from readAdditionalSaveData for loaded ones; level,
 * leader flag, ritual flag, ambient timer and tier, and the invasion UUID are saved to NBT.
 */
package net.telvafen.hoyocraft.entity.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.entity.ai.goal.HilichurlCampGoal;
import net.telvafen.hoyocraft.entity.ai.goal.HilichurlFollowLeaderGoal;
import net.telvafen.hoyocraft.entity.ai.goal.HilichurlLeaderPatrolGoal;
import net.telvafen.hoyocraft.entity.ai.goal.WanderNearCampfireGoal;
import net.telvafen.hoyocraft.entity.ai.goal.ambient.AmbientBehaviorParameters;
import net.telvafen.hoyocraft.entity.core.combat.actions.CombatAction;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;
import net.telvafen.hoyocraft.entity.core.types.AutomatonEntity;
import net.telvafen.hoyocraft.entity.core.types.ElementalEntity;
import net.telvafen.hoyocraft.network.ModNetworking;
import net.telvafen.hoyocraft.network.packet.ShieldSyncPacket;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Subclasses supply the combat action list, their own goals, an attack goal and a navigation speed
 * multiplier; eating, shield sync, damage dealing, save data and the goal-state queries are shared
 * here.
 */
public abstract class GenshinEntity extends HoyoEntity implements GeoAnimatable {

    /**
     * Synched so clients can draw the indicator; setTarget turns it off when a held target is
     * lost, while turning it on is left to other code.
     */
    protected static final EntityDataAccessor<Boolean> SHOW_AGGRO_INDICATOR = SynchedEntityData.defineId(GenshinEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The three movement flags below default to false in defineSynchedData and are read and
     * written through the accessors at the end of the class.
     */
    protected static final EntityDataAccessor<Boolean> DATA_IS_SPRINTING = SynchedEntityData.defineId(GenshinEntity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Boolean> DATA_IS_CIRCLING_LEFT = SynchedEntityData.defineId(GenshinEntity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Boolean> DATA_IS_JUMPING_ATTACK = SynchedEntityData.defineId(GenshinEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The mob's own level number, not the world; setLevel clamps it to at least 1, while loading
     * from NBT assigns the saved value directly.
     */
    protected int entityLevel = 1;
    /**
     * Set by setTarget when a new, different target arrives and cleared when the target is lost.
     */
    private boolean needsAggroReaction = false;
    /**
     * Ticks spent holding edible food; aiStep compares it against the eat delay, and pickUpItem,
     * eating and an empty or inedible hand reset it to 0.
     */
    public int ticksSinceLastAte;
    /**
     * Counted down by one per tick in tick() on both sides; triggerAggroReactionCooldown sets it
     * to 100, which is 5 seconds at 20 ticks per second.
     */
    private int aggroReactionCooldown = 0;
    private static final int AGGRO_REACTION_DEFAULT_COOLDOWN = 100;
    /**
     * Immutable after setHuntableAnimals; empty by default, so a subclass that never calls the
     * setter hunts nothing through this list.
     */
    protected List<EntityType<?>> huntableAnimals = Collections.emptyList();
    /**
     * While true and the held item is raw cookable meat, aiStep holds the eating timer at 0 so the
     * meat is not eaten raw.
     */
    public boolean isAttemptingToCook = false;
    /**
     * Cleared by aiStep on the tick patrolSignalTicks counts down to 0; 40 ticks is 2 seconds.
     */
    public boolean isSignalingPatrol = false;
    public int patrolSignalTicks = 0;
    public static final int PATROL_SIGNAL_DURATION_TICKS = 40;
    /**
     * Maps each edible item to the fraction of max health it heals, for example 0.25F heals a
     * quarter; it drives wantsToPickUp, pickUpItem and the eating logic in aiStep.
     */
    protected Map<Item, Float> edibleItems = Collections.emptyMap();
    /**
     * Guard for ensureSpecificGoalsRegistered so the FloatGoal and subclass goals are added at
     * most once.
     */
    private boolean specificGoalsRegistered = false;
    /**
     * Saved to NBT; while it is set and the mob has no target, aiStep looks up the player with
     * this UUID every server tick.
     */
    @Nullable
    private UUID invasionTargetUUID;
    /**
     * Consecutive server ticks in which the invasion player could not be found while the mob had
     * no target; reset to 0 on re-acquisition.
     */
    private int invasionTargetLostCooldown;
    // The shield state last sent to tracking clients. Null until the first send.
    @Nullable
    private ShieldSyncPacket lastShieldSync;
    /**
     * Ticks until the next ambient behavior may run; counted down in aiStep, rerolled by
     * resetAmbientBehaviorCooldown and saved to NBT.
     */
    private int timeUntilNextAmbientBehavior = 0;
    private int currentAmbientBehaviorCooldownTier = 0; // Stores which tier is being used
    /**
     * Server-side only, written by setPerformingAmbientBehavior and read by
     * isPerformingAmbientBehavior.
     */
    private boolean isPerformingAmbientBehaviorFlag = false;
    /**
     * The cooldown is 2 minutes plus one extra minute per tier, with tiers from 0 up to
     * AMBIENT_BEHAVIOR_MAX_COOLDOWN_TIERS.
     */
    private static final int AMBIENT_BEHAVIOR_COOLDOWN_TIER_MINUTES_BASE = 2;
    private static final int AMBIENT_BEHAVIOR_COOLDOWN_TIER_MINUTES_EXTENSION = 1; // Each tier adds 1 minute
    private static final int AMBIENT_BEHAVIOR_MAX_COOLDOWN_TIERS = 3;

    /**
     * Block to heal-fraction table; unlike setEdibleItems, the setter keeps the given map itself
     * and only swaps null for an empty map.
     */
    private Map<Block, Float> edibleBlocks = Collections.emptyMap();

    public Map<Block, Float> getEdibleBlocks() {
        return edibleBlocks;
    }

    public void setEdibleBlocks(Map<Block, Float> edibleBlocks) {
        this.edibleBlocks = edibleBlocks != null ? edibleBlocks : Collections.emptyMap();
    }

    /**
     * A null target is ignored. The UUID is stored before setTarget so aiStep can re-acquire the
     * player after the live target is lost, and setTarget also raises needsAggroReaction when the
     * target is new.
     */
    public void setInvasionTarget(LivingEntity target) {
        if (target != null) {
            this.invasionTargetUUID = target.getUUID();
            this.setTarget(target); // Immediately set as current target
            this.setPersistenceRequired(); // Ensure it doesn't despawn if it was from natural spawn
        }
    }

    /**
     * Saved to NBT under NeedsCampfireRitual and exposed through the getter and setter below.
     */
    private boolean needsCampfireRitual = false;

    public boolean getNeedsToPerformCampfireRitual() {
        return this.needsCampfireRitual;
    }

    public void setNeedsToPerformCampfireRitual(boolean value) {
        this.needsCampfireRitual = value;
    }


    /**
     * Only takes effect on the server, because setPerformingAmbientBehavior returns early on the
     * client; the behavior's animation name becomes the synched action animation.
     */
    public void onAmbientBehaviorStarted(AmbientBehaviorParameters behavior) {
        // Link with GeckoLib animation system
        setPerformingAmbientBehavior(true, behavior.animationName());
    }

    /**
     * A null behavior passes a null name, which makes setPerformingAmbientBehavior clear whatever
     * action animation is current.
     */
    public void onAmbientBehaviorStopped(@Nullable AmbientBehaviorParameters behavior) {
        setPerformingAmbientBehavior(false, behavior != null ? behavior.animationName() : null);
    }

    /**
     * Subclasses return suppliers for the combat actions they can use.
     */
    public abstract List<Supplier<IGenshinAction>> getAvailableCombatActions();

    /**
     * True while an action or ambient animation plays; tick also keeps no-gravity on while it is
     * true.
     */
    protected static final EntityDataAccessor<Boolean> DATA_IS_ATTACKING_GECKOLIB =
            SynchedEntityData.defineId(GenshinEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Empty string means no action animation; getCurrentActionAnimationName turns that into null
     * for callers.
     */
    protected static final EntityDataAccessor<String> DATA_CURRENT_ACTION_ANIMATION_NAME =
            SynchedEntityData.defineId(GenshinEntity.class, EntityDataSerializers.STRING);

    /**
     * Saved to NBT; the patrol and campfire ritual queries return false unless it is true, and the
     * follow-leader query returns false when it is true.
     */
    private boolean isLeader = false; // Internal logic flag

    public boolean isLeader() {
        return isLeader;
    }



    /**
     * Called once, right after the FloatGoal is added at priority 0, from
     * ensureSpecificGoalsRegistered.
     */
    protected abstract void registerSpecificGoals();

    public abstract double getNavigationSpeedMultiplier();

    /**
     * Loot pickup is enabled so vanilla's item pickup can reach wantsToPickUp and the pickUpItem
     * override below.
     */
    public GenshinEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setCanPickUpLoot(true);
    }

    /**
     * Hook for subclasses; executeConfiguredDamage calls it once per target before hurting that
     * target, and the base version returns the configured amount unchanged.
     */
    protected float getModifiedDamage(float baseDamageAmount, CombatAction.DamageEventConfig damageConfig) {
        return baseDamageAmount;
    }

    /**
     * tick() keeps no-gravity on only for mobs that return true here or while the attacking
     * animation flag is set.
     */
    protected boolean naturallyHasNoGravity() {
        return false;
    }

    /**
     * super must run first so the parent's entries exist; every accessor declared in this class
     * gets its default here, with an empty string as the no-animation name.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SHOW_AGGRO_INDICATOR, Boolean.FALSE);

        builder.define(DATA_CURRENT_ACTION_ANIMATION_NAME, "");
        builder.define(DATA_IS_ATTACKING_GECKOLIB, false);

        // Synched movement state data
        builder.define(DATA_IS_SPRINTING, false);
        builder.define(DATA_IS_CIRCLING_LEFT, false);
        builder.define(DATA_IS_JUMPING_ATTACK, false);
    }

    public boolean isAttackingGeckoLib() {
        return this.entityData.get(DATA_IS_ATTACKING_GECKOLIB);
    }

    /**
     * Writes the synched flag, so a change made on the server reaches tracking clients.
     */
    public void setAttackingGeckoLib(boolean isAttacking) {
        this.entityData.set(DATA_IS_ATTACKING_GECKOLIB, isAttacking);
        if (!this.level().isClientSide()) {
        }
    }

    /**
     * Only the server writes the synched name, with null stored as an empty string, and also
     * raises the attacking flag so the animation controllers leave idle or walk.
     */
    public void playAnimation(String animationName) {
        System.out.println("[GenshinEntity " + this.getId() + (this.level().isClientSide() ? " CLIENT" : " SERVER") + "] playAnimation called with: " + animationName);

        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_CURRENT_ACTION_ANIMATION_NAME, animationName == null ? "" : animationName);
            this.setAttackingGeckoLib(true);
        }
    }

    /**
     * Clears only the name; the attacking flag stays as it is, whereas
     * setPerformingAmbientBehavior clears both.
     */
    public void stopCurrentActionAnimation() {
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_CURRENT_ACTION_ANIMATION_NAME, "");
        }
    }

    /**
     * Readable on either side; an empty or missing name comes back as null.
     */
    @Nullable
    public String getCurrentActionAnimationName() {
        String animName = this.entityData.get(DATA_CURRENT_ACTION_ANIMATION_NAME);
        if (this.level().isClientSide()) {
        }
        return (animName == null || animName.isEmpty()) ? null : animName;
    }

    /**
     * Damage handling is vanilla's; the result of super.hurt is returned unchanged so callers
     * still learn whether the hit landed.
     */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        boolean damageWasActuallyTaken = super.hurt(source, amount); // Call super

        if (damageWasActuallyTaken && !this.level().isClientSide()) { // Ensure it's server-side and damage happened
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity livingAttacker) {
                // Abyssal, elemental and automaton entities call their allies, only on the server,
                // only when damage was actually taken, and only when the causing entity is a
                // living non-friend. getEntity gives the shooter for projectiles.
                if (!isGenshinFriend(livingAttacker)) {
                    // The else-if chain means a mob matching more than one of these types alerts
                    // only through the first match.
                    if (this instanceof AbyssalEntity abyssalSelf) abyssalSelf.alertNearbyAllies(livingAttacker);
                    else if (this instanceof ElementalEntity elementalSelf) elementalSelf.alertNearbyAllies(livingAttacker);
                    else if (this instanceof AutomatonEntity automatonSelf) automatonSelf.alertNearbyAllies(livingAttacker);
                }
            }
        }

        return damageWasActuallyTaken;
    }

    /**
     * Server-only. Targets are found in a cube placed relative to the mob's facing, then each one
     * that passes canAttack is hurt once with a mob-attack source and, if the hit lands, pushed
     * away and given the configured hit effects.
     */
    public void executeConfiguredDamage(CombatAction.DamageEventConfig damageConfig, LivingEntity mainTarget) {
        if (level().isClientSide) return;

        Vec3 lookAngle = this.getLookAngle();
        // The offset's z runs along the full look vector, so pitch tilts it, x runs along the
        // horizontal perpendicular (-lookZ, 0, lookX) and y is world up. Facing (0,0,1) with
        // offset (1,0,2): look times 2 is (0,0,2), the perpendicular (-1,0,0) times 1 is (-1,0,0),
        // so the center is at position plus (-1,0,2). Looking straight up, the perpendicular has
        // no length and normalize yields zero, so x drops out.
        Vec3 damageCenterOffsetRotated = lookAngle.scale(damageConfig.damageCenterOffset().z())
                .add(new Vec3(-lookAngle.z, 0, lookAngle.x).normalize().scale(damageConfig.damageCenterOffset().x))
                .add(new Vec3(0, 1, 0).scale(damageConfig.damageCenterOffset().y));

        Vec3 actualDamageCenter = this.position().add(damageCenterOffsetRotated);
        // A cube, not a sphere, of side twice the radius: aoeRadius 1.5 gives a 3 by 3 by 3 box,
        // so targets in the corners are hit too.
        AABB damageBox = AABB.ofSize(actualDamageCenter, damageConfig.aoeRadius() * 2, damageConfig.aoeRadius() * 2, damageConfig.aoeRadius() * 2);

        // Dead entities, the mob itself and Genshin friends are removed here; canAttack is checked
        // separately for each remaining entity.
        List<LivingEntity> nearbyEntities = this.level().getEntitiesOfClass(LivingEntity.class, damageBox,
                e -> e.isAlive() && e != this && !this.isGenshinFriend(e)
        );

        for (LivingEntity nearbyEntity : nearbyEntities) {

            if (this.canAttack(nearbyEntity)) {
                float calculatedDamageAmount = this.getModifiedDamage(damageConfig.damageAmount(), damageConfig);

                // Because the source names this mob, a struck GenshinEntity runs its own hurt
                // override and may alert its allies.
                boolean damageSuccessfullyApplied = nearbyEntity.hurt(this.damageSources().mobAttack(this), calculatedDamageAmount);

                if (damageSuccessfullyApplied) {
                    // --- Apply Generic Knockback ---
                    double dX = nearbyEntity.getX() - this.getX();
                    double dZ = nearbyEntity.getZ() - this.getZ();
                    // Normalize so the knockback strength values act as direct forces
                    double distHorizontal = Math.sqrt(dX * dX + dZ * dZ);
                    // Below this distance the mobs count as stacked and no usable direction
                    // exists.
                    if (distHorizontal > 0.0001) { // Avoid division by zero if entities are at the exact same spot
                        dX /= distHorizontal;
                        dZ /= distHorizontal;
                    } else { // Random direction if somehow at exact same spot
                        // Each component lies between -0.05 and 0.05 and is not normalized, so the
                        // push in this case is much weaker than the configured strength.
                        dX = (this.getRandom().nextDouble() - 0.5) * 0.1;
                        dZ = (this.getRandom().nextDouble() - 0.5) * 0.1;
                    }

                    // Knockback is added to the target's current velocity rather than replacing
                    // it, and the vertical part is added straight up regardless of direction.
                    nearbyEntity.setDeltaMovement(
                            nearbyEntity.getDeltaMovement().x + dX * damageConfig.knockbackHorizontalStrength(),
                            nearbyEntity.getDeltaMovement().y + damageConfig.knockbackVerticalStrength(),
                            nearbyEntity.getDeltaMovement().z + dZ * damageConfig.knockbackHorizontalStrength()
                    );

                    // --- Optional visual/sound effects for being hit ---
                    if (damageConfig.particleOnHitOptions() != null && damageConfig.particleOnHitCount() > 0) {
                        // Spawn particles using the provided options
                        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) { // Particles are best handled server-side for broadcast
                            // Spread is half the target's width sideways and a quarter of its
                            // height vertically, each times the configured factor: a 0.6-wide
                            // target with factor 1 gets 0.3 on x and z.
                            serverLevel.sendParticles(
                                    damageConfig.particleOnHitOptions(),
                                    nearbyEntity.getX(), nearbyEntity.getY() + nearbyEntity.getBbHeight() * 0.5, nearbyEntity.getZ(), // Centered on target
                                    damageConfig.particleOnHitCount(),
                                    nearbyEntity.getBbWidth() * 0.5 * damageConfig.particleOnHitSpread(), // X-spread based on target width
                                    nearbyEntity.getBbHeight() * 0.25 * damageConfig.particleOnHitSpread(), // Y-spread based on target height
                                    nearbyEntity.getBbWidth() * 0.5 * damageConfig.particleOnHitSpread(), // Z-spread based on target width
                                    damageConfig.particleOnHitSpeed()
                            );
                        }
                    }
                    // Played at the target's position with no excluded player, so every nearby
                    // player hears it; both event and source must be set.
                    if (damageConfig.soundOnHitEvent() != null && damageConfig.soundOnHitSource() != null) {
                        nearbyEntity.level().playSound(
                                null, // player entity to not play for (null means plays for everyone in range)
                                nearbyEntity.getX(), nearbyEntity.getY(), nearbyEntity.getZ(),
                                damageConfig.soundOnHitEvent(),
                                damageConfig.soundOnHitSource(),
                                damageConfig.soundOnHitVolume(),
                                damageConfig.soundOnHitPitch()
                        );
                    }
                }
            }
        }
    }

    /**
     * List.copyOf makes an immutable copy and rejects null elements; a null list becomes empty.
     */
    protected void setHuntableAnimals(List<EntityType<?>> animals) {
        this.huntableAnimals = animals != null ? List.copyOf(animals) : Collections.emptyList();
    }

    /**
     * Map.copyOf makes an immutable copy and rejects null keys or values; a null map becomes
     * empty.
     */
    protected void setEdibleItems(Map<Item, Float> items) {
        this.edibleItems = items != null ? Map.copyOf(items) : Collections.emptyMap();
    }

    /**
     * Only the item type is checked; stack size and components make no difference.
     */
    public boolean wantsToPickUp(ItemStack stack) {
        return edibleItems.containsKey(stack.getItem());
    }

    public List<EntityType<?>> getHuntableAnimals() {
        return huntableAnimals;
    }

    public Map<Item, Float> getEdibleItems() {
        return edibleItems;
    }

    /**
     * Checks if the given LivingEntity target is considered a "Genshin Friend"
     * of this GenshinEntity. This logic should be defined in specific subclasses.
     *
     * @param target The LivingEntity to check against.
     * @return true if the target is a friend, false otherwise.
     */
    public boolean isGenshinFriend(LivingEntity target) {
        // Default: nobody is a friend. Concrete classes override this with their specific logic.
        return false;
    }

    /**
     * Returns the mob's own level number, distinct from level(), which returns the world.
     */
    public int getLevel() {
        return entityLevel;
    }

    /**
     * Any value below 1 is raised to 1: setLevel(0) and setLevel(-5) both give 1.
     */
    public void setLevel(int level) {
        this.entityLevel = Math.max(1, level);
    }

    /**
     * The invasion UUID is written only when set, so its absence on load leaves the field as it
     * is.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag pCompound) {
        super.addAdditionalSaveData(pCompound);
        pCompound.putInt("EntityLevel", this.entityLevel);
        pCompound.putBoolean("IsLeader", this.isLeader);
        pCompound.putBoolean("NeedsCampfireRitual", this.needsCampfireRitual);
        pCompound.putInt("TimeUntilNextAmbientBehavior", this.timeUntilNextAmbientBehavior);
        pCompound.putInt("AmbientBehaviorCooldownTier", this.currentAmbientBehaviorCooldownTier);
        if (this.invasionTargetUUID != null) {
            pCompound.putUUID("InvasionTargetUUID", this.invasionTargetUUID);
        }
    }

    /**
     * A missing key leaves most fields at their current values, but IsLeader falls back to false,
     * the tier to 0, and a missing ambient timer is rerolled. The roll runs before the tier is
     * read, so a saved tier replaces the rolled one. Goals are ensured last because loaded mobs do
     * not go through finalizeSpawn.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag pCompound) {
        super.readAdditionalSaveData(pCompound);
        if (pCompound.contains("EntityLevel")) {
            this.entityLevel = pCompound.getInt("EntityLevel");
        }
        if (pCompound.contains("IsLeader")) {
            this.isLeader = pCompound.getBoolean("IsLeader");
        } else {
            this.isLeader = false; // Default if missing
        }

        if (pCompound.contains("NeedsCampfireRitual")) {
            this.needsCampfireRitual = pCompound.getBoolean("NeedsCampfireRitual");
        }

        if (pCompound.contains("TimeUntilNextAmbientBehavior")) {
            this.timeUntilNextAmbientBehavior = pCompound.getInt("TimeUntilNextAmbientBehavior");
        } else {
            // If not present (e.g., older save, or first load for this entity), set a new random cooldown
            resetAmbientBehaviorCooldown(true); // true for initial setup
        }
        if (pCompound.contains("AmbientBehaviorCooldownTier")) {
            this.currentAmbientBehaviorCooldownTier = pCompound.getInt("AmbientBehaviorCooldownTier");
        } else {
            this.currentAmbientBehaviorCooldownTier = 0;
        }
        // hasUUID matches the int-array form that putUUID writes.
        if (pCompound.hasUUID("InvasionTargetUUID")) {
            this.invasionTargetUUID = pCompound.getUUID("InvasionTargetUUID");
        }

        // Fallback in case the specific goals were not registered yet
        ensureSpecificGoalsRegistered();
    }

    public boolean isShowingAggroIndicator() {
        return this.entityData.get(SHOW_AGGRO_INDICATOR);
    }

    /**
     * Written on the server, the value reaches tracking clients through entity data.
     */
    public void setShowAggroIndicator(boolean showIndicator) {
        this.entityData.set(SHOW_AGGRO_INDICATOR, showIndicator);
    }

    public boolean isNeedsAggroReaction() {
        return needsAggroReaction;
    }

    public void setNeedsAggroReaction(boolean needsAggroReaction) {
        this.needsAggroReaction = needsAggroReaction;
    }

    /**
     * The old target is read before super.setTarget replaces it. A new, different non-null target
     * raises needsAggroReaction; the same target again changes nothing; going from a target to
     * null clears the reaction flag and the indicator; null to null changes nothing. This method
     * never turns the indicator on.
     */
    @Override
    public void setTarget(@Nullable LivingEntity pTarget) {
        LivingEntity oldTarget = this.getTarget(); // Call it once at the beginning
        super.setTarget(pTarget); // Call super

        boolean targetsAreTheSame = java.util.Objects.equals(pTarget, oldTarget);

        boolean shouldActuallyBecomeAggroReady = false;

        if (pTarget != null) {
            if (!targetsAreTheSame) { // Only react to a target that differs from the old one
                shouldActuallyBecomeAggroReady = true;
            }
        } else if (oldTarget != null) { // Losing the target clears the aggro state
            this.setNeedsAggroReaction(false);
            this.setShowAggroIndicator(false);
        }

        if (shouldActuallyBecomeAggroReady) {
            this.setNeedsAggroReaction(true);
        }
    }

    /**
     * Subclasses build the goal that carries out their attacks.
     */
    protected abstract Goal createAttackGoal();

    /**
     * Returning true makes vanilla's despawn check treat these mobs as persistent.
     */
    public boolean isPersistenceRequired() {
        return true;
    }

    /**
     * Server-only. Heal amount is max health times the fraction: 20 max health with 0.25 heals 5.
     * Pitch is 1.0 plus the difference of two random floats times 0.2, so it lies between 0.8 and
     * 1.2.
     */
    public void eatFoodItem(ItemStack foodStack, float healAmountPercent) {
        if (!this.level().isClientSide()) {
            // Play eat sound
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EAT, this.getSoundSource(), 1.0F, 1.0F + (this.getRandom().nextFloat() - this.getRandom().nextFloat()) * 0.2F);

            if (this.level() instanceof ServerLevel) {
                ((ServerLevel) this.level()).sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + this.getBbHeight() / 2.0, this.getZ(), 7, 0.5, 0.3, 0.5, 0.1);
            }

            float amountToHeal = this.getMaxHealth() * healAmountPercent;
            this.heal(amountToHeal);
        }
    }

    /**
     * Takes one item from the ground stack into the main hand: from a ground stack of 3 apples
     * with an empty hand, the hand gets 1 and the ground keeps 2. The equipped food is marked as a
     * guaranteed drop and the eating timer restarts.
     */
    @Override
    protected void pickUpItem(ItemEntity itemEntity) {
        ItemStack itemstack = itemEntity.getItem();
        ItemStack currentItemInMainHand = this.getItemBySlot(EquipmentSlot.MAINHAND);

        if (this.wantsToPickUp(itemstack)) { // wantsToPickUp checks edibleItems
            // Take the item if the hand is empty, or if the new item is food
            // and what is currently held is not edible by us.
            boolean shouldTakeItem = currentItemInMainHand.isEmpty() ||
                    (itemstack.has(DataComponents.FOOD) && !edibleItems.containsKey(currentItemInMainHand.getItem())); // Prefer new food if current isn't ours

            if (shouldTakeItem) {
                // split(1) shrinks the ground stack in place, which is why the stack is checked
                // for emptiness below.
                ItemStack stackToEquip = itemstack.split(1);
                if (!currentItemInMainHand.isEmpty()) {
                    // The previous hand item is dropped into the world before being replaced.
                    this.spawnAtLocation(currentItemInMainHand);
                }
                this.setItemSlot(EquipmentSlot.MAINHAND, stackToEquip);
                this.setGuaranteedDrop(EquipmentSlot.MAINHAND);
                this.ticksSinceLastAte = 0;

                if (itemstack.isEmpty()) {
                    itemEntity.discard();
                } else {
                    itemEntity.setItem(itemstack);
                }
                this.onItemPickup(itemEntity);
            }
        } else {
            super.pickUpItem(itemEntity);
        }
    }

    /**
     * Immutable; raw meats in this set wait while the mob is trying to cook and otherwise are
     * eaten after a shorter delay.
     */
    public static final Set<Item> COOKABLE_RAW_MEATS = Set.of(
            Items.BEEF, Items.PORKCHOP, Items.MUTTON, Items.CHICKEN, Items.RABBIT, Items.COD, Items.SALMON);

    /**
     * Runs after vanilla's aiStep; everything below is server-only: invasion re-acquisition,
     * shield tick and sync, ambient countdown, patrol signal countdown, then eating.
     */
    @Override
    public void aiStep() {
        super.aiStep();

        if (!this.level().isClientSide()) {
            // --- Invasion target re-acquisition ---
            if (this.getTarget() == null && this.invasionTargetUUID != null) {
                Player potentialTarget = this.level().getPlayerByUUID(this.invasionTargetUUID);
                if (potentialTarget != null && potentialTarget.isAlive()) {
                    this.setTarget(potentialTarget);
                    this.invasionTargetLostCooldown = 0;
                } else {
                    invasionTargetLostCooldown++;
                    // The UUID is dropped on the 601st consecutive tick without finding the
                    // player, counting only ticks in which the mob has no target.
                    if (invasionTargetLostCooldown > 600) { // 30 seconds grace period
                        this.invasionTargetUUID = null;
                        this.invasionTargetLostCooldown = 0;
                    }
                }
            }

            // The capability may be absent, in which case no shield tick or sync happens.
            IShield shield = this.getCapability(ShieldCapability.SHIELD_CAPABILITY);
            if (shield != null) {
                shield.tick();
                // Comparing with the last send catches every change since the previous tick, from
                // a command, a hit, regen or the spawn default, so clients get each new state once.
                ShieldSyncPacket sync = new ShieldSyncPacket(this.getId(), shield.getDefinition().id(), shield.getCurrentHealth(), shield.getMaxHealth());
                if (!sync.equals(this.lastShieldSync)) {
                    this.lastShieldSync = sync;
                    ModNetworking.sendShieldSync(this, sync);
                }
            }

            // Stops at 0 rather than going negative; getTimeUntilNextAmbientBehavior exposes the
            // value.
            if (this.timeUntilNextAmbientBehavior > 0) {
                this.timeUntilNextAmbientBehavior--; // Decrement ambient behavior cooldown
            }

            // Counted down once per tick; starting from 40, isSignalingPatrol turns false 40
            // server ticks later.
            if (this.patrolSignalTicks > 0) {
                this.patrolSignalTicks--;
                if (this.patrolSignalTicks == 0) {
                    this.isSignalingPatrol = false;
                }
            }

            // --- Eating logic ---
            if (this.isAlive() && this.isEffectiveAi()) {
                ItemStack itemToEat = this.getItemBySlot(EquipmentSlot.MAINHAND);
                boolean isHoldingEdibleFood = !itemToEat.isEmpty() && edibleItems.containsKey(itemToEat.getItem());

                if (isHoldingEdibleFood) {
                    boolean isRawCookableMeat = COOKABLE_RAW_MEATS.contains(itemToEat.getItem());

                    // Scenario: Holding cookable RAW MEAT
                    if (isAttemptingToCook && isRawCookableMeat) {
                        this.ticksSinceLastAte = 0; // Keep timer reset, waiting for cook
                    } else {
                        // Not trying to cook it, or not raw cookable meat
                        this.ticksSinceLastAte++;

                        // Raw cookable meat that is not being cooked waits 40 ticks (2 seconds);
                        // any other edible item waits 60 ticks (3 seconds).
                        int eatDelayTicks = (isRawCookableMeat && !isAttemptingToCook) ? 40 : 60;

                        if (this.ticksSinceLastAte >= eatDelayTicks) {
                            Float healAmountPercent = edibleItems.get(itemToEat.getItem());
                            if (healAmountPercent != null) {
                                this.eatFoodItem(itemToEat.copy(), healAmountPercent); // Pass a copy; eatFoodItem only applies effects

                                // Consume the item in hand
                                ItemStack remainingStack = itemToEat.finishUsingItem(level(), this);
                                this.setItemSlot(EquipmentSlot.MAINHAND, remainingStack);
                                this.ticksSinceLastAte = 0; // Reset timer
                            }
                        } else if (this.ticksSinceLastAte > eatDelayTicks - 20 && this.random.nextFloat() < 0.1f) { // 10% chance per tick during the last second
                            if (this.level() instanceof ServerLevel) {
                                ((ServerLevel) this.level()).sendParticles(
                                        new ItemParticleOption(ParticleTypes.ITEM, itemToEat),
                                        this.getX(), this.getY() + this.getBbHeight() / 2.0, this.getZ(),
                                        7, 0.5, 0.3, 0.5, 0.1
                                );
                            }
                            // Play eat sound during the "anticipation"
                            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                    SoundEvents.GENERIC_EAT, this.getSoundSource(), 1.0F, 1.0F + (this.getRandom().nextFloat() - this.getRandom().nextFloat()) * 0.2F);
                        }
                    }
                } else {
                    // Not holding any edible item
                    this.ticksSinceLastAte = 0;
                }
            }

        } // End of if (!this.level().isClientSide())
    }

    /**
     * New mobs get their goals here; the ambient timer is rolled with the shorter initial tier
     * range so freshly spawned mobs act sooner.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty, MobSpawnType pReason, @Nullable SpawnGroupData pSpawnGroupData) {
        SpawnGroupData spawndata = super.finalizeSpawn(pLevel, pDifficulty, pReason, pSpawnGroupData);

        // Register specific goals
        ensureSpecificGoalsRegistered();

        if (!this.level().isClientSide())
            resetAmbientBehaviorCooldown(true); // true for initial, allowing more variance

        return spawndata;
    }

    /**
     * Server-only. Sums a 2400-tick base, 1200 ticks per tier and a jitter of -600 to 599 ticks,
     * then applies a 1200-tick floor with 0 to 199 extra ticks.
     */
    public void resetAmbientBehaviorCooldown(boolean isInitialSpawn) {
        if (this.level().isClientSide()) return;

        int baseCooldownTicks = 20 * (60 * AMBIENT_BEHAVIOR_COOLDOWN_TIER_MINUTES_BASE); // Base: 2 minutes minimum

        if (isInitialSpawn) {
            // For initial spawn, only the lower tiers (0 or 1)
            currentAmbientBehaviorCooldownTier = this.random.nextInt(AMBIENT_BEHAVIOR_COOLDOWN_TIER_MINUTES_BASE);
        } else {
            // For subsequent resets, use the full defined range of tiers
            currentAmbientBehaviorCooldownTier = this.random.nextInt(AMBIENT_BEHAVIOR_MAX_COOLDOWN_TIERS + 1); // Results in 0-3
        }

        // Add minutes for the chosen tier
        int additionalCooldownForTierTicks = currentAmbientBehaviorCooldownTier * AMBIENT_BEHAVIOR_COOLDOWN_TIER_MINUTES_EXTENSION * 60 * 20; // tier * minutes_per_tier * seconds_per_min * ticks_per_sec

        // Example: tier 2 gives 2400 + 2400 = 4800 ticks before jitter; a jitter of +300 makes
        // 5100 ticks, about 4.25 minutes.
        this.timeUntilNextAmbientBehavior = baseCooldownTicks + additionalCooldownForTierTicks;

        // Random jitter of +/- 30 seconds
        int jitterTicks = random.nextInt(1200) - 600;
        this.timeUntilNextAmbientBehavior += jitterTicks;
        // The replacement adds up to 199 random ticks so mobs hitting the floor do not all act on
        // the same tick.
        if (this.timeUntilNextAmbientBehavior < 60 * 20) { // Ensure it's at least 1 minute after jitter
            this.timeUntilNextAmbientBehavior = 60 * 20 + this.random.nextInt(200);
        }
    }

    public int getTimeUntilNextAmbientBehavior() {
        return this.timeUntilNextAmbientBehavior;
    }

    // Registers the specific goals once, e.g. after spawning or as a fallback when loading
    protected void ensureSpecificGoalsRegistered() {
        // The goals are registered at most once per instance. Goals are not saved, so neither is
        // the flag, and a mob loaded from a save registers its goals again.
        if (!this.specificGoalsRegistered) {
            // Add FloatGoal for all Genshin entities
            this.goalSelector.addGoal(0, new FloatGoal(this));
            // FloatGoal is added first at priority 0, ahead of the subclass goals registered here.
            registerSpecificGoals();
            this.specificGoalsRegistered = true;
        }
    }

    /**
     * Only assigns the flag; it reaches NBT through addAdditionalSaveData.
     */
    public void setLeader(boolean leader) {
        if (this.isLeader != leader) { // Only act on change
            this.isLeader = leader;

        }
    }


    /**
     * On the server, no-gravity set for an attack is removed once the attacking flag drops, unless
     * the mob naturally floats. The aggro cooldown is counted on both sides.
     */
    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) { // Server-side logic
            // Remove temporary, un-controlled no-gravity
            if (this.isNoGravity() && !this.naturallyHasNoGravity() && !this.isAttackingGeckoLib()) {
                this.setNoGravity(false);
            }
        }
        if (this.aggroReactionCooldown > 0) {
            this.aggroReactionCooldown--;
        }
    }

    /**
     * True once the cooldown has run out; after triggerAggroReactionCooldown it becomes true again
     * 100 ticks later.
     */
    public boolean canStartAggroReaction() {
        return this.aggroReactionCooldown <= 0;
    }

    public void triggerAggroReactionCooldown() {
        this.aggroReactionCooldown = AGGRO_REACTION_DEFAULT_COOLDOWN;
    }


    @Override
    public void die(net.minecraft.world.damagesource.DamageSource damageSource) {
        super.die(damageSource);

    }

    @Override
    public void startSeenByPlayer(ServerPlayer pPlayer) {
        super.startSeenByPlayer(pPlayer);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer pPlayer) {
        super.stopSeenByPlayer(pPlayer);
    }

    /**
     * markHurt flags the entity so vanilla sends its changed velocity to clients, useful after
     * code moves it directly.
     */
    public void triggerHurtMarkedForSync() {
        this.markHurt();
    }

    // Get the current target position of an active LeaderPatrolGoal
    @Nullable
    public Vec3 getLeaderPatrolGoalTargetPosition() {
        // Non-leaders have no patrol target, so they return null without searching.
        if (this.goalSelector == null || !this.isLeader()) { // Can only have one if leader
            return null;
        }
        // The first HilichurlLeaderPatrolGoal found decides the result: its current leg target
        // while running, null otherwise.
        for (WrappedGoal wrappedGoal : this.goalSelector.getAvailableGoals()) {
            net.minecraft.world.entity.ai.goal.Goal goal = wrappedGoal.getGoal();
            if (goal instanceof HilichurlLeaderPatrolGoal) {
                // Check if this specific goal instance is running
                if (wrappedGoal.isRunning()) {
                    return ((HilichurlLeaderPatrolGoal) goal).getCurrentLegTargetPos();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public boolean isLeaderActivelyPatrolling() {
        if (this.goalSelector == null || !this.isLeader()) return false;
        for (WrappedGoal wrappedGoal : this.goalSelector.getAvailableGoals()) {
            if (wrappedGoal.getGoal() instanceof HilichurlLeaderPatrolGoal) {
                // Counts as patrolling only when the goal is running and navigation still has a
                // path to follow.
                return wrappedGoal.isRunning() && !this.getNavigation().isDone(); // Check if it's running and actually navigating
            }
        }
        return false;
    }

    public boolean isSignalingPatrol() {
        // Unsynced server-side flag
        return this.isSignalingPatrol;
    }

    public boolean isPatrolGoalActive() {
        if (this.goalSelector == null || !this.isLeader()) return false;
        for (WrappedGoal wrappedGoal : this.goalSelector.getAvailableGoals()) {
            if (wrappedGoal.getGoal() instanceof HilichurlLeaderPatrolGoal) {
                // Unlike isLeaderActivelyPatrolling, this ignores whether navigation has finished.
                return wrappedGoal.isRunning(); // Check if the goal is currently active
            }
        }
        return false;
    }

    public boolean isFollowingLeaderGoalActive() {
        // Followers only: a leader always gets false here.
        if (this.goalSelector == null || this.isLeader()) return false;
        for (WrappedGoal wrappedGoal : this.goalSelector.getAvailableGoals()) {
            if (wrappedGoal.getGoal() instanceof HilichurlFollowLeaderGoal) {
                return wrappedGoal.isRunning();
            }
        }
        return false;
    }

    public boolean isCampfireRitualGoalActive() {
        // Only leaders report the campfire ritual goal as active.
        if (this.goalSelector == null || !this.isLeader()) return false;
        for (WrappedGoal wrappedGoal : this.goalSelector.getAvailableGoals()) {
            if (wrappedGoal.getGoal() instanceof HilichurlCampGoal) {
                return wrappedGoal.isRunning();
            }
        }
        return false;
    }

    public boolean isWanderingNearCampfire() {
        // Any mob, leader or not, can report this; the first matching goal decides.
        if (this.goalSelector == null) return false;
        for (WrappedGoal wrappedGoal : this.goalSelector.getAvailableGoals()) {
            if (wrappedGoal.getGoal() instanceof WanderNearCampfireGoal) {
                return wrappedGoal.isRunning();
            }
        }
        return false;
    }


    /**
     * Static and server-only, returning empty on the client. The horizontal half-size is the
     * radius truncated to an int and the vertical half-size is half of it, at least 1: radius 16.0
     * gives 16 and 8, radius 1.5 gives 1 and 1. findClosestMatch returns the match nearest to the
     * mob's block position.
     */
    public static Optional<BlockPos> findClosestLitCampfire(LivingEntity mob, double searchRadiusBlocks) {
        if (mob.level().isClientSide()) return Optional.empty(); // AI runs server-side

        // Calculate search bounds based on radius
        int searchCubeHalfSize = (int) searchRadiusBlocks; // Search radius in blocks
        int verticalSearchRange = (int) (searchRadiusBlocks / 2.0); // Search fewer blocks vertically
        if (verticalSearchRange < 1) verticalSearchRange = 1;

        // Use Minecraft's BlockPos.findClosestMatch to find the nearest lit campfire
        return BlockPos.findClosestMatch(mob.blockPosition(), searchCubeHalfSize, verticalSearchRange, pos -> {
            BlockState blockState = mob.level().getBlockState(pos);
            boolean isRecognizedBlock = blockState.is(Blocks.CAMPFIRE) || blockState.is(ModBlocks.HILICHURL_CAMPFIRE.get());
            // Both vanilla and mod campfires count, but only when they carry the LIT property and
            // it is true.
            return isRecognizedBlock && blockState.hasProperty(CampfireBlock.LIT) && blockState.getValue(CampfireBlock.LIT);
        });
    }

    /**
     * An empty list means the mob has no ambient behaviors.
     */
    public List<AmbientBehaviorParameters> getAmbientBehaviors() {
        // Default: no ambient behaviors. Subclasses override.
        return Collections.emptyList();
    }

    /**
     * Server-only. Starting with a name writes it and raises the attacking flag. Otherwise the
     * animation is cleared only if the current name matches the given one or the name is null, so
     * stopping ambient "sit" after a combat action set "slash" leaves "slash" playing. A start
     * call with a null name also falls into the clearing branch.
     */
    public void setPerformingAmbientBehavior(boolean performing, @Nullable String animationName) {
        if (this.level().isClientSide()) {
            // GeckoLib animations are triggered on the client via DATA_CURRENT_ACTION_ANIMATION_NAME.
            return;
        }
        this.isPerformingAmbientBehaviorFlag = performing;
        if (performing && animationName != null) {
            this.entityData.set(DATA_CURRENT_ACTION_ANIMATION_NAME, animationName);
            this.setAttackingGeckoLib(true); // Make the animation controllers switch away from idle/walk
        } else if (java.util.Objects.equals(this.entityData.get(DATA_CURRENT_ACTION_ANIMATION_NAME), animationName) || animationName == null) {
            this.stopCurrentActionAnimation(); // Sets anim name to empty
            this.setAttackingGeckoLib(false);
        }
    }

    public boolean isPerformingAmbientBehavior() {
        // This flag is server-side, for AI logic.
        return this.isPerformingAmbientBehaviorFlag;
    }

    // Accessors for the synched movement states
    public boolean isSprinting() {
        // These override Entity's sprint accessors, so sprint state read or written through them
        // uses this synched flag.
        return this.entityData.get(DATA_IS_SPRINTING);
    }

    public void setSprinting(boolean sprinting) {
        this.entityData.set(DATA_IS_SPRINTING, sprinting);
    }

    public boolean isCirclingLeft() {
        return this.entityData.get(DATA_IS_CIRCLING_LEFT);
    }

    /**
     * Pairs with isCirclingLeft; both use the same synched flag.
     */
    public void setLeftCircling(boolean circlingLeft) {
        this.entityData.set(DATA_IS_CIRCLING_LEFT, circlingLeft);
    }

    public boolean isJumpingAttack() {
        return this.entityData.get(DATA_IS_JUMPING_ATTACK);
    }

    public void setJumpingAttack(boolean jumpingAttack) {
        this.entityData.set(DATA_IS_JUMPING_ATTACK, jumpingAttack);
    }
}
