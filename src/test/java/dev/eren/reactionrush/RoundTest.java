package dev.eren.reactionrush;

import static dev.eren.reactionrush.TestServer.console;
import static dev.eren.reactionrush.TestServer.start;
import static dev.eren.reactionrush.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Sound;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class RoundTest {
    @TempDir
    Path folder;

    @Test
    void enablingWritesConfigAndUnknownCommandsShowHelp() throws Exception {
        // Built directly rather than through TestServer.start, so no config.yml exists beforehand
        // and the check below shows that enabling writes one.
        StandInServer server = new StandInServer(folder.toFile());
        server.start();
        assertTrue(new File(folder.toFile(), "ReactionRush/config.yml").isFile());
        server.run("rr");
        server.run("reactionrush nonsense");
        // Bare rr and an unknown subcommand both print the help, giving 12 console lines together.
        assertEquals(12, server.console.messages.size());
        assertEquals("/rr start - Start a round", server.console.messages.get(7));
    }

    @Test
    void firstRightAnswerWinsTheRound() throws Exception {
        StandInServer server = start(folder);
        server.run("rr start");
        assertTrue(console(server).contains("Type this phrase exactly: Gold Rush"));
        server.run("rr start");
        assertTrue(console(server).endsWith("A round is already active."));
        server.run("Alex: /rr start");
        assertEquals(List.of("You do not have permission."), server.player("Alex").messages);

        // Extra spaces and a different case still count as the right answer, but the win is
        // announced only after the next tick.
        server.run("Alex:   gold   RUSH ");
        assertFalse(console(server).contains("won"));
        tick(server, 1);
        assertTrue(console(server).contains("Alex won in"));
        assertEquals(1, TestServer.store(server).get(server.player("Alex").getUniqueId()).wins());
        assertEquals(List.of("give Alex diamond 1"), server.gameCommands);
        assertEquals(List.of(Sound.ENTITY_PLAYER_LEVELUP), server.player("Alex").soundsHeard);
    }

    @Test
    void roundTimesOutAndALateAnswerWinsNothing() throws Exception {
        StandInServer server = start(folder, "round.answer-time", "2s");
        server.run("rr start");
        // With answer-time 2s the round must survive 39 ticks and end on the 40th.
        tick(server, 39);
        assertFalse(console(server).contains("Nobody answered"));
        tick(server, 1);
        assertTrue(console(server).endsWith("Nobody answered in time. The answer was Gold Rush."));
        server.run("Alex: gold rush");
        tick(server, 1);
        assertFalse(console(server).contains("won"));
    }

    @Test
    void stopEndsTheOpenRound() throws Exception {
        StandInServer server = start(folder);
        server.run("rr stop");
        assertTrue(console(server).endsWith("There is no active round."));
        server.run("rr start");
        server.run("rr stop");
        assertTrue(console(server).endsWith("The round was stopped."));
        server.run("Alex: gold rush");
        // 600 ticks pass with neither a win nor a timeout message, so a stopped round takes no
        // answer and never times out later.
        tick(server, 600);
        assertFalse(console(server).contains("won"));
        assertFalse(console(server).contains("Nobody answered"));
    }

    @Test
    void autoRoundsStartAfterTheDelayAndEachInterval() throws Exception {
        StandInServer server = start(folder, "auto-rounds.enabled", true, "auto-rounds.first-round-delay", "2s",
                "auto-rounds.interval", "3s", "round.answer-time", "1s");
        // The first round comes at 40 ticks (2s delay) and the next 60 ticks later (3s interval);
        // the 1s answer time ends each round well before the next.
        tick(server, 39);
        assertEquals(0, rounds(server));
        tick(server, 1);
        assertEquals(1, rounds(server));
        tick(server, 60);
        assertEquals(2, rounds(server));
        server.stop();

        // configure reloads the config.yml left by the first server, so the delay and interval
        // keys stay and only auto-rounds.enabled changes.
        server = start(folder, "auto-rounds.enabled", false);
        tick(server, 400);
        assertEquals(0, rounds(server));
    }

    @Test
    void reloadAppliesTheEditedConfig() throws Exception {
        StandInServer server = start(folder);
        // The file on disk is edited after enabling, so the new prompt and message can only come
        // from the reload.
        TestServer.configure(folder, "typing-prompts", List.of("Iron Golem"), "messages.reload", "Reloaded!");
        server.run("rr reload");
        assertTrue(console(server).endsWith("Reloaded!"));
        server.run("rr start");
        assertTrue(console(server).contains("Type this phrase exactly: Iron Golem"));
    }

    private static long rounds(StandInServer server) {
        return server.console.messages.stream().filter(line -> line.contains("Reaction round:")).count();
    }
}
