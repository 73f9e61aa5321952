/*
 * Lets the user pick photos from the device's media store, grouped by folder, and publish them
 * together. Photos are loaded once into buckets keyed by folder name; a spinner picks the bucket
 * the grid shows, and tapping a cell toggles the item's isSelected flag and keeps the selected
 * list in step, up to PublicWay.num items. Publishing runs on a background thread that uploads
 * each photo in turn and waits for it. Only when every upload returns a URL are the URLs, title,
 * artist id and the launching intent's extras sent to quickPublish, and a result of "1" finishes
 * with RESULT_OK.
 */
package com.lk.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.daldeto.editor.utils.FileUtils;
import com.lk.artist.R;
import com.lk.photo.util.ImageBucket;
import com.lk.photo.util.ImageItem;
import com.lk.photo.util.PublicWay;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 快速发表：按文件夹列出本机照片，勾选（最多 PublicWay.num 张）后上传并发表
 */
public class QuickPublishActivity extends Activity {

	/**
	 * Folders appear in first-seen order from a newest-first query, so the first holds the latest
	 * image.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Spans all folders and holds the same ImageItem objects that carry isSelected, so checkmarks
	 * survive a folder switch.
	 */
	private List<ImageItem> selected = new ArrayList<ImageItem>(); // 已勾选的照片
	/**
	 * Stays null only when no images were found, and the grid then shows zero cells.
	 */
	private ImageBucket bucket = null; // 当前文件夹
	private BaseAdapter _adapter;
	private EditText et_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_publish);

		((Button) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_publish)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publish();
			}
		});
		et_title = (EditText) findViewById(R.id.et_title);

		loadBuckets();
		// With no images, bucket stays null and both the spinner and the grid stay empty.
		if (buckets.isEmpty()) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
		} else {
			bucket = buckets.get(0);
		}

		// 文件夹选择
		List<String> names = new ArrayList<String>();
		for (ImageBucket b : buckets) {
			// Spinner label such as Camera(12); its order matches buckets, so the spinner position
			// indexes buckets directly.
			names.add(b.bucketName + "(" + b.count + ")");
		}
		ArrayAdapter<String> bucketAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		bucketAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sp_bucket = (Spinner) findViewById(R.id.sp_bucket);
		sp_bucket.setAdapter(bucketAdapter);
		sp_bucket.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the grid's source changes, and selections in other folders are kept.
				bucket = buckets.get(position);
				_adapter.notifyDataSetChanged();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 照片列表，点击勾选/取消
		GridView gv_images = (GridView) findViewById(R.id.gv_images);
		_adapter = new BaseAdapter() {
			public int getCount() {
				return bucket == null ? 0 : bucket.imageList.size();
			}

			public Object getItem(int position) {
				return bucket.imageList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_quick_publish_image, parent, false);
				}
				ImageItem item = bucket.imageList.get(position);
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(item.imagePath, o);
				// Reading bounds first avoids decoding the full image: a 4000×3000 photo gives
				// 4000/200 = 20, which the decoder rounds down to a power of two, 16. Images under
				// 400px, or unreadable ones reporting -1, give 1.
				o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 200);
				o.inJustDecodeBounds = false;
				((ImageView) convertView.findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(item.imagePath, o));
				((CheckBox) convertView.findViewById(R.id.cb_selected)).setChecked(item.isSelected);
				return convertView;
			}
		};
		gv_images.setAdapter(_adapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				// Unselecting is always allowed; selecting is refused once PublicWay.num items are
				// held.
				if (!item.isSelected && selected.size() >= PublicWay.num) {
					Toast.makeText(QuickPublishActivity.this, "最多只能选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selected.add(item);
				} else {
					// remove matches by identity, since ImageItem does not override equals.
					selected.remove(item);
				}
				_adapter.notifyDataSetChanged();
			}
		});
	}

	/** 按文件夹读取本机照片（媒体库） */
	private void loadBuckets() {
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		// Column 0 is the file path and column 1 the folder name, newest first.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// query can return null, and then no buckets are added.
		if (c != null) {
			while (c.moveToNext()) {
				addImage(map, c.getString(1), c.getString(0));
			}
			c.close();
		}
		// The LinkedHashMap keeps folders in the order they first appeared.
		buckets.addAll(map.values());
	}

	private void addImage(Map<String, ImageBucket> map, String bucketName, String path) {
		// Images that share a folder display name join one bucket, even if they sit in different
		// directories.
		ImageBucket b = map.get(bucketName);
		if (b == null) {
			b = new ImageBucket();
			b.bucketName = bucketName;
			b.imageList = new ArrayList<ImageItem>();
			map.put(bucketName, b);
		}
		ImageItem item = new ImageItem();
		item.imagePath = path;
		b.imageList.add(item);
		// count tracks imageList.size() for the spinner label.
		b.count++;
	}

	private void publish() {
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择要发表的图片", Toast.LENGTH_SHORT).show();
			return;
		}
		final String title = et_title.getText().toString().trim();
		// Copied so that taps on the grid during upload don't change the list being sent.
		final List<ImageItem> photos = new ArrayList<ImageItem>(selected);
		new Thread() {
			String result;

			public void run() {
				Dialogs _waitdlg = Dialogs.forActivity(QuickPublishActivity.this).ShowWaitDialog("请稍候", "正在发表...");
				try {
					// 逐张上传，服务器返回 "1|图片地址"
					final List<String> urls = new ArrayList<String>();
					for (ImageItem item : photos) {
						// A fresh latch for each photo makes the loop wait for each asynchronous
						// upload, so uploads run one at a time and urls stays in upload order.
						final CountDownLatch latch = new CountDownLatch(1);
						FileUtils.upLoadFile(item.imagePath, new Callback() {
							public void onFailure(Call call, IOException e) {
								// A failed request only releases the wait; since no URL is added,
								// the size check below stops the publish.
								latch.countDown();
							}

							public void onResponse(Call call, Response response) throws IOException {
								try {
									String[] re = response.body().string().split("[|]");
									// The reply must look like 1|url; any other status, or a reply
									// with no URL part, adds nothing.
									if ("1".equals(re[0]) && re.length > 1) {
										urls.add(re[1]);
									}
								} finally {
									// Counting down in finally means a failed body read cannot
									// leave the loop waiting forever.
									latch.countDown();
								}
							}
						});
						latch.await();
					}
					// All or nothing: for example, 3 URLs for 4 photos skips the publish call and
					// ends in the failure message.
					if (urls.size() == photos.size()) {
						Map<String, String> values = new HashMap<String, String>();
						Bundle extras = getIntent().getExtras(); // eid、etype 或 ptype、type1
						if (extras != null) {
							for (String key : extras.keySet()) {
								// Every extra of the launching intent is forwarded under its own
								// key and read as a string.
								values.put(key, extras.getString(key));
							}
						}
						values.put("title", title);
						values.put("artistid", MyApplication.ARTISTID_APPLICATION);
						// The image URLs are sent as one comma-joined string in upload order.
						values.put("imgs", TextUtils.join(",", urls));
						String content = WebService.executeWebService("quickPublish", values);
						if (content != null && !content.isEmpty()) {
							JSONObject json = new JSONObject(content);
							result = json.getString("result");
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					_waitdlg.CloseWaitDialog();
				}
				// result stays null after an interruption, a JSON error, an incomplete upload set
				// or an empty reply.
				if ("1".equals(result)) {
					QuickPublishActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Intent i = new Intent();
							i.putExtra("result", "1"); // 页面重新加载
							setResult(RESULT_OK, i);
							finish();
						}
					});
				} else {
					Dialogs.forActivity(QuickPublishActivity.this).MessageDlg("发表失败");
				}
			}
		}.start();
	}
}
