// Stand-in for FlycoTabLayout's CustomTabEntity: the title and icons of one tab of CommonTabLayout.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    /** Drawable resource shown above the title while the tab is selected, or 0 for none. */
    int getTabSelectedIcon();

    /** Drawable resource shown above the title while the tab is not selected, or 0 for none. */
    int getTabUnselectedIcon();
}
