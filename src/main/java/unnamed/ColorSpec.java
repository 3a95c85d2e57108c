/*
 * Describes text styling as either a foreground color with an optional background or an icon id,
 * and parses it from short spec strings. parse accepts "id=N", "default", or semicolon-separated
 * fc and bc pairs, and returns null on malformed or out-of-range input instead of throwing.
 */
package unnamed;

public final class ColorSpec {
	private static int[]  palette = new int[]{0xff0000, 0x2E6E03, 0xff, 0xffff00, 0xB014F8, 0xF85514, 0xffffff};
	public int  color   = 0xffffff;
	/**
	 * -1 means no background, and parse accepts it as a valid bc value.
	 */
	public int  bgColor = -1;
	
	/**
	 * -1 means no icon; hasImage tests this sentinel.
	 */
	public int  imageId = -1;

	public ColorSpec() {	
	}

	public ColorSpec(int color, int bgColor) {
		this.color = color;
		this.bgColor = bgColor;
	}


	public ColorSpec(ColorSpec other) {		
		color = other.color;
		bgColor = other.bgColor;
		imageId = other.imageId;
	}

	public final boolean hasImage() {
		if (imageId != -1) {
			return true;
		}
		return false;
	}

	public static ColorSpec parse(String spec) {
		ColorSpec result = new ColorSpec();

		try {
			// The id must lie in 0 to count minus 1 of RichTextBox.iconDrawer, and a missing
			// drawer gives null.
			if (spec.startsWith("id")) {
				if (RichTextBox.iconDrawer == null) {
					return null;
				}
				
				result.imageId = Integer.parseInt(spec.substring(spec.indexOf('=') + 1));
				if (result.imageId >= 0 && result.imageId < RichTextBox.iconDrawer.count()) {
					return result;
				}
				else {
					return null;
				}
				
			}
			else if (spec.startsWith("default")) {
				result.color = 0xffffff;
				result.bgColor = -1;
				return result;
			}
			else if (spec.startsWith("fc")) {
				String extractValue;
				String[] values = GraphicsUtil.splitString(spec, ';');
				for (int i = 0; i < values.length; i++) {
					if (values[i].indexOf('=') == -1) {
						return null;
					}
					extractValue = values[i].substring(values[i].indexOf('=') + 1);
					if (values[i].startsWith("fc")) {
						if (extractValue.equals("default")) {
							result.color = 0xffffff;
						}
						else if (extractValue.startsWith("s")) {
							result.color = Integer.parseInt(extractValue.substring(1));
							if (result.color < 0 || result.color >= palette.length) {
								return null;
							}
							result.color = palette[result.color];
						}
						else {
							result.color = Integer.parseInt(extractValue, 16);
							if (result.color < 0 || result.color > 0xffffff) {
								return null;
							}
						}
					}
					else if (values[i].startsWith("bc")) {
						if (extractValue.equals("default")) {
							result.bgColor = -1;
						}
						else if (extractValue.startsWith("s")) {
							result.bgColor = Integer.parseInt(extractValue.substring(1));
							if (result.bgColor < 0 || result.bgColor >= palette.length) {
								return null;
							}
							result.bgColor = palette[result.bgColor];
						}
						else {
							result.bgColor = Integer.parseInt(extractValue, 16);
							// Hex "-1" parses to -1, so a background can be cleared explicitly,
							// while the foreground check rejects it.
							if (result.bgColor < -1 || result.bgColor > 0xffffff) {
								return null;
							}
						}
					}
				}
			}
			else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}


	public final String toString() {
		if (hasImage()) {
			return new StringBuffer().append(" imageid = ").append(imageId).toString();
		}
		return new StringBuffer().append("Color = ").append(color).append(" ").append(bgColor).toString();
	}
}
