// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

import java.util.LinkedList;

/**
 * A FIFO of Actions from the attached controllers. It takes actions only while open and not
 * turned off; a full queue drops new actions.
 */
public class ActionQueue
{
    private final int capacity;
    private final LinkedList actions = new LinkedList();
    private boolean open;
    private boolean off;

    public ActionQueue(int capacity)
    {
        this.capacity = capacity;
    }

    public synchronized void open()
    {
        actions.clear();
        open = true;
        off = false;
    }

    public synchronized void close()
    {
        open = false;
        actions.clear();
    }

    public void attach(Controller controller)
    {
        controller.attach(this);
    }

    public void detach(Controller controller)
    {
        controller.detach(this);
    }

    /**
     * The oldest action, left in the queue; null when empty.
     */
    public synchronized Action peek()
    {
        return actions.isEmpty() ? null : (Action) actions.getFirst();
    }

    /**
     * Removes and returns the oldest action; null when empty.
     */
    public synchronized Action pop()
    {
        return actions.isEmpty() ? null : (Action) actions.removeFirst();
    }

    public synchronized void flush()
    {
        actions.clear();
    }

    /**
     * No more actions are taken after this, until the queue is opened again.
     */
    public synchronized void off()
    {
        off = true;
    }

    synchronized void put(Action action)
    {
        if (open && !off && actions.size() < capacity)
        {
            actions.addLast(action);
        }
    }
}
