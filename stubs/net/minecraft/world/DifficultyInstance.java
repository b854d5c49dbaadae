// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a place and time (here simply the level's difficulty).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() { return base; }
}
