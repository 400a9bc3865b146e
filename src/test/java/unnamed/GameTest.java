/*
 * Plays the MIDlet with key codes and checks the game's state numbers: 8 menu, 9 story, 2 tips, 1
 * round, 3 round won, 4 level up, 5 round lost, 6 game over, 7 final win, 11 instructions, 12
 * version, 15 pause, 14 splash. One MIDlet serves the whole class, so each test first returns to
 * the menu. Helpers read answers and tiles by reflection to pick tiles in the right order, or feed
 * the opponent its picks directly, and counters such as completedRounds and failures are set by
 * reflection to reach a tenth win or loss without playing ten rounds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import app.GameCore;

/** The game's jobs, played with keys through the real MIDlet. */
public class GameTest {

    private static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6;

    @BeforeClass
    public static void startMidlet() throws Exception {
        start(null);
    }

    /** Back to the main menu through the game's own restart, as select on game over does. */
    private static void toMenu() throws Exception {
        // From any state but splash or menu, shutdown then startApp restarts the game, which
        // passes through the splash to 8; from the splash, waiting alone reaches the menu.
        if (game().getState() != 14 && game().getState() != 8) {
            GameMidlet midlet = (GameMidlet) GameCore.midlet;
            midlet.shutdown();
            midlet.startApp();
        }
        awaitState(8);
    }

    /**
     * Each select is waited on, so no press lands on the screen before the intended one.
     */
    private static void toRound() throws Exception {
        toMenu();
        press(SELECT);
        awaitState(9);
        press(SELECT);
        awaitState(2);
        press(SELECT);
        awaitState(1);
    }

    private static String[] answers() {
        return (String[]) field(game(), "answers");
    }

    /** Selects the remaining tiles in the answers' order. */
    private static void playInOrder() {
        String[] answers = answers();
        // Starts from the count already selected, so a partly played round carries on.
        for (int i = game().getSelected().size(); i < answers.length; i++) {
            int target = game().getTiles().indexOf(answers[i]);
            // Steps right with wrap-around; adding the size keeps the dividend non-negative: with
            // 5 tiles, cursor 3 and target 1, (1 - 3 + 5) % 5 = 3 presses, 3 to 4 to 0 to 1.
            int steps = (target - game().getCursor() + game().getTiles().size()) % game().getTiles().size();
            for (int k = 0; k < steps; k++) {
                press(RIGHT);
            }
            // Waiting for the cursor keeps the select from landing on a tile passed on the way.
            await(() -> game().getCursor() == target);
            press(SELECT);
            // A fresh final copy, because the lambda cannot capture the changing i.
            int picked = i + 1;
            await(() -> game().getSelected().size() == picked);
        }
    }

    /** Select on the game-over or final-win screen starts a new game, through the splash. */
    private static void selectRestartsAtTheSplash() {
        MemoryGame ended = game();
        press(SELECT);
        // Select makes a new game object, so wait for it to replace the ended one before waiting
        // for its menu.
        await(() -> game() != ended);
        awaitState(8);
    }

    private static void opponentFinishes() {
        // Adding every answer to the opponent's vector makes the opponent finish at once, without
        // its own timing.
        Vector picked = game().getOpponentSelected();
        for (String word : answers()) {
            picked.addElement(word);
        }
    }

    /** The words of the lvlN.txt line whose hint the TIPS screen shows. */
    private static String[] sentenceWithHint(int level, String hint) throws Exception {
        // Each line is the sentence, " # ", then its hint; the hint on screen ends in a space, so
        // one is appended before comparing, and no matching line fails the test.
        BufferedReader in = new BufferedReader(new InputStreamReader(GameTest.class.getResourceAsStream("/lvl" + level + ".txt")));
        for (String line; (line = in.readLine()) != null;) {
            String[] parts = line.split(" # ");
            if ((parts[1] + " ").equals(hint)) {
                return parts[0].split(" ");
            }
        }
        throw new AssertionError("no line of lvl" + level + ".txt has the hint " + hint);
    }

    private static void assertPermutation(String[] words, Vector tiles) {
        // Sorting both sides compares the words as multisets: any shuffle passes, a missing or
        // extra word fails.
        String[] sorted = words.clone();
        Arrays.sort(sorted);
        String[] shown = (String[]) tiles.toArray(new String[0]);
        Arrays.sort(shown);
        assertArrayEquals(sorted, shown);
    }

    @Test
    public void startShowsMenuWhoseLabelsWrapBothWays() throws Exception {
        toMenu();
        // UP from the first label wraps to the last, the exit label; two DOWNs from there reach
        // the second and three more wrap back to the first, so the menu has four entries.
        assertEquals("\u958b\u59cb", game().getMenuLabel());
        press(UP);
        await(() -> game().getMenuLabel().equals("\u96e2\u958b"));
        press(DOWN, DOWN);
        await(() -> game().getMenuLabel().equals("\u8aaa\u660e"));
        press(DOWN, DOWN, DOWN);
        await(() -> game().getMenuLabel().equals("\u958b\u59cb"));
    }

    @Test
    public void instructionsTurnThreePagesAndVersionReturns() throws Exception {
        toMenu();
        // The screen object holding tutorialPage, read from the MIDlet's gameLoop field.
        Object screen = field(GameCore.midlet, "gameLoop");
        press(DOWN, SELECT);
        awaitState(11);
        // Three DOWNs from page 1 stop at page 3, so pages do not wrap; UP goes back one.
        press(DOWN, DOWN, DOWN);
        await(() -> (Integer) field(screen, "tutorialPage") == 3);
        press(UP);
        await(() -> (Integer) field(screen, "tutorialPage") == 2);
        press(SELECT);
        awaitState(8);
        // Leaving the instructions resets the page to 1 for the next visit.
        assertEquals(1, field(screen, "tutorialPage"));
        press(DOWN, SELECT);
        awaitState(12);
        press(SELECT);
        awaitState(8);
        // The menu comes back on the entry last chosen, here the version entry.
        assertEquals("\u904a\u6232\u7248\u672c", game().getMenuLabel());
    }

    @Test
    public void startingShowsStoryThenTipsOfALevelSentenceThenItsTiles() throws Exception {
        toMenu();
        press(SELECT);
        awaitState(9);
        press(SELECT);
        awaitState(2);
        // The tips screen already shows the hint of a sentence from level 0's file.
        String[] words = sentenceWithHint(0, game().getHint());
        press(SELECT);
        awaitState(1);
        assertPermutation(words, game().getTiles());
        // Tiles hold the words shuffled, while answers keeps the sentence's order.
        assertArrayEquals(words, answers());
    }

    @Test
    public void wordsInOrderWinAndTheNextSentenceFollows() throws Exception {
        toRound();
        String hint = game().getHint();
        playInOrder();
        // A select with no tile left, before the tick ends the round, is ignored.
        press(SELECT);
        awaitState(3);
        // One round counted after the win state, then tips for a different sentence.
        assertEquals(1, game().getCompletedRounds());
        awaitState(2);
        assertNotEquals(hint, game().getHint());
        press(SELECT);
        awaitState(1);
    }

    @Test
    public void wrongTileLocksThenDropsTheStackAndReshuffles() throws Exception {
        toRound();
        String[] answers = answers();
        // Moves off the first answer so that the first select is wrong.
        if (game().getTiles().elementAt(game().getCursor()).equals(answers[0])) {
            press(RIGHT);
            await(() -> !game().getTiles().elementAt(game().getCursor()).equals(answers[0]));
        }
        // The cursor must stay put after the wrong pick, except that from the last tile the test
        // expects 0; the RIGHT presses that follow must not move it.
        int cursor = game().getCursor() < answers.length - 1 ? game().getCursor() : 0;
        press(SELECT);
        // The other tiles at once, within one tick: the wrong pick has locked input already.
        for (int i = 1; i < answers.length; i++) {
            press(RIGHT, SELECT);
        }
        // After locked is seen, 300 ms later the cursor and the single pick must be unchanged,
        // showing that presses during the lock were dropped.
        await(() -> (Boolean) field(game(), "locked"));
        Thread.sleep(300);
        assertEquals(cursor, game().getCursor());
        assertEquals(1, game().getSelected().size());
        // The stack then empties, input unlocks and the same words are reshuffled, still in the
        // round with no round won.
        await(() -> game().getSelected().isEmpty() && !(Boolean) field(game(), "locked"));
        assertPermutation(answers, game().getTiles());
        assertEquals(1, game().getState());
        assertEquals(0, game().getCompletedRounds());
    }

    @Test
    public void opponentWithEveryWordPickedPicksNoMoreAndStops() throws Exception {
        String[] words = {"a", "b", "c"};
        WordPicker picker = new WordPicker(words, 0);
        for (String word : words) {
            picker.getPicked().addElement(word);
        }
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(picker);
        // An exception on the picker's thread lands in failure, since JUnit would not see it
        // otherwise.
        worker.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        worker.start();
        // Interrupts cut its sleeps short, so the picker runs through many ticks.
        for (int i = 0; i < 50; i++) {
            worker.interrupt();
            Thread.sleep(10);
        }
        // stop, then an interrupt to end a sleep in progress, lets the thread finish within the
        // two seconds join waits.
        picker.stop();
        worker.interrupt();
        worker.join(2000);
        assertNull(failure[0]);
        assertFalse(worker.isAlive());
        // No word was added beyond the three already picked.
        assertEquals(3, picker.getPicked().size());
    }

    @Test
    public void opponentFinishingFirstLosesAndTheTenthLossEndsTheGame() throws Exception {
        toRound();
        // The opponent finishing first loses the round (state 5) and counts one failure.
        opponentFinishes();
        awaitState(5);
        assertEquals(1, game().getFailures());
        awaitState(2);
        set(game(), "failures", 9);
        press(SELECT);
        awaitState(1);
        opponentFinishes();
        awaitState(6);
        assertNotNull(game().getGameOverImage());
        selectRestartsAtTheSplash();
    }

    @Test
    public void tenWinsClimbTheLevelsToTheFinalWin() throws Exception {
        toRound();
        // The boss image's expected width and height on reaching levels 1 and 2.
        int[][] bossSizes = {{30, 34}, {32, 38}};
        for (int level = 1; level <= 2; level++) {
            set(game(), "completedRounds", 9);
            playInOrder();
            awaitState(4);
            assertEquals(level, game().getLevel());
            assertEquals(bossSizes[level - 1][0], game().getBossImage().getWidth());
            assertEquals(bossSizes[level - 1][1], game().getBossImage().getHeight());
            press(SELECT);
            awaitState(2);
            // The next sentence comes from the new level's file.
            String[] words = sentenceWithHint(level, game().getHint());
            press(SELECT);
            awaitState(1);
            assertArrayEquals(words, answers());
        }
        set(game(), "completedRounds", 9);
        playInOrder();
        awaitState(7);
        selectRestartsAtTheSplash();
    }

    @Test
    public void leftSoftKeyPausesTheRoundAndContinueResumesIt() throws Exception {
        toRound();
        // The left soft key pauses the round: state 15, the pause menu's first entry, and the
        // opponent's paused flag set.
        press(LEFT_SOFT);
        awaitState(15);
        Object opponent = field(game(), "opponent");
        assertEquals("\u7e7c\u7e8c", game().getMenuLabel());
        assertTrue((Boolean) field(opponent, "paused"));
        // Instructions opened from the pause menu return to it, not to the main menu.
        press(DOWN, SELECT);
        awaitState(11);
        press(SELECT);
        awaitState(15);
        // UP then SELECT picks the first entry, which resumes the round and clears paused.
        press(UP, SELECT);
        awaitState(1);
        assertFalse((Boolean) field(opponent, "paused"));
        // The host pauses and resumes the MIDlet, as the window does when minimized and restored.
        MemoryGame running = game();
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameCore.midlet);
        // A host pause and resume must keep the same game object in the round rather than restart
        // it.
        host.pauseApp();
        host.startApp();
        assertSame(running, game());
        assertEquals(1, game().getState());
    }
}
