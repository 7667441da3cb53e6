/*
 * Runs FlungXlet end to end in BDPlayer and checks what it reports and draws. serveStories writes
 * a story folder, starts FlungServer on it and tees System.out into log, and it does this once for
 * the whole class. Before each test, startXlet drains the states left by earlier tests, starts the
 * Xlet and waits for its first ping. The tests then act through the server (fling, titleJump), by
 * key events or by direct digest calls. They check the game states the server receives, pixels
 * painted from the root container, and the log text.
 */
package com.pelreto.flung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelreto.game.GGame;
import com.pelreto.game.GMenu;
import com.pelreto.game.GMenuItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BDPlayer;
import standin.FlungServer;
import unnamed.GameStateMessage;

/**
 * The jobs of the Xlet, run as the stand-in player runs it, with the stand-in flung server serving
 * a story folder made here.
 */
public class FlungXletTest
{
    /**
     * menuColour reads pixel (0,0) of menuN.png here, and checks compare that colour with one
     * screen pixel, so they rely on that colour showing at the point they check.
     */
    private static final String DISC = "src/main/disc/fox/storybook/eng/";
    private static final Color PAGE = new Color(40, 200, 90);
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private static PrintStream out;
    private static FlungServer server;
    private BDPlayer player;

    @BeforeClass
    public static void serveStories() throws Exception
    {
        File folder = new File("target/stories");
        folder.mkdirs();
        FileWriter xml = new FileWriter(new File(folder, "book.xml"));
        // Storybook 1 has a page with a picture and a sound, 2 names a picture that is not in the
        // folder, and 3 names a sound that is not in the folder.
        xml.write("<storybooks>"
                + "<storybook id=\"1\" title=\"The Fox\"><page id=\"1\" image=\"page.png\" audio=\"sound.wav\" caption=\"A fox.\"/></storybook>"
                + "<storybook id=\"2\" title=\"No Picture\"><page id=\"1\" image=\"gone.png\"/></storybook>"
                + "<storybook id=\"3\" title=\"No Sound\"><page id=\"1\" image=\"page.png\" audio=\"gone.wav\"/></storybook>"
                + "</storybooks>");
        xml.close();
        BufferedImage page = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = page.getGraphics();
        g.setColor(PAGE);
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(page, "png", new File(folder, "page.png"));
        AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
        // 22050 zero bytes at 16-bit mono make 11025 frames, and 11025 / 22050 Hz gives half a
        // second of silence, so page 1 of book 1 ends soon after it starts.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[22050]), format, 11025),
                AudioFileFormat.Type.WAVE, new File(folder, "sound.wav"));

        server = new FlungServer(folder, 0, 0);
        server.start();
        // Set before any Xlet starts, so each one is pointed at this server's link port.
        System.setProperty("talk.server", "localhost:" + server.getLinkPort());
        // The log goes to the console and is kept for the checks.
        out = System.out;
        // write is synchronized so that bytes from several threads reach the console and log in
        // the same order. With autoflush on, each println reaches both at once.
        System.setOut(new PrintStream(new OutputStream()
        {
            public synchronized void write(int b)
            {
                out.write(b);
                log.write(b);
            }
        }, true));
    }

    @AfterClass
    public static void stopServer()
    {
        server.close();
        System.setOut(out);
    }

    /**
     * Starts FlungXlet in the stand-in player and waits for its first ping: by then the intro is
     * over, the book frame is drawn and the discussion is joined.
     */
    @Before
    public void startXlet() throws Exception
    {
        // Throws away states left by the previous test, so they cannot be taken for this test's
        // ping.
        while (server.nextState(0) != -1)
        {
        }
        player = new BDPlayer("com.pelreto.flung.FlungXlet");
        player.start();
        // 3 is the ping state, and 15 s leaves room for the intro and the menu images to load.
        assertEquals(3, server.nextState(15000));
    }

    @After
    public void destroyXlet()
    {
        player.destroy();
    }

    @Test
    public void startDrawsTheBookFrameResumeKeepsItAndDestroyClosesEveryPart() throws Exception
    {
        assertEquals(menuColour(1), screen().getRGB(10, 10));
        assertEquals(menuColour(5), screen().getRGB(1700, 1000));
        // Reads Playback's private player field and requires it to be set once the Xlet has
        // started.
        Field disc = Playback.class.getDeclaredField("player");
        disc.setAccessible(true);
        assertNotNull(disc.get(Playback.getInstance()));

        player.getXlet().pauseXlet();
        // Marks the log size before the restart, so only the lines after it are searched.
        int logged = log.size();
        player.getXlet().startXlet();
        assertEquals(3, server.nextState(3000));
        // A resumed Xlet must ping again without logging a new open.
        assertFalse(log.toString().substring(logged).contains("FlingXlet.open"));

        player.destroy();
        // After destroy, the Xlet's own thread must have ended.
        assertFalse(fx().isAlive());
        assertTrue(log.toString().contains("FlingXlet.close"));
    }

    @Test
    public void flingShowsTitlePageThenEachPageWithItsSoundThenTheClosingPage() throws Exception
    {
        // delay carries the storybook id, so this asks for storybook 1 of book.xml.
        server.fling("book", 1);
        assertEquals(0, nextStory(5000));
        assertEquals(1, nextStory(5000));
        // (960, 900) shows menu3's colour while the title page is up.
        assertTrue(shows(960, 900, menuColour(3), 3000));
        assertEquals(1, nextStory(5000));
        // The title page moves on after 10 s; the page shows its picture and plays its sound.
        assertTrue(shows(400, 400, PAGE.getRGB(), 15000));
        // The closing page follows when the sound ends.
        assertEquals(1, nextStory(5000));
        assertEquals(4, nextStory(5000));
        // After state 4 (last page shown), the closing page shows menu4's colour at (1300, 820).
        assertEquals(menuColour(4), screen().getRGB(1300, 820));
    }

    @Test
    public void storyPictureOrSoundThatCannotBeFetchedReportsFailure() throws Exception
    {
        // With no "gone" story file, the fetch is reported as started and then failed (0, 2), with
        // no load-done state in between.
        server.fling("gone", 1);
        assertEquals(0, nextStory(5000));
        assertEquals(2, nextStory(5000));

        server.fling("book", 2);
        assertEquals(0, nextStory(5000));
        assertEquals(1, nextStory(5000));
        assertEquals(2, nextStory(5000));

        // Storybook 3 reports load done twice before the failure, because only the sound cannot be
        // fetched.
        server.fling("book", 3);
        assertEquals(0, nextStory(5000));
        assertEquals(1, nextStory(5000));
        assertEquals(1, nextStory(5000));
        assertEquals(2, nextStory(5000));
        // The page stays, silent, ready to show: the listener marks it just after reporting.
        StoryPage page = ((FlungXlet) player.getXlet()).pages[1];
        // Polls for up to 40 × 50 ms = 2 s.
        for (int i = 0; i < 40 && !page.audioLoaded; i++)
        {
            Thread.sleep(50);
        }
        assertTrue(page.imageLoaded && page.audioLoaded);
        assertNull(page.audioTrack);
    }

    @Test
    public void pingResponseAndEmptyPathStartNothing() throws Exception
    {
        FlungXlet xlet = (FlungXlet) player.getXlet();
        // Neither message must start a fetch: state 3 is a ping reply, and the second has an empty
        // path.
        xlet.digest(story(3, "book").pack(), 0);
        xlet.digest(story(0, "").pack(), 0);
        // No state within 2 s and no pages mean nothing was fetched.
        assertEquals(-1, nextStory(2000));
        assertNull(xlet.pages);
    }

    @Test
    public void titleJumpMessageStartsThatTitle()
    {
        server.titleJump(3);
        assertTrue(player.awaitDestroyed(15000));
        assertEquals(3, player.getStartedTitle());
    }

    @Test
    public void enterSelectsTheExitItemAndStartsItsTitle()
    {
        // Taken before the key press, so the same item is checked afterwards.
        GMenuItem exit = exitItem();
        enter();
        assertTrue(player.awaitDestroyed(15000));
        assertTrue(exit.selected);
        assertEquals(1, player.getStartedTitle());
    }

    @Test
    public void enterWithAReferenceThatIsNoNumberDrawsExitSelectedAndJumpsNowhere() throws Exception
    {
        // Changes the exit item in the shared menu bank, so ENTER finds a reference that is no
        // number.
        exitItem().reference = "title:x";
        server.fling("book", 1);
        assertTrue(shows(960, 900, menuColour(3), 8000));
        enter();
        // (1700, 1000) then shows menu6's colour, which is the exit item drawn selected, while the
        // title page pixel keeps menu3's colour.
        assertTrue(shows(1700, 1000, menuColour(6), 3000));
        assertEquals(menuColour(3), screen().getRGB(960, 900));
        // The Xlet's thread must end on its own within 3 s even though no title is started.
        fx().join(3000);
        assertFalse(fx().isAlive());
        assertFalse(player.awaitDestroyed(1000));
        // -1 means BDPlayer started no title.
        assertEquals(-1, player.getStartedTitle());
    }

    // ----- helpers -----

    /** The next state the Xlet reports, pings left out; -1 when none comes in time. */
    private static int nextStory(long millis)
    {
        // The deadline is fixed once, so the pings that are skipped still count against the same
        // budget.
        long end = System.currentTimeMillis() + millis;
        int state;
        do
        {
            // Math.max keeps the wait at least 1 ms, so a spent deadline never passes zero or a
            // negative wait to nextState.
            state = server.nextState(Math.max(1, end - System.currentTimeMillis()));
        }
        while (state == 3);
        return state;
    }

    private static GameStateMessage story(int state, String path)
    {
        GameStateMessage gm = new GameStateMessage(1, state);
        gm.address = 0x7F000001;
        gm.port = server.getHttpPort();
        gm.path = path;
        // delay is the storybook id, here 1.
        gm.delay = 1;
        return gm;
    }

    private static int menuColour(int n) throws Exception
    {
        return ImageIO.read(new File(DISC + "menu" + n + ".png")).getRGB(0, 0);
    }

    private static GMenuItem exitItem()
    {
        // The exit item of the book menu named "fox.story.book" in GGame.BANK.
        return (GMenuItem) ((GMenu) GGame.BANK.get("fox.story.book")).items.get("exit");
    }

    private void enter()
    {
        Container root = player.getRootContainer();
        // The key goes to the root container, as the player's own input would.
        root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n'));
    }

    private Thread fx() throws Exception
    {
        // Reads the Xlet's private thread field by reflection.
        Field thread = FlungXlet.class.getDeclaredField("thread");
        thread.setAccessible(true);
        return (Thread) thread.get(player.getXlet());
    }

    /** What the window shows now. */
    private BufferedImage screen()
    {
        // Paints the first component of the root container into a 1920x1080 frame.
        Component display = player.getRootContainer().getComponent(0);
        BufferedImage shot = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);
        display.paint(shot.getGraphics());
        return shot;
    }

    private boolean shows(int x, int y, int rgb, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms until the pixel matches, and returns false once the time is used up.
        while (screen().getRGB(x, y) != rgb)
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
