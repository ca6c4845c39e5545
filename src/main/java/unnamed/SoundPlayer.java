/*
 * Loads the bundled sound resource "/<name>.b" into memory and wraps an MMAPI Player around it,
 * taking the MIME type from the resource's first byte. prepare realizes and prefetches the player
 * and applies GameCanvas.volume; it must run before playback, which is either once through play or
 * looped as GameCanvas.playMusic does. release drops the buffer and closes the player, after which
 * prepare returns false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

    public SoundPlayer(String name)
    {
        try
        {
            InputStream in;
            // The first byte of the resource selects the audio format.
            int type = (in = "".getClass().getResourceAsStream((new StringBuffer("/")).append(name).append(".b").toString())).read();
            data = new byte[in.available()];
            in.read(data);
            in.close();
            ByteArrayInputStream b = new ByteArrayInputStream(data);
            // A type byte other than 0 to 3 leaves player null, so prepare returns false and the
            // sound never plays.
            switch(type)
            {
            case 0:
                player = Manager.createPlayer(b, "audio/x-wav");
                break;

            case 1:
                player = Manager.createPlayer(b, "audio/midi");
                break;

            case 2:
                player = Manager.createPlayer(b, "audio/amr");
                break;

            case 3:
                player = Manager.createPlayer(b, "audio/mpeg");
                break;
            }
        }
        catch(Throwable thrown)
        {
            // Any failure propagates as the original Throwable without being declared by the
            // constructor.
            throw SoundPlayer.<RuntimeException>sneakyThrow(thrown);
        }
    }

    public final boolean prepare() throws MediaException
    {
        if(player == null)
            return false;
        player.realize();
        player.prefetch();
        VolumeControl control;
        // Volume is applied at prepare time; later changes reach a playing sound through
        // applyVolume.
        if((control = (VolumeControl)((Controllable) (player)).getControl("VolumeControl")) != null)
            control.setLevel(GameCanvas.volume);
        return true;
    }

    public final void stop() throws MediaException
    {
        if(player == null)
            return;
        player.stop();
    }

    public final boolean play() throws MediaException
    {
        player.setLoopCount(1);
        player.start();
        return true;
    }

    public final void release()
    {
        try
        {
            data = null;
            if(player == null)
                return;
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        }
        catch(Exception ex)
        {
            Exception error = ex;
            ex.printStackTrace();
        }
    }

    public final void applyVolume()
    {
        // The control is looked up once and cached for later volume changes.
        if(volumeControl == null)
            volumeControl = (VolumeControl)((Controllable) (player)).getControl("VolumeControl");
        if(volumeControl != null)
            volumeControl.setLevel(GameCanvas.volume);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public Player player;
    private byte[] data;
    private VolumeControl volumeControl;
}
