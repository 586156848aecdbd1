package uk.co.pririlix.dead_air.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.block.EbDecorBlock;
import uk.co.pririlix.dead_air.block.FoldingChairBlock;

/**
 * Invisible rideable entity for folding chairs.
 *
 * Spawned at the chair's BlockPos and made the sitter's vehicle; it removes
 * itself once it has no passenger or the chair is gone.
 */
public class SeatEntity extends Entity {

    /** Relative Y offset of the seat from the block base. */
    public static final double SEAT_Y = -0.05;

    // Chair block this seat belongs to (saved and restored on load)
    private BlockPos sourcePos = BlockPos.ZERO;

    /**
     * The registry and client-side spawning use this constructor, so sourcePos stays ZERO until
     * save data or the other constructor sets it.
     */
    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    /**
     * Centres the seat on the block and sinks it slightly. A chair at (10, 64, -3) gives a seat at
     * (10.5, 63.95, -2.5).
     */
    public SeatEntity(Level level, BlockPos pos, Direction facing) {
        this(DeadAirEntities.SEAT.get(), level);
        this.sourcePos = pos.immutable();
        this.setPos(pos.getX() + 0.5, pos.getY() + SEAT_Y, pos.getZ() + 0.5);
        this.setYRot(facing.toYRot());
        this.setXRot(0f);
    }

    // ── Static helpers ───────────────────────────────────────────────────────

    /** Try to seat an entity on the chair. Returns true on success. */
    public static boolean trySit(Level level, BlockPos pos, BlockState state, LivingEntity living) {
        // Seats are only spawned server-side. The client always gets false.
        if (level.isClientSide || living == null || !living.isAlive()) return false;
        if (!(state.getBlock() instanceof FoldingChairBlock)) return false;
        if (living.isPassenger()) return false;
        // A player who is carrying a rider is refused.
        if (living instanceof Player player && player.isVehicle()) return false;
        // This is what keeps one sitter per chair. With force=true, startRiding skips the
        // vehicle's canAddPassenger check.
        if (isOccupied(level, pos)) return false;

        Direction facing = state.getValue(EbDecorBlock.FACING);
        SeatEntity seat = new SeatEntity(level, pos, facing);
        // If the world refuses the entity there is nothing to clean up.
        if (!level.addFreshEntity(seat)) return false;
        boolean ok = living.startRiding(seat, true);
        // A riderless seat would otherwise linger until its next tick.
        if (!ok) seat.discard();
        return ok;
    }

    /** A chair is "occupied" if there's a live SeatEntity tied to this position. */
    public static boolean isOccupied(Level level, BlockPos pos) {
        // The seat stands 0.05 below the block base. The 0.15 margin brings that into the box.
        AABB box = new AABB(pos).inflate(0.15);
        return !level.getEntitiesOfClass(SeatEntity.class, box,
                s -> pos.equals(s.sourcePos) && s.isAlive()).isEmpty();
    }

    public static void ejectAt(Level level, BlockPos pos) {
        if (level.isClientSide) return;
        // Uses a wider margin than isOccupied, so any seat that counts as occupying is always
        // caught here.
        AABB box = new AABB(pos).inflate(0.25);
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, box,
                s -> pos.equals(s.sourcePos) && s.isAlive())) {
            seat.ejectPassengers();
            seat.discard();
        }
    }

    // ── Entity lifecycle ─────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;

        // Source block gone or became something other than a chair → eject & discard.
        BlockState src = level().getBlockState(sourcePos);
        // The chair is checked before the passengers, so breaking or replacing it always ejects
        // the sitter.
        if (!src.is(DeadAirBlocks.FOLDING_CHAIR.get())) {
            ejectPassengers();
            discard();
            return;
        }

        // A dismount leaves the seat empty, and it is removed on the next tick.
        if (getPassengers().isEmpty()) {
            discard();
            return;
        }

        // Keep locked in-place and rotation-synced.
        Direction facing = src.getValue(EbDecorBlock.FACING);
        setYRot(facing.toYRot());
        // Re-pinned every tick, so the seat follows the chair if it is rotated and never drifts.
        setPos(sourcePos.getX() + 0.5, sourcePos.getY() + SEAT_Y, sourcePos.getZ() + 0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { /* no synced data */ }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0. The seat then points at the origin and discards itself unless a
        // chair stands there.
        sourcePos = new BlockPos(tag.getInt("Sx"), tag.getInt("Sy"), tag.getInt("Sz"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Sx", sourcePos.getX());
        tag.putInt("Sy", sourcePos.getY());
        tag.putInt("Sz", sourcePos.getZ());
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    @Override public boolean shouldRiderSit() { return true; }

    @Override
    protected boolean canRide(Entity entity) {
        return entity instanceof LivingEntity;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        // Passenger sits at the seat's position, facing the way the seat faces.
        callback.accept(passenger, getX(), getY(), getZ());
        passenger.setYRot(getYRot());
        passenger.setYHeadRot(getYRot());
        if (passenger instanceof LivingEntity living) living.yBodyRot = getYRot();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // One rider at a time, living only.
        return getPassengers().isEmpty() && passenger instanceof LivingEntity;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Step off to the chair's clockwise side; if that block isn't air,
        // use the opposite side instead.
        Direction facing = getDirection();
        BlockState state = level().getBlockState(sourcePos);
        // Falls back to the entity's own facing when the block has no FACING property.
        if (state.hasProperty(EbDecorBlock.FACING)) {
            facing = state.getValue(EbDecorBlock.FACING);
        }

        Direction right = facing.getClockWise();
        BlockPos out = sourcePos.relative(right);
        // The opposite side is used without checking whether it is clear.
        if (!level().getBlockState(out).isAir()) out = sourcePos.relative(right.getOpposite());

        // Uses the chair's base Y, not the seat's lowered Y.
        return new Vec3(out.getX() + 0.5, sourcePos.getY(), out.getZ() + 0.5);
    }

    @Override public boolean isPickable()        { return false; }
    @Override public boolean isPushable()        { return false; }
    @Override public boolean canBeCollidedWith() { return false; }

    @Nullable
    public BlockPos getSourcePos() { return sourcePos; }
}
