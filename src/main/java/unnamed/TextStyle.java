/*
 * Style for rich-text rendering, made of foreground and background colours or an image id. parse
 * turns a tag body into a style. It returns null for anything malformed, out of range or that
 * throws.
 */
package unnamed;

public class TextStyle {
	/**
	 * Colours selected by sN. With seven entries, only s0 to s6 are valid.
	 */
	public static final int[] PALETTE = { 16711680, 3042819, 255, 16776960,
			11539704, 16274708, 16777215 };

	public int foreColor = 16777215;
	/**
	 * -1 means no background fill.
	 */
	public int backColor = -1;
	/**
	 * -1 means no image, which is what hasImage tests for.
	 */
	public int imageId = -1;

	public boolean hasImage() {
		return imageId != -1;
	}

	public TextStyle() {
	}

	public TextStyle(int fc, int bc) {
		this.foreColor = fc;
		this.backColor = bc;
	}

	public TextStyle(TextStyle other) {
		this.foreColor = other.foreColor;
		this.backColor = other.backColor;
		this.imageId = other.imageId;
	}

	// Parses "id=N", "default" or "fc=...;bc=..." (palette "sN", hex or "default")
	public static TextStyle parse(String styleStr) {
		TextStyle style = new TextStyle();
		try {
			// indexOf(61) finds the '=' sign, which has character code 61. The image id must lie
			// from 0 to the renderer's count minus one, and a missing renderer gives null.
			if (styleStr.startsWith("id")) {
				if (TextBox.renderer == null)
					return null;
				style.imageId = Integer.parseInt(styleStr.substring(styleStr
						.indexOf(61) + 1));
				return ((style.imageId < 0) || (style.imageId >= TextBox.renderer
						.getCount())) ? null : style;
			}

			if (styleStr.startsWith("default")) {
				style.foreColor = 16777215;
				style.backColor = -1;
				return style;
			} else if (styleStr.startsWith("fc")) {
				String[] parts = GameUtil.split(styleStr, ';');
				for (int i = 0; i < parts.length; i++) {
					if (parts[i].indexOf(61) == -1) {
						return null;
					}
					String val = parts[i].substring(parts[i].indexOf(61) + 1);
					if (parts[i].startsWith("fc")) {
						if (val.equals("default")) {
							style.foreColor = 16777215;
						} else if (val.startsWith("s")) {
							style.foreColor = Integer.parseInt(val.substring(1));
							if ((style.foreColor < 0)
									|| (style.foreColor >= PALETTE.length)) {
								return null;
							}
							style.foreColor = PALETTE[style.foreColor];
						} else {
							style.foreColor = Integer.parseInt(val, 16);
							if ((style.foreColor < 0)
									|| (style.foreColor > 16777215)) {
								return null;
							}
						}
					} else if (parts[i].startsWith("bc")) {
						if (val.equals("default")) {
							style.backColor = -1;
						} else if (val.startsWith("s")) {
							style.backColor = Integer.parseInt(val.substring(1));
							if ((style.backColor < 0)
									|| (style.backColor >= PALETTE.length)) {
								return null;
							}
							style.backColor = PALETTE[style.backColor];
						} else {
							// Unlike the foreground, "-1" in hex is accepted and also means no fill;
							// any other negative background is refused.
							style.backColor = Integer.parseInt(val, 16);
							if ((style.backColor < -1) || (style.backColor > 16777215))
								return null;
						}
					}
				}

				return style;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public String toString() {
		if (hasImage()) {
			return " imageid = " + imageId;
		}
		return "Color = " + this.foreColor + " " + this.backColor;
	}
}
