// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.service;

import org.davic.net.Locator;

/**
 * Something the player can select; on a disc, a title.
 */
public interface Service
{
    Locator getLocator();
}
