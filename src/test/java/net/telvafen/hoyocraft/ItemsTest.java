/*
 * Tests the mod's items from the player's side: spawn items with sneak-toggled modes, foods and
 * their effects, the recipe item with its cooking minigame, and the creative tabs. Player actions
 * go through ClientHost (right clicks, key presses, rendered GUI frames), and results are read
 * from the server player, its held stack's data components, tooltips and chat. The minigame
 * helpers read the pointer and zone positions from a rendered frame and press space when the
 * pointer is where the test wants it. Sneak state set with sneak(player, true) persists until it
 * is set back to false.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

import host.ClientHost;
import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.telvafen.hoyocraft.client.gui.CookingMinigameScreen;
import net.telvafen.hoyocraft.component.ModDataComponents;
import net.telvafen.hoyocraft.entity.custom.abyssal.hilichurl.HilichurlEntity;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;
import net.telvafen.hoyocraft.item.ModItems;

import org.junit.jupiter.api.Test;

/** J15-J18: spawn items, foods, the recipe and its cooking minigame, the creative tabs. */
class ItemsTest extends GameTest {
    /**
     * Every use and every stack in these tests goes through the main hand.
     */
    static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /** Sneaking as the sneak key does it: the client's player and, through its packet, the server's. */
    static void sneak(ServerPlayer player, boolean down) {
        player.setShiftKeyDown(down);
        // Both players must be set; a test that sneaks has to call sneak(player, false) before a
        // plain use.
        Minecraft.getInstance().player.setShiftKeyDown(down);
    }

    /** Right click in the air with the stack; returns what the player was told. */
    static String useInAir(ServerPlayer player) {
        // The message count is taken before the use, so only messages the use produced are joined,
        // one per line; the result is "" when nothing was said.
        int before = player.getReceivedMessages().size();
        ClientHost.useItem(HAND);
        return String.join("\n", player.getReceivedMessages().subList(before, player.getReceivedMessages().size())
                .stream().map(Component::getString).toList());
    }

    static List<String> tooltip(ItemStack stack) {
        // Builds the tooltip with an empty item context, no player and the normal flag, and
        // returns each line as plain text.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    static <T extends Entity> List<T> mobs(Class<T> type) {
        // Finds every entity of the type in a 100 by 100 block box around the origin, from y 0 to
        // 200; the predicate accepts all of them.
        return level().getEntitiesOfClass(type, new AABB(-50, 0, -50, 50, 200, 50), e -> true);
    }

    @Test
    void j15_spawnItemSpawnsItsMobAndSneakUseTogglesLeaderMode() {
        ServerPlayer player = GameHost.addPlayer("Tamer");
        // A stack of two lets the test check that placing a mob uses up exactly one.
        player.setItemInHand(HAND, new ItemStack(ModItems.HILICHURL_SPAWN_ITEM.get(), 2));
        assertTrue(tooltip(player.getMainHandItem()).contains("Mode: Normal"));
        sneak(player, true);
        // A sneaking use in the air toggles the mode and reports the new one in chat.
        assertEquals("Spawn mode: Leader", useInAir(player));
        assertTrue(tooltip(player.getMainHandItem()).containsAll(List.of("Hilichurl Spawn Egg", "Mode: Leader")));
        sneak(player, false);

        ItemStack egg = player.getMainHandItem();
        // Using the egg on the top face of the block at (4, 64, 4) puts the mob on the block
        // above, at (4, 65, 4), and takes one egg from the stack.
        assertEquals(InteractionResult.CONSUME, BlocksTest.useOn(player, egg, new BlockPos(4, 64, 4), Direction.UP));
        assertEquals(1, egg.getCount());
        List<HilichurlEntity> spawned = mobs(HilichurlEntity.class);
        assertEquals(1, spawned.size());
        assertEquals(new BlockPos(4, 65, 4), spawned.get(0).blockPosition());
        // The mob spawned while in Leader mode is a leader.
        assertTrue(spawned.get(0).isLeader());

        sneak(player, true);
        assertEquals("Spawn mode: Normal", useInAir(player));
        assertTrue(tooltip(player.getMainHandItem()).contains("Mode: Normal"));
    }

    @Test
    void ruinGuardItemCyclesPatrolModesAndSlimeItemHasNoMode() {
        ServerPlayer player = GameHost.addPlayer("Tamer");
        player.setItemInHand(HAND, new ItemStack(ModItems.RUINGUARD_SPAWN_ITEM.get(), 2));
        sneak(player, true);
        // Each sneaking use moves to the next patrol mode: Stationary, then Inactive, and after
        // that Wander.
        assertEquals("Patrol mode: Stationary", useInAir(player));
        assertEquals("Patrol mode: Inactive", useInAir(player));
        assertTrue(tooltip(player.getMainHandItem()).contains("Mode: Inactive"));
        sneak(player, false);
        assertEquals(InteractionResult.CONSUME, BlocksTest.useOn(player, player.getMainHandItem(), new BlockPos(6, 64, 0), Direction.UP));
        RuinGuardEntity guard = mobs(RuinGuardEntity.class).get(0);
        // An item in Inactive mode spawns a guard whose getPatrolType is 2 and getInactiveState is
        // 1.
        assertEquals(2, guard.getPatrolType());
        assertEquals(1, guard.getInactiveState());
        sneak(player, true);
        assertEquals("Patrol mode: Wander", useInAir(player));
        assertTrue(tooltip(player.getMainHandItem()).contains("Mode: Wander"));

        // Slimes have neither mode: sneak-use does nothing and the tooltip shows no mode.
        player.setItemInHand(HAND, new ItemStack(ModItems.HYDRO_SLIME_SPAWN_ITEM.get()));
        // An empty string means the slime item sent no message.
        assertEquals("", useInAir(player));
        // Sneak-use on a slime item adds no leader-mode component to the stack.
        assertFalse(player.getMainHandItem().has(ModDataComponents.SPAWN_EGG_LEADER_MODE.get()));
        assertTrue(tooltip(player.getMainHandItem()).stream().noneMatch(line -> line.startsWith("Mode")));
    }

    /** Eats the item in the main hand as a right click held until done. */
    static void eat(ServerPlayer player, Supplier<Item> food) {
        // A fresh stack of one is placed in the hand, so the assertion below fails unless the
        // whole item was eaten.
        player.setItemInHand(HAND, new ItemStack(food.get()));
        ClientHost.useItem(HAND);
        // Forty ticks of holding is the time allowed to finish eating before the stack must be
        // empty.
        GameHost.tick(40);
        assertTrue(player.getMainHandItem().isEmpty(), "not eaten: " + food.get());
    }

    @Test
    void j16_foodsFeedRawMeatMayGiveHungerAndTheSkewerHeals() {
        ServerPlayer player = GameHost.addPlayer("Eater");
        // Starting at food 4 and health 10 makes each food's gain readable from the result.
        player.getFoodData().setFoodLevel(4);
        player.setHealth(10f);
        eat(player, ModItems.COOKED_MEAT);
        // Cooked meat takes food from 4 to 10 and leaves health as it was.
        assertEquals(10, player.getFoodData().getFoodLevel());
        assertEquals(10f, player.getHealth());
        eat(player, ModItems.CHICKEN_MUSHROOM_SKEWER);
        // The skewer adds 3 food (10 to 13) and 2 health (10 to 12).
        assertEquals(13, player.getFoodData().getFoodLevel());
        assertEquals(12f, player.getHealth());

        // Raw meat: 2 food, and Hunger I for 30 s on a 30 % roll.
        for (int i = 0; i < 40 && !player.hasEffect(MobEffects.HUNGER); i++) {
            // Food is reset to 4 each round so raw meat's 2 points always give 6. Forty rounds
            // make a streak with no Hunger very unlikely at 30 % each: 0.7^40 is about 6 in 10
            // million.
            player.getFoodData().setFoodLevel(4);
            eat(player, ModItems.RAW_MEAT);
            assertEquals(6, player.getFoodData().getFoodLevel());
        }
        MobEffectInstance hunger = player.getEffect(MobEffects.HUNGER);
        assertEquals(0, hunger.getAmplifier());
        // The effect lasts 600 ticks (30 s), and by the time it is read some of that has passed,
        // so the check accepts 501 to 600.
        assertTrue(hunger.getDuration() > 500 && hunger.getDuration() <= 600);
    }

    /** Where the minigame draws its pointer centre and its zone, read from one GUI frame: {centre, zoneStart, zoneEnd}. */
    static int[] minigameFrame() {
        GuiGraphics frame = ClientHost.renderGui();
        GuiGraphics.Blit zone = null, pointer = null;
        for (GuiGraphics.Blit b : frame.calls(GuiGraphics.Blit.class)) {
            if (b.texture().getPath().endsWith("success_zone.png")) zone = b;
            if (b.texture().getPath().endsWith("pointer.png")) pointer = b;
        }
        // Pointer centre is x plus half the width, using integer division: a pointer at x 100 with
        // width 7 gives 103.
        return new int[] { pointer.x() + pointer.width() / 2, zone.x(), zone.x() + zone.width() };
    }

    /** Presses space on the first frame where the pointer is surely inside (hit) or outside (miss) the zone. */
    static void pressSpace(boolean hit) {
        for (int t = 0; t < 200; t++) {
            int[] f = minigameFrame();
            // Inside is strict on both edges, and outside needs the pointer more than one pixel
            // past the zone's end, so frames on or next to an edge are never used.
            boolean inside = f[0] > f[1] && f[0] < f[2];
            boolean outside = f[0] < f[1] || f[0] > f[2] + 1;
            // One frame is rendered and checked per tick, for at most 200 ticks.
            if (hit ? inside : outside) {
                ClientHost.pressKey(GLFW.GLFW_KEY_SPACE);
                ClientHost.releaseKey(GLFW.GLFW_KEY_SPACE);
                return;
            }
            GameHost.tick(1);
        }
        fail("pointer never " + (hit ? "inside" : "outside") + " the zone");
    }

    static int mastery(ServerPlayer player) {
        // Reads 0 when the stack has no mastery component yet.
        return player.getMainHandItem().getOrDefault(ModDataComponents.RECIPE_MASTERY.get(), 0);
    }

    @Test
    void j17_recipeMinigameHitsMasterTheRecipe() {
        ServerPlayer player = GameHost.addPlayer("Cook");
        player.setItemInHand(HAND, new ItemStack(ModItems.CHICKEN_MUSHROOM_SKEWER_RECIPE.get()));
        assertTrue(tooltip(player.getMainHandItem()).contains("Mastery: 0/5"));
        // Using the recipe opens the minigame screen on the client.
        ClientHost.useItem(HAND);
        assertInstanceOf(CookingMinigameScreen.class, Minecraft.getInstance().screen);
        for (int hits = 1; hits <= 5; hits++) {
            pressSpace(true);
            // Each hit raises mastery by one, and it can be read right after the key press; the
            // tick after it advances the minigame.
            assertEquals(hits, mastery(player));
            GameHost.tick(1);
        }
        // The fifth hit closes the screen.
        assertNull(Minecraft.getInstance().screen);
        ItemStack recipe = player.getMainHandItem();
        // A mastered recipe gets 32 uses, and its full durability bar is 13 pixels wide.
        assertEquals(32, recipe.get(ModDataComponents.RECIPE_DURABILITY.get()));
        assertEquals(13, recipe.getBarWidth());
        assertTrue(tooltip(recipe).containsAll(List.of("Mastered", "Uses: 32/32")));

        // Once mastered, using the recipe gives this message and does not open the minigame.
        assertEquals("You have already mastered this recipe.", useInAir(player));
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void minigameMissLowersMasteryButNeverBelowZero() {
        ServerPlayer player = GameHost.addPlayer("Cook");
        player.setItemInHand(HAND, new ItemStack(ModItems.CHICKEN_MUSHROOM_SKEWER_RECIPE.get()));
        ClientHost.useItem(HAND);
        // A miss at mastery 0 leaves it at 0, and a miss after one hit takes it back to 0.
        pressSpace(false);
        assertEquals(0, mastery(player));
        pressSpace(true);
        assertEquals(1, mastery(player));
        pressSpace(false);
        assertEquals(0, mastery(player));
        // Misses do not close the screen or give the recipe any uses.
        assertInstanceOf(CookingMinigameScreen.class, Minecraft.getInstance().screen);
        assertFalse(player.getMainHandItem().has(ModDataComponents.RECIPE_DURABILITY.get()));
    }

    @Test
    void j18_creativeTabsListTheirItems() {
        assertTab(ModCreativeModeTabs.HOYOCRAFT_ENEMIES_TAB, "Hoyocraft Enemies", ModItems.HILICHURL_FIGHTER_SPAWN_ITEM,
                ModItems.HYDRO_SLIME_SPAWN_ITEM, ModItems.PYRO_SLIME_SPAWN_ITEM, ModItems.ELECTRO_SLIME_SPAWN_ITEM,
                ModItems.ANEMO_SLIME_SPAWN_ITEM, ModItems.CRYO_SLIME_SPAWN_ITEM, ModItems.GEO_SLIME_SPAWN_ITEM,
                ModItems.DENDRO_SLIME_SPAWN_ITEM, ModItems.RUINGUARD_SPAWN_ITEM);
        assertTab(ModCreativeModeTabs.HOYOCRAFT_WILDLIFE_TAB, "Hoyocraft Wildlife", ModItems.FINCH_SPAWN_ITEM, ModItems.BOAR_SPAWN_ITEM);
        assertTab(ModCreativeModeTabs.HOYOCRAFT_MATERIALS_TAB, "Hoyocraft Materials", ModItems.RAW_MEAT, ModItems.FOWL);
        assertTab(ModCreativeModeTabs.HOYOCRAFT_BLOCKS_TAB, "Hoyocraft Blocks", ModItems.ABYSSAL_NODE_ITEM,
                ModItems.ABYSSAL_OOZE_ITEM, ModItems.ABYSSAL_BLOCK_ITEM, ModItems.ABYSSAL_MUD_ITEM);
        assertTab(ModCreativeModeTabs.HOYOCRAFT_GADGETS_TAB, "Hoyocraft Gadgets", ModItems.PORTABLE_STOVE_ITEM);
        assertTab(ModCreativeModeTabs.HOYOCRAFT_FOOD_TAB, "Hoyocraft Food", ModItems.COOKED_MEAT,
                ModItems.CHICKEN_MUSHROOM_SKEWER, ModItems.CHICKEN_MUSHROOM_SKEWER_RECIPE);
    }

    @SafeVarargs
    static void assertTab(Supplier<CreativeModeTab> tab, String title, Supplier<Item>... items) {
        assertEquals(title, tab.get().getDisplayName().getString());
        // The tab must list exactly these items, in this order and with no others.
        assertEquals(List.of(items).stream().map(Supplier::get).toList(),
                tab.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
    }
}
