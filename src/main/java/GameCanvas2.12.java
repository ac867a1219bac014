import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2
        extends Canvas
        implements Runnable {

  int state;
  boolean dead;

  private static String[] decodedStrings;


  private static byte[] data;

  private int decodeIndex = 0;

  private int frameDelay = 64;
  private long startTime = 2048;
  private static long baseTime = 0;

  private static MIDlet midlet;

  private Image logoImage;


  private byte header = (byte) 0x02;

  // stream cipher state and its two indices
  private final byte[] rc4State = new byte[256];
  private int rc4X;
  private int rc4Y;

  private int hashIndex;
  private long byteCount;

  // pending bytes of the current 64-byte hash block
  private int bufferLength;
  private byte[] block;
  private int[] hashState;

  private static int cacheIndex;

  /**
   * Fills a partly filled block first, hashes whole 64-byte blocks straight from the input, then
   * keeps the remainder, so bufferLength always stays below 64.
   */
  private final void absorb(byte[] data, int off, int len) {
    if (bufferLength > 0) {
      int need = 64 - bufferLength;
      if (len >= need) {
        System.arraycopy(data, off, block, bufferLength, need);
        processBlock(block, 0);
        bufferLength = 0;
        off += need;
        len -= need;
      }
    }
    while (len >= 64) {
      processBlock(data, off);
      off += 64;
      len -= 64;
    }
    System.arraycopy(data, off, block, bufferLength, len);
    bufferLength += len;
  }

  public static Displayable getActiveDisplayable() {
    return Display.getDisplay(midlet).getCurrent() == null ? null : cacheIndex <
        1 ? null : Display.getDisplay(
        midlet).getCurrent();
  }

  private void markStarted() {
    cacheIndex++;
  }


  /**
   * Big-endian: bytes 01 02 03 04 give 0x01020304.
   */
  private static int readInt(byte[] b, int off) {
    return ( (b[off] & 0xFF) << 24) | ( (b[off + 1] & 0xFF) << 16) |
        (
            (b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
  }


  // Layout: header byte, 7 salt bytes, then encrypted length, marker, payload and 20-byte digest.
  private byte[] decrypt(byte[] key, byte[] in) {
    int inLen = in.length;

    if (inLen < 36 || in[0] != header) {
      throw new IllegalArgumentException();
    }

    // The cipher key is the digest of salt plus key, so each salt gives a different keystream.
    resetHash();
    absorb(in, 1, 7);
    absorb(key, 0, key.length);
    rc4Init(digest());

    byte[] stage1 = new byte[inLen - (4 + 4)];

    rc4Crypt(in, 4 + 4, stage1, 0, inLen - (4 + 4));

    // The digest covers the plain header and salt and the decrypted body up to the stored digest.
    // With inLen 100, stage1 has 92 bytes and the digest sits at stage1[72..91].
    resetHash();
    absorb(in, 0, 8);
    absorb(stage1, 0, inLen - (4 + 4 + 20));
    byte[] hashVal = digest();
    for (int q = 0; q < 20; q++) {
      if (hashVal[q] != stage1[inLen - (4 + 4 + 20) + q]) {
        throw new IllegalArgumentException();
      }
    }


    int totalLen = readInt(stage1, 0);
    int reserved = readInt(stage1, 4);

    byte[] result = new byte[totalLen];


    // A marker other than -1 rejects the data even when the digest matched.
    if (reserved != -1) {
      throw new IllegalArgumentException();
    }

    // Copies inLen - 36 payload bytes, 64 when inLen is 100. A totalLen below that makes arraycopy
    // throw; a larger one leaves zeros at the end.
    System.arraycopy(stage1, 4 + 4, result, 0, inLen - 36);

    return result;
  }

  private byte[] loadEncryptedData() {
    try {
      byte[] k0 = new byte[16];
      System.arraycopy(transformString("g362h72g").getBytes(), 0, k0, 0, 8);
      System.arraycopy(transformString("ee4<27e6").getBytes(), 0, k0, 8, 8);
      byte[] result = decrypt(k0, data);
      return result;
    }
    catch (Exception e) {
      return null;
    }
  }

  private void loadResources() {
    try {
      data = loadEncryptedData();
      int p = 0;

      // Each entry is one big-endian int from the start of the data, stored as decimal text. The
      // image starts at byte 80, so at most 20 entries fit before it.
      for (int i = 0; i < decodedStrings.length; i++) {
        decodedStrings[i] = "" +
            (
            ( (data[p] & 0xFF) << 24) | ( (data[p + 1] & 0xFF) << 16) |
            ( (data[p + 2] & 0xFF) << 8) | (data[p + 3] & 0xFF));
        p += 4;
      }

      logoImage = Image.createImage(data, 80, data.length - 80);
      data = null;
      if (logoImage == null) {
        // Ends the MIDlet when no image can be made; any exception below does the same.
        midlet.notifyDestroyed();
      }
    }
    catch (Exception ex) {
      data = null;
      midlet.notifyDestroyed();
    }
  }


  private static final void DrawEffect(Graphics graphics, String s, int i,
                                       int j) {
    graphics.setColor(0);
    // Black copies one pixel up, left, right and down form an outline under the white text; 0x14
    // is TOP | LEFT.
    graphics.drawString(s, i, j - 1, 0x14);
    graphics.drawString(s, i - 1, j, 0x14);
    graphics.drawString(s, i + 1, j, 0x14);
    graphics.drawString(s, i, j + 1, 0x14);
    graphics.setColor(0xffffff);
    graphics.drawString(s, i, j, 0x14);
  }

  public void initGame() throws Exception {
    ( (GameMidlet) midlet).restartCanvas();
    ( (GameMidlet) midlet).resumeCanvas();
  }

  private void update() {
  }

  public GameCanvas2(MIDlet midlet, int param1, int param2) {
    frameDelay = 64;
    startTime = 2048L;
    baseTime = 0L;
    GameCanvas2.midlet = midlet;
    loadResources();
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
  }

  public void run() {
    // baseTime grows by frameDelay only while the canvas is shown, so 2048 / 64 means 32 shown
    // frames. The loop keeps spinning while hidden.
    while (baseTime < startTime) {
      if (this.isShown()) {
        long now = System.currentTimeMillis();
        update();
        repaint();
        serviceRepaints();
        int dt = (int) (System.currentTimeMillis() - now);
        if (dt < frameDelay) {
          try {
            Thread.sleep(frameDelay - dt);
          }
          catch (Exception ex) {
          }
          baseTime += frameDelay;
          continue;
        }
        else {
          baseTime += frameDelay;
        }
      }
    }

    // After this, getActiveDisplayable returns the current screen and paint stops drawing the
    // logo.
    markStarted();
    try {
      initGame();
    }
    catch (Exception ex) {
    }
  }

  public void start2() {
    (new Thread(this)).start();
  }


  public void paint(Graphics g) {

    if (cacheIndex < 1) {
      // Transforms one entry per paint, never past index 20.
      if (decodeIndex < 20) {
        decodedStrings[decodeIndex] = transformString(
            decodedStrings[decodeIndex]);
        decodeIndex++;
      }
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xffffff);
      if (logoImage != null) {
        // Anchor 3 is HCENTER | VCENTER, which centres the logo.
        g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, 3);
      }
    }
  }

  private static int expected18 = 337966546;
  private static long expected1 = -598366446;
  private static int expected4 = -1340881207;



  public static boolean isTampered18() {
    // baseTime is subtracted, so the result depends on how far run has advanced it.
    return expected18 != hashString(decodedStrings[18]) - baseTime;
  }


  public static boolean isTampered1() {
    return expected1 != hashString(decodedStrings[1]) - baseTime;
  }


  public static boolean isTampered4() {
    return expected4 != hashString(decodedStrings[4]) - baseTime;
  }
}
