package unnamed;

/**
 * A predicate over strings; accept returns true for the items to keep.
 */
public interface StringFilter
{
    boolean accept(String item);
}
