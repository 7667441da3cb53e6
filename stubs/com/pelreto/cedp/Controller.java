// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

import java.util.Vector;

/**
 * An input controller. Subclasses turn their input into Actions and hand them to push(), which
 * puts them into every attached ActionQueue.
 */
public class Controller
{
    private final Vector queues = new Vector();

    /**
     * Makes the controller of the named class, e.g. "com.pelreto.bluray.BDRemote".
     */
    public static Controller getPrimary(String className)
    {
        try
        {
            return (Controller) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("no controller " + className + ": " + e);
        }
    }

    public void open(Device device)
    {
    }

    public void close()
    {
    }

    protected void push(Action action)
    {
        Object[] q = queues.toArray();
        for (int i = 0; i < q.length; i++)
        {
            ((ActionQueue) q[i]).put(action);
        }
    }

    void attach(ActionQueue queue)
    {
        if (!queues.contains(queue))
        {
            queues.add(queue);
        }
    }

    void detach(ActionQueue queue)
    {
        queues.remove(queue);
    }
}
