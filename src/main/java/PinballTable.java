import java.io.DataInputStream;

/**
 * Base for a table. walls, bumpers and flippers are static, so every instance shares them. scores
 * and extraBalls have four slots, one per possible player.
 */
public abstract class PinballTable {
   public GameCanvas canvas;
   public Ball ball;
   public MessageDisplay messageDisplay;
   public HiScoreTable hiScores;
   public static WallPath[] walls;
   public static Bumper[] bumpers;
   public static Flipper[] flippers;
   public SinkHole[] sinkholes;
   public int layer;
   public int playerCount = 1;
   public int currentPlayer;
   public int ballNumber;
   public int ballsPerGame = 3;
   public int[] extraBalls;
   public boolean leftFlipperPressed;
   public boolean rightFlipperPressed;
   public boolean active;
   public boolean persistentFlag;
   public int[] scores;
   public int bonusScore;
   public int bonusMultiplier;
   public int hitCount;
   public boolean bonusActive;
   public int timer;
   public int stage;

   public PinballTable(GameCanvas canvas) {
      this.canvas = canvas;
      messageDisplay = new MessageDisplay(this.canvas);
      hiScores = new HiScoreTable(messageDisplay);
      extraBalls = new int[4];
      scores = new int[4];
      System.gc();
   }

   public void newGame(boolean flag) {
      currentPlayer = 0;
      // Clears all four slots, not only those of active players.
      for (int index = 0; index < extraBalls.length; index++) {
         extraBalls[index] = 0;
         scores[index] = 0;
      }
      ballNumber = 1;
      stage = 0;
      hiScores.reset();
   }

   public void resetBall(boolean keepState) {
      active = false;
      // keepState carries persistentFlag into the next ball, and everything else is reset.
      if (!keepState) {
         persistentFlag = false;
      }
      timer = 500;
      // Requires sinkholes, bumpers and flippers all to be non-null.
      for (int index = 0; index < sinkholes.length; index++) {
         sinkholes[index].reset();
      }
      for (int index = 0; index < bumpers.length; index++) {
         bumpers[index].reset();
      }
      for (int index = 0; index < flippers.length; index++) {
         flippers[index].reset();
      }
      rightFlipperPressed = false;
      leftFlipperPressed = false;
      bonusActive = false;
      hitCount = 0;
      bonusMultiplier = 1;
      bonusScore = 0;
   }

   public void loadTiles(String name, String mapFile, int columns, int rows) {
      canvas.loadTiles(name, mapFile, columns, rows);
   }

   public void loadWalls(String fileName) {
      try {
         // File format: an int wall count, then per wall an int point count, then per point int x,
         // int y, int type and a boolean. A count of zero returns without touching walls or
         // closing the stream. A read error leaves the remaining walls null.
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         if (count == 0) {
            return;
         }
         walls = new WallPath[count];
         for (int wallIndex = 0; wallIndex < count; wallIndex++) {
            int pointCount = stream.readInt();
            // Sized for pointCount - 1 lines, one per point after the first.
            walls[wallIndex] = new WallPath(pointCount - 1);
            int startX = 0;
            int startY = 0;
            int endX = 0;
            int endY = 0;
            // each point after the first closes a line from the previous point
            for (int point = 0; point < pointCount; point++) {
               if (point == 0) {
                  startX = stream.readInt();
                  startY = stream.readInt();
                  // The first point's type and flag are read only to advance the stream.
                  stream.readInt();
                  stream.readBoolean();
               } else {
                  // The second point keeps the first point as its start. Later points start where
                  // the previous line ended.
                  if (point != 1) {
                     startX = endX;
                     startY = endY;
                  }
                  endX = stream.readInt();
                  endY = stream.readInt();
                  int type = stream.readInt();
                  // A true flag stores the line end-to-start, which reverses its direction.
                  if (!stream.readBoolean()) {
                     // Lines take the current layer, so layer must be set before loading.
                     walls[wallIndex].addLine(new Line(startX, startY, endX, endY, layer, type));
                  } else {
                     walls[wallIndex].addLine(new Line(endX, endY, startX, startY, layer, type));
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

   public void loadSinkholes(String fileName) {
      try {
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         // A count of zero clears the array to null. Walls and flippers instead keep their
         // previous arrays.
         if (count == 0) {
            sinkholes = null;
            return;
         }
         sinkholes = new SinkHole[count];
         for (int index = 0; index < count; index++) {
            int x = stream.readInt();
            int y = stream.readInt();
            sinkholes[index] = new SinkHole(x, y);
         }
         stream.close();
         return;
      } catch (Exception exception) {
         System.out.println(new StringBuffer().append("Error reading file: ").append(fileName).toString());
         exception.printStackTrace();
      }
   }

   public void loadBumpers(String fileName) {
      try {
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         if (count == 0) {
            bumpers = null;
            return;
         }
         bumpers = new Bumper[count];
         for (int index = 0; index < count; index++) {
            int first = stream.readInt();
            int second = stream.readInt();
            int third = stream.readInt();
            bumpers[index] = new Bumper(first, second, third);
         }
         stream.close();
         return;
      } catch (Exception exception) {
         System.out.println(new StringBuffer().append("Error reading file: ").append(fileName).toString());
         exception.printStackTrace();
      }
   }

   public void loadFlippers(String fileName) {
      try {
         DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName));
         int count = stream.readInt();
         if (count == 0) {
            return;
         }
         flippers = new Flipper[count];
         for (int index = 0; index < count; index++) {
            int x = stream.readInt();
            int y = stream.readInt();
            boolean isRight = stream.readBoolean();
            // Each flipper captures the current ball and layer, so both must be set first.
            flippers[index] = new Flipper(ball, x, y, isRight, layer);
         }
         stream.close();
         return;
      } catch (Exception exception) {
         System.out.println(new StringBuffer().append("Error reading file: ").append(fileName).toString());
         exception.printStackTrace();
      }
   }

   // Stops at the first wall that reports a collision.
   public void collideWalls(Line line) {
      // Requires walls to be loaded. Walls are tried from last to first.
      int length = walls.length;
      do {
         if (--length < 0) {
            return;
         }
      } while (!walls[length].collide(line, ball));
   }

   public void updateFlippers(Line line) {
      int length = PinballTable.flippers.length;
      while (--length >= 0) {
         // The sprite shows the frame from before this update's raise or lower.
         // GameCanvas.flippers must be index-aligned with these flippers.
         GameCanvas.flippers[length].setFrame(PinballTable.flippers[length].frame);
         boolean isRight = PinballTable.flippers[length].isRight;
         if (!isRight) {
            if (leftFlipperPressed) {
               PinballTable.flippers[length].raise(line);
               continue;
            }
            PinballTable.flippers[length].lower(line);
            continue;
         }
         if (rightFlipperPressed) {
            PinballTable.flippers[length].raise(line);
            continue;
         }
         PinballTable.flippers[length].lower(line);
      }
   }

   // Returns the next player who still has balls left, or -1 if none.
   public int nextPlayer() {
      // The search starts after the current player and wraps round, so the current player is tried
      // last. A player still has a ball while ballNumber is at most ballsPerGame plus their extra
      // balls; with 3 balls and 1 extra, ball 4 is still played.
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

   public int winningPlayer() {
      // Ties and all-zero scores go to the lowest index, so player 0 wins by default.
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
