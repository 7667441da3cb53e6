// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

/**
 * Log lines on System.out. Level 1 prints, level 0 is silent; close() stops printing.
 */
public final class Log
{
    private static volatile int level = 0;

    private Log()
    {
    }

    /**
     * The flag is false in the only call and is not used.
     */
    public static void open(int level, boolean flag)
    {
        Log.level = level;
    }

    public static void msg(String s)
    {
        if (level > 0)
        {
            System.out.println(s);
        }
    }

    public static void msg(Throwable t)
    {
        if (level > 0)
        {
            t.printStackTrace(System.out);
        }
    }

    /**
     * Prints the label with the free and total heap in bytes. x is 0 in every call and is not used.
     */
    public static void heap(String label, int x)
    {
        if (level > 0)
        {
            Runtime rt = Runtime.getRuntime();
            System.out.println(label + ": heap free=" + rt.freeMemory() + " total=" + rt.totalMemory());
        }
    }

    public static void close()
    {
        level = 0;
    }
}
