package uk.co.pririlix.dead_air.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.neoforged.fml.ModList;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;

/**
 * Tough As Nails soft-compat, detected at runtime.
 * Without TAN, or when disabled in the config, this stays a no-op.
 */
public final class ToughAsNailsCompat {
    /**
     * Both config and this flag must be true before anything is injected.
     */
    private static final boolean LOADED = ModList.get().isLoaded("toughasnails");

    private ToughAsNailsCompat() {
    }

    /**
     * Only logs; there is nothing to look up reflectively.
     */
    public static void probe() {
        if (LOADED) {
            Dead_air.LOGGER.info("[Dead Air] Tough As Nails soft-compat ready");
        }
    }

    public static boolean isLoaded() {
        return LOADED;
    }

    public static boolean enabled() {
        return Config.compatToughAsNails && LOADED;
    }

    /** Gives the player a few items from the Tough As Nails compat tag. */
    public static void injectMedicOrSurvivorSupplies(ServerPlayer player) {
        // Does nothing without the mod or when the config option is off.
        if (!enabled()) return;
        CompatLoot.giveToPlayer(player, CompatTags.TOUGH_AS_NAILS, 2);
    }

    public static void injectAuction(WanderingTrader trader) {
        // Adds offers from the same tag, with a count of 1 against the supplies' 2.
        if (!enabled()) return;
        CompatLoot.addAuctionOffers(trader, CompatTags.TOUGH_AS_NAILS, 1);
    }
}
