// Stand-in for Minecraft's BowItem: a bow (type only: shooting is not modelled).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
