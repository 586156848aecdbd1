// Stand-in for Minecraft's CrossbowItem: a crossbow (type only: shooting is not modelled).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
