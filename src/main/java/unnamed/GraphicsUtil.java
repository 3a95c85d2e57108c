/*
 * Static helpers for MIDP drawing, text wrapping, string splitting, random numbers and image
 * loading. Sprite, glyph, bobbing and transformed draws go through drawRegionClipped, which clips
 * to the destination rectangle, draws a region with the shared anchor and then calls
 * ClipArea.applyClip. Text helpers measure characters with a Font to wrap lines, or cut glyph
 * images into equal-width cells. Images are fetched by path, with ResourcePaths.cache consulted
 * first. The static frameCounter and Random are shared by every caller.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtil {
    /**
     * Anchor passed to each drawString, drawImage and drawRegion call here that uses this field;
     * tileFill, drawFrameBorder and drawPlainString pass 0 instead.
     */
    private static int anchor = 20;
    /**
     * Copied in front of each rebuilt body in createImageFromResource, with pngTrailer copied
     * after it, so the stored resource holds neither.
     */
    private static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
    private static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * Seeded from the clock once when the class loads, so sequences differ between runs;
     * randomInRange and randomIndex share it.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Runs 1, 2, 3, 0 across drawBobbing calls. A single counter serves every image drawn that
     * way, so bobbing several images in one frame advances it several times.
     */
    private static int frameCounter;

    public static void drawBobbing(Graphics g, Image img, int x, int y) {
        frameCounter++;
        if (frameCounter > 3) {
            frameCounter = 0;
        }
        int halfHeight = img.getHeight() / 2;
        drawRegionClipped(g, img, 0, 0, img.getWidth(), halfHeight, Sprite.TRANS_NONE, x, y);
        // The lower half is drawn half the height higher, plus 0, 2, 4 or 6 pixels from
        // frameCounter. For a 20-pixel image at y 100 it lands at y 90, 92, 94 or 96, overlapping
        // the top half.
        drawRegionClipped(g, img, 0, img.getHeight() / 2, img.getWidth(), img.getHeight() / 2, Sprite.TRANS_NONE, x, y - img.getHeight() / 2 + (frameCounter << 1));
    }

    /**
     * Cuts each line into pieces no wider than maxWidth, breaking at any character rather than at
     * spaces. The input array is modified: a long entry is replaced by its unconsumed tail as
     * pieces are cut from its front. The loop moves to the next entry only when measureFitLength
     * reports that the remainder fits.
     */
    public static String[] wrapText(String[] lines, int maxWidth, Font font) {
        Vector<Object> result = new Vector<>();
        int i = 0;
        while (i < lines.length) {
            int breakIndex = measureFitLength(lines[i], font, maxWidth);
            if (breakIndex == 0) {
                result.addElement(lines[i]);
                i++;
            } else {
                result.addElement(lines[i].substring(0, breakIndex));
                lines[i] = lines[i].substring(breakIndex, lines[i].length());
            }
        }
        String[] out = new String[result.size()];
        for (int j = 0; j < result.size(); j++) {
            out[j] = result.elementAt(j).toString();
        }
        return out;
    }

    /**
     * Returns 0 when the whole string fits, which includes an empty string. Otherwise it returns
     * the count of leading characters that fit, but at least 1, so each wrapText step consumes
     * text. With 6-pixel characters and maxWidth 20 the widths run 6, 12, 18, 24; the fourth
     * character overflows, lastFit is 2 and 3 is returned.
     */
    private static int measureFitLength(String text, Font font, int maxWidth) {
        int lastFit = 0;
        int width = 0;
        for (int idx = 0; idx < text.length(); idx++) {
            width += font.charWidth(text.charAt(idx));
            if (width > maxWidth) {
                return lastFit + 1;
            }
            lastFit = idx;
        }
        return 0;
    }

    /**
     * setClip limits the draw to the destination rectangle. Sprite transforms 4 to 7 are the 90
     * and 270 degree rotations, which swap width and height, hence the swapped clip. An exception
     * from drawRegion, such as a region outside the image, is printed and swallowed, and
     * ClipArea.applyClip still runs afterwards.
     */
    public static void drawRegionClipped(Graphics g, Image img, int srcX, int srcY, int w, int h, int flip, int destX, int destY) {
        if (flip < 4) {
            g.setClip(destX, destY, w, h);
        } else {
            g.setClip(destX, destY, h, w);
        }
        try {
            g.drawRegion(img, srcX, srcY, w, h, flip, destX, destY, anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClipArea.applyClip(g);
    }

    public static void drawSpriteFrame(Graphics g, Image img, int frameIndex, int frameW, int frameH, int flip, int destX, int destY) {
        // Frames are read row by row, img.getWidth() / frameW per row. On a 64-pixel-wide sheet
        // with 16-pixel frames, frame 6 is column 2, row 1, so the source is (32, frameH).
        int framesPerRow = img.getWidth() / frameW;
        drawRegionClipped(g, img, (frameIndex % framesPerRow) * frameW, (frameIndex / framesPerRow) * frameH, frameW, frameH, flip, destX, destY);
    }

    public static void drawImageTransformed(Graphics g, Image img, int x, int y, int flip) {
        // The untransformed case uses drawImage and leaves the clip untouched; any other transform
        // draws the whole image through drawRegionClipped.
        if (flip == Sprite.TRANS_NONE) {
            g.drawImage(img, x, y, anchor);
        } else {
            drawRegionClipped(g, img, 0, 0, img.getWidth(), img.getHeight(), flip, x, y);
        }
    }

    /**
     * max <= min returns -1. Otherwise the remainder of Math.abs of a random int modulo (max -
     * min) is added to min; with min 5, max 8 and a draw of 1000, the result is 5 + 1000 % 3 = 6.
     */
    public static int randomInRange(int min, int max) {
        if (max <= min) {
            return -1;
        }
        min = min + Math.abs(random.nextInt()) % (max - min);
        return min;
    }

    /**
     * maxCount 0 returns 0 rather than dividing by zero. With signed true, the unsigned shift
     * clears the sign bit, so a positive maxCount gives 0 to maxCount - 1. With false, a negative
     * draw can give a negative remainder, for example -7 % 5 = -2.
     */
    public static int randomIndex(int maxCount, boolean signed) {
        if (maxCount != 0) {
            int r = random.nextInt();
            if (signed) {
                r >>>= 1;
            }
            return r % maxCount;
        }
        return 0;
    }

    /**
     * Empty tokens are kept and at least one element is returned. "a;;b" on ';' gives "a", "",
     * "b"; a trailing delimiter adds a final empty string; an empty input gives one empty string.
     */
    public static String[] splitString(String input, char delim) {
        int start = 0;
        Vector<String> parts = new Vector<>();
        while (true) {
            int idx = input.indexOf(delim, start);
            if (idx == -1) {
                parts.addElement(input.substring(start));
                String[] arr = new String[parts.size()];
                parts.copyInto(arr);
                return arr;
            }
            parts.addElement(input.substring(start, idx));
            start = idx + 1;
        }
    }

    public static int[] splitToInts(String input, char delim) {
        // Empty input returns null, not an empty array. Each token from splitString must parse as
        // an int, so an empty token, as between the semicolons of "1;;2", throws
        // NumberFormatException.
        if (input.length() > 0) {
            String[] tokens = splitString(input, ';');
            int[] nums = new int[tokens.length];
            for (int i = 0; i < nums.length; i++) {
                nums[i] = Integer.parseInt(tokens[i]);
            }
            return nums;
        }
        return null;
    }

    public static short[] splitToShorts(String input, char delim) {
        // Same contract as splitToInts, using Short.parseShort, which also throws for values
        // outside the short range.
        if (input.length() > 0) {
            String[] tokens = splitString(input, ';');
            short[] nums = new short[tokens.length];
            for (int i = 0; i < nums.length; i++) {
                nums[i] = Short.parseShort(tokens[i]);
            }
            return nums;
        }
        return null;
    }

    public static byte[] splitToBytes(String input, char delim) {
        // Same contract as splitToInts; each token must lie in -128..127, or Byte.parseByte throws
        // NumberFormatException.
        if (input.length() > 0) {
            String[] tokens = splitString(input, ';');
            byte[] nums = new byte[tokens.length];
            for (int i = 0; i < nums.length; i++) {
                nums[i] = Byte.parseByte(tokens[i]);
            }
            return nums;
        }
        return null;
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int fillColor, int outlineColor, byte outlineStyle) {
        // A negative outlineColor skips the outline. Style 1 draws the text four times, one pixel
        // up, down, left and right; style 2 draws it once at (+1, +1); any other style draws no
        // outline. The fill is drawn last so it sits on top.
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            if (outlineStyle == 1) {
                g.drawString(text, x, y - 1, anchor);
                g.drawString(text, x, y + 1, anchor);
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x + 1, y, anchor);
            } else if (outlineStyle == 2) {
                g.drawString(text, x + 1, y + 1, anchor);
            }
        }
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawPlainString(Graphics g, String text, int x, int y, int color, int unused) {
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    /**
     * One character per cell, at cell index char code minus 47. Example: '0' (48) reads cell 1,
     * starting at glyphW pixels. Characters are placed at glyphW + spacing steps.
     */
    public static void drawImageGlyphs(Graphics g, Image glyphs, String text, int x, int y, int glyphW, int spacing) {
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            // For a one-character String, hashCode equals the char value, so this is the character
            // code that selects the cell.
            drawRegionClipped(g, glyphs, (ch.hashCode() - 47) * glyphW, 0, glyphW, glyphs.getHeight(), Sprite.TRANS_NONE, x + i * (glyphW + spacing), y);
        }
    }

    /**
     * Cells are one sixteenth of the strip width, and characters are placed one cell apart with no
     * spacing. A character with code 48 or below that the switch does not list keeps the cell of
     * the previous character, or cell 0 at the start.
     */
    public static void drawImageText(Graphics g, Image glyphs, String text, int x, int y) {
        int glyphIndex = 0;
        int glyphW = glyphs.getWidth() / 16;
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            int code = ch.hashCode();
            // '1'..'9' map to cells 0..8; '0' and a few symbols have fixed cells
            if (code <= 48) {
                switch (code) {
                    case 35:
                        glyphIndex = 10;
                        break;
                    case 37:
                        glyphIndex = 13;
                        break;
                    case 42:
                        glyphIndex = 11;
                        break;
                    case 43:
                        glyphIndex = 15;
                        break;
                    case 45:
                        glyphIndex = 12;
                        break;
                    case 47:
                        glyphIndex = 14;
                        break;
                    case 48:
                        glyphIndex = 9;
                        break;
                    default:
                        break;
                }
            } else {
                // '5' (53) gives cell 4, whose source x is 4 * glyphW.
                glyphIndex = code - 49;
            }
            drawRegionClipped(g, glyphs, glyphIndex * glyphW, 0, glyphW, glyphs.getHeight(), Sprite.TRANS_NONE, x + i * glyphW, y);
        }
    }

    public static boolean intersects(int ax, int ay, Cell a, int bx, int by, Cell b) {
        // Each Cell's x and y are offsets added to its owner's position before the overlap test;
        // width and height are used unchanged.
        return rectsOverlap(ax + a.x, ay + a.y, a.width, a.height, bx + b.x, by + b.y, b.width, b.height);
    }

    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // The comparisons are inclusive, so rectangles that only share an edge count as
        // overlapping. a at (0, 0, 10, 10) and b at (10, 0, 5, 5) pass because 10 <= 0 + 10.
        return by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw;
    }

    /**
     * Copies the stream in reads of up to 64 bytes until read returns -1. It then closes the
     * buffer and the given stream, so callers must not use in afterwards.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] chunk = new byte[64];
        int n;
        while ((n = in.read(chunk)) != -1) {
            bos.write(chunk, 0, n);
        }
        byte[] out = bos.toByteArray();
        bos.close();
        in.close();
        return out;
    }

    /**
     * A cached SpriteSet whose images field is null gets its images reloaded in place, one
     * loadImage call per suffix. A key not yet cached is built by SpriteSet.load and stored, so
     * later calls return the same object.
     */
    public static SpriteSet loadImageSet(String key, String[] suffixes) {
        SpriteSet set;
        if (ResourcePaths.cache.containsKey(key)) {
            set = (SpriteSet) ResourcePaths.cache.get(key);
            if (set.images == null) {
                set.images = new Image[suffixes.length];
                for (int i = 0; i < suffixes.length; i++) {
                    set.images[i] = loadImage(suffixes[i], (byte) 4);
                }
            }
        } else {
            set = SpriteSet.load(key, suffixes);
            ResourcePaths.cache.put(key, set);
        }
        return set;
    }

    /**
     * Only paths already present as keys in ResourcePaths.cache are cached. A key with a null
     * value is filled on first load, while a path absent from the cache is loaded on every call
     * and never stored. A failure prints the path and returns a new 2x2 image, so callers get an
     * image rather than an exception.
     */
    public static Image loadImage(String name, byte type) {
        String imgPath = null;
        try {
            imgPath = ResourcePaths.imageDir + name + ResourcePaths.imageExt;
            Image img;
            if (ResourcePaths.cache.containsKey(imgPath)) {
                img = (Image) ResourcePaths.cache.get(imgPath);
                if (img == null) {
                    img = createImageFromResource(imgPath, (byte) 4);
                    ResourcePaths.cache.put(imgPath, img);
                }
            } else {
                img = createImageFromResource(imgPath, (byte) 4);
            }
            return img;
        } catch (Exception e) {
            System.out.println("错误  imgPath  " + imgPath);
            e.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    private static Image createImageFromResource(String path, byte mode) throws IOException {
        // Mode 4 loads an ordinary image resource by path. Modes 3, 5 and 0 rebuild the stored
        // body into a byte array; any other mode returns null.
        if (mode == 4) {
            return Image.createImage(path);
        }
        if (mode == 3 || mode == 5 || mode == 0) {
            // Length-prefixed PNG body stored as 100-byte blocks in reverse order;
            // the PNG header and IEND trailer are put back around it.
            InputStream in = ("").getClass().getResourceAsStream(path);
            byte[] lenBuf = new byte[4];
            in.read(lenBuf);
            // Big-endian 32-bit body length. Masking each byte with 255 stops negative bytes from
            // sign-extending.
            int len = ((lenBuf[0] & 255) << 24) + ((lenBuf[1] & 255) << 16) + ((lenBuf[2] & 255) << 8) + (lenBuf[3] & 255);
            byte[] buf = new byte[pngHeader.length + len + pngTrailer.length];
            System.arraycopy(pngHeader, 0, buf, 0, pngHeader.length);
            System.arraycopy(pngTrailer, 0, buf, buf.length - pngTrailer.length, pngTrailer.length);
            int chunks = len / 100;
            int rem = len % 100;
            // destPos starts at the end of the body, just before the trailer, and moves backwards.
            // The short remainder block is read first into the last rem bytes, then each 100-byte
            // block fills the slot before it. For len 250 the bytes go to body offsets 200..249,
            // then 100..199, then 0..99.
            int destPos = pngHeader.length + len;
            if (rem != 0) {
                destPos -= rem;
                in.read(buf, destPos, rem);
            }
            for (int i = chunks - 1; i >= 0; i--) {
                destPos -= 100;
                in.read(buf, destPos, 100);
            }
            in.close();
            return Image.createImage(buf, 0, buf.length);
        }
        return null;
    }

    /**
     * Covers areaW by areaH from the top-left: full tiles first, then under each column a strip
     * remH high, a strip remW wide down the right side, and a remW by remH corner. A 16x16 tile
     * over 50x35 gives 3 by 2 full tiles, 16x3 strips at row offset 32, 2x16 strips at column
     * offset 48 and a 2x3 corner at (48, 32).
     */
    public static void tileFill(Graphics g, Image img, int destX, int destY, int areaW, int areaH) {
        if (img == null) {
            return;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int fullCols = areaW / w;
        int remW = areaW % w;
        int fullRows = areaH / h;
        int remH = areaH % h;
        for (int col = 0; col < fullCols; col++) {
            for (int row = 0; row < fullRows; row++) {
                g.drawImage(img, destX + col * w, destY + row * h, 0);
            }
            g.drawRegion(img, 0, 0, w, remH, 0, destX + col * w, destY + fullRows * h, 0);
        }
        for (int row = 0; row < fullRows; row++) {
            g.drawRegion(img, 0, 0, remW, h, 0, destX + fullCols * w, destY + row * h, 0);
        }
        if (remH != 0 && remW != 0) {
            g.drawRegion(img, 0, 0, remW, remH, 0, destX + fullCols * w, destY + fullRows * h, 0);
        }
    }

    /**
     * Regions read from img: 5x5 corners at (0,0), (43,0), (0,43) and (43,43); 16-pixel top and
     * bottom edge pieces at x 16; left and right pieces at y 16; the fill cell at (16,16). The
     * inside, w - 10 by h - 10, is tiled in 16-pixel steps with remainder pieces, and full fill
     * cells are painted last. For w 50 and h 40 that is 2 columns plus 8 pixels and 1 row plus 14.
     */
    public static void drawFrameBorder(Graphics g, Image img, Image unused, int x, int y, int w, int h) {
        int innerW = w - 10;
        int innerH = h - 10;
        int cols = innerW / 16;
        int rows = innerH / 16;
        int remW = innerW % 16;
        int remH = innerH % 16;
        g.drawRegion(img, 0, 0, 5, 5, 0, x, y, 0);
        g.drawRegion(img, 43, 0, 5, 5, 0, x + w - 5, y, 0);
        g.drawRegion(img, 0, 43, 5, 5, 0, x, y + h - 5, 0);
        g.drawRegion(img, 43, 43, 5, 5, 0, x + w - 5, y + h - 5, 0);
        for (int col = 0; col < cols; col++) {
            g.drawRegion(img, 16, 0, 16, 5, 0, x + 5 + (col << 4), y, 0);
            g.drawRegion(img, 16, 43, 16, 5, 0, x + 5 + (col << 4), y + h - 5, 0);
            g.drawRegion(img, 16, 16, 16, remH, 0, x + 5 + (col << 4), y + 5 + (rows << 4), 0);
        }
        g.drawRegion(img, 16, 0, remW, 5, 0, x + 5 + (cols << 4), y, 0);
        g.drawRegion(img, 16, 43, remW, 5, 0, x + 5 + (cols << 4), y + h - 5, 0);
        for (int row = 0; row < rows; row++) {
            g.drawRegion(img, 0, 16, 5, 16, 0, x, y + 5 + (row << 4), 0);
            g.drawRegion(img, 43, 16, 5, 16, 0, x + w - 5, y + 5 + (row << 4), 0);
            g.drawRegion(img, 16, 16, remW, 16, 0, x + 5 + (cols << 4), y + 5 + (row << 4), 0);
        }
        g.drawRegion(img, 0, 16, 5, remH, 0, x, y + 5 + (rows << 4), 0);
        g.drawRegion(img, 43, 16, 5, remH, 0, x + w - 5, y + 5 + (rows << 4), 0);
        if (remH != 0 && remW != 0) {
            // x + w - 5 - remW equals x + 5 + cols * 16, and the same holds for y, so this corner
            // piece lines up with the remainder strips drawn above.
            g.drawRegion(img, 16, 16, remW, remH, 0, x + w - 5 - remW, y + h - 5 - remH, 0);
        }
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                g.drawRegion(img, 16, 16, 16, 16, 0, x + 5 + (col << 4), y + 5 + (row << 4), 0);
            }
        }
    }

}
