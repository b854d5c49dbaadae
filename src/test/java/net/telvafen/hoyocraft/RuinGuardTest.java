/*
 * Exercises the ruin guard's AI on the server. guard() places a guard with its spawn item in a
 * chosen patrol mode, playerAt() adds a target at a chosen spot, and GameHost.tick runs the AI
 * until an inactive state, position, target or health change can be checked. Some tests run the
 * four combat actions by hand, calling start, then perform once per cooldown tick, then stop.
 * reload round-trips a guard through NBT, and chaseThroughHedge is shared by the leaf-smashing and
 * mob-griefing tests.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import host.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.core.combat.actions.IGenshinAction;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;
import net.telvafen.hoyocraft.item.ModItems;

import org.junit.jupiter.api.Test;

/** J26: the ruin guard's patrol modes, sleep, attacks, leaf smashing and saved modes; S9 (its aggro reaction). */
class RuinGuardTest extends GameTest {
    /**
     * These are the four attack animation names. Tests check that the guard's current action
     * animation is one of them.
     */
    static final Set<String> ATTACKS = Set.of("ruinguard.animation.stomp", "ruinguard.animation.stompandclap",
            "ruinguard.animation.spin", "ruinguard.animation.punchandjump");

    /** A guard placed with its spawn item set to a patrol mode (0 wander, 1 orbit, 2 sleeper), standing on the grass at (x, z). */
    static RuinGuardEntity guard(int mode, int x, int z) {
        ItemStack item = new ItemStack(ModItems.RUINGUARD_SPAWN_ITEM.get());
        item.set(ModDataComponents.SPAWN_EGG_PATROL_MODE.get(), mode);
        BlockPos grass = new BlockPos(x, 64, z);
        // The item is used with no player on top of the grass at y 64, so the guard stands at y
        // 65.
        item.useOn(new UseOnContext(level(), null, InteractionHand.MAIN_HAND, item,
                new BlockHitResult(Vec3.atCenterOf(grass), Direction.UP, grass, false)));
        // The placed guard is taken as the first ruin guard within one block of that grass.
        return level().getEntitiesOfClass(RuinGuardEntity.class, new AABB(grass).inflate(1)).get(0);
    }

    static ServerPlayer playerAt(String name, double x, double z) {
        ServerPlayer p = GameHost.addPlayer(name);
        // The player is put at y 65 on the grass, facing yaw 0 with pitch 0.
        p.moveTo(x, 65, z, 0, 0);
        return p;
    }

    @Test
    void j26_sleeperStaysFrozenUntilHurtWakesAndLaterSleepsAgain() {
        RuinGuardEntity g = guard(2, 0, 0);
        Vec3 start = g.position();
        GameHost.tick(100);
        // Inactive state 1 is asleep. A sleeper stays in it and does not move from where it was
        // placed.
        assertEquals(1, g.getInactiveState());
        assertEquals(start, g.position());

        g.hurt(level().damageSources().generic(), 5);
        // Getting hurt sets state 2. The checks below show it still holds after 149 ticks and has
        // become 0 after 151, so waking takes about 150 ticks.
        assertEquals(2, g.getInactiveState());
        GameHost.tick(149);
        assertEquals(2, g.getInactiveState(), "still activating");
        GameHost.tick(2);
        assertEquals(0, g.getInactiveState());
        GameHost.tick(1000);
        assertEquals(1, g.getInactiveState(), "a sleeper dozes off after 1000 quiet ticks");
    }

    @Test
    void j26_wanderGuardRoamsFarAndOrbitGuardCirclesItsAnchor() {
        RuinGuardEntity wanderer = guard(0, 0, 0);
        // The orbiter is placed 200 blocks along z from the wanderer, and its distance from the
        // anchor is sampled every tick for 600 ticks.
        RuinGuardEntity orbiter = guard(1, 0, 200);
        BlockPos anchor = orbiter.getAnchorPoint();
        double farthestOrbit = 0;
        for (int i = 0; i < 600; i++) {
            GameHost.tick(1);
            farthestOrbit = Math.max(farthestOrbit, Math.sqrt(orbiter.blockPosition().distSqr(anchor)));
        }
        assertTrue(wanderer.position().horizontalDistance() > 30, "wanderer at " + wanderer.position());
        // The orbit has to reach past 10 blocks but stay under 33, and the anchor itself must not
        // move.
        assertTrue(farthestOrbit > 10 && farthestOrbit < 33, "orbit reached " + farthestOrbit);
        assertEquals(anchor, orbiter.getAnchorPoint());
    }

    @Test
    void j26_guardFightsATargetWithOneOfItsFourAttacks() {
        RuinGuardEntity g = guard(1, 10, 0);
        ServerPlayer p = playerAt("p", 0.5, 0.5);
        // The loop ticks until the player first loses health, for at most 1000 ticks.
        for (int i = 0; i < 1000 && p.getHealth() == p.getMaxHealth(); i++) GameHost.tick(1);
        assertSame(p, g.getTarget());
        assertTrue(p.getHealth() < p.getMaxHealth(), "the player was never hit");
        assertTrue(ATTACKS.contains(g.getCurrentActionAnimationName()), g.getCurrentActionAnimationName());
    }

    @Test
    void j26_guardSmashesLeavesInItsWay() {
        assertTrue(chaseThroughHedge(600), "the hedge still stands");
    }

    /** A guard targets a player, then a tall hedge of leaves grows between them; true once the guard broke through. */
    static boolean chaseThroughHedge(int ticks) {
        RuinGuardEntity g = guard(1, 2, 0);
        ServerPlayer p = playerAt("p", 14.5, 0.5);
        for (int i = 0; i < 400 && g.getTarget() == null; i++) GameHost.tick(1);
        assertSame(p, g.getTarget());
        // The hedge goes two blocks beyond the guard, or at x 4 if the guard stands west of x 2.
        // Either way it lies between the guard and the player at x 14.5.
        int x = Math.max(g.blockPosition().getX(), 2) + 2;
        // The hedge is 13 blocks wide (z -6..6) and 5 high (y 65..69).
        for (int z = -6; z <= 6; z++) for (int y = 65; y <= 69; y++) level().setBlockAndUpdate(new BlockPos(x, y, z), Blocks.OAK_LEAVES.defaultBlockState());
        for (int i = 0; i < ticks; i++) {
            GameHost.tick(1);
            // Only the y 66 layer is checked. Any air there along the hedge counts as broken
            // through.
            for (int z = -6; z <= 6; z++) if (level().getBlockState(new BlockPos(x, 66, z)).isAir()) return true;
        }
        return false;
    }

    @Test
    void j26_patrolModesSurviveSaveAndLoad() {
        RuinGuardEntity orbiter = guard(1, 7, 3);
        // The two guards are placed 53 blocks apart, so each lookup in guard() finds its own.
        RuinGuardEntity sleeper = guard(2, 60, 3);
        GameHost.tick(2);
        RuinGuardEntity orbitCopy = reload(orbiter);
        RuinGuardEntity sleepCopy = reload(sleeper);
        GameHost.tick(20);
        assertEquals(1, orbitCopy.getPatrolType());
        // The anchor is the block above the grass where the orbiter was placed.
        assertEquals(new BlockPos(7, 65, 3), orbitCopy.getAnchorPoint());
        assertEquals(2, sleepCopy.getPatrolType());
        // After 20 ticks, the loaded sleeper is asleep again.
        assertEquals(1, sleepCopy.getInactiveState());

        // An older save's IsStationaryGuard flag loads as the orbit mode.
        CompoundTag legacy = sleeper.saveWithoutId(new CompoundTag());
        legacy.putBoolean("IsStationaryGuard", true);
        RuinGuardEntity old = ModEntities.RUINGUARD.get().create(level());
        old.load(legacy);
        assertEquals(1, old.getPatrolType());
    }

    static RuinGuardEntity reload(RuinGuardEntity g) {
        CompoundTag tag = g.saveWithoutId(new CompoundTag());
        // The original is discarded before the copy is added, so only the loaded guard remains in
        // the world.
        g.discard();
        RuinGuardEntity copy = ModEntities.RUINGUARD.get().create(level());
        copy.load(tag);
        level().addFreshEntity(copy);
        return copy;
    }

    // S9: the guard reacts to a new target with the aggro indicator, as the hilichurls and slimes do.
    @Test
    void guardShowsAggroWhenItSpotsATarget() {
        RuinGuardEntity g = guard(1, 8, 0);
        playerAt("p", 0.5, 0.5);
        boolean shown = false;
        for (int i = 0; i < 200 && !shown; i++) {
            GameHost.tick(1);
            shown = g.isShowingAggroIndicator();
        }
        assertTrue(shown);
    }

    @Test
    void eachOfTheFourAttacksHitsAFoeInFrontButSparesAnotherGuard() {
        RuinGuardEntity g = guard(1, 0, 0);
        // The guard is placed at a block centre facing yaw 0. The players at (0.5, 2.5) are two
        // blocks in front of it, and the friend is at (3, 2).
        g.moveTo(0.5, 65, 0.5, 0, 0);
        RuinGuardEntity friend = guard(1, 3, 2);
        List<Supplier<IGenshinAction>> attacks = g.getAvailableCombatActions();
        // There must be exactly four combat actions, one for each animation in ATTACKS.
        assertEquals(4, attacks.size());
        int n = 0;
        for (Supplier<IGenshinAction> supplier : attacks) {
            ServerPlayer p = playerAt("p" + n++, 0.5, 2.5);
            g.setTarget(p);
            IGenshinAction attack = supplier.get();
            attack.start(g);
            assertTrue(ATTACKS.contains(g.getCurrentActionAnimationName()));
            // Each attack is driven by hand for as many perform calls as its cooldown, without the
            // AI's goals.
            for (int t = 0; t < attack.getCooldown(); t++) attack.perform(g, p);
            attack.stop(g);
            assertTrue(p.getHealth() < p.getMaxHealth(), attack.getName() + " missed");
            // The player is discarded so each attack gets a fresh, full-health target.
            p.discard();
        }
        assertEquals(friend.getMaxHealth(), friend.getHealth());
    }

    @Test
    void wakingGuardHoldsStillAndDoesNotAttack() {
        // The sleeper is placed 2.5 blocks from the player.
        RuinGuardEntity g = guard(2, 3, 0);
        ServerPlayer p = playerAt("p", 0.5, 0.5);
        Vec3 start = g.position();
        // For all 140 ticks there must be no action animation.
        for (int i = 0; i < 140; i++) {
            GameHost.tick(1);
            assertNull(g.getCurrentActionAnimationName());
        }
        // The guard is still waking in state 2 at this point, and it has not moved along x or hurt
        // the player.
        assertEquals(2, g.getInactiveState());
        assertEquals(start.x, g.getX(), 1e-6);
        assertEquals(p.getMaxHealth(), p.getHealth());
    }

    @Test
    void leavesStayWhenMobGriefingIsOff() {
        // The game rule is switched off with no server passed. The shorter 300-tick chase must
        // leave the hedge standing.
        level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, null);
        assertFalse(chaseThroughHedge(300));
    }
}
