// Stand-in for the Bukkit API: prints what happens to a player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

public class Player extends OfflinePlayer {
    public Player(String name) {
        super(name);
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Here ops hold every permission and others none; Bukkit also applies each permission's
     * declared default.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setGameMode(GameMode mode) {
        say("game mode " + mode);
    }

    public void teleport(Location location) {
        say("teleported to " + location);
    }

    public void kickPlayer(String reason) {
        online = false;
        say("kicked: " + reason);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    private void say(String text) {
        System.out.println("[" + name + "] " + text);
    }

    public class Spigot {
        public void sendMessage(BaseComponent component) {
            say(ComponentSerializer.toString(component));
        }
    }
}
