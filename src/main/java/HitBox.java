/**
 * Tests whether a motion segment passes one point at (posX+6, posY+8), in pixels. overlaps is true
 * when that point lies within the segment's bounding box, ends included. hit is a flag for
 * callers, cleared by reset.
 */
public class HitBox {

    public boolean hit;
    private int boundX;
    private int boundY;

    public HitBox(int posX, int posY) {
        boundX = posX + 6;
        boundY = posY + 8;
    }

    public void reset() {
        hit = false;
    }

    public boolean overlaps(Segment segment) {
        if (segment.y1 > boundY && segment.y2 > boundY) {
            return false;
        } else if (segment.y1 < boundY && segment.y2 < boundY) {
            return false;
        } else if (segment.x1 > boundX && segment.x2 > boundX) {
            return false;
        } else if (segment.x1 < boundX && segment.x2 < boundX) {
            return false;
        }
        return true;
    }
}
