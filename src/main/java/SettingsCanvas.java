/*
 * A full-screen settings page for the darts game. It shows four options with their current values
 * under the logo. Key presses move a selection marker or cycle the selected option's value, which
 * is stored directly on the shared Darts object. After each key press, refreshOptionValues
 * rebuilds the value labels from those fields and the screen is repainted at once. The option
 * arrays and the selection are static, so every new SettingsCanvas resets them in its constructor.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 // Fullscreen settings
 class SettingsCanvas extends FullCanvas{
  
  //Refer to the main app
  private final Darts game;
  
  private static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
  
  static Image logo;
  static
  {
   // The logo is loaded once when the class initializes; if loading fails it stays null and paint
   // simply skips it.
   try{logo = Image.createImage("/darts_6a1.png");} catch (IOException pe){}
  }
  
  
  /**
   * Static, so the latest constructed canvas overwrites these for all instances.
   */
  private static int optionCount;
  private static String[] optionNames;
  private static String[] optionValues;
  private static int state;
  private static int selectedIndex;
  int firstIndex;
  
  SettingsCanvas(final Darts game)
  {
   //Refer the main app
   this.game = game;

   // During a game firstIndex becomes 3, and navigation wraps within firstIndex to optionCount-1,
   // so only Sounds can be selected.
   if(!game.gameInProgress)selectedIndex = 0;
   else selectedIndex = 3;
   firstIndex = selectedIndex;
   

   state = 1;
   
   //Init options
   optionCount = 4;
   optionNames = new String[optionCount];
   optionValues = new String[optionCount];
   
   optionNames[0] = "Game";
   optionNames[1] = "End";
   optionNames[2] = "Player2";
   optionNames[3] = "Sounds";
   
   // Values must be filled before the first paint, which draws optionValues for every row.
   refreshOptionValues();
   
  }
  
 
  public void paint(Graphics g)
  {
   int row = 0;
   
   g.setFont(font);
   
   //Clear the background
   g.setColor(0,0,0);
   g.fillRect(0,0,getWidth(), getHeight());

   if(game.background != null)g.drawImage(game.background,0,0,Graphics.LEFT | Graphics.TOP);
   
   if(logo!=null)g.drawImage(logo,getWidth()/2,3,Graphics.HCENTER | Graphics.TOP);
   
   g.setColor(255,255,255);
   g.drawString(" - SETTINGS - ",getWidth()/2,71,Graphics.HCENTER | Graphics.TOP);
   
   //Softkeys
    g.drawString("Change", 1, getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
    g.drawString("Back", getWidth() - 1, getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
   
   final int PANEL_Y = 85;
   
   
   switch(state)
   {
    case 1:
     // Rows sit 13 pixels apart, starting 20 below PANEL_Y; row 2 draws its text at y = 2*13+85+20
     // = 131 and its 6x6 marker dot at y = 133.
     for(int i = 0; i < optionCount; i++)
     {
      if(selectedIndex == i)
      {
       g.setColor(255,208,99);
       g.fillArc(5 , row * 13 + PANEL_Y + 2 + 20, 6, 6, 0, 360);
      }else
      {
       //Options are greyed out while in game
       if(!game.gameInProgress)g.setColor(255,255,255);
       else g.setColor(127,127,127);
      }
      g.drawString(optionNames[i], 15, row * 13 + PANEL_Y + 20, Graphics.LEFT | Graphics.TOP);
      
      // The post-increment moves to the next row only after the name and value are both drawn at
      // the same y.
      g.drawString(optionValues[i], getWidth() - 5, row++ * 13 + PANEL_Y  + 20, Graphics.RIGHT | Graphics.TOP);
     }
     break;
     
    case 2:
     g.setColor(0,255,0);
     g.drawString("loading...", 15, row++ * 13 + PANEL_Y + 45, Graphics.LEFT | Graphics.TOP);
     
     state = 1;
     break;
    }
  
  
  
  }
  
  public void keyPressed(int keyCode)
  {
    // The '8' key works even in game, but with the range limited to 3..3 it just wraps back to 3.
    if(keyCode == Canvas.KEY_NUM8 || (getGameAction(keyCode) == Canvas.DOWN && !game.gameInProgress)) //'8' or down
    {
     // Past the last option the selection wraps to firstIndex, so 3 goes to 0 outside a game.
     if(selectedIndex < optionCount - 1)selectedIndex++;
     else selectedIndex = firstIndex;
    }else if(keyCode == Canvas.KEY_NUM2 || (getGameAction(keyCode) == Canvas.UP && !game.gameInProgress)) //'2' or up
    {
     // Below firstIndex the selection wraps to the last option, so 0 goes to 3.
     if(selectedIndex > firstIndex)selectedIndex--;
     else selectedIndex = optionCount - 1;
    }else if(keyCode == -7) //Right soft key to go back
    {
     game.showMenu();
    }else if(keyCode == -6 || getGameAction(keyCode) == Canvas.FIRE || getGameAction(keyCode) == Canvas.RIGHT) //Left soft key to change
    {
     //Next value of the selected option
     switch(selectedIndex)
     {
      case 0:
       
        //301 -> 501 -> 901 -> 301
        if(game.startScore == 301)game.startScore = 501;
        else if(game.startScore == 501)game.startScore = 901;
        else if(game.startScore == 901)game.startScore = 301;
       
       break;
       
       case 1:
       if(game.doubleOut)game.doubleOut = false;
       else game.doubleOut = true;
       break;
       
       
       case 2: //Second player
         // player2Mode cycles through 2..7 forward, with 7 wrapping to 2; values 2 to 4 are human
         // players and 5 to 7 are machine levels, per the labels.
         if(game.player2Mode == 7)game.player2Mode = 2;
         else game.player2Mode++;
       break;
       
       case 3:
        if(game.soundOn)game.soundOn = false;
        else game.soundOn = true;
       break;
      
     
     }
     
    }else if(getGameAction(keyCode) == Canvas.LEFT)//Previous value
    {
     // LEFT steps backward; the two-valued options just toggle, the same as stepping forward.
     switch(selectedIndex)
     {
      case 0:
        // Reverse cycle: 301 goes to 901, 501 to 301, 901 to 501.
        if(game.startScore == 301)game.startScore = 901;
        else if(game.startScore == 501)game.startScore = 301;
        else if(game.startScore == 901)game.startScore = 501;
       
       break;
       
       case 1:
       if(game.doubleOut)game.doubleOut = false;
       else game.doubleOut = true;
       break;
       
       case 2: //Second player
         // Backward, 2 wraps to 7.
         if(game.player2Mode == 2)game.player2Mode = 7;
         else game.player2Mode--;
       break;
       
       case 3:
        if(game.soundOn)game.soundOn = false;
        else game.soundOn = true;
       break;
      
     
     }
    }
   
   // Labels are rebuilt first, and serviceRepaints makes the paint finish before the key handler
   // returns.
   refreshOptionValues();
   repaint();
   serviceRepaints();
  }
  
  void refreshOptionValues()
  {
     // Only the three start scores and modes 2 to 7 have labels; any other value leaves the
     // previous text in place.
     if(game.startScore == 301)optionValues[0] = "301";
     else if(game.startScore == 501)optionValues[0] = "501";
     else if(game.startScore == 901)optionValues[0] = "901";
    
     if(game.doubleOut)optionValues[1] = "Double";
     else optionValues[1] = "Any";
     
     if(game.player2Mode == 2)optionValues[2] = "Human 2";
     else if(game.player2Mode == 3)optionValues[2] = "Human 3";
     else if(game.player2Mode == 4)optionValues[2] = "Human 4";
     else if(game.player2Mode == 5)optionValues[2] = "M-Easy";
     else if(game.player2Mode == 6)optionValues[2] = "M-Normal";
     else if(game.player2Mode == 7)optionValues[2] = "M-Hard";
    
    if(game.soundOn)optionValues[3] = "Yes";
    else optionValues[3] = "No";
  }
 
 }
