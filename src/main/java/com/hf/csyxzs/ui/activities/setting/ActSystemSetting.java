/*
 * Shows the app's settings screen. Five switches mirror boolean user preferences, and each toggle
 * is written straight back. Turning the multi-task switch also rebuilds the file downloader with a
 * new parallel task count. The check-update row uses the app config cached in DataProvider,
 * fetching it first when absent. It then compares the server's version code with the installed one
 * and either offers an update sheet that starts UpdateService or reports the app is current.
 */
package com.hf.csyxzs.ui.activities.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.service.UpdateService;
import com.hf.csyxzs.ui.widgets.SheetFragment;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_system_setting)
public class ActSystemSetting extends BaseActivity {
    @Pref
    UserPrefs_ prefs;

    @ViewById(R.id.sb_auto_delete_file)
    SwitchButton sbAutoDeleteFile;
    @ViewById(R.id.sb_zero_update)
    SwitchButton sbZeroUpdate;
    @ViewById(R.id.sb_auto_tip_update)
    SwitchButton sbAutoTipUpdate;
    @ViewById(R.id.sb_multi_task)
    SwitchButton sbMultiTask;
    @ViewById(R.id.sb_img)
    SwitchButton sbImg;

    @ViewById(R.id.tv_current_version_name)
    TextView tvCurrentVersionName;

    @AfterViews
    void init() {
        // Switches are set before any listener is attached, so loading the saved values does not
        // fire the listeners and rewrite the preferences.
        sbAutoDeleteFile.setCheckedImmediately(prefs.autoRemoveFileWhenInstalled().get());
        sbZeroUpdate.setCheckedImmediately(prefs.isWifiDownloadSelfUpdatePackage().get());
        sbAutoTipUpdate.setCheckedImmediately(prefs.autoPopUpdateInfo().get());
        sbMultiTask.setCheckedImmediately(prefs.isDownloadTaskMulti().get());
        sbImg.setCheckedImmediately(prefs.isShowNetworkPicture().get());

        sbAutoDeleteFile.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.autoRemoveFileWhenInstalled().put(isChecked));
        sbZeroUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.isWifiDownloadSelfUpdatePackage().put(isChecked));
        sbAutoTipUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.autoPopUpdateInfo().put(isChecked));
        // The preference is stored first and the downloader is then reinitialised, so the change
        // takes effect without restarting the app.
        sbMultiTask.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.isDownloadTaskMulti().put(isChecked);

            // Rebuild the downloader with 3 parallel tasks when multi-task is on, otherwise 1
            FileDownloadConfiguration.Builder builder = MyApplication.getDownloadBuilder(getApplicationContext());
            builder.configDownloadTaskSize(isChecked ? 3 : 1);
            FileDownloader.reInit(builder.build());
        });
        sbImg.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.isShowNetworkPicture().put(isChecked));

        // If the package lookup fails, the error is only printed and the label keeps its layout
        // text.
        try {
            tvCurrentVersionName.setText("当前版本 " + getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.ll_check_update)
    void checkUpdate() {
        AppConfig config = DataProvider.getInstance().getConfig();
        // A cached config skips the network call; only the first check without a cached config
        // hits the server.
        if (config == null) {
            KProgressHUD hud = KProgressHUD.create(context);
            hud.show();
            api.getWelcomeData().observeOn(AndroidSchedulers.mainThread()).subscribe(ar -> {
                hud.dismiss();
                // A response without a config is treated as no update being available.
                if (ar.getConfig() == null) {
                    toast("已是最新版本");
                } else {
                    // The config is cached before checkUpdateTip runs, because that method reads
                    // it back from DataProvider rather than taking it as an argument.
                    DataProvider.getInstance().setConfig(ar.getConfig());
                    checkUpdateTip();
                }
            }, error -> {
                hud.dismiss();
                toastNetworkError();
            });
        } else {
            checkUpdateTip();
        }
    }

    /**
     * Expects DataProvider to hold a non-null config; both calls in checkUpdate only happen once
     * one is cached.
     */
    private void checkUpdateTip() {
        AppConfig config = DataProvider.getInstance().getConfig();
        int thisVersionCode = PackageInfoProvider.getInstance().get(getPackageName()).versionCode;

        // Only a strictly newer server code offers the update: installed 12 against server 13
        // shows the sheet, while 13 against 13 shows the up-to-date toast.
        if (thisVersionCode < config.getVersionCode()) {
            View sheetView = getLayoutInflater().inflate(R.layout.view_pop_update, null);
            SheetFragment fragment = new SheetFragment(sheetView);

            TextView tvContent = (TextView) sheetView.findViewById(R.id.tv_content);
            tvContent.setText(config.getUpdateContent());
            // Starting the service hands the download to UpdateService, and the sheet is dismissed
            // so it is not left open behind it.
            sheetView.findViewById(R.id.btn_update).setOnClickListener(v -> {
                startService(new Intent(context, UpdateService.class));
                fragment.dismiss();
            });

            fragment.show(getSupportFragmentManager(), "update");
        } else {
            toast("已是最新版本");
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }
}
