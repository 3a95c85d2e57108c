/*
 * Game is a singleton that holds the current tile map, a fixed table of up to 255 updatable
 * actors, the camera, a byte array of save flags and short-lived screen effects. Each frame,
 * update or updateAll advances the actors and rebuilds visibleObjects from those near the camera.
 * paint then draws, in order, the lower map layer, the actors in three passes, the upper layer,
 * the GameScreen panels, the ambient effects, a white flash and the effect slots. Scripted camera
 * pans (startMove or startMoveTo, then updateMove) and NPC walks (stepNpcMove) each call update
 * themselves once per step. clear resets the per-map state and adds the player back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One shared instance comes from getInstance; the static camera fields are read by actors and the
 * map scroll is set through setCamera.
 */
public final class Game
{

  /**
   * The three 255-entry actor arrays match the cap in addObject, and the five effect slots pair by
   * index with the five entries of effectPositions.
   */
  public Game()
  {
    effects = new Vector(20);
    objects = new Updatable[255];
    visibleObjects = new Updatable[255];
    sortBuffer = new Updatable[255];
    sortCount = 0;
    objectCount = 0;
    visibleTotal = 0;
    visibleCounter = 0;
    notes = new Vector(5);
    pendingObjects = new Hashtable();
    moveDistance = 0;
    moveProgress = 0;
    hasTileShake = false;
    flashTimer = 0;
    flashDuration = 0;
    deadEffect = new Animator("dead_effect", new String[] {
        "dead_effect"
    });
    effectSlots = (new Animator[] {
        null, null, null, null, null
    });
    effectPositions = (new int[][] {
        new int[2], new int[2], new int[2], new int[2], new int[2]
    });
    task2Icon = new Animator("task2_icon", new String[] {
        "task2_icon"
    });
    lastEffectId = -1;
    effectTimer = 0;
    effectType = -1;
  }

  /**
   * The instance is built lazily on first call. Only then are the 40 flags zeroed and the static
   * screen and view sizes copied from GameEngine, so later changes to GameEngine are not picked
   * up here.
   */
  public static Game getInstance()
  {
    if(instance == null)
    {
      if((instance = new Game()).flags == null)
      {
        instance.flags = new byte[40];
        for(int i = 0; i < 40; i++)
          instance.flags[i] = 0;

      }
      screenInfo = GameRegistry.engine;
      screenWidth = GameEngine.screenWidth;
      screenHeight = GameEngine.screenHeight;
      cameraX = 0;
      cameraY = 0;
      viewWidth = GameEngine.screenWidth;
      viewHeight = GameEngine.screenHeight;
    }
    return instance;
  }

  /**
   * Returns false only when index is inside the array and its byte is 0, so any index at or past
   * the end counts as set. A negative index still reaches flags[index] and throws.
   */
  public final boolean isFlagSet(int index)
  {
    if(index < flags.length && flags[index] == 0)
      return false;
    return true;
  }

  /**
   * Flags only ever go from 0 to 1; an index past the end is ignored and nothing here clears a
   * flag.
   */
  public final void setFlag(int index)
  {
    if(index < flags.length && flags[index] == 0)
      flags[index] = 1;
  }

  /**
   * Writes the length as a single byte followed by one byte per flag. Any stream error is printed
   * and swallowed, which can leave a partly written record.
   */
  public final void saveFlags(DataOutputStream stream)
  {
    try
    {
      stream.writeByte(flags.length);
      for(int i = 0; i < flags.length; i++)
        stream.writeByte(flags[i]);

    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reads back the layout written by saveFlags. The array is allocated only when flags is still
   * null; otherwise the bytes overwrite the existing array, and a count larger than that array
   * throws, leaving only the earlier entries loaded.
   */
  public final void loadFlags(DataInputStream stream)
  {
    try
    {
      byte count = stream.readByte();
      if(flags == null)
        flags = new byte[count];
      for(int i = 0; i < count; i++)
        flags[i] = stream.readByte();

    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Takes the first empty slot of five; when all are full the effect is dropped. Every slot holds
   * the same deadEffect animator, so with two slots in use updateAll advances that animator twice
   * per frame.
   */
  public final void addEffect(int x, int y)
  {
    for(int i = 0; i < effectSlots.length; i++)
    {
      if(effectSlots[i] != null)
        continue;
      effectSlots[i] = deadEffect;
      effectPositions[i][0] = x;
      effectPositions[i][1] = y;
      return;
    }

  }

  /**
   * The first call builds the TileMap at screen size and later calls reuse it through loadMap; the
   * result is always true.
   */
  public final boolean setMap(String name)
  {
    if(map == null)
      map = new TileMap(name, GameEngine.screenWidth, GameEngine.screenHeight, true);
    else
      map.loadMap(name, true);
    return true;
  }

  public final void paint(Graphics graphics)
  {
    TileMap tiles = map;
    TileMap tiles2 = tiles;
    graphics.setClip(0, 0, tiles2.viewWidth, tiles2.viewHeight);
    // screen shake alternates the offset on odd frames
    if(tiles2.shakeTimer > 0)
    {
      // Odd timer values shift the view by shakeAmount and even values leave it in place. With
      // shakeTimer 3 the frames go offset, none, offset, and after that the timer stays at 0.
      tiles2.shakeOffsetX = tiles2.shakeTimer % 2 != 0 ? tiles2.shakeAmount : 0;
      tiles2.shakeOffsetY = tiles2.shakeTimer % 2 != 0 ? tiles2.shakeAmount : 0;
      tiles2.shakeTimer--;
    } else
    {
      tiles2.shakeOffsetX = 0;
      tiles2.shakeOffsetY = 0;
    }
    // mx and my are the shaken scroll position used by the lower layer: subtracting the shake
    // moves the lower layer by the same amount the upper layer adds to its screen position.
    int mx = tiles2.scrollX;
    int my = tiles2.scrollY;
    mx -= tiles2.shakeOffsetX;
    my -= tiles2.shakeOffsetY;
    // Render mode 1 draws individually placed tiles rather than a grid of cells.
    if(tiles2.renderMode == 1)
    {
      for(int i = 0; i < tiles2.lowerTileCodes.length; i++)
      {
        // high nibble selects the image, low nibble the transform
        int frame = tiles2.lowerTileCodes[i];
        // For example, code 0x23 selects tileImages[2] and passes transform 3 to
        // drawImageTransformed.
        Image img = tiles2.tileImages[(frame & 0xff) >> 4];
        // Tiles whose rectangle misses the view are skipped.
        if(GraphicsUtil.rectsOverlap(mx, my, tiles2.viewWidth, tiles2.viewHeight, tiles2.lowerTileX[i], tiles2.lowerTileY[i], img.getWidth(), img.getHeight()))
        {
          frame = tiles2.lowerTileCodes[i];
          GraphicsUtil.drawImageTransformed(graphics, img, 0 + (tiles2.lowerTileX[i] - mx), 0 + (tiles2.lowerTileY[i] - my), frame & 0xf);
        }
      }

    }
    else
    if(!tiles2.useBuffer || tiles2.bufferImage == null)
    {
      // Without an off-screen buffer the whole lower layer is redrawn each frame over the
      // background colour.
      graphics.setColor(tiles2.backgroundColor);
      graphics.fillRect(0, 0, tiles2.viewWidth, tiles2.viewHeight);
      tiles2.drawLayer(graphics, 0, 0, false);
    } else
    {
      // The buffer holds a fixed block of cells around the view. With mx 100, cellWidth 16 and
      // bufferColumns 12, the visible columns are 6 to 17.
      int startCol = mx / tiles2.cellWidth;
      int endCol = startCol + tiles2.bufferColumns - 1;
      int startRow = my / tiles2.cellHeight;
      int endRow = startRow + tiles2.bufferRows - 1;
      // A dirty buffer is fully redrawn and its cell range recorded.
      if(tiles2.bufferDirty)
      {
        tiles2.bufferDirty = false;
        tiles2.bufferGraphics.setColor(tiles2.backgroundColor);
        tiles2.bufferGraphics.fillRect(0, 0, tiles2.bufferWidth, tiles2.bufferHeight);
        tiles2.drawCells(startCol, startRow, endCol, endRow);
        tiles2.bufferStartColumn = startCol;
        tiles2.bufferEndColumn = endCol;
        tiles2.bufferStartRow = startRow;
        tiles2.bufferEndRow = endRow;
      }
      // redraw only the columns and rows that scrolled into the wrapping buffer
      if(tiles2.bufferStartColumn != startCol)
      {
        // Scrolling left redraws from startCol up to the old first column minus one, capped at
        // endCol; scrolling right redraws from the old last column plus one, or from startCol
        // after a jump, to endCol. With a buffer of columns 6..17 and a new startCol of 8 (endCol
        // 19), only columns 18..19 are drawn.
        int colStart = startCol < tiles2.bufferStartColumn ? startCol : (tiles2.bufferEndColumn + 1 >= startCol ? tiles2.bufferEndColumn + 1 : startCol);
        int colEnd = startCol < tiles2.bufferStartColumn ? (tiles2.bufferStartColumn - 1 <= endCol ? tiles2.bufferStartColumn - 1 : endCol) : endCol;
        // The column pass uses the old row range because the rows have not been updated yet.
        tiles2.drawCells(colStart, tiles2.bufferStartRow, colEnd, tiles2.bufferEndRow);
        tiles2.bufferStartColumn = startCol;
        tiles2.bufferEndColumn = endCol;
      }
      if(tiles2.bufferStartRow != startRow)
      {
        int rowStart = startRow < tiles2.bufferStartRow ? startRow : (tiles2.bufferEndRow + 1 >= startRow ? tiles2.bufferEndRow + 1 : startRow);
        int rowEnd = startRow < tiles2.bufferStartRow ? (tiles2.bufferStartRow - 1 <= endRow ? tiles2.bufferStartRow - 1 : endRow) : endRow;
        // The row pass runs after the columns are updated, so it covers the new column range.
        tiles2.drawCells(tiles2.bufferStartColumn, rowStart, tiles2.bufferEndColumn, rowEnd);
        tiles2.bufferStartRow = startRow;
        tiles2.bufferEndRow = endRow;
      }
      // The buffer wraps in both directions, so these remainders give where the view starts and
      // ends inside it. With bufferWidth 256, mx 200 and viewWidth 240, xRem1 is 200 and xRem2 is
      // 184, so the view crosses the right edge and is drawn in two pieces.
      int xRem1 = mx % tiles2.bufferWidth;
      int xRem2 = (mx + tiles2.viewWidth) % tiles2.bufferWidth;
      int yRem1 = my % tiles2.bufferHeight;
      int yRem2 = (my + tiles2.viewHeight) % tiles2.bufferHeight;
      graphics.setColor(tiles2.backgroundColor);
      graphics.fillRect(0, 0, tiles2.viewWidth, tiles2.viewHeight);
      // The four branches cover no wrap, a vertical wrap, a horizontal wrap and both. Each piece
      // is clipped so that buffer column or row 0 lands just after the wrapped edge.
      if(xRem2 > xRem1)
      {
        if(yRem2 > yRem1)
        {
          graphics.drawImage(tiles2.bufferImage, 0 - xRem1, 0 - yRem1, 0);
        } else
        {
          graphics.setClip(0, 0, tiles2.viewWidth, tiles2.bufferHeight - yRem1);
          graphics.drawImage(tiles2.bufferImage, 0 - xRem1, 0 - yRem1, 0);
          graphics.setClip(0, tiles2.bufferHeight - yRem1, tiles2.viewWidth, yRem2);
          graphics.drawImage(tiles2.bufferImage, 0 - xRem1, tiles2.bufferHeight - yRem1, 0);
        }
      } else
      if(yRem2 > yRem1)
      {
        graphics.setClip(0, 0, tiles2.bufferWidth - xRem1, tiles2.viewHeight);
        graphics.drawImage(tiles2.bufferImage, 0 - xRem1, 0 - yRem1, 0);
        graphics.setClip(tiles2.bufferWidth - xRem1, 0, xRem2, tiles2.viewHeight);
        graphics.drawImage(tiles2.bufferImage, tiles2.bufferWidth - xRem1, 0 - yRem1, 0);
      } else
      {
        graphics.setClip(0, 0, tiles2.bufferWidth - xRem1, tiles2.bufferHeight - yRem1);
        graphics.drawImage(tiles2.bufferImage, 0 - xRem1, 0 - yRem1, 0);
        graphics.setClip(tiles2.bufferWidth - xRem1, 0, xRem2, tiles2.bufferHeight - yRem1);
        graphics.drawImage(tiles2.bufferImage, tiles2.bufferWidth - xRem1, 0 - yRem1, 0);
        graphics.setClip(0, tiles2.bufferHeight - yRem1, tiles2.bufferWidth - xRem1, yRem2);
        graphics.drawImage(tiles2.bufferImage, 0 - xRem1, tiles2.bufferHeight - yRem1, 0);
        graphics.setClip(tiles2.bufferWidth - xRem1, tiles2.bufferHeight - yRem1, xRem2, yRem2);
        graphics.drawImage(tiles2.bufferImage, tiles2.bufferWidth - xRem1, tiles2.bufferHeight - yRem1, 0);
      }
      graphics.setClip(0, 0, tiles2.viewWidth, tiles2.viewHeight);
    }
    Graphics g = graphics;
    Game game = this;
    // First actor pass: actors with stepCount -1 are drawn at once, and those with stepCount 1 are
    // collected in sortBuffer to be drawn after everything else.
    game.sortCount = 0;
    for(int i = 0; i < game.visibleTotal; i++)
    {
      Updatable obj = game.visibleObjects[i];
      GameActor actor;
      if((actor = (GameActor)obj) == null)
        continue;
      if(actor.stepCount == -1 && actor.isVisible())
        actor.draw(g);
      if(actor.stepCount == 1 && actor.isVisible())
      {
        game.sortBuffer[game.sortCount] = actor;
        game.sortCount++;
      }
    }

    // draw the remaining actors ordered by their y position
    for(int i = 0; i < game.visibleTotal; i++)
    {
      Updatable obj = game.visibleObjects[i];
      GameActor actor;
      if((actor = (GameActor)obj) == null || actor.spriteType == 14)
        continue;
      int minY = actor.posY;
      int minIndex = i;
      if(actor != null && actor.isVisible())
      {
        for(int j = i + 1; j < game.visibleTotal; j++)
        {
          Updatable obj1 = game.visibleObjects[j];
          GameActor other;
          if((other = (GameActor)obj1) == null || other.spriteType == 14 || !other.isVisible())
            continue;
          int y = other.posY;
          if(y < minY)
          {
            minY = y;
            minIndex = j;
          }
        }

        if(minIndex != i)
        {
          Updatable temp = game.visibleObjects[minIndex];
          game.visibleObjects[i] = temp;
          game.visibleObjects[minIndex] = actor;
        }
        actor = (GameActor)game.visibleObjects[i];
        actor.draw(g);
      }
    }

    // Deferred actors are drawn last, on top of the sorted ones.
    for(int i = 0; i < game.sortCount; i++)
      if(game.sortBuffer[i].isVisible())
        game.sortBuffer[i].draw(g);

    TileMap tiles3 = map;
    TileMap tileMap = tiles3;
    Graphics tileGfx = graphics;
    TileMap t = tileMap;
    // The upper map layer covers the actors. In mode 1 the shake offset is added to the screen
    // position because t.scrollX carries no shake.
    if(tiles3.renderMode == 1)
    {
      for(int i = 0; i < t.upperTileCodes.length; i++)
      {
        int frameIndex = t.upperTileCodes[i];
        Image tileImg = t.tileImages[(frameIndex & 0xff) >> 4];
        if(!GraphicsUtil.rectsOverlap(t.scrollX, t.scrollY, t.viewWidth, t.viewHeight, t.upperTileX[i], t.upperTileY[i], tileImg.getWidth(), tileImg.getHeight()))
          continue;
        frameIndex = t.upperTileCodes[i];
        GraphicsUtil.drawImageTransformed(tileGfx, tileImg, 0 + (t.upperTileX[i] - t.scrollX) + t.shakeOffsetX, 0 + (t.upperTileY[i] - t.scrollY) + t.shakeOffsetY, frameIndex & 0xf);
      }

    } else
    {
      t.drawLayer(tileGfx, 0, 0, true);
    }
    GameScreen.getInstance().drawTextPanel(graphics, mapName);
    // The message bar is left out while screenInfo.state is 22.
    if(screenInfo.state != 22)
      GameScreen.getInstance().drawMessageBar(graphics);
    GameScreen.getInstance().drawMessages(graphics);
    paintEffects(graphics);
    Graphics g2 = graphics;
    Game game2 = this;
    // Setting flashDuration above 0 starts a flash. The white fill shows on even counts, so a
    // duration of 6 gives white on counts 2, 4 and 6, after which both counters reset.
    if(flashDuration > 0)
    {
      game2.flashTimer++;
      if(game2.flashTimer % 2 == 0)
      {
        int prevColor = g2.getColor();
        g2.setColor(255, 255, 255);
        g2.fillRect(0, 0, screenWidth, screenHeight);
        g2.setColor(prevColor);
      }
      if(game2.flashTimer >= game2.flashDuration)
      {
        game2.flashTimer = 0;
        game2.flashDuration = 0;
      }
    }
    Graphics g3 = graphics;
    Game game3 = this;
    // Effect slots are drawn last, at the positions stored by addEffect.
    for(int i = 0; i < game3.effectSlots.length; i++)
      if(game3.effectSlots[i] != null)
        game3.effectSlots[i].draw(g3, game3.effectPositions[i][0], game3.effectPositions[i][1]);

  }

  /**
   * Searches from the newest slot backwards, so the most recently added actor with that typeId
   * wins; returns null when none matches.
   */
  public final GameActor findObject(int id)
  {
    for(int i = objectCount - 1; i >= 0; i--)
    {
      GameActor actor;
      if((actor = (GameActor)objects[i]) == null)
        continue;
      if(actor.typeId == id)
        return actor;
    }

    return null;
  }

  /**
   * Only the first match from the end is removed. objectCount shrinks only when the last slot is
   * freed, so other removals leave null holes that every loop skips. A miss prints a message with
   * the id.
   */
  public final void removeObject(int id)
  {
    for(int i = objectCount - 1; i >= 0; i--)
    {
      GameActor actor;
      if((actor = (GameActor)objects[i]) == null)
        continue;
      if(actor.typeId == id)
      {
        int k = i;
        Game _tmp = this;
        objects[k] = null;
        if(k == _tmp.objectCount - 1)
          _tmp.objectCount--;
        return;
      }
    }

    System.out.println((new StringBuffer()).append("删除失败<<<<没有找到   mapid  为 ").append(id).toString());
  }

  /**
   * Sets level and recomputes stats for every actor in group id whose spriteType is 3 (Monster) or
   * 11 (CasterMonster); other actors in the group are left unchanged.
   */
  public final void updateObjectState(int id, int level)
  {
    for(int i = objectCount - 1; i >= 0; i--)
    {
      GameActor actor;
      if((actor = (GameActor)objects[i]) == null)
        continue;
      if(actor.groupId == id)
        if(actor.spriteType == 3)
        {
          ((Monster)actor).level = level;
          ((Monster)actor).updateStats();
        } else
        if(actor.spriteType == 11)
        {
          ((CasterMonster)actor).level = level;
          ((CasterMonster)actor).updateStats();
        }
    }

  }

  /**
   * Ready encounters are removed from the list. The others advance their frame and stamp and move
   * along a constant-acceleration path.
   */
  public final void updateEffects()
  {
    for(int i = 0; i < effects.size(); i++)
    {
      if(((Encounter)effects.elementAt(i)).ready)
      {
        effects.removeElementAt(i);
        continue;
      }
      Encounter effect = (Encounter)effects.elementAt(i);
      if(!effect.ready)
      {
        effect.stamp++;
        Encounter e = effect;
        e.window.nextFrame();
        switch(e.kind)
        {
        default:
          break;

        case 0:
          // Distance is enemyCount*t plus bonus*t*t/2, stored as a short. With enemyCount 2, bonus
          // 1 and stamp 4 this gives 8 + 8 = 16.
          e.counter = (short)(e.enemyCount * e.stamp + (e.bonus * e.stamp * e.stamp) / 2);
          e.elapsed = (short)(e.enemyCount * e.stamp + (e.power * e.stamp * e.stamp) / 2);
          // Kind 0 is drawn at spawnX minus counter and spawnY minus elapsed, and becomes ready
          // once either distance passes its spawn coordinate.
          if(e.counter <= e.spawnX && e.elapsed <= e.spawnY)
            break;
          e.ready = true;
          break;

        case 1:
          e.counter = (short)(e.enemyCount * e.stamp + (e.bonus * e.stamp * e.stamp) / 2);
          e.elapsed = (short)(e.enemyCount * e.stamp + (e.power * e.stamp * e.stamp) / 2);
          // Kind 1 moves down (drawn at spawnY plus elapsed). It becomes ready once counter passes
          // spawnX plus the frame width, or elapsed passes screenHeight minus spawnY plus the
          // frame height.
          if(e.counter <= e.spawnX + e.window.sprite.frames[e.window.imageIndex].cell.width && e.elapsed <= GameEngine.screenHeight - e.spawnY + e.window.sprite.frames[e.window.imageIndex].cell.height)
            break;
          e.ready = true;
          break;
        }
      }
    }

    // effectType picks the ambient spawner: 0 adds one of two fireflies at random every third
    // call, 1 adds a fireball every sixth call, and any other value adds nothing.
    switch(effectType)
    {
    default:
      break;

    case 0:
      effectTimer++;
      if(effectTimer > 2)
      {
        effectTimer = 0;
        Encounter newEffect;
        if(GraphicsUtil.randomIndex(2, true) > 0)
          newEffect = new Encounter("f1", new String[] {
              "firefly"
          }, (byte)0);
        else
          newEffect = new Encounter("f2", new String[] {
              "firefly2"
          }, (byte)0);
        effects.addElement(newEffect);
      }
      break;

    case 1:
      effectTimer++;
      if(effectTimer > 5)
      {
        effectTimer = 0;
        Encounter newEffect = new Encounter("huoqiu", new String[] {
            "huoqiu_effect"
        }, (byte)1);
        effects.addElement(newEffect);
      }
      break;
    }
  }

  /**
   * Draws only encounters that are not ready, using the same offsets updateEffects tested, so the
   * position and the ready test agree.
   */
  public final void paintEffects(Graphics g)
  {
    for(int i = 0; i < effects.size(); i++)
    {
      Encounter effect = (Encounter)effects.elementAt(i);
      Graphics g2 = g;
      Encounter newEffect = effect;
      if(!effect.ready)
        switch(newEffect.kind)
        {
        default:
          break;

        case 0:
          newEffect.window.draw(g2, newEffect.spawnX - newEffect.counter, newEffect.spawnY - newEffect.elapsed);
          break;

        case 1:
          newEffect.window.draw(g2, newEffect.spawnX - newEffect.counter, newEffect.spawnY + newEffect.elapsed);
          break;
        }
    }

  }

  /**
   * A lighter step used during scripted moves: only objects with isActive() true are advanced, by
   * frame and queued state and action, without calling update(). visibleObjects is rebuilt from
   * those inside a rectangle that starts 50 pixels up and left of the camera.
   */
  public final void update()
  {
    visibleCounter = 0;
    for(int i = 0; i < objectCount; i++)
    {
      Updatable obj = objects[i];
      if(obj != null && obj.isActive())
      {
        GameActor actor = (GameActor)obj;
        int res = actor.nextFrame();
        actor.applyQueuedState();
        actor.handleQueuedAction(res);
        if(obj.intersects(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50))
          addVisible(obj);
        obj.dispose();
      }
    }

    // visibleTotal is published only after the loop, so paint never sees a partly rebuilt count.
    visibleTotal = visibleCounter;
    GameScreen.getInstance().tickMessage();
    GameScreen.getInstance().updateMessages();
  }

  /**
   * The full step. It updates every object with isActive() true and collects the visible ones,
   * handles pending objects, disposes the objects, then recentres the camera on the player, checks
   * the tile text, ticks the messages and advances the effect slots. A slot is freed when its
   * animator reports -1.
   */
  public final void updateAll()
  {
    visibleCounter = 0;
    for(int i = 0; i < objectCount; i++)
    {
      Updatable obj = objects[i];
      if(obj != null && obj.isActive())
      {
        obj.update();
        if(obj.intersects(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50))
          addVisible(obj);
      }
    }

    Enumeration pending = pendingObjects.elements();
    Updatable pendingObj;
    while(pending.hasMoreElements()) 
    {
      pendingObj = (Updatable)pending.nextElement();
      if(pendingObj.intersects(cameraX - 50, cameraY - 50, viewWidth + 50, viewHeight + 50))
      {
        pendingObj.update();
        addVisible(pendingObj);
        pendingObj.dispose();
      } else
      {
        pendingObjects.remove(null);
      }
    }
    // dispose runs in a separate loop after all updates and visibility checks.
    visibleTotal = visibleCounter;
    for(int i = 0; i < objectCount; i++)
    {
      Updatable obj = objects[i];
      if(obj != null && obj.isActive())
        obj.dispose();
    }

    Game game = this;
    centerCamera(player);
    updateTileCache();
    GameScreen.getInstance().tickMessage();
    GameScreen.getInstance().updateMessages();
    Game game2 = this;
    for(int i = 0; i < game2.effectSlots.length; i++)
      if(game2.effectSlots[i] != null)
      {
        int ef = game2.effectSlots[i].nextFrame();
        if(ef == -1)
          game2.effectSlots[i] = null;
      }

  }

  /**
   * visibleCounter counts entries for the frame being built; update and updateAll reset it to 0
   * first.
   */
  private void addVisible(Updatable obj)
  {
    visibleObjects[visibleCounter] = obj;
    visibleCounter++;
  }

  /**
   * Appends at objectCount and silently ignores objects past 255. Slots freed in the middle by
   * removeObject are not reused.
   */
  public final void addObject(Updatable obj)
  {
    if(objectCount >= 255)
    {
      return;
    } else
    {
      objects[objectCount] = obj;
      objectCount++;
      return;
    }
  }

  /**
   * Used between maps. Actors whose spriteType is not 0 are detached and all slots emptied. The
   * per-map tile text list is cleared, and the last tile is set to -1 so the next updateTileCache
   * fires. The player is then added back as the only object, its timers and state are reset, and
   * the effect slots are replaced with empty ones.
   */
  public final void clear()
  {
    Game game = this;
    for(int i = objectCount - 1; i >= 0; i--)
    {
      GameActor actor;
      if((actor = (GameActor)game.objects[i]) != null && actor.spriteType != 0)
        actor.detach();
      game.objects[i] = null;
    }

    game.objectCount = 0;
    Game game2 = this;
    for(int i = visibleTotal - 1; i >= 0; i--)
      game2.visibleObjects[i] = null;

    game2.visibleTotal = 0;
    notes.removeAllElements();
    lastTileX = -1;
    lastTileY = -1;
    addObject(player);
    player.setAction(player.direction, (byte)0);
    ScriptCommands.getInstance().currentText = null;
    PlayerCharacter player = Game.player;
    player.skill1Timer = 0;
    player.skill5Timer = 0;
    getInstance().hasTileShake = false;
    player.resetState();
    effectSlots = null;
    effectSlots = (new Animator[] {
        null, null, null, null, null
    });
    ResourcePaths.reset();
  }

  /**
   * Works from the player's centre tile. With posX 40, width 16 and cellWidth 16 the centre is 48,
   * so tileX is 3.
   */
  private void updateTileCache()
  {
    int playerCenterX = player.posX + (player.width >> 1);
    int tileX = playerCenterX / map.cellWidth;
    int playerCenterY = player.posY + (player.height >> 1);
    int tileY = playerCenterY / map.cellHeight;
    // The lookup runs only when the player enters a new tile, so each text is sent once per entry
    // rather than every frame.
    if(tileX != lastTileX || tileY != lastTileY)
    {
      lastTileX = tileX;
      lastTileY = tileY;
      String cachedText = null;
      for(int i = 0; i < notes.size(); i++)
      {
        Note entry;
        // The first match is sent to ScriptCommands.
        if((entry = (Note)notes.elementAt(i)).x == tileX && entry.y == tileY)
        {
          cachedText = entry.text;
          break;
        }
      }

      if(cachedText != null)
        ScriptCommands.getInstance().onTextReceived(cachedText);
    }
  }

  public final void centerCamera2()
  {
    centerCamera(player);
  }

  /**
   * Centres the camera on the actor's bounds and clamps it to the map, doing nothing while
   * cameraLocked is set or there is no map. For example posX 10, bounds width 20 and screen width
   * 240 give 20 - 120 = -100, which is clamped to 0.
   */
  private void centerCamera(GameActor obj)
  {
    if(map != null && !cameraLocked)
    {
      cameraX = (obj.posX + obj.bounds.width / 2) - GameEngine.screenWidth / 2;
      cameraY = (obj.posY + obj.bounds.height / 2) - GameEngine.screenHeight / 2;
      if(cameraX < 0)
        cameraX = 0;
      else
      if(cameraX > map.mapWidth - GameEngine.screenWidth)
        cameraX = map.mapWidth - GameEngine.screenWidth;
      if(cameraY < 0)
        cameraY = 0;
      else
      if(cameraY > map.mapHeight - GameEngine.screenHeight)
        cameraY = map.mapHeight - GameEngine.screenHeight;
      setCamera(cameraX, cameraY);
    }
  }

  /**
   * Stores the value in soundId of every actor whose groupId matches.
   */
  public final void setObjectDirection(int objectId, short direction)
  {
    for(int i = objectCount - 1; i >= 0; i--)
    {
      Updatable obj = objects[i];
      GameActor actor;
      if(obj != null && (actor = (GameActor)obj).groupId == objectId)
        actor.soundId = direction;
    }

  }

  /**
   * A relative pan: each step moves ±k on each nonzero axis, and the step count is the larger of
   * abs(i) and abs(j) divided by k. With i -100, j 30 and k 10 this gives moveDx -10, moveDy 10
   * and 10 steps. k must not be 0. With flag set, the current camera is saved as the start point.
   */
  public final void startMove(int i, int j, int k, boolean flag)
  {
    moveMode = 1;
    moveDx = i <= 0 ? -k : k;
    if(i == 0)
      moveDx = 0;
    moveDy = j <= 0 ? -k : k;
    if(j == 0)
      moveDy = 0;
    moveSteps = Math.abs(i) <= Math.abs(j) ? Math.abs(j) / k : Math.abs(i) / k;
    moveStep = 0;
    if(flag)
    {
      startX = cameraX;
      startY = cameraY;
    }
  }

  /**
   * Pans back to the saved startX and startY at i pixels per step on each axis. The target is read
   * before flag overwrites the start, so with flag set the camera returns to the previous saved
   * point and the current position becomes the new one.
   */
  public final void startMoveTo(int i, boolean flag)
  {
    moveMode = 0;
    targetX = startX;
    targetY = startY;
    int j;
    moveDy = j = i;
    moveDx = j;
    if(flag)
    {
      startX = cameraX;
      startY = cameraY;
    }
  }

  /**
   * Call once per frame until it returns true. Mode 0 moves toward the target without
   * overshooting, and mode 1 runs the fixed step count. Each call writes the camera to the map
   * scroll.
   */
  public final boolean updateMove()
  {
    update();
    boolean done = false;
    if(moveMode == 0)
    {
      if(cameraX < targetX)
      {
        cameraX += moveDx;
        if(cameraX > targetX)
          cameraX = targetX;
      } else
      if(cameraX > targetX)
      {
        cameraX -= moveDx;
        if(cameraX < targetX)
          cameraX = targetX;
      }
      if(cameraY < targetY)
      {
        cameraY += moveDy;
        if(cameraY > targetY)
          cameraY = targetY;
      } else
      if(cameraY > targetY)
      {
        cameraY -= moveDy;
        if(cameraY < targetY)
          cameraY = targetY;
      }
      if(cameraX == targetX && cameraY == targetY)
        done = true;
    } else
    if(moveMode == 1)
    {
      if(moveStep < moveSteps)
      {
        moveStep++;
        cameraX += moveDx;
        cameraY += moveDy;
      } else
      {
        done = true;
      }
    }
    getInstance().setCamera(cameraX, cameraY);
    return done;
  }

  /**
   * Walks scriptNpc by moveSpeed per call in its direction, where 4 is up, 5 is down, 6 is left
   * and 7 is right. The camera follows the NPC and the tile text is checked. moveProgress is never
   * reset here, so the caller must zero it before each walk.
   */
  public final boolean stepNpcMove()
  {
    update();
    try
    {
      if(scriptNpc == null)
        throw new Exception("脚本中的npc移动为空");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    GameActor obj = scriptNpc;
    moveProgress += obj.moveSpeed;
    // The call that reaches moveDistance only stops the walk and does not move. With distance 32
    // and speed 4, seven calls move and the eighth returns true, so the walk covers at most 28
    // pixels.
    if(moveProgress >= moveDistance)
    {
      obj.nextActionType = 0;
      return true;
    }
    switch(obj.direction)
    {
    default:
      break;

    case 4:
      obj.tryMove(0, -obj.moveSpeed);
      break;

    case 5:
      obj.tryMove(0, obj.moveSpeed);
      break;

    case 6:
      obj.tryMove(-obj.moveSpeed, 0);
      break;

    case 7:
      obj.tryMove(obj.moveSpeed, 0);
      break;
    }
    centerCamera(obj);
    updateTileCache();
    return false;
  }

  public final short getTileWidth()
  {
    return map.tileWidth;
  }

  public final short getTileHeight()
  {
    return map.tileHeight;
  }

  public final short getMapColumns()
  {
    return map.mapWidth;
  }

  public final short getMapRows()
  {
    return map.mapHeight;
  }

  public final short getCellWidth()
  {
    return map.cellWidth;
  }

  public final short getCellHeight()
  {
    return map.cellHeight;
  }

  /**
   * x and y are cell indices and must be inside cellFlags. A cell is walkable when flag 0 is not
   * set on it.
   */
  public final boolean isWalkable(int x, int y)
  {
    TileMap tiles = map;
    int ty = y;
    int tx = x;
    TileMap cell = tiles;
    if(!TileMap.hasFlag(tiles.cellFlags[tx][ty], (byte)0))
      return true;
    else
      return false;
  }

  /**
   * Only the map scroll is written, cut to a short; the static cameraX and cameraY are left
   * unchanged.
   */
  public final void setCamera(int x, int y)
  {
    TileMap tiles = map;
    int ty = y;
    int tx = x;
    TileMap _tmp = tiles;
    tiles.scrollX = (short)tx;
    tiles.scrollY = (short)ty;
  }

  public final void setMapOffset(int x, int y)
  {
    // An x of -1 passes a fixed large constant to scrollTo in place of a column.
    if(map != null)
      if(x == -1)
        map.scrollTo(0x3b9aca00, y);
      else
        map.scrollTo(x, y);
  }

  /**
   * Zeroing shakeTimer ends any shake, and the next paint clears the offsets.
   */
  public final void resetScroll()
  {
    if(map != null)
    {
      TileMap tiles;
      (tiles = map).shakeTimer = 0;
    }
  }

  /**
   * Adds a timed ActorSprite built from sprite sheet 86, with id index + 1000, the given lifetime
   * and hit rectangles.
   */
  public static void spawnSprite(int index, int x, int y, int duration, int hitRect[][])
  {
    ActorSprite sprite = new ActorSprite(index + 1000, GameEngine.sprites[86], x, y);
    sprite.timer = duration;
    sprite.hitRects = hitRect;
    getInstance().addObject(sprite);
  }

  public static void clearObject(int id)
  {
    ScriptCommands.getInstance();
    getInstance().removeObject(id);
  }

  /**
   * Holds Note entries keyed by tile, which updateTileCache searches; clear empties it.
   */
  public Vector notes;
  public static final int tileOffsets[][][][] = {
    {
      {
        {
          -1, 0
        }, {
          -1, -1
        }, {
          -2, 0
        }, {
          -2, -1
        }
      }, {
        {
          1, 0
        }, {
          1, -1
        }, {
          2, 0
        }, {
          2, -1
        }
      }
    }, {
      {
        {
          -1, 0
        }, {
          -1, 1
        }, {
          -2, 0
        }, {
          -2, 1
        }
      }, {
        {
          1, 0
        }, {
          1, 1
        }, {
          2, 0
        }, {
          2, 1
        }
      }
    }, {
      {
        {
          0, -1
        }, {
          -1, -1
        }, {
          0, -2
        }, {
          -1, -2
        }
      }, {
        {
          0, 1
        }, {
          -1, 1
        }, {
          0, 2
        }, {
          -1, 2
        }
      }
    }, {
      {
        {
          0, -1
        }, {
          1, -1
        }, {
          0, -2
        }, {
          1, -2
        }
      }, {
        {
          0, 1
        }, {
          1, 1
        }, {
          0, 2
        }, {
          1, 2
        }
      }
    }
  };
  /**
   * Entry i has only bit 3 - i set.
   */
  public static final int bitMasks[] = {
    8, 4, 2, 1
  };
  private static GameEngine screenInfo;
  private static Game instance;
  public static int cameraX;
  public static int cameraY;
  public static int viewWidth;
  public static int viewHeight;
  private static int screenWidth;
  private static int screenHeight;
  /**
   * A small plain system font (size 8 in the MIDP Font constants).
   */
  public static final Font font;
  public static Image tileSheet;
  public static PlayerCharacter player;
  private byte flags[];
  public TileMap map;
  private Vector effects;
  /**
   * Slots from 0 to objectCount - 1 may contain null holes; objectCount is only a high-water mark.
   */
  private Updatable objects[];
  /**
   * paint reorders these entries in place, so after a frame they are sorted by posY.
   */
  public Updatable visibleObjects[];
  /**
   * Holds the stepCount 1 actors collected during paint; sortCount is its fill level.
   */
  private Updatable sortBuffer[];
  private int sortCount;
  private int objectCount;
  public int visibleTotal;
  private int visibleCounter;
  public String mapName;
  private int lastTileX;
  private int lastTileY;
  private Hashtable pendingObjects;
  /**
   * 0 pans toward targetX and targetY, and 1 runs moveSteps fixed steps.
   */
  private byte moveMode;
  private int moveDx;
  private int moveDy;
  public boolean cameraLocked;
  private int targetX;
  private int targetY;
  public int startX;
  public int startY;
  private int moveStep;
  private int moveSteps;
  public GameActor scriptNpc;
  public int moveDistance;
  public int moveProgress;
  public boolean hasTileShake;
  private int flashTimer;
  public int flashDuration;
  private Animator deadEffect;
  /**
   * Parallel to effectPositions; a null slot is free.
   */
  private Animator effectSlots[];
  private int effectPositions[][];
  public Animator task2Icon;
  public int lastEffectId;
  private int effectTimer;
  public int effectType;

  static 
  {
    font = Font.getFont(0, 0, 8);
    // The tile sheet image is loaded once, when the class is first initialised.
    tileSheet = GraphicsUtil.loadImage(ResourcePaths.paths[40], (byte)4);
    instance = null;
  }
}
