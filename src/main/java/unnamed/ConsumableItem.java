/*
 * Item subtype that adds only a kind field preset to 2.
 */
package unnamed;

public class ConsumableItem extends Item {
	public byte kind = 2;
}
