/*
 * Runs one pinball table on top of GameLogic. The constructor places the table's devices and
 * zones, loadResources reads table data and builds the sprites, and update is called once per
 * frame. Each frame, update gives the ball to one mover: the launcher, the orbit path, the ramp
 * path or free physics. It then checks sinkholes, advances timer and scrolls the view. Most light
 * and lane state is kept as tile indices on the canvas, so setTile and getTile carry state between
 * flashLights, the lane checks and the reset methods. Every field is static, and newGame must run
 * after loadResources because it and resetBall use the sprites built there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class PinballScreen extends GameLogic
{
	/**
	 * The two cauldrons light together once all three drop targets are down. checkTargets puts
	 * both out again 500 frames after Cauldron.litTime.
	 */
	private static Cauldron leftCauldron;
	private static Cauldron rightCauldron;
	/**
	 * The hit flags of the three drop targets decide which lights flashLights may flash. They also
	 * decide when the cauldrons light.
	 */
	private static HitBox leftDropTarget;
	private static HitBox midDropTarget;
	private static HitBox rightDropTarget;
	/**
	 * Entering a sinkhole randomizes this mode selector. When consume reports true, checkTargets
	 * turns the frame it lands on into one of four awards.
	 */
	private static FrameAnimator randomiser;
	public static BallLauncher plunger;
	/**
	 * While OrbitTrack.active, it steps the ball along an orbit. A stepPath result of 1 advances
	 * the spell and a result of 2 advances the right orbit count.
	 */
	private static OrbitTrack orbitSensor;
	/**
	 * RampTrack.state, read after a trigger, picks one of four ghoul awards worth 100, 500, 1000
	 * and 5000 points.
	 */
	private static RampTrack ghoulSensor;
	public static FeatureHelp featureHelp;
	/**
	 * This segment is rebuilt from the ball each physics frame, before collisions, targets, lanes
	 * and the whack zone test it.
	 */
	private static Segment ballSegment;
	/**
	 * This holds the result of the last checkSinkholes call. While it is true, update skips free
	 * ball physics and leaves the sinkhole to hold the ball.
	 */
	private static boolean ballInSinkhole;
	private static boolean scoreChecked;
	/**
	 * This is 0 after resetTableTiles, counts 1 to 6 through advanceSpell, and wraps back to 1 on
	 * the seventh step.
	 */
	private static int spellLevel;
	/**
	 * This counts normal bumper hits down from 35. At 0 it starts super jets and reloads to 35.
	 */
	private static int jetsLeft;
	/**
	 * This frame countdown is shared by checkTopLanes and checkOutlanes. It spaces flipper lane
	 * changes and the top-lane multiplier check.
	 */
	private static int laneDelay;
	private static int bonusTimer;
	/**
	 * This counts down from 9, and the step after -7 jumps it back to 8. flashLights swaps tile
	 * sets at 8 and at 0, so each phase lasts 8 frames in a 16-frame cycle.
	 */
	private static int flashTimer;
	private static boolean ballLaunched;
	private static boolean showingInstructions;
	/**
	 * This is the y of the game-over sprite. It starts at -80 and rises by 2 per frame until it
	 * reaches 68.
	 */
	private static int gameOverY;
	/**
	 * This counts frames down to the next trap door move. Once it reaches 0 or less, the door
	 * animates at -5, -10 and -15 and then reloads.
	 */
	private static int trapDoorTimer;
	private static boolean trapDoorOpen;
	/**
	 * This is the horizontal segment at y 95. It scores the whack bonus only while the trap door
	 * is open.
	 */
	private static Segment whackZone;
	private static Segment leftLaneZone;
	private static Segment rightLaneZone;
	private static Segment leftEjectZone;
	private static Segment rightEjectZone;
	/**
	 * This segment at y 160 on the far left fires the kickback when kickbackLit is set.
	 */
	private static Segment kickbackZone;
	private static boolean kickbackLit;
	/**
	 * These sprites are drawn in paint. ballSprite and rampBallSprite share one image, and their
	 * enabled flags decide which of the two shows the ball.
	 */
	public static AnimatedSprite ballSprite;
	public static AnimatedSprite rampBallSprite;
	public static AnimatedSprite plungerSprite;
	public static AnimatedSprite randomSprite;
	public static AnimatedSprite leftCauldronSprite;
	public static AnimatedSprite rightCauldronSprite;
	public static AnimatedSprite rampSprite;
	public static AnimatedSprite trapDoorSprite;
	public static AnimatedSprite arrowSprite;
	public static AnimatedSprite gameOverSprite;
	
	public PinballScreen(GameCanvas parent)
	{
		super(parent);
		// gravity is set before any of the objects below are built, because the ball, cauldrons
		// and segments take super.gravity as a constructor argument.
		super.gravity = 80;
		this.featureHelp = new FeatureHelp(super.banner);
		this.plunger = new BallLauncher(144, 288);
		this.orbitSensor = new OrbitTrack();
		this.ghoulSensor = new RampTrack();
		this.ball = new Ball(99, 187, 200, super.gravity);
		this.leftCauldron = new Cauldron(26, 105, super.gravity);
		this.rightCauldron = new Cauldron(55, 105, super.gravity);
		this.leftDropTarget = new HitBox(8, 120);
		this.midDropTarget = new HitBox(8, 128);
		this.rightDropTarget = new HitBox(8, 136);
		this.kickbackZone = new Segment(0, 160, 8, 160, super.gravity);
		this.leftLaneZone = new Segment(31, 48, 37, 48, super.gravity);
		this.rightLaneZone = new Segment(43, 48, 49, 48, super.gravity);
		this.leftEjectZone = new Segment(0, 168, 8, 168, super.gravity);
		this.rightEjectZone = new Segment(88, 168, 96, 168, super.gravity);
		this.whackZone = new Segment(48, 95, 63, 95, super.gravity);
		this.randomiser = new FrameAnimator(40, 119, 5);
	}
	
	public void loadResources()
	{
	     // Each step reports loading progress. The three spec files are read before loadSprites,
	     // which hands bumperSpecs, flipperSpecs and sinkholeSpecs to the canvas.
	     GameThread.addProgress(5);
	     loadBumperFile("/bl.bin");
	     GameThread.addProgress(5);
	     loadFlipperFile("/fl.bin");
	     GameThread.addProgress(5);
	     loadSinkholeFile("/sl.bin");
	     GameThread.addProgress(5);
	     this.loadSprites();
	     loadCollisionFile("/cl.bin");
	     loadTiles("/tiles.raw", "/tl.bin", 13, 26);
	}
	
	private void loadSprites()
	{
		try
		{
			// One image backs both cauldron sprites. Each sprite is placed at 1.5 times the
			// cauldron's coordinates through x + (x >> 1); for example, 26 gives 26 + 13 = 39.
			Image cauldronImage = Image.createImage("/cauldrons.png");
			this.leftCauldronSprite = new AnimatedSprite(cauldronImage, 24, 48);
			this.leftCauldronSprite.setPosition(this.leftCauldron.x + (this.leftCauldron.x >> 1), this.leftCauldron.y + (this.leftCauldron.y >> 1));
			this.rightCauldronSprite = new AnimatedSprite(cauldronImage, 24, 48);
			this.rightCauldronSprite.setPosition(this.rightCauldron.x + (this.rightCauldron.x >> 1), this.rightCauldron.y + (this.rightCauldron.y >> 1));
			this.rampSprite = new AnimatedSprite(Image.createImage("/ramp.png"), 73, 192);
			this.rampSprite.setPosition(80, 25);
			GameThread.addProgress(5);
			this.gameOverSprite = new AnimatedSprite(Image.createImage("/gameover.png"), 108, 60);
			this.trapDoorSprite = new AnimatedSprite(Image.createImage("/trap_door.png"), 32, 32);
			this.trapDoorSprite.setPosition(68, 129);
			GameThread.addProgress(5);
			super.canvas.loadBumpers(GameLogic.bumperSpecs);
			GameThread.addProgress(5);
			super.canvas.loadFlippers(GameLogic.flipperSpecs);
			GameThread.addProgress(5);
			super.canvas.loadSinkholes(super.sinkholeSpecs);
			GameThread.addProgress(5);
			this.randomSprite = new AnimatedSprite(Image.createImage("/random.png"), 24, 24);
			// The same 1.5 scaling is used here, so the randomiser built at 40, 119 gives 60 + 0
			// and 119 + 59 = 178.
			this.randomSprite.setPosition(randomiser.x + (randomiser.x >> 1), randomiser.y + (randomiser.y >> 1));
			Image ballImage = Image.createImage("/ball.png");
			this.ballSprite = new AnimatedSprite(ballImage, 12, 12);
			GameThread.addProgress(5);
			this.plungerSprite = new AnimatedSprite(Image.createImage("/plunger.png"), 12, 12);
			this.plungerSprite.setPosition(BallLauncher.originX, BallLauncher.originY);
			this.rampBallSprite = new AnimatedSprite(ballImage, 12, 12);
			this.arrowSprite = new AnimatedSprite(Image.createImage("/arrow.png"), 16, 16);
			GameThread.addProgress(3);
		}
		catch (Exception _ex)
		{
			System.out.println("block 2");
			System.out.println(_ex);
		}
	}
	
	public void newGame(boolean showInstructions)
	{
		super.newGame(showInstructions);
		this.gameOverSprite.enabled = false;
		// -80 starts the game-over sprite above the visible area, so it can slide down later.
		this.gameOverY = -80;
		this.showingInstructions = showInstructions;
		this.arrowSprite.enabled = false;
		// Leaving scoreChecked set keeps the high-score check off until nextPlayer clears it at
		// the end of a game.
		this.scoreChecked = true;
		super.banner.showMessage("WIZARD PINBALL.   JOYSTICK DOWN - PLUNGER   JOYSTICK LEFT - LEFT FLIPPER   JOYSTICK RIGHT - RIGHT FLIPPER   PRESS JOYSTICK FOR BOTH FLIPPERS", true, 0);
		resetBall(false);
	}
	
	public void resetBall(boolean keepState)
	{
		// loseBall passes true here when it saves a ball. newGame and nextPlayer pass false.
		super.resetBall(keepState);
		this.ballSegment = this.ball.toSegment();
		this.rampBallSprite.enabled = false;
		this.ballSprite.enabled = true;
		this.ballSprite.setFrame(0);
		this.rampBallSprite.setFrame(0);
		// The flipper sprites are reset through the flipperSpecs length, so GameCanvas.flippers
		// must have at least that many entries.
		int flipperIndex = GameLogic.flipperSpecs.length;
		while(--flipperIndex >= 0)
			GameCanvas.flippers[flipperIndex].setFrame(0);
		this.leftCauldronSprite.enabled = false;
		this.rightCauldronSprite.enabled = false;
		this.ballInSinkhole = false;
		this.laneDelay = 0;
		this.bonusTimer = 0;
		// Starting at 9 makes the first flashLights decrement land on 8, which shows the first
		// light phase at once.
		this.flashTimer = 9;
		// The first trap door cycle waits 1800 frames. Later cycles wait 400 frames while open and
		// 1000 while closed.
		this.trapDoorTimer = 1800;
		this.trapDoorOpen = false;
		this.trapDoorSprite.setFrame(0);
		this.jetsLeft = 35;
		// resetTableTiles also zeroes spellLevel and restores every lane, orbit and spell light.
		resetTableTiles();
		GameThread.addProgress(5);
		lightKickback();
		this.ball.reset();
		this.ballSprite.enabled = true;
		this.plunger.reset();
		this.leftCauldron.reset();
		this.rightCauldron.reset();
		this.leftDropTarget.reset();
		this.midDropTarget.reset();
		this.rightDropTarget.reset();
		this.kickbackLit = true;
		this.randomiser.reset();
		this.orbitSensor.reset();
		this.ghoulSensor.reset();
		// Clearing ballLaunched makes update wait for the launcher press and show the player and
		// ball message.
		this.ballLaunched = false;
	}
	
	public void update()
	{
		if(!this.ballLaunched)
		{
			if(BallLauncher.pressed)
			{
				// A launcher press after game over starts a fresh game, sets GameThread.state to 2
				// and launches at once.
				if(gameOver)
				{
					GameThread.state = 2;
					newGame(false);
					this.gameOver = false;
				}
				this.ballLaunched = true;
				this.showingInstructions = false;
				// Setting timer to 500 at launch leaves timer values 500 to 679, about 180 frames,
				// during which loseBall still saves the ball.
				super.timer = 500;
				super.banner.clearHold();
				super.banner.showMessage(new StringBuffer().append("PL.").append(super.currentPlayer + 1).append(" BALL ").append(super.ballNumber).toString(), false, 0);
			}
			// messageTimer is compared before it is decremented. Once expired it is held at 0, so
			// the "PL. n BALL m" message is reissued every later frame. currentPlayer is 0-based, so
			// the player number shown is currentPlayer + 1.
			if (super.messageTimer-- <= 0 && !this.gameOver && !this.showingInstructions)
			{
				super.messageTimer = 0;
				super.banner.clearHold();
				super.banner.showMessage(new StringBuffer().append("PL.").append(super.currentPlayer + 1).append(" BALL ").append(super.ballNumber).toString(), false, 0);
			}
		}
		// The banner is updated every frame with the current player's score, even during bonus
		// counting and game over.
		super.banner.update(super.scores[super.currentPlayer]);
		flashLights();
		if(super.bonusActive)
		{
			if(countBonus())
				nextPlayer();
		}
		else
		{
			if(super.gameOver)
			{
				if(this.scoreChecked)
				{
					this.gameOverSprite.enabled = true;
					// The sprite's y adds the scroll offset and step, so it slides relative to the
					// view rather than the table.
					if(this.gameOverY < 68)
						this.gameOverY += 2;
					this.gameOverSprite.setPosition(23, this.gameOverY + GameCanvas.scrollOffset + GameCanvas.scrollStep);
				}
				// While the ball is locked, messageTimer pages the high-score rows, one every 51
				// frames after the reload to 50.
				if (super.messageTimer-- <= 0)
				{
					// Only the first expiry after locking checks whether the score qualifies.
					// Setting scoreChecked stops the check from repeating until nextPlayer
					// clears it.
					if (!scoreChecked)
					{
						if(super.highScores.isHiScore(super.scores[super.currentPlayer]))
						{
							super.banner.clearHold();
							super.banner.showMessage(new StringBuffer().append(this.highScores.findRank(super.scores[super.currentPlayer]) + 1).append("     ").append(super.scores[super.currentPlayer]).toString(), false, 0);
							super.banner.update();
							GameThread.state = 8;
						}
						this.scoreChecked = true;
					}
					super.messageTimer = 50;
					super.banner.showMessage(super.highScores.nextLine(super.scores[super.currentPlayer]), false, 0);
				}
				if (this.scoreChecked)
					super.canvas.updateScroll(99, 187, true, this.ballSprite);
				// A locked ball skips physics, sinkholes and the timer increment below.
				return;
			}
			// Only one mover runs per frame, in this order: the launcher, then the orbit path,
			// then the ramp path, then free physics if no sinkhole holds the ball.
			if (BallLauncher.active)
			{
				this.plunger.release();
				// The plunger sprite frame follows BallLauncher.bounces while the launch runs.
				this.plungerSprite.setFrame(BallLauncher.bounces);
				this.plunger.stepTrajectory(this.ball);
			}
			else if (OrbitTrack.active)
			{
				// A nonzero result means the orbit was completed this frame. Scoring comes before
				// the spell or orbit advance.
				int hitResult = this.orbitSensor.stepPath(this.ball, super.timer);
				if(hitResult != 0)
				{
					if(OrbitTrack.bonusTime != 0)
					{
						// Orbits score 2000 while OrbitTrack.bonusTime is nonzero (randomiser
						// award 3 sets it to 300), and 50 otherwise.
						super.scores[super.currentPlayer] += 2000;
						super.banner.showMessage("ORBIT X 2000", false, 20);
					}
					else
						super.scores[super.currentPlayer] += 50;
					if(hitResult == 1)
						advanceSpell();
					else if(hitResult == 2)
						advanceRightOrbit();
				}
			}
			else if (RampTrack.active)
			{
				this.rampBallSprite.setPosition(this.ball.getRightEdge(), this.ball.getBottomEdge());
				this.ghoulSensor.advance(this.ball, this.ballSprite, this.rampBallSprite);
				// When both ball sprites are hidden on the ramp, the tiles at row 1 blink. (timer
				// & 8) switches them every 8 frames.
				if (!this.rampBallSprite.enabled && !this.ballSprite.enabled)
					if ((super.timer & 8) == 8)
					{
						super.canvas.setTile(9, 1, 38);
						super.canvas.setTile(10, 1, 39);
						super.canvas.setTile(11, 1, 40);
					}
					else
					{
						super.canvas.setTile(9, 1, 7);
						super.canvas.setTile(10, 1, 8);
						super.canvas.setTile(11, 1, 9);
					}
			}
			else if(!this.ballInSinkhole)
			{
				// A false result from advance means the ball drained. loseBall decides between a
				// save and the bonus count, and the frame ends without the sinkhole check.
				if(!this.ball.advance())
				{
					loseBall();
					return;
				}
				updateBumpers();
				// Flippers and outlanes are checked only while the ball is below
				// GameCanvas.scrollLimit. Above it, the top lanes are checked instead.
				if (this.ball.getPosY() > GameCanvas.scrollLimit)
					updateFlippers(this.ball.toSegment());
				this.ballSegment = this.ball.toSegment();
				collideSegment(this.ballSegment);
				checkTargets(this.ballSegment);
				if(this.ball.getPosY() > GameCanvas.scrollLimit)
					checkOutlanes(this.ballSegment);
				else
					checkTopLanes(this.ballSegment);
				// While Ball.hitTimer runs down, the tiles of one column swap at 3 and again at 1.
				// The column is 3 when Ball.posX is below 12800 and 8 otherwise.
				if (Ball.hitTimer > 0)
				{
					if (Ball.hitTimer == 3)
					{
						if(Ball.posX < 12800)
						{
							super.canvas.setTile(3, 19, 64);
							super.canvas.setTile(3, 20, 65);
							super.canvas.setTile(3, 21, 66);
						}
						else
						{
							super.canvas.setTile(8, 19, 67);
							super.canvas.setTile(8, 20, 68);
							super.canvas.setTile(8, 21, 69);
						}
					}
					else if (Ball.hitTimer == 1)
					{
						if (Ball.posX < 12800)
						{
							super.canvas.setTile(3, 19, 70);
							super.canvas.setTile(3, 20, 71);
							super.canvas.setTile(3, 21, 72);
						}
						else
						{
							super.canvas.setTile(8, 19, 73);
							super.canvas.setTile(8, 20, 74);
							super.canvas.setTile(8, 21, 75);
						}
					}
					Ball.hitTimer--;
				}
				// Closed door: after the countdown it shows frames 6 and 5, then at -15 opens on
				// frame randomUpTo(4) + 1 for 400 frames. Open door: frames 5 and 6, then at -15
				// it closes on frame 0 for 1000 frames.
				if (--this.trapDoorTimer <= 0)
				{
					if (this.trapDoorOpen)
					{
						if (this.trapDoorTimer == -5)
							this.trapDoorSprite.setFrame(5);
						else if (this.trapDoorTimer == -10)
							this.trapDoorSprite.setFrame(6);
						else if (this.trapDoorTimer == -15)
						{
							this.trapDoorSprite.setFrame(0);
							this.trapDoorTimer = 1000;
							this.trapDoorOpen = false;
						}
					}
					else if (this.trapDoorTimer == -5)
						this.trapDoorSprite.setFrame(6);
					else if (this.trapDoorTimer == -10)
						this.trapDoorSprite.setFrame(5);
					else if (this.trapDoorTimer == -15)
					{
						this.trapDoorSprite.setFrame(GameThread.randomUpTo(4) + 1);
						this.trapDoorTimer = 400;
						this.trapDoorOpen = true;
					}
				}
				else if (this.trapDoorOpen && this.whackZone.intersects(this.ballSegment))
				{
					GameThread.playSound(9);
					super.banner.showMessage("WHACK BONUS", false, 0);
					super.bonusScore += 100;
					this.trapDoorTimer = -4;
				}
				// The orbit entry test comes first, so a segment that triggers both sensors starts
				// only the orbit.
				if(this.orbitSensor.checkHit(this.ball, this.ballSegment))
					GameThread.playSound(1);
				else if (this.ghoulSensor.checkTrigger(this.ball, this.ballSegment))
				{
					GameThread.playSound(8);
					switch(RampTrack.state)
					{
					case 1:
						super.banner.showMessage("GHOUL ATTACK", false, 0);
						super.scores[super.currentPlayer] += 100;
						break;
					case 2:
						super.banner.showMessage("GHOUL SLAY", false, 0);
						super.scores[super.currentPlayer] += 500;
						break;
					case 3:
						super.banner.showMessage("GHOUL DEATH", false, 0);
						super.scores[super.currentPlayer] += 1000;
						break;
					case 4:
						super.banner.showMessage("YOU HAVE KILLED THE GHOUL!", true, 100);
						super.scores[super.currentPlayer] += 5000;
						// The fourth ghoul stage also relights the kickback.
						lightKickback();
					}
				}
			}
		}
		// Apart from the drain and game-over returns, every frame checks sinkholes, including
		// launcher, orbit, ramp and bonus frames.
		this.ballInSinkhole = checkSinkholes();
		super.timer++;
		super.canvas.updateScroll(this.ball.getRightEdge(), this.ball.getBottomEdge(), Ball.stopped, this.ballSprite);
	}
	
	/**
	 * The drop-target lights in column 2 alternate between the outer pair and the middle one. The
	 * tile 22 of a target that is down is skipped, so that light stops flashing.
	 */
	private void flashLights()
	{
		if(--this.flashTimer == -8)
			this.flashTimer = 8;
		if (this.flashTimer == 8)
		{
			super.canvas.setTile(2, 15, 53);
			if (!this.midDropTarget.hit)
				super.canvas.setTile(2, 16, 22);
			super.canvas.setTile(2, 17, 53);
			// The orbit arrows blink only while OrbitTrack.bonusTime is nonzero. The sinkhole
			// light at 4, 9 blinks only while flash of sinkholeSpecs[0] is 0.
			if(OrbitTrack.bonusTime != 0)
			{
				super.canvas.setTile(1, 11, 52);
				super.canvas.setTile(9, 10, 50);
				super.canvas.setTile(10, 8, 19);
			}
			if (super.sinkholeSpecs[0].flash == 0)
				super.canvas.setTile(4, 9, 51);
		}
		else if (this.flashTimer == 0)
		{
			if(!this.leftDropTarget.hit)
				super.canvas.setTile(2, 15, 22);
			super.canvas.setTile(2, 16, 53);
			if(!this.rightDropTarget.hit)
				super.canvas.setTile(2, 17, 22);
			if(OrbitTrack.bonusTime != 0)
			{
				super.canvas.setTile(1, 11, 21);
				super.canvas.setTile(9, 10, 19);
				super.canvas.setTile(10, 8, 50);
			}
			if(super.sinkholeSpecs[0].flash == 0)
				super.canvas.setTile(4, 9, 20);
		}
	}
	
	private void advanceRightOrbit()
	{
		// rightHits is read here, not advanced. Cases 1 to 9 each light one more orbit tile,
		// replacing the unlit tiles 49 down to 41 that resetOrbitTiles sets.
		super.banner.showMessage(new StringBuffer().append("RIGHT ORBIT ").append(this.orbitSensor.rightHits).toString(), true, 10);
		switch(this.orbitSensor.rightHits)
		{
		case 1:
			super.canvas.setTile(11, 7, 18);
			break;
		case 2:
			super.canvas.setTile(10, 6, 17);
			break;
		case 3:
			super.canvas.setTile(8, 3, 16);
			break;
		case 4:
			super.canvas.setTile(6, 2, 15);
			break;
		case 5:
			super.canvas.setTile(4, 3, 14);
			break;
		case 6:
			super.canvas.setTile(2, 4, 13);
			break;
		case 7:
			super.canvas.setTile(1, 5, 12);
			break;
		case 8:
			super.canvas.setTile(0, 7, 11);
			break;
		case 9:
			super.canvas.setTile(0, 9, 10);
			super.banner.clearHold();
			super.banner.showMessage(new StringBuffer().append("ORBIT BONUS 1000").append(this.orbitSensor.rightHits).toString(), true, 10);
			break;
		case 10:
			// On the tenth count the orbit wraps to 1: every orbit tile is cleared and the first
			// one is relit.
			this.orbitSensor.rightHits = 1;
			resetOrbitTiles();
			super.canvas.setTile(11, 7, 18);
		}
	}
	
	private void advanceSpell()
	{
		// Both an orbit result of 1 and randomiser award 1 lead here. Steps 1 to 5 light the spell
		// letters one by one.
		spellLevel++;
		switch(spellLevel)
		{
		case 1:
			super.canvas.setTile(3, 18, 0);
			break;
		case 2:
			super.canvas.setTile(4, 17, 1);
			super.canvas.setTile(4, 18, 2);
			break;
		case 3:
			super.canvas.setTile(5, 17, 3);
			break;
		case 4:
			super.canvas.setTile(6, 17, 4);
			break;
		case 5:
			super.canvas.setTile(7, 17, 5);
			super.canvas.setTile(7, 18, 6);
			break;
		case 6:
			// The mutation picks both ball sprite frames and the points. For example, mutation 2
			// shows frame 2 and adds 2000.
			int mutation = GameThread.randomUpTo(3) + 1;
			this.ballSprite.setFrame(mutation);
			this.rampBallSprite.setFrame(mutation);
			int bonus = mutation * 1000;
			super.banner.clearHold();
			super.banner.showMessage(new StringBuffer().append("BALL MUTATION ").append(bonus).append(" POINTS").toString(), true, 50);
			super.canvas.setTile(8, 18, 0);
			super.scores[super.currentPlayer] += bonus;
			break;
		case 7:
			// Step 7 restarts the spell at 1, so the default case is reached only if spellLevel
			// was set elsewhere.
			spellLevel = 1;
			resetSpellTiles();
			super.canvas.setTile(3, 18, 0);
			break;
		default:
			break;
		}
		// The SPELL PLUS message follows every step, including the mutation and the wrap.
		super.banner.showMessage(new StringBuffer().append("SPELL PLUS ").append(spellLevel).toString(), false, 0);
	}
	
	private void resetTableTiles()
	{
		spellLevel = 0;
		resetSpellTiles();
		super.canvas.setTile(1, 15, 37);
		super.canvas.setTile(1, 16, 37);
		super.canvas.setTile(1, 17, 37);
		super.canvas.setTile(4, 9, 51);
		super.canvas.setTile(2, 15, 53);
		super.canvas.setTile(2, 16, 53);
		super.canvas.setTile(2, 17, 53);
		super.canvas.setTile(4, 6, 55);
		super.canvas.setTile(5, 6, 56);
		super.canvas.setTile(6, 6, 77);
		super.canvas.setTile(9, 1, 38);
		super.canvas.setTile(10, 1, 39);
		super.canvas.setTile(11, 1, 40);
		super.canvas.setTile(2, 6, 57);
		super.canvas.setTile(3, 6, 58);
		// The outlane tiles 60 and 61 are the unlit states that checkOutlanes compares against 62
		// and 63.
		super.canvas.setTile(0, 21, 60);
		super.canvas.setTile(11, 21, 61);
		resetOrbitTiles();
		super.canvas.setTile(1, 11, 52);
		super.canvas.setTile(9, 10, 50);
		super.canvas.setTile(10, 8, 19);
	}
	
	private void resetSpellTiles()
	{
		super.canvas.setTile(3, 18, 30);
		super.canvas.setTile(4, 17, 31);
		super.canvas.setTile(4, 18, 32);
		super.canvas.setTile(5, 17, 33);
		super.canvas.setTile(6, 17, 34);
		super.canvas.setTile(7, 17, 35);
		super.canvas.setTile(7, 18, 36);
		super.canvas.setTile(8, 18, 30);
	}
	
	private void resetOrbitTiles()
	{
		super.canvas.setTile(0, 9, 41);
		super.canvas.setTile(0, 7, 42);
		super.canvas.setTile(1, 5, 43);
		super.canvas.setTile(2, 4, 44);
		super.canvas.setTile(4, 3, 45);
		super.canvas.setTile(6, 2, 46);
		super.canvas.setTile(8, 3, 47);
		super.canvas.setTile(10, 6, 48);
		super.canvas.setTile(11, 7, 49);
	}
	
	private void checkTargets(Segment seg)
	{
		// Both cauldrons are updated before the drop-target checks. A lit cauldron animates and
		// takes hits here every physics frame.
		this.updateCauldron(this.leftCauldronSprite, this.leftCauldron, this.rightCauldron, seg);
		this.updateCauldron(this.rightCauldronSprite, this.rightCauldron, this.leftCauldron, seg);
		// With both cauldrons out, all three targets down lights both and stamps litTime.
		// Otherwise, while any cauldron is lit, 500 frames after litTime puts everything out; for
		// example, litTime 1000 expires at timer 1500.
		if(!this.leftCauldron.lit && !this.rightCauldron.lit)
		{
			if(this.leftDropTarget.hit && this.midDropTarget.hit && this.rightDropTarget.hit)
			{
				super.banner.clearHold();
				super.banner.showMessage("SHOOT THE CAULDRONS!", true, 100);
				this.leftCauldron.reset();
				this.rightCauldron.reset();
				this.leftCauldronSprite.enabled = true;
				this.rightCauldronSprite.enabled = true;
				this.leftCauldron.lit = true;
				this.rightCauldron.lit = true;
				Cauldron.litTime = super.timer;
				super.scores[super.currentPlayer] += 100;
			}
		}
		else if (super.timer - Cauldron.litTime > 499)
		{
			super.canvas.setTile(1, 15, 37);
			super.canvas.setTile(1, 16, 37);
			super.canvas.setTile(1, 17, 37);
			this.leftDropTarget.hit = false;
			this.midDropTarget.hit = false;
			this.rightDropTarget.hit = false;
			this.leftCauldronSprite.enabled = false;
			this.leftCauldron.lit = false;
			this.rightCauldronSprite.enabled = false;
			this.rightCauldron.lit = false;
			super.banner.showMessage("CAULDRONS DEACTIVATED", true, 50);
		}
		// The branches are an else-if chain, so at most one of the extra-ball kick or a drop
		// target fires per frame. The kick is used up until lightKickback relights it.
		if (this.kickbackLit && this.kickbackZone.intersects(seg))
		{
			GameThread.playSound(12);
			this.kickbackLit = false;
			super.canvas.setTile(0, 20, 54);
			// The ball is moved to 4, 160 and prevX and prevY are set to the new position before
			// the fixed kick velocity is applied.
			this.ball.setPosX(4);
			this.ball.setPosY(160);
			Ball.prevX = Ball.posX;
			Ball.prevY = Ball.posY;
			Ball.velY = -750;
			Ball.velX = 250;
		}
		else if (!this.leftDropTarget.hit && this.leftDropTarget.overlaps(seg))
		{
			GameThread.playSound(3);
			this.leftDropTarget.hit = true;
			// Tile 59 marks a target as down. The three down tiles are set back to 37 when the
			// cauldrons go out or are both destroyed.
			super.canvas.setTile(1, 15, 59);
			super.scores[super.currentPlayer] += 10;
		}
		else if (!this.midDropTarget.hit && this.midDropTarget.overlaps(seg))
		{
			GameThread.playSound(4);
			this.midDropTarget.hit = true;
			super.canvas.setTile(1, 16, 59);
			super.scores[super.currentPlayer] += 10;
		}
		else if (!this.rightDropTarget.hit && this.rightDropTarget.overlaps(seg))
		{
			GameThread.playSound(5);
			this.rightDropTarget.hit = true;
			super.canvas.setTile(1, 17, 59);
			super.scores[super.currentPlayer] += 10;
		}
		// On a frame where consume is false, the randomiser sprite just shows the next frame, so
		// the selector keeps turning until an award lands.
		if(this.randomiser.consume())
		{
			int award = this.randomiser.nextFrame();
			super.banner.clearHold();
			switch(award)
			{
			case 1:
				advanceSpell();
				break;
			case 2:
				// Award 2 doubles the multiplier, so 3 becomes 6. The top lanes only ever add 1.
				super.multiplier <<= 1;
				super.banner.showMessage(new StringBuffer().append("BONUS MULTIPLIER X").append(super.multiplier).toString(), true, 100);
				break;
			case 3:
				super.banner.showMessage("ORBITS WORTH 2000 POINTS", true, 300);
				OrbitTrack.bonusTime = 300;
				break;
			case 4:
				super.banner.showMessage("SUPER JETS!", true, 300);
				// Award 4 starts the same 300-frame super jets window that updateBumpers opens
				// when jetsLeft runs out.
				Bumper.superJetsTime = super.timer;
				this.jetsLeft = 35;
			}
		}
		else
			this.randomSprite.setFrame(randomiser.nextFrame());
	}
	
	/**
	 * Returns true while the cauldron is lit, whether or not it was hit this frame.
	 */
	private boolean updateCauldron(AnimatedSprite sprite, Cauldron cauldron, Cauldron otherCauldron, Segment segment)
	{
		if(cauldron.lit)
		{
			sprite.setFrame(cauldron.tick());
			if(cauldron.checkCollision(segment, this.ball))
			{
				GameThread.playSound(16);
				// hits is sampled before hit(), so the cauldron breaks on the hit made when it
				// already held 5. Below that, remaining is 5 - hitsBefore; for example, 4 gives "1
				// MORE HIT".
				int hitsBefore = cauldron.hits;
				cauldron.hit();
				super.scores[super.currentPlayer] += 50;
				if(hitsBefore == 5)
				{
					sprite.enabled = false;
					cauldron.lit = false;
					// Destroying the second cauldron awards a ball through extraBalls and rearms
					// the drop targets.
					if(!otherCauldron.lit)
					{
						super.banner.clearHold();
						super.banner.showMessage("BONUS BALL!", false, 10);
						super.extraBalls[super.currentPlayer]++;
						super.canvas.setTile(1, 15, 37);
						super.canvas.setTile(1, 16, 37);
						super.canvas.setTile(1, 17, 37);
						this.leftDropTarget.hit = false;
						this.midDropTarget.hit = false;
						this.rightDropTarget.hit = false;
					}
					else
						super.banner.showMessage("CAULDRON DESTROYED", true, 50);
				}
				else
				{
					int remaining = 5 - hitsBefore;
					if(remaining > 1)
						super.banner.showMessage(new StringBuffer().append(remaining).append(" MORE HITS").toString(), false, 0);
					else
						super.banner.showMessage(new StringBuffer().append(remaining).append(" MORE HIT").toString(), false, 0);
				}
			}
			return true;
		}
		else
			return false;
	}
	
	private boolean checkSinkholes()
	{
		// The loop scans sinkholes from the last to the first, and the first one whose isHit test
		// passes decides the result.
		for(int holeIndex = super.sinkholeSpecs.length; --holeIndex >= 0;)
		{
			if(!super.sinkholeSpecs[holeIndex].isHit(Ball.posX, Ball.posY, 3))
				continue;
			// A true update releases the ball: 100 points and the ball sprite returns. Only when
			// flash is 0 does the release also set flash to 300 and reshuffle the mode selector.
			if(super.sinkholeSpecs[holeIndex].update(this.ball))
			{
				GameThread.playSound(10);
				GameCanvas.sinkholes[holeIndex].setFrame(super.sinkholeSpecs[holeIndex].state);
				super.canvas.setTile(2, 6, 57);
				super.canvas.setTile(3, 6, 58);
				this.ballSprite.enabled = true;
				super.scores[super.currentPlayer] += 100;
				if(super.sinkholeSpecs[holeIndex].flash != 0)
					return false;
				super.sinkholeSpecs[holeIndex].flash = 300;
				super.banner.showMessage("MODE SELECTOR ACTIVATED", true, 160);
				this.randomiser.randomize();
				return false;
			}
			// While the sinkhole holds the ball, the ball sprite stays hidden and the two tiles at
			// row 6 blink every 8 frames. Returning true keeps free physics paused next frame.
			GameCanvas.sinkholes[holeIndex].setFrame(super.sinkholeSpecs[holeIndex].state);
			super.canvas.setTile(4, 9, 51);
			if((super.timer & 8) == 8)
			{
				super.canvas.setTile(2, 6, 57);
				super.canvas.setTile(3, 6, 58);
			} else
			{
				super.canvas.setTile(2, 6, 26);
				super.canvas.setTile(3, 6, 27);
			}
			this.ballSprite.enabled = false;
			return true;
		}
		return false;
	}
	
	public void updateBumpers()
	{
		// Bumpers are scanned from the last spec to the first. Every bumper whose bump reports a
		// hit scores in the same frame.
		for(int bumperIndex = GameLogic.bumperSpecs.length; --bumperIndex >= 0;)
		{
			if(GameLogic.bumperSpecs[bumperIndex].bump(this.ball))
			{
				int now = super.timer;
				// Within 300 frames of Bumper.superJetsTime, every bump scores 2000. Both randomiser award 4
				// and jetsLeft reaching 0 start this window.
				if(now - Bumper.superJetsTime < 300)
					super.scores[super.currentPlayer] += 2000;
				else
				{
					Bumper.superJetsTime = 0;
					super.scores[super.currentPlayer] += 100;
					this.jetsLeft--;
					super.banner.showMessage(new StringBuffer().append(this.jetsLeft).append(" JETS LEFT").toString(), false, 0);
					if(this.jetsLeft == 0)
					{
						super.banner.clearHold();
						super.banner.showMessage("SUPER JETS!", true, 300);
						Bumper.superJetsTime = super.timer;
						this.jetsLeft = 35;
					}
				}
				GameThread.noOp(50);
				GameThread.playSound(14);
			}
			// An active bumper's sprite steps through its animation whether or not it was hit this
			// frame.
			if(GameLogic.bumperSpecs[bumperIndex].active)
				GameCanvas.bumpers[bumperIndex].setFrame(GameLogic.bumperSpecs[bumperIndex].nextFrame());
		}
		
	}
	
	private void lightKickback()
	{
		// Tile 23 shows the kickback lit. Firing the kickback swaps it to 54.
		super.canvas.setTile(0, 20, 23);
		this.kickbackLit = true;
	}
	
	private void checkOutlanes(Segment seg)
	{
		// An eject zone adds 1000 to bonusScore only while its lane tile is lit: 62 on the left
		// and 63 on the right.
		if(this.leftEjectZone.intersects(seg) && super.canvas.getTile(0, 21) == 62)
			super.bonusScore = super.bonusScore + 1000;
		else
			if(this.rightEjectZone.intersects(seg) && super.canvas.getTile(11, 21) == 63)
				super.bonusScore = super.bonusScore + 1000;
		// laneDelay is shared with checkTopLanes. Lane changes from the flippers happen at most
		// once every 10 frames.
		if(--this.laneDelay > 0)
			return;
		// A flipper press moves the lit outlane. From 60/61 the left becomes 62; from any other
		// left tile, the right becomes 63. For example, 60/61 gives 62/61, and ten frames later a
		// press gives 60/63.
		if(super.leftFlipperPressed || rightFlipperPressed)
		{
			if(super.canvas.getTile(0, 21) == 60)
			{
				super.canvas.setTile(0, 21, 62);
				super.canvas.setTile(11, 21, 61);
			} else
			{
				super.canvas.setTile(0, 21, 60);
				super.canvas.setTile(11, 21, 63);
			}
			this.laneDelay = 10;
		}
	}
	
	private void checkTopLanes(Segment seg)
	{
		// Crossing a top lane lights it: tile 24 on the left, and 25 with 76 on the right.
		if(this.leftLaneZone.intersects(seg))
		{
			GameThread.playSound(6);
			super.canvas.setTile(4, 6, 24);
		}
		else if(this.rightLaneZone.intersects(seg))
		{
			GameThread.playSound(7);
			super.canvas.setTile(5, 6, 25);
			super.canvas.setTile(6, 6, 76);
		}
		if(--this.laneDelay > 0)
			return;
		// Once both lanes are lit and laneDelay has run out, the multiplier goes up by one and
		// both lanes are cleared to 55, 56 and 77.
		if(super.canvas.getTile(4, 6) == 24 && super.canvas.getTile(5, 6) == 25)
		{
			super.multiplier++;
			super.banner.showMessage(new StringBuffer().append("BONUS X ").append(super.multiplier).toString(), false, 20);
			super.canvas.setTile(4, 6, 55);
			super.canvas.setTile(5, 6, 56);
			super.canvas.setTile(6, 6, 77);
		}
		// A flipper press moves a single lit lane to the other side. Both lanes unlit, or both
		// lit, are left alone.
		if(super.leftFlipperPressed || rightFlipperPressed)
		{
			if(super.canvas.getTile(4, 6) == 55 && super.canvas.getTile(5, 6) == 25)
			{
				super.canvas.setTile(4, 6, 24);
				super.canvas.setTile(5, 6, 56);
				super.canvas.setTile(6, 6, 77);
			}
			else if(super.canvas.getTile(4, 6) == 24 && super.canvas.getTile(5, 6) == 56)
			{
				super.canvas.setTile(4, 6, 55);
				super.canvas.setTile(5, 6, 25);
				super.canvas.setTile(6, 6, 76);
			}
			this.laneDelay = 10;
		}
	}
	
	private void loseBall()
	{
		// The ball sprite is hidden and the flippers are dropped before the save decision, so both
		// outcomes start from the same display.
		this.ballSprite.enabled = false;
		int flipperIndex = GameLogic.flipperSpecs.length;
		while(--flipperIndex >= 0)
			GameCanvas.flippers[flipperIndex].setFrame(0);
		// Ball save applies only while timer is below 680 and ballSaved is clear. Because
		// ballSaved is then set, a second loss goes to the bonus count.
		if((super.timer < 680) && !super.ballSaved)
		{
			super.ballSaved = true;
			super.banner.clearHold();
			super.banner.showMessage("BALL SAVED", false, 0);
			// messageTimer 50 delays the next "PL. n BALL m" message while "BALL SAVED" shows.
			super.messageTimer = 50;
			resetBall(true);
		}
		else
		{
			GameThread.playSound(15);
			// Setting bonusActive makes later update calls run countBonus until it returns true.
			super.bonusActive = true;
		}
	}
	
	private boolean countBonus()
	{
		// A step runs only when bonusTimer is 0; it then reloads to 20, so steps come 21 frames
		// apart. resetBall leaves bonusTimer at 0, so the first step is immediate.
		if(this.bonusTimer-- != 0)
			return false;
		this.bonusTimer = 20;
		// Steps bonusCountdown from 0 up to the multiplier, showing bonusScore times the step. The
		// bonus is added once, when the countdown passes the multiplier or the bonusScore is zero.
		// Example: bonusScore 1500 and multiplier 2 show "X 1 1500" and "X 2 3000", then add 3000.
		if((super.bonusCountdown <= super.multiplier) && (super.bonusScore != 0))
		{
			if(super.bonusCountdown == 0)
			{
				super.banner.clearHold();
				super.banner.showMessage("BONUS  BONUS", false, 0);
			}
			else
			{
				super.banner.showMessage(new StringBuffer().append("X ").append(super.bonusCountdown).append(" ").append(super.bonusScore * super.bonusCountdown).toString(), false, 0);
			GameThread.playSound(13);
			}
			super.bonusCountdown++;
			return false;
		}
		else
		{
			// With a zero bonusScore, this is reached on the first step and adds nothing.
			super.scores[super.currentPlayer] += super.bonusScore * super.multiplier;
			return true;
		}
	}
	
	private void nextPlayer()
	{
		// findNextPlayer returns -1 when no player can play another ball.
		int player = findNextPlayer();
		// A next player at or before the current one means every player has played this ball.
		// ballNumber is advanced and the player is looked up again before moving on.
		if(player != -1 && player <= super.currentPlayer)
		{
			super.ballNumber++;
			player = findNextPlayer();
		}
		super.banner.clearHold();
		// The finished player's score is shown before currentPlayer moves on.
		super.banner.showMessage(new StringBuffer().append("SCORE ").append(super.scores[super.currentPlayer]).toString(), false, 0);
		if(player != -1)
		{
			super.messageTimer = 50;
			super.currentPlayer = player;
			resetBall(false);
		}
		else
		{
			// No player has a ball left: the game ends. With more than one player, the winning
			// player is shown for 320 frames.
			super.gameOver = true;
			// GameThread.state becomes 10, and clearing scoreChecked arms the high-score check in
			// update.
			GameThread.state = 10;
			super.bonusActive = false;
			this.ballLaunched = false;
			this.scoreChecked = false;
			GameCanvas.scrollStep = -1;
			if(super.playerCount > 1)
			{
				super.messageTimer = 320;
				super.currentPlayer = winningPlayer();
				super.banner.showMessage(new StringBuffer().append("PLAYER ").append(super.currentPlayer + 1).append(" IS THE WINNER. SCORE ").append(super.scores[super.currentPlayer]).toString(), true, 320);
			}
			else
				super.messageTimer = 50;
		}
	}
	
	public void updateHelp()
	{
		// timer also runs on the help screen. Bit 16 shows the arrow for 16 frames and hides it
		// for the next 16.
		if((++this.timer & 0x10) == 16)
			this.arrowSprite.enabled = true;
		else
			this.arrowSprite.enabled = false;
		if(FeatureHelp.index == 4)
		{
			// On help page 4, both cauldron sprites animate as they would when lit in play.
			this.leftCauldronSprite.setFrame(this.leftCauldron.tick());
			this.rightCauldronSprite.setFrame(this.rightCauldron.tick());
		}
		super.banner.update();
	}
	
	public void nextHelpPage()
	{
		this.showHelpPage(this.featureHelp.nextFeature());
	}
	
	public void previousHelpPage()
	{
		this.showHelpPage(this.featureHelp.previousFeature());
	}
	
	// packed holds the arrow's x in the low 16 bits and its y in the high bits
	public void showHelpPage(int packed)
	{
		int tileX = packed & 0xffff;
		int tileY = packed >> 16;
		// Page 4 shows the cauldrons and sets hitPending on both. Pages 3 and 5, next to it, hide
		// them again, and other pages leave them as they are.
		if(FeatureHelp.index == 4)
		{
			this.leftCauldronSprite.enabled = true;
			this.rightCauldronSprite.enabled = true;
			this.leftCauldron.hitPending = true;
			this.rightCauldron.hitPending = true;
		} else if(FeatureHelp.index == 3 || FeatureHelp.index == 5)
		{
			this.leftCauldronSprite.enabled = false;
			this.rightCauldronSprite.enabled = false;
		}
		// The view scrolls to 8 left of the packed x, with the arrow sprite passed as the sprite
		// to place.
		super.canvas.updateScroll(tileX - 8, tileY, false, this.arrowSprite);
		super.banner.showMessage(this.featureHelp.currentText(), true, 0);
	}
	
	/**
	 * Draw order sets layering. The ramp covers the first ball sprite but not rampBallSprite, and the
	 * translate is undone at the end.
	 */
	public void paint(Graphics graphics, int offsetX, int offsetY)
	{
		graphics.translate(offsetX, offsetY);
		this.randomSprite.draw(graphics);
		this.trapDoorSprite.draw(graphics);
		this.plungerSprite.draw(graphics);
		this.ballSprite.draw(graphics);
		// Only sinkhole 0, bumpers 0 and 1, and flippers 0 and 1 are drawn, while update walks the
		// full spec arrays.
		GameCanvas.sinkholes[0].draw(graphics);
		GameCanvas.bumpers[0].draw(graphics);
		GameCanvas.bumpers[1].draw(graphics);
		this.rampSprite.draw(graphics);
		GameCanvas.flippers[0].draw(graphics);
		GameCanvas.flippers[1].draw(graphics);
		this.leftCauldronSprite.draw(graphics);
		this.rightCauldronSprite.draw(graphics);
		this.rampBallSprite.draw(graphics);
		this.arrowSprite.draw(graphics);
		this.gameOverSprite.draw(graphics);
		graphics.translate(-offsetX, -offsetY);
	}
}
