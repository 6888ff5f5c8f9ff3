/*
 * MIDlet entry point. The constructor wires together the menu, canvas, screen and game thread.
 * startApp shows the canvas and starts the loop, pauseApp stops it, and destroyApp saves scores
 * and settings before stopping and notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Pinball extends MIDlet {
	
	private Display display;
	private GameThread game;
	private GameCanvas canvas;
	private PinballScreen level;
	private MainMenu menu;

	public Pinball() {
		display = Display.getDisplay(this);
		menu=new MainMenu();
		System.gc();
		canvas = new GameCanvas(menu);
		level=new PinballScreen(canvas);
		game = new GameThread(this, canvas,level,menu);
	}

	public void startApp() {
		display.setCurrent(canvas);
		startGame();
	}

	public void startGame() {
		game.start();
	}

	public void pauseApp() {
		game.stop();
	}

	public void destroyApp(boolean unconditional) {
		game.saveGame();
		game.stop();
		notifyDestroyed();
	}

}
