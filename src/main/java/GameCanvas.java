/*
 * Draws every screen of the game on a full-screen canvas, picking what to paint from
 * GameThread.state and copying key codes into GameThread.key. The constructor loads only the
 * splash image. initialize must run next because it sizes the off-screen buffers, loads the font
 * row and sets the scroll range, and loadTiles must run before the table is painted or scrolled.
 * During play the table tiles and level objects are drawn into frameBuffer and the text row into
 * bottomBuffer, and both are copied to the screen shifted 8 pixels right. GameLogic sets the
 * flipper sprites' frames through the public static sprite arrays.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
   public static int screenWidth; // The width of the physical screen in pixels.
   public static int screenHeight; // The height of the physical screen in pixels.
   /**
    * Vertical view position on the table; updateScroll keeps it between 0 and scrollLimit.
    */
   public static int scrollOffset;
   public static int scrollLimit;
   /**
    * Frames counted down before auto-scroll starts panning.
    */
   public static int scrollDelay;
   /**
    * Pixels moved per auto-scroll frame; the sign flips at either end of the table.
    */
   public static int scrollStep;
   /**
    * Screen row where the ball is held while the view follows it.
    */
   public static int scrollBase;
   private static MainMenu menuScreen;
   private static GameThread app;
   private static Image titleImage;
   private static Image splashImage;
   private static Image okImage;
   /**
    * Raw map bytes; getTile indexes them as rows of 13 tiles.
    */
   private static byte[] tileData;
   private static byte[] blankTileData;
   /**
    * frameBuffer height. Drawing bottomBuffer at bufferHeight - 1 makes the two buffers overlap by
    * one row and together fill the screen.
    */
   private static int bufferHeight;
   private static Image frameBuffer;
   private static Graphics frameGraphics;
   private static Image bottomBuffer;
   private static Graphics bottomGraphics;
   private static TileMap tileLayer;
   private static TileMap fontLayer;
   public static AnimatedSprite bumpers[];
   public static AnimatedSprite flippers[];
   public static AnimatedSprite sinkholes[];
   /**
    * Width in pixels already shown of each transition block. 0 means the reveal has not started
    * and the buffers must be refilled.
    */
   private static int revealStep = 0;
   private static int starPositions[];
   /**
    * Two entries per star, dx then dy, so this array is twice as long as starPositions.
    */
   private static int starVelocities[];

   /**
    * Loads only the splash image, which state 1 paints with the progress bar. A failed load is
    * printed and leaves splashImage null.
    */
   public GameCanvas(MainMenu menu) {
      menuScreen = menu;

      try {
         splashImage = Image.createImage("/morpheme.png");
      } catch (Exception exception) {
         System.out.println(exception);
      }
   }

   /**
    * Needs the canvas size, so it must run once the canvas is measurable. Each of the first two
    * image loads adds 5 to load progress. An exception skips every later step and leaves those
    * fields unset.
    */
   public void initialize() {
      try {
         screenWidth = this.getWidth();
         screenHeight = this.getHeight();
         // For example, a 208-pixel screen gives 197.
         bufferHeight = screenHeight - 12 + 1;
         blankTileData = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
         fontLayer = new TileMap(Image.createImage("/font.png"), 12, 12, blankTileData, 13, 1, true);
         GameThread.addProgress(5);
         titleImage = Image.createImage("/title.png");
         GameThread.addProgress(5);
         okImage = Image.createImage("/ok.png");
         frameBuffer = Image.createImage(screenWidth, bufferHeight);
         frameGraphics = frameBuffer.getGraphics();
         fillBackground(frameGraphics, 0);
         bottomBuffer = Image.createImage(screenWidth, 12);
         bottomGraphics = bottomBuffer.getGraphics();
         fillBackground(bottomGraphics, 0);
         // The table is 312 pixels tall, so a 208-pixel screen gives a limit of 104. The view
         // starts at the bottom of the table.
         scrollLimit = 312 - screenHeight;
         scrollOffset = scrollLimit;
         // Holds the ball 12 pixels above the screen centre, the same value setScrollBaseHigh
         // sets.
         scrollBase = (screenHeight >> 1) - 12;
         scrollStep = -1;
         scrollDelay = 35;
         initStars();
      } catch (Exception exception) {
         System.out.println(exception);
      }

   }

   /**
    * Builds one 24x24 sprite per bumper, all sharing one image load, at each bumper's position and
    * showing frame 2. A null argument leaves bumpers unchanged. A failed image load leaves every
    * entry of the new array null.
    */
   public void loadBumpers(Bumper[] bumperData) {
      if (bumperData == null) {
         return;
      }
      bumpers = new AnimatedSprite[bumperData.length];
      try {
         Image image = Image.createImage("/bumpers.png");
         for (int index = 0; index < bumperData.length; index++) {
            bumpers[index] = new AnimatedSprite(image, 24, 24);
            bumpers[index].setPosition(bumperData[index].getX(), bumperData[index].getY());
            bumpers[index].setFrame(2);
         }
         return;
      } catch (Exception exception) {
         System.out.println("bumper error");
         System.out.println(exception);
      }
   }

   /**
    * Unlike loadBumpers, loads the image once per sinkhole and catches failures per entry, so a
    * failure leaves only that slot null.
    */
   public void loadSinkholes(SinkHole[] sinkholeData) {
      if (sinkholeData == null) {
         return;
      }
      sinkholes = new AnimatedSprite[sinkholeData.length];
      for (int index = 0; index < sinkholeData.length; index++) {
         try {
            sinkholes[index] = new AnimatedSprite(Image.createImage("/sinkhole.png"), 12, 12);
            sinkholes[index].setPosition(sinkholeData[index].getX(), sinkholeData[index].getY());
         } catch (Exception exception) {
            System.out.println("sink hole error");
            System.out.println(exception);
         }
      }
   }

   public void loadFlippers(Flipper[] flipperData) {
      if (flipperData == null) {
         return;
      }
      flippers = new AnimatedSprite[flipperData.length];
      for (int index = 0; index < flipperData.length; index++) {
         try {
            boolean isRight = flipperData[index].isRight;
            if (!isRight) {
               flippers[index] = new AnimatedSprite(Image.createImage("/left-flipper.png"), 24, 36);
               // x is the spec x scaled by 1.5 and moved left 4 for a left flipper or 20 for a
               // right one. For example, spec x 40 gives 56 on the left and 40 on the right. y is
               // scaled by 1.5 less 7 on both sides.
               int x = flipperData[index].x + (flipperData[index].x >> 1) - 4;
               int y = flipperData[index].y + (flipperData[index].y >> 1) - 7;
               flippers[index].setPosition(x, y);
            } else {
               flippers[index] = new AnimatedSprite(Image.createImage("/right-flipper.png"), 24, 36);
               int x = flipperData[index].x + (flipperData[index].x >> 1) - 20;
               int y = flipperData[index].y + (flipperData[index].y >> 1) - 7;
               flippers[index].setPosition(x, y);
            }
         } catch (Exception exception) {
            System.out.println("flipper error");
            System.out.println(exception);
         }
      }
   }

   /**
    * Adds 5 progress after reading the map and 5 after building the layer. A failed image load is
    * ignored and leaves tileLayer as it was.
    */
   public void loadTiles(String name, String mapFile, int columns, int rows) {
      tileData = ResourceReader.readResource(mapFile);
      GameThread.addProgress(5);
      try {
         tileLayer = new TileMap(Image.createImage("/tiles.png"), 12, 12, tileData, columns, rows, true);
      } catch (Exception exception) {
      }
      GameThread.addProgress(5);
   }

   public void setApp(GameThread thread) {
      app = thread;
   }

   /**
    * Repeats are handled as fresh presses.
    */
   public void keyRepeated(int keyCode) {
      keyPressed(keyCode);
   }

   /**
    * Only one key is tracked: the latest press replaces GameThread.key, and any release sets it to
    * 0.
    */
   public void keyPressed(int keyCode) {
      GameThread.key = keyCode;
   }

   public void keyReleased(int keyCode) {
      GameThread.key = 0;
   }

   /**
    * States 0 and 4 draw the moving starfield behind the high scores or the title, 1 the loading
    * screen, and 2, 3, 8 and 10 the table. State 5 draws the menu without clearing first, 6 and 7
    * the reveal transition, and 9 a storage-full notice.
    */
   public void paint(Graphics graphics) {
      switch (GameThread.state) {
         case 0:
            drawStarfield(graphics);
            app.level.highScores.draw(graphics);
            drawOkIcon(graphics, 0);
            break;
         case 1:
            graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(16777215);
            graphics.drawRect(13, 124, 152, 10);
            graphics.setColor(GameThread.randomUpTo(16777215));
            // The bar is twice loadProgress wide, so progress 50 draws 100 pixels. Its colour is
            // picked at random on every paint.
            graphics.fillRect(15, 126, GameThread.loadProgress << 1, 7);
            break;
         case 2:
         case 3:
         case 8:
         case 10:
            // Drawing at -scrollOffset puts table row scrollOffset at the top of the buffer.
            tileLayer.draw(frameGraphics, 0, -scrollOffset);
            app.level.paint(frameGraphics, 0, -scrollOffset);
            fontLayer.draw(bottomGraphics, 0, 0);
            graphics.translate(8, 0);
            graphics.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(bottomBuffer, 0, bufferHeight - 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(16777215);
            // State 2 keeps the 8-pixel translation and draws no icon. States 3, 8 and 10 undo the
            // translation and put the OK icon 12 pixels above the bottom, clear of the text row.
            if (GameThread.state == 2) {
               break;
            }
            graphics.translate(-8, 0);
            drawOkIcon(graphics, 12);
            break;
         case 4:
            drawStarfield(graphics);
            graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            menuScreen.draw(graphics, 15, 106);
            drawOkIcon(graphics, 0);
            break;
         case 5:
            menuScreen.draw(graphics, 54, 84);
            drawOkIcon(graphics, 12);
            break;
         case 6:
         case 7:
            // The first paint of a reveal refills both buffers with the level objects at the
            // bottom of the table. It blacks the left 8-pixel strip because the transition is
            // drawn shifted right.
            if (revealStep == 0) {
               tileLayer.setViewPosition(0, scrollLimit);
               tileLayer.draw(frameGraphics, 0, -scrollOffset);
               app.level.paint(frameGraphics, 0, -scrollLimit);
               fontLayer.draw(bottomGraphics, 0, 0);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 8, screenHeight);
            }
            // drawTransition advances revealStep, so the reveal lasts 24 paints. The next paint
            // resets the counter and turns state 6 into 2, or state 7 into 3 with the view back at
            // the bottom.
            if (revealStep < 24) {
               graphics.translate(8, 0);
               drawTransition(graphics, 24);
               break;
            }
            revealStep = 0;
            if (GameThread.state == 6) {
               GameThread.state = 2;
               break;
            }
            // State 7 puts the view back at the bottom before play continues as state 3.
            scrollOffset = scrollLimit;
            GameThread.state = 3;
            break;
         case 9:
            graphics.setFont(GameThread.font);
            graphics.setColor(16777215);
            graphics.fillRect(0, 15, screenWidth, 25);
            graphics.setColor(0);
            graphics.drawRect(0, 15, screenWidth - 1, 25);
            graphics.drawString("Phone Memory Full !", screenWidth / 2, 17, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("Saving Disabled !", screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
            drawOkIcon(graphics, 0);
            break;
         default:
            break;
      }
   }

   /**
    * Anchors the icon at the bottom-right corner, raised by bottomMargin.
    */
   public void drawOkIcon(Graphics graphics, int bottomMargin) {
      graphics.drawImage(okImage, screenWidth - okImage.getWidth(), screenHeight - okImage.getHeight() - bottomMargin, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * setScrollBaseHigh holds the ball 12 pixels above the screen centre and setScrollBaseCenter
    * holds it at the centre; for example, a 208-pixel screen gives 92 and 104.
    */
   public void setScrollBaseHigh() {
      scrollBase = (screenHeight >> 1) - 12;
   }

   public void setScrollBaseCenter() {
      scrollBase = screenHeight >> 1;
   }

   /**
    * Always fills a screen-sized rectangle; on the smaller buffers the excess falls outside the
    * image.
    */
   public void fillBackground(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
   }

   /**
    * Gives 30 stars random positions and velocities. A zero component is raised to 1, so every
    * star moves on both axes.
    */
   public void initStars() {
      starPositions = new int[30];
      starVelocities = new int[60];
      for (int index = 0; index < starPositions.length; index++) {
         // x in the low 16 bits, y in the high bits
         starPositions[index] = GameThread.randomUpTo(screenWidth) + (GameThread.randomUpTo(screenHeight) << 16);
         int dx = GameThread.randomInt(3);
         int dy = GameThread.randomInt(3);
         if (dx == 0) {
            dx = 1;
         }
         if (dy == 0) {
            dy = 1;
         }
         starVelocities[index * 2] = dx;
         starVelocities[index * 2 + 1] = dy;
      }
      System.gc();
   }

   /**
    * Moves every star one step per call, so the star speed is per paint. All stars in a frame
    * share one colour: yellow plus a random value added in the blue byte.
    */
   public void drawStarfield(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16776960 + GameThread.randomUpTo(255));
      int length = starPositions.length;
      while (--length >= 0) {
         int velocityIndex = length << 1;
         // Positions stay between 0 and the screen size, so x never spills into the upper half and
         // y comes back with a plain shift.
         int x = starPositions[length] & 0xffff;
         int y = starPositions[length] >> 16;
         int dx = starVelocities[velocityIndex];
         int dy = starVelocities[velocityIndex + 1];
         int newX = x + dx;
         int newY = y + dy;
         // bounce off the screen edges
         if (newX > screenWidth) {
            newX = screenWidth;
            dx = -dx;
         } else if (newX < 0) {
            newX = 0;
            dx = -dx;
         }
         if (newY > screenHeight) {
            newY = screenHeight;
            dy = -dy;
         } else if (newY < 0) {
            newY = 0;
            dy = -dy;
         }
         starPositions[length] = newX + (newY << 16);
         starVelocities[velocityIndex] = dx;
         starVelocities[velocityIndex + 1] = dy;
         // Each star's width and height are re-rolled every frame.
         graphics.fillRect(newX, newY, GameThread.randomUpTo(3) + 1, GameThread.randomUpTo(3) + 1);
      }
   }

   // Follows the ball vertically, or pans the table slowly when autoScroll is set.
   public void updateScroll(int x, int y, boolean autoScroll, AnimatedSprite ball) {
      if (!autoScroll) {
         // Puts the ball's y at screen row scrollBase. For example, y 200 with base 92 gives 108,
         // which the clamp below cuts to 104 when scrollLimit is 104.
         scrollOffset = y - scrollBase;
      } else if (scrollDelay < 0) {
         scrollOffset += scrollStep;
         if (scrollOffset == 0 || scrollOffset == scrollLimit) {
            scrollStep = -scrollStep;
         }
      } else {
         scrollDelay--;
      }
      // The clamp keeps the view inside the table whatever y was passed.
      if (scrollOffset > scrollLimit) {
         scrollOffset = scrollLimit;
      } else if (scrollOffset < 0) {
         scrollOffset = 0;
      }
      // The tile view and the ball sprite are updated together on each call.
      tileLayer.setViewPosition(0, scrollOffset);
      ball.setPosition(x, y);
   }

   public int getTile(int column, int row) {
      // The mask reads the byte as 0 to 255, so tiles above 127 are not negative. For example,
      // column 2 of row 3 reads byte 41.
      return tileData[13 * row + column] & 0xff;
   }

   public void setTile(int column, int row, int tile) {
      // The tile is narrowed to a byte, so values above 255 wrap.
      tileLayer.setTile(column, row, (byte) tile);
   }

   public void setFontTile(int column, int row, int tile) {
      fontLayer.setTile(column, row, (byte) tile);
   }

   // Reveals the buffered screen in a growing checkerboard of blocks.
   private void drawTransition(Graphics graphics, int blockSize) {
      // Each call widens every block's clip by one pixel. In even block rows, even columns grow
      // from their left edge and odd columns from their right; odd rows swap this, which gives a
      // checkerboard. With blockSize 24 and revealStep 10, the block at x = 24 in the top row
      // shows x 38 to 47.
      revealStep++;
      // Blocks start at multiples of blockSize. Parity of x / blockSize and y / blockSize picks
      // the side each block grows from.
      for (int y = 0; y < screenHeight; y += blockSize) {
         for (int x = 0; x < screenWidth; x += blockSize) {
            if (y % (blockSize << 1) == 0) {
               if (x % (blockSize << 1) == 0) {
                  graphics.setClip(x, y, revealStep, blockSize);
               } else {
                  graphics.setClip(x + (blockSize - revealStep), y, revealStep, blockSize);
               }
            } else if (x % (blockSize << 1) == 0) {
               graphics.setClip(x + (blockSize - revealStep), y, revealStep, blockSize);
            } else {
               graphics.setClip(x, y, revealStep, blockSize);
            }
            // Each block redraws both whole buffers, and only its clipped part reaches the screen.
            graphics.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(bottomBuffer, 0, bufferHeight - 1, Graphics.TOP | Graphics.LEFT);
         }
      }
   }
}
