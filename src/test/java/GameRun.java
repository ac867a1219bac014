import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Starts GameMidlet in MicroEmulator headless, in this JVM, and drives it as the platform does. */
final class GameRun {

    /**
     * Soft-key codes -6 and -7 are used as select and back throughout.
     */
    static final int SELECT = -6;
    static final int BACK = -7;
    static GameScreen screen;
    static boolean answered;

    /** Starts the MIDlet once per JVM and waits until GameScreen is the current displayable. */
    static GameScreen start() throws Exception {
        // The MIDlet is started only once per JVM, so every test class drives the same running
        // game and sees what earlier tests left behind.
        if (screen == null) {
            // MicroEmulator runs on a daemon thread so the test thread stays free to press keys.
            // With "--rms memory" the records live only in this JVM, so saves carry over between
            // tests but not between runs.
            Thread host = new Thread(() -> Headless.main(new String[] {
                    "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "GameMidlet"}));
            host.setDaemon(true);
            host.start();
            waitFor(() -> GameScreen.midlet != null && GameScreen.midlet.display != null
                    && GameScreen.midlet.display.getCurrent() instanceof GameScreen, 90000);
            screen = (GameScreen) GameScreen.midlet.display.getCurrent();
        }
        return screen;
    }

    /** Starts the game and answers the sound question with yes (sound) or no; leads to the title. */
    static void toTitle(boolean sound) throws Exception {
        start();
        waitFor(() -> GameCanvas2.screenId == 8 && GameCanvas2.dialogKind == 3, 60000);
        if (!sound) {
            action(Canvas.DOWN);
        }
        key(SELECT);
        // The sound question is asked only once, so later calls to toMainMenu must not wait for it
        // again.
        answered = true;
        waitFor(() -> GameCanvas2.screenId == 14, 3000);
    }

    /** Brings the game to the main menu: from the sound question (answered no), the title or a menu. */
    static void toMainMenu() throws Exception {
        start();
        if (!answered) {
            toTitle(false);
        }
        // SELECT leaves the title screen (14); from any other menu BACK leads back.
        key(GameCanvas2.screenId == 14 ? SELECT : BACK);
        waitFor(() -> GameCanvas2.screenId == 0, 3000);
    }

    /** Moves the main menu's marker to an entry and selects it. */
    static void choose(int entry) throws Exception {
        // entry must be a main-menu position, or this loop never ends.
        while (GameCanvas2.cursorIndex != entry) {
            action(Canvas.DOWN);
        }
        key(SELECT);
    }

    /** Waits until SceneLayer's draw list of a frame holds the sprite. */
    static void waitForSprite(int sprite) throws Exception {
        Field commands = SceneLayer.class.getDeclaredField("commands");
        commands.setAccessible(true);
        waitFor(() -> {
            SceneLayer layer = GameCanvas2.renderer;
            synchronized (layer) {
                short[] list = (short[]) commands.get(layer);
                // Commands are read as groups of six shorts: slot 5 must be 1 and slot 2 must be
                // the sprite number.
                for (int i = 0; i + 5 < layer.commandCount; i += 6) {
                    if (list[i + 5] == 1 && list[i + 2] == sprite) {
                        return true;
                    }
                }
            }
            return false;
        }, 3000);
    }

    /** Waits until SceneLayer's draw list of a frame holds the text. */
    static void waitForText(String text) throws Exception {
        Field count = SceneLayer.class.getDeclaredField("stringCount");
        count.setAccessible(true);
        waitFor(() -> {
            synchronized (GameCanvas2.renderer) {
                int drawn = count.getInt(GameCanvas2.renderer);
                return java.util.Arrays.asList(SceneLayer.strings).subList(0, drawn).contains(text);
            }
        }, 3000);
    }

    /** Presses and releases a key, holding it for a few frames of the game loop. */
    static void key(int code) throws Exception {
        screen.keyPressed(code);
        // The 200 ms hold spans several loop frames, so the game sees the key as held and not only
        // as a press that falls between frames.
        Thread.sleep(200);
        screen.keyReleased(code);
        Thread.sleep(100);
    }

    static void action(int gameAction) throws Exception {
        key(screen.getKeyCode(gameAction));
    }

    /** Holds a key until the check holds, as a player holds a cursor or scroll key. */
    static void hold(int code, Check until) throws Exception {
        screen.keyPressed(code);
        try {
            waitFor(until, 5000);
        } finally {
            screen.keyReleased(code);
        }
        Thread.sleep(100);
    }

    private static Field field(String name) throws Exception {
        Field field = GameCanvas2.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Reads a field of the game, static or of the running GameCanvas2, by its name. */
    static Object get(String name) throws Exception {
        return field(name).get(screen.game);
    }

    /** Setup by reflection: writes a field of the game, static or of the running GameCanvas2. */
    static void set(String name, Object value) throws Exception {
        Field field = field(name);
        if (field.getType() == byte.class) {
            // Field.set does not narrow an Integer to byte, and callers pass int literals, so byte
            // fields get an explicit cast.
            value = (byte) (int) (Integer) value;
        }
        field.set(screen.game, value);
    }

    static int number(String name) throws Exception {
        Object value = get(name);
        // Booleans read as 1 or 0, so callers can compare every field as an int.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    /** Waits until the game loop has finished the frame it is in. */
    static void nextFrame() throws Exception {
        // Any change counts, so the short frameCounter wrapping around still ends the wait.
        short frame = screen.game.frameCounter;
        waitFor(() -> screen.game.frameCounter != frame, 3000);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            // The check runs before the first sleep, so a condition that already holds returns at
            // once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
