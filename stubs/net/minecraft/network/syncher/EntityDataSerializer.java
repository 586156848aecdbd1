// Stand-in for Minecraft's EntityDataSerializer: how a synced entity value is copied (no wire format here).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }

    static <T> EntityDataSerializer<T> simple() {
        return new EntityDataSerializer<T>() {
        };
    }
}
