// Stand-in for Minecraft's SpawnGroupData: data shared by a group of spawned mobs (type only).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
