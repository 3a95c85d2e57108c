/*
 * Abstract base whose constructor sets size to 1 and creates a Hashtable with initial capacity 1.
 */
package unnamed;

import java.util.Hashtable;

public abstract class HashCacheBase {
    private int size;
    private Hashtable entries;

    HashCacheBase() {
        size = 1;
        entries = new Hashtable(1);
    }
}
