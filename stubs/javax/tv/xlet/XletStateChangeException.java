// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.xlet;

/**
 * Thrown by an Xlet that cannot make the state change the player asked for.
 */
public class XletStateChangeException extends Exception
{
    public XletStateChangeException()
    {
    }

    public XletStateChangeException(String s)
    {
        super(s);
    }
}
