import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas implements Runnable {

    int state;
    int cameraX;
    int cameraY2;
    boolean paused;
    boolean hasScrollDown;
    static SceneLayer renderer;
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
    public int camX;
    public int accel;
    private static int playerX;
    private static int playerY;
    private static int hitWidth;
    private static int baseY;
    private static int action;
    public byte moveDelay;
    public byte jumpSpeed;
    public int viewX;
    public int viewY;
    public int checkpointIndex2;
    public int hitCode;
    public int floorType;
    boolean active;
    byte[] animData;
    byte animIndex;
    public static String[][][] textTable;
    public byte exitFlag;
    short frameCounter;
    byte credits;
    public static byte cursorIndex;
    byte animPhase;
    byte animFrame;
    public static int lastKey;
    public byte blinkTimer;
    int fadeTimer;
    int burstCounter;
    int burstBase;
    int burstDirX;
    int burstDirY;
    int bonusPoints;
    int burstY;
    int gravity;
    int exitCode;
    private static byte[] cachedData;
    static boolean autoPlay;
    short[][] levelBounds;
    boolean busy;
    byte animFrame3;
    boolean fullscreen;
    static byte animTick;
    short[] spriteState;
    short actionTimer;
    short actionState;
    int spriteId;
    short posX;
    short posY;
    boolean bossActive;
    boolean bossDefeated2;
    boolean canMoveDown;
    boolean bumped;
    byte jumpPhase;
    int bossFrame;
    boolean dialogOpen;
    boolean drawOverlay;
    boolean hasKey;
    int actionCode;
    int animBase;
    int checkpointIndex;
    private static int frameStart;
    private static int frameEnd;
    private static int clockOffset;
    private static byte hintLevel;
    private static byte charIndex;
    boolean jumpHeld;
    boolean carrying;
    boolean climbing;
    private static byte horizDir;
    boolean blocked;
    boolean hitPending;
    int countdown;
    boolean finished;
    boolean bossDefeated;
    int dragDistance;
    boolean bonusActive;
    int bonusTimer2;
    boolean finished2;
    boolean attacking;
    boolean flagW;
    boolean flagV;
    byte[][] jumpTable;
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
    int mapOffsetX;
    int exitX;
    int exitY;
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
    private static short[] levelOffsets;
    private static short[][] spriteData;
    int startX;
    int startY;
    int itemWidth;
    int cameraX2;
    int cameraY;
    static String messageLine1;
    static String currentSound;

    /** Resets the per-level state and loads the current level's data. */
    private void initLevel() {
        try {
            actionCode = 0;
            playerX = 0;
            playerY = 0;
            bounce = 0;
            attacking = false;
            flagW = false;
            inMenu = false;
            flagV = false;
            dead = false;
            bossDefeated = false;
            creditsOpen = false;
            attackPhase = 0;
            grabbing = false;
            canSave = false;
            deathPhase = 0;
            coins = 0;
            cursorX = 0;
            barY = 230;
            hits = 0;
            doorOpen = false;
            GameMidlet.progress++;
            resetInput();
            // Column 3 of every jumpTable row is set back to 1 on each load.
            for (byte i = 0; i < jumpTable.length; i++) {
                jumpTable[i][3] = (byte) 1;
            }
            cursorCol = 0;
            cursorRow2 = 0;
            cursorLayer = 0;
            gravity2 = 0;
            fallSpeed = 0;
            done = false;
            dropping = false;
            finished2 = false;
            bonusTimer2 = 0;
            dragDistance = 0;
            bonusActive = false;
            exitX = -100;
            exitY = -100;
            fullscreen = false;
            animFrame3 = 0;
            GameMidlet.progress++;
            resetInput();
            cursorRow = 0;
            crateCount = 0;
            hasPower = false;
            mapOffsetX = 0;
            transitionType = 0;
            hitPending = false;
            climbing = true;
            drawOverlay = false;
            dialogOpen = false;
            bossFrame = 0;
            int loadSize = 0;
            countdown = 0;
            finished = false;
            horizDir = 1;
            jumpHeld = false;
            carrying = false;
            frameEnd = -1;
            frameStart = 0;
            clockOffset = 0;
            bossDefeated2 = false;
            bossActive = false;
            bumped = false;
            jumpPhase = 0;
            hintLevel = 1;
            charIndex = 1;
            jumpHeld = false;
            carrying = false;
            checkpointIndex2 = 0;
            GameMidlet.progress++;
            resetInput();
            // In level 0, the tutorial with all movement blocked runs only when credits is exactly
            // 10.
            if (levelIndex == 0 && credits == 10) {
                bonusActive2 = true;
                blockRight = true;
                blockLeft = true;
                blockDown = true;
                blockUp = true;
                hintShown = false;
                fullscreen = true;
            } else {
                blockRight = false;
                blockLeft = false;
                blockDown = false;
                blockUp = false;
                bonusActive2 = false;
                fullscreen = true;
                hintShown = false;
            }
            autoPlay = true;
            // This must run before the fields below are read, since it fills cameraX2, cameraY,
            // startX, startY and itemWidth.
            loadLevelData(renderer.drawTiles);
            scrollX = cameraX2;
            scrollY = cameraY;
            playerX = startX;
            playerY = startY;
            action = itemWidth;
            hitWidth = 24;
            baseY = 24;
            // The view starts at the screen centre, x plus 120 and y plus 160 minus 25. The
            // 240x320 screen size matches the bounds used elsewhere.
            viewX = scrollX + 120;
            viewY = scrollY + 160 - 25;
            GameMidlet.progress++;
            resetInput();
            // Levels outside 0 to 6 keep loadSize at 0.
            switch (levelIndex) {
                case 0:
                    loadSize = 212;
                    break;
                case 1:
                    loadSize = 195;
                    break;
                case 2:
                    loadSize = 213;
                    break;
                case 3:
                    loadSize = 245;
                    break;
                case 4:
                    loadSize = 253;
                    break;
                case 5:
                    loadSize = 228;
                    break;
                case 6:
                    loadSize = 123;
                    break;
                default:
                    break;
            }
            try {
                cachedData = loadResourceBytes(new StringBuffer().append("/alt").append(renderer.drawTiles).toString(), loadSize);
            } catch (Exception e) {
            }
            GameMidlet.progress++;
            resetInput();
            if (bonusActive2 || autoPlay) {
                setMessageText(4);
            }
            renderer.cameraX = 0;
            renderer.cameraY = 0;
            renderer.setCamera(0, 0);
            if (gameMode == 1) {
                playMidi(1, -1);
            }
            // This flag is cleared only on success. If anything above throws, the outer catch
            // skips it.
            GameMidlet.loader.loading = false;
        } catch (Exception e) {
        }
    }

    private void paintFrame() {
        // While flash is set, one frame skips the world update and drawing, then the flag is
        // cleared.
        checkStageTransition();
        if (!flash) {
            updateScroll();
            if (!autoPlay) {
                updateMovement();
            }
            renderer.moveCamera(scrollX, scrollY);
            updateSteps();
            drawPlayer();
            drawTargetPath();
        }
        flash = false;
        active2 = true;
        active = false;
        // These are reference comparisons against textTable entries, not content comparisons.
        if (currentSound == textTable[9][14][0]) {
            renderer.addSprite(renderer.cameraX + 240 - 30, renderer.cameraY + 320 - 4, 7, 1, 0);
        } else if (messageLine1 == textTable[9][13][0]) {
            renderer.addSprite(renderer.cameraX + 240 - 30, renderer.cameraY + 320 - 4, 8, 1, 0);
        }
        if (bonusActive2) {
            // The text blinks with a 20 frame period, visible on frames 11 to 19. It is drawn one
            // pixel offset beneath itself as a shadow.
            if (frameCounter % 20 > 10) {
                drawText(textTable[9][45][0], 119, 59, 0, 17);
                drawText(textTable[9][45][0], 120, 60, 1, 17);
            }
        }
    }

    /** Updates and draws every level object, then the hint and message overlays. */
    private void updateSteps() {
        // In level 2 the last two entries of spriteData are skipped, so they are never updated or
        // drawn.
        int jj = 0;
        if (levelIndex == 2) {
            jj = 2;
        }
        for (int i = 0; i < spriteData.length - jj; i++) {
            spriteState = spriteData[i];
            actionTimer = spriteState[4];
            actionState = spriteState[3];
            posX = spriteState[1];
            posY = spriteState[2];
            // Column 0 is the object type and selects the update routine. Unlisted types, such as
            // 21 and 22, are skipped. Each routine works on the copies taken above and must write
            // back any changes to spriteState itself.
            switch (spriteState[0]) {
                case 0:
                    updateSimpleStep();
                    break;
                case 1:
                    updateWalker3();
                    break;
                case 2:
                    updateSimpleStep();
                    break;
                case 3:
                    updateFlyer();
                    break;
                case 4:
                    updateCrawler2();
                    break;
                case 5:
                    updateChimneyBird();
                    break;
                case 6:
                    updateDropper();
                    break;
                case 7:
                    updateBouncer();
                    break;
                case 8:
                    updateSlider2();
                    break;
                case 9:
                    updateSimpleStep();
                    break;
                case 10:
                    updateSpinner2();
                    break;
                case 11:
                    updateRunner2();
                    break;
                case 12:
                    updateSimpleStep();
                    break;
                case 13:
                    updateSimpleStep();
                    break;
                case 14:
                    updateSimpleStep();
                    break;
                case 15:
                    updateJumpPhase();
                    break;
                case 16:
                    updateMoveState();
                    break;
                case 17:
                    updateSimpleStep();
                    break;
                case 18:
                    updateSlideState();
                    break;
                case 19:
                    updateSimpleStep();
                    break;
                case 20:
                    updateSwingState();
                    break;
                case 23:
                    updateWalkState();
                    break;
                case 24:
                    updateRollState();
                    break;
                case 25:
                    updateFlyState();
                    break;
                case 26:
                    updateWalker();
                    break;
                case 27:
                    updateRoller();
                    break;
                case 28:
                    updateSimpleStep();
                    break;
                case 29:
                    updateTrolley();
                    break;
                case 30:
                    updatePlatformer();
                    break;
                case 31:
                    updateCrawler();
                    break;
                case 32:
                    updateDrifter();
                    break;
                case 33:
                    updateSpinner();
                    break;
                case 34:
                    updateSimpleStep();
                    break;
                case 35:
                    updateJumper();
                    break;
                case 36:
                    updateSlider();
                    break;
                case 37:
                    updateSwitch();
                    break;
                case 38:
                    updatePortal();
                    break;
                case 39:
                    updateSpring();
                    break;
                case 40:
                    updateBlob();
                    break;
                case 41:
                    updateWorm();
                    break;
                case 42:
                    updateSlide();
                    break;
                case 43:
                    updateEnemy();
                    break;
                case 44:
                    updateGhost();
                    break;
                case 45:
                    updateWalker2();
                    break;
                case 46:
                    updateRunner();
                    break;
                default:
                    break;
            }
        }
        // actionCode is set by the step handlers during this frame. It is not cleared here, so it
        // keeps sounding each frame until the next initLevel.
        if (actionCode != 0) {
            if (gameMode == 2) {
                playMidi(actionCode, 1);
            }
        }
        if (hintShown) {
            if (transitionType == 1) {
                if (frameCounter % 20 < 10) {
                    renderer.addSprite(viewX, viewY - 30, 46, 1, 0);
                }
            }
        }
        if (fullscreen) {
            hasPower = false;
            if (debugMode || levelIndex == 0) {
                // The intro panel stays for 51 frames in level 0 or in debug mode. After that,
                // hasPower is set and the panel closes. In other levels it closes at once.
                if (animFrame3++ > 50) {
                    hasPower = true;
                    animFrame3 = 0;
                    fullscreen = false;
                }
                // The panel height grows by 12 for each line of text, while lines are placed 19
                // pixels apart. With 3 lines, for example, hh is 36 and the box is 62 pixels high.
                int hh = 12 * textTable[9][44].length;
                renderer.addPrimitive(255, 0, 0, 102, 0);
                renderer.addPrimitive(renderer.cameraX + 20, renderer.cameraY + 160 - 8, 200, hh + 16 + 10, 5);
                renderer.addPrimitive(255, 166, 188, 231, 0);
                renderer.addPrimitive(renderer.cameraX + 20, renderer.cameraY + 160 - 8, 200, hh + 16 + 10, 4);
                for (int ii = 0; ii < textTable[9][44].length; ++ii) {
                    drawText(new StringBuffer().append("").append(textTable[9][44][ii]).toString(), 120, 156 + ii * 19, 1, 17);
                }
            } else {
                hasPower = true;
                animFrame3 = 0;
                fullscreen = false;
            }
        }
    }

    /** Returns whether a world position is near the visible area. */
    private static boolean isOnScreen(int x, int y) {
        // Only level 0 culls by view. Every other level treats all positions as visible.
        if (levelIndex != 0) {
            return true;
        }
        // The margin is 60 pixels around a 240x320 view. For example, with the camera at 0, x must
        // lie between -60 and 300.
        if (x > renderer.cameraX - 60 && x < (renderer.cameraX + 240 + 60)) {
            if (y > renderer.cameraY - 60 && y < (renderer.cameraY + 320 + 60)) {
                return true;
            }
        }
        return false;
    }

    /** Returns whether a world rectangle is near the player. */
    private static boolean overlapsPlayer(int x, int y, int x2, int y2) {
        int xx = playerX;
        // The player's reference point is at the feet, baseY below playerY.
        int yy = playerY + baseY;
        // The player must lie within 20 pixels of the rectangle. This is a coarse check made
        // before the exact overlap test.
        if (xx > x - 20 && xx < (x + x2 + 20)) {
            if (yy > y - 20 && yy < (y + y2 + 20)) {
                return true;
            }
        }
        return false;
    }

    /** Returns whether the cursor lies inside the given rectangle. */
    private boolean isPointerInside(int x, int y, int x2, int y2) {
        if (autoPlay) {
            return false;
        }
        // The cursor gets 4 pixels of slack on each side horizontally, but none vertically.
        if (viewX > x - 4 && viewX < (x + x2 + 4)) {
            if (viewY > y && viewY < (y + y2)) {
                return true;
            }
        }
        return false;
    }

    private boolean overlapsRect(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
        // Nothing counts unless the player is near the first rectangle, even if the two rectangles
        // overlap.
        if (!overlapsPlayer(x, y, width, height)) {
            return false;
        }
        // Edges that only touch do not count as an overlap.
        if ((x + width) > otherX && otherX + otherWidth > x && (y + height) > otherY && otherY + otherHeight > y) {
            return true;
        }
        return false;
    }

    private static int stepDuration(int spriteType) {
        switch (spriteType) {
            case 0:
            case 13:
                return 6;
            case 2:
            case 9:
            case 14:
            case 17:
            case 19:
            case 28:
                return 2;
            case 34:
                return 5;
            default:
                return 2;
        }
    }

    private void updateSimpleStep() {
        spriteId = 0;
        // Only sprite types in the current level's range count as steps: levelOffsets[levelIndex]
        // is the first type of this level and levelOffsets[levelIndex + 1] is the first type of
        // the next, so levelOffsets needs one more entry than there are levels.
        if (spriteState[0] >= levelOffsets[levelIndex]) {
            if (spriteState[0] < levelOffsets[levelIndex + 1]) {
                boolean onScreen = isOnScreen(viewX, viewY);
                if (active) {
                    hitCode = getTile(playerX, playerY + baseY);
                    floorType = getCollision(playerX, playerY + baseY);
                    if (levelIndex == 1) {
                        if (action == 25) {
                            if (floorType == 0) {
                                return;
                            } else if (floorType == 1) {
                                action = 0;
                            }
                        }
                    }
                    if (levelIndex != 0) {
                        if (floorType == 0) {
                            if (action == 0 || action == 1) {
                                // checkpointIndex2 is compared with the sprite type minus the
                                // level's first type. That gives the step's place within the
                                // level, so only the step the player is currently due to use can
                                // start action 15 or 24.
                                if (checkpointIndex2 == (spriteState[0] - levelOffsets[levelIndex])) {
                                    if (spriteState[0] == 9 && action != 15) {
                                        action = 24;
                                    } else if (!grabbing && spriteState[0] != 13 && spriteState[0] != 17 && !blocked) {
                                        action = 15;
                                    }
                                }
                            }
                        } else if (floorType == 1) {
                            if (action != 0 && action != 1) {
                                if (action != 16) {
                                    // On floor type 1 the step just before the current checkpoint
                                    // restores the previous entry's column 8 action. The lookup
                                    // spriteData[checkpointIndex2 - 1] needs checkpointIndex2 to
                                    // be at least 1 when this runs.
                                    if (checkpointIndex2 == (spriteState[0] - levelOffsets[levelIndex]) - 1) {
                                        if (checkpointIndex2 != (13 - levelOffsets[levelIndex])) {
                                            if (action != 15) {
                                                if (!canMoveDown) {
                                                    // Column 8 of the previous step's row is read from
                                                    // spriteData and used directly as the player's
                                                    // action.
                                                    action = spriteData[checkpointIndex2 - 1][8];
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                switch (spriteState[0]) {
                    case 0:
                        spriteId = 47;
                        break;
                    case 2:
                        spriteId = 60;
                        break;
                    case 9:
                        spriteId = 90;
                        break;
                    case 12:
                        spriteId = 106;
                        break;
                    case 13:
                        spriteId = 109;
                        break;
                    case 14:
                        spriteId = 112;
                        break;
                    case 17:
                        spriteId = 128;
                        renderer.addSprite(posX - 38, posY + 21, spriteId, 1, 0);
                        renderer.addSprite(posX - 38, posY + 32, spriteId, 1, 0);
                        break;
                    case 19:
                        spriteId = 135;
                        break;
                    case 28:
                        spriteId = 178;
                        break;
                    case 34:
                        spriteId = 221;
                        break;
                    default:
                        break;
                }
                if (actionState == 0) {
                    if (isFireKey()) {
                        // While the bonus overlay is up, only the step whose type equals
                        // checkpointIndex2 accepts fire. With no overlay, any step does.
                        if ((bonusActive2 && checkpointIndex2 == spriteState[0]) || !bonusActive2) {
                            // The hit box comes from the sprite's tileData row: columns 3 and 4
                            // are the anchor offsets, subtracted from the position, and columns 1
                            // and 2 are the width and height.
                            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                                // In level 0, stepping out of order is refused unless the sprite
                                // sits at step 2's x. Step 2 also needs transitionType 1, which
                                // only the pointer-hover branch below sets. The timer and hint
                                // counters are reset only on this path.
                                if (levelIndex == 0 && (checkpointIndex2 == 2 || posX != spriteData[2][1]) && (checkpointIndex2 != 2 || transitionType == 1)) {
                                    actionState = 1;
                                    actionTimer = 0;
                                    animTick = 0;
                                    checkpointIndex = 0;
                                    // The sound code comes from spriteState[3], the action state,
                                    // and not from the type. At this point that value is always 0,
                                    // so stepDuration returns 6.
                                    actionCode = stepDuration(spriteState[3]);
                                } else {
                                    actionState = 1;
                                    actionCode = stepDuration(spriteState[3]);
                                    actionTimer = 0;
                                }
                                if (levelIndex == 0 && (checkpointIndex2 == 0 || checkpointIndex2 == 2)) {
                                    blockRight = false;
                                    blockLeft = false;
                                    blockDown = false;
                                    blockUp = false;
                                    hintShown = false;
                                    transitionType = 0;
                                    if (checkpointIndex2 == 2) {
                                        bonusActive2 = false;
                                    }
                                }
                            }
                        }
                    }
                } else if (actionState == 1) {
                    // While the player is bumped, the timer first steps back by one. Together with
                    // the +1 below this holds the timer still, so the step stays active.
                    if (bumped) {
                        --actionTimer;
                    }
                    // These types never count up, so they stay in state 1 until something else
                    // resets them. Type 0 also pauses while the action is 21.
                    if (spriteState[0] != 2 && spriteState[0] != 25 && spriteState[0] != 28 && spriteState[0] != 17 && spriteState[0] != 19 && spriteState[0] != 14 && (action != 21 || spriteState[0] != 0)) {
                        actionTimer += 1;
                        // State 1 times out after exactly 80 counted frames and drops back to
                        // idle. For level 1 type 14 the same loop shown below restores pixels at y
                        // 280 and x 168..192.
                        if (actionTimer == 80) {
                            actionState = 0;
                            if (levelIndex == 1 && spriteState[0] == 14) {
                                // This loop runs only once, with i = 280, because the bound is 288
                                // and the step is 8. Together with x = 168, 176, 184 and 192 it
                                // touches a 4 by 1 strip of cells.
                                for (int i = 280; i < 288; i += 8) {
                                    for (int i2 = 168; i2 < 200; i2 += 8) {
                                        setPixel(i2, i, 1);
                                    }
                                }
                            }
                        }
                    }
                }
                if (actionState == 0) {
                    if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                        // The idle hover arms the tutorial only over step 0's or step 2's own
                        // position, matched by x, and only while that step is the current
                        // checkpoint.
                        if ((checkpointIndex2 == 0 && posX == spriteData[0][1]) || (checkpointIndex2 == 2 && posX == spriteData[2][1])) {
                            if (bonusActive2) {
                                blockRight = true;
                                blockLeft = true;
                                blockDown = true;
                                blockUp = true;
                            }
                            if (!autoPlay) {
                                transitionType = 1;
                            }
                        }
                        active2 = false;
                        // animTick cycles from 1 to 21. Frames above 10 show the next sprite id,
                        // which gives a two-frame blink about every 21 frames.
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = (byte) (animTick > 20 ? 1 : animTick + 1);
                        if (checkpointIndex2 == spriteState[0]) {
                            // Hovering over the current step clears input so that the same press
                            // is not also handled as movement.
                            clearInputState();
                        }
                    }
                    if (onScreen) {
                        renderer.addSprite(posX, posY, spriteId, 1, 0);
                    }
                    if (!hintShown) {
                        if (autoPlay && (levelIndex == 0 || debugMode)) {
                            spriteId += animTick > 10 ? 1 : 0;
                            animTick = (byte) (animTick > 20 ? 1 : animTick + 1);
                            renderer.addSprite(posX, posY, spriteId, 1, 0);
                        }
                    } else {
                        animTick = 0;
                        if (checkpointIndex2 == 0) {
                            // The blink highlight uses a separate counter, checkpointIndex, so
                            // animTick can stay at 0 while the hint is shown.
                            animBase = checkpointIndex > 10 ? 1 : 0;
                            checkpointIndex = checkpointIndex > 20 ? 1 : checkpointIndex + 1;
                            renderer.addSprite(spriteData[0][1], spriteData[0][2], 47 + animBase, 1, 0);
                            renderer.addSprite(spriteData[2][1], spriteData[2][2], 60, 1, 0);
                        } else if (checkpointIndex2 == 2) {
                            animBase = checkpointIndex > 10 ? 1 : 0;
                            checkpointIndex = checkpointIndex > 20 ? 1 : checkpointIndex + 1;
                            renderer.addSprite(spriteData[2][1], spriteData[2][2], 60 + animBase, 1, 0);
                        }
                    }
                } else if (actionState == 1) {
                    if (spriteState[0] != 2 && spriteState[0] != 17 && spriteState[0] != 19 && spriteState[0] != 28) {
                        // Active steps use the sprite id two after the idle one. Type 0 uses three
                        // after, so its id runs 47 idle, 48 blink and 50 active.
                        spriteId += 2;
                    }
                    if (spriteState[0] == 0) {
                        ++spriteId;
                    }
                    // Columns 9 and 10 are the per-frame velocity. Only the local copies move:
                    // posX and posY are never written back to spriteState, so each frame starts
                    // again from the stored position.
                    posX += spriteState[9];
                    posY += spriteState[10];
                }
                if (onScreen) {
                    // Any sprite sharing step 2's x is left out here, since the hint branch above
                    // draws step 2 with its own blink frame.
                    if (posX != spriteData[2][1]) {
                        renderer.addSprite(posX, posY, spriteId, 1, 0);
                    }
                    if (spriteState[0] == 28) {
                        renderer.addSprite(posX + 20, posY + 0, 182, 1, 0);
                    }
                }
                if (spriteState[0] == 34) {
                    // The top 10 pixels of the sprite are trimmed from the box, so only a hit on
                    // the lower part counts.
                    if (overlapsRect(posX - renderer.tileData[spriteId][3], (posY - renderer.tileData[spriteId][4]) + 10, renderer.tileData[spriteId][1], renderer.tileData[spriteId][2] - 10, playerX - 5, playerY, 5, 5)) {
                        bumped = true;
                        if (actionState == 0) {
                            action = 16;
                            if (gameMode == 2) {
                                playMidi(5, 1);
                            }
                        }
                    }
                }
                if (spriteState[0] == 28) {
                    // hasKey is overwritten every frame, so it holds only while the player
                    // overlaps the type 28 sprite.
                    hasKey = overlapsRect(posX - renderer.tileData[spriteId][3], (posY - renderer.tileData[spriteId][4]) + 10, renderer.tileData[spriteId][1], renderer.tileData[spriteId][2] - 10, playerX - 5, (playerY + baseY) - 5, 5, 5);
                }
                if (spriteState[0] == 19) {
                    // This box is at a fixed world spot (224,38), not at the sprite's position.
                    // Only the width comes from tileData.
                    if (overlapsRect(224, 38, renderer.tileData[spriteId][1], 8, playerX - 10, (playerY + baseY) - 10, 10, 10)) {
                        if (checkpointIndex2 == 4) {
                            if (actionState == 1) {
                                action = spriteData[checkpointIndex2][5];
                                ++checkpointIndex2;
                            }
                        }
                    }
                }
                if (spriteState[0] == 17) {
                    // Only the left quarter of the sprite's width is tested (>> 2). For a 40 pixel
                    // wide tile that is 10 pixels.
                    if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1] >> 2, renderer.tileData[spriteId][2], playerX - 5, (playerY + baseY) - 10, 5, 10)) {
                        if (action != 8) {
                            if (checkpointIndex2 == (17 - levelOffsets[levelIndex])) {
                                action = spriteData[checkpointIndex2][5];
                                ++checkpointIndex2;
                                canMoveDown = true;
                            }
                        }
                    }
                    if (floorType == 0) {
                        // Past x 315 with no floor under it, a player still on this checkpoint
                        // falls (action 15).
                        if (checkpointIndex2 == (17 - levelOffsets[levelIndex]) && playerX > 315) {
                            action = 15;
                        }
                    }
                }
                if (hitCode == 21) {
                    if (checkpointIndex2 == (18 - levelOffsets[levelIndex])) {
                        // canMoveDown is set when checkpoint 17 is passed and cleared at the next
                        // one once tile 21 is reached in action 8. While it is set, the
                        // floor-type-1 restore above is suppressed.
                        if (action == 8 && canMoveDown) {
                            canMoveDown = false;
                        }
                    }
                }
                if (spriteState[0] == 9) {
                    if (action != 3) {
                        if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2], playerX - hitWidth, (playerY + baseY) - 10, 32, 10)) {
                            if (actionState == 1) {
                                // Each step that is passed copies the action from its own row's
                                // column 5 and then advances the checkpoint. The order matters:
                                // the copy reads the old checkpointIndex2 row.
                                action = spriteData[checkpointIndex2][5];
                                ++checkpointIndex2;
                                actionCode = 4;
                            } else if (playerY > 190) {
                                if (action == 24) {
                                    action = 15;
                                }
                            }
                        }
                    }
                } else if (spriteState[0] == 12) {
                    if (action != 6) {
                        // A fixed 6x8 box at (198,128) stands in for the sprite's own box for type
                        // 12, and it counts only at checkpoint 3.
                        if (overlapsRect(198, 128, 6, 8, playerX, (playerY + baseY) - 8, 6, 8)) {
                            if (actionState == 1) {
                                if (checkpointIndex2 == 3) {
                                    action = spriteData[checkpointIndex2][5];
                                    ++checkpointIndex2;
                                    bumped = true;
                                }
                            }
                        }
                    }
                } else if (spriteState[0] == 13) {
                    if (bossActive) {
                        // jumpPhase counts frames while bossActive is set. At 30 the defeat flag
                        // goes up. At 99 the player is placed according to the step's state.
                        // Frames 100 to 109 pan the view. Past 120 everything is cleared and the
                        // checkpoint advances.
                        ++jumpPhase;
                    }
                    if (jumpPhase == 30) {
                        if (bossActive) {
                            bossDefeated2 = true;
                        }
                    }
                    if (jumpPhase > 120) {
                        jumpPhase = 0;
                        bossDefeated2 = false;
                        bossActive = false;
                        action = spriteData[checkpointIndex2][5];
                        ++checkpointIndex2;
                    }
                    if (jumpPhase > 99) {
                        if (jumpPhase < 110) {
                            // Pan the view toward the player, at most 48 pixels per frame
                            int slideX = (playerX - viewX) >> 2;
                            int slideY = ((playerY + baseY) - viewY) >> 2;
                            if (slideX > 48) {
                                slideX = 48;
                            }
                            if (slideX < -48) {
                                slideX = -48;
                            }
                            if (slideY > 48) {
                                slideY = 48;
                            }
                            if (slideY < -48) {
                                slideY = -48;
                            }
                            scrollX += slideX;
                            viewX += slideX;
                            scrollY += slideY;
                            viewY += slideY;
                            // Input is cleared during the pan so that the player cannot act while
                            // the view is moving.
                            clearInputState();
                        }
                    }
                    // spriteState[3] was just read into actionState, so this picks the landing
                    // spot by the step's active state: state 1 gives 190, state 0 gives 440.
                    if (spriteState[3] == 1) {
                        if (jumpPhase == 99) {
                            playerX = 190;
                            playerY = 218;
                        }
                    } else if (spriteState[3] == 0) {
                        if (jumpPhase == 99) {
                            playerX = 440;
                            playerY = 218;
                        }
                    }
                } else if (spriteState[0] == 14) {
                    if (active) {
                        if (hitCode == 106) {
                            if (action == 14) {
                                if (playerX < 250) {
                                    if (spriteState[3] == 1) {
                                        int i;
                                        // Two loops restore fixed terrain. The first is y 280 by x
                                        // 168..192. The second is y 272 and 280 by x 128..160.
                                        // Both use 8 pixel cells.
                                        for (i = 280; i < 288; i += 8) {
                                            for (int i2 = 168; i2 < 200; i2 += 8) {
                                                setPixel(i2, i, 1);
                                            }
                                        }
                                        for (i = 272; i < 288; i += 8) {
                                            for (int i2 = 128; i2 < 168; i2 += 8) {
                                                setPixel(i2, i, 1);
                                            }
                                        }
                                        // The checkpoint advances only after the player has
                                        // dropped below y 260.
                                        if (playerY > 260) {
                                            action = spriteData[checkpointIndex2][5];
                                            ++checkpointIndex2;
                                        }
                                    } else {
                                        action = 15;
                                        drawOverlay = true;
                                    }
                                }
                            }
                        }
                    }
                    if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2], playerX, (playerY + baseY) - 10, 8, 10) && actionState == 1) {
                        bumped = true;
                    } else if (checkpointIndex2 > 4) {
                        bumped = false;
                    }
                    if ((playerY + baseY) > 290) {
                        if (!dialogOpen) {
                            if (action != 7) {
                                dialogOpen = true;
                            }
                        }
                    }
                    if (dialogOpen) {
                        ++bossFrame;
                        // The obstacle's x starts at 648 and moves left 5 pixels per frame once
                        // the dialog opens. For example, at bossFrame 10 it is at 598. It starts
                        // action 19 only once, because the action != 19 check blocks repeats.
                        if (overlapsRect(568 - (bossFrame * 5) + 80, 270, 20, 40, playerX - (hitWidth >> 1), playerY, 32, 20)) {
                            if (action != 19) {
                                action = 19;
                                playerY += 20;
                                playerX -= 10;
                                actionFrame = 1;
                            }
                        }
                    }
                }
                if (bumped) {
                    if (levelIndex == 1) {
                        // Reaching the fixed spot (176,118) while bumped starts the boss sequence
                        // counted by jumpPhase above. bossActive keeps it from starting again.
                        if (overlapsRect(176, 118, 24, 4, playerX, (playerY + baseY) - 4, 4, 4)) {
                            if (!bossActive) {
                                bumped = false;
                                action = spriteData[checkpointIndex2 - 1][8];
                                bossActive = true;
                            }
                        }
                    }
                }
                if (levelIndex == 1) {
                    if (hitCode == 13 || hitCode == 14 || hitCode == 116 || hitCode == 40 || hitCode == 115) {
                        action = 7;
                        // Columns 6 and 7 are written in the row, while actionTimer and
                        // actionState are written back just below. Any change made here to columns
                        // 3 and 4 would be lost.
                        spriteState[6] = 6;
                        spriteState[7] = 3;
                    }
                }
                // Write back only the timer and the state. The later checks read spriteData[n][3]
                // from these written-back values.
                spriteState[4] = actionTimer;
                spriteState[3] = actionState;
                if (levelIndex == 0) {
                    if ((spriteData[0][3] == 0 && checkpointIndex2 == 0) || (spriteData[1][3] == 0 && checkpointIndex2 == 1) || (spriteData[2][3] == 0 && checkpointIndex2 == 2)) {
                        if (bonusActive2) {
                            if (!hintShown) {
                                if (action == 0) {
                                    // In level 0's tutorial, touching one of three fixed spots
                                    // while idle shows the hint and releases the movement blocks.
                                    if (overlapsRect(340, 45, 15, 15, playerX - 5, (playerY + baseY) - 5, 5, 5) || overlapsRect(280, 80, 15, 15, playerX - 5, (playerY + baseY) - 5, 5, 5) || overlapsRect(185, 70, 12, 12, playerX - 5, (playerY + baseY) - 5, 5, 5)) {
                                        hintShown = true;
                                        blockRight = false;
                                        blockLeft = false;
                                        blockDown = false;
                                        blockUp = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
