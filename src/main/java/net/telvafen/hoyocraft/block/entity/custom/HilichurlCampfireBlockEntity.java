package net.telvafen.hoyocraft.block.entity.custom;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.telvafen.hoyocraft.block.entity.ModBlockEntities;

/**
 * Four cooking slots on a hilichurl campfire. While the fire is lit each item cooks for its
 * recipe's time and its result is dropped at the fire, where the hilichurls pick it up.
 */
public class HilichurlCampfireBlockEntity extends BlockEntity {
    private static final int SLOT_COUNT = 4;
    /**
     * An unlit fire takes cooking progress back this many ticks per tick.
     */
    private static final int COOL_DOWN_PER_TICK = 2;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final int[] cookingProgress = new int[SLOT_COUNT];
    private final int[] cookingTotalTime = new int[SLOT_COUNT];

    public HilichurlCampfireBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HILICHURL_CAMPFIRE_BE.get(), pos, state);
    }

    /**
     * The live slot list, read by the renderer.
     */
    public NonNullList<ItemStack> getItems() {
        return items;
    }

    /**
     * Empty when the stack has no campfire recipe, and also when every slot is taken, so a caller
     * never gets a recipe it cannot place.
     */
    public Optional<RecipeHolder<CampfireCookingRecipe>> getCookableRecipe(ItemStack stack) {
        if (this.level == null || this.items.stream().noneMatch(ItemStack::isEmpty)) {
            return Optional.empty();
        }
        return this.level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), this.level);
    }

    /**
     * Puts one of the stack into the first free slot, taking it from the stack. Returns false when
     * all slots are full. The cook is who placed it; only the item matters here.
     */
    public boolean placeFood(@Nullable LivingEntity cook, ItemStack stack, int cookTime) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isEmpty()) {
                this.cookingTotalTime[i] = cookTime;
                this.cookingProgress[i] = 0;
                this.items.set(i, stack.split(1));
                this.markUpdated();
                return true;
            }
        }
        return false;
    }

    public static void cookTick(Level level, BlockPos pos, BlockState state, HilichurlCampfireBlockEntity campfire) {
        boolean lit = state.getValue(CampfireBlock.LIT);
        boolean changed = false;

        for (int i = 0; i < campfire.items.size(); i++) {
            ItemStack stack = campfire.items.get(i);
            if (stack.isEmpty()) continue;
            changed = true;

            if (!lit) {
                campfire.cookingProgress[i] = Math.max(0, campfire.cookingProgress[i] - COOL_DOWN_PER_TICK);
                continue;
            }

            campfire.cookingProgress[i]++;
            if (campfire.cookingProgress[i] >= campfire.cookingTotalTime[i]) {
                SingleRecipeInput input = new SingleRecipeInput(stack);
                // An item whose recipe has gone since it was placed drops back unchanged.
                ItemStack result = level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, input, level)
                        .map(holder -> holder.value().assemble(input, level.registryAccess()))
                        .orElse(stack);
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), result);
                campfire.items.set(i, ItemStack.EMPTY);
                campfire.cookingProgress[i] = 0;
                campfire.markUpdated();
            }
        }

        if (changed) {
            setChanged(level, pos, state);
        }
    }

    /**
     * Saves the block entity and sends the new contents to clients, so the renderer shows them.
     */
    private void markUpdated() {
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.getBlockPos(), this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, this.items, registries);
        tag.putIntArray("CookingTimes", this.cookingProgress);
        tag.putIntArray("CookingTotalTimes", this.cookingTotalTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Slots missing from the tag are empty, so clear first.
        this.items.clear();
        ContainerHelper.loadAllItems(tag, this.items, registries);
        int[] progress = tag.getIntArray("CookingTimes");
        System.arraycopy(progress, 0, this.cookingProgress, 0, Math.min(progress.length, SLOT_COUNT));
        int[] totals = tag.getIntArray("CookingTotalTimes");
        System.arraycopy(totals, 0, this.cookingTotalTime, 0, Math.min(totals.length, SLOT_COUNT));
    }

    /**
     * Clients only need the items to draw them.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.saveAllItems(tag, this.items, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
