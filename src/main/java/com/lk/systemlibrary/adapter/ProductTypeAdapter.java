/*
 * Drives a multi-choice list of product types: each row shows a map's "irecno" and "name" and is
 * ticked, with its icon visible, when the id is in the current selection. The selection lives in
 * two comma-joined strings, one of ids and one of names, which callers keep in step through the
 * add and remove methods and read back with the getters. The constructor seeds both strings with
 * the rows whose irecno CommonTool.isContainsValue finds in the preset id string, so getView shows
 * those rows ticked from the start.
 */
package com.lk.systemlibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.artist.R;
import com.lk.systemlibrary.uitl.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductTypeAdapter extends BaseAdapter {

	private Context ctx;
	private Activity act; 
	private LayoutInflater inflater;	
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Preset id string from the caller, read only while seeding the selection.
	 */
	private String producttypeids="";	
	/**
	 * Comma-joined selected ids, e.g. "3,7"; an empty string means nothing is selected.
	 */
	private String typeids_selected="";
	private String typestrs_selected="";
    private int selectItem = -1;

	public ProductTypeAdapter(Context ctx,Activity act,ArrayList<HashMap<String, Object>> list,String producttypeids) {
		this.ctx= ctx;
		this.act= act;
		this.inflater = LayoutInflater.from(ctx);
		this.list = list;
		this.producttypeids=producttypeids;
		// 预选的类别只加入一次
		for (HashMap<String, Object> map : list) {
			// Ids are trimmed before matching and storing, so " 3" is stored as "3".
			String id = map.get("irecno") == null ? "" : map.get("irecno").toString().trim();
			if (CommonTool.isContainsValue(producttypeids, id)) {
				addSelectedId(id);
				addSelectedStr(map.get("name") == null ? "" : map.get("name").toString().trim());
			}
		}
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
	
	public void addSelectedStr(String str_selected) {
		// A comma goes in only after existing text, so adding "A" then "B" gives "A,B"; nothing
		// stops a name from being added twice.
		if (!"".equals(typestrs_selected))  typestrs_selected+=","; 
		typestrs_selected+=str_selected; 
	}
	/**
	 * Wraps the string in commas so that only a whole item matches, then drops the two commas. For
	 * "A,B" with B: ",A,B," becomes ",A,", then "A".
	 */
	public void removeSelectedStr(String str_selected) {
		typestrs_selected=(","+typestrs_selected+",").replace(","+str_selected+",", ",");
		// Math.max keeps the end index valid when the last item goes: ",A," becomes ",", and
		// substring(1, 1) yields an empty string.
		typestrs_selected=typestrs_selected.substring(1, Math.max(1, typestrs_selected.length()-1)); 
	}
	
	
	public void addSelectedId(String id_selected) {
		// Same joining as addSelectedStr, so ids and names stay in matching order only if both are
		// added together.
		if (!"".equals(typeids_selected))  typeids_selected+=","; 
		typeids_selected+=id_selected; 
	}
	
	/**
	 * Works the same way as removeSelectedStr, so removing "1" from "11,2" leaves "11,2".
	 */
	public void removeSelectedId(String id_selected) {
		typeids_selected=(","+typeids_selected+",").replace(","+id_selected+",", ",");
		typeids_selected=typeids_selected.substring(1, Math.max(1, typeids_selected.length()-1)); 
	}
	
	/**
	 * Returns the joined ids as built, with no trailing comma.
	 */
	public String getSelectedIds(){
		return typeids_selected;
	}
	
	public String getSelectedStrs(){
		return typestrs_selected;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewCardHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_product_type_item, null);
			holder = new ViewCardHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb); 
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
		// The id is put in the row's irecno text view and read back from it below for the
		// selection check.
		holder.irecno.setText(curid);
	// 名称	
		String name="";
		if (map.get("name") == null) {
			name="";
		} else {
			name=map.get("name").toString();
		}
		holder.name.setText(name); 
		
		// The tick follows the current selection, so a recycled row shows its own state.
		if (CommonTool.isContainsValue(typeids_selected, holder.irecno.getText().toString().trim())) {
			holder.cb.setChecked(true); 
			holder.iv.setVisibility(View.VISIBLE); 
		}
		else {
			holder.cb.setChecked(false);
			holder.iv.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private static class ViewCardHolder { 
		CheckBox cb; 
		TextView name;
		TextView irecno;
		ImageView iv;
		
	}
}
