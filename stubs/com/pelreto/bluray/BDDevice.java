// Stand-in for the maker's engine (com.pelreto.bluray): a small working replacement written from its callers.
package com.pelreto.bluray;

import com.pelreto.cedp.Device;

import java.awt.Container;

import javax.tv.graphics.TVContainer;
import javax.tv.xlet.XletContext;

/**
 * The Blu-ray player as a device. It needs the Xlet's context before open(): the context gives
 * the Xlet's root container, where the display shows its frames and the remote gets its keys.
 */
public class BDDevice extends Device
{
    private XletContext context;

    public void setContext(XletContext context)
    {
        this.context = context;
    }

    public void open()
    {
        root = TVContainer.getRootContainer(context);
    }

    /**
     * For BDRemote.
     */
    Container getRoot()
    {
        return root;
    }
}
