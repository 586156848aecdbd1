// Stand-in for Minecraft's MinecraftServer: the single-player server; owns levels, players, data and the tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.DataLoader;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    @Nullable
    private static MinecraftServer runningServer;

    private final Path runDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private RegistryAccess registryAccess;
    private ServerAdvancementManager advancements;
    private ReloadableServerRegistries.Holder reloadableRegistries;
    private Commands commands;
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
    }

    // Stand-in convenience: the started server (set by start(), cleared by stop()), for the client and network stand-ins.
    @Nullable
    public static MinecraftServer running() {
        return runningServer;
    }

    // ---- lifecycle ----

    public void start() {
        if (running) {
            return;
        }
        runningServer = this;
        registryAccess = RegistryAccess.server();
        DataLoader.loadTags();
        reloadableRegistries = new ReloadableServerRegistries.Holder(DataLoader.resources("loot_table"));
        advancements = new ServerAdvancementManager(DataLoader.resources("advancement"));
        running = true;
        createLevel(Level.OVERWORLD);
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tickServer() {
        tickCount++;
        // haveTime always reports true here, whereas Minecraft passes a supplier that reflects how
        // much of the tick is left.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        runTasks();
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }

    public void stop() {
        if (!running) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        running = false;
        playerList.removeAll();
        for (ServerLevel level : getAllLevels()) {
            level.save();
        }
        playerList.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (runningServer == this) {
            runningServer = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }

    // ---- levels ----

    private ServerLevel createLevel(ResourceKey<Level> key) {
        ServerLevel level = new ServerLevel(this, key);
        levels.put(key, level);
        level.load();
        return level;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        ServerLevel level = levels.get(key);
        // The Nether and the End are created only when first asked for while running, so levelKeys
        // and getAllLevels may hold only the overworld. Minecraft creates every dimension at
        // startup.
        if (level == null && running && (key.equals(Level.NETHER) || key.equals(Level.END))) {
            level = createLevel(key);
        }
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    // ---- parts ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Path getRunDir() {
        return runDir;
    }

    // Stand-in: the world folder (<run>/world) that levels, saved data and advancements are written under.
    public Path getWorldDir() {
        return runDir.resolve("world");
    }

    // ---- tasks ----

    public void execute(Runnable task) {
        // Always queued until the next tickServer. Minecraft's server runs a task at once when
        // execute or submit is called on its own thread.
        tasks.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    private void runTasks() {
        List<Runnable> now = new ArrayList<>(tasks);
        tasks.clear();
        for (Runnable r : now) {
            r.run();
        }
    }

    // ---- misc ----

    public boolean isDedicatedServer() {
        return false;
    }

    public boolean isSingleplayer() {
        return true;
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Every profile gets level 4 here. Minecraft looks the profile up in the op list and gives
        // 0 to non-ops.
        return 4;
    }

    public CommandSourceStack createCommandSourceStack() {
        return CommandSourceStack.console(this);
    }
}
