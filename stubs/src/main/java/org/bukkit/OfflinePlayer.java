// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    protected final String name;
    protected boolean online, op;
    /**
     * Random per instance, whereas Bukkit gives a player a fixed account UUID.
     */
    private final UUID uuid = UUID.randomUUID();
    private boolean whitelisted;

    public OfflinePlayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(boolean value) {
        whitelisted = value;
    }
}
