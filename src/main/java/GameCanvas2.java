import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Runnable lets this canvas drive its own loop on a separate thread while the platform delivers
 * paint and key events to the Canvas side. Most of its state is static, so it is shared by every
 * instance and keeps its value between screens.
 */
public final class GameCanvas2 extends Canvas implements Runnable {

	/**
	 * Static fields here are shared by every instance of this canvas, so any state that must
	 * survive a new canvas being created belongs among the static fields.
	 */
	int state;
	boolean exitRequested;
	int storyScrollLine, storyScrollMax;
	boolean canScrollUp, canScrollDown;
	/**
	 * The renderer is static, so creating a second canvas reuses the same layer rather than
	 * getting its own.
	 */
	static SceneLayer renderer;
	private static GameScreen screen;
	public static int screenId, dialogKind;
	/**
	 * This one generator is shared by all instances, so draws made from one canvas change the
	 * sequence another canvas sees.
	 */
	public static Random random;
	/**
	 * Shared and mutable from outside this class; it starts at 0.
	 */
	public static int gameMode = 0;
	public static boolean hintsOn = false;
	boolean upPressed, downPressed, firePressed, selectPressed, backPressed;
	private static int levelIndex, scrollX, scrollY;
	public int scrollSpeed, scrollAccel;
	/**
	 * The walker: its position, its hit width, the offset of its feet below playerY and its
	 * action. initLevel sets them when a level starts.
	 */
	private static int playerX = 0;
	private static int playerY = 1;
	private static int hitWidth = 2;
	private static int feetOffsetY = 3;
	// action index or action mode of the player
	private static int action = 6;
	public byte walkStep, fallStep;
	public int viewX, viewY;
	// index of the current checkpoint in spriteData
	public int stepIndex;
	public int feetTile, floorType;
	boolean active;
	byte[] levelOpen;
	byte furthestLevel;
	private static short mapColumns, mapRows;
	/**
	 * Nested three levels deep: group, then entry, then lines of one entry. Most entries are a
	 * single line. Some hold several lines that are drawn as one block, such as the long
	 * description and tip texts. Groups differ in length, so any index must stay within the group
	 * it picks. Adding or removing an entry shifts every later index in that group.
	 */
	public static String[][][] textTable = new String[][][]{{{"开始游戏"}, {"帮助"}, {"高分"}, {"设置"}, {"关于"}, {"退出"}}, {{"继续"}, {"音效"}, {"提示"}, {"退回主菜单"}}, {{"关 1"}, {"关 2"}, {"关 3"}, {"关 4"}, {"关 5"}, {"关 6"}, {"关 7"}}, {{"音效"}, {"提示"}, {"重新设置关卡"}}, {{"英语"}, {"西班牙语"}, {"德语"}, {"意大利语"}, {"法语"}}, {{"PC经典-", "梦游记（正版）", "V1.1.3", "(C) EXAMPLE STUDIO", "版权所有", "SAMPLE GAMES LTD.", "(C) SAMPLE GAMES LTD.", "2007", "NORTHWIND", "工作室开发 版权所有", "SUPPORT@", "SAMPLEGAMES.EXAMPLE", "WWW.SAMPLEGAMES.EXAMPLE", "PUBLISHER.EXAMPLE", "互联网在线集团", "明日在线 今日再现", "北京客服：", "000-00000000", "service@", "publisher.example", "内容提供：", "Samplegames"}}, {{"PC经典-梦游记", "（正版）是一款很有趣", "的以可爱的梦游先生为", "主角的益智游戏。梦游", "先生是一个完美的外交", "家：富有魅力，随和，", "但是很不幸的拥有梦游", "的烦恼！你的角色是注", "意周围的环境，保护这", "位梦游中的先生安全地", "行走。", "", "控制", "4/左 ", "向左移动导向标", "6/右 ", "向右移动导向标", "2/上 ", "向上移动导向标", "8/下 ", "向下移动导向标", "5/确定 ", "激活/捡起/使用道具"}}, {{"主创", "*ALEX MORGAN", "", "协助创作", "*CHRIS TAYLOR", "", "首席程序员", "*JORDAN LEE", "ROBIN HALL", "", "程序员", "*SAM CARTER", "TERRY NOLAN", "", "首席美工", "*DANA PRICE", "", "美工", "*KELLY BROOKS", "PAT ELLIS", "", "首席质量控制", "*CASEY WARD", "", "质量控制", "*JAMIE REED", "RILEY STONE", "", "声效", "*DREW PARKER"}}, {{"是"}, {"否"}}, {{"是"}, {"否"}, {"关闭声音"}, {"开启声音"}, {"声效"}, {"音效"}, {"提示 关"}, {"提示 开"}, {"选择"}, {"开始"}, {"返回"}, {"确定？"}, {"确定"}, {"跳过"}, {"暂停"}, {"保存"}, {"下载中"}, {"."}, {".."}, {"..."}, {"菜单"}, {"确定？"}, {"退出？"}, {"继续吗？"}, {"你赢了！"}, {"你输了！"}, {"得分"}, {"名字"}, {"关卡积分"}, {"时间"}, {"总分"}, {"开启声音？"}, {"剩余生命值"}, {"梦游先生是个完美的外交家，", "但是很不幸的是他有梦", "游的毛病。"}, {"在他的梦游探险中保护他，", "为他创造出一个安全的", "行走环境。"}, {"当你移动光标到一个可", "以移动的物体上，"}, {"该物体会闪烁，", "表示这里可能会", "发生什么。。。"}, {"这时候你要", "做的就是按键"}, {"小提示", "：你必须在正确", "的时间按照正确的", "指示行动，不然梦", "游先生可能就有危险", "了！"}, {"确认"}, {"移动光标至"}, {"闪动的管子"}, {"闪动的烟囱"}, {"闪动的天线"}, {"所有闪烁的物体", "都是可利用的。"}, {""}, {"小提示"}, {"此关被锁定"}, {"高分"}, {"恭喜！"}, {"关"}, {"完成！"}, {"输入名字"}, {"生命值"}, {"梦游先生现在安全了。"}, {"重设关卡将会消去", "您的高分纪录。"}, {"请等待。。。"}, {"你做到了！"}, {"梦游先生终", "于回到他的床上了。"}, {"在梦游先生的梦", "游探险中保护他，", "为他创造出一个", "安全的行走环境。"}, {"当你移动光标", "到一个可以利", "用的物体上，", "该物体会闪烁。。。"}, {"这时候你要", "做的就是按键"}}};
	public byte exitFlag;
	short frameCounter;
	byte lives;
	/**
	 * A byte, so the range is -128..127. That is far more than any group in textTable needs, but
	 * it is not checked against group length here.
	 */
	public static byte cursorIndex = 0;
	/**
	 * Starts at 120 and is not reset here. Any code that counts it down needs its own reset to get
	 * 120 again.
	 */
	private static int dialogTextX = 120;
	byte loadedSpriteLevel, animFrame;
	public static int menuLineY;
	public byte blinkTimer;
	int fadeTimer, burstMaxLength, burstCounter, burstBase, burstDirX, burstDirY, burstX, burstY, twinkleX, twinkleY;
	int exitTimer;
	private static byte[] tileCollision;
	static boolean autoPlay = false;
	short[][] levelSpriteRanges;
	boolean levelStarted;
	byte introPanelTimer;
	boolean introPanelShown;
	static byte animTick;  // animation tick, wraps back to 0 after 20
	short[] spriteState;  // [0]=base checkpoint [1]=posX [2]=posY [3]=actionState [4]=actionTimer
	short actionTimer, actionState;
	int spriteId;
	short posX, posY, spriteTransform;
	boolean transferActive, hidePlayer, canMoveDown, bumped;
	byte transferTimer;
	int hazardTick;
	boolean hazardApproaching, clipPlayer, hasKey;
	int soundId, animBase, hintBlinkCounter, risingX, risingY, risingSprite, lowerOffsetY, dropOffset;
	private boolean bouncerSecondPass;
	private static int creatureTimer = 0;
	/**
	 * -1 is below any valid array index. It can mark that no end has been set yet, while
	 * creatureTimer begins at 0.
	 */
	private static int creatureDir = -1;
	private static int playerInTrap = 0;
	boolean playerInBeam, onLift, carrying, liftCanStart;
	private static byte liftStop = 1;
	private static byte liftDir = 1;
	private static byte slideDir = 1;
	short frontX, frontY, frontImageFrame, frontSprite;
	boolean onSlide, slideNudgeDone;
	int swingZoneTimer;
	boolean swingHoldsPlayer, inSwingZone;
	int swingX, swingY, swingSprite;
	boolean onWalkSprite, cameraPullBlocked;
	int dragDistance;
	boolean onRollPad, flyDone;
	int flyAnimTimer, cycleTimer;
	boolean walkerLit, inWalkerZone, rollerMoving, onRoller, inRollerGap;
	byte[][] trolleyPath;
	byte trolleyTick, trolleyRow, trolleyRowStep;
	int trolleyDX, trolleyDY;
	boolean trolleyDone, trolleyStarted, trolleyOnTarget, onPad;
	byte padFrames;
	boolean onCrawler;
	boolean drifterOpen;
	byte spinnerDrop;
	boolean grabbing;
	byte jumperTouchedActive;
	boolean jumperTouched;
	int coins, hits, barY;
	boolean doorOpen;
	public int wormStep, wormPieceX, wormPieceY;
	int gapWidth;
	int ghostTimer;
	byte enemyWalkFrame;
	int projectileX, projectileY;
	boolean locked;
	int actionFrame;
	boolean hintShown, blockLeft, blockRight, blockUp, blockDown;
	boolean tutorialActive, flash;
	byte introScrollStep, introScrollTicks;
	boolean introScrollRunning;
	byte transitionType;
	int targetTileX, targetTileY, fromX, fromY, deltaX, deltaY, direction;
	boolean active2;
	short[][] introScrollPath;
	/**
	 * -1 lies outside the usual non-negative range, so it can stand for "no key recorded yet". A
	 * byte only holds -128..127, so larger key codes would wrap when stored here.
	 */
	public static byte nameRow = -1;
	/**
	 * scores and labels are parallel arrays of five entries: scores[i] goes with labels[i]. Both
	 * must keep the same length and order. Sorting or inserting into one without the other would
	 * pair scores with the wrong names.
	 */
	public static int[] scores = new int[]{0, 0, 0, 0, 0};
	/**
	 * These are the initial name entries that sit next to the all-zero starting scores.
	 */
	public static String[] labels = new String[]{"JACK", "KATE", "DAVE", "SEAN", "JOHN"};
	int totalScore, levelBonus;
	byte nameBlinkTimer;
	private static byte nameCharIndex = 0;
	/**
	 * Eight ascending offsets. Entries 5 and 6 are both 36, so the span between those two is
	 * empty. The final 43 closes the last span. With this many entries, a lookup of offsets[i] and
	 * offsets[i+1] works for i from 0 to 6.
	 */
	private static short[] levelOffsets = new short[]{0, 9, 15, 23, 29, 36, 36, 43};
	private static short[][] spriteData;  // per-checkpoint data; [5] and [8] hold follow-up actions
	byte objectCount;
	int startX, startY, startAction, startScrollX, startScrollY, listScrollOffset, listScrollSpeed;
	int rewardStep;
	boolean rewardDone;
	int lineHighlight;
	/**
	 * Both strings start empty rather than null, so they can be measured or drawn before anything
	 * is assigned.
	 */
	static String leftSoftKey = "";
	static String rightSoftKey = "";
	boolean keyEventPending;
	Player musicPlayer;
	/**
	 * Twenty slots, all null until filled. Reading a slot before it is written gives null.
	 */
	private static String[] decodedStrings = new String[20];
	/**
	 * Fixed at 1083 bytes. The static block below writes every index from 0 to 1082 exactly once.
	 * Changing the length here without changing that block would leave trailing zeros or throw
	 * ArrayIndexOutOfBoundsException while the class loads.
	 */
	private static byte[] data = new byte[1083];
	/**
	 * The decode index starts at 0 for each new instance, while the decoded strings and the raw
	 * data it reads from are static and shared.
	 */
	private int decodeIndex = 0;
	private int frameDelay = 64;
	private long startTime = 2048;
	private static long baseTime = 0;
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
	// pending bytes of the current 64-byte hash block
	private int bufferLength;
	private byte[] block;
	private int[] checksums;
	/**
	 * Starts at 0, so the first slot used is the first element.
	 */
	private static int cacheIndex = 0;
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


    static {
        // Runs once, when the class is initialised and before any instance or static method can
        // use the table. A failure here would stop the class from loading at all.
        Object unusedRef = null;
        byte[] unusedBuffer = new byte[1083];
        // The bytes are plain signed Java bytes. Values above 127 cannot be written directly, so
        // they appear here as negatives. The order of these assignments is the content of the
        // table: each value must stay at its own index.
        data[0] = 2;
        data[1] = 106;
        data[2] = 122;
        data[3] = -23;
        data[4] = 120;
        data[5] = -100;
        data[6] = 3;
        data[7] = 18;
        data[8] = 7;
        data[9] = 69;
        data[10] = -110;
        data[11] = -90;
        data[12] = -12;
        data[13] = 94;
        data[14] = 115;
        data[15] = 87;
        data[16] = 78;
        data[17] = -109;
        data[18] = -13;
        data[19] = -14;
        data[20] = -28;
        data[21] = -39;
        data[22] = -36;
        data[23] = 91;
        data[24] = 30;
        data[25] = -30;
        data[26] = -77;
        data[27] = -58;
        data[28] = -111;
        data[29] = -43;
        data[30] = 55;
        data[31] = -32;
        data[32] = 68;
        data[33] = 19;
        data[34] = 55;
        data[35] = 72;
        data[36] = -119;
        data[37] = -28;
        data[38] = -114;
        data[39] = -47;
        data[40] = 116;
        data[41] = -126;
        data[42] = 13;
        data[43] = -38;
        data[44] = -20;
        data[45] = -49;
        data[46] = 96;
        data[47] = -118;
        data[48] = 110;
        data[49] = -51;
        data[50] = 4;
        data[51] = -91;
        data[52] = -68;
        data[53] = -77;
        data[54] = -101;
        data[55] = 87;
        data[56] = -71;
        data[57] = 120;
        data[58] = -10;
        data[59] = 116;
        data[60] = -40;
        data[61] = 50;
        data[62] = -119;
        data[63] = -24;
        data[64] = 22;
        data[65] = -28;
        data[66] = 81;
        data[67] = -113;
        data[68] = 15;
        data[69] = -56;
        data[70] = 51;
        data[71] = 91;
        data[72] = 32;
        data[73] = -126;
        data[74] = 65;
        data[75] = -68;
        data[76] = 44;
        data[77] = -6;
        data[78] = -29;
        data[79] = -96;
        data[80] = -81;
        data[81] = -60;
        data[82] = 112;
        data[83] = -88;
        data[84] = 83;
        data[85] = 35;
        data[86] = -11;
        data[87] = -99;
        data[88] = 41;
        data[89] = 92;
        data[90] = -33;
        data[91] = -125;
        data[92] = 124;
        data[93] = 33;
        data[94] = -78;
        data[95] = 23;
        data[96] = -67;
        data[97] = 52;
        data[98] = -45;
        data[99] = -21;
        data[100] = -58;
        data[101] = -12;
        data[102] = 51;
        data[103] = 82;
        data[104] = -91;
        data[105] = 107;
        data[106] = -65;
        data[107] = -44;
        data[108] = -87;
        data[109] = 29;
        data[110] = -58;
        data[111] = -8;
        data[112] = -1;
        data[113] = -29;
        data[114] = 91;
        data[115] = 54;
        data[116] = -115;
        data[117] = 61;
        data[118] = -61;
        data[119] = 105;
        data[120] = -117;
        data[121] = -122;
        data[122] = 4;
        data[123] = 91;
        data[124] = 41;
        data[125] = -54;
        data[126] = 47;
        data[127] = 101;
        data[128] = 42;
        data[129] = 41;
        data[130] = 111;
        data[131] = -52;
        data[132] = -126;
        data[133] = 74;
        data[134] = -26;
        data[135] = -118;
        data[136] = -63;
        data[137] = -59;
        data[138] = -127;
        data[139] = 24;
        data[140] = -48;
        data[141] = 30;
        data[142] = 25;
        data[143] = 34;
        data[144] = -64;
        data[145] = -85;
        data[146] = 54;
        data[147] = 22;
        data[148] = -7;
        data[149] = -49;
        data[150] = -91;
        data[151] = -12;
        data[152] = -110;
        data[153] = 69;
        data[154] = -65;
        data[155] = -87;
        data[156] = -14;
        data[157] = 85;
        data[158] = 122;
        data[159] = 42;
        data[160] = 65;
        data[161] = -12;
        data[162] = 37;
        data[163] = 1;
        data[164] = -7;
        data[165] = -38;
        data[166] = 36;
        data[167] = 14;
        data[168] = 38;
        data[169] = -94;
        data[170] = -104;
        data[171] = -1;
        data[172] = -2;
        data[173] = 49;
        data[174] = -6;
        data[175] = -14;
        data[176] = -103;
        data[177] = -88;
        data[178] = -67;
        data[179] = 99;
        data[180] = 52;
        data[181] = -37;
        data[182] = -6;
        data[183] = -23;
        data[184] = -14;
        data[185] = 98;
        data[186] = 90;
        data[187] = 99;
        data[188] = -112;
        data[189] = -102;
        data[190] = 86;
        data[191] = 56;
        data[192] = -47;
        data[193] = -8;
        data[194] = -24;
        data[195] = 41;
        data[196] = 45;
        data[197] = 4;
        data[198] = 5;
        data[199] = 57;
        data[200] = -14;
        data[201] = 9;
        data[202] = 85;
        data[203] = 38;
        data[204] = 47;
        data[205] = -127;
        data[206] = 114;
        data[207] = -59;
        data[208] = -7;
        data[209] = -55;
        data[210] = 125;
        data[211] = -48;
        data[212] = -31;
        data[213] = -16;
        data[214] = 48;
        data[215] = -71;
        data[216] = 97;
        data[217] = -60;
        data[218] = -65;
        data[219] = 73;
        data[220] = -126;
        data[221] = -94;
        data[222] = 84;
        data[223] = 0;
        data[224] = 14;
        data[225] = 40;
        data[226] = 50;
        data[227] = -58;
        data[228] = 87;
        data[229] = 78;
        data[230] = 124;
        data[231] = -115;
        data[232] = -76;
        data[233] = 63;
        data[234] = 83;
        data[235] = 108;
        data[236] = 61;
        data[237] = 100;
        data[238] = -111;
        data[239] = 12;
        data[240] = -81;
        data[241] = -120;
        data[242] = -23;
        data[243] = -40;
        data[244] = 105;
        data[245] = -118;
        data[246] = 52;
        data[247] = -26;
        data[248] = -6;
        data[249] = 104;
        data[250] = -60;
        data[251] = 59;
        data[252] = -115;
        data[253] = -49;
        data[254] = 108;
        data[255] = 51;
        data[256] = 5;
        data[257] = 94;
        data[258] = 88;
        data[259] = 63;
        data[260] = 115;
        data[261] = -72;
        data[262] = 7;
        data[263] = 74;
        data[264] = -74;
        data[265] = -3;
        data[266] = -1;
        data[267] = 15;
        data[268] = -47;
        data[269] = 80;
        data[270] = -36;
        data[271] = -14;
        data[272] = 64;
        data[273] = 54;
        data[274] = -53;
        data[275] = -16;
        data[276] = -98;
        data[277] = -85;
        data[278] = -27;
        data[279] = 53;
        data[280] = 94;
        data[281] = 24;
        data[282] = 96;
        data[283] = -42;
        data[284] = -55;
        data[285] = 127;
        data[286] = -60;
        data[287] = -83;
        data[288] = 40;
        data[289] = 40;
        data[290] = -83;
        data[291] = 92;
        data[292] = 79;
        data[293] = -23;
        data[294] = 104;
        data[295] = 38;
        data[296] = 75;
        data[297] = -49;
        data[298] = -116;
        data[299] = -86;
        data[300] = 1;
        data[301] = 124;
        data[302] = 5;
        data[303] = -48;
        data[304] = -18;
        data[305] = -48;
        data[306] = -45;
        data[307] = -53;
        data[308] = 96;
        data[309] = -61;
        data[310] = 61;
        data[311] = -14;
        data[312] = -79;
        data[313] = 81;
        data[314] = -43;
        data[315] = 94;
        data[316] = -115;
        data[317] = 40;
        data[318] = 110;
        data[319] = -8;
        data[320] = 34;
        data[321] = -11;
        data[322] = 86;
        data[323] = -20;
        data[324] = -110;
        data[325] = -86;
        data[326] = 14;
        data[327] = -19;
        data[328] = 84;
        data[329] = -77;
        data[330] = 86;
        data[331] = 116;
        data[332] = 99;
        data[333] = 44;
        data[334] = 31;
        data[335] = -32;
        data[336] = -45;
        data[337] = 46;
        data[338] = -122;
        data[339] = 57;
        data[340] = 85;
        data[341] = 15;
        data[342] = 59;
        data[343] = -50;
        data[344] = 100;
        data[345] = -7;
        data[346] = 57;
        data[347] = -111;
        data[348] = -101;
        data[349] = 115;
        data[350] = 85;
        data[351] = -39;
        data[352] = -78;
        data[353] = 87;
        data[354] = -31;
        data[355] = 74;
        data[356] = -6;
        data[357] = -27;
        data[358] = -51;
        data[359] = -5;
        data[360] = 102;
        data[361] = -73;
        data[362] = 121;
        data[363] = -69;
        data[364] = -62;
        data[365] = -37;
        data[366] = 31;
        data[367] = 26;
        data[368] = 52;
        data[369] = 120;
        data[370] = 66;
        data[371] = 119;
        data[372] = -4;
        data[373] = 56;
        data[374] = 76;
        data[375] = 37;
        data[376] = 124;
        data[377] = -6;
        data[378] = -78;
        data[379] = 41;
        data[380] = -85;
        data[381] = 80;
        data[382] = 46;
        data[383] = 90;
        data[384] = -46;
        data[385] = 0;
        data[386] = 35;
        data[387] = 64;
        data[388] = 101;
        data[389] = -18;
        data[390] = 41;
        data[391] = -28;
        data[392] = 27;
        data[393] = 50;
        data[394] = -59;
        data[395] = -13;
        data[396] = 53;
        data[397] = 102;
        data[398] = -43;
        data[399] = -121;
        data[400] = 115;
        data[401] = 116;
        data[402] = 102;
        data[403] = 77;
        data[404] = -86;
        data[405] = -94;
        data[406] = 108;
        data[407] = -36;
        data[408] = -56;
        data[409] = 35;
        data[410] = -39;
        data[411] = -119;
        data[412] = 9;
        data[413] = -30;
        data[414] = -32;
        data[415] = -37;
        data[416] = 66;
        data[417] = 99;
        data[418] = 71;
        data[419] = -56;
        data[420] = -42;
        data[421] = 25;
        data[422] = -43;
        data[423] = 14;
        data[424] = -63;
        data[425] = 24;
        data[426] = -26;
        data[427] = 39;
        data[428] = -18;
        data[429] = -75;
        data[430] = -97;
        data[431] = -28;
        data[432] = -53;
        data[433] = -11;
        data[434] = 37;
        data[435] = 104;
        data[436] = 73;
        data[437] = -20;
        data[438] = 69;
        data[439] = 27;
        data[440] = 72;
        data[441] = -60;
        data[442] = 16;
        data[443] = -102;
        data[444] = 16;
        data[445] = -88;
        data[446] = 93;
        data[447] = 108;
        data[448] = 28;
        data[449] = 10;
        data[450] = 11;
        data[451] = -97;
        data[452] = 66;
        data[453] = -10;
        data[454] = 51;
        data[455] = 11;
        data[456] = 91;
        data[457] = -47;
        data[458] = -128;
        data[459] = -64;
        data[460] = 57;
        data[461] = -46;
        data[462] = -7;
        data[463] = -17;
        data[464] = 21;
        data[465] = -5;
        data[466] = 113;
        data[467] = 81;
        data[468] = -49;
        data[469] = 28;
        data[470] = 112;
        data[471] = 54;
        data[472] = 115;
        data[473] = 51;
        data[474] = -22;
        data[475] = 86;
        data[476] = -19;
        data[477] = 39;
        data[478] = 51;
        data[479] = 24;
        data[480] = 35;
        data[481] = 42;
        data[482] = 75;
        data[483] = 114;
        data[484] = 43;
        data[485] = -126;
        data[486] = 107;
        data[487] = 80;
        data[488] = -121;
        data[489] = 127;
        data[490] = -3;
        data[491] = -102;
        data[492] = -120;
        data[493] = 12;
        data[494] = 20;
        data[495] = 32;
        data[496] = 123;
        data[497] = 11;
        data[498] = -37;
        data[499] = 5;
        data[500] = 6;
        data[501] = 87;
        data[502] = -89;
        data[503] = 37;
        data[504] = -22;
        data[505] = 9;
        data[506] = -37;
        data[507] = -105;
        data[508] = -85;
        data[509] = -65;
        data[510] = 98;
        data[511] = -113;
        data[512] = -69;
        data[513] = -17;
        data[514] = 40;
        data[515] = 22;
        data[516] = 82;
        data[517] = -108;
        data[518] = -6;
        data[519] = -118;
        data[520] = -4;
        data[521] = -128;
        data[522] = 108;
        data[523] = -39;
        data[524] = 105;
        data[525] = -36;
        data[526] = -10;
        data[527] = 111;
        data[528] = -54;
        data[529] = -98;
        data[530] = -17;
        data[531] = 5;
        data[532] = 22;
        data[533] = 72;
        data[534] = -27;
        data[535] = -39;
        data[536] = -11;
        data[537] = -113;
        data[538] = -16;
        data[539] = 122;
        data[540] = -93;
        data[541] = 39;
        data[542] = 4;
        data[543] = -98;
        data[544] = 108;
        data[545] = -48;
        data[546] = 82;
        data[547] = 74;
        data[548] = -106;
        data[549] = 75;
        data[550] = 98;
        data[551] = 8;
        data[552] = -105;
        data[553] = -115;
        data[554] = 124;
        data[555] = -6;
        data[556] = 65;
        data[557] = -8;
        data[558] = -4;
        data[559] = 94;
        data[560] = -28;
        data[561] = -81;
        data[562] = -115;
        data[563] = 49;
        data[564] = -82;
        data[565] = -116;
        data[566] = 77;
        data[567] = 102;
        data[568] = 122;
        data[569] = -14;
        data[570] = -83;
        data[571] = -27;
        data[572] = -71;
        data[573] = 7;
        data[574] = 46;
        data[575] = -66;
        data[576] = 62;
        data[577] = -120;
        data[578] = 108;
        data[579] = -14;
        data[580] = -104;
        data[581] = 35;
        data[582] = 8;
        data[583] = 111;
        data[584] = -69;
        data[585] = 24;
        data[586] = -95;
        data[587] = 112;
        data[588] = -26;
        data[589] = 17;
        data[590] = -44;
        data[591] = 62;
        data[592] = 32;
        data[593] = 113;
        data[594] = 71;
        data[595] = 123;
        data[596] = -46;
        data[597] = 87;
        data[598] = -116;
        data[599] = 9;
        data[600] = -35;
        data[601] = -127;
        data[602] = -21;
        data[603] = 85;
        data[604] = -20;
        data[605] = -63;
        data[606] = -67;
        data[607] = -105;
        data[608] = -86;
        data[609] = 77;
        data[610] = -51;
        data[611] = 11;
        data[612] = -33;
        data[613] = 106;
        data[614] = 33;
        data[615] = -98;
        data[616] = 64;
        data[617] = -69;
        data[618] = 93;
        data[619] = 85;
        data[620] = 68;
        data[621] = 56;
        data[622] = 52;
        data[623] = 48;
        data[624] = -13;
        data[625] = 6;
        data[626] = 54;
        data[627] = -45;
        data[628] = -71;
        data[629] = -72;
        data[630] = 98;
        data[631] = -44;
        data[632] = -127;
        data[633] = -61;
        data[634] = -17;
        data[635] = 25;
        data[636] = 29;
        data[637] = -1;
        data[638] = 42;
        data[639] = -21;
        data[640] = -116;
        data[641] = 21;
        data[642] = 71;
        data[643] = -8;
        data[644] = -68;
        data[645] = -26;
        data[646] = 123;
        data[647] = -93;
        data[648] = 26;
        data[649] = -36;
        data[650] = -53;
        data[651] = 40;
        data[652] = 70;
        data[653] = -70;
        data[654] = -100;
        data[655] = -122;
        data[656] = 108;
        data[657] = -34;
        data[658] = 53;
        data[659] = 84;
        data[660] = -1;
        data[661] = -39;
        data[662] = -89;
        data[663] = 63;
        data[664] = 98;
        data[665] = 111;
        data[666] = -5;
        data[667] = -43;
        data[668] = 125;
        data[669] = 103;
        data[670] = 12;
        data[671] = -96;
        data[672] = -79;
        data[673] = 111;
        data[674] = -41;
        data[675] = 82;
        data[676] = -46;
        data[677] = -9;
        data[678] = -99;
        data[679] = -76;
        data[680] = -49;
        data[681] = -81;
        data[682] = -10;
        data[683] = 35;
        data[684] = -111;
        data[685] = -56;
        data[686] = 100;
        data[687] = -112;
        data[688] = 24;
        data[689] = 114;
        data[690] = 38;
        data[691] = 114;
        data[692] = 75;
        data[693] = -52;
        data[694] = 1;
        data[695] = -47;
        data[696] = -95;
        data[697] = -97;
        data[698] = 9;
        data[699] = 108;
        data[700] = -98;
        data[701] = -90;
        data[702] = -8;
        data[703] = 83;
        data[704] = -127;
        data[705] = 19;
        data[706] = 124;
        data[707] = 85;
        data[708] = -109;
        data[709] = -92;
        data[710] = 95;
        data[711] = -47;
        data[712] = -30;
        data[713] = -55;
        data[714] = -31;
        data[715] = -23;
        data[716] = -81;
        data[717] = 106;
        data[718] = -40;
        data[719] = 123;
        data[720] = 122;
        data[721] = 28;
        data[722] = 117;
        data[723] = -33;
        data[724] = 75;
        data[725] = 127;
        data[726] = -112;
        data[727] = -105;
        data[728] = -32;
        data[729] = 72;
        data[730] = 94;
        data[731] = -58;
        data[732] = 119;
        data[733] = -104;
        data[734] = -108;
        data[735] = -26;
        data[736] = 109;
        data[737] = -56;
        data[738] = -55;
        data[739] = -32;
        data[740] = -92;
        data[741] = 33;
        data[742] = -74;
        data[743] = 110;
        data[744] = 14;
        data[745] = -28;
        data[746] = 8;
        data[747] = -38;
        data[748] = -81;
        data[749] = 4;
        data[750] = 44;
        data[751] = 31;
        data[752] = -4;
        data[753] = -74;
        data[754] = -14;
        data[755] = 14;
        data[756] = -97;
        data[757] = -50;
        data[758] = 75;
        data[759] = -19;
        data[760] = 119;
        data[761] = 78;
        data[762] = -77;
        data[763] = -21;
        data[764] = 36;
        data[765] = 28;
        data[766] = 119;
        data[767] = -23;
        data[768] = -5;
        data[769] = 70;
        data[770] = 78;
        data[771] = 37;
        data[772] = -25;
        data[773] = -123;
        data[774] = -20;
        data[775] = -33;
        data[776] = 117;
        data[777] = -94;
        data[778] = 90;
        data[779] = -22;
        data[780] = 31;
        data[781] = -118;
        data[782] = 37;
        data[783] = 47;
        data[784] = 86;
        data[785] = 108;
        data[786] = 13;
        data[787] = -18;
        data[788] = 123;
        data[789] = 63;
        data[790] = -37;
        data[791] = 14;
        data[792] = -77;
        data[793] = -119;
        data[794] = 91;
        data[795] = -97;
        data[796] = -128;
        data[797] = -63;
        data[798] = -86;
        data[799] = 9;
        data[800] = 96;
        data[801] = 65;
        data[802] = -44;
        data[803] = 24;
        data[804] = 99;
        data[805] = 113;
        data[806] = -19;
        data[807] = -71;
        data[808] = -17;
        data[809] = -86;
        data[810] = -108;
        data[811] = -56;
        data[812] = -43;
        data[813] = -100;
        data[814] = 115;
        data[815] = 16;
        data[816] = 53;
        data[817] = 48;
        data[818] = 52;
        data[819] = 59;
        data[820] = 28;
        data[821] = 25;
        data[822] = -66;
        data[823] = -110;
        data[824] = -60;
        data[825] = 28;
        data[826] = -15;
        data[827] = -88;
        data[828] = -108;
        data[829] = -105;
        data[830] = -128;
        data[831] = -37;
        data[832] = -122;
        data[833] = -54;
        data[834] = 47;
        data[835] = -19;
        data[836] = -120;
        data[837] = 40;
        data[838] = 106;
        data[839] = -5;
        data[840] = -42;
        data[841] = -62;
        data[842] = 23;
        data[843] = 14;
        data[844] = -90;
        data[845] = -25;
        data[846] = 115;
        data[847] = -102;
        data[848] = 6;
        data[849] = 116;
        data[850] = 60;
        data[851] = -9;
        data[852] = 40;
        data[853] = -69;
        data[854] = 112;
        data[855] = -44;
        data[856] = -2;
        data[857] = -15;
        data[858] = 92;
        data[859] = -91;
        data[860] = -121;
        data[861] = -98;
        data[862] = -66;
        data[863] = -89;
        data[864] = 12;
        data[865] = 127;
        data[866] = -81;
        data[867] = 21;
        data[868] = -50;
        data[869] = 93;
        data[870] = -80;
        data[871] = -72;
        data[872] = -2;
        data[873] = 68;
        data[874] = 61;
        data[875] = -65;
        data[876] = -63;
        data[877] = 48;
        data[878] = 59;
        data[879] = 49;
        data[880] = -125;
        data[881] = 44;
        data[882] = -66;
        data[883] = -87;
        data[884] = -2;
        data[885] = 104;
        data[886] = 102;
        data[887] = -35;
        data[888] = 80;
        data[889] = 90;
        data[890] = -11;
        data[891] = 28;
        data[892] = 45;
        data[893] = 49;
        data[894] = 124;
        data[895] = 53;
        data[896] = -56;
        data[897] = 34;
        data[898] = -43;
        data[899] = -24;
        data[900] = -82;
        data[901] = 40;
        data[902] = -117;
        data[903] = -66;
        data[904] = -55;
        data[905] = -34;
        data[906] = 122;
        data[907] = -32;
        data[908] = 44;
        data[909] = 124;
        data[910] = -30;
        data[911] = 100;
        data[912] = 61;
        data[913] = 123;
        data[914] = -116;
        data[915] = 72;
        data[916] = 67;
        data[917] = 30;
        data[918] = 90;
        data[919] = -45;
        data[920] = -65;
        data[921] = -56;
        data[922] = -63;
        data[923] = -99;
        data[924] = -42;
        data[925] = -45;
        data[926] = -11;
        data[927] = 73;
        data[928] = -61;
        data[929] = -57;
        data[930] = 126;
        data[931] = -7;
        data[932] = -46;
        data[933] = 95;
        data[934] = 62;
        data[935] = -8;
        data[936] = -126;
        data[937] = 67;
        data[938] = -35;
        data[939] = -108;
        data[940] = -22;
        data[941] = -31;
        data[942] = 94;
        data[943] = -60;
        data[944] = 37;
        data[945] = -123;
        data[946] = -31;
        data[947] = 98;
        data[948] = 19;
        data[949] = -47;
        data[950] = 41;
        data[951] = 4;
        data[952] = 3;
        data[953] = -46;
        data[954] = 115;
        data[955] = 117;
        data[956] = -53;
        data[957] = -16;
        data[958] = 70;
        data[959] = 102;
        data[960] = 127;
        data[961] = -73;
        data[962] = -123;
        data[963] = -71;
        data[964] = -59;
        data[965] = -51;
        data[966] = -70;
        data[967] = -86;
        data[968] = -79;
        data[969] = 84;
        data[970] = -64;
        data[971] = -35;
        data[972] = -49;
        data[973] = 101;
        data[974] = -105;
        data[975] = -26;
        data[976] = -77;
        data[977] = 111;
        data[978] = 94;
        data[979] = -84;
        data[980] = 13;
        data[981] = -83;
        data[982] = -37;
        data[983] = -86;
        data[984] = -47;
        data[985] = 123;
        data[986] = -5;
        data[987] = 45;
        data[988] = -72;
        data[989] = 35;
        data[990] = -21;
        data[991] = 2;
        data[992] = 51;
        data[993] = -20;
        data[994] = -75;
        data[995] = -18;
        data[996] = -125;
        data[997] = -101;
        data[998] = -116;
        data[999] = -89;
        data[1000] = -107;
        data[1001] = 48;
        data[1002] = 88;
        data[1003] = -5;
        data[1004] = 6;
        data[1005] = -120;
        data[1006] = -12;
        data[1007] = -21;
        data[1008] = -41;
        data[1009] = 60;
        data[1010] = -98;
        data[1011] = -18;
        data[1012] = 60;
        data[1013] = -12;
        data[1014] = -104;
        data[1015] = 21;
        data[1016] = -87;
        data[1017] = 5;
        data[1018] = -116;
        data[1019] = -95;
        data[1020] = 113;
        data[1021] = -103;
        data[1022] = 41;
        data[1023] = 28;
        data[1024] = 116;
        data[1025] = -69;
        data[1026] = -90;
        data[1027] = 55;
        data[1028] = 111;
        data[1029] = 30;
        data[1030] = -45;
        data[1031] = 109;
        data[1032] = 16;
        data[1033] = -71;
        data[1034] = -12;
        data[1035] = -32;
        data[1036] = 99;
        data[1037] = -15;
        data[1038] = 86;
        data[1039] = -80;
        data[1040] = -110;
        data[1041] = -79;
        data[1042] = 85;
        data[1043] = 115;
        data[1044] = -93;
        data[1045] = -97;
        data[1046] = -27;
        data[1047] = -3;
        data[1048] = -9;
        data[1049] = 5;
        data[1050] = -128;
        data[1051] = -62;
        data[1052] = 102;
        data[1053] = -118;
        data[1054] = -110;
        data[1055] = -98;
        data[1056] = -90;
        data[1057] = 68;
        data[1058] = -20;
        data[1059] = 121;
        data[1060] = -73;
        data[1061] = 97;
        data[1062] = -89;
        data[1063] = -90;
        data[1064] = -104;
        data[1065] = -103;
        data[1066] = -30;
        data[1067] = -50;
        data[1068] = -106;
        data[1069] = 100;
        data[1070] = -95;
        data[1071] = 77;
        data[1072] = -63;
        data[1073] = -24;
        data[1074] = -49;
        data[1075] = -60;
        data[1076] = 47;
        data[1077] = 114;
        data[1078] = -109;
        data[1079] = 13;
        data[1080] = -16;
        data[1081] = 67;
        // This is the last index, length minus one, so the array is now fully written.
        data[1082] = -15;
    }


    public GameCanvas2(GameScreen gameScreen, SceneLayer sceneLayer) {
        state = 0;
        exitRequested = false;
        canScrollUp = false;
        canScrollDown = false;
        scrollSpeed = 0;
        scrollAccel = 0;
        walkStep = 10;
        fallStep = 8;
        stepIndex = 0;
        active = false;
        // Only level 0 starts open.
        levelOpen = new byte[] {
            1, 0, 0, 0, 0, 0, 0, 0
        };
        furthestLevel = 0;
        exitFlag = 0;
        lives = 10;
        loadedSpriteLevel = 0;
        animFrame = 0;
        blinkTimer = 0;
        fadeTimer = 0;
        burstMaxLength = 8;
        burstCounter = 0;
        burstBase = 100;
        burstDirX = 1;
        burstDirY = 0;
        burstY = 0;
        twinkleX = 0;
        twinkleY = 0;
        exitTimer = 0;
        // Sprite ranges [start, end) per loadedSpriteLevel, each starting where the previous ends, from 51
        // to 290.
        levelSpriteRanges = (new short[][] {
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
        levelStarted = false;
        introPanelTimer = 0;
        introPanelShown = false;
        spriteState = null;
        actionTimer = 0;
        actionState = 0;
        spriteId = 0;
        posX = 0;
        posY = 0;
        spriteTransform = 0;
        transferActive = false;
        hidePlayer = false;
        canMoveDown = false;
        bumped = false;
        transferTimer = 0;
        hazardTick = 0;
        hazardApproaching = false;
        clipPlayer = false;
        hasKey = false;
        soundId = 0;
        hintBlinkCounter = 0;
        risingX = 0;
        risingY = 0;
        risingSprite = 0;
        lowerOffsetY = 0;
        dropOffset = 0;
        animBase = 0;
        bouncerSecondPass = false;
        playerInBeam = false;
        onLift = false;
        carrying = false;
        liftCanStart = true;
        frontX = 0;
        frontY = 0;
        frontImageFrame = 0;
        frontSprite = 0;
        onSlide = false;
        slideNudgeDone = false;
        swingZoneTimer = 0;
        swingHoldsPlayer = false;
        inSwingZone = false;
        swingX = 0;
        swingY = 0;
        swingSprite = 0;
        onWalkSprite = false;
        cameraPullBlocked = false;
        dragDistance = 0;
        onRollPad = false;
        flyAnimTimer = 0;
        flyDone = false;
        cycleTimer = 0;
        walkerLit = false;
        inWalkerZone = false;
        rollerMoving = false;
        onRoller = false;
        inRollerGap = false;
        // Rows are read four bytes at a time; the last all-zero row ends the table.
        trolleyPath = (new byte[][] {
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
        trolleyTick = 0;
        trolleyRow = 0;
        trolleyRowStep = 0;
        trolleyDX = 16;
        trolleyDY = 0;
        trolleyDone = false;
        trolleyStarted = false;
        trolleyOnTarget = false;
        onPad = false;
        padFrames = 0;
        onCrawler = false;
        drifterOpen = false;
        spinnerDrop = 0;
        grabbing = false;
        jumperTouchedActive = 0;
        jumperTouched = false;
        coins = 0;
        hits = 0;
        barY = 230;
        doorOpen = false;
        wormStep = 0;
        wormPieceX = 474;
        wormPieceY = 115;
        gapWidth = 0;
        ghostTimer = 0;
        enemyWalkFrame = 0;
        projectileX = -100;
        projectileY = -100;
        locked = false;
        actionFrame = 0;
        hintShown = false;
        blockLeft = false;
        blockRight = false;
        blockUp = false;
        blockDown = false;
        tutorialActive = false;
        flash = false;
        introScrollStep = 0;
        introScrollTicks = 0;
        introScrollRunning = false;
        transitionType = 0;
        active2 = true;
        totalScore = 0;
        levelBonus = 0;
        objectCount = 0;
        nameBlinkTimer = 0;
        listScrollOffset = 0;
        listScrollSpeed = 0;
        rewardStep = 0;
        rewardDone = false;
        screen = gameScreen;
        renderer = sceneLayer;
    }


    private void loadMap(int level) {
        try {
            DataInputStream in = null;
            try {
                System.gc();
                // A missing tile image is ignored so the map data can still load.
                renderer.tileImage = Image.createImage(new StringBuffer().append("/til").append(level).append(".png").toString());
            } catch (Exception exception1) {}
            in = new DataInputStream(openResource(getClass(), new StringBuffer().append("/").append(level).toString()));
            // Dropping the old map before allocating lets its memory be reclaimed for the new
            // array.
            renderer.mapData = null;
            mapColumns = in.readShort();
            mapRows = in.readShort();
            renderer.mapStride = mapColumns;
            // Tiles are 8 pixels square, so pixel sizes are the tile counts shifted left by 3; 30
            // columns give 240 pixels.
            renderer.mapWidth = mapColumns << 3;
            renderer.mapHeight = mapRows << 3;
            int tileCount = mapColumns * mapRows;
            renderer.mapData = new byte[tileCount];
            // Each cell is stored as a short and cut to a byte, so only values -128 to 127 stay
            // intact.
            for(int k = 0; k < tileCount; k++)
                renderer.mapData[k] = (byte)in.readShort();

            in.close();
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
            // Each loading step bumps GameScreen.progress and repaints so the progress bar
            // advances.
            GameScreen.progress++;
            repaintScreen();
            SceneLayer.imageCount = 12;
            GameScreen.progress++;
            repaintScreen();
            // The table has 293 slots; a sprite count above 293 in the file ends the load through
            // the catch below.
            renderer.tileData = new byte[293][];
            GameScreen.progress++;
            repaintScreen();
            DataInputStream in = new DataInputStream(openResource(getClass(), "/pngAtt"));

            renderer.commandBase = in.readShort();
            renderer.spriteStarts = new short[renderer.commandBase];

            for(int j = 0; j < renderer.commandBase; j++)
                renderer.spriteStarts[j] = in.readShort();

            renderer.spriteCount = in.readShort();
            for(int k = 0; k < renderer.spriteCount; k++)
            {
                // Index 0 of each five-byte entry is left zero; the file supplies indexes 1 to 4.
                renderer.tileData[k] = new byte[5];
                for(int i = 0; i < 4; i++)
                    renderer.tileData[k][i + 1] = in.readByte();

                GameScreen.progress++;
                repaintScreen();
            }

            in.close();
            GameScreen.progress++;
            repaintScreen();

            renderer.allocate();
            GameScreen.progress++;
            repaintScreen();
            // Banks 0 to 5 are loaded at start; banks 2 to 5 are freed later by screens that are
            // done with them.
            for(int l = 0; l < 6; l++)
            {
                renderer.loadImage(l);
                GameScreen.progress++;
                repaintScreen();
            }

            renderer.loadSprites(0, 28);
            renderer.createBuffer(30, 40);

            reportProgress();
            random = new Random();
            GameScreen.progress++;
            repaintScreen();

        }
        catch(Exception ex)
        {
        }

    }


    private void reportProgress() {
        try {
            GameScreen.progress++;
            repaintScreen();
        } catch (Exception exception) {
        }
    }


    public final void runLoop()
    {
        screenId = 8;
        dialogKind = 3;
        cursorIndex = (byte)state;
        // Entering screen 8 with dialogKind 3 and cursorIndex seeded from state shows the
        // confirm dialog whose cursorIndex 0 branch (case 3) starts the title screen with music
        // and 1 starts it silent.
        setSoftKeys(1);
        for(; GameScreen.exitFlag == 0;)
        {
            renderer.reset();
            long elapsed = 0L;
            long frameBegin = currentTime();
            int startScreen = screenId;
            if(screenId == 13)
            {
                GameScreen.frameMillis = 40;
                // Leaving play through key 14 applies only outside autoPlay; a pending interrupt
                // always leaves, even during autoPlay.
                if(!autoPlay && screen.keyStates[14] || GameScreen.midlet.paused)
                {
                    clearInputState();
                    screenId = 1;
                    cursorIndex = 0;
                    setSoftKeys(1);
                    // autoPlay survives only when the exit came from an interrupt, so resuming
                    // after an interrupt returns to the same mode.
                    autoPlay = autoPlay && GameScreen.midlet.paused;
                    GameScreen.midlet.paused = false;
                    listScrollSpeed = 0;
                    stopMusic();
                } else
                if(autoPlay && screen.keyStates[14])
                {
                    clearInputState();
                    setSoftKeys(6);
                    autoPlay = false;
                    introScrollRunning = false;
                    scrollX = startScrollX;
                    scrollY = startScrollY;
                    // The view centre sits 120 pixels right of and 135 pixels below the scroll
                    // origin, e.g. scrollX 0, scrollY 0 gives (120, 135).
                    viewX = scrollX + 120;
                    viewY = (scrollY + 160) - 25;
                    // Level 0 with tutorialActive set starts with all four directions blocked.
                    if(levelIndex == 0 && tutorialActive)
                    {
                        blockLeft = blockRight = blockUp = blockDown = true;
                    } else
                    {
                        blockLeft = blockRight = blockUp = blockDown = false;
                    }
                    hintShown = false;
                    transitionType = 0;
                    introPanelShown = false;
                    introScrollRunning = false;
                    introPanelTimer = 0;
                }
                if(levelStarted)
                    paintFrame();
            } else
            {
                GameScreen.frameMillis = 50;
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
            if(startScreen == screenId)
                repaintScreen();
            do
            {
                // Busy-wait until at least GameScreen.frameMillis milliseconds have passed since the frame
                // began, yielding the thread so other threads can run; the field holds a frame
                // period, 40 ms in play and 50 ms on menus.
                elapsed = currentTime() - frameBegin;
                if(elapsed < GameScreen.frameMillis)
                    Thread.yield();
            } while(elapsed < GameScreen.frameMillis);
        }

    }


    private void handleMenuInput()
    {
        try
        {
            boolean movesCursor = false;
            upPressed = isUpKey();
            downPressed = isDownKey();
            // Only these menu screens take up and down as cursor moves; other screens use them
            // differently or not at all.
            if(screenId != 1 && screenId != 2 && screenId != 3 && screenId != 8 && screenId != 0 && screenId != 4)
            {
                movesCursor = false;
            } else
            {
                movesCursor = true;
            }
            firePressed = screen.keyStates[FIRE];
            selectPressed = screen.keyStates[13];
            backPressed = screen.keyStates[14];
            if(screenId == 17 || screenId == 18)
            {
                // On screens 17 and 18 up and down scroll cameraX, kept between 0 and storyScrollMax,
                // and only while canScrollUp or canScrollDown allows it.
                if(upPressed && canScrollUp)
                {
                    if(storyScrollLine > 0)
                        storyScrollLine--;
                    clearInputState();
                }
                if(downPressed && canScrollDown)
                {
                    if(storyScrollLine < storyScrollMax)
                        storyScrollLine++;
                    clearInputState();
                }
            }
            if(upPressed && movesCursor)
            {
                // Up moves the cursor back and wraps from the first item to the last; with 4
                // items, 0 becomes 3.
                cursorIndex = (byte)((cursorIndex <= 0 ? textTable[screenId].length : cursorIndex) - 1);
                clearInputState();
            } else
            if(downPressed && movesCursor)
            {
                // Down wraps from the last item to the first; with 4 items, 3 becomes 0.
                cursorIndex = (byte)(cursorIndex >= textTable[screenId].length - 1 ? 0 : cursorIndex + 1);
                clearInputState();
            }
            handled:
            {
                if(!firePressed && !selectPressed)
                {
                    // With neither confirm key, only key 14 on screens 17 to 19 does anything
                    // here; everything else falls through to the back-key check below.
                    if(!backPressed || screenId != 17 && screenId != 18 && screenId != 19)
                        break handled;
                    clearSoftKeys();
                    backPressed = false;
                } else
                {
                    clearInputState();
                    if(screenId == 14)
                    {
                        screenId = 0;
                        renderer.clearImage(3);
                        renderer.clearImage(2);
                        setSoftKeys(1);
                        stopMusic();
                        break handled;
                    }
                    if(screenId == 0)
                    {
                        int softKeyLayout = 1;
                        // cursorIndex is a byte and only reaches the menu length, so case 55 is
                        // reached only if cursorIndex is set to 55 elsewhere.
                        switch(cursorIndex)
                        {
                        case 0:
                            softKeyLayout = 8;
                            screenId = 2;
                            cursorIndex = 0;
                            clearSoftKeys();
                            break;

                        case 1:
                            listScrollOffset = 0;
                            softKeyLayout = 5;
                            screenId = 6;
                            break;

                        case 2:
                            softKeyLayout = 5;
                            screenId = 11;
                            break;

                        case 3:
                            softKeyLayout = 8;
                            cursorIndex = 0;
                            screenId = 3;
                            break;

                        case 4:
                            softKeyLayout = 5;
                            listScrollOffset = 0;
                            screenId = 5;
                            break;

                        case 5:
                            softKeyLayout = 1;
                            cursorIndex = 1;
                            screenId = 8;
                            dialogKind = 0;
                            break;

                        case 55:
                            softKeyLayout = 5;
                            listScrollOffset = 0;
                            screenId = 7;
                            break;

                        default:
                            break handled;
                        }
                        setSoftKeys(softKeyLayout);
                        break handled;
                    }
                    if(screenId == 1)
                    {
                        switch(cursorIndex)
                        {
                        case 0:
                            screenId = 13;
                            setSoftKeys(autoPlay ? 4 : 6);
                            GameScreen.midlet.paused = false;
                            if(gameMode == 1)
                                playMidi(1, -1);
                            break;

                        case 1:
                            soundId = 0;
                            gameMode++;
                            if(gameMode > 2)
                                gameMode = 0;
                            break;

                        case 2:
                            hintsOn = !hintsOn;
                            break;

                        case 3:
                            cursorIndex = 1;
                            screenId = 8;
                            dialogKind = 1;
                            setSoftKeys(1);
                            break;

                        default:
                            break;
                        }
                        break handled;
                    }
                    if(screenId == 2)
                    {
                        // menu positions 3..6 are listed in a different order than the level numbers
                        levelIndex = cursorIndex == 3 ? 6 : cursorIndex == 6 ? 3 : cursorIndex == 4 ? 5 : cursorIndex == 5 ? 4 : cursorIndex;
                        // A zero in levelOpen marks a level as not yet open; only level 0 is open
                        // at start.
                        if(levelOpen[levelIndex] == 0)
                            return;
                        // Level 0 goes through the screens 17, 18, 19 and 20 before it loads; each
                        // confirm moves one step on.
                        if(levelIndex == 0)
                        {
                            clearSoftKeys();
                            renderer.cameraX = 0;
                            renderer.cameraY = 0;
                            screenId = 16;
                            drawBackground();
                            repaintScreen();
                            renderer.loadSprites(45, 51);
                            storyScrollLine = 0;
                            storyScrollMax = 13;
                            canScrollUp = false;
                            canScrollDown = false;
                            redrawMap();
                            screenId = 17;
                            setSoftKeys(10);
                            break handled;
                        }
                        clearSoftKeys();
                    } else
                    if(screenId == 20)
                    {
                        clearSoftKeys();
                    } else
                    if(screenId == 22)
                    {
                        clearSoftKeys();
                    } else
                    {
                        if(screenId == 11)
                        {
                            setSoftKeys(5);
                            totalScore = 0;
                            levelBonus = 0;
                            nameRow = -1;
                            persistRecords((byte)1);
                            break handled;
                        }
                        if(screenId == 17)
                        {
                            clearSoftKeys();
                            setSoftKeys(10);
                            frameCounter = 0;
                            storyScrollLine = 0;
                            storyScrollMax = 14;
                            canScrollUp = false;
                            canScrollDown = false;
                            screenId = 18;
                            break handled;
                        }
                        if(screenId == 18)
                        {
                            clearSoftKeys();
                            setSoftKeys(10);
                            frameCounter = 0;
                            screenId = 19;
                            break handled;
                        }
                        if(screenId == 19)
                        {
                            clearSoftKeys();
                            setSoftKeys(1);
                            frameCounter = 0;
                            screenId = 20;
                            break handled;
                        }
                        if(screenId == 8)
                        {
                            if(cursorIndex == 0)
                            {
                                switch(dialogKind)
                                {
                                case 0:
                                    GameScreen.exitFlag = 1;
                                    exitFlag = 1;
                                    break;

                                case 1:
                                    clearSoftKeys();
                                    screenId = 23;
                                    stopMusic();
                                    drawBackground();
                                    repaintScreen();
                                    // levelSpriteRanges[loadedSpriteLevel] is a half-open sprite range [start,
                                    // end); e.g. phase 0 frees sprites 51 to 89.
                                    for(int i2 = levelSpriteRanges[loadedSpriteLevel][0]; i2 < levelSpriteRanges[loadedSpriteLevel][1]; i2++)
                                        renderer.clearSprite(i2);

                                    // Phase 0 also frees sprites 45 to 50, the ones level 0 loads
                                    // before its intro screens.
                                    if(loadedSpriteLevel == 0)
                                    {
                                        for(int j2 = 45; j2 < levelSpriteRanges[loadedSpriteLevel][0]; j2++)
                                            renderer.clearSprite(j2);

                                    }
                                    renderer.loadImage(4);
                                    insertScore(totalScore);
                                    // nameRow of -1 after insertScore means the score made no
                                    // entry, so the game returns to the main menu rather than to
                                    // name entry.
                                    if(nameRow == -1)
                                    {
                                        screenId = 0;
                                        cursorIndex = 0;
                                        setSoftKeys(1);
                                        break;
                                    }
                                    nameCharIndex = 0;
                                    screenId = 11;
                                    setSoftKeys(3);
                                    break;

                                case 2:
                                    screenId = 11;
                                    cursorIndex = 0;
                                    resetNameTables();
                                    persistRecords((byte)1);
                                    clearSoftKeys();
                                    setSoftKeys(5);
                                    break;

                                case 3:
                                    screenId = 14;
                                    clearSoftKeys();
                                    setSoftKeys(2);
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
                                switch(dialogKind)
                                {
                                case 0:
                                    screenId = 0;
                                    cursorIndex = 0;
                                    setSoftKeys(1);
                                    break;

                                case 1:
                                    screenId = 1;
                                    cursorIndex = 0;
                                    setSoftKeys(1);
                                    break;

                                case 2:
                                    screenId = 3;
                                    cursorIndex = 1;
                                    setSoftKeys(8);
                                    break;

                                case 3:
                                    screenId = 14;
                                    cursorIndex = 0;
                                    clearSoftKeys();
                                    setSoftKeys(2);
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
                            clearSoftKeys();
                            screenId = 23;
                            stopMusic();
                            drawBackground();
                            repaintScreen();
                            initLevel();
                            renderer.setCamera(scrollX, scrollY);
                            if(tutorialActive || autoPlay)
                                setSoftKeys(4);
                            screenId = 13;
                            break handled;
                        }
                        if(screenId == 21)
                        {
                            screenId = 2;
                            clearSoftKeys();
                            setSoftKeys(8);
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
                                hintsOn = !hintsOn;
                                break handled;
                            }
                            screenId = 8;
                            dialogKind = 2;
                            setSoftKeys(1);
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
                                setSoftKeys(1);
                                break handled;
                            }
                            screenId = 8;
                            dialogKind = 3;
                            cursorIndex = 0;
                            clearSoftKeys();
                            setSoftKeys(1);
                            break handled;
                        }
                        if(screenId == 24)
                        {
                            insertScore(totalScore);
                            int softKeyLayout = 1;
                            if(nameRow == -1)
                            {
                                clearSoftKeys();
                                screenId = 23;
                                drawBackground();
                                repaintScreen();
                                // Sprites 290 to 292 are the last slots of the 293-entry
                                // tileData table.
                                for(int i4 = 290; i4 < 293; i4++)
                                    renderer.clearSprite(i4);

                                renderer.clearImage(5);
                                screenId = 0;
                                cursorIndex = 0;
                                softKeyLayout = 1;
                            } else
                            {
                                clearSoftKeys();
                                screenId = 23;
                                drawBackground();
                                repaintScreen();
                                nameCharIndex = 0;
                                for(int j4 = 290; j4 < 293; j4++)
                                    renderer.clearSprite(j4);

                                renderer.clearImage(5);
                                screenId = 11;
                                softKeyLayout = 3;
                            }
                            setSoftKeys(softKeyLayout);
                            persistRecords((byte)1);
                        }
                        break handled;
                    }
                }
                // leave the menu for the loading screen and load the level
                screenId = 16;
                drawBackground();
                repaintScreen();
                startGame();
            }
            // Key 14 returns to the main menu from any screen not listed; screen 4 only when
            // exitRequested, and screen 11 only when no name entry is open.
            if(backPressed && screenId != 24 && screenId != 14 && screenId != 8 && screenId != 1 && screenId != 15 && screenId != 22 && (screenId != 4 || screenId == 4 && exitRequested) && (screenId != 11 || nameRow == -1) && screenId != 16 && screenId != 20 && screenId != 23 && screenId != 0)
            {
                screenId = 0;
                cursorIndex = 0;
                setSoftKeys(1);
                listScrollOffset = 0;
                listScrollSpeed = 0;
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
        if(renderer.mapData != null)
            renderer.setCamera(0, 0);
    }


    /**
     * Any exception while building a frame is swallowed, so a missing text entry only leaves that
     * frame partly drawn.
     */
    private void paintScreen() {
        try {
            this.firePressed = screen.keyStates[FIRE];
            this.selectPressed = screen.keyStates[13];
            this.backPressed = screen.keyStates[14];
            handleMenuInput();
            // Screens 17 to 20 get a frame drawn with two filled primitives, a full-size one and
            // one pixel smaller, instead of the usual background effects.
            if (screenId == 17 || screenId == 18 || screenId == 19 || screenId == 20) {
                renderer.addPrimitive(255, 0, 0, 102, 0);
                renderer.addPrimitive(renderer.cameraX, renderer.cameraY, 240, 320, 5);
                renderer.addPrimitive(255, 254, 254, 254, 0);
                renderer.addPrimitive(renderer.cameraX, renderer.cameraY, 239, 319, 4);
            } else {
                drawBackground();
            }
            int i4;
            if (screenId == 5 || screenId == 6 || screenId == 7) {
                drawScrollList(textTable[screenId][0], 8, 100);
            } else {
                if (screenId == 11) {
                    drawScoreList(nameRow);
                } else {
                    if (screenId == 1 || screenId == 2 || screenId == 3 || screenId == 8 || screenId == 0) {
                        drawMenu(textTable[screenId]);
                    } else {
                        if (screenId == 15) {
                            drawText(textTable[9][32][0], 120, 150, 1, Graphics.TOP | Graphics.HCENTER);
                            drawText(new StringBuffer().append("").append(this.lives).toString(), 120, 180, 1, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            if (screenId == 22) {
                                // levels 3 to 6 are numbered in reverse order on this screen
                                i4 = levelIndex;
                                if (levelIndex == 6) {
                                    i4 = 3;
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
                                drawText(new StringBuffer().append(textTable[9][50][0]).append("  ").append(i4).toString(), 120, 45, 0, Graphics.TOP | Graphics.HCENTER);
                                drawText(textTable[9][51][0], 120, 65, 0, Graphics.TOP | Graphics.HCENTER);
                                drawText(textTable[9][49][0], 120, 90, 0, Graphics.TOP | Graphics.HCENTER);
                                for (byte i = 0; i < textTable[9][54].length; i++) {
                                    drawText(textTable[9][54][i], 120, 120 + (19 * i), 0, Graphics.TOP | Graphics.HCENTER);
                                }
                                drawText(textTable[9][28][0], 25, 200, 0, Graphics.BOTTOM | Graphics.LEFT);
                                drawText("1000", 215, 200, 0, Graphics.BOTTOM | Graphics.RIGHT);
                                drawText(textTable[9][53][0], 25, 220, 0, Graphics.BOTTOM | Graphics.LEFT);
                                drawText(new StringBuffer().append("").append(this.lives * 100).toString(), 215, 220, 0, Graphics.BOTTOM | Graphics.RIGHT);
                                drawText("-------------------------------------", 25, 230, 0, Graphics.BOTTOM | Graphics.LEFT);
                                drawText(textTable[9][30][0], 25, 240, 0, Graphics.BOTTOM | Graphics.LEFT);
                                drawText(new StringBuffer().append("").append(this.totalScore).toString(), 215, 240, 0, Graphics.BOTTOM | Graphics.RIGHT);
                            }
                            else {
                                if (screenId == 24) {
                                    if (this.frameCounter % 2 == 0 && this.animFrame++ > 6) {
                                        this.animFrame = 0;
                                    }
                                    renderer.addImage(renderer.cameraX, renderer.cameraY, 5, Graphics.TOP | Graphics.LEFT, 0);
                                    if (this.animFrame > 1) {
                                        renderer.addSprite(renderer.cameraX + 110 + (this.animFrame * 2), renderer.cameraY + 145 - (this.animFrame * 2), 290, 1, 0);
                                        renderer.addSprite(renderer.cameraX + 110 + (this.animFrame * 4), renderer.cameraY + 137 - (this.animFrame * 4), 291, 1, 0);
                                        renderer.addSprite(renderer.cameraX + 110 + (this.animFrame * 6), renderer.cameraY + 129 - (this.animFrame * 6), 292, 1, 0);
                                    }
                                    for (byte i = 0; i < textTable[9][57].length; i++) {
                                        drawText(textTable[9][57][i], 120, 15 + (i * 19), 1, Graphics.TOP | Graphics.HCENTER);
                                    }
                                    for (byte i = 0; i < textTable[9][58].length; i++) {
                                        drawText(textTable[9][58][i], 120, 27 + (i * 19) + 8, 1, Graphics.TOP | Graphics.HCENTER);
                                    }
                                    return;
                                }
                                if (screenId == 17) {
                                    i4 = 33;
                                    int line = 0;
                                    // Skips cameraX lines ahead through text block 33, then on
                                    // into block 34 once block 33 runs out, so cameraX works as
                                    // the scroll position in lines.
                                    for (int i = 0; i < this.storyScrollLine; i++) {
                                        line++;
                                        if (line >= textTable[9][i4].length) {
                                            line = 0;
                                            i4 = 34;
                                        }
                                    }
                                    for (int i = 0; i < 5; i++) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][line]).toString(), 120, 50 + (19 * i), 1, Graphics.TOP | Graphics.HCENTER);
                                        line++;
                                        if (line >= textTable[9][i4].length) {
                                            line = 0;
                                            i4 = 34;
                                        }
                                    }
                                    if (this.frameCounter % 10 == 0) {
                                        this.actionFrame = this.actionFrame < 8 ? this.actionFrame + 1 : 0;
                                    }
                                    renderer.addSprite(185, 172, 10 + this.actionFrame, 0, 0);
                                    int lineY = 190;
                                    // Lines are added 19 pixels apart while the next line's top
                                    // stays 30 pixels above the 320-pixel bottom, which leaves
                                    // room for the scroll arrows.
                                    while (lineY + 30 < 320) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][line]).toString(), 120, lineY, 1, Graphics.TOP | Graphics.HCENTER);
                                        lineY += 19;
                                        line++;
                                        if (line >= textTable[9][i4].length) {
                                            break;
                                        }
                                    }
                                    // The up arrow shows whenever the text is scrolled at all, and
                                    // the down arrow only while lines remain unshown in the
                                    // current block.
                                    this.canScrollUp = this.storyScrollLine != 0;
                                    this.canScrollDown = line < textTable[9][i4].length;
                                    if (this.canScrollUp) {
                                        // currentTime() % 2 moves the arrow back and forth by one
                                        // pixel so it flickers between two positions.
                                        int arrowX = 120 + ((int) (currentTime() % 2));
                                        renderer.addSprite((renderer.cameraX + arrowX) - 5, renderer.cameraY + 310 - 2, 0, 0, 20);
                                    }
                                    if (this.canScrollDown) {
                                        int arrowX = 135 - ((int) (currentTime() % 2));
                                        renderer.addSprite(((renderer.cameraX + arrowX) + 5) - 13, renderer.cameraY + 310 - 2, 2, 0, 20);
                                    }
                                    this.actionFrame = this.actionFrame < 8 ? this.actionFrame + 1 : 0;
                                    renderer.addSprite(185 + this.actionFrame, (140 - this.actionFrame) - 40 + 22, 45, 0, 0);
                                    return;
                                }
                                if (screenId == 18) {
                                    i4 = 35;
                                    int line = 0;
                                    // Same scroll skip as screen 17, using text blocks 35 and 36.
                                    for (int i = 0; i < this.storyScrollLine; i++) {
                                        line++;
                                        if (line >= textTable[9][i4].length) {
                                            line = 0;
                                            i4 = 36;
                                        }
                                    }
                                    for (int i = 0; i < 4; i++) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][line]).toString(), 120, 45 + (19 * i), 1, Graphics.TOP | Graphics.HCENTER);
                                        line++;
                                        if (line >= textTable[9][i4].length) {
                                            line = 0;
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
                                    int lineY = 185;
                                    while (lineY + 30 < 320) {
                                        drawText(new StringBuffer().append("").append(textTable[9][i4][line]).toString(), 120, lineY, 1, Graphics.TOP | Graphics.HCENTER);
                                        lineY += 18;
                                        line++;
                                        if (line >= textTable[9][i4].length) {
                                            break;
                                        }
                                    }
                                    this.canScrollUp = this.storyScrollLine != 0;
                                    this.canScrollDown = line < textTable[9][i4].length;
                                    if (this.canScrollUp) {
                                        int arrowX = 120 + ((int) (currentTime() % 2));
                                        renderer.addSprite((renderer.cameraX + arrowX) - 5, renderer.cameraY + 310 - 2, 0, 0, 20);
                                    }
                                    if (this.canScrollDown) {
                                        int arrowX = 135 - ((int) (currentTime() % 2));
                                        renderer.addSprite(((renderer.cameraX + arrowX) + 5) - 13, renderer.cameraY + 310 - 2, 2, 0, 20);
                                    }
                                    return;
                                }
                                if (screenId == 19) {
                                    for (byte i = 0; i < textTable[9][37].length; i++) {
                                        drawText(new StringBuffer().append("").append(textTable[9][37][i]).toString(), 120, 50 + (19 * i), 1, Graphics.TOP | Graphics.HCENTER);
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
                                        for (byte i = 0; i < textTable[9][38].length; i++) {
                                            drawText(new StringBuffer().append("").append(textTable[9][38][i]).toString(), 120, 85 + (19 * i), 1, Graphics.TOP | Graphics.HCENTER);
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
    private void drawMenu(String[][] entries) {
        try {
            int textX = 120;
            int menuTop = 160;
            menuLineY = 7;
            int headerBlock = 0;
            if (screenId == 3) {
                menuTop = 120;
                // Screens 3 and 1 rewrite entries of the text table itself, so the change stays in
                // textTable after this screen closes.
                if (gameMode != 1) {
                    entries[0][0] = textTable[9][2 + gameMode][0];
                } else {
                    entries[0][0] = textTable[9][5][0];
                }
                entries[1][0] = textTable[9][6 + (hintsOn ? 1 : 0)][0];
                for (int i = 0; i < textTable[0][3].length; i++) {
                    drawText(textTable[0][3][i], 120, 45 + (10 * i), 1, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                if (screenId == 1) {
                    menuTop = 107;
                    if (gameMode != 1) {
                        entries[1][0] = textTable[9][2 + gameMode][0];
                    } else {
                        entries[1][0] = textTable[9][5][0];
                    }
                    entries[2][0] = textTable[9][6 + (hintsOn ? 1 : 0)][0];
                }
            }
            if (screenId == 2 || screenId == 4) {
                menuTop = 80;
            }
            if (screenId == 8) {
                // When dialogKind is 0, the x of the text block comes from dialogTextX instead of
                // the centre column 120.
                if (dialogKind == 3) {
                    menuTop = 150;
                    renderer.addImage(renderer.cameraX + 120 + 0 + (dialogKind == 3 ? -5 : 0), renderer.cameraY + 30 + 25 + (dialogKind == 3 ? 0 : 1), 2, Graphics.TOP | Graphics.HCENTER, 0);
                } else {
                    headerBlock = 0;
                    menuTop = 70;
                    if (dialogKind == 0) {
                        menuTop = 120;
                        textX = dialogTextX;
                        headerBlock = 22;
                    } else {
                        if (dialogKind == 1) {
                            headerBlock = 22;
                        } else {
                            if (dialogKind == 2) {
                                headerBlock = 21;
                                for (int i = 0; i < textTable[9][55].length; i++) {
                                    drawText(textTable[9][55][i], 120, (70 + menuLineY) - 30, 0, Graphics.TOP | Graphics.HCENTER);
                                    menuLineY += 15;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < textTable[9][headerBlock].length; i++) {
                        drawText(textTable[9][headerBlock][i], textX, menuTop + menuLineY, 1, Graphics.TOP | Graphics.HCENTER);
                        menuLineY += 15;
                    }
                    menuLineY += 7;
                }
            } else {
                if (screenId == 0) {
                    menuTop = 80;
                }
            }
            if (screenId == 2) {
                if (this.blinkTimer++ > 10) {
                    this.blinkTimer = 0;
                }
                // Cursor positions 3 to 6 are looked up in levelOpen in reverse order, as on the
                // level summary screen, so cursor 3 reads levelOpen[6].
                byte level = cursorIndex;
                if (cursorIndex == 3) {
                    level = 6;
                } else {
                    if (cursorIndex == 6) {
                        level = 3;
                    } else {
                        if (cursorIndex == 4) {
                            level = 5;
                        } else {
                            if (cursorIndex == 5) {
                                level = 4;
                            }
                        }
                    }
                }
                if (levelOpen[level] == 0) {
                    drawText(textTable[9][47][0], 120, 20, this.blinkTimer % 2 == 0 ? 0 : 1, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // number of lines that fit below the menu's top
            int maxLines = ((320 - menuTop) - 30) / 15;
            int firstEntry = 0;
            int totalLines = 0;
            for (int i = 0; i < entries.length; i++) {
                totalLines += entries[i].length;
            }
            int endEntry;
            // When the entries do not all fit, the list first stops at the last entry that fits;
            // once the cursor reaches that entry the list instead starts there and runs to the
            // end.
            if (totalLines > maxLines) {
                endEntry = 0;
                int linesUsed = 0;
                for (int i = 0; i < entries.length; i++) {
                    if (linesUsed + entries[i].length <= maxLines) {
                        linesUsed += entries[i].length;
                        endEntry++;
                    }
                }
                if (cursorIndex >= endEntry - 1) {
                    firstEntry = endEntry - 1;
                    endEntry = entries.length;
                }
            } else {
                endEntry = entries.length;
            }
            for (int entry = firstEntry; entry < endEntry; entry++) {
                int highlight = entry == cursorIndex ? 1 : 0;
                for (int line = 0; line < entries[entry].length; line++) {
                    if (entry != cursorIndex || line != 0) {
                        drawText(entries[entry][line], 120, menuTop + menuLineY, highlight, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        // jitter() can be negative, so this is -1, 0 or 1, which makes the two
                        // markers jitter by one pixel toward or away from the text.
                        byte jitter = (byte) (random.nextInt() % 2);
                        drawText(entries[entry][line], 120, menuTop + menuLineY, highlight, Graphics.TOP | Graphics.HCENTER);
                        int halfWidth = measureText(entries[entry][line]) >> 1;
                        int markerY = renderer.cameraY + menuTop + menuLineY + 5;
                        // For a multi-line entry the markers use the half-width of its widest line
                        // and sit lower, 11 pixels down instead of 5.
                        for (int i = 1; i < entries[entry].length; i++) {
                            halfWidth = Math.max(halfWidth, measureText(entries[entry][i]) >> 1);
                            markerY = renderer.cameraY + menuTop + menuLineY + 11;
                        }
                        renderer.addSprite(renderer.cameraX + 120 - halfWidth - 8 + jitter, markerY + 2, 3, 0, 20);
                        renderer.addSprite(((renderer.cameraX + 120) + halfWidth + 8) - jitter, markerY + 2, 1, 0, 20);
                    }
                    menuLineY += 15;
                }
                menuLineY += 7;
            }
        } catch (Exception e) {
        }
    }


    public final void drawBackground() {
        if (screenId == 23 || screenId == 16 || screenId == 1 || screenId == 15 || (screenId == 8 && dialogKind == 1)) {
            renderer.clearImage(4);
            renderer.addPrimitive(255, 166, 188, 231, 0);
            renderer.addPrimitive(renderer.cameraX, renderer.cameraY, 240, 320, 5);
            if (screenId == 16 || screenId == 23) {
                // the text is placed by its longest form so it does not move while it changes
                String widestText = new StringBuffer().append(textTable[9][screenId == 23 ? 56 : 16][0]).append(textTable[9][19][0]).toString();
                String shownText = new StringBuffer().append(textTable[9][screenId == 23 ? 56 : 16][0]).append(textTable[9][17 + (GameScreen.progress % 3)][0]).toString();
                drawText(shownText, 120 - (measureText(widestText) >> 1), 160, 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            try {
                renderer.addImage(renderer.cameraX, renderer.cameraY, 4, Graphics.TOP | Graphics.LEFT, 0);
            } catch (Exception e) {
            }
        }
        if (screenId == 14 || screenId == 0) {
            if (screenId == 14) {
                renderer.addImage(renderer.cameraX, renderer.cameraY, 3, Graphics.TOP | Graphics.LEFT, 0);
                // A new streak starts only once the previous one has finished and on a frame that
                // is a multiple of 200.
                if (this.burstCounter++ > this.burstMaxLength && this.frameCounter % 200 == 0) {
                    this.burstCounter = 0;
                    // The start x is 20 plus half of a value below 240, so it lands between 20 and
                    // 139.
                    this.burstX = 20 + Math.abs(random.nextInt() % 240 >> 1);
                    this.burstY = 40 + Math.abs(random.nextInt() % 80);
                    this.burstDirX = 1;
                    this.burstDirY = Math.abs(random.nextInt() % 2) == 0 ? 1 : -1;
                }
                if (this.burstCounter <= this.burstMaxLength) {
                    for (int i = 0; i < this.burstCounter; i++) {
                        // Each dot's colour goes from burstBase up toward 255 along the streak;
                        // burstCounter is at least 1 whenever this loop runs, so the division is
                        // never by zero.
                        int shade = this.burstBase + ((i * (255 - this.burstBase)) / this.burstCounter);
                        renderer.addPrimitive(255, shade, shade, shade, 0);
                        renderer.addPrimitive(this.burstX + (i * 3 * this.burstDirX), this.burstY + (i * 3 * this.burstDirY), 2, 2, 5);
                    }
                }
                // Bit 3 of frameCounter alternates every 8 frames between drawing a twinkling dot
                // and choosing a new random spot for it.
                if ((this.frameCounter & 8) == 0) {
                    // Within each 8-frame step the brightness rises by 0, 20, 40 and 60, then
                    // falls, because 4 minus a value from 4 to 7 is negative.
                    this.fadeTimer += (this.frameCounter % 8 < 4 ? this.frameCounter % 8 : 4 - (this.frameCounter % 8)) * 20;
                    renderer.addPrimitive(255, 126 + this.fadeTimer, 126 + this.fadeTimer, 126 + this.fadeTimer, 0);
                    renderer.addPrimitive(renderer.cameraX + this.twinkleX, renderer.cameraY + this.twinkleY, 2 + Math.abs(random.nextInt() % 2), 2 + Math.abs(random.nextInt() % 2), 5);
                } else {
                    this.twinkleX = Math.abs(random.nextInt() % 240);
                    this.twinkleY = Math.abs(random.nextInt() % 160);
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
            // progress is bumped after each loading step, and drawBackground reads progress % 3 to
            // cycle the loading text, so every step visibly advances it.
            GameScreen.progress++;
            repaintScreen();
            this.levelStarted = true;
            // furthestLevel only ever grows here, so it keeps the highest level index started so far
            // and is never lowered by replaying an earlier level.
            if (this.furthestLevel < levelIndex) {
                this.furthestLevel = (byte) levelIndex;
            }
            this.levelBonus = 0;
            GameScreen.progress++;
            repaintScreen();
            // All level buffers and cached data are dropped before System.gc() so the old level's
            // memory can be reclaimed before the new images and sprites are loaded.
            this.introScrollPath = null;
            this.spriteState = null;
            spriteData = null;
            renderer.tileImage = null;
            renderer.mapData = null;
            tileCollision = null;
            System.gc();
            renderer.clearImage(4);
            // The sprite range freed here comes from loadedSpriteLevel, the level loaded last time, while
            // the range loaded further down comes from levelIndex; loadedSpriteLevel is updated only after
            // loading, so moving that assignment earlier would free the wrong range.
            for (int i = this.levelSpriteRanges[this.loadedSpriteLevel][0]; i < this.levelSpriteRanges[this.loadedSpriteLevel][1]; i++) {
                renderer.clearSprite(i);
                GameScreen.progress++;
                repaintScreen();
            }
            for (int i = 28; i < 45; i++) {
                renderer.clearSprite(i);
                GameScreen.progress++;
                repaintScreen();
            }
            if (levelIndex == 2) {
                for (int i = 6; i < 12; i++) {
                    renderer.loadImage(i);
                    GameScreen.progress++;
                    repaintScreen();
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
            renderer.loadSprites(this.levelSpriteRanges[levelIndex][0], this.levelSpriteRanges[levelIndex][1]);
            this.loadedSpriteLevel = (byte) levelIndex;
        } catch (Exception e) {
        }
        // These steps run after the try block, so the tile set, lives and level start still
        // happen even when freeing or loading images above threw partway.
        renderer.drawTiles = levelIndex;
        GameScreen.progress++;
        repaintScreen();
        loadMap(renderer.drawTiles);
        // The credit count set here feeds screens 15 and 22, where screen 22 shows it multiplied
        // by 100, so 10 lives show as 1000.
        this.lives = 10;
        autoPlay = true;
        // wait until the game screen is visible
        while (!screen.isShown()) {
        }
        initLevel();
        renderer.setCamera(scrollX, scrollY);
        screenId = 13;
        // autoPlay is set to true just above, so message 4 is always set on this path.
        if (this.tutorialActive || autoPlay) {
            setSoftKeys(4);
        }
        this.levelStarted = true;
    }


    /** Resets the per-level state and loads the current level's data. */
    private void initLevel() {
        try {
            soundId = 0;
            playerX = 0;
            playerY = 0;
            padFrames = 0;
            rollerMoving = false;
            onRoller = false;
            onPad = false;
            inRollerGap = false;
            jumperTouched = false;
            cameraPullBlocked = false;
            drifterOpen = false;
            spinnerDrop = 0;
            grabbing = false;
            trolleyOnTarget = false;
            jumperTouchedActive = 0;
            coins = 0;
            wormStep = 0;
            barY = 230;
            hits = 0;
            doorOpen = false;
            GameScreen.progress++;
            repaintScreen();
            // Column 3 of every trolleyPath row is set back to 1 on each load.
            for (byte i = 0; i < trolleyPath.length; i++) {
                trolleyPath[i][3] = 1;
            }
            trolleyTick = 0;
            trolleyRow = 0;
            trolleyRowStep = 0;
            trolleyDX = 0;
            trolleyDY = 0;
            trolleyDone = false;
            trolleyStarted = false;
            flyDone = false;
            flyAnimTimer = 0;
            dragDistance = 0;
            onRollPad = false;
            projectileX = -100;
            projectileY = -100;
            introPanelShown = false;
            introPanelTimer = 0;
            GameScreen.progress++;
            repaintScreen();
            introScrollStep = 0;
            introScrollTicks = 0;
            introScrollRunning = false;
            gapWidth = 0;
            transitionType = 0;
            slideNudgeDone = false;
            liftCanStart = true;
            clipPlayer = false;
            hazardApproaching = false;
            hazardTick = 0;
            int loadSize = 0;
            swingZoneTimer = 0;
            swingHoldsPlayer = false;
            slideDir = 1;
            onLift = false;
            carrying = false;
            creatureDir = -1;
            creatureTimer = 0;
            playerInTrap = 0;
            hidePlayer = false;
            transferActive = false;
            bumped = false;
            transferTimer = 0;
            liftStop = 1;
            liftDir = 1;
            onLift = false;
            carrying = false;
            stepIndex = 0;
            GameScreen.progress++;
            repaintScreen();
            // In level 0, the tutorial with all movement blocked runs only when lives is exactly
            // 10.
            if (levelIndex == 0 && lives == 10) {
                tutorialActive = true;
                blockLeft = true;
                blockRight = true;
                blockUp = true;
                blockDown = true;
                hintShown = false;
                introPanelShown = true;
            } else {
                blockLeft = false;
                blockRight = false;
                blockUp = false;
                blockDown = false;
                tutorialActive = false;
                introPanelShown = true;
                hintShown = false;
            }
            autoPlay = true;
            // This must run before the fields below are read, since it fills startScrollX, cameraY,
            // startX, startY and startAction.
            loadLevelData(renderer.drawTiles);
            scrollX = startScrollX;
            scrollY = startScrollY;
            playerX = startX;
            playerY = startY;
            action = startAction;
            hitWidth = 24;
            feetOffsetY = 24;
            // The view starts at the screen centre, x plus 120 and y plus 160 minus 25. The
            // 240x320 screen size matches the bounds used elsewhere.
            viewX = scrollX + 120;
            viewY = scrollY + 160 - 25;
            GameScreen.progress++;
            repaintScreen();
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
                tileCollision = loadResourceBytes(new StringBuffer().append("/alt").append(renderer.drawTiles).toString(), loadSize);
            } catch (Exception e) {
            }
            GameScreen.progress++;
            repaintScreen();
            if (tutorialActive || autoPlay) {
                setSoftKeys(4);
            }
            renderer.cameraX = 0;
            renderer.cameraY = 0;
            renderer.setCamera(0, 0);
            if (gameMode == 1) {
                playMidi(1, -1);
            }
            // This flag is cleared only on success. If anything above throws, the outer catch
            // skips it.
            GameScreen.midlet.paused = false;
        } catch (Exception e) {
        }
    }


    private void paintFrame() {
        // While flash is set, one frame skips the world update and drawing, then the flag is
        // cleared.
        checkLevelExit();
        if (!flash) {
            updateScroll();
            if (!autoPlay) {
                updateMovement();
            }
            renderer.moveCamera(scrollX, scrollY);
            updateObjects();
            drawPlayer();
            drawCursorAndHints();
        }
        flash = false;
        active2 = true;
        active = false;
        // These are reference comparisons against textTable entries, not content comparisons.
        if (rightSoftKey == textTable[9][14][0]) {
            renderer.addSprite(renderer.cameraX + 240 - 30, renderer.cameraY + 320 - 4, 7, 1, 0);
        } else if (leftSoftKey == textTable[9][13][0]) {
            renderer.addSprite(renderer.cameraX + 240 - 30, renderer.cameraY + 320 - 4, 8, 1, 0);
        }
        if (tutorialActive) {
            // The text blinks with a 20 frame period, visible on frames 11 to 19. It is drawn one
            // pixel offset beneath itself as a shadow.
            if (frameCounter % 20 > 10) {
                drawText(textTable[9][45][0], 119, 59, 0, Graphics.TOP | Graphics.HCENTER);
                drawText(textTable[9][45][0], 120, 60, 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }


    /** Updates and draws every level object, then the hint and message overlays. */
    private void updateObjects() {
        // In level 2 the last two entries of spriteData are skipped, so they are never updated or
        // drawn.
        int skipCount = 0;
        if (levelIndex == 2) {
            skipCount = 2;
        }
        for (int i = 0; i < spriteData.length - skipCount; i++) {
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
                    updateRoundChimney();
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
                    updateRisingPlatform();
                    break;
                case 16:
                    updateLift();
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
                    updateStepper();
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
        // soundId is set by the step handlers during this frame. It is not cleared here, so it
        // keeps sounding each frame until the next initLevel.
        if (soundId != 0) {
            if (gameMode == 2) {
                playMidi(soundId, 1);
            }
        }
        if (hintShown) {
            if (transitionType == 1) {
                if (frameCounter % 20 < 10) {
                    renderer.addSprite(viewX, viewY - 30, 46, 1, 0);
                }
            }
        }
        if (introPanelShown) {
            introScrollRunning = false;
            if (hintsOn || levelIndex == 0) {
                // The intro panel stays for 51 frames in level 0 or in debug mode. After that,
                // introScrollRunning is set and the panel closes. In other levels it closes at once.
                if (introPanelTimer++ > 50) {
                    introScrollRunning = true;
                    introPanelTimer = 0;
                    introPanelShown = false;
                }
                // The panel height grows by 12 for each line of text, while lines are placed 19
                // pixels apart. With 3 lines, for example, hh is 36 and the box is 62 pixels high.
                int textHeight = 12 * textTable[9][44].length;
                renderer.addPrimitive(255, 0, 0, 102, 0);
                renderer.addPrimitive(renderer.cameraX + 20, renderer.cameraY + 160 - 8, 200, textHeight + 16 + 10, 5);
                renderer.addPrimitive(255, 166, 188, 231, 0);
                renderer.addPrimitive(renderer.cameraX + 20, renderer.cameraY + 160 - 8, 200, textHeight + 16 + 10, 4);
                for (int ii = 0; ii < textTable[9][44].length; ++ii) {
                    drawText(new StringBuffer().append("").append(textTable[9][44][ii]).toString(), 120, 156 + ii * 19, 1, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                introScrollRunning = true;
                introPanelTimer = 0;
                introPanelShown = false;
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
    private static boolean isNearPlayer(int x, int y, int width, int height) {
        int px = playerX;
        // The player's reference point is at the feet, feetOffsetY below playerY.
        int feetY = playerY + feetOffsetY;
        // The player must lie within 20 pixels of the rectangle. This is a coarse check made
        // before the exact overlap test.
        if (px > x - 20 && px < (x + width + 20)) {
            if (feetY > y - 20 && feetY < (y + height + 20)) {
                return true;
            }
        }
        return false;
    }


    /** Returns whether the cursor lies inside the given rectangle. */
    private boolean isPointerInside(int x, int y, int width, int height) {
        if (autoPlay) {
            return false;
        }
        // The cursor gets 4 pixels of slack on each side horizontally, but none vertically.
        if (viewX > x - 4 && viewX < (x + width + 4)) {
            if (viewY > y && viewY < (y + height)) {
                return true;
            }
        }
        return false;
    }


    private boolean overlapsRect(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
        // Nothing counts unless the player is near the first rectangle, even if the two rectangles
        // overlap.
        if (!isNearPlayer(x, y, width, height)) {
            return false;
        }
        // Edges that only touch do not count as an overlap.
        if ((x + width) > otherX && otherX + otherWidth > x && (y + height) > otherY && otherY + otherHeight > y) {
            return true;
        }
        return false;
    }


    private static int stepSound(int spriteType) {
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
                    feetTile = getTile(playerX, playerY + feetOffsetY);
                    floorType = getCollision(playerX, playerY + feetOffsetY);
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
                                // stepIndex is compared with the sprite type minus the
                                // level's first type. That gives the step's place within the
                                // level, so only the step the player is currently due to use can
                                // start action 15 or 24.
                                if (stepIndex == (spriteState[0] - levelOffsets[levelIndex])) {
                                    if (spriteState[0] == 9 && action != 15) {
                                        action = 24;
                                    } else if (!grabbing && spriteState[0] != 13 && spriteState[0] != 17 && !onSlide) {
                                        action = 15;
                                    }
                                }
                            }
                        } else if (floorType == 1) {
                            if (action != 0 && action != 1) {
                                if (action != 16) {
                                    // On floor type 1 the step just before the current checkpoint
                                    // restores the previous entry's column 8 action. The lookup
                                    // spriteData[stepIndex - 1] needs stepIndex to
                                    // be at least 1 when this runs.
                                    if (stepIndex == (spriteState[0] - levelOffsets[levelIndex]) - 1) {
                                        if (stepIndex != (13 - levelOffsets[levelIndex])) {
                                            if (action != 15) {
                                                if (!canMoveDown) {
                                                    // Column 8 of the previous step's row is read from
                                                    // spriteData and used directly as the player's
                                                    // action.
                                                    action = spriteData[stepIndex - 1][8];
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
                        // stepIndex accepts fire. With no overlay, any step does.
                        if ((tutorialActive && stepIndex == spriteState[0]) || !tutorialActive) {
                            // The hit box comes from the sprite's tileData row: columns 3 and 4
                            // are the anchor offsets, subtracted from the position, and columns 1
                            // and 2 are the width and height.
                            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                                // In level 0, stepping out of order is refused unless the sprite
                                // sits at step 2's x. Step 2 also needs transitionType 1, which
                                // only the pointer-hover branch below sets. The timer and hint
                                // counters are reset only on this path.
                                if (levelIndex == 0 && (stepIndex == 2 || posX != spriteData[2][1]) && (stepIndex != 2 || transitionType == 1)) {
                                    actionState = 1;
                                    actionTimer = 0;
                                    animTick = 0;
                                    hintBlinkCounter = 0;
                                    // The sound code comes from the step's type.
                                    soundId = stepSound(spriteState[0]);
                                } else {
                                    actionState = 1;
                                    soundId = stepSound(spriteState[0]);
                                    actionTimer = 0;
                                }
                                if (levelIndex == 0 && (stepIndex == 0 || stepIndex == 2)) {
                                    blockLeft = false;
                                    blockRight = false;
                                    blockUp = false;
                                    blockDown = false;
                                    hintShown = false;
                                    transitionType = 0;
                                    if (stepIndex == 2) {
                                        tutorialActive = false;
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
                                    for (int j = 168; j < 200; j += 8) {
                                        setTileCollision(j, i, 1);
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
                        if ((stepIndex == 0 && posX == spriteData[0][1]) || (stepIndex == 2 && posX == spriteData[2][1])) {
                            if (tutorialActive) {
                                blockLeft = true;
                                blockRight = true;
                                blockUp = true;
                                blockDown = true;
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
                        if (stepIndex == spriteState[0]) {
                            // Hovering over the current step clears input so that the same press
                            // is not also handled as movement.
                            clearInputState();
                        }
                    }
                    if (onScreen) {
                        renderer.addSprite(posX, posY, spriteId, 1, 0);
                    }
                    if (!hintShown) {
                        if (autoPlay && (levelIndex == 0 || hintsOn)) {
                            spriteId += animTick > 10 ? 1 : 0;
                            animTick = (byte) (animTick > 20 ? 1 : animTick + 1);
                            renderer.addSprite(posX, posY, spriteId, 1, 0);
                        }
                    } else {
                        animTick = 0;
                        if (stepIndex == 0) {
                            // The blink highlight uses a separate counter, hintBlinkCounter, so
                            // animTick can stay at 0 while the hint is shown.
                            animBase = hintBlinkCounter > 10 ? 1 : 0;
                            hintBlinkCounter = hintBlinkCounter > 20 ? 1 : hintBlinkCounter + 1;
                            renderer.addSprite(spriteData[0][1], spriteData[0][2], 47 + animBase, 1, 0);
                            renderer.addSprite(spriteData[2][1], spriteData[2][2], 60, 1, 0);
                        } else if (stepIndex == 2) {
                            animBase = hintBlinkCounter > 10 ? 1 : 0;
                            hintBlinkCounter = hintBlinkCounter > 20 ? 1 : hintBlinkCounter + 1;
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
                    hasKey = overlapsRect(posX - renderer.tileData[spriteId][3], (posY - renderer.tileData[spriteId][4]) + 10, renderer.tileData[spriteId][1], renderer.tileData[spriteId][2] - 10, playerX - 5, (playerY + feetOffsetY) - 5, 5, 5);
                }
                if (spriteState[0] == 19) {
                    // This box is at a fixed world spot (224,38), not at the sprite's position.
                    // Only the width comes from tileData.
                    if (overlapsRect(224, 38, renderer.tileData[spriteId][1], 8, playerX - 10, (playerY + feetOffsetY) - 10, 10, 10)) {
                        if (stepIndex == 4) {
                            if (actionState == 1) {
                                action = spriteData[stepIndex][5];
                                ++stepIndex;
                            }
                        }
                    }
                }
                if (spriteState[0] == 17) {
                    // Only the left quarter of the sprite's width is tested (>> 2). For a 40 pixel
                    // wide tile that is 10 pixels.
                    if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1] >> 2, renderer.tileData[spriteId][2], playerX - 5, (playerY + feetOffsetY) - 10, 5, 10)) {
                        if (action != 8) {
                            if (stepIndex == (17 - levelOffsets[levelIndex])) {
                                action = spriteData[stepIndex][5];
                                ++stepIndex;
                                canMoveDown = true;
                            }
                        }
                    }
                    if (floorType == 0) {
                        // Past x 315 with no floor under it, a player still on this checkpoint
                        // falls (action 15).
                        if (stepIndex == (17 - levelOffsets[levelIndex]) && playerX > 315) {
                            action = 15;
                        }
                    }
                }
                if (feetTile == 21) {
                    if (stepIndex == (18 - levelOffsets[levelIndex])) {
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
                        if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2], playerX - hitWidth, (playerY + feetOffsetY) - 10, 32, 10)) {
                            if (actionState == 1) {
                                // Each step that is passed copies the action from its own row's
                                // column 5 and then advances the checkpoint. The order matters:
                                // the copy reads the old stepIndex row.
                                action = spriteData[stepIndex][5];
                                ++stepIndex;
                                soundId = 4;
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
                        if (overlapsRect(198, 128, 6, 8, playerX, (playerY + feetOffsetY) - 8, 6, 8)) {
                            if (actionState == 1) {
                                if (stepIndex == 3) {
                                    action = spriteData[stepIndex][5];
                                    ++stepIndex;
                                    bumped = true;
                                }
                            }
                        }
                    }
                } else if (spriteState[0] == 13) {
                    if (transferActive) {
                        // transferTimer counts frames while transferActive is set. At 30 the defeat flag
                        // goes up. At 99 the player is placed according to the step's state.
                        // Frames 100 to 109 pan the view. Past 120 everything is cleared and the
                        // checkpoint advances.
                        ++transferTimer;
                    }
                    if (transferTimer == 30) {
                        if (transferActive) {
                            hidePlayer = true;
                        }
                    }
                    if (transferTimer > 120) {
                        transferTimer = 0;
                        hidePlayer = false;
                        transferActive = false;
                        action = spriteData[stepIndex][5];
                        ++stepIndex;
                    }
                    if (transferTimer > 99) {
                        if (transferTimer < 110) {
                            // Pan the view toward the player, at most 48 pixels per frame
                            int slideX = (playerX - viewX) >> 2;
                            int slideY = ((playerY + feetOffsetY) - viewY) >> 2;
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
                        if (transferTimer == 99) {
                            playerX = 190;
                            playerY = 218;
                        }
                    } else if (spriteState[3] == 0) {
                        if (transferTimer == 99) {
                            playerX = 440;
                            playerY = 218;
                        }
                    }
                } else if (spriteState[0] == 14) {
                    if (active) {
                        if (feetTile == 106) {
                            if (action == 14) {
                                if (playerX < 250) {
                                    if (spriteState[3] == 1) {
                                        int i;
                                        // Two loops restore fixed terrain. The first is y 280 by x
                                        // 168..192. The second is y 272 and 280 by x 128..160.
                                        // Both use 8 pixel cells.
                                        for (i = 280; i < 288; i += 8) {
                                            for (int j = 168; j < 200; j += 8) {
                                                setTileCollision(j, i, 1);
                                            }
                                        }
                                        for (i = 272; i < 288; i += 8) {
                                            for (int j = 128; j < 168; j += 8) {
                                                setTileCollision(j, i, 1);
                                            }
                                        }
                                        // The checkpoint advances only after the player has
                                        // dropped below y 260.
                                        if (playerY > 260) {
                                            action = spriteData[stepIndex][5];
                                            ++stepIndex;
                                        }
                                    } else {
                                        action = 15;
                                        clipPlayer = true;
                                    }
                                }
                            }
                        }
                    }
                    if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2], playerX, (playerY + feetOffsetY) - 10, 8, 10) && actionState == 1) {
                        bumped = true;
                    } else if (stepIndex > 4) {
                        bumped = false;
                    }
                    if ((playerY + feetOffsetY) > 290) {
                        if (!hazardApproaching) {
                            if (action != 7) {
                                hazardApproaching = true;
                            }
                        }
                    }
                    if (hazardApproaching) {
                        ++hazardTick;
                        // The obstacle's x starts at 648 and moves left 5 pixels per frame once
                        // the dialog opens. For example, at hazardTick 10 it is at 598. It starts
                        // action 19 only once, because the action != 19 check blocks repeats.
                        if (overlapsRect(568 - (hazardTick * 5) + 80, 270, 20, 40, playerX - (hitWidth >> 1), playerY, 32, 20)) {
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
                        // counted by transferTimer above. transferActive keeps it from starting again.
                        if (overlapsRect(176, 118, 24, 4, playerX, (playerY + feetOffsetY) - 4, 4, 4)) {
                            if (!transferActive) {
                                bumped = false;
                                action = spriteData[stepIndex - 1][8];
                                transferActive = true;
                            }
                        }
                    }
                }
                if (levelIndex == 1) {
                    if (feetTile == 13 || feetTile == 14 || feetTile == 116 || feetTile == 40 || feetTile == 115) {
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
                    if ((spriteData[0][3] == 0 && stepIndex == 0) || (spriteData[1][3] == 0 && stepIndex == 1) || (spriteData[2][3] == 0 && stepIndex == 2)) {
                        if (tutorialActive) {
                            if (!hintShown) {
                                if (action == 0) {
                                    // In level 0's tutorial, touching one of three fixed spots
                                    // while idle shows the hint and releases the movement blocks.
                                    if (overlapsRect(340, 45, 15, 15, playerX - 5, (playerY + feetOffsetY) - 5, 5, 5) || overlapsRect(280, 80, 15, 15, playerX - 5, (playerY + feetOffsetY) - 5, 5, 5) || overlapsRect(185, 70, 12, 12, playerX - 5, (playerY + feetOffsetY) - 5, 5, 5)) {
                                        hintShown = true;
                                        blockLeft = false;
                                        blockRight = false;
                                        blockUp = false;
                                        blockDown = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


   /**
    * Per-frame update of the object at sprite 51. The caller loads actionState and actionTimer
    * from spriteState[3] and spriteState[4]; both are written back at the end, so skipping that
    * write-back would freeze the object.
    */
   private void updateRoundChimney() {
      this.spriteId = 51;
      this.spriteTransform = 0;
      if (this.actionState == 0) {
         // A press only starts the sequence in phase 1 when the hint is showing, or at any time
         // when tutorialActive is false. The hit box is the tile rectangle offset by the tile's
         // anchor values in tileData[51][3] and [4].
         if (isFireKey() && (this.stepIndex == 1 && this.hintShown && this.tutorialActive || !this.tutorialActive) && isPointerInside(this.spriteState[1] - renderer.tileData[51][3], this.spriteState[2] - renderer.tileData[51][4], renderer.tileData[51][1], renderer.tileData[51][2])) {
            this.actionState = 2;
            this.actionTimer = 5;
            animTick = 0;
            this.hintBlinkCounter = 0;
            this.soundId = 2;
            if (this.stepIndex == 1) {
               this.blockLeft = false;
               this.blockRight = false;
               this.blockUp = false;
               this.blockDown = false;
               this.hintShown = false;
               this.transitionType = 0;
            }

            // The second sprite starts at the object's x and at its y raised by the anchor offset,
            // then climbs as risingY is decremented each frame.
            this.risingX = this.spriteState[1];
            this.risingY = this.spriteState[2] - renderer.tileData[51][4];
            this.risingSprite = 55;
         }
      } else if (this.actionState == 2) {
         // State 2 runs five frames, moving the second sprite up by 1 per frame, before it passes
         // to state 3.
         --this.actionTimer;
         this.risingSprite = 56;
         --this.risingY;
         if (this.actionTimer == 0) {
            this.actionState = 3;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 3) {
         --this.actionTimer;
         this.risingSprite = 57;
         // State 3 climbs 3 per frame for five frames, then 8 more on the switch to state 1. From
         // the start that is 5 + 15 + 8 = 28 units above the anchored y.
         this.risingY -= 3;
         if (this.actionTimer == 0) {
            this.actionState = 1;
            this.actionTimer = 100;
            this.risingY -= 8;
            log("setting state to active !!");
         }
      } else if (this.actionState == 1 && this.action != 6) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 0;
            log("setting state to inactive !!");
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[51][3], this.spriteState[2] - renderer.tileData[51][4], renderer.tileData[51][1], renderer.tileData[51][2])) {
            if (this.stepIndex == 1) {
               if (this.tutorialActive) {
                  this.blockLeft = true;
                  this.blockRight = true;
                  this.blockUp = true;
                  this.blockDown = true;
               }

               if (!autoPlay) {
                  this.transitionType = 1;
               }

               clearInputState();
            }

            this.active2 = false;
            // Blinks between sprites 51 and 52 using frameCounter % 8 > 4, which is true for 3 of
            // every 8 frames.
            if (this.frameCounter % 8 > 4 && !this.tutorialActive) {
               this.spriteId = 52;
            } else {
               this.spriteId = 51;
            }
         }

         if (autoPlay) {
            if (!this.active2 && animTick > 8 && this.hintBlinkCounter == 0 && this.stepIndex <= 1 || this.hintBlinkCounter > 8 && this.stepIndex == 1) {
               this.spriteId = 52;
            } else if (this.tutorialActive) {
               this.spriteId = 51;
            }
         }

         if (this.stepIndex == 1 && this.hintShown && this.tutorialActive) {
            if (this.hintBlinkCounter > 4) {
               this.spriteId = 52;
            } else {
               this.spriteId = 51;
            }
         }

         // While the hint shows, hintBlinkCounter cycles 1..8. The block above shows sprite 52 for
         // values 5..8 and sprite 51 for 1..4.
         if (this.stepIndex == 1 && this.hintShown) {
            if (this.hintBlinkCounter >= 8) {
               this.hintBlinkCounter = 1;
            } else {
               ++this.hintBlinkCounter;
            }
         }
      } else if (this.actionState == 2) {
         this.spriteId = 54;
         this.risingSprite = 55;
      } else if (this.actionState == 3) {
         this.spriteId = 53;
      } else if (this.actionState == 1) {
         this.spriteId = 51;
         // Alternates sprite 58 and 59 on odd and even frames.
         this.risingSprite = 58 + this.frameCounter % 2;
      }

      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      if (this.actionState != 0) {
         renderer.addSprite(this.risingX, this.risingY, this.risingSprite, 1, 0);
         // In phase 2 the player dies once below the risen second sprite, which the code calls the
         // round chimney. This only happens when no other action is running.
         if (playerY > this.risingY && this.stepIndex == 2 && action == 0) {
            action = 16;
            if (gameMode == 2) {
               playMidi(5, 1);
            }

            log("setting snoozleAction to die in riund chimney !!");
         }
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }


   /**
    * Per-frame update of the object at sprite 62. While action is 1 or 9 it slides left 15 per
    * frame until x passes -200, and it tracks 15 below playerY.
    */
   private void updateFlyer() {
      this.spriteId = 62;
      this.spriteTransform = 0;
      if ((action == 1 || action == 9) && this.spriteState[1] > -200) {
         this.spriteState[1] = (short)(this.spriteState[1] - 15);
         this.spriteState[2] = (short)(playerY + 15);
      } else if (this.actionState == 0) {
         // Activation also needs playerX of at least 71.
         if (isFireKey() && isPointerInside(this.spriteState[1] - renderer.tileData[62][3], this.spriteState[2] - renderer.tileData[62][4], renderer.tileData[62][1], renderer.tileData[62][2]) && playerX >= 71) {
            animTick = 0;
            this.actionState = 1;
            this.soundId = 2;
            this.actionTimer = 80;
         }
      } else if (this.actionState == 1) {
         --this.actionTimer;
         // The 80-frame timer cannot end while action is 2; it then ends on the first frame
         // after the player stops carrying the object.
         if (this.actionTimer <= 0 && action != 2) {
            this.actionState = 0;
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[62][3], this.spriteState[2] - renderer.tileData[62][4], renderer.tileData[62][1], renderer.tileData[62][2])) {
            this.active2 = false;
            if (this.stepIndex == 3) {
               clearInputState();
            }

            if ((autoPlay || !this.active2) && animTick > 8) {
               ++this.spriteId;
            }
         }

         if (autoPlay) {
            if (animTick > 8) {
               ++this.spriteId;
            }
         }
      } else if (this.actionState == 1 && action != 2) {
         this.spriteId += 2;
      }

      // During action 2 the sprite is drawn at the player's offset instead of its own position.
      // This makes it look carried.
      if (action == 2) {
         this.spriteId += 2;
         renderer.addSprite(playerX + 5, playerY + 15, this.spriteId, 1, 0);
      } else if (action == 1) {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 3);
      } else {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }


   /**
    * Per-frame update of the object at sprites 65 to 70. The lower part, 69 or 70, is drawn 50 to
    * the right and pushed down by lowerOffsetY.
    */
   private void updateCrawler2() {
      this.spriteId = 0;
      int lowerSprite = 69;
      this.spriteTransform = 0;
      if (this.actionState == 0) {
         this.lowerOffsetY = 0;
         if (isFireKey() && this.feetTile != 110 && isPointerInside(this.spriteState[1] - renderer.tileData[65][3], this.spriteState[2] - renderer.tileData[65][4], renderer.tileData[65][1], renderer.tileData[65][2])) {
            // Outside phase 4 the player must stand at x ≥ 64 and y ≤ 140. In phase 4 the player
            // must be left of x 64 instead.
            if (playerX >= 64 && playerY <= 140 && this.stepIndex != 4 || this.stepIndex == 4 && playerX < 64) {
               this.soundId = 3;
               this.actionState = 2;
               this.actionTimer = 2;
               setTileCollision(66, 168, 0);
            }
         }
      } else if (this.actionState == 2) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 1;
            this.actionTimer = 80;
         }

         this.lowerOffsetY += 10;
      } else if (this.actionState == 1) {
         // lowerOffsetY grows by 10 per frame and stops at 300.
         this.lowerOffsetY = this.lowerOffsetY < 300 ? this.lowerOffsetY + 10 : this.lowerOffsetY;
         --this.actionTimer;
         // Returning to idle restores the map cell at 66,168 and resets lowerOffsetY to the object's y.
         // The next idle frame then zeroes it again. While action is 23 the return waits.
         if (this.actionTimer <= 0 && action != 23) {
            this.actionState = 0;
            setTileCollision(66, 168, 1);
            this.lowerOffsetY = this.spriteState[2];
         }
      }

      if (this.actionState == 0) {
         if (autoPlay && animTick > 8 && this.feetTile != 110 && (this.feetTile != 41 || action != 1)) {
            this.spriteId = 66;
            lowerSprite = 70;
         } else {
            this.spriteId = 65;
            lowerSprite = 69;
         }

         if (isPointerInside(this.spriteState[1] - renderer.tileData[65][3], this.spriteState[2] - renderer.tileData[65][4], renderer.tileData[65][1], renderer.tileData[65][2])) {
            this.active2 = false;
            if (this.stepIndex == 4) {
               clearInputState();
            }

            if (animTick > 8) {
               this.spriteId = 66;
               lowerSprite = 70;
            }
         }

         // animTick cycles 1..16 and drives the blink. Any value above 8 picks the alternate
         // frame.
         if (!this.hintShown) {
            if (animTick >= 16) {
               animTick = 1;
            } else {
               ++animTick;
            }
         }
      } else if (this.actionState == 2) {
         this.spriteId = 67;
      } else if (this.actionState == 1) {
         this.spriteId = 68;
      }

      renderer.addSprite(this.spriteState[1] + 50, this.spriteState[2] + 8 + this.lowerOffsetY, lowerSprite, 1, 0);
      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }


   /**
    * Per-frame update of the bird at sprite 71. Its timer lives in spriteData[5][4], not
    * spriteState[4], so updateSlider2 can restart it by writing there.
    */
   private void updateChimneyBird() {
      this.spriteId = 0;
      this.spriteTransform = 0;
      byte spriteHeight = renderer.tileData[71][2];
      this.feetTile = getTile(playerX, playerY + feetOffsetY);
      this.spriteId = 71;
      this.actionTimer = spriteData[5][4];
      // Standing on tile 30, 31, 139, 140 or 141 while the bird is idle triggers it at once. This
      // does not happen while the player is already dying.
      if ((this.feetTile == 30 || this.feetTile == 31 || this.feetTile == 140 || this.feetTile == 139 || this.feetTile == 141) && this.actionState == 0 && action != 16) {
         if (this.stepIndex != 5) {
            this.stepIndex = 5;
         }

         this.actionState = 1;
         this.actionTimer = 1;
      }

      if (this.actionState == 0) {
         ++this.actionTimer;
         // When idle, the bird triggers by itself after its timer counts up to 200.
         if (this.actionTimer == 200) {
            this.actionState = 1;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 1) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 2;
            this.actionTimer = 20;
         }
      } else if (this.actionState == 2) {
         --this.actionTimer;
         // States 2 and 3 alternate on the timer's multiples of 8. State 3 takes two decrements
         // per frame, and the bird goes idle once the timer drops to 0 or below.
         if (this.actionTimer % 8 == 0) {
            this.actionState = 3;
         }
      } else if (this.actionState == 3) {
         --this.actionTimer;
         if (this.actionTimer % 8 != 0) {
            this.actionState = 2;
            // Leaving state 3 while the player stands on a chimney tile with x in 160..189 kills
            // the player and pushes them back 10.
            if ((this.feetTile == 30 || this.feetTile == 31 || this.feetTile == 140 || this.feetTile == 139 || this.feetTile == 141) && playerX > 159 && playerX < 190) {
               this.actionState = 0;
               this.actionTimer = 0;
               playerX -= 10;
               action = 16;
               if (gameMode == 2) {
                  playMidi(5, 1);
               }
            }
         }

         --this.actionTimer;
         if (this.actionTimer <= 0) {
            this.actionState = 0;
         }
      } else if (this.actionState == 4) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 5;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 5) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 6;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 6) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 7;
            this.actionTimer = 100;
         }
      } else if (this.actionState == 7) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 0;
            // The end of the long state 7 clears spriteData[8][3], which resets that object's
            // state.
            spriteData[8][3] = 0;
         }
      }

      if ((this.feetTile == 30 || this.feetTile == 31 || this.feetTile == 140 || this.feetTile == 139 || this.feetTile == 141) && this.actionState < 1 && this.stepIndex == 5) {
         ++this.stepIndex;
      }

      // In states 0..3 a body overlay is drawn 10 left and raised by the sprite height less 7.
      // States 4..7 draw only the frame sprite 72 + state.
      if (this.actionState <= 3) {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
         renderer.addSprite(this.spriteState[1] - 10, this.spriteState[2] - spriteHeight + 7, 71 + this.actionState + 1, 1, 0);
      } else {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], 71 + this.actionState + 1, 1, 0);
      }

      spriteData[5][4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }


   /**
    * Per-frame update of the object at sprite 80. Its own timer is passed through unchanged unless
    * it is triggered.
    */
   private void updateSlider2() {
      this.spriteId = 80;
      this.spriteTransform = 0;
      short savedTimer = this.spriteState[4];
      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] + 38 - renderer.tileData[80][3], this.spriteState[2] - renderer.tileData[80][4], renderer.tileData[80][1], renderer.tileData[80][2])) {
            if (isFireKey()) {
               this.soundId = 2;
               animTick = 0;
               this.actionState = 2;
               savedTimer = 15;
               // Restarts the bird's timer at 15. This links the two objects.
               spriteData[5][4] = 15;
            } else {
               this.active2 = false;
               if (this.stepIndex == 8) {
                  clearInputState();
               }
            }

            if (!this.hintShown && !this.tutorialActive) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }

               this.spriteId += animTick > 10 ? 0 : 1;
            }
         }

         if (autoPlay) {
            this.spriteId += animTick > 10 ? 0 : 1;
            if (!this.hintShown) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }
            }
         }

         this.dropOffset = 0;
      } else if (this.actionState == 2) {
         this.dropOffset += 2;
         // Falls 2 per frame until it reaches the bird's y less twice the bird sprite's height. It
         // then puts the bird into state 4 with a 5-frame timer.
         if (this.spriteState[2] + this.dropOffset >= spriteData[5][2] - renderer.tileData[71][2] * 2) {
            this.actionState = 1;
            spriteData[5][3] = 4;
            spriteData[5][4] = 5;
         }
      } else {
         ++this.spriteId;
      }

      // Two fixed copies of sprite 80 are drawn at x 147 and 163, y 140.
      for(int i = 0; i < 2; ++i) {
         renderer.addSprite(147 + i * 16, 140, 80, 1, 0);
      }

      if (this.actionState != 1) {
         renderer.addSprite(this.spriteState[1] + 31, this.spriteState[2] + this.dropOffset, this.spriteId, 1, 0);
      }

      this.spriteState[4] = savedTimer;
      this.spriteState[3] = this.actionState;
   }


   private void updateDropper() {
      this.spriteId = 82;
      this.spriteTransform = 0;
      this.feetTile = getTile(playerX, playerY + feetOffsetY);
      // Standing on tile 141 while the dropper is active moves the progress phase up to 6, and
      // never down.
      if (this.feetTile == 141 && this.actionState == 1 && this.stepIndex < 6) {
         this.stepIndex = 6;
      }

      if (this.actionState == 0 && isFireKey() && isPointerInside(this.spriteState[1] - renderer.tileData[82][3], this.spriteState[2] - renderer.tileData[82][4], renderer.tileData[82][1], renderer.tileData[82][2])) {
         this.soundId = 2;
         animTick = 0;
         this.actionState = 1;
         this.actionTimer = 80;
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[82][3], this.spriteState[2] - renderer.tileData[82][4], renderer.tileData[82][1], renderer.tileData[82][2])) {
            this.active2 = false;
            this.spriteId += animTick > 8 ? 1 : 0;
            // The post-increment compares the old value, so animTick runs 1..17 before it wraps to
            // 1.
            if (!this.hintShown && animTick++ >= 16) {
               animTick = 1;
            }

            if (this.stepIndex == 6) {
               clearInputState();
            }
         }

         if (autoPlay) {
            this.spriteId += animTick > 8 ? 1 : 0;
            if (!this.hintShown && animTick++ >= 16) {
               animTick = 1;
            }
         }
      } else if (this.actionState == 1) {
         this.spriteId += 2;
      }

      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }


   private void updateBouncer() {
      this.spriteId = 85;
      this.spriteTransform = 0;
      this.feetTile = getTile(playerX, playerY + feetOffsetY);
      if (this.actionState == 0) {
         if (this.feetTile == 41 && playerX > 275 && playerY > 200 && action != 16) {
            action = 16;
            if (gameMode == 2) {
               playMidi(5, 1);
            }
         }

         if (isPointerInside(this.spriteState[1] - renderer.tileData[85][3], this.spriteState[2] - renderer.tileData[85][4], renderer.tileData[85][1], renderer.tileData[85][2])) {
            if (isFireKey()) {
               this.soundId = 6;
               animTick = 0;
               this.actionState = 2;
               this.actionTimer = 5;
               this.bouncerSecondPass = false;
            } else {
               this.active2 = false;
               if (this.stepIndex == 7) {
                  clearInputState();
               }
            }

            this.spriteId += animTick > 8 ? 1 : 0;
            if (!this.hintShown) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }
            }
         }

         if (autoPlay) {
            this.spriteId += animTick > 8 ? 1 : 0;
            if (!this.hintShown) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }
            }
         }
      } else if (this.actionState == 2) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            // The bouncer cycles 2→3→1 (300 frames)→3→2→0. bouncerSecondPass is false on the first pass and
            // true on the second.
            this.actionState = (short)(this.bouncerSecondPass ? 0 : 3);
            this.actionTimer = 5;
         }
      } else if (this.actionState == 3) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = (short)(this.bouncerSecondPass ? 2 : 1);
            this.actionTimer = (short)(this.bouncerSecondPass ? 5 : 300);
         }
      } else if (this.actionState == 1) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 3;
            this.bouncerSecondPass = true;
            this.actionTimer = 5;
         }
      }

      if (this.actionState == 2) {
         this.spriteId = 87;
      } else if (this.actionState == 3) {
         this.spriteId = 88;
      } else if (this.actionState == 1) {
         this.spriteId = 89;
      }

      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }


   /**
    * Per-frame update of the object at sprites 93 to 101. The phase checks depend on
    * levelOffsets[levelIndex], so the same object serves levels whose phase numbers are shifted.
    */
   private void updateSpinner2() {
      boolean onScreen = isOnScreen(this.viewX, this.viewY);
      this.spriteTransform = 0;
      this.animBase = 93;
      if (this.active) {
         this.floorType = getCollision(playerX, playerY + feetOffsetY);
         if (this.floorType == 0 && (action == 0 || action == 1)) {
            if (this.stepIndex == 10 - levelOffsets[levelIndex]) {
               action = 15;
            }
         } else if (this.floorType == 1 && action != 0 && action != 1 && action != 16 && action != 15 && this.stepIndex == 10 - levelOffsets[levelIndex] - 1 && this.stepIndex > 0) {
            action = spriteData[this.stepIndex - 1][8];
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[93][3], this.spriteState[2] - renderer.tileData[93][4], renderer.tileData[93][1], renderer.tileData[93][2])) {
            // playerInTrap == 0 blocks activation while the player is in the trap area at 312,112.
            if (isFireKey() && playerInTrap == 0) {
               this.soundId = 2;
               this.actionState = 1;
               this.actionTimer = 0;
               animTick = 0;
            } else {
               this.active2 = false;
            }

            this.animBase += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }

         if (autoPlay && hintsOn) {
            this.animBase += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }
      } else if (this.actionState == 1 && ++this.actionTimer == 90) {
         this.actionState = 0;
      }

      if (onScreen) {
         if (overlapsRect(312, 112, 32, 8, playerX, playerY + feetOffsetY - 10, 10, 10)) {
            if (this.actionState == 0 && action != 16 && playerInTrap != 1) {
               playerInTrap = 1;
               creatureTimer = 0;
            }

            if (this.actionState == 1 && this.stepIndex == 1) {
               action = spriteData[this.stepIndex][5];
               ++this.stepIndex;
            }

            --this.actionTimer;
            // After entering the trap, the player dies when the shared creatureTimer reaches 15.
            if (creatureTimer == 15 && playerInTrap == 1) {
               action = 16;
               if (gameMode == 2) {
                  playMidi(5, 1);
               }

               this.actionFrame = 1;
            }
         } else {
            playerInTrap = 0;
         }

         if (this.actionState == 0) {
            // creatureTimer counts 0..199 and then reverses creatureDir. (creatureTimer >> 2) steps once
            // every 4 frames, so the creature walks 0..49 across or back.
            if (creatureTimer++ > 198) {
               creatureTimer = 0;
               creatureDir = creatureDir == 1 ? -1 : 1;
            }

            int creatureX = 0;
            int creatureY = this.spriteState[2] + 32;
            if (playerInTrap == 0) {
               this.spriteId = 95 + (creatureTimer >> 2) % 5;
               if (creatureDir == 1) {
                  creatureX = this.spriteState[1] + (creatureTimer >> 2);
                  this.spriteTransform = 4;
               } else {
                  creatureX = this.spriteState[1] + 22 - (creatureTimer >> 2);
               }
            } else {
               this.spriteId = 100 + (creatureTimer >> 2) % 2;
               creatureX = this.spriteState[1];
            }

            int stepX;
            int stepY;
            if (playerInTrap == 1 && creatureTimer < 8) {
               stepX = 0;
               stepY = 0;
               // The view moves a quarter of the way toward the player each frame, capped at 48
               // per axis. For example, a 100-unit gap gives a step of 25.
               stepX = playerX - this.viewX >> 2;
               stepY = playerY + feetOffsetY - this.viewY >> 2;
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

               scrollX += stepX;
               this.viewX += stepX;
               scrollY += stepY;
               this.viewY += stepY;
               clearInputState();
            }

            // The creature is clipped to the 22×32 box at the object. The clip is then reset to
            // the full 240×320 view at the camera, so later sprites are not clipped.
            renderer.addClip(this.spriteState[1], this.spriteState[2], 22, 32, 1);
            renderer.addSprite(creatureX, creatureY, this.spriteId, 1, this.spriteTransform);
            renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
            renderer.addSprite(this.spriteState[1], this.spriteState[2], this.animBase, 1, 0);
         }
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }


   private void updateRunner2() {
      boolean onScreen = isOnScreen(this.viewX, this.viewY);
      this.spriteTransform = 0;
      this.spriteId = 102;
      if (this.active) {
         this.floorType = getCollision(playerX, playerY + feetOffsetY);
         if (this.floorType == 0 && (action == 0 || action == 1)) {
            if (this.stepIndex == 11 - levelOffsets[levelIndex] && this.actionState == 0 && !this.playerInBeam) {
               action = 15;
            }
         } else if (this.floorType == 1 && action != 0 && action != 1 && action != 16 && this.stepIndex == 11 - levelOffsets[levelIndex] - 1) {
            action = spriteData[this.stepIndex - 1][8];
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[102][3], this.spriteState[2] - renderer.tileData[102][4], renderer.tileData[102][1], renderer.tileData[102][2])) {
            if (isFireKey()) {
               this.soundId = 2;
               this.actionState = 1;
               this.actionTimer = 0;
               animTick = 0;
            } else {
               this.active2 = false;
            }

            this.spriteId += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }

         if (autoPlay && hintsOn) {
            this.spriteId += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }
      } else if (this.actionState == 1) {
         // Standing in the beam drops the timer back to 5 once it is past 30, which keeps the
         // runner active longer.
         if (this.playerInBeam && this.actionTimer > 30) {
            this.actionTimer = 5;
         }

         ++this.actionTimer;
         if (this.actionTimer >= 90) {
            this.actionState = 0;
            this.playerInBeam = false;
         }
      }

      // The beam test box is drawn 108 above the object, 15 high and the beam tile's width.
      // Leaving it clears playerInBeam, so the phase can advance again later.
      if (!overlapsRect(this.spriteState[1] - renderer.tileData[105][3] + 12, this.spriteState[2] - renderer.tileData[105][4] - 108, renderer.tileData[105][1], 15, playerX - 10, playerY + feetOffsetY - 10, 10, 10)) {
         this.playerInBeam = false;
      } else if (this.actionState == 1 && this.stepIndex == 11 - levelOffsets[levelIndex] && this.floorType == 0 && !this.playerInBeam && action != 15) {
         action = spriteData[this.stepIndex][5];
         ++this.stepIndex;
         this.playerInBeam = true;
      }

      // In the next phase, standing on floor type 0 while the runner is idle sets action 15.
      if (this.floorType == 0 && this.actionState == 0 && this.stepIndex == 12 - levelOffsets[levelIndex]) {
         action = 15;
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
      if (onScreen) {
         if (this.actionState == 1) {
            renderer.addPrimitive(255, 159, 197, 240, 0);
            renderer.addPrimitive(this.spriteState[1] - 3, this.spriteState[2] - 108, 6, 108, 5);
            renderer.addSprite(this.spriteState[1] - 3, this.spriteState[2] - 108, 105, 1, this.actionTimer % 2 == 0 ? 0 : 4);
         }

         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
         renderer.addSprite(83, 192, 120, 1, 0);
         renderer.addSprite(60, 150, 119, 1, 0);
      }
   }

    private void updateRisingPlatform() {
        spriteId = 121;
        byte platformHeight = 0;
        boolean onScreen = false;
        if (onScreen = isOnScreen(viewX, viewY)) {
            platformHeight = renderer.tileData[125][2];
        }
        if (active) {
            feetTile     = getTile(playerX, playerY + feetOffsetY);
            floorType = getCollision(playerX, playerY + feetOffsetY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                // The checkpoint targets are written relative to levelOffsets[levelIndex], so the
                // same numbers work for every level.
                if (stepIndex == 15 - levelOffsets[levelIndex]) {
                    action = 15;
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16 && action != 15 && stepIndex == 15 - levelOffsets[levelIndex] - 1) {
                // Field 8 of the previous checkpoint holds the action to take when the player
                // lands back on solid floor one step too early.
                action = spriteData[stepIndex - 1][8];
            }
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    soundId = 6;
                    actionState = 2;
                    actionTimer = 1;
                } else {
                    active2 = false;
                }
                // Over the 22 ticks of the animTick cycle the sprite shows its second frame when
                // the tick is above 10, which gives a slow blink.
                spriteId += animTick > 10 ? 1 : 0;
                // The blink counter advances only on frames where the pointer is over the sprite
                // or auto-play is on; with both true it advances twice in one frame.
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && hintsOn) {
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
                        setTileCollision(i, 280, 1);
                    }
                }
            }
            if (onScreen) {
                renderer.addImage(posX - 56, posY - 12, 7, Graphics.TOP | Graphics.LEFT, 0);
                // The clip's top edge rises from the platform's foot to its top as actionTimer runs
                // from 0 to 50: for a platformHeight of 40 at timer 25 it has risen 20 pixels.
                renderer.addClip(posX - 68, posY + 96 + platformHeight - platformHeight * (actionTimer << 1) / 100, renderer.tileData[125][1], platformHeight, 1);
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
        if (overlapsRect(120, 272, 32, 8, playerX - 10, playerY + feetOffsetY - 10, 10, 10) && stepIndex == 15 - levelOffsets[levelIndex] && actionState == 1 && action != 15) {
            action = spriteData[stepIndex][5];
            stepIndex++;
        }
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }


    /**
     * The body is wrapped in a catch that swallows every exception. An index that runs out of
     * range, in tileData or spriteData, silently skips the rest of the frame. Any spriteState
     * fields not yet written for that frame keep their old values.
     */
    private void updateLift() {
        try {
            boolean onScreen = isOnScreen(viewX, viewY);
            spriteId = 126;
            feetTile = getTile(playerX, playerY + feetOffsetY);
            floorType = getCollision(playerX, playerY + feetOffsetY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex] || stepIndex == 21 - levelOffsets[levelIndex]) {
                    if (!onLift) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[stepIndex - 1][8];
                }
            }
            if (actionState == 0) {
                if (onScreen) {
                    if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                        if (isFireKey()) {
                            soundId = 4;
                            // A tap starts movement unless the player is standing on the sprite at
                            // one of the three stop heights for the current level, or the level
                            // has finished.
                            liftCanStart = !(onLift && (liftStop == 1 && playerY > 155 && playerY < 165
                                    || liftStop == 0 && playerY > 90 && playerY < 100
                                    || liftStop == 2 && playerX > 230 && playerX < 244 && playerY > 250 && playerY < 266
                                    || swingHoldsPlayer));
                            if (liftCanStart) {
                                actionState = 1;
                            }
                        } else {
                            active2 = false;
                        }
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                    if (autoPlay && hintsOn) {
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                }
            } else {
                // liftDir is the direction, +1 or -1, so the sprite moves 5 pixels per frame.
                // The player moves with it only while being carried and standing on it.
                posY = (short)(posY + (5 * liftDir));
                if (carrying && onLift && !inSwingZone && !onSlide) {
                    playerY += 5 * liftDir;
                }
                // stop at the lower, middle or upper position
                if (posY < 120) {
                    // Bounds are checked first, so that an overshoot past 120 or 272 always snaps
                    // to an end stop before the middle-stop rules below run.
                    posY = 120;
                    liftDir = 1;
                    liftStop = 0;
                    actionState = 0;
                    carrying = false;
                }
                if (posY > 272) {
                    posY = 276;
                    liftDir = -1;
                    liftStop = 2;
                    actionState = 0;
                    carrying = false;
                }
                if (liftStop == 1 && liftDir == 1 && posY >= 272) {
                    posY = 276;
                    liftDir = -1;
                    liftStop = 2;
                    actionState = 0;
                    carrying = false;
                }
                if (liftStop == 1 && liftDir == -1 && posY <= 120) {
                    posY = 120;
                    liftDir = 1;
                    liftStop = 0;
                    actionState = 0;
                    carrying = false;
                }
                // Stopping at the middle, at 184, keeps the current direction, so the next tap
                // carries on past the middle stop instead of reversing.
                if (liftStop == 2 && liftDir == -1 && posY <= 188) {
                    posY = 184;
                    liftDir = -1;
                    liftStop = 1;
                    actionState = 0;
                    carrying = false;
                }
                if (liftStop == 0 && liftDir == 1 && posY >= 188) {
                    posY = 184;
                    liftDir = 1;
                    liftStop = 1;
                    actionState = 0;
                    carrying = false;
                }
            }
            // The hit box is trimmed by 20 pixels on the right and is only 5 pixels high at the
            // player's feet. This counts only a player standing on top of the sprite.
            if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1] - 20, renderer.tileData[spriteId][2], playerX - 5, playerY + feetOffsetY - 5, 10, 5) && action != 15) {
                onLift = true;
                if (actionState == 1) {
                    if (stepIndex == 16 - levelOffsets[levelIndex] && liftStop == 2) {
                        carrying = true;
                        action = spriteData[stepIndex][5];
                        stepIndex++;
                        playerY = playerY + 5 * liftDir;
                    }
                } else if (actionState == 0) {
                    if (stepIndex == 17 - levelOffsets[levelIndex] && liftStop == 1 && action != 1) {
                        action = spriteData[stepIndex - 1][8];
                    } else if (stepIndex == 21 - levelOffsets[levelIndex] && action == 1 && liftStop == 0) {
                        action = spriteData[stepIndex][5];
                        stepIndex++;
                    }
                }
            } else {
                onLift = false;
                // Tile 84 under a player who is not standing on the sprite, while it moves,
                // triggers action 15.
                if (actionState == 1 && action != 15 && feetTile == 84) {
                    action = 15;
                }
            }
            if (onScreen) {
                renderer.addSprite(posX, posY, spriteId, 1, 0);
            }
            // Stepping on the 8x8 spot at (168,272) clears the four pixels that updateRisingPlatform
            // sets.
            if (overlapsRect(168, 272, 8, 8, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && active) {
                for (int i = 120; i < 152; i += 8) {
                    setTileCollision(i, 280, 0);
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
            boolean onScreen = isOnScreen(viewX, viewY);
            int animFrame = 0;
            feetTile = getTile(playerX, playerY + feetOffsetY);
            floorType = getCollision(playerX, playerY + feetOffsetY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex] || stepIndex == 21 - levelOffsets[levelIndex]) {
                    if (!onSlide && (actionState != 1)) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[stepIndex - 1][8];
                }
            }
            if (actionState == 0) {
                if (onScreen) {
                    if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                        if (isFireKey()) {
                            boolean canSlide = true;
                            if (onSlide && (playerY > 20 && playerY < 30 && action == 0 || playerY > 78 && playerY < 100 && action == 1
                                    || playerY > 125 && playerY < 135 && playerX > 429)) {
                                canSlide = false;
                            }
                            if (feetTile == 6 || feetTile == 156) {
                                canSlide = false;
                            }
                            if (canSlide) {
                                actionState = 1;
                                soundId = 4;
                                // The timer counts up from 0 when the direction is +1. It counts
                                // down from 103 when the direction is -1, so one swing covers 0 to
                                // 103 either way.
                                actionTimer = (short)(slideDir == -1 ? 103 : 0);
                            }
                        } else {
                            active2 = false;
                        }
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                    if (autoPlay && hintsOn) {
                        spriteId += animTick > 10 ? 1 : 0;
                        animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                    }
                }
            } else if (actionState == 1) {
                actionTimer = (short)(actionTimer + 8 * slideDir);
                // The timer maps onto frames 0 to 2 across 104 units. For example, timer 70 gives
                // 70*3/104 = 2.
                animFrame = actionTimer * 3 / 104;
                if (animFrame > 2 && slideDir == 1 || (animFrame < 0 || actionTimer < 0) && slideDir == -1) {
                    animFrame = 0;
                    actionState = 0;
                    // At the end of the swing, the base Y saved in slot 2 moves by 104 against the
                    // direction. The direction then flips, so the next swing returns.
                    spriteState[2] = (short) (spriteState[2] - (104 * slideDir));
                    posY = spriteState[2];
                    if (carrying && !inSwingZone && !onLift) {
                        // A carried player is moved up 106, which is about the 104-pixel shift of
                        // the base, so the player stays on the sprite.
                        playerY -= 106;
                    }
                    slideDir = (byte)(slideDir * -1);
                    carrying = false;
                    canMoveDown = false;
                }
                spriteId += 2 + animFrame;
                if (slideDir == 1) {
                    posY = (short)(posY - actionTimer);
                } else {
                    posY = (short)(posY + (104 - actionTimer));
                }
                animFrame++;
            }
            frontX = posX;
            frontY = posY;
            frontImageFrame = (short) animFrame;
            frontSprite = (short) spriteId;
            if (overlapsRect(posX - renderer.tileData[spriteId][3] - 10, posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1] + 10, renderer.tileData[spriteId][2], playerX - 5, playerY + feetOffsetY - 5, 5, 5)
                    && action != 15) {
                if (action != 15) {
                    onSlide = true;
                }
                if (actionState == 1) {
                    if (stepIndex == 18 - levelOffsets[levelIndex] && slideDir == 1) {
                        canMoveDown = true;
                        carrying = true;
                        action = spriteData[stepIndex][5];
                        stepIndex++;
                    }
                } else {
                    // slideNudgeDone makes this 14-up, 5-right nudge happen only once, even
                    // though the overlap stays true across many frames.
                    if (stepIndex == 22 - levelOffsets[levelIndex] && !slideNudgeDone) {
                        action = spriteData[stepIndex - 1][8];
                        playerY -= 14;
                        playerX += 5;
                        slideNudgeDone = true;
                    }
                    if (stepIndex == 19 - levelOffsets[levelIndex] && slideDir != 1 && action != 0) {
                        action = spriteData[stepIndex - 1][8];
                    }
                }
            } else {
                onSlide = false;
                if (stepIndex == 22 - levelOffsets[levelIndex]) {
                    if (floorType == 0 && !onLift && (action != 15)) {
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
        int spriteFrame = 0;
        boolean onScreen = isOnScreen(viewX, viewY);
        if (active) {
            feetTile = getTile(playerX, playerY + feetOffsetY);
            floorType = getCollision(playerX, playerY + feetOffsetY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex]) {
                    if (stepIndex != 20 - levelOffsets[levelIndex]) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[stepIndex - 1][8];
                }
            }
        }
        spriteId = 137;
        if (actionState == 0) {
            if (onScreen) {
                if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                    if (isFireKey()) {
                        if (!canMoveDown && !swingHoldsPlayer) {
                            actionState = 1;
                            soundId = 6;
                            actionTimer = 0;
                        }
                    } else {
                        active2 = false;
                    }
                    spriteFrame = animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                }
                if (autoPlay && hintsOn) {
                    spriteFrame = animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
                }
            }
        } else {
            if (actionTimer >= 2 && actionTimer < 4) {
                spriteFrame = 2;
            } else if (actionTimer >= 4) {
                spriteFrame = 3;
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
        spriteId = 137 + spriteFrame;
        // swingZoneTimer from -44 to -47 picks the alternate background frame, 142; otherwise frame 143
        // is used.
        int frameOffset = swingZoneTimer <= -44 && swingZoneTimer >= -47 ? 1 : 2;
        if (onScreen) {
            renderer.addSprite(posX - 48, posY + 96, 141 + frameOffset, 1, 0);
            swingX = posX;
            swingY = posY;
            swingSprite = spriteId;
        }
        // swingZoneTimer climbs past 50 only while swingHoldsPlayer is set and the player stays in the zone.
        // The player is then thrown forward by (45,72) and the checkpoint advances.
        if (swingZoneTimer > 50) {
            action = spriteData[stepIndex][5];
            playerY = playerY + 72;
            playerX = playerX + 45;
            canMoveDown = false;
            carrying = false;
            swingZoneTimer = 0;
            stepIndex++;
        }
        // swingZoneTimer goes down in the zone before the swing finishes. At exactly -30 the player
        // falls, and below -40 the player drifts left and down. Below -50 the counter resets.
        if (swingZoneTimer == -30 && action != 15 && action != 16) {
            action = 15;
            playerY = playerY + 68;
            playerX = playerX - 15;
        }
        if (swingZoneTimer < -40 && (action == 15 || action == 16)) {
            playerX--;
            // Because of the -1 factor the parity test runs on a positive value, so the player
            // drops one pixel every second frame.
            if (-1 * swingZoneTimer % 2 == 0) {
                playerY++;
            }
            if (swingZoneTimer < -44) {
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
        if (swingZoneTimer < -50) {
            canMoveDown = false;
            carrying = false;
            swingZoneTimer = 0;
        }
        if (overlapsRect(35, 40, 69, 88, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
            inSwingZone = true;
            if (swingHoldsPlayer) {
                swingZoneTimer++;
            } else {
                swingZoneTimer--;
            }
            if (stepIndex == 20 - levelOffsets[levelIndex]) {
                if (actionState == 1) {
                    swingHoldsPlayer = true;
                    canMoveDown = true;
                    carrying = true;
                } else if (swingZoneTimer > -40) {
                    canMoveDown = true;
                    carrying = true;
                }
            }
        } else {
            inSwingZone = false;
        }
        spriteState[4] = actionTimer;
        spriteState[3] = actionState;
    }


    private void updateWalkState() {
        spriteId = 145;
        boolean onScreen = isOnScreen(viewX, viewY);
        if (active) {
            feetTile = getTile(playerX, playerY + feetOffsetY);
            floorType = getCollision(playerX, playerY + feetOffsetY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex]) {
                    if (!onWalkSprite) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[stepIndex - 1][8];
                }
            }
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    actionState = 1;
                    soundId = 2;
                    actionTimer = 0;
                } else {
                    active2 = false;
                }
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && hintsOn) {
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
            if (onWalkSprite || (action == 15)) {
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
        if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2] >> 1, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && actionTimer < 69) {
            onWalkSprite = true;
            // Any action other than 15 or 24 does nothing here. Otherwise the checkpoint advances,
            // but only while the sprite is moving.
            if (action != 15 && action != 24) {
            } else if (actionState == 1) {
                if (stepIndex == 23 - levelOffsets[levelIndex]) {
                    action = spriteData[stepIndex][8];
                    stepIndex++;
                }
            }
        } else {
            onWalkSprite = false;
            if (stepIndex == 24 - levelOffsets[levelIndex]) {
                if (floorType == 0 && !onRollPad && playerX > 20) {
                    action = 15;
                } else if (feetTile == 172 || feetTile == 173) {
                    action = 0;
                }
            }
        }
        if (onScreen) {
            cameraPullBlocked = false;
            if (overlapsRect(136, 95, 50, 120, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && (stepIndex < 25 - levelOffsets[levelIndex])) {
                cameraPullBlocked = true;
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
            feetTile = getTile(playerX, playerY + feetOffsetY);
            floorType = getCollision(playerX, playerY + feetOffsetY);
            if (floorType == 0 && (action == 0 || action == 1)) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex]) {
                    if (!onRollPad) {
                        action = 15;
                    }
                }
            } else if (floorType == 1 && action != 0 && action != 1 && action != 16) {
                if (stepIndex == spriteState[0] - levelOffsets[levelIndex] - 1 && action != 15) {
                    action = spriteData[stepIndex - 1][8];
                }
            }
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    if (onRollPad) {
                        carrying = true;
                        action = spriteData[stepIndex][5];
                        actionFrame = 0;
                        playerY += 6;
                    }
                    dragDistance = 0;
                    actionState = 1;
                    soundId = 5;
                    actionTimer = 0;
                } else {
                    active2 = false;
                }
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && hintsOn) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
        } else {
            if (actionTimer < 10) {
                dragDistance = dragDistance + 4;
            } else if (actionTimer >= 50) {
                dragDistance = dragDistance - 4;
            }
            if (carrying) {
                if (floorType != 0) {
                    carrying = false;
                    action = spriteData[stepIndex][8];
                    stepIndex++;
                } else {
                    playerY += 4;
                }
            }
            // The timer is held between 10 and 49 while the player is on the bonus spot. The
            // sprite then stays fully extended, 40 pixels down after the 10 steps of 4, until the
            // player leaves.
            if (onRollPad && actionTimer >= 10 && actionTimer <= 49) {
                actionTimer--;
            }
            if (++actionTimer == 60) {
                actionState = 0;
            }
        }
        if (overlapsRect(34, 196, 40, 8, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
            onRollPad = true;
        } else {
            onRollPad = false;
        }
        if (onRollPad && floorType == 0 && actionTimer > 10 && (actionState == 1)) {
            if (action != 15 && action != 16) {
                actionFrame = 0;
                action = 15;
            }
        }
        if (overlapsRect(80, 236, 15, 10, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
            onRollPad = false;
            action = spriteData[stepIndex][5];
            // Fields 6 and 7 of the current checkpoint entry are rewritten here, so later code
            // that reads that entry sees the new values.
            spriteData[stepIndex - 1][6] = 6;
            spriteData[stepIndex - 1][7] = 12;
        }
        if (overlapsRect(120, 310, 30, 20, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
            action = 1;
        }
        if (overlapsRect(182, 308, 30, 30, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
            // Landing on the spot above y 306 gives action 9; at or below it, action 1. Fields 6
            // and 7 are set to match.
            if (playerY < 306) {
                action = 9;
                spriteData[stepIndex - 1][6] = 5;
                spriteData[stepIndex - 1][7] = 8;
            } else {
                action = 1;
                spriteData[stepIndex - 1][6] = 0;
                spriteData[stepIndex - 1][7] = 0;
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
        // flyAnimTimer runs from 0 to 101 and drives the idle animations: it changes frame every 4
        // ticks across 3 frames, and every 2 ticks across 2 frames.
        if (flyAnimTimer++ > 100) {
            flyAnimTimer = 0;
        }
        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    actionState = 1;
                    soundId = 6;
                    actionTimer = 0;
                } else {
                    active2 = false;
                }
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
            if (autoPlay && hintsOn) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
            }
        } else {
            spriteId += 2;
            // This uses a post-increment, so the state ends when the timer was 80 before the step,
            // on the 81st frame. flyDone then stops the extra sprites from being drawn.
            if (actionTimer++ == 80) {
                actionState = 0;
                flyDone = true;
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
        if (!flyDone && (actionState == 0 || actionState == 1 && actionTimer < 48)) {
            renderer.addSprite(232, 328, animBase + (flyAnimTimer >> 2) % 3, 1, 0);
        }
        if (actionState == 1 && !flyDone && actionTimer >= 48 && actionTimer < 71) {
            // Between timer 48 and 70 the alternate set of three frames is shown, changing every 8
            // ticks.
            renderer.addSprite(232, 328, animBase + 3 + (actionTimer >> 3) % 3, 1, 0);
        }
        if ((feetTile == 115 || feetTile == 120) && !flyDone && stepIndex == 25 - levelOffsets[levelIndex] && action != 16) {
            action = 16;
            if (gameMode == 2) {
                playMidi(5, 1);
            }
        }
        if (overlapsRect(270, 322, 10, 10, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && stepIndex == 25 - levelOffsets[levelIndex]) {
            action = spriteData[stepIndex][8];
            stepIndex++;
            playerY -= 6;
        }
        if (actionState == 1) {
            renderer.addSprite(230, 308, 156 + (flyAnimTimer >> 1) % 2, 1, 0);
        }
    }


    /**
     * Runs one walker object each frame: input, timers, player triggers, then drawing. Its state
     * is written back to spriteState so it carries over to the next frame.
     */
    private void updateWalker() {

            boolean onScreen = isOnScreen(viewX, viewY);
            spriteId = 164;
            animBase = 169;

            // cycleTimer runs from 0 up to 101, then restarts at 0.
            if (cycleTimer++ > 100) {
                cycleTimer = 0;
            }

            if (actionState == 0) {
                if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                    if (isFireKey() && !walkerLit) {
                        actionState = 1;
                        soundId = 6;
                        actionTimer = 0;
                    } else if (!walkerLit) {
                        active2 = false;
                    }

                    if (!walkerLit) {
                        // The sprite uses its second frame only while animTick is above 10, giving
                        // a two-frame overlayFrame.
                        spriteId += animTick > 10 ? 1 : 0;
                    }

                    // animTick counts 0..21 and then wraps to 0. It is shared by every object
                    // because it is static.
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }

                if (autoPlay && hintsOn) {
                    if (!walkerLit) {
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
                        walkerLit = true;
                        cycleTimer = 0;
                        actionTimer = 0;
                    }

                    actionState = 0;
                }
            }

            byte overlayFrame = 0;
            if (!walkerLit) {
                // overlayFrame steps through 0..3 every 10 ticks; for example, a cycleTimer of 35 gives
                // 3.
                overlayFrame = (byte) (cycleTimer / 10 % 4);
            } else {
                // While the player stands in the trigger zone, the counter is held at about 40, so
                // the lit phase does not run out.
                if (inWalkerZone && cycleTimer > 40) {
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
                    // walkerLit clears only once the counter reaches 99 or more, which re-enables the
                    // fire key.
                    walkerLit = false;
                }
            }

            // The player's probe is a 5x5 box just above and left of the feet point (playerX,
            // playerY + feetOffsetY).
            if (overlapsRect(285, 308, 40, 20, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
                inWalkerZone = true;
                if (!walkerLit && action != 16) {
                    action = 16;
                    if (gameMode == 2) {
                        playMidi(5, 1);
                    }
                }

                // Checkpoint numbers are stored relative to the level's offset. This step advances
                // only when the player is exactly at checkpoint 26.
                if (stepIndex == 26 - levelOffsets[levelIndex]) {
                    action = spriteData[stepIndex][8];
                    ++stepIndex;
                }
            } else {
                inWalkerZone = false;
            }

            spriteState[4] = actionTimer;
            spriteState[3] = actionState;
            // Logic and state updates run even when off screen; only the drawing below is skipped.
            if (!onScreen) {
                return;
            }

            // Depending on overlayFrame, the overlay is drawn either before or after the base sprite,
            // which changes which one appears on top.
            if (overlayFrame > 0 && !walkerLit && cycleTimer < 40) {
                renderer.addSprite(posX, posY + 69, 174 + overlayFrame, 1, 0);
            }
            renderer.addSprite(posX, posY + 69, animBase, 1, 0);
            if (overlayFrame == 0 && !walkerLit && cycleTimer < 40) {
                renderer.addSprite(posX, posY + 69, 174 + overlayFrame, 1, 0);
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
            int hit = overlapsRect(posX - renderer.tileData[spriteId][3] - 10, posY - renderer.tileData[spriteId][4] - 5, 10, 10, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && actionState == 0 ? 1 : 0;
            if (actionState == 0) {
                if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                    // Both halves reduce to the same rule: fire pressed, not already rollerMoving,
                    // and the player left of x = 380.
                    if (isFireKey() && !rollerMoving && !onRoller && playerX < 380 || isFireKey() && !rollerMoving && onRoller && playerX < 380) {
                        if (hit == 0) {
                            actionState = 1;
                            soundId = 6;
                            rollerMoving = true;
                            actionTimer = 0;
                        }
                    } else {
                        active2 = false;
                    }

                    spriteId += animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }

                if (autoPlay && hintsOn) {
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
                    rollerMoving = false;
                    actionTimer = 0;
                    inRollerGap = false;
                }

            }

            // inRollerGap is set only after the rise (timer above 10) and only at checkpoint 27.
            if (overlapsRect(345, 312, 15, 56, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && actionTimer > 10 && stepIndex == 27 - levelOffsets[levelIndex]) {
                inRollerGap = true;
            }

            // Only the top half of the sprite's height counts for contact.
            if (overlapsRect(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2] >> 1, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && action != 15) {
                onRoller = true;
                // Picking up advances the checkpoint, so this fires once per pass.
                if (rollerMoving && stepIndex == 27 - levelOffsets[levelIndex] && action != 3) {
                    actionFrame = 0;
                    action = spriteData[stepIndex][8];
                    ++stepIndex;
                    carrying = true;
                }
            } else {
                onRoller = false;
                // Leaving the roller at the far right below y = 250 ends the attempt. On tiles 222
                // and 223 the walker does not fall.
                if (playerY > 250 && playerX > 420 && action != 16) {
                    if (feetTile != 222 && feetTile != 223) {
                        action = 15;
                    } else {
                        action = 16;
                        if (gameMode == 2) {
                            playMidi(5, 1);
                        }
                    }
                }
            }

            if (stepIndex == 28 - levelOffsets[levelIndex]) {
                if (action == 3 && floorType == 1) {
                    action = spriteData[stepIndex][5];
                    carrying = false;
                } else if (action == 1 && floorType == 0) {
                    action = 15;
                }

                if (hasKey) {
                    soundId = 4;
                    action = spriteData[stepIndex][8];
                    // This rewrites fields 6 and 7 of the checkpoint just passed, changing its
                    // stored values for later use.
                    spriteData[stepIndex - 1][6] = -2;
                    spriteData[stepIndex - 1][7] = 5;
                }
            }

            if (inRollerGap) {
                if (feetTile == 0) {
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
            spriteState[4] = actionTimer;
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
            feetTile = getTile(playerX, playerY + feetOffsetY);
            floorType = getCollision(playerX, playerY + feetOffsetY);
            // trolleyTick is a byte; it resets past 126 before it can overflow.
            if (trolleyTick++ > 126) {
                trolleyTick = 0;
            }

            if (actionState == 0) {
                if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]) && !trolleyStarted) {
                    if (isFireKey()) {
                        actionState = 1;
                        soundId = 8;
                        actionTimer = 0;
                        trolleyStarted = true;
                    } else {
                        active2 = false;
                    }

                    spriteId += animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }

                if (autoPlay && hintsOn) {
                    spriteId += animTick > 10 ? 1 : 0;
                    animTick = animTick > 20 ? (byte) 0 : ++animTick;
                }
            } else if (actionTimer++ == 60) {
                actionState = 0;
            }

            // each table row holds: x step, y step, step count, active flag
            if (!trolleyOnTarget && !autoPlay && trolleyPath[trolleyRow][3] == 1 && trolleyTick % 2 == 0 && trolleyRow < 3) {
                trolleyDX += trolleyPath[trolleyRow][0];
                trolleyDY += trolleyPath[trolleyRow][1];
                ++trolleyRowStep;
                // Because the test is "greater than", a row runs for its count plus one steps.
                if (trolleyRowStep > trolleyPath[trolleyRow][2]) {
                    trolleyPath[trolleyRow][3] = 0;
                    trolleyRowStep = 0;
                    ++trolleyRow;
                    // After the third row the sequence is finished. trolleyTick restarts at 0 to
                    // time the ending animation.
                    if (trolleyRow > 2) {
                        trolleyDone = true;
                        trolleyTick = 0;
                    }
                }
            }

            // Saving is allowed only when trolleyDX lies between -94 and -76 and there is no
            // vertical offset.
            if (trolleyDX < -75 && trolleyDX > -95 && trolleyDY == 0 && trolleyStarted) {
                trolleyOnTarget = true;
            }

            if (onScreen) {
                renderer.addSprite(150, 312, 192, 1, 0);
                if (trolleyStarted) {
                    renderer.addSprite(144, 312, 193, 1, 0);
                } else {
                    renderer.addSprite(posX, posY, spriteId, 1, 0);
                }

                if (!trolleyDone) {
                    renderer.addSprite(67, 315, 187, 1, 0);
                }

                renderer.addPrimitive(255, 0, 0, 0, 0);

                for (int i = 0; i < 6; ++i) {
                    renderer.addPrimitive(190 + i, 353 - i, 210 - i, 353 - i, 1);
                }

                if (!trolleyDone) {
                    // The clip height grows as trolleyDY changes, revealing part of sprite 188.
                    // The full 240x320 view clip is restored right after.
                    renderer.addClip(88, 303, 20, 45 + trolleyDY, 1);
                    renderer.addSprite(88, 303, 188, 1, 0);
                    renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
                    if (trolleyDY == 0 && trolleyDX > -86) {
                        renderer.addClip(108, 344, 84 + trolleyDX, 6, 1);
                        renderer.addSprite(108, 345, 189, 1, 0);
                        renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
                    }
                }

                renderer.addPrimitive(255, 0, 0, 0, 0);

                // trolleyDY is zero or negative here, so the count is positive; for example, -21
                // gives 3 lines.
                for (int i = 0; i < trolleyDY * -1 / 7; ++i) {
                    renderer.addPrimitive(98 + i, 353 - i, 118 - i, 353 - i, 1);
                }

                if (!trolleyDone && !autoPlay && !trolleyOnTarget) {
                    renderer.addSprite(194 + trolleyDX, 345 + trolleyDY, 185 + trolleyTick % 2, 1, 0);
                }

                if (trolleyDone) {
                    // After trolleyDone, frames 0..3 show sprite 190 and 4..6 show 191; at 7 the walker
                    // loses a life.
                    if (trolleyTick < 7) {
                        renderer.addSprite(posX + 20, posY + 26, 190 + trolleyTick / 4, 1, 0);
                        renderer.addSprite(posX + 20, posY + 26, 190 + trolleyTick / 4, 1, 4);
                    } else {
                        action = 16;
                        if (gameMode == 2) {
                            playMidi(5, 1);
                        }
                    }

                    if (trolleyTick > 4) {
                        hidePlayer = true;
                    }
                }

                renderer.addPrimitive(255, 0, 0, 0, 0);
                // Mode 9 primitives bracket the four marker lines, switching a draw setting on and
                // back off.
                renderer.addPrimitive(1, 0, 0, 0, 9);
                renderer.addPrimitive(194, 352, 194 + trolleyDX, 352, 1);
                renderer.addPrimitive(194, 352, 195 + trolleyDX, 352, 1);
                renderer.addPrimitive(196, 353, 196 + trolleyDX, 353, 1);
                renderer.addPrimitive(196, 353, 197 + trolleyDX, 353, 1);
                renderer.addPrimitive(0, 0, 0, 0, 9);
                if (actionState == 1) {
                    renderer.addSprite(130, 331, 194, 1, 0);

                    renderer.addSprite(119, 352, 195 + actionTimer % 2, 1, 0);

                }
            }

            spriteState[4] = actionTimer;
            spriteState[3] = actionState;
        }


    /**
     * Runs the platform piece. A fire press starts an 81-tick action, and standing on the pad long
     * enough costs a life.
     */
    private void updatePlatformer() {
        spriteId = 197;

        animBase = 201;
        boolean onScreen = isOnScreen(viewX, viewY);
        this.feetTile = getTile(playerX, playerY + feetOffsetY);
        this.floorType = getCollision(playerX, playerY + feetOffsetY);

        if (actionState == 0) {
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                // A fire press is ignored while padFrames is above zero.
                if (isFireKey() && padFrames <= 0) {
                    actionState = 1;
                    soundId = 2;
                    actionTimer = 0;
                } else {
                    active2 = false;
                }


                if (!onPad) {
                    spriteId += animTick > 10 ? 1 : 0;
                    animBase = 201;
                } else {
                    animBase = animTick > 10 ? 199 : 201;
                }


                this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
            }

            if (onPad) {
                animBase = animTick > 10 ? 199 : 201;
            }

            if (autoPlay && hintsOn) {
                if (!onPad) {
                    spriteId += animTick > 10 ? 1 : 0;
                    animBase = 201;
                } else {
                    animBase = padFrames % 3 == 0 ? 199 : 201;
                }

                animTick = animTick > 20 ? (byte) 0 : ++animTick;
            }

            if (onPad) {
                animBase = animTick > 10 ? 199 : 201;
            }
        } else {
            spriteId += 3;
            animBase = 201;
            // While the player is on the pad, the timer is pulled back to 40 each time it passes
            // 50, holding the action open.
            if (onPad && actionTimer > 50) {
                actionTimer = 40;
            }

            // The action ends after 81 ticks unless it is held as above.
            if (actionTimer++ == 80) {
                actionState = 0;
            }
        }

        // Landing in this box while in action 8 returns the player to action 1, nudged 3 down.
        if (overlapsRect(145, 292, 20, 15, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && action == 8) {
            action = 1;
            playerY += 3;
        }

        // Touching this box at checkpoint 29 starts action 8 and rewrites fields 6 and 7 of that
        // checkpoint.
        if (overlapsRect(125, 308, 10, 10, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && stepIndex == 29 - levelOffsets[levelIndex]) {
            actionFrame = 0;
            action = 8;
            ++stepIndex;
            spriteData[stepIndex - 1][6] = 10;
            spriteData[stepIndex - 1][7] = 8;
        }

        // onPad is recomputed here, after the animation above has used the previous frame's
        // value.
        onPad = overlapsRect(210, 290, 30, 10, playerX - 5, playerY + feetOffsetY - 5, 5, 5);
        if (onPad) {
            // padFrames counts frames spent on the pad. It never resets in this method.
            ++padFrames;
        }

        if (onPad) {
            if (actionState == 1 && stepIndex == 30 - levelOffsets[levelIndex]) {
                ++stepIndex;
            } else if (actionState == 0 && padFrames > 30 && action != 16) {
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
        this.feetTile = getTile(playerX, playerY + feetOffsetY);
        this.floorType = getCollision(playerX, playerY + feetOffsetY);

        if (this.actionState == 0) {
            if (isPointerInside(this.posX - renderer.tileData[this.spriteId][3], this.posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2])) {
                if (isFireKey() && !this.onCrawler) {
                    this.actionState = 1;
                    this.soundId = 2;
                    this.actionTimer = 0;
                } else {
                    this.active2 = false;
                }


                this.spriteId += this.animTick > 10 ? 1 : 0;

                this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
            }

            if (autoPlay && hintsOn) {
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


            // While onCrawler, the timer stays at 5..6, so the action cannot finish.
            if (this.onCrawler && this.actionTimer > 5) {
                --this.actionTimer;
            }

            if (this.actionTimer++ == 80) {
                this.actionState = 0;
            }
        }

        // The extra "action != 1" test is always true once action is 8.
        if (action == 8 && stepIndex == 31 - levelOffsets[levelIndex] && action != 1) {
            action = 15;
        }

        if (action == 9 && floorType == 1 && stepIndex == 32 - levelOffsets[levelIndex] && action != 15) {
            action = 1;
        }

        // The player probe here is 5 wide and 8 tall, and the crawler's box is 10 narrower than
        // its sprite.
        if (overlapsRect(posX - renderer.tileData[this.spriteId][3], posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1] - 10, renderer.tileData[this.spriteId][2], playerX - 5, playerY + feetOffsetY - 5, 5, 8)) {
            onCrawler = true;
            if (stepIndex == 31 - levelOffsets[levelIndex]) {
                // Idle contact starts action 8 and active contact starts action 9. Each rewrites
                // fields 6 and 7 of the current checkpoint.
                if (actionState == 0 && action != 8) {
                    action = 8;
                    spriteData[stepIndex - 1][6] = 6;
                    spriteData[stepIndex - 1][7] = 5;
                } else if (actionState == 1 && action != 9) {
                    ++stepIndex;
                    action = 9;
                    spriteData[stepIndex - 1][6] = 5;
                    spriteData[stepIndex - 1][7] = 5;
                }
            }
        } else {
            onCrawler = false;
        }


        if (onScreen) {
            renderer.addSprite(posX - 17, posY + 62, 202, 1, 0);
            renderer.addSprite(posX, posY, this.spriteId, 1, 0);
        }


        this.spriteState[4] = this.actionTimer;
        this.spriteState[3] = this.actionState;

    }


    /**
     * Runs the drifter, which opens a closing sequence: it pans the view to the player and then
     * costs a life.
     */
    private void updateDrifter() {
                this.spriteId = 211;
                boolean onScreen = isOnScreen(viewX, viewY);
                this.feetTile = getTile(playerX, playerY + feetOffsetY);
                this.floorType = getCollision(playerX, playerY + feetOffsetY);
                // spriteState[0] holds this object's own checkpoint number before the level offset
                // is applied.
                if (this.floorType == 0 && (action == 0 || action == 1) && stepIndex == spriteState[0] - levelOffsets[levelIndex]) {
                    action = 15;
                }

                if (this.actionState == 0) {
                    if (isPointerInside(this.posX - renderer.tileData[this.spriteId][3], this.posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2])) {
                        if (isFireKey() && !this.drifterOpen) {
                            this.actionState = 1;
                            this.soundId = 7;
                            this.actionTimer = 0;
                        } else {
                            this.active2 = false;
                        }

                        this.spriteId += this.animTick > 10 ? 1 : 0;
                        this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
                    }

                    if (autoPlay && hintsOn) {
                        this.spriteId += this.animTick > 10 ? 1 : 0;
                        this.animTick = this.animTick > 20 ? (byte) 0 : ++this.animTick;
                    }
                } else {
                    this.spriteId += 2;
                }

                // Reaching this box at checkpoint 32 advances the checkpoint once and opens the
                // sequence.
                if (overlapsRect(425, 308, 20, 10, playerX - 5, playerY + feetOffsetY - 5, 5, 5) && stepIndex == 32 - levelOffsets[levelIndex] && !this.drifterOpen) {
                    ++stepIndex;
                    this.drifterOpen = true;
                }

                int overlayFrame = 0;
                if (overlapsRect(432, 178, 60, 8, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
                   if(this.drifterOpen) {
                    action = 0;
                }
                }
                if (overlapsRect(380, 180, 10, 10, playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
                   if(this.drifterOpen) {
                    this.drifterOpen = false;
                }
                }
                
                if (this.drifterOpen) {
                    ++this.actionTimer;
                    if (this.actionState == 1) {
                        if (action == 1) {
                            action = 8;
                            spriteData[stepIndex - 1][6] = 4;
                            spriteData[stepIndex - 1][7] = 10;
                        }
                    } else {
                        // overlayFrame is: 1 for ticks 1..4 and 10..14, 2 for 6..9, and
                        // 0 otherwise, including tick 5.
                        if (this.actionTimer > 0 && this.actionTimer < 5 || this.actionTimer >= 10 && this.actionTimer < 15) {
                            overlayFrame = 1;
                        } else if (this.actionTimer > 5 && this.actionTimer < 10) {
                            overlayFrame = 2;
                        }

                        // The walker loses a life from tick 12 on; panning stops after tick 7.
                        if (this.actionTimer > 11) {
                            action = 16;
                            if (gameMode == 2) {
                                playMidi(5, 1);
                            }
                        }
                        if (this.actionTimer > 7) {
                            this.hidePlayer = true;
                        } else {
                            // move the view a quarter of the way toward the player, at most 48 per step
                            int stepX = playerX - this.viewX >> 2;
                            int stepY = (playerY + this.feetOffsetY - this.viewY) - 0 >> 2;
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
                    renderer.addSprite(posX - 14, posY + 31 - 8, 208 + overlayFrame, 1, 0);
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

                
                this.spriteState[4] = this.actionTimer;
                this.spriteState[3] = this.actionState;
        }


    /**
     * Runs the spinner. A fire press lowers it to grab the player, and a grab holds it lowered.
     */
    private void updateSpinner() {
            this.spriteId = 218;
            boolean onScreen = isOnScreen(viewX, viewY);
            this.feetTile = getTile(playerX, playerY + feetOffsetY);
            this.floorType = getCollision(playerX, playerY + feetOffsetY);
            // Falling off the floor fails the attempt, unless the sequence is open or the player
            // is grabbed.
            if (this.floorType == 0 && (action == 0 || action == 1) && stepIndex == spriteState[0] - levelOffsets[levelIndex] && !drifterOpen && !grabbing) {
                action = 15;
            }

            if (this.actionState == 0) {
                if (isPointerInside(this.posX - renderer.tileData[this.spriteId][3], this.posY - renderer.tileData[this.spriteId][4], renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2])) {
                    if (isFireKey()) {
                        this.actionState = 1;
                        this.soundId = 2;
                        this.actionTimer = 0;
                    } else {
                        this.active2 = false;
                    }


                    this.spriteId += this.animTick > 10 ? 1 : 0;
                    this.animTick = this.animTick > 20 ? 0 : ++this.animTick;
                }

                if (autoPlay && hintsOn) {
                    this.spriteId += this.animTick > 10 ? 1 : 0;
                    this.animTick = this.animTick > 20 ? (byte) 0 : ++this.animTick;
                }
            } else {
                // drops down at the start of the action and climbs back at the end
                if (this.actionTimer < 10) {
                    // spinnerDrop grows by 60 over ticks 0..9 and shrinks by 60 over ticks 71..80,
                    // ending where it began.
                    this.spinnerDrop = (byte) (this.spinnerDrop + 6);
                } else if (this.actionTimer > 70) {
                    this.spinnerDrop = (byte) (this.spinnerDrop - 6);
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

            // The contact box moves down with spinnerDrop, so only the lowered spinner can grab.
            if (overlapsRect(this.posX - renderer.tileData[this.spriteId][3], this.posY - renderer.tileData[this.spriteId][4] + this.spinnerDrop, renderer.tileData[this.spriteId][1], renderer.tileData[this.spriteId][2], playerX - 5, playerY + feetOffsetY - 5, 5, 5)) {
                // A grab happens once, at checkpoint 33, and advances to 34.
                if (stepIndex == 33 - levelOffsets[levelIndex]) {
                    this.grabbing = true;
                    ++stepIndex;
                }
            } else if (this.grabbing && stepIndex == 34 - levelOffsets[levelIndex]) {
                this.grabbing = false;
            }


            if (onScreen) {
                renderer.addPrimitive(255, 198, 100, 109, 0);
                // Two vertical lines join the mount to the spinner; they lengthen as spinnerDrop
                // grows.
                renderer.addPrimitive(this.posX - 10 + 1, this.posY - 26, this.posX - 10 + 1, this.posY - 8 + spinnerDrop, 1);
                renderer.addPrimitive(this.posX - 10 + 9, this.posY - 26, this.posX - 10 + 9, this.posY - 8 + spinnerDrop, 1);
                renderer.addSprite(this.posX - 10, this.posY - 30, 220, 1, 0);
                renderer.addSprite(posX, posY + this.spinnerDrop, this.spriteId, 1, 0);
            }

            

            this.spriteState[4] = this.actionTimer;
            this.spriteState[3] = this.actionState;
        }


	private void updateJumper()
	{
		spriteId = 224;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		// With no floor under the player's foot point, and only while standing or walking at this
		// checkpoint, the player is switched to action 15.
		if (floorType == 0 && (action == 0 || action == 1) 
			&& stepIndex == spriteState[0] - levelOffsets[levelIndex] && !grabbing)
		{
			action = 15;
		}
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && !jumperTouched)
				{
					actionState = 1;
					soundId = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				// animTick runs 0..21, so the cycle is 22 frames: 11 frames on the base sprite and
				// 11 on the next one. animTick is static, so every object type advancing it in the
				// same frame shares and speeds up one counter.
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
		}
		else
		{
			if (actionTimer >= 5 && actionTimer <= 75)
			{
				if (actionTimer >= 5 && actionTimer <= 75)
					spriteId += 3;
			}
			else 
				spriteId += 2;
			
			// The decrement cancels the increment below, so once past 6 the timer holds still for
			// as long as jumperTouchedActive is 1.
			if (jumperTouchedActive == 1 && actionTimer > 6)
				actionTimer--;
			// This compares the value from before the increment. The state drops back to 0 on the
			// frame the timer reads 80, and it is stored as 81. It is reset to 0 only when the
			// object is triggered again.
			if (actionTimer++ == 80)
				actionState = 0;
		}
		
		// The hit box is 5x5 and sits just above and left of the player's foot point (playerY +
		// feetOffsetY). A hit before the object is triggered gives jumperTouchedActive 0, and a hit after gives
		// 1.
		if (overlapsRect(posX - renderer.tileData[spriteId][3], 
				posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2], 
				playerX - 5, playerY + feetOffsetY - 5, 5, 5))
		{
			jumperTouched = true;
			jumperTouchedActive = (actionState == 0) ? (byte)0 : (byte)1;
		}
		
		if (onScreen)
		{
			// While triggered, the object is not drawn here. Its position and frame are left in
			// frontX, frontY and frontSprite for drawing elsewhere. Zeroing them otherwise marks that
			// nothing is pending.
			if (actionState == 1)
			{
				frontX = posX;
				frontY = posY;
				frontSprite = (short)spriteId;
			}
			else
			{
				frontX = frontY = frontSprite = 0;
				renderer.addSprite(posX, posY, spriteId, 1, 0);
			}
		}
		
		// Timer and state live in slots 4 and 3 of spriteState. Writing them back here lets the
		// next frame resume the object where it left off.
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


	private void updateSlider()
	{
		spriteId = 230;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					if (feetTile != 88)
					{
						actionState = 2;
						soundId = 9;
						actionTimer = 0;
					}
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			if (floorType == 0 && action == 1 && playerY > 190)
			{
				action = 15;
				actionFrame = 0;
			}
		}
		else
		{
			if (floorType == 0 && action == 1)
			{
				// The player is lifted 8 and pushed 2 per frame only in the slider phases matching
				// their height: below 200 in states 2 and 3, above 200 in states past 3.
				if (playerX >= 70 && stepIndex == spriteState[0] - levelOffsets[levelIndex]
						&& ((playerY > 200 && (actionState == 2 || actionState == 3)) 
						|| (playerY < 200 && actionState > 3)))
				{
					playerX += 2;
					playerY -= 8;
				}
			}
			else if (feetTile == 88)
			{
				actionState = 0;
				action = 9;
				stepIndex = 1;
				actionFrame = 0;
			}
		}
		
		if (onScreen)
		{
			// Once triggered, the slider runs 2→3→4→5→0. The phases last 5, 5, 8 and 5 frames,
			// matching the %3 branches, with state 5 rolling to 0. State 1 is excluded from the
			// %3==1 branch.
			if (actionState % 3 == 0 && actionState != 0)
			{
				spriteId = 232;
				if (++actionTimer == 5)
				{
					actionState = (short)(actionState < 20 ? actionState + 1 : actionState);
					actionTimer = 0;
				}
			}
			else if (actionState % 3 == 1 && actionState != 1)
			{
				spriteId = 233;
				if (++actionTimer == 8)
				{
					actionState = (short)(actionState < 20 ? actionState + 1 : 1);
					actionTimer = 0;
				}
			}
			else if (actionState % 3 == 2)
			{
				spriteId = 230;
				if (++actionTimer == 5)
				{
					actionState = (short)(actionState < 5 ? actionState + 1 : 0);
					actionTimer = 0;
					
					// The cycle finished with the player still up on the left, so the player is
					// set down at 110,80 and switched to action 9.
					if (actionState == 0 && playerX < 120 && playerY < 160 && action == 1)
					{
						playerX = 110;
						playerY = 80;
						action = 9;
						stepIndex = 1;
						actionFrame = 0;
					}
				}
			}
			
			renderer.addSprite(posX, posY, spriteId, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
		updateBonus();
	}


	private void updateBonus()
	{
		// Coins are capped at 3.
		if (action == 15 && playerY > 220 && playerX < 280)
			coins = (coins < 3) ? (coins + 1) : coins;
		
		if (hits > 0 && action == 15 && frameCounter % 4 == 0)
			hits = hits > 0 ? (hits - 1) : 0;
		
		if (action == 9 && playerX > 285 && !doorOpen)
		{
			// Every 4th frame hits steps 0→1→2. Reaching 2 sends the player to action 15 unless
			// the door was opened first.
			if (frameCounter % 4 == 0)
				hits = (hits < 2) ? (hits + 1) : 0;
			
			if (hits == 2)
			{
				action = 15;
				actionFrame = 0;
			}
		}
		
		renderer.addSprite(296, 112, 228, 1, 0);
		renderer.addSprite(373, 114, 229, 1, 0);
		renderer.addSprite(377, barY, 245, 1, 0);
	}


	private void updateSwitch()
	{
		spriteId = 234;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && playerX < posX)
				{
					actionState = 1;
					soundId = 6;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
		}
		else if (actionState == 1)
		{
			if (feetTile == 163 && action == 9 && playerY <= posY)
			{
				stepIndex = 2;
				action = 1;
			}
			else if (feetTile == 136 && action == 1)
				action = 9;
		}
		
		if (action == 9 && playerY > 170 && stepIndex == 1)
		{
			action = 15;
			actionFrame = 0;
		}
		
		if (onScreen)
		{
			if (actionState == 0)
				renderer.addSprite(posX, posY, spriteId, 1, 0);
			else
			{
				renderer.addPrimitive(255, 87, 104, 160, 0);
				renderer.addPrimitive(posX, posY, 39, 4, 5);
				renderer.addPrimitive(255, 210, 225, 236, 0);
				renderer.addPrimitive(posX, posY + 1, 39, 2, 5);
			}
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


	private void updatePortal()
	{
		spriteId = 236;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && playerX < posX)
				{
					actionState = 1;
					soundId = 3;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			if (action == 9 && playerX > 270)
			{
				action = 15;
				actionFrame = 0;
			}
		}
		else
		{
			spriteId = 238;
			if (feetTile == 63 && action == 9)
				action = 8;
			else if (feetTile == 15 && action == 8)
				action = 9;
		}
		
		if (onScreen)
		{
			renderer.addSprite(posX - (spriteId == 238 ? 15 : 0), 
					posY + (spriteId == 238 ? 35 : 0), spriteId, 1, 0);
			renderer.addSprite(posX - 70, posY - 55, 236, 1, 0);
		}
		
		if (hits > 0 && !doorOpen)
			renderer.addSprite(270, 196, 246 + hits - 1, 1, 0);
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


	private void updateSpring()
	{
		spriteId = 243;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 2;
					soundId = 3;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				barY = 230;
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			// The timer reaches 160 here only after state 1 finishes without clearing it. It then
			// counts on to 180, so door and hits reset 20 frames later.
			if (actionTimer >= 160 && ++actionTimer == 180)
			{
				doorOpen = false;
				hits = 0;
				actionTimer = 0;
			}
		}
		else if (actionState == 1)
		{
			actionTimer++;
			if (actionTimer == 160)
			{
				barY -= 40;
				spriteState[2] -= 20;
				actionState = 0;
			}
		}
		
		// States 2 and 3 last 5 frames each. State 4 is folded into 1, which opens the door and
		// starts the 160-frame hold.
		if (actionState >= 2 && ++actionTimer == 5)
		{
			spriteState[2] += 10;
			actionState = (short)((actionState >= 2) ? (actionState + 1) : actionState);
			actionState = (actionState == 4) ? 1 : actionState;
			actionTimer = 0;
			
			if (actionState == 1)
				doorOpen = true;
		}
		// On the second frame of the hold the bar drops 40. The -40 at frame 160 raises it back.
		if (actionState == 1 && actionTimer == 2)
			barY += 40;
		
		if (onScreen)
		{
			renderer.addSprite(posX, posY, spriteId, 1, 0);
			renderer.addSprite(posX + 13, posY - 13, 242, 1, 0);
			renderer.addSprite(posX + 13, posY - 23, 242, 1, 0);
			renderer.addSprite(posX + 13, posY - 33, 242, 1, 0);
			renderer.addSprite(posX + 13, 167, 242, 1, 0);
			renderer.addSprite(posX + 13, 167 + 10, 242, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


	private void updateStepper()
	{
		spriteId = 239;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		int drawY = 0;
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 2;
					soundId = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (playerX >= 340 && action == 9)
			{
				actionFrame = 0;
				action = 15;
			}
		}
		else
		{
			if (feetTile == 78 && action == 9)
			{
				action = 8;
				playerY -= 8;
			}
		}
		
		// The hold is counted before drawing. A state set to 1 in the draw step below starts
		// counting on the next frame.
		if (actionState == 1 && ++actionTimer == 160)
		{
			actionState = 0;
			actionTimer = 0;
		}
		
		if (onScreen)
		{
			if (actionState == 2)
			{
				spriteId = 239;
				// The rising part moves up 4 px per frame for 5 frames (0..16). After that it is
				// held at 22 above posY.
				drawY = posY - actionTimer * 4;
				if (++actionTimer == 5)
				{
					actionState = 1;
					actionTimer = 0;
				}
			}
			if (actionState == 1)
			{
				spriteId = 239;
				drawY = posY - 22;
			}
			
			if (actionState != 0)
			{
				renderer.addPrimitive(255, 57, 74, 106, 0);
				renderer.addPrimitive(posX + 4 - 8, drawY - 52, 3, 50, 5);
				renderer.addSprite(posX, drawY - 50, spriteId + 2, 1, 0);
			}
			
			renderer.addSprite(posX, posY, spriteId, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


	private void updateWorm()
	{
		spriteId = 248;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 2;
					soundId = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			wormStep = 0;
			wormPieceY = 115;
			wormPieceX = 474;
			if (playerX > 448 && action != 24 && action != 16)
				action = 15;
		}
		else if (actionState == 1)
		{
			// The cursor advances every second frame up to 2, moving depth 115→171→227.
			if (++actionTimer % 2 == 0 && wormStep < 2)
			{
				wormStep++;
				wormPieceY += 56;
			}
			
			if (playerX > 448 && action != 3 && action != 1 
					&& action != 15 && action != 16)
				action = 24;
			if (action == 24 && playerY > 232 && wormStep == 2)
			{
				action = 3;
				wormPieceX -= 2;
				wormPieceY += 5;
				stepIndex = 6;
			}
			if (floorType == 1 && playerX > 460 && wormStep >= 2 && action == 3)
				action = 1;
		}
		else if (playerX > 448)
			action = 15;
		
		if (onScreen)
		{
			if (actionState == 2)
			{
				spriteId = 250;
				// The offset is added to the posX field itself, so what it adds up to depends on
				// posX being reloaded between frames.
				posX += 40;
				if (++actionTimer == 5)
				{
					actionState = 3;
					actionTimer = 0;
				}
			}
			else if (actionState == 3)
			{
				spriteId = 251;
				posX += 80;
				if (++actionTimer == 5)
				{
					actionState = 1;
					actionTimer = 0;
				}
			}
			else if (actionState == 1)
			{
				spriteId = 251;
				posX += 75;
			}
			
			renderer.addSprite(posX, posY, spriteId, 1, 0);
			renderer.addPrimitive(255, 102, 65, 129, 0);
			renderer.addPrimitive(posX - 1, posY, 440, 0, 1);
			renderer.addPrimitive(posX + 1, posY, 443, 0, 1);
			renderer.addPrimitive(255, 123, 118, 137, 0);
			for (int i = 1; i < 5; i++)
				renderer.addPrimitive(posX + i % 2, posY, 440 + i, 0, 1);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
		// 252 + wormStep % 3 selects one of sprites 252..254 by cursor step.
		renderer.addSprite(wormPieceX, wormPieceY, 252 + wormStep % 3, 1, 0);
	}


	private void updateSlide()
	{
		spriteId = 255;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && action != 0)
				{
					actionState = 1;
					soundId = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (floorType == 0)
				action = 15;
		}
		else
		{
			if (actionTimer >= 4 && actionTimer <= 76)
				spriteId += 3;
			else 
				spriteId += 2;
			
			if (action != 15 && action != 16)
			{
				// The gap opens by 4 per frame up to 32, which takes 8 frames. It closes again
				// after frame 72, and never while the player is in action 15 or 16.
				if (actionTimer < 8)
					gapWidth = gapWidth < 32 ? (gapWidth + 4) : gapWidth;
				else if (actionTimer > 72)
					gapWidth = gapWidth >= 4 ? (gapWidth - 4) : gapWidth;
			}
			
			// Because of the &&, the timer advances only while the player stands on floor type 1
			// and is not in action 15. Standing elsewhere pauses the slide.
			if (floorType == 1 && action != 15 && actionTimer++ == 80)
			{
				actionState = 0;
				gapWidth = 0;
				actionTimer = 0;
			}
			
			// A player over open floor falls if the gap is not yet fully open.
			if (floorType == 0 && gapWidth < 32)
				action = 15;
		}
		
		if (onScreen)
		{
			renderer.addSprite(60 + gapWidth, 354, 282, 1, 0);
			renderer.addSprite(175 - gapWidth, 354, 283, 1, 0);
			renderer.addSprite(posX, posY, spriteId, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


	private void updateGhost()
	{
		spriteId = 264;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		// drawX and drawY are only the drawing position for this frame; this.posX and this.posY
		// stay the stored position.
		short drawX, drawY;
		
		if (actionState == 0)
		{
			if (isPointerInside(this.posX - renderer.tileData[spriteId][3], 
					this.posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 1;
					soundId = 3;
					actionTimer = 0;
					ghostTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			drawX = this.posX;
			drawY = this.posY;
			// ghostTimer wraps after passing 100. Frames 31–40 flash a rectangle, 41–49 show a
			// blinking sprite, and above 60 a sprite slides left one pixel per frame.
			if (ghostTimer++ > 100)
				ghostTimer = 0;
			
			if (ghostTimer > 30 && ghostTimer <= 40)
			{
				renderer.addPrimitive(255, 221, 127, 50, 0);
				renderer.addPrimitive(drawX - 100 + 17, drawY - 140 + 43, 19, 42, 5);
				renderer.addPrimitive(297, 200, 3, 8, 5);
			}
			if (ghostTimer > 40 && ghostTimer < 50)
				renderer.addSprite(320, 208, 278 + (ghostTimer >> 1) % 2, 1, 0);
			
			if (ghostTimer > 60)
			{
				// draw the moving sprite clipped to a small window, then restore the full screen clip
				renderer.addClip(216, 248, 48, 40, 1);
				renderer.addSprite(315 - ghostTimer, 288, 284 + (ghostTimer >> 1) % 2, 1, 0);
				// The clip is restored to the full 240x320 view at the camera, so later sprites
				// are not confined to the small window.
				renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
				
				// A standing player inside the 216..264 window when the sliding sprite is out
				// switches to action 16. The tune plays only in gameMode 2.
				if (playerX > 216 && playerX < 264 && action == 0)
				{
					action = 16;
					if (gameMode == 2)
						playMidi(5, 1);
				}
			}
		}
		else
		{
			drawX = 327;
			drawY = 119;
			// The timer saturates at 10, so it stays small however long the object remains
			// triggered.
			if (actionTimer++ > 10)
				actionTimer = 10;
		}
		
		if (onScreen)
		{
			renderer.addSprite(drawX, drawY, spriteId, 1, 0);
			renderer.addSprite(327, 119, 271 + actionState, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


	private void updateEnemy()
	{
		spriteId = 259;
		int effectSprite = 280, flipFlag = 0, drawX, drawY;
		boolean onScreen = isOnScreen(viewX, viewY);
		feetTile = getTile(playerX, playerY + feetOffsetY);
		floorType = getCollision(playerX, playerY + feetOffsetY);
		
		if (actionState == 0)
		{
			if (isPointerInside(this.posX - renderer.tileData[280][3], 
					this.posY - renderer.tileData[280][4], renderer.tileData[280][1], renderer.tileData[280][2]))
			{
				// A negative projectileY is required before the enemy can be triggered, which rules it
				// out once the projectile has moved into positive coordinates.
				if (isFireKey() && projectileY < 0)
				{
					actionState = 1;
					soundId = 4;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				stepIndex = 2;
				effectSprite = 280 + (animTick > 10 ? 1 : 0);
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && hintsOn)
			{
				effectSprite += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			if (enemyWalkFrame <= 2)
			{
				spriteId = 259;
				flipFlag = 0;
			}
			else if (enemyWalkFrame > 2 && enemyWalkFrame <= 5 || enemyWalkFrame > 8)
			{
				spriteId = 260;
				flipFlag = 0;
			}
			else if (enemyWalkFrame > 5 && enemyWalkFrame <= 8)
			{
				spriteId = 259;
				flipFlag = 4;
			}
			
			// enemyWalkFrame runs 0..11, a 12-frame walk: frames 0–2 on 259, 3–5 and 9–11 on 260, and 6–8
			// on 259 with flip flag 4.
			enemyWalkFrame = (byte)((enemyWalkFrame > 10) ? 0 : (enemyWalkFrame + 1));
			drawX = this.posX;
			drawY = this.posY;
			
			if (playerX > this.posX - 20)
			{
				// -100,-100 marks a projectile not yet launched. It starts at 235,165 and moves 2
				// across and 10 down per frame until it is within 10 of playerY. Then the player
				// is pushed back 20 and set to action 19.
				if (projectileX == -100 && projectileY == -100)
				{
					projectileX = 235;
					projectileY = 165;
				}
				if (projectileY > playerY - 10 && projectileY < playerY + 10)
				{
					action = 19;
					playerX -= 20;
				}
				else
				{
					projectileX += 2;
					projectileY += 10;
				}
			}
		}
		else
		{
			if (actionTimer < 3)
			{
				// Shift binds looser than minus, so this is (this.posX - 252) >> 2, not drawX - 63.
				// For example, drawX 300 gives 48 >> 2 = 12. The enemy's image steps through 1/4
				// and then 1/2 of that offset before settling at 252,184 from the sixth frame on.
				drawX = this.posX - 252 >> 2;
				drawY = this.posY - 184 >> 2;
				spriteId = 261;
			}
			else if (actionTimer < 6)
			{
				drawX = this.posX - 252 >> 1;
				drawY = this.posY - 184 >> 1;
				spriteId = 262;
			}
			else
			{
				drawX = 252;
				drawY = 184;
				spriteId = 263;
			}
			
			flipFlag = 0;
			// The timer saturates at 7, keeping the enemy in its final pose.
			if (actionTimer++ > 7)
				actionTimer = 7;
			
			if (playerX > 344 && action == 1)
				action = 8;
			if (playerY < 264 && action == 8)
				action = 0;
			if (feetTile == 98 && action == 0)
				action = 7;
			if (feetTile == 103 && action == 7)
				action = 0;
		}
		
		if (onScreen)
		{
			renderer.addSprite(drawX, drawY, spriteId, 1, flipFlag);
			renderer.addSprite(this.posX, this.posY, effectSprite, 1, 0);
			// The extra sprite is drawn only during the first 3 frames after triggering, or while
			// the enemy is untriggered.
			if (actionTimer < 3)
				renderer.addSprite(this.posX, this.posY - 20, 287 + enemyWalkFrame % 3, 1, flipFlag);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}


    private void updateWalker2() {
        spriteId = 273;
        boolean visible = isOnScreen(viewX, viewY);
        feetTile = getTile(playerX, playerY + feetOffsetY);
        floorType = getCollision(playerX, playerY + feetOffsetY);
        // walker is not moving
        if (actionState == 0) {
            // check interaction if walker was clicked/tapped
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                // Firing is refused only in the lower-right corner while the player walks or
                // falls, and also on tiles 0x20, 0x21, 0x28 and 0x65.
                if (isFireKey() && (playerX >= 125 || playerY <= 240 || action != 0 && action != 15 && action != 6)) {
                    if (!((feetTile == 0x20) || (feetTile == 0x21) || (feetTile == 0x28) || (feetTile == 0x65))) {
                        actionState = 1;
                        soundId = 2;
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
            if (autoPlay && hintsOn) {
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
        if (feetTile == 0x28 && action == 0) {
            action = 6;
        }
        // Leaving a climb on tile 0x22 pushes the player up 12 pixels onto the ledge.
        if (feetTile == 0x22 && action == 6) {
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

        feetTile = getTile(playerX, playerY + feetOffsetY);
        floorType = getCollision(playerX, playerY + feetOffsetY);
        // runner is not moving
        if (actionState == 0) {
            // check interaction if runner was clicked/tapped
            if (isPointerInside(posX - renderer.tileData[spriteId][3], posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2])) {
                if (isFireKey()) {
                    actionState = 1;
                    soundId = 2;
                    actionTimer = 0;
                } else {
                    active2 = false;
                }

                // pointer over runner
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? 0 : ++animTick;

            }

            // auto play
            if (autoPlay && hintsOn) {
                spriteId += animTick > 10 ? 1 : 0;
                animTick = animTick > 20 ? 0 : ++animTick;
            }

        } else {
            // The first and last 8 timer ticks are ramps. In the middle phase, a locked flag
            // undoes the increment so the runner holds still.
            if ((actionTimer < 4) || (actionTimer > 76)) {
                spriteId += 2;
                setTileCollision(11, 172, 0);
            } else if ((actionTimer < 8) || (actionTimer > 72)) {
                spriteId += 3;
                setTileCollision(11, 172, 0);
            } else {
                spriteId += 3;
                if (locked) {
                    actionTimer--;
                }
                setTileCollision(11, 172, 1);
            }

            // check runner actionTimer
            if (playerX > 25 || action != 0) {
                actionTimer++;
            }

            if (actionTimer == 80) {
                actionState = 0;
                setTileCollision(11, 172, 0);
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
        floorType = getCollision(playerX, playerY + feetOffsetY);
        feetTile = getTile(playerX, playerY + feetOffsetY);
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
                        playerX -= walkStep;
                        break;
                    case 1:
                    case 17:
                        playerX += walkStep;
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
                        // stepIndex must be at least 1 in these cases, or the index -1
                        // throws.
                        playerX -= spriteData[stepIndex - 1][6];
                        playerY -= spriteData[stepIndex - 1][7];
                        break;
                    case 4:
                        playerX -= spriteData[stepIndex - 1][6];
                        playerY += spriteData[stepIndex - 1][7];
                        break;
                    case 5:
                        playerX += spriteData[stepIndex - 1][6];
                        playerY += spriteData[stepIndex - 1][7];
                        break;
                    case 7:
                    case 21:
                        playerX -= spriteData[stepIndex - 1][6];
                        playerY += spriteData[stepIndex - 1][7];
                        break;
                    case 8:
                    case 22:
                        playerX += spriteData[stepIndex - 1][6];
                        playerY -= spriteData[stepIndex - 1][7];
                        break;
                    case 9:
                    case 23:
                        playerX += spriteData[stepIndex - 1][6];
                        playerY += spriteData[stepIndex - 1][7];
                        break;
                    case 13:
                        playerY += 2;
                        break;
                    case 14:
                        playerX -= spriteData[stepIndex - 1][6];
                        playerY += spriteData[stepIndex - 1][7];
                        break;
                    case 15:
                        // The player keeps falling by fallStep while the tile below has collision
                        // class 0. Any other floor turns the fall into action 16, and the life is
                        // lost on the next step.
                        if (floorType == 0) {
                            playerY += fallStep;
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
                        lives--;
                        levelBonus -= 100;
                        if (lives > 0) {
                            clearSoftKeys();
                            screenId = 23;
                            stopMusic();
                            drawBackground();
                            repaintScreen();
                            renderer.setCamera(0, 0);
                            stopMusic();
                            screenId = 15;
                            setSoftKeys(2);
                            // While lives remain, this break leaves the switch before the
                            // game-over cleanup below.
                            break;
                        }
                        // no lives left
                        clearSoftKeys();
                        screenId = 23;
                        stopMusic();
                        drawBackground();
                        repaintScreen();

                        renderer.setCamera(0, 0);
                        insertScore(totalScore);

                        // clear level sprites to free memory
                        for (int i = levelSpriteRanges[loadedSpriteLevel][0]; i < levelSpriteRanges[loadedSpriteLevel][1]; i++) {
                            renderer.clearSprite(i);
                        }
                        if (loadedSpriteLevel == 0) {
                            for (int i = 45; i < levelSpriteRanges[loadedSpriteLevel][0]; i++) {
                                renderer.clearSprite(i);
                            }
                        }

                        flash = true;
                        renderer.loadImage(4);
                        // A nameRow of -1 returns to screen 0 and resets cursorIndex. Otherwise
                        // screen 11 is opened with nameCharIndex 0.
                        if (nameRow == -1) {
                            screenId = 0;
                            cursorIndex = 0;
                            setSoftKeys(1);
                        } else {
                            nameCharIndex = 0;
                            screenId = 11;
                            setSoftKeys(3);
                        }

                        stopMusic();
                        break;
                    case 18:
                    case 24:
                        playerY += fallStep;
                        break;
                    case 25:
                        playerY += fallStep >> 1;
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
                    if (spriteData[stepIndex][3] == 1) {
                        action = spriteData[stepIndex][5];
                        actionFrame = 0;
                        stepIndex++;
                        hintShown = false;
                    } else if (!tutorialActive || !hintShown) {
                        action = 15;
                        actionFrame = 0;
                        stepIndex++;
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
                if ((spriteData[stepIndex - 1][0] == 6 && action == 5) || spriteData[stepIndex - 1][3] == 1) {
                    action = spriteData[stepIndex - 1][8];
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
            if (playerY + feetOffsetY > 325 && playerX < 100 && levelIndex == 1) {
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
        } else if (levelIndex == 4 ? playerX < 80 && playerY < 200 && jumperTouchedActive == 1
                : levelIndex == 5 ? playerX > 540 && playerY > 200 : levelIndex == 6 && playerX < 10) {
            finished = true;
            hidePlayer = true;
        }
        if (finished) {
            clearSoftKeys();
            screenId = 23;
            if (gameMode == 2) {
                playMidi(5, 1);
            } else if (gameMode == 1) {
                stopMusic();
            }
            drawBackground();
            repaintScreen();
            System.gc();
            persistRecords((byte) 1);
            // clear level sprites to free memory
            for (int i = levelSpriteRanges[loadedSpriteLevel][0]; i < levelSpriteRanges[loadedSpriteLevel][1]; i++) {
                renderer.clearSprite(i);
            }
            if (loadedSpriteLevel == 0) {
                for (int i = 45; i < levelSpriteRanges[loadedSpriteLevel][0]; i++) {
                    renderer.clearSprite(i);
                }
            }
            flash = true;
            renderer.loadImage(4);
            // The level bonus is 1000 plus 100 per remaining life. For example, 3 lives add 1300
            // to totalScore.
            levelBonus = 1000 + lives * 100;
            totalScore += levelBonus;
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
            furthestLevel = (byte) levelIndex;
            if (levelIndex > 6) {
                // all levels done
                renderer.loadSprites(290, 293);
                renderer.loadImage(5);
                screenId = 24;
            } else {
                // levelOpen is indexed by the new level, so it must have at least 7 entries.
                levelOpen[levelIndex] = 1;
                screenId = 22;
            }
            renderer.setCamera(0, 0);
            setSoftKeys(2);
            persistRecords((byte) 1);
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
                spriteTransform = 0;
                break;
            case 1:
            case 5:
            case 8:
            case 9:
            case 17:
                frame = 10 + actionFrame;
                spriteTransform = 4;
                break;
            case 2:
                frame = 19;
                spriteTransform = 0;
                break;
            case 3:
            case 15:
            case 24:
                frame = 19;
                spriteTransform = 0;
                break;
            case 13:
                frame = 32 + actionFrame;
                spriteTransform = 0;
                break;
            case 14:
            case 25:
                frame = 38 + actionFrame;
                spriteTransform = 0;
                break;
            case 16:
                frame = 19 + actionFrame;
                spriteTransform = 0;
                break;
            case 18:
                frame = 19;
                spriteTransform = 4;
                break;
            case 19:
                frame = 31;
                spriteTransform = 0;
                break;
            case 20:
            case 21:
                frame = 28 + actionFrame;
                spriteTransform = 0;
                break;
            case 22:
            case 23:
                frame = 28 + actionFrame;
                spriteTransform = 4;
                break;
            default:
                break;
        }
        // This range is a clip on screen coordinates, and afterwards the full 240x320 screen is
        // restored at the renderer origin.
        if (!hidePlayer && !autoPlay) {
            if (clipPlayer) {
                renderer.addClip(168, 248, 48, 46, 1);
                renderer.addSprite(playerX, playerY, frame, 0, spriteTransform);
                renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
            } else {
                renderer.addSprite(playerX, playerY, frame, 0, spriteTransform);
            }
        }
        // level specific extras
        if (levelIndex == 1) {
            renderer.addPrimitive(0, 17, 17, 68, 0);
            renderer.addPrimitive(0, 299, 100, 40, 5);
            renderer.addPrimitive(0, 173, 170, 141, 0);
            renderer.addPrimitive(0, 296, 100, 8, 5);
            if (!hazardApproaching) {
                return;
            }
            // hazardTick moves the three sprites left by 5 pixels per frame. The modulo 3 gives a
            // 0, 2 or 4 pixel bob and cycles sprites 116 to 118.
            int wave = hazardTick % 3;
            renderer.addSprite(568 - hazardTick * 5, 335 + wave * 2, 115, 1, 0);
            renderer.addSprite(588 - hazardTick * 5, 323 + wave * 2, 116 + wave, 1, 0);
            renderer.addSprite(654 - hazardTick * 5, 323 + wave * 2, 116 + wave, 1, 0);
        } else if (levelIndex == 4) {
            if (frontSprite > 0) {
                renderer.addSprite(frontX, frontY, frontSprite, 1, 0);
            }
        } else if (levelIndex == 2) {
            renderer.addSprite(frontX, frontY, frontSprite, 1, 0);
            // The image is drawn so that its bottom edge sits 2 pixels left of the drop position.
            renderer.addImage(frontX - 2, frontY - renderer.images[8 + frontImageFrame].getHeight(), 8 + frontImageFrame, Graphics.TOP | Graphics.HCENTER, 0);
            renderer.addSprite(swingX, swingY, swingSprite, 1, 0);
        } else if (levelIndex == 6) {
            renderer.addSprite(projectileX, projectileY, 286, 1, 0);
        }
    }


    private void updateScroll() {
        // Scripted scroll: each introScrollPath row gives dx, dy, a tick count and a done flag. A row
        // moves 4 pixels per unit per tick, and a row already flagged done only counts down.
        if (autoPlay && introScrollRunning) {
            introScrollTicks++;
            if (introScrollPath[introScrollStep][3] == 0) {
                scrollX += introScrollPath[introScrollStep][0] * 4;
                scrollY += introScrollPath[introScrollStep][1] * 4;
                viewX += introScrollPath[introScrollStep][0] * 4;
                viewY += introScrollPath[introScrollStep][1] * 4;
            }

            // current step is done, go to the next one
            if (introScrollTicks >= introScrollPath[introScrollStep][2]) {
                introScrollTicks = 0;
                introScrollPath[introScrollStep][3] = 1;
                introScrollStep++;
                // After the fourth row (rows 0 to 3), autoplay stops and message 6 is shown.
                if (introScrollStep > 3) {
                    autoPlay = false;
                    introScrollRunning = false;
                    setSoftKeys(6);
                    return;
                }
            }
        } else {
            if (scrollSpeed > 0) {
                // scrollSpeed is a speed in 1/256 pixel units, read as scrollSpeed>>8. It grows by a shrinking
                // scrollAccel that never drops below 64, and it is capped at 2048, which is 8 pixels per
                // tick. It only grows once it is above 0.
                scrollSpeed += scrollAccel;
                scrollAccel -= 64;
                if (scrollAccel < 64) {
                    scrollAccel = 64;
                }
            }
            
            if (scrollSpeed > 2048) {
                scrollSpeed = 2048;
            }

            // pull the view towards the falling player
            int pullX = 0, pullY = 0;
            if ((action == 15) || (action == 16) || (action == 19)) {
                // A quarter of the distance to the player is applied each tick, limited to 48
                // pixels. For example, a gap of 300 gives 75, clamped to 48.
                pullX = (playerX - viewX) >> 2;
                pullY = (playerY + feetOffsetY - viewY) >> 2;

                // clamp maximum scroll pullX
                pullX = pullX > 48 ? 48 : pullX;
                pullX = pullX < -48 ? -48 : pullX;

                // clamp maximum scroll pullY
                pullY = pullY > 48 ? 48 : pullY;
                pullY = pullY < -48 ? -48 : pullY;

                // clear input state
                clearInputState();
            }

            // cursor keys

            if (isRightKey() && !blockRight) {
                // The map only scrolls once the cursor passes the screen middle (120) and stays
                // within mapWidth - 240. The cursor itself stops 12 pixels from the edges.
                scrollX = (viewX > (240 / 2)) && (scrollX < renderer.mapWidth - 240) ? (scrollX + (scrollSpeed >> 8)) : scrollX;
                viewX = (viewX < renderer.mapWidth - 12) ? (viewX + (scrollSpeed >> 8)) : viewX;
            }

            if (isLeftKey() && !blockLeft) {
                scrollX = (viewX < renderer.mapWidth - (240 / 2)) && (scrollX > 0) ? (scrollX - (scrollSpeed >> 8)) : scrollX;
                viewX = (viewX > 12) ? (viewX - (scrollSpeed >> 8)) : viewX;
            }

            if (isUpKey() && !blockUp) {
                scrollY = (viewY < renderer.mapHeight - 160) && (scrollY > 0) ? (scrollY - (scrollSpeed >> 8)) : scrollY;
                viewY = (viewY > 12) ? (viewY - (scrollSpeed >> 8)) : viewY;
            }

            if (isDownKey() && !blockDown) {
                // The bottom margin grows to 60 when a bonus is active. The second assignment
                // clamps any overshoot from the last step.
                int bottomMargin = tutorialActive ? 60 : 12;
                scrollY = (viewY > 160) && (scrollY < renderer.mapHeight - 320) ? (scrollY + (scrollSpeed >> 8)) : scrollY;
                viewY = (viewY < renderer.mapHeight - bottomMargin - 1) ? (viewY + (scrollSpeed >> 8)) : viewY;

                viewY = viewY > renderer.mapHeight - bottomMargin - 1 ? renderer.mapHeight - bottomMargin - 1 : viewY;
            }

            if (!cameraPullBlocked) {
                scrollX += pullX;
                viewX += pullX;

                scrollY += pullY;
                viewY += pullY;
            }
        }
    }


    private void drawCursorAndHints() {
        // Once stepIndex passes objectCount - 1, the previous row is used, so the final target
        // stays valid.
        targetTileX = spriteData[(stepIndex > objectCount - 1 ? stepIndex - 1 : stepIndex)][1];
        targetTileY = spriteData[(stepIndex > objectCount - 1 ? stepIndex - 1 : stepIndex)][2];
        fromX = viewX;
        fromY = viewY;

        // horizontal/vertical direction
        deltaX = targetTileX - fromX;
        deltaY = targetTileY - fromY;
        // The direction is computed every frame, but not all of it is used in drawing here.
        direction = directionCode(deltaX, deltaY);

        if (!introPanelShown) {
            // draw the cursor
            if (!active2 || hintShown) {
                if (!tutorialActive || (levelIndex != 0) || (stepIndex >= 3) || (!hintShown) || blockLeft) {
                    renderer.addSprite(viewX, viewY, 5, 1, 0);
                } else {
                    int cursorHintY = stepIndex == 0
                            ? spriteData[stepIndex][2] + 25
                            : spriteData[stepIndex][2] - 25;
                    // random.nextInt() % 3 can be negative, so the jitter ranges from -2 to 2
                    // pixels.
                    renderer.addSprite(spriteData[stepIndex][1] - 25 + random.nextInt() % 3, cursorHintY, 1, 1, 0);
                    renderer.addSprite(spriteData[stepIndex][1] + renderer.tileData[spriteId][1] + random.nextInt() % 3, cursorHintY, 3, 1, 0);
                    renderer.addSprite(viewX, viewY, 4, 1, 0);
                }

            } else {
                renderer.addSprite(viewX, viewY, 4, 1, 0);
            }

            // draw the markers around the next checkpoint
            int hintRow = (stepIndex == 5) ? 8 : stepIndex;
            hintRow = hintRow == 8 && spriteData[5][3] == 7 ? 6 : hintRow;

            if ((levelIndex == 0) && (!tutorialActive) && (spriteData[hintRow][3] == 0)) {
                int markerY = hintRow == 0
                        ? spriteData[hintRow][2] + 25
                        : hintRow == 4 ? spriteData[hintRow][2] + 5 : (spriteData[hintRow][2] - 25);
                if (hintRow == 8) {
                    renderer.addSprite(45 + spriteData[hintRow][1] - 25 + random.nextInt() % 3, markerY, 1, 1, 0);
                } else if (hintRow == 6) {
                    renderer.addSprite(spriteData[hintRow][1] + random.nextInt() % 3, markerY, 1, 1, 0);
                } else if (hintRow == 7) {
                    renderer.addSprite(spriteData[hintRow][1] - 45 + random.nextInt() % 3, markerY, 1, 1, 0);
                } else if (hintRow == 4) {
                    renderer.addSprite(spriteData[hintRow][1] - 10 + random.nextInt() % 3, markerY, 1, 1, 0);
                } else {
                    renderer.addSprite(spriteData[hintRow][1] - 25 + random.nextInt() % 3, markerY, 1, 1, 0);
                }

                if (hintRow == 4) {
                    renderer.addSprite(spriteData[hintRow][1] + 5 + renderer.tileData[65][1] + random.nextInt() % 3, markerY, 3, 1, 0);
                } else if (hintRow == 8) {
                    renderer.addSprite(45 + spriteData[hintRow][1] + renderer.tileData[80][1] + random.nextInt() % 3, markerY, 3, 1, 0);
                } else if (hintRow == 6) {
                    renderer.addSprite(spriteData[hintRow][1] + 25 + renderer.tileData[spriteId][1] + random.nextInt() % 3, markerY, 3, 1, 0);
                } else if (hintRow == 7) {
                    renderer.addSprite(spriteData[hintRow][1] + 30 + renderer.tileData[spriteId][1] + random.nextInt() % 3, markerY, 3, 1, 0);
                } else {
                    renderer.addSprite(spriteData[hintRow][1] + renderer.tileData[spriteId][1] + random.nextInt() % 3, markerY, 3, 1, 0);
                }
            }

            // increment animation counter
            animTick = animTick > 20 ? (byte) 1 : ++animTick;
        }
    }


    // tile at a pixel position; 0xffff outside the map, 0xfffe above it
    private static int getTile(int x, int y) {
        // Tiles are 8x8 pixels, so x>>3 and y>>3 give the column and row, and the byte is masked
        // to 0..255. Example: (20, 17) with mapColumns 40 reads mapData[2 + 2*40] = mapData[82]. The
        // bounds on x and on the bottom edge are checked before y < 0, so a point above the map
        // but off either side still gives 0xffff.
        return (x < 0 || x >= mapColumns << 3 || y >= mapRows << 3) ? 0xffff : (y < 0) ? 0xfffe : renderer.mapData[(x >> 3) + (y >> 3) * mapColumns] & 0xff;
    }


    private int getCollision(int px, int py) {
        int tile = getTile(px, py);
        try {
            if (tile == 0xffff || tile == 0xfffe) {
                return tile;
            } else {
                // Both out-of-map codes are passed through unchanged, so callers can tell them
                // apart from real collision classes. A tile beyond tileCollision is caught below and
                // reported as 0.
                return tileCollision[tile & 0x7fff];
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

        // A zero vector matches code 6, because deltaY == 0 then requires deltaX <= 0 for code 6,
        // so -1 is never returned.
        return (byte) d;
    }


    private void setTileCollision(int x, int y, int collisionClass) {
        int tile = getTile(x, y);
        try {
            // The mask keeps the index non-negative and below 32768. Writes past tileCollision's
            // length are dropped silently by the catch.
            tileCollision[tile & 32767] = (byte) collisionClass;
        } catch (Exception e) {
        }
    }


    private void resetNameTables() {
        labels = null;
        scores = null;
        labels = new String[]{"JACK", "KATE", "DAVE", "SEAN", "JOHN"};
        scores = new int[]{0, 0, 0, 0, 0};
        levelOpen = new byte[]{1, 0, 0, 0, 0, 0, 0, 0};
    }


    private void drawScoreList(int highlightRow) {
        try {
            if (highlightRow != -1) {
                drawText(textTable[9][52][0], 120, 65, 1, Graphics.TOP | Graphics.HCENTER);
                // Counts 0..13 and wraps.
                if (nameBlinkTimer++ > 12) {
                    nameBlinkTimer = 0;
                }
                updateNameEntry();
                for (int row = 0; row < labels.length; ++row) {
                    // While (nameBlinkTimer % 4) == 0, the edited name is drawn with the cursor
                    // character blanked, which makes it blink.
                    if (row == highlightRow && (nameBlinkTimer) % 4 == 0) {
                        // blank the character under the cursor to make it blink
                        StringBuffer name = new StringBuffer(labels[highlightRow]);
                        name.setCharAt(nameCharIndex, ' ');
                        drawText(name.toString(), 100, 120 + row * 12, 1, Graphics.TOP | Graphics.HCENTER);
                        StringBuffer scoreText = new StringBuffer();
                        drawText(scoreText.append("").append(scores[row]).toString(), 150, 120 + row * 12, 1, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        drawText(new StringBuffer().append("").append(labels[row]).toString(), 100, 120 + row * 12, 1, Graphics.TOP | Graphics.HCENTER);
                        drawText(new StringBuffer().append("").append(scores[row]).toString(), 150, 120 + row * 12, 1, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            } else {
                drawText(textTable[9][48][0], 120, 45, 1, Graphics.TOP | Graphics.HCENTER);
                for (int row = 0; row < labels.length; ++row) {
                    drawText(new StringBuffer().append("").append(labels[row]).toString(), 100, 120 + row * 12, 1, Graphics.TOP | Graphics.HCENTER);
                    drawText(new StringBuffer().append("").append(scores[row]).toString(), 150, 120 + row * 12, 1, Graphics.TOP | Graphics.HCENTER);
                }
            }
        } catch (Exception e) {
        }
    }


    private void updateNameEntry() {
        if (isUpKey()) {
            StringBuffer name = new StringBuffer(labels[nameRow]);
            // Characters cycle only through 'A'..'Z'. Pressing up on 'A' wraps to 'Z', and down on
            // 'Z' wraps to 'A'.
            if (name.charAt(nameCharIndex) != 'A') {
                name.setCharAt(nameCharIndex, (char) (name.charAt(nameCharIndex) - 1));
            } else {
                name.setCharAt(nameCharIndex, 'Z');
            }

            labels[nameRow] = new String(name);
        } else if (isDownKey()) {
            StringBuffer name = new StringBuffer(labels[nameRow]);
            if (name.charAt(nameCharIndex) != 'Z') {
                name.setCharAt(nameCharIndex, (char) (name.charAt(nameCharIndex) + 1));
            } else {
                name.setCharAt(nameCharIndex, 'A');
            }

            labels[nameRow] = new String(name);
        } else if (isRightKey()) {
            // Keeps the cursor inside the name being edited.
            if (nameCharIndex < labels[nameRow].length() - 1) {
                ++nameCharIndex;
            }
        } else if (isLeftKey()) {
            if (nameCharIndex > 0) {
                --nameCharIndex;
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

                    nameRow = slot;
                    table[slot] = newScore;
                    // Zero or negative scores are inserted but don't open name entry. nameRow =
                    // -1 means no row is being edited.
                    if (newScore <= 0) {
                        nameRow = -1;
                    }
                    break;
                }

                // Reached only when this slot beats the new score. If no slot qualifies, nameRow
                // ends as -1.
                nameRow = -1;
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
                // The first run has no record, so only hintsOn is reset. The tables keep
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

                        for (i = 0; i < (levelOpen).length; ++i) {
                            levelOpen[i] = in.readByte();
                        }

                        furthestLevel = in.readByte();
                        hintsOn = in.readBoolean();
                        state = in.readInt();
                        in.close();
                        byteIn.close();
                    }
                } else {
                    hintsOn = false;
                }
            } else if (mode == 1) {
                int index = 0;
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut);

                for (; index < (scores).length; ++index) {
                    out.writeUTF(labels[index]);
                    out.writeInt(scores[index]);
                }

                for (index = 0; index < (levelOpen).length; ++index) {
                    out.writeByte(levelOpen[index]);
                }

                out.writeByte(furthestLevel);
                out.writeBoolean(hintsOn);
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
            startAction = in.readByte();
            byte stepCount = in.readByte();

            // Each step holds at most 4 values. A larger count in the file throws, and the catch
            // leaves the level partly loaded.
            introScrollPath = new short[stepCount][4];

            for (int step = 0; step < stepCount; ++step) {
                byte valueCount = in.readByte();
                for (int value = 0; value < valueCount; ++value) {
                    introScrollPath[step][value] = in.readShort();
                }
            }
            objectCount = in.readByte();
            // objectCount is used as the item count. A negative byte throws
            // NegativeArraySizeException, which the catch swallows.
            spriteData = new short[objectCount][11];
            startScrollX = scrollX;
            startScrollY = scrollY;
            for (short item = 0; item < objectCount; ++item) {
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


    private static void drawText(String text, int x, int y, int highlight, int anchor) {
        renderer.addText(x, y, highlight, text, anchor);
    }


    private int measureText(String text) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            char current;
            // A backslash and the letter after it count as zero width when the letter is 'a' to
            // 'j'; otherwise the pair counts as 18. A trailing backslash throws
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
        boolean upHeld = screen.keyStates[UP];
        boolean downHeld = screen.keyStates[DOWN];
        int seen = 0;

        int i;
        for (i = 0; i < textTable[0][cursorIndex].length; ++i) {
            drawText(textTable[0][cursorIndex][i], 120, 65 + 10 * i, 1, Graphics.TOP | Graphics.HCENTER);
        }

        int drawn = 0;

        // listScrollOffset is the scroll offset in pixels, with 19 pixels per row. Example: 40 starts
        // at row 2, shifted up by 40 so it sits 2 pixels higher.
        for (i = listScrollOffset / 19; i < lineCount; ++i) {
            String line = lines[i];
            ++seen;
            // Draws one extra row so a partly scrolled row fills the bottom edge.
            if (seen > visibleRows + 1) {
                break;
            }

            if (screenId != 7) {
                if (line.equals("CONTROLS")) {
                    lineHighlight = 1;
                } else {
                    lineHighlight = 0;
                }
            } else if (line.startsWith("_")) {
                lineHighlight = 1;
                line = line.substring(1);
            } else if (line.startsWith("*")) {
                lineHighlight = 0;
                line = line.substring(1);
            }

            drawText(line, 120, top + 12 + i * 19 - listScrollOffset, lineHighlight, Graphics.TOP | Graphics.HCENTER);
            ++drawn;
        }

        if (lineCount > visibleRows - 1) {
            listScrollOffset += listScrollSpeed;
            if (listScrollOffset < 0) {
                listScrollOffset = 0;
                listScrollSpeed = 0;
            } else if (listScrollOffset >= (lineCount - visibleRows) * 19) {
                listScrollOffset = (lineCount - visibleRows) * 19;
                listScrollSpeed = 0;
            }

            // scroll speed follows the keys and decays toward zero otherwise
            int speed;
            if (downHeld) {
                speed = 10;
            } else if (upHeld) {
                speed = -10;
            } else if (listScrollSpeed == 0) {
                speed = 0;
            } else if (listScrollSpeed > 0) {
                speed = listScrollSpeed - 1;
            } else {
                speed = listScrollSpeed + 1;
            }

            listScrollSpeed = speed;
        }

        if (listScrollOffset / 19 > 0) {
            int arrowX = (int) (currentTime() % 2) + 120;
            renderer.addSprite(renderer.cameraX + arrowX - 5, renderer.cameraY + 290 - 2, 0, 0, 20);
        }

        if (drawn + listScrollOffset / 19 < lineCount) {
            int arrowX = 135 - (int) (currentTime() % 2);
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


    private static void repaintScreen() {
        screen.render();
    }


    private static void setSoftKeys(int type) {
        try {
            if (type == 0) {
                leftSoftKey = textTable[9][9][0];
                rightSoftKey = "";
            } else if (type == 1) {
                leftSoftKey = textTable[9][8][0];
                rightSoftKey = "";
            } else if (type == 2) {
                leftSoftKey = textTable[9][12][0];
                rightSoftKey = "";
            } else if (type == 3) {
                leftSoftKey = textTable[9][15][0];
                rightSoftKey = "";
            } else if (type == 6) {
                leftSoftKey = "";
                rightSoftKey = textTable[9][14][0];
            } else if (type == 5) {
                leftSoftKey = "";
                rightSoftKey = textTable[9][10][0];
            } else if (type == 4) {
                leftSoftKey = textTable[9][13][0];
                rightSoftKey = "";
            } else if (type == 7) {
                leftSoftKey = textTable[9][0][0];
                rightSoftKey = textTable[9][1][0];
            } else if (type == 8) {
                leftSoftKey = textTable[9][8][0];
                rightSoftKey = textTable[9][10][0];
            } else if (type == 10) {
                leftSoftKey = textTable[9][8][0];
                rightSoftKey = textTable[9][13][0];
            }
        } catch (Exception e) {
        }

    }


    private static void clearSoftKeys() {
        leftSoftKey = "";
        rightSoftKey = "";
    }


    private static boolean isUpKey() {
        return screen.keyStates[UP];
    }


    private static boolean isRightKey() {
        return screen.keyStates[RIGHT];
    }


    private static boolean isLeftKey() {
        return screen.keyStates[LEFT];
    }


    private static boolean isDownKey() {
        return screen.keyStates[DOWN];
    }


    private static boolean isFireKey() {
        return screen.keyStates[FIRE];
    }


    public final void clearInputState() {
        // Keys are cleared only when keyEventPending is set. Otherwise held keys stay down between
        // frames.
        if (!keyEventPending) {
            return;
        }

        for (int i = 0; i < screen.keyStates.length; ++i) {
            screen.keyStates[i] = false;
        }

        keyEventPending = false;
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
            soundId = 0;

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
                if (musicPlayer.getState() == Player.STARTED) {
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
      else {
        // Yields while hidden, so that the loop sees the canvas become current.
        Thread.yield();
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
