/*
 * Runs the game as a state machine over one shared instance. The static initializer creates that
 * instance and sets screen and font defaults, and the constructor reads each save slot's header
 * from its record store. initGame must run before update and render, because it gets the subsystem
 * singletons, loads the menu and stage tables and creates the offscreen buffer. Each frame, update
 * advances timers, input and the world according to the numeric state, and render draws that state
 * into the buffer before copying it to the real Graphics. Pointer events become key codes through
 * fixed rectangles, and saving, loading and deleting use one record store per slot with a fixed
 * field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameEngine
{
    // 核心场景系统
    public Game gameWorld;
    private GameScreen hud;              // HUD UI
    private InputManager keyHandler;     // 按键管理器
    public ScriptCommands playerData;
    public MidiPlayer music;    // 音乐

    /**
     * Default to 240 by 320 in the static initializer; initGame overwrites them with the real
     * canvas size.
     */
    public static int screenWidth, screenHeight;
    /**
     * Menu entries read by initGame; startGame builds a new player from the entry at
     * selectedIndex.
     */
    public static MenuEntry[] sprites;            // 菜单项列表
    /**
     * Filled by loadStageConfigs, one entry per record in the stage resource.
     */
    public static StageConfig[] stageConfigs;           // 配置数据表
    public static Font font;                   // 字体
    /**
     * Computed once from font in the static initializer and used to centre text and place the
     * bottom button labels.
     */
    public static int fontHeight, fontCharWidth;

    /**
     * Created in the static initializer, so getInstance returns it once the class is initialized.
     */
    private static GameEngine instance; // 自实例
    /**
     * Track that playLoopedMusic plays; playMusic, initGame and the end of the logo animation in
     * state 40 set it.
     */
    private String musicFile;
    /**
     * Parallel to saveUsed and indexed by slot 0 to 2; both start as the empty label and false,
     * and only a readable store header replaces them.
     */
    public String[] saveNames;                 // 存档名称
    public boolean[] saveUsed;                   // 存档是否存在
    /**
     * Picks the record store name used by saveGame, loadGame and deleteSave, and indexes the two
     * header arrays, so it must stay within 0 to 2.
     */
    public byte saveSlot;                    // 当前存档槽
    /**
     * Reset to 0 by setState whenever state 9 is entered.
     */
    public byte subState;
    /**
     * Handed to the script engine by startGame; loadGame replaces it with the script source name
     * stored in the save.
     */
    public String startScript;             // 启动脚本文件名
    // 游戏状态
    public short state, prevState;
    /**
     * Index into sprites used when startGame creates a new player; with the fixed value 23, the
     * menu table needs at least 24 entries.
     */
    private int selectedIndex;
    /**
     * Created lazily in state 0, played by render in state 40, and set back to null once its
     * frames run out.
     */
    private Animator logoAnim;

    // UI素材
    private Image frameImage, offscreenImage;
    private Graphics bufferGraphics;
    public Image bgImage;
    /**
     * Position where the offscreen buffer is copied onto the real Graphics, set to 205,19 in the
     * static initializer.
     */
    private static int logoX;
    private static int logoY;

    /**
     * Only reads slot headers; the subsystems and resources are set up later by initGame.
     */
    public GameEngine() {
        // 基本实例数据
        this.selectedIndex = 23;
        saveNames = new String[]{"无存档", "无存档", "无存档"};
        this.saveUsed = new boolean[]{false, false, false};
        this.saveSlot = 0;
        this.subState = 0;
        this.startScript = "start.s";
        
        // 读取各存档槽的记录信息
        for (int i = 0; i < this.saveNames.length; ++i) {
            try {
                final RecordStore open;
                // Opening with create set to true makes an absent store empty, and an empty store
                // leaves the slot at its default label and false flag.
                if ((open = RecordStore.openRecordStore(new StringBuffer().append("arpg").append(i).toString(), true)).getNumRecords() <= 0) {
                    open.closeRecordStore();
                }
                else {
                    // Record 1 starts with a UTF name and a boolean used flag, the same order
                    // saveGame writes them.
                    final byte[] record = open.getRecord(1);
                    final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                    this.saveNames[i] = dataInputStream.readUTF();
                    this.saveUsed[i] = dataInputStream.readBoolean();
                    open.closeRecordStore();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    public static final GameEngine getInstance() {
        return instance;
    }

    /**
     * Stores the track name even when music is off, so a later playLoopedMusic call can still use
     * it.
     */
    public final void playMusic(final String musicFile) {
        this.musicFile = musicFile;
        this.playLoopedMusic();
    }

    public final void playLoopedMusic() {
        // 播放地图音乐
        if (MidiPlayer.musicOn) {
            // The previous player is released first, so only one MidiPlayer is held at a time.
            if (music != null) {
                music.release();
                music = null;
            }
            music = new MidiPlayer(musicFile, -1);
            music.play();
        }
    }

    /**
     * Must run once before the first update or render, because both rely on the subsystems, tables
     * and buffer set up here.
     */
    public final void initGame(final int screenWidth, final int screenHeight) {
        // 大小设置
        GameEngine.screenWidth = screenWidth;
        GameEngine.screenHeight = screenHeight;

        // 创建子系统
        this.playerData = ScriptCommands.getInstance();
        this.keyHandler = InputManager.getInstance();
        this.hud = GameScreen.getInstance();
        this.hud.loadSaveImages();
        this.gameWorld = Game.getInstance();
        // These getInstance results are discarded; the calls only make sure the task and inventory
        // singletons exist before any state uses them.
        TaskManager.getInstance();
        Inventory.getInstance();

        // 加载游戏数据
        final GameEngine gameCanvas = this;
        // One try covers the menu table, the stage table, the frame image and the buffer. An
        // exception at any step skips the remaining ones, leaving bufferGraphics null for render.
        try {
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(ResourcePaths.menuListPath));
            // Menu resource layout: an int count, then for each entry a short index, UTF label,
            // UTF hint, UTF choices separated by ';', and a byte mode.
            GameEngine.sprites = new MenuEntry[dataInputStream.readInt()];
            for (int i = 0; i < GameEngine.sprites.length; ++i) {
                GameEngine.sprites[i] = new MenuEntry();
                gameCanvas.sprites[i].index = dataInputStream.readShort();
                gameCanvas.sprites[i].label = dataInputStream.readUTF();
                gameCanvas.sprites[i].hint = dataInputStream.readUTF();
                gameCanvas.sprites[i].choices = GraphicsUtil.splitString(dataInputStream.readUTF(), ';');
                gameCanvas.sprites[i].mode = dataInputStream.readByte();
            }
            dataInputStream.close();
            // 加载配置数据
            gameCanvas.loadStageConfigs(ResourcePaths.stageConfigPath);
            gameCanvas.frameImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[49], (byte)4);
            // 离屏缓冲
            gameCanvas.offscreenImage = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
            gameCanvas.bufferGraphics = gameCanvas.offscreenImage.getGraphics();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // UI素材
        bgImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[5], (byte) 4);
        hud.panelImage = GraphicsUtil.loadImage(ResourcePaths.imagePaths[6], (byte) 4);

        // 初始化UI
        hud.initHud();
        hud.loadEquipImages();

        // Default track for playLoopedMusic until something else sets musicFile.
        musicFile = ResourcePaths.mapPaths[0];

        // 结束资源加载
        ClipArea.setClip(0, 0, screenWidth, screenHeight);
        setState((short) 0);
    }

    /**
     * Every transition goes through here except the state 0 to 5 jump in update, which assigns
     * state directly.
     */
    public final void setState(final short state) {
        this.prevState = this.state;
        this.state = state;

        switch (this.state) {
            case 9:
                this.subState = 0;
                break;
        }
    }

    /**
     * While the script engine reports blocked, only timers advance and true is returned; otherwise
     * input is polled, the current state runs and false is returned.
     */
    public final boolean update() {
        this.gameWorld.updateTimers();
        if (ScriptCommands.instance.isBlocked()) {
            return true;
        }
        this.keyHandler.updateKeys();
        // Called on every unblocked frame before the state dispatch, whatever the state.
        this.hud.clearQuest();
        switch (this.state) {
            // One-time setup: it loads the layout, creates the logo animator if needed, sets
            // musicFile without playing it and moves to state 5.
            case 0: {
                this.hud.loadLayout();
                if (this.logoAnim == null) {
                    this.logoAnim = new Animator("logo", new String[]{"logo_bg", "logo_3", "logo_2", "logo_4"});
                }
                this.musicFile = "mobile.mid";
                this.state = 5;
                break;
            }
            case 40:
                this.hud.clearMusicImages();
                break;
            case 32: {
                this.gameWorld.update();
                this.hud.tickPlayerTimer();
                break;
            }
            case 17:
            case 22:
                this.gameWorld.update();
                this.hud.updateDialog();
                break;
            case 16:
                this.gameWorld.update();
                this.hud.tickDialog();
                break;
            case 20:
                this.gameWorld.update();
                this.hud.tickPopup();
                break;
            case 19:
                this.gameWorld.update();
                // mode counts down by frameTime / 8 each frame, for example frameTime 80 subtracts
                // 10, so mode 50 lasts 5 frames. Once it is 0 or less, checkReady runs and play
                // returns to state 14.
                if (this.playerData.mode > 0) {
                    final ScriptCommands playerData = this.playerData;
                    playerData.mode -= GameRegistry.frameTime / 8;
                    break;
                }
                ScriptCommands.checkReady();
                this.setState((short) 14);
                break;
            // Waits in state 10 until the script engine sets readyFlag, then returns to state 14.
            case 10: {
                final ScriptCommands playerData2 = this.playerData;
                if (playerData2.readyFlag) {
                    this.setState((short) 14);
                    break;
                }
                break;
            }
            case 14: {
                // In connected mode the world runs updateConnected instead of update.
                if (ScriptCommands.isConnected()) {
                    this.gameWorld.updateConnected();
                    break;
                }
                this.gameWorld.update();
                break;
            }
            // States 24 and 15 hold until the world reports loaded or finished, then call
            // checkReady and return to state 14.
            case 24: {
                if (Game.getInstance().isLoaded()) {
                    ScriptCommands.checkReady();
                    this.setState((short) 14);
                    break;
                }
                break;
            }
            case 15: {
                if (Game.getInstance().isFinished()) {
                    ScriptCommands.checkReady();
                    this.setState((short) 14);
                    break;
                }
                break;
            }
            // startGame does not change state itself, so it runs again on every frame the state
            // stays at 33.
            case 33:
                this.startGame();
                break;
        }
        return false;
    }

    /**
     * Starts or restarts a session: it rewinds the music and reuses the existing player after a
     * reset, or creates one from sprites[selectedIndex] at 100,100. It then resets audio, attaches
     * the player to the world and hands startScript to the script engine. loadGame calls it before
     * restoring data, so the restored values replace the fresh state.
     */
    private void startGame() {
        if (music != null) {
            music.rewind();
        }
        if (Game.player == null) {
            Game.player = new PlayerCharacter(GameEngine.sprites[this.selectedIndex], 100, 100);
        } else {
            Game.player.resetState();
            // 重设HUD
            GameScreen.getInstance().resetState();
        }
        AudioManager.getInstance().resetAudio();
        this.gameWorld.setPlayer(Game.player);
        this.hud.clearBubble();
        this.playerData.onTextReceived(this.startScript);
    }

    /**
     * All drawing goes into the offscreen buffer, and a state with no case adds nothing, so the
     * buffer keeps the previous frame's pixels. After the switch, flash text and the version badge
     * are drawn on top, then the frame image and buffer are copied to graphics.
     */
    public final void render(final Graphics graphics) {
        final Graphics graphics2 = this.bufferGraphics;
        final GameEngine gameCanvas = this;
        graphics2.setFont(font);
        final GameEngine gameCanvas2 = gameCanvas;
        switch (gameCanvas2.state) {
            case 5: {
                gameCanvas2.hud.drawMusicPrompt(graphics2);
                break;
            }
            case 6: {
                gameCanvas2.hud.drawLoading(graphics2);
                break;
            }
            // A two-line confirmation with one label bottom-left and one bottom-right. It copies
            // to the screen itself and returns early, skipping the flash text and version badge.
            case 41: {
                final Graphics graphics3 = graphics2;
                final String[] array = {"你确定访问游戏频道", "并退出游戏吗？"};
                graphics3.setColor(0);
                graphics3.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                graphics3.setColor(16777215);
                for (int n3 = 0; n3 < array.length; ++n3) {
                    // Lines are centred as a block. For example, with two lines, height 320 and
                    // fontHeight 16, the first y is (320 - 16) / 2 - 1 * 16 = 136 and the second
                    // is 152; each x is (screenWidth - width) / 2.
                    graphics3.drawString(array[n3], (GameEngine.screenWidth - GameEngine.font.stringWidth(array[n3])) / 2, (GameEngine.screenHeight - GameEngine.fontHeight) / 2 - array.length / 2 * GameEngine.fontHeight + n3 * GameEngine.fontHeight, 0);
                }
                graphics3.drawString("是", 0, GameEngine.screenHeight - GameEngine.fontHeight, 0);
                // fontCharWidth serves as the width of the one-character label, so the label ends
                // at the right edge.
                graphics3.drawString("否", GameEngine.screenWidth - GameEngine.fontCharWidth, GameEngine.screenHeight - GameEngine.fontHeight, 0);
                graphics.drawImage(gameCanvas2.frameImage, 0, 0, 0);
                graphics.drawImage(gameCanvas2.offscreenImage, GameEngine.logoX, GameEngine.logoY, 0);
                return;
            }
            case 42: {
                final Graphics graphics4 = graphics2;
                final String[] array2 = {"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
                graphics4.setColor(0);
                graphics4.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                graphics4.setColor(16777215);
                for (int n4 = 0; n4 < array2.length; ++n4) {
                    graphics4.drawString(array2[n4], (GameEngine.screenWidth - GameEngine.font.stringWidth(array2[n4])) / 2, (GameEngine.screenHeight - GameEngine.fontHeight) / 2 - array2.length / 2 * GameEngine.fontHeight + n4 * GameEngine.fontHeight, 0);
                }
                graphics4.drawString("确定", 0, GameEngine.screenHeight - GameEngine.fontHeight, 0);
                // This label is right-aligned with its measured width, unlike the single character
                // in state 41.
                graphics4.drawString("退出", GameEngine.screenWidth - GameEngine.font.stringWidth("退出"), GameEngine.screenHeight - GameEngine.fontHeight, 0);
                break;
            }
            case 35: {
                gameCanvas2.hud.drawSaveBackground(graphics2);
                break;
            }
            case 37: {
                gameCanvas2.hud.drawExitPrompt(graphics2);
                break;
            }
            case 9: {
                gameCanvas2.hud.drawHelpScreen(graphics2);
                break;
            }
            case 2: {
                gameCanvas2.hud.drawInventoryScreen(graphics2);
                break;
            }
            case 1: {
                gameCanvas2.hud.drawPauseScreen(graphics2);
                break;
            }
            case 10: {
                gameCanvas2.hud.drawWorldMap(graphics2);
                gameCanvas2.gameWorld.drawOverlay(graphics2);
                break;
            }
            case 3: {
                gameCanvas2.hud.drawMainScreen(graphics2);
                break;
            }
            case 16: {
                gameCanvas2.gameWorld.render(graphics2);
                gameCanvas2.hud.drawDialogBox(graphics2);
                break;
            }
            case 17: {
                gameCanvas2.gameWorld.render(graphics2);
                gameCanvas2.hud.drawList(graphics2);
                gameCanvas2.hud.drawFlashText(graphics2);
                break;
            }
            case 22: {
                gameCanvas2.gameWorld.render(graphics2);
                gameCanvas2.hud.drawBattleResult(graphics2);
                gameCanvas2.hud.drawMessageBar(graphics2);
                gameCanvas2.hud.drawFlashText(graphics2);
                gameCanvas2.hud.drawButton("确定", graphics2);
                gameCanvas2.hud.drawButton("取消", graphics2);
                break;
            }
            case 38: {
                gameCanvas2.gameWorld.render(graphics2);
                gameCanvas2.hud.drawDeath(graphics2);
                break;
            }
            case 20: {
                gameCanvas2.gameWorld.render(graphics2);
                gameCanvas2.hud.drawBanner(graphics2);
                break;
            }
            case 14: {
                gameCanvas2.gameWorld.render(graphics2);
                if (ScriptCommands.isConnected()) {
                    gameCanvas2.hud.drawStatusBar(graphics2);
                    gameCanvas2.hud.drawHudButtons(graphics2);
                    gameCanvas2.hud.drawButton("菜单", graphics2);
                    break;
                }
                break;
            }
            case 19: {
                gameCanvas2.gameWorld.render(graphics2);
                break;
            }
            case 15: {
                gameCanvas2.gameWorld.render(graphics2);
                break;
            }
            case 24: {
                gameCanvas2.gameWorld.render(graphics2);
                break;
            }
            case 32: {
                gameCanvas2.hud.drawLoadingScreen(graphics2);
                break;
            }
            case 33: {
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                break;
            }
            case 40: {
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                // The animation is centred on the size of its first frame's region. When playFrame
                // returns false, render itself starts the map music, moves to state 6 and drops
                // the animator, so state 40 ends during drawing, not in update.
                final int n5 = gameCanvas2.logoAnim.sprite.frames[0].region.width;
                final int n6 = gameCanvas2.logoAnim.sprite.frames[0].region.height;
                if (!gameCanvas2.logoAnim.playFrame(graphics2, (GameEngine.screenWidth - n5) / 2, (GameEngine.screenHeight - n6) / 2)) {
                    gameCanvas2.musicFile = ResourcePaths.mapPaths[0];
                    gameCanvas2.playLoopedMusic();
                    gameCanvas2.setState((short) 6);
                    gameCanvas2.logoAnim.reset();
                    gameCanvas2.logoAnim = null;
                    break;
                }
                break;
            }
            case 39: {
                final String s = "按任意键返回主菜单";
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                graphics2.setColor(65535);
                // Width is estimated as character count times fontCharWidth. With 9 characters
                // and, say, fontCharWidth 12, the text is 108 wide and x = (240 - 108) / 2 = 66.
                graphics2.drawString(s, (GameEngine.screenWidth - s.length() * GameEngine.fontCharWidth) / 2, (GameEngine.screenHeight - GameEngine.fontHeight) / 2, 0);
                break;
            }
        }
        // Runs for every state except 41, which returned early.
        gameCanvas2.hud.drawFlashText(graphics2);
        GameScreen.drawVersionBadge(graphics2);
        graphics.drawImage(gameCanvas2.frameImage, 0, 0, 0);
        graphics.drawImage(gameCanvas2.offscreenImage, GameEngine.logoX, GameEngine.logoY, 0);
    }

    /**
     * Hit-tests the point against fixed rectangles with exclusive bounds and queues the matching
     * key press; points outside every rectangle are ignored. No two rectangles overlap, so the
     * order of the tests does not change the result. For example, (81, 200) falls in the first
     * rectangle and queues 1. 49, 51, 55 and 57 are the MIDP key codes for digits 1, 3, 7 and 9.
     */
    public final void onPointerPressed(final int n, final int n2) {
        final int n3 = n2;
        final int n4 = n;
        final GameEngine gameCanvas2 = this;
        if (n4 > 80 && n4 < 110 && n3 > 195 && n3 < 255) {
            gameCanvas2.onKeyPressed(1);
            return;
        }
        if (n4 > 20 && n4 < 80 && n3 > 250 && n3 < 280) {
            gameCanvas2.onKeyPressed(3);
            return;
        }
        if (n4 > 80 && n4 < 110 && n3 > 285 && n3 < 345) {
            gameCanvas2.onKeyPressed(2);
            return;
        }
        if (n4 > 115 && n4 < 175 && n3 > 250 && n3 < 280) {
            gameCanvas2.onKeyPressed(4);
            return;
        }
        if (n4 > 485 && n4 < 545 && n3 > 300 && n3 < 350) {
            gameCanvas2.onKeyPressed(6);
            return;
        }
        if (n4 > 520 && n4 < 605 && n3 > 205 && n3 < 295) {
            gameCanvas2.onKeyPressed(5);
            return;
        }
        if (n4 > 575 && n4 < 635 && n3 > 300 && n3 < 350) {
            gameCanvas2.onKeyPressed(7);
            return;
        }
        if (n4 > 490 && n4 < 535 && n3 > 45 && n3 < 95) {
            gameCanvas2.onKeyPressed(49);
            return;
        }
        if (n4 > 570 && n4 < 615 && n3 > 45 && n3 < 95) {
            gameCanvas2.onKeyPressed(51);
            return;
        }
        if (n4 > 490 && n4 < 535 && n3 > 125 && n3 < 175) {
            gameCanvas2.onKeyPressed(55);
            return;
        }
        if (n4 > 570 && n4 < 615 && n3 > 125 && n3 < 175) {
            gameCanvas2.onKeyPressed(57);
        }
    }

    /**
     * Uses the same rectangles as onPointerPressed, so a press and release at one spot give
     * matching codes. A release in a different rectangle queues a different key than the press.
     */
    public final void onPointerReleased(final int n, final int n2) {
        final int n3 = n2;
        final int n4 = n;
        final GameEngine gameCanvas2 = this;
        if (n4 > 80 && n4 < 110 && n3 > 195 && n3 < 255) {
            gameCanvas2.onKeyReleased(1);
            return;
        }
        if (n4 > 20 && n4 < 80 && n3 > 250 && n3 < 280) {
            gameCanvas2.onKeyReleased(3);
            return;
        }
        if (n4 > 80 && n4 < 110 && n3 > 285 && n3 < 345) {
            gameCanvas2.onKeyReleased(2);
            return;
        }
        if (n4 > 115 && n4 < 175 && n3 > 250 && n3 < 280) {
            gameCanvas2.onKeyReleased(4);
            return;
        }
        if (n4 > 485 && n4 < 545 && n3 > 300 && n3 < 350) {
            gameCanvas2.onKeyReleased(6);
            return;
        }
        if (n4 > 520 && n4 < 605 && n3 > 205 && n3 < 295) {
            gameCanvas2.onKeyReleased(5);
            return;
        }
        if (n4 > 575 && n4 < 635 && n3 > 300 && n3 < 350) {
            gameCanvas2.onKeyReleased(7);
            return;
        }
        if (n4 > 490 && n4 < 535 && n3 > 45 && n3 < 95) {
            gameCanvas2.onKeyReleased(49);
            return;
        }
        if (n4 > 570 && n4 < 615 && n3 > 45 && n3 < 95) {
            gameCanvas2.onKeyReleased(51);
            return;
        }
        if (n4 > 490 && n4 < 535 && n3 > 125 && n3 < 175) {
            gameCanvas2.onKeyReleased(55);
            return;
        }
        if (n4 > 570 && n4 < 615 && n3 > 125 && n3 < 175) {
            gameCanvas2.onKeyReleased(57);
        }
    }

    /**
     * Only queues the key; InputManager handles it when update next calls updateKeys.
     */
    public final void onKeyPressed(final int n) {
        this.keyHandler.queuePress(n);
    }

    public final void onKeyReleased(final int n) {
        this.keyHandler.queueRelease(n);
    }

    /**
     * Reads an int count, then one record per stage in a fixed order, so every read, including the
     * discarded ones, keeps the stream aligned. Semicolon-separated text fields give 2 slot types,
     * 3 reward ids and 3 reward counts. A field with fewer parts throws, and the exception
     * propagates to initGame's catch.
     */
    private void loadStageConfigs(final String s) throws IOException {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        GameEngine.stageConfigs = new StageConfig[dataInputStream.readInt()];
        for (int i = 0; i < GameEngine.stageConfigs.length; ++i) {
            GameEngine.stageConfigs[i] = new StageConfig();
            stageConfigs[i].stageId = dataInputStream.readShort();
            stageConfigs[i].timeLimit = dataInputStream.readInt();
            stageConfigs[i].originX = dataInputStream.readInt();
            stageConfigs[i].originY = dataInputStream.readInt();
            stageConfigs[i].width = dataInputStream.readInt();
            // These four values and the byte read before scriptId are read and discarded only to
            // move past their bytes.
            dataInputStream.readShort();
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readShort();
            GameEngine.stageConfigs[i].mapIndex = dataInputStream.readShort();
            GameEngine.stageConfigs[i].attackValues[0] = dataInputStream.readShort();
            GameEngine.stageConfigs[i].attackValues[1] = dataInputStream.readShort();
            GameEngine.stageConfigs[i].attackValues[2] = dataInputStream.readShort();
            GameEngine.stageConfigs[i].defenseValues[0] = dataInputStream.readShort();
            GameEngine.stageConfigs[i].defenseValues[1] = dataInputStream.readShort();
            GameEngine.stageConfigs[i].defenseValues[2] = dataInputStream.readShort();
            final String[] splitString = GraphicsUtil.splitString(dataInputStream.readUTF(), ';');
            GameEngine.stageConfigs[i].slotTypes[0] = Byte.parseByte(splitString[0]);
            GameEngine.stageConfigs[i].slotTypes[1] = Byte.parseByte(splitString[1]);
            final String[] splitString2 = GraphicsUtil.splitString(dataInputStream.readUTF(), ';');
            GameEngine.stageConfigs[i].rewardIds[0] = Byte.parseByte(splitString2[0]);
            GameEngine.stageConfigs[i].rewardIds[1] = Byte.parseByte(splitString2[1]);
            GameEngine.stageConfigs[i].rewardIds[2] = Byte.parseByte(splitString2[2]);
            final String[] splitString3 = GraphicsUtil.splitString(dataInputStream.readUTF(), ';');
            GameEngine.stageConfigs[i].rewardCounts[0] = Byte.parseByte(splitString3[0]);
            GameEngine.stageConfigs[i].rewardCounts[1] = Byte.parseByte(splitString3[1]);
            GameEngine.stageConfigs[i].rewardCounts[2] = Byte.parseByte(splitString3[2]);
            GameEngine.stageConfigs[i].goldReward = dataInputStream.readShort();
            GameEngine.stageConfigs[i].kindCode = dataInputStream.readByte();
            GameEngine.stageConfigs[i].level = dataInputStream.readByte();
            GameEngine.stageConfigs[i].speed = dataInputStream.readShort();
            dataInputStream.readByte();
            GameEngine.stageConfigs[i].scriptId = dataInputStream.readShort();
            // The step list is 'kind,duration,target,param' groups separated by ';'. For example,
            // "1,20,3,0;2,10,0,5" sizes all four step arrays to 2 and fills index 0 from the first
            // group.
            final String[] splitString4 = GraphicsUtil.splitString(dataInputStream.readUTF(), ';');
            GameEngine.stageConfigs[i].stepKinds = new byte[splitString4.length];
            GameEngine.stageConfigs[i].stepDurations = new byte[splitString4.length];
            GameEngine.stageConfigs[i].stepTargets = new byte[splitString4.length];
            GameEngine.stageConfigs[i].stepParams = new byte[splitString4.length];
            for (int j = 0; j < splitString4.length; ++j) {
                final String[] splitString5 = GraphicsUtil.splitString(splitString4[j], ',');
                GameEngine.stageConfigs[i].stepKinds[j] = Byte.parseByte(splitString5[0]);
                GameEngine.stageConfigs[i].stepDurations[j] = Byte.parseByte(splitString5[1]);
                GameEngine.stageConfigs[i].stepTargets[j] = Byte.parseByte(splitString5[2]);
                GameEngine.stageConfigs[i].stepParams[j] = Byte.parseByte(splitString5[3]);
            }
            GameEngine.stageConfigs[i].dropChance = dataInputStream.readShort();
            GameEngine.stageConfigs[i].dropRange = dataInputStream.readShort();
        }
        dataInputStream.close();
        resourceAsStream.close();
    }

    /**
     * Record layout: UTF player name, boolean true, UTF script source name, then player, script,
     * inventory, task and world data in that order, which loadGame reads back in the same order.
     * The first save adds the record that becomes id 1; later saves overwrite record 1.
     */
    public final void saveGame() {
        try {
            final RecordStore open = RecordStore.openRecordStore(new StringBuffer().append("arpg").append(this.saveSlot).toString(), true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(Game.getInstance().playerName);
            dataOutputStream.writeBoolean(true);
            dataOutputStream.writeUTF(ScriptCommands.getInstance().sourceName);
            // The in-memory header is updated here, before any subsystem data is written.
            saveNames[saveSlot] = Game.getInstance().playerName;
            saveUsed[saveSlot] = true;
            Game.player.save(dataOutputStream);
            ScriptCommands.instance.save(dataOutputStream);
            Inventory.getInstance().save(dataOutputStream);
            TaskManager.getInstance().saveProgress(dataOutputStream);
            this.gameWorld.save(dataOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (open.getNumRecords() == 0) {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                open.setRecord(1, byteArray, 0, byteArray.length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            open.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty store returns without changing anything. Otherwise the header and start script are
     * read, startGame resets the session, and each subsystem reads its part in the same order
     * saveGame wrote it.
     */
    public final void loadGame() {
        try {
            final RecordStore open = RecordStore.openRecordStore(new StringBuffer().append("arpg").append(this.saveSlot).toString(), true);
            if (open.getNumRecords() == 0) {
                open.closeRecordStore();
                return;
            }
            final byte[] record = open.getRecord(1);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            saveNames[saveSlot] = dataInputStream.readUTF();
            saveUsed[saveSlot] = dataInputStream.readBoolean();
            this.startScript = dataInputStream.readUTF();
            this.startGame();
            Game.player.load(dataInputStream);
            ScriptCommands.instance.load(dataInputStream);
            Inventory.getInstance().load(dataInputStream);
            TaskManager.getInstance().loadProgress(dataInputStream);
            this.gameWorld.load(dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
            open.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The store is opened with create set to true and closed first, so it exists and is closed
     * when deleteRecordStore runs, which MIDP requires. Afterwards the slot's in-memory header
     * goes back to the empty label and false.
     */
    public final void deleteSave() {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer().append("arpg").append(this.saveSlot).toString(), true);
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(new StringBuffer().append("arpg").append(this.saveSlot).toString());
            this.saveNames[this.saveSlot] = "无存档";
            this.saveUsed[this.saveSlot] = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases and drops the current player, if there is one; musicFile is kept, so
     * playLoopedMusic can restart the same track.
     */
    public final void stopMusic() {
        if (this.music != null) {
            this.music.release();
            this.music = null;
        }
    }

    static {
        // Runs when the class is initialized, so the constructor's save-slot read happens before
        // any initGame call. fontCharWidth is the width of one fixed sample character in the
        // default font.
        instance = new GameEngine();
        GameEngine.screenWidth = 240;
        GameEngine.screenHeight = 320;
        GameEngine.logoX = 205;
        GameEngine.logoY = 19;
        GameEngine.font = Game.defaultFont;
        GameEngine.fontHeight = GameEngine.font.getHeight();
        GameEngine.fontCharWidth = GameEngine.font.charWidth('\u946b');
    }
}
