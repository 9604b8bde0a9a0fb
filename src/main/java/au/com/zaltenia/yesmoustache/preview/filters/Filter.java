/*
 * Contract for a preview filter page: the layout resource the adapter inflates.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import android.support.annotation.LayoutRes;

public interface Filter {
    @LayoutRes
    int layout();
}
