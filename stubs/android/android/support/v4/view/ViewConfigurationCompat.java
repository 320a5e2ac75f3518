// Stand-in for the support library's ViewConfigurationCompat, as far as the viewpagerindicator AAR calls it.
package android.support.v4.view;

import android.view.ViewConfiguration;

public class ViewConfigurationCompat {

    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}
