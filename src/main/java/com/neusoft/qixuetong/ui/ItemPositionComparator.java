/*
 * Sorts ItemInfo objects by ascending position, using the difference of the two positions. For
 * example, positions 5 and 2 give 3, so 2 sorts first.
 */
package com.neusoft.qixuetong.ui;

import java.util.Comparator;

final class ItemPositionComparator
    implements Comparator
{

    public final int compare(Object obj1, Object obj2)
    {
        ItemInfo iteminfo1 = (ItemInfo)obj1;
        ItemInfo iteminfo2 = (ItemInfo)obj2;
        return iteminfo1.position - iteminfo2.position;
    }

}
