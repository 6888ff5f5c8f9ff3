/*
 * A line segment in pixels whose derived data is fixed at construction: 8.8 fixed-point endpoints,
 * an angle, and a normal whose length follows bounce. crosses tests for intersection, and
 * computeIntersection leaves the fixed-point hit in hitX and hitY for the caller to read next.
 */
package game.core;

public class Segment
{

	public Segment()
	{
		y1 = 0;
		x1 = 0;
		y2 = 0;
		x2 = 0;
		kind = 1;
		computeAngle();
		scaleNormal(1);
	}

	public Segment(int startX, int startY, int endX, int endY, int bounce)
	{
		x1 = startX;
		y1 = startY;
		x2 = endX;
		y2 = endY;
		kind = 1;
		init(bounce);
	}

	public Segment(int startX, int startY, int endX, int endY, int bounce, int segmentKind)
	{
		x1 = startX;
		y1 = startY;
		x2 = endX;
		y2 = endY;
		kind = segmentKind;
		init(bounce);
	}

	private void init(int bounce)
	{
		computeAngle();
		scaleNormal(bounce);
		toFixed();
	}

	public boolean crosses(Segment segment)
	{
		return orientation(x1, y1, x2, y2, segment.x1, segment.y1) * orientation(x1, y1, x2, y2, segment.x2, segment.y2) <= 0 && orientation(segment.x1, segment.y1, segment.x2, segment.y2, x1, y1) * orientation(segment.x1, segment.y1, segment.x2, segment.y2, x2, y2) <= 0;
	}

	/**
	 * Gives the sign of the cross product; when collinear it gives -1 if P lies behind A, 1 if P
	 * lies beyond B, and 0 on the segment, e.g. A(0,0), B(4,0), P(6,0) gives 1.
	 */
	public int orientation(int ax, int ay, int bx, int by, int px, int py)
	{
		int abx = bx - ax;
		int aby = by - ay;
		int apx = px - ax;
		int apy = py - ay;
		if(abx * apy > aby * apx)
			return 1;
		if(abx * apy < aby * apx)
			return -1;
		if(abx * apx < 0 || aby * apy < 0)
			return -1;
		return abx * abx + aby * aby >= apx * apx + apy * apy ? 0 : 1;
	}

	public void computeIntersection(Segment segment)
	{
		int denom = (segment.y2 - segment.y1) * dx - (segment.x2 - segment.x1) * dy;
		if(denom != 0)
		{
			// ratio is the position along this segment in 8.8; e.g. (0,0)-(4,0) against
			// (2,-1)-(2,1) gives denom 8, ratio 128 and hitX 512.
			int ratio = ((segment.x2 - segment.x1) * (y1 - segment.y1) - (segment.y2 - segment.y1) * (x1 - segment.x1) << 8) / denom;
			hitX = fixedX1 + ratio * dx;
			hitY = fixedY1 + ratio * dy;
		} else
		{
			// parallel segments: no single intersection point
			hitX = -1;
			hitY = -1;
		}
	}

	private void computeAngle()
	{
		angle = MathUtil.angle(x1, y1, x2, y2);
		angle = MathUtil.toIndex(angle - 90);
		// Flipper reflects the ball using doubleAngle minus the ball's angle.
		doubleAngle = 2 * angle;
	}

	private void toFixed()
	{
		fixedX1 = x1 << 8;
		fixedY1 = y1 << 8;
		fixedX2 = x2 << 8;
		fixedY2 = y2 << 8;
		dy = y2 - y1;
		dx = x2 - x1;
	}

	private void scaleNormal(int bounce)
	{
		int unit = 0x10000;
		// Taking MathUtil.sqrt as an integer root, length is pixels times 256, which gives a
		// normal of about bounce units: (3,4) with bounce 5 becomes (4,-3).
		int length = MathUtil.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1) << 16);
		if(length == 0)
		{
			return;
		} else
		{
			normalX = (unit * bounce / length) * (x2 - x1) >> 8;
			normalY = (unit * bounce / length) * (y2 - y1) >> 8;
			// rotate the direction vector by 90 degrees to get the normal
			int oldX = normalX;
			normalX = normalY;
			normalY = -oldX;
			return;
		}
	}

	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int fixedX1;
	public int fixedY1;
	public int fixedX2;
	public int fixedY2;
	public int normalX;
	public int normalY;
	private int dx;
	private int dy;
	public int kind;
	public int angle;
	public int doubleAngle;
	private static final int FIXED_SHIFT = 8;
	public int hitX;
	public int hitY;
}
