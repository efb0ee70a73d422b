/*
 * Loads one map's tile grid, and optionally its list of placed objects, from binary resources,
 * draws them around the player, and answers box-versus-tile collision queries. load must run
 * first: it fills tiles, cols, rows and objects and sets the loaded and hasBuildings flags that
 * every draw method checks. Each frame drawTiles computes offsetX/offsetY from the player's
 * position, and drawBackObjects and drawFrontObjects then reuse those offsets, so they must be
 * called after it. checkCollision reads tile values 1 to 16 as shaped tiles, while hasObstacle
 * reads values 17 and up.
 */
package com.brivofen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Layout;
import unnamed.AnimatedSprite;
import unnamed.Ui;

public final class TileMap
{
  /**
   * Pixel size of one grid cell. Every screen position, visible-range index and collision cell in
   * this class is derived from these two values.
   */
  public static byte tileWidth = 50;
  public static byte tileHeight = 50;

  /** number of columns in terms of tiles */
  private byte cols;
  
  /** number of rows in terms of tiles */
  private byte rows;

  /** graphical assets */
  private Image mapImage;
  private Image groundImage;

  /**
   * Holds every tile frame; drawTiles picks a frame per cell. It is created in load from
   * map.sprite and map.png.
   */
  private AnimatedSprite mapSprite;
  
  /** 调整画面中心坐标为玩家坐标 */
  int offsetX, offsetY;
  
  /** map objects */
  private int[][] objects = null;
  
  /**
   * Lazily filled cache of the eight object images, indexed by an object's image field (0 to 7).
   * unload drops the array and loadTreeImage recreates it.
   */
  private Image[] treeImages = new Image[8];
  
  /** map data */
  private byte[][] tiles = null;
  
  /** whether the building data was loaded */
  private boolean hasBuildings;
  
  /** whether the map is successfully loaded */
  private boolean loaded;

  private int maxTile;

  /**
   * Shared static buffers: load truncates each back to its fixed prefix before appending the map
   * id and binSuffix, so repeated loads do not stack ids.
   */
  private static StringBuffer mapPathPrefix =
      new StringBuffer("/com/res/map/mapdata/map");
  private static StringBuffer buildPathPrefix =
      new StringBuffer("/com/res/map/mapdata/bulids");
  static String binSuffix = ".bin";

  /**
   * load map data according to ID from storage
   * 
   * @param id
   *            map ID
   * @return success
   */
  public final boolean load(byte id)
  {
    // Clears the previous map's images and tiles before reading the new files; loaded and
    // hasBuildings are reassigned just below.
    unload();

    // 24 and 27 are the lengths of the two prefixes. For example, id 3 yields
    // "/com/res/map/mapdata/map3.bin".
    mapPathPrefix.setLength(24);
    buildPathPrefix.setLength(27);
    // loadTiles reports failure only when the resource is missing; a read error part way through
    // is printed and still counts as loaded.
    loaded = loadTiles(mapPathPrefix.append(id).append(binSuffix).toString());
    hasBuildings = loadBuildings(buildPathPrefix.append(id).append(binSuffix)
        .toString());
    if (!loaded){
      return loaded;
    }
    
    // unload has just set mapSprite to null, so the sprite is rebuilt on every load.
    if (mapSprite == null)
    {
      mapImage = Ui.loadImage("/com/res/map/map.png");
      mapSprite = new AnimatedSprite("/com/res/map/map.sprite", mapImage);
      mapImage = null;
    }
    
    // The result is false when either the tile file or, with objects enabled, the object file is
    // missing. The sprite is still built when only the object file is absent.
    if (!hasBuildings){
      return hasBuildings;
    }
    return true;
  }
  
  /**
   * File layout: one byte for cols, one for rows, then rows*cols signed tile bytes in row order.
   * For example, 3 columns and 2 rows take 8 bytes. tiles is indexed [row][column].
   */
  private boolean loadTiles(String path)
  {
    try
    {  
      InputStream is = null;
      tiles = null;
      
      is = getClass().getResourceAsStream(path);
      
      // tiles was cleared above, so a missing file leaves no grid and drawTiles fills the screen
      // with the background color.
      if (is == null){
        return false;
      }
      
      DataInputStream dis = new DataInputStream(is);
    
      cols = dis.readByte(); // number of columns
      rows = dis.readByte(); // number of rows
      
      // tiles数组
      tiles = new byte[rows][cols];
      
      // 记录最大砖块ID
      maxTile = -1;
      
      // populate tiles array
      for (int j = 0; j < rows; j++){
        for (int i = 0; i < cols; i++){
          // Tile bytes are signed. Negative values draw like their absolute value, but both
          // collision methods treat them as ordinary values.
          tiles[j][i] = dis.readByte();
          if (tiles[j][i] > maxTile){
            maxTile = tiles[j][i];
          }
        }
      }
      dis.close();
    }
    catch (IOException ex)
    {      
      ex.printStackTrace();
    }
    
    return true;
  }
  
  /**
   * Each object is fieldCount signed bytes. The draw methods read field 0 as x and field 1 as y in
   * half tiles, field 2 as the image index (0 to 7), and field 3 as the layer (1 back, 2 front),
   * so fieldCount must be at least 4.
   */
  private boolean loadBuildings(String path)
  {
    // With objects disabled nothing is read and objects keeps its previous contents; the draw
    // methods also check this flag, so that array is never used.
    if (!Layout.objectsEnabled){
      return true;
    }
    
    try
    {  
      InputStream is = null;
      objects = null;
      
      is = getClass().getResourceAsStream(path);
      
      if (is == null){
        return false;
      }
      
      DataInputStream dis = new DataInputStream(is);
    
      // Both counts are single signed bytes, so at most 127 objects of 127 fields. A negative
      // count makes the array allocation throw.
      int objectCount = dis.readByte(); // number of objects
      int fieldCount = dis.readByte(); // values per object
      
      objects = new int[objectCount][fieldCount];
      
      for (int j = 0; j < objectCount; j++){
        for (int i = 0; i < fieldCount; i++){
          objects[j][i] = dis.readByte();
        }
      }
      dis.close();
    }
    catch (IOException ex)
    {     
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * draw tiles on the screen
   * 
   * @param g
   *            graphics context
   */
  public final void drawTiles(Graphics g)
  {
    // Centers the view on the player, then clamps it so the view does not run past the map edges.
    // Top-left of the view is in map pixels.
    offsetX = GameState.player.centerX - Layout.screenWidth / 2;
    offsetY = GameState.player.centerY - Layout.screenHeight / 2;
    
    g.setColor(0x8AD0E7);    
    
    if (!loaded){
      // if map data is not loaded, fill the screen with the background color
      g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
      return;
    }    
    
    /** 若主屏幕左侧和上方没有地形, 若右侧和底部没有地形 */
    if (offsetX < 0){
      // keep the view inside the map
      offsetX = 0;
    }
    else if (offsetX > (cols * tileWidth - Layout.screenWidth)){
      // For a map narrower than the screen this bound is negative, and this branch gives offsetX
      // that negative value.
      offsetX = (cols * tileWidth - Layout.screenWidth);
    }
    if (offsetY < 0){
      offsetY = 0;
    }
    else if (offsetY > (rows * tileHeight - Layout.screenHeight)){
      offsetY = (rows * tileHeight - Layout.screenHeight);
    }
    
    /** 开始分主屏幕上下左右四个坐标 */
    /** 左区 */
    int left = offsetX / tileWidth;
    /** 右区 */
    int right = (offsetX + Layout.screenWidth) / tileWidth + 1;
    // Visible cell range, one extra cell so a partly shown edge cell is drawn. Example: offsetX
    // 120, screen 240, tile 50 gives left 2 and right 360/50+1 = 8, clamped to cols.
    if(right > cols) { right = cols; }
    /** 上区*/
    int top = offsetY / tileHeight;
    /** 下区*/
    int bottom = (offsetY + Layout.screenHeight) / tileHeight + 1;
    if(bottom > rows){ bottom = rows; }
    
    /** 打印地块 */
    for (int j = top; j < bottom; j++){
      for (int i = left; i < right; i++){
        // 设置裁剪区域
        g.setClip(i * tileWidth - offsetX, j * tileHeight - offsetY, tileWidth, tileHeight);
        // Each cell is clipped to its own 50×50 square, so sprite frames or the ground image
        // cannot spill into neighbouring cells.
        if (tiles[j][i] != 0){
          // Tile value v uses sprite frame |v|-1. The switch below may fill a color, swap the
          // frame and add an overlay frame, or request the ground image.
          int frame = Math.abs(tiles[j][i]) - 1;
          int overlayFrame = -1;
          int groundType = -1;
          // Color-fill cases still paint their sprite frame afterwards. Example: value 4 gives
          // frame 3, which is drawn as frame 19 with overlay 31. Value 20 gives frame 19, which
          // draws the ground image and then frame 19.
          switch (frame){
            case 0:
            case 1:
            case 2:
            case 9:
              g.setColor(0xBDEFFF);
              g.fillRect(i * tileWidth - offsetX, j * tileHeight - offsetY, tileWidth, tileHeight);
              break;
            case 3:
              frame = 19;
              overlayFrame = 31;
              break;
            case 4:
              frame = 27;
              overlayFrame = 35;
              break;
            case 5:
            case 8:
            case 10:
            case 13:
              g.setColor(0x8AD0E7);
              g.fillRect(i * tileWidth - offsetX, j * tileHeight - offsetY, tileWidth, tileHeight);
              break;
            case 6:
              frame = 26;
              overlayFrame = 34;
              break;
            case 7:
              frame = 18;
              overlayFrame = 30;
              break;
            case 11:
              frame = 17;
              overlayFrame = 29;
              break;
            case 12:
              frame = 25;
              overlayFrame = 33;
              break;
            case 14:
              frame = 24;
              overlayFrame = 32;
              break;
            case 15:
              frame = 16;
              overlayFrame = 28;
              break;
            case 16:
            case 20:
            case 24:
            case 28:
            case 32:
              groundType = 0;
              break;
            case 17:
            case 21:
            case 25:
            case 29:
            case 33:
              groundType = 1;
              break;
            case 18:
            case 22:
            case 26:
            case 30:
            case 34:
              groundType = 2;
              break;
            case 19:
            case 23:
            case 27:
            case 31:
            case 35:
              groundType = 3;
              break;
            default:
              break;
          }
          // 这些地块先绘制底图
          if (groundType >= 0){
            // map3.png is loaded on first need, and reloaded after unload clears it.
            if (groundImage == null){
              groundImage = Ui.loadImage("/com/res/map/map3.png");
            }
            g.drawImage(groundImage, i * tileWidth - offsetX, j * tileHeight - offsetY, 0);        
          }
          
          // draw map
          mapSprite.setPosition(i * tileWidth - offsetX, j * tileHeight - offsetY);
          // The base frame is painted for every non-zero cell, including the color-filled ones.
          mapSprite.setFrame(frame);
          mapSprite.paint(g);
          
          // Overlay frames are painted over the base frame in the same cell.
          if (overlayFrame >= 0){
            mapSprite.setFrame(overlayFrame);
            mapSprite.paint(g);
          }
        }
        else{
          // 没有地图数据区域, 填充背景色
          g.setColor(0x8AD0E7);
          g.fillRect(i * tileWidth - offsetX, j * tileHeight - offsetY, tileWidth, tileHeight);
        }
      }
    }
    
    // 重置裁剪区域
    g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
  }

  /**
   * Relies on offsetX/offsetY from this frame's drawTiles. Object coordinates are in half tiles: x
   * = 5 gives 5*50/2 = 125 map pixels.
   */
  public final void drawBackObjects(Graphics g){
    if (!hasBuildings){
      return;
    }
    if (!Layout.objectsEnabled){
      return;
    }
    
    for (int i = 0; i < objects.length; i++){
      // Layer 1 objects only; drawFrontObjects handles layer 2.
      if (objects[i][3] == 1){
        loadTreeImage(objects[i][2]);
        // Draws only when Ui.intersects reports the image rectangle overlapping the screen. The
        // image is loaded first, because its size is needed for this test.
        if (Ui.intersects(objects[i][0] * tileWidth / 2 - offsetX, objects[i][1] * tileHeight / 2 - offsetY, treeImages[objects[i][2]].getWidth(), treeImages[objects[i][2]].getHeight(), 0, 0, Layout.screenWidth, Layout.screenHeight)){
            g.drawImage(treeImages[objects[i][2]], objects[i][0] * tileWidth / 2 - offsetX, objects[i][1] * tileHeight / 2 - offsetY, 0);
        }
      }
    }
  }
  
  /**
   * Same placement and culling as drawBackObjects, for layer 2 objects.
   */
  public final void drawFrontObjects(Graphics g){
    if (!hasBuildings){
      return;
    }
    if (!Layout.objectsEnabled){
      return;
    }
    
    for (int i = 0; i < objects.length; i++){
      if (objects[i][3] == 2){
        loadTreeImage(objects[i][2]);
        if (Ui.intersects(objects[i][0] * tileWidth / 2 - offsetX, objects[i][1] * tileHeight / 2 - offsetY, treeImages[objects[i][2]].getWidth(), treeImages[objects[i][2]].getHeight(), 0, 0, Layout.screenWidth, Layout.screenHeight)){
            g.drawImage(treeImages[objects[i][2]], objects[i][0] * tileWidth / 2 - offsetX, objects[i][1] * tileHeight / 2 - offsetY, 0);
        }
      }
    }
  }
  
  /**
   * 根据ID加载树木图片
   * 
   * @param id
   *            树木ID
   */
  private void loadTreeImage(int id){
    // unload sets the cache to null, so it is rebuilt on the next draw after a reload.
    if (this.treeImages == null){
      this.treeImages = new Image[8];
    }
    // id must be 0 to 7; any other index throws on the array access.
    if (this.treeImages[id] == null) {
      switch (id) {
          case 0:
          this.treeImages[id] = Ui.loadImage("/com/res/map/tree1.png");
          break;
          case 1:
          this.treeImages[id] = Ui.loadImage("/com/res/map/tree2.png");
          break;
          case 2:
          this.treeImages[id] = Ui.loadImage("/com/res/map/tree3.png");
          break;
          case 3:
          this.treeImages[id] = Ui.loadImage("/com/res/map/tone1.png");
          break;
          case 4:
          this.treeImages[id] = Ui.loadImage("/com/res/map/tone2.png");
          break;
          case 5:
          this.treeImages[id] = Ui.loadImage("/com/res/map/tone3.png");
          break;
          case 6:
          this.treeImages[id] = Ui.loadImage("/com/res/sprite/4.png");
          break;
          case 7:
          this.treeImages[id] = Ui.loadImage("/com/res/sprite/3.png");
          break;
      }
    }

  }
  
  /** 解除当前地图的加载 */
  public final void unload()
  {
    // Does not reset loaded, hasBuildings, objects or the grid size; load assigns these again.
    groundImage = null; // null the overlay
    mapSprite = null;
    
    if (treeImages != null){
      for (int i = 0; i < treeImages.length; i++){
        treeImages[i] = null;
      }
      treeImages = null;
    }
    
    tiles = null;
  }
  
  /**
   * 获取当前地图像素形式的宽度
   * 
   * @return 地图的像素宽度
   */
  final int getPixelWidth(){
    // Example: 40 columns give 40*50 = 2000 pixels.
    return tileWidth * cols;
  }

  /**
   * 获取当前地图像素形式的高度
   * 
   * @return 地图的像素高度
   */
  final int getPixelHeight(){
    return tileHeight * rows;
  }
  
  /**
   * 
   * @param x x坐标
   * @param y y坐标
   * @param width 宽
   * @param height 高
   * @return 碰撞方向, 0表示没有碰撞
   */
  public final byte checkCollision(int x, int y, int width, int height){
    // Returns 0 for no hit; otherwise a code from 1 to 4 from the first hit cell in row order. The
    // box is in map pixels.
    if (tiles == null){
      return 0;
    }
    
    /** 检测区域左坐标索引 */
    int left = x / tileWidth;
    // Integer division truncates toward zero, so x from -49 to -1 still gives column 0. Only x of
    // -50 or less gives a negative index and returns 0.
    if (left < 0){
      return 0;
    }
    
    /** 检测区域右坐标索引 */
    int right = (x + width) / tileWidth + 1;
    // Clamping keeps the scan inside the grid when the box reaches past the right or bottom edge.
    if (right > cols){
      right = cols;
    }
    
    /** 检测区域上坐标索引 */
    int top = y/ tileHeight;
    if (top < 0){
      return 0;
    }
    
    /** 检测区域下坐标索引 */
    int bottom = (y + height) / tileHeight + 1;
    if (bottom > rows){
      bottom = rows;
    }

    for (int j = top; j < bottom; j++){
      for (int i = left; i < right; i++){
        // Values 0, 6, 9, 11 and 14 never collide. Values with no branch in the inner switch
        // overlap but are skipped, and the scan goes on.
        switch (tiles[j][i]){
          case 6:
          case 9:
          case 11:
          case 14:
          case 0:
            break;
          default: 
            // Fully solid values 1, 2, 3 and 10 compare box and cell centers. If the box center is
            // right of and below the cell center the code is 1, right only gives 4, below only
            // gives 2, and otherwise 3.
            if (Ui.intersects(x, y, width, height, i * tileWidth, j * tileHeight, tileWidth, tileHeight)){
              // 地形处理
              switch (tiles[j][i]){
                case 2:
                case 3:
                case 1:
                case 10:
                {
                  // 比较两个区域的中心点
                  int dx = x + width / 2 - (i * tileWidth + tileWidth / 2);
                  int dy = y + height / 2 - (j * tileHeight + tileHeight / 2);
                  if (dx > 0 && dy > 0){
                    return 1;
                  }
                  if (dx > 0){
                    return 4;
                  }
                  if (dy > 0){
                    return 2;
                  }
                  return 3;
                }
                // Corner tests compare the squared distance between one tile corner and one box
                // corner: "50*50 >" collides inside a 50 px radius, and "51*51 <" collides outside
                // 51 px.
                case 4:
                  // Tile bottom-right corner against box bottom-right. Example: cell (2,1) has
                  // corner (150,100), and a box at (110,60) sized 20×20 has corner (130,80).
                  // 400+400 < 2500, so the result is 3.
                  if (50 * 50 > (i * tileWidth + tileWidth - x - width) * (i * tileWidth + tileWidth - x - width) + (j * tileHeight + tileHeight - y - height) * (j * tileHeight + tileHeight - y - height)){
                    // 角落碰撞
                    return 3;
                  }
                  break;
                case 5:
                  // Tile bottom-right corner against box top-left, colliding beyond 51 px. Cases
                  // 7, 13 and 15 use the same rule with other corner pairs.
                  if (51 * 51 < (i * tileWidth + tileWidth - x) * (i * tileWidth + tileWidth - x) + (j * tileHeight + tileHeight - y) * (j * tileHeight + tileHeight - y)){
                    // 角落碰撞
                    return 1;
                  }
                  break;
                case 8:
                  if (50 * 50 > (i * tileWidth - x) * (i * tileWidth - x) + (j * tileHeight + tileHeight - y - height) * (j * tileHeight + tileHeight - y - height)){
                    // 角落碰撞
                    return 4;
                  }
                  break;
                case 7:
                  if (51 * 51 < (i * tileWidth - x - width) * (i * tileWidth - x - width) + (j * tileHeight + tileHeight - y) * (j * tileHeight + tileHeight - y)){
                    // 角落碰撞
                    return 2;
                  }
                  break;
                case 12:
                  if (50 * 50 > (i * tileWidth + tileWidth - x - width) * (i * tileWidth + tileWidth - x - width) + (j * tileHeight - y) * (j * tileHeight - y)){
                    // 角落碰撞
                    return 2;
                  }
                  break;
                case 13:
                  if (51 * 51 < (i * tileWidth + tileWidth - x) * (i * tileWidth + tileWidth - x) + (j * tileHeight - y - height) * (j * tileHeight - y - height)){
                    // 角落碰撞
                    return 4;
                  }
                  break;
                case 15:
                  if (51 * 51 < (i * tileWidth - x - width) * (i * tileWidth - x - width) + (j * tileHeight - y - height) * (j * tileHeight - y - height)){
                    // 角落碰撞
                    return 3;
                  }
                  break;
                case 16:
                  if (50 * 50 > (i * tileWidth - x) * (i * tileWidth - x) + (j * tileHeight - y) * (j * tileHeight - y)){
                    // 角落碰撞
                    return 1;
                  }
                  break;
              }
            }            
            // A failed corner test falls through here and the scan continues with the next cell.
            break;
        }
      }
    }
    return 0;
  }
  
  /**
   * The probe is the fixed w×h square at (x, y). Every cell of the map is scanned, and the first
   * match returns true.
   */
  final boolean hasObstacle(int x, int y, int width, int height){
    // 检测区域尺寸
    final int w = 5, h = 5;
    if (tiles == null){
      return false;
    }
    
    for (int j = 0; j < rows; j++){
      for (int i = 0; i < cols; i++){
        // Only values 17 and up count as obstacles here, so 0 and negative tiles are skipped.
        if (tiles[j][i] < 17){
          continue;
        }
        if (Ui.intersects(x, y, w, h, i * tileWidth, j * tileHeight, tileWidth,
            tileHeight) == false){
          continue;
        }
        // 按地块类型额外判断
        switch (tiles[j][i]){
          // Values 17 to 20 hit when a probe corner is within 50 px (2500 squared) of a tile
          // corner. For 17, the tile's top-left is tested against the probe's bottom-right.
          case 17:
            if (2500 > (i * tileWidth - x - w) * (i * tileWidth - x - w) + (j
                * tileHeight - y - h) * (j * tileHeight - y - h)){
              return true;
            }
            break;
          case 18:
            if (2500 > (i * tileWidth + tileWidth - x)
                * (i * tileWidth + tileWidth - x) + (j * tileHeight - y - h)
                * (j * tileHeight - y - h)){
              return true;
            }
            break;
          case 19:
            if (2500 > (i * tileWidth - x - w) * (i * tileWidth - x - w) + (j
                * tileHeight + tileHeight - y) * (j * tileHeight
                + tileHeight - y)){
              return true;
            }
            break;
          case 20:
            if (2500 > (i * tileWidth + tileWidth - x)
                * (i * tileWidth + tileWidth - x) + (j * tileHeight
                + tileHeight - y) * (j * tileHeight + tileHeight - y)){
              return true;
            }
            break;
          // Values 21 to 24 and 29 to 36 block whenever the probe overlaps the cell.
          case 21:
          case 22:
          case 23:
          case 24:
            return true;
          // Values 25 to 28 are the inverse test: they hit when the probe corner is more than 50
          // px from the tile corner.
          case 25:
            if (2500 < (i * tileWidth - x) * (i * tileWidth - x) + (j
                * tileHeight - y) * (j * tileHeight - y)){
              return true;
            }
            break;
          case 26:
            if (2500 < (i * tileWidth + tileWidth - x - w)
                * (i * tileWidth + tileWidth - x - w) + (j
                    * tileHeight - y) * (j * tileHeight - y)){
              return true;
            }
            break;
          case 27:
            if (2500 < (i * tileWidth - x) * (i * tileWidth - x) + (j
                * tileHeight + tileHeight - y - h)
                * (j * tileHeight + tileHeight - y - h)){
              return true;
            }
            break;
          case 28:
            if (2500 < (i * tileWidth + tileWidth - x - w)
                * (i * tileWidth + tileWidth - x - w) + (j * tileHeight
                + tileHeight - y - h) * (j * tileHeight + tileHeight - y - h)){
              return true;
            }
            break;
          case 29:
          case 30:
          case 31:
          case 32:
          case 33:
          case 34:
          case 35:
          case 36:
            return true;
          default:
            break;
        }
      }
    }
    return false;
  }
}
