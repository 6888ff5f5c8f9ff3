/*
 * Holds the game state for up to four players and loads the table layout from binary resources:
 * wall groups, sinkholes, bumpers and flippers. gravity must be set before the collision and
 * flipper files are read, and ball before the flipper file, because each segment and flipper is
 * built with their current values. Each frame, collideSegment tests the ball against the walls and
 * updateFlippers moves each flipper. findNextPlayer and winningPlayer decide turns and the result.
 */
import java.io.DataInputStream;

public abstract class GameLogic {
   public GameCanvas canvas;
   public Ball ball;
   public MessageDisplay banner;
   public HiScoreTable highScores;
   /**
    * Static, so the most recent table load is shared by every instance.
    */
   public static SegmentGroup[] walls;
   public static Bumper[] bumperSpecs;
   public static Flipper[] flipperSpecs;
   public SinkHole[] sinkholeSpecs;
   public int gravity;
   public int playerCount = 1;
   public int currentPlayer;
   /**
    * One ball count for all players. A player still has a turn while ballNumber is at most
    * ballsPerGame plus that player's extraBalls.
    */
   public int ballNumber;
   public int ballsPerGame = 3;
   public int[] extraBalls;
   public boolean leftFlipperPressed;
   public boolean rightFlipperPressed;
   public boolean gameOver;
   public boolean ballSaved;
   public int[] scores;
   public int bonusScore;
   public int multiplier;
   public int bonusCountdown;
   public boolean bonusActive;
   public int timer;
   public int messageTimer;

   /**
    * The banner is built before the high-score table because the table draws entered initials
    * through it.
    */
   public GameLogic(GameCanvas canvas) {
      this.canvas = canvas;
      banner = new MessageDisplay(this.canvas);
      highScores = new HiScoreTable(banner);
      extraBalls = new int[4];
      scores = new int[4];
      System.gc();
   }

   /**
    * Clears scores and extra balls in all four slots, whatever playerCount is.
    */
   public void newGame(boolean flag) {
      currentPlayer = 0;
      for (int index = 0; index < extraBalls.length; index++) {
         extraBalls[index] = 0;
         scores[index] = 0;
      }
      ballNumber = 1;
      messageTimer = 0;
      highScores.reset();
   }

   /**
    * Resets every sinkhole, bumper and flipper and clears flipper input, bonus and multiplier, so
    * all three spec arrays must be loaded.
    */
   public void resetBall(boolean keepState) {
      gameOver = false;
      // keepState carries ballSaved into the next ball, and everything else is reset.
      if (!keepState) {
         ballSaved = false;
      }
      timer = 500;
      for (int index = 0; index < sinkholeSpecs.length; index++) {
         sinkholeSpecs[index].reset();
      }
      for (int index = 0; index < bumperSpecs.length; index++) {
         bumperSpecs[index].reset();
      }
      for (int index = 0; index < flipperSpecs.length; index++) {
         flipperSpecs[index].reset();
      }
      rightFlipperPressed = false;
      leftFlipperPressed = false;
      bonusActive = false;
      bonusCountdown = 0;
      multiplier = 1;
      bonusScore = 0;
   }

   public void loadTiles(String name, String mapFile, int columns, int rows) {
      canvas.loadTiles(name, mapFile, columns, rows);
   }

   /**
    * Reads a group count, then for each group a point count and, per point, x, y, a type int and a
    * flag. The first point's type and flag are read and dropped. A group of n points gives n - 1
    * segments; for example, points A, B and C give A to B and B to C. A count of 0 returns early
    * and keeps the earlier walls.
    */
   public void loadCollisionFile(String fileName) {
      try {
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         if (count == 0) {
            return;
         }
         walls = new SegmentGroup[count];
         for (int wallIndex = 0; wallIndex < count; wallIndex++) {
            int pointCount = stream.readInt();
            walls[wallIndex] = new SegmentGroup(pointCount - 1);
            int startX = 0;
            int startY = 0;
            int endX = 0;
            int endY = 0;
            // each point after the first closes a line from the previous point
            for (int point = 0; point < pointCount; point++) {
               if (point == 0) {
                  startX = stream.readInt();
                  startY = stream.readInt();
                  stream.readInt();
                  stream.readBoolean();
               } else {
                  // For the second point the start is still the first point; after that it moves
                  // to the previous end.
                  if (point != 1) {
                     startX = endX;
                     startY = endY;
                  }
                  endX = stream.readInt();
                  endY = stream.readInt();
                  int type = stream.readInt();
                  if (!stream.readBoolean()) {
                     // Lines take the current gravity, so gravity must be set before loading.
                     walls[wallIndex].add(new Segment(startX, startY, endX, endY, gravity, type));
                  } else {
                     // A true flag builds the segment from end to start.
                     walls[wallIndex].add(new Segment(endX, endY, startX, startY, gravity, type));
                  }
               }
            }
         }
         stream.close();
         return;
      } catch (Exception exception) {
         System.out.println(new StringBuffer().append("Error reading file: ").append(fileName).toString());
         exception.printStackTrace();
      }
   }

   /**
    * Reads a count, then an x, y pair per sinkhole. A count of 0 sets sinkholeSpecs to null.
    */
   public void loadSinkholeFile(String fileName) {
      try {
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         if (count == 0) {
            sinkholeSpecs = null;
            return;
         }
         sinkholeSpecs = new SinkHole[count];
         for (int index = 0; index < count; index++) {
            int x = stream.readInt();
            int y = stream.readInt();
            sinkholeSpecs[index] = new SinkHole(x, y);
         }
         stream.close();
         return;
      } catch (Exception exception) {
         System.out.println(new StringBuffer().append("Error reading file: ").append(fileName).toString());
         exception.printStackTrace();
      }
   }

   /**
    * Three ints per bumper, passed to the Bumper constructor in file order.
    */
   public void loadBumperFile(String fileName) {
      try {
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         if (count == 0) {
            bumperSpecs = null;
            return;
         }
         bumperSpecs = new Bumper[count];
         for (int index = 0; index < count; index++) {
            int first = stream.readInt();
            int second = stream.readInt();
            int third = stream.readInt();
            bumperSpecs[index] = new Bumper(first, second, third);
         }
         stream.close();
         return;
      } catch (Exception exception) {
         System.out.println(new StringBuffer().append("Error reading file: ").append(fileName).toString());
         exception.printStackTrace();
      }
   }

   /**
    * Reads x, y and a right-side flag per flipper. A count of 0 returns early and keeps the
    * earlier flipperSpecs.
    */
   public void loadFlipperFile(String fileName) {
      try {
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         if (count == 0) {
            return;
         }
         flipperSpecs = new Flipper[count];
         for (int index = 0; index < count; index++) {
            int x = stream.readInt();
            int y = stream.readInt();
            boolean isRight = stream.readBoolean();
            // Each flipper captures the current ball and gravity, so both must be set first.
            flipperSpecs[index] = new Flipper(ball, x, y, isRight, gravity);
         }
         stream.close();
         return;
      } catch (Exception exception) {
         System.out.println(new StringBuffer().append("Error reading file: ").append(fileName).toString());
         exception.printStackTrace();
      }
   }

   // Stops at the first wall that reports a collision.
   public void collideSegment(Segment line) {
      // Tests walls from the last group to the first.
      int length = walls.length;
      do {
         if (--length < 0) {
            return;
         }
      } while (!walls[length].collide(line, ball));
   }

   public void updateFlippers(Segment line) {
      // GameCanvas.flippers[i] must be the sprite built from flipperSpecs[i], as loadFlippers does
      // when passed this array. Each sprite shows its spec's segmentIndex as its frame, and each
      // flipper follows the flag for its own side.
      int length = GameLogic.flipperSpecs.length;
      while (--length >= 0) {
         GameCanvas.flippers[length].setFrame(GameLogic.flipperSpecs[length].segmentIndex);
         boolean isRight = GameLogic.flipperSpecs[length].isRight;
         if (!isRight) {
            if (leftFlipperPressed) {
               GameLogic.flipperSpecs[length].raise(line);
               continue;
            }
            GameLogic.flipperSpecs[length].lower(line);
            continue;
         }
         if (rightFlipperPressed) {
            GameLogic.flipperSpecs[length].raise(line);
            continue;
         }
         GameLogic.flipperSpecs[length].lower(line);
      }
   }

   // Returns the next player who still has balls left, or -1 if none.
   public int findNextPlayer() {
      // The search starts after the current player and wraps to check the current player last. For
      // example, with 3 players, current 1, ballNumber 4, ballsPerGame 3 and only player 0 holding
      // an extra ball, player 2 fails and 0 is returned.
      for (int player = currentPlayer + 1; player < playerCount; player++) {
         if (ballNumber <= ballsPerGame + extraBalls[player]) {
            return player;
         }
      }
      for (int player = 0; player <= currentPlayer; player++) {
         if (ballNumber <= ballsPerGame + extraBalls[player]) {
            return player;
         }
      }
      return -1;
   }

   /**
    * Only a strictly higher score wins, so a tie goes to the lower player number, and player 0 is
    * returned when every score is 0.
    */
   public int winningPlayer() {
      int bestScore = 0;
      int bestPlayer = 0;
      for (int player = 0; player < playerCount; player++) {
         if (scores[player] > bestScore) {
            bestScore = scores[player];
            bestPlayer = player;
         }
      }
      return bestPlayer;
   }
}
