/*
 * Parses a packed map resource, draws it in one of two layouts, and answers walkability queries.
 * Layout 0 is a cell grid with two image nibbles, two 1-based tile indices (A and B) and a flag
 * byte per cell; layout 1 is a flag grid plus free-placed animations and decorations. paint draws
 * what lies behind sprites and paintSprites what goes over them; paint advances the shake and
 * stores offsets that paintSprites and paintLayer read, so paint comes first in a frame. For
 * layout 0 with caching, paint keeps an offscreen image holding a wraparound window of cells and
 * redraws only the columns and rows that scroll in.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
   /**
    * 0 reads the four-byte cell grid and may use the cache; 1 reads the flag grid plus the
    * animation and decoration lists and is drawn without the cache.
    */
   public byte layoutType;

    public short tileWidth;
   public short tileHeight;

   public short columns;
    public short rows;

   /**
    * Tile size times cell count, e.g. 16 * 100 = 1600; products above 32767 wrap in the short
    * cast.
    */
   public short mapPixelWidth;
    

    public short mapPixelHeight;

    int backgroundColor;

    Image[] tileImages;

    /**
     * Per cell, the low nibble selects the tileImages entry for tile A and the high nibble the
     * entry for tile B.
     */
    private byte[][] cellImageIds;

    /**
     * Tile indices are stored 1-based and read unsigned: 0 means no tile, and 5 draws tile 4 of
     * the image.
     */
    private byte[][] cellTileA;

    private byte[][] cellTileB;

    /**
     * Bits 0-2 go to drawTile for tile A, bit 3 marks the cell not walkable, bits 4-6 go to
     * drawTile for tile B, and bit 7 moves tile B into the pass drawn over sprites.
     */
    private byte[][] cellFlags;

    /**
     * Layout 1 animations drawn by paint: the high nibble picks the image, the low nibble goes to
     * drawImageTransformed, and the positions are map pixels.
     */
    private byte[] animImageIndex;

    private short[] animX;

    private short[] animY;

    /**
     * Layout 1 decorations, encoded like the animations but drawn by paintSprites.
     */
    private byte[] decorImageIndex;

    private short[] decorX;

    private short[] decorY;



    /**
     * Parallel arrays holding one int and one name per marker, in file order.
     */
    private int[] markerValues;

    private String[] markerNames;


    /**
     * Pixel size of the drawn region; viewX and viewY hold its top-left map position.
     */
    private short viewWidth;

   private short viewHeight;

    private short viewX;

  private short viewY;

   private boolean cacheEnabled = true;

    /**
     * Makes paint clear and redraw the whole cache; initCache sets it after every load.
     */
    private boolean cacheDirty = true;

    private Image cacheImage;

    private Graphics cacheGraphics;

    /**
     * Inclusive range of map columns and rows the cache holds now; paint compares it with the new
     * range to find what scrolled in.
     */
    private int cacheStartX;

    private int cacheStartY;

    /**
     * Cache size in cells; map cell (i, j) lives in slot (i % cacheCols, j % cacheRows).
     */
    private int cacheCols;

    private int cacheRows;

    private int cacheWidth;

    private int cacheHeight;

    private int cacheEndX;

    private int cacheEndY;


    /**
     * Paint calls left in the shake; each paint decrements it until it reaches 0.
     */
    public int shakeTime;

    /**
     * Offset used on odd shakeTime values when shaking is false.
     */
    private int shakeAmount;

    public int shakeOffsetX;

    public int shakeOffsetY;

    /**
     * When true, paint only bobs the view 3 pixels on even ticks; startShake sets it back to
     * false.
     */
    boolean shaking;

    public TileMap(String filename, int viewWidth, int viewHeight, boolean cacheEnabled) {
        // The view size is stored before loading because initCache derives the cache size from it.
        this.viewWidth = (short) viewWidth;

        this.viewHeight = (short) viewHeight;

        loadFromResource(filename, cacheEnabled);
    }

    public void resetShake() {
        shakeTime = 0;
    }


    public void loadFromResource(String filename, boolean cacheEnabled) {
        // Reads the resource at mapPath plus filename, unpacks it and parses it; any exception is
        // printed, the fields stay as far as parsing got, and the shake is cleared either way.
        String newFilePath = ResourceConfig.mapPath + filename;
        try {
            loadFromBytes(Unpacker

                    .unpack(GameUtil.readAllBytes(getClass()

                            .getResourceAsStream(newFilePath))),

                    cacheEnabled);

        } catch (Exception e) {
            System.out.println("错误：  " + newFilePath);
            e.printStackTrace();
        }
        resetShake();
    }



    public void loadFromBytes(byte[] data, boolean enableCache) {
        // Reads in a fixed order: layout byte, image names, tile and grid sizes, background
        // colour, the layout's cell data, then markers; nothing is delimited, so every field must
        // match the file exactly.
        cacheEnabled = enableCache;

        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);

        DataInputStream dataInputStream = new DataInputStream(byteInputStream);

        try {
      		layoutType = dataInputStream.readByte();

            byte imageCount = dataInputStream.readByte();

            tileImages = new Image[imageCount];

            for (int i = 0; i < imageCount; i++) {
                String simpleImageName = dataInputStream.readUTF();

                // The image name runs from the second character up to the first '.', e.g.
                // "/tiles.png" gives "tiles". A name with no '.' makes substring throw here,
                // outside the inner try, which ends the load.
                int index = simpleImageName.indexOf('.');

                String imageName = simpleImageName.substring(1, index);

                try {

                    // The constant selects case 1, which loads through loadImage; a failure is
                    // printed and leaves that tileImages slot null.
                    switch (1) {
                        case 1:
                            imageName = simpleImageName.substring(1, index);
                            tileImages[i] = GameUtil.loadImage(imageName,
                                    (byte) 4);
                            break;
                        case 2:
                            imageName = simpleImageName.substring(1,
                                    index + 2);
                            tileImages[i] = GameUtil
                                    .loadEncodedImage("/png/" + imageName);
                            break;
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    System.out.println("Can't find /map" + imageName);

                }
                System.out.println("loadImage  " + imageName);
            }

            tileWidth = dataInputStream.readShort();
            tileHeight = dataInputStream.readShort();
            columns = dataInputStream.readShort();
            rows = dataInputStream.readShort();

			backgroundColor = dataInputStream.readInt();
			
			if(layoutType == 0) {
				// Arrays are indexed [column][row] and filled column by column, four bytes per
				// cell.
				cellImageIds = new byte[columns][rows];
				cellTileA = new byte[columns][rows];
				cellTileB = new byte[columns][rows];
				cellFlags = new byte[columns][rows];
				
				for (int i = 0; i < columns; i++) {
					
					for (int j = 0; j < rows; j++) {
						cellImageIds[i][j] = dataInputStream.readByte();
						cellTileA[i][j] = dataInputStream.readByte();
						cellTileB[i][j] = dataInputStream.readByte();
						cellFlags[i][j] = dataInputStream.readByte();
					}
				}
			}else if(layoutType == 1) {
				cellFlags = new byte[columns][rows];
				
				for (int col = 0; col < columns; col++) {
					
					for (int row = 0; row < rows; row++) {
						cellFlags[col][row] = dataInputStream.readByte();
					}
				}
				
				// Read unsigned, so one byte allows 0 to 255 entries, each a byte index and two
				// short coordinates.
				int nAnimations = dataInputStream.readByte() & 255;
				animImageIndex = new byte[nAnimations];
				animX = new short[nAnimations];
				animY = new short[nAnimations];
				
				for (int i = 0; i < nAnimations; i++) {
					
					animImageIndex[i] = dataInputStream.readByte();
					animX[i] = dataInputStream.readShort();
					animY[i] = dataInputStream.readShort();
				}
				
				int nDecorations = dataInputStream.readByte() & 255;
				decorImageIndex = new byte[nDecorations];
				decorX = new short[nDecorations];
				decorY = new short[nDecorations];
				
				for (int i = 0; i < nDecorations; i++) {
					decorImageIndex[i] = dataInputStream.readByte();
					decorX[i] = dataInputStream.readShort();
					decorY[i] = dataInputStream.readShort();
				}
			}

            // Markers follow either layout: a count byte, then an int and a UTF name for each
            // marker.
            byte nMarkers = dataInputStream.readByte();
            markerValues = new int[nMarkers];
            markerNames = new String[nMarkers];
            
            for (int i = 0; i < nMarkers; i++) {
                markerValues[i] = dataInputStream.readInt();
                markerNames[i] = dataInputStream.readUTF();
            }

            mapPixelWidth = (short) (tileWidth * columns);
            mapPixelHeight = (short) (tileHeight * rows);

            // Runs only after the sizes are read, because the cache dimensions depend on them.
            initCache();

		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (byteInputStream != null)
					byteInputStream.close();
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        

        resetShake();
    }


	private void initCache() {
        // Layout 1 and uncached maps create no cache here, and paint draws them without one.
        if (!cacheEnabled || layoutType != 0) {
            return;
        }
        
		// The image is created once and kept across later loads.
		if (cacheImage == null) {
			// One spare cell covers a view that starts partway into a tile, and one more is added
			// when the view is not a tile multiple. Example: view 240, tile 16 gives 15 + 1 = 16
			// columns; view 176, tile 24 gives 7 + 1 + 1 = 9.
			cacheCols = viewWidth / tileWidth + 1;
			cacheRows = viewHeight / tileHeight + 1;
			if ((viewWidth % tileWidth) != 0) {
				cacheCols++;
			}
			if ((viewHeight % tileHeight) != 0) {
				cacheRows++;
			}
			cacheWidth = cacheCols * tileWidth;
			cacheHeight = cacheRows * tileHeight;
			
			cacheImage = Image.createImage(cacheWidth, cacheHeight);
			cacheGraphics = cacheImage.getGraphics();
		}
		cacheDirty = true;
	}

    public void setViewPosition(int x, int y) {

        viewX = (short) x;

        viewY = (short) y;
    }

	/**
	 * Integer division truncates toward zero, so pixel -5 with 16-pixel tiles maps to tile 0.
	 */
	public short tileXOf(short x) {
		return (short) (x / tileWidth);
	}

	public short tileYOf(short y) {
		return (short) (y / tileHeight);
	}

	/**
	 * Unsigned high nibble, e.g. 0x35 gives 3; lowNibble of 0x35 gives 5.
	 */
	private int layerOf(byte panel) {
		return (panel&0xFF) >> 4;
	}

    private int lowNibble(byte panel) {
		return (panel & 0xF);
	}


    /**
     * Starts the two-axis shake: time is the number of paint calls it lasts, and amount is the
     * offset on odd ticks.
     */
    public void startShake(int time, int amount) {
        shaking = false;
        shakeTime = time;

        shakeAmount = amount;
    }


    public void stopShake() {
        shakeTime = 0;
    }


    public void paint(Graphics g, int x, int y) {
        g.setClip(x, y, viewWidth, viewHeight);

        // Example of the two-axis mode: startShake(4, 2) gives offsets 0, 2, 0, 2 over four
        // paints, then 0. The bob mode leaves shakeOffsetX unchanged.
        if (shaking) {
            if (shakeTime > 0) {
                if (shakeTime % 2 == 0) {
                    shakeOffsetY = 3;
                } else {
                    shakeOffsetY = 0;
                }
                shakeTime--;
            } else {
                shakeOffsetY = 0;
            }

        } else {
            if (shakeTime > 0) {
                shakeOffsetX = shakeTime % 2 == 0 ? 0 : shakeAmount;
                shakeOffsetY = shakeTime % 2 == 0 ? 0 : shakeAmount;
                shakeTime--;
            } else {
                shakeOffsetX = 0;
                shakeOffsetY = 0;
            }
        }



        // Subtracting the shake moves the view origin back, so the content moves by the offset on
        // screen.
        int shiftedX = viewX - shakeOffsetX;

        int shiftedY = viewY - shakeOffsetY;



        // Layout 1 draws only the animations that overlap the shifted view, with no background
        // fill and no cache.
        if (layoutType == 1) {

            for (int i = 0; i < animImageIndex.length; i++) {
                Image img = tileImages[layerOf(animImageIndex[i])];

                int imgW = img.getWidth();
                int imgH = img.getHeight();

                if (!GameUtil.rectsOverlap(shiftedX, shiftedY, viewWidth, viewHeight,
                        animX[i], animY[i], imgW, imgH)) {
                    continue;
                }

                GameUtil.drawImageTransformed(g,
                                    img,
                                    (x + (animX[i] - shiftedX)),
                                    (y + (animY[i] - shiftedY)),
                                    lowNibble(animImageIndex[i]));
            }

            return;
        }

        // Without a cache, every visible cell is drawn straight to g on each frame.
        if (!cacheEnabled || cacheImage == null) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, (int) viewWidth, (int) viewHeight);

            paintLayer(g, x, y, false);


        } else {

            // Cells the cache must hold for this view. Example: shiftedX 40, tile 16, 16 cache
            // columns gives columns 2 to 17.
            int col0 = shiftedX / tileWidth;
            int col1 = col0 + cacheCols - 1;

            int row0 = shiftedY / tileHeight;
            int row1 = row0 + cacheRows - 1;

            int scrollC0;
            int scrollR0;
            int c0;
            int c1;
            int r0;
            int r1;

            // A full refresh clears the whole image first, because refreshCache clears only the
            // slots it draws.
            if (cacheDirty) {
                cacheDirty = false;
                cacheGraphics.setColor(backgroundColor);
                cacheGraphics.fillRect(0, 0, cacheWidth, cacheHeight);
                refreshCache(col0, row0, col1, row1);
                cacheStartX = col0;
                cacheEndX = col1;
                cacheStartY = row0;
                cacheEndY = row1;

            } else {
                // Only columns new to the range are drawn. Scrolling left draws from col0 up to
                // the old start, capped at col1 for long jumps; scrolling right draws from after
                // the old end, at least col0, to col1. Example: held 2 to 17, new 3 to 18: only
                // column 18 is drawn, into slot 18 % 16 = 2, replacing column 2.
                if (cacheStartX != col0) {
                    if (col0 < cacheStartX) {
                        c0 = col0;
                        c1 = cacheStartX - 1;
                        if (c1 > col1) {
                            c1 = col1;
                        }
                    } else {
                        c0 = cacheEndX + 1;
                        if (c0 < col0) {
                            c0 = col0;
                        }
                        c1 = col1;
                    }
                    // Columns are refreshed over the old row range before the rows update; the row
                    // pass then spans the new column range, so corner cells are covered when both
                    // axes change.
                    refreshCache(c0, cacheStartY, c1, cacheEndY);
                    cacheStartX = col0;
                    cacheEndX = col1;
                }
                if (cacheStartY != row0) {
                    if (row0 < cacheStartY) {
                        r0 = row0;
                        r1 = cacheStartY - 1;
                        if (r1 > row1) {
                            r1 = row1;
                        }
                    } else {
                        r0 = cacheEndY + 1;
                        if (r0 < row0) {
                            r0 = row0;
                        }
                        r1 = row1;
                    }
                    refreshCache(cacheStartX, r0, cacheEndX, r1);
                    cacheStartY = row0;
                    cacheEndY = row1;
                }
            }

            // the cache image wraps around, so it is drawn in up to four pieces
            scrollC0 = shiftedX % cacheWidth;
            // Map pixel p sits at cache pixel p % cacheWidth. Example: cacheWidth 256, shiftedX
            // 200, view 240: scrollC0 is 200 and scrollC1 is 440 % 256 = 184, not above 200, so
            // the view wraps: 56 pixels come from cache x 200 to 255 and 184 from cache x 0.
            int scrollC1 = (shiftedX + viewWidth) % cacheWidth;

            scrollR0 = shiftedY % cacheHeight;

            int scrollR1 = (shiftedY + viewHeight) % cacheHeight;

            g.setColor(backgroundColor);
            g.fillRect(x, y, (int) viewWidth, (int) viewHeight);

            // A right edge beyond the left edge means no horizontal wrap; the same test on rows
            // decides the vertical wrap, giving one, two or four clipped draws.
            if (scrollC1 > scrollC0) {
                if (scrollR1 > scrollR0) {
                    g.drawImage(cacheImage, -scrollC0 + x, -scrollR0 + y, 0);


                } else {
                    g.setClip(x, y, (int) viewWidth, cacheHeight - scrollR0);

                    g.drawImage(cacheImage, -scrollC0 + x, -scrollR0 + y, 0);

                    g.setClip(x, cacheHeight - scrollR0 + y,
                            (int) viewWidth, scrollR1);

                    g.drawImage(cacheImage, -scrollC0 + x, cacheHeight
                            - scrollR0 + y, 0);

                }
            } else if (scrollR1 > scrollR0) {
                g.setClip(x, y, cacheWidth - scrollC0, (int) viewHeight);
                g.drawImage(cacheImage, -scrollC0 + x, -scrollR0 + y, 0);

                g.setClip(cacheWidth - scrollC0 + x, y, scrollC1,
                        (int) viewHeight);
                g.drawImage(cacheImage, cacheWidth - scrollC0 + x, -scrollR0
                        + y, 0);


            } else {
                g.setClip(x, y, cacheWidth - scrollC0, cacheHeight - scrollR0);
                g.drawImage(cacheImage, -scrollC0 + x,

                        -scrollR0 + y, 0);

                g.setClip(cacheWidth - scrollC0 + x, y, scrollC1, cacheHeight

                        - scrollR0);

                g.drawImage(cacheImage, cacheWidth - scrollC0 + x, -scrollR0 + y,

                        0);

                g.setClip(x, cacheHeight - scrollR0 + y, cacheWidth - scrollC0,

                        scrollR1);

                g.drawImage(cacheImage, -scrollC0 + x, cacheHeight - scrollR0 + y,

                        0);

                g.setClip(cacheWidth - scrollC0 + x, cacheHeight - scrollR0 + y,

                        scrollC1, scrollR1);

                g.drawImage(cacheImage, cacheWidth - scrollC0 + x,

                        cacheHeight - scrollR0 + y, 0);
            }
            // Restores the view clip after the piece draws narrowed it.
            g.setClip(x, y, (int) viewWidth, (int) viewHeight);

        }
    }


    /**
     * Draws what goes over sprites: decorations for layout 1, foreground B tiles for layout 0.
     * Adding the shake offset gives the same shift paint applies.
     */
    public void paintSprites(Graphics g, int x, int y) {
        if (layoutType == 1) {
            for (int i = 0; i < decorImageIndex.length; i++) {
                Image img = tileImages[layerOf(decorImageIndex[i])];

                int imgW = img.getWidth();

                int imgH = img.getHeight();

                // Decorations outside the view are skipped; the high nibble picks the image.
                if (!GameUtil.rectsOverlap(viewX, viewY, viewWidth, viewHeight,

                        decorX[i], decorY[i], imgW, imgH)) {
                    continue;
                }

                GameUtil.drawImageTransformed(g, img, (x
                                                        + (decorX[i] - viewX)
                                                        + shakeOffsetX),

                                    (y + (decorY[i] - viewY) + shakeOffsetY),

                                    lowNibble(decorImageIndex[i]));

            }
            return;
        }

        // Layout 0 draws over sprites only the B tiles that have bit 7 set.
        paintLayer(g, x, y, true);

    }

    public void paintLayer(Graphics g, int x, int y,

                           boolean foreground) {


        // Visible cell range derived from the view; the starts are clamped at 0 and the exclusive
        // ends at the grid size.
        short startX = tileXOf(viewX);

        short startY = tileYOf(viewY);

        if (startX < 0) {
            startX = 0;
        }

        if (startY < 0) {
            startY = 0;
        }

        int endX = Math.min(columns, tileXOf((short) (viewX + viewWidth)) + 1);

        int endY = Math.min(rows, tileYOf((short) (viewY + viewHeight)) + 1);

        for (int i = startX; i < endX; i++) {
            for (int j = startY; j < endY; j++) {
                if (i < 0 || j < 0 || i >= columns || j >= rows) {
                    continue;
                }
                // Screen position of the cell, shifted by the shake just as paint shifts the
                // cached image.
                int tileIdx = i * tileWidth - viewX + shakeOffsetX + x;

                int tileIdy = j * tileHeight - viewY + shakeOffsetY + y;
                // The foreground pass draws only B tiles with bit 7 set and the background pass
                // only those with it clear, so each B tile is drawn in exactly one pass; A tiles
                // are always background.
                if (foreground) {
                    int tileId2 = (cellTileB[i][j]&0xff) - 1;
                    if (tileId2 >= 0 && hasFlag(cellFlags[i][j], (byte) 1)) {
                        GameUtil.drawTile(g,
                                tileImages[(cellImageIds[i][j]&0xff) >> 4],
                                tileId2, tileWidth, tileHeight,
                                flagBits(cellFlags[i][j], (byte) 1),
                                tileIdx, tileIdy);
                    }
                } else {
                    int tileId1 = (cellTileA[i][j]&0xff) - 1;
                    if (tileId1 >= 0) {
                        GameUtil.drawTile(g, tileImages[cellImageIds[i][j] & 0xf],
                                tileId1, tileWidth, tileHeight,
                                flagBits(cellFlags[i][j], (byte) 0),
                                tileIdx, tileIdy);
                    }
                    int tileId2 = (cellTileB[i][j]&0xff) - 1;
                    if (tileId2 >= 0 && !hasFlag(cellFlags[i][j], (byte) 1)) {
                        GameUtil.drawTile(g,
                                tileImages[(cellImageIds[i][j]&0xff)>>4],
                                tileId2, tileWidth, tileHeight,
                                flagBits(cellFlags[i][j], (byte) 1),
                                tileIdx, tileIdy);
                    }
                }
            }
        }
    }


    /**
     * Ranges are inclusive and may lie outside the map; each slot is cleared to the background
     * before the bounds check, so off-map slots stay plain.
     */
    public void refreshCache(int startC, int startR, int endC, int endR) {

        cacheGraphics.setColor(backgroundColor);

        for (int i = startC; i <= endC; i++) {

            int tileX = (i % cacheCols) * tileWidth;

            for (int j = startR; j <= endR; j++) {
                int tileY = (j % cacheRows) * tileHeight;
                // Clipping to one slot keeps a tile from spilling into neighbouring slots, which
                // hold unrelated map cells after wrapping.
                cacheGraphics.setClip(tileX, tileY, tileWidth, tileHeight);
                cacheGraphics.fillRect(tileX, tileY, tileWidth, tileHeight);
                if (i < 0 || i >= columns || j < 0 || j >= rows) continue;
                 int tileId1 = (cellTileA[i][j]&0xff) - 1;
              	 if (tileId1 >= 0) {
                    GameUtil.drawTile(cacheGraphics,
                            tileImages[cellImageIds[i][j] & 0xf],
                            tileId1, tileWidth, tileHeight,
                            flagBits(cellFlags[i][j], (byte) 0),
                            tileX, tileY);
                 }
                 
                 int tileId2 = (cellTileB[i][j]&0xff) - 1;
                 // B tiles with bit 7 stay out of the cache because paintSprites draws them over
                 // sprites.
                 if (tileId2 >= 0 && !hasFlag(cellFlags[i][j], (byte) 1)) {
                    GameUtil.drawTile(cacheGraphics,
                            tileImages[(cellImageIds[i][j]&0xff)>>4],
                            tileId2, tileWidth, tileHeight,
                            flagBits(cellFlags[i][j], (byte) 1),
                            tileX, tileY);
                 }
             }
        }
    }

    // flag 0 tests bit 3, any other flag tests bit 7
    private boolean hasFlag(byte panel, byte flag) {
        // The byte is read unsigned, so bit 7 of a negative value counts. Example: 0x88 sets both
        // flags.
        if (flag == 0) {
            int shifted = (panel&0xFF) >> 3;

            if ((shifted & 1) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            int shifted = (panel&0xFF) >> 7;

            if ((shifted & 1) == 1) {
                return true;

            } else {
                return false;
            }
        }
    }


	// flag 0 reads bits 0-2, any other flag reads bits 4-6
	private int flagBits(byte panel, byte flag){
		// Example: 0x5B gives 3 for flag 0 and 5 for any other flag.
		if(flag == 0){
			return (panel & 0x7);
		}else {
			return ((panel&0xFF)>>4) & 0x7;
		}
	}
	

    /**
     * Takes cell coordinates, not pixels, and is true when bit 3 is clear; the indices are not
     * range-checked.
     */
    public boolean isWalkable(int tileX, int tileY) {
        return !hasFlag(cellFlags[tileX][tileY], (byte) 0);
    }

}
