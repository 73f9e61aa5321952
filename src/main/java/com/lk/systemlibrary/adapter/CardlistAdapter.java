/*
 * Binds business-card maps to list rows showing name, job, phone numbers, social accounts, email,
 * company and address, plus the same website string from the constructor on every row. Each row
 * wires three buttons: edit opens a web view on a card-edit page for that card's irecno, and send
 * opens an SMS screen with the card id. Delete calls the "delBusinessCardByID" web service on a
 * background thread, then returns to the UI thread to drop the map from the shared list and
 * refresh. The row at the position given to setSelectItem gets a different background from the
 * rest.
 */
package com.lk.systemlibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.artist.GwyyActivity;
import com.lk.artist.R;
import com.lk.artist.SendsmsActivity;
import com.lk.artist.WebviewActivity;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardlistAdapter extends BaseAdapter {

	private Context ctx;
	private Activity act; 
	private LayoutInflater inflater;	
	/**
	 * Shared by reference with the caller, so delete removes entries from the caller's list
	 * directly.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Shown unchanged on every row instead of a per-card value.
	 */
	private String websiteurl="";
    /**
     * Row position drawn with the highlighted background; -1 matches no row, so no row is
     * highlighted until this is set.
     */
    private int selectItem = -1;

	public CardlistAdapter(Context ctx,Activity act,ArrayList<HashMap<String, Object>> list,String websiteurl) {
		this.ctx= ctx;
		this.act= act;
		this.inflater = LayoutInflater.from(ctx);
		this.list = list;
		this.websiteurl=websiteurl;
	}
	
	public void setSelectItem(int position)
	{
		selectItem = position;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		list.remove(position);
	}

	/**
	 * Binds one row and attaches fresh click listeners each time, since a recycled view still
	 * carries listeners that captured another card's data.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewCardHolder holder;
		// Inflates the row and caches its children only when no recycled view is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_cardlist_item, null);
			holder = new ViewCardHolder();
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.position=(TextView) convertView.findViewById(R.id.position); 
			holder.phonestr=(TextView) convertView.findViewById(R.id.phonestr); 
			holder.faxstr=(TextView) convertView.findViewById(R.id.faxstr); 
			holder.telstr=(TextView) convertView.findViewById(R.id.telstr); 
			holder.qqstr=(TextView) convertView.findViewById(R.id.qqstr); 
			holder.weixinstr=(TextView) convertView.findViewById(R.id.weixinstr); 
			holder.weibostr=(TextView) convertView.findViewById(R.id.weibostr); 
			holder.emailstr=(TextView) convertView.findViewById(R.id.emailstr); 
			holder.websitestr=(TextView) convertView.findViewById(R.id.websitestr); 
			holder.unitnamestr=(TextView) convertView.findViewById(R.id.unitnamestr); 
			holder.addressstr=(TextView) convertView.findViewById(R.id.addressstr); 
			
			holder.btn_edit =(Button) convertView.findViewById(R.id.edit);
			holder.btn_del =(Button) convertView.findViewById(R.id.del);
			holder.btn_send =(Button) convertView.findViewById(R.id.send); 
			convertView.setTag(holder);
		} else {
			holder = (ViewCardHolder) convertView.getTag();
		}
		
		final HashMap<String, Object> map = list.get(position);		
		
		
	// 标识 
		String cardid="";
		// A missing irecno becomes an empty id, which the buttons then pass on as is, e.g. an edit
		// URL ending in "id=".
		if (map.get("irecno") == null) {
			cardid="";
		} else {
			cardid=map.get("irecno").toString();
		}
		
		
	// 姓名
		String name="";
		if (map.get("name") == null) {
			name="";
		} else {
			name=map.get("name").toString();
		}
		holder.name.setText(name);
		
	// 职务	
		String position_="";
		if (map.get("position") == null) {
			position_="";
		} else {
			position_=map.get("position").toString();
		}
		holder.position.setText(position_); 
		
	// 电话	
		String phonestr="";
		if (map.get("phone") == null) {
			phonestr="";
		} else {
			phonestr=map.get("phone").toString();
		}
		holder.phonestr.setText(phonestr);
	// 传真	
		String faxstr="";
		if (map.get("fax") == null) {
			faxstr="";
		} else {
			faxstr=map.get("fax").toString();
		}
		holder.faxstr.setText(faxstr);
		
	// 手机	
		String telstr="";
		if (map.get("mobilephone") == null) {
			telstr="";
		} else {
			telstr=map.get("mobilephone").toString();
		}
		holder.telstr.setText(telstr);
	// qq	
		String qqstr="";
		if (map.get("qq") == null) {
			qqstr="";
		} else {
			qqstr=map.get("qq").toString();
		}
		holder.qqstr.setText(qqstr);
		
	// weixin	
		String weixinstr="";
		if (map.get("weixin") == null) {
			weixinstr="";
		} else {
			weixinstr=map.get("weixin").toString();
		}
		holder.weixinstr.setText(weixinstr);
		
	// weibo	
		String weibostr="";
		if (map.get("weibo") == null) {
			weibostr="";
		} else {
			weibostr=map.get("weibo").toString();
		}
		holder.weibostr.setText(weibostr);
		
	// email	
		String emailstr="";
		if (map.get("email") == null) {
			emailstr="";
		} else {
			emailstr=map.get("email").toString();
		}
		holder.emailstr.setText(emailstr);
		
	// website	
		String websitestr="";
		websitestr=websiteurl;
		holder.websitestr.setText(websitestr);
	// unitname	
		String unitnamestr="";
		if (map.get("unitname") == null) {
			unitnamestr="";
		} else {
			unitnamestr=map.get("unitname").toString();
		}
		holder.unitnamestr.setText(unitnamestr);
	// address	
		String addressstr="";
		if (map.get("address") == null) {
			addressstr="";
		} else {
			addressstr=map.get("address").toString();
		}
		holder.addressstr.setText(addressstr); 
		
		
		// Both backgrounds are set explicitly so a recycled row drops a highlight left over from
		// its previous position.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.drawable.cardbg2);
		} else {
			convertView.setBackgroundResource(R.drawable.cardbg1);
		}
		
		// Final copy of the id so the anonymous listeners and the delete thread can capture it.
		final String cardIdValue=cardid;
		holder.btn_edit.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				Intent intent = new Intent(ctx, WebviewActivity.class);
	            // The URL is a relative path; WebviewActivity receives only this path and query.
	            intent.putExtra("url", "/artist_admin/cardEdit.aspx?id="+cardIdValue);
	            ctx.startActivity(intent);
			}
		});
		
         holder.btn_del.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				// The web service call runs off the main thread; every view or list change
				// afterwards is posted through act.runOnUiThread.
				new Thread() {
					private JSONObject json = null;
					String content;
					public void run() {
						Map<String, String> values = new HashMap<String, String>();
						// The request carries the user id held in MyApplication.USERID_APPLICATION
						// plus this card's id.
						values.put("userid", MyApplication.USERID_APPLICATION); 
						values.put("cardid", cardIdValue); 
						try {
							content = WebService.executeWebService("delBusinessCardByID", values);
							// A null or empty reply leaves json null, which the check below treats
							// as failure.
							if (content != null && !content.isEmpty())
								json = new JSONObject(content);
						} catch (JSONException e) {
							// A reply that is not valid JSON also leaves json null and falls
							// through to the failure toast.
							e.printStackTrace();
						}
						// 操作界面要放在主线程中
						if (json != null && "1".equals(json.optString("result"))) {
							try {
								String result=json.getString("result");
								// Only a result of "1" (the card was deleted) removes the row; any
								// other reply leads to the failure toast.
								runOnUiThread(result);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else { 
							// Failure path, reached for no reply, unparseable JSON or any result
							// other than "1"; only a toast is shown and the list is unchanged.
							act.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ctx, "添加失败",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					// Removes this row's own card, not the position captured at bind time, so a
					// row removed in the meantime cannot shift another card into its place.
					private void runOnUiThread(final String result) {
						act.runOnUiThread(new Runnable() {
							public void run() {
								  
								// Removes by equality, so if two maps hold equal content, the
								// first equal one in the list is removed.
								list.remove(map);
								// The list was changed directly, so the adapter must be told to
								// redraw.
								notifyDataSetChanged();
								
								// When the last card is gone, the user is sent to GwyyActivity
								// instead of seeing the success toast.
								if(getCount()==0) {
									Intent intent = new Intent(ctx, GwyyActivity.class);
							        ctx.startActivity(intent);
								}
								else {
									Toast.makeText(ctx, "成功", Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
				}.start();
			}
		});
		
		holder.btn_send.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> card = (HashMap<String, Object>) getItem(position);
				String cardid="";
				if (card.get("irecno") == null) {
					cardid="";
				} else {
					cardid=card.get("irecno").toString();
				}
				
				Intent intent = new Intent(ctx, SendsmsActivity.class);
				// The send screen gets only the id string, which is empty when the card has no
				// irecno.
				intent.putExtra("cardid", cardid);
	            ctx.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewCardHolder { 
		TextView position;
		TextView phonestr;
		TextView telstr;
		TextView qqstr;
		TextView weixinstr;
		TextView weibostr;
		TextView emailstr;
		TextView websitestr;
		TextView unitnamestr;
		TextView addressstr;
		Button btn_edit;
		Button btn_del;
		Button btn_send;
		TextView name;
		TextView faxstr;
	}
}
