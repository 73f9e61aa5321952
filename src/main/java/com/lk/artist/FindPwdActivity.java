/*
 * Lets a user request their account details by phone number. A click on the find button trims the
 * number and ignores it when empty. It shows a dialog when CommonTool.isMobile rejects the number.
 * Otherwise it starts a worker that calls the findPwd web service, parses the reply as JSON and
 * reports its result field as a toast on the UI thread. The login link closes the screen with
 * result code 1 and a registerstate extra of 0.
 */
package com.lk.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends Activity {

	private TextView tv_tel,tv_login;
	private Button btn_findpwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		
		tv_tel = (TextView)findViewById(R.id.tel);
		tv_login = (TextView)findViewById(R.id.tologin);
		btn_findpwd = (Button)findViewById(R.id.findpwd);
		
		btn_findpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 final String _tel = tv_tel.getText().toString().trim();		    
			        
			        // An empty number does nothing at all: no dialog and no request.
			        if(!"".equals(_tel)){
			        	
			        	if(!CommonTool.isMobile(_tel)){
			        		
			        		Dialogs.forActivity(FindPwdActivity.this).MessageDlg("请输入正确的手机号码！");
			        		
			        	}else{
			        		
			        		new Thread(){				    			
				    			// json and content are fields of the thread object, so run and the
				    			// helper below share them. json stays null when the reply is null,
				    			// empty or not valid JSON.
				    			JSONObject json=null;
								String content;
				    			public void run(){
				    				
			    					//显示等待框
			    					 Dialogs _waitdlg = Dialogs.forActivity(FindPwdActivity.this).ShowWaitDialog("请稍候", "正在找回...");			    					   					
					    		       // WebService接口方法中需要的参数
							      		Map<String, String> values = new HashMap<String, String>();
							            values.put("tel",_tel);
							           
							            try {
											
							            		//调用服务，找回密码				            	
							            	content=WebService.executeWebService("findPwd", values);
												    						    						
												
												// Only a non-empty reply is parsed. A parse failure
												// is logged and leaves json null, which falls
												// through to the failure toast below.
												if(content!=null &&! content.isEmpty())
													json = new JSONObject(content);
																					
											} catch (JSONException e) {
												
												e.printStackTrace();										
											}finally{
												_waitdlg.CloseWaitDialog();
											}
								           							                            			                                     			                                   			                        
											if(json!=null){
							                	 //提示找回结果
							                	 
							    				try {
													// getString throws when the reply has no result key.
													// That is logged and no toast is shown.
													runOnUiThread(json.getString("result"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
							                 }else{
							                	 
							                   FindPwdActivity.this.runOnUiThread(new Runnable(){
							                	   
							                	   public void run(){
							                		   Toast.makeText(FindPwdActivity.this, "找回密码失败",Toast.LENGTH_SHORT).show();
							                	   }
							                   });
							                 }
				    				
				    				
				    			   }
				    			
				    			// Shadows the activity method of the same name inside this thread.
				    			// It forwards the result string to the main thread so the toast is
				    			// made there.
				    			private void runOnUiThread(final String result){
				    				
				    				FindPwdActivity.this.runOnUiThread(new Runnable(){
				                    	
				                    	public void run(){		                    		
				                    		// Only a result of 3 means no matching account. Any
				                    		// other value, including unexpected ones, is reported
				                    		// as success with a longer toast.
				                    		if("3".equals(result)){
				                    			Toast.makeText(FindPwdActivity.this, "未找到相应的账号",Toast.LENGTH_SHORT).show();
				                    		}else{
				                    			Toast.makeText(FindPwdActivity.this, "账号信息已发送到您的手机上",Toast.LENGTH_LONG).show();
				                    		}
				                    	}
				                    });
				    			}
			        		
			        		}.start();
			        	}
			        }
			}
		});
		
		tv_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Returns result code 1 with registerstate 0 and closes. LoginActivity only acts
				// on a registerstate of 1.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("registerstate", "0");
				setResult(1, resultIntent);
				finish();				
			}
		});
	}

}
