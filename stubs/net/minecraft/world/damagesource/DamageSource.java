// Stand-in for Minecraft's DamageSource: a damage type with the direct and causing entities and a position.
package net.minecraft.world.damagesource;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    /**
     * Stored but never returned: this stub has no getSourcePosition, which Minecraft's class has.
     */
    @Nullable private final Vec3 damageSourcePosition;

    private DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 pos) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = pos;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 pos) { this(type, null, null, pos); }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    @Nullable public Entity getDirectEntity() { return directEntity; }

    @Nullable public Entity getEntity() { return causingEntity; }

    public String getMsgId() { return type.value().msgId(); }

    /** Damage from a living non-player attacker is scaled by difficulty when it hits a player. */
    public boolean scalesWithDifficulty() {
        // Applies one rule to every type; Minecraft reads the type's scaling setting, under which
        // some types never or always scale.
        return causingEntity instanceof LivingEntity && !(causingEntity instanceof Player);
    }

    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.getAbilities().instabuild; }

    public Holder<DamageType> typeHolder() { return type; }

    public DamageType type() { return type.value(); }

    public boolean is(ResourceKey<DamageType> key) {
        Optional<ResourceKey<DamageType>> own = DamageTypes.REGISTRY.getResourceKey(type.value());
        return own.isPresent() && own.get().equals(key);
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
