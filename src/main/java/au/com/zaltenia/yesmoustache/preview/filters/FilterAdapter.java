/*
 * Pages the preview screen through a fixed list of filters, one inflated layout per position in
 * FILTERS order. instantiateItem inflates the filter's layout, tags it, adds it to the pager's
 * container and returns the view itself. isViewFromObject and destroyItem both rely on that
 * returned object being the page view.
 */
package au.com.zaltenia.yesmoustache.preview.filters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * a simple page adapter to display the available filters on the preview screen
 */
public class FilterAdapter extends PagerAdapter {

    /**
     * Array order is page order, so position 0 is EmptyFilter and position 6 is LollipopFilter.
     */
    public static final Filter[] FILTERS = new Filter[]{
            new EmptyFilter(),
            new StarFilter(),
            new UnicornFilter(),
            new YesbowFilter(),
            new VoteYesFilter(),
            new ValleyFilter(),
            new LollipopFilter(),
    };


    @Override
    public int getCount() {
        return FILTERS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int layout = FILTERS[position].layout();
        // attachToRoot is false because the view is added to the container explicitly below.
        View view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
        // The tag is the filter's simple class name, e.g. "StarFilter" at position 1.
        view.setTag(FILTERS[position].getClass().getSimpleName());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returned the View as the key.
        container.removeView((View) object);
    }
}
