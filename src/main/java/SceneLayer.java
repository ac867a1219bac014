/*
 * Draws the game scene from two parts. The first is a wrapping tile buffer of 8-pixel cells, two
 * tiles larger than the view each way, kept in step with the camera by redrawing only newly
 * exposed strips. setCamera fills the whole buffer, moveCamera then scrolls it at most one tile
 * column or row per step, and paint blits the buffer and replays a command queue on top. Each
 * queued command is six shorts (x, y, w, h, s, type), appended by the add methods and cleared by
 * reset, which share one lock with paint. tileData, imageCount and the map fields must be set
 * before allocate, and createBuffer must run before setCamera.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SceneLayer {

    /**
     * Buffer size in tiles, two more than the visible columns and rows; viewWidth and viewHeight
     * give the same size in pixels.
     */
    private int tilesWide;
    private int tilesHigh;
    private int viewWidth;
    private int viewHeight;
    public Image buffer;
    public Graphics bufferGraphics;
    /**
     * Map pixel at the buffer's top-left; it trails the camera by 8 pixels while the camera is
     * away from the map edges.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Map pixel at the screen's top-left; paint subtracts it from queued world coordinates.
     */
    public int cameraX;
    public int cameraY;
    public int drawTiles = 0;
    public Image tileImage;
    /**
     * Per-sprite attribute rows; entries 3 and 4 are the anchor offsets paint applies.
     */
    public byte[][] tileData;
    public Image[] images;
    public static int imageCount;
    /**
     * One byte per map tile, row-major, with mapStride tiles per row.
     */
    public byte[] mapData;
    public int mapStride;
    public int mapWidth;
    public int mapHeight;
    public int spriteCount = 0;
    public int commandBase = 0;
    public short[] spriteStarts;
    public Sprite[] sprites;
    /**
     * 2056 shorts hold 342 complete six-short entries.
     */
    private short[] commands;
    public int commandCount = 0;
    GameScreen screen;
    /**
     * Texts for addText commands; each command stores the index into this array.
     */
    public static String[] strings = new String[100];
    private int stringCount = 0;

    public SceneLayer(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * Sizes the arrays from tileData and imageCount, so those must be set first; sprites gets one
     * slot per attribute row.
     */
    public final void allocate() {
        sprites = new Sprite[tileData.length];
        commands = new short[2056];
        images = new Image[imageCount];
    }

    public final void createBuffer(int columns, int rows) {
        tilesWide = columns + 2; //size of buffer

        tilesHigh = rows + 2;

        // One 8-pixel cell of margin on each side: 30 columns and 40 rows give a 32 by 42 tile,
        // 256 by 336 pixel buffer.
        viewWidth = (columns + 2) << 3;

        viewHeight = (rows + 2) << 3;

        // Drops the old buffer before the new one is created.
        buffer = null;
        bufferGraphics = null;

        buffer = Image.createImage(viewWidth, viewHeight);
        bufferGraphics = buffer.getGraphics();
    }

    // Redraws a region of the wrapping tile buffer, 8x8 cell by cell; cells equal to the one at offset compareOffset are skipped
    private void drawTileArea(int x, int y, int width, int height, int compareOffset) {

        try {

            // wrapCol and wrapRow are the buffer cells where the map wraps around, and baseCol and
            // baseRow are the map tile shown in buffer cell 0.
            int wrapCol = (scrollX >> 3) % tilesWide;
            int wrapRow = (scrollY >> 3) % tilesHigh;
            // Sub-tile scroll works as a staircase: each pixel of fine scroll moves tilesHigh/8
            // rows of the wrap column ahead to the next map column. For example, tilesHigh 42 with
            // scrollX&7 = 4 gives splitRow 21, so rows 0 to 20 of that column already show the new
            // tiles. splitCol does the same for rows.
            int splitRow = ((scrollX & 7) * tilesHigh) >> 3;
            int splitCol = ((scrollY & 7) * tilesWide) >> 3;
            int baseCol = (scrollX >> 3) - wrapCol;
            int baseRow = (scrollY >> 3) - wrapRow;
            int rowY = y;
            int rowH;
            for (; height > 0; height -= rowH) {
                // Steps are cut at cell boundaries, so a region starting mid-cell draws a partial
                // first cell.
                rowH = 8 - (rowY & 7);
                if (rowH > height) {
                    rowH = height;
                }
                int colX = x;
                int colW;
                for (int remaining = width; remaining > 0; remaining -= colW) {
                    colW = 8 - (colX & 7);
                    if (colW > remaining) {
                        colW = remaining;
                    }
                    int mapCol = baseCol + (colX >> 3);
                    int mapRow = baseRow + (rowY >> 3);
                    // Cells left of the wrap column, or in it above the split, hold tiles one
                    // buffer width further right in the map.
                    if ((colX >> 3) < wrapCol || (colX >> 3) == wrapCol && (rowY >> 3) < splitRow) {
                        mapCol += tilesWide;
                    }
                    if ((rowY >> 3) < wrapRow || (rowY >> 3) == wrapRow && (colX >> 3) < splitCol) {
                        mapRow += tilesHigh;
                    }
                    int mapIndex = mapCol + mapRow * mapStride;

                    int tile = mapData[mapIndex] & 0xff;
                    // With compareOffset nonzero the cell is skipped when the tile one buffer width or
                    // height away is the same, since the buffer already shows it.
                    if (compareOffset == 0 || tile != mapData[mapIndex + compareOffset]) {
                        bufferGraphics.setClip(colX, rowY, colW, rowH);
                        // The low 5 bits pick the column of a 32-tile-wide sheet and the next bits
                        // the row, 8 pixels each: tile 37 gives column 5, row 1, sheet offset (40,
                        // 8).
                        bufferGraphics.drawImage(tileImage, (colX - ((tile & 0x1f) << 3)) + (colX & 7),
                                (rowY - ((tile & 0x1e0) >> 2)) + (rowY & 7), Graphics.TOP | Graphics.LEFT);
                    }
                    // Positions wrap at the buffer edge, so a region may cross from the right edge
                    // to the left.
                    if ((colX += colW) >= viewWidth) {
                        colX -= viewWidth;
                    }
                }

                if ((rowY += rowH) >= viewHeight) {
                    rowY -= viewHeight;
                }
            }

        } catch (Exception ex) {
            // An index outside mapData abandons the rest of the region without error.
            return;
        }

    }

    /**
     * When max is below min, values under min give min and all others give max.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Loads /<id>.png once; a failure leaves the slot null.
     */
    public final void loadImage(int imgid) {
        try {
            System.gc();
            if (images[imgid] == null) {
                images[imgid] = Image.createImage("/" + imgid + ".png");
            }

        } catch (Exception e) {
        }
    }

    public final void setCamera(int x, int y) {
        // The camera may run 16 pixels past the point where the buffer stops, and the scroll
        // trails it by 8. With mapWidth 800 and viewWidth 256, x 100 gives cameraX 100 and scrollX
        // 92, while x 600 gives 560 and 544.
        cameraX = (short) clamp(x, 0, mapWidth - viewWidth + 16);
        cameraY = (short) clamp(y, 0, mapHeight - viewHeight + 16);
        scrollX = (short) clamp(x - 8, 0, mapWidth - viewWidth);
        scrollY = (short) clamp(y - 8, 0, mapHeight - viewHeight);
        // Full redraw with no skipping; it is needed before moveCamera, which only patches strips.
        drawTileArea(0, 0, viewWidth, viewHeight, 0);
    }

    public final void moveCamera(int x, int y) {
        int target = clamp(x, 0, mapWidth - viewWidth + 16);
        while (cameraX > target) {
            // Moves at most to the previous multiple of 8, so each step stays within one tile
            // column: cameraX 20 steps 4 to 16, then 16 steps 8 to 8.
            int step = cameraX - ((cameraX - 1) & 0xfffffff8);
            if (step > cameraX - target) {
                step = cameraX - target;
            }
            cameraX -= step;
            // Within 8 pixels of either map edge only the camera moves, because the buffer scroll
            // is already at its clamp.
            if (cameraX >= 8 && cameraX < mapWidth - viewWidth + 8) {
                scrollX -= step;
                // Pixel rows of the wrap column to redraw for this step, tilesHigh rows per pixel
                // of fine scroll: scrollX&7 = 4, step 4 and tilesHigh 42 redraw rows 168 to 336.
                int start = ((scrollX & 7) * tilesHigh) & 0xfffffff8;
                int end = (((scrollX & 7) + step) * tilesHigh) & 0xfffffff8;
                drawTileArea((scrollX & 0xfffffff8) % viewWidth, start, 8, end - start, tilesWide);
            }
        }

        while (cameraX < target) {
            // Rounds up to the next multiple of 8: cameraX 20 steps 4 to 24, and 16 steps 8 to 24.
            int step = (cameraX + 8 & 0xfffffff8) - cameraX;
            if (step > target - cameraX) {
                step = target - cameraX;
            }
            cameraX += step;
            if (cameraX <= 8 || cameraX > mapWidth - viewWidth + 8) {
                continue;
            }
            // start and end use the fine offset before the step. The column drawn is the one the
            // old scroll position pointed at, which now wraps round to hold tiles one buffer width
            // to the right.
            int start = ((scrollX & 7) * tilesHigh) & 0xfffffff8;
            int end = (((scrollX & 7) + step) * tilesHigh) & 0xfffffff8;
            scrollX += step;
            drawTileArea((scrollX - step & 0xfffffff8) % viewWidth, start, 8, end - start, -tilesWide);
        }

        // Vertical movement mirrors the horizontal, with rows and columns swapped and a comparison
        // offset of one buffer height of map rows.
        target = clamp(y, 0, mapHeight - viewHeight + 16);
        while (cameraY > target) {
            int step = cameraY - ((cameraY - 1) & 0xfffffff8);
            if (step > cameraY - target) {
                step = cameraY - target;
            }
            cameraY -= step;
            if (cameraY >= 8 && cameraY < mapHeight - viewHeight + 8) {
                scrollY -= step;
                int start = ((scrollY & 7) * tilesWide) & 0xfffffff8;
                int end = (((scrollY & 7) + step) * tilesWide) & 0xfffffff8;
                drawTileArea(start, (scrollY & 0xfffffff8) % viewHeight, end - start, 8, mapStride * tilesHigh);
            }
        }

        while (cameraY < target) {
            int step = (cameraY + 8 & 0xfffffff8) - cameraY;
            if (step > target - cameraY) {
                step = target - cameraY;
            }
            cameraY += step;
            if (cameraY <= 8 || cameraY > mapHeight - viewHeight + 8) {
                continue;
            }
            int start = ((scrollY & 7) * tilesWide) & 0xfffffff8;
            int end = (((scrollY & 7) + step) * tilesWide) & 0xfffffff8;
            scrollY += step;
            drawTileArea(start, (scrollY - step & 0xfffffff8) % viewHeight, end - start, 8, -mapStride * tilesHigh);
        }

    }

    /**
     * Loads sprites first to end-1 from the numbered sprPng resources, advancing the loading bar
     * by one per sprite.
     */
    public final void loadSprites(int first, int end) {
        DataInputStream dis = null;
        byte[] spriteData = null;
        try {
            int fileid = 0;
            // spriteStarts holds the first sprite index of each sprPng file; this finds the file
            // holding first.
            for (; first > spriteStarts[fileid] && fileid + 1 < spriteStarts.length; fileid++) {
            }
            // The loop stops at the first start not below first, so this steps back unless first
            // is itself a start. With starts {0, 40, 90} and first 50, the loop stops at index 2,
            // then this gives file 1.
            if (first < spriteStarts[fileid]) {
                fileid--;
            }
            dis = new DataInputStream(GameCanvas2.openResource(this.getClass(), "sprPng" + fileid));
            // Each file starts with a 4-byte offset per sprite, skipped up to first, then a
            // length-prefixed block.
            dis.skipBytes(4 * (first - spriteStarts[fileid]));
            dis.skipBytes(dis.readInt()); //skip transform data

            for (int i = first; i < end; i++) {
                try {
                    // Each entry is an int length followed by that many PNG bytes.
                    int length = dis.readInt();
                    spriteData = new byte[length];
                    dis.readFully(spriteData);
                    sprites[i] = new Sprite(
                            Image.createImage(spriteData, 0, spriteData.length));
                    spriteData = null;
                    System.gc();
                    // Each sprite advances the loading bar and redraws it.
                    GameScreen.progress++;
                    screen.requestRender();
                } catch (Exception e) {
                    // current file exhausted: continue with the next sprite file
                    fileid++;
                    dis.close();
                    dis = new DataInputStream(GameCanvas2.openResource(this.getClass(), "sprPng" + fileid));
                    int headerLength = dis.readInt();
                    dis.skipBytes(headerLength);
                    // Retries the same index from the new file. If no further file opens, the
                    // exception leaves through the outer catch and the remaining sprites stay
                    // null.
                    i--;
                }
            }

            dis.close();
            System.gc();
        } catch (Exception ex) {
        }

    }

    /**
     * Frees one sprite and counts a step on the loading bar, even if the slot was already empty.
     */
    public final void clearSprite(int index) {
        sprites[index] = null;
        try {
            GameScreen.progress++;
            screen.requestRender();
        } catch (Exception ex1) {
        }
        System.gc();
    }

    /**
     * Counts a step only when an image was loaded.
     */
    public final void clearImage(int index) {

        if (images[index] != null) {
            images[index] = null;
            try {
                GameScreen.progress++;
                screen.requestRender();
            } catch (Exception ex1) {
            }

        }
        System.gc();

    }

    /**
     * Primitive command: s picks the shape and x, y, w, h give its geometry, or for s 0 the colour
     * in y, w, h. Like every add method, queueing past the 2056-short array throws
     * ArrayIndexOutOfBoundsException, which only addText catches.
     */
    public final synchronized void addPrimitive(int x, int y, int w, int h, int s) {
        commands[commandCount++] = (short) x;
        commands[commandCount++] = (short) y;
        commands[commandCount++] = (short) w;
        commands[commandCount++] = (short) h;
        commands[commandCount++] = (short) s;
        commands[commandCount++] = 0;
    }

    /**
     * w is the sprite index and s the transform; paint does not read h.
     */
    public final synchronized void addSprite(int x, int y, int w, int h, int s) {
        commands[commandCount++] = (short) x;
        commands[commandCount++] = (short) y;
        commands[commandCount++] = (short) w;
        commands[commandCount++] = (short) h;
        commands[commandCount++] = (short) s;
        commands[commandCount++] = 1;
    }

    /**
     * w is the image id and h the Graphics anchor; paint does not read s.
     */
    public final synchronized void addImage(int x, int y, int w, int h, int s) {
        commands[commandCount++] = (short) x;
        commands[commandCount++] = (short) y;
        commands[commandCount++] = (short) w;
        commands[commandCount++] = (short) h;
        commands[commandCount++] = (short) s;
        commands[commandCount++] = 2;
    }

    /**
     * s 0 clips only the next command, s 1 sets a clip that lasts until a later s 2 command, and
     * for s 2 the geometry is ignored.
     */
    public final synchronized void addClip(int x, int y, int w, int h, int s) {
        commands[commandCount++] = (short) x;
        commands[commandCount++] = (short) y;
        commands[commandCount++] = (short) w;
        commands[commandCount++] = (short) h;
        commands[commandCount++] = (short) s;
        commands[commandCount++] = 3;
    }

    /**
     * Empties the queue; without it, entries accumulate across frames until the array overflows.
     */
    public final synchronized void reset() {
        commandCount = 0;
        stringCount = 0;
    }

    public final synchronized void paint(Graphics g, int left, int top) {
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        // 0: none, 1: restore after the next command, 2: restore after this command
        int clipState = 0;

        if (GameCanvas2.isTampered18()) {
            return;
        }
        // An exception anywhere, such as a null sprite or image, skips the rest of the queue for
        // this frame.
        try {
            if (buffer == null) {
                return;
            }

            // Blits the buffer once per wrap period so the wrap seam lines up on screen. With
            // viewHeight 336 and cameraY 100, copies start at -100 and 236, and copies starting
            // within 16 pixels of the far edge are skipped.
            int rowY = -cameraY % viewHeight;
            for (; rowY < viewHeight - 16; rowY += viewHeight) {
                int colX = -cameraX % viewWidth;
                do {
                    if (colX >= viewWidth - 16) {
                        break;
                    }
                    g.drawImage(buffer, left + colX, top + rowY, Graphics.TOP | Graphics.LEFT);
                    colX += viewWidth;
                } while (true);
            }

            for (int ctr = 0; ctr < commandCount;) {

                // Sprite, image and primitive coordinates are world positions and have the camera
                // subtracted; text coordinates are used as given.
                int x = commands[ctr++];
                int y = commands[ctr++];
                short w = commands[ctr++];
                short h = commands[ctr++];
                short s = commands[ctr++];
                short type = commands[ctr++];

                if (type == 0) { //primitive
                    switch (s) {
                        default:
                            break;

                        case 0:
                            // The colour components come from the y, w and h slots.
                            g.setColor(y, w, h);
                            break;

                        case 1:
                            g.drawLine(x - cameraX, y - cameraY, w - cameraX, h - cameraY);
                            break;

                        case 2:
                            // Arcs are centred on x, y, with w and h as the full width and height.
                            g.drawArc((x - cameraX) - (w >> 1), (y - cameraY) - (h >> 1), w, h, 0, 360);
                            break;

                        case 3:
                            g.fillArc((x - cameraX) - (w >> 1), (y - cameraY) - (h >> 1), w, h, 0, 360);
                            break;

                        case 4:
                            g.drawRect(x - cameraX, y - cameraY, w, h);
                            break;

                        case 5:
                            g.fillRect(x - cameraX, y - cameraY, w, h);
                            break;

                        case 6:
                            g.drawRoundRect(x - cameraX, y - cameraY, w, h, 5, 5);
                            break;

                        case 7:
                            g.fillRoundRect(x - cameraX, y - cameraY, w, h, 5, 5);
                            break;

                        case 9:
                            g.setStrokeStyle(x);
                            break;
                    }
                } else if (type == 1) { //sprite
                    byte[] attributes = tileData[w];
                    // Transforms above 7 fall back to 0; only 0 and 4 are handled, where 4 mirrors
                    // and shifts by the anchor in attributes[3].
                    if (s > 7) {
                        s = 0;
                    }
                    switch (s) {
                        default:
                            break;

                        case 0:
                            x -= attributes[3];
                            y -= attributes[4];
                            sprites[w].setTransform(Sprite.TRANS_NONE);
                            break;

                        case 4:
                            x += attributes[3] - 1;
                            y -= attributes[4];
                            sprites[w].setTransform(Sprite.TRANS_MIRROR);
                            break;

                    }
                    sprites[w].setRefPixelPosition(left + x - cameraX, top + y - cameraY);

                    sprites[w].paint(g);

                } else if (type == 2) { //image
                    // A missing image is loaded on first draw; if that fails, drawImage receives
                    // null and the exception ends this paint.
                    if (images[w] == null) {
                        loadImage(w);
                    }
                    g.drawImage(images[w], x - cameraX, y - cameraY, h);
                } else if (type == 3) { //clip

                    if (s == 0 || s == 1) {
                        if (s == 0) {
                            clipState = 1;
                        }
                        // A second save before a restore overwrites the first saved clip.
                        clipX = g.getClipX();
                        clipY = g.getClipY();
                        clipWidth = g.getClipWidth();
                        clipHeight = g.getClipHeight();
                        g.setClip(x - cameraX, y - cameraY, w, h);
                    } else if (s == 2) {
                        clipState = 2;
                    }
                } else if (type == 6) { //draw text

                    // w 0 draws black and any other value red; the small system font is set for
                    // every text.
                    int red = 255;
                    if (w == 0) {
                        red = 0;
                    }

                    g.setColor(red, 0, 0);

                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.drawString(strings[h], x, y, s);

                }

                // An s 0 clip reaches state 2 after its own command, so the restore follows the
                // next command; an s 2 command restores right after itself.
                if (clipState == 1) {
                    clipState = 2;
                } else if (clipState == 2) {
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    clipState = 0;
                }

            }

            // Leaves the full 240 by 320 screen clip for the caller.
            g.setClip(0, 0, 240, 320);
        } catch (Exception e) {
        }
    }

    public final synchronized void addText(int x, int y, int highlight, String str, int anchor) {
        if (str == null) {
            // A null string is replaced by fixed text so the command is still queued.
            str = "hare krishna";
        }
        try {
            // strings is static with 100 entries; more than 100 texts between resets overflow here
            // and the text is dropped before its command is queued.
            strings[stringCount] = str;
            commands[commandCount++] = (short) x;
            commands[commandCount++] = (short) y;
            commands[commandCount++] = (short) highlight;
            // The h slot carries the string index and the w slot the highlight flag.
            commands[commandCount++] = (short) stringCount;
            commands[commandCount++] = (short) anchor;
            commands[commandCount++] = 6;
            stringCount++;
        } catch (Exception e) {
        }
    }
}
