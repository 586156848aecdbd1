// Stand-in for Minecraft's ItemEntity: a dropped stack; falls, and a player within a block picks it up after the delay.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setYRot(level.random.nextFloat() * 360.0F);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    public Component getName() {
        return hasCustomName() ? getCustomName() : (item.isEmpty() ? super.getName() : item.getHoverName());
    }

    @Nullable
    public Entity getOwner() {
        return thrower == null ? null : level().getEntity(thrower);
    }

    public void setThrower(@Nullable Entity entity) {
        this.thrower = entity == null ? null : entity.getUUID();
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        // Here age only counts up. Minecraft's item entity also despawns once its age reaches 6000
        // ticks and merges with nearby matching stacks, and this stub does neither.
        age++;
        if (!level().isClientSide && pickupDelay == 0) {
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                    p -> p.isAlive() && !p.isSpectator())) {
                playerTouch(player);
                if (isRemoved()) {
                    break;
                }
            }
        }
    }

    // The player takes as much of the stack as fits in the inventory.
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay != 0 || item.isEmpty()) {
            return;
        }
        int before = item.getCount();
        ItemStack stack = item.copy();
        player.getInventory().add(stack);
        if (stack.getCount() == before) {
            return;
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.2F,
                (random.nextFloat() - random.nextFloat()) * 1.4F + 2.0F);
        if (stack.isEmpty()) {
            item = ItemStack.EMPTY;
            discard();
        } else {
            item = stack;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (thrower != null) {
            tag.putUUID("Thrower", thrower);
        }
        if (!item.isEmpty()) {
            tag.put("Item", item.save(registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        if (tag.contains("PickupDelay")) {
            pickupDelay = tag.getInt("PickupDelay");
        }
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        item = tag.contains("Item", Tag.TAG_COMPOUND)
                ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
        if (item.isEmpty()) {
            discard();
        }
    }
}
