/*
 * Pages through an app's screenshots, each page taking 40% of the pager width. The constructor
 * computes one fixed image size from the display width and DimenProvider's aspect pair.
 * instantiateItem sizes and loads each image, and tapping one opens a gallery of all the URLs at
 * that position. destroyItem clears the bitmap before removing the page.
 */
package com.hf.csyxzs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppImage;
import com.hf.csyxzs.common.ActImageGallery;
import com.hf.csyxzs.provider.DimenProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppDetailImagePageAdapter extends PagerAdapter {
	private List<AppImage> items;
	private Context context;
	private LayoutInflater inflater;
	private int width;
	private int height;
	private DisplayImageOptions displayImageOptions;
	
	/**
	 * Returned by getPageWidth and also used to size images, so both stay in step; 0.4 leaves
	 * about 2.5 pages visible.
	 */
	private float pageWidth = 0.4f;

	public AppDetailImagePageAdapter(Context ctx, List<AppImage> items) {
		context = ctx;
		this.items = items;
		// A null list is replaced by an empty one, so the other methods can index it safely.
		if(this.items == null){
			this.items = new ArrayList<AppImage>();
		}
		inflater = LayoutInflater.from(ctx);
		displayImageOptions = MyApplication.getDefaultImageOptions()
				.showImageOnFail(R.drawable.bj_app_jietu)
				.showImageOnLoading(R.drawable.bj_app_jietu)
				.showImageForEmptyUri(R.drawable.bj_app_jietu).build();
		
		// The context must be an Activity for this cast. As an example, a 1080-pixel display gives
		// width 432; with appImageWH {480, 800} the ratio is 0.6, so height is 720.
		width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		width = (int) (width * pageWidth);
		int[] appImageWH = DimenProvider.getInstance().getAppImageWH();
		height = (int) (width / ((float)appImageWH[0] / appImageWH[1]));
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		AppImage item = items.get(position);
		View view = inflater.inflate(R.layout.holder_app_image_pager_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.list_img);
		iv.getLayoutParams().width = width;
		iv.getLayoutParams().height = height;
		iv.setTag(item.getPicUrl());
		ImageLoader.getInstance().displayImage(item.getPicUrl(), iv, displayImageOptions);
		// Resizes the pager itself to the image height so it wraps the screenshots.
		container.getLayoutParams().height = iv.getLayoutParams().height;
		container.addView(view);
		
		// The URL list is built at click time from the current items, and the tapped position
		// opens first.
		iv.setOnClickListener(v -> {
				ArrayList<String> images = new ArrayList<String>();
				for (AppImage image : items) {
					images.add(image.getPicUrl());
				}
				Intent intent = new Intent(context, ActImageGallery.class);
				intent.putStringArrayListExtra("images", images);
				intent.putExtra("position", position);
				context.startActivity(intent);

		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only ViewGroup pages are removed; the bitmap is cleared first so the image can be
		// released.
		if (object instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) object;
			ImageView iv = (ImageView) vg.findViewById(R.id.list_img);
			iv.setImageBitmap(null);
			vg.removeView(iv);
			container.removeView((View) object);
		}
	}
	
	@Override
	public float getPageWidth(int position) {
		return pageWidth;
	}

	/**
	 * Exposes the height computed in the constructor.
	 */
	public int getImageHeight() {
		return height;
	}
}
