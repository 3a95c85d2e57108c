package unnamed;

/**
 * Holds a text with start and end indices, stored as given.
 */
public final class TextSpan {
	public int startIndex;
	public int endIndex;
	public String text;

	public TextSpan(int startIndex, int endIndex, String text) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.text = text;
	}
}
