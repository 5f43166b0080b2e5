/*
 * Drives Darts through Host, which starts the MIDlet headless in MicroEmulator and feeds it key
 * codes, then checks each outcome by reading the static fields of GameCanvas, the fields of the
 * running Darts and the screen on display. Each test begins from a fresh start or a fresh game,
 * because Host.start ends any Darts already running. The constants are meter levels whose throws
 * land on single, double or triple 20, so the score arithmetic can be asserted exactly. phoneTurn
 * is shared with DartsRulesTest, which runs it for the other phone levels.
 */
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test for each job of Darts, run in MicroEmulator as the host starts it. */
public class DartsJobsTest {
    /** Single 20, double 20 and triple 20 as power and height meter levels. */
    static final int AIM = 20, SINGLE = 27, DOUBLE = 29, TRIPLE = 24;

    @Test
    public void startShowsTheSplashThenTheMenu() {
        Darts darts = Host.start();
        // Host.start has already waited for the splash and checked that it stayed at least 300 ms,
        // and the menu then opens on entry 1 with no game running.
        assertEquals(1, darts.menuSelection);
        assertFalse(darts.gameInProgress);
    }

    @Test
    public void menuMovesAndChooses() {
        Darts darts = Host.start();
        // DOWN takes 1 to 2, '8' also moves down to 3, '2' moves up to 2 and RIGHT opens Settings;
        // back on the menu DOWN reaches 3, LEFT_SOFT opens Instructions, and two '2' presses climb
        // to 1, where FIRE starts a game.
        Host.press(Host.DOWN);
        assertEquals(2, darts.menuSelection);
        Host.press('8');
        assertEquals(3, darts.menuSelection);
        Host.press('2', Host.RIGHT);
        assertTrue(Host.screen() instanceof SettingsCanvas);
        Host.press(Host.RIGHT_SOFT, Host.DOWN, Host.LEFT_SOFT);
        assertTrue(Host.screen() instanceof InstructionsCanvas);
        Host.press(Host.RIGHT_SOFT, '2', '2', Host.FIRE);
        assertTrue(Host.screen() instanceof GameCanvas);
    }

    @Test
    public void settingsReachTheNextGame() {
        Darts darts = Host.start();
        Host.press(Host.DOWN, Host.FIRE);
        Host.press(Host.FIRE);                          // Game 501
        Host.press(Host.DOWN, Host.RIGHT);              // End Any
        // Player2 starts at 6, so four LEFT presses step it 6, 5, 4, 3, 2.
        Host.press(Host.DOWN, Host.LEFT, Host.LEFT, Host.LEFT, Host.LEFT); // Player2 Human 2
        Host.press(Host.DOWN, Host.LEFT_SOFT);          // Sounds Yes
        Host.press(Host.RIGHT_SOFT);
        assertTrue(Host.screen() instanceof MenuCanvas);
        assertTrue(darts.soundOn);
        Host.press(Host.UP, Host.FIRE);
        assertTrue(Host.screen() instanceof GameCanvas);
        // The game started from the menu carries the chosen options in GameCanvas statics: a 501
        // start, no double finish, two players and mode 2.
        assertEquals(501, GameCanvas.scores[0]);
        assertFalse(GameCanvas.doubleOut);
        assertEquals(2, GameCanvas.playerCount);
        assertEquals(2, GameCanvas.gameMode);
    }

    @Test
    public void instructionsScrollAndGoBack() {
        Host.start();
        Host.press(Host.DOWN, Host.DOWN, Host.FIRE);
        InstructionsCanvas instructions = (InstructionsCanvas) Host.screen();
        Host.press(Host.DOWN, Host.DOWN, Host.UP);
        assertEquals(2, instructions.topLine);
        Host.press(Host.RIGHT_SOFT);
        assertTrue(Host.screen() instanceof MenuCanvas);
    }

    @Test
    public void humansThrowThreeDartsEachInTurn() {
        Host.game(2, true);
        Host.throwAt(AIM, TRIPLE);
        // A triple 20 takes 60 from the default 301, leaving 241, and after each dart a key such
        // as '5' is needed before the next throw.
        assertEquals(241, GameCanvas.scores[0]);
        assertEquals(3, GameCanvas.multiplier);
        Host.press('5');
        Host.throwAt(AIM, SINGLE);
        Host.press('5');
        Host.throwAt(AIM, DOUBLE);
        assertEquals(301 - 60 - 20 - 40, GameCanvas.scores[0]);
        // After the third dart player 1 stays current until one more key hands the turn over.
        assertEquals(1, GameCanvas.currentPlayer);
        Host.press('5');
        assertEquals(2, GameCanvas.currentPlayer);
        for (int dart = 0; dart < 3; dart++) {
            Host.throwAt(AIM, SINGLE);
            Host.press(Host.FIRE);
        }
        assertEquals(241, GameCanvas.scores[1]);
        assertEquals(1, GameCanvas.currentPlayer);
    }

    @Test
    public void thePhoneThrowsItsTurnByItself() {
        phoneTurn(6);
    }

    /** Player 1 throws three darts, the phone its three by itself, and a key hands the turn back. */
    static void phoneTurn(int player2Mode) {
        Host.game(player2Mode, true);
        for (int dart = 0; dart < 3; dart++) {
            Host.throwAt(AIM, SINGLE);
            Host.press(Host.FIRE);
        }
        assertEquals(2, GameCanvas.currentPlayer);
        // The phone throws on its own thread, so the test polls until throwIndex and state are
        // both 4; state 4 is also what throwAt waits for after a dart lands. The phone still waits
        // for a key before passing the turn back.
        Host.await(() -> GameCanvas.throwIndex == 4 && GameCanvas.state == 4, 40000);
        assertEquals(2, GameCanvas.currentPlayer);
        Host.press(Host.FIRE);
        assertEquals(1, GameCanvas.currentPlayer);
    }

    @Test
    public void pauseContinuesTheSameGameOrAbortsIt() throws InterruptedException {
        GameCanvas game = Host.game(2, true);
        Host.throwAt(AIM, SINGLE);
        Host.press(Host.FIRE, Host.LEFT_SOFT);
        assertTrue(Host.screen() instanceof MenuCanvas);
        // While the menu shows over a paused game, the power meter must not move for 200 ms; FIRE
        // on entry 0 then resumes the same canvas with 281 kept.
        int power = GameCanvas.powerLevel;
        Thread.sleep(200);
        assertEquals(power, GameCanvas.powerLevel);
        Host.press(Host.FIRE);
        assertSame(game, Host.screen());
        assertEquals(281, GameCanvas.scores[0]);
        // RIGHT_SOFT pauses again, DOWN moves to entry 1 and FIRE aborts the game; a further FIRE
        // builds a new canvas with the score reset to 301.
        Host.press(Host.RIGHT_SOFT, Host.DOWN, Host.FIRE);
        assertFalse(((Darts) MIDletBridge.getCurrentMIDlet()).gameInProgress);
        Host.press(Host.FIRE);
        assertNotSame(game, Host.screen());
        assertEquals(301, GameCanvas.scores[0]);
    }

    @Test
    public void soundsPlayAsTheDartLeavesAndLands() throws Exception {
        GameCanvas game = Host.game(2, true);
        // The player object holds its loaded bytes in a private field named data, so comparing
        // that field by identity with the named sound arrays shows which sound was handed over
        // last.
        Object sounds = field(game, "sound");
        Object player = field(sounds, "player");
        Host.throwAt(AIM, SINGLE);
        // Right after the release the throwing sound is loaded; once soundOn is set, the next
        // dart's landing leaves dartOn loaded.
        assertSame(field(sounds, "throwingSound"), field(player, "data"));
        ((Darts) MIDletBridge.getCurrentMIDlet()).soundOn = true;
        Host.press(Host.FIRE);
        Host.throwAt(AIM, SINGLE);
        assertSame(field(sounds, "dartOn"), field(player, "data"));
        Host.press(Host.FIRE);
        // A plain press and release throws from wherever the meters stand, and by state 3 the
        // throwing sound is loaded again.
        Host.await(() -> GameCanvas.state == 0, 5000);
        Host.press(Host.FIRE);
        Host.await(() -> GameCanvas.state == 3, 5000);
        assertSame(field(sounds, "throwingSound"), field(player, "data"));
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the name is absent; setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void hostPausesAndResumesTheGameAndExitEndsIt() throws Exception {
        GameCanvas game = Host.game(2, true);
        // Pausing from the host freezes the power meter, and startApp must set it moving again
        // within 5 s on the same canvas.
        MIDletBridge.getMIDletAccess().pauseApp();
        int power = GameCanvas.powerLevel;
        Thread.sleep(200);
        assertEquals(power, GameCanvas.powerLevel);
        MIDletBridge.getMIDletAccess().startApp();
        Host.await(() -> GameCanvas.powerLevel != power, 5000);
        assertSame(game, Host.screen());
        Darts darts = (Darts) MIDletBridge.getCurrentMIDlet();
        // From the paused menu's entry 0, UP wraps to 4 and FIRE ends the MIDlet, after which the
        // game's thread field is null.
        Host.press(Host.LEFT_SOFT, Host.UP, Host.FIRE);
        assertNotSame(darts, MIDletBridge.getCurrentMIDlet());
        assertNull(field(game, "thread"));
    }
}
