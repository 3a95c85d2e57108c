package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 控制脚本命令如何修改 GameCanvas 状态的共享句柄。
 */
public final class ScriptCommands implements CommandHandler
{
    public boolean waiting;
    public String tag = null;
    public String currentText;
    public static CommandReader reader;
    private static GameCanvas game;
    private static ScriptCommands instance;

    public String sourceName;
    public int mode;

    public static ScriptCommands getInstance()
    {
        if (instance == null)
        {
            instance = new ScriptCommands();
            game = GameRegistry.canvas;
            (reader = CommandReader.getInstance()).setHandler(getInstance());

            image = MathUtil.loadImage(Resources.bubblePath, (byte)4);
        }

        return instance;
    }

    public final void onTextReceived(String text)
    {
        reader.setText(text);
        this.tag = null;
        this.waiting = false;
        game.setState((short)10);
    }

    // The first character of a line selects the command; its fields are read by index.
    public final boolean execute(String line)
    {
        switch (line.charAt(0))
        {
            case '\u0004':
            {
                String text = ScriptCommands.reader.readString(line, 1);
                onTextReceived(text);
                return false;
            }
            case '\u0005':
            {
                String target = ScriptCommands.reader.readString(line, 1);
                UiState.getInstance().activeDialog = new TextBox("{fc=s3;bc=0}"
                        + UiState.getInstance().tips[MathUtil.random(0, UiState.getInstance().tips.length)],
                        GameCanvas.screenWidth - 30, 200, GameCanvas.font.getHeight() / 5,
                        GameCanvas.font.getHeight(), GameCanvas.font);
                UiState.getInstance().activeDialog.layout();
                GameState.getInstance().loadingTarget = target;
                GameState.getInstance().beginLoading();
                break;
            }
            case '\u0006':
            {
                Scheduler.getInstance().suspend();
                this.waiting = true;
                break;
            }
            case '\u0007':
            {
                String str3 = ScriptCommands.reader.readString(line, 1);
                this.sourceName = CommandReader.lastSource;
                if (game.music != null)
                {
                    game.music.close();
                }
                game.gameWorld.loadMap(str3);
                break;
            }
            case '\b':
            {
                int animId = ScriptCommands.reader.readInt(line, 1);
                int animDelay = ScriptCommands.reader.readInt(line, 2);
                String direction = ScriptCommands.reader.readString(line, 3).toLowerCase();
                GameState.player.animId = animId;
                GameState.player.animDelay = animDelay;
                GameState.player.queueDirection(ScriptCommands.parseDirection(direction));
                GameState.player.hidden = false;
                GameState.player.frozen = false;
                game.gameWorld.reset();
                break;
            }
            case '\t':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                int sortId = ScriptCommands.reader.readInt(line, 2);
                String direction = ScriptCommands.reader.readString(line, 3).toLowerCase();
                int x = ScriptCommands.reader.readInt(line, 4);
                int y = ScriptCommands.reader.readInt(line, 5);
                ScriptCommands.reader.readInt(line, 6);
                this.createObject(id, sortId, direction, x, y);
                break;
            }
            case '\n':
                setNote(ScriptCommands.reader.readInt(line, 1), ScriptCommands.reader.readInt(line, 2),
                        ScriptCommands.reader.readString(line, 3).toLowerCase());
                break;
            case '\u000b':
                showMessage(ScriptCommands.reader.readString(line, 1).toLowerCase(),
                        ScriptCommands.reader.readString(line, 2).toLowerCase(), 0);
                break;
            case '\f':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                String label = ScriptCommands.reader.readString(line, 2).toLowerCase();
                Sprite sprite;
                if ((sprite = GameState.getInstance().findSprite(id)) != null)
                {
                    if (label != null && label.length() == 0)
                    {
                        label = null;
                    }
                    sprite.label = label;
                }
                break;
            }
            case '\r':
                showBanner(ScriptCommands.reader.readString(line, 1).toLowerCase(), 0);
                break;
            case '\u000e':
                removeEntry(ScriptCommands.reader.readInt(line, 1));
                break;
            case '\u000f':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                int position = ScriptCommands.reader.readInt(line, 2);
                GameState.getInstance().setSpritePosition(id, position);
                break;
            }
            case '\u0010':
            {
                int newMode = ScriptCommands.reader.readInt(line, 1);
                this.mode = newMode;
                ScriptCommands.reader.advance(4);
                game.setState((short)19);
                break;
            }
            case '\u0011':
            {
                int taskId = ScriptCommands.reader.readInt(line, 1);
                System.out.println("接到任务 ：" + taskId);
                Scheduler.getInstance().addTask((short)taskId);
                break;
            }
            case '\u0012':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                int ticks = ScriptCommands.reader.readInt(line, 2);
                Sprite sprite;
                if ((sprite = GameState.getInstance().findSprite(id)) != null)
                {
                    sprite.respawnTicks = ticks;
                }
                break;
            }
            case '\u0013':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                String direction = ScriptCommands.reader.readString(line, 2);
                Sprite sprite;
                if (id == -1)
                {
                    sprite = GameState.player;
                }
                else
                {
                    sprite = GameState.getInstance().findSprite(id);
                }
                if (sprite != null)
                {
                    sprite.queueDirection(ScriptCommands.parseDirection(direction));
                }
                break;
            }
            case '\u0014':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                String direction = ScriptCommands.reader.readString(line, 2);
                int actionX = ScriptCommands.reader.readInt(line, 3);
                GameState.getInstance().actionX = actionX;
                GameState.getInstance().actionY = 0;
                Sprite sprite;
                if (id == -1)
                {
                    sprite = GameState.player;
                }
                else
                {
                    sprite = GameState.getInstance().findSprite(id);
                }
                if (sprite != null)
                {
                    sprite.queueDirection(ScriptCommands.parseDirection(direction));
                    sprite.nextAction = 1;
                    GameState.getInstance().focusSprite = sprite;
                }
                ScriptCommands.reader.advance(4);
                game.setState((short)24);
                break;
            }
            case '\u0015':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                int first = ScriptCommands.reader.readInt(line, 2);
                int second = ScriptCommands.reader.readInt(line, 3);
                boolean flag = ScriptCommands.reader.readBoolean(line, 4);
                GameState.getInstance().setSpriteAnimation(id, first, second, flag);
                ScriptCommands.reader.advance(4);
                game.setState((short)15);
                break;
            }
            case '\u0016':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                boolean enabled = ScriptCommands.reader.readBoolean(line, 2);
                GameState.getInstance().setSpriteEnabled(id, enabled);
                ScriptCommands.reader.advance(4);
                game.setState((short)15);
                break;
            }
            case '\u0017':
            {
                boolean autoPlay = ScriptCommands.reader.readBoolean(line, 1);
                GameState.getInstance().autoPlay = autoPlay;
                break;
            }
            case '\u0018':
            {
                int cameraX = ScriptCommands.reader.readInt(line, 1);
                int cameraY = ScriptCommands.reader.readInt(line, 2);
                GameState.getInstance().prevCameraX = GameState.cameraX;
                GameState.getInstance().prevCameraY = GameState.cameraY;
                GameState.cameraX = cameraX;
                GameState.cameraY = cameraY;
                GameState.getInstance().setCamera(cameraX, cameraY);
                break;
            }
            case '\u0019':
            {
                String message = ScriptCommands.reader.readString(line, 1);
                UiState.getInstance().queueMessage(message);
                break;
            }
            case '\u001a':
                showBanner(ScriptCommands.reader.readString(line, 1).toLowerCase(), ScriptCommands.reader.readInt(line, 2));
                break;
            case '\u001b':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                String direction = ScriptCommands.reader.readString(line, 2).toLowerCase();
                int animId = ScriptCommands.reader.readInt(line, 3);
                int animDelay = ScriptCommands.reader.readInt(line, 4);
                Sprite sprite;
                if ((sprite = GameState.getInstance().findSprite(id)) == null)
                {
                    System.out.println("<<<<<<<<<<<<< 出错啦！！！！！");
                    break;
                }
                sprite.animId = animId;
                sprite.animDelay = animDelay;
                sprite.queueDirection(ScriptCommands.parseDirection(direction));
                break;
            }
            case '\u001c':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                GameState.getInstance().setSpriteLayer(id, 2);
                break;
            }
            case '\u001d':
                ScriptCommands.refresh();
                break;
            case '\u001e':
                showMessage(ScriptCommands.reader.readString(line, 1).toLowerCase(),
                        ScriptCommands.reader.readString(line, 2).toLowerCase(), ScriptCommands.reader.readInt(line, 3));
                break;
            case '\u001f':
                setSpriteFlag(ScriptCommands.reader.readInt(line, 1), ScriptCommands.reader.readInt(line, 2));
                break;
            case ' ':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                int dirX = ScriptCommands.reader.readInt(line, 2);
                int dirY = ScriptCommands.reader.readInt(line, 3);
                Sprite sprite;
                if ((sprite = GameState.getInstance().findSprite(id)) != null)
                {
                    sprite.dirX = (byte)dirX;
                    sprite.dirY = (byte)dirY;
                    break;
                }
                System.out.println("脚本改变精灵动作<<<<<<<<<失败");
                break;
            }
            case '!':
            {
                int i9 = ScriptCommands.reader.readInt(line, 1);
                GameState.getInstance().timeOfDay = i9;
                break;
            }
            case '"':
            {
                int i6 = ScriptCommands.reader.readInt(line, 1);
                GameState.getInstance().cameraMode = i6;
                break;
            }
            case '#':
                ScriptCommands.resetLayer();
                break;
            case '$':
                showCaption(ScriptCommands.reader.readString(line, 1).toLowerCase(), ScriptCommands.reader.readInt(line, 2));
                break;
            case '%':
                showCaption(ScriptCommands.reader.readString(line, 1).toLowerCase(), 0);
                break;
            case '&':
                game.saveGame();
                UiState.getInstance().queueMessage("保存成功");
                break;
            case '\'':
            {
                int first = ScriptCommands.reader.readInt(line, 1);
                int second = ScriptCommands.reader.readInt(line, 2);
                EffectManager.getInstance().playEffect(1, first, second);
                break;
            }
            case '(':
            {
                int first = ScriptCommands.reader.readInt(line, 1);
                int second = ScriptCommands.reader.readInt(line, 2);
                EffectManager.getInstance().playEffect(0, first, second);
                break;
            }
            case ')':
            {
                int i5 = ScriptCommands.reader.readInt(line, 1);
                Scheduler.getInstance().cancelTask((short)i5);
                break;
            }
            case '*':
                this.tag = ScriptCommands.reader.readString(line, 1).toLowerCase();
                break;
            case '+':
            {
                byte page = (byte)ScriptCommands.reader.readInt(line, 1);
                UiState.getInstance().selectPage(page);
                game.state = 17;
                break;
            }
            case ',':
                game.playMusic(ScriptCommands.reader.readString(line, 1).toLowerCase());
                break;
            case '-':
                GameState.player.setAnimationSpeed(ScriptCommands.reader.readInt(line, 1));
                break;
            case '.':
                EffectManager.getInstance().stopEffect(ScriptCommands.reader.readInt(line, 1));
                break;
            case '/':
            {
                int id = ScriptCommands.reader.readInt(line, 1);
                int sortId = ScriptCommands.reader.readInt(line, 2);
                String direction = ScriptCommands.reader.readString(line, 3).toLowerCase();
                int x = ScriptCommands.reader.readInt(line, 4);
                int y = ScriptCommands.reader.readInt(line, 5);
                ScriptCommands.reader.readInt(line, 6);
                this.createObject(id, sortId, direction, x, y);
                Sprite sprite;
                if ((sprite = GameState.getInstance().findSprite(id)) != null)
                {
                    sprite.moveSpeed = 1;
                }
                break;
            }
            case '0':
                loadTimedTask(line);
                break;
            case '1':
                game.playMusic(Resources.stageNames[0]);
                UiState.getInstance().loadBubble();
                game.setState((short)39);
                break;
            default:
                break;
        }

        return true;
    }

    private void loadTimedTask(String s)
    {
        int id = ScriptCommands.reader.readInt(s, 1);
        int sortId = ScriptCommands.reader.readInt(s, 2);
        int stageId = ScriptCommands.reader.readInt(s, 3);
        int x = ScriptCommands.reader.readInt(s, 4);
        int y = ScriptCommands.reader.readInt(s, 5);
        ScriptCommands.reader.readInt(s, 6);

        if (!GameState.getInstance().isStageVisited(stageId))
        {
            this.createObject(id, sortId, "0", x, y);
            TaskSprite taskSprite;
            if ((taskSprite = (TaskSprite)GameState.getInstance().findSprite(id)) != null)
            {
                taskSprite.targetStage = stageId;
            }
        }
    }

    private void createObject(int id, int sortId, String direction, int x, int y)
    {
        try
        {
            SortDef def = null;
            for (int i = 0; i < GameCanvas.sortDefs.length; i++)
            {
                if (GameCanvas.sortDefs[i].sortId == sortId)
                {
                    def = GameCanvas.sortDefs[i];
                    break;
                }
            }
            if (def == null)
            {
                throw new Exception("No Such SortID: " + sortId);
            }

            Sprite sprite;
            switch (def.kind)
            {
                case 3:
                {
                    SortGroup group = null;
                    for (int i = 0; i < GameCanvas.sortGroups.length; i++)
                    {
                        if (GameCanvas.sortGroups[i].sortId == sortId)
                        {
                            group = GameCanvas.sortGroups[i];
                            break;
                        }
                    }
                    if (group == null)
                    {
                        throw new Exception("No Such SortID: " + sortId);
                    }
                    sprite = new TileSprite(id, def, group, x, y);
                    break;
                }
                case 11:
                {
                    SortGroup group = null;
                    for (int i = 0; i < GameCanvas.sortGroups.length; i++)
                    {
                        if (GameCanvas.sortGroups[i].sortId == sortId)
                        {
                            group = GameCanvas.sortGroups[i];
                            break;
                        }
                    }
                    if (group == null)
                    {
                        throw new Exception("No Such SortID: " + sortId);
                    }
                    sprite = new ChainSprite(id, def, group, x, y);
                    break;
                }
                default:
                {
                    TaskSprite taskSprite = new TaskSprite(id, def, x, y);
                    sprite = taskSprite;
                    if (taskSprite.spriteType == 6)
                    {
                        if (taskSprite.taskCount + 1 < 10)
                        {
                            if (taskSprite.taskIds == null)
                            {
                                taskSprite.taskIds = new short[10];
                                taskSprite.taskCount = 0;
                            }
                            taskSprite.taskCount++;
                            taskSprite.taskIds[taskSprite.taskCount] = 1;
                            break;
                        }
                        System.out.println("任务太多,加载失败");
                    }
                    break;
                }
            }

            sprite.queueDirection(parseDirection(direction));
            game.gameWorld.addSprite(sprite);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void setNote(int x1, int y1, String s4) {
        if(s4 == null){
            s4 = "";
        }

        boolean found = false;

        for (int i = 0; i < GameState.getInstance().notes.size(); i++) {
            Note note = (Note)GameState.getInstance().notes.elementAt(i);

            if(note.x == x1 && note.y == y1){
                found = true;
                if(s4.length() == 0) {
                    GameState.getInstance().notes.removeElementAt(i);
                }
                else {
                    note.text = s4;
                }
                break;
            }
        }

        if(!found && s4.length() > 0) {
            GameState.getInstance().notes.addElement(new Note(x1, y1, s4));
        }
    }

    private static void showMessage(String speaker, String text, int duration)
    {
        if(speaker.trim().equals("萧晨")){
            UiState.getInstance().dialogBackdrop = image;
        }

        UiState.getInstance().dialogTimer = 0;
        UiState.getInstance().dialogDuration = duration;
        UiState.getInstance().titleText = speaker;
        UiState.getInstance().dialog = new TextBox(text, GameCanvas.screenWidth - 30, 2, GameCanvas.font, GameCanvas.font.getHeight(), null);
        ScriptCommands.reader.advance(4);
        game.setState((short)16);
    }

    public static void setSpriteFlag(int id, int value) {
        Sprite sprite = GameState.getInstance().findSprite(id);
        if(sprite != null)
        {
            sprite.moveSpeed = (byte)value;
        }
    }

    public static void resetLayer() {
        GameState.getInstance().cameraMode = -1;
    }

    private static void showCaption(String s1, int timer) {
        UiState.getInstance().loadingBar = new TextBox(s1, GameCanvas.screenWidth - 20, GameCanvas.screenHeight / 2, GameCanvas.font.getHeight() / 5, 0, GameCanvas.font);
        UiState.getInstance().loadingBar.layout();
        UiState.getInstance().idleElapsed = 0;
        UiState.getInstance().idleTimer = timer;
        ScriptCommands.reader.advance(4);
        game.setState((short)32);
    }

    private static void showBanner(String s1, int i) {
        UiState.getInstance().activeDialog = new TextBox(s1, GameCanvas.screenWidth - 20, GameCanvas.screenHeight, GameCanvas.font.getHeight() / 5, 0, GameCanvas.font);
        UiState.getInstance().activeDialog.layout();
        UiState.getInstance().textSpeed = 32;
        UiState.getInstance().popupTimer = 0;
        UiState.getInstance().popupDuration = i;
        ScriptCommands.reader.advance(4);
        game.setState((short)20);
    }

    public static void refresh() {
        GameState.getInstance().clearPendingActions();
    }

    public static void removeEntry(int id) {
        GameState.getInstance().removeSprite(id);
    }

    public static boolean checkReady() {
        if(reader.state != 5)
        {
            ScriptCommands.reader.advance(3);
            return false;
        }
        return true;
    }

    public static boolean isConnected() {
        return reader.state == 5;
    }

    private static byte parseDirection(String s) {

        int v1 = 0;
        if(s.compareTo("u") == 0) {
            v1 = 4;
        }
        else if(s.compareTo("r") == 0) {
            v1 = 7;
        }
        else if(s.compareTo("l") == 0) {
            v1 = 6;
        }
        else if(s.compareTo("d") == 0) {
            v1 = 5;
        }

        return (byte)v1;
    }


    private static Image image;
}
