package unnamed;

import com.pelreto.game.GMenuItem;

import java.util.Comparator;

/**
 * Draw order of the story book's menu items: larger items (width * height) come first, so smaller
 * ones are drawn over them. Items of the same size compare equal, and a stable sort keeps them in
 * the order they are defined.
 */
public final class ItemComparator implements Comparator
{
    /**
     * The order depends on the items alone, so the book is not kept.
     */
    public ItemComparator(StoryBook book) { }

    public final int compare(Object a, Object b)
    {
        long sizeA = size((GMenuItem) a);
        long sizeB = size((GMenuItem) b);
        if (sizeA > sizeB) return -1;
        if (sizeA < sizeB) return 1;
        return 0;
    }

    /**
     * As a long, so a product of two large ints cannot overflow.
     */
    private static long size(GMenuItem item) { return (long) item.width * (long) item.height; }
}
