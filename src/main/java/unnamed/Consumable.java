/*
 * Declares a final Item subtype that adds no members of its own.
 */
package unnamed;

public final class Consumable extends Item {
}
