import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Tracks and displays high scores
public class HighScores
{
	// Holds scores and player names (initials)
	public int [] scores;
	public String [] names;

	// Default scores
	private static final int [] defaultScores = { 50000, 10000, 6000, 4000, 500 };
	private static final String [] defaultNames = { "ACE", "ZAP", "POW", "OOF", "POP" };

	// Enter player initials related variables
	public boolean entering;
	private int currentChar;
	private int currentPos;
	private int pendingScore;
	private int entryLine;
	private int blinkRate;

	// Fonts
	private static final Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private char [] initials;

	// Special characters
	private static final int firstLetter = 'A';
	private static final int lastLetter = 'Z';
	private static final int blankChar = ' ';

	// Highlighted name
	private int different;
	private int changeDirection;

	private TextDisplay display;

	// Constructor - initialise data
	public HighScores(TextDisplay display)
	{
		// Save reference to display
		this.display = display;

		scores = new int [5];
		names = new String [5];

		// Initialise score table with dummy values
		for (int score = 0; score < scores.length; score++)
			{
				scores[score] = defaultScores[score];
				names[score] = defaultNames[score];
			}

		// Buffer for the entered initials
		initials = new char[3];
	}

	// Reset the name entry and listing state
	public void reset()
	{
		entering = false;
		blinkRate = 10;
		entryLine = -2;
		currentChar = firstLetter;
		currentPos = 0;
		initials[0] = blankChar;
		initials[1] = blankChar;
		initials[2] = blankChar;
		different = 0;
		changeDirection = +1;
	}

	// See if the given score is on the list
	// Returns true if it'll be added
	// This also sets the score to be added later on
	public boolean qualifies(int score)
	{
		if (score > scores[scores.length - 1])
			{
				// Keep score for when user enters initials
				pendingScore = score;
				return true;
			}

		return false;
	}

	// Put the given score on the list, in the correct place
	public void insertScore(int score, String name)
	{
		int insertOffset = findInsertIndex(score);

		// Push the scores down
		for (int scoreNum = scores.length - 1; scoreNum > insertOffset; scoreNum--)
			{
				// Move score down one
				scores[scoreNum] = scores[scoreNum - 1];
				names[scoreNum] = names[scoreNum - 1];
			}

		scores[insertOffset] = score;
		names[insertOffset] = name;
	}

	// Find the place to put the score
	public int findInsertIndex(int score)
	{
		for (int scoreNumber = scores.length - 1; scoreNumber > 0; scoreNumber--)
			{
				// Found?
				if ((score > scores[scoreNumber]) && (score <= scores[scoreNumber - 1]))
					return scoreNumber;
			}

		// Score is highest
		return 0;
	}

	/** Get a line of the high score data */
	public String formatEntry(int number)
	{
		// Make sure the number is valid
		if (number >= scores.length)
			return "";

		return ((number + 1) + " " + names[number] + " " + scores[number]);
	}

	/** Get the next line to be displayed */
	public String nextLine(int score)
	{
		if (entryLine == -2)
			{
				// Start the listing
				entryLine = -1;
				return "  GAME OVER";
			}

		if (entryLine == -1)
			{
				// Heading
				entryLine = 0;
				return "  HI SCORES";
			}
		else if (entryLine == scores.length)
			{
				entryLine = -2;
				return "SCORE " + score;
			}

		return formatEntry(entryLine++);
	}

	/** Select next letter */
	public void nextLetter()
	{
		// Select next character
		if (currentChar == blankChar)
			currentChar = firstLetter;
		else if (++currentChar > lastLetter)
			currentChar = blankChar;

		// Display the selected character
		display.drawChar(currentChar, currentPos + 2);
	}

	/** Select previous letter */
	public void previousLetter()
	{
		// Select previous character
		if (currentChar == blankChar)
			currentChar = lastLetter;
		else if (--currentChar < firstLetter)
			currentChar = blankChar;

		// Display the selected character
		display.drawChar(currentChar, currentPos + 2);
	}

	/** Move along to the next character of the name */
	public void nextPosition()
	{
		// Draw the character in the letter that's finished
		display.drawChar(currentChar, currentPos + 2);

		// Store the initial letter for now
		initials[currentPos] = (char)currentChar;

		// Now move on to the next letter
		if (++currentPos == 3)
			currentPos = 0;

		// Select the relevant character
		currentChar = initials[currentPos];

		// Initially set to blank character
		if (currentChar == blankChar)
			currentChar = firstLetter;

		// Draw the selected character
		display.drawChar(currentChar, currentPos + 2);
	}

	// Go to the previous character of the name
	public void previousPosition()
	{
		// Draw the character in the letter that's finished
		display.drawChar(currentChar, currentPos + 2);

		// Store the initial letter for now
		initials[currentPos] = (char)currentChar;

		// Move back a character
		if (--currentPos == -1)
			currentPos = 2;

		// Select the relevant character
		currentChar = initials[currentPos];

		// Initially set to blank character
		if (currentChar == blankChar)
			currentChar = firstLetter;

		// Draw the selected character
		display.drawChar(currentChar, currentPos + 2);
	}

	/** Store the user's name with their new high score */
	public void submitInitials()
	{
		// Draw the character in the letter that's finished
		display.drawChar(currentChar, currentPos + 2);

		// The current letter needs to be added too
		initials[currentPos] = (char)currentChar;

		// Insert the score now we know the name
		insertScore(pendingScore, new String(initials));
	}

	/** Blink the selected character */
	public void blink()
	{
		// Toggle the character into existence / non-existence
		if (--blinkRate < 0)
			{
				// Else show character
				display.drawChar(currentChar, currentPos + 2);

				// Stay visible for quite a while
				if (blinkRate == -6)
					blinkRate = 6;
			}
		else
			{
				// Make it disappear
				display.drawChar(blankChar, currentPos + 2);
			}
	}

	/**
	 * Render the high scores to the canvas
	 * @param gc The graphics context used when drawing
	 */
	public void paint(Graphics gc)
	{
		// Time to show end game credits?
		if (entering)
			{
				paintCredits(gc);
				return;
			}

		int x = 17;
		int y = 15;

		// Highlight one item
		if (--blinkRate < 0)
			{
				// Make next item bigger
				different += changeDirection;

				// Go the other way?
				switch (different)
					{
					case 0:
						changeDirection = -changeDirection;
						blinkRate = 10;
						break;
					case 1:
						blinkRate = 6;
						break;
					case 2:
						blinkRate = 4;
						break;
					case 3:
						blinkRate = 2;
						break;
					case 4:
						changeDirection = -changeDirection;
						blinkRate = 1;
						break;
					}
			}

		// Draw the items
		gc.setColor(0xffffff);

		for (int scoreNumber = 0; scoreNumber < scores.length; scoreNumber++)
			{
				// Main highlighted item
				if (scoreNumber == different)
					{
						// Highlight this one
						gc.setColor(0xffabe3fd);
						gc.setFont(boldFont);
					}
				// Next to selected one
				else if ((scoreNumber == different - 1) || (scoreNumber == different + 1))
					{
						// Make these a lighter shade
						gc.setColor(0xff35bcfb);
						gc.setFont(normalFont);
					}
				else
					{
						// Make these darker
						gc.setColor(0xff006cfe);
						gc.setFont(normalFont);
					}

				gc.drawString(names[scoreNumber], x, y, Graphics.TOP | Graphics.LEFT);
				gc.drawString("" + scores[scoreNumber], x + 35, y, Graphics.TOP | Graphics.LEFT);

				y += 10;
			}
	}

	/**
	 * Render the credits to the canvas
	 * @param gc The graphics context used when drawing
	 */
	public void paintCredits(Graphics gc)
	{
		gc.setColor(0xffffff);
		gc.setFont(boldFont);
		gc.drawString("Programming", PinballCanvas.canvasWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
		gc.drawString("Graphics", PinballCanvas.canvasWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);

		gc.setFont(normalFont);
		gc.drawString("Sam Ridley", PinballCanvas.canvasWidth / 2, 15, Graphics.TOP | Graphics.HCENTER);
		gc.drawString("Lee Foster", PinballCanvas.canvasWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
	}
}
