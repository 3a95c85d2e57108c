package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text area with inline {...} style tags and image tags.
 *
 * Text is parsed into styled lines (see {@link TextStyle}); the area either
 * pages through them or scrolls them automatically. The static renderer
 * draws inline images for image tags.
 */
public class TextBox {
    /** Current foreground color; applied to all subsequent text. */
    private int foreColor;
    /** Current background color; paired with foreColor for outlined text. */
    private int backColor;
    /** Number of rows shown per page. */
    public int visibleRows = 1;
    /** Height of one line in pixels. */
    public int lineHeight;
    /** Logical width of the display area in pixels. */
    public int width;
    /** Logical height of the display area in pixels. */
    public int height;
    /** Index of the first visible line (page mode). */
    public int topRow;
    /** Vertical scroll offset in pixels (auto-scroll mode). */
    public int scrollOffset;
    /** Pixels advanced per frame when auto-scrolling. */
    public int scrollSpeed;
    /** End index of the most recently parsed {...} tag. */
    private int tagEnd = 0;
    /** Accumulated pixel width of the laid-out text, used for centering. */
    public int lineWidth;
    /** True when the display is scrolled to the very top (page mode). */
    public boolean atTop;
    /** True when the display is scrolled to the very bottom (page mode). */
    public boolean atEnd;
    /** True when auto-scrolling is active. */
    public boolean scrolling;
    /** True when the last scroll step reached the end. */
    public boolean wrapped;
    /** Font used for text measurement and rendering. */
    private Font font;
    /** Lines of styled content; each line is a Vector of Strings and TextStyles. */
    private Vector lines = new Vector();
    /** Static reference to the renderer used to draw inline images. */
    public static unnamed.FrameRenderer renderer;
    /** Style parsed from the most recent {...} tag, or null. */
    TextStyle currentStyle;

    /** Left-margin offset applied when text lines are centered. */
    private int centerOffset;

    /**
     * Creates an auto-scrolling text area; scrolling starts when the lines
     * don't fit the height.
     */
    public TextBox(String text, int width, int height, int speed, int offset, Font font) {
        // Line height must be set before layout() so the scroll test below can use it. All parsed
        // lines are made visible rows, so draw() walks every line and moves them as a block by
        // scrollOffset.
        lineHeight = font.getHeight();
        layout(text, width, font);
        visibleRows = lines.size();
        this.width = width;
        this.height = height;
        scrollSpeed = speed;
        scrollOffset = 0;
        // Scrolling only starts when the text is taller than the area. For example, 5 lines of 12
        // px give 60 > 50. Otherwise scrollOffset stays 0 and autoScroll() does nothing.
        if (lines.size() * lineHeight > height) {
            scrolling = true;
            scrollOffset = offset;
        }
    }

    /** Centers a single-row text horizontally within the area width. */
    public void center() {
        // Only single-row text is centered. Example: width 176 and lineWidth 100 give (176 - 100)
        // >> 1 = 38. Text wider than the area gives a negative offset.
        if (visibleRows <= 1) {
            centerOffset = (width - lineWidth) >> 1;
        }
    }

    /**
     * Creates a paged text area showing a fixed number of rows.
     */
    public TextBox(String text, int width, int rows, Font font, int lineHeight) {
        this.lineHeight = lineHeight;
        // visibleRows is set before layout() so that layout's atEnd test compares against the real
        // page size.
        this.visibleRows = rows;
        this.width = width;
        this.height = rows * lineHeight;
        layout(text, width, font);
    }

    /** Full constructor with image renderer for inline images. */
    public TextBox(String text, int width, int rows, Font font, int lineHeight, unnamed.FrameRenderer r) {
        this(text, width, rows, font, lineHeight);
        this.width = width;
        this.height = rows * lineHeight;
        // renderer is static, so this assignment changes image drawing for every TextBox
        // instance.
        renderer = r;
    }

    /** Returns the pixel height of a line. */
    public int getLineHeight() {
        return lineHeight;
    }

    /** Returns the total pixel height of one page of rows. */
    public int getTotalHeight() {
        return lineHeight * visibleRows;
    }

    /**
     * Parses raw text into styled lines. Text is interleaved with
     * {@link TextStyle} tags of the form {@code {...}}. Lines wrap at
     * {@code width} pixels. An empty trailing entry is removed.
     *
     * @param text  raw input string (with optional {style} markers)
     * @param width maximum line width in pixels
     * @param font  font used for width measurement
     */
    public void layout(String text, int width, Font font) {
        this.font = font;
        int pending = 0;
        // Default style is a white foreground with back color -1. It is put at the head of any row
        // that has text but no style yet.
        TextStyle style = new TextStyle(0xFFFFFF, -1);
        lines.removeAllElements();
        Vector row = new Vector();
        StringBuffer buf = new StringBuffer();
        // The appended '\n' always flushes the last row. It also keeps the i + 1 lookahead in
        // range for every non-newline character.
        String input = new StringBuffer().append(text).append('\n').toString();
        int rowWidth = 0;
        boolean flushed = false;
        currentStyle = null;
        tagEnd = 0;
        // Tag parsing works by lookahead. The '{' case relies on charWidthAt() having already been
        // called at that index, which sets currentStyle and tagEnd. This call covers index 0.
        // A '{' with no later '}' is kept as literal text.
        charWidthAt(input, 0);

        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            switch (ch) {
                case '\n':
                    if (i + 1 < input.length()) {
                        charWidthAt(input, i + 1);
                    }
                    flushed = true;
                    break;
                case '{':
                    // A null currentStyle means the tag did not parse, so the '{' is kept as
                    // literal text.
                    if (currentStyle != null) {
                        if (buf.length() > 0) {
                            rowWidth += font.stringWidth(buf.toString());
                            lineWidth = rowWidth;
                            // pending = 1 records that the row already starts with a style, so
                            // drawRow() sets colors before any text.
                            if (pending == 0) {
                                pending = 1;
                                row.addElement(style);
                            }
                            row.addElement(buf.toString());
                            buf = new StringBuffer();
                        }
                        if (currentStyle.hasImage()) {
                            row.addElement(currentStyle);
                            rowWidth += imageWidth(currentStyle.imageId);
                            lineWidth = rowWidth;
                        } else {
                            // The copy becomes the style that starts later rows, so color carries
                            // across wrapped lines.
                            style = new TextStyle(currentStyle);
                            row.addElement(currentStyle);
                            pending = 1;
                        }
                        // Jump to the '}'. The loop's i++ then resumes after the tag.
                        i = tagEnd;
                    } else {
                        buf.append('{');
                    }
                    // The wrap decision also counts the width of the next character, so a row
                    // breaks before it would overflow.
                    if (exceeds(rowWidth + font.stringWidth(buf.toString()),
                            charWidthAt(input, i + 1), width)) {
                        flushed = true;
                    }
                    break;
                default:
                    buf.append(ch);
                    int w = font.stringWidth(buf.toString());
                    int nw = charWidthAt(input, i + 1);
                    if (exceeds(rowWidth + w, nw, width)) {
                        flushed = true;
                    }
                    break;
            }
            // lineWidth is added to, not reset, when a row is flushed. center() only uses it when
            // there is one row.
            if (flushed) {
                rowWidth = 0;
                if (buf.length() > 0) {
                    if (pending == 0) {
                        row.addElement(style);
                    }
                    row.addElement(buf.toString());
                    lineWidth += font.stringWidth(buf.toString());
                    buf = new StringBuffer();
                }
                // Empty rows are kept, so "\n\n" gives a blank line. Only a trailing empty row is
                // dropped below.
                lines.addElement(row);
                pending = 0;
                row = new Vector();
                flushed = false;
            }
        }
        // lines is never empty here, because the final '\n' always flushes at least one row.
        Vector lastRow = (Vector) lines.elementAt(lines.size() - 1);
        if (lastRow.isEmpty()) {
            lines.removeElementAt(lines.size() - 1);
        }
        topRow = 0;
        atTop = true;
        if (visibleRows >= lines.size()) {
            atEnd = true;
        } else {
            atEnd = false;
        }
    }

    /**
     * Measures the pixel width of a single logical segment (font text or
     * image tag). Also updates {@code tagEnd} when encountering a style
     * tag and populates {@code currentStyle}.
     */
    public int charWidthAt(String text, int pos) {
        // For '{', this also sets tagEnd and currentStyle as a side effect. Other characters leave
        // both untouched.
        char ch = text.charAt(pos);
        switch (ch) {
            case '\n':
                return 0;
            case '{':
                tagEnd = text.indexOf('}', pos);
                currentStyle = tagEnd < 0 ? null : TextStyle.parse(text.substring(pos + 1, tagEnd));
                if (currentStyle == null) {
                    // An unparseable or unclosed tag is measured as a literal '{'.
                    return font.charWidth('{');
                }
                if (currentStyle.hasImage()) {
                    return imageWidth(currentStyle.imageId);
                }
                // Color-only tags take no width.
                return 0;
            default:
                return font.charWidth(ch);
        }
    }

    /**
     * Advances up to {@code visibleRows} lines in page mode.
     * Sets {@code atTop}/{@code atEnd} flags accordingly.
     */
    public void scrollPage() {
        wrapped = false;
        // When no further page exists, topRow stays put and atEnd and wrapped are set.
        if (topRow + visibleRows < lines.size()) {
            topRow += visibleRows;
            if (topRow > 0) {
                atTop = false;
            } else {
                atTop = true;
            }
            atEnd = topRow + visibleRows >= lines.size();
        } else {
            atEnd = true;
            wrapped = true;
        }
    }

    /**
     * Advances scrollOffset by scrollSpeed per frame (auto-scroll mode).
     * Restarts from the bottom of the area once all lines have passed.
     */
    public void autoScroll() {
        wrapped = false;
        if (scrolling) {
            scrollOffset -= scrollSpeed;
            // Resets once all content has passed. For example, 10 lines of 12 px reset at offset
            // -120, back to height, so text re-enters from below.
            if (scrollOffset <= -lines.size() * lineHeight) {
                // Scrolled past the end; restart from below the area
                scrollOffset = height;
                wrapped = true;
            }
        }
    }

    /** Same as scrollPage(); scrolls to next page. */
    public void next() {
        scrollPage();
    }

    /** Same as scrollPage(); scrolls to next page. */
    public void forward() {
        scrollPage();
    }

    /**
     * Renders a single line of styled content at the given position.
     * Processes Strings and TextStyle objects from the line vector.
     * TextStyles with images delegate to the renderer; others update the
     * fore/back colors.
     */
    public void drawRow(Graphics g, int lineIndex, int x, int y) {
        // foreColor and backColor are instance fields, so colors carry over from the previous row
        // until a style element appears.
        Vector row = (Vector) lines.elementAt(lineIndex);
        int col = 0;
        while (col < row.size()) {
            Object elem = row.elementAt(col);
            if (elem instanceof TextStyle) {
                TextStyle t = (TextStyle) elem;
                if (t.hasImage()) {
                    if (renderer != null) {
                        renderer.drawAt(g, t.imageId, 1 + x,
                                y + font.getHeight() - imageHeight(col));
                        // This resets the clip to ClipState's stored rectangle, not the one
                        // set by draw(). x advances only when a renderer exists.
                        ClipState.applyClip(g);
                        x += imageWidth(t.imageId);
                    }
                } else {
                    foreColor = t.foreColor;
                    backColor = t.backColor;
                }
            } else {
                String text = (String) elem;
                GameUtil.drawOutlinedString(g, text, x, y, foreColor, backColor, (byte) 0);
                x += font.stringWidth(text);
            }
            col++;
        }
    }

    //##########################################################################
    //# Rendering
    //##########################################################################

    /**
     * Renders all visible lines at the given position, respecting the
     * scroll offset and clipping to the display bounds.
     */
    public void draw(Graphics g, int x, int y) {
        // The clip is one pixel larger than the area in each dimension.
        g.setClip(x, y, width + 1, height + 1);
        for (int i = 0; i < visibleRows; i++) {
            if (topRow + i < lines.size()) {
                // scrollOffset shifts every row. It stays 0 in page mode.
                drawRow(g, topRow + i, x + centerOffset,
                        y + scrollOffset);
                y += getLineHeight();
            }
        }
        ClipState.applyClip(g);
    }

    /**
     * Whether the row width plus the next character's width exceeds the limit.
     */
    private boolean exceeds(int rowWidth, int charWidth, int maxWidth) {
        return rowWidth + charWidth > maxWidth;
    }

    /** Pixel width of an image tag placeholder. */
    private int imageWidth(int imageId) {
        // Every image is 18 px wide, whatever its id.
        return 18;
    }

    /** Pixel height of an image tag placeholder. */
    private int imageHeight(int lineIndex) {
        return 16;
    }
}
