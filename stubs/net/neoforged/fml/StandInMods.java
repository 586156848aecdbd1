// Stand-in for the other mods' own registration (no single real class): for each mod id named as loaded, registers the items, blocks and entities Dead Air's compat code looks up.
package net.neoforged.fml;

import com.radiotowers.RadioTowers;
import com.tacz.guns.GunMod;
import com.vicmatskiv.pointblank.PointBlank;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;

final class StandInMods {
    private static final Set<String> REGISTERED = new HashSet<>();

    private StandInMods() {}

    // Called by ModList for each other mod id named as loaded (registries keep entries, so each id registers once per JVM).
    static void register(String modId) {
        if (!REGISTERED.add(modId)) {
            return;
        }
        switch (modId) {
            case "tacz" -> GunMod.register();
            case "pointblank", "point_blank", "vics_point_blank" -> PointBlank.register();
            case "radiotowers" -> RadioTowers.register();
            case "cold_sweat" -> armour(modId, ArmorMaterials.LEATHER, "fur_helmet", "fur_parka", "fur_pants", "fur_boots");
            case "toughasnails" -> items(modId, "canteen", "purified_water_bottle");
            case "vehicle", "vehicle_mod", "cvehicle", "cfmvehicle", "vehiclemod" -> items(modId, "small_engine", "standard_wheel");
            case "immersive_aircraft" -> items(modId, "engine", "propeller");
            case "apocalypsenow" -> {
                armour(modId, ArmorMaterials.CHAIN, "army_boots", "army_chestplate", "army_helmet", "army_leggings",
                        "aviator_hat_helmet", "baseball_cap_blue_helmet", "baseball_cap_green_helmet",
                        "bulletproof_vest_chestplate", "civilian_body_vest_chestplate", "construction_chestplate",
                        "construction_helmet", "cowboy_hat_helmet", "facemask", "gasmask_helmet", "gentex_hgu_56_p_helmet",
                        "helicopter_helmet", "high_visibility_jacket_chestplate", "jet_pilot_chestplate", "jet_pilot_helmet",
                        "military_beret_helmet", "military_cap_helmet", "military_pilot_headset_chestplate",
                        "military_urban_boots", "military_urban_chestplate", "military_urban_helmet",
                        "military_urban_leggings", "nurse_boots", "nurse_chestplate", "nurse_leggings",
                        "officer_beret_helmet", "police_chestplate", "police_helmet", "rusty_boots", "rusty_chestplate",
                        "rusty_helmet", "rusty_leggings", "soldier_boots", "soldier_chestplate", "soldier_helmet",
                        "soldier_leggings", "strawhat_helmet");
                items(modId, "canned_food", "bandage");
            }
            case "survival_instinct" -> {
                armour(modId, ArmorMaterials.CHAIN, "gas_mask_helmet", "hazmat_chestplate", "hazmat_helmet", "military_boots",
                        "military_chestplate", "military_helmet", "military_leggings", "motorcycle_helmet",
                        "police_chestplate", "police_helmet", "wool_balaclava_helmet");
                items(modId, "first_aid_kit");
            }
            case "zombiekit" -> {
                armour(modId, ArmorMaterials.CHAIN, "forest_riot_chestplate", "forest_tactical_chestplate",
                        "forest_tactical_helmet", "skiing_boots", "skiing_helmet", "standard_riot_helmet",
                        "standard_tactical_boots", "standard_tactical_chestplate", "standard_tactical_helmet",
                        "standard_tactical_leggings");
                items(modId, "medkit");
            }
            case "chovys_apocalypse_mod" -> armour(modId, ArmorMaterials.CHAIN, "policevest_chestplate");
            case "zmodfood" -> items(modId, "canned_beans", "canned_soup");
            default -> {
                // a mod whose content nothing looks up
            }
        }
    }

    private static void items(String namespace, String... paths) {
        for (String path : paths) {
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path),
                    new Item(new Item.Properties()));
        }
    }

    // The slot comes from the name: ..._chestplate/parka, ..._leggings/pants, ..._boots, else the head (helmets, masks).
    private static void armour(String namespace, Holder<ArmorMaterial> material, String... paths) {
        for (String path : paths) {
            ArmorItem.Type type = path.endsWith("chestplate") || path.endsWith("parka") ? ArmorItem.Type.CHESTPLATE
                    : path.endsWith("leggings") || path.endsWith("pants") ? ArmorItem.Type.LEGGINGS
                    : path.endsWith("boots") ? ArmorItem.Type.BOOTS : ArmorItem.Type.HELMET;
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(namespace, path),
                    new ArmorItem(material, type, new Item.Properties().stacksTo(1)));
        }
    }
}
