// Stand-in for Minecraft's Player: inventory-backed equipment, menus, melee, sleeping, ray-cast; everything sent is printed.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

public abstract class Player extends LivingEntity {
    // Called when a menu opens for a player (the client hooks in here to show the screen).
    @Nullable
    public static BiConsumer<Player, AbstractContainerMenu> menuOpened;

    public final List<String> received = new ArrayList<>();
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    @Nullable
    public AbstractContainerMenu containerMenu;
    // The extra-data writer given with the last openMenu call, for the client to rebuild its copy of the menu.
    @Nullable
    public Consumer<RegistryFriendlyByteBuf> lastMenuExtraData;
    // The title (provider.getDisplayName()) of the last menu opened, for the client's menu screen.
    @Nullable
    public Component lastMenuTitle;
    private int containerCounter;
    protected int sleepCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventory = new Inventory(this);
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.yHeadRot = yRot;
        this.yBodyRot = yRot;
    }

    public Player(Level level, GameProfile gameProfile) {
        this(level, level.getSharedSpawnPos(), 0.0F, gameProfile);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    // ---- output ----

    // Everything a player is sent goes through here: kept in `received` and printed.
    public void receive(String line) {
        received.add(line);
        Main.print(line);
    }

    @Override
    public void sendSystemMessage(Component message) {
        receive("[chat] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receive((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        receive("[sound] " + sound.getLocation());
    }

    // ---- identity ----

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        // This reads the instabuild ability. In Minecraft, whether a player is creative comes from
        // their game mode.
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        // This is always false here, so targeting and pickup code never meets a spectator. In
        // Minecraft the answer comes from the player's game mode.
        return false;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // Players keep their items when they die.
    @Override
    protected void dropAllDeathLoot(DamageSource source) {
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        if (pose == Pose.CROUCHING) {
            return EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
        }
        return super.getDimensions(pose);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        if (isSleeping()) {
            sleepCounter = Math.min(sleepCounter + 1, 100);
            if (!level().isClientSide && level().isDay()) {
                stopSleeping(false, true);
            }
        } else {
            // The counter resets at once. Minecraft's player keeps counting for a few ticks after
            // waking before it returns to zero.
            sleepCounter = 0;
        }
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        // Stand-in for food regeneration: 1 health every 80 ticks while hurt.
        if (!level().isClientSide && isAlive() && getHealth() < getMaxHealth() && tickCount % 80 == 0) {
            heal(1.0F);
        }
        updatePose();
    }

    @Override
    public void rideTick() {
        if (!level().isClientSide && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    /**
     * Only sleeping, dying, crouching and standing are chosen, and the pose is never checked
     * against the space around the player. Minecraft's player also swims and glides, and is forced
     * to crouch under low ceilings.
     */
    protected void updatePose() {
        Pose wanted;
        if (isSleeping()) {
            wanted = Pose.SLEEPING;
        } else if (isDeadOrDying()) {
            wanted = Pose.DYING;
        } else if (isShiftKeyDown() && !abilities.flying && !isPassenger()) {
            wanted = Pose.CROUCHING;
        } else {
            wanted = Pose.STANDING;
        }
        if (wanted != getPose()) {
            setPose(wanted);
        }
    }

    public int getSleepTimer() {
        return sleepCounter;
    }

    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= 100;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
    }

    // ---- equipment (backed by the inventory) ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setThrower(this);
        }
        if (dropAround) {
            double angle = random.nextFloat() * Math.PI * 2;
            double speed = random.nextFloat() * 0.5;
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            Vec3 look = getLookAngle();
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        if (!level().isClientSide) {
            level().addFreshEntity(item);
        }
        return item;
    }

    // ---- menus ----

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        lastMenuExtraData = extraData;
        lastMenuTitle = provider.getDisplayName();
        if (menuOpened != null) {
            menuOpened.accept(this, menu);
        }
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != null) {
            AbstractContainerMenu menu = containerMenu;
            // Here null means no menu is open. Minecraft's player falls back to its own inventory
            // menu, so its containerMenu is never null.
            containerMenu = null;
            menu.removed(this);
        }
    }

    // ---- combat and interaction ----

    // Melee: AttackEntityEvent (cancel stops it), then 1 + the held item's attack damage as a player attack.
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        if (!target.isAttackable()) {
            return;
        }
        ItemStack weapon = getMainHandItem();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (!weapon.isEmpty()) {
            damage += (float) weapon.getItem().getAttackDamage(weapon);
        }
        swing(InteractionHand.MAIN_HAND);
        if (damage <= 0.0F) {
            return;
        }
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
        }
    }

    // Right-click on an entity: EntityInteract event, then the entity's own interaction, then the held item's.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) {
            return InteractionResult.PASS;
        }
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target)).isCanceled()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = getItemInHand(hand);
        ItemStack before = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < before.getCount()) {
                stack.setCount(before.getCount());
            }
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            InteractionResult itemResult = stack.getItem().interactLivingEntity(stack, this, living, hand);
            if (itemResult.consumesAction()) {
                if (stack.isEmpty()) {
                    setItemInHand(hand, ItemStack.EMPTY);
                }
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    // ---- sleeping ----

    @Override
    public void startSleeping(BlockPos pos) {
        super.startSleeping(pos);
        sleepCounter = 0;
    }

    @Override
    public void stopSleeping() {
        stopSleeping(true, true);
    }

    // Fires PlayerWakeUpEvent, then leaves the bed.
    public void stopSleeping(boolean wakeImmediately, boolean updateLevel) {
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(this, wakeImmediately, updateLevel));
        super.stopSleeping();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    // ---- looking ----

    // Block ray-cast along the look vector in 0.1-block steps; the first non-air block is hit, else a miss.
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // hitFluids is ignored. Water and any other non-air block stop the cast, and each block
        // counts as a full cube. Minecraft's pick traces exact block shapes and stops at fluids
        // only when asked.
        Vec3 start = getEyePosition(partialTick);
        Vec3 look = getViewVector(partialTick);
        BlockPos previous = BlockPos.containing(start);
        int steps = (int) Math.ceil(distance / 0.1);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.add(look.scale(Math.min(distance, i * 0.1)));
            BlockPos pos = BlockPos.containing(point);
            BlockState state = level().getBlockState(pos);
            if (!state.isAir()) {
                return new BlockHitResult(point, hitFace(previous, pos, look), pos, pos.equals(previous) && i == 0);
            }
            previous = pos;
        }
        Vec3 end = start.add(look.scale(distance));
        return BlockHitResult.miss(end, nearestDirection(look.scale(-1)), BlockPos.containing(end));
    }

    private static Direction hitFace(BlockPos from, BlockPos to, Vec3 look) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        if (dy > 0) {
            return Direction.DOWN;
        }
        if (dy < 0) {
            return Direction.UP;
        }
        if (dx > 0) {
            return Direction.WEST;
        }
        if (dx < 0) {
            return Direction.EAST;
        }
        if (dz > 0) {
            return Direction.NORTH;
        }
        if (dz < 0) {
            return Direction.SOUTH;
        }
        return nearestDirection(look.scale(-1));
    }

    private static Direction nearestDirection(Vec3 v) {
        double ax = Math.abs(v.x);
        double ay = Math.abs(v.y);
        double az = Math.abs(v.z);
        if (ay >= ax && ay >= az) {
            return v.y >= 0 ? Direction.UP : Direction.DOWN;
        }
        if (ax >= az) {
            return v.x >= 0 ? Direction.EAST : Direction.WEST;
        }
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
