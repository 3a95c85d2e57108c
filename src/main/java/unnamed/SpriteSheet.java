/*
 * Sprite sheet parsed from a packed binary resource: rectangles cut from source images in groups,
 * frames that place those rectangles with a transform and offset, and sequences that list frame
 * ids. loadFromResource reads and unpacks the bytes, fromBytes wraps them in a stream, and
 * readFrom parses every table, then loads one image per path so that group i draws from images[i].
 * drawFrame draws each piece of one frame through GameUtil.drawRegionRotated. releaseImages drops
 * the images, so drawing stops until GameUtil.loadSprite reloads them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
  //所用图片
  public Image[] images;
  //图片组的长度
  public int groupCount;
  /**
   * 精灵组控制块数据，每个精灵组可以有多个控制块来控制
   * |精灵组1控制块数量 | 精灵组2控制块数量 |...|精灵组n控制块数量|
   */
  public  int[] groupSizes;
  //帧控制块
  public  Rect[][] groupRects;
  public int frameCount;
  public SlotTable[] frames;
  public int width;
  public int height;
  public int sequenceTotal;
  public Sequence[] sequences;
  private boolean mirrored;

  public SpriteSheet()
  {
  }
  
  /**
   * 返回图片序列总数
   * @return
   */
  public int getSequenceCount() {
	    return this.sequenceTotal;
  }

  /**
   * 根据字节流创建出精灵
   * @param sprBytes 一个精灵图片字节流 
   * @return 返回精灵对象
   */
  public static SpriteSheet fromBytes(byte[] sprBytes, String[] imagePath)
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(sprBytes);
    SpriteSheet spr = null;
    if (bais != null) {
      // Receives null if parsing failed.
      spr = readFrom(bais,imagePath);
      try
      {
        bais.close();
        bais = null;
      } catch (IOException e) {
        e.printStackTrace();
      } 
    } 

    return spr;
  }

  private static SpriteSheet readFrom(InputStream in,
      String[] imagePath)
  {
    SpriteSheet sprite = new SpriteSheet();
    try {
      DataInputStream inp = new DataInputStream(in);
      // The group count is a signed byte and each group's size a short; each rectangle is two
      // shorts for position plus two unsigned bytes for size, so a rectangle is at most 255 pixels
      // each way.
      sprite.groupCount = inp.readByte();
      sprite.groupSizes = new int[sprite.groupCount];
      sprite.groupRects = new Rect[sprite.groupCount][];
      //循环读取输入流的内容，字节转换成整数读回
      for (int i = 0; i <sprite.groupCount; i++) {
        sprite.groupSizes[i] = inp.readShort();
      sprite.groupRects[i] = new Rect[sprite.groupSizes[i]];
      for (int j = 0; j < sprite.groupSizes[i]; j++) {
        sprite.groupRects[i][j] = new Rect();
        sprite.groupRects[i][j].x = inp.readShort();
        sprite.groupRects[i][j].y = inp.readShort();
        sprite.groupRects[i][j].width = (inp.readByte() & 0xFF);
        sprite.groupRects[i][j].height = (inp.readByte() & 0xFF);
        }
      }

      sprite.frameCount = inp.readShort();
      sprite.frames = new SlotTable[sprite.frameCount];
      int ctrlSize = 0;
      for (int slotNum = 0; slotNum <sprite.frameCount; slotNum++) {
        // Each frame starts with an unsigned byte piece count; each piece then has an unsigned
        // group id, a short rect id, an unsigned transform and two short offsets.
        ctrlSize = inp.readByte() & 0xFF;
      sprite.frames[slotNum] = new SlotTable(ctrlSize);
      SlotTable slot = sprite.frames[slotNum];
      for (int s = 0; s < slot.size; s++) {
        slot.groupIds[s] = inp.readByte() & 0xFF;
        slot.rectIds[s] = inp.readShort();
        slot.transforms[s] = inp.readByte() & 0xFF;
        slot.xOffsets[s] = inp.readShort();
        slot.yOffsets[s] = inp.readShort();
        }
      // listA is read only when the flag is set, while listB and listC are always present, as four
      // shorts each.
      slot.dirty = inp.readBoolean();
      if (slot.dirty) {
      slot.listA.x = inp.readShort();
      slot.listA.y = inp.readShort();
      slot.listA.width = inp.readShort();
      slot.listA.height = inp.readShort();
      }
      slot.listB.x = inp.readShort();
      slot.listB.y = inp.readShort();
      slot.listB.width = inp.readShort();
      slot.listB.height = inp.readShort();

      slot.listC.x = inp.readShort();
      slot.listC.y = inp.readShort();
      slot.listC.width = inp.readShort();
      slot.listC.height = inp.readShort();
        }

      // Sheet width and height are unsigned bytes, followed by a short sequence count.
      sprite.width = (inp.readByte()&0xFF);
      sprite.height = (inp.readByte()&0xFF);
      sprite.sequenceTotal = inp.readShort();
      sprite.sequences = new Sequence[sprite.sequenceTotal];
      for (int seqId = 0; seqId < sprite.sequenceTotal; seqId++) {
        // Each sequence has an unsigned byte length, then per entry a short frame id followed by
        // two more shorts, then a boolean flag.
        ctrlSize = inp.readByte() & 0xFF;
      sprite.sequences[seqId] = new Sequence(ctrlSize);
      Sequence sq = sprite.sequences[seqId];
      for (int k = 0; k < sq.size; k++) {
      sq.frameIds[k] = inp.readShort();
      // 偏移数据读出后不保存
      inp.readShort();
      inp.readShort();
        }
      sq.dirty = inp.readBoolean();
        }
      inp.close();
      inp = null;
    } catch (Exception e) {
      // Any read error, including a truncated stream, abandons the sheet and returns null before
      // any image is loaded.
      e.printStackTrace();
      return null;
    }
    
    sprite.images = new Image[imagePath.length];
    //增加当前读入的图片状态以对图片分别进行加载
    for (int i = 0; i < imagePath.length; i++) {
      // The switch is on the constant 1, so each path loads as type 4 through GameUtil.loadImage.
      switch (1) {
      case 1:
        sprite.images[i] = GameUtil.loadImage(imagePath[i], (byte)4);
        break;
      case 2:
        sprite.images[i] = GameUtil.loadImage(imagePath[i], (byte)3);
      }
    }

    return sprite;
  }

  public static SpriteSheet loadFromResource(String filename, String[] imagePath)
  {
    try {
      // The resource is read whole, expanded by Unpacker.unpack and then parsed; a failure is
      // logged with the file name and yields null.
      byte[] gzipData = GameUtil.readAllBytes(new GameUtil().getClass().getResourceAsStream(filename));
      byte[] unziped = Unpacker.unpack(gzipData);
      return fromBytes(unziped, imagePath);
    } catch (Exception e) {
      System.out.println("资源错误   " + filename);
      e.printStackTrace();
    } 
    return null;
  }
  
  /**
   * 绘制某一帧
   * @param g Graphics对象
   * @param seqID 帧序号
   * @param x　帧x坐标
   * @param y　帧ｙ坐标
   */
  public void drawFrame(Graphics g, int seqID, int x,  int y)
  {
    // seqID indexes frames directly; images is checked for null so that a sheet after
    // releaseImages draws nothing.
    SlotTable slots = this.frames[seqID];
    if ((slots == null) ||  (this.images == null)) {
      return;
    }

    for (int f = 0; f < slots.size; f++) {
      int groupId = slots.groupIds[f];
      int rectId = slots.rectIds[f];
      // Pieces whose rect id is past the size of their group are skipped.
      if (rectId >= this.groupSizes[groupId])
      {
        continue;
      }

      Rect rect = this.groupRects[groupId][rectId];
      int srcX = rect.x;
      int srcY = rect.y;
      int width = rect.width;
      int height = rect.height;
      int trans = slots.transforms[f];
      int destXOffset = slots.xOffsets[f];
      int destYOffset = slots.yOffsets[f];
      if (this.mirrored) {
        // Mirroring reflects the piece about x: an offset of 4 with width 10 becomes -14, so the
        // piece covers x-14 to x-4 instead of x+4 to x+14.
        destXOffset = -(destXOffset + width);
      }
      // The group id also picks the image, and a missing image skips only that piece.
      if (this.  images[groupId] != null)
      {
    		  GameUtil.drawRegionRotated(g, this.  images[groupId], srcX, srcY, width, height, 
       	    		  trans, x + destXOffset, y + destYOffset);
      }
    }
  }
  /**
   * 释放图片资源
   */
  public void releaseImages()
  {
    // Frame data is kept, so GameUtil.loadSprite can reload just the images on its next cache hit.
    this.images = null;
  }
}
