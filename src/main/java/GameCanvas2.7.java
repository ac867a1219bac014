import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas implements Runnable {

    int gameState;
    int offsetX;
    int offsetY;
    boolean running;
    static SceneLayer renderer;
    public static int gameMode;
    public static boolean debugMode;
    private static int levelIndex;
    public int accel;
    private static int playerX;
    private static int playerY;
    private static int baseY;
    private static int action;
    public int viewX;
    public int viewY;
    public int checkpointIndex2;
    public int hitCode;
    public int floorType;
    boolean active;
    byte[] data;
    byte dataIndex;
    public static String[][][] texts;
    static boolean autoPlay;
    static byte animTick;  // animation tick, wraps back to 0 after 20
    /**
     * Each update method writes actionTimer and actionState back into slots 4 and 3 at its end, so
     * that state survives from frame to frame.
     */
    short[] spriteState;  // [0]=base checkpoint [1]=posX [2]=posY [3]=actionState [4]=actionTimer
    short actionTimer;
    short actionState;
    int spriteId;
    short posX;
    short posY;
    boolean canMoveDown;
    boolean inputFlag;
    int actionCode;
    int animBase;
    private static byte hintLevel;
    private static byte charIndex;
    boolean jumpHeld;
    boolean carrying;
    boolean climbing;
    private static byte horizDir;
    short dropX;
    short dropY;
    short enemyFrame;
    short dropSprite;
    boolean blocked;
    boolean slideOffsetApplied;
    int countdown;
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
    int actionFrame;
    boolean tapPending;
    private static short[] levelOffsets;
    private static short[][] spriteData;  // per-checkpoint data; [5] and [8] hold follow-up actions

    private void updateJumpPhase() {
        spriteId = 121;
        byte extraClip = 0;
        boolean onScreen = false;
        if (onScreen = isOnScreen(viewX, viewY)) {
            extraClip = renderer.tileData[125][2];
        }
        if (active) {
            hitCode     = getTile(playerX, playerY + baseY);
            floorType = getCollision(playerX, playerY + baseY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                // The checkpoint targets are written relative to levelOffsets[levelIndex], so the
                // same numbers work for every level.
                if (checkpointIndex2 == 15 - levelOffsets[levelIndex]) {
                    action = 15;
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16 && action != 15 && checkpointIndex2 == 15 - levelOffsets[levelIndex] - 1) {
                // Field 8 of the previous checkpoint holds the action to take when the player
                // lands back on solid floor one step too early.
                action = spriteData[checkpointIndex2 - 1][8];
            }
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    actionCode = 6;
                    actionState = 2;
                    actionTimer = 1;
                } else {
                    tapPending = false;
                }
                // Over the 22 ticks of the animTick cycle the sprite shows its second frame when
                // the tick is above 10, which gives a slow blink.
                spriteId += animTick > 10 ? 1 : 0;
                // The blink counter advances only on frames where the pointer is over the sprite
                // or auto-play is on; with both true it advances twice in one frame.
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && debugMode) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
        } else if (actionState == 2) {
            spriteId += 2;
            if (++actionTimer == 50) {
                actionState = 1;
                if (action != 15) {
                    // This writes four pixels, at x = 120, 128, 136 and 144 on row 280. It happens
                    // only when the action timer reaches 50 and the action is not 15.
                    for (int i = 120; i < 152; i += 8) {
                        setPixel(i, 280, 1);
                    }
                }
            }
            if (onScreen) {
                renderer.addImage(posX - 56, posY - 12, 7, 20, 0);
                // The clip height shrinks linearly as actionTimer runs from 1 to 50: for extraClip
                // 40 at timer 25 the top edge moves down by 40*50/100 = 20 pixels.
                renderer.addClip(posX - 68, posY + 96 + extraClip - extraClip * (actionTimer << 1) / 100, renderer.tileData[125][1], extraClip, 1);
                renderer.addSprite(posX - 68, posY + 96, 125, 1, 0);
                // This resets the clip to the full 240x320 view at the camera, so that sprites
                // drawn later are not cut by the clip above.
                renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
            }
        } else {
            spriteId += 2;
            if (onScreen) {
                renderer.addSprite(posX - 68, posY + 96, 125, 1, 0);
            }
        }
        if (onScreen) {
            renderer.addSprite(posX, posY, spriteId, 1, 0);
            renderer.addSprite(posX, posY, 124, 1, 0);
        }
        // The player may only pass this checkpoint once the sequence has finished, with
        // actionState 1. The checkpoint then advances by one and takes the follow-up action from
        // field 5.
        if (overlapsRect(120, 272, 32, 8, playerX - 10, playerY + baseY - 10, 10, 10) && checkpointIndex2 == 15 - levelOffsets[levelIndex] && actionState == 1 && action != 15) {
            action = spriteData[checkpointIndex2][5];
            checkpointIndex2++;
        }
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }

    /**
     * The body is wrapped in a catch that swallows every exception. An index that runs out of
     * range, in tileData or spriteData, silently skips the rest of the frame. Any spriteState
     * fields not yet written for that frame keep their old values.
     */
    private void updateMoveState() {
        try {
            boolean onScreen = false;
            onScreen = isOnScreen(viewX, viewY);
            spriteId = 126;
            hitCode = getTile(playerX, playerY + baseY);
            floorType = getCollision(playerX, playerY + baseY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] || checkpointIndex2 == 21 - levelOffsets[levelIndex]) {
                    if (!jumpHeld) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[checkpointIndex2 - 1][8];
                }
            }
            if (actionState == 0) {
                if (onScreen) {
                    if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                        if (isFireKey()) {
                            actionCode = 4;
                            // A tap starts movement unless the player is standing on the sprite at
                            // one of the three stop heights for the current level, or the level
                            // has finished.
                            climbing = !(jumpHeld && (hintLevel == 1 && playerY > 155 && playerY < 165
                                    || hintLevel == 0 && playerY > 90 && playerY < 100
                                    || hintLevel == 2 && playerX > 230 && playerX < 244 && playerY > 250 && playerY < 266
                                    || finished));
                            if (climbing) {
                                actionState = 1;
                            }
                        } else {
                            tapPending = false;
                        }
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                    if (autoPlay && debugMode) {
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                }
            } else {
                // charIndex is the direction, +1 or -1, so the sprite moves 5 pixels per frame.
                // The player moves with it only while being carried and standing on it.
                posY = (short)(posY + (5 * charIndex));
                if (carrying && jumpHeld && !loseFlag && !blocked) {
                    playerY += 5 * charIndex;
                }
                // stop at the lower, middle or upper position
                if (posY < 120) {
                    // Bounds are checked first, so that an overshoot past 120 or 272 always snaps
                    // to an end stop before the middle-stop rules below run.
                    posY = 120;
                    charIndex = (byte)1;
                    hintLevel = (byte)0;
                    actionState = 0;
                    carrying = false;
                }
                if (posY > 272) {
                    posY = 276;
                    charIndex = (byte)-1;
                    hintLevel = (byte)2;
                    actionState = 0;
                    carrying = false;
                }
                if (hintLevel == 1 && charIndex == 1 && posY >= 272) {
                    posY = 276;
                    charIndex = (byte)-1;
                    hintLevel = (byte)2;
                    actionState = 0;
                    carrying = false;
                }
                if (hintLevel == 1 && charIndex == -1 && posY <= 120) {
                    posY = 120;
                    charIndex = (byte)1;
                    hintLevel = (byte)0;
                    actionState = 0;
                    carrying = false;
                }
                // Stopping at the middle, at 184, keeps the current direction, so the next tap
                // carries on past the middle stop instead of reversing.
                if (hintLevel == 2 && charIndex == -1 && posY <= 188) {
                    posY = 184;
                    charIndex = (byte)-1;
                    hintLevel = (byte)1;
                    actionState = 0;
                    carrying = false;
                }
                if (hintLevel == 0 && charIndex == 1 && posY >= 188) {
                    posY = 184;
                    charIndex = (byte)1;
                    hintLevel = (byte)1;
                    actionState = 0;
                    carrying = false;
                }
            }
            // The hit box is trimmed by 20 pixels on the right and is only 5 pixels high at the
            // player's feet. This counts only a player standing on top of the sprite.
            if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1] - 20, renderer.tileData[spriteId][2], playerX - 5, playerY + baseY - 5, 10, 5) && action != 15) {
                jumpHeld = true;
                if (actionState == 1) {
                    if (checkpointIndex2 == 16 - levelOffsets[levelIndex] && hintLevel == 2) {
                        carrying = true;
                        action = spriteData[checkpointIndex2][5];
                        checkpointIndex2++;
                        playerY = playerY + 5 * charIndex;
                    }
                } else if (actionState == 0) {
                    if (checkpointIndex2 == 17 - levelOffsets[levelIndex] && hintLevel == 1 && action != 1) {
                        action = spriteData[checkpointIndex2 - 1][8];
                    } else if (checkpointIndex2 == 21 - levelOffsets[levelIndex] && action == 1 && hintLevel == 0) {
                        action = spriteData[checkpointIndex2][5];
                        checkpointIndex2++;
                    }
                }
            } else {
                jumpHeld = false;
                // Tile 84 under a player who is not standing on the sprite, while it moves,
                // triggers action 15.
                if (actionState == 1 && action != 15 && hitCode == 84) {
                    action = 15;
                }
            }
            if (onScreen) {
                renderer.addSprite(posX, posY, spriteId, 1, 0);
            }
            // Stepping on the 8x8 spot at (168,272) clears the four pixels that updateJumpPhase
            // sets.
            if (overlapsRect(168, 272, 8, 8, playerX - 5, playerY + baseY - 5, 5, 5) && active) {
                for (int i = 120; i < 152; i += 8) {
                    setPixel(i, 280, 0);
                }
            }
            spriteState[4] = actionTimer;
            spriteState[3] = actionState;
            // posY is saved, unlike in the other states, so the stop the sprite reached is kept
            // between frames.
            spriteState[2] = posY;
        } catch (Exception e) {
        }
    }

    private void updateSlideState() {
        try {
            spriteId = 130;
            boolean onScreen = false;
            onScreen = isOnScreen(viewX, viewY);
            int animFrame = 0;
            hitCode = getTile(playerX, playerY + baseY);
            floorType = getCollision(playerX, playerY + baseY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] || checkpointIndex2 == 21 - levelOffsets[levelIndex]) {
                    if (!blocked && (actionState != 1)) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[checkpointIndex2 - 1][8];
                }
            }
            if (actionState == 0) {
                if (onScreen) {
                    if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                        if (isFireKey()) {
                            boolean canSlide = true;
                            if (blocked && (playerY > 20 && playerY < 30 && action == 0 || playerY > 78 && playerY < 100 && action == 1
                                    || playerY > 125 && playerY < 135 && playerX > 429)) {
                                canSlide = false;
                            }
                            if (hitCode == 6 || hitCode == 156) {
                                canSlide = false;
                            }
                            if (canSlide) {
                                actionState = 1;
                                actionCode = 4;
                                // The timer counts up from 0 when the direction is +1. It counts
                                // down from 103 when the direction is -1, so one swing covers 0 to
                                // 103 either way.
                                actionTimer = (short)(horizDir == -1 ? 103 : 0);
                            }
                        } else {
                            tapPending = false;
                        }
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                    if (autoPlay && debugMode) {
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                }
            } else if (actionState == 1) {
                actionTimer = (short)(actionTimer + 8 * horizDir);
                // The timer maps onto frames 0 to 2 across 104 units. For example, timer 70 gives
                // 70*3/104 = 2.
                animFrame = actionTimer * 3 / 104;
                if (animFrame > 2 && horizDir == 1 || (animFrame < 0 || actionTimer < 0) && horizDir == -1) {
                    animFrame = 0;
                    actionState = 0;
                    // At the end of the swing, the base Y saved in slot 2 moves by 104 against the
                    // direction. The direction then flips, so the next swing returns.
                    spriteState[2] = (short) (spriteState[2] - (104 * horizDir));
                    posY = spriteState[2];
                    if (carrying && !loseFlag && !jumpHeld) {
                        // A carried player is moved up 106, which is about the 104-pixel shift of
                        // the base, so the player stays on the sprite.
                        playerY -= 106;
                    }
                    horizDir = (byte)(horizDir * -1);
                    carrying = false;
                    canMoveDown = false;
                }
                spriteId += 2 + animFrame;
                if (horizDir == 1) {
                    posY = (short)(posY - actionTimer);
                } else {
                    posY = (short)(posY + (104 - actionTimer));
                }
                animFrame++;
            }
            dropX = posX;
            dropY = posY;
            enemyFrame = (short) animFrame;
            dropSprite = (short) spriteId;
            if (overlapsRect(posX - renderer.tileData[spriteId][3] - 10, posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1] + 10, renderer.tileData[spriteId][2], playerX - 5, playerY + baseY - 5, 5, 5)
                    && action != 15) {
                if (action != 15) {
                    blocked = true;
                }
                if (actionState == 1) {
                    if (checkpointIndex2 == 18 - levelOffsets[levelIndex] && horizDir == 1) {
                        canMoveDown = true;
                        carrying = true;
                        action = spriteData[checkpointIndex2][5];
                        checkpointIndex2++;
                    }
                } else {
                    // slideOffsetApplied makes this 14-up, 5-right nudge happen only once, even
                    // though the overlap stays true across many frames.
                    if (checkpointIndex2 == 22 - levelOffsets[levelIndex] && !slideOffsetApplied) {
                        action = spriteData[checkpointIndex2 - 1][8];
                        playerY -= 14;
                        playerX += 5;
                        slideOffsetApplied = true;
                    }
                    if (checkpointIndex2 == 19 - levelOffsets[levelIndex] && horizDir != 1 && action != 0) {
                        action = spriteData[checkpointIndex2 - 1][8];
                    }
                }
            } else {
                blocked = false;
                if (checkpointIndex2 == 22 - levelOffsets[levelIndex]) {
                    if (floorType == 0 && !jumpHeld && (action != 15)) {
                        action = 15;
                    }
                }
            }
            spriteState[3] = actionState;
            spriteState[4] = actionTimer;
        } catch (Exception e) {
        }
    }

    private void updateSwingState() {
        int animFrame = 0;
        int clipX = 0;
        boolean onScreen = false;
        onScreen = isOnScreen(viewX, viewY);
        if (active) {
            hitCode = getTile(playerX, playerY + baseY);
            floorType = getCollision(playerX, playerY + baseY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex]) {
                    if (checkpointIndex2 != 20 - levelOffsets[levelIndex]) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[checkpointIndex2 - 1][8];
                }
            }
        }
        spriteId = 137;
        if (actionState == 0) {
            if (onScreen) {
                if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                    if (isFireKey()) {
                        if (!canMoveDown && !finished) {
                            actionState = 1;
                            actionCode = 6;
                            actionTimer = 0;
                        }
                    } else {
                        tapPending = false;
                    }
                    animFrame = animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                }
                if (autoPlay && debugMode) {
                    animFrame = animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                }
            }
        } else {
            if (actionTimer >= 2 && actionTimer < 4) {
                animFrame = 2;
            } else if (actionTimer >= 4) {
                animFrame = 3;
            }
            // While the player is carried, the timer is held at 11 by undoing the increment below,
            // so the swing pauses until carrying ends.
            if (canMoveDown && actionTimer > 10) {
                actionTimer--;
            }
            if (++actionTimer == 100) {
                actionState = 0;
            }
        }
        spriteId = 137 + animFrame;
        // countdown from -44 to -47 picks the alternate background frame, 142; otherwise frame 143
        // is used.
        int frameOffset = countdown <= -44 && countdown >= -47 ? 1 : 2;
        if (onScreen) {
            renderer.addSprite(posX - 48, posY + 96, 141 + frameOffset, 1, 0);
            comboTimer = posX;
            bonusTimer = posY;
            flashTimer = spriteId;
        }
        // countdown climbs past 50 only while finished is set and the player stays in the zone.
        // The player is then thrown forward by (45,72) and the checkpoint advances.
        if (countdown > 50) {
            action = spriteData[checkpointIndex2][5];
            playerY = playerY + 72;
            playerX = playerX + 45;
            canMoveDown = false;
            canMoveDown = false;
            carrying = false;
            countdown = 0;
            checkpointIndex2++;
        }
        // countdown goes down in the zone before the swing finishes. At exactly -30 the player
        // falls, and below -40 the player drifts left and down. Below -50 the counter resets.
        if (countdown == -30 && action != 15 && action != 16) {
            action = 15;
            playerY = playerY + 68;
            playerX = playerX - 15;
        }
        if (countdown < -40 && (action == 15 || action == 16)) {
            playerX--;
            // Because of the -1 factor the parity test runs on a positive value, so the player
            // drops one pixel every second frame.
            if (-1 * countdown % 2 == 0) {
                playerY++;
            }
            if (countdown < -44) {
                if (action != 16) {
                    playerX = playerX - 8;
                    playerY--;
                    action = 16;
                    if (gameMode == 2) {
                        playMidi(5, 1);
                    }
                }
                playerX--;
            }
            canMoveDown = false;
        }
        if (countdown < -50) {
            canMoveDown = false;
            carrying = false;
            countdown = 0;
        }
        if (overlapsRect(35, 40, 69, 88, playerX - 5, playerY + baseY - 5, 5, 5)) {
            loseFlag = true;
            if (finished) {
                countdown++;
            } else {
                countdown--;
            }
            if (checkpointIndex2 == 20 - levelOffsets[levelIndex]) {
                if (actionState == 1) {
                    finished = true;
                    canMoveDown = true;
                    carrying = true;
                } else if (countdown > -40) {
                    canMoveDown = true;
                    carrying = true;
                }
            }
        } else {
            loseFlag = false;
        }
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }

    private void updateWalkState() {
        spriteId = 145;
        boolean onScreen = false;
        onScreen = isOnScreen(viewX, viewY);
        if (active) {
            hitCode = getTile(playerX, playerY + baseY);
            floorType = getCollision(playerX, playerY + baseY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex]) {
                    if (!levelDone) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[checkpointIndex2 - 1][8];
                }
            }
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    actionState = 1;
                    actionCode = 2;
                    actionTimer = 0;
                } else {
                    tapPending = false;
                }
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && debugMode) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
        } else {
            // The timer runs from 0 to 79. In the first 10 frames the sprite moves out by 5 and up
            // by 2 per frame, and in the last 10 it moves back, so it ends where it started.
            if (actionTimer > 3 && actionTimer < 73) {
                spriteId += 2;
            }
            if (actionTimer < 10) {
                posX += 5;
                posY--;
                posY--;
            } else if (actionTimer > 69) {
                posX = (short)(posX - 5);
                posY++;
                posY++;
            }
            if (levelDone || (action == 15)) {
                // While the player rides the sprite or falls, the timer is held in the middle
                // range, so the sprite keeps waiting until the player leaves.
                if (actionTimer < 69 && actionTimer > 10) {
                    actionTimer--;
                }
            }
            if (++actionTimer == 80) {
                actionState = 0;
            }
        }
        // Only the top half of the sprite counts, and only before the return phase starts at 69.
        if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2] >> 1, playerX - 5, playerY + baseY - 5, 5, 5) && actionTimer < 69) {
            levelDone = true;
            // Any action other than 15 or 24 does nothing here. Otherwise the checkpoint advances,
            // but only while the sprite is moving.
            if (action != 15 && action != 24) {
            } else if (actionState == 1) {
                if (checkpointIndex2 == 23 - levelOffsets[levelIndex]) {
                    action = spriteData[checkpointIndex2][8];
                    checkpointIndex2++;
                }
            }
        } else {
            levelDone = false;
            if (checkpointIndex2 == 24 - levelOffsets[levelIndex]) {
                if (floorType == 0 && !bonusActive && playerX > 20) {
                    action = 15;
                } else if (hitCode == 172 || hitCode == 173) {
                    action = 0;
                }
            }
        }
        if (onScreen) {
            bossDefeated = false;
            if (overlapsRect(136, 95, 50, 120, playerX - 5, playerY + baseY - 5, 5, 5) && (checkpointIndex2 < 25 - levelOffsets[levelIndex])) {
                bossDefeated = true;
            }
        }
        if (onScreen) {
            renderer.addSprite(96, 174, 148, 1, 0);
            renderer.addSprite(posX, posY, spriteId, 1, 0);
        }
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
        spriteState[1] = posX;
        spriteState[2] = posY;
    }

    private void updateRollState() {
        boolean onScreen = isOnScreen(viewX, viewY);
        spriteId = 149;
        if (active) {
            hitCode = getTile(playerX, playerY + baseY);
            floorType = getCollision(playerX, playerY + baseY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex]) {
                    if (!bonusActive) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[checkpointIndex2 - 1][8];
                }
            }
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    if (bonusActive) {
                        carrying = true;
                        action = spriteData[checkpointIndex2][5];
                        actionFrame = 0;
                        playerY += 6;
                    }
                    dragDistance = 0;
                    actionState = 1;
                    actionCode = 5;
                    actionTimer = 0;
                } else {
                    tapPending = false;
                }
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && debugMode) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
        } else {
            if (actionTimer < 10) {
                dragDistance = dragDistance + 4;
            } else if (actionTimer > 50) {
                dragDistance = dragDistance - 4;
            }
            if (carrying) {
                if (floorType != 0) {
                    carrying = false;
                    action = spriteData[checkpointIndex2][8];
                    checkpointIndex2++;
                } else {
                    playerY += 4;
                }
            }
            // The timer is held between 10 and 49 while the player is on the bonus spot. The
            // sprite then stays fully extended, 40 pixels down after the 10 steps of 4, until the
            // player leaves.
            if (bonusActive && actionTimer >= 10 && actionTimer <= 49) {
                actionTimer--;
            }
            if (++actionTimer == 60) {
                actionState = 0;
            }
        }
        if (overlapsRect(34, 196, 40, 8, playerX - 5, playerY + baseY - 5, 5, 5)) {
            bonusActive = true;
        } else {
            bonusActive = false;
        }
        if (bonusActive && floorType == 0 && actionTimer > 10 && (actionState == 1)) {
            if (action != 15 && action != 16) {
                actionFrame = 0;
                action = 15;
            }
        }
        if (overlapsRect(80, 236, 15, 10, playerX - 5, playerY + baseY - 5, 5, 5)) {
            bonusActive = false;
            action = spriteData[checkpointIndex2][5];
            // Fields 6 and 7 of the current checkpoint entry are rewritten here, so later code
            // that reads that entry sees the new values.
            spriteData[checkpointIndex2 - 1][6] = 6;
            spriteData[checkpointIndex2 - 1][7] = 12;
        }
        if (overlapsRect(120, 310, 30, 20, playerX - 5, playerY + baseY - 5, 5, 5)) {
            action = 1;
        }
        if (overlapsRect(182, 308, 30, 30, playerX - 5, playerY + baseY - 5, 5, 5)) {
            // Landing on the spot above y 306 gives action 9; at or below it, action 1. Fields 6
            // and 7 are set to match.
            if (playerY < 306) {
                action = 9;
                spriteData[checkpointIndex2 - 1][6] = 5;
                spriteData[checkpointIndex2 - 1][7] = 8;
            } else {
                action = 1;
                spriteData[checkpointIndex2 - 1][6] = 0;
                spriteData[checkpointIndex2 - 1][7] = 0;
            }
        }
        if (onScreen) {
            renderer.addSprite(posX, posY + dragDistance, spriteId, 1, 0);
            renderer.addSprite(37, 242, 151, 1, 0);
        }
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }

    private void updateFlyState() {
        boolean onScreen = isOnScreen(viewX, viewY);
        spriteId = 152;
        animBase = 158;
        // bonusTimer2 runs from 0 to 101 and drives the idle animations: it changes frame every 4
        // ticks across 3 frames, and every 2 ticks across 2 frames.
        if (bonusTimer2++ > 100) {
            bonusTimer2 = 0;
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    actionState = 1;
                    actionCode = 6;
                    actionTimer = 0;
                } else {
                    tapPending = false;
                }
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && debugMode) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
        } else {
            spriteId += 2;
            // This uses a post-increment, so the state ends when the timer was 80 before the step,
            // on the 81st frame. finished2 then stops the extra sprites from being drawn.
            if (actionTimer++ == 80) {
                actionState = 0;
                finished2 = true;
            }
        }
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
        // This return also skips the checkpoint and hazard checks below, so they take effect only
        // while the sprite is on screen.
        if (!onScreen) {
            return;
        }
        renderer.addSprite(posX, posY, spriteId, 1, 0);
        if (!finished2 && (actionState == 0 || actionState == 1 && actionTimer < 48)) {
            renderer.addSprite(232, 328, animBase + (bonusTimer2 >> 2) % 3, 1, 0);
        }
        if (actionState == 1 && !finished2 && actionTimer >= 48 && actionTimer < 71) {
            // Between timer 48 and 70 the alternate set of three frames is shown, changing every 8
            // ticks.
            renderer.addSprite(232, 328, animBase + 3 + (actionTimer >> 3) % 3, 1, 0);
        }
        if ((hitCode == 115 || hitCode == 120) && !finished2 && checkpointIndex2 == 25 - levelOffsets[levelIndex] && action != 16) {
            action = 16;
            if (gameMode == 2) {
                playMidi(5, 1);
            }
        }
        if (overlapsRect(270, 322, 10, 10, playerX - 5, playerY + baseY - 5, 5, 5) && checkpointIndex2 == 25 - levelOffsets[levelIndex]) {
            action = spriteData[checkpointIndex2][8];
            checkpointIndex2++;
            playerY -= 6;
        }
        if (actionState == 1) {
            renderer.addSprite(230, 308, 156 + (bonusTimer2 >> 1) % 2, 1, 0);
        }
    }

}
