// Stand-in for the maker's engine (com.pelreto.x): a small working replacement written from its callers.
package com.pelreto.x;

import java.util.LinkedList;

/**
 * A named worker thread that runs submitted tasks one at a time, in the order submitted. Tasks may
 * be submitted before open(); they wait until the thread runs. It can be opened again after
 * close().
 */
public class Work implements Runnable
{
    private final String name;
    private final LinkedList tasks = new LinkedList();
    /** The running worker, null while closed; guarded by tasks. */
    private Thread thread;

    public Work(String name)
    {
        this.name = name;
    }

    /**
     * Queues task to run after the ones already queued.
     */
    public void submit(Runnable task)
    {
        synchronized (tasks)
        {
            tasks.addLast(task);
            tasks.notifyAll();
        }
    }

    /**
     * Starts the worker thread, named as this Work. Does nothing while already open.
     */
    public void open()
    {
        synchronized (tasks)
        {
            if (thread != null)
            {
                return;
            }
            thread = new Thread(this, name);
            // A Work that is never closed does not keep the VM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Stops the worker after the task it is running, if any, and drops the tasks still queued, so
     * a later open() starts empty. Does not wait, so a task may call it.
     */
    public void close()
    {
        synchronized (tasks)
        {
            thread = null;
            tasks.clear();
            tasks.notifyAll();
        }
    }

    /**
     * The worker loop. A thread left over from before a close() ends even if the Work is opened
     * again, since only the current worker may take tasks.
     */
    public void run()
    {
        Thread self = Thread.currentThread();
        while (true)
        {
            Runnable task;
            synchronized (tasks)
            {
                while (thread == self && tasks.isEmpty())
                {
                    try
                    {
                        tasks.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                if (thread != self)
                {
                    return;
                }
                task = (Runnable) tasks.removeFirst();
            }
            try
            {
                task.run();
            }
            catch (Throwable t)
            {
                // One failing task does not stop the ones after it.
                t.printStackTrace();
            }
        }
    }
}
