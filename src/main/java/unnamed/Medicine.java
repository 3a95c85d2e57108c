/*
 * Holds an item's use level and its stat effects, with a duration.
 */
package unnamed;

public final class Medicine extends Item {
	public byte useLevel;

	public short health, mana;

	public short reflect, attack;

	public short defense;

	public byte speed;

	public short duration;
}
