/*
 * Shows a list of comments in a RecyclerView. Each bind hands the holder the shared detail
 * activity and the reply-visibility flag, then binds the comment with its position and the total
 * count.
 */
package com.hf.csyxzs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.ui.activities.app.ActAppDetail;
import com.hf.csyxzs.ui.viewholders.CommonCommentViewHolder;

import java.util.List;

public class CommonCommentAdapter extends RecyclerView.Adapter<CommonCommentViewHolder> {

    private final List<Comment> list;

    public CommonCommentAdapter(List<Comment> list) {
        this.list = list;
    }

    /**
     * Both public fields are read on every bind, so set them before rows are bound; rows already
     * on screen keep the old values until they are rebound.
     */
    public ActAppDetail activity;
    public boolean showReplies = true;

    @Override
    public CommonCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonCommentViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(CommonCommentViewHolder holder, int position) {
        Comment c = list.get(position);
        holder.setActivity(activity);
        holder.showReplies(showReplies);
        holder.bind(c, position, list.size());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
