// Stand-in for the maker's engine (com.pelreto.game): a small working replacement written from its callers.
package com.pelreto.game;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The game definition. open(URL) reads it into BANK, where each menu, image map and font is kept
 * by its id. The definition is XML:
 * <pre>
 * &lt;game&gt;
 *   &lt;menu id="..."&gt;
 *     &lt;item id="..." x="" y="" width="" height="" areaN="" areaH="" areaA="" areaS=""
 *           alpha="" alphaN="" alphaH="" alphaA="" alphaS="" fontN="" fontH="" fontA="" fontS=""
 *           text="" reference="" visible="" enabled=""/&gt;   (all but id optional)
 *   &lt;/menu&gt;
 *   &lt;imagemap id="M00"&gt; &lt;area name="..." x="" y="" width="" height=""/&gt; &lt;/imagemap&gt;
 *   &lt;font id="..." map="menu7.png" first="32" last="126" columns="" cellwidth="" cellheight=""
 *         width="" height="" whitespace="" interspace="" lineadvance=""&gt;
 *     &lt;glyph char="i" width=""/&gt;        (a width other than the font's width)
 *     &lt;kern pair="AV" offset=""/&gt;       (x offset after the first char of the pair)
 *   &lt;/font&gt;
 * &lt;/game&gt;
 * </pre>
 */
public final class GGame {
    /**
     * Everything defined, by id: GMenu, GImageMap and GFont objects.
     */
    public static final Map BANK = new LinkedHashMap();

    private GGame() {
    }

    public static void open(URL url) throws IOException {
        InputStream input = url.openStream();
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(input, "UTF-8"));
            GMenu menu = null;
            GImageMap map = null;
            GFont font = null;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("menu".equals(tag)) {
                        menu = new GMenu();
                        BANK.put(parser.getAttributeValue(null, "id"), menu);
                    } else if ("item".equals(tag) && menu != null) {
                        GMenuItem item = readItem(parser);
                        menu.items.put(item.id, item);
                    } else if ("imagemap".equals(tag)) {
                        map = new GImageMap();
                        BANK.put(parser.getAttributeValue(null, "id"), map);
                    } else if ("area".equals(tag) && map != null) {
                        map.areas.put(parser.getAttributeValue(null, "name"), new Rectangle(
                                number(parser, "x", 0), number(parser, "y", 0),
                                number(parser, "width", 0), number(parser, "height", 0)));
                    } else if ("font".equals(tag)) {
                        font = new GFont(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "map"),
                                number(parser, "first", 32), number(parser, "last", 126), number(parser, "columns", 16),
                                number(parser, "cellwidth", 0), number(parser, "cellheight", 0),
                                number(parser, "width", 0), number(parser, "height", 0),
                                number(parser, "whitespace", 0), number(parser, "interspace", 0),
                                number(parser, "lineadvance", 0));
                        BANK.put(font.getID(), font);
                    } else if ("glyph".equals(tag) && font != null) {
                        font.setWidth(parser.getAttributeValue(null, "char").charAt(0), number(parser, "width", 0));
                    } else if ("kern".equals(tag) && font != null) {
                        String pair = parser.getAttributeValue(null, "pair");
                        font.setKerning(pair.charAt(0), pair.charAt(1), number(parser, "offset", 0));
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // Children are only taken inside their parent element.
                    String tag = parser.getName();
                    if ("menu".equals(tag)) menu = null;
                    if ("imagemap".equals(tag)) map = null;
                    if ("font".equals(tag)) font = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        } finally {
            input.close();
        }
    }

    public static void close() {
        BANK.clear();
    }

    private static GMenuItem readItem(XmlPullParser parser) {
        GMenuItem item = new GMenuItem();
        item.id = parser.getAttributeValue(null, "id");
        item.x = number(parser, "x", 0);
        item.y = number(parser, "y", 0);
        item.width = number(parser, "width", 0);
        item.height = number(parser, "height", 0);
        item.areaN = parser.getAttributeValue(null, "areaN");
        item.areaH = parser.getAttributeValue(null, "areaH");
        item.areaA = parser.getAttributeValue(null, "areaA");
        item.areaS = parser.getAttributeValue(null, "areaS");
        item.alpha = fraction(parser, "alpha", 1.0F);
        item.alphaN = fraction(parser, "alphaN", 1.0F);
        item.alphaH = fraction(parser, "alphaH", 1.0F);
        item.alphaA = fraction(parser, "alphaA", 1.0F);
        item.alphaS = fraction(parser, "alphaS", 1.0F);
        item.fontN = parser.getAttributeValue(null, "fontN");
        item.fontH = parser.getAttributeValue(null, "fontH");
        item.fontA = parser.getAttributeValue(null, "fontA");
        item.fontS = parser.getAttributeValue(null, "fontS");
        item.text = parser.getAttributeValue(null, "text");
        item.reference = parser.getAttributeValue(null, "reference");
        item.visible = !"false".equals(parser.getAttributeValue(null, "visible"));
        item.enabled = !"false".equals(parser.getAttributeValue(null, "enabled"));
        return item;
    }

    private static int number(XmlPullParser parser, String name, int otherwise) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? otherwise : Integer.parseInt(value.trim());
    }

    private static float fraction(XmlPullParser parser, String name, float otherwise) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? otherwise : Float.parseFloat(value.trim());
    }
}
