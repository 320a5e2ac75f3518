/*
 * Lets the user write and rate a comment on the object named by commentType and commentObjectId,
 * then posts it. post validates the text and builds a Comment, createCommentAsync sends it in the
 * background, and showCreateCommentResult closes the progress dialog on the UI thread and finishes
 * the screen on success.
 */
package com.hf.csyxzs;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.utils.BitmapUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.act_app_comment_create)
public class PostCommentActivity extends BaseActivity {

    /**
     * Shown in the title bar when the starting intent supplies no title.
     */
    @Extra
    String title = "撰写评论";
    @Extra
    int commentType;
    @Extra
    int commentObjectId;

    @ViewById(R.id.text_nav_title)
    TextView titleView;

    @ViewById(R.id.editor_comment)
    EditText editComment;

    @ViewById(R.id.rating_bar)
    RatingBar ratingBar;

    private ApiService api;

    private Comment comment;
    private ProgressDialog progressDialog;

    @AfterViews
    void init() {
        setFinishAnimation(R.anim.none, R.anim.slide_out_from_bottom);
        api = ApiClient.getInstance().getService();
        titleView.setText(title);
        // Sizes the rating bar to the height of the star drawable.
        ratingBar.getLayoutParams().height = BitmapUtils.getDrawableWH(this, R.drawable.ic_pl_xinxin)[1];
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在发表评论中，请稍等...");
    }

    @Click(R.id.button_ok)
    void post() {
        String content = editComment.getText().toString();
        // Whitespace-only text is rejected, but the 250-character limit counts the untrimmed text,
        // so surrounding spaces count toward it.
        if (content.trim().length() == 0) {
            toastHelper.show("请输入评论内容");
        } else if (content.length() > 250) {
            toastHelper.show("评论内容250个字以内");
        } else {
            // Expects DataProvider to hold a user, whose id and nick are copied into the comment.
            User user = DataProvider.getInstance().getUser();
            comment = new Comment();
            comment.setContent(content);
            comment.setContentType(commentType);
            comment.setContentId(commentObjectId);
            comment.setUserId(user.getId());
            comment.setNick(user.getNick());
            // The float rating is truncated, so 3.5 stars is sent as 3.
            comment.setRate((int)ratingBar.getRating());
            progressDialog.show();
            createCommentAsync(comment);
        }

    }

    @Background
    void createCommentAsync(Comment comment) {
        try {
            ApiPostResponse<Integer> response = api.createComment(comment);
            showCreateCommentResult(response, null);
        } catch (RetrofitError e) {
            showCreateCommentResult(null, e);
        }
    }

    @UiThread
    void showCreateCommentResult(ApiPostResponse<Integer> response, RetrofitError e) {
        progressDialog.dismiss();
        if (e == null) {
            // On code 1 the returned id is stored on the kept comment before the screen closes;
            // any other code shows the server's error text.
            if (response.getCode() == 1) {
                comment.setId(response.getResult().intValue());
                toastHelper.show("发表成功!");
                finish();
            } else {
                toastHelper.show("发表失败，" + response.getError());
            }
        } else {
            // A failed request, as opposed to a rejection, shows the general network error toast.
            toastNetworkError();
        }
    }

    @Click(R.id.text_nav_left)
    void back() {
        finish();
    }


}
