/*
 * Supplies the rainbow_filter layout, the page at index 3 in FILTERS.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import au.com.zaltenia.yesmoustache.R;

public class YesbowFilter implements Filter {
    @Override
    public int layout() {
        return R.layout.rainbow_filter;
    }
}
