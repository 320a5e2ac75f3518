/*
 * Lists the installed packages from PackageInfoProvider so the user can uninstall one at a time or
 * several at once. After the list is bound, init asks for each package's code size; every
 * successful answer is stored in packagesFileSizes and triggers a full list refresh through the
 * handler. The adapter's cbs map holds the selection, keyed by package name. The row clicks, the
 * select-all button and the bottom uninstall button all read or change that one map. The bottom
 * uninstall button calls PackageUtils.uninstallPackage once for each selected name.
 */
package com.hf.csyxzs.ui.activities.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.provider.PackageInfoProvider;
import com.hf.csyxzs.ui.MyButton;
import com.hf.csyxzs.ui.widgets.RoundedImageView;
import com.hf.csyxzs.ui.widgets.loading.LoadingLayout;
import com.hf.csyxzs.utils.PackageUtils;
import com.hf.csyxzs.utils.StringUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_apps_uninstall)
public class ActUninstallApps extends BaseActivity {
    @ViewById(R.id.btn_nav_back)
    TextView btnNavBack;
    @ViewById(R.id.loading_layout)
    LoadingLayout loadingLayout;
    @ViewById(R.id.lv)
    XRecyclerView lv;
    @ViewById(R.id.btn_uninstall)
    MyButton btnUninstall;
    @ViewById(R.id.btn_download)
    MyButton btnDownload;
    private Adapter adapter;
    private List<PackageInfo> packageInfos;
    /**
     * Code size in bytes per package name, filled by the size callbacks and read when rows are
     * bound.
     */
    private HashMap<String, Long> packagesFileSizes = new HashMap<>();
    /**
     * Created along with the activity, so posted runnables run on the main thread.
     */
    private Handler handler = new Handler();
    @ViewById(R.id.btn_select_all)
    Button btnSelectAll;

    @AfterViews
    void init() {
        // The adapter reads this list directly, so rows follow its order and its length.
        packageInfos = PackageInfoProvider.getInstance().getPackages();
        loadingLayout.makeDefaultViews();
        loadingLayout.showContentView();
        lv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter();
        lv.setAdapter(adapter);
        // The same divider drawable is registered for the two item view types, -4 and 0.
        RecyclerView.ItemDecoration decor = ItemDecorations.vertical(context)
                .type(-4, R.drawable.shape_list_divider)
                .type(0, R.drawable.shape_list_divider)
                .create();
        lv.addItemDecoration(decor);
        //加载软件包大小
        for (final PackageInfo packageInfo : packageInfos) {

            // The three reflection exceptions are only logged, so a package whose size lookup
            // fails keeps showing the unknown-size text.
            try {
                PackageInfoProvider.getInstance().getPkgSize(packageInfo.packageName, new PackageInfoProvider.onGetStatsListener() {
                    @Override
                    public void onComplete(PackageStats pStats, boolean succeded) {
                        Log.d("TAG", pStats.packageName + "," + StringUtils.formatFileSize(pStats.codeSize));
                        // Failed lookups store nothing, so that row stays unknown.
                        if (succeded) {
                            packagesFileSizes.put(pStats.packageName, pStats.codeSize);
                            // Each success rebinds the whole list, so n packages can cause up to n
                            // refreshes.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }


    }

    @Click(R.id.btn_download)
    void download() {
        // Opens the download manager screen.
        ActAppDownloadManager_.intent(context).start();
    }

    @Click(R.id.btn_select_all)
    void onBtnSelectAllClick() {
        // Flips the button's own selected state first, then applies that new state to every row.
        btnSelectAll.setSelected(!btnSelectAll.isSelected());
        adapter.selectAll(btnSelectAll.isSelected());
    }

    @Click(R.id.btn_uninstall)
    void uninstall() {
        List<String> packageNames = adapter.getSelected();
        // With nothing selected, a toast is shown and no uninstall starts.
        if (!packageNames.isEmpty()) {
            for (String packageName : packageNames) {
                PackageUtils.uninstallPackage(context, packageName);
            }
        } else {
            toast("请至少选择一项进行卸载操作");
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    /**
     * Selection lives in cbs rather than in the views, so it survives row recycling; a missing key
     * and false both mean unselected.
     */
    private class Adapter extends RecyclerView.Adapter<Holder> {
        private HashMap<String, Boolean> cbs = new HashMap<>();
        private PackageInfo packageInfo;

        /**
         * Selecting puts true for every listed package. Deselecting clears the whole map, which
         * also drops rows that were picked one by one.
         */
        public void selectAll(boolean select) {
            if (select) {
                for (PackageInfo pi : packageInfos) {
                    cbs.put(pi.packageName, true);
                }
            } else {
                cbs.clear();
            }
            notifyDataSetChanged();
        }

        public List<String> getSelected() {
            List<String> packageNames = new ArrayList<>();
            // HashMap iteration has no fixed order, so names come back in no particular order;
            // rows toggled off hold false and are skipped here.
            for (String key : cbs.keySet()) {
                Boolean selected = cbs.get(key);
                if (selected != null && selected) {
                    packageNames.add(key);
                }
            }
            return packageNames;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.holder_app_installed, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final PackageInfo packageInfo = packageInfos.get(position);
            holder.tvName.setText(packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
            try {
                holder.iv.setImageDrawable(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.packageInfo = packageInfo;
            Long fileSize = packagesFileSizes.get(packageInfo.packageName);
            // A size of 0 is treated the same as a missing size and shows the unknown text.
            if (fileSize == null || fileSize == 0) {
                holder.tvFilesize.setText("文件大小：未知");
            } else {
                holder.tvFilesize.setText("文件大小：" + StringUtils.formatFileSize(fileSize));
            }
            Boolean ret = cbs.get(packageInfo.packageName);
            boolean selected = ret == null ? false : ret;
            holder.cb.setSelected(selected);
            // The check mark does not take taps, so a tap on it reaches the row's click listener,
            // which does the toggling.
            holder.cb.setClickable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles from the view's current state and stores the result under the
                    // package name. A second tap stores false rather than removing the key.
                    boolean b = !holder.cb.isSelected();
                    cbs.put(packageInfo.packageName, b);
                    holder.cb.setSelected(b);
                    // The uninstall button shows the selected state while any row stays selected.
                    updateButtonState(!getSelected().isEmpty());
                    notifyDataSetChanged();
                }
            });
            // Uninstalls only this row's package, whatever the current selection.
            holder.btnUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageUtils.uninstallPackage(context, packageInfo.packageName);
                }
            });


        }

        @Override
        public int getItemCount() {
            return packageInfos == null ? 0 : packageInfos.size();
        }
    }

    /**
     * The selected look marks whether the bottom uninstall button has anything to act on.
     */
    private void updateButtonState(boolean selected) {
        btnUninstall.setSelected(selected);
    }

    /**
     * Caches the row's child views so binding does not look them up again.
     */
    private class Holder extends RecyclerView.ViewHolder {
        private RoundedImageView iv;
        private TextView tvName;
        private TextView tvFilesize;
        private MyButton btnUninstall;
        private MyButton cb;

        public Holder(View view) {
            super(view);
            cb = (MyButton) view.findViewById(R.id.cb);
            iv = (RoundedImageView) view.findViewById(R.id.iv);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvFilesize = (TextView) view.findViewById(R.id.tv_filesize);
            btnUninstall = (MyButton) view.findViewById(R.id.btn_uninstall);
        }
    }
}
