// Stand-in for Minecraft's MenuType: a registered kind of container menu and how to build its client copy.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    // The client never builds its own merchant menu here: it shares the server's (so this copy has no trader).
    public static final MenuType<MerchantMenu> MERCHANT = Registry.register(BuiltInRegistries.MENU, "merchant",
            new MenuType<>((id, inventory) -> new MerchantMenu(id, inventory, null)));

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    // NeoForge's IMenuTypeExtension.create: builds the menu from the extra data the server wrote.
    public T create(int containerId, Inventory playerInventory, @Nullable RegistryFriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> factory) {
            return factory.create(containerId, playerInventory, extraData);
        }
        return constructor.create(containerId, playerInventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
