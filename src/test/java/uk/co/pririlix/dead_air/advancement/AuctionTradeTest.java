/*
 * Checks that the auction trade advancement belongs to the broker alone. The same offer traded
 * through a plain wandering trader must not award it, while buying from the broker after a restart
 * must. In between, the test waits for the broker to sit down and then restarts, which also checks
 * that the seated broker and its offers survive a save.
 */
package uk.co.pririlix.dead_air.advancement;

import static org.junit.jupiter.api.Assertions.*;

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
        // Kept outside try-with-resources because restart replaces s, and the finally block must
        // close whichever server is current.
        TestServer s = TestServer.boot();
        try {
            s.run("/dead_air structures auction");
            AuctionBrokerEntity broker = s.level().getEntitiesOfClass(AuctionBrokerEntity.class,
                    new AABB(s.player().blockPosition()).inflate(40)).get(0);
            // as the host's trade result slot does: the merchant, its trading player set, is told of the trade
            WanderingTrader plain = EntityType.WANDERING_TRADER.create(s.level());
            plain.setTradingPlayer(s.player());
            plain.notifyTrade(broker.getOffers().get(0));
            assertFalse(s.saw(TRADE), "an ordinary trader");
            // Polls at most 100 times, 20 ticks each, and stops as soon as the broker rides
            // something, so the test cannot hang when the broker never sits.
            for (int i = 0; i < 100 && !broker.isPassenger(); i++) {
                s.run("wait 20");
            }
            assertTrue(broker.isPassenger(), "seated on its folding chair");
            // the seated broker and its offers come back after a restart
            s = s.restart();
            s.run("/give Dev minecraft:emerald 2", "interact dead_air:auction_broker", "click 2 Emerald -> 6 Bread");
            assertTrue(s.saw("[advancement] ") && s.saw(TRADE));
        } finally {
            s.close();
        }
    }
}
