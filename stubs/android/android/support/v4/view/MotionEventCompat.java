// Stand-in for the support library's MotionEventCompat, as far as the viewpagerindicator AAR calls it: MotionEvent's own pointer methods.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    public static int getActionIndex(MotionEvent event) {
        return event.getActionIndex();
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }
}
