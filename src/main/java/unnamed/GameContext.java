/*
 * Holds the state of the current map as a lazily built singleton: the tile map, a 255-slot sprite
 * table, the per-frame visible list, particles, short death effects, sign labels and task flags,
 * with the camera kept in statics. Each frame, updateAll updates sprites, rebuilds visibleSprites
 * through addVisibleSprite and recentres the camera; drawStage then layers map, depth-sorted sprites,
 * interface, particles, flash and effects. During scripted scenes, updateMove or updateScriptMove
 * run in its place and call updateSprites instead. resetMap must run before a new map's sprites
 * are added, because it empties the tables and puts the hero back first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext {
    
    public static Hero hero;
    
    /**
     * Four groups of two rows, each row holding four {x, y} offsets; the first two groups step
     * along x and the last two along y, and in every group the second row flips the sign of that
     * axis.
     */
    public  static final int[][][][] directionOffsets = {
        {
            {{-1, 0}, {-1, -1}, {-2, 0}, {-2, -1}},
            {{1, 0},  {1, -1},  {2, 0},  {2, -1}}
        },
        {
            {{-1, 0}, {-1, 1},  {-2, 0}, {-2, 1}},
            {{1, 0},  {1, 1},   {2, 0},  {2, 1}}
        },
        {
            {{0, -1}, {-1, -1}, {0, -2}, {-1, -2}},
            {{0, 1},  {-1, 1},  {0, 2},  {-1, 2}}
        },
        {
            {{0, -1}, {1, -1},  {0, -2}, {1, -2}},
            {{0, 1},  {1, 1},   {0, 2},  {1, 2}}
        }
    };
    
    /**
     * Single-bit masks running from the highest to the lowest bit of a four-bit value.
     */
    public static final int[] bitMasks = {8, 4, 2, 1};
    
    public Vector particles;
    
    public TileMap tileMap;
    public static int cameraX;
    public static int cameraY;
    public static int viewRight;
    public static int viewBottom;
    public static int clipX;
    public static int clipY;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Slots below spriteCount may be null after removals, so every loop over this table checks for
     * null.
     */
    public GameObject[] sprites;
    public GameObject[] visibleSprites;
    public GameObject[] frontSprites;
    public int frontCount;
    int spriteCount;
    public int visibleCount;
    /**
     * visibleSprites entries written during the current pass; copied to visibleCount only when the
     * pass ends, so painting never sees a half-built count.
     */
    private int pendingCount;
    int unusedCounter;
    public int[] buffer;
    public String mapName;
    public static final Font font;
    public Vector labels;
    /**
     * Tile under the hero's centre at the last check; resetMap sets both to -1 so the first check
     * on a new map always looks up a sign.
     */
    private int lastTileX;
    private int lastTileY;
    /**
     * Keyed by each sprite's getData(); updateAll drops an entry once the sprite fails its view
     * test.
     */
    Hashtable farSprites;
    /**
     * Camera script mode: 0 glides toward targetX/targetY by moveDx/moveDy per frame, 1 adds
     * moveDx/moveDy for stepTotal frames.
     */
    public byte moveMode;
    public int moveDx;
    public int moveDy;
    public boolean locked;
    public int targetX;
    public int targetY;
    /**
     * Camera position saved by startMove or startMoveTo; startMoveTo later uses it as its target.
     */
    public int startX;
    public int startY;
    public int stepIndex;
    public int stepTotal;
    public Actor scriptNpc;
    /**
     * moveDistance is the pixel length of a scripted NPC walk and moveProgress the pixels counted
     * so far.
     */
    public int moveDistance;
    public int moveProgress;
    public boolean skillActive;
    /**
     * shakeTimer counts frames of the white flash and shakeDuration is its length; a duration of 0
     * means no flash.
     */
    public int shakeTimer;
    public int shakeDuration;
    private Sprite deadEffect;
    public static Image effectImage;
    /**
     * Up to five live effects, each drawn at the effectPositions entry with the same index.
     */
    private Sprite[] effects;
    private int[][] effectPositions;
    public Sprite task2Icon;
    /**
     * One byte per task flag: 0 is unset, 1 is set.
     */
    public byte[] taskFlags;
    public int selectedIndex;
    
    int effectTimer;
    /**
     * Ambient particle mode read by updateParticles: 0 and 1 spawn particles, the initial -1
     * spawns none.
     */
    public int effectType;
    private static GameContext instance;
    static GameController gameConfig;
    
    /**
     * The first call also runs initStatics, which reads GameMain.view and GameController's screen
     * size, so those must be set before it.
     */
    public static GameContext getInstance() {
        if (instance == null) create();
        return instance;
    }
    
    public GameContext() {
        particles = new Vector(20);
        sprites = new GameObject[255];
        visibleSprites = new GameObject[255];
        frontSprites = new GameObject[255];
        frontCount = 0;
        spriteCount = 0;
        visibleCount = 0;
        pendingCount = 0;
        unusedCounter = 0;
        buffer = new int[64];
        labels = new Vector(5);
        farSprites = new Hashtable();
        moveMode = 0;
        locked = false;
        moveDistance = 0;
        moveProgress = 0;
        skillActive = false;
        shakeTimer = 0;
        shakeDuration = 0;
        deadEffect = new Sprite("dead_effect", new String[]{"dead_effect"});
        effects = (new Sprite[]{null, null, null, null, null});
        effectPositions = (new int[][]{{0,0},{0,0},{0,0},{0,0},{0,0}});
        task2Icon = new Sprite("task2_icon", new String[]{"task2_icon"});
        selectedIndex = -1;
        effectTimer = 0; //效果计时器
        effectType = -1;
    }    

    /**
     * Builds 40 cleared flags only when none exist, then puts the camera at the origin with a view
     * covering the full screen.
     */
    private static void initStatics() {
        if (instance.taskFlags == null) {
			instance.taskFlags = new byte[40];
			for (int i = 0; i < 40; ++i) {
				instance.taskFlags[i] = 0;
			}
		}
        gameConfig = GameMain.view;
        GameContext.clipX = 0;
        GameContext.clipY = 0;
        GameContext.screenWidth = GameController.screenWidth;
        GameContext.screenHeight = GameController.screenHeight;
        GameContext.cameraX = 0;
        GameContext.cameraY = 0;
        GameContext.viewRight = GameController.screenWidth;
        GameContext.viewBottom = GameController.screenHeight;
    }
    
    // Indices outside the flag table count as set
    public boolean isFlagSet(final int flagIndex) {
        return flagIndex >= this.taskFlags.length || this.taskFlags[flagIndex] != 0;
    }
    /**
     * Out-of-range indices are ignored, and only a 0 becomes 1, so flags never reset here.
     */
    public void setFlag(final int flagIndex) {
        if (flagIndex < this.taskFlags.length && this.taskFlags[flagIndex] == 0) {
			this.taskFlags[flagIndex] = 1;
		}
    }
    /**
     * Writes a length byte followed by one byte per flag; writeByte keeps the low eight bits,
     * which holds the 40-entry table. Errors are printed and swallowed, which can leave the stream
     * partly written.
     */
    public void save(final DataOutputStream dos) {
        try {
			dos.writeByte(this.taskFlags.length);
			for (int i = 0; i < this.taskFlags.length; ++i) {
				dos.writeByte(this.taskFlags[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    /**
     * Reads the layout written by save, allocating only when no table exists yet. The length byte
     * is signed, so a value above 127 reads as negative and no flags are loaded.
     */
    public void load(final DataInputStream dis) {
        try {
			final byte len = dis.readByte();
			if (this.taskFlags == null) {
				taskFlags = new byte[len];
			}
			for (int i = 0; i < len; ++i) {
				this.taskFlags[i] = dis.readByte();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    /**
     * Takes the first empty slot for the shared dead-effect sprite; when all five are busy the
     * call is dropped.
     */
    public void addEffect(final int x, final int y) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                effects[i] = deadEffect;
                effectPositions[i][0] = x;
                effectPositions[i][1] = y;
                return;
            }
        }
    }
    /**
     * Called once per updateAll; nextFrame returning -1 marks an animation that has finished, and
     * its slot is freed.
     */
    private void removeFinishedEffects() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                if (effects[i].nextFrame() == -1) {
                    effects[i] = null; // 移除已播放完的效果
                }
            }
        }
    }
    private void drawEffects(final Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].draw(g, effectPositions[i][0], effectPositions[i][1]);
            }
        }
    }
    /**
     * instance is assigned before initStatics runs, because initStatics reads instance.taskFlags.
     */
    private static void create() {
        (GameContext.instance = new GameContext()).initStatics();
    }
    
    /**
     * The first call builds a TileMap sized to the screen; later calls reuse it and only reload
     * the resource. It always returns true.
     */
    public boolean loadMap(final String mapResourceLabel) {
        if (this.tileMap == null) {
            this.tileMap = new TileMap(mapResourceLabel, GameContext.gameConfig.screenWidth, GameController.screenHeight, true);
        }
        else {
            this.tileMap.loadFromResource(mapResourceLabel, true);
        }
        return true;
    }
    
    /**
     * Later calls draw over earlier ones, so particles, the white flash and effects sit on top of
     * the map, sprites and interface. The message box is skipped while the game state is 22.
     */
    public void drawStage(final Graphics graphics) {
        this.tileMap.paint(graphics, 0, 0);
        this.drawSprites(graphics);
        this.tileMap.paintSprites(graphics, 0, 0);
        GameView.getInstance().drawSoftKey(graphics, this.mapName);
        if ( GameContext.gameConfig.state != 22) 
		{
			GameView.getInstance().drawMessageBox(graphics);
		}
		GameView.getInstance().drawMessages(graphics);
        this.drawParticles(graphics);
        this.drawFlash(graphics);
        this.drawEffects(graphics);
    }
    /**
     * shakeTimer is incremented before the test. With shakeDuration 6, the screen turns white at
     * counts 2, 4 and 6, and both values reset at 6, giving three white frames.
     */
    private void drawFlash(final Graphics graphics) {
        if (this.shakeDuration > 0) {
            ++this.shakeTimer;
            if (this.shakeTimer % 2 == 0) {
                final int color = graphics.getColor();
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                graphics.setColor(color);
            }
            if (this.shakeTimer >= this.shakeDuration) {
                this.shakeTimer = 0;
                this.shakeDuration = 0;
            }
        }
    }
    
    /**
     * Matches on index, not id, searching from the newest slot down. Every slot is cast to
     * Actor.
     */
    public Actor findActor(final int id) {
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            final Actor sprite = (Actor)this.sprites[i];
            if (sprite != null && sprite.index == id) {
                return sprite;
            }
        }
        return null;
    }
    
    /**
     * Removes only the newest match and prints a message when nothing matches.
     */
    public void removeSprite(final int id) {
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            final Actor sprite = (Actor)this.sprites[i];
            if (sprite != null && sprite.index == id) {
                this.removeSpriteAt(i);
                return;
            }
        }
        System.out.println("\u5220\u9664\u5931\u8d25<<<<\u6ca1\u6709\u627e\u5230   mapid  \u4e3a " + id);
    }
    
    /**
     * Matches on layer (the template id): type 3 (Enemy) and type 11 (SkillActor) get the new
     * level and recompute their stats; other types are left alone.
     */
    public void setEnemyLevel(final int templateId, final int level) {
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            final Actor sprite = (Actor)this.sprites[i];
            if (sprite != null && sprite.layer == templateId) {
                if (sprite.type == 3) {
                    ((Enemy)sprite).level = level;
                    ((Enemy)sprite).recalcLevelStats();
                }
                else if (sprite.type == 11) {
                    ((SkillActor)sprite).level = level;
                    ((SkillActor)sprite).recalcLevelStats();
                }
            }
        }
    }
    
    /**
     * Finished projectiles are removed and the rest are stepped, then ambient spawning runs.
     * effectTimer is incremented before the test, so mode 0 spawns on every third call (one of two
     * kinds, chosen at random) and mode 1 on every sixth.
     */
    public void updateParticles() {
        for (int i = 0; i < this.particles.size(); ++i) {
            if (((Projectile)this.particles.elementAt(i)).finished) {
                this.particles.removeElementAt(i);
            }
            else {
                ((Projectile)this.particles.elementAt(i)).step();
            }
        }
        switch (effectType) {
            case 0:
            if (++this.effectTimer > 2) {
                this.effectTimer = 0;
                Projectile bullet;
                if (GameUtil.randomIndex(2, true) > 0) {
                    bullet = new Projectile("f1", new String[]{"firefly"}, (byte)0);
                }
                else {
                    bullet = new Projectile("f2", new String[]{"firefly2"}, (byte)0);
                }
                this.particles.addElement(bullet);
            }
			break;
        case 1:
            if (++this.effectTimer > 5) {
                this.effectTimer = 0;
                final Projectile bullet = new Projectile("huoqiu", new String[]{"huoqiu_effect"}, (byte)1);
                this.particles.addElement(bullet);
            }
			break;
        }
    }
    
    public void drawParticles(final Graphics g) {
        for (int i = 0; i < this.particles.size(); ++i) {
            ((Projectile)this.particles.elementAt(i)).draw(g);
        }
    }
    
    /**
     * Three passes: flag -1 sprites are painted first as a backdrop and flag 1 sprites are
     * gathered into frontSprites. The second pass is a selection sort by posY that paints each
     * sprite as it settles. Example: posY 50, 20, 30 paints 20, then 30, then 50, so lower sprites
     * overlap higher ones. The third pass paints the front sprites last, on top.
     */
    private void drawSprites(final Graphics graphics) {
        this.frontCount = 0;
        for (int i = 0; i < this.visibleCount; ++i) {
            final Actor sprite = (Actor)this.visibleSprites[i];
            if (sprite != null) {
                if (sprite.actionFlag == -1 && sprite.isActive()) {
                    sprite.paint(graphics);
                }
                if (sprite.actionFlag == 1 && sprite.isActive()) {
                    this.frontSprites[this.frontCount] = sprite;
                    ++this.frontCount;
                }
            }
        }
        // The sort reorders visibleSprites in place, and the order lasts until the next update
        // rebuilds the list. Type 14 sprites are left out of this pass.
        for (int i = 0; i < this.visibleCount; ++i) {
            final Actor sprite = (Actor)this.visibleSprites[i];
            if (sprite != null && sprite.type != 14) {
                int minY = sprite.offsetY;
                int index = i;
                final Actor current = (Actor)this.visibleSprites[i];
                if (current == null || !current.isActive()) {
                    continue;
                }
                int j = i + 1;
                while (j < this.visibleCount) {
                    final Actor other = (Actor)this.visibleSprites[j];
                    if (other != null && other.type != 14 && other.isActive()) {
                        final int y = other.offsetY;
                        if (y < minY) {
                            minY = y;
                            index = j;
                        }
                    }
                    ++j;
                }
                if (index != i) {
                    final GameObject tmp = this.visibleSprites[index];
                    this.visibleSprites[i] = tmp;
                    this.visibleSprites[index] = current;
                }
                final Actor topmost = (Actor)this.visibleSprites[i];
                topmost.paint(graphics);
            }
        }
        for (int i = 0; i < this.frontCount; ++i) {
            if (this.frontSprites[i].isActive()) {
                this.frontSprites[i].paint(graphics);
            }
        }
    }
    
    /**
     * Used while a script drives the camera or an NPC. Each active sprite polls its next action,
     * applies it as state and processes it. The sprite joins the visible list when it lies within
     * a box reaching 50 pixels past the view edges, then it is reset.
     */
    public void updateSprites() {
        this.pendingCount = 0;
        for (int i = 0; i < this.spriteCount; ++i) {
            final GameObject sprite = this.sprites[i];
            if (sprite != null && sprite.isAlive()) {
                final int action = ((Actor)sprite).nextFrame();
                ((Actor)sprite).applyState(action);
                ((Actor)sprite).processAction(action);
                if (sprite.collides(cameraX - 50, cameraY - 50, viewRight + 50, viewBottom + 50)) {
                    this.addVisibleSprite(sprite);
                }
                sprite.reset();
            }
        }
        this.visibleCount = this.pendingCount;
        GameView.getInstance().updateMessageBox();
        GameView.getInstance().updateMessages();
    }
    
    /**
     * Full frame update. All sprites are updated and the visible list is rebuilt before any
     * handleEvent runs, so every sprite reacts to the map only after all have moved. Then the
     * camera follows the hero, the tile under the hero is checked for a sign script, the message
     * UI is advanced and finished effects are cleared.
     */
    public void updateAll() {
        this.pendingCount = 0;
        for (int i = 0; i < this.spriteCount; ++i) {
            final GameObject sprite = this.sprites[i];
            if (sprite != null && sprite.isAlive()) {
                sprite.update();
                if (sprite.collides(cameraX - 50, cameraY - 50, viewRight + 50, viewBottom + 50)) {
                    this.addVisibleSprite(sprite);
                }
            }
        }
        Enumeration e = this.farSprites.elements();
        while (e.hasMoreElements()) {
            final GameObject farSprite = (GameObject)e.nextElement();
            if (farSprite.collides(cameraX - 50, cameraY - 50, viewRight + 50, viewBottom + 50)) {
                farSprite.update();
                this.addVisibleSprite(farSprite);
                farSprite.reset();
            }
            else {
                this.farSprites.remove(farSprite.getData());
            }
        }
        this.visibleCount = this.pendingCount;
        for (int i = 0; i < this.spriteCount; ++i) {
            final GameObject sprite = this.sprites[i];
            if (sprite != null && sprite.isAlive()) {
                sprite.handleEvent(this.tileMap);
                sprite.reset();
            }
        }
        this.centerOnHero();
        this.updateCurrentTile();
        GameView.getInstance().updateMessageBox();
        GameView.getInstance().updateMessages();
        this.removeFinishedEffects();
    }
    
    /**
     * Appends at pendingCount, so the visible list holds only what was added since the pass began.
     */
    public void addVisibleSprite(final GameObject sprite) {
        this.visibleSprites[this.pendingCount] = sprite;
        ++this.pendingCount;
    }
    
    /**
     * A full table silently drops the sprite.
     */
    public void addSprite(final GameObject sprite) {
        if (this.spriteCount >= 255) {
            return;
        }
        this.sprites[this.spriteCount] = sprite;
        ++this.spriteCount;
    }
    
    /**
     * Clears the slot but lowers spriteCount only when the last slot is removed, so earlier
     * removals leave null holes.
     */
    public void removeSpriteAt(final int index) {
        this.sprites[index] = null;
        if (index == this.spriteCount - 1) {
            --this.spriteCount;
            return;
        }
    }
    
    /**
     * Sprites of type 0 are only unlinked; every other sprite is released before its slot is
     * cleared.
     */
    public void clearSprites() {
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            final Actor s = (Actor)this.sprites[i];
            if (s != null && s.type != 0) {
                s.releaseSheet();
            }
            this.sprites[i] = null;
        }
        this.spriteCount = 0;
    }
    
    public void clearVisibleSprites() {
        for (int i = this.visibleCount - 1; i >= 0; --i) {
            this.visibleSprites[i] = null;
        }
        this.visibleCount = 0;
    }
    
    public void clearLabels() {
        this.labels.removeAllElements();
    }
    
    /**
     * The hero is added right after the clear, so it always takes slot 0 of the new map. Its state
     * is reset, pending text and skills are cancelled, the effect slots are emptied and the
     * resource cache is cleared.
     */
    public void resetMap() {
        this.clearSprites();
        this.clearVisibleSprites();
        this.clearLabels();
        this.lastTileX = -1;
        this.lastTileY = -1;
        this.addSprite(GameContext.hero);
        GameContext.hero.setState(GameContext.hero.direction, (byte)0);
        PlayerData.getInstance().pendingText = null;
        GameContext.hero.cancelSkills();
        this.effects = null;
        this.effects = (new Sprite[]{null, null, null, null, null});
        ResourceConfig.clearCache();
    }
    
    /**
     * Each label stores a tile x in tileX and a tile y in tileY; the first entry at that tile
     * wins.
     */
    public String getSignText(final int x, final int y) {
        for (int i = 0; i < this.labels.size(); ++i) {
            final MapSign sign = (MapSign)this.labels.elementAt(i);
            if (sign.tileX == x && sign.tileY == y) {
                return sign.label;
            }
        }
        return null;
    }
    
    /**
     * Uses the hero's centre: posX 100, width 24 and tileWidth 16 give (100 + 12) / 16 = 7. A
     * script plays only when the hero enters a new tile, so standing on a sign does not replay it.
     */
    public void updateCurrentTile() {
        final int tileX = (GameContext.hero.offsetX + (GameContext.hero.width >> 1)) / this.getTileWidth();
        final int tileY = (GameContext.hero.offsetY + (GameContext.hero.height >> 1)) / this.getTileHeight();
        if (tileX != this.lastTileX || tileY != this.lastTileY) {
            this.lastTileX = tileX;
            this.lastTileY = tileY;
            final String label = this.getSignText(tileX, tileY);
            if (label != null) {
                PlayerData.getInstance().playScript(label);
            }
        }
    }
    
    public void centerOnHero() {
        this.centerCamera(GameContext.hero);
    }
    
    /**
     * Centres on the sprite, then clamps to the map. Example: posX 300, width 20, screen width
     * 240 gives 300 + 10 - 120 = 190; on a 400-pixel-wide map the limit is 160, so x becomes 160.
     * It does nothing when there is no map or while locked is set.
     */
    public void centerCamera(final Actor sprite) {
        if (this.tileMap == null || this.locked) {
            return;
        }
        GameContext.cameraX = sprite.offsetX + sprite.sheet.width / 2 - GameContext.gameConfig.screenWidth / 2;
        GameContext.cameraY = sprite.offsetY + sprite.sheet.height / 2 - GameController.screenHeight / 2;
        if (GameContext.cameraX < 0) {
            GameContext.cameraX = 0;
        }
        else if (GameContext.cameraX > this.getMaxX() - GameContext.gameConfig.screenWidth) {
            GameContext.cameraX = this.getMaxX() - GameContext.gameConfig.screenWidth;
        }
        if (GameContext.cameraY < 0) {
            GameContext.cameraY = 0;
        }
        else if (GameContext.cameraY > this.getMaxY() - GameController.screenHeight) {
            GameContext.cameraY = this.getMaxY() - GameController.screenHeight;
        }
        this.setCamera(GameContext.cameraX, GameContext.cameraY);
    }
    
    public void setActorTask(final int templateId, final short taskId) {
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            final GameObject obj = this.sprites[i];
            if (obj != null) {
                final Actor sprite = (Actor)obj;
                if (sprite.layer == templateId) {
                    sprite.taskId = taskId;
                }
            }
        }
    }
    
    /**
     * Step count comes from the longer axis, with integer division. Example: deltaX 30, deltaY
     * -10, speed 4 gives moveDx 4, moveDy -4 and stepTotal 7, so x moves 28 pixels. A zero delta
     * keeps that axis still.
     */
    public void startMove(final int deltaX, final int deltaY, final int speed, final boolean resetOrigin) {
        this.moveMode = 1;
        this.moveDx = ((deltaX > 0) ? speed : (-speed));
        if (deltaX == 0) {
            this.moveDx = 0;
        }
        this.moveDy = ((deltaY > 0) ? speed : (-speed));
        if (deltaY == 0) {
            this.moveDy = 0;
        }
        this.stepTotal = ((Math.abs(deltaX) > Math.abs(deltaY)) ? (Math.abs(deltaX) / speed) : (Math.abs(deltaY) / speed));
        this.stepIndex = 0;
        if (resetOrigin) {
            this.startX = GameContext.cameraX;
            this.startY = GameContext.cameraY;
        }
    }
    
    /**
     * The target is the start position saved earlier, so this returns the camera to where the last
     * move began. The target is copied before the optional reset of startX and startY, so the
     * reset does not change it.
     */
    public void startMoveTo(final int speed, final boolean resetOrigin) {
        this.moveMode = 0;
        this.targetX = this.startX;
        this.targetY = this.startY;
        this.moveDy = (this.moveDx = speed);
        if (resetOrigin) {
            this.startX = GameContext.cameraX;
            this.startY = GameContext.cameraY;
        }
    }
    
    /**
     * Mode 0 steps each axis toward the target and clamps on overshoot, reporting arrival once
     * both coordinates match. Mode 1 takes stepTotal fixed steps and reports arrival on the next
     * call after the last one. Sprites still act through updateSprites while the camera moves.
     */
    public boolean updateMove() {
        this.updateSprites();
        boolean arrived = false;
        if (this.moveMode == 0) {
            if (GameContext.cameraX < this.targetX) {
                GameContext.cameraX += this.moveDx;
                if (GameContext.cameraX > this.targetX) {
                    GameContext.cameraX = this.targetX;
                }
            }
            else if (GameContext.cameraX > this.targetX) {
                GameContext.cameraX -= this.moveDx;
                if (GameContext.cameraX < this.targetX) {
                    GameContext.cameraX = this.targetX;
                }
            }
            if (GameContext.cameraY < this.targetY) {
                GameContext.cameraY += this.moveDy;
                if (GameContext.cameraY > this.targetY) {
                    GameContext.cameraY = this.targetY;
                }
            }
            else if (GameContext.cameraY > this.targetY) {
                GameContext.cameraY -= this.moveDy;
                if (GameContext.cameraY < this.targetY) {
                    GameContext.cameraY = this.targetY;
                }
            }
            if (GameContext.cameraX == this.targetX && GameContext.cameraY == this.targetY) {
                arrived = true;
            }
        }
        else if (this.moveMode == 1) {
            if (this.stepIndex < this.stepTotal) {
                ++this.stepIndex;
                GameContext.cameraX += this.moveDx;
                GameContext.cameraY += this.moveDy;
            }
            else {
                arrived = true;
            }
        }
        GameContext.getInstance().setCamera(GameContext.cameraX, GameContext.cameraY);
        return arrived;
    }
    
    /**
     * Progress is added before the step, so the step that reaches moveDistance is not taken.
     * Example: distance 10, speed 4: progress 4 moves, 8 moves, 12 stops, leaving 8 pixels walked.
     * On arrival the NPC's mode is set to 0.
     */
    public boolean updateScriptMove() {
        this.updateSprites();
        if (this.scriptNpc == null) {
            try {
                throw new Exception("脚本中的npc移动为空");
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return true;
            }
        }
        final Actor npc = this.scriptNpc;
        this.moveProgress += npc.speed;
        if (this.moveProgress >= this.moveDistance) {
            npc.mode = 0;
            return true;
        }
        // Direction 4 moves up, 5 down, 6 left and 7 right; any other direction moves nothing
        // while progress still grows.
        switch (npc.direction) {
            case 4: {
                npc.tryMove(0, -npc.speed);
                break;
            }
            case 5: {
                npc.tryMove(0, npc.speed);
                break;
            }
            case 6: {
                npc.tryMove(-npc.speed, 0);
                break;
            }
            case 7: {
                npc.tryMove(npc.speed, 0);
                break;
            }
        }
        this.centerCamera(npc);
        this.updateCurrentTile();
        return false;
    }
    
    public short getColumns() {
        return this.tileMap.columns;
    }
    
    public short getRows() {
        return this.tileMap.rows;
    }
    
    /**
     * Map size in pixels; centerCamera clamps against it.
     */
    public short getMaxX() {
        return this.tileMap.mapPixelWidth;
    }
    
    public short getMaxY() {
        return this.tileMap.mapPixelHeight;
    }
    
    public short getTileWidth() {
        return this.tileMap.tileWidth;
    }
    
    public short getTileHeight() {
        return this.tileMap.tileHeight;
    }
    
    public boolean isWalkable(final int x, final int y) {
        return this.tileMap.isWalkable(x, y);
    }
    
    public void setCamera(final int x, final int y) {
        this.tileMap.setViewPosition(x, y);
    }
    
    /**
     * A time of -1 is passed to startShake as 1000000000; with no map loaded the call does
     * nothing.
     */
    public void shakeMap(final int time, final int amount) {
        if (this.tileMap != null) {
            if (time == -1) {
                this.tileMap.startShake(1000000000, amount);
            }
            else {
                this.tileMap.startShake(time, amount);
            }
        }
    }
    
    public void stopShake() {
        if (this.tileMap != null) {
            this.tileMap.stopShake();
        }
    }
    
    /**
     * The actor's id is 1000 plus actorId and it is built from actor template 86; the gold
     * goes into gold and the drop rows into drops before it joins the sprite table.
     */
    public void addDrop(final int actorId, final int x, final int y, final int gold, final int[][] drops) {
        final ActorSprite actor = new ActorSprite(1000 + actorId, GameController.actorTemplates[86], x, y);
        actor.gold = gold;
        actor.drops = drops;
        getInstance().addSprite(actor);
    }
    
    public void removeActor(final int actorId) {
        PlayerData.getInstance().removeActor(actorId);
    }
    
    static {
        // Runs once at class load, before any instance exists, so the font and effect image are
        // shared by all code that uses them.
        font = Font.getFont(0, 0, 8);
        effectImage = GameUtil.loadImage(ResourceConfig.imageNames[40], (byte)4);
    }
}
