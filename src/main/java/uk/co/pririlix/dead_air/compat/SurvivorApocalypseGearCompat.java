/*
 * Gives a newly equipped survivor a random chance of wearing armor from supported apocalypse mods.
 * apply picks an ID pool by profession, rolls a profession-based chance, then draws a few random
 * IDs from that pool. Each ID is resolved through the item registry by stackFromId, and non-armor
 * or unresolved entries are skipped. Each piece goes into its armor's own slot, so several draws
 * can land on the same slot, and the last accepted one stays. Any failure during the process is
 * caught and only logged at debug level.
 */
package uk.co.pririlix.dead_air.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

/**
 * Equips survivors with modded military / scavenger armor when compatible
 * mods are loaded (ApocalypseNow, Survival Instinct, ZombieKit, Chovy's
 * Apocalypse Mod; zmodfood also counts as loaded).
 * <p>
 * All IDs are resolved at runtime; missing items are skipped.
 */
public final class SurvivorApocalypseGearCompat {

    /**
     * These flags are read once, when the class is initialised, so ModList must already be
     * populated by then; mods loaded later are not seen.
     */
    private static final boolean APOCALYPSE_NOW_LOADED = ModList.get().isLoaded("apocalypsenow");
    private static final boolean SURVIVAL_INSTINCT_LOADED = ModList.get().isLoaded("survival_instinct");
    private static final boolean ZOMBIE_KIT_LOADED = ModList.get().isLoaded("zombiekit");
    private static final boolean CHOVYS_LOADED = ModList.get().isLoaded("chovys_apocalypse_mod");

    /** Military-tier armor. */
    private static final String[] MILITARY = new String[]{
            "apocalypsenow:soldier_helmet",
            "apocalypsenow:soldier_chestplate",
            "apocalypsenow:soldier_leggings",
            "apocalypsenow:soldier_boots",
            "apocalypsenow:army_helmet",
            "apocalypsenow:army_chestplate",
            "apocalypsenow:army_leggings",
            "apocalypsenow:army_boots",
            "apocalypsenow:military_urban_helmet",
            "apocalypsenow:military_urban_chestplate",
            "apocalypsenow:military_urban_leggings",
            "apocalypsenow:military_urban_boots",
            "apocalypsenow:bulletproof_vest_chestplate",
            "survival_instinct:military_helmet",
            "survival_instinct:military_chestplate",
            "survival_instinct:military_leggings",
            "survival_instinct:military_boots",
            "zombiekit:standard_tactical_helmet",
            "zombiekit:standard_tactical_chestplate",
            "zombiekit:standard_tactical_leggings",
            "zombiekit:standard_tactical_boots",
            "zombiekit:forest_tactical_helmet",
            "zombiekit:forest_tactical_chestplate"
    };

    /** Scavenger / worn gear. */
    private static final String[] SCAVENGER = new String[]{
            "apocalypsenow:rusty_helmet",
            "apocalypsenow:rusty_chestplate",
            "apocalypsenow:rusty_leggings",
            "apocalypsenow:rusty_boots",
            "apocalypsenow:police_helmet",
            "apocalypsenow:police_chestplate",
            "apocalypsenow:construction_helmet",
            "apocalypsenow:construction_chestplate",
            "apocalypsenow:gasmask_helmet",
            "apocalypsenow:facemask",
            "apocalypsenow:civilian_body_vest_chestplate",
            "survival_instinct:police_helmet",
            "survival_instinct:police_chestplate",
            "survival_instinct:motorcycle_helmet",
            "survival_instinct:wool_balaclava_helmet",
            "survival_instinct:gas_mask_helmet",
            "zombiekit:standard_riot_helmet",
            "zombiekit:skiing_helmet",
            "zombiekit:forest_riot_chestplate",
            "chovys_apocalypse_mod:policevest_chestplate"
    };

    /** Medic-leaning. */
    private static final String[] MEDIC = new String[]{
            "apocalypsenow:nurse_chestplate",
            "apocalypsenow:nurse_leggings",
            "apocalypsenow:nurse_boots",
            "apocalypsenow:facemask",
            "apocalypsenow:gasmask_helmet",
            "survival_instinct:hazmat_helmet",
            "survival_instinct:hazmat_chestplate"
    };

    /**
     * Pilot pool; it mixes helmets with chestplate-slot headsets, so a draw may fill either slot.
     */
    private static final String[] PILOT = new String[]{
            "apocalypsenow:aviator_hat_helmet",
            "apocalypsenow:jet_pilot_helmet",
            "apocalypsenow:gentex_hgu_56_p_helmet",
            "apocalypsenow:helicopter_helmet",
            "apocalypsenow:jet_pilot_chestplate",
            "apocalypsenow:military_pilot_headset_chestplate"
    };

    /**
     * Radio operator pool, picked by poolFor for RADIO_OPERATOR; it shares the headset and
     * facemask IDs with other pools.
     */
    private static final String[] RADIO = new String[]{
            "apocalypsenow:military_beret_helmet",
            "apocalypsenow:military_cap_helmet",
            "apocalypsenow:officer_beret_helmet",
            "apocalypsenow:military_pilot_headset_chestplate",
            "apocalypsenow:facemask"
    };

    /**
     * Civilian pool; it draws from all four supported armor mods, so it still yields something
     * when only one of them is present.
     */
    private static final String[] CIVILIAN = new String[]{
            "apocalypsenow:baseball_cap_green_helmet",
            "apocalypsenow:baseball_cap_blue_helmet",
            "apocalypsenow:facemask",
            "apocalypsenow:strawhat_helmet",
            "apocalypsenow:cowboy_hat_helmet",
            "apocalypsenow:high_visibility_jacket_chestplate",
            "survival_instinct:wool_balaclava_helmet",
            "zombiekit:skiing_boots",
            "chovys_apocalypse_mod:policevest_chestplate"
    };

    private SurvivorApocalypseGearCompat() {}

    /**
     * True when any of the four flagged mods or zmodfood is present; zmodfood is checked live on
     * each call rather than cached.
     */
    public static boolean anyLoaded() {
        return APOCALYPSE_NOW_LOADED || SURVIVAL_INSTINCT_LOADED || ZOMBIE_KIT_LOADED || CHOVYS_LOADED
                || ModList.get().isLoaded("zmodfood");
    }

    /**
     * Gear is placed directly into the survivor's armor slots, so any armor set before this call
     * may be replaced.
     */
    public static void apply(SurvivorEntity survivor, RandomSource random) {
        // Both the config toggle and at least one loaded mod are required, otherwise the method
        // returns before touching the random source.
        if (!Config.compatApocalypseGear || !anyLoaded()) return;
        try {
            String[] pool = poolFor(survivor.getProfession());
            if (pool.length == 0) return;
            // The chance to receive any gear at all: military 85%, scavenger 70%, medic and pilot
            // 55%, radio operator 45%, everyone else 35%.
            float chance = switch (survivor.getProfession()) {
                case MILITARY -> 0.85F;
                case SCAVENGER -> 0.70F;
                case MEDIC, PILOT -> 0.55F;
                case RADIO_OPERATOR -> 0.45F;
                default -> 0.35F;
            };
            // nextFloat returns a value in [0, 1), so the roll passes with probability equal to
            // chance; for example, 0.80 fails against 0.70 for a scavenger.
            if (random.nextFloat() > chance) return;
            // Draw counts: military gets 2 to 4 pieces, scavenger 1 to 3, and others 1 or 2, since
            // nextInt(n) returns 0 to n-1.
            int pieces = switch (survivor.getProfession()) {
                case MILITARY -> 2 + random.nextInt(3);
                case SCAVENGER -> 1 + random.nextInt(3);
                default -> 1 + random.nextInt(2);
            };
            for (int i = 0; i < pieces; i++) {
                // Draws are made with replacement, so the same ID or the same slot can come up
                // twice in one call.
                String id = pool[random.nextInt(pool.length)];
                ItemStack stack = stackFromId(id);
                // Registry entries that are not ArmorItem have no equipment slot to fill and are
                // skipped without using up an extra draw.
                if (stack.isEmpty() || !(stack.getItem() instanceof ArmorItem armor)) continue;
                EquipmentSlot slot = armor.getEquipmentSlot();
                ItemStack existing = survivor.getItemBySlot(slot);
                // An occupied slot is kept 45% of the time and replaced 55% of the time; pieces
                // placed earlier in this same loop count as occupying their slot.
                if (!existing.isEmpty() && random.nextFloat() >= 0.55F) {
                    continue;
                }
                survivor.setItemSlot(slot, stack);
            }
        } catch (LinkageError | Exception e) {
            // Swallows failures, including linkage errors from a missing mod class, so spawning
            // continues; slots set before the failure keep their new items.
            Dead_air.LOGGER.debug("[Dead Air] Apocalypse gear equip failed: {}", e.toString());
        }
    }

    /**
     * Maps each profession to its ID array by reference; the arrays are shared, so callers must
     * not modify them.
     */
    private static String[] poolFor(SurvivorEntity.Profession profession) {
        return switch (profession) {
            case MILITARY -> MILITARY;
            case SCAVENGER -> SCAVENGER;
            case MEDIC -> MEDIC;
            case PILOT -> PILOT;
            case RADIO_OPERATOR -> RADIO;
            case CIVILIAN -> CIVILIAN;
        };
    }

    /**
     * Resolves a namespaced ID to a single-item stack, returning EMPTY whenever it cannot be
     * resolved.
     */
    private static ItemStack stackFromId(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // tryParse returns null for a malformed ID instead of throwing.
        if (rl == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The item registry is defaulted, so an unknown ID comes back as air rather than null;
        // both cases yield EMPTY.
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item);
    }
}
