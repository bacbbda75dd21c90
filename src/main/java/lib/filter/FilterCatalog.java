package lib.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lib.filter.base.ImageFilter;
import lib.filter.base.option.FilterOption;

/**
 * The app's photo filters.
 */
public class FilterCatalog {
    /**
     * The order must match FilterOption types 1-7: the name at index i gets type i + 1, e.g. Sepia
     * gets 2.
     */
    static final String[] NAMES = {"Mono", "Sepia", "Warm", "Cool", "Vivid", "Fade", "Invert"};

    /**
     * A new list on each call, so callers may change it.
     */
    public static List<ImageFilter> getFilters(Context context) {
        List<ImageFilter> filters = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            ImageFilter filter = new ImageFilter();
            filter.setName(NAMES[i]);
            filter.setOption(new FilterOption(i + 1));
            filters.add(filter);
        }
        return filters;
    }
}
