/*
 * Builds share requests for QQ, QQ zone and WeChat from a title, text, link and image, and hands
 * them to the SDK clients that `MyApplication` holds in `mTencent` and `mWeixin`. Each public
 * method fills a `Bundle` and passes it to a private `doShare…` method. That method posts to the
 * main handler, and the runnable builds and sends the request only if the matching client field is
 * non-null; otherwise nothing is sent. `QQ_Text` instead fires a plain-text `ACTION_SEND` intent
 * aimed at a QQ activity. The WeChat webpage share first downloads and shrinks a thumbnail on a
 * new thread. The share-type and flag fields are instance state read when the posted runnable
 * runs, not when the share is requested.
 */
package com.lk.systemlibrary.uitl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lk.artist.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 分享封装类
 *
 */
public class FenXiang {
	
	/** 分享到QQ空间的分享类型  */
	private int qzone_shareType = 1;

	/** 分享到QQ的分享类型  */
	private int qq_shareType = 1;

	/** 分享附加标志 */
	private int mExtarFlag = 0x00;

	
    //QQ分享回调
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            if(qq_shareType != 5)
            {
            }
        }
        @Override
        public void onComplete(Object response) {

        }
        @Override
        public void onError(UiError e) {


        }

    };
	
	/**
	 * 分享到QQ空间
	 */
	public void Qzone(final Activity activity, String _title,String _content,String url,String imageurl)
	{
		// The field is reset on every call and then copied into the bundle as `req_type`, so the
		// request uses 1 whatever an earlier call left there.
		qzone_shareType = 1;
		String appName = activity.getResources().getString(R.string.app_name);
		final Bundle params = new Bundle();
		params.putString("title", _title);
		params.putString("targetUrl", url);
		params.putString("summary",	_content);
		//支持传多个imageUrl
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The list always holds exactly one entry, and a null `imageurl` is added as a null
		// element.
		imageUrls.add(imageurl);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", appName);
		params.putInt("req_type", qzone_shareType);
		// Sets the shared flag to 1 for this share; QQ() sets it back to 0 for its own.
		mExtarFlag = 1;
		params.putInt("cflag", mExtarFlag);
		// `params` is final because the posted runnable captures it; it must not be changed after
		// this call.
		doShareToQzone(activity,params);
	}
	
	
	/**
	 * 分享到QQ空间的具体实现
	 * @param params
	 */
	private void doShareToQzone(final Activity activity,final Bundle params) {
		//QZone分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
		    @Override
		    public void run() {
		    	// Requires the activity's application object to be a `MyApplication`; otherwise
		    	// the cast throws inside the posted runnable on the main thread.
		    	MyApplication myApplication = (MyApplication)activity.getApplication();
		    	if (null != myApplication.mTencent) {
		    		// Results, errors and cancels all go to `qqShareListener`, which is shared by
		    		// the QQ and QQ zone shares.
		    		myApplication.mTencent.shareToQzone(activity, params, qqShareListener);
		    	}
		    }
		});
	}	
	
	/**
	 * 分享内容到QQ (Text)
	 */
	public void QQ_Text(final Activity activity, String _title,String _content)
	{
	     Intent share_intent = new Intent(Intent.ACTION_SEND);
		 // The explicit component targets one QQ activity, so the intent is not matched against
		 // other apps that accept text.
		 ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
	     share_intent.setComponent(comp);
	     share_intent.putExtra(Intent.EXTRA_TEXT, _content);
	     share_intent.setType("text/plain");
	     share_intent.putExtra(Intent.EXTRA_SUBJECT, _title);
	     // The intent is wrapped in a chooser titled "发送" rather than started directly.
	     activity.startActivity((Intent.createChooser(share_intent, "发送")));
	}	
	
	/**
	 * 分享到QQ 默认分享
	 */
	public void QQ(final Activity activity, String _title,String _content,String url,String imageurl)
	{
		qq_shareType = 1;
		String appName = activity.getResources().getString(R.string.app_name);
		final Bundle params = new Bundle();
		params.putString("title", _title);
		params.putString("targetUrl", url);
		params.putString("summary",	_content);
		// Unlike `Qzone`, the image goes in as a single string under the same key, not as a list.
		params.putString("imageUrl", imageurl);
		params.putString("appName", appName);
		params.putInt("req_type", qq_shareType);
		// Clears the flag that `Qzone` may have set to 1 on this same instance before it is copied
		// into the bundle.
		mExtarFlag = 0x00;
		params.putInt("cflag", mExtarFlag);
		
		doShareToQQ(activity,params);		
	}
	
	/**
	 * 分享到QQ的具体实现
	 * @param params
	 */
	private void doShareToQQ(final Activity activity,final Bundle params) {
		//QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
		    @Override
		    public void run() {
		    	MyApplication myApplication = (MyApplication)activity.getApplication();
		    	if (null != myApplication.mTencent) {
		    		myApplication.mTencent.shareToQQ(activity, params, qqShareListener);
		    	}
		    }
		});

	}		
	
	/**
	 * Set by each WeChat share: 1 (moments) for _type "1", else 0 (friends).
	 */
	private int weixin_shareType = 0;
	/**
	 * 分享到微信 (Text)
	 */
	public void WeiXin_Text(final Activity activity, String _title,String _content ,String _type)
	{
		// Any _type other than "1", including null, shares to friends (scene 0).
		weixin_shareType = "1".equals(_type) ? 1 : 0;

		// `doShareTextToWX` reads these three keys back by name; `description` and `content` both
		// carry `_content`.
		Bundle params = new Bundle();
		params.putString("title", _title);
		params.putString("description", _content);
		params.putString("content", _content);
		
		doShareTextToWX(activity,params);
	}
		
	private void doShareTextToWX(final Activity activity,final Bundle params) {
		//微信分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
		    @Override
		    public void run() {
		    	MyApplication myApplication = (MyApplication)activity.getApplication();
		    	if (null != myApplication.mWeixin) {
		    		
		    		String title = params.getString("title");
		    		String description = params.getString("description");
		    		String content = params.getString("content");
		    		
		    		WXTextObject textObj = new WXTextObject();
		    		// Only `content` becomes the text that is sent; title and description ride on
		    		// the message wrapper.
		    		textObj.text = content;

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.title = title;
					msg.description = description;
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction id is built from the current time in milliseconds, so two
					// requests made within the same millisecond get the same id.
					req.transaction = "webpage" + System.currentTimeMillis();
					req.message = msg;
					// `weixin_shareType` is read here when the runnable runs, so the value is the
					// one set by the latest `WeiXin` or `WeiXin_Text` call at that moment.
					req.scene = weixin_shareType;
					// 调用api接口发送数据到微信
					myApplication.mWeixin.sendReq(req);
		    	}
		    }
		});		
	}	
	
	/**
	 * 分享到微信
	 */
	public void WeiXin(final Activity activity, String _title,String _content,String _url ,String _type, final String imageUrl,final String imageDefaultUrl)
	{
		// `"1".equals` handles a null `_type` without throwing, which gives scene 0.
		weixin_shareType = "1".equals(_type) ? 1 : 0;
		
		final Bundle params = new Bundle();
		params.putString("title", _title);
		params.putString("description", _content);
		params.putString("targetUrl", _url);
		
		// The download runs on a new plain thread because network I/O on the main thread is not
		// allowed; the share is posted back to the main handler afterwards.
		new Thread()
		{
		   public void run() 
			 {
			        try {
			            // With no image URL, no download happens and `thumbData` stays unset, so
			            // the launcher icon is used.
			            if(imageUrl != null && !imageUrl.equals("")) 
					 	{ 	
				        	//图片地址不为空时下载缩略图
							URL url = new URL(imageUrl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
							conn.setRequestMethod("GET");  
							// Only a connect timeout of 5000 ms is set; reading the body has no
							// timeout of its own here.
							conn.setConnectTimeout(5 * 1000);  
							InputStream inStream = conn.getInputStream(); 
							
							byte[] data = readStream(inStream);
							// `readStream` returns null only when `compressImage` could not get
							// the image down to the size limit.
							if(data == null)
							{
								//压缩失败时改用默认图片
								if(imageDefaultUrl != null && !imageDefaultUrl.equals("")) 
								{
									url = new URL(imageDefaultUrl);	
									conn = (HttpURLConnection) url.openConnection();  
									conn.setRequestMethod("GET");  
									conn.setConnectTimeout(5 * 1000);  
									inStream = conn.getInputStream();  
									data = readStream(inStream);
									// The default image goes through the same compression, so
									// `data` may be null again; a null byte array under
									// `thumbData` still leads to the icon fallback.
									params.putByteArray("thumbData", data);
								}								
							}
							else
							{
								params.putByteArray("thumbData", data);
							}
					 	}
					 } catch (MalformedURLException e) {  
					     e.printStackTrace();  
					 } catch (IOException e) {  
					     e.printStackTrace();  
					 }catch (Exception e) {  
					     e.printStackTrace();  
					 }
			        // Also reached when the download or decoding threw: with no thumbData set,
			        // doShareToWX falls back to the launcher icon.
			        doShareToWX(activity,params);
			}
			 /* 
			  * 获取流
			  */  
			 private byte [] readStream(InputStream inStream) throws Exception{  
				 // Buffers the whole response in memory in 1024-byte reads, closes the stream, and
				 // returns the compressed bytes or null.
				 ByteArrayOutputStream outSteam = new ByteArrayOutputStream();  
				 byte[] buffer = new byte[1024];  
				 int len = 0;  
				 while( (len=inStream.read(buffer)) != -1){  
				    outSteam.write(buffer, 0, len);  
				 }  
				 outSteam.close();  
				 inStream.close(); 
				 ByteArrayOutputStream bos = compressImage(outSteam); 
				 // Example: a 20 KB download is returned unchanged; a 200 KB photo that is still
				 // over the limit at quality 10 gives null.
				 return bos == null ? null : compressImage(outSteam).toByteArray();	//压缩失败时返回null
			 }  
			 
			 /**   
			  * 图片压缩，无法压缩到32K以内时返回null
			  * @param image 原始图片数据
			  * @return 压缩后的图片数据
			  */  
			 private ByteArrayOutputStream compressImage(ByteArrayOutputStream image) {   
			    // 判断如果图片大于32K,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出  
			    if (image.toByteArray().length / 1024 >= 32) {
			    	 // The threshold uses integer division: 32767 bytes gives 31 and is returned
			    	 // as is, while 32768 bytes gives 32 and is recompressed.
			    	 ByteArrayInputStream mIS = new ByteArrayInputStream(image.toByteArray());  
			         // decodeStream returns null for undecodable bytes, which makes the compress
			         // call below throw; after the thread's catch-all the share goes with the icon.
			         Bitmap bitmap = BitmapFactory.decodeStream(mIS, null, null);  
			         // The first encode at quality 100 decides whether any re-encode loop is
			         // needed at all.
			         ByteArrayOutputStream baos = new ByteArrayOutputStream();   
			        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
			         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
			         // Quality steps down 90, 80, … 10. If the pass at 10 is still too large,
			         // options has reached 0 and the result becomes null, so at most nine
			         // re-encodes are tried.
			         int options = 90;   
			         // 循环判断压缩后图片是否大于32kb,大于继续压缩         
			         while (baos.toByteArray().length / 1024 > 32) {   
			             // 重置baos即清空baos   
			             baos.reset();   
			             // 这里压缩options%，把压缩后的数据存放到baos中   
			             bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  
			             // Sizes are compared in whole kilobytes, so any encode under 33792 bytes
			             // (33 × 1024) ends the loop.
			             options -= 10;   
			             // This check runs only after the quality-10 pass, which is the pass that
			             // leaves `options` at 0.
			             if (options == 0 && baos.toByteArray().length / 1024 > 32) {
			                 baos = null;
			                 break;
			             }
			         }  
			         // `baos` may be null here, and `readStream` maps that null to a null return.
			         image = baos;
			         return image;
			        }  
			        return image;   	
			 } 

		}.start();	
	}	
	
	/**
	 * Builds a link message for `targetUrl` with the title and description that `WeiXin` stored in
	 * the bundle.
	 */
	private void doShareToWX(final Activity activity,final Bundle params) {
		//微信分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
		    @Override
		    public void run() {
		    	MyApplication myApplication = (MyApplication)activity.getApplication();
		    	if (null != myApplication.mWeixin) {		    		
		    		
		    		String title = params.getString("title");
		    		String description = params.getString("description");
		    		String targetUrl = params.getString("targetUrl");		        			    		 
		    		// A missing key and a key stored with null both give null here, and both lead
		    		// to the icon branch.
		    		byte[] thumb = params.getByteArray("thumbData"); 
		    		
		    		WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = targetUrl;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = webpage;
					msg.title = title;
					msg.description = description;
					
					if(thumb != null) 
					{ msg.thumbData = thumb; }
					else
					{
						//获取本地缩略图 
						Bitmap thumb_bmp = BitmapFactory.decodeResource(activity.getResources(),R.drawable.ic_launcher); 
						// The launcher icon bitmap is turned into bytes by
						// `CommonTool.bmpToByteArray`, so every WeChat link share has some
						// thumbnail.
						msg.thumbData = CommonTool.bmpToByteArray(thumb_bmp, true);
					}
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = "webpage" + System.currentTimeMillis();
					req.message = msg;
					req.scene = weixin_shareType;
					// 调用api接口发送数据到微信
					myApplication.mWeixin.sendReq(req);
		    	}
		    }
		});		
	}	
}
