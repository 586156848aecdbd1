// Stand-in for Minecraft's server Main: the dev server that loads the mod, starts a world with one operator player and reads commands and host verbs from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.network.PacketDistributor;

public final class Main {
    private static volatile boolean console;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private Main(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Prints one line the player or console was sent (a no-op sink outside the console). */
    public static void print(String line) {
        if (console) {
            System.out.println(line);
        }
    }

    /** Loads the mods, starts the server on {@code runDir} and logs in the operator player "Dev" with its client. */
    public static Main boot(Path runDir, Set<String> otherMods) {
        Bootstrap.bootStrap();
        ModLoader.loadMods(runDir, otherMods);
        MinecraftServer server = new MinecraftServer(runDir);
        server.start();
        ServerLevel level = server.overworld();
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.moveTo(0.5, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0),
                0.5, 0.0F, 0.0F);
        PacketDistributor.localServerPlayer = () -> player;
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.start(player);
        return new Main(server, player);
    }

    /** One game tick: the server, then the in-process client. */
    public void tick() {
        server.tickServer();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.tick();
        }
    }

    /** Stops the client, then the server: as in the host, its stopping event fires before the player is logged out. */
    public void stop() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.stop();
        }
        server.stop();
    }

    /** Runs one console line: a command (starting with '/') or a host verb. Returns false on {@code stop}. */
    public boolean exec(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) {
            return true;
        }
        if (w[0].startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
            return true;
        }
        ServerLevel level = player.serverLevel();
        try {
            switch (w[0]) {
                case "wait" -> {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) {
                        tick();
                    }
                }
                case "use" -> {
                    // As in the game, the client uses the item first (a GUI may open there), then the server.
                    Minecraft mc = Minecraft.getInstance();
                    if (mc != null && mc.player != null) {
                        mc.player.getMainHandItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
                    }
                    player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
                }
                case "useon" -> {
                    BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                    player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
                }
                case "interact" -> {
                    Entity target = entity(level, w[1]);
                    if (target != null) {
                        player.interactOn(target, InteractionHand.MAIN_HAND);
                    }
                }
                case "attack" -> {
                    Entity target = entity(level, w[1]);
                    if (target != null) {
                        player.attack(target);
                    }
                }
                case "craft" -> {
                    ItemStack crafted = RecipeManager.craft(player,
                            BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1])));
                    out(crafted.isEmpty() ? "Nothing to craft: no recipe for " + w[1] + " with what Dev carries."
                            : "Crafted " + crafted.getCount() + " " + w[1]);
                }
                case "sneak" -> player.setShiftKeyDown("on".equals(w[1]));
                case "select" -> player.getInventory().selected = Integer.parseInt(w[1]);
                case "screen" -> ClientHooks.renderScreenText().forEach(Main::out);
                case "click" -> {
                    if (!ClientHooks.click(line.trim().substring(5).trim())) {
                        out("No such button. Buttons: " + ClientHooks.buttons());
                    }
                }
                case "key" -> {
                    if (!ClientHooks.pressKey(w[1])) {
                        out("No such key.");
                    }
                }
                case "close" -> {
                    ClientHooks.closeScreen();
                    player.closeContainer();
                }
                case "stop" -> {
                    return false;
                }
                default -> out("Unknown verb. Commands start with '/'; verbs: wait N, use, useon X Y Z, interact ID,"
                        + " attack ID, craft ITEM, sneak on|off, select SLOT, screen, click LABEL, key NAME, close, stop");
            }
        } catch (RuntimeException e) {
            out("Bad input: " + e);
        }
        return true;
    }

    /** An entity by numeric id, or the nearest entity of a type id such as dead_air:survivor. */
    private Entity entity(ServerLevel level, String idOrType) {
        Entity found;
        if (idOrType.matches("\\d+")) {
            found = level.getEntity(Integer.parseInt(idOrType));
        } else {
            ResourceLocation type = ResourceLocation.parse(idOrType);
            List<Entity> all = level.getEntitiesOfClass(Entity.class, new AABB(player.blockPosition()).inflate(64),
                    e -> type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) && e != player);
            found = all.stream().min((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)))
                    .orElse(null);
        }
        if (found == null) {
            out("No such entity: " + idOrType);
        }
        return found;
    }

    private static void out(String line) {
        System.out.println(line);
    }

    /**
     * The game's server entry point parses options such as --nogui, --world and --port and starts
     * a dedicated server; this one reads only --mods and --dir, ignores other arguments, and runs
     * the console loop on the calling thread.
     */
    public static void main(String[] args) throws Exception {
        Path runDir = Path.of("run");
        Set<String> mods = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            if ("--mods".equals(args[i]) && i + 1 < args.length) {
                for (String id : args[++i].split(",")) {
                    if (!id.isBlank()) {
                        mods.add(id.trim());
                    }
                }
            } else if ("--dir".equals(args[i]) && i + 1 < args.length) {
                runDir = Path.of(args[++i]);
            }
        }
        console = true;
        Main main = boot(runDir, mods);
        out("Dev server ready: player Dev at " + main.player.blockPosition().toShortString()
                + ". Type /commands or verbs; 'stop' to end.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!main.exec(line)) {
                break;
            }
        }
        main.stop();
        out("Server stopped.");
        System.exit(0);
    }
}
