/*
 * Draws one frame of a sprite sheet through a clip rectangle at the sprite's position, and a dirty
 * flag decides whether a draw call does anything. setFrame and setPosition mark the sprite dirty.
 * Each draw method then clears the flag unless the sprite is persistent, so a non-persistent
 * sprite is drawn once per change while a persistent one is redrawn on every call that finds it
 * dirty.
 */
package app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    private Image image;
    private int frameWidth, frameHeight;
    private int rows, cols;

    public int x, y;

    private int frame;
    private int frameOffsetX, frameOffsetY;
    public boolean visible, persistent, dirty;

    private int spare;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this(image, frameWidth, frameHeight, true);
    }

    public Sprite(Image image, int frameWidth, int frameHeight, boolean persistent) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.persistent = persistent;

        // rows is the frame count per sheet column that setFrame divides by.
        rows = this.image.getHeight() / this.frameHeight;
        cols = this.image.getWidth() / this.frameWidth;

        visible = true;
    }

    public int getFrame() {
        return frame;
    }

    public void draw(Graphics graphics) {
        if (visible && dirty) {
            graphics.setClip(x, y, frameWidth, frameHeight);
            // The whole sheet is drawn shifted by the frame offsets, and the clip lets only the
            // selected frame through.
            graphics.drawImage(image, x + frameOffsetX, y + frameOffsetY, Graphics.LEFT | Graphics.TOP);
            dirty = persistent;
        }

    }

    public void drawAt(Graphics graphics, int x, int y)
    {
        if (visible && dirty)
        {
            int y0 = this.y + y;
            int height = frameHeight;
            // Clamps a frame that starts above the top edge: with this.y 10 and y -14, y0 is -4,
            // so the clip starts at 0 and is 4 pixels shorter.
            if (y0 < 0)
            {
                y0 = 0;
                height += (y + this.y);
            }
            graphics.setClip(this.x + x, y0, frameWidth, height);
            graphics.drawImage(image, this.x + frameOffsetX + x, this.y + frameOffsetY + y, Graphics.LEFT | Graphics.TOP);
            dirty = persistent;
        }
    }


    public void drawScrolled(Graphics graphics, int offset) {
        if (!dirty)
            return;

        // Works in coordinates shifted up by offset and undoes the shift at the end, so the
        // caller's Graphics gets its translation back.
        graphics.translate(0, -offset);
        graphics.setClip(x, y, frameWidth, frameHeight);
        // Fills the frame rectangle in the current color first, erasing what was there, even when
        // the sprite is hidden.
        graphics.fillRect(x, y, frameWidth, frameHeight);
        if (visible) {
            graphics.drawImage(image, x + frameOffsetX, y + frameOffsetY, Graphics.LEFT | Graphics.TOP);
            dirty = persistent;
        } else {
            dirty = true; // hidden sprites stay dirty
        }

        graphics.translate(0, offset);
    }

    public void setFrame(int frame) {
        this.frame = frame;

        // frames are laid out column by column in the source image
        frameOffsetX = -((this.frame / rows)) * frameWidth;
        // With 4 rows, frame 6 is column 1, row 2, giving offsets -frameWidth and -2 *
        // frameHeight.
        frameOffsetY = -((this.frame % rows)) * frameHeight;

        dirty = true;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        dirty = true;
    }
}
