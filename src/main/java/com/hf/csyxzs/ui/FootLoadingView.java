/*
 * Footer for a paged list that shows one of three states: loading with a spinner, an error that
 * reloads when tapped, or an end-of-data message. Each state method sets the three flags so that
 * at most one is true, and updates the text and spinner. Callers read the flags to learn where the
 * footer stands. The texts come from string resources in init, which runs after the views are
 * bound.
 */
package com.hf.csyxzs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hf.csyxzs.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ui_foot_loading)
public class FootLoadingView extends LinearLayout {
	@ViewById(R.id.text_loading)
	TextView textLoading;

	@ViewById(R.id.pb)
	ProgressBar pb;

	private boolean isLoading = false;
	private boolean isError = false;
	private boolean isLoadEnd = false;
	private String loadingText;
	private String errorText;
	private String noDataText;
	private ReloadingListener listener;

	public FootLoadingView(Context context) {
		super(context);
	}

	public FootLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@AfterViews
	void init() {
		loadingText = getContext().getResources().getString(R.string.loading);
		errorText = getContext().getResources().getString(R.string.load_error);
		noDataText = getContext().getResources().getString(R.string.no_more_data);
	}

	public void setListener(ReloadingListener listener) {
		this.listener = listener;
	}

	public boolean isLoading(){
		return isLoading;
	}

	public boolean isError(){
		return isError;
	}

	public boolean isLoadEnd(){
		return isLoadEnd;
	}

	/**
	 * False only when no flag is set, which holds after success or before any state call.
	 */
	public boolean isLoadingOrErrorOrEnd(){
		return isLoading || isError || isLoadEnd;
	}

	/**
	 * Clears every flag but still shows the loading text and the spinner.
	 */
	public void success() {
		setOnClickListener(null);
		isLoading = false;
		isError = false;
		isLoadEnd = false;
		setVisibility(VISIBLE);
		textLoading.setText(loadingText);
		pb.setVisibility(View.VISIBLE);
	}

	public void loading() {
		setOnClickListener(null);
		isLoading = true;
		isError = false;
		isLoadEnd = false;
		setVisibility(VISIBLE);
		textLoading.setText(loadingText);
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike success and loading, end does not change the footer's visibility.
	 */
	public void end() {
		setOnClickListener(null);
		isLoadEnd = true;
		isLoading = false;
		isError = false;
		textLoading.setText(noDataText);
		pb.setVisibility(View.GONE);
	}

	public void error() {
		isLoading = false;
		isError = true;
		isLoadEnd = false;
		pb.setVisibility(View.GONE);
		textLoading.setText(errorText);

		// Only the error state is clickable. A tap switches back to loading, which removes this
		// listener, and then asks the listener to reload.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading();
				if (listener != null) {
					listener.onReloading();
				}
			}
		});
	}

	/**
	 * The text setters take effect at the next state call, and init overwrites them if they are
	 * called before the views are bound.
	 */
	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	public interface ReloadingListener {
		void onReloading();
	}

}
