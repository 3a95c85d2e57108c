/*
 * Loads a sprite definition from a packed binary resource and paints its frames. load reads the
 * resource and decodes it with StreamUtil.decode. in then parses it into image cells grouped per
 * source image, frames built from cell placements with three boxes each, and sequences of frame
 * indices, and loads one image per path. paintFrame blits each placed cell from the image of its
 * group, so imagePaths must be listed in group order. Any read error makes load return null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSet {

    private int groupCount;
    private int[]   groupSizes;
    /**
     * cells[g][i] is a source rectangle inside images[g].
     */
    private Cell[][] cells;
    private int frameCount;

    /**
     * Each frame stores, per placed cell, its group in keys, its cell index in values, a draw mode
     * in counts and x, y offsets in lengths and weights. It also holds headList, tailList and
     * freeList boxes.
     */
    public IndexedTable[]  frames;
    public int sequenceCount;
    /**
     * Each data entry is an index into frames, as Animator uses it.
     */
    public IntArray[] sequences;
    public int width;
    public int height;
    public Image[]          images;

    /**
     * Wraps the decoded bytes in a stream for in; closing a ByteArrayInputStream has no effect, so
     * the IOException branch only prints.
     */
    private static SpriteSet signature(byte[] data, String[] imagePaths) {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        SpriteSet set = in(stream, imagePaths);
        try {
            stream.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
        return set;
    }

    private static SpriteSet in(InputStream inStream, String[] imagePaths) {
        SpriteSet set = new SpriteSet();
        try {
            DataInputStream dataStream = new DataInputStream(inStream);

            // Multi-byte values are big-endian as DataInputStream reads them; cell sizes, entry
            // counts and sequence lengths come from single bytes masked to 0..255.
            set.groupCount = dataStream.readByte();
            set.groupSizes = new int[set.groupCount];
            set.cells = new Cell[set.groupCount][];

            for (int i = 0; i < set.groupCount; i++) {
                set.groupSizes[i] = dataStream.readShort();
                set.cells[i] = new Cell[set.groupSizes[i]];
                for (int j = 0; j < set.groupSizes[i]; j++) {
                    set.cells[i][j] = new Cell();
                    set.cells[i][j].x = (short) dataStream.readShort();
                    set.cells[i][j].y = (short) dataStream.readShort();
                    set.cells[i][j].width = dataStream.readByte() & 0xFF;
                    set.cells[i][j].height = 255 & dataStream.readByte();
                }
            }

            set.frameCount = (short) dataStream.readShort();
            set.frames = new IndexedTable[set.frameCount];
            for (int i = 0; i < set.frameCount; i++) {
                int entries = dataStream.readByte() & 255;
                set.frames[i] = new IndexedTable(entries);

                IndexedTable frame = set.frames[i];
                for (int j = 0; j < frame.capacity; j++) {
                    frame.keys[j] = dataStream.readByte() & 255;
                    frame.values[j] = (short) dataStream.readShort();
                    frame.counts[j] = dataStream.readByte() & 255;
                    frame.lengths[j] = (short) dataStream.readShort();
                    frame.weights[j] = (short) dataStream.readShort();
                }

                // A headList box follows only when this flag is true, while tailList and freeList
                // boxes are always present.
                frame.dirty = dataStream.readBoolean();
                if (frame.dirty) {
                    frame.headList.x = (short) dataStream.readShort();
                    frame.headList.y = (short) dataStream.readShort();
                    frame.headList.width = (short) dataStream.readShort();
                    frame.headList.height = (short) dataStream.readShort();
                }

                frame.tailList.x = (short) dataStream.readShort();
                frame.tailList.y = (short) dataStream.readShort();
                frame.tailList.width = (short) dataStream.readShort();
                frame.tailList.height = (short) dataStream.readShort();

                frame.freeList.x = (short) dataStream.readShort();
                frame.freeList.y = (short) dataStream.readShort();
                frame.freeList.width = (short) dataStream.readShort();
                frame.freeList.height = (short) dataStream.readShort();
            }

            set.width = dataStream.readByte() & 255;
            set.height = dataStream.readByte() & 255;

            set.sequenceCount = (short) dataStream.readShort();
            set.sequences = new IntArray[set.sequenceCount];
            for (int i = 0; i < set.sequenceCount; i++) {
                int len = dataStream.readByte() & 0xFF;
                set.sequences[i] = new IntArray(len);

                IntArray seq = set.sequences[i];
                for (int j = 0; j < seq.length; j++) {
                    seq.data[j] = (short) dataStream.readShort();
                    // Each sequence step carries two more shorts and each sequence ends in a
                    // boolean; these are read only to keep the stream aligned.
                    dataStream.readShort();
                    dataStream.readShort();
                }
                dataStream.readBoolean();
            }

            dataStream.close();
        } catch (Exception err) {
            err.printStackTrace();
            // A truncated or malformed stream yields null before any image is loaded.
            return null;
        }

        // A null imagePaths throws here, outside this try; load catches it and returns null.
        set.images = new Image[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            set.images[i] = GraphicsUtil.loadImage(imagePaths[i], (byte) 4);
        }
        return set;
    }

    public static SpriteSet load(String resourcePath, String[] imagePaths) {
        try {
            GraphicsUtil helper = new GraphicsUtil();
            // getResourceAsStream resolves the path relative to GraphicsUtil's class.
            InputStream in = helper.getClass().getResourceAsStream(resourcePath);
            byte[] data = StreamUtil.decode(GraphicsUtil.readAllBytes(in));
            SpriteSet set = signature(data, imagePaths);
            return set;
        } catch (Exception e) {
            // Prints a fixed message with the resource path before returning null.
            System.out.println(new StringBuffer().append("\u8d44\u6e90\u9519\u8bef   ").append(resourcePath).toString());
            e.printStackTrace();
            return null;
        }
    }

    public final void paintFrame(Graphics g, int frameIndex, int x, int y) {
        IndexedTable frame;
        if ((frame = this.frames[frameIndex]) != null && this.images != null) {
            for (int i = 0; i < frame.capacity; i++) {
                int group = frame.keys[i];
                int cellIndex;
                // Entries whose cell index lies beyond their group's cell count are skipped, as
                // are groups whose image is null.
                if ((cellIndex = frame.values[i]) < this.groupSizes[group]) {
                    Cell cell = this.cells[group][cellIndex];
                    int cellX = cell.x;
                    int cellY = cell.y;
                    int cellWidth = cell.width;
                    int cellHeight = cell.height;
                    int drawMode = frame.counts[i];
                    int offsetX = frame.lengths[i];
                    int offsetY = frame.weights[i];
                    if (this.images[group] != null) {
                        // drawMode is passed to drawRegionClipped unchanged, and the cell lands at
                        // its offset from x, y.
                        GraphicsUtil.drawRegionClipped(g, this.images[group], cellX, cellY, cellWidth, cellHeight, drawMode, x + offsetX, y + offsetY);
                    }
                }
            }
        }
    }
}
