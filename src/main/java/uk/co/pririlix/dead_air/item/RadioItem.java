/*
 * Defines the hand-held radio in three tiers, each a separate item. The constructor derives the
 * tier's model and texture locations from its lower-case name, while all tiers share one animation
 * file; three getters expose these locations. Using the item offers it to the API's radio GUI
 * openers on the client, and it passes otherwise.
 */
package uk.co.pririlix.dead_air.item;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import uk.co.pririlix.dead_air.api.DeadAirAPI;

/**
 * A hand-held radio. T1 and T2 hear broadcasts scrambled; T3 decodes them. Using it opens
 * the radio GUI on the client.
 */
public class RadioItem extends GeoRenderedItem {
    public enum Tier { T1, T2, T3 }

    private final Tier tier;
    private final ResourceLocation model;
    private final ResourceLocation texture;
    /**
     * Shared by all tiers, unlike the model and texture.
     */
    private final ResourceLocation animations =
            ResourceLocation.fromNamespaceAndPath("dead_air", "animations/item/radio.animation.json");

    public RadioItem(Properties properties, Tier tier) {
        super(properties, "getRadioRenderer");
        this.tier = tier;
        // Locale.ROOT keeps the lower-casing independent of the system locale. T2 yields radio_t2,
        // so the files are geo/item/radio_t2.geo.json and textures/item/radio_t2.png.
        String name = "radio_" + tier.name().toLowerCase(Locale.ROOT);
        this.model = ResourceLocation.fromNamespaceAndPath("dead_air", "geo/item/" + name + ".geo.json");
        this.texture = ResourceLocation.fromNamespaceAndPath("dead_air", "textures/item/" + name + ".png");
    }

    public Tier getTier() {
        return tier;
    }

    public ResourceLocation getGeoModelResource() {
        return model;
    }

    public ResourceLocation getGeoTextureResource() {
        return texture;
    }

    public ResourceLocation getGeoAnimationResource() {
        return animations;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the server, or when no opener accepts, the result is pass so other handling can run;
        // only a client-side open reports success.
        if (level.isClientSide && DeadAirAPI.openRadioGui(hand, stack)) {
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.pass(stack);
    }
}
