// Stand-in for the support library's PagerAdapter: supplies a ViewPager's pages, each kept as an object the adapter made for its position.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /** Makes the page for a position, adds its view to the container, and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes a page that instantiateItem made. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Told which page is now the one shown. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Called after a round of instantiateItem/destroyItem/setPrimaryItem calls. */
    public void finishUpdate(ViewGroup container) {
    }

    /** The page's width as a fraction of the pager's width. */
    public float getPageWidth(int position) {
        return 1f;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
