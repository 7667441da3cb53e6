// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.service;

import org.davic.net.Locator;
import org.bluray.ti.Title;

/**
 * Looks up services by locator.
 */
public class SIManager
{
    public static SIManager createInstance()
    {
        return new SIManager();
    }

    /**
     * On a disc every service is a title, so the service of a title locator is a Title.
     */
    public Service getService(final Locator locator)
    {
        return new Title()
        {
            public Locator getLocator()
            {
                return locator;
            }
        };
    }
}
