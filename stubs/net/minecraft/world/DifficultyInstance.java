// Stand-in for Minecraft's DifficultyInstance: the local difficulty handed to finalizeSpawn.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    /**
     * Only the base difficulty is kept; the level time, inhabited time and moon phase factor are
     * ignored, unlike Minecraft, which uses them for local difficulty.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
