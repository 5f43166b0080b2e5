/*
 * Checks the scoring and navigation rules that the jobs rest on: where a board point scores,
 * busting and finishing under both End settings, the phone's other levels, how each setting steps
 * and wraps, the paused menu and settings, and how far the instructions scroll. Most tests reach
 * the game through Host as the jobs tests do. segmentsRingsAndBull instead builds a GameCanvas
 * directly so it can call computeSegment with offsets from the bull. greyShown renders the
 * Settings screen offscreen and detects a greyed option by its colour.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs of Darts rest on. */
public class DartsRulesTest {
    /**
     * Reuses the jobs' meter levels, so each throw lands on single or double 20.
     */
    static final int AIM = DartsJobsTest.AIM, SINGLE = DartsJobsTest.SINGLE, DOUBLE = DartsJobsTest.DOUBLE;

    @Test
    public void segmentsRingsAndBull() {
        GameCanvas canvas = new GameCanvas(Host.start());
        // Points at radius 55, stepped 18 degrees clockwise from straight up (x = 55 sin, y = 55
        // cos), must give the board order as singles; for i = 5 the point is (55, 0), which scores
        // 6.
        int[] board = {20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5};
        for (int i = 0; i < board.length; i++) {
            double angle = Math.toRadians(18 * i);
            canvas.computeSegment((int) Math.round(55 * Math.sin(angle)), (int) Math.round(55 * Math.cos(angle)));
            assertEquals(board[i], GameCanvas.segment);
            assertEquals(1, GameCanvas.multiplier);
        }
        // Each row gives x, y, the expected segment and the multiplier: radius 70 to the left is
        // double 11, 43 downward is triple 3, 5 and 4 from the centre are the single and double 25
        // rings, and 73 upward lies outside and scores 0.
        int[][] hits = {{-70, 0, 11, 2}, {0, -43, 3, 3}, {5, 0, 25, 1}, {0, 4, 25, 2}, {0, 73, 0, 1}};
        for (int[] hit : hits) {
            canvas.computeSegment(hit[0], hit[1]);
            assertEquals(hit[2], GameCanvas.segment);
            assertEquals(hit[3], GameCanvas.multiplier);
        }
    }

    @Test
    public void bustBelowZeroPutsTheTurnBack() {
        Host.game(2, true);
        // From 30, a 20 leaves 10, but the next 20 would reach −10, so the turn busts, the score
        // returns to 30, and FIRE passes play to player 2 with a dart still unthrown.
        GameCanvas.scores[0] = 30;
        Host.throwAt(AIM, SINGLE);
        assertEquals(10, GameCanvas.scores[0]);
        assertFalse(GameCanvas.busted);
        Host.press(Host.FIRE);
        Host.throwAt(AIM, SINGLE);
        assertTrue(GameCanvas.busted);
        assertEquals(30, GameCanvas.scores[0]);
        Host.press(Host.FIRE);
        assertEquals(2, GameCanvas.currentPlayer);
    }

    @Test
    public void endDoubleBustsOnOneLeftAndOnZeroWithoutADouble() {
        // With End Double, 21 − 20 leaves 1 and 20 − 20 reaches zero on a single; both bust and
        // restore the score.
        for (int score : new int[] {21, 20}) {
            Host.game(2, true);
            GameCanvas.scores[0] = score;
            Host.throwAt(AIM, SINGLE);
            assertTrue(GameCanvas.busted);
            assertFalse(GameCanvas.gameWon);
            assertEquals(score, GameCanvas.scores[0]);
        }
    }

    @Test
    public void endDoubleFinishesOnADoubleAndAnyKeyLeavesTheWinner() {
        // 40 − double 20 reaches zero and wins, after which any key, here '5', returns to the
        // menu.
        Host.game(2, true);
        GameCanvas.scores[0] = 40;
        Host.throwAt(AIM, DOUBLE);
        assertTrue(GameCanvas.gameWon);
        assertEquals(0, GameCanvas.scores[0]);
        Host.press('5');
        assertTrue(Host.screen() instanceof MenuCanvas);
    }

    @Test
    public void endAnyLeavesOneAndFinishesOnASingle() {
        Host.game(2, false);
        // With End Any, 21 − 20 may leave 1, and a single 1 from meter levels 24 and 25 then
        // finishes the game.
        GameCanvas.scores[0] = 21;
        Host.throwAt(AIM, SINGLE);
        assertFalse(GameCanvas.busted);
        assertEquals(1, GameCanvas.scores[0]);
        Host.press(Host.FIRE);
        Host.throwAt(24, 25);   // single 1
        assertTrue(GameCanvas.gameWon);
    }

    @Test
    public void thePhoneEndsItsTurnAtEachLevel() {
        DartsJobsTest.phoneTurn(5);
        DartsJobsTest.phoneTurn(7);
    }

    @Test
    public void settingsStepEachOptionBothWaysAndWrap() {
        Darts darts = Host.start();
        Host.press(Host.DOWN, Host.FIRE);
        // Settings opened with no paused game show nothing grey. FIRE steps the start score 301,
        // 501, 901 and wraps back to 301, and LEFT steps backward.
        assertFalse(greyShown());
        for (int score : new int[] {501, 901, 301}) {
            Host.press(Host.FIRE);
            assertEquals(score, darts.startScore);
        }
        for (int score : new int[] {901, 501, 301}) {
            Host.press(Host.LEFT);
            assertEquals(score, darts.startScore);
        }
        // RIGHT turns doubleOut off and LEFT turns it back on. Player2 goes by FIRE from 6 to 7
        // and wraps to 2, and by LEFT back through 7 to 6.
        Host.press(Host.DOWN, Host.RIGHT);
        assertFalse(darts.doubleOut);
        Host.press(Host.LEFT);
        assertTrue(darts.doubleOut);
        Host.press(Host.DOWN);
        for (int mode : new int[] {7, 2}) {
            Host.press(Host.FIRE);
            assertEquals(mode, darts.player2Mode);
        }
        for (int mode : new int[] {7, 6}) {
            Host.press(Host.LEFT);
            assertEquals(mode, darts.player2Mode);
        }
        // LEFT_SOFT sets Sounds on and LEFT flips it off; DOWN from Sounds wraps to the Game row,
        // where FIRE gives 501, and UP wraps back to Sounds.
        Host.press(Host.DOWN, Host.LEFT_SOFT);
        assertTrue(darts.soundOn);
        Host.press(Host.LEFT);
        assertFalse(darts.soundOn);
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals(501, darts.startScore);
        Host.press(Host.UP, Host.FIRE);
        assertTrue(darts.soundOn);
    }

    @Test
    public void pausedSettingsAreGreyWithTheCursorOnSounds() {
        Darts darts = Host.start();
        // FIRE starts a game and LEFT_SOFT pauses to the menu at entry 0, so two DOWNs reach
        // Settings at entry 2.
        Host.press(Host.FIRE, Host.LEFT_SOFT, Host.DOWN, Host.DOWN, Host.FIRE);
        assertTrue(Host.screen() instanceof SettingsCanvas);
        assertTrue(greyShown());
        // The cursor starts on Sounds, so FIRE toggles it; the later presses leave the start score
        // and Player2 unchanged and only flip Sounds back off.
        Host.press(Host.FIRE);
        assertTrue(darts.soundOn);
        Host.press(Host.UP, Host.FIRE, '8', Host.FIRE, '2', '2', Host.FIRE);
        assertFalse(darts.soundOn);
        assertEquals(301, darts.startScore);
        assertEquals(6, darts.player2Mode);
    }

    /** Whether the Settings screen draws an option greyed out. */
    static boolean greyShown() {
        // Paints into a 176 by 220 offscreen image and scans every pixel, with alpha masked off,
        // for 0x7f7f7f.
        Image image = Image.createImage(176, 220);
        ((SettingsCanvas) Host.screen()).paint(image.getGraphics());
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        for (int pixel : pixels) {
            if ((pixel & 0xffffff) == 0x7f7f7f) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void menuWrapsAndOffersContinueAndAbortOnlyWhilePaused() {
        Darts darts = Host.start();
        // With no game, UP from 1 wraps to 4 and DOWN comes back to 1. Once a game is paused the
        // menu opens at 0 and DOWN wraps 4 to 0, FIRE at entry 1 aborts, and afterwards UP and
        // DOWN skip 0 again.
        Host.press(Host.UP);
        assertEquals(4, darts.menuSelection);
        Host.press(Host.DOWN);
        assertEquals(1, darts.menuSelection);
        Host.press(Host.FIRE, Host.RIGHT_SOFT);
        assertEquals(0, darts.menuSelection);
        Host.press(Host.UP);
        assertEquals(4, darts.menuSelection);
        Host.press(Host.DOWN);
        assertEquals(0, darts.menuSelection);
        Host.press(Host.DOWN, Host.FIRE);
        assertFalse(darts.gameInProgress);
        Host.press(Host.UP, Host.DOWN);
        assertEquals(1, darts.menuSelection);
    }

    @Test
    public void instructionsScrollWithinTheText() {
        Host.start();
        Host.press(Host.DOWN, Host.DOWN, Host.FIRE, Host.UP);
        InstructionsCanvas instructions = (InstructionsCanvas) Host.screen();
        // UP on the first line keeps the top line at 1, and more DOWNs than there are lines stop
        // it at lineCount − linesPerPage.
        assertEquals(1, instructions.topLine);
        for (int line = 0; line < instructions.lineCount; line++) {
            Host.press(Host.DOWN);
        }
        assertEquals(instructions.lineCount - instructions.linesPerPage, instructions.topLine);
    }
}
