// Stand-in for the design library's CollapsingToolbarLayout: a FrameLayout that never collapses and draws no title; its content scrim is drawn over the children while scrims are shown.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {

    private Drawable contentScrim;
    private boolean scrimsShown;

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentScrim(Drawable drawable) {
        contentScrim = drawable;
        invalidate();
    }

    public void setContentScrimResource(int resId) {
        setContentScrim(getContext().getDrawable(resId));
    }

    /**
     * This takes effect at once. The library's layout animates the scrim once laid out.
     */
    public void setScrimsShown(boolean shown) {
        scrimsShown = shown;
        invalidate();
    }

    /** The layout takes no window insets, so there is no status-bar area to colour. */
    public void setStatusBarScrimColor(int color) {
    }

    /** No title is drawn, enabled or not. */
    public void setTitleEnabled(boolean enabled) {
    }

    /** No title is drawn, so its gravity has nothing to place. */
    public void setExpandedTitleGravity(int gravity) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrimsShown && contentScrim != null) {
            contentScrim.setBounds(0, 0, getWidth(), getHeight());
            contentScrim.draw(canvas);
        }
    }
}
