/*
 * Builds a business-card text and hands it to the fxObj share calls or the device SMS app. Input
 * comes from intent extras or, when launched through a URI, from its query parameters, which
 * override the extras. If a cardid is known, a background thread fetches GetCardInfo, rebuilds
 * content from the first row and re-runs init on the UI thread. init fills defaults, may pick a
 * channel and finish at once according to sendsms_type, and shows the content with its 【…】 header
 * enlarged. A result for request 300 runs init(true), which swaps the website placeholder and
 * repeats the automatic send.
 */
package com.lk.artist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.FenXiang;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SendsmsActivity extends BaseActivity_Artist {
	private TextView _title, _sendcontent;
	private ImageButton imagebutton_weixin, imagebutton_qq, imagebutton_sms;
	private Button returnBtn;

	private FenXiang fxObj = new FenXiang();
	/**
	 * Set to true only on the URI path; the card thread then leaves the baiyiwebsite placeholder
	 * in content instead of replacing it.
	 */
	private boolean _fromwebsite = false;
	/**
	 * Cleared on the URI path when login is skipped; init(false) then performs the automatic send
	 * straight away.
	 */
	private boolean _islogin = true;

	// 1:优先显示微信 2：qq 3：短信 4：自动发送到微信 5：自动发送到qq
	private String sendsms_type = "";
	private String browser = "";

	// 发送分享中的内容
	private String cardid = "";
	private String title = "发送名片";
	private String content = "";
	private String fenxiang_type = "";// 1：分享 2：文字
	private String fenxiang_title = "名片";
	private String fenxiang_URL = "";
	private String fenxiang_image = "";

	private android.text.Spannable span = new SpannableString("");

	/**
	 * isDelay is true only from onActivityResult; both branches share the same dispatch on
	 * sendsms_type, and the last step always refreshes the shown text.
	 */
	private void init(boolean isDelay) {
		// Without an image from the URI, the user's head image under /upload/head/ is used, or the
		// generic logo when the user has none.
		if ("".equals(fenxiang_image)) {
			String _userlogo = getUserLogo();
			if ("".equals(_userlogo))
				fenxiang_image = CommonTool.MobileUrl()
						+ "/images/phoneindex/logo.png";
			else
				fenxiang_image = CommonTool.MobileUrl() + "/upload/head/"
						+ getUserLogo();
		}

		_title.setText(title);

		if (isDelay) {
			// Any exception here leaves content unchanged and the send goes ahead with the
			// placeholder still in it.
			try {
				content = content.replaceAll("baiyiwebsite", getWebSiteUrl());
			} catch (Exception e) {

			}
			// Types 1 to 3 click the matching button so the manual path runs with sendType "0";
			// types 4 and 5 pass "1". finish() follows each send, and an unknown type neither
			// sends nor finishes.
			if ("1".equals(sendsms_type)) {
				imagebutton_weixin.performClick();
				finish();
			} else if ("2".equals(sendsms_type)) {
				imagebutton_qq.performClick();
				finish();
			} else if ("3".equals(sendsms_type)) {
				imagebutton_sms.performClick();
				finish();
			} else if ("4".equals(sendsms_type)) {
				weixinSend("1");
				finish();
			} else if ("5".equals(sendsms_type)) {
				QQSend("1");
				finish();
			}
		} else if (!_islogin) {
			if ("1".equals(sendsms_type)) {
				imagebutton_weixin.performClick();
				finish();
			} else if ("2".equals(sendsms_type)) {
				imagebutton_qq.performClick();
				finish();
			} else if ("3".equals(sendsms_type)) {
				imagebutton_sms.performClick();
				finish();
			} else if ("4".equals(sendsms_type)) {
				weixinSend("1");
				finish();
			} else if ("5".equals(sendsms_type)) {
				QQSend("1");
				finish();
			}
		}

		if ("".equals(content) || content == null) {

		} else {
			Spannable span = new SpannableString(content);
			// The span runs from the first 【 through the first 】, the +1 taking in the closing
			// bracket: for "【X名片】\n..." it covers indices 0 to 4, end 5, at 40 px.
			if (content.contains("【") && content.contains("】"))
				span.setSpan(
						new AbsoluteSizeSpan(40),
						content.indexOf("【"),
						content.indexOf("】") + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			_sendcontent.setText(span);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendsms);

		// Views are bound before any init call, since init writes to _title and _sendcontent and
		// may click the buttons.
		_title = (TextView) findViewById(R.id.tv_title);
		_sendcontent = (TextView) findViewById(R.id.sendcontent);
		imagebutton_weixin = (ImageButton) findViewById(R.id.weixin);
		imagebutton_qq = (ImageButton) findViewById(R.id.qq);
		imagebutton_sms = (ImageButton) findViewById(R.id.sms);
		returnBtn = (Button) findViewById(R.id.btn_return);

		cardid = getIntent().getStringExtra("cardid");
		fenxiang_type = getIntent().getStringExtra("fxtype");
		if (fenxiang_type == null || "".equals(fenxiang_type))
			fenxiang_type = "2";

		fenxiang_title = getIntent().getStringExtra("fx_title");
		if (fenxiang_title == null || "".equals(fenxiang_title))
			fenxiang_title = "名片";

		content = getIntent().getStringExtra("content");

		// 根据intent的协议字段判断是从哪里调用
		Intent intent = getIntent();
		// A URI means a launch from a web page; parameters that are present and non-empty replace
		// the values read from the extras.
		Uri uri = intent.getData();
		if (uri != null) {

			String _logid = uri.getQueryParameter("logid");
			String _pwd = uri.getQueryParameter("pwd");

			String _id = uri.getQueryParameter("id");
			String _title = "";
			String wb_title = "";
			String _content = "";
			String _url = "";
			try {
				// Objects.toString turns a missing parameter into "", so these four fields end up
				// as "" rather than null when absent.
				_title = URLDecoder.decode(Objects.toString(uri.getQueryParameter("title"), ""),
						"UTF-8");
				wb_title = URLDecoder.decode(Objects.toString(uri.getQueryParameter("fx_title"), ""),
						"UTF-8");

				_content = URLDecoder.decode(Objects.toString(uri.getQueryParameter("content"), ""),
						"UTF-8");
				_url = URLDecoder.decode(Objects.toString(uri.getQueryParameter("url"), ""), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Unlike the four above, these values are not URL-decoded and are null when the
			// parameter is missing.
			String _fenxiang_type = uri.getQueryParameter("fxtype");
			String _type = uri.getQueryParameter("type");
			String _pic = uri.getQueryParameter("fx_pic");
			String _browser = uri.getQueryParameter("browser");

			if (!"".equals(_id))
				cardid = _id;
			if (!"".equals(wb_title))
				fenxiang_title = wb_title;
			if (!"".equals(_title))
				title = _title;
			if (!"".equals(_content))
				content = _content;
			if (!"".equals(_url))
				fenxiang_URL = _url;
			if (!"".equals(_fenxiang_type))
				fenxiang_type = _fenxiang_type;
			if (!"".equals(_type))
				sendsms_type = _type;
			if (!"".equals(_pic))
				fenxiang_image = _pic;
			if (!"".equals(_browser))
				browser = _browser;

			// Login is skipped when a send type is given, when pwd or logid is empty, or when
			// browser is "1"; otherwise the credentials go to checkuser.
			if (!"".equals(sendsms_type) || "".equals(_pwd) || "".equals(_logid)
					|| "1".equals(browser)) {
				_islogin = false;
			} else {
				boolean _needlogin = false;
				if (!_needlogin) {
					checkuser(_logid, _pwd);
				}
			}

			_fromwebsite = true;
		} else {
			// With no URI, _islogin is still true here, so the stored login is checked.
			if (_islogin)
				checkLogin();
		}

		if (cardid != null && !"".equals(cardid)) {
			new Thread() {
				Boolean _iserror = false;
				ArrayList<HashMap<String, Object>> list = null;

				public void run() {
					// The finally block closes the wait dialog even if the web service call
					// throws.
					Dialogs waitDialog = Dialogs.forActivity(SendsmsActivity.this).ShowWaitDialog("请稍候", "正在加载...");
					Map<String, String> values = new HashMap<String, String>();
					try {
						if (cardid != null && !"".equals(cardid)) {
							values.put("cardid", cardid);
							// GetCardInfo takes the single parameter cardid; a null list is
							// treated as a load failure.
							list = WebService.convertXMLToList(WebService
									.executeWebService("GetCardInfo", values));
							if (list == null) {
								_iserror = true;
							}
						}
					} finally {
						waitDialog.CloseWaitDialog();
					}

					if (_iserror) {
						// On failure a message is shown and the activity is finished on the UI
						// thread.
						Dialogs.forActivity(SendsmsActivity.this).MessageDlg("加载失败");
						runOnUiThread();
					} else {
						// 填充名片信息
						if (list != null) {
							// Only the first row is read.
							HashMap<String, Object> _map = list.get(0);

							// A non-empty name replaces content with the header line; without one,
							// the following fields are appended to whatever content already held.
							if (_map.get("name") != null
									&& !"".equals(_map.get("name").toString()))
								content = "【" + _map.get("name").toString()
										+ "名片】";

							if (_map.get("position") != null
									&& !"".equals(_map.get("position")
											.toString()))
								content += "\n职位:" + _map.get("position");

							if (_map.get("phone") != null
									&& !"".equals(_map.get("phone").toString()))
								content += "\n固话:" + _map.get("phone");

							if (_map.get("fax") != null
									&& !"".equals(_map.get("fax").toString()))
								content += "\n传真:" + _map.get("fax");

							if (_map.get("mobilephone") != null
									&& !"".equals(_map.get("mobilephone")
											.toString()))
								content += "\n手机:" + _map.get("mobilephone");

							if (_map.get("qq") != null
									&& !"".equals(_map.get("qq").toString()))
								content += "\nQQ:" + _map.get("qq");

							if (_map.get("weixin") != null
									&& !"".equals(_map.get("weixin").toString()))
								content += "\n微信:" + _map.get("weixin");

							if (_map.get("weibo") != null
									&& !"".equals(_map.get("weibo").toString()))
								content += "\n微博:" + _map.get("weibo");

							if (_map.get("email") != null
									&& !"".equals(_map.get("email").toString()))
								content += "\n邮箱:" + _map.get("email");

							// The placeholder is replaced with the site URL now only when
							// getArtistSld() is non-empty and the launch did not come through a
							// URI; the send methods later swap that URL for the short one.
							content += "\n官网:baiyiwebsite";

							if (!"".equals(getArtistSld())
									&& _fromwebsite == false)
								content = content.replaceAll("baiyiwebsite",
										getWebSiteUrl());

							// Unit and address come after the website line.
							if (_map.get("unitname") != null
									&& !"".equals(_map.get("unitname")
											.toString()))
								content += "\n单位:" + _map.get("unitname");

							if (_map.get("address") != null
									&& !"".equals(_map.get("address").toString()))
								content += "\n地址:" + _map.get("address");
						}

						// init touches views, so it is posted to the UI thread.
						initOnUiThread();
					}
				}

				// This helper's name shadows the activity's runOnUiThread, hence the explicit
				// SendsmsActivity.this.
				private void runOnUiThread() {

					SendsmsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					});
				}

				private void initOnUiThread() {

					SendsmsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							init(false);
						}
					});
				}
			}.start();
		}

		imagebutton_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinSend("0");
			}
		});

		imagebutton_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QQSend("0");
			}
		});

		imagebutton_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works on a copy, so the displayed content keeps the full site URL while the
				// message carries the short URL.
				String _content = content;
				if (_content != null)
					_content = content.replace(getWebSiteUrl(),
							getArtistShortURL());

				// ACTION_VIEW with the mms-sms type and an sms_body extra opens the messaging app
				// with the text prefilled.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", _content);
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Shows the extras or URI content at once; the card thread calls init again when its data
		// arrives.
		init(false);
	}

	/**
	 * fenxiang_type "1" shares a link with title, URL and image, "2" shares plain text; any other
	 * value sends nothing.
	 */
	private void weixinSend(String sendType) {
		String _content = content;
		if (_content != null)
			_content = content.replace(getWebSiteUrl(), getArtistShortURL());
		if ("1".equals(fenxiang_type))
			fxObj.WeiXin(this, fenxiang_title, _content, fenxiang_URL,
					sendType, fenxiang_image, "");
		else if ("2".equals(fenxiang_type)) {
			fxObj.WeiXin_Text(this, fenxiang_title, _content, sendType);
		}
	}

	private void QQSend(String sendType) {
		String _content = content;
		if (_content != null)
			_content = content.replace(getWebSiteUrl(), getArtistShortURL());
		if ("1".equals(fenxiang_type)) {
			// In link mode sendType "1" (automatic type 5) goes to Qzone and anything else to QQ;
			// text mode ignores sendType.
			if ("1".equals(sendType))

				fxObj.Qzone(this, fenxiang_title, _content, fenxiang_URL,
						fenxiang_image);
			else
				fxObj.QQ(this, fenxiang_title, _content, fenxiang_URL,
						fenxiang_image);
		} else if ("2".equals(fenxiang_type)) {
			fxObj.QQ_Text(this, fenxiang_title, _content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 300 re-runs init in delayed mode; other requests only reach the superclass.
		if (requestCode == 300) {
			// 先弹出分享
			init(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
