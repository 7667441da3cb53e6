/*
 * Runs a Blu-ray Xlet that shows an intro scene while images load, then plays storybook pages
 * pushed to it over a chatter connection. startXlet() opens the device, display, canvas, remote,
 * game data, menu and chatter once and starts the FX thread. That thread's run() loop paces frames
 * at about 41 ms, closes the intro once assets are loaded, pings while a conversation is open and
 * picks which fetched StoryPage to draw, sound and prefetch. Incoming bytes reach digest(): a
 * game-state message with a story path clears the current pages and starts a StoryBookFetcher for
 * path.xml, while a title-jump message stops the loop and jumps to another disc title. Status
 * reports back are GameStateMessages with game id 1 queued on fetchWork: accepted (0), fetch
 * success (1), failure (2), ping (3) and last page started (4); the pages array is read and
 * released under this object's monitor, and destroyXlet() stops the loop before tearing everything
 * down.
 */
package com.pelreto.flung;

import com.pelreto.bluray.BDDevice;
import com.pelreto.cedp.Action;
import com.pelreto.cedp.ActionQueue;
import com.pelreto.cedp.Canvas;
import com.pelreto.cedp.Controller;
import com.pelreto.cedp.Device;
import com.pelreto.cedp.Display;
import com.pelreto.cedp.Image;
import com.pelreto.cedp.Log;
import com.pelreto.game.GFile;
import com.pelreto.game.GGame;
import com.pelreto.game.GMenuItem;
import com.pelreto.game.GScene;
import com.pelreto.talk.Chatter;
import com.pelreto.talk.ChatterHandler;
import com.pelreto.talk.Conversation;
import com.pelreto.talk.Message;
import com.pelreto.talk.Talk;
import com.pelreto.talk.net.IPV4;
import com.pelreto.x.Work;

import java.io.File;
import java.net.URL;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import unnamed.BookPaths;
import unnamed.GameStateMessage;
import unnamed.ImageSet;
import unnamed.IntroScene;
import unnamed.StoryBook;
import unnamed.Telemetry;
import unnamed.TitleJump;
import unnamed.TitleJumpMessage;

public class FlungXlet implements FetchCallback, ChatterHandler, Runnable, Xlet
{
    /**
     * Static job queue that every game-state report is submitted to, from digest() as well as the
     * FX loop; opened at the end of start() and closed in stopThread().
     */
    public static final Work fetchWork = new Work("FetchMessageWork");
    /**
     * Frame period in milliseconds for run(); 41 ms gives about 24 frames per second (1000 / 41 ≈
     * 24.4).
     */
    private static final int THREAD_SLEEP_DURATION      = 41;
    /**
     * Page count the loop assumes: index STORY_PAGES - 1 (7) is treated as the last page, and
     * prefetching never looks past it.
     */
    private static final int STORY_PAGES                = 8;
    private static int pageStartIndex = 0;
    private static int pageStep = 1;
    private static int statusCode = 23;
    private static final String languageCode            = "eng";
    private static final String GCX_LANGUAGE_PATH       = "eng";
    private static final String GCX_NAME                = "gcx.xml";
    /**
     * Images loaded in the background from getBookPath(); run() keeps the intro scene going until
     * isLoaded() reports true, and stopThread() releases them.
     */
    private ImageSet assets = new ImageSet();
    private final Playback playback = Playback.getInstance();
    /**
     * Public so MessageSender can hand packed bytes to it through its owner; start() opens it with
     * this instance as handler, which routes connection() and digest() here.
     */
    public final Chatter chatter;
    /**
     * Set on the first connection state 1 and cleared in stopThread(); while non-null, run() sends
     * a ping every second.
     */
    private Conversation conversation;
    /**
     * Also passed to every TitleJump.jump() call; null until initXlet() runs.
     */
    private XletContext xletContext; // Needed by BD
    private final Device device = Device.getLocalDevice();
    private final Display display = Display.getPrimary();
    private Canvas canvas = new Canvas();
    private final Controller remoteController = Controller.getPrimary("com.pelreto.bluray.BDRemote");
    /**
     * Collects remote input once attached in start(); run() peeks and pops it each frame and
     * switches it off after ENTER.
     */
    private final ActionQueue actionQueue = new ActionQueue(8);
    /**
     * Intro scene shown while assets load; run() closes it and sets it to null, and that null
     * marks the one-time switch to story mode.
     */
    private GScene scene = new IntroScene();
    /**
     * Draws story pages onto the canvas, blanks the page when given null content and index -1, and
     * supplies the exit item acted on after ENTER.
     */
    private StoryBook menu;
    /**
     * Set only by the FX thread after the intro scene closes. digest() drops story messages until
     * then. It is volatile so the chatter thread sees it set.
     */
    private volatile boolean sceneDone;
    /**
     * Set by the first startXlet(). Resuming after pauseXlet() calls startXlet() again, which then
     * does nothing.
     */
    private boolean started;
    // FlungXlet's Thread for running pageflinging tasks
    private final Thread thread;
    /**
     * Ends run()'s loop and makes digest() ignore further stories; set by stopThread(), by ENTER
     * in the loop, and by a title-jump message.
     */
    private volatile boolean stopRequested;
    /**
     * While false, run() skips all page scheduling; digest() clears it before discarding the old
     * pages.
     */
    public volatile boolean pagesActive;
    /**
     * Forces a scheduling pass on the next frame with pages active, even when no shown page is
     * pending and started; the pass clears it, as does digest() on a new story.
     */
    public volatile boolean pageSwitchPending;
    /**
     * Fetched pages shared across threads; releasePages() and the scheduling pass in run() touch
     * the array under this object's monitor, and it may be null between stories.
     */
    public StoryPage[] pages;

    /**
     * Builds the FX thread around this Runnable but does not start it; start() does, after the
     * display chain is open.
     */
    public FlungXlet()
    {
        chatter = Chatter.newInstance("");
        pagesActive = false;
        pageSwitchPending = false;
        menu = new StoryBook();
        sceneDone = false;
        thread = new Thread(this, "FX");
    }

    // ----- INTERFACE: Xlet -----

    public void initXlet(XletContext xletContext) throws XletStateChangeException
    {
        // Kept for BDDevice.setContext() in start() and for title jumps, so it must be stored
        // before startXlet() runs.
        this.xletContext = xletContext;
    }

    public void startXlet() throws XletStateChangeException
    {
        // All setup happens in start(), once, since pausing releases nothing. Failures there are
        // logged, not turned into XletStateChangeException.
        if (!started)
        {
            started = true;
            start();
        }
    }

    public void pauseXlet()
    {
    }

    /**
     * Ignores the unconditional flag and does not throw; all teardown is in stopThread().
     */
    public void destroyXlet(boolean unconditional) throws XletStateChangeException
    {
        stopThread();
    }

    // ----- INTERFACE: ChatterHandler -----

    public void connection(int state)
    {
        try
        {
            switch (state)
            {
                case 1:
                    if (conversation == null)
                    {
                        Log.msg("##### Connected...");
                        conversation = Talk.discuss(chatter, "com-jargon-fox-epiccoloring");
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for raw bytes from the chatter; only game-state and title-jump messages act, and
     * any other id is dropped.
     */
    public void digest(byte[] buf, int len)
    {
        // Reads just the message id so the buffer is unpacked only into the matching type.
        int messageId = Message.peek(buf);
        if (messageId == GameStateMessage.MESSAGE_ID)
        {
            // Stories arriving before sceneDone, or after a stop, are dropped rather than queued.
            if (!stopRequested && sceneDone)
            {
                GameStateMessage gm = new GameStateMessage();
                gm.unpack(buf);
                String ip = IPV4.getDOTValue(gm.address);
                String storyName = gm.path;
                int delayInSecs = gm.delay;
                if (storyName != null)
                {
                    try
                    {
                        // Adds a slash only when the path lacks one, then appends .xml: path
                        // story1 and port 8080 give ...:8080/story1.xml, and path /story1 gives
                        // the same URL.
                        String xmlStoryUrl = "http://"+ip+":"+gm.port +(storyName.startsWith("/")?"":"/") + gm.path + ".xml";
                        // A malformed URL throws into the catch below before any state changes.
                        URL url = new URL(xmlStoryUrl);
                        Log.msg("##### FLING...URL "+ url.toString());

                        // A ping response (state 3) needs no action and returns before pages or
                        // fetches are touched.
                        if (gm.gameState == 3)
                        {
                            // ping response
                            return;
                        }

                        // Only game id 1 with a non-empty path starts a fetch; an empty path falls
                        // through with nothing done.
                        if (gm.gameId == 1 && storyName.length() > 0 )
                        {
                            if (gm.gameState != 3)
                            {
                                // Acknowledges the story with state 0 before fetching begins.
                                GameStateMessage stateMessage = new GameStateMessage(1, 0);
                                MessageSender m = new MessageSender(this, stateMessage);
                                fetchWork.submit(m);
                            }

                            // Stops scheduling first so the FX loop ignores the old pages, then
                            // blanks the page and releases them before the new fetch starts.
                            pagesActive = false;
                            pageSwitchPending = false;
                            menu.drawPage(canvas, null, null, null, -1);
                            releasePages();

                            new StoryBookFetcher(url.toString(), "http://"+ip+":"+gm.port, delayInSecs).open(new StoryBookHandler(this, this));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        if (messageId == TitleJumpMessage.MESSAGE_ID)
        {
            // Set before the jump so the FX loop exits and later story messages are ignored even
            // if the jump throws.
            stopRequested = true;
            TitleJumpMessage tjmsg = new TitleJumpMessage();
            tjmsg.unpack(buf);
            try
            {
                int jumpTo = tjmsg.getTitle();
                Log.msg("Title Jump To "+ jumpTo);
                Telemetry.report(599, jumpTo);
                TitleJump tj = new TitleJump(jumpTo);
                // A failed jump is printed and the loop stays stopped.
                tj.jump(xletContext, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void attendance(String source, int oldSize, int newSize)
    {
    }

    // ----- PRIVATE METHODS -----
    private void start()
    {
        // Opens the log first so every later step can write to it.
        Log.open(BookPaths.logEnabled ? 1 : 0, false);
        Log.msg("FlingXlet.open");
        Telemetry.report(23, 1);

        try
        {
            // The Blu-ray device gets the Xlet context before open().
            if (device instanceof BDDevice)
            {
                BDDevice bdDevice = (BDDevice)device;
                bdDevice.setContext(xletContext);
            }

            // Opens in dependency order: device, display on it, canvas on the display, and the
            // remote on the device before it is attached to the action queue.
            device.open();
            display.open(device);
            canvas.open(display);
            remoteController.open(device);
            actionQueue.open();
            actionQueue.attach(remoteController);
            // Loads the game data from the gcx file found by getGcxPath() before the intro scene
            // and menu open.
            GFile gcxFile = new GFile(getGcxPath());
            GGame.open(gcxFile.getURL());
            scene.open();
            // Hands the menu its seven image slots from the asset set; loading of that set is
            // started only further down.
            menu.setImages(new Image[] { assets.menuImage1, assets.menuImage2, assets.menuImage3, assets.menuImage4,
                                         assets.menuImage5, assets.menuImage6, assets.menuImage7 });
            menu.open();
            playback.open();
            // From here the chatter can call connection() and digest().
            chatter.open(this);

            // Sets the base path before loading starts so images come from the language book
            // directory.
            assets.setBasePath(FlungXlet.getBookPath());
            assets.startLoading(1);
            scene.show(canvas);

            // Clears the stop flag before the thread starts so run()'s loop condition passes on
            // entry.
            stopRequested = false;
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();

            // Opened last; digest() and run() submit jobs only once assets are loaded.
            fetchWork.open();

        }
        catch (Exception e)
        {
            // Any failure skips the remaining steps and is only printed; started is already true,
            // so a later startXlet() will not retry.
            e.printStackTrace();
        }
    }

    /**
     * Repeats digest()'s handling of game-state messages, with the same guards, URL and reset
     * order.
     */
    private void handleMessage(byte[] buf)
    {
        int messageId = Message.peek(buf);
        if (messageId == GameStateMessage.MESSAGE_ID)
        {
            if (!stopRequested && sceneDone)
            {
                GameStateMessage gm = new GameStateMessage();
                gm.unpack(buf);
                String ip = IPV4.getDOTValue(gm.address);
                String storyName = gm.path;
                int delayInSecs = gm.delay;
                if (storyName != null)
                {
                    try
                    {
                        String xmlStoryUrl = "http://"+ip+":"+gm.port +(storyName.startsWith("/")?"":"/") + gm.path + ".xml";
                        URL url = new URL(xmlStoryUrl);
                        Log.msg("##### FLING...URL "+ url.toString());

                        if (gm.gameState == 3)
                        {
                            // ping response
                            return;
                        }

                        if (gm.gameId == 1 && storyName.length() > 0 )
                        {
                            if (gm.gameState != 3)
                            {
                                GameStateMessage stateMessage = new GameStateMessage(1, 0);
                                MessageSender m = new MessageSender(this, stateMessage);
                                fetchWork.submit(m);
                            }

                            pagesActive = false;
                            pageSwitchPending = false;
                            menu.drawPage(canvas, null, null, null, -1);
                            releasePages();

                            new StoryBookFetcher(url.toString(), "http://"+ip+":"+gm.port, delayInSecs).open(new StoryBookHandler(this, this));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        if (messageId == TitleJumpMessage.MESSAGE_ID)
        {
            stopRequested = true;
            TitleJumpMessage tjmsg = new TitleJumpMessage();
            tjmsg.unpack(buf);
            try
            {
                int jumpTo = tjmsg.getTitle();
                Log.msg("Title Jump To "+ jumpTo);
                Telemetry.report(599, jumpTo);
                TitleJump tj = new TitleJump(90);
                tj.jump(xletContext, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the array under the monitor so run() sees either the old array or null, then resets
     * each page and clears its slot; a null array is a no-op.
     */
    private void releasePages()
    {
        synchronized (this)
        {
            StoryPage[] p = pages;
            pages = null;
            if (p != null)
            {
                for (int i = 0; i < p.length; i++)
                {
                    if (p[i] != null)
                    {
                        // Reset runs inside the lock, so it never overlaps a scheduling pass in
                        // run().
                        p[i].reset();
                    }
                    p[i] = null;
                }
            }
        }
    }

    /**
     * Stops the FX loop, then closes networking, the work queue and pages before the input and
     * output chain, and closes the log last so every message above is written.
     */
    private void stopThread()
    {
        Log.msg("FX.stopThread");
        stopRequested = true;
        if (thread.isAlive())
        {
            try
            {
                // Waits at most five seconds for run() to leave its loop; a frame sleeps no more
                // than 41 ms, so a normal exit is quick.
                thread.join(5000);
            }
            catch (InterruptedException e)
            {
                Log.msg("WARNING: FX JOIN INTERRUPTED");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Teardown continues even if the thread is still alive.
        if (thread.isAlive())
            Log.msg("WARNING: FX.THREAD ABANDONED");
        // Clearing conversation also stops run()'s pings if the thread is still running.
        if (conversation != null)
        {
            conversation.end();
            conversation = null;
        }
        chatter.close();

        fetchWork.close();
        assets.release();

        Log.msg("##### fetchedstorybookpages close ");
        // Flags drop before the release so a still-running loop skips page scheduling.
        pagesActive = false;
        pageSwitchPending = false;
        releasePages();

        // Input is detached and closed, then canvas, display and device close in the reverse of
        // their opening order.
        actionQueue.detach(remoteController);
        actionQueue.close();
        GGame.close();
        remoteController.close();
        canvas.close();
        display.close();
        device.close();
        playback.close();
        menu.close();

        // Logs free heap and live thread count once teardown is done.
        Log.msg("PEMODULE CLOSED: heap=" + Runtime.getRuntime().freeMemory()
                + " threads=" + Thread.activeCount());
        Log.msg("FlingXlet.close");
        Log.close();
    }

    /**
     * Builds the language book directory from BookPaths for use as the asset base path; an
     * exception is logged and the built path returned.
     */
    private static String getBookPath()
    {
        String path = BookPaths.rootDir + BookPaths.baseDir + BookPaths.bookDir + languageCode + BookPaths.separator;
        try
        {
            File f = new File(path);
            if (f.exists())
            {
                return path;
            }
            else
            {
                return BookPaths.rootDir + BookPaths.baseDir + BookPaths.bookDir + languageCode + BookPaths.separator;
            }
        }
        catch (Exception exc)
        {
            Log.msg(exc);
        }
        return path;
    }

    /**
     * Returns the gcx path relative to the disc root, checked against the bluray.vfs.root system
     * property; if the language file is absent it falls back to the GCX_LANGUAGE_PATH directory
     * without checking that one.
     */
    private static String getGcxPath()
    {
        String pathPart1 = BookPaths.baseDir + BookPaths.bookDir + languageCode + BookPaths.separator;
        String pathPart2 = pathPart1 + FlungXlet.GCX_NAME;
        String vfsroot = System.getProperty("bluray.vfs.root") + BookPaths.separator;
        try
        {
            File f = new File(vfsroot, pathPart2);
            if (f.exists())
            {
                return pathPart2;
            }
            else
            {
                pathPart1 = BookPaths.baseDir + BookPaths.bookDir + GCX_LANGUAGE_PATH + BookPaths.separator;
                return pathPart1 + FlungXlet.GCX_NAME;
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        return pathPart2;
    }

    /**
     * Fetch callback: reports state 1 through fetchWork, like every other status message.
     */
    public final void onSuccess()
    {
        GameStateMessage stateMessage = new GameStateMessage(1, 1);
        MessageSender m = new MessageSender(this, stateMessage);
        fetchWork.submit(m);
    }

    /**
     * Fetch callback: reports state 2 the same way.
     */
    public final void onFailure()
    {
        GameStateMessage stateMessage = new GameStateMessage(1, 2);
        MessageSender m = new MessageSender(this, stateMessage);
        fetchWork.submit(m);
    }

    /**
     * Each pass either drives the intro scene or, once assets are loaded, handles input, pings and
     * page scheduling, then sleeps the rest of the 41 ms frame. It ends when stopRequested is set,
     * by returning directly on ENTER, or when a Throwable escapes.
     */
    public void run()
    {
        Log.msg("FX.THREAD RUNNING...");

        try
        {
            long lastTimerTick = System.currentTimeMillis();
            while (!stopRequested)
            {
                long start = System.currentTimeMillis();
                // Until the assets report loaded, only the intro scene is updated and rendered.
                if (!assets.isLoaded())
                {
                    scene.update(actionQueue);
                    scene.render(canvas);
                }
                else
                {
                    // Assets are loaded: close the intro scene once
                    if (scene != null)
                    {
                        // Runs once: nulling scene makes this branch false on later frames.
                        scene.close();
                        scene = null;
                        // Drops input given to the intro so it does not reach story mode.
                        actionQueue.flush();
                        menu.drawPage(canvas, null, null, null, -1);
                        // Set last so digest() accepts stories only after the blank page is drawn.
                        sceneDone = true;
                    }

                    // Peeks rather than pops so ENTER is still queued when menu.update() runs
                    // below; any other action is popped and discarded.
                    Action action = actionQueue.peek();
                    if (action != null)
                    {
                        // ENTER on the remote
                        if (action.idiom == 2010
                                && action.id == 1009)
                        {
                            // ENTER ends story mode for good: the loop stops and this method
                            // returns.
                            stopRequested = true;
                            Log.msg("##### Pressed ENTER...");
                            Telemetry.report(23, 2);

                            menu.update(actionQueue);
                            StoryPage[] p;
                            // Copies the reference under the lock and iterates outside it; a slot
                            // cleared by releasePages() meanwhile is skipped by the null check.
                            synchronized (this)
                            {
                                p = pages;
                            }
                            if (p != null)
                            {
                                // Redraws the highest-index pending page, without replaying its
                                // sound.
                                for (int i = p.length - 1; i >= 0; --i)
                                {
                                    StoryPage sp = p[i];
                                    if (sp != null && sp.pending)
                                    {
                                        menu.drawPage(canvas,
                                                sp.image,
                                                sp.text,
                                                sp.caption,
                                                sp.pageIndex);
                                        break;
                                    }
                                }
                            }

                            // Flushes and switches the queue off so no more input arrives after
                            // ENTER.
                            actionQueue.flush();
                            actionQueue.off();

                            // Only a reference starting with title: acts; anything else logs an
                            // empty result.
                            GMenuItem item = menu.getExitItem();
                            if (item != null && item.reference != null)
                            {
                                String command = item.reference;

                                String result = "";
                                if (command.startsWith("title:"))
                                {
                                    result = jumpToTitle(command);
                                }
                                Log.msg(result);
                            }
                            // Returns without the closing log line; stopRequested is already set.
                            return;
                        }
                        else
                        {
                            actionQueue.pop();
                        }
                    }

                    // Pings (state 3) at most once per 1000 ms while a conversation exists; with
                    // 41 ms frames that is about every 25th frame.
                    if (conversation != null
                            && ((start - lastTimerTick) >= 1000))
                    {
                        lastTimerTick = start;
                        // ping sent to flung server
                        GameStateMessage stateMessage = new GameStateMessage(1, 3);
                        MessageSender m = new MessageSender(this, stateMessage);
                        fetchWork.submit(m);
                    }

                    if (pagesActive)
                    {
                        // Scheduling reads and resets pages under the monitor shared with
                        // releasePages().
                        synchronized (this)
                        {
                            StoryPage[] p = pages;

                            if (p != null)
                            {
                                // A pass runs when forced or when any shown page is pending and
                                // started; otherwise pages are left untouched this frame.
                                boolean anyReady = false;
                                for (int i = 0; i < p.length; i++)
                                {
                                    StoryPage sp = p[i];
                                    if (sp != null && sp.pending && sp.started)
                                    {
                                        anyReady = true;
                                        break;
                                    }
                                }

                                if (pageSwitchPending || anyReady)
                                {
                                    pageSwitchPending = false;

                                    int newestShownPageIndex = -1;

                                    // Scans from the highest index down: a loaded, not yet shown
                                    // page is drawn, started and marked pending, and a pending
                                    // page met after that is reset. Example: page 2 pending and
                                    // page 3 loaded gives show 3, close 2.
                                    for (int i = p.length - 1; i >= 0; --i)
                                    {
                                        StoryPage sp = p[i];
                                        if (sp != null)
                                        {
                                            // Only pages below one shown in this same pass are
                                            // closed, so a lone pending page stays on screen.
                                            if (sp.pending && newestShownPageIndex != -1)
                                            {
                                                Log.msg("##### Page Close " + sp.pageIndex);
                                                sp.reset();
                                            }
                                            else
                                            if (sp.imageLoaded && sp.audioLoaded
                                                    && !sp.pending)
                                            {
                                                Log.msg("##### Page Show " + sp.pageIndex);
                                                menu.drawPage(canvas,
                                                        sp.image,
                                                        sp.text,
                                                        sp.caption,
                                                        sp.pageIndex);
                                                Log.msg("##### Page " + sp.pageIndex + " play sound");

                                                // A page without audio still gets its timer.
                                                if (sp.audioTrack != null)
                                                    sp.audioTrack.play();

                                                sp.startTimer();
                                                // Marked pending so later passes don't show it
                                                // again.
                                                sp.pending = true;
                                                newestShownPageIndex = sp.pageIndex;

                                                // last page playing
                                                if (sp.pageIndex == STORY_PAGES - 1)
                                                {
                                                    // Reports state 4 when index 7, the last page,
                                                    // starts.
                                                    GameStateMessage stateMessage = new GameStateMessage(1, 4);
                                                    MessageSender m = new MessageSender(this, stateMessage);
                                                    fetchWork.submit(m);
                                                }
                                            }
                                        }
                                    }
                                    // Prefetch loads only the first non-null page above the newest
                                    // shown one; after page 7 the loop is empty. Example: page 3
                                    // shown, slot 4 null and slot 5 present loads page 5.
                                    if (newestShownPageIndex != -1)
                                    {
                                        for (int i = newestShownPageIndex + 1; i < STORY_PAGES; i++)
                                        {
                                            if (p[i] != null)
                                            {
                                                p[i].load();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Sleeps the rest of the frame: a 15 ms pass sleeps 26 ms, and a pass of 41 ms or
                // more does not sleep.
                long dt = THREAD_SLEEP_DURATION - (System.currentTimeMillis() - start);
                if (dt > 0)
                {
                    // Caps the sleep at one frame if the clock moved back during the pass.
                    if (dt > THREAD_SLEEP_DURATION)
                    {
                        dt = THREAD_SLEEP_DURATION;
                    }
                    try
                    {
                        Thread.sleep(dt);
                    }
                    catch (InterruptedException e)
                    {
                        // Ignore
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any error ends the thread after printing; stopRequested stays as it was.
            t.printStackTrace();
        }

        Log.msg("FX.THREAD DONE.");
    }

     /**
      * Carries run()'s frame loop step for step; the FX thread is built on this Runnable, so run()
      * is what it executes.
      */
     private final void runLoop()
    {
        Log.msg("FX.THREAD RUNNING...");

        try
        {
            long lastTimerTick = System.currentTimeMillis();
            while (!stopRequested)
            {
                long start = System.currentTimeMillis();
                if (!assets.isLoaded())
                {
                    scene.update(actionQueue);
                    scene.render(canvas);
                }
                else
                {
                    // Assets are loaded: close the intro scene once
                    if (scene != null)
                    {
                        scene.close();
                        scene = null;
                        actionQueue.flush();
                        menu.drawPage(canvas, null, null, null, -1);
                        sceneDone = true;
                    }

                    Action action = actionQueue.peek();
                    if (action != null)
                    {
                        // ENTER on the remote
                        if (action.idiom == 2010
                                && action.id == 1009)
                        {
                            stopRequested = true;
                            Log.msg("##### Pressed ENTER...");
                            Telemetry.report(23, 2);

                            menu.update(actionQueue);
                            StoryPage[] p;
                            synchronized (this)
                            {
                                p = pages;
                            }
                            if (p != null)
                            {
                                for (int i = p.length - 1; i >= 0; --i)
                                {
                                    StoryPage sp = p[i];
                                    if (sp != null && sp.pending)
                                    {
                                        menu.drawPage(canvas,
                                                sp.image,
                                                sp.text,
                                                sp.caption,
                                                sp.pageIndex);
                                        break;
                                    }
                                }
                            }

                            actionQueue.flush();
                            actionQueue.off();

                            GMenuItem item = menu.getExitItem();
                            if (item != null && item.reference != null)
                            {
                                String command = item.reference;

                                String result = "";
                                if (command.startsWith("title:"))
                                {
                                    result = jumpToTitle(command);
                                }
                                Log.msg(result);
                            }
                            return;
                        }
                        else
                        {
                            actionQueue.pop();
                        }
                    }

                    if (conversation != null
                            && ((start - lastTimerTick) >= 1000))
                    {
                        lastTimerTick = start;
                        // ping sent to flung server
                        GameStateMessage stateMessage = new GameStateMessage(1, 3);
                        MessageSender m = new MessageSender(this, stateMessage);
                        fetchWork.submit(m);
                    }

                    if (pagesActive)
                    {
                        synchronized (this)
                        {
                            StoryPage[] p = pages;

                            if (p != null)
                            {
                                boolean anyReady = false;
                                for (int i = 0; i < p.length; i++)
                                {
                                    StoryPage sp = p[i];
                                    if (sp != null && sp.pending && sp.started)
                                    {
                                        anyReady = true;
                                        break;
                                    }
                                }

                                if (pageSwitchPending || anyReady)
                                {
                                    pageSwitchPending = false;

                                    int newestShownPageIndex = -1;

                                    for (int i = p.length - 1; i >= 0; --i)
                                    {
                                        StoryPage sp = p[i];
                                        if (sp != null)
                                        {
                                            if (sp.pending && newestShownPageIndex != -1)
                                            {
                                                Log.msg("##### Page Close " + sp.pageIndex);
                                                sp.reset();
                                            }
                                            else
                                            if (sp.imageLoaded && sp.audioLoaded
                                                    && !sp.pending)
                                            {
                                                Log.msg("##### Page Show " + sp.pageIndex);
                                                menu.drawPage(canvas,
                                                        sp.image,
                                                        sp.text,
                                                        sp.caption,
                                                        sp.pageIndex);
                                                Log.msg("##### Page " + sp.pageIndex + " play sound");

                                                if (sp.audioTrack != null)
                                                    sp.audioTrack.play();

                                                sp.startTimer();
                                                sp.pending = true;
                                                newestShownPageIndex = sp.pageIndex;

                                                // last page playing
                                                if (sp.pageIndex == STORY_PAGES - 1)
                                                {
                                                    GameStateMessage stateMessage = new GameStateMessage(1, 4);
                                                    MessageSender m = new MessageSender(this, stateMessage);
                                                    fetchWork.submit(m);
                                                }
                                            }
                                        }
                                    }
                                    if (newestShownPageIndex != -1)
                                    {
                                        for (int i = newestShownPageIndex + 1; i < STORY_PAGES; i++)
                                        {
                                            if (p[i] != null)
                                            {
                                                p[i].load();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                long dt = THREAD_SLEEP_DURATION - (System.currentTimeMillis() - start);
                if (dt > 0)
                {
                    if (dt > THREAD_SLEEP_DURATION)
                    {
                        dt = THREAD_SLEEP_DURATION;
                    }
                    try
                    {
                        Thread.sleep(dt);
                    }
                    catch (InterruptedException e)
                    {
                        // Ignore
                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        Log.msg("FX.THREAD DONE.");
    }

     /**
      * Acts on a menu item as the exit item is handled after ENTER: null or reference-less items
      * do nothing, and title: references jump.
      */
     private void handleMenuItem(GMenuItem item)
    {
        if (item == null)
        {
            return;
        }
        if (item.reference != null)
        {
            String command = item.reference;

            String result = "";
            if (command.startsWith("title:"))
            {
                result = jumpToTitle(command);
            }
            Log.msg(result);
        }
    }

    /**
     * Returns text saying the command was received whether or not the jump succeeded.
     */
    private String jumpToTitle(String command)
    {
        String id = null;

        id = command.substring("title:".length());
        String result = "Command Received: jump to title "+ id;
        try
        {
            // title:12 jumps to 12; a non-numeric rest throws NumberFormatException, which is
            // printed, and no jump happens.
            int jumpTo = Integer.parseInt(id);
            Log.msg("Title Jump To "+ jumpTo);
            Telemetry.report(599, jumpTo);
            TitleJump tj = new TitleJump(jumpTo);
            tj.jump(xletContext, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private void restartThread()
    {
        stopRequested = false;

        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Stops and waits for the FX thread like stopThread(), with the same five-second limit, but
     * tears nothing down.
     */
    private void stopThreadAndWait()
    {
        Log.msg("FX.stopThread");
        stopRequested = true;
        if (thread.isAlive())
        {
            try
            {
                thread.join(5000);
            }
            catch (InterruptedException e)
            {
                Log.msg("WARNING: FX JOIN INTERRUPTED");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (thread.isAlive())
            Log.msg("WARNING: FX.THREAD ABANDONED");
    }
}
