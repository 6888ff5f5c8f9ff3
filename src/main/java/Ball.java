/**
 * Moves one ball in 8.8 fixed point, where positions and speeds are pixel values shifted left by
 * 8, and reflects it off wall segments. Every field is static, so all instances share one ball.
 * Each frame, advance applies gravity and moves the ball, and toSegment turns the step from
 * drawX,drawY to posX,posY into a segment for hit tests. On a hit, SegmentGroup calls moveTo and
 * then collide; collide does that frame's movement itself and sets moved so the next advance skips
 * it.
 */
public class Ball {

    public static int posX;
    public static int posY;
    public static int velX;
    public static int velY;
    public static int radius;
    private static int gravity;
    private static int startX;
    private static int startY;
    public static int drawX;
    public static int drawY;
    public static int prevX;
    public static int prevY;
    public static boolean moved;
    public static boolean stopped;
    private static int maxY;
    private static Segment segment;
    private static Segment lastHit;
    public static int hitTimer;

    public Ball(int xpos, int ypos, int maxY, int gravity) {
        Ball.posX = xpos;
        Ball.startX = xpos;
        Ball.posY = ypos;
        Ball.startY = ypos;
        // Stored shifted left by 8 so that it compares directly with posY.
        Ball.maxY = maxY << 8;
        Ball.gravity = gravity;
        Ball.radius = 768;
        segment = new Segment();
    }

    public void reset() {
        prevY = 0;
        prevX = 0;
        posX = startX << 8;
        drawX = posX;
        posY = startY << 8;
        drawY = posY;
        velY = 1;
        velX = 1;
        moved = false;
        stopped = false;
        lastHit = null;
        hitTimer = 0;
    }

    public boolean advance() {
        if (stopped) {
            return true;
        }
        // After a collide the movement was already applied, so this frame only clears the flag.
        // Clearing lastHit on a free move lets the next hit on the same wall count as new.
        if (!moved) {
            drawX = posX;
            drawY = posY;
            velY += gravity;
            // Falling speed is capped at 1600, which is 6.25 pixels per frame.
            if (velY > 1600) {
                velY = 1600;
            }
            posX += velX;
            posY += velY;
            lastHit = null;
        } else {
            moved = false;
        }
        // False means the ball has dropped below the bottom limit.
        if (posY > maxY) {
            return false;
        }
        return true;
    }

    public void moveTo(int px, int py) {
        // prevX and prevY keep the position before the hit; collide takes the travel angle from
        // there to drawX,drawY.
        prevX = posX;
        prevY = posY;
        posX = px;
        posY = py;
    }

    public void collide(Segment seg) {

        // Axis-aligned walls just flip the speed component that points into the wall; a horizontal
        // wall also halves vertical speed.
        if (seg.normalY == 0 || seg.normalX == 0) {
            if (seg.normalY == 0) {
                if (seg.normalX > 0 && velX < 0) {
                    velX = -velX;
                } else if (seg.normalX < 0 && velX > 0) {
                    velX = -velX;
                }

            } else {

                if (seg.normalY > 0 && velY < 0) {
                    velY = -velY;
                } else if (seg.normalY < 0 && velY > 0) {
                    velY = -velY;
                }
                velY = velY >> 1;
            }
        } else {
            int travelAngle = MathUtil.angle(prevX, prevY, drawX, drawY);
            // Reflects about the wall: the outgoing angle is twice the wall angle minus the travel
            // angle. cos and sin of that angle give the new speed, scaled by 2 times weight.
            int i = MathUtil.wrapAngle(seg.doubleAngle - travelAngle);
            // A weight of 999 marks a kicking wall: it sets hitTimer, plays sound 12 and uses
            // fixed multipliers 3 and 6, with vertical speed forced upward.
            if (seg.weight != 999) {
                velX = (MathUtil.cos(i) << 1) * seg.weight;
                velY = -((MathUtil.sin(i) << 1) * seg.weight);
            } else {
                hitTimer = 3;
                GameThread.noOp(50);
                GameThread.playSound(12);
                velX = (MathUtil.cos(i) << 1) * 3;
                velY = (MathUtil.sin(i) << 1) * 6;
                if (velY > 0) {
                    velY = -velY;
                }
            }
            // Whatever the angle gave, sideways speed is made to point the same way as the
            // normal's x part.
            if (seg.normalX > 0 && velX < 0) {
                velX = -velX;
            } else if (seg.normalX < 0 && velX > 0) {
                velX = -velX;
            }
        }
        moved = true;
        // Pushes the ball off the wall by the normal and then moves it one step here, which is why
        // advance skips its next move.
        posX += seg.normalX;
        posY += seg.normalY;
        velY += gravity;
        if (velY > 1600) {
            velY = 1600;
        }
        posX += velX;
        posY += velY;
        // Hitting the same wall twice in a row collapses the next motion segment to the current
        // point, so the next sweep does not start back behind that wall.
        if (lastHit == seg) {
            drawX = posX;
            drawY = posY;
        }
        lastHit = seg;
    }

    public int angle() {
        int a = MathUtil.angle(prevX, prevY, drawX, drawY);
        return a;
    }

    public void setPosX(int posX) {
        Ball.posX = posX << 8;
    }

    public void setPosY(int posY) {
        Ball.posY = posY << 8;
    }

    public int getPosX() {
        return (Ball.posX >> 8);
    }

    public int getPosY() {
        return (Ball.posY >> 8);
    }

    public int getRightEdge() {
        // Computes 1.5 times the pixel position minus 5; a posX of 40 pixels gives 60 minus 5,
        // which is 55.
        return ((posX + (posX >> 1)) >> 8) - 5;
    }

    public int getBottomEdge() {
        return ((posY + (posY >> 1)) >> 8) - 5;
    }

    public Segment toSegment() {
        // Reuses one shared Segment. Its pixel ends are the truncated fixed values and its fixed
        // fields are the exact ones. Its normal and angle are not updated here, so it serves only
        // as the moving side of intersection tests.
        segment.x1 = drawX >> 8;
        segment.y1 = drawY >> 8;
        segment.x2 = posX >> 8;
        segment.y2 = posY >> 8;
        segment.fixedX1 = drawX;
        segment.fixedY1 = drawY;
        segment.fixedX2 = posX;
        segment.fixedY2 = posY;
        return segment;
    }
}
