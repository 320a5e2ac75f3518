/*
 * Shows one installed package with its label, icon and version name, plus an uninstall button.
 * bind stores the PackageInfo that a later click on the button passes to PackageUtils for removal.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.utils.PackageUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_list_uninstall_item)
public class AppUninstallListItem extends LinearLayout {

    @ViewById(R.id.list_img)
    ImageView imgView;
    @ViewById(R.id.list_title)
    TextView titleView;
    @ViewById(R.id.list_desc)
    TextView descView;


    private PackageManager pm;
    private PackageInfo packageInfo;

    public AppUninstallListItem(Context context) {
        super(context);
        // The PackageManager is fetched once here and reused by every bind to resolve label and
        // icon.
        pm = context.getPackageManager();
    }

    public void bind(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        // Label and icon are loaded through the PackageManager on each bind, not cached by this
        // view.
        titleView.setText(packageInfo.applicationInfo.loadLabel(pm));
        imgView.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        descView.setText(packageInfo.versionName);
    }

    @Click(R.id.btn_uninstall)
    void uninstall() {
        // Before any bind there is no package to act on, so a click does nothing.
        if (packageInfo != null) {
            PackageUtils.uninstallPackage(getContext(), packageInfo.packageName);
        }
    }

}
