/**
 * Holds a wall line in both pixel and 8.8 fixed-point form, with a normal perpendicular to it and
 * the angle used for reflections. intersects and orientation give a pixel test for whether two
 * segments cross. computeIntersection then finds the fixed-point hit point on this segment. The
 * weight field scales the bounce speed in Ball.collide, while the normalLength argument
 * only sets the normal length.
 */
public class Segment {

    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int fixedX1;
    public int fixedY1;
    public int fixedX2;
    public int fixedY2;
    public int normalX;
    public int normalY;
    private int dx;
    private int dy;
    public int weight;
    public int angle;
    public int doubleAngle;
    public int hitX;
    public int hitY;

    /**
     * Leaves the fixed-point copies and direction at zero, so it suits only a segment whose fields
     * are filled in later, as Ball.toSegment does.
     */
    public Segment() {
        y1 = 0;
        x1 = 0;
        y2 = 0;
        x2 = 0;
        weight = 1;
        computeAngle();
        computeNormal(1);
    }

    public Segment(int x1, int y1, int x2, int y2, int normalLength) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        // The weight field stays 1 here; the argument only sets the length of the normal.
        this.weight = 1;
        init(normalLength);
    }

    public Segment(int x1, int y1, int x2, int y2, int normalLength,int weight) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.weight = weight;
        init(normalLength);
    }

    private void init(int length) {
        computeAngle();
        computeNormal(length);
        toFixed();
    }

    public boolean intersects(Segment seg) {
        // Each segment must have the other's endpoints on opposite sides of it or touching it. A
        // zero orientation counts as touching, so shared endpoints and overlapping collinear
        // pieces both intersect.
        if (orientation(x1, y1, x2, y2, seg.x1, seg.y1) * orientation(x1, y1, x2, y2, seg.x2, seg.y2) > 0) {
            return false;
        } else if (orientation(seg.x1, seg.y1, seg.x2, seg.y2, x1, y1) * orientation(seg.x1, seg.y1, seg.x2, seg.y2, x2, y2) > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the sign of the cross product of (x2-x1, y2-y1) and (x3-x1, y3-y1). For a collinear
     * point it returns 1 past the far end, 0 on the segment and -1 behind the start.
     */
    public int orientation(int x1, int y1, int x2, int y2, int x3, int y3) {
        int dx1 = x2 - x1;
        int dy1 = y2 - y1;
        int dx2 = x3 - x1;
        int dy2 = y3 - y1;
        if (dx1 * dy2 > dy1 * dx2) {
            return 1;
        } else if (dx1 * dy2 < dy1 * dx2) {
            return -1;
        } else if (dx1 * dx2 >= 0 && dy1 * dy2 >= 0) {
            if (dx1 * dx1 + dy1 * dy1 < dx2 * dx2 + dy2 * dy2) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    public void computeIntersection(Segment seg) {
        // det is zero for parallel segments, which then get -1 as a no-hit marker.
        int det = (seg.y2 - seg.y1) * dx - (seg.x2 - seg.x1) * dy;
        if (det != 0) {
            int uvdet = ((seg.x2 - seg.x1) * (y1 - seg.y1) - (seg.y2 - seg.y1) * (x1 - seg.x1));
            // uv is the crossing position along this segment in 1/256 units, so multiplying the
            // pixel direction by it gives a fixed-point point. Example: this segment from (0,0) to
            // (10,0), crossed by one from (5,-5) to (5,5), gives det 100, uvdet 50<<8, uv 128 and
            // hitX 1280, which is pixel 5.
            uvdet <<= 8;
            int uv = uvdet / det;
            hitX = fixedX1 + uv * dx;
            hitY = fixedY1 + uv * dy;
        } else {
            hitX = -1;
            hitY = -1;
        }
    }

    private void computeAngle() {
        angle = MathUtil.angle(x1, y1, x2, y2);
        // doubleAngle feeds the reflection in Ball.collide, which takes doubleAngle minus the
        // travel angle.
        angle = MathUtil.wrapAngle(angle - 90);
        doubleAngle = 2 * angle;
    }

    private void toFixed() {
        fixedX1 = x1 << 8;
        fixedY1 = y1 << 8;
        fixedX2 = x2 << 8;
        fixedY2 = y2 << 8;
        dy = y2 - y1;
        dx = x2 - x1;
    }

    // Normal perpendicular to the segment, scaled by the given length
    private void computeNormal(int length) {
        // The squared length is scaled by 0x10000 before the root so that the result keeps 8
        // fractional bits; the product fits in an int only while the squared length is below
        // 32768.
        int dist = ((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
        int dist2 = 0x10000 * dist;
        int dist3 = MathUtil.sqrt(dist2);
        // A zero-length segment keeps its normal at zero.
        if (dist3 != 0) {
            normalX = (((0x10000 * length / dist3) * (x2 - x1))) >> 8;
            normalY = (((0x10000 * length / dist3) * (y2 - y1))) >> 8;
            // Rotates the scaled direction (dx, dy) into (dy, -dx), so a left-to-right horizontal
            // segment gets a normal pointing toward smaller y.
            int tmp = normalX;
            normalX = normalY;
            normalY = -tmp;
        }
    }
}
