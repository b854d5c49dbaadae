// Stand-in for Minecraft's Player: abilities (creative), food, difficulty-scaled damage and the messages it is sent.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final GameProfile gameProfile;
    protected boolean spectator;
    private final List<Component> receivedMessages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return spectator; }
    public FoodData getFoodData() { return foodData; }
    public boolean isLocalPlayer() { return false; }

    /** Uses the item in the hand on the entity (the entity decides). */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) { return entity.interact(this, hand); }
    @Override public boolean isControlledByLocalInstance() { return isLocalPlayer(); }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }

    @Override
    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        foodData.eat(properties);
        return super.eat(level, food, properties);
    }

    /** Chat/system messages and action-bar texts sent to this player, in order. */
    public List<Component> getReceivedMessages() { return receivedMessages; }

    /**
     * Only records the message in the list; nothing is shown or sent to a client.
     */
    public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    @Override
    public void aiStep() {
        double speed = getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        // Sprinting multiplies speed by a fixed 1.3 here, whereas Minecraft applies sprinting as a
        // movement-speed attribute modifier added when sprinting starts.
        setSpeed((float) (isSprinting() ? speed * 1.3 : speed));
        super.aiStep();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) foodData.tick(this);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        // Only out-of-world damage gets past invulnerable abilities here, whereas Minecraft lets
        // through every damage type tagged as bypassing invulnerability.
        if (abilities.invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) return false;
        if (isDeadOrDying()) return false;
        if (source.scalesWithDifficulty()) {
            Difficulty d = level().getDifficulty();
            if (d == Difficulty.PEACEFUL) amount = 0.0F;
            else if (d == Difficulty.EASY) amount = Math.min(amount / 2.0F + 1.0F, amount);
            else if (d == Difficulty.HARD) amount = amount * 3.0F / 2.0F;
        }
        return amount != 0.0F && super.hurt(source, amount);
    }

    @Override
    public boolean canBeSeenAsEnemy() { return !abilities.invulnerable && super.canBeSeenAsEnemy(); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        foodData.addAdditionalSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        foodData.readAdditionalSaveData(tag);
    }
}
