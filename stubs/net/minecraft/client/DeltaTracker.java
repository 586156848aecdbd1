// Stand-in for Minecraft's DeltaTracker: the frame's partial tick; the stand-in draws whole ticks.
package net.minecraft.client;

/**
 * Only fixed values exist; Minecraft's timer that measures frame time has no counterpart.
 */
public interface DeltaTracker {
    DeltaTracker ZERO = new Fixed(0.0F);
    DeltaTracker ONE = new Fixed(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    final class Fixed implements DeltaTracker {
        private final float value;

        public Fixed(float value) {
            this.value = value;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return value;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return value;
        }
    }
}
