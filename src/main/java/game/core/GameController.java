/*
 * Runs the game on one background thread. On each pass, tick turns the queued key into a menu,
 * table or high-score action for the current state, and then run does that state's frame work and
 * repaints. State, key, delay, countdown, random and the option flags are static, so other classes
 * read and set them directly. The constructor must run before startThread, because it registers
 * with the canvas and stores what run uses. Options and high scores are kept in one record of a
 * record store.
 */
package game.core;

import game.core.Music;

import com.siemens.mp.game.Light;
import com.siemens.mp.game.Vibrator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameController
	implements Runnable
{

	public GameController(Pinball pinball, PinballCanvas pinballcanvas, WizardPinball wizardpinball, MenuScreen menuscreen)
	{
		midlet = pinball;
		canvas = pinballcanvas;
		screen = wizardpinball;
		menu = menuscreen;
		pinballcanvas.setController(this);
		random = new Random();
		state = 1;
		countdown = 0;
		vibrateEnabled = true;
		soundEnabled = true;
		// Class.forName probes for the vibrator class; if it is absent, nokiaControls stays false,
		// Music.loadAll is skipped, and vibrate and playSound do nothing.
		try
		{
			Class.forName("com.siemens.mp.game.Vibrator");
			Light.setLightOn();
			nokiaControls = true;
			Music.loadAll();
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			nokiaControls = false;
			System.out.println("nokia device control classes not found");
		}
		return;
	}

	private void resetGame()
	{
		delay = 0;
		pendingKey = 0;
		menu.createMenus(this);
		menu.createPauseMenu(this);
		menu.showMainMenu();
		return;
	}

	/**
	 * run sets thread back to null when it exits, so a later call can start a new loop.
	 */
	public void startThread()
	{
		if(thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
		return;
	}

	public void run()
	{
		// Reset here so that an earlier requestStop does not end this new loop at once.
		stopped = false;
		thread.setPriority(1);
		do
		{
			if(stopped)
			{
				break;
			}
			try
			{
				tick();
				switch(state)
				{
				// One-time setup: loadSettings returns true even when no record is saved, so only
				// an exception inside it leads to STATE_END.
				case STATE_START:
					canvas.initialize();
					screen.loadAssets();
					resetGame();
					addCountdown(3);
					System.gc();
					if(loadSettings())
						state = STATE_OVER;
					else
						state = STATE_END;
					break;
				case STATE_PLAY:
				case STATE_EXIT:
					screen.updateTable();
					break;
				case STATE_PAUSE:
					screen.animate();
					break;
				case STATE_OVER: // '\004'
					// Nothing in this class clears vibeStarted, so sound 0 plays only once here.
					if(!vibeStarted)
					{
						playSound(0);
						vibeStarted = true;
					}
					break;
				case STATE_CONFIRM: // '\b'
					screen.highScores.blink();
					break;
				default:
					break;
				}
				// serviceRepaints waits for the paint to finish, so each pass draws one frame
				// before the 2 ms sleep.
				canvas.repaint();
				canvas.serviceRepaints();
				Thread.sleep(2L);
			}
			catch(Exception exception)
			{
				System.out.println(exception);
			}
		}
		while(true);
		thread = null;
	}

	public void tick()
	{
		// While delay is positive a call only counts it down, so delay = 5 skips input for the
		// next five passes.
		if(delay > 0)
		{
			delay--;
			return;
		}
		if(state == STATE_PLAY || state == STATE_EXIT)
		{
			// pendingKey is not cleared in this branch, so a held code acts on every pass; with no
			// key (0), rightFlipperPressed and leftFlipperPressed are turned off again.
			switch(pendingKey)
			{
			case KEY_LEFT:
			case KEY_RIGHT:
				delay = 5;
				menu.showPauseMenu();
				state = STATE_SCORE;
				break;
			case 49: // '1'
				screen.leftFlipperPressed = true;
				break;
			case 53: // '5'
				Plunger.pressed = true;
				break;
			case 0: // '\0'
				screen.rightFlipperPressed = false;
				screen.leftFlipperPressed = false;
				break;
			case 51: // '3'
				screen.rightFlipperPressed = true;
				break;
			case 50: // '2'
				screen.rightFlipperPressed = true;
				screen.leftFlipperPressed = true;
				break;
			default:
				break;
			}
		} else
		if(state == STATE_SCORE || state == STATE_OVER)
		{
			switch(pendingKey)
			{
			case KEY_SOFT_LEFT:
			case 50: // '2'
				delay = 3;
				menu.tickMenu();
				break;
			case KEY_SOFT_RIGHT:
			case 56: // '8'
				delay = 3;
				menu.drawMenu();
				break;
			case KEY_LEFT:
			case KEY_RIGHT:
			case 53: // '5'
				delay = 3;
				menu.openOptions();
				break;
			default:
				break;
			}
			// Cleared so that one press acts only once in the menus.
			pendingKey = 0;
		} else
		if(state == STATE_CONFIRM)
		{
			switch(pendingKey)
			{
			case KEY_SELECT:
			case 53: // '5'
				delay = 5;
				screen.highScores.nextPosition();
				break;
			case KEY_FIRE:
				delay = 5;
				screen.highScores.previousPosition();
				break;
			case KEY_SOFT_RIGHT:
			case 50: // '2'
			case 51: // '3'
				delay = 5;
				screen.highScores.nextLetter();
				break;
			case KEY_SOFT_LEFT:
			case 49: // '1'
				delay = 5;
				screen.highScores.previousLetter();
				break;
			case KEY_LEFT:
			case KEY_RIGHT:
				delay = 5;
				screen.highScores.submitInitials();
				// run and tick handle STATE_EXIT the same way as STATE_PLAY.
				state = STATE_EXIT;
				break;
			default:
				break;
			}
		} else
		if(state == STATE_PAUSE)
		{
			switch(pendingKey)
			{
			case KEY_LEFT:
			case KEY_RIGHT:
				delay = 5;
				menu.showMainMenu();
				state = STATE_OVER;
				break;
			case 49: // '1'
				delay = 5;
				screen.onLeftKey();
				break;
			case 51: // '3'
				delay = 5;
				screen.onRightKey();
				break;
			default:
				break;
			}
		} else
		if(state == STATE_INIT || state == STATE_END)
		{
			if(pendingKey != 0)
			{
				// Key '0' lowers countdown without setting a delay; at 0 or below the high-score
				// table enters input mode, e.g. from 3 after three passes that see '0'. Any other
				// key goes to STATE_OVER.
				if(pendingKey == 48) // '0'
				{
					countdown--;
					if(countdown <= 0)
						screen.highScores.entering = true;
				} else
				{
					delay = 5;
					state = STATE_OVER;
				}
			}
		}
	}

	/**
	 * Redraws at once through the static canvas, which the constructor sets, so a controller must
	 * exist before this is called.
	 */
	public static void addCountdown(int amount)
	{
		countdown += amount;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public static void vibrate(int duration)
	{
		if(vibrateEnabled && nokiaControls)
			try
			{
				Vibrator.triggerVibrator(duration);
			}
			catch(Exception exception) { }
	}

	public static void playSound(int sound)
	{
		if(nokiaControls && soundEnabled)
			Music.play2(sound);
	}

	public void requestStop()
	{
		stopped = true;
	}

	/**
	 * Math.abs folds the signed remainder into 0..bound-1, e.g. -17 % 5 is -2, giving 2; a bound
	 * of 0 throws ArithmeticException.
	 */
	public static int randomNonNegative(int bound)
	{
		return Math.abs(random.nextInt() % bound);
	}

	/**
	 * The result lies in -(bound-1)..bound-1; bound 30 gives -29..29.
	 */
	public static int randomSigned(int bound)
	{
		return random.nextInt() % bound;
	}

	/**
	 * Record layout: sound flag, vibrate flag, then an int score and a UTF name for each
	 * high-score slot. loadSettings reads the same order, so the two must change together. Errors
	 * are only printed, and the store is closed either way.
	 */
	public void saveSettings()
	{
		try
		{
			store = RecordStore.openRecordStore("pinball_store", true);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeBoolean(soundEnabled);
			dataoutputstream.writeBoolean(vibrateEnabled);
			for(int i = 0; i < screen.highScores.scores.length; i++)
			{
				dataoutputstream.writeInt(screen.highScores.scores[i]);
				dataoutputstream.writeUTF(screen.highScores.names[i]);
			}

			byte data[] = bytearrayoutputstream.toByteArray();
			dataoutputstream.close();
			bytearrayoutputstream.close();
			// The first record added to a new store gets id 1, so later saves overwrite that
			// record.
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			closeStore();
		}
	}

	private void closeStore()
	{
		try
		{
			store.closeRecordStore();
		}
		catch(Exception exception)
		{
			// the store did not open: nothing to close
		}
	}

	/**
	 * With no record, the current flags and scores stay as they are; returns false only when an
	 * exception occurs.
	 */
	public boolean loadSettings()
	{
		try
		{
			store = RecordStore.openRecordStore("pinball_store", true);
			if(store.getNumRecords() > 0)
			{
				RecordEnumeration recordenumeration = store.enumerateRecords(null, null, false);
				int recordId = recordenumeration.nextRecordId();
				byte data[] = store.getRecord(recordId);
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				soundEnabled = datainputstream.readBoolean();
				vibrateEnabled = datainputstream.readBoolean();
				for(int i = 0; i < screen.highScores.scores.length; i++)
				{
					screen.highScores.scores[i] = datainputstream.readInt();
					screen.highScores.names[i] = datainputstream.readUTF();
				}

				datainputstream.close();
				bytearrayinputstream.close();
			}
			// Only disabled options relabel their menu items here.
			if(!soundEnabled)
				menu.soundItem.label = "Sound Off";
			if(!vibrateEnabled)
				menu.vibrateItem.label = "Vibrate Off";
			return true;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			closeStore();
		}
		return false;
	}

	public Pinball midlet;
	public static PinballCanvas canvas;
	public WizardPinball screen;
	private MenuScreen menu;
	private Thread thread;
	private boolean stopped;
	public static final int STATE_INIT = 0;
	public static final int STATE_START = 1;
	public static final int STATE_PLAY = 2;
	public static final int STATE_PAUSE = 3;
	public static final int STATE_OVER = 4;
	public static final int STATE_SCORE = 5;
	public static final int STATE_SETTINGS = 6;
	public static final int STATE_HELP = 7;
	public static final int STATE_CONFIRM = 8;
	public static final int STATE_END = 9;
	public static final int STATE_EXIT = 10;
	public static int state;
	/**
	 * Key code queued for tick; 0 means no key.
	 */
	public static int pendingKey;
	public static int delay;
	public static int countdown;
	public static Random random;
	public static boolean vibrateEnabled;
	private static boolean nokiaControls;
	public static boolean soundEnabled;
	public static boolean vibeStarted;
	private RecordStore store;
	/**
	 * Negative device key codes; in tick the two directional codes always share a case.
	 */
	private static final int KEY_SOFT_LEFT = -59;
	private static final int KEY_SOFT_RIGHT = -60;
	private static final int KEY_FIRE = -61;
	private static final int KEY_SELECT = -62;
	private static final int KEY_LEFT = -4;
	private static final int KEY_RIGHT = -1;
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

}
