/*
 * Plays the table tick by tick. The MIDlet is started once with the memory store and its loop
 * stopped, and each test begins from newGame. That forces the main menu, sets one player and three
 * balls, holds select for one tick and runs 26 ticks into play. The helpers read ball fields,
 * place, park, drain or launch the ball, and read the message row, so a test can set up one table
 * feature at a time and check the score, message and table fields. The level and emulator are
 * shared by all tests, so setup and some tests reset what they change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The table from New Game to game over, run tick by tick: the MIDlet is started in the emulator,
 * its loop is stopped, and the test runs the loop's input, update and paint itself.
 */
public class TableTest {

	/**
	 * Read once for the class and shared by every test, so values a test sets stay for the next
	 * unless something resets them.
	 */
	static Object level;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		Emulator.start("memory");
		Emulator.stopLoop();
		level = Emulator.get(Emulator.thread, "level");
	}

	/** New Game from the main menu, through the select key, then the reveal. */
	@Before
	public void newGame() throws Exception {
		// State 4 and delay 0 put the game on the main menu and ready for a key, whatever the
		// previous test left.
		Emulator.set("GameThread", "state", Integer.valueOf(4));
		Emulator.set("GameThread", "delay", Integer.valueOf(0));
		Object menu = Emulator.get(Emulator.thread, "menu");
		Emulator.call(menu, "showMainMenu");
		Emulator.call(Emulator.get(menu, "mainMenu"), "reset");
		// Releases any banner hold left by a previous test, so the new game's messages show.
		Emulator.call(Emulator.get(level, "banner"), "clearHold");
		Emulator.set(level, "playerCount", Integer.valueOf(1));
		Emulator.set(level, "ballsPerGame", Integer.valueOf(3));
		// Select held for one tick starts New Game in state 6. Then 26 ticks of reveal reach play,
		// state 2.
		Emulator.keyDown(-5);
		Emulator.ticks(1);
		Emulator.keyUp();
		assertEquals(6, state());
		Emulator.ticks(26);
		assertEquals(2, state());
	}

	static int state() throws Exception {
		return ((Integer) Emulator.get("GameThread", "state")).intValue();
	}

	static int ballX() throws Exception {
		// Positions are 8.8 fixed point, so a stored 25600 >> 8 gives pixel 100.
		return ((Integer) Emulator.get("Ball", "posX")).intValue() >> 8;
	}

	static int ballY() throws Exception {
		return ((Integer) Emulator.get("Ball", "posY")).intValue() >> 8;
	}

	static int velY() throws Exception {
		return ((Integer) Emulator.get("Ball", "velY")).intValue();
	}

	static int score() throws Exception {
		return ((int[]) Emulator.get(level, "scores"))[0];
	}

	static String message() throws Exception {
		return ((String) Emulator.get("MessageDisplay", "message")).trim();
	}

	/** The message row as the font tiles show it: digits, capitals and blanks. */
	static String row() throws Exception {
		byte[] tiles = (byte[]) Emulator.get("GameCanvas", "blankTileData");
		String row = "";
		for (int i = 0; i < 13; i++) {
			// Tile values map to characters: 13 and up are capitals from A, 3 to 12 are digits
			// from 0, and lower values are blanks. For example, tile 16 gives D and tile 5 gives
			// 2.
			row += tiles[i] >= 13 ? (char) ('A' + tiles[i] - 13) : tiles[i] >= 3 ? (char) ('0' + tiles[i] - 3) : ' ';
		}
		return row;
	}

	/** Holds the plunger, lets go and runs until the ball is on the table. */
	static void launch() throws Exception {
		Emulator.keyDown(53);
		// 24 ticks of held 5 draw the plunger. After release, up to 300 ticks run while the
		// launcher is still active.
		Emulator.ticks(24);
		Emulator.keyUp();
		for (int i = 0; i < 300 && Boolean.TRUE.equals(Emulator.get("BallLauncher", "active")); i++) {
			Emulator.ticks(1);
		}
	}

	/** Puts the ball in free play at a table point with a speed in 8.8 fixed point. */
	static void ballAt(int x, int y, int velX, int velY) throws Exception {
		// With the launcher off and moved and stopped cleared, the ball is free to move. The draw
		// position is set to match the new position.
		Emulator.set("BallLauncher", "active", Boolean.FALSE);
		Emulator.set("Ball", "posX", Integer.valueOf(x << 8));
		Emulator.set("Ball", "posY", Integer.valueOf(y << 8));
		Emulator.set("Ball", "drawX", Integer.valueOf(x << 8));
		Emulator.set("Ball", "drawY", Integer.valueOf(y << 8));
		Emulator.set("Ball", "velX", Integer.valueOf(velX));
		Emulator.set("Ball", "velY", Integer.valueOf(velY));
		Emulator.set("Ball", "moved", Boolean.FALSE);
		Emulator.set("Ball", "stopped", Boolean.FALSE);
	}

	/** Holds the ball still, away from everything, while the table runs on. */
	static void park() throws Exception {
		ballAt(50, 30, 0, 0);
		Emulator.set("Ball", "stopped", Boolean.TRUE);
	}

	/** Ticks until the message row shows text starting with the prefix, at most the count. */
	static boolean ticksUntil(String prefix, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			Emulator.ticks(1);
			// The message is checked after every tick, so a message shown only briefly is still
			// caught.
			if (message().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Sends the ball up through an orbit's entry until its ride ends with the message: the ride can end early by the clock. */
	static void orbit(int x, int y, String prefix) throws Exception {
		// Up to 10 tries, each a fresh upward shot at -500 watched for up to 40 ticks.
		for (int i = 0; i < 10 && !message().startsWith(prefix); i++) {
			ballAt(x, y, 0, -500);
			ticksUntil(prefix, 40);
		}
	}

	static void drain() throws Exception {
		// A ball at y 199 falling at 800 is given one tick, after which the tests read the drain's
		// message.
		ballAt(50, 199, 0, 800);
		Emulator.ticks(1);
	}

	@Test
	public void newGameWaitsOnThePlungerAndLaunchesUpTheLane() throws Exception {
		// After the reveal the ball waits in the plunger lane at 100, 188 while the message
		// scrolls.
		assertTrue((Boolean) Emulator.get("BallLauncher", "active"));
		assertEquals(100, ballX());
		assertEquals(188, ballY());
		assertTrue((Boolean) Emulator.get("MessageDisplay", "scrolling"));
		// Holding 5 bounces the ball in the lane without moving it sideways.
		Emulator.keyDown(53);
		Emulator.ticks(24);
		assertTrue(((Integer) Emulator.get("BallLauncher", "bounces")).intValue() > 0);
		assertEquals(100, ballX());
		Emulator.keyUp();
		// launch's own hold and release send the ball above y 64 and show the player and ball
		// number.
		launch();
		assertFalse((Boolean) Emulator.get("BallLauncher", "active"));
		assertTrue(ballY() < 64);
		assertEquals("PL.1 BALL 1", message());
	}

	@Test
	public void flippersWallsAndBumpersPlayTheBallAndTheViewFollowsIt() throws Exception {
		launch();
		// the left flipper, held, flicks a ball dropping onto it
		ballAt(37, 172, 0, 300);
		// 49, the digit 1 key, raises the left flipper for 3 ticks, and the ball leaves faster
		// upward than -1500.
		Emulator.keyDown(49);
		Emulator.ticks(3);
		Emulator.keyUp();
		assertTrue(velY() < -1500);
		// a bumper throws the ball back and scores
		ballAt(66, 30, 0, 400);
		Emulator.ticks(3);
		// One bumper hit gives 100 points and 34 jets left.
		assertEquals(100, score());
		assertEquals("34 JETS LEFT", message());
		assertTrue(velY() < 0);
		// The scroll offset with the ball high up is kept, to show it grows once the ball is
		// placed lower.
		int high = ((Integer) Emulator.get("GameCanvas", "scrollOffset")).intValue();
		// the left wall turns a ball running into it
		ballAt(3, 120, -600, 0);
		Emulator.ticks(2);
		assertTrue(((Integer) Emulator.get("Ball", "velX")).intValue() > 0);
		assertTrue(((Integer) Emulator.get("GameCanvas", "scrollOffset")).intValue() > high);
	}

	@Test
	public void superJetsCountDownThenScore2000AHit() throws Exception {
		launch();
		// With one jet left, the next bumper hit shows SUPER JETS!, after which a hit at 58, 56
		// adds 2000.
		Emulator.set("PinballScreen", "jetsLeft", Integer.valueOf(1));
		ballAt(66, 30, 0, 400);
		assertTrue(ticksUntil("SUPER JETS!", 3));
		int before = score();
		ballAt(58, 56, 0, 400);
		Emulator.ticks(3);
		assertEquals(before + 2000, score());
	}

	@Test
	public void dropTargetsLightTheCauldronsAndTheirHitsGiveABonusBall() throws Exception {
		launch();
		// The ball dropped at 14, 124 must bring the cauldron message and light the left cauldron.
		ballAt(14, 124, 0, 300);
		assertTrue(ticksUntil("SHOOT THE CAULDRONS!", 12));
		assertTrue((Boolean) Emulator.get("PinballScreen", "leftCauldron.lit"));
		// Clearing the hold lets the bonus ball message replace the one still held.
		Emulator.call(Emulator.get(level, "banner"), "clearHold");
		for (int i = 0; i < 20 && ((int[]) Emulator.get(level, "extraBalls"))[0] == 0; i++) {
			// Shots alternate between x 33 and x 62 for up to 20 tries, until player 1's extra
			// ball count leaves 0.
			ballAt(i % 2 == 0 ? 33 : 62, 114, 0, 400);
			Emulator.ticks(3);
		}
		assertEquals(1, ((int[]) Emulator.get(level, "extraBalls"))[0]);
		assertEquals("BONUS BALL!", message());
	}

	@Test
	public void theSinkholeStartsTheModeSelectorAndTheSpinnerAwards() throws Exception {
		launch();
		// Dropping at 20, 57 starts the mode selector. The ball is then parked, and the award
		// value, 1 to 4, picks which message must follow.
		ballAt(20, 57, 0, 200);
		assertTrue(ticksUntil("MODE SELECTOR ACTIVATED", 80));
		park();
		String[] awards = { "SPELL PLUS", "BONUS MULTIPLIER X2", "ORBITS WORTH 2000 POINTS", "SUPER JETS!" };
		int award = ((Integer) Emulator.get("PinballScreen", "randomiser.award")).intValue();
		assertTrue(ticksUntil(awards[award - 1], 120));
	}

	@Test
	public void aBallEjectedFromTheSinkholeComesDownToTheFlippers() throws Exception {
		launch();
		// Four eject speeds in 8.8 units. Each must bring the ball below y 170 within 300 ticks,
		// and the failure message names the pair.
		int[][] speeds = { { 600, 200 }, { 400, 100 }, { 800, 400 }, { 1000, 600 } };
		for (int[] speed : speeds) {
			ballAt(20, 60, speed[0], speed[1]);
			for (int i = 0; i < 300 && ballY() <= 170; i++) {
				Emulator.ticks(1);
			}
			assertTrue(speed[0] + ", " + speed[1], ballY() > 170);
		}
	}

	@Test
	public void orbitsSpellLettersLightOrbitLampsAndMutateTheBall() throws Exception {
		launch();
		orbit(8, 86, "SPELL PLUS 1");
		assertEquals("SPELL PLUS 1", message());
		orbit(84, 83, "RIGHT ORBIT 1");
		assertEquals("RIGHT ORBIT 1", message());
		// At spell level 5 the next left orbit mutates the ball. The message and score use the
		// sprite frame times 1000, so frame 3 gives 3000 points; the score check uses at least,
		// since other points may come during the ride.
		Emulator.set("PinballScreen", "spellLevel", Integer.valueOf(5));
		int before = score();
		orbit(8, 86, "BALL MUTATION");
		int frame = ((Integer) Emulator.get("PinballScreen", "ballSprite.frame")).intValue();
		assertEquals("BALL MUTATION " + frame * 1000 + " POINTS", message());
		assertTrue(score() >= before + frame * 1000);
	}

	@Test
	public void theRampsFourthRunKillsTheGhoulAndRelightsTheKickback() throws Exception {
		launch();
		String[] runs = { "GHOUL ATTACK", "GHOUL SLAY", "GHOUL DEATH", "YOU HAVE KILLED THE GHOUL!" };
		// The kickback is turned off first, so relighting it can only come from the fourth run.
		Emulator.set("PinballScreen", "kickbackLit", Boolean.FALSE);
		for (int run = 0; run < 4; run++) {
			Emulator.call(Emulator.get(level, "banner"), "clearHold");
			ballAt(76, 63, 0, -500);
			assertTrue(runs[run], ticksUntil(runs[run], 3));
			// For the first three runs the loop waits out the ramp ride before the next shot; the
			// fourth run is checked at once.
			for (int i = 0; i < 200 && Boolean.TRUE.equals(Emulator.get("RampTrack", "active")) && run < 3; i++) {
				Emulator.ticks(1);
			}
		}
		// The four runs score 100 + 500 + 1000 + 5000 = 6600.
		assertEquals(100 + 500 + 1000 + 5000, score());
		assertTrue((Boolean) Emulator.get("PinballScreen", "kickbackLit"));
	}

	@Test
	public void theOpenTrapDoorGivesAWhackBonus() throws Exception {
		launch();
		park();
		// With the timer set to 1, 16 ticks leave the trap door open for the ball dropped at 55,
		// 91.
		Emulator.set("PinballScreen", "trapDoorTimer", Integer.valueOf(1));
		Emulator.ticks(16);
		assertTrue((Boolean) Emulator.get("PinballScreen", "trapDoorOpen"));
		ballAt(55, 91, 0, 300);
		assertTrue(ticksUntil("WHACK BONUS", 3));
		assertEquals(100, Emulator.get(level, "bonusScore"));
	}

	@Test
	public void bothTopLanesRaiseTheMultiplierAndAFlipperMovesTheLitLane() throws Exception {
		launch();
		// The ball passes a top lane at 34, 45 and is then parked. A flipper press with laneDelay
		// 0 moves the lit lane, seen as tiles 55 and 25 at (4, 6) and (5, 6).
		ballAt(34, 45, 0, 300);
		Emulator.ticks(2);
		park();
		Emulator.keyDown(49);
		Emulator.set("PinballScreen", "laneDelay", Integer.valueOf(0));
		Emulator.ticks(1);
		Emulator.keyUp();
		Emulator.ticks(1);
		Object canvas = Emulator.get("GameThread", "canvas");
		assertEquals(55, Emulator.call(canvas, "getTile", Integer.valueOf(4), Integer.valueOf(6)));
		assertEquals(25, Emulator.call(canvas, "getTile", Integer.valueOf(5), Integer.valueOf(6)));
		Emulator.set("PinballScreen", "laneDelay", Integer.valueOf(0));
		// Passing the lane again shows BONUS X 2 and sets the multiplier to 2.
		ballAt(34, 45, 0, 300);
		assertTrue(ticksUntil("BONUS X 2", 30));
		assertEquals(2, Emulator.get(level, "multiplier"));
	}

	@Test
	public void theKickbackSendsAnOutlaneBallBackOnceAndTheLitEjectZoneAddsBonus() throws Exception {
		launch();
		// The kickback sends a ball falling at 4, 159 back upward and is unlit afterwards.
		ballAt(4, 159, 0, 400);
		Emulator.ticks(1);
		assertTrue(velY() < 0);
		assertFalse((Boolean) Emulator.get("PinballScreen", "kickbackLit"));
		// a flipper moves the outlane lamp to the left, then the eject zone counts
		Emulator.set("PinballScreen", "laneDelay", Integer.valueOf(0));
		ballAt(50, 120, 0, 0);
		// 51, the digit 3 key, works the flipper. The drop at 4, 164 then adds a bonus of 1000.
		Emulator.keyDown(51);
		Emulator.ticks(1);
		Emulator.keyUp();
		ballAt(4, 164, 0, 400);
		Emulator.ticks(2);
		assertEquals(1000, Emulator.get(level, "bonusScore"));
	}

	/** A key as a person presses it: down for a tick, then the wait the game sets after a key. */
	static void key(int code) throws Exception {
		Emulator.keyDown(code);
		Emulator.ticks(1);
		Emulator.keyUp();
		// 12 ticks in all for each press.
		Emulator.ticks(11);
	}

	@Test
	public void aDrainIsSavedOnceThenTheBonusIsCountedAndTheNextBallStarts() throws Exception {
		launch();
		// The first drain is saved: the message says so and the launcher is active again.
		drain();
		assertEquals("BALL SAVED", message());
		assertTrue((Boolean) Emulator.get("BallLauncher", "active"));
		launch();
		// Bonus 1500 at multiplier 2 counts up as X 1 1500 then X 2 3000, and the score gains 3000
		// before ball 2 starts.
		Emulator.set(level, "bonusScore", Integer.valueOf(1500));
		Emulator.set(level, "multiplier", Integer.valueOf(2));
		int before = score();
		drain();
		assertTrue(ticksUntil("BONUS  BONUS", 30));
		assertTrue(ticksUntil("X 1 1500", 30));
		assertTrue(ticksUntil("X 2 3000", 30));
		assertTrue(ticksUntil("SCORE " + (before + 3000), 30));
		assertEquals(2, Emulator.get(level, "ballNumber"));
		assertTrue((Boolean) Emulator.get("BallLauncher", "active"));
	}

	@Test
	public void gameOverAsksForInitialsAndTheEntryLandsAtItsRank() throws Exception {
		// One ball, a score of 7000 and ballSaved set, so this drain ends the game instead of
		// being saved.
		Emulator.set(level, "ballsPerGame", Integer.valueOf(1));
		launch();
		((int[]) Emulator.get(level, "scores"))[0] = 7000;
		Emulator.set(level, "ballSaved", Boolean.TRUE);
		drain();
		for (int i = 0; i < 200 && state() == 2; i++) {
			Emulator.ticks(1);
		}
		// The game leaves play for state 10, then state 8 for initials. The row shows rank 3 at
		// column 0 and 7000 in columns 6 to 9.
		assertEquals(10, state());
		for (int i = 0; i < 200 && state() == 10; i++) {
			Emulator.ticks(1);
		}
		assertEquals(8, state());
		assertEquals("3", row().substring(0, 1));
		assertEquals("7000", row().substring(6, 10));
		// These three keys enter the name BA and -6 confirms it, returning to state 10.
		key(-1);
		key(-4);
		key(-6);
		assertEquals(10, state());
		Emulator.ticks(1);
		assertTrue((Boolean) Emulator.get("PinballScreen", "gameOverSprite.enabled"));
		Object table = Emulator.get(level, "highScores");
		// 7000 takes index 2 and the 6000 that was there moves down to index 3.
		assertEquals(7000, ((int[]) Emulator.get(table, "scores"))[2]);
		assertEquals("BA ", ((String[]) Emulator.get(table, "names"))[2]);
		assertEquals(6000, ((int[]) Emulator.get(table, "scores"))[3]);
		// The game-over screen comes round to the top entry, and select starts a new game in play
		// with the score reset to 0.
		assertTrue(ticksUntil("1 ACE 50000", 200));
		key(53);
		assertEquals(2, state());
		assertEquals(0, score());
		assertTrue((Boolean) Emulator.get("BallLauncher", "active"));
	}

	@Test
	public void slopedWallsBounceOffTheirFaceAndSlingshotsKick() throws Exception {
		launch();
		// the left inlane guide slopes down to the right: a falling ball leaves up and right
		ballAt(22, 164, 0, 400);
		Emulator.ticks(3);
		assertTrue(((Integer) Emulator.get("Ball", "velX")).intValue() > 0);
		assertTrue(velY() < 0);
		// the left slingshot's face kicks the ball up and out
		ballAt(28, 146, -300, 200);
		Emulator.ticks(3);
		assertTrue(((Integer) Emulator.get("Ball", "velX")).intValue() > 0);
		assertTrue(velY() < -500);
	}

	@Test
	public void aMoveAcrossTwoWallsOfAGroupStopsAtTheNearerOne() throws Exception {
		// Two vertical walls stand at x 20 and x 30. A move from 10, 50 to 40, 60 crosses both,
		// and collide leaves the ball at 20, the nearer wall.
		Class segment = Emulator.type("Segment");
		java.lang.reflect.Constructor line = segment.getConstructor(int.class, int.class, int.class, int.class, int.class);
		Object group = Emulator.type("SegmentGroup").getConstructor(int.class).newInstance(Integer.valueOf(2));
		Emulator.call(group, "add", line.newInstance(20, 0, 20, 100, 1));
		Emulator.call(group, "add", line.newInstance(30, 0, 30, 100, 1));
		ballAt(10, 50, 0, 0);
		assertTrue((Boolean) Emulator.call(group, "collide", line.newInstance(10, 50, 40, 60, 1), Emulator.get(level, "ball")));
		assertEquals(20, ballX());
	}

	@Test
	public void aRaisedFlipperCatchesABallAtItsPivotUntilLetGo() throws Exception {
		launch();
		// A stopped ball is kept out of the way while the left flipper rises for 8 ticks. A ball
		// then dropped at 32, 172 is held stopped until the key is let go.
		ballAt(50, 150, 0, 0);
		Emulator.set("Ball", "stopped", Boolean.TRUE);
		Emulator.keyDown(49);
		Emulator.ticks(8);
		ballAt(32, 172, 0, 200);
		Emulator.ticks(4);
		assertTrue((Boolean) Emulator.get("Ball", "stopped"));
		Emulator.keyUp();
		Emulator.ticks(1);
		assertFalse((Boolean) Emulator.get("Ball", "stopped"));
	}

	@Test
	public void playersTakeTurnsAndTheBestScoreWins() throws Exception {
		// Two players with one ball each. Player 1's drain passes the turn to index 1 on ball 1,
		// and after player 2's drain the higher score, 900, is named winner in state 10.
		Emulator.set(level, "playerCount", Integer.valueOf(2));
		Emulator.set(level, "ballsPerGame", Integer.valueOf(1));
		launch();
		((int[]) Emulator.get(level, "scores"))[0] = 300;
		Emulator.set(level, "ballSaved", Boolean.TRUE);
		drain();
		for (int i = 0; i < 100 && Emulator.get(level, "currentPlayer").equals(Integer.valueOf(0)); i++) {
			Emulator.ticks(1);
		}
		assertEquals(1, Emulator.get(level, "currentPlayer"));
		assertEquals(1, Emulator.get(level, "ballNumber"));
		launch();
		((int[]) Emulator.get(level, "scores"))[1] = 900;
		Emulator.set(level, "ballSaved", Boolean.TRUE);
		drain();
		assertTrue(ticksUntil("PLAYER 2 IS THE WINNER. SCORE 900", 100));
		assertEquals(10, state());
	}

	@Test
	public void aHighScoreRanksBelowHigherAndEqualScoresAndPushesTheLastOut() throws Exception {
		Object table = Emulator.get(level, "highScores");
		// After reset the expected scores are 50000, 10000, 6000, 4000 and 500. 500 is not a high
		// score but 501 is, and a score ties below an equal one, so 10000 and 8000 both get rank
		// 2.
		Emulator.call(table, "reset");
		assertFalse((Boolean) Emulator.call(table, "isHiScore", Integer.valueOf(500)));
		assertTrue((Boolean) Emulator.call(table, "isHiScore", Integer.valueOf(501)));
		assertEquals(2, Emulator.call(table, "findRank", Integer.valueOf(8000)));
		assertEquals(2, Emulator.call(table, "findRank", Integer.valueOf(10000)));
		assertEquals(0, Emulator.call(table, "findRank", Integer.valueOf(90000)));
		int[] scores = (int[]) Emulator.get(table, "scores");
		String[] names = (String[]) Emulator.get(table, "names");
		// Copies are kept so the shared table can be restored after insert.
		int[] kept = (int[]) scores.clone();
		String[] keptNames = (String[]) names.clone();
		// Inserting 90000 puts it first and pushes the last score, 500, out.
		Emulator.call(table, "insert", Integer.valueOf(90000), "NEW");
		assertEquals("[90000, 50000, 10000, 6000, 4000]", java.util.Arrays.toString(scores));
		assertEquals("NEW", names[0]);
		System.arraycopy(kept, 0, scores, 0, 5);
		System.arraycopy(keptNames, 0, names, 0, 5);
	}
}
