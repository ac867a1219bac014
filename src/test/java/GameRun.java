import org.microemu.app.Headless;

/** Starts GameMidlet in MicroEmulator headless, in this JVM, and drives it as the platform does. */
final class GameRun {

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
