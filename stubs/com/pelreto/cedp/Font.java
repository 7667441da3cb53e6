// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

/**
 * A font description. Canvas keeps the one last set; text itself is drawn with image fonts.
 */
public class Font
{
    final String family;
    final boolean bold;
    final boolean italic;
    final int size;

    public Font(String family, boolean bold, boolean italic, int size)
    {
        this.family = family;
        this.bold = bold;
        this.italic = italic;
        this.size = size;
    }
}
