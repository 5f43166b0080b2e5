/*
 * Shows a scrolling help page drawn over the shared background. The help text is one long string
 * in which '^' forces a line break. Every paint wraps the whole text again from the start, draws
 * only the lines inside the window that begins at topLine, and stores the line total in lineCount.
 * keyPressed uses lineCount to stop scrolling down, so down-scrolling has no effect until the
 * first paint has run.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class InstructionsCanvas extends FullCanvas
{
    private final Darts app;

    private String text;
    /**
     * charsPerLine is the wrap width in characters; lineStart and lineEnd are scan positions that
     * paint resets and reuses for each line.
     */
    int textLength;
    int charsPerLine, lineStart, lineEnd;
    int columns, linesPerPage;
    /**
     * topLine is the 1-based number of the first visible line, and lineCount is one more than the
     * last line number found by the latest paint.
     */
    int topLine, lineCount;
    
    /**
     * Static images, shared by every instance and loaded once by the static block at the end of
     * the class.
     */
    static Image upArrow, downArrow;
    
    private static final Font textFont = Font.getFont(
            Font.FACE_MONOSPACE,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    private static final Font titleFont = Font.getFont(
            Font.FACE_MONOSPACE, 
            Font.STYLE_BOLD, Font.SIZE_SMALL);
 
    public InstructionsCanvas(Darts g) 
    { 
        app = g;        
        charsPerLine = 30;      
        
        // A single '^' ends the current line, and "^^" adds an empty line, because the second '^'
        // sits at the new line start and produces an empty substring.
        this.text =         
        "Play Darts Anywhere you go! " +
        "You can play '01 game with your " +        
        "friends, families or phone player." +
        " Have fun!" + 
        "^^" +
        "[Control]" +
        "^" +           
        "Moving the rectangle at the bottom left-hand side " +
        "of the screen shows the horizontal direction of " +   
        "the throw. Push and hold any key at your chosen " +        
        "moment.  Now pick the vertical direction of the throw. " +
        "Releasing the key will throw the dart " +
        " to the chosen part of the dartboard." +        
        "^^" + 
        "Menu Option" + 
        "^" +
        "[Game]" +
        "^" +        
        ">Starting with 301/501/901 points." +        
        "^^" +        
        "[End]" +     
        "^" +        
        ">Double ... The winner have to reach 0 by hitting the Double" +        
        "^" +     
        ">Any ... The winner is the player first reaching 0." +        
        "^^" +              
        "[Player2]" +         
        "^" +        
        ">Human 2,3,4..." + 
        " Human vs. human (number of players)" +
        "^" +       
        ">M-Easy ... Human vs. phone(beginner)" +
        "^" + 
        ">M-Normal ... Human vs. phone(ordinary)" +
        "^" +
        ">M-Hard ... Human vs. phone(skilled)" +
        "^" +   
        "If you play against the phone, " +
        "you are always Player 1!" +
        "^^" +
        "[Sounds]" +     
        "^" +
        "turn on/ turn off sound effects" +        
        "^^" +
        "Rules of the darts (The game of '01)" +
        "^" +
        "Each player has 301/501/901 points at the start of the game. " +
        "Players throw 3 darts by turns, and subtract points " +
        "scored from their beginning score. The player who first " +
        "reaches exactly 0 point is the winner." +        
        "^" + 
        "-Scoring" +        
        "^" +
        "Double(outer circle of red and green)... *2 points" +        
        "^" + 
        "Triple(inner circle of red and green)... *3 points" +        
        "^" +
        "Bull's eye(center black circle)... 50 points" +        
        "^" +
        "Bull(red circle surrounding the Bull's eye)... 25 points" +       
        "^" +
        "The bull's eye is considered as double of the bull, " +
        "so you can win by hit it.";
        
        this.text +=
        "^^" +
        "-Winner of the game^" +
        "The player reaching exactly 0 point " +
        "(by hitting the double in 'Double' version) " +
        "is the winner of the game." +        
        "^" +        
        "-Bust^" +
        "If a player scores either one more or less than 0 point, " +
        "he has busted." +
        "The player who reaches 0 by hitting out of the double " +
        "has busted, too. The score of the player who has busted " +
        "is put back to the points at the beginning of his turn. " +        
        "";       
               
        this.columns = this.getWidth() / textFont.charWidth('B');              
        
        // With a spacing of 10 pixels starting at y = 15, the 17th visible line is drawn at y =
        // 175.
        linesPerPage = 17;
        
        this.textLength = text.length();
        this.topLine = 1;        
    }
    
    public void paint(Graphics g)
    {
        if (this.app.background != null)
        {
            g.drawImage(this.app.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        g.setFont(titleFont);
        
        //Display title
        g.setColor(255,255,255);
       
        String pageTitle = " - INSTRUCTIONS - ";
        
        g.drawString(pageTitle, this.getWidth()/ 2, 1,
            Graphics.TOP | Graphics.HCENTER);
                        
        g.drawString("Back", this.getWidth() - 1, this.getHeight() -1,
                Graphics.BOTTOM | Graphics.RIGHT); 
        
        g.setFont(textFont);
        
        int line = 1;
        
        g.setColor(255, 208, 99);        
        
        boolean lastLine = false;
        
        //start, end to make a line.
        lineStart = 0;
        // Wrapping always restarts at the beginning of the text, so topLine only chooses which of
        // the computed lines get drawn.
        lineEnd = charsPerLine;        
        
        while( !lastLine )
        {
            //Stop after the last line
            if(lineEnd >= text.length()) lastLine = true;
            
            //Parse a line (" ", "^", length limit)
            int hat = text.indexOf('^', lineStart);
            // This is the last space at or before lineEnd; if the character at lineEnd is itself a
            // space, it equals lineEnd and the width is kept as is.
            int space = text.lastIndexOf(' ', lineEnd);
            
            // A '^' within charsPerLine of the start wins over the width limit. For example, with
            // lineStart 40 and a '^' at 55, 15 < 30, so the line covers characters 40 to 54.
            // Otherwise the line is cut back to the last space.
            if(hat != -1 && (hat - lineStart) < charsPerLine)
            {                
                lineEnd = hat;                 
            }
            else if(space < lineEnd)
            {                
                lineEnd = space;
            }
            
            if(line >= topLine && line <= topLine + linesPerPage - 1) 
            {
                // trim removes the space that a word break leaves at the start of the next line.
                // The line is placed 10 pixels per line below y = 15, counted from topLine.
                g.drawString(text.substring(lineStart, lineEnd).trim(), 5, 15 + (line - topLine) * 10,
                        Graphics.LEFT | Graphics.TOP);
            }
            
            // After a forced break the '^' itself is skipped; after a space break the start stays
            // on the space, and trim drops it when drawing.
            if(lineEnd == hat) lineStart = lineEnd + 1;
            else lineStart = lineEnd;   
            
            // The next candidate end is one full width ahead; once the end of the text has been
            // reached it is held at the text length.
            if( lineEnd < text.length() ) lineEnd = lineStart + charsPerLine;
            else lineEnd = text.length(); 
            
            line++;
        }
        
        // The while loop increments line once more after the last line, so this is the last line
        // number plus one.
        lineCount = line;
        
        if(topLine > 1 && upArrow != null) 
        {
            g.drawImage(upArrow, this.getWidth() / 2 - 1, this.getHeight() - 2, 
                Graphics.BOTTOM | Graphics.RIGHT);
        }
         
        // More text lies below the window only when some line number is past topLine +
        // linesPerPage - 1.
        if(topLine + linesPerPage < lineCount && downArrow != null) 
        {
            g.drawImage(downArrow, this.getWidth() / 2 + 1, this.getHeight() - 2, 
                Graphics.BOTTOM | Graphics.LEFT);  
        }
    }
    
    public void keyPressed(int keyCode) 
    {
        //Using game keys (up, down)
        if(this.getGameAction(keyCode) == Canvas.UP) 
        {
            if(topLine > 1) topLine--;
            
            this.repaint();
            this.serviceRepaints();
        }
        else if(keyCode == -7) // Right soft key
        {
            app.showMenu();
        }
        else if(this.getGameAction(keyCode) == Canvas.DOWN) 
        {
            if(topLine + linesPerPage < lineCount ) topLine++;
            
            this.repaint();
            this.serviceRepaints();
        }
    }
    
    static
    { 
        try
        {
            //Load arrow images
            upArrow = Image.createImage("/up.png");
            downArrow = Image.createImage("/down.png");
        }
        catch (java.io.IOException e)
        {
            // If either image fails to load, both end up null (downArrow is never assigned when
            // the first load fails), so paint draws no arrows.
            upArrow = null; 
        }       
    }
}
