package com.lk.db;

import android.content.Context;

/**
 * 用户
 *
 */
public class User {

	private Context context;

	public User(Context context) {
		this.context = context;
	}
}
