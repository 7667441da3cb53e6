// Stand-in for the maker's engine (com.pelreto.talk.net): a small working replacement written from its callers.
package com.pelreto.talk.net;

/**
 * IPv4 addresses held in an int, first octet in the high byte (127.0.0.1 is 0x7F000001).
 */
public final class IPV4
{
    private IPV4()
    {
    }

    /**
     * The dotted form "a.b.c.d" of address.
     */
    public static String getDOTValue(int address)
    {
        return ((address >>> 24) & 0xFF) + "." + ((address >>> 16) & 0xFF) + "."
                + ((address >>> 8) & 0xFF) + "." + (address & 0xFF);
    }
}
