/*
 * Supplies the star_filter layout, the page at index 1 in FILTERS.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import au.com.zaltenia.yesmoustache.R;

public class StarFilter implements Filter {
    @Override
    public int layout() {
        return R.layout.star_filter;
    }
}
