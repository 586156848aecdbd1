// Stand-in for Minecraft's CommandSourceStack: who runs a command (player, entity or console), where, with what permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType("A player is required to run this command here");
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType("An entity is required to run this command here");

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    @Nullable
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, @Nullable Entity entity,
                              int permission) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permission = permission;
    }

    // The server console: overworld origin, no entity, permission 4; feedback goes to stdout.
    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(server, server.overworld(), Vec3.ZERO, null, 4);
    }

    public CommandSourceStack withPermission(int permission) {
        return new CommandSourceStack(server, level, position, entity, permission);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) {
            throw ERROR_NOT_ENTITY.create();
        }
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    /**
     * allowLogging is ignored here; Minecraft's CommandSourceStack also broadcasts the message to
     * operators and logs it when that flag is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    /**
     * Sent exactly like success feedback in this stub; Minecraft's CommandSourceStack shows
     * failure text in red.
     */
    public void sendFailure(Component message) {
        send(message);
    }

    // Player sources see the line as chat; the console prints it; other entities ignore it.
    private void send(Component message) {
        if (entity instanceof Player player) {
            player.receive("[chat] " + message.getString());
        } else if (entity == null) {
            Main.print(message.getString());
        }
    }
}
