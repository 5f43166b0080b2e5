import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the darts game on its own thread, one frame about every FRAME_MILLIS. The state field
 * drives each throw: -1 set up, 0 power meter runs, 1 height meter runs, 2 landing point computed,
 * 3 shrinking marker, 4 result shown. In modes above 4 the computer plays player 2.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Meters move one step per frame, so this value also sets meter speed: about 20 steps a
     * second.
     */
    private static final int FRAME_MILLIS = 50;
    
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private final Darts game;
    
    private static final Random random = new Random();

    /** Throw state, power and height meters, counters. */
    static int state, powerLevel, powerStep, heightLevel, heightStep,
            waitCounter, resultDelay, rounds;
    /** Computer's aim point, hit segment and its multiplier. */
    static int targetX = 0, targetY = 0, segment, multiplier;
    /**
     * All game state is static, so every instance shares it; the constructor resets it for each
     * new game.
     */
    static int turnScore, gameMode, startingScore, currentPlayer, playerCount;
    static int[] scores;
    /**
     * The landing point of dart n of the current turn is kept at index n - 1, for drawing and for
     * chooseTarget's repeat check.
     */
    static int[] hitX, hitY;
    /**
     * throwIndex is 1-based. Values 1 to 3 name the dart being thrown; 4 means the turn is over
     * after three darts, a bust or a win.
     */
    static int throwIndex, throwsInTurn;
    static boolean keyHeld = false, doubleOut, gameWon, busted;

    /** Images. */
    static Image boardImage = GameCanvas.loadImage("/board2.png"),
            digitsImage = GameCanvas.loadImage("/num_gr.png"),
            largeDigitsImage = GameCanvas.loadImage("/num_gr2.png"),
            dartImage = GameCanvas.loadImage("/dart_sm.png"),
            doubleImage = GameCanvas.loadImage("/double.png"),
            tripleImage = GameCanvas.loadImage("/triple.png"),
            bullImage = GameCanvas.loadImage("/bull.png"),
            bullyImage = GameCanvas.loadImage("/bully.png"),
            pressImage = GameCanvas.loadImage("/press1.png"),
            winnerImage = GameCanvas.loadImage("/winner.png"),
            bustedImage = GameCanvas.loadImage("/busted.png"),
            turnImage = GameCanvas.loadImage("/turn.png");

    private volatile Thread thread = null;

    /** The sound player. */
    private SoundPlayer sound;

    public GameCanvas(Darts parent) {
        super();
        this.game = parent;
        sound = new SoundPlayer();
        startingScore = game.startScore;
        gameMode = game.player2Mode;

        // Set game options
        doubleOut = game.doubleOut;
        // Modes 3 and 4 have three and four players. Every other mode, including the computer
        // modes above 4, has two.
        switch (gameMode) {
            case 3:
                playerCount = 3;
                break;
            case 4:
                playerCount = 4;
                break;
            default:
                playerCount = 2;
                break;
        }
        // Set initial variables
        state = -1;
        waitCounter = 0;
        rounds = 0;
        // Power starts at 1 and rises. Height starts at 0 with step -1, so the first update flips
        // it and it rises to 1. keyPressed restores these values before every throw.
        powerLevel = 1;
        heightLevel = 0;
        powerStep = 1;
        heightStep = -1;
        resultDelay = 10;
        // One score per player at index currentPlayer - 1, counting down from startingScore.
        scores = new int[playerCount];
        hitX = new int[3];
        hitY = new int[3];
        for (int i = 0; i < playerCount; i++) {
            scores[i] = startingScore;
        }
        currentPlayer = 1; // First player starts
        throwIndex = 1;
        throwsInTurn = 1;
        turnScore = 0;
        gameWon = false;
        busted = false;
    }

    /**
     * Starts the game.
     */
    synchronized void start() {
        // Prepare the sound player
        sound.ensurePlayer();

        // Start this canvas' own thread
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stops the game and returns to the menu.
     */
    synchronized void stop() {
        game.gameInProgress = false;
        game.menuSelection = 1;
        thread = null;

        sound.release();
    }

    /**
     * The main game loop for the game's own thread.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();

        try {
            // stop, or a later start, replaces thread, which ends this loop at the next check.
            while (currentThread == thread) {
                // Note the start time
                long startTime = System.currentTimeMillis();
        
                // Update physics if no menu is displayed
                if (!game.gameInProgress) {
                    // The soft-key handler sets gameInProgress true when the menu opens and resume
                    // sets it false, so the game advances only while it is false.
                    update();
                    repaint();
                    // Waits for the paint to finish, so drawing time counts against the frame
                    // budget.
                    serviceRepaints();
                }

                // Sleep the remaining time
                long elapsedTime = System.currentTimeMillis() - startTime;

                // A frame that already took FRAME_MILLIS or more starts the next one at once.
                if (elapsedTime < FRAME_MILLIS) {
                    synchronized (this) {
                        // wait needs the monitor and releases it while waiting, so the
                        // synchronized key handlers, drawing and stop can run. Nothing calls
                        // notify, so stop takes effect only after the current wait ends.
                        wait(FRAME_MILLIS - elapsedTime);
                    }
                }
            }
        } catch (InterruptedException e) {
            /*
             * It is OK if some other process interrupts us, simply leave the
             * loop.
             */
        }
    }

    /**
     * Calculates the next visible state of the game for each frame.
     */
    private synchronized void update() {
        if (state == -1) {      // Enough from displaying the last throw's result
            // Rounds are counted only at the start of player 1's first dart.
            if (currentPlayer == 1 && throwIndex == 1) {
                rounds++;   // Increment rounds counter
            }
            // Computer
            if (gameMode > 4 && currentPlayer == 2) {
                // Determine target of computer if in COMPUTER mode
                chooseTarget();
            }
            state = 0;  // Set pointer to first setting state and return
        } else if (state == 0) {
            // Bounce moving power meter between min & max
            if (powerLevel == 0 || powerLevel == 40) {
                // Reversing at the bounds keeps power in 0..40. From 1 with step 1 it climbs to
                // 40, then falls.
                powerStep = -powerStep;
            }
            powerLevel += powerStep;
            // Computer
            if (gameMode > 4 && currentPlayer == 2 &&
                    powerLevel == 20 + targetX / 4) {
                // 20 + targetX / 4 inverts the human mapping targetX = (powerLevel - 20) * 4. The
                // stop is only for show, because state 2 uses the exact computer target.
                state++; // Go to the second menu immediately (height meter)
            }
        } else if (state == 1) {
            // Bounce rising height meter between min & max
            if (heightLevel == 30 || heightLevel == 0) {
                // Height stays in 0..30. Starting at 0 with step -1, the first update flips the
                // step.
                heightStep = -heightStep;
            }
            heightLevel += heightStep;
            // Computer
            if (gameMode > 4 && currentPlayer == 2 &&
                    heightLevel == 15 + targetY / 5) {
                // 15 + targetY / 5 inverts targetY = (heightLevel - 15) * 5. The ±75 clamp in
                // chooseTarget keeps this value within 0..30.
                state++; // Go to the third menu immediately (result)
            }
        } else if (state == 2) {
            // These locals shadow the static target fields, so a human throw never overwrites the
            // computer's aim.
            int targetX, targetY;
            // Determine the position of the dart in the throw
            if (gameMode > 4 && currentPlayer == 2) {   // Computer
                targetX = GameCanvas.targetX;                                           
                targetY = GameCanvas.targetY;
            } else {    // Human
                // Power 0..40 maps to x -80..80 and height 0..30 maps to y -75..75. For example,
                // power 30 and height 5 land at (40, -50).
                targetX = (powerLevel - 20) * 4;
                targetY = (heightLevel - 15) * 5;
            }

            // Find the darts board segment
            computeSegment(targetX, targetY);
            // Note hit coordinates
            if (throwIndex < 4) {
                hitX[throwIndex - 1] = targetX;
                hitY[throwIndex - 1] = targetY;
            }
            state++; // Proceed to displaying the calculated result

            // First sound effect
            if (game.soundOn) {
                sound.playEffect(1);
            }
        } else if (state == 3) {
            // Ten frames of countdown, during which drawGame draws a cross with arms 2 *
            // resultDelay long. throwIndex still points at this dart until it is scored below.
            if (resultDelay > 0) {  // Decrement target radius till zero
                resultDelay--;
            } else {    // Once it reaches zero, throw this dart
                if (game.soundOn) { // Second sound effect
                    sound.playEffect(2);
                }
                resultDelay = 10;   // Reset this counter for next throw
                state++;

                // Calculate the score, and determine next throw
                turnScore += (segment * multiplier);
                // turnScore already includes this dart, so adding it back on a bust restores the
                // score from the start of the turn. Example: 50 left, the first dart scores 20 (30
                // left), the second scores double 20. 30 - 40 = -10, turnScore is 60, and -10 + 60
                // = 50.
                scores[currentPlayer - 1] -= segment * multiplier;
                // With doubleOut, reaching 0 wins only on multiplier 2. That includes the
                // bull-bull, 25 x 2.
                if (scores[currentPlayer - 1] < 0 || (scores[currentPlayer - 1]
                        == 0 && doubleOut && multiplier != 2)) {
                    // Bust - remove all points scored in this turn, and proceed
                    throwIndex = 4;
                    scores[currentPlayer - 1] += turnScore;
                    busted = true;
                } else if (scores[currentPlayer - 1] == 1 && doubleOut) {
                    // A leftover of 1 can't be finished with a double
                    throwIndex = 4;
                    scores[currentPlayer - 1] += turnScore;
                    busted = true;
                } else if (scores[currentPlayer - 1] == 0) { // Hit exactly 0!
                    // throwIndex 4 together with gameWon makes the next key press close the game.
                    throwIndex = 4;
                    gameWon = true;
                } else {
                    // Normal operation - just proceed to the next throw
                    throwIndex++;
                }
            }
        } else if (currentPlayer == 2 && state == 4) { // Computer's result isn't dismissed by a keypress, so wait a moment
            // drawGame, not update, resets waitCounter and starts the computer's next throw once
            // it reaches 20.
            waitCounter++;
        }
    }

    /**
     * Determines a target at which to throw the dart, used in COMPUTER mode.
     * Also adds a small bias so that all computer throws have a distribution.
     */
    public void chooseTarget() {
        // Only player 2 is aimed, so every branch reads scores[1]. range is the intended distance
        // from the board centre. distance is range * 100, matching the 100 * 100 scaling in the
        // conversion below. bias moves the point off the segment's centre line.
        int range, bias = 0, target = 20;
        int distance = 0, targetY;


        switch (gameMode) {
            case 5:         // EASY OPPONENT mode
                // Easy: bias is -6..8 and range is 0..75, which can pass the double ring at 72 and
                // miss the board.
                bias = 8 - randomInt(15);

                if (doubleOut && scores[1] <= 40) { // Double-out topscores
                    // An odd score aims anywhere along 1 to leave an even remainder. An even score
                    // aims at the double of half the score, range 64..74, across the double ring
                    // (68 < r <= 72).
                    if (!isEven(scores[1])) {
                        target = 1;
                        range = 0 + randomInt(76);
                        distance = range * 100;
                    } else {
                        target = scores[1] / 2;
                        range = 64 + randomInt(11);
                        distance = range * 100;
                    }
                } else if (!doubleOut && scores[1] <= 20) { // Single-out topscores with 20 or less
                    target = scores[1];
                    range = 0 + randomInt(76);
                    distance = range * 100;
                } else {    // Among singles
                    target = randomInt(20) + 1;
                    range = 0 + randomInt(76);
                    distance = range * 100;
                }
                break;
            case 6:         // MEDIUM OPPONENT mode
                // Medium: bias is -6..6, and outside the finishing cases it aims at 11..20.
                bias = 6 - randomInt(13);

                if (doubleOut && scores[1] <= 40) { // Double-out topscores
                    if (!isEven(scores[1])) {
                        target = 1;
                        range = 0 + randomInt(74);
                        distance = range * 100;
                    } else {
                        target = scores[1] / 2;
                        range = 64 + randomInt(12);
                        distance = range * 100;
                    }
                } else if (!doubleOut && scores[1] <= 20) { // Single-out topscores with 20 or less
                    target = scores[1];
                    range = 0 + randomInt(76);
                    distance = range * 100;
                } else {    // Among segments 11 to 20
                    target = 11 + randomInt(10);
                    range = 0 + randomInt(74);
                    distance = range * 100;
                }
                break;
            case 7:         // HARD OPPONENT mode
                // Hard: bias is only -2..2.
                bias = 2 - randomInt(5);

                if (doubleOut && scores[1] <= 40) { // Double-out topscores
                    if (!isEven(scores[1])) {
                        target = 1;
                        // Range 6..65 keeps the nominal distance outside the bull (r <= 6) and
                        // inside the double ring.
                        range = 6 + randomInt(60);
                        distance = range * 100;
                    } else {
                        target = scores[1] / 2;
                        range = 64 + randomInt(12);
                        distance = range * 100;
                    }
                } else if (!doubleOut && scores[1] <= 20) { // Single-out topscores with 20 or less
                    target = scores[1];
                    range = 0 + randomInt(76);
                    distance = range * 100;
                } else if (doubleOut && scores[1] == 61) {  // 61-1 combination
                    target = 1;
                    range = 6 + randomInt(60);
                    distance = range * 100;
                } else {    // Anything else goes for 20
                    target = 20;

                    if (scores[1] <= 60) {
                        range = 6 + randomInt(60);
                        distance = range * 100;
                    } else {
                        // 37..46 covers the triple ring (40 < r <= 45).
                        range = 37 + randomInt(10); // Just land the dart
                        distance = range * 100;
                    }
                }
                break;
        }

        // Convert the target segment and distance into board coordinates
        switch (target) {
            // Each pair of opposite segments shares a centre line x = k * y, with k = 0.33, 0.73,
            // 1.38 or 3.08; sign flips pick the side. Dividing by 100^2 + (100k)^2 gives y = range
            // / sqrt(1 + k^2), so the point lies range from the centre before bias is added to y.
            // Example, range 70: (10000 + 49000000) / 11089 = 4419, sqrt gives 66, x = 66 * 33 /
            // 100 = 21, about 69 from the centre.
            case 1: case 5:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 33 * 33);
                targetY = sqrt(targetY);
                this.targetX = targetY * 33 / 100;
                this.targetY = targetY + bias;
                if (target == 5) {
                    this.targetX = -this.targetX;
                }
                break;
            case 2: case 7:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 73 * 73);
                targetY = sqrt(targetY);
                this.targetX = targetY * 73 / 100;
                this.targetY = targetY + bias;
                if (target == 7) {
                    this.targetX = -this.targetX;
                }
                this.targetY = -this.targetY;
                break;
            case 3: case 20:
                // 20 and 3 lie on the x = 0 axis, so y is the distance itself and bias shifts x.
                this.targetY = distance / 100;
                this.targetX = bias;
                if (target == 3) {
                    this.targetY = -this.targetY;
                }
                break;
            case 4:case 9:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 138 * 138);
                targetY = sqrt(targetY);
                this.targetX = targetY * 138 / 100;
                this.targetY = targetY + bias;
                if (target == 9) {
                    this.targetX = -this.targetX;
                }
                break;
            case 6:case 11:
                // 6 and 11 lie on the y = 0 axis, so bias shifts y.
                this.targetX = distance / 100;
                this.targetY = bias;
                if (target == 11) {
                    this.targetX = -this.targetX;
                }
                break;
            case 8:case 14:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 308 * 308);
                targetY = sqrt(targetY);
                this.targetX = targetY * 308 / 100;
                this.targetY = targetY + bias;
                this.targetX = -this.targetX;
                if (target == 8) {
                    this.targetY = -this.targetY;
                }
                break;
            case 10:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 308 * 308);
                targetY = sqrt(targetY);
                this.targetX = targetY * 308 / 100;
                this.targetY = targetY + bias;
                this.targetY = -this.targetY;
                break;
            case 12:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 73 * 73);
                targetY = sqrt(targetY);
                this.targetX = targetY * 73 / 100;
                this.targetY = targetY + bias;
                this.targetX = -this.targetX;
                break;
            case 13:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 308 * 308);
                targetY = sqrt(targetY);
                this.targetX = targetY * 308 / 100;
                this.targetY = targetY + bias;
                break;
            case 15:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 138 * 138);
                targetY = sqrt(targetY);
                this.targetX = targetY * 138 / 100;
                this.targetY = targetY + bias;
                this.targetY = -this.targetY;
                break;
            case 16:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 138 * 138);
                targetY = sqrt(targetY);
                this.targetX = targetY * 138 / 100;
                this.targetY = targetY + bias;
                this.targetX = -this.targetX;
                this.targetY = -this.targetY;
                break;
            case 17:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 33 * 33);
                targetY = sqrt(targetY);
                this.targetX = targetY * 33 / 100;
                this.targetY = targetY + bias;
                this.targetY = -this.targetY;
                break;
            case 18:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 73 * 73);
                targetY = sqrt(targetY);
                this.targetX = targetY * 73 / 100;
                this.targetY = targetY + bias;
                break;
            case 19:
                targetY = (100 * 100 + distance * distance) /
                        (100 * 100 + 33 * 33);
                targetY = sqrt(targetY);
                this.targetX = targetY * 33 / 100;
                this.targetY = targetY + bias;
                this.targetX = -this.targetX;
                this.targetY = -this.targetY;
                break;
        }

        // Moves a throw that would land exactly on an earlier dart of this turn. Cleared slots
        // hold 100, outside the ±75 clamp, and never match.
        if (throwIndex == 2 && this.targetX == hitX[0]
                && this.targetY == hitY[0]) {
            this.targetX = this.targetX + 3;
        }
        if (throwIndex == 3 && (this.targetX == hitX[0]
                && this.targetY == hitY[0] || this.targetX == hitX[1]
                && this.targetY == hitY[1])) {
            this.targetY = this.targetY - 4;
        }
        // Keeps y within ±75, so the computer's height meter stop at 15 + targetY / 5 stays in
        // 0..30.
        if (this.targetY >= 75) {
            this.targetY = 75;
        }
        if (this.targetY <= -75) {
            this.targetY = -75;
        }
    }

    /**
     * A central numerical algorithm which determines the score for a throw.
     *
     * @param x The board x-coordinate.
     * @param y The board y-coordinate.
     */
    public void computeSegment(int x, int y) {
        // Preset to safe values
        segment = 0;
        multiplier = 1;

        // Determine nearest straight line
        // 1. Try line 5-17
        int minimum = Math.abs(1000 * x + 325 * y) / 1051;

        // Each test is the perpendicular distance to one segment centre line through the origin,
        // |a*x + b*y| / sqrt(a^2 + b^2), with the root rounded (sqrt(1000^2 + 325^2) = 1051.5).
        // The nearest line names a pair of opposite segments, and the sign of y picks one.
        // Distances are truncated and only a strictly smaller one replaces the best, so ties keep
        // the earlier line.
        if (y < 0) { // Upper half
            segment = 17;
        } else { // Lower half
            segment = 5;
        }

        // 2. Try line 12-2
        int result = Math.abs(1000 * x + 726 * y) / 1236;
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 2;
            } else { // Lower half
                segment = 12;
            }
            minimum = result;
        }

        // 3. Try line 9-15
        result = Math.abs(1000 * x + 1376 * y) / 1701;
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 15;
            } else { // Lower half
                segment = 9;
            }
            minimum = result;
        }

        // 4. Try line 14-10
        result = Math.abs(1000 * x + 3078 * y) / 3236;
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 10;
            } else { // Lower half
                segment = 14;
            }
            minimum = result;
        }

        // 5. Try horizontal line
        result = Math.abs(1000 * x) / 1000;
        // |x| is the distance to the x = 0 axis, which carries 20 and 3.
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 3;
            } else { // Lower half
                segment = 20;
            }
            minimum = result;

        }

        // 6. Try vertical line
        result = Math.abs(1000 * y) / 1000;
        // |y| is the distance to the y = 0 axis. Here the sign of x, not y, picks 11 or 6.
        if (result < minimum) {
            if (x < 0) { // Left half
                segment = 11;
            } else { // Right half
                segment = 6;
            }
            minimum = result;
        }

        // 7. Try line 19-1
        result = Math.abs(1000 * x - 325 * y) / 1051;
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 19;
            } else { // Lower half
                segment = 1;
            }
            minimum = result;
        }

        // 8. Try line 18-7
        result = Math.abs(1000 * x - 726 * y) / 1236;
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 7;
            } else { // Lower half
                segment = 18;
            }
            minimum = result;
        }

        // 9. Try line 4-16
        result = Math.abs(1000 * x - 1376 * y) / 1701;
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 16;
            } else { // Lower half
                segment = 4;
            }
            minimum = result;
        }

        // 10. Try line 13-8
        result = Math.abs(1000 * x - 3078 * y) / 3236;
        if (result < minimum) {
            if (y < 0) { // Upper half
                segment = 8;
            } else { // Lower half
                segment = 13;
            }
            minimum = result;
        }

        // Determine zone (single, double, triple, bull);
        // 1. Missed segment: (72^2 = 5184)
        if (x * x + y * y > 5184) {
            // Beyond radius 72 it is a miss scoring 0, whatever segment was found. Radii between 6
            // and 40, and between 45 and 68, match no branch and score as singles.
            segment = 0;
            multiplier = 1;

        } else if (x * x + y * y <= 5184 && x * x + y * y > 4624) {
            // 2. Double zone: (72^2 = 5184 to 68^2 = 4624)
            multiplier = 2;

        } else if (x * x + y * y <= 2025 && x * x + y * y > 1600) {
            // 3. Triple zone: (45^2 = 2025 to 40^2 = 1600)
            multiplier = 3;

        } else if (x * x + y * y <= 36 && x * x + y * y > 16) {
            // 4. Bull zone: (4 < radius <= 6)
            segment = 25;
            multiplier = 1;

        } else if (x * x + y * y <= 16) {
            // 5. Bull-bull zone: (radius 4)
            segment = 25;
            // The bull-bull scores 25 x 2 = 50 and counts as a double for doubleOut.
            multiplier = 2;
        }
    }

    /**
     * Draws the GUI on the canvas.
     *
     * @param graphics A graphics object.
     */
    public void paint(Graphics graphics) {
        drawGame(graphics);
    }

    /**
     * Draws the game on screen.
     *
     * @param graphics A graphics object.
     */
    private synchronized void drawGame(Graphics graphics) {
        // Draw background, board and meters
        if (game.background != null) {
            graphics.drawImage(game.background, 0, 0, Graphics.TOP
                    | Graphics.LEFT);
        }

        if (boardImage != null) {
            graphics.drawImage(boardImage, getWidth() / 2, 10,
                    Graphics.HCENTER | Graphics.TOP);
        }

        graphics.setFont(smallFont);
        graphics.setColor(255, 208, 99);
        // The power bar grows right by powerLevel (0..40). The height bar grows up from y 198.
        graphics.fillRect(10, 200, powerLevel, 4);
        graphics.fillRect(4, 198 - heightLevel, 4, heightLevel);
        switch (currentPlayer) {    // Highlight the current player
            case 1:
                graphics.fillRect(1, 1, 23, 9);
                break;
            case 2:
                graphics.fillRect(153, 1, 23, 9);
                break;
            case 3:
                graphics.fillRect(1, 10, 23, 9);
                break;
            case 4:
                graphics.fillRect(153, 10, 23, 9);
                break;
        }
        // Hit target display
        if (currentPlayer == 1 || currentPlayer == 3) { // Player 1 or 3
            graphics.setColor(0, 0, 255);
        } else {  // Player 2 or 4
            graphics.setColor(255, 0, 0);
        }
        // Dirty signing of the board
        if (state == 3) {
            // Horizontal line
            graphics.fillRect(87 + hitX[throwIndex - 1] - resultDelay,
                    97 - hitY[throwIndex - 1] - 3, 2 * resultDelay, 6);
            // Vertical line
            graphics.fillRect(87 + hitX[throwIndex - 1] - 3, 97
                    - hitY[throwIndex - 1] - resultDelay, 6, 2 * resultDelay);
        }

        // Previous hits
        if (throwIndex > 1) {
            // Hits are plotted at (87 + x, 97 - y), so positive y is drawn upward. Only darts
            // already scored are marked, because throwIndex has moved past them.
            graphics.fillArc(87 + hitX[0] - 3, 97 - hitY[0] - 3, 6, 6, 0, 360);
        }
        if (throwIndex > 2) {
            graphics.fillArc(87 + hitX[1] - 3, 97 - hitY[1] - 3, 6, 6, 0, 360);
        }
        if (throwIndex > 3) {
            graphics.fillArc(87 + hitX[2] - 3, 97 - hitY[2] - 3, 6, 6, 0, 360);
        }

        // Darts indicator
        graphics.setColor(0, 0, 0);
        // 4 - throwIndex darts remain: 3 at the start of a turn, 0 once it ends.
        int throwsLeft = 4 - throwIndex;
        for (int i = 0; i < throwsLeft; i++) {
            if (dartImage != null) {
                graphics.drawImage(dartImage, 150 + i * 6, 175,
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        // Results, if any
        if (state == 4 && !keyHeld) {
            // Holding key 3 hides the whole result. It also pauses the computer's automatic
            // advance, which lives in this block.
            if (gameWon) { // Winner message
                if (winnerImage != null) {
                    graphics.drawImage(winnerImage, getWidth() / 2,
                            getHeight() / 2 - 20,
                            Graphics.HCENTER | Graphics.TOP);
                }
                // Clip to one 12-pixel cell and shift the digit strip left 12 pixels per digit
                // value to show the winner's number. The clip must then be reset or later drawing
                // is cut to this cell.
                graphics.setClip((getWidth() / 2) - 6, (getHeight() / 2) - 4,
                        12, 12);
                graphics.drawImage(largeDigitsImage,
                        -12 * currentPlayer + (getWidth() / 2) - 6,
                        (getHeight() / 2) - 4, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, getWidth(), getHeight());

                if (pressImage != null) {
                    graphics.drawImage(pressImage, getWidth() / 2,
                            getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {    // Normal operation
                // Display target and segment hit by throw
                graphics.setColor(255, 255, 255);
                
                // These markers exclude the bull (25), which has its own images.
                if (segment != 25 && multiplier == 2) { // Double marker
                    graphics.drawImage(doubleImage, getWidth() / 2, 34,
                            Graphics.HCENTER | Graphics.TOP);
                } else if (segment != 25 && multiplier == 3) {  // Triple marker
                    graphics.drawImage(tripleImage, getWidth() / 2, 34,
                            Graphics.HCENTER | Graphics.TOP);
                } else if (segment == 25 && multiplier == 1) {  // Bull marker
                    graphics.drawImage(bullImage, getWidth() / 2, 34,
                            Graphics.HCENTER | Graphics.TOP);
                } else if (segment == 25 && multiplier == 2) {  // Bully marker
                    graphics.drawImage(bullyImage, getWidth() / 2, 34,
                            Graphics.HCENTER | Graphics.TOP);
                }
                if (segment == 25 && multiplier == 2) { // Double the bull's value
                    // Shows 50 for the bull-bull. A miss shows 00, and a triple shows the segment,
                    // not the product.
                    drawLargeNumber(graphics, segment * 2, getWidth() / 2 - 12, getHeight() / 2 - 30);
                } else {
                    drawLargeNumber(graphics, segment, getWidth() / 2 - 12, getHeight() / 2 - 30);
                }

                // Display cumulative score in this turn
                drawScore(graphics, turnScore, getWidth() / 2 - 12, 2);

                // "Busted!" message
                graphics.setClip(0, 0, getWidth(), getHeight());
                // drawScore leaves the clip on its last digit cell, so the reset above is what
                // lets the busted image show.
                if (busted) {
                    graphics.drawImage(bustedImage, getWidth() / 2, getHeight() / 2 + 10,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }

            // "Pressing any key to proceed"
            if (gameMode > 4 && currentPlayer == 2 && throwIndex < 4) {
                // In computer modes, player 2's result stays for about 20 frames, then the next
                // throw starts without a key press. After its last dart (throwIndex 4) the press
                // prompt is shown and a key press changes the turn.
                if (waitCounter >= 20) {
                    // Reset variables for the next throw
                    waitCounter = 0;
                    powerLevel = 1;
                    heightLevel = 0;
                    powerStep = 1;
                    heightStep = -1;

                    state = -1; // Force to skip the first menu after results
                }
            } else {
                if (pressImage != null) {
                    graphics.drawImage(pressImage, getWidth() / 2,
                            getHeight() - 10, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
            }
        }

        // Scores
        drawScore(graphics, scores[0], 2, 2);
        // Third and fourth scores exist only in modes 3 and 4, matching the array size set in the
        // constructor.
        if (gameMode == 3 || gameMode == 4) {
            drawScore(graphics, scores[2], 2, 11);
        }
        drawScore(graphics, scores[1], 154, 2);
        if (gameMode == 4) {
            drawScore(graphics, scores[3], 154, 11);
        }
    }

    /**
     * Draws a 3-digit number at the given position.
     *
     * @param graphics The graphics object.
     * @param value The number to be displayed.
     * @param x The horizontal position.
     * @param y The vertical position.
     */
    void drawScore(Graphics graphics, int value, int x, int y) {
        // Splits value into hundreds, tens and units and expects 0..999; 301 gives 3, 0, 1. Each
        // digit is a 7-pixel cell of digitsImage, shown by shifting the strip left 7 pixels per
        // digit value under a one-cell clip.
        int digit1 = value / 100;
        int digit2 = (value - digit1 * 100) / 10;
        int digit3 = value - digit1 * 100 - digit2 * 10;

        // 1st digit
        graphics.setClip(x, y, 7, 7);
        graphics.drawImage(digitsImage, -7 * digit1 + x, y, Graphics.TOP
                | Graphics.LEFT);

        // 2nd
        graphics.setClip(x + 7, y, 7, 7);
        graphics.drawImage(digitsImage, -7 * digit2 + 7 + x, y, Graphics.TOP
                | Graphics.LEFT);

        // 3rd
        graphics.setClip(x + 14, y, 7, 7);
        graphics.drawImage(digitsImage, -7 * digit3 + 14 + x, y,
                Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Draws a 2-digit number with the large digits at the given position.
     *
     * @param graphics The graphics object.
     * @param value The number to be displayed.
     * @param x The horizontal position.
     * @param y The vertical position.
     */
    void drawLargeNumber(Graphics graphics, int value, int x, int y) {
        // Two digits, 0..99; 50 gives 5 and 0. Cells are 12 pixels wide.
        int digit1 = value / 10;
        int digit2 = value - digit1 * 10;

        // 1st digit
        graphics.setClip(x, y, 12, 12);
        graphics.drawImage(largeDigitsImage, -12 * digit1 + x, y, Graphics.TOP
                | Graphics.LEFT);

        // 2nd
        graphics.setClip(x + 12, y, 12, 12);
        graphics.drawImage(largeDigitsImage, -12 * digit2 + 12 + x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Handles keys.
     *
     * @param keyCode A key code. 
     */
    public void keyReleased(int keyCode) {
        // Human throws only. A press stops the power meter, and releasing the key stops the height
        // meter, so height runs only while the key is held.
        if (gameMode <= 4 || currentPlayer != 2) { 
            // Give the breathing interval for Computer display scores
            if (state == 1) {   // If in second menu (a two-keypresses case)
                state++;    // Register it!
            }
        }
        keyHeld = false;    // Restore to the usual modus operandi
    }

    /**
     * Handles keys.
     *
     * @param keyCode A key code.
     */
    public synchronized void keyPressed(int keyCode) {
        if (keyCode == -7 || keyCode == -6) {  // Soft keys
            // gameInProgress true stops update in run until resume clears it.
            game.menuSelection = 0;
            game.gameInProgress = true;
            game.resumeMenu();
        } else if (gameWon) {   // Press any key to proceed!
            // Close game
            game.abortGame();
        } else {
            // Key sequence and power meter bounce simulation
            if (state == 0 && (gameMode < 5 || currentPlayer == 1)) {
                // Only a human press stops the power meter; the computer leaves state 0 on its
                // own.
                state++;
            }
            if (state == 4) { // Results shown
                // Key 3 hides the result only while held, and keyReleased brings it back. Any
                // other key moves on.
                if (keyCode == KEY_NUM3) { // Key 3
                    keyHeld = true; // hides the result while held
                } else { // Keypress not 3
                     // Reset variables
                    waitCounter = 0;
                    // Same meter start values as the constructor.
                    powerLevel = 1;
                    heightLevel = 0;
                    powerStep = 1;
                    heightStep = -1;
                    state = -1; // Go to the initial state for the next throw
                    // Advance to next player after the last dart
                    if (throwIndex == 4) {
                        // At turn end, per-turn state is cleared. The 100 hit values lie off the
                        // board and outside chooseTarget's clamp.
                        busted = false; // Reset busted flag;
                        throwIndex = 1;
                        turnScore = 0;
                        hitX[0] = 100; // Clear X hits
                        hitX[1] = 100;
                        hitX[2] = 100;
                        hitY[0] = 100; // Clear Y hits
                        hitY[1] = 100;
                        hitY[2] = 100;
                        // Advance to next player
                        if (currentPlayer < playerCount) {
                            // Players cycle from 1 to playerCount.
                            currentPlayer++;
                        } else { // Wrap up
                            currentPlayer = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Resumes the game.
     */
    public void resume() {
        game.gameInProgress = false;
    }

    /**
     * Random number generator.
     *
     * @param greatestInt the greatest integer
     * @return A random non-negative integer less than the specified max.
     */
    static int randomInt(int greatestInt) {
        // << 1 >>> 1 clears the sign bit, so the remainder is 0..greatestInt - 1. greatestInt must
        // be positive, or % throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % greatestInt;
    }

    /**
     * Checks whether a number is even.
     *
     * @param n the number
     * @return The boolean answer.
     */
    public boolean isEven(int n) {
        // Integer division truncates toward zero, so this also holds for negative n.
        if (n / 2 * 2 == n) {
            return true;
        }
        return false;
    }

    /**
     * Finds the approximate square root of a given number using a stepwise
     * search with halving steps.
     *
     * @param n The given number.
     * @return The approximate square root of n.
     */
    public int sqrt(int n) {
        // Starts at 45 with step 22 and halves the step each pass, never below 1. Stops on an
        // exact square, or when it steps up by exactly one, returning the lower guess. For 50: 45,
        // 23, 12, 7, 9, 8, 7, 8, which returns 7. For 0 it returns 0.
        int x, x2, d = n, h;
        boolean ok = false;

        // Initial guess
        x = 45;
        h = x / 2;

        while (!ok) {
            x2 = x;
            if (x * x > d) { // Guess larger than desired result
                x -= h;
            } else if (x * x < d) { // Guess smaller than desired result
                x += h;
            } else { // Precise result
                ok = true;
            }

            h = h / 2;
            if (h == 0) {
                h = 1;
            }

            if (Math.abs(x - x2) == 1 && x2 < x) {
                ok = true;
                x = x2;
            }
        }
        return x;
    }

    /**
     * Loads an image from file.
     *
     * @param imageName image path
     * @return loaded image
     */
    private static Image loadImage(String imageName) {
        // Returns null when the resource can't be read, leaving that image field null.
        Image image = null;
        try {
            image = Image.createImage(imageName);
        } catch (IOException ioe) {
        }
        return image;
    }
}
