// Stand-in for Minecraft's TridentItem: a trident (type only: throwing is not modelled).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
