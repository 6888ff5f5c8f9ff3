/*
 * A round bumper that is hit when the ball's Manhattan distance from the center is within the
 * radius plus Ball.damping. A hit pushes the ball straight away from the center and advances a
 * light cycle through 2..11.
 */
package game.core;

public class RoundBumper
{

	public RoundBumper(int x, int y, int strength)
	{
		centerX = x;
		centerY = y;
		fixedCenterX = centerX << 8;
		fixedCenterY = centerY << 8;
		radiusFixed = 2048;
		bounce = strength;
	}

	public void reset()
	{
		cycle = 2;
		flashFrames = 2;
		hitCount = 0;
		lit = true;
	}

	public boolean checkHit(Ball ball)
	{
		// E.g. a ball 1536 right of and 512 below the center, with damping 0, sums to 2048 and
		// hits, giving velX of 192 times bounce.
		if(MathUtil.abs(Ball.ballX - fixedCenterX) + MathUtil.abs(Ball.ballY - fixedCenterY) <= MathUtil.abs(radiusFixed + Ball.damping))
		{
			Ball.velX = (Ball.ballX - fixedCenterX) / 8 * bounce;
			Ball.velY = (Ball.ballY - fixedCenterY) / 8 * bounce;
			if(Ball.velX == 0)
				Ball.velX = 1;
			if(Ball.velY == 0)
				Ball.velY = 1;
			flashFrames = -1;
			if(cycle < 11)
				cycle++;
			else
				cycle = 2;
			lit = true;
			return true;
		} else
		{
			return false;
		}
	}

	public int nextFlash()
	{
		// After a hit this returns 0, 1 and 2, then returns cycle with lit cleared.
		if(flashFrames < 2)
			return ++flashFrames;
		lit = false;
		return cycle;
	}

	public int left()
	{
		return centerX - 8;
	}

	public int top()
	{
		return centerY - 8;
	}

	private int centerX;
	private int centerY;
	private int fixedCenterX;
	private int fixedCenterY;
	private static final int BORDER = 8;
	private static int radiusFixed;
	private int bounce;
	private static final int MAX_CYCLE = 11;
	private int cycle;
	private int flashFrames;
	public boolean lit;
	private static final int FLASH_MAX = 2;
	public static int hitCount;
}
