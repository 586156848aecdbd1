/*
 * Covers behaviour driven by game events: a villager walking to a folding chair and sitting on it,
 * a crafted walkie keeping its stored tag, and the signal breaker's hit counting as acoustic
 * damage with a swing sound. Each test boots its own server in try-with-resources, so the server
 * closes even when an assert fails.
 */
package uk.co.pririlix.dead_air.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.damage.DeadAirDamageTypes;
import uk.co.pririlix.dead_air.entity.SeatEntity;
import uk.co.pririlix.dead_air.entity.SignalAnchorEntity;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.walkie.WalkieNbt;

class EventJobsTest {

    @Test
    void i4_villagerWalksToAFreeChairAndSits() {
        try (TestServer s = TestServer.boot()) {
            s.run("/setblock 6 64 4 dead_air:folding_chair");
            Villager v = EntityType.VILLAGER.create(s.level());
            v.moveTo(3.5, 64, 3.5, 0, 0);
            s.level().addFreshEntity(v);
            // Up to 60 checks of 20 ticks each, 1200 ticks in all, give the villager time to reach
            // the chair and mount its seat entity.
            for (int i = 0; i < 60 && !v.isPassenger(); i++) s.run("wait 20");
            assertInstanceOf(SeatEntity.class, v.getVehicle());
            // The seat is tied to the chair's block, so occupancy is asked about 6, 64, 4.
            assertTrue(SeatEntity.isOccupied(s.level(), new net.minecraft.core.BlockPos(6, 64, 4)));
        }
    }

    @Test
    void i8_craftedT3WalkieKeepsT2Data() {
        try (TestServer s = TestServer.boot()) {
            ItemStack t2 = new ItemStack(DeadAirItems.WALKIE_T2.get());
            CompoundTag data = new CompoundTag();
            // Any stored tag works here; the test only checks that the crafted T3 carries an equal
            // compound.
            data.putFloat("Frequency", 96.1F);
            WalkieNbt.set(t2, data);
            s.player().getInventory().add(t2);
            s.run("/deadair listener decode", "craft dead_air:walkie_t3");
            ItemStack t3 = s.player().getInventory().items.stream()
                    .filter(st -> st.is(DeadAirItems.WALKIE_T3.get())).findFirst().orElseThrow();
            assertEquals(data, WalkieNbt.get(t3));
            // Crafting consumed the T2, so no T2 stack is left in the inventory.
            assertFalse(s.player().getInventory().contains(new ItemStack(DeadAirItems.WALKIE_T2.get())));
        }
    }

    @Test
    void s10_s11_breakerHitIsAcousticWithSwingSound() {
        List<DamageSource> landed = new ArrayList<>();
        // The listener is registered before boot on the global bus at lowest priority and does not
        // receive cancelled events. So landed records only damage that reached an anchor after
        // every other listener let it through.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingIncomingDamageEvent.class, e -> {
            if (e.getEntity() instanceof SignalAnchorEntity) landed.add(e.getSource());
        });
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener start first", "wait 2", "/deadair listener givebreaker");
            // Clearing the log first ensures the swing sound checked below comes from this attack.
            s.clearSent();
            s.run("attack dead_air:signal_anchor");
            assertEquals(1, landed.size());
            assertTrue(DeadAirDamageTypes.isAcoustic(landed.get(0)));
            assertSame(s.player(), landed.get(0).getEntity());
            assertTrue(s.saw("[sound] dead_air:breaker_swing"));
            // bare hand: a plain player attack, no swing sound
            s.clearSent();
            // Slot 1 is empty, so this is a bare-hand attack. The 11 ticks let the anchor's hurt
            // cooldown pass, so this second source is recorded at index 1.
            s.run("select 1", "wait 11", "attack dead_air:signal_anchor");
            assertFalse(DeadAirDamageTypes.isAcoustic(landed.get(1)));
            assertFalse(s.saw("breaker_swing"));
            // swinging the breaker at air: the client plays the swing
            s.run("select 0", "wait 1");
            // Posting the client's empty left-click event directly is how a swing at air is made
            // here; the client-side handler answers it with the swing sound.
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(Minecraft.getInstance().player));
            assertTrue(s.saw("[sound] dead_air:breaker_swing"));
        }
    }
}
