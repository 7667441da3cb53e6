// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package org.bluray.ti.selection;

import javax.tv.service.selection.ServiceContext;

import org.bluray.ti.Title;

/**
 * The service context of a disc: starts titles.
 */
public interface TitleContext extends ServiceContext
{
    /**
     * Starts the title. The running Xlet ends, as it does when a player leaves its title.
     */
    void start(Title title, boolean restart);
}
