/*
 * Row view for one comment in a list: bind copies the comment's content, nick and rating into the
 * inflated views, and shows its creation date as a Chinese relative time using a PrettyTime
 * instance held by the row.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.Comment;

import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.ocpsoft.prettytime.PrettyTime;

@EViewGroup(R.layout.holder_comment_list_item)
public class CommentListItem extends LinearLayout {
    @ViewById(R.id.list_nick)
    TextView nickView;
    @ViewById(R.id.list_content)
    TextView contentView;
    @ViewById(R.id.list_rating)
    RatingBar ratingBar;
    @ViewById(R.id.list_time)
    TextView timeView;

    /**
     * Each row keeps its own formatter, so the relative text is measured against the moment bind
     * runs and is not updated afterwards.
     */
    private PrettyTime prettyTime = new PrettyTime(Locale.CHINESE);

    public CommentListItem(Context context) {
        super(context);
    }

    public void bind(Comment comment, int pos) {
        contentView.setText(comment.getContent());
        nickView.setText(comment.getNick());
        ratingBar.setRating(comment.getRate());
        // The relative time is written only when a creation date is present; else it is cleared.
        if (comment.getCreated() != null) {
            timeView.setText(prettyTime.format(comment.getCreated()));
        } else {
            timeView.setText("");
        }
    }
}
