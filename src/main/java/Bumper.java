/**
 * Round bumper kept in fixed point with 8 fraction bits (pixel << 8). bump pushes the static Ball
 * away when their circles overlap and restarts a count. Each later nextFrame call returns 0, 1 and
 * 2, then clears active and returns hitStreak.
 */
public class Bumper { 
	
	public static int superJetsTime;
	
	private int pixelX;
	private int pixelY;
    private int x;
    private int y;
    private static int bumpRadius;
    private int hitStreak;
    private int strength;
    private int timer; 
    public boolean active;
    
	public Bumper(int pixelX, int pixelY, int strength) {	
		this.pixelX=pixelX;
		this.pixelY=pixelY;
        x=this.pixelX<<8;
    	y=this.pixelY<<8;        
        bumpRadius=8<<8;
        this.strength=strength;
	}
	
	public void reset() {		
        hitStreak=2;
        timer=2;
        superJetsTime=0;	     
        active=true;
	}
	
	public boolean bump(Ball ball) {
	
		if( MathUtil.square(Ball.posX-x) + MathUtil.square(Ball.posY-y) <= MathUtil.square(bumpRadius+Ball.radius) ) {			
			// Velocity is the centre-to-ball offset divided by 8, times strength; a zero component
			// becomes 1.
			Ball.velX=(Ball.posX-x)/8 * strength;
			Ball.velY=(Ball.posY-y)/8 * strength;
			
			if(Ball.velX==0) Ball.velX=1;
			if(Ball.velY==0) Ball.velY=1;
			
			timer=-1;
	        
			// Successive hits raise the streak to 11, and the next hit wraps it to 2.
			if(hitStreak<11) hitStreak++;
			else hitStreak=2;
			
			active=true;
			
			return true;
		}		
		
		return false;
	}
	
	public int nextFrame() {		
		if(timer<2) return ++timer;

		active=false;
		
		return hitStreak;	
	}
		
	public int getX() {
		return pixelX + (pixelX >> 1) - 8;
	}	
	
	public int getY() {
		return pixelY + (pixelY >> 1) - 8;
	}	
	
}
