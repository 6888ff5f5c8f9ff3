/*
 * Groups up to a fixed number of segments under a fixed-point bounding box. findCollision rejects
 * a movement segment that lies wholly outside the box, finds where it crosses the members, moves
 * the ball to the chosen point and calls ball.collide with that member.
 */
package game.core;

public class SegmentSet
{

	public SegmentSet(int size)
	{
		capacity = size;
		segments = new Segment[capacity];
		count = 0;
		maxY = 0;
		maxX = 0;
		// These starting bounds let the first added segment set them; adding past capacity throws.
		minY = 51200;
		minX = 51200;
	}

	public void add(Segment segment)
	{
		segments[count++] = segment;
		// maxY and minY collect x values, and maxX and minX collect y values; findCollision reads
		// them the same way.
		if(segment.fixedX1 > maxY)
			maxY = segment.fixedX1;
		if(segment.fixedX1 < minY)
			minY = segment.fixedX1;
		if(segment.fixedX2 > maxY)
			maxY = segment.fixedX2;
		if(segment.fixedX2 < minY)
			minY = segment.fixedX2;
		if(segment.fixedY1 > maxX)
			maxX = segment.fixedY1;
		if(segment.fixedY1 < minX)
			minX = segment.fixedY1;
		if(segment.fixedY2 > maxX)
			maxX = segment.fixedY2;
		if(segment.fixedY2 < minX)
			minX = segment.fixedY2;
	}

	public boolean findCollision(Segment segment, Ball ball)
	{
		if(segment.fixedY1 > maxX && segment.fixedY2 > maxX)
			return false;
		if(segment.fixedY1 < minX && segment.fixedY2 < minX)
			return false;
		if(segment.fixedX1 > maxY && segment.fixedX2 > maxY)
			return false;
		if(segment.fixedX1 < minY && segment.fixedX2 < minY)
			return false;
		int hitX = -1;
		int hitY = -1;
		int hitIndex = 0;
		for(int index = count; --index >= 0;)
		{
			current = segments[index];
			if(current.crosses(segment))
			{
				current.computeIntersection(segment);
				bestX = current.hitX;
				bestY = current.hitY;
				if(bestX != -1)
				{
					if(hitX == -1)
					{
						hitX = bestX;
						hitY = bestY;
						hitIndex = index;
					} else
					if(Math.abs(segment.fixedX1 - bestX) <= Math.abs(segment.fixedX1 - hitX))
					{
						if(Math.abs(segment.fixedY1 - bestY) <= Math.abs(segment.fixedY1 - hitY))
						{
							hitX = bestX;
							hitY = bestY;
							hitIndex = index;
						}
					}
				} else
				if(hitX == -1)
				{
					hitX = segment.fixedX1;
					hitY = segment.fixedY1;
					hitIndex = index;
				}
			}
		}

		if(hitX != -1)
		{
			ball.setPosition(hitX, hitY);
			ball.collide(segments[hitIndex]);
			return true;
		} else
		{
			return false;
		}
	}

	private Segment segments[];
	private int count;
	private int capacity;
	private int bestX;
	private int bestY;
	private int maxY;
	private int minY;
	private int maxX;
	private int minX;
	private Segment current;
}
