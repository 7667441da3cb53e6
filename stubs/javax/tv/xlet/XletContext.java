// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.xlet;

/**
 * The player's handle for one running Xlet, given to it in initXlet.
 */
public interface XletContext
{
}
