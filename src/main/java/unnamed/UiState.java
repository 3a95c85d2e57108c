package unnamed;

import com.selveto.DBAgameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single holder of menu, HUD, dialog and message-bar state, with the drawing and key handling for
 * them. canvas and controller are static and are set once, by the first getInstance.
 */
public final class UiState {
    private static GameCanvas2 canvas;
    private static SplashScreen controller;

    private HashCacheBase menu;
    private static UiState instance;

    /**
     * Sets counters and fixed layouts and loads the two skill icon sheets. The other screens'
     * images come from loadSaveImages, loadLayout, initHud and loadEquipImages, and each draw
     * method expects its loader to have run. skillIconA holds four frames side by side, so one
     * button is a quarter of its width: with a 160 pixel sheet each frame is 40 wide and the first
     * button sits at screenWidth - 180.
     */
    public UiState() {
        this.dialogTimer = 0;
        this.dialogDuration = 0;

        this.popupTimer = 0;
        this.popupDuration = 0;

        this.messageQueue = new Vector(10);
        // Two pixels of padding above and below the text. drawMessageBar2 centres the text with
        // (messageHeight - font height) >> 1, which comes to 2.
        this.messageHeight = GameCanvas2.font.getHeight() + 4;
        this.messageX = 0;
        this.messageY = GameCanvas2.fontHeight;

        this.pageIndex = 0;
        this.swapMode = false;
        this.swapIndex = 0;
        this.flashTicks = 0;
        this.menuIndex = 0;
        this.selectedIndex = 0;
        this.lastIndex = 0;

        // Five equipment slot frames in panel coordinates, indexed like player.equippedItems.
        // drawPanelTab adds panelX and panelY to them.
        this.slotRects = new short[][] {{13, 157, 25, 25}, {44, 157, 25, 25}, {76, 157, 25, 25}, {108, 157, 25, 25}, {139, 157, 25, 25}};
        // Tooltip area in panel coordinates. [2] and [3] are passed as the width and height of
        // every item RichTextBox.
        this.tooltipRect = new short[] {12, 148, 150, 40};
        // Six rows on settings page 4, one for each selectedIndex from 0 to 5, matching the
        // lastIndex of 5 set in openPage.
        this.subRects = new short[][] {{50, 47, 83, 16}, {50, 66, 83, 16}, {50, 85, 83, 16}, {50, 104, 83, 16}, {50, 123, 83, 16}, {50, 142, 83, 16}};

        this.saveOptionsOpen = false;
        this.listPage = 0;
        this.actionIndex = 0;
        this.skillIconA = GraphicsUtil.loadImage(ResourcePaths.imagePaths[38], (byte)4);
        this.skillIconB = GraphicsUtil.loadImage(ResourcePaths.imagePaths[39], (byte)4);
        this.buttonRects = new short[][] {{(short)(GameCanvas2.screenWidth - ((this.skillIconA.getWidth() / 4) << 2) - 20), (short)(GameCanvas2.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()}, {(short)(GameCanvas2.screenWidth - this.skillIconA.getWidth() / 4), 100, (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()}, {(short)(GameCanvas2.screenWidth - this.skillIconA.getWidth() / 4), 200, (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()}, {(short)(GameCanvas2.screenWidth - ((this.skillIconA.getWidth() / 4) << 1) - 20), (short)(GameCanvas2.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()} };

        this.pendingMessages = new Vector<>();
        // Three floating line slots. lineTexts and lineTimers must keep the same length.
        this.lineTexts = new String[] {"", "", ""};
        this.lineTimers = new int[] {0, 0, 0};
        this.lineBaseY = 0;
        this.deathTimer = 0;
        this.deathFrame = 0;
        this.arrowFrame = 0;
    }

    /**
     * Creates the single instance lazily, without synchronization, so the first call should come
     * from one thread. canvas is copied from GameRegistry.canvas only on that call, so the
     * registry must be filled first. GameCanvas2's font and screen size must be set too, because
     * the constructor reads them.
     */
    public static UiState getInstance() {
        if (instance == null) {
            instance = new UiState();
            instance.resetState();

            canvas = GameRegistry.canvas;
            controller = new SplashScreen();
        }
        return instance;
    }

    private Vector pendingMessages;

    public final void addMessage(final String message) {
        this.pendingMessages.addElement(message);
    }

    private String[] lineTexts;

    private int[] lineTimers;

    private int lineBaseY;

    /**
     * Moves the three floating lines and feeds them from pendingMessages. Each timer starts at 60
     * and drops by 3 per call, so a line lives 20 calls. A free slot (timer 0 or below) takes the
     * oldest pending message only while no line is above 30, that is, none started within the last
     * 10 calls. Because a newly filled slot is at 60, at most one message starts per call.
     */
    public final void updateMessages() {
        boolean suppress;
        int i = 0;
        while (i < this.lineTimers.length) {
            if (this.lineTimers[i] <= 0 && this.pendingMessages.size() > 0) {
                suppress = false;
                // a line still in its first half blocks new lines from appearing
                for (int j = 0; j < this.lineTimers.length; ++j) {
                    if (this.lineTimers[j] > 30) {
                        suppress = true;
                        break;
                    }
                }
                if (!suppress) {
                    this.lineTexts[i] = (String)this.pendingMessages.elementAt(0);
                    this.lineTimers[i] = 60;
                    this.pendingMessages.removeElementAt(0);
                }
            }
            else {
                // Idle slots with nothing pending also pass through here and go below zero. They
                // still count as free, and drawMessages skips them.
                final int[] lineTimers = this.lineTimers;
                final int n = i;
                lineTimers[n] -= 3;
            }
            ++i;
        }
    }

    /**
     * A line is drawn at lineBaseY plus its timer, so it rises 3 pixels per update from 60 below
     * lineBaseY up to lineBaseY and then vanishes. lineBaseY and overlayImage come from
     * loadSaveImages, which has to run first.
     */
    public final void drawMessages(Graphics g) {
        for (int i = 0; i < this.lineTimers.length; ++i) {
            if (this.lineTimers[i] > 0) {
                GraphicsUtil.tileFill(g, this.overlayImage, 0, this.lineBaseY + this.lineTimers[i], GameCanvas2.font.stringWidth(this.lineTexts[i]), GameCanvas2.fontHeight);
                g.setColor(65478);
                g.drawString(this.lineTexts[i], 0, this.lineBaseY + this.lineTimers[i], 0);
            }
        }
    }

    /**
     * Frames the panel at panelX + 2, panelY regardless of x and y. Those two place only the
     * animation and the two bottom buttons. Needs uiAnim from loadLayout and the panel size from
     * initHud. The left and right halves of buttonImage sit 3 pixels above the panel bottom.
     */
    private void drawPanel(final Graphics g, final int x, final int y, final byte animSeq) {
        GraphicsUtil.drawFrameBorder(g, this.panelImage, null, this.panelX + 2, this.panelY, this.panelWidth, this.panelHeight);
        this.uiAnim.sequenceIndex = animSeq;
        this.uiAnim.draw(g, x, y);
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, 0, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, x + 5, y + this.panelHeight - this.buttonImage.getHeight() - 3);
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, x + this.panelWidth - this.buttonImage.getWidth() / 2, y + this.panelHeight - this.buttonImage.getHeight() - 3);
    }

    public int dialogTimer;

    public int dialogDuration;

    public RichTextBox dialog;

    public String speakerName;

    public Image dialogBackdrop;

    public int pageX;

    public RichTextBox activeDialog;

    public Image panelImage;

    private Image overlayImage;

    private Image loadingFrameImage;

    private Image statusFrameImage;

    public Image iconImage;

    private Image fontImage;

    private Image hpBarImage;

    private Image mpBarImage;

    private Image expBarImage;

    private Image messageFrameImage;

    private Image hudHpImage;

    private Image hudMpImage;

    private Image hudExpImage;

    private Image musicLogoImage;

    private Image musicBannerImage;

    private Image backgroundImage;

    private Image barImage;

    private Image frameImage;

    private Image arrowImage;

    private Image buttonImage;

    private Image checkImage;

    private Image cursorImage;

    private Image menuButtonImage;

    private byte pageIndex;

    private byte subState;

    private boolean swapMode;

    private short[] itemList;

    private byte swapIndex;

    private byte selectedIndex;

    private byte lastIndex;

    private short[][] slotRects;

    private RichTextBox tooltip;

    private short[] tooltipRect;

    private short[][] subRects;

    private short panelWidth;

    private short panelHeight;

    private short panelX;

    private short panelY;

    private short[][][] statLayout;

    private byte menuIndex;

    private short[][] buttonRects;

    private int deathTimer;

    private int deathFrame;

    private int arrowFrame;

    public final void loadBubble() {
        this.backgroundImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[23], (byte)4);
    }

    /**
     * After this, every screen drawn through drawMenuFrame needs loadBubble again.
     */
    public final void clearBubble() {
        this.backgroundImage = null;
    }

    /**
     * Loads menu images and computes every menu rectangle. It reads buttonImage and checkImage,
     * which loadSaveImages loads, so that must run first. The frame, bar and title images must be
     * loaded before initRects at the end, which reads them.
     */
    public final void loadLayout() {
        this.loadBubble();
        // the shop list starts with every medicine and equipment on sale
        this.listEntries = new short[this.shopMedicineIds.length + this.shopEquipmentIds.length][2];
        for (int i = 0; i < this.shopMedicineIds.length; ++i) {
            this.listEntries[i][0] = 0;
            this.listEntries[i][1] = this.shopMedicineIds[i];
        }
        for (int i = 0; i < this.shopEquipmentIds.length; ++i) {
            this.listEntries[i + this.shopMedicineIds.length][0] = 1;
            this.listEntries[i + this.shopMedicineIds.length][1] = this.shopEquipmentIds[i];
        }
        // listLast is the last valid cursor index, and the shop cursor is clamped to it.
        this.listLast = (short)(this.listEntries.length - 1);
        if (this.uiAnim == null) {
            // uiAnim is made once and kept across calls. The images and selectAnim are loaded
            // again on every call.
            this.uiAnim = new Animator("UI", new String[] { "mainUI", "kuang3" });
        }
        this.menuButtonImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[47], (byte)4);
        this.selectAnim = new Animator("pig", new String[] { "pig" });
        this.cursorImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[31], (byte)4);
        this.saveTitleImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[32], (byte)4);
        this.barImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[26], (byte)4);
        this.frameImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[25], (byte)4);
        this.arrowImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[46], (byte)4);
        final short w_mainmenu = (short)GameCanvas2.screenWidth;
        final short h_mainmenu = (short)(GameCanvas2.screenHeight / 2);
        final short alignX_mainmenu = (short)((GameCanvas2.screenWidth - w_mainmenu) / 2);
        final short alignY_mainmenu = (short)((GameCanvas2.screenHeight - h_mainmenu) / 2);
        // Rows: 0 is the panel, full width and half height, centred. 1 is the title frame just
        // above the panel. 2 is one row of the 7-row bar strip, centred in that frame. 3 and 4 are
        // quarter-height rows of checkImage just above and below the panel's vertical centre. 5
        // and 6 are the left and right halves of buttonImage in the bottom corners. On a 240x320
        // screen the panel is (0, 80, 240, 160).
        this.mainMenuRects = new short[][] { { alignX_mainmenu, alignY_mainmenu, w_mainmenu, h_mainmenu }, { (short)(alignX_mainmenu + (w_mainmenu - this.frameImage.getWidth()) / 2), (short)(alignY_mainmenu - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX_mainmenu + (w_mainmenu - this.barImage.getWidth()) / 2), (short)(alignY_mainmenu - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.barImage.getHeight() / 7) / 2), (short)this.barImage.getWidth(), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX_mainmenu + (w_mainmenu - this.checkImage.getWidth()) / 2), (short)(alignY_mainmenu + (h_mainmenu - this.checkImage.getHeight() / 4) / 2 - this.checkImage.getHeight() / 6 - 2), (short)this.checkImage.getWidth(), (short)(this.checkImage.getHeight() / 4) }, { (short)(alignX_mainmenu + (w_mainmenu - this.checkImage.getWidth()) / 2), (short)(alignY_mainmenu + (h_mainmenu - this.checkImage.getHeight() / 4) / 2 + this.checkImage.getHeight() / 6), (short)this.checkImage.getWidth(), (short)(this.checkImage.getHeight() / 4) }, { alignX_mainmenu, (short)(alignY_mainmenu + h_mainmenu - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() }, { (short)(alignX_mainmenu + w_mainmenu - this.buttonImage.getWidth() / 2), (short)(alignY_mainmenu + h_mainmenu - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        this.scrollImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[30], (byte)4);
        final short w_pause = (short)GameCanvas2.screenWidth;
        final short h_pause = (short)(GameCanvas2.screenHeight / 2);
        final short alignX_pause = (short)((GameCanvas2.screenWidth - w_pause) / 2);
        final short alignY_pause = (short)((GameCanvas2.screenHeight - h_pause) / 2);
        // Rows: 0 panel, 1 title frame, 2 bar row, 3 text area inset 8 pixels and kept clear of
        // the bottom button, 4 scroll image at the panel's bottom left, 5 right half of
        // buttonImage at the bottom right.
        this.pauseRects = new short[][] { { alignX_pause, alignY_pause, w_pause, h_pause }, { (short)(alignX_pause + (w_pause - this.frameImage.getWidth()) / 2), (short)(alignY_pause - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX_pause + (w_pause - this.barImage.getWidth()) / 2), (short)(alignY_pause - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.barImage.getHeight() / 7) / 2 - 2), (short)this.barImage.getWidth(), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX_pause + 8), (short)(alignY_pause + 8), (short)(w_pause - 16), (short)(h_pause - 40 - this.buttonImage.getHeight()) }, { alignX_pause, (short)(alignY_pause + h_pause - this.scrollImage.getHeight()), (short)this.scrollImage.getWidth(), (short)this.scrollImage.getHeight() }, { (short)(alignX_pause + w_pause - this.buttonImage.getWidth() / 2), (short)(alignY_pause + h_pause - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        this.pauseLines = GraphicsUtil.wrapText(this.helpLines, this.pauseRects[3][2], GameCanvas2.font);
        // Lines per page is the text height over the font height plus one, and the page count is a
        // floor division, so a last partial page has index pauseLinePages. With 13 lines at 6 per
        // page there are pages 0, 1 and 2, the last holding line 12 alone. A count of 0 means the
        // text fits on one screen.
        this.pauseLinesPerPage = (byte)(this.pauseRects[3][3] / GameCanvas2.fontHeight + 1);
        this.pauseLinePages = (byte)(this.pauseLines.length / this.pauseLinesPerPage);
        this.pausePage = 0;
        this.scrollImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[30], (byte)4);
        final short w_invscreen = (short)GameCanvas2.screenWidth;
        final short h_invscreen = (short)(GameCanvas2.screenHeight / 2);
        final short alignX_invscreen = (short)((GameCanvas2.screenWidth - w_invscreen) / 2);
        final short alignY_invscreen = (short)((GameCanvas2.screenHeight - h_invscreen) / 2);
        // Same row layout as pauseRects, used by the about screen. Row 3 is 30 pixels shorter. Row
        // 4 is placed 162 pixels below the panel top minus the scroll image height, not at the
        // panel bottom.
        this.inventoryRects = new short[][] { { alignX_invscreen, alignY_invscreen, w_invscreen, h_invscreen }, { (short)(alignX_invscreen + (w_invscreen - this.frameImage.getWidth()) / 2), (short)(alignY_invscreen - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX_invscreen + (w_invscreen - this.barImage.getWidth()) / 2), (short)(alignY_invscreen - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.barImage.getHeight() / 7) / 2 - 2), (short)(this.barImage.getWidth() / 2), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX_invscreen + 8), (short)(alignY_invscreen + 8), (short)(w_invscreen - 16), (short)(h_invscreen - 40 - this.buttonImage.getHeight() - 30) }, { alignX_invscreen, (short)(alignY_invscreen + 2 + 160 - this.scrollImage.getHeight()), (short)this.scrollImage.getWidth(), (short)this.scrollImage.getHeight() }, { (short)(alignX_invscreen + w_invscreen - this.buttonImage.getWidth() / 2), (short)(alignY_invscreen + h_invscreen - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        this.aboutLines = GraphicsUtil.wrapText(this.creditLines, this.inventoryRects[3][2], GameCanvas2.font);
        // About paging divides the text height by fontCharWidth. The page count is again a floor
        // division, so page aboutPages holds the remaining lines.
        this.aboutLinesPerPage = (byte)(this.inventoryRects[3][3] / GameCanvas2.fontCharWidth + 1);
        this.aboutPages = (byte)(this.aboutLines.length / this.aboutLinesPerPage);
        this.aboutPage = 0;
        this.initRects();
        // Quest rows: [0] and [1] are the positions of the two visible titles, and [2] is the
        // description box as x, y, width, height.
        this.taskRects = new short[][] { { 10, 52 }, { 10, 118 }, { 78, 50, 81, 126 } };
        // Skill rows: [0] to [2] are the three visible entries, and [3] is the description box as
        // x, y, width, height.
        this.skillRects = new short[][] { { 17, 35 }, { 17, 72 }, { 17, 110 }, { 10, 144, 148, 44 } };
    }

    /**
     * Builds the save screen layout and the popup option buttons. It reads frameImage,
     * saveTitleImage, barImage and buttonImage, so it runs at the end of loadLayout.
     */
    private void initRects() {
        final short w_frame = (short)GameCanvas2.screenWidth;
        final short h_frame = (short)(GameCanvas2.screenHeight / 2);
        final short alignX = (short)((GameCanvas2.screenWidth - w_frame) / 2);
        final short alignY = (short)((GameCanvas2.screenHeight - h_frame) / 2);
        final short cellH = (short)((h_frame - 16) / 3);
        // Rows: 0 panel, 1 title frame, 2 title image centred in the frame (only its x and y are
        // read), 3 to 5 the three save slot boxes, 6 and 7 the bottom buttons. Each slot box is a
        // third of the panel height less 16, with 4 pixel gaps. For a 160 pixel panel cellH is 48
        // and the boxes start 4, 56 and 108 pixels down. The boxes are inset by half a button on
        // each side so they stay clear of the buttons.
        this.saveLayout = new short[][] { { alignX, alignY, w_frame, h_frame }, { (short)(alignX + (w_frame - this.frameImage.getWidth()) / 2), (short)(alignY - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX + (w_frame - this.saveTitleImage.getWidth()) / 2), (short)(alignY - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.saveTitleImage.getHeight()) / 2), (short)(this.barImage.getWidth() / 2), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX + 4 + this.buttonImage.getWidth() / 2), (short)(alignY + 4), (short)(w_frame - 8 - this.buttonImage.getWidth()), cellH }, { (short)(alignX + 4 + this.buttonImage.getWidth() / 2), (short)(alignY + 8 + cellH), (short)(w_frame - 8 - this.buttonImage.getWidth()), cellH }, { (short)(alignX + 4 + this.buttonImage.getWidth() / 2), (short)(alignY + 8 + 4 + (cellH << 1)), (short)(w_frame - 8 - this.buttonImage.getWidth()), cellH }, { alignX, (short)(alignY + h_frame - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() }, { (short)(alignX + w_frame - this.buttonImage.getWidth() / 2), (short)(alignY + h_frame - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        // One button per saveButtons label, sized as label length times fontHeight wide by two
        // font heights tall, and centred. Entries 0, 1 and 3 share a row above the screen centre
        // and entry 2 sits below it. The option sets used ({0,2}, {1,2}, {0}, {1}, {3}) never show
        // two buttons of the same row at once.
        this.saveButtonRects = new short[][] { { (short)(((short)(GameCanvas2.screenWidth - this.saveButtons[0].length() * GameCanvas2.fontHeight)) / 2), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 - ((GameCanvas2.fontHeight << 1) / 2)), (short)(this.saveButtons[0].length() * GameCanvas2.fontHeight), (short)(GameCanvas2.fontHeight << 1) }, { (short)(((short)(GameCanvas2.screenWidth - this.saveButtons[1].length() * GameCanvas2.fontHeight)) / 2), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 - ((GameCanvas2.fontHeight << 1) / 2)), (short)(this.saveButtons[1].length() * GameCanvas2.fontHeight), (short)(GameCanvas2.fontHeight << 1) }, { (short)(((short)(GameCanvas2.screenWidth - this.saveButtons[2].length() * GameCanvas2.fontHeight)) / 2), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 + ((GameCanvas2.fontHeight << 1) / 2) + 5), (short)(this.saveButtons[2].length() * GameCanvas2.fontHeight), (short)(GameCanvas2.fontHeight << 1) }, { (short)(((short)(GameCanvas2.screenWidth - this.saveButtons[3].length() * GameCanvas2.fontHeight)) / 2), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 - ((GameCanvas2.fontHeight << 1) / 2)), (short)(this.saveButtons[3].length() * GameCanvas2.fontHeight), (short)(GameCanvas2.fontHeight << 1) } };
    }

    private short[][] listEntries;

    private short listPageIndex = 0;

    private short listCursor = 0;

    private short listLast;

    /**
     * Item ids offered in the shop under category 0, the medicine category in listEntries.
     */
    private final short[] shopMedicineIds = {0, 1, 2, 4, 5, 6};

    /**
     * Item ids offered in the shop under category 1, the equipment category.
     */
    private final short[] shopEquipmentIds = {0, 1, 2, 3, 10, 11, 12, 13, 14, 15, 16, 20, 21, 23, 24, 26, 29, 30, 31, 32, 34, 35, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};

    /**
     * Replaces listEntries with {category, item id} rows from the player's inventory. Page 0 lists
     * all medicines, page 1 only equipment of type 0, and page 2 everything. Any other page leaves
     * the list null. The cursor entry [0] is read at once for the tooltip, so the page must be 0
     * to 2 and must yield at least one row.
     */
    public final void selectPage(final byte page) {
        final Inventory inv = Inventory.getInstance();
        short[][] sel = null;
        switch (page) {
            case 0: {
                sel = new short[inv.medicines.length][2];
                for (int i = 0; i < inv.medicines.length; ++i) {
                    sel[i][0] = 0;
                    sel[i][1] = inv.medicines[i].itemId;
                }
                break;
            }
            case 1: {
                int count = 0;
                for (int i = 0; i < inv.equipments.length; ++i) {
                    // Here level holds the equipment type, and type 0 is the one showItemInfo
                    // labels as a weapon.
                    if (inv.equipments[i].level == 0) {
                        ++count;
                    }
                }
                sel = new short[count][2];
                int j = 0;
                for (int i = 0; i < inv.equipments.length; ++i) {
                    if (inv.equipments[i].level == 0) {
                        sel[j][0] = 1;
                        sel[j][1] = inv.equipments[i].itemId;
                        ++j;
                    }
                }
                break;
            }
            case 2: {
                sel = new short[inv.equipments.length + inv.medicines.length][2];
                for (int i = 0; i < inv.medicines.length; ++i) {
                    sel[i][0] = 0;
                    sel[i][1] = inv.medicines[i].itemId;
                }
                for (int i = 0; i < inv.equipments.length; ++i) {
                    sel[i + inv.medicines.length][0] = 1;
                    sel[i + inv.medicines.length][1] = inv.equipments[i].itemId;
                }
                break;
            }
            default:
                break;
        }
        this.listEntries = sel;
        this.listPageIndex = 0;
        this.listCursor = 0;
        this.listLast = (short)(this.listEntries.length - 1);
        this.showItemInfo(Inventory.getInstance().getItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
    }

    /**
     * Draws the shop grid at 15 entries per page, in 5 columns and 3 rows of 32 pixels. Entry 22
     * is on page 1 at offset 7, row 1, column 2, drawn 64 right and 32 down from the grid origin.
     * The gold figure, tooltip and soft key labels are drawn on every call.
     */
    public final void drawList(final Graphics g) {
        final int x = this.panelX + 12;
        final int y = this.panelY + 34;
        this.drawPanel(g, this.panelX, this.panelY, (byte)5);
        GraphicsUtil.drawImageText(g, this.fontImage, Inventory.getInstance().gold + "", 137 + this.panelX, 175 + this.panelY);
        if (this.tooltip != null) {
            this.tooltip.paint(g, this.tooltipRect[0] + this.panelX, this.tooltipRect[1] + this.panelY - 8);
        }
        if (this.listEntries != null) {
            for (int i = this.listPageIndex * 15; i < (((this.listPageIndex + 1) * 15 <= this.listEntries.length) ? ((this.listPageIndex + 1) * 15) : this.listEntries.length); ++i) {
                final int row = (i - this.listPageIndex * 15) / 5;
                final int col = (i - this.listPageIndex * 15) % 5;
                // Medicine icons are frames of a 13-frame strip picked by item id, so medicine ids
                // must stay below 13. Equipment icons come from the sheet for their type, picked
                // by quality.
                if (this.listEntries[i][0] == 0) {
                    final int fw = this.tileSheet.getWidth() / 13;
                    final int fh = this.tileSheet.getHeight();
                    GraphicsUtil.drawRegionClipped(g, this.tileSheet, this.listEntries[i][1] * fw, 0, fw, fh, 0, x + (col << 5), y + (row << 5));
                }
                else if (this.listEntries[i][0] == 1) {
                    final Equipment item = (Equipment)Inventory.getInstance().getItem(this.listEntries[i][0], this.listEntries[i][1]);
                    final byte t = item.level;
                    final Image img = this.equipImages[t];
                    final int fw2 = img.getWidth() / this.equipFrames[t];
                    final int fh2 = img.getHeight();
                    GraphicsUtil.drawRegionClipped(g, img, item.quality * fw2, 0, fw2, fh2, 0, x + (col << 5), y + (row << 5));
                }
                switch (this.subState) {
                    case 0: {
                        if (i == this.listCursor) {
                            // The cursor animation only advances while it is drawn.
                            this.selectAnim.nextFrame();
                            this.selectAnim.draw(g, x + ((this.listCursor - this.listPageIndex * 15) % 5 << 5), y + ((this.listCursor - this.listPageIndex * 15) / 5 << 5) - 2);
                        }
                        break;
                    }
                    case 1: {
                        for (int j = 0; j < this.actionOptions.length; ++j) {
                            this.drawLabelButton(g, this.actionNames[this.actionOptions[j]], this.actionRects[this.actionOptions[j]][0], this.actionRects[this.actionOptions[j]][1], this.actionRects[this.actionOptions[j]][2], this.actionRects[this.actionOptions[j]][3]);
                            if (this.actionIndex == j) {
                                g.drawImage(this.cursorImage, this.actionRects[this.actionOptions[j]][0] + this.actionRects[this.actionOptions[j]][2] * 4 / 5, this.actionRects[this.actionOptions[j]][1] + this.actionRects[this.actionOptions[j]][3] / 2, 0);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    private String flashText = null;

    private byte flashTicks;

    /**
     * Restarts the 20-call display count. A newer text replaces one still showing.
     */
    public final void setFlashText(final String text) {
        this.flashText = text;
        this.flashTicks = 0;
    }

    /**
     * Right-aligned box at the top edge, with 4 pixels of padding on each side of the text.
     * Nothing is drawn for null.
     */
    public final void drawTextPanel(final Graphics g, final String text) {
        if (text != null) {
            GraphicsUtil.drawFrameBorder(g, this.panelImage, null, GameCanvas2.screenWidth - GameCanvas2.font.stringWidth(text) - 8, 0, GameCanvas2.font.stringWidth(text) + 8, GameCanvas2.fontHeight + 4);
            g.setColor(16711680);
            GraphicsUtil.drawPlainString(g, text, GameCanvas2.screenWidth - GameCanvas2.font.stringWidth(text) - 4, 2, 16711680, 0);
        }
    }

    /**
     * Shows flashText for 20 calls, counted in draws rather than time, and clears it on the 21st.
     * The colour is saved and restored so the caller's colour survives.
     */
    public final void drawFlashText(final Graphics g) {
        if (this.flashText != null) {
            ++this.flashTicks;
            if (this.flashTicks > 20) {
                this.flashText = null;
            }
            else {
                GraphicsUtil.tileFill(g, this.overlayImage, 0, GameCanvas2.screenHeight - GameCanvas2.fontHeight - 10, GameCanvas2.screenWidth, GameCanvas2.fontHeight);
                final int c = g.getColor();
                g.setColor(16711680);
                g.drawString(this.flashText, (GameCanvas2.screenWidth - GameCanvas2.font.stringWidth(this.flashText)) / 2, GameCanvas2.screenHeight - GameCanvas2.fontHeight - 10, 0);
                g.setColor(c);
            }
        }
    }

    private short[][] bottomRects;

    /**
     * Must run before loadLayout, which reads buttonImage and checkImage. It must also run before
     * any call that uses overlayImage, statusFrameImage, lineBaseY or statRects.
     */
    public final void loadSaveImages() {
        this.buttonImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[28], (byte)4);
        this.checkImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[29], (byte)4);
        // Two squares, each two font heights on a side, in the bottom left and bottom right
        // corners.
        this.bottomRects = new short[][] { { 0, (short)(GameCanvas2.screenHeight - (GameCanvas2.fontHeight << 1)), (short)(GameCanvas2.fontHeight << 1), (short)(GameCanvas2.fontHeight << 1) }, { (short)(GameCanvas2.screenWidth - (GameCanvas2.fontHeight << 1)), (short)(GameCanvas2.screenHeight - (GameCanvas2.fontHeight << 1)), (short)(GameCanvas2.fontHeight << 1), (short)(GameCanvas2.fontHeight << 1) } };
        this.overlayImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[27], (byte)4);
        this.loadingFrameImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[0], (byte)4);
        this.statusFrameImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[4], (byte)4);
        this.lineBaseY = this.statusFrameImage.getHeight() + 5;
        // Rows 0 to 2 are the HUD hp, mp and exp bars as x, y, width, height. Row 3 holds only the
        // x and y of the level number.
        this.statRects = new short[][] { { 48, 14, 80, 7 }, { 53, 28, 66, 7 }, { 62, 43, 50, 3 }, { 44, 44 } };
    }

    private String[] actionNames = { "装备", "卸载", "出售", "购买", "使用" };

    private short[][] actionRects;

    private byte[] actionOptions;

    private byte actionIndex;

    public Animator zhaohuanAnim;

    /**
     * Fixes a 176 by 208 menu panel centred on screen. On a screen narrower than 176, panelX
     * becomes negative. Also loads the HUD images and builds actionRects.
     */
    public final void initHud() {
        this.panelWidth = 176;
        this.panelHeight = 208;
        this.panelX = (short)((GameCanvas2.screenWidth - this.panelWidth) / 2);
        this.panelY = (short)((GameCanvas2.screenHeight - this.panelHeight) / 2);
        // Only page 0 has positions, 13 of them, read by drawPanelTab in this order: level, hp
        // bar, hp text, mp bar, mp text, exp bar, exp percent, three finalStats, attackPower,
        // statDisplay, speedFinal.
        this.statLayout = new short[][][] { { { 36, 69 }, { 82, 38 }, { 82, 30 }, { 82, 55 }, { 82, 47 }, { 82, 72 }, { 50, 64 }, { 38, 90 }, { 38, 113 }, { 38, 135 }, { 120, 90 }, { 120, 113 }, { 120, 135 } }, new short[0][], new short[0][], new short[0][], new short[0][], new short[0][] };
        final short[][] sel = { { 16, 282, 48, 37 }, { 218, 282, 48, 37 } };
        final int OFFSET = GameCanvas2.fontHeight;
        // One rectangle per actionNames entry. Its width is the label length in fontCharWidth plus
        // 6, plus a font height of margin on each side. All share a row above the centre except
        // entry 2, which sits below. The option sets used ({1}, {0,2}, {4,2}, {3}) only ever pair
        // entry 2 with one other, so the buttons never overlap.
        this.actionRects = new short[][] { { (short)(((short)(GameCanvas2.screenWidth - this.actionNames[0].length() * GameCanvas2.fontCharWidth)) / 2 - OFFSET), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 - (GameCanvas2.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[0].length() * GameCanvas2.fontCharWidth + 6 + (OFFSET << 1)), (short)(GameCanvas2.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameCanvas2.screenWidth - this.actionNames[1].length() * GameCanvas2.fontCharWidth)) / 2 - OFFSET), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 - (GameCanvas2.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[1].length() * GameCanvas2.fontCharWidth + 6 + (OFFSET << 1)), (short)(GameCanvas2.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameCanvas2.screenWidth - this.actionNames[2].length() * GameCanvas2.fontCharWidth)) / 2 - OFFSET), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 + (GameCanvas2.fontHeight + 6) / 2), (short)(this.actionNames[2].length() * GameCanvas2.fontCharWidth + 6 + (OFFSET << 1)), (short)(GameCanvas2.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameCanvas2.screenWidth - this.actionNames[3].length() * GameCanvas2.fontCharWidth)) / 2 - OFFSET), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 - (GameCanvas2.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[3].length() * GameCanvas2.fontCharWidth + 6 + (OFFSET << 1)), (short)(GameCanvas2.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameCanvas2.screenWidth - this.actionNames[4].length() * GameCanvas2.fontCharWidth)) / 2 - OFFSET), (short)((GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2 - (GameCanvas2.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[4].length() * GameCanvas2.fontCharWidth + 6 + (OFFSET << 1)), (short)(GameCanvas2.fontHeight + 6 + OFFSET) } };
        this.zhaohuanAnim = new Animator("zhaohuan", new String[] { "zhaohuan" });
        this.iconImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[7], (byte)4);
        this.fontImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[8], (byte)4);
        this.hpBarImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[10], (byte)4);
        this.mpBarImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[11], (byte)4);
        this.expBarImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[41], (byte)4);
        this.messageFrameImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[42], (byte)4);
        this.hudHpImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[43], (byte)4);
        this.hudMpImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[44], (byte)4);
        this.hudExpImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[45], (byte)4);
    }

    private Image tileSheet;

    private Image[] equipImages;

    private byte[] equipFrames;

    /**
     * equipImages and equipFrames are indexed by equipment type 0 to 4. Each sheet is a strip of
     * equal frames picked by the item's quality.
     */
    public final void loadEquipImages() {
        this.tileSheet = GraphicsUtil.loadImage(ResourcePaths.imagePaths[17], (byte)4);
        final Image img0 = GraphicsUtil.loadImage(ResourcePaths.imagePaths[18], (byte)4);
        final Image img2 = GraphicsUtil.loadImage(ResourcePaths.imagePaths[19], (byte)4);
        final Image img3 = GraphicsUtil.loadImage(ResourcePaths.imagePaths[20], (byte)4);
        final Image img4 = GraphicsUtil.loadImage(ResourcePaths.imagePaths[21], (byte)4);
        final Image img5 = GraphicsUtil.loadImage(ResourcePaths.imagePaths[22], (byte)4);
        this.equipImages = new Image[] { img0, img2, img3, img4, img5 };
        // Frame counts per type sheet. An item's quality must stay below its type's count, or the
        // source region starts past the sheet's edge.
        this.equipFrames = new byte[] { 11, 9, 10, 11, 10 };
    }

    private short[][] statRects;

    /**
     * Death screen. The first 20 calls show the death notice. After that the revive prompt blinks,
     * drawn on four calls out of five: deathFrame counts 1 to 4, and on reaching 5 it is reset and
     * that call draws only the overlay. deathTimer is reset by the key handler for state 38.
     */
    public final void drawDeath(final Graphics g) {
        GraphicsUtil.tileFill(g, this.overlayImage, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        ++this.deathTimer;
        if (this.deathTimer > 20) {
            ++this.deathFrame;
            if (this.deathFrame == 5) {
                this.deathFrame = 0;
                return;
            }
            g.setColor(16711680);
            g.drawString("是否原地复活", (GameCanvas2.screenWidth - "是否原地复活".length() * GameCanvas2.fontCharWidth) / 2, (GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2, 0);
            g.drawString("否", 0, GameCanvas2.screenHeight - GameCanvas2.fontCharWidth, 0);
            g.drawString("是", GameCanvas2.screenWidth - GameCanvas2.fontCharWidth, GameCanvas2.screenHeight - GameCanvas2.fontHeight, 0);
        }
        else {
            g.setColor(16711680);
            g.drawString("您死亡了！", (GameCanvas2.screenWidth - GameCanvas2.font.stringWidth("您死亡了！")) / 2, (GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2, 0);
        }
    }

    /**
     * Loads its two images on first use and keeps them until releaseMusicPrompt. The question is
     * centred as if it were 6 characters of fontCharWidth.
     */
    public final void drawMusicPrompt(final Graphics g) {
        if (this.musicLogoImage == null) {
            this.musicLogoImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[34], (byte)4);
        }
        if (this.musicBannerImage == null) {
            this.musicBannerImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[48], (byte)4);
        }
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        g.setColor(65535);
        g.drawString("是否开启音乐", (GameCanvas2.screenWidth - 6 * GameCanvas2.fontCharWidth) / 2, GameCanvas2.screenHeight - 50, 0);
        g.drawString("是", 0, GameCanvas2.screenHeight - GameCanvas2.fontHeight, 0);
        g.drawString("否", GameCanvas2.screenWidth - GameCanvas2.fontCharWidth, GameCanvas2.screenHeight - GameCanvas2.fontHeight, 0);
        g.drawImage(this.musicLogoImage, (GameCanvas2.screenWidth - this.musicLogoImage.getWidth()) / 2, 15, 0);
        g.drawImage(this.musicBannerImage, (GameCanvas2.screenWidth - this.musicBannerImage.getWidth()) / 2, 120, 0);
    }

    /**
     * Drops both references. The next drawMusicPrompt loads the images again.
     */
    public final void releaseMusicPrompt() {
        if (this.musicLogoImage != null) {
            this.musicLogoImage = null;
        }
        if (this.musicBannerImage != null) {
            this.musicBannerImage = null;
        }
    }

    /**
     * A black full-screen question, centred by character count times fontCharWidth, with the two
     * answers in the bottom corners.
     */
    private static void drawConfirmPrompt(final Graphics g, final String label) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        g.setColor(65535);
        g.drawString(label, (GameCanvas2.screenWidth - label.length() * GameCanvas2.fontCharWidth) / 2, (GameCanvas2.screenHeight - GameCanvas2.fontHeight) / 2, 0);
        g.drawString("是", 0, GameCanvas2.screenHeight - GameCanvas2.fontHeight, 0);
        g.drawString("否", GameCanvas2.screenWidth - GameCanvas2.fontCharWidth, GameCanvas2.screenHeight - GameCanvas2.fontHeight, 0);
    }

    /**
     * Rebuilds the four skill button rectangles around the screen centre on every call, replacing
     * those set in the constructor. Each button is a quarter of skillIconA. It is drawn only when
     * the matching player call, asked with false, returns true; handleKeyRepeat makes the same
     * calls with true.
     */
    public final void drawInventoryScreen(final Graphics g) {
        this.buttonRects = new short[][] { { (short)(GameCanvas2.screenWidth / 2 - ((this.skillIconA.getWidth() / 4) << 1)), (short)(GameCanvas2.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() }, { (short)(GameCanvas2.screenWidth / 2 - this.skillIconA.getWidth() / 4 + this.skillIconA.getWidth() / 8), (short)(GameCanvas2.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() }, { (short)(GameCanvas2.screenWidth / 2 + this.skillIconA.getWidth() / 4), (short)(GameCanvas2.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() }, { (short)(GameCanvas2.screenWidth / 2 + this.skillIconA.getWidth() / 4 * 3 - this.skillIconA.getWidth() / 8), (short)(GameCanvas2.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() } };
        if (GameState.player.requestState(false)) {
            GraphicsUtil.drawRegionClipped(g, this.skillIconA, 0, 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[0][0], this.buttonRects[0][1]);
        }
        if (GameState.player.autoMove(false)) {
            GraphicsUtil.drawRegionClipped(g, this.skillIconA, this.skillIconA.getWidth() / 4, 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[1][0], this.buttonRects[1][1]);
        }
        if (GameState.player.useSkillThree(false)) {
            GraphicsUtil.drawRegionClipped(g, this.skillIconA, 2 * (this.skillIconA.getWidth() / 4), 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[2][0], this.buttonRects[2][1]);
        }
        if (GameState.player.useSkillFour(false)) {
            GraphicsUtil.drawRegionClipped(g, this.skillIconA, 3 * this.skillIconA.getWidth() / 4, 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[3][0], this.buttonRects[3][1]);
        }
    }

    /**
     * Needs backgroundImage from loadBubble. After clearBubble this throws until loadBubble runs
     * again.
     */
    private void drawMenuFrame(final Graphics g) {
        g.drawImage(this.backgroundImage, (GameCanvas2.screenWidth - this.backgroundImage.getWidth()) / 2, (GameCanvas2.screenHeight - this.backgroundImage.getHeight()) / 2, 0);
    }

    private short[][] mainMenuRects;

    /**
     * In state 22 the title row is fixed at row 2 of the bar strip, and elsewhere it follows
     * menuIndex. The checkImage rows show rows 0 and 3 while music is on and rows 2 and 1 while it
     * is off, so the pair swaps with the setting.
     */
    private void drawMainMenu(final Graphics g) {
        GraphicsUtil.drawFrameBorder(g, this.panelImage, null, this.mainMenuRects[0][0], this.mainMenuRects[0][1], this.mainMenuRects[0][2], this.mainMenuRects[0][3]);
        GraphicsUtil.drawRegionClipped(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.mainMenuRects[1][0], this.mainMenuRects[1][1]);
        if (UiState.canvas.state == 22) {
            GraphicsUtil.drawRegionClipped(g, this.barImage, 0, 2 * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.mainMenuRects[2][0], this.mainMenuRects[2][1]);
        }
        else {
            GraphicsUtil.drawRegionClipped(g, this.barImage, 0, this.menuIndex * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.mainMenuRects[2][0], this.mainMenuRects[2][1]);
        }
        GraphicsUtil.drawRegionClipped(g, this.checkImage, 0, (MidiPlayer.musicOn ? 0 : 2) * this.checkImage.getHeight() / 4, this.checkImage.getWidth(), this.checkImage.getHeight() / 4, 0, this.mainMenuRects[3][0], this.mainMenuRects[3][1]);
        GraphicsUtil.drawRegionClipped(g, this.checkImage, 0, (MidiPlayer.musicOn ? 3 : 1) * this.checkImage.getHeight() / 4, this.checkImage.getWidth(), this.checkImage.getHeight() / 4, 0, this.mainMenuRects[4][0], this.mainMenuRects[4][1]);
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, 0, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.mainMenuRects[5][0], this.mainMenuRects[5][1]);
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.mainMenuRects[6][0], this.mainMenuRects[6][1]);
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    private Animator uiAnim;

    public final void drawMainScreen(final Graphics g) {
        this.drawMenuFrame(g);
        this.drawMainMenu(g);
    }

    public final void drawPauseScreen(final Graphics g) {
        this.drawMenuFrame(g);
        this.drawPauseMenu(g);
    }

    private short[][] inventoryRects;

    private String[] aboutLines;

    private byte aboutPages;

    private byte aboutPage = 0;

    private byte aboutLinesPerPage = 0;

    private String[] creditLines = { "-游戏名称- ", " 穿越之天际浩劫", "", "-游戏开发商-", " 示例游戏工作室", "", "-客服电话-", " 000-00000000", "", "-客服邮箱-", " support@studio.example", "", "-开发商信息-", "示例游戏工作室为《穿越之天际浩劫》游戏的软件著作权人。示例游戏工作室授权示例运营伙伴在中国大陆从事本游戏的商业运营示例游戏工作室同时负责处理本游戏运营的相关客户服务及技术支持。" };

    /**
     * Pages through aboutLines. With 0 pages everything is drawn. Page aboutPages runs to the end
     * of the text, and other pages draw aboutLinesPerPage lines. The text colour applies to this
     * block only and is then restored.
     */
    public final void drawAboutScreen(final Graphics g) {
        this.drawMenuFrame(g);
        GraphicsUtil.drawFrameBorder(g, this.panelImage, null, this.inventoryRects[0][0], this.inventoryRects[0][1], this.inventoryRects[0][2], this.inventoryRects[0][3]);
        GraphicsUtil.drawRegionClipped(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.inventoryRects[1][0], this.inventoryRects[1][1]);
        GraphicsUtil.drawRegionClipped(g, this.barImage, 0, this.menuIndex * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.inventoryRects[2][0], this.inventoryRects[2][1] + 3);
        final int col = g.getColor();
        g.setColor(16116738);
        if (this.aboutPages == 0) {
            drawLines(g, 0, this.aboutLines.length, this.aboutLines, this.inventoryRects[3][0], this.inventoryRects[3][1]);
        }
        else if (this.aboutPage == this.aboutPages) {
            drawLines(g, this.aboutPage * this.aboutLinesPerPage, this.aboutLines.length, this.aboutLines, this.inventoryRects[3][0], this.inventoryRects[3][1]);
        }
        else {
            drawLines(g, this.aboutPage * this.aboutLinesPerPage, (this.aboutPage + 1) * this.aboutLinesPerPage, this.aboutLines, this.inventoryRects[3][0], this.inventoryRects[3][1]);
        }
        g.setColor(col);
        if (this.aboutPages != 0) {
            g.drawImage(this.scrollImage, this.inventoryRects[4][0], this.inventoryRects[4][1], 0);
        }
        if (this.aboutPages != 0) {
            g.drawImage(this.scrollImage, this.inventoryRects[4][0], this.inventoryRects[4][1], 0);
        }
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.inventoryRects[5][0], this.inventoryRects[5][1]);
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    public final void exitPrompt(final Graphics g) {
        drawConfirmPrompt(g, "是否退出游戏");
    }

    private short[][] pauseRects;

    private String[] pauseLines;

    private byte pauseLinePages;

    private byte pausePage = 0;

    private byte pauseLinesPerPage = 0;

    private String[] helpLines = {"游戏帮助：", "本游戏不支持实体键盘", "角色移动:导航键上下左右", "攻击：确定键。", "技能使用：在学习技能后主动技能会在界面下方显示,技能冷却过程中不显示技能图标，按相应1,3,7,9可施 放技能", "游戏中呼出菜单：按左软键可以呼出角色状态、背包、任务、技能、 设置界面，左软键确定、右软键返回控制", "游戏设置：可以设置游戏音乐开关、保存游戏、游戏帮助、返回主菜单和 退出游戏等功能"};

    private Image scrollImage;

    /**
     * Same paging as the about screen, over pauseLines. In state 22 the title row is fixed at row
     * 3 of the bar strip.
     */
    private void drawPauseMenu(final Graphics g) {
        GraphicsUtil.drawFrameBorder(g, this.panelImage, null, this.pauseRects[0][0], this.pauseRects[0][1], this.pauseRects[0][2], this.pauseRects[0][3]);
        GraphicsUtil.drawRegionClipped(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.pauseRects[1][0], this.pauseRects[1][1]);
        if (UiState.canvas.state == 22) {
            GraphicsUtil.drawRegionClipped(g, this.barImage, 0, 3 * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.pauseRects[2][0], this.pauseRects[2][1] + 3);
        }
        else {
            GraphicsUtil.drawRegionClipped(g, this.barImage, 0, this.menuIndex * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.pauseRects[2][0], this.pauseRects[2][1] + 3);
        }
        final int col = g.getColor();
        g.setColor(16116738);
        if (this.pauseLinePages == 0) {
            drawLines(g, 0, this.pauseLines.length, this.pauseLines, this.pauseRects[3][0], this.pauseRects[3][1]);
        }
        else if (this.pausePage == this.pauseLinePages) {
            drawLines(g, this.pausePage * this.pauseLinesPerPage, this.pauseLines.length, this.pauseLines, this.pauseRects[3][0], this.pauseRects[3][1]);
        }
        else {
            drawLines(g, this.pausePage * this.pauseLinesPerPage, (this.pausePage + 1) * this.pauseLinesPerPage, this.pauseLines, this.pauseRects[3][0], this.pauseRects[3][1]);
        }
        g.setColor(col);
        if (this.pauseLinePages != 0) {
            g.drawImage(this.scrollImage, this.pauseRects[4][0], this.pauseRects[4][1] + 3, 0);
        }
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.pauseRects[5][0], this.pauseRects[5][1]);
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    /**
     * end is exclusive and must not exceed lines.length. Lines are stacked one fontHeight apart,
     * starting at oy.
     */
    private static void drawLines(final Graphics g, final int start, final int end, final String[] lines, final int ox, final int oy) {
        int k = 0;
        for (int i = start; i < end; ++i) {
            g.drawString(lines[i], ox, oy + k * GameCanvas2.fontHeight, 0);
            ++k;
        }
    }

    public String[] tipLines = { "温馨提示：地图上的小箭头指向的地图可以传送", "温馨提示：如果觉得移动太慢，试着换个鞋子在跑跑", "温馨提示：按导航键上下左右可以控制移动角色，按确定键可以进行对话、确认当前选项", "温馨提示：覆盖存档后，请及时存档", "系统提示：按左软键确定，按右软键返回上一个界或可以退出界面", "系统提示：如果忘记了下一步该做什么，按左软键唤出系统菜单中选择“任务”查看当前任务。", "系统提示：游戏中请经常打开系统菜单中的“设置”中的保存游戏，可以进行存档，以避免不必要的损失", "系统提示：使用药品可以恢复角色生命和魔法，在需要的时候千万别忘记打开背包使用", "系统提示：如果发现怪物过于强大，可能是因为角色或装备等级太低，及时更换高级装备是个明智的选择", "系统提示：各个城镇有商人可以进行装备购买，牧师那里可以购买回复类药品，掌握好时机进行补给，就能轻松战胜敌人" };

    private short[][] saveLayout;

    private short[][] saveButtonRects;

    private String[] saveButtons = { "进入游戏", "覆盖存档", "删除记录", "保存游戏" };

    private byte[] saveOptions;

    private boolean saveOptionsOpen;

    private Image saveTitleImage;

    public final void drawSaveScreen(final Graphics g) {
        this.drawMenuFrame(g);
        this.drawSaveBackground(g);
    }

    /**
     * Shared by the title save screen, the loading screen and the in-game save page.
     * canvas.subState picks the slot under the cursor and must be 0 to 2, the range the key
     * handlers clamp it to. saveNames needs three entries. While saveOptionsOpen is set, the
     * option buttons are drawn over the slots with the cursor on actionIndex.
     */
    private void drawSaveBackground(final Graphics g) {
        GraphicsUtil.drawFrameBorder(g, this.panelImage, null, this.saveLayout[0][0], this.saveLayout[0][1], this.saveLayout[0][2], this.saveLayout[0][3]);
        GraphicsUtil.drawRegionClipped(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.saveLayout[1][0], this.saveLayout[1][1]);
        g.drawImage(this.saveTitleImage, this.saveLayout[2][0], this.saveLayout[2][1], 0);
        for (int i = 3; i <= 5; ++i) {
            GraphicsUtil.drawFrameBorder(g, this.panelImage, null, this.saveLayout[i][0], this.saveLayout[i][1], this.saveLayout[i][2], this.saveLayout[i][3]);
            g.setColor(65280);
            g.drawString(canvas.saveNames[i - 3], this.saveLayout[i][0] + (this.saveLayout[i][2] - canvas.saveNames[i - 3].length() * GameCanvas2.fontCharWidth) / 2, this.saveLayout[i][1] + (this.saveLayout[i][3] - GameCanvas2.fontHeight) / 2, 0);
        }
        g.drawImage(this.cursorImage, this.saveLayout[canvas.subState + 3][0] + this.saveLayout[canvas.subState + 3][2] - (this.cursorImage.getWidth() << 1), this.saveLayout[canvas.subState + 3][1] + this.cursorImage.getWidth(), 0);
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, 0, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.saveLayout[6][0], this.saveLayout[6][1]);
        GraphicsUtil.drawRegionClipped(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.saveLayout[7][0], this.saveLayout[7][1]);
        if (this.saveOptionsOpen) {
            for (int i = 0; i < this.saveOptions.length; ++i) {
                this.drawLabelButton(g, this.saveButtons[this.saveOptions[i]], this.saveButtonRects[this.saveOptions[i]][0], this.saveButtonRects[this.saveOptions[i]][1], this.saveButtonRects[this.saveOptions[i]][2], this.saveButtonRects[this.saveOptions[i]][3]);
                if (this.actionIndex == i) {
                    g.drawImage(this.cursorImage, this.saveButtonRects[this.saveOptions[i]][0] + this.saveButtonRects[this.saveOptions[i]][2] * 4 / 5, this.saveButtonRects[this.saveOptions[i]][1] + this.saveButtonRects[this.saveOptions[i]][3] / 2, 0);
                }
            }
        }
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    /**
     * Frames the box and centres the text using its real pixel width.
     */
    private void drawLabelButton(final Graphics g, final String text, final int bx, final int by, final int bw, final int bh) {
        GraphicsUtil.drawFrameBorder(g, this.panelImage, null, bx, by, bw, bh);
        g.setColor(16711680);
        g.drawString(text, bx + (bw - GameCanvas2.font.stringWidth(text)) / 2, by + (bh - GameCanvas2.fontHeight) / 2, 0);
    }

    public final void drawLoadingScreen(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        this.drawSaveBackground(g);
    }

    /**
     * The frame sits one and a half frame heights above the bottom, with row menuIndex of the
     * 7-row bar strip inside it. arrowFrame loops from 0 to 5, so each arrow moves out 3 pixels
     * per frame up to 15 and then snaps back. The right arrow is the same image drawn with
     * transform 3, a 180 degree turn among the MIDP transform constants.
     */
    public final void drawTitleMenu(final Graphics g) {
        this.drawMenuFrame(g);
        final int fx = (GameCanvas2.screenWidth - this.frameImage.getWidth()) / 2;
        final int fy = GameCanvas2.screenHeight - this.frameImage.getHeight() * 3 / 2;
        g.drawImage(this.frameImage, fx, fy, 0);
        final int width = this.barImage.getWidth();
        final int cellH = this.barImage.getHeight() / 7;
        g.drawRegion(this.barImage, 0, this.menuIndex * cellH, width, cellH, 0, (GameCanvas2.screenWidth - width) / 2, fy + (this.frameImage.getHeight() - cellH) / 2, 0);
        ++this.arrowFrame;
        if (this.arrowFrame > 5) {
            this.arrowFrame = 0;
        }
        g.drawImage(this.arrowImage, fx - this.arrowImage.getWidth() * 10 / 9 - this.arrowFrame * 3, fy + (this.frameImage.getHeight() - this.arrowImage.getHeight()) / 2, 0);
        g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 3, fx + this.frameImage.getWidth() + this.arrowImage.getWidth() / 10 + this.arrowFrame * 3, fy + (this.frameImage.getHeight() - this.arrowImage.getHeight()) / 2, 0);
    }

    /**
     * Moves menuIndex through the title entries. On the confirm key it switches the canvas to the
     * state for the chosen entry.
     */
    private void handleTitleKey(final int key) {
        if (InputManager.consumeKeyTwoOrTwenty(key, true) || InputManager.consumeKeyFourOrTwentyTwo(key, true)) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = 5;
            }
            System.out.println("----" + this.menuIndex);
            return;
        }
        if (InputManager.consumeFireKey(key, true) || InputManager.consumeKeySixOrTwentyThree(key, true)) {
            ++this.menuIndex;
            if (this.menuIndex > 6) {
                this.menuIndex = 0;
            }
            System.out.println("----" + this.menuIndex);
            return;
        }
        if (InputManager.consumeKeyFiveOrTwentyFour(key, true)) {
            switch (this.menuIndex) {
                case 0:
                    UiState.canvas.setState((short)35);
                    return;
                case 1:
                    UiState.canvas.setState((short)9);
                    return;
                case 2:
                    UiState.canvas.setState((short)3);
                    return;
                case 3:
                    UiState.canvas.setState((short)1);
                    return;
                case 4:
                    UiState.canvas.setState((short)2);
                    return;
                case 5:
                    UiState.canvas.setState((short)41);
                    break;
                case 6:
                    UiState.canvas.setState((short)37);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Runs once per tick. It clears finished and moves a scrolling box up by scrollStep. Once the
     * box has passed its whole text height, it is put back at startOffset and finished is set for
     * that one call. With 5 lines of 16 pixels it wraps when offsetY reaches -80.
     */
    public final void scrollTooltip() {
        if (this.tooltip != null) {
            final RichTextBox box = this.tooltip;
            box.finished = false;
            if (box.scrolling) {
                box.offsetY -= box.scrollStep;
                if (box.offsetY <= -box.lines.size() * box.lineHeight) {
                    box.offsetY = box.startOffset;
                    box.finished = true;
                }
            }
        }
    }

    /**
     * Rebuilds the tooltip for an item as RichTextBox markup. Stats that are 0 are left out, and a
     * null item clears the tooltip. A new box is made each time, so scrolling starts over whenever
     * the selection changes.
     */
    private void showItemInfo(final Item item, final int iW, final int iH) {
        if (item != null) {
            String info;
            if (item instanceof Medicine) {
                final Medicine med = (Medicine)item;
                final StringBuffer buffer = new StringBuffer();
                buffer.append("{fc=s3;bc=0}" + med.name + "{default}\n\n");
                if (med.useLevel != 0) {
                    buffer.append("使用等级  " + med.useLevel + "\n");
                }
                if (med.hpRestore != 0) {
                    buffer.append("恢复生命  " + med.hpRestore + "\n");
                }
                if (med.mpRestore != 0) {
                    buffer.append("恢复魔力  " + med.mpRestore + "\n");
                }
                if (med.maxHpBonus != 0) {
                    buffer.append("生命上限  + " + med.maxHpBonus + "\n");
                }
                if (med.attackBonus != 0) {
                    buffer.append("攻击力+ " + med.attackBonus + "\n");
                }
                if (med.armorBonus != 0) {
                    buffer.append("护甲+ " + med.armorBonus + "\n");
                }
                if (med.expBonus != 0) {
                    buffer.append("经验获得+ " + med.expBonus + "\n");
                }
                if (med.duration != 0) {
                    buffer.append("持续时间+ " + med.duration + "\n");
                }
                buffer.append("购买价格：{fc=s1;bc=default}" + med.price + "{default}\n");
                info = buffer.toString();
            }
            else if (item instanceof Equipment) {
                final Equipment eq = (Equipment)item;
                final StringBuffer buffer = new StringBuffer();
                buffer.append("{fc=s3;bc=default}" + eq.name + "{default}");
                // Only types 0 to 4 get a label. Any other level shows the name alone.
                switch (eq.level) {
                    case 0:
                        buffer.append("    {fc=s1;bc=default}【武器】{default}\n");
                        break;
                    case 1:
                        buffer.append("    {fc=s1;bc=default}【衣服】{default}\n");
                        break;
                    case 2:
                        buffer.append("    {fc=s1;bc=default}【首饰】{default}\n");
                        break;
                    case 3:
                        buffer.append("    {fc=s1;bc=default}【宝石】{default}\n");
                        break;
                    case 4:
                        buffer.append("    {fc=s1;bc=default}【鞋子】{default}\n");
                        break;
                    default:
                        break;
                }
                buffer.append("使用等级  " + eq.requiredLevel + "\n");
                if (eq.hpBonus != 0) {
                    buffer.append("生命力  + " + eq.hpBonus + "\n");
                }
                if (eq.mpBonus != 0) {
                    buffer.append("魔力  + " + eq.mpBonus + "\n");
                }
                if (eq.defenseBonus != 0) {
                    buffer.append("防御力  + " + eq.defenseBonus + "\n");
                }
                if (eq.attackBonus != 0) {
                    buffer.append("攻击力  + " + eq.attackBonus + "\n");
                }
                if (eq.strengthBonus != 0) {
                    buffer.append("力量  + " + eq.strengthBonus + "\n");
                }
                if (eq.agilityBonus != 0) {
                    buffer.append("敏捷  + " + eq.agilityBonus + "\n");
                }
                if (eq.intelligenceBonus != 0) {
                    buffer.append("智力  + " + eq.intelligenceBonus + "\n");
                }
                if (eq.critBonus != 0) {
                    buffer.append("暴击  + " + eq.critBonus + "\n");
                }
                if (eq.expBonus != 0) {
                    buffer.append("经验加成  + " + eq.expBonus + "\n");
                }
                if (eq.speedBonus != 0) {
                    buffer.append("移动  + " + eq.speedBonus + "\n");
                }
                if (eq.regenBonus != 0) {
                    buffer.append("恢复  + " + eq.regenBonus + "\n");
                }
                if (eq.dodgeBonus != 0) {
                    buffer.append("闪避  + " + eq.dodgeBonus + "\n");
                }
                if (eq.hitBonus != 0) {
                    buffer.append("命中  + " + eq.hitBonus + "\n");
                }
                buffer.append("介绍 \n{fc=s1;bc=default}" + eq.description + "{default}\n");
                buffer.append("购买价格：{fc=s1;bc=default}" + eq.price + "{default}\n");
                info = buffer.toString();
            }
            else {
                info = "错误   错误 错误   错误";
            }
            this.tooltip = new RichTextBox(info, iW, iH, GameCanvas2.font.getHeight() / 5, GameCanvas2.font.getHeight(), GameCanvas2.font);
            return;
        }
        this.tooltip = null;
    }

    private void showTextInfo(final String info, final int iW, final int iH) {
        if (info != null) {
            this.tooltip = new RichTextBox(info, iW, iH, GameCanvas2.font.getHeight() / 5, GameCanvas2.font.getHeight(), GameCanvas2.font);
        }
        else {
            this.tooltip = null;
        }
    }

    /**
     * Draws the in-game menu. pageIndex picks one of five pages, 0 to 4. subState 0 is the tab
     * row, 1 the cursor inside a page, and 2 an action popup or, on page 4, a settings sub-screen
     * drawn over the panel.
     */
    public final void drawPanelTab(final Graphics g) {
        switch (this.pageIndex) {
            case 0: {
                // In swap mode, page 0 shows the filtered equipment list in place of the
                // character, with animation sequence 1 for the panel.
                if (this.swapMode) {
                    this.drawPanel(g, this.panelX, this.panelY, (byte)1);
                    this.drawItemList(g);
                    return;
                }
                this.drawPanel(g, this.panelX, this.panelY, this.pageIndex);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.level + "", this.statLayout[0][0][0] + this.panelX, this.statLayout[0][0][1] + this.panelY);
                // Bars are drawn at full width times current over maximum: 30 of 120 draws a
                // quarter of the bar. The maximum must not be 0.
                GraphicsUtil.drawRegionClipped(g, this.hpBarImage, 0, 0, this.hpBarImage.getWidth() * GameState.player.hitCount / GameState.player.missCount, this.hpBarImage.getHeight(), 0, this.statLayout[0][1][0] + this.panelX, this.statLayout[0][1][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.hitCount + "/" + GameState.player.missCount, this.statLayout[0][2][0] + this.panelX, this.statLayout[0][2][1] + this.panelY);
                GraphicsUtil.drawRegionClipped(g, this.mpBarImage, 0, 0, this.mpBarImage.getWidth() * GameState.player.critCount / GameState.player.critChance, this.mpBarImage.getHeight(), 0, this.statLayout[0][3][0] + this.panelX, this.statLayout[0][3][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.critCount + "/" + GameState.player.critChance, this.statLayout[0][4][0] + this.panelX, this.statLayout[0][4][1] + this.panelY);
                GraphicsUtil.drawRegionClipped(g, this.expBarImage, 0, 0, this.expBarImage.getWidth() * GameState.player.expAccumulated / GameState.player.expToNextLevel, this.expBarImage.getHeight(), 0, this.statLayout[0][5][0] + this.panelX, this.statLayout[0][5][1] + this.panelY);
                // Exp is shown as a whole percent, so 45 of 180 shows 25%. The text sits 50 pixels
                // right of its stored position.
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.expAccumulated * 100 / GameState.player.expToNextLevel + "%", this.statLayout[0][6][0] + 50 + this.panelX, this.statLayout[0][6][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.finalStats[0] + "", this.statLayout[0][7][0] + this.panelX, this.statLayout[0][7][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.finalStats[1] + "", this.statLayout[0][8][0] + this.panelX, this.statLayout[0][8][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.finalStats[2] + "", this.statLayout[0][9][0] + this.panelX, this.statLayout[0][9][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.attackPower + "", this.statLayout[0][10][0] + this.panelX, this.statLayout[0][10][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.statDisplay + "", this.statLayout[0][11][0] + this.panelX, this.statLayout[0][11][1] + this.panelY);
                GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.speedFinal + "", this.statLayout[0][12][0] + this.panelX, this.statLayout[0][12][1] + this.panelY);
                for (int i = 0; i < GameState.player.equippedItems.length; ++i) {
                    // -1 marks an empty slot. Slot i is drawn in slotRects[i], so equippedItems
                    // must not be longer than slotRects.
                    if (GameState.player.equippedItems[i] != -1) {
                        final Equipment item = (Equipment)Inventory.getInstance().getItem(1, GameState.player.equippedItems[i]);
                        final byte t = item.level;
                        final Image img = this.equipImages[t];
                        final int fw = img.getWidth() / this.equipFrames[t];
                        final int fh = img.getHeight();
                        GraphicsUtil.drawRegionClipped(g, img, item.quality * fw, 0, fw, fh, 0, this.panelX + this.slotRects[i][0] + 1, this.panelY + this.slotRects[i][1] + 1);
                    }
                }
                switch (this.subState) {
                    case 1: {
                        g.drawImage(this.cursorImage, this.panelX + this.slotRects[this.selectedIndex][0] + 15, this.panelY + this.slotRects[this.selectedIndex][1] + this.statusFrameImage.getHeight() / 3, 0);
                        break;
                    }
                    case 2: {
                        g.drawImage(this.cursorImage, this.panelX + this.slotRects[this.selectedIndex][0] + 5, this.panelY + this.slotRects[this.selectedIndex][1] + this.statusFrameImage.getHeight() / 3, 0);
                        // actionIndex indexes actionOptions, not actionNames.
                        for (int i = 0; i < this.actionOptions.length; ++i) {
                            this.drawLabelButton(g, this.actionNames[this.actionOptions[i]], this.actionRects[this.actionOptions[i]][0], this.actionRects[this.actionOptions[i]][1], this.actionRects[this.actionOptions[i]][2], this.actionRects[this.actionOptions[i]][3]);
                            if (this.actionIndex == i) {
                                g.drawImage(this.cursorImage, this.actionRects[this.actionOptions[i]][0] + this.actionRects[this.actionOptions[i]][2] * 4 / 5, this.actionRects[this.actionOptions[i]][1] + this.actionRects[this.actionOptions[i]][3] / 2, 0);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 1: {
                this.drawPanel(g, this.panelX, this.panelY, this.pageIndex);
                this.drawItemList(g);
                break;
            }
            case 2: {
                this.drawPanel(g, this.panelX, this.panelY, this.pageIndex);
                switch (this.subState) {
                    case 0:
                    case 1: {
                        this.drawSkillList(g);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 3: {
                this.drawPanel(g, this.panelX, this.panelY, this.pageIndex);
                switch (this.subState) {
                    case 0: {
                        if (this.questList == null) {
                            g.drawString("暂无", this.panelX + this.taskRects[2][0] + GameCanvas2.fontCharWidth, this.panelY + this.taskRects[2][1], 0);
                            g.drawString("任务", this.panelX + this.taskRects[2][0] + GameCanvas2.fontCharWidth, this.panelY + this.taskRects[2][1] + GameCanvas2.fontHeight, 0);
                            g.drawString("信息", this.panelX + this.taskRects[2][0] + GameCanvas2.fontCharWidth, this.panelY + this.taskRects[2][1] + (GameCanvas2.fontHeight << 1), 0);
                            break;
                        }
                        this.drawQuestList(g);
                        break;
                    }
                    case 1: {
                        this.drawQuestList(g);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 4: {
                this.drawPanel(g, this.panelX, this.panelY, this.pageIndex);
                switch (this.subState) {
                    case 1: {
                        g.drawImage(this.cursorImage, this.panelX + this.subRects[this.selectedIndex][0] + this.subRects[this.selectedIndex][2] - 15, this.panelY + this.subRects[this.selectedIndex][1], 0);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        // settings sub screens are drawn on top of the panel
        if (this.subState == 2 && this.pageIndex == 4) {
            switch (this.selectedIndex) {
                case 1: {
                    this.drawSaveBackground(g);
                    break;
                }
                case 2: {
                    this.drawMainMenu(g);
                    break;
                }
                case 3: {
                    this.drawPauseMenu(g);
                    break;
                }
                case 4: {
                    drawConfirmPrompt(g, "是否返回主菜单");
                    break;
                }
                case 5: {
                    drawConfirmPrompt(g, "是否退出游戏");
                    break;
                }
                default:
                    break;
            }
        }
    }

    private Image skillIconA;

    private Image skillIconB;

    private short[][] skillRects;

    /**
     * Shows a window of three skills. Up to selectedIndex 2 the window is skills 0 to 2. After
     * that it ends at the selected skill, so selectedIndex 4 shows skills 2, 3 and 4 in rows 0 to
     * 2 and the cursor stays on row 2. skillIconB has one frame per skill, its width split by the
     * skill count.
     */
    private void drawSkillList(final Graphics g) {
        final int MAXPAGE = GameState.player.skillLevels.length;
        int first;
        int MAX;
        if (this.selectedIndex < 3) {
            first = 0;
            MAX = (MAXPAGE < 3) ? MAXPAGE : 3;
        }
        else {
            first = this.selectedIndex - 2;
            MAX = ((this.selectedIndex > this.lastIndex) ? this.lastIndex : (this.selectedIndex + 1));
        }
        for (int i = first; i < MAX; ++i) {
            GraphicsUtil.drawRegionClipped(g, this.skillIconB, i * (this.skillIconB.getWidth() / MAXPAGE), 0, this.skillIconB.getWidth() / MAXPAGE, this.skillIconB.getHeight(), 0, this.panelX - 6 + this.skillRects[i - first][0], this.panelY + this.skillRects[i - first][1]);
            GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.skillLevels[i] + "", this.panelX + this.skillRects[i - first][0] + 30 - 9, this.panelY + this.skillRects[i - first][1] + 15);
            g.setColor(16777215);
            // This one name is replaced by a shorter label so it fits the row.
            if (GameState.player.getSkillName(i).equals("剑术精通")) {
                g.drawString("精剑术", this.panelX - 11 + this.skillRects[i - first][0] + 43, this.panelY + this.skillRects[i - first][1], 0);
            }
            else {
                g.drawString(GameState.player.getSkillName(i), this.panelX - 11 + this.skillRects[i - first][0] + 43, this.panelY + this.skillRects[i - first][1], 0);
            }
        }
        if (this.subState == 1) {
            if (this.selectedIndex >= 2) {
                g.drawImage(this.cursorImage, this.panelX + this.skillRects[2][0] + 135, this.panelY + this.skillRects[2][1] + 10, 0);
            }
            else {
                g.drawImage(this.cursorImage, this.panelX + this.skillRects[this.selectedIndex][0] + 135, this.panelY + this.skillRects[this.selectedIndex][1] + 10, 0);
            }
        }
        if (this.tooltip != null) {
            this.tooltip.paint(g, this.panelX + this.skillRects[3][0], this.panelY + this.skillRects[3][1]);
        }
    }

    private Quest[] questList;

    private short[][] taskRects;

    /**
     * Shows two quest titles at a time. From selectedIndex 2 on, the window starts one before the
     * selection. The cursor is on row 0 only for the first quest and on row 1 otherwise.
     */
    private void drawQuestList(final Graphics g) {
        int first;
        int MAX;
        if (this.selectedIndex < 2) {
            first = 0;
            MAX = ((this.questList.length < 2) ? this.questList.length : 2);
        }
        else {
            first = this.selectedIndex - 1;
            MAX = ((this.selectedIndex + 1 >= this.lastIndex) ? (this.selectedIndex + 1) : this.lastIndex);
        }
        for (int i = first; i < MAX; ++i) {
            // A failure while drawing one title is printed, and the loop moves on to the next.
            try {
                String name = this.questList[i].title;
                // long titles are split over two lines
                if (name.length() > 3) {
                    // Split at half the length, with the second line taking the extra character: 7
                    // characters become 3 and 4.
                    g.drawString(name.substring(0, name.length() / 2), this.panelX + this.taskRects[i - first][0], this.panelY + this.taskRects[i - first][1], 0);
                    g.drawString(name.substring(name.length() / 2, name.length()), this.panelX + this.taskRects[i - first][0], this.panelY + this.taskRects[i - first][1] + GameCanvas2.fontHeight, 0);
                }
                else {
                    g.drawString(name, this.panelX + this.taskRects[i - first][0], this.panelY + this.taskRects[i - first][1], 0);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.subState == 1) {
            if (this.selectedIndex > 0) {
                g.drawImage(this.cursorImage, this.panelX + this.taskRects[1][0] + 35, this.panelY + this.taskRects[1][1] + 25, 0);
            }
            else {
                g.drawImage(this.cursorImage, this.panelX + this.taskRects[this.selectedIndex][0] + 35, this.panelY + this.taskRects[this.selectedIndex][1] + 25, 0);
            }
        }
        if (this.tooltip != null) {
            this.tooltip.paint(g, this.panelX + this.taskRects[2][0], this.panelY + this.taskRects[2][1]);
        }
    }

    private byte listPage;

    /**
     * Lists every inventory slot index in order, so entry i is slot i. With no slots, itemList
     * becomes null. If the list shrank, the selection is pulled back to the last entry, going back
     * a page when that leaves the current one, and the tooltip is refreshed. Indices are bytes, so
     * the list must stay under 128 entries.
     */
    private void refreshItemList() {
        this.itemList = null;
        final Inventory inv = Inventory.getInstance();
        short[] items = null;
        if (Inventory.slotCount > 0) {
            items = new short[Inventory.slotCount];
        }
        for (int i = 0; i < Inventory.slotCount; ++i) {
            items[i] = (short)i;
        }
        this.itemList = items;
        if (this.itemList != null) {
            this.lastIndex = (byte)(this.itemList.length - 1);
            if (this.selectedIndex >= this.lastIndex) {
                this.selectedIndex = this.lastIndex;
                if (this.selectedIndex < this.listPage * 15) {
                    --this.listPage;
                    if (this.listPage < 0) {
                        this.listPage = 0;
                    }
                }
            }
            this.showItemInfo(Inventory.getInstance().getSlotItem(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
        }
    }

    /**
     * Builds itemList for swap mode from the inventory slots holding equipment of the type that
     * fits the given character slot. The switch below is the inverse of equipItem's type-to-slot
     * table (slot 0 takes type 2, slot 1 type 1, slot 2 type 4, slot 3 type 0, slot 4 type 3), so
     * a chosen item always goes back into the slot it was listed for. The list stays null when
     * nothing fits.
     */
    private void refreshFilteredList(final int filter) {
        // maps an equipment slot to the equipment type it accepts
        int type = 0;
        switch (filter) {
            case 0: {
                type = 2;
                break;
            }
            case 1: {
                type = 1;
                break;
            }
            case 2: {
                type = 4;
                break;
            }
            case 3: {
                type = 0;
                break;
            }
            case 4: {
                type = 3;
                break;
            }
            default:
                break;
        }
        this.itemList = null;
        final Inventory inv = Inventory.getInstance();
        short[] items = null;
        int j = -1;
        switch (type) {
            case 0: {
                j = 0;
                break;
            }
            case 1: {
                j = 1;
                break;
            }
            case 2: {
                j = 2;
                break;
            }
            case 3: {
                j = 3;
                break;
            }
            case 4: {
                j = 4;
                break;
            }
            default:
                break;
        }
        if (j != -1) {
            int cnt = 0;
            for (int i = 0; i < Inventory.slotCount; ++i) {
                // Slot rows hold the category in [0], with 1 for equipment, and the item id in
                // [1]. For equipment, level is compared as the type, the same field that selects
                // equipImages and the tooltip label.
                if (inv.slots[i][0] == 1 && ((Equipment)inv.getItem(1, inv.slots[i][1])).level == type) {
                    ++cnt;
                }
            }
            if (cnt != 0) {
                int ALL = 0;
                items = new short[cnt];
                for (int i = 0; i < Inventory.slotCount; ++i) {
                    if (inv.slots[i][0] == 1 && ((Equipment)inv.getItem(1, inv.slots[i][1])).level == type) {
                        items[ALL] = (short)i;
                        ++ALL;
                    }
                }
            }
        }
        this.itemList = items;
        if (this.itemList != null) {
            // lastIndex and selectedIndex are bytes, so the list must stay under 128 entries. This
            // method never builds an empty array, because it leaves itemList null instead.
            this.lastIndex = (byte)(this.itemList.length - 1);
            if (this.lastIndex < 0) {
                this.lastIndex = 0;
            }
            if (this.selectedIndex >= this.lastIndex) {
                this.selectedIndex = this.lastIndex;
                if (this.selectedIndex < this.listPage * 15) {
                    --this.listPage;
                    if (this.listPage < 0) {
                        this.listPage = 0;
                    }
                }
            }
            final short[] id = getListEntry(this.itemList[this.selectedIndex]);
            this.showItemInfo(Inventory.getInstance().getItem(id[0], id[1]), this.tooltipRect[2], this.tooltipRect[3]);
        }
    }

    private Animator selectAnim;

    /**
     * 15 entries per page in 5 columns and 3 rows of 30 pixels, 2 pixels tighter than the shop
     * grid. Entry 17 is on page 1 at offset 2, drawn 60 pixels right of the grid origin.
     */
    private void drawItemList(final Graphics g) {
        final int x = this.panelX + 15;
        final int y = this.panelY + 48;
        GraphicsUtil.drawImageText(g, this.fontImage, Inventory.getInstance().gold + "", 26 + this.panelX, 32 + this.panelY);
        if (this.tooltip != null) {
            this.tooltip.paint(g, this.tooltipRect[0] + this.panelX, this.tooltipRect[1] + this.panelY);
        }
        if (this.itemList == null) {
            return;
        }
        for (int i = this.listPage * 15; i < (((this.listPage + 1) * 15 <= this.itemList.length) ? ((this.listPage + 1) * 15) : this.itemList.length); ++i) {
            final int row = (i - this.listPage * 15) / 5;
            final int col = (i - this.listPage * 15) % 5;
            final short[] id = getListEntry(this.itemList[i]);
            if (id[0] == 0) {
                final int fw = this.tileSheet.getWidth() / 13;
                final int fh = this.tileSheet.getHeight();
                GraphicsUtil.drawRegionClipped(g, this.tileSheet, id[1] * fw, 0, fw, fh, 0, x + col * 30, y + row * 30);
            }
            else if (id[0] == 1) {
                final Equipment item = (Equipment)Inventory.getInstance().getItem(id[0], id[1]);
                final byte t = item.level;
                final Image img = this.equipImages[t];
                final int fw2 = img.getWidth() / this.equipFrames[t];
                final int fh2 = img.getHeight();
                GraphicsUtil.drawRegionClipped(g, img, item.quality * fw2, 0, fw2, fh2, 0, x + col * 30, y + row * 30);
            }
            GraphicsUtil.drawImageText(g, this.fontImage, id[2] + "", x + col * 30, y + row * 30 + 15);
            switch (this.subState) {
                case 1: {
                    if (i == this.selectedIndex) {
                        this.selectAnim.nextFrame();
                        this.selectAnim.draw(g, x + (this.selectedIndex - this.listPage * 15) % 5 * 30, y + (this.selectedIndex - this.listPage * 15) / 5 * 30 - 2);
                    }
                    break;
                }
                case 2: {
                    for (int j = 0; j < this.actionOptions.length; ++j) {
                        this.drawLabelButton(g, this.actionNames[this.actionOptions[j]], this.actionRects[this.actionOptions[j]][0], this.actionRects[this.actionOptions[j]][1], this.actionRects[this.actionOptions[j]][2], this.actionRects[this.actionOptions[j]][3]);
                        if (this.actionIndex == j) {
                            g.drawImage(this.cursorImage, this.actionRects[this.actionOptions[j]][0] + this.actionRects[this.actionOptions[j]][2] * 4 / 5, this.actionRects[this.actionOptions[j]][1] + this.actionRects[this.actionOptions[j]][3] / 2, 0);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns the inventory's own slot row rather than a copy. [0] is the category, [1] the item
     * id, and [2] the number drawn under the icon. Indices from slotCount up return null, and
     * callers use the result directly, so they must pass 0 to slotCount - 1.
     */
    private static short[] getListEntry(final int flatIndex) {
        final Inventory inv = Inventory.getInstance();
        if (flatIndex < Inventory.slotCount) {
            return inv.slots[flatIndex];
        }
        System.out.println("出错、。。。。。");
        return null;
    }

    /**
     * Draws a loading bar with a 25 pixel end cap on each side and a middle tiled from a 40 pixel
     * piece, the remainder cut from that piece. On a 240 pixel screen the middle is 190 wide: four
     * full tiles and a 30 pixel piece. The fill is progress over total of the width less 28, so
     * total must not be 0.
     */
    public final void drawWorldMap(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        GraphicsUtil.drawRegionClipped(g, this.loadingFrameImage, 0, 0, 25, this.loadingFrameImage.getHeight(), 0, 0, GameCanvas2.screenHeight - 40);
        GraphicsUtil.drawRegionClipped(g, this.loadingFrameImage, 0, 0, 25, this.loadingFrameImage.getHeight(), 2, GameCanvas2.screenWidth - 25, GameCanvas2.screenHeight - 40);
        final int wmap = GameCanvas2.screenWidth - 50;
        for (int i = 0; i < wmap / 40; ++i) {
            GraphicsUtil.drawRegionClipped(g, this.loadingFrameImage, 25, 0, 40, this.loadingFrameImage.getHeight(), 0, i * 40 + 25, GameCanvas2.screenHeight - 40);
        }
        if (wmap % 40 != 0) {
            GraphicsUtil.drawRegionClipped(g, this.loadingFrameImage, 25, 0, wmap % 40, this.loadingFrameImage.getHeight(), 0, wmap / 40 * 40 + 25, GameCanvas2.screenHeight - 40);
        }
        g.setColor(16677380);
        g.fillRect(14, GameCanvas2.screenHeight - 40 + 7, ScriptCommands.runner.getProgress() * (GameCanvas2.screenWidth - 28) / ScriptCommands.runner.getTotal(), 6);
        if (this.activeDialog != null) {
            this.activeDialog.paint(g, 15, GameCanvas2.screenHeight / 3);
        }
    }

    /**
     * The bars are drawn first and statusFrameImage over them. Two-digit levels are shifted 3
     * pixels left.
     */
    public final void drawStatusBar(final Graphics g) {
        GraphicsUtil.drawRegionClipped(g, this.hudHpImage, 0, 0, this.hudHpImage.getWidth() * GameState.player.hitCount / GameState.player.missCount, this.hudHpImage.getHeight(), 0, this.statRects[0][0] + 1, this.statRects[0][1]);
        GraphicsUtil.drawRegionClipped(g, this.hudMpImage, 0, 0, this.hudMpImage.getWidth() * GameState.player.critCount / GameState.player.critChance, this.hudMpImage.getHeight(), 0, this.statRects[1][0], this.statRects[1][1]);
        GraphicsUtil.drawRegionClipped(g, this.hudExpImage, 0, 0, this.hudExpImage.getWidth() * GameState.player.expAccumulated / GameState.player.expToNextLevel, this.hudExpImage.getHeight(), 0, this.statRects[2][0], this.statRects[2][1]);
        g.drawImage(this.statusFrameImage, 0, 0, 0);
        if (GameState.player.level < 10) {
            GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.level + "", this.statRects[3][0], this.statRects[3][1] + 4);
            return;
        }
        GraphicsUtil.drawImageText(g, this.fontImage, GameState.player.level + "", this.statRects[3][0] - 3, this.statRects[3][1] + 4);
    }

    public int idleTimer = 0;

    public int idleElapsed = 0;

    /**
     * Called on a key press in state 32. It ends the wait early only when no timed wait is running
     * (idleTimer 0). A timed wait ignores keys and is ended by tickPlayerTimer.
     */
    private void resetPlayerTimer() {
        if (this.idleTimer == 0) {
            this.idleElapsed = 0;
            ScriptCommands.checkReady();
            UiState.canvas.setState((short)14);
        }
    }

    /**
     * Time runs in frameTime/8 units, so frame times under 8 add nothing. With frameTime 50 each
     * tick adds 6, and an idleTimer of 60 ends after 10 ticks.
     */
    public final void tickPlayerTimer() {
        this.idleElapsed += GameRegistry.frameTime / 8;
        if (this.idleTimer > 0 && this.idleElapsed >= this.idleTimer) {
            this.idleTimer = 0;
            this.idleElapsed = 0;
            ScriptCommands.checkReady();
            UiState.canvas.setState((short)14);
        }
    }

    public RichTextBox loadingBar;

    /**
     * Black screen with loadingBar centred vertically, 10 pixels from the left. loadingBar must be
     * set first.
     */
    public final void drawSaveBackground2(final Graphics g) {
        final int c = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        this.loadingBar.paint(g, 10, (GameCanvas2.screenHeight - this.loadingBar.getContentHeight()) / 2);
        g.setColor(c);
    }

    /**
     * Puts the item into the character slot for its type and returns whatever was there to the
     * inventory. -1 marks an empty slot, in which case nothing is returned. A type outside 0 to 4
     * lands in slot 0. Callers remove the new item from its inventory slot and call recalcStats
     * themselves.
     */
    private void equipItem(final Equipment item) {
        // maps the equipment type to its slot on the character
        int pos = 0;
        switch (item.level) {
            case 0: {
                pos = 3;
                break;
            }
            case 1: {
                pos = 1;
                break;
            }
            case 2: {
                pos = 0;
                break;
            }
            case 3: {
                pos = 4;
                break;
            }
            case 4: {
                pos = 2;
                break;
            }
            default:
                break;
        }
        final short oldId = GameState.player.equippedItems[pos];
        GameState.player.equippedItems[pos] = item.itemId;
        if (oldId != -1) {
            Inventory.getInstance().addItem(1, oldId, 1);
        }
    }

    /**
     * Handles keys while a popup or sub-screen is open (subState 2). It returns true only for the
     * settings sub-screens on page 4. Otherwise handleKey goes on to its own key checks for the
     * same key.
     */
    private boolean handleListKey(final int ChoiKey) {
        switch (this.pageIndex) {
            case 0: {
                // A null option list is only logged, and processing carries on.
                if (this.actionOptions == null) {
                    try {
                        throw new Exception("存档状态装备为空");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!InputManager.consumeKeyFiveOrTwentyFour(ChoiKey, true) && !InputManager.consumeKeyTwentyFive(ChoiKey, true)) {
                    break;
                }
                // Unequips the selected slot: the item goes back to the inventory and the slot is
                // marked empty with -1.
                Inventory.getInstance().addItem(1, GameState.player.equippedItems[this.selectedIndex], 1);
                GameState.player.equippedItems[this.selectedIndex] = -1;
                GameState.player.recalcStats(false);
                this.subState = 1;
                break;
            }
            case 1: {
                if (InputManager.consumeKeyTwoOrTwenty(ChoiKey, true)) {
                    --this.actionIndex;
                    if (this.actionIndex < 0) {
                        this.actionIndex = 0;
                    }
                    break;
                }
                if (InputManager.consumeFireKey(ChoiKey, true)) {
                    ++this.actionIndex;
                    if (this.actionIndex > this.actionOptions.length - 1) {
                        this.actionIndex = (byte)(this.actionOptions.length - 1);
                    }
                    break;
                }
                if (!InputManager.consumeKeyFiveOrTwentyFour(ChoiKey, true) && !InputManager.consumeKeyTwentyFive(ChoiKey, true)) {
                    break;
                }
                final short[] id = getListEntry(this.itemList[this.selectedIndex]);
                // actionOptions values index actionNames: 0 equip, 2 sell, 4 use. After each
                // action the list is rebuilt. If it comes back empty, the tooltip is cleared and
                // the menu returns to the tab row.
                switch (this.actionOptions[this.actionIndex]) {
                    case 0: {
                        final Equipment item = (Equipment)Inventory.getInstance().getItem(id[0], id[1]);
                        if (item.requiredLevel <= GameState.player.level) {
                            this.equipItem(item);
                            Inventory.getInstance().removeOne(this.itemList[this.selectedIndex], 1);
                            GameState.player.recalcStats(false);
                            this.setFlashText("装备成功");
                        }
                        else {
                            this.setFlashText("等级不够");
                        }
                        this.subState = 1;
                        this.refreshItemList();
                        if (this.itemList == null) {
                            this.tooltip = null;
                            this.subState = 0;
                        }
                        break;
                    }
                    case 2: {
                        final Item item = Inventory.getInstance().getItem(id[0], id[1]);
                        // Selling pays half the price, rounded down, so 25 gives 12. An item
                        // priced below 2 gives 0; nothing is sold and the popup stays open.
                        final int gold = item.price / 2;
                        if (gold > 0) {
                            Inventory.getInstance().addGold(gold);
                            Inventory.getInstance().removeOne(this.itemList[this.selectedIndex], 1);
                            this.refreshItemList();
                            this.subState = 1;
                            if (this.itemList == null) {
                                this.tooltip = null;
                                this.subState = 0;
                            }
                            this.setFlashText("获得金钱  " + gold);
                        }
                        break;
                    }
                    case 4: {
                        if (Inventory.getInstance().useMedicine(id[1])) {
                            Inventory.getInstance().removeOne(this.itemList[this.selectedIndex], 1);
                            this.setFlashText("使用药品成功");
                        }
                        this.refreshItemList();
                        this.subState = 1;
                        if (this.itemList == null) {
                            this.tooltip = null;
                            this.subState = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 4: {
                // selectedIndex names the settings entry whose sub-screen is open, matching the
                // overlays drawn at the end of drawPanelTab.
                switch (this.selectedIndex) {
                    case 1: {
                        if (!this.saveOptionsOpen) {
                            if (InputManager.consumeKeyTwoOrTwenty(ChoiKey, true)) {
                                --UiState.canvas.subState;
                                if (UiState.canvas.subState < 0) {
                                    UiState.canvas.subState = 0;
                                }
                            }
                            else if (InputManager.consumeFireKey(ChoiKey, true)) {
                                ++UiState.canvas.subState;
                                if (UiState.canvas.subState > 2) {
                                    UiState.canvas.subState = 2;
                                }
                            }
                        }
                        else {
                            if (this.saveOptions == null) {
                                try {
                                    throw new Exception("存档操作为空");
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (InputManager.consumeKeyTwoOrTwenty(ChoiKey, true)) {
                                --this.actionIndex;
                                if (this.actionIndex < 0) {
                                    this.actionIndex = 0;
                                }
                            }
                            else if (InputManager.consumeFireKey(ChoiKey, true)) {
                                ++this.actionIndex;
                                if (this.actionIndex > this.saveOptions.length - 1) {
                                    this.actionIndex = (byte)(this.saveOptions.length - 1);
                                }
                            }
                        }
                        if (!InputManager.consumeKeyFiveOrTwentyFour(ChoiKey, true) && !InputManager.consumeKeyTwentyFive(ChoiKey, true)) {
                            if (InputManager.consumeKeyTwentySix(ChoiKey, true)) {
                                if (this.saveOptionsOpen) {
                                    this.actionIndex = 0;
                                    this.saveOptionsOpen = false;
                                }
                                else {
                                    this.subState = 1;
                                }
                            }
                        }
                        else if (!this.saveOptionsOpen) {
                            // A used slot offers overwrite and delete (saveButtons 1 and 2), and
                            // an empty one offers only save (3).
                            if (UiState.canvas.saveUsed[UiState.canvas.subState]) {
                                UiState.canvas.saveSlot = UiState.canvas.subState;
                                this.saveOptions = null;
                                this.saveOptions = new byte[] { 1, 2 };
                            }
                            else {
                                UiState.canvas.saveSlot = UiState.canvas.subState;
                                this.saveOptions = null;
                                this.saveOptions = new byte[] { 3 };
                            }
                            this.saveOptionsOpen = true;
                        }
                        else {
                            UiState.canvas.saveSlot = UiState.canvas.subState;
                            // Both save choices call saveGame and return to the settings list.
                            // Delete keeps the save screen open. saveSlot is taken from the cursor
                            // before each choice.
                            switch (this.saveOptions[this.actionIndex]) {
                                case 1: {
                                    UiState.canvas.saveGame();
                                    this.subState = 1;
                                    break;
                                }
                                case 2: {
                                    UiState.canvas.deleteSave();
                                    break;
                                }
                                case 3: {
                                    UiState.canvas.saveGame();
                                    this.subState = 1;
                                    break;
                                }
                                default:
                                    break;
                            }
                            this.actionIndex = 0;
                            this.saveOptionsOpen = false;
                        }
                        return true;
                    }
                    case 2: {
                        if (!InputManager.consumeFireKey(ChoiKey, true) && !InputManager.consumeKeyTwoOrTwenty(ChoiKey, true)) {
                            if (InputManager.consumeKeyTwentyFive(ChoiKey, true) || InputManager.consumeKeyTwentySix(ChoiKey, true)) {
                                this.subState = 1;
                            }
                        }
                        else if (MidiPlayer.musicOn = !MidiPlayer.musicOn) {
                            if (UiState.canvas.dialog == null) {
                                UiState.canvas.startMapLoad();
                            }
                            else {
                                UiState.canvas.dialog.show();
                            }
                        }
                        else {
                            UiState.canvas.dialog.hide();
                        }
                        return true;
                    }
                    case 3: {
                        if (!InputManager.consumeKeyTwentyFive(ChoiKey, true) && !InputManager.consumeFireKey(ChoiKey, true)) {
                            if (InputManager.consumeKeyTwentySix(ChoiKey, true)) {
                                this.subState = 1;
                            }
                        }
                        else {
                            // Help pages cycle from 0 to pauseLinePages - 1.
                            ++this.pausePage;
                            if (this.pausePage >= this.pauseLinePages) {
                                this.pausePage = 0;
                            }
                        }
                        return true;
                    }
                    case 4: {
                        if (InputManager.consumeKeyTwentyFive(ChoiKey, true)) {
                            // The title screen draws backgroundImage, so it is loaded again before
                            // switching. resetState then clears the queues and menu indices.
                            this.loadBubble();
                            UiState.canvas.setNextScene(ResourcePaths.startScenes[0]);
                            UiState.canvas.setState((short)6);
                            this.resetState();
                        }
                        else if (InputManager.consumeKeyTwentySix(ChoiKey, true)) {
                            this.subState = 1;
                        }
                        return true;
                    }
                    case 5: {
                        if (InputManager.consumeKeyTwentyFive(ChoiKey, true)) {
                            DBAgameMidlet.instance.bRunning = false;
                            this.subState = 0;
                            this.pageIndex = 0;
                        }
                        else if (InputManager.consumeKeyTwentySix(ChoiKey, true)) {
                            this.subState = 1;
                        }
                        return true;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * On the tab row, moves to the previous page and stops at 0. Entering page 1 rebuilds the item
     * list, entering page 3 reloads the accepted quests, and entering other pages drops the
     * tooltip. Inside a page it moves the selection.
     */
    private void prevItem() {
        switch (this.subState) {
            case 0: {
                --this.pageIndex;
                if (this.pageIndex <= 0) {
                    this.pageIndex = 0;
                }
                if (this.pageIndex == 1) {
                    this.refreshItemList();
                    return;
                }
                if (this.pageIndex == 3) {
                    this.questList = TaskManager.getInstance().getAcceptedTasks();
                    return;
                }
                this.tooltip = null;
                return;
            }
            case 1: {
                switch (this.pageIndex) {
                    case 0: {
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.lastIndex;
                        }
                        return;
                    }
                    case 1: {
                        --this.selectedIndex;
                        // Moving back past a page's first entry goes to the previous page and
                        // lands on its first entry, not its last.
                        if (this.selectedIndex < this.listPage * 15) {
                            --this.listPage;
                            if (this.listPage < 0) {
                                this.listPage = 0;
                            }
                            this.selectedIndex = (byte)(this.listPage * 15);
                        }
                        this.showItemInfo(Inventory.getInstance().getSlotItem(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
                        return;
                    }
                    case 4: {
                        ++this.selectedIndex;
                        if (this.selectedIndex > this.lastIndex) {
                            this.selectedIndex = 0;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Mirror of prevItem on the tab row, stopping at page 4.
     */
    private void nextItem() {
        switch (this.subState) {
            case 0: {
                ++this.pageIndex;
                if (this.pageIndex >= 4) {
                    this.pageIndex = 4;
                }
                if (this.pageIndex == 1) {
                    this.refreshItemList();
                    return;
                }
                if (this.pageIndex == 3) {
                    this.questList = TaskManager.getInstance().getAcceptedTasks();
                    return;
                }
                this.tooltip = null;
                return;
            }
            case 1: {
                switch (this.pageIndex) {
                    case 0: {
                        ++this.selectedIndex;
                        if (this.selectedIndex > this.lastIndex) {
                            this.selectedIndex = 0;
                        }
                        return;
                    }
                    case 1: {
                        ++this.selectedIndex;
                        // The selection stops at lastIndex. Crossing a page boundary lands on the
                        // first entry of the next page.
                        if (this.selectedIndex >= this.lastIndex) {
                            this.selectedIndex = this.lastIndex;
                            if (this.selectedIndex >= (this.listPage + 1) * 15) {
                                ++this.listPage;
                            }
                        }
                        else if (this.selectedIndex >= (this.listPage + 1) * 15) {
                            this.selectedIndex = (byte)((this.listPage + 1) * 15);
                            ++this.listPage;
                        }
                        this.showItemInfo(Inventory.getInstance().getSlotItem(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
                        return;
                    }
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Sets up a page entered from the tab row. Page 0 covers the five slots (lastIndex 4) and page
     * 4 the six settings (lastIndex 5). Page 1 stays on the tab row with a message when the
     * inventory is empty. Page 3 stays there when there are no quests.
     */
    private void openPage() {
        switch (this.pageIndex) {
            case 0: {
                this.selectedIndex = 0;
                this.lastIndex = 4;
                this.subState = 1;
                break;
            }
            case 1: {
                this.selectedIndex = 0;
                this.listPage = 0;
                if (this.itemList != null) {
                    final short[] id = getListEntry(this.itemList[this.selectedIndex]);
                    this.showItemInfo(Inventory.getInstance().getItem(id[0], id[1]), this.tooltipRect[2], this.tooltipRect[3]);
                    this.subState = 1;
                    break;
                }
                this.setFlashText("无物品");
                break;
            }
            case 2: {
                this.selectedIndex = 0;
                this.showTextInfo(GameState.player.getSkillDescription(this.selectedIndex), this.skillRects[3][2], this.skillRects[3][3]);
                this.lastIndex = (byte)(GameState.player.skillLevels.length - 1);
                this.subState = 1;
                break;
            }
            case 3: {
                this.questList = TaskManager.getInstance().getAcceptedTasks();
                if (this.questList != null) {
                    this.selectedIndex = 0;
                    this.lastIndex = (byte)(this.questList.length - 1);
                    this.showTextInfo(this.questList[this.selectedIndex].displayText(), this.taskRects[2][2], this.taskRects[2][3]);
                    this.subState = 1;
                }
                break;
            }
            case 4: {
                this.selectedIndex = 0;
                this.lastIndex = 5;
                this.subState = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Confirm key outside a popup. From the tab row it opens the page, and inside a page it acts
     * on the selection.
     */
    private void confirmAction() {
        switch (this.subState) {
            case 0: {
                this.openPage();
                return;
            }
            case 1: {
                switch (this.pageIndex) {
                    case 0: {
                        // An empty slot switches to swap mode with the inventory equipment that
                        // fits it; if there is none, the selection is put back. A filled slot
                        // opens the popup with unequip (option 1).
                        if (GameState.player.equippedItems[this.selectedIndex] == -1) {
                            this.swapIndex = this.selectedIndex;
                            this.selectedIndex = 0;
                            this.refreshFilteredList(this.swapIndex);
                            if (this.itemList != null) {
                                GameState.player.recalcStats(false);
                                this.selectedIndex = 0;
                                this.swapMode = true;
                                return;
                            }
                            this.setFlashText("无可换装备");
                            this.setFlashText("无可换装备");
                            this.selectedIndex = this.swapIndex;
                            return;
                        }
                        this.actionOptions = null;
                        this.actionOptions = new byte[] { 1 };
                        this.subState = 2;
                        return;
                    }
                    case 1: {
                        if (this.itemList.length > 0) {
                            final short[] id = getListEntry(this.itemList[this.selectedIndex]);
                            // Equipment offers equip and sell, and medicine offers use and sell.
                            // Other categories do nothing.
                            if (id[0] != 0) {
                                if (id[0] == 1) {
                                    this.actionOptions = null;
                                    this.actionOptions = new byte[] { 0, 2 };
                                    this.subState = 2;
                                }
                                return;
                            }
                            this.actionOptions = null;
                            this.actionOptions = new byte[] { 4, 2 };
                            this.subState = 2;
                        }
                        return;
                    }
                    case 2: {
                        final PlayerCharacter p = GameState.player;
                        final byte skillIndex = this.selectedIndex;
                        // Checks run in this order and the first failure wins: character level
                        // (1), skill already at its maximum (3), then gold (2). The cost is read
                        // at the current skill level, so costs needs an entry for every level
                        // below maxLevel. For example, raising a skill from level 2 costs
                        // costs[2].
                        int reason = 0;
                        if (p.level < p.skills[skillIndex].requiredLevel) {
                            reason = 1;
                        }
                        else if (p.skillLevels[skillIndex] >= p.skills[skillIndex].maxLevel) {
                            reason = 3;
                        }
                        else if (Inventory.getInstance().gold < p.skills[skillIndex].costs[p.skillLevels[skillIndex]]) {
                            reason = 2;
                        }
                        if (reason == 0) {
                            Inventory.getInstance().removeGold(p.skills[skillIndex].costs[p.skillLevels[skillIndex]]);
                            ++p.skillLevels[skillIndex];
                            p.recalcStats(false);
                        }
                        switch (reason) {
                            case 0: {
                                this.setFlashText("提升技能成功");
                                break;
                            }
                            case 1: {
                                this.setFlashText("人物等级不够");
                                break;
                            }
                            case 2: {
                                this.setFlashText("金钱不够");
                                break;
                            }
                            case 3: {
                                this.setFlashText("技能已是最大等级");
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    case 3: {
                        return;
                    }
                    case 4: {
                        // Entry 0 closes the menu, resetting page and selection, and returns to
                        // state 14. Entries 1 to 5 open their sub-screens.
                        switch (this.selectedIndex) {
                            case 0: {
                                this.selectedIndex = 0;
                                this.pageIndex = 0;
                                this.subState = 0;
                                UiState.canvas.setState((short)14);
                                return;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5: {
                                this.subState = 2;
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    /**
     * In swap mode, up and down move a row of 5, and left and right move one entry. Moves stay on
     * the current page or go on to the next. Confirm equips the chosen item into slot swapIndex.
     * Back leaves swap mode with the selection restored to that slot.
     */
    private void handleKey(final int ChoiKey) {
        if (this.swapMode) {
            // Read before any key test, so the entry used is the one selected when the key
            // arrived.
            final short[] id = getListEntry(this.itemList[this.selectedIndex]);
            if (InputManager.consumeKeyTwoOrTwenty(ChoiKey, true)) {
                this.selectedIndex -= 5;
                if (this.selectedIndex < this.listPage * 15) {
                    --this.listPage;
                    if (this.listPage < 0) {
                        this.listPage = 0;
                    }
                    this.selectedIndex = (byte)(this.listPage * 15);
                }
                final short[] id2 = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Inventory.getInstance().getItem(id2[0], id2[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            if (InputManager.consumeFireKey(ChoiKey, true)) {
                this.selectedIndex += 5;
                if (this.selectedIndex >= this.lastIndex) {
                    this.selectedIndex = this.lastIndex;
                }
                else if (this.selectedIndex >= (this.listPage + 1) * 15) {
                    this.selectedIndex = (byte)((this.listPage + 1) * 15);
                    ++this.listPage;
                }
                final short[] id2 = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Inventory.getInstance().getItem(id2[0], id2[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            if (InputManager.consumeKeyFourOrTwentyTwo(ChoiKey, true)) {
                --this.selectedIndex;
                if (this.selectedIndex < this.listPage * 15) {
                    --this.listPage;
                    if (this.listPage < 0) {
                        this.listPage = 0;
                    }
                    this.selectedIndex = (byte)(this.listPage * 15);
                }
                final short[] id2 = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Inventory.getInstance().getItem(id2[0], id2[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            if (InputManager.consumeKeySixOrTwentyThree(ChoiKey, true)) {
                ++this.selectedIndex;
                if (this.selectedIndex >= this.lastIndex) {
                    this.selectedIndex = this.lastIndex;
                }
                else if (this.selectedIndex >= (this.listPage + 1) * 15) {
                    this.selectedIndex = (byte)((this.listPage + 1) * 15);
                    ++this.listPage;
                }
                final short[] id2 = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Inventory.getInstance().getItem(id2[0], id2[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            if (!InputManager.consumeKeyFiveOrTwentyFour(ChoiKey, true) && !InputManager.consumeKeyTwentyFive(ChoiKey, true)) {
                if (InputManager.consumeKeyTwentySix(ChoiKey, true)) {
                    this.selectedIndex = this.swapIndex;
                    this.lastIndex = 4;
                    this.subState = 1;
                    this.swapMode = false;
                }
            }
            else {
                final Equipment item = (Equipment)Inventory.getInstance().getItem(id[0], id[1]);
                if (item.requiredLevel > GameState.player.level) {
                    this.setFlashText("等级不够");
                    return;
                }
                this.equipItem(item);
                Inventory.getInstance().removeOne(this.itemList[this.selectedIndex], 1);
                // After equipping, the list is rebuilt for the same slot. When nothing fitting is
                // left, swap mode ends and page 0 returns to the five slots.
                this.refreshFilteredList(this.swapIndex);
                if (this.itemList == null) {
                    this.selectedIndex = this.swapIndex;
                    this.subState = 1;
                    this.lastIndex = 4;
                    this.tooltip = null;
                    this.swapMode = false;
                }
                GameState.player.recalcStats(false);
                this.setFlashText("装备成功");
            }
            return;
        }
        // Popups and sub-screens see the key first. Keys they leave unclaimed fall through, so the
        // back key in subState 2 drops to subState 1 further down.
        if (this.subState == 2 && this.handleListKey(ChoiKey)) {
            return;
        }
        if (InputManager.consumeKeyTwoOrTwenty(ChoiKey, true)) {
            if (this.subState == 1) {
                switch (this.pageIndex) {
                    case 1: {
                        this.selectedIndex -= 5;
                        if (this.selectedIndex < this.listPage * 15) {
                            --this.listPage;
                            if (this.listPage < 0) {
                                this.listPage = 0;
                            }
                            this.selectedIndex = (byte)(this.listPage * 15);
                        }
                        this.showItemInfo(Inventory.getInstance().getSlotItem(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
                        break;
                    }
                    // Skill and quest selection stops at the ends, while the settings list wraps
                    // around.
                    case 2: {
                        --this.selectedIndex;
                        if (this.selectedIndex <= 0) {
                            this.selectedIndex = 0;
                        }
                        this.showTextInfo(GameState.player.getSkillDescription(this.selectedIndex), this.skillRects[3][2], this.skillRects[3][3]);
                        break;
                    }
                    case 3: {
                        --this.selectedIndex;
                        if (this.selectedIndex <= 0) {
                            this.selectedIndex = 0;
                        }
                        this.showTextInfo(this.questList[this.selectedIndex].displayText(), this.taskRects[2][2], this.taskRects[2][3]);
                        break;
                    }
                    case 4: {
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.lastIndex;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            return;
        }
        if (InputManager.consumeFireKey(ChoiKey, true)) {
            switch (this.subState) {
                case 0: {
                    this.openPage();
                    break;
                }
                case 1: {
                    switch (this.pageIndex) {
                        case 1: {
                            this.selectedIndex += 5;
                            if (this.selectedIndex >= this.lastIndex) {
                                this.selectedIndex = this.lastIndex;
                                if (this.selectedIndex >= (this.listPage + 1) * 15) {
                                    ++this.listPage;
                                }
                            }
                            else if (this.selectedIndex >= (this.listPage + 1) * 15) {
                                this.selectedIndex = (byte)((this.listPage + 1) * 15);
                                ++this.listPage;
                            }
                            this.showItemInfo(Inventory.getInstance().getSlotItem(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
                            break;
                        }
                        case 2: {
                            ++this.selectedIndex;
                            if (this.selectedIndex > this.lastIndex) {
                                this.selectedIndex = this.lastIndex;
                            }
                            this.showTextInfo(GameState.player.getSkillDescription(this.selectedIndex), this.skillRects[3][2], this.skillRects[3][3]);
                            break;
                        }
                        case 3: {
                            ++this.selectedIndex;
                            if (this.selectedIndex > this.lastIndex) {
                                this.selectedIndex = this.lastIndex;
                            }
                            this.showTextInfo(this.questList[this.selectedIndex].displayText(), this.taskRects[2][2], this.taskRects[2][3]);
                            break;
                        }
                        case 4: {
                            ++this.selectedIndex;
                            if (this.selectedIndex > this.lastIndex) {
                                this.selectedIndex = 0;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        if (InputManager.consumeKeyFourOrTwentyTwo(ChoiKey, true)) {
            this.prevItem();
            return;
        }
        if (InputManager.consumeKeySixOrTwentyThree(ChoiKey, true)) {
            this.nextItem();
            return;
        }
        if (InputManager.consumeKeyFiveOrTwentyFour(ChoiKey, true) || InputManager.consumeKeyTwentyFive(ChoiKey, true)) {
            this.confirmAction();
            return;
        }
        if (InputManager.consumeKeyTwentySix(ChoiKey, true)) {
            switch (this.subState) {
                case 0: {
                    this.pageIndex = 0;
                    this.selectedIndex = 0;
                    this.subState = 0;
                    UiState.canvas.setState(UiState.canvas.prevState);
                    break;
                }
                case 1: {
                    this.tooltip = null;
                    this.selectedIndex = 0;
                    this.subState = 0;
                    break;
                }
                case 2: {
                    this.subState = 1;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Every key press stops the player's attack and movement first. Keys are then routed by
     * canvas.state. Only state 39, and the branch of state 38 that breaks out, reach the final
     * switch to state 6.
     */
    public final void handleKeyPress(final int key) {
        if (GameState.player != null) {
            GameState.player.attacking = false;
            GameState.player.moving = false;
        }
        // key 10 skips the running script
        if (ScriptCommands.getInstance().skipTarget != null && key == 10) {
            final ScriptCommands script = ScriptCommands.getInstance();
            if (script.skipTarget != null) {
                // Skipping clears the talk cursor and target and ends the conversation before
                // jumping to the skip target.
                ScriptCommands.setCursor(-1, 0);
                GameState.getInstance().talkTarget = -1;
                GameState.getInstance().endTalk();
                script.runScript(script.skipTarget);
                return;
            }
            System.out.println("<<<<<<<<<<<<<<<<<<<<    skipPlayName  null");
            return;
        }
        switch (canvas.state) {
            // Help pages cycle from 0 to pauseLinePages - 1.
            case 1: {
                if (InputManager.consumeKeyTwentyFive(key, true)) {
                    ++this.pausePage;
                    if (this.pausePage >= this.pauseLinePages) {
                        this.pausePage = 0;
                    }
                }
                else if (InputManager.consumeKeyTwentySix(key, true)) {
                    canvas.setState(canvas.prevState);
                }
                return;
            }
            // About pages cycle from 0 to aboutPages, the last holding the remaining lines.
            case 2: {
                if (InputManager.consumeKeyTwentyFive(key, true)) {
                    ++this.aboutPage;
                    if (this.aboutPage > this.aboutPages) {
                        this.aboutPage = 0;
                    }
                }
                else if (InputManager.consumeKeyTwentySix(key, true)) {
                    canvas.setState(canvas.prevState);
                }
                return;
            }
            case 3: {
                if (!InputManager.consumeFireKey(key, true) && !InputManager.consumeKeyTwoOrTwenty(key, true)) {
                    if (InputManager.consumeKeyTwentyFive(key, true) || InputManager.consumeKeyTwentySix(key, true)) {
                        canvas.setState(canvas.prevState);
                    }
                    return;
                }
                // Same flip-then-test as on the in-game settings page: the branch depends on the
                // value musicOn has just been given, not on the one it had.
                if (MidiPlayer.musicOn = !MidiPlayer.musicOn) {
                    if (canvas.dialog == null) {
                        canvas.startMapLoad();
                        return;
                    }
                    canvas.dialog.show();
                    return;
                }
                canvas.dialog.hide();
                return;
            }
            // Key 25 turns music on and starts the map load. Key 26 turns it off. Both go on to
            // state 40.
            case 5: {
                if (InputManager.consumeKeyTwentyFive(key, true)) {
                    MidiPlayer.musicOn = true;
                    canvas.startMapLoad();
                    canvas.setState((short)40);
                    return;
                }
                if (InputManager.consumeKeyTwentySix(key, true)) {
                    MidiPlayer.musicOn = false;
                    canvas.setState((short)40);
                }
                return;
            }
            case 6:
                this.handleTitleKey(key);
                return;
            // While no options are open, the keys move the slot cursor in canvas.subState, clamped
            // to 0 to 2. With options open they move actionIndex. A used slot offers options 0 and
            // 2. Confirming on an empty slot does nothing.
            case 9: {
                if (!this.saveOptionsOpen) {
                    if (InputManager.consumeKeyTwoOrTwenty(key, true)) {
                        --canvas.subState;
                        if (canvas.subState < 0) {
                            canvas.subState = 0;
                        }
                    }
                    else if (InputManager.consumeFireKey(key, true)) {
                        ++canvas.subState;
                        if (canvas.subState > 2) {
                            canvas.subState = 2;
                        }
                    }
                }
                else {
                    if (this.saveOptions == null) {
                        try {
                            throw new Exception("存档操作为空");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (InputManager.consumeKeyTwoOrTwenty(key, true)) {
                        --this.actionIndex;
                        if (this.actionIndex < 0) {
                            this.actionIndex = 0;
                        }
                    }
                    else if (InputManager.consumeFireKey(key, true)) {
                        ++this.actionIndex;
                        if (this.actionIndex > this.saveOptions.length - 1) {
                            this.actionIndex = (byte)(this.saveOptions.length - 1);
                        }
                    }
                }
                if (!InputManager.consumeKeyFiveOrTwentyFour(key, true) && !InputManager.consumeKeyTwentyFive(key, true)) {
                    if (InputManager.consumeKeyTwentySix(key, true)) {
                        if (this.saveOptionsOpen) {
                            this.actionIndex = 0;
                            this.saveOptionsOpen = false;
                            return;
                        }
                        canvas.setState(canvas.prevState);
                    }
                }
                else {
                    if (this.saveOptionsOpen) {
                        canvas.saveSlot = canvas.subState;
                        // Option 0 loads a used slot and otherwise goes to state 33. Option 1
                        // deletes and goes to state 33. Option 2 only deletes. In every case the
                        // options close.
                        switch (this.saveOptions[this.actionIndex]) {
                            case 0:
                                if (canvas.saveUsed[canvas.saveSlot]) {
                                    canvas.loadGame();
                                    break;
                                }
                                canvas.setState((short)33);
                                break;
                            case 1:
                                canvas.deleteSave();
                                canvas.setState((short)33);
                                break;
                            case 2:
                                canvas.deleteSave();
                                break;
                            default:
                                break;
                        }
                        this.actionIndex = 0;
                        this.saveOptionsOpen = false;
                        return;
                    }
                    if (canvas.saveUsed[canvas.subState]) {
                        canvas.saveSlot = canvas.subState;
                        this.saveOptions = null;
                        this.saveOptions = new byte[] { 0, 2 };
                        this.saveOptionsOpen = true;
                        return;
                    }
                }
                return;
            }
            case 10:
                return;
            case 22:
                this.handleKey(key);
                return;
            case 32:
                this.resetPlayerTimer();
                return;
            case 34:
                if (!InputManager.consumeKeyFiveOrTwentyFour(key, true) && !InputManager.consumeKeyTwentyFive(key, true)) {
                    return;
                }
                canvas.setState((short)6);
                return;
            // A used slot offers option 1 and an empty one option 0. Option 0 loads when the slot
            // is used and moves on to state 33 either way.
            case 35: {
                if (!this.saveOptionsOpen) {
                    if (InputManager.consumeKeyTwoOrTwenty(key, true)) {
                        --canvas.subState;
                        if (canvas.subState < 0) {
                            canvas.subState = 0;
                        }
                    }
                    else if (InputManager.consumeFireKey(key, true)) {
                        ++canvas.subState;
                        if (canvas.subState > 2) {
                            canvas.subState = 2;
                        }
                    }
                }
                else {
                    if (this.saveOptions == null) {
                        try {
                            throw new Exception("存档操作为空");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (InputManager.consumeKeyTwoOrTwenty(key, true)) {
                        --this.actionIndex;
                        if (this.actionIndex < 0) {
                            this.actionIndex = 0;
                        }
                    }
                    else if (InputManager.consumeFireKey(key, true)) {
                        ++this.actionIndex;
                        if (this.actionIndex > this.saveOptions.length - 1) {
                            this.actionIndex = (byte)(this.saveOptions.length - 1);
                        }
                    }
                }
                if (!InputManager.consumeKeyFiveOrTwentyFour(key, true) && !InputManager.consumeKeyTwentyFive(key, true)) {
                    if (InputManager.consumeKeyTwentySix(key, true)) {
                        if (this.saveOptionsOpen) {
                            this.actionIndex = 0;
                            this.saveOptionsOpen = false;
                            return;
                        }
                        canvas.subState = 0;
                        canvas.setState(canvas.prevState);
                    }
                    return;
                }
                if (!this.saveOptionsOpen) {
                    if (canvas.saveUsed[canvas.subState]) {
                        canvas.saveSlot = canvas.subState;
                        this.saveOptions = null;
                        this.saveOptions = new byte[] { 1 };
                    }
                    else {
                        canvas.saveSlot = canvas.subState;
                        this.saveOptions = null;
                        this.saveOptions = new byte[] { 0 };
                    }
                    this.saveOptionsOpen = true;
                    return;
                }
                canvas.saveSlot = canvas.subState;
                switch (this.saveOptions[this.actionIndex]) {
                    case 0:
                        if (canvas.saveUsed[canvas.saveSlot]) {
                            canvas.loadGame();
                        }
                        canvas.setState((short)33);
                        break;
                    case 1:
                        canvas.deleteSave();
                        canvas.setState((short)33);
                        break;
                    case 2:
                        canvas.deleteSave();
                        break;
                    default:
                        break;
                }
                this.actionIndex = 0;
                this.saveOptionsOpen = false;
                return;
            }
            case 37: {
                if (InputManager.consumeKeyTwentyFive(key, true)) {
                    DBAgameMidlet.instance.bRunning = false;
                    return;
                }
                if (InputManager.consumeKeyTwentySix(key, true)) {
                    canvas.setState(canvas.prevState);
                }
                return;
            }
            // Key 26 revives in place with restore(30, true) and resumes state 14. Key 25 loads
            // the title background again and breaks out to state 6 below.
            case 38:
                if (InputManager.consumeKeyTwentySix(key, true)) {
                    this.deathTimer = 0;
                    GameState.player.revive();
                    GameState.player.restore(30, true);
                    canvas.setState((short)14);
                    return;
                }
                if (InputManager.consumeKeyTwentyFive(key, true)) {
                    this.deathTimer = 0;
                    this.loadBubble();
                    break;
                }
                return;
            case 39:
                break;
            // Both exit states stop the midlet. ExitState.confirmed records which key was pressed.
            case 41:
                if (InputManager.consumeKeyTwentyFive(key, true)) {
                    ExitState.confirmed = true;
                    DBAgameMidlet.instance.bRunning = false;
                    return;
                }
                if (InputManager.consumeKeyTwentySix(key, true)) {
                    canvas.setState(canvas.prevState);
                }
                return;
            case 42:
                if (InputManager.consumeKeyTwentyFive(key, true)) {
                    ExitState.confirmed = true;
                    DBAgameMidlet.instance.bRunning = false;
                    return;
                }
                if (InputManager.consumeKeyTwentySix(key, true)) {
                    ExitState.confirmed = false;
                    DBAgameMidlet.instance.bRunning = false;
                }
                return;
            default:
                return;
        }
        canvas.setState((short)6);
    }

    /**
     * menuButtonImage is a 2 by 2 sheet: the top right quarter is the menu label, the bottom left
     * confirm and the bottom right cancel. Each is drawn in its bottom corner, and any other label
     * draws nothing. Needs the sheet loaded by loadLayout.
     */
    public final void drawButton(final String label, final Graphics g) {
        boolean shown = false;
        int sx = 0;
        int sy = 0;
        int dx = 0;
        int dy = 0;
        if (label.equals("菜单")) {
            sx = this.menuButtonImage.getWidth() / 2;
            sy = 0;
            dx = 0;
            dy = GameCanvas2.screenHeight - this.menuButtonImage.getHeight() / 2;
            shown = true;
        }
        else if (label.equals("确定")) {
            sx = 0;
            sy = this.menuButtonImage.getHeight() / 2;
            dx = 0;
            dy = GameCanvas2.screenHeight - this.menuButtonImage.getHeight() / 2;
            shown = true;
        }
        else if (label.equals("取消")) {
            sx = this.menuButtonImage.getWidth() / 2;
            sy = this.menuButtonImage.getHeight() / 2;
            dx = GameCanvas2.screenWidth - this.menuButtonImage.getWidth() / 2;
            dy = GameCanvas2.screenHeight - this.menuButtonImage.getHeight() / 2;
            shown = true;
        }
        if (shown) {
            GraphicsUtil.drawRegionClipped(g, this.menuButtonImage, sx, sy, this.menuButtonImage.getWidth() / 2, this.menuButtonImage.getHeight() / 2, 0, dx, dy);
        }
    }

    /**
     * Handles held keys, tested with consume set to false, for the free-play, dialog and shop
     * states.
     */
    public final void handleKeyRepeat(final int key) {
        switch (canvas.state) {
            case 14: {
                // Movement and actions happen only when no script is running and the game state is
                // not locked. setAction 4 to 7 go with the four direction keys.
                if (ScriptCommands.isIdle() && !GameState.getInstance().locked) {
                    if (InputManager.consumeKeyTwoOrTwenty(key, false)) {
                        GameState.player.setAction((byte)4, (byte)1);
                        GameState.player.moving = true;
                        GameState.player.attacking = false;
                    }
                    else if (InputManager.consumeFireKey(key, false)) {
                        GameState.player.setAction((byte)5, (byte)1);
                        GameState.player.moving = true;
                        GameState.player.attacking = false;
                    }
                    else if (InputManager.consumeKeyFourOrTwentyTwo(key, false)) {
                        GameState.player.setAction((byte)6, (byte)1);
                        GameState.player.moving = true;
                        GameState.player.attacking = false;
                    }
                    else if (InputManager.consumeKeySixOrTwentyThree(key, false)) {
                        GameState.player.setAction((byte)7, (byte)1);
                        GameState.player.moving = true;
                        GameState.player.attacking = false;
                    }
                    else if (InputManager.consumeKeyFiveOrTwentyFour(key, false)) {
                        // With a pending script event, the attack key runs that event and clears
                        // it instead of attacking.
                        if (ScriptCommands.getInstance().pendingEvent == null) {
                            GameState.player.setAction(GameState.player.facing, (byte)5);
                            GameState.player.moving = false;
                            GameState.player.attacking = true;
                        }
                        else if (InputManager.consumeKeyFiveOrTwentyFour(key, true)) {
                            ScriptCommands.runner.runEvent(ScriptCommands.getInstance().pendingEvent);
                            ScriptCommands.getInstance().pendingEvent = null;
                        }
                    }
                    // Opens the menu handled by handleKey on its tab row.
                    if (InputManager.consumeKeyTwentyFive(key, true)) {
                        GameState.player.attacking = false;
                        GameState.player.moving = false;
                        GameState.player.stopInput();
                        this.subState = 0;
                        canvas.setState((short)22);
                    }
                    if (InputManager.consumeKeyOne(key, true)) {
                        GameState.player.requestState(true);
                        break;
                    }
                    if (InputManager.consumeKeyThree(key, true)) {
                        GameState.player.autoMove(true);
                        break;
                    }
                    if (InputManager.consumeKeySeven(key, true)) {
                        GameState.player.useSkillThree(true);
                        break;
                    }
                    if (InputManager.consumeKeyNine(key, true)) {
                        GameState.player.useSkillFour(true);
                    }
                }
                return;
            }
            case 16: {
                // Only untimed dialogs (dialogDuration 0) turn pages on a key; timed ones are
                // paged by tickDialog. Once the last page has passed, the dialog and backdrop are
                // dropped and play returns to state 14.
                if (this.dialog != null && this.dialogDuration == 0) {
                    if (InputManager.consumeKeyFiveOrTwentyFour(key, true)) {
                        this.dialog.nextPage();
                    }
                    if (this.dialog.finished) {
                        this.dialog = null;
                        this.dialogBackdrop = null;
                        ScriptCommands.getInstance();
                        ScriptCommands.checkReady();
                        canvas.setState((short)14);
                    }
                }
                return;
            }
            // Shop. In subState 0 the keys move the cursor over listEntries, 15 per page, like the
            // inventory grid. Confirm opens the buy option, and back leaves the shop and clears
            // the tooltip.
            case 17: {
                if (InputManager.consumeKeyTwoOrTwenty(key, true)) {
                    if (this.subState == 0) {
                        this.listCursor -= 5;
                        if (this.listCursor < this.listPageIndex * 15) {
                            --this.listPageIndex;
                            if (this.listPageIndex < 0) {
                                this.listPageIndex = 0;
                            }
                            this.listCursor = (byte)(this.listPageIndex * 15);
                        }
                        this.showItemInfo(Inventory.getInstance().getItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (InputManager.consumeFireKey(key, true)) {
                    if (this.subState == 0) {
                        this.listCursor += 5;
                        if (this.listCursor >= this.listLast) {
                            this.listCursor = this.listLast;
                            if (this.listCursor >= (this.listPageIndex + 1) * 15) {
                                ++this.listPageIndex;
                            }
                        }
                        else if (this.listCursor >= (this.listPageIndex + 1) * 15) {
                            this.listCursor = (byte)((this.listPageIndex + 1) * 15);
                            ++this.listPageIndex;
                        }
                        this.showItemInfo(Inventory.getInstance().getItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (InputManager.consumeKeyFourOrTwentyTwo(key, true)) {
                    if (this.subState == 0) {
                        --this.listCursor;
                        if (this.listCursor < this.listPageIndex * 15) {
                            --this.listPageIndex;
                            if (this.listPageIndex < 0) {
                                this.listPageIndex = 0;
                            }
                            this.listCursor = (byte)(this.listPageIndex * 15);
                        }
                        this.showItemInfo(Inventory.getInstance().getItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (InputManager.consumeKeySixOrTwentyThree(key, true)) {
                    if (this.subState == 0) {
                        ++this.listCursor;
                        if (this.listCursor >= this.listLast) {
                            this.listCursor = this.listLast;
                            if (this.listCursor >= (this.listPageIndex + 1) * 15) {
                                ++this.listPageIndex;
                            }
                        }
                        else if (this.listCursor >= (this.listPageIndex + 1) * 15) {
                            this.listCursor = (byte)((this.listPageIndex + 1) * 15);
                            ++this.listPageIndex;
                        }
                        this.showItemInfo(Inventory.getInstance().getItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (!InputManager.consumeKeyFiveOrTwentyFour(key, true) && !InputManager.consumeKeyTwentyFive(key, true)) {
                    if (InputManager.consumeKeyTwentySix(key, true)) {
                        switch (this.subState) {
                            case 0:
                                this.tooltip = null;
                                canvas.setState((short)14);
                                break;
                            case 1:
                                this.subState = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
                else {
                    switch (this.subState) {
                        case 0:
                            this.actionOptions = null;
                            this.actionOptions = new byte[] { 3 };
                            this.subState = 1;
                            break;
                        case 1: {
                            final Item item = Inventory.getInstance().getItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]);
                            // Buying needs gold of at least the price. On success the item is
                            // added before the gold is taken.
                            if (item.price > Inventory.getInstance().gold) {
                                this.setFlashText("购买失败，金钱不足");
                            }
                            else {
                                Inventory.getInstance().addItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1], 1);
                                Inventory.getInstance().removeGold(item.price);
                                this.setFlashText("购买 成功");
                            }
                            this.subState = 0;
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (this.subState == 1) {
                    if (!InputManager.consumeKeyFiveOrTwentyFour(key, true) && !InputManager.consumeKeyTwentyFive(key, true)) {
                        return;
                    }
                    final Item item = Inventory.getInstance().getItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]);
                    if (item.price > Inventory.getInstance().gold) {
                        this.queueMessage("购买失败，金钱不足");
                    }
                    else {
                        Inventory.getInstance().addItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1], 1);
                        Inventory.getInstance().removeGold(item.price);
                        this.queueMessage("购买物品成功");
                    }
                    this.actionIndex = 0;
                    this.subState = 0;
                }
                return;
            }
            case 20:
                this.onPopupTimeout();
                return;
            default:
                break;
        }
    }

    public int popupTimer;

    public int popupDuration;

    /**
     * Ends an untimed popup on any key. A timed one (popupDuration above 0) only ends through
     * tickPopup.
     */
    private void onPopupTimeout() {
        if (this.popupDuration == 0) {
            ScriptCommands.checkReady();
            UiState.canvas.setState((short)14);
        }
    }

    public final void clearMenu() {
        this.menu = null;
    }

    public static void drawSkipHint(final Graphics g) {
        if (ScriptCommands.getInstance().skipTarget != null) {
            final int color = g.getColor();
            g.setColor(16646383);
            g.setColor(16777215);
            g.setColor(color);
        }
    }

    /**
     * Same time units as tickPlayerTimer. A timed dialog turns one page every dialogDuration units
     * and returns to state 14 after its last page. dialog must be set whenever dialogDuration is
     * above 0.
     */
    public final void tickDialog() {
        this.dialogTimer += GameRegistry.frameTime / 8;
        if (this.dialogDuration > 0 && this.dialogTimer >= this.dialogDuration) {
            this.dialog.nextPage();
            this.dialogTimer = 0;
            if (this.dialog.finished) {
                this.dialogDuration = 0;
                this.dialog = null;
                this.dialogBackdrop = null;
                ScriptCommands.getInstance();
                ScriptCommands.checkReady();
                canvas.setState((short)14);
            }
        }
    }

    /**
     * The text box is the dialog's content height plus 8 plus half the padding, where the padding
     * is fontCharWidth + 4 rounded up to even. With fontCharWidth 11 the padding is 16 and the box
     * is content + 16. The portrait sits above the box and the name tab straddles its top.
     */
    public final void drawDialog(final Graphics g) {
        if (this.dialog != null) {
            int pad = GameCanvas2.fontCharWidth + 4;
            if ((pad & 1) != 0) {
                ++pad;
            }
            final int boxH = this.dialog.getContentHeight() + 8 + pad / 2;
            final int top = GameCanvas2.screenHeight - boxH;
            if (this.dialogBackdrop != null) {
                // the hero's portrait sits on the left, everyone else on the right
                if (this.speakerName.equals("萧晨")) {
                    g.drawImage(this.dialogBackdrop, 0, GameCanvas2.screenHeight - this.dialogBackdrop.getHeight() - boxH, 0);
                }
                else {
                    g.drawImage(this.dialogBackdrop, GameCanvas2.screenWidth - this.dialogBackdrop.getWidth(), GameCanvas2.screenHeight - this.dialogBackdrop.getHeight() - boxH, 0);
                }
            }
            GraphicsUtil.drawFrameBorder(g, this.panelImage, null, 0, GameCanvas2.screenHeight - boxH, GameCanvas2.screenWidth, boxH);
            final int nameW = GameCanvas2.font.stringWidth(this.speakerName) + 2;
            GraphicsUtil.drawFrameBorder(g, this.panelImage, null, 0, top - GameCanvas2.fontHeight - GameCanvas2.fontHeight / 2, nameW + 20, GameCanvas2.fontHeight + GameCanvas2.fontHeight / 2);
            GraphicsUtil.drawStyledString(g, this.speakerName, 10, top - GameCanvas2.fontHeight - GameCanvas2.fontHeight / 4, 16777215, 0, (byte)2);
            this.dialog.paint(g, 10, top + 4 + GameCanvas2.fontHeight / 2);
            GraphicsUtil.drawImageAt(g, canvas.softKeyImage, GameCanvas2.screenWidth - canvas.softKeyImage.getWidth() - 4, GameCanvas2.screenHeight - canvas.softKeyImage.getHeight() / 2 - 4);
        }
    }

    /**
     * Widens the centred frame by a fifth of the screen width per call, and paints activeDialog
     * only once the frame spans the screen. On a 240 pixel screen, starting from 0, that takes
     * five widening calls. pageX is never reset here.
     */
    public final void drawMessageBarSlide(final Graphics g) {
        GraphicsUtil.drawFrameBorder(g, this.panelImage, null, (GameCanvas2.screenWidth - this.pageX) / 2, (GameCanvas2.screenHeight - this.activeDialog.getContentHeight()) / 2 - 10, this.pageX, this.activeDialog.getContentHeight() + 30);
        if (this.pageX >= GameCanvas2.screenWidth) {
            this.pageX = GameCanvas2.screenWidth;
            this.activeDialog.paint(g, 10, (GameCanvas2.screenHeight - this.activeDialog.getContentHeight()) / 2);
            return;
        }
        this.pageX += GameCanvas2.screenWidth / 5;
    }

    public final void tickPopup() {
        this.popupTimer += GameRegistry.frameTime / 8;
        if (this.popupDuration > 0 && this.popupTimer >= this.popupDuration) {
            this.popupTimer = 0;
            // popupDuration is cleared before onPopupTimeout runs because that method only acts
            // when the duration is 0. In the other order a timed popup would reach its end and
            // never hand back to state 14.
            this.popupDuration = 0;
            this.onPopupTimeout();
        }
    }

    private int messageX;

    private int messageY;

    private Vector messageQueue;

    private String currentMessage;

    private byte messageState;

    private int messageWidth;

    private final int messageHeight;

    private int messageOffset;

    /**
     * A message equal to the one showing is dropped. Repeats of messages still queued are not
     * checked.
     */
    public final void queueMessage(final String message) {
        if (this.currentMessage == null) {
            this.startMessage(message);
            return;
        }
        if (!this.currentMessage.equals(message)) {
            this.messageQueue.addElement(message);
        }
    }

    /**
     * messageWidth is half the bar width, so the bar opens from 36 pixels wide.
     */
    private void startMessage(final String message) {
        this.messageState = 1;
        this.messageWidth = 18;
        this.messageOffset = 0;
        this.currentMessage = new String(message);
    }

    /**
     * Clears the message queues, floating lines, flash text and menu indices. Images and layouts
     * are kept.
     */
    public final void resetState() {
        this.messageQueue = null;
        this.messageQueue = new Vector(10);
        this.flashText = null;
        this.pendingMessages = null;
        this.pendingMessages = new Vector<>();
        this.lineTexts = new String[] { "", "", "" };
        this.lineTimers = new int[] { 0, 0, 0 };
        this.messageState = 0;
        this.messageWidth = 0;
        this.messageOffset = 0;
        this.flashTicks = 0;
        this.subState = 0;
        this.selectedIndex = 0;
        this.pageIndex = 0;
    }

    /**
     * Message bar state machine. State 0 is idle and takes the next queued message. State 1 opens
     * the bar: the half-width goes 18, 28, 38, 48 and is then set to 53 on the fourth tick. State
     * 2 scrolls 6 pixels a tick until the offset reaches the text width plus 101. A 60 pixel
     * message finishes at offset 161, after 27 ticks.
     */
    public final void tickMessage() {
        switch (this.messageState) {
            case 0: {
                if (this.messageQueue.size() > 0) {
                    this.startMessage((String)this.messageQueue.elementAt(0));
                    this.messageQueue.removeElementAt(0);
                    return;
                }
                break;
            }
            case 1: {
                // the bar opens first, then the text scrolls through it
                if (this.messageWidth < 43) {
                    this.messageWidth += 10;
                    return;
                }
                // 53 makes the full bar 106 pixels wide, the width drawMessageBar2 lays its clip
                // window out for.
                this.messageWidth = 53;
                this.messageState = 2;
                return;
            }
            case 2: {
                this.messageOffset += 6;
                if (this.currentMessage != null && this.messageOffset >= GameCanvas2.font.stringWidth(this.currentMessage) + 106 - 5) {
                    this.messageOffset = GameCanvas2.font.stringWidth(this.currentMessage) + 106 - 5;
                    this.messageState = 0;
                    this.currentMessage = null;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The bar is centred 53 pixels from the right edge and grows both ways, so at full size it
     * covers the rightmost 106 pixels. Text is clipped to a 101 pixel window starting 3 pixels in
     * and is drawn at screenWidth - messageOffset, so it enters from the right edge and moves
     * left.
     */
    public final void drawMessageBar2(final Graphics g) {
        if (this.messageState > 0) {
            GraphicsUtil.drawFrameBorder(g, this.messageFrameImage, null, GameCanvas2.screenWidth - 106 + 53 - this.messageWidth, 10 + this.messageY, this.messageWidth << 1, this.messageHeight);
            if (this.messageState == 2 && this.currentMessage != null) {
                g.setClip(GameCanvas2.screenWidth - 106 + 3, 10 + (this.messageHeight - GameCanvas2.font.getHeight() >> 1) + this.messageY, 101, this.messageHeight);
                GraphicsUtil.drawPlainString(g, this.currentMessage, GameCanvas2.screenWidth - this.messageOffset, 10 + (this.messageHeight - GameCanvas2.font.getHeight() >> 1) + this.messageY + 1, -1, 0);
                ClipArea.applyClip(g);
            }
        }
    }
}
