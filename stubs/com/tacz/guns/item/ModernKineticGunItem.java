// Stand-in for TaCZ's ModernKineticGunItem: the one gun item (tacz:modern_kinetic_gun); which gun it is comes from the stack's gun id.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IGun;
import net.minecraft.world.item.Item;

public class ModernKineticGunItem extends Item implements IGun {
    public ModernKineticGunItem() {
        super(new Item.Properties().stacksTo(1));
    }
}
