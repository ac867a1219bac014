import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void startUpCheckHandsOnToGameScreen() throws Exception {
        assertTrue(GameRun.start() instanceof GameScreen);
    }

    @Test
    public void loadAssetsFillsTheSpriteTableForTheMenuMarkers() throws Exception {
        GameRun.start();
        GameRun.waitFor(() -> GameCanvas2.screenId == 8, 30000);
        SceneLayer layer = GameCanvas2.renderer;
        assertEquals(293, layer.spriteCount);
        for (int marker = 1; marker <= 3; marker += 2) {
            assertNotNull(layer.sprites[marker]);
            assertEquals(layer.tileData[marker][1], layer.sprites[marker].getWidth());
            assertEquals(layer.tileData[marker][2], layer.sprites[marker].getHeight());
        }
    }

    @Test
    public void menuIsDrawnThroughTheLayerOfGameScreenAndItsKeysMoveTheCursor() throws Exception {
        GameRun.toMainMenu();
        assertSame(GameRun.screen, GameCanvas2.renderer.screen);
        assertNotNull(GameCanvas2.renderer.buffer);
        assertEquals(0, GameCanvas2.cursorIndex);
        GameRun.action(Canvas.DOWN);
        assertEquals(1, GameCanvas2.cursorIndex);
    }
}
