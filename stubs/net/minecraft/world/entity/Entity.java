// Stand-in for Minecraft's Entity: position, rotation, motion with simple gravity/ground snapping, riding, data and saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's identity, position, rotation, motion, riding links, removal state and saved
 * data, and moves it each tick with a simple ground-snapping model in place of Minecraft's
 * collision code. The fire, fall-distance, water and portal handling of Minecraft's base tick are
 * absent, and saving covers only a subset of the real fields.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double GRAVITY = 0.08;
    private static final double STEP_UP = 1.0;

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    public final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public int tickCount;
    public int invulnerableTime;
    private EntityDimensions dimensions;
    private AABB bb;
    private Pose pose = Pose.STANDING;

    @Nullable
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;

    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int airSupply;
    private int remainingFireTicks;

    // While a living entity dies, spawnAtLocation collects drops here instead of adding them to the level.
    @Nullable
    protected List<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.airSupply = getMaxAirSupply();
        setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel serverLevel = level instanceof ServerLevel sl ? sl : getServer().overworld();
        return new CommandSourceStack(getServer(), serverLevel, position(), this, getPermissionLevel());
    }

    protected int getPermissionLevel() {
        return 0;
    }

    // ---- names ----

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- position and rotation ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        if (isPassenger()) {
            stopRiding();
        }
        moveTo(x, y, z);
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            // Every pitch is clamped to -90..90 here, so 120 becomes 90, while Minecraft's setXRot
            // only takes the value modulo 360 and leaves clamping to its callers.
            this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    // Turns to face the entity, at most the given degrees per call.
    public void lookAt(Entity target, float maxYawChange, float maxPitchChange) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double dy = target.getEyeY() - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0 / Math.PI));
        setXRot(Mth.approachDegrees(getXRot(), pitch, maxPitchChange));
        setYRot(Mth.approachDegrees(getYRot(), yaw, maxYawChange));
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored, so no interpolation happens between the previous and
        // current rotation as it does in Minecraft.
        return calculateViewVector(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = xRot * (Math.PI / 180.0);
        double yaw = -yRot * (Math.PI / 180.0);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        // Ignores the partial tick and returns the current eye position, whereas Minecraft
        // interpolates from the previous tick's position.
        return getEyePosition();
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size and pose ----

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(getDeltaMovement().add(dx, dy, dz));
        this.hasImpulse = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return true;
    }

    // Whether this entity moves by itself this tick (mobs without AI stay put).
    public boolean isEffectiveAi() {
        return true;
    }

    // Stand-in physics: position += motion, gravity, snap onto the ground below, friction; steps up one block at most.
    protected void applyMotion() {
        // Unlike Minecraft's move(), only the single block column under the entity's centre is
        // consulted, so hitbox width, walls beside the entity and other entities play no part.
        Vec3 d = getDeltaMovement();
        if (noPhysics) {
            if (d.lengthSqr() > 0) {
                setPos(x + d.x, y + d.y, z + d.z);
            }
            return;
        }
        double nx = x + d.x;
        double nz = z + d.z;
        if (d.x != 0 || d.z != 0) {
            double ground = standingHeightAt(nx, y, nz);
            if (ground > y + STEP_UP + 1.0e-6) {
                nx = x;
                nz = z;
                d = new Vec3(0, d.y, 0);
            }
        }
        double dy = d.y;
        if (!isNoGravity() && !(onGround && dy <= 0)) {
            dy -= GRAVITY;
        }
        double ny = y + dy;
        double ground = standingHeightAt(nx, Math.max(y, ny), nz);
        boolean landed;
        if (ny <= ground + 1.0e-6) {
            ny = ground;
            dy = 0;
            landed = true;
        } else {
            landed = isNoGravity() && ny == y && Math.abs(ny - ground) < 1.0e-6;
            if (!isNoGravity()) {
                dy *= 0.98;
            }
        }
        onGround = landed;
        double friction = onGround ? 0.6 : 0.91;
        setPos(nx, ny, nz);
        Vec3 next = new Vec3(d.x * friction, dy, d.z * friction);
        if (Math.abs(next.x) < 0.003) {
            next = new Vec3(0, next.y, next.z);
        }
        if (Math.abs(next.z) < 0.003) {
            next = new Vec3(next.x, next.y, 0);
        }
        this.deltaMovement = next;
    }

    // The y an entity at (px, pz) would stand on: top of the highest solid block at most one block above py.
    public double standingHeightAt(double px, double py, double pz) {
        int bx = Mth.floor(px);
        int bz = Mth.floor(pz);
        int start = Mth.floor(py + STEP_UP);
        int bottom = Math.max(level.getMinBuildHeight(), start - 384);
        for (int by = start; by >= bottom; by--) {
            BlockPos pos = new BlockPos(bx, by, bz);
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            double top = -1;
            for (AABB part : state.getCollisionShape(level, pos).toAabbs()) {
                top = Math.max(top, part.maxY);
            }
            if (top >= 0) {
                return by + top;
            }
        }
        return level.getMinBuildHeight();
    }

    // ---- ticking ----

    public void tick() {
        // Minecraft's base Entity.tick only runs the base tick and leaves movement to subclasses;
        // this stub moves every entity that is not riding and is not removed.
        baseTick();
        if (!isPassenger() && !isRemoved() && isEffectiveAi()) {
            applyMotion();
        }
        for (Entity passenger : getPassengers()) {
            if (!passenger.isRemoved() && passenger.getVehicle() == this) {
                passenger.rideTick();
            }
        }
    }

    public void baseTick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Fire ticks only count down here; Minecraft also deals fire damage and handles water,
        // lava and portals in this step.
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    // A passenger is ticked by its vehicle and then put in place.
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) {
            getVehicle().positionRider(this);
        }
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    // ---- removal ----

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    protected void setRemoved(RemovalReason reason) {
        // Unlike Minecraft, no level callback is told about the removal, and a second call keeps
        // the first reason without stopping riding again.
        if (removalReason != null) {
            return;
        }
        this.removalReason = reason;
        if (reason.shouldDestroy()) {
            stopRiding();
        }
        ejectPassengers();
    }

    // Puts a removed entity back in play (used when a player changes level).
    public void unsetRemoved() {
        this.removalReason = null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // ---- damage ----

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        hurtMarked = true;
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer();
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- sounds and drops ----

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void playSound(@Nullable SoundEvent sound, float volume, float pitch) {
        if (sound != null && !isSilent()) {
            level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
        }
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        if (captureDrops != null) {
            captureDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // Unlike Minecraft, this does not refuse a vehicle that is itself riding this entity, and
        // canRide has no boarding cooldown.
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void stopRiding() {
        if (vehicle == null) {
            return;
        }
        Entity old = vehicle;
        vehicle = null;
        old.passengers.remove(this);
        if (this instanceof LivingEntity living) {
            Vec3 at = old.getDismountLocationForPassenger(living);
            setPos(at.x, at.y, at.z);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) {
            passenger.stopRiding();
        }
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        // Puts the rider at the top of the vehicle's box; Minecraft uses per-type passenger
        // attachment points and offsets instead.
        callback.accept(passenger, x, y + getBbHeight(), z);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, bb.maxY, z);
    }

    public boolean shouldRiderSit() {
        return true;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    // ---- tracking (called by the level) ----

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    // ---- saving ----

    @Nullable
    public String getEncodeId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id == null ? null : id.toString();
    }

    // Writes {"id": type, ...} unless this entity is a passenger or removed; returns whether it wrote.
    public boolean save(CompoundTag tag) {
        return !isPassenger() && saveAsPassenger(tag);
    }

    // The same for an entity saved inside its vehicle's entry.
    public boolean saveAsPassenger(CompoundTag tag) {
        String id = getEncodeId();
        if (id == null || isRemoved()) {
            return false;
        }
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(x, y, z));
        Vec3 d = getDeltaMovement();
        tag.put("Motion", doubles(d.x, d.y, d.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putBoolean("OnGround", onGround);
        tag.putInt("Air", airSupply);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            // The name is stored as plain text and read back as a literal, so styling is lost,
            // unlike Minecraft, which stores the full component as JSON.
            tag.putString("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (silent) {
            tag.putBoolean("Silent", true);
        }
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (glowing) {
            tag.putBoolean("Glowing", true);
        }
        if (persistentData != null && !persistentData.isEmpty()) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        if (isVehicle()) {
            ListTag riders = new ListTag();
            for (Entity passenger : getPassengers()) {
                CompoundTag rider = new CompoundTag();
                if (!(passenger instanceof Player) && passenger.saveAsPassenger(rider)) {
                    riders.add(rider);
                }
            }
            tag.put("Passengers", riders);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3) {
            setPos(number(pos, 0), number(pos, 1), number(pos, 2));
            xo = x;
            yo = y;
            zo = z;
        }
        if (motion.size() == 3) {
            setDeltaMovement(number(motion, 0), number(motion, 1), number(motion, 2));
        }
        if (rotation.size() == 2) {
            setYRot((float) number(rotation, 0));
            setXRot((float) number(rotation, 1));
            yRotO = getYRot();
            xRotO = getXRot();
            setYHeadRot(getYRot());
            setYBodyRot(getYRot());
        }
        onGround = tag.getBoolean("OnGround");
        airSupply = tag.contains("Air") ? tag.getInt("Air") : getMaxAirSupply();
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) {
            list.add(DoubleTag.valueOf(v));
        }
        return list;
    }

    private static double number(ListTag list, int index) {
        return list.get(index) instanceof NumericTag n ? n.getAsDouble() : 0.0;
    }

    @Override
    public String toString() {
        String name = getName().getString();
        return getClass().getSimpleName() + "['" + name + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
