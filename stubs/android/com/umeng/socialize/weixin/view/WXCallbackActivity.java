// Stand-in for Umeng social's WXCallbackActivity: a plain Activity, there is no WeChat SDK to answer.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
