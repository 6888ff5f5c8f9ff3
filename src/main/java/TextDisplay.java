/**
 * The TextDisplay class takes over the job of directly
 * interfacing with the PinballCanvas layers that represent
 * the text
 *
 * It is also responsible for the scrolling of text across
 * the display bar
 */
public final class TextDisplay
{
	/**
	 * All fields are static, so every TextDisplay instance shares one message and one scroll
	 * state, and glyphs go to whichever canvas was passed to the most recent constructor.
	 */
	private static PinballCanvas game;
	private static String message;
	private static final int FIRST_COLUMN = 0;
	private static final int DISPLAY_WIDTH = 13;
	private static int scrollCounter;
	private static final int BLANK_CODE = 2;
	/**
	 * Display column where the message's first character is drawn; it goes negative as the text
	 * slides off the left edge.
	 */
	private static int scrollOffset;
	private static boolean scrolling;
	private static boolean dirty;
	/**
	 * Ticks during which showMessage ignores new messages; tick counts it down.
	 */
	private static int holdTime;
	public static final boolean SHOW_ON = true;
	public static final boolean SHOW_OFF = false;
	private static final int SPACE_CHAR = 32;
	private static final int EXCLAIM_CHAR = 33;
	private static final int COMMA_CHAR = 44;
	private static final int DASH_CHAR = 45;
	private static final int PERIOD_CHAR = 46;
	private static final int QUESTION_CHAR = 63;

	public TextDisplay(PinballCanvas game)
	{
		this.game = game;
		reset();
	}

	public void reset()
	{
		scrolling = false;
		dirty = false;
		holdTime = 0;
		scrollOffset = 1;
		message = "";
		scrollCounter = 2;
	}

	public void showMessage(String msg, boolean scroll, int minimum)
	{
		if (holdTime > 0)
			return;

		holdTime = minimum;
		scrollOffset = 1;
		scrollCounter = 2;
		// The appended space trails the text while scrolling, so it overwrites the glyph the last
		// character leaves behind at each shift.
		message = msg + " ";
		scrolling = scroll;
		dirty = true;

		if (scroll)
		{
		  // Scrolling text is first drawn in place, and the counter of 20 delays the first shift
		  // until the 21st tick.
		  drawMessage(); // Initial load of text before scroll
		  scrollCounter = 20;
		}
	}

	public void clearHold()
	{
		holdTime = 0;
	}

	public void redrawAll()
	{
		for (int pos = 0; pos < DISPLAY_WIDTH; pos ++)
			game.setGlyph(pos, 0, BLANK_CODE);

	}

	public void tick()
	{
		if (holdTime > 0)
			holdTime --;

		if (scrolling)
			scrollMessage();
		else
			drawMessage();
	}

	private void drawMessage()
	{
		if (!dirty)
			return;

		for (int stringPos = 0; stringPos < message.length(); stringPos++)
		{
			if (stringPos >= DISPLAY_WIDTH)
				return;

			drawChar(message.charAt(stringPos),stringPos);
		}

		// Columns past the end of the message are blanked, so a short message does not leave parts
		// of a longer one on screen.
		for (int pos3 = message.length(); pos3 < DISPLAY_WIDTH; pos3++)
		{
		  game.setGlyph(pos3,0, BLANK_CODE);
		}
		dirty = false;
	}

	private void scrollMessage()
	{
		if (!scrolling)
			return;

		// The counter is reset to 2 after each shift, so calls see 2 and 1 and return, and only
		// the third call moves the text.
		if (scrollCounter -- > 0)
			return;

		// For a 6-character message, the offset wraps once it reaches -7, is set to 13 and then
		// decremented to 12, so the first character reappears in the last column.
		if (scrollOffset < -message.length())
		  scrollOffset = DISPLAY_WIDTH;

		scrollCounter = 2;

		scrollOffset--;

		int pos = scrollOffset;

		for (int stringPos = 0; stringPos < message.length(); stringPos++)
		{
			if (pos >= DISPLAY_WIDTH)
			{
				return;
			}

			if (pos >= 0)
			  drawChar(message.charAt(stringPos),pos);

			pos++;
		}

	}

	/**
	 * Letters and digits are turned into glyph codes by fixed offsets, and a few punctuation marks
	 * get fixed codes; anything else is shown blank.
	 */
	public void drawChar(int character,int pos)
	{
		 if ((character >= 'A') && (character <= 'Z' +1))
	  {
			 // Translate alphabetical characters
		 game.setGlyph(pos,0,character - 52);
		 return;
	  }
	  else if ((character >= '0') && (character <= '9'))
	  {
		// Translate numerical characters
		 game.setGlyph(pos,0,character - 45);
		 return;
	  }
		else if (character == (int) ' ')
		{
			// Blank display
			game.setGlyph(pos,0, BLANK_CODE);
		}
		else if (character == EXCLAIM_CHAR)
		{
      game.setGlyph(pos, 0, 42);
      return;
		}
		else if (character == COMMA_CHAR)
    {
      game.setGlyph(pos, 0, 40);
      return;
    }
		else if (character == PERIOD_CHAR)
    {
      game.setGlyph(pos, 0, 39);
      return;
    }
    else if (character == QUESTION_CHAR)
    {
      game.setGlyph(pos, 0, 41);
      return;
    }
		else if (character == DASH_CHAR)
		  game.setGlyph(pos,0, 43);
		else
		{
		  //Blank display
	    game.setGlyph(pos,0, BLANK_CODE);
		}
	}
}
