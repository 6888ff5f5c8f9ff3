/*
 * A rectangular bumper: four segments in a SegmentSet form its collision box, and trigger together
 * with nextFrame drives a hit animation through frames 0 to 6.
 */
package game.core;

public class Bumper
{

	public Bumper(int x, int y, int bounce)
	{
		originX = x;
		originY = y;
		segments = new SegmentSet(4);
		try
		{
			// The box spans x+1..x+13 and y+15..y+30.
			segments.add(new Segment(x + 1, y + 30, x + 1, y + 15, bounce, 1));
			segments.add(new Segment(x + 1, y + 15, x + 13, y + 15, bounce, 1));
			segments.add(new Segment(x + 13, y + 15, x + 13, y + 30, bounce, 1));
			segments.add(new Segment(x + 13, y + 30, x + 1, y + 30, bounce, 1));
		}
		catch(Exception exception) { }
	}

	public void reset()
	{
		delayCounter = 2;
		ticks = 0;
		frame = 0;
		ready = false;
		active = false;
	}

	public void trigger()
	{
		// Hits during an animation only add to ticks; the animation is armed only at frame 0.
		ticks++;
		if(frame > 0)
		{
			return;
		} else
		{
			ready = true;
			return;
		}
	}

	public void resetTicks()
	{
		ticks = 0;
	}

	public int nextFrame()
	{
		// Each frame is held for three calls; once armed at frame 0, it runs 1..6 and then falls
		// back to 0.
		if(delayCounter > 0)
		{
			delayCounter--;
			return frame;
		}
		delayCounter = 2;
		if(ready)
		{
			ready = false;
			if(frame < 6)
				frame++;
		} else
		if(frame > 0 && frame < 6)
			frame++;
		else
			frame = 0;
		return frame;
	}

	public boolean checkCollision(Segment segment, Ball ball)
	{
		return segments.findCollision(segment, ball);
	}

	public int originX;
	public int originY;
	public int ticks;
	public boolean ready;
	private static final int MAX_FRAMES = 6;
	private int frame;
	private int delayCounter;
	private static final int FRAME_DELAY = 2;
	public static int totalCount;
	public boolean active;
	private SegmentSet segments;
}
