/*
 * Shows the signed-in user's profile and lets the user edit the avatar, nickname, gender and
 * signature, or log out. On start it fetches the user from the server, keeps the result in the
 * user field and fills the labels. Each successful edit follows the same steps: update the shared
 * user object, refresh the label, save the user through DataProvider.login, and post a
 * UserInfoChangeEvent. A new avatar takes two activity results in order: an image picker, then
 * ClipPictureActivity, then the upload. The user field stays null until the first fetch succeeds,
 * and the edit handlers do nothing while it is null.
 */
package com.hf.csyxzs.ui.activities.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.api.DetailResponse;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.event.UserInfoChangeEvent;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.common.ClipPictureActivity;
import com.hf.csyxzs.ui.widgets.RoundedImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_account_profile)
public class ActProfile extends BaseActivity {

    /**
     * These view fields are only set once injection is done, so code should use them only from
     * init onwards.
     */
    @ViewById(R.id.btn_nav_back)
    TextView btnNavBack;
    @ViewById(R.id.iv)
    RoundedImageView iv;
    @ViewById(R.id.tv_nick)
    TextView tvNick;
    @ViewById(R.id.tv_phone)
    TextView tvPhone;
    @ViewById(R.id.tv_gender)
    TextView tvGender;
    @ViewById(R.id.tv_sign)
    TextView tvSign;

    /**
     * The one mutable copy of the profile that every handler reads and updates. It is written
     * again to DataProvider after each change so the stored copy stays in step.
     */
    private User user;
    /**
     * The two request codes let onActivityResult tell the picker's result from the crop screen's
     * result.
     */
    private static final int SELECT_IMAGE = 999;
    private static final int SELECT_CROP_IMAGE = 998;
    /**
     * Holds the index tapped in the gender dialog. -1 means nothing was tapped since the dialog
     * opened.
     */
    private int selectChoices = -1;

    @AfterViews
    void init() {
        // On failure only a toast is shown and user stays null, so every edit click is ignored
        // until the screen is opened again.
        api.relogin(new Callback<DetailResponse<User>>() {
            @Override
            public void success(DetailResponse<User> ar, Response response) {
                bindData(ar.data);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                toastNetworkError();
            }
        });
    }

    /**
     * Stores the fetched user, fills every label, loads the thumbnail avatar into the round image
     * view, and saves the user through DataProvider.
     */
    private void bindData(User data) {
        user = data;
        tvNick.setText(data.getNick());
        tvGender.setText(data.getGenderDesc());
        tvSign.setText(data.getSign());

        // A null or empty phone shows a placeholder text instead of the number.
        if(TextUtils.isEmpty(data.getPhone())){
            tvPhone.setText("未绑定手机");
        }else{
            tvPhone.setText(data.getPhone());
        }

        DisplayImageHelper.displayImage(data.getAvatarThumbUrl(), iv, DisplayImageHelper.profileAvatar());
        DataProvider.getInstance().login(data, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of the picker or the crop
        // screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE) {
                // The picker returns its paths under "select_result". Only the first path is used,
                // which matches the limit of one set in avatar().
                List<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && paths.size() > 0) {
                    // The crop screen gets the chosen path under "path", and its own result
                    // carries the cropped file path back under the same key.
                    Intent it = new Intent(this, ClipPictureActivity.class);
                    it.putExtra("path", paths.get(0));
                    startActivityForResult(it, SELECT_CROP_IMAGE);
                }
            } else if (requestCode == SELECT_CROP_IMAGE) {
                // The spinner is dismissed in both the success and the error callback, so it never
                // outlives the request.
                final KProgressHUD hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("上传头像中...").show();
                final String path = data.getStringExtra("path");
                // The cropped file is sent as an image/jpeg part. Callbacks are moved to the main
                // thread because they touch views and show toasts.
                api.uploadAvatar(new TypedFile("image/jpeg", new File(path)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ar) -> {
                            hud.dismiss();
                            if (ar.isSuccess()) {
                                // All four avatar fields are copied from the server result, so the
                                // stored user holds the new URLs for every size.
                                user.setAvatar(ar.getResult().getAvatar());
                                user.setAvatarLargeUrl(ar.getResult().getAvatarLargeUrl());
                                user.setAvatarOriginUrl(ar.getResult().getAvatarOriginUrl());
                                user.setAvatarThumbUrl(ar.getResult().getAvatarThumbUrl());
                                DataProvider.getInstance().login(user, false);
                                // Shows the local cropped file at once instead of loading it again
                                // from the new URL.
                                ImageLoader.getInstance().displayImage("file://" + path, iv, DisplayImageHelper.profileAvatar());
                                EventBus.getDefault().post(new UserInfoChangeEvent());
                            } else {
                                toast("上传头像失败：" + ar.getError());
                            }
                        }, (throwable) -> {
                            hud.dismiss();
                            toastNetworkError();
                        });
            }
        }
    }

    @Click(R.id.btn_logout)
    void logout() {
        // Confirming clears the session through DataProvider.logout and closes the screen. The
        // empty negative handler only lets the dialog close.
        new AlertDialog.Builder(this).setMessage("是否注销账号？")
                .setPositiveButton("注销", (dialog, which) -> {
                    DataProvider.getInstance().logout();
                    finish();
                })
                .setNegativeButton("放弃", (dialog, which) -> {
                })
                .create().show();
    }

    @Click(R.id.rl_avatar)
    void avatar() {
        if (user != null) {
            // Opens the picker with the camera allowed and at most one image. The result arrives
            // in onActivityResult under SELECT_IMAGE.
            Intent it = new Intent(context, MultiImageSelectorActivity.class);
            it.putExtra("show_camera", true);
            it.putExtra("max_select_count", 1);
            it.putExtra("select_count_mode", 0);
            startActivityForResult(it, SELECT_IMAGE);
        }
    }

    @Click(R.id.rl_gender)
    void gender() {
        if (user != null) {
            int choices = 0;
            // Gender values outside 0..2 are preselected as index 0. For example, gender 5
            // preselects index 0 and gender 2 preselects index 2, which lines up with the three
            // items in the dialog.
            if (user.getGender() < 0 || user.getGender() > 2) {
                choices = 0;
            } else {
                choices = user.getGender();
            }
            // The reset makes a confirm without any tap pass -1, which changeGender ignores. For
            // example, gender 1, open, press confirm: nothing is sent.
            selectChoices = -1;
            new AlertDialog.Builder(context).setTitle("修改性别")
                    .setSingleChoiceItems(new CharSequence[]{"保密", "男", "女"},
                            choices, (dialog, which) -> selectChoices = which)
                    .setNegativeButton("取消", (dialog, which) -> {
                    })
                    .setPositiveButton("确定", (dialog, which) -> changeGender(selectChoices))
                    .create().show();
        }
    }

    private void changeGender(int choice) {
        // a negative choice means nothing was picked in the dialog
        if (choice >= 0 && choice != user.getGender()) {
            KProgressHUD hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在修改性别...").show();
            // The choice is sent as a string, for example 2 becomes "2". The request is only made
            // when the choice differs from the stored gender.
            api.changeUserInfo("gender", "" + choice)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((ar) -> {
                        hud.dismiss();
                        if (ar.isSuccess()) {
                            user.setGender(choice);
                            // The label is read back from getGenderDesc after setGender, so it
                            // shows the text the User class derives for the new value.
                            tvGender.setText(user.getGenderDesc());
                            DataProvider.getInstance().login(user, false);
                            toast("修改性别成功！");
                            EventBus.getDefault().post(new UserInfoChangeEvent());
                        } else {
                            toast("修改性别失败：" + ar.getError());
                        }
                    }, (throwable) -> {
                        hud.dismiss();
                        toastNetworkError();
                    });
        }
    }

    @Click(R.id.rl_sign)
    void sign() {
        if (user != null) {
            // Reuses the nickname dialog layout for the signature, prefilled with the current one.
            // Its clear button empties the field.
            View view = getLayoutInflater().inflate(R.layout.view_change_nick, null);
            final EditText editNick = (EditText) view.findViewById(R.id.edit_nick);
            editNick.setText(user.getSign());
            editNick.setHint("请输入签名2-20个字符以内");
            view.findViewById(R.id.btn_clear).setOnClickListener((v) -> editNick.setText(""));
            new AlertDialog.Builder(this).setTitle("修改签名")
                    .setView(view)
                    .setNegativeButton("取消", (dialog, which) -> {
                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        final String input = editNick.getText().toString();
                        // Empty input and lengths outside 2..20 only show a toast. For example,
                        // "a" (1) and a 21-character text are rejected, and 2 or 20 characters
                        // pass. The positive button still closes the dialog, so rejected text must
                        // be typed again.
                        if (TextUtils.isEmpty(input)) {
                            toast("不能为空！");
                        } else if (input.length() < 2 || input.length() > 20) {
                            toast("签名请保持在2-20个字符以内");
                        } else {
                            KProgressHUD hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setLabel("正在修改...").show();
                            // Text that equals the current signature after trimming sends nothing.
                            // For example, with "hello" stored, "hello " sends nothing and the
                            // spinner closes at once.
                            if (editNick.getText().toString().trim().equals(user.getSign())) {
                                hud.dismiss();
                                return;
                            }
                            api.changeUserInfo("sign", editNick.getText().toString())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((ar) -> {
                                        hud.dismiss();
                                        if (ar.isSuccess()) {
                                            // On success the label and user take the input exactly
                                            // as typed.
                                            tvSign.setText(input);
                                            user.setSign(input);
                                            DataProvider.getInstance().login(user, false);
                                            toast("修改签名成功！");
                                            EventBus.getDefault().post(new UserInfoChangeEvent());
                                        } else {
                                            toast("修改签名失败：" + ar.getError());
                                        }
                                    }, (throwable) -> {
                                        hud.dismiss();
                                        toastNetworkError();
                                    });
                        }
                    }).create().show();
        }
    }

    @Click(R.id.rl_nick)
    void nick() {
        if (user != null) {
            View view = getLayoutInflater().inflate(R.layout.view_change_nick, null);
            // Same dialog flow as the signature, but for the nickname, with the same 2..20 length
            // rule and the same trimmed no-change check.
            final EditText editNick = (EditText) view.findViewById(R.id.edit_nick);
            editNick.setText(user.getNick());
            view.findViewById(R.id.btn_clear).setOnClickListener((v) -> editNick.setText(""));
            new AlertDialog.Builder(this).setTitle("修改昵称")
                    .setView(view)
                    .setNegativeButton("取消", (dialog, which) -> {
                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        final String input = editNick.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            toast("请输入昵称！");
                        } else if (input.length() < 2 || input.length() > 20) {
                            toast("昵称请保持在2-20个字符以内");
                        } else {
                            KProgressHUD hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setLabel("正在修改昵称...").show();
                            if (editNick.getText().toString().trim().equals(user.getNick())) {
                                hud.dismiss();
                                return;
                            }
                            // The nickname is sent as typed, and on success the same text goes
                            // into the label and user.
                            api.changeUserInfo("nick", editNick.getText().toString())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((ar) -> {
                                        hud.dismiss();
                                        if (ar.isSuccess()) {
                                            tvNick.setText(input);
                                            user.setNick(input);
                                            DataProvider.getInstance().login(user, false);
                                            toast("修改昵称成功！");
                                            EventBus.getDefault().post(new UserInfoChangeEvent());
                                        } else {
                                            toast("修改昵称失败：" + ar.getError());
                                        }
                                    }, (throwable) -> {
                                        hud.dismiss();
                                        toastNetworkError();
                                    });
                        }
                    }).create().show();
        }
    }

    @Click(R.id.rl_phone)
    void phone() {
        if (user == null) {
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        // Only closes this screen. The stored user is left as it is.
        finish();
    }

}
