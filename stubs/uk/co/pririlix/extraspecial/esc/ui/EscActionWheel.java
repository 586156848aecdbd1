// Stand-in for ExtraSpecial's EscActionWheel: a radial order menu bound to a key; a press opens it as a screen of option buttons (each with its blurb), picking one confirms it.
package uk.co.pririlix.extraspecial.esc.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class EscActionWheel {
    /** Two presses within this many client ticks count as a double tap. */
    private static final int DOUBLE_TAP_TICKS = 8;
    private static final Map<String, EscActionWheel> WHEELS = new LinkedHashMap<>();
    private static boolean listening;
    private static long clientTicks;

    private final String id;
    private final KeyMapping key;
    private List<EscActionWheelOption> options = List.of();
    private BooleanSupplier canOpen = () -> true;
    private Supplier<Component> hubSubtitle = () -> null;
    private Supplier<Component> idleHint = () -> null;
    private Supplier<Component> cancelLabel = () -> Component.translatable("gui.cancel");
    private boolean actionBarOnConfirm = true;
    private boolean doubleTapRepeat;
    private boolean releaseMouse = true;
    private IntConsumer onConfirm = index -> { };
    private boolean open;
    private long openedAt;
    private int lastConfirmed = -1;

    private EscActionWheel(String id, KeyMapping key) {
        this.id = id;
        this.key = key;
    }

    public static EscActionWheel register(String id, KeyMapping key) {
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, EscActionWheel::onClientTick);
        }
        EscActionWheel wheel = new EscActionWheel(id, key);
        WHEELS.put(id, wheel);
        return wheel;
    }

    @Nullable
    public static EscActionWheel get(String id) {
        return WHEELS.get(id);
    }

    /** Closes every open wheel and forgets double-tap state. */
    public static void forceResetAll() {
        for (EscActionWheel wheel : WHEELS.values()) {
            wheel.close();
            wheel.lastConfirmed = -1;
        }
    }

    public EscActionWheel options(List<EscActionWheelOption> options) {
        this.options = List.copyOf(options);
        return this;
    }

    public EscActionWheel canOpen(BooleanSupplier canOpen) {
        this.canOpen = canOpen;
        return this;
    }

    public EscActionWheel hubSubtitle(Supplier<Component> hubSubtitle) {
        this.hubSubtitle = hubSubtitle;
        return this;
    }

    public EscActionWheel idleHint(Supplier<Component> idleHint) {
        this.idleHint = idleHint;
        return this;
    }

    public EscActionWheel cancelLabel(Supplier<Component> cancelLabel) {
        this.cancelLabel = cancelLabel;
        return this;
    }

    public EscActionWheel actionBarOnConfirm(boolean actionBarOnConfirm) {
        this.actionBarOnConfirm = actionBarOnConfirm;
        return this;
    }

    public EscActionWheel doubleTapRepeat(boolean doubleTapRepeat) {
        this.doubleTapRepeat = doubleTapRepeat;
        return this;
    }

    public EscActionWheel releaseMouse(boolean releaseMouse) {
        this.releaseMouse = releaseMouse;
        return this;
    }

    public EscActionWheel onConfirm(IntConsumer onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public String id() {
        return id;
    }

    public boolean isOpen() {
        return open;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        clientTicks++;
        for (EscActionWheel wheel : List.copyOf(WHEELS.values())) {
            while (wheel.key.consumeClick()) {
                wheel.onKeyPressed();
            }
        }
    }

    /** A press opens the wheel; a second press closes it, or repeats the last order on a quick double tap. */
    private void onKeyPressed() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return;
        }
        if (open) {
            if (doubleTapRepeat && lastConfirmed >= 0 && clientTicks - openedAt <= DOUBLE_TAP_TICKS) {
                confirm(lastConfirmed);
            } else {
                close();
            }
            return;
        }
        if (mc.screen != null || options.isEmpty() || !canOpen.getAsBoolean()) {
            return;
        }
        open = true;
        openedAt = clientTicks;
        mc.setScreen(new WheelScreen(this));
    }

    private void confirm(int index) {
        if (index < 0 || index >= options.size()) {
            return;
        }
        lastConfirmed = index;
        close();
        Minecraft mc = Minecraft.getInstance();
        if (actionBarOnConfirm && mc != null && mc.player != null) {
            mc.player.displayClientMessage(options.get(index).label(), true);
        }
        onConfirm.accept(index);
    }

    private void close() {
        if (!open) {
            return;
        }
        open = false;
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.screen instanceof WheelScreen screen && screen.wheel == this) {
            mc.setScreen(null);
        }
    }

    /** The open wheel: one button per option, its blurb under it, plus a cancel button, with the hub subtitle and idle hint as text. */
    private static final class WheelScreen extends Screen {
        private final EscActionWheel wheel;
        private final List<Button> optionButtons = new ArrayList<>();

        WheelScreen(EscActionWheel wheel) {
            super(Component.literal(wheel.id));
            this.wheel = wheel;
        }

        @Override
        protected void init() {
            if (wheel.releaseMouse) {
                minecraft.mouseHandler.releaseMouse();
            }
            optionButtons.clear();
            int n = wheel.options.size();
            int cx = width / 2;
            int cy = height / 2;
            int radius = Math.min(width, height) / 3;
            for (int i = 0; i < n; i++) {
                double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
                int bx = cx + (int) Math.round(Math.cos(angle) * radius) - 40;
                int by = cy + (int) Math.round(Math.sin(angle) * radius) - 10;
                int index = i;
                optionButtons.add(addRenderableWidget(Button.builder(wheel.options.get(i).label(), b -> wheel.confirm(index))
                        .bounds(bx, by, 80, 20).build()));
            }
            Component cancel = wheel.cancelLabel.get();
            addRenderableWidget(Button.builder(cancel != null ? cancel : Component.translatable("gui.cancel"),
                    b -> wheel.close()).bounds(cx - 30, cy - 10 + 14, 60, 20).build());
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            Component subtitle = wheel.hubSubtitle.get();
            if (subtitle != null) {
                graphics.drawCenteredString(font, subtitle, width / 2, height / 2 - 4, 0xFFFFFFFF);
            }
            super.render(graphics, mouseX, mouseY, partialTick);
            for (int i = 0; i < optionButtons.size(); i++) {
                Button button = optionButtons.get(i);
                graphics.drawCenteredString(font, wheel.options.get(i).blurb(), button.getX() + button.getWidth() / 2,
                        button.getY() + 22, 0xFFC0C0C0);
            }
            Component hint = wheel.idleHint.get();
            if (hint != null) {
                graphics.drawCenteredString(font, hint, width / 2, height - 20, 0xFFA0A0A0);
            }
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void removed() {
            wheel.open = false;
            if (wheel.releaseMouse) {
                minecraft.mouseHandler.grabMouse();
            }
        }
    }
}
