/**
 * Shows one line of text in the 13-tile font row of GameCanvas, either fixed or scrolling right to
 * left, by setting one font tile per character. showMessage starts a message unless one is still
 * held. update or update(score) must be called each frame to count down the hold and advance
 * scrolling, and update(score) falls back to showing the score after an idle spell. All state is
 * static, so every instance shares one message.
 */
public final class MessageDisplay {
   private static GameCanvas canvas;
   private static String message;
   private static int scrollDelay;
   private static int scrollPosition;
   private static boolean scrolling;
   private static boolean needsRedraw;
   private static int holdTime;
   private static int idleTime;

   public MessageDisplay(GameCanvas gameCanvas) {
      canvas = gameCanvas;
      reset();
   }

   public void reset() {
      idleTime = 100;
      scrolling = false;
      needsRedraw = false;
      holdTime = 0;
      scrollPosition = 1;
      message = "";
      scrollDelay = 3;
   }

   public void showMessage(String text, boolean scroll, int hold) {
      // While holdTime is positive, new messages are dropped until it counts down or clearHold
      // runs.
      if (holdTime > 0) {
         return;
      }
      idleTime = 50;
      holdTime = hold;
      scrollPosition = 1;
      scrollDelay = 3;
      message = new StringBuffer().append(text).append(" ").toString();
      scrolling = scroll;
      needsRedraw = true;
      // A scrolling message is first drawn fixed, then waits 40 frames before it moves.
      if (scroll) {
         drawStatic();
         scrollDelay = 40;
      }
   }

   public void clearHold() {
      holdTime = 0;
   }

   public void clear() {
      // Tile 2 is the blank tile drawChar uses for spaces.
      for (int column = 0; column < 13; column++) {
         canvas.setFontTile(column, 0, 2);
      }
   }

   public void update() {
      if (holdTime > 0) {
         holdTime--;
      }
      if (scrolling) {
         scroll();
      } else {
         drawStatic();
      }
   }

   // Shows the score again once the current message has been idle long enough.
   public void update(int score) {
      // The idle count runs only while nothing is held. For example, from 100 idle frames with a
      // positive score, the score line appears on the 100th call and idle restarts at 100.
      if (holdTime > 0) {
         holdTime--;
      } else {
         idleTime--;
      }
      if (idleTime <= 0 && holdTime <= 0 && score > 0) {
         idleTime = 100;
         showMessage(new StringBuffer().append("SCORE ").append(score).toString(), false, 0);
      } else if (scrolling) {
         scroll();
      } else {
         drawStatic();
      }
   }

   private void drawStatic() {
      if (!needsRedraw) {
         return;
      }
      // Text longer than 13 characters is cut off. needsRedraw then stays true, so it is rewritten
      // on every call.
      for (int column = 0; column < message.length(); column++) {
         if (column >= 13) {
            return;
         }
         drawChar(message.charAt(column), column);
      }
      for (int column = message.length(); column < 13; column++) {
         canvas.setFontTile(column, 0, 2);
      }
      needsRedraw = false;
   }

   private void scroll() {
      if (!scrolling) {
         return;
      }
      // The message moves one column left on every fourth call, since the delay counts 3, 2, 1, 0.
      if (scrollDelay-- > 0) {
         return;
      }
      // Once the message has fully left the row, it restarts at column 12.
      if (scrollPosition < -message.length()) {
         scrollPosition = 13;
      }
      scrollDelay = 3;
      scrollPosition--;
      int column = scrollPosition;
      // Columns the message leaves behind are not cleared; the trailing space from showMessage
      // overwrites the last one.
      for (int index = 0; index < message.length(); index++) {
         if (column >= 13) {
            return;
         }
         if (column >= 0) {
            drawChar(message.charAt(index), column);
         }
         column++;
      }
   }

   // Maps a character to its tile in the font image.
   public void drawChar(int ch, int column) {
      // Letters map to tiles 13 to 38 (A is 65 - 52), digits to 3 to 12, and '.', ',', '?', '!',
      // '-' to 39 to 43. Any other character becomes blank tile 2.
      if (ch >= 65 && ch <= 90) {
         canvas.setFontTile(column, 0, ch - 52);
      } else if (ch >= 48 && ch <= 57) {
         canvas.setFontTile(column, 0, ch - 45);
      } else if (ch == 32) {
         canvas.setFontTile(column, 0, 2);
      } else if (ch == 33) {
         canvas.setFontTile(column, 0, 42);
      } else if (ch == 44) {
         canvas.setFontTile(column, 0, 40);
      } else if (ch == 46) {
         canvas.setFontTile(column, 0, 39);
      } else if (ch == 63) {
         canvas.setFontTile(column, 0, 41);
      } else if (ch == 45) {
         canvas.setFontTile(column, 0, 43);
      } else {
         canvas.setFontTile(column, 0, 2);
      }
   }
}
