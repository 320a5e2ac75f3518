/*
 * Shows one catalog cell in a grid: a square icon fetched through the shared ImageLoader from the
 * catalog's picture URL, with the catalog's title set as text.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppCatalog;
import com.hf.csyxzs.provider.DimenProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_app_catalog_gridview_item)
public class AppCatalogGridViewItem extends LinearLayout {
    @ViewById(R.id.list_img)
    ImageView imgView;
    @ViewById(R.id.list_name)
    TextView nameView;
    /**
     * One placeholder drawable covers the empty-URL, failed and still-loading cases, so while a
     * new icon loads the cell shows the placeholder rather than whatever image it held before.
     */
    private DisplayImageOptions options = MyApplication.getDefaultImageOptions()
            .showImageForEmptyUri(R.drawable.bj_app_icon_leibiao)
            .showImageOnFail(R.drawable.bj_app_icon_leibiao)
            .showImageOnLoading(R.drawable.bj_app_icon_leibiao)
            .build();

    public AppCatalogGridViewItem(Context context) {
        super(context);
    }

    public void bind(AppCatalog catalog, int position) {
        // Height copies the width from DimenProvider, so the icon stays square at whatever size is
        // reported; the existing params object is edited in place, not replaced.
        imgView.getLayoutParams().width = DimenProvider.getInstance().getCatalogIconWidth();
        imgView.getLayoutParams().height = imgView.getLayoutParams().width;

        ImageLoader.getInstance().displayImage(catalog.getPicUrl(), imgView, options);
        nameView.setText(catalog.getTitle());
    }
}
