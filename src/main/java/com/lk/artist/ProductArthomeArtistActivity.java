/*
 * Lets the user look up an artist by name and hands the choice back to the calling activity. Each
 * edit that leaves more than one trimmed character starts a background call to the
 * "GetArtistArthome" web service. The result is shown in the list on the UI thread, and only if
 * the text still matches what was sent. Tapping a row returns its irecno and name with source "1".
 * Tapping the search icon returns the typed text with id "0" and source "0". The result code used
 * is whatever the caller put in the "resultcode" extra.
 */
package com.lk.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.systemlibrary.adapter.ArthomeArtistAdapter;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductArthomeArtistActivity extends Activity {
	
	private EditText et_author_state;
	private Button btn_back;
	private TextView tv_result_mess;
	/**
	 * Read from the "resultcode" extra in init and passed as the result code to setResult, so the
	 * caller decides which code marks this screen's answer. It is 0 when the extra is absent.
	 */
	private int _resultCode=0;
	
	private ListView _listview;
	private ImageView iv_search;
	private ArthomeArtistAdapter _adapter=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_arthome_artist);
		
		this.init();
	}

	private void init() {
		btn_back = (Button)findViewById(R.id.btn_return);

		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CommonTool.WEBVIEW_OLDURL="";
				finish();  
			}
		});
		
		et_author_state = (EditText)findViewById(R.id.tv_author_state);
		et_author_state.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Fires on every edit, so a query is sent only when the trimmed text has at least two
			// characters. For example, "a" and " a " send nothing, while "ab" sends a query.
			public void afterTextChanged(Editable s) {
				String _name = et_author_state.getText().toString().trim();
				if(_name.length()>1){
					search();
				}
			}
		});
		
		_listview = (ListView)findViewById(R.id.listView1);
		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are the maps produced by WebService.convertXMLToList, and a missing key
				// becomes an empty string rather than null in the result.
				HashMap<String, Object> map=(HashMap<String, Object>)_listview.getItemAtPosition(position);
				String _id = map.get("irecno")==null?"":map.get("irecno").toString();
				String _name = map.get("name")==null?"":map.get("name").toString();
				ok(_id,_name,"1");
			}
		});
		
		tv_result_mess = (TextView)findViewById(R.id.tv_result_mess);
		tv_result_mess.setVisibility(View.GONE);
		
		iv_search = (ImageView)findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Id "0" and source "0" tell the caller this is free text, not a record picked
				// from the list (source "1").
				ok("0",et_author_state.getText().toString().trim(),"0");
			}
		});

		Intent i = getIntent();
		_resultCode = i.getIntExtra("resultcode", 0);
		
		et_author_state.setFocusable(true);
		et_author_state.setFocusableInTouchMode(true);
		et_author_state.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Every exit that carries a choice goes through here: the three extras are always set, then
	 * the activity closes.
	 */
	private void ok(String _id,String _name,String source){
		Intent resultIntent = new Intent();
		resultIntent.putExtra("irecno", _id);
		resultIntent.putExtra("name", _name);
		resultIntent.putExtra("source", source);
		setResult(_resultCode,resultIntent); 
		finish();
	}
	
	private void search(){
		// Captured untrimmed so that the UI callback can compare it exactly with the field's text
		// when the response arrives.
		final String _name = et_author_state.getText().toString();
		if("".equals(_name)){
			return;
		}
		
    	new Thread()
    	{
			// Written on the worker thread, then read by the UI runnable that the worker posts
			// only after the assignment.
			ArrayList<HashMap<String, Object>> list;
    		 
    		@Override  
	         public void run()
	         {
    			Map<String, String> rpc = new HashMap<String, String>();
    			rpc.put("name", _name);
    			
    		    list = WebService.convertXMLToList(WebService.executeWebService("GetArtistArthome", rpc));
    			// This calls the thread's own private helper below, which posts to the activity's
    			// UI thread.
    			runOnUiThread(); 
	         }
    		 
    		 private void runOnUiThread(){
     			ProductArthomeArtistActivity.this.runOnUiThread(new Runnable() {
     				@Override
     				public void run() {
     					// Every qualifying keystroke starts its own thread, so responses can
     					// arrive out of order. If "ab" answers after the text became "abc", its
     					// list is dropped here.
     					if(!_name.equals(et_author_state.getText().toString())){
     						return;// 名字已改，这是旧的结果
     					}
     					if(list==null||list.size()==0){
     						_listview.setVisibility(View.GONE);
     						tv_result_mess.setText("暂无数据");
     						tv_result_mess.setVisibility(View.VISIBLE);
     					}else{
	     					_listview.setVisibility(View.VISIBLE);
	     					// The message view stays visible above a non-empty list as well, with
	     					// a different text.
	     					tv_result_mess.setVisibility(View.VISIBLE);
     						tv_result_mess.setText("以下都不是");
	     					// A fresh adapter is built for every accepted response instead of
	     					// updating the old one.
	     					_adapter = new ArthomeArtistAdapter(ProductArthomeArtistActivity.this, ProductArthomeArtistActivity.this, list);
	         				_listview.setAdapter(_adapter);
     					}
     				}
     			}); 
    		 }
    	}.start();  
	}
	
	@Override
	public void onBackPressed() {  
		CommonTool.WEBVIEW_OLDURL="";
		finish();//关闭
    }
}
