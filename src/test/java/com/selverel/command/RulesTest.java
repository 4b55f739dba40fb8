/*
 * Checks the finer rules behind the jobs: how quoted arguments merge, the order in which bad
 * options, usage errors and refused permissions are reported, how odd values in leaderboards.yml
 * are read, which board wins by priority, how placeholders treat unusual text, and how rows are
 * capped and padded and colours animate. The first test calls SelveRelCommand.mergeQuoted
 * directly; the rest start the server through ServerTest.
 */
package com.selverel.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selverel.SelveRel;
import com.selverel.ServerTest;
import com.selverel.placeholder.Placeholder;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends ServerTest {

    @Test
    void mergeQuotedJoinsQuotedArguments() {
        // Words between matching quotes join with single spaces, so the empty word from a double
        // space becomes the second space of "c  d", and a word quoted at both ends just loses its
        // quotes.
        assertArrayEquals(new String[] {"x", "a b", "c  d", "e"},
                SelveRelCommand.mergeQuoted(new String[] {"x", "\"a", "b\"", "'c", "", "d'", "'e'"}));
        // Inside a single-quoted run the double quote and the leading quote of 'here' stay
        // literal; the run closes at the word ending in a single quote.
        assertArrayEquals(new String[] {"it\"s 'here"}, SelveRelCommand.mergeQuoted(new String[] {"'it\"s", "'here'"}));
        // '' gives an empty argument; a lone " opens a run that a" closes, leaving a leading space
        // before a.
        assertArrayEquals(new String[] {"", " a"}, SelveRelCommand.mergeQuoted(new String[] {"''", "\"", "a\""}));
        // A run opened by " is not closed by a word ending in ', so the quote stays open and null
        // comes back.
        assertNull(SelveRelCommand.mergeQuoted(new String[] {"\"a", "b'"}));
    }

    @Test
    void createRefusesBadOptions() throws Exception {
        start();
        run("join Steve", "op Steve", "csb leaderboard main \"x\" [0]");
        // When local and player: conflict, the message names whichever option came second.
        assertContains(run("csb leaderboard a \"x\" local player:Steve"), "Cannot use 'player:<name>' together with 'local'.");
        assertContains(run("csb leaderboard a \"x\" player:Steve local"), "Cannot use 'local' together with 'player:<name>'.");
        assertContains(run("csb leaderboard a \"x\" [0] world"), "Cannot use [0] (all worlds) together with specific worlds.");
        assertContains(run("csb leaderboard a \"x\" size:16"), "Invalid size. Use size:1-15 or size:auto.");
        assertContains(run("csb leaderboard a \"x\" priority:-1", "csb leaderboard a \"x\" priority:x"),
                "Invalid priority. Use a non-negative number.");
        assertContains(run("csb leaderboard a \"x\" 16"), "Invalid color '16'. Use 0-15.");
        assertContains(run("csb leaderboard a \"x\" nowhere"), "World 'nowhere' not found.");
        assertContains(run("csb leaderboard a \"x\" player:Ghost"), "Player 'Ghost' has never played on this server.");
        assertContains(run("csb leaderboard a \"x\" player:"), "Player name is empty.");
        assertContains(run("csb leaderboard a.b \"x\" world"), "Invalid leaderboard name.");
        assertContains(run("csb leaderboard MAIN \"x\" world"), "Leaderboard 'MAIN' already exists.");
        assertContains(run("csb leaderboard a \"x\""), "You must specify a world when creating from console.");
        assertContains(run("csb leaderboard a \"x world"), "Unterminated quote in command.");
        assertContains(run("csb leaderboard list"), "Leaderboards:\n- main (priority: 0, worlds: [all])\n");
    }

    @Test
    void permissionChecksComeInTheCodesOrder() throws Exception {
        start();
        run("join Alex", "csb leaderboard main \"x\" [0]");
        // Missing arguments give usage before any permission check, even to Alex, who is not an
        // operator.
        assertContains(run("Alex: csb leaderboard"), "Usage: /csb leaderboard <list|delete|edit|<name>>");
        assertContains(run("Alex: csb leaderboard delete"), "Usage: /csb leaderboard delete <name>");
        assertContains(run("Alex: csb leaderboard edit"), "Usage: /csb leaderboard edit <name>");
        assertContains(run("Alex: csb leaderboard new"), "Usage: /csb leaderboard <name>");
        assertContains(run("Alex: csb permissions Alex"), "Usage: /csb permissions <player> <on|off>");
        for (String line : List.of("Alex: csb leaderboard delete main", "Alex: csb leaderboard edit main",
                "Alex: csb leaderboard new \"x\"")) {
            assertContains(run(line), "You don't have admin permission.");
        }
        assertContains(run("Alex: csb permissions Alex on"), "You don't have permission to manage SelveRel permissions.");
        run("csb permissions Alex off");
        assertContains(run("Alex: csb leaderboard list", "Alex: csb toggle"), "You don't have permission to use SelveRel.");
        assertContains(run("csb permissions Alex maybe"), "Usage: /csb permissions <player> <on|off>");
    }

    @Test
    void leaderboardsReadSizeAndModeLeniently() throws Exception {
        start("leaderboards.yml", "leaderboards:\n"
                + "  a: {size: 12, mode: LOCAL}\n  b: {size: '12', mode: local}\n  c: {size: auto}\n  d: {size: abc}\n  e: 7\n");
        assertContains(run("csb leaderboard edit a"), "mode: LOCAL", "size: 12");
        // A string '12' still reads as size 12, but lower-case local is not taken as a mode and
        // falls back to NORMAL.
        assertContains(run("csb leaderboard edit b"), "mode: NORMAL", "size: 12");
        assertContains(run("csb leaderboard edit c", "csb leaderboard edit d"), "size: auto\n- priority: 0", "Leaderboard: d\n");
        // An unreadable size falls back to auto instead of being kept or shown as -1.
        assertLacks(run("csb leaderboard edit d"), "size: -1", "size: abc");
        assertContains(run("csb leaderboard edit e"), "Leaderboard 'e' not found.");
    }

    @Test
    void theHighestPriorityThatAppliesWins() throws Exception {
        start();
        run("join Steve", "join Alex", "Steve: csb on", "Alex: csb on",
                "csb leaderboard low \"x\" [0]", "csb leaderboard beta \"x\" [0] priority:5",
                "csb leaderboard Alpha \"x\" [0] priority:5", "csb leaderboard nether \"x\" world_nether priority:9",
                "csb leaderboard mine \"x\" player:ALEX priority:7", "tick 20");
        // Steve in world sees low (0), beta (5) and Alpha (5); the tie at 5 goes to Alpha, while
        // nether needs world_nether and mine needs Alex.
        assertContains(run("board Steve"), "  Alpha\n");
        // player:ALEX matches Alex in any case, and its 7 beats the all-world 5s.
        assertContains(run("board Alex"), "  mine\n");
        assertContains(run("world Steve world_nether", "board Steve"), "  nether\n");
        // With both 5s gone, moving back leaves low as the best board that applies.
        assertContains(run("csb leaderboard delete Alpha", "csb leaderboard delete beta", "world Steve world", "board Steve"), "  low\n");
    }

    @Test
    void placeholdersKeepUnknownsAndLiteralValues() throws Exception {
        start();
        SelveRel.getInstance().getPlaceholderManager().registerPlaceholder(new Placeholder() {
            @Override public String getIdentifier() { return "cost"; }
            // The value holds $1 and a backslash, which Matcher.replaceAll would read as a group
            // reference and an escape.
            @Override public String resolve(Player player) { return "$1 \\2"; }
        });
        run("join Steve", "Steve: csb on", "csb leaderboard main \"%cost% %nope% %a b% 100%|%time%\" [0]");
        // Unknown names, names with a space and a lone percent sign stay as typed, and $1 \2 shows
        // unchanged; 6500 ticks is 6 h 30 min past 06:00, so 12:30.
        assertContains(run("tick 6500", "board Steve"), "  $1 \\2 %nope% %a b% 100%\n", "  12:30\n");
        // 6500 + 11500 = 18000 ticks is 18 hours past 06:00, which wraps to 00:00.
        assertContains(run("tick 11500", "board Steve"), "  00:00\n");
    }

    @Test
    void sidebarRowsArePaddedCappedAndTrimmed() throws Exception {
        start();
        run("join Steve", "Steve: csb on", "csb leaderboard main \"1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16\" [0]");
        String board = run("tick 20", "board Steve");
        assertContains(board, "  15\n");
        assertLacks(board, "16");
        assertContains(run("csb leaderboard edit main text \"one\"", "tick 20", "board Steve"), "Sidebar of Steve:\n  main\n  one\n");
        assertContains(run("csb leaderboard edit main size 3", "tick 20", "board Steve"), "  main\n  one\n   \n   \n");
    }

    @Test
    void animationFollowsItsIntervalAndSwitch() throws Exception {
        start("config.yml", "animation:\n  interval: 3\n");
        run("join Steve", "Steve: csb on", "csb leaderboard main \"x\" [0] 1 2", "tick 40");
        // Under interval 3, ticks 20 and 40 are updates 1 and 2, so the first colour stays.
        assertContains(run("board Steve"), "  §1main\n");
        // Tick 60 is update 3, the first multiple of 3, which moves to colour 2.
        assertContains(run("tick 20", "board Steve"), "  §2main\n");
        write("config.yml", "animation:\n  enabled: false\n  interval: 1\n");
        // Reloaded leaderboards start from their first colour; five updates at interval 1 would end on the second.
        run("csb reload", "tick 100");
        assertContains(run("board Steve"), "  §1main\n");
    }
}
