package com.hf.csyxzs.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @desc :处理微信各种回调
 */
public class WXEntryActivity extends WXCallbackActivity {
}
