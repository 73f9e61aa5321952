/*
 * A background `Service` that, once created, runs a thread polling the server every 30 seconds for
 * new-message counts. The counts are turned into four static boolean flags on `MyApplication`. The
 * user and artist ids are read from the `userInfo` preferences on every pass, so logging in or out
 * takes effect without restarting the service. `onBind` returns null, so the service can only be
 * started, not bound; `onStart` and `onStartCommand` just log and defer to the superclass.
 */
package com.lk.systemlibrary.uitl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络请求新消息提示
 *
 */
public class ServiceNews extends Service {
	
	private static final String TAG = "ServiceDemo";
	/** 是否正在进行 */
	private static Boolean isRunning = false;
	Context context;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, TAG + " onBind");
		return null;
	}

	@Override
	public void onCreate() {	
		Log.v(TAG, TAG + " onCreate");	
		// Stored for other code; the poll loop reads preferences through the service itself.
		context = this.getApplicationContext();
		//启动自动获取提示信息
		CreateInform();
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, TAG + " onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, TAG + " onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	
    /**
     * Each call starts a new polling thread, and `onCreate` makes one call.
     */
    public void CreateInform() {
            new Thread(){
            	public void run(){
            		isRunning = false;
            		// 请求解析JSON失败时isRunning保持为true，循环结束
            		while(isRunning == false)
            		{
        					// Set to true before each pass; both normal paths set it back to
        					// false, so the `while` test keeps looping.
        					isRunning = true;
        					//获取userid
        					String _userid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", "0");
        					// A missing id defaults to "0", which is treated the same as logged
        					// out.
        					String _artistid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("artistid", "0");
        					if(!"0".equals(_userid) && !"0".equals(_artistid))
        					{
        						Map<String, String> p = new HashMap<String, String>();
        						p.put("userid",_userid);
        						p.put("artistid",_artistid);
        					  
        						//读取接口调用值        		
        						try {
									// `executeWebService` already retries up to five times and
									// returns null if all of them fail; a null result skips
									// parsing but still resets the flag below, so a network
									// failure does not stop polling.
									String result = WebService.executeWebService("isHaveNewMsg", p);
									if(result != null && !result.isEmpty())
									{
										JSONObject json = new JSONObject(result);
        						        if (json != null)
        						        { 
        						        	String newmsg; 
        						        	String hudong; 
        						        	String tongzhi;
        						        	String dingyue;
        						        	try {
        						        		newmsg = json.getString("newmsg");
        						        		// Example: "0" gives false and "3" gives true; a
        						        		// non-numeric value throws, and the empty catch
        						        		// leaves the flags after it unchanged from the
        						        		// previous poll.
        						        		MyApplication.NEWMSG_NEWMSG = Integer.parseInt(newmsg) > 0 ? true : false;
        						        		hudong = json.getString("hudong");
        						        		MyApplication.NEWMSG_GUANZHONGHUDONG = Integer.parseInt(hudong) > 0 ? true : false;
        						        		tongzhi = json.getString("tongzhi");
        						        		MyApplication.NEWMSG_GUANWANGTONGZHI = Integer.parseInt(tongzhi) > 0 ? true : false;
        						        		dingyue = json.getString("dingyue");
        						        		MyApplication.NEWMSG_WODEDINGYUE = Integer.parseInt(dingyue) > 0 ? true : false;
        						        	} catch (Exception e) {}
        						        }
									}
									isRunning = false;
								} catch (JSONException e) {
									e.printStackTrace();
								}
        					
        						//每30秒刷新一次
        						try{
        							Thread.sleep(30000);
        						}
        						catch (InterruptedException e){
        							e.printStackTrace();
        						}
        						// Skips the logged-out wait below, so a logged-in pass waits only
        						// once.
        						continue;	//继续循环
        					}

        					//用户未登录，30秒后再检查
        					try {
								Thread.sleep(30000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
        					isRunning = false;
            		}
            	}
            }.start(); 
	}
	

}
