package com.telralor.stamp.coinmarket.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

//用于微信分享朋友圈的微信回调的接口
public class WXEntryActivity extends WXCallbackActivity {

}
