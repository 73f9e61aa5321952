/*
 * Hosts a stack of WebviewFragment pages in R.id.fl_frame: opening a URL adds a fragment and hides
 * the one below, and going back removes the top one and shows the previous. Removed fragments are
 * pooled for reuse, and once ten are attached the oldest is evicted and reused. onCreate picks the
 * start URL from a launching URI or the extras, sending a first, offline launch to /register.
 * Results from other activities are passed into the top fragment's WebView as javascript calls
 * with escaped arguments. The back key, the back button and the bottom bar go through isSureBack,
 * which checks MyApplication.PAGE_ISEDITED.
 */
package com.lk.artist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lk.artist.common.CaptureActivity;
import com.lk.artist.common.WebViewClientArtist;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class WebviewActivity extends BaseActivity_Artist {
	private static final int EDITORRETURN = 2;
	private static final int RESULTCODE_BOTTOM_ADMIN = 4;
	private static final int RESULTCODE_BOTTOM_WEBSITE = 3;
	/**
	 * Fragments removed by fragmentGoBack, reused by getFragment before a new one is created.
	 */
	private List<Fragment> fragmentPooling = new ArrayList<>();
	/**
	 * The visible page; every javascript result call is sent to its WebView.
	 */
	private WebviewFragment topFragment = null;
	private final static int maxFragment = 10;
	/**
	 * Treats the fragment manager's list as the stack, its last entry being the top; with one page
	 * or none it returns false so the caller can go home or exit.
	 */
	public boolean fragmentGoBack() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		int count = fragments.size();
		if (count > 1) {
			Fragment topFragment = fragments.get(count - 1);
			this.topFragment = (WebviewFragment) fragments.get(count-2);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(this.topFragment);
			transaction.remove(topFragment);
			transaction.commit();
			fragmentPooling.add(topFragment);
			// Refreshes the bottom buttons for the page now shown.
			WebViewClientArtist.updateBottomButton(this.topFragment);
			return true;
		} else
			return false;
	}
	/**
	 * With ten or more attached, the oldest (index 0) is removed with commitNow so it is detached
	 * before being reused; otherwise the pool is used, then a new instance.
	 */
	private Fragment getFragment() {
		Fragment fragment;
		if (getSupportFragmentManager().getFragments().size() >= maxFragment) {
			fragment = getSupportFragmentManager().getFragments().get(0);
			getSupportFragmentManager().beginTransaction().
					remove(fragment).
					commitNow();
		} else if (fragmentPooling.size() > 0){
			fragment = fragmentPooling.get(0);
			fragmentPooling.remove(fragment);
		} else {
			fragment = WebviewFragment.NewInstance(this);
		}
		return fragment;
	}
	public void fragmentOpenPage(String url) {
		// Clears the one-shot flag so it affects only a single navigation.
		needFragmentOpenUrl(false);
		topFragment = (WebviewFragment) getFragment();
		topFragment.setUrl(url);
		// The list is read after getFragment, so any eviction is already applied before the
		// current top is hidden.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		int count = fragments.size();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_frame, topFragment);
		if (count > 0) {
			transaction.hide(fragments.get(count - 1));
		}

		transaction.commit();
	}
	/**
	 * When the flag is set, the URL opens in a new fragment and true stops the current WebView
	 * loading it; otherwise false lets it load in place.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (needFragmentOpenUrl) {
			fragmentOpenPage(url);
			return true;
		}
		return false;
	}
	private boolean needFragmentOpenUrl = false;
	public void needFragmentOpenUrl(boolean need) {
		needFragmentOpenUrl = need;
	}
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Without read storage permission, PERMISSIONS_STORAGE is requested under
		// REQUEST_EXTERNAL_STORAGE; the answer arrives in onRequestPermissionsResult.
		int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this,
						PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE);
			}
			ActivityCompat.requestPermissions(this,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		}
		String _url = "", _islogin = "1";
		//页面调用协议的时候
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			try {
				// The whole URI is decoded before parsing, so query values come back already
				// decoded; in url, "|" stands for "/".
				uri = Uri.parse(URLDecoder.decode(uri.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String _logid = uri.getQueryParameter("logid");
			_url = Objects.toString(uri.getQueryParameter("url"), "").replace("|", "/");
			String _pwd = uri.getQueryParameter("pwd");
			checkuser(_logid, _pwd);
		} else {
			_url = getIntent().getStringExtra("url");
			_islogin = getIntent().getStringExtra("islogin");
		}
		// An empty or null url opens the base address with islogin "0".
		if ("".equals(_url) || _url == null) {
			// 如果访问的页面为空,则直接打开商家首页
			_url = "";
			_islogin = "0";
		}
		//第一次并且未联网的时候自动跳转到注册页面
		if (!"1".equals(getOpenAppFrist()) && !isOnline()){
			_url = "/register";
			setOpenAppFrist("1");
		}
		fragmentOpenPage(CommonTool.getMobileUri(_url, this, _islogin).toString());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonTool.WEBVIEW_OLDURL = "";// 返回后同一链接可再次打开
		// Request 0 is the CaptureActivity started from onRequestPermissionsResult; result code 4
		// carries the scanned "result", passed to bind_product_code with PRODUCTIDFORCODE.
		if (requestCode == 0 && resultCode == 4) {
			String result = data.getExtras().getString("result");
			WebView wv_frag = (WebView) topFragment.getView().findViewById(R.id.wv_frag);
			wv_frag.loadUrl("javascript:bind_product_code('" + CommonTool.PRODUCTIDFORCODE + "', '" + jsStringContent(result) + "')");

		} else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			if (topFragment != null)
				topFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == EDITORRETURN) {
			// 返回 编辑器控件数据
			String _editortype = data.getStringExtra("editortype");
			String _editordata = data.getStringExtra("editordata");
			String _editorid = data.getStringExtra("editorid");
			if (_editortype == null) {
				_editortype = "";
			}
			if (_editordata == null) {
				_editordata = "";
			}
			if (_editorid == null) {
				_editorid = "";
			}

			try {
				// URL encoding leaves only letters, digits, % escapes and a few harmless marks, so
				// the data goes in quotes without jsStringContent.
				_editordata = java.net.URLEncoder.encode(_editordata, "UTF-8");
				_editordata = _editordata.replace("+", "%20");// 空格-- +对java有效，但对js无效
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			WebView wv_frag = (WebView) topFragment.getView().findViewById(R.id.wv_frag);
			wv_frag.loadUrl("javascript:setAppeditorValue('" + jsStringContent(_editorid) + "','" + _editordata + "','" + jsStringContent(_editortype) + "');");
		} else if (requestCode == RESULTCODE_BOTTOM_WEBSITE) {
			// Code 4 opens the ptype editor with type1, defaulting to "1"; code 5 opens
			// signartist; both are posted 100 ms later through a Handler.
			if (resultCode == RESULTCODE_BOTTOM_ADMIN) {
				// website/ptype.aspx?type1=1 编辑 打开编辑页
				String _type1 = data.getStringExtra("type1");
				if ("".equals(_type1) || _type1 == null) {
					_type1 = "1";
				}
				final String final_type = _type1;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						fragmentOpenPage(CommonTool.MobileUrl() + "/artist_admin/website/ptype.aspx?type1=" + final_type);
					}
				}, 100);
			} else if (resultCode == 5) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						fragmentOpenPage(CommonTool.MobileUrl() + "/artist_admin/website/signartist.aspx");
					}
				}, 100);
			} else if( data != null) {
				// Any other result with data reloads the page in JavaScript only when "result" is
				// "1".
				String _result = data.getStringExtra("result");
				if (_result == null) {
					_result = "";
				}
				if ("1".equals(_result)) {
					WebView wv_frag = (WebView) topFragment.getView().findViewById(R.id.wv_frag);
					wv_frag.loadUrl("javascript:reloadpage();");// 重新加载当前页面
				}
			}
		}
	}

	private static String jsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (CommonTool.CameraPermissionNotice(requestCode, permissions,
				grantResults, this)) {
			// Only a pending camera request (type 1) is acted on: the flag is reset and
			// CaptureActivity starts under request 0.
			if (CommonTool.CAMERA_REQUEST_TYPE == 1) {
				CommonTool.CAMERA_REQUEST_TYPE = 0;
				CommonTool.config(this);
				Intent i = new Intent(WebviewActivity.this, CaptureActivity.class);
				startActivityForResult(i, 0);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/***
	 * 页面判断返回前是否需要刷新
	 ***/
	private void gobackpro() {
		// A page that needs refreshing before back is told to handle it through
		// isNeedBackrefresh(), and nothing is popped.
		if (CommonTool.isNeedBackrefresh(((WebView) (topFragment.getView().findViewById(R.id.wv_frag))).getUrl())) {

			((WebView) (topFragment.getView().findViewById(R.id.wv_frag))).loadUrl("javascript:isNeedBackrefresh();");
		} else {
			// 返回上级页面
			if (!fragmentGoBack()) {
				// Only the last page remains: a non-index page loads the base address, and on the
				// index page backKeyClick runs.
				if (!CommonTool.isAppIndexUrl(((WebView) (topFragment.getView().findViewById(R.id.wv_frag))).getUrl())) {
					((WebView) (topFragment.getView().findViewById(R.id.wv_frag))).loadUrl(CommonTool.MobileUrl());
				} else// 仅仅在首页的时候才退出
				{
					CommonTool.backKeyClick(WebviewActivity.this);
				}
			}
		}
	}

	public void onBackButtonClick() {
		CommonTool.WEBVIEW_OLDURL = "";
		// Both back paths clear the old URL and pass the unsaved-edit check before gobackpro.
		if (!isSureBack())
			return;
		gobackpro();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		CommonTool.WEBVIEW_OLDURL = "";

		switch (keyCode) {
			// 返回前没有保存直接退出
			case KeyEvent.KEYCODE_BACK:
				if (!isSureBack())
					return false;
				gobackpro();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	// 是否编辑了
	private boolean isSureBack() {
		// Returns false when the page is marked edited and Confirm returns true; otherwise the
		// edited flag is cleared and true returned.
		if ("1".equals(MyApplication.PAGE_ISEDITED)
				&& Dialogs.forActivity(this).Confirm("内容还没保存，确定退出？", "确定", "")) {
			return false;
		}
		MyApplication.PAGE_ISEDITED = "0";
		return true;
	}

	@Override
	public void bottom_index_click(View v) {
		if (isSureBack())
			fragmentOpenPage(CommonTool.MobileUrl());
	}

	@Override
	public void bottom_website_click(View v) {
		// Each bottom button opens its page as a new fragment after the edit check; the website
		// page passes islogin "1", the admin page "0".
		if (isSureBack())
			fragmentOpenPage(CommonTool.getMobileUri("/artist_admin/website/index_gzhd.aspx", this, "1").toString());
	}

	@Override
	public void bottom_admin_click(View v) {
		if (isSureBack())
			fragmentOpenPage(CommonTool.getMobileUri("/artist_admin/index.aspx", this, "0").toString());
	}
}
