package uk.co.pririlix.dead_air.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Dead_air;

/**
 * Radio Towers plane wreck dressing — best-effort spawn {@code radiotowers:planeentity}
 * already grounded/crashed, no AI, decorative only.
 *
 * <p>The wreck is marked via {@code markAsCrashedWreck()} when present, otherwise by setting
 * {@code DATA_CRASHED} reflectively; fails soft if neither is available.
 */
public final class RadioTowersPlaneCompat {
    private static final ResourceLocation PLANE_ID = ResourceLocation.fromNamespaceAndPath(
        "radiotowers", "planeentity");

    private RadioTowersPlaneCompat() {}

    public static boolean isRadioTowersLoaded() {
        return ModList.get().isLoaded("radiotowers");
    }

    /**
     * Spawn a single plane crashed into the ground at {@code at}. Returns true if a
     * wreck entity was added to the level.
     */
    public static boolean trySpawnGroundedWreck(ServerLevel level, BlockPos at) {
        if (!isRadioTowersLoaded()) return false;
        try {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(PLANE_ID);
            if (type == null) {
                Dead_air.LOGGER.debug("[Dead Air] radiotowers:planeentity not registered");
                return false;
            }
            Entity entity = type.create(level);
            if (entity == null) {
                return false;
            }
            // Random heading in [0, 360) degrees.
            float yaw = level.getRandom().nextFloat() * 360f;
            // Centred on the block and 0.05 above it, so the entity starts just over the surface
            // instead of inside it.
            entity.moveTo(at.getX() + 0.5, at.getY() + 0.05, at.getZ() + 0.5, yaw, 0f);
            entity.setDeltaMovement(Vec3.ZERO);
            // Zero velocity with gravity on lets the wreck settle onto the ground instead of
            // drifting.
            entity.setNoGravity(false);
            if (entity instanceof Mob mob) {
                mob.setNoAi(true);
                // No AI and no despawning, so it stays as static decoration.
                mob.setPersistenceRequired();
            }
            entity.getPersistentData().putBoolean("DeadAirCrashWreck", true);
            // In-game day count, e.g. day time 50000 gives day 2.
            entity.getPersistentData().putLong("DeadAirCrashDay", level.getDayTime() / 24000L);
            // Marked before addFreshEntity, so the entity is already crashed when it enters the
            // level.
            markCrashed(entity);
            if (!level.addFreshEntity(entity)) {
                return false;
            }
            Dead_air.LOGGER.info("[Dead Air] Spawned crashed RT plane wreck at {}", at);
            return true;
        } catch (Throwable t) {
            Dead_air.LOGGER.warn("[Dead Air] Failed to spawn RT plane wreck: {}", t.toString());
            return false;
        }
    }

    /** Try RT's public API, then fall back to reflective {@code DATA_CRASHED}. */
    private static void markCrashed(Entity entity) {
        try {
            // getMethod only finds public methods, including inherited ones.
            Method m = entity.getClass().getMethod("markAsCrashedWreck");
            m.invoke(entity);
            return;
        } catch (ReflectiveOperationException ignored) {
            // fall through
        }
        try {
            Field field = entity.getClass().getField("DATA_CRASHED");
            // get(null) needs DATA_CRASHED to be a public static field. Otherwise the failure is
            // swallowed and the plane is left unmarked.
            Object accessor = field.get(null);
            Method set = entity.getEntityData().getClass().getMethod(
                "set", Class.forName("net.minecraft.network.syncher.EntityDataAccessor"), Object.class);
            set.invoke(entity.getEntityData(), accessor, Boolean.TRUE);
        } catch (Throwable ignored) {
            // Best-effort; failures are ignored.
        }
    }
}
