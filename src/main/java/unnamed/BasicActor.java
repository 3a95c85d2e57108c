/*
 * Abstract base type that adds nothing of its own to HashCacheBase.
 */
package unnamed;

public abstract class BasicActor extends HashCacheBase {
}
