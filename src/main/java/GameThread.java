/*
 * Runs the game loop on its own thread: each tick reads the held key, advances whatever the
 * integer state selects, repaints synchronously and sleeps 20 ms. state, key and delay are static
 * and shared with the menu and screen classes, which change state to move between loading, menus,
 * play, help and score entry. The class also gates sound, supplies random helpers and saves
 * settings and high scores to a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameThread implements Runnable {
    public Pinball midlet;
    private MainMenu menu;
    public PinballScreen level;
    public static GameCanvas canvas;
    private Thread thread;
    private boolean stopped;
    /**
     * 1 loads resources, 4 and 5 drive the main and pause menus, 2 and 10 play, 3 pages through
     * help, 8 edits a high-score name, and 0 and 9 wait for a key.
     */
    public static int state;
    public static int key;  
    /**
     * Ticks to ignore input after a handled key; with a delay of 10, a held key acts roughly every
     * 11 ticks.
     */
    public static int delay;
    public static int loadProgress;
    
	public static Random random;
	public static boolean soundOn;
	public static boolean introPlayed;
	private static boolean soundAvailable;
	private RecordStore recordStore;
	
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN,Font.SIZE_SMALL);

    public GameThread(Pinball app,GameCanvas canvas,PinballScreen level,MainMenu menu) {
		midlet = app;
		GameThread.canvas = canvas;
		this.level = level;
		this.menu = menu;
		canvas.setApp(this);
		
		random = new Random();
		state = 1;
		loadProgress=0;
				
		// Probes for the Nokia sound class by name so the game still runs without it; playSound
		// and stopSound do nothing when it is absent.
		try {
			Class.forName("com.nokia.mid.sound.Sound");
			soundAvailable = true;			
			SoundBank.init();			
		} catch (ClassNotFoundException e) {
			soundAvailable = false;
			System.out.println("nokia sound class not found");
		}
		soundOn = true;
				
	}
    
    private void resetGame(){
    	delay = 0;
    	key = 0;
		menu.build(this);
		menu.buildPauseMenu(this);		
		menu.showMainMenu();
    }
  
    public void start() {
        // Clearing the stop flag keeps a loop that has not yet exited running. A new thread starts
        // only when none exists; run() clears the field on exit so a later start can create one.
        stopped = false;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
    	
        stopped = false;
        
        while (!stopped) {
            try {                
            	
                handleInput();
                                
                switch (state) {
                case 1:
                	// resetGame must run before loadGame, which relabels the sound item that
                	// menu.build creates; a failed load moves to state 9 instead of 4.
                	canvas.initialize();
                	level.loadResources();
                	resetGame();
                	if(!loadGame()){
                		state=9;
                	} else state=4;
                	break;
                case 2:
                case 10:
                	level.update();
                	break;
                case 3:                	
                	level.updateHelp();                	
                	break;
                case 8:
                	level.highScores.blink();                	
                	break;                    
                case 4:
                	// showMainMenu clears introPlayed, so the intro sound plays once each time the
                	// main menu is shown.
                	if(!introPlayed){
                		playSound(0);
                		introPlayed = true;
                	}
                	break;
                }                      
                
                canvas.repaint();
                canvas.serviceRepaints();
                Thread.sleep(20);
                
            } catch (Exception e) {
                // log and keep the loop running
                System.out.println(e);
            }
        }

        thread = null;

    }

	// negative key values are the device's raw soft and navigation key codes
	public void handleInput() {

		// During play, -5 or 2 raises both flippers, and only a tick with no key (0) lowers them;
		// other keys leave the flags unchanged.
		if (state == 2 || state == 10) {

			if (delay > 0) {
				delay--;
				return;
			}
			
			switch (key) {
			case -7:
			case -6:
				delay = 15;
				menu.showPauseMenu();
				state = 5;
				break;
			case -5:
			case Canvas.KEY_NUM2:
				level.leftFlipperPressed = true;
				level.rightFlipperPressed=true;
				break;
			case -3:
			case Canvas.KEY_NUM1:
				level.leftFlipperPressed = true;
				break;
			case -4:
			case Canvas.KEY_NUM3:
				level.rightFlipperPressed=true;
				break;
			case -2:
			case Canvas.KEY_NUM5:
				BallLauncher.pressed=true;
				break;
			case 0: // No key held
				level.leftFlipperPressed=false;
				level.rightFlipperPressed=false;
				break;
			}					
		} else if (state == 4 || state == 5) {
			if (delay > 0) {
				delay--;
				return;
			}
			switch (key) {
			case -2:
			case Canvas.KEY_NUM8:
				delay=10;							
				menu.moveDown();
				break;
			case -1:
			case Canvas.KEY_NUM2:
				delay=10;
				menu.moveUp();
				break;
			// -7, -6, -5 and 5 all select the highlighted item.
			case -7:
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				delay=10;
				menu.select();
				break;
			}
		} else if(state == 8) {
			
			if(delay>0) {
				delay--;
				return;
			}
			
			switch(key){
			// The soft keys commit the name and switch to state 10, where level updates resume.
			case -7:
			case -6:
				delay=10;
				level.highScores.commit();										
				state=10;						
				break;
			case -2:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
				delay=10;
				level.highScores.previousChar();
				break;
			case -1:
			case Canvas.KEY_NUM1:
				delay=10;
				level.highScores.nextChar();
				break;
			case -3:
				delay=10;
				level.highScores.cursorLeft();
				break;
			case -5:
			case -4:
			case Canvas.KEY_NUM5:
				delay=10;
				level.highScores.cursorRight();
				break;
			}					
			
		} else if(state == 3) {
			
			if(delay>0){
				delay--;
				return;
			}
			
			switch(key){
			case -7:
			case -6:
			case -5:
				delay=10;
				menu.showMainMenu();
				state=4;						
				break;
			case -4:
			case Canvas.KEY_NUM3:
				delay=10;
				level.nextHelpPage();
				break;
			case -3:
			case Canvas.KEY_NUM1:
				delay=10;
				level.previousHelpPage();
				break;
			}
			
		} else if (state == 0 || state == 9) {
			if (delay > 0) {
				delay--;
				return;
			}

			if (key != 0) {
				if(key==Canvas.KEY_NUM0){
					// No delay is set here, so holding 0 counts loadProgress down every tick; at
					// zero or below, credits are shown.
					if(--loadProgress<=0) { 
						level.highScores.showCredits = true;								
					}
				} else {
					delay = 10;
					state = 4;
				}
			}
		}
	
	} 	
	
	/**
	 * Repaints at once so the new progress is visible within the same tick.
	 */
	public static void addProgress(int amount){
		loadProgress+=amount;
        canvas.repaint();
        canvas.serviceRepaints();	
	}
	
	public static void noOp(int keyCode){}
    
    /**
     * Both flags gate every sound call: soundAvailable comes from the class probe and soundOn from
     * the user setting.
     */
    public static void playSound(int index){
    	if(soundAvailable && soundOn) SoundBank.playSound(index);
    }
    
    public static void stopSound(){
    	if(soundAvailable && soundOn) SoundBank.stopSound();
    }
    
	/**
	 * Only sets the flag, so the loop finishes its current tick before it exits.
	 */
	public void stop() {
		stopped = true;
	}	
	
	/**
	 * Returns 0 to range - 1; a range of 0 throws ArithmeticException.
	 */
	public static int randomUpTo(int range) {
		return Math.abs(random.nextInt() % range);
	}
	
	/**
	 * The remainder keeps the sign of nextInt, so a range of 30 gives -29 to 29.
	 */
	public static int randomInt(int range) {
		return random.nextInt() % range;
	}
	
	/**
	 * Record layout: soundOn, a boolean always written false, then an int score and UTF name per
	 * slot. loadGame must read in this same order. Exceptions are only printed, and the store is
	 * closed either way.
	 */
	public void saveGame(){
		try{
			recordStore = RecordStore.openRecordStore("pinball_store", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(byteStream);
			
			stream.writeBoolean(soundOn);						
			stream.writeBoolean(false);
			
			//save all high score data
			for(int i=0;i<level.highScores.scores.length;i++){				
				stream.writeInt(level.highScores.scores[i]);
				stream.writeUTF(level.highScores.names[i]);
			}
			
			byte[] data = byteStream.toByteArray();			
			stream.close();
			byteStream.close();
			
			// MIDP record IDs start at 1, so the record added on the first save is the one
			// overwritten later.
			if(recordStore.getNumRecords() == 0){
				recordStore.addRecord(data, 0, data.length);
			}else{
				recordStore.setRecord(1, data, 0, data.length);
			}
			
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			closeStore();
		}
	}
	
	private void closeStore(){
		try{
			recordStore.closeRecordStore();
		} catch(Exception e){
			// the store did not open: nothing to close
		}
	}
	
	public boolean loadGame(){
		try{
			// Opening with create true turns a missing store into an empty one, so a first run
			// returns true with the default scores.
			recordStore = RecordStore.openRecordStore("pinball_store", true);
			if(recordStore.getNumRecords() > 0){
				// Only the first enumerated record is read, and the field order must match
				// saveGame.
				RecordEnumeration enu = recordStore.enumerateRecords(null, null, false);
				int loc = enu.nextRecordId();
				byte[] data = recordStore.getRecord(loc);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				DataInputStream stream = new DataInputStream(byteStream);
				
				soundOn = stream.readBoolean();				
				stream.readBoolean();				
				
				//load all high score data
				for(int i=0;i<level.highScores.scores.length;i++){
					level.highScores.scores[i]=stream.readInt();
					level.highScores.names[i]=stream.readUTF();
				}
				
				stream.close();
				byteStream.close();								
			}
			if(!soundOn){
				menu.soundItem.label="Sound Off";
			}
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		} finally {
			closeStore();
		}
	}

}
