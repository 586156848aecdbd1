// Stand-in for Minecraft's NbtUtils: UUID <-> 4-int array tag conversion.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag t) || t.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be an int array of length 4, got " + tag);
        }
        int[] a = t.getAsIntArray();
        long most = ((long) a[0] << 32) | (a[1] & 0xFFFFFFFFL);
        long least = ((long) a[2] << 32) | (a[3] & 0xFFFFFFFFL);
        return new UUID(most, least);
    }
}
