/*
 * Shows the logged-in user's business cards in a list. onCreate checks login and wires the back
 * button. It then starts a background thread that calls the GetBusinessCards web service with the
 * user id and converts the XML reply into a list of maps. On the UI thread the list is bound
 * through a CardlistAdapter. The list field is written by the worker and read by the UI runnable,
 * so binding happens only after the worker has assigned it.
 */
package com.lk.artist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lk.systemlibrary.adapter.CardlistAdapter;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardlistActivity extends BaseActivity_Artist {
	
	/**
	 * Rows parsed from the web service reply. Stays null until the worker finishes, and a null
	 * value is what leads to the failure message.
	 */
	private ArrayList<HashMap<String, Object>> list = null;
	private ListView _listview;
	private CardlistAdapter _adapter=null;
	private Button returnBtn;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		checkLogin();

		setContentView(R.layout.activity_cardlist);
		
		_listview = (ListView)super.findViewById(R.id.listView1);
		
		returnBtn = (Button)findViewById(R.id.btn_return);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardlistActivity.this.finish();
			}
		});
		
		//设置列表项有关事件
		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}			
		});

		new Thread() {
			public void run() {
				
				Dialogs _waitdlg = Dialogs.forActivity(CardlistActivity.this).ShowWaitDialog("请稍候", "正在加载...");				
				
				// WebService接口方法中需要的参数
				Map<String, String> values = new HashMap<String, String>();
				values.put("userid", getUserid());

				try {
					
					String content = WebService.executeWebService("GetBusinessCards", values);
					list = WebService.convertXMLToList(content);
				
				} finally {
					// The finally block closes the wait dialog even when the call or the XML
					// conversion throws. An exception still ends the thread before the null check
					// below.
					_waitdlg.CloseWaitDialog();
				}

				if (list != null) {
					//绑定列表数据
					runOnUiThread();
				} else {
					Dialogs.forActivity(CardlistActivity.this).MessageDlg("加载失败");
				}
			}
			
			// A helper of the thread object that shadows the activity method of the same name. It
			// forwards to the activity's runOnUiThread so the adapter is created and attached on
			// the main thread.
			private void runOnUiThread(){				
				
				CardlistActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						_adapter = new CardlistAdapter(CardlistActivity.this, CardlistActivity.this, list, getWebSiteUrl());
						_listview.setAdapter(_adapter);					
					}
				});
			}
		}.start();
	}
	
	

}
