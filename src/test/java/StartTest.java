/*
 * Checks the MIDlet's start: input before the game exists, the sound question answered with no,
 * the sprite table loadAssets fills, and the main menu drawn through the renderer bound to
 * GameScreen. Name order runs aHide first, while screen.game is still null. Each later test then
 * goes on from the state the one before left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs in name order: the sound question is asked once, at the start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * Passes when a hide, a press and a release on the screen, before any game object exists,
     * throw nothing.
     */
    @Test
    public void aHideOrAKeyBeforeTheGameExistsIsIgnored() throws Exception {
        GameScreen screen = GameRun.start();
        assertNull("still on the intro", screen.game);
        screen.hideNotify();
        screen.ready = true; // as the loading screen's first frame sets it, before the game is built
        screen.keyPressed(GameRun.SELECT);
        screen.keyReleased(GameRun.SELECT);
    }

    @Test
    public void answeringNoGoesToTheTitleSilentlyAndSelectOpensTheMainMenu() throws Exception {
        GameRun.toTitle(false);
        assertEquals(0, GameCanvas2.gameMode);
        assertNull(GameRun.screen.game.musicPlayer);
        GameRun.key(GameRun.SELECT);
        GameRun.waitFor(() -> GameCanvas2.screenId == 0, 3000);
    }

    @Test
    public void loadAssetsFillsTheSpriteTableForTheMenuMarkers() throws Exception {
        GameRun.start();
        SceneLayer layer = GameCanvas2.renderer;
        // loadAssets must fill exactly 293 sprite entries.
        assertEquals(293, layer.spriteCount);
        // Markers 1 and 3: each image's width and height must equal columns 1 and 2 of its
        // tileData row.
        for (int marker = 1; marker <= 3; marker += 2) {
            assertNotNull(layer.sprites[marker]);
            assertEquals(layer.tileData[marker][1], layer.sprites[marker].getWidth());
            assertEquals(layer.tileData[marker][2], layer.sprites[marker].getHeight());
        }
        GameRun.toMainMenu();
        GameRun.waitForSprite(1);
        GameRun.waitForSprite(3);
    }

    @Test
    public void menuIsDrawnThroughTheLayerOfGameScreenAndItsKeysMoveTheCursor() throws Exception {
        GameRun.toMainMenu();
        // The renderer draws into a buffer of the current screen.
        assertSame(GameRun.screen, GameCanvas2.renderer.screen);
        assertNotNull(GameCanvas2.renderer.buffer);
        assertEquals(0, GameCanvas2.cursorIndex);
        GameRun.action(Canvas.DOWN);
        assertEquals(1, GameCanvas2.cursorIndex);
    }

    @Test
    public void startUpCheckHandsOnToGameScreen() throws Exception {
        // Runs last by name; start returns the screen it already cached.
        assertTrue(GameRun.start() instanceof GameScreen);
    }
}
