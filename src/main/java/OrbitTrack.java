/**
 * Carries the ball around the curved path table of x,y pixel pairs once it crosses either end
 * segment while moving up, then throws it back into free play. checkHit picks the direction: the
 * left segment starts the ride at the first pair going forward, and the right one at the last pair
 * going backward. stepPath moves the ball one pair per call and hands over to bounceOff at the
 * end, so checkHit must run before stepPath.
 */
public final class OrbitTrack {

    private int index;
    private int step;
    public static boolean active;
    private boolean onLeft;
    public static int bonusTime;
    private Segment rightSegment;
    private Segment leftSegment;
    public int rightHits;
    public int leftHits;
    private static final short[] path = {8, 83, 7, 76, 6, 69, 6, 61, 8, 54, 11, 48, 12, 43, 16, 35, 24, 33, 31, 28, 40, 26, 49, 24, 54, 24, 61, 23, 67, 24, 72, 27, 76, 31, 79, 34, 82, 37, 85, 41, 88, 47, 88, 53, 89, 63, 88, 69, 87, 71};

    public OrbitTrack() {
        leftSegment = new Segment(0, 83, 16, 83, 1);
        rightSegment = new Segment(80, 80, 87, 80, 1);
    }

    public void reset() {
        index = 0;
        step = 2;
        active = false;
        onLeft = false;
        leftHits = 0;
        rightHits = 0;
        bonusTime = 0;
    }

    public int stepPath(Ball ball, int timer) {

        // Now and then, when the low four bits of the clock are zero and the ride is in the middle
        // half of the table (index above 12 and below 37 for 50 entries), the ride ends early with
        // the sideways speed reversed.
        if ((System.currentTimeMillis() & 0xF) == 0 && index > (path.length >> 2) && index < (path.length - (path.length >> 2))) {
            Ball.velX = -Ball.velX;
            Ball.velY = -1;
            active = false;
            return 0;
        } else if (path.length > index + 1 && index >= 0) {
            // Keeps the previous position as the start of the ball's next motion segment.
            Ball.drawX = Ball.posX;
            Ball.drawY = Ball.posY;
            ball.setPosX(path[index]);
            ball.setPosY(path[index + 1]);
            index += step;
            return 0;
        } else {
            return bounceOff(ball);
        }
    }

    /**
     * Reverses vertical speed, counts the hit for the side the ride began on, and returns 1 for
     * left or 2 for right. Sideways speed is forced to zero-or-negative after a left ride and
     * zero-or-positive after a right one.
     */
    public int bounceOff(Ball ball) {
        Ball.velY = -Ball.velY;
        active = false;
        if (onLeft) {
            leftHits++;
            if (Ball.velX > 0) {
                Ball.velX = -Ball.velX;
            }
            return 1;
        } else {
            rightHits++;
            if (Ball.velX < 0) {
                Ball.velX = -Ball.velX;
            }
            return 2;
        }
    }

    public boolean checkHit(Ball ball, Segment segment) {
        if (bonusTime != 0) {
            bonusTime--;
        }
            // Only an upward-moving ball, with negative velY, can start a ride.
            if (Ball.velY < 0 && leftSegment.intersects(segment)) {
                onLeft = true;
                index = 0;
                step = 2;
                active = true;
                return true;
            } else if (Ball.velY < 0 && rightSegment.intersects(segment)) {
                onLeft = false;
                index = path.length - 2;
                step = -2;
                active = true;
                return true;
            }
            return false;
    }
}
