// Stand-in for Minecraft's DamageTypes: the vanilla damage type keys, each backed by a DamageType in a small registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's DamageTypes holds only keys, with the types loaded from data packs; here each key is
 * registered in code with just a message id and exhaustion, lacking scaling, effects and death
 * message settings.
 */
public interface DamageTypes {
    Registry<DamageType> REGISTRY = new Registry<>(Registries.DAMAGE_TYPE);

    ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    ResourceKey<DamageType> HOT_FLOOR = register("hot_floor", "hotFloor", 0.1F);
    ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall", 0.0F);
    ResourceKey<DamageType> CRAMMING = register("cramming", "cramming", 0.0F);
    ResourceKey<DamageType> DROWN = register("drown", "drown", 0.0F);
    ResourceKey<DamageType> STARVE = register("starve", "starve", 0.0F);
    ResourceKey<DamageType> CACTUS = register("cactus", "cactus", 0.1F);
    ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", "outOfWorld", 0.0F);
    ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    ResourceKey<DamageType> FREEZE = register("freeze", "freeze", 0.0F);
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob", 0.1F);
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    ResourceKey<DamageType> THROWN = register("thrown", "thrown", 0.1F);
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);

    private static ResourceKey<DamageType> register(String id, String msgId, float exhaustion) {
        ResourceLocation loc = ResourceLocation.withDefaultNamespace(id);
        Registry.register(REGISTRY, loc, new DamageType(msgId, exhaustion));
        return ResourceKey.create(Registries.DAMAGE_TYPE, loc);
    }

    static Holder<DamageType> holder(ResourceKey<DamageType> key) { return REGISTRY.getHolderOrThrow(key); }
}
