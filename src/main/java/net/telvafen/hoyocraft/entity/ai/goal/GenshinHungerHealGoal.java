/*
 * Sends a GenshinEntity that is below 75% health, and that has no live player or monster target,
 * toward food. canUse is throttled by a cooldown of 40 to 79 calls. On each full check it prefers
 * the closest block from the mob's edible-block map, and falls back to the nearest dropped item
 * from its edible-item map. The chosen target lives in shared fields that start, tick and
 * canContinueToUse read, and that stop clears. A block is eaten after 30 ticks in reach and heals
 * a fraction of max health; for an item, the goal only paths to it and looks at it.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public class GenshinHungerHealGoal<T extends GenshinEntity> extends Goal {
    protected final T mob;

    /**
     * Health must be strictly below this share of max health: with max 20, the goal runs only
     * under 15 and ends once health reaches 15.
     */
    public static final double HEALTH_THRESHOLD_PERCENT = 0.75;
    public static final double ITEM_SEARCH_RANGE = 10.0;
    public static final double EDIBLE_BLOCK_SEARCH_RANGE = 8.0;

    private static final int EAT_BLOCK_DURATION_TICKS = 30;

    /**
     * Counts down once per canUse call and is re-armed on every full check, whether or not food is
     * found.
     */
    private int searchCooldownTicks;

    private static final int FOOD_SEARCH_INTERVAL_MIN = 40;
    private static final int FOOD_SEARCH_INTERVAL_RANDOM = 40;

    @Nullable
    private ItemEntity targetedItem;
    @Nullable
    private BlockPos targetEdibleBlockPos;
    /**
     * Captured when the block is chosen; tick only checks it is non-null, and the heal amount
     * comes from the block present when eating finishes.
     */
    private BlockState targetedBlockState;
    private boolean isTargetingEdibleBlock;
    /**
     * Counts ticks spent within reach of the block; canContinueToUse ends the goal once this
     * reaches 30.
     */
    private int eatingBlockTicks;

    public GenshinHungerHealGoal(T mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (searchCooldownTicks > 0) {
            searchCooldownTicks--;
            return false;
        }
        // nextInt(40) yields 0 to 39, so the next full check comes 40 to 79 canUse calls later.
        searchCooldownTicks = FOOD_SEARCH_INTERVAL_MIN + mob.getRandom().nextInt(FOOD_SEARCH_INTERVAL_RANDOM);

        if (mob.getHealth() >= mob.getMaxHealth() * HEALTH_THRESHOLD_PERCENT) {
            return false;
        }

        LivingEntity currentTarget = mob.getTarget();
        // A live player or monster target takes priority over eating; a target of any other type
        // does not block the goal.
        if (currentTarget != null && currentTarget.isAlive() && (currentTarget instanceof Player || currentTarget instanceof Monster)) {
            return false;
        }

        if (!mob.getEdibleBlocks().isEmpty()) {
            Optional<BlockPos> foundBlock = findNearbyEdibleBlock();
            if (foundBlock.isPresent()) {
                this.targetEdibleBlockPos = foundBlock.get();
                this.targetedBlockState = mob.level().getBlockState(this.targetEdibleBlockPos);
                this.isTargetingEdibleBlock = true;
                // Clearing the item keeps a leftover item target from being chased while the block
                // branch is active.
                this.targetedItem = null;
                return true;
            }
        }

        // Clears the block fields so a block target from an earlier run cannot steer start or tick
        // into the block branch.
        this.isTargetingEdibleBlock = false;
        this.targetEdibleBlockPos = null;
        this.targetedBlockState = null;
        return findAndSetTargetItem();
    }

    private boolean findAndSetTargetItem() {
        Predicate<ItemEntity> isEdibleFoodItem = itemEntity ->
                itemEntity.isAlive() &&
                        mob.getEdibleItems().containsKey(itemEntity.getItem().getItem());

        List<ItemEntity> nearbyFoodItems = mob.level().getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(ITEM_SEARCH_RANGE), isEdibleFoodItem);

        if (nearbyFoodItems.isEmpty()) return false;
        // Picks the item with the smallest squared distance to the mob; the list is non-empty
        // here, so min always finds one.
        this.targetedItem = nearbyFoodItems.stream()
                .min(Comparator.comparingDouble(item -> item.distanceToSqr(mob)))
                .orElse(null);
        return this.targetedItem != null;
    }


    @Nullable
    private Optional<BlockPos> findNearbyEdibleBlock() {
        Map<Block, Float> edibleBlocksMap = mob.getEdibleBlocks();
        if (edibleBlocksMap.isEmpty()) {
            return Optional.empty();
        }
        // Scans positions around the mob's block in order of closeness, up to 8 blocks
        // horizontally and 4 vertically, and returns the first block type that is in the map.
        return BlockPos.findClosestMatch(
                mob.blockPosition(), (int) EDIBLE_BLOCK_SEARCH_RANGE, 4,
                blockPos -> {
                    Block block = mob.level().getBlockState(blockPos).getBlock();
                    return edibleBlocksMap.containsKey(block);
                }
        );
    }

    @Override
    public boolean canContinueToUse() {
        boolean needsHealing = mob.getHealth() < mob.getMaxHealth() * HEALTH_THRESHOLD_PERCENT;
        if (!needsHealing) return false;

        LivingEntity currentTarget = mob.getTarget();
        if (currentTarget != null && currentTarget.isAlive() && (currentTarget instanceof Player || currentTarget instanceof Monster)) {
            return false;
        }

        if (this.isTargetingEdibleBlock) {
            // The block run ends if the block at the position is no longer edible (broken or
            // replaced) or once eating has lasted 30 ticks.
            return this.targetEdibleBlockPos != null &&
                    mob.getEdibleBlocks().containsKey(mob.level().getBlockState(this.targetEdibleBlockPos).getBlock()) &&
                    this.eatingBlockTicks < EAT_BLOCK_DURATION_TICKS;
        } else {
            return this.targetedItem != null && this.targetedItem.isAlive();
        }
    }

    @Override
    public void start() {
        // Dropping the current target stops the mob from chasing whatever it had targeted while it
        // goes for food.
        mob.setTarget(null);
        this.eatingBlockTicks = 0;

        if (this.isTargetingEdibleBlock && this.targetEdibleBlockPos != null) {
            Vec3 targetVec = Vec3.atBottomCenterOf(this.targetEdibleBlockPos);
            mob.getNavigation().moveTo(targetVec.x(), targetVec.y(), targetVec.z(), 1.0D);
        } else if (this.targetedItem != null) {
            mob.getNavigation().moveTo(this.targetedItem, 1.0D);
        } else {
            // Reached only when neither target field is set, so it retries the item search once
            // before giving up.
            if(!this.isTargetingEdibleBlock){
                if(findAndSetTargetItem()) {
                    if (this.targetedItem != null) mob.getNavigation().moveTo(this.targetedItem, 1.0D);
                }
            }
        }
    }

    @Override
    public void tick() {
        if (this.isTargetingEdibleBlock) {
            if (this.targetEdibleBlockPos == null || this.targetedBlockState == null) {
                stop();
                return;
            }
            mob.getLookControl().setLookAt(Vec3.atCenterOf(this.targetEdibleBlockPos));

            // Close enough to the block to start eating it
            if (mob.distanceToSqr(Vec3.atCenterOf(this.targetEdibleBlockPos)) < 2.5 * 2.5) {
                // Eating ticks advance only while the mob's centre is within 2.5 blocks (6.25
                // squared) of the block centre.
                mob.getNavigation().stop();
                this.eatingBlockTicks++;

                if (this.eatingBlockTicks % 10 == 0) {
                    // Plays at ticks 10, 20 and 30 of eating; the volume is 0.5 or 1.0 because
                    // nextInt(2) returns 0 or 1, and the pitch falls between 0.8 and 1.2.
                    mob.playSound(SoundEvents.GENERIC_EAT, 0.5F + 0.5F * mob.getRandom().nextInt(2), (mob.getRandom().nextFloat() - mob.getRandom().nextFloat()) * 0.2F + 1.0F);
                }

                if (this.eatingBlockTicks >= EAT_BLOCK_DURATION_TICKS) {
                    // Only the server changes the world; on the client, stop still runs without
                    // any heal.
                    if (mob.level() instanceof ServerLevel serverLevel) {
                        Block currentBlockInWorld = serverLevel.getBlockState(this.targetEdibleBlockPos).getBlock();
                        // Re-reads the block so the heal uses the current block's value: with
                        // healPercent 0.25 and max health 40, the mob heals 10.
                        Float healPercent = mob.getEdibleBlocks().get(currentBlockInWorld);
                        if (healPercent != null) {
                            // Passing false destroys the block without dropping items.
                            serverLevel.destroyBlock(this.targetEdibleBlockPos, false, mob);
                            mob.heal(mob.getMaxHealth() * healPercent);
                            mob.playSound(SoundEvents.PLAYER_BURP, 0.5F, mob.getRandom().nextFloat() * 0.1F + 0.9F);
                        }
                    }
                    // Stops at once; canContinueToUse would also fail at 30 ticks.
                    stop();
                }
            } else {
                if (mob.getNavigation().isDone()) {
                    // Re-paths only when the earlier path has finished, so the path is not
                    // recomputed every tick.
                    mob.getNavigation().moveTo(this.targetEdibleBlockPos.getX() + 0.5, this.targetEdibleBlockPos.getY(), this.targetEdibleBlockPos.getZ() + 0.5, 1.0D);
                }
            }
        } else {
            if (this.targetedItem == null || !this.targetedItem.isAlive()) {
                stop();
                return;
            }
            mob.getLookControl().setLookAt(this.targetedItem, 10.0F, mob.getMaxHeadXRot());
            // Re-paths only when navigation is done and the mob is not yet touching the item box
            // grown by 0.5.
            if (mob.getNavigation().isDone() && !mob.getBoundingBox().intersects(this.targetedItem.getBoundingBox().inflate(0.5))) {
                mob.getNavigation().moveTo(this.targetedItem, 1.0D);
            }
        }
    }

    @Override
    public void stop() {
        // Also called from tick, so it clears every target field and the eat counter for the next
        // canUse.
        mob.getNavigation().stop();
        this.targetedItem = null;
        this.targetEdibleBlockPos = null;
        this.targetedBlockState = null;
        this.isTargetingEdibleBlock = false;
        this.eatingBlockTicks = 0;
    }
}
