/*
 * Shows the gift passed in as the `gift` extra, lets the user share the app and claim the gift.
 * The claim path goes from `receive` to `api.receiveGift` under a progress HUD. On success,
 * `showSuccess` opens a bottom sheet with the redemption code, which can be copied or shared.
 * `socialProvider` is created lazily and is shared by the toolbar share button and the sheet's
 * share button.
 */
package com.hf.csyxzs.ui.activities.gift;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.bean.AppGift;
import com.hf.csyxzs.bean.AppGiftRecord;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.provider.SocialProvider;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.ui.widgets.SheetFragment;
import com.hf.csyxzs.utils.StringUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.act_gift_detail)
public class ActGiftDetail extends BaseActivity {

  @ViewById(R.id.btn_receive) Button btnReceive;
  /**
   * Must be non-null: `initViews` reads `gift.app` and the text fields without a null check. Only
   * `expire` is guarded.
   */
  @Extra AppGift gift;

  @AfterViews void initViews() {
    DisplayImageHelper.displayImage(gift.app.getPicUrl(), iv, DisplayImageHelper.appList());
    tvTitle.setText(gift.title);
    tvDetail.setText(gift.detail);
    tvUsage.setText(gift.usage);
    tvRest.setText("剩余数量：" + gift.rest);
    // A missing expiry date leaves `tvExpire` with whatever text the layout gives it.
    if (gift.expire != null) tvExpire.setText(new SimpleDateFormat("yyyy-MM-dd").format(gift.expire));
  }

  @Click(R.id.btn_back) void back() {
    finish();
  }

  private SocialProvider socialProvider;

  @Click(R.id.btn_share) void share() {
    // Created on the first share and reused afterwards, including when the success sheet calls
    // `share()`.
    if (socialProvider == null) socialProvider = new SocialProvider(this);
    socialProvider.shareApp();
  }

  @Click(R.id.btn_receive) void receive() {
    // A logged-out user is sent to the login screen and no request is made. The user has to tap
    // again after logging in.
    if (!isLogin()) {
      ActLogin_.intent(context).start();
      return;
    }
    KProgressHUD hud = KProgressHUD.create(context).setLabel("领取中").show();
    api.receiveGift(gift.id, new Callback<ApiPostResponse<AppGiftRecord>>() {
      @Override public void success(ApiPostResponse<AppGiftRecord> result, Response response) {
        // The HUD is dismissed first in both callbacks, so it never outlives the request.
        hud.dismiss();
        if (result.isSuccess()) {
          toast("领取礼包成功。兑换码：" + result.getResult().code);
          showSuccess(result.getResult());
        } else {
          toast("领取礼包失败：" + result.getError());
        }
      }

      @Override public void failure(RetrofitError retrofitError) {
        hud.dismiss();
        toastNetworkError();
      }
    });
  }

  @ViewById(R.id.iv) ImageView iv;
  @ViewById(R.id.tv_title) TextView tvTitle;
  @ViewById(R.id.tv_usage) TextView tvUsage;
  @ViewById(R.id.tv_detail) TextView tvDetail;
  @ViewById(R.id.tv_expire) TextView tvExpire;
  @ViewById(R.id.tv_rest) TextView tvRest;

  private void showSuccess(AppGiftRecord record) {
    View view = getLayoutInflater().inflate(R.layout.view_gift_receiver_success, null);
    SheetFragment sheetFragment = new SheetFragment(view);
    Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
    Button btnShare = (Button) view.findViewById(R.id.btn_share);
    TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
    btnShare.setOnClickListener(v -> {
      // The sheet is closed before sharing, so the share UI is not stacked under it.
      sheetFragment.dismiss();
      share();
    });
    tvCode.setText("兑换码：" + record.code + "（复制）");
    // Tapping copies only the bare code, without the "兑换码：" prefix or the "（复制）" suffix shown in
    // the text.
    tvCode.setOnClickListener(v -> {
      StringUtils.copyToClipboard(context, record.code);
      toast("兑换码已复制!");
    });
    btnCancel.setOnClickListener(v -> sheetFragment.dismiss());
    sheetFragment.show(getSupportFragmentManager(), "");
  }
}
