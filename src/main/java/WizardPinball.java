/*
 * Runs one pinball table. The constructor places bumpers, targets, sensors and a spinner at fixed
 * table coordinates, and loadAssets reads the tile and data files and builds the sprites.
 * resetGame and resetTable return the per-game and per-ball state to its start values. updateTable
 * is the per-frame step: it handles the plunger start, the end-of-ball bonus count and the
 * game-over scroll, and otherwise runs exactly one of the plunger, orbit, ghoul ramp or free-ball
 * branches. Most lights are tile values set through game.setLayerValue, and several checks read
 * those values back as state, so changing a tile number here also changes the scoring logic. All
 * fields are static, so every instance shares them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.render.Sprite;

/**
 * Builds on TableBase, whose inherited members (game, display and the per-player scoring fields)
 * this class reads and writes directly.
 */
public final class WizardPinball extends TableBase {
    private static Bumper leftCauldron;
    private static Bumper rightCauldron;
    private static Hitbox targetOne;
    private static Hitbox targetTwo;
    private static Hitbox targetThree;
    private static RandomTimer spinner;
    public static Plunger plunger;
    private static OrbitPath orbitTracker;
    private static GhoulRamp ghoulTracker;
    public static TipsPanel tipsPanel;
    private static Segment ballPosition;
    /**
     * Result of checkModeSelectors at the end of each updateTable. While true, the next frame
     * skips the free-ball checks because the ball is held in a selector hole.
     */
    private static boolean selectorActive;
    /**
     * During game over, decides whether the game-over sprite slides in and the launcher shows the
     * ball. nextPlayer clears it at game end so the high-score check runs only once, at the first
     * message timeout.
     */
    private static boolean introShowing;
    /**
     * Stepped by advanceSpell. Values 1 to 6 light the spell tiles one by one, and 7 wraps back to
     * 1.
     */
    private static int spellLevel;
    /**
     * Jet hits still needed before super jets start. checkSuperJets counts it down from 35.
     */
    private static int superJetsLeft;
    private static final int maxSuperJets = 35;
    /**
     * Shared throttle for the flipper-driven light swaps. checkRampBonus decrements it and
     * checkSlingBonus reloads it to 10, so holding a flipper swaps the lights once every 10
     * frames.
     */
    private static int bonusTimer2;
    /**
     * Frames to wait between bonus-count steps. finishBonusCount reloads it with 20.
     */
    private static int bonusDelay;
    /**
     * Runs down from 8 to -7 and then wraps to 8, a 16-frame period. updateLights switches the
     * blinking tiles at 8 and at 0, so each state lasts 8 frames.
     */
    private static int lightCycle;
    /**
     * Set when the plunger is pressed. While true, updateTable skips the start and player/ball
     * message logic; resetTable and the end of the game clear it.
     */
    private static boolean ballEnding;
    /**
     * While true, the repeating player/ball message is not shown. The first plunger press clears
     * it.
     */
    private static boolean attractMode;
    /**
     * Screen-relative y of the game-over sprite. It starts at -30 and rises by 2 per frame while
     * below 15: -30, -28, …, 14, 16, then stops.
     */
    private static int gameOverY;
    /**
     * Frame counter for the trap-door cycle. Positive values count down to opening or closing. The
     * values -5, -10 and -15 step the door animation before the counter is reloaded.
     */
    private static int whackCountdown;
    /**
     * True while the trap door is open, which is the only time the whack zone pays.
     */
    private static boolean bonusPhase;
    private static Segment whackZone;
    private static Segment leftSensor;
    private static Segment rightSensor;
    private static Segment topLeftSensor;
    private static Segment cornerSensor;
    private static Segment startZone;
    /**
     * While true, the ball entering startZone is kicked up the table once. armRamp sets it again.
     */
    private static boolean rampReady;
    public static Sprite ballSprite;
    public static Sprite altBallSprite;
    public static Sprite plungerSprite;
    public static Sprite leftCauldronSprite;
    public static Sprite rightCauldronSprite;
    public static Sprite rampOneSprite;
    public static Sprite rampTwoSprite;
    public static Sprite trapDoorSprite;
    public static Sprite gameOverSprite;
    public static Sprite spinnerSprite;
    public static Sprite arrowSprite;

    /**
     * Coordinates are table pixels. The ball starts at the plunger position (99,187), which
     * updateTable also uses for the launcher during game over.
     */
    public WizardPinball(PinballCanvas display) {
        super(display);
        // Must be set before the Ball, Bumper and Segment objects below, because each of them
        // takes gravity at construction.
        gravity = 80;
        tipsPanel = new TipsPanel(super.display);
        plunger = new Plunger(97, 192);
        orbitTracker = new OrbitPath();
        ghoulTracker = new GhoulRamp();
        ball = new Ball(99, 187, 200, gravity);
        leftCauldron = new Bumper(26, 105, gravity);
        rightCauldron = new Bumper(55, 105, gravity);
        targetOne = new Hitbox(8, 120);
        targetTwo = new Hitbox(8, 128);
        targetThree = new Hitbox(8, 136);
        startZone = new Segment(0, 160, 8, 160, gravity);
        leftSensor = new Segment(31, 48, 37, 48, gravity);
        rightSensor = new Segment(43, 48, 49, 48, gravity);
        topLeftSensor = new Segment(0, 168, 8, 168, gravity);
        cornerSensor = new Segment(88, 168, 96, 168, gravity);
        whackZone = new Segment(48, 95, 63, 95, gravity);
        spinner = new RandomTimer(40, 119, 5);
    }

    /**
     * The data loaders must run before loadSprites, because loadSprites passes the targets,
     * bumpers and lights arrays to the game to build their sprites.
     */
    public void loadAssets() {
        loadTiles("/tiles.png", "/tl.bin", 13, 26);
        GameController.addCountdown(5);
        loadTargets("/bl.bin");
        GameController.addCountdown(5);
        loadBumpers("/fl.bin");
        GameController.addCountdown(5);
        loadLights("/sl.bin");
        GameController.addCountdown(5);
        loadSprites();
        loadTracks("/cl.bin");
    }

    private void loadSprites() {
        try {
            Image cauldronImage = Image.createImage("/cauldrons.png");
            // Both cauldron sprites share one image. Each is placed at its Bumper's origin so the
            // drawing lines up with the collision body.
            leftCauldronSprite = new Sprite(cauldronImage, 16, 29);
            leftCauldronSprite.setPosition(leftCauldron.originX, leftCauldron.originY);
            rightCauldronSprite = new Sprite(cauldronImage, 16, 29);
            rightCauldronSprite.setPosition(rightCauldron.originX, rightCauldron.originY);
            rampOneSprite = new Sprite(Image.createImage("/ramp1.png"), 38, 62);
            rampOneSprite.setPosition(56, 21);
            GameController.addCountdown(5);
            rampTwoSprite = new Sprite(Image.createImage("/ramp2.png"), 29, 61);
            rampTwoSprite.setPosition(72, 83);
            gameOverSprite = new Sprite(Image.createImage("/gameover.png"), 64, 28);
            trapDoorSprite = new Sprite(Image.createImage("/trap_door.png"), 22, 21, false);
            trapDoorSprite.setPosition(45, 86);
            GameController.addCountdown(5);
            // The sprite arrays built here are indexed in step with their source arrays:
            // checkSuperJets uses PinballCanvas.bumperSprites[i] for targets[i],
            // checkModeSelectors uses sinkholes[i] for lights[i], and resetTable uses flippers[i]
            // over bumpers.length.
            super.game.createBumpers(targets);
            GameController.addCountdown(5);
            super.game.createFlippers(bumpers);
            GameController.addCountdown(5);
            super.game.createSinkholes(lights);
            spinnerSprite = new Sprite(Image.createImage("/random.png"), 16, 16, false);
            spinnerSprite.setPosition(spinner.baseX, spinner.baseY);
            GameController.addCountdown(5);
            // The main and alternate ball sprites share one image. resetTable and advanceSpell
            // keep their frames in step.
            Image ballImage = Image.createImage("/ball.png");
            ballSprite = new Sprite(ballImage, 7, 7);
            plungerSprite = new Sprite(Image.createImage("/plunger.png"), 8, 8);
            plungerSprite.setPosition(Plunger.originX, Plunger.originY);
            altBallSprite = new Sprite(ballImage, 7, 7);
            arrowSprite = new Sprite(Image.createImage("/arrow.png"), 14, 16);
            GameController.addCountdown(5);
        } catch (Exception ignored) {
        }
    }

    /**
     * Per-game reset. After the base reset it hides the game-over sprite, places it at -30 so it
     * can slide in later, shows the control help, and then runs the per-ball reset.
     */
    public void resetGame(boolean _attractMode) {
        super.resetGame(_attractMode);
        gameOverSprite.visible = false;
        gameOverY = -30;
        attractMode = _attractMode;
        arrowSprite.visible = false;
        introShowing = true;
        display.showMessage("WIZARD PINBALL.   5 - PLUNGER   1 - LEFT FLIPPER   3 - RIGHT FLIPPER   2 - BOTH FLIPPERS", true, 0);
        resetTable(false);
    }

    /**
     * Per-ball reset, called from resetGame, from drainBall after a ball save, and from
     * nextPlayer. _isNewBall is only passed on to the base class.
     */
    public void resetTable(boolean _isNewBall) {
        super.resetTable(_isNewBall);
        // Refreshes the cached bounds so the first checks do not use the previous ball's position.
        ballPosition = ball.getBounds();
        altBallSprite.visible = false;
        ballSprite.visible = true;
        ballSprite.setFrame(0);
        altBallSprite.setFrame(0);
        for (int i = bumpers.length; --i >= 0; ) {
            PinballCanvas.flippers[i].setFrame(0);
        }
        leftCauldronSprite.visible = false;
        rightCauldronSprite.visible = false;
        selectorActive = false;
        bonusTimer2 = 0;
        bonusDelay = 0;
        // Set to 9 so that the first updateLights call decrements it to 8 and draws the blinking
        // lights right away.
        lightCycle = 9;
        // The first trap-door opening comes after 1800 free-ball frames. Later cycles stay closed
        // for 1000 frames and open for 400.
        whackCountdown = 1800;
        bonusPhase = false;
        trapDoorSprite.setFrame(0);
        superJetsLeft = 35;
        // resetLights also puts back the tile values that checkRampBonus and checkSlingBonus
        // compare against, so it must run before any of those checks.
        resetLights();
        GameController.addCountdown(5);
        armRamp();
        ball.reset();
        ballSprite.visible = true;
        plunger.reset();
        leftCauldron.reset();
        rightCauldron.reset();
        targetOne.deactivate();
        targetTwo.deactivate();
        targetThree.deactivate();
        rampReady = true;
        spinner.reset();
        orbitTracker.reset();
        ghoulTracker.reset();
        ballEnding = false;
    }

    /**
     * Called once per frame. It handles the start messages, ticks the display and lights, runs one
     * exclusive branch, and then updates selectorActive, the timer and the launcher. The game-over
     * and drain paths return before those last three steps.
     */
    public void updateTable() {
        if (!ballEnding) {
            // A plunger press during game over starts a fresh game before launching, which is why
            // resetGame runs before the flags below are set.
            if (plunger.pressed) {
                if (gameOver) {
                    resetGame(false);
                    gameOver = false;
                    GameController.state = 2;
                }
                ballEnding = true;
                attractMode = false;
                // With timer set to 500, drainBall's save window (timer below 680) lasts about 180
                // timer increments after launch.
                timer = 500;
                display.clearHold();
                display.showMessage("PL." + (currentPlayer + 1) + " BALL " + ballNumber, false, 0);
            }
            // messageTimer is post-decremented. Once it runs out it is held at 0, so the
            // player/ball message is sent again every frame until something sets messageTimer or
            // ballEnding.
            if (messageTimer-- <= 0 && !gameOver && !attractMode) {
                messageTimer = 0;
                display.clearHold();
                display.showMessage("PL." + (currentPlayer + 1) + " BALL " + ballNumber, false, 0);
            }
        }
        display.tick();
        updateLights();
        if (bonusActive) {
            // finishBonusCount returns true only after the bonus has been added to the score. Only
            // then does control pass to the next player.
            if (finishBonusCount()) {
                nextPlayer();
            }
        } else if (gameOver) {
            if (introShowing) {
                gameOverSprite.visible = true;
                if (gameOverY < 15) {
                    gameOverY += 2;
                }
                // Adds the scroll offsets so the sprite stays at a fixed screen position while the
                // table scrolls.
                gameOverSprite.setPosition(15, gameOverY + PinballCanvas.scrollY + PinballCanvas.scrollStep);
            }
            // Runs every 50 frames through the messageTimer reload below. On the first expiry
            // after game end, a qualifying score shows its 1-based rank and value and switches
            // GameController.state to 8. introShowing then becomes true, so this check does not
            // repeat.
            if (messageTimer-- <= 0) {
                if (!introShowing) {

                    if (highScores.qualifies(playerScores[currentPlayer])) {
                        display.showMessage((1 + highScores.findInsertIndex(playerScores[currentPlayer])) + "     " + playerScores[currentPlayer], false, 0);
                        display.tick();
                        GameController.state = 8;
                    }

                    introShowing = true;
                }

                messageTimer = 50;
                display.showMessage(highScores.nextLine(playerScores[currentPlayer]), false, 0);
            }
            if (introShowing) {
                game.updateLauncher(99, 187, true, ballSprite);
            }
            // Returns early, so neither timer nor selectorActive advances during game over.
            return;
        } else if (plunger.active) {
            plunger.update();
            // The plunger sprite moves down by the current charge, so a deeper pull draws the
            // plunger lower.
            plungerSprite.setPosition(plunger.originX, plunger.originY + plunger.charge);
            plunger.stepTrajectory(ball);
        } else if (orbitTracker.active) {
            // A nonzero result means an orbit was completed. It pays 2000 while
            // OrbitPath.bonusTime is nonzero (spinner action 3 sets it to 300) and 50 otherwise.
            // Result 1 then advances the spell and result 2 the orbit lights.
            int result = orbitTracker.step(ball, timer);
            if (result != 0) {
                if (OrbitPath.bonusTime != 0) {
                    playerScores[currentPlayer] += 2000;
                    display.showMessage("ORBIT X 2000", false, 20);
                } else {
                    playerScores[currentPlayer] += 50;
                }
                if (result == 1) {
                    advanceSpell();
                } else if (result == 2) {
                    advanceOrbitLights();
                }
            }
        } else if (GhoulRamp.active) {
            altBallSprite.setPosition(ball.getMinX(), ball.getMinY());
            ghoulTracker.moveBalls(ball, ballSprite, altBallSprite);
            // When both ball sprites are hidden inside the ramp, bit 3 of timer switches the three
            // tiles at (9..11,1) every 8 frames between the blink values and the values
            // resetLights uses.
            if (!altBallSprite.visible && !ballSprite.visible) {
                if ((timer & 8) == 8) {
                    game.setLayerValue(9, 1, 38);
                    game.setLayerValue(10, 1, 39);
                    game.setLayerValue(11, 1, 40);
                } else {
                    game.setLayerValue(9, 1, 7);
                    game.setLayerValue(10, 1, 8);
                    game.setLayerValue(11, 1, 9);
                }
            }
        } else if (!selectorActive) {
            // The ball counts as lost whenever ball.stopped() returns false. drainBall then takes
            // over and this frame ends early.
            if (!ball.stopped()) {
                drainBall();
                return;
            } else {
                checkSuperJets();
                if (ball.getY() > PinballCanvas.scrollLimit) {
                    // Lower-table checks run only when the ball is below
                    // PinballCanvas.scrollLimit.
                    checkLowerTable(ball.getBounds());
                }
                // Bounds are read again after checkLowerTable, and all the checks that follow
                // share this one snapshot.
                ballPosition = ball.getBounds();
                checkTableHits(ballPosition);
                checkCauldrons(ballPosition);
                checkRampBonus(ballPosition);
                checkSlingBonus(ballPosition);
                // Trap-door cycle. When closed, the counter reaches -5, -10 and -15 to show frames
                // 6, 5 and then a random open frame, and is reloaded with 400. When open, the same
                // steps show frames 5, 6 and 0 and reload 1000. A whack sets -4, so the next frame
                // reaches -5 and closing starts at once.
                if (--whackCountdown <= 0) {
                    if (bonusPhase) {
                        if (whackCountdown == -5) {
                            trapDoorSprite.setFrame(5);
                        } else if (whackCountdown == -10) {
                            trapDoorSprite.setFrame(6);
                        } else if (whackCountdown == -15) {
                            trapDoorSprite.setFrame(0);
                            whackCountdown = 1000;
                            bonusPhase = false;
                        }
                    } else if (whackCountdown == -5) {
                        trapDoorSprite.setFrame(6);
                    } else if (whackCountdown == -10) {
                        trapDoorSprite.setFrame(5);
                    } else if (whackCountdown == -15) {
                        trapDoorSprite.setFrame(GameController.randomNonNegative(4) + 1);
                        whackCountdown = 400;
                        bonusPhase = true;
                    }
                } else if (bonusPhase && whackZone.intersects(ballPosition)) {
                    GameController.playSound(9);
                    display.showMessage("WHACK BONUS", false, 0);
                    bonusScore += 100;
                    whackCountdown = -4;
                }
                // Orbit entry is tested first. In a frame where both match, only the orbit is
                // taken.
                if (orbitTracker.checkEntry(ball, ballPosition)) {
                    GameController.playSound(1);
                } else if (ghoulTracker.enterPath(ball, ballPosition)) {
                    GameController.playSound(8);
                    // Each ramp entry pays by ghoul phase: 100, 500, 1000 and then 5000. Phase 4
                    // also calls armRamp, which re-enables the startZone kick.
                    switch (GhoulRamp.phase) {
                        case 1:
                            display.showMessage("GHOUL ATTACK", false, 0);
                            playerScores[currentPlayer] += 100;
                            break;
                        case 2:
                            display.showMessage("GHOUL SLAY", false, 0);
                            playerScores[currentPlayer] += 500;
                            break;
                        case 3:
                            display.showMessage("GHOUL DEATH", false, 0);
                            playerScores[currentPlayer] += 1000;
                            break;
                        case 4:
                            display.showMessage("YOU HAVE KILLED THE GHOUL!", true, 0);
                            playerScores[currentPlayer] += 5000;
                            armRamp();
                            break;
                        default:
                            // do nothing
                            break;
                    }
                }
            }
        }
        // This is reached from the plunger, orbit, ghoul and free-ball branches. Its result
        // controls whether the next frame runs the free-ball checks.
        selectorActive = checkModeSelectors();
        timer++;
        // Keeps the launcher display following the ball's top-left corner.
        game.updateLauncher(ball.getMinX(), ball.getMinY(), Ball.stopped, ballSprite);
    }

    /**
     * Blinks the three target tiles in a chase. At phase 8 they read 53, 22 and 53, and at phase 0
     * they read 22, 53 and 22. A target whose active flag is set is not given 22 in its phase, so
     * it stays at 53. The orbit-bonus tiles blink only while OrbitPath.bonusTime is nonzero, and
     * tile (4,9) only while lights[0].cooldown is 0.
     */
    private void updateLights() {
        if (--lightCycle == -8) {
            lightCycle = 8;
        }
        if (lightCycle == 8) {
            game.setLayerValue(2, 15, 53);
            if (!targetTwo.active) {
                game.setLayerValue(2, 16, 22);
            }
            game.setLayerValue(2, 17, 53);
            if (OrbitPath.bonusTime != 0) {
                game.setLayerValue(1, 11, 52);
                game.setLayerValue(9, 10, 50);
                game.setLayerValue(10, 8, 19);
            }
            if (lights[0].cooldown == 0) {
                game.setLayerValue(4, 9, 51);
            }
        } else if (lightCycle == 0) {
            if (!targetOne.active) {
                game.setLayerValue(2, 15, 22);
            }

            game.setLayerValue(2, 16, 53);

            if (!targetThree.active) {
                game.setLayerValue(2, 17, 22);
            }

            if (OrbitPath.bonusTime != 0) {
                game.setLayerValue(1, 11, 21);
                game.setLayerValue(9, 10, 19);
                game.setLayerValue(10, 8, 50);
            }

            if (lights[0].cooldown == 0) {
                game.setLayerValue(4, 9, 20);
            }
        }
    }

    /**
     * backwardCount values 1 to 9 light the orbit path in the reverse order of the tiles set up in
     * initOrbitLights, from (11,7) to (0,9). Value 10 resets the count to 1, restores all path
     * tiles and relights the first one.
     */
    private void advanceOrbitLights() {
        display.showMessage("RIGHT ORBIT " + orbitTracker.backwardCount, true, 10);
        switch (orbitTracker.backwardCount) {
            case 1:
                game.setLayerValue(11, 7, 18);
                break;
            case 2:
                game.setLayerValue(10, 6, 17);
                break;
            case 3:
                game.setLayerValue(8, 3, 16);
                break;
            case 4:
                game.setLayerValue(6, 2, 15);
                break;
            case 5:
                game.setLayerValue(4, 3, 14);
                break;
            case 6:
                game.setLayerValue(2, 4, 13);
                break;
            case 7:
                game.setLayerValue(1, 5, 12);
                break;
            case 8:
                game.setLayerValue(0, 7, 11);
                break;
            case 9:
                game.setLayerValue(0, 9, 10);
                display.clearHold();
                display.showMessage("ORBIT BONUS 1000" + orbitTracker.backwardCount, true, 10);
                break;
            case 10:
                orbitTracker.backwardCount = 1;
                initOrbitLights();
                game.setLayerValue(11, 7, 18);
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * Each call moves one step. Levels 1 to 5 light the spell tiles that resetSpellLights clears.
     * Level 6 gives the ball a random frame and pays frame × 1000 points; for example, a random
     * result of 2 gives frame 3 and 3000 points. Level 7 clears the tiles and starts again at 1.
     * Every step ends with the SPELL PLUS message.
     */
    private void advanceSpell() {
        spellLevel++;
        switch (spellLevel) {
            case 1:
                game.setLayerValue(3, 18, 0);
                break;
            case 2:
                game.setLayerValue(4, 17, 1);
                game.setLayerValue(4, 18, 2);
                break;
            case 3:
                game.setLayerValue(5, 17, 3);
                break;
            case 4:
                game.setLayerValue(6, 17, 4);
                break;
            case 5:
                game.setLayerValue(7, 17, 5);
                game.setLayerValue(7, 18, 6);
                break;
            case 6:
                int mutation = GameController.randomNonNegative(3) + 1;
                ballSprite.setFrame(mutation);
                altBallSprite.setFrame(mutation);
                int points = mutation * 1000;
                display.clearHold();
                display.showMessage("BALL MUTATION " + points + " POINTS", true, 50);
                game.setLayerValue(8, 18, 0);
                playerScores[currentPlayer] += points;
                break;
            case 7:
                spellLevel = 1;
                resetSpellLights();
                game.setLayerValue(3, 18, 0);
                break;
            default:
                //do nothing
                break;
        }
        display.showMessage("SPELL PLUS " + spellLevel, false, 0);
    }


    /**
     * Start values for every tile light. Several are the states that checks later compare against:
     * (0,21)=60 and (11,21)=61 for checkRampBonus, (4,6)=55 and (5,6)=56 for checkSlingBonus, and
     * the target tiles at 37.
     */
    private void resetLights() {
        spellLevel = 0;
        resetSpellLights();
        game.setLayerValue(1, 15, 37);
        game.setLayerValue(1, 16, 37);
        game.setLayerValue(1, 17, 37);
        game.setLayerValue(4, 9, 51);
        game.setLayerValue(2, 15, 53);
        game.setLayerValue(2, 16, 53);
        game.setLayerValue(2, 17, 53);
        game.setLayerValue(4, 6, 55);
        game.setLayerValue(5, 6, 56);
        game.setLayerValue(6, 6, 77);
        game.setLayerValue(9, 1, 38);
        game.setLayerValue(10, 1, 39);
        game.setLayerValue(11, 1, 40);
        game.setLayerValue(2, 6, 57);
        game.setLayerValue(3, 6, 58);
        game.setLayerValue(0, 21, 60);
        game.setLayerValue(11, 21, 61);
        initOrbitLights();
        game.setLayerValue(1, 11, 20);
        game.setLayerValue(9, 10, 19);
        game.setLayerValue(10, 8, 19);
    }

    private void resetSpellLights() {
        game.setLayerValue(3, 18, 30);
        game.setLayerValue(4, 17, 31);
        game.setLayerValue(4, 18, 32);
        game.setLayerValue(5, 17, 33);
        game.setLayerValue(6, 17, 34);
        game.setLayerValue(7, 17, 35);
        game.setLayerValue(7, 18, 36);
        game.setLayerValue(8, 18, 30);
    }

    private void initOrbitLights() {
        game.setLayerValue(0, 9, 41);
        game.setLayerValue(0, 7, 42);
        game.setLayerValue(1, 5, 43);
        game.setLayerValue(2, 4, 44);
        game.setLayerValue(4, 3, 45);
        game.setLayerValue(6, 2, 46);
        game.setLayerValue(8, 3, 47);
        game.setLayerValue(10, 6, 48);
        game.setLayerValue(11, 7, 49);
    }

    /**
     * Checks the cauldrons in order. Both are first updated. If both are down and all three
     * targets are set, both become active and the timer is stored in Bumper.totalCount. If either
     * is active and more than 499 frames have passed since then, everything is turned off and the
     * target lights are cleared. After that comes the start-zone kick or a target hit, then the
     * spinner.
     */
    private void checkCauldrons(Segment ballPos) {
        updateCauldron(leftCauldronSprite, leftCauldron, rightCauldron, ballPos);
        updateCauldron(rightCauldronSprite, rightCauldron, leftCauldron, ballPos);
        if (!leftCauldron.active && !rightCauldron.active) {
            if (targetOne.active && targetTwo.active && targetThree.active) {
                display.clearHold();
                display.showMessage("SHOOT THE CAULDRONS!", true, 100);
                leftCauldron.reset();
                rightCauldron.reset();
                leftCauldronSprite.visible = true;
                rightCauldronSprite.visible = true;
                leftCauldron.active = true;
                rightCauldron.active = true;
                Bumper.totalCount = timer;
                playerScores[currentPlayer] += 100;
            }
        } else if (timer - Bumper.totalCount > 499) {
            game.setLayerValue(1, 15, 37);
            game.setLayerValue(1, 16, 37);
            game.setLayerValue(1, 17, 37);
            targetOne.active = false;
            targetTwo.active = false;
            targetThree.active = false;
            leftCauldronSprite.visible = false;
            leftCauldron.active = false;
            rightCauldronSprite.visible = false;
            rightCauldron.active = false;
            display.showMessage("CAULDRONS DEACTIVATED", true, 50);
        }
        // The kick happens at most once per arming. The ball is moved to (4,160) and its previous
        // position is set to the new one so the two agree after the move. It is then given upward
        // velocity -750 and sideways velocity 250.
        if (rampReady && startZone.intersects(ballPos)) {
            GameController.playSound(12);
            rampReady = false;
            game.setLayerValue(0, 20, 54);
            ball.setPosX(4);
            ball.setPosY(160);
            Ball.prevX = Ball.ballX;
            Ball.prevY = Ball.ballY;
            Ball.velY = -750;
            Ball.velX = 250;
        } else if (!targetOne.active && targetOne.overlaps(ballPos)) {
            GameController.playSound(3);
            targetOne.active = true;
            game.setLayerValue(1, 15, 59);
            playerScores[currentPlayer] += 10;
        } else if (!targetTwo.active && targetTwo.overlaps(ballPos)) {
            GameController.playSound(4);
            targetTwo.active = true;
            game.setLayerValue(1, 16, 59);
            playerScores[currentPlayer] += 10;
        } else if (!targetThree.active && targetThree.overlaps(ballPos)) {
            GameController.playSound(5);
            targetThree.active = true;
            game.setLayerValue(1, 17, 59);
            playerScores[currentPlayer] += 10;
        }
        // When the spinner flag is raised, next() picks the award. Action 1 advances the spell, 2
        // doubles the multiplier (for example 3 becomes 6), 3 makes orbits pay 2000 for 300
        // frames, and 4 starts super jets now and resets the jet count. Otherwise next() only
        // drives the spinner animation.
        if (spinner.consumeFlag()) {
            int action = spinner.next();
            display.clearHold();
            switch (action) {
                case 1:
                    advanceSpell();
                    break;
                case 2:
                    multiplier <<= 1;
                    display.showMessage("BONUS MULTIPLIER X" + multiplier, true, 100);
                    break;
                case 3:
                    display.showMessage("ORBITS WORTH 2000 POINTS", true, 300);
                    OrbitPath.bonusTime = 300;
                    break;
                case 4:
                    display.showMessage("SUPER JETS!", true, 300);
                    // RoundBumper.hitCount holds the frame at which super jets started.
                    // checkSuperJets pays 2000 per hit while fewer than 300 frames have passed.
                    RoundBumper.hitCount = timer;
                    superJetsLeft = 35;
                    break;
                default:
                    //do nothing
                    break;
            }
        } else {
            spinnerSprite.setFrame(spinner.next());
        }
    }

    /**
     * Reads bumper.ticks before trigger(), so the hits left are 5 minus the ticks before this hit.
     * Ticks of 2 show "3 MORE HITS", ticks of 4 show "1 MORE HIT", and ticks of 5 destroy the
     * cauldron. Destroying the second cauldron gives an extra ball and clears the targets so they
     * must be hit again. Returns whether the cauldron was active.
     */
    private boolean updateCauldron(Sprite sprite, Bumper bumper, Bumper otherCauldron, Segment ballPos) {
        if (bumper.active) {
            sprite.setFrame(bumper.nextFrame());
            if (bumper.checkCollision(ballPos, ball)) {
                GameController.playSound(16);
                int frame = bumper.ticks;
                bumper.trigger();
                playerScores[currentPlayer] += 50;
                if (frame == 5) {
                    sprite.visible = false;
                    bumper.active = false;
                    if (!otherCauldron.active) {
                        display.clearHold();
                        display.showMessage("BONUS BALL!", false, 10);
                        extraBalls[currentPlayer]++;
                        game.setLayerValue(1, 15, 37);
                        game.setLayerValue(1, 16, 37);
                        game.setLayerValue(1, 17, 37);
                        targetOne.active = false;
                        targetTwo.active = false;
                        targetThree.active = false;
                    } else {
                        display.showMessage("CAULDRON DESTROYED", true, 50);
                    }
                } else {
                    int hitsLeft = 5 - frame;
                    if (hitsLeft > 1) {
                        display.showMessage(hitsLeft + " MORE HITS", false, 0);
                    } else {
                        display.showMessage(hitsLeft + " MORE HIT", false, 0);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only the highest-indexed selector within 3 pixels of the ball is handled. If it has not
     * fired, the ball is held hidden, the selector tiles blink, and the method returns true. When
     * it fires, the ball is ejected with 100 points. Only a selector with cooldown 0 then starts a
     * 300-frame cooldown and randomizes the spinner.
     */
    private boolean checkModeSelectors() {
        for (int i = lights.length; --i >= 0; ) {
            if (lights[i].isOnTarget(Ball.ballX, Ball.ballY, 3)) {
                if (lights[i].fired(ball)) {
                    GameController.playSound(10);
                    PinballCanvas.sinkholes[i].setFrame(lights[i].frame);
                    game.setLayerValue(2, 6, 57);
                    game.setLayerValue(3, 6, 58);
                    ballSprite.visible = true;
                    playerScores[currentPlayer] += 100;
                    if (lights[i].cooldown != 0) {
                        return false;
                    }
                    lights[i].cooldown = 300;
                    display.showMessage("MODE SELECTOR ACTIVATED", true, 160);
                    spinner.randomize();
                    return false;
                } else {
                    PinballCanvas.sinkholes[i].setFrame(lights[i].frame);
                    game.setLayerValue(4, 9, 51);
                    if ((timer & 8) == 8) {
                        game.setLayerValue(2, 6, 57);
                        game.setLayerValue(3, 6, 58);
                    } else {
                        game.setLayerValue(2, 6, 26);
                        game.setLayerValue(3, 6, 27);
                    }
                    ballSprite.visible = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each jet hit pays 2000 during super jets. Outside super jets a hit pays 100 and counts down
     * from 35; reaching 0 starts super jets and resets the count. Lit jets advance their flash
     * frame on every call, whether or not they were hit.
     */
    public void checkSuperJets() {
        int i = targets.length;
        while (--i >= 0) {
            if (targets[i].checkHit(ball)) {
                if (timer - RoundBumper.hitCount < 300) {
                    playerScores[currentPlayer] += 2000;
                } else {
                    // Resets the start frame to 0, so once timer reaches 300 a later hit cannot
                    // count as inside a super-jets window.
                    RoundBumper.hitCount = 0;
                    playerScores[currentPlayer] += 100;
                    superJetsLeft--;
                    display.showMessage(superJetsLeft + " JETS LEFT", false, 0);
                    if (superJetsLeft == 0) {
                        display.clearHold();
                        display.showMessage("SUPER JETS!", true, 300);
                        RoundBumper.hitCount = timer;
                        superJetsLeft = 35;
                    }
                }
                GameController.vibrate(50);
                GameController.playSound(14);
            }
            if (targets[i].lit) {
                PinballCanvas.bumperSprites[i].setFrame(targets[i].nextFlash());
            }
        }
    }

    /**
     * Sets the start-lane tile and re-enables the one-shot kick in checkCauldrons.
     */
    private void armRamp() {
        game.setLayerValue(0, 20, 23);
        rampReady = true;
    }

    /**
     * Each of the two lane sensors adds 1000 to bonusScore only while its tile is in the scoring
     * state. From the start state, where both lanes score, a flipper press gives (62,61), where
     * only the corner lane scores. The next press gives (60,63), where only the top-left lane
     * scores, and presses keep alternating between these two.
     */
    private void checkRampBonus(Segment ballPos) {
        if (topLeftSensor.intersects(ballPos) && game.getLayerValue(0, 21) == 60) {
            bonusScore += 1000;
        } else if (cornerSensor.intersects(ballPos) && game.getLayerValue(11, 21) == 61) {
            bonusScore += 1000;
        }
        // The decrement here, together with the reload to 10 in checkSlingBonus (which runs after
        // this in the same frame), limits swaps to one every 10 frames while a flipper is held.
        if (--bonusTimer2 > 0) {
            //do nothing
        } else if (leftFlipperPressed || rightFlipperPressed) {
            if (game.getLayerValue(0, 21) == 60) {
                game.setLayerValue(0, 21, 62);
                game.setLayerValue(11, 21, 61);
            } else {
                game.setLayerValue(0, 21, 60);
                game.setLayerValue(11, 21, 63);
            }
        }
    }

    /**
     * Each sling sensor lights its side. When both are lit, the multiplier goes up by one and both
     * go dark. A flipper press with one side lit moves the light across; for example, (24,56)
     * becomes (55,25).
     */
    private void checkSlingBonus(Segment ballPos) {
        if (leftSensor.intersects(ballPos)) {
            GameController.playSound(6);
            game.setLayerValue(4, 6, 24);
        } else if (rightSensor.intersects(ballPos)) {
            GameController.playSound(7);
            game.setLayerValue(5, 6, 25);
        }
        if (bonusTimer2 > 0) {
            return;
        }
        if (game.getLayerValue(4, 6) == 24 && game.getLayerValue(5, 6) == 25) {
            multiplier++;
            display.showMessage("BONUS X " + multiplier, false, 20);
            game.setLayerValue(4, 6, 55);
            game.setLayerValue(5, 6, 56);
        }
        if (leftFlipperPressed || rightFlipperPressed) {
            if (game.getLayerValue(4, 6) == 55 && game.getLayerValue(5, 6) == 25) {
                game.setLayerValue(4, 6, 24);
                game.setLayerValue(5, 6, 56);
            } else if (game.getLayerValue(4, 6) == 24 && game.getLayerValue(5, 6) == 56) {
                game.setLayerValue(4, 6, 55);
                game.setLayerValue(5, 6, 25);
            }
            bonusTimer2 = 10;
        }
    }

    /**
     * A drain starts the bonus count if timer has reached 680 or the ball was already saved.
     * Otherwise the single save is used and the table resets for a new ball without counting a
     * ball.
     */
    private void drainBall() {
        ballSprite.visible = false;
        for (int i = bumpers.length; --i >= 0; ) {
            PinballCanvas.flippers[i].setFrame(0);
        }
        if (timer >= 680 || ballSaved) {
            GameController.playSound(15);
            bonusActive = true;
        } else {
            ballSaved = true;
            display.clearHold();
            display.showMessage("BALL SAVED", false, 0);
            messageTimer = 50;
            resetTable(true);
        }
    }

    /**
     * Does one count step on every 21st call (the first call goes ahead because bonusDelay starts
     * at 0). If bonusCountdown starts at 0, then with multiplier 2 and bonusScore 300 it shows
     * "BONUS BONUS", then X1 300, then X2 600, and on the next step adds 600 and returns true. A
     * bonusScore of 0 ends the count at the first step.
     */
    private boolean finishBonusCount() {
        if (bonusDelay-- != 0) {
            return false;
        }
        bonusDelay = 20;
        if (bonusCountdown > multiplier || bonusScore == 0) {
            playerScores[currentPlayer] += bonusScore * multiplier;
            return true;
        }
        if (bonusCountdown == 0) {
            display.clearHold();
            display.showMessage("BONUS  BONUS", false, 0);
        } else {
            display.showMessage("X" + bonusCountdown + " " + bonusScore * bonusCountdown, false, 0);
            GameController.playSound(13);
        }
        bonusCountdown++;
        return false;
    }

    /**
     * A next player at an index no higher than the current one means the turn order has wrapped.
     * ballNumber then goes up and the next player is looked up again with the new value. A result
     * of -1 ends the game.
     */
    private void nextPlayer() {
        int nextPlayer = findNextPlayer();

        if (nextPlayer != -1 && nextPlayer <= currentPlayer) {
            ballNumber++;
            nextPlayer = findNextPlayer();
        }

        display.clearHold();
        display.showMessage("SCORE " + playerScores[currentPlayer], false, 0);

        if (nextPlayer != -1) {
            messageTimer = 50;
            currentPlayer = nextPlayer;

            resetTable(false);
        } else {
            gameOver = true;
            GameController.state = 10;
            bonusActive = false;
            ballEnding = false;
            introShowing = false;
            PinballCanvas.scrollStep = -1;

            // With more than one player, the leader becomes currentPlayer so the winner message
            // and the high-score check that follows use that player's score.
            if (playerCount > 1) {
                messageTimer = 300;
                currentPlayer = findLeadingPlayer();
                display.showMessage("PLAYER " + (currentPlayer + 1) + " IS THE WINNER. SCORE " + playerScores[currentPlayer], true, 0);
            } else {
                messageTimer = 50;
            }
        }
    }

    /**
     * Animation for the tips screen. The timer increments here, and bit 4 shows the arrow for 16
     * frames and hides it for 16. Cauldrons animate only on tip 4, the tip for which handleKeys
     * makes them visible.
     */
    public void animate() {
        if ((++timer & 16) == 16) {
            arrowSprite.visible = true;
        } else {
            arrowSprite.visible = false;
        }

        if (TipsPanel.currentTip == 4) {
            leftCauldronSprite.setFrame(leftCauldron.nextFrame());
            rightCauldronSprite.setFrame(rightCauldron.nextFrame());
        }
        display.tick();
    }

    /**
     * Both arrow keys move through the tips and pass the packed icon position to handleKeys.
     */
    public void onLeftKey() {
        handleKeys(tipsPanel.nextTipIcon());
    }

    public void onRightKey() {
        handleKeys(tipsPanel.previousTipIcon());
    }

    /**
     * Example: (5 << 16) | 40 gives x = 40 and y = 5. Tip 4 shows the cauldrons in demo mode, tips
     * 3 and 5 hide them, and other tips leave them as they are. The arrow is drawn 8 pixels left
     * of x.
     */
    public void handleKeys(int keyCoords) {
        // low 16 bits hold x, the rest y
        int x = keyCoords & 65535;
        // The arithmetic shift keeps y's sign.
        int y = keyCoords >> 16;

        if (TipsPanel.currentTip == 4) {
            leftCauldronSprite.visible = true;
            rightCauldronSprite.visible = true;
            leftCauldron.demoMode = true;
            rightCauldron.demoMode = true;
        } else if (TipsPanel.currentTip == 3 || TipsPanel.currentTip == 5) {
            leftCauldronSprite.visible = false;
            rightCauldronSprite.visible = false;
        }

        game.updateLauncher(x - 8, y, false, arrowSprite);
        display.showMessage(tipsPanel.currentTipText(), true, 0);
    }

    /**
     * Translates so that the sprites can use table coordinates, then undoes the translation.
     * Sprites drawn later cover earlier ones, so the main ball goes under the ramps and the
     * alternate ball over the flippers. Cauldrons are drawn afterwards with explicit offsets and
     * are left out once the game is over.
     */
    public void paintBoard(Graphics g, int tx, int ty) {
        g.translate(tx, ty);
        plungerSprite.draw(g);
        ballSprite.draw(g);
        rampOneSprite.draw(g);
        rampTwoSprite.draw(g);
        PinballCanvas.flippers[0].draw(g);
        PinballCanvas.flippers[1].draw(g);
        altBallSprite.draw(g);
        arrowSprite.draw(g);
        gameOverSprite.draw(g);
        g.translate(-tx, -ty);
        if (!gameOver) {
            leftCauldronSprite.drawAt(g, tx, ty);
            rightCauldronSprite.drawAt(g, tx, ty);
        }
    }
}
