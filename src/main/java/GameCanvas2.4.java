import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas implements Runnable {
    int state;
    int cameraX;
    int cameraY2;
    boolean paused;
    boolean hasScrollDown;
    static SceneLayer renderer;
    private static GameScreen gameState;
    public static int screenId;
    public static int screenHeight;
    public static Random random;
    public static int gameMode;
    public static boolean debugMode;
    boolean hintsEnabled;
    boolean extraPressed;
    boolean backPressed;
    private static int levelIndex;
    private static int scrollX;
    private static int scrollY;
    public int accel;
    byte[] animData;
    byte animIndex;
    public static String[][][] textTable;
    short frameCounter;
    byte credits;
    public static byte cursorIndex;
    private static int countdown2;
    byte animPhase;
    byte animFrame;
    public static int yOffset;
    public byte blinkTimer;
    int fadeTimer;
    int animFrame2;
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
    short[] spriteState;
    int spriteId;
    int actionFrame;
    boolean bonusActive2;
    short[][] collisionMap;
    public static byte lastKey2;
    int bestScore;
    int cellHeight;
    private static short[][] spriteData;
    private int chunkIndex;

    /**
     * Any exception while building a frame is swallowed, so a missing text entry only leaves that
     * frame partly drawn.
     */
    private void paintScreen() {
        try {
            this.hintsEnabled = gameState.keyStates[8];
            this.extraPressed = gameState.keyStates[13];
            this.backPressed = gameState.keyStates[14];
            handleMenuInput();
            // Screens 17 to 20 get a frame drawn with two filled primitives, a full-size one and
            // one pixel smaller, instead of the usual background effects.
            if (screenId == 17 || screenId == 18 || screenId == 19 || screenId == 20) {
                renderer.addPrimitive(255, 0, 0, 102, 0);
                renderer.addPrimitive(renderer.cameraX, renderer.cameraY, 240, 320, 5);
                renderer.addPrimitive(255, 254, 254, 254, 0);
                renderer.addPrimitive(renderer.cameraX, renderer.cameraY, 239, 319, 4);
            } else {
                drawEffects();
            }
            int i3;
            int i4;
            if (screenId == 5 || screenId == 6 || screenId == 7) {
                drawScrollList(textTable[screenId][0], 8, 100);
            } else {
                if (screenId == 11) {
                    drawScoreList(lastKey2);
                } else {
                    if (screenId == 1 || screenId == 2 || screenId == 3 || screenId == 8 || screenId == 0) {
                        drawMenu(textTable[screenId]);
                    } else {
                        if (screenId == 15) {
                            drawText(textTable[9][32][0], 120, 150, 1, 17);
                            drawText(new StringBuffer().append("").append(this.credits).toString(), 120, 180, 1, 17);
                        } else {
                            if (screenId == 22) {
                                // levels 3 to 6 are numbered in reverse order on this screen
                                i4 = levelIndex;
                                if (levelIndex == 6) {
                                    i3 = 3;
                                    i4 = i3;
                                } else {
                                    if (levelIndex == 3) {
                                        i4 = 6;
                                    } else {
                                        if (levelIndex == 4) {
                                            i4 = 5;
                                        } else {
                                            if (levelIndex == 5) {
                                                i4 = 4;
                                            }
                                        }
                                    }
                                }
                                drawText(new StringBuffer().append(textTable[9][50][0]).append("  ").append(i4).toString(), 120, 45, 0, 17);
                                drawText(textTable[9][51][0], 120, 65, 0, 17);
                                drawText(textTable[9][49][0], 120, 90, 0, 17);
                                for (byte b = 0; b < textTable[9][54].length; b = (byte) (b + 1)) {
                                    drawText(textTable[9][54][b], 120, 120 + (19 * b), 0, 17);
                                }
                                drawText(textTable[9][28][0], 25, 200, 0, 36);
                                drawText("1000", 215, 200, 0, 40);
                                drawText(textTable[9][53][0], 25, 220, 0, 36);
                                drawText(new StringBuffer().append("").append(this.credits * 100).toString(), 215, 220, 0, 40);
                                drawText("-------------------------------------", 25, 230, 0, 36);
                                drawText(textTable[9][30][0], 25, 240, 0, 36);
                                drawText(new StringBuffer().append("").append(this.bestScore).toString(), 215, 240, 0, 40);
                            }
                            else {
                                if (screenId == 24) {
                                    if (this.frameCounter % 2 == 0 && this.animFrame++ > 6) {
                                        this.animFrame = 0;
                                    }
                                    renderer.addImage(renderer.cameraX, renderer.cameraY, 5, 20, 0);
                                    if (this.animFrame > 1) {
                                        renderer.addSprite(renderer.cameraX + 110 + (this.animFrame * 2), renderer.cameraY + 145 - (this.animFrame * 2), 290, 1, 0);
                                        renderer.addSprite(renderer.cameraX + 110 + (this.animFrame * 4), renderer.cameraY + 137 - (this.animFrame * 4), 291, 1, 0);
                                        renderer.addSprite(renderer.cameraX + 110 + (this.animFrame * 6), renderer.cameraY + 129 - (this.animFrame * 6), 292, 1, 0);
                                    }
                                    for (byte b2 = 0; b2 < textTable[9][57].length; b2 = (byte) (b2 + 1)) {
                                        drawText(textTable[9][57][b2], 120, 15 + (b2 * 19), 1, 17);
                                    }
                                    for (byte b3 = 0; b3 < textTable[9][58].length; b3 = (byte) (b3 + 1)) {
                                        drawText(textTable[9][58][b3], 120, 27 + (b3 * 19) + 8, 1, 17);
                                    }
                                    return;
                                }
                                if (screenId == 17) {
                                    i4 = 33;
                                    int i5 = 0;
                                    // Skips cameraX lines ahead through text block 33, then on
                                    // into block 34 once block 33 runs out, so cameraX works as
                                    // the scroll position in lines.
                                    for (int i6 = 0; i6 < this.cameraX; i6++) {
                                        i5++;
                                        if (i5 >= textTable[9][i4].length) {
                                            i5 = 0;
                                            i4 = 34;
                                        }
                                    }
                                    for (int i7 = 0; i7 < 5; i7++) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][i5]).toString(), 120, 50 + (19 * i7), 1, 17);
                                        i5++;
                                        if (i5 >= textTable[9][i4].length) {
                                            i5 = 0;
                                            i4 = 34;
                                        }
                                    }
                                    if (this.frameCounter % 10 == 0) {
                                        this.actionFrame = this.actionFrame < 8 ? this.actionFrame + 1 : 0;
                                    }
                                    renderer.addSprite(185, 172, 10 + this.actionFrame, 0, 0);
                                    int i8 = 190;
                                    // Lines are added 19 pixels apart while the next line's top
                                    // stays 30 pixels above the 320-pixel bottom, which leaves
                                    // room for the scroll arrows.
                                    while (i8 + 30 < 320) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][i5]).toString(), 120, i8, 1, 17);
                                        i8 += 19;
                                        i5++;
                                        if (i5 >= textTable[9][i4].length) {
                                            break;
                                        }
                                    }
                                    // The up arrow shows whenever the text is scrolled at all, and
                                    // the down arrow only while lines remain unshown in the
                                    // current block.
                                    this.paused = this.cameraX != 0;
                                    this.hasScrollDown = i5 < textTable[9][i4].length;
                                    if (this.paused) {
                                        Object obj = null;
                                        long j = 0;
                                        Object obj2 = null;
                                        // currentTime() % 2 moves the arrow back and forth by one
                                        // pixel so it flickers between two positions.
                                        int currentTime = 120 + ((int) (currentTime() % 2));
                                        Object obj3 = null;
                                        long j2 = 0;
                                        Object obj4 = null;
                                        currentTime();
                                        renderer.addSprite((renderer.cameraX + currentTime) - 5, renderer.cameraY + 310 - 2, 0, 0, 20);
                                    }
                                    if (this.hasScrollDown) {
                                        Object obj5 = null;
                                        long j3 = 0;
                                        Object obj6 = null;
                                        currentTime();
                                        Object obj7 = null;
                                        long j4 = 0;
                                        Object obj8 = null;
                                        int currentTime5 = 135 - ((int) (currentTime() % 2));
                                        renderer.addSprite(((renderer.cameraX + currentTime5) + 5) - 13, renderer.cameraY + 310 - 2, 2, 0, 20);
                                    }
                                    this.actionFrame = this.actionFrame < 8 ? this.actionFrame + 1 : 0;
                                    renderer.addSprite(185 + this.actionFrame, (140 - this.actionFrame) - 40 + 22, 45, 0, 0);
                                    return;
                                }
                                if (screenId == 18) {
                                    i4 = 35;
                                    int i9 = 0;
                                    // Same scroll skip as screen 17, using text blocks 35 and 36.
                                    for (int i10 = 0; i10 < this.cameraX; i10++) {
                                        i9++;
                                        if (i9 >= textTable[9][i4].length) {
                                            i9 = 0;
                                            i4 = 36;
                                        }
                                    }
                                    for (int i11 = 0; i11 < 4; i11++) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][i9]).toString(), 120, 45 + (19 * i11), 1, 17);
                                        i9++;
                                        if (i9 >= textTable[9][i4].length) {
                                            i9 = 0;
                                            i4 = 36;
                                        }
                                    }
                                    if (this.frameCounter % 10 >= 5) {
                                        this.actionFrame = this.actionFrame < 10 ? this.actionFrame + 1 : 0;
                                        renderer.addSprite(130, 127, 48, 0, 0);
                                        renderer.addSprite(130, 127 + 10, 5, 1, 0);
                                    } else {
                                        renderer.addSprite(130, 127, 47, 0, 0);
                                        renderer.addSprite(160 - (4 * (this.frameCounter % 10)), 127 + 10, 4, 0, 0);
                                    }
                                    int i12 = 185;
                                    while (i12 + 30 < 320) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][i9]).toString(), 120, i12, 1, 17);
                                        i12 += 18;
                                        i9++;
                                        if (i9 >= textTable[9][i4].length) {
                                            break;
                                        }
                                    }
                                    this.paused = this.cameraX != 0;
                                    this.hasScrollDown = i9 < textTable[9][i4].length;
                                    if (this.paused) {
                                        Object obj9 = null;
                                        long j5 = 0;
                                        Object obj10 = null;
                                        int currentTime6 = 120 + ((int) (currentTime() % 2));
                                        Object obj11 = null;
                                        long j6 = 0;
                                        Object obj12 = null;
                                        currentTime();
                                        renderer.addSprite((renderer.cameraX + currentTime6) - 5, renderer.cameraY + 310 - 2, 0, 0, 20);
                                    }
                                    if (this.hasScrollDown) {
                                        Object obj13 = null;
                                        long j7 = 0;
                                        Object obj14 = null;
                                        currentTime();
                                        Object obj15 = null;
                                        long j8 = 0;
                                        Object obj16 = null;
                                        int currentTime10 = 135 - ((int) (currentTime() % 2));
                                        renderer.addSprite(((renderer.cameraX + currentTime10) + 5) - 13, renderer.cameraY + 310 - 2, 2, 0, 20);
                                    }
                                    return;
                                }
                                if (screenId == 19) {
                                    for (byte b4 = 0; b4 < textTable[9][37].length; b4 = (byte) (b4 + 1)) {
                                        drawText(new StringBuffer().append("").append(textTable[9][37][b4]).toString(), 120, 50 + (19 * b4), 1, 17);
                                    }
                                    // The 25-frame cycle spends 5 frames in the first pose and 16
                                    // frames alternating two sprites, then holds sprite 49 for the
                                    // rest.
                                    if (this.frameCounter % 25 < 5) {
                                        renderer.addSprite(130, 127, 47, 0, 0);
                                        renderer.addSprite(160 - (4 * (this.frameCounter % 25)), 137, 4, 0, 0);
                                        return;
                                    } else {
                                        if (this.frameCounter % 25 <= 20) {
                                            renderer.addSprite(130, 127, 47 + (this.frameCounter % 2), 0, 0);
                                        } else {
                                            renderer.addSprite(130, 127, 49, 0, 0);
                                        }
                                        renderer.addSprite(130, 127 + 10, 5, 1, 0);
                                        return;
                                    }
                                } else {
                                    if (screenId == 20) {
                                        for (byte b5 = 0; b5 < textTable[9][38].length; b5 = (byte) (b5 + 1)) {
                                            drawText(new StringBuffer().append("").append(textTable[9][38][b5]).toString(), 120, 85 + (19 * b5), 1, 17);
                                        }
                                        return;
                                    }
                                    if (screenId == 4) {
                                        drawMenu(textTable[screenId]);
                                        return;
                                    }
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Menu entries are arrays of lines; only the first line of the selected entry gets the side
     * markers, and every entry is followed by an extra 7 pixels of space.
     */
    private void drawMenu(String[][] strArr) {
        try {
            int i = 120;
            int i2 = 160;
            yOffset = 7;
            int i3 = 0;
            if (screenId == 3) {
                i2 = 120;
                // Screens 3 and 1 rewrite entries of the text table itself, so the change stays in
                // textTable after this screen closes.
                if (gameMode != 1) {
                    strArr[0][0] = textTable[9][2 + gameMode][0];
                } else {
                    strArr[0][0] = textTable[9][5][0];
                }
                strArr[1][0] = textTable[9][6 + (debugMode ? 1 : 0)][0];
                for (int i4 = 0; i4 < textTable[0][3].length; i4++) {
                    drawText(textTable[0][3][i4], 120, 45 + (10 * i4), 1, 17);
                }
            } else {
                if (screenId == 1) {
                    i2 = 107;
                    if (gameMode != 1) {
                        strArr[1][0] = textTable[9][2 + gameMode][0];
                    } else {
                        strArr[1][0] = textTable[9][5][0];
                    }
                    strArr[2][0] = textTable[9][6 + (debugMode ? 1 : 0)][0];
                }
            }
            if (screenId == 2 || screenId == 4) {
                i2 = 80;
            }
            if (screenId == 8) {
                // When screenHeight is 0, the x of the text block comes from countdown2 instead of
                // the centre column 120.
                if (screenHeight == 3) {
                    i2 = 150;
                    renderer.addImage(renderer.cameraX + 120 + 0 + (screenHeight == 3 ? -5 : 0), renderer.cameraY + 30 + 25 + (screenHeight == 3 ? 0 : 1), 2, 17, 0);
                } else {
                    i3 = 0;
                    i2 = 70;
                    if (screenHeight == 0) {
                        i2 = 120;
                        i = countdown2;
                        i3 = 22;
                    } else {
                        if (screenHeight == 1) {
                            i3 = 22;
                        } else {
                            if (screenHeight == 2) {
                                i3 = 21;
                                for (int i5 = 0; i5 < textTable[9][55].length; i5++) {
                                    drawText(textTable[9][55][i5], 120, (70 + yOffset) - 30, 0, 17);
                                    yOffset += 15;
                                }
                            }
                        }
                    }
                    for (int i6 = 0; i6 < textTable[9][i3].length; i6++) {
                        drawText(textTable[9][i3][i6], i, i2 + yOffset, 1, 17);
                        yOffset += 15;
                    }
                    yOffset += 7;
                }
            } else {
                if (screenId == 0) {
                    i2 = 80;
                }
            }
            if (screenId == 2) {
                if (this.blinkTimer++ > 10) {
                    this.blinkTimer = 0;
                }
                // Cursor positions 3 to 6 are looked up in animData in reverse order, as on the
                // level summary screen, so cursor 3 reads animData[6].
                byte b = cursorIndex;
                if (cursorIndex == 3) {
                    b = 6;
                } else {
                    if (cursorIndex == 6) {
                        b = 3;
                    } else {
                        if (cursorIndex == 4) {
                            b = 5;
                        } else {
                            if (cursorIndex == 5) {
                                b = 4;
                            }
                        }
                    }
                }
                if (animData[b] == 0) {
                    drawText(textTable[9][47][0], 120, 20, this.blinkTimer % 2 == 0 ? 0 : 1, 17);
                }
            }
            // number of lines that fit below the menu's top
            int i7 = ((320 - i2) - 30) / 15;
            int i8 = 0;
            int i9 = 0;
            for (int i10 = 0; i10 < strArr.length; i10++) {
                i9 += strArr[i10].length;
            }
            int i11;
            // When the entries do not all fit, the list first stops at the last entry that fits;
            // once the cursor reaches that entry the list instead starts there and runs to the
            // end.
            if (i9 > i7) {
                i11 = 0;
                int i12 = 0;
                for (int i13 = 0; i13 < strArr.length; i13++) {
                    if (i12 + strArr[i13].length <= i7) {
                        i12 += strArr[i13].length;
                        i11++;
                    }
                }
                if (cursorIndex >= i11 - 1) {
                    i8 = i11 - 1;
                    i11 = strArr.length;
                }
            } else {
                i11 = strArr.length;
            }
            for (int i14 = i8; i14 < i11; i14++) {
                int highlight = i14 == cursorIndex ? 1 : 0;
                for (int line = 0; line < strArr[i14].length; line++) {
                    if (i14 != cursorIndex || line != 0) {
                        drawText(strArr[i14][line], 120, i2 + yOffset, highlight, 17);
                    } else {
                        // nextInt() can be negative, so this is -1, 0 or 1, which makes the two
                        // markers jitter by one pixel toward or away from the text.
                        byte nextInt = (byte) (random.nextInt() % 2);
                        drawText(strArr[i14][line], 120, i2 + yOffset, highlight, 17);
                        int i15 = textWidth(strArr[i14][line]) >> 1;
                        int i16 = renderer.cameraY + i2 + yOffset + 5;
                        // For a multi-line entry the markers use the half-width of its widest line
                        // and sit lower, 11 pixels down instead of 5.
                        for (int i17 = 1; i17 < strArr[i14].length; i17++) {
                            i15 = Math.max(i15, textWidth(strArr[i14][i17]) >> 1);
                            i16 = renderer.cameraY + i2 + yOffset + 11;
                        }
                        renderer.addSprite(renderer.cameraX + 120 - i15 - 8 + nextInt, i16 + 2, 3, 0, 20);
                        renderer.addSprite(((renderer.cameraX + 120) + i15 + 8) - nextInt, i16 + 2, 1, 0, 20);
                    }
                    yOffset += 15;
                }
                yOffset += 7;
            }
        } catch (Exception e) {
        }
    }

    public final void drawEffects() {
        if (screenId == 23 || screenId == 16 || screenId == 1 || screenId == 15 || (screenId == 8 && screenHeight == 1)) {
            renderer.clearImage(4);
            renderer.addPrimitive(255, 166, 188, 231, 0);
            renderer.addPrimitive(renderer.cameraX, renderer.cameraY, 240, 320, 5);
            if (screenId == 16 || screenId == 23) {
                // the text is placed by its longest form so it does not move while it changes
                String widestText = new StringBuffer().append(textTable[9][screenId == 23 ? 56 : 16][0]).append(textTable[9][19][0]).toString();
                String shownText = new StringBuffer().append(textTable[9][screenId == 23 ? 56 : 16][0]).append(textTable[9][17 + (GameScreen.progress % 3)][0]).toString();
                drawText(shownText, 120 - (textWidth(widestText) >> 1), 160, 1, 36);
            }
        } else {
            try {
                renderer.addImage(renderer.cameraX, renderer.cameraY, 4, 20, 0);
            } catch (Exception e) {
            }
        }
        if (screenId == 14 || screenId == 0) {
            if (screenId == 14) {
                renderer.addImage(renderer.cameraX, renderer.cameraY, 3, 20, 0);
                // A new streak starts only once the previous one has finished and on a frame that
                // is a multiple of 200.
                if (this.burstCounter++ > this.animFrame2 && this.frameCounter % 200 == 0) {
                    this.burstCounter = 0;
                    // The start x is 20 plus half of a value below 240, so it lands between 20 and
                    // 139.
                    this.bonusPoints = 20 + Math.abs(random.nextInt() % 240 >> 1);
                    this.burstY = 40 + Math.abs(random.nextInt() % 80);
                    this.burstDirX = 1;
                    this.burstDirY = Math.abs(random.nextInt() % 2) == 0 ? 1 : -1;
                }
                if (this.burstCounter <= this.animFrame2) {
                    for (int i = 0; i < this.burstCounter; i++) {
                        // Each dot's colour goes from burstBase up toward 255 along the streak;
                        // burstCounter is at least 1 whenever this loop runs, so the division is
                        // never by zero.
                        int i2 = this.burstBase + ((i * (255 - this.burstBase)) / this.burstCounter);
                        renderer.addPrimitive(255, i2, i2, i2, 0);
                        renderer.addPrimitive(this.bonusPoints + (i * 3 * this.burstDirX), this.burstY + (i * 3 * this.burstDirY), 2, 2, 5);
                    }
                }
                // Bit 3 of frameCounter alternates every 8 frames between drawing a twinkling dot
                // and choosing a new random spot for it.
                if ((this.frameCounter & 8) == 0) {
                    // Within each 8-frame step the brightness rises by 0, 20, 40 and 60, then
                    // falls, because 4 minus a value from 4 to 7 is negative.
                    this.fadeTimer += (this.frameCounter % 8 < 4 ? this.frameCounter % 8 : 4 - (this.frameCounter % 8)) * 20;
                    renderer.addPrimitive(255, 126 + this.fadeTimer, 126 + this.fadeTimer, 126 + this.fadeTimer, 0);
                    renderer.addPrimitive(renderer.cameraX + this.gravity, renderer.cameraY + this.exitCode, 2 + Math.abs(random.nextInt() % 2), 2 + Math.abs(random.nextInt() % 2), 5);
                } else {
                    this.gravity = Math.abs(random.nextInt() % 240);
                    this.exitCode = Math.abs(random.nextInt() % 160);
                    this.fadeTimer = 0;
                }
                if (this.frameCounter % 5 == 0) {
                    this.actionFrame = this.actionFrame < 8 ? this.actionFrame + 1 : 0;
                }
                renderer.addSprite(140, 280, 10 + this.actionFrame, 0, 4);
            }
        }
    }

    private void startGame() {
        try {
            // progress is bumped after each loading step, and drawEffects reads progress % 3 to
            // cycle the loading text, so every step visibly advances it.
            GameScreen.progress++;
            resetInput();
            this.busy = true;
            // animIndex only ever grows here, so it keeps the highest level index started so far
            // and is never lowered by replaying an earlier level.
            if (this.animIndex < levelIndex) {
                this.animIndex = (byte) levelIndex;
            }
            this.cellHeight = 0;
            GameScreen.progress++;
            resetInput();
            // All level buffers and cached data are dropped before System.gc() so the old level's
            // memory can be reclaimed before the new images and sprites are loaded.
            this.collisionMap = (short[][]) null;
            this.spriteState = null;
            spriteData = (short[][]) null;
            renderer.tileImage = null;
            renderer.mapData = null;
            cachedData = null;
            System.gc();
            renderer.clearImage(4);
            // The sprite range freed here comes from animPhase, the level loaded last time, while
            // the range loaded further down comes from levelIndex; animPhase is updated only after
            // loading, so moving that assignment earlier would free the wrong range.
            for (int i = this.levelBounds[this.animPhase][0]; i < this.levelBounds[this.animPhase][1]; i++) {
                renderer.clearSprite(i);
                GameScreen.progress++;
                resetInput();
            }
            for (int i2 = 28; i2 < 45; i2++) {
                renderer.clearSprite(i2);
                GameScreen.progress++;
                resetInput();
            }
            if (levelIndex == 2) {
                for (int i3 = 6; i3 < 12; i3++) {
                    renderer.loadImage(i3);
                    GameScreen.progress++;
                    resetInput();
                }
            }
            if (levelIndex == 0) {
                renderer.loadSprites(28, 31);
            }
            if (levelIndex == 0 || levelIndex == 1) {
                renderer.loadSprites(32, 45);
            }
            if (levelIndex == 1 || levelIndex == 6) {
                renderer.loadSprites(31, 32);
            }
            renderer.loadSprites(this.levelBounds[levelIndex][0], this.levelBounds[levelIndex][1]);
            this.animPhase = (byte) levelIndex;
        } catch (Exception e) {
        }
        // These steps run after the try block, so the tile set, credits and level start still
        // happen even when freeing or loading images above threw partway.
        renderer.drawTiles = levelIndex;
        GameScreen.progress++;
        resetInput();
        loadTileSet(renderer.drawTiles);
        // The credit count set here feeds screens 15 and 22, where screen 22 shows it multiplied
        // by 100, so 10 credits show as 1000.
        this.credits = 10;
        autoPlay = true;
        // wait until the game screen is visible
        while (!gameState.isShown()) {
        }
        initLevel();
        renderer.setCamera(scrollX, scrollY);
        screenId = 13;
        // autoPlay is set to true just above, so message 4 is always set on this path.
        if (this.bonusActive2 || autoPlay) {
            setMessageText(4);
        }
        this.busy = true;
    }
}
