// Stand-in for Point Blank's GunItem: the class of Point Blank's firearms (held and looted only; nothing fires them here).
package com.vicmatskiv.pointblank.item;

import net.minecraft.world.item.Item;

public class GunItem extends Item {
    public GunItem() {
        super(new Item.Properties().stacksTo(1));
    }
}
