/*
 * Runs one lazily created scene that owns the tile map, a 255-slot list of active objects, a
 * per-frame draw list of objects near the camera, label markers and a byte array of progress flags
 * saved to and read from streams. In normal play tick updates the objects, culls them into the
 * draw list, updates them against the map, then centres the camera on the hero and checks the
 * hero's tile for a label. render then draws the back layer, the objects sorted by y, the front
 * layer, the UI and a white flash. During scripted sequences stepMove and stepScriptMove call
 * updateAll instead, which resolves unit phases without map updates while the camera pans or one
 * actor walks. Static camera and view fields reach the tile map through moveViewTo, and every
 * listed object is cast to Unit wherever it is used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SceneMap {

    /**
     * Created by the first loadMap and reused after that; render, the getters and moveViewTo read
     * it without a null check, so a map must be loaded first.
     */
    public TileMap tileMap;
    /**
     * Set by initState; render reads its sceneId to decide whether to draw the hotkey message.
     */
    static Catalog screenInfo;
    private static SceneMap instance;
    /**
     * Shared player unit: reset adds it back as an active object, and centerOnPlayer and
     * checkTileEvent follow it.
     */
    public static Hero hero;
    // 四个移动方向上检测用的相邻格子偏移
    public static final int[][][][] neighbourOffsets = { {
            {
                    {
                            -1,
                            0
                    },
                    {
                            -1,
                            -1
                    },
                    {
                            -2,
                            0
                    },
                    {
                            -2,
                            -1
                    }
            },
            {
                    {
                            1,
                            0
                    },
                    {
                            1,
                            -1
                    },
                    {
                            2,
                            0
                    },
                    {
                            2,
                            -1
                    }
            }
    },
            {
                    {
                            {
                                    -1,
                                    0
                            },
                            {
                                    -1,
                                    1
                            },
                            {
                                    -2,
                                    0
                            },
                            {
                                    -2,
                                    1
                            }
                    },
                    {
                            {
                                    1,
                                    0
                            },
                            {
                                    1,
                                    1
                            },
                            {
                                    2,
                                    0
                            },
                            {
                                    2,
                                    1
                            }
                    }
            },
            {
                    {
                            {
                                    0,
                                    -1
                            },
                            {
                                    -1,
                                    -1
                            },
                            {
                                    0,
                                    -2
                            },
                            {
                                    -1,
                                    -2
                            }
                    },
                    {
                            {
                                    0,
                                    1
                            },
                            {
                                    -1,
                                    1
                            },
                            {
                                    0,
                                    2
                            },
                            {
                                    -1,
                                    2
                            }
                    }
            },
            {
                    {
                            {
                                    0,
                                    -1
                            },
                            {
                                    1,
                                    -1
                            },
                            {
                                    0,
                                    -2
                            },
                            {
                                    1,
                                    -2
                            }
                    },
                    {
                            {
                                    0,
                                    1
                            },
                            {
                                    1,
                                    1
                            },
                            {
                                    0,
                                    2
                            },
                            {
                                    1,
                                    2
                            }
                    }
            }
    };
    public static final int[] bitMasks = { 8, 4, 2, 1 };

    /**
     * Camera top-left in map pixels; centerCameraOn clamps it inside the map, stepMove pans it,
     * and both hand it to the tile map through moveViewTo.
     */
    public static int cameraX, cameraY;
    /**
     * View size used with the camera for culling; initState sets it to the full screen.
     */
    public static int viewWidth, viewHeight;
    public static int viewX, viewY;
    public static int screenWidth, screenHeight;
    // ActiveObjects数组是用来保存场景中的所有对象的
    // drawList是用来保存在屏幕显示范围内的所有对象的
    // frontList是用来保存前置对象的
    public MapObject[] activeObjects = new MapObject[255];
    /**
     * Refilled from slot 0 on every update pass through addToDrawList; drawObjects also reorders
     * it in place while sorting.
     */
    public MapObject[] drawList = new MapObject[255];
    public MapObject[] frontList = new MapObject[255];

    /**
     * Reset and rebuilt inside drawObjects, so it only holds the front units of the last render.
     */
    public int frontCount = 0;

    /**
     * One past the highest used slot of activeObjects; slots below it can be null after removeAt,
     * so every loop over them skips nulls.
     */
    int objectCount = 0;
    public int drawCount = 0;
    /**
     * Counts entries added during the current pass; drawCount takes its value only when the pass
     * ends.
     */
    private int pendingDrawCount = 0;
    int tempCounter = 0;
    public int[] tileValues = new int[64];
    public String mapName;
    // 绘制区域文字
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 用来保存标识
    public Vector markers = new Vector(5);
    /**
     * Tile the hero was last on; reset sets both to -1 so the next check treats any tile as new.
     */
    private int lastTileX, lastTileY;
    /**
     * Objects kept outside activeObjects and keyed by getKey; tick updates and draws them only
     * while they are near the camera.
     */
    Hashtable hiddenObjects = new Hashtable();
    /**
     * 0 pans toward targetX/targetY, 1 pans a fixed number of steps; stepMove reads it.
     */
    public byte moveMode;
    public int stepX;
    public int stepY;
    /**
     * When true, centerCameraOn returns early and the camera stays where a scripted move left it.
     */
    public boolean followDisabled;
    public int targetX,  targetY;
    /**
     * Camera position saved when a move starts with resetProgress; startSnapMove later copies it
     * into the target.
     */
    public int startX,  startY;
    public int stepCount,  totalSteps;
    /**
     * Unit walked by stepScriptMove; when it is null that method reports the move finished at
     * once.
     */
    public Unit scriptActor;
    /**
     * Pixels the script actor must cover; stepScriptMove adds stepSize to moveProgress on each
     * call and resets neither value, so the caller sets both before a walk.
     */
    public int moveDistance = 0;
    public int moveProgress = 0;
    public boolean locked = false;
    // 屏幕闪烁效果
    public int flashTimer = 0;
    /**
     * Frames the flash lasts; a value above zero starts it and drawFlash sets it back to zero at
     * the end.
     */
    public int flashDuration = 0;
    // icon
    public ImageRef taskIcon = new ImageRef("task2_icon", new String[] {
            "task2_icon"
    });

    /**
     * One byte per progress flag, 0 meaning unset; initState allocates 40, and save and load carry
     * them through a stream.
     */
    public byte[] completedFlags;
    public int currentTaskId = -1;

    public static SceneMap getInstance() {
        // Creating the scene also runs initState, so the flags and view bounds are set before the
        // first caller gets the instance.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static void initState() {
        if(instance.completedFlags==null){
            instance.completedFlags = new byte[40];
            for (int i = 0; i < 40; i++) {
                instance.completedFlags[i] = 0;
            }
        }
        screenInfo = Constants.defaultCatalog;
        // The view starts at the origin and covers the whole screen.
        viewX = 0;
        viewY = 0;
        screenWidth = Catalog.screenWidth;
        screenHeight = Catalog.screenHeight;
        cameraX = 0;
        cameraY = 0;
        viewWidth = Catalog.screenWidth;
        viewHeight = Catalog.screenHeight;
    }

    // 检测某个Flag是否被标记
    public boolean isFlagSet(int index) {
        // An index at or past the end of the array counts as set.
        if (index < completedFlags.length && completedFlags[index] == 0) {
            return false;
        } else {
            return true;
        }
    }

    // 设置某个Flag
    public void setFlag(int index) {
        // Only an unset, in-range flag is written; repeated calls and indices past the end change
        // nothing.
        if (index < completedFlags.length && completedFlags[index] == 0) {
            completedFlags[index] = 1;
        }
    }

    /**
     * 用于保存游戏数据
     */
    public void save(DataOutputStream datados) {
        try {

            // The length goes first as one byte so load knows how many flag bytes follow; 40 flags
            // make a 41-byte record.
            datados.writeByte(completedFlags.length);
            for (int i = 0; i < completedFlags.length; i++) {
                datados.writeByte(completedFlags[i]);
            }
        } catch (Exception e) {
            // Write errors are printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * 用于读档
     */
    public void load(DataInputStream datadis) {
        try {
            byte length = datadis.readByte();
            // An existing array is filled in place for the stored length rather than replaced.
            if(completedFlags==null){
                completedFlags = new byte[length];
            }
            for (int i = 0; i < length; i++) {
                completedFlags[i] = datadis.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createInstance() {
        instance = new SceneMap();
        initState();
    }

    // 加载地图
    public boolean loadMap( String mapname) {
        // The first map builds the TileMap at screen size; later maps reuse it through setMap.
        if (tileMap == null) {
            tileMap = new TileMap(mapname, Catalog.screenWidth, Catalog.screenHeight, true);
        } else {
            tileMap.setMap(mapname, true);
        }

        return true;
    }

    // 渲染屏幕
    public void render( Graphics g) {
        // 首先绘制背景层
        tileMap.drawBackLayer(g, 0, 0);
        // Objects are drawn between the two tile layers, so front tiles can cover them.
        drawObjects(g);
        tileMap.drawFrontLayer(g, 0, 0);

        // 绘制按钮
        MainGameUi.getInstance().drawButton(g, mapName);

        // 绘制热键说明
        if(screenInfo.sceneId != 22) MainGameUi.getInstance().drawMessage(g);

        // 绘制飘浮文字
        MainGameUi.getInstance().drawFloatTexts(g);

        // 绘制屏幕闪烁效果
        drawFlash(g);
    }

    private void drawFlash( Graphics g) {
        // The timer advances on each render and the screen turns white on even counts, so a
        // duration of 6 whitens frames 2, 4 and 6 and then clears both counters.
        if (flashDuration > 0) {
            flashTimer++;
            if (flashTimer % 2 == 0) {
                // The previous colour is restored so that later drawing is unaffected.
                int oldColor = g.getColor();
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(oldColor);
            }
            if (flashTimer >= flashDuration) {
                flashTimer = 0;
                flashDuration = 0;
            }
        }
    }

    public Unit findActorById( int groupId) {
        // Searches from the last slot down and matches on id, so the most recently added unit with
        // that id is returned.
        for (int i = objectCount - 1; i >= 0; i--) {
            Unit obj = (Unit) activeObjects[i];
            if (obj != null) {
                if (obj.id == groupId) {
                    return obj;
                }
            }
        }
        return null;
    }

    // 删除对象
    public void removeById( int groupId) {
        // Only the match in the highest slot is removed; with no match a message is printed and
        // nothing changes.
        for (int i = objectCount - 1; i >= 0; i--) {
            Unit obj = (Unit) activeObjects[i];
            if (obj != null) {
                if (obj.id == groupId) {
                    removeAt(i);
                    return;
                }
            }
        }
        System.out.println("删除失败<<<<没有找到   mapid  为 " + groupId);
    }

    // 设置对象状态
    public void setActorState( int groupId,  int state) {
        for (int i = objectCount - 1; i >= 0; i--) {
            Unit obj = (Unit) activeObjects[i];
            if (obj != null) {
                // Matches on groupId rather than id, so every unit in the group is updated.
                if (obj.groupId != groupId) {
                    continue;
                }
                // Only kinds 3 and 11 take a state; each gets the value and then applyState.
                if (obj.kind == 3) {
                    ((GroupSprite) obj).state = state;
                    ((GroupSprite) obj).applyState();
                } else if (obj.kind == 11) {
                    ((MonsterSprite) obj).state = state;
                    ((MonsterSprite) obj).applyState();
                }
            }
        }
    }

    private void drawObjects( Graphics g) {
        int minY = 0;
        int minIndex = 0;
        frontCount = 0;
        for (int i = 0; i < drawCount; i++) {
            Unit obj = (Unit) drawList[i];
            if (obj != null) {
                // Layer -1 units are drawn first, under everything else; layer 1 units are set
                // aside and drawn last.
                if (obj.drawLayer == -1 && obj.isVisible()) {
                    obj.draw(g);
                }
                if (obj.drawLayer == 1 && obj.isVisible()) {
                    frontList[frontCount] = obj;
                    frontCount++;
                }
            }
        }
        // 绘制怪物之类 按照y轴坐标排序绘制
        for (int i = 0; i < drawCount; i++) {
            Unit obj = (Unit) drawList[i];
            if (obj != null) {
                // Kind 14 units take no part in the sorted pass: they are neither drawn here nor
                // picked as a smaller y.
                if (obj.kind == 14) {
                    continue;
                }
                // Selection sort step: the visible unit with the smallest posY from slot i onward
                // is swapped into slot i and drawn, so units higher up are drawn first and end up
                // behind; posY 30, 10, 20 are drawn as 10, 20, 30.
                minY = obj.posY;
                minIndex = i;
                if (obj != null && obj.isVisible()) {
                    // 比较是否需要交换，那些数值小的字部分都在屏幕 朝上部分等，所以会先绘制到屏幕的边缘去
                    for (int j = i + 1; j < drawCount; j++) {
                        Unit other = (Unit) drawList[j];
                        if (other != null && other.isVisible()) {
                            if (other.kind == 14) {
                                continue;
                            }
                            if (other.posY < minY) {
                                minY = other.posY;
                                minIndex = j;
                            }
                        }
                    }
                    if (minIndex != i) {
                        MapObject tempObj = drawList[minIndex];
                        drawList[i] = tempObj;
                        drawList[minIndex] = obj;
                    }
                    ((Unit) drawList[i]).draw(g);
                }
            }
        }
        // 绘制置前对象
        for (int i = 0; i < frontCount; i++) {
            if (frontList[i].isVisible()) {
                frontList[i].draw(g);
            }
        }
    }

    // 更新所有对象
    public void updateAll() {
        // The new count starts at zero; drawCount is replaced only after the loop.
        pendingDrawCount = 0;
        for (int i = 0; i < objectCount; i++) {
            MapObject obj = activeObjects[i];
            if (obj != null && obj.isActive()) {
                {
                    // Resolves each unit's next phase, applies it and consumes what was queued for
                    // it; this pass calls neither update nor updateWithMap and leaves hidden
                    // objects and the camera alone.
                    int pendingPhase = ((Unit)obj).resolvePhase();
                    ((Unit)obj).applyPhase(pendingPhase);
                    ((Unit)obj).consumeQueued(pendingPhase);
                    // The culling rectangle starts 50 pixels left of and above the camera and is
                    // 50 pixels wider and taller than the view.
                    if (obj.isInRect(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50)) {
                        addToDrawList(obj);
                    }
                    obj.lateUpdate();
                }
            }
        }
        drawCount = pendingDrawCount;
        MainGameUi.getInstance().updateMessage();
        MainGameUi.getInstance().updateFloatTexts();
    }

    // 活动捕获
    public void tick() {
        pendingDrawCount = 0;
        for (int i = 0; i < objectCount; i++) {
            MapObject obj = activeObjects[i];
            if (obj != null && obj.isActive()) {
                // First pass: update each active object and cull it into the new draw list.
                obj.update();
                if (obj.isInRect(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50)) {
                    addToDrawList(obj);
                }
            }
        }

        // hiddenObject usage
        Enumeration enumer = hiddenObjects.elements();
        while (enumer.hasMoreElements()) {
            MapObject obj = (MapObject) enumer.nextElement();
            // Hidden objects are updated and drawn only while inside the culling area; once
            // outside they are dropped from the table by their key.
            if (obj.isInRect(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50)) {
                obj.update();
                addToDrawList(obj);
                obj.lateUpdate();
            } else {
                hiddenObjects.remove(obj.getKey());
            }
        }
        // Set before the map pass, so the draw list holds both the active and the hidden objects
        // gathered above.
        drawCount = pendingDrawCount;

        // 更新地图和地图上的对象
        for (int i = 0; i < objectCount; i++) {
            // Second pass: each active object is updated against the tile map and gets another
            // lateUpdate after that.
            MapObject obj = activeObjects[i];
            if (obj != null && obj.isActive()) {
                obj.updateWithMap(tileMap);
                obj.lateUpdate();
            }
        }
        // The camera follows the hero only after all movement, and then the hero's new tile is
        // checked for a label.
        centerOnPlayer();
        checkTileEvent();
        MainGameUi.getInstance().updateMessage();
        MainGameUi.getInstance().updateFloatTexts();
    }

    // 添加到绘制列表
    public void addToDrawList( MapObject obj) {
        drawList[pendingDrawCount] = obj;
        pendingDrawCount++;
    }

    // 添加到活动列表
    public void addObject( MapObject obj) {
        // When all 255 slots are used the object is dropped without notice; holes left by removeAt
        // are not reused, since new objects always go to slot objectCount.
        if (objectCount >= 255) {
            return;
        }
        activeObjects[objectCount] = obj;
        objectCount++;
    }

    // 从列表中删除
    public void removeAt( int index) {
        // Only removing the last slot shrinks objectCount; any other removal leaves a null hole
        // below the count.
        activeObjects[index] = null;
        if (index == (objectCount - 1)) {
            objectCount--;
            return;
        }
    }

    // 清空对象序列
    public void clearObjects() {
        for (int i = objectCount - 1; i >= 0; i--) {
            Unit obj = (Unit) activeObjects[i];
            // Units of kind 0 are taken off the list without release.
            if (obj != null && obj.kind != 0) {
                obj.release();
            }
            activeObjects[i] = null;
        }
        objectCount = 0;
    }

    // 清空绘制列表
    public void clearDrawList() {
        for (int i = drawCount - 1; i >= 0; i--) {
            drawList[i] = null;
        }
        drawCount = 0;
    }

    public void clearMarkers() {
        markers.removeAllElements();
    }

    public void reset() {
        clearObjects();
        clearDrawList();
        clearMarkers();
        // These impossible tile values make the next checkTileEvent report the label of whatever
        // tile the hero stands on.
        lastTileX = -1;
        lastTileY = -1;
        // After a reset the hero is the only object, in slot 0.
        addObject(hero);
        hero.applyFacing(hero.facing, (byte)0);
        GameHandler.getInstance().playerName = null;
        hero.clearSkillEffects();
        Assets.clearAll();
    }

    public String getLabel( int x,  int y) {
        // The first marker on the tile wins; null means the tile has no label.
        for (int i = 0; i < markers.size(); i++) {
            MapLabel tile = (MapLabel) markers.elementAt(i);

            if (tile.tileX == x && tile.tileY == y) {
                return tile.text;
            }
        }
        return null;
    }

    // 角色走到某个坐标的事件检测
    public void checkTileEvent() {
        int tileWidth = getTileWidth();
        int tileHeight = getTileHeight();
        // Uses the hero's centre point: with 16-pixel tiles, posX 40 and width 16 give (40 + 8) /
        // 16 = tile 3.
        int x = (hero.posX + (hero.width >> 1)) / tileWidth;
        int y = (hero.posY + (hero.height >> 1)) / tileHeight;
        // A label fires once, on entering a new tile, not on every frame spent on it.
        if ((x != lastTileX) || (y != lastTileY)) {
            lastTileX = x;
            lastTileY = y;
            String info = getLabel(x, y);
            if (info != null) {
                GameHandler.getInstance().sendName(info);
            }
        }
    }

    public void centerOnPlayer() {
        this.centerCameraOn(hero);
    }

    // 更新地图坐标
    public void centerCameraOn( Unit actor) {
        // Without a map there is nothing to clamp against, so the camera is left as it is.
        if (tileMap == null) {
            return;
        }
        if (followDisabled) {
            return;
        }
        // Centres the actor's sprite on the screen, then clamps to the map: with a 480-pixel map,
        // a 240-pixel screen and an actor at 400 with a 20-pixel sprite, 400 + 10 - 120 = 290 is
        // cut to 240.
        cameraX = actor.posX + actor.sprite.width / 2 - Catalog.screenWidth / 2;
        cameraY = actor.posY + actor.sprite.height / 2 - Catalog.screenHeight / 2;
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > (getMapWidth() - Catalog.screenWidth)) {
            cameraX = (getMapWidth() - Catalog.screenWidth);
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > (getMapHeight() - Catalog.screenHeight)) {
            cameraY = (getMapHeight() - Catalog.screenHeight);
        }
        moveViewTo(cameraX, cameraY);
    }

    public void setActorQuest( int targetGroupId,  short questId) {
        for (int i = objectCount - 1; i >= 0; i--) {
            MapObject obj = activeObjects[i];
            if (obj != null) {
                Unit act = (Unit) obj;
                if (act.groupId == targetGroupId) {
                    // The value is written to questId of every unit with the matching groupId.
                    act.questId = questId;
                }
            }
        }
    }

    public void startMove( int offsetX,  int offsetY,  int speed,  boolean resetProgress) {
        moveMode = 1;
        // Each axis steps by speed in the direction of its offset, or not at all when its offset
        // is 0.
        stepX = offsetX > 0 ? speed : -speed;
        if (offsetX == 0) {
            stepX = 0;
        }
        stepY = offsetY > 0 ? speed : -speed;
        if (offsetY == 0) {
            stepY = 0;
        }
        // The step count comes from the larger offset, divided with truncation: offsets 100 and
        // -30 at speed 8 give 12 steps of +8 and -8.
        totalSteps = Math.abs(offsetX) > Math.abs(offsetY) ? Math.abs(offsetX) / speed : Math.abs(offsetY) / speed;
        stepCount = 0;
        // Saving the current camera here lets a later startSnapMove go back to it.
        if (resetProgress) {
            startX = cameraX;
            startY = cameraY;
        }
    }

    public void startSnapMove( int speed,  boolean resetProgress) {
        moveMode = 0;
        // The target is read from startX/startY before they can be overwritten, so the pan returns
        // to the position saved by the previous move.
        targetX = startX;
        targetY = startY;
        stepY = stepX = speed;
        if (resetProgress) {
            startX = cameraX;
            startY = cameraY;
        }
    }

    public boolean stepMove() {
        // Objects keep being updated through updateAll while the camera pans.
        updateAll();
        boolean completed = false;
        if (moveMode == 0) {
            // Mode 0 moves each axis toward its target by the step, clamps at it, and finishes
            // when both axes match.
            if (cameraX < targetX) {
                cameraX += stepX;
                if (cameraX > targetX) {
                    cameraX = targetX;
                }
            } else if (cameraX > targetX) {
                cameraX -= stepX;
                if (cameraX < targetX) {
                    cameraX = targetX;
                }
            }
            if (cameraY < targetY) {
                cameraY += stepY;
                if (cameraY > targetY) {
                    cameraY = targetY;
                }
            } else if (cameraY > targetY) {
                cameraY -= stepY;
                if (cameraY < targetY) {
                    cameraY = targetY;
                }
            }
            if (cameraX == targetX && cameraY == targetY) {
                completed = true;
            }
        } else if (moveMode == 1) {
            // Mode 1 reports completion on the call after the last step, so 12 steps take 13
            // calls.
            if (stepCount < totalSteps) {
                stepCount++;
                cameraX += stepX;
                cameraY += stepY;
            } else {
                completed = true;
            }
        }
        // The tile map view follows the camera after every step, whether or not the move has
        // finished.
        getInstance().moveViewTo(cameraX, cameraY);
        return completed;
    }

    public boolean stepScriptMove() {
        updateAll();
        
        try{
            // A missing actor is printed as an error and the call returns true, so the move counts
            // as finished.
            if(scriptActor==null) throw new Exception("脚本中的npc移动为空");
        }catch(Exception err){
            err.printStackTrace();
            return true;
        }
        
        Unit actor = scriptActor;
        // Progress is counted before moving, so a distance of 32 with stepSize 8 moves on calls
        // one to three and stops on the fourth, covering at most 24 pixels.
        moveProgress += actor.stepSize;
        if (moveProgress >= moveDistance) {
            // The actor's phase is set to 0 when its walk ends.
            actor.pendingPhase = 0;
            return true;
        } else {
            // Facings 4 to 7 move up, down, left and right by stepSize through tryMove; any other
            // facing uses up progress without moving.
            switch (actor.facing) {
                case 4:
                    actor.tryMove(0, -actor.stepSize);
                    break;
                case 5:
                    actor.tryMove(0, actor.stepSize);
                    break;
                case 6:
                    actor.tryMove(-actor.stepSize, 0);
                    break;
                case 7:
                    actor.tryMove(actor.stepSize, 0);
                    break;
            }
            // The camera follows this actor rather than the hero, while the label check still uses
            // the hero's tile.
            centerCameraOn(actor);
            checkTileEvent();
            return false;
        }
    }

    public short getMapLeft() {
        return tileMap.mapLeft;
    }

    public short getMapTop() {
        return tileMap.mapTop;
    }

    /**
     * These getters read the tile map directly and need a loaded map.
     */
    public short getMapWidth() {
        return tileMap.mapWidth;
    }

    public short getMapHeight() {
        return tileMap.mapHeight;
    }

    public short getTileWidth() {
        return tileMap.tileWidth;
    }

    public short getTileHeight() {
        return tileMap.tileHeight;
    }

    public boolean isBlocked( int x,  int y) {
        return tileMap.isBlocked(x, y);
    }

    public void moveViewTo( int x,  int y) {
        tileMap.setViewPosition(x, y);
    }

    public void scrollMapTo( int mode,  int period) {
        if (tileMap != null) {
            // -1 is replaced by a very large value before it reaches the tile map.
            if (mode == -1) {
                mode = 1000000000;
            }
            tileMap.scrollTo(mode, period);
        }
    }

    public void updateMapLayer() {
        if (tileMap != null) {
            tileMap
                    .update();
        }
    }

    // 播放对象动画...传入参数jpc所带参数
    public void spawnEffect( int effectId,  int tileX,  int tileY,
             int duration,  int[][] frameInfo) {
        // The id is offset by 1000 and the effect always uses entry 12 of the shared effect
        // images; it joins the active list like any object, so a full list drops it.
        Effect effect = new Effect(effectId + 1000, Catalog.effectImages[12], tileX, tileY);
        effect.duration = duration;
        effect.frames = frameInfo;
        getInstance().addObject(effect);
    }

    public void removeActor( int actorId) {
        // Removal goes through the game handler rather than this scene's list.
        GameHandler.getInstance().removeActor(actorId);
    }
}
