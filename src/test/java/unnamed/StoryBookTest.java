/*
 * Opens the game definition and the image set from the disc folder once for all tests, then drives
 * a shared StoryBook's drawPage with a recording Canvas. Tests read back which menu items each
 * mode makes visible, the rectangle a page image is drawn in, and the caption as lines rebuilt
 * from each glyph's y. Because the book and its menu items are shared, a test that changes an item
 * restores it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelreto.cedp.Canvas;
import com.pelreto.cedp.Font;
import com.pelreto.cedp.Image;
import com.pelreto.game.GFile;
import com.pelreto.game.GFont;
import com.pelreto.game.GGame;
import com.pelreto.game.GMenu;
import com.pelreto.game.GMenuItem;
import com.pelreto.x.util.ImageFont;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StoryBookTest {
    private static ImageSet images;
    private static StoryBook book;
    private static GFont font;

    /** Records the page images and the glyphs (by their cell in the font map) instead of drawing. */
    static final class Recorder extends Canvas {
        final List<Object[]> drawables = new ArrayList<Object[]>();
        final List<int[]> glyphs = new ArrayList<int[]>();
        int orientation;

        public void setFont(Font f) { }
        public void clip(int x, int y, int w, int h) { }
        public void clear(int x, int y, int w, int h) { }
        public void flush() { }
        public void setOrientation(int o) { orientation = o; }

        public void drawDrawable(Image image, int x, int y, int w, int h, float alpha) {
            drawables.add(new Object[] { image, new Rectangle(x, y, w, h) });
        }

        public void drawImage(Image image, int sx, int sy, int sw, int sh, int dx, int dy, float alpha) {
            // Only glyphs cut from the book font's map image count; the source corner is matched
            // against every printable ASCII cell to recover the character, which is stored with
            // its y and the orientation current at that moment.
            if (!image.name.equals(font.getMap())) return;
            for (char c = 32; c < 127; c++)
                if (font.getCellX(c) == sx && font.getCellY(c) == sy) glyphs.add(new int[] { c, dy, orientation });
        }
    }

    @BeforeClass
    public static void openBook() throws Exception {
        // GFile resolves paths against this property, so it must be set before GGame.open.
        System.setProperty("bluray.vfs.root", new File("src/main/disc").getAbsolutePath());
        GGame.open(new GFile("fox/storybook/eng/gcx.xml").getURL());
        font = (GFont) GGame.BANK.get("book");
        images = new ImageSet();
        images.setBasePath(new File("src/main/disc/fox/storybook/eng").getAbsolutePath() + "/");
        images.startLoading(Thread.NORM_PRIORITY);
        // Waits at most 200 × 25 ms, five seconds, for the images to load in the background.
        for (int i = 0; i < 200 && !images.isLoaded(); i++) Thread.sleep(25);
        assertTrue(images.isLoaded());
        book = new StoryBook();
        book.setImages(menuImages());
        book.open();
    }

    private static Image[] menuImages() {
        return new Image[] { images.menuImage1, images.menuImage2, images.menuImage3,
                images.menuImage4, images.menuImage5, images.menuImage6, images.menuImage7 };
    }

    @AfterClass
    public static void closeBook() {
        book.close();
        images.release();
        GGame.close();
    }

    private static GMenuItem item(String id) {
        return (GMenuItem) ((GMenu) GGame.BANK.get("fox.story.book")).items.get(id);
    }

    private static void assertShown(int mode, String... ids) {
        book.drawPage(new Recorder(), null, null, null, mode);
        Set<String> shown = new TreeSet<String>();
        for (Object o : ((GMenu) GGame.BANK.get("fox.story.book")).items.values()) {
            GMenuItem item = (GMenuItem) o;
            // Only items under story.book. are compared, while tier and exit are checked on their
            // own to show drawPage leaves them alone.
            if (item.id.startsWith("story.book.") && item.visible) shown.add(item.id);
        }
        assertEquals("mode " + mode, new TreeSet<String>(Arrays.asList(ids)), shown);
    }

    /** The glyph lines drawn for a caption (spaces draw no glyph), checking they stack downward. */
    private static List<String> caption(String text) {
        Recorder canvas = new Recorder();
        book.drawPage(canvas, null, null, text, 1);
        List<String> lines = new ArrayList<String>();
        int y = Integer.MIN_VALUE;
        for (int[] glyph : canvas.glyphs) {
            assertEquals(1, glyph[2]);
            // Orientation 1 has y growing upward, so each new line must sit one line advance
            // lower, at the previous y minus getLineadvance().
            if (glyph[1] != y) {
                if (!lines.isEmpty()) assertEquals(y - font.getLineadvance(), glyph[1]);
                y = glyph[1];
                lines.add("");
            }
            lines.set(lines.size() - 1, lines.get(lines.size() - 1) + (char) glyph[0]);
        }
        // Glyphs were drawn in orientation 1, so this shows drawPage sets the canvas back to 0
        // afterwards.
        assertEquals(0, canvas.orientation);
        return lines;
    }

    @Test
    public void drawPageShowsTheBookItemsOfEachMode() {
        // Hidden first so the test can show drawPage doesn't turn it back on, and restored at the
        // end for the other tests that share the menu.
        item("exit").visible = false;
        assertShown(0, "story.book.closed", "story.book.closed.title.text");
        assertShown(3, "story.book.open", "story.book.open.page", "story.book.open.caption.text");
        assertShown(7, "story.book.open", "story.book.open.page", "story.book.open.caption.text",
                "story.book.open.end");
        // Mode -1 expects no story.book item to be shown.
        assertShown(-1);
        assertTrue(item("tier").visible);
        assertFalse(item("exit").visible);
        item("exit").visible = true;
    }

    @Test
    public void pageImageFillsThePageRectangle() {
        Recorder canvas = new Recorder();
        Image page = new Image("page");
        // This Image has no pixels, and the Recorder records the call anyway.
        book.drawPage(canvas, page, null, null, 1);
        GMenuItem p = item("story.book.open.page");
        assertEquals(1, canvas.drawables.size());
        assertSame(page, canvas.drawables.get(0)[0]);
        assertEquals(new Rectangle(p.x, p.y, p.width, p.height), canvas.drawables.get(0)[1]);
    }

    @Test
    public void captionWordsWrapOntoLinesBelow() {
        // Spaces draw no glyph, so the words of one line run together.
        assertEquals(Arrays.asList("Afox"), caption("A fox"));
        assertEquals(Arrays.asList("snakedancequeen", "knockshockvexed", "bogus"),
                caption("snake dance queen knock shock vexed bogus"));
    }

    @Test
    public void wordLongerThanALineBreaksWithAHyphen() {
        // Twenty digits and a hyphen fill a line, and the rest of the word goes onto the line
        // below.
        assertEquals(Arrays.asList("ox", "01234567890123456789-", "0123456789"),
                caption("ox 012345678901234567890123456789"));
        // Here the first line takes i as a twenty-first character before the hyphen, so the break
        // follows glyph widths rather than a character count.
        assertEquals(Arrays.asList("01234567890123456789i-", "m"), caption("01234567890123456789im"));
    }

    @Test
    public void closeClosesTheImageFonts() throws Exception {
        // A separate book is used so that closing it leaves the shared one open.
        StoryBook other = new StoryBook();
        other.setImages(menuImages());
        other.open();
        Field fonts = StoryBook.class.getDeclaredField("fonts");
        fonts.setAccessible(true);
        // The private fonts map is keyed by font ID and holds the ImageFont built for the book
        // font.
        ImageFont bookFont = (ImageFont) ((Map) fonts.get(other)).get(font.getID());
        Recorder canvas = new Recorder();
        bookFont.drawChar('A', canvas, 0, 0, 1f);
        assertEquals(1, canvas.glyphs.size());

        other.close();
        // After close() the same font draws nothing, so the glyph count stays at 1.
        bookFont.drawChar('A', canvas, 0, 0, 1f);
        assertEquals(1, canvas.glyphs.size());
    }
}
