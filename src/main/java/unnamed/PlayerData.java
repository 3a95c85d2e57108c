/*
 * Turns script commands into game actions. accept() takes each command string from the shared
 * ScriptRunner and hands it, by its first character, to helpers that place, turn and walk actors,
 * open dialogs, popups and timed text, move the camera, and change inventory, tasks, flags and
 * effects. getInstance() builds the singleton on first use, registers it as the runner's handler
 * and loads a shared backdrop image. Helpers that must wait for the player or an animation call
 * parser.setMode(4) and then gameCore.setState with a state code, so the script waits while that
 * game state runs.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Handles script commands: accept() gets each command from the shared ScriptRunner and switches
 * on its first character.
 */
public class PlayerData implements CommandHandler {
	/**
	 * Singleton built by initialize() on the first getInstance() call.
	 */
	public static PlayerData instance;
	/**
	 * Runner that feeds commands to accept() and parses their numbered arguments.
	 */
	public static ScriptRunner parser;
	/**
	 * Set by command 6 through pauseScript() and cleared by playScript(); read through isPaused().
	 */
	private boolean paused;

	/**
	 * Read once from GameMain.view when the singleton is built; used for state switches, music,
	 * saving and the stage.
	 */
	static GameController gameCore;

	/**
	 * Script name stored by command '*' and cleared by playScript(); playPendingName() plays it
	 * only when it is set.
	 */
	public String pendingPlayerName = null;
	public String pendingText;
	/**
	 * Stored by command 16 just before the switch to state 19.
	 */
	public int mode;
	/**
	 * Holds the script that was current when command 7 last loaded a map.
	 */
	public String currentScene;

	/**
	 * Loaded once in initialize(); startDialog() shows it as the dialog backdrop only for one
	 * speaker name.
	 */
	public static Image bgImage;

	public static PlayerData getInstance() {
		if (instance == null) {
			initialize();
		}
		return instance;
	}

	private static void initialize() {
		instance = new PlayerData();
		// GameMain.view must be built before the first getInstance() call, since gameCore is not
		// read again later.
		gameCore = GameMain.view;
		parser = ScriptRunner.getInstance();
		// instance is already set above, so this getInstance() call returns it and does not run
		// initialize() again.
		parser.setHandler(getInstance());

		bgImage = GameUtil.loadImage(
				ResourceConfig.heroFace,
				(byte) 4
		);
	}

	public boolean isRunning() {
		// Advances the runner by one step and passes its result straight back.
		return parser.step();
	}

	/**
	 * Loading a script clears any pending name and the pause flag, then switches the game to state
	 * 10.
	 */
	public void playScript(String scr) {
		parser.loadScript(scr);
		pendingPlayerName = null;
		paused = false;
		gameCore.setState((short) 10);
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Codes 4 through 49 each have a case; any other code is ignored and still returns true. An
	 * empty cmd throws at charAt(0). Only command 4 returns false, because it has just loaded a
	 * new script.
	 */
	public boolean accept(String cmd) {
		char cmdType = cmd.charAt(0);
		switch (cmdType) {
			case 4:
				restartPlay(parser.getArg(cmd, 1));
				return false;

			case 5:
				showNameDialog(parser.getArg(cmd, 1));
				break;

			case 6:
				pauseScript();
				break;

			case 7:
				switchScene(parser.getArg(cmd, 1));
				break;

			// The escape characters are plain codes: '\b' is 8, '\t' 9, '\n' 10, '\013' 11, '\f'
			// 12 and '\r' 13, so the cases run on from 7 to 14.
			case '\b':
				setActorPlace(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2), parser.getArg(cmd, 3).toLowerCase());
				break;

			case '\t':
				placeActor(cmd);
				break;

			case '\n':
				setTextEntry(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2), parser.getArg(cmd, 3).toLowerCase());
				break;

			// Command 11 opens a dialog with no timer; command 30 opens the same dialog with a
			// timer taken from argument 3.
			case '\013':
				startDialog(parser.getArg(cmd, 1).toLowerCase(), parser.getArg(cmd, 2).toLowerCase(), 0);
				break;

			case '\f':
				setActorTitle(parser.getIntArg(cmd, 1), parser.getArg(cmd, 2).toLowerCase());
				break;

			// Command 13 opens a popup with duration 0; command 26 takes the duration from
			// argument 2.
			case '\r':
				showPopup(parser.getArg(cmd, 1).toLowerCase(), 0);
				break;

			case 14:
				removeActor(parser.getIntArg(cmd, 1));
				break;

			case 15:
				setEnemyLevel(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2));
				break;

			case 16:
				setTargetMode(parser.getIntArg(cmd, 1));
				break;

			case 17:
				receiveTask(parser.getIntArg(cmd, 1));
				break;

			case 18:
				setActorCooldown(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2));
				break;

			case 19:
				turnActor(parser.getIntArg(cmd, 1), parser.getArg(cmd, 2));
				break;

			case 20:
				walkActor(parser.getIntArg(cmd, 1), parser.getArg(cmd, 2), parser.getIntArg(cmd, 3));
				break;

			case 21:
				moveCameraBy(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2), parser.getIntArg(cmd, 3), parser.getBoolArg(cmd, 4));
				break;

			case 22:
				moveCameraBack(parser.getIntArg(cmd, 1), parser.getBoolArg(cmd, 2));
				break;

			case 23:
				setAutoPlay(parser.getBoolArg(cmd, 1));
				break;

			case 24:
				moveCamera(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2));
				break;

			case 25:
				showHint(parser.getArg(cmd, 1));
				break;

			case 26:
				showPopup(parser.getArg(cmd, 1).toLowerCase(), parser.getIntArg(cmd, 2));
				break;

			case 27:
				setActorXY(parser.getIntArg(cmd, 1), parser.getArg(cmd, 2).toLowerCase(), parser.getIntArg(cmd, 3), parser.getIntArg(cmd, 4));
				break;

			case 28:
				shakeMap(parser.getIntArg(cmd, 1));
				break;

			case 29:
				stopShake();
				break;

			case 30:
				startDialog(parser.getArg(cmd, 1).toLowerCase(), parser.getArg(cmd, 2).toLowerCase(), parser.getIntArg(cmd, 3));
				break;

			case 31:
				setActorDirection(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2));
				break;

			// From here the codes are printable characters: ' ' is 32, '!' 33, up to '0' 48 and
			// '1' 49.
			case ' ':
				setActorFrame(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2), parser.getIntArg(cmd, 3));
				break;

			case '!':
				setOffsetX(parser.getIntArg(cmd, 1));
				break;

			case '\"':
				setParticleMode(parser.getIntArg(cmd, 1));
				break;

			case '#':
				stopParticles();
				break;

			case '$':
				showTimedText(parser.getArg(cmd, 1).toLowerCase(), parser.getIntArg(cmd, 2));
				break;

			// Command '%' is command '$' with a duration of 0.
			case '%':
				showTimedText(parser.getArg(cmd, 1).toLowerCase(), 0);
				break;

			case '&':
				saveGame();
				break;

			case '\'':
				addEquipment(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2));
				break;

			case '(':
				addMedicine(parser.getIntArg(cmd, 1), parser.getIntArg(cmd, 2));
				break;

			case ')':
				completeTask(parser.getIntArg(cmd, 1));
				break;

			case '*':
				pendingPlayerName = parser.getArg(cmd, 1).toLowerCase();
				break;

			// This command writes state 17 into gameCore.state directly instead of calling
			// setState.
			case '+':
				byte menuMode = (byte) parser.getIntArg(cmd, 1);
				GameView.getInstance().setMenuMode(menuMode);
				gameCore.state = 17;
				break;

			case ',':
				gameCore.playMusic(parser.getArg(cmd, 1).toLowerCase());
				break;

			case '-':
				GameContext.hero.addExp(parser.getIntArg(cmd, 1));
				break;

			case '.':
				Backpack.getInstance().addGold(parser.getIntArg(cmd, 1));
				break;

			case '/':
				setActorFlag(cmd);
				break;

			case '0':
				spawnUnit(cmd);
				break;

			case '1':
				gameCore.playMusic(ResourceConfig.bgmFiles[0]);
				GameView.getInstance().loadBubble();
				gameCore.setState((short) 39);
				break;
		}

		return true;
	}

	public void restartPlay(String path) {
		playScript(path);
	}

	/**
	 * Before playing the pending script, it writes 0 to the actionFlag of the actor with id -1 if
	 * one exists and stops particles and shaking. With no pending name it only logs.
	 */
	public void playPendingName() {
		if (pendingPlayerName != null) {
			setActorDirection(-1, 0);
			stopParticles();
			stopShake();
			playScript(pendingPlayerName);
			return;
		}
		System.out.println("<<<<<<<<<<<<<<<<<<<<    skipPlayName  null");
	}

	/**
	 * The box shows a tip picked with GameUtil.randomInRange from tipTexts. The argument becomes
	 * the map name, and resetMap() runs after it is stored.
	 */
	private void showNameDialog(String title) {
		GameView.getInstance().activeDialog = new TextBox(
				"{fc=s3;bc=0}" + GameView.getInstance().tipTexts[GameUtil.randomInRange(0, GameView.getInstance().tipTexts.length)],
				GameController.screenWidth - 30, 200,
				GameController.font.getHeight() / 5,
				GameController.font.getHeight(),
				GameController.font);
		GameView.getInstance().activeDialog.center();
		GameContext.getInstance().mapName = title;
		GameContext.getInstance().resetMap();
	}

	/**
	 * Tasks are refreshed before the pause flag is raised.
	 */
	private void pauseScript() {
		TaskManager.getInstance().refreshTasks();
		paused = true;
	}

	private void switchScene(String name) {
		currentScene = ScriptRunner.currentScript;
		// Music is rewound only when a player exists; then the stage loads the named map.
		if (gameCore.music != null) {
			gameCore.music.rewind();
		}
		gameCore.stage.loadMap(name);
	}

	/**
	 * Places the hero, stops its continued walking and auto skill, then centers the stage on it.
	 */
	private void setActorPlace(int offsetX, int offsetY, String dir) {
		GameContext.hero.offsetX = offsetX;
		GameContext.hero.offsetY = offsetY;
		GameContext.hero.setDirection(parseDirection(dir));
		GameContext.hero.keepWalking = false;
		GameContext.hero.autoSkill = false;
		gameCore.stage.centerOnHero();
	}

	/**
	 * Arguments 1 to 6 are the actor id, template id, direction letter, x, y and type id, in
	 * createActor's order.
	 */
	private void placeActor(String cmd) {
		createActor(
				parser.getIntArg(cmd, 1),
				parser.getIntArg(cmd, 2),
				parser.getArg(cmd, 3).toLowerCase(),
				parser.getIntArg(cmd, 4),
				parser.getIntArg(cmd, 5),
				parser.getIntArg(cmd, 6)
		);
	}

	private void spawnUnit(String cmd) {
		int actorId = parser.getIntArg(cmd, 1);
		int sortId = parser.getIntArg(cmd, 2);
		int target = parser.getIntArg(cmd, 3);
		int x = parser.getIntArg(cmd, 4);
		int y = parser.getIntArg(cmd, 5);
		int extra = parser.getIntArg(cmd, 6);

		// The actor is created only while task flag target is unset, so once it is set a repeated
		// command adds nothing.
		if (!GameContext.getInstance().isFlagSet(target)) {
			createActor(actorId, sortId, "0", x, y, extra);
			ActorSprite spawned = (ActorSprite) GameContext.getInstance().findActor(actorId);
			if (spawned != null) {
				spawned.target = target;
			}
		}
	}

	/**
	 * Takes the same arguments as placeActor, then sets actionFlag to 1 if the new actor can be
	 * found by its id.
	 */
	private void setActorFlag(String cmd) {
		int actorId = parser.getIntArg(cmd, 1);
		createActor(actorId, parser.getIntArg(cmd, 2),
				parser.getArg(cmd, 3).toLowerCase(),
				parser.getIntArg(cmd, 4),
				parser.getIntArg(cmd, 5),
				parser.getIntArg(cmd, 6));
		Actor actor = GameContext.getInstance().findActor(actorId);
		if (actor != null) {
			actor.actionFlag = 1;
		}
	}

	/**
	 * Finds the template whose id equals sortId by a linear scan. Kind 3 builds an Enemy and kind
	 * 11 a SkillActor, each also needing a StatBlock whose power equals sortId; any other kind
	 * builds an ActorSprite. A missing template or StatBlock throws, and the catch below only
	 * prints it, so nothing is added and the script goes on.
	 */
	private void createActor(int actorId, int sortId, String direction, int x, int y, int typeId) {
		try {
			ActorTemplate template = null;

			for (int i = 0; i < GameController.actorTemplates.length; i++) {
				template = GameController.actorTemplates[i];
				if (template.id == sortId) break;
				// Clearing it on each miss means a scan with no match ends with null rather than
				// the last template.
				template = null;
			}

			if (template == null) throw new Exception("No Such SortID: " + sortId);

			Actor actor = null;
			switch (template.kind) {
				// Placing default first does not matter; Java still matches cases 3 and 11 before
				// it.
				default:
					actor = new ActorSprite(actorId, template, x, y);
					((ActorSprite) actor).enqueue((short) 1);
					break;

				case 3:
					StatBlock statBlock = null;

					for (int i = 0; i < GameController.frameInfos.length; i++) {
						if (GameController.frameInfos[i].power == sortId) {
							statBlock = GameController.frameInfos[i];
							break;
						}
					}

					if (statBlock == null) throw new Exception("No Such SortID: " + sortId);

					actor = new Enemy(actorId, template, statBlock, x, y);
					break;

				case 11:
					StatBlock stats = null;

					for (int i = 0; i < GameController.frameInfos.length; i++) {
						if (GameController.frameInfos[i].power == sortId) {
							stats = GameController.frameInfos[i];
							break;
						}
					}

					if (stats == null) throw new Exception("No Such SortID: " + sortId);

					actor = new SkillActor(actorId, template, stats, x, y);
					break;
			}

			if (actor != null) {
				// Direction strings are mapped by parseDirection(); spawnUnit passes "0", which
				// maps to 0.
				actor.setDirection(parseDirection(direction));
				gameCore.stage.addSprite(actor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Entries are keyed by (tileX, tileY). Null or empty text removes a matching entry; other
	 * text relabels it or appends a new one. For example, (3, 1, "") removes entry 3/1, and (3, 1,
	 * "x") adds it if it is absent.
	 */
	private void setTextEntry(int tileX, int tileY, String text) {
		int found = 0;
		// Null text is treated as empty, so it removes a matching entry and never adds one.
		if (text == null) text = "";

		int j = 0;
		while (j < GameContext.getInstance().labels.size()) {
			MapSign sign = (MapSign) GameContext.getInstance().labels.elementAt(j);

			if (sign.tileX == tileX && sign.tileY == tileY) {
				found = 1;
				if (text.length() == 0) {
					GameContext.getInstance().labels.removeElementAt(j);
				} else {
					sign.label = text;
				}
				// Only the first entry at these coordinates is changed or removed; any later
				// duplicates are left as they are.
				break;
			}

			j++;
		}

		if ((found == 0) && (text.length() > 0))
			GameContext.getInstance().labels.addElement(new MapSign(tileX, tileY, text));
	}

	/**
	 * The backdrop is set only for one speaker and never cleared here, so other speakers keep the
	 * one set before. timer becomes dialogDuration, and the script waits in state 16.
	 */
	public void startDialog(String title, String content, int timer) {
		if (title.trim().equals("萧晨")) {
			GameView.getInstance().dialogBackdrop = bgImage;
		}
		GameView.getInstance().dialogTimer = 0;
		GameView.getInstance().dialogDuration = timer;
		GameView.getInstance().speakerName = title;
		GameView.getInstance().dialog = new TextBox(
				content,
				GameController.screenWidth - 30,
				2,
				GameController.font,
				GameController.font.getHeight(),
				null);
		parser.setMode(4);
		gameCore.setState((short) 16);
	}

	/**
	 * Despite the name, the value goes into actionFlag of the matching actor; with no match
	 * nothing happens.
	 */
	private void setActorDirection(int actorID, int direction) {
		Actor actor = GameContext.getInstance().findActor(actorID);
		if (actor != null) {
			actor.actionFlag = (byte) direction;
		}
	}

	/**
	 * action goes to pendingAction and flag to queuedAction; a missing actor is only logged.
	 */
	private void setActorFrame(int actorID, int action, int flag) {
		Actor actor = GameContext.getInstance().findActor(actorID);
		if (actor != null) {
			actor.pendingAction = (byte) action;
			actor.queuedAction = (byte) flag;
		} else {
			System.out.println("脚本改变精灵动作<<<<<<<<<失败");
		}
	}

	private void setOffsetX(int offsetX) {
		// The script value is stored as the selected index.
		GameContext.getInstance().selectedIndex = offsetX;
	}

	private void setParticleMode(int mode) {
		GameContext.getInstance().effectType = mode;
	}

	private void stopParticles() {
		// -1 is the value that marks no particle effect.
		GameContext.getInstance().effectType = -1;
	}


	/**
	 * Shows a centered box, restarts the idle count and waits in state 32 for the given seconds;
	 * commands '$' and '%' both lead here.
	 */
	private void showTimedText(String text, int seconds) {
		GameView.getInstance().loadingBar = new TextBox(
				text, GameController.screenWidth - 20,
				GameController.screenHeight / 2,
				GameController.font.getHeight() / 5,
				0,
				GameController.font);
		GameView.getInstance().loadingBar.center();
		GameView.getInstance().idleElapsed = 0;
		GameView.getInstance().idleTimer = seconds;
		parser.setMode(4);

		gameCore.setState((short) 32);
	}

	public void saveGame() {
		// The success message is shown after gameCore.saveGame() returns, whatever the save did.
		gameCore.saveGame();
		GameView.getInstance().showWarning("保存成功");
	}

	private void addEquipment(int id, int count) {
		// Category 1 is used for equipment here and category 0 for medicine below.
		Backpack.getInstance().addItem(1, id, count);
	}

	private void addMedicine(int id, int count) {
		Backpack.getInstance().addItem(0, id, count);
	}

	private void completeTask(int taskId) {
		TaskManager.getInstance().completeTask((short) taskId);
	}

	public void setActorTitle(int index, String text) {
		Actor actor = GameContext.getInstance().findActor(index);
		if (actor != null) {
			// An empty title is turned into null, so the actor's label is cleared rather than set
			// to "".
			if ((text != null) && (text.length() == 0)) {
				text = null;
			}
			actor.label = text;
		}
	}

	/**
	 * Restarts the popup timer, sets pageX to 32 and waits in state 20; a duration of 0 comes from
	 * command 13.
	 */
	private void showPopup(String text, int seconds) {
		GameView.getInstance().activeDialog = new TextBox(
				text, GameController.screenWidth - 20,
				GameController.screenHeight, GameController.font.getHeight() / 5,
				0, GameController.font);
		GameView.getInstance().activeDialog.center();
		GameView.getInstance().pageX = 32;
		GameView.getInstance().popupTimer = 0;
		GameView.getInstance().popupDuration = seconds;
		parser.setMode(4);

		gameCore.setState((short) 20);
	}

	public void shakeMap(int time) {
		// Script shakes always use an amount of 2; only the time comes from the command.
		startShake(time, 2);
	}

	private void startShake(int time, int amount) {
		GameContext.getInstance().shakeMap(time, amount);
	}

	public void stopShake() {
		GameContext.getInstance().stopShake();
	}

	/**
	 * A missing actor is only logged; otherwise offsets and direction are set together.
	 */
	private void setActorXY(int actorID, String direction, int offsetX, int offsetY) {
		Actor actor = GameContext.getInstance().findActor(actorID);
		if (actor == null) {
			System.out.println("<<<<<<<<<<<<< 出错啦！！！！！");
		} else {
			actor.offsetX = offsetX;
			actor.offsetY = offsetY;
			actor.setDirection(this.parseDirection(direction));
		}
	}

	public void removeActor(int index) {
		GameContext.getInstance().removeSprite(index);
	}

	private void setEnemyLevel(int templateId, int level) {
		GameContext.getInstance().setEnemyLevel(templateId, level);
	}

	/**
	 * Stores the mode and waits in state 19.
	 */
	private void setTargetMode(int mode) {
		this.mode = mode;
		parser.setMode(4);
		gameCore.setState((short) 19);
	}

	private void receiveTask(int task) {
		System.out.println("接到任务 ： " + task);
		TaskManager.getInstance().acceptTask((short) task);
	}

	private void setActorCooldown(int actorId, int cooldown) {
		Actor actor = GameContext.getInstance().findActor(actorId);
		if (actor != null) {
			actor.cooldown = cooldown;
		}
	}

	private void turnActor(int actorId, String direction) {
		Actor actor;
		// An id of -1 picks the hero instead of a map actor.
		if (actorId == -1) {
			actor = GameContext.hero;
		} else {
			actor = GameContext.getInstance().findActor(actorId);
		}
		if (actor != null) {
			actor.setDirection(parseDirection(direction));
		}
	}

	private void walkActor(int actorID, String direction, int distance) {
		Actor actor;
		// The walk distance is reset even when no actor is found, and the state still switches to
		// 24.
		GameContext.getInstance().moveDistance = distance;
		GameContext.getInstance().moveProgress = 0;
		if (actorID == -1) {
			actor = GameContext.hero;
		} else {
			actor = GameContext.getInstance().findActor(actorID);
		}
		if (actor != null) {
			actor.setDirection(parseDirection(direction));
			actor.mode = 1;
			GameContext.getInstance().scriptNpc = actor;
		}

		parser.setMode(4);
		gameCore.setState((short) 24);
	}

	/**
	 * Both camera moves wait in state 15; this one moves by a delta, moveCameraBack returns
	 * through startMoveTo.
	 */
	private void moveCameraBy(int deltaX, int deltaY, int speed, boolean resetOrigin) {
		GameContext.getInstance().startMove(deltaX, deltaY, speed, resetOrigin);
		parser.setMode(4);
		gameCore.setState((short) 15);
	}

	public void moveCameraBack(int speed, boolean resetOrigin) {
		GameContext.getInstance().startMoveTo(speed, resetOrigin);
		parser.setMode(4);
		gameCore.setState((short) 15);
	}

	private void setAutoPlay(boolean enabled) {
		// The script flag is written into the context's locked field.
		GameContext.getInstance().locked = enabled;
	}

	/**
	 * The old camera position is kept in startX and startY before the new one is written and
	 * applied.
	 */
	private void moveCamera(int offsetX, int offsetY) {
		GameContext.getInstance().startX = GameContext.cameraX;
		GameContext.getInstance().startY = GameContext.cameraY;

		GameContext.cameraX = offsetX;
		GameContext.cameraY = offsetY;

		GameContext.getInstance().setCamera(offsetX, offsetY);
	}

	private void showHint(String text) {
		GameView.getInstance().showWarning(text);
	}

	/**
	 * When the runner is not in state 5 it is set to mode 3 and false is returned; isInputReady()
	 * makes the same test with no side effect.
	 */
	public boolean checkState() {
		if (parser.state != 5) {
			parser.setMode(3);
			return false;
		}

		return true;
	}

	public boolean isInputReady() {
		return parser.state == 5;
	}

	/**
	 * Only the exact lowercase letters match: "u" gives 4, "d" 5, "l" 6, "r" 7. Anything else,
	 * such as "0" or "U", gives 0. turnActor and walkActor pass their argument without lowercasing
	 * it.
	 */
	private byte parseDirection(String dir) {
		int direction = 0;
		if (dir.compareTo("u") == 0) {
			direction = 4;
		} else if (dir.compareTo("r") == 0) {
			direction = 7;
		} else if (dir.compareTo("l") == 0) {
			direction = 6;
		} else if (dir.compareTo("d") == 0) {
			direction = 5;
		}
		return (byte) direction;
	}
}
