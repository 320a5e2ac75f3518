/*
 * Shows each comment as a CommentListItem row. getView rebinds a recycled row instead of building
 * a new one, passing both the comment and its position.
 */
package com.hf.csyxzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.viewholder.CommentListItem;
import com.hf.csyxzs.viewholder.CommentListItem_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Rows of comments: nick, stars, time and text.
 */
@EBean
public class CommentAdapter extends BaseAdapter {
    /**
     * Assigned by the generated CommentAdapter_ on creation, before any row is built.
     */
    @RootContext
    Context context;

    private List<Comment> comments;

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // Zero rows while comments is null.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Comment getItem(int i) {
        // Positions must stay below getCount; a null list leaves no valid position.
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The cast relies on every recycled view being a CommentListItem, which holds because this
        // adapter returns no other view type.
        CommentListItem holder = view == null ? CommentListItem_.build(context) : (CommentListItem) view;
        holder.bind(comments.get(i), i);
        return holder;
    }
}
