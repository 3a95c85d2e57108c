/*
 * Plain mutable rectangle made of a public integer position and size.
 */
package unnamed;

public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
}
