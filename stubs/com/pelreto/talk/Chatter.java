// Stand-in for the maker's engine (com.pelreto.talk): a small working replacement written from its callers.
package com.pelreto.talk;

import com.pelreto.x.DBG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP link to a talk server. On the wire every message is a frame: its length in bytes as a
 * 4-byte big-endian int, then the message itself (which starts with its id, see Message.peek).
 * A background thread connects, reads frames and retries about once a second until close().
 */
public final class Chatter implements Runnable
{
    /** Milliseconds between connection attempts, also the connect timeout. */
    private static final int RETRY_INTERVAL = 1000;

    private final String server;
    private ChatterHandler handler;
    /** The thread that runs the link; null once closed. Guarded by this. */
    private Thread thread;
    private boolean closed;
    /** The link and its output while connected, else null; guarded by this. */
    private Socket socket;
    private DataOutputStream out;

    private Chatter(String server)
    {
        this.server = server;
    }

    /**
     * server is "host:port"; "" names the server in system property talk.server, read when the
     * chatter opens (default "localhost:7070").
     */
    public static Chatter newInstance(String server)
    {
        return new Chatter(server);
    }

    /**
     * Starts connecting in the background. handler hears connection(1) once the link is up,
     * digest() for each message and connection(0) if the link drops; then the chatter tries again.
     */
    public synchronized void open(ChatterHandler handler)
    {
        // Opened once; a closed chatter stays closed.
        if (thread != null || closed)
        {
            return;
        }
        this.handler = handler;
        thread = new Thread(this, "Chatter");
        // A chatter that is never closed does not keep the VM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends the first len bytes of buf as one message. Dropped while not connected.
     */
    public void ingest(byte[] buf, int len)
    {
        synchronized (this)
        {
            if (out == null)
            {
                return;
            }
            try
            {
                out.writeInt(len);
                out.write(buf, 0, len);
                out.flush();
            }
            catch (IOException e)
            {
                // The reader sees the closed socket, reports the drop and reconnects.
                DBG.msg("Chatter.ingest failed: " + e.getMessage());
                closeSocket();
            }
        }
    }

    /**
     * Stops connecting and closes the link; connection(0) is not reported for it. The thread ends
     * on its own, so this may be called from a handler callback.
     */
    public void close()
    {
        synchronized (this)
        {
            closed = true;
            thread = null;
            closeSocket();
            notifyAll();
        }
    }

    public void run()
    {
        String name = server.length() > 0 ? server : System.getProperty("talk.server", "localhost:7070");
        int colon = name.lastIndexOf(':');
        String host = name.substring(0, colon);
        int port = Integer.parseInt(name.substring(colon + 1));

        while (!isClosed())
        {
            boolean linked = false;
            Socket s = new Socket();
            try
            {
                s.connect(new InetSocketAddress(host, port), RETRY_INTERVAL);
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                synchronized (this)
                {
                    // close() may have come while connecting.
                    if (!closed)
                    {
                        socket = s;
                        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                        linked = true;
                    }
                }
                if (linked)
                {
                    DBG.msg("Chatter connected to " + name);
                    handler.connection(1);
                }

                while (linked && !isClosed())
                {
                    int len = in.readInt();
                    if (len < 0)
                    {
                        throw new IOException("bad frame length " + len);
                    }
                    byte[] buf = new byte[len];
                    in.readFully(buf);
                    try
                    {
                        handler.digest(buf, len);
                    }
                    catch (RuntimeException e)
                    {
                        // A handler fault must not take the link down.
                        e.printStackTrace();
                    }
                }
            }
            catch (IOException e)
            {
                // Not reachable yet, or the link dropped: try again below.
            }

            synchronized (this)
            {
                if (socket == s)
                {
                    socket = null;
                    out = null;
                }
            }
            try
            {
                s.close();
            }
            catch (IOException e)
            {
            }
            if (linked && !isClosed())
            {
                DBG.msg("Chatter link dropped");
                handler.connection(0);
            }

            synchronized (this)
            {
                if (!closed)
                {
                    try
                    {
                        wait(RETRY_INTERVAL);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        }
    }

    private synchronized boolean isClosed()
    {
        return closed;
    }

    /** Closes the current socket, if any; the caller holds the lock. */
    private void closeSocket()
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
            socket = null;
            out = null;
        }
    }
}
