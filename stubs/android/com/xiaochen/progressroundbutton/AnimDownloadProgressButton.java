// Stand-in for ProgressRoundButton's AnimDownloadProgressButton: a TextView drawn as a rounded button whose fill shows the download progress.
package com.xiaochen.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class AnimDownloadProgressButton extends TextView {

    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;
    public static final int INSTALLING = 2;

    private static final int FILL_COLOR = 0xFF3385FF;
    private static final int TRACK_COLOR = 0xFFD6E6FF;
    private static final int DOWNLOADING_TEXT_COLOR = 0xFF333333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int state = NORMAL;
    private float progress;
    /** Corner radius in pixels; negative means half the height. */
    private float buttonRadius = -1;

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    /** NORMAL and INSTALLING draw the button filled; DOWNLOADING fills it up to the progress. */
    public void setState(int state) {
        this.state = state;
        setTextColor(state == DOWNLOADING ? DOWNLOADING_TEXT_COLOR : Color.WHITE);
        invalidate();
    }

    /** Shows text followed by the percentage, and fills that share of the button (0 to 100). */
    public void setProgressText(String text, float progress) {
        this.progress = progress;
        setText(text + (int) progress + "%");
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    public void setButtonRadius(float radius) {
        buttonRadius = radius;
        invalidate();
    }

    /** The size is in pixels. */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = buttonRadius < 0 ? getHeight() / 2f : buttonRadius;
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setColor(state == DOWNLOADING ? TRACK_COLOR : FILL_COLOR);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        if (state == DOWNLOADING) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            paint.setColor(FILL_COLOR);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
