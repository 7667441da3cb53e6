// Stand-in for the maker's engine (com.pelreto.talk): a small working replacement written from its callers.
package com.pelreto.talk;

/**
 * A packed message starts with its id as a 4-byte big-endian int.
 */
public final class Message
{
    private Message()
    {
    }

    /**
     * The message id at the head of buf, or -1 when buf is too short to hold one.
     */
    public static int peek(byte[] buf)
    {
        if (buf == null || buf.length < 4)
        {
            return -1;
        }
        return ((buf[0] & 0xFF) << 24) | ((buf[1] & 0xFF) << 16) | ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
    }
}
