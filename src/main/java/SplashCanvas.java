import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the logo images, then after displayMillis hands back to the menu through finish. Nothing
 * here calls repaint, so the images are drawn only when the platform paints.
 */
public class SplashCanvas extends FullCanvas implements Runnable {

    /** The frame rate (how many ms the game should spend for each frame). */
    private static int FRAME_MILLIS = 250;

    /** Splash screen images. */
    private Image logoImage, nameImage;

    /** The game parent controller. */
    private final Darts darts;

    /** A thread to sustain this canvas. */
    private volatile Thread thread = null;
    private boolean running = true;
    private long displayMillis;
    private long startTime;

    /**
     * Creates a new splash screen canvas.
     *
     * @param parent The game controller.
     */
    public SplashCanvas(Darts parent) {
        super();
        this.darts = parent;
        logoImage = this.loadImage("/darts_6a1.png");
        nameImage = this.loadImage("/darts_6a2.png");
        displayMillis = 500;
        // Timing starts here, not in start, so any delay before start counts toward displayMillis.
        startTime = System.currentTimeMillis();
    }

    /**
     * Starts sustaining the canvas view.
     */
    synchronized void start() {
        // Start this canvas' own thread
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Shuts down the canvas view.
     */
    synchronized void finish() {
        thread = null;
        darts.backToMenu();
    }

    public void run() {
        Thread currentThread = Thread.currentThread();

        try {
            // After finish clears thread, the loop still finishes its current wait before leaving,
            // up to one frame after backToMenu.
            while (currentThread == thread) {
                // Note the start time
                long frameStart = System.currentTimeMillis();

                // Check if time to close
                if (frameStart >= startTime + displayMillis) {
                    // The time is checked once per 250 ms frame, so the splash can close up to one
                    // frame after displayMillis.
                    finish();
                }

                // Sleep the remaining time
                long elapsedTime = System.currentTimeMillis() - frameStart;

                // Wait another game cycle
                if (elapsedTime < FRAME_MILLIS) {
                    synchronized (this) {
                        wait(FRAME_MILLIS - elapsedTime);
                    }
                }
            }
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Draws the GUI on the canvas.
     *
     * @param graphics A graphics object.
     */
    public void paint(Graphics graphics) {
        // Background
        if (darts.background != null) {
            graphics.drawImage(darts.background, getWidth() / 2, getHeight() / 2, Graphics.HCENTER
                    | Graphics.VCENTER);
        }

        // Draw logo image
        if (logoImage != null) {
            graphics.drawImage(logoImage, (getWidth() / 2), 3,
                    Graphics.HCENTER | Graphics.TOP);
        }

        // Draw name image
        if (nameImage != null) {
            graphics.drawImage(nameImage, (getWidth() - 10), 70,
                    Graphics.RIGHT | Graphics.TOP);
        }
    }

    private Image loadImage(String imageName) {
        Image image = null;
        try {
            image = Image.createImage(imageName);
        } catch (IOException ioe) {
        }
        return image;
    }
}
