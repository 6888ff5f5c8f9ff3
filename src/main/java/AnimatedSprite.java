/*
 * Draws one frame of a sprite sheet: setFrame and setPosition mark the sprite dirty, and draw
 * clips to a frame-sized rectangle, then shifts the whole sheet so the chosen frame lands inside
 * it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	
	private Image image;
	private int frameOffsetX;
	private int frameOffsetY;
	private int frame; 
	private int columns;
	private int rows;
	
	public boolean needsDraw;
	public int frameWidth;
	public int frameHeight; 
	public int x;
	public int y;
	public boolean enabled;
	public boolean loop;
	
	public AnimatedSprite(Image image,int frameWidth,int frameHeight){
		this(image,frameWidth,frameHeight,true);
	}

	public AnimatedSprite(Image image,int frameWidth,int frameHeight,boolean loop){
		this.image=image;
		this.frameWidth=frameWidth;
		this.frameHeight=frameHeight;
		this.loop=loop;
		rows=this.image.getHeight()/this.frameHeight;
		columns=this.image.getWidth()/this.frameWidth;
		enabled=true;
	}
	
	public void draw(Graphics g){
		if(!enabled || !needsDraw) return;
		g.setClip(x,y,frameWidth,frameHeight);
		g.drawImage(image, x+frameOffsetX, y+frameOffsetY, Graphics.TOP | Graphics.LEFT);
		// A non-looping sprite then stays undrawn until the next setFrame or setPosition.
		needsDraw=loop;
	}	
	
	public void setFrame(int frame) {
		this.frame = frame; 
		// frames are laid out column by column in the strip
		frameOffsetX=-(this.frame / rows) * frameWidth;
		frameOffsetY=-(this.frame % rows) * frameHeight;
		needsDraw=true;
	}
	
	public void setPosition(int x,int y) {
		this.x=x;
		this.y=y;
		needsDraw=true;
	}
	
}
