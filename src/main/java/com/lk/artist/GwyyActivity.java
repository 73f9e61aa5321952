/*
 * Menu screen whose entries open fixed server pages in WebviewActivity, plus one entry that sends
 * business cards. The card entry first checks connectivity, then sendCards runs a worker thread.
 * The worker asks GetCardCount for the user's card count and asks GetCardIdByUserid for the card
 * id only when the count is 1. The count is mapped to a code of 0, 1 or 2 and handed to the UI
 * thread. The UI thread either offers to open the card editor or opens CardlistActivity.
 */
package com.lk.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GwyyActivity extends BaseActivity_Artist {

	private LinearLayout _guanwangtuiguang;
	private LinearLayout _simifenxiang;
	private LinearLayout _mingpianfasong;
	private LinearLayout _biaoqian;
	private Button btn_back,btn_guanwangzhinan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkLogin();
		setContentView(R.layout.activity_gwyy);	
		
		
		_guanwangtuiguang = (LinearLayout)findViewById(R.id.guanwangtuiguang);
		_simifenxiang = (LinearLayout)findViewById(R.id.simifenxiang);
		_mingpianfasong = (LinearLayout)findViewById(R.id.mingpianfasong);
		_biaoqian = (LinearLayout)findViewById(R.id.biaoqian);
		btn_back = (Button)findViewById(R.id.back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// WEBVIEW_OLDURL is a static field of CommonTool. It is reset to empty before
				// leaving, so later readers see no previous URL.
				CommonTool.WEBVIEW_OLDURL = "";// 重置上一个URL地址
				finish();
			}
		});
		
		btn_guanwangzhinan = (Button)findViewById(R.id.guanwangzhinan);
		btn_guanwangzhinan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(GwyyActivity.this,WebviewActivity.class);
				// The page path is relative and reaches WebviewActivity through the url extra. The
				// other menu entries below follow the same pattern with their own paths.
				i.putExtra("url", "/artist_admin/membercenter/zhinantuiguang.aspx");
				startActivity(i);
			}
		});
		
		
		_guanwangtuiguang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(GwyyActivity.this,WebviewActivity.class);
    			i.putExtra("url", "/artist_admin/website/websiteRecommend.aspx");
    			startActivity(i);
				
			}
		});
		
		_simifenxiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(GwyyActivity.this,WebviewActivity.class);
    			i.putExtra("url", "/artist_admin/website/authorize.aspx");
    			startActivity(i);
				
			}
		});
		
		_mingpianfasong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When offline, no thread is started and a message dialog is shown instead.
				if(CommonTool.isNetworkConnected(GwyyActivity.this)){
					
					sendCards();
					
				}else{
					
					Dialogs.forActivity(GwyyActivity.this).MessageDlg("当前网络不可用，请检查网络。");
				}
			}
		});
		
		_biaoqian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GwyyActivity.this,WebviewActivity.class);
    			i.putExtra("url", "/artist_admin/website/labelindex.aspx");
    			startActivity(i);
			}
		});
	}
	
	private void sendCards(){
		
		new Thread(){				    			
			// Holds the parsed GetCardCount reply, shared between the try block and the branch
			// after it. It stays null when the reply is empty or fails to parse.
			JSONObject json=null;
			public void run(){		            			            		
				
					//显示等待框
					Dialogs _waitdlg = Dialogs.forActivity(GwyyActivity.this).ShowWaitDialog("请稍候", "正在加载...");			    					   					
			       // WebService接口方法中需要的参数
		      		Map<String, String> values = new HashMap<String, String>();
		            values.put("userid",getUserid());
		            
		            String content;
		            // Starts empty. It is filled only when the count is exactly 1 and the id
		            // lookup returns a cardid; every other path passes an empty id.
		            String _cardid="";
		            try {
						
		            	//根据UserID,判断当前用户是否有名片。
		            	content=WebService.executeWebService("GetCardCount", values);					    		
		            	
		            	if(content!=null &&! content.isEmpty())
							json = new JSONObject(content);
						
		            	//如果当前用户有名片，再根据UserId获取名片ID
		            	if(json!=null && "1".equals(json.getString("count"))){
		            		
		            		// The same map holding userid is reused for the second call.
		            		content=WebService.executeWebService("GetCardIdByUserid", values);
		            		
		            		if(content!=null &&! content.isEmpty()){
		            			
		            			JSONObject json2 = new JSONObject(content);
		            			if (json2 != null)
		            				_cardid = json2.getString("cardid");
		            		}
		            		
		            		
		            	}

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						_waitdlg.CloseWaitDialog();
					}
		            
		            // A null json means the count reply was empty or unparseable, and the failure
		            // dialog is shown.
		            if (json != null) {
		            		
		            		try{
								
								// Maps the count to a code. For example, "0" gives 0, "1" gives 1,
								// and anything else such as "3" gives 2. A missing count key
								// throws, is logged, and nothing is shown.
								if ("0".equals(json.getString("count"))){
									
									runOnUiThread("0",_cardid);
									
								}else if("1".equals(json.getString("count"))){
									
									runOnUiThread("1",_cardid);
									
								}else{
									
									runOnUiThread("2",_cardid);
								}
								
								
							}catch(JSONException e){
								e.printStackTrace();
								
							}
							
					} else {
						Dialogs.forActivity(GwyyActivity.this).MessageDlg("加载失败");
					}
					

			   }
			
			// Hands the code and card id to the main thread, where the next screen is chosen.
			private void runOnUiThread(final String count, final String cardid){
				
				GwyyActivity.this.runOnUiThread(new Runnable(){
                	
                	public void run(){		                    		
                		
                		if(count=="0"){
                			
                			// The boolean returned by Confirm is stored as cancel. Only false
                			// opens the card edit page through CommonTool.openUrl with the extra
                			// argument 1.
                			boolean cancel = Dialogs	
								.forActivity(GwyyActivity.this)
								.Confirm("您还没有添加名片!","立即添加","");

                			if (cancel == false) {
                				CommonTool.openUrl("/artist_admin/cardEdit.aspx",
                						GwyyActivity.this, "1");
                			}
                			
                		}else{
                			
                			// Codes 1 and 2 both reach this branch, so a user whose count is above
                			// one also gets the card list.
                			Intent it = new Intent(GwyyActivity.this,CardlistActivity.class);
                			GwyyActivity.this.startActivity(it);
                		}
	                    		 
		 						
                	}
                });
			}
		
		
		}.start();
	}

}
