/*
 * Models the player hero on top of Actor. Skill tables are read from a resource stream, and
 * recalcStats turns equipment, base stats, skill levels, buffs and boosts into combat values. Each
 * update tick runs the state handler for walking, attacking or casting, then counts down popups,
 * skill durations, cooldowns and boosts, and applies regeneration. Casting a skill spends mana and
 * sets duration and cooldown counters in ticks, and the matching update method undoes the effect
 * when the duration ends. Damage reaches enemies through attackNearby, checkProjectile and
 * damageNearby, kills feed addExp, and save and load share one field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends Actor {
   /**
    * Skill table filled by loadSkills. Every per-level array in a SkillInfo is indexed by skill
    * level minus 1, except upgradeCost, which is indexed by the current level.
    */
   public SkillInfo[] skills;
   /**
    * Bonuses that castSkill4 adds to statOffsets, one slot for each statOffsets index from 0 to 6.
    * When the buff ends, updateBuffs subtracts each one back and zeroes it.
    */
   public int[] tempStats = new int[]{0, 0, 0, 0, 0, 0, 0};
   /**
    * Defense added by the mofadun shield (castSkill3). recalcStats adds it to defensePower, and
    * updateMofadunTimer clears it.
    */
   private int defenseBonus = 0;
   /**
    * Ticks per unit of a skill's duration or cooldown value. For example, a duration of 3 lasts 36
    * ticks.
    */
   private final byte cooldownScale = 12;
   /**
    * Learned level of each skill, parallel to skills. A value of 0 means not learned, so per-level
    * arrays are read at level minus 1 only once a skill is learned.
    */
   public byte[] skillLevels = new byte[]{0, 0, 0, 0, 0, 0};
   /**
    * mofadunTimer counts the active ticks of the castSkill3 shield. skill3Timer is its cooldown,
    * which counts down only after mofadunTimer is 0.
    */
   public int mofadunTimer = 0;
   public int skill3Timer = 0;
   /**
    * skill4Timer is the active time of the castSkill4 buff and skill5Timer is its cooldown.
    * updateBuffs runs the cooldown only once the buff has ended.
    */
   public int skill4Timer = 0;
   public int skill5Timer = 0;
   /**
    * True while the skill2 projectile animation plays. triggerSkill2 sets it, and it is cleared
    * when playOnce in paintSkill2 returns false.
    */
   private boolean skill2Active = false;
   public Sprite mofadunEffect = new Sprite("mofadun", new String[]{"mofadun"});
   public Sprite kuanzhanEffect;
   public Sprite skill2Projectile;
   /**
    * Screen point where paintSkill2 last drew the projectile. checkProjectile tests collision at
    * this point.
    */
   private int projectileX;
   private int projectileY;
   private Sprite skill1Effect;
   /**
    * Active ticks of the castSkill1 area effect. skill1Cooldown counts down only after this
    * reaches 0.
    */
   public int skill1ActiveTimer;
   private int skill1Cooldown;
   private Sprite skill3Effect;
   /**
    * Active ticks of the castSkill5 screen effect. skill5Cooldown counts down only after this
    * reaches 0.
    */
   public int skill5ActiveTimer;
   private int skill5Cooldown;
   /**
    * Tile width and height for each skill 5 level (row is level minus 1), used for the
    * screen-filling effect drawn by paintSkill5.
    */
   private int[][] skill5Area;
   /**
    * Grid size computed at cast time from the screen size and the tile of the current level.
    */
   private int skill5Cols;
   private int skill5Rows;
   /**
    * Projectile draw offset for each facing. The row index is direction minus 4, so directions 4
    * to 7 map to rows 0 to 3.
    */
   public byte[][] skill2Offsets;
   /**
    * Step of the three-step attack lunge, cycling 5, 6, 7 in advanceAnimation.
    */
   private byte animFrame;
   private boolean pendingUpgrade;
   public int expPoints;
   public int expToNextLevel;
   private boolean levelUpEffectActive;
   public final int maxSpeed;
   public int currentMana;
   public int maxMana;
   /**
    * Five equipment slots holding item ids, with -1 for an empty slot.
    */
   public short[] equippedItems;
   /**
    * Sum of all equipped item bonuses, rebuilt on every recalcStats call.
    */
   public Equipment itemBonus;
   /**
    * Three damage popup slots, newest in slot 0. hitTimers count 5 ticks down and hitDamages hold
    * the numbers shown.
    */
   public int[] hitTimers;
   /**
    * Vertical start of the popups relative to the hero, taken from the current frame's height at
    * the latest hit.
    */
   public int hitPopupY;
   public int[] hitDamages;
   /**
    * When false, updateWalk returns to idle after a single step.
    */
   public boolean keepWalking;
   /**
    * When true, an attack animation that ends starts the next lunge instead of going idle.
    */
   public boolean autoSkill;
   /**
    * Timed boosts. Each timer counts ticks (seconds times 12), and updateTimers clears its value
    * at expiry.
    */
   private int skillBoostTimer;
   private int skillBoostValue;
   private int defenseBoostTimer;
   private int defenseBoostValue;
   private int powerBoostTimer;
   private int powerBoostValue;
   /**
    * HP bonus from applyBuff and its remaining ticks. recalcStats adds buffAmount to maxHp.
    */
   private int buffTimer;
   private int buffAmount;
   /**
    * HP and mana restored per regeneration pulse, from stats.cost plus item recovery. regenTick
    * counts the ticks between pulses.
    */
   private int regenAmount;
   private int regenTick;
   /**
    * Experience percent from equipment, applied in addExp only while a power boost is active.
    */
   private int expBonusPercent;
   private int spareCounter;

   public Hero(ActorTemplate template, int startX, int startY) {
      super(-1, template, startX, startY, (byte)5);
      this.kuanzhanEffect = new Sprite("kuanzhan", new String[]{"kuanzhan"});
      this.skill2Projectile = new Sprite("skill2", new String[]{"skill2"});
      this.projectileX = 0;
      this.projectileY = 0;
      this.skill1Effect = new Sprite("skill1", new String[]{"skill1"});
      this.skill1ActiveTimer = 0;
      this.skill1Cooldown = 0;
      this.skill3Effect = new Sprite("skill3", new String[]{"skill3"});
      this.skill5ActiveTimer = 0;
      this.skill5Cooldown = 0;
      this.skill5Area = new int[][]{{200, 100}, {160, 100}, {140, 100}, {120, 100}, {100, 100}, {100, 100}};
      this.skill5Cols = 0;
      this.skill5Rows = 0;
      this.skill2Offsets = new byte[][]{{0, -40}, {0, -10}, {3, -30}, {5, -25}};
      this.animFrame = 5;
      this.pendingUpgrade = false;
      this.maxSpeed = 100;
      this.equippedItems = new short[]{-1, -1, -1, -1, -1};
      this.hitTimers = new int[]{0, 0, 0};
      this.hitDamages = new int[]{0, 0, 0};
      this.keepWalking = false;
      this.autoSkill = false;
      this.skillBoostTimer = 0;
      this.skillBoostValue = 0;
      this.defenseBoostTimer = 0;
      this.defenseBoostValue = 0;
      this.powerBoostTimer = 0;
      this.powerBoostValue = 0;
      this.buffTimer = 0;
      this.buffAmount = 0;
      this.regenAmount = 0;
      this.regenTick = 0;
      this.expBonusPercent = 0;
      this.spareCounter = 0;

      StatBlock info = null;

      // Finds the StatBlock whose power field equals the template id; the first match wins.
      for (int i = 0; i < GameController.frameInfos.length; ++i) {
         if (GameController.frameInfos[i].power == template.id) {
            info = GameController.frameInfos[i];
            break;
         }
      }

      // A missing class entry only logs a trace, so stats stays null and the recalcStats call
      // inside resetState() will then fail.
      if (info == null) {
         try {
            throw new Exception(String.valueOf((new StringBuffer("No Such SortID: ")).append(template.id)));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // stats must be set before resetState, because recalcStats reads its levels, counts and
      // ranks tables.
      this.stats = info;
      // loadSkills runs before resetState so that skills exists. recalcStats reads skills[0] only
      // once skill 0 has a level.
      this.loadSkills();
      this.resetState();
   }

   /**
    * Refills HP and mana to the current maxima without recomputing stats, then returns to idle.
    */
   public void revive() {
      this.currentHp = this.maxHp;
      this.currentMana = this.maxMana;
      this.idle();
   }

   /**
    * Stops the two area skills at once by zeroing their active timers, leaving their cooldowns
    * running, and clears the shared skillActive flag.
    */
   public void cancelSkills() {
      this.skill1ActiveTimer = 0;
      this.skill5ActiveTimer = 0;
      GameContext.getInstance().skillActive = false;
      this.idle();
   }

   /**
    * Clears the level, timers, equipment, boosts and temporary offsets. Equipment and boosts are
    * cleared before recalcStats so that their bonuses are not applied, and recalcStats(true)
    * refills HP and mana.
    */
   public void resetState() {
      // Zeroes every stat offset, which also drops any castSkill4 bonus still applied.
      for (int i = 0; i < this.statOffsets.length; ++i) {
         this.statOffsets[i] = 0;
      }

      this.setSpeed(8);
      this.hitTimers = new int[]{0, 0, 0};
      this.hitDamages = new int[]{0, 0, 0};
      this.equippedItems = new short[]{-1, -1, -1, -1, -1};
      this.mofadunTimer = 0;
      this.defenseBonus = 0;
      this.skill3Timer = 0;
      this.skill4Timer = 0;
      this.skill5Timer = 0;
      this.skill2Active = false;
      this.skill1ActiveTimer = 0;
      this.skill1Cooldown = 0;
      this.skill5ActiveTimer = 0;
      this.skill5Cooldown = 0;
      this.popupTimer = 0;
      // With level 0, the threshold recomputed below gives expToNextLevel 800, that is 600 + 100 *
      // (110 - 108).
      this.level = 0;
      this.expPoints = 0;
      GameContext.getInstance().skillActive = false;
      this.currentHp = this.maxHp;
      this.currentMana = this.maxMana;
      this.recalcExpNeeded();
      this.skillBoostTimer = 0;
      this.skillBoostValue = 0;
      this.defenseBoostTimer = 0;
      this.defenseBoostValue = 0;
      this.powerBoostTimer = 0;
      this.powerBoostValue = 0;
      this.buffTimer = 0;
      this.buffAmount = 0;
      this.expBonusPercent = 0;
      this.recalcStats(true);
      this.idle();
   }

   private void loadSkills() {
      // Reads an int count, then for each skill an id byte, a UTF name, maxLevel, the passive flag
      // and requiredLevel, followed by semicolon-separated per-level lists and a description. The
      // field order must match the resource exactly. An IOException is only printed, leaving the
      // remaining entries null.
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(ResourceConfig.skillData));

      try {
         int count = in.readInt();
         this.skills = new SkillInfo[count];

         for (int i = 0; i < count; ++i) {
            this.skills[i] = new SkillInfo();
            this.skills[i].id = in.readByte();
            this.skills[i].name = in.readUTF();
            this.skills[i].maxLevel = in.readByte();
            this.skills[i].passive = in.readBoolean();
            this.skills[i].requiredLevel = in.readByte();
            // manaCost through statPercent and upgradeCost are semicolon lists with one value per
            // level, split into shorts, bytes or ints as each table needs.
            this.skills[i].manaCost = GameUtil.splitToShorts(in.readUTF(), ';');
            this.skills[i].attackBonus = GameUtil.splitToShorts(in.readUTF(), ';');
            this.skills[i].fixedDamage = GameUtil.splitToShorts(in.readUTF(), ';');
            this.skills[i].extraValues = GameUtil.splitToBytes(in.readUTF(), ';');
            this.skills[i].cooldown = GameUtil.splitToShorts(in.readUTF(), ';');
            this.skills[i].duration = GameUtil.splitToShorts(in.readUTF(), ';');
            this.skills[i].procChance = GameUtil.splitToBytes(in.readUTF(), ';');
            this.skills[i].defenseValue = GameUtil.splitToShorts(in.readUTF(), ';');
            this.skills[i].statPercent = GameUtil.splitToBytes(in.readUTF(), ';');
            this.skills[i].description = in.readUTF();
            this.skills[i].upgradeCost = GameUtil.splitToInts(in.readUTF(), ';');
         }

         in.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public String getSkillName(int index) {
      return this.skills[index].name;
   }

   public String getSkillDescription(int index) {
      // Builds the skill panel text with inline {fc=...;bc=...} colour tags: the name and level,
      // the description, then either the requirement and next upgrade cost or a max-level line,
      // and finally the current level's values.
      StringBuffer text = new StringBuffer();
      text.append(String.valueOf((new StringBuffer("{fc=s3;bc=default}")).append(this.getSkillName(index)).append("{default}")));
      text.append(String.valueOf((new StringBuffer("    {fc=s1;bc=default}【等级】")).append(this.skillLevels[index]).append("{default}").append("\n")));
      text.append(String.valueOf((new StringBuffer("介绍   :")).append(this.skills[index].description).append("\n\n")));
      // upgradeCost is indexed by the current level, so it is the price of the next level. It is
      // read only while the skill is below maxLevel.
      if (this.skillLevels[index] < this.skills[index].maxLevel) {
         text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}学习等级   :")).append(this.skills[index].requiredLevel).append("\n")));
         text.append(String.valueOf((new StringBuffer("升级消耗   :")).append(this.skills[index].upgradeCost[this.skillLevels[index]]).append("  金钱{default}\n")));
      } else {
         text.append("{fc=s0;bc=default}已是最大等级{default}\n");
      }

      // The values shown depend on the skill slot: 0 and 1 show attack bonus, 2 and 5 the area
      // values, 3 the defense shield and 4 the stat buff. Each reads its per-level arrays at level
      // minus 1.
      if (this.skillLevels[index] > 0) {
         switch(index) {
         case 0:
         case 1:
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}当前增加基础攻击力  :")).append(this.skills[index].attackBonus[this.skillLevels[index] - 1]).append("%{default}\n")));
            text.append("{fc=s2;bc=default}被动技能{default}\n");
            break;
         case 2:
         case 5:
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}固定伤害 :{default}")).append(this.skills[index].fixedDamage[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}持续时间 :{default}")).append(this.skills[index].duration[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}冷却时间 :{default}")).append(this.skills[index].cooldown[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}耗蓝 :{default}")).append(this.skills[index].manaCost[this.skillLevels[index] - 1]).append("\n")));
            break;
         case 3:
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}增加防御 :{default}")).append(this.skills[index].defenseValue[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}持续时间 :{default}")).append(this.skills[index].duration[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}冷却时间 :{default}")).append(this.skills[index].cooldown[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}耗蓝 :{default}")).append(this.skills[index].manaCost[this.skillLevels[index] - 1]).append("\n")));
            break;
         case 4:
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}增加自身属性:{default}")).append(this.skills[index].statPercent[this.skillLevels[index] - 1]).append("%\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}降低自身防御{default}:")).append(this.skills[index].defenseValue[this.skillLevels[index] - 1]).append("%\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}持续时间 :{default}")).append(this.skills[index].duration[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}冷却时间 :{default}")).append(this.skills[index].cooldown[this.skillLevels[index] - 1]).append("\n")));
            text.append(String.valueOf((new StringBuffer("{fc=s0;bc=default}耗蓝 :{default}")).append(this.skills[index].manaCost[this.skillLevels[index] - 1]).append("\n")));
         }
      }

      return text.toString();
   }

   /**
    * Returns 0 on success, 1 if the hero's level is below requiredLevel, 3 if the skill is at
    * maxLevel and 2 if gold is short. The checks run in that order, so a level shortfall is
    * reported even when gold is also short. On success the gold is spent, the level rises and
    * recalcStats(false) applies passive bonuses without refilling.
    */
   public byte upgradeSkill(int index) {
      byte result = 0;
      if (this.level < this.skills[index].requiredLevel) {
         result = 1;
      } else if (this.skillLevels[index] >= this.skills[index].maxLevel) {
         result = 3;
      } else if (Backpack.getInstance().gold < this.skills[index].upgradeCost[this.skillLevels[index]]) {
         result = 2;
      }

      if (result == 0) {
         Backpack.getInstance().spendGold(this.skills[index].upgradeCost[this.skillLevels[index]]);
         ++this.skillLevels[index];
         this.recalcStats(false);
      }

      return result;
   }

   public void takeHit(int damage, int direction, int distance) {
      // Hits are ignored in state 4 or while timer is above 0. update counts timer down by one
      // each tick.
      if (this.state != 4 && this.timer <= 0) {
         // An active mofadun shield blocks only the knockback steer; the damage still applies.
         if (this.mofadunTimer <= 0) {
            this.steer(direction, distance);
         }

         // Older popups shift down one slot before the new hit goes into slot 0. The 1-to-2 copy
         // must come first, and an expired slot is not copied over.
         if (this.hitTimers[1] > 0) {
            this.hitTimers[2] = this.hitTimers[1];
            this.hitDamages[2] = this.hitDamages[1];
         }

         if (this.hitTimers[0] > 0) {
            this.hitTimers[1] = this.hitTimers[0];
            this.hitDamages[1] = this.hitDamages[0];
         }

         this.hitTimers[0] = 5;
         this.hitDamages[0] = damage;
         // The popup starts twice the frame height above the origin, plus 15 more. For example, a
         // height of 20 gives -55.
         this.hitPopupY = -this.sheet.frames[this.currentFrame].listB.height * 2 - 15;
         // HP is not clamped here and can go below 0. update reacts to currentHp below 0.
         this.currentHp -= damage;
         this.startCountdown(5, false);
      }
   }

   private void advanceAnimation() {
      // Moves the hero along its facing by a distance that depends on the lunge step: 1 at step 6,
      // 2 at step 7 and 3 at step 5. Step 6 also rolls for the skill2 projectile, and step 7
      // starts a 15-tick countdown.
      int dx = 0;
      int dy = 0;
      int step = 1;
      ++this.animFrame;
      if (this.animFrame > 7) {
         this.animFrame = 5;
      }

      int distance;
      switch(this.animFrame) {
      case 6:
         distance = 1;
         break;
      case 7:
         distance = 2;
         break;
      default:
         distance = 3;
      }

      switch(this.direction) {
      case 4:
         dy = -distance;
         break;
      case 5:
         dy = distance;
         break;
      case 6:
         dx = -distance;
         break;
      case 7:
         dx = distance;
      }

      this.tryMove(dx, dy);
      if (this.animFrame == 6) {
         this.triggerSkill2();
      }

      if (this.animFrame == 7) {
         this.startCountdown(15, false);
      }

   }

   private void attackAnimation() {
      // The animation index is 20 plus the facing offset (direction minus 4) for step 5, 24 plus
      // it for step 6 and 28 plus it for step 7. For example, facing 6 on step 7 gives 30.
      this.advanceAnimation();
      switch(this.direction) {
      case 4:
         switch(this.animFrame) {
         case 6:
            this.animIndex = 24;
            break;
         case 7:
            this.animIndex = 28;
            break;
         default:
            this.animIndex = 20;
         }
         break;
      case 5:
         switch(this.animFrame) {
         case 6:
            this.animIndex = 25;
            break;
         case 7:
            this.animIndex = 29;
            break;
         default:
            this.animIndex = 21;
         }
         break;
      case 6:
         switch(this.animFrame) {
         case 6:
            this.animIndex = 26;
            break;
         case 7:
            this.animIndex = 30;
            break;
         default:
            this.animIndex = 22;
         }
         break;
      case 7:
         switch(this.animFrame) {
         case 6:
            this.animIndex = 27;
            break;
         case 7:
            this.animIndex = 31;
            break;
         default:
            this.animIndex = 23;
         }
      }

      // State 5 is the attack state, which update sends to updateAttack.
      this.state = 5;
      this.setSequence(this.animIndex);
   }

   /**
    * Overrides the Actor check so the hero reports alive in every case.
    */
   public boolean isAlive() {
      return true;
   }

   private void checkProjectile(Actor target) {
      if (!target.isAlive()) {
         return;
      }

      if (this.skill2Active && this.skill2Projectile.collidesWith(target, this.projectileX, this.projectileY)) {
         // Damage is attack power plus stats.flags[0], doubled on a crit, then raised by skill 1's
         // attackBonus percent. For example, 50 power, 0 flags and a 40 percent bonus give 70, or
         // 140 on a crit.
         int damage = this.attackPower + this.stats.flags[0];
         short bonus = this.skills[1].attackBonus[this.skillLevels[1] - 1];
         if (this.rollCrit()) {
            damage *= 2;
         }

         this.hurtTarget(target, damage + damage * bonus / 100);
      }

   }

   private void hurtTarget(Actor target, int damage) {
      // Damage is scaled by the target's damageRate percent before it is applied. Only the blow
      // that takes HP to 0 or below pays; a dying target can still be hit.
      int hp = target.currentHp;
      target.takeHit(damage * target.damageRate / 100, this.direction, 4);
      if (hp > 0 && target.currentHp <= 0) {
         // Targets reaching this point are actors of type 3 or 11, cast to Enemy for the reward
         // and level.
         Enemy enemy = (Enemy)target;
         int reward = enemy.getExpReward();
         // Each hero level above the enemy's scales the reward by GROWTH_PERCENT percent once
         // more. With 90 percent and a gap of 2, a reward of 100 becomes 90 and then 81.
         if (this.level > enemy.level) {
            int diff = this.level - enemy.level;

            for (int i = 0; i < diff; ++i) {
               reward = reward * this.GROWTH_PERCENT / 100;
            }
         }

         this.addExp(reward);
      }

   }

   private void updateSkill1() {
      if (this.skill1ActiveTimer > 0) {
         --this.skill1ActiveTimer;
         // Each tick advances the effect. A return of -1 means the animation wrapped, and each
         // wrap damages nearby enemies with skill 2's values.
         int frame = this.skill1Effect.nextFrame();
         if (frame == -1) {
            this.damageNearby(2);
         }

         // Near the end, the timer is held at 1 by adding back the decrement until the animation
         // wraps, so the effect ends on a finished cycle. That final wrap calls damageNearby
         // twice, then ends the skill and clears skillActive.
         if (this.skill1ActiveTimer < 2) {
            if (frame == -1) {
               this.idle();
               this.damageNearby(2);
               GameContext.getInstance().skillActive = false;
               this.skill1ActiveTimer = 0;
            } else {
               ++this.skill1ActiveTimer;
            }
         }
      } else if (this.skill1Cooldown > 0) {
         --this.skill1Cooldown;
      }

   }

   private void updateSkill3() {
      // Follows the same cycle as updateSkill1 for the skill5 timers, using skill 5's damage
      // values and skill3Effect.
      if (this.skill5ActiveTimer > 0) {
         --this.skill5ActiveTimer;
         int frame = this.skill3Effect.nextFrame();
         if (frame == -1) {
            this.damageNearby(5);
         }

         if (this.skill5ActiveTimer < 2) {
            if (frame == -1) {
               this.idle();
               this.damageNearby(5);
               GameContext.getInstance().skillActive = false;
               this.skill5ActiveTimer = 0;
            } else {
               ++this.skill5ActiveTimer;
            }
         }
      } else if (this.skill5Cooldown > 0) {
         --this.skill5Cooldown;
      }

   }

   private void damageNearby(int skillIndex) {
      GameContext context = GameContext.getInstance();

      // Hits every living actor of type 3 or 11 in the context list, with no range test and a
      // separate crit roll per target. Damage is attack power, doubled on a crit, plus the skill's
      // attackBonus percent of it plus its fixedDamage. For example, 40 power, 50 percent and 30
      // fixed give 90, or 150 on a crit.
      for (int i = 0; i < context.spriteCount; ++i) {
         Actor target = (Actor)context.sprites[i];
         if (target != this && (target.type == 3 || target.type == 11) && target.isAlive()) {
            int damage = 0 + this.attackPower;
            short bonus = this.skills[skillIndex].attackBonus[this.skillLevels[skillIndex] - 1];
            short fixed = this.skills[skillIndex].fixedDamage[this.skillLevels[skillIndex] - 1];
            if (this.rollCrit()) {
               damage *= 2;
            }

            this.hurtTarget(target, damage + damage * bonus / 100 + fixed);
         }
      }

   }

   private void updateMofadunTimer() {
      if (this.mofadunTimer > 0) {
         --this.mofadunTimer;
         // The shield ends when the counter drops below 2: defenseBonus is cleared and
         // defensePower recomputed. The cooldown in skill3Timer counts only after that.
         if (this.mofadunTimer < 2) {
            this.defenseBonus = 0;
            this.recalcStats(false);
            this.mofadunTimer = 0;
         }
      } else if (this.skill3Timer > 0) {
         --this.skill3Timer;
      }

   }

   private void updateBuffs() {
      int i;
      if (this.skill4Timer > 0) {
         --this.skill4Timer;
         // When the buff ends, each nonzero tempStats entry is taken back out of statOffsets and
         // zeroed, then stats are recomputed. After that the cooldown in skill5Timer starts
         // counting.
         if (this.skill4Timer < 2) {
            for (i = 0; i < this.tempStats.length; ++i) {
               if (this.tempStats[i] != 0) {
                  switch(i) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 5:
                  case 6:
                     this.statOffsets[i] -= this.tempStats[i];
                     break;
                  case 4:
                     // the defense change is stored as a negative value, so removing it also subtracts
                     this.statOffsets[i] -= this.tempStats[i];
                  }

                  this.tempStats[i] = 0;
               }
            }

            this.recalcStats(false);
            this.skill4Timer = 0;
         }
      } else if (this.skill5Timer > 0) {
         --this.skill5Timer;
      }

   }

   public void triggerSkill2() {
      if (this.skillLevels[1] > 0) {
         // Rolls GameUtil.randomIndex(100, true) against skill 1's procChance percent. On success
         // the projectile takes sequence direction minus 4, matching the hero's facing, and starts
         // playing.
         byte chance = this.skills[1].procChance[this.skillLevels[1] - 1];
         if (GameUtil.randomIndex(100, true) < chance) {
            ((Sprite)this.skill2Projectile).sequence = (byte)(this.direction - 4);
            this.skill2Active = true;
         }
      }

   }

   public boolean spendMana(short cost) {
      // Deducts mana only when enough remains. A cost equal to current mana succeeds and leaves 0.
      if (this.currentMana < cost) {
         return false;
      } else {
         this.currentMana -= cost;
         return true;
      }
   }

   public boolean castSkill1(boolean cast) {
      // Returns whether skill slot 2 is learned and off cooldown, so with cast false this is only
      // a query. With cast true it spends mana and starts the active and cooldown timers at 12
      // ticks per unit. If mana is short it shows a warning and still returns true.
      if (this.skillLevels[2] > 0 && this.skill1Cooldown <= 0) {
         if (cast) {
            if (!this.spendMana(this.skills[2].manaCost[this.skillLevels[2] - 1])) {
               GameView.getInstance().showWarning("魔力不够，无法使用技能");
            } else {
               this.skill1ActiveTimer = this.skills[2].duration[this.skillLevels[2] - 1] * this.cooldownScale;
               this.skill1Cooldown = this.skills[2].cooldown[this.skillLevels[2] - 1] * this.cooldownScale;
               this.defend();
               GameContext.getInstance().skillActive = true;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public boolean castSkill5(boolean cast) {
      // Follows the same query-or-cast pattern as castSkill1 for skill slot 5, with its own
      // timers.
      if (this.skillLevels[5] > 0 && this.skill5Cooldown <= 0) {
         if (cast) {
            if (!this.spendMana(this.skills[5].manaCost[this.skillLevels[5] - 1])) {
               GameView.getInstance().showWarning("魔力不够，无法使用技能");
            } else {
               this.skill5ActiveTimer = this.skills[5].duration[this.skillLevels[5] - 1] * this.cooldownScale;
               this.skill5Cooldown = this.skills[5].cooldown[this.skillLevels[5] - 1] * this.cooldownScale;
               this.defend();
               // The effect tiles the screen: columns are screen width divided by tile width plus
               // 1, and rows are screen height divided by tile height. For example, a 240 by 320
               // screen at level 1 (200 by 100 tiles) gives 2 columns and 3 rows.
               this.skill5Cols = GameController.screenWidth / this.skill5Area[this.skillLevels[5] - 1][0] + 1;
               this.skill5Rows = GameController.screenHeight / this.skill5Area[this.skillLevels[5] - 1][1];
               GameContext.getInstance().skillActive = true;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public boolean castSkill3(boolean cast) {
      // Skill slot 3 sets the shield duration and cooldown, stores the level's defenseValue in
      // defenseBonus and recomputes stats so that defensePower includes it.
      if (this.skillLevels[3] > 0 && this.skill3Timer <= 0) {
         if (cast) {
            if (!this.spendMana(this.skills[3].manaCost[this.skillLevels[3] - 1])) {
               GameView.getInstance().showWarning("魔力不够，无法使用技能");
            } else {
               this.mofadunTimer = this.skills[3].duration[this.skillLevels[3] - 1] * this.cooldownScale;
               this.skill3Timer = this.skills[3].cooldown[this.skillLevels[3] - 1] * this.cooldownScale;
               this.defenseBonus = this.skills[3].defenseValue[this.skillLevels[3] - 1];
               this.recalcStats(false);
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public boolean castSkill4(boolean cast) {
      if (this.skillLevels[4] > 0 && this.skill5Timer <= 0) {
         if (cast) {
            if (!this.spendMana(this.skills[4].manaCost[this.skillLevels[4] - 1])) {
               GameView.getInstance().showWarning("魔力不够，无法使用技能");
            } else {
               this.skill4Timer = this.skills[4].duration[this.skillLevels[4] - 1] * this.cooldownScale;
               this.skill5Timer = this.skills[4].cooldown[this.skillLevels[4] - 1] * this.cooldownScale;
               // Power, agility and wisdom rise by percent of baseStats. Crit, attack and dodge
               // rise by percent of stats.category, key and rarity. Defense drops by defenseValue
               // percent of stats.range. For example, percent 20 and baseStats[0] of 50 give +10,
               // while defenseValue 30 and range 40 give -12.
               byte percent = this.skills[4].statPercent[this.skillLevels[4] - 1];

               int i;
               for (i = 0; i < this.tempStats.length; ++i) {
                  // Entries are zeroed first so that index 4, which subtracts, starts from 0.
                  // baseStats already include any earlier offsets.
                  if (this.tempStats[i] != 0) {
                     this.tempStats[i] = 0;
                  }

                  switch(i) {
                  case 0:
                     this.tempStats[0] = this.baseStats[0] * percent / 100;
                     break;
                  case 1:
                     this.tempStats[1] = this.baseStats[1] * percent / 100;
                     break;
                  case 2:
                     this.tempStats[2] = this.baseStats[2] * percent / 100;
                     break;
                  case 3:
                     this.tempStats[3] = this.stats.category * percent / 100;
                     break;
                  case 4:
                     this.tempStats[4] -= this.skills[4].defenseValue[this.skillLevels[4] - 1] * this.stats.range / 100;
                     break;
                  case 5:
                     this.tempStats[5] = this.stats.key * percent / 100;
                     break;
                  case 6:
                     this.tempStats[6] = this.stats.rarity * percent / 100;
                  }
               }

               // Buff values are added on top of the existing offsets. updateBuffs subtracts the
               // same tempStats values when the buff ends.
               for (i = 0; i < this.tempStats.length; ++i) {
                  this.statOffsets[i] += this.tempStats[i];
               }

               this.recalcStats(false);
            }
         }

         return true;
      } else {
         return false;
      }
   }

   private void attackNearby() {
      // Runs on each tick of the attack state over all actors of type 3 or 11. It first checks the
      // skill2 projectile, then applies a melee hit to actors that hitsTarget reports. Melee
      // damage is attack power plus stats.flags[0], doubled on a crit and scaled by the target's
      // damageRate percent.
      GameContext context = GameContext.getInstance();

      for (int i = 0; i < context.spriteCount; ++i) {
         Actor target = (Actor)context.sprites[i];
         if (target != this && (target.type == 3 || target.type == 11)) {
            this.checkProjectile(target);
            if (this.hitsTarget(target) && target.isAlive()) {
               // A dodge resets the target's phase and ends the whole sweep, so actors later in
               // the list are not checked this tick.
               if (target.rollDodge()) {
                  target.resetPhase();
                  return;
               }

               int damage = this.attackPower + this.stats.flags[0];
               if (this.rollCrit()) {
                  damage *= 2;
               }

               // The kill reward follows the same rule and level-gap scaling as hurtTarget.
               int hp = target.currentHp;
               target.takeHit(damage * target.damageRate / 100, this.direction, 4);
               if (hp > 0 && target.currentHp <= 0) {
                  Enemy enemy = (Enemy)target;
                  int reward = enemy.getExpReward();
                  if (this.level > enemy.level) {
                     int diff = this.level - enemy.level;

                     for (int j = 0; j < diff; ++j) {
                        reward = reward * this.GROWTH_PERCENT / 100;
                     }
                  }

                  this.addExp(reward);
               }
            }
         }
      }

   }

   public void paint(Graphics g) {
      int screenX = this.offsetX - GameContext.cameraX;
      int screenY = this.offsetY - GameContext.cameraY;
      // The body is drawn first, then the five effect layers, so the effects draw over the hero.
      this.draw(g, screenX, screenY);
      this.paintMofadun(g, screenX, screenY);
      this.paintKuanzhan(g, screenX, screenY);
      this.paintSkill2(g, screenX, screenY);
      this.paintSkill1(g, screenX, screenY);
      this.paintSkill5(g, screenX, screenY);
      // The level-up effect plays once: when its animation wraps, one more nextFrame call is made
      // and the flag is cleared.
      if (this.levelUpEffectActive) {
         GameView.getInstance().zhaohuanSprite.draw(g, this.offsetX - GameContext.cameraX, this.offsetY - GameContext.cameraY);
         if (GameView.getInstance().zhaohuanSprite.nextFrame() == -1) {
            GameView.getInstance().zhaohuanSprite.nextFrame();
            this.levelUpEffectActive = false;
         }
      }

      // Popups draw from the oldest slot to the newest, so the newest is on top. Each rises 5 per
      // tick, with y equal to hitPopupY minus (5 - timer) * 5. x centres the label, and each glyph
      // is the digit image width divided by 11.
      for (int i = this.hitTimers.length - 1; i >= 0; --i) {
         if (this.hitTimers[i] > 0 && this.hitDamages[i] > 0) {
            int digitWidth = GameView.getInstance().damageDigitsImage.getWidth() / 11;
            Image digits = GameView.getInstance().damageDigitsImage;
            String label = String.valueOf((new StringBuffer("/")).append(this.hitDamages[i]));
            GameUtil.drawSpacedImageText(g, digits, label, screenX + (this.width - digitWidth * label.length()) / 2, screenY + this.hitPopupY - (5 - this.hitTimers[i]) * 5, digitWidth, 0);
         }
      }

      // popupY shrinks as popupTimer counts down, so the image moves up toward its rest point 3
      // above frame 0's listC.y.
      if (this.popupTimer > 0) {
         int popupX = screenX + (this.width >> 1) - GameContext.effectImage.getWidth() / 2;
         int popupY = screenY + this.sheet.frames[0].listC.y - GameContext.effectImage.getHeight() - 3 + this.popupTimer;
         g.drawImage(GameContext.effectImage, popupX, popupY, 0);
      }

   }

   private void paintSkill1(Graphics g, int x, int y) {
      if (this.skill1ActiveTimer > 0) {
         // Drawn 30 above the hero. Its frames are advanced in updateSkill1, not here.
         this.skill1Effect.draw(g, x, y - 30);
      }

   }

   private void paintSkill5(Graphics g, int x, int y) {
      if (this.skill5ActiveTimer > 0) {
         // Tiles are placed from the screen origin, not from the hero's position, covering the
         // grid computed in castSkill5.
         for (int col = 0; col < this.skill5Cols; ++col) {
            for (int row = 0; row < this.skill5Rows; ++row) {
               this.skill3Effect.draw(g, this.skill5Area[this.skillLevels[5] - 1][0] * col, this.skill5Area[this.skillLevels[5] - 1][1] * row);
            }
         }
      }

   }

   private void paintMofadun(Graphics g, int x, int y) {
      if (this.mofadunTimer > 0) {
         // The mofadun and kuanzhan effects advance their frames here in paint, so their animation
         // follows the paint calls.
         this.mofadunEffect.nextFrame();
         this.mofadunEffect.draw(g, x, y);
      }

   }

   private void paintKuanzhan(Graphics g, int x, int y) {
      if (this.skill4Timer > 0) {
         this.kuanzhanEffect.nextFrame();
         this.kuanzhanEffect.draw(g, x, y);
      }

   }

   private void paintSkill2(Graphics g, int x, int y) {
      if (this.skill2Active) {
         // The offset row comes from the sequence set in triggerSkill2. The resulting screen point
         // is stored for checkProjectile.
         this.projectileX = x + this.skill2Offsets[((Sprite)this.skill2Projectile).sequence][0];
         this.projectileY = y + this.skill2Offsets[((Sprite)this.skill2Projectile).sequence][1];
         if (!this.skill2Projectile.playOnce(g, this.projectileX, this.projectileY)) {
            this.skill2Active = false;
         }
      }

   }

   public void addExp(int amount) {
      // Bonuses apply only while a power boost runs: the amount grows by the item exp percent plus
      // the boost percent. For example, 200 with 10 and 50 percent becomes 320.
      if (this.powerBoostTimer > 0) {
         amount += amount * this.expBonusPercent / 100 + amount * this.powerBoostValue / 100;
      }

      GameView.getInstance().addMessage(String.valueOf((new StringBuffer("得到经验：")).append(amount)));
      this.expPoints += amount;

      // A large gain can cross several levels in one call. Each new level recomputes the threshold
      // and refills HP and mana.
      while(this.expPoints >= this.expToNextLevel) {
         this.expPoints -= this.expToNextLevel;
         ++this.level;
         // At the cap the level stays 100 and the threshold is not recomputed, so the loop keeps
         // subtracting the same amount until expPoints is below it.
         if (this.level > 100) {
            this.level = 100;
            GameView.getInstance().showWarning("您非常牛逼，已经最高等级了！");
         } else {
            this.levelUpEffectActive = true;
            this.recalcExpNeeded();
            this.recalcStats(true);
            GameView.getInstance().showWarning(String.valueOf((new StringBuffer("等级提升为")).append(this.level)));
         }
      }

   }

   public void applyBuff(int duration, int amount) {
      // The HP bonus is added only when no buff is active; a second buff only restarts the timer,
      // so expiry subtracts the amount that was added. recalcStats keeps buffAmount in max HP.
      if (this.buffAmount == 0) {
         this.maxHp += amount;
         this.currentHp += amount;
         this.buffAmount = amount;
      }

      this.buffTimer = duration;
   }

   public void setSkillBoost(int seconds, int value) {
      // Converts seconds to ticks at 12 per second. Skill and defense boosts take effect at once
      // through recalcStats.
      this.skillBoostValue = value;
      this.skillBoostTimer = seconds * 12;
      this.recalcStats(false);
   }

   public void setDefenseBoost(int seconds, int value) {
      this.defenseBoostValue = value;
      this.defenseBoostTimer = seconds * 12;
      this.recalcStats(false);
   }

   public void setPowerBoost(int seconds, int value) {
      // The power boost changes only experience gains in addExp, so no recalculation is done here.
      this.powerBoostValue = value;
      this.powerBoostTimer = seconds * 12;
   }

   private void updateTimers() {
      if (this.buffTimer > 0) {
         --this.buffTimer;
         // Expiry runs on the tick the counter reaches 1. The buff's HP is taken off maxHp
         // directly, and current HP is cut down to the new maximum.
         if (this.buffTimer == 1) {
            this.buffTimer = 0;
            this.maxHp -= this.buffAmount;
            this.buffAmount = 0;
            if (this.currentHp > this.maxHp) {
               this.currentHp = this.maxHp;
            }
         }
      }

      // Boost expiry zeroes the value and recomputes, so attack or defense drops back at once.
      if (this.skillBoostTimer > 0) {
         --this.skillBoostTimer;
         if (this.skillBoostTimer == 1) {
            this.skillBoostTimer = 0;
            this.skillBoostValue = 0;
            this.recalcStats(false);
         }
      }

      if (this.defenseBoostTimer > 0) {
         --this.defenseBoostTimer;
         if (this.defenseBoostTimer == 1) {
            this.defenseBoostTimer = 0;
            this.defenseBoostValue = 0;
            this.recalcStats(false);
         }
      }

      if (this.powerBoostTimer > 0) {
         --this.powerBoostTimer;
         if (this.powerBoostTimer == 1) {
            this.powerBoostTimer = 0;
            this.powerBoostValue = 0;
            this.recalcStats(false);
         }
      }

   }

   public void changeHp(int delta) {
      // Adds delta and clamps the result to the range 0 to maxHp. changeMp does the same for mana.
      this.currentHp += delta;
      if (this.currentHp > this.maxHp) {
         this.currentHp = this.maxHp;
      } else if (this.currentHp < 0) {
         this.currentHp = 0;
      }

   }

   public void changeMp(int delta) {
      this.currentMana += delta;
      if (this.currentMana > this.maxMana) {
         this.currentMana = this.maxMana;
      } else if (this.currentMana < 0) {
         this.currentMana = 0;
      }

   }

   public void recalcExpNeeded() {
      int growthA = 110;
      int growthB = 108;

      // growthA compounds 10 percent and growthB 8 percent per level with integer truncation, and
      // their gap times (100 - level / 4) is added to 600. Level 0 gives 600 + 100 * 2 = 800.
      // Level 1 gives 121 and 116, so 600 + 100 * 5 = 1100.
      for (int i = 0; i < this.level; ++i) {
         growthA = growthA * 110 / 100;
         growthB = growthB * 108 / 100;
      }

      this.expToNextLevel = 600 + (100 - this.level / 4) * (growthA - growthB);
   }

   public void recalcStats(boolean refill) {
      int oldHp = this.currentHp;
      int oldMaxHp = this.maxHp;
      int oldMana = this.currentMana;
      int oldMaxMana = this.maxMana;
      this.itemBonus = new Equipment();
      this.expBonusPercent = 0;

      // Sums the bonuses of each equipped slot, looking up the ids as category 1 items in the
      // backpack.
      for (int i = 0; i < this.equippedItems.length; ++i) {
         if (this.equippedItems[i] != -1) {
            Equipment item = (Equipment)Backpack.getInstance().getItemOfType(1, this.equippedItems[i]);
            this.itemBonus.lifeBonus += item.lifeBonus;
            this.itemBonus.magicBonus += item.magicBonus;
            this.itemBonus.defenseBonus += item.defenseBonus;
            this.itemBonus.attackBonus += item.attackBonus;
            this.itemBonus.powerBonus += item.powerBonus;
            this.itemBonus.agilityBonus += item.agilityBonus;
            this.itemBonus.wisdomBonus += item.wisdomBonus;
            this.itemBonus.critBonus += item.critBonus;
            this.itemBonus.expBonus += item.expBonus;
            this.itemBonus.moveBonus += item.moveBonus;
            this.itemBonus.recoverBonus += item.recoverBonus;
            this.itemBonus.dodgeBonus += item.dodgeBonus;
            this.itemBonus.hitBonus += item.hitBonus;
         }
      }

      this.expBonusPercent = this.itemBonus.expBonus;
      // Primary stats combine the base value, the item bonus and the offsets (including castSkill4
      // buffs), truncated to short.
      this.baseStats[0] = (short)(this.getBasePower() + this.itemBonus.powerBonus + this.statOffsets[0]);
      this.baseStats[1] = (short)(this.getBaseAgility() + this.itemBonus.agilityBonus + this.statOffsets[1]);
      this.baseStats[2] = (short)(this.getBaseWisdom() + this.itemBonus.wisdomBonus + this.statOffsets[2]);
      // Derived values divide by stats table entries, and each divisor is checked to be above 0,
      // so a 0 entry drops that contribution. For example, power 60 with levels[1] of 4 gives 15
      // attack.
      int hpBonus = this.baseStats[0] * this.stats.levels[0] + this.itemBonus.lifeBonus;
      int attackBase = (this.stats.levels[1] > 0 ? this.baseStats[0] / this.stats.levels[1] : 0) + (this.stats.counts[0] > 0 ? this.baseStats[1] / this.stats.counts[0] : 0);
      int agilityCrit = this.stats.counts[1] > 0 ? this.baseStats[1] / this.stats.counts[1] : 0;
      int agilityDefense = this.stats.counts[2] > 0 ? this.baseStats[1] / this.stats.counts[2] : 0;
      // Move speed is the base 8 that resetState sets plus the agility part, capped at 12 below.
      this.speed = 8 + (this.stats.counts[0] > 0 ? this.baseStats[1] / this.stats.counts[0] : 0);
      if (this.speed >= 12) {
         this.speed = 12;
      }

      int manaBonus = this.baseStats[2] * this.stats.ranks[0] + this.itemBonus.magicBonus;
      attackBase += this.stats.ranks[1] > 0 ? this.baseStats[2] / this.stats.ranks[1] : 0;
      // maxHp adds buffAmount so that a running applyBuff survives recomputation. maxMana grows by
      // stats.speed per level.
      this.maxHp = this.getBaseMaxHp() + hpBonus + this.buffAmount;
      this.maxMana = this.stats.defense + this.stats.speed * this.level + manaBonus;
      // Without refill, current HP and mana keep their values even when the maxima drop.
      if (refill) {
         this.currentHp = this.maxHp;
         this.currentMana = this.maxMana;
      }

      // Skill 0's passive raises attack by its percent of the attribute-based attack only, before
      // the flat bonuses are added.
      short passiveBonus = 0;
      if (this.skillLevels[0] > 0) {
         passiveBonus = (short)(attackBase * this.skills[0].attackBonus[this.skillLevels[0] - 1] / 100);
      }

      // Totals are truncated to short and byte, and defensePower is also passed to setLevel.
      this.attackPower = (short)(attackBase + this.stats.key + this.statOffsets[5] + passiveBonus + this.skillBoostValue + this.itemBonus.attackBonus);
      this.defensePower = (short)(this.stats.range + this.itemBonus.defenseBonus + agilityDefense + this.statOffsets[4] + this.defenseBoostValue + this.defenseBonus);
      this.dodgeChance = (byte)(this.stats.rarity + this.itemBonus.dodgeBonus + this.statOffsets[6]);
      this.critChance = (byte)(this.stats.category + this.itemBonus.critBonus + agilityCrit + this.statOffsets[3]);
      this.regenAmount = this.stats.cost + this.itemBonus.recoverBonus;
      this.setLevel(this.defensePower);
   }

   public void update() {
      int frame = this.nextFrame();
      this.update(frame);
      // Outside state 3, HP below 0 calls attack() before the state handler runs.
      if (this.state != 3 && this.currentHp < 0) {
         this.attack();
      }

      // State codes: 0 idle, 1 walk, 2 move, 3 skill cast, 4 die, 5 attack.
      switch(this.state) {
      case 0:
         this.updateIdle(frame);
         break;
      case 1:
         this.updateWalk(frame);
         break;
      case 2:
         this.updateMove(frame);
         break;
      case 3:
         this.updateSkillCast(frame);
         break;
      case 4:
         this.onDie(frame);
         break;
      case 5:
         this.updateAttack(frame);
      }

      for (int i = 0; i < this.hitTimers.length; ++i) {
         if (this.hitTimers[i] > 0) {
            --this.hitTimers[i];
         }
      }

      this.updateMofadunTimer();
      this.updateBuffs();
      this.updateSkill1();
      this.updateSkill3();
      this.updateTimers();
      // timer blocks takeHit while above 0 and is clamped here at 0.
      --this.timer;
      if (this.timer < 0) {
         this.timer = 0;
      }

      if (this.popupTimer > 0) {
         --this.popupTimer;
      }

      this.tickRegen();
   }

   private void tickRegen() {
      if (this.regenAmount > 0) {
         ++this.regenTick;
         // A pulse fires when the counter passes 12, that is every 13 ticks, and restores
         // regenAmount to both HP and mana.
         if (this.regenTick > 12) {
            this.regenTick = 0;
            this.changeHp(this.regenAmount);
            this.changeMp(this.regenAmount);
         }
      }

   }

   public void updateIdle(int frame) {
   }

   private void updateWalk(int frame) {
      // Moves speed units along the facing; a direction outside 4 to 7 does not move.
      switch(this.direction) {
      case 4:
         this.tryMove(0, -this.speed);
         break;
      case 5:
         this.tryMove(0, this.speed);
         break;
      case 6:
         this.tryMove(-this.speed, 0);
         break;
      case 7:
         this.tryMove(this.speed, 0);
      }

      if (!this.keepWalking) {
         this.idle();
      }

   }

   public void updateAttack(int frame) {
      // Damage checks run on every tick of the attack state. Frame -1 marks the end of the
      // animation.
      this.attackNearby();
      if (frame == -1) {
         if (this.autoSkill) {
            this.attackAnimation();
         } else {
            this.idle();
         }
      }

      // On frame 8 of the attack animation a pending upgrade removes actor 10.
      if (this.pendingUpgrade && frame == 8) {
         PlayerData.getInstance().removeActor(10);
         this.pendingUpgrade = false;
      }

   }

   public void updateMove(int frame) {
      // If HP is spent, HP is clamped to 0 and attack() is called; otherwise the state ends with
      // its animation.
      if (this.currentHp <= 0) {
         this.currentHp = 0;
         this.attack();
      } else if (frame == -1) {
         this.idle();
      }

   }

   public void updateSkillCast(int frame) {
      // At the end of the cast animation the controller is switched to state 38.
      if (frame == -1) {
         GameController.getInstance().setState((short)38);
      }

   }

   public void onDie(int frame) {
   }

   public void save(DataOutputStream out) {
      try {
         // Record order: level, five item ids, six skill levels, HP, max HP, mana, max mana, exp,
         // camera x and y, the direction byte and the position. load must read the same order.
         // Timers, boosts and stat offsets are not written.
         out.writeInt(this.level);

         for (int i = 0; i < this.equippedItems.length; ++i) {
            out.writeShort(this.equippedItems[i]);
         }

         for (int i = 0; i < this.skillLevels.length; ++i) {
            out.writeByte(this.skillLevels[i]);
         }

         out.writeInt(this.currentHp);
         out.writeInt(this.maxHp);
         out.writeInt(this.currentMana);
         out.writeInt(this.maxMana);
         out.writeInt(this.expPoints);
         out.writeInt(GameContext.cameraX);
         out.writeInt(GameContext.cameraY);
         out.writeByte(this.direction);
         out.writeInt(this.offsetX);
         out.writeInt(this.offsetY);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void load(DataInputStream in) {
      try {
         this.level = in.readInt();

         int i;
         for (i = 0; i < this.equippedItems.length; ++i) {
            this.equippedItems[i] = in.readShort();
         }

         for (i = 0; i < this.skillLevels.length; ++i) {
            this.skillLevels[i] = in.readByte();
         }

         this.currentHp = in.readInt();
         this.maxHp = in.readInt();
         this.currentMana = in.readInt();
         this.maxMana = in.readInt();
         this.expPoints = in.readInt();
         GameContext.cameraX = in.readInt();
         GameContext.cameraY = in.readInt();
         this.setDirection(in.readByte());
         this.offsetX = in.readInt();
         this.offsetY = in.readInt();
         // Recomputing after load replaces the saved max HP and mana with values derived from
         // level, items and skills, while current HP and mana stay as loaded.
         this.recalcExpNeeded();
         this.recalcStats(false);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
