/*
 * Lets a leader GenshinEntity that is on the ground, has no target and is flagged for the campfire
 * ritual place a lit campfire a few blocks ahead of itself. start clears the flag and halts
 * navigation. tick then retries placement every tick until it succeeds or the timeout passes.
 * Either outcome sets the phase to DONE, which canContinueToUse reads to end the goal. Gaining a
 * target also ends the goal, and stop resets the phase and the stored position.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

public class HilichurlCampGoal extends Goal {
    private final GenshinEntity leader;

    private enum RitualPhase { INACTIVE, FINDING_SPOT_AND_SPAWNING_CAMPFIRE, DONE }
    private RitualPhase currentPhase = RitualPhase.INACTIVE;
    private int phaseTicks;

    private BlockPos campfirePos;

    /**
     * tick compares with greater-than, so placement is attempted for up to 101 ticks before the
     * phase gives up.
     */
    private static final int CAMPFIRE_SPAWN_ATTEMPT_TIMEOUT = 100;

    public HilichurlCampGoal(GenshinEntity leader) {
        this.leader = leader;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!leader.isLeader() || leader.getTarget() != null || !leader.onGround()) {
            return false;
        }
        return leader.getNeedsToPerformCampfireRitual();
    }

    @Override
    public boolean canContinueToUse() {
        if (leader.getTarget() != null) {
            return false;
        }
        return currentPhase != RitualPhase.DONE && currentPhase != RitualPhase.INACTIVE;
    }

    @Override
    public void start() {
        super.start();
        currentPhase = RitualPhase.FINDING_SPOT_AND_SPAWNING_CAMPFIRE;
        phaseTicks = 0;
        campfirePos = null;
        leader.getNavigation().stop();
        // The flag is cleared as soon as the goal starts, so an interrupted ritual runs again only
        // if the flag is set again.
        leader.setNeedsToPerformCampfireRitual(false);
    }

    @Override
    public void stop() {
        super.stop();
        currentPhase = RitualPhase.INACTIVE;
        phaseTicks = 0;
        campfirePos = null;
    }

    @Override
    public void tick() {
        phaseTicks++;
        // Looks at a point one unit along the current horizontal look direction at eye height,
        // which holds the heading steady during the ritual.
        leader.getLookControl().setLookAt(leader.getX() + leader.getLookAngle().x, leader.getEyeY(), leader.getZ() + leader.getLookAngle().z);

        switch (currentPhase) {
            case FINDING_SPOT_AND_SPAWNING_CAMPFIRE:
                if (trySpawnCampfire()) {
                    currentPhase = RitualPhase.DONE;
                } else if (phaseTicks > CAMPFIRE_SPAWN_ATTEMPT_TIMEOUT) {
                    currentPhase = RitualPhase.DONE;
                }
                break;
            case DONE:
            case INACTIVE:
                break;
        }
    }

    private boolean trySpawnCampfire() {
        // The client never places blocks, so on that side the goal can only end through the
        // timeout.
        if (leader.level().isClientSide()) return false;
        ServerLevel serverLevel = (ServerLevel) leader.level();
        // Up to 10 random spots are sampled per tick.
        for (int i = 0; i < 10; i++) {
            Vec3 leaderLook = leader.getLookAngle();
            // Offsets are 2 or 3 times each look component, truncated toward zero: look x 0.7
            // times 3 gives 2, while look x 0.3 times 2 gives 0, so a near axis-aligned look gives
            // an offset mainly on one axis.
            BlockPos searchPos = leader.blockPosition().offset(
                    (int) (leaderLook.x() * (2 + leader.getRandom().nextInt(2))),
                    0,
                    (int) (leaderLook.z() * (2 + leader.getRandom().nextInt(2)))
            );

            // Moves the sample to the position just above the highest block counted by the
            // WORLD_SURFACE heightmap at that column.
            BlockPos posToPlaceCampfire = serverLevel.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, searchPos);
            BlockState stateAtPlacePos = serverLevel.getBlockState(posToPlaceCampfire);

            boolean canPlace = false;
            // Placement needs a sturdy top face below, an empty, replaceable or snow cell, and an
            // empty cell above for headroom.
            if (serverLevel.getBlockState(posToPlaceCampfire.below()).isFaceSturdy(serverLevel, posToPlaceCampfire.below(), Direction.UP) &&
                    (serverLevel.isEmptyBlock(posToPlaceCampfire) || stateAtPlacePos.canBeReplaced() || stateAtPlacePos.is(Blocks.SNOW)) &&
                    serverLevel.isEmptyBlock(posToPlaceCampfire.above())) {
                canPlace = true;
            }

            // Fall back to the space above a solid block
            if (!canPlace && stateAtPlacePos.isSolidRender(serverLevel, posToPlaceCampfire) && !stateAtPlacePos.canBeReplaced() && !stateAtPlacePos.is(Blocks.SNOW)) {
                // Moves up one block and needs two empty cells, one for the campfire and one above
                // it.
                BlockPos posOnTopOfSolid = posToPlaceCampfire.above();
                if (serverLevel.isEmptyBlock(posOnTopOfSolid) && serverLevel.isEmptyBlock(posOnTopOfSolid.above())) {
                    posToPlaceCampfire = posOnTopOfSolid;
                    canPlace = true;
                }
            }

            if (canPlace) {
                // Flag 3 triggers neighbour updates and sends the change to clients; the campfire
                // is placed already lit.
                serverLevel.setBlock(posToPlaceCampfire, ModBlocks.HILICHURL_CAMPFIRE.get().defaultBlockState().setValue(CampfireBlock.LIT, true), 3);
                this.campfirePos = posToPlaceCampfire;
                serverLevel.playSound(null, posToPlaceCampfire, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 1.0F, 1.0F);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInterruptable() {
        // Returning true allows higher-priority goals with clashing flags to pre-empt the ritual.
        return true;
    }
}
