// Stand-in for Minecraft's SpawnEggItem: an item naming a mob type (type only: spawning by egg is not modelled).
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type;

    /**
     * Ignores both colours, unlike Minecraft.
     */
    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    public EntityType<?> getType(ItemStack stack) {
        return type;
    }
}
