/*
 * Gun and armor loadout helpers for survivors. Detection accepts TaCZ guns (when enabled in
 * config) and Point Blank guns, but drawing, preparing and firing only go to SurvivorTaczCompat,
 * so a survivor holding a Point Blank gun never fires it here. Starter and loot selection try TaCZ
 * first and fall back to a fixed Point Blank list. applyModdedStarterLoadout runs the Cold Sweat
 * armor roll before the starter gun roll, and both share the caller's random source.
 */
package uk.co.pririlix.dead_air.compat;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorIdentity;

/**
 * POINT BLANK / TACZ gun handling for survivors: detection, firing and
 * starter/loot gun selection, delegating TACZ specifics to {@link SurvivorTaczCompat}.
 */
public final class SurvivorGunCompat {

    /**
     * The Point Blank fallback list, used for both starter and loot guns; the TaCZ tier is not
     * applied to it.
     */
    private static final String[] POINT_BLANK_STARTERS = new String[]{
            "pointblank:glock17",
            "pointblank:m1911",
            "pointblank:p320",
            "pointblank:mp5",
            "pointblank:ump45",
            "pointblank:m4a1",
            "pointblank:ak47",
            "pointblank:m870",
            "pointblank:spas12"
    };

    /** Cold Sweat fur gear. */
    private static final String[] COLD_SWEAT_ARMOR = new String[]{
            "cold_sweat:fur_helmet",
            "cold_sweat:fur_parka",
            "cold_sweat:fur_pants",
            "cold_sweat:fur_boots"
    };

    private SurvivorGunCompat() {}

    public static boolean isGun(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // The TaCZ check depends on its config flag, while the Point Blank check is made
        // regardless of compatPointBlank.
        if (Config.compatTacz && SurvivorTaczCompat.isGun(stack)) return true;
        if (PointBlankCompat.isGun(stack)) return true;
        return false;
    }

    /**
     * Only the main hand is inspected.
     */
    public static boolean holdingGun(LivingEntity entity) {
        return isGun(entity.getMainHandItem());
    }

    /** A gun {@link #tryShoot} can fire: TaCZ only (Point Blank guns are not fired here). */
    public static boolean holdingUsableGun(SurvivorEntity survivor) {
        return Config.compatTacz && SurvivorTaczCompat.holdingGun(survivor);
    }

    public static void prepareGunForNpc(ItemStack gun) {
        if (Config.compatTacz) SurvivorTaczCompat.prepareGunForNpc(gun);
    }

    public static void draw(LivingEntity entity, ItemStack gun) {
        if (Config.compatTacz) SurvivorTaczCompat.draw(entity, gun);
    }

    /**
     * Returns true only when SurvivorTaczCompat reports a shot; any other held item, including a
     * Point Blank gun, returns false.
     */
    public static boolean tryShoot(Mob shooter, LivingEntity target) {
        if (Config.compatTacz && SurvivorTaczCompat.isGun(shooter.getMainHandItem())) {
            return SurvivorTaczCompat.tryShoot(shooter, target);
        }
        // Point Blank guns are not fired here
        return false;
    }

    public static void applyModdedStarterLoadout(SurvivorEntity survivor, RandomSource random) {
        tryEquipModdedArmor(survivor, random);
        tryEquipStarterGun(survivor, random);
    }

    /**
     * The gun chance is 100% for military, 60% for scavenger, and 0 for all other professions.
     */
    public static void tryEquipStarterGun(SurvivorEntity survivor, RandomSource random) {
        float chance = switch (survivor.getProfession()) {
            case MILITARY -> 1.0F;
            case SCAVENGER -> 0.6F;
            default -> 0.0F;
        };
        // For a zero chance the short-circuit skips nextFloat, so no random value is consumed; at
        // 1.0 the roll can never fail, because nextFloat is below 1.
        if (chance <= 0.0F || random.nextFloat() > chance) return;

        ItemStack gun = pickStarterGun(random, survivor.getProfession(), survivor.getIdentity().orientation);
        if (gun.isEmpty()) return;

        survivor.setItemSlot(EquipmentSlot.MAINHAND, gun);
        // The gun is prepared only after it is placed in the main hand.
        prepareGunForNpc(gun);
        ItemStack off = survivor.getOffhandItem();
        // A bow survivor's offhand arrows are cleared once a gun replaces the main-hand weapon.
        if (off.is(Items.ARROW)) {
            survivor.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
    }

    /**
     * Returns EMPTY when neither gun mod is enabled and loaded, or when TaCZ gives nothing and
     * Point Blank is unavailable.
     */
    public static ItemStack pickStarterGun(RandomSource random, SurvivorEntity.Profession profession,
                                           SurvivorIdentity.CombatOrientation orientation) {
        SurvivorTaczCompat.StarterTier tier = tierFor(profession, orientation);
        if (Config.compatTacz && SurvivorTaczCompat.isLoaded()) {
            ItemStack tacz = SurvivorTaczCompat.pickStarterGun(random, tier);
            if (!tacz.isEmpty()) return tacz;
        }
        if (Config.compatPointBlank && PointBlankCompat.isLoaded()) {
            return PointBlankCompat.pickStarterGun(random, POINT_BLANK_STARTERS);
        }
        return ItemStack.EMPTY;
    }

    public static ItemStack pickLootGun(RandomSource random) {
        if (Config.compatTacz && SurvivorTaczCompat.isLoaded()) {
            ItemStack tacz = SurvivorTaczCompat.pickLootGun(random);
            if (!tacz.isEmpty()) return tacz;
        }
        if (Config.compatPointBlank && PointBlankCompat.isLoaded()) {
            return PointBlankCompat.pickStarterGun(random, POINT_BLANK_STARTERS);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Orientation is checked before profession. Example: an AGGRESSIVE medic gets PRIMARY, while a
     * CAUTIOUS scavenger gets SIDEARM rather than MIXED.
     */
    private static SurvivorTaczCompat.StarterTier tierFor(SurvivorEntity.Profession profession,
                                                          SurvivorIdentity.CombatOrientation orientation) {
        if (orientation == SurvivorIdentity.CombatOrientation.AGGRESSIVE) {
            return SurvivorTaczCompat.StarterTier.PRIMARY;
        }
        if (orientation == SurvivorIdentity.CombatOrientation.CAUTIOUS
                || orientation == SurvivorIdentity.CombatOrientation.SUPPORT
                || profession == SurvivorEntity.Profession.MEDIC) {
            return SurvivorTaczCompat.StarterTier.SIDEARM;
        }
        if (profession == SurvivorEntity.Profession.SCAVENGER) {
            return SurvivorTaczCompat.StarterTier.MIXED;
        }
        // Military and every other remaining case default to SIDEARM.
        return SurvivorTaczCompat.StarterTier.SIDEARM;
    }

    /**
     * Only the config flag is checked here; whether the Cold Sweat items exist is left to
     * CompatLoot, and empty or non-armor results are skipped.
     */
    private static void tryEquipModdedArmor(SurvivorEntity survivor, RandomSource random) {
        if (!Config.compatColdSweat) return;
        // Scavengers get Cold Sweat gear 45% of the time and everyone else 28%, followed by 1 to 3
        // draws with replacement.
        float chance = survivor.getProfession() == SurvivorEntity.Profession.SCAVENGER ? 0.45F : 0.28F;
        if (random.nextFloat() > chance) return;
        int pieces = 1 + random.nextInt(3);
        for (int i = 0; i < pieces; i++) {
            String id = COLD_SWEAT_ARMOR[random.nextInt(COLD_SWEAT_ARMOR.length)];
            ItemStack stack = CompatLoot.pickFromIds(new String[]{id}, random, 1).stream().findFirst().orElse(ItemStack.EMPTY);
            if (stack.isEmpty() || !(stack.getItem() instanceof ArmorItem armor)) continue;
            var slot = armor.getEquipmentSlot();
            ItemStack existing = survivor.getItemBySlot(slot);
            // An empty slot is always filled, while an occupied one, including one filled earlier
            // in this loop, is replaced on a coin flip.
            if (existing.isEmpty() || random.nextBoolean()) {
                survivor.setItemSlot(slot, stack);
            }
        }
    }
}
