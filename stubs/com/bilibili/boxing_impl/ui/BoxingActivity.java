/* Stand-in for Boxing's picker screen (com.bilibili.boxing_impl.ui.BoxingActivity): lists the device's images, a tap returns one. */
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;

import java.io.File;
import java.util.ArrayList;

public class BoxingActivity extends Activity {
	private final ArrayList<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				mPaths.add(c.getString(0));
			}
			c.close();
		}
		if (mPaths.isEmpty()) {
			addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
			addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		}
		if (mPaths.isEmpty()) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPaths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				String path = mPaths.get(position);
				tv.setText(new File(path).getName());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 120);
				opts.inJustDecodeBounds = false;
				tv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path, opts)), null, null, null);
				tv.setCompoundDrawablePadding(20);
				return tv;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> picked = new ArrayList<String>();
				picked.add(mPaths.get(position));
				// Returns the single picked path as a string list extra, unlike Boxing, whose
				// picker returns parcelable BaseMedia items and can select several.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra(Boxing.EXTRA_SELECTED_PATHS, picked));
				finish();
			}
		});
		setContentView(listView);
	}

	private void addImages(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				addImages(f);
			} else if (f.getName().matches("(?i).*\\.(jpe?g|png|gif|bmp|webp)")) {
				mPaths.add(f.getAbsolutePath());
			}
		}
	}
}
