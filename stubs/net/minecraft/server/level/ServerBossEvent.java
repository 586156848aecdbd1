// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to a set of players; prints "[bossbar] name pct%" to them.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        String before = this.name == null ? "" : this.name.getString();
        super.setName(name);
        if (!before.equals(name.getString())) {
            for (ServerPlayer player : players) {
                show(player);
            }
        }
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            show(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // Only the flag changes here. Minecraft's setVisible also shows or hides the bar for every
        // current player when the value flips.
        this.visible = visible;
    }

    private void show(ServerPlayer player) {
        if (visible) {
            player.receive("[bossbar] " + name.getString() + " " + Math.round(progress * 100) + "%");
        }
    }
}
