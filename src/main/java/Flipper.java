/**
 * Models a flipper as four fixed line segments, from rest at index 0 to fully raised at index 3.
 * Each raise or lower call moves one step and tests the given segment against the current flipper
 * segment. A weight of 8 marks a swinging flipper and 1 a resting one. applyHit uses that weight
 * to choose between a powered launch from the speed tables and a plain reflection. Ball state is
 * read and written through Ball's static fields, and reset must run before raise or lower because
 * it sets currentSegment.
 */
public class Flipper {


	public int x;
	public int y;
	public int xFixed;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int launchTimer;
	public int segmentIndex;
	public boolean isRight;
	private boolean ballCaught;
	private int hitX;
	private int hitY;
	
	private Segment[] segments;
	private Segment currentSegment;
	private Ball ball;
		
	/**
	 * Static, so the last Flipper constructed sets it for every flipper.
	 */
	private static int launchSpeed;
		
	/**
	 * Both tables are indexed by the whole-pixel distance of the hit from the flipper's x, capped
	 * at 11; a larger index gives larger speeds.
	 */
	private final static int[] sideSpeeds = {20,10,60,80,110,120,170,200,300,470,650,950};
	private final static int[] upSpeeds = {2000,2400,2570,2600,2630,2810,2970,3000,2950,3050,3110,3010};	       
	
	public Flipper(Ball ball,int x, int y, boolean isRight,int launchSpeed) {
		this.ball = ball;
		Flipper.launchSpeed = launchSpeed;
		this.x=x;
		this.y=y;
		this.xFixed=this.x<<8;
		this.isRight = isRight;
		buildSegments();	
	}
	
	public void reset(){
		segmentIndex=0;
		currentSegment = segments[0];
		currentSegment.weight=1;
		launchTimer = 0;
		ballCaught = false;
	}
	
	public boolean raise(Segment segment) {
	
		if(segmentIndex==0) currentSegment.weight = 8;
		
		if(collides(segment)) return true;
		
		// While swinging up, each step records which side of the segment the ball is on. If the
		// next segment puts the ball on the other side and the ball's x lies within that segment's
		// span, the flipper passed through the ball between calls, so it is hit using the ball's
		// own position.
		if(segmentIndex < 3) {
			launchTimer = 3;
			int before=
				currentSegment.orientation(
						currentSegment.x1,
						currentSegment.y1,
						currentSegment.x2,
						currentSegment.y2,						
						ball.getPosX(),
						ball.getPosY()
				);
			currentSegment = segments[++segmentIndex];
			currentSegment.weight = 8;
			if(before != currentSegment.orientation(
					currentSegment.x1,
					currentSegment.y1,
					currentSegment.x2,
					currentSegment.y2,
					ball.getPosX(),
					ball.getPosY())){				
				if(Ball.posX>currentSegment.fixedX1 && Ball.posX<currentSegment.fixedX2){
					applyHit(currentSegment, true);
					return true;
				}								
			}
		} else {
			// When held fully up, launchTimer (set to 3 on each step) runs down over three more
			// calls. The weight then drops to 1, so later hits reflect and a ball can be caught.
			if(--launchTimer<=0){
				launchTimer=0;
				currentSegment.weight=1;
			}
		}
				
		return false;	
	}	
	
	public boolean lower(Segment segment) {
		if(ballCaught) {
			ballCaught=false;
			Ball.stopped=false;						
		}			

		if(collides(segment)) return true;
		// Steps down one position and tests again, so a ball that the lowered segment now crosses
		// is still detected.
		if(segmentIndex>0) {			
			currentSegment = segments[--segmentIndex];			
			currentSegment.weight=1;
			return collides(segment);
		}		
		
		return false;		
	}
	
	private boolean collides(Segment segment){
		
		// Bounding-box rejection covering all four positions, done before the exact intersection
		// test.
		if(segment.y1 < minY && segment.y2 < minY) return false;
		if(segment.y1 > maxY && segment.y2 > maxY) return false;
		if(segment.x1 > maxX && segment.x2 > maxX) return false;
		if(segment.x1 < minX && segment.x2 < minX) return false;

		if(currentSegment.intersects(segment)) {
			currentSegment.computeIntersection(segment); 
			hitX = currentSegment.hitX;
			hitY = currentSegment.hitY;
			ball.moveTo(hitX, hitY);
			applyHit(currentSegment, false);
			return true;
		}
		
		return false;
		
	}
	
	private void applyHit(Segment segment, boolean collidedWithNext){
		int distance=0;
		if(!collidedWithNext) {
			if(!isRight) distance=hitX-xFixed;	
			else if(isRight) distance=xFixed-hitX;	
		} else {
			if(!isRight) distance=Ball.posX-xFixed;	
			else if(isRight) distance=xFixed-Ball.posX;
		}
		
		Ball.posX+=segment.normalX;
		Ball.posY+=segment.normalY;
		
		// distance is measured from the flipper's x in fixed-point units, since xFixed is x << 8.
		if(segmentIndex==3 && launchTimer == 0 && distance <675){															
			// ball caught near the flipper tip: hold it and scroll the table
			Ball.stopped=true;
			ballCaught=true;											
			GameCanvas.scrollStep = -1;
			GameCanvas.scrollDelay = 35;
			
		} else {									 				
			if(segment.weight==1) {
				int b=MathUtil.wrapAngle(segment.doubleAngle-ball.angle());
				Ball.velX = (MathUtil.cos(b )<<1) * segment.weight;
				Ball.velY = -((MathUtil.sin(b ) <<1) * segment.weight);				
				if (Ball.velY>0) Ball.velY=-Ball.velY;				
				Ball.velY += launchSpeed;							
				Ball.posX+=Ball.velX;
				Ball.posY+=Ball.velY;
			} else {
				// Example: a distance of 2600 gives k 10, so a left flipper sets velX to 650 plus
				// jitter and velY to -(3110 plus jitter); randomInt can make jitter negative.
				int k = distance >> 8;			
				if(k>11) k=11;				
				int jitter = GameThread.randomInt(30);			
				if(!isRight) Ball.velX=sideSpeeds[k] + jitter;
				else Ball.velX=-(sideSpeeds[k] + jitter);
				Ball.velY=-(upSpeeds[k] + jitter);
				Ball.moved=false;
				GameThread.playSound(2);
			}
		}	
	}
			
	private void buildSegments(){	
		segments=new Segment[4]; 
		
		// The left flipper extends toward +x and the right is mirrored. The first endpoint is
		// always the leftmost.
		if(!isRight){ 
			segments[0]=new Segment(x, y, x+13, y+9,launchSpeed,1);
			segments[1]=new Segment(x, y, x+14, y+5,launchSpeed,1);
			segments[2]=new Segment(x, y, x+14, y-1,launchSpeed,1);
			segments[3]=new Segment(x, y, x+12, y-5,launchSpeed,1);
			maxX = x+14;
			minX = x;
		} else if(isRight) { 
			segments[0]=new Segment(x-13, y+9, x, y,launchSpeed,1);
			segments[1]=new Segment(x-14, y+5, x, y,launchSpeed,1);
			segments[2]=new Segment(x-14, y-1, x, y,launchSpeed,1);
			segments[3]=new Segment(x-12, y-5, x, y,launchSpeed,1);
			maxX = x;
			minX = x-14;
		}
		
		maxY = y+9;
		minY = y-5;
	}	

}
