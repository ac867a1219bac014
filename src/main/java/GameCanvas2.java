import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// ============================================================================
// GAME CANVAS - game loop (Runnable) and rendering (Canvas)
// ============================================================================

public final class GameCanvas2 extends Canvas implements Runnable {

	/**
	 * Static fields here are shared by every instance of this canvas, so any state that must
	 * survive a new canvas being created belongs among the static fields.
	 */
	int state;
	boolean exitRequested;
	int cameraX, cameraY2;
	boolean paused, hasScrollDown;
	/**
	 * The renderer is static, so creating a second canvas reuses the same layer rather than
	 * getting its own.
	 */
	static SceneLayer renderer;
	private static GameScreen gameState;
	public static int screenId, screenHeight;
	/**
	 * This one generator is shared by all instances, so draws made from one canvas change the
	 * sequence another canvas sees.
	 */
	public static Random random;
	public static int gameMode;
	public static boolean debugMode;
	boolean gameOver, downPressed, hintsEnabled, extraPressed, backPressed;
	private static int levelIndex, scrollX, scrollY;
	public int camX, accel;
	private static int playerX, playerY, hitWidth, baseY, action;
	public byte moveDelay, jumpSpeed;
	public int viewX, viewY, checkpointIndex2, hitCode, floorType;
	boolean active;
	byte[] animData;
	byte animIndex;
	private static short levelWidth, levelHeight;
	public static String[][][] textTable;
	public byte exitFlag;
	short frameX;
	byte credits;
	public static byte cursorIndex;
	private static int fadeStep;
	byte animPhase, animFrame;
	public static int score;
	public byte blinkTimer;
	int fadeTimer, animFrame2, burstCounter, burstBase, burstDirX, burstDirY, bonusPoints, burstY, gravity, exitCode;
	private static byte[] cachedData;
	static boolean autoPlay;
	short[][] levelBounds;
	boolean busy;
	byte animFrame3;
	boolean fullscreen;
	static byte animTick;
	short[] spriteState;
	short actionTimer, actionState;
	int spriteId;
	short posX, posY, bonusCount;
	boolean bossActive, bossDefeated2, canMoveDown, bumped;
	byte jumpPhase;
	int bossFrame;
	boolean dialogOpen, drawOverlay, hasKey;
	int actionCode, animBase, checkpointIndex, bonus, ammo, energy, rise, dropOffset;
	private boolean loaded;
	private static int frameStart, frameEnd, clockOffset;
	boolean firing, jumpHeld, carrying, climbing;
	private static byte hintLevel, charIndex;
	private static byte hitPending;
	short dropX, dropY, enemyFrame, dropSprite;
	boolean blocked, hitPending2;
	int countdown;
	boolean finished, loseFlag;
	int comboTimer, bonusTimer, flashTimer;
	boolean levelDone, bossDefeated;
	int dragDistance;
	boolean bonusActive, finished2;
	int bonusTimer2, cycleTimer;
	boolean flagZ, flagY, attacking, flagW, flagV;
	byte[][] jumpTable;
	byte cursorCol, cursorRow2, cursorLayer;
	int gravity2, fallSpeed;
	boolean done, dropping, canSave, inMenu;
	byte bounce;
	boolean blocked2;
	boolean creditsOpen;
	byte attackPhase;
	boolean grabbing;
	byte deathPhase;
	boolean dead;
	int coins, hits, barY;
	boolean doorOpen;
	public int cursorX, cursorY, cursorDepth;
	int mapOffsetX;
	int coinCount;
	byte cycle;
	int exitX, exitY;
	boolean locked;
	int actionFrame;
	boolean hintShown, blockRight, blockLeft, blockDown, blockUp;
	boolean bonusActive2, flash;
	byte cursorRow, crateCount;
	boolean hasPower;
	byte transitionType;
	int targetTileX, targetTileY, fromX, fromY, deltaX, deltaY, direction;
	boolean active2;
	short[][] collisionMap;
	public static byte lastKey2;
	public static int[] scores;
	public static String[] labels;
	int bestScore, cellHeight;
	byte blinkTimer2;
	private static byte spawnRow;
	private static short[] levelOffsets;
	private static short[][] spriteData;
	byte itemType;
	int startX, startY, itemWidth, cameraX2, cameraY, rewardAmount, rewardTimer;
	int menuScroll;
	static String messageLine1, currentSound;
	boolean connectionLost;
	Player musicPlayer;
	private static String[] decodedStrings;
	private static byte[] data;
	/**
	 * The decode index starts at 0 for each new instance, while the decoded strings and the raw
	 * data it reads from are static and shared.
	 */
	private int decodeIndex = 0;
	private int frameDelay;
	private long startTime;
	private static long baseTime;
	private static MIDlet midlet;
	private Image logoImage;
	/**
	 * This field starts at 2 rather than the default 0, so code that reads it before any
	 * assignment sees 2.
	 */
	private byte header = 2;
	/**
	 * The key buffer is final and fixed at 256 bytes, so any position or limit used to index it
	 * must stay between 0 and 255.
	 */
	private final byte[] keyBuffer = new byte[256];
	private int bufferPos;
	private int bufferLimit;
	private int hash0;
	private int hash1;
	private int chunkSize;
	private int chunkCount;
	private int chunkIndex;
	private long byteCount;
	private int bufferLength;
	private byte[] block;
	private int[] checksums;
	private static int cacheIndex;
	/**
	 * These static seed values are set when the class loads, not per instance. Some values repeat
	 * under different names: seedInt6 and expected18 are equal, and so are seedLong13 and
	 * seedLong17. Each is a separate field, so changing one leaves the other as it is.
	 */
	private static int seedInt0 = -136150828;
	/**
	 * The long fields in this list get int-range literals, which are widened to long when stored.
	 */
	private static long expected1 = -598366446;
	private static int seedInt2 = -956485776;
	private static long seedLong3 = -1312988850;
	private static int expected4 = -1340881207;
	private static long seedLong5 = -531976851;
	private static int seedInt6 = 337966546;
	private static long seedLong7 = 911820069;
	private static int seedInt8 = 163930757;
	private static long seedLong9 = 285017570;
	private static int seedInt10 = 1249314696;
	private static long seedLong11 = 19526;
	private static int seedInt12 = -150754113;
	private static long seedLong13 = 466154551;
	private static int seedInt14 = -1938690742;
	private static long seedLong15 = -500986963;
	private static int seedInt16 = -1477866064;
	private static long seedLong17 = 466154551;
	private static int expected18 = 337966546;
	private static long seedLong19 = -270746416;

}
