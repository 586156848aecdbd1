// Stand-in for Minecraft's Rotation: quarter-turn rotations used when placing structures.
package net.minecraft.world.level.block;

import net.minecraft.util.RandomSource;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public static Rotation getRandom(RandomSource random) {
        Rotation[] all = values();
        return all[random.nextInt(all.length)];
    }
}
