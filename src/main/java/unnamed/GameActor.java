/*
 * Animated actor with combat stats that picks a direction-specific animation sequence from its
 * facing and action, checks proposed moves against map tiles and other actors, and applies them
 * one step later. Movement happens in two phases: moveByDirection and tryMove only store a pending
 * delta through setMoveDelta, and dispose adds that delta to x and y and clears it, so dispose
 * must run after the move checks in each step. Facing and action changes go through a queue:
 * requestState and setQueuedDirection record the wanted facing and action, and applyQueuedState
 * starts the matching sequence only when one of them differs from the current state. Max HP, MP,
 * SP and getOriginX are read from config and grow linearly with level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameActor extends Animator implements Updatable {
    
    /**
     * Actor kind read by canMoveBy: types 14, 8 and 16 never block a move, a type 3 mover also
     * passes through types 3, 10 and 11, and a type 0 mover collects a type 10 actor instead of
     * being blocked by it.
     */
    public byte type;
    /**
     * Current action as set by the start methods: 0 stand, 1 walk, 3 attack, 4 hurt, with 2 and 5
     * set inline in applyQueuedState; requestState ignores requests while it is 3 or 4.
     */
    public byte actionType;
    /**
     * Sequence passed to setSequence; each action owns four consecutive numbers, one per facing 4
     * to 7, e.g. walk facing 6 is 6 and attack facing 5 is 13.
     */
    public byte sequence;
    /**
     * Action wanted by the queue; applyQueuedState compares it with actionType to decide whether
     * to restart the animation.
     */
    public byte next;
    /**
     * Facing wanted by the queue, copied into direction by applyQueuedState.
     */
    private byte queuedDirection;
    /**
     * Pending move stored by setMoveDelta, then applied to the position and cleared by dispose.
     */
    private int moveDx;
    private int moveDy;
    /**
     * Facing, 4 to 7; 4 and 5 are the vertical facings and 6 and 7 the horizontal ones, as the
     * sideways slide in tryMove shows, and tryMove indexes Game.sideOffsets with direction - 4.
     */
    public byte direction;
    public int speed = 3; // 移动速度
    public int moveIndex = 0;
    public int moveType = 0;
    public boolean dead;
    public StageConfig config;
    
    public MenuEntry entry;
    private int stepX = 0; // X轴移动量
    private int stepY = 0; // Y轴移动量
    public short[] effectTimes = new short[3];
    public short[] bonusStats = new short[7];
    /**
     * Percentage set by setDecayLevel: 100 at level 0 or below, otherwise decayBase compounded
     * once per level.
     */
    public int decay;
    public short attackBonus;
    public short defenseBonus;
    public byte critRate; // 暴击率 0-100
    public byte dodgeRate; // 闪避率 0-100
    public static int decayBase = 98; // 衰减系数
    public int stunTime;
    public int invincibleTime = 0; // 无敌时间
    public int level; // 等级
    public String actorName; // 名字
    public int id;
    public int recoverTime;
    /**
     * Id passed to Scheduler.trigger when an attack starts; -1 means no effect.
     */
    public short attackEffect = -1;
    public byte queuedAction = 0;
    /**
     * Sequence played once on the next handleQueuedAction call; -1 means none.
     */
    public byte queuedSequence = -1;
    /**
     * Sequence kept until handleQueuedAction is called with -1; -1 means none.
     */
    public byte heldSequence = -1;
    
    /**
     * Copies rate, name and type from the menu entry and loads its animation data before setting
     * the facing, so startStand can select a sequence. Setting queuedDirection and next to the
     * current state leaves the queue with nothing to apply, and the position is set last.
     */
    public GameActor(int id, MenuEntry entry, int startX, int startY, byte facing) {
        this.entry = entry;
        visible = true;
        this.rate = this.entry.index;
        name = this.entry.label;
        this.type = this.entry.mode;
        
        load(this.entry.hint, this.entry.choices);
        this.direction = facing;
        this.queuedDirection = this.direction;
        this.next = this.actionType;
        startStand();
        this.id = id;
        this.x = startX;
        this.y = startY;
    }
    
    /**
     * A later call within the same step overwrites the earlier delta, so only the last stored move
     * reaches dispose.
     */
    private void setMoveDelta(int p1, int p2) {
        this.moveDx = p1;
        this.moveDy = p2;
    }
    
    /**
     * Linear in level: timeLimit 10, originX 2 and level 5 give 10 + 2 * 5 = 20.
     */
    public final int getOriginX() {
        return config.timeLimit + config.originX * level;
    }
    
    /**
     * With showFlash, time always replaces the current value and a flash text includes time / 10
     * (time 50 puts 5 in the text). Without it, time is used only when no invincibility is left,
     * so a short grant never cuts a longer one.
     */
    public final void setInvincible(int time, boolean showFlash) {
        if (showFlash) {
            invincibleTime = time;
            GameScreen.getInstance().setFlashText("\u65E0\u654C" + (time / 10) + "\u79D2");
        } else {
            invincibleTime = invincibleTime > 0 ? invincibleTime : time;
        }
    }
    
    /**
     * Slot 0 of the config arrays: attackValues[0] as base plus defenseValues[0] per level, e.g.
     * 100 + 20 * 3 = 160 at level 3; MP and SP use slots 1 and 2 the same way.
     */
    public final int getMaxHp() {
        return config.attackValues[0] + config.defenseValues[0] * level;
    }
    
    public final int getMaxMp() {
        return config.attackValues[1] + config.defenseValues[1] * level;
    }
    
    public final int getMaxSp() {
        return config.attackValues[2] + config.defenseValues[2] * level;
    }
    
    /**
     * True when a random draw in 0..100 is below critRate, so a critRate of 0 never crits and a
     * critRate of 30 passes for draws 0 to 29.
     */
    public final boolean rollCrit() {
        return GraphicsUtil.randomInRange(0, 100) < critRate;
    }
    
    /**
     * Sets stunTime to 3 and, only if no invincibility is running, invincibleTime to 5, with no
     * flash text.
     */
    public final void stun() {
        stunTime = 3;
        setInvincible(5, false);
    }
    
    public final boolean rollDodge() {
        return GraphicsUtil.randomInRange(0, 100) < dodgeRate;
    }
    
    /**
     * Compounds decayBase once per level with integer division, e.g. base 98: level 1 gives 98,
     * level 2 gives 98 * 98 / 100 = 96, level 3 gives 96 * 98 / 100 = 94.
     */
    public final void setDecayLevel(int level) {
        if (level <= 0) {
            decay = 100;
        } else {
            int factor = decayBase;
            for (int i = 1; i < level; i++) {
                factor = factor * decayBase / 100;
            }
            decay = factor;
        }
    }
    
    /**
     * Clears the link on both sides; afterwards sprite is null, so isCollidingWith and
     * overlapsRect, which read sprite.frames, cannot be called on this actor.
     */
    public final void detach() {
        sprite.owner = null;
        sprite = null;
    }
    
    /**
     * This actor's box is shifted by the delta and the other's is not; both subtract the same
     * camera offset, so the result equals a world-space overlap test.
     */
    public final boolean collidesAt(GameActor other, int deltaX, int deltaY) {
        return GraphicsUtil.rectsOverlap(x - Game.cameraX + deltaX, y - Game.cameraY + deltaY, width, height, other.x - Game.cameraX, other.y - Game.cameraY, other.width, other.height);
    }
    
    /**
     * Grows this actor's box by 15 on every side (30 wider and 30 taller) before the overlap test;
     * an actor whose actorName is null is never in range.
     */
    public final boolean inRangeOf(GameActor other) {
        if (actorName != null) {
            return GraphicsUtil.rectsOverlap(
                x - Game.cameraX - 15, y - Game.cameraY - 15, width + 30, height + 30,
                other.x - Game.cameraX, other.y - Game.cameraY, other.width, other.height
            );
        }
        return false;
    }
    
    /**
     * Places the other actor's attackBox from its current frame and this actor's hitBox from its
     * current frame at their screen positions, so the test asks whether the other's attack area
     * touches this actor.
     */
    public final boolean isCollidingWith(GameActor other) {
        return GraphicsUtil.intersects(
            other.x - Game.cameraX, other.y - Game.cameraY, other.sprite.frames[other.imageIndex].attackBox,
            x - Game.cameraX, y - Game.cameraY, sprite.frames[imageIndex].hitBox
        );
    }
    
    /**
     * Builds a box from the current frame's bounds offset by x and y: the left and top edges are
     * the smaller of x and x + bounds.x (and likewise for y), and the width and height are the
     * larger of the actor's size and the bounds' size.
     */
    private boolean overlapsRect(int rx, int ry, int rw, int rh) {
        return GraphicsUtil.rectsOverlap(
            x > sprite.frames[imageIndex].bounds.x + x ? sprite.frames[imageIndex].bounds.x + x : x,
            y > sprite.frames[imageIndex].bounds.y + y ? sprite.frames[imageIndex].bounds.y + y : y,
            width < sprite.frames[imageIndex].bounds.width ? sprite.frames[imageIndex].bounds.width : width,
            height < sprite.frames[imageIndex].bounds.height ? sprite.frames[imageIndex].bounds.height : height,
            rx, ry, rw, rh
        );
    }
    
    public final boolean overlapsWith(GameActor other) {
        return overlapsRect(other.x, other.y, other.width, other.height);
    }
    
    public final void setSpeed(int spd) {
        speed = spd;
    }
    
    public boolean isActive() {
        return isVisible();
    }
    
    /**
     * Sets a step of speed pixels along one axis, requests the matching facing with action 2, and
     * hands the step to tryMove. A dir outside 4 to 7 gives a zero step, which tryMove rejects.
     * The request is ignored during attack or hurt, but the move is still tried.
     */
    public final void moveByDirection(int dir, int speed) {
        stepX = 0;
        stepY = 0;
        switch (dir) {
        case 4:
            stepY = -speed;
            requestState((byte) 5, (byte) 2);
            break;
        case 5:
            stepY = speed;
            requestState((byte) 4, (byte) 2);
            break;
        case 6:
            stepX = -speed;
            requestState((byte) 7, (byte) 2);
            break;
        case 7:
            stepX = speed;
            requestState((byte) 6, (byte) 2);
            break;
        }
        // stepX and stepY are reset after the attempt, so they hold no value between calls.
        tryMove(stepX, stepY);
        stepX = 0;
        stepY = 0;
    }
    
    /**
     * On a clear path the delta becomes the pending move and the method returns true. Otherwise,
     * if the target box is inside the map and covers a blocked tile, it scores passable tiles on
     * both sides of the actor's centre tile and stores a 2-pixel slide toward the better side. A
     * block caused by another actor, or by the map edge, gets no slide. It returns false whenever
     * the requested delta was refused, even if a slide was stored.
     */
    public final boolean tryMove(int deltaX, int deltaY) {
        if (canMoveBy(deltaX, deltaY)) {
            setMoveDelta(deltaX, deltaY);
            return true;
        } else if (deltaX != 0 || deltaY != 0) {
            Game game = Game.getInstance();
            int tryX = x + deltaX;
            int tryY = y + deltaY;
            // Same bounds as canMoveBy: x must be above 0 and y above 18, and the far edges must
            // stay below the map width and height.
            boolean notOutOfBounds = tryX > 0 && tryY > 18 
                && tryX + width < game.getMapWidth() 
                && tryY + height < game.getMapHeight();
            
            boolean medValid = false;
            if (notOutOfBounds) {
                // Tile span of the target box; the integer division makes right and bottom include
                // the tile that holds the far edge.
                int left = tryX / game.getTileWidth();
                int top = tryY / game.getTileHeight();
                int right = (tryX + width) / game.getTileWidth();
                int bottom = (tryY + height) / game.getTileHeight();
                
                scan:
                for (int i = left; i <= right; i++) {
                    for (int j = top; j <= bottom; j++) {
                        if (!game.isPassable(i, j)) {
                            medValid = true;
                            break scan;
                        }
                    }
                }
            }
            
            // 被阻挡时向较空的一侧滑动
            if (medValid) {
                Game sideGame = Game.getInstance();
                // Centre tile of the current position, not of the target.
                int midTileX = (x + width / 2) / sideGame.getTileWidth();
                int midTileY = (y + height / 2) / sideGame.getTileHeight();
                
                int leftScore = 0;
                int rightScore = 0;
                
                // sideOffsets[direction - 4][0] lists tile offsets on one side of the facing and
                // [1] the other; index i also selects sideWeights[i], so each position carries the
                // same weight on both sides.
                for (int i = 0; i < Game.sideOffsets[direction - 4][0].length; i++) {
                    int checkX = midTileX + Game.sideOffsets[direction - 4][0][i][0];
                    int checkY = midTileY + Game.sideOffsets[direction - 4][0][i][1];
                    if (checkX >= 0 && checkY >= 0 && checkX < sideGame.getColumns() && checkY < sideGame.getRows() && sideGame.isPassable(checkX, checkY)) {
                        leftScore += Game.sideWeights[i];
                    }
                }
                
                for (int i = 0; i < Game.sideOffsets[direction - 4][1].length; i++) {
                    int checkX = midTileX + Game.sideOffsets[direction - 4][1][i][0];
                    int checkY = midTileY + Game.sideOffsets[direction - 4][1][i][1];
                    if (checkX >= 0 && checkY >= 0 && checkX < sideGame.getColumns() && checkY < sideGame.getRows() && sideGame.isPassable(checkX, checkY)) {
                        rightScore += Game.sideWeights[i];
                    }
                }
                
                int avoidSide = 0;
                // A side needs a score of at least 11 for any slide, and ties go to -1; e.g. left
                // 12 and right 5 give -1, while left 8 and right 9 give no slide.
                if (leftScore >= 11 || rightScore >= 11) {
                    avoidSide = leftScore >= rightScore ? -1 : 1;
                }
                
                // Vertical facings slide along x and horizontal facings along y. The slide also
                // goes through canMoveBy, so it can collect a type 10 actor too.
                switch (direction) {
                case 4:
                case 5:
                    if (avoidSide == -1) { // 尝试左移
                        if (canMoveBy(-2, 0)) {
                            setMoveDelta(-2, 0);
                        }
                    } else if (avoidSide == 1) { // 尝试右移
                        if (canMoveBy(2, 0)) {
                            setMoveDelta(2, 0);
                        }
                    }
                    break;
                case 6:
                case 7:
                    if (avoidSide == -1) { // 尝试上移
                        if (canMoveBy(0, -2)) {
                            setMoveDelta(0, -2);
                        }
                    } else if (avoidSide == 1) { // 尝试下移
                        if (canMoveBy(0, 2)) {
                            setMoveDelta(0, 2);
                        }
                    }
                    break;
                }
            }
            return false;
        } else {
            return false;
        }
    }
    
    /**
     * Refuses a zero delta, a target box outside the map bounds, or any impassable tile under it,
     * and then looks through game.actors up to actorCount for an actor whose box overlaps the
     * shifted box. The call changes game state: a type 0 mover that touches a type 10 actor
     * collects its items and gold, removes it, is allowed to move, and the scan stops after that
     * one pickup.
     */
    private boolean canMoveBy(int deltaX, int deltaY) {
        boolean canMoveTileBounds = true;
        if (deltaX == 0 && deltaY == 0) {
            canMoveTileBounds = false;
        } else {
            Game game = Game.getInstance();
            int tryX = x + deltaX;
            int tryY = y + deltaY;
            boolean inBounds = tryX > 0 && tryY > 18 
                && tryX + width < game.getMapWidth() 
                && tryY + height < game.getMapHeight();
            
            if (!inBounds) {
                canMoveTileBounds = false;
            } else {
                int left = tryX / game.getTileWidth();
                int top = tryY / game.getTileHeight();
                int right = (tryX + width) / game.getTileWidth();
                int bottom = (tryY + height) / game.getTileHeight();
                
                scan:
                for (int i = left; i <= right; i++) {
                    for (int j = top; j <= bottom; j++) {
                        if (!game.isPassable(i, j)) {
                            canMoveTileBounds = false;
                            break scan;
                        }
                    }
                }
            }
        }
        
        boolean canMoveTile = false;
        if (canMoveTileBounds) {
            Game game = Game.getInstance();
            boolean collision = false;
            for (int i = 0; i < game.actorCount; i++) {
                GameActor actor = (GameActor) game.actors[i];
                // Null entries and the actor itself are skipped, as are the non-blocking types
                // listed on the type field.
                if (actor != null && actor != this 
                    && actor.type != 14 
                    && actor.type != 8 
                    && actor.type != 16 
                    && (type != 3 
                        || (actor.type != 3 
                            && actor.type != 10 
                            && actor.type != 11))
                    && collidesAt(actor, deltaX, deltaY)) {
                    
                    // Any counted overlap blocks the move unless a type 0 mover meets a type 10
                    // actor.
                    if (actor.type != 10 || type != 0) {
                        collision = true;
                        break;
                    }
                    // 类型0碰到类型10时拾取其物品和金币
                    Inventory inventory = Inventory.getInstance();
                    // Each non-null hitRects row holds the three values passed to addItem; the
                    // first two also look up the Item whose name goes into the message.
                    int[][] itemRects = ((ActorSprite) actor).hitRects;
                    if (itemRects != null) {
                        for (int j = 0; j < itemRects.length; j++) {
                            if (itemRects[j] != null) {
                                inventory.addItem(itemRects[j][0], itemRects[j][1], itemRects[j][2]);
                                Item item = inventory.getItem(itemRects[j][0], itemRects[j][1]);
                                if (item.name != null) {
                                    GameScreen.getInstance().addMessage("\u83b7\u5f97 :" + item.name);
                                }
                            }
                        }
                    }
                    // The actor's timer value is added as gold, and the actor is then removed by
                    // id.
                    Inventory.getInstance().addGold(((ActorSprite) actor).timer);
                    Game.getInstance().removeActor(actor.id);
                    break;
                }
            }
            canMoveTile = !collision;
        }
        return canMoveTile;
    }
    
    /**
     * Depends only on dead; the inherited visible flag set in the constructor is not read here.
     */
    public final boolean isVisible() {
        if (dead) return false;
        return true;
    }
    
    /**
     * Converts to screen coordinates by subtracting the camera offset.
     */
    public void render(Graphics g) {
        draw(g, x - Game.cameraX, y - Game.cameraY);
    }
    
    /**
     * Applies the pending move and then clears it, so the same delta is never applied twice.
     */
    public final void dispose() {
        x = x + moveDx;
        y = y + moveDy;
        setMoveDelta(0, 0);
    }
    
    public final boolean intersects(int rx, int ry, int rw, int rh) {
        return overlapsRect(rx, ry, rw, rh);
    }
    
    public abstract void setAnimation(int p1, int p2, int p3);
    
    /**
     * Walk uses sequences 4 to 7 for facings 4 to 7; a facing outside that range keeps the
     * previous sequence.
     */
    public final void startWalk() {
        switch (direction) {
        case 4: sequence = 4; break;
        case 5: sequence = 5; break;
        case 6: sequence = 6; break;
        case 7: sequence = 7; break;
        }
        actionType = 1;
        next = 1;
        setSequence(sequence);
    }
    
    /**
     * Attack uses sequences 12 to 15, and attackEffect is triggered before the sequence is set.
     */
    protected final void startAttack() {
        switch (direction) {
        case 4: sequence = 12; break;
        case 5: sequence = 13; break;
        case 6: sequence = 14; break;
        case 7: sequence = 15; break;
        }
        if (attackEffect != -1) {
            Scheduler.getInstance().trigger(attackEffect);
        }
        actionType = 3;
        next = 3;
        setSequence(sequence);
    }
    
    /**
     * Stand uses sequences 0 to 3.
     */
    public final void startStand() {
        switch (direction) {
        case 4: sequence = 0; break;
        case 5: sequence = 1; break;
        case 6: sequence = 2; break;
        case 7: sequence = 3; break;
        }
        actionType = 0;
        next = 0;
        setSequence(sequence);
    }
    
    /**
     * Hurt uses sequences 16 to 19.
     */
    protected final void startHurt() {
        switch (direction) {
        case 4: sequence = 16; break;
        case 5: sequence = 17; break;
        case 6: sequence = 18; break;
        case 7: sequence = 19; break;
        }
        actionType = 4;
        next = 4;
        setSequence(sequence);
    }
    
    /**
     * While actionType is 5 the queue is held, unless the argument is -1.
     */
    public final void updateState(int p1) {
        if (actionType != 5 || p1 == -1) {
            applyQueuedState();
        }
    }
    
    /**
     * queuedSequence takes priority and plays at once. heldSequence plays only when the argument
     * is -1, but the method still returns true while it is waiting.
     */
    public final boolean handleQueuedAction(int p1) {
        if (queuedSequence != -1) {
            setSequence(queuedSequence);
            queuedSequence = -1;
            return true;
        } else if (heldSequence != -1) {
            if (p1 == -1) {
                setSequence(heldSequence);
                heldSequence = -1;
            }
            return true;
        }
        return false;
    }
    
    /**
     * The new facing takes effect at once, combined with whatever next currently holds.
     */
    public final void setQueuedDirection(byte p1) {
        this.queuedDirection = p1;
        applyQueuedState();
    }
    
    /**
     * Ignored during attack (3) or hurt (4), so movement cannot interrupt those animations; next
     * is set before the facing so applyQueuedState sees both values.
     */
    public final void requestState(byte p1, byte p2) {
        if (actionType != 3 && actionType != 4) {
            next = p2;
            setQueuedDirection(p1);
        }
    }
    
    /**
     * Does nothing when facing and action already match, so calling it every frame does not
     * restart the running sequence. For example, direction 6 with next 2 gives sequence 10. A next
     * value outside 0 to 5 changes only the direction.
     */
    public final void applyQueuedState() {
        if (queuedDirection != direction || next != actionType) {
            direction = queuedDirection;
            switch (next) {
            case 0:
                startStand();
                break;
            case 1:
                startWalk();
                break;
            case 2:
                switch (direction) {
                case 4: sequence = 8; break;
                case 5: sequence = 9; break;
                case 6: sequence = 10; break;
                case 7: sequence = 11; break;
                }
                actionType = 2;
                next = 2;
                setSequence(sequence);
                break;
            case 3:
                startAttack();
                break;
            case 4:
                startHurt();
                break;
            case 5:
                switch (direction) {
                case 4: sequence = 20; break;
                case 5: sequence = 21; break;
                case 6: sequence = 22; break;
                case 7: sequence = 23; break;
                }
                actionType = 5;
                setSequence(sequence);
                break;
            }
        }
    }
}
