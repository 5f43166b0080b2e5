/*
 * Draws the main menu and sends the chosen entry to the MIDlet. There are five fixed entries;
 * "Continue..." at index 0 is shown and selectable only while a game is in progress, which
 * firstItem marks. The highlighted index is stored in app.menuSelection, so it survives the fresh
 * MenuCanvas built on each return. Up and down keys wrap within firstItem to 4. screenState 2
 * shows a one-off loading message just before a new game replaces this screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuCanvas extends FullCanvas
{
    private final Darts app;
    private static final Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    static Image logo;
    
    static
    {
        try {
             // A failed load leaves logo null, and paint then skips it.
             logo = Image.createImage("/darts_6a1.png");
        }
        catch (IOException e1) {}
    }
    
    private static final int itemCount = 5;
    /**
     * Static and rebuilt by each constructor, so the labels always match the current
     * gameInProgress.
     */
    private static String[] items; 
    
    /**
     * Static, so it is shared by all instances; each constructor resets it to 1, the list view.
     */
    private static int screenState; //Current state of the screen. (Select, loading)
    
    /**
     * The lowest selectable index: 0 when "Continue..." is offered, otherwise 1.
     */
    int firstItem;
    
    MenuCanvas(Darts app)
    {
        this.app = app;
        
        //If a game is in progress, then 'Continue' is on the menu.
        //If no game is in progress, 'continue' is not displayed.
        if(app.gameInProgress) firstItem = 0;
        else firstItem = 1;

        screenState = 1;        
        items = new String[itemCount];
        items[0] = "Continue...";
        
        if(app.gameInProgress) items[1] = "Abort Game";
        else items[1] = "New Game";
        
        items[2] = "Settings";
        items[3] = "Instructions";
        items[4] = "Exit";
    }
    
    public void paint(Graphics g) 
    {
         g.setFont(titleFont);
         
         //Clear the screen
         g.setColor(0,0,0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         if(app.background != null)
         {       
             g.drawImage(app.background, 0, 0, 
                 Graphics.TOP | Graphics.LEFT);
         }
                         
         if(logo != null)
         {        
            g.drawImage(logo, this.getWidth() / 2, 3, Graphics.HCENTER | Graphics.TOP);
         }
        
         //Display title
         g.setColor(255,255,255);
         g.drawString(" - MAIN MENU - ", 
             this.getWidth() / 2, 71, 
             Graphics.HCENTER | Graphics.TOP);        
        
        // Entry i is drawn at y + 20 + 13 * i, so index 0 sits at 90 and index 4 at 142. When
        // firstItem is 1, the row for index 0 stays empty instead of the list moving up.
        int y = 70;
        
        switch (screenState)
        {
           case 1:
                //Display menu
            
                for (int i = firstItem; i < itemCount; i++)
                {
                    //When selected, display orange, otherwise white.            
                    if(app.menuSelection == i)
                    {
                        g.setColor(255, 208, 99);
                        // The 6-pixel dot sits 2 pixels below the top of the text row it marks.
                        g.fillArc(20, y + 22 + 13 * i, 6, 6, 0, 360);
                    }
                    else 
                    { 
                        g.setColor(255,255,255); 
                    }
                    
                    g.drawString(items[i], 35, y + 20 + 13 * i, Graphics.LEFT | Graphics.TOP);
                }
                break;

            case 2:
                //Display loading message
                g.setColor(255, 208, 99);
                g.drawString("loading...", 35, 110, Graphics.LEFT | Graphics.TOP);
                
                //Go back to menu
                screenState = 1; 
                // The loading text shows for exactly one paint, so any later repaint shows the
                // list again.
                break;
        }
        
        //Set soft key names
        g.setColor(255,255,255);
        g.drawString("Select", 1, this.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    public void keyPressed(int value)
    {        
        if(value == Canvas.KEY_NUM8 || this.getGameAction(value) == Canvas.DOWN)
        {
            // Moving past the last entry wraps to firstItem. For example, with selection 4 and no
            // game running, the selection goes to 1.
            if(app.menuSelection < itemCount - 1) app.menuSelection++;
            else app.menuSelection = firstItem;
            
            this.repaint();
            this.serviceRepaints();
        }
        else if(value == Canvas.KEY_NUM2 || this.getGameAction(value) == Canvas.UP)
        {           
            // Moving above firstItem wraps to the last entry (4).
            if(app.menuSelection > firstItem) app.menuSelection--;
            else app.menuSelection = itemCount - 1;
            
            this.repaint();
            this.serviceRepaints();
        }
        else if(value == -6 || this.getGameAction(value) == Canvas.FIRE  //left soft key        
                || this.getGameAction(value) == Canvas.RIGHT)
        {                            
            switch (app.menuSelection)
            {
                case 0:
                    // Index 0 is only reachable when firstItem is 0, that is, when a game is in
                    // progress.
                    app.resumeGame();                
                    break;
                
                case 1:
                    if(app.gameInProgress)
                    {
                        // Aborting happens in place: the game is stopped, and this canvas relabels
                        // entry 1 and hides "Continue..." instead of building a new menu. The
                        // selection stays on 1, which now reads "New Game".
                        app.stopGame();
                        app.gameInProgress = false;                        
                        
                        screenState = 1;
                        items[1] = "New Game";
                        firstItem = 1;
                        this.repaint();
                        this.serviceRepaints();
                    }
                    else
                    {                    
                        // repaint plus serviceRepaints paint the loading text at once, before
                        // startGame makes the game canvas the current screen.
                        screenState = 2;
                        app.gameInProgress = false;
                        this.repaint();
                        this.serviceRepaints();
                        
                        app.startGame(); 
                    }
                    break;
                
                case 2:
                    app.showSettings(); 
                    break;
                
                case 3:
                    app.showInstructions();                
                    break;
                
                case 4:
                    app.exit();                
                    break;
            }
        }       
    }
}
