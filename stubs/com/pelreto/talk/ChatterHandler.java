// Stand-in for the maker's engine (com.pelreto.talk): a small working replacement written from its callers.
package com.pelreto.talk;

/**
 * Callbacks of one Chatter. All of them run on the chatter's own thread.
 */
public interface ChatterHandler
{
    /**
     * 1 when the link to the server is up, 0 when an established link drops.
     */
    void connection(int state);

    /**
     * One message received; buf holds exactly len bytes and starts with the message id.
     */
    void digest(byte[] buf, int len);

    /**
     * Attendance of a discussion changed. This stand-in's server does not report attendance, so
     * it is never called.
     */
    void attendance(String source, int oldSize, int newSize);
}
