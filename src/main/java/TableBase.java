import java.io.DataInputStream;

public abstract class TableBase
{
	/** The main gaming environment */
	protected PinballCanvas game;
	/** The ball object */
	protected Ball ball;
	/** The display */
	protected TextDisplay display;
	/** The high scores list */
	public HighScores highScores;

	/** The tracks (straight collidable segments) */
	protected static SegmentSet[] tracks;
	/** The round bumpers */
	protected static RoundBumper[] targets;
	/** The flippers and other moving bumpers */
	protected static Flipper[] bumpers;
	/** The "lights" */
	protected Shooter[] lights;
	/** Passed on to segments and flippers, used to determine physics of ball */
	protected int gravity;

	/** Number of players */
	public int playerCount = 1;
	/** The current player number (0 for 1st player) */
	protected int currentPlayer;
	/** Number of the ball (1 for 1st ball) */
	protected int ballNumber;
	/** How many balls each player gets */
	protected int ballsPerGame = 3;
	/** Extra balls won, per player */
	protected int [] extraBalls;

	/** When set, the unmirrored bumpers advance */
	protected boolean leftFlipperPressed;
	/** When set, the mirrored bumpers advance */
	protected boolean rightFlipperPressed;
	/** Set to true when the game is over */
	protected boolean gameOver;
	/** Set to true once the ball has been saved */
	protected boolean ballSaved;

	/** The scores for each player */
	protected int [] playerScores;

	/** The bonus score for this ball */
	protected int bonusScore;
	/** The multiplier for the bonus */
	protected int multiplier;
	/** The step of the bonus count */
	protected int bonusCountdown;
	/** Set to true while the bonus is counted after a drain */
	protected boolean bonusActive;

	/** Delay counter, reset to 500 with the table */
	protected int timer;
	/** Countdown to the next message */
	protected int messageTimer;

	/**
	 * Constructor - initialise variables
	 * @param canvas A reference to the game object
	 */
	public TableBase(PinballCanvas canvas)
	{
		game = canvas;

		display = new TextDisplay(game);

		highScores = new HighScores(display);

		extraBalls = new int [4];
		playerScores = new int[4];

		// Run the garbage collector
		System.gc();
	}

	/**
	 * Reset game data to initial values (for first player)
	 * @param nameEntry Not used here
	 */
	protected void resetGame(boolean nameEntry)
	{
		currentPlayer = 0;

		for (int count = 0; count < extraBalls.length; count++)
			{
				extraBalls[count] = 0;
				playerScores[count] = 0;
			}

		ballNumber = 1;
		messageTimer = 0;

		highScores.reset();
	}

	/**
	 * Reset table data to initial values
	 * @param nameEntry When false, the ball save is cleared too
	 */
	protected void resetTable(boolean nameEntry)
	{
		gameOver = false;

		if (!nameEntry)
			ballSaved = false;

		timer = 500;

		// Turn off lights
		for (int count = 0; lights != null && count < lights.length; count++)
			lights[count].reset();

		// Reset targets
		for (int count = 0; targets != null && count < targets.length; count++)
			targets[count].reset();

		// Reset flippers, pumps and other bumpers
		for (int count = 0; count < bumpers.length; count++)
			bumpers[count].reset();

		rightFlipperPressed = false;
		leftFlipperPressed = false;
		bonusActive = false;

		// Reset bonus for this ball
		bonusCountdown = 0;
		multiplier = 1;
		bonusScore = 0;
	}

	/**
	 * Pass a layer load request on to the game
	 * @param uri First string passed to the game
	 * @param filename Second string passed to the game
	 * @param screenX X coord
	 * @param screenY Y coord
	 */
	protected void showMessage(String uri, String filename, int screenX, int screenY)
	{
		game.loadLayer(uri, filename, screenX, screenY);
	}

	/**
	 * Load the tracks data from file
	 * @param filename The filename of the file
	 */
	protected void loadTracks(String filename)
	{
		try
			{
				// Open a stream to the file
				DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(filename));

				int segmentCount = inputStream.readInt();

				if (segmentCount == 0)
					return;

				tracks = new SegmentSet[segmentCount];

				// Read in each individual line
				for (int count = 0; count < segmentCount; count++)
					{
						int pointCount = inputStream.readInt();

						tracks[count] = new SegmentSet(pointCount - 1);

						int startX = 0;
						int startY = 0;
						int endX = 0;
						int endY = 0;

						// Add collidable segments
						for (int ptr = 0; ptr < pointCount; ptr++)
							{
								// The first point only gives the start position
								if (ptr == 0)
									{
										startX = inputStream.readInt();
										startY = inputStream.readInt();

										inputStream.readInt();
										inputStream.readBoolean();
									}
								else
									{
										// Later segments start where the previous one ended
										if (ptr != 1)
											{
												startX = endX;
												startY = endY;
											}

										endX = inputStream.readInt();
										endY = inputStream.readInt();
										int degOffset = inputStream.readInt();
										boolean backwards = inputStream.readBoolean();

										if (!backwards)
											tracks[count].add(new Segment(startX, startY, endX, endY, gravity, degOffset));
										else
											tracks[count].add(new Segment(endX, endY, startX, startY, gravity, degOffset));
									}
							}
					}

				inputStream.close();
			}
		catch (Exception e)
			{
			}
	}

	/**
	 * Load a list of lights from file
	 * @param filename Full filename of the file
	 */
	protected void loadLights(String filename)
	{
		try
			{
				// Open a stream to the file
				DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(filename));

				// Read in the number of lights
				int lightCount = inputStream.readInt();

				if (lightCount == 0)
					{
						lights = null;
						return;
					}

				// Reset the lights array
				lights = new Shooter[lightCount];

				// Read in each individual light
				for (int count = 0; count < lightCount; count++)
					{
						int offsetX = inputStream.readInt();
						int offsetY = inputStream.readInt();

						lights[count] = new Shooter(offsetX, offsetY);
					}

				inputStream.close();
			}
		catch (Exception e)
			{
			}
	}

	// Load a list of circular targets from file
	protected void loadTargets(String filename)
	{
		try
			{
				// Open a stream to the file
				DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(filename));

				// Read in the number of targets
				int targetCount = inputStream.readInt();

				if (targetCount == 0)
					{
						targets = null;
						return;
					}

				// Reset the targets array
				targets = new RoundBumper[targetCount];

				// Read in each individual target
				for (int count = 0; count < targetCount; count++)
					{
						int centerX = inputStream.readInt();
						int centerY = inputStream.readInt();
						int radius = inputStream.readInt();

						targets[count] = new RoundBumper(centerX, centerY, radius);
					}

				inputStream.close();
			}
		catch (Exception e)
			{
			}
	}

	/**
	 * Load a basic list of bumpers/flippers from a file
	 * @param filename The filename of the file containing the data
	 */
	protected void loadBumpers(String filename)
	{
		try
			{
				// Open a stream to the file
				DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(filename));

				// Read in the number of flippers
				int bumperCount = inputStream.readInt();

				if (bumperCount == 0)
					return;

				// Reset the bumpers array
				bumpers = new Flipper[bumperCount];

				// Read in each individual flipper
				for (int count = 0; count < bumperCount; count++)
					{
						int offsetX = inputStream.readInt();
						int offsetY = inputStream.readInt();

						boolean mirrored = inputStream.readBoolean();

						bumpers[count] = new Flipper(ball, offsetX, offsetY, mirrored, gravity);
					}

				inputStream.close();
			}
		catch (Exception e)
			{
			}
	}

	/**
	 * Check each track for a collision with the ball's next step
	 * @param nextStep The next position of the ball
	 */
	protected void checkTracks(Segment nextStep)
	{
		// Check for collisions with each track, and stop if any
		// have been been found
		for (int count = tracks.length; --count >= 0; )
			if (tracks[count].findCollision(nextStep, ball))
				return;
	}

	/**
	 * Checks all flipper bumpers to find if the ball has touched
	 * @param nextStep The next position of the ball
	 */
	protected void checkBumpers(Segment nextStep)
	{
		for (int count = bumpers.length; --count >= 0; )
			{
				// Show the flipper's current stage
				PinballCanvas.flippers[count].setFrame(bumpers[count].stage);

				// Try and advance or retreat the flipper
				if (!bumpers[count].mirrored)
					{
						if (leftFlipperPressed)
							bumpers[count].advanceAndHit(nextStep);
						else
							bumpers[count].retreatOrHit(nextStep);
					}
				else
					{
						if (rightFlipperPressed)
							bumpers[count].advanceAndHit(nextStep);
						else
							bumpers[count].retreatOrHit(nextStep);
					}
			}
	}

	// Update the items on the table
	protected abstract void updateTable();

	/** Find the next player to play */
	protected int findNextPlayer()
	{
		// Check if there's any more players on it this go
		for (int tmpPlayer = currentPlayer + 1; tmpPlayer < playerCount; tmpPlayer++)
			{
				// Getting another ball?
				if (ballNumber > ballsPerGame + extraBalls[tmpPlayer])
					continue;

				// Next player
				return tmpPlayer;
			}

		// Start again from the first player, up to and
		// including the current one
		for (int tmpPlayer = 0; tmpPlayer <= currentPlayer; tmpPlayer++)
			{
				// Getting another ball?
				if (ballNumber > ballsPerGame + extraBalls[tmpPlayer])
					continue;

				// Next player
				return tmpPlayer;
			}

		return -1;
	}

	/** Find the player with the highest score */
	protected int findLeadingPlayer()
	{
		// No score to beat
		int leadingScore = 0;
		int playerIndex = 0;

		for (int tmpPlayer = 0; tmpPlayer < playerCount; tmpPlayer++)
			{
				// Leading player?
				if (playerScores[tmpPlayer] > leadingScore)
					{
						leadingScore = playerScores[tmpPlayer];
						playerIndex = tmpPlayer;
					}
			}

		// Return the index to the score
		return playerIndex;
	}
}
