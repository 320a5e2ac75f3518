// Stand-in for XRecyclerView's load-more footer (project fork): loading, no more, or an error to tap; hidden otherwise.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingMoreFooter extends LinearLayout {

    static final int STATE_NORMAL = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_NO_MORE = 2;
    static final int STATE_ERROR = 3;

    private final ProgressBar progress;
    private final TextView text;
    private String noMoreText = "没有更多了";
    private String errorText = "加载失败，点击重试";
    int state;

    LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress);
        text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        addView(text);
        setState(STATE_NORMAL);
    }

    public void noMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
        setState(state);
    }

    public void errorText(String errorText) {
        this.errorText = errorText;
        setState(state);
    }

    void setState(int state) {
        this.state = state;
        setVisibility(state == STATE_NORMAL ? GONE : VISIBLE);
        progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        text.setText(state == STATE_NO_MORE ? noMoreText : state == STATE_ERROR ? errorText : "正在加载...");
    }
}
