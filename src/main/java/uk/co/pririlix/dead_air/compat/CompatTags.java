package uk.co.pririlix.dead_air.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Dead Air item tags addons can fill with their own content. */
public final class CompatTags {
    /**
     * Each key is dead_air:compat/<name>, e.g. dead_air:compat/guns.
     */
    public static final TagKey<Item> GUNS = tag("compat/guns");
    public static final TagKey<Item> COLD_SWEAT = tag("compat/cold_sweat");

    public static final TagKey<Item> TOUGH_AS_NAILS = tag("compat/tough_as_nails");

    public static final TagKey<Item> VEHICLE_PARTS = tag("compat/vehicle_parts");

    public static final TagKey<Item> AIRCRAFT_PARTS = tag("compat/aircraft_parts");

    /** Optional addon items for scavenger food supplies. */
    public static final TagKey<Item> SCAVENGE_FOOD = tag("compat/scavenge_food");
    /** Optional addon items for medical scavenger supplies. */
    public static final TagKey<Item> SCAVENGE_MEDICAL = tag("compat/scavenge_medical");
    /** Optional addon items for non-gun scavenger gear. */
    public static final TagKey<Item> SCAVENGE_GEAR = tag("compat/scavenge_gear");

    /**
     * Creates only the key. Entries come from data packs, and an unfilled tag yields no picks in
     * CompatLoot.
     */
    private static TagKey<Item> tag(String path) {
        return ItemTags.create(ResourceLocation.fromNamespaceAndPath("dead_air", path));
    }

    private CompatTags() {}
}
