/**
 * Runs a 100-call burst of frames counting from 1 to one less than the constructor's frameCount,
 * then settles on a value picked by randomize from GameThread.randomUpTo plus one. The last
 * counted call raises a flag that consume reports once. reset leaves countdown at 0, so nextFrame
 * returns 0 until randomize starts a burst.
 */
public class FrameAnimator {

    private boolean pending;
    public int x;
    public int y;
    private int maxFrame;
    private int award;
    private int frame;
    private int countdown;

    public FrameAnimator(int x, int y, int frameCount) {
        this.x = x;
        this.y = y;
        this.maxFrame = frameCount - 1;
    }

    public void reset() {
        pending = false;
        award = 0;
        countdown = 0;
        frame = 0;
    }

    public boolean consume() {
        if (pending) {
            pending = false;
            return true;
        }
        return false;
    }

    public void randomize() {
        pending = false;
        award = (GameThread.randomUpTo(maxFrame) + 1);
        countdown = 100;
    }

    public int nextFrame() {
        if (countdown == 0) {
            return award;
        } else if (countdown == 1) {
            // Set on the last counted call, so consume returns true exactly once per burst.
            pending = true;
        }
        countdown--;
        frame++;
        if (frame > maxFrame) {
            frame = 1;
        }
        return frame;
    }
}
