/*
 * Implements a map enemy that wanders near its spawn point, turns toward the hero and strikes when
 * the hero comes within range, shows hit feedback, and on death rolls a drop and jumps back to its
 * spawn point. update() advances the animation and dispatches on state. The dispatched handlers
 * call seekTarget to pick a direction, chase to attack or re-seek, updateMove to handle HP
 * reaching zero, and dieAndDrop to finish a death. takeHit fills popupTimers and popupValues.
 * updateTimers counts them down and drawEffects renders them, so paint depends on state that
 * update and takeHit share. Enemies whose stats.power falls in 131–152 or 157–171 count as
 * special: they get the jiaodi effect, speed 5, a drop chance of 100 and equipment drops.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Actor
{
    /**
     * Spawn point: the centre of the patrol square in seekTarget, the position restored after
     * death, and the centre of the red debug circle.
     */
    private int startX = 0, startY = 0;
    /**
     * One static Sprite instance is shared by every enemy; ensureEffect assigns this same object
     * rather than a per-enemy copy.
     */
    static private Sprite daijiEffect = new Sprite("daji_effect",
            new String[]
            {
                "daji_effect"
            });
    static private Sprite jiaodiEffect = new Sprite("jiaodi", new String[]
            {
                "jiaodi"
            });
    // jiaodi 特效第一帧的外框
    private static Rect jiaodiBounds = jiaodiEffect.sheet.frames[0].listC;
    /**
     * Current hit effect, or null when none is playing; set by ensureEffect and cleared by
     * clearFinishedEffect or resetState.
     */
    private Sprite effect;
    /**
     * Offsets that centre the hit effect over the enemy's body, computed once when the effect is
     * assigned.
     */
    private int effectOffsetX = 0, effectOffsetY = 0;
    /**
     * Three damage-number slots, where slot 0 is the newest; a slot is visible while its timer is
     * above 0, counting down from 5.
     */
    public int popupTimers[] =
    {
        0, 0, 0
    };
    /**
     * Vertical offset of the damage numbers, fixed at hit time from the current frame's box.
     */
    public int popupY;
    /**
     * Damage shown in each slot, kept parallel to popupTimers.
     */
    public int popupValues[] =
    {
        0, 0, 0
    };
    /**
     * Non-null only for special enemies; paint draws it above the body while the enemy is not
     * halted.
     */
    public Sprite specialEffect = null;

    public Enemy(int id, ActorTemplate template, StatBlock block, int x, int y)
    {
        // 调用父类 Actor 的构造函数
        super(id, template, x, y, (byte) 5);

        // 初始化敌人专属属性
        this.startX = x;
        this.startY = y;
        // stats must be assigned before isSpecialEnemy runs below, because that check reads
        // stats.power.
        this.stats = block;
        this.source = template;

        // 初始化属性修正数组为0
        for (int i = 0; i < statOffsets.length; i++)
        {
            statOffsets[i] = 0;
        }

        // 设置移动速度为3（敌人基础移动速度）
        this.speed = 3;
        if (isSpecialEnemy())
        {
            specialEffect = jiaodiEffect;
            this.speed = 5;
        }
    }

    /**
     * 检测当前敌人是否属于特殊敌人（带 jiaodi 特效并加速）
     *
     * @return 特殊敌人返回true，否则false
     */
    private boolean isSpecialEnemy()
    {
        // For example, power 150 or 160 returns true, while 153–156 and anything above 171 return
        // false.
        switch (stats.power)
        {
        case 131:
        case 132:
        case 133:
        case 134:
        case 135:
        case 136:
        case 137:
        case 138:
        case 139:
        case 140:
        case 141:
        case 142:
        case 143:
        case 144:
        case 145:
        case 146:
        case 147:
        case 148:
        case 149:
        case 150:
        case 151:
        case 152:
        case 157:
        case 158:
        case 159:
        case 160:
        case 161:
        case 162:
        case 163:
        case 164:
        case 165:
        case 166:
        case 167:
        case 168:
        case 169:
        case 170:
        case 171:
            return true;
        default:
            return false;
        }
    }

    /**
     * 敌人受击处理：受击特效、击退、伤害飘字和扣血
     *
     * @param damage 本次伤害数值
     * @param heroX 英雄X坐标
     * @param heroY 英雄Y坐标
     */
    public void takeHit(int damage, int heroX, int heroY)
    {
        // 状态4或受击冷却中，不受击
        if (state == 4 || timer > 0)
        {
            return;
        }

        // 触发受击特效和击退
        ensureEffect();
        // The hero's coordinates go to steer before HP is reduced; hits are ignored entirely in
        // state 4 or while timer is above 0.
        steer(heroX, heroY);

        // 移动之前的伤害飘字
        if (popupTimers[1] > 0)
        {
            // Slots shift oldest-first, so slot 1 is copied to slot 2 before slot 0 overwrites
            // slot 1, and the previous slot 2 is discarded. Expired slots are not copied; their
            // stale values stay hidden because their timers are 0.
            popupTimers[2] = popupTimers[1];
            popupValues[2] = popupValues[1];
        }
        if (popupTimers[0] > 0)
        {
            popupTimers[1] = popupTimers[0];
            popupValues[1] = popupValues[0];
        }
        // 添加本次伤害飘字，设置动画帧数为5
        popupTimers[0] = 5;
        // The new hit always takes slot 0. HP may go below zero here; updateMove clamps it to 0
        // later.
        popupValues[0] = damage;
        // 伤害飘字Y坐标，记录一下，动画播放的时候不需要再计算
        popupY = sheet.frames[currentFrame].listC.y - 20;
        // 扣血
        currentHp -= damage;
    }

    /**
     * 按等级循环重算敌人属性
     */
    public void recalcLevelStats()
    {
        // Runs recalcStats once per level, and each pass overwrites the same fields. A level of 0
        // or less leaves the stats untouched.
        for (int i = 0; i < level; i++)
        {
            recalcStats();
        }
    }

    /**
     * 重算敌人属性：最大生命值/攻击/防御等核心属性的计算逻辑
     */
    public void recalcStats()
    {
        // 基础属性
        baseStats[0] = (short) getBasePower();
        baseStats[1] = (short) getBaseAgility();
        baseStats[2] = (short) getBaseWisdom();

        // 最大生命值 = 基础生命 + 攻击影响部分
        maxHp = getBaseMaxHp();
        // 攻击影响生命值
        int attackHpBonus = (baseStats[0] + statOffsets[0]) * stats.levels[0];
        maxHp += attackHpBonus;
        currentHp = maxHp;

        // 攻防系数计算
        int atkAtk = (stats.levels[1] > 0 ? (baseStats[0] + statOffsets[0]) / stats.levels[1]
                : 0)
                + (stats.counts[0] > 0 ? (baseStats[1] + statOffsets[1])
                / stats.counts[0]
                : 0);
        int atkSpeed = stats.counts[1] > 0 ? (baseStats[1] + statOffsets[1])
                / stats.counts[1]
                : 0;
        int defSpeed = stats.counts[2] > 0 ? (baseStats[1] + statOffsets[1])
                / stats.counts[2]
                : 0;
        int atk = (baseStats[2] + statOffsets[2]) * stats.ranks[0];

        // 最终属性赋值
        attackPower = (short) (atkAtk
                + (stats.ranks[1] > 0 ? baseStats[2]
                / stats.ranks[1] : 0) + stats.key + statOffsets[5]);
        defensePower = (short) (stats.range + defSpeed + statOffsets[4]);
        dodgeChance = (byte) (stats.rarity + statOffsets[6]);
        critChance = (byte) (stats.category + atkSpeed + statOffsets[3]);

        // 更新防御力
        setLevel(defensePower);
    }

    /**
     * 重置敌人状态
     */
    public void resetState()
    {
        // An enemy with power 152 is skipped, so it keeps its HP, halted flag and effect when it
        // leaves the view.
        if (stats.power != 152)
        {
            this.effect = null;

            // Clearing halted and restoring full HP revives a dead enemy that dieAndDrop has moved
            // back to its spawn point.
            this.currentHp = maxHp;
            this.halted = false;
            this.mode = 0;
            this.setDirection(this.direction);
        }
    }

    public void handleEvent(TileMap tileMap)
    {
        if (halted) // 死亡了，不响应外部事件
        {
            return;
        }
    }

    public boolean isAlive()
    {
        boolean stop = isActive();
        // 帧未停止且不在镜头范围内时重置敌人
        if (!stop)
        {
            // The camera rectangle is widened by 25 pixels on every side. The enemy is reset only
            // when it is inactive and also outside this padded area.
            if (!collides(GameContext.cameraX - 25, GameContext.cameraY - 25,
                    GameContext.viewRight + 25, GameContext.viewBottom + 25))
            {
                resetState();
            }
        }
        return stop;
    }

    public void paint(Graphics g)
    {
        // Converts world position to screen position by subtracting the camera origin.
        int screenX = offsetX - GameContext.cameraX;
        int screenY = offsetY - GameContext.cameraY;

        if (specialEffect != null && !halted)
        {
            // The special effect's frame advances on each paint call, not in update.
            specialEffect.nextFrame();
            specialEffect.draw(g, screenX, screenY - height);
        }
        draw(g, screenX, screenY);

        // 只用于Debug

        if (debugDraw)
        {
            // 感知范围
            int oldColor = g.getColor();
            g.setColor(0x3333);
            // Drawn as a circle, although isNear actually tests a square of half-side
            // stats.weight.
            g.drawArc(screenX - stats.weight, screenY - stats.weight,
                    stats.weight * 2, stats.weight * 2, 0, 360);

            // 攻击范围
            g.setColor(0x5005);
            g.drawArc(screenX - stats.data[0], screenY - stats.data[0],
                    stats.data[0] * 2, stats.data[0] * 2, 0, 360);

            // 出生点周围的活动范围
            g.setColor(0xFF0000);
            // The start point is converted to screen space like the enemy itself, so the circle
            // stays fixed on the map.
            g.drawArc(startX - GameContext.cameraX - stats.height, startY
                    - GameContext.cameraY - stats.height, stats.height * 2,
                    stats.height * 2, 0, 360);

            g.setColor(oldColor);
        }

        // 绘制血条
        // 血条宽度会根据生命值变化
        int hpBarBaseWidth = 30;
        int barHeight = 6;
        // Centres a 30-pixel bar: with width 40, barX is screenX + 5. barY sits just above the top
        // of the current frame's box.
        int barX = screenX + (width - hpBarBaseWidth) / 2;
        int barY = screenY + sheet.frames[currentFrame].listC.y - barHeight;
        // The maxHp check keeps the fill computation below from dividing by zero.
        if (maxHp != 0 && !halted)
        {
            int oldColor = g.getColor();
            // 空心条
            g.setColor(0x000000);
            g.drawRect(barX, barY, hpBarBaseWidth, barHeight);
            // 实心条（按当前生命比例）
            g.setColor(0xFF0000);
            // Fill width is 29 × currentHp / maxHp; for example 50 of 200 HP gives 7 pixels.
            g.fillRect(barX + 1, barY + 1, (hpBarBaseWidth - 1) * currentHp / maxHp, barHeight - 1);
            g.setColor(oldColor);
        }
        drawEffects(g, screenX, screenY, halted);
    }

    /**
     * 推进动画帧并按当前状态分派处理
     */
    public void update()
    {
        // nextFrame returns the frame event, where -1 means the animation finished; update(event)
        // runs before the state handler sees it.
        int event = nextFrame();
        update(event);
        switch (state)
        {
        case 0:
            onStateEnd(event);
            break;
        case 1:
            moveByDirection(event);
            break;
        case 2:
            updateMove(event);
            break;
        case 3:
            dieAndDrop(event);
            break;
        case 4:
            idle(event);
            break;
        case 5:
            chase(event);
            break;
        }
        // 更新各计时器
        updateTimers();
    }

    /**
     * 确保受击特效已设置，并计算其居中偏移
     */
    public void ensureEffect()
    {
        // An effect already playing is not restarted. Example: width 40 and effect width 20 give
        // effectOffsetX 10.
        if (effect == null)
        {
            effect = daijiEffect;
            effectOffsetX = (width - effect.width) / 2;
            effectOffsetY = (height - effect.height) / 2;
        }
    }

    // 每帧递减伤害飘字和各冷却计时器
    public void updateTimers()
    {
        // 清除播放完毕的特效
        clearFinishedEffect();
        for (int i = 0; i < popupTimers.length; i++)
        {
            if (popupTimers[i] > 0)
            {
                popupTimers[i]--;
            }
        }
        // 受击冷却计时
        timer--;
        if (timer < 0)
        {
            timer = 0;
        }
        // 头顶图标计时
        if (popupTimer > 0)
        {
            popupTimer--;
        }
    }

    private void clearFinishedEffect()
    {
        // advanceFrame(0) returning -1 marks the effect as finished, and it is dropped.
        if (effect != null && effect.advanceFrame(0) == -1)
        {
            effect = null;
        }
    }

    // 绘制受击特效、伤害飘字和头顶图标
    public void drawEffects(Graphics g, int ox, int oy, boolean dead)
    {
        if (dead) // 已经死亡，不绘制
        {
            return;
        }
        drawCurrentEffect(g, ox, oy);
        // 绘制伤害飘字，效果随着剩余时间升高
        for (int i = popupTimers.length - 1; i >= 0; i--)
        {
            // Slots are drawn from 2 down to 0, so the newest number is painted last, on top.
            // Slots with value 0 are skipped.
            if (popupTimers[i] > 0 && popupValues[i] > 0)
            {
                // 数字图片共11个字符
                int digitWidth = GameView.getInstance().damageDigitsImage.getWidth() / 11;
                Image digitImage = GameView.getInstance().damageDigitsImage;
                String value = "/" + popupValues[i];
                int prefixOffsetX = (width - digitWidth * value.length()) / 2;
                // The lift is (5 − timer) × 5: 0 pixels at timer 5, rising to 20 pixels at timer
                // 1.
                GameUtil.drawSpacedImageText(g, digitImage, value, ox
                        + prefixOffsetX,
                        oy + popupY
                                // 上浮，动画效果5次，每次5个像素
                                - (5 - popupTimers[i]) * 5,
                                digitWidth, 0);
            }
        }
        if (popupTimer > 0)
        {
            // 图标的X坐标要每帧去算，因为敌怪会动
            int effectX = ox + (width >> 1) - (GameContext.effectImage.getWidth() / 2);
            // Anchored to frame 0's box rather than the current frame. Adding popupTimer makes the
            // icon rise as the timer counts down.
            int effectY = oy + sheet.frames[0].listC.y
                    - GameContext.effectImage.getHeight() - 3
                    // 效果随着剩余时间升高
                    + popupTimer;
            g.drawImage(GameContext.effectImage, effectX, effectY, 0);
        }
    }

    private void drawCurrentEffect(Graphics g, int ox, int oy)
    {
        // No hit effect is drawn in state 3.
        if (effect == null || state == 3)
        {
            return;
        }
        effect.draw(g, ox + effectOffsetX, oy + effectOffsetY);
    }

    private void attackNearest()
    {
        GameContext world = GameContext.getInstance();
        // Only the first qualifying target is handled, because both the dodge branch and the hit
        // branch leave the loop.
        for (int i = 0; i < world.spriteCount; i++)
        {
            Actor target = (Actor) world.sprites[i];
            // Targets other than the hero (type 0) or those already in state 3 are skipped.
            if (target == this || target.type != 0
            // 跳过自己和不可攻击的目标
                    || target.state == 3)
            {
                continue;
            }
            if (!hitsTarget(target))
            {
                continue;
            }
            // A target whose miss roll (rollDodge) succeeds is stunned with resetPhase() and takes no damage.
            if (target.rollDodge())
            {
                // A dodge ends the attack with no damage and no further targets.
                target.resetPhase();
                return;
            }
            // Example: attackPower 20 plus flags[0] 5 gives 25, a crit doubles it to 50, and
            // damageRate 80 yields 40. Integer division can reach 0, which is raised to 1.
            int baseDamage = attackPower + stats.flags[0];
            // 暴击时伤害翻倍
            if (rollCrit())
            {
                baseDamage = baseDamage << 1;
            }
            int damage = baseDamage * target.damageRate / 100;
            if (damage == 0)
            {
                // 伤害至少为1
                damage = 1;
            }
            target.takeHit(damage, direction, 1);
            break;
            // 一次只攻击一个目标
        }
    }

    /**
     * 空闲状态，无动作
     */
    private void idle(int event)
    {
    }

    /**
     * 死亡动画结束后按概率掉落物品，并回到出生点
     */
    private void dieAndDrop(int event)
    {
        // Runs only when the death animation ends. halted stays true until resetState clears it.
        if (event == -1)
        {
            halted = true;
            Backpack.getInstance().addRandomGold();

            int dropChance = 10;
            int dropDataIndex = 2;
            // 按难度提高掉落概率
            switch (GameContext.getInstance().selectedIndex)
            {
            case 1:
                dropChance = 30;
                dropDataIndex = 3;
                break;
            case 2:
                dropChance = 40;
                dropDataIndex = 5;
                break;
            case 3:
                dropChance = 60;
                dropDataIndex = 8;
                break;
            }
            // Special enemies override the difficulty values with chance 100 and data index 5.
            if (isSpecialEnemy())
            {
                dropChance = 100;
                dropDataIndex = 5;
            }
            // 按概率掉落
            if (GameUtil.randomIndex(100, true) <= dropChance)
            {
                // Gold range grows with level; at level 2 it is 45 to 250.
                int dropIncome = GameUtil.randomInRange(level * 10 + 25, level
                        * 100 + 50);
                int[] treasures = Backpack.getInstance()
                        .randomMedicineDrop(level, dropDataIndex);
                // 只有特殊敌人掉落装备
                int[] equips = isSpecialEnemy() ? Backpack.getInstance()
                        .randomEquipmentDrop(level) : null;
                int[] ores = null;
                int[] mags = null;
                // Array order matters to addDrop: medicine, equipment, ores, mags. The last two
                // are null here, and equipment is null for normal enemies.
                int[][] selected =
                {
                    treasures, equips, ores, mags
                };
                GameContext.getInstance().addDrop(index, offsetX,
                        offsetY,
                        // 金币
                        dropIncome,
                        selected);
            }
            // 回到出生点
            offsetX = startX;
            offsetY = startY;
        }
    }

    /**
     * 生命耗尽时进入死亡并添加死亡特效，否则在帧结束时处理移动结束。
     *
     * @param event 帧动画事件，-1 表示播放完毕
     */
    public void updateMove(int event)
    {
        // HP at or below zero is clamped to 0 before attack() and the death effect, which is
        // placed in screen coordinates.
        if (currentHp <= 0)
        {
            currentHp = 0;
            attack();
            // 添加死亡特效
            GameContext.getInstance().addEffect(offsetX - GameContext.cameraX,
                    offsetY - GameContext.cameraY);
            return;
        }
        if (event == -1)
        {
            idle();
        }
    }

    /**
     * 按朝向移动，帧结束时重新寻找目标
     */
    private void moveByDirection(int event)
    {
        // Direction codes: 4 moves up (y minus), 5 down, 6 left, 7 right, each by speed pixels;
        // other directions do not move.
        switch (direction)
        {
        case 4:
            tryMove(0, -speed);
            break;
        case 5:
            tryMove(0, speed);
            break;
        case 6:
            tryMove(-speed, 0);
            break;
        case 7:
            tryMove(speed, 0);
            break;
        }

        if (event == -1)
        {
            seekTarget();
        }
    }

    private void chase(int event)
    {

        // Tests the hero's centre point: attack when in range, otherwise choose a new direction.
        if (canAttack(GameContext.hero.offsetX + GameContext.hero.width / 2,
                GameContext.hero.offsetY + GameContext.hero.height / 2))
        {
            attackNearest();
        }
        else
        {
            seekTarget();
        }
    }

    /**
     * 按等级计算击杀经验
     *
     * @return 经验值
     */
    public int getExpReward()
    {
        // maxDropSum grows by 4% per level above 1, truncated each step: 104, 108, 112. With
        // cooldown 50 at level 1, the result is (10 + 52) × 3 / 2 = 93.
        int expDropBase = 10;
        int maxDropSum = 104;
        for (int i = 1; i < level; i++)
        {
            maxDropSum = maxDropSum * 104 / 100;
        }
        return (expDropBase + maxDropSum * stats.cooldown / 100) * 3 / 2;
    }

    private boolean seekTarget()
    {
        // The hero's centre inside the perception square always returns true, even when the hero
        // is not attacked.
        if (isNear(GameContext.hero.offsetX + GameContext.hero.width / 2,
                GameContext.hero.offsetY + GameContext.hero.height / 2))
        {
            if (canAttack(GameContext.hero.offsetX + GameContext.hero.width / 2,
                    GameContext.hero.offsetY + GameContext.hero.height / 2))
            {
                if (GameContext.hero.state != 3)
                {
                    // 在攻击范围内，转向英雄并准备攻击
                    faceToward(GameContext.hero.offsetX, GameContext.hero.offsetY);
                    mode = 5;
                }
            }
            else
            {
                faceToward(GameContext.hero.offsetX, GameContext.hero.offsetY);
            }
            return true;
        }
        // 在出生点活动范围内时随机选择方向
        if (Math.abs(offsetX - startX) <= stats.height
                && Math.abs(offsetY - startY) <= stats.height)
        {
            switch (GameUtil.randomIndex(4, true))
            {
            case 0:
                this.setState((byte) 4, (byte) 1);
                break;
            case 1:
                this.setState((byte) 5, (byte) 1);
                break;
            case 2:
                this.setState((byte) 6, (byte) 1);
                break;
            case 3:
                this.setState((byte) 7, (byte) 1);
                break;
            }
        }
        else
        {
            // 超出活动范围，走回出生点
            faceToward(startX, startY);
        }
        return false;
    }

    /**
     * 状态结束时重新寻找目标
     */
    private void onStateEnd(int event)
    {
        if (event == -1)
        {
            seekTarget();
        }
    }

    /**
     * 朝着目标方向设定角色朝向
     */
    private void faceToward(int x, int y)
    {
        // The difference is self minus target, and ties go horizontal. Example: self (100,100) and
        // target (80,95) give dx 20 and dy 5, choosing 6 (left).
        int dxh = offsetX - x;
        int dyh = offsetY - y;
        if (Math.abs(dxh) >= Math.abs(dyh))
        {
            if (dxh >= 0)
            {
                this.setState((byte) 6, (byte) 1);
            }
            else
            {
                this.setState((byte) 7, (byte) 1);
            }
        }
        else
        {
            if (dyh >= 0)
            {
                this.setState((byte) 4, (byte) 1);
            }
            else
            {
                this.setState((byte) 5, (byte) 1);
            }
        }
    }

    // 判断目标点是否在感知范围内
    private boolean isNear(int x, int y)
    {
        // The reference point is the enemy's centre, and the check tests a square, not a circle,
        // of half-side stats.weight.
        if (Math.abs(offsetX + width / 2 - x) <= stats.weight
                && Math.abs(offsetY + height / 2 - y) <= stats.weight)
        {
            return true;
        }
        return false;
    }

    /**
     * 判断目标点是否在攻击范围内且英雄未死亡
     */
    private boolean canAttack(int x, int y)
    {
        // Same square test as isNear but with radius stats.data[0]. A hero in state 3 is never
        // attackable, even when in range.
        if (Math.abs(offsetX + width / 2 - x) <= stats.data[0]
                && Math.abs(offsetY + height / 2 - y) <= stats.data[0])
        {
            if (GameContext.hero.state != 3)
            {
                return true;
            }
            return false;
        }
        return false;
    }
}
