/*
 * Shows the artists this account can act for, loaded once from the "getProxyArtists" web service
 * with the current artist id. Loading runs on a background thread. Only a non-null result installs
 * the inner adapter on the UI thread, which renders each row's byname and head picture. Tapping a
 * row that has both a logid and a pwd passes them to the inherited changeuser.
 */
package com.lk.artist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProxylistActivity extends BaseActivity_Artist  {
	private ListView _proxyList;
	private ProxyListAdapter _listAdapter;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proxylist);
		
		_proxyList=(ListView)findViewById(R.id.proxylist);
		btn_back = (Button)findViewById(R.id.back);
		
		_proxyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener reads through _listAdapter, which exists only once loading has set
				// it; until then the list has no rows to tap.
				HashMap<String, Object> map=(HashMap<String, Object>)_listAdapter.getItem(position);
				if(map!=null){
					String _logid = map.get("logid") == null ? "" : map.get("logid").toString();
					String _pwd = map.get("pwd") == null ? "" : map.get("pwd").toString();
					if(!_logid.isEmpty()&&!_pwd.isEmpty()){
						changeuser(_logid,_pwd);
					}
					else {
						// Reached when either value is empty; the toast shows the logid, which may
						// itself be empty.
						Toast.makeText(ProxylistActivity.this, _logid, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CommonTool.WEBVIEW_OLDURL="";
				finish();
			}
		});

		init();
	}
	
	private void init(){
    	new Thread()
    	{
			ArrayList<HashMap<String, Object>> list=null;
			
    		 @Override  
	         public void run()
	         {	
				Map<String, String> rpc = new HashMap<String, String>();
    			rpc.put("artistidproxyer", getArtistid());
			    
			    list = WebService.convertXMLToList(WebService.executeWebService("getProxyArtists", rpc));
			    // A non-null but empty list still installs an adapter and simply shows no rows.
			    if(list!=null){
	    			runOnUiThread();
			    }
			    else{
			       	 Dialogs.forActivity(ProxylistActivity.this).MessageDlg("加载失败");
			    }
	         }  
    		 
    		 private void runOnUiThread(){
     			ProxylistActivity.this.runOnUiThread(new Runnable() {
     				@Override
     				public void run() {
	     				_listAdapter = new ProxyListAdapter(ProxylistActivity.this, list);
						_proxyList.setAdapter(_listAdapter);
     				}
     			}); 
    		 }
    	}.start(); 
	}
	
	/**
	 * Wraps the map list directly. getCount assumes a non-null list, which init guarantees by
	 * building the adapter only after a null check.
	 */
	private class ProxyListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> list;
		public ProxyListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {  
			this.inflater = LayoutInflater.from(context);  
			this.list = list;
		}  
		
		public int getCount() {  
            return list.size();  
        } 

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Rows have no stable key, so the position doubles as the id.
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {  
			ViewIndexHolder holder=null;
			// A recycled row reuses its holder from the tag, so findViewById runs only once per
			// inflated view.
			if(convertView==null){  
				convertView=inflater.inflate(R.layout.activity_proxylist_item, null);  
				holder=new ViewIndexHolder(); 
				holder.iv_logo=(ImageView)convertView.findViewById(R.id.imageView1);
				holder.tv_byname=(TextView)convertView.findViewById(R.id.tvbyname);
				convertView.setTag(holder); 
			}  
			else{  
				holder=(ViewIndexHolder)convertView.getTag();
			} 
			HashMap<String, Object> map=list.get(position);
			String byname = map.get("byname")==null?"":map.get("byname").toString();
			String pic = map.get("pic")==null?"":map.get("pic").toString();
			holder.tv_byname.setText(byname);
			
			// The image address is MobileUrl() + "/upload/head/" + pic. With no pic it ends at
			// "/upload/head/".
			getLogoBitMap(CommonTool.MobileUrl()+"/upload/head/"+pic,holder.iv_logo,ProxylistActivity.this);  

			return convertView;  
		}
	}
	
	/**
	 * Static so that holders keep no reference to the activity.
	 */
	private static class ViewIndexHolder{
		ImageView iv_logo;
		TextView tv_byname;
	}

}
