/*
 * Tests each elemental slime on the server. set() lays liquids or walls around a spawned slime,
 * GameHost.tick runs its AI, and then block() or the slime's state, health and position are
 * checked. Some tests read animations from the client copy with animation(), which needs the slime
 * rendered by ClientHost first. Combat is tested either by waiting for the AI to hit a player
 * placed with playerAt, or by driving an IGenshinAction by hand through start, repeated perform
 * calls and stop. Damage immunity is read from the boolean that hurt returns.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import host.ClientHost;
import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.custom.elemental.slime.*;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** J27-J33: the seven elemental slimes, their shared hop-and-bump combat and each element's own behaviour; S4. */
class SlimesTest extends GameTest {
    static ServerPlayer playerAt(double x, double z) {
        // Every call adds a player with the same name "p", and each test here calls it at most
        // once.
        ServerPlayer p = GameHost.addPlayer("p");
        // The player is put at y 65, just above the grass at y 64.
        p.moveTo(x, 65, z, 0, 0);
        return p;
    }

    static void set(int x, int y, int z, BlockState state) {
        level().setBlockAndUpdate(new BlockPos(x, y, z), state);
    }

    static BlockState block(int x, int y, int z) {
        return level().getBlockState(new BlockPos(x, y, z));
    }

    @Test
    void j27_hydroSlimeTurnsLavaUnderItToObsidian() {
        // A 3 × 3 lava patch lies under the slime, and one more lava block sits 4 blocks east.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) set(x, 64, z, Blocks.LAVA.defaultBlockState());
        set(4, 64, 0, Blocks.LAVA.defaultBlockState());
        HydroSlimeEntity slime = spawn(ModEntities.HYDRO_SLIME.get(), 0, 0);
        GameHost.tick(5);
        assertTrue(block(0, 64, 0).is(Blocks.OBSIDIAN));
        assertTrue(block(4, 64, 0).is(Blocks.LAVA), "lava out of reach stays");
        assertEquals(slime.getMaxHealth(), slime.getHealth());
        // The slime keeps standing at y 65, on the obsidian it made, and takes no damage.
        assertEquals(65.0, slime.getY(), 1e-6);
    }

    @Test
    void j28_pyroSlimeTurnsWaterToCobblestoneAndHealsInLava() {
        set(0, 64, 0, Blocks.WATER.defaultBlockState());
        // The first slime spawns over water. The second stands in the lava block set at its own y
        // 65.
        spawn(ModEntities.PYRO_SLIME.get(), 0, 0);
        set(6, 65, 0, Blocks.LAVA.defaultBlockState());
        PyroSlimeEntity bathing = spawn(ModEntities.PYRO_SLIME.get(), 6, 0);
        // Its health is lowered to 30 so the lava's healing can be seen.
        bathing.setHealth(30);
        GameHost.tick(40);
        assertTrue(block(0, 64, 0).is(Blocks.COBBLESTONE));
        assertTrue(bathing.getHealth() > 30, "the lava healed it");
        assertFalse(bathing.isOnFire());
    }

    @Test
    void j29_electroSlimeShocksForTenThenRechargesItself() {
        ElectroSlimeEntity slime = spawn(ModEntities.ELECTRO_SLIME.get(), 3, 0);
        ServerPlayer p = playerAt(0.5, 0.5);
        ClientHost.renderEntity(slime); // the player sees it
        float biggestHit = 0;
        // The loop ends once the slime is no longer charged, meaning its shock was spent.
        for (int i = 0; i < 3000 && slime.isCharged(); i++) {
            // Health is reset before every tick, so the loss within one tick is a single hit. The
            // biggest such loss must be exactly 10.
            p.setHealth(p.getMaxHealth());
            GameHost.tick(1);
            biggestHit = Math.max(biggestHit, p.getMaxHealth() - p.getHealth());
        }
        assertFalse(slime.isCharged(), "never shocked");
        assertEquals(10, biggestHit, 1e-3);
        for (int i = 0; i < 500 && !slime.isCharged(); i++) {
            p.setHealth(p.getMaxHealth());
            GameHost.tick(1);
        }
        assertTrue(slime.isCharged(), "recharged within 500 ticks");
        // The recharge animation is read from the client copy's event controller.
        assertEquals("electro_slime.animation.recharge", animation(slime, "event_controller"), "the recharge event reached the client");
    }

    /** The current animation of the named controller of the client's copy of the slime. */
    static String animation(LivingEntity slime, String controller) {
        // The controller is looked up by entity id in the client copy's instance cache. The result
        // is null when the controller has no current animation.
        var current = ((GeoAnimatable) ClientHost.onClient(slime)).getAnimatableInstanceCache().getManagerForId(slime.getId())
                .getAnimationControllers().get(controller).getCurrentAnimation();
        return current == null ? null : current.animation().name();
    }

    @Test
    void wetSlimesStandOnTheirWaterAndHealThere() {
        // This lays a 7 × 7 water pool around the origin and a matching lava pool 20 blocks east.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            set(x, 64, z, Blocks.WATER.defaultBlockState());
            set(x + 20, 64, z, Blocks.LAVA.defaultBlockState());
        }
        HydroSlimeEntity hydro = spawn(ModEntities.HYDRO_SLIME.get(), 0, 0);
        PyroSlimeEntity pyro = spawn(ModEntities.PYRO_SLIME.get(), 20, 0);
        // The slimes are lifted to y 67 so they drop onto their pools.
        hydro.moveTo(0.5, 67, 0.5);
        pyro.moveTo(20.5, 67, 0.5);
        GameHost.tick(30);
        // After 30 ticks of settling, health is set to 30 so that healing can be measured.
        for (LivingEntity slime : List.of(hydro, pyro)) slime.setHealth(30);
        int wet = 0;
        for (int i = 0; i < 200; i++) {
            GameHost.tick(1);
            for (LivingEntity slime : List.of(hydro, pyro))
                assertTrue(slime.getY() >= 64.5 - 1e-6 && slime.getY() <= 65.0, slime + " at " + slime.getY());
            wet += hydro.isInWater() ? 1 : 0;
        }
        assertTrue(wet > 40, "in water " + wet);
        // The hydro slime heals 1 at once and then 1 for every 41 ticks in water. For example, wet
        // = 200 gives 31 + 199 / 41 = 35 with integer division.
        assertEquals(31 + (wet - 1) / 41, hydro.getHealth(), 1e-3, "1 at once, then 1 every 41 ticks in water");
        assertTrue(pyro.getHealth() > 31 && !pyro.isOnFire());
    }

    @Test
    void slimeSpottingAPlayerPlaysItsAggroAnimation() {
        CryoSlimeEntity slime = spawn(ModEntities.CRYO_SLIME.get(), 6, 0);
        playerAt(0.5, 0.5);
        boolean aggro = false;
        // The slime is rendered each tick so the client's controller advances, for up to 60 ticks.
        for (int i = 0; i < 60 && !aggro; i++) {
            GameHost.tick(1);
            ClientHost.renderEntity(slime);
            aggro = "cryo_slime.animation.aggro".equals(animation(slime, "instant_state_controller"));
        }
        assertTrue(aggro);
    }

    @Test
    void j30_anemoSlimeGlidesDownAndTakesNoFallDamage() {
        AnemoSlimeEntity anemo = spawn(ModEntities.ANEMO_SLIME.get(), 0, 0);
        GeoSlimeEntity geo = spawn(ModEntities.GEO_SLIME.get(), 8, 0);
        // Both slimes are dropped from y 85, 20 blocks above the grass.
        anemo.moveTo(0.5, 85, 0.5);
        geo.moveTo(8.5, 85, 0.5);
        GameHost.tick(25);
        assertTrue(anemo.isSlowFalling());
        // After 25 ticks, the gliding anemo slime is more than 3 blocks higher than the geo slime.
        assertTrue(anemo.getY() > geo.getY() + 3, "anemo " + anemo.getY() + " geo " + geo.getY());
        for (int i = 0; i < 400 && !anemo.onGround(); i++) GameHost.tick(1);
        // One more tick after landing lets slow falling switch off.
        GameHost.tick(1);
        assertTrue(anemo.onGround());
        assertFalse(anemo.isSlowFalling());
        assertEquals(anemo.getMaxHealth(), anemo.getHealth());
        assertTrue(geo.getHealth() < geo.getMaxHealth(), "the geo slime took fall damage");
        // Backing off from a player into a wall four blocks high, it does not step over the wall.
        for (int y = 65; y <= 68; y++) for (int z = -8; z <= 8; z++) set(-2, y, z, Blocks.STONE.defaultBlockState());
        // The wall fills x -2, y 65..68, z -8..8. The slime is put just east of it at x -0.6, with
        // the player 2.1 blocks further east, so backing away pushes it into the wall.
        anemo.moveTo(-0.6, 65, 0.5);
        playerAt(1.5, 0.5);
        GameHost.tick(120);
        // x > -1 means the slime stayed on the east side of the wall's block.
        assertTrue(anemo.getX() > -1, "stepped over the wall to x=" + anemo.getX());
    }

    @Test
    void j31_cryoSlimeFreezesWaterUnderIt() {
        // The water has the same layout as the lava in the hydro test.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) set(x, 64, z, Blocks.WATER.defaultBlockState());
        set(4, 64, 0, Blocks.WATER.defaultBlockState());
        CryoSlimeEntity slime = spawn(ModEntities.CRYO_SLIME.get(), 0, 0);
        GameHost.tick(5);
        assertTrue(block(0, 64, 0).is(Blocks.ICE));
        assertTrue(block(4, 64, 0).is(Blocks.WATER), "water out of reach stays");
        assertEquals(65.0, slime.getY(), 1e-6);
    }

    @Test
    void j32_geoSlimeShrugsOffKnockbackArmourAndCramming() {
        GeoSlimeEntity geo = spawn(ModEntities.GEO_SLIME.get(), 0, 0);
        HydroSlimeEntity hydro = spawn(ModEntities.HYDRO_SLIME.get(), 0, 6);
        // The player stands 3 blocks from each slime.
        ServerPlayer p = playerAt(0.5, 3.5);
        GameHost.tick(2);
        assertTrue(geo.hurt(level().damageSources().playerAttack(p), 4));
        assertTrue(hydro.hurt(level().damageSources().playerAttack(p), 4));
        // Both slimes take the same 4-point player hit. The geo slime must move less than half as
        // far as the hydro slime.
        assertTrue(geo.getDeltaMovement().horizontalDistance() < hydro.getDeltaMovement().horizontalDistance() / 2);
        assertTrue(geo.getHealth() > hydro.getHealth(), "armour took some of the blow");
        float health = geo.getHealth();
        // The 30 ticks let the hit's damage immunity wear off, so a false result from cramming
        // comes from the geo slime itself.
        GameHost.tick(30);
        assertFalse(geo.hurt(level().damageSources().cramming(), 4));
        assertEquals(health, geo.getHealth());
    }

    @Test
    void j33_dendroSlimeBurrowsIsSafeFromBlowsAndStrikesFromBelow() {
        ServerPlayer p = playerAt(0.5, 0.5); // looks toward +z, away from the slime
        DendroSlimeEntity slime = spawn(ModEntities.DENDRO_SLIME.get(), 0, -2);
        // The loop waits up to 300 ticks for the slime to burrow. While buried, a player's blow
        // returns false.
        for (int i = 0; i < 300 && !slime.isUnderground(); i++) GameHost.tick(1);
        assertTrue(slime.isUnderground());
        assertFalse(slime.hurt(level().damageSources().playerAttack(p), 6));
        for (int i = 0; i < 800 && p.getHealth() == p.getMaxHealth(); i++) GameHost.tick(1);
        // The strike from below must do at least 5 damage, and the slime stays at full health.
        assertTrue(p.getHealth() <= p.getMaxHealth() - 5, "struck for " + (p.getMaxHealth() - p.getHealth()));
        assertEquals(slime.getMaxHealth(), slime.getHealth());
    }

    @Test
    void slimesHopToTheirTargetAndBumpIt() {
        GeoSlimeEntity slime = spawn(ModEntities.GEO_SLIME.get(), 7, 0);
        ServerPlayer p = playerAt(0.5, 0.5);
        // The starting distance is about 6.5 blocks.
        double startDistance = slime.distanceTo(p), highest = 0;
        boolean hopped = false;
        for (int i = 0; i < 1000 && p.getHealth() == p.getMaxHealth(); i++) {
            GameHost.tick(1);
            // The loop records whether the jumping flag was ever set, and the highest y reached.
            // Above 65.5 means it left the ground by more than half a block.
            hopped |= slime.isJumpingAttack();
            highest = Math.max(highest, slime.getY());
        }
        assertTrue(hopped && highest > 65.5, "never hopped");
        assertTrue(slime.distanceTo(p) < startDistance);
        // The loop stops at the first damage, so exactly 5 is one bump.
        assertEquals(p.getMaxHealth() - 5, p.getHealth(), 1e-3);
    }

    @Test
    void slimeTooCloseToItsTargetHopsAway() {
        // The slime starts half a block from the player.
        CryoSlimeEntity slime = spawn(ModEntities.CRYO_SLIME.get(), 1, 0);
        ServerPlayer p = playerAt(0.5, 0.5);
        for (int i = 0; i < 300 && !slime.isJumpingAttack(); i++) GameHost.tick(1);
        assertTrue(slime.isJumpingAttack());
        GameHost.tick(40);
        // The slime must end more than 2.2 blocks away and never have hit the player.
        assertTrue(slime.distanceTo(p) > 2.2, "still at " + slime.distanceTo(p));
        assertEquals(p.getMaxHealth(), p.getHealth());
    }

    @Test
    void eachSlimeShrugsOffItsOwnElementsHarmOnly() {
        var ds = level().damageSources();
        // The six slimes spawn 3 blocks apart.
        LivingEntity pyro = spawn(ModEntities.PYRO_SLIME.get(), 0, 0), hydro = spawn(ModEntities.HYDRO_SLIME.get(), 3, 0),
                cryo = spawn(ModEntities.CRYO_SLIME.get(), 6, 0), anemo = spawn(ModEntities.ANEMO_SLIME.get(), 9, 0),
                geo = spawn(ModEntities.GEO_SLIME.get(), 12, 0), electro = spawn(ModEntities.ELECTRO_SLIME.get(), 15, 0);
        // || stops at the first true, so false here means every listed hurt returned false.
        assertFalse(pyro.hurt(ds.lava(), 4) || pyro.hurt(ds.inFire(), 4) || pyro.hurt(ds.onFire(), 4));
        assertFalse(hydro.hurt(ds.drown(), 4));
        assertFalse(cryo.hurt(ds.freeze(), 4));
        assertFalse(anemo.hurt(ds.fall(), 4));
        assertFalse(geo.hurt(ds.cramming(), 4));
        assertFalse(electro.hurt(ds.lightningBolt(), 4) || electro.hurt(ds.inFire(), 4));
        // Immunity is per element: freeze still hurts hydro, and lava still hurts geo.
        assertTrue(hydro.hurt(ds.freeze(), 4), "another element still hurts");
        assertTrue(geo.hurt(ds.lava(), 4));
    }

    @Test
    void wetSlimesHealInTheRainButThePyroSlimeDoesNot() {
        // This clears weather for 0 ticks and rains for 6000 without thunder.
        level().setWeatherParameters(0, 6000, true, false);
        List<LivingEntity> slimes = List.of(spawn(ModEntities.HYDRO_SLIME.get(), 0, 0), spawn(ModEntities.CRYO_SLIME.get(), 3, 0),
                spawn(ModEntities.GEO_SLIME.get(), 6, 0), spawn(ModEntities.PYRO_SLIME.get(), 9, 0));
        for (LivingEntity s : slimes) s.setHealth(40);
        GameHost.tick(45);
        // Over 45 ticks the hydro, cryo and geo slimes each gain exactly 2, while the pyro slime
        // stays at 40.
        for (int i = 0; i < 3; i++) assertEquals(42, slimes.get(i).getHealth(), 1e-3, slimes.get(i).toString());
        assertEquals(40, slimes.get(3).getHealth(), 1e-3);
    }

    @Test
    void electroShockSparesElementalsSpendsTheChargeAndLightningRestoresIt() {
        ElectroSlimeEntity slime = spawn(ModEntities.ELECTRO_SLIME.get(), 0, 0);
        GeoSlimeEntity friend = spawn(ModEntities.GEO_SLIME.get(), 2, 0);
        ServerPlayer p = playerAt(0.5, 2.5);
        slime.setTarget(p);
        // The shock is taken as entry 1 of the combat action list, so this test depends on that
        // order.
        IGenshinAction shock = slime.getAvailableCombatActions().get(1).get();
        assertTrue(shock.canPerform(slime));
        shock.start(slime);
        // The shock is driven by hand for as many perform calls as its cooldown.
        for (int t = 0; t < shock.getCooldown(); t++) shock.perform(slime, p);
        shock.stop(slime);
        assertEquals(p.getMaxHealth() - 10, p.getHealth(), 1e-3);
        // The shock takes exactly 10 from the player and leaves the geo slime 2 blocks away
        // unhurt.
        assertEquals(friend.getMaxHealth(), friend.getHealth());
        assertFalse(slime.isCharged());
        assertFalse(shock.canPerform(slime), "no shock while uncharged");

        slime.setHealth(20);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level());
        // A lightning bolt is spawned on the slime itself.
        bolt.moveTo(slime.getX(), slime.getY(), slime.getZ());
        level().addFreshEntity(bolt);
        GameHost.tick(2);
        assertTrue(slime.isCharged());
        // The bolt recharges the slime and heals a quarter of its maximum health on top of the 20.
        assertEquals(20 + slime.getMaxHealth() / 4, slime.getHealth(), 1e-3);
    }

    @Test
    void buriedDendroSlimeIsStartledByAMobButBurntForGoodByLava() {
        playerAt(0.5, 0.5);
        DendroSlimeEntity poked = spawn(ModEntities.DENDRO_SLIME.get(), 0, -3);
        DendroSlimeEntity burnt = spawn(ModEntities.DENDRO_SLIME.get(), 3, -3);
        // Both slimes must burrow within 300 ticks.
        for (int i = 0; i < 300 && !(poked.isUnderground() && burnt.isUnderground()); i++) GameHost.tick(1);
        assertTrue(poked.isUnderground() && burnt.isUnderground());

        LivingEntity hilichurl = spawn(ModEntities.HILICHURL.get(), -10, -10);
        // The attack comes from a hilichurl far away, and being hit by a mob makes the buried
        // slime surface, startled.
        poked.hurt(level().damageSources().mobAttack(hilichurl), 1);
        assertTrue(poked.isStartled());
        assertFalse(poked.isUnderground());

        BlockPos under = burnt.blockPosition();
        // Lava is placed in the burnt slime's own block for two ticks and then removed.
        level().setBlockAndUpdate(under, Blocks.LAVA.defaultBlockState());
        GameHost.tick(2);
        level().setBlockAndUpdate(under, Blocks.AIR.defaultBlockState());
        assertTrue(burnt.isBurnt() && burnt.hasLostUndergroundAI());
        assertTrue(burnt.getHealth() < burnt.getMaxHealth());
        // The burnt and lost-underground flags must survive a save and load.
        CompoundTag saved = burnt.saveWithoutId(new CompoundTag());
        DendroSlimeEntity reloaded = ModEntities.DENDRO_SLIME.get().create(level());
        reloaded.load(saved);
        assertTrue(reloaded.isBurnt() && reloaded.hasLostUndergroundAI());
    }

    // S4: at negative x the hydro slime's wander goal must check the block it will walk to. Odd columns
    // here are deep trenches (no place to stand), even columns keep their grass.
    @Test
    void hydroSlimeWandersOnlyToGroundItCheckedAtNegativeCoordinates() {
        // x steps by 2 from -111 to -89, emptying y 60..64 of every odd column in z -110..-90. The
        // slime spawns at x -100, an even column that keeps its grass.
        for (int x = -111; x <= -89; x += 2) for (int z = -110; z <= -90; z++) for (int y = 60; y <= 64; y++)
            set(x, y, z, Blocks.AIR.defaultBlockState());
        HydroSlimeEntity slime = spawn(ModEntities.HYDRO_SLIME.get(), -100, -100);
        List<BlockPos> picked = new ArrayList<>();
        Path last = null;
        // The loop collects up to three wander targets, for at most 1500 ticks.
        for (int i = 0; i < 1500 && picked.size() < 3; i++) {
            GameHost.tick(1);
            Path path = slime.getNavigation().getPath();
            // A new Path object means the slime has just picked a new wander target.
            if (path != null && path != last && slime.getY() >= 65) picked.add(slime.getNavigation().getTargetPos()); // from the grass, not a trench it slid into
            last = path;
        }
        assertFalse(picked.isEmpty(), "never wandered");
        // The block at y 64 under each target must still be grass, which means the target is an
        // even column.
        for (BlockPos t : picked) assertTrue(block(t.getX(), 64, t.getZ()).is(Blocks.GRASS_BLOCK), "picked a spot over a trench: " + t);
    }
}
