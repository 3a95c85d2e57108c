/*
 * ItemContainer subtype that declares no members of its own.
 */
package unnamed;

public class ItemSlot extends ItemContainer {
}
