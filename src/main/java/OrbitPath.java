// Moves the ball along the orbit path
public final class OrbitPath
{
	// Path in progress?
	private int step;
	private int stepSize;
	public static boolean active;
	private boolean forward;
	public static int bonusTime; // Counted down on each entry check

	// Segments to enter/exit orbit area
	private Segment entryZone;
	private Segment exitZone;

	// Keep track of how often both orbits used
	public int forwardCount;
	public int backwardCount;
	private boolean armed;

	/**
	 * Default constructor - initialise the segments
	 */
	public OrbitPath()
	{
		// Initialise the entry points
		entryZone = new Segment(0, 83, 16, 83, 1);
		exitZone = new Segment(80, 80, 87, 80, 1);
	}

	/**
	 * Set the values to their defaults
	 */
	public void reset()
	{
		// Path not allowed by default
		step = 0;
		stepSize = 2;
		active = false;
		forward = false;
		forwardCount = 0;
		backwardCount = 0;
		bonusTime = 0;
	}

	// The location points to move the ball along
	private static final byte [] pathPoints = { 8,83, 7,76, 6,69, 6,61, 8,54,
			11,48, 12,43, 16,35, 24,33, 31,28, 40,26, 49,24, 54,24, 61,23,
			67,24, 72,27, 76,31, 79,34, 82,37, 85,41, 88,47, 88,53, 89,63,
			88,69, 87,74 };

	/**
	 * Move the ball one step along the orbit
	 * @param ball The ball being updated
	 */
	public int step(Ball ball, int frame)
	{
		// Now and then drop the ball off the middle of the orbit
		if (((System.currentTimeMillis() & 0xf) == 0) && (step > (pathPoints.length >> 2)) && (step < (pathPoints.length - (pathPoints.length >> 2))))
			{
				ball.velX = -ball.velX;
				ball.velY = -1;
				active = false;
				return 0;
			}
		// Move the ball along a step
		if ((pathPoints.length > step + 1) && (step >= 0))
			{
				ball.prevX = ball.ballX;
				ball.prevY = ball.ballY;
				ball.setPosX(pathPoints[step]);
				ball.setPosY(pathPoints[step + 1]);

				// Next step planned
				step += stepSize;

				return 0;
			}

		// Reverse on index of array
		return reverse(ball);
	}

	/**
	 * Reverse moving up or down the rolling path
	 * @param ball The ball to reverse
	 */
	public int reverse(Ball ball)
	{
		// All done!
		ball.velY = -ball.velY;
		active = false;

		if (forward)
			{
				forwardCount++;

				if (ball.velX > 0)
				{
					ball.velX = -ball.velX;
					}

				return 1;
			}

		backwardCount++;

		if (ball.velX < 0)
		{
			ball.velX = -ball.velX;
			}

		return 2;
	}

	/**
	 * Check whether the ball enters the orbit at either end
	 * @param ball The ball being updated
	 * @param nextStep The next direction of the ball
	 */
	public boolean checkEntry(Ball ball, Segment nextStep)
	{
		if (bonusTime != 0)
			bonusTime--;

		if ((ball.velY < 0) && entryZone.intersects(nextStep))
			{
				forward = true;
				step = 0;
				stepSize = 2;
				active = true;
				return true;
			}

		if ((ball.velY < 0) && exitZone.intersects(nextStep))
			{
				forward = false;
				step = pathPoints.length - 2;
				stepSize = -2;
				active = true;
				return true;
			}

		return false;
	}
}
