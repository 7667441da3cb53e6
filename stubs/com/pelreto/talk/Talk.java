// Stand-in for the maker's engine (com.pelreto.talk): a small working replacement written from its callers.
package com.pelreto.talk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Joins discussions on the chatter's server. Joining and leaving are messages of their own: the id
 * JOIN or LEAVE followed by the discussion name (DataOutput.writeUTF).
 */
public final class Talk
{
    /** Message id of a join; the server side reads it too. */
    public static final int JOIN = 1;
    /** Message id of a leave. */
    public static final int LEAVE = 2;

    private Talk()
    {
    }

    /**
     * Sends a join for the named discussion over the chatter. Like any message, it is dropped
     * while the chatter is not connected, so call it from connection(1).
     */
    public static Conversation discuss(Chatter chatter, String name)
    {
        send(chatter, JOIN, name);
        return new Conversation(chatter, name);
    }

    static void send(Chatter chatter, int id, String name)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(id);
            out.writeUTF(name);
            out.flush();
            byte[] data = bytes.toByteArray();
            chatter.ingest(data, data.length);
        }
        catch (IOException e)
        {
            // Writing to a byte array does not fail.
            e.printStackTrace();
        }
    }
}
