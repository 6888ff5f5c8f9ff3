/**
 * Charges while the key is held, then runs the ball up the launch lane one x,y pair per
 * stepTrajectory call and releases it at the lane's end. All state is static, so every instance
 * shares one plunger. pressed must be set before each update, which clears it. A ball that falls
 * back to the start rebounds with half its power until power drops below 1.
 */
public class Plunger 
{
	public static boolean active;
	public static int originX;
	public static int originY;
	public static int charge;
	private static final int maxCharge = 7;   

	private static int step;
	private static int stepSize;
	public static boolean pressed;
	private static int power;
	
	private static final int baseOffset = -0x80;
	private static final int baseShift = -0x200;
	
	private static int tick;
	
	// x, y pairs of the ball's path
	private static final short[] path = {
		100,0xbc, 100,0xba, 100,0xb8, 100,0xb6, 100,0xb4, 
		100,0xb2, 100,0xb0, 100,0xae, 100,0xac, 100,0xaa, 
		100,0xa8, 100,0xa6, 100,0xa4, 100,0xa2, 100,0xa0,
		100,0x9e, 100,0x9c, 100,0x9a, 100,0x98, 100,0x96,       
		100,0x8a, 100,0x88, 100,0x86, 100,0x84, 100,0x82,  
		100,0x80, 100,0x7e, 100,0x7c, 100,0x7a, 100,0x78,    
		100,0x76, 100,0x74, 100,0x72, 100,0x70, 100,0x6e,
		100,0x6c, 100,0x6a, 100,0x68, 100,0x66, 100,0x64,          
		100,0x62, 100,0x60, 100,0x5e, 100,0x5c, 100,0x5a, 
		100,0x58, 100,0x56, 100,0x54, 100,0x52, 100,0x50,    
		100,0x4e, 100,0x4c, 100,0x4a, 100,0x48, 100,0x46,
		100,0x44, 100,0x42, 100,0x40, 100,0x3f, 100,0x3e,  
		99, 0x3b, 99, 0x3a, 99, 0x39, 99, 0x37, 98,  0x36, 
		98, 0x35, 98, 0x34, 98, 0x33, 97, 0x32, 97,  0x31, 
		97, 0x30, 97, 0x2f, 96, 0x2e, 96, 0x2d, 95,  0x2c, 
		95, 0x2b, 94, 0x2a, 94, 0x29, 93, 0x28, 92,  0x27, 
		91, 0x25, 90, 0x24, 89, 0x23, 88, 0x23, 86,  0x23,
		86, 0x22, 85, 0x22, 83, 0x20};

	public Plunger(int x, int y) 
	{
		originX = x;
		originY = y;
	}
	
	public void reset() 
	{
		tick = 1;
		charge = 0;
		step = 0;
		stepSize = 2;
		pressed = false;
		power = -1;
		active = true;
	}
	
	public boolean stepTrajectory(Ball ball) 
	{
		if (power == -1) 
		{
			ball.setPosX(path[0]);
			ball.setPosY(path[1]);
			
			return false;
		}
		
		// The stride drops by 2 whenever the step is a multiple of 4, slowing the climb.
		if ((step % 4) == 0) stepSize -= 2;
		if (step < 0) 
		{
			step = 0;
			// An odd power above 1 is rounded up so that the stride stays even and on pair
			// boundaries. For example, power 7 gives stride 8 and leaves power 4.
			if (power % 2 != 0) if (power > 1) ++power;
			stepSize = power;
			power >>= 1;
			
			if (power < 1) 
			{
				reset();
				return false;
			}
		}
		
		if ((path.length > step + 1) && (step >= 0)) 
		{
			ball.setPosX(path[step]);
			ball.setPosY(path[step + 1]);
			
			step += stepSize;
			// A step landing exactly on 0 becomes -1, so the next call takes the rebound branch.
			if (step == 0) step = -1;
			
			return false; 
		}
		else 
		{
			// end of the path: release the ball with a speed set by the charge
			ball.setPosX(path[path.length - 2]);
			ball.setPosY(path[path.length - 1]);
			// Power 7, for example, gives velX -384.
			Ball.velX = baseOffset*(power>>1);
			Ball.velY = baseShift;
			
			active = false;
			
			return true;
		}
	}
	
	public void update() 
	{
		if (pressed) addCharge();
		else launch();
		
		pressed = false;
	}

	private void addCharge() 
	{
		if (charge < maxCharge) 
		{
			// From reset, charge rises when tick reaches 3, 7, 11 and so on, once every four held
			// calls, up to 7.
			if (((++tick) & 3) == 3) ++charge;
		}
	}
	
	private void launch() 
	{
		if (charge > 0) 
		{
			if (power == -1) 
			{
				// Only the first release after reset sets the launch. Later calls just drain
				// charge by 2 and clear tick.
				stepSize = 4*tick;
				power = tick;
			}
			
			charge -= 2;
			tick = 0;
			
			GameController.playSound(11);
		}
		
		if (charge < 0) charge = 0;
	}
}
