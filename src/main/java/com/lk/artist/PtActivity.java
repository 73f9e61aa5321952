/*
 * Artist menu screen. After the inherited login check, each row opens WebviewActivity with its own
 * relative "url" extra. The notice line at the top gets the title of the first "getNewNotice" row
 * for the current user, fetched on a background thread. A polling thread mirrors two MyApplication
 * flags into the UI once a second: it colours the notice text and shows or hides the subscription
 * marker. The volatile isrunning flag is shared between the UI thread and that poller. onPause
 * clears it to end the loop, and onRestart sets it again and starts a new poller.
 */
package com.lk.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PtActivity extends BaseActivity_Artist {
	private LinearLayout _jibenziliao,_fuwuyuding,_zixunzhongxin,_yijianfankui,_renzhengzhongxin,_wodedingdan,_wodejifen,_dingyue,_biaoqian;
	private Button btn_back;
	private ImageView _newmsgdingyue;
	private TextView tv_newtz;
	/**
	 * Volatile so the polling thread sees the value written by onPause and onRestart on the UI
	 * thread.
	 */
	private volatile Boolean isrunning=true;
	
	/**
	 * Each call starts a new thread. The loop ends on its first check after isrunning turns false,
	 * which can be up to about a second after onPause.
	 */
	private void initRedDian(){
		Runnable runnable = new Runnable() {    
	        @Override    
	        public void run() {    
	            while(isrunning) {    
					runOnUiThread();
		            try {  
		                Thread.sleep(1000);  
		            }
		            catch (InterruptedException e) {  
		                e.printStackTrace();  
		            }  
	            }  
	        }    
		   private void runOnUiThread(){
			    PtActivity.this.runOnUiThread(new Runnable() {
	 				@Override
	 				public void run() {
	 					if(MyApplication.NEWMSG_GUANWANGTONGZHI){
	 						// ARGB colours: 0xffff0000 is opaque red when the flag is set, and
	 						// 0xff000000 is opaque black otherwise.
	 						tv_newtz.setTextColor(0xffff0000);
	 					}
	 					else{
	 						tv_newtz.setTextColor(0xff000000);
	 					}
	 					
	 					if(MyApplication.NEWMSG_WODEDINGYUE){
	 						_newmsgdingyue.setVisibility(View.VISIBLE);
	 					}
	 					else{
	 						_newmsgdingyue.setVisibility(View.GONE);
	 					}
	 				}
	 			});
		   }
	    };
	    Thread thread = new Thread(runnable);    
	    thread.start();
	}
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        checkLogin();
        
        setContentView(R.layout.activity_pt);
        
        _jibenziliao = (LinearLayout)findViewById(R.id.jibenziliao);
        _fuwuyuding = (LinearLayout)findViewById(R.id.fuwuyuding);
        _zixunzhongxin = (LinearLayout)findViewById(R.id.zixunzhongxin);
        _yijianfankui = (LinearLayout)findViewById(R.id.yijianfankui);
        _renzhengzhongxin = (LinearLayout)findViewById(R.id.renzhengzhongxin);
        _wodedingdan = (LinearLayout)findViewById(R.id.wodedingdan);
        _wodejifen = (LinearLayout)findViewById(R.id.wodejifen);
        _dingyue = (LinearLayout)findViewById(R.id.dingyue);
        _biaoqian = (LinearLayout)findViewById(R.id.biaoqian);
        
        _newmsgdingyue = (ImageView)findViewById(R.id.newmsgdingyue);
        
        tv_newtz = (TextView)findViewById(R.id.newtz);
        tv_newtz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/noticelist.aspx");
				startActivity(i);
			}
		});
        // Both calls end up writing to tv_newtz from posted runnables, so they must come after it
        // is looked up above.
        this.setNoticeInfo();
        this.initRedDian();

		btn_back = (Button)findViewById(R.id.back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CommonTool.WEBVIEW_OLDURL="";
				finish();
			}
		});
		
		_jibenziliao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/userInfo_website.aspx");
				startActivity(i);
			}
		});
		
		_fuwuyuding.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/website/membercenter.aspx");
				startActivity(i);
			}
		});
		
		_zixunzhongxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/membercenter/lianxi.aspx");
				startActivity(i);
			}
		});
		
		_yijianfankui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/membercenter/suggest.aspx");
				startActivity(i);
			}
		});
		
		_renzhengzhongxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/website/userinfoapprove.aspx");
				startActivity(i);
			}
		});
		
		_wodedingdan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/website/servicewebsitelist.aspx");
				startActivity(i);
			}
		});
		
		_wodejifen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/website/rewardinstruction.aspx");
				startActivity(i);
			}
		});
		
		_dingyue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/website/dingyue.aspx");
				startActivity(i);
			}
		});
		
		_biaoqian.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PtActivity.this,WebviewActivity.class);
				i.putExtra("url", "/artist_admin/website/labelindex.aspx");
				startActivity(i);
			}
		});
    }

	private void setNoticeInfo(){
    	new Thread()
    	{
			// Set by the worker before the UI runnable is posted, and read only through
			// _newnotice.
			ArrayList<HashMap<String, Object>> list=null;
			
    		 // Holds the title for the posted runnable. It stays empty if the first row has no
    		 // "title".
    		 String _newnotice="";
    		
    		 @Override  
	         public void run()
	         {	
    			 // The wait dialog is closed in the finally block, so it goes away even if the web
    			 // service call throws.
    			 Dialogs waitDialog = Dialogs.forActivity(PtActivity.this).ShowWaitDialog("请稍候", "正在加载...");
	 			
	 			Map<String, String> rpc = new HashMap<String, String>();
	 			rpc.put("userid", getUserid());
	 			
	 			try
 			    {
	 				list = WebService.convertXMLToList(WebService.executeWebService("getNewNotice", rpc));
 			    } 
 			    finally
 			    { 
 			    	waitDialog.CloseWaitDialog(); 
 			    } 
 			     
	 			// Only the first returned row is used.
	 			if(list!=null&&list.size()>0){
	 				HashMap<String, Object> map=list.get(0);
					_newnotice = map.get("title")==null?"":map.get("title").toString();
	    			runOnUiThread();
	 			}
			    else{
			    	// A null or empty result leaves tv_newtz with its layout text and shows a
			    	// message dialog instead.
			    	Dialogs.forActivity(PtActivity.this).MessageDlg("注册失败");
			    }
	         }  
    		 
    		 private void runOnUiThread(){
     			PtActivity.this.runOnUiThread(new Runnable() {
     				@Override
     				public void run() {
     					tv_newtz.setText(_newnotice);
     				}
     			}); 
    		 }
    	}.start(); 
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("index onRestart");
		// onPause cleared the flag and let the previous poller end, so it is set again before a
		// new poller is started.
		isrunning=true;
		this.initRedDian();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("index onPause");
		// Stops the polling loop; nothing here stops the notice-loading thread.
		isrunning=false;
	}
}
