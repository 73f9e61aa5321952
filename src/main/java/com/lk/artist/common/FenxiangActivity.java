/*
 * Shows a share picker that reads its share data from the launching Intent and wires four buttons
 * to WeChat friend, WeChat moments, QQ and Qzone targets. init reads the extras and picks the
 * image, then initControl binds the views. Each button click tags fx_url with a channel fragment
 * when iscount is "1", then calls weixinSend or QQSend and closes the screen. Both send methods
 * fire the optional count request, swap the site URL inside the content for the artist short URL,
 * and pass everything to the shared FenXiang helper.
 */
package com.lk.artist.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lk.artist.R;
import com.lk.systemlibrary.uitl.FenXiang;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享类
 */
public class FenxiangActivity extends BaseActivity_Artist {
	private LinearLayout ll_otherarea;
	private ImageButton imagebutton_weixin;
	private ImageButton imagebutton_weixinpyq;
	private ImageButton imagebutton_qq;
	private ImageButton imagebutton_qqzone;
	
	private String fx_title;
	private String fx_content;
	private String fx_imgdefault;
	private String fx_img;
	private String fx_url;
	private String fx_iscount;
	private String fx_artistid;
	private String fx_productid;
	/**
	 * One helper instance serves both weixinSend and QQSend for the life of the screen.
	 */
	private FenXiang fxObj=new FenXiang();//分享工具类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_fenxiang);
	        // init has to run after setContentView, because initControl looks up views that only
	        // exist once the layout is inflated.
	        init();
	}
	
	/**
	 * Any extra the caller did not put comes back as null, so every fx_ field may be null.
	 */
	private void init() {
		fx_title = getIntent().getStringExtra("title");
		fx_content = getIntent().getStringExtra("content");
		fx_imgdefault = getIntent().getStringExtra("imgdefault");
		fx_img = getIntent().getStringExtra("img");
		fx_url = getIntent().getStringExtra("url");
		fx_iscount = getIntent().getStringExtra("iscount");
		fx_artistid = getIntent().getStringExtra("artistid");
		fx_productid = getIntent().getStringExtra("productid");

		// 没有图片，或图片路径最后一段没有扩展名时使用默认图片
		if (fx_img == null || fx_img.contains("/") && !fx_img.substring(fx_img.lastIndexOf("/")).contains(".")) {
			// Because && binds tighter than ||, "a/b/pic" falls back to the default (its last
			// segment "/pic" has no dot), while "a/b/pic.jpg" and a value with no slash at all are
			// kept.
			fx_img = fx_imgdefault;
		}

		initControl();
	}

	private void initControl() {
		
		// Tapping this layout closes the screen without sharing anything.
		ll_otherarea = (LinearLayout) findViewById(R.id.ll_otherarea);
		ll_otherarea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FenxiangActivity.this.finish();
			}
		});
		
		imagebutton_weixin = (ImageButton) findViewById(R.id.weixin);
		imagebutton_weixinpyq = (ImageButton) findViewById(R.id.weixinpyq);
		imagebutton_qq = (ImageButton) findViewById(R.id.qq);
		imagebutton_qqzone = (ImageButton) findViewById(R.id.qqzone);
		
		imagebutton_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fragment is appended before the send so the shared link carries the channel
				// tag; the screen finishes right after, so the edited fx_url is not reused.
				if ("1".equals(fx_iscount)) {// 是作品推广
					fx_url = fx_url + "#app-friend";// 微信好友
				}
				// The friend button passes "2" and the moments button passes "1" as the send type
				// to FenXiang.WeiXin.
				weixinSend("2");
				FenxiangActivity.this.finish();
			}
		});
		
		imagebutton_weixinpyq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("1".equals(fx_iscount)) {// 是作品推广
					fx_url = fx_url + "#app-weichat";// 微信朋友圈
				}
				weixinSend("1");
				FenxiangActivity.this.finish();
			}
		});
		
		imagebutton_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("1".equals(fx_iscount)) {// 是作品推广
					fx_url = fx_url + "#app-cqq";// QQ好友
				}
				// QQSend treats "2" as QQ friend and "1" as Qzone.
				QQSend("2");
				FenxiangActivity.this.finish();
			}
		});
		
		imagebutton_qqzone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("1".equals(fx_iscount)) {// 是作品推广
					fx_url = fx_url + "#app-qzone";// QQ空间
				}
				QQSend("1");
				FenxiangActivity.this.finish();
			}
		});
	}
	
	// 作品推广量
	private void fx_artistcount() {
		// Runs only for promotion shares, posting artistid and productid to "fenxiang_artistcount"
		// on a new thread so the network call stays off the UI thread; JSON errors are only
		// printed.
		if ("1".equals(fx_iscount)) {// 是作品推广
			new Thread(){
				JSONObject json = null;
				String content;
				
				@Override
				public void run() {
					Map<String, String> values = new HashMap<String, String>();
		    		values.put("artistid", fx_artistid);
					values.put("productid", fx_productid);
					try {
						content = WebService
								.executeWebService("fenxiang_artistcount",
										values);
						if (content != null && !content.isEmpty()) {
							json = new JSONObject(content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	private void weixinSend(String sendType) {
		fx_artistcount();
		String _content = fx_content;
		if(_content!=null){
			// Every occurrence of the base class's website URL is replaced by the artist short
			// URL; null content is passed through unchanged.
			_content=_content.replace(getWebSiteUrl(),getArtistShortURL());
		}
		fxObj.WeiXin(this, fx_title,
				_content, fx_url, sendType, fx_img,
				fx_imgdefault);
	}
	
	private void QQSend(String sendType) {
		fx_artistcount();
		String _content = fx_content;
		if(_content!=null){
			_content=_content.replace(getWebSiteUrl(),getArtistShortURL());
		}
		// Any value other than "1" goes to QQ friend.
		if ("1".equals(sendType)) {
			fxObj.Qzone(this,fx_title,_content,fx_url,fx_img);
		} else {
			fxObj.QQ(this, fx_title, _content, fx_url,fx_img);
		}
	}
}
