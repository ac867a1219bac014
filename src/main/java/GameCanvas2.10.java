import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas implements Runnable {

    int state, cameraX, cameraY2;
    boolean paused, hasScrollDown;
    static SceneLayer renderer;
    public static int screenId;
    public static Random random;
    public static int gameMode;
    public static boolean debugMode;
    private static int levelIndex;
    private static int scrollX;
    private static int scrollY;
    public int camX;
    public int accel;
    private static int playerX;
    private static int playerY;
    private static int baseY;
    // action index or action mode of the player
    private static int action;
    public byte moveDelay;
    public byte jumpSpeed;
    public int viewX;
    public int viewY;
    // index of the current checkpoint in spriteData
    public int checkpointIndex2;
    public int hitCode;
    public int floorType;
    boolean active;
    byte[] animData;
    byte animIndex;

    private static short mapCols, mapRows;
    short frameCounter;
    byte credits;
    public static byte stageFlag;
    byte animPhase;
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
    short bonusCount;
    boolean hack3;
    boolean hack2;
    boolean bossActive;
    int bossFrame;
    boolean dialogOpen;
    boolean drawOverlay;
    int actionCode;
    short dropX;
    short dropY;
    short enemyFrame;
    short dropSprite;
    int comboTimer;
    int bonusTimer;
    int flashTimer;
    boolean canMoveDown;
    byte deathPhase;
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
    int targetTileX;
    int targetTileY;
    int fromX;
    int fromY;
    int deltaX;
    int deltaY;
    int direction;
    boolean active2;
    short[][] collisionMap;
    public static byte lastKey2;
    int bestScore;
    int cellHeight;
    private static byte alignMode;
    private static short[][] spriteData;
    byte itemType;

    private void updateWalker2() {
        spriteId = 273;
        boolean visible = isOnScreen(viewX, viewY);
        hitCode = getTile(playerX, playerY + baseY);
        floorType = getCollision(playerX, playerY + baseY);
        // walker is not moving
        if (actionState == 0) {
            // check interaction if walker was clicked/tapped
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                // Firing is refused only in the lower-right corner while the player walks or
                // falls, and also on tiles 0x20, 0x21, 0x28 and 0x65.
                if (isFireKey() && (playerX >= 125 || playerY <= 240 || action != 0 && action != 15 && action != 6)) {
                    if (!((hitCode == 0x20) || (hitCode == 0x21) || (hitCode == 0x28) || (hitCode == 0x65))) {
                        actionState = 1;
                        actionCode = 2;
                        actionTimer = 0;
                    }
                } else {
                    active2 = false;
                }

                // pointer over walker
                spriteId += animTick > 10 ? 1 : 0;
                // The byte counter cycles from 0 to 21. The second sprite frame shows for ticks 11
                // to 20, which makes the hover blink.
                animTick = animTick > 20 ? 0 : ++animTick;

            }

            if ((playerX < 80) && (action == 0) && (playerY > 180)) {
                log("setting snoozleAction to FALL_DOWN in inactive JACK !!");
                action = 15;
                actionFrame = 0;
            }

            // auto play
            if (autoPlay && debugMode) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? 0 : ++animTick;
            }

        } else {
            // The frame during action is +3 for timer values 3 to 13 and +2 otherwise. After the
            // timer reaches 16 the walker returns to rest.
            spriteId += (actionTimer >= 3) && (actionTimer <= 13) ? 3 : 2;

            // check walker actionTimer
            if (actionTimer++ == 16) {
                actionTimer = 0;
                actionState = 0;
                if (playerY <= 247) {
                    action = floorType == 1 ? 0 : 2;
                }
            }

            if (playerY <= 247) {
                // The walker lifts the player 7 pixels on the right part (x > 113, y > 190) or 4
                // pixels on the middle part (x 65 to 113). Only players at y 247 or above are
                // affected.
                playerY = (playerY > 190) && (playerX > 113) ? (playerY - 7) : playerY;
                playerY = (playerX > 64) && (playerX <= 113) && (playerY >= 152) ? (playerY - 4) : playerY;
                action = floorType == 1 ? 0 : 2;
            }
        }
        if (hitCode == 0x28 && action == 0) {
            action = 6;
        }
        // Leaving a climb on tile 0x22 pushes the player up 12 pixels onto the ledge.
        if (hitCode == 0x22 && action == 6) {
            playerY -= 12;
            action = 0;
        }
        // render walker and its shadow
        if (visible) {
            renderer.addSprite(posX, posY, spriteId, 1, 0);
            renderer.addSprite(posX - 10, posY - renderer.tileData[spriteId][2], 0x10E, 1, 0);
        }

        // update walker state
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }

    private void updateRunner() {
        spriteId = 266;
        boolean visible = isOnScreen(viewX, viewY);

        hitCode = getTile(playerX, playerY + baseY);
        floorType = getCollision(playerX, playerY + baseY);
        // runner is not moving
        if (actionState == 0) {
            // check interaction if runner was clicked/tapped
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    actionState = 1;
                    actionCode = 2;
                    actionTimer = 0;
                } else {
                    active2 = false;
                }

                // pointer over runner
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? 0 : ++animTick;

            }

            // auto play
            if (autoPlay && debugMode) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? 0 : ++animTick;
            }

        } else {
            // The first and last 8 timer ticks are ramps. In the middle phase, a locked flag
            // undoes the increment so the runner holds still.
            if ((actionTimer < 4) || (actionTimer > 76)) {
                spriteId += 2;
                setPixel(11, 172, 0);
            } else if ((actionTimer < 8) || (actionTimer > 72)) {
                spriteId += 3;
                setPixel(11, 172, 0);
            } else {
                spriteId += 3;
                if (locked) {
                    actionTimer--;
                }
                setPixel(11, 172, 1);
            }

            // check runner actionTimer
            if (playerX > 25 || action != 0) {
                actionTimer++;
            }

            if (actionTimer == 80) {
                actionState = 0;
                setPixel(11, 172, 0);
            }
        }

        if (visible) {
            renderer.addSprite(posX, posY, spriteId, 1, 0);
        }

        // update runner state
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }

    private void updateMovement() {
        floorType = getCollision(playerX, playerY + baseY);
        hitCode = getTile(playerX, playerY + baseY);
        if (action == 2) {
        }

        // frames between animation steps
        int step = 1;
        if (action == 7 || action == 6 || action == 9 || action == 8 || action == 15 || action == 24 || action == 14 || action == 13 || action == 16 || action == 0 || action == 1 || action == 2) {
            step = 2;
        }
        if (action == 19 || action == 25) {
            step *= 4;
        }
        if (action == 20 || action == 21 || action == 22 || action == 23) {
            step *= 4;
        }
        // step is 1, 2, 4 or 8. For example, action 19 gives 1*4 = 4 and action 20 gives 1*4 = 4,
        // so the frame advances every 4th tick. Nothing advances while hintShown is set.
        if (frameCounter % step == 0 && !hintShown) {
            if (action == 14 || action == 25) {
                actionFrame = actionFrame < 6 ? (actionFrame + 1) : 0;
            } else if (action == 13) {
                actionFrame = actionFrame < 5 ? (actionFrame + 1) : 0;
            } else if (action == 20 || action == 21 || action == 22 || action == 23) {
                actionFrame = actionFrame < 2 ? (actionFrame + 1) : 0;
            } else if (action == 15 || action == 24 || action == 3 || action == 2) {
                // these actions keep their frame
            } else {
                actionFrame = actionFrame < 8 ? (actionFrame + 1) : 0;
            }
            // these actions use only five frames
            actionFrame = (actionFrame > 4) && ((action == 7) || (action == 6) || (action == 9) || (action == 8) || (action == 3)) ? 0 : actionFrame;

            // move or act once per animation cycle
            if (actionFrame == 0) {
                active = true;
                switch (action) {
                    case 0:
                        playerX -= moveDelay;
                        break;
                    case 1:
                    case 17:
                        playerX += moveDelay;
                        break;
                    case 2:
                        if (floorType != 1) {
                            playerY += 2;
                        }
                        break;
                    case 3:
                    case 6:
                    case 20:
                        // The step comes from columns 6 and 7 of the previous checkpoint row.
                        // checkpointIndex2 must be at least 1 in these cases, or the index -1
                        // throws.
                        playerX -= spriteData[checkpointIndex2 - 1][6];
                        playerY -= spriteData[checkpointIndex2 - 1][7];
                        break;
                    case 4:
                        playerX -= spriteData[checkpointIndex2 - 1][6];
                        playerY += spriteData[checkpointIndex2 - 1][7];
                        break;
                    case 5:
                        playerX += spriteData[checkpointIndex2 - 1][6];
                        playerY += spriteData[checkpointIndex2 - 1][7];
                        break;
                    case 7:
                    case 21:
                        playerX -= spriteData[checkpointIndex2 - 1][6];
                        playerY += spriteData[checkpointIndex2 - 1][7];
                        break;
                    case 8:
                    case 22:
                        playerX += spriteData[checkpointIndex2 - 1][6];
                        playerY -= spriteData[checkpointIndex2 - 1][7];
                        break;
                    case 9:
                    case 23:
                        playerX += spriteData[checkpointIndex2 - 1][6];
                        playerY += spriteData[checkpointIndex2 - 1][7];
                        break;
                    case 13:
                        playerY += 2;
                        break;
                    case 14:
                        playerX -= spriteData[checkpointIndex2 - 1][6];
                        playerY += spriteData[checkpointIndex2 - 1][7];
                        break;
                    case 15:
                        // The player keeps falling by jumpSpeed while the tile below has collision
                        // class 0. Any other floor turns the fall into action 16, and the life is
                        // lost on the next step.
                        if (floorType == 0) {
                            playerY += jumpSpeed;
                        } else {
                            action = 16;
                            if (gameMode == 2) {
                                playMidi(5, 1);
                            }
                        }
                        break;
                    case 16:
                    case 19:
                        // the player lost a life
                        credits--;
                        cellHeight -= 100;
                        if (credits > 0) {
                            clearMessages();
                            screenId = 23;
                            stopMusic();
                            drawEffects();
                            resetInput();
                            renderer.setCamera(0, 0);
                            stopMusic();
                            screenId = 15;
                            setMessageText(2);
                            // While lives remain, this break leaves the switch before the
                            // game-over cleanup below.
                            break;
                        }
                        // no lives left
                        clearMessages();
                        screenId = 23;
                        stopMusic();
                        drawEffects();
                        resetInput();

                        renderer.setCamera(0, 0);
                        insertScore(bestScore);

                        // clear level sprites to free memory
                        for (int i = levelBounds[animPhase][0]; i < levelBounds[animPhase][1]; i++) {
                            renderer.clearSprite(i);
                        }
                        if (animPhase == 0) {
                            for (int i = 45; i < levelBounds[animPhase][0]; i++) {
                                renderer.clearSprite(i);
                            }
                        }

                        flash = true;
                        renderer.loadImage(4);
                        // A lastKey2 of -1 returns to screen 0 and resets stageFlag. Otherwise
                        // screen 11 is opened with alignMode 0.
                        if (lastKey2 == -1) {
                            screenId = 0;
                            stageFlag = 0;
                            setMessageText(1);
                        } else {
                            alignMode = 0;
                            screenId = 11;
                            setMessageText(3);
                        }

                        stopMusic();
                        break;
                    case 18:
                    case 24:
                        playerY += jumpSpeed;
                        break;
                    case 25:
                        playerY += jumpSpeed >> 1;
                        break;
                    default:
                        break;
                }
            }
        }

        if (levelIndex == 0) {
            if (floorType == 0 && (action == 0 || action == 1)) {
                // Reading spriteData past its last row throws. The catch then just leaves the
                // method, which freezes checkpoint progress at the end of the data.
                try {
                    // A column 3 value of 1 means the checkpoint supplies the next action from
                    // column 5. Otherwise the player falls (action 15), unless a bonus is active
                    // and the hint is shown. The index advances in both cases.
                    if (spriteData[checkpointIndex2][3] == 1) {
                        action = spriteData[checkpointIndex2][5];
                        actionFrame = 0;
                        checkpointIndex2++;
                        hintShown = false;
                    } else if (!bonusActive2 || !hintShown) {
                        action = 15;
                        actionFrame = 0;
                        checkpointIndex2++;
                    }
                    return;

                } catch (Exception e) {
                    return;
                }
            }
            // On landing during a non-walking action, the previous checkpoint's column 8 gives the
            // follow-up action. This is used when column 3 is 1, or for action 5 when column 0 is
            // 6.
            if (floorType == 1 && ((action != 0) && (action != 1) && (action != 16) && (action != 15))) {
                if ((spriteData[checkpointIndex2 - 1][0] == 6 && action == 5) || spriteData[checkpointIndex2 - 1][3] == 1) {
                    action = spriteData[checkpointIndex2 - 1][8];
                    actionFrame = 0;
                }
            }

        }
    }

    private void checkLevelExit() {
        boolean finished = false;
        if (levelIndex == 0) {
            // Level 0 ends with a climb. Action 13 raises the player one pixel per call until y is
            // 215 or less.
            if (playerX >= 470 && playerY >= 210) {
                action = 13;
                playerY--;
                if (playerY <= 215) {
                    finished = true;
                }
            }
        } else if (levelIndex == 1) {
            if (playerY + baseY > 325 && playerX < 100 && levelIndex == 1) {
                finished = true;
            }
        } else if (levelIndex == 2) {
            if (playerX > 490) {
                finished = true;
            }
        } else if (levelIndex == 3) {
            if (playerX > 546) {
                finished = true;
            }
        } else if (levelIndex == 4 ? playerX < 80 && playerY < 200 && deathPhase == 1
                : levelIndex == 5 ? playerX > 540 && playerY > 200 : levelIndex == 6 && playerX < 10) {
            finished = true;
            hack2 = true;
        }
        if (finished) {
            clearMessages();
            screenId = 23;
            if (gameMode == 2) {
                playMidi(5, 1);
            } else if (gameMode == 1) {
                stopMusic();
            }
            drawEffects();
            resetInput();
            System.gc();
            setGameState((byte) 1);
            // clear level sprites to free memory
            for (int i = levelBounds[animPhase][0]; i < levelBounds[animPhase][1]; i++) {
                renderer.clearSprite(i);
            }
            if (animPhase == 0) {
                for (int i = 45; i < levelBounds[animPhase][0]; i++) {
                    renderer.clearSprite(i);
                }
            }
            flash = true;
            renderer.loadImage(4);
            // The level bonus is 1000 plus 100 per remaining life. For example, 3 credits add 1300
            // to bestScore.
            cellHeight = 1000 + credits * 100;
            bestScore += cellHeight;
            // pick the next level
            if (levelIndex == 0) {
                levelIndex = 1;
            } else if (levelIndex == 1) {
                levelIndex = 2;
            } else if (levelIndex == 2) {
                levelIndex = 6;
            } else if (levelIndex == 3) {
                levelIndex = 7;
            } else if (levelIndex == 4) {
                levelIndex = 3;
            } else if (levelIndex == 5) {
                levelIndex = 4;
            } else if (levelIndex == 6) {
                levelIndex = 5;
            }
            animIndex = (byte) levelIndex;
            if (levelIndex > 6) {
                // all levels done
                renderer.loadSpriteRange(290, 293);
                renderer.loadImage(5);
                screenId = 24;
            } else {
                // animData is indexed by the new level, so it must have at least 7 entries.
                animData[levelIndex] = 1;
                screenId = 22;
            }
            renderer.setCamera(0, 0);
            setMessageText(2);
            setGameState((byte) 1);
        }
    }

    private void drawPlayer() {
        int frame = 0;
        // choose the player frame and its transform
        switch (action) {
            case 0:
            case 4:
            case 6:
            case 7:
                frame = 10 + actionFrame;
                bonusCount = 0;
                break;
            case 1:
            case 5:
            case 8:
            case 9:
            case 17:
                frame = 10 + actionFrame;
                bonusCount = 4;
                break;
            case 2:
                frame = 19;
                bonusCount = 0;
                break;
            case 3:
            case 15:
            case 24:
                frame = 19;
                bonusCount = 0;
                break;
            case 13:
                frame = 32 + actionFrame;
                bonusCount = 0;
                break;
            case 14:
            case 25:
                frame = 38 + actionFrame;
                bonusCount = 0;
                break;
            case 16:
                frame = 19 + actionFrame;
                bonusCount = 0;
                break;
            case 18:
                frame = 19;
                bonusCount = 4;
                break;
            case 19:
                frame = 31;
                bonusCount = 0;
                break;
            case 20:
            case 21:
                frame = 28 + actionFrame;
                bonusCount = 0;
                break;
            case 22:
            case 23:
                frame = 28 + actionFrame;
                bonusCount = 4;
                break;
            default:
                break;
        }
        // This range is a clip on screen coordinates, and afterwards the full 240x320 screen is
        // restored at the renderer origin.
        if (!hack2 && !autoPlay) {
            if (drawOverlay) {
                renderer.setClip(168, 248, 48, 46, 1);
                renderer.addSprite(playerX, playerY, frame, 0, bonusCount);
                renderer.setClip(renderer.originX, renderer.originY, 240, 320, 2);
            } else {
                renderer.addSprite(playerX, playerY, frame, 0, bonusCount);
            }
        }
        // level specific extras
        if (levelIndex == 1) {
            renderer.fillRect(0, 17, 17, 68, 0);
            renderer.fillRect(0, 299, 100, 40, 5);
            renderer.fillRect(0, 173, 170, 141, 0);
            renderer.fillRect(0, 296, 100, 8, 5);
            if (!dialogOpen) {
                return;
            }
            // bossFrame moves the three sprites left by 5 pixels per frame. The modulo 3 gives a
            // 0, 2 or 4 pixel bob and cycles sprites 116 to 118.
            int wave = bossFrame % 3;
            renderer.addSprite(568 - bossFrame * 5, 335 + wave * 2, 115, 1, 0);
            renderer.addSprite(588 - bossFrame * 5, 323 + wave * 2, 116 + wave, 1, 0);
            renderer.addSprite(654 - bossFrame * 5, 323 + wave * 2, 116 + wave, 1, 0);
        } else if (levelIndex == 4) {
            if (dropSprite > 0) {
                renderer.addSprite(dropX, dropY, dropSprite, 1, 0);
            }
        } else if (levelIndex == 2) {
            renderer.addSprite(dropX, dropY, dropSprite, 1, 0);
            // The image is drawn so that its bottom edge sits 2 pixels left of the drop position.
            renderer.drawImage(dropX - 2, dropY - renderer.images[8 + enemyFrame].getHeight(), 8 + enemyFrame, 17, 0);
            renderer.addSprite(comboTimer, bonusTimer, flashTimer, 1, 0);
        } else if (levelIndex == 6) {
            renderer.addSprite(exitX, exitY, 286, 1, 0);
        }
    }

    private void updateScroll() {
        // Scripted scroll: each collisionMap row gives dx, dy, a tick count and a done flag. A row
        // moves 4 pixels per unit per tick, and a row already flagged done only counts down.
        if (autoPlay && hasPower) {
            crateCount++;
            if (collisionMap[cursorRow][3] == 0) {
                scrollX += collisionMap[cursorRow][0] * 4;
                scrollY += collisionMap[cursorRow][1] * 4;
                viewX += collisionMap[cursorRow][0] * 4;
                viewY += collisionMap[cursorRow][1] * 4;
            }

            // current step is done, go to the next one
            if (crateCount >= collisionMap[cursorRow][2]) {
                crateCount = 0;
                collisionMap[cursorRow][3] = 1;
                cursorRow++;
                // After the fourth row (rows 0 to 3), autoplay stops and message 6 is shown.
                if (cursorRow > 3) {
                    autoPlay = false;
                    hasPower = false;
                    setMessageText(6);
                    return;
                }
            }
        } else {
            if (camX > 0) {
                // camX is a speed in 1/256 pixel units, read as camX>>8. It grows by a shrinking
                // accel that never drops below 64, and it is capped at 2048, which is 8 pixels per
                // tick. It only grows once it is above 0.
                camX += accel;
                accel -= 64;
                if (accel < 64) {
                    accel = 64;
                }
            }
            
            if (camX > 2048) {
                camX = 2048;
            }

            // pull the view towards the falling player
            int dshakeX = 0, dshakeY = 0;
            if ((action == 15) || (action == 16) || (action == 19)) {
                // A quarter of the distance to the player is applied each tick, limited to 48
                // pixels. For example, a gap of 300 gives 75, clamped to 48.
                dshakeX = (playerX - viewX) >> 2;
                dshakeY = (playerY + baseY - viewY) >> 2;

                // clamp maximum scroll dshakeX
                dshakeX = dshakeX > 48 ? 48 : dshakeX;
                dshakeX = dshakeX < -48 ? -48 : dshakeX;

                // clamp maximum scroll dshakeY
                dshakeY = dshakeY > 48 ? 48 : dshakeY;
                dshakeY = dshakeY < -48 ? -48 : dshakeY;

                // clear input state
                clearInputState();
            }

            // ======= keyboard ========

            if (isRightKey() && !blockLeft) {
                // The map only scrolls once the cursor passes the screen middle (120) and stays
                // within mapWidth - 240. The cursor itself stops 12 pixels from the edges.
                scrollX = (viewX > (240 / 2)) && (scrollX < renderer.mapWidth - 240) ? (scrollX + (camX >> 8)) : scrollX;
                viewX = (viewX < renderer.mapWidth - 12) ? (viewX + (camX >> 8)) : viewX;
            }

            if (isLeftKey() && !blockRight) {
                scrollX = (viewX < renderer.mapWidth - (240 / 2)) && (scrollX > 0) ? (scrollX - (camX >> 8)) : scrollX;
                viewX = (viewX > 12) ? (viewX - (camX >> 8)) : viewX;
            }

            if (isUpKey() && !blockDown) {
                scrollY = (viewY < renderer.mapHeight - 160) && (scrollY > 0) ? (scrollY - (camX >> 8)) : scrollY;
                viewY = (viewY > 12) ? (viewY - (camX >> 8)) : viewY;
            }

            if (isDownKey() && !blockUp) {
                // The bottom margin grows to 60 when a bonus is active. The second assignment
                // clamps any overshoot from the last step.
                int bottomMargin = bonusActive2 ? 60 : 12;
                scrollY = (viewY > 160) && (scrollY < renderer.mapHeight - 320) ? (scrollY + (camX >> 8)) : scrollY;
                viewY = (viewY < renderer.mapHeight - bottomMargin - 1) ? (viewY + (camX >> 8)) : viewY;

                viewY = viewY > renderer.mapHeight - bottomMargin - 1 ? renderer.mapHeight - bottomMargin - 1 : viewY;
            }

            if (!canMoveDown) {
                scrollX += dshakeX;
                viewX += dshakeX;

                scrollY += dshakeY;
                viewY += dshakeY;
            }
        }
    }

    private void drawTargetPath() {
        // Once checkpointIndex2 passes itemType - 1, the previous row is used, so the final target
        // stays valid.
        targetTileX = spriteData[(checkpointIndex2 > itemType - 1 ? checkpointIndex2 - 1 : checkpointIndex2)][1];
        targetTileY = spriteData[(checkpointIndex2 > itemType - 1 ? checkpointIndex2 - 1 : checkpointIndex2)][2];
        fromX = viewX;
        fromY = viewY;

        // horizontal/vertical direction
        deltaX = targetTileX - fromX;
        deltaY = targetTileY - fromY;
        // The direction is computed every frame, but not all of it is used in drawing here.
        direction = directionCode(deltaX, deltaY);

        if (!fullscreen) {
            // draw the cursor
            if (!active2 || hintShown) {
                if (!bonusActive2 || (levelIndex != 0) || (checkpointIndex2 >= 3) || (!hintShown) || blockRight) {
                    renderer.addSprite(viewX, viewY, 5, 1, 0);
                } else {
                    int yFlash = checkpointIndex2 == 0
                            ? spriteData[checkpointIndex2][2] + 25
                            : spriteData[checkpointIndex2][2] - 25;
                    // random.nextInt() % 3 can be negative, so the jitter ranges from -2 to 2
                    // pixels.
                    renderer.addSprite(spriteData[checkpointIndex2][1] - 25 + random.nextInt() % 3, yFlash, 1, 1, 0);
                    renderer.addSprite(spriteData[checkpointIndex2][1] + renderer.tileData[spriteId][1] + random.nextInt() % 3, yFlash, 3, 1, 0);
                    renderer.addSprite(viewX, viewY, 4, 1, 0);
                }

            } else {
                renderer.addSprite(viewX, viewY, 4, 1, 0);
            }

            // draw the markers around the next checkpoint
            int idx = (checkpointIndex2 == 5) ? 8 : checkpointIndex2;
            idx = idx == 8 && spriteData[5][3] == 7 ? 6 : idx;

            if ((levelIndex == 0) && (!bonusActive2) && (spriteData[idx][3] == 0)) {
                int yTarget = idx == 0
                        ? spriteData[idx][2] + 25
                        : idx == 4 ? spriteData[idx][2] + 5 : (spriteData[idx][2] - 25);
                if (idx == 8) {
                    renderer.addSprite(45 + spriteData[idx][1] - 25 + random.nextInt() % 3, yTarget, 1, 1, 0);
                } else if (idx == 6) {
                    renderer.addSprite(spriteData[idx][1] + random.nextInt() % 3, yTarget, 1, 1, 0);
                } else if (idx == 7) {
                    renderer.addSprite(spriteData[idx][1] - 45 + random.nextInt() % 3, yTarget, 1, 1, 0);
                } else if (idx == 4) {
                    renderer.addSprite(spriteData[idx][1] - 10 + random.nextInt() % 3, yTarget, 1, 1, 0);
                } else {
                    renderer.addSprite(spriteData[idx][1] - 25 + random.nextInt() % 3, yTarget, 1, 1, 0);
                }

                if (idx == 4) {
                    renderer.addSprite(spriteData[idx][1] + 5 + renderer.tileData[65][1] + random.nextInt() % 3, yTarget, 3, 1, 0);
                } else if (idx == 8) {
                    renderer.addSprite(45 + spriteData[idx][1] + renderer.tileData[80][1] + random.nextInt() % 3, yTarget, 3, 1, 0);
                } else if (idx == 6) {
                    renderer.addSprite(spriteData[idx][1] + 25 + renderer.tileData[spriteId][1] + random.nextInt() % 3, yTarget, 3, 1, 0);
                } else if (idx == 7) {
                    renderer.addSprite(spriteData[idx][1] + 30 + renderer.tileData[spriteId][1] + random.nextInt() % 3, yTarget, 3, 1, 0);
                } else {
                    renderer.addSprite(spriteData[idx][1] + renderer.tileData[spriteId][1] + random.nextInt() % 3, yTarget, 3, 1, 0);
                }
            }

            // increment animation counter
            animTick = animTick > 20 ? (byte) 1 : ++animTick;
        }
    }

    // tile at a pixel position; 0xffff outside the map, 0xfffe above it
    private static int getTile(int x, int y) {
        // Tiles are 8x8 pixels, so x>>3 and y>>3 give the column and row, and the byte is masked
        // to 0..255. Example: (20, 17) with mapCols 40 reads mapData[2 + 2*40] = mapData[82]. The
        // bounds on x and on the bottom edge are checked before y < 0, so a point above the map
        // but off either side still gives 0xffff.
        return (x < 0 || x >= mapCols << 3 || y >= mapRows << 3) ? 0xffff : (y < 0) ? 0xfffe : renderer.mapData[(x >> 3) + (y >> 3) * mapCols] & 0xff;
    }

    private int getCollision(int px, int py) {
        int tile = getTile(px, py);
        try {
            if (tile == 0xffff || tile == 0xfffe) {
                return tile;
            } else {
                // Both out-of-map codes are passed through unchanged, so callers can tell them
                // apart from real collision classes. A tile beyond cachedData is caught below and
                // reported as 0.
                return cachedData[tile & 0x7fff];
            }
        } catch (Exception e) {
            return 0;
        }
    }

    // direction code 0..7, clockwise from up
    private static byte directionCode(int deltaX, int deltaY) {
        int d = -1;

        // diagonals
        if ((deltaX > 0) && (deltaY > 0)) {
            d = 3;
        } else if ((deltaX > 0) && (deltaY < 0)) {
            d = 1;
        } else if ((deltaX < 0) && (deltaY > 0)) {
            d = 5;
        } else if ((deltaX < 0) && (deltaY < 0)) {
            d = 7;
        }

        // straight lines
        if ((deltaX == 0) && (deltaY < 0)) {
            d = 0;
        } else if ((deltaX == 0) && (deltaY > 0)) {
            d = 4;
        } else if ((deltaX <= 0) && (deltaY == 0)) {
            d = 6;
        } else if ((deltaX > 0) && (deltaY == 0)) {
            d = 2;
        }

        // Returns -1 only when both deltas are 0. With deltaX 0 and deltaY 0 the straight-line
        // checks never match, because deltaY == 0 then requires deltaX <= 0 for code 6, and deltaX
        // 0 satisfies that. So a zero vector actually returns 6, not -1.
        return (byte) d;
    }

}
