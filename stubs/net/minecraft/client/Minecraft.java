// Stand-in for Minecraft's Minecraft: the one in-process client — a local player and level mirroring the server player's, screens, key mappings, sounds and client ticks.
package net.minecraft.client;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    @Nullable
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler;
    public final Gui gui = new Gui();
    @Nullable
    public Screen screen;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;

    /**
     * A fixed window size and GUI scale, where Minecraft's window follows the real display and the
     * player's options.
     */
    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ServerPlayer serverPlayer;
    // The rotation last copied from the server: a local change since then is sent back, as a movement packet would.
    private float syncedYRot;
    private float syncedXRot;

    private Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.mouseHandler = new MouseHandler(this);
        this.options.keyMappings = ClientHooks.registeredKeyMappings();
    }

    /**
     * This can be null here before start or after stop, where in Minecraft the instance exists for
     * the whole life of the client.
     */
    @Nullable
    public static Minecraft getInstance() {
        return instance;
    }

    /** Starts the client for a server player who has just logged in: local player, level, renderers, LoggingIn. */
    public static Minecraft start(ServerPlayer serverPlayer) {
        if (instance != null) {
            instance.stop();
        }
        Minecraft mc = new Minecraft(serverPlayer);
        instance = mc;
        mc.level = new ClientLevel(serverPlayer.level());
        mc.player = new LocalPlayer(mc.level, serverPlayer.getGameProfile());
        mc.syncedYRot = serverPlayer.getYRot();
        mc.syncedXRot = serverPlayer.getXRot();
        mc.syncPlayer();
        ClientHooks.createRenderers(mc);
        Player.menuOpened = (player, menu) -> {
            Minecraft client = instance;
            if (client != null && player == client.serverPlayer) {
                client.openMenuScreen(menu);
            }
        };
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
        return mc;
    }

    /** Closes the screen, posts LoggingOut and clears the instance. */
    public void stop() {
        if (instance != this) {
            return;
        }
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        soundManager.stop();
        player = null;
        level = null;
        instance = null;
        Player.menuOpened = null;
    }

    /** One client tick: sync the local player, ClientTickEvent.Pre, tick the screen and sounds, ClientTickEvent.Post. */
    public void tick() {
        syncPlayer();
        if (screen instanceof AbstractContainerScreen<?> containerScreen && serverPlayer.containerMenu != containerScreen.getMenu()) {
            setScreen(null); // the server closed the menu
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        while (options.keySwapOffhand.consumeClick()) {
            // As the swap-hands packet does on the server: main hand and off hand change places.
            ItemStack offhand = serverPlayer.getOffhandItem();
            serverPlayer.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getMainHandItem());
            serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, offhand);
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // Every key is let go at the end of each tick here, where Minecraft keeps a key down for
        // as long as it is physically held.
        KeyMapping.releaseAll();
    }

    public void setScreen(@Nullable Screen newScreen) {
        Screen old = this.screen;
        if (old != null) {
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            mouseHandler.releaseMouse();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    private void openMenuScreen(AbstractContainerMenu menu) {
        if (player == null) {
            return;
        }
        syncPlayer();
        Component title = serverPlayer.lastMenuTitle != null ? serverPlayer.lastMenuTitle : Component.empty();
        MenuScreens.create(menu.getType(), this, menu, title);
    }

    /** Copies what the server sent about its player into the local copy (items are copies, as over a connection). */
    private void syncPlayer() {
        LocalPlayer p = player;
        if (p == null) {
            return;
        }
        ServerPlayer s = serverPlayer;
        if (level == null || level.source() != s.level()) {
            level = new ClientLevel(s.level());
            p.setLevel(level);
        }
        if (p.getYRot() != syncedYRot || p.getXRot() != syncedXRot) {
            s.setYRot(p.getYRot());
            s.setXRot(p.getXRot());
        }
        p.xo = p.getX();
        p.yo = p.getY();
        p.zo = p.getZ();
        p.yRotO = p.getYRot();
        p.xRotO = p.getXRot();
        p.setPos(s.getX(), s.getY(), s.getZ());
        p.setYRot(s.getYRot());
        p.setXRot(s.getXRot());
        p.setYHeadRot(s.getYHeadRot());
        p.yBodyRot = s.yBodyRot;
        syncedYRot = p.getYRot();
        syncedXRot = p.getXRot();
        p.setDeltaMovement(s.getDeltaMovement());
        p.setOnGround(s.onGround());
        p.setPose(s.getPose());
        p.setShiftKeyDown(s.isShiftKeyDown());
        p.setSprinting(s.isSprinting());
        p.setHealth(s.getHealth());
        p.tickCount = s.tickCount;
        copyItems(s.getInventory().items, p.getInventory().items);
        copyItems(s.getInventory().armor, p.getInventory().armor);
        copyItems(s.getInventory().offhand, p.getInventory().offhand);
        p.getInventory().selected = s.getInventory().selected;
    }

    private static void copyItems(NonNullList<ItemStack> from, NonNullList<ItemStack> to) {
        for (int i = 0; i < from.size() && i < to.size(); i++) {
            to.set(i, from.get(i).copy());
        }
    }

    /** Stand-in helper: the server player this client plays as. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /**
     * Always true here, where Minecraft returns true only while an integrated server is running
     * and false when connected to a remote server.
     */
    public boolean hasSingleplayerServer() {
        return true;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }
}
