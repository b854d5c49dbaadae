// Stand-in for Minecraft's OpenDoorGoal: a mob blocked on its path by a closed door (a block with an "open" property) opens it, and may close it again.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.Path;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    @Nullable private BlockPos doorPos;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Nullable
    private static BooleanProperty openProperty(BlockState state) {
        for (Property<?> p : state.getProperties()) {
            // Any block with a boolean open property counts, such as trapdoors, fence gates or
            // iron doors, while Minecraft's OpenDoorGoal acts only on wooden doors.
            if (p instanceof BooleanProperty b && "open".equals(p.getName())) return b;
        }
        return null;
    }

    @Override
    public boolean canUse() {
        if (!mob.horizontalCollision) return false;
        Path path = mob.getNavigation().getPath();
        if (path == null || path.isDone()) return false;
        int last = Math.min(path.getNextNodeIndex() + 2, path.getNodeCount());
        for (int i = path.getNextNodeIndex(); i < last; i++) {
            BlockPos pos = path.getNode(i).asBlockPos();
            for (BlockPos p : new BlockPos[] {pos, pos.above()}) {
                BlockState state = mob.level().getBlockState(p);
                BooleanProperty open = openProperty(state);
                if (open != null && !state.getValue(open) && mob.distanceToSqr(p.getX() + 0.5, mob.getY(), p.getZ() + 0.5) < 2.25) {
                    doorPos = p;
                    return true;
                }
            }
        }
        return false;
    }

    private void setOpen(boolean value) {
        BlockState state = mob.level().getBlockState(doorPos);
        BooleanProperty open = openProperty(state);
        // Minecraft opens the door through the door block, which also plays its sound, while this
        // stub only sets the block state.
        if (open != null && state.getValue(open) != value) mob.level().setBlock(doorPos, state.setValue(open, value), 10);
    }

    @Override
    public boolean canContinueToUse() { return closeDoor && forgetTime > 0; }

    @Override
    public void start() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void stop() {
        if (closeDoor && doorPos != null) setOpen(false);
        doorPos = null;
    }

    @Override
    public void tick() { forgetTime--; }
}
