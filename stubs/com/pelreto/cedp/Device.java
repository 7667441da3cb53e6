// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

import com.pelreto.bluray.BDDevice;

import java.awt.Container;

/**
 * The device the Xlet runs on. Here it is always a Blu-ray player, so the local device is a
 * BDDevice. Once open, root is the container the display and the remote use.
 */
public class Device
{
    private static Device local;

    /**
     * The Xlet's root container, set by open() of the subclass and cleared by close().
     */
    protected Container root;

    public static synchronized Device getLocalDevice()
    {
        if (local == null)
        {
            local = new BDDevice();
        }
        return local;
    }

    public void open()
    {
    }

    public void close()
    {
        root = null;
    }
}
