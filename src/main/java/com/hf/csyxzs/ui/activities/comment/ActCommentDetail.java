/*
 * Shows one comment as a list header with its replies below in a paged list, and lets the user
 * post a reply to the comment or to one of its replies. init seeds replyList from the comment's
 * own replies, then getDatas asks the server for the replies after the newest one it has already
 * loaded. send and getDatas both write to replyList, which Adapter renders. A reply posted here is
 * flagged isClientAdd, appended and broadcast over EventBus, and a later page that carries the
 * same id replaces it.
 */
package com.hf.csyxzs.ui.activities.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.bean.CommentReply;
import com.hf.csyxzs.event.CreateCommentReplyEvent;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.ui.viewholders.CommonCommentViewHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_comment_detail)
public class ActCommentDetail extends BaseActivity {
    /**
     * init reads this without a null check, so the activity must be started with a comment.
     */
    @Extra
    Comment comment;
    @ViewById(R.id.lv)XRecyclerView lv;
    private CommonCommentViewHolder header;
    /**
     * Never changed here; later pages are chosen through start_id in getDatas instead.
     */
    private int page = 1;
    private int pageSize = 10;
    private Adapter adapter;
    private List<CommentReply> replyList = new ArrayList<>();
    /**
     * Recomputed from replyList at the start of every getDatas call.
     */
    private int startId;
    @ViewById(R.id.ll_keyboard) ViewGroup llKeyboard;
    @ViewById(R.id.edit_text)
    EditText editText;
    @ViewById(R.id.emotion_button)
    ImageView emotionButton;
    @ViewById(R.id.emotion_layout)
    RelativeLayout emotionLayout;
    private InputMethodManager im;
    /**
     * Shared by all instances and used only in onBindViewHolder.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Target of the next send; null means the reply goes to the comment itself.
     */
    private CommentReply reply;
    @AfterViews
    void init(){
        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        header = CommonCommentViewHolder.create(context,null);
        // Replies are shown as list rows here, so the header hides its own reply preview.
        header.showReplies(false);
        header.bind(comment,0,0);
        // Tapping the comment aims the input at the comment itself.
        header.itemView.setOnClickListener(v-> showKeyboard(null));
        adapter = new Adapter();
        // replies added locally are skipped; they come back from the server
        for(CommentReply cr : comment.getReplyList()){
            if(!cr.isClientAdd){
                replyList.add(cr);
            }

        }
        startId = 0;
        header.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lv.addHeaderView(header.itemView);
        lv.setLayoutManager(new LinearLayoutManager(context));
        lv.setAdapter(adapter);
        lv.getFooter().errorText("获取回复失败，点击重试！");
        lv.getFooter().noMoreText("没有更多回复！");
        // onRefresh does nothing because pull-to-refresh is turned off below; both load-more and
        // retrying after an error go through getDatas.
        lv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getDatas();
            }

            @Override
            public void onFooterErrorReloading() {
                getDatas();
            }
        });
        lv.setPullRefreshEnabled(false);
        RecyclerView.ItemDecoration itemDecoration = ItemDecorations.vertical(this)
                .type(0,R.drawable.shape_list_divider)
                .type(-4, R.drawable.shape_list_divider_5dp)
                .type(-5, R.drawable.shape_list_divider_5dp)
                .create();
        lv.addItemDecoration(itemDecoration);
        // Returning false hides the keyboard on any touch but still lets the list scroll.
        lv.setOnTouchListener((v, event) -> {
            closeKeyboard();
            return false;
        });
        getDatas();

    }

    private void closeKeyboard() {
        editText.clearFocus();
        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Shows the input bar and remembers which reply it answers; the hint falls back to "网友" when
     * the reply has no user.
     */
    private void showKeyboard(CommentReply reply) {
        this.reply = reply;
        llKeyboard.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        if (reply != null) {
            editText.setHint("回复：" + (reply.getUser() != null ? reply.getUser().getNick() : "网友"));
        } else {
            editText.setHint("我也说一句...");
        }
        editText.requestFocus();
        im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
    @Click(R.id.send)
    void send(){
        // A user who is not logged in is sent to the login screen, and the typed text stays in
        // place.
        if(!isLogin()){
            ActLogin_.intent(context).start();
            toast("您尚未登录，请先登录！");
            return;
        }
        // Whitespace-only input is ignored without any message.
        if(comment == null || TextUtils.isEmpty(editText.getText().toString().trim())){
            return;
        }

        String commentMessage = editText.getText().toString().trim();
        closeKeyboard();
        Map<String, String> params = new HashMap<>();

        if(!TextUtils.isEmpty(android.os.Build.MODEL)){
            params.put("phone_model", android.os.Build.MODEL);
        }
        // reply_user_id is sent only when answering a specific reply; otherwise the reply goes to
        // the comment.
        if(reply != null){
            params.put("reply_user_id", reply.getUserId() + "");
        }
        int commentId = comment.getId();
        params.put("comment_id", commentId + "");
        // Results are delivered on the main thread because the handlers touch views and the
        // adapter.
        api.createCommentReply(commentId, commentMessage, params).observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {
            if(ar.isSuccess()){
                toast("回复成功！");

                // On success the target goes back to the comment and the input is cleared; on
                // failure the text is kept so the user can retry.
                reply = null;
                editText.setText("");
                editText.setHint("我也说一句...");
                // The flag lets getDatas leave this reply out when it works out start_id and swap
                // it for the server copy.
                ar.getResult().isClientAdd = true;
                replyList.add(ar.getResult());
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new CreateCommentReplyEvent(ar.getResult()));
            } else {
                toast("回复失败：" + ar.getError());
            }
        }, throwable -> {
            toast("回复失败，请重试！");
        });
    }
    private void getDatas(){
        Map<String, String> params = new HashMap<>();
        // continue after the newest reply loaded from the server; one sent from here is skipped,
        // as the replies before it may not be loaded yet
        startId = 0;
        // Example: server replies with ids 5 and 7 plus a reply sent from here with id 9 give
        // startId 7, so replies after 7 are requested.
        for(CommentReply reply: replyList){
            if(!reply.isClientAdd && startId < reply.getId()){
                startId = reply.getId();
            }
        }
        // If no server reply has been loaded yet, start_id is left out.
        if(startId > 0) {
            params.put("start_id", startId + "");
        }
        api.getCommentReplies(comment.getId(), page, pageSize, params).observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {
            lv.setLoadingMoreEnabled(true);
            // a reply sent from here gives way to its server copy
            for(CommentReply cr : ar.getResults()){
                // Each returned reply removes any reply sent from here that has the same id, so
                // the reply shows only once after addAll.
                for(Iterator<CommentReply> it = replyList.iterator(); it.hasNext(); ){
                    CommentReply r = it.next();
                    if(r.isClientAdd && r.getId() == cr.getId()) it.remove();
                }
            }
            replyList.addAll(ar.getResults());
            // With no replies at all, the load-more footer is turned off instead of showing "no
            // more".
            if(replyList.size() == 0) {
                lv.setLoadingMoreEnabled(false);
            } else {
                if (ar.isEnd()) {
                    lv.noMoreLoading();
                } else {
                    lv.loadMoreReset();
                }
            }

            adapter.notifyDataSetChanged();
        }, throwable -> {
            // Shows the error footer; tapping it calls onFooterErrorReloading, which runs getDatas
            // again.
            lv.setLoadingMoreEnabled(true);
            lv.loadMoreError();
        });
    }
    @Click(R.id.ll_back)
    void back(){
        finish();
    }

    /**
     * Binds replyList one row per reply; the header row is added to the list separately.
     */
    private class Adapter extends RecyclerView.Adapter<Holder>{
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.holder_comment_reply_detail,parent,false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Positions index replyList directly.
            CommentReply commentReply = replyList.get(position);
            if(commentReply.getUser() != null){
                DisplayImageHelper.displayImage(commentReply.getUser().getAvatarThumbUrl(),holder.iv,DisplayImageHelper.avatarList());
                holder.nick.setText(commentReply.getUser().getNick());
            } else {
                holder.iv.setImageResource(R.drawable.load_me_head);
                holder.nick.setText("网友");
            }
            // The comment itself is the first floor, so the reply at position n is floor n + 2,
            // for example position 0 gives "2楼".
            String floor = position + 2 + "楼";
            String created = "";
            String phoneModel = "";
            if(commentReply.getCreated() != null){
                created = dateFormat.format(commentReply.getCreated());
            }
            if(commentReply.getPhoneModel() != null){
                phoneModel = commentReply.getPhoneModel();
            }
            // Missing time or phone model becomes an empty string, which leaves extra spaces in
            // the line.
            holder.desc.setText(String.format("%s %s %s", floor, created, phoneModel));
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // For a reply to a reply, the text becomes " 回复<nick>：<content>" with only the nick
            // colored.
            if(commentReply.getReplyUser() != null){
                String nick = commentReply.getReplyUser().getNick();
                ssb.append(" 回复" + nick);
                // " 回复" is a space and two characters, so the nick starts at index 3; a nick of
                // "abc" is colored over indices 3 to 6.
                int start = 3;
                int end = start + nick.length();
                // INCLUSIVE_EXCLUSIVE keeps the "：" appended next from taking on the color.
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append("：");
            }
            ssb.append(commentReply.getContent());

            holder.content.setText(ssb);
            // Tapping a row aims the input at that reply.
            holder.itemView.setOnClickListener(v->showKeyboard(commentReply));
        }

        @Override
        public int getItemCount() {
            return replyList.size();
        }
    }
    /**
     * Looks up the row's views once and keeps them for reuse when binding.
     */
    private class Holder extends RecyclerView.ViewHolder{
        ImageView iv;
        TextView nick;
        TextView content;
        TextView desc;
        public Holder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            nick = (TextView) itemView.findViewById(R.id.tv_nick);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
