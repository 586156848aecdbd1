// Stand-in for Minecraft's ServerPlayer: the server's player; an operator, respawns at once on death, prints what it is sent.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    @Nullable
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;
    @Nullable
    private PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) {
            advancements = new PlayerAdvancements(server, this);
        }
        return advancements;
    }

    @Override
    protected int getPermissionLevel() {
        // Always 4 here. Minecraft takes the level from the server's operator list.
        return 4;
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    // ---- respawn point ----

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                                   boolean sendMessage) {
        if (pos == null) {
            this.respawnPosition = null;
            this.respawnDimension = Level.OVERWORLD;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
            return;
        }
        this.respawnPosition = pos.immutable();
        this.respawnDimension = dimension;
        this.respawnAngle = angle;
        this.respawnForced = forced;
        // The message goes out on every call here. Minecraft skips it when the point is already
        // set to this dimension and position.
        if (sendMessage) {
            sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        }
    }

    // ---- movement between levels ----

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (isSleeping()) {
            stopSleeping(true, true);
        }
        if (isPassenger()) {
            stopRiding();
        }
        ServerLevel from = serverLevel();
        if (target != from) {
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(target);
            gameMode.setLevel(target);
            moveTo(x, y, z, yRot, xRot);
            target.addDuringTeleport(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        setYHeadRot(yRot);
        setDeltaMovement(Vec3.ZERO);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || !isSleepingLongEnough() || !level().isNight()) {
            return;
        }
        // Everyone in this level asleep long enough: skip to morning and wake them.
        ServerLevel sl = serverLevel();
        // Every non-spectator must be asleep here. Minecraft decides in ServerLevel's tick using
        // the playersSleepingPercentage game rule.
        for (ServerPlayer p : sl.players()) {
            if (!p.isSpectator() && !p.isSleepingLongEnough()) {
                return;
            }
        }
        long next = sl.getDayTime() + 24000L;
        sl.setDayTime(next - Math.floorMod(next, 24000L));
        for (ServerPlayer p : sl.players()) {
            if (p.isSleeping()) {
                p.stopSleeping(false, true);
            }
        }
    }

    // ---- death ----

    // Death posts LivingDeathEvent (via LivingEntity), prints "[death] ..." and respawns the same object at once.
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!dead) {
            return;
        }
        receive("[death] " + getName().getString() + " died");
        respawn();
    }

    private void respawn() {
        // The stored position is used as is. Minecraft first checks that a bed or charged respawn
        // anchor is still there unless the point is forced, and otherwise falls back to world
        // spawn.
        ServerLevel target = respawnPosition != null ? server.getLevel(respawnDimension) : null;
        BlockPos at;
        float yaw;
        if (target != null) {
            at = respawnPosition;
            yaw = respawnAngle;
        } else {
            target = server.overworld();
            at = target.getSharedSpawnPos();
            yaw = 0.0F;
        }
        dead = false;
        deathTime = 0;
        hurtTime = 0;
        invulnerableTime = 0;
        lastHurt = 0.0F;
        removeAllEffects();
        setAbsorptionAmount(0.0F);
        clearFire();
        setAirSupply(getMaxAirSupply());
        setLastHurtByMob(null);
        setHealth(getMaxHealth());
        setPose(Pose.STANDING);
        teleportTo(target, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, yaw, 0.0F);
    }
}
