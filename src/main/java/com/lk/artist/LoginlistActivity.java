/*
 * Opens LoginActivity for result with isadd 0 as soon as it is created. It closes itself with
 * result code 100 once a reply carries loginstate 1. Back is handed to CommonTool.backKeyClick.
 */
package com.lk.artist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.lk.db.User;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;

public class LoginlistActivity extends BaseActivity_Artist{
	
	private ListView _listview;
	private Button _button;
	/**
	 * Built with this activity during field initialisation, before onCreate runs.
	 */
	private User userObj = new User(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_loginlist);
		
		addNewCount("0");
	}
	
	private void addNewCount(String isadd){
		
		Intent it = new Intent(LoginlistActivity.this,LoginActivity.class);
		it.putExtra("isadd", isadd);            	
		startActivityForResult(it,200);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        // Results with no data, or with a loginstate other than 1, leave this screen open.
        if(requestCode==200 && data!=null){
        	
        	if(data.getStringExtra("loginstate")!=null && "1".equals(data.getStringExtra("loginstate"))){
        		
        		Intent resultIntent = new Intent();
            	// The reply intent carries no extras; only the code 100 reports success.
            	setResult(100, resultIntent);
            	
            	finish();
        	}
        	
        }  
    }
	
    @Override  
    public void onBackPressed()  
    {  
           CommonTool.backKeyClick(this);
    }

}
