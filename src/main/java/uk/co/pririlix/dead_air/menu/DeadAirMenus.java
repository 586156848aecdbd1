/*
 * Registers the survivor equipment menu type under the dead_air namespace through a deferred
 * register, which must be attached to the mod event bus before the holder below can be resolved.
 */
package uk.co.pririlix.dead_air.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DeadAirMenus {

    public static final DeferredRegister<MenuType<?>> REGISTER =
            DeferredRegister.create(Registries.MENU, "dead_air");

    /**
     * IMenuTypeExtension.create gives the type a factory that also receives the extra buffer sent
     * when the menu opens, so client menus are rebuilt by fromNetwork.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SurvivorEquipmentMenu>> SURVIVOR_EQUIPMENT =
            REGISTER.register("survivor_equipment",
                    () -> IMenuTypeExtension.create(SurvivorEquipmentMenu::fromNetwork));

    private DeadAirMenus() {}
}
