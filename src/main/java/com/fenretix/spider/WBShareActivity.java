package com.fenretix.spider;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 实现微博客户端API接口时，当前类必须继承自WBShareCallBackActivity类
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
