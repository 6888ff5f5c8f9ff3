/*
 * Builds the main, options and pause menus from labelled items and reacts to a chosen item by
 * comparing its label text. Most items get this object as their action, so handleCommand receives
 * the chosen item and then does one of three things: change GameController.state, toggle the sound
 * or vibrate flag, or cycle an option label together with the matching setting on
 * controller.screen. createMenus must run before createPauseMenu, because the pause menu reuses
 * the sound and vibrate items that createMenus makes. paintMenu and the cursor methods act on
 * whichever menu showMainMenu or showPauseMenu last made current.
 */
import javax.microedition.lcdui.Graphics;
import game.core.CommandListener;
import game.core.Menu;
import game.core.MenuItem;

public class MenuScreen implements CommandListener
{
	private Menu mainMenu;
	private Menu pauseMenu;
	private Menu currentMenu;
	private Menu optionsMenu;
	
	public MenuItem vibrateItem;
	public MenuItem soundItem;
	
	private GameController controller;
	/**
	 * Starts as the state at construction time; showPauseMenu overwrites it, and the "Back" branch
	 * restores GameController.state from it.
	 */
	private int savedState = GameController.state;
	
	private static final int itemHeight = 38;
	private static final int menuWidth = 62;
	
	public MenuScreen() 
	{
	}
	
	public void createMenus(GameController c) 
	{
		this.controller = c;
		
		optionsMenu = new Menu(menuWidth, itemHeight);
		mainMenu = new Menu(menuWidth, itemHeight);
		
		addItem(mainMenu, "New Game");
		addItem(mainMenu, "Tutorial");
		addItem(mainMenu, "Hi-Scores");
		// These starting labels must match the strings tested in handleCommand exactly, including
		// the padding spaces, or selecting them does nothing.
		addItem(optionsMenu, "Players 1");
		addItem(optionsMenu, "Balls    3");
		
		MenuItem firstItem = new MenuItem("Back");
		firstItem.setParent(optionsMenu);
		
		soundItem = new MenuItem("Sound On");
		soundItem.setAction(this);
		
		vibrateItem = new MenuItem("Vibrate On");
		vibrateItem.setAction(this);
		
		// The same two item objects are later added to the pause menu, so a label toggled in one
		// menu also shows in the other.
		optionsMenu.addItem(vibrateItem);
		optionsMenu.addItem(soundItem);
		
		// Unlike the other items here, this Back item gets mainMenu as its parent and no action.
		firstItem = new MenuItem("Back");
		firstItem.setParent(mainMenu);
		
		optionsMenu.addItem(firstItem);
		
		firstItem = new MenuItem("Options");
		firstItem.setAction(this);
		firstItem.setSubmenu(optionsMenu);
		
		mainMenu.addItem(firstItem);
		
		addItem(mainMenu, "Exit");
	}
	
	public void createPauseMenu(GameController c) 
	{
		this.controller = c;
		
		pauseMenu = new Menu(menuWidth, itemHeight);
		
		addItem(pauseMenu, "Back");
		addItem(pauseMenu, "Main Menu");
		
		pauseMenu.addItem(soundItem);
		pauseMenu.addItem(vibrateItem);
	}

	private void addItem(Menu menu, String s) 
	{
		MenuItem item = new MenuItem(s);
		item.setAction(this);
		menu.addItem(item);
	}

	public void paintMenu(Graphics g, int xOffset, int yOffset) 
	{
		currentMenu.paint(g, xOffset, yOffset);
	}

	public void handleCommand(MenuItem item) 
	{	
		// Cycling options rewrite item.label, so the next press matches the next branch; for
		// example "Balls    3" becomes "Balls    5" with ballsPerGame 5, then "Balls    1", then
		// "Balls    3" again.
		if (item.label.equals("New Game")) 
    	{
    		controller.canvas.centerUpper();
    		controller.screen.resetGame(true);
    		// In PinballCanvas.paint, state 6 runs the tile fade-in and then switches to state 2.
    		GameController.state = 6;	
    	}
    	else if (item.label.equals("Options")) 
    	{
    		optionsMenu.resetCursor();
    	}
    	else if (item.label.equals("Tutorial")) 
    	{
    		controller.canvas.centerLower();
    		controller.screen.resetGame(false);
    		WizardPinball.tutorial.start();
    		WizardPinball.ballSprite.visible = false;
    		// State 7 fades in the same way but ends in state 3, with the view reset to the bottom
    		// of the table.
    		GameController.state = 7;
    	}
    	else if (item.label.equals("Hi-Scores")) 
    	{ 
    		controller.canvas.initParticles();
    		controller.screen.drawHighScores.reset();
    		// State 0 is where PinballCanvas paints the high-score table over the particle
    		// background.
    		GameController.state = 0;
    	}
    	else if (item.label.equals("Exit")) {
    		controller.midlet.destroyApp(true);
    	}
    	// option items cycle through their values
    	else if (item.label.equals("Balls    1"))
    	{
    		item.label = "Balls    3";
    		controller.screen.ballsPerGame = 3;
    	}
    	else if (item.label.equals("Balls    3")) 
    	{
    		item.label = "Balls    5";
    		controller.screen.ballsPerGame = 5;
    	}
    	else if (item.label.equals("Balls    5")) 
    	{
    		item.label = "Balls    1";
    		controller.screen.ballsPerGame = 1;
    	}
    	else if (item.label.equals("Players 1"))
    	{
    		item.label = "Players 2";
    		controller.screen.playerCount = 2;
    	}
    	else if (item.label.equals("Players 2")) 
    	{
    		item.label = "Players 3";
    		controller.screen.playerCount = 3;
    	}
    	else if (item.label.equals("Players 3")) 
    	{
    		item.label = "Players 4";
    		controller.screen.playerCount = 4;
    	}
    	else if (item.label.equals("Players 4")) 
    	{
    		item.label = "Players 1";
    		controller.screen.playerCount = 1;
    	}
    	else if (item.label.equals("Vibrate On"))
    	{
                GameController.vibrateEnabled = false;
    		item.label = "Vibrate Off";
    	}
    	else if (item.label.equals("Vibrate Off"))
    	{
                GameController.vibrateEnabled = true;
    		item.label = "Vibrate On";
    	}
    	else if (item.label.equals("Sound On"))
    	{
                GameController.soundEnabled = false;
    		item.label = "Sound Off";
    	}
    	else if (item.label.equals("Sound Off"))
    	{
                GameController.soundEnabled = true;
    		item.label = "Sound On";
    	}
    	else if (item.label.equals("Back")) {
    		// Returns to the state saved by showPauseMenu.
    		GameController.state = (byte) savedState;
    	}
    	else if (item.label.equals("Main Menu")) {
    		// State 4 is the title screen that PinballCanvas paints with this menu.
    		GameController.state = 4;
    		showMainMenu();
    	}
	}

	public void drawMenu() 
	{
		// Moves the cursor down despite the method's name.
		currentMenu.moveDown();
	}

	public void tickMenu() 
	{
		// Moves the cursor up.
		currentMenu.moveUp();
	}

	public void openOptions() 
	{
		// Activates the item under the cursor, which calls back into handleCommand for items that
		// have this object as their action.
		currentMenu.select();
	}
	
	public void showMainMenu() 
	{
		this.currentMenu = mainMenu;
		GameController.vibeStarted = false;
	}

	public void showPauseMenu() 
	{
		// The state is saved before switching, so the pause menu's Back item can resume where play
		// left off.
		savedState = GameController.state;
		this.currentMenu = pauseMenu;
		currentMenu.resetCursor();
	}
}
