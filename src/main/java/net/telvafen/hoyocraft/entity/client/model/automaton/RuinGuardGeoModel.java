/*
 * Supplies GeckoLib resources for the ruin guard and switches texture by its inactive state. On
 * each animation pass it scales a tornado bone while the guard plays its spin action. The tick
 * count that drives the scale comes from the entity, which is told on each pass whether the spin
 * animation is current.
 */
package net.telvafen.hoyocraft.entity.client.model.automaton;

import net.minecraft.resources.ResourceLocation;
import net.telvafen.hoyocraft.entity.custom.automaton.ruinguard.RuinGuardEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class RuinGuardGeoModel extends GeoModel<RuinGuardEntity> {
    private ResourceLocation buildEntityLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath("hoyocraft", path);
    }

    @Override
    public ResourceLocation getModelResource(RuinGuardEntity animatable) {
        return this.buildEntityLoc("geo/entity/ruinguard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RuinGuardEntity animatable) {
        // Any inactive state above zero selects the inactive texture.
        if (animatable.getInactiveState() > 0) {
            return this.buildEntityLoc("textures/entity/ruinguard_inactive.png");
        }
        return this.buildEntityLoc("textures/entity/ruinguard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RuinGuardEntity animatable) {
        return this.buildEntityLoc("animations/entity/ruinguard.animation.json");
    }

    @Override
    public void setCustomAnimations(RuinGuardEntity animatable, long instanceId, AnimationState<RuinGuardEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Looks the bone up under either capitalisation; if neither bone exists, the spin counter
        // below is never updated.
        this.getBone("tornado").or(() -> this.getBone("Tornado")).ifPresent(tornadoBone -> {
            // 判断是否应该显示龙卷风
            boolean isSpinning = "ruinguard.animation.spin".equals(animatable.getCurrentActionAnimationName());
            // 更新客户端tick计数
            animatable.updateClientSpinTicks(isSpinning);

            // Read right after the update, so this pass uses the fresh count.
            int tickCount = animatable.getClientSpinTicks();

            // 使用tick计数控制龙卷风的大小和可见性
            if (tickCount > 0 && tickCount < 250) {
                // 计算缩放因子 (0.0 到 1.0)
                float scale;
                // Scale ramps up over ticks 1 to 40, holds at 1 up to tick 220, then shrinks over
                // 30 ticks: tick 20 gives 0.5, tick 235 gives 0.5 and tick 249 about 0.03. At 0,
                // or at 250 and above, the bone is hidden.
                if (tickCount <= 40) {
                    // 从0升到1.0
                    scale = tickCount / 40.0f;
                } else if (tickCount <= 220) {
                    // 在最大尺度保持
                    scale = 1.0f;
                } else {
                    // 从1.0降到0
                    scale = 1.0f - (tickCount - 220) / 30.0f;
                }

                // 确保缩放在合法范围内
                scale = Math.max(0.0f, Math.min(1.0f, scale));

                // 设置骨骼可见和缩放
                tornadoBone.setHidden(false);
                tornadoBone.setScaleX(scale);
                tornadoBone.setScaleY(scale);
                tornadoBone.setScaleZ(scale);
            } else {
                // 完全隐藏龙卷风并重置缩放
                tornadoBone.setHidden(true);
                tornadoBone.setScaleX(0.0f);
                tornadoBone.setScaleY(0.0f);
                tornadoBone.setScaleZ(0.0f);
            }
        });
    }
}
