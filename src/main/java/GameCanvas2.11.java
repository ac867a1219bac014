import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends Canvas implements Runnable {
    int state;
    int originX;
    int originY;
    boolean paused;
    boolean running;
    static Renderer renderer;
    private static GameState gameState;
    public static int screenId;
    public static int gameMode;
    public static boolean debugMode;
    private static int scrollX;
    private static int scrollY;
    public int score;
    byte[] animData;
    byte animIndex;
    public static String[][][] textTable;
    public static byte cursorIndex;
    private static byte[] cachedData;
    short playerX;
    short playerY;
    int playerFrame;
    short playerVelX;
    short playerVelY;
    short playerHeight;
    boolean onGround;
    boolean jumping;
    boolean falling;
    int actionCode;
    boolean levelComplete;
    short[][] collisionMap;
    public static byte lastKey2;
    public static int[] scores;
    public static String[] labels;
    byte blinkTimer2;
    private static byte alignMode;
    private static short[][] spriteData;
    byte itemType;
    int startX;
    int startY;
    int itemWidth;
    int cameraX2;
    int cameraY;
    int rewardAmount;
    int rewardTimer;
    int menuScroll;
    static String messageLine1;
    static String currentSound;
    boolean connectionLost;
    Player musicPlayer;
    private static int cacheIndex;

    private void setPixel(int x, int y, int value) {
        int idx = getTile(x, y);
        try {
            // The mask keeps the index non-negative and below 32768. Writes past cachedData's
            // length are dropped silently by the catch.
            cachedData[idx & 32767] = (byte) value;
        } catch (Exception e) {
        }
    }

    private void resetNameTables() {
        labels = null;
        scores = null;
        labels = new String[]{"JACK", "KATE", "DAVE", "SEAN", "JOHN"};
        scores = new int[]{0, 0, 0, 0, 0};
        animData = new byte[]{1, 0, 0, 0, 0, 0, 0, 0};
    }

    private void drawScoreList(int highlightRow) {
        try {
            if (highlightRow != -1) {
                drawText(textTable[9][52][0], 120, 65, 1, 17);
                // Counts 0..13 and wraps.
                if (blinkTimer2++ > 12) {
                    blinkTimer2 = 0;
                }
                updateNameEntry();
                for (int row = 0; row < labels.length; ++row) {
                    // While (blinkTimer2 % 4) == 0, the edited name is drawn with the cursor
                    // character blanked, which makes it blink.
                    if (row == highlightRow && (blinkTimer2) % 4 == 0) {
                        // blank the character under the cursor to make it blink
                        StringBuffer name = new StringBuffer(labels[highlightRow]);
                        name.setCharAt(alignMode, ' ');
                        drawText(name.toString(), 100, 120 + row * 12, 1, 17);
                        StringBuffer scoreText = new StringBuffer();
                        drawText(scoreText.append("").append(scores[row]).toString(), 150, 120 + row * 12, 1, 17);
                    } else {
                        drawText(new StringBuffer().append("").append(labels[row]).toString(), 100, 120 + row * 12, 1, 17);
                        drawText(new StringBuffer().append("").append(scores[row]).toString(), 150, 120 + row * 12, 1, 17);
                    }
                }
            } else {
                drawText(textTable[9][48][0], 120, 45, 1, 17);
                for (int row = 0; row < labels.length; ++row) {
                    drawText(new StringBuffer().append("").append(labels[row]).toString(), 100, 120 + row * 12, 1, 17);
                    drawText(new StringBuffer().append("").append(scores[row]).toString(), 150, 120 + row * 12, 1, 17);
                }
            }
        } catch (Exception e) {
        }
    }

    private void updateNameEntry() {
        if (isUpKey()) {
            StringBuffer name = new StringBuffer(labels[lastKey2]);
            // Characters cycle only through 'A'..'Z'. Pressing up on 'A' wraps to 'Z', and down on
            // 'Z' wraps to 'A'.
            if (name.charAt(alignMode) != 'A') {
                name.setCharAt(alignMode, (char) (name.charAt(alignMode) - 1));
            } else {
                name.setCharAt(alignMode, 'Z');
            }

            labels[lastKey2] = new String(name);
        } else if (isDownKey()) {
            StringBuffer name = new StringBuffer(labels[lastKey2]);
            if (name.charAt(alignMode) != 'Z') {
                name.setCharAt(alignMode, (char) (name.charAt(alignMode) + 1));
            } else {
                name.setCharAt(alignMode, 'A');
            }

            labels[lastKey2] = new String(name);
        } else if (isRightKey()) {
            // Keeps the cursor inside the name being edited.
            if (alignMode < labels[lastKey2].length() - 1) {
                ++alignMode;
            }
        } else if (isLeftKey()) {
            if (alignMode > 0) {
                --alignMode;
            }
        } else {
            return;
        }

        // Reached only after a handled key. The return above leaves input untouched when no key is
        // pressed.
        clearInputState();
    }

    private static void insertScore(int newScore) {
        try {
            int[] table = scores;
            String[] names = labels;

            for (byte slot = 0; slot < table.length; ++slot) {
                // "<=" puts a tied score above the existing one. The lowest entry falls off the
                // end of the table.
                if (table[slot] <= newScore) {
                    int length = table.length;

                    // shift lower entries down by one
                    byte target;
                    // Shifts from the bottom up so no entry is overwritten before it is copied.
                    // Names move with their scores, but the slot keeps the old name for the player
                    // to edit.
                    while ((target = (byte) (length - 1)) > slot) {
                        table[target] = table[target - 1];
                        names[target] = names[target - 1];
                        length = target;
                    }

                    lastKey2 = slot;
                    table[slot] = newScore;
                    // Zero or negative scores are inserted but don't open name entry. lastKey2 =
                    // -1 means no row is being edited.
                    if (newScore <= 0) {
                        lastKey2 = -1;
                    }
                    break;
                }

                // Reached only when this slot beats the new score. If no slot qualifies, lastKey2
                // ends as -1.
                lastKey2 = -1;
            }
        } catch (Exception e) {
        }

    }

    public final void persistRecords(byte mode) {
        try {
            int i = 0;
            RecordStore store = RecordStore.openRecordStore("SNOOZLEBERG", true);
            byte[] record;
            ByteArrayInputStream byteIn;
            DataInputStream in;
            if (mode == 0) {
                // The first run has no record, so only debugMode is reset. The tables keep
                // whatever resetNameTables set.
                if ((store.getNumRecords()) > 0) {
                    if ((record = store.getRecord(1)) != null) {
                        in = new DataInputStream(byteIn = new ByteArrayInputStream(record));

                        // Read order must match the write order in mode 1 exactly. Table sizes
                        // come from the current arrays, so changing their lengths makes old
                        // records misread.
                        for (; i < (scores).length; ++i) {
                            labels[i] = in.readUTF();
                            scores[i] = in.readInt();
                        }

                        for (i = 0; i < (animData).length; ++i) {
                            animData[i] = in.readByte();
                        }

                        animIndex = in.readByte();
                        debugMode = in.readBoolean();
                        state = in.readInt();
                        in.close();
                        byteIn.close();
                    }
                } else {
                    debugMode = false;
                }
            } else if (mode == 1) {
                int index = 0;
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut);

                for (; index < (scores).length; ++index) {
                    out.writeUTF(labels[index]);
                    out.writeInt(scores[index]);
                }

                for (index = 0; index < (animData).length; ++index) {
                    out.writeByte(animData[index]);
                }

                out.writeByte(animIndex);
                out.writeBoolean(debugMode);
                out.writeInt(state);
                record = byteOut.toByteArray();
                out.close();
                byteOut.close();
                // Record IDs start at 1, so the single saved record is always ID 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    private void loadLevelData(int level) {
        try {
            DataInputStream in;
            scrollX = (in = new DataInputStream(openResource(getClass(), "/dat" + level))).readShort();
            scrollY = in.readShort();
            startX = in.readShort();
            startY = in.readShort();
            itemWidth = in.readByte();
            byte shapeCount = in.readByte();

            // Each shape holds at most 4 values. A larger count in the file throws, and the catch
            // leaves the level partly loaded.
            collisionMap = new short[shapeCount][4];

            for (int shape = 0; shape < shapeCount; ++shape) {
                byte valueCount = in.readByte();
                for (int value = 0; value < valueCount; ++value) {
                    collisionMap[shape][value] = in.readShort();
                }
            }
            itemType = in.readByte();
            // itemType is used as the item count. A negative byte throws
            // NegativeArraySizeException, which the catch swallows.
            spriteData = new short[itemType][11];
            cameraX2 = scrollX;
            cameraY = scrollY;
            for (short item = 0; item < itemType; ++item) {
                spriteData[item][0] = in.readByte();
                spriteData[item][1] = in.readShort();
                spriteData[item][2] = in.readShort();
                spriteData[item][3] = in.readShort();
                spriteData[item][4] = in.readShort();
                spriteData[item][5] = in.readShort();
                spriteData[item][6] = in.readShort();
                spriteData[item][7] = in.readShort();
                spriteData[item][8] = in.readShort();
                // these sprite types carry two extra values
                if (spriteData[item][0] == 2 || spriteData[item][0] == 14 || spriteData[item][0] == 17 ||
                        spriteData[item][0] == 19 || spriteData[item][0] == 28) {
                    spriteData[item][9] = in.readShort();
                    spriteData[item][10] = in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    private static void drawText(String text, int x, int y, int font, int anchor) {
        renderer.addText(x, y, font, text, anchor);
    }

    private int measureText(String text) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            char current;
            // A backslash and the letter after it count as zero width when the letter is 'a' to
            // 'j'; otherwise both count as 18 each. A trailing backslash throws
            // StringIndexOutOfBoundsException.
            if ((current = text.charAt(i)) == '\\') {
                // escape codes \a..\j take no space
                ++i;
                char code;
                if ((code = text.charAt(i)) < 'a' || code > 'j') {
                    width += 18;
                }
            } else {
                width += 18;
            }
        }

        return width;
    }

    private static void log(String message) {
        System.out.println(message);
    }

    private void drawScrollList(String[] lines, int visibleRows, int top) {
        int lineCount;
        if ((lineCount = lines.length) < visibleRows) {
            visibleRows = lineCount;
        }
        boolean upHeld = gameState.keyStates[1];
        boolean downHeld = gameState.keyStates[6];
        int seen = 0;

        int i;
        for (i = 0; i < textTable[0][cursorIndex].length; ++i) {
            drawText(textTable[0][cursorIndex][i], 120, 65 + 10 * i, 1, 17);
        }

        int drawn = 0;

        // rewardAmount is the scroll offset in pixels, with 19 pixels per row. Example: 40 starts
        // at row 2, shifted up by 40 so it sits 2 pixels higher.
        for (i = rewardAmount / 19; i < lineCount; ++i) {
            String line = lines[i];
            ++seen;
            // Draws one extra row so a partly scrolled row fills the bottom edge.
            if (seen > visibleRows + 1) {
                break;
            }

            if (screenId != 7) {
                if (line.equals("CONTROLS")) {
                    menuScroll = 1;
                } else {
                    menuScroll = 0;
                }
            } else if (line.startsWith("_")) {
                menuScroll = 1;
                line = line.substring(1);
            } else if (line.startsWith("*")) {
                menuScroll = 0;
                line = line.substring(1);
            }

            drawText(line, 120, top + 12 + i * 19 - rewardAmount, menuScroll, 17);
            ++drawn;
        }

        if (lineCount > visibleRows - 1) {
            rewardAmount += rewardTimer;
            if (rewardAmount < 0) {
                rewardAmount = 0;
                rewardTimer = 0;
            } else if (rewardAmount >= (lineCount - visibleRows) * 19) {
                rewardAmount = (lineCount - visibleRows) * 19;
                rewardTimer = 0;
            }

            // scroll speed follows the keys and decays toward zero otherwise
            int speed;
            if (downHeld) {
                speed = 10;
            } else if (upHeld) {
                speed = -10;
            } else if (rewardTimer == 0) {
                speed = 0;
            } else if (rewardTimer > 0) {
                speed = rewardTimer - 1;
            } else {
                speed = rewardTimer + 1;
            }

            rewardTimer = speed;
        }

        if (rewardAmount / 19 > 0) {
            int arrowX = (int) (currentTime() % (long) 2) + 120;
            currentTime();
            renderer.addSprite(renderer.cameraX + arrowX - 5, renderer.cameraY + 290 - 2, 0, 0, 20);
        }

        if (drawn + rewardAmount / 19 < lineCount) {
            currentTime();
            int arrowX = 135 - (int) (currentTime() % (long) 2);
            renderer.addSprite(renderer.cameraX + arrowX + 5 - 13, renderer.cameraY + 290 - 2, 2, 0, 20);
        }

    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    private byte[] loadResourceBytes(String path, int length) {
        byte[] data = null;

        try {
            DataInputStream in;
            // Reads exactly length bytes. A shorter resource throws EOFException and returns null.
            data = readBytes(in = new DataInputStream(openResource(getClass(), path)), length);
            in.close();
        } catch (IOException e) {
        }

        return data;
    }

    private static void resetInput() {
        gameState.render();
    }

    private static void setMessageText(int type) {
        try {
            if (type == 0) {
                messageLine1 = textTable[9][9][0];
                currentSound = "";
            } else if (type == 1) {
                messageLine1 = textTable[9][8][0];
                currentSound = "";
            } else if (type == 2) {
                messageLine1 = textTable[9][12][0];
                currentSound = "";
            } else if (type == 3) {
                messageLine1 = textTable[9][15][0];
                currentSound = "";
            } else if (type == 6) {
                messageLine1 = "";
                currentSound = textTable[9][14][0];
            } else if (type == 5) {
                messageLine1 = "";
                currentSound = textTable[9][10][0];
            } else if (type == 4) {
                messageLine1 = textTable[9][13][0];
                currentSound = "";
            } else if (type == 7) {
                messageLine1 = textTable[9][0][0];
                currentSound = textTable[9][1][0];
            } else if (type == 8) {
                messageLine1 = textTable[9][8][0];
                currentSound = textTable[9][10][0];
            } else if (type == 10) {
                messageLine1 = textTable[9][8][0];
                currentSound = textTable[9][13][0];
            }
        } catch (Exception e) {
        }

    }

    private static void clearMessages() {
        messageLine1 = "";
        currentSound = "";
    }

    private static boolean isUpKey() {
        return gameState.keyStates[1];
    }

    private static boolean isRightKey() {
        return gameState.keyStates[5];
    }

    private static boolean isLeftKey() {
        return gameState.keyStates[2];
    }

    private static boolean isDownKey() {
        return gameState.keyStates[6];
    }

    private static boolean isFireKey() {
        return gameState.keyStates[8];
    }

    public final void clearInputState() {
        // Keys are cleared only when connectionLost is set. Otherwise held keys stay down between
        // frames.
        if (!connectionLost) {
            return;
        }

        for (int i = 0; i < gameState.keyStates.length; ++i) {
            gameState.keyStates[i] = false;
        }

        connectionLost = false;
    }

    private void playMidi(int track, int loopCount) {
        // Mode 0 plays no sound. Only mode 1 stops the previous player first, so other modes can
        // leave it running.
        if (gameMode == 0) {
            return;
        }
        try {
            if (gameMode == 1) {
                stopMusic();
            }
            musicPlayer = Manager.createPlayer(openResource(getClass(), "/" + track + ".mid"),
                    "audio/midi");
            musicPlayer.realize();
            musicPlayer.setLoopCount(loopCount);
            musicPlayer.start();
            actionCode = 0;

        } catch (Exception e) {
            System.out.println("Exception PlaySounds !! " + e);
        }
    }

    public final void stopMusic() {
        if (gameMode == 0) {
            return;
        }
        try {
            if (musicPlayer != null) {
                // 400 is Player.STARTED
                if ((musicPlayer.getState()) == 400) {
                    musicPlayer.stop();
                }
                musicPlayer.deallocate();

                musicPlayer.close();
                musicPlayer = null;
            }

        } catch (Exception e) {
            System.out.println("Exception in stopSounds !! " + e);
        }
    }

    private final byte[] keyBuffer = new byte[256];
    private int bufferPos, bufferLimit;

    // RC4 key schedule
    private void rc4Init(byte[] key) {
        int i;
        for (i = 0; i < 256; ++i) {
            this.keyBuffer[i] = (byte) i;
        }

        int j = 0;

        for (i = 0; i < 256; ++i) {
            // The "& 255" applies to the whole sum, because + binds tighter than &. keyBuffer
            // bytes are signed, but masking the sum keeps j in 0..255. An empty key throws
            // ArithmeticException from the modulo.
            j = j + this.keyBuffer[i] + key[i % key.length] & 255;
            byte swap = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = swap;
        }
        // Resets the stream position so rc4Crypt starts with i = 0 and j = 0 on the fresh
        // permutation.
        this.bufferPos = 0;
        this.bufferLimit = 0;
    }

    private static final int hashString(String text) {
        byte[] bytes = text.getBytes();
        int hash = 147;
        try {
            // The update expression runs after the body, so i is already decremented when bytes[i]
            // is read. Bytes are hashed from last to first, and bytes[length] is never touched. An
            // empty string returns 147.
            for (int i = bytes.length; i > 0; hash = hash * 147 ^ bytes[i]) {
                --i;
            }

        } catch (Exception e) {
        }

        return hash;
    }

    public static long currentTime() {
        // Returns 0 until cacheIndex is at least 1. Callers using currentTime() % 2 then see no
        // flicker.
        return cacheIndex >= 1 ? System.currentTimeMillis() : 0L;
    }

    public static InputStream openResource(Class owner, String path) {
        // Returns null below that threshold. Every caller then fails inside its own try block:
        // level data stays unloaded and music does not start.
        if (cacheIndex >= 1) {
            if (owner != null) {
                return owner.getResourceAsStream(path);
            } else {
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }

                // With no owner class, the path must be absolute, so a leading slash is added.
                // "ab" becomes "/ab".
                return "".getClass().getResourceAsStream(path);
            }
        } else {
            return null;
        }
    }

    // shifts each character down by one and XORs it with its position
    private String transformString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int key = 0;

        for (int i = 0; i < chars.length; ++i) {
            // The subtraction binds before the XOR, so each char becomes (c - 1) ^ index. Example:
            // 'b' at index 2 gives 'a' ^ 2, which is 'c'.
            chars[i] = (char) (chars[i] - 1 ^ key++);
        }

        return new String(chars);
    }

    // RC4 keystream XOR
    private void rc4Crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
        int i = this.bufferPos;
        int j = this.bufferLimit;

        for (int n = 0; n < length; ++n) {
            // Indices carry over between calls through bufferPos and bufferLimit, so encrypting a
            // buffer in two calls gives the same bytes as one call of the combined length.
            i = i + 1 & 255;
            j = j + this.keyBuffer[i] & 255;
            byte swap = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = swap;
            // Encryption and decryption are the same operation; input and output may be the same
            // array at the same offset, since each byte is read before it is written.
            output[outOffset + n] = (byte) (input[inOffset + n] ^ this.keyBuffer[(this.keyBuffer[i] + this.keyBuffer[j]) & 255]);
        }

        this.bufferPos = i;
        this.bufferLimit = j;
    }

    private int hash0, hash1, chunkSize, chunkCount, chunkIndex;
    private long byteCount;
    private int bufferLength;
    private byte[] block;
    private int[] checksums;

    // SHA-1 initial state
    private final void resetHash() {
        this.hash0 = 1732584193;
        this.hash1 = -271733879;
        this.chunkSize = -1732584194;
        this.chunkCount = 271733878;
        this.chunkIndex = 0;
        this.byteCount = 0L;
        this.bufferLength = 0;
        this.chunkIndex = -1009589776;
        this.block = new byte[64];
        this.checksums = new int[80];
    }

    private static void writeInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }

    // SHA-1 compression of one 64-byte block
    private void processBlock(byte[] data, int offset) {
        int[] words = this.checksums;

        int i;
        for (i = 0; i < 16; ++i) {
            // Packs four bytes big-endian. Only the first byte is left unmasked, since its sign
            // bits are shifted out by << 24.
            words[i] = data[offset++] << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset++] & 255;
        }

        for (i = 16; i < 80; ++i) {
            int mixed;
            // Message schedule: the rotate-left by one is written as (x << 1 | x >>> 31). The
            // unsigned shift keeps the sign bit from smearing.
            words[i] = (mixed = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16]) << 1 | mixed >>> 31;
        }

        int a = this.hash0;
        int b = this.hash1;
        int c = this.chunkSize;
        int d = this.chunkCount;
        int e = this.chunkIndex;
        int temp;

        for (i = 0; i < 20; ++i) {
            temp = (a << 5 | a >>> 27) + (b & c | d & ~b) + e + words[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i < 40; ++i) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i < 60; ++i) {
            // The negative constants in these two rounds are the unsigned SHA-1 round constants as
            // signed ints. Addition wraps the same way, so the result is identical.
            temp = (a << 5 | a >>> 27) + ((b & c) | (b & d) | (c & d)) + e + words[i] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for (; i < 80; ++i) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        this.hash0 += a;
        this.hash1 += b;
        this.chunkSize += c;
        this.chunkCount += d;
        this.chunkIndex += e;
        // Counts 64 bytes as 512 bits per compressed block. finishDigest adds the partial block's
        // bits on its own.
        this.byteCount += 512L;
    }

    // pads the last block and writes the 20-byte digest
    private final void finishDigest(byte[] out, int offset) {
        byte[] pad;
        int pos;
        if ((pad = this.block) != null) {
            pos = this.bufferLength;
            // Bit length is captured before padding, because each processBlock call below adds 512
            // to byteCount.
            long bitLength = this.byteCount + (pos << 3);
            // Writes the 0x80 end marker. If it leaves no room for the 8-byte length (pos > 56),
            // an extra zero-filled block is compressed first.
            pad[pos++] = -128;
            int i;
            if (pos > 56) {
                for (i = pos; i < 64; ++i) {
                    pad[i] = 0;
                }

                this.processBlock(pad, 0);
                pos = 0;
            }

            for (i = pos; i < 56; ++i) {
                pad[i] = 0;
            }

            // The 64-bit bit length goes in the last 8 bytes, high word first, as SHA-1 requires.
            writeInt(pad, 56, (int) (bitLength >> 32));
            writeInt(pad, 60, (int) bitLength);
            this.processBlock(pad, 0);
            // Dropping the buffers makes later calls skip padding and just rewrite the same
            // digest. Any further hashing then fails until resetHash runs.
            this.block = null;
            this.checksums = null;
        }

        writeInt(out, offset, this.hash0);
        writeInt(out, offset + 4, this.hash1);
        writeInt(out, offset + 8, this.chunkSize);
        writeInt(out, offset + 12, this.chunkCount);
        writeInt(out, offset + 16, this.chunkIndex);
    }

    private final byte[] digest() {
        byte[] result = new byte[20];
        this.finishDigest(result, 0);
        return result;
    }

}
