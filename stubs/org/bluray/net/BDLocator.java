// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package org.bluray.net;

import org.davic.net.Locator;

/**
 * A locator on the disc: "bd://" then the optional disc id and title number, each followed by a
 * dot when a playlist follows, then "PLAYLIST:" and the five digit playlist number. A negative
 * number leaves its part out, e.g. (null, -1, 0) gives "bd://PLAYLIST:00000" and (null, 5, -1)
 * gives "bd://5".
 */
public class BDLocator extends Locator
{
    private final int title;
    private final int playList;

    public BDLocator(String disc, int title, int playList)
    {
        super(externalForm(disc, title, playList));
        this.title = title;
        this.playList = playList;
    }

    public int getTitleNumber()
    {
        return title;
    }

    public int getPlayListId()
    {
        return playList;
    }

    private static String externalForm(String disc, int title, int playList)
    {
        StringBuffer sb = new StringBuffer("bd://");
        if (disc != null)
        {
            sb.append(disc);
        }
        if (title >= 0)
        {
            if (disc != null)
            {
                sb.append('.');
            }
            sb.append(title);
        }
        if (playList >= 0)
        {
            if (disc != null || title >= 0)
            {
                sb.append('.');
            }
            String n = "0000" + playList;
            sb.append("PLAYLIST:").append(n.substring(n.length() - 5));
        }
        return sb.toString();
    }
}
