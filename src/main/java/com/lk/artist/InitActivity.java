/*
 * Startup and account-switch screen that refreshes the stored login and then moves on. onCreate
 * picks the credentials. With no logid extra and isOnline true it uses the saved logid and
 * password; otherwise it takes logid, pwd and ischange from the intent. A Timer then runs init off
 * the main thread. When the network is up and a logid is set, init fetches GetUserInfo and saves
 * the first row through saveLoginInfo, or calls logout if no row comes back. It then returns to
 * the caller or opens WebviewActivity, starts ServiceNews and cancels the timer.
 */
package com.lk.artist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.ServiceNews;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.tencent.open.utils.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InitActivity extends BaseActivity_Artist {
	
	private Timer timer = new Timer();
	/**
	 * The page_ values are what init sends. The fields below hold the raw intent extras.
	 */
	private String page_logid="",page_pwd="",page_ischange="0";
	
	private String _logid="",_pwd="",_ischange="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_init);
		

		
		_logid=getIntent().getStringExtra("logid");
		_pwd=getIntent().getStringExtra("pwd");
		// Each extra is null when absent, and isStartPage treats a null logid as a cold start.
		_ischange = getIntent().getStringExtra("ischange");	
		
		if(isStartPage() && isOnline()){
			
			page_logid=getLogid();
			page_pwd=getPwd();
			
		}else{
			
			page_logid=_logid;
			page_pwd=_pwd;
			// On a cold start with isOnline false, page_logid takes the null extra, so init skips
			// the lookup.
			page_ischange = _ischange;  
		}	
		
		TimerTask timertask = new TimerTask() {

			@Override
			public void run() {
				init();
			}
		};
		// A 1 ms delay runs init on the Timer's background thread, which keeps the blocking web
		// call off the UI thread.
		timer.schedule(timertask, 1);
		
		CommonTool.CreateLOCAL_CACHE_PATH();//创建缓存目录	
	}	
	
	/**
	 * True when no logid extra was passed, so the screen was opened at launch rather than for a
	 * switch.
	 */
	private boolean isStartPage(){
		
		boolean rtn = true;
		
		if(_logid!=null && _logid!="")rtn = false;
		
		return rtn;
		
	}

	private void init() {
		
		if(CommonTool.isNetworkConnected(InitActivity.this)){

			// 判断是本地登陆还是顶部切换
			if (page_logid != null && !"".equals(page_logid)) {
				
				// WebService接口方法中需要的参数
				Map<String, String> values = new HashMap<String, String>();
				values.put("logid", page_logid);
				values.put("pwd", page_pwd);

				ArrayList<HashMap<String, Object>> list = WebService
						.convertXMLToList(WebService.executeWebService(
								"GetUserInfo", values));

				if (list != null && list.size() > 0) {

					HashMap<String, Object> map = list.get(0);
					// 获取登陆用户IREC;
					String _userid="", _artistid="", _sld="", _shorturl="", _logo="", _name="", _byname="", _nickname="", _type="", _level="", _expire = "";

					// Missing keys become empty strings before saving. Only the first row is read.
					_userid = map.get("irecno") == null ? "" : map.get("irecno").toString();
					_artistid = map.get("artistID") == null ? "" : map.get("artistID").toString();
					_sld = map.get("sld") == null ? "" : map.get("sld").toString();
					_shorturl = map.get("shorturl") == null ? "" : map.get("shorturl").toString();
					_logo = map.get("logo") == null ? "" : map.get("logo").toString();
					_name = map.get("name") == null ? "" : map.get("name").toString();
					_byname = map.get("byname") == null ? "" : map.get("byname").toString();
					_nickname = map.get("nickname") == null ? "" : map.get("nickname").toString();
					_type = map.get("type") == null ? "" : map.get("type").toString();
					_level = map.get("level") == null ? "" : map.get("level").toString();
					_expire = map.get("expire") == null ? "" : map.get("expire").toString();
					

					// 保存登录信息
					saveLoginInfo(InitActivity.this, _userid, _artistid, _sld, _shorturl,
							_logo, _name, _byname, _nickname, _type, page_logid,
							page_pwd, _level, _expire);

				} else {
					
					// An empty or failed lookup calls logout instead of saving.
					logout();
				}
			}
		}else{
			
			// init runs on the timer thread, so the toast is posted to the main handler.
			ThreadManager.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(InitActivity.this.getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				}
			});	
		}
		
		// Both branches run even after a skipped or failed lookup. A switch returns code 300 with
		// the ischange value; a cold start opens WebviewActivity.
		if(!isStartPage()){
			
			//顶部切换账号的回调
			Intent resultIntent = new Intent();
			resultIntent.putExtra("ischange", page_ischange);  
			setResult(300, resultIntent);  
			
			finish();
			
		}else{

			Intent it = new Intent(InitActivity.this, WebviewActivity.class);
			startActivity(it);
			
			finish();
		}
		
		Intent queueService = new Intent(InitActivity.this, ServiceNews.class);  
		startService(queueService);			
		// Stops the Timer thread; its single scheduled task is the one running now.
		timer.cancel();
	}
	
	@Override  
	public void onBackPressed()  
	{  
	   // Back cancels any pending init and ends the whole process.
	   timer.cancel();  
	   System.exit(0);  
	}  
	
}
