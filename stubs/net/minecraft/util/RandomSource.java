// Stand-in for Minecraft's RandomSource: a random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    RandomSource fork();

    // min inclusive, max exclusive
    default int nextInt(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return min + nextInt(max - min);
    }

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }

        @Override
        public RandomSource fork() {
            return RandomSource.create(random.nextLong());
        }
    }
}
