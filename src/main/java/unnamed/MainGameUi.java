/*
 * Draws and takes keys for many of the game's screens through one lazily built instance: title,
 * help, about and save-slot screens, the in-game tabs for status, items, skills, tasks and
 * settings, the shop, dialog bubbles, death prompts, floating texts and a scrolling message bar.
 * handleKey and handleKeyByScreen switch on controller.screenId and pass keys to per-screen
 * handlers. Those handlers change shared fields such as menuState, cursorIndex, mainMenuIndex,
 * actionMode and equipMode, which the draw methods then read. Layout rectangles and images stay
 * null until initLayout, initScreens, initCornerRects and loadItemImages run, and the update
 * methods advance the dialog, float-text, message and delay timers on each call.
 */
package unnamed;

import com.selveto.DBAgameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainGameUi {
    /**
     * Assigned from Constants.catalog in bindController when the instance is first built. Every
     * screen change, previousScreen lookup, save-slot cursor and flag, and save-manager flush
     * below goes through it, so it must be bound before any handler runs.
     */
    static Catalog controller;   //控制层实例引用

    /**
     * Built on the first getInstance call and returned by every later one.
     */
    private static MainGameUi instance;

    //对话动画
    public int actionTimer = 0;   //动画计时器
    /**
     * A positive value makes updateAnimation advance speechBubble by itself each time actionTimer
     * reaches it. At 0 the bubble waits for key five in handleSpeechKey, which ignores keys while
     * this is positive.
     */
    public int actionDelay = 0;   //动画延迟上限

    /**
     * When it reports finished, updateAnimation or handleSpeechKey drops it and the portrait,
     * calls checkReady and switches to screen 14; drawSpeechBubble draws nothing while it is null.
     */
    public Message speechBubble;
    /**
     * Its width is measured on every bubble draw, so it must be set whenever speechBubble is. It
     * is also compared with one fixed name to choose the portrait side.
     */
    public String speakerName;   //说话人姓名
    public Image speakerPortrait;   //说话人头像
    public int animWidth;   //动画宽度

    /**
     * Drawn by drawHudStats when set; drawGrowingBox reads its height, so it must be set before
     * that method runs.
     */
    public Message panel;   //附加信息面板

    public int delayTimer = 0;  //延迟计时器
    /**
     * updateGameOver counts delayTimer toward this while it is positive. checkAutoReturn only
     * leaves for screen 14 once it is 0, so a pending delay blocks the screen-20 return in
     * handleKeyByScreen until it runs out.
     */
    public int delayLimit = 0;  //延迟触发上限

    //滚动字幕缓冲队列
    public Vector messageQueue = new Vector(10);
    /**
     * Non-null from startMessage until updateMessage finishes scrolling it; while it is set,
     * showMessage queues new text instead of starting it.
     */
    private String currentMessage;   // 当前正在显示的滚动字幕内容
    /**
     * 0 is idle, 1 plays the horn animation and 2 scrolls the text. updateMessage moves it 0 to 1
     * to 2 and back to 0, and drawMessage draws text only in state 2.
     */
    private byte messageState;   // 滚动字幕状态
    //滚动字幕区域的宽度和高度
    private final int MESSAGE_BAR_WIDTH = 106;
    /**
     * Read from Catalog.font while the instance is constructed, so the font must be loaded before
     * the first getInstance call; the same holds for Catalog.lineHeight below.
     */
    private final int messageBarHeight = Catalog.font.getHeight() + 4;
    //滚动字幕区域的位置
    private int messageOffsetX = 0;
    private int messageBaseY = Catalog.lineHeight;
    /**
     * Climbs from 18 by 10 per updateMessage call in state 1 and is pinned at 53 when scrolling
     * begins.
     */
    private int messageTimer;   // 喇叭动画时间
    /**
     * How far the text has moved in from the right edge, grown by 6 per update in state 2;
     * drawMessage subtracts it from screenWidth to place the text.
     */
    private int messageScroll;   // 字幕滚动距离

    //系统菜单
    private byte mainMenuIndex = 0;   //状态菜单当前选中项
    private final byte SLOT_COUNT = 4;
    /**
     * Depth inside the open panel: 0 on the tab itself, 1 with a cursor in the panel, 2 with
     * action buttons or a settings sub-screen open. The shop reuses it, with 0 for browsing and 1
     * for its buy button.
     */
    private byte menuState;   //菜单状态
    private final byte STATE_IDLE = 0;   //菜单空闲状态
    private final byte STATE_ACTIVE = 1;   //菜单激活状态
    private final byte STATE_BUSY = 2;   //菜单执行操作状态
    /**
     * While true, handleShopKey sends every key to the equipment picker and drawCurrentScreen
     * shows the candidate grid in place of the status panel. confirmSelection sets it on an empty
     * equip slot; pound, or a candidate list that comes back null, clears it.
     */
    private boolean equipMode = false;    //换装模式开关
    /**
     * Each entry is a key handed to getItemData for a {type, id, count} record and to
     * Inventory.removeItem when one unit is consumed; null means Inventory returned no list.
     */
    private short [] itemList;   //物品列表
    /**
     * Equip slot, 0 to 4, that was empty when equip mode opened. The picker reloads candidates for
     * it after each equip and puts cursorIndex back on it when equip mode ends.
     */
    private byte savedIndex=0;   //换装前的装备位
    /**
     * Shared cursor for whichever panel is open: an equip slot, a position in itemList, a skill, a
     * task or a settings row.
     */
    private byte cursorIndex = 0;   //当前选中项索引
    /**
     * Highest value cursorIndex may take in the open panel: 4 for the five equip slots and the
     * five settings rows, otherwise the list length minus one.
     */
    private byte maxCursor = 0;   //最大选中项索引

    private byte scrollIndex = 0;
    private byte pageIndex = 0;
    /**
     * One rectangle per equip slot, in the same order as hero.equippedItems; drawing code lifts
     * each one 20 pixels. drawStatsPanel indexes this with the equippedItems index, so that array
     * may hold at most five entries.
     */
    short[][] statusSlotRects = {     //装备位矩形
            {13, 157, 25, 25},
            {44, 157, 25, 25},
            {76, 157, 25, 25},
            {108, 157, 25, 25},
            {139, 157, 25, 25}};

    /**
     * Message for the item, skill or task under the cursor. showItemTip or showTipBox rebuild it
     * on each cursor move, and it is set to null when there is nothing to describe.
     */
    private Message tipBox;    //信息面板

    /**
     * [0] and [1] are offsets from the panel origin where item and shop tips are drawn; [2] and
     * [3] are the two values showItemTip passes on to the Message constructor.
     */
    private short[] tipRect={12,148,150,40};    //信息面板矩形

    /**
     * Only the settings tab reads this, to place its cursor beside row cursorIndex, offset by the
     * panel origin.
     */
    short[][] menuItemRects = {      //菜单项矩形区域数组 x, y, width, height
            {50, 46+1, 83, 16},
            {50, 65+1 , 83, 16},
            {50, 84+1 , 83, 16},
            {50, 103+1, 83, 16},
            {50, 122+1, 83, 16},
            {50, 141+1, 83, 16}};

    private short panelWidth;   //菜单面板宽度
    private short panelHeight;   //菜单面板高度
    private short panelX;       //菜单面板X坐标
    private short panelY;       //菜单面板Y坐标
    private short[][][] nodeCoords;       //结点坐标数组
    private short[][] arrowRects;   //箭头矩形数组

    /**
     * drawSplash reads its height with no null check, so it must be set before that screen is
     * drawn.
     */
    public Message splashPanel;  //开场字幕

    //自动返回
    public int autoExitLimit = 0;
    /**
     * Counts up in updateAutoExit toward autoExitLimit. returnToMain acts only while the limit is
     * 0, so a pending countdown overrides the back key.
     */
    public int autoExitTimer = 0;

    /**
     * Bitmap digits drawn through Utils.drawImageText. initLayout loads it, and the stats, item,
     * shop and hp views all draw numbers with it.
     */
    public Image digitImage;    //数字图片
    public Image iconSheet;    //图标素材
    /**
     * Indexed by Equipment.slot, so slot values must stay within 0 to 4, the five images loaded by
     * loadItemImages.
     */
    public Image[] itemImages;
    public byte[] itemFrameCounts;
    public short[][] statLabelRects;
    byte tipTimer=0;
    final byte TIP_DURATION = 20;
    /**
     * Centered red tip drawn by drawTip. showTip sets it and restarts tipTimer, and drawTip clears
     * it once its window has passed.
     */
    public String tipText=null;

    //复活界面
    public Image continueImage;
    public Image retryImage;
    /**
     * Background for the title, help, about and save screens. clearTitleImage drops it, and
     * loadTitleImage must run again before any of those screens is drawn.
     */
    public Image titleImage;

    //主菜单
    private byte menuSelection = 0;
    private final byte MAX_MENU_INDEX = 6;
    private final byte MENU_STATUS = 0;
    private final byte MENU_ITEMS = 1;
    private final byte MENU_SKILLS = 2;
    private final byte MENU_TASKS = 3;
    private final byte MENU_SETTINGS = 5;
    private final byte MENU_SYSTEM = 4;

    public short[][] cornerRects;
    public short[][] titleMenuRects;

    private final byte MODE_NONE = 0;
    private final byte MODE_LIST = 3;
    private final byte MODE_DETAIL = 4;
    private final byte MODE_ACTION = 5;
    private final byte MODE_CONFIRM = 6;

    //游戏帮助
    public short[][] helpPanelRects;
    private final byte MODE_CLOSE = 0;
    private final byte MODE_USE = 3;
    private final byte MODE_EQUIP = 4;
    private final byte MODE_SELL = 5;

    private String[] helpLines;
    private byte helpPageCount;   // 总页数
    private byte helpPage = 0;
    private byte helpLinesPerPage = 0;
    private String[] helpTexts = {
		"游戏帮助：",
		"",
		"角色移动:导航键上下左右和数字键2、4、6、8",
		"攻击：5键和确定键。",
		"技能使用：在学习技能后主动技能会在界面下方显示,技能冷却过程中不显示技能图标，按相应快捷键可施 放技能",
		"游戏中呼出菜单：按左软键可以呼出角色状态、背包、任务、技能、 设置界面，左软键确定、右软键返回控制",
		"游戏设置：可以保存游戏、游戏帮助、返回主菜单和 退出游戏等功能",
	};

    //游戏tips
    public String[] tips = {
        "地图上小箭头指向的地图可以传送",
        "如果移动太慢，试着换个鞋子",
        "按上下左右和数字键2、4、6、8可以控制移动角色",
        "覆盖存档后，请及时存档",
		"按左软键确定，按右软键返回上一界面或退出界面",
        "左软键唤出系统菜单中选择“任务”查看当前任务。",
		"打开系统菜单中的“设置”中的保存游戏，进行存档",
        "按5键和确定键可以进行对话、确认当前选项",
		"及时更换高级装备是个明智的选择",
        "各个城镇有商人可以进行物品的购买",
    };

    //游戏关于
    public short[][] aboutRects;
    private final byte PAGE_NEW = 0;
    private final byte PAGE_OLD = 3;
    private final byte PAGE_X = 4;
    private final byte PAGE_Y = 5;

    private String[] aboutLines;      //各行文本
    private byte aboutPageCount;
    private byte aboutPage = 0;
    private byte aboutLinesPerPage = 0;
	private String[] aboutTexts = {
		"-游戏名称- ", " 穿越之天际浩劫", "",
		"-游戏开发商-", " 示例游戏工作室", "",
		"-客服电话-",   " 0000-00000000", "",
		"-客服邮箱-",   " service@studio.example", "",

		"-开发商信息-",
		"示例游戏工作室为《穿越之天际浩劫》游戏的软件著作权人。示例游戏工作室授权示例运营商在中国大陆从事本游戏的商业运营示例游戏工作室同时负责处理本游戏运营的相关客户服务及技术支持。",
		};

    //存档界面矩形
    public short[][] saveMenuRects;
    private short[][] settingsRects;
    /**
     * Labels indexed by the codes stored in actionList. Row i of settingsRects lays out option i,
     * and the three save handlers read the same codes: 0 enter, 1 overwrite, 2 delete, 3 save.
     */
    private String[] settingsOptions = {"进入游戏", "覆盖存档", "删除记录", "保存游戏"};

    //存档操作列表
    private byte[] actionList;

    private final byte SLOT_OPTION_ENTER = 0;
    private final byte SLOT_OPTION_OVERWRITE = 1;
    private final byte SLOT_OPTION_DELETE = 2;
    private final byte SLOT_OPTION_SAVE = 3;

    /**
     * True while a save slot's buttons are open. The save handlers then move actionCursor instead
     * of the slot cursor, and pound closes the buttons before it can leave the screen.
     */
    private boolean actionMode = false;   //存档操作列表是否展开
    private final byte ACT_NONE = 0;
    private final byte ACT_SKILL_LEARN = 2;
    private final byte ACT_SELL = 3;
    private final byte ACT_BUY = 5;
    private final byte ACT_USE = 6;
    private final byte ACT_CANCEL = 7;
    public Image cursorImage;
    /**
     * Page of the item grid, 15 entries per page in five columns and three rows; page p shows
     * itemList entries 15p to 15p + 14.
     */
    public byte listPage = 0;     //物品的分页索引
    private final int ITEMS_PER_PAGE = 15;    //每页显示数量
    /**
     * Indexed by the codes in selectedActions: 0 equip, 1 unequip, 2 sell, 3 buy, 4 use. Row i of
     * actionRects is the button for name i.
     */
    public String[] itemActionNames = {"装备", "卸载", "出售", "购买", "使用"};    //物品操作名
    private final byte ITEM_EQUIP = 0;
    private final byte ITEM_UNEQUIP = 1;
    private final byte ITEM_SELL = 2;
    private final byte ITEM_BUY = 3;
    private final byte ITEM_USE = 4;
    private short[][] actionRects;   //物品操作区域矩形
    /**
     * Codes from itemActionNames shown as buttons: {1} for a filled equip slot, {4, 2} for a
     * type-0 item, {0, 2} for equipment and {3} in the shop.
     */
    private byte[] selectedActions;   //当前可选操作列表
    /**
     * Position in whichever button list is open, selectedActions or actionList. The two lists
     * share it, and resetActionCursor puts it back to 0 when a save list or a shop purchase
     * closes.
     */
    private byte actionCursor = 0;  //操作项索引
    /**
     * Filled from QuestLog when the tasks tab is entered. null means no active quests, and
     * drawCurrentScreen then shows a fixed notice instead of calling drawTaskPanel.
     */
    private Quest[] taskList;   //任务列表
    private short[][] taskRects;
    private final byte TYPE_SHOP   = 1;
    private final byte TYPE_EQUIP  = 2;
    private final byte TYPE_ITEM  = 2;
    /**
     * Rows of {type, id}. Type 0 is drawn from iconSheet; type 1 is looked up as Equipment and
     * drawn from itemImages by its slot. initShopEntries fills a default list and openStore
     * replaces it.
     */
    private short[][] shopEntries; //商品数据索引（类型，ID）
    /**
     * Ids placed as type-0 rows by initShopEntries, ahead of the type-1 ids listed below.
     */
    private final short[] shopTypesA = {0, 1, 2, 4, 5, 6};  //类型0的商品ID
    private final short[] shopItemIds = {          //类型1的商品ID
            0, 1, 2, 3,
            10, 11,  12,  13,  14,  15,   16,
            20, 21,  23,  24,  26,  29,
            30, 31,  32,  34,  35,
            40, 41,  42,  43,  44, 45,   46,
            47, 48,  49,  50};
    private short shopPage = 0;
    /**
     * Absolute index into shopEntries, not an offset within the page; drawing subtracts shopPage *
     * 15 to find its grid cell.
     */
    private short shopCursor = 0;
    /**
     * Last valid shopEntries index, set to length minus one by initShopEntries and openStore;
     * forward moves clamp the cursor to it.
     */
    private short shopLastIndex;
    private short[][] skillRects;
    private final int MAX_SKILL_SLOT = 3;

    // 技能按钮图标
    public Image menuIconSheet = Utils.loadImage(Assets.imagePaths[38], (byte)4);

    /**
     * The sheet above is loaded at construction and holds four equal frames side by side, each a
     * quarter of its width. These starting rectangles are replaced on every drawMenuIcons call.
     */
    public short[][] menuIconRects = {
            { (short)(Catalog.screenWidth - menuIconSheet.getWidth() / 4 * 4 - 20), (short)(Catalog.screenHeight - menuIconSheet.getHeight() ), (short)(menuIconSheet.getWidth() / 4), (short)menuIconSheet.getHeight() },
            { (short)(Catalog.screenWidth - menuIconSheet.getWidth() / 4 ), 100,( short)(menuIconSheet.getWidth() / 4), (short)menuIconSheet.getHeight() },
            { (short)(Catalog.screenWidth - menuIconSheet.getWidth() / 4 ), 200,( short)(menuIconSheet.getWidth() / 4), (short)menuIconSheet.getHeight() },
            { (short)(Catalog.screenWidth - menuIconSheet.getWidth() / 4 *2 -20), (short)(Catalog.screenHeight - menuIconSheet.getHeight() ), (short)(menuIconSheet.getWidth() / 4), (short)menuIconSheet.getHeight() }
    };

    /**
     * Texts waiting for one of the three float rows; updateFloatTexts takes from the front, so
     * they appear in the order they were queued.
     */
    private Vector floatTextQueue = new Vector();
    private String[] floatTexts = {"", "", ""};
    /**
     * One text and one countdown per row. A row is active while its timer is above 0, and
     * drawFloatTexts places its text at floatBaseY plus the timer.
     */
    private int[] floatTimers = {0, 0, 0};
    private int floatBaseY = 0;

    /**
     * Counts drawDeathScreen calls since the last reset; the pound and star handlers of screen 38
     * set it back to 0.
     */
    private int gameOverTimer = 0;

    /**
     * Cycles 1 to 4 once gameOverTimer passes 20 and wraps to 0 when it reaches 5; drawDeathScreen
     * skips the prompt on the wrapping call.
     */
    int gameOverChoice = 0;

    /**
     * Six labels indexed by menuSelection, which handleSplashKey wraps within 0 to 5;
     * activateMainMenu maps the same indexes to screens.
     */
    String[] mainMenuLabels={"开始游戏","继续游戏","游戏帮助","游戏关于","更多游戏","游戏退出"};
    // 状态菜单项
    String[] statusMenuLabels = {
            "状态", "物品", "技能", "任务", "设置"
    };

    //设置菜单项
    String[] systemMenuLabels = {
            "继续游戏", "保存游戏", "游戏帮助", "返回主菜单", "退出游戏"
    };

    /**
     * The first call builds the object through initInstance, and the same instance is returned
     * from then on; resetState is the way to clear its menu state.
     */
    public static MainGameUi getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * Construction runs the field initializers, which read Catalog.font, Catalog.lineHeight and
     * the screen size and load the skill icon sheet, so those must be ready first. resetState then
     * clears queues and menu indexes, and bindController fetches the controller.
     */
    private static void initInstance() {
        instance = new MainGameUi();
        instance.resetState();
        bindController();
    }

    /** 加入飘字队列 */
    public void queueFloatText(String text) {
        // Nothing is shown until updateFloatTexts hands the text to a free row.
        floatTextQueue.addElement(text);
    }

    /** 更新飘字计时，空闲行从队列中取文本 */
    public void updateFloatTexts() {
        // Each call ticks every active row down by 3 and may start one queued text. A free row
        // takes the next text only if no row is above 30, and the new row's 60 then blocks the
        // other rows in the same pass. Example: text A starts at 60 and falls 57, 54 and so on;
        // ten calls later it reaches 30 and a free row takes text B. So texts start at least ten
        // calls apart, and each stays active for twenty calls.
        for (int i = 0; i < floatTimers.length; i++) {
            if ( floatTimers[i] <= 0 && floatTextQueue.size() > 0) {
                boolean canUse = true;
                for (int j = 0; j < floatTimers.length; j++) {
                    if (floatTimers[j] > 30) {
                        canUse = false;
                        break;
                    }
                }
                if (canUse) {
                    floatTexts[i] = (String) floatTextQueue.elementAt(0);
                    floatTimers[i] = 60;
                    floatTextQueue.removeElementAt(0);
                }
            } else {
                // Idle rows with an empty queue also land here and keep falling below 0; any value
                // of 0 or less still counts as free.
                floatTimers[i] -= 3;
            }
        }
    }

	/** 绘制飘字 */
    public void drawFloatTexts(Graphics g) {
        // The text sits at floatBaseY plus the row's timer, so it rises 3 pixels per update, from
        // 60 below the base toward it. Once initCornerRects has set floatBaseY to 75, float texts
        // are drawn 78 to 135 pixels down.
        for (int i = 0; i < floatTimers.length; i++) {
            if (floatTimers[i] > 0) {
                g.setColor(0xFFC6);
                g.drawString(floatTexts[i], 0, floatBaseY + floatTimers[i], 0);
            }
        }
    }

    //菜单面板边框
    public void drawPanelFrame(Graphics g, int x, int y, byte type) {
            // The x, y and type arguments are not read: the outline and fill always use panelX,
            // panelY, panelWidth and panelHeight from initLayout, which must run first. The fill
            // starts one pixel right of the outline but keeps the full width.
            g.setColor(0xffffff);
            g.drawRect(panelX, panelY, panelWidth, panelHeight);
            Utils.fillRectColor(g, 0x695216, panelX + 1, panelY, panelWidth, panelHeight);
    }

    /**
     * Called again after clearTitleImage, from the settings return-to-title path and from screen
     * 38, because drawTitleBackground has no null check.
     */
    public void loadTitleImage() {
        titleImage = Utils.loadImage(Assets.imagePaths[23], (byte)4);
    }

    public void clearTitleImage() {
        titleImage = null;
    }

    /**
     * Builds the layouts that depend on font and screen size and loads the title and cursor
     * images. drawHelpPanel and drawAboutPanel take their title position from saveMenuRects, so
     * initSaveRects must also have run before help or about is drawn, which this sequence covers.
     * Panel geometry and the item action buttons come separately from initLayout.
     */
    public void initScreens() {
        loadTitleImage();
        initShopEntries();
        cursorImage = Utils.loadImage(Assets.imagePaths[31], (byte)4);
        initTitleRects();
        initHelpRects();
        initAboutRects();
        initSaveRects();
        initTaskRects();
        initSkillRects();
    }

    /**
     * Row 0 is a full-width panel half the screen tall, centered vertically; the other rows hang
     * off it. Example for 240 by 320: the panel is at (0, 80), 240 by 160; the 127-wide title box
     * is centered above it at x 56, y 45; and the 24 by 21 corner buttons sit at y 219.
     */
    private void initTitleRects() {
        short w = (short)Catalog.screenWidth;
        short h = (short)(Catalog.screenHeight / 2);
        short x = (short)((Catalog.screenWidth - w) / 2);
        short y = (short)((Catalog.screenHeight - h) / 2);
        titleMenuRects = new short[][] {
                // 主面板
                {x, y, w, h},
                // 标题框
                { (short)(x + (w - 127) / 2), (short)(y - 35), 127, 35},
                { (short)(x + (w - 32 )), (short)(y -35 + 8 ), 65, 18},
                {(short)(x + (w - 83) / 2), (short)(y + (h - 34) / 2 - 23 - 2), 83, 34},
                {(short)(x + (w - 83) / 2), (short)(y + (h - 34) / 2 + 23), 83, 34},
                // 左下角按钮
                {(short)(x + (w - w) / 2), (short)(y + (h - h) / 2 + h - 21), 24, 21},
                // 右下角按钮
                {(short)(x + (w - w) / 2 + w - 24), (short)(y + (h - h) / 2 + h - 21), 24, 21}};
    }

    /**
     * Wraps helpTexts to the width of content row 3 and splits the lines into pages. On a 240 by
     * 320 screen the content area is 224 wide and 160 - 40 = 120 tall. With lineHeight 16 a page
     * holds 120 / 16 + 1 = 8 lines, and 20 wrapped lines give helpPageCount (20 - 1) / 8 = 2.
     */
    private void initHelpRects() {
        // 帮助面板矩形
        short w = (short)Catalog.screenWidth;
        short h = (short)(Catalog.screenHeight / 2);
        short x = (short)((Catalog.screenWidth - w) / 2);
        short y = (short)((Catalog.screenHeight - h) / 2);
        int pad = 8 ;    // 内边距

        helpPanelRects = new short[][] {
                // 主面板
                {x, y, w, h},
                // 标题框
                { (short)(x + (w - 127 ) /2 ), (short)(y -35 ), 127, 35},
                { (short)(x + (w - 65 ) /2 ), (short)(y -35 +8 - 2 ), 65, 18},
                // 帮助内容
                {(short)(x + pad), (short)(y + pad), (short)(w - pad*2), (short)(h - pad * 5)},
                // 左下角按钮
                { x, (short)(y + h - 36), 74, 36},
                // 右下角按钮
                {(short)(x + w - 24), (short)(y + h - 21), 24, 21}};
        helpLines = Utils.wrapText(helpTexts, helpPanelRects[3][2], Catalog.font);
        helpLinesPerPage = (byte)(helpPanelRects[3][3] / Catalog.lineHeight + 1);
        helpPageCount = (byte)((helpLines.length - 1) / helpLinesPerPage);
        helpPage = 0;
    }

    /**
     * Same page split as the help panel, but the content area is 21 pixels shorter, and lines per
     * page divide its height by Catalog.charWidth rather than lineHeight. Example for 240 by 320
     * with charWidth 12: height 160 - 40 - 21 = 99, so 99 / 12 + 1 = 9 lines per page, which
     * drawLines then spaces lineHeight apart.
     */
    private void initAboutRects() {
        // 关于面板矩形
        short w = (short)Catalog.screenWidth;
        short h = (short)(Catalog.screenHeight / 2);
        short x = (short)((Catalog.screenWidth - w) / 2);
        short y = (short)((Catalog.screenHeight - h) / 2);
        int pad = 8;     // 内边距

        aboutRects = new short[][] {
                // 主面板
                {x, y, w, h},
                // 标题框
                { (short)(x + (w - 127) / 2 ), (short)(y - 35), 35, 35},
                { (short)(x + (w - 65) / 2 ), (short)(y - 35 + 8 -2 ), 32, 18},
                // 关于内容
                { (short)(x + pad), (short)(y + pad), (short)(w - pad *2 ), (short)(h - pad * 5 -21)},
                // 左下角按钮
                { x, (short)(y + 2 + 200 - 36), 74, 36},
                // 右下角按钮
                { (short)(x + w - 24), (short)(y + h - 21), 24, 21}};
        aboutLines = Utils.wrapText(aboutTexts, aboutRects[3][2], Catalog.font);
        aboutLinesPerPage = (byte)(aboutRects[3][3] / Catalog.charWidth + 1);
        aboutPageCount = (byte)((aboutLines.length - 1) / aboutLinesPerPage);
        aboutPage = 0;
    }

    /**
     * Three equal slot rows fill the panel between 4-pixel margins, with slotH = (h - 16) / 3. For
     * a 160-tall panel slotH is 48, and the slots start at y + 4, y + 56 and y + 108. Row 2 also
     * serves as the title-text position for the help, about and save panels.
     */
    private void initSaveRects() {
        short w = (short)Catalog.screenWidth;
        short h = (short)(Catalog.screenHeight / 2);
        short x = (short)((Catalog.screenWidth - w) / 2);
        short y = (short)((Catalog.screenHeight - h) / 2);
        int pad = 8;
        // 3个存档槽位的高度
        short slotH = (short)((h - pad * 2) / 3);
        saveMenuRects = new short[][] {
                // 主面板
                {x, y, w, h},
                // 标题框
                { (short)(x + (w - 127) / 2 ), (short)(y - 35), 127, 35},
                { (short)(x + (w - 65) / 2 ), (short)(y - 35 + 8), 32, 18},
                // 槽位0
                { (short)(x + pad / 2 + 24 ), (short)(y + pad / 2), (short)(w - pad - 49), slotH},
                // 槽位1
                { (short)(x + pad / 2 + 24 ), (short)(y + pad + slotH), (short)(w - pad - 49), slotH},
                // 槽位2
                { (short)(x + pad / 2 + 24 ), (short)(y + pad + pad / 2 + slotH * 2), (short)(w - pad - 49), slotH},
                // 左下角按钮
                { x, (short)(y + h - 21), 24, 21},
                // 右下角按钮
                { (short)(x + w - 24), (short)(y + h - 21), 24, 21}};
        // Each option button is two lines tall and is centered using its character count times
        // lineHeight as its width. Options 0, 1 and 3 share one y above the middle, and option 2
        // sits below it. Every actionList the save handlers build holds at most one of 0, 1 and 3
        // plus 2, so their buttons never overlap. Example with lineHeight 16 on 240 by 320: four
        // characters give width 64 at x 88, upper y 136 and lower y 173.
        settingsRects = new short[][]    {
                // 进入游戏
                { (short)(((short)(Catalog.screenWidth - settingsOptions[0].length() * Catalog.lineHeight)) / 2), (short)(((Catalog.screenHeight - Catalog.lineHeight) / 2) - (Catalog.lineHeight * 2) / 2),(short)  (settingsOptions[0].length() * Catalog.lineHeight),  (short) (Catalog.lineHeight * 2) },
                // 覆盖存档
                { (short)(((short)(Catalog.screenWidth - (settingsOptions[1].length()) * Catalog.lineHeight)) / 2) , (short)( (Catalog.screenHeight - Catalog.lineHeight) / 2 - (Catalog.lineHeight * 2) / 2), (short)(settingsOptions[1].length() * Catalog.lineHeight),  (short) (Catalog.lineHeight * 2) },
                // 删除记录
                { (short) (((short)(Catalog.screenWidth - settingsOptions[2].length() * Catalog.lineHeight)) / 2), (short)((Catalog.screenHeight - Catalog.lineHeight) / 2 + (Catalog.lineHeight * 2) / 2 + 5),  (short) (settingsOptions[2].length() * Catalog.lineHeight),  (short) (Catalog.lineHeight * 2) },
                // 保存游戏
                { (short)(((short)(Catalog.screenWidth - settingsOptions[3].length() * Catalog.lineHeight)) / 2), (short)((Catalog.screenHeight - Catalog.lineHeight) / 2 - (Catalog.lineHeight * 2) / 2),  (short) (settingsOptions[3].length() * Catalog.lineHeight),  (short) (Catalog.lineHeight * 2) }};
    }

    // 商店默认商品：类型0和类型1的全部ID
    private void initShopEntries() {
        // Type-0 rows come first, then type-1 rows. With the 6 and 33 ids above, the default list
        // has 39 rows, shopLastIndex is 38, and the grid spans three pages: 0-14, 15-29 and 30-38.
        shopEntries = new short[shopTypesA.length + shopItemIds.length][2];
        for (int i = 0; i < shopTypesA.length; i++) {
            shopEntries[i][0] = 0;
            shopEntries[i][1] = shopTypesA[i];
        }
        for (int i = 0; i < shopItemIds.length; i++) {
            shopEntries[i + shopTypesA.length][0] = 1;
            shopEntries[i + shopTypesA.length][1] = shopItemIds[i];
        }
        shopLastIndex = (short)(shopEntries.length - 1);
    }

    /**
     * Replaces the default list with this shop's rows and restarts at page 0. Entry 0 is read at
     * once for the tip, so getShopItems has to return at least one row.
     */
    public void openStore(byte shopId) {
        shopEntries = Inventory.getInstance().getShopItems(shopId);
        shopPage = 0;
        shopCursor = 0;
        shopLastIndex = (short)(shopEntries.length - 1);
        showItemTip(Inventory.getInstance().findItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1]), tipRect[2], tipRect[3]);
    }

    //商店界面
    public void drawStore(Graphics g) {
        int gap = 32;
        int sx = panelX + 12;
        int sy = panelY + 34;
        drawPanelFrame(g, panelX, panelY, (byte)5);
        g.setColor(0xffff00);
        g.drawString("商店", (Catalog.screenWidth - Catalog.charWidth * 2) / 2, 10, 0);
        Utils.drawImageText(g, digitImage, Inventory.getInstance().gold + "", 58, 195);
        if (tipBox != null) {
            tipBox.draw(g, tipRect[0] + panelX, tipRect[1] + panelY - 8);
        }
        // Fifteen empty frames, five columns by three rows 32 pixels apart, are drawn under the
        // page's items.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                g.setColor(0xffffff);
                g.drawRoundRect(sx + i * 32, sy + j * 32, 25, 25, 5, 5);
            }
        }
        g.setColor(0xffffff);
        g.drawRoundRect(6, 136, 160, 46, 5, 5);
        if (shopEntries != null) {
            // Draws only the current page: entries 15p up to 15p + 14, cut short at the end of the
            // list. A cell's column is its page offset % 5 and its row is offset / 5; on page 1,
            // entry 22 has offset 7 and lands in column 2, row 1.
            for (int i = shopPage * ITEMS_PER_PAGE; i < ((shopPage + 1) * ITEMS_PER_PAGE <= shopEntries.length ? (shopPage + 1) * ITEMS_PER_PAGE : shopEntries.length); i++) {
                int y = (i - shopPage * ITEMS_PER_PAGE) / 5;
                int x = (i - shopPage * ITEMS_PER_PAGE) % 5;
                if (shopEntries[i][0] == 0) {
                    Utils.drawImageWithMode(g, iconSheet, sx + x * gap, sy + y * gap, 0);
                } else if (shopEntries[i][0] == 1) {
                    byte slot = ((Equipment) Inventory.getInstance().findItem(shopEntries[i][0], shopEntries[i][1])).slot;
                    Utils.drawImageWithMode(g, itemImages[slot], sx + x * gap, sy + y * gap, 0);
                }
                // In state 0 a red frame goes around the cursor cell; in state 1 the buy button
                // from selectedActions is drawn, with the cursor image at four fifths of its
                // width.
                switch (menuState) {
                    case 0:
                        if (i == shopCursor) {
                            g.setColor(0xff0000);
                            g.drawRoundRect(sx + (shopCursor - shopPage * ITEMS_PER_PAGE) % 5 * gap - 1,
                                    sy + (shopCursor - shopPage * ITEMS_PER_PAGE) / 5 * gap - 1, 27, 27, 5, 5);
                        }
                        break;
                    case 1:
                        for (int k = 0; k < selectedActions.length; k++) {
                            drawLabeledButton(g, itemActionNames[selectedActions[k]], actionRects[selectedActions[k]][0],
                                    actionRects[selectedActions[k]][1], actionRects[selectedActions[k]][2],
                                    actionRects[selectedActions[k]][3]);
                            if (actionCursor == k) {
                                g.drawImage(cursorImage, actionRects[selectedActions[k]][0] + actionRects[selectedActions[k]][2] * 4 / 5,
                                        actionRects[selectedActions[k]][1] + actionRects[selectedActions[k]][3] / 2, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        drawButton("确定", g);
        drawButton("取消", g);
        drawOverlay(g);
    }

    //商店按键处理
    private void handleStoreKey(int keyCode) {
        // The KeyTwo branch moves back a row of five and the FireKey branch forward a row; KeyFour
        // and KeySix move one entry. Moving back past the page start does not land on the entry
        // above: it goes to the first entry of the previous page, or stays at 0 on page 0. Example
        // with 39 rows: cursor 17 on page 1 becomes 12, which is before 15, so the page becomes 0
        // and the cursor 0.
        if (InputManager.matchKeyTwo(keyCode, true)) {
            switch (menuState) {
                case 0:
                    shopCursor -= 5;
                    if (shopCursor < shopPage * ITEMS_PER_PAGE) {
                        shopPage--;
                        if (shopPage < 0) {
                            shopPage = 0;
                        }
                        shopCursor = (short)(byte)(shopPage * ITEMS_PER_PAGE);
                    }
                    showItemTip(Inventory.getInstance().findItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1]), tipRect[2], tipRect[3]);
                    break;
                default:
                    break;
            }
        } else if (InputManager.matchFireKey(keyCode, true)) {
            switch (menuState) {
                case 0:
                    // Forward moves clamp to shopLastIndex and turn the page if the clamped cursor
                    // lies past the page end; otherwise, crossing the page end jumps to the first
                    // entry of the next page. Example: cursor 12 plus 5 is 17, past 14, so the
                    // page becomes 1 and the cursor 15. Cursor 36 on page 2 plus 5 clamps to 38.
                    shopCursor += 5;
                    if (shopCursor >= shopLastIndex) {
                        shopCursor = shopLastIndex;
                        if (shopCursor >= (shopPage + 1) * ITEMS_PER_PAGE) {
                            shopPage++;
                        }
                    } else if (shopCursor >= (shopPage + 1) * ITEMS_PER_PAGE) {
                        shopCursor = (short)(byte)((shopPage + 1) * ITEMS_PER_PAGE);
                        shopPage++;
                    }
                    showItemTip(Inventory.getInstance().findItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1]), tipRect[2], tipRect[3]);
                    break;
                default:
                    break;
            }
        } else if (InputManager.matchKeyFour(keyCode, true)) {
            switch (menuState) {
                case 0:
                    shopCursor--;
                    if (shopCursor < shopPage * ITEMS_PER_PAGE) {
                        shopPage--;
                        if (shopPage < 0) {
                            shopPage = 0;
                        }
                        shopCursor = (short)(byte)(shopPage * ITEMS_PER_PAGE);
                    }
                    showItemTip(Inventory.getInstance().findItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1]), tipRect[2], tipRect[3]);
                    break;
                default:
                    break;
            }
        } else if (InputManager.matchKeySix(keyCode, true)) {
            switch (menuState) {
                case 0:
                    shopCursor++;
                    if (shopCursor >= shopLastIndex) {
                        shopCursor = shopLastIndex;
                        if (shopCursor >= (shopPage + 1) * ITEMS_PER_PAGE) {
                            shopPage++;
                        }
                    } else if (shopCursor >= (shopPage + 1) * ITEMS_PER_PAGE) {
                        shopCursor = (short)(byte)((shopPage + 1) * ITEMS_PER_PAGE);
                        shopPage++;
                    }
                    showItemTip(Inventory.getInstance().findItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1]), tipRect[2], tipRect[3]);
                    break;
                default:
                    break;
            }
        } else if (!InputManager.matchKeyFive(keyCode, true) && !InputManager.matchStar(keyCode, true)) {
            if (InputManager.matchKeyPound(keyCode, true)) {
                switch (menuState) {
                    case 0:
                        tipBox = null;
                        controller.setScreen((short)14);
                        break;
                    case 1:
                        menuState = 0;
                        break;
                    default:
                        break;
                }
            }
        } else {
            // From browsing, five or star offers the single buy action and enters state 1. Pressed
            // in state 1, it buys one unit if gold covers the price, shows a tip and returns to
            // browsing.
            switch (menuState) {
                case 0:
                    selectedActions = null;
                    selectedActions = new byte[] {3};
                    menuState = 1;
                    break;
                case 1:
                    {
                        Item item = Inventory.getInstance().findItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1]);
                        if (item.price > Inventory.getInstance().gold) {
                            showTip("购买失败，金钱不足");
                        } else {
                            Inventory.getInstance().addItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1], 1);
                            Inventory.getInstance().spendGold(item.price);
                            showTip("购买 成功");
                        }
                        menuState = 0;
                        break;
                    }
                default:
                    break;
            }
        }
        // Runs after the branch above, on the same key. A five or star press that just moved
        // browsing into state 1 arrives here still in state 1 and completes the purchase at once,
        // with a scrolling message instead of a tip. A press already handled in state 1 above has
        // set state 0 and skips this block.
        switch (menuState) {
            case 1:
                {
                    if (!InputManager.matchKeyFive(keyCode, true) && !InputManager.matchStar(keyCode, true)) {
                        break;
                    }
                    Item item = Inventory.getInstance().findItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1]);
                    if (item.price > Inventory.getInstance().gold) {
                        showMessage("购买失败，金钱不足");
                    } else {
                        Inventory.getInstance().addItem(shopEntries[shopCursor][0], shopEntries[shopCursor][1], 1);
                        Inventory.getInstance().spendGold(item.price);
                        showMessage("购买物品成功");
                    }
                    resetActionCursor();
                    menuState = 0;
                    break;
                }
            default:
                break;
        }
    }

    public void resetActionCursor() {
        actionCursor = 0;
    }

    /**
     * Restarts the tip window even when the same text is already showing, so repeated calls keep
     * it on screen.
     */
    public void showTip(String tipText) {
        this.tipText = tipText;
        tipTimer = 0;
    }

    // 右上角红字标签
    public void drawCornerLabel(Graphics g, String text) {
        // The box is the text width plus 8 pixels, flush with the top-right corner, and the text
        // starts 4 pixels from its left side.
        if (text != null) {
            Utils.drawRoundBox(g, null, null, Catalog.screenWidth - Catalog.font.stringWidth(text) - 8, 0, Catalog.font.stringWidth(text) + 8, Catalog.lineHeight + 4);
            g.setColor(0xff0000);
            Utils.drawColoredString(g, text, Catalog.screenWidth - Catalog.font.stringWidth(text) - 4, 2, 0xff0000, 0);
        }
    }

    public void drawTip(Graphics g) {
        if (tipText != null) {
            // tipTimer counts draw calls. The tip shows on calls 1 to TIP_DURATION (20) and is
            // cleared on the next one.
            tipTimer++;
            if (tipTimer > TIP_DURATION) {
                tipText = null;
            } else {
                // The previous color is put back after the tip, so callers that draw after it keep
                // their own color.
                int color = g.getColor();
                g.setColor(0xff0000);
                g.drawString(tipText, (Catalog.screenWidth - Catalog.font.stringWidth(tipText)) / 2, Catalog.screenHeight - Catalog.lineHeight - 10, 0);
                g.setColor(color);
            }
        }
    }

    public void initCornerRects() {
        // Two squares, two lines wide and tall, in the bottom-left and bottom-right corners. This
        // method also fixes floatBaseY at 75, which drawFloatTexts needs.
        cornerRects = new short[][] {
                // 左下角
                { 0, (short)(Catalog.screenHeight - Catalog.lineHeight * 2), (short)(Catalog.lineHeight * 2), (short)(Catalog.lineHeight * 2) },
                // 右下角
                { (short)(Catalog.screenWidth - Catalog.lineHeight * 2 ), (short)(Catalog.screenHeight - Catalog.lineHeight * 2), (short)(Catalog.lineHeight * 2),  (short)(Catalog.lineHeight * 2) }};

        floatBaseY = 75;
        statLabelRects = new short[][]    {
                {48, 14, 80, 7},
                {53, 28, 66, 7},
                {62, 43, 50, 3},
                {44, 44}
        };
    }

    public void initLayout() {
        // Centers the 176 by 208 menu panel; on a 240 by 320 screen that puts it at (32, 56). The
        // menu tabs, the shop and the equip cursor all add panelX and panelY to their coordinates.
        panelWidth = 176;
        panelHeight = 208;
        panelX = (short)((Catalog.screenWidth - panelWidth) / 2);
        panelY = (short)((Catalog.screenHeight - panelHeight) / 2);

        nodeCoords = new short[][][] {
                {
                        {36, 69},
                        {82, 38},
                        {82, 30},
                        {82, 55},
                        {82, 47},
	                    {82, 72},
						{50, 64},
						{38, 90},
						{38, 113},
						{38, 135},
						{120, 90},
						{120, 113},
						{120, 135}},
	            new short[0][],
				new short[0][],
				new short[0][],
	            new short[0][],
				new short[0][]
				};
        arrowRects = new short[][] {
                {16, 282, 48, 37},
                {218, 282, 48, 37}};
        // Each action button is centered from its name length times charWidth and widened by a
        // margin of lineHeight on both sides. Rows 0, 1, 3 and 4 share one y above the middle, and
        // row 2, sell, sits below it; every list in selectedActions holds at most one upper row
        // plus sell, so their buttons do not overlap.
        int margin = Catalog.lineHeight;
        // 物品操作选项矩形
        actionRects = new short[][] {
                {(short)(( (short)(Catalog.screenWidth - itemActionNames[0].length() * Catalog.charWidth) / 2 )-margin),  (short)(( ( Catalog.screenHeight - Catalog.lineHeight) / 2 ) - ((Catalog.lineHeight + 6) / 2)-margin), (short)(itemActionNames[0].length() * Catalog.charWidth + 6 + margin*2), (short)(Catalog.lineHeight + 6+margin)},
                {(short)(( (short)(Catalog.screenWidth - itemActionNames[1].length() * Catalog.charWidth) / 2 )-margin), (short)(( ( Catalog.screenHeight - Catalog.lineHeight) / 2 ) - ((Catalog.lineHeight + 6) / 2)-margin), (short)(itemActionNames[1].length() * Catalog.charWidth + 6 + margin*2), (short)(Catalog.lineHeight + 6+margin)},
                {(short)(( (short)(Catalog.screenWidth - itemActionNames[2].length() * Catalog.charWidth) / 2 )-margin), (short)(( ( Catalog.screenHeight - Catalog.lineHeight) / 2 ) + ((Catalog.lineHeight + 6) / 2)), (short)(itemActionNames[2].length() * Catalog.charWidth + 6 + margin*2), (short)(Catalog.lineHeight + 6+margin)},
                {(short)(( (short)(Catalog.screenWidth - itemActionNames[3].length() * Catalog.charWidth) / 2 )-margin), (short)(( ( Catalog.screenHeight - Catalog.lineHeight) / 2 )-((Catalog.lineHeight + 6) / 2)-margin), (short)(itemActionNames[3].length() * Catalog.charWidth + 6 + margin*2), (short)(Catalog.lineHeight + 6+margin)},
                {(short)(( (short)(Catalog.screenWidth - itemActionNames[4].length() * Catalog.charWidth) / 2 )-margin), (short)(( ( Catalog.screenHeight - Catalog.lineHeight) / 2 )-((Catalog.lineHeight + 6) / 2)-margin), (short)(itemActionNames[4].length() * Catalog.charWidth + 6 + margin*2), (short)(Catalog.lineHeight + 6+margin)}};
        // digitImage is loaded here, so every number drawn in the stats, item, shop and hp views
        // depends on this method having run.
        loadDigitImage();
    }

    private void initTaskRects() {
        // Rows 0 and 1 are the offsets of the two visible task titles inside the panel. Row 2
        // gives the description box offset in [0] and [1], and in [2] and [3] the values passed on
        // to the Message constructor.
        taskRects = new short[][]   {
                //任务列表坐标
                {10,52},
                { 10, 118 },
                //信息面板矩形
                {78, 50, 81, 126}
        };
    }

    private void initSkillRects() {
        // Rows 0 to 2 place the three visible skill lines about 37 pixels apart. Row 3 is the
        // description box, drawn at its [0] and [1], with [2] and [3] passed on to the Message
        // constructor.
        skillRects = new short[][] {
                //技能名坐标
                { 17,35},
                {17,72}, {17,110},
                //描述面板矩形
                {10 ,144,148,44}
        };
    }

    public void loadDigitImage() {
       digitImage = Utils.loadImage(Assets.imagePaths[8], (byte)4);
    }

    /**
     * The five equipment images are stored in slot order, so a slot value picks its image directly
     * in the stats, item and shop views.
     */
    public void loadItemImages()    {
        iconSheet = Utils.loadImage(Assets.imagePaths[17], (byte)4);
        Image img1=Utils.loadImage(Assets.imagePaths[18],(byte)4);
        Image img2=Utils.loadImage(Assets.imagePaths[19],(byte)4);
        Image img3=Utils.loadImage(Assets.imagePaths[20],(byte)4);
        Image img4=Utils.loadImage(Assets.imagePaths[21],(byte)4);
        Image img5=Utils.loadImage(Assets.imagePaths[22],(byte)4);
        itemImages = new Image[] { img1, img2, img3, img4, img5 };
        itemFrameCounts = new byte[] {
				11, 9, 10, 11, 10
		};
    }

    /**
     * gameOverTimer counts draw calls. For the first 20 calls the death message is shown. After
     * that, gameOverChoice steps 1, 2, 3, 4 and the question with its two answers is drawn; on the
     * call where it reaches 5 it wraps to 0 and nothing is drawn, so the prompt is missing from
     * one call in five. The keys for this prompt are handled by screen 38 in handleKey.
     */
    public void drawDeathScreen(Graphics g) {
        gameOverTimer++;

		if (gameOverTimer > 20) {
            gameOverChoice += 1;

            if (gameOverChoice == 5) {
                gameOverChoice = 0;
            } else {
                g.setColor(0xff0000);
                g.drawString("是否原地复活", (Catalog.screenWidth - "是否原地复活".length() * Catalog.charWidth)/2, (Catalog.screenHeight - Catalog.lineHeight) / 2, 0);
                g.drawString("否", 0, Catalog.screenHeight - Catalog.lineHeight, 0);
                g.drawString("是", Catalog.screenWidth - Catalog.charWidth, Catalog.screenHeight - Catalog.lineHeight, 0);
            }
        } else {
            g.setColor(0xff0000);
            g.drawString("您死亡了！",(Catalog.screenWidth-Catalog.font.stringWidth("您死亡了！"))/2, (Catalog.screenHeight - Catalog.lineHeight) / 2, 0);
        }
    }

    /**
     * Both images are reloaded on every call and kept until releaseContinueImages; the background
     * fill uses whatever color the Graphics object already holds.
     */
    public void drawContinueScreen(Graphics g) {
        continueImage = Utils.loadImage(Assets.imagePaths[34], (byte)4);
        retryImage = Utils.loadImage(Assets.imagePaths[48], (byte)4);
        g.fillRect(0, 0, Catalog.screenWidth, Catalog.screenHeight);
        g.setColor(0x00ffff);
        g.drawString("是", 0, Catalog.screenHeight - Catalog.lineHeight, 0);
        g.drawImage(continueImage, (Catalog.screenWidth - continueImage.getWidth()) / 2, 15, 0);
        g.drawImage(retryImage, (Catalog.screenWidth - retryImage.getWidth()) / 2, 120, 0);
    }

    public void releaseContinueImages() {
        if (continueImage != null) continueImage = null;
        if (retryImage != null) retryImage = null;
    }

    /**
     * The question is centered by its character count times charWidth, and the two answer labels
     * sit in the bottom-left and bottom-right corners.
     */
    public void drawYesNoDialog(Graphics g, String question) {
        g.setColor(0x0);
        g.fillRect(0, 0, Catalog.screenWidth, Catalog.screenHeight);
        g.setColor(0x00ffff);
        g.drawString(question, (Catalog.screenWidth - question.length() * Catalog.charWidth) / 2, (Catalog.screenHeight - Catalog.lineHeight) / 2, 0);
        g.drawString("是", 0, Catalog.screenHeight - Catalog.lineHeight, 0);
        g.drawString("否", Catalog.screenWidth - Catalog.charWidth, Catalog.screenHeight - Catalog.lineHeight, 0);
    }

    //技能快捷图标
    public void drawMenuIcons(Graphics g) {
        // Recomputes the four icon positions around the screen's middle on every call. With frame
        // width f they start at w/2 - 2f, w/2 - f/2, w/2 + f and w/2 + 5f/2, 1.5 frames apart.
        // Icon k shows frame k of the sheet, and only when the matching hero call with false
        // returns true; handleMenuKey makes the same four calls with true.
        menuIconRects = new short[][] {
                { (short)(Catalog.screenWidth / 2 - menuIconSheet.getWidth() / 4 * 2 ), (short)(Catalog.screenHeight - menuIconSheet.getHeight()), (short)(menuIconSheet.getWidth() / 4 ), (short)menuIconSheet.getHeight() },
                { (short)(Catalog.screenWidth / 2 - menuIconSheet.getWidth() / 4 + menuIconSheet.getWidth() / 8 ), (short)(Catalog.screenHeight - menuIconSheet.getHeight()), (short)(menuIconSheet.getWidth() / 4 ), (short)menuIconSheet.getHeight() },
                { (short)(Catalog.screenWidth / 2 + menuIconSheet.getWidth() / 4 ), (short)(Catalog.screenHeight - menuIconSheet.getHeight()), (short)(menuIconSheet.getWidth() / 4 ), (short)menuIconSheet.getHeight() },
                { (short)(Catalog.screenWidth / 2 + menuIconSheet.getWidth() / 4*3 - menuIconSheet.getWidth() / 8), (short)(Catalog.screenHeight - menuIconSheet.getHeight()), (short)(menuIconSheet.getWidth() / 4 ), (short)menuIconSheet.getHeight() }
        };

        if (SceneMap.hero.castSkill1(false)) {
            Utils.drawTransformedRegion(g, menuIconSheet, 0, 0,
                    menuIconSheet.getWidth() / 4, menuIconSheet.getHeight(),
                    0, menuIconRects[0][0], menuIconRects[0][1]);
        }
        if(SceneMap.hero.castShield(false))   {
            Utils.drawTransformedRegion(g,menuIconSheet, menuIconSheet.getWidth() / 4, 0,
                    menuIconSheet.getWidth() / 4, menuIconSheet.getHeight(),
                    0, menuIconRects[1][0], menuIconRects[1][1]);
        }
        if(SceneMap.hero.castBuff(false))        {
            Utils.drawTransformedRegion(g, menuIconSheet, 2 * (menuIconSheet.getWidth() / 4), 0,
                    menuIconSheet.getWidth() / 4, menuIconSheet.getHeight(),
                    0, menuIconRects[2][0], menuIconRects[2][1]);
        }
        if(SceneMap.hero.castAreaSkill(false))    {
            Utils.drawTransformedRegion(g, menuIconSheet, 3 * menuIconSheet.getWidth() / 4, 0,
                    menuIconSheet.getWidth() / 4, menuIconSheet.getHeight(),
                    0, menuIconRects[3][0], menuIconRects[3][1]);
        }
    }

    /**
     * Keys one, three, seven and nine map in order to the four hero calls whose icons
     * drawMenuIcons shows; other keys do nothing here.
     */
    public void handleMenuKey(int keyCode) {
        if (InputManager.matchKeyOne(keyCode,true)) {
            SceneMap.hero.castSkill1(true);
        } else if(InputManager.matchKeyThree(keyCode,true))  {
            SceneMap.hero.castShield(true);
        } else if(InputManager.matchKeySeven(keyCode,true))    {
            SceneMap.hero.castBuff(true);
        } else if(InputManager.matchKeyNine(keyCode,true))    {
            SceneMap.hero.castAreaSkill(true);
        }
    }

	/**
	 * Centers titleImage without a null check, so loadTitleImage must have run since the last
	 * clearTitleImage.
	 */
	private void drawTitleBackground(Graphics g) {
		g.drawImage(titleImage, (Catalog.screenWidth - titleImage.getWidth())/2, (Catalog.screenHeight - titleImage.getHeight())/2, 0);
	}

	public void drawTitleMenu(Graphics g) {
		Utils.drawRoundBox(g, null, null, titleMenuRects[0][0], titleMenuRects[0][1], titleMenuRects[0][2], titleMenuRects[0][3]);
		drawButton("确定", g);
		drawButton("取消", g);
	}

	public void drawTitleScreen(Graphics g) {
		drawTitleBackground(g);
		drawTitleMenu(g);
    }

	public void drawHelpScreen(Graphics g) {
		drawTitleBackground(g);
		drawHelpPanel(g);
	}

	public void drawAboutScreen(Graphics g) {
		drawTitleBackground(g);
		drawAboutPanel(g);
	}

    public void drawExitDialog(Graphics g) {
        drawYesNoDialog(g, "是否退出游戏");
    }

    //帮助面板
    private void drawHelpPanel(Graphics g) {
        Utils.drawRoundBox(g, null, null, helpPanelRects[0][0], helpPanelRects[0][1], helpPanelRects[0][2], helpPanelRects[0][3]);
        // The title is drawn four times in yellow, offset by 2 pixels on each axis, then once in
        // black in the middle, giving an outlined label at row 2 of saveMenuRects; the about and
        // save panels repeat the same pattern.
        g.setColor(0xffff00);
        g.drawString("游戏帮助", saveMenuRects[2][0], saveMenuRects[2][1], 0);
        g.drawString("游戏帮助", saveMenuRects[2][0], saveMenuRects[2][1] + 2, 0);
        g.drawString("游戏帮助", saveMenuRects[2][0] + 2, saveMenuRects[2][1], 0);
        g.drawString("游戏帮助", saveMenuRects[2][0] + 2, saveMenuRects[2][1] + 2, 0);
        g.setColor(0x000000);
        g.drawString("游戏帮助", saveMenuRects[2][0] + 1, saveMenuRects[2][1] + 1, 0);
        int color = g.getColor();
        g.setColor(0xF5EC02);
        // helpPageCount is (lines - 1) / linesPerPage, the index of the last page, which holds the
        // remainder. Example: 12 lines at 5 per page give a count of 2. Pages 0 and 1 show lines
        // 0-4 and 5-9, and page 2 shows lines 10-11. A count of 0 means everything is drawn as
        // one page.
        if (helpPageCount == 0) {
            drawLines(g, 0, helpLines.length, helpLines, helpPanelRects[3][0], helpPanelRects[3][1]);
        } else if (helpPage == helpPageCount) {
            drawLines(g, helpPage * helpLinesPerPage, helpLines.length, helpLines, helpPanelRects[3][0], helpPanelRects[3][1]);
        } else {
            drawLines(g, helpPage * helpLinesPerPage, (helpPage + 1) * helpLinesPerPage, helpLines, helpPanelRects[3][0], helpPanelRects[3][1]);
        }
        g.setColor(color);
        drawButton("确定", g);
        drawButton("取消", g);
    }

    //关于面板
    private void drawAboutPanel(Graphics g) {
        Utils.drawRoundBox(g, null, null, aboutRects[0][0], aboutRects[0][1], aboutRects[0][2], aboutRects[0][3]);
        g.setColor(0xffff00);
        g.drawString("游戏关于", saveMenuRects[2][0], saveMenuRects[2][1], 0);
        g.drawString("游戏关于", saveMenuRects[2][0], saveMenuRects[2][1] + 2, 0);
        g.drawString("游戏关于", saveMenuRects[2][0] + 2, saveMenuRects[2][1], 0);
        g.drawString("游戏关于", saveMenuRects[2][0] + 2, saveMenuRects[2][1] + 2, 0);
        g.setColor(0x000000);
        g.drawString("游戏关于", saveMenuRects[2][0] + 1, saveMenuRects[2][1] + 1, 0);
        int color = g.getColor();
        g.setColor(0xF5EC02);
        if (aboutPageCount == 0) {
            drawLines(g, 0, aboutLines.length, aboutLines, aboutRects[3][0], aboutRects[3][1]);
        } else if (aboutPage == aboutPageCount) {
            drawLines(g, aboutPage * aboutLinesPerPage, aboutLines.length, aboutLines, aboutRects[3][0], aboutRects[3][1]);
        } else {
            drawLines(g, aboutPage * aboutLinesPerPage, (aboutPage + 1) * aboutLinesPerPage, aboutLines, aboutRects[3][0], aboutRects[3][1]);
        }
        g.setColor(color);
        drawButton("下一页", g);
        drawButton("取消", g);
    }

    // 逐行绘制 [from, to) 的文本
    private void drawLines(Graphics g, int from, int to, String[] lines, int x, int y) {
        // Rows restart at y on each call, so a page's first line always sits at the top of the
        // content area; from and to are plain array bounds and must stay within lines.
        int row = 0;
        for (int i = from; i < to; i++) {
            g.drawString(lines[i], x, y + row * Catalog.lineHeight, 0);
            row++;
        }
    }

	public void drawSaveScreen(Graphics g) {
		drawTitleBackground(g);
		drawSaveMenu(g);
	}

	public void drawSaveMenu(Graphics g) {
		Utils. drawRoundBox(g, null ,null, saveMenuRects[0][0], saveMenuRects[0][1], saveMenuRects[0][2], saveMenuRects[0][3] );
		g.setColor(0xffff00);	//黄色
		g.drawString("存储记录", saveMenuRects[2][0],saveMenuRects[2][1],0);
		g.drawString("存储记录",saveMenuRects[2][0],saveMenuRects[2][1]+2,0);
		g.drawString("存储记录", saveMenuRects[2][0]+2, saveMenuRects[2][1]   , 0);
		g.drawString("存储记录", saveMenuRects[2][0]+2, saveMenuRects[2][1]+2 , 0);
		g.setColor(0x000000); //黑色
		g.drawString("存储记录", saveMenuRects[2][0]+1, saveMenuRects[2][1]+1, 0);

        // Rows 3 to 5 of saveMenuRects are slots 0 to 2 and show saveSlotNames 0 to 2, centered by
        // character count times charWidth.
        for (int i = 3; i <= 5; i++) {//画存档记录1~3
	        Utils.drawRoundBox(g, null, null, saveMenuRects[i][0], saveMenuRects[i][1], saveMenuRects[i][2], saveMenuRects[i][3]);
	        g.setColor(0x00ff00);
            g.drawString(controller.saveSlotNames[i-3],
                saveMenuRects[i][0] + (saveMenuRects[i][2] - controller.saveSlotNames[i-3].length() * Catalog.charWidth) / 2,
                saveMenuRects[i][1] + (saveMenuRects[i][3] - Catalog.lineHeight) / 2,
                0);
        }
        // The cursor goes on row menuCursor + 3, so controller.menuCursor must stay within 0 to 2,
        // the range the three save handlers clamp it to.
        g.drawImage(cursorImage,saveMenuRects[controller.menuCursor+3][0]+saveMenuRects[controller.menuCursor+3][2]-cursorImage.getWidth()*2,
            saveMenuRects[controller.menuCursor+3][1]+cursorImage.getWidth(),0);

        // 绘制存档操作列表
        if(actionMode)    {
            // Each code in actionList picks both its label and its rectangle, so button positions
            // come from settingsRects rather than from the order of the list.
            for(int i=0; i < actionList.length; i++) {
                    drawLabeledButton(g, settingsOptions[actionList[i]], settingsRects[actionList[i]][0], settingsRects[actionList[i]][1], settingsRects[actionList[i]][2], settingsRects[actionList[i]][3]);
                    if(actionCursor == i)    {
                        g.drawImage(cursorImage,settingsRects[actionList[i]][0] + settingsRects[actionList[i]][2] * 4 / 5,settingsRects[actionList[i]][1] + settingsRects[actionList[i]][3] / 2,0);
                    }
            }
        }
        drawButton("确定", g);
        drawButton("取消", g);
    }

    /**
     * Red text centered by its pixel width inside a rounded box.
     */
    private void drawLabeledButton(Graphics g, String text, int labelX, int labelY, int width, int height) {
        Utils.drawRoundBox(g, null , null, labelX,labelY,width,height );
        g.setColor(0xff0000);
        g.drawString(text, labelX + (width - Catalog.font.stringWidth(text)) / 2, labelY + (height - Catalog.lineHeight) / 2,0);
    }

	/**
	 * The same save menu as drawSaveScreen, over a black fill instead of the title background.
	 */
	public void drawBlackSaveScreen(Graphics g) {
		g.setColor(0x000000);	//黑色
        g.fillRect(0,0,Catalog.screenWidth,Catalog.screenHeight);
        drawSaveMenu(g);
    }

    // 主菜单
    public void drawSplashText(Graphics g ) {
        // Each pass redraws the title background over the previous pass, so only the label at
        // menuSelection stays visible. The x offset assumes four characters, which every label in
        // mainMenuLabels has, and the text is outlined the same way as the panel titles.
        for (int i = 0; i <= menuSelection; i++) {
            g.setColor(0xFFFF00);
            drawTitleBackground(g);
            g.drawString(mainMenuLabels[i], (Catalog.screenWidth - 4 * Catalog.charWidth) / 2 , Catalog.screenHeight / 2 + 70, 0);
            g.drawString(mainMenuLabels[i], (Catalog.screenWidth - 4 * Catalog.charWidth) / 2, Catalog.screenHeight / 2 + 72, 0);
            g.drawString(mainMenuLabels[i], (Catalog.screenWidth - 4 * Catalog.charWidth) / 2 + 2, Catalog.screenHeight / 2 + 70, 0);
            g.drawString(mainMenuLabels[i], (Catalog.screenWidth - 4 * Catalog.charWidth) / 2 + 2, Catalog.screenHeight / 2 + 72, 0);

            g.setColor(0x000000);
            g.drawString(mainMenuLabels[i], (Catalog.screenWidth - 4 * Catalog.charWidth) / 2 + 1, Catalog.screenHeight / 2 + 71, 0);
        }
    }

    public void handleSplashKey(int keyCode) {
            // KeyTwo and KeyFour step back and FireKey and KeySix step forward through the six
            // entries, wrapping at both ends; key five opens the choice.
            if (InputManager.matchKeyTwo(keyCode,true) || InputManager.matchKeyFour(keyCode,true)) {
                menuSelection--;
                if (menuSelection < 0) menuSelection = 5;
            } else if (InputManager.matchFireKey(keyCode,true) || InputManager.matchKeySix(keyCode,true)) {
                menuSelection++;
                if (menuSelection > 5) menuSelection = 0;
            } else if (InputManager.matchKeyFive(keyCode,true)) {
                activateMainMenu();
            }
    }

    /**
     * Selections map to screens 35, 9, 1, 2, 41 and 37. In handleKey these reach handleEquipKey,
     * handleStatusKey, the help and about pagers, the screen-41 exit prompt and handleExitKey.
     */
    private void activateMainMenu() {
        switch (menuSelection) {
                case 0:
                    controller.setScreen((short)35);
                    break;
                case 1:
                    controller.setScreen((short)9);
					break;
                case 2:
                    controller.setScreen((short)1);
					break;
                case 3:
                    controller.setScreen((short)2);
                    break;
                case 4:
                    controller.setScreen((short)41);
                    break;
                case 5:
                    controller.setScreen((short)37);
                    break;
                default:
                    break;
		}
	}

	public void hidePanel() {
        if(tipBox!=null)   {
            tipBox.dismiss();
        }
    }

    // 显示物品信息面板
    private void showItemTip(Item item, int x, int y) {
        // A TextItem uses its text and an Equipment its description; any other item type gets a
        // fixed placeholder. A null item removes the tip. The x and y arguments go to the Message
        // constructor, while callers choose the draw position when they draw tipBox.
        if (item != null)     {
            String message;
            if (item instanceof TextItem) {
                message = ((TextItem) item).getText();
            } else if (item instanceof Equipment) {
                message = ((Equipment) item).getDescription();
            } else {
                message = "错误   错误 错误   错误";
            }
            tipBox=new Message(message,x,y,Catalog.font.getHeight()/5,Catalog.font.getHeight(),Catalog.font);
        } else {
            tipBox=null;
        }
    }

    /**
     * Same as showItemTip but for plain text; used for skill and task descriptions.
     */
    private void showTipBox(String text, int x, int y)     {
        if(text!=null)        {
            tipBox=new Message(text,x,y,Catalog.font.getHeight()/5,Catalog.font.getHeight(),Catalog.font);
        }
        else{
            tipBox=null;
        }
    }

    //状态，物品等系统菜单
    public void drawStatusMenu(Graphics g) {
        // Labels are stacked font height plus 5 apart and centered as a block. The x position uses
        // the width of the first label, and all five labels have two characters; the selected tab
        // is drawn green.
        int lineH = Catalog.font.getHeight() + 5;
        int x = (Catalog.screenWidth - Catalog.font.stringWidth("状态")) / 2;
        int y = (Catalog.screenHeight - statusMenuLabels.length * lineH) / 2;

        // 背景
        g.setColor(0x506E18);
        g.fillRect(0, 0, Catalog.screenWidth, Catalog.screenHeight);

        // 菜单项
        g.setColor(0xffffff);
        for (int i = 0; i < statusMenuLabels.length; i++) {
            if (mainMenuIndex == i) {
                g.setColor(0x00ff00);
            } else {
                g.setColor(0xffffff);
            }
            g.drawString(statusMenuLabels[i], x, y + i * lineH, 0);
        }
    }

    // 显示当前菜单
    public void drawCurrentScreen(Graphics g) {
        // Draws the open tab and then, for the settings tab in state 2, the chosen sub-screen on
        // top. The save, return-to-title and exit sub-screens return right after drawing; help
        // falls through to the overlay check.
        switch (mainMenuIndex) {
            case 0:
                // In equip mode the status tab shows the candidate grid instead, using itemList as
                // loaded by loadItemListByType.
                if (equipMode) {
                    drawPanelFrame(g, panelX, panelY, (byte)1);
                    drawItemPanel(g);
                    drawOverlay(g);
                    return;
                }
                drawPanelFrame(g, panelX, panelY, mainMenuIndex);
                drawStatsPanel(g);
                //装备位边框
                for (int i = 0; i < statusSlotRects.length; i++) {
                    g.setColor(0xFFFFFF);
                    g.drawRect(statusSlotRects[i][0], statusSlotRects[i][1]-20, statusSlotRects[i][2], statusSlotRects[i][3]);
                }
                // State 1 puts the cursor on the slot; state 2 shifts it 10 pixels left and adds
                // the unequip button.
                switch (menuState) {
                    case 1: //选中装备位
                        g.drawImage(cursorImage, panelX+statusSlotRects[cursorIndex][0] + 15,
                                panelY + statusSlotRects[cursorIndex][1] + 23 - 20, 0);
                        break;
                    case 2: // 显示操作按钮
                        g.drawImage(cursorImage, panelX+statusSlotRects[cursorIndex][0] + 5,
                                panelY + statusSlotRects[cursorIndex][1] + 23 - 20, 0);
                        for (int i = 0; i < selectedActions.length; i++) {
                            drawLabeledButton(g, itemActionNames[selectedActions[i]],actionRects[selectedActions[i]][0],
                                    actionRects[selectedActions[i]][1],
                                    actionRects[selectedActions[i]][2],
                                    actionRects[selectedActions[i]][3]);
                            if (actionCursor == i) {
                                g.drawImage(cursorImage, actionRects[selectedActions[i]][0] + actionRects[selectedActions[i]][2] * 4 / 5,
                                        actionRects[selectedActions[i]][1] + actionRects[selectedActions[i]][3] / 2, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                drawPanelFrame(g, panelX, panelY, mainMenuIndex);
                drawItemPanel(g);
                break;
            case 2:
                drawPanelFrame(g,panelX,panelY,mainMenuIndex);
                switch (menuState) {
                    case 0:
                        drawSkillPanel(g);
                        break;
                    case 1:
                        drawSkillPanel(g);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                drawPanelFrame(g,panelX,panelY,mainMenuIndex);
                switch (menuState) {
                    case 0:
                        // With no active quests, the notice is three two-character lines stacked
                        // in the middle of the panel.
                        if (taskList==null) {
                            g.setColor(0xFFFFFF);
                            g.drawString("暂无", (Catalog.screenWidth - 2 * Catalog.charWidth) / 2, panelY + taskRects[2][1], 0);
                            g.drawString("任务", (Catalog.screenWidth - 2 * Catalog.charWidth) / 2, panelY + taskRects[2][1] + Catalog.lineHeight, 0);
                            g.drawString("信息", (Catalog.screenWidth - 2 * Catalog.charWidth) / 2, panelY + taskRects[2][1] + Catalog.lineHeight * 2, 0);
                            break;
                        }
                        drawTaskPanel(g);
                        break;
                    case 1:
                        drawTaskPanel(g);
                        break;
                    default:
                        break;
                }
                break;
            case 4:     //设置
                drawPanelFrame(g, panelX, panelY, mainMenuIndex);
                // Settings labels are centered on fixed rows 20 pixels apart from y 40, without
                // the panel offset.
                Utils.fillRectColor(g, 0x968108, 18, 33, 144, 144);
                for (int i = 0; i < systemMenuLabels.length; i++) {
                    Utils.drawColoredString(g, systemMenuLabels[i], (Catalog.screenWidth - systemMenuLabels[i].length() * Catalog.charWidth) / 2, 40 + i * 20, 0x00ff00);
                }
                switch (menuState) {
                    case 1:
                        g.drawImage(cursorImage,panelX+menuItemRects[cursorIndex][0]+menuItemRects[cursorIndex][2]-15,panelY+menuItemRects[cursorIndex][1],0);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // 设置菜单的子界面
        switch (menuState) {
            case 2:
                switch (mainMenuIndex) {
                    case 4:
                        switch (cursorIndex) {
                            case 1:
                                drawSaveMenu(g);
                                return;
                            case 2:
                                drawHelpPanel(g);
                                break;
                            case 3:
                                drawYesNoDialog(g, "是否返回主菜单");
                                return;
                            case 4:
                                drawExitDialog(g);
                                return;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Because && binds tighter, this reads as menuState != 2 || (cursorIndex != 2 &&
        // cursorIndex != 3), so any tab in state 2 whose cursor is 2 or 3 skips drawOverlay.
        if (menuState != 2 || cursorIndex != 2 && cursorIndex != 3) {
            drawOverlay(g);
        }
    }

    //技能面板
    private void drawSkillPanel(Graphics g) {
        // Shows a window of up to three skills. Below cursor 3 it shows skills 0 to 2; from 3 on
        // it shows cursor - 2 through the cursor, so the cursor stays on the third line. Example:
        // with 6 skills and cursor 4 the lines are skills 2, 3 and 4, and the arrow is drawn on
        // row 2.
        int lvCount = SceneMap.hero.skillLevels.length;
        int startIdx, endIdx;
        if (cursorIndex < 3) {
            startIdx = 0;
            endIdx = lvCount < 3 ? lvCount : 3;
        } else {
            startIdx = cursorIndex - 2;
            endIdx = (cursorIndex > maxCursor) ?  maxCursor : cursorIndex + 1;
        }
        g.setColor(0xffff00);
        g.drawString("技能", (Catalog.screenWidth - 2 * Catalog.charWidth) / 2, 10, 0);
        for (int i = startIdx; i < endIdx; i++) {
            g.setColor(0xffffff);
            g.drawString(SceneMap.hero.getSkillName(i),
                panelX - 11 + skillRects[i-startIdx][0] + 10,
                panelY + skillRects[i-startIdx][1],
                0);
            byte level=SceneMap.hero.skillLevels[i];
            g.drawString(level+"",
                panelX - 11 + skillRects[i-startIdx][0] + 90,
                panelY + skillRects[i-startIdx][1],
                0);
            g.drawString("升级",
                panelX - 11+ skillRects[i-startIdx][0] + 110,
                panelY + skillRects[i-startIdx][1],
                0);
            g.drawRect(2, 136, 172, 65);    //描述框
        }
        //显示光标
        if (menuState == 1) {
            if (cursorIndex >= 2) {
                g.drawImage(cursorImage,
                        panelX + skillRects[2][0] + 135,
                        panelY + skillRects[2][1] + 10,
                        0);
            } else {
                g.drawImage(cursorImage,
                        panelX + skillRects[cursorIndex][0] + 135,
                        panelY + skillRects[cursorIndex][1] + 10,
                        0);
            }
        }
        if (tipBox != null) {
            tipBox.draw(g, panelX + skillRects[3][0], panelY + skillRects[3][1]);
        }
    }

    //任务面板
    private void drawTaskPanel(Graphics g) {
        // Shows a window of two tasks. Below cursor 2 it shows tasks 0 and 1; from 2 on it shows
        // the cursor task and the one before it, with the arrow on the second row whenever the
        // cursor is 1 or more. Both arms of the end test give cursorIndex + 1 while cursorIndex is
        // at most maxCursor.
        g.setColor(0xffff00);
        g.drawString("任务名称", 5, 10, 0);
        g.drawString("任务描述", 93, 10, 0);
        g.setColor(0xffffff);
        g.drawRoundRect(8, 48, 163, 130, 5, 5);
        g.drawLine(77, 48, 77, 178);
        g.drawLine(8, 114, 77, 114);
        int startIdx, endIdx;
        if (cursorIndex < 2) {
            startIdx = 0;
            endIdx = taskList.length < 2 ? taskList.length : 2;
        } else {
            startIdx = cursorIndex - 1;
            endIdx = ((cursorIndex + 1) > maxCursor) ?  (int)maxCursor + 1 : cursorIndex + 1;
        }
        for (int i = startIdx; i < endIdx; i++) {
            // A failure on one title is printed, and the loop goes on with the next task.
            try {
                String title=taskList[i].title;
                // Titles longer than three characters are split in half over two lines, the second
                // half taking any odd character: a 5-character title shows 2 characters, then 3.
                if (title.length() > 3) {
                    g.setColor(0xffffff);
                    g.drawString(title.substring(0,title.length()/2),
                        panelX + taskRects[i-startIdx][0],
                        panelY + taskRects[i-startIdx][1],
                        0);
                    g.drawString(title.substring(title.length()/2,title.length()),
                        panelX + taskRects[i-startIdx][0],
                        panelY + taskRects[i-startIdx][1] + Catalog.lineHeight,
                        0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(title,
                        panelX + taskRects[i-startIdx][0],
                        panelY + taskRects[i-startIdx][1],
                        0);
                }
            }
            catch (Exception e)   {
				e.printStackTrace();
			}
		}
		if (menuState == 1) {
            if (cursorIndex >= 1){
                g.drawImage(cursorImage,
                        panelX + taskRects[1][0] + 35,
                        panelY + taskRects[1][1] + 25,
                        0);
            } else {
                g.drawImage(cursorImage,
                        panelX + taskRects[cursorIndex][0] + 35,
                        panelY + taskRects[cursorIndex][1] + 25,
                        0);
            }
        }
        if(tipBox!=null){
            tipBox.draw(g,panelX+taskRects[2][0],panelY+taskRects[2][1]);
        }
    }

    //属性面板
    private void drawStatsPanel(Graphics g) {
        // Labels are drawn as colored strings and values through digitImage a few pixels lower; hp
        // and mp show current over maximum.
        Utils.drawColoredString(g, "lv:"+SceneMap.hero.level+"", 5, 5, 0xffff00);

        Utils. drawImageText( g, digitImage, SceneMap.hero.hp +"/"+SceneMap.hero.maxHp, 40, 30);
        Utils.drawColoredString(g, "hp:", 5, 27, 0xffff00);

        Utils. drawImageText( g, digitImage, SceneMap.hero.mana +"/"+SceneMap.hero.maxMana, 40, 55);
        Utils.drawColoredString(g, "mp:", 5, 49, 0xffff00);

        Utils. drawImageText( g, digitImage, SceneMap.hero.baseStats[0]+"", 145, 30);
        Utils.drawColoredString(g, "力量:", 95, 27, 0xffff00);

        Utils. drawImageText( g, digitImage, SceneMap.hero.baseStats[1]+"", 145, 55);
        Utils.drawColoredString(g, "敏捷:", 95, 49, 0xffff00);

        Utils. drawImageText( g, digitImage, SceneMap.hero.baseStats[2]+"", 145, 80);
        Utils.drawColoredString(g, "智力:", 95, 71, 0xffff00);

        Utils. drawImageText( g, digitImage,SceneMap.hero.attack+"", 60, 80);
        Utils.drawColoredString(g, "攻击:", 5, 71, 0xffff00);

        Utils. drawImageText( g, digitImage, SceneMap.hero.defense+"", 145, 105);
        Utils.drawColoredString(g, "物防:", 95, 93, 0xffff00);

        Utils. drawImageText( g, digitImage, SceneMap.hero.critRate+"", 60, 105);
        Utils.drawColoredString(g, "暴击:", 5, 93, 0xffff00);

        //已装备物品图标
        for (int i = 0; i < SceneMap.hero.equippedItems.length; i++) {
            // -1 marks an empty slot. Any other value is looked up as a type-1 item and must be
            // Equipment, whose slot picks the image.
            if (SceneMap.hero.equippedItems[i] != -1) {
                byte slot = ((Equipment)Inventory.getInstance().findItem(1,SceneMap.hero.equippedItems[i])).slot;
                Image img = itemImages[slot];
                Utils.drawImageWithMode(g, img, panelX + statusSlotRects[i][0] + 1, panelY + statusSlotRects[i][1] + 1-20, 0);
            }
        }
    }

    //重新读取全部物品列表
    private void reloadItemList() {
        // Rebuilds the item tab list from getSellableItems and keeps the cursor inside it. A
        // cursor at or past the new last index moves to it, and the page steps back one if that
        // puts it before the page start. Example: 16 items with cursor 15 on page 1 drop to 15;
        // the last index is 14, so the cursor becomes 14 and the page 0.
        itemList = null;
        itemList = Inventory.getInstance().getSellableItems();
        if (itemList!=null) {
            maxCursor=(byte)(itemList.length-1);
            if (cursorIndex>=maxCursor) {
                cursorIndex=maxCursor;
                if (cursorIndex<listPage*ITEMS_PER_PAGE) {
                    listPage--;
                    if (listPage<0)    listPage=0;
                }
            }
            showItemTip(Inventory.getInstance().getItemAt(cursorIndex),tipRect[2],tipRect[3]);
        }
    }

    //按装备位读取可换装备列表
    private void loadItemListByType(int type) {
        // Maps the equip slot to the category requested from Inventory: slot 0 asks for 2, 1 for
        // 1, 2 for 4, 3 for 0 and 4 for 3. This table is the inverse of the item-slot to
        // equip-slot table used when equipping in handleSubMenuKey and handleShopKey.
        int category=0;
        switch(type)    {
            case 0:
                category=2;
                break;
            case 1:
                category=1;
                break;
            case 2:
                category=4;
                break;
            case 3:
                category=0;
                break;
            case 4:
                category=3;
                break;
            default:
                break;
            }

        itemList = null;
        itemList = Inventory.getInstance().getItemsByType(category);
        if (itemList!=null){
            maxCursor=(byte)(itemList.length-1);
            // An empty list keeps maxCursor at 0 rather than -1, and the tip is built from the
            // entry under the clamped cursor.
            if(maxCursor<0){
                maxCursor=0;
            }
            if (cursorIndex>=maxCursor){
                cursorIndex=maxCursor;
                if (cursorIndex<listPage*ITEMS_PER_PAGE){
                    listPage--;
                    if(listPage<0){
                        listPage=0;
                    }
                }
            }
            short[] record=getItemData(itemList[cursorIndex]);
            showItemTip(Inventory.getInstance().findItem(record[0],record[1]),tipRect[2],tipRect[3]);
        }
    }

    //物品面板
    private void drawItemPanel(Graphics g) {
        // Same grid as the shop, but 30 pixels apart from panel offset (15, 48), with each entry's
        // count from record[2] drawn 15 pixels below its icon. State 1 frames the cursor cell in
        // yellow; state 2 adds the buttons in selectedActions.
        int gap = 30;    // 间隔
        int sx = panelX + 15;
        int sy = panelY + 48;
        g.setColor(0xffff00);
        g.drawString("金钱", 5,5,0);
        Utils. drawImageText( g, digitImage, Inventory.getInstance().gold+"", 66, 10);
        if (tipBox!=null) {
            tipBox.draw(g,tipRect[0]+panelX,tipRect[1]+panelY);
        }

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                g.setColor(0xffffff);
                g.drawRoundRect(sx + i * 30, sy + j * 30, 25, 25, 5, 5);
            }
        }
        g.setColor(0xffffff);
        g.drawRoundRect(8,140 ,160, 50, 5, 5);    //物品描述框
        if (itemList!=null) {
            for (int i=listPage*ITEMS_PER_PAGE;i<(((listPage+1)*ITEMS_PER_PAGE)<=itemList.length?((listPage+1)*ITEMS_PER_PAGE):itemList.length);i++) {
                int y = (i-listPage*ITEMS_PER_PAGE) / 5;
                int x = (i-listPage*ITEMS_PER_PAGE) % 5;
                short[] record = getItemData(itemList[i]);
                // 绘制图标
                if (record[0] == 0) {
                    Utils.drawImageWithMode(g, iconSheet, sx + x * gap, sy + y * gap, 0);
                } else if (record[0] == 1) {
	                byte slot = ((Equipment)Inventory.getInstance().findItem(record[0], record[1])).slot;
	                Utils.drawImageWithMode(g, itemImages[slot], sx + x * gap, sy + y * gap, 0);
                }
                //数量
                Utils.drawImageText(g, digitImage, record[2]+"", sx + x * gap, sy + y * gap + 15);
                switch (menuState) {
                    case 1:
                        if (i== cursorIndex) {
                            g.setColor(0xFFFF00);
                            g.drawRoundRect(sx + (cursorIndex-listPage*ITEMS_PER_PAGE) % 5 * gap - 1,sy + (cursorIndex-listPage*ITEMS_PER_PAGE) / 5 * gap - 1, 27, 27, 5, 5);
                        }
                        break;
                    case 2:   //操作面板
                        for (int k = 0; k < selectedActions.length; k++) {
                            drawLabeledButton(g,itemActionNames[selectedActions[k]],actionRects[selectedActions[k]][0],
                                    actionRects[selectedActions[k]][1],
                                    actionRects[selectedActions[k]][2],
                                    actionRects[selectedActions[k]][3]);
                            if (actionCursor == k) {
                                g.drawImage(cursorImage, actionRects[selectedActions[k]][0] + actionRects[selectedActions[k]][2] * 4 / 5,actionRects[selectedActions[k]][1] + actionRects[selectedActions[k]][3] / 2,0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //获取物品记录（类型，ID，数量）
    private short[] getItemData(int i) {
        // Returns {type, id, count} for an itemList entry; types 0 and 1 decide both the icon and
        // the offered actions.
        return Inventory.getInstance().getItemRecord(i);
    }

    /** 读取进度界面 */
    public void drawHudStats(Graphics g) {
        // Fills a progress bar progress * (screenWidth - 28) / total pixels wide; 30 of 120 on a
        // 240-wide screen gives 30 * 212 / 120 = 53. Multiplying first keeps small progress values
        // from vanishing in integer division, and total must not be 0.
        g.setColor(0x0);
        g.fillRect(0, 0, Catalog.screenWidth, Catalog.screenHeight);
        g.setColor(0xffffff);
        g.drawRect(13, Catalog.screenHeight - 40+6, Catalog.screenWidth - 28, 7);
        g.setColor(0xFE7A04);
        g.fillRect(14, Catalog.screenHeight - 40+7, GameHandler.reader.getProgress() * (Catalog.screenWidth - 28) / GameHandler.reader.getTotal(), 6);
        if (panel != null) {
            panel.draw(g, 15, Catalog.screenHeight / 3);
        }
    }

    public void drawHpBar(Graphics g) {
        Utils.drawColoredString(g, "hp:", 3, 5 + 2 * Catalog.lineHeight, 0xff0000);
        Utils. drawImageText( g, digitImage, SceneMap.hero.hp+"", 30, 5+2* Catalog.lineHeight+5);
        Utils.drawColoredString(g, "mp:", 3, 4 + Catalog.lineHeight, 0x00ffff);
        Utils. drawImageText( g, digitImage, SceneMap.hero.mana+"", 30, 4+ Catalog.lineHeight+5);
        Utils.drawColoredString(g, "LV:" + SceneMap.hero.level, 3, 3, 0xffff00);
    }

    private void openGameMenu() {
        // Resets the panel depth before the tab chooser on screen 43 opens, so it starts on the
        // tabs themselves.
        menuState = 0;
        controller.setScreen((short)43);
    }

    public void returnToMain() {
        // Does nothing while an auto-exit countdown is pending; otherwise it flushes the save
        // manager and returns to screen 14.
        if (autoExitLimit == 0) {
            autoExitTimer = 0;
            controller.saveManager.flush();
            controller.setScreen((short)14);
        }
    }

    public void onBackKey() {
        returnToMain();
    }

    public void updateAutoExit() {
        // The timer grows by frameDelta / 8 on every call, even with no limit set, and only the
        // trigger and returnToMain reset it. A limit set later therefore fires at once unless the
        // timer was reset first. Example: with a limit of 100 and a step of 10 from a reset timer,
        // it fires on the tenth call.
        autoExitTimer += Constants.frameDelta / 8;
        if (autoExitLimit > 0 && autoExitTimer >= autoExitLimit) {
            autoExitLimit = 0;
            autoExitTimer = 0;
            controller.saveManager.flush();
            controller.setScreen((short)14);
        }
    }

	public void drawSplash(Graphics g) {
        // Restores the previous color after filling black and drawing splashPanel, which must be
        // set.
        int oldColor = g.getColor();
        g.setColor(0x000000);
        g.fillRect(0,0,Catalog.screenWidth,Catalog.screenHeight);
        splashPanel.draw(g, 10, (Catalog.screenHeight - splashPanel.getHeight()) / 2);
        g.setColor(oldColor);
    }

	private void handleTitleKey(int keyCode) {
		// Only star reacts here, moving to screen 40.
		if (InputManager.matchStar(keyCode,true)) {
			controller.setScreen((short)40);
		}
	}

    private void handleReturnKey(int keyCode) {
        // Leaves for previousScreen on star or pound, as long as the same key code does not also
        // match FireKey or KeyTwo.
        if (!InputManager.matchFireKey(keyCode,true) && !InputManager.matchKeyTwo(keyCode,true)
                && (InputManager.matchStar(keyCode,true) || InputManager.matchKeyPound(keyCode,true))) {
            controller.setScreen(controller.previousScreen);
        }
    }

    //帮助翻页
    private void handleHelpKey(int keyCode) {
        // Star shows the next page, wrapping to 0 after page helpPageCount; pound returns to the
        // previous screen.
        if (InputManager.matchStar(keyCode,true)) {
            helpPage++;
            if (helpPage > helpPageCount) {
                helpPage = 0;
            }
        } else if (InputManager.matchKeyPound(keyCode,true)) {
            controller.setScreen(controller.previousScreen);
        }
    }

    //关于翻页
    private void handleAboutKey(int keyCode) {
        if (InputManager.matchStar(keyCode,true)) {
            aboutPage++;
            // The page equal to aboutPageCount is still shown before wrapping. It is the last page,
            // holding the remaining lines, drawn by drawAboutPanel.
            if (aboutPage > aboutPageCount) {
                aboutPage = 0;
            }
        } else if (InputManager.matchKeyPound(keyCode,true)) {
            controller.setScreen(controller.previousScreen);
        }
    }

    private void handleExitKey(int keyCode) {
        // Star clears the midlet's run flag; pound goes back to the previous screen.
        if(InputManager.matchStar(keyCode,true))    {
		    DBAgameMidlet.instance.bRunning = false;
        }
        else if(InputManager.matchKeyPound(keyCode,true))    {
			controller.setScreen(controller.previousScreen);
		}
	}

    //继续游戏（读档）
    private void handleStatusKey(int keyCode) {
        // Two levels: first the slot cursor moves over slots 0 to 2; then, for a slot whose
        // menuEnabled flag is set, five or star opens the buttons {0, 2}. A slot without the flag
        // opens nothing here.
        if (!actionMode) {
            if (InputManager.matchKeyTwo(keyCode,true)) {
                controller.menuCursor--;
                if (controller.menuCursor < 0) {
                    controller.menuCursor = 0;
                }
            } else if (InputManager.matchFireKey(keyCode,true)) {
                controller.menuCursor++;
                if (controller.menuCursor > 2) {
                    controller.menuCursor = 2;
                }
            }
        } else {
            if (actionList == null) {
                try {
                    throw new Exception("存档操作为空");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (InputManager.matchKeyTwo(keyCode,true)) {
                actionCursor--;
                if (actionCursor < 0) {
                    actionCursor = 0;
                }
            } else if (InputManager.matchFireKey(keyCode,true)) {
                actionCursor++;
                if (actionCursor > (actionList.length - 1)) {
                    actionCursor = (byte)(actionList.length - 1);
                }
            }
        }
        if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
            if (InputManager.matchKeyPound(keyCode,true)) {
                if (actionMode) {     //操作列表展开时只收起
                    resetActionCursor();
                    actionMode = false;
                } else {
                    controller.setScreen(controller.previousScreen);
                }
            }
        } else if (!actionMode) {
            //只有已有存档才可展开操作列表
            if (controller.menuEnabled[controller.menuCursor])    {
                controller.selectedMenu = controller.menuCursor;
                this.actionList = null;
                actionList = new byte[] {0, 2};
                actionMode = true;
            }
        } else {
            controller.selectedMenu = controller.menuCursor;
            // Code 0 on a slot with menuEnabled set calls clearState and stays on this screen;
            // otherwise it goes to screen 33. Codes 1 and 2 call reloadItems, and code 1 then
            // moves to screen 33. In every case the buttons close and actionCursor resets.
            switch (actionList[actionCursor]) {
                case 0:    //进入存档
                    if (controller.menuEnabled[controller.selectedMenu]) {
                        controller.clearState();
                        break;
                    }
                    controller.setScreen((short)33);
                    break;
                case 1:    //覆盖存档
                    controller.reloadItems();
                    controller.setScreen((short)33);
                    break;
                case 2:    //删除记录
                    controller.reloadItems();
                    break;
                default:
                    break;
            }
            resetActionCursor();
            actionMode = false;
        }
    }

    //开始游戏（选择存档位）
    private void handleEquipKey(int keyCode) {
        // Same two-level slot picker as handleStatusKey, but every slot opens a single button:
        // overwrite, code 1, for a slot with menuEnabled set, and enter, code 0, for one without.
        // Pound at the top level also resets menuCursor to 0.
        if (!actionMode) {
            if (InputManager.matchKeyTwo(keyCode,true)) {
                controller.menuCursor--;
                if (controller.menuCursor < 0) {
                    controller.menuCursor = 0;
                }
            } else if (InputManager.matchFireKey(keyCode,true)) {
                controller.menuCursor++;
                if (controller.menuCursor > 2) {
                    controller.menuCursor = 2;
                }
            }
        } else {
            if (actionList == null) {
                try {
                    throw new Exception("存档操作为空");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (InputManager.matchKeyTwo(keyCode,true)) {
                actionCursor--;
                if (actionCursor < 0) {
                    actionCursor = 0;
                }
            } else if (InputManager.matchFireKey(keyCode,true)) {
                actionCursor++;
                if (actionCursor > (actionList.length - 1)) {
                    actionCursor = (byte)(actionList.length - 1);
                }
            }
        }
        if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
            if (InputManager.matchKeyPound(keyCode,true)) {
                if (actionMode) {
                    resetActionCursor();
                    actionMode = false;
                } else {
                    controller.menuCursor = 0;
                    controller.setScreen(controller.previousScreen);
                }
            }
        } else if (!actionMode) {
            if (controller.menuEnabled[controller.menuCursor]) {
                controller.selectedMenu = controller.menuCursor;
                actionList = null;
                actionList = new byte[] {1};
            } else {     //存档不存在
                controller.selectedMenu = controller.menuCursor;
                actionList = null;
                actionList = new byte[] {0};
            }
            actionMode = true;
        } else {
            controller.selectedMenu = controller.menuCursor;
            // Code 0 first calls clearState when the slot flag is set; both code 0 and code 1 then
            // move to screen 33, while code 2 only reloads.
            switch (actionList[actionCursor]) {
                case 0:
                    if (controller.menuEnabled[controller.selectedMenu]) {
                        controller.clearState();
                    }
                    controller.setScreen((short)33);
                    break;
                case 1:
                    controller.reloadItems();
                    controller.setScreen((short)33);
                    break;
                case 2:
                    controller.reloadItems();
                    break;
                default:
                    break;
            }
            resetActionCursor();
            actionMode = false;
        }
    }

    //游戏中按键
    private void handleGameKey(int keyCode) {
        // Ignored until the save manager is ready and the map is unlocked. The four move keys
        // request codes 4 to 7 with action 1 and mark the hero moving. Key five either requests
        // action 5 in the current facing with chainCast set, or, while playerName is set, submits
        // it once and clears it. The key is then passed to handleMenuKey for skills.
        if (controller.saveManager.isReady() && !SceneMap.getInstance().locked) {
            if ( InputManager.matchKeyTwo(keyCode,false) ) {
                SceneMap.hero.requestMove((byte) 4, (byte) 1);
                SceneMap.hero.moving = true;
                SceneMap.hero.chainCast = false;
            } else if (InputManager.matchFireKey(keyCode,false)) {
                SceneMap.hero.requestMove((byte) 5, (byte) 1);
                SceneMap.hero.moving = true;
                SceneMap.hero.chainCast = false;
            } else if (InputManager.matchKeyFour(keyCode,false)) {
                SceneMap.hero.requestMove((byte) 6, (byte) 1);
                SceneMap.hero.moving = true;
                SceneMap.hero.chainCast = false;
            } else if (InputManager.matchKeySix(keyCode,false)) {
                SceneMap.hero.requestMove((byte) 7, (byte) 1);
                SceneMap.hero.moving = true;
                SceneMap.hero.chainCast = false;
            } else if (InputManager.matchKeyFive(keyCode,false)) {
                //攻击或提交
                if (GameHandler.getInstance().playerName==null) {
                    SceneMap.hero.requestMove(SceneMap.hero.facing, (byte) 5);
                    SceneMap.hero.moving = false;
                    SceneMap.hero.chainCast = true;
                } else if (InputManager.matchKeyFive(keyCode,true)) {
                    GameHandler.reader.submitPlayerName(GameHandler.getInstance().playerName);
                    GameHandler.getInstance().playerName=null;
                }
            }
            handleMenuKey(keyCode);
        }
    }

    //设置菜单中的保存游戏
    private void handleSkillKey(int keyCode) {
        // Save slots inside the settings tab: a slot with menuEnabled set offers overwrite and
        // delete, codes 1 and 2, and one without offers save, code 3. Saving returns to the
        // settings list at menuState 1, delete only reloads and stays, and pound at the top level
        // also returns to the list.
        if (!actionMode) {
            if (InputManager.matchKeyTwo(keyCode,true)) {
                controller.menuCursor--;
                if (controller.menuCursor < 0) {
                    controller.menuCursor = 0;
                }
            } else if (InputManager.matchFireKey(keyCode,true)) {
                controller.menuCursor++;
                if (controller.menuCursor > 2) {
                    controller.menuCursor = 2;
                }
            }
        } else {
            if (actionList == null) {
                try {
                    throw new Exception("存档操作为空");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (InputManager.matchKeyTwo(keyCode,true)) {
                actionCursor--;
                if (actionCursor < 0) {
                    actionCursor = 0;
                }
            } else if (InputManager.matchFireKey(keyCode,true)) {
                actionCursor++;
                if (actionCursor > (actionList.length - 1)) {
                    actionCursor = (byte)(actionList.length - 1);
                }
            }
        }
        if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
            if (InputManager.matchKeyPound(keyCode,true)) {
                if (actionMode) {
                    resetActionCursor();
                    actionMode = false;
                } else {
                    menuState = 1;
                }
            }
        } else if (!actionMode) {
            if (controller.menuEnabled[controller.menuCursor]) {
                controller.selectedMenu = controller.menuCursor;
                this.actionList = null;
                actionList = new byte[] {1, 2};
            } else {
                controller.selectedMenu = controller.menuCursor;
                actionList = null;
                actionList = new byte[] {3};
            }
            actionMode = true;
        } else {
            controller.selectedMenu = controller.menuCursor;
            switch (actionList[actionCursor]) {
                case 1:     //覆盖存档
                    controller.saveGame();
                    menuState = 1;
                    break;
                case 2:     //删除记录
                    controller.reloadItems();
                    break;
                case 3:     //保存游戏
                    controller.saveGame();
                    menuState = 1;
                    break;
                default:
                    break;
            }
            resetActionCursor();
            actionMode = false;
        }
    }

    //设置菜单中的游戏帮助翻页
    private void handleTaskKey(int keyCode) {
        // Help pages inside the settings menu. Star or fire moves to the next page and wraps to 0
        // after helpPageCount; pound goes back to the settings list.
        if (!InputManager.matchStar(keyCode,true) && !InputManager.matchFireKey(keyCode,true)) {
            if (InputManager.matchKeyPound(keyCode,true)) {
                menuState = 1;
            }
        } else {
            helpPage++;
            if (helpPage > helpPageCount) {
                helpPage = 0;
            }
        }
    }

    // 操作面板按键，已处理时返回true
    private boolean handleSubMenuKey(int keyCode) {
        // Returns true only for settings sub-screens 1 to 4, which then take the key alone. For
        // the status and item tabs it returns false even after acting, so handleShopKey goes on to
        // dispatch the same key through its navigation switch with the menuState set here. After
        // an unequip, for example, the slot is empty and the same key reaches the equip-mode
        // branch of confirmSelection.
        switch (mainMenuIndex) {
            case 0:        // 卸下装备
                {
                    if (selectedActions == null) {
                        try {
                            throw new Exception("存档状态装备为空");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
                        break;
                    }
                    // The item goes back to the inventory before the slot is cleared and stats are
                    // recalculated.
                    Inventory.getInstance().addItem(1, SceneMap.hero.equippedItems[cursorIndex], 1);
                    SceneMap.hero.equippedItems[cursorIndex] = -1;
                    SceneMap.hero.recalcStats(false);
                    menuState = 1;
                    break;
                }
            case 1:
                {
                    if (InputManager.matchKeyTwo(keyCode,true)) {
                        actionCursor--;
                        if (actionCursor < 0) {
                            actionCursor = 0;
                        }
                        break;
                    }
                    if (InputManager.matchFireKey(keyCode,true)) {
                        actionCursor++;
                        if (actionCursor > (selectedActions.length - 1)) {
                            actionCursor = (byte)(selectedActions.length - 1);
                        }
                        break;
                    }
                    if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
                        break;
                    }
                    // records holds {type, id, count} for the entry under the item cursor, read
                    // before any change is made.
                    short[] records=getItemData(itemList[cursorIndex]);
                    switch (selectedActions[actionCursor]) {
                        case 0:  //装备
                            {
                                // When the hero's level allows, the item's slot is mapped to an
                                // equip position, the old item there, if any, returns to the
                                // inventory, and one unit of the picked entry is removed. The list
                                // is reloaded either way, and a null list sends the panel back to
                                // the tab level.
                                Equipment equip=(Equipment) Inventory.getInstance().findItem(records[0],records[1]);
                                //检查等级要求
                                if (equip.requiredLevel<=SceneMap.hero.level) {
                                    byte slot=equip.slot;
                                    int slot2Equip=0;
                                    //物品部位对应的装备位
                                    switch(slot) {
                                        case 0:
                                            slot2Equip=3;
                                            break;
                                        case 1:
                                            slot2Equip=1;
                                            break;
                                        case 2:
                                            slot2Equip=0;
                                            break;
                                        case 3:
                                            slot2Equip=4;
                                            break;
                                        case 4:
                                            slot2Equip=2;
                                            break;
                                        default:
                                            break;
                                    }
                                    short old = SceneMap.hero.equippedItems[slot2Equip];
                                    SceneMap.hero.equippedItems[slot2Equip]=equip.itemId;
                                    if (old!=-1) {
                                        Inventory.getInstance().addItem(1,old,1);
                                    }
                                    Inventory.getInstance().removeItem(itemList[cursorIndex], 1);
                                    SceneMap.hero.recalcStats(false);
                                    showTip("装备成功");
                                } else {
                                    showTip("等级不够");
                                }
                                menuState = 1;
                                reloadItemList();
                                if (itemList==null) {
                                    tipBox=null;
                                    menuState = 0;
                                }
                                break;
                            }
                        case 2:    //出售
                            {
                                // Sells for half the price, rounded down: a price of 15 gives 7.
                                // Items whose half is 0 are not sold, and no tip is shown.
                                int price=Inventory.getInstance().findItem(records[0],records[1]).price/2;
                                if (price>0) {
                                    Inventory.getInstance().addGold(price);
                                    Inventory.getInstance().removeItem(itemList[cursorIndex],1);
                                    reloadItemList();
                                    menuState = 1;
                                    if (itemList==null) {
                                        tipBox=null;
                                        menuState = 0;
                                    }
                                    showTip("获得金钱  "+price);
                                }
                                break;
                            }
                        case 4:    //使用
                            // One unit is removed only when useItem accepts the item; the list is
                            // reloaded in both cases.
                            if (Inventory.getInstance().useItem(records[1])) {
                                Inventory.getInstance().removeItem(itemList[cursorIndex], 1);
                                showTip("使用药品成功");
                            }
                            reloadItemList();
                            menuState = 1;
                            if (itemList==null) {
                                tipBox=null;
                                menuState = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 4:     //设置
                switch (cursorIndex) {
                    case 1:     //保存游戏
                        handleSkillKey(keyCode);
                        return true;
                    case 2:     //游戏帮助
                        handleTaskKey(keyCode);
                        return true;
                    case 3:     //返回主菜单
                        // Star reloads the title image and resource 0, switches to screen 6 and
                        // clears menu state through resetState; pound returns to the settings
                        // list.
                        if (InputManager.matchStar(keyCode,true)) {
                            loadTitleImage();
                            controller.loadResource(Assets.resourceNames[0]);
                            controller.setScreen((short)6);
                            resetState();
                        } else if(InputManager.matchKeyPound(keyCode,true)) {
                            menuState = 1;
                        }
                        return true;
                    case 4:    //退出游戏
                        // Star clears the run flag and resets the menu indexes; pound returns to
                        // the settings list.
                        if (InputManager.matchStar(keyCode,true)) {
                            DBAgameMidlet.instance.bRunning = false;
                            menuState = 0;
                            mainMenuIndex = 0;
                        } else if(InputManager.matchKeyPound(keyCode,true)) {
                            menuState = 1;
                        }
                        return true;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    //上键
    private void handleTaskCursorUp() {
        // KeyTwo handler for menuState 1. The item tab goes back a row of five, landing on the
        // previous page's first entry when it crosses the page start. Skills and tasks step back,
        // stop at 0 and refresh the description; the settings tab wraps to maxCursor.
        switch (menuState) {
            case 1:
                switch (mainMenuIndex) {
                    case 1:
                        cursorIndex -= 5;
                        if (cursorIndex<listPage*ITEMS_PER_PAGE) {
                            listPage--;
                            if (listPage<0)    listPage=0;
                            cursorIndex=(byte)(listPage*ITEMS_PER_PAGE);
                        }
                        showItemTip(Inventory.getInstance().getItemAt(cursorIndex),tipRect[2],tipRect[3]);
                        break;
                    case 2:
                        cursorIndex--;
                        if (cursorIndex<=0)    cursorIndex=0;
                        showTipBox(SceneMap.hero.describeSkill(cursorIndex),skillRects[3][2],skillRects[3][3]);
                        break;
                    case 3:
                        cursorIndex--;
                        if (cursorIndex<=0)    cursorIndex=0;
                        showTipBox(taskList[cursorIndex].getDescription(),taskRects[2][2],taskRects[2][3]);
                        break;
                    case 4:
                        cursorIndex--;
                        if (cursorIndex<0) {
                            cursorIndex=maxCursor;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //下键，空闲状态时进入当前面板
    private void advanceCursor() {
        // FireKey handler. In state 0 it enters the tab as confirmSelection does, except that the
        // item tab keeps the current itemList instead of reloading it. In state 1 it moves
        // forward: items by a row with the same page rules as the shop, skills and tasks by one
        // clamped at maxCursor, and settings by one, wrapping to 0.
        switch (menuState) {
            case 0:
                switch (mainMenuIndex) {
                    case 0:
                        cursorIndex = 0;
                        maxCursor = 4;
                        menuState = 1;
                        break;
                    case 1:
                        cursorIndex = 0;
                        listPage = 0;
                        if (itemList != null) {
                            short[] records = getItemData(itemList[cursorIndex]);
                            showItemTip(Inventory.getInstance().findItem(records[0], records[1]), tipRect[2], tipRect[3]);
                            menuState = 1;
                            break;
                        }
                        showTip("无物品");
                        break;
                    case 2:
                        cursorIndex = 0;
                        showTipBox(SceneMap.hero.describeSkill(cursorIndex), skillRects[3][2], skillRects[3][3]);
                        maxCursor = (byte)(SceneMap.hero.skillLevels.length - 1);
                        menuState = 1;
                        break;
                    case 3:
                        taskList = QuestLog.getInstance().getActiveQuests();
                        if (taskList != null) {
                            cursorIndex = 0;
                            maxCursor = (byte)(taskList.length - 1);
                            showTipBox(taskList[cursorIndex].getDescription(), taskRects[2][2], taskRects[2][3]);
                            menuState = 1;
                        }
                        break;
                    case 4:
                        cursorIndex = 0;
                        maxCursor = 4;
                        menuState = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (mainMenuIndex) {
                    case 1:
                        cursorIndex += 5;
                        if (cursorIndex>=maxCursor) {
                            cursorIndex=maxCursor;
                            if (cursorIndex>=(listPage+1)*ITEMS_PER_PAGE) {
                                listPage++;
                            }
                        } else if (cursorIndex>=(listPage+1)*ITEMS_PER_PAGE) {
                            cursorIndex=(byte)((listPage+1)*ITEMS_PER_PAGE);
                            listPage++;
                        }
                        showItemTip(Inventory.getInstance().getItemAt(cursorIndex),tipRect[2],tipRect[3]);
                        break;
                    case 2:
                        cursorIndex++;
                        if (cursorIndex > maxCursor) {
                            cursorIndex = maxCursor;
                        }
                        showTipBox(SceneMap.hero.describeSkill(cursorIndex), skillRects[3][2], skillRects[3][3]);
                        break;
                    case 3:
                        cursorIndex++;
                        if (cursorIndex > maxCursor) {
                            cursorIndex = maxCursor;
                        }
                        showTipBox(taskList[cursorIndex].getDescription(), taskRects[2][2], taskRects[2][3]);
                        break;
                    case 4:
                        cursorIndex++;
                        if (cursorIndex > maxCursor) {
                            cursorIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //左键
    private void moveItemCursorUp() {
        // KeyFour handler for state 1: the status slots step back with wraparound, items step back
        // one, and the settings tab steps forward, wrapping to 0.
        switch (menuState) {
            case 1:
                switch (mainMenuIndex) {
                    case 0:
                        cursorIndex--;
                        if (cursorIndex<0) {
                            cursorIndex=maxCursor;
                        }
                        return;
                    case 1:
                        cursorIndex--;
                        if (cursorIndex<listPage*ITEMS_PER_PAGE)    {
                            listPage--;
                            if (listPage<0)    listPage=0;
                            cursorIndex=(byte)(listPage*ITEMS_PER_PAGE);
                        }
                        showItemTip(Inventory.getInstance().getItemAt(cursorIndex),tipRect[2],tipRect[3]);
                        return;
                    case 4:
                        cursorIndex++;
                        if (cursorIndex>maxCursor) {
                            cursorIndex=0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    //右键
    private void moveCursorDown() {
        // KeySix handler for state 1: the status slots step forward with wraparound, and items
        // step forward one, moving to the next page's first entry at the page end.
        switch (menuState) {
            case 1:
                switch (mainMenuIndex) {
                    case 0:
                        cursorIndex++;
                        if (cursorIndex>maxCursor) {
                            cursorIndex=0;
                        }
                        return;
                    case 1:
                        cursorIndex++;
                        if (cursorIndex>=maxCursor) {
                            cursorIndex=maxCursor;
                            if (cursorIndex>=(listPage+1)*ITEMS_PER_PAGE) {
                                listPage++;
                            }
                        }
                        else if (cursorIndex>=(listPage+1)*ITEMS_PER_PAGE) {
                            cursorIndex=(byte)((listPage+1)*ITEMS_PER_PAGE);
                            listPage++;
                        }
                        showItemTip(Inventory.getInstance().getItemAt(cursorIndex),tipRect[2],tipRect[3]);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    //确认键
    private void confirmSelection() {
        // State 0 enters the tab and sets maxCursor for it; the item tab reloads its list first
        // and stays in state 0 with a tip when there is nothing. State 1 acts on the cursor: an
        // empty equip slot opens equip mode, a filled one the unequip button, an item its two
        // actions by type, a skill an upgrade, and a settings row its sub-screen.
        switch (menuState) {
            case 0:
                switch (mainMenuIndex) {
                    case 0:
                        cursorIndex = 0;
                        maxCursor = 4;
                        menuState = 1;
                        break;
                    case 1:
                        reloadItemList();
                        cursorIndex = 0;
                        listPage = 0;
                        if (itemList != null) {
                            short[] records = getItemData(itemList[cursorIndex]);
                            showItemTip(Inventory.getInstance().findItem(records[0], records[1]), tipRect[2], tipRect[3]);
                            menuState = 1;
                            break;
                        }
                        showTip("无物品");
                        break;
                    case 2:
                        cursorIndex = 0;
                        showTipBox(SceneMap.hero.describeSkill(cursorIndex), skillRects[3][2], skillRects[3][3]);
                        maxCursor = (byte)(SceneMap.hero.skillLevels.length - 1);
                        menuState = 1;
                        break;
                    case 3:
                        taskList = QuestLog.getInstance().getActiveQuests();
                        if (taskList != null) {
                            cursorIndex = 0;
                            maxCursor = (byte)(taskList.length - 1);
                            showTipBox(taskList[cursorIndex].getDescription(), taskRects[2][2], taskRects[2][3]);
                            menuState = 1;
                        }
                        break;
                    case 4:
                        cursorIndex = 0;
                        maxCursor = 4;
                        menuState = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (mainMenuIndex) {
                    case 0:
                        //空装备位进入换装模式，否则显示卸载
                        if (SceneMap.hero.equippedItems[cursorIndex] == -1) {
                            // savedIndex keeps the slot, so loadItemListByType and the way back
                            // out of equip mode both know it; with no candidates the cursor
                            // returns to it and equip mode is not entered.
                            savedIndex = cursorIndex;
                            cursorIndex = 0;
                            loadItemListByType(savedIndex);
                            if (itemList != null) {
                                SceneMap.hero.recalcStats(false);
                                cursorIndex = 0;
                                equipMode = true;
                                break;
                            }
                            showTip("无可换装备");
                            showTip("无可换装备");
                            cursorIndex = savedIndex;
                            break;
                        }
                        selectedActions = null;
                        selectedActions = new byte[] {1};
                        menuState = 2;
                        break;
                    case 1:
                        if (itemList.length > 0) {
                            short[] records = getItemData(itemList[cursorIndex]);
                            if (records[0] == 0) {
                                selectedActions = null;
                                selectedActions = new byte[] {4, 2};
                                menuState = 2;
                            } else if (records[0] == 1) {
                                selectedActions = null;
                                selectedActions = new byte[] {0, 2};
                                menuState = 2;
                            }
                        }
                        break;
                    case 2:
                        // The result of upgradeSkill picks the tip: 0 success, 1 level too low, 2
                        // not enough gold, 3 already at maximum.
                        switch (SceneMap.hero.upgradeSkill(cursorIndex)) {
                            case 0:
                                showTip("提升技能成功");
                                break;
                            case 1:
                                showTip("人物等级不够");
                                break;
                            case 2:
                                showTip("金钱不够");
                                break;
                            case 3:
                                showTip("技能已是最大等级");
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (cursorIndex) {
                            // Resume clears the tab indexes and returns to screen 14. Rows 1 to 4
                            // open their sub-screens in state 2, which drawCurrentScreen draws and
                            // handleSubMenuKey keys.
                            case 0:     //继续游戏
                                cursorIndex = 0;
                                mainMenuIndex = 0;
                                menuState = 0;
                                controller.setScreen((short)14);
                                break;
                            case 1:
                                menuState = 2;
                                break;
                            case 2:
                                menuState = 2;
                                break;
                            case 3:
                                menuState = 2;
                                break;
                            case 4:
                                menuState = 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    //取消键
    private void cancelSelection() {
        // From state 0 the tab index also resets, while from state 1 it is kept, so mainMenuIndex
        // still names the panel that was open; state 2 steps back to 1.
        switch (menuState) {
            case 0:
                mainMenuIndex = 0;
                cursorIndex = 0;
                scrollIndex = 0;
                menuState = 0;
                controller.setScreen(controller.previousScreen);
                break;
            case 1:
                tipBox = null;
                cursorIndex = 0;
                scrollIndex = 0;
                menuState = 0;
                controller.setScreen(controller.previousScreen);
                break;
            case 2:
                scrollIndex = 0;
                menuState = 1;
                break;
            default:
                break;
         }
    }

    //系统菜单按键处理
    private void handleShopKey(int keyCode) {
        // Key handler for screen 22, the open tab. Equip mode takes every key; otherwise, in state
        // 2, handleSubMenuKey gets the key first. Then KeyTwo, FireKey, KeyFour and KeySix go to
        // the four cursor methods, five or star to confirmSelection, and pound to cancelSelection.
        if (equipMode) {
            // records is read for the current cursor before any move, so a confirm press equips
            // that entry; each move reads it again for the tip.
            short[] records=getItemData(itemList[cursorIndex]);
            if (InputManager.matchKeyTwo(keyCode,true)) {
                cursorIndex -= 5;
                if (cursorIndex<listPage*ITEMS_PER_PAGE) {
                    listPage--;
                    if (listPage<0)    listPage=0;
                    cursorIndex=(byte)(listPage*ITEMS_PER_PAGE);
                }
                records=getItemData(itemList[cursorIndex]);
                showItemTip(Inventory.getInstance().findItem(records[0],records[1]),tipRect[2],tipRect[3]);
            }
            else if(InputManager.matchFireKey(keyCode,true))    {
                cursorIndex += 5;
                // Unlike the item tab, clamping at maxCursor here never turns the page.
                if (cursorIndex>=maxCursor) {
                    cursorIndex=maxCursor;
                }
                else if(cursorIndex>=(listPage+1)*ITEMS_PER_PAGE)
                {
                    cursorIndex=(byte)((listPage+1)*ITEMS_PER_PAGE);
                    listPage++;
                }
                records=getItemData(itemList[cursorIndex]);
                showItemTip(Inventory.getInstance().findItem(records[0],records[1]),tipRect[2],tipRect[3]);
            }
            else if(InputManager.matchKeyFour(keyCode,true))    {
                cursorIndex--;
                if (cursorIndex<listPage*ITEMS_PER_PAGE) {
                    listPage--;
                    if (listPage<0)    listPage=0;
                    cursorIndex=(byte)(listPage*ITEMS_PER_PAGE);
                }
                records=getItemData(itemList[cursorIndex]);
                showItemTip(Inventory.getInstance().findItem(records[0],records[1]),tipRect[2],tipRect[3]);
            }
            else if(InputManager.matchKeySix(keyCode,true))    {
                cursorIndex++;
                if (cursorIndex>=maxCursor) {
                    cursorIndex=maxCursor;
                }
                else    if(cursorIndex>=(listPage+1)*ITEMS_PER_PAGE)    {
                    cursorIndex=(byte)((listPage+1)*ITEMS_PER_PAGE);
                    listPage++;
                }
                records=getItemData(itemList[cursorIndex]);
                showItemTip(Inventory.getInstance().findItem(records[0],records[1]),tipRect[2],tipRect[3]);
            }
            else if(!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true))    {
                // Pound leaves equip mode back on the picked slot, with the cursor range of the
                // five equip slots.
                if (InputManager.matchKeyPound(keyCode,true)) {
                    cursorIndex = savedIndex;
                    maxCursor = 4;
                    menuState = 1;
                    equipMode = false;
                }
            }
            else {
                Equipment equip=(Equipment) Inventory.getInstance().findItem(records[0],records[1]);
                if (equip.requiredLevel<=SceneMap.hero.level) {
                    byte slot=equip.slot;
                    int slot2Equip=0;
                    switch(slot) {
                        case 0:
                            slot2Equip=3;
                            break;
                        case 1:
                            slot2Equip=1;
                            break;
                        case 2:
                            slot2Equip=0;
                            break;
                        case 3:
                            slot2Equip=4;
                            break;
                        case 4:
                            slot2Equip=2;
                            break;
                        default:
                            break;
                    }
                    short old = SceneMap.hero.equippedItems[slot2Equip];
                    SceneMap.hero.equippedItems[slot2Equip]=equip.itemId;
                    if (old!=-1) {
                        Inventory.getInstance().addItem(1,old,1);
                    }
                    Inventory.getInstance().removeItem(itemList[cursorIndex], 1);
                    // The candidate list is reloaded for the same slot; when it comes back null,
                    // equip mode ends on that slot.
                    loadItemListByType(savedIndex);
                    if (itemList==null) {
                        cursorIndex = savedIndex;
                        menuState = 1;
                        maxCursor = 4;
                        tipBox = null;
                        equipMode = false;
                    }
                    SceneMap.hero.recalcStats(false);
                    showTip("装备成功");
                } else {
                    showTip("等级不够");
                }
            }
            return;
        }
        switch (menuState) {
            case 2:
                if (handleSubMenuKey(keyCode)) {
                    return;
                }
                break;
            default:
                break;
        }
        if (InputManager.matchKeyTwo(keyCode,true)) {
            handleTaskCursorUp();
        } else if (InputManager.matchFireKey(keyCode,true)) {
            advanceCursor();
        } else if (InputManager.matchKeyFour(keyCode,true)) {
            moveItemCursorUp();
        } else if (InputManager.matchKeySix(keyCode,true)) {
            moveCursorDown();
        } else if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
            if (InputManager.matchKeyPound(keyCode,true)) {
                cancelSelection();
            }
        } else {
            confirmSelection();
        }
    }

    public void handleKey(int keyCode) {
        // Main key dispatch on controller.screenId. Every key first clears the hero's moving and
        // chainCast flags, and while pendingName is set, key code 10 submits it before any screen
        // sees the key.
        if(SceneMap.hero!=null) {
            SceneMap.hero.chainCast = false;
            SceneMap.hero.moving = false;
        }
        if (GameHandler.getInstance().pendingName!=null && keyCode==10) {
        	GameHandler.getInstance().submitPlayName();
            return;
        }
        switch (controller.screenId)    {
            case 1:
                handleHelpKey(keyCode);
                break;
            case 2:
                handleAboutKey(keyCode);
                break;
            case 3:
                handleReturnKey(keyCode);
                break;
            case 5:
                handleTitleKey(keyCode);
                break;
            case 6:
                handleSplashKey(keyCode);
                break;
            case 9:
                handleStatusKey(keyCode);
                break;
            case 14:
                // Star on screen 14 stops the hero's actions and opens the tab chooser.
                if (InputManager.matchStar(keyCode,true)) {
                    SceneMap.hero.chainCast = false;
                    SceneMap.hero.moving = false;
                    SceneMap.hero.stopActions();
                    openGameMenu();
                }
                break;
            case 22:
                handleShopKey(keyCode);
                break;
            case 32:
                onBackKey();
                break;
            case 34:
                // Five or star on screen 34 goes to screen 6; screen 39 goes there on any key.
                if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
                    break;
                }
                controller.setScreen((short)6);
                break;
            case 35:
                handleEquipKey(keyCode);
                break;
            case 37:
                handleExitKey(keyCode);
                break;
            // Pound restores hp, calls revive and returns to screen 14; star reloads the title
            // image and goes to screen 6.
            case 38:
                //原地复活
                if (InputManager.matchKeyPound(keyCode,true))    {
                    gameOverTimer = 0;
                    SceneMap.hero.restoreHp();
                    SceneMap.hero.revive(30,true);
                    controller.setScreen((short)14);
                    break;
                }
                //返回主菜单
                if (InputManager.matchStar(keyCode,true))  {
                    gameOverTimer = 0;
                    loadTitleImage();
                    controller.setScreen((short)6);
                }
                break;
            case 39:
                controller.setScreen((short)6);
                break;
            case 41:
                if (InputManager.matchStar(keyCode,true)) {
                    GameCanvas.exiting = true;
                    DBAgameMidlet.instance.bRunning = false;
                    break;
                }
                if (InputManager.matchKeyPound(keyCode,true)) {
                    controller.setScreen(controller.previousScreen);
                }
                break;
            // On screen 42 both star and pound clear the run flag and differ only in the value
            // given to GameCanvas.exiting.
            case 42:
                if (InputManager.matchStar(keyCode,true))    {
                    GameCanvas.exiting = true;
                    DBAgameMidlet.instance.bRunning = false;
                    break;
                }
                if (InputManager.matchKeyPound(keyCode,true)) {
                    GameCanvas.exiting = false;
                    DBAgameMidlet.instance.bRunning = false;
                }
                break;
            case 43:    //状态菜单
                // Screen 43 is the tab chooser over mainMenuIndex: 0 status, 1 items, 2 skills, 3
                // tasks, 4 settings. menuState is zeroed on every key, so confirmSelection always
                // takes its enter-the-tab branch before the switch to screen 22. KeyTwo and
                // FireKey cycle the five tabs, and pound resumes on screen 14 with the indexes
                // cleared.
                menuState = 0;
                if (InputManager.matchKeyTwo(keyCode,true)) {
                    mainMenuIndex--;
                    if (mainMenuIndex < 0) {
                        mainMenuIndex = 4;
                    }
                    break;
                }
                if (InputManager.matchFireKey(keyCode,true)) {
                    mainMenuIndex++;
                    if (mainMenuIndex > 4) {
                        mainMenuIndex = 0;
                    }
                    break;
                }
                if (!InputManager.matchKeyFive(keyCode,true) && !InputManager.matchStar(keyCode,true)) {
                    if (InputManager.matchKeyPound(keyCode,true)) {
                        mainMenuIndex = 0;
                        cursorIndex = 0;
                        scrollIndex = 0;
                        menuState = 0;
                        controller.setScreen((short)14);
                    }
                    break;
                }
                confirmSelection();
                controller.setScreen((short)22);
                break;
            default:
                break;
            }
    }

    // 软键按钮：确定、取消在左右下角，下一页在左下角
    public void drawButton(String label, Graphics g) {
        // Confirm and menu go at the bottom-left and cancel at the bottom-right, in a 40 by 20
        // box; next page goes at the bottom-left in a 60 by 20 box. Any other label draws nothing.
        // Text is centered assuming two characters, or three for next page, at Catalog.charWidth
        // each.
        boolean known = false;
        int x = 0;
        int y = 0;
        if (label.equals("菜单")) {
            x = 0;
            y = Catalog.screenHeight - 20;
            known = true;
        } else if (label.equals("确定")) {
            x = 0;
            y = Catalog.screenHeight - 20;
            known = true;
        } else if (label.equals("取消")) {
            x = Catalog.screenWidth - 40;
            y = Catalog.screenHeight - 20;
            known = true;
        } else if (label.equals("下一页")) {
            x = 0;
            y = Catalog.screenHeight - 20;
            known = true;
        }
        if (!label.equals("确定") && !label.equals("菜单") && !label.equals("取消")
                && !label.equals("系统")) {
            if (label.equals("下一页") && known) {
                g.setColor(0x695216);
                g.fillRoundRect(x, y, 60, 20, 8, 8);
                g.drawRoundRect(x, y, 60, 20, 8, 8);
                g.setColor(0xffff00);
                g.drawRoundRect(x - 1, y - 1, 62, 22, 8, 8);
                g.drawString(label, x + (61 - 3 * Catalog.charWidth) / 2, y + (22 - Catalog.lineHeight) / 2, 0);
            }
        } else if (known) {
            g.setColor(0x695216);
            g.fillRoundRect(x, y, 40, 20, 8, 8);
            g.drawRoundRect(x, y, 40, 20, 8, 8);
            g.setColor(0xffff00);
            g.drawRoundRect(x - 1, y - 1, 42, 22, 8, 8);
            g.drawString(label, x + (41 - 2 * Catalog.charWidth) / 2, y + (22 - Catalog.lineHeight) / 2, 0);
        }
    }

    public void handleKeyByScreen(int keyCode) {
        // Second dispatch on controller.screenId: screens 14, 16, 17 and 20 go to handleGameKey,
        // handleSpeechKey, handleStoreKey and checkAutoReturn; other screens are ignored here.
        switch (controller.screenId) {
            case 14:
                handleGameKey(keyCode);
                break;
            case 16:
                handleSpeechKey(keyCode);
                break;
            case 17:
                handleStoreKey(keyCode);
                break;
            case 20:
                checkAutoReturn();
                break;
            default:
                break;
        }
    }

    public void checkAutoReturn() {
        // Any key on screen 20 returns to screen 14 once no delay is pending, flushing the save
        // manager first.
        if (delayLimit == 0) {
            controller.saveManager.flush();
            controller.setScreen((short)14);
        }
    }

	public static void bindController() {
		controller = Constants.catalog;
	}

	/** 剧情中的跳过提示 */
    public void drawPrologueHint(Graphics g) {
        // Drawn while pendingName is set, the same condition under which handleKey takes key code
        // 10; the hint is outlined in magenta with white text on top.
        if (GameHandler.getInstance().pendingName != null) {
            String hint = "按'0'键跳过剧情";
            int color = g.getColor();
            g.setColor(0xFE00EF);
            g.drawString(hint, 0, 0, 0);
            g.drawString(hint, 0, 2, 0);
            g.drawString(hint, 2, 0, 0);
            g.drawString(hint, 2, 2, 0);
            g.setColor(0xffffff);
            g.drawString(hint, 1, 1, 0);
            g.setColor(color);
        }
    }

	/**
     * 更新对话自动播放。
     */
	public void updateAnimation() {
        // Only the automatic mode runs here: with actionDelay positive, the bubble advances once
        // each time actionTimer reaches it. Example: a delay of 30 and a step of 10 per call
        // advance it every third call. When the bubble finishes, the delay, bubble and portrait
        // are cleared and play returns to screen 14.
        actionTimer += Constants.frameDelta / 8;
        if (actionDelay > 0 && actionTimer >= actionDelay) {
            speechBubble.update();
            actionTimer = 0;
            if (speechBubble.finished) {
                actionDelay = 0;
                speechBubble = null;
                speakerPortrait = null;
                GameHandler.getInstance().checkReady();
                controller.setScreen((short)14);
            }
        }
    }

	/**
     * 绘制对话框。
     */
	public void drawSpeechBubble(Graphics g) {
        if (speechBubble != null) {
            // xIndent is charWidth + 4 rounded up to even, and half of it pads the bubble; with
            // charWidth 11 it becomes 16, and the bubble is the message height plus 16. The
            // portrait stands on the bubble's top edge, on the left for one fixed speaker name and
            // on the right otherwise, and the name box sits directly above that edge.
            int xIndent = Catalog.charWidth + 4;
            if ((xIndent &  1) != 0) ++xIndent;
            int bubbleHeight = speechBubble.getHeight() + 8 + xIndent / 2;
            int bubbleTop = Catalog.screenHeight - bubbleHeight;

            // 绘制头像
            if (speakerPortrait != null) {
            	if(speakerName.equals("萧晨")) {
                    g.drawImage(speakerPortrait, (0), (Catalog.screenHeight - speakerPortrait.getHeight() - bubbleHeight), 0);
            	} else {
                    g.drawImage(speakerPortrait, (Catalog.screenWidth - speakerPortrait.getWidth()), (Catalog.screenHeight - speakerPortrait.getHeight() - bubbleHeight), 0);
				}
            }

            Utils.drawRoundBox(g,null,null,0,Catalog.screenHeight - bubbleHeight,Catalog.screenWidth,bubbleHeight);

            // 绘制姓名
			int nameBoxWidth = Catalog.font.stringWidth(speakerName) + 2;
			Utils.drawRoundBox(g,null,null,0,bubbleTop - Catalog.lineHeight - (Catalog.lineHeight / 2),
								nameBoxWidth + 20, Catalog.lineHeight + (Catalog.lineHeight / 2));
            Utils.drawOutlinedString(g, speakerName, 10, bubbleTop - Catalog.lineHeight - (Catalog.lineHeight / 4), 0xffffff, 0, (byte)2);
            speechBubble.draw(g, 10, (bubbleTop + 4 + (Catalog.lineHeight / 2)));
        }
    }

    public void handleSpeechKey(int keyCode) {
        // Manual mode only: key five advances the text, and the finished check runs on every key,
        // so the bubble closes on the press that completes it.
        if (speechBubble != null && actionDelay == 0) {
            if(InputManager.matchKeyFive(keyCode,true) ) {
                speechBubble.advance();
            }
            if ( speechBubble.finished ) {
                speechBubble = null;
                speakerPortrait = null;
                GameHandler.getInstance().checkReady();
                controller.setScreen((short)14);
            }
        }
    }

    public void drawGrowingBox(Graphics g ) {
        // Each call before full width adds a fifth of the screen width, and the panel text appears
        // only once the box is full. Example: starting at 0 on a 240-wide screen, the widths go 0,
        // 48, 96, 144, 192, 240, and the text shows from the sixth call. A width that overshoots
        // is drawn once, then pinned to the screen width on the next call.
        Utils.drawRoundBox(g,null,null,((Catalog.screenWidth - animWidth) / 2), ((Catalog.screenHeight - panel.getHeight()) / 2) -10, animWidth, panel.getHeight() + 30);

        if (animWidth >= Catalog.screenWidth) {
            animWidth = Catalog.screenWidth;
            panel.draw(g, 10, (Catalog.screenHeight - panel.getHeight()) / 2);
        } else {
            animWidth= animWidth+ (Catalog.screenWidth / 5);
        }
    }

    public void updateGameOver() {
        // Counts toward delayLimit; on reaching it, both values are zeroed before checkAutoReturn
        // runs, so that call always returns to screen 14.
        delayTimer += Constants.frameDelta / 8;
        if (delayLimit > 0 && delayTimer >= delayLimit)    {
            delayTimer = 0;
            delayLimit = 0;
            checkAutoReturn();
        }
    }

    public void drawOverlay(Graphics g) {}

    ////////////////////////////////////////滚动字幕队列///////////////////////////////////////////

    public void showMessage(String message) {
        // Starts at once when nothing is scrolling and queues otherwise. Text equal to the current
        // message is dropped, but duplicates already in the queue are not checked.
        if (currentMessage == null) startMessage(message);
        else if (!currentMessage.equals(message))    messageQueue.addElement(message);
    }

    private void startMessage(String s) {
        // Puts the bar into its horn phase with the timer at 18 and the text scrolled back to the
        // right edge.
        messageState = 1;
        messageTimer = 18;
        messageScroll = 0;
        currentMessage = new String(s);
    }

    public void resetState() {
        // Clears the queues, tip, float rows, message bar and menu indexes; actionMode, equipMode,
        // actionCursor, listPage and the shop and help pages keep their values.
        messageQueue = null;
        messageQueue = new Vector(10);
        tipText = null;
        floatTextQueue = null;
        floatTextQueue = new Vector();
        floatTexts = new String[]{"", "", ""};
        floatTimers = new int[]{0, 0, 0};
        messageState = 0;
        messageTimer = 0;
        messageScroll = 0;
        tipTimer = 0;
        menuState = STATE_IDLE;
        cursorIndex = 0;
        scrollIndex = 0;
        mainMenuIndex = 0;
    }

    public void updateMessage() {
        // State 0 pulls the next queued text. State 1 raises the timer 18, 28, 38, 48, then pins
        // it at 53 and starts scrolling, four calls in all. State 2 scrolls 6 pixels per call up
        // to the text width plus 101; for text 60 pixels wide that is 161, reached on the 27th
        // call, after which the bar goes idle.
        switch (messageState) {
            case 0:
                if (messageQueue.size() > 0) {
                    startMessage((String)messageQueue.elementAt(0));
                    messageQueue.removeElementAt(0);
                }
                break;
            case 1:
                // 喇叭动画
                if (messageTimer < 43) {
                    messageTimer += 10;
                } else {
                    messageTimer = 53;
                    messageState = 2;
                }
                break;
            case 2:
                // 字幕滚动距离
                messageScroll += 6;
                if (currentMessage != null && messageScroll >= Catalog.font.stringWidth(currentMessage) + MESSAGE_BAR_WIDTH - 5) {
                    messageScroll = Catalog.font.stringWidth(currentMessage) + MESSAGE_BAR_WIDTH - 5;
                    messageState = 0;
                    currentMessage = null;
                }
                break;
            default:
                break;
        }
    }

    public void drawMessage(Graphics g) {
        // The clip is a window 101 pixels wide that ends 2 pixels from the right edge and is
        // shifted down by messageBaseY. The text starts at screenWidth - scroll and enters from
        // the right. At the final scroll of width plus 101, its right end is at screenWidth - 101,
        // two pixels inside the window's left edge at screenWidth - 103.
        if (messageState > 0) {
            if (messageState == 2) {
                if (currentMessage != null) {
                    // 设置显示区域
                    g.setClip(Catalog.screenWidth - MESSAGE_BAR_WIDTH + 3 - messageOffsetX, 10 + ((messageBarHeight  - Catalog.font.getHeight()) >> 1) + messageBaseY, MESSAGE_BAR_WIDTH - 5, messageBarHeight);
                    Utils.drawColoredString(g, currentMessage, Catalog.screenWidth - messageScroll - messageOffsetX, 10 + ((messageBarHeight - Catalog.font.getHeight()) >> 1 ) + messageBaseY + 1, -1, 0);
                    GraphicsHelper.resetClip(g);
                }
            }
        }
    }
}
