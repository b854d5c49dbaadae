// Stand-in for Minecraft's Sheep: a vanilla sheep: wanders, panics when hurt, breeds.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends FarmAnimal {
    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }
}
