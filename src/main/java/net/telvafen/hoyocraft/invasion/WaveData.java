/*
 * Plain records describing a wave as a list of entity spawns with count bounds.
 */
package net.telvafen.hoyocraft.invasion;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class WaveData {
    public record Wave(List<SpawnInfo> spawns) {}
    public record SpawnInfo(ResourceLocation entityId, int minCount, int maxCount) {}
}
