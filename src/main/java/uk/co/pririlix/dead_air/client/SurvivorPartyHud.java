/*
 * Client-side party roster overlay. applySync takes server snapshots of the party and compares
 * them with the XP, level and downed state remembered per entity id to start flash timers.
 * clientTick counts those timers down and works out which row the free mouse cursor is over.
 * render lays out the panel, draws one row per member, and records each row's rectangle and entity
 * id, so hover and click hit-test against the last frame drawn. All state is static and shared,
 * and clear puts every field back to its starting value.
 */
package uk.co.pririlix.dead_air.client;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.net.SurvivorPartySyncPacket.Member;
import uk.co.pririlix.dead_air.survivor.SurvivorParty;
import uk.co.pririlix.extraspecial.esc.theme.EscFrameStyle;
import uk.co.pririlix.extraspecial.esc.ui.EscActionWheel;
import uk.co.pririlix.extraspecial.esc.ui.EscFonts;
import uk.co.pririlix.extraspecial.esc.ui.EscPanel;
import uk.co.pririlix.extraspecial.esc.ui.EscRect;
import uk.co.pririlix.extraspecial.esc.ui.EscText;
import uk.co.pririlix.extraspecial.esc.ui.EscUiStyle;

/**
 * In-game party roster HUD. Left-click a row to turn to face that ally.
 * Layout and text drawing go through the shared {@link EscPanel}/{@link EscText} helpers.
 */
public final class SurvivorPartyHud {
    /**
     * Layout sizes in GUI-scaled pixels, summed into the panel height in render.
     */
    private static final int PANEL_W = 64;
    private static final int PAD = 3;
    private static final int PORTRAIT = 10;
    private static final int ROW_H = 18;
    private static final int TITLE_H = 9;
    private static final int HINT_H = 8;
    private static final int SLOT_DOT_H = 4;

    /** FiraCode font used for all HUD text. */
    private static final ResourceLocation HUD_FONT = EscFonts.FIRA_CODE;

    /** How long to show the order-select key hint while a party exists (~12s). */
    private static final int HINT_VISIBLE_TICKS = 240;
    /** Brief accent flash after an order is applied. */
    private static final int ORDER_FLASH_TICKS = 40;
    /**
     * Tick lengths for the green XP-bar fill after a member's XP or level rises, and for the red
     * pulse after a member becomes downed.
     */
    private static final int XP_FLASH_TICKS = 24;
    private static final int DOWNED_FLASH_TICKS = 50;

    /**
     * Always an unmodifiable list, because every assignment uses List.of or List.copyOf. It is
     * replaced whole rather than edited, so render and click always read a complete snapshot.
     */
    private static List<Member> members = List.of();
    private static int syncedMaxParty = Config.maxPartySize;
    /**
     * May be non-zero while members is empty; render then shows a single placeholder row instead
     * of member rows.
     */
    private static int syncedPartyCount = 0;
    /**
     * Counts down only while hasParty is true. notifyOrderApplied zeroes it, so the hint goes away
     * once an order has been given.
     */
    private static int hintTicksLeft = HINT_VISIBLE_TICKS;
    private static int orderFlashTicks = 0;
    /**
     * -1 means no order has been flashed yet.
     */
    private static int lastFlashedOrder = -1;

    /**
     * Last seen XP, level and downed state, keyed by entity id, used to detect rises between
     * syncs. xpFlash and downedFlash hold the ticks left per id, and tickMap removes an entry when
     * it reaches zero.
     */
    private static final Int2IntOpenHashMap lastXp = new Int2IntOpenHashMap();
    private static final Int2IntOpenHashMap lastLevel = new Int2IntOpenHashMap();
    private static final Int2IntOpenHashMap xpFlash = new Int2IntOpenHashMap();
    private static final Int2BooleanOpenHashMap lastDowned = new Int2BooleanOpenHashMap();
    private static final Int2IntOpenHashMap downedFlash = new Int2IntOpenHashMap();

    /**
     * Geometry from the most recent render. lastRowRects and lastRowEntityIds are parallel: index
     * i holds the rectangle and entity id of the i-th sorted row.
     */
    private static EscRect lastPanel = new EscRect(0, 0, 0, 0);
    private static final List<EscRect> lastRowRects = new ArrayList<>();
    private static final List<Integer> lastRowEntityIds = new ArrayList<>();
    /**
     * Index into lastRowRects, or -1 when the cursor is over no row.
     */
    private static int hoveredRow = -1;

    private SurvivorPartyHud() {
    }

    /**
     * Clamps capacity to at least 1 and count to at least 0, and treats a null list as empty.
     */
    public static void applySync(int maxPartySize, int partyCount, List<Member> list) {
        syncedMaxParty = Math.max(1, maxPartySize);
        syncedPartyCount = Math.max(0, partyCount);
        List<Member> next = list == null ? List.of() : List.copyOf(list);

        // Collects the ids present in this sync, so that state for members who left can be pruned
        // afterwards.
        IntOpenHashSet alive = new IntOpenHashSet(next.size());
        for (Member m : next) {
            int id = m.entityId();
            alive.add(id);
            // Flashes only for ids already seen, so a newly joined member does not flash on its
            // first sync. A missing level defaults to the current one and never counts as a rise.
            // Example: XP 40 at level 3 becoming XP 10 at level 4 still flashes, because the level
            // rose.
            if (lastXp.containsKey(id)) {
                int prevXp = lastXp.get(id);
                int prevLv = lastLevel.getOrDefault(id, m.level());
                if (m.xp() > prevXp || m.level() > prevLv) {
                    xpFlash.put(id, XP_FLASH_TICKS);
                }
            }
            lastXp.put(id, m.xp());
            lastLevel.put(id, m.level());
            // Only the change from standing to downed triggers the flash and the low bass note.
            // Getting back up is not signalled.
            if (lastDowned.containsKey(id)) {
                boolean wasDown = lastDowned.get(id);
                if (m.downed() && !wasDown) {
                    downedFlash.put(id, DOWNED_FLASH_TICKS);
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        mc.player.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.55f, 0.55f);
                    }
                }
            }
            lastDowned.put(id, m.downed());
        }
        // Drops every per-id entry whose member is gone, so the maps stay bounded and a returning
        // id is treated as new.
        lastXp.keySet().removeIf(id -> !alive.contains(id));
        lastLevel.keySet().removeIf(id -> !alive.contains(id));
        lastDowned.keySet().removeIf(id -> !alive.contains(id));
        xpFlash.keySet().removeIf(id -> !alive.contains(id));
        downedFlash.keySet().removeIf(id -> !alive.contains(id));

        members = next;
    }

    /**
     * Also resets the shared action wheel through EscActionWheel.forceResetAll.
     */
    public static void clear() {
        members = List.of();
        syncedMaxParty = Config.maxPartySize;
        syncedPartyCount = 0;
        hintTicksLeft = HINT_VISIBLE_TICKS;
        orderFlashTicks = 0;
        lastFlashedOrder = -1;
        lastXp.clear();
        lastLevel.clear();
        xpFlash.clear();
        lastDowned.clear();
        downedFlash.clear();
        lastPanel = new EscRect(0, 0, 0, 0);
        lastRowRects.clear();
        lastRowEntityIds.clear();
        hoveredRow = -1;
        EscActionWheel.forceResetAll();
    }

    /**
     * A config switch hides the HUD entirely. Otherwise it shows whenever the server reports
     * members, even if none are loaded here.
     */
    public static boolean hasParty() {
        return Config.partyHudEnabled && (syncedPartyCount > 0 || !members.isEmpty());
    }

    public static boolean hasLoadedMembers() {
        return !members.isEmpty();
    }

    public static int loadedMemberCount() {
        return members.size();
    }

    /** Instant HUD feedback after the client changes party posture. */
    public static void notifyOrderApplied(int order) {
        // The flash state is set before the early return, so a regroup still pulses the frame. It
        // also highlights rows through matchesFlashedOrder.
        lastFlashedOrder = order;
        orderFlashTicks = ORDER_FLASH_TICKS;
        hintTicksLeft = 0;
        // Order 4 is not written into the members' party order
        if (members.isEmpty() || order == SurvivorParty.ORDER_REGROUP) {
            return;
        }
        // Rewrites the local copy right away. Each standing member gets a copy with partyOrder
        // replaced, and downed members keep their old order. The next applySync replaces this list
        // anyway.
        List<Member> updated = new ArrayList<>(members.size());
        for (Member m : members) {
            if (m.downed()) {
                updated.add(m);
                continue;
            }
            updated.add(new Member(
                    m.entityId(), m.name(), m.profession(),
                    m.hp(), m.maxHp(), m.downed(), m.distBlocks(),
                    m.gender(), m.skinVariant(),
                    m.level(), m.xp(), m.xpToNext(),
                    m.skillScavenge(), m.skillMedicine(), m.skillRadio(), m.skillCombat(),
                    order));
        }
        members = List.copyOf(updated);
    }

    /**
     * Every timer here is a tick count, so this must run once per client tick.
     */
    public static void clientTick() {
        if (hintTicksLeft > 0 && hasParty()) {
            hintTicksLeft--;
        }
        if (orderFlashTicks > 0) {
            orderFlashTicks--;
        }
        tickMap(xpFlash);
        tickMap(downedFlash);
        updateHoverRow();
    }

    /**
     * Subtracts one from each value and removes the entry once it reaches zero or less. Removal
     * goes through the iterator, so it is safe during the loop. Example: a timer set to 24 is
     * removed on the 24th call.
     */
    private static void tickMap(Int2IntOpenHashMap map) {
        if (map.isEmpty()) {
            return;
        }
        var it = map.int2IntEntrySet().fastIterator();
        while (it.hasNext()) {
            var e = it.next();
            int v = e.getIntValue() - 1;
            if (v <= 0) {
                it.remove();
            } else {
                e.setValue(v);
            }
        }
    }

    /**
     * Hover is only tracked when no screen is open and the cursor is released. Raw window pixels
     * are scaled into GUI space. Example: window 1920 wide, GUI width 480, raw x 800 gives mx 200.
     */
    private static void updateHoverRow() {
        hoveredRow = -1;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null || mc.player == null || lastRowRects.isEmpty()) {
            return;
        }
        if (mc.mouseHandler.isMouseGrabbed()) {
            return;
        }
        int guiW = mc.getWindow().getGuiScaledWidth();
        int screenW = mc.getWindow().getScreenWidth();
        int screenH = mc.getWindow().getScreenHeight();
        // Guards the divisions below against a zero-size window.
        if (screenW <= 0 || screenH <= 0) {
            return;
        }
        double mx = mc.mouseHandler.xpos() * guiW / screenW;
        double my = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / screenH;
        // The first row that contains the cursor wins. Rows are spaced ROW_H apart but are ROW_H-1
        // tall, so they never overlap.
        for (int i = 0; i < lastRowRects.size(); i++) {
            EscRect r = lastRowRects.get(i);
            if (mx >= r.x() && mx < r.right() && my >= r.y() && my < r.bottom()) {
                hoveredRow = i;
                return;
            }
        }
    }

    /**
     * The mouse coordinates are compared directly with the rectangles from render, so they must be
     * in GUI-scaled units. Returns true only when a row was hit and its entity is loaded in the
     * client level.
     */
    public static boolean click(double mouseX, double mouseY) {
        if (!Config.partyHudEnabled || !hasLoadedMembers() || SurvivorPartyWheelBootstrap.isOpen()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.screen != null || mc.options.hideGui
                || mc.mouseHandler.isMouseGrabbed()) {
            return false;
        }
        for (int i = 0; i < lastRowRects.size(); i++) {
            EscRect r = lastRowRects.get(i);
            if (mouseX >= r.x() && mouseX < r.right() && mouseY >= r.y() && mouseY < r.bottom()) {
                int entityId = lastRowEntityIds.get(i);
                // An entity not present in the client level leaves the scan running, and the
                // method ends up returning false.
                Entity e = mc.level.getEntity(entityId);
                if (e != null) {
                    faceEntity(mc, e);
                    mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.3f, 1.4f);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Yaw comes from atan2(dz, dx) in degrees minus 90. Example: a target straight along +Z gives
     * 90 - 90 = 0. Pitch is negative for targets above: 1 up and 1 across gives -45. Copying the
     * rotations into yRotO and xRotO makes the turn snap instead of interpolating from the old
     * view.
     */
    private static void faceEntity(Minecraft mc, Entity e) {
        Vec3 eyes = mc.player.getEyePosition(1.0f);
        Vec3 target = e.getEyePosition(1.0f);
        double dx = target.x - eyes.x;
        double dy = target.y - eyes.y;
        double dz = target.z - eyes.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        mc.player.setYRot((float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f);
        mc.player.setXRot((float) (-(Mth.atan2(dy, horiz) * (180.0 / Math.PI))));
        mc.player.yRotO = mc.player.getYRot();
        mc.player.xRotO = mc.player.getXRot();
    }

    public static void render(GuiGraphics g, int screenWidth, int screenHeight) {
        if (!hasParty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        if (SurvivorPartyWheelBootstrap.isOpen()) {
            return;
        }

        EscUiStyle style = EscUiStyle.active();
        // The hint is shown only with loaded members; the placeholder view never gets it.
        boolean showHint = hintTicksLeft > 0 && !members.isEmpty();
        // Uses one placeholder row when the server reports members but none are loaded.
        int detailRows = members.isEmpty() && syncedPartyCount > 0 ? 1 : members.size();
        // Capacity dots are hidden in the placeholder case.
        boolean showSlots = syncedMaxParty > 0 && (!members.isEmpty() || syncedPartyCount <= 0);
        // Example: two members with the hint and dots shown gives 3 + 9 + 36 + 4 + 8 + 3 = 63
        // pixels.
        int panelH = PAD + TITLE_H + detailRows * ROW_H
                + (showSlots ? SLOT_DOT_H : 0)
                + (showHint ? HINT_H : PAD - 1) + PAD;
        EscRect panel = overlayBox(screenWidth, screenHeight, PANEL_W, panelH);
        lastPanel = panel;

        // While sprinting, the fill opacity drops by 0.18 but never below 0.35. A plain fill and a
        // 1px frame are drawn instead of the standard panel.
        float panelAlphaBoost = mc.player.isSprinting() ? -0.18f : 0f;
        if (panelAlphaBoost < 0f) {
            EscPanel.fill(g, panel, EscPanel.withOpacity(style.panelFillColor(), Math.max(0.35f, style.panelOpacity() + panelAlphaBoost)));
            EscPanel.renderFrame(g, panel, style.panelBorderColor(), 1, EscFrameStyle.SQUARE);
        } else {
            EscPanel.renderPanel(g, panel, style);
        }

        if (orderFlashTicks > 0) {
            // Opacity falls from 0.70 on the first flash tick to about 0.26 on the last.
            float pulse = orderFlashTicks / (float) ORDER_FLASH_TICKS;
            int flash = EscPanel.withOpacity(style.focusBorderColor(), 0.25f + 0.45f * pulse);
            EscPanel.renderFrame(g, panel, flash, 2, EscFrameStyle.SQUARE);
        }

        // Uses the larger of the two counts, so the title never shows fewer than the rows drawn.
        int titleCount = Math.max(syncedPartyCount, members.size());
        String title = Component.translatable(
                "hud.dead_air.party.title",
                titleCount,
                syncedMaxParty).getString();
        EscText.drawString(g, mc.font, title, panel.x() + PAD, panel.y() + PAD,
                opaque(style.textColorTitle()), false, HUD_FONT);

        // Drawn right-aligned on the same line as the title.
        String orderSummary = currentOrderSummary();
        if (orderSummary != null) {
            int ow = mc.font.width(orderSummary);
            EscText.drawString(g, mc.font, orderSummary, panel.right() - PAD - ow, panel.y() + PAD,
                    opaque(style.accentColor()), false, HUD_FONT);
        }

        // The hit-test lists are rebuilt from scratch each frame, in draw order.
        lastRowRects.clear();
        lastRowEntityIds.clear();
        int cy = panel.y() + PAD + TITLE_H;
        if (members.isEmpty() && syncedPartyCount > 0) {
            EscText.drawString(g, mc.font,
                    Component.translatable("hud.dead_air.party.unloaded").getString(),
                    panel.x() + PAD, cy + 6, opaque(style.textColorBody()), false, HUD_FONT);
            cy += ROW_H;
        } else {
            List<Member> rows = sortedMembers();
            for (int i = 0; i < rows.size(); i++) {
                Member m = rows.get(i);
                // One pixel shorter than ROW_H, which leaves a gap between rows and keeps their
                // hit areas apart.
                EscRect rowRect = new EscRect(panel.x() + PAD, cy, panel.width() - PAD * 2, ROW_H - 1);
                lastRowRects.add(rowRect);
                lastRowEntityIds.add(m.entityId());
                if (i == hoveredRow) {
                    EscPanel.fill(g, rowRect, EscPanel.withOpacity(style.accentColor(), 0.12f));
                }
                renderRow(g, mc, style, panel.x() + PAD, cy, panel.width() - PAD * 2, m);
                cy += ROW_H;
            }
        }

        if (showSlots) {
            // Filled dots use the same count as the title.
            drawCapacityDots(g, style, panel.x() + PAD, cy, syncedMaxParty, titleCount);
            cy += SLOT_DOT_H;
        }

        if (showHint) {
            String keyName = KeyBindings.PARTY_ORDERS.getTranslatedKeyMessage().getString();
            String hint = Component.translatable("hud.dead_air.party.orders_hint_key", keyName).getString();
            EscText.drawString(g, mc.font, hint, panel.x() + PAD, panel.bottom() - PAD - HINT_H,
                    opaque(style.mutedColor()), false, HUD_FONT);
        } else if (hoveredRow >= 0 && hoveredRow < lastRowEntityIds.size()) {
            Member hm = memberById(lastRowEntityIds.get(hoveredRow));
            if (hm != null) {
                String tip = Component.translatable("hud.dead_air.party.profession." + hm.profession()).getString()
                        + " · " + Component.translatable("hud.dead_air.party.click_face").getString();
                EscText.drawString(g, mc.font, truncate(mc, tip, panel.width() - PAD * 2),
                        panel.x() + PAD, panel.bottom() - PAD - HINT_H, opaque(style.mutedColor()), false, HUD_FONT);
            }
        }
    }

    /**
     * Linear search; returns null when the id is no longer in the roster.
     */
    private static Member memberById(int id) {
        for (Member m : members) {
            if (m.entityId() == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * Slot i starts at x + 6i, as a 3px square plus a 3px gap. Slots below filled use the accent
     * color; the rest use a fixed dark grey.
     */
    private static void drawCapacityDots(GuiGraphics g, EscUiStyle style, int x, int y, int max, int filled) {
        int gap = 3;
        int size = 3;
        for (int i = 0; i < max; i++) {
            int dx = x + i * (size + gap);
            int color = i < filled ? opaque(style.accentColor()) : 0xFF3A3A48;
            EscPanel.fill(g, new EscRect(dx, y + 1, size, size), color);
        }
    }

    /**
     * Order: downed first, because the Boolean order is reversed. Then lowest HP fraction, with
     * maxHp of zero or less counted as full. Then name, ignoring case. Lists of zero or one member
     * are returned as is.
     */
    private static List<Member> sortedMembers() {
        if (members.size() <= 1) {
            return members;
        }
        List<Member> sorted = new ArrayList<>(members);
        sorted.sort(Comparator
                .comparing(Member::downed).reversed()
                .thenComparingDouble(m -> m.maxHp() <= 0f ? 1.0 : (double) m.hp() / m.maxHp())
                .thenComparing(Member::name, String.CASE_INSENSITIVE_ORDER));
        return sorted;
    }

    /**
     * Returns the shared order letter, the mixed label when orders differ, or null when there are
     * no members or the order has no letter.
     */
    private static String currentOrderSummary() {
        if (members.isEmpty()) {
            return null;
        }
        int order = members.get(0).partyOrder();
        for (Member m : members) {
            if (m.partyOrder() != order) {
                return Component.translatable("hud.dead_air.party.order_mixed").getString();
            }
        }
        return orderLetter(order);
    }

    /**
     * Regroup is never written into members, so a regroup flash highlights the rows currently on
     * follow instead.
     */
    private static boolean matchesFlashedOrder(int partyOrder) {
        if (partyOrder == lastFlashedOrder) {
            return true;
        }
        return lastFlashedOrder == SurvivorParty.ORDER_REGROUP
                && partyOrder == SurvivorParty.ORDER_FOLLOW;
    }

    /**
     * Row layout: a 12px portrait frame at the left, name and meta text at y+1, a 2px HP bar at
     * y+11, and a 1px XP bar at y+14.
     */
    private static void renderRow(GuiGraphics g, Minecraft mc, EscUiStyle style, int x, int y, int rowW, Member m) {
        int accent = m.downed() ? 0xFFAA3333 : professionColor(m.profession(), style);
        float hpPct = m.maxHp() <= 0f ? 0f : Math.min(1f, m.hp() / m.maxHp());
        boolean lowHp = !m.downed() && hpPct < 0.35f;
        int downFlash = downedFlash.getOrDefault(m.entityId(), 0);

        EscRect frame = new EscRect(x, y + 1, PORTRAIT + 2, PORTRAIT + 2);
        EscPanel.fill(g, frame, 0xFF1A1A22);

        // Border priority is the downed flash, then the low-HP pulse, and an active order flash
        // overrides both.
        int borderCol = accent;
        if (downFlash > 0) {
            float pulse = downFlash / (float) DOWNED_FLASH_TICKS;
            borderCol = EscPanel.withOpacity(0xFFFF3030, 0.5f + 0.5f * pulse);
            EscPanel.fill(g, new EscRect(x - 1, y, rowW + 2, ROW_H - 1),
                    EscPanel.withOpacity(0xFFFF2020, 0.12f * pulse));
        } else if (lowHp) {
            // Adding the entity id offsets the sine phase, so low-HP members pulse out of step.
            // Opacity swings between 0.10 and 1.0.
            float pulse = 0.55f + 0.45f * Mth.sin((mc.player.tickCount + m.entityId()) * 0.35f);
            borderCol = EscPanel.withOpacity(style.focusBorderColor(), pulse);
        }
        if (orderFlashTicks > 0 && matchesFlashedOrder(m.partyOrder())) {
            borderCol = opaque(style.focusBorderColor());
        }
        EscPanel.renderFrame(g, frame, borderCol, lowHp || downFlash > 0 ? 2 : 1, EscFrameStyle.SQUARE);

        blitPortrait(g, m, x + 1, y + 2, m.downed());

        // A 5px badge sitting on the bottom-right corner of the portrait.
        String prof = professionLetter(m.profession());
        if (prof != null) {
            int bx = x + PORTRAIT - 2;
            int by = y + PORTRAIT - 1;
            EscPanel.fill(g, new EscRect(bx, by, 5, 5), 0xEE101018);
            EscText.drawString(g, mc.font, prof, bx, by - 1, accent, false, HUD_FONT);
        }

        int textX = x + PORTRAIT + 4;
        // Example: a standard row width of 58 gives 58 - 14 = 44. The result is never less than
        // 16.
        int barsW = Math.max(16, rowW - (PORTRAIT + 4));

        String orderChip = orderLetter(m.partyOrder());
        String distStr = m.distBlocks() + "m";
        String lv = "L" + Math.max(1, m.level());
        // Level and distance are right-aligned, and the name is truncated to the width left over,
        // but not below 12px.
        int rightMetaW = mc.font.width(lv) + 2 + mc.font.width(distStr);
        int nameColor = m.downed() ? 0xFFFF6666 : opaque(style.textColorBody());
        String name = (orderChip != null ? orderChip + " " : "") + m.name();
        name = truncate(mc, name, Math.max(12, barsW - rightMetaW - 2));
        EscText.drawString(g, mc.font, name, textX, y + 1, nameColor, false, HUD_FONT);
        EscText.drawString(g, mc.font, lv, textX + barsW - rightMetaW, y + 1,
                opaque(style.accentColor()), false, HUD_FONT);
        EscText.drawString(g, mc.font, distStr, textX + barsW - mc.font.width(distStr), y + 1,
                distanceColor(m.distBlocks(), style), false, HUD_FONT);

        int barX = textX;
        int hpY = y + 11;
        int hpColor = m.downed()
                ? 0xFFAA3333
                : hpPct < 0.35f ? 0xFFFF5544 : opaque(style.accentColor());
        drawBar(g, barX, hpY, barsW, 2, hpPct, 0xFF303040, hpColor);

        // xpToNext is floored at 1 to avoid dividing by zero, and the fill fraction is capped at
        // 1.
        int xpNeed = Math.max(1, m.xpToNext());
        float xpPct = Math.min(1f, m.xp() / (float) xpNeed);
        int xpFlashLeft = xpFlash.getOrDefault(m.entityId(), 0);
        int xpFill = xpFlashLeft > 0 ? 0xFF88FFAA : opaque(style.secondaryColor());
        drawBar(g, barX, hpY + 3, barsW, 1, xpPct, 0xFF282830, xpFill);
    }

    /**
     * Checks run from the top, so 999 and above is tested before the range bands: up to 12 green,
     * up to 32 body color, up to 64 amber, then orange.
     */
    private static int distanceColor(int blocks, EscUiStyle style) {
        if (blocks >= 999) {
            return 0xFFFF6666;
        }
        if (blocks <= 12) {
            return 0xFF88FFAA;
        }
        if (blocks <= 32) {
            return opaque(style.textColorBody());
        }
        if (blocks <= 64) {
            return 0xFFE8C060;
        }
        return 0xFFFF8866;
    }

    /**
     * Samples the 8x8 face at (8,8) of a 64x64 skin and draws the overlay layer at (40,8) on top,
     * both scaled to 10x10. Downed members are darkened with translucent black.
     */
    private static void blitPortrait(GuiGraphics g, Member m, int x, int y, boolean dim) {
        ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("dead_air",
                "textures/entity/survivor/" + m.skinTextureKey() + ".png");
        g.blit(tex, x, y, PORTRAIT, PORTRAIT, 8f, 8f, 8, 8, 64, 64);
        g.blit(tex, x, y, PORTRAIT, PORTRAIT, 40f, 8f, 8, 8, 64, 64);
        if (dim) {
            EscPanel.fill(g, new EscRect(x, y, PORTRAIT, PORTRAIT), 0x88000000);
        }
    }

    /**
     * pct is clamped to 0..1 and the fill width is truncated. Example: w 44 at 0.5 fills 22
     * pixels; anything under one pixel draws only the track.
     */
    private static void drawBar(GuiGraphics g, int x, int y, int w, int h, float pct, int track, int fill) {
        EscPanel.fill(g, new EscRect(x, y, w, h), track);
        int fillW = Math.max(0, (int) (w * Math.max(0f, Math.min(1f, pct))));
        if (fillW > 0) {
            EscPanel.fill(g, new EscRect(x, y, fillW, h), fill);
        }
    }

    /**
     * Removes one character at a time until the text plus an ellipsis fits. At least one character
     * is kept, so the result can still be wider than maxPx. Null becomes an empty string.
     */
    private static String truncate(Minecraft mc, String s, int maxPx) {
        if (s == null) {
            return "";
        }
        if (mc.font.width(s) <= maxPx) {
            return s;
        }
        String cut = s;
        while (cut.length() > 1 && mc.font.width(cut + "…") > maxPx) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "…";
    }

    /**
     * Unknown orders give null, so callers leave out the chip or summary.
     */
    private static String orderLetter(int order) {
        return switch (order) {
            case SurvivorParty.ORDER_FOLLOW -> "F";
            case SurvivorParty.ORDER_DEFEND -> "D";
            case SurvivorParty.ORDER_ATTACK -> "A";
            case SurvivorParty.ORDER_RETREAT -> "R";
            case SurvivorParty.ORDER_REGROUP -> "G";
            default -> null;
        };
    }

    /**
     * Null gives no badge; any unrecognised profession shows "?".
     */
    private static String professionLetter(String profession) {
        if (profession == null) {
            return null;
        }
        return switch (profession) {
            case "medic" -> "M";
            case "radio_operator" -> "R";
            case "pilot" -> "P";
            case "military" -> "T";
            case "civilian" -> "C";
            case "scavenger" -> "S";
            default -> "?";
        };
    }

    /**
     * Null uses the body text color; unknown professions fall back to the secondary color.
     */
    private static int professionColor(String profession, EscUiStyle style) {
        if (profession == null) {
            return opaque(style.textColorBody());
        }
        return switch (profession) {
            case "medic" -> 0xFF88FFAA;
            case "radio_operator" -> opaque(style.accentColor());
            case "pilot" -> 0xFF88CCFF;
            case "military" -> 0xFFC8B070;
            case "civilian" -> 0xFFD0C8B0;
            case "scavenger" -> opaque(style.secondaryColor());
            default -> opaque(style.secondaryColor());
        };
    }

    /**
     * Forces full alpha only when the alpha byte is zero. Example: 0x00AABBCC becomes 0xFFAABBCC,
     * while 0x80AABBCC stays as it is.
     */
    private static int opaque(int rgbOrArgb) {
        return (rgbOrArgb & 0xFF000000) == 0 ? 0xFF000000 | (rgbOrArgb & 0x00FFFFFF) : rgbOrArgb;
    }

    /**
     * Anchors the panel 4px in from the configured corner. Missing or unrecognised corner names
     * fall back to top-left. Offsets push inward from that corner. Example: top_right on a
     * 480-wide screen with no offset gives x = 480 - 64 - 4 = 412.
     */
    private static EscRect overlayBox(int screenWidth, int screenHeight, int bgWidth, int bgHeight) {
        int pad = 4;
        String corner = Config.partyHudCorner != null ? Config.partyHudCorner : "top_left";
        int ox = Config.partyHudOffsetX;
        int oy = Config.partyHudOffsetY;
        int x, y;
        switch (corner.toLowerCase()) {
            case "top_right" -> {
                x = Math.round(screenWidth - bgWidth - pad - ox);
                y = pad + oy;
            }
            case "bottom_left" -> {
                x = pad + ox;
                y = Math.round(screenHeight - bgHeight - pad - oy);
            }
            case "bottom_right" -> {
                x = Math.round(screenWidth - bgWidth - pad - ox);
                y = Math.round(screenHeight - bgHeight - pad - oy);
            }
            default -> {
                x = pad + ox;
                y = pad + oy;
            }
        }
        return new EscRect(x, y, bgWidth, bgHeight);
    }
}
