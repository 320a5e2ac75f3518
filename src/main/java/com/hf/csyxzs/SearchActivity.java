/*
 * Search entry screen that shows keyword tags from DataProvider in a custom tag list. It opens
 * SearchResultActivity with either the typed text or a tapped tag's keyword. Tags are read once in
 * init, before the adapter is attached, and the adapter reads the tags field on every call.
 */
package com.hf.csyxzs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.hf.csyxzs.bean.AppSearchKeyword;
import com.hf.csyxzs.provider.DataProvider;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_search)
public class SearchActivity extends BaseActivity implements OnItemClickListener {

	@ViewById(R.id.edit_search)
	EditText editSearch;

	@ViewById(R.id.lv_tags)
	CustomListView lv;

	/**
	 * Read by TagsAdapter and onItemClick; getCount treats null as an empty list.
	 */
	private List<AppSearchKeyword> tags;
	private TagsAdapter adapter;

	@AfterViews
	void init() {
		// The int cast truncates each dimension to whole pixels.
		lv.setDividerWidth((int) getResources().getDimension(
				R.dimen.tags_divider_width));
		lv.setDividerHeight((int) getResources().getDimension(
				R.dimen.tags_divider_height));
		// Must run before the adapter is set, so the first getCount sees the tags.
		initDatas();
		adapter = new TagsAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	private void initDatas() {
		tags = DataProvider.getInstance().getKeywords();
	};

	private class TagsAdapter extends CustomAdapter {
		public TagsAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppSearchKeyword keyword = tags.get(position);
			// Inflates only when no recycled view is given; otherwise the recycled view's text is
			// replaced.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.holder_tags_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
			tv.setText(keyword.getKeyword());
			return convertView;
		}

	}

	@Click(R.id.btn_download)
	void gotoDownload() {
		DownloadsActivity_.intent(this).start();
	}

	@Click(R.id.btn_search)
	void search() {
		String keyword = editSearch.getText().toString();
		// Whitespace-only input is rejected, but valid text is passed on untrimmed.
		if (keyword.trim().length() == 0) {
			toastHelper.show("请输入关键字！");
		} else {
			SearchResultActivity_.intent(this).keyword(keyword).start();
		}
	}

	@Click(R.id.btn_back)
	void back() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes tags directly, because this list has no header.
		AppSearchKeyword keyword = tags.get(position);
		if (keyword != null) {
			SearchResultActivity_.intent(this)
					.keyword(keyword.getKeyword()).start();
		}
	}

}
