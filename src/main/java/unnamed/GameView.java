/*
 * Draws game menus, HUD, dialogs, shop, save screens and message bars, and turns key and touch
 * input into cursor moves, inventory changes and GameController state switches. One instance from
 * getInstance holds all of it: pageIndex picks the menu page, subState the depth inside a screen,
 * and selectedIndex, lastIndex and listPage the list cursor, so draw methods render what the key
 * handlers last left. Images and layouts load in stages, and each draw method needs its stage.
 * handleKeyRelease and handleKeyPress route keys by controller.state, while the tick methods count
 * GameMain.interval / 8 units and return play to state 14 when a wait ends.
 */
package unnamed;

import com.selveto.DBAgameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single holder of menu, HUD, dialog and message-bar state, with the drawing and key handling for
 * them. controller and rootContainer are static and are set once, by the first getInstance.
 */
public final class GameView {
    /**
     * Read by the key handlers for state, previousState, stateTimer, saveSlot and slotHasSave, and
     * used for setState and the music calls. It is null until the first getInstance has built the
     * instance, so neither the constructor nor resetState touches it.
     */
    private static GameController controller;
    public static ItemSlot rootContainer;

    public Component touchedComponent;
    /**
     * The lazily built single instance; getInstance is the only place that assigns it.
     */
    private static GameView instance;

    /**
     * Sets counters and fixed layouts and loads the two skill icon sheets. The other screens'
     * images come from loadIconImages, loadImages, initLayout and loadEquipIcons, and each draw
     * method expects its loader to have run. skillIconA holds four frames side by side, so one
     * button is a quarter of its width: with a 160 pixel sheet each frame is 40 wide and the first
     * button sits at screenWidth - 180.
     */
    public GameView() {
        // A duration of 0 means no timed paging or popup, so tickDialog and tickPopup only count
        // time until a caller sets a positive duration.
        this.dialogTimer = 0;
        this.dialogDuration = 0;

        this.popupTimer = 0;
        this.popupDuration = 0;

        // Warnings waiting for the sliding message bar: showWarning adds to the tail and
        // updateMessageBox starts the head once the bar is idle. 10 is only the initial capacity;
        // the Vector grows as needed.
        this.messageQueue = new Vector(10);
        // Two pixels of padding above and below the text. drawMessageBox centres the text with
        // (messageHeight - font height) >> 1, which comes to 2.
        this.messageHeight = GameController.font.getHeight() + 4;
        this.messageX = 0;
        // messageY lowers the message bar by one font height, and drawMessageBox adds a further 10
        // pixels, so with a 16 pixel font the bar's top is at y 26.
        this.messageY = GameController.fontHeight;

        // The menu starts on page 0 with nothing open and no swap list; resetState later puts
        // pageIndex, selectedIndex and subState back to these values.
        this.pageIndex = 0;
        this.swapMode = false;
        this.swapIndex = 0;
        this.flashTicks = 0;
        this.menuIndex = 0;
        this.selectedIndex = 0;
        this.lastIndex = 0;

        // Five equipment slot frames in panel coordinates, indexed like player.equippedItems.
        // drawMenu adds panelX and panelY to them.
        this.slotRects = new short[][] {{13, 157, 25, 25}, {44, 157, 25, 25}, {76, 157, 25, 25}, {108, 157, 25, 25}, {139, 157, 25, 25}};
        // Tooltip area in panel coordinates. [2] and [3] are passed as the width and height of
        // every item TextBox.
        this.tooltipRect = new short[] {12, 148, 150, 40};
        // Six settings rows in panel coordinates, 19 pixels apart and 83 wide, one for each value
        // 0 to 5 of selectedIndex on page 4. drawMenu puts the cursor 15 pixels in from a row's
        // right edge, at panel x 118.
        this.subRects = new short[][] {{50, 47, 83, 16}, {50, 66, 83, 16}, {50, 85, 83, 16}, {50, 104, 83, 16}, {50, 123, 83, 16}, {50, 142, 83, 16}};

        // Save screens open with the slot cursor active and the option buttons hidden.
        this.saveOptionsOpen = false;
        this.listPage = 0;
        this.actionIndex = 0;
        // These two sheets load in the constructor rather than in a staged loader, so
        // ResourceConfig.imageNames must be ready before the first getInstance. drawSkillList cuts
        // skillIconB into one frame per hero skill.
        this.skillIconA = GameUtil.loadImage(ResourceConfig.imageNames[38], (byte)4);
        this.skillIconB = GameUtil.loadImage(ResourceConfig.imageNames[39], (byte)4);
        // Buttons 1 and 2 hug the right edge at fixed y 100 and 200, and button 3 sits two frame
        // widths plus 20 in from the right, on the bottom row like button 0. drawSkillButtons
        // replaces all four on every call, so these positions only matter to handleTouchDown
        // before the first skill button draw.
        this.buttonRects = new short[][] {{(short)(GameController.screenWidth - ((this.skillIconA.getWidth() / 4) << 2) - 20), (short)(GameController.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()}, {(short)(GameController.screenWidth - this.skillIconA.getWidth() / 4), 100, (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()}, {(short)(GameController.screenWidth - this.skillIconA.getWidth() / 4), 200, (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()}, {(short)(GameController.screenWidth - ((this.skillIconA.getWidth() / 4) << 1) - 20), (short)(GameController.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight()} };

        // Queue for the three-line rising feed, separate from messageQueue, which feeds the
        // sliding bar.
        this.pendingMessages = new Vector<>();
        // Three feed lines, each with a text and a timer; a timer at or below 0 marks the line as
        // free.
        this.lineTexts = new String[] {"", "", ""};
        this.lineTimers = new int[] {0, 0, 0};
        this.lineBaseY = 0;
        // Death screen and title arrow counters; each is advanced by its own draw method.
        this.deathTimer = 0;
        this.deathFrame = 0;
        this.arrowFrame = 0;
    }

    /**
     * Creates the single instance lazily, without synchronization, so the first call should come
     * from one thread. controller is copied from GameController.getInstance() only on that call, so the
     * registry must be filled first. GameController's font and screen size must be set too, because
     * the constructor reads them.
     */
    public static GameView getInstance() {
        if (instance == null) {
            instance = new GameView();
            // resetState runs before any caller can see the instance, giving the message queues,
            // feed lines and menu cursor their starting values.
            instance.resetState();

            // Assigned only after the constructor and resetState have returned, which is why
            // neither of them may read controller.
            controller = GameController.getInstance();
            rootContainer = new ItemSlot();
        }
        return instance;
    }

    /**
     * FIFO for the rising feed: addMessage appends and updateMessages moves the head into a free
     * line.
     */
    private Vector pendingMessages;

    /**
     * Appends without any limit or duplicate check. The text is shown only when updateMessages
     * finds a free line while no other line is still in the first half of its life.
     */
    public final void addMessage(final String message) {
        this.pendingMessages.addElement(message);
    }

    /**
     * Text of each feed line; it stays after the line expires and is only replaced when the line
     * is reused.
     */
    private String[] lineTexts;

    /**
     * Remaining life of each line, 60 when started and falling by 3 per update. drawMessages shows
     * a line only while its timer is above 0 and uses the timer as the pixel drop below lineBaseY.
     */
    private int[] lineTimers;

    /**
     * Set by loadIconImages to 5 pixels below the HUD status frame, so the feed comes to rest just
     * under it.
     */
    private int lineBaseY;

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
                    // The head is read before it is removed, so messages appear in the order they
                    // were queued.
                    this.lineTexts[i] = (String)this.pendingMessages.elementAt(0);
                    this.lineTimers[i] = 60;
                    this.pendingMessages.removeElementAt(0);
                }
            }
            else {
                // At 3 per update, a line started at 60 is visible for 20 updates.
                this.lineTimers[i] -= 3;
            }
            ++i;
        }
    }

    /**
     * A line is drawn at lineBaseY plus its timer, so it rises 3 pixels per update from 60 below
     * lineBaseY up to lineBaseY and then vanishes. lineBaseY and overlayImage come from
     * loadIconImages, which has to run first.
     */
    public final void drawMessages(Graphics g) {
        for (int i = 0; i < this.lineTimers.length; ++i) {
            if (this.lineTimers[i] > 0) {
                // The overlay tiles are laid behind the text, as wide as the string and one font
                // height tall, at the same y as the text.
                GameUtil.drawTileGrid(g, this.overlayImage, 0, this.lineBaseY + this.lineTimers[i], GameController.font.stringWidth(this.lineTexts[i]), GameController.fontHeight);
                g.setColor(65478);
                g.drawString(this.lineTexts[i], 0, this.lineBaseY + this.lineTimers[i], 0);
            }
        }
    }

    /**
     * Frames the panel at panelX + 2, panelY regardless of x and y. Those two place only the
     * animation and the two bottom buttons. Needs uiAnim from loadImages and the panel size from
     * initLayout. The left and right halves of buttonImage sit 3 pixels above the panel bottom.
     */
    private void drawPanel(final Graphics g, final int x, final int y, final byte animSeq) {
        GameUtil.drawBorderedPanel(g, this.panelImage, null, this.panelX + 2, this.panelY, this.panelWidth, this.panelHeight);
        // uiAnim is shared by all panels, so the sequence is set on every call: drawMenu passes
        // pageIndex, swap mode passes 1 and the shop 5.
        this.uiAnim.sequence = animSeq;
        this.uiAnim.draw(g, x, y);
        // The two button halves hang 3 pixels above the panel's bottom: the left half 5 pixels in
        // from x, the right half ending at x plus panelWidth.
        GameUtil.drawRegionRotated(g, this.buttonImage, 0, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, x + 5, y + this.panelHeight - this.buttonImage.getHeight() - 3);
        GameUtil.drawRegionRotated(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, x + this.panelWidth - this.buttonImage.getWidth() / 2, y + this.panelHeight - this.buttonImage.getHeight() - 3);
    }

    /**
     * Time counted by tickDialog since the last automatic page turn, in GameMain.interval / 8
     * units.
     */
    public int dialogTimer;

    /**
     * Time per page for automatic paging. While it is 0, the dialog advances only on the confirm
     * key in state 16; tickDialog sets it back to 0 when the dialog closes.
     */
    public int dialogDuration;

    /**
     * Dialog drawn by drawDialog. Both tickDialog and the state 16 key handler null it, together
     * with dialogBackdrop, once it has scrolled past its last page.
     */
    public TextBox dialog;

    /**
     * Drawn in the tab above the dialog box. drawDialog measures it on every draw, so it must be
     * set whenever dialog is.
     */
    public String speakerName;

    /**
     * Portrait drawn above the dialog box; null draws none.
     */
    public Image dialogBackdrop;

    /**
     * Current width of the panel grown by drawSlidingPanel, a fifth of the screen per call, held
     * at the screen width once reached.
     */
    public int pageX;

    /**
     * Text box shown inside the sliding panel and, when not null, over the load progress screen.
     */
    public TextBox activeDialog;

    /**
     * Border skin passed to every drawBorderedPanel call in this class.
     */
    public Image panelImage;

    /**
     * Tile drawn behind the feed lines and the flash tip and over the whole death screen; loaded
     * by loadIconImages.
     */
    private Image overlayImage;

    /**
     * Loading bar skin, cut by drawLoadProgress into a 25 pixel end cap at x 0 and a 40 pixel
     * middle section starting at x 25.
     */
    private Image loadingFrameImage;

    /**
     * HUD frame drawn over the stat bars; its height also places lineBaseY and the page 0 slot
     * cursor.
     */
    private Image statusFrameImage;

    public Image damageDigitsImage;

    /**
     * Digit font for every drawImageText call: levels, gold, slot values and stats.
     */
    private Image fontImage;

    /**
     * Page 0 stat bars, each drawn cut to image width times current over maximum.
     */
    private Image hpBarImage;

    private Image mpBarImage;

    private Image expBarImage;

    /**
     * Border skin of the sliding message bar.
     */
    private Image messageFrameImage;

    /**
     * HUD bars drawn by drawStatBars, cut the same way as the menu bars.
     */
    private Image hudHpImage;

    private Image hudMpImage;

    private Image hudExpImage;

    /**
     * Sound prompt images, loaded lazily by drawSoundPrompt.
     */
    private Image musicLogoImage;

    private Image musicBannerImage;

    /**
     * Full-screen backdrop centred by drawMenuFrame; set by loadBubble and dropped by
     * releaseDialogImage.
     */
    private Image backgroundImage;

    /**
     * Seven title strips stacked vertically, cut at a seventh of the height; a screen shows strip
     * menuIndex, or in state 22 a fixed strip on the music and help menus.
     */
    private Image barImage;

    /**
     * Frame drawn behind the title strip on the title and menu screens.
     */
    private Image frameImage;

    /**
     * Arrow drawn on both sides of the title frame.
     */
    private Image arrowImage;

    /**
     * Two buttons side by side: screens draw the left half in a bottom left corner and the right
     * half in a bottom right corner.
     */
    private Image buttonImage;

    /**
     * Four states stacked vertically, read a quarter of the height at a time by drawMusicMenu.
     */
    private Image checkImage;

    /**
     * Pointer drawn beside the selected slot, row or option button.
     */
    private Image cursorImage;

    private Image menuButtonImage;

    /**
     * Menu page drawn by drawMenu: 0 hero stats and equipment slots, 1 backpack grid, 2 skills, 3
     * tasks, 4 the settings rows. prevItem and nextItem keep it within 0 to 4.
     */
    private byte pageIndex;

    /**
     * Depth inside the current screen. In the menu 0 is the page tabs, 1 a cursor on the page and
     * 2 an action popup or settings sub-screen; the shop uses 0 for the grid and 1 for the buy
     * button, and state 39 stores 39 here to mark a fresh press.
     */
    private byte subState;

    /**
     * Set while page 0 shows the list of equipment for an empty slot; handleKey then gives every
     * key to the swap branch.
     */
    private boolean swapMode;

    /**
     * Backpack slot indices shown on page 1 or in swap mode; null when there is nothing to list.
     */
    private short[] itemList;

    /**
     * The equipment slot being filled in swap mode; selectedIndex returns to it when the list
     * closes.
     */
    private byte swapIndex;

    /**
     * Cursor in the current list. It is a byte, so any value above 127 wraps negative when cast.
     */
    private byte selectedIndex;

    /**
     * Highest value selectedIndex may take: 4 for the five equipment slots, 5 for the settings
     * rows, otherwise the list length minus 1.
     */
    private byte lastIndex;

    private short[][] slotRects;

    /**
     * Scrolling info box shared by the bag, shop, swap list, skills and tasks; rebuilt by
     * showItemInfo or showTextInfo when the cursor moves and nulled when a page closes.
     */
    private TextBox tooltip;

    private short[] tooltipRect;

    private short[][] subRects;

    /**
     * Panel size and corner, set by initLayout; every page layout is an offset from panelX and
     * panelY.
     */
    private short panelWidth;

    private short panelHeight;

    private short panelX;

    private short panelY;

    private short[][][] statLayout;

    /**
     * Selected title entry, 0 to 6 and wrapping both ways; the music and help menus outside state
     * 22, and the about screen always, also use it to pick their title strip.
     */
    private byte menuIndex;

    /**
     * Hit boxes of the four skill buttons as x, y, width and height, tested by handleTouchDown.
     */
    private short[][] buttonRects;

    /**
     * Frames since the death screen opened; the state 38 key handler resets it.
     */
    private int deathTimer;

    /**
     * Counts 1 to 4 once the first 20 frames are over and then wraps to 0; on the wrap frame only
     * the overlay is drawn, so the revive prompt blinks off one frame in five.
     */
    private int deathFrame;

    /**
     * Title arrow offset step, 0 to 5, advanced once per drawTitleMenu.
     */
    private int arrowFrame;

    /**
     * Loads the backdrop that drawMenuFrame centres; called by loadImages and again wherever the
     * view returns to the title, since releaseDialogImage may have dropped it.
     */
    public final void loadBubble() {
        this.backgroundImage = GameUtil.loadImage(ResourceConfig.imageNames[23], (byte)4);
    }

    /**
     * Drops only the reference; loadBubble must run again before the next drawMenuFrame.
     */
    public final void releaseDialogImage() {
        this.backgroundImage = null;
    }

    /**
     * Loads menu images and computes every menu rectangle. It reads buttonImage and checkImage,
     * which loadIconImages loads, so that must run first. The frame, bar and title images must be
     * loaded before initRects at the end, which reads them.
     */
    public final void loadImages() {
        // The backdrop comes first because the title, music, help, about and save screens all
        // start by drawing it.
        this.loadBubble();
        // the shop list starts with every medicine and equipment on sale
        this.listEntries = new short[this.shopMedicineIds.length + this.shopEquipmentIds.length][2];
        // Medicines fill the first rows with kind 0, then equipment with kind 1; with 6 medicine
        // ids the first equipment lands at row 6. Each row is the kind and id pair that drawShop
        // and the shop keys pass to getItemOfType.
        for (int i = 0; i < this.shopMedicineIds.length; ++i) {
            this.listEntries[i][0] = 0;
            this.listEntries[i][1] = this.shopMedicineIds[i];
        }
        for (int i = 0; i < this.shopEquipmentIds.length; ++i) {
            this.listEntries[i + this.shopMedicineIds.length][0] = 1;
            this.listEntries[i + this.shopMedicineIds.length][1] = this.shopEquipmentIds[i];
        }
        // Index of the last shop entry, 38 for the 6 + 33 ids here, which fills pages 0 to 2 of 15
        // entries; the shop cursor is clamped to it.
        this.listLast = (short)(this.listEntries.length - 1);
        // The UI sprite is built only once and reused by later calls; the cursor sprite below is
        // rebuilt on every call.
        if (this.uiAnim == null) {
            this.uiAnim = new Sprite("UI", new String[] { "mainUI", "kuang3" });
        }
        this.menuButtonImage = GameUtil.loadImage(ResourceConfig.imageNames[47], (byte)4);
        this.selectAnim = new Sprite("pig", new String[] { "pig" });
        this.cursorImage = GameUtil.loadImage(ResourceConfig.imageNames[31], (byte)4);
        this.saveTitleImage = GameUtil.loadImage(ResourceConfig.imageNames[32], (byte)4);
        this.barImage = GameUtil.loadImage(ResourceConfig.imageNames[26], (byte)4);
        this.frameImage = GameUtil.loadImage(ResourceConfig.imageNames[25], (byte)4);
        this.arrowImage = GameUtil.loadImage(ResourceConfig.imageNames[46], (byte)4);
        // The music menu box is full width and half height, centred vertically, so alignX is
        // always 0. The frame and title strip sit just above the box, the two check rows straddle
        // its middle, and the two halves of buttonImage fill its bottom corners. Strip height is a
        // seventh of barImage, check row height a quarter of checkImage.
        final short w_musicmenu = (short)GameController.screenWidth;
        final short h_musicmenu = (short)(GameController.screenHeight / 2);
        final short alignX_musicmenu = (short)((GameController.screenWidth - w_musicmenu) / 2);
        final short alignY_musicmenu = (short)((GameController.screenHeight - h_musicmenu) / 2);
        this.musicMenuRects = new short[][] { { alignX_musicmenu, alignY_musicmenu, w_musicmenu, h_musicmenu }, { (short)(alignX_musicmenu + (w_musicmenu - this.frameImage.getWidth()) / 2), (short)(alignY_musicmenu - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX_musicmenu + (w_musicmenu - this.barImage.getWidth()) / 2), (short)(alignY_musicmenu - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.barImage.getHeight() / 7) / 2), (short)this.barImage.getWidth(), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX_musicmenu + (w_musicmenu - this.checkImage.getWidth()) / 2), (short)(alignY_musicmenu + (h_musicmenu - this.checkImage.getHeight() / 4) / 2 - this.checkImage.getHeight() / 6 - 2), (short)this.checkImage.getWidth(), (short)(this.checkImage.getHeight() / 4) }, { (short)(alignX_musicmenu + (w_musicmenu - this.checkImage.getWidth()) / 2), (short)(alignY_musicmenu + (h_musicmenu - this.checkImage.getHeight() / 4) / 2 + this.checkImage.getHeight() / 6), (short)this.checkImage.getWidth(), (short)(this.checkImage.getHeight() / 4) }, { alignX_musicmenu, (short)(alignY_musicmenu + h_musicmenu - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() }, { (short)(alignX_musicmenu + w_musicmenu - this.buttonImage.getWidth() / 2), (short)(alignY_musicmenu + h_musicmenu - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        this.scrollImage = GameUtil.loadImage(ResourceConfig.imageNames[30], (byte)4);
        final short w_pause = (short)GameController.screenWidth;
        final short h_pause = (short)(GameController.screenHeight / 2);
        final short alignX_pause = (short)((GameController.screenWidth - w_pause) / 2);
        final short alignY_pause = (short)((GameController.screenHeight - h_pause) / 2);
        // The help box reuses the music layout for its frame and strip; [3] is the text area, 8
        // pixels inside the box and ending 40 pixels plus a button height above its bottom, [4]
        // the scroll hint in the bottom left corner and [5] the right half button.
        this.pauseRects = new short[][] { { alignX_pause, alignY_pause, w_pause, h_pause }, { (short)(alignX_pause + (w_pause - this.frameImage.getWidth()) / 2), (short)(alignY_pause - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX_pause + (w_pause - this.barImage.getWidth()) / 2), (short)(alignY_pause - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.barImage.getHeight() / 7) / 2 - 2), (short)this.barImage.getWidth(), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX_pause + 8), (short)(alignY_pause + 8), (short)(w_pause - 16), (short)(h_pause - 40 - this.buttonImage.getHeight()) }, { alignX_pause, (short)(alignY_pause + h_pause - this.scrollImage.getHeight()), (short)this.scrollImage.getWidth(), (short)this.scrollImage.getHeight() }, { (short)(alignX_pause + w_pause - this.buttonImage.getWidth() / 2), (short)(alignY_pause + h_pause - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        // Help text is wrapped to the text area's width before it is paged.
        this.pauseLines = GameUtil.wrapText(this.helpLines, this.pauseRects[3][2], GameController.font);
        // Lines per page is the text height over the font height plus one, and the last page's
        // index is (lines - 1) / lines per page, so a full or partial last page has index
        // pauseLinePages. With 13 lines at 6 per page there are pages 0, 1 and 2, the last holding
        // line 12 alone. A last index of 0 means the text fits on one screen.
        this.pauseLinesPerPage = (byte)(this.pauseRects[3][3] / GameController.fontHeight + 1);
        this.pauseLinePages = (byte)((this.pauseLines.length - 1) / this.pauseLinesPerPage);
        this.pausePage = 0;
        this.scrollImage = GameUtil.loadImage(ResourceConfig.imageNames[30], (byte)4);
        final short w_about = (short)GameController.screenWidth;
        final short h_about = (short)(GameController.screenHeight / 2);
        final short alignX_about = (short)((GameController.screenWidth - w_about) / 2);
        final short alignY_about = (short)((GameController.screenHeight - h_about) / 2);
        // The about box matches the help box, but its text area is 30 pixels shorter and the
        // scroll hint's top is fixed at 162 pixels below the box top minus the hint's height,
        // whatever the box height.
        this.aboutRects = new short[][] { { alignX_about, alignY_about, w_about, h_about }, { (short)(alignX_about + (w_about - this.frameImage.getWidth()) / 2), (short)(alignY_about - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX_about + (w_about - this.barImage.getWidth()) / 2), (short)(alignY_about - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.barImage.getHeight() / 7) / 2 - 2), (short)(this.barImage.getWidth() / 2), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX_about + 8), (short)(alignY_about + 8), (short)(w_about - 16), (short)(h_about - 40 - this.buttonImage.getHeight() - 30) }, { alignX_about, (short)(alignY_about + 2 + 160 - this.scrollImage.getHeight()), (short)this.scrollImage.getWidth(), (short)this.scrollImage.getHeight() }, { (short)(alignX_about + w_about - this.buttonImage.getWidth() / 2), (short)(alignY_about + h_about - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        this.aboutLines = GameUtil.wrapText(this.creditLines, this.aboutRects[3][2], GameController.font);
        // About paging divides the text height by wideCharWidth. The last page's index is again
        // (lines - 1) / lines per page, so page aboutPages holds the remaining lines.
        this.aboutLinesPerPage = (byte)(this.aboutRects[3][3] / GameController.wideCharWidth + 1);
        this.aboutPages = (byte)((this.aboutLines.length - 1) / this.aboutLinesPerPage);
        this.aboutPage = 0;
        this.initRects();
        // Task page positions in panel coordinates: two title rows, then the description box at
        // [2], 81 wide and 126 tall.
        this.taskRects = new short[][] { { 10, 52 }, { 10, 118 }, { 78, 50, 81, 126 } };
        // Skill page positions: three row origins, then the description box at [3], 148 wide and
        // 44 tall.
        this.skillRects = new short[][] { { 17, 35 }, { 17, 72 }, { 17, 110 }, { 10, 144, 148, 44 } };
    }

    /**
     * Builds the save screen layout and the popup option buttons. It reads frameImage,
     * saveTitleImage, barImage and buttonImage, so it runs at the end of loadImages.
     */
    private void initRects() {
        final short w_frame = (short)GameController.screenWidth;
        final short h_frame = (short)(GameController.screenHeight / 2);
        final short alignX = (short)((GameController.screenWidth - w_frame) / 2);
        final short alignY = (short)((GameController.screenHeight - h_frame) / 2);
        // The three slots share the box height less 16 pixels: a 160 pixel box gives slots 48
        // tall, placed 4, 56 and 108 pixels below the box top.
        final short cellH = (short)((h_frame - 16) / 3);
        // [0] box, [1] frame, [2] title image, [3] to [5] the slots, indented 4 pixels plus half a
        // button width on each side, [6] and [7] the two button halves. drawSaveBackground maps
        // slot i to entry i + 3.
        this.saveLayout = new short[][] { { alignX, alignY, w_frame, h_frame }, { (short)(alignX + (w_frame - this.frameImage.getWidth()) / 2), (short)(alignY - this.frameImage.getHeight()), (short)this.frameImage.getWidth(), (short)this.frameImage.getHeight() }, { (short)(alignX + (w_frame - this.saveTitleImage.getWidth()) / 2), (short)(alignY - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.saveTitleImage.getHeight()) / 2), (short)(this.barImage.getWidth() / 2), (short)(this.barImage.getHeight() / 7) }, { (short)(alignX + 4 + this.buttonImage.getWidth() / 2), (short)(alignY + 4), (short)(w_frame - 8 - this.buttonImage.getWidth()), cellH }, { (short)(alignX + 4 + this.buttonImage.getWidth() / 2), (short)(alignY + 8 + cellH), (short)(w_frame - 8 - this.buttonImage.getWidth()), cellH }, { (short)(alignX + 4 + this.buttonImage.getWidth() / 2), (short)(alignY + 8 + 4 + (cellH << 1)), (short)(w_frame - 8 - this.buttonImage.getWidth()), cellH }, { alignX, (short)(alignY + h_frame - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() }, { (short)(alignX + w_frame - this.buttonImage.getWidth() / 2), (short)(alignY + h_frame - this.buttonImage.getHeight()), (short)(this.buttonImage.getWidth() / 2), (short)this.buttonImage.getHeight() } };
        // Each option button is as wide as its label at fontHeight per character and two font
        // heights tall, centred across the screen. Buttons 0, 1 and 3 share the row above the
        // centre and button 2 starts 5 pixels below that row, so every option set the save keys
        // open ({0,2}, {1,2}, {3}, {1}, {0}) has at most one button per row.
        this.saveButtonRects = new short[][] { { (short)(((short)(GameController.screenWidth - this.saveButtons[0].length() * GameController.fontHeight)) / 2), (short)((GameController.screenHeight - GameController.fontHeight) / 2 - ((GameController.fontHeight << 1) / 2)), (short)(this.saveButtons[0].length() * GameController.fontHeight), (short)(GameController.fontHeight << 1) }, { (short)(((short)(GameController.screenWidth - this.saveButtons[1].length() * GameController.fontHeight)) / 2), (short)((GameController.screenHeight - GameController.fontHeight) / 2 - ((GameController.fontHeight << 1) / 2)), (short)(this.saveButtons[1].length() * GameController.fontHeight), (short)(GameController.fontHeight << 1) }, { (short)(((short)(GameController.screenWidth - this.saveButtons[2].length() * GameController.fontHeight)) / 2), (short)((GameController.screenHeight - GameController.fontHeight) / 2 + ((GameController.fontHeight << 1) / 2) + 5), (short)(this.saveButtons[2].length() * GameController.fontHeight), (short)(GameController.fontHeight << 1) }, { (short)(((short)(GameController.screenWidth - this.saveButtons[3].length() * GameController.fontHeight)) / 2), (short)((GameController.screenHeight - GameController.fontHeight) / 2 - ((GameController.fontHeight << 1) / 2)), (short)(this.saveButtons[3].length() * GameController.fontHeight), (short)(GameController.fontHeight << 1) } };
    }

    /**
     * Shop rows of {kind, id}: kind 0 is a medicine drawn from tileSheet, kind 1 equipment drawn
     * from equipImages. loadImages fills it with the stock on sale and setMenuMode replaces it
     * with a Backpack listing.
     */
    private short[][] listEntries;

    /**
     * Shop page shown, 15 entries (three rows of five) per page.
     */
    private short listPageIndex = 0;

    /**
     * Absolute index of the shop cursor in listEntries.
     */
    private short listCursor = 0;

    private short listLast;

    /**
     * Medicine and equipment ids on sale, in the order they appear in the grid.
     */
    private final short[] shopMedicineIds = {0, 1, 2, 4, 5, 6};

    private final short[] shopEquipmentIds = {0, 1, 2, 3, 10, 11, 12, 13, 14, 15, 16, 20, 21, 23, 24, 26, 29, 30, 31, 32, 34, 35, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};

    /**
     * Points the shop grid at Backpack.listItems(page) and puts the cursor on its first entry with
     * that entry's info in the tooltip. The listing must hold at least one row, since row 0 is
     * read at once.
     */
    public final void setMenuMode(final byte page) {
        final Backpack inv = Backpack.getInstance();
        this.listEntries = inv.listItems(page);
        this.listPageIndex = 0;
        this.listCursor = 0;
        this.listLast = (short)(this.listEntries.length - 1);
        this.showItemInfo(Backpack.getInstance().getItemOfType(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
    }

    /**
     * Draws the shop: gold, the tooltip 8 pixels higher than on the bag page, up to 15 icons on a
     * 32 pixel grid from 12, 34 inside the panel, then either the bouncing cursor (subState 0) or
     * the buy button (subState 1). Entry 22 on page 1 lands in row 1, column 2. Needs loadImages,
     * loadEquipIcons and initLayout to have run.
     */
    public final void drawShop(final Graphics g) {
        final int x = this.panelX + 12;
        final int y = this.panelY + 34;
        this.drawPanel(g, this.panelX, this.panelY, (byte)5);
        GameUtil.drawImageText(g, this.fontImage, Backpack.getInstance().gold + "", 137 + this.panelX, 175 + this.panelY);
        if (this.tooltip != null) {
            this.tooltip.draw(g, this.tooltipRect[0] + this.panelX, this.tooltipRect[1] + this.panelY - 8);
        }
        if (this.listEntries != null) {
            // The page covers entries from 15 times the page to the next page start or the list
            // end; with 39 entries, page 2 shows 30 to 38.
            for (int i = this.listPageIndex * 15; i < (((this.listPageIndex + 1) * 15 <= this.listEntries.length) ? ((this.listPageIndex + 1) * 15) : this.listEntries.length); ++i) {
                final int row = (i - this.listPageIndex * 15) / 5;
                final int col = (i - this.listPageIndex * 15) % 5;
                if (this.listEntries[i][0] == 0) {
                    // Medicine icons are frames of a 13-frame sheet chosen by id, so only ids 0 to
                    // 12 map to a frame.
                    final int fw = this.tileSheet.getWidth() / 13;
                    final int fh = this.tileSheet.getHeight();
                    GameUtil.drawRegionRotated(g, this.tileSheet, this.listEntries[i][1] * fw, 0, fw, fh, 0, x + (col << 5), y + (row << 5));
                }
                else if (this.listEntries[i][0] == 1) {
                    // Equipment icons come from the sheet of the item's category, with its tier
                    // picking the frame.
                    final Equipment item = (Equipment)Backpack.getInstance().getItemOfType(this.listEntries[i][0], this.listEntries[i][1]);
                    final byte t = item.category;
                    final Image img = this.equipImages[t];
                    final int fw2 = img.getWidth() / this.equipFrames[t];
                    final int fh2 = img.getHeight();
                    GameUtil.drawRegionRotated(g, img, item.tier * fw2, 0, fw2, fh2, 0, x + (col << 5), y + (row << 5));
                }
                switch (this.subState) {
                    case 0: {
                        // Only the cell equal to listCursor draws the cursor, 2 pixels above that
                        // cell.
                        if (i == this.listCursor) {
                            this.selectAnim.nextFrame();
                            this.selectAnim.draw(g, x + ((this.listCursor - this.listPageIndex * 15) % 5 << 5), y + ((this.listCursor - this.listPageIndex * 15) / 5 << 5) - 2);
                        }
                        break;
                    }
                    case 1: {
                        // In the shop actionOptions is {3}, a single buy button with the cursor at
                        // four fifths of its width.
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
        // Both corner labels are drawn over the finished shop.
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    /**
     * Bottom-centre tip text; null when no tip shows.
     */
    private String flashText = null;

    /**
     * Draw calls since the tip was set; drawTip clears the tip after 20.
     */
    private byte flashTicks;

    /**
     * Replaces any tip still showing and restarts its 20-frame count.
     */
    public final void setFlashText(final String text) {
        this.flashText = text;
        this.flashTicks = 0;
    }

    /**
     * Draws a label in a bordered box hugging the top right corner, 8 pixels wider than the text
     * and 4 taller than the font, with the text 4 pixels from the right edge; null draws nothing.
     */
    public final void drawSoftKey(final Graphics g, final String text) {
        if (text != null) {
            GameUtil.drawBorderedPanel(g, this.panelImage, null, GameController.screenWidth - GameController.font.stringWidth(text) - 8, 0, GameController.font.stringWidth(text) + 8, GameController.fontHeight + 4);
            g.setColor(16711680);
            GameUtil.drawColoredString(g, text, GameController.screenWidth - GameController.font.stringWidth(text) - 4, 2, 16711680, 0);
        }
    }

    public final void drawTip(final Graphics g) {
        if (this.flashText != null) {
            // The counter advances on each draw, so a tip is drawn on 20 frames and cleared on the
            // 21st without drawing.
            ++this.flashTicks;
            if (this.flashTicks > 20) {
                this.flashText = null;
            }
            else {
                GameUtil.drawTileGrid(g, this.overlayImage, 0, GameController.screenHeight - GameController.fontHeight - 10, GameController.screenWidth, GameController.fontHeight);
                // The previous colour is saved and restored so the caller's drawing colour is
                // unchanged.
                final int c = g.getColor();
                g.setColor(16711680);
                g.drawString(this.flashText, (GameController.screenWidth - GameController.font.stringWidth(this.flashText)) / 2, GameController.screenHeight - GameController.fontHeight - 10, 0);
                g.setColor(c);
            }
        }
    }

    /**
     * Two squares, two font heights a side, in the bottom corners; padY and actY place the touch
     * controls directly above them.
     */
    private short[][] bottomRects;

    /**
     * Must run before loadImages, which reads buttonImage and checkImage. It must also run before
     * any call that uses overlayImage, statusFrameImage, lineBaseY or statRects.
     */
    public final void loadIconImages() {
        this.buttonImage = GameUtil.loadImage(ResourceConfig.imageNames[28], (byte)4);
        this.checkImage = GameUtil.loadImage(ResourceConfig.imageNames[29], (byte)4);
        this.handleImage = GameUtil.loadImage(ResourceConfig.imageNames[1], (byte)4);
        this.handleBackImage = GameUtil.loadImage(ResourceConfig.imageNames[2], (byte)4);
        this.actImage = GameUtil.loadImage(ResourceConfig.imageNames[3], (byte)4);
        this.bottomRects = new short[][] { { 0, (short)(GameController.screenHeight - (GameController.fontHeight << 1)), (short)(GameController.fontHeight << 1), (short)(GameController.fontHeight << 1) }, { (short)(GameController.screenWidth - (GameController.fontHeight << 1)), (short)(GameController.screenHeight - (GameController.fontHeight << 1)), (short)(GameController.fontHeight << 1), (short)(GameController.fontHeight << 1) } };
        this.overlayImage = GameUtil.loadImage(ResourceConfig.imageNames[27], (byte)4);
        this.loadingFrameImage = GameUtil.loadImage(ResourceConfig.imageNames[0], (byte)4);
        this.statusFrameImage = GameUtil.loadImage(ResourceConfig.imageNames[4], (byte)4);
        // The feed's resting line sits 5 pixels below the HUD frame.
        this.lineBaseY = this.statusFrameImage.getHeight() + 5;
        // HUD positions: the hp, mp and exp bar origins, then the level number position at [3].
        // drawStatBars takes the bar sizes from the images.
        this.statRects = new short[][] { { 48, 14, 80, 7 }, { 53, 28, 66, 7 }, { 62, 43, 50, 3 }, { 44, 44 } };
    }

    /**
     * Popup labels indexed by action id: 0 equip, 1 unequip, 2 sell, 3 buy, 4 use. actionOptions
     * holds these ids and handleListKey switches on them.
     */
    private String[] actionNames = { "装备", "卸载", "出售", "购买", "使用" };

    private short[][] actionRects;

    /**
     * Action ids offered by the open popup; actionIndex indexes this array, not actionNames.
     */
    private byte[] actionOptions;

    /**
     * Cursor in whichever popup is open, shared by the menu actions, the shop and the save
     * options; closing the save options resets it to 0.
     */
    private byte actionIndex;

    public Sprite zhaohuanSprite;

    public final void initLayout() {
        // The panel is a fixed 176 by 208, centred: on a 240 by 320 screen its corner is at 32,
        // 56.
        this.panelWidth = 176;
        this.panelHeight = 208;
        this.panelX = (short)((GameController.screenWidth - this.panelWidth) / 2);
        this.panelY = (short)((GameController.screenHeight - this.panelHeight) / 2);
        // Only page 0 has positions, 13 of them, read by drawMenu in this order: level, hp
        // bar, hp text, mp bar, mp text, exp bar, exp percent, three finalStats, attackPower,
        // statDisplay, speedFinal.
        this.statLayout = new short[][][] { { { 36, 69 }, { 82, 38 }, { 82, 30 }, { 82, 55 }, { 82, 47 }, { 82, 72 }, { 50, 64 }, { 38, 90 }, { 38, 113 }, { 38, 135 }, { 120, 90 }, { 120, 113 }, { 120, 135 } }, new short[0][], new short[0][], new short[0][], new short[0][], new short[0][] };
        final int OFFSET = GameController.fontHeight;
        // One rectangle per actionNames entry. Its width is the label length in wideCharWidth plus
        // 6, plus a font height of margin on each side. All share a row above the centre except
        // entry 2, which sits below. The option sets used ({1}, {0,2}, {4,2}, {3}) only ever pair
        // entry 2 with one other, so the buttons never overlap.
        this.actionRects = new short[][] { { (short)(((short)(GameController.screenWidth - this.actionNames[0].length() * GameController.wideCharWidth)) / 2 - OFFSET), (short)((GameController.screenHeight - GameController.fontHeight) / 2 - (GameController.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[0].length() * GameController.wideCharWidth + 6 + (OFFSET << 1)), (short)(GameController.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameController.screenWidth - this.actionNames[1].length() * GameController.wideCharWidth)) / 2 - OFFSET), (short)((GameController.screenHeight - GameController.fontHeight) / 2 - (GameController.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[1].length() * GameController.wideCharWidth + 6 + (OFFSET << 1)), (short)(GameController.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameController.screenWidth - this.actionNames[2].length() * GameController.wideCharWidth)) / 2 - OFFSET), (short)((GameController.screenHeight - GameController.fontHeight) / 2 + (GameController.fontHeight + 6) / 2), (short)(this.actionNames[2].length() * GameController.wideCharWidth + 6 + (OFFSET << 1)), (short)(GameController.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameController.screenWidth - this.actionNames[3].length() * GameController.wideCharWidth)) / 2 - OFFSET), (short)((GameController.screenHeight - GameController.fontHeight) / 2 - (GameController.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[3].length() * GameController.wideCharWidth + 6 + (OFFSET << 1)), (short)(GameController.fontHeight + 6 + OFFSET) }, { (short)(((short)(GameController.screenWidth - this.actionNames[4].length() * GameController.wideCharWidth)) / 2 - OFFSET), (short)((GameController.screenHeight - GameController.fontHeight) / 2 - (GameController.fontHeight + 6) / 2 - OFFSET), (short)(this.actionNames[4].length() * GameController.wideCharWidth + 6 + (OFFSET << 1)), (short)(GameController.fontHeight + 6 + OFFSET) } };
        this.zhaohuanSprite = new Sprite("zhaohuan", new String[] { "zhaohuan" });
        // Loads the digit font, the menu and HUD bars and the message bar skin that drawMenu,
        // drawStatBars and drawMessageBox use.
        this.damageDigitsImage = GameUtil.loadImage(ResourceConfig.imageNames[7], (byte)4);
        this.fontImage = GameUtil.loadImage(ResourceConfig.imageNames[8], (byte)4);
        this.hpBarImage = GameUtil.loadImage(ResourceConfig.imageNames[10], (byte)4);
        this.mpBarImage = GameUtil.loadImage(ResourceConfig.imageNames[11], (byte)4);
        this.expBarImage = GameUtil.loadImage(ResourceConfig.imageNames[41], (byte)4);
        this.messageFrameImage = GameUtil.loadImage(ResourceConfig.imageNames[42], (byte)4);
        this.hudHpImage = GameUtil.loadImage(ResourceConfig.imageNames[43], (byte)4);
        this.hudMpImage = GameUtil.loadImage(ResourceConfig.imageNames[44], (byte)4);
        this.hudExpImage = GameUtil.loadImage(ResourceConfig.imageNames[45], (byte)4);
    }

    /**
     * Medicine icons, 13 frames side by side, chosen by medicine id.
     */
    private Image tileSheet;

    /**
     * Equipment icon sheets indexed by Equipment.category; equipFrames gives each sheet's frame
     * count and an item's tier picks the frame.
     */
    private Image[] equipImages;

    private byte[] equipFrames;

    /**
     * Must run before the bag, shop or status page draws an item icon.
     */
    public final void loadEquipIcons() {
        this.tileSheet = GameUtil.loadImage(ResourceConfig.imageNames[17], (byte)4);
        final Image weaponIcons = GameUtil.loadImage(ResourceConfig.imageNames[18], (byte)4);
        final Image clothesIcons = GameUtil.loadImage(ResourceConfig.imageNames[19], (byte)4);
        final Image headgearIcons = GameUtil.loadImage(ResourceConfig.imageNames[20], (byte)4);
        final Image gemIcons = GameUtil.loadImage(ResourceConfig.imageNames[21], (byte)4);
        final Image shoesIcons = GameUtil.loadImage(ResourceConfig.imageNames[22], (byte)4);
        // Sheets are stored in category order 0 to 4, the same order whose type tags showItemInfo
        // prints.
        this.equipImages = new Image[] { weaponIcons, clothesIcons, headgearIcons, gemIcons, shoesIcons };
        this.equipFrames = new byte[] { 11, 9, 10, 11, 10 };
    }

    private short[][] statRects;

    public final void drawDeathScreen(final Graphics g) {
        // The overlay covers the whole screen on every frame, the blink frame included.
        GameUtil.drawTileGrid(g, this.overlayImage, 0, 0, GameController.screenWidth, GameController.screenHeight);
        ++this.deathTimer;
        if (this.deathTimer > 20) {
            ++this.deathFrame;
            if (this.deathFrame == 5) {
                this.deathFrame = 0;
                return;
            }
            g.setColor(16711680);
            // The question is centred by character count times wideCharWidth.
            g.drawString("是否原地复活", (GameController.screenWidth - "是否原地复活".length() * GameController.wideCharWidth) / 2, (GameController.screenHeight - GameController.fontHeight) / 2, 0);
            // The two answers sit in the reverse corners of drawConfirmPrompt; the state 38 key
            // handler revives on key 26 and returns to the title state on key 25.
            g.drawString("否", 0, GameController.screenHeight - GameController.wideCharWidth, 0);
            g.drawString("是", GameController.screenWidth - GameController.wideCharWidth, GameController.screenHeight - GameController.fontHeight, 0);
        }
        else {
            g.setColor(16711680);
            // Before the 20 frame mark only the death message shows, centred by its measured
            // width.
            g.drawString("您死亡了！", (GameController.screenWidth - GameController.font.stringWidth("您死亡了！")) / 2, (GameController.screenHeight - GameController.fontHeight) / 2, 0);
        }
    }

    /**
     * Loads its two images on first use and keeps them until releaseSoundPrompt. The question is
     * centred as if it were 6 characters of wideCharWidth.
     */
    public final void drawSoundPrompt(final Graphics g) {
        if (this.musicLogoImage == null) {
            this.musicLogoImage = GameUtil.loadImage(ResourceConfig.imageNames[34], (byte)4);
        }
        if (this.musicBannerImage == null) {
            this.musicBannerImage = GameUtil.loadImage(ResourceConfig.imageNames[48], (byte)4);
        }
        g.setColor(0);
        g.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        g.setColor(65535);
        g.drawString("是否开启音乐", (GameController.screenWidth - 6 * GameController.wideCharWidth) / 2, GameController.screenHeight - 50, 0);
        g.drawString("是", 0, GameController.screenHeight - GameController.fontHeight, 0);
        g.drawString("否", GameController.screenWidth - GameController.wideCharWidth, GameController.screenHeight - GameController.fontHeight, 0);
        g.drawImage(this.musicLogoImage, (GameController.screenWidth - this.musicLogoImage.getWidth()) / 2, 15, 0);
        g.drawImage(this.musicBannerImage, (GameController.screenWidth - this.musicBannerImage.getWidth()) / 2, 120, 0);
    }

    /**
     * Drops both references. The next drawSoundPrompt loads the images again.
     */
    public final void releaseSoundPrompt() {
        if (this.musicLogoImage != null) {
            this.musicLogoImage = null;
        }
        if (this.musicBannerImage != null) {
            this.musicBannerImage = null;
        }
    }

    /**
     * A black full-screen question, centred by character count times wideCharWidth, with the two
     * answers in the bottom corners.
     */
    private static void drawConfirmPrompt(final Graphics g, final String label) {
        g.setColor(0);
        g.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        g.setColor(65535);
        g.drawString(label, (GameController.screenWidth - label.length() * GameController.wideCharWidth) / 2, (GameController.screenHeight - GameController.fontHeight) / 2, 0);
        g.drawString("是", 0, GameController.screenHeight - GameController.fontHeight, 0);
        g.drawString("否", GameController.screenWidth - GameController.wideCharWidth, GameController.screenHeight - GameController.fontHeight, 0);
    }

    /**
     * Rebuilds the four skill button rectangles around the screen centre on every call, replacing
     * those set in the constructor. Each button is a quarter of skillIconA. It is drawn only when
     * the matching player call, asked with false, returns true; handleKeyPress makes the same
     * calls with true.
     */
    public final void drawSkillButtons(final Graphics g) {
        // Button 0 starts two frames left of centre and the others follow one and a half frames
        // apart: with a 40 pixel frame on a 320 wide screen their x values are 80, 140, 200 and
        // 260, all on the bottom row.
        this.buttonRects = new short[][] { { (short)(GameController.screenWidth / 2 - ((this.skillIconA.getWidth() / 4) << 1)), (short)(GameController.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() }, { (short)(GameController.screenWidth / 2 - this.skillIconA.getWidth() / 4 + this.skillIconA.getWidth() / 8), (short)(GameController.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() }, { (short)(GameController.screenWidth / 2 + this.skillIconA.getWidth() / 4), (short)(GameController.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() }, { (short)(GameController.screenWidth / 2 + this.skillIconA.getWidth() / 4 * 3 - this.skillIconA.getWidth() / 8), (short)(GameController.screenHeight - this.skillIconA.getHeight()), (short)(this.skillIconA.getWidth() / 4), (short)this.skillIconA.getHeight() } };
        // A skill's button is drawn only while castSkill with false returns true, so the button
        // vanishes whenever that call reports false.
        if (GameContext.hero.castSkill1(false)) {
            GameUtil.drawRegionRotated(g, this.skillIconA, 0, 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[0][0], this.buttonRects[0][1]);
        }
        if (GameContext.hero.castSkill5(false)) {
            GameUtil.drawRegionRotated(g, this.skillIconA, this.skillIconA.getWidth() / 4, 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[1][0], this.buttonRects[1][1]);
        }
        if (GameContext.hero.castSkill3(false)) {
            GameUtil.drawRegionRotated(g, this.skillIconA, 2 * (this.skillIconA.getWidth() / 4), 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[2][0], this.buttonRects[2][1]);
        }
        if (GameContext.hero.castSkill4(false)) {
            GameUtil.drawRegionRotated(g, this.skillIconA, 3 * this.skillIconA.getWidth() / 4, 0, this.skillIconA.getWidth() / 4, this.skillIconA.getHeight(), 0, this.buttonRects[3][0], this.buttonRects[3][1]);
        }
    }

    /**
     * Touch pad base, its knob and the act button, all loaded by loadIconImages.
     */
    private Image handleImage, handleBackImage, actImage;

    /** The top of the pad, drawn above the bottom-left soft-key square. */
    private int padY() {
        return GameController.screenHeight - this.bottomRects[0][3] - this.handleBackImage.getHeight();
    }

    /** The top of the act button, drawn above the bottom-right soft-key square. */
    private int actY() {
        return GameController.screenHeight - this.bottomRects[1][3] - this.actImage.getHeight();
    }

    /**
     * Draws the on-screen controls: the pad (handleBack with the handle knob at its centre) above
     * the bottom-left soft-key square and the act button above the bottom-right one.
     */
    public final void drawTouchControls(final Graphics g) {
        final int padY = this.padY();
        g.drawImage(this.handleBackImage, 0, padY, 0);
        // The knob is always drawn at the pad's centre; it does not follow the touch.
        g.drawImage(this.handleImage, (this.handleBackImage.getWidth() - this.handleImage.getWidth()) / 2, padY + (this.handleBackImage.getHeight() - this.handleImage.getHeight()) / 2, 0);
        g.drawImage(this.actImage, GameController.screenWidth - this.actImage.getWidth(), this.actY(), 0);
    }

    /**
     * Called on touch-down. A touch on the pad, the act button or (in state 14) a skill button is
     * queued as the platform key it stands for (1 to 4 directions, 5 act, r/y/v/n skills 1/3/7/9):
     * as a press in the states the press handler serves, as a release in the menu states.
     */
    public final void handleTouchDown(final int x, final int y) {
        final int padY = this.padY();
        final int actY = this.actY();
        int key = 0;
        if (x < this.handleBackImage.getWidth() && y >= padY && y < padY + this.handleBackImage.getHeight()) {
            final int dx = x - this.handleBackImage.getWidth() / 2;
            final int dy = y - padY - this.handleBackImage.getHeight() / 2;
            // The larger of the horizontal and vertical offsets from the pad centre chooses the
            // key, and a tie goes vertical. A touch 20 left and 5 below the centre gives key 3.
            key = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 3 : 4) : (dy < 0 ? 1 : 2);
        }
        else if (x >= GameController.screenWidth - this.actImage.getWidth() && y >= actY && y < actY + this.actImage.getHeight()) {
            key = 5;
        }
        else if (controller.state == 14) {
            final int[] skillKeys = { 114, 121, 118, 110 };
            for (int i = 0; i < 4; ++i) {
                if (x >= this.buttonRects[i][0] && x < this.buttonRects[i][0] + this.buttonRects[i][2] && y >= this.buttonRects[i][1] && y < this.buttonRects[i][1] + this.buttonRects[i][3]) {
                    key = skillKeys[i];
                }
            }
        }
        if (key != 0) {
            if (controller.state == 14 || controller.state == 16 || controller.state == 17 || controller.state == 20) {
                GameInput.getInstance().queueKeyPress(key);
            }
            else {
                if (controller.state == 39) {
                    this.subState = 39; // a touch is a fresh press on the ending prompt
                }
                GameInput.getInstance().queueKeyRelease(key);
            }
        }
    }

    /**
     * Needs backgroundImage from loadBubble. After releaseDialogImage this throws until loadBubble
     * runs again.
     */
    private void drawMenuFrame(final Graphics g) {
        g.drawImage(this.backgroundImage, (GameController.screenWidth - this.backgroundImage.getWidth()) / 2, (GameController.screenHeight - this.backgroundImage.getHeight()) / 2, 0);
    }

    /**
     * Built by loadImages: box, frame, title strip, the two check rows and the two button halves.
     */
    private short[][] musicMenuRects;

    /**
     * The music menu, drawn full screen by drawMusicScreen and over the menu panel as settings
     * entry 2. Row 1 shows check frame 0 when music is on and 2 when off; row 2 shows 3 or 1.
     */
    private void drawMusicMenu(final Graphics g) {
        GameUtil.drawBorderedPanel(g, this.panelImage, null, this.musicMenuRects[0][0], this.musicMenuRects[0][1], this.musicMenuRects[0][2], this.musicMenuRects[0][3]);
        GameUtil.drawRegionRotated(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.musicMenuRects[1][0], this.musicMenuRects[1][1]);
        // In state 22 the strip is fixed at 2; elsewhere menuIndex picks it, which on the title
        // screen is entry 2, the one that opens state 3.
        if (GameView.controller.state == 22) {
            GameUtil.drawRegionRotated(g, this.barImage, 0, 2 * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.musicMenuRects[2][0], this.musicMenuRects[2][1]);
        }
        else {
            GameUtil.drawRegionRotated(g, this.barImage, 0, this.menuIndex * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.musicMenuRects[2][0], this.musicMenuRects[2][1]);
        }
        GameUtil.drawRegionRotated(g, this.checkImage, 0, (MusicPlayer.enabled ? 0 : 2) * this.checkImage.getHeight() / 4, this.checkImage.getWidth(), this.checkImage.getHeight() / 4, 0, this.musicMenuRects[3][0], this.musicMenuRects[3][1]);
        GameUtil.drawRegionRotated(g, this.checkImage, 0, (MusicPlayer.enabled ? 3 : 1) * this.checkImage.getHeight() / 4, this.checkImage.getWidth(), this.checkImage.getHeight() / 4, 0, this.musicMenuRects[4][0], this.musicMenuRects[4][1]);
        GameUtil.drawRegionRotated(g, this.buttonImage, 0, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.musicMenuRects[5][0], this.musicMenuRects[5][1]);
        GameUtil.drawRegionRotated(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.musicMenuRects[6][0], this.musicMenuRects[6][1]);
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    /**
     * Panel sprite with one sequence per page; created once by loadImages and resequenced by
     * drawPanel.
     */
    private Sprite uiAnim;

    /**
     * Title-screen form of the music menu: the backdrop first, then the shared menu.
     */
    public final void drawMusicScreen(final Graphics g) {
        this.drawMenuFrame(g);
        this.drawMusicMenu(g);
    }

    /**
     * Title-screen form of the help menu: the backdrop first, then the shared menu.
     */
    public final void drawHelpScreen(final Graphics g) {
        this.drawMenuFrame(g);
        this.drawHelpMenu(g);
    }

    private short[][] aboutRects;

    private String[] aboutLines;

    /**
     * Index of the last about page; 0 means the text fits on one page and no scroll hint is drawn.
     */
    private byte aboutPages;

    /**
     * About page shown, cycled by key 25 in state 2 from 0 to aboutPages and back to 0.
     */
    private byte aboutPage = 0;

    /**
     * Lines per about page, set by loadImages.
     */
    private byte aboutLinesPerPage = 0;

    /**
     * About text before wrapping; loadImages splits it to the about text width.
     */
    private String[] creditLines = { "-游戏名称- ", " 穿越之天际浩劫", "", "-游戏开发商-", " 示例游戏工作室", "", "-客服电话-", " 000-00000000", "", "-客服邮箱-", " support@studio.example", "", "-开发商信息-", "示例游戏工作室为《穿越之天际浩劫》游戏的软件著作权人。示例游戏工作室授权示例运营伙伴在中国大陆从事本游戏的商业运营示例游戏工作室同时负责处理本游戏运营的相关客户服务及技术支持。" };

    public final void drawAboutScreen(final Graphics g) {
        this.drawMenuFrame(g);
        GameUtil.drawBorderedPanel(g, this.panelImage, null, this.aboutRects[0][0], this.aboutRects[0][1], this.aboutRects[0][2], this.aboutRects[0][3]);
        GameUtil.drawRegionRotated(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.aboutRects[1][0], this.aboutRects[1][1]);
        // The title strip is drawn 3 pixels below its laid-out position.
        GameUtil.drawRegionRotated(g, this.barImage, 0, this.menuIndex * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.aboutRects[2][0], this.aboutRects[2][1] + 3);
        final int col = g.getColor();
        g.setColor(16116738);
        if (this.aboutPages == 0) {
            drawLines(g, 0, this.aboutLines.length, this.aboutLines, this.aboutRects[3][0], this.aboutRects[3][1]);
        }
        else if (this.aboutPage == this.aboutPages) {
            drawLines(g, this.aboutPage * this.aboutLinesPerPage, this.aboutLines.length, this.aboutLines, this.aboutRects[3][0], this.aboutRects[3][1]);
        }
        else {
            drawLines(g, this.aboutPage * this.aboutLinesPerPage, (this.aboutPage + 1) * this.aboutLinesPerPage, this.aboutLines, this.aboutRects[3][0], this.aboutRects[3][1]);
        }
        g.setColor(col);
        if (this.aboutPages != 0) {
            g.drawImage(this.scrollImage, this.aboutRects[4][0], this.aboutRects[4][1], 0);
        }
        if (this.aboutPages != 0) {
            g.drawImage(this.scrollImage, this.aboutRects[4][0], this.aboutRects[4][1], 0);
        }
        // Only the right half of buttonImage is drawn, in the bottom right corner.
        GameUtil.drawRegionRotated(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.aboutRects[5][0], this.aboutRects[5][1]);
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    public final void drawQuitPrompt(final Graphics g) {
        drawConfirmPrompt(g, "是否退出游戏");
    }

    private short[][] pauseRects;

    /**
     * Help text after wrapping to the help text width.
     */
    private String[] pauseLines;

    /**
     * Index of the last help page; 0 means one page and no scroll hint.
     */
    private byte pauseLinePages;

    /**
     * Help page shown; key 25 in state 1 and the help sub-screen of the settings page both cycle
     * it.
     */
    private byte pausePage = 0;

    /**
     * Lines per help page, set by loadImages.
     */
    private byte pauseLinesPerPage = 0;

    /**
     * Help text before wrapping; loadImages splits it to the help text width.
     */
    private String[] helpLines = {"游戏帮助：", "本游戏不支持实体键盘", "角色移动:导航键上下左右", "攻击：确定键。", "技能使用：在学习技能后主动技能会在界面下方显示,技能冷却过程中不显示技能图标，按相应1,3,7,9可施 放技能", "游戏中呼出菜单：按左软键可以呼出角色状态、背包、任务、技能、 设置界面，左软键确定、右软键返回控制", "游戏设置：可以设置游戏音乐开关、保存游戏、游戏帮助、返回主菜单和 退出游戏等功能"};

    /**
     * Scroll hint drawn in a bottom left corner when a text has more than one page.
     */
    private Image scrollImage;

    /**
     * Same paging as drawAboutScreen, applied to pauseLines. It is drawn full screen by
     * drawHelpScreen and over the menu panel as settings entry 3, where the title strip is fixed
     * at 3.
     */
    private void drawHelpMenu(final Graphics g) {
        GameUtil.drawBorderedPanel(g, this.panelImage, null, this.pauseRects[0][0], this.pauseRects[0][1], this.pauseRects[0][2], this.pauseRects[0][3]);
        GameUtil.drawRegionRotated(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.pauseRects[1][0], this.pauseRects[1][1]);
        if (GameView.controller.state == 22) {
            GameUtil.drawRegionRotated(g, this.barImage, 0, 3 * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.pauseRects[2][0], this.pauseRects[2][1] + 3);
        }
        else {
            GameUtil.drawRegionRotated(g, this.barImage, 0, this.menuIndex * this.barImage.getHeight() / 7, this.barImage.getWidth(), this.barImage.getHeight() / 7, 0, this.pauseRects[2][0], this.pauseRects[2][1] + 3);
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
            // The hint sits 3 pixels below its laid-out position.
            g.drawImage(this.scrollImage, this.pauseRects[4][0], this.pauseRects[4][1] + 3, 0);
        }
        GameUtil.drawRegionRotated(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.pauseRects[5][0], this.pauseRects[5][1]);
        this.drawButton("确定", g);
        this.drawButton("取消", g);
    }

    /**
     * Draws lines[start] up to lines[end - 1], one font height apart from oy. The callers never
     * pass an end past the array: a middle page ends at most at pages times lines per page, which
     * is at most the line count minus 1.
     */
    private static void drawLines(final Graphics g, final int start, final int end, final String[] lines, final int ox, final int oy) {
        int k = 0;
        for (int i = start; i < end; ++i) {
            g.drawString(lines[i], ox, oy + k * GameController.fontHeight, 0);
            ++k;
        }
    }

    public String[] tipTexts = { "温馨提示：地图上的小箭头指向的地图可以传送", "温馨提示：如果觉得移动太慢，试着换个鞋子在跑跑", "温馨提示：按导航键上下左右可以控制移动角色，按确定键可以进行对话、确认当前选项", "温馨提示：覆盖存档后，请及时存档", "系统提示：按左软键确定，按右软键返回上一个界或可以退出界面", "系统提示：如果忘记了下一步该做什么，按左软键唤出系统菜单中选择“任务”查看当前任务。", "系统提示：游戏中请经常打开系统菜单中的“设置”中的保存游戏，可以进行存档，以避免不必要的损失", "系统提示：使用药品可以恢复角色生命和魔法，在需要的时候千万别忘记打开背包使用", "系统提示：如果发现怪物过于强大，可能是因为角色或装备等级太低，及时更换高级装备是个明智的选择", "系统提示：各个城镇有商人可以进行装备购买，牧师那里可以购买回复类药品，掌握好时机进行补给，就能轻松战胜敌人" };

    private short[][] saveLayout;

    private short[][] saveButtonRects;

    private String[] saveButtons = { "进入游戏", "覆盖存档", "删除记录", "保存游戏" };

    private byte[] saveOptions;

    private boolean saveOptionsOpen;

    private Image saveTitleImage;

    /**
     * The save slots over the title backdrop.
     */
    public final void drawContinueScreen(final Graphics g) {
        this.drawMenuFrame(g);
        this.drawSaveBackground(g);
    }

    /**
     * Shared by the title save screen, the loading screen and the in-game save page.
     * controller.stateTimer picks the slot under the cursor and must be 0 to 2, the range the key
     * handlers clamp it to. saveNames needs three entries. While saveOptionsOpen is set, the
     * option buttons are drawn over the slots with the cursor on actionIndex.
     */
    private void drawSaveBackground(final Graphics g) {
        GameUtil.drawBorderedPanel(g, this.panelImage, null, this.saveLayout[0][0], this.saveLayout[0][1], this.saveLayout[0][2], this.saveLayout[0][3]);
        GameUtil.drawRegionRotated(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.saveLayout[1][0], this.saveLayout[1][1]);
        g.drawImage(this.saveTitleImage, this.saveLayout[2][0], this.saveLayout[2][1], 0);
        for (int i = 3; i <= 5; ++i) {
            GameUtil.drawBorderedPanel(g, this.panelImage, null, this.saveLayout[i][0], this.saveLayout[i][1], this.saveLayout[i][2], this.saveLayout[i][3]);
            g.setColor(65280);
            // Slot names are centred as if every character were wideCharWidth wide.
            g.drawString(controller.saveNames[i - 3], this.saveLayout[i][0] + (this.saveLayout[i][2] - controller.saveNames[i - 3].length() * GameController.wideCharWidth) / 2, this.saveLayout[i][1] + (this.saveLayout[i][3] - GameController.fontHeight) / 2, 0);
        }
        // The cursor sits two cursor widths in from the slot's right edge and one cursor width
        // below its top.
        g.drawImage(this.cursorImage, this.saveLayout[controller.stateTimer + 3][0] + this.saveLayout[controller.stateTimer + 3][2] - (this.cursorImage.getWidth() << 1), this.saveLayout[controller.stateTimer + 3][1] + this.cursorImage.getWidth(), 0);
        GameUtil.drawRegionRotated(g, this.buttonImage, 0, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.saveLayout[6][0], this.saveLayout[6][1]);
        GameUtil.drawRegionRotated(g, this.buttonImage, this.buttonImage.getWidth() / 2, 0, this.buttonImage.getWidth() / 2, this.buttonImage.getHeight(), 0, this.saveLayout[7][0], this.saveLayout[7][1]);
        if (this.saveOptionsOpen) {
            // Each offered option is drawn at the fixed rectangle of its id, with the cursor at
            // four fifths of the width on the button at actionIndex.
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
     * A bordered box with the label centred by its measured width and the font height.
     */
    private void drawLabelButton(final Graphics g, final String text, final int bx, final int by, final int bw, final int bh) {
        GameUtil.drawBorderedPanel(g, this.panelImage, null, bx, by, bw, bh);
        g.setColor(16711680);
        g.drawString(text, bx + (bw - GameController.font.stringWidth(text)) / 2, by + (bh - GameController.fontHeight) / 2, 0);
    }

    /**
     * The save slots on a plain black screen instead of the backdrop.
     */
    public final void drawNewGameScreen(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        this.drawSaveBackground(g);
    }

    /**
     * Draws the backdrop, a frame one and a half frame heights up from the bottom, strip menuIndex
     * of barImage centred in it, and an arrow on each side. The right arrow is the left one drawn
     * with transform 3, the MIDP 180 degree rotation.
     */
    public final void drawTitleMenu(final Graphics g) {
        this.drawMenuFrame(g);
        final int fx = (GameController.screenWidth - this.frameImage.getWidth()) / 2;
        final int fy = GameController.screenHeight - this.frameImage.getHeight() * 3 / 2;
        g.drawImage(this.frameImage, fx, fy, 0);
        final int width = this.barImage.getWidth();
        final int cellH = this.barImage.getHeight() / 7;
        g.drawRegion(this.barImage, 0, this.menuIndex * cellH, width, cellH, 0, (GameController.screenWidth - width) / 2, fy + (this.frameImage.getHeight() - cellH) / 2, 0);
        // arrowFrame runs 0 to 5, so each arrow moves out by up to 15 pixels, 3 per frame, and
        // then snaps back.
        ++this.arrowFrame;
        if (this.arrowFrame > 5) {
            this.arrowFrame = 0;
        }
        g.drawImage(this.arrowImage, fx - this.arrowImage.getWidth() * 10 / 9 - this.arrowFrame * 3, fy + (this.frameImage.getHeight() - this.arrowImage.getHeight()) / 2, 0);
        g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 3, fx + this.frameImage.getWidth() + this.arrowImage.getWidth() / 10 + this.arrowFrame * 3, fy + (this.frameImage.getHeight() - this.arrowImage.getHeight()) / 2, 0);
    }

    /**
     * Moves menuIndex through the title entries. On the confirm key it switches the controller to the
     * state for the chosen entry.
     */
    private void handleTitleKey(final int key) {
        // Up or left steps back and down or right steps forward through the seven entries,
        // wrapping at both ends; each step prints the new index.
        if (GameInput.consumeKeys2And20(key, true) || GameInput.consumeKeys4And22(key, true)) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = 6;
            }
            System.out.println("----" + this.menuIndex);
            return;
        }
        if (GameInput.consumeKeys8And21(key, true) || GameInput.consumeKeys6And23(key, true)) {
            ++this.menuIndex;
            if (this.menuIndex > 6) {
                this.menuIndex = 0;
            }
            System.out.println("----" + this.menuIndex);
            return;
        }
        if (GameInput.consumeKeys5And24(key, true)) {
            // Entry 0 goes to state 35, 1 to 9, 2 to 3, 3 to 1, 4 to 2, 5 to 41 and 6 to 37;
            // handleKeyRelease has a branch for each of these states.
            switch (this.menuIndex) {
                case 0:
                    GameView.controller.setState((short)35);
                    return;
                case 1:
                    GameView.controller.setState((short)9);
                    return;
                case 2:
                    GameView.controller.setState((short)3);
                    return;
                case 3:
                    GameView.controller.setState((short)1);
                    return;
                case 4:
                    GameView.controller.setState((short)2);
                    return;
                case 5:
                    GameView.controller.setState((short)41);
                    break;
                case 6:
                    GameView.controller.setState((short)37);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Runs once per tick. It clears wrapped and moves a scrolling box up by scrollSpeed. Once the
     * box has passed its whole text height, it is put back at height and wrapped is set for
     * that one call. With 5 lines of 16 pixels it wraps when scrollOffset reaches -80.
     */
    public final void scrollTooltip() {
        if (this.tooltip != null) {
            final TextBox box = this.tooltip;
            box.wrapped = false;
            if (box.scrolling) {
                box.scrollOffset -= box.scrollSpeed;
                if (box.scrollOffset <= -box.getTotalHeight()) {
                    box.scrollOffset = box.height;
                    box.wrapped = true;
                }
            }
        }
    }

    /**
     * Rebuilds the tooltip for an item as TextBox markup. Stats that are 0 are left out, and a
     * null item clears the tooltip. A new box is made each time, so scrolling starts over whenever
     * the selection changes.
     */
    private void showItemInfo(final Item item, final int iW, final int iH) {
        if (item != null) {
            String info;
            // ItemStats entries: the name and a blank line, then use level, recovery and bonus
            // lines, then the price.
            if (item instanceof ItemStats) {
                final ItemStats med = (ItemStats)item;
                final StringBuffer buffer = new StringBuffer();
                buffer.append("{fc=s3;bc=0}" + med.name + "{default}\n\n");
                if (med.useLevel != 0) {
                    buffer.append("使用等级  " + med.useLevel + "\n");
                }
                if (med.hpRecover != 0) {
                    buffer.append("恢复生命  " + med.hpRecover + "\n");
                }
                if (med.mpRecover != 0) {
                    buffer.append("恢复魔力  " + med.mpRecover + "\n");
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
                if (med.durationBonus != 0) {
                    buffer.append("持续时间+ " + med.durationBonus + "\n");
                }
                buffer.append("购买价格：{fc=s1;bc=default}" + med.price + "{default}\n");
                info = buffer.toString();
            }
            else if (item instanceof Equipment) {
                final Equipment eq = (Equipment)item;
                final StringBuffer buffer = new StringBuffer();
                buffer.append("{fc=s3;bc=default}" + eq.name + "{default}");
                // Categories 0 to 4 add a type tag and a line break after the name; any other
                // category adds neither, so the use level line runs on from the name.
                switch (eq.category) {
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
                // The use level is always listed for equipment, even when 0.
                buffer.append("使用等级  " + eq.level + "\n");
                if (eq.lifeBonus != 0) {
                    buffer.append("生命力  + " + eq.lifeBonus + "\n");
                }
                if (eq.magicBonus != 0) {
                    buffer.append("魔力  + " + eq.magicBonus + "\n");
                }
                if (eq.defenseBonus != 0) {
                    buffer.append("防御力  + " + eq.defenseBonus + "\n");
                }
                if (eq.attackBonus != 0) {
                    buffer.append("攻击力  + " + eq.attackBonus + "\n");
                }
                if (eq.powerBonus != 0) {
                    buffer.append("力量  + " + eq.powerBonus + "\n");
                }
                if (eq.agilityBonus != 0) {
                    buffer.append("敏捷  + " + eq.agilityBonus + "\n");
                }
                if (eq.wisdomBonus != 0) {
                    buffer.append("智力  + " + eq.wisdomBonus + "\n");
                }
                if (eq.critBonus != 0) {
                    buffer.append("暴击  + " + eq.critBonus + "\n");
                }
                if (eq.expBonus != 0) {
                    buffer.append("经验加成  + " + eq.expBonus + "\n");
                }
                if (eq.moveBonus != 0) {
                    buffer.append("移动  + " + eq.moveBonus + "\n");
                }
                if (eq.recoverBonus != 0) {
                    buffer.append("恢复  + " + eq.recoverBonus + "\n");
                }
                if (eq.dodgeBonus != 0) {
                    buffer.append("闪避  + " + eq.dodgeBonus + "\n");
                }
                if (eq.hitBonus != 0) {
                    buffer.append("命中  + " + eq.hitBonus + "\n");
                }
                // The description and price close every equipment tooltip.
                buffer.append("介绍 \n{fc=s1;bc=default}" + eq.description + "{default}\n");
                buffer.append("购买价格：{fc=s1;bc=default}" + eq.price + "{default}\n");
                info = buffer.toString();
            }
            else {
                // Any other Item subclass shows a fixed placeholder text.
                info = "错误   错误 错误   错误";
            }
            this.tooltip = new TextBox(info, iW, iH, GameController.font.getHeight() / 5, GameController.font.getHeight(), GameController.font);
            return;
        }
        this.tooltip = null;
    }

    /**
     * The same box as showItemInfo for plain text, used for skill and task descriptions; null
     * clears the tooltip.
     */
    private void showTextInfo(final String info, final int iW, final int iH) {
        if (info != null) {
            this.tooltip = new TextBox(info, iW, iH, GameController.font.getHeight() / 5, GameController.font.getHeight(), GameController.font);
        }
        else {
            this.tooltip = null;
        }
    }

    /**
     * Draws the current page from pageIndex and subState, then, on page 4 with subState 2, the
     * settings sub-screen chosen by selectedIndex on top. Every page starts with drawPanel using
     * pageIndex as the animation sequence, except swap mode, which uses sequence 1 over the bag
     * grid.
     */
    public final void drawMenu(final Graphics g) {
        switch (this.pageIndex) {
            case 0: {
                if (this.swapMode) {
                    this.drawPanel(g, this.panelX, this.panelY, (byte)1);
                    this.drawItemList(g);
                    return;
                }
                this.drawPanel(g, this.panelX, this.panelY, this.pageIndex);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.level + "", this.statLayout[0][0][0] + this.panelX, this.statLayout[0][0][1] + this.panelY);
                // Bars are cut to width times current over maximum in integer maths: with an 80
                // pixel bar, 45 of 120 hp draws 30 pixels. maxHp, maxMana and expToNextLevel must
                // not be 0.
                GameUtil.drawRegionRotated(g, this.hpBarImage, 0, 0, this.hpBarImage.getWidth() * GameContext.hero.currentHp / GameContext.hero.maxHp, this.hpBarImage.getHeight(), 0, this.statLayout[0][1][0] + this.panelX, this.statLayout[0][1][1] + this.panelY);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.currentHp + "/" + GameContext.hero.maxHp, this.statLayout[0][2][0] + this.panelX, this.statLayout[0][2][1] + this.panelY);
                GameUtil.drawRegionRotated(g, this.mpBarImage, 0, 0, this.mpBarImage.getWidth() * GameContext.hero.currentMana / GameContext.hero.maxMana, this.mpBarImage.getHeight(), 0, this.statLayout[0][3][0] + this.panelX, this.statLayout[0][3][1] + this.panelY);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.currentMana + "/" + GameContext.hero.maxMana, this.statLayout[0][4][0] + this.panelX, this.statLayout[0][4][1] + this.panelY);
                GameUtil.drawRegionRotated(g, this.expBarImage, 0, 0, this.expBarImage.getWidth() * GameContext.hero.expPoints / GameContext.hero.expToNextLevel, this.expBarImage.getHeight(), 0, this.statLayout[0][5][0] + this.panelX, this.statLayout[0][5][1] + this.panelY);
                // The percentage truncates, so 999 of 1000 shows 99; it is drawn 50 pixels right
                // of its laid-out position.
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.expPoints * 100 / GameContext.hero.expToNextLevel + "%", this.statLayout[0][6][0] + 50 + this.panelX, this.statLayout[0][6][1] + this.panelY);
                // baseStats 0 to 2 fill the left column, then attack, defence and crit fill the
                // right column.
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.baseStats[0] + "", this.statLayout[0][7][0] + this.panelX, this.statLayout[0][7][1] + this.panelY);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.baseStats[1] + "", this.statLayout[0][8][0] + this.panelX, this.statLayout[0][8][1] + this.panelY);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.baseStats[2] + "", this.statLayout[0][9][0] + this.panelX, this.statLayout[0][9][1] + this.panelY);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.attackPower + "", this.statLayout[0][10][0] + this.panelX, this.statLayout[0][10][1] + this.panelY);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.defensePower + "", this.statLayout[0][11][0] + this.panelX, this.statLayout[0][11][1] + this.panelY);
                GameUtil.drawImageText(g, this.fontImage, GameContext.hero.critChance + "", this.statLayout[0][12][0] + this.panelX, this.statLayout[0][12][1] + this.panelY);
                // Only occupied slots, those not -1, draw an icon, placed 1 pixel inside the slot
                // frame.
                for (int i = 0; i < GameContext.hero.equippedItems.length; ++i) {
                    if (GameContext.hero.equippedItems[i] != -1) {
                        final Equipment item = (Equipment)Backpack.getInstance().getItemOfType(1, GameContext.hero.equippedItems[i]);
                        final byte t = item.category;
                        final Image img = this.equipImages[t];
                        final int fw = img.getWidth() / this.equipFrames[t];
                        final int fh = img.getHeight();
                        GameUtil.drawRegionRotated(g, img, item.tier * fw, 0, fw, fh, 0, this.panelX + this.slotRects[i][0] + 1, this.panelY + this.slotRects[i][1] + 1);
                    }
                }
                // The slot cursor sits 15 pixels into the slot while browsing and 5 pixels in with
                // the unequip button open; both drop by a third of the HUD frame height.
                switch (this.subState) {
                    case 1: {
                        g.drawImage(this.cursorImage, this.panelX + this.slotRects[this.selectedIndex][0] + 15, this.panelY + this.slotRects[this.selectedIndex][1] + this.statusFrameImage.getHeight() / 3, 0);
                        break;
                    }
                    case 2: {
                        g.drawImage(this.cursorImage, this.panelX + this.slotRects[this.selectedIndex][0] + 5, this.panelY + this.slotRects[this.selectedIndex][1] + this.statusFrameImage.getHeight() / 3, 0);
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
                // The skill list is shown both before and after the page is opened.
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
                        // With no tasks, a three-line placeholder stands in the description area.
                        if (this.questList == null) {
                            g.drawString("暂无", this.panelX + this.taskRects[2][0] + GameController.wideCharWidth, this.panelY + this.taskRects[2][1], 0);
                            g.drawString("任务", this.panelX + this.taskRects[2][0] + GameController.wideCharWidth, this.panelY + this.taskRects[2][1] + GameController.fontHeight, 0);
                            g.drawString("信息", this.panelX + this.taskRects[2][0] + GameController.wideCharWidth, this.panelY + this.taskRects[2][1] + (GameController.fontHeight << 1), 0);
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
            // Entry 0 has no sub-screen: confirmAction closes the menu for it instead.
            switch (this.selectedIndex) {
                case 1: {
                    this.drawSaveBackground(g);
                    break;
                }
                case 2: {
                    this.drawMusicMenu(g);
                    break;
                }
                case 3: {
                    this.drawHelpMenu(g);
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

    /**
     * One frame per hero skill side by side, so a frame's width is the sheet width over the skill
     * count.
     */
    private Image skillIconB;

    private short[][] skillRects;

    /**
     * Shows a window of at most three skills: 0 to 2 while the cursor is below 3, otherwise the
     * two before the cursor and the cursor's own, which is then the bottom row. With the cursor on
     * skill 4, the rows show skills 2, 3 and 4. Each row has the icon, the level in digits and the
     * name.
     */
    private void drawSkillList(final Graphics g) {
        final int skillCount = GameContext.hero.skillLevels.length;
        int first;
        int end;
        if (this.selectedIndex < 3) {
            first = 0;
            end = (skillCount < 3) ? skillCount : 3;
        }
        else {
            first = this.selectedIndex - 2;
            end = ((this.selectedIndex > this.lastIndex) ? this.lastIndex : (this.selectedIndex + 1));
        }
        for (int i = first; i < end; ++i) {
            GameUtil.drawRegionRotated(g, this.skillIconB, i * (this.skillIconB.getWidth() / skillCount), 0, this.skillIconB.getWidth() / skillCount, this.skillIconB.getHeight(), 0, this.panelX - 6 + this.skillRects[i - first][0], this.panelY + this.skillRects[i - first][1]);
            GameUtil.drawImageText(g, this.fontImage, GameContext.hero.skillLevels[i] + "", this.panelX + this.skillRects[i - first][0] + 30 - 9, this.panelY + this.skillRects[i - first][1] + 15);
            g.setColor(16777215);
            // This one skill is shown under a shorter label in its row.
            if (GameContext.hero.getSkillName(i).equals("剑术精通")) {
                g.drawString("精剑术", this.panelX - 11 + this.skillRects[i - first][0] + 43, this.panelY + this.skillRects[i - first][1], 0);
            }
            else {
                g.drawString(GameContext.hero.getSkillName(i), this.panelX - 11 + this.skillRects[i - first][0] + 43, this.panelY + this.skillRects[i - first][1], 0);
            }
        }
        // From index 2 on, the cursor stays on the bottom row while the window scrolls.
        if (this.subState == 1) {
            if (this.selectedIndex >= 2) {
                g.drawImage(this.cursorImage, this.panelX + this.skillRects[2][0] + 135, this.panelY + this.skillRects[2][1] + 10, 0);
            }
            else {
                g.drawImage(this.cursorImage, this.panelX + this.skillRects[this.selectedIndex][0] + 135, this.panelY + this.skillRects[this.selectedIndex][1] + 10, 0);
            }
        }
        if (this.tooltip != null) {
            this.tooltip.draw(g, this.panelX + this.skillRects[3][0], this.panelY + this.skillRects[3][1]);
        }
    }

    /**
     * Tasks from TaskManager, refreshed when page 3 is entered; null is handled as having no
     * tasks.
     */
    private Task[] questList;

    private short[][] taskRects;

    /**
     * Shows two tasks: 0 and 1 while the cursor is below 2, otherwise the one before the cursor
     * and the cursor's own. Once selectedIndex passes 0 the cursor stays on the second row.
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
            MAX = this.selectedIndex + 1;
        }
        for (int i = first; i < MAX; ++i) {
            try {
                String name = this.questList[i].name;
                // long titles are split over two lines
                if (name.length() > 3) {
                    // Halves are split by character count: a 7 character title gives 3 then 4.
                    g.drawString(name.substring(0, name.length() / 2), this.panelX + this.taskRects[i - first][0], this.panelY + this.taskRects[i - first][1], 0);
                    g.drawString(name.substring(name.length() / 2, name.length()), this.panelX + this.taskRects[i - first][0], this.panelY + this.taskRects[i - first][1] + GameController.fontHeight, 0);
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
            this.tooltip.draw(g, this.panelX + this.taskRects[2][0], this.panelY + this.taskRects[2][1]);
        }
    }

    /**
     * Bag page shown, 15 icons per page.
     */
    private byte listPage;

    /**
     * Lists every backpack slot by index, or null when the backpack has no slots, then clamps the
     * cursor to the new last entry and shows its info. If the clamp puts the cursor before the
     * current page start, the list steps back one page.
     */
    private void refreshItemList() {
        this.itemList = null;
        final Backpack inv = Backpack.getInstance();
        short[] items = null;
        // With no slots the array stays null and the loop below does not run.
        if (Backpack.slotCount > 0) {
            items = new short[Backpack.slotCount];
        }
        for (int i = 0; i < Backpack.slotCount; ++i) {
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
            this.showItemInfo(Backpack.getInstance().getItemByIndex(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
        }
    }

    /**
     * Lists the slots that hold equipment of the category the equipment slot filter accepts. It
     * counts matches, fills an exact-size array in a second pass, and leaves itemList null when
     * nothing matches. The cursor is then clamped as in refreshItemList and the selected item's
     * info is shown.
     */
    private void refreshFilteredList(final int filter) {
        // maps an equipment slot to the equipment type it accepts
        int type = 0;
        switch (filter) {
            case 0: {
                // Slot 0 takes category 2, 1 takes 1, 2 takes 4, 3 takes 0 and 4 takes 3;
                // equipItem maps the categories back to the same slots.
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
        final Backpack inv = Backpack.getInstance();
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
            for (int i = 0; i < Backpack.slotCount; ++i) {
                // Both passes apply the same test, so the second fills exactly cnt entries.
                if (inv.getSlot(i)[0] == 1 && ((Equipment)inv.getItemOfType(1, inv.getSlot(i)[1])).category == type) {
                    ++cnt;
                }
            }
            if (cnt != 0) {
                int next = 0;
                items = new short[cnt];
                for (int i = 0; i < Backpack.slotCount; ++i) {
                    if (inv.getSlot(i)[0] == 1 && ((Equipment)inv.getItemOfType(1, inv.getSlot(i)[1])).category == type) {
                        items[next] = (short)i;
                        ++next;
                    }
                }
            }
        }
        this.itemList = items;
        if (this.itemList != null) {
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
            // The list position is turned back into a backpack slot entry before the item is
            // looked up.
            final short[] id = getListEntry(this.itemList[this.selectedIndex]);
            this.showItemInfo(Backpack.getInstance().getItemOfType(id[0], id[1]), this.tooltipRect[2], this.tooltipRect[3]);
        }
    }

    /**
     * Bouncing cursor sprite for the bag and shop grids, advanced one frame per draw.
     */
    private Sprite selectAnim;

    /**
     * Draws gold, the tooltip and up to 15 icons on a 30 pixel grid from 15, 48 inside the panel,
     * with slot value [2] drawn 15 pixels below each icon. Entry 17 on page 1 sits in row 0,
     * column 2. With subState 2 the action buttons are drawn over the grid.
     */
    private void drawItemList(final Graphics g) {
        final int x = this.panelX + 15;
        final int y = this.panelY + 48;
        GameUtil.drawImageText(g, this.fontImage, Backpack.getInstance().gold + "", 26 + this.panelX, 32 + this.panelY);
        if (this.tooltip != null) {
            this.tooltip.draw(g, this.tooltipRect[0] + this.panelX, this.tooltipRect[1] + this.panelY);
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
                GameUtil.drawRegionRotated(g, this.tileSheet, id[1] * fw, 0, fw, fh, 0, x + col * 30, y + row * 30);
            }
            else if (id[0] == 1) {
                final Equipment item = (Equipment)Backpack.getInstance().getItemOfType(id[0], id[1]);
                final byte t = item.category;
                final Image img = this.equipImages[t];
                final int fw2 = img.getWidth() / this.equipFrames[t];
                final int fh2 = img.getHeight();
                GameUtil.drawRegionRotated(g, img, item.tier * fw2, 0, fw2, fh2, 0, x + col * 30, y + row * 30);
            }
            GameUtil.drawImageText(g, this.fontImage, id[2] + "", x + col * 30, y + row * 30 + 15);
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
     * Returns the backpack slot for an index below Backpack.slotCount; any other index prints a
     * message and returns null. Callers read the result at once.
     */
    private static short[] getListEntry(final int flatIndex) {
        final Backpack inv = Backpack.getInstance();
        if (flatIndex < Backpack.slotCount) {
            return inv.getSlot(flatIndex);
        }
        System.out.println("出错、。。。。。");
        return null;
    }

    /**
     * Draws a bar across the bottom on black: 25 pixel end caps, the right one mirrored with
     * transform 2, and the 40 pixel middle tiled between them. The fill is the parser's position
     * over its line count across screenWidth - 28; on a 240 screen, 50 of 200 lines fills 53
     * pixels. countLines must not return 0.
     */
    public final void drawLoadProgress(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        GameUtil.drawRegionRotated(g, this.loadingFrameImage, 0, 0, 25, this.loadingFrameImage.getHeight(), 0, 0, GameController.screenHeight - 40);
        GameUtil.drawRegionRotated(g, this.loadingFrameImage, 0, 0, 25, this.loadingFrameImage.getHeight(), 2, GameController.screenWidth - 25, GameController.screenHeight - 40);
        final int wmap = GameController.screenWidth - 50;
        // On a 240 screen the middle is 190 wide: four full tiles and a 30 pixel remainder.
        for (int i = 0; i < wmap / 40; ++i) {
            GameUtil.drawRegionRotated(g, this.loadingFrameImage, 25, 0, 40, this.loadingFrameImage.getHeight(), 0, i * 40 + 25, GameController.screenHeight - 40);
        }
        if (wmap % 40 != 0) {
            GameUtil.drawRegionRotated(g, this.loadingFrameImage, 25, 0, wmap % 40, this.loadingFrameImage.getHeight(), 0, wmap / 40 * 40 + 25, GameController.screenHeight - 40);
        }
        g.setColor(16677380);
        g.fillRect(14, GameController.screenHeight - 40 + 7, PlayerData.parser.getPos() * (GameController.screenWidth - 28) / PlayerData.parser.countLines(), 6);
        if (this.activeDialog != null) {
            this.activeDialog.draw(g, 15, GameController.screenHeight / 3);
        }
    }

    public final void drawStatBars(final Graphics g) {
        // Bars go first so the frame is drawn over their edges; the hp bar sits 1 pixel right of
        // its position.
        GameUtil.drawRegionRotated(g, this.hudHpImage, 0, 0, this.hudHpImage.getWidth() * GameContext.hero.currentHp / GameContext.hero.maxHp, this.hudHpImage.getHeight(), 0, this.statRects[0][0] + 1, this.statRects[0][1]);
        GameUtil.drawRegionRotated(g, this.hudMpImage, 0, 0, this.hudMpImage.getWidth() * GameContext.hero.currentMana / GameContext.hero.maxMana, this.hudMpImage.getHeight(), 0, this.statRects[1][0], this.statRects[1][1]);
        GameUtil.drawRegionRotated(g, this.hudExpImage, 0, 0, this.hudExpImage.getWidth() * GameContext.hero.expPoints / GameContext.hero.expToNextLevel, this.hudExpImage.getHeight(), 0, this.statRects[2][0], this.statRects[2][1]);
        g.drawImage(this.statusFrameImage, 0, 0, 0);
        // A two-digit level is moved 3 pixels left.
        if (GameContext.hero.level < 10) {
            GameUtil.drawImageText(g, this.fontImage, GameContext.hero.level + "", this.statRects[3][0], this.statRects[3][1] + 4);
            return;
        }
        GameUtil.drawImageText(g, this.fontImage, GameContext.hero.level + "", this.statRects[3][0] - 3, this.statRects[3][1] + 4);
    }

    /**
     * Wait length in GameMain.interval / 8 units. 0 means an untimed wait, which only a key
     * release in state 32 ends.
     */
    public int idleTimer = 0;

    /**
     * Time counted since the wait began; cleared when it ends.
     */
    public int idleElapsed = 0;

    /**
     * On a key release in state 32, ends the wait only if it is untimed: PlayerData.checkState
     * runs and play returns to state 14.
     */
    private void resetPlayerTimer() {
        if (this.idleTimer == 0) {
            this.idleElapsed = 0;
            PlayerData.getInstance().checkState();
            GameView.controller.setState((short)14);
        }
    }

    /**
     * Time runs in GameMain.interval/8 units, so intervals under 8 add nothing. With interval 50 each
     * tick adds 6, and an idleTimer of 60 ends after 10 ticks.
     */
    public final void tickPlayerTimer() {
        this.idleElapsed += GameMain.interval / 8;
        // Only a timed wait ends here; both counters are cleared before checkState runs.
        if (this.idleTimer > 0 && this.idleElapsed >= this.idleTimer) {
            this.idleTimer = 0;
            this.idleElapsed = 0;
            PlayerData.getInstance().checkState();
            GameView.controller.setState((short)14);
        }
    }

    /**
     * Text box shown by drawLoadingScreen; it must be set before that is called.
     */
    public TextBox loadingBar;

    public final void drawLoadingScreen(final Graphics g) {
        final int c = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        // Centred vertically on black, 10 pixels from the left edge.
        this.loadingBar.draw(g, 10, (GameController.screenHeight - this.loadingBar.getTotalHeight()) / 2);
        g.setColor(c);
    }

    /**
     * Puts the item into the slot its category maps to and returns any item already there to the
     * backpack. It neither removes the new item from the backpack nor recalculates stats; its
     * callers do both.
     */
    private void equipItem(final Equipment item) {
        // maps the equipment type to its slot on the character
        int pos = 0;
        switch (item.category) {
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
        final short oldId = GameContext.hero.equippedItems[pos];
        GameContext.hero.equippedItems[pos] = item.id;
        // -1 marks an empty slot, so nothing goes back to the backpack then.
        if (oldId != -1) {
            Backpack.getInstance().addItem(1, oldId, 1);
        }
    }

    /**
     * Handles keys while subState is 2. The settings sub-screens on page 4 take every key and
     * return true; other pages return false, after which handleKey tries the key against its own
     * bindings.
     */
    private boolean handleListKey(final int key) {
        switch (this.pageIndex) {
            case 0: {
                if (this.actionOptions == null) {
                    try {
                        throw new Exception("存档状态装备为空");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Page 0's only option is unequip: the slot's item goes back to the backpack, the
                // slot is emptied, stats are recomputed and the popup closes.
                if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                    break;
                }
                Backpack.getInstance().addItem(1, GameContext.hero.equippedItems[this.selectedIndex], 1);
                GameContext.hero.equippedItems[this.selectedIndex] = -1;
                GameContext.hero.recalcStats(false);
                this.subState = 1;
                break;
            }
            case 1: {
                // Up and down move actionIndex within actionOptions, clamped rather than wrapped.
                if (GameInput.consumeKeys2And20(key, true)) {
                    --this.actionIndex;
                    if (this.actionIndex < 0) {
                        this.actionIndex = 0;
                    }
                    break;
                }
                if (GameInput.consumeKeys8And21(key, true)) {
                    ++this.actionIndex;
                    if (this.actionIndex > this.actionOptions.length - 1) {
                        this.actionIndex = (byte)(this.actionOptions.length - 1);
                    }
                    break;
                }
                if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                    break;
                }
                final short[] id = getListEntry(this.itemList[this.selectedIndex]);
                switch (this.actionOptions[this.actionIndex]) {
                    case 0: {
                        final Equipment item = (Equipment)Backpack.getInstance().getItemOfType(id[0], id[1]);
                        // Equipping needs the item's level at or below the hero's; either way the
                        // popup closes and the list is rebuilt, returning to the tabs if the bag
                        // is now empty.
                        if (item.level <= GameContext.hero.level) {
                            this.equipItem(item);
                            Backpack.getInstance().reduceSlot(this.itemList[this.selectedIndex], 1);
                            GameContext.hero.recalcStats(false);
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
                        final Item item = Backpack.getInstance().getItemOfType(id[0], id[1]);
                        // Items sell for half their price, rounded down; an item priced 1 sells
                        // for 0, so nothing happens and the popup stays open.
                        final int gold = item.price / 2;
                        if (gold > 0) {
                            Backpack.getInstance().addGold(gold);
                            Backpack.getInstance().reduceSlot(this.itemList[this.selectedIndex], 1);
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
                        // The list is rebuilt and the popup closed even when useMedicine returns
                        // false.
                        if (Backpack.getInstance().useMedicine(id[1])) {
                            Backpack.getInstance().reduceSlot(this.itemList[this.selectedIndex], 1);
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
                // overlays drawn at the end of drawMenu.
                switch (this.selectedIndex) {
                    case 1: {
                        // The slot cursor lives in controller.stateTimer, clamped to the three
                        // slots.
                        if (!this.saveOptionsOpen) {
                            if (GameInput.consumeKeys2And20(key, true)) {
                                --GameView.controller.stateTimer;
                                if (GameView.controller.stateTimer < 0) {
                                    GameView.controller.stateTimer = 0;
                                }
                            }
                            else if (GameInput.consumeKeys8And21(key, true)) {
                                ++GameView.controller.stateTimer;
                                if (GameView.controller.stateTimer > 2) {
                                    GameView.controller.stateTimer = 2;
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
                            if (GameInput.consumeKeys2And20(key, true)) {
                                --this.actionIndex;
                                if (this.actionIndex < 0) {
                                    this.actionIndex = 0;
                                }
                            }
                            else if (GameInput.consumeKeys8And21(key, true)) {
                                ++this.actionIndex;
                                if (this.actionIndex > this.saveOptions.length - 1) {
                                    this.actionIndex = (byte)(this.saveOptions.length - 1);
                                }
                            }
                        }
                        // Back closes the options first and the sub-screen on a second press.
                        if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                            if (GameInput.consumeKey26(key, true)) {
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
                            // A used slot offers overwrite and delete (1, 2), an empty one save
                            // (3).
                            if (GameView.controller.slotHasSave[GameView.controller.stateTimer]) {
                                GameView.controller.saveSlot = GameView.controller.stateTimer;
                                this.saveOptions = null;
                                this.saveOptions = new byte[] { 1, 2 };
                            }
                            else {
                                GameView.controller.saveSlot = GameView.controller.stateTimer;
                                this.saveOptions = null;
                                this.saveOptions = new byte[] { 3 };
                            }
                            this.saveOptionsOpen = true;
                        }
                        else {
                            GameView.controller.saveSlot = GameView.controller.stateTimer;
                            // Overwrite and save both call saveGame and close the sub-screen;
                            // delete leaves it open on the same slot.
                            switch (this.saveOptions[this.actionIndex]) {
                                case 1: {
                                    GameView.controller.saveGame();
                                    this.subState = 1;
                                    break;
                                }
                                case 2: {
                                    GameView.controller.deleteSave();
                                    break;
                                }
                                case 3: {
                                    GameView.controller.saveGame();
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
                        if (!GameInput.consumeKeys8And21(key, true) && !GameInput.consumeKeys2And20(key, true)) {
                            if (GameInput.consumeKey25(key, true) || GameInput.consumeKey26(key, true)) {
                                this.subState = 1;
                            }
                        }
                        else if (MusicPlayer.enabled = !MusicPlayer.enabled) {
                            if (GameView.controller.music == null) {
                                GameView.controller.playLoopedMusic();
                            }
                            else {
                                GameView.controller.music.start();
                            }
                        }
                        else {
                            GameView.controller.stopMusic();
                        }
                        return true;
                    }
                    case 3: {
                        if (!GameInput.consumeKey25(key, true) && !GameInput.consumeKeys8And21(key, true)) {
                            if (GameInput.consumeKey26(key, true)) {
                                this.subState = 1;
                            }
                        }
                        else {
                            // Help pages cycle from 0 to pauseLinePages, the last holding the remaining lines.
                            ++this.pausePage;
                            if (this.pausePage > this.pauseLinePages) {
                                this.pausePage = 0;
                            }
                        }
                        return true;
                    }
                    case 4: {
                        // Key 25 goes back to the title: backdrop reloaded,
                        // ResourceConfig.bgmFiles[0] played, state 6 set and the view state reset.
                        if (GameInput.consumeKey25(key, true)) {
                            this.loadBubble();
                            GameView.controller.playMusic(ResourceConfig.bgmFiles[0]);
                            GameView.controller.setState((short)6);
                            this.resetState();
                        }
                        else if (GameInput.consumeKey26(key, true)) {
                            this.subState = 1;
                        }
                        return true;
                    }
                    case 5: {
                        // Key 25 clears the midlet's bRunning flag and leaves the menu on page 0.
                        if (GameInput.consumeKey25(key, true)) {
                            DBAgameMidlet.instance.bRunning = false;
                            this.subState = 0;
                            this.pageIndex = 0;
                        }
                        else if (GameInput.consumeKey26(key, true)) {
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
     * Left key. In subState 0 it moves to the previous page, not below 0, and loads that page's
     * data: the bag list on page 1, tasks on page 3, otherwise no tooltip. In subState 1 it moves
     * the cursor back on pages 0 and 1, but on page 4 it steps forward, wrapping to 0.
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
                    this.questList = TaskManager.getInstance().getTasks();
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
                            // On page 0 the slot cursor wraps to the last slot.
                            this.selectedIndex = this.lastIndex;
                        }
                        return;
                    }
                    case 1: {
                        --this.selectedIndex;
                        // Moving back past the page start goes one page back and puts the cursor
                        // on that page's first entry: from 15 the cursor lands on 0.
                        if (this.selectedIndex < this.listPage * 15) {
                            --this.listPage;
                            if (this.listPage < 0) {
                                this.listPage = 0;
                            }
                            this.selectedIndex = (byte)(this.listPage * 15);
                        }
                        // getItemByIndex takes the list cursor, which matches the slot index
                        // because refreshItemList lists every slot in order.
                        this.showItemInfo(Backpack.getInstance().getItemByIndex(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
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
     * Right key. In subState 0 it moves to the next page, at most 4, loading the same data as
     * prevItem; in subState 1 it moves the cursor forward on pages 0 and 1. On page 1 the cursor
     * stops at lastIndex and crossing a page end moves to the next page's first entry: with 20
     * items, 14 goes to 15 on page 1.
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
                    this.questList = TaskManager.getInstance().getTasks();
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
                        this.showItemInfo(Backpack.getInstance().getItemByIndex(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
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
     * Confirm on the tab row opens the page: cursor on entry 0, list bounds set and the first
     * item, skill or task shown in the tooltip. The bag stays on the tabs with a flash tip when
     * itemList is null, and the task page when getTasks returns null.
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
                    this.showItemInfo(Backpack.getInstance().getItemOfType(id[0], id[1]), this.tooltipRect[2], this.tooltipRect[3]);
                    this.subState = 1;
                    break;
                }
                this.setFlashText("无物品");
                break;
            }
            case 2: {
                this.selectedIndex = 0;
                this.showTextInfo(GameContext.hero.getSkillDescription(this.selectedIndex), this.skillRects[3][2], this.skillRects[3][3]);
                this.lastIndex = (byte)(GameContext.hero.skillLevels.length - 1);
                this.subState = 1;
                break;
            }
            case 3: {
                this.questList = TaskManager.getInstance().getTasks();
                if (this.questList != null) {
                    this.selectedIndex = 0;
                    this.lastIndex = (byte)(this.questList.length - 1);
                    this.showTextInfo(this.questList[this.selectedIndex].getDisplayText(), this.taskRects[2][2], this.taskRects[2][3]);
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
     * Confirm inside an open page. Page 0: an empty slot opens the swap list, a filled one the
     * unequip button. Page 1: equipment offers equip or sell, medicine use or sell. Page 2 tries
     * to raise the selected skill. Page 3 does nothing. Page 4: entry 0 closes the menu and the
     * others open their sub-screen.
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
                        if (GameContext.hero.equippedItems[this.selectedIndex] == -1) {
                            this.swapIndex = this.selectedIndex;
                            this.selectedIndex = 0;
                            // selectedIndex is set to 0 first because refreshFilteredList clamps
                            // it and reads the item under it.
                            this.refreshFilteredList(this.swapIndex);
                            if (this.itemList != null) {
                                GameContext.hero.recalcStats(false);
                                this.selectedIndex = 0;
                                this.swapMode = true;
                                return;
                            }
                            this.setFlashText("无可换装备");
                            this.setFlashText("无可换装备");
                            // With nothing to fit, the cursor goes back to the slot and swap mode
                            // stays off.
                            this.selectedIndex = this.swapIndex;
                            return;
                        }
                        this.actionOptions = null;
                        this.actionOptions = new byte[] { 1 };
                        this.subState = 2;
                        return;
                    }
                    case 1: {
                        // Kinds other than 0 and 1 open no popup.
                        if (this.itemList.length > 0) {
                            final short[] id = getListEntry(this.itemList[this.selectedIndex]);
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
                        final Hero hero = GameContext.hero;
                        final byte skillIndex = this.selectedIndex;
                        int reason = 0;
                        // The checks run in order: hero level, skill already at its maximum, then
                        // gold for the next level, so the cost table is only read for a skill
                        // below maxLevel.
                        if (hero.level < hero.skills[skillIndex].requiredLevel) {
                            reason = 1;
                        }
                        else if (hero.skillLevels[skillIndex] >= hero.skills[skillIndex].maxLevel) {
                            reason = 3;
                        }
                        else if (Backpack.getInstance().gold < hero.skills[skillIndex].upgradeCost[hero.skillLevels[skillIndex]]) {
                            reason = 2;
                        }
                        if (reason == 0) {
                            // The cost is read at the current level before the level rises: a
                            // skill at level 2 pays upgradeCost[2] and becomes level 3.
                            Backpack.getInstance().spendGold(hero.skills[skillIndex].upgradeCost[hero.skillLevels[skillIndex]]);
                            ++hero.skillLevels[skillIndex];
                            hero.recalcStats(false);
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
                        switch (this.selectedIndex) {
                            case 0: {
                                // Leaving resets the menu to page 0 on the tab row before
                                // returning to state 14.
                                this.selectedIndex = 0;
                                this.pageIndex = 0;
                                this.subState = 0;
                                GameView.controller.setState((short)14);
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
     * Key handler for the in-game menu, state 22. Swap mode takes every key first; then, with
     * subState 2, handleListKey may take it; then up, down, left, right, confirm and back are
     * tried in that order, each returning after a match.
     */
    private void handleKey(final int key) {
        if (this.swapMode) {
            // The entry is read before the key is matched, so selectedIndex must lie within
            // itemList on every key in swap mode.
            final short[] id = getListEntry(this.itemList[this.selectedIndex]);
            if (GameInput.consumeKeys2And20(key, true)) {
                // Up and down move a row of 5, left and right one entry. Passing a page start goes
                // back a page with the cursor on its first entry; passing a page end goes on to
                // the next page's first entry. Down and right stop at lastIndex without turning
                // the page.
                this.selectedIndex -= 5;
                if (this.selectedIndex < this.listPage * 15) {
                    --this.listPage;
                    if (this.listPage < 0) {
                        this.listPage = 0;
                    }
                    this.selectedIndex = (byte)(this.listPage * 15);
                }
                final short[] entry = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Backpack.getInstance().getItemOfType(entry[0], entry[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            if (GameInput.consumeKeys8And21(key, true)) {
                this.selectedIndex += 5;
                if (this.selectedIndex >= this.lastIndex) {
                    this.selectedIndex = this.lastIndex;
                }
                else if (this.selectedIndex >= (this.listPage + 1) * 15) {
                    this.selectedIndex = (byte)((this.listPage + 1) * 15);
                    ++this.listPage;
                }
                final short[] entry = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Backpack.getInstance().getItemOfType(entry[0], entry[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            if (GameInput.consumeKeys4And22(key, true)) {
                --this.selectedIndex;
                if (this.selectedIndex < this.listPage * 15) {
                    --this.listPage;
                    if (this.listPage < 0) {
                        this.listPage = 0;
                    }
                    this.selectedIndex = (byte)(this.listPage * 15);
                }
                final short[] entry = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Backpack.getInstance().getItemOfType(entry[0], entry[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            if (GameInput.consumeKeys6And23(key, true)) {
                ++this.selectedIndex;
                if (this.selectedIndex >= this.lastIndex) {
                    this.selectedIndex = this.lastIndex;
                }
                else if (this.selectedIndex >= (this.listPage + 1) * 15) {
                    this.selectedIndex = (byte)((this.listPage + 1) * 15);
                    ++this.listPage;
                }
                final short[] entry = getListEntry(this.itemList[this.selectedIndex]);
                this.showItemInfo(Backpack.getInstance().getItemOfType(entry[0], entry[1]), this.tooltipRect[2], this.tooltipRect[3]);
                return;
            }
            // Back returns the cursor to the slot being filled and leaves swap mode with the
            // five-slot bounds.
            if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                if (GameInput.consumeKey26(key, true)) {
                    this.selectedIndex = this.swapIndex;
                    this.lastIndex = 4;
                    this.subState = 1;
                    this.swapMode = false;
                }
            }
            else {
                final Equipment item = (Equipment)Backpack.getInstance().getItemOfType(id[0], id[1]);
                // Equipping checks the level as the bag does. The list is rebuilt for the same
                // slot, and swap mode ends when it becomes empty.
                if (item.level > GameContext.hero.level) {
                    this.setFlashText("等级不够");
                    return;
                }
                this.equipItem(item);
                Backpack.getInstance().reduceSlot(this.itemList[this.selectedIndex], 1);
                this.refreshFilteredList(this.swapIndex);
                if (this.itemList == null) {
                    this.selectedIndex = this.swapIndex;
                    this.subState = 1;
                    this.lastIndex = 4;
                    this.tooltip = null;
                    this.swapMode = false;
                }
                GameContext.hero.recalcStats(false);
                this.setFlashText("装备成功");
            }
            return;
        }
        if (this.subState == 2 && this.handleListKey(key)) {
            return;
        }
        if (GameInput.consumeKeys2And20(key, true)) {
            // Up only moves the cursor when a page is open.
            if (this.subState == 1) {
                switch (this.pageIndex) {
                    case 1: {
                        // Bag rows are 5 wide: from 12 up goes to 7; from 3 on the first page it
                        // stops at 0.
                        this.selectedIndex -= 5;
                        if (this.selectedIndex < this.listPage * 15) {
                            --this.listPage;
                            if (this.listPage < 0) {
                                this.listPage = 0;
                            }
                            this.selectedIndex = (byte)(this.listPage * 15);
                        }
                        this.showItemInfo(Backpack.getInstance().getItemByIndex(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
                        break;
                    }
                    case 2: {
                        --this.selectedIndex;
                        // Skills and tasks stop at 0; the settings rows wrap to the last row.
                        if (this.selectedIndex <= 0) {
                            this.selectedIndex = 0;
                        }
                        this.showTextInfo(GameContext.hero.getSkillDescription(this.selectedIndex), this.skillRects[3][2], this.skillRects[3][3]);
                        break;
                    }
                    case 3: {
                        --this.selectedIndex;
                        if (this.selectedIndex <= 0) {
                            this.selectedIndex = 0;
                        }
                        this.showTextInfo(this.questList[this.selectedIndex].getDisplayText(), this.taskRects[2][2], this.taskRects[2][3]);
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
        if (GameInput.consumeKeys8And21(key, true)) {
            // Down on the tab row opens the page, as confirm does.
            switch (this.subState) {
                case 0: {
                    this.openPage();
                    break;
                }
                case 1: {
                    switch (this.pageIndex) {
                        case 1: {
                            this.selectedIndex += 5;
                            // From 12 with 14 items the step to 17 clamps to 13.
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
                            this.showItemInfo(Backpack.getInstance().getItemByIndex(this.selectedIndex), this.tooltipRect[2], this.tooltipRect[3]);
                            break;
                        }
                        case 2: {
                            ++this.selectedIndex;
                            // Skills and tasks stop at lastIndex; the settings rows wrap to 0.
                            if (this.selectedIndex > this.lastIndex) {
                                this.selectedIndex = this.lastIndex;
                            }
                            this.showTextInfo(GameContext.hero.getSkillDescription(this.selectedIndex), this.skillRects[3][2], this.skillRects[3][3]);
                            break;
                        }
                        case 3: {
                            ++this.selectedIndex;
                            if (this.selectedIndex > this.lastIndex) {
                                this.selectedIndex = this.lastIndex;
                            }
                            this.showTextInfo(this.questList[this.selectedIndex].getDisplayText(), this.taskRects[2][2], this.taskRects[2][3]);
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
        if (GameInput.consumeKeys4And22(key, true)) {
            this.prevItem();
            return;
        }
        if (GameInput.consumeKeys6And23(key, true)) {
            this.nextItem();
            return;
        }
        if (GameInput.consumeKeys5And24(key, true) || GameInput.consumeKey25(key, true)) {
            this.confirmAction();
            return;
        }
        // Back unwinds one level: popup to page cursor, page cursor to tabs with the tooltip
        // cleared, tabs back to the state that opened the menu.
        if (GameInput.consumeKey26(key, true)) {
            switch (this.subState) {
                case 0: {
                    this.pageIndex = 0;
                    this.selectedIndex = 0;
                    this.subState = 0;
                    GameView.controller.setState(GameView.controller.previousState);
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
     * Every key release stops the player's attack and movement first. Keys are then routed by
     * controller.state. Only state 39, and the branch of state 38 that breaks out, reach the final
     * switch to state 6.
     */
    public final void handleKeyRelease(final int key) {
        if (GameContext.hero != null) {
            GameContext.hero.autoSkill = false;
            GameContext.hero.keepWalking = false;
        }
        // key 10 skips the running script
        if (PlayerData.getInstance().pendingPlayerName != null && key == 10) {
            final PlayerData script = PlayerData.getInstance();
            if (script.pendingPlayerName != null) {
                script.playPendingName();
                return;
            }
            System.out.println("<<<<<<<<<<<<<<<<<<<<    skipPlayName  null");
            return;
        }
        switch (controller.state) {
            // Help pages cycle from 0 to pauseLinePages, the last holding the remaining lines.
            case 1: {
                if (GameInput.consumeKey25(key, true)) {
                    ++this.pausePage;
                    if (this.pausePage > this.pauseLinePages) {
                        this.pausePage = 0;
                    }
                }
                else if (GameInput.consumeKey26(key, true)) {
                    // Key 26 leaves help for the state that opened it.
                    controller.setState(controller.previousState);
                }
                return;
            }
            case 2: {
                // Key 25 turns the about page and key 26 leaves for the previous state.
                if (GameInput.consumeKey25(key, true)) {
                    ++this.aboutPage;
                    if (this.aboutPage > this.aboutPages) {
                        this.aboutPage = 0;
                    }
                }
                else if (GameInput.consumeKey26(key, true)) {
                    controller.setState(controller.previousState);
                }
                return;
            }
            case 3: {
                // Up or down toggles music; key 25 or 26 returns to the previous state.
                if (!GameInput.consumeKeys8And21(key, true) && !GameInput.consumeKeys2And20(key, true)) {
                    if (GameInput.consumeKey25(key, true) || GameInput.consumeKey26(key, true)) {
                        controller.setState(controller.previousState);
                    }
                    return;
                }
                if (MusicPlayer.enabled = !MusicPlayer.enabled) {
                    if (controller.music == null) {
                        controller.playLoopedMusic();
                        return;
                    }
                    controller.music.start();
                    return;
                }
                controller.stopMusic();
                return;
            }
            case 5: {
                // State 5 answers the sound question: key 25 enables and starts looped music, key
                // 26 disables it, and both move on to state 40.
                if (GameInput.consumeKey25(key, true)) {
                    MusicPlayer.enabled = true;
                    controller.playLoopedMusic();
                    controller.setState((short)40);
                    return;
                }
                if (GameInput.consumeKey26(key, true)) {
                    MusicPlayer.enabled = false;
                    controller.setState((short)40);
                }
                return;
            }
            case 6:
                this.handleTitleKey(key);
                return;
            // While no options are open, the keys move the slot cursor in controller.stateTimer, clamped
            // to 0 to 2. With options open they move actionIndex. A used slot offers options 0 and
            // 2. Confirming on an empty slot does nothing.
            case 9: {
                if (!this.saveOptionsOpen) {
                    if (GameInput.consumeKeys2And20(key, true)) {
                        --controller.stateTimer;
                        if (controller.stateTimer < 0) {
                            controller.stateTimer = 0;
                        }
                    }
                    else if (GameInput.consumeKeys8And21(key, true)) {
                        ++controller.stateTimer;
                        if (controller.stateTimer > 2) {
                            controller.stateTimer = 2;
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
                    if (GameInput.consumeKeys2And20(key, true)) {
                        --this.actionIndex;
                        if (this.actionIndex < 0) {
                            this.actionIndex = 0;
                        }
                    }
                    else if (GameInput.consumeKeys8And21(key, true)) {
                        ++this.actionIndex;
                        if (this.actionIndex > this.saveOptions.length - 1) {
                            this.actionIndex = (byte)(this.saveOptions.length - 1);
                        }
                    }
                }
                // Back closes the options, or leaves for the previous state when none are open.
                if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                    if (GameInput.consumeKey26(key, true)) {
                        if (this.saveOptionsOpen) {
                            this.actionIndex = 0;
                            this.saveOptionsOpen = false;
                            return;
                        }
                        controller.setState(controller.previousState);
                    }
                }
                else {
                    // Option 0 loads the slot when it holds a save and otherwise goes to state 33;
                    // option 1 deletes and then goes to state 33; option 2 deletes and stays here.
                    if (this.saveOptionsOpen) {
                        controller.saveSlot = controller.stateTimer;
                        switch (this.saveOptions[this.actionIndex]) {
                            case 0:
                                if (controller.slotHasSave[controller.saveSlot]) {
                                    controller.loadGame();
                                    break;
                                }
                                controller.setState((short)33);
                                break;
                            case 1:
                                controller.deleteSave();
                                controller.setState((short)33);
                                break;
                            case 2:
                                controller.deleteSave();
                                break;
                            default:
                                break;
                        }
                        this.actionIndex = 0;
                        this.saveOptionsOpen = false;
                        return;
                    }
                    if (controller.slotHasSave[controller.stateTimer]) {
                        controller.saveSlot = controller.stateTimer;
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
                // State 34 goes to the title state on confirm.
                if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                    return;
                }
                controller.setState((short)6);
                return;
            case 35: {
                // Same slot and option keys as state 9, but a used slot offers option 1 and an
                // empty slot option 0, and back also resets the slot cursor to 0.
                if (!this.saveOptionsOpen) {
                    if (GameInput.consumeKeys2And20(key, true)) {
                        --controller.stateTimer;
                        if (controller.stateTimer < 0) {
                            controller.stateTimer = 0;
                        }
                    }
                    else if (GameInput.consumeKeys8And21(key, true)) {
                        ++controller.stateTimer;
                        if (controller.stateTimer > 2) {
                            controller.stateTimer = 2;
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
                    if (GameInput.consumeKeys2And20(key, true)) {
                        --this.actionIndex;
                        if (this.actionIndex < 0) {
                            this.actionIndex = 0;
                        }
                    }
                    else if (GameInput.consumeKeys8And21(key, true)) {
                        ++this.actionIndex;
                        if (this.actionIndex > this.saveOptions.length - 1) {
                            this.actionIndex = (byte)(this.saveOptions.length - 1);
                        }
                    }
                }
                if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                    if (GameInput.consumeKey26(key, true)) {
                        if (this.saveOptionsOpen) {
                            this.actionIndex = 0;
                            this.saveOptionsOpen = false;
                            return;
                        }
                        controller.stateTimer = 0;
                        controller.setState(controller.previousState);
                    }
                    return;
                }
                if (!this.saveOptionsOpen) {
                    if (controller.slotHasSave[controller.stateTimer]) {
                        controller.saveSlot = controller.stateTimer;
                        this.saveOptions = null;
                        this.saveOptions = new byte[] { 1 };
                    }
                    else {
                        controller.saveSlot = controller.stateTimer;
                        this.saveOptions = null;
                        this.saveOptions = new byte[] { 0 };
                    }
                    this.saveOptionsOpen = true;
                    return;
                }
                controller.saveSlot = controller.stateTimer;
                switch (this.saveOptions[this.actionIndex]) {
                    // Option 0 loads only when the slot holds a save and then always goes on to
                    // state 33.
                    case 0:
                        if (controller.slotHasSave[controller.saveSlot]) {
                            controller.loadGame();
                        }
                        controller.setState((short)33);
                        break;
                    case 1:
                        controller.deleteSave();
                        controller.setState((short)33);
                        break;
                    case 2:
                        controller.deleteSave();
                        break;
                    default:
                        break;
                }
                this.actionIndex = 0;
                this.saveOptionsOpen = false;
                return;
            }
            case 37: {
                if (GameInput.consumeKey25(key, true)) {
                    // Key 25 clears the midlet's bRunning flag; key 26 returns to the previous
                    // state.
                    DBAgameMidlet.instance.bRunning = false;
                    return;
                }
                if (GameInput.consumeKey26(key, true)) {
                    controller.setState(controller.previousState);
                }
                return;
            }
            case 38:
                if (GameInput.consumeKey26(key, true)) {
                    // Key 26 revives the hero, calls startCountdown(30, true) and resumes play in
                    // state 14.
                    this.deathTimer = 0;
                    GameContext.hero.revive();
                    GameContext.hero.startCountdown(30, true);
                    controller.setState((short)14);
                    return;
                }
                if (GameInput.consumeKey25(key, true)) {
                    this.deathTimer = 0;
                    // Key 25 resets the death timer and reloads the backdrop, then breaks out to
                    // the switch to state 6 below.
                    this.loadBubble();
                    break;
                }
                return;
            // Only the release of a key pressed on the prompt returns, not that of a key held as it began.
            case 39:
                if (this.subState != 39) {
                    return;
                }
                // The marker is cleared before leaving, so the next visit to state 39 again waits
                // for a fresh press.
                this.subState = 0;
                break;
            // Both exit states stop the midlet. GameLoopCanvas.exitRequested records which key was pressed.
            case 41:
                if (GameInput.consumeKey25(key, true)) {
                    GameLoopCanvas.exitRequested = true;
                    DBAgameMidlet.instance.bRunning = false;
                    return;
                }
                if (GameInput.consumeKey26(key, true)) {
                    controller.setState(controller.previousState);
                }
                return;
            case 42:
                if (GameInput.consumeKey25(key, true)) {
                    GameLoopCanvas.exitRequested = true;
                    DBAgameMidlet.instance.bRunning = false;
                    return;
                }
                if (GameInput.consumeKey26(key, true)) {
                    GameLoopCanvas.exitRequested = false;
                    DBAgameMidlet.instance.bRunning = false;
                }
                return;
            default:
                return;
        }
        controller.setState((short)6);
    }

    /**
     * menuButtonImage is a 2 by 2 sheet: the top right quarter is the menu label, the bottom left
     * confirm and the bottom right cancel. Each is drawn in its bottom corner, and any other label
     * draws nothing. Needs the sheet loaded by loadImages.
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
            dy = GameController.screenHeight - this.menuButtonImage.getHeight() / 2;
            shown = true;
        }
        else if (label.equals("确定")) {
            sx = 0;
            sy = this.menuButtonImage.getHeight() / 2;
            dx = 0;
            dy = GameController.screenHeight - this.menuButtonImage.getHeight() / 2;
            shown = true;
        }
        else if (label.equals("取消")) {
            sx = this.menuButtonImage.getWidth() / 2;
            sy = this.menuButtonImage.getHeight() / 2;
            dx = GameController.screenWidth - this.menuButtonImage.getWidth() / 2;
            dy = GameController.screenHeight - this.menuButtonImage.getHeight() / 2;
            shown = true;
        }
        if (shown) {
            GameUtil.drawRegionRotated(g, this.menuButtonImage, sx, sy, this.menuButtonImage.getWidth() / 2, this.menuButtonImage.getHeight() / 2, 0, dx, dy);
        }
    }

    /**
     * Press handler. State 14 moves, attacks, opens the menu and casts skills; 16 pages a dialog;
     * 17 runs the shop; 20 checks the popup; 39 marks a fresh press. Other states ignore presses.
     */
    public final void handleKeyPress(final int key) {
        switch (controller.state) {
            case 14: {
                // Movement and actions happen only when no script is running and the game state is
                // not locked. setState 4 to 7 go with the four direction keys.
                if (PlayerData.getInstance().isInputReady() && !GameContext.getInstance().locked) {
                    if (GameInput.consumeKeys2And20(key, false)) {
                        // Each direction key passes its own value 4 to 7 with 1 and sets
                        // keepWalking, which the next key release clears; confirm below passes the
                        // hero's current direction with 5 instead.
                        GameContext.hero.setState((byte)4, (byte)1);
                        GameContext.hero.keepWalking = true;
                        GameContext.hero.autoSkill = false;
                    }
                    else if (GameInput.consumeKeys8And21(key, false)) {
                        GameContext.hero.setState((byte)5, (byte)1);
                        GameContext.hero.keepWalking = true;
                        GameContext.hero.autoSkill = false;
                    }
                    else if (GameInput.consumeKeys4And22(key, false)) {
                        GameContext.hero.setState((byte)6, (byte)1);
                        GameContext.hero.keepWalking = true;
                        GameContext.hero.autoSkill = false;
                    }
                    else if (GameInput.consumeKeys6And23(key, false)) {
                        GameContext.hero.setState((byte)7, (byte)1);
                        GameContext.hero.keepWalking = true;
                        GameContext.hero.autoSkill = false;
                    }
                    else if (GameInput.consumeKeys5And24(key, false)) {
                        // With pendingText waiting, confirm loads that script instead of attacking
                        // and clears it.
                        if (PlayerData.getInstance().pendingText == null) {
                            GameContext.hero.setState(GameContext.hero.direction, (byte)5);
                            GameContext.hero.keepWalking = false;
                            GameContext.hero.autoSkill = true;
                        }
                        else if (GameInput.consumeKeys5And24(key, true)) {
                            PlayerData.parser.loadScript(PlayerData.getInstance().pendingText);
                            PlayerData.getInstance().pendingText = null;
                        }
                    }
                    // Key 25 stops the hero, cancels its skills and opens the menu in state 22 on
                    // the tab row.
                    if (GameInput.consumeKey25(key, true)) {
                        GameContext.hero.autoSkill = false;
                        GameContext.hero.keepWalking = false;
                        GameContext.hero.cancelSkills();
                        this.subState = 0;
                        controller.setState((short)22);
                    }
                    // Only the first matching skill key casts.
                    if (GameInput.consumeKey1(key, true)) {
                        GameContext.hero.castSkill1(true);
                        break;
                    }
                    if (GameInput.consumeKey3(key, true)) {
                        GameContext.hero.castSkill5(true);
                        break;
                    }
                    if (GameInput.consumeKey7(key, true)) {
                        GameContext.hero.castSkill3(true);
                        break;
                    }
                    if (GameInput.consumeKey9(key, true)) {
                        GameContext.hero.castSkill4(true);
                    }
                }
                return;
            }
            case 16: {
                // Keys page the dialog only when it has no automatic timing; after the last page
                // it closes and play resumes.
                if (this.dialog != null && this.dialogDuration == 0) {
                    if (GameInput.consumeKeys5And24(key, true)) {
                        this.dialog.scrollPage();
                    }
                    if (this.dialog.wrapped) {
                        this.dialog = null;
                        this.dialogBackdrop = null;
                        PlayerData.getInstance();
                        PlayerData.getInstance().checkState();
                        controller.setState((short)14);
                    }
                }
                return;
            }
            case 17: {
                // Grid moves mirror the bag: rows of 5, 15 per page, clamped to listLast, each
                // refreshing the tooltip. Moves only apply while the cursor is on the grid.
                if (GameInput.consumeKeys2And20(key, true)) {
                    if (this.subState == 0) {
                        this.listCursor -= 5;
                        if (this.listCursor < this.listPageIndex * 15) {
                            --this.listPageIndex;
                            if (this.listPageIndex < 0) {
                                this.listPageIndex = 0;
                            }
                            this.listCursor = (byte)(this.listPageIndex * 15);
                        }
                        this.showItemInfo(Backpack.getInstance().getItemOfType(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (GameInput.consumeKeys8And21(key, true)) {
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
                        this.showItemInfo(Backpack.getInstance().getItemOfType(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (GameInput.consumeKeys4And22(key, true)) {
                    if (this.subState == 0) {
                        --this.listCursor;
                        if (this.listCursor < this.listPageIndex * 15) {
                            --this.listPageIndex;
                            if (this.listPageIndex < 0) {
                                this.listPageIndex = 0;
                            }
                            this.listCursor = (byte)(this.listPageIndex * 15);
                        }
                        this.showItemInfo(Backpack.getInstance().getItemOfType(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (GameInput.consumeKeys6And23(key, true)) {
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
                        this.showItemInfo(Backpack.getInstance().getItemOfType(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]), this.tooltipRect[2], this.tooltipRect[3]);
                    }
                }
                else if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                    // Back leaves the shop for state 14 from the grid, or closes the buy button.
                    if (GameInput.consumeKey26(key, true)) {
                        switch (this.subState) {
                            case 0:
                                this.tooltip = null;
                                controller.setState((short)14);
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
                    // Confirm on the grid opens the buy button; confirm on the button buys when
                    // gold covers the price and returns to the grid either way.
                    switch (this.subState) {
                        case 0:
                            this.actionOptions = null;
                            this.actionOptions = new byte[] { 3 };
                            this.subState = 1;
                            break;
                        case 1: {
                            final Item item = Backpack.getInstance().getItemOfType(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]);
                            if (item.price > Backpack.getInstance().gold) {
                                this.setFlashText("购买失败，金钱不足");
                            }
                            else {
                                Backpack.getInstance().addItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1], 1);
                                Backpack.getInstance().spendGold(item.price);
                                this.setFlashText("购买 成功");
                            }
                            this.subState = 0;
                            break;
                        }
                        default:
                            break;
                    }
                }
                // A second purchase path runs whenever subState is still 1 after the branches
                // above, and reports through the sliding message bar rather than the flash tip.
                if (this.subState == 1) {
                    if (!GameInput.consumeKeys5And24(key, true) && !GameInput.consumeKey25(key, true)) {
                        return;
                    }
                    final Item item = Backpack.getInstance().getItemOfType(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1]);
                    if (item.price > Backpack.getInstance().gold) {
                        this.showWarning("购买失败，金钱不足");
                    }
                    else {
                        Backpack.getInstance().addItem(this.listEntries[this.listCursor][0], this.listEntries[this.listCursor][1], 1);
                        Backpack.getInstance().spendGold(item.price);
                        this.showWarning("购买物品成功");
                    }
                    this.actionIndex = 0;
                    this.subState = 0;
                }
                return;
            }
            case 20:
                this.onPopupTimeout();
                return;
            case 39:
                this.subState = 39;
                return;
            default:
                break;
        }
    }

    /**
     * Popup timing in GameMain.interval / 8 units; a popupDuration of 0 means the popup waits for
     * a key press in state 20.
     */
    public int popupTimer;

    public int popupDuration;

    /**
     * Reached from tickPopup once it has zeroed the duration, and from a key press in state 20,
     * which a timed popup therefore ignores.
     */
    private void onPopupTimeout() {
        if (this.popupDuration == 0) {
            PlayerData.getInstance().checkState();
            GameView.controller.setState((short)14);
        }
    }

    public final void clearTouchedComponent() {
        this.touchedComponent = null;
    }

    /**
     * While a named script is pending, draws the skip hint at the top left with a 1 pixel outline:
     * four copies offset diagonally in the outline colour, then the text in white in the middle.
     * The caller's colour is restored.
     */
    public static void drawSkipHint(final Graphics g) {
        if (PlayerData.getInstance().pendingPlayerName != null) {
            final String hint = "按'0'键跳过剧情";
            final int color = g.getColor();
            g.setColor(16646383);
            g.drawString(hint, 0, 0, 0);
            g.drawString(hint, 0, 2, 0);
            g.drawString(hint, 2, 0, 0);
            g.drawString(hint, 2, 2, 0);
            g.setColor(16777215);
            g.drawString(hint, 1, 1, 0);
            g.setColor(color);
        }
    }

    /**
     * Advances timed dialogs: each time dialogTimer reaches dialogDuration the dialog scrolls a
     * page, and after the last page it closes and play returns to state 14. With interval 50 and
     * duration 60 a page turns every 10 ticks. dialog must be set whenever the duration is
     * positive.
     */
    public final void tickDialog() {
        this.dialogTimer += GameMain.interval / 8;
        if (this.dialogDuration > 0 && this.dialogTimer >= this.dialogDuration) {
            this.dialog.scrollPage();
            this.dialogTimer = 0;
            if (this.dialog.wrapped) {
                this.dialogDuration = 0;
                this.dialog = null;
                this.dialogBackdrop = null;
                PlayerData.getInstance();
                PlayerData.getInstance().checkState();
                controller.setState((short)14);
            }
        }
    }

    /**
     * The text box is the dialog's content height plus 8 plus half the padding, where the padding
     * is wideCharWidth + 4 rounded up to even. With wideCharWidth 11 the padding is 16 and the box
     * is content + 16. The portrait sits above the box and the name tab straddles its top.
     */
    public final void drawDialog(final Graphics g) {
        if (this.dialog != null) {
            int pad = GameController.wideCharWidth + 4;
            if ((pad & 1) != 0) {
                ++pad;
            }
            final int boxH = this.dialog.getTotalHeight() + 8 + pad / 2;
            final int top = GameController.screenHeight - boxH;
            if (this.dialogBackdrop != null) {
                // the hero's portrait sits on the left, everyone else on the right
                if (this.speakerName.equals("萧晨")) {
                    g.drawImage(this.dialogBackdrop, 0, GameController.screenHeight - this.dialogBackdrop.getHeight() - boxH, 0);
                }
                else {
                    g.drawImage(this.dialogBackdrop, GameController.screenWidth - this.dialogBackdrop.getWidth(), GameController.screenHeight - this.dialogBackdrop.getHeight() - boxH, 0);
                }
            }
            GameUtil.drawBorderedPanel(g, this.panelImage, null, 0, GameController.screenHeight - boxH, GameController.screenWidth, boxH);
            final int nameW = GameController.font.stringWidth(this.speakerName) + 2;
            // The name tab is one and a half font heights tall and 20 pixels wider than the name
            // plus 2, and its bottom edge meets the box top.
            GameUtil.drawBorderedPanel(g, this.panelImage, null, 0, top - GameController.fontHeight - GameController.fontHeight / 2, nameW + 20, GameController.fontHeight + GameController.fontHeight / 2);
            GameUtil.drawOutlinedString(g, this.speakerName, 10, top - GameController.fontHeight - GameController.fontHeight / 4, 16777215, 0, (byte)2);
            // Text starts 4 pixels plus half a font height below the box top.
            this.dialog.draw(g, 10, top + 4 + GameController.fontHeight / 2);
            GameUtil.drawBobbing(g, controller.background, GameController.screenWidth - controller.background.getWidth() - 4, GameController.screenHeight - controller.background.getHeight() / 2 - 4);
        }
    }

    /**
     * Each call widens the centred panel by a fifth of the screen; the text is drawn only once the
     * width reaches the screen width, so with pageX starting at 0 on a width divisible by 5 it
     * appears on the sixth call. The panel is 30 pixels taller than the text.
     */
    public final void drawSlidingPanel(final Graphics g) {
        GameUtil.drawBorderedPanel(g, this.panelImage, null, (GameController.screenWidth - this.pageX) / 2, (GameController.screenHeight - this.activeDialog.getTotalHeight()) / 2 - 10, this.pageX, this.activeDialog.getTotalHeight() + 30);
        if (this.pageX >= GameController.screenWidth) {
            this.pageX = GameController.screenWidth;
            this.activeDialog.draw(g, 10, (GameController.screenHeight - this.activeDialog.getTotalHeight()) / 2);
            return;
        }
        this.pageX += GameController.screenWidth / 5;
    }

    /**
     * With a positive duration, the popup ends once popupTimer reaches it; popupDuration is
     * cleared before onPopupTimeout, which only acts on a duration of 0.
     */
    public final void tickPopup() {
        this.popupTimer += GameMain.interval / 8;
        if (this.popupDuration > 0 && this.popupTimer >= this.popupDuration) {
            this.popupTimer = 0;
            this.popupDuration = 0;
            this.onPopupTimeout();
        }
    }

    private int messageX;

    private int messageY;

    private Vector messageQueue;

    /**
     * Text now in the bar; null when the bar is idle or the text has finished.
     */
    private String currentMessage;

    /**
     * 0 idle, 1 the bar opening, 2 the text scrolling through it.
     */
    private byte messageState;

    /**
     * Half the bar width: 18 when a message starts, then 28, 38, 48 and finally 53.
     */
    private int messageWidth;

    /**
     * Font height plus 4, fixed at construction.
     */
    private final int messageHeight;

    /**
     * How far the text has moved left from the screen's right edge, 6 pixels per tick.
     */
    private int messageOffset;

    /**
     * Starts the message at once when the bar is idle and queues it otherwise. Only a text equal
     * to the one showing now is dropped; duplicates already queued are kept.
     */
    public final void showWarning(final String message) {
        if (this.currentMessage == null) {
            this.startMessage(message);
            return;
        }
        if (!this.currentMessage.equals(message)) {
            this.messageQueue.addElement(message);
        }
    }

    /**
     * Puts the bar back to its narrow opening width with the text at the right edge, and keeps a
     * copy of the text.
     */
    private void startMessage(final String message) {
        this.messageState = 1;
        this.messageWidth = 18;
        this.messageOffset = 0;
        this.currentMessage = new String(message);
    }

    /**
     * Empties both message queues and the feed lines, stops the bar and the flash tip, and returns
     * the menu to page 0 on the tab row with the cursor at 0. Images, layouts, swap mode and save
     * options are not touched.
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
     * Runs once per tick: starts the next queued message when idle, widens the bar while opening,
     * and scrolls the text while showing.
     */
    public final void updateMessageBox() {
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
                // 53 makes the full bar 106 pixels wide, the width drawMessageBox lays its clip
                // window out for.
                this.messageWidth = 53;
                this.messageState = 2;
                return;
            }
            case 2: {
                this.messageOffset += 6;
                // The text is done once it has moved its own width plus 101 pixels: a 60 pixel
                // string finishes after 27 ticks, at offset 161.
                if (this.currentMessage != null && this.messageOffset >= GameController.font.stringWidth(this.currentMessage) + 106 - 5) {
                    this.messageOffset = GameController.font.stringWidth(this.currentMessage) + 106 - 5;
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
     * The bar is centred on screenWidth - 53 and grows out both ways from messageWidth. The text
     * is clipped to a 101 pixel window 3 pixels inside the full bar's left edge and drawn
     * messageOffset pixels left of the screen edge, so it slides in from the right.
     * ClipState.applyClip is called on the graphics after the text.
     */
    public final void drawMessageBox(final Graphics g) {
        if (this.messageState > 0) {
            GameUtil.drawBorderedPanel(g, this.messageFrameImage, null, GameController.screenWidth - 106 + 53 - this.messageWidth, 10 + this.messageY, this.messageWidth << 1, this.messageHeight);
            if (this.messageState == 2 && this.currentMessage != null) {
                g.setClip(GameController.screenWidth - 106 + 3, 10 + (this.messageHeight - GameController.font.getHeight() >> 1) + this.messageY, 101, this.messageHeight);
                GameUtil.drawColoredString(g, this.currentMessage, GameController.screenWidth - this.messageOffset, 10 + (this.messageHeight - GameController.font.getHeight() >> 1) + this.messageY + 1, -1, 0);
                ClipState.applyClip(g);
            }
        }
    }
}
