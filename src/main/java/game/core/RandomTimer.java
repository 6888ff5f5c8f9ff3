/*
 * After randomize, next cycles through 1..range for 100 calls and then always returns a random
 * value in 1..range; consumeFlag reports the end of the cycling once.
 */
package game.core;

public class RandomTimer
{

	public RandomTimer(int x, int y, int count)
	{
		baseX = x;
		baseY = y;
		range = count - 1;
	}

	public void reset()
	{
		pending = false;
		restValue = 0;
		remaining = 0;
		cycle = 0;
	}

	public boolean consumeFlag()
	{
		if(pending)
		{
			pending = false;
			return true;
		} else
		{
			return false;
		}
	}

	public void randomize()
	{
		pending = false;
		restValue = GameController.randomNonNegative(range) + 1;
		remaining = 100;
	}

	public int next()
	{
		if(remaining == 0)
			return restValue;
		// E.g. with count 4, next returns 1,2,3,1,...; the 100th call sets pending.
		if(remaining == 1)
			pending = true;
		remaining--;
		cycle++;
		if(cycle > range)
			cycle = 1;
		return cycle;
	}

	public int baseX;
	public int baseY;
	private boolean pending;
	private int range;
	private int restValue;
	private int cycle;
	private int remaining;
}
