// Stand-in for Minecraft's LivingEntity: health, attributes, damage with invulnerability and LivingDamageEvent, death, effects, equipment, walking physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    public int hurtTime, hurtDuration;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private LivingEntity lastHurtMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
        this.setYRot(this.random.nextFloat() * 360.0F);
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1.0F); }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH).add(Attributes.SCALE)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    // ---- attributes ----
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    /**
     * Falls back to a fixed value when the attribute is absent, where the real class reads these
     * attributes directly and a missing one throws.
     */
    private double attributeOr(Holder<Attribute> attribute, double fallback) {
        return attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : fallback;
    }

    public int getArmorValue() { return Mth.floor(attributeOr(Attributes.ARMOR, 0.0)); }
    @Override public float maxUpStep() { return (float) attributeOr(Attributes.STEP_HEIGHT, 0.6); }
    @Override protected double getDefaultGravity() { return attributeOr(Attributes.GRAVITY, 0.08); }
    /**
     * Only the attribute is used here; the real jump power is also scaled by the block's jump
     * factor and raised by Jump Boost.
     */
    protected float getJumpPower() { return (float) attributeOr(Attributes.JUMP_STRENGTH, 0.42); }

    // ---- health ----
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    /**
     * The real method first posts LivingHealEvent, which can change the amount; this stub posts
     * nothing.
     */
    public void heal(float amount) {
        float h = getHealth();
        if (h > 0.0F) setHealth(h + amount);
    }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    // ---- rotation ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    // ---- movement inputs ----
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setXxa(float v) { this.xxa = v; }
    public void setZza(float v) { this.zza = v; }
    public boolean isEffectiveAi() { return !level().isClientSide(); }
    /** Whether this side moves the entity by its own physics (server for mobs; a player only on its own client). */
    public boolean isControlledByLocalInstance() { return isEffectiveAi(); }
    protected boolean isImmobile() { return isDeadOrDying(); }
    public boolean canStandOnFluid(FluidState fluid) { return false; }
    protected boolean isAffectedByFluids() { return true; }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    public void jumpFromGround() {
        float power = getJumpPower();
        if (power <= 1.0E-5F) return;
        Vec3 dm = getDeltaMovement();
        setDeltaMovement(dm.x, Math.max(power, dm.y), dm.z);
        if (isSprinting()) {
            float rad = getYRot() * ((float) Math.PI / 180F);
            addDeltaMovement(new Vec3(-Mth.sin(rad) * 0.2, 0.0, Mth.cos(rad) * 0.2));
        }
        hasImpulse = true;
    }

    protected float getFlyingSpeed() { return 0.02F; }

    /** Walking, swimming and falling with the level's blocks as obstacles. */
    public void travel(Vec3 input) {
        // This stub has no climbing, levitation, slow falling or elytra flight, and its water
        // speed ignores sprinting; the real method handles all of these.
        double gravity = getGravity();
        if (isInWater() && isAffectedByFluids()) {
            float speed = 0.02F + (float) attributeOr(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.0) * (getSpeed() - 0.02F);
            moveRelative(speed, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 dm = getDeltaMovement().scale(0.8);
            if (gravity != 0.0) dm = dm.add(0.0, -gravity / 16.0, 0.0);
            setDeltaMovement(dm);
        } else if (isInLava() && isAffectedByFluids()) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 dm = getDeltaMovement().scale(0.5);
            if (gravity != 0.0) dm = dm.add(0.0, -gravity / 4.0, 0.0);
            setDeltaMovement(dm);
        } else {
            float blockFriction = onGround() ? getBlockStateOn().getBlock().getFriction() : 1.0F;
            float friction = blockFriction * 0.91F;
            float speed = onGround() ? getSpeed() * (0.21600002F / (blockFriction * blockFriction * blockFriction)) : getFlyingSpeed();
            moveRelative(speed, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 dm = getDeltaMovement();
            double y = dm.y - gravity;
            setDeltaMovement(dm.x * friction, y * 0.98, dm.z * friction);
        }
    }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        if (!isRemoved()) aiStep();
        double dx = getX() - xo, dz = getZ() - zo;
        if (!(this instanceof Mob) && dx * dx + dz * dz > 0.0025) {
            yBodyRot = (float) Mth.atan2(dz, dx) * (180F / (float) Math.PI) - 90.0F;
        }
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (isAlive() && !level().isClientSide()) {
            boolean underWater = isUnderWater();
            if (underWater && !canBreatheUnderwater()) {
                setAirSupply(decreaseAirSupply(getAirSupply()));
                if (getAirSupply() == -20) {
                    setAirSupply(0);
                    hurt(damageSources().drown(), 2.0F);
                }
            } else if (getAirSupply() < getMaxAirSupply()) {
                setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
            }
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--; else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        tickEffects();
    }

    public boolean canBreatheUnderwater() { return false; }

    protected int decreaseAirSupply(int air) { return air - 1; }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 dm = getDeltaMovement();
        setDeltaMovement(Math.abs(dm.x) < 0.003 ? 0.0 : dm.x, Math.abs(dm.y) < 0.003 ? 0.0 : dm.y, Math.abs(dm.z) < 0.003 ? 0.0 : dm.z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && isAffectedByFluids()) {
            if (isInWater() || isInLava()) {
                setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        if (isControlledByLocalInstance()) travel(new Vec3(xxa, yya, zza));
        if (!level().isClientSide()) pushEntities();
    }

    protected void serverAiStep() {}

    protected void pushEntities() {
        // Entity cramming damage, which the real class applies when too many entities overlap, is
        // absent here.
        if (!isPushable()) return;
        AABB box = getBoundingBox();
        for (Entity other : level().getEntities(this, box, e -> e.isPushable())) {
            push(other);
        }
    }

    // ---- damage ----
    public boolean hurt(DamageSource source, float amount) {
        // The real method also handles shield blocking, hurt sounds and the totem of undying, and
        // posts NeoForge's incoming-damage event; none of that happens in this stub.
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide()) return false;
        if (isDeadOrDying()) return false;
        if (isFireDamage(source) && hasEffect(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE)) return false;
        noActionTime = 0;
        boolean fullHit = true;
        // Fixed damage type lists are used here, where the real class tests damage type tags such
        // as the one for bypassing the cooldown.
        if (invulnerableTime > 10 && !source.is(DamageTypes.GENERIC_KILL) && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            if (!source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)) setLastHurtByMob(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            }
            living.setLastHurtMob(this);
        }
        if (fullHit) {
            level().broadcastDamageEvent(this, source);
            markHurt();
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypes.IN_FIRE) && !source.is(DamageTypes.LIGHTNING_BOLT)) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (random.nextDouble() - random.nextDouble()) * 0.01;
                    dz = (random.nextDouble() - random.nextDouble()) * 0.01;
                }
                knockback(0.4, dx, dz);
            }
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** On the client copy: the hit the server took starts its hurt time. */
    @Override
    public void handleDamageEvent(DamageSource source) {
        hurtDuration = 10;
        hurtTime = hurtDuration;
    }

    private static boolean isFireDamage(DamageSource source) {
        return source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA) || source.is(DamageTypes.HOT_FLOOR);
    }

    private static boolean bypassesArmor(DamageSource source) {
        return source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.DROWN) || source.is(DamageTypes.STARVE) || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC) || source.is(DamageTypes.MAGIC)
                || source.is(DamageTypes.WITHER) || source.is(DamageTypes.FREEZE) || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.GENERIC_KILL);
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (bypassesArmor(source)) return amount;
        float armor = getArmorValue();
        float toughness = (float) attributeOr(Attributes.ARMOR_TOUGHNESS, 0.0);
        float f = 2.0F + toughness / 4.0F;
        float g = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        return amount * (1.0F - g / 25.0F);
    }

    /** Armour, then LivingDamageEvent.Pre (its new damage is what is taken), then the health loss. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        // Armor takes no durability loss here, and Resistance, enchantment protection and
        // absorption hearts are not applied as they are in the real class.
        float damage = getDamageAfterArmorAbsorb(source, amount);
        LivingDamageEvent.Pre event = new LivingDamageEvent.Pre(this, source, damage);
        NeoForge.EVENT_BUS.post(event);
        damage = event.getNewDamage();
        if (damage <= 0.0F) return;
        // The real class then posts LivingDamageEvent.Post; this stub does not.
        setHealth(getHealth() - damage);
    }

    public void knockback(double strength, double x, double z) {
        // The real method posts LivingKnockBackEvent, which can change or cancel the push; this
        // stub does not.
        strength *= 1.0 - attributeOr(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 dm = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(dm.x / 2.0 - push.x, onGround() ? Math.min(0.4, dm.y / 2.0 + strength) : dm.y, dm.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        int damage = Mth.ceil((distance - attributeOr(Attributes.SAFE_FALL_DISTANCE, 3.0)) * multiplier
                * attributeOr(Attributes.FALL_DAMAGE_MULTIPLIER, 1.0));
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    public void die(DamageSource source) {
        // The real method posts LivingDeathEvent, which can cancel the death; this stub posts
        // none.
        if (isRemoved() || dead) return;
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity living) living.killedEntity(level() instanceof ServerLevel s ? s : null, this);
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
            level().broadcastEntityEvent(this, (byte) 3);
        }
    }

    public boolean killedEntity(ServerLevel level, LivingEntity killed) { return true; }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropCustomDeathLoot(level, source, lastHurtByPlayerTime > 0);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity entity) { if (entity instanceof LivingEntity l) lastHurtMob = l; }
    @Nullable public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    public boolean canAttack(LivingEntity target) {
        if (target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL) return false;
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        // This stub samples a point every quarter block and fails on any solid block, whereas the
        // real method raytraces block collision shapes, so partial blocks can differ.
        int steps = (int) Math.ceil(from.distanceTo(to) * 4.0);
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.lerp(to, i / (double) steps);
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(p.x, p.y, p.z);
            if (level().getBlockState(pos).isSolid()) return false;
        }
        return true;
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // The real method posts effect events and applies the effect's attribute modifiers; here
        // the instance is only stored or merged.
        if (!canBeAffected(effect)) return false;
        MobEffect key = effect.getEffect().value();
        MobEffectInstance old = activeEffects.get(key);
        if (old == null) {
            activeEffects.put(key, new MobEffectInstance(effect));
            return true;
        }
        return old.update(effect);
    }

    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    protected void tickEffects() {
        if (level().isClientSide()) return;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!inst.tick(this)) activeEffects.remove(inst.getEffect().value());
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The updateSelf argument is ignored and no animation packet is sent. The real method also
        // restarts a swing only once the current one is past halfway.
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // ---- using items (eating) ----
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable private InteractionHand usedItemHand;

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        // No LivingEntityUseItemEvent.Start is posted here, unlike the real method, where that
        // event can change or cancel the use.
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedItemHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    @Nullable public InteractionHand getUsedItemHand() { return usedItemHand; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    /** Counts the use down while the item stays in hand; at zero the item's finishUsingItem runs. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // The comparison here is by identity, whereas the real check accepts any stack of the same
        // item.
        if (usedItemHand == null || getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0 && !level().isClientSide()) {
            InteractionHand hand = usedItemHand;
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) setItemInHand(hand, result);
            stopUsingItem();
        }
    }

    public ItemStack eat(Level level, ItemStack food) {
        FoodProperties properties = food.get(net.minecraft.core.component.DataComponents.FOOD);
        return properties != null ? eat(level, food, properties) : food;
    }

    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        if (!level.isClientSide()) {
            for (FoodProperties.PossibleEffect e : properties.effects()) {
                if (random.nextFloat() < e.probability()) addEffect(e.effect());
            }
        }
        if (!(this instanceof Player p && p.getAbilities().instabuild)) food.shrink(1);
        return food;
    }

    // ---- sounds ----
    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    /**
     * Babies get no higher pitch in this stub; the real method centres their pitch on 1.5 instead
     * of 1.0.
     */
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F; }

    public boolean isBaby() { return false; }

    // ---- NBT ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only these three values are written here; the real class also saves effects, attributes,
        // absorption and more.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
