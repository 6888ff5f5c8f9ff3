/**
 * Runs the plunger. While the button is held, release keeps charging bounces; on letting go it
 * turns the charge into a power. stepTrajectory then walks the ball along the curve table of x,y
 * pixel pairs, slowing down, running back and halving power on each bounce. The run ends when the
 * ball leaves at the curve end or falls back to rest. All state is static, so one launcher serves
 * the game, and reset must run before each ball.
 */
public class BallLauncher {

    public static boolean active;
    public static int originX;
    public static int originY;
    public static int bounces;
    private static int step;
    private static int stepSize;
    public static boolean pressed;
    private static int power;
    private static int tick;
    private short[] curve = {100, 188, 100, 186, 100, 184, 100, 182, 100, 180, 100, 178, 100, 176, 100, 174, 100, 172, 100, 170, 100, 168, 100, 166, 100, 164, 100, 162, 100, 160, 100, 158, 100, 156, 100, 154, 100, 152, 100, 150, 100, 138, 100, 136, 100, 134, 100, 132, 100, 130, 100, 128, 100, 126, 100, 124, 100, 122, 100, 120, 100, 118, 100, 116, 100, 114, 100, 112, 100, 110, 100, 108, 100, 106, 100, 104, 100, 102, 100, 100, 100, 98, 100, 96, 100, 94, 100, 92, 100, 90, 100, 88, 100, 86, 100, 84, 100, 82, 100, 80, 100, 78, 100, 76, 100, 74, 100, 72, 100, 70, 100, 68, 100, 66, 100, 64, 100, 63, 100, 62, 99, 59, 99, 58, 99, 57, 99, 55, 98, 54, 98, 53, 98, 52, 98, 51, 97, 50, 97, 49, 97, 48, 97, 47, 96, 46, 96, 45, 95, 44, 95, 43, 94, 42, 94, 41, 93, 40, 92, 39, 91, 37, 90, 36, 89, 35, 88, 35, 86, 35, 86, 34, 85, 34, 83, 32};

    public BallLauncher(int originX, int originY) {
        BallLauncher.originX = originX;
        BallLauncher.originY = originY;
    }

    public void reset() {
        tick = 1;
        bounces = 0;
        step = 0;
        stepSize = 2;
        pressed = false;
        // -1 marks that no launch has been made; stepTrajectory then holds the ball at the first
        // curve pair.
        power = -1;
        active = true;
    }

    public boolean stepTrajectory(Ball ball) {
        if (power == -1) {
            ball.setPosX(curve[0]);
            ball.setPosY(curve[1]);
            return false;
        } else {
            // Each time step lands on a multiple of four the speed drops by 2, so the ball slows
            // and eventually steps backwards.
            if (step % 4 == 0) {
                stepSize -= 2;
            }
            // After running back past the start the ball bounces: odd powers above 1 are rounded
            // up, the step size takes the power and the power halves. Power 5 becomes 6, so the
            // next run uses step size 6 with power 3. Once power drops below 1 the launcher resets
            // and waits for a new launch.
            if (step < 0) {
                step = 0;
                if (power % 2 != 0 && power > 1) {
                    power++;
                }
                stepSize = power;
                power = power >> 1;
                if (power < 1) {
                    reset();
                    return false;
                }
            }
            if (curve.length > step + 1 && step >= 0) {
                ball.setPosX(curve[step]);
                ball.setPosY(curve[step + 1]);
                step += stepSize;
                // Landing exactly on 0 is turned into -1 so that the next call takes the bounce
                // path above.
                if (step == 0) {
                    step = -1;
                }
            } else {
                // Past the curve end the ball leaves with an upward speed and a sideways speed set
                // from the remaining power; returning true reports the hand-over to free play.
                ball.setPosX(curve[curve.length - 2]);
                ball.setPosY(curve[curve.length - 1]);
                Ball.velX = -128 * (power >> 1);
                Ball.velY = -512;
                active = false;
                return true;
            }
            return false;
        }
    }
    
    public void release() {
        // The caller sets pressed while the button is held, so each call charges; the first call
        // after pressed is cleared launches.
        if (pressed) {
            charge();
        } else {
            launch();
        }
        pressed = false;
    }
    private void charge() {

        if (bounces < 7) {
            tick++;
            // One bounce is added per four ticks, up to 7.
            if ((tick & 3) == 3) {
                bounces++;
            }
        }
    }

    private void launch() {

        if (bounces > 0) {
            // Only the first launch of a run sets the power and step size from the charge ticks;
            // later launches just spend bounces.
            if (power == -1) {
                stepSize = 4 * tick;
                power = tick;
            }
            bounces -= 2;
            tick = 0;
            GameThread.playSound(11);
        }
        if (bounces < 0) {
            bounces = 0;
        }
    }
}
