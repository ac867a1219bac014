import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {

    public GameCanvas2(GameScreen gameScreen, SceneLayer sceneLayer) {
        state = 0;
        exitRequested = false;
        paused = false;
        hasScrollDown = false;
        x = 0;
        maxSpeed = 0;
        moveDelay = 10;
        jumpSpeed = 8;
        groundY = 0;
        active = false;
        // Only level 0 starts open.
        animData = new byte[] {
            1, 0, 0, 0, 0, 0, 0, 0
        };
        animIndex = 0;
        exitFlag = 0;
        credits = 10;
        animPhase = 0;
        animFrame = 0;
        blinkTimer = 0;
        fadeTimer = 0;
        animFrame2 = 8;
        burstCounter = 0;
        burstBase = 100;
        burstDirX = 1;
        burstDirY = 0;
        burstY = 0;
        gravity = 0;
        exitCode = 0;
        exitTimer = 0;
        // Sprite ranges [start, end) per animPhase, each starting where the previous ends, from 51
        // to 290.
        levelBounds = (new short[][] {
            new short[] {
                51, 90
            }, new short[] {
                90, 121
            }, new short[] {
                121, 145
            }, new short[] {
                145, 183
            }, new short[] {
                183, 228
            }, new short[] {
                228, 255
            }, new short[] {
                255, 290
            }
        });
        busy = false;
        animFrame3 = 0;
        fullscreen = false;
        spriteState = null;
        actionTimer = 0;
        actionState = 0;
        spriteId = 0;
        posX = 0;
        posY = 0;
        bonusCount = 0;
        bossActive = false;
        bossDefeated2 = false;
        canMoveDown = false;
        bumped = false;
        jumpPhase = 0;
        bossFrame = 0;
        dialogOpen = false;
        drawOverlay = false;
        hasKey = false;
        menuScroll = 0;
        checkpointIndex = 0;
        bonus = 0;
        ammo = 0;
        energy = 0;
        rise = 0;
        dropOffset = 0;
        animBase = 0;
        loaded = false;
        firing = false;
        jumpHeld = false;
        carrying = false;
        climbing = true;
        dropX = 0;
        dropY = 0;
        enemyFrame = 0;
        dropSprite = 0;
        blocked = false;
        hitPending = false;
        minSpeed = 0;
        finished = false;
        loseFlag = false;
        comboTimer = 0;
        bonusTimer = 0;
        flashTimer = 0;
        levelDone = false;
        bossDefeated = false;
        dragDistance = 0;
        bonusActive = false;
        bonusTimer2 = 0;
        finished2 = false;
        cycleTimer = 0;
        flagX = false;
        flagY = false;
        attacking = false;
        flagW = false;
        flagV = false;
        // Rows are read four bytes at a time; the last all-zero row ends the table.
        jumpTable = (new byte[][] {
            new byte[] {
                -2, 0, 42, 1
            }, new byte[] {
                -1, -2, 8, 1
            }, new byte[] {
                0, -1, 15, 1
            }, new byte[] {
                0, 0, 0, 0
            }
        });
        cursorCol = 0;
        cursorRow2 = 0;
        cursorLayer = 0;
        gravity2 = 16;
        fallSpeed = 0;
        done = false;
        dropping = false;
        canSave = false;
        inMenu = false;
        bounce = 0;
        blocked2 = false;
        creditsOpen = false;
        attackPhase = 0;
        grabbing = false;
        deathPhase = 0;
        dead = false;
        coins = 0;
        hits = 0;
        barY = 230;
        doorOpen = false;
        cursorX = 0;
        cursorY = 474;
        cursorDepth = 115;
        mapOffsetX = 0;
        coinCount = 0;
        cycle = 0;
        exitX = -100;
        exitY = -100;
        locked = false;
        actionFrame = 0;
        hintShown = false;
        blockRight = false;
        blockLeft = false;
        blockDown = false;
        blockUp = false;
        bonusActive2 = false;
        flash = false;
        cursorRow = 0;
        crateCount = 0;
        hasPower = false;
        transitionType = 0;
        active2 = true;
        bestScore = 0;
        cellHeight = 0;
        itemType = 0;
        blinkTimer2 = 0;
        // Glyph widths in pixels, one per character index, for two type sizes; both tables must
        // stay the same length.
        byte wideCharWidths[] = new byte[] {
            5, 5, 8, 8, 8, 10, 9, 5, 6, 6,
            7, 9, 5, 6, 5, 6, 9, 6, 9, 9,
            9, 8, 8, 8, 9, 9, 5, 5, 9, 8,
            9, 8, 11, 9, 9, 9, 9, 8, 7, 11,
            9, 5, 6, 9, 7, 11, 9, 11, 8, 11,
            8, 9, 8, 8, 9, 11, 9, 9, 8, 5,
            7, 5, 8, 8, 4, 8, 8, 8, 5, 5,
            8, 7, 8, 8, 9, 4, 8, 9, 6, 6,
            6, 6, 6, 6, 4, 6, 6, 9, 6, 6,
            6, 6, 6, 6, 4, 4, 6, 6, 8, 9,
            5, 3, 7, 7
        };
        byte narrowCharWidths[] = new byte[] {
            3, 3, 6, 8, 6, 12, 9, 3, 5, 5,
            6, 7, 4, 5, 3, 6, 7, 4, 7, 7,
            7, 7, 7, 7, 7, 7, 3, 4, 4, 7,
            4, 7, 9, 6, 6, 6, 6, 6, 6, 6,
            6, 3, 6, 6, 5, 9, 6, 6, 6, 7,
            6, 6, 7, 6, 6, 9, 6, 7, 6, 4,
            6, 4, 6, 9, 4, 6, 6, 5, 6, 7,
            4, 6, 6, 3, 4, 6, 3, 9, 6, 6,
            6, 6, 6, 6, 4, 6, 6, 9, 6, 6,
            6, 6, 6, 6, 4, 4, 6, 6, 8, 9,
            5, 3, 7, 7
        };
        rewardAmount = 0;
        rewardTimer = 0;
        rewardStep = 0;
        rewardDone = false;
        gc = gameScreen;
        layer = sceneLayer;
    }

    private void loadMap(int i) {
        try {
            DataInputStream datainputstream = null;
            try {
                System.gc();
                // A missing tile image is ignored so the map data can still load.
                layer.tileImage = Image.createImage((new StringBuffer()).append("/til").append(i).append(".png").toString());
            } catch (Exception exception1) {}
            datainputstream = new DataInputStream(openResource(getClass(), (new StringBuffer()).append("/").append(i).toString()));
            // Dropping the old map before allocating lets its memory be reclaimed for the new
            // array.
            layer.mapData = null;
            mapColumns = datainputstream.readShort();
            mapRows = datainputstream.readShort();
            layer.mapWidth = mapColumns;
            // Tiles are 8 pixels square, so pixel sizes are the tile counts shifted left by 3; 30
            // columns give 240 pixels.
            layer.mapPixelWidth = mapColumns << 3;
            layer.mapPixelHeight = mapRows << 3;
            int j = mapColumns * mapRows;
            layer.mapData = new byte[j];
            // Each cell is stored as a short and cut to a byte, so only values -128 to 127 stay
            // intact.
            for(int k = 0; k < j; k++)
                layer.mapData[k] = (byte)datainputstream.readShort();

            datainputstream.close();
            System.gc();
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    public final void loadAssets()
    {
        try {
            persistRecords((byte)0);
            // Each loading step bumps GameScreen.loadProgress and repaints so the progress bar
            // advances.
            GameScreen.loadProgress++;
            repaintScreen();
            SceneLayer.lineHeight = 12;
            GameScreen.loadProgress++;
            repaintScreen();
            // The table has 293 slots; a sprite count above 293 in the file ends the load through
            // the catch below.
            layer.spriteAttrs = new byte[293][];
            GameScreen.loadProgress++;
            repaintScreen();
            DataInputStream datainputstream = new DataInputStream(openResource(getClass(), "/pngAtt"));

            layer.offsetCount = datainputstream.readShort();
            layer.offsets = new short[layer.offsetCount];

            for(int j = 0; j < layer.offsetCount; j++)
                layer.offsets[j] = datainputstream.readShort();

            layer.spriteCount = datainputstream.readShort();
            for(int k = 0; k < layer.spriteCount; k++)
            {
                // Index 0 of each five-byte entry is left zero; the file supplies indexes 1 to 4.
                layer.spriteAttrs[k] = new byte[5];
                for(int i = 0; i < 4; i++)
                    layer.spriteAttrs[k][i + 1] = datainputstream.readByte();

                GameScreen.loadProgress++;
                repaintScreen();
            }

            datainputstream.close();
            GameScreen.loadProgress++;
            repaintScreen();

            layer.init();
            GameScreen.loadProgress++;
            repaintScreen();
            // Banks 0 to 5 are loaded at start; banks 2 to 5 are freed later by screens that are
            // done with them.
            for(int l = 0; l < 6; l++)
            {
                layer.loadBank(l);
                GameScreen.loadProgress++;
                repaintScreen();
            }

            layer.loadSprites(0, 28);
            layer.cacheSprites(30, 40);

            reportProgress();
            random = new Random();
            GameScreen.loadProgress++;
            repaintScreen();

        }
        catch(Exception ex)
        {
        }

    }

    private void reportProgress() {
        try {
            GameScreen.loadProgress++;
            repaintScreen();
        } catch (Exception exception) {
        }
    }

    public final void runLoop()
    {
        screenId = 8;
        screenHeight = 3;
        cursorIndex = (byte)state;
        // Entering screen 8 with screenHeight 3 and cursorIndex seeded from state shows the
        // confirm dialog whose cursorIndex 0 branch (case 3) starts the title screen with music
        // and 1 starts it silent.
        setMessageText(1);
        for(; GameScreen.exitState == 0;)
        {
            layer.update();
            long l = 0L;
            long l2 = currentTime();
            int i1 = screenId;
            if(screenId == 13)
            {
                GameScreen.fps = 40;
                // Leaving play through key 14 applies only outside autoPlay; a pending interrupt
                // always leaves, even during autoPlay.
                if(!autoPlay && gc.keyStates[14] || GameScreen.interrupt.pending)
                {
                    clearInputState();
                    screenId = 1;
                    cursorIndex = 0;
                    setMessageText(1);
                    // autoPlay survives only when the exit came from an interrupt, so resuming
                    // after an interrupt returns to the same mode.
                    autoPlay = autoPlay && GameScreen.interrupt.pending;
                    GameScreen.interrupt.pending = false;
                    rewardTimer = 0;
                    stopMusic();
                } else
                if(autoPlay && gc.keyStates[14])
                {
                    clearInputState();
                    setMessageText(6);
                    autoPlay = false;
                    hasPower = false;
                    scrollX = checkpointX;
                    scrollY = checkpointY;
                    // The view centre sits 120 pixels right of and 135 pixels below the scroll
                    // origin, e.g. scrollX 0, scrollY 0 gives (120, 135).
                    viewCenterX = scrollX + 120;
                    viewCenterY = (scrollY + 160) - 25;
                    // Level 0 with bonusActive2 set starts with all four directions blocked.
                    if(levelIndex == 0 && bonusActive2)
                    {
                        blockRight = blockLeft = blockDown = blockUp = true;
                    } else
                    {
                        blockRight = blockLeft = blockDown = blockUp = false;
                    }
                    hintShown = false;
                    transitionType = 0;
                    fullscreen = false;
                    hasPower = false;
                    animFrame3 = 0;
                }
                if(busy)
                    paintFrame();
            } else
            {
                GameScreen.fps = 50;
                paintScreen();
                if(exitFlag == 1)
                    return;
            }
            // frameCounter is a short, so values above 32767 are already negative and the test
            // against 65535 never fails; the counter wraps through the short range rather than
            // resetting to zero.
            frameCounter = (short)(frameCounter < 65535 ? frameCounter + 1 : 0);
            // Repaint only when this frame left the screen unchanged; handlers that switch screens
            // repaint themselves.
            if(i1 == screenId)
                repaintScreen();
            do
            {
                // Busy-wait until at least GameScreen.fps milliseconds have passed since the frame
                // began, yielding the thread so other threads can run; the field holds a frame
                // period, 40 ms in play and 50 ms on menus.
                l = currentTime() - l2;
                if(l < (long)GameScreen.fps)
                    Thread.yield();
            } while(l < (long)GameScreen.fps);
        }

    }

    private void handleMenuInput()
    {
        try
        {
            boolean flag = false;
            gameOver = isUpKey();
            downPressed = isDownKey();
            // Only these menu screens take up and down as cursor moves; other screens use them
            // differently or not at all.
            if(screenId != 1 && screenId != 2 && screenId != 3 && screenId != 8 && screenId != 0 && screenId != 4)
            {
                flag = false;
            } else
            {
                flag = true;
            }
            hintsEnabled = gc.keyStates[8];
            extraPressed = gc.keyStates[13];
            backPressed = gc.keyStates[14];
            if(screenId == 17 || screenId == 18)
            {
                // On screens 17 and 18 up and down scroll cameraX, kept between 0 and cameraY2,
                // and only while paused or hasScrollDown allows it.
                if(gameOver && paused)
                {
                    if(cameraX > 0)
                        cameraX--;
                    clearInputState();
                }
                if(downPressed && hasScrollDown)
                {
                    if(cameraX < cameraY2)
                        cameraX++;
                    clearInputState();
                }
            }
            if(gameOver && flag)
            {
                // Up moves the cursor back and wraps from the first item to the last; with 4
                // items, 0 becomes 3.
                cursorIndex = (byte)((cursorIndex <= 0 ? menuItems[screenId].length : (int) cursorIndex) - 1);
                clearInputState();
            } else
            if(downPressed && flag)
            {
                // Down wraps from the last item to the first; with 4 items, 3 becomes 0.
                cursorIndex = (byte)(cursorIndex >= menuItems[screenId].length - 1 ? 0 : cursorIndex + 1);
                clearInputState();
            }
            handled:
            {
                if(!hintsEnabled && !extraPressed)
                {
                    // With neither confirm key, only key 14 on screens 17 to 19 does anything
                    // here; everything else falls through to the back-key check below.
                    if(!backPressed || screenId != 17 && screenId != 18 && screenId != 19)
                        break handled;
                    clearMessages();
                    backPressed = false;
                } else
                {
                    clearInputState();
                    if(screenId == 14)
                    {
                        screenId = 0;
                        layer.unloadBank(3);
                        layer.unloadBank(2);
                        setMessageText(1);
                        stopMusic();
                        break handled;
                    }
                    if(screenId == 0)
                    {
                        int i1 = 1;
                        // cursorIndex is a byte and only reaches the menu length, so case 55 is
                        // reached only if cursorIndex is set to 55 elsewhere.
                        switch(cursorIndex)
                        {
                        case 0:
                            i1 = 8;
                            screenId = 2;
                            cursorIndex = 0;
                            clearMessages();
                            break;

                        case 1:
                            rewardAmount = 0;
                            i1 = 5;
                            screenId = 6;
                            break;

                        case 2:
                            i1 = 5;
                            screenId = 11;
                            break;

                        case 3:
                            i1 = 8;
                            cursorIndex = 0;
                            screenId = 3;
                            break;

                        case 4:
                            i1 = 5;
                            rewardAmount = 0;
                            screenId = 5;
                            break;

                        case 5:
                            i1 = 1;
                            cursorIndex = 1;
                            screenId = 8;
                            screenHeight = 0;
                            break;

                        case 55:
                            i1 = 5;
                            rewardAmount = 0;
                            screenId = 7;
                            break;

                        default:
                            break handled;
                        }
                        setMessageText(i1);
                        break handled;
                    }
                    if(screenId == 1)
                    {
                        switch(cursorIndex)
                        {
                        case 0:
                            screenId = 13;
                            setMessageText(autoPlay ? 4 : 6);
                            GameScreen.interrupt.pending = false;
                            if(gameMode == 1)
                                playMidi(1, -1);
                            break;

                        case 1:
                            menuScroll = 0;
                            gameMode++;
                            if(gameMode > 2)
                                gameMode = 0;
                            break;

                        case 2:
                            debugMode = !debugMode;
                            break;

                        case 3:
                            cursorIndex = 1;
                            screenId = 8;
                            screenHeight = 1;
                            setMessageText(1);
                            break;

                        default:
                            break;
                        }
                        break handled;
                    }
                    if(screenId == 2)
                    {
                        // menu positions 3..6 are listed in a different order than the level numbers
                        levelIndex = cursorIndex == 3 ? 6 : cursorIndex == 6 ? 3 : cursorIndex == 4 ? 5 : cursorIndex == 5 ? 4 : (int) cursorIndex;
                        // A zero in animData marks a level as not yet open; only level 0 is open
                        // at start.
                        if(animData[levelIndex] == 0)
                            return;
                        // Level 0 goes through the screens 17, 18, 19 and 20 before it loads; each
                        // confirm moves one step on.
                        if(levelIndex == 0)
                        {
                            clearMessages();
                            layer.offsetX = 0;
                            layer.offsetY = 0;
                            screenId = 16;
                            drawEffects();
                            repaintScreen();
                            layer.loadSprites(45, 51);
                            cameraX = 0;
                            cameraY2 = 13;
                            paused = false;
                            hasScrollDown = false;
                            redrawMap();
                            screenId = 17;
                            setMessageText(10);
                            break handled;
                        }
                        clearMessages();
                    } else
                    if(screenId == 20)
                    {
                        clearMessages();
                    } else
                    if(screenId == 22)
                    {
                        clearMessages();
                    } else
                    {
                        if(screenId == 11)
                        {
                            screenId = 11;
                            setMessageText(5);
                            bestScore = 0;
                            cellHeight = 0;
                            lastKey2 = -1;
                            break handled;
                        }
                        if(screenId == 17)
                        {
                            clearMessages();
                            setMessageText(10);
                            frameCounter = 0;
                            cameraX = 0;
                            cameraY2 = 14;
                            paused = false;
                            hasScrollDown = false;
                            screenId = 18;
                            break handled;
                        }
                        if(screenId == 18)
                        {
                            clearMessages();
                            setMessageText(10);
                            frameCounter = 0;
                            screenId = 19;
                            break handled;
                        }
                        if(screenId == 19)
                        {
                            clearMessages();
                            setMessageText(1);
                            frameCounter = 0;
                            screenId = 20;
                            break handled;
                        }
                        if(screenId == 8)
                        {
                            if(cursorIndex == 0)
                            {
                                switch(screenHeight)
                                {
                                case 0:
                                    GameScreen.exitState = 1;
                                    exitFlag = 1;
                                    break;

                                case 1:
                                    clearMessages();
                                    screenId = 23;
                                    stopMusic();
                                    drawEffects();
                                    repaintScreen();
                                    // levelBounds[animPhase] is a half-open sprite range [start,
                                    // end); e.g. phase 0 frees sprites 51 to 89.
                                    for(int i2 = levelBounds[animPhase][0]; i2 < levelBounds[animPhase][1]; i2++)
                                        layer.unloadSprite(i2);

                                    // Phase 0 also frees sprites 45 to 50, the ones level 0 loads
                                    // before its intro screens.
                                    if(animPhase == 0)
                                    {
                                        for(int j2 = 45; j2 < levelBounds[animPhase][0]; j2++)
                                            layer.unloadSprite(j2);

                                    }
                                    layer.loadBank(4);
                                    insertScore(bestScore);
                                    // lastKey2 of -1 after insertScore means the score made no
                                    // entry, so the game returns to the main menu rather than to
                                    // name entry.
                                    if(lastKey2 == -1)
                                    {
                                        screenId = 0;
                                        cursorIndex = 0;
                                        setMessageText(1);
                                        break;
                                    }
                                    alignMode = 0;
                                    screenId = 11;
                                    setMessageText(3);
                                    break;

                                case 2:
                                    screenId = 11;
                                    cursorIndex = 0;
                                    resetNameTables();
                                    persistRecords((byte)1);
                                    clearMessages();
                                    setMessageText(5);
                                    break;

                                case 3:
                                    screenId = 14;
                                    clearMessages();
                                    setMessageText(2);
                                    gameMode = 1;
                                    playMidi(0, 1);
                                    break;

                                default:
                                    break;
                                }
                                break handled;
                            }
                            if(cursorIndex == 1)
                            {
                                switch(screenHeight)
                                {
                                case 0:
                                    screenId = 0;
                                    cursorIndex = 0;
                                    setMessageText(1);
                                    break;

                                case 1:
                                    screenId = 1;
                                    cursorIndex = 0;
                                    setMessageText(1);
                                    break;

                                case 2:
                                    screenId = 3;
                                    cursorIndex = 1;
                                    setMessageText(8);
                                    break;

                                case 3:
                                    screenId = 14;
                                    cursorIndex = 0;
                                    clearMessages();
                                    setMessageText(2);
                                    gameMode = 0;
                                    break;

                                default:
                                    break;
                                }
                            }
                            break handled;
                        }
                        if(screenId == 15)
                        {
                            clearMessages();
                            screenId = 23;
                            stopMusic();
                            drawEffects();
                            repaintScreen();
                            initLevel();
                            layer.setView(scrollX, scrollY);
                            if(bonusActive2 || autoPlay)
                                setMessageText(4);
                            screenId = 13;
                            break handled;
                        }
                        if(screenId == 21)
                        {
                            screenId = 2;
                            clearMessages();
                            setMessageText(8);
                            break handled;
                        }
                        if(screenId == 3)
                        {
                            if(cursorIndex == 0)
                            {
                                gameMode++;
                                if(gameMode > 2)
                                    gameMode = 0;
                                break handled;
                            }
                            if(cursorIndex == 1)
                            {
                                debugMode = !debugMode;
                                break handled;
                            }
                            screenId = 8;
                            screenHeight = 2;
                            setMessageText(1);
                            cursorIndex = 1;
                            break handled;
                        }
                        if(screenId == 4)
                        {
                            // A changed choice is reported and always saved; exitRequested decides
                            // whether the screen returns to the main menu or to the dialog.
                            if(state != cursorIndex)
                            {
                                state = cursorIndex;
                                reportProgress();
                            }
                            persistRecords((byte)1);
                            if(exitRequested)
                            {
                                screenId = 0;
                                cursorIndex = 0;
                                setMessageText(1);
                                break handled;
                            }
                            screenId = 8;
                            screenHeight = 3;
                            cursorIndex = 0;
                            clearMessages();
                            setMessageText(1);
                            break handled;
                        }
                        if(screenId == 24)
                        {
                            insertScore(bestScore);
                            int l3 = 1;
                            if(lastKey2 == -1)
                            {
                                clearMessages();
                                screenId = 23;
                                drawEffects();
                                repaintScreen();
                                // Sprites 290 to 292 are the last slots of the 293-entry
                                // spriteAttrs table.
                                for(int i4 = 290; i4 < 293; i4++)
                                    layer.unloadSprite(i4);

                                layer.unloadBank(5);
                                screenId = 0;
                                cursorIndex = 0;
                                l3 = 1;
                            } else
                            {
                                clearMessages();
                                screenId = 23;
                                drawEffects();
                                repaintScreen();
                                alignMode = 0;
                                for(int j4 = 290; j4 < 293; j4++)
                                    layer.unloadSprite(j4);

                                layer.unloadBank(5);
                                screenId = 11;
                                l3 = 3;
                            }
                            setMessageText(l3);
                            persistRecords((byte)1);
                        }
                        break handled;
                    }
                }
                // leave the menu for the loading screen and load the level
                screenId = 16;
                drawEffects();
                repaintScreen();
                loadLevel();
            }
            // Key 14 returns to the main menu from any screen not listed; screen 4 only when
            // exitRequested, and screen 11 only when no name entry is open.
            if(backPressed && screenId != 24 && screenId != 14 && screenId != 8 && screenId != 1 && screenId != 15 && screenId != 22 && (screenId != 4 || screenId == 4 && exitRequested) && (screenId != 11 || lastKey2 == -1) && screenId != 16 && screenId != 20 && screenId != 23 && screenId != 0)
            {
                screenId = 0;
                cursorIndex = 0;
                setMessageText(1);
                rewardAmount = 0;
                rewardTimer = 0;
            }
            return;
        }
        catch(Exception exception1)
        {
            return;
        }
    }

    /**
     * Resets the view to the map origin only when a map is loaded.
     */
    public static void redrawMap()
    {
        if(layer.mapData != null)
            layer.setView(0, 0);
    }

    int state;
    boolean exitRequested;
    int cameraX;
    int cameraY2;
    boolean paused;
    boolean hasScrollDown;
    static SceneLayer layer;
    private static GameScreen gc;
    public static int screenId;
    public static int screenHeight;
    public static Random random;
    public static int gameMode;
    public static boolean debugMode;
    boolean gameOver;
    boolean downPressed;
    boolean hintsEnabled;
    boolean extraPressed;
    boolean backPressed;
    private static int levelIndex;
    private static int scrollX;
    private static int scrollY;
    public int x;
    public int maxSpeed;
    public byte moveDelay;
    public byte jumpSpeed;
    public int viewCenterX;
    public int viewCenterY;
    public int groundY;
    public int groundY2;
    boolean active;
    byte animData[];
    byte animIndex;
    private static short mapColumns;
    private static short mapRows;
    public static String menuItems[][][];
    public byte exitFlag;
    short frameCounter;
    byte credits;
    public static byte cursorIndex;
    byte animPhase;
    byte animFrame;
    public byte blinkTimer;
    int fadeTimer;
    int animFrame2;
    int burstCounter;
    int burstBase;
    int burstDirX;
    int burstDirY;
    int burstY;
    int gravity;
    int exitCode;
    int exitTimer;
    static boolean autoPlay;
    short levelBounds[][];
    boolean busy;
    byte animFrame3;
    boolean fullscreen;
    short spriteState[];
    short actionTimer;
    short actionState;
    int spriteId;
    short posX;
    short posY;
    short bonusCount;
    boolean bossActive;
    boolean bossDefeated2;
    boolean canMoveDown;
    boolean bumped;
    byte jumpPhase;
    int bossFrame;
    boolean dialogOpen;
    boolean drawOverlay;
    boolean hasKey;
    int menuScroll;
    int checkpointIndex;
    int bonus;
    int ammo;
    int energy;
    int rise;
    int dropOffset;
    int animBase;
    private boolean loaded;
    boolean firing;
    boolean jumpHeld;
    boolean carrying;
    boolean climbing;
    short dropX;
    short dropY;
    short enemyFrame;
    short dropSprite;
    boolean blocked;
    boolean hitPending;
    int minSpeed;
    boolean finished;
    boolean loseFlag;
    int comboTimer;
    int bonusTimer;
    int flashTimer;
    boolean levelDone;
    boolean bossDefeated;
    int dragDistance;
    boolean bonusActive;
    int bonusTimer2;
    boolean finished2;
    int cycleTimer;
    boolean flagX;
    boolean flagY;
    boolean attacking;
    boolean flagW;
    boolean flagV;
    byte jumpTable[][];
    byte cursorCol;
    byte cursorRow2;
    byte cursorLayer;
    int gravity2;
    int fallSpeed;
    boolean done;
    boolean dropping;
    boolean canSave;
    boolean inMenu;
    byte bounce;
    boolean blocked2;
    boolean creditsOpen;
    byte attackPhase;
    boolean grabbing;
    byte deathPhase;
    boolean dead;
    int coins;
    int hits;
    int barY;
    boolean doorOpen;
    public int cursorX;
    public int cursorY;
    public int cursorDepth;
    int mapOffsetX;
    int coinCount;
    byte cycle;
    int exitX;
    int exitY;
    boolean locked;
    int actionFrame;
    boolean hintShown;
    boolean blockRight;
    boolean blockLeft;
    boolean blockDown;
    boolean blockUp;
    boolean bonusActive2;
    boolean flash;
    byte cursorRow;
    byte crateCount;
    boolean hasPower;
    byte transitionType;
    boolean active2;
    public static byte lastKey2;
    int bestScore;
    int cellHeight;
    byte itemType;
    private static byte alignMode;
    byte blinkTimer2;
    int checkpointX;
    int checkpointY;
    int rewardAmount;
    int rewardTimer;
    int rewardStep;
    boolean rewardDone;
    private int streamCount;
    private int timeBase;
}
