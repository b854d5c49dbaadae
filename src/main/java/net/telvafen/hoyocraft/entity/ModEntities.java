/*
 * Declares every entity type of the mod in one deferred register under the hoyocraft namespace:
 * two hilichurl mobs, the abyss portal and pylon used by invasions, the ruin guard, seven
 * elemental slimes and two animals. Each field is a supplier whose builder lambda runs only when
 * the register fires during registry setup, so get() is usable only after that. register must be
 * handed the mod event bus for any of these entries to be created. Each entry sets its factory,
 * mob category and hitbox, and some also set a tracking range.
 */
package net.telvafen.hoyocraft.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssalPylonEntity;
import net.telvafen.hoyocraft.entity.custom.animal.birds.finch.FinchEntity;
import net.telvafen.hoyocraft.entity.custom.animal.boar.BoarEntity;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.AnemoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.CryoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.DendroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.ElectroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.GeoSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.HydroSlimeEntity;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.PyroSlimeEntity;

public class ModEntities {
    /**
     * Entries get ids such as hoyocraft:hilichurl, which are the ids the default wave spawn lists
     * in the server config refer to.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE,
            "hoyocraft");

    // Abyssal
    public static final Supplier<EntityType<HilichurlFighterEntity>> HILICHURL_FIGHTER = ENTITY_TYPES.register("hilichurl_fighter",
            () -> EntityType.Builder.of(HilichurlFighterEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.75F)
                    .setTrackingRange(80)
                    .build("hilichurl_fighter"));

    /**
     * Same 0.75 by 1.75 hitbox and tracking range as the fighter; both are CREATURE, so they count
     * toward the creature mob cap like animals.
     */
    public static final Supplier<EntityType<HilichurlEntity>> HILICHURL = ENTITY_TYPES.register("hilichurl",
            () -> EntityType.Builder.of(HilichurlEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.75F)
                    .setTrackingRange(80)
                    .build("hilichurl"));

    /**
     * MISC keeps the portal out of the natural creature spawn category, and its 2 by 2 hitbox and
     * tracking range of 100 are both larger than the mobs'.
     */
    public static final Supplier<EntityType<AbyssPortalEntity>> ABYSS_PORTAL = ENTITY_TYPES.register("abyss_portal",
            () -> EntityType.Builder.of(AbyssPortalEntity::new, MobCategory.MISC)
                    .sized(2.0F, 2.0F)
                    .clientTrackingRange(100)
                    .build("abyss_portal"));

    /**
     * Shares the portal's category, size and tracking range; the two differ only in id and
     * factory.
     */
    public static final Supplier<EntityType<AbyssalPylonEntity>> ABYSSAL_PYLON = ENTITY_TYPES.register("abyssal_pylon",
            () -> EntityType.Builder.of(AbyssalPylonEntity::new, MobCategory.MISC)
                    .sized(2.0F, 2.0F)
                    .clientTrackingRange(100)
                    .build("abyssal_pylon"));

    // Automaton Mobs
    public static final Supplier<EntityType<RuinGuardEntity>> RUINGUARD = ENTITY_TYPES.register("ruinguard",
            () -> EntityType.Builder.of(RuinGuardEntity::new,MobCategory.CREATURE)
                    .sized(1.5F,4.8F)
                    .setTrackingRange(80)
                    .build("ruinguard"));

    // Slime Mobs
    public static final Supplier<EntityType<HydroSlimeEntity>> HYDRO_SLIME = ENTITY_TYPES.register("hydro_slime",
            () -> EntityType.Builder.of(HydroSlimeEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.0F)
                    .build("hydro_slime"));

    /**
     * The only entry marked fireImmune, so of the seven slimes only this one ignores fire and lava
     * damage.
     */
    public static final Supplier<EntityType<PyroSlimeEntity>> PYRO_SLIME = ENTITY_TYPES.register("pyro_slime",
            () -> EntityType.Builder.of(PyroSlimeEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.0F).fireImmune()
                    .build("pyro_slime"));

    /**
     * All slimes share a 0.75 wide, 1.0 tall hitbox and set no tracking range, so they keep the
     * builder's default.
     */
    public static final Supplier<EntityType<ElectroSlimeEntity>> ELECTRO_SLIME = ENTITY_TYPES.register("electro_slime",
            () -> EntityType.Builder.of(ElectroSlimeEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.0F)
                    .build("electro_slime"));

    public static final Supplier<EntityType<AnemoSlimeEntity>> ANEMO_SLIME = ENTITY_TYPES.register("anemo_slime",
            () -> EntityType.Builder.of(AnemoSlimeEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.0F)
                    .build("anemo_slime"));

    public static final Supplier<EntityType<CryoSlimeEntity>> CRYO_SLIME = ENTITY_TYPES.register("cryo_slime",
            () -> EntityType.Builder.of(CryoSlimeEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.0F)
                    .build("cryo_slime"));

    public static final Supplier<EntityType<GeoSlimeEntity>> GEO_SLIME = ENTITY_TYPES.register("geo_slime",
            () -> EntityType.Builder.of(GeoSlimeEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.0F)
                    .build("geo_slime"));

    public static final Supplier<EntityType<DendroSlimeEntity>> DENDRO_SLIME = ENTITY_TYPES.register("dendro_slime",
            () -> EntityType.Builder.of(DendroSlimeEntity::new, MobCategory.CREATURE)
                    .sized(0.75F, 1.0F)
                    .build("dendro_slime"));

    // Animals
    public static final Supplier<EntityType<FinchEntity>> FINCH = ENTITY_TYPES.register("finch",
            () -> EntityType.Builder.of(FinchEntity::new, MobCategory.CREATURE)
                    .sized(0.35F, 0.45F)
                    .build("finch"));

    /**
     * A square 0.9 by 0.9 hitbox; like the finch it sets no tracking range.
     */
    public static final Supplier<EntityType<BoarEntity>> BOAR = ENTITY_TYPES.register("boar",
            () -> EntityType.Builder.of(BoarEntity::new, MobCategory.CREATURE)
                    .sized(0.9F, 0.9F)
                    .build("boar"));
    

    /**
     * Attaches the register to the given bus so it creates every entry above when registration
     * fires; without this call each supplier's get() has nothing to return.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }

}
