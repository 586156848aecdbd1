/*
 * Boots one server with every supported compat mod, a config that turns broadcasts off and sets
 * survivorSupplyDays to 0, and a datapack tag reachable through the context class loader. It then
 * checks each module's effect: status lines, TaCZ guns on survivors and in loot, Radio Towers
 * plane wrecks, JourneyMap and Xaero waypoints, FTB Chunks claims, the horde hook, mod items in
 * supplies and auctions, and a module switched off in Config. Helpers build sites, spawn
 * survivors, set a base and read chest contents or "Signal fix" pins back from the sent output.
 * Because the world is shared, several tests clear sent output or unset the base so that later
 * tests start clean.
 */
package uk.co.pririlix.dead_air.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.corosus.zombieawareness.ZAUtil;
import com.radiotowers.entity.PlaneEntity;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import dev.ftb.mods.ftbchunks.api.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import journeymap.client.JourneymapClient;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.*;
import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.survivor.*;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity.Profession;
import xaero.common.XaeroMinimapSession;

/** Every compat module with its mod loaded (plus a datapack that fills a compat tag). */
class CompatModsPresentTest {
    static TestServer s;

    @BeforeAll
    static void boot() throws Exception {
        // A temporary game directory receives the config file before boot, so the server reads
        // these settings on its first load.
        Path dir = Files.createTempDirectory("dead_air");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/dead_air-common.toml"),
                "[broadcasts]\nbroadcastsEnabled = false\n[survivors]\nsurvivorSupplyDays = 0\n");
        // C15: a datapack filling a compat tag, on the classpath the data loader reads
        Path pack = Files.createTempDirectory("pack");
        Path tag = pack.resolve("data/dead_air/tags/item/compat/scavenge_food.json");
        Files.createDirectories(tag.getParent());
        // "replace": true drops every other entry of the tag, leaving echo_shard as the only
        // scavenge food. This is why later tests look for echo_shard in site chests, survivor
        // supplies and auction stock.
        Files.writeString(tag, "{\"replace\": true, \"values\": [\"minecraft:echo_shard\"]}");
        // Wraps the current context loader in a URLClassLoader over the pack directory, so
        // classpath lookups made through it can find the tag file; this has to happen before the
        // boot call below.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {pack.toUri().toURL()},
                Thread.currentThread().getContextClassLoader()));
        // Radio Towers is loaded but Immersive Aircraft is not, so crash sites use the plane wreck
        // and the status check expects immersive_aircraft to be missing.
        s = TestServer.boot(dir, "tacz", "journeymap", "xaerominimap", "ftbchunks", "zombieawareness", "radiotowers",
                "apocalyptic_world_engine", "cold_sweat", "toughasnails", "vehicle", "apocalypsenow");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    static String id(ItemStack st) {
        return BuiltInRegistries.ITEM.getKey(st.getItem()).toString();
    }

    /** Item ids per chest within r blocks of c. */
    static List<List<String>> chests(BlockPos c, int r) {
        List<List<String>> out = new ArrayList<>();
        // The box spans r blocks in x and z but a fixed −2 to +3 in y around c.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -2, -r), c.offset(r, 3, r))) {
            if (s.level().getBlockEntity(p) instanceof ChestBlockEntity ch) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < ch.getContainerSize(); i++) {
                    // Empty slots are skipped, so each inner list holds one id per filled slot,
                    // with repeats kept.
                    if (!ch.getItem(i).isEmpty()) ids.add(id(ch.getItem(i)));
                }
                out.add(ids);
            }
        }
        return out;
    }

    /** Every "Signal fix (kind): X x Z z." pin, in order. */
    static List<int[]> fixes(String kind) {
        List<int[]> xz = new ArrayList<>();
        // The kind is inserted into the pattern unescaped, so it must be a plain word such as
        // convoy or crash; coordinates may be negative.
        Pattern p = Pattern.compile("Signal fix \\(" + kind + "\\): X (-?\\d+) Z (-?\\d+)");
        // Reads all output sent since the last clear, so pins from earlier commands are included
        // unless the caller cleared first.
        for (String line : s.sent()) {
            Matcher m = p.matcher(line);
            if (m.find()) xz.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
        return xz;
    }

    static SurvivorEntity spawnSurvivor() {
        s.run("/dead_air survivor spawn");
        // Picks the survivor with the highest entity id within 8 blocks, taken as the one just
        // spawned.
        return s.level().getEntitiesOfClass(SurvivorEntity.class, new AABB(s.player().blockPosition()).inflate(8)).stream()
                .max((a, b) -> a.getId() - b.getId()).orElseThrow();
    }

    static void killHostiles() {
        for (String t : new String[] {"zombie", "husk", "skeleton", "pillager"}) {
            // The /kill selectors carry no range, so every entity of these types is removed,
            // wherever it is.
            s.run("/kill @e[type=minecraft:" + t + "]");
        }
    }

    /** A radio panel beside the player, made the base. */
    static BlockPos base() {
        // The panel goes two blocks east of the player's block position, and /deadair base set is
        // issued right after placing it.
        BlockPos panel = s.player().blockPosition().east(2);
        s.run("/setblock " + panel.getX() + " " + panel.getY() + " " + panel.getZ() + " radiotowers:radio_panel",
                "/deadair base set");
        return panel;
    }

    @Test
    void c1_statusListsLoadedModules() {
        s.run("/deadair compat status", "/deadair base status");
        for (String key : new String[] {"tacz", "journeymap", "xaero", "ftbchunks", "cold_sweat", "toughasnails",
                "vehicle", "horde"}) {
            // The module key is the failure message, so a failing run names the module that did
            // not report loaded+on.
            assertTrue(s.sent().stream().anyMatch(l -> l.startsWith("[chat]   " + key + " [") && l.contains("] loaded+on ")),
                    key);
        }
        // The horde module is expected to be backed by the zombieawareness mod.
        assertTrue(s.saw("  horde [zombieawareness] loaded+on"));
        assertTrue(s.saw("  immersive_aircraft [immersive_aircraft] missing"));
        assertTrue(s.saw("map: tacz=loaded+on, journeymap=loaded+on"));
    }

    @Test
    void c2_taczStarterGunsAndSurvivorShoots() {
        // military/scavenger starters carry TaCZ guns (a dozen survivors almost always include one)
        s.clearSent();
        // Runs the audit up to five times and stops at the first "{gun}" tag, because one audit of
        // a dozen survivors may include no armed starter.
        for (int i = 0; i < 5 && !s.saw("{gun}"); i++) s.run("/dead_air survivor audit");
        assertTrue(s.saw("main=item.tacz.modern_kinetic_gun {gun}"));

        killHostiles(); // and other survivors, so only the gunner fights
        // Discards every survivor within 64 blocks so that the only one left is the survivor
        // spawned next.
        s.level().getEntitiesOfClass(SurvivorEntity.class, new AABB(s.player().blockPosition()).inflate(64))
                .forEach(Entity::discard);
        SurvivorEntity survivor = spawnSurvivor();
        // A TaCZ gun with gun id ak47 and 30 rounds, put in the player's selected hotbar slot.
        ItemStack gun = GunItemBuilder.create().setId(ResourceLocation.parse("tacz:ak47")).setAmmoCount(30).build();
        s.player().getInventory().setItem(s.player().getInventory().selected, gun);
        // quick-equip, then talk and walk off (ends the spawn's conversation freeze)
        s.run("sneak on", "interact " + survivor.getId(), "sneak off", "interact " + survivor.getId(), "close",
                "/tp ~4 ~ ~"); // out of the line of fire
        // The held item's registry id is the generic TaCZ gun item, whatever gun id the stack
        // carries.
        assertEquals("tacz:modern_kinetic_gun", id(survivor.getMainHandItem()));
        // The zombie is spawned six blocks north of the survivor, inside its reach, then given 60
        // ticks to be engaged.
        Zombie zombie = EntityType.ZOMBIE.spawn(s.level(), survivor.blockPosition().north(6), MobSpawnType.EVENT);
        s.run("wait 60");
        assertTrue(IGunOperator.fromLivingEntity(survivor).isAiming());
        // Passes if the zombie died or lost health, and the next line requires the survivor to be
        // its last attacker.
        assertTrue(!zombie.isAlive() || zombie.getHealth() < zombie.getMaxHealth());
        assertSame(survivor, zombie.getLastHurtByMob());
    }

    /** Builds a site next to the player; returns its key position. */
    static BlockPos place(String kind) {
        s.run("/dead_air structures " + kind);
        // Same "key=x, y, z" parsing of the last sent line as in the mods-absent crash test.
        String[] k = s.sent().get(s.sent().size() - 1).replaceAll(".*key=", "").split(", ");
        return new BlockPos(Integer.parseInt(k[0]), Integer.parseInt(k[1]), Integer.parseInt(k[2]));
    }

    @Test
    void c4_c8_c12_c13_c15_crashSiteWreckAndModLoot() {
        BlockPos center = place("crash");
        // C13: a Radio Towers plane lies crashed as the wreck
        List<PlaneEntity> planes = s.level().getEntitiesOfClass(PlaneEntity.class, new AABB(center).inflate(2));
        assertEquals(1, planes.size());
        assertTrue(planes.get(0).isCrashed());
        assertTrue(planes.get(0).getPersistentData().getBoolean("DeadAirCrashWreck"));
        List<List<String>> chests = chests(center, 6);
        // Two chests: the crash loot chest and the separate vehicle parts chest.
        assertEquals(2, chests.size());
        List<String> all = chests.stream().flatMap(List::stream).toList();
        assertTrue(all.contains("tacz:modern_kinetic_gun"), all.toString()); // C4
        assertTrue(all.contains("apocalypsenow:bandage"), all.toString()); // C12
        assertTrue(all.contains("minecraft:echo_shard"), all.toString()); // C15: the datapack's tag
        // C8: a separate vehicle parts chest
        assertTrue(chests.stream().anyMatch(c -> !c.isEmpty() && c.stream().allMatch(i -> i.startsWith("vehicle:"))),
                chests.toString());
    }

    @Test
    void c5_c14_e1_sitesPinnedOnMapsAndPlacedByRoads() {
        s.clearSent();
        s.run("/deadair listener convoy", "wait 2");
        // The first convoy pin sent after the clear is used for the waypoint and road checks.
        int[] convoy = fixes("convoy").get(0);
        assertTrue(s.saw("[payload] dead_air:compat_waypoint"));
        // The JourneyMap waypoint must sit at the pin's x and z and be non-persistent, and the
        // Xaero one below must be temporary.
        assertTrue(JourneymapClient.getInstance().getClientAPI().getAllWaypoints().stream().anyMatch(w ->
                w.getName().equals("Refugee Convoy") && w.getPosition().getX() == convoy[0]
                        && w.getPosition().getZ() == convoy[1] && !w.isPersistent()));
        assertTrue(XaeroMinimapSession.getCurrentSession().getWaypointsManager().getWaypoints().stream().anyMatch(w ->
                w.getName().equals("Refugee Convoy") && w.getX() == convoy[0] && w.getZ() == convoy[1]
                        && w.isTemporary()));
        // C14: the convoy sits on an AWE road (x=0 or z=0); other sites keep 40 blocks off roads
        assertTrue(convoy[0] == 0 || convoy[1] == 0, convoy[0] + " " + convoy[1]);
        // Eight plane listeners give eight crash pins; each must lie more than 40 blocks from both
        // road axes, for example X 55 Z −62 passes while X 55 Z 12 fails.
        for (int i = 0; i < 8; i++) s.run("/deadair listener plane");
        s.run("wait 2");
        List<int[]> crashes = fixes("crash");
        assertEquals(8, crashes.size());
        for (int[] c : crashes) assertTrue(Math.abs(c[0]) > 40 && Math.abs(c[1]) > 40, c[0] + " " + c[1]);
        // Xaero: a new waypoint of the same name replaces the old one
        assertEquals(List.of(crashes.get(7)[0]), XaeroMinimapSession.getCurrentSession().getWaypointsManager().getWaypoints()
                .stream().filter(w -> w.getName().equals("Crash Site")).map(w -> w.getX()).toList());
    }

    @Test
    void b1_c5_c6_baseClaimedMarkedAndSitesKeepOff() {
        s.clearSent();
        s.run("/deadair listener plane");
        int[] site = fixes("crash").get(0);
        s.clearSent();
        // Teleporting onto the pending crash site puts the base, and so its claims, over that
        // site.
        s.run("/tp " + site[0] + " 64 " + site[1]);
        BlockPos panel = base();
        s.run("wait 2");
        assertTrue(s.saw("Base set at " + panel.toShortString()));
        assertTrue(s.saw("[payload] dead_air:compat_waypoint"));
        assertTrue(JourneymapClient.getInstance().getClientAPI().getAllWaypoints().stream().anyMatch(w ->
                w.getName().equals("Dead Air Base") && w.getPosition().equals(panel)));
        assertTrue(XaeroMinimapSession.getCurrentSession().getWaypointsManager().getWaypoints().stream().anyMatch(w ->
                w.getName().equals("Dead Air Base") && w.getX() == panel.getX() && w.getZ() == panel.getZ()));
        // C6: 5x5 chunks claimed around the panel, its own chunk force-loaded
        List<ClaimedChunk> claims = FTBChunksAPI.api().getManager().getAllClaimedChunks().stream()
                .filter(c -> Math.abs(c.getPos().x() - (panel.getX() >> 4)) <= 2
                        && Math.abs(c.getPos().z() - (panel.getZ() >> 4)) <= 2).toList();
        assertEquals(25, claims.size());
        assertTrue(claims.stream().anyMatch(c -> c.isForceLoaded() && c.getPos().x() == panel.getX() >> 4
                && c.getPos().z() == panel.getZ() >> 4));
        // the pending site inside the claims moves off them when the player comes near
        s.run("wait 40");
        assertTrue(s.saw("The signal drifted. New fix:"));
        s.run("/deadair base unset", "/tp 0 64 0");
    }

    @Test
    void b6_c7_raidGrowsAndCallsTheHordeHook() {
        BlockPos panel = base();
        s.clearSent();
        s.run("/deadair listener baseattack");
        assertTrue(s.saw("BASE UNDER ATTACK. 9 hostiles inbound.")); // 6 -> max(6 + 3, 6 * 1.5)
        // The horde hook must have received the panel position as its target.
        assertTrue(ZAUtil.calls().contains(panel));
        // Counts zombies within 17 blocks of the panel that do not carry the DeadAirBaseAttack
        // flag.
        assertTrue(s.level().getEntitiesOfClass(Zombie.class, new AABB(panel).inflate(17),
                z -> !z.getPersistentData().getBoolean("DeadAirBaseAttack")).size() >= 8);
        // Removes the raid and unsets the base so later tests see neither.
        killHostiles();
        s.run("/deadair base unset");
    }

    /** Collects a settled survivor's supplies through the dialogue screen; returns the item ids received. */
    static List<String> supplies(Profession profession) {
        SurvivorEntity survivor = spawnSurvivor();
        survivor.setProfession(profession);
        // Clearing the inventory first means the returned ids come only from these supplies.
        s.player().getInventory().clearContent();
        s.run("interact " + survivor.getId(), "click Settle here", "interact " + survivor.getId(),
                "click Collect supplies", "close");
        assertTrue(s.saw(survivor.getName().getString() + " hands over supplies."));
        List<String> got = new ArrayList<>();
        for (ItemStack st : s.player().getInventory().items) {
            if (!st.isEmpty()) got.add(id(st));
        }
        return got;
    }

    @Test
    void c4_c10_c11_c12_survivorSuppliesCarryModItems() {
        List<String> medic = supplies(Profession.MEDIC);
        // Medic supplies need a Cold Sweat fur item, a Tough As Nails item and an Apocalypse Now
        // bandage.
        assertTrue(medic.stream().anyMatch(i -> i.startsWith("cold_sweat:fur_")), medic.toString()); // C10
        assertTrue(medic.stream().anyMatch(i -> i.startsWith("toughasnails:")), medic.toString()); // C11
        assertTrue(medic.contains("apocalypsenow:bandage"), medic.toString()); // C12
        List<String> military = supplies(Profession.MILITARY);
        assertTrue(military.contains("tacz:modern_kinetic_gun"), military.toString()); // C4
        assertTrue(military.stream().anyMatch(i -> i.startsWith("toughasnails:")), military.toString());
        // Echo shard comes from the datapack tag set up in boot.
        assertTrue(military.contains("minecraft:echo_shard"), military.toString()); // scavenge food
    }

    @Test
    void c4_c10_c11_c12_auctionStocksModItems() {
        s.run("/dead_air structures auction");
        AuctionBrokerEntity broker = s.level().getEntitiesOfClass(AuctionBrokerEntity.class,
                new AABB(s.player().blockPosition()).inflate(48)).get(0);
        List<String> sold = broker.getOffers().stream().map(o -> id(o.getResult())).toList();
        for (String want : new String[] {"tacz:modern_kinetic_gun", "cold_sweat:", "toughasnails:", "minecraft:echo_shard"}) {
            // Each wanted entry is matched as a prefix of an offer's result id, so "cold_sweat:"
            // accepts any Cold Sweat item.
            assertTrue(sold.stream().anyMatch(i -> i.startsWith(want)), want + " " + sold);
        }
        // Discarding the broker keeps a later lookup that takes the first broker in range from
        // finding this one.
        broker.discard();
    }

    @Test
    void c1_c2_switchedOffModuleIsOffAndInert() {
        // Switches the TaCZ module off through the static Config flag while the server runs; the
        // finally block turns it back on even if an assertion fails, since the server is shared.
        Config.compatTacz = false;
        try {
            s.clearSent();
            s.run("/deadair compat status", "/dead_air survivor audit");
            assertTrue(s.saw("  tacz [tacz] off "));
            assertTrue(s.saw("guns=0 "));
        } finally {
            Config.compatTacz = true;
        }
    }

    @Test
    void c10_c12_convoySurvivorsWearModGearAndChestsGetFood() {
        Set<String> worn = new HashSet<>();
        // Builds up to twelve convoys and stops once both Cold Sweat and Apocalypse Now armour
        // have been seen on survivors.
        for (int i = 0; i < 12 && worn.size() < 2; i++) {
            BlockPos key = place("convoy");
            // Every convoy must put echo_shard, the datapack's scavenge food, in some chest within
            // 8 blocks of its key.
            assertTrue(chests(key, 8).stream().anyMatch(c -> c.contains("minecraft:echo_shard"))); // site chests
            for (SurvivorEntity e : s.level().getEntitiesOfClass(SurvivorEntity.class,
                    new AABB(s.player().blockPosition()).inflate(64))) {
                for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    String ns = BuiltInRegistries.ITEM.getKey(e.getItemBySlot(slot).getItem()).getNamespace();
                    if (ns.equals("cold_sweat") || ns.equals("apocalypsenow")) worn.add(ns);
                }
            }
        }
        assertEquals(2, worn.size(), worn.toString());
    }
}
