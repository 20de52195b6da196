/*
 * Holds each non-whitelisted player who joins in a pending state until an admin decides or a timer
 * runs out. On join, the player may be forced to survival and teleported to a configured spot. The
 * request is logged and sent to ops as clickable buttons that run /y or /n, and a delayed task is
 * scheduled to apply the configured timeout action. The pendingPlayers map links the join handler,
 * the timeout task and onCommand. Whichever of the timeout or a command removes a player's entry
 * first decides the outcome; the other then finds no entry and does nothing.
 */
package com.example;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class NoEntrance extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Maps a player's UUID to the timeout task scheduled at their latest join. The presence of a
     * key means that player is still awaiting a decision.
     */
    private final Map<UUID, BukkitTask> pendingPlayers = new HashMap<>();

    @Override
    public void onEnable() {
        // 加载或创建配置文件
        saveDefaultConfig();
        // saveDefaultConfig writes config.yml only if it is missing, so reloading afterwards reads
        // whatever file is actually on disk.
        reloadConfig();

        // 注册事件监听器
        getServer().getPluginManager().registerEvents(this, this);

        // 注册指令
        getCommand("y").setExecutor(this);
        // Both labels share this executor and are told apart in onCommand by the label. Each must
        // be declared in plugin.yml or getCommand returns null.
        getCommand("n").setExecutor(this);

        getLogger().info("NoEntrance已加载，请在配置文件/plugins/NoEntrance/config.yml中设置相关功能。");
    }

    /**
     * 监听玩家加入事件。
     * 优先级设置为HIGHEST，以确保我们的逻辑在其他插件之后运行。
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // 如果玩家已在白名单里，本插件不干扰
        if (player.isWhitelisted()) {
            return;
        }

        // The config is read on every join, so a reloaded timeout applies to later joins. For
        // example, 10 seconds becomes 200 ticks below.
        int timeout = getConfig().getInt("timeout", 10);
        if (timeout <= 0) { // 如果超时设置为负数或0，则禁用验证功能
            return;
        }

        // --- 执行所有安全隔离措施 ---
        applySecurityMeasures(player);

        // --- 发送验证请求 ---
        getLogger().info("=======================================================");
        getLogger().info("玩家" + player.getName() + "尝试加入服务器,是否允许？");
        getLogger().info("若允许，请输入 /y " + player.getName());
        getLogger().info("若拒绝，请输入 /n " + player.getName());
        getLogger().info("=======================================================");

        if (getConfig().getBoolean("notify-ops", true)) {
            sendClickableMessageToOps(player.getName());
        }

        // 安排一个超时任务，在指定时间后执行
        UUID uuid = player.getUniqueId();
        // The containsKey check makes the task a no-op if a /y or /n already removed the entry.
        // The Player captured here is the one from this join.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                if (pendingPlayers.containsKey(uuid)) {
                    handleTimeout(player);
                    pendingPlayers.remove(uuid);
                }
            }
        }.runTaskLater(this, timeout * 20L); // 时间单位：20 ticks = 1秒

        // If the same player rejoins while still pending, put returns the older task, which is
        // cancelled so that only the newest countdown fires. For example, with a 10 second
        // timeout, rejoining after 3 seconds restarts a full 10 seconds.
        BukkitTask previous = pendingPlayers.put(uuid, task);
        if (previous != null) {
            previous.cancel();
        }
    }

    /**
     * 应用所有安全隔离措施。
     * @param player 需要被隔离的玩家
     */
    private void applySecurityMeasures(Player player) {
        // 措施一：强制设为生存模式
        if (getConfig().getBoolean("security.force-survival", true)) {
            player.setGameMode(GameMode.SURVIVAL);
        }

        // 措施二：传送至安全区域
        if (getConfig().getBoolean("security.teleport-enabled", true)) {
            String worldName = getConfig().getString("security.location.world", "world");
            // If no world with this name is loaded, the teleport is skipped without any message.
            // Coordinates missing from the config read as 0.0.
            World world = Bukkit.getWorld(worldName);
            if (world != null) {
                Location loc = new Location(
                        world,
                        getConfig().getDouble("security.location.x"),
                        getConfig().getDouble("security.location.y"),
                        getConfig().getDouble("security.location.z"),
                        (float) getConfig().getDouble("security.location.yaw"),
                        (float) getConfig().getDouble("security.location.pitch")
                );
                player.teleport(loc);
            }
        }
    }

    /**
     * 向拥有权限的服务器管理员或OP发送带有可点击按钮的验证请求。
     * @param playerName 尝试加入的玩家名
     */
    private void sendClickableMessageToOps(String playerName) {
        // 构建可点击的组件
        TextComponent separator = new TextComponent("§8================================================");
        
        TextComponent infoLine = new TextComponent(
                "§6[NoEntrance] §e玩家 §b" + playerName + " §e尝试加入服务器，是否允许？"
        );
        
        TextComponent actionHint = new TextComponent("§e请选择操作:");
        
        // "允许"按钮
        TextComponent yesBtn = new TextComponent("§a§l[✔允许]");
        // RUN_COMMAND makes the clicking player execute the command, so the click reaches
        // onCommand with that player as the sender.
        yesBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/y " + playerName));
        yesBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                new Content[]{new Text("§a点击加入白名单\n§7玩家将可以正常游戏")}));
        
        // "拒绝"按钮
        TextComponent space = new TextComponent("   §8|   ");
        TextComponent noBtn = new TextComponent("§c§l[✖拒绝]");
        noBtn.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/n " + playerName));
        noBtn.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                new Content[]{new Text("§c点击加入黑名单\n§7玩家将被踢出")}));
        
        // The buttons are added as extras to one parent component so that both appear on a single
        // chat line.
        TextComponent buttonLine = new TextComponent("  ");
        buttonLine.addExtra(yesBtn);
        buttonLine.addExtra(space);
        buttonLine.addExtra(noBtn);
        
        // 向in-game管理员(op/有权限)发送消息
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only ops or holders of noentrance.admin see the buttons; the console relies on the
            // log lines written in onPlayerJoin.
            if (p.isOp() || p.hasPermission("noentrance.admin")) {
                p.spigot().sendMessage(separator);
                p.spigot().sendMessage(infoLine);
                p.spigot().sendMessage(actionHint);
                p.spigot().sendMessage(buttonLine);
                p.spigot().sendMessage(separator);
            }
        }
    }

    /**
     * 处理玩家验证超时的情况。
     * @param player 超时的玩家
     */
    private void handleTimeout(Player player) {
        // The value is upper-cased so that "ban" also matches. Any value other than BAN or
        // WHITELIST, for example NONE, takes no action, and the caller still drops the pending
        // entry.
        String action = getConfig().getString("timeout-action", "BAN").toUpperCase();
        if ("BAN".equals(action)) {
            banPlayer(player.getName(), "§6[NoEntrance] 验证超时，已自动加入黑名单。");
        } else if ("WHITELIST".equals(action)) {
            player.setWhitelisted(true);
            getLogger().info("§6[NoEntrance] 玩家 " + player.getName() + "验证超时，已自动加入白名单。");
        }
    }

    /**
     * 处理管理员通过指令做出的决定。
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        if (args.length < 1) {
            sender.sendMessage("§c用法: /" + label + " <玩家名>");
            return true;
        }

        String targetName = args[0];
        // The typed name is resolved to a UUID. The decision only proceeds if that UUID equals the
        // one stored at join; otherwise the failure message is sent.
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);
        UUID uuid = offlinePlayer.getUniqueId();

        if (!pendingPlayers.containsKey(uuid)) {
            sender.sendMessage("§6[NoEntrance] §c操作失败：该玩家已验证或不在等待列表中。");
            return true;
        }

        // The task is cancelled before the entry is removed, so neither the timeout nor a repeated
        // command can act on this player again.
        pendingPlayers.get(uuid).cancel();
        pendingPlayers.remove(uuid);

        if (label.equalsIgnoreCase("y")) {
            // Going through OfflinePlayer lets the whitelist entry be added whether or not the
            // player is still online.
            offlinePlayer.setWhitelisted(true);
            sender.sendMessage("§6[NoEntrance] §a已将 " + targetName + " 加入白名单。");
            return true;
        }

        if (label.equalsIgnoreCase("n")) {
            // The ban is added by name, so it is checked against the name a player uses on later
            // joins.
            banPlayer(targetName, "管理员拒绝了你的加入请求。");
            sender.sendMessage("§6[NoEntrance] §c已将 " + targetName + " 加入黑名单。");
            return true;
        }
        
        return true;
    }
    
    /**
     * 执行Ban操作的核心逻辑。
     * @param playerName 要封禁的玩家名。
     * @param reason 封禁的原因，这将作为踢出消息显示给玩家。
     */
    private void banPlayer(String playerName, String reason) {
        // 将玩家的名字加入到Bukkit的封禁列表中。
        Bukkit.getBanList(BanList.Type.NAME).addBan(playerName, reason, null, "Console");

        // 若玩家在线则踢出。
        // 将踢出玩家的操作调度到主线程执行。
        Player onlinePlayer = Bukkit.getPlayer(playerName);
        // Scheduling with runTask runs the kick on the main server thread on a later tick, rather
        // than within the current call.
        if (onlinePlayer != null && onlinePlayer.isOnline()) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    onlinePlayer.kickPlayer(reason);
                }
            }.runTask(this);
        }
    }
}
