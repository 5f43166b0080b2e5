import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts Darts in MicroEmulator without a display, as the host does, and presses its keys. */
class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A new Darts, started by the host, past its splash screen and on the main menu. */
    static Darts start() {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        if (before instanceof Darts) {
            ((Darts) before).exit();
        }
        // --usesystemclassloader loads Darts with the tests' own class loader, so the tests' casts
        // to Darts and reads of statics such as GameCanvas.scores reach the classes the MIDlet
        // runs. The host gets its own thread, so this method is free to wait on it.
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "Darts"})).start();
        // Comparing with before keeps the old MIDlet's screen from counting.
        await(() -> MIDletBridge.getCurrentMIDlet() != before && screen() instanceof SplashCanvas, 5000);
        long shown = System.currentTimeMillis();
        await(() -> screen() instanceof MenuCanvas, 5000);
        // The splash must stay up at least 300 ms.
        assertTrue(System.currentTimeMillis() - shown >= 300);
        return (Darts) MIDletBridge.getCurrentMIDlet();
    }

    /** A new game from the main menu, with the given Player2 and End settings. */
    static GameCanvas game(int player2Mode, boolean doubleOut) {
        Darts darts = start();
        // These settings go straight into the Darts fields, and FIRE on menu entry 1 starts the
        // game with them.
        darts.player2Mode = player2Mode;
        darts.doubleOut = doubleOut;
        press(FIRE);
        return (GameCanvas) screen();
    }

    static Displayable screen() {
        // This is null while no MIDlet or display is up, as during start and after exit.
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    static void press(int... keys) {
        for (int key : keys) {
            // This is made before the key, because the key may end the MIDlet and leave no display
            // to wait on.
            Runnable settle = settler();
            DisplayAccess display = display();
            display.keyPressed(key);
            display.keyReleased(key);
            settle.run();
        }
    }

    /** Throws a human's dart, the meters standing at the given power and height when the key is let go. */
    static void throwAt(int power, int height) {
        await(() -> GameCanvas.state == 0, 5000);
        Runnable settle = settler();
        display().keyPressed(FIRE);
        settle.run();
        // The levels are set only after the press has been handled, so they are the ones standing
        // when FIRE is let go. They are written together under the canvas's monitor.
        synchronized (screen()) {
            GameCanvas.heightStep = 0;
            GameCanvas.powerLevel = power;
            GameCanvas.heightLevel = height;
        }
        display().keyReleased(FIRE);
        await(() -> GameCanvas.state == 4, 5000);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits, when run, until the host has handled what it was sent, and what that sent on, or the MIDlet ended. */
    private static Runnable settler() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(midlet);
        return () -> {
            // There are two rounds: the first runs after what was already queued, and the second
            // after what that handling queued in turn. A MIDlet that has ended stops the wait,
            // since its queue may never run.
            for (int round = 0; round < 2; round++) {
                CountDownLatch done = new CountDownLatch(1);
                display.callSerially(done::countDown);
                await(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet, 5000);
            }
        };
    }

    static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // This polls every 10 ms. An interrupt becomes unchecked, so callers need no
                // throws clause.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
