package com.sybenix.video.util;

import java.util.List;

public class ListUtils {

    /** The size of the list; 0 for none. */
    public static int getCount(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(List<?> list) {
        return getCount(list) == 0;
    }

    public static boolean isNotEmpty(List<?> list) {
        return getCount(list) > 0;
    }

    /** The item at the position, or null when the list has none there. */
    public static <T> T getItem(List<T> list, int position) {
        return position >= 0 && position < getCount(list) ? list.get(position) : null;
    }
}
