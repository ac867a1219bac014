/*
 * Entry point. The first startApp builds a GameCanvas2 and calls start2, while later calls forward
 * a resume to the GameScreen if one exists. createCanvas builds that GameScreen and makes it
 * current. exit raises GameScreen.exitFlag so the screen's thread loop stops, then destroys the
 * MIDlet after a 100 ms pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    public boolean paused;
    private GameScreen canvas;
    public Display display;
    public static int startCount = 0;

    @Override
    protected final void startApp() {
        // startCount is static, so only the first startApp of the process takes this branch;
        // resumes after a pause go to showCanvas.
        if (startCount == 0) {
            GameCanvas2 logo = new GameCanvas2(this, 0, 0);
            logo.start2();
            startCount = 1;
        } else {
            showCanvas();
        }
    }

    @Override
    protected final void destroyApp(boolean unconditional) {
    }

    public final void exit() {
        try {

            System.gc();
            GameScreen.exitFlag = 1;
            canvas = null;
            Thread.sleep(100);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

    @Override
    protected final void pauseApp() {
        // Forwards pause to the canvas, once the logo has handed over to it.
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void createCanvas() {
        canvas = new GameScreen(this);
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    public void showCanvas() {
        if (canvas != null) {
            canvas.showNotify();
        }
    }

    public void restartCanvas() {
        createCanvas();
    }

    public void resumeCanvas() {
        showCanvas();
    }
}
