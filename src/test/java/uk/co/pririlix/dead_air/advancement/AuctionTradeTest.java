package uk.co.pririlix.dead_air.advancement;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.phys.AABB;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.survivor.AuctionBrokerEntity;

class AuctionTradeTest {
    private static final String TRADE = "(dead_air:eb/auction_trade)";

    @Test
    void e9_tradingWithTheAuctionBrokerAwardsAuctionTrade() {
        try (TestServer s = TestServer.boot()) {
            s.run("/dead_air structures auction");
            AuctionBrokerEntity broker = s.level().getEntitiesOfClass(AuctionBrokerEntity.class,
                    new AABB(s.player().blockPosition()).inflate(40)).get(0);
            WanderingTrader plain = EntityType.WANDERING_TRADER.create(s.level());
            // as the host's trade result slot does: the merchant, its trading player set, is told of the trade
            for (WanderingTrader t : List.of(plain, broker)) {
                assertFalse(s.saw(TRADE), "an ordinary trader");
                t.setTradingPlayer(s.player());
                t.notifyTrade(broker.getOffers().get(0));
            }
            assertTrue(s.saw("[advancement] ") && s.saw(TRADE));
        }
    }
}
