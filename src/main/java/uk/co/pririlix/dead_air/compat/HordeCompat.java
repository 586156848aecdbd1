package uk.co.pririlix.dead_air.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/**
 * Optional integration with Zombie Awareness and EnhancedAI.
 *
 * Soft compat only — Dead Air never crashes if the target mod is missing. Detection is
 * keyed on a few candidate modids; if none matches, the detection no-ops (still safe).
 *
 *  - Zombie Awareness is detected first, EnhancedAI only if ZA is absent.
 *  - Wave sizes are boosted while either mod is loaded.
 *  - {@code tryTriggerHorde()} calls a reflectively found horde-like method, if one was
 *    found; otherwise it silently no-ops.
 */
public final class HordeCompat {
    private static final String[] ZA_IDS = {"zombieawareness", "zombie_awareness"};
    private static final String[] EAI_IDS = {"enhancedai", "enhanced_ai"};
    private static @Nullable String modId;
    private static boolean za;
    private static boolean eai;
    private static boolean probed;
    private static @Nullable Method hordeHook;

    private HordeCompat() {}

    public static void probe() {
        // The flag is set before detection so that the early return below still marks probing as
        // done.
        if (probed) return;
        probed = true;
        for (String id : ZA_IDS) if (ModList.get().isLoaded(id)) { modId = id; za = true; break; }
        if (!za) {
            for (String id : EAI_IDS) if (ModList.get().isLoaded(id)) { modId = id; eai = true; break; }
        }
        // With neither mod loaded, hordeHook stays null and tryTriggerHorde never invokes
        // anything.
        if (!za && !eai) return;
        // Best-effort hook: take the first public method in these classes whose name
        // mentions a horde, swarm or raid.
        String[] hooks = {
                "com.corosus.zombieawareness.ZAUtil",
                "com.corosus.zombieawareness.ZombieAwareness",
                "com.corosus.zombieawareness.util.ZAUtil",
                "net.minecraftforge.event.ForgeEventFactory"
        };
        for (String cn : hooks) {
            // A class that is absent or fails to load is skipped, and the next candidate is tried.
            try {
                Class<?> cl = Class.forName(cn);
                // getMethods includes inherited public methods in no guaranteed order, so the
                // first name match is arbitrary among several.
                for (Method m : cl.getMethods()) {
                    String n = m.getName().toLowerCase();
                    if (n.contains("horde") || n.contains("swarm") || n.contains("raid")) {
                        hordeHook = m;
                        Dead_air.LOGGER.info("[Dead Air] Horde hook candidate: {}.{}", cn, m.getName());
                        break;
                    }
                }
                if (hordeHook != null) break;
            } catch (Throwable ignored) {}
        }
        Dead_air.LOGGER.info("[Dead Air] Horde soft-compat: mod={} za={} eai={} hook={}",
                modId, za, eai, hordeHook != null);
    }

    public static boolean isLoaded() {
        if (!probed) probe();
        return za || eai;
    }

    public static String detectedModId() {
        if (!probed) probe();
        // Placeholder returned when no candidate modid was found.
        return modId != null ? modId : "zombieawareness|enhancedai";
    }

    /**
     * Returns the adjusted wave size: at least 1.5x (and at least +3) with Zombie Awareness,
     * +2 with EnhancedAI, unchanged otherwise.
     */
    public static int adjustWaveCount(int baseCount) {
        if (!Config.compatHorde || !isLoaded()) return baseCount;
        try {
            // With Zombie Awareness the +3 floor wins for small waves and the 1.5x factor for
            // larger ones: 4 gives max(7, 6) = 7, while 10 gives max(13, 15) = 15. A base of 0
            // still yields 3.
            if (za) return Math.max(baseCount + 3, (int) Math.ceil(baseCount * 1.5));
            else if (eai) return baseCount + 2;
        } catch (Throwable ignored) {}
        return baseCount;
    }

    /**
     * Best-effort entry point: invokes any reflectively-found ZA/EAI hook. Silent no-op otherwise.
     */
    public static void tryTriggerHorde(ServerPlayer player, ServerLevel level, BlockPos panel) {
        if (!Config.compatHorde || !isLoaded() || hordeHook == null) return;
        try {
            // The exact signature is unknown — fill each parameter with whatever matches its type.
            Class<?>[] pts = hordeHook.getParameterTypes();
            Object[] args = new Object[pts.length];
            for (int i = 0; i < pts.length; i++) {
                // Checks run in this order, so a parameter declared as a shared supertype such as
                // Object receives the level first.
                if (pts[i].isInstance(level)) args[i] = level;
                else if (pts[i].isInstance(player)) args[i] = player;
                else if (pts[i].isInstance(panel)) args[i] = panel;
                else if (pts[i] == int.class || pts[i] == Integer.class) args[i] = 8;
                else if (pts[i] == boolean.class || pts[i] == Boolean.class) args[i] = true;
                else args[i] = null;
            }
            // For an instance method, the declaring class needs a public no-arg constructor.
            // Otherwise the exception is caught below and only logged at debug.
            Object target = Modifier.isStatic(hordeHook.getModifiers())
                    ? null
                    : hordeHook.getDeclaringClass().getConstructor().newInstance();
            hordeHook.invoke(target, args);
            Dead_air.LOGGER.debug("[Dead Air] Invoked horde hook at {}", panel);
        } catch (Throwable t) {
            Dead_air.LOGGER.debug("[Dead Air] Horde hook invoke failed: {}", t.toString());
        }
    }
}
