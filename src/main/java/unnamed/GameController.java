/*
 * Drives a numbered game state machine: update advances logic and render draws the screen, both
 * switching on the same short state codes, while pointer and key callbacks pass raw input to
 * GameInput. initialize must run before the first update or render, because it fetches the shared
 * singletons and loads the actor and stat tables into static arrays. Save slots are record stores
 * named "arpg" plus the slot number. The constructor reads each slot's header into saveNames and
 * slotHasSave, and saveGame and loadGame write and read the full state through one data stream in
 * a fixed order. Music is a single MusicPlayer that is replaced whenever a track starts.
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

public class GameController {

	/**
	 * These are defaults only; initialize overwrites both with the real canvas size, and every
	 * full-screen fill and centering calculation reads them.
	 */
	public static int screenWidth = 569, screenHeight = 320;
	/** 游戏状态 */
	public short state, previousState;
	/** 玩家数据 */
	public PlayerData playerData;
	/** 游戏绘图管理器 */
	public GameView scene;
	/** 游戏舞台 */
	public GameContext stage;
	/** 输入管理器 */
	public GameInput input;

	public TaskManager tasks;

	public Backpack backpack;
	public static boolean loaded = false;
	/** 角色模板 */
	public static ActorTemplate[] actorTemplates;
	/**
	 * Filled by loadFrameInfos with one StatBlock per record of the enemy data resource.
	 */
	public static StatBlock[] frameInfos;
	/** 字体 */
	public static Font font = GameContext.font;
	/** 字体高度 */
	public static int fontHeight = font.getHeight();
	/** 汉字宽度 */
	public static int wideCharWidth = font.charWidth('\u946b');
	public Image background;
	/** 控制器实例 */
	public static final GameController instance = new GameController();
	/** 主角索引 */
	private int actorIndex = 0x17;
	/** 播放器 */
	public MusicPlayer music;
	public String musicFile;
	/**
	 * saveNames and slotHasSave are parallel arrays indexed by slot 0 to 2, and saveSlot must stay
	 * in that range.
	 */
	public String[] saveNames = { "无存档", "无存档", "无存档" };
	public boolean[] slotHasSave = { false, false, false };

	public byte saveSlot = 0;

	/**
	 * Reset to 0 whenever setState enters state 9.
	 */
	public byte stateTimer = 0;

	public final String startScript = "start.s";

	/**
	 * The script that startGame plays. loadGame replaces it with the scene name stored in the
	 * save.
	 */
	public String scriptName = startScript;
	/** 初始化动画 */
	private Sprite logoAnimation;

	public static GameController getInstance() {
		return instance;
	}

	public GameController() {
		for (int i = 0; i < saveNames.length; i++) {
			loadSave(i);
		}
	}

	/** 加载存档 */
	private void loadSave(int id) {
		try {
			// The store is opened with create set to true, so a missing slot is created empty and
			// returns early below, keeping the "no save" defaults.
			RecordStore rs = RecordStore.openRecordStore("arpg" + id, true);
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
				return;
			}
			GameUtil.reset();
			byte[] buffer;
			// Record 1 holds the whole save. Only its header is read here (the map name, then the
			// has-save flag), and the rest is ignored.
			buffer = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bais);
			saveNames[id] = dis.readUTF();
			slotHasSave[id] = dis.readBoolean();
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/** 播放音乐 */
	public void playMusic(String fileName) {
		musicFile = fileName;
		playLoopedMusic();
	}

	/** 循环播放音乐 */
	public void playLoopedMusic() {
		// When music is disabled, nothing changes and any existing player is left as it is.
		if (MusicPlayer.enabled) {
			if (music != null) {
				music.close();
				music = null;
			}
			// A loop count of -1 makes the MMAPI player repeat indefinitely. Any previous player
			// is closed first so only one is alive.
			music = new MusicPlayer(this.musicFile, -1);
			music.start();
		}
	}

	/** 播放音乐 */
	public void playMusicOnce() {
		if (MusicPlayer.enabled) {
			if (music != null) {
				music.close();
				music = null;
			}
			// A loop count of 1 plays the track a single time.
			music = new MusicPlayer(this.musicFile, 1);
			music.start();
		}
	}

	public void initialize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		playerData = PlayerData.getInstance();
		input = GameInput.getInstance();
		scene = GameView.getInstance();
		scene.loadIconImages();
		stage = GameContext.getInstance();
		tasks = TaskManager.getInstance();
		backpack = Backpack.getInstance();
		// This fills the static actorTemplates and frameInfos from resources before the view lays
		// out its images.
		this.loadResources();
		background = GameUtil.loadImage(
				ResourceConfig.imageNames[5],
				(byte) 4);
		scene.panelImage = GameUtil.loadImage(
				ResourceConfig.imageNames[6],
				(byte) 4);
		scene.initLayout();
		scene.loadEquipIcons();
		musicFile = ResourceConfig.bgmFiles[0];
		ClipState.setClip(0, 0, screenWidth, screenHeight);
		// State 0 makes the next update load images and set up the logo screen.
		this.setState((short) 0);
	}

	private void loadResources() {
		try {
			this.loadActorTemplates(ResourceConfig.npcData);
			this.loadFrameInfos(ResourceConfig.enemyData);
		} catch (Exception ex) {
			// A failure is only printed, so the tables may stay null or be partly filled.
			ex.printStackTrace();
		}
	}

	/** 设置游戏状态 */
	public void setState(short mode) {
		// previousState is recorded even when mode equals the current state.
		previousState = state;
		state = mode;
		switch (state) {
		// State 9 is the only state with an entry action.
		case 9:
			stateTimer = 0;
			break;
		}
	}

	/** 初始界面 */
	private void initLogoScreen() {
		/* 初始化精灵演示对象 */
		if (logoAnimation == null) {
			// The sprite is built once and reused until render state 40 releases it.
			logoAnimation = new Sprite("logo", new String[] { "logo_bg",
					"logo_3", "logo_2", "logo_4" });
		}
		musicFile = "mobile.mid";
		// The state is assigned directly rather than through setState, so previousState is not
		// updated. The logo track is stored here but not started.
		state = 5;
	}

	/**
	 * Returns true while the player data runs a script. In that case the input queue is not
	 * flushed and no state logic runs for this frame.
	 */
	public boolean update() {
		// Particles advance every frame, even while a script runs.
		this.stage.updateParticles();
		if (this.isScriptRunning())
			return true;
		// Queued input is flushed only when no script is running.
		this.input.flushQueue();
		scene.clearTouchedComponent();
		switch (state) {
		case 0:
			this.scene.loadImages();
			// initLogoScreen moves to state 5, so this branch runs once.
			this.initLogoScreen();
			break;
		case 10:
			if (this.playerData.isPaused()) {
				this.setState((short) 14);
			}
			break;
		case 14:
			if (playerData.isInputReady()) {
				stage.updateAll();
			} else {
				stage.updateSprites();
			}
			break;
		case 15:
			// updateMove returns true when the movement is finished. Player state is then
			// rechecked and play resumes in state 14.
			if (GameContext.getInstance().updateMove()) {
				playerData.checkState();
				this.setState((short) 14);
			}
			break;
		case 16:
			stage.updateSprites();
			scene.tickDialog();
			break;
		case 17:
		case 22:
			stage.updateSprites();
			scene.scrollTooltip();
			break;
		case 19:
			stage.updateSprites();
			if (playerData.mode > 0) {
				// This counts mode down by interval/8 per frame using integer division. For
				// example, an interval of 80 subtracts 10 per frame, so a mode of 30 returns to
				// state 14 on the fourth frame.
				playerData.mode -= GameMain.interval / 0x08;
			} else {
				playerData.checkState();
				this.setState((short) 14);
			}
			break;
		case 20:
			stage.updateSprites();
			scene.tickPopup();
			break;
		case 24:
			if (GameContext.getInstance().updateScriptMove()) {
				playerData.checkState();
				this.setState((short) 14);
			}
			break;
		case 32:
			stage.updateSprites();
			scene.tickPlayerTimer();
			break;
		case 33:
			// While in this state, render paints a plain black screen.
			startGame();
			break;
		case 40:
			scene.releaseSoundPrompt();
			break;
		}
		return false;
	}

	/** 开始游戏 */
	private void startGame() {
		if (music != null) {
			// Puts the current track back to its start without closing it.
			music.rewind();
		}
		if (GameContext.hero == null) {
			// On the first start, the hero is built from template actorIndex at position (0x64,
			// 0x64), which is (100, 100).
			GameContext.hero = new Hero(
					GameController.actorTemplates[actorIndex], 0x64, 0x64);
		} else {
			GameContext.hero.resetState();
			GameView.getInstance().resetState();
		}
		// The script runner, the map and the dialog image are reset before the script plays, so it
		// starts from a clean scene.
		ScriptRunner.getInstance().reset();
		this.stage.resetMap();
		scene.releaseDialogImage();
		playerData.playScript(scriptName);
	}

	public boolean isScriptRunning() {
		return playerData.isRunning();
	}

	public void pause() {

	}

	private void drawExitConfirm(Graphics g) {
		String[] tip = { "你确定访问游戏频道", "并退出游戏吗？" };
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		for (int k = 0; k < tip.length; k++) {
			// The block is centered vertically. For example, with 2 lines, a fontHeight of 20 and
			// a height of 320, the first y is (320-20)/2 - 1*20 = 130, and the second is 150.
			g.drawString(tip[k], (screenWidth - font.stringWidth(tip[k])) / 2,
					(screenHeight - fontHeight) / 2 - (tip.length / 2)
							* fontHeight + k * fontHeight, 0);
		}
		// These are the softkey labels: one at the bottom-left corner, and one at the
		// bottom-right, offset by one wide-character width.
		g.drawString("是", 0, screenHeight - fontHeight, 0);
		g.drawString("否", screenWidth - wideCharWidth, screenHeight
				- fontHeight, 0);
	}

	private void drawPromoScreen(Graphics g) {
		String[] tip = { "更多精彩游戏", "尽在游戏频道", "portal.example" };
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		for (int k = 0; k < tip.length; k++) {
			g.drawString(tip[k], (screenWidth - font.stringWidth(tip[k])) / 2,
					(screenHeight - fontHeight) / 2 - (tip.length / 2)
							* fontHeight + k * fontHeight, 0);
		}
		g.drawString("确定", 0, screenHeight - fontHeight, 0);
		// This label has two characters, so it is right-aligned with stringWidth rather than
		// wideCharWidth.
		g.drawString("退出", screenWidth - font.stringWidth("退出"), screenHeight
				- fontHeight, 0);
	}

	public void render(Graphics g) {
		// The font is set on every frame, so width measurements match what is drawn.
		g.setFont(font);
		switch (state) {
		case 1:
			scene.drawHelpScreen(g);
			break;
		case 2:
			scene.drawAboutScreen(g);
			break;
		case 3:
			scene.drawMusicScreen(g);
			break;
		case 5:
			scene.drawSoundPrompt(g);
			break;
		case 6:
			scene.drawTitleMenu(g);
			scene.drawTouchControls(g);
			break;
		case 9:
			scene.drawContinueScreen(g);
			break;
		case 10:
			scene.drawLoadProgress(g);
			stage.drawParticles(g);
			break;
		case 37:
			scene.drawQuitPrompt(g);
			break;
		case 14:
			this.stage.drawStage(g);
			// The HUD, touch controls and menu button are drawn only when the player can give
			// input.
			if (playerData.isInputReady()) {
				scene.drawStatBars(g);
				scene.drawTouchControls(g);
				scene.drawSkillButtons(g);
				scene.drawButton("菜单", g);
			}
			break;
		case 15:
			this.stage.drawStage(g);
			break;
		case 16:
			this.stage.drawStage(g);
			scene.drawDialog(g);
			break;
		case 17:
			this.stage.drawStage(g);
			scene.drawShop(g);
			scene.drawTip(g);
			break;
		case 19:
			this.stage.drawStage(g);
			break;
		case 20:
			this.stage.drawStage(g);
			scene.drawSlidingPanel(g);
			break;
		case 24:
			this.stage.drawStage(g);
			break;
		case 22:
			this.stage.drawStage(g);
			scene.drawMenu(g);
			scene.drawMessageBox(g);
			scene.drawTip(g);
			scene.drawButton("确定", g);
			scene.drawButton("取消", g);
			break;
		case 38:
			this.stage.drawStage(g);
			scene.drawDeathScreen(g);
			break;
		case 32:
			scene.drawLoadingScreen(g);
			break;
		case 35:
			scene.drawNewGameScreen(g);
			break;
		case 33:
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			break;
		case 39:
			String tip = "按任意键返回主菜单";
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0x00FFFF);
			// Centering assumes every character in the tip is wide and has the same width.
			g.drawString(tip, (screenWidth - tip.length() * wideCharWidth) / 2,
					(screenHeight - fontHeight) / 2, 0);
			break;
		case 40:
			// 加载完全屏logo图片
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// The logo is centered using the size of the sheet's first frame.
			int rgn_x = (screenWidth - logoAnimation.sheet.frames[0].listC.width), rgn_y = (screenHeight - logoAnimation.sheet.frames[0].listC.height);
			// playOnce returns false once the animation has finished. The game then starts the
			// title music, enters state 6 and frees the sprite.
			if (!logoAnimation.playOnce(g, rgn_x / 2, rgn_y / 2)) {
				musicFile = ResourceConfig.bgmFiles[0];
				this.playLoopedMusic();
				this.setState((short) 6);
				logoAnimation.release();
				logoAnimation = null;
			}
			break;
		case 41:
			this.drawExitConfirm(g);
			// Returning here skips the tip and skip-hint overlays drawn after the switch.
			return;
		case 42:
			this.drawPromoScreen(g);
			break;
		}
		// These overlays are drawn over every state except 41.
		scene.drawTip(g);
		scene.drawSkipHint(g);
	}

	public void onPointerPressed(int x, int y) {
		this.input.onTouchDown(x, y);
		// The touched component is hit-tested at press time, and update clears it on its next
		// non-script frame.
		scene.touchedComponent = GameView.rootContainer.findChildAt(x, y);
	}

	public void onPointerReleased(int x, int y) {
		this.input.onTouchUp(x, y);
	}

	public void onPointerDragged(int x, int y) {
	}

	public void onKeyPressed(int key) {
		this.input.queueKeyPress(key);
	}

	public void onKeyReleased(int key) {
		this.input.queueKeyRelease(key);
	}

	private void loadActorTemplates(String name) throws IOException {
		// 打开数据文件
		DataInputStream dis = new DataInputStream(this.getClass()
				.getResourceAsStream(name));
		// 读取数据条目数
		int count = dis.readInt();
		actorTemplates = new ActorTemplate[count];
		for (int j = 0; j < count; j++) {
			// 实例化ActorTemplate对象
			actorTemplates[j] = new ActorTemplate();
			actorTemplates[j].id = dis.readShort();
			actorTemplates[j].title = dis.readUTF();
			actorTemplates[j].body = dis.readUTF();
			actorTemplates[j].options = GameUtil.split(dis.readUTF(), ';');
			actorTemplates[j].kind = dis.readByte();
		}
		dis.close();
	}

	private void loadFrameInfos(String name) throws IOException {
		InputStream resourceAsStream = this.getClass().getResourceAsStream(name);
		DataInputStream dis = new DataInputStream(resourceAsStream);
		int count = dis.readInt();
		frameInfos = new StatBlock[count];
		for (int j = 0; j < count; j++) {
			frameInfos[j] = new StatBlock();
			frameInfos[j].power = dis.readShort();
			frameInfos[j].hitPoints = dis.readInt();
			frameInfos[j].attack = dis.readInt();
			frameInfos[j].defense = dis.readInt();
			frameInfos[j].speed = dis.readInt();
			frameInfos[j].durability = dis.readShort();
			frameInfos[j].type = dis.readByte();
			frameInfos[j].quality = dis.readByte();
			frameInfos[j].price = dis.readShort();
			frameInfos[j].cooldown = dis.readShort();

			// These arrays are not allocated here, so StatBlock must already provide at least
			// three slots in each.
			frameInfos[j].requirements[0] = dis.readShort();
			frameInfos[j].requirements[1] = dis.readShort();
			frameInfos[j].requirements[2] = dis.readShort();

			frameInfos[j].bonuses[0] = dis.readShort();
			frameInfos[j].bonuses[1] = dis.readShort();
			frameInfos[j].bonuses[2] = dis.readShort();

			// A string such as "3;5" gives levels {3, 5}. A value outside -128..127 makes
			// Byte.parseByte throw, and the exception leaves the loader.
			String[] level = GameUtil.split(dis.readUTF(), ';');
			frameInfos[j].levels[0] = Byte.parseByte(level[0]);
			frameInfos[j].levels[1] = Byte.parseByte(level[1]);

			String[] counts = GameUtil.split(dis.readUTF(), ';');
			frameInfos[j].counts[0] = Byte.parseByte(counts[0]);
			frameInfos[j].counts[1] = Byte.parseByte(counts[1]);
			frameInfos[j].counts[2] = Byte.parseByte(counts[2]);

			String[] ranks = GameUtil.split(dis.readUTF(), ';');
			frameInfos[j].ranks[0] = Byte.parseByte(ranks[0]);
			frameInfos[j].ranks[1] = Byte.parseByte(ranks[1]);
			frameInfos[j].ranks[2] = Byte.parseByte(ranks[2]);

			frameInfos[j].key = dis.readShort();
			frameInfos[j].category = dis.readByte();
			frameInfos[j].rarity = dis.readByte();
			frameInfos[j].range = dis.readShort();
			frameInfos[j].tier = dis.readByte();
			frameInfos[j].cost = dis.readShort();
			// Each ';' entry holds four ',' bytes. For example, "1,2,0,5;3,1,1,0" gives iconIds
			// {1,3}, extra {2,1}, flags {0,1} and data {5,0}.
			String[] reward = GameUtil.split(dis.readUTF(), ';');
			frameInfos[j].iconIds = new byte[reward.length];
			frameInfos[j].extra = new byte[reward.length];
			frameInfos[j].flags = new byte[reward.length];
			frameInfos[j].data = new byte[reward.length];
			for (int k = 0; k < reward.length; k++) {
				String[] fields = GameUtil.split(reward[k], ',');
				frameInfos[j].iconIds[k] = Byte.parseByte(fields[0]);
				frameInfos[j].extra[k] = Byte.parseByte(fields[1]);
				frameInfos[j].flags[k] = Byte.parseByte(fields[2]);
				frameInfos[j].data[k] = Byte.parseByte(fields[3]);
			}
			frameInfos[j].weight = dis.readShort();
			frameInfos[j].height = dis.readShort();
		}
		dis.close();
		resourceAsStream.close();
	}

	/** 保存游戏 */
	public void saveGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("arpg" + saveSlot,
					true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// The layout is the map name, true, the current scene, then the hero, the parser, the
			// backpack, the tasks and the stage. loadGame must read the fields in exactly this
			// order.
			dos.writeUTF(GameContext.getInstance().mapName);
			dos.writeBoolean(true);

			dos.writeUTF(PlayerData.getInstance().currentScene);
			// The in-memory slot labels are updated before the record is written.
			saveNames[saveSlot] = GameContext.getInstance().mapName;

			slotHasSave[saveSlot] = true;

			GameContext.hero.save(dos);
			PlayerData.parser.save(dos);
			Backpack.getInstance().save(dos);
			TaskManager.getInstance().save(dos);
			stage.save(dos);
			byte[] buffer = baos.toByteArray();
			// The first save adds record 1 to the empty store. Later saves overwrite that record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(buffer, 0, buffer.length);
			} else {
				rs.setRecord(1, buffer, 0, buffer.length);
			}
			dos.close();
			baos.close();
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 加载游戏 */
	public void loadGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("arpg" + saveSlot,
					true);
			// Closes the store and returns when the slot has no record.
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return;
			}
			byte[] buffer = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bais);
			saveNames[saveSlot] = dis.readUTF();
			slotHasSave[saveSlot] = dis.readBoolean();

			// The saved scene becomes scriptName, so startGame replays it.
			this.scriptName = dis.readUTF();

			// startGame resets the hero and the stage before the remaining data is read into them.
			// Calling it later would wipe the loaded state.
			this.startGame();

			GameContext.hero.load(dis);
			PlayerData.parser.restore(dis);
			Backpack.getInstance().load(dis);
			TaskManager.getInstance().load(dis);
			stage.load(dis);
			dis.close();
			bais.close();
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Used to clear a save.
	public void deleteSave() {
		try {
			// The store is opened with create set to true so that it exists, then closed, because
			// MIDP refuses to delete a store that is missing or still open.
			RecordStore erase = RecordStore.openRecordStore("arpg" + saveSlot,
					true);
			erase.closeRecordStore();
			RecordStore.deleteRecordStore("arpg" + saveSlot);
			// Only the in-memory labels revert to the "no save" defaults.
			saveNames[saveSlot] = "无存档";
			slotHasSave[saveSlot] = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 停止音乐 */
	public void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}
}
