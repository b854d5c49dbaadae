// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the flat world name, registered as minecraft:<id>.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private Blocks() { }

    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block GRANITE = register("granite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DIORITE = register("diorite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().strength(1.5F, 6.0F)));
    /**
     * A plain block here, with no SNOWY property or spreading, unlike Minecraft's GrassBlock.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F).lightLevel(s -> 15)));
    /**
     * Sand and gravel are plain blocks here and do not fall, unlike Minecraft.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F)));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2F).noOcclusion()));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().strength(0.8F)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().replaceable().noCollission().instabreak()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(Properties.of().replaceable().noCollission().instabreak()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    /**
     * Wheat, carrots and potatoes are plain blocks with no AGE property, so they do not grow,
     * unlike Minecraft's CropBlock.
     */
    public static final Block WHEAT = register("wheat", new Block(Properties.of().noCollission().instabreak()));
    /**
     * One fixed shape two sixteenths high and no LAYERS property, unlike Minecraft's
     * SnowLayerBlock, whose height follows its layer count.
     */
    public static final Block SNOW = register("snow", new Shaped(Properties.of().replaceable().noCollission().strength(0.1F), Block.box(0, 0, 0, 16, 2, 16)));
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F).friction(0.98F).noOcclusion()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2F)));
    public static final Block CLAY = register("clay", new Block(Properties.of().strength(0.6F)));
    public static final Block PUMPKIN = register("pumpkin", new Block(Properties.of().strength(1.0F)));
    /**
     * One fixed 24-high post serves as every shape, with no side connections, unlike Minecraft's
     * FenceBlock, whose shape joins its neighbours.
     */
    public static final Block OAK_FENCE = register("oak_fence", new Shaped(Properties.of().strength(2.0F, 3.0F).noOcclusion(), Block.box(6, 0, 6, 10, 24, 10)));
    public static final Block MELON = register("melon", new Block(Properties.of().strength(1.0F)));
    public static final Block CARROTS = register("carrots", new Block(Properties.of().noCollission().instabreak()));
    public static final Block POTATOES = register("potatoes", new Block(Properties.of().noCollission().instabreak()));
    public static final Block HAY_BLOCK = register("hay_block", new Block(Properties.of().strength(0.5F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F).friction(0.98F)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8F).friction(0.989F)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3.0F, 6.0F)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(true, 1, Properties.of().strength(2.0F).noOcclusion()
            .lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0)));
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(Properties.of().strength(0.5F).friction(0.98F).noOcclusion()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Shaped(Properties.of().strength(0.1F).noOcclusion(), Block.box(0, 0, 0, 16, 1, 16)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1F)));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    /** A vanilla block whose only difference is its (non-cube) shape. */
    private static final class Shaped extends Block {
        private final VoxelShape shape;

        Shaped(Properties properties, VoxelShape shape) {
            super(properties);
            this.shape = shape;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return shape; }
    }
}
