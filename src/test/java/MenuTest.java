/*
 * Drives the game's menus end to end, each test on a fresh MIDlet in the emulator with its record
 * store file deleted. Key presses go in through key, and menu and game fields are read back by
 * reflection through Emulator.get to check labels and state numbers. The selected and label
 * helpers follow the active menu into an opened submenu, so label reports whatever item the cursor
 * rests on. choose walks down from the main menu and selects. Later tests open the record store
 * directly to check what exit saved and what an unreadable record does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The menus, pause, options, Hi-Scores, tutorial, exit and saved settings, with keys through the
 * emulator's display while the game loop runs, and the record store in the emulator's files.
 */
public class MenuTest {

	/**
	 * The running game thread's menu and level objects, fetched again in setup after each fresh
	 * start.
	 */
	Object menu;
	Object level;

	@Before
	public void startWithANewStore() throws Exception {
		// The first test finds no MIDlet to dispose; later ones dispose the previous test's
		// instance before restarting.
		if (Emulator.midlet != null) {
			org.microemu.app.Common.dispose();
			Emulator.midlet = null;
		}
		// Deleting the store file makes the game start with no saved sound setting or scores, so
		// nothing set by an earlier test carries over.
		new File(System.getProperty("user.home"), ".microemulator/suite-null/pinball_store.rs").delete();
		// Starts with the file-backed record store, which the exit test later reads through
		// RecordStore.
		Emulator.start("file");
		menu = Emulator.get(Emulator.thread, "menu");
		level = Emulator.get(Emulator.thread, "level");
	}

	/** A short press on the device, then the wait the game sets after a key runs out. */
	static void key(int code) throws Exception {
		// Holds the key 60 ms, then polls every 20 ms for at most 100 rounds, about 2 seconds. It
		// stops once the game thread's delay is 0 and adds 60 ms, so the next press is not lost in
		// the game's post-key wait.
		Emulator.press(code, 60);
		// Comparing through Integer.valueOf(0).equals also copes with a null field.
		for (int i = 0; i < 100 && !Integer.valueOf(0).equals(Emulator.get("GameThread", "delay")); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(60);
	}

	/**
	 * The cursor lives in the active menu unless one of its items is opened. In that case the
	 * opened item's submenu holds the selected index, as when Options is open.
	 */
	Object selected() throws Exception {
		Object active = Emulator.get(menu, "activeMenu");
		byte opened = ((Byte) Emulator.get(active, "opened")).byteValue();
		// -1 in opened means no submenu is open.
		if (opened != -1) {
			active = Emulator.get(((Vector) Emulator.get(active, "items")).elementAt(opened), "submenu");
		}
		return ((Vector) Emulator.get(active, "items")).elementAt(((Byte) Emulator.get(active, "selected")).intValue());
	}

	String label() throws Exception {
		return (String) Emulator.get(selected(), "label");
	}

	/** From the main menu, the item that many steps down. */
	void choose(int steps) throws Exception {
		// For example, choose(3) presses -2 three times, going from New Game to Options, then
		// selects with -5.
		for (int i = 0; i < steps; i++) {
			key(-2);
		}
		key(-5);
	}

	@Test
	public void theMainMenuMovesWithArrowsAndDigitsAndOptionsReturnsWithBack() throws Exception {
		// -2 moves the cursor down one item, from New Game to Tutorial.
		key(-2);
		assertEquals("Tutorial", label());
		// 56, the digit 8 key, also moves down, while -1 and 50, the digit 2 key, move up.
		key(56);
		assertEquals("Hi-Scores", label());
		key(-1);
		assertEquals("Tutorial", label());
		key(50);
		key(50);
		assertEquals("New Game", label());
		// Three steps down from New Game open Options, whose submenu starts on Players.
		choose(3);
		assertEquals("Players 1", label());
		// Four steps down the options submenu end on Back.
		key(56);
		key(56);
		key(56);
		key(56);
		assertEquals("Back", label());
		// 53, the digit 5 key, selects Back. That returns to the main menu with the cursor on New
		// Game, and state is back to 4 as at start.
		key(53);
		assertEquals("New Game", label());
		assertEquals(4, Emulator.get("GameThread", "state"));
	}

	@Test
	public void optionsCycleTheirLabelsAndSetWhatTheGameUses() throws Exception {
		choose(3);
		String[] players = { "Players 2", "Players 3", "Players 4", "Players 1" };
		for (int i = 0; i < 4; i++) {
			// -6 cycles the players label through 2, 3, 4 and back to 1. The count follows it: for
			// i = 0 the expected count is (0 + 1) % 4 + 1 = 2.
			key(-6);
			assertEquals(players[i], label());
			assertEquals((i + 1) % 4 + 1, Emulator.get(level, "playerCount"));
		}
		key(-2);
		// Three presses of -7 return to 3 balls, so 3 is where the cycle starts, going 5, 1, 3.
		String[] balls = { "Balls    5", "Balls    1", "Balls    3" };
		int[] counts = { 5, 1, 3 };
		for (int i = 0; i < 3; i++) {
			key(-7);
			assertEquals(balls[i], label());
			assertEquals(counts[i], Emulator.get(level, "ballsPerGame"));
		}
		key(-2);
		// The sound objects are read first so that getState on index 5 can be checked after each
		// playSound call.
		Object[] sounds = (Object[]) Emulator.get("SoundBank", "sounds");
		key(-5);
		assertEquals("Sound Off", label());
		// With the label showing Sound Off, playSound leaves sound 5 not playing: getState is not
		// 0, the stub's SOUND_PLAYING.
		Emulator.call("GameThread", "playSound", Integer.valueOf(5));
		assertNotEquals(0, Emulator.call(sounds[5], "getState"));
		key(-5);
		assertEquals("Sound On", label());
		// With Sound On, the stub counts the sound as playing for 20 ms per data byte, so getState
		// read straight after is 0.
		Emulator.call("GameThread", "playSound", Integer.valueOf(5));
		assertEquals(0, Emulator.call(sounds[5], "getState"));
	}

	@Test
	public void aSoftKeyPausesPlayBackResumesItAndMainMenuLeavesIt() throws Exception {
		// Select on New Game starts play, which the test waits to see as state 2.
		key(-5);
		Emulator.waitFor("GameThread", "state", Integer.valueOf(2));
		// A 600 ms hold of -2 works the plunger, and the test waits until the launcher lets the
		// ball go.
		Emulator.press(-2, 600);
		Emulator.waitFor("BallLauncher", "active", Boolean.FALSE);
		// The -6 soft key pauses, giving state 5 with the cursor on the pause menu's Back. The
		// pause menu's third item is the very same sound item the options menu uses.
		key(-6);
		assertEquals(5, Emulator.get("GameThread", "state"));
		assertEquals("Back", label());
		assertSame(Emulator.get(menu, "soundItem"), ((Vector) Emulator.get(menu, "pauseMenu.items")).elementAt(2));
		// The ball position still being the same after 200 ms shows nothing moves it while paused.
		Object x = Emulator.get("Ball", "posX");
		Object y = Emulator.get("Ball", "posY");
		Thread.sleep(200);
		assertEquals(x, Emulator.get("Ball", "posX"));
		assertEquals(y, Emulator.get("Ball", "posY"));
		// Selecting Back resumes play in state 2.
		key(-5);
		assertEquals(2, Emulator.get("GameThread", "state"));
		// The other soft key, -7, pauses too, and one step down reaches Main Menu.
		key(-7);
		key(-2);
		assertEquals("Main Menu", label());
		// Selecting it leaves the game for the main menu, state 4, with the cursor on New Game.
		key(-5);
		assertEquals(4, Emulator.get("GameThread", "state"));
		assertEquals("New Game", label());
	}

	@Test
	public void hiScoresSlideInHolding0ShowsTheCreditsAndAnotherKeyReturns() throws Exception {
		// Two steps down select Hi-Scores, which the test reads as state 0.
		choose(2);
		assertEquals(0, Emulator.get("GameThread", "state"));
		// Waits until the row counter reaches 5, when the rows have finished sliding in.
		Emulator.waitFor("HiScoreTable", "animRow", Integer.valueOf(5));
		// Holds the 0 key, code 48, for 3 seconds; the credits flag is checked straight after the
		// hold.
		Emulator.press(48, 3000);
		assertTrue((Boolean) Emulator.get(level, "highScores.showCredits"));
		// the last extra glyphs of the font, '!' and '-', have width slots of their own
		Object font = Emulator.get("HiScoreTable", "font");
		// Anchor 17 is the MIDP Graphics.TOP | Graphics.HCENTER, 16 + 1. The measure call then
		// reports '-' as 11 pixels wide.
		Emulator.call(font, "drawString", Emulator.paint().getGraphics(), "GO-!", 88, 10, Integer.valueOf(17));
		assertEquals(11, Emulator.call(font, "measure", "-".toCharArray()));
		// A short pause, then the 5 key returns to the main menu.
		Thread.sleep(300);
		key(53);
		assertEquals(4, Emulator.get("GameThread", "state"));
	}

	@Test
	public void theTutorialStepsThroughTheTableFeatures() throws Exception {
		// One step down selects Tutorial, which is waited for as state 3 and given 300 ms to
		// settle.
		choose(1);
		Emulator.waitFor("GameThread", "state", Integer.valueOf(3));
		Thread.sleep(300);
		// -4 starts at feature 0, with a message starting RIGHT RAMP and the arrow sprite at 106,
		// 97.
		key(-4);
		assertEquals(0, Emulator.get("FeatureHelp", "index"));
		assertTrue(((String) Emulator.get("MessageDisplay", "message")).startsWith("RIGHT RAMP"));
		assertEquals(106, Emulator.get("PinballScreen", "arrowSprite.x"));
		assertEquals(97, Emulator.get("PinballScreen", "arrowSprite.y"));
		// 49, the digit 1 key, steps back from feature 0 and wraps to the last one, 13.
		key(49);
		assertEquals(13, Emulator.get("FeatureHelp", "index"));
		assertTrue(((String) Emulator.get("MessageDisplay", "message")).startsWith("OUTLANES"));
		// -3 steps back one feature per press: 13 minus 9 presses is 4, the feature that shows the
		// left cauldron.
		for (int i = 0; i < 9; i++) {
			key(-3);
		}
		assertEquals(4, Emulator.get("FeatureHelp", "index"));
		assertTrue((Boolean) Emulator.get("PinballScreen", "leftCauldronSprite.enabled"));
		// 51, the digit 3 key, turns the left cauldron sprite off.
		key(51);
		assertFalse((Boolean) Emulator.get("PinballScreen", "leftCauldronSprite.enabled"));
		// -6 leaves the tutorial for the main menu, state 4.
		key(-6);
		assertEquals(4, Emulator.get("GameThread", "state"));
	}

	@Test
	public void exitSavesSoundAndScoresThatTheNextStartReadsBack() throws Exception {
		// From Options, two steps down reach Sound, and select turns it off.
		choose(3);
		key(-2);
		key(-2);
		key(-5);
		assertEquals("Sound Off", label());
		// One more step down and select, then choose(4) reaches Exit from the main menu.
		key(-2);
		key(-5);
		((int[]) Emulator.get(level, "highScores.scores"))[4] = 777;
		((String[]) Emulator.get(level, "highScores.names"))[4] = "XYZ";
		choose(4);
		// The test waits until the game thread object's thread field is null, then reads what the
		// exit wrote.
		Emulator.waitFor(Emulator.thread, "thread", null);
		// Record 1 is read here as two booleans, both false in this test, then five pairs of score
		// int and name UTF. The fifth pair is the one changed above, and one more read returns -1
		// at the end of the data.
		RecordStore store = RecordStore.openRecordStore("pinball_store", false);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertFalse(record.readBoolean());
		assertFalse(record.readBoolean());
		for (int i = 0; i < 4; i++) {
			record.readInt();
			record.readUTF();
		}
		assertEquals(777, record.readInt());
		assertEquals("XYZ", record.readUTF());
		assertEquals(-1, record.read());
		// Clearing midlet without disposing lets start run a new instance, which must read the
		// record back. It starts in state 4 with the Sound Off label, the sound flag false, and
		// the fifth score and name kept.
		Emulator.midlet = null;
		Emulator.start("file");
		assertEquals(4, Emulator.get("GameThread", "state"));
		assertEquals("Sound Off", Emulator.get(Emulator.thread, "menu.soundItem.label"));
		assertEquals(Boolean.FALSE, Emulator.get("GameThread", "soundOn"));
		assertEquals(777, ((int[]) Emulator.get(Emulator.thread, "level.highScores.scores"))[4]);
		assertEquals("XYZ", ((String[]) Emulator.get(Emulator.thread, "level.highScores.names"))[4]);
	}

	@Test
	public void aRecordThatCannotBeReadShowsMemoryFullAndAKeyGoesOn() throws Exception {
		// The emulator is disposed before the record is rewritten with 3 bytes. Those hold two
		// booleans and then only one byte where readInt needs four, so the read fails.
		org.microemu.app.Common.dispose();
		RecordStore store = RecordStore.openRecordStore("pinball_store", true);
		store.setRecord(1, new byte[] { 1, 0, 0 }, 0, 3);
		store.closeRecordStore();
		Emulator.midlet = null;
		Emulator.start("file");
		// State 9 is the screen shown after the failed read; a paint and a select move on to the
		// main menu, state 4.
		assertEquals(9, Emulator.get("GameThread", "state"));
		Emulator.paint();
		key(-5);
		assertEquals(4, Emulator.get("GameThread", "state"));
	}

	@Test
	public void menuSelectionStopsAtBothEnds() throws Exception {
		Object main = Emulator.get(menu, "mainMenu");
		// After reset the selection is 0, and moveUp at the top keeps it there. Seven moveDown
		// calls over five items stop at index 4.
		Emulator.call(main, "reset");
		Emulator.call(main, "moveUp");
		assertEquals(Byte.valueOf((byte) 0), Emulator.get(main, "selected"));
		for (int i = 0; i < 7; i++) {
			Emulator.call(main, "moveDown");
		}
		assertEquals(Byte.valueOf((byte) 4), Emulator.get(main, "selected"));
		// a hidden item at either end turns the cursor back onto the last visible one
		Vector items = (Vector) Emulator.get(main, "items");
		// From index 4, moveUp goes to 3 and moveDown then stays at 3 rather than landing on the
		// hidden item.
		Emulator.set(items.lastElement(), "visible", Boolean.FALSE);
		Emulator.call(main, "moveUp");
		Emulator.call(main, "moveDown");
		assertEquals(Byte.valueOf((byte) 3), Emulator.get(main, "selected"));
		// With item 0 hidden, reset, then moveDown and moveUp, ends on 1, the first item still
		// visible.
		Emulator.set(items.firstElement(), "visible", Boolean.FALSE);
		Emulator.call(main, "reset");
		Emulator.call(main, "moveDown");
		Emulator.call(main, "moveUp");
		assertEquals(Byte.valueOf((byte) 1), Emulator.get(main, "selected"));
	}

	@Test
	public void pausingAndResumingTheMIDletKeepsTheGameLoopRunning() throws Exception {
		// Calls the lifecycle methods as the platform would on a pause; a later down press still
		// moving the cursor shows the loop kept running.
		Emulator.call(Emulator.midlet, "pauseApp");
		Emulator.call(Emulator.midlet, "startApp");
		Thread.sleep(200);
		key(-2);
		assertEquals("Tutorial", label());
	}
}
