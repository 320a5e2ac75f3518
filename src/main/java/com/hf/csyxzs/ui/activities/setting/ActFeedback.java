/*
 * Collects a feedback message and shows a group number that the user can tap to copy. On the send
 * button, the text's length is checked and then sent with the current user id while a blocking
 * progress dialog is shown. On success the screen closes itself shortly afterwards. The request's
 * subscription is kept so onDestroy can cancel a call still in flight.
 */
package com.hf.csyxzs.ui.activities.setting;

import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.ui.MyButton;
import com.hf.csyxzs.utils.StringUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_feedback)
public class ActFeedback extends BaseActivity {
    @ViewById(R.id.tv_qq_group_title)
    TextView tvQqGroupTitle;
    @ViewById(R.id.tv_qq_group)
    TextView tvQqGroup;
    @ViewById(R.id.edit_content)
    EditText editContent;
    @ViewById(R.id.btn_nav_post)
    MyButton btnNavPost;

    private Handler handler = new Handler();
    private Subscription subscription;

    @AfterViews
    void init() {
        tvQqGroupTitle.setText(String.format("建议直接加%s交流群，我们将第一时间处理", getResources().getString(R.string.app_name)));
        tvQqGroup.setText(String.format("QQ群号：%s（点击复制群号）", "123456789"));
        // The copied text matches the number shown on the line above, so both strings must be
        // changed together.
        tvQqGroup.setOnClickListener(v -> {
            StringUtils.copyToClipboard(context, "123456789");
            toast("QQ群号已复制！");
        });
    }

    @Click(R.id.btn_nav_post)
    void post() {
        String content = editContent.getText().toString();
        // Both bounds are inclusive and count UTF-16 chars: 15 and 300 characters pass, while 14
        // or 301 are rejected before any request is made.
        if (content.length() > 300 || content.length() < 15) {
            toast("留言内容字符请保持在15~300个字符以内！");
            return;
        }

        // Being non-cancellable, the dialog can only be closed by one of the two callbacks below,
        // so each path must dismiss it.
        KProgressHUD hud = KProgressHUD.create(context).setLabel("提交中，请稍等...").setCancellable(false);
        hud.show();
        // Results are moved to the main thread because the callbacks touch views and show toasts.
        subscription = api.feedback(content, DataProvider.getInstance().getUserId()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            hud.dismiss();
            toast("提交成功，感谢您的意见！");
            // The 1.2 second delay leaves the success toast visible before the activity finishes.
            handler.postDelayed(() -> finish(), 1200);
        }, error -> {
            hud.dismiss();
            toastNetworkError();
        });
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The subscription stays null when the user never passed validation, so it is checked
        // first.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
