/*
 * Gives survivor NPCs working TaCZ guns by calling the gun mod's API only through reflection. The
 * first isLoaded call runs ensure, which looks up required and optional methods once and caches
 * them in static fields, and every public entry point checks isLoaded before using them. Drawing
 * and shooting both pass through prepareGunForNpc, which tops the gun up before the operator acts,
 * and tryShoot recovers from undrawn, empty or unbolted results. createGun resolves an id, checks
 * it against the gun index and builds a stack, and pickStarterGun uses it to hand out random guns
 * from fixed id pools.
 */
package uk.co.pririlix.dead_air.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Dead_air;

/**
 * TaCZ integration for survivor NPCs via reflection: IGunOperator fire path,
 * ammo prep on draw + every shot, shoot/reload recovery, predefined starter loot.
 */
public final class SurvivorTaczCompat {
    /**
     * Read once at class initialisation; when false, ensure does no reflection at all and every
     * entry point returns its empty or false result.
     */
    private static final boolean LOADED = ModList.get().isLoaded("tacz");

    /**
     * probed makes ensure run its lookups at most once per game session; available then caches
     * whether all the required lookups succeeded.
     */
    private static boolean probed;
    private static boolean available;

    /**
     * Reflected API handles filled by ensure. getIGunOrNull, fromLivingEntity, shoot, reload,
     * draw, aim, setDummyAmmoAmount, setGunId and setCurrentAmmoCount come from the outer try, so
     * they are set whenever available is true; bolt, initialData, setBulletInBarrel,
     * setMaxDummyAmmoAmount, the builder handles and getCommonGunIndex may stay null and are
     * null-checked before use.
     */
    @Nullable private static Method getIGunOrNull;
    @Nullable private static Method fromLivingEntity;
    @Nullable private static Method shoot;
    @Nullable private static Method reload;
    @Nullable private static Method bolt;
    @Nullable private static Method draw;
    @Nullable private static Method aim;
    @Nullable private static Method initialData;
    @Nullable private static Method setDummyAmmoAmount;
    @Nullable private static Method setMaxDummyAmmoAmount;
    @Nullable private static Method getCurrentAmmoCount;
    @Nullable private static Method setCurrentAmmoCount;
    @Nullable private static Method setBulletInBarrel;
    @Nullable private static Method setGunId;
    @Nullable private static Method gunBuilderCreate;
    @Nullable private static Method gunBuilderSetId;
    @Nullable private static Method gunBuilderSetAmmo;
    @Nullable private static Method gunBuilderBuild;
    @Nullable private static Method getCommonGunIndex;

    /**
     * prepareGunForNpc writes this into the current ammo count, and NPC_DUMMY_AMMO into the dummy
     * ammo amount and its maximum. Because preparation runs before every draw and shot, both are
     * refilled each time.
     */
    private static final int NPC_MAG_AMMO = 64;
    private static final int NPC_DUMMY_AMMO = 9999;

    /**
     * Candidate ids for the pools in pickStarterGun. createGun skips an id that the installed gun
     * index lacks in both its plain and its gun/ prefixed form by returning an empty stack.
     */
    private static final String[] SIDEARMS = {
            "tacz:m1911", "tacz:glock_17", "tacz:cz75", "tacz:p320", "tacz:b93r",
            "tacz:m9a4", "tacz:hk_mk23", "tacz:deagle", "tacz:taurus943", "tacz:rhino357"
    };
    private static final String[] SMGS = {
            "tacz:ump45", "tacz:vector45", "tacz:hk_mp5a5", "tacz:uzi", "tacz:p90"
    };
    private static final String[] RIFLES = {
            "tacz:ak47", "tacz:m4a1", "tacz:m16a1", "tacz:m16a4", "tacz:type_81",
            "tacz:sks_tactical", "tacz:g36k", "tacz:scar_l", "tacz:hk416d", "tacz:qbz_95"
    };
    private static final String[] SHOTGUNS = {
            "tacz:m870", "tacz:db_short", "tacz:m1014", "tacz:spas_12", "tacz:db_long"
    };

    /**
     * Selects the pool in pickStarterGun. SIDEARM is the 10 sidearms plus a 25% chance of the 5
     * SMGs. PRIMARY is the 10 rifles and 5 SMGs, plus a 35% chance of the 5 shotguns and a
     * separate 20% chance of the 10 sidearms. MIXED is all 30 ids.
     */
    public enum StarterTier {
        SIDEARM,
        PRIMARY,
        MIXED
    }

    private SurvivorTaczCompat() {
    }

    /**
     * Combines the mod-presence flag with the one-time probe, so the first caller pays for the
     * lookups and later calls return the cached result.
     */
    public static boolean isLoaded() {
        return LOADED && ensure();
    }

    private static boolean ensure() {
        if (probed) return available;
        probed = true;
        if (!LOADED) {
            available = false;
            return false;
        }
        // Only the lookups in this outer try are required: if any of these classes or methods is
        // missing, the catch marks the API unavailable and logs the reason once as a warning.
        try {
            Class<?> iGun = Class.forName("com.tacz.guns.api.item.IGun");
            Class<?> iOp = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            getIGunOrNull = iGun.getMethod("getIGunOrNull", ItemStack.class);
            fromLivingEntity = iOp.getMethod("fromLivingEntity", LivingEntity.class);
            shoot = iOp.getMethod("shoot", Supplier.class, Supplier.class);
            reload = iOp.getMethod("reload");
            draw = iOp.getMethod("draw", Supplier.class);
            aim = iOp.getMethod("aim", boolean.class);
            setDummyAmmoAmount = iGun.getMethod("setDummyAmmoAmount", ItemStack.class, int.class);
            getCurrentAmmoCount = iGun.getMethod("getCurrentAmmoCount", ItemStack.class);
            setGunId = iGun.getMethod("setGunId", ItemStack.class, ResourceLocation.class);
            setCurrentAmmoCount = iGun.getMethod("setCurrentAmmoCount", ItemStack.class, int.class);
            // Each optional lookup has its own try, so a missing method leaves only that handle
            // null and does not fail the whole probe.
            try {
                bolt = iOp.getMethod("bolt");
            } catch (Throwable ignored) {
            }
            try {
                initialData = iOp.getMethod("initialData");
            } catch (Throwable ignored) {
            }
            try {
                setBulletInBarrel = iGun.getMethod("setBulletInBarrel", ItemStack.class, boolean.class);
            } catch (Throwable ignored) {
            }
            try {
                setMaxDummyAmmoAmount = iGun.getMethod("setMaxDummyAmmoAmount", ItemStack.class, int.class);
            } catch (Throwable ignored) {
            }
            // When this builder lookup fails, createGun falls back to buildViaSetGunId.
            try {
                Class<?> builder = Class.forName("com.tacz.guns.api.item.builder.GunItemBuilder");
                gunBuilderCreate = builder.getMethod("create");
                gunBuilderSetId = builder.getMethod("setId", ResourceLocation.class);
                gunBuilderSetAmmo = builder.getMethod("setAmmoCount", int.class);
                gunBuilderBuild = builder.getMethod("build");
            } catch (Throwable ignored) {
            }
            // Without this index lookup, gunExists treats every id as present.
            try {
                Class<?> timeless = Class.forName("com.tacz.guns.api.TimelessAPI");
                getCommonGunIndex = timeless.getMethod("getCommonGunIndex", ResourceLocation.class);
            } catch (Throwable ignored) {
            }
            available = true;
            Dead_air.LOGGER.info("[Dead Air] TaCZ gun operator hooks ready for survivors");
        } catch (Throwable t) {
            available = false;
            Dead_air.LOGGER.warn("[Dead Air] TaCZ present but gun API unavailable: {}", t.toString());
        }
        return available;
    }

    /**
     * A stack counts as a gun when the static getIGunOrNull returns non-null for it. Null, empty
     * stacks and any reflective failure all give false.
     */
    public static boolean isGun(ItemStack stack) {
        if (!isLoaded() || stack == null || stack.isEmpty()) return false;
        try {
            return getIGunOrNull.invoke(null, stack) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Pre-load ammo so NPC guns stay loaded. */
    public static void prepareGunForNpc(ItemStack gun) {
        // isGun includes the loaded check, so the required handles below are set; each optional
        // setter is guarded on its own, and setDummyAmmoAmount, being required, is always called.
        if (!isGun(gun)) return;
        try {
            Object igun = getIGunOrNull.invoke(null, gun);
            if (igun == null) return;
            if (setCurrentAmmoCount != null) {
                setCurrentAmmoCount.invoke(igun, gun, NPC_MAG_AMMO);
            }
            if (setMaxDummyAmmoAmount != null) {
                setMaxDummyAmmoAmount.invoke(igun, gun, NPC_DUMMY_AMMO);
            }
            setDummyAmmoAmount.invoke(igun, gun, NPC_DUMMY_AMMO);
            if (setBulletInBarrel != null) {
                setBulletInBarrel.invoke(igun, gun, true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * gun is used only for the checks and the top-up. draw receives a supplier that reads the
     * entity's main hand at the time TaCZ calls it, and initialData runs first when that method
     * exists.
     */
    public static void draw(LivingEntity entity, ItemStack gun) {
        if (!isLoaded() || !isGun(gun)) return;
        try {
            Object op = fromLivingEntity.invoke(null, entity);
            if (initialData != null) {
                initialData.invoke(op);
            }
            prepareGunForNpc(gun);
            draw.invoke(op, (Supplier<ItemStack>) entity::getMainHandItem);
        } catch (Throwable ignored) {
        }
    }

    /** @return true if a round was fired */
    public static boolean tryShoot(Mob shooter, LivingEntity target) {
        if (!isLoaded() || target == null || !target.isAlive()) return false;
        ItemStack gun = shooter.getMainHandItem();
        if (!isGun(gun)) return false;
        try {
            Object op = fromLivingEntity.invoke(null, shooter);
            prepareGunForNpc(gun);
            // Stops sprinting and turns aim on, then sets the rotation fields to the same pitch
            // and yaw that shoot receives, so the body, head and shot all point at the target's
            // eyes.
            shooter.setSprinting(false);
            aim.invoke(op, true);

            // aimAt returns pitch at index 0 and yaw at index 1.
            final float[] angles = aimAt(shooter, target);
            final float pitch = angles[0];
            final float yaw = angles[1];

            shooter.setXRot(pitch);
            shooter.setYRot(yaw);
            shooter.yHeadRot = yaw;
            shooter.yBodyRot = yaw;
            // LookControl keeps turning toward the target on later ticks, by at most 30 degrees
            // per tick on each axis.
            shooter.getLookControl().setLookAt(target, 30f, 30f);

            // The suppliers return the captured final angles. The result is reduced to a name so
            // it can be compared without the result's class.
            String name = shootResultName(shoot.invoke(op, (Supplier<Float>) () -> pitch, (Supplier<Float>) () -> yaw));
            if ("SUCCESS".equals(name)) {
                return true;
            }

            // An undrawn gun, or one still drawing, does not fire on this call; draw is issued
            // again and false is returned, so firing can resume on a later call.
            if ("NOT_DRAW".equals(name) || "IS_DRAWING".equals(name)) {
                draw.invoke(op, (Supplier<ItemStack>) shooter::getMainHandItem);
                return false;
            }

            // bolt is used only for NEED_BOLT and only when that handle exists; otherwise reload
            // runs. The gun is then topped up and one more shot is tried, and only that second
            // result decides the return value.
            if ("NO_AMMO".equals(name) || "NEED_BOLT".equals(name)) {
                if ("NEED_BOLT".equals(name) && bolt != null) {
                    bolt.invoke(op);
                } else {
                    reload.invoke(op);
                }
                prepareGunForNpc(gun);
                name = shootResultName(shoot.invoke(op, (Supplier<Float>) () -> pitch, (Supplier<Float>) () -> yaw));
                return "SUCCESS".equals(name);
            }

            // Any other name, including the empty string from a null result, counts as not fired.
            return false;
        } catch (Throwable t) {
            // Reflective errors are logged at debug level only and reported as a miss.
            Dead_air.LOGGER.debug("[Dead Air] TaCZ shoot failed: {}", t.toString());
            return false;
        }
    }

    /**
     * Enums give name(); anything else gives the text after the last dot of toString, so
     * "ShootResult.SUCCESS" becomes "SUCCESS" and a string without a dot is returned whole.
     */
    private static String shootResultName(@Nullable Object result) {
        if (result == null) return "";
        if (result instanceof Enum<?> e) return e.name();
        String s = result.toString();
        int dot = s.lastIndexOf('.');
        return dot >= 0 ? s.substring(dot + 1) : s;
    }

    /**
     * Returns pitch and yaw in degrees in Minecraft's convention, where yaw 0 faces +Z and
     * negative pitch looks up. A target 5 blocks along +Z gives atan2(5, 0) = 90, and 90 - 90
     * gives a yaw of 0. A target 3 blocks away horizontally whose eyes are 3 blocks higher gives a
     * pitch of -atan2(3, 3) = -45.
     */
    private static float[] aimAt(Mob shooter, LivingEntity target) {
        double dx = target.getX() - shooter.getX();
        double dy = target.getEyeY() - shooter.getEyeY();
        double dz = target.getZ() - shooter.getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * (180f / Math.PI)) - 90f;
        float pitch = (float) (-(Math.atan2(dy, horiz) * (180f / Math.PI)));
        return new float[] {pitch, yaw};
    }

    public static boolean holdingGun(LivingEntity entity) {
        return isGun(entity.getMainHandItem());
    }

    // --- Gun item factory ---

    public static ItemStack createGun(String gunId) {
        // tryParse yields null for a malformed id, which becomes an empty stack instead of an
        // exception.
        if (!isLoaded() || gunId == null || gunId.isEmpty()) return ItemStack.EMPTY;
        ResourceLocation rl = ResourceLocation.tryParse(gunId);
        if (rl == null) return ItemStack.EMPTY;
        return createGun(rl);
    }

    public static ItemStack createGun(ResourceLocation gunId) {
        if (!isLoaded() || gunId == null) return ItemStack.EMPTY;
        // If the normalised id is unknown, the alternate form is tried once; the method returns
        // empty only when neither form is known.
        ResourceLocation id = normalizeGunId(gunId);
        if (!gunExists(id)) {
            ResourceLocation alt = alternateGunId(id);
            if (alt != null && gunExists(alt)) {
                id = alt;
            } else {
                return ItemStack.EMPTY;
            }
        }
        // The builder path is tried first and setGunId second. The prepareGunForNpc call that
        // follows replaces the 24 rounds given at build time with NPC_MAG_AMMO whenever the
        // current-ammo setter exists.
        ItemStack built = buildViaBuilder(id);
        if (built.isEmpty()) {
            built = buildViaSetGunId(id);
        }
        if (built.isEmpty()) return ItemStack.EMPTY;
        prepareGunForNpc(built);
        return built;
    }

    /** Strips a leading "gun/" from the path, e.g. tacz:gun/ak47 -> tacz:ak47. */
    private static ResourceLocation normalizeGunId(ResourceLocation id) {
        String path = id.getPath();
        if (path.startsWith("gun/")) {
            return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path.substring(4));
        }
        return id;
    }

    /**
     * normalizeGunId has already removed one gun/ prefix, so createGun normally gets the prefixed
     * form, as in tacz:ak47 -> tacz:gun/ak47. The stripping branch matters only for a path that
     * began with gun/gun/.
     */
    @Nullable
    private static ResourceLocation alternateGunId(ResourceLocation id) {
        String path = id.getPath();
        if (path.startsWith("gun/")) {
            return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path.substring(4));
        }
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "gun/" + path);
    }

    /**
     * Absence is reported only for an empty Optional. A missing lookup, a non-Optional result or
     * an exception all count as present, which leaves the decision to the build step.
     */
    private static boolean gunExists(ResourceLocation id) {
        if (getCommonGunIndex == null) return true;
        try {
            Object opt = getCommonGunIndex.invoke(null, id);
            if (opt instanceof Optional<?> o) {
                return o.isPresent();
            }
            return true;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Chains create, setId, setAmmoCount(24) and build, keeping whatever each call returns. The
     * result is kept only if it is a non-empty ItemStack that isGun accepts.
     */
    private static ItemStack buildViaBuilder(ResourceLocation id) {
        if (gunBuilderCreate == null) return ItemStack.EMPTY;
        try {
            Object builder = gunBuilderCreate.invoke(null);
            builder = gunBuilderSetId.invoke(builder, id);
            builder = gunBuilderSetAmmo.invoke(builder, 24);
            Object stack = gunBuilderBuild.invoke(builder);
            if (stack instanceof ItemStack s && !s.isEmpty() && isGun(s)) {
                return s;
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.EMPTY;
    }

    /**
     * Fallback: makes one stack of the first of two gun item ids that is registered, then writes
     * the gun id and, when possible, an ammo count of 24. The AIR comparison is needed because the
     * defaulted item registry returns air for unknown ids.
     */
    private static ItemStack buildViaSetGunId(ResourceLocation id) {
        try {
            Item gunItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("tacz:modern_kinetic_gun"));
            if (gunItem == null || gunItem == Items.AIR) {
                gunItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("tacz:gun"));
            }
            if (gunItem == null || gunItem == Items.AIR) return ItemStack.EMPTY;
            ItemStack stack = new ItemStack(gunItem, 1);
            Object igun = getIGunOrNull.invoke(null, stack);
            if (igun == null) return ItemStack.EMPTY;
            setGunId.invoke(igun, stack, id);
            if (setCurrentAmmoCount != null) {
                setCurrentAmmoCount.invoke(igun, stack, 24);
            }
            return stack;
        } catch (Throwable t) {
            return ItemStack.EMPTY;
        }
    }

    public static ItemStack pickStarterGun(RandomSource random, StarterTier tier) {
        if (!isLoaded()) return ItemStack.EMPTY;
        List<String> pool = new ArrayList<>();
        switch (tier) {
            case SIDEARM -> {
                addAll(pool, SIDEARMS);
                if (random.nextFloat() < 0.25f) {
                    addAll(pool, SMGS);
                }
            }
            case PRIMARY -> {
                addAll(pool, RIFLES);
                addAll(pool, SMGS);
                if (random.nextFloat() < 0.35f) {
                    addAll(pool, SHOTGUNS);
                }
                if (random.nextFloat() < 0.2f) {
                    addAll(pool, SIDEARMS);
                }
            }
            case MIXED -> {
                addAll(pool, SIDEARMS);
                addAll(pool, SMGS);
                addAll(pool, RIFLES);
                addAll(pool, SHOTGUNS);
            }
        }
        if (pool.isEmpty()) return ItemStack.EMPTY;
        // Makes up to 12 draws with replacement, and ids can repeat, so every attempt can fail
        // even when some id in the pool would build; the result is then empty.
        for (int attempt = 0; attempt < 12; attempt++) {
            String id = pool.get(random.nextInt(pool.size()));
            ItemStack gun = createGun(id);
            if (!gun.isEmpty()) return gun;
        }
        return ItemStack.EMPTY;
    }

    public static ItemStack pickLootGun(RandomSource random) {
        // Loot guns use MIXED, an even draw over all 30 ids.
        return pickStarterGun(random, StarterTier.MIXED);
    }

    private static void addAll(List<String> pool, String[] ids) {
        for (String id : ids) {
            pool.add(id);
        }
    }
}
