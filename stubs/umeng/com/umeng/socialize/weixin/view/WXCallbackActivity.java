// Stand-in for the share SDK's WeChat callback activity (com.umeng.socialize.weixin.view.WXCallbackActivity, not served): a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
