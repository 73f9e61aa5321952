/*
 * User type whose constructor accepts a Context and keeps no state.
 */
package com.lk.db;

import android.content.Context;

/**
 * 用户
 *
 */
public class User {

	public User(Context context) {
	}
}
