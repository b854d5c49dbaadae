// Stand-in for Minecraft's MobEffect: a status effect kind; applies its per-tick work to a living entity.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final boolean instant;
    private final Ticker ticker;
    private final int interval;

    /** The work an effect does on a tick it is due (amplifier given). */
    @FunctionalInterface
    interface Ticker {
        boolean apply(LivingEntity entity, int amplifier);
    }

    protected MobEffect(MobEffectCategory category, int color) { this(category, color, false, 0, null); }

    /** interval: ticks between applications at amplifier 0 (halved per level); 0 = every tick. */
    MobEffect(MobEffectCategory category, int color, boolean instant, int interval, Ticker ticker) {
        this.category = category;
        this.color = color;
        this.instant = instant;
        this.interval = interval;
        this.ticker = ticker;
    }

    public int getColor() { return color; }

    /** Returns false when the effect should end early. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return ticker == null || ticker.apply(entity, amplifier);
    }

    /** Whether the periodic work runs on this tick, given the remaining duration. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        if (ticker == null) return false;
        if (instant) return duration >= 1;
        int every = interval >> amplifier;
        return every <= 0 || duration % every == 0;
    }
}
