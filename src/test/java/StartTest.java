import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startUpCheckHandsOnToGameScreen() throws Exception {
        assertTrue(GameRun.start() instanceof GameScreen);
    }
}
