/*
 * Fills single-choice rows from a list of maps, showing each map's "irecno" and "name" values. The
 * row whose trimmed irecno text equals the id passed to the constructor is drawn checked with its
 * state icon visible, and every other row is unchecked with the icon gone. Rows are recycled
 * through a holder kept in the view tag, so each bind must set both states again.
 */
package com.lk.systemlibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lk.artist.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseProductTypeAdapter extends BaseAdapter {

	private Context ctx;
	private Activity act; 
	private LayoutInflater inflater;	
	/**
	 * Kept by reference, so removals through remove change the caller's list too.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Id of the preselected type; it is compared untrimmed against the trimmed row text, so a
	 * value with surrounding spaces matches no row.
	 */
	private String baseproducttypeid="";
    private int selectItem = -1;

	public BaseProductTypeAdapter(Context ctx,Activity act,ArrayList<HashMap<String, Object>> list,String baseproducttype) {
		this.ctx= ctx;
		this.act= act;
		this.inflater = LayoutInflater.from(ctx);
		this.list = list;
		this.baseproducttypeid=baseproducttype;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewCardHolder holder;
		// A new row is inflated and its child views are looked up once; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_base_product_type_item, null);
			holder = new ViewCardHolder();
			holder.rb = (RadioButton) convertView.findViewById(R.id.rb); 
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.irecno=(TextView) convertView.findViewById(R.id.irecno);
			holder.iv=(ImageView) convertView.findViewById(R.id.iv_state); 
			convertView.setTag(holder);
		} else {
			holder = (ViewCardHolder) convertView.getTag();
		}
		
		final HashMap<String, Object> map = list.get(position);			
	// 标识 
		String curid=""; 
		if (map.get("irecno") == null) {
			curid="";
		} else {
			curid=map.get("irecno").toString();
		}
		holder.irecno.setText(curid);
	// 名称	
		String name="";
		if (map.get("name") == null) {
			name="";
		} else {
			name=map.get("name").toString();
		}
		holder.name.setText(name); 
		
		
		// Both branches set the radio button and the icon, so a recycled row never keeps the
		// previous row's state.
		if (holder.irecno.getText().toString().trim().equals(baseproducttypeid)) {
			holder.rb.setChecked(true);
			holder.iv.setVisibility(View.VISIBLE);
		}
		else {
			holder.rb.setChecked(false);
			holder.iv.setVisibility(View.GONE);
		}	
		
		return convertView;
	}
	
	private static class ViewCardHolder { 
		RadioButton rb; 
		TextView name;
		TextView irecno;
		ImageView iv;
		
	}
}
