/*
 * Builds one slot list for a survivor entity on both sides: the server through
 * Provider.createMenu, the client through fromNetwork, which finds the survivor from an entity id
 * in the opening buffer. Equipment slots go through SurvivorEquipmentHandler, which reads and
 * writes the survivor's armor and hand slots one item at a time and, on a non-empty main-hand
 * write, prepares guns and may award the arming advancement to the owner. An optional loot pack
 * inserts nine slots between equipment and player inventory, which shifts playerSlotStart, and
 * quickMoveStack routes shift-clicks by these index ranges. Closing on the server ends the
 * survivor's conversation with the player.
 */
package uk.co.pririlix.dead_air.menu;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import uk.co.pririlix.dead_air.advancement.DeadAirAdvancements;
import uk.co.pririlix.dead_air.compat.SurvivorGunCompat;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/**
 * Container menu backing the survivor equipment screen.
 *
 * <p>Slot layout (top to bottom on screen):
 * <ul>
 *   <li>0-5: 6 equipment slots (HEAD, CHEST, LEGS, FEET, MAINHAND, OFFHAND),
 *       backed by a virtual {@link IItemHandler} that proxies to the survivor's
 *       real {@code ItemStack} equipment slots.</li>
 *   <li>6-14: bound loot pack (3x3) if and only if
 *       {@link SurvivorEntity#usesLootPack()} is true; otherwise omitted and the
 *       player slots start right after the equipment slots.</li>
 *   <li>player main + hotbar</li>
 * </ul>
 *
 * <p>The equipment slots intercept mainhand changes to call {@code prepareGunForNpc} when
 * the item is a gun, and to grant the {@code survivor_arm}
 * advancement when a weapon is placed.
 */
public class SurvivorEquipmentMenu extends AbstractContainerMenu {

    /** Number of equipment slots. */
    private static final int EQUIP_SLOTS = 6;
    /**
     * Null when fromNetwork could not resolve the entity id to a survivor; stillValid then always
     * returns false.
     */
    @Nullable private final SurvivorEntity survivor;
    private final IItemHandlerModifiable survivorInv;
    private final boolean hasLootPack;
    /**
     * Always 6, since loot slots directly follow the equipment slots.
     */
    private final int lootSlotStart;
    /**
     * Either 6 or 15; with a pack the 36 player slots are indices 15-50 and slots.size() is 51,
     * without one they are 6-41 and size is 42.
     */
    private final int playerSlotStart;

    public SurvivorEquipmentMenu(int containerId, Inventory playerInv, @Nullable SurvivorEntity survivor) {
        super(DeadAirMenus.SURVIVOR_EQUIPMENT.get(), containerId);
        this.survivor = survivor;
        this.hasLootPack = survivor != null && survivor.usesLootPack();
        // Without a survivor, an empty six-slot handler keeps the equipment column present so the
        // slot indices used below still line up.
        this.survivorInv = survivor != null
                ? new SurvivorEquipmentHandler(survivor)
                : new ItemStackHandler(EQUIP_SLOTS);

        // Screen y of the head slot; each row below is 18 pixels further down.
        int y = 18;
        this.lootSlotStart = EQUIP_SLOTS;
        this.playerSlotStart = EQUIP_SLOTS + (hasLootPack ? 9 : 0);

        // Equipment column.
        addSlot(new EquipSlot(survivorInv, 0, 26, y,        EquipmentSlot.HEAD));
        // Handler indices 0-3 follow the HEAD, CHEST, LEGS, FEET order of
        // SurvivorEquipmentHandler.SLOTS, and the armor switch in quickMoveStack targets the same
        // menu indices, so reordering these calls breaks shift-click routing.
        addSlot(new EquipSlot(survivorInv, 1, 26, y + 18,   EquipmentSlot.CHEST));
        addSlot(new EquipSlot(survivorInv, 2, 26, y + 36,   EquipmentSlot.LEGS));
        addSlot(new EquipSlot(survivorInv, 3, 26, y + 54,   EquipmentSlot.FEET));
        // Hands side-by-side.
        addSlot(new EquipSlot(survivorInv, 4, 80, y + 18,   EquipmentSlot.MAINHAND));
        addSlot(new EquipSlot(survivorInv, 5, 98, y + 18,   EquipmentSlot.OFFHAND));

        // Optional loot pack 3x3, only when there is a survivor that uses one.
        if (hasLootPack && survivor != null) {
            // InvWrapper exposes the pack container as an item handler; slot i = col + row * 3, so
            // row 1, col 2 gives pack slot 5 at x 152, y 36, which is menu index 11.
            IItemHandler pack = new InvWrapper(survivor.getLootPack());
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 3; col++) {
                    int i = col + row * 3;
                    addSlot(new SlotItemHandler(pack, i, 116 + col * 18, 18 + row * 18));
                }
        }

        // The player block moves down to 140 so it clears the loot pack grid.
        int playerY = hasLootPack ? 140 : 102;
        // Main inventory slots use container indices 9-35 (row 2, col 8 gives 35); the hotbar uses
        // 0-8 and sits 4 pixels below the main grid.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, playerY + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInv, col, 8 + col * 18, playerY + 3 * 18 + 4));
    }

    /** True if the survivor's loot pack is bound and slots 6..14 are populated. */
    public boolean hasLootPack() {
        return hasLootPack;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server-side menu ends the conversation, since the survivor state lives there.
        if (survivor != null && !survivor.level().isClientSide) {
            survivor.endConversation(player);
        }
    }

    public static SurvivorEquipmentMenu fromNetwork(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Reads the varint entity id written when the menu was opened; if that entity is not
        // loaded on the client or is not a survivor, the menu is built with a null survivor.
        int entityId = buf.readVarInt();
        Entity e = playerInv.player.level().getEntity(entityId);
        SurvivorEntity survivor = e instanceof SurvivorEntity s ? s : null;
        return new SurvivorEquipmentMenu(containerId, playerInv, survivor);
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while the survivor exists, is alive, belongs to the player and is closer than
        // 12 blocks.
        return survivor != null
                && survivor.isAlive()
                && survivor.isOwnedBy(player)
                && survivor.distanceTo(player) < 12.0f;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the stack as it was before moving, or ItemStack.EMPTY when nothing can
        // move, which tells the caller to stop repeating the shift-click.
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();

        // The loot range ends where the player range begins, for example index 15 with a pack.
        int lootEnd = playerSlotStart;
        // Equipment and pack items fill the player range from its end, so the hotbar is tried
        // before the main grid.
        if (index < EQUIP_SLOTS) {
            // Out of equipment -> into player inventory.
            if (!moveItemStackTo(stack, playerSlotStart, slots.size(), true))
                return ItemStack.EMPTY;
        } else if (hasLootPack && index < lootEnd) {
            // Out of loot pack -> into player inventory.
            if (!moveItemStackTo(stack, playerSlotStart, slots.size(), true))
                return ItemStack.EMPTY;
        } else {
            // From player inventory - try matching equipment slot first.
            if (stack.getItem() instanceof ArmorItem armor) {
                // Maps armor to its single matching menu index; a default of -1 skips straight to
                // the pack.
                EquipmentSlot es = armor.getEquipmentSlot();
                int dest = switch (es) {
                    case HEAD  -> 0;
                    case CHEST -> 1;
                    case LEGS  -> 2;
                    case FEET  -> 3;
                    default    -> -1;
                };
                // The one-slot range only succeeds when that armor slot is empty, because both the
                // slot and the handler hold at most one item.
                if (dest >= 0 && moveItemStackTo(stack, dest, dest + 1, false)) {
                    // The early return skips the shared tail, so the source slot is cleared or
                    // marked changed here.
                    if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
                    else slot.setChanged();
                    return result;
                }
            }
            // Otherwise put into the loot pack if present.
            if (hasLootPack && moveItemStackTo(stack, lootSlotStart, lootEnd, false)) {
                if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
                else slot.setChanged();
                return result;
            }
            // Last resort - any equipment slot that accepts it.
            if (!moveItemStackTo(stack, 0, EQUIP_SLOTS, false))
                return ItemStack.EMPTY;
        }
        // Reached after moves out of equipment or the pack, or after the last-resort move into
        // slots 0-5, where armor slots reject non-matching items and the main hand is tried before
        // the offhand.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Nullable
    public SurvivorEntity getSurvivor() {
        return survivor;
    }

    /** Equipment slot that wraps the survivor's native equipment with small extras. */
    private static final class EquipSlot extends SlotItemHandler {
        /**
         * Decides the placement rule and whether setChanged prepares guns.
         */
        private final EquipmentSlot equipmentSlot;

        EquipSlot(IItemHandler handler, int index, int x, int y, EquipmentSlot equipmentSlot) {
            super(handler, index, x, y);
            this.equipmentSlot = equipmentSlot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Armor slots accept only an ArmorItem made for this exact slot, matching the
            // handler's isItemValid.
            if (equipmentSlot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                if (!(stack.getItem() instanceof ArmorItem armor)) return false;
                return armor.getEquipmentSlot() == equipmentSlot;
            }
            return true; // hands accept anything, but the item handler will run side effects.
        }

        @Override
        public int getMaxStackSize() {
            // Kept at one to match the handler's getSlotLimit.
            return 1;
        }

        @Override
        public void setChanged() {
            // Runs after player edits to the slot; a gun now in the main hand is prepared for NPC
            // use.
            super.setChanged();
            // Prepare guns placed in the main hand for NPC use.
            ItemStack stack = getItem();
            if (equipmentSlot == EquipmentSlot.MAINHAND && SurvivorGunCompat.isGun(stack))
                SurvivorGunCompat.prepareGunForNpc(stack);
        }
    }

    /** IItemHandlerModifiable that reads/writes the survivor's equipment slots directly. */
    private static final class SurvivorEquipmentHandler implements IItemHandlerModifiable {
        /**
         * Array position is the handler slot index, so getSlots is 6 and must match EQUIP_SLOTS.
         */
        private static final EquipmentSlot[] SLOTS = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
        };
        private final SurvivorEntity survivor;

        SurvivorEquipmentHandler(SurvivorEntity survivor) {
            this.survivor = survivor;
        }

        @Override public int getSlots() { return SLOTS.length; }

        @Override public ItemStack getStackInSlot(int slot) {
            return survivor.getItemBySlot(SLOTS[slot]);
        }

        @Override public void setStackInSlot(int slot, ItemStack stack) {
            // Stores a copy clamped to one item, so a stack of 16 arrows leaves the survivor
            // holding 1 and the caller's stack is never stored.
            ItemStack one = stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
            if (!one.isEmpty() && one.getCount() > 1) one.setCount(1);
            survivor.setItemSlot(SLOTS[slot], one);
            // Side effects run only for a non-empty main-hand item; clearing the slot triggers
            // nothing.
            if (!one.isEmpty() && SLOTS[slot] == EquipmentSlot.MAINHAND) applyMainHandSideEffects(one);
        }

        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // An occupied or invalid slot hands back the whole stack; otherwise one item is taken,
            // so inserting 3 snowballs into the main hand stores 1 and returns 2, and simulate
            // skips the write.
            if (stack.isEmpty()) return ItemStack.EMPTY;
            ItemStack existing = getStackInSlot(slot);
            if (!existing.isEmpty()) return stack;
            if (!isItemValid(slot, stack)) return stack;
            ItemStack one = stack.copy();
            one.setCount(1);
            if (!simulate) setStackInSlot(slot, one);
            ItemStack rest = stack.copy();
            rest.shrink(1);
            return rest.isEmpty() ? ItemStack.EMPTY : rest;
        }

        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack existing = getStackInSlot(slot);
            // Removes the whole slot content, which is never more than one item, whatever amount
            // above zero is asked for.
            if (existing.isEmpty() || amount <= 0) return ItemStack.EMPTY;
            ItemStack out = existing.copy();
            out.setCount(1);
            if (!simulate) setStackInSlot(slot, ItemStack.EMPTY);
            return out;
        }

        @Override public int getSlotLimit(int slot) { return 1; }

        @Override public boolean isItemValid(int slot, ItemStack stack) {
            EquipmentSlot es = SLOTS[slot];
            // Same rule as EquipSlot.mayPlace; hand slots accept anything.
            if (es.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                return stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == es;
            }
            return true;
        }

        /**
         * Guns are prepared first; the advancement needs an owner UUID, a server level and an
         * owner who is currently online.
         */
        private void applyMainHandSideEffects(ItemStack one) {
            if (SurvivorGunCompat.isGun(one)) SurvivorGunCompat.prepareGunForNpc(one);
            if (isWeapon(one) && survivor.getOwnerUuid() != null
                    && survivor.level() instanceof ServerLevel sl) {
                ServerPlayer owner = sl.getServer().getPlayerList().getPlayer(survivor.getOwnerUuid());
                if (owner != null) DeadAirAdvancements.award(owner, DeadAirAdvancements.SURVIVOR_ARM);
            }
        }
    }

    /**
     * A weapon is a gun or an instance of the sword, axe, bow, crossbow or trident classes,
     * including subclasses.
     */
    private static boolean isWeapon(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (SurvivorGunCompat.isGun(stack)) return true;
        Item item = stack.getItem();
        return item instanceof SwordItem
                || item instanceof AxeItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem;
    }

    /** Helper to build a {@link MenuProvider} that opens the equipment screen. */
    public static final class Provider implements MenuProvider {
        private final SurvivorEntity survivor;

        public Provider(SurvivorEntity survivor) { this.survivor = survivor; }

        @Override
        public Component getDisplayName() {
            // The title is a translation key with the survivor's name as its argument.
            return Component.translatable("screen.dead_air.survivor.equipment_title", survivor.getName());
        }

        @Nullable
        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
            // Builds the server-side menu; its client counterpart comes from fromNetwork, which
            // expects the survivor's entity id in the opening buffer.
            return new SurvivorEquipmentMenu(containerId, playerInv, survivor);
        }
    }
}
