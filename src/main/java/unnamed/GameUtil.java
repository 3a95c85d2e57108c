/*
 * Static helpers for MIDP drawing, text handling, random numbers and resource loading. Some state
 * lives in static fields and is shared by every caller: the random generator, the bobbing phase
 * and the draw anchor. Most image drawing goes through drawRegionRotated, which clips to the
 * destination rectangle, draws, then applies ClipState's stored clip. Loading runs from loadSprite
 * to SpriteSheet.loadFromResource, which fetches each sheet image through loadImage. loadImage
 * picks a path and decoder by type code and uses ResourceConfig.cache, and loadEncodedImage
 * rebuilds an image by wrapping a stored payload between the fixed pngHeader and pngTrailer bytes.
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

public class GameUtil
{
  // PNG压缩时的PNG头
  public static final byte pngHeader[] = { 
      (byte)0x89, 0x50, 0x4E, 0x47, 13, 10, 26, 10, 0, 0, 0, 13, 0x49, 0x48, 0x44, 0x52
  }; 
  public static final byte pngTrailer[] = { 
     0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82
  };
  public static int counter = 0;
  ////////对齐方式////////
  // 左上
  public static int anchor = Graphics.TOP | Graphics.LEFT;

  /**
   * Seeded from the clock, so random sequences differ from run to run.
   */
  public static Random random = new Random(System.currentTimeMillis());
  public static int tick;
  public static int cellSize = 20;

  public static void init()
  {
      
  }

  static
  {
    init();
  }

  /**
   * Bobbing phase shared by every drawBobbing call; each call advances it once, whichever image is
   * drawn.
   */
  static int radian = 0; // 运动弧度

  /**
   * 带晃动的图片
   * @param g
   * @param img
   * @param x
   * @param y
   */
  public static void drawBobbing(Graphics g, Image img, int x, int y)
  {
	  // The phase cycles 1, 2, 3, 0: starting from 0 the increment gives 1, and reaching 4 resets
	  // it to 0.
	  radian++;
	  if(radian >3)
		  radian = 0;
	  // The upper half is drawn at (x, y) and the lower half at y - h/2 plus 0, 2, 4 or 6 pixels,
	  // so only the lower half moves; for a 20-pixel-high image at phase 3 it lands at y - 4.
	  GameUtil.drawRegionRotated(g, img, 0, 0, img.getWidth(), img.getHeight()/ 2, 0, x,y);
      GameUtil.drawRegionRotated(g, img, 0, img.getHeight()/ 2, img.getWidth(), (img.getHeight()/ 2), 0, x,
              y - (img.getHeight()/ 2) + (radian * 2));
  }
  
  
  
  
  /**
   * 文字折行
   * @param strArray 字符串数组
   * @param width 指定字符串宽度
   * @return 折行后的字符串数组
   */
  public static String[] wrapText(String[] strArray, int width, Font font)
  {
    // Each input string is cut at the index findBreakIndex returns until the rest fits, and that
    // rest becomes the last line; the caller's array is overwritten with these remainders.
    Vector rawTextVector = new Vector();
    int cutIndex;
    for (int i = 0; i < strArray.length; i++)
    {
      for (;;)
      {
        if ((cutIndex = findBreakIndex(strArray[i], font, width)) == 0)
          break;
        rawTextVector.addElement(strArray[i].substring(0, cutIndex));
        strArray[i] = strArray[i].substring(cutIndex, strArray[i].length());
      }
      rawTextVector.addElement(strArray[i]);
    }
    String[] rtnStr = new String[rawTextVector.size()];
    for (int i = 0; i < rawTextVector.size(); i++)
      rtnStr[i] = rawTextVector.elementAt(i).toString();
    return rtnStr;
  }
  /**
   * 文字分段
   * @param text 
   * @param width
   * @param font
   * @return
   */
  private static int findBreakIndex(String text, Font font, int width)
  {
    // Returns 0 when the whole text fits, which ends the caller's loop; otherwise it returns the
    // index of the first character that overflows, so the line keeps every character before it.
    // With 10-pixel characters and width 25, the third character reaches 30, giving index 2 and a
    // two-character line.
    int cutIndex = 0;
    int lineWidth = 0;
    for (int i = 0; i < text.length(); i++)
    {
      lineWidth += font.charWidth(text.charAt(i));
      // If the first character alone is wider than width, cutIndex is still 0 and 1 is returned,
      // so each cut takes at least one character and wrapping keeps moving forward.
      if (lineWidth > width)
        return cutIndex + 1;
      cutIndex = i;
    }
    return 0;
  }

  /**
   * 绘制旋转部分
   * @param g graphics对象
   * @param img 图片
   * @param srcX 起始x
   * @param srcY 起始y 
   * @param w  宽度
   * @param h 高度
   * @param trans 变换方式（小于4时宽高不互换）
   * @param x x坐标
   * @param y y坐标
   */
  public static void drawRegionRotated(Graphics g, Image img, int srcX, int srcY, int w, int h, int trans, int x, int y)
  {
    // MIDP transform codes 4 to 7 swap width and height on screen, so the clip uses h by w for
    // them.
    if (trans < 4)
      // 宽高不互换
    {
    // The clip is replaced here; after the draw it is set to ClipState's stored rectangle,
    // not back to the caller's clip.
    g.setClip(x, y, w, h);
    } else {
      // 宽高互换
    g.setClip(x, y, h, w);
    }
    // A failing draw is printed and swallowed, so the clip reset below still runs.
    try
    { 
      g.drawRegion(img, srcX, srcY, w, h, trans, x, y, GameUtil.anchor);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    ClipState.applyClip(g);
  }

  /**
   * 绘制图块
   * @param g
   * @param tileSet
   * @param tile
   * @param wid
   * @param hight
   * @param type
   * @param x
   * @param y
   */
  public static void drawTile(Graphics g, Image tileSet, int tile, int wid, int hight, int type, int x, int y)
  {
	  // Tiles are numbered row by row: an 80-pixel-wide set of 16-pixel tiles has 5 per row, so
	  // tile 7 is column 2, row 1, read from (32, hight).
	  int tilelinenum = tileSet.getWidth() / wid;
	  GameUtil.drawRegionRotated(g, tileSet,(tile % tilelinenum) * wid,(tile / tilelinenum) * hight,wid, hight, type, x, y);
  }
  
  
  
  

  /**
   * 旋转图像
   * @param g  Graphics对象
   * @param img 图像
   * @param x x坐标
   * @param y y坐标
   * @param type 旋转方式
   */
  public static void drawImageTransformed(Graphics g, Image img, int x, int y, int type)
  {
    // Type 0 draws the whole image directly without touching the clip; any other transform goes
    // through the clipped region path.
    if (type == 0)
    {
      g.drawImage(img, x, y, GameUtil.anchor);
    }else {
      GameUtil.drawRegionRotated(g, img, 0, 0, img.getWidth(), img.getHeight(), type, x, y);
    }
  }

  /**
   * 随机生成在[a,b)上的数
   * @param a
   * @param b
   * @return
   */
  public static int randomInRange(int a, int b)
  {
    // Returns -1 for an empty or reversed range; otherwise a plus a remainder of b - a, so a = 3
    // and b = 7 gives 3 to 6.
    if (b <= a)
    {
      return -1;
    }
    return a + Math.abs(random.nextInt()) % (b-a);
  }
  
  /**
   * @param n 随机数限定的上限
   * modifier为true时生成一个[0, n)的随机数
   * @return 生成的随机数的值
   */
  public static int randomIndex(int n, boolean modifier)
  {
	  // n = 0 returns 0, so the remainder below never divides by zero.
	  if(n == 0) return 0;
	  // With modifier true the unsigned shift clears the sign bit, so the result lies in [0, n);
	  // with false the raw int can be negative, and then so can the result.
	  return (random.nextInt() >>> (modifier?1 : 0)) % n;
  }
  
  
    
  /**
   * 字符串拆分
   * @param original 待拆分的字符串
   * @param separator 用于拆分的分隔符
   * @return 字符串拆分后的单个字符串的数组
   */
  public static String[] split(String original, char separator)
  {
    // Every separator makes a cut, so empty pieces are kept: "1,,2" split on ',' gives "1", "",
    // "2"; a trailing separator adds a final empty string, and text without the separator comes
    // back as one element.
    int start = 0;
    int index = 0;
    Vector nodes = new Vector();
    index = original.indexOf(separator, start);
    while (index != -1)
    {
      nodes.addElement(original.substring(start, index));
      start = index + 1;
      index = original.indexOf(separator, start);
    }
    nodes.addElement(original.substring(start));
    String[] result = new String[nodes.size()];
    nodes.copyInto(result);
    nodes = null;
    return result;
  }
  
  /**
   * 拆分一个用分割符分割的整数串到一个整数数组对象
   * @param value 用分隔符分隔的数字号码
   * @param separator 分隔符
   * @return 整数数组
   */
  public static int[] splitToInts(String value, char separator)
  {
    // An empty string gives null rather than an empty array; any piece that is not a valid int,
    // including an empty piece from doubled separators, throws NumberFormatException.
    if (value.length() > 0)
    {
      String[] values = split(value, separator);
      int[] rv = new int[values.length];
      for (int i = 0; i < rv.length; i++)
      {
        rv[i] = Integer.parseInt(values[i]);
      }
      return rv;
    }
    return null;
  }
  
  /**
   * 拆分字符串，将其拆分到短整数数组
   * @param value 用分隔符分隔的短整数字符串
   * @param separator 分隔符
   * @return 短整数数组
   */
  public static short[] splitToShorts(String value, char separator)
  {
    // Follows the same rules as splitToInts, but parses each piece as a short, so values outside
    // the short range throw.
    if (value.length() > 0)
    {
      String[] values = split(value, separator);
      short[] rv = new short[values.length];
      for (int i = 0; i < rv.length; i++)
      {
        rv[i] = Short.parseShort(values[i]);
      }
      return rv;
    }
    return null;
  }
  
  /**
   * 拆分字符串，将其拆分到字节整数
   * @param value 用分隔符分隔的字节字符串
   * @param separator 分隔符
   * @return 字节数组
   */
  public static byte[] splitToBytes(String value, char separator)
  {
    // Follows the same rules with byte parsing, so each piece must lie between -128 and 127.
    if (value.length() > 0)
    {
      String[] values = split(value, separator);
      byte[] rv = new byte[values.length];
      for (int i = 0; i < rv.length; i++)
      {
        rv[i] = Byte.parseByte(values[i]);
      }
      return rv;
    }
    return null;
  }
  
  /**
   * 绘制带边框的字符串
   * @param g Graphics对象
   * @param str 待绘制的字符串
   * @param x 字符串所在位置的x坐标
   * @param y 字符串所在位置的y坐标
   * @param color 字符串颜色
   * @param borderColor 边框颜色
   * @param borderStyle 边框线型
   */
  public static void drawOutlinedString(Graphics g, String str, int x, int y,
      int color, int borderColor, byte borderStyle)
  {
    // A negative borderColor skips the border. Style 1 draws the text four times, one pixel up,
    // down, left and right, for an outline; style 2 draws it once at (+1, +1) for a shadow; any
    // other style draws no border.
    if (borderColor >= 0)
    {
      g.setColor(borderColor);
      if (borderStyle == 1)
      {
        g.drawString(str, x, y - 1, GameUtil.anchor);     //正上方
        g.drawString(str, x, y + 1, GameUtil.anchor);     //正下方
        g.drawString(str, x - 1, y, GameUtil.anchor);    //正左方
        g.drawString(str, x + 1, y, GameUtil.anchor);    //正右方
      } else if (borderStyle == 2)
      {
        g.drawString(str, x + 1, y + 1, GameUtil.anchor);
      }
    }
    // The main text is drawn last so it sits on top of the border copies.
    g.setColor(color);
    g.drawString(str, x, y, GameUtil.anchor);
  }

  /**
   * 绘制带颜色的字符串
   * @param g Graphics对象
   * @param str 待绘制的字符串
   * @param x 字符串所在位置的x坐标
   * @param y 字符串所在位置的y坐标
   * @param color 字符串颜色
   * @param anchor 锚点位置
   */
  public static void drawColoredString(Graphics g, String str, int x, int y, int color, int anchor)
  {
    g.setColor(color);
    g.drawString(str, x, y, anchor);
  }
  
  /**
   * 绘制图片字符串
   * @param g Graphics对象
   * @param fontImg 字体图片
   * @param str 待绘制的字符串
   * @param x 字符串所在位置的x坐标
   * @param y 字符串所在位置的y坐标
   * @param width 字符宽度
   * @param spacing 字符间距
   */
  public static void drawSpacedImageText(Graphics g, Image fontImg, String str, int x, int y, int width, int spacing)
  {
    int n;
    int drawX = 0;
    int drawY = 0;
    int width_spacing;
    width_spacing = width + spacing;
    for (int f = 0; f < str.length(); f++)
    {
      // For a one-character string, String.hashCode equals that character's code, so n is the
      // character code.
      n = str.substring(f, f + 1).hashCode();
      drawX = f * width_spacing + x;
      drawY = y;
      // Glyph n is taken from column n-47. Characters are placed at width + spacing steps.
      GameUtil.drawRegionRotated(g, fontImg, (n - 47) * width, 0, width,
          fontImg.getHeight(), 0, drawX, drawY);
    }
  }
  /**
   * 绘制图片字符串
   * @param g Graphics对象
   * @param fontImg 字体图片
   * @param str 待绘制的字符串
   * @param x 字符串所在位置的x坐标
   * @param y 字符串所在位置的y坐标
   */
  public static void drawImageText(Graphics g, Image fontImg, String str, int x , int y)
  {
    int indexOfImg = 0;
    final int fontConst = 48;
    // The font image is split into 16 equal columns, and the column chosen for each character
    // times width gives the source x.
    final int width = fontImg.getWidth() / 16;
    for (int f = 0; f < str.length(); f++)
    {
      final int strChar = str.substring(f, f + 1).hashCode();
      // Codes up to 48 go through the switch to columns 9 to 15; codes above 48 map to code - 49,
      // so code 50 reads column 1.
      if (strChar <= fontConst)
      {
        switch (strChar)
        {
          case 35:
          {
            indexOfImg = 10;
          }  
          break;
          case 37:
          {
            indexOfImg = 13;
          } 
          break;
          case 42:
          {
            indexOfImg = 11;
          } 
          break;
          case 43:
          {
            indexOfImg = 15;
          } 
          break;
          case 45:
          {
            indexOfImg = 12;
          } 
          break;
          case 47:
          {
            indexOfImg = 14;
          } 
          break;
          case 48:
          {
            indexOfImg = 9;
          } 
          break;
        }
      } else {
        indexOfImg = strChar - 49;
      }
      // Characters are placed edge to edge at width-pixel steps, with no spacing.
      GameUtil.drawRegionRotated(g, fontImg, indexOfImg * width, 0, width, 
          fontImg.getHeight(), 0, x + f * width, y);
    }
  }
  
  /**
   * 重置
   */
  public static void reset()
  {
    
  }
  /**
   * 判断两个矩形是否有交集
   * @param p1
   * @param q1
   * @param r1
   * @param p2
   * @param q2
   * @param r2
   * @return
   */
  public static boolean intersects(int p1, int q1, Rect r1, int p2, int q2, Rect r2)
  {
    // Each Rect is treated as a box offset from its owner's position, so the test runs on (p +
    // r.x, q + r.y).
    return rectsOverlap(p1 + r1.x, q1 + r1.y, r1.width, r1.height, p2 + r2.x, q2 + r2.y, r2.width, r2.height);
  }
  /**
   * 判断两个矩形是否重叠
   * @param x1,y1 矩形1的左上角的坐标
   * @param width1, height1 矩形1的宽度和高度
   * @param x2,y2 矩形2的左上角的坐标
   * @param width2, height2 矩形2的宽度和高度
   * @return 若两个矩形有交接则返回true，否则返回false
   */
  public static boolean rectsOverlap(int x1, int y1, int width1, int height1,
      int x2, int y2, int width2, int height2)
  {
    // Edges are compared with >= and <=, so rectangles that only touch count as overlapping: x1 =
    // 0, width1 = 10 and x2 = 10 passes the horizontal test.
    return ((y2 + height2) >= y1 && y2 <= (y1 + height1) && (x2 + width2) >= x1 && x2 <= (x1 + width1));
  }

  /**
   * 从输入流中将数据全部读取
   * @param is 输入流
   * @return 从输入流中读取的数据
   * @throws IOException
   */
  public static byte[] readAllBytes(InputStream is)
      throws IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    int cnt = 0;
    // Copies in 64-byte chunks until read reports the end of the stream.
    byte[] buf = new byte[64];
    while((cnt = is.read(buf)) != -1)
    {
      os.write(buf, 0, cnt);
    }
    byte[] bytesRead = os.toByteArray();
    // Closes the caller's input stream as well as the buffer.
    os.close();
    is.close();
    return bytesRead;
  }
  
  /**
   * 根据一个精灵图片的一个文件名组装成精灵对象
   * @param spriteFile 精灵文件名
   * @param imagePath 精灵图片全路径列表
   * @return 返回的精灵对象
   */
  public static SpriteSheet loadSprite(String spriteFile, String[] imagePath)
  {
    SpriteSheet sprite;
    // A cached sheet keeps its parsed frame data, so only its images are reloaded, and only after
    // releaseImages has cleared them.
    if (ResourceConfig.cache.containsKey(spriteFile))
    {
      sprite = (SpriteSheet)ResourceConfig.cache.get(spriteFile);
      if (sprite.images == null)
      {
        sprite.images = new Image[imagePath.length];
        for (int i = 0; i < imagePath.length; i++)
        {
          // The switch is on the constant 1, so every image here loads as type 4.
          switch (1)
          {
          case 1:
            sprite.images[i] = loadImage(imagePath[i], (byte)4);
            break;
          case 2:
            sprite.images[i] = loadImage(imagePath[i], (byte)5);
            break;
          }
        }
      }
    }else {
      // A sheet not yet cached is parsed and stored under its file name.
      sprite = SpriteSheet.loadFromResource(spriteFile, imagePath);
      ResourceConfig.cache.put(spriteFile, sprite);
    }
    return sprite;
  }
  
  /**
   * 根据指定的文件名加载相应的图片资源
   * @param img 图片文件的文件名
   * @param imgType 图片文件的类型
   * @return 图片对象文件
   */
  public static Image loadImage(String img, byte imgType)
  { 
    Image im = null;
    String imgPath =  null;
    try {
      // Types 0, 3 and 5 use ResourceConfig.pFileExt and type 4 uses ResourceConfig.pngExt; the
      // full path also serves as the cache key.
      switch (imgType)
      {
      case 0:
      case 3:
      case 5:
        imgPath = ResourceConfig.pngPath + img + ResourceConfig.pFileExt;
        break;
      case 4:
        imgPath = ResourceConfig.pngPath + img + ResourceConfig.pngExt;
        break;
      }
      // A key present with a null value is treated as a slot to fill, so the image is loaded and
      // stored under it.
      if (ResourceConfig.cache.containsKey(imgPath))
      {
        im = (Image)ResourceConfig.cache.get(imgPath);
        if (im == null)
        {
          im = loadImageByType(imgPath, imgType);
          ResourceConfig.cache.put(imgPath, im);
        } 
      }else {
        im = loadImageByType(imgPath, imgType);
        // On a miss only type 3 images are stored; other types are loaded again on every call.
        if (imgType == 3)
        {
          ResourceConfig.cache.put(imgPath, im);
        }
      }
      return im;
    } catch (Exception e)
    {
      // A failure is logged with the path, and a 2x2 blank image is returned in place of an
      // exception.
      System.out.println("错误  imgPath  " + imgPath);
      e.printStackTrace();
      return Image.createImage(2, 2);
    }
  }
  /**
   * 通过指定的PNG文件来加载图像数据
   * @param imgPath 文件名
   * @return
   */
  private static Image loadImageByType(String imgPath, byte type) throws IOException
  {
    // Types 0, 3 and 5 are read as encoded data, type 4 is a plain resource decoded by
    // Image.createImage, and any other type gives null.
    switch (type)
    {
    case 0:
    case 3:
    case 5:
      return loadEncodedImage(imgPath);
    case 4:
      return Image.createImage(imgPath);
    }
    return null;
  }
  /**
   * 通过指定的PNG文件来加载图像数据
   * @param imgPath 文件名
   * @return
   */
  public static Image loadEncodedImage(String imgPath) throws IOException
  {
    try
    {
      Object obj = null;
      InputStream in = "".getClass().getResourceAsStream(imgPath);
      byte[] pngLen = new byte[4];
      // The first four bytes hold the payload length, big-endian.
      in.read(pngLen);
      int imgFileSize = ((pngLen[0] & 0xFF) << 24) + 
      ((pngLen[1] & 0xFF) << 16) +
      ((pngLen[2] & 0xFF) << 8) +
      (pngLen[3] & 0xFF);
      // The buffer holds the 16 header bytes, then the payload, then the 12 trailer bytes; header
      // and trailer are copied in before the payload is read.
      byte[] encodedImageBytes = new byte[pngHeader.length + imgFileSize + pngTrailer.length];
      System.arraycopy(pngHeader, 0, encodedImageBytes, 0, pngHeader.length);
      System.arraycopy(pngTrailer, 0, encodedImageBytes, encodedImageBytes.length - pngTrailer.length, pngTrailer.length);
      // The payload is stored in reverse blocks: the stream's first rem bytes fill the last rem
      // payload slots, then each 100-byte block fills the block before it. For 250 bytes, rem is
      // 50 and rdIdx starts at 266, so the reads fill 216-265, then 116-215, then 16-115.
      int readTimes = imgFileSize/100;
      int rem = imgFileSize % 100;
      int rdIdx = pngHeader.length + imgFileSize;
      if (rem != 0)
      {
        rdIdx -= rem;
        in.read(encodedImageBytes, rdIdx, rem);
      }
      for (int f = readTimes - 1; f >= 0; f--)
      {
        rdIdx -= 100;
        in.read(encodedImageBytes, rdIdx, 100);
      }
      in.close();
      in = null;
      // The rebuilt bytes are decoded as a whole image.
      return Image.createImage(encodedImageBytes, 0, encodedImageBytes.length);
    } finally {}
  }
  
  
  /**
   * 背景图片绘制
   */
  public static void drawTileGrid(Graphics g, Image img, int x, int y,
		  int fillWidth, int fillHeight)
  {
	  if(img == null) return;
	  int imgWidth = img.getWidth(),  imgHeight = img.getHeight();
	  // The fill area is split into whole tiles plus remainders: a 32x32 image over 100x70 gives 3
	  // columns, a 4-pixel last column, 2 rows and a 6-pixel last row.
	  int tileColCount = fillWidth / imgWidth;
	  int lastColWidth = fillWidth % imgWidth;
	  int tileRowCount = fillHeight / imgHeight;
	  int lastRowHeight = fillHeight % imgHeight;
	  for(int i = 0; i < tileColCount; i++)
	  {
		  for(int j = 0; j < tileRowCount; j++)
		  {
			  // MIDP treats anchor 0 as top-left.
			  g.drawImage(img, x + i * imgWidth , y + j * imgHeight, 0);
		  }
		  // Each full column ends with a strip lastRowHeight high, taken from the top of the
		  // image.
		  g.drawRegion(img, 0, 0, imgWidth, lastRowHeight, 0,
				  x + i * imgWidth, y + tileRowCount * imgHeight, 0);
	  }
	  for(int i = 0; i < tileRowCount; i++)
	  {
		  // Each full row ends with a strip lastColWidth wide, taken from the left of the image.
		  g.drawRegion(img, 0, 0, lastColWidth, imgHeight, 0,
				  x + tileColCount * imgWidth, y + i * imgHeight, 0);
	  }
	  // The bottom-right piece is drawn only when both remainders are non-zero.
	  if(lastRowHeight == 0 || lastColWidth == 0)
		  return;
	  g.drawRegion(img, 0, 0, lastColWidth, lastRowHeight, 0,
			  x + tileColCount * imgWidth, y + tileRowCount * imgHeight, 0);
	 
  }
  
  /**
   * 绘制带边框的面板 
   */
  public static void drawBorderedPanel(Graphics g, Image borderBackImg, Image boderCornerImg, 
		  int x, int y, int width,int height)
  {
	  // Corners snap to multiples of 16: with width 100, tileColCount is 6, so the right corners
	  // end at x + 96, not x + 100.
	  int tileColCount = width / 16;
	  int tileRowCount = height / 16;
	  GameUtil.drawNinePatch(g, borderBackImg, x, y, width, height);
	  if(boderCornerImg != null)
	  {
		  // One corner image serves all four corners: MIDP transform 2 mirrors it for the
		  // top-left, 0 leaves it unchanged for the top-right, 3 rotates it 180 degrees for the
		  // bottom-left, and 1 flips it vertically for the bottom-right.
		  GameUtil.drawRegionRotated(g, boderCornerImg, 0, 0, boderCornerImg.getWidth(), 
				  boderCornerImg.getHeight(), 2, x, y);
		  GameUtil.drawImageTransformed(g, boderCornerImg, x + tileColCount * 16 - 
				  boderCornerImg.getWidth(), y , 0);
		  GameUtil.drawRegionRotated(g, boderCornerImg, 0, 0, boderCornerImg.getWidth(), 
				  boderCornerImg.getHeight(), 3, x, y + tileRowCount * 16 -
				  boderCornerImg.getHeight());
		  GameUtil.drawRegionRotated(g, boderCornerImg, 0, 0, boderCornerImg.getWidth(), 
				  boderCornerImg.getHeight(), 1, 
				  x + tileColCount * 16 - boderCornerImg.getWidth(),
				  y + tileRowCount * 16 - boderCornerImg.getHeight());
	  }
	  
  }
  /**
   * 九宫格绘制法
   */
  public static void drawNinePatch(Graphics g, Image img, int x, int y, int width, int height)
  {
	  // SIZE is the border thickness taken from each edge of the 48x48 source; the 16x16 cell at
	  // (16, 16) is the fill, and the strips beside it are the edges.
	  final int SIZE = 5;
	  // 边框图为48x48，按16x16分块
	  final int S_WIDTH = 48;
	  final int S_HEIGHT = 48;
	  final int TILE = 16;
	  // The inner area leaves out both borders: width 60 leaves 50, giving 3 full 16-pixel columns
	  // and a 2-pixel remainder.
	  int tileColCount = (width - SIZE * 2) / TILE;
	  int lastColWidth = (width - SIZE * 2) % TILE;
	  int tileRowCount = (height - SIZE * 2) / TILE;
	  int lastRowHeight = (height - SIZE * 2) % TILE;
	  
	  //draw corner
	  g.drawRegion(img, 0, 0, SIZE, SIZE, 0, x, y , 0);
	  // Corners copy the 5x5 squares at the source's four corners to the panel's four corners.
	  g.drawRegion(img, S_WIDTH - SIZE, 0, SIZE, SIZE, 0, x + width - SIZE, y , 0);
	  g.drawRegion(img, 0, S_HEIGHT - SIZE, SIZE, SIZE, 0, x , y + height - SIZE , 0);
	  g.drawRegion(img, S_WIDTH - SIZE, S_HEIGHT - SIZE, SIZE, SIZE, 0, x + width - SIZE , 
			  y + height - SIZE , 0);
	  //draw top/bottom boder
	  for(int i = 0; i < tileColCount; i++)
	  {
		  g.drawRegion(img, TILE, 0, TILE, SIZE, 0, x + SIZE + TILE * i, y, 0);
		  g.drawRegion(img, TILE, S_HEIGHT - SIZE, TILE, SIZE, 0, x + SIZE +
				  TILE * i, y + height - SIZE, 0);
		  // This loop also fills the partial last center row under each full column.
		  g.drawRegion(img, TILE, TILE, TILE, lastRowHeight, 0,
				  x + SIZE + TILE * i, y + SIZE + TILE * tileRowCount, 0);
	  }
	  //draw last top/bottom boder
	  g.drawRegion(img, TILE, 0, lastColWidth, SIZE, 0, x + SIZE + TILE * tileColCount, y, 0);
	  // Like the line above, this closes the bottom edge with a piece lastColWidth wide, filling
	  // the gap up to the right corner.
	  g.drawRegion(img, TILE, S_HEIGHT - SIZE, lastColWidth, SIZE, 0, 
			  x + SIZE + TILE * tileColCount, y + height - SIZE, 0);
	  //draw left/right boder
	  for(int i = 0; i < tileRowCount; i++)
	  {
		  g.drawRegion(img, 0, TILE, SIZE, TILE, 0, x,
				  y + SIZE + TILE * i, 0);
		  g.drawRegion(img, S_WIDTH - SIZE, TILE, SIZE, TILE, 0, x + width - SIZE,
				  y + SIZE + TILE * i, 0);
		  // This loop also fills the partial last center column beside each full row.
		  g.drawRegion(img, TILE, TILE, lastColWidth, TILE, 0, x + SIZE + TILE
				  * tileColCount, y + SIZE + TILE * i, 0);
	  }
	  //draw last left/right boder
	  g.drawRegion(img, 0, TILE, SIZE, lastRowHeight, 0, x, 
			  y + SIZE + TILE * tileRowCount, 0);
	  g.drawRegion(img, S_WIDTH - SIZE, TILE, SIZE, lastRowHeight, 0, 
			  x + width - SIZE, y + SIZE + TILE * tileRowCount, 0);
	  // This piece starts at x + SIZE + TILE * tileColCount, the same x as the remainder column,
	  // and is drawn only when both remainders are non-zero.
	  if(lastRowHeight != 0 && lastColWidth != 0)
	  {
		  g.drawRegion(img, TILE, TILE, lastColWidth, lastRowHeight, 0, 
				  x + width - SIZE - lastColWidth, y + height - SIZE - lastRowHeight, 0);
	  }
	  //draw center image
	  for(int i = 0; i < tileColCount; i++)
	  {
		  // Full 16x16 fill cells cover the rest of the inner area.
		  for(int j = 0; j < tileRowCount; j++)
		  {
			  g.drawRegion(img, TILE, TILE, TILE, TILE, 0,
					  x + SIZE + TILE * i, y + SIZE + TILE * j, 0);
		  }
	  }
  }
  
}
