public class SinkHole {

	private int pixelX;
	private int pixelY;
    private int x;
    private int y;
    private int ejectTimer;
    private int pauseTicks;
    private int cooldown;
    
    public int state;
    public int flash;
        
    private int radius;
    
	public SinkHole(int pixelX,int pixelY){	
		this.pixelX=pixelX;
		this.pixelY=pixelY;
        // Positions are 8-bit fixed point. The <<8 scales by 256.
        this.x=pixelX<<8;
    	this.y=pixelY<<8;        
        radius=3<<8;    
	}
	
	public void reset(){		
        state=0;
        ejectTimer=50;
        pauseTicks=3;
        flash=0;
        cooldown=0;
	}
	
	public boolean isHit(int xTouch, int yTouch,int ballDisplacement){
		if(flash!=0) flash--;
		// After a move sets cooldown to 3, the next two calls return false before hits are tested
		// again.
		if(--cooldown>0) return false;			 
		// Squared distances avoid a square root. The radius 3<<8 is 768.
		return (MathUtil.square(xTouch-x) + MathUtil.square(yTouch-y) <= MathUtil.square(radius));		   	
	}			
	
	public boolean update(Ball ball) {
		// The hole ejects once every 50 calls. On that call the ball velocity is made positive on
		// both axes and the ball is stepped once.
		if(--ejectTimer == 0) {
			
			if(Ball.velX<0) Ball.velX=-Ball.velX;
			if(Ball.velY<0) Ball.velY=-Ball.velY;
			Ball.posX += Ball.velX;
			Ball.posY += Ball.velY;
			
			Ball.drawX=Ball.posX;
			Ball.drawY=Ball.posY;
			
			ejectTimer = 50;
			state = 0;
			   
		    cooldown=3;   		    
		    
			return true;
		}
		
		state = 1;
		
		return false;
		
	}
	
	public int getX() {
		// pixelX times 1.5 minus 3, e.g. pixelX 10 gives 12.
		return pixelX + (pixelX >> 1) - 3;
	}	
	
	public int getY() {
		return pixelY + (pixelY >> 1) - 3;
	}	
	
}
