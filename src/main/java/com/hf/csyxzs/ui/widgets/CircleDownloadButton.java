/*
 * Draws a fixed-size round status button: setState picks the fill colour, and in state 4 a ring
 * with a progress arc is drawn over it. setProgress sets how far the arc reaches, and both setters
 * call invalidate so that the next onDraw picks up the change.
 */
package com.hf.csyxzs.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.hf.csyxzs.common.ApkDownloadStatus;
import com.hf.csyxzs.utils.DisplayUtils;

import org.wlf.filedownloader.base.Status;

/**
 * A round button whose colour tells the download status; while downloading (4) an arc shows the
 * progress. Status: 0 download, 1 waiting, 2/3 connecting, 4 downloading, 5 install, 6 continue,
 * 7 failed, 8 retry, 9 retrying, 10 upgrade, 21 open.
 */
public class CircleDownloadButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    /**
     * 32dp in pixels, used as both width and height.
     */
    private final int size;
    private int state;
    private float progress;

    public CircleDownloadButton(Context context) {
        super(context);
        size = DisplayUtils.dip2px(context, 32);
        paint.setStrokeWidth(DisplayUtils.dip2px(context, 3));
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(long current, long total) {
        // A total of zero or less gives 0, so there is no division by zero; 30 of 120 gives 0.25,
        // which is a 90-degree sweep.
        progress = total > 0 ? (float) current / total : 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always a size-by-size square.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = size / 2f;
        float stroke = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color());
        // The fill is inset by a full stroke width, which leaves an outer band for the ring.
        canvas.drawCircle(half, half, half - stroke, paint);
        if (state == 4) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFBBDEFB);
            // A stroke is centred on its path, so a radius of half - stroke/2 puts the ring's
            // outer edge on the view's edge; the arc rectangle is inset the same way.
            canvas.drawCircle(half, half, half - stroke / 2, paint);
            paint.setColor(0xFF0D47A1);
            arc.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
            // -90 degrees starts the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(arc, -90, 360 * progress, false, paint);
        }
    }

    private int color() {
        switch (state) {
            case Status.DOWNLOAD_STATUS_COMPLETED:
                return 0xFF43A047;
            case ApkDownloadStatus.WAIT_OPEN:
                return 0xFFFB8C00;
            case Status.DOWNLOAD_STATUS_ERROR:
            case 8:
            case 9:
                return 0xFFE53935;
            case Status.DOWNLOAD_STATUS_WAITING:
            case Status.DOWNLOAD_STATUS_PREPARING:
            case Status.DOWNLOAD_STATUS_PREPARED:
            case Status.DOWNLOAD_STATUS_PAUSED:
                return 0xFF90A4AE;
            // Any state not matched above, including state 4, gets this colour.
            default:
                return 0xFF1E88E5;
        }
    }
}
