// Stand-in for Minecraft's MoverType: what causes an entity move.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
