// Stand-in for Minecraft's TemptGoal: follows the nearest player holding a tempting item.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    private static final double RANGE = 10.0;
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;
    @Nullable protected Player player;
    private int calmDown;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean shouldFollow(Player p) {
        return p.isAlive() && !p.isSpectator() && (items.test(p.getMainHandItem()) || items.test(p.getOffhandItem()));
    }

    @Override
    public boolean canUse() {
        if (calmDown > 0) {
            calmDown--;
            return false;
        }
        player = null;
        double best = RANGE * RANGE;
        for (Player p : mob.level().players()) {
            double d = mob.distanceToSqr(p);
            if (d <= best && shouldFollow(p)) {
                best = d;
                player = p;
            }
        }
        return player != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Minecraft's TemptGoal records the player's position and head rotation between calls and
        // is scared off by a change in either, while this stub reads the current velocity instead.
        if (canScare && player != null && mob.distanceToSqr(player) < 36.0 && player.getDeltaMovement().lengthSqr() > 0.01) return false;
        return canUse();
    }

    @Override
    public void stop() {
        player = null;
        mob.getNavigation().stop();
        calmDown = reducedTickDelay(100);
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadXRot());
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speedModifier);
    }
}
