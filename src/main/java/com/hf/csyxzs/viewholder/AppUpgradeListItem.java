/*
 * Shows one installed app in the upgrade list and drives its single action button. bind fills
 * icon, title and version text from an AppUpgradeInfo, swaps in the download manager's App for
 * that package when one exists, and picks the button's label and background from that App's
 * download state. upgrade reads the same state and acts on it by pausing, resuming, installing,
 * starting a download or launching the app. Both share the upgradeInfo field, so upgrade relies on
 * bind having run first.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.adapter.MyBaseAdapterHolder;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.AppUpgradeInfo;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.download.FileDownloadManager;
import com.hf.csyxzs.utils.DownloadHelper;
import com.hf.csyxzs.utils.PackageUtils;
import com.hf.csyxzs.utils.StringUtils;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_list_upgrade_item)
public class AppUpgradeListItem extends MyBaseAdapterHolder<AppUpgradeInfo> {

    @ViewById(R.id.list_img)
    ImageView imgView;
    @ViewById(R.id.list_title)
    TextView titleView;
    @ViewById(R.id.list_desc)
    TextView descView;
    @ViewById(R.id.btn_upgrade)
    Button btnUpgrade;
    @ViewById(R.id.list_update_time)
    TextView updateTimeView;
    @ViewById(R.id.list_update_content)
    TextView updateContentView;

    private AppUpgradeInfo upgradeInfo;
    /**
     * Download manager taken from Core for each row; bind looks up downloads by package name in it
     * and upgrade pauses or resumes through it.
     */
    private FileDownloadManager fileDownloadManager = Core.getInstance().getFileDownloadManager();
    /**
     * Formats the APK update time as a four-digit year, month and day separated by slashes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");


    public AppUpgradeListItem(Context context) {
        super(context);
    }

    @Override
    public void bind(int position, AppUpgradeInfo appUpgradeInfo, BaseAdapter adapter) {
        // Kept so a later click acts on the info from the latest bind.
        this.upgradeInfo = appUpgradeInfo;
        imgView.setImageDrawable(appUpgradeInfo.getIcon(getContext()));
        titleView.setText(appUpgradeInfo.getTitle(getContext()));
        descView.setText(appUpgradeInfo.getPackageInfo().versionName);
        // Update time and content are reset first since rows are reused; they are filled again
        // only for apps needing an update that carry those values.
        updateTimeView.setText("");
        updateContentView.setText("无更新内容");

        // With an update pending the text reads installed version, 更新至, new version, a bar and the
        // size, and the button is a blue 升级; otherwise it is a red 启动 and only the installed
        // version shows.
        if (appUpgradeInfo.isNeedUpdate()) {
            btnUpgrade.setBackgroundResource(R.drawable.sel_btn_blue);
            descView.setText(appUpgradeInfo.getPackageInfo().versionName + " 更新至 " + appUpgradeInfo.getApp().getVersionName() + "|" + appUpgradeInfo.getApp().getFileSizeStr());
            if (appUpgradeInfo.getApp().getApkUpdateTime() != null) {
                updateTimeView.setText(dateFormat.format(appUpgradeInfo.getApp().getApkUpdateTime()));
            }
            if (appUpgradeInfo.getApp().getUpdateContent() != null) {
                updateContentView.setText(appUpgradeInfo.getApp().getUpdateContent());
            }
            btnUpgrade.setText("升级");
        } else {
            btnUpgrade.setText("启动");
            descView.setText(appUpgradeInfo.getPackageInfo().versionName);
            btnUpgrade.setBackgroundResource(R.drawable.sel_btn_install_red);
        }

        // An App the download manager already tracks for this package replaces the info's App, so
        // the button reflects a download in progress; this changes the AppUpgradeInfo object
        // itself, not just the row.
        App download = fileDownloadManager.getByPackageName(appUpgradeInfo.getPackageInfo().packageName);

        if (download != null) {
            appUpgradeInfo.setApp(download);
        }

        App app = appUpgradeInfo.getApp();
        if (app != null) {
            // isFinished is checked before the state code, so a finished App always gets the red
            // 安装 button.
            if (app.isFinished()) {
                btnUpgrade.setText("安装");
                btnUpgrade.setBackgroundResource(R.drawable.sel_btn_install_red);
            } else {
                // download states: 0 waiting, 1 connecting, 2 downloading, 3 paused, 4 finished, 5 failed
                switch (app.getState()) {
                    case 0:
                        btnUpgrade.setText("等待下载");
                        break;
                    case 1:
                        btnUpgrade.setText("连接中");
                        break;
                    case 2: {
                        // While downloading, the label is the progress that
                        // StringUtils.formatPercent computes from bytes received and total size.
                        btnUpgrade.setText(StringUtils.formatPercent(app.getCurLength(), app.getSize()));
                        break;
                    }
                    case 3:
                        btnUpgrade.setText("暂停中");
                        break;
                    case 4:
                        btnUpgrade.setText("安装");
                        btnUpgrade.setBackgroundResource(R.drawable.sel_btn_install_red);
                        break;
                    case 5:
                        btnUpgrade.setText("下载失败");
                        break;
                    // An unrecognised state code sets the same upgrade or launch button that the
                    // isNeedUpdate check above chose.
                    default:
                        if (appUpgradeInfo.isNeedUpdate()) {
                            btnUpgrade.setBackgroundResource(R.drawable.sel_btn_blue);
                            btnUpgrade.setText("升级");
                        } else {
                            btnUpgrade.setText("启动");
                            btnUpgrade.setBackgroundResource(R.drawable.sel_btn_install_red);
                        }
                        break;
                }
            }
        }
    }


    @Click(R.id.btn_upgrade)
    void upgrade() {
        // Acts on the App attached to the info, which bind may have replaced with the download
        // manager's App for this package.
        App app = upgradeInfo.getApp();
        if (upgradeInfo.getApp() != null) {

            // A finished download installs, whatever the state code says, as bind shows it.
            switch (app.isFinished() ? 4 : app.getState()) {
                // A waiting download is left queued; only the label is set again.
                case 0:
                    btnUpgrade.setText("等待下载");
                    break;
                case 1:
                // Clicking while connecting or downloading pauses, and clicking a paused or failed
                // download resumes it, so the same button toggles a transfer.
                case 2: {
                    fileDownloadManager.pauseResourceDownload(app);
                    break;
                }
                case 3: {
                    fileDownloadManager.resumeResourceDownload(app);
                    break;
                }
                case 4:
                    // The downloaded App is handed to PackageUtils for installation.
                    PackageUtils.installPackage(getContext(), app);
                    break;
                case 5: {
                    fileDownloadManager.resumeResourceDownload(app);
                    break;
                }
                default:
                    // A state without its own case starts a new download when an update is
                    // pending, and otherwise launches the installed package by name.
                    if (upgradeInfo.isNeedUpdate()) {
                        DownloadHelper.startDownload(app);
                    } else {
                        PackageUtils.startPackage(getContext(), upgradeInfo.getPackageInfo().packageName);
                    }
            }
        } else {
            // With no App there is no update, so the row's launch button opens the installed app.
            if (upgradeInfo.isNeedUpdate()) {
                DownloadHelper.startDownload(app);
            } else {
                PackageUtils.startPackage(getContext(), upgradeInfo.getPackageInfo().packageName);
            }
        }
    }

}
