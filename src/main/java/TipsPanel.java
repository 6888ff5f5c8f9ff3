public final class TipsPanel
{
  public static int currentTip;
  private static int lastTip;
  private TextDisplay game; // The text display
  private static final short[] tipIcons =
      {76, 65, 4, 169, 69, 56, 9, 147, 34, 138, 10, 99, 47, 147, 77, 89, 88,
      65, 25, 69, 48, 135, 46, 56, 56, 107, 4, 177};
  // Panel tips text
  private static final String[] tips =
      {"RIGHT RAMP - BONUS POINTS. 4TH RUN KILLS GHOUL AND RE-LIGHTS KICKBACK.", "KICKBACK - WHEN ACTIVATED RETURNS BALL TO PLAY FROM OUTLANE.", "SUPER JETS - SHOOT JET BUMPERS NUMBER OF TIMES SHOWN TO INITIATE FEATURE.", "CAULDRON SHOOT OUT - HIT 3 DROP TARGETS TO INITIATE FEATURE.", "CAULDRON - SHOOT EACH CAULDRON 5 TIMES WITHIN TIME LIMIT FOR EXTRA BALL.",
       "LEFT ORBIT - SPOTS A SPELL LETTER.", "SPELL LETTER - WHEN ALL LETTERS LIT, BALL MUTATES FOR A BONUS.", "RIGHT ORBIT - SPOTS AN ORBIT LIGHT.", "ORBIT LIGHT - BONUS WHEN ALL LIT.", "SINKHOLE - ACTIVATES FEATURE RANDOMISER.",
       "FEATURE RANDOMISER - ACTIVATES RANDOM BONUS FEATURES.", "ROLLOVER LANES - COMPLETE THE TOP TWO ROLLOVER LANES TO ADD 1X TO THE BONUS MULTIPLIER. TOGGLE SELECTED LANE WITH FLIPPER.", "TRAPDOOR - WHEN OPEN, HIT MONSTER FOR BONUS.", "OUTLANES - FLIPPERS TOGGLE SELECTED LANE."};

  public TipsPanel(TextDisplay game)
  {
    this.game = game;
    lastTip = tips.length - 1;
  }


  public void start()
  {
    game.clearHold();
    game.redrawAll();
    game.showMessage("USE 1 AND 3 TO CYCLE TABLE FEATURES.", true, 0);
    currentTip = lastTip + 1; // Past the last tip, so the next one wraps to the first
  }

  // Move to the next tip and return its packed position
  public int nextTipIcon()
  {
    if (currentTip < lastTip)
      currentTip++;
    else
      currentTip = 0; // Loop back to start of list

    int tipPos = currentTip << 1;
    return tipIcons[tipPos] + (tipIcons[tipPos + 1] << 16);
  }

  // Move to the previous tip and return its packed position
  public int previousTipIcon()
  {
    if (currentTip <= 0)
      currentTip = lastTip; // Loop back to end of list
    else
      currentTip--;

    int tipPos = currentTip << 1;
    return tipIcons[tipPos] + (tipIcons[tipPos + 1] << 16);
  }

  // Get the text belonging to the selected tip
  public String currentTipText()
  {
    return tips[currentTip];
  }
}
