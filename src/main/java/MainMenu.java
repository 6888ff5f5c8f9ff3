/*
 * Builds the main, options and pause menus from labelled items and acts as their selection
 * listener. onItemSelected dispatches on an item's label text, so a label is both what is shown
 * and that item's current setting. Cycling items rewrite their own label along with the matching
 * field on the level. Screens change by writing GameThread.state, and the pause menu's Back
 * restores the state saved when that menu opened.
 */
import javax.microedition.lcdui.Graphics;

public class MainMenu implements MenuListener {
	
	private Menu mainMenu;
	private Menu pauseMenu;
	private Menu activeMenu;
	private Menu optionsMenu;	
	public MenuItem soundItem;
	
	private GameThread game;
	private int savedState = GameThread.state;
	
	/**
	 * Called on every load and replaces all menus and soundItem, so buildPauseMenu must run after
	 * it.
	 */
	public void build(GameThread game){
		this.game = game;
		
		optionsMenu=new Menu(70,78);
		mainMenu=new Menu(70,78);
		
		MenuItem startItem=new MenuItem("New Game");
		startItem.setAction(this);
		
		MenuItem tutorialItem=new MenuItem("Tutorial");
		tutorialItem.setAction(this);
		
		MenuItem highScoresItem=new MenuItem("Hi-Scores");
		highScoresItem.setAction(this);
		
		MenuItem exitItem=new MenuItem("Exit");
		exitItem.setAction(this);		
		
		MenuItem backItem=new MenuItem("Back");		
		backItem.setParent(optionsMenu);
		
		MenuItem ballsItem=new MenuItem("Balls    3");
		ballsItem.setAction(this);
		
		MenuItem playersItem=new MenuItem("Players 1");
		playersItem.setAction(this);
		
		soundItem=new MenuItem("Sound On");
		soundItem.setAction(this);		
		
		optionsMenu.addItem(playersItem);
		optionsMenu.addItem(ballsItem);		
		optionsMenu.addItem(soundItem);
		
		backItem=new MenuItem("Back");		
		backItem.setParent(mainMenu);
		
		optionsMenu.addItem(backItem);
		
		MenuItem optionsItem=new MenuItem("Options");
		optionsItem.setAction(this);
		optionsItem.setSubmenu(optionsMenu);
		
		mainMenu.addItem(startItem);		
		mainMenu.addItem(tutorialItem);
		mainMenu.addItem(highScoresItem);
		mainMenu.addItem(optionsItem);		
		mainMenu.addItem(exitItem);		
	}
	
	public void buildPauseMenu(GameThread game){
		this.game = game;
		
		pauseMenu=new Menu(70,48);
		
		MenuItem continueItem=new MenuItem("Back");
		continueItem.setAction(this);
		
		MenuItem menuItem=new MenuItem("Main Menu");
		menuItem.setAction(this);
		
		pauseMenu.addItem(continueItem);
		pauseMenu.addItem(menuItem);
		// The same soundItem sits in both the options and pause menus, so toggling it in one
		// relabels both.
		pauseMenu.addItem(soundItem);
	}
	
	public void draw(Graphics g,int width,int height){
		activeMenu.paint(g, width, height);
	}		

	public void onItemSelected(MenuItem item) {
		
		// Labels are compared exactly, including the spaces in the Balls labels, so renaming an
		// item needs its branch changed too.
		if(item.label.equals("New Game")){
			GameThread.stopSound();
			GameThread.canvas.setScrollBaseCenter();
			game.level.newGame(true);	        	        	
			GameThread.state=6;
		} else if(item.label.equals("Options")){
			optionsMenu.reset();
		} else if(item.label.equals("Tutorial")){
			//play tutorial
			GameThread.stopSound();
			GameThread.canvas.setScrollBaseHigh();
			game.level.newGame(false);
			game.level.featureHelp.start();
			game.level.ballSprite.enabled=false;
			GameThread.state=7;
		} else if(item.label.equals("Hi-Scores")){
			GameThread.canvas.initStars();
			game.level.highScores.reset();
			GameThread.state=0;
		} else if(item.label.equals("Exit")){
			// destroyApp saves settings and scores before the app ends.
			game.midlet.destroyApp(true);
		} else if(item.label.equals("Balls    1")){
			// Balls cycle 3, 5, 1. ballsPerGame is set to the shown count.
			item.label="Balls    3";
			game.level.ballsPerGame=3;
		} else if(item.label.equals("Balls    3")){
			item.label="Balls    5";
			game.level.ballsPerGame=5;
		} else if(item.label.equals("Balls    5")){
			item.label="Balls    1";	
			game.level.ballsPerGame=1;
		} else if(item.label.equals("Players 1")){
			item.label="Players 2";
			game.level.playerCount=2;
		} else if(item.label.equals("Players 2")){
			item.label="Players 3";
			game.level.playerCount=3;
		} else if(item.label.equals("Players 3")){
			item.label="Players 4";
			game.level.playerCount=4;
		} else if(item.label.equals("Players 4")){
			item.label="Players 1";
			game.level.playerCount=1;
		} else if(item.label.equals("Sound On")){
			// stopSound runs here while soundOn is still true; once the flag is false it does
			// nothing.
			GameThread.stopSound();
			GameThread.soundOn = false;
			item.label="Sound Off";
		} else if(item.label.equals("Sound Off")) {
			GameThread.stopSound();
			GameThread.soundOn = true;
			item.label="Sound On";
		} else if(item.label.equals("Back")){
			GameThread.state = savedState;
		} else if(item.label.equals("Main Menu")){
			GameThread.state = 4;
			showMainMenu();
		}			
	}

	public void moveDown() {
		activeMenu.moveDown();		
	}
	
	public void moveUp() {
		activeMenu.moveUp();		
	}

	public void select() {
		activeMenu.select();		
	}

	public void showMainMenu() {
		activeMenu=mainMenu; 
		// Lets the game loop replay the intro sound on its next tick in state 4.
		GameThread.introPlayed=false;
	}
	
	public void showPauseMenu() { 
		// Records the state the game was in so the pause menu's Back can return to it.
		savedState = GameThread.state;
		activeMenu=pauseMenu; 
		activeMenu.reset();
	}	

}
