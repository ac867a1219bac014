import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas implements Runnable {
    int state;
    int cameraX;
    int cameraY2;
    boolean paused;
    static Renderer renderer;
    public static int gameMode;
    public static boolean debugMode;
    private static int levelIndex;
    private static int scrollX;
    private static int scrollY;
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
    public byte exitFlag;
    short frameCounter;
    byte credits;
    public static byte cursorIndex;
    byte animPhase;
    byte animFrame;
    public static int lastKey;
    static boolean autoPlay;
    static byte animTick;
    short[] spriteState;
    short actionTimer;
    short actionState;
    int spriteId;
    short posX;
    short posY;
    boolean bossDefeated2;
    boolean canMoveDown;
    boolean hasKey;
    int actionCode;
    int animBase;
    boolean carrying;
    int cycleTimer;
    boolean flagX;
    boolean flagY;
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
    boolean blocked2;
    boolean creditsOpen;
    byte attackPhase;
    boolean grabbing;
    int actionFrame;
    boolean active2;
    private static short[] levelOffsets;
    private static short[][] spriteData;

    /**
     * Runs one walker object each frame: input, timers, player triggers, then drawing. Its state
     * is written back to spriteState so it carries over to the next frame.
     */
    private void updateWalker() {

            boolean onScreen = isOnScreen(viewX, viewY);
            spriteId = 164;
            animBase = 169;

            // The cycle counter runs from 0 up to 101, then restarts at 0.
            if (cycleTimer++ > 100) {
                cycleTimer = 0;
            }

            if (actionState == 0) {
                if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                    if (isFireKey() && !flagX) {
                        actionState = 1;
                        actionCode = 6;
                        actionTimer = 0;
                    } else if (!flagX) {
                        active2 = false;
                    }

                    if (!flagX) {
                        // The sprite uses its second frame only while animTick is above 10, giving
                        // a two-frame blink.
                        spriteId += animTick > 10 ? 1 : 0;
                    }

                    // animTick counts 0..21 and then wraps to 0. It is shared by every object
                    // because it is static.
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }

                if (autoPlay && debugMode) {
                    if (!flagX) {
                        spriteId += animTick > 10 ? 1 : 0;
                    }

                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }
            } else {
                // During the action the frame advances every two ticks. Ticks 0..7 give offsets 1,
                // 1, 2, 2, 3, 3, 4, 4.
                spriteId = spriteId + 1 + actionTimer / 2;
                // The test uses the value before the increment, so the action lasts 8 ticks. The
                // inner test always holds because the timer is then 8.
                if (actionTimer++ == 7) {
                    if (actionTimer > 3) {
                        flagX = true;
                        cycleTimer = 0;
                        actionTimer = 0;
                    }

                    actionState = 0;
                }
            }

            byte blink = 0;
            if (!flagX) {
                // blink steps through 0..3 every 10 ticks; for example, a cycleTimer of 35 gives
                // 3.
                blink = (byte) (cycleTimer / 10 % 4);
            } else {
                // While the player stands in the trigger zone, the counter is held at about 40, so
                // the lit phase does not run out.
                if (flagY && cycleTimer > 40) {
                    --cycleTimer;
                }

                if (cycleTimer < 40) {
                    // animBase moves one frame per 10 ticks; for example, a cycleTimer of 25 gives
                    // 169 + 1 + 2 = 172.
                    animBase = animBase + 1 + cycleTimer / 10;
                } else if (cycleTimer >= 40 && cycleTimer < 99) {
                    animBase += 4;
                } else {
                    animBase += 4;
                    // flagX clears only once the counter reaches 99 or more, which re-enables the
                    // fire key.
                    flagX = false;
                }
            }

            // The player's probe is a 5x5 box just above and left of the feet point (playerX,
            // playerY + baseY).
            if (overlapsRect(285, 308, 40, 20, playerX - 5, playerY + baseY - 5, 5, 5)) {
                flagY = true;
                if (!flagX && action != 16) {
                    action = 16;
                    if (gameMode == 2) {
                        playMidi(5, 1);
                    }
                }

                // Checkpoint numbers are stored relative to the level's offset. This step advances
                // only when the player is exactly at checkpoint 26.
                if (checkpointIndex2 == 26 - levelOffsets[levelIndex]) {
                    action = spriteData[checkpointIndex2][8];
                    ++checkpointIndex2;
                }
            } else {
                flagY = false;
            }

            spriteState[4] = actionTimer;
            spriteState[3] = actionState;
            // Logic and state updates run even when off screen; only the drawing below is skipped.
            if (!onScreen) {
                return;
            }

            // Depending on blink, the overlay is drawn either before or after the base sprite,
            // which changes which one appears on top.
            if (blink > 0 && !flagX && cycleTimer < 40) {
                renderer.addSprite(posX, posY + 69, 174 + blink, 1, 0);
            }
            renderer.addSprite(posX, posY + 69, animBase, 1, 0);
            if (blink == 0 && !flagX && cycleTimer < 40) {
                renderer.addSprite(posX, posY + 69, 174 + blink, 1, 0);
            }
           renderer.addSprite(posX, posY, spriteId, 1, 0);

            }

    /**
     * Runs the roller. A fire press lifts it for 61 ticks, and while carrying it moves the player
     * along.
     */
    private void updateRoller() {

            spriteId = 180;
            boolean onScreen = isOnScreen(viewX, viewY);
            // A hit only counts while the roller is idle. It blocks starting the action when the
            // player is already in the small box beside it.
            int hit = overlapsRect((int) posX - renderer.tileData[spriteId][3] - 10, (int) posY - renderer.tileData[spriteId][4] - 5, 10, 10, playerX - 5, playerY + baseY - 5, 5, 5) && actionState == 0 ? 1 : 0;
            if (actionState == 0) {
                if (isPointerInside((int) posX - renderer.tileData[spriteId][3], (int) posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                    // Both halves reduce to the same rule: fire pressed, not already attacking,
                    // and the player left of x = 380.
                    if (isFireKey() && !attacking && !flagW && playerX < 380 || isFireKey() && !attacking && flagW && playerX < 380) {
                        if (hit == 0) {
                            actionState = 1;
                            actionCode = 6;
                            attacking = true;
                            actionTimer = 0;
                        }
                    } else {
                        active2 = false;
                    }

                    spriteId += animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }

                if (autoPlay && debugMode) {
                    spriteId += animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }
            } else {
                // While carrying, the player is moved with the roller, 3 right and 6 up per tick.
                if (carrying) {
                    playerX += 3;
                    playerY -= 6;
                }

                // rises during the first ticks, sinks back near the end
                if (actionTimer < 10) {
                    ++posX;
                    posY -= 6;
                } else if (actionTimer > 50) {
                    --posX;
                    posY += 6;
                }

                // The action lasts 61 ticks. Over ticks 0..9 posX gains 10 and posY loses 60, and
                // ticks 51..60 undo this exactly, so the roller returns to its start.
                if (actionTimer++ == 60) {
                    actionState = 0;
                    attacking = false;
                    actionTimer = 0;
                    flagV = false;
                }

            }

            // flagV is set only after the rise (timer above 10) and only at checkpoint 27.
            if (overlapsRect(345, 312, 15, 56, playerX - 5, playerY + baseY - 5, 5, 5) && actionTimer > 10 && checkpointIndex2 == 27 - levelOffsets[levelIndex]) {
                flagV = true;
            }

            // Only the top half of the sprite's height counts for contact.
            if (overlapsRect((int) posX - renderer.tileData[spriteId][3], (int) posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2] >> 1, playerX - 5, playerY + baseY - 5, 5, 5) && action != 15) {
                flagW = true;
                // Picking up advances the checkpoint, so this fires once per pass.
                if (attacking && checkpointIndex2 == 27 - levelOffsets[levelIndex] && action != 3) {
                    actionFrame = 0;
                    action = spriteData[checkpointIndex2][8];
                    ++checkpointIndex2;
                    carrying = true;
                }
            } else {
                flagW = false;
                // Leaving the roller at the far right below y = 250 ends the attempt. Tiles 222
                // and 223 count as success.
                if (playerY > 250 && playerX > 420 && action != 16) {
                    if (hitCode != 222 && hitCode != 223) {
                        action = 15;
                    } else {
                        action = 16;
                        if (gameMode == 2) {
                            playMidi(5, 1);
                        }
                    }
                }
            }

            if (checkpointIndex2 == 28 - levelOffsets[levelIndex]) {
                if (action == 3 && floorType == 1) {
                    action = spriteData[checkpointIndex2][5];
                    carrying = false;
                } else if (action == 1 && floorType == 0) {
                    action = 15;
                }

                if (hasKey) {
                    actionCode = 4;
                    action = spriteData[checkpointIndex2][8];
                    // This rewrites fields 6 and 7 of the checkpoint just passed, changing its
                    // stored values for later use.
                    spriteData[checkpointIndex2 - 1][6] = -2;
                    spriteData[checkpointIndex2 - 1][7] = 5;
                }
            }

            if (flagV) {
                if (hitCode == 0) {
                    action = 16;
                    if (gameMode == 2) {
                        playMidi(5, 1);
                    }
                } else if (action != 16) {
                    action = 15;
                }
            }


            if (onScreen) {
                renderer.addSprite(posX, posY, spriteId, 1, 0);
                renderer.addPrimitive(255, 67, 65, 99, 0);
                renderer.addPrimitive(posX, posY - 4, 480, 340, 1);
                renderer.addPrimitive(posX, posY + 5, 480, 345, 1);
                renderer.addPrimitive(255, 149, 165, 199, 0);

                // Draws 8 horizontal lines whose colour argument cycles through 341, 342, 343.
                for (int i = 1; i < 9; ++i) {
                    renderer.addPrimitive(posX, posY - 4 + i, 480, 341 + i % 3, 1);
                }
            }

            // posX and posY are saved too, because this object moves and must resume from where it
            // stopped.
            spriteState[4] = (short) actionTimer;
            spriteState[3] = actionState;
            spriteState[1] = posX;
            spriteState[2] = posY;


    }

    /**
     * Runs the trolley puzzle. A three-row step table moves a marker while the player waits, and
     * reaching the target range allows the drop.
     */
    private void updateTrolley() {
            spriteId = 183;
            boolean onScreen = isOnScreen(viewX, viewY);
            hitCode = getTile(playerX, playerY + baseY);
            floorType = getCollision(playerX, playerY + baseY);
            // cursorCol is a byte; it resets past 126 before it can overflow.
            if (cursorCol++ > 126) {
                cursorCol = 0;
            }

            if (actionState == 0) {
                if (isPointerInside((int) posX - renderer.tileData[spriteId][3], (int) posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]) && !dropping) {
                    if (isFireKey()) {
                        actionState = 1;
                        actionCode = 8;
                        actionTimer = 0;
                        dropping = true;
                    } else {
                        active2 = false;
                    }

                    spriteId += animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }

                if (autoPlay && debugMode) {
                    spriteId += animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }
            } else if (actionTimer++ == 60) {
                actionState = 0;
            }

            // each table row holds: x step, y step, step count, active flag
            if (!canSave && !autoPlay && jumpTable[cursorRow2][3] == 1 && cursorCol % 2 == 0 && cursorRow2 < 3) {
                gravity2 += jumpTable[cursorRow2][0];
                fallSpeed += jumpTable[cursorRow2][1];
                ++cursorLayer;
                // Because the test is "greater than", a row runs for its count plus one steps.
                if (cursorLayer > jumpTable[cursorRow2][2]) {
                    jumpTable[cursorRow2][3] = 0;
                    cursorLayer = 0;
                    ++cursorRow2;
                    // After the third row the sequence is finished. cursorCol restarts at 0 to
                    // time the ending animation.
                    if (cursorRow2 > 2) {
                        done = true;
                        cursorCol = 0;
                    }
                }
            }

            // Saving is allowed only when gravity2 lies between -94 and -76 and there is no
            // vertical offset.
            if (gravity2 < -75 && gravity2 > -95 && fallSpeed == 0 && dropping) {
                canSave = true;
            }

            if (onScreen) {
                renderer.addSprite(150, 312, 192, 1, 0);
                if (dropping) {
                    renderer.addSprite(144, 312, 193, 1, 0);
                } else {
                    renderer.addSprite(posX, posY, spriteId, 1, 0);
                }

                if (!done) {
                    renderer.addSprite(67, 315, 187, 1, 0);
                }

                renderer.addPrimitive(255, 0, 0, 0, 0);

                for (int i = 0; i < 6; ++i) {
                    renderer.addPrimitive(190 + i, 353 - i, 210 - i, 353 - i, 1);
                }

                if (!done) {
                    // The clip height grows as fallSpeed changes, revealing part of sprite 188.
                    // The full 240x320 view clip is restored right after.
                    renderer.addClip(88, 303, 20, 45 + fallSpeed, 1);
                    renderer.addSprite(88, 303, 188, 1, 0);
                    renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
                    if (fallSpeed == 0 && gravity2 > -86) {
                        renderer.addClip(108, 344, 84 + gravity2, 6, 1);
                        renderer.addSprite(108, 345, 189, 1, 0);
                        renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
                    }
                }

                renderer.addPrimitive(255, 0, 0, 0, 0);

                // fallSpeed is zero or negative here, so the count is positive; for example, -21
                // gives 3 lines.
                for (int i = 0; i < fallSpeed * -1 / 7; ++i) {
                    renderer.addPrimitive(98 + i, 353 - i, 118 - i, 353 - i, 1);
                }

                if (!done && !autoPlay && !canSave) {
                    renderer.addSprite(194 + gravity2, 345 + fallSpeed, 185 + cursorCol % 2, 1, 0);
                }

                if (done) {
                    // After done, frames 0..3 show sprite 190 and 4..6 show 191; at 7 the level is
                    // won.
                    if (cursorCol < 7) {
                        renderer.addSprite(posX + 20, posY + 26, 190 + cursorCol / 4, 1, 0);
                        renderer.addSprite(posX + 20, posY + 26, 190 + cursorCol / 4, 1, 4);
                    } else {
                        action = 16;
                        if (gameMode == 2) {
                            playMidi(5, 1);
                        }
                    }

                    if (cursorCol > 4) {
                        bossDefeated2 = true;
                    }
                }

                renderer.addPrimitive(255, 0, 0, 0, 0);
                // Mode 9 primitives bracket the four marker lines, switching a draw setting on and
                // back off.
                renderer.addPrimitive(1, 0, 0, 0, 9);
                renderer.addPrimitive(194, 352, 194 + gravity2, 352, 1);
                renderer.addPrimitive(194, 352, 195 + gravity2, 352, 1);
                renderer.addPrimitive(196, 353, 196 + gravity2, 353, 1);
                renderer.addPrimitive(196, 353, 197 + gravity2, 353, 1);
                renderer.addPrimitive(0, 0, 0, 0, 9);
                if (actionState == 1) {
                    renderer.addSprite(130, 331, 194, 1, 0);

                    renderer.addSprite(119, 352, 195 + actionTimer % 2, 1, 0);

                }
            }

            spriteState[4] = (short) actionTimer;
            spriteState[3] = actionState;
        }

    /**
     * Runs the platform piece. A fire press starts an 81-tick action, and standing on the pad long
     * enough wins.
     */
    private void updatePlatformer() {
        spriteId = 197;

        animBase = 201;
        boolean onScreen = isOnScreen(viewX, viewY);
        this.hitCode = getTile(playerX, playerY + baseY);
        this.floorType = getCollision(playerX, playerY + baseY);

        if (actionState == 0) {
            if (isPointerInside((int) posX - renderer.tileData[spriteId][3], (int) posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                // A fire press is ignored while bounce is above zero.
                if (isFireKey() && bounce <= 0) {
                    actionState = 1;
                    actionCode = 2;
                    actionTimer = 0;
                } else {
                    active2 = false;
                }


                if (!inMenu) {
                    spriteId += animTick > 10 ? 1 : 0;
                    animBase = 201;
                } else {
                    spriteId += 0;
                    animBase = animTick > 10 ? 199 : 201;
                }


                this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
            }

            if (inMenu) {
                spriteId += 0;
                animBase = animTick > 10 ? 199 : 201;
            }

            if (autoPlay && debugMode) {
                if (!inMenu) {
                    spriteId += animTick > 10 ? 1 : 0;
                    animBase = 201;
                } else {
                    spriteId += 0;
                    animBase = bounce % 3 == 0 ? 199 : 201;
                }

                animTick = animTick > 20 ? (byte) 0 : ++animTick;
            }

            if (inMenu) {
                spriteId += 0;
                animBase = animTick > 10 ? 199 : 201;
            }
        } else {
            spriteId += 3;
            animBase = 201;
            // While the player is on the pad, the timer is pulled back to 40 each time it passes
            // 50, holding the action open.
            if (inMenu && actionTimer > 50) {
                actionTimer = 40;
            }

            // The action ends after 81 ticks unless it is held as above.
            if (actionTimer++ == 80) {
                actionState = 0;
            }
        }

        // Landing in this box while in action 8 returns the player to action 1, nudged 3 down.
        if (overlapsRect(145, 292, 20, 15, playerX - 5, playerY + baseY - 5, 5, 5) && action == 8) {
            action = 1;
            playerY += 3;
        }

        // Touching this box at checkpoint 29 starts action 8 and rewrites fields 6 and 7 of that
        // checkpoint.
        if (overlapsRect(125, 308, 10, 10, playerX - 5, playerY + baseY - 5, 5, 5) && checkpointIndex2 == 29 - levelOffsets[levelIndex]) {
            actionFrame = 0;
            action = 8;
            ++checkpointIndex2;
            spriteData[checkpointIndex2 - 1][6] = 10;
            spriteData[checkpointIndex2 - 1][7] = 8;
        }

        // inMenu is recomputed here, after the animation above has used the previous frame's
        // value.
        inMenu = overlapsRect(210, 290, 30, 10, playerX - 5, playerY + baseY - 5, 5, 5);
        if (inMenu) {
            // bounce counts frames spent on the pad. It never resets in this method.
            ++bounce;
        }

        if (inMenu) {
            if (actionState == 1 && checkpointIndex2 == 30 - levelOffsets[levelIndex]) {
                ++checkpointIndex2;
            } else if (actionState == 0 && bounce > 30 && action != 16) {
                action = 16;
                if (gameMode == 2) {
                    playMidi(5, 1);
                }
            }
        }

        
        if (onScreen) {
            if (actionState == 0) {
                renderer.addSprite(posX, posY, spriteId, 1, 0);
            }

            renderer.addSprite(160, 283, animBase, 1, 0);
            if (actionState == 1) {
                renderer.addSprite(posX, posY + 12, spriteId, 1, 0);
            }


        }
        

        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }

    /**
     * Runs the crawler. While it blocks the player, its action timer is held near the start.
     */
    private void updateCrawler() {
        this.spriteId = 203;
        boolean onScreen = isOnScreen(viewX, viewY);
        this.hitCode = getTile(playerX, playerY + baseY);
        this.floorType = getCollision(playerX, playerY + baseY);

        if (this.actionState == 0) {
            if (isPointerInside((int) this.posX - renderer.tileData[this.spriteId][3], (int) this.posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2])) {
                if (isFireKey() && !this.blocked2) {
                    this.actionState = 1;
                    this.actionCode = 2;
                    this.actionTimer = 0;
                } else {
                    this.active2 = false;
                }


                this.spriteId += this.animTick > 10 ? 1 : 0;

                this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
            }

            if (autoPlay && debugMode) {
                this.spriteId += this.animTick > 10 ? 1 : 0;
                this.animTick = this.animTick > 20 ? (byte) 0 : ++this.animTick;
            }
        } else {
            // Frame offset 3 is used for ticks 4..76, and offset 2 at either end of the action.
            if (this.actionTimer >= 4 && this.actionTimer <= 76) {
                if (this.actionTimer >= 4 && this.actionTimer <= 76) {
                    this.spriteId += 3;
                }
            } else {
                this.spriteId += 2;
            }


            // While blocked, the timer stays at 5..6, so the action cannot finish.
            if (this.blocked2 && this.actionTimer > 5) {
                --this.actionTimer;
            }

            if (this.actionTimer++ == 80) {
                this.actionState = 0;
            }
        }

        // The extra "action != 1" test is always true once action is 8.
        if (action == 8 && checkpointIndex2 == 31 - levelOffsets[levelIndex] && action != 1) {
            action = 15;
        }

        if (action == 9 && floorType == 1 && checkpointIndex2 == 32 - levelOffsets[levelIndex] && action != 15) {
            action = 1;
        }

        // The player probe here is 5 wide and 8 tall, and the crawler's box is 10 narrower than
        // its sprite.
        if (overlapsRect((int) posX - renderer.tileData[this.spriteId][3], (int) posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1] - 10, renderer.tileData[this.spriteId][2], playerX - 5, playerY + baseY - 5, 5, 8)) {
            blocked2 = true;
            if (checkpointIndex2 == 31 - levelOffsets[levelIndex]) {
                // Idle contact starts action 8 and active contact starts action 9. Each rewrites
                // fields 6 and 7 of the current checkpoint.
                if (actionState == 0 && action != 8) {
                    action = 8;
                    spriteData[checkpointIndex2 - 1][6] = 6;
                    spriteData[checkpointIndex2 - 1][7] = 5;
                } else if (actionState == 1 && action != 9) {
                    ++checkpointIndex2;
                    action = 9;
                    spriteData[checkpointIndex2 - 1][6] = 5;
                    spriteData[checkpointIndex2 - 1][7] = 5;
                }
            }
        } else {
            blocked2 = false;
        }


        if (onScreen) {
            renderer.addSprite(posX - 17, posY + 62, 202, 1, 0);
            renderer.addSprite(posX, posY, this.spriteId, 1, 0);
        }


        this.spriteState[4] = (short) this.actionTimer;
        this.spriteState[3] = this.actionState;

    }

    /**
     * Runs the drifter, which opens a closing sequence: it pans the view to the player and then
     * wins.
     */
    private void updateDrifter() {
                this.spriteId = 211;
                boolean onScreen = isOnScreen(viewX, viewY);
                this.hitCode = getTile(playerX, playerY + baseY);
                this.floorType = getCollision(playerX, playerY + baseY);
                // spriteState[0] holds this object's own checkpoint number before the level offset
                // is applied.
                if (this.floorType == 0 && (action == 0 || action == 1) && checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex]) {
                    action = 15;
                }

                if (this.actionState == 0) {
                    if (isPointerInside((int) this.posX - renderer.tileData[this.spriteId][3], (int) this.posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2])) {
                        if (isFireKey() && !this.creditsOpen) {
                            this.actionState = 1;
                            this.actionCode = 7;
                            this.actionTimer = 0;
                        } else {
                            this.active2 = false;
                        }

                        this.spriteId += this.animTick > 10 ? 1 : 0;
                        this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
                    }

                    if (autoPlay && debugMode) {
                        this.spriteId += this.animTick > 10 ? 1 : 0;
                        this.animTick = this.animTick > 20 ? (byte) 0 : ++this.animTick;
                    }
                } else {
                    this.spriteId += 2;
                }

                // Reaching this box at checkpoint 32 advances the checkpoint once and opens the
                // sequence.
                if (overlapsRect(425, 308, 20, 10, playerX - 5, playerY + baseY - 5, 5, 5) && checkpointIndex2 == 32 - levelOffsets[levelIndex] && !this.creditsOpen) {
                    ++checkpointIndex2;
                    this.creditsOpen = true;
                }

                int i = 0;
                if (overlapsRect(432, 178, 60, 8, playerX - 5, playerY + baseY - 5, 5, 5)) {
                   if(this.creditsOpen) {
                    action = 0;
                }
                }
                if (overlapsRect(380, 180, 10, 10, playerX - 5, playerY + baseY - 5, 5, 5)) {
                   if(this.creditsOpen) {
                    this.creditsOpen = false;
                }
                }
                
                if (this.creditsOpen) {
                    ++this.actionTimer;
                    if (this.actionState == 1) {
                        if (action == 1) {
                            action = 8;
                            spriteData[checkpointIndex2 - 1][6] = 4;
                            spriteData[checkpointIndex2 - 1][7] = 10;
                        }
                    } else {
                        // i picks the overlay frame: 1 for ticks 1..4 and 10..14, 2 for 6..9, and
                        // 0 otherwise, including tick 5.
                        if (this.actionTimer > 0 && this.actionTimer < 5 || this.actionTimer >= 10 && this.actionTimer < 15) {
                            i = 1;
                        } else if (this.actionTimer > 5 && this.actionTimer < 10) {
                            i = 2;
                        }

                        // The level is won from tick 12 on; panning stops after tick 7.
                        if (this.actionTimer > 11) {
                            action = 16;
                            if (gameMode == 2) {
                                playMidi(5, 1);
                            }
                        }
                        if (this.actionTimer > 7) {
                            this.bossDefeated2 = true;
                        } else {
                            int startX = 0;
                            int startY = 0;
                            // move the view a quarter of the way toward the player, at most 48 per step
                            int stepX = playerX - this.viewX >> 2;
                            int stepY = (playerY + this.baseY - this.viewY) - 0 >> 2;
                            if (stepX > 48) {
                                stepX = 48;
                            }

                            if (stepX < -48) {
                                stepX = -48;
                            }

                            if (stepY > 48) {
                                stepY = 48;
                            }

                            if (stepY < -48) {
                                stepY = -48;
                            }

                            // The static scroll and the view move together so both stay in step.
                            scrollX += stepX;
                            this.viewX += stepX;
                            scrollY += stepY;
                            this.viewY += stepY;
                        }
                    }
                }

                if (onScreen) {
                    renderer.addSprite(posX, posY, spriteId, 1, 0);
                    renderer.addSprite(posX - 14, posY + 31 - 8, 208 + i, 1, 0);
                    renderer.addSprite(posX + 26, posY + 54 - 8, 207, 1, 0);
                    if (this.actionState == 0) {
                        renderer.addSprite(posX + 12, posY - 13 - 8, 216, 1, 0);
                        renderer.addSprite(posX + 14, posY - 35 - 8, 214, 1, 0);
                        renderer.addSprite(posX + 20, posY - 35 - 8 - 30, 214, 1, 0);
                        
                    } else {
                        renderer.addSprite(posX + 20, posY - 90, 214, 1, 0);
                        renderer.addSprite(posX + 12 - 17, posY + 14, 217, 1, 0);
                        renderer.addSprite(posX + 14 - 13, posY - 11, 215, 1, 0);
                        renderer.addSprite(posX + 35 - 13, posY - 11 - 38, 215, 1, 0);
                    }

                    
                }

                
                this.spriteState[4] = (short) this.actionTimer;
                this.spriteState[3] = this.actionState;
        }

    /**
     * Runs the spinner. A fire press lowers it to grab the player, and a grab holds it lowered.
     */
    private void updateSpinner() {
            this.spriteId = 218;
            boolean onScreen = isOnScreen(viewX, viewY);
            this.hitCode = getTile(playerX, playerY + baseY);
            this.floorType = getCollision(playerX, playerY + baseY);
            // Falling off the floor fails the attempt, unless the sequence is open or the player
            // is grabbed.
            if (this.floorType == 0 && (action == 0 || action == 1) && checkpointIndex2 == spriteState[0] - levelOffsets[levelIndex] && !creditsOpen && !grabbing) {
                action = 15;
            }

            if (this.actionState == 0) {
                if (isPointerInside((int) this.posX - renderer.tileData[this.spriteId][3], (int) this.posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2])) {
                    if (isFireKey()) {
                        this.actionState = 1;
                        this.actionCode = 2;
                        this.actionTimer = 0;
                    } else {
                        this.active2 = false;
                    }


                    this.spriteId += this.animTick > 10 ? 1 : 0;
                    this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
                }

                if (autoPlay && debugMode) {
                    this.spriteId += this.animTick > 10 ? 1 : 0;
                    this.animTick = this.animTick > 20 ? (byte) 0 : ++this.animTick;
                }
            } else {
                // drops down at the start of the action and climbs back at the end
                if (this.actionTimer < 10) {
                    // attackPhase grows by 60 over ticks 0..9 and shrinks by 60 over ticks 71..80,
                    // ending where it began.
                    this.attackPhase = (byte) (this.attackPhase + 6);
                } else if (this.actionTimer > 70) {
                    this.attackPhase = (byte) (this.attackPhase - 6);
                }

                // While grabbing, the timer is held between 10 and 70, keeping the spinner
                // lowered.
                if (this.grabbing && this.actionTimer > 10 && this.actionTimer < 70) {
                    --this.actionTimer;
                }

                if (this.actionTimer++ == 80) {
                    this.actionState = 0;
                }
            }

            // The contact box moves down with attackPhase, so only the lowered spinner can grab.
            if (overlapsRect((int) this.posX - renderer.tileData[this.spriteId][3], (int) this.posY - renderer.tileData[this.spriteId][4] + this.attackPhase, renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2], playerX - 5, playerY + baseY - 5, 5, 5)) {
                // A grab happens once, at checkpoint 33, and advances to 34.
                if (checkpointIndex2 == 33 - levelOffsets[levelIndex]) {
                    this.grabbing = true;
                    ++checkpointIndex2;
                }
            } else if (this.grabbing && checkpointIndex2 == 34 - levelOffsets[levelIndex]) {
                this.grabbing = false;
            }


            if (onScreen) {
                renderer.addPrimitive(255, 198, 100, 109, 0);
                // Two vertical lines join the mount to the spinner; they lengthen as attackPhase
                // grows.
                renderer.addPrimitive((int) this.posX - 10 + 1, (int) this.posY - 26, (int) this.posX - 10 + 1, (int) this.posY - 8 + attackPhase, 1);
                renderer.addPrimitive((int) this.posX - 10 + 9, (int) this.posY - 26, (int) this.posX - 10 + 9, (int) this.posY - 8 + attackPhase, 1);
                renderer.addSprite((int) this.posX - 10, (int) this.posY - 30, 220, 1, 0);
                renderer.addSprite(posX, posY + this.attackPhase, this.spriteId, 1, 0);
            }

            

            this.spriteState[4] = (short) this.actionTimer;
            this.spriteState[3] = this.actionState;
        }
    }
