/*
 * Plain holder of three public int fields x, y and z.
 */
package unnamed;

public class IntTriple
{
    public int x;
    public int y;
    public int z;
}
