/*
 * Draws every screen of the pinball game, choosing what to paint from GameController.state, and
 * stores key events in GameController.pendingKey. initialize sizes the off-screen buffer and the
 * status strip, loads images and sets the vertical scroll range. loadLayer and the create methods
 * then build the tile board and the bumper, sinkhole and flipper sprites from the game objects.
 * State lives in static fields shared with other classes: updateLauncher drives scrollY, which
 * paint uses, and frame counts the tile fade-in that moves state 6 to 2 and state 7 to 3. The
 * title and high-score screens draw a field of bouncing particles into the buffer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.render.Board;
import app.render.Sprite;
import app.render.TileLayer;
import game.core.ResourceReader;

public class PinballCanvas extends Canvas 
{
	private static GameController controller;
	private static MenuScreen menu;
	
	private static Image titleLeftImage;
	private static Image titleRightImage;
	private static Image splashImage;
	private static Image okImage;
	
	private static Image buffer;
	private static Image statusImage;
	
	private static Graphics statusGraphics;
	
	private static TileLayer font;
	
	private static Board tileLayer;
	
	public static Sprite[] bumpers;
	public static Sprite[] flippers;
	public static Sprite[] sinkholes;
	
	private static final int statusWidth = 104;
	/**
	 * Set to canvasHeight - 7, so drawing the strip at statusY - 1 places its 8 rows at the very
	 * bottom of the canvas.
	 */
	private static int statusY;

	public static final int playHeight = 200;
	
	public static int canvasWidth;
	public static int canvasHeight;
	
	/**
	 * Largest scroll offset: the 200-pixel table minus the canvas height plus the 8-row status
	 * strip; a 128-pixel-high canvas gives 200 - 128 + 8 = 80.
	 */
	public static int scrollLimit;
	public static int scrollY;
	
	/**
	 * On-screen Y where updateLauncher tries to keep the launcher when following it.
	 */
	public static int centerY;
	public static int scrollStep;
	
	public static int pauseTimer;
	private static byte[] layerData;
	private static byte[] fontWidths;
	// each entry packs x in the low 16 bits and y in the high 16 bits
	private static int[] particlePositions;
	/**
	 * Two bytes per particle: dx at index 2i and dy at index 2i + 1.
	 */
	private static byte[] particleVelocities;
	private static int frame = 0;

	public PinballCanvas(MenuScreen screen) 
	{
		this.menu = screen;
		
		try
		{
			// A failed load leaves splashImage null, and paint case 1 then skips the splash and
			// draws only the loading bar.
			splashImage = Image.createImage("/morpheme.png");
		}
		catch (Exception e) 
		{
		}
	}

	public void initialize() 
	{
		try
		{
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			
			buffer = Image.createImage(canvasWidth, canvasHeight);
			
			// For a 128-pixel canvas statusY is 121, so the strip is drawn at y 120 and covers
			// rows 120 to 127.
			statusY = canvasHeight - 8 + 1;
			fontWidths = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0};
			// setGlyph writes tiles into this layer, and paint renders it into statusGraphics to
			// refresh the status strip.
			font = new TileLayer(Image.createImage("/font.png"), 8,8, fontWidths, 13, 1, true);
			
			// Paint case 1 draws GameController.countdown as the width of the loading bar, so
			// these calls are spread through loading.
			GameController.addCountdown(5);
			
			titleLeftImage = Image.createImage("/t1.png");
			titleRightImage = Image.createImage("/t2.png");
			okImage = Image.createImage("/ok.png");
			
			statusImage = Image.createImage(statusWidth, 8);
		
			statusGraphics = statusImage.getGraphics();
			// The fill covers the full canvas size but only the 104 by 8 status image is affected.
			fillBackground(statusGraphics, 0x000000);
			
			scrollLimit = playHeight - canvasHeight + 8;
			// The view starts at the bottom of the table, and scrollStep -1 makes the automatic
			// scroll in updateLauncher move upward first after pauseTimer runs out.
			scrollY = scrollLimit;
			centerY = (canvasHeight>>1) - 8;
			scrollStep = -1;
			pauseTimer = 35;
			
			GameController.addCountdown(5);
			
			initParticles();
		}
		catch (Exception e) 
		{
			// On an exception the later fields, such as the images and scroll values, keep their
			// previous values, which may be null or zero.
			System.out.println(e);
		}
	}

	public void createBumpers(RoundBumper[] round_bumpers) 
	{
		if (round_bumpers == null) return;
		bumpers = new Sprite[round_bumpers.length];
		try 
		{
			Image img = Image.createImage("/bumpers.png");
			
			for (int i = 0; i < round_bumpers.length; i++) 
			{
				bumpers[i] = new Sprite(img, 13, 13, false);
				// Each sprite is offset 2 pixels right and down from its bumper's left and top
				// edges.
				bumpers[i].setPosition(round_bumpers[i].left() + 2, round_bumpers[i].top() + 2);
				bumpers[i].setFrame(2);
			}
		}
		catch (Exception e) 
		{
		}
	}
	
	public void createSinkholes(Shooter[] sinkhole_bumpers) 
	{
	   if (sinkhole_bumpers == null) return;
	   sinkholes = new Sprite[sinkhole_bumpers.length];
	   
	   for (int i = 0; i < sinkhole_bumpers.length; i++) 
	   {
		   try 
		   {		   
			   // The image is loaded again for each sinkhole; if a load fails, that array entry
			   // stays null.
			   sinkholes[i] = new Sprite(Image.createImage("/sinkhole.png"), 7, 7, false);
			   sinkholes[i].setPosition(sinkhole_bumpers[i].getTileX(), sinkhole_bumpers[i].getTileY());
		   }
		   catch (Exception e) 
		   {
		   }
	   }
	}

	public void createFlippers(Flipper[] flippers_array) 
	{
		if (flippers_array == null) return;
		
		flippers = new Sprite[flippers_array.length]; 
		
		for (int i = 0; i < flippers_array.length; i++) {
			try {
				if (flippers_array[i].mirrored == false) 
				{
					flippers[i] = new Sprite(Image.createImage("/left-flipper.png"), 16,18);
					flippers[i].setPosition(flippers_array[i].pivotX - 2, flippers_array[i].pivotY - 2);
				}
				else 
				{
					flippers[i] = new Sprite(Image.createImage("/right-flipper.png"), 16,18);
					// Mirrored flippers are placed 14 pixels left of the pivot instead of 2, so
					// the right-hand art sits on the other side of its pivot.
					flippers[i].setPosition(flippers_array[i].pivotX - 14, flippers_array[i].pivotY - 2);
				}
			}
			catch (Exception e) 
			{
			}
		}
     }
	
	public void loadLayer(String src, String dataName, int length, int width) 
	{	
		// Kept so getLayerValue can read the raw bytes later.
		layerData = ResourceReader.readResource(dataName);
		GameController.addCountdown(5);
		
		try 
		{
			tileLayer = new Board(Image.createImage(src), 8,8, layerData, length, width);
		}
		catch (Exception e) 
		{
			System.out.println(e);
		}
		GameController.addCountdown(5);
	}
	
	public void setController(GameController c) 
	{
		this.controller = c;
	}

	protected void keyRepeated(int keyCode) 
	{
		// Held keys are treated as repeated presses.
		this.keyPressed(keyCode);
	}
	
	protected void keyPressed(int keyCode) 
	{
		// Only the latest key is kept for the game loop.
		GameController.pendingKey = keyCode;
	}
	
	protected void keyReleased(int keyCode) 
	{
		// Any release clears the pending key, even if a different key is still held.
		GameController.pendingKey = 0;
	}
			
	public void paint(Graphics g) 
	{
		switch (GameController.state) 
		{
		    // table on screen
		    case 2:
		    case 3:
		    case 8:
		    case 10:
				// The board and its sprites are drawn first, then controller.screen draws its
				// layer on top, then the status strip is drawn last.
				paintBoard(g, 0, -scrollY);
                controller.screen.paintBoard(g, 0, -scrollY);
                
				font.render(statusGraphics, 0, 0);
				// The clip is reset to the whole canvas so the status strip at the bottom is not
				// cut off.
				g.setClip(0,0,canvasWidth, canvasHeight);
				g.drawImage(statusImage, 0, statusY - 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				
				// Every board state except 2 shows the OK button, raised 8 pixels to clear the
				// status strip.
				if (GameController.state != 2)
					drawOkButton(g, canvasWidth, 8);
				break;

			// title menu
			case 4:
				// drawParticles clears the buffer to black first, so everything on the title
				// screen is redrawn each frame.
				drawParticles(buffer.getGraphics());
				buffer.getGraphics().drawImage(titleLeftImage, 2, 2, Graphics.TOP | Graphics.LEFT);
				buffer.getGraphics().drawImage(titleRightImage, 81, 20, Graphics.TOP | Graphics.LEFT);
				menu.paintMenu(buffer.getGraphics(), 14, 28);
				drawOkButton(buffer.getGraphics(), canvasWidth, 0);
				g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
				
			// menu drawn over the table
			case 5:
			   menu.paintMenu(g, 15, 15);
			   drawOkButton(g, canvasWidth, 8);
			   break;
			   
			// table fades in tile by tile over 16 frames
			case 6:
			case 7:
			   // The first fade-in frame scrolls the board to its bottom and refreshes the status
			   // strip once.
			   if (frame == 0)
			   {
				   tileLayer.setScroll(0, scrollLimit);
				   font.render(statusGraphics, 0, 0);
			   }
			   // paintTiles increments frame, so 16 calls draw frames 1 to 16; the next paint sees
			   // frame 16 and takes the else branch.
			   if (frame < 16) 
			   {
				   paintTiles(g, 16);
			   }
			   else 
			   {
				   frame = 0;
				   if (GameController.state == 6)
					   GameController.state = 2;
				   else 
				   {
					   // Only the state 7 path resets scrollY here, putting the view back at the
					   // bottom.
					   scrollY = scrollLimit;
					   GameController.state = 3;
				   }
			   }
			   break;
			// high-score table
			case 0:
			   drawParticles(buffer.getGraphics());
			   controller.screen.drawHighScores.paint(buffer.getGraphics());
			   drawOkButton(buffer.getGraphics(), canvasWidth, 0);
			   g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			   break;
			// storage full notice
			case 9:
			   g.setFont(GameController.font);
			   g.setColor(0xffffff);
			   g.fillRect(0, 15, canvasWidth, 25);
			   g.setColor(0x000000);
			   g.drawRect(0, 15, canvasWidth - 1, 25);
			   g.drawString("Phone Memory Full !", canvasWidth/2, 17, Graphics.TOP | Graphics.HCENTER);
			   g.drawString("Saving Disabled !", canvasWidth/2, 30, Graphics.TOP | Graphics.HCENTER);
			   drawOkButton(g, canvasWidth, 0);
			   break;
			// splash screen with loading bar
			case 1:
				// The splash is drawn once and then released for garbage collection; later frames
				// only redraw the loading bar.
				if (splashImage != null) {
					g.setColor(0x3366);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					splashImage = null;
					System.gc();
				}
				g.setColor(0xffffff);
				g.drawRect(12, 40, 76, 7);
				g.setColor(0xc0c0c0);
				// The bar grows inside the 76-pixel outline starting at x 14, with its width taken
				// directly from countdown.
				g.fillRect(14, 42, GameController.countdown, 3);
				break;
		}
	}
	
	public void drawOkButton(Graphics g, int canvasWidth, int yoffset) 
	{
		// yoffset raises the button from the bottom edge; callers pass 8 to keep it above the
		// status strip.
		g.drawImage(okImage, canvasWidth - okImage.getWidth(), canvasHeight - okImage.getHeight() - yoffset,
				Graphics.TOP | Graphics.LEFT);
	}
	
	public void centerUpper() 
	{
		centerY = (canvasHeight>>1) - 8;
	}
	
	public void centerLower() 
	{
		// One pixel row lower than centerUpper by 8: on a 128-pixel canvas this gives 64 instead
		// of 56.
		centerY = (canvasHeight>>1);
	}
	
	public void fillBackground(Graphics g, int color) 
	{
		g.setColor(color);
		g.fillRect(0,0,canvasWidth,canvasHeight);
	}
	
	public void initParticles() 
	{
		int dx;
		int dy;
		particlePositions = new int[20];
		particleVelocities = new byte[20 << 1];
		
		for (int i = 0; i < particlePositions.length; i++)
		{
		      // x is drawn from 0 up to the width and y from 0 up to the height, then packed as
		      // described on the field.
		      particlePositions[i] = GameController.randomNonNegative(canvasWidth) + (GameController.randomNonNegative(canvasHeight)<<16);
		      
		      dx = GameController.randomSigned(3);
		      dy = GameController.randomSigned(3);
		      // A zero velocity is bumped to 1 so that no particle stands still on either axis.
		      if (dx == 0) dx = 1;
		      if (dy == 0) dy = 1;
				
			particleVelocities[i << 1] = (byte)dx;
			particleVelocities[(i<<1) + 1] = (byte)dy;
		}
		
		System.gc();
	}
	
	public void drawParticles(Graphics g) 
	{
		g.setColor(0x0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		// A random amount is added to 0xffff00, so the particle colour changes on every frame.
		g.setColor(0xffff00 + GameController.randomNonNegative(255));
		
		for (int i = particlePositions.length; --i >= 0;) 
		{
			int offset = i<<1;
			
			int x = particlePositions[i] & 0xffff;
			// The arithmetic shift recovers y; it stays non-negative because y is clamped to at
			// least 0 before packing.
			int y = particlePositions[i]>>16;
			
			int dx = particleVelocities[offset];
			int dy = particleVelocities[offset + 1];
			
			x += dx;
			y += dy;
			
			// bounce off the screen edges
			if (x > canvasWidth) {dx = -dx; x = canvasWidth;}
			else if (x < 0) {dx = -dx; x = 0;}
			
			if (y > canvasHeight) {dy = -dy; y = canvasHeight;}
			else if (y < 0) {dy = -dy; y = 0;}
			
			
			particlePositions[i] = (x + (y<<16));
			
			particleVelocities[offset] = (byte)dx;
			particleVelocities[offset + 1] = (byte)dy;
			
			g.fillRect(x, y, GameController.randomNonNegative(3) + 1, GameController.randomNonNegative(3) + 1);
		}
	}
	
	public void updateLauncher(int launcherX, int launcherY, 
			boolean is_man_mode, Sprite launcherSprite) 
	{
		// Outside man mode the scroll follows the launcher so that it appears at centerY.
		if (!is_man_mode) 
		   scrollY = (launcherY - centerY);
		else 
		{
			// after the pause, scroll back and forth between top and bottom
			if (pauseTimer < 0) 
			{
				// The step is plus or minus 1 and the value is clamped below, so scrollY always
				// lands exactly on 0 or scrollLimit and the direction reverses there.
				scrollY += scrollStep;
				if (scrollY == 0 || scrollY == scrollLimit) scrollStep = -scrollStep;
			}
			else pauseTimer--;
		}
		
		// The clamp keeps the view within the table for both modes.
		if (scrollY > scrollLimit) scrollY = scrollLimit;
		else if (scrollY < 0) scrollY = 0;
		
		tileLayer.setScroll(0, scrollY);
		
		launcherSprite.setPosition(launcherX, launcherY);
	}
	public int getLayerValue(int x, int y) 
	{
        // Rows are 13 bytes long, so (2, 3) reads index 41; the mask returns the byte as 0 to 255.
        return layerData[13*y + x] & 0xFF;
	}
	  
	public void setLayerValue(int x, int y, int val) 
	{
       tileLayer.setTile(x, y, (byte)val);
	}
	
    public void setGlyph(int x, int y, int value) 
    {
       font.setTile(x, y, (byte)value);
    }
	
	public void paintBoard(Graphics g, int xShift, int yShift)
	{
		// The sprites are drawn into the board's own top and bottom graphics before the board is
		// painted to the screen.
		Graphics g1 = tileLayer.topGraphics;
		Graphics g2 = tileLayer.bottomGraphics;
		g1.setColor(0xb8c04);
		g2.setColor(0xb8c04);
		
		// Assumes at least two bumpers and one sinkhole have been created.
		bumpers[0].drawScrolled(g1, 0);
		bumpers[1].drawScrolled(g1, 0);
		WizardPinball.spinnerSprite.drawScrolled(g2, 112);
		WizardPinball.trapDoorSprite.drawScrolled(g1, 0);
		sinkholes[0].drawScrolled(g1, 0);
		
		tileLayer.paint(g);
	}
	
	private void paintTiles(Graphics g, int tileSize) 
	{
		// Counts fade frames; paint resets frame to 0 once it reaches 16.
		++frame;
		Graphics g1 = tileLayer.topGraphics;
		Graphics g2 = tileLayer.bottomGraphics;
		g1.setColor(0xb8c04);
		g2.setColor(0xb8c04);
		
		int y = 0;
		while (y < canvasHeight) 
		{
		        int x = 0;
		        while (x < canvasWidth) 
		        {	
		        	bumpers[0].drawScrolled(g1, 0);
		        	bumpers[1].drawScrolled(g1, 0);
		        	WizardPinball.spinnerSprite.drawScrolled(g2, 112);
		        	WizardPinball.trapDoorSprite.drawScrolled(g1, 0);
		        	
		        	// checkerboard: alternate tiles grow from opposite edges
		        	if (y % (tileSize<<1) == 0) {
		        		if (x % (tileSize<<1) == 0) g.setClip(x, y, frame, tileSize);
		        		else g.setClip(x + (tileSize - frame), y, frame, tileSize);
		        	}
		        	else {
		        		if (x % (tileSize<<1) == 0) g.setClip(x + (tileSize - frame), y, frame, tileSize);
		        		else g.setClip(x, y, frame, tileSize);
		        	}
		        	// The whole bottom image and status strip are drawn for every cell, and the
		        	// clip limits each draw to that cell's growing slice.
		        	g.drawImage(tileLayer.getBottomImage(), 0, playHeight - 88 - scrollLimit,
		        			Graphics.TOP | Graphics.LEFT);
		        	g.drawImage(statusImage, 0, statusY - 1, Graphics.TOP | Graphics.LEFT);
		            
		            x += tileSize;
		        }
		        
		        y += tileSize;
		}
		
	}
}
