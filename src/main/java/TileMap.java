/*
 * Keeps a map of tile bytes and a view offset for drawing a scrolled background. With preCache,
 * the background is drawn once into an offscreen image the size of the map in pixels, draw copies
 * it shifted by the offset, and setTile repaints one cell into it. Without the cache, draw reloads
 * and draws the background image each time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

	private boolean cached;
	private int offsetX;
	private int offsetY;
	private Image buffer;
	public Graphics bufferGraphics;
	private int tileHeight;
	private int tileWidth;
	private Image tileImage;
	private byte[] tiles;
	private int mapWidth;
	private int mapHeight;
	private int rows;
	private int columns;

	public TileMap(Image ti, int tw, int th, byte[] mapData, int mw, int mh,
			boolean preCache) throws IllegalArgumentException {
		tileImage = ti;
		tileWidth = tw;
		tileHeight = th;
		// Counts how many tiles fit across and down the tile sheet.
		columns = tileImage.getWidth() / tileWidth;
		rows = tileImage.getHeight() / tileHeight;
		tiles = mapData;
		mapWidth = mw;
		mapHeight = mh;
		int range = rows * columns;

		cached = preCache;
		if (cached) {
			// Example: 16-pixel tiles on an 11 by 20 map give a 176 by 320 buffer.
			buffer = Image.createImage(tileWidth * mapWidth, tileHeight * mapHeight);
			bufferGraphics = buffer.getGraphics();
			// table.png is loaded again and drawn at the given point on every call, here the
			// origin.
			drawBackground(bufferGraphics, 0, 0);
		}
	}

	public void drawBackground(Graphics g, int x, int y) {
		try {
			g.drawImage(Image.createImage("/table.png"), x, y, Graphics.TOP
					| Graphics.LEFT);
		} catch (Exception ex) {
			System.out.println("error creating tiled background");
		}

	}

	public void draw(Graphics g, int xpos, int ypos) {
		if (cached) {
			g.setClip(0, 0, 176, 312);
			g.drawImage(buffer, -offsetX, -offsetY, Graphics.TOP | Graphics.LEFT);
		} else {
			drawBackground(g, -offsetX, -offsetY);
		}
	}

	public void setViewPosition(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setTile(int xpos, int ypos, byte tileIndex) {
		// Tiles are stored row by row: with mapWidth 11, cell (3, 2) is index 25.
		tiles[xpos + ypos * mapWidth] = tileIndex;
		if (cached) {
			// Masking turns a negative byte into 0 to 255, so -1 becomes 255.
			int index = tileIndex & 0xFF;
			int x = xpos * tileWidth;
			int y = ypos * tileHeight;
			bufferGraphics.setClip(x, y, tileWidth, tileHeight);
			// The sheet is read column by column: with 4 rows, index 9 is column 2, row 1. The
			// sheet is shifted so that tile lands on the cell, and the clip shows only that cell.
			bufferGraphics.drawImage(tileImage, x - (index / rows) * tileWidth, y
					- (index % rows) * tileHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

}
