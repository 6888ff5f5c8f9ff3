/*
 * Models a flipper as four precomputed segments from the pivot, from stage 0 at rest to stage 3
 * fully raised. Each frame the caller passes the ball's movement segment to advanceAndHit, which
 * raises the flipper one stage, or to retreatOrHit, which lowers it. Both test the current stage's
 * segment, and on contact applyHit moves the ball and sets the static Ball velocities. Sweeping
 * through the ball while rising also counts as a hit, and a fully raised flipper can capture the
 * ball until it retreats.
 */
package game.core;

public class Flipper
{

	public Flipper(Ball ball, int x, int y, boolean flag, int base)
	{
		table = ball;
		baseY = base;
		pivotX = x;
		pivotY = y;
		pivotFixed = pivotX << 8;
		mirrored = flag;
		buildSegments();
	}

	public void reset()
	{
		stage = 0;
		currentSegment = segments[0];
		holdTimer = 0;
		captured = false;
	}

	/**
	 * Before and after stepping up, orientation gives the ball's side of the segment; a change of
	 * side while the ball lies within the new segment's x span means the flipper swept through it.
	 * Newly reached segments get kind 8 for a kick; three calls after reaching stage 3, kind
	 * returns to 1.
	 */
	public boolean advanceAndHit(Segment segment)
	{
		if(intersects(segment))
			return true;
		if(stage < 3)
		{
			holdTimer = 3;
			int before = currentSegment.orientation(currentSegment.x1, currentSegment.y1, currentSegment.x2, currentSegment.y2, table.getX(), table.getY());
			currentSegment = segments[++stage];
			currentSegment.kind = 8;
			int after = currentSegment.orientation(currentSegment.x1, currentSegment.y1, currentSegment.x2, currentSegment.y2, table.getX(), table.getY());
			if(before != after && Ball.ballX > currentSegment.fixedX1 && Ball.ballX < currentSegment.fixedX2)
			{
				applyHit(currentSegment, true);
				return true;
			} else
			{
				return false;
			}
		}
		if(--holdTimer <= 0)
		{
			holdTimer = 0;
			currentSegment.kind = 1;
		}
		return false;
	}

	public boolean retreatOrHit(Segment segment)
	{
		if(captured)
		{
			captured = false;
			Ball.stopped = false;
		}
		if(intersects(segment))
			return true;
		if(stage != 0)
		{
			currentSegment = segments[--stage];
			currentSegment.kind = 1;
			return intersects(segment);
		} else
		{
			return false;
		}
	}

	private boolean intersects(Segment segment)
	{
		if(segment.y1 < yMin && segment.y2 < yMin)
			return false;
		if(segment.y1 > yMax && segment.y2 > yMax)
			return false;
		if(segment.x1 > xMax && segment.x2 > xMax)
			return false;
		if(segment.x1 < xMin && segment.x2 < xMin)
			return false;
		if(!currentSegment.crosses(segment))
		{
			return false;
		} else
		{
			currentSegment.computeIntersection(segment);
			hitX = currentSegment.hitX;
			hitY = currentSegment.hitY;
			table.setPosition(hitX, hitY);
			applyHit(currentSegment, false);
			return true;
		}
	}

	private void applyHit(Segment segment, boolean fromSwing)
	{
		// offset is the contact's fixed-point x distance from the pivot, measured toward the tip
		// on both sides.
		int offset = 0;
		if(!fromSwing)
		{
			if(!mirrored)
				offset = hitX - pivotFixed;
			else
			if(mirrored)
				offset = pivotFixed - hitX;
		} else
		{
			if(!mirrored)
				offset = Ball.ballX - pivotFixed;
			else
			if(mirrored)
				offset = pivotFixed - Ball.ballX;
		}
		Ball.ballX += segment.normalX;
		Ball.ballY += segment.normalY;
		// Capture needs a full raise, an expired hold and a contact close to the pivot.
		if(stage == 3 && holdTimer == 0 && offset < 675)
		{
			Ball.stopped = true;
			captured = true;
			PinballCanvas.scrollStep = -1;
			PinballCanvas.pauseTimer = 35;
		} else
		if(segment.kind == 1)
		{
			int index = MathUtil.toIndex(segment.doubleAngle - table.getAngle());
			Ball.velX = (MathUtil.cos(index) << 1) * segment.kind;
			Ball.velY = -((MathUtil.sin(index) << 1) * segment.kind);
			if(Ball.velY > 0)
				Ball.velY = -Ball.velY;
			Ball.velY += baseY;
			Ball.ballX += Ball.velX;
			Ball.ballY += Ball.velY;
		} else
		{
			// The kick grows with contact distance in whole pixels, capped at 11; e.g. offset 1300
			// gives step 5, so velX is 120+j and velY is -(2810+j), with j in -29..29.
			int step = offset >> 8;
			if(step > 11)
				step = 11;
			int jitter = GameController.randomSigned(30);
			if(!mirrored)
				Ball.velX = POWER_TABLE[step] + jitter;
			else
				Ball.velX = -(POWER_TABLE[step] + jitter);
			Ball.velY = -(DELAY_TABLE[step] + jitter);
			Ball.collided = false;
			GameController.playSound(2);
		}
	}

	private void buildSegments()
	{
		// All four stages share the pivot and the box x..x+14, y-5..y+9, so intersects can reject
		// by box for any stage. Mirrored segments run from tip to pivot so that the normal points
		// upward on both sides.
		segments = new Segment[4];
		if(!mirrored)
		{
			segments[0] = new Segment(pivotX, pivotY, pivotX + 13, pivotY + 9, baseY, 1);
			segments[1] = new Segment(pivotX, pivotY, pivotX + 14, pivotY + 5, baseY, 1);
			segments[2] = new Segment(pivotX, pivotY, pivotX + 14, pivotY - 1, baseY, 1);
			segments[3] = new Segment(pivotX, pivotY, pivotX + 12, pivotY - 5, baseY, 1);
			xMax = pivotX + 14;
			xMin = pivotX;
		} else
		if(mirrored)
		{
			segments[0] = new Segment(pivotX - 13, pivotY + 9, pivotX, pivotY, baseY, 1);
			segments[1] = new Segment(pivotX - 14, pivotY + 5, pivotX, pivotY, baseY, 1);
			segments[2] = new Segment(pivotX - 14, pivotY - 1, pivotX, pivotY, baseY, 1);
			segments[3] = new Segment(pivotX - 12, pivotY - 5, pivotX, pivotY, baseY, 1);
			xMax = pivotX;
			xMin = pivotX - 14;
		}
		yMax = pivotY + 9;
		yMin = pivotY - 5;
	}

	public int pivotX;
	public int pivotY;
	public int pivotFixed;
	private int xMax;
	private int xMin;
	private int yMax;
	private int yMin;
	public int stage;
	private static final int MAX_STAGE = 3;
	public boolean mirrored;
	public static final boolean FLAG_OFF = false;
	public static final boolean FLAG_ON = true;
	private static final int MAX_HOLD = 8;
	private static final int SPEED_STEP = 1;
	private static final int SWING_STEPS = 3;
	private int holdTimer;
	private static final int POWER_TABLE[] = {
		20, 10, 60, 80, 110, 120, 170, 200, 300, 470, 
		640, 950
	};
	private static final int DELAY_TABLE[] = {
		2000, 2400, 2570, 2600, 2630, 2810, 2970, 3000, 2950, 3050, 
		3110, 3010
	};
	private Segment segments[];
	private Segment currentSegment;
	private int hitX;
	private int hitY;
	/**
	 * Static, so the base of the last flipper constructed applies to all of them.
	 */
	private static int baseY;
	private boolean captured;
	private Ball table;
}
