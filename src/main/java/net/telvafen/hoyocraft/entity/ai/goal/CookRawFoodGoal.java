/*
 * Drives a GenshinEntity that holds a cookable raw meat to the nearest lit campfire in range and
 * places one item of it there to cook. canUse finds the campfire and stores it in
 * targetCampfirePos. start sets the navigation path, and tick waits for arrival and then makes a
 * single placement attempt. Because hasPlacedFood is then set, canContinueToUse ends the goal. The
 * mob's isAttemptingToCook flag is raised in start and lowered in stop, and ticksSinceLastAte
 * stays at zero while the goal runs.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.block.entity.custom.HilichurlCampfireBlockEntity;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public class CookRawFoodGoal<T extends GenshinEntity> extends Goal {
    protected final T mob;
    private final double speedModifier;
    /**
     * Horizontal range passed to findClosestMatch; the vertical range there is fixed at 8 blocks.
     */
    private final double searchRadiusCampfire = 16.0D;
    /**
     * Kept squared so it can be compared with a squared distance without a square root: 2.5 * 2.5
     * = 6.25, so the mob counts as arrived within 2.5 blocks of the campfire centre.
     */
    private final double interactionDistanceSq = 2.5D * 2.5D;

    @Nullable
    private BlockPos targetCampfirePos;
    /**
     * Latched true once tick detects arrival, so drifting away afterwards does not undo it.
     */
    private boolean hasReachedCampfire;
    private boolean hasPlacedFood;

    public CookRawFoodGoal(T mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        // MOVE and LOOK keep other goals that need movement or head control from running at the
        // same time.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        ItemStack itemInHand = mob.getMainHandItem();
        // The stack can change while the mob walks, so this held-item check is repeated in
        // canContinueToUse and placeFoodOnCampfire.
        if (itemInHand.isEmpty() || !GenshinEntity.COOKABLE_RAW_MEATS.contains(itemInHand.getItem())) {
            return false;
        }
        // A Player or Monster target blocks cooking so that combat comes first, while a target
        // that is an Animal does not.
        if (mob.getTarget() != null && !(mob.getTarget() instanceof net.minecraft.world.entity.animal.Animal) &&
                (mob.getTarget() instanceof Player || mob.getTarget() instanceof net.minecraft.world.entity.monster.Monster)
        ) {
            return false;
        }
        // start and tick reuse this stored result, so start depends on canUse having just returned
        // true.
        targetCampfirePos = findNearbyLitCampfire();
        if (targetCampfirePos == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (hasPlacedFood) {
            return false;
        }
        if (targetCampfirePos == null) {
            return false;
        }
        if (mob.getMainHandItem().isEmpty() || !GenshinEntity.COOKABLE_RAW_MEATS.contains(mob.getMainHandItem().getItem())) {
            return false;
        }
        BlockState campfireState = mob.level().getBlockState(targetCampfirePos);
        // Ends the trip if the block was replaced or its fire went out before the mob got there.
        if (!(campfireState.is(Blocks.CAMPFIRE) || campfireState.is(ModBlocks.HILICHURL_CAMPFIRE.get())) || !campfireState.hasProperty(CampfireBlock.LIT) || !campfireState.getValue(CampfireBlock.LIT)) {
            return false;
        }
        if (mob.getTarget() != null && !(mob.getTarget() instanceof net.minecraft.world.entity.animal.Animal) && (mob.getTarget() instanceof Player || mob.getTarget() instanceof net.minecraft.world.entity.monster.Monster)) {
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        this.hasReachedCampfire = false;
        this.hasPlacedFood = false;
        this.mob.isAttemptingToCook = true;
        this.mob.ticksSinceLastAte = 0;
        // Aims at the horizontal centre of the block (+0.5 on X and Z) at its base height.
        this.mob.getNavigation().moveTo(targetCampfirePos.getX() + 0.5D, targetCampfirePos.getY(), targetCampfirePos.getZ() + 0.5D, speedModifier);
    }

    @Override
    public void stop() {
        this.mob.isAttemptingToCook = false;
        this.mob.getNavigation().stop();
        // With the position cleared, canContinueToUse returns false until canUse runs a new
        // search.
        targetCampfirePos = null;
    }

    @Override
    public void tick() {
        // Runs on every tick, so the counter stays at zero for the whole cooking trip.
        this.mob.ticksSinceLastAte = 0;

        if (targetCampfirePos == null) {
            stop(); // Safety stop
            return;
        }

        this.mob.getLookControl().setLookAt(targetCampfirePos.getX() + 0.5D, targetCampfirePos.getY() + 0.5D, targetCampfirePos.getZ() + 0.5D, 10.0F, this.mob.getMaxHeadXRot());

        // Arrival is accepted either when navigation finishes, even if the path ended short, or
        // when the squared distance to the block centre is under 6.25.
        if (!hasReachedCampfire && (this.mob.getNavigation().isDone() || this.mob.position().distanceToSqr(Vec3.atCenterOf(targetCampfirePos)) < interactionDistanceSq)) {
            hasReachedCampfire = true;
        }

        if (hasReachedCampfire && !hasPlacedFood) {
            placeFoodOnCampfire();
            hasPlacedFood = true; // Ensures this is set regardless of success/failure of placeFoodOnCampfire internal logic
            // canContinueToUse will now return false.
        }
    }

    private void placeFoodOnCampfire() {
        // The block entity change and the stack shrink happen only on the server side.
        if (targetCampfirePos == null || mob.level().isClientSide()) {
            return;
        }

        ItemStack rawFoodInHand = mob.getMainHandItem();
        if (rawFoodInHand.isEmpty() || !GenshinEntity.COOKABLE_RAW_MEATS.contains(rawFoodInHand.getItem())) {
            hasPlacedFood = true; // Mark as done if item is gone
            return;
        }

        BlockEntity blockEntity = mob.level().getBlockEntity(targetCampfirePos);
        if (blockEntity instanceof HilichurlCampfireBlockEntity hilichurlCampfireBE) {
            Optional<RecipeHolder<CampfireCookingRecipe>> recipeHolderOpt = hilichurlCampfireBE.getCookableRecipe(rawFoodInHand);
            if (recipeHolderOpt.isPresent()) {
                CampfireCookingRecipe actualRecipe = recipeHolderOpt.get().value();
                int cookingTime = actualRecipe.getCookingTime();
                // Only one item goes onto the campfire, and the held stack loses that item only
                // when placeFood reports success.
                ItemStack itemToPlace = rawFoodInHand.copyWithCount(1);

                boolean success = hilichurlCampfireBE.placeFood(mob, itemToPlace, cookingTime);
                if (success) {
                    rawFoodInHand.shrink(1);
                    // The pitch ranges from 1.0 to 1.4 (a nextFloat of 0.5 gives 1.2).
                    mob.level().playSound(null, targetCampfirePos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.7F, 1.0F + mob.getRandom().nextFloat() * 0.4F);
                    hasPlacedFood = true; // Successfully placed
                } else {
                    hasPlacedFood = true; // Attempted, failed. Mark as done to stop trying.
                }
            } else {
                hasPlacedFood = true; // Attempted, failed. Mark as done.
            }
        } else {
            hasPlacedFood = true; // Attempted, failed. Mark as done.
        }
    }

    @Nullable
    private BlockPos findNearbyLitCampfire() {
        // Searches outward from the mob's block for the closest recognised lit campfire, or
        // returns null when none lies within 16 blocks horizontally and 8 vertically.
        return BlockPos.findClosestMatch(mob.blockPosition(), (int) this.searchRadiusCampfire, 8, (blockPos) -> {
            BlockState blockState = mob.level().getBlockState(blockPos);
            boolean isRecognizedCampfire = blockState.is(Blocks.CAMPFIRE) || blockState.is(ModBlocks.HILICHURL_CAMPFIRE.get());
            return isRecognizedCampfire && blockState.hasProperty(CampfireBlock.LIT) && blockState.getValue(CampfireBlock.LIT);

        }).orElse(null);
    }
}
