/*
 * Plain public record for one skill: a name, id, description, passive flag and byte limits, plus
 * short, byte and int arrays, with no methods or checks.
 */
package unnamed;

/**
 * Plain data holder.
 */
public class SkillInfo {
    /**
     * Every array field starts null, and no length is enforced, including against maxLevel.
     */
    public int upgradeCost[];
    public short manaCost[];
    public short attackBonus[];
    public short fixedDamage[];
    public short cooldown[];
    public String name;
    public byte id;
    public byte extraValues[];
    public byte procChance[];
    public byte statPercent[];
    public short duration[];
    public short defenseValue[];
    public String description;
    public byte maxLevel;
    public boolean passive;
    public byte requiredLevel;
}
