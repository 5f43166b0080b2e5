/*
 * Reads two WAV resources into fixed 3000-byte buffers and plays them through one Nokia Sound
 * object. ensurePlayer must run before playEffect, because playEffect uses player without a null
 * check. release stops playback and drops the player and both buffers.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

class SoundPlayer
{
    private Sound player = null;
    
    private byte[] throwingSound, dartOn;
    
    SoundPlayer()
    {
        try
        {
            InputStream in1 = this.getClass().getResourceAsStream(
                    "/throwing.wav");          

            InputStream in2 = this.getClass().getResourceAsStream(
                "/hit.wav");  
            
            throwingSound = new byte[3000];   
            
            dartOn = new byte[3000];   
                       
            int count = 0, read;
            while ((read = in1.read(throwingSound, count, throwingSound.length - count)) > 0) count += read;

            count = 0;
            while ((read = in2.read(dartOn, count, dartOn.length - count)) > 0) count += read;

            in1.close();
            in2.close();
        }
        catch (Exception e) {}
    }    
    
    void release()
    {
        if (player != null) player.stop();
        player = null;
        throwingSound = null;
        dartOn = null;
    }
    
    void ensurePlayer()
    {
        if (player == null) player = new Sound(throwingSound,
                Sound.FORMAT_WAV);
    }
    
        
    void playEffect(int effect)
    {
        // Stopping first makes a new effect cut off the one still playing.
        player.stop();
        
        try 
        {   
            switch (effect)
            {                   
                // Effect 1 loads the throw sound and effect 2 the hit sound; any other value
                // replays whatever data the player already holds.
                case 1:
                    player.init(throwingSound, Sound.FORMAT_WAV);
                    break;    
                    
                case 2:
                    player.init(dartOn, Sound.FORMAT_WAV);
                    break;    
            }
                    
            // The argument 1 makes the sound play exactly once.
            player.play(1);
        }
        catch (Exception ex) {}
    }
    
}
