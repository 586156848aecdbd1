/*
 * Drives survivors through the dialogue screen and the numbered action packets its buttons send.
 * Each test checks an order's chat reply, the fields it saves and the cases where it is refused.
 * Every test boots a server with the pack that supplies the radio panel used as a base. Survivors
 * are spawned beside the player with stranded or mine. Orders are given either by clicking a
 * labelled button through talk or by sending an action number through act. Results are read from
 * the output log, the rendered screen text, the entity's save tag and the player's roster. Tests
 * lower Config limits freely, and stop restores them afterwards.
 */
package uk.co.pririlix.dead_air.survivor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.ClientHooks;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorActionPacket;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity.Profession;

/** V1–V13: the survivor dialogue (U4) and the actions its buttons send. */
class SurvivorDialogueTest {
    /**
     * Replaced by restart in the save test, so stop closes whichever server is current.
     */
    private TestServer s;

    @BeforeEach
    void boot() {
        s = TestServer.boot("radiotowers");
    }

    @AfterEach
    void stop() {
        s.close();
        // Config fields are static and shared by all tests. Without this reset, a test that
        // disabled survivors or shrank the party would break every test that runs after it.
        Config.survivorsEnabled = true;
        Config.maxSurvivorsPerPlayer = 8;
        Config.maxPartySize = 4;
    }

    /** A stranded survivor of one trade beside Dev (no command spawns one unrecruited). */
    private SurvivorEntity stranded(Profession p, double x) {
        SurvivorEntity e = DeadAirEntities.SURVIVOR.get().create(s.level());
        e.moveTo(x, 64, 2.5, 0, 0);
        e.initRandom(s.level().random, null);
        // The profession is set after initRandom so the survivor keeps the trade the test asked
        // for, whatever initRandom chose.
        e.setProfession(p);
        s.level().addFreshEntity(e);
        return e;
    }

    private SurvivorEntity mine(Profession p, double x) {
        SurvivorEntity e = stranded(p, x);
        // Action 0 is sent at once, and the tests then treat the survivor as recruited by the
        // player.
        act(e, 0);
        return e;
    }

    /** What the dialogue screen's buttons send. */
    private static void act(SurvivorEntity e, int action) {
        // The packet is sent from the client side, the way a button sends it, so it goes through
        // the server's packet handling instead of calling the entity directly.
        DeadAirNet.sendToServer(new SurvivorActionPacket(e.getId(), action));
    }

    private void talk(SurvivorEntity e, String button) {
        // Opens the dialogue, then presses the button whose label matches exactly.
        s.run("interact " + e.getId(), "click " + button);
    }

    private static String screen() {
        return String.join("\n", ClientHooks.renderScreenText());
    }

    private static CompoundTag tag(SurvivorEntity e) {
        CompoundTag t = new CompoundTag();
        // Writes the entity's save data into an empty tag so tests can read saved fields such as
        // Home, Defend, Patrol and LastSupplyDay.
        e.addAdditionalSaveData(t);
        return t;
    }

    /** Items of one kind Dev carries (null: any). */
    private int count(Item item) {
        int n = 0;
        for (int i = 0; i < s.player().getInventory().getContainerSize(); i++) {
            ItemStack st = s.player().getInventory().getItem(i);
            // The condition groups as (item == null || st.is(item)), so a null item adds every
            // stack; empty slots add 0 either way.
            n += item == null || st.is(item) ? st.getCount() : 0;
        }
        return n;
    }

    private int roster() {
        // Counts the survivors recorded under the player's UUID in the server's roster storage.
        return SurvivorRoster.get(s.server()).count(s.player().getUUID());
    }

    @Test
    void v1_talkOpensDialogueAndHoldsStill() {
        SurvivorEntity e = stranded(Profession.SCAVENGER, 1.5);
        s.run("interact " + e.getId());
        assertTrue(s.saw("[payload] dead_air:survivor_screen"));
        // While the dialogue is open, the survivor is in conversation and its AI is off, so it
        // stands still.
        assertTrue(e.isInConversation() && e.isNoAi());
        String text = screen();
        assertTrue(text.contains("Picked this place clean") && text.contains("Join me"), text);
        // owned and following: the follower line and the order buttons
        s.run("click Join me", "interact " + e.getId());
        text = screen();
        assertTrue(text.contains("Lead on. I'm right behind you.") && text.contains("Hold here"), text);
    }

    @Test
    void v2_recruitFromDialogue() {
        SurvivorEntity e = stranded(Profession.MEDIC, 1.5);
        talk(e, "Join me");
        assertTrue(s.saw("[chat] " + e.getName().getString() + " joins you."));
        assertTrue(s.saw("[advancement] Not Alone (dead_air:survivor/recruit)"));
        assertEquals(1, e.getSurvivorState());
        assertTrue(e.isOwnedBy(s.player()));
        assertEquals(1, roster());
    }

    @Test
    void v2_recruitRefusalsAndPilot() {
        Config.survivorsEnabled = false;
        SurvivorEntity a = stranded(Profession.MEDIC, 1.5);
        act(a, 0);
        assertTrue(s.saw("Survivors are disabled on this server."));
        Config.survivorsEnabled = true;
        // With a party limit of one, recruiting a fills the party, so b is refused below.
        Config.maxPartySize = 1;
        act(a, 0);
        SurvivorEntity b = stranded(Profession.MILITARY, 2.5);
        act(b, 0);
        assertTrue(s.saw("Your party is full (1 max)."));
        // a pilot joins the roster past a full party and stays put
        SurvivorEntity pilot = stranded(Profession.PILOT, 3.5);
        act(pilot, 0);
        assertTrue(s.saw(pilot.getName().getString() + " joins your roster. Pilots stay put."));
        assertEquals(2, pilot.getSurvivorState());
        // a and the pilot already make two on the roster, so a roster limit of 2 turns b away and
        // leaves it unowned.
        Config.maxSurvivorsPerPlayer = 2;
        act(b, 0);
        assertTrue(s.saw("Your roster is full (2 survivors)."));
        assertNull(b.getOwnerUuid());
        assertEquals(2, roster());
    }

    @Test
    void v3_followFromSettled() {
        SurvivorEntity e = mine(Profession.SCAVENGER, 1.5);
        act(e, 2);
        s.clearSent();
        talk(e, "Follow me");
        assertTrue(s.saw("[chat] " + e.getName().getString() + " is with you."));
        assertEquals(1, e.getSurvivorState());
    }

    @Test
    void v3_followRefusalsAndMissingFound() {
        SurvivorEntity pilot = mine(Profession.PILOT, 1.5);
        act(pilot, 1);
        assertTrue(s.saw("is a pilot and won't travel"));
        assertEquals(2, pilot.getSurvivorState());
        SurvivorEntity a = mine(Profession.MEDIC, 2.5);
        SurvivorEntity b = mine(Profession.CIVILIAN, 3.5);
        // b is settled, which leaves a, still following, as the only party member; with the limit
        // at 1, b cannot rejoin.
        act(b, 2);
        Config.maxPartySize = 1;
        s.clearSent();
        act(b, 1);
        assertTrue(s.saw("Your party is full (1 max)."));
        assertEquals(2, b.getSurvivorState());
        // a missing recruit: its own line, and Follow finds it
        act(a, 2);
        a.markMissingAt(new BlockPos(4, 64, 2));
        s.run("interact " + a.getId());
        assertTrue(screen().contains("You came back for me."));
        s.run("click Follow me");
        assertTrue(s.saw("[chat] Found " + a.getName().getString() + "."));
        assertTrue(s.saw("(dead_air:survivor/missing)"));
        assertFalse(a.isMissing());
        assertEquals(1, a.getSurvivorState());
    }

    @Test
    void v4_settleHere() {
        SurvivorEntity e = mine(Profession.MILITARY, 1.5);
        talk(e, "Settle here");
        assertTrue(s.saw("[chat] " + e.getName().getString() + " settles here."));
        assertTrue(s.saw("(dead_air:survivor/settle)"));
        assertEquals(2, e.getSurvivorState());
        // Home holds the survivor's own block position, packed with BlockPos.asLong.
        assertEquals(e.blockPosition().asLong(), tag(e).getLong("Home"));
    }

    @Test
    void v5_sendToBase() {
        // The base is set at the radio panel's block, and Go to base stores that same position as
        // the survivor's Home.
        s.run("/setblock 5 64 0 radiotowers:radio_panel", "/dead_air base set");
        SurvivorEntity e = mine(Profession.MILITARY, 1.5);
        talk(e, "Go to base");
        assertTrue(s.saw("[chat] " + e.getName().getString() + " heads to your base (range 375)."));
        assertEquals(2, e.getSurvivorState());
        assertEquals(new BlockPos(5, 64, 0).asLong(), tag(e).getLong("Home"));
    }

    @Test
    void v5_noBaseAndSettleGoesToBase() {
        SurvivorEntity e = mine(Profession.MILITARY, 1.5);
        act(e, 5);
        // With no base set, the order is refused and the survivor keeps following.
        assertTrue(s.saw("[chat] No base set."));
        assertEquals(1, e.getSurvivorState());
        // with a base, Settle sends them there (V4 → V5)
        s.run("/setblock 5 64 0 radiotowers:radio_panel", "/dead_air base set");
        // Once a base exists, the settle order sends the survivor to the base instead of settling
        // it in place.
        act(e, 2);
        assertTrue(s.saw("heads to your base (range 375)."));
        assertFalse(s.saw("settles here."));
    }

    @Test
    void v6_collectSupplies() {
        SurvivorEntity e = mine(Profession.CIVILIAN, 1.5);
        act(e, 2);
        int before = count(null);
        // At 24000 ticks a day, time 48000 is day 2, which is the value LastSupplyDay records
        // after collecting.
        s.run("/time set 48000", "interact " + e.getId());
        assertTrue(screen().contains("Got something for you. Take it."));
        s.run("click Collect supplies");
        assertTrue(s.saw("[chat] " + e.getName().getString() + " hands over supplies."));
        assertTrue(s.saw("(dead_air:survivor/supplies)"));
        int after = count(null);
        assertTrue(after > before);
        assertEquals(2, tag(e).getLong("LastSupplyDay"));
        // not ready again the same day
        s.clearSent();
        act(e, 3);
        assertFalse(s.saw("supplies"));
    }

    @Test
    void v7_dismissReturnsPack() {
        SurvivorEntity e = mine(Profession.SCAVENGER, 1.5);
        // The survivor's pack comes back on dismissal: the player starts with no flint and ends up
        // with all 5.
        e.tryInsertLoot(new ItemStack(Items.FLINT, 5));
        talk(e, "Dismiss");
        assertTrue(s.saw("[chat] " + e.getName().getString() + " goes their own way."));
        assertEquals(0, e.getSurvivorState());
        assertNull(e.getOwnerUuid());
        assertEquals(0, roster());
        assertEquals(5, count(Items.FLINT));
    }

    @Test
    void v7_downedCannotBeDismissed() {
        SurvivorEntity e = mine(Profession.SCAVENGER, 1.5);
        e.debugForceDowned();
        act(e, 4);
        assertTrue(s.saw("is down. Revive them first."));
        assertTrue(e.isOwnedBy(s.player()));
        // other orders are refused while down
        act(e, 2);
        assertTrue(s.saw("is down and can't do that."));
        assertEquals(1, e.getSurvivorState());
    }

    @Test
    void v8_talkAndWhoAreYou() {
        SurvivorEntity e = stranded(Profession.SCAVENGER, 1.5);
        String name = e.getName().getString();
        act(e, 7); // idle talk needs an owner
        assertTrue(s.sent().stream().noneMatch(l -> l.startsWith("[chat] " + name + ": ")));
        talk(e, "Who are you?");
        assertTrue(s.saw("[chat] \"" + name + ". Scavenger. I find what's left. In a fight: "));
        act(e, 0);
        s.clearSent();
        talk(e, "Talk");
        assertTrue(s.saw("[chat] " + name + ": \""));
        assertTrue(s.sent().get(2).startsWith("[chat] \""), s.sent().toString());
    }

    @Test
    void v9_defendHere() {
        SurvivorEntity e = mine(Profession.MILITARY, 1.5);
        talk(e, "Hold here");
        // The hold spot is the player's position, 0, 64, 0, not the survivor's, which stands at x
        // 1.5.
        assertTrue(s.saw("[chat] " + e.getName().getString() + " is holding at 0, 64, 0."));
        assertTrue(s.saw("(dead_air:survivor/defend)"));
        assertEquals(SurvivorDuty.DEFEND, e.getDuty());
        assertEquals(1, e.getSurvivorState());
        // a settled one takes the DEFEND duty and settles at the spot
        SurvivorEntity f = mine(Profession.MEDIC, 2.5);
        act(f, 2);
        s.run("/tp 3 64 3");
        // f is settled and the player has moved to 3, 64, 3, so the Defend tag records that spot
        // while f stays settled.
        act(f, 10);
        assertEquals(SurvivorDuty.DEFEND, f.getDuty());
        assertEquals(2, f.getSurvivorState());
        assertEquals(new BlockPos(3, 64, 3), BlockPos.of(tag(f).getLong("Defend")));
    }

    @Test
    void v10_patrolRoute() {
        SurvivorEntity e = mine(Profession.MILITARY, 1.5);
        act(e, 2);
        act(e, 13);
        assertTrue(s.saw("Set at least two waypoints first."));
        // The first waypoint is taken at the player's spot, 0, 64, 0, and the second after the
        // teleport, at 6, 64, 0.
        talk(e, "Add waypoint");
        s.run("/tp 6 64 0");
        act(e, 11);
        assertTrue(s.saw("Waypoint 1 set at 0, 64, 0.") && s.saw("Waypoint 2 set at 6, 64, 0."));
        talk(e, "Start patrol");
        assertTrue(s.saw(e.getName().getString() + " is patrolling 2 waypoints."));
        assertEquals(SurvivorDuty.PATROL, e.getDuty());
        // getList with type 10 reads a list of compound tags, one per waypoint.
        assertEquals(2, tag(e).getList("Patrol", 10).size());
        talk(e, "Clear patrol");
        assertTrue(s.saw("Patrol route cleared."));
        assertEquals(SurvivorDuty.NONE, e.getDuty());
        assertEquals(0, tag(e).getList("Patrol", 10).size());
    }

    @Test
    void v11_medicHealsAndRevives() {
        SurvivorEntity medic = mine(Profession.MEDIC, 1.5);
        String name = medic.getName().getString();
        act(medic, 14);
        assertTrue(s.saw("[chat] " + name + ": \"You're fine. Save the supplies.\""));
        // At full health the medic refuses. After health drops to 8, a heal raises it to at least
        // 14, and asking again hits the 60-second cooldown.
        s.player().setHealth(8.0F);
        talk(medic, "Heal me");
        assertTrue(s.saw("[chat] " + name + " patches you up."));
        assertTrue(s.player().getHealth() >= 14.0F);
        act(medic, 14);
        assertTrue(s.saw("can heal again in 60 seconds."));
    }

    @Test
    void v11_reviveAllyAndNotMedic() {
        SurvivorEntity medic = mine(Profession.MEDIC, 1.5);
        SurvivorEntity ally = mine(Profession.MILITARY, 3.5);
        // The same action that heals the player is refused by a non-medic, and from the medic it
        // revives a downed ally.
        act(ally, 14);
        assertTrue(s.saw(ally.getName().getString() + " isn't a medic."));
        ally.debugForceDowned();
        act(medic, 14);
        assertTrue(s.saw(medic.getName().getString() + " got " + ally.getName().getString() + " back on their feet."));
        assertFalse(ally.isDowned());
    }

    @Test
    void v12_trainCivilian() {
        SurvivorEntity e = mine(Profession.CIVILIAN, 1.5);
        act(e, 2);
        // Training costs 16 iron ingots, so the 20 given leave 4.
        s.run("/give Dev minecraft:iron_ingot 20");
        talk(e, "Train: Medic");
        assertTrue(s.saw("[chat] " + e.getName().getString() + " trained as Medic."));
        assertTrue(s.saw("(dead_air:survivor/train)"));
        assertEquals(Profession.MEDIC, e.getProfession());
        assertEquals(4, count(Items.IRON_INGOT));
    }

    @Test
    void v12_trainRefusals() {
        SurvivorEntity e = mine(Profession.CIVILIAN, 1.5);
        act(e, 15);
        assertTrue(s.saw("must be settled to train."));
        act(e, 2);
        act(e, 15);
        assertTrue(s.saw("Training " + e.getName().getString() + " costs 16 iron ingots."));
        // 32 ingots pay for one training and leave 16. f's request is held back by the wait, so
        // the count stays at 16 and f stays a civilian.
        s.run("/give Dev minecraft:iron_ingot 32");
        act(e, 15);
        act(e, 16);
        assertTrue(s.saw("already has a trade. Only civilians can train."));
        SurvivorEntity f = mine(Profession.CIVILIAN, 2.5);
        act(f, 2);
        act(f, 18);
        assertTrue(s.saw("can't train yet. Wait 600 seconds."));
        assertEquals(Profession.CIVILIAN, f.getProfession());
        assertEquals(16, count(Items.IRON_INGOT));
    }

    @Test
    void v13_closingTheDialogueResumesAi() {
        SurvivorEntity e = stranded(Profession.SCAVENGER, 1.5);
        s.run("interact " + e.getId());
        assertTrue(e.isNoAi());
        s.run("close");
        assertFalse(e.isInConversation() || e.isNoAi());
        // walking off ends the talk; so does the 30 s limit
        s.run("interact " + e.getId(), "/tp 20 64 0", "wait 2");
        assertFalse(e.isInConversation() || e.isNoAi());
        // 30 s is 600 ticks at 20 a second. After interact and 598 ticks the talk is still open,
        // and 3 more ticks pass the limit.
        s.run("/tp 0 64 0", "interact " + e.getId(), "wait 598");
        assertTrue(e.isInConversation());
        s.run("wait 3");
        assertFalse(e.isInConversation() || e.isNoAi());
    }

    @Test
    void v13_aTalkSavedMidwayResumesAiAfterTheRestart() {
        SurvivorEntity e = stranded(Profession.SCAVENGER, 1.5);
        s.run("interact " + e.getId());
        // The restart happens while the talk still holds the AI off; one tick after the survivor
        // loads, its AI is back on.
        s = s.restart();
        SurvivorEntity back = (SurvivorEntity) s.level().getEntity(e.getUUID());
        s.run("wait 1");
        assertFalse(back.isNoAi());
    }
}
