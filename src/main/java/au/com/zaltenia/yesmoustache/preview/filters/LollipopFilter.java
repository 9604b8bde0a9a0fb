/*
 * Supplies the lollipop_filter layout, the page at index 6 in FILTERS.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import au.com.zaltenia.yesmoustache.R;

public class LollipopFilter implements Filter {
    @Override
    public int layout() {
        return R.layout.lollipop_filter;
    }
}
