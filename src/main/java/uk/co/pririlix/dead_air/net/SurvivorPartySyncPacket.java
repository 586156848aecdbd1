/*
 * Sends the player's squad snapshot from server to client. encode writes the maximum party size,
 * the party count and the number of rows, then each Member's seventeen fields in a fixed order.
 * decode reads them back in that same order, and handle queues SurvivorPartyHud.applySync with the
 * three values on the client thread. Member also derives a texture key and a 0–1 skill readiness
 * from its own fields.
 */
package uk.co.pririlix.dead_air.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import uk.co.pririlix.dead_air.client.SurvivorPartyHud;

/**
 * S → C: the player's party snapshot for the squad HUD.
 * Includes progression (level / xp / skills / order) and visual
 * identity (gender + skin variant → texture key).
 */
public class SurvivorPartySyncPacket implements CustomPacketPayload {

    public static final Type<SurvivorPartySyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dead_air", "survivor_party_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SurvivorPartySyncPacket> STREAM_CODEC =
            StreamCodec.of(SurvivorPartySyncPacket::encode, SurvivorPartySyncPacket::decode);

    public final int maxPartySize;
    public final int partyCount;
    public final List<Member> members;

    public SurvivorPartySyncPacket(int maxPartySize, int partyCount, List<Member> members) {
        this.maxPartySize = maxPartySize;
        this.partyCount = partyCount;
        this.members = members;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, SurvivorPartySyncPacket msg) {
        buf.writeVarInt(msg.maxPartySize);
        buf.writeVarInt(msg.partyCount);
        // The row count is written separately from partyCount so that decode knows how many
        // members to read; nothing here ties the two values together.
        buf.writeVarInt(msg.members.size());
        for (Member m : msg.members) {
            buf.writeVarInt(m.entityId);
            // writeUtf fails on strings longer than its limit (64 for name, 32 for profession),
            // and each limit must equal the matching readUtf limit in decode.
            buf.writeUtf(m.name, 64);
            buf.writeUtf(m.profession, 32);
            buf.writeFloat(m.hp);
            buf.writeFloat(m.maxHp);
            buf.writeBoolean(m.downed);
            buf.writeVarInt(m.distBlocks);
            // writeByte keeps only the low 8 bits and readByte returns a signed byte, so gender,
            // skin variant, skills and order must fit a byte; for example, 200 would arrive as
            // -56.
            buf.writeByte(m.gender);
            buf.writeByte(m.skinVariant);
            buf.writeVarInt(m.level);
            buf.writeVarInt(m.xp);
            buf.writeVarInt(m.xpToNext);
            buf.writeByte(m.skillScavenge);
            buf.writeByte(m.skillMedicine);
            buf.writeByte(m.skillRadio);
            buf.writeByte(m.skillCombat);
            buf.writeByte(m.partyOrder);
        }
    }

    public static SurvivorPartySyncPacket decode(RegistryFriendlyByteBuf buf) {
        int max = buf.readVarInt();
        int count = buf.readVarInt();
        int n = buf.readVarInt();
        // The list capacity comes from the row count read off the buffer.
        List<Member> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Arguments are read in the record's component order, which matches the write order in
            // encode.
            list.add(new Member(
                    buf.readVarInt(),
                    buf.readUtf(64),
                    buf.readUtf(32),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readVarInt(),
                    buf.readByte(),
                    buf.readByte(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readByte(),
                    buf.readByte(),
                    buf.readByte(),
                    buf.readByte(),
                    buf.readByte()));
        }
        return new SurvivorPartySyncPacket(max, count, list);
    }

    public static void handle(SurvivorPartySyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> SurvivorPartyHud.applySync(msg.maxPartySize, msg.partyCount, msg.members));
    }

    /** One squad row. */
    public record Member(
            int entityId,
            String name,
            String profession,
            float hp,
            float maxHp,
            boolean downed,
            int distBlocks,
            int gender,
            int skinVariant,
            int level,
            int xp,
            int xpToNext,
            int skillScavenge,
            int skillMedicine,
            int skillRadio,
            int skillCombat,
            int partyOrder) {

        /**
         * Texture key built from profession, gender and skin variant.
         * Any gender other than 1 resolves to "male"; an empty profession
         * falls back to "scavenger".
         */
        public String skinTextureKey() {
            // Example: profession "", gender 1, skinVariant 3 gives "scavenger_female_1".
            String g = gender == 1 ? "female" : "male";
            // floorMod keeps the variant at 0 or 1 even when it is negative: -1 maps to 1, and 3
            // maps to 1.
            int v = Math.floorMod(skinVariant, 2);
            String prof = profession != null && !profession.isEmpty() ? profession : "scavenger";
            return prof + "_" + g + "_" + v;
        }

        /** 0–1 blended tool readiness for bars/tints (avg of four skills / 5, clamped). */
        public float skillReadiness() {
            // Example: skills 2, 3, 1 and 4 sum to 10, giving 0.5; a sum of 25 would be 1.25 and
            // is capped at 1.0.
            int sum = skillScavenge + skillMedicine + skillRadio + skillCombat;
            return Math.min(1.0F, sum / 20.0F);
        }
    }
}
