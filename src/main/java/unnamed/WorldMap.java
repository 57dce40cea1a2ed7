/*
 * Loads a map resource into a ScrollingMap with 16 px tiles and answers movement queries against
 * it. loadMapFile reads one stream in a fixed order: layer count, the layer arrays, name, tileset
 * image path, map id, exit rows and monster rows. load and enterMap both read the file, then
 * scroll the view. The collision checks turn pixel points into tiles of the overlay layer: -1 is
 * free, any other value blocks, and points outside the grid count as free.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one loaded map: the scrolling tile layers plus the map id, exits and monster rows
 * read from the same resource file.
 */
public final class WorldMap {
	private String mapName; // 地图名称
	private ScrollingMap tileMap; // 地图对象
	private int mapId; //地图等级
	private int state;
	public boolean locked;
	/**
	 * Rows copied directly from the map file and exposed without copying.
	 */
	public short[][] exits;
	private int monsterCount;
    private short[][] monsterRows;
    public boolean loaded; // the last loadMapFile succeeded

    public WorldMap(int width, int height, int selectedScene) {
		this.mapName = null;
        this.tileMap = null;
        this.mapId = 0;
        this.state = 0;
        this.locked = false;
		this.exits = null;
		this.monsterCount = 0;
        this.monsterRows = null;

        this.tileMap = new ScrollingMap(width, height, 16);
		// The first constructor loads map 1 at once and then jumps the view, which needs the map's
		// layers to be set.
		enterMap(1);
        this.tileMap.jumpTo(0, 20);
	}

    public WorldMap(int width, int height) {
		this.mapName = null;
        this.tileMap = null;
        this.mapId = 0;
        this.state = 0;
        this.locked = false;
		this.exits = null;
		this.monsterCount = 0;
        this.monsterRows = null;

        this.tileMap = new ScrollingMap(width, height, 16);
	}

    /**
     * The new ScrollingMap has not been given layers through setMap, so a map must be loaded again
     * before it shows one.
     */
    public final void setViewSize(int width, int height) {
        this.tileMap = new ScrollingMap(width, height, 16);
    }
	
	/**
	 * 清除地图资源
	 */
	public final void release() {
		this.mapName = null;
        this.tileMap = null;
        this.monsterRows = null;
	}
	
	/**
	 * 进入第index号 地图
	 * @param column x像素坐标
	 * @param row y像素坐标
	 */
	public final void load(int index, int row, int column) {
		// Pixel positions are turned into tile steps before scrolling. column goes through toRow
		// and is passed first.
		loadMapFile(index);
				
		// 地图坐标
        this.tileMap.scrollSteps(this.tileMap.toRow(column)
                , this.tileMap.toColumn(row));
	}
	
	/**
	 * 进入index地图 并定位在（0，0）上
	 */
	public final void enterMap(int index) {
		loadMapFile(index);
		// 地图坐标
        this.tileMap.scrollSteps(0, 0);
	}

    public final ScrollingMap getTileMap() {
        return this.tileMap;
    }

    public final short[][] getMonsterData() {
        return this.monsterRows;
    }

    public final int getMonsterCount() {
        return this.monsterCount;
    }

    /**
     * 读取地图文件
     */
	private boolean loadMapFile(int index){
		DataInputStream dataStream = null;
		// Cleared first, so a failed read leaves it false.
		this.loaded = false;
		
		try {
			// The path is built from the index; index 3 reads /ResMap/Map3.map.
			dataStream = new DataInputStream(getClass().getResourceAsStream("/ResMap/" + "Map" + index + ".map"));
			
			// 底层瓦片地图层数
			tileMap.layerCount = dataStream.readShort();
			short layers[][][] = NumberUtil.readShortArray3Short(dataStream);
			
			// 地图名称
			this.mapName = dataStream.readUTF();
			// The second UTF string is a resource path handed to Image.createImage for the
			// tileset.
			tileMap.setMap(Image.createImage(dataStream.readUTF()), layers[0], layers[1], layers[2]);
			
			this.mapId = dataStream.readShort();		
			this.exits = NumberUtil.readShortArray2(dataStream);
			this.monsterRows = NumberUtil.readShortArray2(dataStream);
			// monsterCount follows the monster rows, not the tile layers.
			monsterCount = this.monsterRows.length;
			dataStream.close();
			this.loaded = true;

			return true;
		} catch (IOException e) {
			// On an IOException, fields already read keep their new values while loaded stays
			// false.
			try {
				e.printStackTrace();
				System.out.println("读取地图数据错误-----");
				dataStream.close();
				
				return false;
			} catch(IOException e2) {
				return false;
			}
		}
	}

	public final String getName(){
		return this.mapName;
	}
	
	public final void paint(Graphics g) {
		if(this.tileMap != null)
            this.tileMap.paint(g, 0, 0);
	}
	
	public final int getState() {
		return this.state;
	}
	
	public final void setState(int valueView) {
		this.state = valueView;
	}

    /**
     * 角色是否可以沿着 direction方向移动
     * 
     */
    public final boolean isBlockedDir(int direction, int x, int y, int width, int sprw) {
        // Tests two corner points on the leading edge for the direction: 0 the top edge, 1 the
        // bottom edge at y + sprw, 2 the left edge and 3 the right edge at x + width. It returns
        // false when either point blocks. Any other direction returns true.
        switch(direction) {
        case 0:
            if (this.isTileBlocked(x, y) || this.isTileBlocked(x + width, y)) {
                return false;
            }
            break;
        case 1:
            if (this.isTileBlocked(x, y + sprw) || this.isTileBlocked(x + width, y + sprw)) {
                return false;
            }
            break;
        case 2:
            if (this.isTileBlocked(x, y) || this.isTileBlocked(x, y + sprw)) {
                return false;
            }
            break;
        case 3:
            if (this.isTileBlocked(x + width, y) || this.isTileBlocked(x + width, y + sprw)) {
                return false;
            }
        }

        return true;
    }
	
	/**
	 * 判断当前 区域是否是 阻碍区域
	 */
    private boolean isTileBlocked(int x, int y) {
        if (this.tileMap != null) {
            // Integer division maps pixels to tiles. (35, 20) gives column 2, row 1. Java
            // truncates toward zero, so -5 also maps to index 0.
            int dyindex = y / this.tileMap.tileSize;
            int dxindex = x / this.tileMap.tileSize;
            return dyindex >= 0 && dyindex < this.tileMap.layerOverlay.length && dxindex >= 0 && dxindex < this.tileMap.layerOverlay[dyindex].length && this.tileMap.layerOverlay[dyindex][dxindex] != -1;
        } else {
            return false;
        }
    }

    /**
     * 判断当前 区域是否是 安全区域
     */
    public final boolean isAreaFree(int x, int y) {
        // Tests the corners of a 16x16 square. When x is 32, the points at x and x + 16 fall in
        // columns 2 and 3.
        return !this.isTileBlocked(x, y)
                && !this.isTileBlocked(x + 16, y)
                && !this.isTileBlocked(x + 16, y)
                && !this.isTileBlocked(x + 16, y + 16)
                && !this.isTileBlocked(x, y + 16)
                && !this.isTileBlocked(x + 16, y + 16);
    }

    // The level read from the map file is the map id.
    public final int getMapId() { return this.mapId; }
    // A kind among this map's monster rows, for the pets item 155 brings.
    public final int randomMonsterId() { return this.monsterRows[NumberUtil.randomInt(0, this.monsterCount)][0]; }
}
