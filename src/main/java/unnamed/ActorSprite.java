/*
 * Map actor whose per-frame behaviour depends on its type. Types 4 and 6 show a prompt icon and
 * publish their label while the hero is in range. Type 8 plays sequence 1 on contact with the hero
 * and then removes itself, type 9 moves to sequence 1 and raises its target flag, and type 13
 * patrols back and forth until the hero comes near. update() advances the animation and runs this
 * logic; paint() draws the actor, the shared prompt icon while overlapping is set, and an outlined
 * name for type 4 and 6 actors listed in the name table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 渲染模型
 */
public class ActorSprite extends Actor {

    /**
     * Set while the hero is in range, so syncTask acts only when the hero enters or leaves, and
     * paint() shows the icon only while it is set.
     */
    private boolean overlapping = false;
    /**
     * Number of ids held in queue; ids are stored from index 1, so slots 1..9 hold at most nine.
     */
    private short queueCount;
    public short[] queue;
    /**
     * Patrol distance from the starting end, kept between 0 and cooldown.
     */
    private short travelled;
    /**
     * Step that tryMove applies on the next update of a type 13 actor in state 1; it is computed
     * after the move, so each move uses the direction from the previous update.
     */
    private int stepX, stepY;
    /**
     * Flag id raised by a type 9 actor.
     */
    public int target;
    public int gold = 0;
    public int[][] drops;

    /**
     * Hit boxes of the first frame of this actor's sheet and of the prompt icon; paint() uses them
     * to centre the icon and the name.
     */
    Rect tileRect = null, boxRect = null;
    private Sprite stageActor;

    public ActorSprite( int actorId, ActorTemplate template, int x, int y )
    {
        super( actorId, template, x, y, (byte) 4 );
        setSpeed( 2 );
        // The icon sprite comes from GameContext and is shared, so every actor that paints it
        // advances the same animation.
        stageActor = GameContext.getInstance().task2Icon;
        tileRect = sheet.frames[0].listC;
        boxRect = stageActor.sheet.frames[0].listC;
    }

    /** 主更新循环 — 移动物理 + 方向状态机 */
    @Override
    public void update()
    {
        // The frame result is kept so that the type 8 case can test it after the base update has
        // run.
        int input = nextFrame();
        update( input );

        switch ( type )
        {
        case 4:
            syncTask();
            break;
        case 6:
            syncTask();
            break;
        case 8:
            if ( overlapsSprite( GameContext.hero ) ) {
                if ( sequence == 0 ) {
                    setSequence( (byte) 1 );
                }
            }
            // A type 8 actor removes itself once it is in sequence 1 and nextFrame() returns -1.
            if ( sequence == 1 && input == -1 ) {
                PlayerData.getInstance().removeActor(index);
            }
            break;
        case 9:
            if ( sequence == 0 ) {
                setSequence( (byte) 1 );
                // The event is sent on every update while sequence is 0.
                GameContext.getInstance().setFlag( target );
            }
            break;
        case 13:
            switch (state) {
                case 0:
                    // Walks only when the next step would not collide with the hero.
                    if (!collidesWith(GameContext.hero, stepX, stepY)) {
                        walk();
                    }
                    break;
                case 1:
                    // With the hero in range the actor goes idle and returns before it moves or
                    // advances the patrol.
                    if (inRangeOf(GameContext.hero)) {
                        idle();
                        return;
                    }
                    tryMove(stepX, stepY);
                    // 在两端之间往返移动
                    switch (direction) {
                        // travelled counts distance travelled, bounded 0..cooldown. Directions 4/5
                        // are vertical and 6/7 horizontal. With speed 2 and cooldown 40, each leg
                        // lasts 20 updates.
                        case 4:
                            stepX = 0;
                            stepY = -speed;
                            travelled += speed;
                            if (travelled >= cooldown) {
                                travelled = (short) cooldown;
                                setDirection((byte) 5);
                            }
                            break;
                        case 5:
                            stepX = 0;
                            stepY = speed;
                            travelled -= speed;
                            if (travelled <= 0) {
                                travelled = 0;
                                setDirection((byte) 4);
                            }
                            break;
                        case 6:
                            stepX = -speed;
                            stepY = 0;
                            travelled += speed;
                            if (travelled >= cooldown) {
                                travelled = (short) cooldown;
                                setDirection((byte) 7);
                            }
                            break;
                        case 7:
                            stepX = speed;
                            stepY = 0;
                            travelled -= speed;
                            if (travelled <= 0) {
                                travelled = 0;
                                setDirection((byte) 6);
                            }
                            break;
                    }
                    break;
            }
            break;
        }
    }

    /**
     * Only type 6 actors accept ids; the ten-slot array is made on the first accepted id, and ids
     * beyond the ninth are refused with a console message.
     */
    public void enqueue( short id )
    {
        if(type == 6) {
            if (queueCount + 1 < 10) {
                if (queue == null) {
                    queue = new short[10];
                    queueCount = 0;
                }
                queueCount++;
                queue[queueCount] = id;
            } else {
                System.out.println("任务太多,加载失败");
            }
        }
    }

    /**
     * Publishes this actor's label once when the hero enters range and returns true only on that
     * update. On leaving, it clears pendingText only if it still holds this label (same
     * reference), so text set by another actor stays; update() ignores the result.
     */
    private boolean syncTask() {
        if ( inRangeOf( GameContext.hero ) ) {
            if (!overlapping) {
                overlapping = true;
                PlayerData.getInstance().pendingText =  this.label;
                return true;
            }
        } else {
            overlapping = false;
            if ( PlayerData.getInstance().pendingText == this.label ) {
                PlayerData.getInstance().pendingText = null;
            }
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        draw( g, offsetX - GameContext.cameraX,
                offsetY - GameContext.cameraY );

        if ( overlapping ) {
            if(PlayerData.getInstance().pendingText != null) {
                stageActor.nextFrame();
                // Centres the icon box over the tile box: with tileRect.x 4, width 32 and
                // boxRect.x 0, width 16, the x offset is 4 + 0 + 8 = 12.
                int spriteOffX = tileRect.x
                        + boxRect.x
                        + (tileRect.width - boxRect.width) / 2;
                int spriteOffY = tileRect.y
                        + boxRect.y
                        + (tileRect.height - boxRect.height) / 2;
                stageActor.draw( g, offsetX - GameContext.cameraX + spriteOffX,
                        offsetY - GameContext.cameraY + spriteOffY );
            }
        }

        if( type == 4 || type == 6 ) {
            // Names are drawn only when they appear in the first column of nameTable; the method
            // returns on the first match.
            for (int i = 0; i < ResourceConfig.nameTable.length; i++) {
                if ( this.name.equals( ResourceConfig.nameTable[i][0] ) ) {
                    String name = this.name;
                    // The name is centred over the tile box and placed one font height above its
                    // top.
                    int left = offsetX - GameContext.cameraX
                            + tileRect.x
                            + (tileRect.width
                            - GameController.font.stringWidth( name )) / 2;
                    int top = offsetY - GameContext.cameraY
                            + tileRect.y
                            - GameController.fontHeight;

                    int save = g.getColor();
                    // Four copies shifted by 0 or 2 pixels form an outline around the white copy
                    // drawn at +1,+1; the previous colour is restored afterwards.
                    g.setColor( 0xFF3718EF );
                    g.drawString( name, left, top, 0 );
                    g.drawString( name, left, top + 2, 0 );
                    g.drawString( name, left + 2, top, 0 );
                    g.drawString( name, left + 2, top + 2, 0 );
                    g.setColor( 0xFFFFFF );
                    g.drawString( name, left + 1, top + 1, 0 );
                    g.setColor( save );
                    return;
                }
            }
        }
    }

    public void takeHit(int damage, int direction, int distance) {
    }

}
