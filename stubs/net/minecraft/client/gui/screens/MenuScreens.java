// Stand-in for Minecraft's MenuScreens: the screen factory registered for each menu type; opens the screen for a menu the server opened.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    // The vanilla screens the stand-in has.
    static {
        register(MenuType.MERCHANT, MerchantScreen::new);
    }

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (SCREENS.containsKey(type)) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
        SCREENS.put(type, factory);
    }

    @Nullable
    public static ScreenConstructor<?, ?> getConstructor(MenuType<?> type) {
        return SCREENS.get(type);
    }

    /** Builds and opens the registered screen for a menu; false when no screen is registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean create(MenuType<?> type, Minecraft minecraft, AbstractContainerMenu menu, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) {
            return false;
        }
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    /** Stand-in helper: forgets every registration (a fresh client setup). */
    public static void clear() {
        SCREENS.clear();
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
