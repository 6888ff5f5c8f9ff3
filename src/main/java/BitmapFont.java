/*
 * Draws text from one glyph-sheet image by clipping to a single glyph cell at a time and shifting
 * the image so that cell lands at the pen position. The constructor fixes the sheet geometry and
 * fills a width table with one default width for every glyph slot. measure sums those widths so
 * drawChars can turn an anchor into a top-left start point. drawGlyphs then maps each character to
 * a glyph index, clips and draws. measure and drawGlyphs each hold their own copy of the
 * character-to-index ranges, so a change to one must be made in the other.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

    private Image fontImage;
    /**
     * Index shift for lowercase and extra glyphs; the constructor raises it to 26 when
     * fontInvertedImg is set, which moves those glyphs to later cells of the sheet.
     */
    private int fontGlyphOffset = 3;
    private byte fontCharWidth;
    private byte fontCharHeight;
    private byte fontCharBuffer;
    private byte fontImgOffset;
    private String fontGlyphs ;
    private byte[] fontGlyphWidths;


    public BitmapFont(Image imgSrc, byte fontCharWidth, byte fontCharHeight, byte fontCharBuffer, byte fontImgOffset, boolean fontInvertedImg, String fontGlyphs, byte fontGlyphDefaultWidth) {
         fontImage = imgSrc;
         this.fontCharWidth = fontCharWidth;
         this.fontCharHeight = fontCharHeight;
         this.fontCharBuffer = fontCharBuffer;
         this.fontImgOffset = fontImgOffset;
        if (fontInvertedImg) {
            fontGlyphOffset = 26;
        }
         this.fontGlyphs = fontGlyphs;
         // One width slot per glyph index: 36 fixed cells, plus the shift, plus the extra glyphs,
         // plus one final slot that drawGlyphs uses for characters it cannot map. Example: shift 3
         // and four extra glyphs give 44 slots.
         fontGlyphWidths = new byte[3 * 12 + fontGlyphOffset + fontGlyphs.length() + 1];
        for (int i = 0; i < fontGlyphWidths.length; i++) {
            fontGlyphWidths[i] = fontGlyphDefaultWidth;
        }
    }

    public int measure(char[] c) {
        int len = 0;
        int cLength = c.length;
        for (int i = 0; i < cLength; i++) {
            char z = c[i];
            // Characters that match no range and no extra glyph keep the width in slot 0.
            byte charLength = fontGlyphWidths[0];
            if ((z > 47) && (z < 58)) {
                charLength = fontGlyphWidths[z - 33 - 12];
            } else if ((z > 64) && (z < 91)) {
                charLength = fontGlyphWidths[z - 52];
            } else if ((z > 96) && !(z > 122)) {
                charLength = fontGlyphWidths[z - 87 + fontGlyphOffset];
            } else {
                for (int j = 0; j < fontGlyphs.length(); j++) {
                    if (z == fontGlyphs.charAt(j)) {
                        charLength = fontGlyphWidths[36 + fontGlyphOffset + j];
                    }
                }
            }
            len += charLength;
            // The spacing buffer goes only between characters, so three glyphs of width 5 with
            // buffer 1 measure 5+1+5+1+5 = 17; an empty array measures 0.
            if (i < cLength - 1) {
                len += fontCharBuffer;
            }
        }
        return len;
    }

    public void drawString(Graphics g, String s, int posx, int posy, int anchor) {
        char[] c = s.toCharArray();
        drawChars(g, c, posx, posy, anchor);
    }

    public void drawChars(Graphics g, char[] c, int posx, int posy, int anchor) {
        int dx = posx;
        int dy = posy;
        // A horizontal shift is needed only when LEFT is absent. RIGHT moves the start left by the
        // full width plus one, and HCENTER by half of it, so a 17-wide string centred at x 50
        // starts at 42; with no horizontal flag the string starts at posx.
        if ((anchor & Graphics.LEFT) == 0) {
            int cLength = measure(c);
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                dx -= cLength + 1;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                dx -= cLength / 2;
            }
        }
        // Only BOTTOM moves the start, up by one glyph height; any other vertical anchor leaves
        // the top at posy.
        if ((anchor & Graphics.TOP) == 0) {
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                dy -= fontCharHeight ;
            }
        }
        drawGlyphs(g,c,dx,dy);
    }

    private void drawGlyphs(Graphics g, char[] c, int posx, int posy) {
        int dx;
        int dy;
        int rx;
        int ry;
        int cLength = c.length;
        for (int i = 0; i < cLength; i++) {
            // Starts at the last width slot, the fallback cell for characters that match nothing
            // below.
            int x = 3 * 12 + fontGlyphOffset + fontGlyphs.length();
            char z = c[i];
            if ((z > 47) && (z < 58)) {
                x = z - 33 - 12;
            } else if ((z > 64) && (z < 91)) {
                x = z - 52;
            } else if ((z > 96) && !(z > 122)) {
                x = z - 87 + fontGlyphOffset;
            } else {
                // The loop does not stop at the first match, so a later duplicate in fontGlyphs
                // wins.
                for (int j = 0; j < fontGlyphs.length(); j++) {
                    if (z == fontGlyphs.charAt(j)) {
                        x = 36 + fontGlyphOffset + j;
                    }
                }
            }
            // The sheet holds glyphs in columns of eight, so index x sits in column x/8, row x%8.
            // Digit '0' maps to 3, which is column 0, row 3, so the image is drawn shifted up by
            // three glyph heights.
            rx = x >> 3;
            ry = x % 8;
            dx = posx;
            dy = posy;
            // The clip exposes only this glyph's cell, one pixel wider than its width, so the rest
            // of the sheet drawn at the shifted offset stays hidden.
            g.setClip(dx, dy, fontGlyphWidths[x] + 1, fontCharHeight);
            g.drawImage(fontImage, dx - rx * fontCharWidth, dy - ry * fontCharHeight, Graphics.TOP | Graphics.LEFT);
            // The pen advances by the glyph width plus the buffer, the same sum that measure uses.
            posx += fontGlyphWidths[x] + fontCharBuffer;
        }
        // Replaces the last glyph's clip with a wide one so that later drawing on g is not
        // confined to that cell.
        g.setClip(0, 0, 1000, 1000);
    }

}
