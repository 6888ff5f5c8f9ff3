/*
 * Keeps a five-entry high-score list, highest first and seeded with defaults, and runs both its
 * animated display and the entry of initials. Entry works through MessageDisplay. isHiScore stores
 * a qualifying score, the cursor and character methods edit three initials shown at message
 * columns 2 to 4, and commit inserts the score. draw reveals the background from the top and
 * slides the rows in one at a time. reset restarts both the animation and the entry state. The
 * animation fields are static, so every table shares them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HiScoreTable {
   public int[] scores;
   public String[] names;
   private static final int[] DEFAULT_SCORES = {50000, 10000, 6000, 4000, 500};
   private static final String[] DEFAULT_NAMES = {"ACE", "ZAP", "POW", "OOF", "POP"};
   private MessageDisplay display;
   private int pendingScore;
   private int listIndex;
   /**
    * Character code being edited: 65 to 90 for letters, 32 for a space.
    */
   private int currentChar;
   private int cursor;
   private int blinkTimer;
   private char[] initials;
   private static BitmapFont font;
   private static Image background;
   /**
    * Index of the row now sliding in; rows below it are drawn fixed.
    */
   private static int animRow;
   private static int animX;
   private static int animSpeed;
   private static int revealHeight;
   public boolean showCredits;

   public HiScoreTable(MessageDisplay display) {
      this.display = display;
      scores = new int[5];
      names = new String[5];
      initials = new char[3];
      for (int index = 0; index < scores.length; index++) {
         scores[index] = DEFAULT_SCORES[index];
         names[index] = DEFAULT_NAMES[index];
      }
      try {
         font = new BitmapFont(Image.createImage("/font.png"), (byte) 12, (byte) 12, (byte) 1, (byte) 1, false, ".,?!-",
               (byte) 11);
         background = Image.createImage("/hiscore.png");
      } catch (Exception exception) {
         System.out.println("Error loading Hi-Score graphics.");
      }
   }

   public void reset() {
      showCredits = false;
      blinkTimer = 10;
      listIndex = -1;
      currentChar = 65;
      cursor = 0;
      initials[0] = ' ';
      initials[1] = ' ';
      initials[2] = ' ';
      animRow = 0;
      animX = -GameCanvas.screenWidth;
      animSpeed = 1;
      revealHeight = 15;
   }

   public boolean isHiScore(int score) {
      // The score must beat the lowest entry strictly; tying it does not qualify.
      if (score > scores[scores.length - 1]) {
         this.pendingScore = score;
         return true;
      }
      return false;
   }

   /**
    * Returns the index the score belongs at. For example, with the defaults 7000 is above 6000 and
    * at most 10000, so it gets rank 2. An equal score goes below the existing entry. A score above
    * the top, or not above the lowest, gives 0, so callers check isHiScore first.
    */
   public int findRank(int score) {
      for (int rank = scores.length - 1; rank > 0; rank--) {
         if (score > scores[rank] && score <= scores[rank - 1]) {
            return rank;
         }
      }
      return 0;
   }

   public void insert(int score, String name) {
      int rank = findRank(score);
      // Shifts every entry below rank down one place, which drops the last entry.
      for (int index = scores.length - 1; index > rank; index--) {
         scores[index] = scores[index - 1];
         this.names[index] = this.names[index - 1];
      }
      scores[rank] = score;
      this.names[rank] = name;
   }

   public String getEntry(int index) {
      if (index >= scores.length) {
         return "";
      }
      // For example, index 0 with the defaults gives "1 ACE 50000".
      return new StringBuffer().append(index + 1).append(" ").append(names[index]).append(" ").append(scores[index]).toString();
   }

   // Cycles through the heading, each entry and finally the player's score.
   public String nextLine(int score) {
      // A full cycle takes seven calls: the heading, five entries and the score line.
      if (listIndex == -1) {
         listIndex = 0;
         return "  HI SCORES";
      }
      if (listIndex == scores.length) {
         listIndex = -1;
         return new StringBuffer().append("SCORE ").append(score).toString();
      }
      return getEntry(listIndex++);
   }

   /**
    * nextChar steps A to Z, then space, then back to A; previousChar runs the opposite way. Each
    * change is drawn at message column cursor + 2.
    */
   public void nextChar() {
      if (currentChar == 32) {
         currentChar = 65;
      } else if (++currentChar > 90) {
         currentChar = 32;
      }
      display.drawChar(currentChar, cursor + 2);
   }

   public void previousChar() {
      if (currentChar == 32) {
         currentChar = 90;
      } else if (--currentChar < 65) {
         currentChar = 32;
      }
      display.drawChar(currentChar, cursor + 2);
   }

   public void cursorRight() {
      // Redraws the character first, because blink may have left a space there.
      display.drawChar(currentChar, cursor + 2);
      initials[cursor] = (char) currentChar;
      if (++cursor == 3) {
         cursor = 0;
      }
      // The new slot starts from its saved initial, or A if it is blank.
      currentChar = initials[cursor];
      if (currentChar == 32) {
         currentChar = 65;
      }
      display.drawChar(currentChar, cursor + 2);
   }

   public void cursorLeft() {
      display.drawChar(currentChar, cursor + 2);
      initials[cursor] = (char) currentChar;
      if (--cursor == -1) {
         cursor = 2;
      }
      currentChar = initials[cursor];
      if (currentChar == 32) {
         currentChar = 65;
      }
      display.drawChar(currentChar, cursor + 2);
   }

   public void commit() {
      display.drawChar(currentChar, cursor + 2);
      initials[cursor] = (char) currentChar;
      insert(pendingScore, new String(initials));
   }

   /**
    * Starting from 6, the first six calls show a space and the next six show the character; at -6
    * the timer returns to 6. After reset it starts at 10, so the first blank spell lasts ten
    * calls.
    */
   public void blink() {
      if (--blinkTimer < 0) {
         display.drawChar(currentChar, cursor + 2);
         if (blinkTimer == -6) {
            blinkTimer = 6;
         }
      } else {
         display.drawChar(32, cursor + 2);
      }
   }

   public void draw(Graphics graphics) {
      if (showCredits) {
         drawCredits(graphics);
         return;
      }
      // Uncovers one more row per call, starting at 16 rows after reset, until the whole screen
      // shows.
      if (revealHeight < GameCanvas.screenHeight) {
         graphics.setClip(0, 0, GameCanvas.screenWidth, ++revealHeight);
         graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      } else {
         graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      int targetX = 25;
      int top = 50;
      graphics.setColor(16777215);
      // slides the next entry in, alternating from the left and right
      if (animRow < scores.length) {
         // Rows sit 20 pixels apart from y 50.
         int rowY = top + 20 * animRow;
         if ((animRow & 1) == 0) {
            font.drawString(graphics, names[animRow], animX, rowY, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, new StringBuffer().append("").append(scores[animRow]).toString(), animX + 60, rowY, Graphics.TOP | Graphics.LEFT);
         } else {
            // Odd rows draw at -animX, so they enter from the right as animX rises. targetX is
            // negated so the row stops once -animX drops below 25. animSpeed grows by one each
            // frame, so rows speed up as they slide.
            font.drawString(graphics, names[animRow], -animX, rowY, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, new StringBuffer().append("").append(scores[animRow]).toString(), -animX + 60, rowY, Graphics.TOP | Graphics.LEFT);
            targetX = -targetX;
         }
         animX += animSpeed;
         animSpeed++;
         if (animX > targetX) {
            animX = -GameCanvas.screenWidth;
            animRow++;
            animSpeed = 1;
         }
      }
      int x = 25;
      int y = 50;
      // Rows that have finished sliding are drawn fixed at x 25.
      for (int row = 0; row < animRow; row++) {
         font.drawString(graphics, names[row], x, y, Graphics.TOP | Graphics.LEFT);
         font.drawString(graphics, new StringBuffer().append("").append(scores[row]).toString(), x + 60, y, Graphics.TOP | Graphics.LEFT);
         y += 20;
      }
   }

   /**
    * Draws two centred headings, each with a name below it.
    */
   public void drawCredits(Graphics graphics) {
      font.drawString(graphics, "Programming", GameCanvas.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
      font.drawString(graphics, "Graphics", GameCanvas.screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER);
      font.drawString(graphics, "Sam Porter", GameCanvas.screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
      font.drawString(graphics, "Dana Reed", GameCanvas.screenWidth / 2, 115, Graphics.TOP | Graphics.HCENTER);
   }
}
