/*
 * Supplies the unicorn_filter layout, the page at index 2 in FILTERS.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import au.com.zaltenia.yesmoustache.R;

public class UnicornFilter implements Filter {
    @Override
    public int layout() {
        return R.layout.unicorn_filter;
    }
}
