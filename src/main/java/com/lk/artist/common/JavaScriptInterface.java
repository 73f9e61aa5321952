/*
 * Bridge object exposed to the JavaScript of a page loaded in the host activity's WebView, letting
 * the page save login data, show or hide the share button, scan codes, navigate back, zoom images
 * and share. WebView calls these methods off the UI thread, so every method that touches views or
 * starts activities posts its work through runOnUiThread. Sharing runs either through
 * FenxiangActivity (shareButtonClick) or directly through FenXiang (share). backPrePage and the
 * back branch of isNeedBackrefresh cast context to WebviewActivity, so the bridge must be created
 * with that activity.
 */
package com.lk.artist.common;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.liji.imagezoom.util.ImageZoom;
import com.lk.artist.R;
import com.lk.artist.WebviewActivity;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.FenXiang;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
	/**
	 * Host activity, used for UI-thread posting, starting activities and as the share context.
	 */
	Activity context;
	WebView wv;
	/**
	 * Button the page reuses as its share button; shown by showShareButton and hidden by
	 * isNeedBackrefresh("1").
	 */
	Button btn_yangban;

	/** Instantiate the interface and set the context */
	public JavaScriptInterface(Activity context, WebView wv, Button btn_yangban) {
		this.context = context;
		this.wv = wv;
		this.btn_yangban = btn_yangban;

	}

	/**
	 * 更新登入数据
	 * 
	 * @param userid
	 * @param artistid
	 */
	@JavascriptInterface
	public void updateLoginInfo(final String userid, final String artistid,
			final String sld, final String shorurl, final String logo,
			final String username, final String byname, final String nickname,
			final String usertype, final String logid, final String pwd,
			final String level, final String expire) {

		context.runOnUiThread(new Runnable() {
			public void run() {
				// Login data is saved through a fresh BaseActivity_Artist instance, with the real
				// activity passed in as the context.
				BaseActivity_Artist ba = new BaseActivity_Artist();
				ba.saveLoginInfo(context, userid, artistid, sld, shorurl, logo,
						username, byname, nickname, usertype, logid, pwd,
						level, expire);
				
				//调用接口 让客户端激活
				new Thread(){
					JSONObject json = null;
					String content;

					public void run() {
						Map<String, String> values = new HashMap<String, String>();
						values.put("userid", userid);
						try {
							// Notifies the server on a worker thread that this user is using the
							// app; the reply is parsed but errors are only printed.
							content = WebService.executeWebService( "SetUseAppState", values);
							if (content != null && !content.isEmpty()) {
								json = new JSONObject(content);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	/**
	 * 显示分享按钮
	 */
	@JavascriptInterface
	public void showShareButton() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				btn_yangban.setText(context.getResources().getText(R.string.fenxiang));
				// VISIBLE is the View constant, reached through the WebView reference.
				btn_yangban.setVisibility(wv.VISIBLE);
			}
		});
	}

	/**
	 * 扫一扫 - 添加产品到招标
	 * 
	 * @param productid
	 *         传过来的产品ID，待添加到招标清单
	 */
	@JavascriptInterface
	public void captureCode(final String productid) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The product ID is kept in a static field so the code handling the scan result
				// can read it; without camera permission only CAMERA_REQUEST_TYPE is set to 1 and
				// no scan starts here.
				CommonTool.PRODUCTIDFORCODE = productid;
				if (CommonTool.CameraPermission(context)) {
					CommonTool.config(context);
					Intent i = new Intent(context, CaptureActivity.class);
					context.startActivityForResult(i, 0);
				} else {
					CommonTool.CAMERA_REQUEST_TYPE = 1;
				} 
			}
		});
	}

	/**
	 * 返回上一页
	 */
	@JavascriptInterface
	public void backPrePage() {
		context.runOnUiThread(new Runnable() {
			// This cast requires the host to be a WebviewActivity.
			public void run() {
				((com.lk.artist.WebviewActivity) context).onBackButtonClick();
			}
		});
	}

	/**
	 * 点击分享按钮，打开分享界面
	 * 
	 * @param title
	 * @param content
	 * @param imgdefault
	 * @param img
	 * @param url
	 */
	@JavascriptInterface
	public void shareButtonClick(final String title, final String content,
			final String imgdefault, final String img, final String url,final String isCount,final String artistid,final String productid) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent(context, FenxiangActivity.class);
				i.putExtra("title", title);
				i.putExtra("content", content);
				i.putExtra("imgdefault", imgdefault);
				// An empty img is replaced by imgdefault here; a null img is passed on as null and
				// FenxiangActivity then swaps it for the default itself.
				if("".equals(img)){
					i.putExtra("img", imgdefault);
				}else{
					i.putExtra("img", img);
				}
				i.putExtra("url", url);
				i.putExtra("iscount", isCount);
				i.putExtra("artistid", artistid);
				i.putExtra("productid", productid);
				context.startActivity(i);
			}
		});
	}

	/**
	 * 是否刷新后退页面
	 * 
	 * @param isneed
	 */
	@JavascriptInterface
	public void isNeedBackrefresh(final String isneed) {
		// Only "1" hides the share button; any other value, null included, navigates back through
		// WebView history first, then fragmentGoBack, and finishes the activity when neither can
		// go back.
		if ("1".equals(isneed)) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					btn_yangban.setVisibility(wv.INVISIBLE);// 隐藏分享按钮
				}
			});
		} else {
			context.runOnUiThread(new Runnable() {
				public void run() {
					if (wv.canGoBack()) {
						wv.goBack(); // goBack()表示返回WebView的上一页面
					} else if (!((WebviewActivity) context).fragmentGoBack()) {
						context.finish();
					}
				}
			});
		}

		
	}

	/**
	 * 页面是否编辑状态
	 * 
	 * @param isEdited
	 */
	@JavascriptInterface
	public void isEdited(final String isEdited) {
		// This stores a flag in a static field without posting to the UI thread, since no view is
		// touched.
		MyApplication.PAGE_ISEDITED = isEdited;

	}

	/**
	 * 放大图片
	 * 
	 * @param imgs
	 *            图片集合(“artistsplit”为分隔符)
	 * @param nowImgUrl 当前点击的图片路径
	 */
	@JavascriptInterface
	public void imgview(final String imgs,final String nowImgUrl) {
		List<String> list=new ArrayList<String>();
		
		// For example "a.jpgartistsplitb.jpg" gives ["a.jpg", "b.jpg"]; a string without the
		// separator becomes a one-item list.
		if(imgs.contains("artistsplit")){
			String[] strs = imgs.split("artistsplit");
			for (int i = 0; i < strs.length; i++) {    
				list.add(strs[i]);
			}    
		}else{
			list.add(imgs);
		}
		
		ImageZoom.show(context, nowImgUrl, list);

	}
	
	/**
	 * Unparseable input yields an empty object, so share then reads empty strings for every field.
	 */
	private JSONObject jsonStringToJson(String jsonData){
    	JSONObject json=null;
    	try {
    		json = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			json=new JSONObject();
		}
    	return json;
    }
	
	private String getJsonString(final JSONObject json,String name){
    	String result="";
    	try {
    		// JSONObject.get throws for a missing key, so an absent field returns "" after
    		// printing the trace.
    		result=json.get(name).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return result;
    }
	
	/**
	 * 打开原生页面，目前不做处理
	 * 
	 * @param url
	 *            页面地址
	 */
	@JavascriptInterface
	public int openAppPage(final String url) {
		// The posted runnable is empty and the call always returns 0.
		context.runOnUiThread(new Runnable() {
			public void run() {
				
			}
		});
		return 0;
	}

	/**
	 * 分享
	 * @return
	 */
	@JavascriptInterface
	public int share(final String jsonData){
		final JSONObject json = jsonStringToJson(jsonData);
		context.runOnUiThread(new Runnable() {
			public void run() {
				String url=getJsonString(json, "url");
				String title=getJsonString(json, "title");
				String description=getJsonString(json, "description");
				// The image path from the page is taken as relative and prefixed with the martist
				// host on CommonTool.Domain(); a missing img_url leaves only the prefix.
				String img_url="http://martist." + CommonTool.Domain() + getJsonString(json, "img_url");
				String to_app=getJsonString(json, "to_app");
				// to_app "8" becomes "1", which selects Qzone for QQ shares and is passed as the
				// send type for WeChat; every other value becomes "".
				if("8".equals(to_app)){
					to_app="1";//空间判断TO_APP
				}else{
					to_app="";
				}
				String _type=getJsonString(json, "t");
				// Only t "1" goes to QQ or Qzone; any other value shares to WeChat with an empty
				// default image.
				if("1".equals(_type)){//QQ/QQ空间
					if("1".equals(to_app)){
						FenXiang fx=new FenXiang();
						fx.Qzone(context, title, description, url, img_url);
					}else{
						new FenXiang().QQ(context, title, description, url, img_url);
					}
				}else{
					new FenXiang().WeiXin(context, title, description, url, to_app, img_url, "");
				}
			}
		});
		
		return 0;
	}
}
