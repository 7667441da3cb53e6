/*
 * Packs one GameStateMessage and hands its bytes to the owning FlungXlet's chatter when run as a
 * job on fetchWork.
 */
package com.pelreto.flung;

import com.pelreto.cedp.Log;
import unnamed.GameStateMessage;

final class MessageSender implements Runnable
{
    private final FlungXlet owner;
    private GameStateMessage message;

    /**
     * Logs every state except 3, the ping run() submits each second.
     */
    public MessageSender(FlungXlet owner, GameStateMessage message)
    {
        this.owner = owner;
        this.message = message;
        if (message.gameState != 3)
        Log.msg("##### Game State Tesk for game id : "+ message.gameId+" game state : "+ message.gameState);
    }

    /**
     * Packs at run time; a null or empty packing is logged and dropped, and exceptions are printed
     * so they stay inside this job.
     */
    public final void run()
    {
        byte[] data = message.pack();
        try
        {
            if (data == null || data.length <= 0)
            {
                Log.msg("FlingXlet.send fail data=" + data + " data.length=" + (data != null ? data.length : 0));
                return;
            }

            owner.chatter.ingest(data, data.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same checks and hand-off as run(), for bytes already packed.
     */
    private void send(byte[] data)
    {
        try
        {
            if (data == null || data.length <= 0)
            {
                Log.msg("FlingXlet.send fail data=" + data + " data.length=" + (data != null ? data.length : 0));
                return;
            }

            owner.chatter.ingest(data, data.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
