package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

/**
 * Lets a follower at a camp add something to it now and then. The camp is the closest lit
 * hilichurl campfire; each contribution is an ICampContributionAction that builds around it.
 * The goal holds no flags and ends on the tick it starts, so it never stops other goals.
 * <p>
 * 跟随者的营地贡献目标：偶尔在营火周围建造。
 */
public class FollowerCampContributionGoal extends Goal {

    /**
     * One way a follower can contribute to its camp. Returns true when something was built.
     */
    public interface ICampContributionAction {
        boolean tryExecute(FollowerCampContributionGoal goal);
    }

    /**
     * The camp must be within this many blocks horizontally, half of it vertically.
     */
    private static final int CAMP_SEARCH_RADIUS = 24;
    /**
     * Counted in canUse calls: 1200 to 2399 between contributions, fewer after a failed one.
     */
    private static final int COOLDOWN_BASE = 1200;
    private static final int COOLDOWN_RANDOM = 1200;
    private static final int RETRY_COOLDOWN = 200;

    protected final GenshinEntity follower;
    private final List<ICampContributionAction> actions = List.of(new PlaceFenceContributionAction());
    @Nullable private BlockPos anchorCampfirePos;
    private int cooldown;

    public FollowerCampContributionGoal(GenshinEntity follower) {
        this.follower = follower;
        this.cooldown = COOLDOWN_BASE + follower.getRandom().nextInt(COOLDOWN_RANDOM);
    }

    @Nullable
    public BlockPos getAnchorCampfirePos() {
        return anchorCampfirePos;
    }

    @Override
    public boolean canUse() {
        // Leaders found camps; only followers build on them, and never during a fight.
        if (follower.level().isClientSide() || follower.isLeader() || follower.getTarget() != null) {
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        anchorCampfirePos = findCampCampfire();
        if (anchorCampfirePos == null) {
            cooldown = RETRY_COOLDOWN;
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return false;
    }

    @Override
    public void start() {
        ICampContributionAction action = actions.get(follower.getRandom().nextInt(actions.size()));
        boolean contributed = action.tryExecute(this);
        cooldown = contributed ? COOLDOWN_BASE + follower.getRandom().nextInt(COOLDOWN_RANDOM) : RETRY_COOLDOWN;
    }

    @Override
    public void stop() {
        anchorCampfirePos = null;
    }

    @Nullable
    private BlockPos findCampCampfire() {
        return BlockPos.findClosestMatch(follower.blockPosition(), CAMP_SEARCH_RADIUS, CAMP_SEARCH_RADIUS / 2, pos -> {
            BlockState state = follower.level().getBlockState(pos);
            return state.is(ModBlocks.HILICHURL_CAMPFIRE.get()) && state.getValue(CampfireBlock.LIT);
        }).orElse(null);
    }
}
