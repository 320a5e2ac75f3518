/*
 * Builds a background that changes with the button's state, from XML attributes. The view's
 * existing background is the normal image, and optional pressed, disabled and selected drawables
 * are combined with it into a StateListDrawable that replaces it. Unless the replace flag is set,
 * the pressed and selected images sit under the normal background in a LayerDrawable instead of
 * replacing it. All three constructors go through init, which does nothing when there are no
 * attributes or no background.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.hf.csyxzs.R;

public class MyButton extends Button {

    /**
     * The normal drawable comes from the background the super constructor applied; the other three
     * are read from the styleable and stay null when not set.
     */
    private Drawable normalDrawable, pressDrawable, disableDrawable, selectDrawable;

    /**
     * Framework state attribute ids used to build state specs; a negated id in a spec means "not
     * in this state".
     */
    private static final int pressed = android.R.attr.state_pressed;

    private static final int window_focused = android.R.attr.state_window_focused;

    private static final int selected = android.R.attr.state_selected;

    private static final int focused = android.R.attr.state_focused;

    private static final int enabled = android.R.attr.state_enabled;

    /**
     * When true, the pressed and selected drawables are used on their own instead of being layered
     * under the normal background; defaults to false.
     */
    private boolean isReplace;

    public MyButton(Context context) {

        super(context);

        // With null attributes init skips everything, so a button built in code keeps its plain
        // background.
        init(context, null);

    }

    public MyButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);

    }

    public MyButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context, attrs);

    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {

            // All values are read before recycle, because the TypedArray must not be used after it
            // is recycled.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyButton);

            normalDrawable = getBackground();

            pressDrawable = typedArray.getDrawable(R.styleable.MyButton_mb1Pressed);

            disableDrawable = typedArray.getDrawable(R.styleable.MyButton_mb2Disabled);

            selectDrawable = typedArray.getDrawable(R.styleable.MyButton_mb3Selected);

            isReplace = typedArray.getBoolean(R.styleable.MyButton_mb4Replace, false);

            typedArray.recycle();

            // Without a normal background no state list is built, so the pressed, disabled and
            // selected attributes have no effect.
            if (normalDrawable != null) {

                StateListDrawable stateListDrawable = new StateListDrawable();

                // {-enabled} matches any disabled state, and StateListDrawable uses the first
                // matching entry, so adding this first makes disabled win over selected and
                // pressed.
                if (disableDrawable != null) {

                    stateListDrawable.addState(new int[]{-enabled}, disableDrawable);

                }

                if (selectDrawable != null) {
                    if (!isReplace) {
                        // LayerDrawable draws in array order, so the selected image is the bottom
                        // layer and the normal background is painted over it.
                        Drawable layer[] = new Drawable[2];
                        layer[0] = selectDrawable;
                        layer[1] = normalDrawable;
                        LayerDrawable ds = new LayerDrawable(layer);
                        stateListDrawable.addState(new int[]{selected,enabled}, ds);
                    } else {
                        stateListDrawable.addState(new int[]{selected, enabled}, selectDrawable);
                    }
                }

                // Added after the selected entry, so a button that is both selected and pressed
                // shows the selected drawable.
                if (pressDrawable != null) {
                    if(!isReplace){
                        Drawable layer[] = new Drawable[2];
                        layer[0] = pressDrawable;
                        layer[1] = normalDrawable;
                        LayerDrawable ds = new LayerDrawable(layer);
                        stateListDrawable.addState(new int[]{pressed,enabled}, ds);
                    }else {
                        stateListDrawable.addState(new int[]{pressed,enabled},pressDrawable);
                    }
                }

                // An empty state spec matches every state, so it must be the last entry to act
                // only as the fallback.
                stateListDrawable.addState(new int[]{}, normalDrawable);

                setBackgroundDrawable(stateListDrawable);

            }

        }

    }

}
