// Stand-in for the maker's engine (com.pelreto.cedp): a small working replacement written from its callers.
package com.pelreto.cedp;

/**
 * One input event from a controller. ENTER on the remote is idiom 2010, id 1009.
 */
public class Action
{
    public int idiom;
    public int id;

    public Action(int idiom, int id)
    {
        this.idiom = idiom;
        this.id = id;
    }
}
