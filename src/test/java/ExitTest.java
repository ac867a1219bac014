/*
 * Checks that answering yes to the exit question (main menu entry 5, dialog kind 0) saves the
 * score table, the open levels and the hints setting, then ends the game thread with exitFlag 1.
 * Marker values go in first, then the game exits by its own keys. The test then overwrites them
 * and calls persistRecords with 0 to show the saved values come back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitYesSavesTheRecordsThatTheNextStartReadsAndEndsTheMidlet() throws Exception {
        GameRun.toMainMenu();
        GameCanvas2 game = GameRun.screen.game;
        GameCanvas2.labels[0] = "ZZZZ";
        GameCanvas2.scores[0] = 777;
        game.levelOpen[3] = 1;
        GameCanvas2.hintsOn = true;
        GameRun.choose(5);
        GameRun.waitFor(() -> GameCanvas2.screenId == 8 && GameCanvas2.dialogKind == 0, 3000);
        // UP moves the marker from the question's first position onto yes, the answer that saves
        // and exits.
        GameRun.action(javax.microedition.lcdui.Canvas.UP);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> !GameScreen.gameThread.isAlive(), 5000);
        assertEquals(1, GameScreen.exitFlag);

        GameCanvas2.labels[0] = "JACK";
        GameCanvas2.scores[0] = 0;
        game.levelOpen[3] = 0;
        GameCanvas2.hintsOn = false;
        // What loadAssets does at the next start.
        game.persistRecords((byte) 0);
        assertEquals("ZZZZ", GameCanvas2.labels[0]);
        assertEquals(777, GameCanvas2.scores[0]);
        assertArrayEquals(new byte[] {1, 0, 0, 1, 0, 0, 0, 0}, game.levelOpen);
        assertTrue(GameCanvas2.hintsOn);
    }
}
