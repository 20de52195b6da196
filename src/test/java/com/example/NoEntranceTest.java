/*
 * Boots the stub Server in a temporary folder, optionally with a config.yml, feeds it console
 * lines such as "join Name op" or "y Name", and checks the captured System.out text; time passes
 * only through explicit server.tick() calls.
 */
package com.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NoEntranceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Never reset, so a second start() in one test returns the first call's output too.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private String start(String config, String... lines) throws Exception {
        if (config != null) {
            // Written before the Server constructor enables the plug-in, and saveDefaultConfig
            // copies the bundled file only when none exists.
            Files.writeString(Files.createDirectories(folder.getRoot().toPath().resolve("plugins/NoEntrance")).resolve("config.yml"), config);
        }
        System.setOut(new PrintStream(out, true, UTF_8));
        server = new Server(folder.getRoot());
        for (String line : lines) {
            server.console(line);
        }
        return out.toString(UTF_8);
    }

    private boolean bannedAfter(int ticks, String name) {
        while (ticks-- > 0) {
            server.tick();
        }
        // True only if the name is banned and is also no longer online, that is, kicked too.
        return Bukkit.getBanList(BanList.Type.NAME).isBanned(name) && Bukkit.getPlayer(name) == null;
    }

    @Test
    public void enableWritesDefaultConfigAndBindsCommands() throws Exception {
        assertTrue(start(null, "y", "n").matches("(?s).*用法: /y.*用法: /n.*"));
    }

    @Test
    public void newcomerIsHeldAndOnlyOpsAreAsked() throws Exception {
        String shown = start(null, "join Admin op", "join Guest", "join Steve");
        assertTrue(shown.contains("[Steve] game mode SURVIVAL\n[Steve] teleported to Location[world=World[name=world], x=0.0, y=64.0"));
        // The stub prints chat components as JSON starting with "{", so the absence of "[Guest] {"
        // means the non-op got no prompt.
        assertTrue(shown.contains("\"/y Steve\"") && shown.contains("\"/n Steve\"") && !shown.contains("[Guest] {"));
    }

    @Test
    public void yesWhitelistsSoNeitherTimeoutNorRejoinHoldsThem() throws Exception {
        String shown = start(null, "join Steve", "y Steve", "join Steve");
        // A single game mode line shows that the rejoin after /y was not held again.
        assertTrue(shown.contains("已将 Steve 加入白名单") && shown.indexOf("game mode") == shown.lastIndexOf("game mode"));
        assertFalse(bannedAfter(300, "Steve"));
    }

    @Test
    public void noBansAndKicks() throws Exception {
        start(null, "join Alex", "n Alex");
        assertTrue(bannedAfter(1, "Alex"));
    }

    @Test
    public void timeoutBansOnceItRunsOutOrWhitelists() throws Exception {
        start(null, "join Bob");
        assertFalse(bannedAfter(100, "Bob"));
        server.console("join Bob");
        // The rejoin at tick 100 restarts the clock: there is no ban by tick 299, but there is one
        // by tick 301.
        assertFalse(bannedAfter(199, "Bob"));
        assertTrue(bannedAfter(2, "Bob"));
        // A new Server has an empty ban list, so Bob joins afresh, and with the whitelist action
        // the timeout whitelists him instead of banning.
        start("timeout-action: whitelist\n", "join Bob");
        assertFalse(bannedAfter(201, "Bob"));
        assertTrue(Bukkit.getOfflinePlayer("Bob").isWhitelisted());
    }

    @Test
    public void timeoutZeroLeavesNewcomersAloneSoYesFails() throws Exception {
        String reply = start("timeout: 0\n", "join Dan", "y Dan");
        assertTrue(!reply.contains("game mode") && reply.contains("操作失败"));
    }
}
