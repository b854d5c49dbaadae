// Stand-in for Minecraft's Skeleton: a vanilla skeleton (no bow here; it targets players and wanders).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Skeleton extends Monster {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() { registerHostileGoals(false); }
}
