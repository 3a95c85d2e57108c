/*
 * Collects static helpers used across the game: text wrapping and drawing, drawing image regions
 * with flips and rotations through Nokia's DirectGraphics, random numbers, parsing of delimited
 * strings, rectangle overlap tests, and image loading. Image loading runs from loadImageSet or
 * loadImage through loadImageByType to either the platform loader or loadResourceImage, which
 * rebuilds an image from block-reordered data placed between the pngHeader and pngTrailer bytes.
 * Assets.cache is shared by these loaders for both animations and single images. Drawing helpers
 * anchor with defaultAnchor and leave the Graphics colour set as a side effect.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils {

	public static int lineSpacing = 20;
	/**
	 * Anchor passed with every image and outlined string drawn by these helpers.
	 */
	public static int defaultAnchor = 20;
	/**
	 * Placed before and after the stored image bytes by loadResourceImage; their lengths, 16 and
	 * 12 bytes, fix where the data starts and ends there.
	 */
	public static final byte[] pngHeader = { -119, 80, 78, 71, 13, 10, 26, 10,
			0, 0, 0, 13, 73, 72, 68, 82 };
	public static final byte[] pngTrailer = { 0, 0, 0, 0, 73, 69, 78, 68, -82,
			66, 96, -126 };

	public static int counter = 0;
	/**
	 * Seeded with the time at class load, so random sequences differ between runs.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	public static int tickCount = 0;
	static int updateCount;

	static {
		init();
		updateCount = 0;
	}

	public static void init() {
	}

	/**
	 * Breaks each input line into pieces that fit width w in font f and returns them all in order.
	 * The input array is changed: a line's unplaced remainder is written back into aList[i] and
	 * processed again until findBreakIndex reports that it fits (0), and only then does i advance.
	 */
	public static String[] wrapText(String[] aList, int w, Font f) {
		int start = 0;
		String[] rtCont;
		Vector verC = new Vector();
		int i = 0;
		while (i < aList.length) {
			String line;
			String line1 = aList[i];
			int jump = findBreakIndex(line1, f, w);
			if (jump != 0) {
				line = line1.substring(start, jump);
				verC.addElement(line);
				aList[i] = line1.substring(jump, line1.length());
			} else {
				verC.addElement(line1);
				i++;
			}
		}
		rtCont = new String[verC.size()];
		i = 0;
		while (i < verC.size()) {
			rtCont[i] = verC.elementAt(i).toString();
			i++;
		}
		return rtCont;
	}

	/**
	 * Returns 0 when the whole line fits, else the index of the first character that overflows,
	 * but at least 1 so wrapText always makes progress. E.g. 10-pixel characters with w 25 sum to
	 * 10, 20, then 30 at index 2, where startIndex is 1, so the break is at 2.
	 */
	private static int findBreakIndex(String line, Font f, int w) {
		int jump = 0;
		int startIndex = jump;
		int width = 0;
		int i = 0;
		while (i < line.length()) {
			width += f.charWidth(line.charAt(i));
			if (width > w) {
				jump = startIndex + 1;
				return jump;
			}
			startIndex = i;
			i++;
		}
		return jump;
	}

	/**
	 * srcX and srcY are the region's top-left in the source image. The clip is set to the region
	 * at the destination and the whole image is drawn offset so only the region shows. Direction
	 * codes 4 and up swap width and height for the clip because 90 and 270 degree rotations swap
	 * the region's sides. Codes: 1 vertical flip, 2 horizontal flip, 3 rotate 180, 5 rotate 270, 6
	 * rotate 90, anything else untransformed.
	 */
	public static void drawTransformedRegion(Graphics g, Image imgSrc,
			int srcX, int srcY, int width, int height, int direction,
			int x, int y) {
		if (direction < 4) {
			g.setClip(x, y, width, height);
		} else {
			g.setClip(x, y, height, width);
		}

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		Image img = imgSrc;
		
		switch (direction) {
		case 1:
			// After a vertical flip the region's top row sits img.getHeight()-height-srcY from the
			// image top; e.g. in a 64-high image a 16-high region at srcY 0 lands at 48, so the
			// image is drawn 48 above y.
			dg.drawImage(img, x - srcX,
					y - (img.getHeight() - height - srcY),
					defaultAnchor, DirectGraphics.FLIP_VERTICAL);
			break;

		case 5:
			// Rotated cases use the same mirrored offsets with the axes swapped, because rotation
			// exchanges the image's width and height.
			dg.drawImage(img, x - (img.getHeight() - height - srcY),
					y - srcX, defaultAnchor, DirectGraphics.ROTATE_270);
			break;

		case 2:
			dg.drawImage(img, x - (img.getWidth() - width - srcX),
					y - srcY, defaultAnchor,
					DirectGraphics.FLIP_HORIZONTAL);
			break;

		case 3:
			dg.drawImage(img, x - (img.getWidth() - width - srcX),
					y - (img.getHeight() - height - srcY),
					defaultAnchor, DirectGraphics.ROTATE_180);
			break;

		case 6:
			dg.drawImage(img, x - srcY,
					y - (img.getWidth() - width - srcX), defaultAnchor,
					DirectGraphics.ROTATE_90);
			break;

		default:
			dg.drawImage(img, x - srcX,
					y - srcY, defaultAnchor, 0);
			break;
		}

		img = null;
		GraphicsHelper.resetClip(g);
	}

	public static void drawTile(Graphics g, Image atlas, int tileIndex,
			int tileWidth, int tileHeight, int transform, int x, int y) {
		// Tiles are numbered row by row; e.g. a 128-wide atlas of 16x16 tiles has 8 columns, so
		// tile 19 is column 3, row 2, at source (48, 32).
		int columns = atlas.getWidth() / tileWidth;

		int col = tileIndex % columns;
		int row = tileIndex / columns;

		int srcX = col * tileWidth;
		int srcY = row * tileHeight;

		drawTransformedRegion(g, atlas, srcX, srcY, tileWidth, tileHeight,
				transform, x, y);
	}

	public static void drawImageWithMode(Graphics g, Image image, int x, int y,
			int mode) {
		if (mode == 0) // TRANS_NONE
		{
			g.drawImage(image, x, y, defaultAnchor);

		} else {
			// Any other mode draws the whole image through the region path, so mode takes the
			// direction codes of drawTransformedRegion.
			drawTransformedRegion(g, image, 0, 0, image.getWidth(), image
					.getHeight(), mode, x, y);
		}
	}

	/**
	 * Returns a value in [from, to), or -1 when the range is empty; e.g. 5 to 8 gives 5 + rnd % 3,
	 * one of 5, 6 or 7.
	 */
	public static int randomRange(int from, int to) {
		if (to <= from) {
			return -1;
		}

		int diff = to - from; // length of range

		int rnd = Math.abs(random.nextInt());

		// return a "random" number between from-to
		return from + (rnd % diff);
	}

	/**
	 * Returns a random integer whose magnitude is below the input range. If
	 * isPos is true, the result is never negative.
	 * 
	 * @param range
	 *            generate number between 0 and this value (not inclusive).
	 * @param isPos
	 *            if false, the result may be negative.
	 * @return between 0 and range if isPos is true, otherwise between -range
	 *         and range (both exclusive).
	 */
	public static int randomInt(int range, boolean isPos) {
		if (range == 0)
			return 0; // don't devide by zero.

		int rnd;
		if (isPos) {
			rnd = random.nextInt() >>> 1; // shift so the result is positive.
		} else {
			rnd = random.nextInt();
		}

		// Java's % keeps the sign of the dividend, which is why the unshifted case can come out
		// negative.
		return (rnd % range);
	}

	/**
	 * Splits on every c and keeps empty pieces: "1;;2;" gives "1", "", "2" and "". A string
	 * without c, the empty string included, comes back as one element.
	 */
	public static String[] splitString(String toSplit, char c) {
		int startIdx = 0;
		int endIdx = 0;

		Vector tempStore = new Vector();

		String[] splitItems = null;

		while ((endIdx = toSplit.indexOf(c, startIdx)) != -1) {
			tempStore.addElement(toSplit.substring(startIdx, endIdx));

			startIdx = endIdx + 1;

		}

		// Add the last one on.
		tempStore.addElement(toSplit.substring(startIdx));

		splitItems = new String[tempStore.size()];

		tempStore.copyInto(splitItems);

		return splitItems;
	}

	public static int[] splitInts(String toSplit, char c) {
		// Empty input returns null rather than parsing the single empty piece from splitString,
		// which would throw NumberFormatException; any other non-numeric piece still throws.
		if (toSplit.length() > 0) {
			String[] temp = splitString(toSplit, c);

			int[] result = new int[temp.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = Integer.parseInt(temp[i]);
			}

			return result;
		}

		return null;
	}
	
	public static short[] splitShorts(String toSplit, char c) {
		if (toSplit.length() > 0) {
			String[] temp = splitString(toSplit, c);

			short[] result = new short[temp.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = Short.parseShort(temp[i]);
			}

			return result;
		}

		return null;
	}

	/**
	 * Used by QuestManager for reward lists; a value outside the byte range makes Byte.parseByte
	 * throw.
	 */
	public static byte[] splitBytes(String toSplit, char c) {
		if (toSplit.length() > 0) {
			String[] temp = splitString(toSplit, c);

			byte[] result = new byte[temp.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = Byte.parseByte(temp[i]);
			}

			return result;
		}

		return null;
	}

	/**
	 * Draws a string with an optional outline or shadow.
	 * 
	 * @param g
	 *            Graphics instance where text should be drawn.
	 * @param str
	 *            Text to draw.
	 * @param x
	 *            x co-ordinate of draw point.
	 * @param y
	 *            y co-ordinate of draw point.
	 * @param mainCol
	 *            Main colour of text.
	 * @param outline
	 *            Colour of outline or shadow. Use -1 for none.
	 * @param shadowModifier
	 *            1 for an outline on all four sides, 2 for a drop shadow.
	 */
	public static void drawOutlinedString(Graphics g, String str, int x, int y,
			int mainCol, int outline, byte shadowModifier) {
		// A negative outline colour skips the outline, and shadowModifier values other than 1 and
		// 2 draw no offset copies.
		if (outline >= 0) {
			g.setColor(outline);
			if (shadowModifier == 1) {
				g.drawString(str, x, y - 1, defaultAnchor);
				g.drawString(str, x, y + 1, defaultAnchor);
				g.drawString(str, x - 1, y, defaultAnchor);
				g.drawString(str, x + 1, y, defaultAnchor);
			} else if (shadowModifier == 2) {
				g.drawString(str, x + 1, y + 1, defaultAnchor);
			}
		}
		// Drawn last so the main text sits over the offset copies.
		g.setColor(mainCol);
		g.drawString(str, x, y, defaultAnchor);
	}

	public static void drawColoredString(Graphics g, String str, int x, int y,
			int col) {
		g.setColor(col);
		// Uses anchor 0, which MIDP treats as top-left, rather than defaultAnchor.
		g.drawString(str, x, y, 0);
	}

	public static void drawStringAnchored(Graphics g, String str, int x, int y,
			int col, int anc) {
		g.setColor(col);
		g.drawString(str, x, y, anc);
	}

	public static void drawImageText(Graphics g, Image fontImage, String str, int x,
			int y) {
		String r = null;
		int subImgIdx = 0;
		int startCharIdx = 0;
		// The font image holds 16 equal-width glyphs side by side, selected by subImgIdx.
		int charWidth = fontImage.getWidth() / 16;
		int i = 0;
		while (i < str.length()) {
			r = str.substring(i, i + 1);
			// A one-character String's hashCode equals its char value, so this switches on the
			// character code: the listed codes 35 to 48 pick slots 9 to 15, and codes above 48
			// take code minus 49, e.g. 50 becomes slot 1.
			switch (r.hashCode()) {
			case 35:
				subImgIdx = 10;
				break;
			case 37:
				subImgIdx = 13;
				break;
			case 42:
				subImgIdx = 11;
				break;
			case 43:
				subImgIdx = 15;
				break;
			case 45:
				subImgIdx = 12;
				break;
			case 47:
				subImgIdx = 14;
				break;
			case 48:
				subImgIdx = 9;
				break;
			default:
				// other characters up to '0' keep the previous glyph
				if (r.hashCode() > 48) {
					subImgIdx = r.hashCode() - 49;
				}
				break;
			}
			// Each glyph is cut from the strip untransformed and placed charWidth further right
			// for each character.
			drawTransformedRegion(g, fontImage, subImgIdx * charWidth, 0, charWidth, fontImage
					.getHeight(), 0, x + (i * charWidth), y);
			i++;
		}
	}

	public static void reserved() {
	}

	/**
	 * Offsets each box by its owner's position before testing, so Rect coordinates are relative to
	 * tx and ty.
	 */
	public static boolean rectsCollide(int tx1, int ty1, Rect aabb_A, int tx2,
			int ty2, Rect aabb_B) {
		return rectsOverlap(tx1 + aabb_A.x, ty1 + aabb_A.y, aabb_A.width,
				aabb_A.height, tx2 + aabb_B.x, ty2 + aabb_B.y,
				aabb_B.width, aabb_B.height);
	}

	public static boolean rectsOverlap(int x, int y, int width, int height,
			int rectX, int rectY, int rectWidth, int rectHeight) {
		// The inclusive comparisons count touching edges as overlap; e.g. x 0 with width 10 and
		// rectX 10 collide.
		return ((rectY + rectHeight >= y) && (rectY <= y + height)
				&& (rectX + rectWidth >= x) && (rectX <= x + width));
	}

	/**
	 * Reads to end of stream in 64-byte chunks and closes the given stream as well as its own
	 * buffer.
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int count = 0;
		int chunkSize = 64;
		byte[] chunk = new byte[chunkSize];
		while ((count = is.read(chunk)) != -1) {
			outputStream.write(chunk, 0, count);
		}
		byte[] data = outputStream.toByteArray();
		outputStream.close();
		is.close();
		return data;
	}

	/**
	 * A cached Animation whose frames are null gets them reloaded from files as type 4 images; an
	 * uncached key is built by Animation.create and then cached.
	 */
	public static Animation loadImageSet(String key, String[] files) {
		Animation animations;

		if (Assets.cache.containsKey(key)) {
			animations = (Animation) (Assets.cache.get(key));

			if (animations.frames == null) {
				animations.frames = new Image[files.length];

				for (int i = 0; i < files.length; i++) {
					switch (1) {
					case 1:
						animations.frames[i] = loadImage(files[i],
								(byte) 4);
						break;
					case 2:
						animations.frames[i] = loadImage(files[i],
								(byte) 5);
						break;
					}
				}
			}
		} else {
			animations = Animation.create(key, files);
			Assets.cache.put(key, animations);
		}

		return animations;
	}

	public static Image loadImage(String key, byte resType) {

		Image img = null;
		
		String path = null ;

		try {
			// Types 0, 3 and 5 use Assets.dataImageSuffix and the block-reordered format, type 4
			// the plain suffix and the platform loader; any other type leaves path null.
			switch (resType) {
			case 0:
			case 3:
			case 5:
				path = Assets.imagePath + key + Assets.dataImageSuffix;
				break;
			case 4:
				path = Assets.imagePath + key + Assets.imageSuffix;
				break;
			}

			// A cached key holding null is reloaded and stored; an uncached image is stored only
			// for type 3, so other types are loaded anew on each call.
			if (Assets.cache.containsKey(path)) {
				img = (Image) Assets.cache.get(path);

				if (img == null) {
					img = loadImageByType(path, resType);
					Assets.cache.put(path, img);
				}
			} else {
				img = loadImageByType(path, resType);
				if (resType == 3)
					Assets.cache.put(path, img);
			}

			return img;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("错误  imgPath  ")
					.append(path).toString());
			e.printStackTrace();
		}
		// On any failure the path is logged and a new 2x2 image is returned, so a failed load
		// still yields an image.
		return Image.createImage(2,2);
	}

	private static Image loadImageByType(String path, byte resType)
			throws IOException {
		switch (resType) {
		case 0:
		case 3:
		case 5:
			return loadResourceImage(path);

		case 4:
			return Image.createImage(path);
		}

		return null;
	}

	/**
	 * The resource starts with a 4-byte big-endian data length; the buffer holds that length plus
	 * header and trailer, and the data is filled in from the end backward.
	 */
	public static Image loadResourceImage(String key) throws IOException {
		InputStream imageStream = null;
		Image img = null;
		int imgLength;
		byte[] imgData;
		int pngDataOffset;
		int c;

		imageStream = "".getClass().getResourceAsStream(key);
		byte[] buf = new byte[4];
		imageStream.read(buf);
		imgLength = (buf[0] & 0xff) << 24;
		imgLength += (buf[1] & 0xff) << 16;
		imgLength += (buf[2] & 0xff) << 8;
		imgLength += (buf[3] & 0xff);

		imgData = new byte[pngHeader.length + imgLength + pngTrailer.length];
		System.arraycopy(pngHeader, 0, imgData, 0, pngHeader.length);
		System.arraycopy(pngTrailer, 0, imgData, imgData.length
				- pngTrailer.length, pngTrailer.length);
		pngDataOffset = pngHeader.length;
		pngDataOffset += imgLength;
		// E.g. length 250: c is 2 and the remainder 50, the offset starts at 16+250 = 266, the 50
		// remainder bytes go to 216..265, then the two 100-byte blocks to 116..215 and 16..115.
		c = imgLength / 100;
		imgLength = imgLength % 100;
		// the data is stored in reverse 100-byte blocks, remainder first
		if (imgLength != 0) {
			pngDataOffset -= imgLength;
			imageStream.read(imgData, pngDataOffset, imgLength);
		}
		for (int i = c - 1; i >= 0; i--) {
			pngDataOffset -= 100;
			imageStream.read(imgData, pngDataOffset, 100);
		}
		imageStream.close();

		imageStream = null;

		img = Image.createImage(imgData, 0, imgData.length);

		imgData = null;
		return img;
	}

	public static void fillRectColor(Graphics g, int col, int x, int y, int wd,
			int ht) {
		g.setColor(col);
		g.fillRect(x, y, wd, ht);
	}

	public static void drawRoundBox(Graphics g, Image leftImg, Image rightImg,
			int x, int y, int wd, int ht) {
		// Fills the box, then strokes its border in a second colour, both with 7-pixel corner
		// arcs.
		g.setColor(6902294);
		g.fillRoundRect(x, y, wd, ht, 7, 7);
		g.setColor(16776960);
		g.drawRoundRect(x, y, wd - 1, ht, 7, 7);
	}

}
