// Stand-in for Minecraft's Vindicator: a vanilla vindicator: chases and hits players.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Vindicator extends Raider {
    public Vindicator(EntityType<? extends Vindicator> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() { registerHostileGoals(true); }
}
