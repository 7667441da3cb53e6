// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.graphics;

import java.awt.Container;

import javax.tv.xlet.XletContext;

import standin.BDPlayer;

/**
 * Gives an Xlet the container it draws in.
 */
public class TVContainer
{
    /**
     * The player's root container for the Xlet of ctx: a focusable container filling the
     * 1920x1080 window. The stand-in player is itself the context it hands out.
     */
    public static Container getRootContainer(XletContext ctx)
    {
        return ((BDPlayer) ctx).getRootContainer();
    }
}
