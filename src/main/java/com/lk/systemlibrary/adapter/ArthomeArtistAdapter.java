/*
 * List adapter over search-result maps; each row is one inflated core_item layout whose name text
 * comes from the map's name entry.
 */
package com.lk.systemlibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lk.artist.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索到的艺术家列表，每行显示名称
 */
public class ArthomeArtistAdapter extends BaseAdapter {

	private LayoutInflater inflater;	
	private ArrayList<HashMap<String, Object>> list;

	public ArthomeArtistAdapter(Context ctx,Activity act,ArrayList<HashMap<String, Object>> list) {
		this.inflater = LayoutInflater.from(ctx);
		this.list = list;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each row is inflated once and then reused through convertView.
			convertView = inflater.inflate(R.layout.core_item, null);
		}
		HashMap<String, Object> map = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// A missing name shows as empty text rather than "null"; any other value is shown through
		// toString.
		name.setText(map.get("name") == null ? "" : map.get("name").toString());
		return convertView;
	}
}
