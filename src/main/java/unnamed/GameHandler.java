package unnamed;

public class GameHandler implements CommandHandler {

    public static GameHandler instance;

    public static ScriptReader reader;
    public int mode;
    public String defaultName;

    private boolean waiting;
    public String playerName;
    public String pendingName = null;

    static Catalog context;

    public static GameHandler getInstance() {

        if (instance == null) {
            init();
        }
        return instance;
    }

    private static void init() {
        instance = new GameHandler();

        context = Constants.catalog;
        reader = ScriptReader.getInstance();
        reader.attach(getInstance());

    }

    public boolean isReady() {
        return reader.isReady();
    }

    public void sendName(String sNickName) {
        reader.setPlayerName(sNickName);
        pendingName = null;
        waiting = false;
        context.postEvent((short) 10);
    }

    public boolean isWaiting() {
        return waiting;
    }

    public boolean handleCommand(String line) {

        switch (line.charAt(0)) {

            case '\u0004':
                setName(reader.readString(line, 1));
                return false;
            case '\u0005':
                showIntro(reader.readString(line, 1));
                break;
            case '\u0006':
                pause();
                break;
            case '\u0007':
                displayMessage(reader.readString(line, 1));
                break;
            case '\b':
                positionActor(reader.readInt(line, 1), reader.readInt(line, 2), reader.readString(line, 3).toLowerCase());
                break;
            case '\t':
                printAndPlace(line);
                break;
            case '\n':
                setMapItem(reader.readInt(line, 1), reader.readInt(line, 2), reader.readString(line, 3).toLowerCase());
                break;
            case '\u000b':
                openTalk(reader.readString(line, 1).toLowerCase(), reader.readString(line, 2).toLowerCase(), 0);
                break;
            case '\f':
                setSpriteText(reader.readInt(line, 1), reader.readString(line, 2).toLowerCase());
                break;
            case '\r':
                showBanner(reader.readString(line, 1).toLowerCase(), 0);
                break;
            case '\u000e':
                removeActor(reader.readInt(line, 1));
                break;
            case '\u000f':
                setActorState(reader.readInt(line, 1), reader.readInt(line, 2));
                break;
            case '\u0010':
                setMode(reader.readInt(line, 1));
                break;
            case '\u0011':
                acceptTask(reader.readInt(line, 1));
                break;
            case '\u0012':
                setSpriteHeight(reader.readInt(line, 1), reader.readInt(line, 2));
                break;
            case '\u0013':
                turnActor(reader.readInt(line, 1), reader.readString(line, 2));
                break;
            case '\u0014':
                moveActor(reader.readInt(line, 1), reader.readString(line, 2), reader.readInt(line, 3));
                break;
            case '\u0015':
                moveCameraBy(reader.readInt(line, 1), reader.readInt(line, 2), reader.readInt(line, 3), reader.readBool(line, 4));
                break;
            case '\u0016':
                moveCameraBack(reader.readInt(line, 1), reader.readBool(line, 2));
                break;
            case '\u0017':
                setInputLocked(reader.readBool(line, 1));
                break;
            case '\u0018':
                moveCamera(reader.readInt(line, 1), reader.readInt(line, 2));
                break;
            case '\u0019':
                showMessage(reader.readString(line, 1));
                break;
            case '\u001a':
                showBanner(reader.readString(line, 1).toLowerCase(), reader.readInt(line, 2));
                break;
            case '\u001b':
                placeSprite(reader.readInt(line, 1), reader.readString(line, 2).toLowerCase(), reader.readInt(line, 3), reader.readInt(line, 4));
                break;
            case '\u001c':
                scrollMap(reader.readInt(line, 1));
                break;
            case '\u001d':
                refreshScreen();
                break;
            case '\u001e':
                openTalk(reader.readString(line, 1).toLowerCase(), reader.readString(line, 2).toLowerCase(), reader.readInt(line, 3));
                break;
            case '\u001f':
                setActorFacing(reader.readInt(line, 1), reader.readInt(line, 2));
                break;
            case ' ':
                setSpriteFrame(reader.readInt(line, 1), reader.readInt(line, 2), reader.readInt(line, 3));
                break;
            case '!':
                setCameraX(reader.readInt(line, 1));
                break;
            case '$':
                showCaption(reader.readString(line, 1).toLowerCase(), reader.readInt(line, 2));
                break;
            case '%':
                showCaption(reader.readString(line, 1).toLowerCase(), 0);
                break;
            case '&':
                saveProgress();
                break;
            case '\'':
                enableFlag(reader.readInt(line, 1), reader.readInt(line, 2));
                break;
            case '(':
                disableFlag(reader.readInt(line, 1), reader.readInt(line, 2));
                break;
            case ')':
                finishTask(reader.readInt(line, 1));
                break;
            case '*':
                pendingName = reader.readString(line, 1).toLowerCase();
                break;
            case '+':
                byte shopId = (byte) reader.readInt(line, 1);
                MainGameUi.getInstance().openShop(shopId);
                context.nextState = 17;
                break;
            case ',':
                context.postTextEvent(reader.readString(line, 1).toLowerCase());

                break;
            case '-':
                SceneMap.hero.gainExp(reader.readInt(line, 1));
                break;

            case '.':
                Inventory.getInstance().useItem(reader.readInt(line, 1));
                break;
            case '/':
                setSpriteState(line);
                break;
            case '0':
                spawnSprite(line);
                break;
            case '1':
                context.postTextEvent(Assets.defaultNames[0]);
                MainGameUi.getInstance().loadTitleImage();
                context.postEvent((short) 39);
                break;
        }
        return true;
    }

    public void setName(String res) {
        sendName(res);
    }

    public void submitPlayName() {

        if (pendingName != null) {
            setActorFacing(-1, 0);
            refreshScreen();
            sendName(pendingName);
        } else {
            System.out.println("<<<<<<<<<<<<<<<<<<<<    skipPlayName  null");
        }
    }

    private void showIntro(String sLevelName) {
        MainGameUi.getInstance().panel =
                new Message("{fc=s3;bc=0}" + MainGameUi.getInstance().tips[Utils.randomRange(0, MainGameUi.getInstance().tips.length)], Catalog.screenWidth - 30, 200, Catalog.font.getHeight() / 5, Catalog.font.getHeight(), Catalog.font);
        MainGameUi.getInstance().panel.start();
        SceneMap.getInstance().mapName = sLevelName;
        SceneMap.getInstance().reset();
    }

    private void pause() {
        QuestManager.getInstance().refreshAllQuests();
        waiting = true;
    }

    private void displayMessage(String sContent) {
        defaultName = ScriptReader.defaultName;
        context.world.loadScript(sContent);
    }

    private void positionActor(int nPosX, int nPosY, String nDir) {
        SceneMap.hero.gridX = nPosX;
        SceneMap.hero.gridY = nPosY;
        SceneMap.hero.setFacing(parseDirection(nDir));
        SceneMap.hero.locked = false;
        SceneMap.hero.hasTarget = false;
        context.world.refresh();
    }

    private void printAndPlace(String line) {
        System.out.println(line + ">>>");
        createSprite(reader.readInt(line, 1), reader.readInt(line, 2), reader.readString(line, 3).toLowerCase(), reader.readInt(line, 4), reader.readInt(line, 5), reader.readInt(line, 6));
    }

    private void spawnSprite(String line) {
        int nSpriteId = reader.readInt(line, 1);
        int nSpriteSortId = reader.readInt(line, 2);
        int nFlag = reader.readInt(line, 3);
        int nPosX = reader.readInt(line, 4);
        int nPosY = reader.readInt(line, 5);
        int nState = reader.readInt(line, 6);
        if (SceneMap.getInstance().isFlagSet(nFlag)) {
            return;
        } else {
            createSprite(nSpriteId, nSpriteSortId, "0", nPosX, nPosY, nState);
            Effect unitById = (Effect) SceneMap.getInstance().findActorById(nSpriteId);
            if (unitById != null) {
                unitById.sourceId = nFlag;
            }
        }
    }

    //精灵出现
    private void setSpriteState(String line) {
        int nSpriteId = reader.readInt(line, 1);
        createSprite(nSpriteId, reader.readInt(line, 2), reader.readString(line, 3).toLowerCase(), reader.readInt(line, 4), reader.readInt(line, 5), reader.readInt(line, 6));


        Unit unitById = SceneMap.getInstance().findActorById(nSpriteId);
        if (unitById != null) {
            unitById.facing = 1;
        }
    }

    private void createSprite(int spriteId, int sortId, String direction, int gridX, int gridY, int state) {
        try {
            SheetTemplate sp = null;
            for (int i = 0; i < Catalog.actorSpecs.length; i++) {
                if (Catalog.actorSpecs[i].sortId == sortId) {
                    sp = Catalog.actorSpecs[i];
                    break;
                }
            }
            if (sp == null) {
                throw new Exception("No Such SortID: " + sortId);
            }


            SortDef as = null;
            Unit unit = null;
            switch (sp.kind) {
                case 3:
                    for (int i = 0; i < Catalog.sortDefs.length; i++) {
                        if (Catalog.sortDefs[i].sortId == sortId) {
                            as = Catalog.sortDefs[i];
                            break;
                        }
                    }
                    if (as == null) {
                        throw new Exception("No Such SortID: " + sortId);
                    }
                    unit = new MonsterSprite(spriteId, sp, as, gridX, gridY);
                    break;
                case 11:
                    for (int i = 0; i < Catalog.sortDefs.length; i++) {
                        if (Catalog.sortDefs[i].sortId == sortId) {
                            as = Catalog.sortDefs[i];
                            break;
                        }
                    }
                    if (as == null) {
                        throw new Exception("No Such SortID: " + sortId);
                    }
                    unit = new GroupSprite(spriteId, sp, as, gridX, gridY);
                    break;
                default:
                    unit = new Effect(spriteId, sp, gridX, gridY);
                    ((Effect) unit).setLifetime((short) 1);
            }
            if (unit != null) {
                unit.setFacing(parseDirection(direction));
                context.world.addUnit(unit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改 选择 地图物品名称 此处行为，若找到，name若长于0修改名称，若等于 0，删除对象，若没找到，添加此对象
     */
    private void setMapItem(int posX, int posY, String name) {
        boolean found = false;

        if (name == null) {
            name = "";
        }

        for (int i = 0; i < SceneMap.getInstance().markers.size(); i++) {
            MapLabel item = (MapLabel) SceneMap.getInstance().markers.elementAt(i);
            if (item.tileX == posX && item.tileY == posY) {
                found = true;

                if (name.length() == 0) {
                    SceneMap.getInstance().markers.removeElementAt(i);
                } else {
                    item.text = name;
                }
                break;
            }
        }

        if (!found && name.length() > 0) {
            SceneMap.getInstance().markers.addElement(new MapLabel(posX, posY, name));
        }
    }

    public void openTalk(String sSpeakerName, String text, int delay) {
        if (sSpeakerName.trim().equals("\u8427\u6668")) {
        }
        MainGameUi.getInstance().actionTimer = 0;
        MainGameUi.getInstance().actionDelay = delay;
        MainGameUi.getInstance().speakerName = sSpeakerName;
        MainGameUi.getInstance().speechBubble = new Message(text, Catalog.screenWidth - 30, 2, Catalog.font, Catalog.font.getHeight(), null);
        reader.setState(4);
        context.postEvent((short) 16);
    }

    private void setActorFacing(int nSpriteId, int nFacing) {
        Unit unitById;
        unitById = SceneMap.getInstance().findActorById(nSpriteId);
        if (unitById != null) {
            unitById.facing = (byte) nFacing;
        }
    }

    private void setSpriteFrame(int nSpriteId, int nAniKey, int nFrameTime) {
        Unit actor = SceneMap.getInstance().findActorById(nSpriteId);
        if (actor != null) {
            actor.queuedPhase = (byte) nAniKey;
            actor.queuedPhaseWait = (byte) nFrameTime;
        } else {
            System.out.println("脚本改变精灵动作<<<<<<<<<失败");
        }
    }

    private void setCameraX(int x) {
        SceneMap.getInstance().cameraTargetX = x;
    }

    private void showCaption(String text, int time) {
        MainGameUi.getInstance().splashPanel =
                new Message(text, Catalog.screenWidth - 20, Catalog.screenHeight / 2, Catalog.font.getHeight() / 5, 0, Catalog.font);
        MainGameUi.getInstance().splashPanel.start();
        MainGameUi.getInstance().autoExitTimer = 0;
        MainGameUi.getInstance().autoExitLimit = time;
        reader.setState(4);
        context.postEvent((short) 32);
    }

    public void saveProgress() {
        context.saveGame();
        MainGameUi.getInstance().showMessage("保存成功");
    }

    private void enableFlag(int d, int p) {
        Inventory.getInstance().updateSlot(1, d, p);
    }

    private void disableFlag(int f, int g) {
        Inventory.getInstance().updateSlot(0, f, g);
    }

    private void finishTask(int codeGoal) {
        QuestManager.getInstance().onMonsterKilled((short) codeGoal);
    }

    public void setSpriteText(int nSpriteId, String nText) {
        Unit unitById = SceneMap.getInstance().findActorById(nSpriteId);
        if (unitById != null) {
            if (nText != null && nText.length() == 0) {
                nText = null;
            }
            unitById.label = nText;
        }
    }

    private void showBanner(String text, int delay) {
        MainGameUi.getInstance().panel =
                new Message(text, Catalog.screenWidth - 20, Catalog.screenHeight, Catalog.font.getHeight() / 5, 0, Catalog.font);
        MainGameUi.getInstance().panel.start();
        MainGameUi.getInstance().animWidth = 32;
        MainGameUi.getInstance().delayTimer = 0;
        MainGameUi.getInstance().delayLimit = delay;
        reader.setState(4);
        context.postEvent((short) 20);
    }

    public void scrollMap(int mode) {
        scrollMapTo(mode, 2);
    }

    private void scrollMapTo(int mode, int period) {
        SceneMap.getInstance().scrollMapTo(mode, period);
    }

    public void refreshScreen() {
        SceneMap.getInstance().updateMapLayer();
    }

    private void placeSprite(int nSpriteId, String nDirection, int nX, int nY) {
        Unit actor = SceneMap.getInstance().findActorById(nSpriteId);
        if (actor == null) {
            System.out.println("<<<<<<<<<<<<< 出错啦！！！！！");
        } else {
            actor.gridX = nX;
            actor.gridY = nY;
            actor.setFacing(parseDirection(nDirection));
        }
    }

    public void removeActor(int actorId) {
        SceneMap.getInstance().removeById(actorId);
    }

    private void setActorState(int groupId, int state) {
        SceneMap.getInstance().setActorState(groupId, state);
    }

    private void setMode(int mode) {
        this.mode = mode;
        reader.setState(4);
        context.postEvent((short) 19);
    }

    private void acceptTask(int n) {
        System.out.println("接到任务 ： " + n);
        QuestManager.getInstance().acceptQuest((short) n);
    }

    private void setSpriteHeight(int actorId, int height) {
        Unit actor = SceneMap.getInstance().findActorById(actorId);
        if (actor != null) {
            actor.height = height;
        }
    }

    private void turnActor(int nKey, String nDirection) {
        Unit actor = null;
        if (nKey == -1) {
            actor = SceneMap.hero;
        } else {
            actor = SceneMap.getInstance().findActorById(nKey);
        }

        if (actor != null) {
            actor.setFacing(parseDirection(nDirection));
        }
        return;
    }

    private void moveActor(int key, String direction, int distance) {
        SceneMap.getInstance().moveDistance = distance;
        SceneMap.getInstance().moveProgress = 0;

        Unit actor = null;
        if (key == -1) {
            actor = SceneMap.hero;
        } else {
            actor = SceneMap.getInstance().findActorById(key);
        }

        if (actor != null) {

            actor.setFacing(parseDirection(direction));
            actor.pendingPhase = 1;
            SceneMap.getInstance().scriptActor = actor;
        }

        reader.setState(4);
        context.postEvent((short) 24);

    }

    private void moveCameraBy(int offsetX, int offsetY, int speed, boolean resetProgress) {
        SceneMap.getInstance().startMove(offsetX, offsetY, speed, resetProgress);
        reader.setState(4);
        context.postEvent((short) 15);
    }

    public void moveCameraBack(int speed, boolean resetProgress) {
        SceneMap.getInstance().startSnapMove(speed, resetProgress);
        reader.setState(4);
        context.postEvent((short) 15);
    }

    private void setInputLocked(boolean b) {
        SceneMap.getInstance().inputLocked = b;
    }

    private void moveCamera(int x, int y) {
        SceneMap.getInstance().startX = SceneMap.cameraX;
        SceneMap.getInstance().startY = SceneMap.cameraY;
        SceneMap.cameraX = x;
        SceneMap.cameraY = y;
        SceneMap.getInstance().moveViewTo(x, y);
    }

    private void showMessage(String p) {
        MainGameUi.getInstance().showMessage(p);
    }

    public boolean checkReady() {
        if (reader.state != 5) {
            reader.setState(3);
            return false;
        }
        return true;
    }

    public boolean isConnected() {
        return reader.state == 5;
    }

    private byte parseDirection(String str) {
        int nDirection = 0;
        if (str.compareTo("u") == 0) {
            nDirection = 4;
        } else if (str.compareTo("r") == 0) {
            nDirection = 7;
        } else if (str.compareTo("l") == 0) {
            nDirection = 6;
        } else if (str.compareTo("d") == 0) {
            nDirection = 5;
        }
        return (byte) nDirection;
    }


}
