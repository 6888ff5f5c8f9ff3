/*
 * Keeps a byte tile map and, when built buffered, an off-screen image sized to the whole map, into
 * which setTile draws tiles one cell at a time. render draws that image onto the given Graphics,
 * shifted by the offset set with setOffset.
 */
package app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileLayer {
    private Image sourceImage,buffer;
    private int tileWidth, tileHeight;
    private int rows,columns;
    private int offsetX,offsetY;

    private byte[] map;
    private int mapWidth, mapHeight;
    private boolean buffered;

    public Graphics bufferGraphics;

    public TileLayer(Image sourceImage, int tileWidth, int tileHeight, byte[] map, int mapWidth, int mapHeight, boolean buffered)
    {
        this.sourceImage = sourceImage;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        columns = this.sourceImage.getWidth() / this.tileWidth;
        rows = this.sourceImage.getHeight() / this.tileHeight;

        this.map = map;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;

        this.buffered = buffered;
        if (this.buffered)
        {
            // Only a buffered layer gets an image and a Graphics; otherwise buffer and
            // bufferGraphics stay null, and setTile needs bufferGraphics.
            buffer = Image.createImage(this.tileWidth * this.mapWidth, this.tileHeight * this.mapHeight);
            bufferGraphics = buffer.getGraphics();
        }
    }

    public Image getImage() { return buffer; }

    public void render(Graphics graphics,int width,int height)
    {
        // The full buffer is drawn at the negated offset, so offset 16,0 shows the map from its
        // pixel column 16 onward.
        graphics.drawImage(buffer, -offsetX, -offsetY, Graphics.LEFT | Graphics.TOP);
    }

    public void setOffset(int Left, int Top)
    {
        offsetX = Left;
        offsetY = Top;
    }

    public byte[] getMap()
    {
        return map;
    }

    public int getMapHeight()
    {
        return mapHeight;
    }

    public int getMapWidth()
    {
        return mapWidth;
    }

    public void setTile(int column, int row, byte tileIndex)
    {
        // Cells sit at multiples of 8 pixels, regardless of tile size.
        int tileY = row << 3;
        int tileX = column << 3;
        map[column + row * mapWidth] = tileIndex;

        bufferGraphics.setClip(tileX, tileY, tileWidth, tileHeight);
        // tileIndex with its low three bits cleared gives the source x, and those three bits times
        // 8 give the y, so the sheet holds 8 tiles per column; tileIndex 37 gives x 32 and y 40.
        bufferGraphics.drawImage(sourceImage, tileX - (tileIndex & 0xF8), tileY - ((tileIndex & 0x07) << 3), Graphics.LEFT | Graphics.TOP);
    }
}
