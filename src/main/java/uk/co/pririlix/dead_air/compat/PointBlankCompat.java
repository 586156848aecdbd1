package uk.co.pririlix.dead_air.compat;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/**
 * Point Blank soft-dependency shim. Detects Point Blank by candidate mod ids and provides
 * fail-soft gun helpers via item tags + reflective class lookups. Never compile-depends on
 * PB classes — safe to omit the mod entirely.
 */
public final class PointBlankCompat {
    /**
     * Order matters: the first loaded id becomes modId and is used for namespace matching.
     */
    private static final String[] CANDIDATE_MODS = {"pointblank", "point_blank", "vics_point_blank"};

    /** Likely PB gun base classes — first match wins if present on the classpath. */
    private static final String[] GUN_ITEM_CLASSES = {
        "com.vicmatskiv.pointblank.item.GunItem",
        "com.vicmatskiv.pointblank.item.FirearmItem",
        "com.pointblank.item.GunItem"
    };

    @Nullable
    private static String modId;
    @Nullable
    private static Class<?> gunItemClass;
    private static boolean probed;

    private PointBlankCompat() {}

    /** Probe once. Idempotent. */
    public static void probe() {
        if (probed) return;
        // Set before scanning, so the probe runs at most once even if it throws.
        probed = true;
        for (String id : CANDIDATE_MODS) {
            if (ModList.get().isLoaded(id)) {
                modId = id;
                break;
            }
        }
        // Without the mod, the class lookup is skipped and gunItemClass stays null.
        if (modId == null) return;
        for (String cn : GUN_ITEM_CLASSES) {
            try {
                gunItemClass = Class.forName(cn);
                Dead_air.LOGGER.info("[Dead Air] Point Blank gun class ready ({})", cn);
                return;
            } catch (Throwable ignored) {
            }
        }
        Dead_air.LOGGER.info("[Dead Air] Point Blank loaded ({}) â€” using item-tag / namespace gun detect", modId);
    }

    public static boolean isLoaded() {
        if (!probed) probe();
        return modId != null;
    }

    public static String detectedModId() {
        if (!probed) probe();
        // Falls back to "pointblank" when no candidate mod is loaded.
        return modId != null ? modId : "pointblank";
    }

    public static boolean enabled() {
        return Config.compatPointBlank && isLoaded();
    }

    /** True if the stack is a Point Blank firearm by item tag, class, or namespace. */
    public static boolean isGun(ItemStack stack) {
        if (!enabled() || stack == null || stack.isEmpty()) return false;
        try {
            // Checks the tag, then the class, then the namespace. The namespace check makes any
            // item from the detected mod count as a gun.
            if (stack.is(CompatTags.GUNS)) return true;
            if (gunItemClass != null && gunItemClass.isInstance(stack.getItem())) return true;
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            return key != null && modId != null && modId.equals(key.getNamespace());
        } catch (Throwable t) {
            return false;
        }
    }

    /** Pick a random gun id from {@code candidateIds}, returning an empty stack when none qualifies. */
    public static ItemStack pickStarterGun(RandomSource random, String[] candidateIds) {
        if (!enabled() || candidateIds == null || candidateIds.length == 0) {
            return ItemStack.EMPTY;
        }
        // At most 10 draws with replacement. With 1 valid id among 10, the chance of returning
        // empty is 0.9^10 ≈ 35%.
        for (int attempt = 0; attempt < 10; attempt++) {
            String id = candidateIds[random.nextInt(candidateIds.length)];
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            // The item registry returns air for unknown ids, so this also filters ids that are not
            // registered.
            if (item == null || item == Items.AIR) continue;
            ItemStack stack = new ItemStack(item);
            if (isGun(stack)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }
}
