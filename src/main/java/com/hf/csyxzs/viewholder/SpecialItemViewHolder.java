/*
 * Row view for one app special: bind sets the image height from the shared dimension provider,
 * then loads the special's picture and shows its title.
 */
package com.hf.csyxzs.viewholder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppSpecial;
import com.hf.csyxzs.provider.DimenProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.holder_special_item)
public class SpecialItemViewHolder extends LinearLayout {
    @ViewById(R.id.list_img)
    ImageView imgView;
    @ViewById(R.id.list_title)
    TextView titleView;

    /**
     * The same placeholder covers loading, an empty URL and a failed load.
     */
    private DisplayImageOptions displayImageOptions = MyApplication.getDefaultImageOptions()
            .showImageForEmptyUri(R.drawable.bj_zhuti)
            .showImageOnFail(R.drawable.bj_zhuti)
            .showImageOnLoading(R.drawable.bj_zhuti)
            .build();

    public SpecialItemViewHolder(Context context) {
        super(context);
    }

    public void bind(AppSpecial special, int pos) {
        // The height is written straight into the existing layout params and uses the second entry
        // of the provider's size array, so every special image gets the same height.
        imgView.getLayoutParams().height = DimenProvider.getInstance()
                .getSpecialImageWH()[1];
        ImageLoader.getInstance().displayImage(special.getPicUrl(), imgView, displayImageOptions);
        titleView.setText(special.getTitle());
    }
}
