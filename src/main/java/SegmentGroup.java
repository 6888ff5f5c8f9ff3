/**
 * Groups up to a fixed number of wall segments under a fixed-point bounding box and resolves a
 * ball's motion segment against them. It runs a cheap box test first, then exact intersections,
 * then hands one chosen wall to Ball.moveTo and Ball.collide. The box grows only in add, so all
 * walls must be added before collide is relied on.
 */
public class SegmentGroup {

    private Segment[] walls;
    private int count;
    private int capacity;
    private int hitX;
    private int hitY;
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;
    private Segment candidate;

    public SegmentGroup(int initialCapacity) {
        capacity = initialCapacity;
        walls = new Segment[capacity];
        count = 0;
        maxX = 0;
        maxY = 0;
        // Minimums start at pixel 200 and maximums at 0, so the first added segment sets the box.
        minX = 200 << 8;
        minY = 200 << 8;
    }

    public void add(Segment segment) throws Exception {

        // Adding past capacity throws rather than growing the array.
        if (count < capacity) {
            walls[count++] = segment;
            if (segment.fixedX1 > maxX) {
                maxX = segment.fixedX1;
            }
            if (segment.fixedX1 < minX) {
                minX = segment.fixedX1;
            }            
            if (segment.fixedX2 > maxX) {
                maxX = segment.fixedX2;
            }
            if (segment.fixedX2 < minX) {
                minX = segment.fixedX2;
            }
            if (segment.fixedY1 > maxY) {
                maxY = segment.fixedY1;
            }
            if (segment.fixedY1 < minY) {
                minY = segment.fixedY1;
            }
            if (segment.fixedY2 > maxY) {
                maxY = segment.fixedY2;
            }
            if (segment.fixedY2 < minY) {
                minY = segment.fixedY2;
            }
        } else {
            throw new Exception("Obs1");
        }
    }

    public boolean collide(Segment segment, Ball ball) {

        // Rejects the move only when both of its ends lie past the same side of the box; a segment
        // crossing the box is tested further.
        if (segment.fixedY1 > maxY && segment.fixedY2 > maxY) {

            return false;
        } else if (segment.fixedY1 < minY && segment.fixedY2 < minY) {

            return false;
        } else if (segment.fixedX1 > maxX && segment.fixedX2 > maxX) {
            return false;
        } else if (segment.fixedX1 < minX && segment.fixedX2 < minX) {

            return false;
        }
        int bestX = -1;
        int bestY = -1;


        int hit = 0;
        int j = count;
        // Walls are scanned from the last added to the first.
        while (--j >= 0) {
            candidate = walls[j];
            if (candidate.intersects(segment)) {
                // Gives the crossing on the wall line in fixed point, or -1 for parallel lines.
                candidate.computeIntersection(segment);
                hitX = candidate.hitX;
                hitY = candidate.hitY;
                if (hitX != -1) {
                    if (bestX == -1) {
                        bestX = hitX;
                        bestY = hitY;
                        hit = j;
                    } else {
                        // A later hit replaces the best one only when both its x and its y are at
                        // least as close to the start of the move as the best's.
                        if (Math.abs(segment.fixedX1 - hitX) <= Math.abs(segment.fixedX1 - bestX) && Math.abs(segment.fixedY1 - hitY) <= Math.abs(segment.fixedY1 - bestY)) {
                            bestX = hitX;
                            bestY = hitY;
                            hit = j;
                        }
                    }
                } else if (bestX == -1) {
                    bestX = segment.fixedX1;
                    bestY = segment.fixedY1;
                    hit = j;
                }
            }
        }
        if (bestX != -1) {
            // Only the chosen wall bounces the ball, once per call.
            ball.moveTo(bestX, bestY);
            ball.collide(walls[hit]);
            return true;
        }
        return false;

    }
}
