// Stand-in for Minecraft's Commands: the server's command dispatcher with the few vanilla commands the dev server needs.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        registerTime();
        registerTeleport();
        registerGive();
        registerSetblock();
        registerKill();
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // Runs a typed command line ("/..." or without the slash); errors go back to the source as failure text.
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(text, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", text, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    // --- vanilla commands ---------------------------------------------------

    private void registerTime() {
        // Only a plain non-negative tick count is read here, while the vanilla time argument also
        // takes a unit suffix such as d, s or t.
        dispatcher.register(literal("time").requires(s -> s.hasPermission(2))
                .then(literal("set")
                        .then(literal("day").executes(c -> setTime(c.getSource(), 1000)))
                        .then(literal("noon").executes(c -> setTime(c.getSource(), 6000)))
                        .then(literal("night").executes(c -> setTime(c.getSource(), 13000)))
                        .then(literal("midnight").executes(c -> setTime(c.getSource(), 18000)))
                        .then(argument("time", IntegerArgumentType.integer(0))
                                .executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))))));
    }

    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(time);
        }
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    private void registerTeleport() {
        // Only coordinate forms are registered, while vanilla tp also takes a destination entity
        // and rotation or facing arguments.
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(2))
                .then(argument("x", COORDINATE).then(argument("y", COORDINATE).then(argument("z", COORDINATE)
                        .executes(c -> teleport(c, List.of(c.getSource().getEntityOrException()))))))
                .then(argument("targets", TOKEN).then(argument("x", COORDINATE).then(argument("y", COORDINATE)
                        .then(argument("z", COORDINATE).executes(c -> teleport(c,
                                select(c.getSource(), c.getArgument("targets", String.class)))))))));
    }

    private static int teleport(CommandContext<CommandSourceStack> c, List<Entity> targets) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        Vec3 at = source.getPosition();
        double x = c.getArgument("x", Coordinate.class).resolve(at.x, true);
        double y = c.getArgument("y", Coordinate.class).resolve(at.y, false);
        double z = c.getArgument("z", Coordinate.class).resolve(at.z, true);
        for (Entity entity : targets) {
            entity.teleportTo(x, y, z);
        }
        String name = targets.size() == 1 ? targets.get(0).getName().getString() : targets.size() + " entities";
        source.sendSuccess(() -> Component.literal("Teleported " + name + " to " + x + ", " + y + ", " + z), true);
        return targets.size();
    }

    private void registerGive() {
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
                .then(argument("targets", TOKEN).then(argument("item", TOKEN)
                        .executes(c -> give(c, 1))
                        .then(argument("count", IntegerArgumentType.integer(1))
                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : select(source, c.getArgument("targets", String.class))) {
            if (e instanceof ServerPlayer p) {
                players.add(p);
            }
        }
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        String itemText = c.getArgument("item", String.class);
        ResourceLocation id = ResourceLocation.tryParse(itemText);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            throw new CommandSyntaxException("Unknown item '" + itemText + "'");
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        // No upper limit applies to the count here, unlike vanilla give, which refuses more than
        // one hundred stacks.
        int maxStack = Math.max(1, new ItemStack(item).getMaxStackSize());
        for (ServerPlayer player : players) {
            int left = count;
            while (left > 0) {
                int n = Math.min(left, maxStack);
                left -= n;
                ItemStack stack = new ItemStack(item, n);
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
        String itemName = "[" + new ItemStack(item).getHoverName().getString() + "]";
        String who = players.size() == 1 ? players.get(0).getName().getString() : players.size() + " players";
        source.sendSuccess(() -> Component.literal("Gave " + count + " " + itemName + " to " + who), true);
        return players.size();
    }

    private void registerSetblock() {
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2))
                .then(argument("x", COORDINATE).then(argument("y", COORDINATE).then(argument("z", COORDINATE)
                        .then(argument("block", TOKEN).executes(Commands::setblock))))));
    }

    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        Vec3 at = source.getPosition();
        BlockPos pos = new BlockPos(
                (int) Math.floor(c.getArgument("x", Coordinate.class).resolve(at.x, false)),
                (int) Math.floor(c.getArgument("y", Coordinate.class).resolve(at.y, false)),
                (int) Math.floor(c.getArgument("z", Coordinate.class).resolve(at.z, false)));
        // The block is read as a bare id and placed in its default state. Vanilla setblock also
        // parses state properties and block data and has replace, destroy and keep modes.
        String blockText = c.getArgument("block", String.class);
        ResourceLocation id = ResourceLocation.tryParse(blockText);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            throw new CommandSyntaxException("Unknown block type '" + blockText + "'");
        }
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        if (!source.getLevel().setBlock(pos, state, 3)) {
            throw new CommandSyntaxException("Could not set the block");
        }
        source.sendSuccess(() -> Component.literal("Changed the block at "
                + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    private void registerKill() {
        dispatcher.register(literal("kill").requires(s -> s.hasPermission(2))
                .executes(c -> kill(c.getSource(), List.of(c.getSource().getEntityOrException())))
                .then(argument("targets", TOKEN)
                        .executes(c -> kill(c.getSource(), select(c.getSource(), c.getArgument("targets", String.class))))));
    }

    private static int kill(CommandSourceStack source, List<Entity> targets) {
        String first = targets.get(0).getName().getString();
        for (Entity e : targets) {
            e.kill();
        }
        String text = targets.size() == 1 ? "Killed " + first : "Killed " + targets.size() + " entities";
        source.sendSuccess(() -> Component.literal(text), true);
        return targets.size();
    }

    // --- small argument kinds used above --------------------------------------

    // Everything up to the next space: ids ("ns:path") and selectors ("@e[type=ns:path]").
    private static final ArgumentType<String> TOKEN = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (reader.getCursor() == start) {
            throw new CommandSyntaxException("Expected a value");
        }
        return reader.getString().substring(start, reader.getCursor());
    };

    // An absolute ("10", "10.5") or relative ("~", "~-1") coordinate.
    private record Coordinate(boolean relative, double value, boolean integral) {
        double resolve(double base, boolean centerIntegral) {
            if (relative) {
                return base + value;
            }
            return integral && centerIntegral ? value + 0.5 : value;
        }
    }

    private static final ArgumentType<Coordinate> COORDINATE = (StringReader reader) -> {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return new Coordinate(true, 0, false);
            }
        }
        int start = reader.getCursor();
        double value = reader.readDouble();
        boolean integral = !reader.getString().substring(start, reader.getCursor()).contains(".");
        return new Coordinate(relative, value, integral);
    };

    // Entity selectors: @s, @p, @a, @e, @e[type=ns:path] (or type=!ns:path), a numeric entity id, a player name.
    private static List<Entity> select(CommandSourceStack source, String text) throws CommandSyntaxException {
        List<Entity> out = new ArrayList<>();
        if (text.equals("@s")) {
            if (source.getEntity() != null) {
                out.add(source.getEntity());
            }
        } else if (text.equals("@p")) {
            Vec3 at = source.getPosition();
            ServerPlayer best = null;
            for (ServerPlayer p : source.getLevel().players()) {
                if (best == null || p.distanceToSqr(at.x, at.y, at.z) < best.distanceToSqr(at.x, at.y, at.z)) {
                    best = p;
                }
            }
            if (best == null) {
                throw new CommandSyntaxException("No player was found");
            }
            out.add(best);
        } else if (text.equals("@a")) {
            out.addAll(source.getServer().getPlayerList().getPlayers());
        } else if (text.equals("@e") || text.startsWith("@e[") && text.endsWith("]")) {
            ResourceLocation type = null;
            boolean negate = false;
            if (text.length() > 2) {
                for (String option : text.substring(3, text.length() - 1).split(",")) {
                    String[] kv = option.split("=", 2);
                    // Only the type option is understood here. Vanilla selectors also take limit,
                    // sort, distance, name, tag and others.
                    if (kv.length != 2 || !kv[0].trim().equals("type")) {
                        throw new CommandSyntaxException("Unknown option '" + kv[0].trim() + "'");
                    }
                    String value = kv[1].trim();
                    negate = value.startsWith("!");
                    type = ResourceLocation.tryParse(negate ? value.substring(1) : value);
                    if (type == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(type)) {
                        throw new CommandSyntaxException("Unknown entity type '" + value + "'");
                    }
                }
            }
            for (ServerLevel level : source.getServer().getAllLevels()) {
                for (Entity e : level.getAllEntities()) {
                    if (!e.isAlive()) {
                        continue;
                    }
                    if (type == null || type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) != negate) {
                        out.add(e);
                    }
                }
            }
        } else if (text.startsWith("@")) {
            throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        } else if (text.length() <= 9 && text.chars().allMatch(Character::isDigit)) {
            // Bare digits of up to nine characters are looked up as a numeric entity id. Vanilla
            // resolves UUIDs instead and would treat such text as a player name.
            int id = Integer.parseInt(text);
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity e = level.getEntity(id);
                if (e != null) {
                    out.add(e);
                    break;
                }
            }
        } else {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
            if (p != null) {
                out.add(p);
            }
        }
        if (out.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return out;
    }
}
