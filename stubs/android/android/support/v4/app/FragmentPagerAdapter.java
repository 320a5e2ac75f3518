// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment added into the ViewPager (by its id), detached when it leaves the kept range, and told by setUserVisibleHint whether it is the page shown.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private android.app.FragmentTransaction transaction;
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        // The tag ties a page to its fragment, so a detached page comes back as the same fragment.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = Fragment.of(fragmentManager.platform.findFragmentByTag(tag));
        if (fragment != null) {
            transaction.attach(fragment.host());
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment.host(), tag);
        }
        if (fragment != primary) {
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        transaction.detach(((Fragment) object).host());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            // Menu visibility is never set here, unlike the library, which calls setMenuVisibility
            // too.
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            android.app.FragmentTransaction pending = transaction;
            transaction = null;
            pending.commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).host().getView() == view;
    }
}
