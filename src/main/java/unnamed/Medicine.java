package unnamed;

/**
 * Plain record of public fields with no behaviour of its own.
 */
public final class Medicine extends Item {
	public byte type;

	public short startX, startY;

	public short width, height;

	public short speed;

	public byte layer;

	public short delay;
}
