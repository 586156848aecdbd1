package uk.co.pririlix.dead_air.broadcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;

/**
 * Server-wide (one Overworld SavedData) broadcast state, keyed by player UUID.
 * Tracks how far each player has progressed through the broadcast story.
 */
public class BroadcastProgress extends SavedData {

    /**
     * This is the saved-data file name. Renaming it means existing saves are no longer found.
     */
    private static final String DATA_NAME = "dead_air_broadcast_progress";

    /**
     * Entries are created on demand by get(UUID).
     */
    private final Map<UUID, PlayerProgress> players = new HashMap<>();
    /** Server-wide hidden story frequency (-1 until picked). */
    private float hiddenFrequency = -1F;

    /** Per-player story progress. Plain fields - mutate and call {@link #setDirty()}. */
    public static final class PlayerProgress {
        /** Story arc stage, 0 = not started. */
        public int stage = StoryStage.NONE;
        /** Transmissions decoded so far. */
        public int decodedCount = 0;
        /** Relay positions the player has found. */
        public final List<BlockPos> relaysFound = new ArrayList<>();
        /** The relay currently being hunted. */
        public BlockPos targetRelay = null;
        /** Whether the player survived the first encounter. */
        public boolean firstEncounterSurvived = false;
        /** Whether boss mode has been unlocked. */
        public boolean bossModeUnlocked = false;
        /** Whether the final boss has been defeated. */
        public boolean finalDefeated = false;
        /** Game day the next scheduled broadcast is due. */
        public long nextBroadcastDay = -1;
        /** True once the current stage's script has been queued. */
        public boolean storyQueued = false;
        /** True once the breaker hint has been delivered. */
        public boolean breakerHinted = false;
        /** Keys of proximity beats already injected. */
        public final Set<String> proximityInjected = new HashSet<>();
        /** Hunt proximity one-shots already played. */
        public final Set<String> huntVoPlayed = new HashSet<>();
        /** Proximity prompt key -> game time when that prompt may fire again. */
        public final Map<String, Long> proximityPromptCooldownUntil = new HashMap<>();
        /** Day counters for repeatable dynamic events (-1 = never). */
        public long lastBaseAttackDay = -1;
        public long lastAuctionDay = -1L;
        public long lastConvoyDay = -1L;
        public long lastMissingDay = -1L;
        public long lastPlaneDay = -1L;
        /** Whether the pirate FM hint has been heard. */
        public boolean pirateFmHeard = false;
        /** Current distress-call survivor (optional). */
        @Nullable
        public UUID missingSurvivorId = null;

        /**
         * Keys here must match load(). target and missingSurvivor are written only when set, and
         * load() checks for them with contains and hasUUID.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putInt("stage", stage);
            t.putInt("decoded", decodedCount);
            ListTag found = new ListTag();
            // Each BlockPos is stored packed into a single long.
            for (BlockPos p : relaysFound) found.add(LongTag.valueOf(p.asLong()));
            t.put("relays", found);
            if (targetRelay != null) t.putLong("target", targetRelay.asLong());
            t.putBoolean("firstSurvived", firstEncounterSurvived);
            t.putBoolean("bossMode", bossModeUnlocked);
            t.putBoolean("finalDefeated", finalDefeated);
            t.putLong("nextDay", nextBroadcastDay);
            t.putBoolean("queued", storyQueued);
            t.putBoolean("breakerHinted", breakerHinted);
            ListTag injected = new ListTag();
            for (String key : proximityInjected) injected.add(StringTag.valueOf(key));
            t.put("proxInjected", injected);
            ListTag vo = new ListTag();
            for (String key : huntVoPlayed) vo.add(StringTag.valueOf(key));
            t.put("huntVo", vo);
            CompoundTag cool = new CompoundTag();
            for (var e : proximityPromptCooldownUntil.entrySet()) {
                // Prompt keys become the tag keys of the compound.
                cool.putLong(e.getKey(), e.getValue());
            }
            t.put("proxPromptCd", cool);
            t.putLong("lastBaseAttack", lastBaseAttackDay);
            t.putLong("lastAuction", lastAuctionDay);
            t.putLong("lastConvoy", lastConvoyDay);
            t.putLong("lastMissing", lastMissingDay);
            t.putLong("lastPlane", lastPlaneDay);
            t.putBoolean("pirateFm", pirateFmHeard);
            if (missingSurvivorId != null) t.putUUID("missingSurvivor", missingSurvivorId);
            return t;
        }

        static PlayerProgress load(CompoundTag t) {
            PlayerProgress p = new PlayerProgress();
            // Missing int and boolean keys read back as 0 and false, so older saves get the field
            // defaults.
            p.stage = t.getInt("stage");
            p.decodedCount = t.getInt("decoded");
            ListTag found = t.getList("relays", net.minecraft.nbt.Tag.TAG_LONG);
            for (int i = 0; i < found.size(); i++) {
                // This cast holds because getList only returns entries when the list holds long
                // tags; otherwise it returns an empty list.
                p.relaysFound.add(BlockPos.of(((LongTag) found.get(i)).getAsLong()));
            }
            if (t.contains("target")) p.targetRelay = BlockPos.of(t.getLong("target"));
            p.firstEncounterSurvived = t.getBoolean("firstSurvived");
            p.bossModeUnlocked = t.getBoolean("bossMode");
            p.finalDefeated = t.getBoolean("finalDefeated");
            // Day fields use contains so a missing key gives -1 ("never") instead of 0, which
            // would be a real day.
            p.nextBroadcastDay = t.contains("nextDay") ? t.getLong("nextDay") : -1;
            p.storyQueued = t.getBoolean("queued");
            p.breakerHinted = t.getBoolean("breakerHinted");
            ListTag injected = t.getList("proxInjected", net.minecraft.nbt.Tag.TAG_STRING);
            for (int i = 0; i < injected.size(); i++) p.proximityInjected.add(injected.getString(i));
            ListTag vo = t.getList("huntVo", net.minecraft.nbt.Tag.TAG_STRING);
            for (int i = 0; i < vo.size(); i++) p.huntVoPlayed.add(vo.getString(i));
            CompoundTag cool = t.getCompound("proxPromptCd");
            for (String key : cool.getAllKeys()) {
                p.proximityPromptCooldownUntil.put(key, cool.getLong(key));
            }
            p.lastBaseAttackDay = t.contains("lastBaseAttack") ? t.getLong("lastBaseAttack") : -1L;
            p.lastAuctionDay = t.contains("lastAuction") ? t.getLong("lastAuction") : -1L;
            p.lastConvoyDay = t.contains("lastConvoy") ? t.getLong("lastConvoy") : -1L;
            p.lastMissingDay = t.contains("lastMissing") ? t.getLong("lastMissing") : -1L;
            p.lastPlaneDay = t.contains("lastPlane") ? t.getLong("lastPlane") : -1L;
            p.pirateFmHeard = t.getBoolean("pirateFm");
            if (t.hasUUID("missingSurvivor")) p.missingSurvivorId = t.getUUID("missingSurvivor");
            return p;
        }
    }

    /**
     * Player keys that are not valid UUIDs are skipped rather than failing the whole load.
     */
    public static BroadcastProgress load(CompoundTag nbt) {
        BroadcastProgress progress = new BroadcastProgress();
        // A missing value gives the -1 sentinel, so getHiddenFrequency picks a new one.
        progress.hiddenFrequency = nbt.contains("hiddenFrequency")
                ? nbt.getFloat("hiddenFrequency") : -1F;
        CompoundTag list = nbt.getCompound("players");
        for (String key : list.getAllKeys()) {
            try {
                progress.players.put(UUID.fromString(key), PlayerProgress.load(list.getCompound(key)));
            } catch (IllegalArgumentException ignored) {
                // bad UUID key, skip
            }
        }
        return progress;
    }

    /** {@link SavedData} load hook — delegates to the NBT-only loader. */
    public static BroadcastProgress load(CompoundTag nbt, HolderLookup.Provider provider) {
        return load(nbt);
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        // Always written, even while still at -1.
        nbt.putFloat("hiddenFrequency", hiddenFrequency);
        CompoundTag list = new CompoundTag();
        for (var e : players.entrySet()) {
            list.put(e.getKey().toString(), e.getValue().save());
        }
        nbt.put("players", list);
        return nbt;
    }

    public PlayerProgress get(UUID player) {
        // Creating an entry here does not mark the data dirty. Callers must call setDirty() after
        // they change anything.
        return players.computeIfAbsent(player, k -> new PlayerProgress());
    }

    /** Forget a player's story state so the arc can replay. */
    public void reset(UUID player) {
        players.remove(player);
        setDirty();
    }

    /** All per-player story entries. */
    public Set<Map.Entry<UUID, PlayerProgress>> entries() {
        // This is a live view of the map. Changes made through it do not mark the data dirty.
        return players.entrySet();
    }

    /**
     * Server-wide hidden station frequency. Picked at random the first time it
     * is needed and remembered thereafter.
     */
    public float getHiddenFrequency(RandomSource random) {
        // Any value below 88, including -1, counts as unset. So a freq below 88 passed to
        // setHiddenFrequency is replaced on the next read.
        if (hiddenFrequency < 88F) {
            hiddenFrequency = pickHiddenFrequency(random);
            setDirty();
        }
        return hiddenFrequency;
    }

    public void setHiddenFrequency(float freq) {
        this.hiddenFrequency = freq;
        setDirty();
    }

    /** Pick a random frequency that is not close to any registered station. */
    private static float pickHiddenFrequency(RandomSource random) {
        // Try random 0.1-step frequencies in 88.5..108.5; fall back to 108.7 if all clash.
        for (int attempt = 0; attempt < 200; attempt++) {
            // Gives 88.5 up to but not including 108.5. For example, nextFloat 0.37 gives 88.5 +
            // 7.4 = 95.9, already on a 0.1 step.
            float f = 88.5F + random.nextFloat() * 20F;
            f = Math.round(f * 10F) / 10F;
            boolean clash = false;
            for (RadioStation station : StationRegistry.getAllStations()) {
                // Clash means within 0.6 of a station. A station at 95.5 rules out 95.0 through
                // 96.0.
                if (Math.abs(station.getFrequency() - f) < 0.6F) { clash = true; break; }
            }
            if (!clash) return f;
        }
        // The fallback is not checked against any station.
        return 108.7F;
    }

    public static BroadcastProgress get(MinecraftServer server) {
        // Returns null when there is no server or no overworld, so callers must handle null.
        if (server == null) return null;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return null;
        // BroadcastProgress::load resolves to the two-argument overload. The null data-fix type
        // means saved data is never upgraded.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BroadcastProgress::new, BroadcastProgress::load, null),
                DATA_NAME);
    }
}
