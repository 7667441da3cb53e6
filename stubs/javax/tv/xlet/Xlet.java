// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.xlet;

/**
 * The life cycle an Xlet offers to the player that runs it.
 */
public interface Xlet
{
    void initXlet(XletContext ctx) throws XletStateChangeException;

    void startXlet() throws XletStateChangeException;

    void pauseXlet();

    void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
