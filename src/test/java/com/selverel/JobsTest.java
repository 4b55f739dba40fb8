/*
 * Each test enables the plug-in on a fresh temporary folder through ServerTest, sometimes seeding
 * YAML data files first, then drives the server with console lines and checks the printed output
 * and the files in plugins/SelveRel/. Words such as join, world, death and tick act on the server
 * itself, a line "Name: ..." runs a command as that player, and board prints a player's sidebar
 * rows.
 */
package com.selverel;

import com.selverel.placeholder.Placeholder;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** One test for each job the plug-in offers, through the server as it loads the plug-in. */
class JobsTest extends ServerTest {

    private static final String MAIN_BOARD = "leaderboards:\n  Main:\n    lines: ['T %time%']\n    worlds: []\n";

    @Test
    void enableLoadsAndRegistersAndDisableSavesAndClears() throws Exception {
        start("leaderboards.yml", MAIN_BOARD);
        assertContains(file("config.yml"), "update-interval: 20", "interval: 2");
        // The command and the leaderboard read from the file; csb on draws the board at once.
        assertContains(run("join Steve", "Steve: csb on", "board Steve"), "  Main\n  T 06:00\n");
        // The task first runs at the update interval.
        assertContains(run("tick 19", "board Steve"), "T 06:00");
        // Ticks so far total 19 + 1 = 20, the first task run; the clock then stands at tick 20,
        // which the time placeholder shows as 06:01 against 06:00 at tick 0.
        assertContains(run("tick 1", "board Steve"), "T 06:01");
        // players.yml is saved every 100 ticks when a listener marked it dirty.
        run("death Steve", "tick 79");
        // 20 + 79 = 99 ticks have passed, one short of the 100-tick save, so the death is not on
        // disk yet.
        assertLacks(file("players.yml"), "deaths");
        // The hundredth tick saves players.yml with the death the listener recorded.
        run("tick 1");
        assertContains(file("players.yml"), "deaths: 1");
        // With the file emptied on disk, the checks below show that stop writes back the boards
        // held in memory, Main keeping its raw %time% line, and removes the sidebar.
        write("leaderboards.yml", "");
        assertContains(run("stop", "board Steve"), "Steve has no sidebar");
        assertContains(file("leaderboards.yml"), "Main:", "T %time%");
    }

    @Test
    void helpForNoOrAnUnknownWord() throws Exception {
        start();
        String out = run("csb", "csb nonsense");
        // Cutting at the first help's /csb permissions line keeps only what follows it, so the
        // header and /csb on found there come from the second command: an unknown word prints the
        // same help as none.
        assertContains(out.substring(out.indexOf("/csb permissions")), "=== SelveRel ===", "/csb on ");
    }

    @Test
    void onOffToggleSaveTheStateAndRefreshTheBoard() throws Exception {
        start();
        run("join Steve", "csb leaderboard main \"Hi\" [0]");
        assertContains(run("csb on"), "can only be used by players");
        assertContains(run("Steve: csb on", "board Steve"), "Scoreboard enabled.", "  Hi\n");
        assertContains(file("players.yml"), "enabled: true");
        assertContains(run("Steve: csb off", "board Steve"), "Scoreboard disabled.", "Steve has no sidebar");
        assertContains(file("players.yml"), "enabled: false");
        assertContains(run("Steve: csb toggle", "board Steve"), "Scoreboard enabled.", "  Hi\n");
        assertContains(file("players.yml"), "enabled: true");
    }

    @Test
    void statusNeedsItsPermission() throws Exception {
        start();
        assertContains(run("join Steve", "Steve: csb status"), "You don't have permission to check status.");
        // With no data files seeded, status shows the defaults: no boards, a 20-tick interval,
        // animation on and players off until they opt in.
        assertContains(run("csb status"), "Leaderboards: 0", "Update interval: 20 ticks", "Animation: enabled",
                "Default enabled: false");
    }

    @Test
    void reloadReadsEverythingAgainAndRestartsTheTask() throws Exception {
        start();
        run("join Steve", "Steve: csb on", "csb leaderboard main \"K %kills%\" [0]", "tick 1");
        write("config.yml", "settings:\n  update-interval: 5\n");
        write("leaderboards.yml", "leaderboards:\n  Other:\n    lines: ['K %kills%']\n");
        write("players.yml", file("players.yml").replace("enabled: true", "enabled: true\n    kills: 7"));
        assertContains(run("Steve: csb reload"), "You don't have permission to reload.");
        assertContains(run("csb reload", "csb status", "board Steve"), "Configuration reloaded.",
                "Update interval: 5 ticks", "Steve has no sidebar");
        // Five ticks reach the reloaded interval and the board is Other with kills 7, so reload
        // reread all three files and restarted the task at 5 ticks.
        assertContains(run("tick 5", "board Steve"), "  Other\n  K 7\n");
    }

    @Test
    void listShowsEveryLeaderboard() throws Exception {
        start();
        assertContains(run("csb leaderboard list"), "Leaderboards:\n- none");
        run("join Steve", "csb leaderboard main \"x\" world priority:2", "csb leaderboard all \"x\" [0]");
        assertContains(run("Steve: csb leaderboard list"), "- main (priority: 2, worlds: world)",
                "- all (priority: 0, worlds: [all])");
    }

    @Test
    void createStoresEveryOption() throws Exception {
        start();
        run("join Steve", "op Steve", "join Alex");
        // After the quoted text come world_nether, local, size 5, priority 3 and colours 4 and 12;
        // the text splits on | into A, 'B' and an empty last line.
        assertContains(run("Steve: csb leaderboard Top \"A|'B'|\" world_nether local size:5 priority:3 4 12"),
                "Leaderboard 'Top' created.");
        // Read back after a new start.
        run("stop");
        start();
        assertContains(run("csb leaderboard edit top"), "Leaderboard: Top", "mode: LOCAL", "worlds: world_nether",
                "size: 5", "priority: 3", "colors: [4, 12]", "lines:\n  A\n  'B'\n  \n");
        // The new server remembers no players, so Steve must join and be made operator again
        // before he can create boards.
        run("join Steve", "op Steve", "join Alex", "Steve: csb leaderboard Own \"x\" player:alex");
        assertContains(run("csb leaderboard edit Own info"), "mode: PLAYER", "player: alex", "worlds: [all]", "size: auto");
        run("Steve: csb leaderboard Here 'x'");
        // Created in-game with no world, Here takes Steve's current world, whereas the PLAYER
        // board Own above covers all worlds.
        assertContains(run("csb leaderboard edit Here"), "mode: NORMAL", "worlds: world\n", "colors: none");
        assertContains(file("leaderboards.yml"), "Top:", "Own:", "Here:");
    }

    @Test
    void deleteRemovesTheLeaderboard() throws Exception {
        start();
        run("csb leaderboard main \"x\" [0]");
        assertContains(run("csb leaderboard delete nope"), "Leaderboard 'nope' not found.");
        assertContains(run("csb leaderboard delete MAIN", "csb leaderboard list"), "Leaderboard 'MAIN' deleted.", "- none");
        assertLacks(file("leaderboards.yml"), "main");
    }

    @Test
    void editChangesEachProperty() throws Exception {
        start();
        run("join Alex", "csb leaderboard main \"x\" world");
        String out = run("csb leaderboard edit main text \"a b|c\"", "csb leaderboard edit main worlds world_nether world_the_end",
                "csb leaderboard edit main player Alex", "csb leaderboard edit main size 7",
                "csb leaderboard edit main priority +4", "csb leaderboard edit main colors 3 3",
                "csb leaderboard edit main nonsense", "csb leaderboard edit main info");
        // Naming a player switches the mode to PLAYER, priority +4 reads as 4, colours may repeat,
        // and an unknown property only prints its message.
        assertContains(out, "Unknown property.", "mode: PLAYER", "player: Alex", "worlds: world_nether, world_the_end",
                "size: 7", "priority: 4", "colors: [3, 3]", "lines:\n  a b\n  c");
        out = run("csb leaderboard edit main local", "csb leaderboard edit main worlds [0]",
                "csb leaderboard edit main size auto", "csb leaderboard edit main");
        // local clears the player name, [0] restores all worlds and auto undoes the fixed size;
        // edit with no property prints the same info.
        assertContains(out, "mode: LOCAL", "player: none", "worlds: [all]", "size: auto");
        assertContains(run("csb leaderboard edit main normal", "csb leaderboard edit main"), "mode: NORMAL");
        assertContains(file("leaderboards.yml"), "mode: NORMAL", "- a b");
    }

    @Test
    void permissionsStoreTheUseNode() throws Exception {
        start();
        run("join Alex", "quit Alex");
        assertContains(run("csb permissions Ghost off"), "Player 'Ghost' has never played on this server.");
        // Alex is offline and typed in lower case yet is found, and the reply echoes the name as
        // typed.
        assertContains(run("csb permissions alex off"), "SelveRel access for 'alex' set to OFF.");
        assertContains(file("players.yml"), "use: false");
        assertContains(run("join Alex", "Alex: csb on"), "You don't have permission to use SelveRel.");
        assertContains(run("csb permissions Alex on", "Alex: csb on"), "Scoreboard enabled.");
    }

    @Test
    void tabCompletesEachPosition() throws Exception {
        start();
        run("join Steve", "csb leaderboard Main \"x\" [0]");
        assertContains(run("tab console csb le"), "Completions: [leaderboard]");
        // The trailing space makes an empty last word, which offers every subcommand plus each
        // board's name.
        assertContains(run("tab console csb leaderboard "), "[list, delete, edit, Main]");
        assertContains(run("tab console csb leaderboard edit m"), "[Main]");
        assertContains(run("tab console csb leaderboard edit Main p"), "[player, priority]");
        assertContains(run("tab console csb leaderboard edit Main worlds world "), "[world, world_nether, world_the_end, [0]]");
        assertContains(run("tab console csb leaderboard new \"a b\" world lo"), "[local]");
        assertContains(run("tab console csb permissions S"), "[Steve]");
    }

    @Test
    void sidebarShowsTheLeaderboardThatAppliesAndClearsWhenNone() throws Exception {
        start();
        run("join Steve", "Steve: csb on", "csb leaderboard Nether \"%player%|two\" world_nether size:3 12");
        assertContains(run("board Steve"), "Steve has no sidebar");
        // Moving redraws at once: colour 12 gives §c on the title and every row, and size 3 pads
        // the two lines with a blank row.
        assertContains(run("world Steve world_nether", "board Steve"), "  §cNether\n  §cSteve\n  §ctwo\n  §c \n");
        assertContains(run("world Steve world", "board Steve"), "Steve has no sidebar");
    }

    @Test
    void coloursAnimateEveryIntervalUpdates() throws Exception {
        start();
        run("join Steve", "Steve: csb on", "csb leaderboard main \"x\" [0] 4 12");
        // With the default animation interval of 2 the colour advances on every second update:
        // tick 20 shows 4 (§4), tick 40 moves to 12 (§c), tick 60 keeps it and tick 80 wraps back
        // to 4.
        assertContains(run("tick 20", "board Steve"), "  §4main\n");
        assertContains(run("tick 20", "board Steve"), "  §cmain\n");
        assertContains(run("tick 20", "board Steve"), "  §cmain\n");
        assertContains(run("tick 20", "board Steve"), "  §4main\n");
    }

    @Test
    void placeholdersResolveBuiltInsAndRegisteredOnes() throws Exception {
        start();
        SelveRel.getInstance().getPlaceholderManager().registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "Rank"; }
            @Override public String resolve(Player player) { return "rank of " + player.getName(); }
        });
        run("join Steve", "join Alex", "Steve: csb on",
                "csb leaderboard main \"%player% %online% %world% %ping% %health% %level% %xp%|%kills% %deaths% %time% %RANK%\" [0]");
        // Online counts both players; ping, health, level and experience are the 0, 20, 0 and 0
        // the server reports, health printed without decimals; tick 20 shows 06:01; and %RANK%
        // matched the identifier Rank.
        assertContains(run("tick 20", "board Steve"), "  Steve 2 world 0 20 0 0\n  0 0 06:01 rank of Steve\n");
    }

    @Test
    void deathsAndKillsAreCountedAndKept() throws Exception {
        start();
        run("join Steve", "join Alex", "Steve: csb on", "Alex: csb on", "csb leaderboard main \"%kills%/%deaths%\" [0]");
        // Alex kills Steve once, then Steve dies again with no killer, leaving Steve at 0 kills
        // and 2 deaths and Alex at 1 kill.
        run("death Steve Alex", "death Steve", "tick 20");
        assertContains(run("board Steve"), "  0/2\n");
        assertContains(run("board Alex"), "  1/0\n");
        run("stop");
        assertContains(file("players.yml"), "kills: 1", "deaths: 2");
    }

    @Test
    void joinWorldChangeAndQuit() throws Exception {
        // default-enabled turns the sidebar on at first join without csb on, and the state is
        // saved by the time Steve quits.
        start("config.yml", "settings:\n  default-enabled: true\n");
        run("join Steve", "quit Steve");
        assertContains(file("players.yml"), "enabled: true");
        run("join Steve", "csb leaderboard main \"x\" world", "tick 1");
        assertContains(run("board Steve"), "  main\n");
        assertContains(run("world Steve world_nether", "board Steve"), "Steve has no sidebar");
    }

    @Test
    void adminFirstThenTheStoredValueThenTheServer() throws Exception {
        start();
        run("join Steve", "op Steve", "join Alex", "csb permissions Steve off", "csb permissions Alex off");
        assertContains(run("Steve: csb on"), "Scoreboard enabled.");
        assertContains(run("Alex: csb on"), "You don't have permission to use SelveRel.");
        // Bob has no stored value, so the server's default for each node decides: use is granted,
        // status refused.
        run("join Bob");
        assertContains(run("Bob: csb on", "Bob: csb status"), "Scoreboard enabled.", "You don't have permission to check status.");
    }
}
