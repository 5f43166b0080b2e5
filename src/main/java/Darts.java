/*
 * Runs the darts MIDlet and owns the one GameCanvas and the shared settings fields that the other
 * screens read and change. Screens call its package methods to switch what the Display shows, and
 * each menu switch builds a fresh MenuCanvas. On first launch startApp shows the splash screen. On
 * a later resume it restores the current screen and restarts the game only if the game is that
 * screen. pauseApp and destroyApp stop the game, so a paused game keeps its object and is
 * restarted on resume.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Darts extends MIDlet
{   
    private GameCanvas game = null;
    public boolean soundOn = false; 
    public boolean gameInProgress = false;
    public int menuSelection = 1;
    public int startScore = 301; 
    public int player2Mode = 6;
    public boolean doubleOut = true; 
    
    public Image background;
    
    public Darts()
    {   
        try 
        {
            // Loaded once here and shared by every canvas; it is null if loading fails, and the
            // canvases check for null before drawing it.
            background = Image.createImage("/darts_6b.png");
        }
        catch(IOException e) 
        {
            background = null;
        }           
    }  
    
    public void startApp()
    {
        Displayable d = Display.getDisplay(this).getCurrent();          
        
        if (d == null) // No screen shown yet.
        {        
            // Splash screen.
            SplashCanvas splash = new SplashCanvas(this);
            Display.getDisplay(this).setCurrent(splash);
            splash.start();    
        }                               
        else
        {  
            // The same screen is set again after a resume; only the game canvas is restarted,
            // because pauseApp stopped it.
            Display.getDisplay(this).setCurrent(d);                 
                                       
            if (game != null) 
            {                                
                if (d == game)               
                    game.start();           
            }
        }                   
    }

    public void pauseApp()
    {   
        if (game != null) 
            game.stop();        
    }

    public void destroyApp(boolean unconditional) 
    {           
        if (game != null) 
            game.stop();
    }
    
    
    void backToMenu()
    {
        Display.getDisplay(this).setCurrent(new MenuCanvas(this));
    }
    
    /**
     * Same as stopGame, but it also returns to a new menu.
     */
    void abortGame()
    {  
        if (game != null) 
        {
            game.stop();
            game = null;
        }
        
        Display.getDisplay(this).setCurrent(new MenuCanvas(this));
    }

    void showMenu()
    {
        Display.getDisplay(this).setCurrent(new MenuCanvas(this));
    }
    
    void stopGame()
    {
        if (game != null) 
        {
            game.stop();
            game = null;
        }
    }
    
    /**
     * Any running game is stopped and dropped first, so only one GameCanvas runs at a time; the
     * new one is started before it becomes the current screen.
     */
    void startGame()
    {       
        if (game != null) 
        {
            game.stop();
            game = null;
        }
        
        game = new GameCanvas(this);
        game.start();
        Display.getDisplay(this).setCurrent(game);
    }
    
    void showInstructions()
    {
        Display.getDisplay(this).setCurrent(new InstructionsCanvas(this));
    }    
    
    void exit()
    {   
        // The game is stopped before notifyDestroyed tells the platform the MIDlet is finished.
        this.destroyApp(false);
        this.notifyDestroyed();
    }
    
    void resumeMenu()
    {
        Display.getDisplay(this).setCurrent(new MenuCanvas(this));
    }
    
    /**
     * Requires an existing game, since game is dereferenced without a null check; the menu offers
     * this only while a game is in progress.
     */
    void resumeGame()
    {
        game.resume();
        Display.getDisplay(this).setCurrent(game);
    }
    
    void showSettings()
    {
        Display.getDisplay(this).setCurrent(new SettingsCanvas(this));
    }
}
