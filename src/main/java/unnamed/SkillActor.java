/*
 * An enemy that picks between a near-range sequence and a cast effect from how close the hero's
 * center is, then hops between fixed positions. update drives the inherited state machine:
 * chooseAttack enters state 8 (near range) or state 6 (cast), and when the state 8 sequence ends,
 * or after more than 20 ticks in state 2, it copies an OFFSETS entry into offsetX and offsetY and
 * goes idle. A cast places effectSprite near the hero; while it plays, frames that overlap the
 * hero deal damage, and paint draws it over the actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SkillActor extends Enemy {
    private Sprite effectSprite = null;
    private Sprite groundSprite = null;

    /**
     * Positions written as products, e.g. 17 * 32 = 544 and 33 * 16 = 528; a relocation copies one
     * pair into offsetX and offsetY.
     */
    private static final int[][] OFFSETS = {{17 * 32, 33 * 16}, {17 * 32, 33 * 16},
        {26 * 32, 48 * 16}, {17 * 32, 48 * 16}, {43 * 16, 40 * 16}};

    /**
     * Index of the OFFSETS entry last used; -1 until the first relocation, which always picks
     * entry 1.
     */
    private int lastPattern = -1;
    private boolean struck = false;
    /**
     * True from a cast until the effect animation ends; it blocks a second cast and gates the
     * effect's animation, hit checks and drawing.
     */
    private boolean effectActive = false;
    private boolean finished = false;
    private byte phase = 0;

    private int phaseTimer = 0;

    public SkillActor(int actorId, ActorTemplate template,
                      StatBlock statBlock, int x, int y) {
        super(actorId, template, statBlock, x, y);
        if (effectSprite == null) {

            effectSprite = new Sprite("caijue_effect",
                    new String[]{"caijue_effect"});
        }

        if (groundSprite == null) {
            groundSprite = new Sprite("jiaodi",
                    new String[]{"jiaodi"});
        }
    }

    public void update() {
        int frame = nextFrame();
        // A frame of -1 is treated as the end of the current sequence: state 0 then re-chooses,
        // state 3 halts and state 8 relocates; state 6 re-chooses on every tick.
        switch (state) {
            case 0:
                if (frame == -1) {
                    chooseAttack();
                }
                break;
            case 2:
                phaseTimer++;
                updateMove(frame);
                // The counter reaches 21 on the 21st tick spent in state 2; it then resets to 0
                // and the actor relocates.
                if (phaseTimer > 20) {
                    phaseTimer = 0;
                    if (lastPattern == -1) {
                        lastPattern = 1;
                    } else {
                        int last;
                        // Redraws until the pick differs from lastPattern, so two relocations in a
                        // row never reuse the same entry.
                        do {
                            last = GameUtil.randomIndex(OFFSETS.length, true);
                        } while (lastPattern == last);
                        lastPattern = last;
                    }
                    offsetX = OFFSETS[lastPattern][0];
                    offsetY = OFFSETS[lastPattern][1];
                    idle();
                }
                break;
            case 3:
                if (frame == -1) {
                    halted = true;
                }
                break;
            case 6:
                chooseAttack();
                break;
            case 8:
                if (frame == -1) {
                    if (lastPattern == -1) {
                        lastPattern = 1;
                    } else {
                        int last;
                        do {
                            last = GameUtil.randomIndex(OFFSETS.length, true);
                        } while (lastPattern == last);
                        lastPattern = last;
                    }
                    offsetX = OFFSETS[lastPattern][0];
                    offsetY = OFFSETS[lastPattern][1];
                    idle();
                }
                break;
        }
        // Runs every tick while the effect is active, whatever the state, so damage is applied
        // again on each tick the effect overlaps the hero.
        if (effectActive) {
            int effectFrame = effectSprite.nextFrame();
            if (overlapsEffect(effectSprite) == true) {
            	Hero target = GameContext.hero;
                // A dodge ends update for this tick, skipping the damage, the end-of-effect check
                // and updateTimers.
                if (target.rollDodge()) {
                    target.resetPhase();
                    return;
                }
                int actualDamage = attackPower;

                if (rollCrit()) {
                    actualDamage *= 2;
                }
                // Example: attack 30, doubled to 60 on a critical, with damageRate 50 gives 30. A
                // result of 0 is raised to 1.
                actualDamage = actualDamage * target.damageRate / 100;
                int angle;
                int dx = offsetX - target.offsetX;
                int dy = offsetY - target.offsetY;
                // The larger axis gap picks the angle passed to takeHit. Example: actor x 100,
                // hero x 60, dy 10: dx 40 dominates and is non-negative, giving 6; dx -40 would
                // give 7.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    if (dx >= 0) {
                        angle = 6;
                    } else {
                        angle = 7;
                    }
                } else {
                    if (dy >= 0) {
                        angle = 4;
                    } else {
                        angle = 5;
                    }
                }
                target.takeHit(
                        actualDamage == 0 ? 1 : actualDamage,
                        angle,
                        2);
            }
            // When the animation reports -1 the effect stops, and its frame index rewinds to 0 for
            // the next cast.
            if (effectFrame == -1) {
                effectActive = false;
                effectSprite.frameIndex = 0;
            }
        }
        updateTimers();
    }

    // only frames 11 to 14 of the effect can hit
    private boolean overlapsEffect(Sprite eff) {
        boolean isCollide = false;
        Hero actualTarget = GameContext.hero;
        if (eff.frameIndex == 11 || eff.frameIndex == 12 || eff.frameIndex == 13 || eff.frameIndex == 14) {
            // Both shapes are compared in screen space by subtracting the camera: the hero's
            // current-frame listB against the effect's current-frame listA.
            isCollide = GameUtil.intersects(actualTarget.offsetX - GameContext.cameraX,
                    actualTarget.offsetY - GameContext.cameraY,
                    actualTarget.sheet.frames[actualTarget.currentFrame].listB,
                    eff.offsetX - GameContext.cameraX,
                    eff.offsetY - GameContext.cameraY,
                    eff.sheet.frames[eff.currentFrame].listA);
        }
        return isCollide;
    }

    /**
     * Near range (80) is tested before cast range (200). With the hero between the two and an
     * effect already playing, nothing changes, so state 6 repeats this each tick until the effect
     * ends or the hero moves.
     */
    private void chooseAttack() {
        if (isPlayerNear()) {
            if (seekTarget() == true) {
                attackNearest();
                struck = true;
            } else if (effectActive == false) {
                startCast();
                // The effect lands at the hero's position plus randomIndex(16, false) on each
                // axis.
                effectSprite.offsetX = GameContext.hero.offsetX + GameUtil.randomIndex(16, false);
                effectSprite.offsetY = GameContext.hero.offsetY + GameUtil.randomIndex(16, false);
                effectActive = true;
            }
        } else {
            idle();
        }
    }

    private boolean isPlayerNear() {
        if (isNear(200, 200)) {
            return true;
        }
        return false;
    }

    private boolean seekTarget() {
        if (isNear(80, 80)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the two centers axis by axis, and both gaps must be within bounds. Example: actor x
     * 100, width 40 gives center 120; hero x 300, width 20 gives 310; the gap of 190 passes 200
     * but not 80. A hero in state 3 never counts as near.
     */
    private boolean isNear(int maxDx, int maxDy) {
        int centerTargetX = GameContext.hero.offsetX + GameContext.hero.width / 2;
        int centerTargetY = GameContext.hero.offsetY + GameContext.hero.height / 2;
        if (Math.abs(offsetX + width / 2 - centerTargetX) <= maxDx &&
                Math.abs(offsetY + height / 2 - centerTargetY) <= maxDy) {

            if (GameContext.hero.state != 3) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void attackNearest() {
        // Sequence 32 with state and mode 8; update relocates the actor once the sequence ends.
        animIndex = 32;
        state = 8;
        mode = 8;
        setSequence(animIndex);
    }

    private void startCast() {
        // Directions 4 to 7 map to sequences 24 to 27; any other direction keeps the current
        // animIndex.
        switch (direction) {
            case 4:
                animIndex = 24;
                break;
            case 5:
                animIndex = 25;
                break;
            case 6:
                animIndex = 26;
                break;
            case 7:
                animIndex = 27;
                break;
        }
        state = 6;
        mode = 5;
        setSequence(animIndex);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (effectActive == true) {
            // Drawn after the actor, at the effect's world position minus the camera.
            effectSprite.draw(g,
                    effectSprite.offsetX - GameContext.cameraX,
                    effectSprite.offsetY - GameContext.cameraY);
        }
    }

    public void release() {
        // Drops both sprite references after the base class releases its own resources.
        super.release();
        effectSprite = null;
        groundSprite = null;
    }
}
