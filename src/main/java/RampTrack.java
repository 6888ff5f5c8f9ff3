/**
 * Moves the ball along a ramp path once it crosses the rail segment going up, then hands it back
 * to free play at the path's end. state counts entries: the first three use pathMain and the
 * fourth uses pathAlt. At the end of pathAlt the ball is held for 50 calls, then runs back down it
 * and the count resets. advance also switches which of the two ramp sprites is shown. Every
 * tracking field except the path arrays is static, so all instances share them.
 */
public class RampTrack {
    public static boolean active;
    private static int index = 0;
    private static int direction = 0;
    private static Segment rail;
    public static int state;
    private static int timer;
    private short[] activePath;
    private short[] pathAlt = {76, 58, 78, 52, 79, 47, 79, 43, 79, 40, 79, 38, 80, 36, 80, 35, 80, 34, 80, 33, 81, 32, 81, 31, 81, 30, 82, 29, 82, 28, 82, 27, 83, 26, 83, 25, 83, 24, 83, 22};
    private short[] pathMain = {76, 56, 79, 51, 79, 44, 77, 39, 73, 36, 66, 36, 61, 39, 59, 44, 59, 52, 60, 58, 63, 63, 66, 67, 70, 70, 76, 74, 83, 77, 87, 80, 91, 84, 94, 89, 95, 95, 96, 101, 97, 107, 95, 112, 91, 118, 88, 122, 84, 125, 79, 127, 77, 133, 76, 139};

    public RampTrack() {
        rail = new Segment(73, 60, 80, 62, 1);
    }

    public void reset() {
        timer = 50;
        index = 0;
        direction = 2;
        active = false;
        state = 0;
    }

    public void advance(Ball ball, AnimatedSprite ballSprite, AnimatedSprite rampBallSprite) {
        if (activePath.length > index + 1 && index >= 0) {
            rampBallSprite.enabled = true;
            ballSprite.enabled = false;
            Ball.drawX = Ball.posX;
            Ball.drawY = Ball.posY;
            ball.setPosX(activePath[index]);
            ball.setPosY(activePath[index + 1]);
            index += direction;
        } else {

            // Any run other than the fourth releases the ball. Vertical speed reverses; a forward
            // exit drops sideways speed to zero, and a backward exit mirrors it.
            if (state != 4) {
                rampBallSprite.enabled = false;
                ballSprite.enabled = true;
                Ball.velY = -Ball.velY;
                if (direction > 0) {
                    Ball.velX = 0;
                } else {
                    Ball.velX = -Ball.velX;
                }
                active = false;
            } else {
                // On the fourth run the ball waits at the end. After 50 calls it runs the same
                // path backwards from its last pair, and the entry count starts again.
                timer--;
                if (timer == 0) {
                    index = activePath.length - 2;
                    direction = -direction;
                    state = 0;
                    timer = 50;
                    rampBallSprite.enabled = true;
                } else {
                    rampBallSprite.enabled = false;
                }
            }
        }
    }

    public boolean checkTrigger(Ball ball, Segment segment) {
        if (rail.intersects(segment) && Ball.velY < 0) {
            index = 0;
            direction = 2;
            active = true;
            // Runs 1 to 3 raise state to 3; the fourth raises it to 4, which advance treats as the
            // hold run.
            if (state == 3) {
                activePath = pathAlt;
                state++;
            } else {
                activePath = pathMain;
                state++;
            }
            return true;
        }
        return false;
    }
}
