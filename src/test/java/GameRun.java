import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Starts GameMidlet in MicroEmulator headless, in this JVM, and drives it as the platform does. */
final class GameRun {

    static final int SELECT = -6;
    static final int BACK = -7;
    static GameScreen screen;

    /** Starts the MIDlet once per JVM and waits until GameScreen is the current displayable. */
    static GameScreen start() throws Exception {
        if (screen == null) {
            Thread host = new Thread(() -> Headless.main(new String[] {
                    "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "GameMidlet"}));
            host.setDaemon(true);
            host.start();
            waitFor(() -> GameScreen.midlet != null && GameScreen.midlet.display != null
                    && GameScreen.midlet.display.getCurrent() instanceof GameScreen, 30000);
            screen = (GameScreen) GameScreen.midlet.display.getCurrent();
        }
        return screen;
    }

    /** Starts the game and answers the sound question, which leads to the title screen. */
    static void toTitle(boolean sound) throws Exception {
        start();
        waitFor(() -> GameCanvas2.screenId == 8 && GameCanvas2.screenHeight == 3, 30000);
        if (!sound) {
            action(Canvas.DOWN);
        }
        key(SELECT);
        waitFor(() -> GameCanvas2.screenId == 14, 3000);
    }

    static void toMainMenu() throws Exception {
        toTitle(false);
        key(SELECT);
        waitFor(() -> GameCanvas2.screenId == 0, 3000);
    }

    /** Presses and releases a key, holding it for a few frames of the game loop. */
    static void key(int code) throws Exception {
        screen.keyPressed(code);
        Thread.sleep(200);
        screen.keyReleased(code);
        Thread.sleep(100);
    }

    static void action(int gameAction) throws Exception {
        key(screen.getKeyCode(gameAction));
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
