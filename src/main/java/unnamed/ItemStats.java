/*
 * Holds the level requirement, recovery values and stat bonuses of an item, and builds its display
 * text. describe() emits the name in styled markup, then one line per nonzero field, then the
 * price.
 */
package unnamed;

public class ItemStats extends Item
{
    public byte grade = 0;
    public byte useLevel;
    public short hpRecover;
    public short mpRecover;
    public short maxHpBonus;
    public short attackBonus;
    public short armorBonus;
    public byte expBonus;
    public short durationBonus;
    public boolean unique = false;
    public boolean flagged = false;

    /**
     * 描述道具
     */
    public String describe()
    {
        StringBuffer buf = new StringBuffer();
        // The {fc=...;bc=...} and {default} tags are inline style markup around the name; two
        // newlines separate it from the stat lines.
        buf.append("{fc=s3;bc=0}").append(name).append("{default}\n\n");
        // Fields equal to 0 produce no line, so an item shows only the stats it actually changes.
        if (useLevel != 0)
        {
            buf.append("使用等级  ").append(useLevel).append("\n");
        }
        if (hpRecover != 0)
        {
            buf.append("恢复生命  ").append(hpRecover).append("\n");
        }
        if (mpRecover != 0)
        {
            buf.append("恢复魔力  ").append(mpRecover).append("\n");
        }
        if (maxHpBonus != 0)
        {
            buf.append("生命上限  + ").append(maxHpBonus).append("\n");
        }
        if (attackBonus != 0)
        {
            buf.append("攻击力+ ").append(attackBonus).append("\n");
        }
        if (armorBonus != 0)
        {
            buf.append("护甲+ ").append(armorBonus).append("\n");
        }
        if (expBonus != 0)
        {
            buf.append("经验获得+ ").append(expBonus).append("\n");
        }
        if (durationBonus != 0)
        {
            buf.append("持续时间+ ").append(durationBonus).append("\n");
        }
        // The price line is always appended, styled the same way as the name.
        buf.append("购买价格：{fc=s1;bc=default}").append(price)
                .append("{default}\n");
        return buf.toString();
    }
}
