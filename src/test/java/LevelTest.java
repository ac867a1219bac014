import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The level jobs of issue 6, through the program's start. All tests share one running game:
 * each first brings it back to the main menu with the game's own keys (mainMenu), from
 * wherever the test before left it. Levels by menu position: 0, 1, 2, 6, 5, 4, 3.
 */
public class LevelTest {

    /**
     * The MIDP key codes for the number keys 4 and 5 are the character codes of '4' and '5'.
     */
    static final int KEY_4 = 52, KEY_5 = 53;
    static final List<Integer> screens = new ArrayList<>();
    static Thread recorder;
    static boolean started;

    @Test
    public void levelSelectStartsLevel0AfterItsFourIntroScreensAndOtherOpenLevelsAtOnce() throws Exception {
        mainMenu();
        // Opening the level directly stands in for a saved game in which it is open.
        open()[1] = 1;
        toLevelSelect(0);
        GameRun.key(GameRun.SELECT);
        // Level 0 shows screens 17 to 20 in turn, and each one waits for SELECT.
        for (int screen = 17; screen <= 20; screen++) {
            int expected = screen;
            GameRun.waitFor(() -> GameCanvas2.screenId == expected, 10000);
            GameRun.key(GameRun.SELECT);
        }
        GameRun.waitFor(() -> GameCanvas2.screenId == 13, 20000);
        assertEquals(0, GameRun.number("levelIndex"));

        mainMenu();
        List<Integer> seen = startLevel(1);
        assertEquals(1, GameRun.number("levelIndex"));
        assertFalse("no intro screens before level 1: " + seen, seen.contains(17));
    }

    @Test
    public void playShowsLoadingAndHintsSkipsTheIntroMovesTheCursorUsesAnObjectAndWalks() throws Exception {
        mainMenu();
        open()[1] = 1;
        GameRun.set("hintsOn", true);
        List<Integer> seen = startLevel(1);
        // The loading screen (16) must come before play (13) in the recorded order.
        assertTrue("loading screen before play: " + seen, seen.indexOf(16) >= 0 && seen.indexOf(16) < seen.indexOf(13));
        // hints on: the hint panel stays over the start of the level (it closes at once without)
        GameRun.waitFor(() -> GameRun.number("introPanelTimer") >= 20, 3000);
        assertTrue(GameCanvas2.autoPlay && GameRun.number("introPanelShown") == 1);
        // Hints stay on for later tests too, because all tests share one game, so they are turned
        // off again here.
        GameRun.set("hintsOn", false);
        // then the intro scrolls the view away from the level's first scroll; back skips it
        int scrollX = GameRun.number("startScrollX");
        int scrollY = GameRun.number("startScrollY");
        GameRun.waitFor(() -> GameRun.number("scrollX") != scrollX || GameRun.number("scrollY") != scrollY, 5000);
        GameRun.key(GameRun.BACK);
        assertFalse(GameCanvas2.autoPlay);
        assertEquals(scrollX, GameRun.number("scrollX"));
        assertEquals(scrollX + 120, GameRun.number("viewX"));
        assertEquals(scrollY + 135, GameRun.number("viewY"));
        int walkerX = GameRun.number("playerX");
        // the cursor: 4 moves it left, down moves it down, into the box of the object (x 172..212, y 320..352)
        GameRun.hold(KEY_4, () -> GameRun.number("viewX") <= scrollX + 115);
        // Once viewY is past 322 the cursor lies inside the object's box at y 320..352.
        GameRun.hold(GameRun.screen.getKeyCode(Canvas.DOWN), () -> GameRun.number("viewY") > 322);
        short[] object = objectOfType(9);
        assertEquals(0, object[3]);
        GameRun.key(KEY_5);
        // Slot 3 of the object's row goes from 0 to 1 when it is used.
        assertEquals("5 uses the object under the cursor", 1, object[3]);
        GameRun.waitFor(() -> GameRun.number("playerX") < walkerX, 3000);
    }

    @Test
    public void aFallCostsALifeAndTheLastLifeOffersTheScoreToTheTable() throws Exception {
        mainMenu();
        open()[1] = 1;
        startLevel(1);
        skipIntro();
        int lives = GameRun.number("lives");
        walkerAt(200); // one step before the gap (x 176..199), walking left
        // Screen 15 follows the lost life.
        GameRun.waitFor(() -> GameCanvas2.screenId == 15, 15000);
        assertEquals(lives - 1, GameRun.number("lives"));
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 13, 10000);
        // A restart puts the walker back at x 300 and runs the intro again.
        assertTrue("select restarts the level", GameCanvas2.autoPlay && GameRun.number("playerX") == 300);
        skipIntro();
        // With one life left, the next fall ends the game and opens name entry with the score set
        // below.
        GameRun.set("lives", 1);
        GameRun.set("totalScore", 4321);
        walkerAt(200);
        GameRun.waitFor(() -> GameCanvas2.screenId == 11, 15000);
        assertEquals(0, GameRun.number("lives"));
        assertTrue("name entry is open", GameCanvas2.nameRow != -1);
        assertEquals(4321, GameCanvas2.scores[GameCanvas2.nameRow]);
    }

    @Test
    public void aCompletedLevelShowsItsBonusOpensAndSavesTheNextLevelAndGoesOn() throws Exception {
        mainMenu();
        open()[1] = 1;
        open()[2] = 0;
        startLevel(1);
        skipIntro();
        GameRun.set("lives", 3);
        GameRun.set("totalScore", 500);
        walkerAt(110); // walking left to the exit at x < 100
        GameRun.waitFor(() -> GameCanvas2.screenId == 22, 10000);
        GameRun.nextFrame(); // the exit saves after it shows screen 22
        // 500 points already held plus a 1300 bonus gives 1800.
        assertEquals(1300, GameRun.number("levelBonus"));
        assertEquals(1800, GameRun.number("totalScore"));
        assertEquals("level 2 follows level 1", 1, open()[2]);
        // Cleared in memory so that the assert after the reload proves the open level came from
        // the record store.
        open()[2] = 0;
        GameRun.screen.game.persistRecords((byte) 0); // what the next start reads
        assertEquals("level 2 is saved open", 1, open()[2]);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 13, 20000);
        assertEquals(2, GameRun.number("levelIndex"));
    }

    @Test
    public void theLastLevelEndsWithTheEndingScreenThenNameEntry() throws Exception {
        mainMenu();
        // By the class's position order (0, 1, 2, 6, 5, 4, 3), menu position 6 is level 3, the
        // last.
        open()[3] = 1;
        startLevel(6);
        assertEquals(3, GameRun.number("levelIndex"));
        skipIntro();
        walkerAt(530); // walking right to the exit at x > 546
        GameRun.waitFor(() -> GameCanvas2.screenId == 24, 10000);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 11, 5000);
        assertTrue("name entry is open", GameCanvas2.nameRow != -1);
        assertEquals(GameRun.number("totalScore"), GameCanvas2.scores[GameCanvas2.nameRow]);
    }

    @Test
    public void thePauseMenuContinuesSetsSoundAndHintsAndQuitOffersTheScore() throws Exception {
        mainMenu();
        open()[1] = 1;
        startLevel(1);
        skipIntro();
        GameRun.key(GameRun.BACK);
        assertEquals(1, GameCanvas2.screenId);
        // Mode 1 makes continue start the music, which the wait below checks.
        GameCanvas2.gameMode = 1;
        GameRun.key(GameRun.SELECT);
        assertEquals("continue", 13, GameCanvas2.screenId);
        GameRun.waitFor(() -> GameRun.screen.game.musicPlayer != null, 3000); // music: /1.mid in play
        GameRun.key(GameRun.BACK);
        // The pause menu's cursor runs 0 continue, 1 sound, 2 hints, 3 quit; each DOWN below moves
        // one step.
        int sound = GameCanvas2.gameMode;
        boolean hints = GameCanvas2.hintsOn;
        GameRun.action(Canvas.DOWN);
        GameRun.key(GameRun.SELECT);
        assertEquals((sound + 1) % 3, GameCanvas2.gameMode);
        // Two more selects make three steps through the three modes, which brings sound back to
        // where it started.
        GameRun.key(GameRun.SELECT);
        GameRun.key(GameRun.SELECT);
        assertEquals(sound, GameCanvas2.gameMode);
        GameRun.action(Canvas.DOWN);
        GameRun.key(GameRun.SELECT);
        assertEquals(!hints, GameCanvas2.hintsOn);
        // A second select restores the hint setting for the later tests.
        GameRun.key(GameRun.SELECT);
        GameRun.action(Canvas.DOWN);
        GameRun.key(GameRun.SELECT);
        assertEquals("quit asks", 8, GameCanvas2.screenId);
        assertEquals(1, GameCanvas2.dialogKind);
        GameRun.set("totalScore", 6543);
        // On the quit question, cursor 0 is yes.
        GameRun.action(Canvas.UP);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 11, 5000);
        assertEquals(6543, GameCanvas2.scores[GameCanvas2.nameRow]);
    }

    @Test
    public void nameEntryChangesLettersMovesTheCursorAndSelectSavesTheTable() throws Exception {
        mainMenu();
        open()[1] = 1;
        startLevel(1);
        skipIntro();
        GameRun.set("totalScore", 7000);
        GameRun.key(GameRun.BACK); // pause, quit, yes
        // UP from continue (0) wraps to quit (3); the second UP moves to yes on the question.
        GameRun.action(Canvas.UP);
        GameRun.key(GameRun.SELECT);
        GameRun.action(Canvas.UP);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 11, 5000);
        int row = GameCanvas2.nameRow;
        // The letters are set directly, so the wrap checks start from known values.
        GameCanvas2.labels[row] = "AZAA";
        GameRun.action(Canvas.UP);
        assertEquals("A wraps to Z", "ZZAA", GameCanvas2.labels[row]);
        GameRun.action(Canvas.DOWN);
        // Two steps from Z: Z to A, then A to B.
        GameRun.action(Canvas.DOWN);
        assertEquals("BZAA", GameCanvas2.labels[row]);
        GameRun.action(Canvas.RIGHT);
        assertEquals(1, GameRun.number("nameCharIndex"));
        GameRun.action(Canvas.DOWN);
        assertEquals("Z wraps to A", "BAAA", GameCanvas2.labels[row]);
        GameRun.action(Canvas.LEFT);
        GameRun.action(Canvas.LEFT);
        assertEquals(0, GameRun.number("nameCharIndex"));
        GameRun.key(GameRun.SELECT);
        assertEquals(-1, GameCanvas2.nameRow);
        // Overwritten in memory so the reload has to bring back "BAAA" and 7000 from the saved
        // table.
        GameCanvas2.labels[row] = "JACK";
        GameCanvas2.scores[row] = 0;
        GameRun.screen.game.persistRecords((byte) 0); // what the next start reads
        assertEquals("the table is saved", "BAAA", GameCanvas2.labels[row]);
        assertEquals(7000, GameCanvas2.scores[row]);
    }

    /** Brings the game to the main menu from wherever it is, with the game's own keys. */
    static void mainMenu() throws Exception {
        // Only the first call goes through the sound question; later calls start from wherever the
        // game was left.
        if (!started) {
            GameRun.toMainMenu(); // waits for the game's first question
            started = true;
        }
        record();
        // Two minutes bound the walk back, and a failure names the screen that held it.
        long end = System.currentTimeMillis() + 120000;
        while (GameCanvas2.screenId != 0) {
            assertTrue("stuck on screen " + GameCanvas2.screenId, System.currentTimeMillis() < end);
            switch (GameCanvas2.screenId) {
            case 8: // quit: yes; the other questions: no
                // Quit (kind 1) is answered yes (cursor 0) so play ends. Every other question is
                // answered no (cursor 1), so nothing is reset or exited.
                int answer = GameCanvas2.dialogKind == 1 ? 0 : 1;
                while (GameCanvas2.cursorIndex != answer) {
                    GameRun.action(Canvas.DOWN);
                }
                GameRun.key(GameRun.SELECT);
                break;
            case 1: // pause menu: quit
                while (GameCanvas2.cursorIndex != 3) {
                    GameRun.action(Canvas.UP);
                }
                GameRun.key(GameRun.SELECT);
                break;
            case 11:
                // While the name entry is open, SELECT saves it; the plain table is left with
                // BACK.
                GameRun.key(GameCanvas2.nameRow != -1 ? GameRun.SELECT : GameRun.BACK);
                break;
            case 13: // the first back skips the intro, the next pauses
            case 2: case 3: case 5: case 6: case 7:
                GameRun.key(GameRun.BACK);
                break;
            // These screens are waited out without pressing any key.
            case 16: case 23:
                Thread.sleep(100);
                break;
            default: // title, lost life, level done, ending, level 0's intro screens
                GameRun.key(GameRun.SELECT);
                break;
            }
        }
        // The main menu's cursor goes back to 0 so that positions given to toLevelSelect count
        // from the top.
        while (GameCanvas2.cursorIndex != 0) {
            GameRun.action(Canvas.UP);
        }
    }

    /** From the main menu to the level select, the cursor on this menu position. */
    static void toLevelSelect(int position) throws Exception {
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 2, 3000);
        for (int i = 0; i < position; i++) {
            GameRun.action(Canvas.DOWN);
        }
    }

    /** Starts the level at this menu position and waits for play; returns the screens seen. */
    static List<Integer> startLevel(int position) throws Exception {
        toLevelSelect(position);
        // Cleared before the select, so the list holds only the screens of this start. The lock is
        // needed because the recorder thread appends to it.
        synchronized (screens) {
            screens.clear();
        }
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> seen().indexOf(13) >= 0, 20000);
        return seen();
    }

    /** The screens recorded since the last clear. */
    static List<Integer> seen() {
        synchronized (screens) {
            // A copy, so callers can read it while the recorder keeps appending.
            return new ArrayList<>(screens);
        }
    }

    static void skipIntro() throws Exception {
        GameRun.waitFor(() -> GameCanvas2.autoPlay, 2000);
        GameRun.key(GameRun.BACK);
        GameRun.waitFor(() -> !GameCanvas2.autoPlay, 2000);
    }

    /** Records every screen the game shows, from the first call on. */
    static synchronized void record() {
        // synchronized plus this check keep it to one recorder per JVM.
        if (recorder != null) {
            return;
        }
        recorder = new Thread(() -> {
            int last = -1;
            while (true) {
                // Screen ids are polled every millisecond and stored only on a change, so a screen
                // that stays shown appears once in a row.
                int screen = GameCanvas2.screenId;
                if (screen != last) {
                    synchronized (screens) {
                        screens.add(screen);
                    }
                    last = screen;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        recorder.setDaemon(true);
        recorder.start();
    }

    /** The open levels (setup: tests open levels here, as a saved game would). */
    static byte[] open() {
        return GameRun.screen.game.levelOpen;
    }

    static short[] objectOfType(int type) throws Exception {
        for (short[] row : (short[][]) GameRun.get("spriteData")) {
            if (row[0] == type) {
                return row;
            }
        }
        throw new AssertionError("no object of type " + type);
    }

    /** Setup: puts the walker at x, again if a step of the game thread overwrote the write. */
    static void walkerAt(int x) throws Exception {
        do {
            GameRun.set("playerX", x);
            Thread.sleep(50);
        } while (Math.abs(GameRun.number("playerX") - x) > 10);
    }
}
