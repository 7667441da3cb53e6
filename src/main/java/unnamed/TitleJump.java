package unnamed;

import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

/**
 * Starts one disc title through the BD-J title selection API. The player then leaves the current
 * title, which ends the Xlet that asked for the jump.
 */
public class TitleJump
{
    private final int title;

    public TitleJump(int title)
    {
        this.title = title;
    }

    /**
     * The title is looked up by its locator, and started in the title context the Xlet runs in.
     * restart asks the player to start the title from its beginning even if it is the current one.
     */
    public void jump(XletContext ctx, boolean restart) throws Exception
    {
        Title t = (Title) SIManager.createInstance().getService(new BDLocator(null, title, -1));
        TitleContext titleContext = (TitleContext) ServiceContextFactory.getInstance().getServiceContext(ctx);
        titleContext.start(t, restart);
    }
}
