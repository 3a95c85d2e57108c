package unnamed;

/**
 * Holds a text at a tile x and y, stored as given.
 */
public final class Note {
	public int x;
	public int y;
	public String text;

	public Note(int x, int y, String text) {
		this.x = x;
		this.y = y;
		this.text = text;
	}
}
