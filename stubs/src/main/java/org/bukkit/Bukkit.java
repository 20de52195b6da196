// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.player(name);
    }

    /**
     * Matches the exact name, ignoring case; Bukkit's getPlayer also matches a name prefix.
     */
    public static Player getPlayer(String name) {
        Player player = server.players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values().stream().filter(Player::isOnline).toList();
    }

    public static World getWorld(String name) {
        return name.equals("world") ? new World(name) : null;
    }

    public static BanList getBanList(BanList.Type type) {
        return server.bans;
    }
}
