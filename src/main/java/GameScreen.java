/*
 * Runs the game on its own thread as a small state machine driven by the static stage field. Stage
 * 3 shows an intro image for about two seconds. Stage 1 builds the SceneLayer and GameCanvas2 and
 * loads assets while bumping progress. Stage 2 shows a splash until assetsLoaded flips, after
 * which run calls game.runLoop each pass until the game's exitFlag is 1, which saves records and
 * exits the MIDlet. render draws whichever state applies and flushes the off-screen graphics, and
 * key events are folded into keyStates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Set by the first loading-screen draw; the key handlers ignore input until it is true.
     */
    public boolean ready = false;
    public static byte frameMillis = 0;
    /**
     * Shared counter that sizes the loading bar, also advanced by SceneLayer loads; it is then
     * reset and reused as the splash frame count.
     */
    public static int progress;
    /**
     * Starts at 3 (intro); run moves it to 1 and then 2, and render reads it to pick what to draw.
     */
    private static int stage = 3;
    public static Thread gameThread;
    /**
     * Set to 1 by GameMidlet.exit; it stops run's loop and makes render return early.
     */
    public static int exitFlag = 0;
    public static GameMidlet midlet;
    public GameCanvas2 game;
    private SceneLayer scene;
    private Image splashImage;
    private Image introImage;
    /**
     * Slots below 13 hold game action codes, and slots 13 and 14 hold the soft keys with codes -6
     * and -7.
     */
    public boolean[] keyStates;
    public boolean assetsLoaded;
    private Graphics screenGraphics;
    boolean needsRedraw = true;

    public GameScreen(GameMidlet midlet) {
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        keyStates = new boolean[15];
        try {
            splashImage = Image.createImage("/ig.png");
            introImage = Image.createImage("/universal.png");
        } catch (Exception ex) {
        }
        screenGraphics = getGraphics();
        // The loop starts at once and runs until exitFlag becomes 1; all loading happens on this
        // thread.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void run() {
        while (exitFlag == 0) {
            // Once loaded, each pass is one game frame; this branch has no sleep of its own.
            if (assetsLoaded) {
                game.runLoop();
                if (game.exitFlag == 1) {
                    game.persistRecords((byte) 1);
                    midlet.exit();
                    return;
                }
            } else if (stage == 3) {
                stage = 3;
                requestRender();
                try {
                    // Holds the intro for 1970 ms, then moves on to loading.
                    Thread.sleep(1970);
                } catch (Exception exception) {
                }
                stage = 1;
            } else {
                if (stage == 1) {
                    // Each of the four increments is followed by a draw, so the bar advances
                    // between the slow construction steps.
                    progress++;
                    requestRender();
                    scene = new SceneLayer(this);
                    progress++;
                    requestRender();
                    game = new GameCanvas2(this, scene);
                    progress++;
                    requestRender();
                    game.loadAssets();
                    progress++;
                    requestRender();
                    // progress is reset because stage 2 reuses it to count splash frames.
                    progress = 0;
                    stage = 2;
                    try {
                        // On failure the loading image stays in splashImage and is shown as the
                        // splash.
                        splashImage = Image.createImage("/sarbakan_logo.png");
                    } catch (Exception exception) {
                    }
                    continue;
                }
                if (stage == 2) {
                    try {
                        // About 30 ms per splash frame; drawSplash sets assetsLoaded on the 32nd
                        // frame, so the splash lasts roughly a second plus draw time.
                        Thread.sleep(30L);
                    } catch (Exception exception) {
                    }
                    requestRender();
                    continue;
                }
            }
        }

    }

    @Override
    protected final void hideNotify() {
        // Marked paused even before the game exists.
        midlet.paused = true;
        if (game == null) {
            return;
        }
        game.stopMusic();
        if (GameCanvas2.screenId == 18 || GameCanvas2.screenId == 19) {
            game.frameCounter = 0;
        }
        game.clearInputState();
        requestRender();
        Thread.yield();
    }

    @Override
    protected final void showNotify() {
        // game is null until loading finishes; the NullPointerException that causes is swallowed
        // here.
        try {
            game.stopMusic();
            if (GameCanvas2.screenId == 18 || GameCanvas2.screenId == 19) {
                GameCanvas2.redrawMap();
                game.frameCounter = 0;
            }
        } catch (Exception e) {
        }
    }

    public final void render() {
		// Used heap above 740 KB (total minus free, in KB) triggers a collection before drawing.
		if((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024 > 740) {
			System.gc();
		}
		screenGraphics.setColor(0xff0000);
		if (exitFlag == 1) {
			return;
		}
		if(!needsRedraw){
			return;
		}
		if(assetsLoaded){
			// Soft-key labels are matched against fixed textTable entries to pick an icon sprite.
			// Icons are queued in world coordinates at the camera plus an offset, so paint, which
			// subtracts the camera, draws them at screen x 1 or 210 and y 316, 4 pixels above the
			// bottom edge.
			if(GameCanvas2.leftSoftKey==GameCanvas2.textTable[9][8][0] || GameCanvas2.leftSoftKey==GameCanvas2.textTable[9][0][0] || GameCanvas2.leftSoftKey==GameCanvas2.textTable[9][9][0] || GameCanvas2.leftSoftKey==GameCanvas2.textTable[9][12][0] || GameCanvas2.leftSoftKey==GameCanvas2.textTable[9][15][0]) 
			{
				GameCanvas2.renderer.addSprite(scene.cameraX+1, scene.cameraY+320-4, 6, 1, 0);
			}
			if(GameCanvas2.rightSoftKey==GameCanvas2.textTable[9][1][0] || GameCanvas2.rightSoftKey==GameCanvas2.textTable[9][13][0]) {
				GameCanvas2.renderer.addSprite(scene.cameraX+210, scene.cameraY+320-4, 8, 1, 0);
			}
			if(GameCanvas2.rightSoftKey==GameCanvas2.textTable[9][10][0]) {
				GameCanvas2.renderer.addSprite(scene.cameraX+240-30, scene.cameraY+320-4, 9, 1, 0);
			}
			// On screens 16 and 23 the queue is cleared, which also drops the icons queued just
			// above, and the background is redrawn.
			if (GameCanvas2.screenId == 16 || GameCanvas2.screenId == 23) {
				GameCanvas2.renderer.reset();
				game.drawBackground();
			}
			scene.paint(screenGraphics, 0, 0);
		}
		else if (stage == 3) {
			 drawIntro(screenGraphics);
		}
		else if (stage == 2) {
			drawSplash(screenGraphics);
		}
		else if (stage == 1) {
			drawLoading(screenGraphics);
		}
		// Restores a full-screen clip before flushGraphics copies the off-screen buffer to the
		// display.
		screenGraphics.setClip(0, 0, 240, 320);
		flushGraphics();
		
		needsRedraw=true;
    }

    public final void requestRender() {
        render();
    }

    private void drawLoading(Graphics g) {
        ready = true;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120, 130, Graphics.HCENTER | Graphics.VCENTER);
        // Bar width in pixels: 342 progress steps fill 100 pixels, so progress 171 gives 50. The
        // outline spans x 68 to 171, so a full fill starting at 70 stays inside it.
        int k = (progress * 100) / 342;
        g.setColor(0xffffff);
        g.drawRect(68, 280, 103, 11);
        g.setColor(0xff0000);
        g.fillRect(70, 282, k, 8);
    }

    private void drawSplash(Graphics g) {
        // Drops the intro image when the splash first draws.
        introImage = null;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // The post-increment tests the old value. Calls with 0 to 30 pass, and the 32nd call (old
        // value 31) frees the splash and sets assetsLoaded, switching run to the game loop.
        if (progress++ > 30) {
            splashImage = null;
            System.gc();
            assetsLoaded = true;
        }
    }

    private void drawIntro(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(introImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    @Override
    protected final void keyPressed(int keyCode) {
        if (ready && game != null) {
            // Any key press before the game exists is ignored: ready is set when the loading
            // screen first draws, and the game is built after that.
            game.keyEventPending = true;
            if (assetsLoaded) {
                // Digit keys act only on screen 13, and screens 16 and 23 ignore every press.
                if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 && GameCanvas2.screenId != 13) {
                    return;
                }

                if (GameCanvas2.screenId == 16 || GameCanvas2.screenId == 23) {
                    return;
                }
                setKeyState(keyCode, true);
                // A press from rest starts scrolling at speed 1 with acceleration 512; keyReleased
                // zeroes both.
                if (game.scrollSpeed == 0) {
                    game.scrollSpeed = 1;
                    game.scrollAccel = 512;
                }

            }
        }
    }

    @Override
    protected final void keyReleased(int keyCode) {
        // Release is not gated on assetsLoaded, so it clears the key and the scroll whenever the
        // game exists.
        if (ready && game != null) {
            game.scrollSpeed = 0;
            game.scrollAccel = 0;
            setKeyState(keyCode, false);
        }
    }

    private void setKeyState(int keyCode, boolean pressed) {
        // Codes -6 and -7 go to the soft-key slots. Code -10 is ignored, as is any other key on
        // screen 13 while autoPlay is on.
        if (keyCode == -6) {
            keyStates[13] = pressed;
        } else if (keyCode == -7) {
            keyStates[14] = pressed;
        } else if (keyCode == -10) {
            return;
        } else if (GameCanvas2.autoPlay && GameCanvas2.screenId == 13) {
            return;
        } else {
            int action = 0;

            // Keypad 2, 4, 6, 8 and 5 map to the directions and fire, but they register a press
            // only on screen 13; their release always clears the flag.
            switch (keyCode) {
                case KEY_NUM2:
                    action = UP;
                    pressed = pressed && GameCanvas2.screenId == 13;
                    break;

                case KEY_NUM4:
                    action = LEFT;
                    pressed = pressed && GameCanvas2.screenId == 13;
                    break;

                case KEY_NUM6:
                    action = RIGHT;
                    pressed = pressed && GameCanvas2.screenId == 13;
                    break;

                case KEY_NUM8:
                    action = DOWN;
                    pressed = pressed && GameCanvas2.screenId == 13;
                    break;

                case KEY_NUM5:
                    action = FIRE;
                    pressed = pressed && GameCanvas2.screenId == 13;
                    break;

                default:
                    // Other keys use the device's game action mapping; a key with no mapping
                    // yields 0 and uses slot 0.
                    action = getGameAction(keyCode);
                    break;
            }
            // Keeps game actions below the soft-key slots.
            if (action < 14) {
                keyStates[action] = pressed;
            }
        }
    }
}
