/*
 * Goal that plays one randomly chosen ambient behavior. The entity stands still for the behavior's
 * duration while sounds and particles fire on their scheduled ticks, and a periodic scan may set a
 * hostile as target, which ends the run. canUse picks the parameters and stores them, start
 * notifies the entity and resets its cooldown, tick drives the timeline through
 * behaviorTickCounter, and stop notifies the entity again and clears the shared state.
 */
package net.telvafen.hoyocraft.entity.ai.goal.ambient;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public class AmbientBehaviorGoal extends Goal {

    protected final GenshinEntity entity;
    private final RandomSource random;
    /**
     * Set by canUse, read by start and tick, and cleared by stop; null means no behavior is
     * running.
     */
    private AmbientBehaviorParameters currentBehaviorParams;
    /**
     * Ticks elapsed in the current behavior; it is incremented at the end of each full tick.
     */
    private int behaviorTickCounter;
    /**
     * start sets this to zero, so the first tick decrements it to -1 and scans at once.
     */
    private int awarenessScanCooldown;

    public AmbientBehaviorGoal(GenshinEntity entity) {
        this.entity = entity;
        this.random = entity.getRandom();
        // JUMP is claimed along with MOVE and LOOK so other goals using any of them can't run
        // during the behavior.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // 基本检查
        if (this.entity.getTarget() != null ||
                this.entity.isVehicle() ||
                !this.entity.onGround() ||
                this.entity.isPerformingAmbientBehavior() ||
                this.entity.isAttackingGeckoLib() ||
                this.entity.getTimeUntilNextAmbientBehavior() > 0) {
            return false;
        }

        List<AmbientBehaviorParameters> availableBehaviors = this.entity.getAmbientBehaviors();
        if (availableBehaviors == null || availableBehaviors.isEmpty()) {
            return false;
        }

        // nextInt is given a positive bound because the list was checked non-empty; each behavior
        // is equally likely.
        AmbientBehaviorParameters selectedBehavior = availableBehaviors.get(this.random.nextInt(availableBehaviors.size()));

        if (this.random.nextFloat() < 0.5f) { // 50%概率直接取消此次触发
            this.entity.resetAmbientBehaviorCooldown(false); // 重置一个空闲冷却，避免立即重试
            this.currentBehaviorParams = null; // 清除以防万一
            return false;
        }

        this.currentBehaviorParams = selectedBehavior;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.entity.getTarget() != null || this.currentBehaviorParams == null) {
            return false;
        }
        // With a duration of 60, ticks run with counters 0 through 59, and the goal ends once the
        // counter reaches 60.
        return this.behaviorTickCounter < this.currentBehaviorParams.totalBehaviorDurationTicks();
    }

    @Override
    public void start() {
        this.behaviorTickCounter = 0;
        this.awarenessScanCooldown = 0; // 首次立即扫描
        this.entity.getNavigation().stop();
        this.entity.onAmbientBehaviorStarted(this.currentBehaviorParams);
        // The cooldown is reset at start, so the wait for the next behavior begins as this one
        // begins.
        this.entity.resetAmbientBehaviorCooldown(false);
    }

    @Override
    public void stop() {
        this.entity.onAmbientBehaviorStopped(this.currentBehaviorParams);
        if (!this.entity.level().isClientSide()) {
            this.entity.getNavigation().stop();
            // Horizontal velocity is zeroed and vertical velocity is kept, so the entity still
            // falls.
            this.entity.setDeltaMovement(0, this.entity.getDeltaMovement().y, 0);
        }
        this.currentBehaviorParams = null;
        this.behaviorTickCounter = 0;
    }

    @Override
    public void tick() {
        if (this.currentBehaviorParams == null) return;

        // Stopping on every tick cancels any path set while the behavior runs, holding the entity
        // in place.
        this.entity.getNavigation().stop();
        this.awarenessScanCooldown--;

        // 低频环境感知 (AI逻辑)
        if (this.awarenessScanCooldown <= 0) {
            this.awarenessScanCooldown = 100; // 每5秒扫描一次
            scanForHostiles();
            // This early return also skips the tick's sounds and particles and leaves the counter
            // unchanged.
            if (this.entity.getTarget() != null) {
                // 目标不为空时由 canContinueToUse 结束此行为
                return;
            }
        }

        // --- 处理多段式循环声音 ---
        for (TimedLoopingSoundConfig soundConfig : this.currentBehaviorParams.timedLoopingSounds()) {
            // Each segment covers counters from its start up to, but not including, start plus
            // duration.
            if (this.behaviorTickCounter >= soundConfig.segmentStartTimeTicks() &&
                    this.behaviorTickCounter < (soundConfig.segmentStartTimeTicks() + soundConfig.segmentDurationTicks())) {

                if (soundConfig.loopIntervalTicks() <= 0) { // 单次播放段
                    if (this.behaviorTickCounter == soundConfig.segmentStartTimeTicks()) {
                        this.entity.level().playSound(null, this.entity.getX(), this.entity.getY(), this.entity.getZ(),
                                soundConfig.soundEvent(), soundConfig.soundSource(),
                                soundConfig.volume(), soundConfig.pitch());
                    }
                } else { // 循环播放段
                    // With start 20, duration 40 and interval 15 the sound plays at counters 20,
                    // 35 and 50; 65 falls outside the window.
                    if ((this.behaviorTickCounter - soundConfig.segmentStartTimeTicks()) % soundConfig.loopIntervalTicks() == 0) {
                        this.entity.level().playSound(null, this.entity.getX(), this.entity.getY(), this.entity.getZ(),
                                soundConfig.soundEvent(), soundConfig.soundSource(),
                                soundConfig.volume(), soundConfig.pitch());
                    }
                }
            }
        }

        // --- 处理多段式循环粒子 (仅服务端) ---
        if (!this.entity.level().isClientSide() && this.entity.level() instanceof ServerLevel serverLevel) {
            for (TimedLoopingParticleConfig particleConfig : this.currentBehaviorParams.timedLoopingParticles()) {
                if (this.behaviorTickCounter >= particleConfig.segmentStartTimeTicks() &&
                        this.behaviorTickCounter < (particleConfig.segmentStartTimeTicks() + particleConfig.segmentDurationTicks())) {

                    if (particleConfig.loopIntervalTicks() <= 0) { // 单次粒子效果段
                        if (this.behaviorTickCounter == particleConfig.segmentStartTimeTicks()) {
                            spawnParticles(serverLevel, particleConfig);
                        }
                    } else { // 循环/持续粒子效果段
                        if ((this.behaviorTickCounter - particleConfig.segmentStartTimeTicks()) % particleConfig.loopIntervalTicks() == 0) {
                            spawnParticles(serverLevel, particleConfig);
                        }
                    }
                }
            }
        }

        this.behaviorTickCounter++;
    }

    private void spawnParticles(ServerLevel serverLevel, TimedLoopingParticleConfig config) {
        Vec3 entityPos = this.entity.position();
        // The offset is added along world axes, so it doesn't turn with the entity's facing.
        double spawnX = entityPos.x() + config.offset().x();
        double spawnY = entityPos.y() + config.offset().y();
        double spawnZ = entityPos.z() + config.offset().z();

        serverLevel.sendParticles(
                config.particleOptions(),
                spawnX, spawnY, spawnZ,
                config.count(),
                config.spreadX(), config.spreadY(), config.spreadZ(),
                config.speed()
        );
    }

    private void scanForHostiles() {
        // A range of zero or less disables the scan.
        if (this.currentBehaviorParams == null || this.currentBehaviorParams.awarenessRangeBlocks() <= 0) {
            return;
        }
        List<LivingEntity> nearbyEntities = entity.level().getEntitiesOfClass(
                LivingEntity.class,
                entity.getBoundingBox().inflate(this.currentBehaviorParams.awarenessRangeBlocks()),
                (e) ->
                        e.isAlive() &&
                                !entity.isGenshinFriend(e) &&
                                (e instanceof Player || e instanceof Monster) && // 简单的敌对筛选
                                entity.hasLineOfSight(e) &&
                                !e.isSpectator() &&
                                !(e instanceof Player && ((Player) e).isCreative())
        );

        if (!nearbyEntities.isEmpty()) {
            // Takes the first match in list order, with no sorting by distance.
            entity.setTarget(nearbyEntities.get(0));
        }
    }

    @Override
    public boolean isInterruptable() {
        return true;
    }
}
