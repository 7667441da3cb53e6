// Stand-in player program: the player's bd:// protocol source for JMF (found through the protocol prefix "standin").
package standin.media.protocol.bd;

import java.io.File;
import java.net.MalformedURLException;

import javax.media.MediaLocator;
import javax.media.protocol.URLDataSource;

/**
 * Plays a "bd://...PLAYLIST:nnnnn" locator from the disc folder: the playlist is stood for by a
 * clip, BDMV/PLAYLIST/nnnnn.wav under bluray.vfs.root.
 */
public class DataSource extends URLDataSource
{
    public void setLocator(MediaLocator locator)
    {
        String s = locator.toExternalForm();
        int at = s.indexOf("PLAYLIST:");
        String playList = at < 0 ? "00000" : s.substring(at + "PLAYLIST:".length(), at + "PLAYLIST:".length() + 5);
        File clip = new File(System.getProperty("bluray.vfs.root", "src/main/disc"), "BDMV/PLAYLIST/" + playList + ".wav");
        try
        {
            super.setLocator(new MediaLocator(clip.toURI().toURL()));
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
