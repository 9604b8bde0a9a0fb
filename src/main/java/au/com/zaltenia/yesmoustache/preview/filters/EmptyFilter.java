/*
 * Supplies the empty_filter layout as the first page of FilterAdapter.FILTERS.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import au.com.zaltenia.yesmoustache.R;

public class EmptyFilter implements Filter {
    @Override
    public int layout() {
        return R.layout.empty_filter;
    }
}
