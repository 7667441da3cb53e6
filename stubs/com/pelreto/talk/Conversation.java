// Stand-in for the maker's engine (com.pelreto.talk): a small working replacement written from its callers.
package com.pelreto.talk;

/**
 * One joined discussion, made by Talk.discuss().
 */
public final class Conversation
{
    private final Chatter chatter;
    private final String name;

    Conversation(Chatter chatter, String name)
    {
        this.chatter = chatter;
        this.name = name;
    }

    /**
     * Leaves the discussion. Call it before the chatter closes, or the leave is dropped.
     */
    public void end()
    {
        Talk.send(chatter, Talk.LEAVE, name);
    }
}
