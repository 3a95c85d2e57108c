/*
 * Plain record of public stat fields with no behavior. The requirements, bonuses, counts and ranks
 * arrays start with three zeroed entries and levels with two, while iconIds, extra, flags and data
 * start null.
 */
package unnamed;

public class StatBlock
{
    public short power;
    public int hitPoints;
    public int attack;
    public int defense;
    public int speed;
    public short durability;
    public byte type;
    public byte quality;
    public short price;
    public short cooldown;
    public short[] requirements = new short[3];
    public short[] bonuses = new short[3];
    public byte[] levels = new byte[2];
    public byte[] counts = new byte[3];
    public byte[] ranks = new byte[3];
    public byte category;
    public byte rarity;
    public short range;
    public byte tier;
    public short cost;
    public byte[] iconIds;
    public byte[] extra;
    public byte[] flags;
    public byte[] data;
    public short weight;
    public short height;
    public int key;

}
