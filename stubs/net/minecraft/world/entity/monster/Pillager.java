// Stand-in for Minecraft's Pillager: a vanilla pillager (no crossbow here; it targets players and wanders).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Pillager extends Raider {
    public Pillager(EntityType<? extends Pillager> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() { registerHostileGoals(false); }
}
