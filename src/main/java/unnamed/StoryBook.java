/*
 * Draws a story book menu onto a canvas from the items of one bank menu, switching which book
 * items show according to a page mode. setImages must run before open, because open builds the
 * bitmap fonts from those images; open then resets the menu items and keeps a sorted local list of
 * them. drawPage marks every item dirty, sets visibility, and draws tiers, then other items, then
 * a page image or closed title, then a caption. Each pass clears the dirty flag, so an item is
 * drawn at most once per call. Text is word-wrapped and drawn in rotated orientation with
 * per-character kerning, and close closes the fonts and drops the shared state.
 */
package unnamed;

import com.pelreto.cedp.Action;
import com.pelreto.cedp.ActionQueue;
import com.pelreto.cedp.Canvas;
import com.pelreto.cedp.Font;
import com.pelreto.cedp.Image;
import com.pelreto.cedp.Log;
import com.pelreto.game.GFont;
import com.pelreto.game.GGame;
import com.pelreto.game.GImageMap;
import com.pelreto.game.GMenu;
import com.pelreto.game.GMenuItem;
import com.pelreto.game.GScene;
import com.pelreto.x.util.ImageFont;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Scene that draws the story book menu.
 */
public final class StoryBook extends GScene
{
    /**
     * Local list of the bank menu's items, kept sorted by ItemComparator; every draw pass walks
     * this list, so drawing order follows the sort. close sets it to null.
     */
    private List items = new LinkedList();
    private Rectangle bounds;
    private GMenuItem exitItem;
    /**
     * Parallel to images: imageMaps[i] describes the areas cut from images[i], so both arrays keep
     * the same length and order.
     */
    private GImageMap[] imageMaps;
    private Image[] images;

    /**
     * Image fonts keyed by bank font id, filled by open and closed by close; a lookup of an
     * unknown id gives null.
     */
    private final Map fonts = new HashMap();
    private final Font font = new Font("Sans Serif", true, false, 16);

    //********************************************************************************************************

    public final void open() throws IOException
    {
        // The list holds the bank menu's own item objects, so the flags reset below change the
        // shared menu items.
        GMenu menu = (GMenu) GGame.BANK.get("fox.story.book");

        Iterator i = menu.items.values().iterator();
        while (i != null && i.hasNext())
        {
            GMenuItem item = (GMenuItem) i.next();
            // Every item starts dirty and in its plain state, so the first drawPage draws it with
            // its normal area, font and alpha.
            item.dirty = true;
            item.hilited = false;
            item.selected = false;
            item.activating = false;
            item.deactivating = false;

            // Book items start hidden; drawPage decides which of them show for the current mode.
            if (item.id.startsWith("story.book.")) item.visible = false;
            if (item.id.equals("exit")) exitItem = item;

            this.items.add(item);
            // Sorting after each insertion leaves the list sorted once the loop ends.
            this.sortItems();
        }

        // ---------------------------------------------------------
        // Load an image font for every bank font whose map is among the images.
        try
        {
            Iterator bank = GGame.BANK.values().iterator();
            while (bank != null && bank.hasNext())
            {
                Object x;
                if ((x = bank.next()) instanceof GFont)
                {
                    GFont gfont = (GFont) x;
                    String map = gfont.getMap();
                    Image fontMap = null;

                    // this.images must already be set by setImages; if it is still null, the
                    // exception is caught below and logged, and no fonts load.
                    for (int j = 0; j < this.images.length; j++)
                        if (this.images[j].name.equals(map)) { fontMap = this.images[j]; break; }

                    if (fontMap != null)
                    {
                        // Only fonts whose map name matches a loaded image's name get an
                        // ImageFont; the others stay absent from the map.
                        ImageFont font = new ImageFont(gfont);
                        font.open(fontMap);
                        this.fonts.put(gfont.getID(), font);
                    }
                }
            }
        }
        catch (Exception e) { Log.msg(e); }
        // ---------------------------------------------------------
    }

    //********************************************************************************************************

    public final GMenuItem getExitItem() { return exitItem; }

    public final void setImages(Image[] images)
    {
        this.images = images;
        this.imageMaps = new GImageMap[this.images.length];
        // Keys are built from the index, so three images look up M00, M01 and M02, each map paired
        // with the image at the same index.
        for (int i = 0; i < this.imageMaps.length; i++) this.imageMaps[i] = ((GImageMap) GGame.BANK.get("M0" + i));
    }

    //********************************************************************************************************

    private void sortItems()
    {
        // The ordering comes from ItemComparator, which is given this scene.
        Comparator ordering = new ItemComparator(this);
        Collections.sort(this.items, ordering);
    }

    //********************************************************************************************************

    public final void drawPage(Canvas canvas, Image page, String closedTitle, String openCaption, int mode)
    {
        canvas.setFont(this.font);

        GMenu menu = (GMenu) GGame.BANK.get("fox.story.book");

        Iterator items = menu.items.values().iterator();
        while (items != null && items.hasNext())
        {
            GMenuItem item = (GMenuItem) items.next();
            // Every menu item is marked dirty so each draw pass below considers it once; items
            // outside the story.book. prefix keep their visibility.
            item.dirty = true;
            if (item.id.startsWith("story.book."))
            {
                switch (mode)
                {
                    // Mode 0 shows only closed-book items, so an item such as story.book.open.page
                    // is hidden.
                    case 0: if (item.id.startsWith("story.book.closed")) item.visible = true; else item.visible = false; break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    // Modes 1 to 6 show open-book items except those ending in .end; for example
                    // story.book.open.page shows but story.book.open.end does not.
                    case 6: item.visible = item.id.startsWith("story.book.open") && !item.id.endsWith(".end"); break;
                    // Mode 7 shows every open-book item, the .end ones included, and still hides
                    // the closed ones; any other mode hides all book items.
                    case 7: item.visible = (item.id.startsWith("story.book.open") || item.id.startsWith("story.book.open.end")); break;
                    default: item.visible = false;
                }
            }
        }

        // The full 1920 by 1080 area is clipped and cleared before drawing, and the clip is set
        // again before the flush.
        canvas.clip(0, 0, 1920, 1080);
        canvas.clear(0, 0, 1920, 1080);

        // Tier items go first so every other item draws over them.
        this.drawTierItems(canvas);
        this.drawOtherItems(canvas);

        if (page != null)
        {
            // The page image is scaled into the bounds of the story.book.open.page item; the
            // closed title is drawn only when no page is given.
            Rectangle p = findItemBounds("story.book.open.page");
            canvas.drawDrawable(page, p.x, p.y, p.width, p.height, 1.0F);
        }
        else if (closedTitle != null) this.drawClosedTitle(canvas, closedTitle);
        // The caption is drawn whichever of page or title was chosen.
        if (openCaption != null) this.drawOpenCaption(canvas, openCaption);

        canvas.clip(0, 0, 1920, 1080);
        canvas.flush();
    }

    //********************************************************************************************************

    public final void render(Canvas canvas, boolean isJustFlipped, boolean isFilmStripFlipped) { }

    //********************************************************************************************************

    private void drawTierItems(Canvas canvas)
    {
        Iterator i = this.items.iterator();
        while (i != null && i.hasNext())
        {
            GMenuItem item = (GMenuItem) i.next();
            // dirty is cleared whether or not the item is visible, so each tier item is handled
            // once per drawPage.
            if (item.dirty && item.id.equals("tier"))
            {
                if (item.visible) this.drawItemImage(canvas, item);
                item.dirty = false;
            }
        }
    }

    private void drawOtherItems(Canvas canvas)
    {
        Iterator i = this.items.iterator();
        while (i != null && i.hasNext())
        {
            GMenuItem item = (GMenuItem) i.next();
            // The two text items are skipped here because their content comes from the drawPage
            // arguments; they keep their dirty flag for drawClosedTitle and drawOpenCaption.
            if (item.dirty && (!item.id.equals("tier") && !item.id.equals("story.book.closed.title.text") && !item.id.equals("story.book.open.caption.text")))
            {
                if (item.visible) this.drawItemImage(canvas, item);
                item.dirty = false;
            }
        }
    }

    private void drawClosedTitle(Canvas canvas, String title)
    {
        Iterator i = this.items.iterator();
        while (i != null && i.hasNext())
        {
            GMenuItem item = (GMenuItem) i.next();
            if (item.dirty && item.id.equals("story.book.closed.title.text"))
            {
                // Text is drawn only when the item has no normal image area; an item with an area
                // is just marked clean.
                if (item.areaN == null) this.drawWrappedText(canvas, item, title);
                item.dirty = false;
            }
        }
    }

    private void drawOpenCaption(Canvas canvas, String caption)
    {
        Iterator i = this.items.iterator();
        while (i != null && i.hasNext())
        {
            GMenuItem item = (GMenuItem) i.next();
            if (item.dirty && item.id.equals("story.book.open.caption.text"))
            {
                // As with the title, only an item without a normal area gets the caption text.
                if (item.areaN == null) this.drawWrappedText(canvas, item, caption);
                item.dirty = false;
            }
        }
    }

    //********************************************************************************************************

    @SuppressWarnings("unused")
	private void drawWrappedText(Canvas canvas, GMenuItem item, String text)
    {
        // A hidden item draws nothing, and so does a call where both the argument and the item's
        // own text are null.
        if (item == null || !item.visible) return;
        if (item.text == null && text == null) return;

        // Font choice follows the same priority as getItemArea: selected over activating or
        // deactivating over hilited over normal, falling back to the normal font when the chosen
        // one is null.
        String f = item.fontN;
        if (item.hilited) f = item.fontH;
        if (item.activating || item.deactivating) f = item.fontA != null ? item.fontA : item.fontS;
        if (item.selected) f = item.fontS != null ? item.fontS : item.fontA;
        if (f == null) f = item.fontN;

        ImageFont font = this.getFont(f);

        // The caption wraps at 560 units; any other item, such as the closed title, wraps at 480.
        int clipW = (item.id.equals("story.book.open.caption.text") ? 560 : 480);
        // A passed text overrides the item's own text.
        String s = (text == null ? item.text : text);

        this.drawWrappedLines(canvas, s, item.x, item.y, clipW, item.alpha, font);
    }

    /**
     * Greedy word wrap. Whitespace adds the font's whitespace width and one space to the pending
     * line. A word is appended if it fits in clipW minus printedW; otherwise the line is flushed
     * first. Lines step by decreasing y by the line advance, to suit the rotated drawing in
     * drawRotatedText. x stays fixed because each line is centred on it.
     */
    private void drawWrappedLines(Canvas canvas, String text, int x, int y, int clipW, float alpha, ImageFont font)
    {
        final char[] s;
        if ((s = text.toCharArray()) == null) return;

        final int x0 = x;
        int x1 = x;
        int y0 = y;
        int y1 = y0;

        int printedW = 0;
        int w = 0;

        String line = "";
        for (int i = 0, w0 = 0; i < s.length; i++, w0 = 0)
        {
            char c;
            // Undefined characters are dropped and add no width.
            if (!Character.isDefined(c = s[i])) continue;

            // Tabs, line breaks and other whitespace all become a single space of whitespace
            // width, so a line break in the text does not by itself start a new line.
            if (isSpaceChar(c) || isLineBreak(c))
            {
                printedW += font.getWhitespace();
                line += " ";
                continue;
            }

            int a;
            if ((a = this.measureWordLength(s, i)) < 1) { this.drawRotatedText(canvas, line, x1, y1, alpha, font); return; }

            // w0 is the word's full width, with kerning and interspace after each character.
            w0 = this.measureCharsWidth(s, i, a, font);

            // Word is bigger than what is left of the current line: advance one line.
            if (w0 > clipW - printedW && line.length() > 0)
            {
                // The flush needs a non-empty line, so a too-wide first word is not preceded by an
                // empty line. Example: with clipW 480, printedW 400 and a 120-wide word, 120 > 80,
                // so the line is drawn and printedW restarts at 0.
                this.drawRotatedText(canvas, line, x1, y1, alpha, font);
                line = "";
                printedW = 0;
                y1 -= font.getLineadvance();
            }

            // Word still bigger than a whole line: draw as much as possible then wrap.
            if (w0 > clipW)
            {
                // Example: with clipW 480 and a hyphen 10 wide, characters are added until the
                // running width passes 470; that character then starts the next line, whose width
                // restarts at that character's own width.
                char[] hyphen;
                // The hyphen width includes one interspace, as measureCharsWidth counts it.
                int hyphenW = ((hyphen = "-".toCharArray()) == null ? 0 : this.measureCharsWidth(hyphen, 0, hyphen.length, font));

                w = 0;
                line = "";
                printedW = 0;
                int j;
                for (j = i; j < i + a; j++)
                {
                    char g;
                    if (!Character.isDefined(g = s[j])) continue;

                    w += font.getWidth(g) + font.getKernXOffset(g, (j + 1 < s.length ? s[j + 1] : '\0'));
                    w += font.getInterspace();

                    // hyphenW is reserved so the hyphen always fits. The overflowing character goes
                    // to the next line, so the split line always ends with a hyphen.
                    if (w > clipW - hyphenW)
                    {
                        String t = line + "-";
                        this.drawRotatedText(canvas, t, x1, y1, alpha, font);
                        line = "";
                        printedW = 0;
                        w = 0;

                        w += font.getWidth(g) + font.getKernXOffset(g, (j + 1 < s.length ? s[j + 1] : '\0'));
                        w += font.getInterspace();
                        y1 -= font.getLineadvance();
                    }

                    line += g;
                    // After the split, printedW holds the width of the last partial line, so the
                    // following words wrap against it.
                    printedW = w;
                }
                // The loop step adds the last character of the word.
                i += a - 1;
                continue;
            }

            // The word's characters are copied into the line, with undefined ones dropped.
            for (int j = i; j < i + a; j++)
            {
                char g;
                if (!Character.isDefined(g = s[j])) continue;

                if (isLineBreak(g) || isSpaceChar(g)) line += " ";
                else line += g;
            }

            printedW += w0;
            // The loop step adds the last character of the word.
            i += a - 1;
        }

        // The remaining line is drawn at the end, even when it holds only spaces.
        this.drawRotatedText(canvas, line, x1, y1, alpha, font);
    }

    //********************************************************************************************************

    private void drawRotatedText(Canvas canvas, String text, int x, int y, float alpha, ImageFont font) throws IllegalArgumentException
    {
        // Orientation 1 is set for the characters and reset to 0 afterwards, so later drawing on
        // the canvas uses the default.
        if (canvas == null) return;
        if (text == null) return;
        char[] s;
        if ((s = text.toCharArray()) == null) return;

        canvas.setOrientation(1);

        // The line is centred on x: a 200-wide line at x 500 starts at 400. y is shifted by half
        // the font height.
        int x0 = x - (this.measureCharsWidth(s, 0, s.length, font) >> 1);
        int y0 = y + ((text == null ? 0 : (s == null ? 0 : font.getHeight())) >> 1);

        int x1 = x0;
        int y1 = y0;

        for (int i = 0; i < s.length; i++)
        {
            char c;
            if (!Character.isDefined(c = s[i])) continue;
            // Spaces advance by the font's whitespace width with no kerning or interspace.
            if (isSpaceChar(c)) { x1 += font.getWhitespace(); continue; }
            font.drawChar(c, canvas, x1, y1, alpha);
            // Each glyph advances by its width, the kern offset against the next character ('\0'
            // at the end) and the interspace. This is the same sum measureCharsWidth uses, so the
            // centring matches what is drawn.
            x1 += (font.getWidth(c) + font.getKernXOffset(c, (i + 1 < s.length ? s[i + 1] : '\0'))); x1 += font.getInterspace();
        }

        canvas.setOrientation(0);
    }

    /**
     * Draws like drawRotatedText but without its null checks, so canvas and text must be non-null.
     */
    private void drawRotatedLabel(Canvas canvas, String text, int x, int y, float alpha, ImageFont font)
    {
        char[] s;
        if ((s = text.toCharArray()) == null) return;

        canvas.setOrientation(1);

        int x0 = x - (this.measureCharsWidth(s, 0, s.length, font) >> 1);
        int y0 = y + ((text == null ? 0 : (s == null ? 0 : font.getHeight())) >> 1);

        int x1 = x0;
        int y1 = y0;

        for (int i = 0; i < s.length; i++)
        {
            char c;
            if (!Character.isDefined(c = s[i])) continue;
            if (isSpaceChar(c)) { x1 += font.getWhitespace(); continue; }
            font.drawChar(c, canvas, x1, y1, alpha);
            x1 += (font.getWidth(c) + font.getKernXOffset(c, (i + 1 < s.length ? s[i + 1] : '\0'))); x1 += font.getInterspace();
        }

        canvas.setOrientation(0);
    }

    //********************************************************************************************************

    @SuppressWarnings("unused")
	private int measureTextWidth(String text, ImageFont font)
    {
        char[] s;
        if ((s = text.toCharArray()) == null) return 0;
        return this.measureCharsWidth(s, 0, s.length, font);
    }

    /**
     * The result is one line of the font's height regardless of text length; null text gives 0.
     */
    @SuppressWarnings("unused")
	private static int measureTextHeight(String text, ImageFont font)
    {
        if (text == null) return 0;
        char[] s;
        if ((s = text.toCharArray()) == null) return 0;
        return font.getHeight();
    }

    /**
     * Sums the widths of a characters starting at i. Whitespace counts as the font's whitespace
     * width; other characters count as width plus kern against the next character plus interspace.
     * Returns 0 when a exceeds the array length, and -1 when negative kerning drives the total
     * below zero.
     */
    private int measureCharsWidth(char[] s, int i, int a, ImageFont font)
    {
        if (a > s.length) return 0;
        int w = 0;
        int width = -1;
        for (int j = i; j < i + a; j++)
        {
            char c;
            if (!Character.isDefined(c = s[j])) continue;
            if (isSpaceChar(c) || isLineBreak(c)) { w += font.getWhitespace(); continue; }
            w += font.getWidth(c) + font.getKernXOffset(c, (j + 1 < s.length ? s[j + 1] : '\0')); w += font.getInterspace();
        }
        if (w > -1) width = w;
        return width;
    }

    /**
     * Counts characters from i up to the first undefined, whitespace or line-break character or
     * the end; for example 3 for "fox den" at index 0.
     */
    private int measureWordLength(char[] s, int i)
    {
        int a = 0;
        char c;
        for (int j = i; j < s.length; j++, a++) if (!Character.isDefined(c = s[j]) || isSpaceChar(c) || isLineBreak(c)) break;
        return a;
    }

    //********************************************************************************************************

    private static boolean isLineBreak(char c) { return c == '\n' || c == '\r'; }

    //********************************************************************************************************

    private static boolean isSpaceChar(char c) { return Character.isSpaceChar(c) || Character.isWhitespace(c); }

    //********************************************************************************************************

    private ImageFont getFont(String id) { return (ImageFont) this.fonts.get(id); }

    //********************************************************************************************************

    private void drawItemImage(Canvas c, GMenuItem item)
    {
        // The area name picks both the image map and the image at the same index; when no map
        // holds the area, index 0 is used.
        if (item == null) return;
        if (c == null) return;
        String f = getItemArea(item);
        if (f == null) return;

        int i = this.findImageMapIndex(f);
        GImageMap map = this.imageMaps[i];
        Image image = this.images[i];
        int x = item.x;
        int y = item.y;
        float alpha = getItemAlpha(item);

        map.draw(image, c, f, x, y, alpha);
    }

    private static String getItemArea(GMenuItem item)
    {
        if (item == null) return null;
        // Priority, lowest to highest: normal; hilited; activating or deactivating (area A, else
        // S); selected (area S, else A). A null result falls back to the normal area.
        String area = item.areaN;
        if (item.hilited) area = item.areaH;
        if (item.activating || item.deactivating) area = (item.areaA != null ? item.areaA : item.areaS);
        if (item.selected) area = (item.areaS != null ? item.areaS : item.areaA);
        if (area == null) area = item.areaN;
        return area;
    }

    private static float getItemAlpha(GMenuItem item)
    {
        if (item == null) return 0.0F;
        float alpha = item.alphaN;
        // Disabled items always draw at 0.3 alpha, whatever their state.
        if (!item.enabled) alpha = 0.3F;
        else
        {
            // Later checks override earlier ones, so selected wins over activating, which wins
            // over hilited.
            if (item.hilited) alpha = item.alphaH;
            if (item.activating || item.deactivating) alpha = item.alphaA;
            if (item.selected) alpha = item.alphaS;
        }
        return alpha;
    }

    private static Rectangle findItemBounds(String id)
    {
        // Searches the bank menu rather than the local list and returns the first item with the
        // id, or null when none matches.
        GMenu menu = (GMenu) GGame.BANK.get("fox.story.book");

        Iterator i = menu.items.values().iterator();
        while (i != null && i.hasNext())
        {
            GMenuItem item = (GMenuItem) i.next();
            if (item.id.equals(id)) return new Rectangle(item.x, item.y, item.width, item.height);
        }
        return null;
    }

    @SuppressWarnings("unused")
	private int findImageMapIndex(String area)
    {
        int index = 0;
        // Returns the first map whose areas contain the key; returns 0 when none does, when area
        // is null, or before setImages.
        if (area != null && this.imageMaps != null) for (int i = 0; i < this.imageMaps.length; i++) if (this.imageMaps[i] != null && this.imageMaps[i].areas.containsKey(area)) { index = i; break; }
        return index;
    }

    //********************************************************************************************************

    public final void update(ActionQueue actions)
    {
        Action action;
        // peek leaves the action in the queue. Only an action with idiom 2010 and id 1009 selects
        // the exit item, and nothing happens when open found no item with id exit.
        if ((action = actions.peek()) != null && action.idiom == 2010 && action.id == 1009)
        {
            if (this.exitItem == null) return;

            this.exitItem.hilited = false;
            this.exitItem.selected = true;
        }
    }

    //********************************************************************************************************

    @SuppressWarnings("unused")
	private static void applyPageState(int mode)
    {
        // Same visibility rules as the block in drawPage, applied without drawing.
        GMenu menu = (GMenu) GGame.BANK.get("fox.story.book");

        Iterator items = menu.items.values().iterator();
        while (items != null && items.hasNext())
        {
            GMenuItem item = (GMenuItem) items.next();
            item.dirty = true;
            if (item.id.startsWith("story.book."))
            {
                switch (mode)
                {
                    case 0: if (item.id.startsWith("story.book.closed")) item.visible = true; else item.visible = false; break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: item.visible = item.id.startsWith("story.book.open") && !item.id.endsWith(".end"); break;
                    case 7: item.visible = (item.id.startsWith("story.book.open") || item.id.startsWith("story.book.open.end")); break;
                    default: item.visible = false;
                }
            }
        }
    }

    //********************************************************************************************************

    @SuppressWarnings("unused")
	private void loadFonts()
    {
        // Same font loading as in open; images must already be set.
        try
        {
                Iterator bank = GGame.BANK.values().iterator();
                while (bank != null && bank.hasNext())
                {
                    Object x;
                    if ((x = bank.next()) instanceof GFont)
                    {
                        GFont gfont = (GFont) x;
                        String map = gfont.getMap();
                        Image fontMap = null;

                        for (int i = 0; i < this.images.length; i++)
                        {
                            if (this.images[i].name.equals(map)) { fontMap = this.images[i]; break; }
                        }

                        if (fontMap != null)
                        {
                            ImageFont font = new ImageFont(gfont);
                            font.open(fontMap);
                            this.fonts.put(gfont.getID(), font);
                        }
                    }
                }
        }
        catch (Exception e) { Log.msg(e); }
    }

    /**
     * Closes every ImageFont and empties the map, so getFont returns null until fonts are loaded
     * again.
     */
    private void disposeFonts()
    {
            Iterator fonts = this.fonts.values().iterator();
            while (fonts != null && fonts.hasNext())
            {
                Object x;
                if ((x = fonts.next()) instanceof ImageFont)
                {
                    ImageFont font = (ImageFont) x;
                    font.close();
                }
            }
            this.fonts.clear();
    }

    //********************************************************************************************************

    public final void close()
    {
        // items becomes null, so open cannot run again after close; the fonts are then closed and
        // the map emptied, as in disposeFonts.
        this.items.clear();
        this.items = null;

        this.bounds = null;
        this.exitItem = null;
        this.imageMaps = null;
        this.images = null;

        Iterator fonts = this.fonts.values().iterator();
        while (fonts != null && fonts.hasNext())
        {
            Object x;
            if ((x = fonts.next()) instanceof ImageFont)
            {
                ImageFont font = (ImageFont) x;
                font.close();
            }
        }
        this.fonts.clear();
    }
}
