// Stand-in for the Blu-ray player's BD-J platform API: plain, only the types and members used.
package org.davic.net;

/**
 * A reference to content, held as its URL text.
 */
public class Locator
{
    protected String url;

    public Locator(String url)
    {
        this.url = url;
    }

    public String toExternalForm()
    {
        return url;
    }
}
