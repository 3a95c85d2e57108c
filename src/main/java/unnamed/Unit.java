/*
 * A map-bound actor base that derives stats from level, checks moves against tiles and other map
 * objects, and drives a facing-by-phase animation state machine. Construction copies sprite ids
 * and kind from an ActorSpec, loads its sheet and starts idle. Movement goes steer, then tryMove,
 * then canStep (canMove for tiles, collidesAt for objects); these only set velocity, which
 * lateUpdate applies once and clears. Animation requests go through requestPhase or setFacing into
 * applyPhase, which restarts an animation only when requestedDir or pendingPhase differ from
 * direction and actionPhase. Directions 4 to 7 select one of four frames per phase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Unit extends ImageRef implements MapObject
{
    public Object getKey()
    {
        // Always null: a unit supplies no key through MapObject.
        return null;
    }

    /**
     * template must be set before initialize, which reads it and loads the animation sheet it names.
     */
    public Unit(int id, ActorSpec template, int x, int y, byte dir)
    {
        this.template = template;
        // id and position are assigned only after initialize returns.
        initialize(dir);
        this.id = id;
        posX = x;
        posY = y;
    }

    public void setVelocity(int vx, int vy)
    {
        velocityX = vx;
        velocityY = vy;
    }

    public int getMaxHp()
    {
        // Linear growth, e.g. baseHp 100, hpPerLevel 10, level 3 gives 130.
        return stats.baseHp + stats.hpPerLevel * level;
    }

    public void setInvincible(int time, boolean isSkill)
    {
        if (isSkill)
        {
            // A skill overwrites any remaining time and shows a tip with time / 10 as integer
            // seconds, e.g. 35 shows 3.
            invincibleTime = time;
            MainGameUi.getInstance().showTip("无敌" + (time / 10) + "秒");
        }
        else
        {
            // A non-skill grant never shortens or extends a running timer: with 2 left and time 5
            // it stays 2; only at 0 or below does it become time.
            invincibleTime = invincibleTime > 0 ? invincibleTime : time;
        }
    }

    public int getStrength()
    {
        // Index 0 of baseStats and statsPerLevel, grown linearly with level; the next two getters
        // use indexes 1 and 2 the same way.
        return stats.baseStats[0] + stats.statsPerLevel[0] * level;
    }

    public int getAgility()
    {
        return stats.baseStats[1] + stats.statsPerLevel[1] * level;
    }

    public int getWisdom()
    {
        return stats.baseStats[2] + stats.statsPerLevel[2] * level;
    }

    public boolean rollBlock()
    {
        // blockChance is a threshold against a roll from Utils.randomRange(0, 100), so a higher
        // value blocks more often.
        return Utils.randomRange(0, 100) < blockChance;
    }

    public void beginTurn()
    {
        turnTimer = 3;
        // Grants 5 ticks through the non-skill path, so an existing invincibility is kept as is.
        setInvincible(5, false);
    }

    public boolean rollDodge()
    {
        return Utils.randomRange(0, 100) < dodgeChance;
    }

    public void setLevel(int lv)
    {
        // Leaves level untouched; only levelScale changes, reset to 100 for lv of 0 or below.
        if (lv <= 0)
        {
            levelScale = 100;
        }
        else
        {
            int scale = levelDecay;
            // Compounds levelDecay percent once per level with integer division each step: with
            // 98, lv 1 gives 98, lv 2 gives 9604 / 100 = 96, lv 3 gives 9408 / 100 = 94.
            for (int n = 1; n < lv; n ++)
            {
                scale = scale * levelDecay / 100;
            }
            levelScale = scale;
        }
    }

    private void initialize(byte dir)
    {
        this.loaded = true;

        spriteId = template.spriteId;
        animSetId = template.animSetId;

        kind = template.kind;

        loadSheet();
        this.direction = dir;
        // requestedDir and pendingPhase mirror the current state so applyPhase sees no change
        // until a request arrives.
        requestedDir = this.direction;
        pendingPhase = actionPhase;

        startIdle();
    }

    private void loadSheet()
    {
        // Loads the animation sheet and the images that the template names.
        load(template.body, template.options);
    }

    public void releaseSprite()
    {
        // Clears the sprite's back-reference before dropping it; sprite must be non-null here.
        sprite.owner = null;
        sprite = null;
    }

    public boolean overlaps(Unit other, int dx, int dy)
    {
        // Camera offsets are subtracted from both boxes, and dx, dy shift only this unit, so it
        // tests overlap at a prospective position.
        return Utils.rectsOverlap(this.posX - SceneMap.cameraX + dx, this.posY - SceneMap.cameraY + dy, this.width, this.height, other.posX - SceneMap.cameraX, other.posY - SceneMap.cameraY, other.width, other.height);
    }

    public boolean isNearby(Unit other)
    {
        boolean result = false;
        // Only units with a label can be near; the box grows 15 on each side, e.g. a 20 by 20 unit
        // tests a 50 by 50 area starting 15 up and left.
        if (label != null)
        {
            result = Utils.rectsOverlap(this.posX - SceneMap.cameraX - 15, this.posY - SceneMap.cameraY - 15, this.width + 30, this.height + 30, other.posX - SceneMap.cameraX, other.posY - SceneMap.cameraY, other.width, other.height);
        }
        return result;
    }

    public boolean checkRangeTo(Unit other)
    {
        // Compares this unit's current-frame attackBox with the other's current-frame bodyBox;
        // both sprites must be non-null.
        return Utils.boxesOverlap(other.posX - SceneMap.cameraX, other.posY - SceneMap.cameraY, other.sprite.frames[other.frameIndex].bodyBox, this.posX - SceneMap.cameraX, this.posY - SceneMap.cameraY, this.sprite.frames[this.frameIndex].attackBox);
    }

    public boolean hitsRect(int rectX, int rectY, int rectW, int rectH)
    {
        // Uses a box covering both the unit and its frame bounds: left is the smaller of posX and
        // posX + bounds.x, width the larger of width and bounds.width, e.g. posX 100, bounds.x -8,
        // widths 20 and 30 give left 92, width 30.
        return Utils.rectsOverlap(
                this.posX > this.sprite.frames[frameIndex].bounds.x + this.posX ? this.sprite.frames[frameIndex].bounds.x + this.posX : this.posX,
                
                this.posY > this.sprite.frames[frameIndex].bounds.y + this.posY ? this.sprite.frames[frameIndex].bounds.y + this.posY : this.posY,
                
                this.width < this.sprite.frames[frameIndex].bounds.width ? this.sprite.frames[frameIndex].bounds.width : this.width,
                
                this.height < this.sprite.frames[frameIndex].bounds.height ? this.sprite.frames[frameIndex].bounds.height : this.height, rectX, rectY, rectW, rectH);
    }

    public boolean hitsUnit(Unit other)
    {
        // Only this side uses the frame-extended box; the other unit contributes its plain width
        // and height.
        return hitsRect(other.posX, other.posY, other.width, other.height);
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public boolean isActive()
    {
        return isVisible();
    }

    /**
     * Empty hook for subclasses.
     */
    public void updateWithMap(TileMap map)
    {
    }

    private boolean canMove(int dx, int dy)
    {
        SceneMap map = SceneMap.getInstance();
        // A zero offset never counts as a move.
        if (dx == 0 && dy == 0)
        {
            return false;
        }
        int x = this.posX + dx;
        int y = this.posY + dy;
        // The shifted box must sit strictly inside the map, with x above 0 and y above 18.
        if (x > 0 && y > 18 && (x + this.width) < map.getMapWidth() && (y + this.height) < map.getMapHeight())
        {
            // The span includes the tile holding the far edge, e.g. tile width 16, x 30, width 12
            // gives columns 1 to 2.
            int startCol = x / map.getTileWidth();
            int startRow = y / map.getTileHeight();
            int endCol = (x + this.width) / map.getTileWidth();
            int endRow = (y + this.height) / map.getTileHeight();
            for (int col = startCol; col <= endCol; col++)
            {
                for (int row = startRow; row <= endRow; row++)
                {
                    // Every covered tile must report isBlocked true; a single false rejects the
                    // move.
                    if (!map.isBlocked(col, row))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same geometry as canMove but reports true as soon as any covered tile gives isBlocked false;
     * zero offsets and out-of-bounds boxes give false.
     */
    private boolean hasObstacle(int dx, int dy)
    {
        SceneMap map = SceneMap.getInstance();
        if (dx == 0 && dy == 0)
        {
            return false;
        }
        int x = this.posX + dx;
        int y = this.posY + dy;
        if (x > 0 && y > 18 && (x + this.width) < map.getMapWidth() && (y + this.height) < map.getMapHeight())
        {
            int startCol = x / map.getTileWidth();
            int startRow = y / map.getTileHeight();
            int endCol = (x + this.width) / map.getTileWidth();
            int endRow = (y + this.height) / map.getTileHeight();
            for (int col = startCol; col <= endCol; col++)
            {
                for (int row = startRow; row <= endRow; row++)
                {
                    if (!map.isBlocked(col, row))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    // Weighs the tiles on both sides of the facing direction to pick a side to slide towards.
    private byte sideBias()
    {
        SceneMap map = SceneMap.getInstance();
        // Works from the tile under the unit's centre.
        int cellX = (this.posX + this.width / 2) / map.getTileWidth();
        int cellY = (this.posY + this.height / 2) / map.getTileHeight();
        int blockedA = 0;
        int blockedB = 0;
        // neighbourOffsets is indexed by direction - 4, so direction must be 4 to 7; lists 0 and 1
        // hold the two sides' offsets, and each in-bounds tile with isBlocked true adds bitMasks
        // at its position.
        for (int n = 0; n < SceneMap.neighbourOffsets[direction - 4][0].length; n++)
        {
            int nx = cellX + SceneMap.neighbourOffsets[direction - 4][0][n][0];
            int ny = cellY + SceneMap.neighbourOffsets[direction - 4][0][n][1];
            // getMapLeft and getMapTop serve as the column and row limits here.
            if (nx >= 0 && ny >= 0 && nx < map.getMapLeft() && ny < map.getMapTop() && map.isBlocked(nx, ny))
            {
                blockedA += SceneMap.bitMasks[n];
            }
        }
        for (int n = 0; n < SceneMap.neighbourOffsets[direction - 4][1].length; n++)
        {
            int nx = cellX + SceneMap.neighbourOffsets[direction - 4][1][n][0];
            int ny = cellY + SceneMap.neighbourOffsets[direction - 4][1][n][1];
            if (nx >= 0 && ny >= 0 && nx < map.getMapLeft() && ny < map.getMapTop() && map.isBlocked(nx, ny))
            {
                blockedB += SceneMap.bitMasks[n];
            }
        }
        // Both sums under 11 means no side is chosen; otherwise side 0 wins ties with -1, else 1.
        if (blockedA < 11 && blockedB < 11)
        {
            return 0;
        }
        return blockedA >= blockedB ? (byte) - 1 : 1;
    }

    public void steer(int moveDirMask, int step)
    {
        moveX = 0;
        moveY = 0;
        // Masks 4 and 5 move vertically and 6 and 7 horizontally, each requesting the paired
        // direction (4 to 5, 5 to 4, 6 to 7, 7 to 6) with phase 2; any other mask leaves a zero
        // move, which tryMove rejects.
        switch (moveDirMask)
        {
            case 4:
                moveY = -step;
                requestPhase((byte) 5, (byte) 2);
                break;
            case 5:
                moveY = step;
                requestPhase((byte) 4, (byte) 2);
                break;
            case 6:
                moveX = -step;
                requestPhase((byte) 7, (byte) 2);
                break;
            case 7:
                moveX = step;
                requestPhase((byte) 6, (byte) 2);
                break;
        }
        tryMove(moveX, moveY);
        // moveX and moveY serve only as scratch for this call.
        moveX = 0;
        moveY = 0;
    }

    public boolean tryMove(int x, int y)
    {
        // True only when the direct step is free; a sidestep below sets velocity but still returns
        // false.
        if (canStep(x, y))
        {
            setVelocity(x, y);
            return true;
        }
        // Blocked: try to slide sideways around the obstacle.
        if (hasObstacle(x, y))
        {
            // The sidestep is a fixed 2 whatever step was requested.
            int step = 2;
            byte side = sideBias();
            // Facing 4 or 5 slides horizontally and 6 or 7 vertically; a side of 0 means no slide.
            switch (direction)
            {
                case 4:
                case 5:
                    if (side == -1)
                    {
                        if (canStep(-step, 0))
                        {
                            setVelocity(-step, 0);
                        }
                        break;
                    }
                    if (side == 1 && canStep(step, 0))
                    {
                        setVelocity(step, 0);
                    }
                    break;
                case 6:
                case 7:
                    if (side == -1)
                    {
                        if (canStep(0, -step))
                        {
                            setVelocity(0, -step);
                        }
                        break;
                    }
                    if (side == 1 && canStep(0, step))
                    {
                        setVelocity(0, step);
                    }
                    break;
            }
        }
        return false;
    }

    public boolean collidesAt(int offsetX, int offsetY)
    {
        SceneMap map = SceneMap.getInstance();
        for (int i = 0; i < map.objectCount; i++)
        {
            Unit obj = (Unit) map.objects[i];
            // Skips null, self and kinds 14, 8 and 16; a kind-3 unit also ignores kinds 3, 10 and
            // 11.
            if (obj != null && obj != this && obj.kind != 14 && obj.kind != 8 && obj.kind != 16 && (kind != 3 || (obj.kind != 3 && obj.kind != 10 && obj.kind != 11)) && overlaps(obj, offsetX, offsetY))
            {
                // A kind-0 unit touching a kind-10 object collects it as an Effect, adding
                // rewardId and a count taken from its blockChance, then removes it and returns at
                // once, so later objects are not checked for this move.
                if (obj.kind == 10 && kind == 0)
                {
                    Inventory.getInstance().add(((Effect) obj).rewardId);
                    Inventory.getInstance().addCount(((Effect) obj).blockChance);
                    SceneMap.getInstance().removeActor(obj.id);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public boolean canStep(int offsetX, int offsetY)
    {
        // Tiles are checked first, so collection in collidesAt only happens when the tile test
        // passes.
        if (canMove(offsetX, offsetY))
        {
            if (collidesAt(offsetX, offsetY))
            {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isVisible()
    {
        return !hidden;
    }

    public void draw(Graphics g)
    {
        drawAt(g, posX - SceneMap.cameraX, posY - SceneMap.cameraY);
    }

    public void lateUpdate()
    {
        // Velocity is applied once and cleared, so each frame needs a fresh tryMove.
        this.posX += velocityX;
        this.posY += velocityY;
        setVelocity(0, 0);
    }

    public boolean isInRect(int rectX, int rectY, int rectW, int rectH)
    {
        return hitsRect(rectX, rectY, rectW, rectH);
    }

    public void startMove()
    {
        // Each start method maps direction 4 to 7 to base + (direction - 4); move uses 4 to 7,
        // idle 0 to 3, skill 8 to 11, attack 12 to 15, hurt 16 to 19, dying 20 to 23. Other
        // directions keep the previous animFrame.
        switch (direction)
        {
            case 4:
                animFrame = 4;
                break;
            case 5:
                animFrame = 5;
                break;
            case 6:
                animFrame = 6;
                break;
            case 7:
                animFrame = 7;
                break;
        }
        actionPhase = 1;
        pendingPhase = 1;
        setAnimation(animFrame);
    }

    protected void startAttack()
    {
        switch (direction)
        {
            case 4:
                animFrame = 12;
                break;
            case 5:
                animFrame = 13;
                break;
            case 6:
                animFrame = 14;
                break;
            case 7:
                animFrame = 15;
                break;
        }
        // Every attack start reports questId to QuestManager when it is not -1.
        if (questId != -1)
        {
            QuestManager.getInstance().onMonsterKilled(questId);
        }

        actionPhase = 3;
        pendingPhase = 3;
        setAnimation(animFrame);
    }

    protected void startSkill()
    {
        switch (direction)
        {
            case 4:
                animFrame = 8;
                break;
            case 5:
                animFrame = 9;
                break;
            case 6:
                animFrame = 10;
                break;
            case 7:
                animFrame = 11;
                break;
        }
        actionPhase = 2;
        pendingPhase = 2;
        setAnimation(animFrame);
    }

    protected void startDying()
    {
        switch (direction)
        {
            case 4:
                animFrame = 20;
                break;
            case 5:
                animFrame = 21;
                break;
            case 6:
                animFrame = 22;
                break;
            case 7:
                animFrame = 23;
                break;
        }
        // pendingPhase is left as it was, unlike the other start methods.
        actionPhase = 5;
        setAnimation(animFrame);
    }

    public void startIdle()
    {
        switch (direction)
        {
            case 4:
                animFrame = 0;
                break;
            case 5:
                animFrame = 1;
                break;
            case 6:
                animFrame = 2;
                break;
            case 7:
                animFrame = 3;
                break;
        }
        actionPhase = 0;
        pendingPhase = 0;
        setAnimation(animFrame);
    }

    protected void startHurt()
    {
        switch (direction)
        {
            case 4:
                animFrame = 16;
                break;
            case 5:
                animFrame = 17;
                break;
            case 6:
                animFrame = 18;
                break;
            case 7:
                animFrame = 19;
                break;
        }
        actionPhase = 4;
        pendingPhase = 4;
        setAnimation(animFrame);
    }

    public void tickAnim(int anim)
    {
        // While actionPhase is 5, a request is applied only when anim is -1; in every other phase
        // it is applied immediately.
        if (actionPhase == 5)
        {
            if (anim == -1)
            {
                applyPhase(anim);
            }
        }
        else
        {
            applyPhase(anim);
        }
    }

    public boolean consumeQueued(int rolledAnim)
    {
        // queuedPhase plays at once; queuedPhaseWait waits for rolledAnim -1 but still returns
        // true while waiting; false only when both are -1.
        if (queuedPhase != -1)
        {
            setAnimation(queuedPhase);
            queuedPhase = -1;
            return true;
        }
        if (queuedPhaseWait != -1)
        {
            if (rolledAnim == -1)
            {
                setAnimation(queuedPhaseWait);
                queuedPhaseWait = -1;
            }
            return true;
        }
        return false;
    }

    public void setFacing(byte dir)
    {
        requestedDir = dir;
        // The new facing takes effect straight away through applyPhase.
        applyPhase(0);
    }

    public void requestPhase(byte dir, byte phase)
    {
        // Requests are ignored during phases 3 and 4, so those play through until actionPhase
        // changes some other way.
        if (actionPhase == 3 || actionPhase == 4)
        {
            return;
        }

        pendingPhase = phase;
        setFacing(dir);
    }

    public void applyPhase(int rolledAnim)
    {
        // Repeating the current request never restarts the animation; direction is updated first
        // so the start method picks the frame for the new facing, and a pendingPhase above 5
        // changes only direction.
        if (requestedDir != direction || pendingPhase != actionPhase)
        {
            direction = requestedDir;
            switch (pendingPhase)
            {
                case 0:
                    startIdle();
                    break;
                case 1:
                    startMove();
                    break;
                case 2:
                    startSkill();
                    break;
                case 3:
                    startAttack();
                    break;
                case 4:
                    startHurt();
                    break;
                case 5:
                    startDying();
                    break;
            }
        }
    }

    public abstract void renderFrame(int animIndex, int x, int y);

    /**
     * Kind codes are compared in collidesAt: 0, 3, 8, 10, 11, 14 and 16.
     */
    public byte kind;
    /**
     * Set to 0 by startIdle, 1 startMove, 2 startSkill, 3 startAttack, 4 startHurt and 5
     * startDying.
     */
    public byte actionPhase;
    public byte animFrame;
    /**
     * pendingPhase and requestedDir are requests that applyPhase compares against actionPhase and
     * direction.
     */
    public byte pendingPhase;
    public byte requestedDir;
    /**
     * Set by tryMove and consumed and zeroed by lateUpdate.
     */
    public int velocityX;
    public int velocityY;
    public byte direction;
    public int speed = 3;
    public final int baseSize = 12;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean hidden;
    public SortDef stats;
    public ActorSpec template;
    public int moveX = 0;
    public int moveY = 0;
    public short[] statGrowth = new short[3];
    public short[] slotStats = new short[7];
    /**
     * 100 at level 0 or below, shrinking by levelDecay percent per level in setLevel.
     */
    public int levelScale;
    public short originX;
    public short originY;
    public byte blockChance;
    public byte dodgeChance;
    /**
     * Static, so one decay percentage is shared by every unit.
     */
    public static int levelDecay = 98;
    public int turnTimer;
    public int invincibleTime = 0;
    public int level;
    public String label;
    public int id;
    public int extraValue;
    public short questId = -1;
    public byte subState = 0;
    /**
     * -1 means nothing queued; consumeQueued resets each to -1 after use.
     */
    public byte queuedPhase = -1;
    public byte queuedPhaseWait = -1;
}
