// Stand-in player program: runs one Xlet the way a Blu-ray player does, in a 1920x1080 window.
package standin;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.media.PackageManager;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

/**
 * Loads the Xlet class it is given, opens the TV window and runs the Xlet's life cycle. The
 * player is itself the Xlet's context and its title context: starting a title prints
 * "title N started" and ends the Xlet, as a player does when it leaves the Xlet's title.
 */
public class BDPlayer implements XletContext, TitleContext
{
    private final String xletClassName;
    private Frame frame;
    private Container root;
    private Xlet xlet;
    private volatile int startedTitle = -1;
    private boolean destroyed;
    /** Guards destroyed; destroyLock lets one destroy run at a time. */
    private final Object lock = new Object();
    private final Object destroyLock = new Object();

    public BDPlayer(String xletClassName)
    {
        this.xletClassName = xletClassName;
    }

    /**
     * Sets up the disc and the window, loads the Xlet and calls initXlet then startXlet on a
     * player thread; returns when startXlet has returned and throws what either threw.
     */
    public void start() throws Exception
    {
        if (System.getProperty("bluray.vfs.root") == null)
        {
            System.setProperty("bluray.vfs.root", new File("src/main/disc").getAbsolutePath());
        }
        // bd:// locators find standin.media.protocol.bd.DataSource, for the whole VM.
        Vector prefixes = PackageManager.getProtocolPrefixList();
        if (!prefixes.contains("standin"))
        {
            prefixes.addElement("standin");
            PackageManager.setProtocolPrefixList(prefixes);
        }

        frame = new Frame("BDPlayer");
        root = new Container();
        root.setLayout(null);
        root.setFocusable(true);
        root.setPreferredSize(new Dimension(1920, 1080));
        frame.add(root);
        frame.pack();
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                destroyLater();
            }
        });
        frame.setVisible(true);
        root.requestFocus();

        xlet = (Xlet) Class.forName(xletClassName).newInstance();
        final Exception[] failure = new Exception[1];
        Thread t = new Thread("BDPlayer")
        {
            public void run()
            {
                try
                {
                    xlet.initXlet(BDPlayer.this);
                    xlet.startXlet();
                }
                catch (Exception e)
                {
                    failure[0] = e;
                }
            }
        };
        t.start();
        t.join();
        if (failure[0] != null)
        {
            throw failure[0];
        }
    }

    public Container getRootContainer()
    {
        return root;
    }

    public Xlet getXlet()
    {
        return xlet;
    }

    /**
     * Calls destroyXlet(true) once, then disposes the window. A second call waits for the first.
     */
    public void destroy()
    {
        synchronized (destroyLock)
        {
            synchronized (lock)
            {
                if (destroyed)
                {
                    return;
                }
            }
            try
            {
                if (xlet != null)
                {
                    xlet.destroyXlet(true);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (frame != null)
            {
                frame.dispose();
            }
            synchronized (lock)
            {
                destroyed = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * True once the Xlet is destroyed; waits up to millis for that.
     */
    public boolean awaitDestroyed(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        synchronized (lock)
        {
            long left = millis;
            try
            {
                while (!destroyed && left > 0)
                {
                    lock.wait(left);
                    left = end - System.currentTimeMillis();
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            return destroyed;
        }
    }

    /**
     * The last title started, -1 until one is.
     */
    public int getStartedTitle()
    {
        return startedTitle;
    }

    // ----- INTERFACE: TitleContext -----

    /**
     * Prints "title N started" and ends the Xlet on another thread: the call may come from a
     * thread that destroyXlet waits for.
     */
    public void start(Title title, boolean restart)
    {
        startedTitle = ((BDLocator) title.getLocator()).getTitleNumber();
        System.out.println("title " + startedTitle + " started");
        destroyLater();
    }

    private void destroyLater()
    {
        new Thread("BDPlayer.destroy")
        {
            public void run()
            {
                BDPlayer.this.destroy();
            }
        }.start();
    }

    /**
     * args[0]: the Xlet class. args[1], optional: a story folder, served by a FlungServer in this
     * process on the port of the talk.server setting, which reads typed commands from System.in.
     * Ends when the Xlet is destroyed.
     */
    public static void main(String[] args) throws Exception
    {
        FlungServer server = null;
        if (args.length > 1)
        {
            String talk = System.getProperty("talk.server", "localhost:7070");
            int port = Integer.parseInt(talk.substring(talk.lastIndexOf(':') + 1));
            server = new FlungServer(new File(args[1]), port, 0);
            server.start();
            final FlungServer commands = server;
            Thread t = new Thread("FlungServer.commands")
            {
                public void run()
                {
                    commands.readCommands(System.in);
                }
            };
            t.setDaemon(true);
            t.start();
        }

        BDPlayer player = new BDPlayer(args[0]);
        int status = 0;
        try
        {
            player.start();
            while (!player.awaitDestroyed(1000))
            {
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            player.destroy();
            status = 1;
        }
        if (server != null)
        {
            server.close();
        }
        System.exit(status);
    }
}
