package uk.co.pririlix.dead_air.advancement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

/**
 * Advancement-trigger listeners for interaction events. Each one guards on a
 * persistent flag set on the villager/chest, so ordinary vendors and
 * ordinary loot chests never trigger a Dead Air advancement.
 */
@EventBusSubscriber(modid = "dead_air")
public final class DeadAirAdvancementEvents {

    private DeadAirAdvancementEvents() {}

    /** Trade with a wandering trader flagged as an auction trader. */
    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        // Only a server-side player can be granted an advancement, so client or non-player trades
        // stop here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getAbstractVillager() instanceof WanderingTrader trader)) return;
        // getBoolean returns false when the tag is absent, so only traders explicitly flagged as
        // auction traders award this.
        if (!trader.getPersistentData().getBoolean("DeadAirAuctionTrader")) return;
        DeadAirAdvancements.award(player, DeadAirAdvancements.EB_AUCTION_TRADE);
    }

    /** Right-click a chest flagged as crash-site loot. */
    @SubscribeEvent
    public static void onOpenCrashChest(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock is posted on both logical sides; only the server copy may grant, so the
        // award runs once.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A missing block entity or a non-chest one fails this check, as does any other block
        // type.
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof ChestBlockEntity chest)) return;
        if (!chest.getPersistentData().getBoolean("DeadAirCrashLoot")) return;
        DeadAirAdvancements.award(player, DeadAirAdvancements.EB_PLANE);
    }
}
