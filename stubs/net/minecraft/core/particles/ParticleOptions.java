// Stand-in for Minecraft's ParticleOptions: what a particle spawn request carries (its type and data).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
