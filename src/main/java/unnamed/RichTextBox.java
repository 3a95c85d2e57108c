/*
 * Lays out text containing brace tags into width-limited lines and paints them one page at a time.
 * layoutText reads one character ahead through charAdvance. For each "{...}", charAdvance sets
 * pendingTag from ColorSpec.parse and sets tagEnd before the main loop reaches that brace, so the
 * lookahead must run first. Each stored line is a Vector of ColorSpec entries, which are colors or
 * icons, and String runs. paint replays them, switching colors or calling the static iconDrawer,
 * and nextPage moves the visible window.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichTextBox {
    public int lineHeight;
    private int maxWidth;
    public int height;
    public int width;
    public int topPadding;
    /**
     * The first constructor sets this to the total line count; the icon constructor sets it to 2.
     */
    private int linesPerPage = 1;
    private int firstLine;
    private int lineWidth;
    private int xOffset;
    private int fgColor;
    private int bgColor;
    public boolean scrollable;
    /**
     * Set by nextPage when no further page exists, and cleared at the start of each nextPage call.
     */
    public boolean atEnd;
    private Font font;
    public Vector lines = new Vector();
    /**
     * Index of the '}' closing pendingTag, or -1 when the last '{' looked at had none; layoutText
     * jumps there after consuming a tag.
     */
    private int tagEnd = 0;
    private ColorSpec pendingTag;
    public static IconDrawer iconDrawer;

    /**
     * The whole text forms one page, since linesPerPage becomes the line count. topPadding applies
     * only when the text is taller than height, which also sets scrollable; otherwise it stays 0.
     */
    public RichTextBox(String text, int maxWidth, int height, int width, int topPadding, Font font) {
        this.lineHeight = font.getHeight();
        this.layoutText(text, maxWidth, font);
        this.linesPerPage = this.lines.size();
        this.maxWidth = maxWidth;
        this.height = height;
        this.width = width;
        this.topPadding = 0;
        if (this.lines.size() * this.lineHeight > height) {
            this.scrollable = true;
            this.topPadding = topPadding;
        }
    }

    public final void alignCenter() {
        if (this.linesPerPage <= 1) {
            // Used only with at most one line, where lineWidth is that line's measured width.
            // maxWidth 100 and lineWidth 60 give (100 - 60) >> 1 = 20, because - binds tighter
            // than >>.
            this.xOffset = this.maxWidth - this.lineWidth >> 1;
        }
    }

    /**
     * height covers exactly linesPerPage lines. Lines are spaced by the given lineHeight rather
     * than by the font height.
     */
    private RichTextBox(String text, int maxWidth, int linesPerPage, Font font, int lineHeight) {
        this.lineHeight = lineHeight;
        this.linesPerPage = linesPerPage;
        this.maxWidth = maxWidth;
        this.height = linesPerPage * lineHeight;
        this.layoutText(text, maxWidth, font);
    }

    /**
     * Two lines per page. This sets the static iconDrawer shared by every box, so icon tags in
     * every box are painted with it.
     */
    public RichTextBox(String text, int maxWidth, int topPadding, Font font, int lineHeight, IconDrawer iconDrawer) {
        this(text, maxWidth, 2, font, lineHeight);
        this.maxWidth = maxWidth;
        this.height = lineHeight * 2;
        RichTextBox.iconDrawer = iconDrawer;
    }

    /**
     * Lines break at any character, not at spaces: a line ends when its width plus the next
     * character's advance would pass maxWidth. The current color is added again at the start of
     * each later line that has text before any tag, so colors carry across breaks. The appended
     * '\n' means the last line is always closed by the '\n' case, so at least one line exists when
     * the trailing line is checked.
     */
    private void layoutText(String text, int maxWidth, Font font) {
        this.font = font;
        boolean colorSet = false;
        ColorSpec currentColor = new ColorSpec(16777215, -1);
        this.lines.removeAllElements();
        Vector line = new Vector();
        StringBuffer word = new StringBuffer();
        String source = new StringBuffer().append(text).append('\n').toString();
        int curWidth = 0;
        boolean done = false;
        this.pendingTag = null;
        this.tagEnd = 0;
        // Primes the lookahead so that a tag at index 0 is already parsed when the loop reaches
        // it.
        this.charAdvance(source, 0);
        for (int idx = 0; idx < source.length(); ++idx) {
            switch (source.charAt(idx)) {
                case '{': {
                    int wordLen;
                    if (this.pendingTag == null) {
                        word.append('{');
                    } else {
                        if (word.length() > 0) {
                            curWidth += font.stringWidth(word.toString());
                            this.lineWidth = curWidth;
                            if (!colorSet) {
                                colorSet = true;
                                line.addElement(currentColor);
                            }
                            line.addElement(word.toString());
                            word = new StringBuffer();
                        }
                        // An icon reserves 18 pixels, matching charAdvance and the x step in
                        // paint. A color tag takes no width and becomes the color added to later
                        // lines.
                        if (this.pendingTag.hasImage()) {
                            line.addElement(this.pendingTag);
                            curWidth += 18;
                            this.lineWidth = curWidth;
                        } else {
                            currentColor = new ColorSpec(this.pendingTag);
                            line.addElement(this.pendingTag);
                            colorSet = true;
                        }
                        // Jumps to the closing '}' so that the loop's ++ resumes after the tag.
                        idx = this.tagEnd;
                    }
                    wordLen = font.stringWidth(word.toString());
                    if (RichTextBox.exceedsLimit(curWidth + wordLen, this.charAdvance(source, idx + 1), maxWidth)) {
                        done = true;
                        break;
                    }
                    break;
                }
                case '\n': {
                    if (idx + 1 < source.length()) {
                        // Looks ahead to the next line's first character; the bounds check is
                        // needed because the appended final '\n' has no successor.
                        this.charAdvance(source, idx + 1);
                    }
                    done = true;
                    break;
                }
                default: {
                    word.append(source.charAt(idx));
                    int wordLen = font.stringWidth(word.toString());
                    // With maxWidth 30, curWidth 0 and 8-pixel characters, the run is 24 wide
                    // after three characters; the lookahead adds 8, and 32 > 30 ends the line
                    // there.
                    if (RichTextBox.exceedsLimit(curWidth + wordLen, this.charAdvance(source, idx + 1), maxWidth)) {
                        done = true;
                        break;
                    }
                    break;
                }
            }
            // Flushes the pending run, adding the current color first if this line has no color
            // entry yet, then starts a new line with curWidth back at 0.
            if (done) {
                done = false;
                curWidth = 0;
                if (word.length() > 0) {
                    if (!colorSet) {
                        line.addElement(currentColor);
                    }
                    line.addElement(word.toString());
                    this.lineWidth += font.stringWidth(word.toString());
                    word = new StringBuffer();
                }
                this.lines.addElement(line);
                colorSet = false;
                line = new Vector();
            }
        }
        Vector lastLine = (Vector)this.lines.elementAt(this.lines.size() - 1);
        // Text that ends in a newline leaves one empty final line, which is dropped here; earlier
        // empty lines stay.
        if (lastLine.isEmpty()) {
            this.lines.removeElementAt(this.lines.size() - 1);
        }
        this.firstLine = 0;
        int totalLines = this.lines.size();
    }

    // Width the character at index adds; a "{...}" tag is parsed into pendingTag
    private int charAdvance(String text, int index) {
        char c = text.charAt(index);
        if (c != '{') {
            if (c != '\n') {
                return this.font.charWidth(c);
            }
            return 0;
        }
        // A '{' with no later '}' is kept as literal text.
        this.tagEnd = text.indexOf(125, index);
        // ColorSpec.parse receives the text between the braces; a null result also keeps the brace
        // as literal text.
        this.pendingTag = this.tagEnd < 0 ? null : ColorSpec.parse(text.substring(index + 1, this.tagEnd));
        if (this.pendingTag == null) {
            return this.font.charWidth('{');
        }
        if (this.pendingTag.hasImage()) {
            // Icons reserve 18 pixels; color tags add no width.
            return 18;
        }
        return 0;
    }

    public final void nextPage() {
        // With 5 lines and 2 per page, firstLine goes 0, 2, 4. The next call finds 4 + 2 not below
        // 5, so firstLine stays at 4 and atEnd is set.
        this.atEnd = false;
        if (this.firstLine + this.linesPerPage < this.lines.size()) {
            this.firstLine += this.linesPerPage;
            return;
        }
        this.atEnd = true;
    }

    /**
     * yBase is advanced by lineHeight after each line, so line k of the page is drawn at yBase +
     * topPadding + k * lineHeight. fgColor and bgColor are fields, so a color entry stays in
     * effect for the following runs and into later paint calls.
     */
    public final void paint(Graphics g, int xOrigin, int yBase) {
        g.setClip(xOrigin, yBase, this.maxWidth + 1, this.height + 1);
        for (int head = 0; head < this.linesPerPage; ++head) {
            if (this.firstLine + head >= this.lines.size()) continue;
            int lineIndex = this.firstLine + head;
            int startX = xOrigin + this.xOffset;
            int startY = yBase + this.topPadding;
            int x = startX;
            Graphics g2 = g;
            RichTextBox lineColors = this;
            Vector line = (Vector)this.lines.elementAt(lineIndex);
            for (int k = 0; k < line.size(); ++k) {
                Object element = line.elementAt(k);
                if (element instanceof ColorSpec) {
                    ColorSpec color = (ColorSpec)element;
                    if (color.hasImage()) {
                        if (RichTextBox.iconDrawer != null) {
                            // The icon's top is placed 16 pixels above the bottom of the font
                            // height and 1 pixel right of x.
                            RichTextBox.iconDrawer.drawIcon(g2, color.imageId, x + 1, startY + lineColors.font.getHeight() - 16);
                            ClipArea.applyClip(g2);
                            x += 18;
                        }
                    } else {
                        lineColors.fgColor = color.color;
                        lineColors.bgColor = color.bgColor;
                    }
                    continue;
                }
                String text = (String)element;
                // Style 0 makes drawOutlinedString draw only the fill, in fgColor.
                GraphicsUtil.drawOutlinedString(g2, text, x, startY, lineColors.fgColor, lineColors.bgColor, (byte) 0);
                x += lineColors.font.stringWidth(text);
            }
            RichTextBox richTextBox = this;
            yBase += this.lineHeight;
        }
        ClipArea.applyClip(g);
    }

    public final int getContentHeight() {
        // For the first constructor this is the height of the full text, since linesPerPage equals
        // the line count.
        return this.lineHeight * this.linesPerPage;
    }

    private static boolean exceedsLimit(int currentX, int nextCharWidth, int limit) {
        // The comparison is strictly greater, so a run that exactly reaches limit still fits.
        return currentX + nextCharWidth > limit;
    }
}
