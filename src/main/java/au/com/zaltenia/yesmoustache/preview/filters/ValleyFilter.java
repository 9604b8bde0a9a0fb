/*
 * Supplies the valley_filter layout, the page at index 5 in FILTERS.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import au.com.zaltenia.yesmoustache.R;

public class ValleyFilter implements Filter {
    @Override
    public int layout() {
        return R.layout.valley_filter;
    }
}
