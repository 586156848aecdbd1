/*
 * Boots a fresh TestServer for each test and drives survivors three ways: console-style steps
 * through s.run, client packets through DeadAirNet.sendToServer, and direct entity calls. Each
 * test spawns survivors with the survivor helper. It then checks the outcome through s.saw on the
 * logged chat, actionbar, advancement and payload lines, through rendered screen text, and through
 * entity state such as health, duty and survivor state.
 */
package uk.co.pririlix.dead_air.survivor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.menu.SurvivorEquipmentMenu;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorActionPacket;
import uk.co.pririlix.dead_air.net.SurvivorPartyOrderPacket;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity.Profession;

/** V14–V24, V26: gear, downed, lost, party orders and HUD, roles, XP, AI, threats, death. */
class SurvivorPartyTest {
    /**
     * Replaced by boot before every test, so the level, player and message log never carry over
     * from one test to the next.
     */
    private TestServer s;

    @BeforeEach
    void boot() {
        s = TestServer.boot();
    }

    @AfterEach
    void stop() {
        s.close();
        // Config.survivorsEnabled is static and outlives the server, so it is reset here.
        // Otherwise v18_orderRefusals, which turns it off, would leave every later test with
        // survivors disabled.
        Config.survivorsEnabled = true;
    }

    /** A survivor recruited through the dialogue's Join action (a stranded one when {@code own} is false). */
    private SurvivorEntity survivor(Profession p, double x, boolean own) {
        SurvivorEntity e = DeadAirEntities.SURVIVOR.get().create(s.level());
        e.moveTo(x, 64, 2.5, 0, 0);
        e.initRandom(s.level().random, null);
        e.setProfession(p);
        s.level().addFreshEntity(e);
        // Action 0 is Join. A stranded survivor skips it, so the player never recruits it.
        if (own) act(e, 0);
        return e;
    }

    /**
     * Goes through the client packet path, so the server's own action handling runs. The codes
     * used below are 0 Join, 2 settle (v21), 4 dismiss (v19) and 6 gear (v14).
     */
    private static void act(SurvivorEntity e, int action) {
        DeadAirNet.sendToServer(new SurvivorActionPacket(e.getId(), action));
    }

    /**
     * Clicking Defend leaves party order 1 (v18), 0 clears the order back to none, and 4 draws the
     * regroup refusal.
     */
    private static void order(int o) {
        DeadAirNet.sendToServer(new SurvivorPartyOrderPacket(o));
    }

    /**
     * Uses the same y and z as the survivor helper, so the x values alone set the gap between mob
     * and survivor.
     */
    private <T extends Mob> T mob(EntityType<T> type, double x) {
        T m = type.create(s.level());
        m.moveTo(x, 64, 2.5, 0, 0);
        s.level().addFreshEntity(m);
        return m;
    }

    /**
     * Joins the rendered lines into one string, so a search covers all of them and a failure
     * prints the whole screen.
     */
    private static String screen() {
        return String.join("\n", ClientHooks.renderScreenText());
    }

    @Test
    void v14_equipmentMenuFromDialogue() {
        SurvivorEntity e = survivor(Profession.SCAVENGER, 1.5, true);
        e.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        s.run("/give Dev minecraft:iron_sword", "interact " + e.getId(), "click Gear");
        assertTrue(screen().contains(e.getName().getString() + " — Gear"), screen());
        SurvivorEquipmentMenu m = assertInstanceOf(SurvivorEquipmentMenu.class, s.player().containerMenu);
        // The menu's own 6 + 9 = 15 slots come first. The player's 27 main slots follow, so the
        // hotbar starts at 15 + 27 = 42.
        assertEquals(6 + 9 + 36, m.slots.size());
        // Two PICKUP clicks move a stack: the first lifts it onto the cursor, the second drops it
        // into the target slot.
        m.clicked(42, 0, ClickType.PICKUP, s.player()); // hotbar 0: the sword
        m.clicked(4, 0, ClickType.PICKUP, s.player());  // main hand
        assertTrue(e.getMainHandItem().is(Items.IRON_SWORD));
        assertTrue(s.saw("[advancement] Armed (dead_air:survivor/arm)"));
        // walking off closes it and ends the talk; a stranded survivor's gear stays shut
        s.run("/tp 20 64 0", "wait 1");
        assertFalse(s.player().containerMenu instanceof SurvivorEquipmentMenu);
        assertFalse(e.isInConversation());
        // The stranded medic at x 20.5 stands beside the teleported player, so only its not being
        // recruited keeps action 6 from opening the menu.
        act(survivor(Profession.MEDIC, 20.5, false), 6);
        assertFalse(s.player().containerMenu instanceof SurvivorEquipmentMenu);
    }

    @Test
    void v15_quickEquip() {
        SurvivorEntity e = survivor(Profession.MEDIC, 1.5, true);
        // Copied before the swaps so the last check still knows what the survivor held.
        ItemStack old = e.getMainHandItem().copy();
        s.run("/dead_air survivor gear", "interact " + e.getId());
        assertTrue(s.player().getMainHandItem().is(Items.IRON_SWORD)); // not sneaking: the dialogue opens
        // While sneaking, each interaction hands over the selected hotbar item: slot 0 gives the
        // sword, and selecting slots 1 and 2 gives the chestplate and shield checked below.
        s.run("sneak on", "interact " + e.getId(), "select 1", "interact " + e.getId(),
                "select 2", "interact " + e.getId());
        assertTrue(e.getMainHandItem().is(Items.IRON_SWORD));
        assertTrue(e.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        assertTrue(e.getOffhandItem().is(Items.SHIELD));
        assertTrue(s.saw("[chat] " + e.getName().getString() + " takes the gear."));
        assertTrue(s.saw("(dead_air:survivor/arm)"));
        // The replaced item must come back to the player, unless the survivor's hand was empty.
        assertTrue(old.isEmpty() || s.player().getInventory().items.stream().anyMatch(i -> i.is(old.getItem())));
    }

    @Test
    void v16_downedReviveAndBleedOut() {
        SurvivorEntity e = survivor(Profession.MILITARY, 1.5, true);
        String n = e.getName().getString();
        // 100 damage would kill outright; the test expects the survivor to go down instead, left
        // at exactly 1 health.
        assertTrue(e.hurt(s.level().damageSources().generic(), 100));
        assertTrue(s.saw("[chat] " + n + " is down! Get to them.") && e.isDowned());
        assertEquals(1.0F, e.getHealth());
        assertFalse(e.hurt(s.level().damageSources().generic(), 100)); // no second death while down
        s.run("interact " + e.getId(), "wait 60");
        assertTrue(s.saw("[chat] " + n + " is down. Keep using them to revive."));
        assertTrue(s.saw("[actionbar] Reviving " + n + "... 50%"));
        assertTrue(s.saw("[chat] " + n + " is back on their feet.") && !e.isDowned());
        // A revive leaves at least 8 health, not the 1 held while down.
        assertTrue(e.getHealth() >= 8.0F);
        e.hurt(s.level().damageSources().generic(), 100);
        // At 20 ticks a second, the warning 200 ticks (10 s) in says 80 seconds are left, and the
        // further 1600 ticks (80 s) end it: 1800 ticks, 90 s, in all.
        s.run("wait 200");
        assertTrue(s.saw("[chat] " + n + " is bleeding out. 80 seconds left."));
        s.run("wait 1600");
        assertTrue(s.saw("[chat] " + n + " bled out.") && !e.isAlive());
        // A bleed-out has its own line; the plain death line checked in v26 must not show.
        assertFalse(s.saw(n + " is dead."));
    }

    @Test
    void v17_lostFromPartyThenReunion() {
        SurvivorEntity e = survivor(Profession.CIVILIAN, 1.5, true);
        e.hurt(s.level().damageSources().generic(), 100);
        // The player moves 200 blocks off while the survivor is down. State 1 still holds after 60
        // ticks, and two ticks later contact is lost and the state is 2.
        s.run("/tp 200 64 0", "wait 60");
        assertEquals(1, e.getSurvivorState());
        s.run("wait 2");
        assertTrue(s.saw("[chat] Lost contact with " + e.getName().getString() + ". They were down."));
        assertEquals(2, e.getSurvivorState());
        // the owner offline for 100 ticks: settles, then greets them back
        s.run("/tp 0 64 0");
        SurvivorEntity f = survivor(Profession.MEDIC, 1.5, true);
        var list = s.server().getPlayerList();
        // Taking the player off the list acts as a logout; placeNewPlayer below acts as the
        // return.
        list.remove(s.player());
        // 102 ticks outlasts the 100 offline ticks named above by two.
        s.run("wait 102");
        assertEquals(2, f.getSurvivorState());
        list.placeNewPlayer(s.player());
        s.run("wait 1");
        // Only the opening of a quoted line is matched, since the greeting's words are not fixed.
        assertTrue(s.saw("[chat] " + f.getName().getString() + ": \""));
    }

    @Test
    void v18_partyOrdersFromTheWheel() {
        SurvivorEntity a = survivor(Profession.MILITARY, 1.5, true);
        SurvivorEntity b = survivor(Profession.MEDIC, 2.5, true);
        s.run("wait 20", "key party_orders", "wait 1", "click Defend");
        // Both recruits received the order, so the count is 2.
        assertTrue(s.saw("[actionbar] Order sent to 2."));
        assertEquals(SurvivorDuty.DEFEND, a.getDuty());
        assertEquals(1, b.getPartyOrder());
        assertTrue(s.saw("(dead_air:survivor/defend)"));
        // One tick clears the order cooldown; v18_orderRefusals shows a second order in the same
        // tick is refused.
        s.run("wait 1");
        order(0);
        assertEquals(SurvivorDuty.NONE, a.getDuty());
        assertEquals(0, b.getPartyOrder());
    }

    @Test
    void v18_orderRefusals() {
        // With no recruits yet, any order hits the empty-party refusal.
        order(0);
        assertTrue(s.saw("[chat] No one is following you."));
        SurvivorEntity a = survivor(Profession.MILITARY, 1.5, true);
        order(4);
        // Both orders go out in the same tick, so the second meets the cooldown and a's party
        // order stays 0.
        order(3);
        assertTrue(s.saw("[actionbar] Orders on cooldown."));
        assertEquals(0, a.getPartyOrder());
        s.run("wait 1");
        order(4);
        assertTrue(s.saw("[chat] No one can regroup yet."));
        a.hurt(s.level().damageSources().generic(), 100);
        s.run("wait 1");
        // The only member is downed, so the party as a whole cannot act.
        order(1);
        assertTrue(s.saw("[chat] Your whole party is down."));
        Config.survivorsEnabled = false;
        order(0);
        assertTrue(s.saw("[chat] Survivors are disabled on this server."));
    }

    @Test
    void v19_partySyncedToHud() {
        SurvivorEntity e = survivor(Profession.MEDIC, 1.5, true);
        // Cleared so the sync seen next was sent after recruiting.
        s.clearSent();
        s.run("wait 20");
        assertTrue(s.saw("[payload] dead_air:survivor_party_sync"));
        assertTrue(screen().contains("PARTY 1/4"), screen());
        assertEquals(1, uk.co.pririlix.dead_air.client.SurvivorPartyHud.loadedMemberCount());
        act(e, 4); // dismissed: one clearing sync, then none
        s.run("wait 20");
        assertFalse(screen().contains("PARTY"), screen());
        s.clearSent();
        s.run("wait 40");
        assertFalse(s.saw("survivor_party_sync"));
    }

    @Test
    void v20_logoutClearsOrderCooldown() {
        survivor(Profession.MILITARY, 1.5, true);
        // Starts the order cooldown. The logout and rejoin must clear it, or order(0) in the same
        // tick would be refused.
        order(1);
        var list = s.server().getPlayerList();
        list.remove(s.player());
        list.placeNewPlayer(s.player());
        order(0);
        assertFalse(s.saw("Orders on cooldown."));
    }

    @Test
    void v21_militaryDamageBonus() {
        SurvivorEntity m = survivor(Profession.MILITARY, 1.5, true);
        m.getIdentity().skillCombat = 5;
        Mob target = mob(EntityType.SKELETON, 5.5);
        target.hurt(s.level().damageSources().mobAttack(m), 5);
        // skillCombat 5 on a MILITARY survivor gives 5 * 1.12 * 1.1 = 6.16 damage, so the skeleton
        // drops from 20 to 13.84.
        assertEquals(20 - 5 * 1.12F * 1.1F, target.getHealth(), 0.01);
        // settled without a defend duty: no bonus
        act(m, 2);
        Mob other = mob(EntityType.SKELETON, 8.5);
        other.hurt(s.level().damageSources().mobAttack(m), 5);
        // Settled, the same hit stays at 5: 20 - 5 = 15, so neither multiplier applies.
        assertEquals(15, other.getHealth(), 0.01);
    }

    @Test
    void v22_killXpLevelsUp() {
        SurvivorEntity m = survivor(Profession.MILITARY, 1.5, true);
        m.getIdentity().skillCombat = 0;
        // Seven kills from combat skill 0 must reach level 2, which also raises combat skill to 1
        // and max health to 25.
        for (int i = 0; i < 7; i++) {
            mob(EntityType.SKELETON, 4.5).hurt(s.level().damageSources().mobAttack(m), 100);
        }
        assertTrue(s.saw("[actionbar] " + m.getIdentity().name + " reached level 2."));
        assertEquals(2, m.getIdentity().level);
        assertEquals(1, m.getIdentity().skillCombat);
        assertEquals(25.0F, m.getMaxHealth());
        // a downed killer earns nothing; the player's kill gives nearby members 4
        m.debugForceDowned();
        mob(EntityType.SKELETON, 4.5).hurt(s.level().damageSources().mobAttack(m), 100);
        // The expected 0 relies on xp being 0 after the level-up, so any gain from the downed kill
        // would show.
        assertEquals(0, m.getIdentity().xp);
        SurvivorEntity b = survivor(Profession.MEDIC, 2.5, true);
        int xp = b.getIdentity().xp;
        mob(EntityType.SKELETON, 4.5).hurt(s.level().damageSources().playerAttack(s.player()), 100);
        // b stands 2 blocks from the skeleton, near enough to get exactly 4 from the player's
        // kill.
        assertEquals(xp + 4, b.getIdentity().xp);
    }

    @Test
    void v23_followsAndFights() {
        SurvivorEntity e = survivor(Profession.MILITARY, 1.5, true);
        e.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // The player is now 12.5 blocks away; 80 ticks are given to close that to under 6.
        s.run("/tp 14 64 0", "wait 80");
        assertTrue(e.distanceTo(s.player()) < 6, "at " + e.position());
        Zombie z = mob(EntityType.ZOMBIE, 18.5);
        s.run("wait 100");
        // Either damage or a kill within 100 ticks passes.
        assertTrue(z.getHealth() < 20 || !z.isAlive());
    }

    @Test
    void v23_scavengerLeavesLootItsPackCannotTakeAndFollows() {
        SurvivorEntity e = survivor(Profession.SCAVENGER, 1.5, true);
        // Fills LOOT_PACK_SIZE - 1 slots with full stone stacks; the dirt takes the last slot, so
        // the apple has no room.
        for (int i = 1; i < SurvivorEntity.LOOT_PACK_SIZE; i++) {
            e.tryInsertLoot(new ItemStack(Items.STONE, 64));
        }
        e.tryInsertLoot(new ItemStack(Items.DIRT, 10)); // one slot not full, but of another item
        ItemEntity apple = new ItemEntity(s.level(), 3.5, 64, 2.5, new ItemStack(Items.APPLE));
        s.level().addFreshEntity(apple);
        s.run("/tp 14 64 0", "wait 80");
        assertTrue(e.distanceTo(s.player()) < 6, "at " + e.position());
        // The apple lies 2 blocks from the scavenger's start and must still be there after the
        // survivor follows the player away.
        assertTrue(apple.isAlive());
    }

    @Test
    void v24_monstersHuntSurvivors() {
        // The player leaves first, so the zombie can only target the survivor.
        s.run("/tp 200 64 0");
        SurvivorEntity e = survivor(Profession.CIVILIAN, 1.5, false);
        Zombie z = mob(EntityType.ZOMBIE, 6.5);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(z, s.level()));
        assertEquals(1, z.targetSelector.getAvailableGoals().stream()
                .filter(g -> g.getGoal().getClass().getSimpleName().equals("HuntSurvivorGoal")).count());
        s.run("wait 40");
        assertSame(e, z.getTarget());
    }

    @Test
    void v26_deathDropsPackAndLeavesRoster() {
        SurvivorEntity e = survivor(Profession.SCAVENGER, 1.5, true);
        e.tryInsertLoot(new ItemStack(Items.FLINT, 5));
        // /kill goes through a real death, unlike the discard below.
        s.run("/kill " + e.getId());
        assertTrue(s.saw("[chat] " + e.getName().getString() + " is dead."));
        assertEquals(0, SurvivorRoster.get(s.server()).count(s.player().getUUID()));
        // Searches within 3 blocks of the body for the flint from its pack.
        assertTrue(s.level().getEntitiesOfClass(ItemEntity.class, e.getBoundingBox().inflate(3),
                i -> i.getItem().is(Items.FLINT)).size() > 0);
        // a discarded one leaves the roster without a death line
        SurvivorEntity f = survivor(Profession.MEDIC, 2.5, true);
        // Cleared so e's death line cannot satisfy the check below.
        s.clearSent();
        f.discard();
        assertEquals(0, SurvivorRoster.get(s.server()).count(s.player().getUUID()));
        assertFalse(s.saw("is dead."));
    }
}
