// Stand-in for the maker's engine (com.pelreto.x): a small working replacement written from its callers.
package com.pelreto.x;

/**
 * Debug lines, printed to System.out.
 */
public final class DBG
{
    private DBG()
    {
    }

    public static void msg(String s)
    {
        System.out.println(s);
    }
}
