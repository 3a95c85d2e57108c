/*
 * Plain data holder with public fields: a name, type, labels, layer, and arrays of ids, tile
 * coordinates, sizes, offsets, flags and pixels.
 */
package unnamed;

public final class SkillRecord {
	public String name;
	public byte   type;
	public String labels;

	public int[]   ids;
	public short[] tileX;
	public short[] tileY;

	public byte   layer;
	public short[] widths;
	public short[] heights;

	public short[] offsetX;
	public short[] offsetY;
	public byte[]  flags;
	public byte[]  pixels;
}
