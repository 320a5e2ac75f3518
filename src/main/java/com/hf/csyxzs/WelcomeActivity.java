/*
 * Runs the splash screen: once views are bound, init either shows one randomly chosen cached ad
 * with a five-second countdown or waits 1500 ms when there is none. The countdown finishing, the
 * skip button or a tap on the ad leads away from this screen. redirectToMainActivity sends the
 * user to SplashActivity_ or the main screen, then finishes. The timer and handler fields are
 * shared state: stopTimer nulls the timer so queued ticks do nothing, and onDestroy clears posted
 * redirects. success and getDatas store the fetched config and keywords before redirecting, and
 * failure redirects without storing them.
 */
package com.hf.csyxzs;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.hf.csyxzs.api.WelcomeResponse;
import com.hf.csyxzs.bean.AD;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.common.ActWebHtml;
import com.hf.csyxzs.provider.CacheProvider;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.activities.main.ActMain_;
import com.hf.csyxzs.utils.LightweightTimer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_welcome)
public class WelcomeActivity extends BaseActivity implements
		retrofit.Callback<WelcomeResponse> {
	@Pref
	UserPrefs_ prefs;
	DataProvider dataProvider;
	@ViewById(R.id.ad_container)
	ViewGroup vgAD;
	@ViewById(R.id.iv)
	ImageView iv;
	@ViewById(R.id.btn_skip)
	Button btnSkip;
	private long startTime, endTime;
	/**
	 * Static, so once init sets it, it stays true for every later instance in the same process.
	 */
	public static boolean isInit = false;
	private LightweightTimer timer;
	/**
	 * Countdown start; each one-second tick decrements it, and reaching zero redirects.
	 */
	private int seconds = 5;
	private DisplayImageOptions options;
	/**
	 * Created on the thread that builds the activity, the main thread, so posted redirects run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	@AfterViews
	void init() {
		isInit = true;
		DimenProvider.getInstance().init(WelcomeActivity.this);
		dataProvider = DataProvider.getInstance();
		// A null or empty cached list under key "ads" takes the no-ad branch.
		List<AD> ads = CacheProvider.getInstance()
				.getListObject("ads", AD.class);
		if (ads != null && ads.size() > 0) {
			// Shuffling the returned list in place and taking index 0 picks an ad at random.
			Collections.shuffle(ads);
			final AD ad = ads.get(0);

			// The same drawable is used while loading, on failure and for an empty URL, so the
			// slot is never blank.
			options = MyApplication
					.getDefaultImageOptions()
					.showImageForEmptyUri(R.drawable.load_start_add)
					.showImageOnFail(R.drawable.load_start_add)
					.showImageOnLoading(R.drawable.load_start_add).build();
			ImageLoader.getInstance().displayImage(ad.picUrl, iv, options);
			// Shows the starting value before the first tick arrives.
			updateSkipBtnText();

			// The null check makes a tick that fires after stopTimer a no-op. From 5, four ticks
			// leave 1 and the fifth reaches 0, so the redirect comes about five seconds after
			// start.
			timer = new LightweightTimer(() -> {
					if (timer != null) {
						seconds--;
						if (seconds <= 0) {
							stopTimer();
							gotoMain(0);

						} else {
							updateSkipBtnText();
						}
					}
			}, 1000);
			btnSkip.setVisibility(View.VISIBLE);
			timer.start();

			// Stops the countdown first so it cannot also redirect. An appId above 0 opens the app
			// detail page, otherwise the ad URL opens as a web page; both are flagged as coming
			// from an ad.
			iv.setOnClickListener(v -> {
					stopTimer();
					if (ad.appId > 0) {
						ActAppDetail_.intent(context).appId(ad.appId)
								.fromAd(true).start();
					} else {
						Intent it = new Intent(this, ActWebHtml.class);
						it.putExtra("title", "广告");
						it.putExtra("url", ad.url);
						it.putExtra("from_ad", true);
						startActivity(it);
					}
					finish();
			});
			// Does the same as stopTimer inline, then redirects with no delay.
			btnSkip.setOnClickListener(v -> {
					if (timer != null) {
						timer.stop();
						timer = null;
					}
					gotoMain(0);
			});
		} else { // 没有广告
			gotoMain(1500);
		}
	}

	/**
	 * Nulling the field is what disables ticks that are already queued.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash drops the countdown and a pending redirect, so main does not open later.
		stopTimer();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng analytics session is opened here and paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void updateSkipBtnText() {
		// For example, with seconds at 3 the button shows 3 followed by the skip label.
		btnSkip.setText(String.format("%d秒 跳过", seconds));
	}

	private void gotoMain(final long delay) {
		// Posting through the handler, even with a delay of 0, lets onDestroy cancel the redirect.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				redirectToMainActivity();
			}
		}, delay);
	}
	
    private void getDatas() {
    	// startTime is recorded before the request. Both the success and error paths redirect, and
    	// a null config is stored as a fresh default AppConfig.
    	startTime = Calendar.getInstance().getTimeInMillis();
		api.getWelcomeData().observeOn(AndroidSchedulers.mainThread())
				.subscribe(data -> {
							AppConfig config = data.getConfig();
							if (config == null) {
								config = new AppConfig();
							}
							dataProvider.setConfig(config);
							dataProvider.setKeywords(data.getKeywords());
							
							redirectToMainActivity();
					},
						throwable -> {
							redirectToMainActivity();
						}
				);
	}

	@Override
	public void failure(RetrofitError error) {
	    // The Retrofit callback error path redirects without touching dataProvider.
	    redirectToMainActivity();
	}

	@Override
	public void success(WelcomeResponse data, Response response) {
		// Same handling as getDatas: a null config becomes a default one before being stored with
		// the keywords.
		AppConfig config = data.getConfig();
		if (config == null) {
			config = new AppConfig();
		}
		dataProvider.setConfig(config);
		dataProvider.setKeywords(data.getKeywords());

		redirectToMainActivity();
	}

	private void redirectToMainActivity() {
		// The isSplashFirst preference takes precedence over everything else, including push data.
		if (prefs.isSplashFirst().get()) {
			SplashActivity_.intent(context).start();
		} else {
			Intent it = getIntent();
			// If the launch intent carries a push_data parcelable, all of its extras are forwarded
			// to the main screen.
			if (it != null && it.getExtras() != null
					&& it.getExtras().getParcelable("push_data") != null) {
				startActivity(ActMain_.intent(context).get()
						.putExtras(it.getExtras()));
			} else {
				ActMain_.intent(context).start();
			}
		}
		// Finishing keeps Back from returning to the splash.
		finish();
	}

}
