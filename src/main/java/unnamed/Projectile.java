/*
 * Animated sprite that flies in from a random screen edge and ends once it leaves the screen. The
 * constructor loads the sprite, and setupMode picks the anchor point (maxX, maxY), the speeds and
 * the accelerations for the mode. step() is called once per frame to advance the age and recompute
 * the offset from the anchor. draw() places the sprite at the anchor minus or plus that offset.
 * Both do nothing once finished is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 弹幕效果
 * <p>
 * 2 种飞行模式 (mode): 0 和 1
 * </p>
 */
public class Projectile {

    /** 1. 精灵 */
    private Sprite sprite;

    // ======== 基础属性 ========
    /** 2. 起点/边界坐标 X,Y */
    private short maxX, maxY;
    /** 3. 当前位移 X,Y */
    private short posX, posY;
    /** 4. 初速度 X,Y (随机生成) */
    private short velX, velY;
    /** 5. 加速度 X,Y (mode=0为随机, mode=1为0) */
    private short accelX, accelY;
    /** 6. 完成标志 */
    public boolean finished;
    /** 7. 模式 (0 / 1) */
    private byte mode;

    /** 8. 帧计数 */
    private short age;

    /** 构造: 按 mode 初始化 */
    public Projectile( String resName, String[] bundles, byte mode ) {
        sprite = new Sprite( resName, bundles );
        setupMode( mode );
    }

    private void setupMode( byte mode )
    {
        switch ( mode )
        {
        case 0:
            // mode 0 — 随机选择边界, 速度与加速度随机
            if ( GameUtil.randomIndex( 2, true ) == 0 ) {
                // Mode 0 anchors either on the right edge or on the bottom edge; the sprite then
                // moves up and left, because draw subtracts both offsets.
                maxX = (short) GameController.screenWidth;
                maxY = (short) ( GameController.screenHeight
                        - GameUtil.randomIndex(
                                ( GameController.screenHeight * 2 / 3 ), true ) );
            } else {
                maxX = (short) ( GameController.screenWidth
                        - GameUtil.randomIndex(
                                ( GameController.screenWidth * 2 / 3 ), true ) );
                maxY = (short) ( GameController.screenHeight );
            }
            // Each axis gets its own acceleration and a speed picked between two random bounds.
            accelX = (short) GameUtil.randomInRange( 0, 1 );
            accelY = (short) GameUtil.randomInRange( 0, 1 );
            int ax1 = GameUtil.randomInRange( 3, 7 );
            int ax2 = GameUtil.randomInRange( ax1, 10 );
            int ay1 = GameUtil.randomInRange( 3, 7 );
            int ay2 = GameUtil.randomInRange( ay1, 15 );
            velX = (short) GameUtil.randomInRange( ax1, ax2 > 15 ? 15 : ax2 );
            velY = (short) GameUtil.randomInRange( ay1, ay1 > 20 ? 20 : ay2 );
            this.mode = mode;

            // 位置归零
            posY = 0;
            posX = 0;
            age = 0;
            finished = false;
            break;

        case 1:
            // mode 1 — 随机选择边界, 无加速度
            if ( GameUtil.randomIndex( 3, true ) == 0 ) {
                // Mode 1 anchors either on the right edge near the top or along the top edge; the
                // sprite moves left and down, because draw adds posY.
                maxX = (short) GameController.screenWidth;
                maxY = (short) ( GameUtil.randomIndex(
                        ( GameController.screenHeight / 3 ), true ) );
            } else {
                maxX = (short) ( GameController.screenWidth
                        - GameUtil.randomIndex(
                                ( GameController.screenWidth * 8 / 9 ), true ) );
                maxY = 0;
            }
            accelX = 0;
            accelY = accelX;
            int vx1 = GameUtil.randomInRange( 10, 30 );
            int vx2 = GameUtil.randomInRange( vx1, 70 );
            velX = (short) GameUtil.randomInRange( vx1, vx2 );
            // Equal speeds on both axes and no acceleration give a straight 45-degree path; with
            // velX 20 the offset is (60, 60) after three steps.
            velY = velX;
            this.mode = mode;

            // 位置归零
            posY = 0;
            posX = 0;
            age = 0;
            finished = false;
            break;
        }
    }

    /**
     * 每帧更新位置:
     * pos = vel * age + 0.5 * accel * age^2
     */
    public void step()
    {
        if ( finished )
        { return; }
        // Position is recomputed from age each frame instead of being accumulated, and the result
        // is cast to short; for example, velX 5 and accelX 1 at age 4 give 5*4 + 1*4*4/2 = 28.
        age++;
        sprite.nextFrame();
        switch ( mode )
        {
        case 0:
            posX = (short) ( velX * age + accelX * age * age / 2 );
            posY = (short) ( velY * age + accelY * age * age / 2 );
            // Mode 0 ends when either offset passes its anchor, that is, when the drawn coordinate
            // becomes negative.
            if ( posX > maxX || posY > maxY ) {
                finished = true;
            }
            break;

        case 1:
            posX = (short) ( velX * age + accelX * age * age / 2 );
            posY = (short) ( velY * age + accelY * age * age / 2 );
            // Mode 1 ends once the sprite is a full frame width past the left edge or a full frame
            // height below the bottom edge, measured with the current frame's box.
            if ( posX > maxX + sprite.sheet.frames[sprite.currentFrame].listC.width
                    || posY > GameController.screenHeight - maxY
                            + sprite.sheet.frames[sprite.currentFrame].listC.height ) {
                finished = true;
            }
            break;
        }
    }

    public void draw( Graphics g )
    {
        if ( finished )
        { return; }
        switch ( mode )
        {
        case 0:
            sprite.draw( g, (int) maxX - posX,
                    (int) maxY - posY );
            break;
        case 1:
            sprite.draw( g, (int) maxX - posX,
                    (int) maxY + posY );
            break;
        }
    }
}
