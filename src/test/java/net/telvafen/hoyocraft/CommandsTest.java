/*
 * Checks the mod's operator commands on a live server started by GameHost, with a fresh world for
 * each test from the GameTest base. Each test joins a player, runs a command through the base
 * class's command helper and compares the chat text that player received. It then reads the result
 * back from the level: the incursion saved data, living portal entities, shield capability values
 * or a spawned fighter. Ticks are advanced where an effect only shows on later ticks. An
 * after-each hook ends any incursion still marked active, using the player that join stored.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.GameHost;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.api.capability.shield.ShieldDefinitions;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlFighterEntity;
import net.telvafen.hoyocraft.entity.custom.abyssal.invasion.AbyssPortalEntity;
import net.telvafen.hoyocraft.invasion.InvasionSavedData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J2-J8: the /hoyo commands and /testspawn, run as an operator would. */
class CommandsTest extends GameTest {
    /**
     * Set only by join and read by the after-each hook; JUnit makes a new instance per test, so it
     * stays null in tests that never join, such as the console test.
     */
    private ServerPlayer player;

    private ServerPlayer join() {
        return player = GameHost.addPlayer("Op");
    }

    /** Ends a running incursion while the player is still online, so the client's mirror is cleared too. */
    @AfterEach
    void stopLeftoverIncursion() {
        // The stop command runs only when a player joined and the saved data still marks an
        // incursion active, so tests that already stopped one or never started one are left alone.
        if (player != null && state().invasionActive) GameHost.runCommand(player, "hoyo stopinvasion");
    }

    private static InvasionSavedData state() {
        // Looked up on every call rather than kept, so each assertion sees the data of the current
        // world after the reset and after the commands that ran.
        return InvasionSavedData.get(level());
    }

    private static List<AbyssPortalEntity> portals() {
        return entities(AbyssPortalEntity.class);
    }

    private static <T> List<T> entities(Class<T> kind) {
        List<T> out = new java.util.ArrayList<>();
        // Keeps only living instances of the class, so a portal that was removed or is dying no
        // longer counts, which is what the stop test relies on.
        for (Entity e : level().getAllEntities()) if (kind.isInstance(e) && e.isAlive()) out.add(kind.cast(e));
        return out;
    }

    private static IShield shield(Entity e) {
        // Callers use the result without a null check, so every entity passed here is expected to
        // carry the shield capability.
        return e.getCapability(ShieldCapability.SHIELD_CAPABILITY);
    }

    @Test
    void j2_startInvasionStartsTheDayFiveIncursionAndRefusesASecond() {
        ServerPlayer p = join();
        assertEquals("Abyssal Incursion manually started.", command(p, "hoyo startinvasion"));
        assertTrue(state().invasionActive);
        assertEquals(ResourceLocation.fromNamespaceAndPath("hoyocraft", "day_5_default"), state().activeIncursionPatternId.orElseThrow());
        // Right after the command the pattern is recorded but no portal exists yet; three ticks
        // later there is exactly one.
        assertTrue(portals().isEmpty(), "portals follow on later ticks");
        GameHost.tick(3);
        assertEquals(1, portals().size());

        // While one incursion is active a second start is refused, and three more ticks still show
        // a single portal.
        assertEquals("Failed to start incursion. See console for details.", command(p, "hoyo startinvasion"));
        GameHost.tick(3);
        assertEquals(1, portals().size());
    }

    @Test
    void startInvasionIsRefusedWhenNobodyIsOnline() throws CommandSyntaxException {
        // The server's own command source has no player behind it; the refusal is read from the
        // source's failures, and five ticks later neither the active flag nor any portal has
        // appeared.
        CommandSourceStack console = GameHost.server().createCommandSourceStack();
        GameHost.server().getCommands().getDispatcher().execute("hoyo startinvasion", console);
        assertEquals(List.of("Failed to start incursion. See console for details."),
                console.getFailures().stream().map(Component::getString).toList());
        GameHost.tick(5);
        assertFalse(state().invasionActive);
        assertTrue(portals().isEmpty());
    }

    @Test
    void j3_stopInvasionRemovesThePortalsEndsAndPausesTheSystem() {
        ServerPlayer p = join();
        command(p, "hoyo startinvasion");
        GameHost.tick(3);
        assertEquals(1, portals().size());

        assertEquals("All active Abyssal Incursions have been stopped.", command(p, "hoyo stopinvasion"));
        // One tick is allowed for the portal removal to take effect.
        GameHost.tick(1);
        assertTrue(portals().isEmpty());
        assertFalse(state().invasionActive);
        // Paused: a new start is accepted, but no portal comes until a reset.
        command(p, "hoyo startinvasion");
        // Twenty ticks is well past the three a portal needed in the start test, so an empty list
        // here shows the pause still holds.
        GameHost.tick(20);
        assertTrue(portals().isEmpty());
    }

    @Test
    void j4_resetInvasionStopsAndClearsTheLastTimeAndThePause() {
        ServerPlayer p = join();
        // 5 * 24000 = 120000, the first tick of day 5.
        level().setDayTime(5 * 24000L);
        GameHost.tick(100); // the day-5 pattern fires by itself at tick 100 of day 5
        assertTrue(state().invasionActive);
        // The automatic start is recorded at 120000 + 100 = 120100.
        assertEquals(5 * 24000L + 100, state().lastInvasionTime);
        command(p, "hoyo stopinvasion");

        assertEquals("Abyssal Incursion system has been reset.", command(p, "hoyo resetinvasion"));
        assertFalse(state().invasionActive);
        assertEquals(0, state().lastInvasionTime);
        // Unlike after a plain stop, the reset also clears the pause, so this start yields a
        // portal within three ticks.
        command(p, "hoyo startinvasion");
        GameHost.tick(3);
        assertEquals(1, portals().size(), "no longer paused");
    }

    @Test
    void j5_nextDayAdvancesToTheNextMultipleOf24000() {
        ServerPlayer p = join();
        // 30000 lies between 24000 and 48000, so the next multiple of 24000 is 48000.
        level().setDayTime(30000);
        assertEquals("Advanced to the next day.", command(p, "hoyo nextday"));
        assertEquals(48000, level().getDayTime());
        command(p, "hoyo nextday"); // exactly at a day start: a whole day
        // From 48000 the command moves on to 72000 rather than staying, so a time already on a
        // boundary still advances a full day.
        assertEquals(72000, level().getDayTime());
    }

    @Test
    void j6_shieldGiveShieldsTheGenshinMobsAndTheShieldAbsorbsByElement() {
        ServerPlayer p = join();
        HilichurlEntity hilichurl = spawn(ModEntities.HILICHURL.get(), 4, 0);
        // @e also selects the player, who is no Genshin mob and is skipped.
        assertEquals("Gave shield 'hoyocraft:pyro' to 1 entities.", command(p, "hoyo shield give @e hoyocraft:pyro 20"));
        assertSame(ShieldDefinitions.PYRO, shield(hilichurl).getDefinition());

        float health = hilichurl.getHealth();
        hilichurl.hurt(level().damageSources().drown(), 4); // hydro on pyro: x2.5
        // 4 drowning damage times 2.5 is 10, taken from the 20-point shield, leaving 10.
        assertEquals(10f, shield(hilichurl).getCurrentHealth(), 1e-4);
        // The whole hit was absorbed, so the hilichurl's own health did not change.
        assertEquals(health, hilichurl.getHealth());
    }

    @Test
    void shieldGiveRefusesAnUnknownType() {
        ServerPlayer p = join();
        HilichurlEntity hilichurl = spawn(ModEntities.HILICHURL.get(), 4, 0);
        // The selector matches only hilichurls; an unknown type yields a message starting with the
        // error text and no shield is put on.
        assertTrue(command(p, "hoyo shield give @e[type=hoyocraft:hilichurl] hoyocraft:plasma 20").startsWith("Unknown shield type"));
        assertFalse(shield(hilichurl).isActive());
    }

    @Test
    void shieldBreakingLeaksTheOverflow() {
        ServerPlayer p = join();
        HilichurlEntity hilichurl = spawn(ModEntities.HILICHURL.get(), 4, 0);
        command(p, "hoyo shield give @e[type=hoyocraft:hilichurl] hoyocraft:pyro 10");
        float health = hilichurl.getHealth();
        // 8 hydro would take 20 from a 10-point pyro shield: it absorbs 10 / 2.5 = 4, the other 4 pass.
        hilichurl.hurt(level().damageSources().drown(), 8);
        assertFalse(shield(hilichurl).isActive());
        // Only the 4 points the shield could not absorb reach the hilichurl's health.
        assertEquals(health - 4, hilichurl.getHealth(), 1e-4);
    }

    @Test
    void shieldRegeneratesOnlyAfterItsDelay() {
        ServerPlayer p = join();
        HilichurlEntity hilichurl = spawn(ModEntities.HILICHURL.get(), 4, 0);
        command(p, "hoyo shield give @e[type=hoyocraft:hilichurl] hoyocraft:geo 20 20"); // regen 20/s
        hilichurl.hurt(level().damageSources().generic(), 20); // generic on geo: x0.5
        // 20 generic damage times 0.5 is 10, taken from the 20-point shield.
        assertEquals(10f, shield(hilichurl).getCurrentHealth(), 1e-4);
        GameHost.tick(100);
        assertEquals(10f, shield(hilichurl).getCurrentHealth(), 1e-4, "the 100-tick delay after a hit");
        GameHost.tick(30);
        // At 20 per second, one point per tick, the 10 missing points come back in 10 of these 30
        // ticks; the value stays at 20, not 40, so regeneration stops at the given strength.
        assertEquals(20f, shield(hilichurl).getCurrentHealth(), 1e-4);
    }

    @Test
    void j7_shieldRemoveDropsTheShieldToZero() {
        ServerPlayer p = join();
        HilichurlEntity hilichurl = spawn(ModEntities.HILICHURL.get(), 4, 0);
        command(p, "hoyo shield give @e[type=hoyocraft:hilichurl] hoyocraft:cryo 30");
        assertTrue(shield(hilichurl).isActive());
        // The count is 1 because @e also picks the player, who is not counted.
        assertEquals("Removed shields from 1 entities.", command(p, "hoyo shield remove @e"));
        assertEquals(0f, shield(hilichurl).getCurrentHealth());
        float health = hilichurl.getHealth();
        hilichurl.hurt(level().damageSources().generic(), 3);
        // With the shield at zero, the whole 3 generic damage goes to health.
        assertEquals(health - 3, hilichurl.getHealth(), 1e-4);
    }

    @Test
    void j8_testSpawnPutsAFinalizedHilichurlFighterAtTheCaller() {
        ServerPlayer p = join();
        p.setPos(7.5, 64, -3.5);
        String told = command(p, "testspawn");
        assertTrue(told.startsWith("SUCCESS: Hilichurl Fighter spawned at"), told);
        assertTrue(told.endsWith("Natural spawn finalization completed"), told);
        List<HilichurlFighterEntity> fighters = entities(HilichurlFighterEntity.class);
        assertEquals(1, fighters.size());
        HilichurlFighterEntity fighter = fighters.get(0);
        // A squared distance under 4 means the fighter stands within 2 blocks of the caller.
        assertTrue(fighter.distanceToSqr(p) < 4, "at the caller");
        // finalizeSpawn gave it the fighter's 100-point abyssal shield
        assertSame(ShieldDefinitions.ABYSSAL, shield(fighter).getDefinition());
        assertEquals(100f, shield(fighter).getCurrentHealth());
    }

    @Test
    void hoyoCommandsNeedOperatorLevelTwo() {
        ServerPlayer p = join();
        // Permission level 1 is below the level the commands require, so the dispatcher rejects
        // the command with an exception instead of running it.
        CommandSourceStack notOp = p.createCommandSourceStack().withPermission(1);
        assertThrows(CommandSyntaxException.class,
                () -> GameHost.server().getCommands().getDispatcher().execute("hoyo startinvasion", notOp));
        assertThrows(CommandSyntaxException.class,
                () -> GameHost.server().getCommands().getDispatcher().execute("hoyo shield remove @e", notOp));
        // Neither refused command had any effect on the incursion state.
        assertFalse(state().invasionActive);
    }
}
