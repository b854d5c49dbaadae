// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: mod-bus event that sets each entity type's spawn placement and predicate.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // The operation argument is ignored, so this always replaces; NeoForge's AND and OR
        // operations combine the new predicate with the existing one.
        SpawnPlacements.register(entityType, placementType, heightmap, predicate);
    }

    public enum Operation { REPLACE }
}
