// Stand-in for Minecraft's Rabbit: a vanilla rabbit: wanders, panics when hurt, breeds.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends FarmAnimal {
    public Rabbit(EntityType<? extends Rabbit> type, Level level) { super(type, level); }
}
