/*
 * Keeps a byte tile map and mirrors it into two off-screen images, an upper one 112 pixels tall
 * and a lower one 88 pixels tall, both 104 wide, first filled with background pictures loaded from
 * resources. setTile writes one map cell and redraws that single cell into whichever image holds
 * its row. paint then draws both images onto the screen, stacked and shifted by the offset set
 * with setScroll.
 */
package app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Board {
    private Image source, topImage,bottomImage;
    private int tileWidth, tileHeight;
    private int rows, columns;
    private int scrollX, scrollY;
    private byte[] map;
    private int mapWidth, mapHeight;

    public Graphics topGraphics;
    public Graphics bottomGraphics;

    public Board(Image source, int tileWidth, int tileHeight, byte[] map, int mapWidth, int mapHeight) {
        this.source = source;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        columns = this.source.getWidth() / this.tileWidth;
        rows = this.source.getHeight() / this.tileHeight;

        this.map = map;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;

        // The two buffers stack to a 104 by 200 area, and the split at y 112 must match the test
        // in setTile and the offset in paint.
        topImage = Image.createImage(104, 112);
        bottomImage = Image.createImage(104, 88);
        topGraphics = topImage.getGraphics();
        bottomGraphics = bottomImage.getGraphics();
        // Any exception while loading or drawing the backgrounds is caught, so construction still
        // finishes with the buffers as created.
        try {
            Image topTable = Image.createImage("/table1.png");
            Image bottomTable = Image.createImage("/table2.png");
            topGraphics.drawImage(topTable, 0, 0, Graphics.LEFT | Graphics.TOP);
            bottomGraphics.drawImage(bottomTable, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        catch (Exception exc) {
        }
    }

    public Image getTopImage() {
        return topImage;
    }
    public Image getBottomImage() {
        return bottomImage;
    }

    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 104, 208);
        graphics.drawImage(topImage, -scrollX, -scrollY, Graphics.LEFT | Graphics.TOP);
        // The lower buffer goes 112 pixels below the upper one so the rows continue; with scrollY
        // 20 its top lands at screen y 92.
        graphics.drawImage(bottomImage, -scrollX, 112 - scrollY, Graphics.LEFT | Graphics.TOP);
    }

    public void setScroll(int Left, int Top) {
        scrollX = Left;
        scrollY = Top;
    }

    public byte[] getMap() {
        return map;
    }

    public int getMapHeight() {
        return mapHeight;
    }


    public int getMapWidth()
    {
        return mapWidth;
    }

    public void setTile(int column, int row, byte tileIndex)
    {
        map[column + row * mapWidth] = tileIndex;
        // Cells are always 8 pixels apart here, whatever tileWidth and tileHeight are, while the
        // clip uses the tile size.
        int tileX = column << 3;
        int tileY = row << 3;
        // rows from y 112 on live in the bottom image
        if (tileY < 112)
        {
            topGraphics.setClip(tileX, tileY, tileWidth, tileHeight);
            // The high nibble of tileIndex picks the source column and the low nibble the row,
            // each times 8: tileIndex 37 (0x25) gives source x 16 and y 40, so drawing the sheet
            // at tileX-16, tileY-40 through the clip shows only that tile.
            topGraphics.drawImage(source, tileX - ((tileIndex >> 1) & 0xF8), tileY - ((tileIndex & 0x0F) << 3), Graphics.LEFT | Graphics.TOP);
        }
        else {
            // Rebases into the lower buffer, so row 14 (y 112) lands at its y 0.
            tileY -= 112;
            bottomGraphics.setClip(tileX, tileY, tileWidth, tileHeight);
            bottomGraphics.drawImage(source, tileX - ((tileIndex >> 1) & 0xF8), tileY - ((tileIndex & 0x0F) << 3), Graphics.LEFT | Graphics.TOP);
        }
    }
}
