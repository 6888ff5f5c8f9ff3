/*
 * Guides the ball along one of two fixed x,y pixel paths once it crosses the entry segment while
 * moving up, then throws it back into free play. enterPath starts a ride at the first pair, and
 * moveBalls moves the ball one pair per call while showing the alternate sprite. The fourth entry
 * since reset, or since the last return ride, takes pathA, waits there, and then rides back along
 * it in reverse.
 */
import app.render.Sprite;

public class GhoulRamp
{
  public static boolean active;
  private static int stepIndex;
  private static int direction;
  private static Segment entryZone;
  public static int phase;
	private static int countdown;
	private static final int COUNTDOWN_START = 50;

	private short [] activePath;
	private short [] pathA = {76, 58, 78, 52, 79, 47, 79, 43, 79, 40, 79, 38, 80, 36, 80, 35, 80, 34, 80, 33, 81, 32, 81, 31, 81, 30, 82, 29, 82, 28, 82, 27, 83, 26, 83, 25, 83, 24, 83, 22};
	private short [] pathB = {76, 56, 79, 51, 79, 44, 77, 39, 73, 36, 66, 36, 61, 39, 59, 44, 59, 52, 60, 58, 63, 63, 66, 67, 70, 70, 76, 74, 83, 77, 87, 80, 91, 84, 94, 89, 95, 95, 96, 101, 97, 107, 95, 112, 91, 118, 88, 122, 84, 125, 79, 127, 77, 133, 76, 139};

  public GhoulRamp()
  {
  	// Initialise entry point segment
    entryZone = new Segment(73, 60, 79, 62, 1);
  }

  public void reset()
  {
    countdown = COUNTDOWN_START;
    stepIndex = 0;
    direction = 2;
    active = false;
    phase = 0;
  }

  public void moveBalls(Ball ball, Sprite ballSprite, Sprite altBallSprite)
  {
    // Move the ball along a step
    if ((activePath.length > stepIndex + 1) && (stepIndex >= 0))
    	{
    		altBallSprite.visible = true;
    		ballSprite.visible = false;

    		ball.prevX = ball.ballX;
    		ball.prevY = ball.ballY;
    		ball.setPosX(activePath[stepIndex]);
    		ball.setPosY(activePath[stepIndex + 1]);

    		stepIndex += direction;
    		return;
    	}

    if (phase != 4)
      {
      	altBallSprite.visible = false;
      	ballSprite.visible = true;

        // All done!
        ball.velY = -ball.velY;

      	// A forward ride leaves with no sideways speed. A return ride, with negative direction,
      	// leaves with its sideways speed reversed.
      	if (direction > 0)
	        ball.velX = 0;
      	else
      		ball.velX = -ball.velX;

        active = false;
        return;
      }

    // Dont reverse immediately
    if (--countdown == 0)
    	{
    		// After COUNTDOWN_START calls, the ride restarts at the last pair going backward.
    		// Phase returns to 0 so that its end takes the exit branch.
    		stepIndex = activePath.length - 2;
    		direction = -direction;
    		phase = 0;
    		countdown = COUNTDOWN_START;
    		altBallSprite.visible = true;
    	}
    else
    	altBallSprite.visible = false;
  }

  // See if the ball is moving into the path area
  public boolean enterPath(Ball ball, Segment nextStep)
  {
    if (!entryZone.intersects(nextStep))
    	return false;

		// Only an upward-moving ball, with negative velY, can start a ride.
		if (ball.velY >= 0)
			return false;

      // Start from the beginning
    stepIndex = 0;
    direction = 2;
    active = true;

    // Phase counts entries. Entries one to three take pathB, and the fourth takes pathA and sets
    // phase 4, which makes the path's end wait instead of exit.
    if (phase == 3)
    	{
    		activePath = pathA;
    		phase++;
    	}
    else
    	{
    		activePath = pathB;
    		phase++;
    	}

    return true;
  }
}
