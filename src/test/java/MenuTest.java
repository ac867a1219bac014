/*
 * Drives the running game through its main menu, help, about, high scores, level select, settings
 * and pause handling, asserting screens, cursor positions and drawn texts and sprites. Name order
 * makes the sound question come first, answered with yes. It also puts settingsCycle last, since
 * that test resets the score table and closes levels. Each test but the first returns to the main
 * menu through GameRun.toMainMenu. Text checks read entries of textTable row 9 and wait until the
 * renderer's string list of a frame holds them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs in name order: the first test answers the sound question with yes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * All text checks take column 0 of an entry of this table, for example entry 47 for the locked
     * level and entry 22 for the exit question.
     */
    private static String[][] texts() {
        return GameCanvas2.textTable[9];
    }

    @Test
    public void answeringYesTurnsMusicOnAndPlaysTheTitleMusic() throws Exception {
        GameRun.toTitle(true);
        // Yes sets gameMode to 1, the mode the music test also forces before it pauses.
        assertEquals(1, GameCanvas2.gameMode);
        GameRun.waitFor(() -> GameRun.screen.game.musicPlayer != null, 3000);
    }

    @Test
    public void helpAndAboutScrollWithArrowsAndBackReturns() throws Exception {
        // Entry 1 opens help (screen 6) and entry 4 opens about (screen 5); both scroll the same
        // way.
        for (int entry : new int[] {1, 4}) {
            GameRun.toMainMenu();
            GameRun.choose(entry);
            GameRun.waitFor(() -> GameCanvas2.screenId == (entry == 1 ? 6 : 5), 3000);
            // Sprite 2 must be drawn before scrolling, and sprite 0 once listScrollOffset has
            // reached 19.
            GameRun.waitForSprite(2);
            GameRun.hold(GameRun.screen.getKeyCode(Canvas.DOWN), () -> GameRun.screen.game.listScrollOffset >= 19);
            GameRun.waitForSprite(0);
            GameRun.hold(GameRun.screen.getKeyCode(Canvas.UP), () -> GameRun.screen.game.listScrollOffset == 0);
            GameRun.key(GameRun.BACK);
            GameRun.waitFor(() -> GameCanvas2.screenId == 0, 3000);
        }
    }

    @Test
    public void highScoresShowTheFiveNamesWithTheirScores() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(2);
        GameRun.waitFor(() -> GameCanvas2.screenId == 11, 3000);
        // The table has exactly five rows, so rows 0 to 4 cover every name and score.
        assertEquals(5, GameCanvas2.labels.length);
        for (int row = 0; row < 5; row++) {
            GameRun.waitForText(GameCanvas2.labels[row]);
            GameRun.waitForText("" + GameCanvas2.scores[row]);
        }
    }

    @Test
    public void lockedLevelShowsLockedTextAndDoesNotStart() throws Exception {
        GameRun.toMainMenu();
        // Closing level 1 makes menu position 1 of the level select the locked one.
        GameRun.screen.game.levelOpen[1] = 0;
        GameRun.choose(0);
        GameRun.waitFor(() -> GameCanvas2.screenId == 2, 3000);
        GameRun.action(Canvas.DOWN);
        GameRun.waitForText(texts()[47][0]);
        GameRun.key(GameRun.SELECT);
        // The pause gives the game loop frames to act on select; the screen still being 2 shows
        // the level did not start.
        Thread.sleep(300);
        assertEquals(2, GameCanvas2.screenId);
    }

    @Test
    public void mainMenuWrapsAndOpensEachEntry() throws Exception {
        GameRun.toMainMenu();
        // UP from entry 0 lands on 5 and DOWN from 5 returns to 0, so the menu has six entries
        // that wrap.
        GameRun.action(Canvas.UP);
        assertEquals(5, GameCanvas2.cursorIndex);
        GameRun.action(Canvas.DOWN);
        assertEquals(0, GameCanvas2.cursorIndex);
        // Screens opened by entries 0 to 4; entry 5 opens a question instead, checked below.
        int[] screens = {2, 6, 11, 3, 5};
        for (int entry = 0; entry < screens.length; entry++) {
            GameRun.toMainMenu();
            GameRun.choose(entry);
            int screen = screens[entry];
            GameRun.waitFor(() -> GameCanvas2.screenId == screen, 3000);
        }
        GameRun.toMainMenu();
        GameRun.choose(5);
        GameRun.waitFor(() -> GameCanvas2.screenId == 8 && GameCanvas2.dialogKind == 0, 3000);
        GameRun.waitForText(texts()[22][0]);
        // Select on the question's starting marker is no, which returns to the main menu.
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 0, 3000);
    }

    @Test
    public void pauseStopsTheMusicAndClearsHeldKeysAndShowResumes() throws Exception {
        GameRun.toMainMenu();
        GameCanvas2.gameMode = 1;
        GameRun.choose(0);
        GameRun.waitFor(() -> GameCanvas2.screenId == 2, 3000);
        // A key held when the screen hides must read as released afterwards.
        GameRun.screen.keyPressed(GameRun.screen.getKeyCode(Canvas.DOWN));
        // A real player is put in place so that hideNotify has music to stop and clear.
        GameRun.screen.game.musicPlayer = javax.microedition.media.Manager.createPlayer(
                GameCanvas2.class.getResourceAsStream("/1.mid"), "audio/midi");
        GameRun.screen.hideNotify();
        assertTrue(GameScreen.midlet.paused);
        assertNull(GameRun.screen.game.musicPlayer);
        for (boolean held : GameRun.screen.keyStates) {
            assertFalse(held);
        }
        GameRun.screen.showNotify();
        // The frame counter moving after showNotify shows the game loop runs again.
        GameRun.nextFrame();
    }

    @Test
    public void settingsCycleSoundToggleHintsAndResetLevels() throws Exception {
        GameRun.toMainMenu();
        GameRun.choose(3);
        GameRun.waitFor(() -> GameCanvas2.screenId == 3, 3000);
        // Text entry per gameMode: mode 0 shows 2, mode 1 shows 5, mode 2 shows 4. From mode 1,
        // one select gives (1 + 1) % 3 = 2 and entry 4 is drawn.
        int[] labels = {2, 5, 4};
        for (int i = 0; i < 3; i++) {
            int mode = GameCanvas2.gameMode;
            GameRun.key(GameRun.SELECT);
            assertEquals((mode + 1) % 3, GameCanvas2.gameMode);
            GameRun.waitForText(texts()[labels[GameCanvas2.gameMode]][0]);
        }
        GameRun.action(Canvas.DOWN);
        boolean hints = GameCanvas2.hintsOn;
        GameRun.key(GameRun.SELECT);
        assertEquals(!hints, GameCanvas2.hintsOn);
        // Entry 7 is drawn with hints on, 6 with hints off.
        GameRun.waitForText(texts()[GameCanvas2.hintsOn ? 7 : 6][0]);

        GameRun.action(Canvas.DOWN);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 8 && GameCanvas2.dialogKind == 2, 3000);
        // Select on the starting marker answers no and leaves settings unchanged.
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 3, 3000);

        // Marker values that the reset below must overwrite.
        GameCanvas2.labels[0] = "ZZZZ";
        GameCanvas2.scores[0] = 777;
        GameRun.screen.game.levelOpen[2] = 1;
        GameRun.action(Canvas.DOWN);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 8 && GameCanvas2.dialogKind == 2, 3000);
        // UP moves to yes; the reset then restores the default names and zero scores, leaves only
        // level 0 open and shows the table (screen 11).
        GameRun.action(Canvas.UP);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 11, 3000);
        String[] names = {"JACK", "KATE", "DAVE", "SEAN", "JOHN"};
        assertArrayEquals(names, GameCanvas2.labels);
        assertArrayEquals(new int[5], GameCanvas2.scores);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0}, GameRun.screen.game.levelOpen);
        // The saved record is what the next start reads back.
        GameCanvas2.labels[0] = "ZZZZ";
        GameRun.screen.game.persistRecords((byte) 0);
        assertArrayEquals(names, GameCanvas2.labels);
    }
}
