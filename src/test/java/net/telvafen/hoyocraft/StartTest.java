/*
 * Checks that booting the game host with the mod leaves its content registered, then decodes data
 * the mod reads at boot. The content includes entities, attributes, items, blocks, block entities,
 * data components, creative tabs, loot modifier codecs, config, commands, payloads, spawn
 * placements, capabilities and incursion patterns. Each test reads the shared host state through
 * GameHost and the GameTest base, and `id` builds the keys to look things up. The other tests
 * decode an incursion pattern and a loot modifier from JSON and round-trip the invasion saved data
 * through NBT.
 */
package net.telvafen.hoyocraft;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import host.GameHost;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.telvafen.hoyocraft.capability.ShieldCapability;
import net.telvafen.hoyocraft.config.ServerConfig;
import net.telvafen.hoyocraft.entity.ModEntities;
import net.telvafen.hoyocraft.invasion.IncursionPattern;
import net.telvafen.hoyocraft.invasion.IncursionPatternManager;
import net.telvafen.hoyocraft.invasion.InvasionSavedData;
import net.telvafen.hoyocraft.item.ModItems;
import net.telvafen.hoyocraft.network.packet.ServerboundDashPacket;

import org.junit.jupiter.api.Test;

/** J1 and the mod's data: what the start registers and what it reads at boot. */
class StartTest extends GameTest {
    /**
     * Builds keys in the mod's namespace, e.g. id("hilichurl") gives hoyocraft:hilichurl, so each
     * lookup below hits the mod's own registry entries.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Test
    void j1_bootRegistersEveryPartOfTheMod() {
        assertInstanceOf(Hoyocraft.class, GameHost.modInstance());
        // assertSame checks that the registry holds the very object the deferred holder returns,
        // not merely an equal one.
        assertSame(ModEntities.HILICHURL.get(), BuiltInRegistries.ENTITY_TYPE.get(id("hilichurl")));
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.RUINGUARD.get()));
        assertSame(ModItems.RAW_MEAT.get(), BuiltInRegistries.ITEM.get(id("raw_meat")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("abyssal_node")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("hilichurl_campfire_be")));
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(id("recipe_mastery")));
        // Counts only creative tabs whose key namespace is hoyocraft, so adding or removing a tab
        // means updating the expected 6.
        assertEquals(6, BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream().filter(k -> k.getNamespace().equals("hoyocraft")).count());
        assertTrue(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.containsKey(id("add_item")));
        // The config is matched by spec identity, so it must be this exact ServerConfig.SPEC that
        // was registered with the mod container.
        assertTrue(GameHost.modContainer().getConfigs().stream().anyMatch(c -> c.getSpec() == ServerConfig.SPEC));
        // Commands are looked up as direct children of the dispatcher's root node, i.e. by their
        // top-level literal.
        var commands = GameHost.server().getCommands().getDispatcher().getRoot();
        assertNotNull(commands.getChild("hoyo"));
        assertNotNull(commands.getChild("testspawn"));
        assertNotNull(PayloadRegistrar.get(ServerboundDashPacket.TYPE.id()));
        // Vanilla returns NO_RESTRICTIONS for types with no registered placement, so a different
        // result proves the hilichurl's placement was registered.
        assertNotSame(SpawnPlacementTypes.NO_RESTRICTIONS, SpawnPlacements.getPlacementType(ModEntities.HILICHURL.get()));
        var hilichurl = spawn(ModEntities.HILICHURL.get(), 0, 0);
        assertNotNull(hilichurl.getCapability(ShieldCapability.SHIELD_CAPABILITY));
        // A non-empty pattern list shows that pattern data was loaded during boot.
        assertFalse(IncursionPatternManager.getInstance().getAllPatterns().isEmpty());
    }

    @Test
    void dayFivePatternIsDecodedFromItsJson() {
        // orElseThrow fails the test outright if no pattern was loaded under this id.
        IncursionPattern pattern = IncursionPatternManager.getInstance().getPattern(id("day_5_default")).orElseThrow();
        assertEquals(5, pattern.triggerDay().orElseThrow());
        assertEquals(120, pattern.spawnRadius());
        assertEquals(3, pattern.waves().size());
        assertEquals(id("hilichurl_fighter"), pattern.waves().get(2).spawns().get(1).entityId());
        assertEquals("Abyssal Incursion", pattern.announcementTitle());
        assertEquals(IncursionPattern.SoundSettings.DEFAULT, pattern.sounds());
    }

    @Test
    void j39_addItemModifierDecodedFromJsonAddsItsItem() {
        // An empty conditions array leaves no loot condition that could stop the modifier from
        // running.
        var json = JsonParser.parseString("{\"type\":\"hoyocraft:add_item\",\"conditions\":[],\"item\":\"hoyocraft:fowl\"}").getAsJsonObject();
        MapCodec<? extends IGlobalLootModifier> codec =
                NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(json.get("type").getAsString()));
        // getOrThrow turns any decode error into an exception instead of a silently empty result.
        IGlobalLootModifier modifier = codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        // The list starts with one stack, so the size of 2 and index 1 below show the modifier
        // appends its item rather than replacing the loot.
        loot.add(new ItemStack(ModItems.RAW_MEAT.get()));
        var context = new LootContext(GameHost.overworld(), GameHost.overworld().getRandom(), id("entities/boar"));
        modifier.apply(loot, context);
        assertEquals(2, loot.size());
        assertSame(ModItems.FOWL.get(), loot.get(1).getItem());
    }

    @Test
    void invasionSavedDataSurvivesAnNbtRoundTrip() {
        InvasionSavedData data = InvasionSavedData.get(GameHost.overworld());
        data.invasionActive = true;
        data.activeIncursionPatternId = java.util.Optional.of(id("day_5_default"));
        data.activePortalUUIDs.add(java.util.UUID.randomUUID());
        data.lastInvasionTime = 48000;
        var registries = GameHost.overworld().registryAccess();
        // Saves into a fresh tag and loads a new instance from it, so each assertion compares two
        // independent objects rather than one object with itself.
        CompoundTag tag = data.save(new CompoundTag(), registries);
        InvasionSavedData loaded = InvasionSavedData.load(tag, registries);
        assertTrue(loaded.invasionActive);
        assertEquals(data.activeIncursionPatternId, loaded.activeIncursionPatternId);
        assertEquals(data.activePortalUUIDs, loaded.activePortalUUIDs);
        assertEquals(48000, loaded.lastInvasionTime);
    }
}
