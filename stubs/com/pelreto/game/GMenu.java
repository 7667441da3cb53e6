// Stand-in for the maker's engine (com.pelreto.game): a small working replacement written from its callers.
package com.pelreto.game;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A menu of the game definition: its items by id, in the order they are defined.
 */
public class GMenu {
    /**
     * Item id to GMenuItem.
     */
    public final Map items = new LinkedHashMap();
}
