/*
 * One web page inside WebviewActivity. The fragment loads its URL into its own web view but drives
 * the title text and the back and right-hand buttons in the host activity's layout, so each
 * fragment rebinds those shared buttons when its view is created and again whenever it is shown.
 * Any touch on the page tells the activity that links should open in a new fragment, and the right
 * button's action depends on its current label.
 */
package com.lk.artist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lk.artist.common.FenxiangActivity;
import com.lk.artist.common.JavaScriptInterface;
import com.lk.artist.common.WebViewClientArtist;

import jp.wasabeef.richeditor.DLWebView;

/* 功能描述：网页容器，每个页面一个 */
public class WebviewFragment extends Fragment {
	private WebviewActivity activity;
	private String url;
	private DLWebView wv_frag;
	private TextView tv_title;
	private Button btn_yangban;
	private Button btn_back;
	public WebViewClientArtist webViewClient;

	public static WebviewFragment NewInstance(WebviewActivity activity) {
		WebviewFragment fragment = new WebviewFragment();
		// The host is stored here and used in onCreateView, so the fragment has to be created
		// through NewInstance.
		fragment.activity = activity;
		return fragment;
	}

	/**
	 * Must be called before the view is created, because onCreateView loads this URL.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "ClickableViewAccessibility"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		wv_frag = (DLWebView) view.findViewById(R.id.wv_frag);
		// These views are looked up in the activity, not in the fragment's layout, so every
		// fragment shares them.
		tv_title = (TextView) activity.findViewById(R.id.tv_title);
		btn_yangban = (Button) activity.findViewById(R.id.btn_yangban);
		btn_back = (Button) activity.findViewById(R.id.btn_back);
		// Page scripts reach this object under the global name JavaScriptInterface.
		wv_frag.addJavascriptInterface(new JavaScriptInterface(activity, wv_frag, btn_yangban), "JavaScriptInterface");
		webViewClient = new WebViewClientArtist(activity, tv_title, btn_yangban, btn_back, activity.getArtistid());
		wv_frag.setWebViewClient(webViewClient);
		// 用户点击后打开的链接放到新的页面
		wv_frag.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the web view still handle the touch normally.
				activity.needFragmentOpenUrl(true);
				return false;
			}
		});
		initTopButton();
		wv_frag.loadUrl(url);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// 返回到本页面时恢复标题和按钮
			tv_title.setText(wv_frag.getTitle());
			// topRightPro receives this page's URL, so the right button matches this page and not
			// the one shown before.
			webViewClient.topRightPro(wv_frag.getUrl());
			// The listeners are rebound because another fragment may have replaced the shared
			// click listeners.
			initTopButton();
		}
	}

	private void initTopButton() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackButtonClick();
			}
		});
		btn_yangban.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is chosen by comparing the label with string resources; a label that
				// matches none does nothing.
				String _text = btn_yangban.getText().toString();
				String _url = wv_frag.getUrl();
				if (getString(R.string.guanwangzhinan).equals(_text)) {
					Intent i = new Intent(activity, WebviewActivity.class);
					i.putExtra("url", "/artist_admin/membercenter/zhinantuiguang.aspx");
					startActivity(i);
				} else if (getString(R.string.setup).equals(_text)) {
					// For setup, the admin home page opens IndexActivity, the website home page
					// opens ProxylistActivity, and any other URL does nothing.
					if (_url.contains("/artist_admin/index.aspx")) {/*管家页面*/
						startActivity(new Intent(activity, IndexActivity.class));
					} else if (_url.contains("/artist_admin/website/index.aspx")) {/*官网首页，有代理用户*/
						startActivity(new Intent(activity, ProxylistActivity.class));
					}
				} else if (getString(R.string.fenxiang).equals(_text)) {
					Intent i = new Intent(activity, FenxiangActivity.class);
					i.putExtra("title", wv_frag.getTitle());
					i.putExtra("url", _url);
					// No image is passed, so the share screen gets only the title and URL.
					i.putExtra("img", "");
					startActivity(i);
				}
			}
		});
	}
}
