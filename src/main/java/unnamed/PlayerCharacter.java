/*
 * Models the player-controlled actor: the constructor picks the stage config whose stageId matches
 * the menu entry, reads skill records from a binary resource, and resets all state. recalcStats
 * rebuilds every derived stat from scratch, summing baseStats, equipped items, statOffsets, skill
 * levels, guardBonus and the buff fields, so any stat change must write one of those inputs and
 * then call it. The cast methods spend mana and set tick counters (table values times 12); update
 * counts them down, applies skill damage and undoes effects on expiry; render draws the effects
 * and uses camera offsets. Kills feed gainExp, which levels up and re-derives thresholds and
 * stats. save and load write and read the same fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerCharacter extends GameActor {
       /**
        * One record per entry of the skill table. Slots 0 to 5 are indexed by skillLevels, and
        * each per-level array inside a record is read at skillLevels[slot] - 1.
        */
       public SkillRecord[] skills;
       /**
        * Seven amounts castSkill4 adds into statOffsets. They are kept so that update can subtract
        * exactly the same amounts when statBuffTimer runs out.
        */
       private int[] skillStatBonus;
       /**
        * Extra decayLevel that recalcStats adds while castSkill3's effect lasts. It is zeroed
        * again when guardTimer drops below 2.
        */
       private int guardBonus;
       /**
        * Learned level per skill slot, where 0 means not learned. Every cast checks for a value
        * above 0 before reading index level - 1. It is written by save and load, and resetState
        * leaves it unchanged.
        */
       public byte[] skillLevels;
       /**
        * Ticks left on castSkill3's effect. While it is positive, setAnimation skips the knockback
        * move and render draws mofaEffect. guardCooldown only counts down after this reaches 0.
        */
       private int guardTimer;
       private int guardCooldown;
       /**
        * Ticks left on castSkill4's stat change. While it is positive, render draws
        * kuanzhanEffect. statBuffCooldown only counts down once it has ended.
        */
       private int statBuffTimer;
       private int statBuffCooldown;
       /**
        * Set by chance on combo step 6. update then damages any target skill2Effect collides with.
        * It is cleared in render when playFrame reports the sequence is over.
        */
       private boolean projectileActive;
       private Animator mofaEffect;
       private Animator kuanzhanEffect;
       private Animator skill2Effect;
       /**
        * Screen coordinates (camera already subtracted) written by render and read by update's
        * collision test, so they hold the position from the last rendered frame.
        */
       private int projectileX;
       private int projectileY;
       private Animator skill1Effect;
       /**
        * Running time of the effect that castSkill2 starts. update advances skill1Effect and
        * applies slot-2 area damage each time that animation completes.
        */
       public int skill1Timer;
       private int skill1Cooldown;
       private Animator skill3Effect;
       /**
        * Running time of castSkill5's effect. It drives skill3Effect and slot-5 area damage the
        * same way skill1Timer drives slot 2.
        */
       public int skill5Timer;
       private int skill5Cooldown;
       /**
        * Tile width and height of the slot-5 screen effect per skill level. castSkill5 divides the
        * screen by them. For example, a 240-wide screen at level 1 gives 240 / 200 + 1 = 2
        * columns.
        */
       private int[][] skillAreaSizes;
       private int areaCols;
       private int areaRows;
       /**
        * Projectile offset from the player's screen position. Rows are picked by
        * skill2Effect.sequenceIndex, which the combo sets to facing - 4, so row 0 serves facing 4
        * and row 3 serves facing 7.
        */
       private byte[][] projectileOffsets;
       /**
        * Current combo step. It cycles 5, 6, 7 and back to 5 each time a chained attack starts.
        */
       private byte animFrame;
       private boolean unusedFlag;
       /**
        * Experience within the current level. gainExp subtracts expToNextLevel from it on every
        * level-up.
        */
       public int expAccumulated;
       public int expToNextLevel;
       /**
        * While true, render plays the shared zhaohuanAnim over the player and clears the flag when
        * it ends.
        */
       private boolean levelUpFlash;
       public int currentMana;
       public int maxMana;
       /**
        * Five inventory item ids, with -1 for an empty slot. recalcStats looks each one up with
        * Inventory getItem(1, id).
        */
       public short[] equippedItems;
       /**
        * Field-by-field sum of all equipped items, rebuilt on every recalcStats call.
        */
       private Equipment equipStats;
       /**
        * Three damage-popup slots, newest at index 0. Each timer starts at 5 and update lowers it
        * by one per tick. hitDamages holds the number shown in each slot.
        */
       private int[] hitTimers;
       /**
        * Vertical popup offset shared by all three slots. It is recomputed from the sprite on
        * every hit.
        */
       private int hitOffsetY;
       private int[] hitDamages;
       /**
        * While false, a walk step lasts a single update before the player returns to standing.
        */
       public boolean autoMove;
       /**
        * When true, update chains the next combo step as soon as an attack animation ends, instead
        * of standing.
        */
       public boolean autoAttack;
       /**
        * Temporary attackPower bonus. update clears the bonus and recalcs stats when the timer
        * counts down to 1.
        */
       public int buffTimer;
       public int buffAttackBonus;
       /**
        * Temporary decayLevel bonus. It expires the same way as buffTimer.
        */
       public int buffDefenseTimer;
       public int buffDefenseBonus;
       /**
        * While this timer is positive, gainExp adds buffSpeedBonus and spiritBonus as percentages
        * of each gain.
        */
       public int buffSpeedTimer;
       public int buffSpeedBonus;
       public int reflectTimer;
       public int reflectAmount;
       /**
        * Amount of health and mana restored on every 13th update. recalcStats sets it from
        * baseStats.scriptId plus the items' requiredLevel sum.
        */
       private int regenRate;
       private int regenTimer;
       /**
        * Sum of the equipped items' durability, set in recalcStats. It is used only as an
        * experience percentage while buffSpeedTimer runs.
        */
       private int spiritBonus;

       /**
        * The field initialisers run before the config lookup. baseStats is assigned before
        * resetState because recalcStats reads it throughout.
        */
       public PlayerCharacter(MenuEntry m, int x, int y) {
              super((byte)-1, m, 100, 100, (byte)5);
              this.skillStatBonus       = new int[]{0, 0, 0, 0, 0, 0, 0};
              this.guardBonus          = 0;
              this.skillLevels          = new byte[]{0, 0, 0, 0, 0, 0};
              this.guardTimer          = 0;
              this.guardCooldown          = 0;
              this.statBuffTimer          = 0;
              this.statBuffCooldown          = 0;
              this.projectileActive       = false;
              this.mofaEffect            = new Animator("mofadun", new String[]{"mofadun"});
              this.kuanzhanEffect           = new Animator("kuanzhan", new String[]{"kuanzhan"});
              this.skill2Effect            = new Animator("skill2", new String[]{"skill2"});
              this.projectileX        = 0;
              this.projectileY          = 0;
              this.skill1Effect            = new Animator("skill1", new String[]{"skill1"});
              this.skill1Timer         = 0;
              this.skill1Cooldown       = 0;
              this.skill3Effect            = new Animator("skill3", new String[]{"skill3"});
              this.skill5Timer         = 0;
              this.skill5Cooldown       = 0;
              this.skillAreaSizes      = new int[][]{{200, 100}, {160, 100}, {140, 100}, {120, 100}, {100, 100}, {100, 100}};
              this.areaCols       = 0;
              this.areaRows       = 0;
              this.projectileOffsets      = new byte[][]{{0, -40}, {0, -10}, {3, -30}, {5, -25}};
              this.animFrame         = (byte)5;
              this.unusedFlag       = false;
              this.equippedItems      = new short[]{-1, -1, -1, -1, -1};
              this.hitTimers          = new int[]{0, 0, 0};
              this.hitDamages          = new int[]{0, 0, 0};
              this.autoMove       = false;
              this.autoAttack       = false;
              this.buffTimer       = 0;
              this.buffAttackBonus          = 0;
              this.buffDefenseTimer          = 0;
              this.buffDefenseBonus          = 0;
              this.buffSpeedTimer          = 0;
              this.buffSpeedBonus          = 0;
              this.reflectTimer          = 0;
              this.reflectAmount          = 0;
              this.regenTimer          = 0;
              this.spiritBonus          = 0;
              StageConfig cfg = null;

              int i;
              // Linear search for the first stage config whose stageId equals the menu entry's
              // index. cfg stays null when none matches.
              for(i = 0; i < GameEngine.stageConfigs.length; ++i) {
                     if (GameEngine.stageConfigs[i].stageId == m.index) {
                            cfg = GameEngine.stageConfigs[i];
                            break;
                     }
              }

              // The exception is thrown and caught on the spot, so a missing id only prints a
              // stack trace and construction carries on.
              if (cfg == null) {
                     try {
                            throw new Exception((new StringBuffer()).append("No Such SortID: ").append(m.index).toString());
                     } catch (Exception e) {
                            e.printStackTrace();
                     }
              }

              this.baseStats = cfg;
              // loadSkills fills skills before resetState, since recalcStats reads skills[0] once
              // slot 0 has a level.
              this.loadSkills();
              this.resetState();
       }

       /**
        * Restores health and mana to the current maxima without recalculating stats, then returns
        * to the standing action.
        */
       public final void refillVitals() {
              this.health = this.maxHealth;
              this.currentMana = this.maxMana;
              this.startStand();
       }

       /**
        * level is zeroed before recalcExpThreshold, and statOffsets, the buffs and guardBonus
        * before recalcStats, because both methods read them. skillLevels are left as they are.
        */
       public final void resetState() {
              int i;
              for(i = 0; i < this.statOffsets.length; ++i) {
                     this.statOffsets[i] = 0;
              }

              this.setSpeed(8);
              this.hitTimers = new int[]{0, 0, 0};
              this.hitDamages = new int[]{0, 0, 0};
              // Clearing the slots means the recalcStats call below sums no items.
              this.equippedItems = new short[]{-1, -1, -1, -1, -1};
              this.guardTimer = 0;
              this.guardBonus = 0;
              this.guardCooldown = 0;
              this.statBuffTimer = 0;
              this.statBuffCooldown = 0;
              this.projectileActive = false;
              this.skill1Timer = 0;
              this.skill1Cooldown = 0;
              this.skill5Timer = 0;
              this.skill5Cooldown = 0;
              this.hurtTimer = 0;
              this.level = 0;
              this.expAccumulated = 0;
              Game.getInstance().effectActive = false;
              // These use the maxima from before the reset. recalcStats(true) below refills both
              // again from the recomputed values.
              this.health = this.maxHealth;
              this.currentMana = this.maxMana;
              this.recalcExpThreshold();
              this.buffTimer = 0;
              this.buffAttackBonus = 0;
              this.buffDefenseTimer = 0;
              this.buffDefenseBonus = 0;
              this.buffSpeedTimer = 0;
              this.buffSpeedBonus = 0;
              this.reflectTimer = 0;
              this.reflectAmount = 0;
              this.spiritBonus = 0;
              this.recalcStats(true);
              this.startStand();
       }

       /**
        * Reads a count followed by that many records. The reads must match the resource's field
        * order exactly, because DataInputStream has no markers. On an IOException the stack trace
        * is printed and skills keeps whatever records were built.
        */
       private void loadSkills() {
              DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(ResourcePaths.skillTable));

              try {
                     int count = in.readInt();
                     this.skills = new SkillRecord[count];

                     for(int i = 0; i < count; ++i) {
                            this.skills[i] = new SkillRecord();
                            // Field read and discarded to keep the stream aligned.
                            in.readByte();
                            this.skills[i].name = in.readUTF();
                            // getSkillDescription treats type as the maximum level and layer as
                            // the level required to learn the skill.
                            this.skills[i].type = in.readByte();
                            in.readBoolean();
                            this.skills[i].layer = in.readByte();
                            // tileX through ids are semicolon-separated lists with one entry per
                            // skill level. As read elsewhere, tileX is the mana cost, tileY a
                            // percent bonus, widths flat damage, heights the cooldown, offsetX the
                            // duration, flags a chance percent, offsetY a defense value and pixels
                            // castSkill4's percent.
                            this.skills[i].tileX = GraphicsUtil.splitToShorts(in.readUTF(), ';');
                            this.skills[i].tileY = GraphicsUtil.splitToShorts(in.readUTF(), ';');
                            this.skills[i].widths = GraphicsUtil.splitToShorts(in.readUTF(), ';');
                            // This list is parsed but its result is dropped, only to advance the
                            // stream.
                            GraphicsUtil.splitToBytes(in.readUTF(), ';');
                            this.skills[i].heights = GraphicsUtil.splitToShorts(in.readUTF(), ';');
                            this.skills[i].offsetX = GraphicsUtil.splitToShorts(in.readUTF(), ';');
                            this.skills[i].flags = GraphicsUtil.splitToBytes(in.readUTF(), ';');
                            this.skills[i].offsetY = GraphicsUtil.splitToShorts(in.readUTF(), ';');
                            this.skills[i].pixels = GraphicsUtil.splitToBytes(in.readUTF(), ';');
                            // Read as one plain string, not split, and shown as the skill's text
                            // in getSkillDescription.
                            this.skills[i].labels = in.readUTF();
                            this.skills[i].ids = GraphicsUtil.splitToInts(in.readUTF(), ';');
                     }

                     in.close();
              } catch (IOException e) {
                     e.printStackTrace();
              }

       }

       public final String getSkillName(int idx) {
              return this.skills[idx].name;
       }

       /**
        * Builds rich text whose {fc=..;bc=..} and {default} tags set colours for the text
        * renderer. The header shows name and level, then the stored text, then the next-level
        * requirements, then the values of the current level when the skill is learned.
        */
       public final String getSkillDescription(int idx) {
              StringBuffer sb = new StringBuffer();
              sb.append((new StringBuffer()).append("{fc=s3;bc=default}").append(this.getSkillName(idx)).append("{default}").toString());
              sb.append((new StringBuffer()).append("    {fc=s1;bc=default}【等级】").append(this.skillLevels[idx]).append("{default}").append("\n").toString());
              sb.append((new StringBuffer()).append("介绍   :").append(this.skills[idx].labels).append("\n\n").toString());
              // Below the maximum, the upgrade cost comes from ids[level], the cost of the next
              // level. For example, at level 2 the cost reads ids[2] while the current values
              // below read index 1.
              if (this.skillLevels[idx] < this.skills[idx].type) {
                     sb.append((new StringBuffer()).append("{fc=s0;bc=default}学习等级   :").append(this.skills[idx].layer).append("\n").toString());
                     sb.append((new StringBuffer()).append("升级消耗   :").append(this.skills[idx].ids[this.skillLevels[idx]]).append("  金钱{default}\n").toString());
              } else {
                     sb.append("{fc=s0;bc=default}已是最大等级{default}\n");
              }

              // Nothing further is added for an unlearned skill, because the index level - 1 would
              // be -1.
              if (this.skillLevels[idx] > 0) {
                     // Slots 0 and 1 are passive percentages. Slots 2 and 5 are damage skills,
                     // slot 3 adds defense, and slot 4 changes stats. Each case shows the matching
                     // per-level lists.
                     switch(idx) {
                            case 0:
                            case 1:
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}当前增加基础攻击力  :").append(this.skills[idx].tileY[this.skillLevels[idx] - 1]).append("%{default}\n").toString());
                                   sb.append("{fc=s2;bc=default}被动技能{default}\n");
                                   break;
                            case 2:
                            case 5:
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}固定伤害 :{default}").append(this.skills[idx].widths[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}持续时间 :{default}").append(this.skills[idx].offsetX[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}冷却时间 :{default}").append(this.skills[idx].heights[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}耗蓝 :{default}").append(this.skills[idx].tileX[this.skillLevels[idx] - 1]).append("\n").toString());
                                   break;
                            case 3:
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}增加防御 :{default}").append(this.skills[idx].offsetY[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}持续时间 :{default}").append(this.skills[idx].offsetX[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}冷却时间 :{default}").append(this.skills[idx].heights[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}耗蓝 :{default}").append(this.skills[idx].tileX[this.skillLevels[idx] - 1]).append("\n").toString());
                                   break;
                            case 4:
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}增加自身属性:{default}").append(this.skills[idx].pixels[this.skillLevels[idx] - 1]).append("%\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}降低自身防御{default}:").append(this.skills[idx].offsetY[this.skillLevels[idx] - 1]).append("%\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}持续时间 :{default}").append(this.skills[idx].offsetX[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}冷却时间 :{default}").append(this.skills[idx].heights[this.skillLevels[idx] - 1]).append("\n").toString());
                                   sb.append((new StringBuffer()).append("{fc=s0;bc=default}耗蓝 :{default}").append(this.skills[idx].tileX[this.skillLevels[idx] - 1]).append("\n").toString());
                     }
              }

              return sb.toString();
       }

       /**
        * Applies an incoming hit of hurtDamage, pushing the player by the given directions. Hits
        * are ignored while actionType is 4 or invincibility ticks remain. Health may go below 0
        * here; update turns that into the action started by startAttack.
        */
       public final void setAnimation(int hurtDamage, int direction, int direction2) {
              if (this.actionType != 4 && this.invincibleTicks <= 0) {
                     // An active guard stops the knockback but not the damage.
                     if (this.guardTimer <= 0) {
                            this.moveByDirection(direction, direction2);
                     }

                     // shift older damage popups back to make room for the new one
                     if (this.hitTimers[1] > 0) {
                            // Slot 1 moves to 2 before slot 0 moves to 1, so nothing is
                            // overwritten before it is copied. Expired slots are not shifted.
                            this.hitTimers[2] = this.hitTimers[1];
                            this.hitDamages[2] = this.hitDamages[1];
                     }

                     if (this.hitTimers[0] > 0) {
                            this.hitTimers[1] = this.hitTimers[0];
                            this.hitDamages[1] = this.hitDamages[0];
                     }

                     // A new popup lives 5 ticks, which matches the 5-tick invincibility set
                     // below.
                     this.hitTimers[0] = 5;
                     this.hitDamages[0] = hurtDamage;
                     // The negation binds before the shift, so this is twice the negated hit-box
                     // height. For example, height 30 gives -60, then -75 after the next line.
                     this.hitOffsetY = -this.getHealthFlag.choices[this.spriteIndex].hitBox.height << 1;
                     this.hitOffsetY -= 15;
                     this.health -= hurtDamage;
                     this.setInvincible(5, false);
              }
       }

       /**
        * The player always reports itself active.
        */
       public final boolean isActive() {
              return true;
       }

       /**
        * Damage is first scaled by the target's decayedScale percent. A kill gives the monster's
        * calcMaxHp as experience, multiplied by critMultiplier percent once for each level the
        * player is above it. For example, 100 with critMultiplier 80 and a two-level gap becomes
        * 80 and then 64. Only the blow that takes health to 0 or below pays; a dying monster can
        * still be hit.
        */
       private void applyHitDamage(GameActor mon, int damage) {
              int hp = mon.health;
              mon.setAnimation(damage * mon.decayedScale / 100, this.facing, 4);
              if (hp > 0 && mon.health <= 0) {
                     // The cast requires every actor that dies from these hits to be a Monster.
                     Monster mo = (Monster)mon;
                     int exp = mo.calcMaxHp();
                     // experience shrinks for each level the player is above the monster
                     if (this.level > mo.level) {
                            int i = this.level - mo.level;

                            for(int j = 0; j < i; ++j) {
                                   exp = exp * this.critMultiplier / 100;
                            }
                     }

                     this.gainExp(exp);
              }

       }

       /**
        * Damages every other active actor with spriteType 3 or 11, regardless of distance. It
        * reads the slot's level - 1 entries, so the slot must be learned.
        */
       private void applySkillAreaDamage(int skillIdx) {
              Game game = Game.getInstance();

              for(int i = 0; i < game.entityCount; ++i) {
                     GameActor actor = (GameActor)game.entities[i];
                     if (actor != this && (actor.spriteType == 3 || actor.spriteType == 11) && actor.isActive()) {
                            int damage = 0 + this.attackPower;
                            short pctBonus = this.skills[skillIdx].tileY[this.skillLevels[skillIdx] - 1];
                            short flatBonus = this.skills[skillIdx].widths[this.skillLevels[skillIdx] - 1];
                            boolean doubled;
                            // When rollDodge returns true the damage is doubled before the
                            // bonuses, so the percentage applies to the doubled value.
                            if (doubled = this.rollDodge()) {
                                   damage <<= 1;
                            }

                            // For example, attackPower 50, tileY 20 and widths 30 give 50 + 10 +
                            // 30 = 90, or 100 + 20 + 30 = 150 when doubled. applyHitDamage then
                            // scales this by the target's decayedScale.
                            this.applyHitDamage(actor, damage + damage * pctBonus / 100 + flatBonus);
                     }
              }

       }

       /**
        * Deducts cost only when enough mana is held. On false, currentMana is unchanged.
        */
       private boolean consumeMana(short cost) {
              if(this.currentMana < cost){
                     return false;
              } else {
                     this.currentMana -= cost;
                     return true;
              }
       }

       /**
        * With execute false this only reports whether slot 2 is learned and off cooldown. With
        * true it also casts. The return is true whenever the skill is available, even if the cast
        * then fails for lack of mana.
        */
       public final boolean castSkill2(boolean execute) {
              if(this.skillLevels[2] > 0 && this.skill1Cooldown <= 0) {
                     if(execute) {
                            if(this.consumeMana(this.skills[2].tileX[this.skillLevels[2] - 1])) {
                                   // Table durations and cooldowns are multiplied by 12 to give
                                   // update ticks. For example, 3 becomes 36.
                                   this.skill1Timer = this.skills[2].offsetX[this.skillLevels[2] - 1] * 12;
                                   this.skill1Cooldown = this.skills[2].heights[this.skillLevels[2] - 1] * 12;
                                   this.startHurt();
                                   // The flag stays set until update finishes the effect.
                                   Game.getInstance().effectActive = true;
                            } else {
                                   GameScreen.getInstance().queueMessage("魔力不够，无法使用技能");
                            }
                     }

                     return true;
              } else {
                     return false;
              }
       }

       /**
        * Same availability and cost rules as castSkill2, for slot 5.
        */
       public final boolean castSkill5(boolean execute) {
              if(this.skillLevels[5] > 0 && this.skill5Cooldown <= 0) {
                     if(execute) {
                            if(this.consumeMana(this.skills[5].tileX[this.skillLevels[5] - 1])) {
                                   this.skill5Timer = this.skills[5].offsetX[this.skillLevels[5] - 1] * 12;
                                   this.skill5Cooldown = this.skills[5].heights[this.skillLevels[5] - 1] * 12;
                                   this.startHurt();
                                   // Columns get one extra tile to cover a remainder, but rows do
                                   // not. For example, 240 by 320 at level 1 gives 2 columns and 3
                                   // rows.
                                   this.areaCols = GameEngine.screenWidth / this.skillAreaSizes[this.skillLevels[5] - 1][0] + 1;
                                   this.areaRows = GameEngine.screenHeight / this.skillAreaSizes[this.skillLevels[5] - 1][1];
                                   Game.getInstance().effectActive = true;
                            } else {
                                   GameScreen.getInstance().queueMessage("魔力不够，无法使用技能");
                            }
                     }

                     return true;
              } else {
                     return false;
              }
       }

       /**
        * Slot-3 cast. It sets guardBonus and recalcs without a refill, so current health and mana
        * are kept.
        */
       public final boolean castSkill3(boolean execute) {
              if(this.skillLevels[3] > 0 && this.guardCooldown <= 0) {
                     if(execute) {
                            if(this.consumeMana(this.skills[3].tileX[this.skillLevels[3] - 1])) {
                                   this.guardTimer = this.skills[3].offsetX[this.skillLevels[3] - 1] * 12;
                                   this.guardCooldown = this.skills[3].heights[this.skillLevels[3] - 1] * 12;
                                   this.guardBonus = this.skills[3].offsetY[this.skillLevels[3] - 1];
                                   this.recalcStats(false);
                            } else {
                                   GameScreen.getInstance().queueMessage("魔力不够，无法使用技能");
                            }
                     }

                     return true;
              } else {
                     return false;
              }
       }

       /**
        * Slot-4 cast. It records in skillStatBonus a percentage of each stat, adds those amounts
        * to statOffsets and recalcs without refilling.
        */
       public final boolean castSkill4(boolean execute) {
              if(this.skillLevels[4] > 0 && this.statBuffCooldown <= 0) {
                     if(execute) {
                            if(this.consumeMana(this.skills[4].tileX[this.skillLevels[4] - 1])) {
                                   this.statBuffTimer = this.skills[4].offsetX[this.skillLevels[4] - 1] * 12;
                                   this.statBuffCooldown = this.skills[4].heights[this.skillLevels[4] - 1] * 12;
                                   byte percent = this.skills[4].pixels[this.skillLevels[4] - 1];

                                   int i;
                                   for(i = 0; i < this.skillStatBonus.length; ++i) {
                                          // Zeroes any leftover amount first, so every slot is
                                          // freshly computed below.
                                          if(this.skillStatBonus[i] != 0) {
                                                 this.skillStatBonus[i] = 0;
                                          }

                                          switch(i) {
                                                 case 0:
                                                        // Slots 0 to 2 scale the current finalStats, while
                                                        // slots 3, 5 and 6 scale baseStats fields. For
                                                        // example, finalStats[0] = 40 at 10 percent gives 4.
                                                        this.skillStatBonus[0] = this.finalStats[0] * percent / 100;
                                                        break;
                                                 case 1:
                                                        this.skillStatBonus[1] = this.finalStats[1] * percent / 100;
                                                        break;
                                                 case 2:
                                                        this.skillStatBonus[2] = this.finalStats[2] * percent / 100;
                                                        break;
                                                 case 3:
                                                        this.skillStatBonus[3] = this.baseStats.kindCode * percent / 100;
                                                        break;
                                                 case 4:
                                                        // Slot 4 is a reduction: offsetY percent of
                                                        // baseStats.speed is subtracted. For example, 20
                                                        // percent of 50 gives -10, which lowers decayLevel
                                                        // via statOffsets[4].
                                                        this.skillStatBonus[4] -= this.skills[4].offsetY[this.skillLevels[4] - 1] * this.baseStats.speed / 100;
                                                        break;
                                                 case 5:
                                                        this.skillStatBonus[5] = this.baseStats.goldReward * percent / 100;
                                                        break;
                                                 case 6:
                                                        this.skillStatBonus[6] = this.baseStats.level * percent / 100;
                                          }
                                   }

                                   // These additions are what update subtracts again when
                                   // statBuffTimer ends.
                                   for(i = 0; i < this.skillStatBonus.length; ++i) {
                                          this.statOffsets[i] += this.skillStatBonus[i];
                                   }

                                   this.recalcStats(false);
                            } else {
                                   GameScreen.getInstance().queueMessage("魔力不够，无法使用技能");
                            }
                     }

                     return true;
              } else {
                     return false;
              }
       }

       /**
        * Draws the player's effects, popups and indicator at camera-relative positions, and
        * advances the looping guard and stat effects by one frame per call.
        */
       public final void render(Graphics g) {
              int sx = this.posX - Game.cameraX;
              int sy = this.posY - Game.cameraY;
              this.drawShadow(g, sx, sy);
              if(this.guardTimer > 0) {
                     this.mofaEffect.nextFrame();
                     this.mofaEffect.draw(g, sx, sy);
              }

              if(this.statBuffTimer > 0) {
                     this.kuanzhanEffect.nextFrame();
                     this.kuanzhanEffect.draw(g, sx, sy);
              }

              // The projectile position is stored here for update's collision test, so it follows
              // the player's current screen position each frame.
              if(this.projectileActive) {
                     this.projectileX = sx + this.projectileOffsets[this.skill2Effect.sequenceIndex][0];
                     this.projectileY = sy + this.projectileOffsets[this.skill2Effect.sequenceIndex][1];
                     if(!this.skill2Effect.playFrame(g, this.projectileX, this.projectileY)) {
                            this.projectileActive = false;
                     }
              }

              if(this.skill1Timer > 0) {
                     this.skill1Effect.draw(g, sx, sy - 30);
              }

              // the area skill tiles its effect across the whole screen
              if(this.skill5Timer > 0) {
                     // Tiles are placed at absolute screen positions starting from 0, not relative
                     // to the player.
                     for(int i = 0; i < this.areaCols; ++i) {
                            for(int j = 0; j < this.areaRows; ++j) {
                                   this.skill3Effect.draw(g, this.skillAreaSizes[this.skillLevels[5] - 1][0] * i, this.skillAreaSizes[this.skillLevels[5] - 1][1] * j);
                            }
                     }
              }

              // The shared animation is stepped here. The flag is cleared once nextFrame reports
              // -1.
              if(this.levelUpFlash) {
                     GameScreen.getInstance().zhaohuanAnim.draw(g, this.posX - Game.cameraX, this.posY - Game.cameraY);
                     if(GameScreen.getInstance().zhaohuanAnim.nextFrame() == -1) {
                            GameScreen.getInstance().zhaohuanAnim.nextFrame();
                            this.levelUpFlash = false;
                     }
              }

              // Drawn from oldest to newest, so the newest popup ends up on top. Slots with damage
              // 0 are skipped.
              for(int idx = this.hitTimers.length - 1; idx >= 0; --idx) {
                     if(this.hitTimers[idx] > 0 && this.hitDamages[idx] > 0) {
                            // The icon image is treated as a strip of 11 equal glyph cells, and
                            // the string is drawn starting with a '/' glyph.
                            int digitSize = GameScreen.getInstance().iconImage.getWidth() / 11;
                            Image img = GameScreen.getInstance().iconImage;
                            String damageStr = (new StringBuffer()).append("/").append(this.hitDamages[idx]).toString();
                            // Centers the text on the sprite width. For example, damage 123 gives
                            // "/123", four glyphs, which is 32 pixels wide with 8-pixel cells.
                            int startX = sx + (this.width - digitSize * damageStr.length()) / 2;
                            // Popups rise 5 pixels per tick. A timer of 5 gives offset 0, and a
                            // timer of 1 gives 20 pixels higher.
                            int startY = sy + this.hitOffsetY - (5 - this.hitTimers[idx]) * 5;
                            GraphicsUtil.drawImageGlyphs(g, img, damageStr, startX, startY, digitSize, 0);
                     }
              }

              // The +hurtTimer term makes the indicator move upward as the timer counts down.
              if(this.hurtTimer > 0) {
                     int indicatorX = sx + (this.width >> 1) - Game.indicatorImage.getWidth() / 2;
                     int bottomY = sy + this.getHealthFlag.choices[0].bodyBox.y - Game.indicatorImage.getHeight() - 3 + this.hurtTimer;
                     g.drawImage(Game.indicatorImage, indicatorX, bottomY, 0);
              }

       }

       /**
        * Adds experience, shows the amount, and levels up as many times as the total allows.
        */
       public final void gainExp(int amount) {
              if(this.buffSpeedTimer > 0) {
                     // The bonuses are percentages of the original amount. For example, 200 with
                     // spiritBonus 10 and buffSpeedBonus 25 gives 200 + 20 + 50 = 270.
                     amount += amount * this.spiritBonus / 100 + amount * this.buffSpeedBonus / 100;
              }

              GameScreen.getInstance().addMessage((new StringBuffer()).append("得到经验：").append(amount).toString());
              this.expAccumulated += amount;

              // A loop, so one large gain can give several levels, each recomputing the threshold
              // before the next comparison.
              while(this.expAccumulated >= this.expToNextLevel) {
                     this.expAccumulated -= this.expToNextLevel;
                     ++this.level;
                     // At the cap the level is pinned at 100 and the threshold is not recomputed,
                     // so each further threshold's worth of experience is consumed with only a
                     // message.
                     if(this.level > 100) {
                            this.level = 100;
                            GameScreen.getInstance().queueMessage("您非常牛逼，已经最高等级了！");
                     } else {
                            this.levelUpFlash = true;
                            this.recalcExpThreshold();
                            this.recalcStats(true);
                            GameScreen.getInstance().queueMessage((new StringBuffer()).append("等级提升为").append(this.level).toString());
                     }
              }

       }

       public final void changeHealth(int value) {
              this.health += value;
              if(this.health > this.maxHealth) {
                     this.health = this.maxHealth;
              } else if(this.health < 0) {
                     this.health = 0;
              }

       }

       public final void changeMana(int value) {
              this.currentMana += value;
              if(this.currentMana > this.maxMana) {
                     this.currentMana = this.maxMana;
              } else if(this.currentMana < 0) {
                     this.currentMana = 0;
              }

       }

       /**
        * Both bases grow each level with integer division, by 10 and 8 percent. The threshold is
        * 600 plus their difference times a factor that drops by one every four levels. For
        * example, level 0 gives 600 + 100 × (110 - 108) = 800, and level 1 gives 600 + 100 × (121
        * - 116) = 1100.
        */
       private void recalcExpThreshold() {
              int base1 = 110;
              int base2 = 108;

              for(int i = 0; i < this.level; ++i) {
                     base1 = base1 * 110 / 100;
                     base2 = base2 * 108 / 100;
              }

              this.expToNextLevel = 600 + (100 - this.level / 4) * (base1 - base2);
       }

       /**
        * Rebuilds every derived stat from baseStats, equipped items, statOffsets, skill levels,
        * guardBonus and the buff fields. With replenish true, health and mana are refilled to the
        * new maxima; with false, the current values are left as they are.
        */
       public final void recalcStats(boolean replenish) {
              // Starting from a fresh Equipment gives all-zero sums each call, so repeated calls
              // never add items twice.
              this.equipStats = new Equipment();
              this.spiritBonus = 0;

              int hpStat;
              for(hpStat = 0; hpStat < this.equippedItems.length; ++hpStat) {
                     if(this.equippedItems[hpStat] != -1) {
                            Equipment equip = (Equipment)Inventory.getInstance().getItem(1, this.equippedItems[hpStat]);
                            this.equipStats.attackBonus += equip.attackBonus;
                            this.equipStats.defenseBonus += equip.defenseBonus;
                            this.equipStats.speedBonus += equip.speedBonus;
                            this.equipStats.hpBonus += equip.hpBonus;
                            this.equipStats.mpBonus += equip.mpBonus;
                            this.equipStats.strengthBonus += equip.strengthBonus;
                            this.equipStats.agilityBonus += equip.agilityBonus;
                            // The byte and short casts keep only the low bits of each running sum.
                            this.equipStats.rarity = (byte)(this.equipStats.rarity + equip.rarity);
                            this.equipStats.durability = (byte)(this.equipStats.durability + equip.durability);
                            this.equipStats.price += equip.price;
                            this.equipStats.requiredLevel = (byte)(this.equipStats.requiredLevel + equip.requiredLevel);
                            this.equipStats.classRestriction = (short)(this.equipStats.classRestriction + equip.classRestriction);
                            this.equipStats.starRank = (byte)(this.equipStats.starRank + equip.starRank);
                     }
              }

              // Item sums feed stats by position, not by field name: mpBonus goes into
              // finalStats[0], strengthBonus into [1], agilityBonus into [2], hpBonus into
              // attackPower and attackBonus into maxHealth.
              this.spiritBonus = this.equipStats.durability;
              this.finalStats[0] = (short)(this.getMaxHp() + this.equipStats.mpBonus + this.statOffsets[0]);
              this.finalStats[1] = (short)(this.getMaxMp() + this.equipStats.strengthBonus + this.statOffsets[1]);
              this.finalStats[2] = (short)(this.getMaxSp() + this.equipStats.agilityBonus + this.statOffsets[2]);
              // hpStat is reused here as the health part of maxHealth: finalStats[0] times
              // baseStats.slotTypes[0], plus the items' attackBonus.
              hpStat = this.finalStats[0] * this.baseStats.slotTypes[0] + this.equipStats.attackBonus;
              // Each divisor is tested above 0 so a zero config entry adds 0 instead of dividing.
              // critScale first holds a share for spdWeight and is then reassigned for speedFinal
              // below.
              int critScale = this.baseStats.slotTypes[1] > 0?(int)(this.finalStats[0] / this.baseStats.slotTypes[1]):0;
              int spdWeight = critScale + (this.baseStats.rewardIds[0] > 0?(int)(this.finalStats[1] / this.baseStats.rewardIds[0]):0);
              critScale = this.baseStats.rewardIds[1] > 0?(int)(this.finalStats[1] / this.baseStats.rewardIds[1]):0;
              int healBonus = this.baseStats.rewardIds[2] > 0?(int)(this.finalStats[1] / this.baseStats.rewardIds[2]):0;
              // critCount is the base 8 plus this amount, capped at 12. update uses it as the
              // walking step per tick.
              this.critCount = 8 + (this.baseStats.rewardIds[0] > 0?(int)(this.finalStats[1] / this.baseStats.rewardIds[0]):0);
              if(this.critCount >= 12) {
                     this.critCount = 12;
              }

              // Mana part from finalStats[2] times rewardCounts[0], plus the items' defenseBonus.
              int defFlat = this.finalStats[2] * this.baseStats.rewardCounts[0] + this.equipStats.defenseBonus;
              spdWeight += this.baseStats.rewardCounts[1] > 0?(int)(this.finalStats[2] / this.baseStats.rewardCounts[1]):0;
              // reflectAmount is included here, which is why update subtracts it from maxHealth on
              // expiry.
              this.maxHealth = hpStat + this.getOriginX() + this.reflectAmount;
              // Mana grows linearly with level by baseStats.width.
              this.maxMana = this.baseStats.originY + this.baseStats.width * this.level + defFlat;
              if(replenish) {
                     this.health = this.maxHealth;
                     this.currentMana = this.maxMana;
              }

              // The slot-0 passive adds its percentage of spdWeight only once learned.
              short atkPercent = 0;
              if(this.skillLevels[0] > 0) {
                     atkPercent = (short)(spdWeight * this.skills[0].tileY[this.skillLevels[0] - 1] / 100);
              }

              // attackPower sums the weighted stats, config gold reward, statOffsets[5], the
              // passive, the timed attack buff and the items' hpBonus.
              this.attackPower = (short)(spdWeight + this.baseStats.goldReward + this.statOffsets[5] + atkPercent + this.buffAttackBonus + this.equipStats.hpBonus);
              this.decayLevel = (short)(this.baseStats.speed + this.equipStats.speedBonus + healBonus + this.statOffsets[4] + this.buffDefenseBonus + this.guardBonus);
              // Both results are narrowed to a byte.
              this.defenseFinal = (byte)(this.baseStats.level + this.equipStats.classRestriction + this.statOffsets[6]);
              this.speedFinal = (byte)(this.baseStats.kindCode + this.equipStats.rarity + critScale + this.statOffsets[3]);
              this.regenRate = this.baseStats.scriptId + this.equipStats.requiredLevel;
              this.setDecayLevel(this.decayLevel);
       }

       /**
        * Runs once per game tick. It advances the animation, acts on the current actionType, then
        * counts down every timer, buff and regeneration step.
        */
       public final void update() {
              // ret is -1 when the current animation finished this frame. The cases below use that
              // to end or chain actions.
              int ret = this.nextFrame();
              this.updateState(ret);
              // Negative health forces startAttack from any action except 3.
              if(this.actionType != 3 && this.health < 0) {
                     this.startAttack();
              }

              switch(this.actionType) {
                     // Walking moves critCount pixels in the facing direction: 4 is up, 5 down, 6
                     // left and 7 right.
                     case 1:
                            switch(this.facing) {
                                   case 4:
                                          this.tryMove(0, -this.critCount);
                                          break;
                                   case 5:
                                          this.tryMove(0, this.critCount);
                                          break;
                                   case 6:
                                          this.tryMove(-this.critCount, 0);
                                          break;
                                   case 7:
                                          this.tryMove(this.critCount, 0);
                            }

                            if(!this.autoMove) {
                                   this.startStand();
                            }
                            break;
                     // Action 2 ends in standing when its animation finishes, or in startAttack if
                     // health is gone.
                     case 2:
                            if(this.health <= 0) {
                                   this.health = 0;
                                   this.startAttack();
                            } else if(ret == -1) {
                                   this.startStand();
                            }
                            break;
                     // When the action-3 animation ends, the engine switches to state 38.
                     case 3:
                            if(ret == -1) {
                                   GameEngine.getInstance().setState((short)38);
                            }
                            break;
                     // Attack action. Each target with spriteType 3 or 11 is checked first against
                     // the projectile and then against the player's own collision box.
                     case 5:
                            Game game = Game.getInstance();

                            for(int idx = 0; idx < game.entityCount; ++idx) {
                                   GameActor actor = (GameActor)game.entities[idx];
                                   if(actor != this && (actor.spriteType == 3 || actor.spriteType == 11)) {
                                          // the thrown projectile damages every target it touches
                                          if(actor.isActive() && this.projectileActive && this.skill2Effect.collides(actor, this.projectileX, this.projectileY)) {
                                                 // Projectile damage uses slot 1's percentage.
                                                 // projectileActive is only set when slot 1 is
                                                 // learned, which keeps level - 1 valid. It is
                                                 // applied on every tick in which collides returns
                                                 // true.
                                                 int baseDmg = this.attackPower + this.baseStats.stepTargets[0];
                                                 short pctBonus = this.skills[1].tileY[this.skillLevels[1] - 1];
                                                 if(this.rollDodge()) {
                                                        baseDmg <<= 1;
                                                 }

                                                 this.applyHitDamage(actor, baseDmg + baseDmg * pctBonus / 100);
                                          }

                                          if(this.isCollidingWith(actor) && actor.isActive()) {
                                                 // A true rollCrit on the target stuns it, and the
                                                 // break leaves the entity loop, so later entities
                                                 // get no damage this tick.
                                                 if(actor.rollCrit()) {
                                                        actor.stun();
                                                        break;
                                                 }

                                                 // Melee damage is attackPower plus stepTargets[0],
                                                 // doubled when rollDodge is true.
                                                 int baseDmg = this.attackPower + this.baseStats.stepTargets[0];
                                                 if(this.rollDodge()) {
                                                        baseDmg <<= 1;
                                                 }

                                                 // Same kill check and experience scaling as
                                                 // applyHitDamage, applied inline.
                                                 int hp = actor.health;
                                                 actor.setAnimation(baseDmg * actor.decayedScale / 100, this.facing, 4);
                                                 if(hp > 0 && actor.health <= 0) {
                                                        Monster mon = (Monster)actor;
                                                        int exp = mon.calcMaxHp();
                                                        if(this.level > mon.level) {
                                                               int i = this.level - mon.level;

                                                               for(int j = 0; j < i; ++j) {
                                                                      exp = exp * this.critMultiplier / 100;
                                                               }
                                                        }

                                                        this.gainExp(exp);
                                                 }
                                          }
                                   }
                            }

                            // Once the attack animation ends, the combo either continues or the
                            // player stands.
                            if(ret == -1) {
                                   if(this.autoAttack) {
                                          // chain into the next attack of the three-step combo
                                          int dx = 0;
                                          int dy = 0;
                                          // Steps cycle 5, 6, 7, and the forward lunge is 3, 1 and
                                          // 2 pixels for those steps.
                                          ++this.animFrame;
                                          if(this.animFrame > 7) {
                                                 this.animFrame = (byte)5;
                                          }

                                          int step;
                                          switch(this.animFrame) {
                                                 case 6:
                                                        step = 1;
                                                        break;
                                                 case 7:
                                                        step = 2;
                                                        break;
                                                 default:
                                                        step = 3;
                                          }

                                          switch(this.facing) {
                                                 case 4:
                                                        dy = -step;
                                                        break;
                                                 case 5:
                                                        dy = step;
                                                        break;
                                                 case 6:
                                                        dx = -step;
                                                        break;
                                                 case 7:
                                                        dx = step;
                                          }

                                          this.tryMove(dx, dy);
                                          // On step 6, slot 1's flags value is the percent chance
                                          // of launching a projectile facing the same way.
                                          if(this.animFrame == 6 && this.skillLevels[1] > 0) {
                                                 byte val = this.skills[1].flags[this.skillLevels[1] - 1];
                                                 if(GraphicsUtil.randomIndex(100, true) < val) {
                                                        this.skill2Effect.sequenceIndex = (byte)(this.facing - 4);
                                                        this.projectileActive = true;
                                                 }
                                          }

                                          // Step 7 grants 15 invincibility ticks.
                                          if(this.animFrame == 7) {
                                                 this.setInvincible(15, false);
                                          }

                                          // Animation index is 20, 24 or 28 for steps 5, 6 and 7,
                                          // plus facing - 4. For example, facing 6 on step 7 gives
                                          // 30.
                                          switch(this.facing) {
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

                                          this.actionType = 5;
                                          this.playAnimation(this.animIndex);
                                   } else {
                                          this.startStand();
                                   }
                            }
                     // Case 5 falls through to here and simply leaves the switch.
                     case 4:
                     default:
                            break;
              }

              // Popup timers run down here, so render's rise offset advances one step per update.
              for(int idx = 0; idx < this.hitTimers.length; ++idx) {
                     if(this.hitTimers[idx] > 0) {
                            --this.hitTimers[idx];
                     }
              }

              // The effect ends once the counter drops below 2. guardCooldown only decrements
              // while no guard is active, so the cooldown starts after the effect.
              if(this.guardTimer > 0) {
                     --this.guardTimer;
                     if(this.guardTimer < 2) {
                            this.guardBonus = 0;
                            this.recalcStats(false);
                            this.guardTimer = 0;
                     }
              } else if(this.guardCooldown > 0) {
                     --this.guardCooldown;
              }

              // On expiry every nonzero skillStatBonus amount is taken back out of statOffsets and
              // zeroed before the recalc.
              if(this.statBuffTimer > 0) {
                     --this.statBuffTimer;
                     if(this.statBuffTimer < 2) {
                            // take the temporary stat changes back off
                            for(int idx = 0; idx < this.skillStatBonus.length; ++idx) {
                                   if(this.skillStatBonus[idx] != 0) {
                                          switch(idx) {
                                                 case 0:
                                                 case 1:
                                                 case 2:
                                                 case 3:
                                                 case 5:
                                                 case 6:
                                                        this.statOffsets[idx] -= this.skillStatBonus[idx];
                                                        break;
                                                 case 4:
                                                        this.statOffsets[idx] -= this.skillStatBonus[idx];
                                          }

                                          this.skillStatBonus[idx] = 0;
                                   }
                            }

                            this.recalcStats(false);
                            this.statBuffTimer = 0;
                     }
              } else if(this.statBuffCooldown > 0) {
                     --this.statBuffCooldown;
              }

              int lastAnim;
              // Each time skill1Effect completes a loop, slot-2 area damage is applied.
              if(this.skill1Timer > 0) {
                     --this.skill1Timer;
                     lastAnim = this.skill1Effect.nextFrame();
                     if(lastAnim == -1) {
                            this.applySkillAreaDamage(2);
                     }

                     // keep the effect alive until its animation has finished
                     if(this.skill1Timer < 2) {
                            if(lastAnim == -1) {
                                   this.startStand();
                                   this.applySkillAreaDamage(2);
                                   Game.getInstance().effectActive = false;
                                   this.skill1Timer = 0;
                            } else {
                                   // When the timer would expire mid-animation it is raised again,
                                   // holding it until the animation reports its end.
                                   ++this.skill1Timer;
                            }
                     }
              } else if(this.skill1Cooldown > 0) {
                     --this.skill1Cooldown;
              }

              // Same scheme as above for slot 5 with skill3Effect.
              if(this.skill5Timer > 0) {
                     --this.skill5Timer;
                     lastAnim = this.skill3Effect.nextFrame();
                     if(lastAnim == -1) {
                            this.applySkillAreaDamage(5);
                     }

                     if(this.skill5Timer < 2) {
                            if(lastAnim == -1) {
                                   this.startStand();
                                   this.applySkillAreaDamage(5);
                                   Game.getInstance().effectActive = false;
                                   this.skill5Timer = 0;
                            } else {
                                   ++this.skill5Timer;
                            }
                     }
              } else if(this.skill5Cooldown > 0) {
                     --this.skill5Cooldown;
              }

              // In this code reflectAmount acts as a temporary max-health bonus that recalcStats
              // keeps: expiry subtracts it from maxHealth and clamps health. Expiry fires when the
              // countdown reaches 1.
              if(this.reflectTimer > 0) {
                     --this.reflectTimer;
                     if(this.reflectTimer == 1) {
                            this.reflectTimer = 0;
                            this.maxHealth -= this.reflectAmount;
                            this.reflectAmount = 0;
                            if(this.health > this.maxHealth) {
                                   this.health = this.maxHealth;
                            }
                     }
              }

              // Timed buffs expire when their countdown reaches 1, then recalcStats drops the
              // bonus without refilling.
              if(this.buffTimer > 0) {
                     --this.buffTimer;
                     if(this.buffTimer == 1) {
                            this.buffTimer = 0;
                            this.buffAttackBonus = 0;
                            this.recalcStats(false);
                     }
              }

              if(this.buffDefenseTimer > 0) {
                     --this.buffDefenseTimer;
                     if(this.buffDefenseTimer == 1) {
                            this.buffDefenseTimer = 0;
                            this.buffDefenseBonus = 0;
                            this.recalcStats(false);
                     }
              }

              if(this.buffSpeedTimer > 0) {
                     --this.buffSpeedTimer;
                     if(this.buffSpeedTimer == 1) {
                            this.buffSpeedTimer = 0;
                            this.buffSpeedBonus = 0;
                            this.recalcStats(false);
                     }
              }

              // Invincibility counts down and is floored at 0.
              --this.invincibleTicks;
              if(this.invincibleTicks < 0) {
                     this.invincibleTicks = 0;
              }

              if(this.hurtTimer > 0) {
                     --this.hurtTimer;
              }

              // regenTimer counts to 13 before resetting, so restoration happens every 13th
              // update, clamped to the maxima by the change methods.
              if(this.regenRate > 0) {
                     ++this.regenTimer;
                     if(this.regenTimer > 12) {
                            this.regenTimer = 0;
                            this.changeHealth(this.regenRate);
                            this.changeMana(this.regenRate);
                     }
              }

       }

       /**
        * Writes level, five item ids, six skill levels, health, maxHealth, mana, maxMana,
        * experience, the static camera position, facing and position, in that order. Buffs and
        * statOffsets are not written. Exceptions only print a stack trace.
        */
       public final void save(DataOutputStream out) {
              try {
                     out.writeInt(this.level);

                     int i;
                     for(i = 0; i < this.equippedItems.length; ++i) {
                            out.writeShort(this.equippedItems[i]);
                     }

                     for(i = 0; i < this.skillLevels.length; ++i) {
                            out.writeByte(this.skillLevels[i]);
                     }

                     out.writeInt(this.health);
                     out.writeInt(this.maxHealth);
                     out.writeInt(this.currentMana);
                     out.writeInt(this.maxMana);
                     out.writeInt(this.expAccumulated);
                     out.writeInt(Game.cameraX);
                     out.writeInt(Game.cameraY);
                     out.writeByte(this.facing);
                     out.writeInt(this.posX);
                     out.writeInt(this.posY);
              } catch (Exception e) {
                     e.printStackTrace();
              }

       }

       /**
        * Reads fields in exactly the order save writes them, relying on the fixed array lengths of
        * five and six. An exception stops partway, leaving the earlier fields already replaced.
        */
       public final void load(DataInputStream in) {
              try {
                     this.level = in.readInt();

                     int i;
                     for(i = 0; i < this.equippedItems.length; ++i) {
                            this.equippedItems[i] = in.readShort();
                     }

                     for(i = 0; i < this.skillLevels.length; ++i) {
                            this.skillLevels[i] = in.readByte();
                     }

                     this.health = in.readInt();
                     // The stored maxima are overwritten by recalcStats below, while current
                     // health and mana are kept because replenish is false.
                     this.maxHealth = in.readInt();
                     this.currentMana = in.readInt();
                     this.maxMana = in.readInt();
                     this.expAccumulated = in.readInt();
                     Game.cameraX = in.readInt();
                     Game.cameraY = in.readInt();
                     this.setFacing(in.readByte());
                     this.posX = in.readInt();
                     this.posY = in.readInt();
                     // The threshold is recomputed from the loaded level, since it is not saved.
                     this.recalcExpThreshold();
                     this.recalcStats(false);
              } catch (Exception e) {
                     e.printStackTrace();
              }

       }
}
