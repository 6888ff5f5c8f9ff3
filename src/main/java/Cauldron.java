/**
 * A rectangular bumper: four walls spanning x+1 to x+13 and y+15 to y+30 handle collisions, and
 * hit plus tick drive a six-level flash counter. A hit while idle queues level 1. tick moves the
 * level once every third call, climbing from 1 to 6 and then returning to 0.
 */
public class Cauldron {
    public int x;
    public int y;
    public int hits;
    public boolean hitPending;
    private int level;
    private int delay;
    public static int litTime;
    public boolean lit;
    private SegmentGroup walls;

    public Cauldron(int x, int y, int growth) {
        this.x = x;
        this.y = y;
        walls = new SegmentGroup(4);
        try {
            // Each wall keeps weight 1 and uses growth as its normal length, so growth sets how
            // far a hit pushes the ball off. The four adds exactly fill the group, so add does not
            // throw here.
            walls.add(new Segment(x + 1, y + 30, x + 1, y + 15, growth, 1));
            walls.add(new Segment(x + 1, y + 15, x + 13, y + 15, growth, 1));
            walls.add(new Segment(x + 13, y + 15, x + 13, y + 30, growth, 1));
            walls.add(new Segment(x + 13, y + 30, x + 1, y + 30, growth, 1));
        } catch (Exception e) {
        }
    }

    public void reset() {
        delay = 2;
        hits = 0;
        level = 0;
        hitPending = false;
        lit = false;
    }

    public void hit() {
        hits++;
        // Hits during a running flash are counted but do not restart it.
        if (level > 0) {
            return;
        }
        hitPending = true;
    }

    public int tick() {

        if (delay > 0) {
            delay--;
            return level;
        } else {
            delay = 2;
        }
        // A queued hit starts or advances the level. Without one, a running level keeps climbing
        // until 6, and the next step after that sets it to 0.
        if (hitPending) {
            hitPending = false;
            if (level < 6) {
                level++;
            }
        } else {
            if (level > 0 && level < 6) {
                level++;
            } else {
                level = 0;
            }
        }
        return level;
    }

    public boolean checkCollision(Segment segment, Ball ball) {
        return walls.collide(segment, ball);
    }
}
