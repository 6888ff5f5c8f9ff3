/**
 * Runs a repeating shot cycle from a fixed tile and tests whether a point is near that tile. Tile
 * coordinates are scaled by 256, so the threshold of 768 spans three tiles of Manhattan distance.
 * advance counts frames down from 50; at zero it makes the ball's velocity non-negative, steps the
 * ball once and sets wait to 3, so the next isOnTarget calls return false. Call reset before the
 * first advance, because the constructor leaves frames at 0.
 */
public class Shooter
{
  private static final int RESET_FRAMES = 50;
  private static final int BURST_SIZE = 3;
  private int tileX;
  private int tileY;
  private int originX;
  private int originY;
  private int frames;
  private int burst;
  public int fired;
  public int cooldown;
  private int threshold;
  private int wait;

  public Shooter(int tileX, int tileY)
  {
    this.tileX = tileX;
    this.tileY = tileY;
    this.originX = (tileX << 8);
    this.originY = (tileY << 8);
    this.threshold = 768;
  }

  public void reset() {
    this.fired = 0;
    this.frames = 50;
    this.burst = 3;
    this.cooldown = 0;
    this.wait = 0;
  }

  public boolean isOnTarget(int px, int py, int noWait)
  {
    if (this.cooldown != 0) {
      this.cooldown -= 1;
    }
    if (--this.wait > 0) {
      return false;
    }
    int dx = px - this.originX;
    int dy = py - this.originY;
    // Example: tile (2,1) gives origin (512,256), and point (700,300) is 188+44 = 232 away, within
    // 768.
    int dist = MathUtil.abs(dx) + MathUtil.abs(dy);
    return dist <= MathUtil.abs(this.threshold);
  }

  public boolean advance(Ball ball) {
    this.frames -= 1;
    if (this.frames == 0) {
      if (ball.velX < 0)
        ball.velX = -ball.velX;
      if (ball.velY < 0) {
        ball.velY = -ball.velY;
      }
      ball.ballX += ball.velX;
      ball.ballY += ball.velY;
      ball.prevX = ball.ballX;
      ball.prevY = ball.ballY;
      this.frames = 50;
      this.fired = 0;
      this.wait = 3;
      return true;
    }
    this.fired = 1;
    return false;
  }

  public int getTileX()
  {
    return this.tileX - 3;
  }

  public int getTileY()
  {
    return this.tileY - 3;
  }
}
