// Stand-in for the maker's engine (com.pelreto.game): a small working replacement written from its callers.
package com.pelreto.game;

/**
 * One item of a menu: where it is drawn, which image-map area and font it uses in each state
 * (N normal, H hilited, A activating or deactivating, S selected) and its state flags.
 */
public class GMenuItem {
    public String id;
    public int x;
    public int y;
    public int width;
    public int height;

    public String areaN;
    public String areaH;
    public String areaA;
    public String areaS;

    /**
     * Alpha of the item's text; alphaN..alphaS are those of its image in each state.
     */
    public float alpha = 1.0F;
    public float alphaN = 1.0F;
    public float alphaH = 1.0F;
    public float alphaA = 1.0F;
    public float alphaS = 1.0F;

    public String fontN;
    public String fontH;
    public String fontA;
    public String fontS;

    public String text;
    /**
     * What choosing the item does, e.g. "title:1".
     */
    public String reference;

    public boolean visible = true;
    public boolean enabled = true;
    public boolean dirty;
    public boolean hilited;
    public boolean selected;
    public boolean activating;
    public boolean deactivating;

    public String toString() {
        return "GMenuItem " + this.id + " " + this.x + "," + this.y + " " + this.width + "x" + this.height;
    }
}
