/*
 * Login form that returns its outcome to the caller through result codes. The login button starts
 * a worker that sends the typed logid and password to GetUserInfo and stores the first returned
 * row with saveLoginInfo. On the main thread it then finishes with code 200 and loginstate 1.
 * Registration and password recovery open RegisterActivity and FindPwdActivity for result. Only a
 * registration result with registerstate 1 ends this screen, with a code chosen from fromsource.
 * The isadd extra decides how back is handled.
 */
package com.lk.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity_Artist {
	
	private Button loginbutton;
	private EditText _logid;
	private EditText _pwd;
	private TextView _toregist,_findpwd;

	/**
	 * Both are overwritten in onCreate by intent extras and become null when an extra is missing.
	 * The equals checks below put the literal first, so a null value simply fails the comparison.
	 */
	private String _isadd="0";
	private String _fromsource="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		
		_isadd=getIntent().getStringExtra("isadd");	
		_fromsource=getIntent().getStringExtra("fromsource");		
		
		loginbutton = (Button) findViewById(R.id.loginbutton);
		_logid = (EditText) findViewById(R.id.username);
		_pwd = (EditText) findViewById(R.id.pwd);
		_toregist=(TextView) findViewById(R.id.toregist);
		_findpwd=(TextView) findViewById(R.id.findpwd);
		
		loginbutton.setOnClickListener(new onLoginButtonClick());

		_toregist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(LoginActivity.this,RegisterActivity.class);
				// Request code 1 is the only one onActivityResult acts on; the recovery screen
				// uses 2.
				startActivityForResult(it,1);
			}
		});
		
	    _findpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(LoginActivity.this,FindPwdActivity.class);
				startActivityForResult(it,2);				
			}
		});
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        // A completed registration counts as a login here: registerstate 1 is passed on as
        // loginstate 1.
        if(requestCode==1 && data!=null){  
        	
        	if(data.getStringExtra("registerstate")!=null && "1".equals(data.getStringExtra("registerstate"))){
        		
        		Intent resultIntent = new Intent();
        		resultIntent.putExtra("loginstate", "1");  
        		
            	// fromsource bottom_website maps to code 3 and bottom_admin to 4. Anything else,
            	// including null, maps to 200.
            	if("bottom_website".equals(_fromsource) ){
            		
            		setResult(3, resultIntent); 
            		
            	}else if("bottom_admin".equals(_fromsource)){  
            		
            		setResult(4, resultIntent);
            		
            	}else{
            		
            		setResult(200, resultIntent); 
            	}  
    			
            	finish();
        	}      	
        }  
    }
	
	/**
	 * Click handler for the login button; each click starts a new worker thread.
	 */
	public class onLoginButtonClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			new Thread() {
				
				ArrayList<HashMap<String, Object>> list = null;
				
				@Override
				public void run() {

					Dialogs _waitdlg = Dialogs.forActivity(LoginActivity.this).ShowWaitDialog("请稍候", "正在登陆...");
					
					//WebService接口方法中需要的参数
					Map<String, String> values = new HashMap<String, String>();
					// The raw text, untrimmed, is sent here and saved again below as the logid and
					// password.
					values.put("logid", _logid.getText().toString());
					values.put("pwd", _pwd.getText().toString());
					
					
					try {
						list = WebService.convertXMLToList(WebService.executeWebService("GetUserInfo", values));
					} finally {
						// Closes the wait dialog even when the request or XML conversion throws.
						_waitdlg.CloseWaitDialog();
					}

					// A null or empty list covers both rejected credentials and a failed call, and
					// both show the same message.
					if (list != null && list.size() > 0) {

						HashMap<String, Object> map = list.get(0);
						// 获取登陆用户IREC;
						String _userid="", _artistid="", _sld="", _shorturl="", _logo="", _name="", _byname="", _nickname="", _type="", _level="", _expire = "";

						// Absent keys become empty strings before saving.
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
						saveLoginInfo(LoginActivity.this, _userid, _artistid, _sld, _shorturl, _logo, _name,
								_byname, _nickname, _type, _logid.getText().toString(),
								_pwd.getText().toString(),_level, _expire);

						Bundle bundle = new Bundle();
						bundle.putString("userid", _userid);
						bundle.putString("name", _name);

						runOnUiThread(bundle);

					} else {
						Dialogs.forActivity(LoginActivity.this).MessageDlg("登陆失败");
					}
				}
				
				// Shadows the activity method of the same name and moves the result and finish
				// onto the main thread.
				private void runOnUiThread(final Bundle params) {

					LoginActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							Intent resultIntent = new Intent();
							resultIntent.putExtra("loginstate", "1");   
							// loginstate 1 is what LoginlistActivity checks for on its request
							// 200.
							setResult(200, resultIntent);  
							finish();
							
						}
					});
				}
			}.start();
		}
	}
	
    @Override  
    public void onBackPressed()  
    {  
			// isadd 1 uses the default back behaviour; any other value, including null, calls
			// finish directly.
			if("1".equals(_isadd)){
			
					super.onBackPressed();  
				
			}else{
				
				finish();  
			}
			
    }
}
