/*
 * On process start, copies the domain string resource into CommonTool.domain, loads the saved
 * login from the private "userInfo" preferences into static fields, and creates the QQ and WeChat
 * API handles. The statics are process-wide state that screens read and tests overwrite directly,
 * and they keep their declared defaults until onCreate has run.
 */
package com.lk.systemlibrary.uitl;

import android.app.Application;
import android.content.SharedPreferences;

import com.lk.artist.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用程序：载入域名设置和登录信息，创建QQ、微信分享接口
 *
 */
public class MyApplication extends Application {

	/** QQ互联的APPID（占位） */
	private static final String QQ_APP_ID = "100000000";
	/** 微信开放平台的APPID（占位） */
	private static final String WX_APP_ID = "wx0000000000000000";

	/** 新消息红点 */
	public static boolean NEWMSG_NEWMSG = false;
	public static boolean NEWMSG_GUANZHONGHUDONG = false;
	public static boolean NEWMSG_GUANWANGTONGZHI = false;
	public static boolean NEWMSG_WODEDINGYUE = false;
	/** 当前页面是否编辑过 "1"为编辑过 */
	public static String PAGE_ISEDITED = "0";
	/** 登录信息 */
	public static String LOGID_APPLICATION = "";
	public static String PWD_APPLICATION = "";
	public static String USERID_APPLICATION = "0";
	public static String ARTISTID_APPLICATION = "0";

	public Tencent mTencent;
	public IWXAPI mWeixin;

	@Override
	public void onCreate() {
		super.onCreate();
		CommonTool.domain = getString(R.string.domain);

		// A missing key leaves logid and pwd empty and both ids at "0", the same values the fields
		// start with.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		LOGID_APPLICATION = sp.getString("logid", "");
		PWD_APPLICATION = sp.getString("pwd", "");
		USERID_APPLICATION = sp.getString("userid", "0");
		ARTISTID_APPLICATION = sp.getString("artistid", "0");

		mTencent = Tencent.createInstance(QQ_APP_ID, this);
		mWeixin = WXAPIFactory.createWXAPI(this, WX_APP_ID);
	}
}
