/*
 * Implements a recruitable survivor mob whose behaviour is driven on the server by its state
 * (stranded, following, settled), a duty, a party order and a synched downed flag. Player input
 * arrives through mobInteract, which revives, equips or opens a dialogue screen, and through
 * handleAction, which applies recruit, follow, settle, defend, patrol, heal, train and similar
 * requests to the owner, home, duty and order fields. Each server tick runs conversation timing,
 * the downed countdown or revive, combat dismounting and party bookkeeping. The goals added in
 * registerGoals read those same fields to choose between fleeing, healing, shooting, melee,
 * scavenging, following, defending, patrolling and idling at camp spots. For owned survivors, hurt
 * and die turn lethal hits into a downed state that ends in revival or a forced bleed-out, after
 * which die and remove clear roster and broadcast records.
 */
package uk.co.pririlix.dead_air.survivor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.advancement.DeadAirAdvancements;
import uk.co.pririlix.dead_air.api.DeadAirAPI;
import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.base.PlayerBaseStorage;
import uk.co.pririlix.dead_air.block.DeadAirBlocks;
import uk.co.pririlix.dead_air.broadcast.BaseAttackManager;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.PendingSites;
import uk.co.pririlix.dead_air.commands.DeadAirSurvivorCommand;
import uk.co.pririlix.dead_air.compat.ApocalypseLootCompat;
import uk.co.pririlix.dead_air.compat.ColdSweatCompat;
import uk.co.pririlix.dead_air.compat.GunLootCompat;
import uk.co.pririlix.dead_air.compat.SurvivorGunCompat;
import uk.co.pririlix.dead_air.compat.ToughAsNailsCompat;
import uk.co.pririlix.dead_air.entity.SeatEntity;
import uk.co.pririlix.dead_air.menu.SurvivorEquipmentMenu;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.SurvivorActionPacket;
import uk.co.pririlix.dead_air.net.SurvivorScreenPacket;
import uk.co.pririlix.dead_air.radio.RadioManager;

/**
 * Extends PathfinderMob for its navigation, goal selectors and home restriction (restrictTo,
 * clearRestriction), which settling, defending and patrolling all rely on.
 */
public class SurvivorEntity extends PathfinderMob {
    /**
     * Values held in DATA_STATE and saved under SurvivorState. setSurvivorState rewrites a
     * FOLLOWING request as SETTLED for pilots, so a pilot set through it never follows.
     */
    public static final int STRANDED = 0;
    public static final int FOLLOWING = 1;
    public static final int SETTLED = 2;

    /**
     * Slot count of lootPack. Saving records each slot index as one byte, and loading drops any
     * index at or above this size.
     */
    public static final int LOOT_PACK_SIZE = 9;

    /**
     * Ordinals, not ids, are what is synched and saved, so reordering the constants reassigns
     * every stored profession. The id strings feed skin keys, loot table paths, dialogue keys and
     * profession translation keys.
     */
    public enum Profession {
        SCAVENGER("scavenger"),
        MEDIC("medic"),
        RADIO_OPERATOR("radio_operator"),
        PILOT("pilot"),
        MILITARY("military"),
        CIVILIAN("civilian");

        public final String id;

        Profession(String id) {
            this.id = id;
        }

        /**
         * Maps a stored ordinal back to a constant, wrapping out-of-range values with floorMod.
         * With six constants, 7 gives MEDIC and -1 gives CIVILIAN, so corrupt data never throws.
         */
        static Profession byIndex(int index) {
            Profession[] values = values();
            return values[Math.floorMod(index, values.length)];
        }

        /**
         * Every profession except PILOT; initRandom draws from this pool when includePilot is
         * false.
         */
        static Profession[] fieldPool() {
            return new Profession[]{SCAVENGER, MEDIC, RADIO_OPERATOR, MILITARY, CIVILIAN};
        }
    }

    /**
     * Synched so clients can read profession, state, duty, appearance and the downed flag.
     * Defaults are set in defineSynchedData, and values set on the server are sent to clients.
     */
    private static final EntityDataAccessor<Integer> DATA_PROFESSION = SynchedEntityData.defineId(SurvivorEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(SurvivorEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DUTY = SynchedEntityData.defineId(SurvivorEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_GENDER = SynchedEntityData.defineId(SurvivorEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(SurvivorEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_DOWNED = SynchedEntityData.defineId(SurvivorEntity.class,
            EntityDataSerializers.BOOLEAN);

    /**
     * 90 seconds at 20 ticks per second, i.e. 1800 ticks of being downed before tickDownedLogic
     * calls bleedOut.
     */
    private static final int BLEED_OUT_TICKS = 20 * 90;
    /**
     * Ticks a nearby helper must accumulate to revive: 60 ticks, about 3 seconds. Progress is
     * shown as reviveProgress * 100 / 60, so 30 ticks reads as 50%.
     */
    private static final int REVIVE_TICKS = 60;

    /**
     * UUID of the recruiting player; null means unowned. isInParty, roster updates, friendly-fire
     * filtering in hurt and in the retaliation goal, and every owner-only action in handleAction
     * key off this value.
     */
    @Nullable
    private UUID owner;
    /**
     * Set by initRandom and kept across saves under the Caller tag.
     */
    @Nullable
    private UUID caller;

    /**
     * Anchor for restrictTo while SETTLED and the search origin for camp idle spots; homeRange is
     * the restriction radius. It is null after dismissing, after markMissingAt, and before a first
     * settle.
     */
    @Nullable
    private BlockPos home;
    private int homeRange = 16;
    /**
     * Day number of the last supply collection; -1 means the timer never started. Settling sets it
     * to the current day only the first time, and supplyReady requires it to be non-negative.
     */
    private long lastSupplyDay = -1;

    private final SurvivorIdentity identity = new SurvivorIdentity();
    /**
     * True once an identity has been rolled or loaded, so that finalizeSpawn does not roll a
     * second one over it.
     */
    private boolean identityRolled;

    /**
     * Position that a DEFEND duty holds. DefendGoal walks back to it, and tickPartyAi uses it as
     * the centre of the 12-block hold radius.
     */
    @Nullable
    private BlockPos defendPos;
    /**
     * Waypoints appended by PATROL_ADD, in order. PatrolGoal cycles through them using
     * patrolIndex, which wraps with floorMod.
     */
    private final List<BlockPos> patrol = new ArrayList<>();
    private int patrolIndex;
    /**
     * Ticks until SurvivorGunGoal fires again. start sets it to 8, and each shot resets it to 12,
     * or to 25 for a cautious survivor.
     */
    private int gunCooldown;
    /**
     * Set by markMissingAt. clearMissing resets it and removes the owner's matching broadcast
     * record; the flag is sent to the dialogue screen and selects the missing line for the owner.
     */
    private boolean missing;

    /**
     * Ticks spent downed, compared against BLEED_OUT_TICKS; it is reset both on entering and on
     * leaving the downed state.
     */
    private int downedTicks;
    /**
     * Revive progress toward REVIVE_TICKS. It rises by one per tick while the helper stays close
     * and decays otherwise.
     */
    private int reviveProgress;
    /**
     * Player UUID set only when the owner interacts with the downed survivor. tickDownedLogic
     * advances the revive only while that player is alive and within 3.5 blocks.
     */
    @Nullable
    private UUID reviveHelper;

    /**
     * Counts down once per server tick. A revive sets it to 900 ticks (45 s) and a heal to 1200
     * ticks (60 s); while positive it blocks both medic support and tryMedicHeal.
     */
    private int healCooldownTicks;

    /**
     * Scavenger inventory filled by tryInsertLoot. It is handed to the owner on dismiss or
     * training and dropped on the ground on death.
     */
    private final SimpleContainer lootPack = new SimpleContainer(LOOT_PACK_SIZE);

    /**
     * When true, hurt lets a downed survivor take real damage and die skips its downed
     * interception. bleedOut sets it only around its own lethal hit.
     */
    private boolean forceRealDeath;
    /**
     * Suppresses the died chat message in die, because bleedOut has already sent its own bleed-out
     * message.
     */
    private boolean skipDeathChat;

    // Party orders: 0 follow, 1 defend, 2 attack, 3 retreat
    private int partyOrder = SurvivorParty.ORDER_FOLLOW;
    /**
     * While positive, the survivor will not fight, scavenge or run FollowOwnerGoal, and
     * tickPartyAi walks it back toward the owner. Only tickPartyAi counts it down, and
     * beginRetreat only ever raises it.
     */
    private int retreatTicks;
    /**
     * Consecutive ticks with the owner absent or too far away. Reaching the limits in tickPartyAi
     * or tickDownedAbandonCheck calls markLostFromParty, which resets it.
     */
    private int lostFarTicks;
    /**
     * Set when the survivor is lost from the party. tickPartyAi clears it and sends a reunion line
     * once the owner comes within 10 blocks.
     */
    private boolean pendingReunion;
    /**
     * Game time before which tryRegroup refuses. It is package-private and not saved, so it resets
     * to zero on reload.
     */
    long regroupCooldownUntil;

    /**
     * Player currently in dialogue, plus the ticks remaining. isInConversation needs both, and
     * every beginConversation restarts the timer at 600 ticks (30 s).
     */
    @Nullable private UUID talkingTo;
    private int talkingTicks;

    /**
     * Camp idle spot this survivor currently holds. countCampIdleClaims reads it from other
     * survivors to enforce per-spot caps; it is not saved.
     */
    @Nullable private BlockPos campIdleClaim;
    /**
     * Up to 4 survivors may claim one fire; tryClaimCampIdle caps chairs and sleep spots at 1.
     */
    private static final int FIREPIT_IDLE_CAP = 4;

    /**
     * Records that beginConversation itself turned AI off, so ending a conversation re-enables AI
     * only when this class disabled it. It is saved, so a reload can restore AI on the next tick.
     */
    private boolean conversationPausedAi;

    /**
     * Number of iron ingots consumed from the player per training.
     */
    private static final int TRAIN_COST_IRON = 16;
    /**
     * 20 * 60 * 10 = 12000 ticks, ten minutes of game time. It is stored per player, not per
     * survivor.
     */
    private static final int TRAIN_COOLDOWN_TICKS = 20 * 60 * 10;

    /**
     * Survivors are made persistent (removeWhenFarAway also returns false) and do not pick up
     * items themselves; ScavengeLootGoal gathers items into lootPack instead.
     */
    public SurvivorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setCanPickUpLoot(false);
        // Every equipment slot gets a drop chance of 1.0 instead of the default mob chance.
        setDropChance(EquipmentSlot.HEAD, 1.0f);
        setDropChance(EquipmentSlot.CHEST, 1.0f);
        setDropChance(EquipmentSlot.LEGS, 1.0f);
        setDropChance(EquipmentSlot.FEET, 1.0f);
        setDropChance(EquipmentSlot.MAINHAND, 1.0f);
        setDropChance(EquipmentSlot.OFFHAND, 1.0f);
    }

    /**
     * Base attributes. MAX_HEALTH is later adjusted by SurvivorProgress.applyMaxHealth, both in
     * initRandom and after loading.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    /**
     * Defaults are profession ordinal 0 (SCAVENGER), STRANDED, no duty, appearance 0 and not
     * downed. initRandom or loading overwrites them.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PROFESSION, 0);
        builder.define(DATA_STATE, STRANDED);
        builder.define(DATA_DUTY, SurvivorDuty.NONE.ordinal());
        builder.define(DATA_GENDER, 0);
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_DOWNED, false);
    }

    /**
     * Read from synched data so that client rendering and server logic agree on the downed state.
     */
    public boolean isDowned() {
        return entityData.get(DATA_DOWNED);
    }

    private void setDowned(boolean downed) {
        entityData.set(DATA_DOWNED, downed);
    }

    /**
     * Server-only shortcut into the downed state. Unlike hurt, it does not require an owner.
     */
    public void debugForceDowned() {
        if (this.level().isClientSide) {
            return;
        }
        enterDowned();
    }

    /**
     * Any owner counts, so settled survivors are downed instead of killed, just like followers.
     */
    private boolean isInParty() {
        return this.owner != null;
    }

    public void initRandom(RandomSource random, @Nullable UUID caller) {
        initRandom(random, caller, true);
    }

    /**
     * Order matters here. The profession is chosen first because biasSkillsForProfession and
     * equipStarterKit both read it, appearance is synched after the roll, and max health is
     * applied after skills are biased. With includePilot false the pool is fieldPool, so PILOT
     * cannot be drawn.
     */
    public void initRandom(RandomSource random, @Nullable UUID caller, boolean includePilot) {
        this.caller = caller;
        Profession[] pool = includePilot ? Profession.values() : Profession.fieldPool();
        entityData.set(DATA_PROFESSION, pool[random.nextInt(pool.length)].ordinal());
        identity.roll(random);
        identity.biasSkillsForProfession(getProfession(), random);
        syncAppearanceData();
        // Set here so that a later finalizeSpawn does not roll the identity a second time.
        identityRolled = true;
        setCustomName(Component.literal(identity.name));
        setCustomNameVisible(true);
        SurvivorProgress.applyMaxHealth(this);
        equipStarterKit(random);
    }

    /**
     * Sets a 16-block home and restricts the survivor immediately, whatever its state. A later
     * setSurvivorState to anything other than SETTLED clears the restriction again.
     */
    public void bindCampHome(BlockPos pos) {
        this.home = pos.immutable();
        this.homeRange = 16;
        restrictTo(this.home, this.homeRange);
    }

    /**
     * Copies the identity's gender and skin into synched data. Anything that changes the
     * identity's appearance must call this for clients to see the change.
     */
    private void syncAppearanceData() {
        entityData.set(DATA_GENDER, identity.gender.ordinal());
        entityData.set(DATA_SKIN, identity.skinVariant);
    }

    public boolean isFemale() {
        return entityData.get(DATA_GENDER) == SurvivorIdentity.Gender.FEMALE.ordinal();
    }

    /**
     * Builds profession_gender_variant from synched data, and floorMod keeps the stored skin index
     * inside the variant count. A female medic with skin 2 yields medic_female_2 when 2 is below
     * SKIN_VARIANT_COUNT.
     */
    public String getSkinTextureKey() {
        int variant = Math.floorMod(entityData.get(DATA_SKIN), SurvivorIdentity.SKIN_VARIANT_COUNT);
        String gender = isFemale() ? "female" : "male";
        return getProfession().id + "_" + gender + "_" + variant;
    }

    /**
     * Only swaps the synched profession. trainCivilian handles skills, skin and equipment
     * separately.
     */
    public void setProfession(Profession profession) {
        entityData.set(DATA_PROFESSION, profession.ordinal());
    }

    /**
     * Fills equipment slots by profession. The final else branch covers SCAVENGER, the only
     * constant not named above, and the modded loadout is applied after the vanilla kit is in
     * place.
     */
    private void equipStarterKit(RandomSource random) {
        Profession profession = getProfession();
        if (profession == Profession.MEDIC) {
            setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
            setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WOODEN_SWORD));
            setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        } else if (profession == Profession.RADIO_OPERATOR) {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
            setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
        } else if (profession == Profession.PILOT) {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
            setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        } else if (profession == Profession.MILITARY) {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
            setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.CHAINMAIL_LEGGINGS));
            setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        } else if (profession == Profession.CIVILIAN) {
            setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
            setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
            if (random.nextBoolean()) {
                setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WOODEN_SWORD));
            }
        } else {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
            setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
            setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
            setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
            // Four equally likely weapons: 0 iron sword, 1 stone axe, 2 bow, 3 iron axe.
            int weaponRoll = random.nextInt(4);
            ItemStack weapon;
            if (weaponRoll == 0) {
                weapon = new ItemStack(Items.IRON_SWORD);
            } else if (weaponRoll == 1) {
                weapon = new ItemStack(Items.STONE_AXE);
            } else if (weaponRoll == 2) {
                weapon = new ItemStack(Items.BOW);
            } else {
                weapon = new ItemStack(Items.IRON_AXE);
            }
            setItemSlot(EquipmentSlot.MAINHAND, weapon);
            if (weapon.is(Items.BOW)) {
                // A bow comes with 16 to 32 arrows, since nextInt(17) yields 0 to 16.
                setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.ARROW, 16 + random.nextInt(17)));
            }
        }
        // Only a civilian that lost its coin flip can arrive here with an empty main hand, so an
        // aggressive civilian is never unarmed.
        if (identity.orientation == SurvivorIdentity.CombatOrientation.AGGRESSIVE
                && getMainHandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        }
        SurvivorGunCompat.applyModdedStarterLoadout(this, random);
    }

    /**
     * Rolls an identity, with no caller recorded, for any survivor that reached spawning without
     * going through initRandom.
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        if (!identityRolled) {
            initRandom(level.getRandom(), null);
        }
        return data;
    }

    public SurvivorIdentity getIdentity() {
        return identity;
    }

    public Profession getProfession() {
        return Profession.byIndex(entityData.get(DATA_PROFESSION));
    }

    public int getSurvivorState() {
        return entityData.get(DATA_STATE);
    }

    public SurvivorDuty getDuty() {
        return SurvivorDuty.byIndex(entityData.get(DATA_DUTY));
    }

    public void setDuty(SurvivorDuty duty) {
        entityData.set(DATA_DUTY, duty.ordinal());
    }

    /**
     * Awards only on the server, and only when the owner is online.
     */
    private void awardDefendIfOwned() {
        if (level().isClientSide || owner == null || !(level() instanceof ServerLevel sl)) {
            return;
        }
        ServerPlayer p = sl.getServer().getPlayerList().getPlayer(owner);
        if (p != null) {
            DeadAirAdvancements.award(p, DeadAirAdvancements.SURVIVOR_DEFEND);
        }
    }

    /**
     * Besides storing the state, this keeps restrictions and the roster in step. Leaving FOLLOWING
     * resets the order, retreat and lost counters, and any state other than SETTLED clears the
     * restriction. The roster hears about an owned survivor only on transitions into or out of
     * FOLLOWING: SETTLED to FOLLOWING reports true, while STRANDED to SETTLED reports nothing.
     * Pilots are reported as not following on every call.
     */
    private void setSurvivorState(int state) {
        // Pilots never follow: the request is rewritten before anything reads the state.
        if (state == FOLLOWING && getProfession() == Profession.PILOT) {
            state = SETTLED;
        }
        int prev = getSurvivorState();
        entityData.set(DATA_STATE, state);
        if (prev == FOLLOWING && state != FOLLOWING) {
            partyOrder = SurvivorParty.ORDER_FOLLOW;
            retreatTicks = 0;
            lostFarTicks = 0;
        }
        // If SETTLED is set with no home, the existing restriction is left as it was.
        if (state == SETTLED && home != null) {
            restrictTo(home, homeRange);
        } else if (state != SETTLED) {
            clearRestriction();
        }
        // Roster updates happen only on the server, and only for survivors that have an owner.
        if (!level().isClientSide && owner != null && level() instanceof ServerLevel sl) {
            boolean nowFollowing = state == FOLLOWING;
            boolean pilot = getProfession() == Profession.PILOT;
            if (pilot || (prev != state && (prev == FOLLOWING || nowFollowing))) {
                SurvivorRoster roster = SurvivorRoster.get(sl.getServer());
                if (roster != null) {
                    roster.setFollowing(owner, getUUID(), nowFollowing && !pilot);
                }
            }
        }
    }

    /**
     * Null when the survivor is unowned, on the client, or when the owner is offline.
     */
    @Nullable
    public ServerPlayer getOwnerPlayer() {
        if (owner != null && level() instanceof ServerLevel server) {
            return server.getServer().getPlayerList().getPlayer(owner);
        }
        return null;
    }

    public boolean isOwnedBy(Player player) {
        return owner != null && player.getUUID().equals(owner);
    }

    @Nullable
    public UUID getOwnerUuid() {
        return owner;
    }

    /**
     * Stored without validation; callers pass SurvivorParty order constants.
     */
    public void setPartyOrder(int order) {
        partyOrder = order;
    }

    public int getPartyOrder() {
        return partyOrder;
    }

    /**
     * Keeps the longer retreat: with 40 ticks left, beginRetreat(20) leaves 40.
     */
    public void beginRetreat(int ticks) {
        retreatTicks = Math.max(retreatTicks, ticks);
    }

    public void clearRetreat() {
        retreatTicks = 0;
    }

    /**
     * Rate-limits regrouping to once per 100 ticks. A call at game time 1000 succeeds and arms the
     * cooldown, calls up to 1099 fail, and a call at 1100 succeeds again.
     */
    public boolean tryRegroup(long gameTime) {
        if (gameTime < regroupCooldownUntil) {
            return false;
        }
        regroupCooldownUntil = gameTime + 100L;
        return true;
    }

    /**
     * Sets the DEFEND duty at a position without touching the state or the party order;
     * handleAction sets ORDER_DEFEND afterwards.
     */
    public void applyPartyDefend(BlockPos at) {
        defendPos = at.immutable();
        setDuty(SurvivorDuty.DEFEND);
        awardDefendIfOwned();
    }

    /**
     * Clears the defend position and only the DEFEND duty, leaving PATROL and other duties alone.
     * An ORDER_DEFEND falls back to following.
     */
    public void clearDefendHold() {
        if (getDuty() == SurvivorDuty.DEFEND || defendPos != null) {
            defendPos = null;
            if (getDuty() == SurvivorDuty.DEFEND) {
                setDuty(SurvivorDuty.NONE);
            }
        }
        if (partyOrder == SurvivorParty.ORDER_DEFEND) {
            partyOrder = SurvivorParty.ORDER_FOLLOW;
        }
    }

    /**
     * Lower priority numbers win when goals share flags: panic and medic support come before gun
     * and melee combat, which come before scavenging, proximity fleeing, following, duties and
     * idling. Both combat overrides call dismountIdleForCombat before the vanilla check, so a
     * sleeping or seated survivor is roused even if the goal then fails to start.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Vanilla panic, gated by shouldFlee, so a survivor holding a weapon never panics.
        goalSelector.addGoal(1, new PanicGoal(this, 1.3) {
            @Override
            public boolean canUse() {
                if (!shouldFlee()) {
                    return false;
                }
                dismountIdleForCombat();
                return super.canUse();
            }
        });
        goalSelector.addGoal(2, new MedicSupportGoal());
        goalSelector.addGoal(3, new SurvivorGunGoal());
        // Melee runs only when wantsMelee holds. The true flag keeps chasing a target even when it
        // is out of sight.
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.15, true) {
            @Override
            public boolean canUse() {
                if (!wantsMelee()) {
                    return false;
                }
                dismountIdleForCombat();
                return super.canUse();
            }
        });
        goalSelector.addGoal(5, new ScavengeLootGoal());
        goalSelector.addGoal(6, new FleeHostilesGoal());
        goalSelector.addGoal(7, new FollowOwnerGoal());
        goalSelector.addGoal(8, new DefendGoal());
        goalSelector.addGoal(9, new PatrolGoal());
        goalSelector.addGoal(10, new CampIdlePoiGoal());
        goalSelector.addGoal(11, new MoveTowardsRestrictionGoal(this, 1.0));
        // Random strolling happens only when not following, with no duty and no target, so it
        // never pulls followers or guards away.
        goalSelector.addGoal(12, new WaterAvoidingRandomStrollGoal(this, 0.6) {
            @Override
            public boolean canUse() {
                return getSurvivorState() != FOLLOWING
                        && getDuty() == SurvivorDuty.NONE
                        && getTarget() == null
                        && super.canUse();
            }
        });
        goalSelector.addGoal(13, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(14, new RandomLookAroundGoal(this));
        // Retaliation skips hits from the owner and from survivors with the same owner.
        // setAlertOthers makes nearby survivors join in against the same attacker.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                if (getLastHurtByMob() instanceof Player p && isOwnedBy(p)) {
                    return false;
                }
                if (getLastHurtByMob() instanceof SurvivorEntity ally
                        && owner != null && owner.equals(ally.getOwnerUuid())) {
                    return false;
                }
                return super.canUse();
            }
        }.setAlertOthers());
        // Targets any Enemy except survivors and players, with a random interval of 5 and no
        // requirement to see or reach the target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                5,
                false,
                false,
                e -> e instanceof Enemy
                        && !(e instanceof SurvivorEntity)
                        && !(e instanceof Player)));
    }

    /**
     * Decides fleeing from weapons, orientation and profession. Downed survivors, and any survivor
     * holding a weapon or usable gun, never flee. Otherwise CAUTIOUS and SUPPORT always flee, and
     * DEFENSIVE flees below 40% health: 9 of 24 is under 9.6. Because the weapon check has already
     * returned, an unarmed MEDIC or CIVILIAN flees whatever its orientation.
     */
    private boolean shouldFlee() {
        if (isDowned()) {
            return false;
        }
        if (SurvivorGunCompat.holdingUsableGun(this) || hasWeapon()) {
            return false;
        }
        SurvivorIdentity.CombatOrientation o = identity.orientation;
        boolean flee = o == SurvivorIdentity.CombatOrientation.CAUTIOUS
                || o == SurvivorIdentity.CombatOrientation.SUPPORT
                || (o == SurvivorIdentity.CombatOrientation.DEFENSIVE
                && getHealth() < getMaxHealth() * 0.4f);
        Profession p = getProfession();
        return flee
                || (p == Profession.MEDIC && !hasWeapon())
                || (p == Profession.CIVILIAN && !hasWeapon()
                && !SurvivorGunCompat.holdingUsableGun(this));
    }

    /**
     * Checks the vetoes first: downed, retreating, or a medic busy supporting. Then any one reason
     * is enough to fight: a still-living Enemy that hit it within the last 200 ticks, a DEFEND
     * duty, an attack order, or simply holding a weapon or usable gun.
     */
    private boolean shouldFight() {
        if (isDowned()) {
            return false;
        }
        if (retreatTicks > 0 || partyOrder == SurvivorParty.ORDER_RETREAT) {
            return false;
        }
        if (medicShouldSupport()) {
            return false;
        }
        LivingEntity last = getLastHurtByMob();
        if (last instanceof Enemy && last.isAlive()
                && tickCount - getLastHurtByMobTimestamp() < 200) {
            return true;
        }
        if (getDuty() == SurvivorDuty.DEFEND) {
            return true;
        }
        if (partyOrder == SurvivorParty.ORDER_ATTACK) {
            return true;
        }
        return SurvivorGunCompat.holdingUsableGun(this) || hasWeapon();
    }

    /**
     * True when any living Enemy mob other than a survivor is within range blocks of the bounding
     * box. It blocks camp idling and helps decide when to rouse idle survivors.
     */
    private boolean hostileNearby(double range) {
        AABB box = getBoundingBox().inflate(range);
        return !level()
                .getEntitiesOfClass(
                        Mob.class,
                        box,
                        e -> e instanceof Enemy
                                && e.isAlive()
                                && e != this
                                && !(e instanceof SurvivorEntity))
                .isEmpty();
    }

    /**
     * Breaks idle poses before combat. It wakes a sleeper, swallowing any error from stopSleeping,
     * and leaves a SeatEntity; other vehicles are kept.
     */
    private void dismountIdleForCombat() {
        if (isSleeping()) {
            try {
                stopSleeping();
            } catch (Throwable ignored) {
            }
        }
        if (isPassenger() && getVehicle() instanceof SeatEntity) {
            stopRiding();
        }
    }

    /**
     * Melee only when fighting without a usable gun and with a target, which leaves gun holders to
     * SurvivorGunGoal.
     */
    private boolean wantsMelee() {
        return shouldFight()
                && !SurvivorGunCompat.holdingUsableGun(this)
                && getTarget() != null;
    }

    /**
     * Checks the main hand only; a shield or weapon in the off hand does not count.
     */
    private boolean hasWeapon() {
        ItemStack stack = getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }
        return stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof AxeItem
                || stack.getItem() instanceof TridentItem
                || stack.getItem() instanceof BowItem
                || stack.getItem() instanceof CrossbowItem
                || SurvivorGunCompat.isGun(stack);
    }

    /**
     * Only the main hand is handled, so each click acts once. A downed survivor responds only to
     * its owner, who becomes the revive helper, and the hint is sent only while no progress
     * exists. Otherwise, an owner sneaking with an item equips it, and any other server-side click
     * opens the dialogue screen and starts a conversation.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (isDowned()) {
            if (!level().isClientSide && player instanceof ServerPlayer sp && isOwnedBy(sp)) {
                reviveHelper = sp.getUUID();
                if (reviveProgress <= 0) {
                    sp.sendSystemMessage(Component.translatable("message.dead_air.survivor.revive_hint", getName())
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
            // Succeeds on both sides, even for non-owners, so clicking a downed survivor never
            // falls through to item use.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        ItemStack held = player.getItemInHand(hand);
        // When tryEquipFromPlayer refuses, as it does for spawn eggs, the click carries on to the
        // dialogue below.
        if (!level().isClientSide && player instanceof ServerPlayer sp
                && isOwnedBy(sp)
                && player.isShiftKeyDown()
                && !held.isEmpty()
                && tryEquipFromPlayer(sp, held)) {
            return InteractionResult.SUCCESS;
        }
        if (!level().isClientSide && player instanceof ServerPlayer sp) {
            try {
                // The conversation starts before the screen is sent, so the survivor is already
                // frozen while the screen is open.
                beginConversation(sp);
                boolean mine = isOwnedBy(sp);
                boolean hasBase = PlayerBaseManager.hasBase(sp.server, sp.getUUID());
                // Supplies show as ready only to the owner. Duty, personality and orientation are
                // sent as lowercase enum names, and the duty ordinal is also sent.
                DeadAirNet.sendTo(sp, new SurvivorScreenPacket(
                        this.getId(),
                        this.identity.name,
                        this.getProfession().id,
                        this.getSurvivorState(),
                        mine,
                        mine && supplyReady(),
                        dialogueLine(mine),
                        hasBase,
                        this.getDuty().name().toLowerCase(Locale.ROOT),
                        this.getDuty().ordinal(),
                        this.identity.personality.name().toLowerCase(Locale.ROOT),
                        this.identity.orientation.name().toLowerCase(Locale.ROOT),
                        this.identity.hopeLineKey(),
                        this.isMissing()));
            } catch (LinkageError | Exception e) {
                // LinkageError is caught along with exceptions, so a failure while building or
                // sending the dialogue is logged rather than thrown from the interaction.
                Dead_air.LOGGER.error("Dead Air: failed to open survivor dialogue for {}", getName().getString(), e);
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Restarts the 30-second timer on every call. AI is paused only if it was running and the
     * survivor is not downed, since downed survivors already have AI off. Horizontal motion is
     * then zeroed and the survivor turns to face the speaker.
     */
    public void beginConversation(ServerPlayer player) {
        if (player == null) {
            return;
        }
        this.talkingTo = player.getUUID();
        this.talkingTicks = 20 * 30;
        if (!isDowned() && !isNoAi()) {
            setNoAi(true);
            conversationPausedAi = true;
        }
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        getLookControl().setLookAt(player, 40.0F, 40.0F);
    }

    /**
     * A named player can end only their own conversation, while null ends it unconditionally. AI
     * comes back only when this class paused it and the survivor is not downed, so a downed
     * survivor stays frozen.
     */
    public void endConversation(@Nullable Player player) {
        if (player != null && talkingTo != null && !talkingTo.equals(player.getUUID())) {
            return;
        }
        this.talkingTo = null;
        this.talkingTicks = 0;
        if (conversationPausedAi && !isDowned()) {
            setNoAi(false);
        }
        conversationPausedAi = false;
    }

    public boolean isInConversation() {
        return talkingTo != null && talkingTicks > 0;
    }

    /**
     * Ends the conversation when the timer runs out or the speaker is offline, in another level or
     * more than 10 blocks away; otherwise it keeps the survivor still and facing them. The first
     * branch also clears a paused-AI flag left without a speaker, as happens after loading,
     * because talkingTo is not saved.
     */
    private void tickConversation() {
        if (talkingTo == null || talkingTicks <= 0) {
            if (talkingTo != null || conversationPausedAi) {
                endConversation(null);
            }
            return;
        }
        talkingTicks--;
        ServerPlayer speaker = null;
        if (level() instanceof ServerLevel server) {
            speaker = server.getServer().getPlayerList().getPlayer(talkingTo);
        }
        if (speaker == null || speaker.level() != level() || distanceTo(speaker) > 10.0) {
            endConversation(null);
            return;
        }
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        getLookControl().setLookAt(speaker, 40.0F, 40.0F);
    }

    public boolean isMissing() {
        return missing;
    }

    /**
     * Home is set to the panel before setSurvivorState(SETTLED), so the SETTLED branch restricts
     * the survivor to 16 blocks around it.
     */
    public void forceDefendAt(BlockPos panel) {
        this.defendPos = panel.immutable();
        this.home = this.defendPos;
        this.homeRange = 16;
        setDuty(SurvivorDuty.DEFEND);
        setSurvivorState(SETTLED);
        clearMissing();
    }

    /**
     * Releases only a survivor still defending exactly this panel. The new home range is at least
     * 16: a signal range of 10 gives 16, and 40 gives 40.
     */
    public void releaseRaidDefend(BlockPos panel, int signalRange) {
        if (panel == null || defendPos == null || !defendPos.equals(panel)) {
            return;
        }
        if (getDuty() != SurvivorDuty.DEFEND) {
            return;
        }
        clearDefendHold();
        this.home = panel.immutable();
        this.homeRange = Math.max(16, signalRange);
        if (getSurvivorState() == SETTLED) {
            restrictTo(this.home, this.homeRange);
        }
    }

    /**
     * Strands the survivor at a position while keeping its owner. Duties, patrol, home, retreat
     * and target are wiped, STRANDED clears the restriction, and the survivor is teleported to the
     * centre of the block.
     */
    public void markMissingAt(BlockPos at) {
        this.missing = true;
        setDuty(SurvivorDuty.NONE);
        this.defendPos = null;
        this.patrol.clear();
        this.home = null;
        this.pendingReunion = false;
        clearRetreat();
        setTarget(null);
        clearRestriction();
        setSurvivorState(STRANDED);
        teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
    }

    /**
     * The flag is always cleared. The owner's missingSurvivorId is cleared only when it names this
     * survivor, and pending sites are cleared for the owner; on the client, or with no owner, only
     * the flag changes.
     */
    public void clearMissing() {
        this.missing = false;
        if (!(level() instanceof ServerLevel server) || owner == null) {
            return;
        }
        BroadcastProgress data = BroadcastProgress.get(server.getServer());
        if (data != null) {
            BroadcastProgress.PlayerProgress p = data.get(owner);
            if (getUUID().equals(p.missingSurvivorId)) {
                p.missingSurvivorId = null;
                data.setDirty();
            }
        }
        PendingSites.clearMissingFor(server.getServer(), owner);
    }

    private void awardMissingRecovered(ServerPlayer player) {
        if (player == null) {
            return;
        }
        DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_MISSING);
    }

    /**
     * Recruit is always awarded, and follow only if the survivor is now following. Without a
     * roster the count is taken as 1. With a count of 3 and maxSurvivorsPerPlayer of 3, both the
     * three and the full awards are granted.
     */
    private void awardRecruitAdvancements(ServerPlayer player, @Nullable SurvivorRoster roster) {
        DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_RECRUIT);
        if (getSurvivorState() == FOLLOWING) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_FOLLOW);
        }
        int count = roster != null ? roster.count(player.getUUID()) : 1;
        if (count >= 3) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_THREE);
        }
        if (count >= Config.maxSurvivorsPerPlayer) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_FULL);
        }
        if (nearPlacedConvoy(player)) {
            DeadAirAdvancements.award(player, DeadAirAdvancements.EB_CONVOY);
        }
    }

    /**
     * True when any placed convoy site of the player lies within 48 blocks, measured to the site's
     * key position or, if that is null, to its centre. Squared distances avoid square roots.
     */
    private boolean nearPlacedConvoy(ServerPlayer player) {
        double maxDistSq = 48.0 * 48.0;
        for (PendingSites.Site site : PendingSites.forOwner(player.server, player.getUUID())) {
            if (!PendingSites.KIND_CONVOY.equals(site.kind) || !site.placed) {
                continue;
            }
            BlockPos at = site.keyPos != null ? site.keyPos : site.center;
            if (at != null && distanceToSqr(at.getX() + 0.5, at.getY(), at.getZ() + 0.5) <= maxDistSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves one item from the held stack (split(1)) onto the survivor and returns whatever was
     * there to the player, dropping it if the inventory is full. Armour goes to its own slot;
     * weapons, guns and sword- or axe-tagged items go to the main hand; other items go to the off
     * hand. Spawn eggs return false, so the click falls through to the dialogue.
     */
    private boolean tryEquipFromPlayer(ServerPlayer player, ItemStack held) {
        if (held.getItem() instanceof ArmorItem armor) {
            EquipmentSlot slot = armor.getEquipmentSlot();
            ItemStack previous = getItemBySlot(slot);
            setItemSlot(slot, held.split(1));
            if (!previous.isEmpty() && !player.getInventory().add(previous)) {
                player.drop(previous, false);
            }
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.equipped", getName())
                    .withStyle(ChatFormatting.GREEN));
            return true;
        }
        if (isWeaponLike(held) || SurvivorGunCompat.isGun(held)
                || held.is(ItemTags.SWORDS) || held.is(ItemTags.AXES)) {
            ItemStack previous = getMainHandItem();
            ItemStack give = held.split(1);
            // Guns are prepared for NPC use before being equipped.
            if (SurvivorGunCompat.isGun(give)) {
                SurvivorGunCompat.prepareGunForNpc(give);
            }
            setItemSlot(EquipmentSlot.MAINHAND, give);
            if (!previous.isEmpty() && !player.getInventory().add(previous)) {
                player.drop(previous, false);
            }
            DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_ARM);
        } else if (held.getItem() instanceof SpawnEggItem) {
            return false;
        } else {
            ItemStack previous = getItemBySlot(EquipmentSlot.OFFHAND);
            setItemSlot(EquipmentSlot.OFFHAND, held.split(1));
            if (!previous.isEmpty() && !player.getInventory().add(previous)) {
                player.drop(previous, false);
            }
        }
        player.sendSystemMessage(Component.translatable("message.dead_air.survivor.equipped", getName())
                .withStyle(ChatFormatting.GREEN));
        return true;
    }

    /**
     * The same vanilla weapon classes as hasWeapon, but without the gun check, applied to a given
     * stack instead of the main hand.
     */
    private static boolean isWeaponLike(ItemStack stack) {
        return stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof AxeItem
                || stack.getItem() instanceof TridentItem
                || stack.getItem() instanceof BowItem
                || stack.getItem() instanceof CrossbowItem;
    }

    /**
     * Returns a translation key. The owner of a missing survivor gets the missing line first.
     * SETTLED and any unknown state use the default branch; a stranded medic yields
     * survivor.dead_air.line.stranded.medic.
     */
    private String dialogueLine(boolean mine) {
        if (missing && mine) {
            return "survivor.dead_air.line.missing";
        }
        String prof = getProfession().id;
        return switch (getSurvivorState()) {
            case STRANDED -> "survivor.dead_air.line.stranded." + prof;
            case FOLLOWING -> mine
                    ? "survivor.dead_air.line.following"
                    : "survivor.dead_air.line.taken";
            default -> mine
                    ? (supplyReady()
                        ? "survivor.dead_air.line.supplies_ready"
                        : "survivor.dead_air.line.settled")
                    : "survivor.dead_air.line.taken";
        };
    }

    /**
     * In-game day index from day time: a day time of 50000 gives day 2.
     */
    private long currentDay() {
        return level().getDayTime() / 24000L;
    }

    /**
     * Needs SETTLED, a started timer and enough whole days: a last supply on day 3 with
     * survivorSupplyDays of 2 is ready from day 5.
     */
    private boolean supplyReady() {
        return getSurvivorState() == SETTLED
                && lastSupplyDay >= 0
                && currentDay() - lastSupplyDay >= Config.survivorSupplyDays;
    }

    /**
     * Every action other than ending the conversation refreshes the conversation first, even for
     * non-owners. Most cases then return silently unless the sender owns this survivor, and codes
     * 14 to 19 map to medic healing and training targets.
     */
    public void handleAction(ServerPlayer player, int action) {
        // 20: end conversation
        if (action == 20) {
            endConversation(player);
            return;
        }
        beginConversation(player);
        boolean mine = player.getUUID().equals(owner);
        // While downed only equipment, idle talk, "who are you" and dismiss are handled
        if (isDowned() && action != SurvivorActionPacket.OPEN_EQUIPMENT
                && action != SurvivorActionPacket.IDLE_CHAT
                && action != SurvivorActionPacket.WHO_ARE_YOU
                && action != SurvivorActionPacket.DISMISS) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.downed_busy", getName())
                    .withStyle(ChatFormatting.GOLD));
            return;
        }
        switch (action) {
            // Requires an unowned stranded survivor, survivors enabled in the config, room in the
            // roster and, for non-pilots, room in the party. The owner is set before settling
            // because settleNearPlayer and the roster update in setSurvivorState both need it.
            case SurvivorActionPacket.RECRUIT -> { // recruit
                if (getSurvivorState() != STRANDED || owner != null) {
                    return;
                }
                if (!Config.survivorsEnabled) {
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.disabled")
                            .withStyle(ChatFormatting.RED));
                    return;
                }
                SurvivorRoster roster = SurvivorRoster.get(player.server);
                if (roster != null && roster.count(player.getUUID()) >= Config.maxSurvivorsPerPlayer) {
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.full",
                            Config.maxSurvivorsPerPlayer).withStyle(ChatFormatting.RED));
                    return;
                }
                boolean pilot = getProfession() == Profession.PILOT;
                if (!pilot && SurvivorParty.partyFull(player.server, player.getUUID())) {
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.party_full", Config.maxPartySize)
                            .withStyle(ChatFormatting.RED));
                    return;
                }
                owner = player.getUUID();
                if (roster != null) {
                    roster.add(owner, getUUID());
                }
                clearMissing();
                // Pilots settle near the player instead of joining the party.
                if (pilot) {
                    settleNearPlayer(player);
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.recruited_pilot", getName())
                            .withStyle(ChatFormatting.GREEN));
                    DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_SETTLE);
                } else {
                    // With the owner now set, this transition reports following to the roster.
                    setSurvivorState(FOLLOWING);
                    partyOrder = SurvivorParty.ORDER_FOLLOW;
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.recruited", getName())
                            .withStyle(ChatFormatting.GREEN));
                }
                awardRecruitAdvancements(player, roster);
            }
            // Pilots are settled instead. A survivor that is not already following and meets a
            // full party is still settled near the player if it was missing, so the recovery
            // counts; otherwise the order is refused. Any defend duty is dropped before following.
            case SurvivorActionPacket.FOLLOW -> { // follow
                if (!mine) {
                    return;
                }
                boolean wasMissing = missing;
                if (wasMissing) {
                    clearMissing();
                }
                if (getProfession() == Profession.PILOT) {
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.pilot_no_party", getName())
                            .withStyle(ChatFormatting.GRAY));
                    settleNearPlayer(player);
                    DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_SETTLE);
                    if (wasMissing) {
                        player.sendSystemMessage(Component.translatable("message.dead_air.survivor.found", getName())
                                .withStyle(ChatFormatting.GREEN));
                        awardMissingRecovered(player);
                    }
                } else {
                    if (getSurvivorState() != FOLLOWING && SurvivorParty.partyFull(player.server, player.getUUID())) {
                        if (wasMissing) {
                            settleNearPlayer(player);
                            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.found", getName())
                                    .withStyle(ChatFormatting.GREEN));
                            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.party_full",
                                    Config.maxPartySize).withStyle(ChatFormatting.GRAY));
                            DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_SETTLE);
                            awardMissingRecovered(player);
                            return;
                        }
                        player.sendSystemMessage(Component.translatable("message.dead_air.survivor.party_full", Config.maxPartySize)
                                .withStyle(ChatFormatting.RED));
                        return;
                    }
                    setDuty(SurvivorDuty.NONE);
                    defendPos = null;
                    if (!wasMissing) {
                        clearMissing();
                    }
                    setSurvivorState(FOLLOWING);
                    partyOrder = SurvivorParty.ORDER_FOLLOW;
                    clearRetreat();
                    player.sendSystemMessage(Component.translatable(
                            wasMissing
                                    ? "message.dead_air.survivor.found"
                                    : "message.dead_air.survivor.following",
                            getName()).withStyle(ChatFormatting.GREEN));
                    DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_FOLLOW);
                    if (wasMissing) {
                        awardMissingRecovered(player);
                    }
                }
            }
            // settleNearPlayer ignores non-owners, so for them this case does nothing. The missing
            // flag is cleared and advancements are awarded only for the owner.
            case SurvivorActionPacket.SETTLE -> { // settle
                boolean wasMissing = missing;
                if (mine) {
                    clearMissing();
                }
                settleNearPlayer(player);
                if (mine) {
                    DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_SETTLE);
                    if (wasMissing) {
                        awardMissingRecovered(player);
                    }
                }
            }
            // The supply day is stamped after giving, which restarts the survivorSupplyDays wait.
            case SurvivorActionPacket.COLLECT -> { // collect supplies
                if (!mine || !supplyReady()) {
                    return;
                }
                giveSupplies(player);
                lastSupplyDay = currentDay();
                DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_SUPPLIES);
            }
            // Refused while downed. The roster removal uses the owner before it is nulled, the
            // loot pack goes back to the player, and owner-linked fields are reset. Because owner
            // is already null when setSurvivorState(STRANDED) runs, that call does not update the
            // roster again.
            case SurvivorActionPacket.DISMISS -> { // dismiss
                if (!mine) {
                    return;
                }
                if (isDowned()) {
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.dismiss_downed", getName())
                            .withStyle(ChatFormatting.RED));
                    return;
                }
                SurvivorRoster roster = SurvivorRoster.get(player.server);
                if (roster != null) {
                    roster.remove(owner, getUUID());
                }
                clearMissing();
                giveLootPackTo(player);
                owner = null;
                home = null;
                defendPos = null;
                patrol.clear();
                setDuty(SurvivorDuty.NONE);
                partyOrder = SurvivorParty.ORDER_FOLLOW;
                pendingReunion = false;
                lostFarTicks = 0;
                clearRetreat();
                setTarget(null);
                setSurvivorState(STRANDED);
                player.sendSystemMessage(Component.translatable("message.dead_air.survivor.dismissed", getName())
                        .withStyle(ChatFormatting.GRAY));
            }
            // sendToBase ignores non-owners, so only the owner gets the move, the missing clear
            // and the advancements.
            case SurvivorActionPacket.SEND_TO_BASE -> { // send to base
                boolean wasMissing = missing;
                if (mine) {
                    clearMissing();
                }
                sendToBase(player);
                if (mine) {
                    DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_SETTLE);
                    if (wasMissing) {
                        awardMissingRecovered(player);
                    }
                }
            }
            // The entity id is written to the buffer so the client menu can find this survivor.
            case SurvivorActionPacket.OPEN_EQUIPMENT -> { // open equipment
                if (!mine) {
                    return;
                }
                player.openMenu(
                        new SurvivorEquipmentMenu.Provider(this),
                        buf -> buf.writeVarInt(getId()));
            }
            // Sends an idle line, then the identity's hope line.
            case SurvivorActionPacket.IDLE_CHAT -> { // idle talk
                if (!mine) {
                    return;
                }
                player.sendSystemMessage(Component.translatable(
                        identity.nextIdleLineKey(getProfession().id), getName())
                        .withStyle(ChatFormatting.GRAY));
                player.sendSystemMessage(Component.translatable(identity.hopeLineKey())
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            // Open to anyone, even while downed. It lists the name, the translated profession and
            // the orientation.
            case SurvivorActionPacket.WHO_ARE_YOU -> // who are you
                    player.sendSystemMessage(Component.translatable(
                            identity.whoLineKey(getProfession().id),
                            identity.name,
                            Component.translatable("survivor.dead_air.profession." + getProfession().id),
                            Component.translatable("survivor.dead_air.orientation." + identity.orientation.name().toLowerCase(Locale.ROOT)))
                            .withStyle(ChatFormatting.AQUA));
            // A follower gets a party defend and stays FOLLOWING with ORDER_DEFEND. Any other
            // survivor settles at the player's position, with home defaulting there at range 12 if
            // none exists; home is set before setSurvivorState so that SETTLED restricts to it.
            case SurvivorActionPacket.DEFEND_HERE -> { // defend here
                if (!mine) {
                    return;
                }
                BlockPos at = player.blockPosition().immutable();
                if (getSurvivorState() == FOLLOWING) {
                    applyPartyDefend(at);
                    partyOrder = SurvivorParty.ORDER_DEFEND;
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.defend",
                            getName(), at.toShortString()).withStyle(ChatFormatting.GREEN));
                    return;
                }
                defendPos = at;
                if (home == null) {
                    home = at;
                    homeRange = 12;
                }
                setDuty(SurvivorDuty.DEFEND);
                awardDefendIfOwned();
                setSurvivorState(SETTLED);
                player.sendSystemMessage(Component.translatable("message.dead_air.survivor.defend",
                        getName(), at.toShortString()).withStyle(ChatFormatting.GREEN));
            }
            // Waypoints are appended without limit, and the message numbers each one by list size.
            case SurvivorActionPacket.PATROL_ADD -> { // add patrol waypoint
                if (!mine) {
                    return;
                }
                BlockPos wp = player.blockPosition().immutable();
                patrol.add(wp);
                player.sendSystemMessage(Component.translatable("message.dead_air.survivor.patrol_add",
                        patrol.size(), wp.toShortString()).withStyle(ChatFormatting.GREEN));
            }
            // Clears the waypoints and resets the index; only a PATROL duty is dropped.
            case SurvivorActionPacket.PATROL_CLEAR -> { // clear patrol
                if (!mine) {
                    return;
                }
                patrol.clear();
                patrolIndex = 0;
                if (getDuty() == SurvivorDuty.PATROL) {
                    setDuty(SurvivorDuty.NONE);
                }
                player.sendSystemMessage(Component.translatable("message.dead_air.survivor.patrol_clear")
                        .withStyle(ChatFormatting.GRAY));
            }
            // Needs at least two waypoints. setSurvivorState runs before home changes, so the
            // explicit restrictTo afterwards replaces whatever restriction it applied with 48
            // blocks around the first waypoint.
            case SurvivorActionPacket.PATROL_START -> { // start patrol
                if (!mine) {
                    return;
                }
                if (patrol.size() < 2) {
                    player.sendSystemMessage(Component.translatable("message.dead_air.survivor.patrol_need_waypoints")
                            .withStyle(ChatFormatting.RED));
                    return;
                }
                setDuty(SurvivorDuty.PATROL);
                setSurvivorState(SETTLED);
                home = patrol.get(0);
                homeRange = 48;
                restrictTo(home, homeRange);
                player.sendSystemMessage(Component.translatable("message.dead_air.survivor.patrol_start",
                        getName(), patrol.size()).withStyle(ChatFormatting.GREEN));
            }
            // 14 is a medic heal request; 15 to 19 train a civilian into the named profession.
            case 14 -> tryMedicHeal(player);
            case 15 -> trainCivilian(player, Profession.SCAVENGER);
            case 16 -> trainCivilian(player, Profession.MEDIC);
            case 17 -> trainCivilian(player, Profession.RADIO_OPERATOR);
            case 18 -> trainCivilian(player, Profession.MILITARY);
            case 19 -> trainCivilian(player, Profession.PILOT);
            // Unknown codes are ignored.
            default -> {
            }
        }
    }

    /**
     * Owner only. A base in this dimension takes precedence through sendToBase. Otherwise home is
     * the owner's respawn point if it is in this dimension, else the survivor's own position, at
     * range 16. The supply timer starts only the first time, so settling again does not delay
     * supplies.
     */
    private void settleNearPlayer(ServerPlayer player) {
        if (!player.getUUID().equals(owner)) {
            return;
        }
        PlayerBaseStorage.Base base = PlayerBaseManager.getBase(player.server, player.getUUID());
        // Dimensions are compared by key identity, and a base in another dimension is skipped in
        // favour of a local home.
        if (base != null && base.dimension == level().dimension()) {
            sendToBase(player);
            return;
        }
        BlockPos bed = player.getRespawnPosition();
        boolean sameDim = player.getRespawnDimension() == level().dimension();
        home = bed != null && sameDim ? bed : blockPosition();
        homeRange = 16;
        if (lastSupplyDay < 0) {
            lastSupplyDay = currentDay();
        }
        clearDefendHold();
        setDuty(SurvivorDuty.NONE);
        setTarget(null);
        setSurvivorState(SETTLED);
        player.sendSystemMessage(Component.translatable(
                bed != null && sameDim
                        ? "message.dead_air.survivor.settled_bed"
                        : "message.dead_air.survivor.settled_here",
                getName()).withStyle(ChatFormatting.GREEN));
    }

    /**
     * Owner only, and needs a base in this dimension. Home becomes the base panel, with its signal
     * range as the radius. A survivor outside that radius, for example 100 blocks away with a
     * range of 32, is teleported to a standable spot beside the panel.
     */
    private void sendToBase(ServerPlayer player) {
        if (!player.getUUID().equals(owner)) {
            return;
        }
        PlayerBaseStorage.Base base = PlayerBaseManager.getBase(player.server, player.getUUID());
        if (base == null) {
            player.sendSystemMessage(Component.translatable("message.dead_air.base.none")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (base.dimension != level().dimension()) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.base_wrong_dim")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel level = (ServerLevel) level();
        home = base.panelPos.immutable();
        homeRange = PlayerBaseManager.signalRange(level, home);
        if (lastSupplyDay < 0) {
            lastSupplyDay = currentDay();
        }
        clearDefendHold();
        setDuty(SurvivorDuty.NONE);
        setTarget(null);
        setSurvivorState(SETTLED);
        // closerThan compares the distance against the range, so a survivor already inside it
        // keeps its position.
        if (!blockPosition().closerThan(home, homeRange)) {
            BlockPos stand = findStandBeside(level, home);
            teleportTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        }
        player.sendSystemMessage(Component.translatable("message.dead_air.survivor.sent_to_base",
                getName(), homeRange).withStyle(ChatFormatting.GREEN));
    }

    /**
     * Tries the four adjacent columns, then the four two blocks out, then the panel column itself,
     * first near the panel's height and then at the surface. It falls back to the panel position
     * if no column passes canStandAt.
     */
    private static BlockPos findStandBeside(ServerLevel level, BlockPos panel) {
        BlockPos[] offsets = new BlockPos[]{
                panel.north(), panel.south(), panel.east(), panel.west(),
                panel.north().north(), panel.south().south(),
                panel.east().east(), panel.west().west(),
                panel
        };
        for (BlockPos col : offsets) {
            BlockPos feet = localStand(level, col, panel.getY());
            if (feet != null) {
                return feet;
            }
        }
        for (BlockPos col : offsets) {
            BlockPos feet = surfaceStand(level, col);
            if (canStandAt(level, feet)) {
                return feet;
            }
        }
        return panel;
    }

    /**
     * Scans from two blocks above refY down to eight below, eleven positions in all, and returns
     * the highest standable one or null.
     */
    @Nullable
    private static BlockPos localStand(ServerLevel level, BlockPos col, int refY) {
        for (int dy = 2; dy >= -8; dy--) {
            BlockPos feet = new BlockPos(col.getX(), refY + dy, col.getZ());
            if (canStandAt(level, feet)) {
                return feet;
            }
        }
        return null;
    }

    /**
     * Uses the motion-blocking heightmap that ignores leaves, so the result is the first position
     * above the top blocking block of that column.
     */
    private static BlockPos surfaceStand(ServerLevel level, BlockPos pos) {
        int y = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.getX(),
                pos.getZ());
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    /**
     * Standable means no collision shape at the feet or the head and a sturdy upward face on the
     * block below.
     */
    private static boolean canStandAt(ServerLevel level, BlockPos feet) {
        BlockState atFeet = level.getBlockState(feet);
        BlockState atHead = level.getBlockState(feet.above());
        BlockState below = level.getBlockState(feet.below());
        return atFeet.getCollisionShape(level, feet).isEmpty()
                && atHead.getCollisionShape(level, feet.above()).isEmpty()
                && below.isFaceSturdy(level, feet.below(), Direction.UP);
    }

    /**
     * Rolls the profession's supply loot table in a gift context, puts each stack in the player's
     * inventory or drops it, then adds optional compat supplies. A scavenger with a scavenge skill
     * of 3 or more has a 35% chance of a second roll. The message reflects only stacks from the
     * loot table, not compat additions.
     */
    private void giveSupplies(ServerPlayer player) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // One table per profession id, for example gameplay/survivor_supplies/medic in the
        // dead_air namespace.
        ResourceLocation tableId = ResourceLocation.fromNamespaceAndPath(
                "dead_air", "gameplay/survivor_supplies/" + getProfession().id);
        LootTable table = server.getServer()
                .reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, tableId));
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .create(LootContextParamSets.GIFT);
        // Counts stacks, not items, so an empty roll gives the supplies_empty message.
        int given = 0;
        for (ItemStack stack : table.getRandomItems(params)) {
            given++;
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        if (identity.skillScavenge >= 3 && getProfession() == Profession.SCAVENGER
                && random.nextFloat() < 0.35f) {
            for (ItemStack stack : table.getRandomItems(params)) {
                given++;
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
        // Any error from the compat calls is swallowed, so the supply message below is still sent.
        try {
            if (getProfession() == Profession.MEDIC) {
                ColdSweatCompat.injectMedicSupplies(player);
                ToughAsNailsCompat.injectMedicOrSurvivorSupplies(player);
                ApocalypseLootCompat.injectMedicSupplies(player);
            } else if (getProfession() == Profession.SCAVENGER
                    || getProfession() == Profession.MILITARY) {
                GunLootCompat.injectScavengerSupplies(player);
                ToughAsNailsCompat.injectMedicOrSurvivorSupplies(player);
                ApocalypseLootCompat.injectScavengerSupplies(player);
            } else if (getProfession() == Profession.CIVILIAN
                    || getProfession() == Profession.PILOT
                    || getProfession() == Profession.RADIO_OPERATOR) {
                ToughAsNailsCompat.injectMedicOrSurvivorSupplies(player);
                ApocalypseLootCompat.injectScavengerSupplies(player);
            }
        } catch (Throwable ignored) {
        }
        player.sendSystemMessage(Component.translatable(
                given > 0
                        ? "message.dead_air.survivor.supplies"
                        : "message.dead_air.survivor.supplies_empty",
                getName()).withStyle(ChatFormatting.GREEN));
    }

    /**
     * Checks run in this order: owner, civilian, settled, a real target, cooldown, iron. The
     * cooldown is kept in the player's persistent data, so all of that player's survivors share
     * it. Iron is taken only after every other check passes.
     */
    private void trainCivilian(ServerPlayer player, Profession target) {
        if (!player.getUUID().equals(owner)) {
            return;
        }
        if (getProfession() != Profession.CIVILIAN) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.train_not_civilian", getName())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (getSurvivorState() != SETTLED) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.train_need_settled", getName())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (target == Profession.CIVILIAN) {
            return;
        }
        long now = level().getGameTime();
        long readyAt = player.getPersistentData().getLong("dead_air_train_ready");
        if (now < readyAt) {
            // Rounds the remaining ticks up to whole seconds, at least 1: 21 ticks left gives 2.
            int sec = Math.max(1, (int) ((readyAt - now + 19) / 20));
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.train_cooldown", getName(), sec)
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        if (!consumeTrainCost(player)) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.train_need_iron", getName(), TRAIN_COST_IRON)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The pack is emptied before the profession changes, because only scavengers use it.
        giveLootPackTo(player);
        setProfession(target);
        // A new skin is rolled and skills are biased for the new profession, then the appearance
        // is synched.
        identity.skinVariant = random.nextInt(SurvivorIdentity.SKIN_VARIANT_COUNT);
        identity.biasSkillsForProfession(target, random);
        syncAppearanceData();
        clearDefendHold();
        patrol.clear();
        patrolIndex = 0;
        setDuty(SurvivorDuty.NONE);
        // All armour and both hands are emptied into the player's inventory, or dropped, before
        // the new starter kit is equipped, so nothing the owner handed over is destroyed.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR
                    || slot == EquipmentSlot.MAINHAND
                    || slot == EquipmentSlot.OFFHAND) {
                ItemStack old = getItemBySlot(slot);
                if (!old.isEmpty()) {
                    setItemSlot(slot, ItemStack.EMPTY);
                    if (!player.getInventory().add(old)) {
                        player.drop(old, false);
                    }
                }
            }
        }
        equipStarterKit(random);
        // Setting SETTLED again re-applies the home restriction.
        setSurvivorState(SETTLED);
        player.getPersistentData().putLong("dead_air_train_ready", level().getGameTime() + TRAIN_COOLDOWN_TICKS);
        player.sendSystemMessage(Component.translatable("message.dead_air.survivor.trained", getName(),
                Component.translatable("survivor.dead_air.profession." + target.id)).withStyle(ChatFormatting.GREEN));
        DeadAirAdvancements.award(player, DeadAirAdvancements.SURVIVOR_TRAIN);
    }

    /**
     * Counts first, so nothing is taken unless 16 ingots exist, then shrinks stacks in slot order:
     * stacks of 10 and 64 lose 10 and 6.
     */
    private static boolean consumeTrainCost(ServerPlayer player) {
        int have = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(Items.IRON_INGOT)) {
                have += s.getCount();
            }
        }
        if (have < TRAIN_COST_IRON) {
            return false;
        }
        int left = TRAIN_COST_IRON;
        for (int i = 0; i < player.getInventory().getContainerSize() && left > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(Items.IRON_INGOT)) {
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
        return left <= 0;
    }

    public SimpleContainer getLootPack() {
        return lootPack;
    }

    /**
     * Only scavengers collect loot into the pack.
     */
    public boolean usesLootPack() {
        return getProfession() == Profession.SCAVENGER;
    }

    /**
     * True if any slot is empty or not yet full, whatever item it holds; findLoot separately
     * checks that the specific item fits.
     */
    public boolean lootPackHasSpace() {
        for (int i = 0; i < lootPack.getContainerSize(); i++) {
            if (lootPack.getItem(i).isEmpty()) {
                return true;
            }
            ItemStack s = lootPack.getItem(i);
            if (s.getCount() < s.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties each slot before handing its stack over, and drops whatever the inventory cannot
     * hold.
     */
    public void giveLootPackTo(Player player) {
        for (int i = 0; i < lootPack.getContainerSize(); i++) {
            ItemStack stack = lootPack.getItem(i);
            if (!stack.isEmpty()) {
                lootPack.setItem(i, ItemStack.EMPTY);
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
    }

    /**
     * Works on a copy and returns what did not fit. Slots are visited in order, filling empty ones
     * and topping up matching stacks. For example, inserting 20 items when slot 0 holds 60 of the
     * same item (maximum 64) and slot 1 is empty tops slot 0 up to 64 and puts 16 in slot 1.
     * Storing anything awards 3 scavenge XP.
     */
    public ItemStack tryInsertLoot(ItemStack stack) {
        if (stack.isEmpty() || !usesLootPack()) {
            return stack;
        }
        int before = stack.getCount();
        ItemStack remaining = stack.copy();
        for (int i = 0; i < lootPack.getContainerSize() && !remaining.isEmpty(); i++) {
            ItemStack slot = lootPack.getItem(i);
            if (slot.isEmpty()) {
                int put = Math.min(remaining.getCount(), remaining.getMaxStackSize());
                ItemStack placed = remaining.copy();
                placed.setCount(put);
                lootPack.setItem(i, placed);
                remaining.shrink(put);
            } else if (ItemStack.isSameItemSameComponents(slot, remaining)
                    && slot.getCount() < slot.getMaxStackSize()) {
                int room = slot.getMaxStackSize() - slot.getCount();
                int put = Math.min(room, remaining.getCount());
                slot.grow(put);
                remaining.shrink(put);
                // grow edits the stack in place, so the container is marked changed by hand.
                lootPack.setChanged();
            }
        }
        if (remaining.getCount() < before) {
            SurvivorProgress.awardXp(this, 3, SurvivorProgress.SkillBias.SCAVENGE);
        }
        return remaining;
    }

    /**
     * True when a medic should leave combat to help. It must not be downed, cooling down or
     * retreating, and must be following or settled. Then either a downed ally within 16 blocks or,
     * when following, an owner in the same level at least 2 health below maximum is enough: 17.5
     * of 20 qualifies, 18 does not.
     */
    private boolean medicShouldSupport() {
        if (getProfession() != Profession.MEDIC || isDowned() || healCooldownTicks > 0) {
            return false;
        }
        if (retreatTicks > 0 || partyOrder == SurvivorParty.ORDER_RETREAT) {
            return false;
        }
        int state = getSurvivorState();
        if (state != FOLLOWING && state != SETTLED) {
            return false;
        }
        if (findDownedAlly(16) != null) {
            return true;
        }
        if (state != FOLLOWING) {
            return false;
        }
        ServerPlayer ownerPlayer = getOwnerPlayer();
        return ownerPlayer != null
                && ownerPlayer.level() == level()
                && ownerPlayer.getHealth() < ownerPlayer.getMaxHealth() - 2.0F;
    }

    /**
     * Nearest downed survivor with the same owner within range; null for unowned survivors or on
     * the client. Candidates come from a box, and the squared-distance check then keeps only those
     * inside the sphere.
     */
    @Nullable
    private SurvivorEntity findDownedAlly(double range) {
        if (owner == null || !(level() instanceof ServerLevel server)) {
            return null;
        }
        SurvivorEntity best = null;
        double bestDist = range * range;
        for (SurvivorEntity s : server.getEntitiesOfClass(SurvivorEntity.class, getBoundingBox().inflate(range))) {
            if (s == this || !s.isDowned() || !owner.equals(s.owner)) {
                continue;
            }
            double d = distanceToSqr(s);
            if (d <= bestDist) {
                bestDist = d;
                best = s;
            }
        }
        return best;
    }

    private void tryMedicHeal(ServerPlayer player) {
        if (!player.getUUID().equals(owner)) {
            return;
        }
        if (getProfession() != Profession.MEDIC) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.heal_not_medic", getName())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (isDowned()) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.heal_self_downed", getName())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (healCooldownTicks > 0) {
            // Rounds the remaining ticks up to seconds, at least 1: 21 ticks shows 2.
            int sec = Math.max(1, (healCooldownTicks + 19) / 20);
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.heal_cooldown", getName(), sec)
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        if (!(level() instanceof ServerLevel)) {
            return;
        }
        SurvivorEntity downed = findDownedAlly(16);
        if (downed != null) {
            downed.reviveFromDowned();
            healCooldownTicks = 20 * 45;
            SurvivorProgress.awardXp(this, 5, SurvivorProgress.SkillBias.MEDICINE);
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.heal_revived", getName(), downed.getName())
                    .withStyle(ChatFormatting.GREEN));
            return;
        }
        float missing = player.getMaxHealth() - player.getHealth();
        if (missing < 0.5F) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.heal_not_needed", getName())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        float amount = 6.0F + identity.skillMedicine;
        player.heal(amount);
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        healCooldownTicks = 20 * 60;
        SurvivorProgress.awardXp(this, 5, SurvivorProgress.SkillBias.MEDICINE);
        player.sendSystemMessage(Component.translatable("message.dead_air.survivor.healed", getName())
                .withStyle(ChatFormatting.GREEN));
    }

    /**
     * Server-side damage filter. Hits from the owner or from same-owner survivors are ignored. A
     * downed survivor ignores damage unless the source bypasses invulnerability or a real death is
     * forced, and then at least health + 1 is dealt. For owned survivors, a hit whose estimated
     * damage would bring health to zero or below enters the downed state instead of killing.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide) {
            return super.hurt(source, amount);
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof Player p && isOwnedBy(p)) {
            return false;
        }
        if (attacker instanceof SurvivorEntity other
                && owner != null
                && owner.equals(other.getOwnerUuid())) {
            return false;
        }
        if (isDowned()) {
            // The flag is set so that die also lets this hit through; the downed flag is cleared
            // first so that die treats it as a normal death.
            if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) || forceRealDeath) {
                forceRealDeath = true;
                setDowned(false);
                return super.hurt(source, Math.max(amount, getHealth() + 1.0F));
            }
            return false;
        }
        if (isInParty() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            float previewAmount = amount;
            // Mirrors the vanilla invulnerability window. In its first half only the excess over
            // the last hit counts, so a 6 after a 4 previews as 2, and a hit not above lastHurt is
            // ignored.
            if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
                if (amount <= lastHurt) {
                    return false;
                }
                previewAmount = amount - lastHurt;
            }
            // Shield-blocked hits go straight to vanilla handling.
            if (isDamageSourceBlocked(source)) {
                return super.hurt(source, amount);
            }
            float incoming = estimateIncomingDamage(source, previewAmount);
            if (getHealth() - incoming <= 0.0F) {
                // Absorption is zeroed because the estimate already subtracted it. Setting 20
                // ticks of invulnerability and lastHurt means later hits in the same window must
                // exceed this one, and returning true reports the hit as landed.
                setAbsorptionAmount(0.0F);
                enterDowned();
                invulnerableTime = 20;
                lastHurt = amount;
                return true;
            }
        }
        return super.hurt(source, amount);
    }

    /**
     * Approximates the damage left after armour, resistance, enchantment protection
     * and absorption, to decide whether a hit would down the survivor.
     */
    private float estimateIncomingDamage(DamageSource source, float amount) {
        // Applies armour unless bypassed, then resistance, then enchantment protection, and
        // subtracts absorption last.
        float dmg = amount;
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            dmg = CombatRules.getDamageAfterAbsorb(
                    this, dmg, source, getArmorValue(),
                    (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        if (!source.is(DamageTypeTags.BYPASSES_EFFECTS)
                && hasEffect(MobEffects.DAMAGE_RESISTANCE)
                && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int amp = getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1;
            int keep = 25 - amp * 5;
            dmg = Math.max(dmg * keep / 25.0F, 0.0F);
        }
        if (dmg > 0.0F && !source.is(DamageTypeTags.BYPASSES_ENCHANTMENTS)
                && level() instanceof ServerLevel sl) {
            float prot = EnchantmentHelper.getDamageProtection(sl, this, source);
            if (prot > 0.0F) {
                dmg = CombatRules.getDamageAfterMagicAbsorb(dmg, prot);
            }
        }
        return Math.max(0.0F, dmg - getAbsorptionAmount());
    }

    /**
     * Pins health at 1 and freezes the survivor with AI off, target and movement cleared and fire
     * put out, with all counters restarted. It then tells the online owner and syncs their party
     * view.
     */
    private void enterDowned() {
        setHealth(1.0F);
        setDowned(true);
        downedTicks = 0;
        reviveProgress = 0;
        reviveHelper = null;
        setTarget(null);
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        clearFire();
        setPose(Pose.STANDING);
        setXRot(0);
        refreshDimensions();
        setNoAi(true);
        playSound(SoundEvents.PLAYER_HURT, 1.0F, 0.85F);
        ServerPlayer p = getOwnerPlayer();
        if (p != null) {
            p.sendSystemMessage(Component.translatable("message.dead_air.survivor.downed", getName())
                    .withStyle(ChatFormatting.GOLD));
            SurvivorPartyEvents.syncPlayerNow(p);
        }
    }

    /**
     * Restores AI and sets health to at least 8 or 45% of the maximum, whichever is higher: a
     * 24-health survivor comes back with 10.8.
     */
    private void reviveFromDowned() {
        setDowned(false);
        downedTicks = 0;
        reviveProgress = 0;
        reviveHelper = null;
        setNoAi(false);
        setPose(Pose.STANDING);
        refreshDimensions();
        setHealth(Math.max(8.0F, getMaxHealth() * 0.45F));
        playSound(SoundEvents.PLAYER_LEVELUP, 0.55F, 1.35F);
        ServerPlayer p = getOwnerPlayer();
        if (p != null) {
            SurvivorPartyEvents.syncPlayerNow(p);
        }
    }

    /**
     * Downed is cleared and forceRealDeath set before the lethal hit, so neither hurt nor die
     * intercepts it. skipDeathChat replaces the died message with the bleed-out message sent here.
     */
    private void bleedOut() {
        forceRealDeath = true;
        skipDeathChat = true;
        setNoAi(false);
        setDowned(false);
        ServerPlayer p = getOwnerPlayer();
        if (p != null) {
            p.sendSystemMessage(Component.translatable("message.dead_air.survivor.bleed_out", getName())
                    .withStyle(ChatFormatting.DARK_RED));
        }
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
        forceRealDeath = false;
        skipDeathChat = false;
    }

    /**
     * Runs every server tick while downed. It holds the survivor still with full air so it cannot
     * drown, checks for abandonment, then advances the bleed-out clock.
     */
    private void tickDownedLogic() {
        setPose(Pose.STANDING);
        setXRot(0);
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        getNavigation().stop();
        setTarget(null);
        setAirSupply(getMaxAirSupply());
        tickDownedAbandonCheck();
        downedTicks++;
        // Bleed-out is checked before revive progress, so a revive that would finish on the final
        // tick comes too late.
        if (downedTicks >= BLEED_OUT_TICKS) {
            bleedOut();
            return;
        }
        // Every 200 ticks the owner is told the time left: at 200 ticks, (1800 - 200) / 20 = 80
        // seconds.
        if (downedTicks % 200 == 0) {
            ServerPlayer ownerPlayer = getOwnerPlayer();
            if (ownerPlayer != null) {
                int left = Math.max(1, (BLEED_OUT_TICKS - downedTicks) / 20);
                ownerPlayer.sendSystemMessage(Component.translatable(
                        "message.dead_air.survivor.downed_timer", getName(), left)
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        // Without a helper, progress decays by 1 per tick.
        if (reviveHelper == null) {
            reviveProgress = Math.max(0, reviveProgress - 1);
            return;
        }
        Player helper = level().getPlayerByUUID(reviveHelper);
        // A dead, offline or distant (beyond 3.5 blocks) helper makes progress decay twice as
        // fast, and the helper is forgotten once progress reaches zero.
        if (!(helper instanceof ServerPlayer sp) || !helper.isAlive() || distanceToSqr(helper) > 3.5 * 3.5) {
            reviveProgress = Math.max(0, reviveProgress - 2);
            if (reviveProgress <= 0) {
                reviveHelper = null;
            }
            return;
        }
        // The helper only needs to stay close; no further clicks are needed to reach 60 ticks.
        reviveProgress++;
        int pct = Math.min(100, reviveProgress * 100 / REVIVE_TICKS);
        sp.displayClientMessage(Component.translatable(
                "message.dead_air.survivor.reviving", getName(), pct), true);
        if (reviveProgress >= REVIVE_TICKS) {
            reviveFromDowned();
            sp.sendSystemMessage(Component.translatable("message.dead_air.survivor.revived", getName())
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    /**
     * Applies only to following, owned survivors. An owner in the same level but beyond
     * partyLostDistance marks the survivor lost after more than 60 ticks, and an offline owner or
     * one in another level after more than 100. Revive progress is discarded when that happens.
     */
    private void tickDownedAbandonCheck() {
        if (getSurvivorState() != FOLLOWING || owner == null) {
            lostFarTicks = 0;
            return;
        }
        ServerPlayer ownerPlayer = getOwnerPlayer();
        double lostSq = (double) Config.partyLostDistance * Config.partyLostDistance;
        boolean abandoned = ownerPlayer == null
                || ownerPlayer.level() != level()
                || distanceToSqr(ownerPlayer) > lostSq;
        if (!abandoned) {
            lostFarTicks = 0;
            return;
        }
        lostFarTicks++;
        // The comparison is strictly greater, so the loss happens on tick 61 or 101.
        int threshold = ownerPlayer != null && ownerPlayer.level() == level() ? 60 : 100;
        if (lostFarTicks <= threshold) {
            return;
        }
        reviveHelper = null;
        reviveProgress = 0;
        markLostFromParty();
    }

    /**
     * Server-only work runs in a fixed order: command hook, heal cooldown, conversation, then
     * either the downed path, which returns early, or the normal path. Settled survivors check for
     * a pending base-attack release once per second on both paths. During a conversation, party AI
     * and radio XP are skipped.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        DeadAirSurvivorCommand.onSurvivorServerTick(this);
        if (healCooldownTicks > 0) {
            healCooldownTicks--;
        }
        tickConversation();
        if (isDowned()) {
            tickDownedLogic();
            if (getSurvivorState() == SETTLED && tickCount % 20 == 0) {
                BaseAttackManager.applyPendingReleaseIfAny(this);
            }
            return;
        }
        if (getSurvivorState() == SETTLED && tickCount % 20 == 0) {
            BaseAttackManager.applyPendingReleaseIfAny(this);
        }
        // Rouses an idle survivor only when combat concerns it (it has a target, or wants to flee
        // or fight) and a threat is real: a target, a hostile within 12 blocks, or a hit from an
        // Enemy within the last 100 ticks.
        if ((isPassenger() || isSleeping())
                && (getTarget() != null || shouldFlee() || shouldFight())
                && (getTarget() != null
                || hostileNearby(12.0)
                || (getLastHurtByMob() instanceof Enemy
                && tickCount - getLastHurtByMobTimestamp() < 100))) {
            dismountIdleForCombat();
        }
        if (isInConversation()) {
            return;
        }
        tickPartyAi();
        tickRadioOperatorXp();
    }

    /**
     * Every 200 ticks, a following radio operator whose owner is in the same level, listening to
     * the radio and playing music gains 2 radio XP.
     */
    private void tickRadioOperatorXp() {
        if (this.tickCount % 200 != 0) {
            return;
        }
        if (getProfession() != Profession.RADIO_OPERATOR) {
            return;
        }
        if (getSurvivorState() != FOLLOWING || isDowned() || owner == null) {
            return;
        }
        ServerPlayer ownerPlayer = getOwnerPlayer();
        if (ownerPlayer == null || ownerPlayer.level() != this.level()) {
            return;
        }
        if (!RadioManager.isListeningToRadio(ownerPlayer)) {
            return;
        }
        if (!DeadAirAPI.isPlayerPlayingMusic(ownerPlayer)) {
            return;
        }
        SurvivorProgress.awardXp(this, 2, SurvivorProgress.SkillBias.RADIO);
    }

    /**
     * Per-tick bookkeeping for owned survivors. A pending reunion line fires once the owner is
     * within 10 blocks. For followers, retreat or a sprinting owner pulls the survivor back,
     * targets are dropped for allies or when the leash breaks, defend holds are enforced, and
     * distance is tracked toward being marked lost.
     */
    private void tickPartyAi() {
        if (owner == null) {
            lostFarTicks = 0;
            return;
        }
        ServerPlayer ownerPlayer = getOwnerPlayer();
        if (pendingReunion && ownerPlayer != null
                && ownerPlayer.level() == level()
                && distanceToSqr(ownerPlayer) < 10.0 * 10.0) {
            pendingReunion = false;
            int line = random.nextInt(3) + 1;
            ownerPlayer.sendSystemMessage(Component.translatable(
                    "message.dead_air.survivor.reunion." + line, getName())
                    .withStyle(ChatFormatting.YELLOW));
        }
        if (getSurvivorState() != FOLLOWING) {
            lostFarTicks = 0;
            return;
        }
        if (ownerPlayer == null || ownerPlayer.level() != level()) {
            lostFarTicks++;
            // An owner who is offline or in another level marks the survivor lost after more than
            // 100 ticks.
            if (lostFarTicks > 100) {
                markLostFromParty();
            }
            return;
        }
        double distSq = distanceToSqr(ownerPlayer);
        double lost = Config.partyLostDistance;
        boolean holdingDefend = partyOrder == SurvivorParty.ORDER_DEFEND
                && getDuty() == SurvivorDuty.DEFEND;
        boolean attacking = partyOrder == SurvivorParty.ORDER_ATTACK;
        boolean retreating = retreatTicks > 0 || partyOrder == SurvivorParty.ORDER_RETREAT;
        // A sprinting owner more than 6 blocks away counts as fleeing, unless the survivor is
        // holding a defend position or attacking.
        boolean ownerFleeing = !holdingDefend && !attacking
                && ownerPlayer.isSprinting()
                && distSq > 6.0 * 6.0;
        if (!holdingDefend && !attacking && (retreating || ownerFleeing)) {
            // retreatTicks is counted down only here. A retreat order reverts to following on the
            // first tick with no retreat ticks left.
            if (retreatTicks > 0) {
                retreatTicks--;
            }
            setTarget(null);
            // Beyond 24 blocks the survivor jumps to its formation point; between 3 and 24 blocks
            // it runs to the owner, faster if the owner sprints.
            if (distSq > 24.0 * 24.0) {
                int slot = SurvivorParty.formationIndex(ownerPlayer.server, this);
                softTeleportNear(SurvivorPartyOrders.formationPoint(ownerPlayer, slot));
                getNavigation().stop();
            } else if (distSq > 3.0 * 3.0) {
                getNavigation().moveTo(ownerPlayer, ownerPlayer.isSprinting() ? 1.4 : 1.2);
            }
            if (partyOrder == SurvivorParty.ORDER_RETREAT && retreatTicks <= 0) {
                partyOrder = SurvivorParty.ORDER_FOLLOW;
            }
        }
        LivingEntity target = getTarget();
        if (target != null) {
            boolean allyOrOwner = (target instanceof SurvivorEntity ally
                    && owner.equals(ally.getOwnerUuid()))
                    || (target instanceof Player p && isOwnedBy(p));
            if (allyOrOwner) {
                setTarget(null);
            } else if (!holdingDefend && !attacking) {
                // Outside defend or attack orders, the target is dropped once the owner is farther
                // away than partyFollowLeash.
                double leash = (double) Config.partyFollowLeash * Config.partyFollowLeash;
                if (distanceToSqr(ownerPlayer) > leash) {
                    setTarget(null);
                }
            }
        }
        // Defend hold radius of 12 blocks: targets beyond it are dropped, and a survivor beyond it
        // walks back at speed 1.1.
        if (holdingDefend && defendPos != null) {
            double hold = 12.0;
            double holdSq = hold * hold;
            double selfDist = distanceToSqr(defendPos.getX() + 0.5, defendPos.getY(),
                    defendPos.getZ() + 0.5);
            if (target != null && target.distanceToSqr(defendPos.getX() + 0.5, defendPos.getY(),
                    defendPos.getZ() + 0.5) > holdSq) {
                setTarget(null);
            }
            if (selfDist > holdSq) {
                setTarget(null);
                getNavigation().moveTo(defendPos.getX() + 0.5, defendPos.getY(), defendPos.getZ() + 0.5, 1.1);
            }
        }
        // Holding, attacking or retreating survivors are never counted as lost. Otherwise, 60
        // ticks (3 seconds) beyond the lost distance triggers markLostFromParty.
        if (holdingDefend || attacking || retreating || distSq <= lost * lost) {
            lostFarTicks = 0;
            return;
        }
        lostFarTicks++;
        if (lostFarTicks >= 60) {
            markLostFromParty();
        }
    }

    /**
     * On the server, snaps to a standable spot near the point through findStandBeside; otherwise
     * teleports to the raw point.
     */
    public void softTeleportNear(Vec3 approx) {
        if (level() instanceof ServerLevel sl) {
            BlockPos stand = findStandBeside(sl, BlockPos.containing(approx));
            teleportTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        } else {
            teleportTo(approx.x, approx.y, approx.z);
        }
    }

    /**
     * Turns a lost follower into a settled survivor: orders, target and defend hold are cleared
     * and a reunion is queued. The new home is the owner's base panel if it is in this dimension,
     * with a teleport when outside its signal range. Failing that, the existing home is kept, with
     * a teleport when farther than max(8, homeRange), or else the current position at range 16.
     * home is always assigned before settleAfterLost, so the SETTLED restriction uses it.
     */
    public void markLostFromParty() {
        if (getSurvivorState() != FOLLOWING || owner == null) {
            return;
        }
        lostFarTicks = 0;
        retreatTicks = 0;
        partyOrder = SurvivorParty.ORDER_FOLLOW;
        setTarget(null);
        clearDefendHold();
        pendingReunion = true;
        ServerPlayer p = getOwnerPlayer();
        if (p != null) {
            String key = isDowned()
                    ? "message.dead_air.survivor.lost_downed"
                    : "message.dead_air.survivor.lost";
            p.sendSystemMessage(Component.translatable(key, getName())
                    .withStyle(ChatFormatting.GOLD));
            SurvivorPartyEvents.syncPlayerNow(p);
        }
        if (level() instanceof ServerLevel sl) {
            PlayerBaseStorage.Base base = PlayerBaseManager.getBase(sl.getServer(), owner);
            if (base != null && base.dimension == level().dimension()) {
                home = base.panelPos.immutable();
                homeRange = PlayerBaseManager.signalRange(sl, home);
                settleAfterLost();
                if (!blockPosition().closerThan(home, homeRange)) {
                    BlockPos stand = findStandBeside(sl, home);
                    teleportTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
                }
                return;
            }
        }
        if (home != null) {
            settleAfterLost();
            if (level() instanceof ServerLevel sl && !blockPosition().closerThan(home, Math.max(8, homeRange))) {
                BlockPos stand = findStandBeside(sl, home);
                teleportTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
            }
            return;
        }
        home = blockPosition().immutable();
        homeRange = 16;
        settleAfterLost();
    }

    /**
     * Setting SETTLED also reports to the roster and restricts to home; the supply timer starts
     * only if it never started.
     */
    private void settleAfterLost() {
        setSurvivorState(SETTLED);
        if (lastSupplyDay < 0) {
            lastSupplyDay = currentDay();
        }
    }

    /**
     * Otherwise, AI and the downed flag are cleared, a follower becomes STRANDED and loot pack
     * items drop where the survivor stands. After vanilla death handling, the owner captured
     * beforehand is used to clear roster and broadcast records and to send the death message,
     * unless bleedOut already did. Cleanup errors are logged so they cannot interrupt the death.
     */
    @Override
    public void die(DamageSource source) {
        if (isDowned() && !forceRealDeath && isInParty()
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // A downed party member hit by an ordinary lethal source is held at 1 health instead
            // of dying.
            setHealth(1.0F);
            return;
        }
        setNoAi(false);
        setDowned(false);
        if (getSurvivorState() == FOLLOWING) {
            setSurvivorState(STRANDED);
        }
        // Pack contents are not part of vanilla equipment drops, so each non-empty slot is spawned
        // and emptied here.
        for (int i = 0; i < lootPack.getContainerSize(); i++) {
            ItemStack stack = lootPack.getItem(i);
            if (!stack.isEmpty()) {
                spawnAtLocation(stack);
                lootPack.setItem(i, ItemStack.EMPTY);
            }
        }
        UUID wasOwner = owner;
        clearMissing();
        super.die(source);
        try {
            if (level() instanceof ServerLevel server && wasOwner != null) {
                SurvivorRoster roster = SurvivorRoster.get(server.getServer());
                if (roster != null) {
                    roster.remove(wasOwner, getUUID());
                }
                BroadcastProgress data = BroadcastProgress.get(server.getServer());
                if (data != null) {
                    BroadcastProgress.PlayerProgress prog = data.get(wasOwner);
                    if (getUUID().equals(prog.missingSurvivorId)) {
                        prog.missingSurvivorId = null;
                        data.setDirty();
                    }
                }
                ServerPlayer p = server.getServer().getPlayerList().getPlayer(wasOwner);
                if (p != null && !skipDeathChat) {
                    p.sendSystemMessage(Component.translatable("message.dead_air.survivor.died", getName())
                            .withStyle(ChatFormatting.RED));
                }
            }
        } catch (Throwable t) {
            Dead_air.LOGGER.error("Survivor death cleanup failed for {}", getUUID(), t);
        }
    }

    /**
     * Roster cleanup runs only for removals that destroy the entity, such as being killed or
     * discarded. Unloading or changing dimension keeps the roster entry.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        if (!level().isClientSide && owner != null && reason != null && reason.shouldDestroy()) {
            UUID wasOwner = owner;
            try {
                clearMissing();
                if (level() instanceof ServerLevel sl) {
                    SurvivorRoster roster = SurvivorRoster.get(sl.getServer());
                    if (roster != null) {
                        roster.remove(wasOwner, getUUID());
                    }
                }
            } catch (Throwable t) {
                Dead_air.LOGGER.error("Survivor remove cleanup failed for {}", getUUID(), t);
            }
        }
        super.remove(reason);
    }

    /**
     * Survivors never despawn because of distance.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * The loot pack is saved as a list of the non-empty slots only. Owner, caller, home, defend
     * position and revive helper are written only when set.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Profession", entityData.get(DATA_PROFESSION));
        tag.putInt("SurvivorState", getSurvivorState());
        tag.putInt("Duty", getDuty().ordinal());
        tag.putInt("HealCooldown", healCooldownTicks);
        ListTag lootTag = new ListTag();
        for (int i = 0; i < lootPack.getContainerSize(); i++) {
            ItemStack stack = lootPack.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag slot = new CompoundTag();
                slot.putByte("Slot", (byte) i);
                // The stack's compound is flattened into the slot tag, so one compound holds both
                // the Slot byte and the item fields that ItemStack.parseOptional reads back.
                Tag saved = stack.save(this.registryAccess());
                if (saved instanceof CompoundTag ct) {
                    for (String key : ct.getAllKeys()) {
                        slot.put(key, ct.get(key));
                    }
                }
                lootTag.add(slot);
            }
        }
        tag.put("LootPack", lootTag);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        if (caller != null) {
            tag.putUUID("Caller", caller);
        }
        if (home != null) {
            tag.putLong("Home", home.asLong());
        }
        tag.putInt("HomeRange", homeRange);
        tag.putLong("LastSupplyDay", lastSupplyDay);
        CompoundTag idTag = new CompoundTag();
        identity.save(idTag);
        tag.put("Identity", idTag);
        if (defendPos != null) {
            tag.putLong("Defend", defendPos.asLong());
        }
        ListTag patrolTag = new ListTag();
        for (BlockPos p : patrol) {
            CompoundTag pt = new CompoundTag();
            pt.putLong("P", p.asLong());
            patrolTag.add(pt);
        }
        tag.put("Patrol", patrolTag);
        tag.putInt("PatrolIdx", patrolIndex);
        tag.putBoolean("Missing", missing);
        tag.putBoolean("Downed", isDowned());
        tag.putInt("DownedTicks", downedTicks);
        tag.putInt("ReviveProgress", reviveProgress);
        if (reviveHelper != null) {
            tag.putUUID("ReviveHelper", reviveHelper);
        }
        tag.putInt("PartyOrder", partyOrder);
        tag.putBoolean("PendingReunion", pendingReunion);
        tag.putBoolean("ConversationPausedAi", conversationPausedAi);
    }

    /**
     * Owner and home are read before setSurvivorState, so the replayed state restricts to the
     * saved home and reports a loaded follower to the roster. An Identity tag is loaded directly,
     * while saves with only a custom name keep that name. The visible name is always reset to
     * identity.name.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_PROFESSION, tag.getInt("Profession"));
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        caller = tag.hasUUID("Caller") ? tag.getUUID("Caller") : null;
        home = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null;
        homeRange = tag.contains("HomeRange") ? tag.getInt("HomeRange") : 16;
        lastSupplyDay = tag.contains("LastSupplyDay") ? tag.getLong("LastSupplyDay") : -1;
        if (tag.contains("Identity")) {
            identity.load(tag.getCompound("Identity"));
            identityRolled = true;
        } else if (tag.contains("Name") || getCustomName() != null) {
            if (getCustomName() != null) {
                identity.name = getCustomName().getString();
            }
            identityRolled = true;
        }
        syncAppearanceData();
        setCustomName(Component.literal(identity.name));
        setCustomNameVisible(true);
        setDuty(SurvivorDuty.byIndex(tag.getInt("Duty")));
        healCooldownTicks = tag.getInt("HealCooldown");
        lootPack.clearContent();
        ListTag lootTag = tag.getList("LootPack", Tag.TAG_COMPOUND);
        for (int i = 0; i < lootTag.size(); i++) {
            CompoundTag slot = lootTag.getCompound(i);
            // & 255 reads the slot byte as unsigned, and indices at or past the pack size are
            // skipped.
            int idx = slot.getByte("Slot") & 255;
            if (idx < lootPack.getContainerSize()) {
                lootPack.setItem(idx, ItemStack.parseOptional(this.registryAccess(), slot));
            }
        }
        defendPos = tag.contains("Defend") ? BlockPos.of(tag.getLong("Defend")) : null;
        patrol.clear();
        ListTag patrolTag = tag.getList("Patrol", Tag.TAG_COMPOUND);
        for (int i = 0; i < patrolTag.size(); i++) {
            patrol.add(BlockPos.of(patrolTag.getCompound(i).getLong("P")));
        }
        patrolIndex = tag.getInt("PatrolIdx");
        missing = tag.getBoolean("Missing");
        // Replays the saved state through the setter, so pilot rewriting, restriction and roster
        // reporting all apply on load.
        setSurvivorState(tag.getInt("SurvivorState"));
        setDowned(tag.getBoolean("Downed"));
        downedTicks = tag.getInt("DownedTicks");
        reviveProgress = tag.getInt("ReviveProgress");
        reviveHelper = tag.hasUUID("ReviveHelper") ? tag.getUUID("ReviveHelper") : null;
        // A downed survivor is frozen again with AI off and at least 1 health; otherwise stale
        // revive data is discarded.
        if (isDowned()) {
            setPose(Pose.STANDING);
            setXRot(0);
            setNoAi(true);
            setHealth(Math.max(1.0F, getHealth()));
            refreshDimensions();
        } else {
            reviveProgress = 0;
            reviveHelper = null;
        }
        int loadedOrder = tag.contains("PartyOrder") ? tag.getInt("PartyOrder") : SurvivorParty.ORDER_FOLLOW;
        // Clamps the saved order into the range from follow to regroup; the lines below then drop
        // transient orders and any order on a non-follower.
        partyOrder = Math.max(SurvivorParty.ORDER_FOLLOW, Math.min(SurvivorParty.ORDER_REGROUP, loadedOrder));
        // Transient orders are not restored after a reload
        if (partyOrder == SurvivorParty.ORDER_RETREAT || partyOrder == SurvivorParty.ORDER_REGROUP) {
            partyOrder = SurvivorParty.ORDER_FOLLOW;
        }
        if (getSurvivorState() != FOLLOWING) {
            partyOrder = SurvivorParty.ORDER_FOLLOW;
        }
        pendingReunion = tag.getBoolean("PendingReunion");
        conversationPausedAi = tag.getBoolean("ConversationPausedAi");
        // Max health is recomputed after the identity is in place.
        SurvivorProgress.applyMaxHealth(this);
    }

    /**
     * No ambient sound; the hurt and death sounds reuse the player's.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    /**
     * Moves the medic to a downed ally or a hurt owner and acts on arrival. canContinueToUse
     * differs from medicShouldSupport: a downed ally keeps the goal running during heal cooldown
     * and whatever the retreat order, while owner support stops once the cooldown starts. repath
     * starts at 0, so the first tick paths at once and then every 8 ticks.
     */
    private class MedicSupportGoal extends Goal {
        private int repath;

        MedicSupportGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return medicShouldSupport();
        }

        @Override
        public boolean canContinueToUse() {
            // Unlike canUse, this does not check retreat.
            if (getProfession() != Profession.MEDIC || isDowned() || owner == null) {
                return false;
            }
            int state = getSurvivorState();
            if (state != FOLLOWING && state != SETTLED) {
                return false;
            }
            if (findDownedAlly(16) != null) {
                return true;
            }
            if (state != FOLLOWING || healCooldownTicks > 0) {
                return false;
            }
            ServerPlayer ownerPlayer = getOwnerPlayer();
            return ownerPlayer != null
                    && ownerPlayer.level() == level()
                    && ownerPlayer.getHealth() < ownerPlayer.getMaxHealth() - 2.0F;
        }

        @Override
        public void tick() {
            if (owner == null) {
                return;
            }
            setTarget(null);
            SurvivorEntity downed = findDownedAlly(16);
            ServerPlayer ownerPlayer = getOwnerPlayer();
            // Revives once within 2 blocks and off cooldown; while cooling down, the medic waits
            // beside the ally.
            if (downed != null) {
                getLookControl().setLookAt(downed, 30.0F, 30.0F);
                if (distanceToSqr(downed) > 2.0 * 2.0) {
                    if (--repath <= 0) {
                        repath = 8;
                        getNavigation().moveTo(downed, 1.2);
                    }
                } else if (healCooldownTicks <= 0) {
                    downed.reviveFromDowned();
                    healCooldownTicks = 20 * 45;
                    SurvivorProgress.awardXp(SurvivorEntity.this, 5, SurvivorProgress.SkillBias.MEDICINE);
                    if (ownerPlayer != null) {
                        ownerPlayer.sendSystemMessage(Component.translatable(
                                "message.dead_air.survivor.heal_revived", getName(), downed.getName())
                                .withStyle(ChatFormatting.GREEN));
                    }
                }
                return;
            }
            if (ownerPlayer == null || ownerPlayer.level() != level() || healCooldownTicks > 0) {
                return;
            }
            getLookControl().setLookAt(ownerPlayer, 30.0F, 30.0F);
            if (distanceToSqr(ownerPlayer) > 3.0 * 3.0) {
                if (--repath <= 0) {
                    repath = 8;
                    getNavigation().moveTo(ownerPlayer, 1.15);
                }
            } else {
                // Within 3 blocks the heal goes through tryMedicHeal, with the same checks and
                // messages as a player request.
                tryMedicHeal(ownerPlayer);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    /**
     * Following scavengers with pack space and no live target walk to the nearest eligible item
     * within 12 blocks, wait 4 ticks beside it and store it. After one attempt targetItem is
     * cleared, so the goal stops and searches again the next time it starts.
     */
    private class ScavengeLootGoal extends Goal {
        private ItemEntity targetItem;
        private int repath;
        private int holdTicks;

        ScavengeLootGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Unowned survivors and non-scavengers never scavenge.
            if (!usesLootPack() || isDowned() || owner == null) {
                return false;
            }
            if (getSurvivorState() != FOLLOWING) {
                return false;
            }
            if (retreatTicks > 0 || partyOrder == SurvivorParty.ORDER_RETREAT) {
                return false;
            }
            if (getTarget() != null && getTarget().isAlive()) {
                return false;
            }
            if (!lootPackHasSpace()) {
                return false;
            }
            if (!(level() instanceof ServerLevel server)) {
                return false;
            }
            targetItem = findLoot(server);
            return targetItem != null;
        }

        @Override
        public boolean canContinueToUse() {
            if (retreatTicks > 0 || partyOrder == SurvivorParty.ORDER_RETREAT) {
                return false;
            }
            return getSurvivorState() == FOLLOWING
                    && targetItem != null
                    && targetItem.isAlive()
                    && !targetItem.getItem().isEmpty()
                    && lootPackHasSpace()
                    && (getTarget() == null || !getTarget().isAlive());
        }

        @Override
        public void stop() {
            targetItem = null;
            repath = 0;
            holdTicks = 0;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            if (targetItem == null || !targetItem.isAlive()) {
                return;
            }
            getLookControl().setLookAt(targetItem, 30.0F, 30.0F);
            if (distanceToSqr(targetItem) > 1.5 * 1.5) {
                holdTicks = 0;
                if (--repath <= 0) {
                    repath = 8;
                    getNavigation().moveTo(targetItem, 1.2);
                }
                return;
            }
            getNavigation().stop();
            // Holds for four ticks within 1.5 blocks before collecting.
            if (++holdTicks < 4) {
                return;
            }
            ItemStack stack = targetItem.getItem();
            ItemStack leftover = tryInsertLoot(stack);
            // A fully stored item entity is discarded; a partial fit leaves the rest on the
            // ground, with a quieter sound.
            if (leftover.isEmpty()) {
                targetItem.discard();
                playSound(SoundEvents.ITEM_PICKUP, 0.35F, 1.0F + random.nextFloat() * 0.2F);
            } else if (leftover.getCount() != stack.getCount()) {
                targetItem.setItem(leftover);
                playSound(SoundEvents.ITEM_PICKUP, 0.25F, 1.0F + random.nextFloat() * 0.2F);
            }
            targetItem = null;
            holdTicks = 0;
        }

        @Nullable
        private ItemEntity findLoot(ServerLevel server) {
            ItemEntity best = null;
            double bestDist = 12.0 * 12.0;
            for (ItemEntity item : server.getEntitiesOfClass(
                    ItemEntity.class,
                    getBoundingBox().inflate(12.0))) {
                // Skips items under pickup delay, items that do not fit, and items thrown by any
                // player other than the owner.
                if (!item.isAlive() || item.hasPickUpDelay() || item.getItem().isEmpty()
                        || !lootPack.canAddItem(item.getItem())) {
                    continue;
                }
                Entity thrower = item.getOwner();
                if (thrower instanceof Player other
                        && (owner == null || !other.getUUID().equals(owner))) {
                    continue;
                }
                double d = distanceToSqr(item);
                if (d < bestDist) {
                    bestDist = d;
                    best = item;
                }
            }
            return best;
        }
    }

    /**
     * Flees from the nearest Enemy within 10 blocks while shouldFlee holds. It gives up once the
     * enemy is farther than the square root of 150, about 12.2 blocks, since the squared limit is
     * 10 * 10 * 1.5.
     */
    private class FleeHostilesGoal extends Goal {
        private static final double RANGE = 10.0;
        private LivingEntity fleeFrom;
        private int repath;

        FleeHostilesGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!shouldFlee()) {
                return false;
            }
            dismountIdleForCombat();
            fleeFrom = findHostile(RANGE);
            return fleeFrom != null;
        }

        @Override
        public boolean canContinueToUse() {
            return shouldFlee()
                    && fleeFrom != null
                    && fleeFrom.isAlive()
                    && distanceToSqr(fleeFrom) < RANGE * RANGE * 1.5;
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void tick() {
            if (fleeFrom == null) {
                return;
            }
            if (--repath > 0) {
                return;
            }
            repath = 8;
            // Points 8 blocks straight away from the hostile: at the origin with the hostile at
            // (3, 0, 4), it heads for (-4.8, 0, -6.4).
            Vec3 away = position().subtract(fleeFrom.position()).normalize().scale(8.0).add(position());
            getNavigation().moveTo(away.x, away.y, away.z, 1.35);
        }

        @Override
        public void stop() {
            fleeFrom = null;
            getNavigation().stop();
        }

        @Nullable
        private LivingEntity findHostile(double range) {
            LivingEntity best = null;
            double bestD = range * range;
            for (LivingEntity e : level().getEntitiesOfClass(
                    LivingEntity.class,
                    getBoundingBox().inflate(range),
                    ent -> ent instanceof Enemy
                            && ent.isAlive()
                            && !(ent instanceof SurvivorEntity)
                            && ent != SurvivorEntity.this)) {
                double d = distanceToSqr(e);
                if (d < bestD) {
                    bestD = d;
                    best = e;
                }
            }
            return best;
        }
    }

    /**
     * Gun combat while holding a usable gun with a live target. There is no canContinueToUse
     * override, so Goal's default rechecks canUse every tick.
     */
    private class SurvivorGunGoal extends Goal {
        SurvivorGunGoal() {
            setFlags(EnumSet.of(Flag.LOOK, Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return SurvivorGunCompat.holdingUsableGun(SurvivorEntity.this)
                    && shouldFight()
                    && getTarget() != null
                    && getTarget().isAlive();
        }

        @Override
        public void start() {
            SurvivorGunCompat.draw(SurvivorEntity.this, getMainHandItem());
            gunCooldown = 8;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) {
                return;
            }
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            double dist = distanceToSqr(target);
            // Aggressive survivors close in to 8 blocks; others hold at 12. Comparisons use
            // squared distances.
            float prefer = identity.orientation == SurvivorIdentity.CombatOrientation.AGGRESSIVE
                    ? 8.0F * 8.0F : 12.0F * 12.0F;
            if (dist > prefer) {
                getNavigation().moveTo(target, 1.1);
            } else {
                getNavigation().stop();
            }
            if (--gunCooldown <= 0) {
                // The first shot comes 8 ticks after drawing, then one every 12 ticks, or every 25
                // for a cautious survivor.
                gunCooldown = identity.orientation == SurvivorIdentity.CombatOrientation.CAUTIOUS ? 25 : 12;
                SurvivorGunCompat.tryShoot(SurvivorEntity.this, target);
            }
        }
    }

    /**
     * Starts when the owner is over 3.5 blocks away and continues until within 2.2, so it does not
     * flicker at a single distance.
     */
    private class FollowOwnerGoal extends Goal {
        private int repath;

        FollowOwnerGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (isDowned()) {
                return false;
            }
            if (getTarget() != null) {
                return false;
            }
            if (retreatTicks > 0 || partyOrder == SurvivorParty.ORDER_RETREAT) {
                return false;
            }
            if (getDuty() == SurvivorDuty.DEFEND && partyOrder == SurvivorParty.ORDER_DEFEND) {
                return false;
            }
            ServerPlayer p = getSurvivorState() == FOLLOWING ? getOwnerPlayer() : null;
            // Only followers whose owner is in the same level qualify; a target, a retreat or a
            // defend order blocks it.
            return p != null && p.level() == level() && distanceTo(p) > 3.5;
        }

        @Override
        public boolean canContinueToUse() {
            if (getTarget() != null) {
                return false;
            }
            if (retreatTicks > 0 || partyOrder == SurvivorParty.ORDER_RETREAT) {
                return false;
            }
            if (getDuty() == SurvivorDuty.DEFEND && partyOrder == SurvivorParty.ORDER_DEFEND) {
                return false;
            }
            ServerPlayer p = getSurvivorState() == FOLLOWING ? getOwnerPlayer() : null;
            return p != null && p.level() == level() && distanceTo(p) > 2.2;
        }

        @Override
        public void tick() {
            ServerPlayer p = getOwnerPlayer();
            if (p == null || level().isClientSide) {
                return;
            }
            getLookControl().setLookAt(p, 10.0F, getMaxHeadXRot());
            // Beyond 24 blocks it teleports to its formation point. Otherwise it repaths to its
            // formation slot every 10 ticks, faster when the owner sprints.
            if (distanceTo(p) > 24.0F) {
                int slot = SurvivorParty.formationIndex(p.server, SurvivorEntity.this);
                softTeleportNear(SurvivorPartyOrders.formationPoint(p, slot));
                getNavigation().stop();
                return;
            }
            if (--repath <= 0) {
                repath = 10;
                int slot = SurvivorParty.formationIndex(p.server, SurvivorEntity.this);
                Vec3 slotPos = SurvivorPartyOrders.formationPoint(p, slot);
                getNavigation().moveTo(slotPos.x, slotPos.y, slotPos.z,
                        p.isSprinting() ? 1.35 : 1.1);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    /**
     * Runs for a settled DEFEND duty, or for a follower under ORDER_DEFEND, while no target
     * exists.
     */
    private class DefendGoal extends Goal {
        private int repath;

        DefendGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (getDuty() != SurvivorDuty.DEFEND || defendPos == null || getTarget() != null) {
                return false;
            }
            return getSurvivorState() == SETTLED
                    || (getSurvivorState() == FOLLOWING && partyOrder == SurvivorParty.ORDER_DEFEND);
        }

        @Override
        public void tick() {
            // Walks back only once 4 or more blocks from the post, repathing every 20 ticks at
            // speed 0.9.
            if (defendPos == null || blockPosition().closerThan(defendPos, 4.0)) {
                return;
            }
            if (--repath <= 0) {
                repath = 20;
                getNavigation().moveTo(defendPos.getX() + 0.5, defendPos.getY(), defendPos.getZ() + 0.5, 0.9);
            }
        }
    }

    /**
     * Cycles through waypoints in order while settled with no target.
     */
    private class PatrolGoal extends Goal {
        private int repath;

        PatrolGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return getDuty() == SurvivorDuty.PATROL
                    && patrol.size() >= 2
                    && getSurvivorState() == SETTLED
                    && getTarget() == null;
        }

        @Override
        public void tick() {
            if (patrol.isEmpty()) {
                return;
            }
            // Advances within 2.5 blocks and wraps: with three waypoints, index 2 goes to 0.
            // repath is reset on arrival so the next waypoint is pathed at once.
            BlockPos dest = patrol.get(Math.floorMod(patrolIndex, patrol.size()));
            if (blockPosition().closerThan(dest, 2.5)) {
                patrolIndex = Math.floorMod(patrolIndex + 1, patrol.size());
                repath = 0;
                return;
            }
            if (--repath <= 0) {
                repath = 15;
                getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, 0.85);
            }
        }
    }

    /** Camp idle spot (chair, firepit or sleep spot) this survivor has claimed, so others don't pile onto it. */
    @Nullable
    public BlockPos getCampIdleClaim() {
        return campIdleClaim;
    }

    private void clearCampIdleClaim() {
        this.campIdleClaim = null;
    }

    /**
     * Counts other living survivors within 24 blocks of the spot that claim it. The caller is
     * excluded so its own claim never blocks it.
     */
    private static int countCampIdleClaims(Level level, BlockPos poi,
            @Nullable SurvivorEntity self) {
        if (level == null || poi == null) {
            return 0;
        }
        AABB box = new AABB(poi).inflate(24);
        int n = 0;
        for (SurvivorEntity s : level.getEntitiesOfClass(SurvivorEntity.class, box,
                e -> e.isAlive() && e != self)) {
            BlockPos claim = s.getCampIdleClaim();
            if (claim != null && claim.equals(poi)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Taken if another survivor claims it or one is asleep at exactly that position within 1.5
     * blocks.
     */
    private boolean isSleepSpotTaken(BlockPos poi) {
        if (countCampIdleClaims(level(), poi, this) > 0) {
            return true;
        }
        AABB box = new AABB(poi).inflate(1.5);
        for (SurvivorEntity s : level().getEntitiesOfClass(SurvivorEntity.class, box,
                e -> e.isAlive() && e != this && e.isSleeping())) {
            Optional<BlockPos> sp = s.getSleepingPos();
            if (sp.isPresent() && sp.get().equals(poi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taken if a seat already occupies it or another survivor claims it.
     */
    private boolean isChairTaken(BlockPos chair) {
        if (SeatEntity.isOccupied(level(), chair)) {
            return true;
        }
        return countCampIdleClaims(level(), chair, this) > 0;
    }

    private boolean isFirepitFull(BlockPos fire) {
        return countCampIdleClaims(level(), fire, this) >= FIREPIT_IDLE_CAP;
    }

    /**
     * Claims the spot if it is under its cap (4 for fires, 1 otherwise) and free for its mode.
     */
    private boolean tryClaimCampIdle(BlockPos poi, CampIdlePoiGoal.Mode mode) {
        if (poi == null) {
            return false;
        }
        int cap = mode == CampIdlePoiGoal.Mode.FIRE ? FIREPIT_IDLE_CAP : 1;
        if (countCampIdleClaims(level(), poi, this) >= cap) {
            return false;
        }
        if (mode == CampIdlePoiGoal.Mode.SIT && isChairTaken(poi)) {
            return false;
        }
        if (mode == CampIdlePoiGoal.Mode.SLEEP && isSleepSpotTaken(poi)) {
            return false;
        }
        if (mode == CampIdlePoiGoal.Mode.FIRE && isFirepitFull(poi)) {
            return false;
        }
        this.campIdleClaim = poi.immutable();
        return true;
    }

    /**
     * Lets idle survivors sit on a folding chair, stand by a fire, or sleep in a tent or bed near
     * home. A successful pick claims the spot so others avoid it; the survivor then walks there,
     * stays 80 to 200 ticks, and releases the claim in stop.
     */
    private class CampIdlePoiGoal extends Goal {
        private static final int SEARCH = 16;
        private static final int STAY_MIN = 80;
        private static final int STAY_MAX = 200;
        private static final int COOLDOWN = 400;
        private static final int APPROACH_TIMEOUT = 160;

        enum Mode { SLEEP, FIRE, SIT }

        private Mode mode;
        private BlockPos poi;
        private BlockPos standAt;
        private int stayTicks;
        private int approachTicks;
        private int cooldown;

        CampIdlePoiGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // The cooldown counts down only when canUse is called.
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            if (isDowned() || getTarget() != null || isPassenger()) {
                return false;
            }
            if (hostileNearby(12.0)) {
                return false;
            }
            if (getDuty() != SurvivorDuty.NONE) {
                return false;
            }
            int st = getSurvivorState();
            if (st != SETTLED && st != STRANDED) {
                return false;
            }
            // Only one in 60 checks goes on to the block scans below, each covering 33 × 6 × 33 =
            // 6534 positions.
            if (getRandom().nextInt(60) != 0) {
                return false;
            }
            // Searches around home when one is set, otherwise around the current position.
            BlockPos origin = home != null ? home : blockPosition();
            BlockPos chair = findChair(origin);
            BlockPos tent = findSleepPoi(origin, true);
            BlockPos bed = findSleepPoi(origin, false);
            BlockPos fire = findFirePoi(origin);
            if (chair == null && tent == null && bed == null && fire == null) {
                return false;
            }
            // With both a chair and a fire, rolls below 0.28 sit and rolls from 0.28 to 0.55 go to
            // the fire. A chair alone is used for rolls below 0.40. A fire wins when no sleep spot
            // exists or the roll is at least 0.65; otherwise a tent is used, then a bed. For
            // example, with a chair, a fire and a bed, a roll of 0.6 picks the bed and 0.7 picks
            // the fire.
            float roll = getRandom().nextFloat();
            Mode pickMode = null;
            BlockPos pickPoi = null;
            BlockPos pickStand = null;
            if (chair != null && fire != null && roll < 0.55f) {
                if (roll < 0.28f) {
                    pickMode = Mode.SIT;
                    pickPoi = chair;
                    pickStand = standBeside(chair, false);
                } else {
                    pickMode = Mode.FIRE;
                    pickPoi = fire;
                    pickStand = standBeside(fire, true);
                }
            } else if (chair != null && roll < 0.40f) {
                pickMode = Mode.SIT;
                pickPoi = chair;
                pickStand = standBeside(chair, false);
            } else if ((tent == null && bed == null) || (fire != null && roll >= 0.65f)) {
                if (fire != null) {
                    pickMode = Mode.FIRE;
                    pickPoi = fire;
                    pickStand = standBeside(pickPoi, true);
                } else if (chair != null) {
                    pickMode = Mode.SIT;
                    pickPoi = chair;
                    pickStand = standBeside(chair, false);
                } else {
                    pickMode = Mode.SLEEP;
                    pickPoi = tent != null ? tent : bed;
                    if (pickPoi == null) {
                        return false;
                    }
                    pickStand = standBeside(pickPoi, true);
                }
            } else {
                pickMode = Mode.SLEEP;
                pickPoi = tent != null ? tent : bed;
                // Tents use the wider stand offsets; beds use the adjacent ones.
                boolean atTent = level().getBlockState(pickPoi)
                        .is(DeadAirBlocks.SURVIVOR_TENT.get());
                pickStand = standBeside(pickPoi, atTent);
            }
            // standBeside returns null when no open spot exists, which cancels the pick.
            if (pickPoi == null || pickStand == null || pickMode == null) {
                return false;
            }
            if (!tryClaimCampIdle(pickPoi, pickMode)) {
                return false;
            }
            mode = pickMode;
            poi = pickPoi;
            standAt = pickStand;
            return true;
        }

        /**
         * Stops on danger, a duty, a state change or a lost claim, or when stayTicks runs out; a
         * seated survivor needs no stand position.
         */
        @Override
        public boolean canContinueToUse() {
            if (isDowned() || getTarget() != null) {
                return false;
            }
            if (hostileNearby(12.0)) {
                return false;
            }
            if (getDuty() != SurvivorDuty.NONE) {
                return false;
            }
            int st = getSurvivorState();
            if (st != SETTLED && st != STRANDED) {
                return false;
            }
            if (poi == null || !poiStillAvailable()) {
                return false;
            }
            // Once seated, only the remaining stay matters.
            if (mode == Mode.SIT && isPassenger()) {
                return stayTicks > 0;
            }
            return stayTicks > 0 && standAt != null;
        }

        /**
         * 80 plus 0 to 120, i.e. 80 to 200 ticks of stay.
         */
        @Override
        public void start() {
            stayTicks = STAY_MIN + getRandom().nextInt(STAY_MAX - STAY_MIN + 1);
            approachTicks = APPROACH_TIMEOUT;
            getNavigation().moveTo(standAt.getX() + 0.5, standAt.getY(), standAt.getZ() + 0.5, 0.75);
        }

        /**
         * Walks until within 1.5 blocks of the stand spot, giving up after 160 ticks. Then a
         * sitter mounts the chair once within 2 blocks of it, a sleeper starts sleeping at the
         * spot, and a fire-sitter only looks at the fire; stayTicks counts down in each case.
         */
        @Override
        public void tick() {
            if (poi == null || standAt == null) {
                return;
            }
            if (!poiStillAvailable()) {
                stayTicks = 0;
                return;
            }
            // While riding, only the stay counter runs.
            if (mode == Mode.SIT && isPassenger()) {
                stayTicks--;
                return;
            }
            double dist = distanceToSqr(standAt.getX() + 0.5, standAt.getY(), standAt.getZ() + 0.5);
            if (dist > 1.5 * 1.5) {
                if (--approachTicks <= 0) {
                    stayTicks = 0;
                    return;
                }
                getNavigation().moveTo(standAt.getX() + 0.5, standAt.getY(), standAt.getZ() + 0.5, 0.75);
                return;
            }
            getNavigation().stop();
            if (mode == Mode.SIT) {
                BlockState state = SurvivorEntity.this.level().getBlockState(poi);
                if (state.is(DeadAirBlocks.FOLDING_CHAIR.get())
                        && !SeatEntity.isOccupied(SurvivorEntity.this.level(), poi)) {
                    if (distanceToSqr(poi.getX() + 0.5, poi.getY(), poi.getZ() + 0.5) <= 2.0 * 2.0) {
                        // A failed sit ends the session.
                        if (!SeatEntity.trySit(SurvivorEntity.this.level(), poi, state, SurvivorEntity.this)) {
                            stayTicks = 0;
                            return;
                        }
                    }
                    stayTicks--;
                    return;
                }
                stayTicks = 0;
                return;
            }
            SurvivorEntity.this.getLookControl().setLookAt(
                    poi.getX() + 0.5, poi.getY() + 0.5, poi.getZ() + 0.5);
            // Errors from startSleeping are swallowed, and the survivor simply stands at the spot
            // for the stay.
            if (mode == Mode.SLEEP && !isSleeping()) {
                try {
                    SurvivorEntity.this.startSleeping(poi);
                } catch (Throwable ignored) {
                }
            }
            stayTicks--;
        }

        /**
         * Undoes any sleeping or seated pose, releases the claim and sets a cooldown of 400 to 599
         * ticks before the next pick.
         */
        @Override
        public void stop() {
            if (isSleeping()) {
                try {
                    SurvivorEntity.this.stopSleeping();
                } catch (Throwable ignored) {
                }
            }
            if (isPassenger() && getVehicle() instanceof SeatEntity) {
                SurvivorEntity.this.stopRiding();
            }
            clearCampIdleClaim();
            poi = null;
            standAt = null;
            stayTicks = 0;
            approachTicks = 0;
            cooldown = COOLDOWN + getRandom().nextInt(200);
            getNavigation().stop();
        }

        /**
         * Valid only while this survivor still holds the claim. A sleep spot fails if another
         * survivor sleeps there, a fire fails once 4 others claim it, and a chair fails if
         * occupied unless this survivor is the one riding.
         */
        private boolean poiStillAvailable() {
            if (poi == null || mode == null) {
                return false;
            }
            BlockPos claim = getCampIdleClaim();
            if (claim == null || !claim.equals(poi)) {
                return false;
            }
            return switch (mode) {
                case SLEEP -> {
                    if (isSleeping()) {
                        yield true;
                    }
                    AABB box = new AABB(poi).inflate(1.5);
                    for (SurvivorEntity s : level().getEntitiesOfClass(
                            SurvivorEntity.class, box, e -> e.isAlive() && e != SurvivorEntity.this
                                    && e.isSleeping())) {
                        Optional<BlockPos> sp = s.getSleepingPos();
                        if (sp.isPresent() && sp.get().equals(poi)) {
                            yield false;
                        }
                    }
                    yield true;
                }
                case FIRE -> countCampIdleClaims(level(), poi, SurvivorEntity.this)
                        < FIREPIT_IDLE_CAP;
                // The survivor's own seat would make the chair look occupied, so riding counts as
                // still available.
                case SIT -> !SeatEntity.isOccupied(level(), poi) || isPassenger();
            };
        }

        /**
         * Nearest free folding chair to origin, by squared distance, within 16 blocks horizontally
         * and from 2 below to 3 above.
         */
        private BlockPos findChair(BlockPos origin) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -SEARCH; dx <= SEARCH; dx++) {
                for (int dy = -2; dy <= 3; dy++) {
                    for (int dz = -SEARCH; dz <= SEARCH; dz++) {
                        m.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        BlockState state = SurvivorEntity.this.level().getBlockState(m);
                        if (!state.is(DeadAirBlocks.FOLDING_CHAIR.get())) {
                            continue;
                        }
                        if (isChairTaken(m)) {
                            continue;
                        }
                        double d = m.distSqr(origin);
                        if (d < bestD) {
                            bestD = d;
                            best = m.immutable();
                        }
                    }
                }
            }
            return best;
        }

        /**
         * Returns the first offset with air at the feet and head and a non-air block below, or
         * null if none fits. Offsets for fires and tents keep about two blocks away; chairs use
         * adjacent offsets.
         */
        private BlockPos standBeside(BlockPos target, boolean awayFromFire) {
            int[][] offsets = awayFromFire
                    ? new int[][]{{2, 0}, {-2, 0}, {0, 2}, {0, -2}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {3, 0}, {-3, 0}}
                    : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}};
            for (int[] o : offsets) {
                BlockPos p = target.offset(o[0], 0, o[1]);
                if (SurvivorEntity.this.level().getBlockState(p).isAir()
                        && SurvivorEntity.this.level().getBlockState(p.above()).isAir()
                        && !SurvivorEntity.this.level().getBlockState(p.below()).isAir()) {
                    return p;
                }
            }
            return null;
        }

        /**
         * Nearest signal firepit or campfire in the same box that is not already at the idle cap.
         */
        private BlockPos findFirePoi(BlockPos origin) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -SEARCH; dx <= SEARCH; dx++) {
                for (int dy = -2; dy <= 3; dy++) {
                    for (int dz = -SEARCH; dz <= SEARCH; dz++) {
                        m.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        BlockState state = SurvivorEntity.this.level().getBlockState(m);
                        boolean match = state.is(DeadAirBlocks.SIGNAL_FIREPIT.get())
                                || state.is(Blocks.CAMPFIRE)
                                || state.is(Blocks.SOUL_CAMPFIRE);
                        if (!match || isFirepitFull(m)) {
                            continue;
                        }
                        double d = m.distSqr(origin);
                        if (d < bestD) {
                            bestD = d;
                            best = m.immutable();
                        }
                    }
                }
            }
            return best;
        }

        /**
         * Nearest tent or, with tentOnly false, any bed in the same box that is not already taken.
         */
        private BlockPos findSleepPoi(BlockPos origin, boolean tentOnly) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -SEARCH; dx <= SEARCH; dx++) {
                for (int dy = -2; dy <= 3; dy++) {
                    for (int dz = -SEARCH; dz <= SEARCH; dz++) {
                        m.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        BlockState state = SurvivorEntity.this.level().getBlockState(m);
                        boolean match = tentOnly
                                ? state.is(DeadAirBlocks.SURVIVOR_TENT.get())
                                : state.is(BlockTags.BEDS);
                        if (!match) {
                            continue;
                        }
                        if (isSleepSpotTaken(m)) {
                            continue;
                        }
                        double d = m.distSqr(origin);
                        if (d < bestD) {
                            bestD = d;
                            best = m.immutable();
                        }
                    }
                }
            }
            return best;
        }
    }
}
