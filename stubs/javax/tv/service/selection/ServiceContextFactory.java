// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package javax.tv.service.selection;

import javax.tv.xlet.XletContext;

/**
 * Gives an Xlet the service context it runs in.
 */
public class ServiceContextFactory
{
    private static final ServiceContextFactory INSTANCE = new ServiceContextFactory();

    public static ServiceContextFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * The service context of the Xlet of ctx. The stand-in player is both the Xlet's context and
     * its title context.
     */
    public ServiceContext getServiceContext(XletContext ctx)
    {
        return (ServiceContext) ctx;
    }
}
