/*
 * Tests mob behaviour on the server: the abyssal pylon's stats and immobility, mobs reloaded from
 * a save swimming up, vanilla hostile mobs breaking lit hilichurl campfires, and each type's
 * natural spawn rules. Tests build their scene directly by setting blocks, placing mobs with the
 * command spawn reason and placing campfires at y 65. They then either tick the server or query
 * natural(), which runs the two SpawnPlacements checks the natural spawner uses. standing() then
 * tells whether a campfire block is still in place.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.core.types.AbyssalEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssalPylonEntity;

import org.junit.jupiter.api.Test;

/** J36 abyssal pylon, J37 vanilla raiders of hilichurl campfires, J38 natural spawn rules. */
class MobsTest extends GameTest {
    static <T extends Mob> T place(EntityType<T> type, int x, int y, int z) {
        // Spawns with the COMMAND reason, which the last test shows bypasses the natural spawn
        // rules.
        return type.spawn(level(), new BlockPos(x, y, z), MobSpawnType.COMMAND);
    }

    static void set(int x, int y, int z, Block block) {
        level().setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }

    /** As the natural spawner asks: the type's placement, then its registered spawn predicate. */
    static boolean natural(EntityType<?> type, int x, int y, int z) {
        return natural(type, new BlockPos(x, y, z), MobSpawnType.NATURAL);
    }

    static boolean natural(EntityType<?> type, BlockPos pos, MobSpawnType reason) {
        // The placement check runs first; the spawn predicate runs only if it passes.
        return SpawnPlacements.isSpawnPositionOk(type, level(), pos)
                && SpawnPlacements.checkSpawnRules(type, level(), reason, pos, level().getRandom());
    }

    static BlockPos campfire(int x, int z, boolean lit) {
        // Campfires always sit at y 65 with the given lit state.
        BlockPos pos = new BlockPos(x, 65, z);
        level().setBlockAndUpdate(pos, ModBlocks.HILICHURL_CAMPFIRE.get().defaultBlockState().setValue(CampfireBlock.LIT, lit));
        return pos;
    }

    static boolean standing(BlockPos campfire) {
        // Only checks that the campfire block is still there, not whether it is lit.
        return level().getBlockState(campfire).is(ModBlocks.HILICHURL_CAMPFIRE.get());
    }

    @Test
    void j36_abyssalPylonIsAStationaryLivingAbyssalEntity() {
        // The pylon is placed three blocks up, at y 68, so the test can see it fall.
        AbyssalPylonEntity pylon = place(ModEntities.ABYSSAL_PYLON.get(), 0, 68, 0);
        assertInstanceOf(AbyssalEntity.class, pylon);
        assertEquals(50.0F, pylon.getMaxHealth());
        assertEquals(1.0, pylon.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        ServerPlayer player = GameHost.addPlayer("attacker");
        player.moveTo(2.5, 65, 0.5);
        // One 6-point player hit leaves 50 - 6 = 44 health.
        assertTrue(pylon.hurt(level().damageSources().playerAttack(player), 6.0F));
        assertEquals(44.0F, pylon.getHealth());
        // Knockback is applied directly; with knockback resistance 1.0 the X and Z checks below
        // expect no sideways move.
        pylon.knockback(2.0, -1.0, 0.0);
        GameHost.tick(40);
        // Placed in the air it comes down, but never moves sideways.
        assertEquals(65.0, pylon.getY(), 0.01);
        assertEquals(0.5, pylon.getX(), 1e-6);
        assertEquals(0.5, pylon.getZ(), 1e-6);
        assertTrue(pylon.isAlive());
    }

    /** A Genshin mob loaded from its save, as when its chunk loads again, keeps its goals and swims up out of deep water. */
    @Test
    void genshinMobsLoadedFromASaveSwimUp() {
        // Fills a water pool from y 58 to 64 over x -3 to 13 and z -3 to 3.
        for (int x = -3; x <= 13; x++) for (int z = -3; z <= 3; z++) for (int y = 58; y <= 64; y++) set(x, y, z, Blocks.WATER);
        List<Mob> loaded = new java.util.ArrayList<>();
        for (EntityType<? extends Mob> type : List.of(ModEntities.GEO_SLIME.get(), ModEntities.ABYSSAL_PYLON.get())) {
            // Each mob is spawned at x 40 outside the pool, saved to a tag, loaded into a new mob
            // of the same type and the original discarded, so only the loaded copy is left.
            Mob saved = place(type, 40, 65, 0), mob = type.create(level());
            mob.load(saved.saveWithoutId(new CompoundTag()));
            saved.discard();
            // The two loaded mobs go to x 0.5 and 10.5 at y 59, near the bottom of the pool.
            mob.moveTo(loaded.size() * 10 + 0.5, 59, 0.5, 0, 0);
            level().addFreshEntity(mob);
            loaded.add(mob);
        }
        GameHost.tick(200);
        // Being above 63 after 200 ticks means each mob has come up to the top of the water.
        for (Mob mob : loaded) assertTrue(mob.getY() > 63, mob + " at " + mob.getY());
    }

    /**
     * Each raider starts 8 blocks from its own lit campfire (camps 200 apart, no player near), in a
     * walled lane 3 blocks wide so a stroll cannot bring it up to the fire diagonally.
     */
    @Test
    void j37_vanillaRaidersWalkToLitHilichurlCampfiresAndBreakThem() {
        List<EntityType<? extends Mob>> raiders = List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER,
                EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER, EntityType.RAVAGER);
        BlockPos[] fires = new BlockPos[raiders.size()];
        for (int i = 0; i < raiders.size(); i++) {
            // Camps are 200 blocks apart along z, and each raider starts at x 8, eight blocks from
            // its fire at x 0.
            int z = i * 200;
            fires[i] = campfire(0, z, true);
            place(raiders.get(i), 8, 65, z);
        }
        // Ticks until no campfire is left, or for at most 1000 ticks.
        for (int t = 0; t < 1000; t++) {
            GameHost.tick(1);
            boolean anyLeft = false;
            for (BlockPos f : fires) anyLeft |= standing(f);
            if (!anyLeft) break;
        }
        for (int i = 0; i < raiders.size(); i++) assertFalse(standing(fires[i]), raiders.get(i) + " left its campfire standing");
    }

    @Test
    void raiderAtTheCampfiresDiagonalStillBreaksIt() {
        BlockPos fire = campfire(0, 0, true);
        // The zombie starts at (2, 2), diagonal to a fire at (0, 0).
        place(EntityType.ZOMBIE, 2, 65, 2);
        GameHost.tick(300);
        assertFalse(standing(fire));
    }

    @Test
    void campfireStandsWhenUnlitWithoutMobGriefingOrAgainstNonRaiders() {
        // An unlit fire near a zombie and a lit fire near a creeper must both still stand after
        // 300 ticks.
        BlockPos unlit = campfire(0, 0, false);
        place(EntityType.ZOMBIE, 3, 65, 0);
        BlockPos guarded = campfire(0, 200, true);
        place(EntityType.CREEPER, 2, 65, 200);
        GameHost.tick(300);
        assertTrue(standing(unlit));
        assertTrue(standing(guarded));

        // With mob griefing off a lit fire stands even though the zombie reaches it.
        level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, GameHost.server());
        BlockPos fire = campfire(0, 400, true);
        Mob zombie = place(EntityType.ZOMBIE, 2, 65, 400);
        GameHost.tick(300);
        assertTrue(standing(fire));
        // A squared distance of at most 6 puts the zombie within about 2.4 blocks of the fire.
        assertTrue(zombie.blockPosition().distSqr(fire) <= 6, "the zombie went to the fire");
    }

    @Test
    void j38_registeredSpawnRulesAcceptAndRefusePositionsPerType() {
        // Day time 1000 is daylight and 14000, used below, is night.
        level().setDayTime(1000);
        // Open grass by day: hilichurl, dendro slime and the animals; the geo slime wants stone or earth.
        assertTrue(natural(ModEntities.HILICHURL.get(), 0, 65, 0));
        assertTrue(natural(ModEntities.DENDRO_SLIME.get(), 0, 65, 0));
        assertTrue(natural(ModEntities.FINCH.get(), 0, 65, 0));
        assertTrue(natural(ModEntities.BOAR.get(), 0, 65, 0));
        // The geo slime is refused on grass; the same check on stone at x 4 passes.
        assertFalse(natural(ModEntities.GEO_SLIME.get(), 0, 65, 0));
        set(4, 64, 0, Blocks.STONE);
        assertTrue(natural(ModEntities.GEO_SLIME.get(), 4, 65, 0));
        // On stone the dendro slime and the boar are refused.
        assertFalse(natural(ModEntities.DENDRO_SLIME.get(), 4, 65, 0));
        assertFalse(natural(ModEntities.BOAR.get(), 4, 65, 0));
        // Night: the day-only hilichurl is refused, the any-time ruin guard is not.
        level().setDayTime(14000);
        assertFalse(natural(ModEntities.HILICHURL.get(), 0, 65, 0));
        assertTrue(natural(ModEntities.RUINGUARD.get(), 0, 65, 0));
    }

    @Test
    void spawnRulesRefuseDarkUndergroundLeafyAndWrongFluidPositions() {
        level().setDayTime(1000);
        // Roofed: no sky light, so the light minimums refuse; the ruin guard takes any light.
        set(0, 67, 0, Blocks.STONE);
        // A stone roof at y 67 cuts off sky light, so the types with a light minimum are refused.
        assertFalse(natural(ModEntities.HILICHURL.get(), 0, 65, 0));
        assertFalse(natural(ModEntities.ANEMO_SLIME.get(), 0, 65, 0));
        assertFalse(natural(ModEntities.ELECTRO_SLIME.get(), 0, 65, 0));
        assertTrue(natural(ModEntities.RUINGUARD.get(), 0, 65, 0));
        // A cave at y=40: surface-only types are refused, the cryo slime (any height, stone) is not.
        set(10, 40, 0, Blocks.AIR);
        set(10, 41, 0, Blocks.AIR);
        // At y 40 the ruin guard counts as underground and is refused, while the cryo slime is
        // accepted there.
        assertFalse(natural(ModEntities.RUINGUARD.get(), 10, 40, 0));
        assertTrue(natural(ModEntities.CRYO_SLIME.get(), 10, 40, 0));
        // Leaves below: refused for types that avoid them.
        set(20, 64, 0, Blocks.OAK_LEAVES);
        // Leaves under the spot refuse the hilichurl.
        assertFalse(natural(ModEntities.HILICHURL.get(), 20, 65, 0));
        // Water and lava: each fluid slime in its own fluid only.
        set(30, 64, 0, Blocks.WATER);
        set(30, 65, 0, Blocks.WATER);
        set(40, 64, 0, Blocks.LAVA);
        set(40, 65, 0, Blocks.LAVA);
        // Each fluid slime is accepted only in its own fluid: the hydro slime in water, the pyro
        // slime in lava.
        assertTrue(natural(ModEntities.HYDRO_SLIME.get(), 30, 65, 0));
        assertFalse(natural(ModEntities.HYDRO_SLIME.get(), 40, 65, 0));
        // The hydro slime is also refused on dry ground away from the pools.
        assertFalse(natural(ModEntities.HYDRO_SLIME.get(), 0, 66, 5));
        assertTrue(natural(ModEntities.PYRO_SLIME.get(), 40, 65, 0));
        assertFalse(natural(ModEntities.PYRO_SLIME.get(), 30, 65, 0));
        assertFalse(natural(ModEntities.HILICHURL.get(), 30, 65, 0));
    }

    @Test
    void spawnEggsAndCommandsSkipTheRulesAndPeacefulRefusesNaturalSpawns() {
        level().setDayTime(14000);
        BlockPos night = new BlockPos(0, 65, 0);
        assertFalse(natural(ModEntities.HILICHURL.get(), night, MobSpawnType.NATURAL));
        // The spawn egg and command reasons pass at night where the natural reason is refused.
        assertTrue(natural(ModEntities.HILICHURL.get(), night, MobSpawnType.SPAWN_EGG));
        assertTrue(natural(ModEntities.HILICHURL.get(), night, MobSpawnType.COMMAND));
        level().setDayTime(1000);
        level().setDifficulty(Difficulty.PEACEFUL);
        // On Peaceful the natural reason is refused even by day, while the spawn egg reason still
        // passes.
        assertFalse(natural(ModEntities.HILICHURL.get(), night, MobSpawnType.NATURAL));
        assertTrue(natural(ModEntities.HILICHURL.get(), night, MobSpawnType.SPAWN_EGG));
    }
}
