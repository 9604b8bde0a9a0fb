/*
 * Supplies the vote_yes_filter layout, the page at index 4 in FILTERS.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import au.com.zaltenia.yesmoustache.R;

public class VoteYesFilter implements Filter {
    @Override
    public int layout() {
        return R.layout.vote_yes_filter;
    }
}
