/*
 * Drives the stamina, dash and elemental-shield features end to end. GameHost adds players and
 * advances server ticks, and ClientHost presses keys and records GUI and entity renders. Each test
 * builds a player with player(), acts through keys or direct calls, and then checks the server's
 * value against the client copy reached through client(). It also checks that value against the
 * bar size read back from the recorded draw calls. The @AfterEach hook releases the walk and
 * sprint keys, so no test starts with one still held.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_D;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_W;

import java.util.List;

import host.ClientHost;
import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.telvafen.hoyocraft.api.capability.shield.IShield;
import net.telvafen.hoyocraft.api.capability.shield.ShieldDefinitions;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.capability.StaminaCapability;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.network.packet.ServerboundDashPacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferBuilder;

/** J19-J21: stamina, dash and elemental shields, played through the client's keys and the server's ticks. */
class PlayerTest extends GameTest {
    /**
     * The sprint key also dashes. Holding it before walking starts a plain sprint, while tapping
     * it while walking dashes.
     */
    private static final int SPRINT_KEY = GLFW_KEY_LEFT_CONTROL;

    private static StaminaCapability.IStamina stamina(Player player) {
        // Every test compares this capability's value on the ServerPlayer with the same value on
        // the client player.
        return StaminaCapability.getProvider(player);
    }

    private static Player client() {
        // This is the client's own copy of the player, used to check that synced stamina and
        // motion match the server.
        return Minecraft.getInstance().player;
    }

    /** A player standing on the ground, on both sides. */
    private static ServerPlayer player() {
        ServerPlayer player = GameHost.addPlayer("Traveler");
        // Two ticks pass before returning, so the state the javadoc promises holds on both sides
        // before any key is pressed.
        GameHost.tick(2);
        return player;
    }

    private static void tapSprintKey() {
        // The press and release happen with no tick between, and the dash checks read their effect
        // straight after this call.
        ClientHost.pressKey(SPRINT_KEY);
        ClientHost.releaseKey(SPRINT_KEY);
    }

    @AfterEach
    void releaseKeys() {
        ClientHost.releaseKey(GLFW_KEY_W);
        ClientHost.releaseKey(SPRINT_KEY);
    }

    /** The gold fill of the stamina bar after enough frames for its fade-in (its alpha is kept across frames). */
    private static GuiGraphics.Fill staminaBar() {
        // Eleven frames are drawn first because the bar's alpha builds up over frames. goldFills
        // then draws one more frame and takes the first gold fill, throwing if none was drawn.
        for (int i = 0; i < 11; i++) ClientHost.renderGui();
        return goldFills().stream().findFirst().orElseThrow();
    }

    private static List<GuiGraphics.Fill> goldFills() {
        // Only the RGB bits of each fill colour are compared with gold. The alpha byte is masked
        // off because it changes while the bar fades.
        return ClientHost.renderGui().calls(GuiGraphics.Fill.class).stream().filter(f -> (f.color() & 0xFFFFFF) == 0xFFD700).toList();
    }

    @Test
    void j19_sprintingDrainsStaminaUntilTheSprintStopsThenRestRegeneratesIt() {
        ServerPlayer player = player();
        // Sprint key held before walking: a sprint starts without a dash.
        ClientHost.pressKey(SPRINT_KEY);
        ClientHost.pressKey(GLFW_KEY_W);
        GameHost.tick(2);
        ClientHost.releaseKey(SPRINT_KEY);
        // Twenty ticks with W held and the sprint key already released show that the sprint keeps
        // going on W alone.
        GameHost.tick(20);
        assertTrue(player.isSprinting());
        float before = stamina(player).getStamina();
        GameHost.tick(20);
        // Stamina falls by exactly 5 over 20 ticks, which is 0.25 per tick of sprinting.
        assertEquals(before - 5f, stamina(player).getStamina(), 1e-3f);
        // The 0.3 tolerance is just over one tick's drain of 0.25, so the client may trail the
        // server by about a tick.
        assertEquals(stamina(player).getStamina(), stamina(client()).getStamina(), 0.3f);
        GuiGraphics.Fill bar = staminaBar();
        // The bar height is 20 pixels scaled by stamina / 100 and truncated to an int. For
        // example, 82 stamina gives (int) 16.4 = 16.
        assertEquals((int) (20 * stamina(client()).getStamina() / 100f), bar.y2() - bar.y1());

        // The loop ticks until the server ends the sprint, giving up after 500 ticks. The checks
        // below then require both sides to have stopped with under 0.5 stamina left.
        for (int i = 0; i < 500 && player.isSprinting(); i++) GameHost.tick(1);
        assertFalse(player.isSprinting());
        assertFalse(client().isSprinting());
        float empty = stamina(player).getStamina();
        assertTrue(empty < 0.5f, "stamina left " + empty);
        ClientHost.releaseKey(GLFW_KEY_W);
        GameHost.tick(20);
        // Twenty idle ticks right after the sprint leave stamina unchanged to within 1e-4, so
        // regeneration only starts after a pause.
        assertEquals(empty, stamina(player).getStamina(), 1e-4f);
        GameHost.tick(30);
        float rested = stamina(player).getStamina();
        // The following 30 ticks must restore more than 10 stamina.
        assertTrue(rested > empty + 10f, "regenerated to " + rested);
        // The client never regenerates by itself: it has the value from the server's sync.
        assertEquals(rested, stamina(client()).getStamina(), 1e-4f);
        bar = staminaBar();
        assertEquals((int) (20 * rested / 100f), bar.y2() - bar.y1());
    }

    @Test
    void j20_sprintKeyWhileWalkingDashesOnClientAndServerWithBriefImmunity() {
        ServerPlayer player = player();
        ClientHost.pressKey(GLFW_KEY_W);
        tapSprintKey();
        // One dash costs 18, taking full stamina from 100 to 82 at once on both sides.
        assertEquals(82f, stamina(player).getStamina(), 1e-4f);
        assertEquals(82f, stamina(client()).getStamina(), 1e-4f);
        // Facing yaw 0 is +Z.
        assertEquals(0.85, player.getDeltaMovement().z, 1e-6);
        assertEquals(0.85, client().getDeltaMovement().z, 1e-6);
        float health = player.getHealth();
        // A hit taken right after the dash leaves health unchanged, because the dash's immunity is
        // still on.
        player.hurt(level().damageSources().generic(), 6f);
        assertEquals(health, player.getHealth());

        // After 10 ticks the player has travelled more than 3 blocks along z, the immunity has
        // ended, and the same hit now lands.
        GameHost.tick(10);
        assertTrue(player.getZ() > 3, "dashed to z=" + player.getZ());
        player.hurt(level().damageSources().generic(), 6f);
        assertTrue(player.getHealth() < health);
    }

    @Test
    void dashGoesWhereTheHeldKeysPointFromTheFacing() {
        ServerPlayer player = player();
        player.setYRot(90f); // facing -X, so right is -Z
        GameHost.tick(1);
        ClientHost.pressKey(GLFW_KEY_W);
        ClientHost.pressKey(GLFW_KEY_D);
        tapSprintKey();
        ClientHost.releaseKey(GLFW_KEY_D);
        // Holding W and D splits the 0.85 dash speed evenly over two axes. That gives -0.85 / √2 ≈
        // -0.601 on both x and z, and both are negative at yaw 90.
        double diagonal = -0.85 / Math.sqrt(2);
        for (Player side : List.of(player, client())) {
            assertEquals(diagonal, side.getDeltaMovement().x, 1e-4);
            // The dash also lifts the player by 0.15 upward.
            assertEquals(0.15, side.getDeltaMovement().y, 1e-6);
            assertEquals(diagonal, side.getDeltaMovement().z, 1e-4);
        }
    }

    @Test
    void staminaBarHidesWithTheGuiAndFadesOutOnceStaminaIsFull() {
        player();
        ClientHost.pressKey(GLFW_KEY_W);
        tapSprintKey();
        ClientHost.releaseKey(GLFW_KEY_W);
        GuiGraphics.Fill bar = staminaBar();
        assertEquals(16, bar.y2() - bar.y1()); // 82 of 100
        // With hideGui set, no gold fill may be drawn. The finally block restores the option even
        // if the check fails, so later tests still see the GUI.
        Minecraft.getInstance().options.hideGui = true;
        try {
            assertTrue(goldFills().isEmpty());
        } finally {
            Minecraft.getInstance().options.hideGui = false;
        }
        // Sixty ticks refill stamina from 82 to 100. The bar is still drawn right after, and it
        // only disappears once 25 more frames have faded it out.
        GameHost.tick(60);
        assertEquals(100f, stamina(client()).getStamina());
        assertFalse(goldFills().isEmpty());
        for (int i = 0; i < 25; i++) ClientHost.renderGui();
        assertTrue(goldFills().isEmpty());
    }

    @Test
    void dashIsRefusedStandingStillInTheAirAndOnCooldown() {
        ServerPlayer player = player();
        // No movement key is held, so the tap changes nothing: stamina stays at 100 and there is
        // no horizontal motion.
        tapSprintKey();
        assertEquals(100f, stamina(player).getStamina());
        assertEquals(0.0, client().getDeltaMovement().horizontalDistanceSqr());

        ClientHost.pressKey(GLFW_KEY_W);
        tapSprintKey();
        // Two taps in a row dash only once, because the second falls inside the cooldown. Stamina
        // is therefore 82, not 64.
        tapSprintKey();
        assertEquals(82f, stamina(player).getStamina(), 1e-4f);
        assertEquals(82f, stamina(client()).getStamina(), 1e-4f);

        // Twelve ticks clear the cooldown before the player is lifted to y 70, so only being in
        // the air can refuse the next tap.
        GameHost.tick(12);
        player.teleportTo(player.getX(), 70, player.getZ());
        GameHost.tick(1);
        assertFalse(client().onGround());
        tapSprintKey();
        assertEquals(82f, stamina(player).getStamina(), 1e-4f);
        assertEquals(82f, stamina(client()).getStamina(), 1e-4f);
    }

    @Test
    void dashNeedsEighteenStaminaOnClientAndServer() {
        ServerPlayer player = player();
        ClientHost.pressKey(GLFW_KEY_W);
        // Five dashes 12 ticks apart leave 100 - 5 × 18 = 10. The exact check shows that no
        // stamina regenerates during those gaps.
        for (int i = 0; i < 5; i++) {
            tapSprintKey();
            GameHost.tick(12);
        }
        assertEquals(10f, stamina(player).getStamina(), 1e-4f);
        // With 10 left, below the cost of 18, the client refuses the tap itself.
        tapSprintKey();
        assertEquals(10f, stamina(client()).getStamina(), 1e-4f);
        // A client that sends the dash anyway is refused by the server's own check.
        PacketDistributor.sendToServer(new ServerboundDashPacket(0, 1));
        assertEquals(10f, stamina(player).getStamina(), 1e-4f);
        // A dash tick count of zero shows the refused packet did not start a dash on the server.
        assertEquals(0, stamina(player).getDashTicks());
    }

    /** The shield bar's quads in a render: background and fill vertices, found by the definition's colour. */
    private static List<BufferBuilder.Vertex> shieldBar(HilichurlEntity mob, int colour) {
        // Bars are drawn in the lightning render type. The first vertex with the shield's colour
        // starts the fill quad, and the four vertices before it are the background quad. The
        // sublist from i - 4 to i + 4 therefore holds the background, then the fill. An empty list
        // means no vertex had that colour.
        List<BufferBuilder.Vertex> all = ClientHost.renderEntity(mob).vertices(RenderType.lightning());
        for (int i = 0; i < all.size(); i++) if (all.get(i).color == colour) return all.subList(i - 4, i + 4);
        return List.of();
    }

    private static float width(List<BufferBuilder.Vertex> quad) {
        // The quad's width is the span of its x values. The maximum starts at -Float.MAX_VALUE
        // because Float.MIN_VALUE is the smallest positive float, not the most negative.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (BufferBuilder.Vertex v : quad) {
            min = Math.min(min, v.x);
            max = Math.max(max, v.x);
        }
        return max - min;
    }

    @Test
    void j21_elementalShieldAbsorbsByMultiplierLeaksOnBreakAndRegenerates() {
        GameHost.addPlayer("Traveler");
        HilichurlEntity mob = spawn(ModEntities.HILICHURL.get(), 6, 6);
        // The command gives every hilichurl a pyro shield. The 30 is the shield's maximum, which
        // the 20 / 30 width ratio below relies on.
        GameHost.runCommand(null, "hoyo shield give @e[type=hoyocraft:hilichurl] hoyocraft:pyro 30 10");
        IShield shield = mob.getCapability(ShieldCapability.SHIELD_CAPABILITY);
        int pyro = ShieldDefinitions.PYRO.color();
        float max = mob.getMaxHealth();

        mob.hurt(level().damageSources().drown(), 4f); // hydro x2.5
        // Drowning is hydro, which counts 2.5 times, so 4 × 2.5 = 10 is absorbed. The shield drops
        // from 30 to 20 and the mob's health is untouched.
        assertEquals(20f, shield.getCurrentHealth(), 1e-4f);
        assertEquals(max, mob.getHealth());
        GameHost.tick(1); // the client's copy draws what the server sent
        List<BufferBuilder.Vertex> bar = shieldBar(mob, pyro);
        assertEquals(8, bar.size());
        // The fill quad's width divided by the background quad's width equals current shield over
        // maximum, here 20 / 30.
        assertEquals(20f / 30f, width(bar.subList(4, 8)) / width(bar.subList(0, 4)), 1e-4f);

        GameHost.tick(11);
        mob.hurt(level().damageSources().onFire(), 10f); // pyro x0.1
        // Fire is pyro, which counts 0.1 times, so 10 × 0.1 = 1 and the shield drops from 20 to
        // 19.
        assertEquals(19f, shield.getCurrentHealth(), 1e-4f);
        GameHost.tick(11);
        mob.hurt(level().damageSources().generic(), 25f); // x1: 19 absorbed, 6 leak
        assertFalse(shield.isActive());
        assertEquals(max - 6f, mob.getHealth(), 1e-4f);
        GameHost.tick(1);
        // Once the shield is broken, no vertex of its colour is drawn.
        assertTrue(shieldBar(mob, pyro).isEmpty());

        GameHost.tick(99); // 100 ticks after the break
        assertFalse(shield.isActive());
        GameHost.tick(10); // 10 per second
        // Ten ticks are half a second at 20 ticks per second, so regenerating 10 per second gives
        // 5.
        assertEquals(5f, shield.getCurrentHealth(), 1e-3f);
    }
}
