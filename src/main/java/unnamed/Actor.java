/*
 * Abstract game actor that combines tile and sprite collision, per-direction animation,
 * level-based stats and a countdown timer. Movement goes through steer or tryMove, then tryStep,
 * which checks map tiles with isPassable and other sprites with checkHit. A successful step is
 * only stored in dx/dy, and reset() later adds it to the position. Animation changes are requested
 * through setState or setDirection, which write nextDirection and mode. applyState then calls
 * idle, walk, stun, attack, defend or cast, and each picks a sequence index for direction 4 to 7.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 精灵基类，含移动、碰撞、动画状态与无敌计时
 */
public abstract class Actor extends Sprite implements GameObject {
    /* 方向与状态 */
    public byte type;       // 单位类型
    /**
     * Takes values 0 to 5, set by idle (0), walk (1), stun (2), attack (3), defend (4) and cast
     * (5); setState reads it to refuse changes during 3 or 4.
     */
    public byte state;      // 当前动画状态
    public byte animIndex;  // 当前方向对应的动画序号
    /**
     * applyState compares this with state and switches on it to pick which animation method runs.
     */
    public byte mode;       // 待切换的状态
    /**
     * Copied into direction only inside applyState, and only when direction or mode differs.
     */
    public byte nextDirection;// 下一帧待应用的方向

    /* 运动参数 */
    public int dx;          // 下一帧X速度
    public int dy;          // 下一帧Y速度
    /**
     * Expected to be 4 to 7, because pickSide indexes directionOffsets with direction - 4.
     * tryMove's slide cases treat 4 and 5 as the vertical axis and 6 and 7 as the horizontal one.
     */
    public byte direction;    // 当前朝向
    public int speed = 3;       // 速度
    public final int unitSize = 12;
    public int currentHp;
    public int maxHp;

    /* 属性 */
    public boolean halted;      // 是否冻结

    /**
     * Read by getBaseMaxHp and the three base stat getters, so it must be set before any of them
     * is called.
     */
    public StatBlock stats;
    public ActorTemplate source;
    public int moveX = 0;
    public int moveY = 0;

    public short[] baseStats = new short[3];
    public short[] statOffsets = new short[7];
    /**
     * Written only by setLevel as a percentage, 100 at level 0 or below and shrinking per level.
     */
    public int damageRate;
    public short attackPower;
    public short defensePower;
    public byte dodgeChance;
    public byte critChance;
    /**
     * This field is static, so changing it affects the damageRate of every sprite.
     */
    public static int GROWTH_PERCENT = 98;
    /**
     * resetPhase sets this to 3.
     */
    public int popupTimer;
    /**
     * Countdown value. startCountdown's flash text shows value / 10 as seconds, so 50 shows as 5.
     */
    public int timer = 0;

    public int level;
    public String label;
    public int index;
    public int cooldown;
    public short taskId = -1;
    public byte actionFlag = 0;
    /**
     * processAction plays this sequence at once and then clears it back to -1.
     */
    public byte pendingAction = -1;
    /**
     * processAction plays this sequence only on a keyCode of -1, and keeps it waiting until then.
     */
    public byte queuedAction = -1;

    /**
     * Always returns null here.
     */
    public Object getData() {
        return null;
    }

    /**
     * init runs before the position is set, and it reads source, so source must be assigned first.
     */
    public Actor(int actorId, ActorTemplate src, int x, int y, byte dir) {
        /* 初始化精灵 */
        this.source = src;
        init(dir);
        this.index = actorId;
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setVelocity(int dx, int dy) {
        /* 设置下一帧速度 */
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * hitPoints plus attack times level, so with hitPoints 100, attack 5 and level 3 the result is
     * 115.
     */
    public int getBaseMaxHp() {
        return stats.hitPoints + stats.attack * level;
    }

    /**
     * A forced call always overwrites timer and shows the flash text. A normal call only starts
     * the countdown when none is running.
     */
    public void startCountdown(int value, boolean force) {

        if (force) {
            timer = value;
            GameView.getInstance().setFlashText("无敌" + value / 10 + "秒");
        } else {
            // A running timer (above 0) is kept. With timer 12, startCountdown(5, false) leaves
            // 12, and with timer 0 it sets 5.
            timer = timer > 0 ? timer : value;
        }
    }

    public int getBasePower() {

        // This uses the same base-plus-growth scheme, with index 0, 1 or 2 for power, agility or wisdom.
        return stats.requirements[0] + stats.bonuses[0] * level;
    }

    public int getBaseAgility() {

        return stats.requirements[1] + stats.bonuses[1] * level;
    }

    public int getBaseWisdom() {

        return stats.requirements[2] + stats.bonuses[2] * level;
    }

    public boolean rollDodge() {

        // dodgeChance works as a percentage threshold against the roll from randomInRange(0, 100).
        return GameUtil.randomInRange(0, 100) < dodgeChance;
    }

    /**
     * The countdown here is not forced, so a longer running timer is not cut short.
     */
    public void resetPhase() {

        popupTimer = 3;
        startCountdown(5, false);
    }

    /**
     * Uses the same percentage test as rollDodge, with critChance in place of dodgeChance.
     */
    public boolean rollCrit() {

        return GameUtil.randomInRange(0, 100) < critChance;
    }

    public void setLevel(int level) {
        if (level <= 0) {
            damageRate = 100;
        } else {
            // Each level past the first keeps 98 percent with integer truncation: level 1 gives
            // 98, level 2 gives 98*98/100 = 96, level 3 gives 94. Level 0 or below gives 100. This
            // method sets only damageRate and leaves level unchanged.
            int rate = GROWTH_PERCENT;
            for (int i = 1; i < level; i++) {
                rate *= GROWTH_PERCENT;
                rate /= 100;
            }
            damageRate = rate;
        }
    }

    /* 构造与初始化 */
    private void init(byte dir) {
        visible = true;
        this.layer = source.id;
        name = source.title;
        type = source.kind;
        // The animation sheet must be loaded before idle() calls setSequence a few steps later.
        loadFromSource();
        this.direction = dir;
        nextDirection = direction;
        // mode is matched to state so that no change is pending. idle() then sets both to 0.
        mode = state;
        idle();
    }

    private void loadFromSource() {
        load(source.body, source.options);
    }

    /**
     * After this, sheet is null, so hitsTarget, overlapsRect and drawing read a null sheet and
     * throw NullPointerException.
     */
    public void releaseSheet() {
        /* 释放动画资源 */
        sheet.images = null; // 回收图片
        sheet = null;
    }

    /**
     * The camera offset is subtracted from both boxes and cancels out. otherDx and otherDy shift
     * only this actor, so the test asks whether it would touch other after moving by that amount.
     */
    public boolean collidesWith(Actor other, int otherDx, int otherDy) {
        /* 判断与另一个精灵是否碰撞 */
        return GameUtil.rectsOverlap(
                this.offsetX - GameContext.cameraX + otherDx,
                this.offsetY - GameContext.cameraY + otherDy,
                this.width,
                this.height,
                other.offsetX - GameContext.cameraX,
                other.offsetY - GameContext.cameraY,
                other.width,
                other.height);
    }

    /**
     * Always false when label is null. Otherwise this actor's box is grown by 15 on each side, so
     * a 12-wide actor is tested as 42 wide.
     */
    public boolean inRangeOf(Actor other) {
        /* 判断对方是否在自身四周15像素范围内 */
        boolean result = false;
        if (label != null) {
            result = GameUtil.rectsOverlap(
                    this.offsetX - GameContext.cameraX - 15,
                    this.offsetY - GameContext.cameraY - 15,
                    this.width + 30,
                    this.height + 30,
                    other.offsetX - GameContext.cameraX,
                    other.offsetY - GameContext.cameraY,
                    other.width,
                    other.height);
        }
        return result;
    }

    /**
     * Tests the listA shapes of this actor's current frame against the listB shapes of the other
     * actor's current frame, both placed at screen coordinates.
     */
    public boolean hitsTarget(Actor other) {
        return GameUtil.intersects(
                other.offsetX - GameContext.cameraX,
                other.offsetY - GameContext.cameraY,
                other.sheet.frames[other.currentFrame].listB,
                this.offsetX - GameContext.cameraX,
                this.offsetY - GameContext.cameraY,
                this.sheet.frames[this.currentFrame].listA);
    }

    /**
     * The box starts at the smaller of offsetX and offsetX + listC.x, and its width is the larger
     * of width and listC.width. With offsetX 100, listC.x -8, width 12 and listC.width 20, the
     * test box starts at 92 and is 20 wide.
     */
    public boolean overlapsRect(int x, int y, int w, int h) {
        /* 以自身与当前帧边框的合并范围判断与矩形是否重叠 */
        return GameUtil.rectsOverlap(
                offsetX > sheet.frames[currentFrame].listC.x + offsetX ? sheet.frames[currentFrame].listC.x + offsetX : offsetX,
                offsetY > sheet.frames[currentFrame].listC.y + offsetY ? sheet.frames[currentFrame].listC.y + offsetY : offsetY,
                width < sheet.frames[currentFrame].listC.width ? sheet.frames[currentFrame].listC.width : width,
                height < sheet.frames[currentFrame].listC.height ? sheet.frames[currentFrame].listC.height : height,
                x, y, w, h);
    }

    public boolean overlapsSprite(Actor other) {
        return overlapsRect(other.offsetX, other.offsetY, other.width, other.height);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Alive here means only that the actor is not halted.
     */
    public boolean isAlive() {
        return isActive();
    }

    /**
     * Does nothing in this class.
     */
    public void handleEvent(TileMap tileMap) {
        return;
    }

    /**
     * Returns false for a zero move. The moved box must lie strictly inside the map, with its top
     * below y = 18. Every tile it touches must be walkable, including the tile holding the right
     * or bottom edge: with tile width 16, nextX 30 and width 12, columns 1 and 2 are checked.
     */
    private boolean isPassable(int dx, int dy) {
        /* 判断目标位置是否可通行 */
        GameContext ctx = GameContext.getInstance();
        if (dx == 0 && dy == 0) {
            return false;
        }
        int nextX = offsetX + dx;
        int nextY = offsetY + dy;
        if (nextX > 0 && nextY > 18
                && nextX + this.width < ctx.getMaxX()
                && nextY + this.height < ctx.getMaxY()) {
            int startCol = nextX / ctx.getTileWidth();
            int startRow = nextY / ctx.getTileHeight();
            int endCol = (nextX + this.width) / ctx.getTileWidth();
            int endRow = (nextY + this.height) / ctx.getTileHeight();
            for (int col = startCol; col <= endCol; col++) {
                for (int row = startRow; row <= endRow; row++) {
                    if (!ctx.isWalkable(col, row)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same tile scan as isPassable, but answers whether a wall is in the way. A zero move
     * or a position off the map gives false, so tryMove does not try to slide at the map border.
     */
    private boolean isBlocked(int dx, int dy) {
        /* 判断目标位置在地图内且含不可通行格 */
        GameContext ctx = GameContext.getInstance();
        if (dx == 0 && dy == 0) {
            return false;
        }
        int nextX = offsetX + dx;
        int nextY = offsetY + dy;
        if (nextX > 0 && nextY > 18
                && nextX + this.width < ctx.getMaxX()
                && nextY + this.height < ctx.getMaxY()) {
            int startCol = nextX / ctx.getTileWidth();
            int startRow = nextY / ctx.getTileHeight();
            int endCol = (nextX + this.width) / ctx.getTileWidth();
            int endRow = (nextY + this.height) / ctx.getTileHeight();
            for (int col = startCol; col <= endCol; col++) {
                for (int row = startRow; row <= endRow; row++) {
                    if (!ctx.isWalkable(col, row)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Adds up bitMasks entries for the walkable tiles around the centre tile in the two offset
     * lists for the current direction. If both sums are under 11 it returns 0 and there is no
     * slide. Otherwise it returns -1 when the first list scores at least as high as the second,
     * and 1 when it does not.
     */
    private byte pickSide() {
        /* 根据前方两侧可通行格判定滑动方向，返回 -1/0/1 */
        GameContext ctx = GameContext.getInstance();
        int centerX = this.offsetX + this.width / 2;
        int centerY = this.offsetY + this.height / 2;
        int tileX = centerX / ctx.getTileWidth();
        int tileY = centerY / ctx.getTileHeight();
        int freeA = 0;
        int freeB = 0;
        for (int i = 0; i < GameContext.directionOffsets[this.direction - 4][0].length; i++) {
            int checkX = tileX + GameContext.directionOffsets[this.direction - 4][0][i][0];
            int checkY = tileY + GameContext.directionOffsets[this.direction - 4][0][i][1];
            if (checkX >= 0 && checkY >= 0 && checkX < ctx.getColumns() && checkY < ctx.getRows()
                    && ctx.isWalkable(checkX, checkY)) {
                freeA += GameContext.bitMasks[i];
            }
        }
        for (int i = 0; i < GameContext.directionOffsets[this.direction - 4][1].length; i++) {
            int checkX = tileX + GameContext.directionOffsets[this.direction - 4][1][i][0];
            int checkY = tileY + GameContext.directionOffsets[this.direction - 4][1][i][1];
            if (checkX >= 0 && checkY >= 0 && checkX < ctx.getColumns() && checkY < ctx.getRows()
                    && ctx.isWalkable(checkX, checkY)) {
                freeB += GameContext.bitMasks[i];
            }
        }
        if (freeA < 11 && freeB < 11) {
            return 0;
        }
        return (freeA >= freeB) ? (byte) -1 : (byte) 1;
    }

    /* 移动 */
    public void steer(int direction, int amount) {
        moveX = 0;
        moveY = 0;
        switch (direction) {
            case 4:
                moveY = -amount;
                setState((byte) 5, (byte) 2);
                break;
            case 5:
                moveY = amount;
                setState((byte) 4, (byte) 2);
                break;
            case 6:
                moveX = -amount;
                setState((byte) 7, (byte) 2);
                break;
            case 7:
                moveX = amount;
                setState((byte) 6, (byte) 2);
                break;
        }
        // tryMove only records velocity. The actor does not move until reset() is called.
        tryMove(moveX, moveY);
        moveX = 0;
        moveY = 0;
    }

    /**
     * Returns true only when the direct step succeeds. When a wall blocks it, a 2-pixel sidestep
     * across the facing axis may still be stored in dx/dy, but the method returns false.
     */
    public boolean tryMove(int dx, int dy) {
        if (tryStep(dx, dy)) {
            setVelocity(dx, dy);
            return true;
        }
        // 被阻挡时，根据两侧空位做滑动修正
        if (isBlocked(dx, dy)) {
            int slide = 2;
            byte side = pickSide();
            switch (this.direction) {
                case 4:
                case 5:
                    if (side == -1) {
                        if (tryStep(-slide, 0)) {
                            setVelocity(-slide, 0);
                        }
                    } else if (side == 1) {
                        if (tryStep(slide, 0)) {
                            setVelocity(slide, 0);
                        }
                    }
                    break;
                case 6:
                case 7:
                    if (side == -1) {
                        if (tryStep(0, -slide)) {
                            setVelocity(0, -slide);
                        }
                    } else if (side == 1) {
                        if (tryStep(0, slide)) {
                            setVelocity(0, slide);
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Returns true when the shifted box would touch a blocking sprite. Null entries, the actor
     * itself, types 14, 8 and 16, and (for a type-3 actor) types 3, 10 and 11 are passed over.
     */
    public boolean checkHit(int dx, int dy) {
        GameContext ctx = GameContext.getInstance();
        for (int i = 0; i < ctx.spriteCount; i++) {
            // Every entry in units up to unitCount must be an Actor, or this cast throws.
            Actor unit = (Actor) ctx.sprites[i];
            if (unit == null || unit == this) {
                continue;
            }
            if (unit.type == 14 || unit.type == 8 || unit.type == 16) {
                continue;
            }
            if (this.type == 3 && (
                        unit.type == 3
                    || unit.type == 10
                    || unit.type == 11)) {
                continue;
            }
            if (collidesWith(unit, dx, dy)) {
                // A type-0 actor touching a type-10 sprite picks up its drops and gold and removes
                // it. The method returns false at once, so sprites later in the array are not
                // checked for this move.
                if (unit.type == 10 && this.type == 0) {
                    // The type-10 sprite is cast to ActorSprite here, so it must be one or this
                    // cast throws.
                    Backpack.getInstance().obtainDrops(((ActorSprite) unit).drops);
                    Backpack.getInstance().addGold(((ActorSprite) unit).gold);
                    GameContext.getInstance().removeSprite(unit.index);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The tile test runs first, so sprites are only checked for a position the map allows.
     */
    public boolean tryStep(int dx, int dy) {
        /* 尝试按目标位移移动 */
        if (isPassable(dx, dy)) {
            if (checkHit(dx, dy)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isActive() {
        /* 判断是否未被冻结 */
        if (halted) {
            return false;
        }
        return true;
    }

    /**
     * Draws at screen coordinates, which are world coordinates minus the camera.
     */
    public void paint(Graphics batch) {
        this.draw(batch, this.offsetX - GameContext.cameraX, this.offsetY - GameContext.cameraY);
    }

    public abstract void takeHit(int damage, int direction, int distance);

    /* 按速度移动位置，然后清零速度 */
    public void reset() {
        // Must run after tryMove or steer each frame to apply the stored step. Clearing dx/dy
        // afterwards stops the same step being applied twice.
        offsetX += dx;
        offsetY += dy;
        setVelocity(0, 0);
    }

    public boolean collides(int x, int y, int w, int h) {
        return this.overlapsRect(x, y, w, h);
    }

    /**
     * Uses walk sequences 4 to 7. For a direction outside 4 to 7, the previous animIndex is kept.
     */
    public void walk() {
        switch (direction) {
            case 4:
                this.animIndex = 4;
                break;
            case 5:
                this.animIndex = 5;
                break;
            case 6:
                this.animIndex = 6;
                break;
            case 7:
                this.animIndex = 7;
                break;
        }
        this.state = 1;
        this.mode = 1;
        this.setSequence(animIndex);
    }

    /**
     * Uses attack sequences 12 to 15. Once state is 3, setState refuses new requests.
     */
    protected void attack() {
        switch (direction) {
            case 4:
                this.animIndex = 12;
                break;
            case 5:
                this.animIndex = 13;
                break;
            case 6:
                this.animIndex = 14;
                break;
            case 7:
                this.animIndex = 15;
                break;
        }
        // A taskId of -1 means none. Otherwise, attacking completes that task.
        if (taskId != -1) {
            TaskManager.getInstance().completeTask(taskId);
        }
        this.state = 3;
        this.mode = 3;
        this.setSequence(animIndex);
    }

    /**
     * Uses sequences 8 to 11.
     */
    protected void stun() {
        switch (this.direction) {
            case 4:
                this.animIndex = 8;
                break;
            case 5:
                this.animIndex = 9;
                break;
            case 6:
                this.animIndex = 10;
                break;
            case 7:
                this.animIndex = 11;
                break;
        }
        this.state = 2;
        this.mode = 2;
        this.setSequence(animIndex);
    }

    /**
     * Uses sequences 20 to 23. Unlike the other animation methods it does not set mode; reached
     * through applyState, mode is already 5.
     */
    protected void cast() {
        switch (direction) {
            case 4:
                animIndex = 20;
                break;
            case 5:
                animIndex = 21;
                break;
            case 6:
                animIndex = 22;
                break;
            case 7:
                animIndex = 23;
                break;
        }
        this.state = 5;
        this.setSequence(animIndex);
    }

    /**
     * Uses sequences 0 to 3 and clears both state and mode to 0.
     */
    public void idle() {
        switch (this.direction) {
            case 4:
                this.animIndex = 0;
                break;
            case 5:
                this.animIndex = 1;
                break;
            case 6:
                this.animIndex = 2;
                break;
            case 7:
                this.animIndex = 3;
                break;
        }
        this.state = 0;
        this.mode = 0;
        this.setSequence(animIndex);
    }

    /**
     * Uses sequences 16 to 19. State 4 also blocks setState.
     */
    protected void defend() {
        switch (this.direction) {
            case 4:
                animIndex = 16;
                break;
            case 5:
                animIndex = 17;
                break;
            case 6:
                animIndex = 18;
                break;
            case 7:
                animIndex = 19;
                break;
        }
        this.state = 4;
        this.mode = 4;
        this.setSequence(animIndex);
    }

    /* 状态更新 */
    public void update(int keyCode) {
        if (this.state == 5) {
            if (keyCode == -1) {
                applyState(keyCode);
            }
        } else {
            applyState(keyCode);
        }
    }

    /**
     * Returns true while either action is set, even if queuedAction is still waiting for keyCode
     * -1. A set pendingAction wins over queuedAction.
     */
    public boolean processAction(int keyCode) {
        if (pendingAction != -1) {
            this.setSequence(pendingAction);
            pendingAction = -1;
            return true;
        } else if (queuedAction != -1) {
            if (keyCode == -1) {
                this.setSequence(queuedAction);
                queuedAction = -1;
            }
            return true;
        }
        return false;
    }

    /**
     * The 0 passed to applyState has no effect, because applyState ignores its argument.
     */
    public void setDirection(byte dir) {
        nextDirection = dir;
        applyState(0);
    }

    /**
     * Requests made during attack (3) or defend (4) are dropped, so those animations cannot be cut
     * off this way.
     */
    public void setState(byte direction, byte state) {
        if (this.state != 3 && this.state != 4) {
            this.mode = state;
            this.setDirection(direction);
        }
    }

    /**
     * Nothing happens unless direction or mode changed. A mode outside 0 to 5 updates direction
     * without changing the animation.
     */
    public void applyState(int keyCode) {
        if (nextDirection != direction || mode != state) {
            direction = nextDirection;
            switch (this.mode) {
                case 0:
                    this.idle();
                    break;
                case 1:
                    this.walk();
                    break;
                case 2:
                    this.stun();
                    break;
                case 3:
                    this.attack();
                    break;
                case 4:
                    this.defend();
                    break;
                case 5:
                    this.cast();
                    break;
            }
        }
    }
}
