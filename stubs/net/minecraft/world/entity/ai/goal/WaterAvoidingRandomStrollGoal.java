// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a random stroll that does not pick spots in water.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) { super(mob, speedModifier); }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        for (int i = 0; i < 10; i++) {
            // Minecraft's version picks land-only random spots, over a wider range when the mob is
            // in water, while this stub retries and rejects spots with fluid.
            Vec3 pos = DefaultRandomPos.getPos(mob, 10, 7);
            if (pos == null) return null;
            BlockPos block = BlockPos.containing(pos);
            if (mob.level().getFluidState(block).isEmpty() && mob.level().getFluidState(block.below()).isEmpty()) return pos;
        }
        return null;
    }
}
