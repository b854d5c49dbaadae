/*
 * Exercises the mod's blocks in a running test game. Players come from GameHost, right clicks go
 * through useOn in the server's order, time advances with GameHost.tick, and ClientHost renders a
 * block entity so that what is drawn can be checked. The place, dropsAround and countAt helpers
 * reduce level queries to plain values for the assertions. Each test works at fixed positions
 * around y 65 and reads the results straight from level().
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.ClientHost;
import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.telvafen.hoyocraft.block.ModBlocks;
import net.telvafen.hoyocraft.block.custom.AbyssalMudBlock;
import net.telvafen.hoyocraft.block.custom.PortableStoveBlock;
import net.telvafen.hoyocraft.block.entity.custom.AbyssalNodeBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.HilichurlCampfireBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.InactiveRuinGuardBlockEntity;
import net.telvafen.hoyocraft.block.entity.custom.PortableStoveBlockEntity;
import net.telvafen.hoyocraft.item.ModItems;

import org.junit.jupiter.api.Test;

/** J11-J14: the mod's blocks placed and used in the level, their block entities and renderers. */
class BlocksTest extends GameTest {

    /** A right click with the stack on a block face, handled as the server does: the block's use, then the item's. */
    static InteractionResult useOn(ServerPlayer player, ItemStack stack, BlockPos clicked, Direction face) {
        // The same stack is both held and passed in, so any shrink from the use shows on the
        // caller's stack; the stove tests read its count afterwards.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit lies at the clicked block's centre with the given face and is not inside the
        // block.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(clicked), face, clicked, false);
        ItemInteractionResult used = level().getBlockState(clicked).useItemOn(stack, level(), player, InteractionHand.MAIN_HAND, hit);
        // Only PASS_TO_DEFAULT_BLOCK_INTERACTION goes on to the item; any other result ends the
        // click with its InteractionResult.
        if (used != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return used.result();
        // The item's own useOn runs here, which is where a block item places its block against the
        // clicked face.
        return stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** Places the item's block on top of the block below pos. */
    static BlockState place(ServerPlayer player, Item item, BlockPos pos) {
        // Clicking the top face of the block below puts a block item at pos; for example, pos
        // (8,65,8) clicks (8,64,8) on UP. The state is read back either way, so a refused
        // placement shows the block that was already there.
        useOn(player, new ItemStack(item), pos.below(), Direction.UP);
        return level().getBlockState(pos);
    }

    static List<ItemStack> dropsAround(BlockPos pos) {
        // AABB(pos) is the single block cube, and inflate(2) grows it to a 5×5×5 box. Every item
        // entity in that box is counted, whatever dropped it.
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> true)
                .stream().map(ItemEntity::getItem).toList();
    }

    static long countAt(Map<BlockPos, BlockState> recorded, Block block) {
        // Only positions in the record are checked, so blocks of the same kind outside the record
        // are not counted.
        return recorded.keySet().stream().filter(p -> level().getBlockState(p).is(block)).count();
    }

    @Test
    void j11_abyssalNodeSpreadsAndIsRestored() {
        ServerPlayer player = GameHost.addPlayer("Builder");
        BlockPos node = new BlockPos(8, 65, 8);
        place(player, ModItems.ABYSSAL_NODE_ITEM.get(), node);
        // The map is read live from the node, so the counts in the loop follow the spread as ticks
        // pass.
        Map<BlockPos, BlockState> recorded = ((AbyssalNodeBlockEntity) level().getBlockEntity(node)).getCorruptedBlocks();
        // 5 ooze round the node at once, 10 more one per 10 ticks; abyssal block or mud every 10 ticks.
        for (int t = 0; t < 3000 && (countAt(recorded, ModBlocks.ABYSSAL_OOZE.get()) < 15
                || countAt(recorded, ModBlocks.ABYSSAL_BLOCK.get()) == 0 || countAt(recorded, ModBlocks.ABYSSAL_MUD.get()) == 0); t += 10) {
            // Steps of 10 ticks, at most 300 steps, stopping as soon as 15 ooze and at least one
            // abyssal block and one mud are present.
            GameHost.tick(10);
        }
        // Exactly 15 is expected, so the ooze spread must stop at that number.
        assertEquals(15, countAt(recorded, ModBlocks.ABYSSAL_OOZE.get()));
        assertTrue(countAt(recorded, ModBlocks.ABYSSAL_BLOCK.get()) > 0);
        assertTrue(countAt(recorded, ModBlocks.ABYSSAL_MUD.get()) > 0);
        // A copy is taken before destruction, so the check below does not depend on what the node
        // does to its own map.
        Map<BlockPos, BlockState> before = new HashMap<>(recorded);
        before.forEach((pos, original) -> {
            assertTrue(original.isAir() || original.is(Blocks.GRASS_BLOCK) || original.is(Blocks.DIRT) || original.is(Blocks.STONE), pos + " " + original);
            assertNotEquals(original, level().getBlockState(pos));
            // This is a squared distance, so the bound is 1225, or 35 blocks.
            assertTrue(pos.distSqr(node) <= 35 * 35);
        });

        // A player-caused destroy with no drops; the next line expects a decay block where the
        // node stood.
        level().destroyBlock(node, false, player);
        assertTrue(level().getBlockState(node).is(ModBlocks.ABYSSAL_DECAY_BLOCK.get()));
        // One tick per recorded block plus two; with 40 recorded blocks that is 42 ticks.
        GameHost.tick(before.size() + 2);
        before.forEach((pos, original) -> assertEquals(original, level().getBlockState(pos), pos.toString()));
        assertTrue(level().getBlockState(node).isAir());
    }

    @Test
    void abyssalNodeRecordSurvivesSaveAndLoadAndOnlyDestroyingLeavesDecay() {
        ServerPlayer player = GameHost.addPlayer("Builder");
        BlockPos node = new BlockPos(8, 65, 8);
        place(player, ModItems.ABYSSAL_NODE_ITEM.get(), node);
        // Gives the node 100 ticks to record some corruption before the reload.
        GameHost.tick(100);
        AbyssalNodeBlockEntity saved = (AbyssalNodeBlockEntity) level().getBlockEntity(node);
        Map<BlockPos, BlockState> before = new HashMap<>(saved.getCorruptedBlocks());
        // Reload: a fresh block entity read back from the saved tag takes the old one's place.
        AbyssalNodeBlockEntity loaded = new AbyssalNodeBlockEntity(node, saved.getBlockState());
        // saveWithoutMetadata writes the tag without the id and position, and loadWithComponents
        // reads it into the fresh entity.
        loaded.loadWithComponents(saved.saveWithoutMetadata(level().registryAccess()), level().registryAccess());
        level().setBlockEntity(loaded);
        // Map equality compares every position and its recorded state.
        assertEquals(before, loaded.getCorruptedBlocks());
        level().destroyBlock(node, false, player);
        GameHost.tick(before.size() + 2);
        // The restoration runs from the reloaded record, which shows the record is complete after
        // loading.
        before.forEach((pos, original) -> assertEquals(original, level().getBlockState(pos)));

        // A node replaced by another block (not destroyed) leaves no decay block and restores nothing.
        BlockPos other = new BlockPos(-8, 65, -8);
        place(player, ModItems.ABYSSAL_NODE_ITEM.get(), other);
        GameHost.tick(5);
        // A plain replacement, not a destroy; after 20 ticks the stone remains and the ooze to the
        // east is still present.
        level().setBlockAndUpdate(other, Blocks.STONE.defaultBlockState());
        GameHost.tick(20);
        assertTrue(level().getBlockState(other).is(Blocks.STONE));
        assertTrue(level().getBlockState(other.east()).is(ModBlocks.ABYSSAL_OOZE.get()));
    }

    @Test
    void j12_hilichurlCampfireCooksRawMeatAndDrawsIt() {
        ServerPlayer player = GameHost.addPlayer("Builder");
        BlockPos fire = new BlockPos(10, 65, 10);
        assertTrue(place(player, ModItems.HILICHURL_CAMPFIRE_ITEM.get(), fire).getValue(CampfireBlock.LIT));
        HilichurlCampfireBlockEntity campfire = (HilichurlCampfireBlockEntity) level().getBlockEntity(fire);
        // As CookRawFoodGoal: a one-item copy with the recipe's cooking time.
        ItemStack held = new ItemStack(ModItems.RAW_MEAT.get(), 3);
        // orElseThrow fails the test at once if raw meat has no cooking recipe on this fire.
        int cookTime = campfire.getCookableRecipe(held).orElseThrow().value().getCookingTime();
        // Only a one-item copy is placed, so held still counts 3.
        assertTrue(campfire.placeFood(null, held.copyWithCount(1), cookTime));

        // Renders on the client side and lists the item stacks the renderer drew.
        var drawn = ClientHost.renderBlockEntity(campfire).items();
        assertEquals(1, drawn.size());
        assertSame(ModItems.RAW_MEAT.get(), drawn.get(0).stack().getItem());

        // After exactly the recipe's cooking time, the cooked meat has been dropped and the slot
        // is empty.
        GameHost.tick(cookTime);
        List<ItemStack> drops = dropsAround(fire);
        assertEquals(1, drops.size());
        assertSame(ModItems.COOKED_MEAT.get(), drops.get(0).getItem());
        assertTrue(campfire.getItems().stream().allMatch(ItemStack::isEmpty));
        assertTrue(ClientHost.renderBlockEntity(campfire).items().isEmpty());
    }

    @Test
    void campfireCooksOnlyWhileLitTakesFourItemsAndDropsThemWhenBroken() {
        BlockPos fire = new BlockPos(10, 65, 10);
        // Set directly as unlit, without going through placement.
        level().setBlockAndUpdate(fire, ModBlocks.HILICHURL_CAMPFIRE.get().defaultBlockState().setValue(CampfireBlock.LIT, false));
        HilichurlCampfireBlockEntity campfire = (HilichurlCampfireBlockEntity) level().getBlockEntity(fire);
        assertTrue(campfire.getCookableRecipe(new ItemStack(ModItems.FOWL.get())).isEmpty());
        // The fifth placement is refused because all four slots are filled.
        for (int i = 0; i < 4; i++) assertTrue(campfire.placeFood(null, new ItemStack(ModItems.RAW_MEAT.get()), 100));
        assertFalse(campfire.placeFood(null, new ItemStack(ModItems.RAW_MEAT.get()), 100));
        // getCookableRecipe is empty for fowl on this unlit fire and for raw meat once every slot
        // is full.
        assertTrue(campfire.getCookableRecipe(new ItemStack(ModItems.RAW_MEAT.get())).isEmpty());

        // 300 ticks is three times the cooking time of 100 given above, yet nothing drops and
        // every slot still holds raw meat.
        GameHost.tick(300);
        assertTrue(dropsAround(fire).isEmpty());
        assertTrue(campfire.getItems().stream().allMatch(s -> s.is(ModItems.RAW_MEAT.get())));

        level().destroyBlock(fire, false);
        List<ItemStack> drops = dropsAround(fire);
        // Breaking the fire drops all four held items.
        assertEquals(4, drops.size());
        assertTrue(drops.stream().allMatch(s -> s.is(ModItems.RAW_MEAT.get())));
    }

    @Test
    void j13_portableStoveFacesPlayerHoldsItemsAndDrawsThem() {
        ServerPlayer player = GameHost.addPlayer("Cook");
        // A yaw of 90 makes the player face WEST, so the stove must face EAST.
        player.setYRot(90f);
        BlockPos pos = new BlockPos(3, 65, 0);
        BlockState stove = place(player, ModItems.PORTABLE_STOVE_ITEM.get(), pos);
        assertEquals(player.getDirection().getOpposite(), stove.getValue(PortableStoveBlock.FACING));

        ItemStack meat = new ItemStack(ModItems.RAW_MEAT.get(), 2);
        // One right click takes one item: the stack goes from 2 to 1 and lands in slot 0, the
        // first free slot.
        assertEquals(InteractionResult.CONSUME, useOn(player, meat, pos, Direction.UP));
        assertEquals(1, meat.getCount());
        PortableStoveBlockEntity be = (PortableStoveBlockEntity) level().getBlockEntity(pos);
        assertSame(ModItems.RAW_MEAT.get(), be.getItems().get(0).getItem());

        var drawn = ClientHost.renderBlockEntity(be).items();
        assertEquals(1, drawn.size());
        assertSame(ModItems.RAW_MEAT.get(), drawn.get(0).stack().getItem());
        // The stove holds and draws a single item per slot, even though the stack in hand held
        // two.
        assertEquals(1, drawn.get(0).stack().getCount());
    }

    @Test
    void fullStovePassesTheUseOnCreativeKeepsItsStackAndBreakingDropsContents() {
        ServerPlayer player = GameHost.addPlayer("Cook");
        // Creative mode is on, so the held stack is not used up.
        player.getAbilities().instabuild = true;
        BlockPos pos = new BlockPos(3, 65, 0);
        place(player, ModItems.PORTABLE_STOVE_ITEM.get(), pos);
        ItemStack fowl = new ItemStack(ModItems.FOWL.get(), 8);
        for (int i = 0; i < 4; i++) assertEquals(InteractionResult.CONSUME, useOn(player, fowl, pos, Direction.UP));
        // Still 8 after four accepted uses, since creative mode keeps the stack.
        assertEquals(8, fowl.getCount());
        // The fifth use on a full stove returns PASS rather than CONSUME.
        assertEquals(InteractionResult.PASS, useOn(player, fowl, pos, Direction.UP));
        assertEquals(4, ClientHost.renderBlockEntity(level().getBlockEntity(pos)).items().size());

        level().destroyBlock(pos, false);
        assertEquals(4, dropsAround(pos).stream().filter(s -> s.is(ModItems.FOWL.get())).count());
    }

    @Test
    void j14_otherBlocksPlaceAndKeepTheirStates() {
        ServerPlayer player = GameHost.addPlayer("Builder");
        // The item and block arrays are parallel, so items[i] must place blocks[i].
        Item[] items = { ModItems.ABYSSAL_BLOCK_ITEM.get(), ModItems.ABYSSAL_MUD_ITEM.get(), ModItems.ABYSSAL_OOZE_ITEM.get(),
                ModItems.LARGE_CRATE_ITEM.get(), ModItems.HILICHURL_BARREL_ITEM.get() };
        Block[] blocks = { ModBlocks.ABYSSAL_BLOCK.get(), ModBlocks.ABYSSAL_MUD.get(), ModBlocks.ABYSSAL_OOZE.get(),
                ModBlocks.LARGE_CRATE.get(), ModBlocks.HILICHURL_BARREL.get() };
        Map<BlockPos, BlockState> placed = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // x goes 2, 4, 6, 8 and 10, each at z 4, one position per item.
            BlockPos pos = new BlockPos(2 * i + 2, 65, 4);
            BlockState state = place(player, items[i], pos);
            assertTrue(state.is(blocks[i]), blocks[i].toString());
            placed.put(pos, state);
        }
        BlockPos mud = new BlockPos(2, 65, 8);
        // Five layers are set directly so the next lines can check that a partial mud height
        // survives ticking.
        level().setBlockAndUpdate(mud, ModBlocks.ABYSSAL_MUD.get().defaultBlockState().setValue(AbyssalMudBlock.LAYERS, 5));
        placed.put(mud, level().getBlockState(mud));
        BlockPos guard = new BlockPos(6, 65, 8);
        level().setBlockAndUpdate(guard, ModBlocks.INACTIVE_RUIN_GUARD.get().defaultBlockState());
        placed.put(guard, level().getBlockState(guard));

        // 40 ticks, after which every placed state must be unchanged.
        GameHost.tick(40);
        placed.forEach((pos, state) -> assertEquals(state, level().getBlockState(pos), pos.toString()));
        assertEquals(5, level().getBlockState(mud).getValue(AbyssalMudBlock.LAYERS));

        // The dormant guard is an animated block entity drawn with the guard's model, looping its inactive animation.
        InactiveRuinGuardBlockEntity be = (InactiveRuinGuardBlockEntity) level().getBlockEntity(guard);
        var models = ClientHost.renderBlockEntity(be).models();
        // The dormant guard is drawn with the ruin guard's geometry file.
        assertEquals("hoyocraft:geo/entity/ruinguard.geo.json", models.get(0).model().toString());
        var onClient = (InactiveRuinGuardBlockEntity) Minecraft.getInstance().level.getBlockEntity(guard);
        // GeckoLib keys a block's animation manager by its position as a long, so guard.asLong()
        // picks this block's controller.
        var controller = onClient.getAnimatableInstanceCache().getManagerForId(guard.asLong()).getAnimationControllers().get("controller");
        assertEquals("ruinguard.animation.inactive", controller.getCurrentAnimation().animation().name());

        // The ooze needs its ground: it breaks when the block under it goes.
        BlockPos ooze = new BlockPos(6, 65, 4);
        // Index 2 is the ooze, placed at x = 2·2 + 2 = 6, so (6,65,4) is the ooze and this removes
        // the block it stands on.
        level().removeBlock(ooze.below(), false);
        assertTrue(level().getBlockState(ooze).isAir());
    }

    @Test
    void oozeAndMudRefuseToBePlacedWithoutSupport() {
        ServerPlayer player = GameHost.addPlayer("Builder");
        // A block hanging in the air: ooze used on its side would have nothing below.
        BlockPos hanging = new BlockPos(4, 68, 4);
        level().setBlockAndUpdate(hanging, Blocks.STONE.defaultBlockState());
        ItemStack ooze = new ItemStack(ModItems.ABYSSAL_OOZE_ITEM.get());
        // The EAST face of the stone at (4,68,4) targets (5,68,4), which has only air below, so
        // the use fails.
        assertEquals(InteractionResult.FAIL, useOn(player, ooze, hanging, Direction.EAST));
        assertTrue(level().getBlockState(hanging.east()).isAir());
        // The failed use leaves the stack untouched.
        assertEquals(1, ooze.getCount());

        // Mud only stacks on a full (8-layer) mud block.
        BlockPos partial = new BlockPos(6, 65, 4);
        level().setBlockAndUpdate(partial, ModBlocks.ABYSSAL_MUD.get().defaultBlockState().setValue(AbyssalMudBlock.LAYERS, 3));
        // Mud with 3 layers refuses another mud block on top, so the space above stays air.
        assertTrue(place(player, ModItems.ABYSSAL_MUD_ITEM.get(), partial.above()).isAir());
        BlockPos full = new BlockPos(8, 65, 4);
        level().setBlockAndUpdate(full, ModBlocks.ABYSSAL_MUD.get().defaultBlockState().setValue(AbyssalMudBlock.LAYERS, 8));
        // On 8 layers the same placement succeeds.
        assertTrue(place(player, ModItems.ABYSSAL_MUD_ITEM.get(), full.above()).is(ModBlocks.ABYSSAL_MUD.get()));
    }
}
