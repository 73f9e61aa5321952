/*
 * Edit screen for one product's properties. Each of eight rows opens a picker activity with
 * request code row×10, and the picker's result stores the chosen record id in ids[row] and its
 * name in that row's TextView. Save posts every row whose id was set, including rows cleared to
 * "", together with the chosen author, to the saveProduct web service on a background thread; a
 * result of "1" returns RESULT_OK. Rows 1 and 2 are two alternative sources for the author and
 * clear each other.
 */
package com.lk.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lk.artist.dataDic.BaseProductTypeActivity;
import com.lk.artist.dataDic.ProductTypeActivity;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 作品编辑：每一行打开一个数据字典选择界面，保存时提交选中的值
 */
public class ProductActivity extends Activity {

	// 数据字典缓存，由选择界面填充
	public static ArrayList<HashMap<String, Object>> authorList = null; // 签约艺术家
	public static ArrayList<HashMap<String, Object>> priceUnitList = null; // 价格单位
	public static ArrayList<HashMap<String, Object>> shapeAndStructureList = null; // 形制
	public static ArrayList<HashMap<String, Object>> baseProductTypeList = null; // 基础分类
	public static ArrayList<HashMap<String, Object>> productStateList = null; // 作品状态
	public static ArrayList<HashMap<String, Object>> productTypeList = null; // 作品分类
	public static ArrayList<HashMap<String, Object>> productTypeProxyList = null; // 展览委托分类

	// 下标 = resultcode / 10
	private static final int[] ROWS = { 0, R.id.tv_author, R.id.tv_arthome_artist, R.id.tv_priceunit,
			R.id.tv_shape, R.id.tv_producttype, R.id.tv_producttype_proxy, R.id.tv_baseproducttype,
			R.id.tv_productstate };
	/**
	 * KEYS[n] is the saveProduct parameter for row n, aligned with ROWS; index 0 is unused in
	 * both, since request codes start at 10.
	 */
	private static final String[] KEYS = { "", "signartistid", "arthomeartistid", "priceunit",
			"shapeandstructure", "producttype", "producttypeproxy", "baseproducttype", "productstate" };
	/**
	 * Nine slots to match ROWS and KEYS, with slot 0 left empty.
	 */
	private TextView[] tvs = new TextView[9];
	private String[] ids = new String[9]; // null = 未修改

	private String _pid, _aid, _type1;
	private String _author = null, _source, _author_artistid; // 选中的作者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);

		// 每次编辑重新加载字典（签约艺术家和分类随艺术家、作品种类而变）
		authorList = priceUnitList = shapeAndStructureList = baseProductTypeList = productStateList = productTypeList = productTypeProxyList = null;

		Intent i = getIntent();
		_pid = i.getStringExtra("pid");
		_aid = i.getStringExtra("aid");
		_type1 = i.getStringExtra("type1");
		// The signed-artist id arrives preset, so save sends it back even when row 1 is never
		// touched.
		ids[1] = i.getStringExtra("signartistid");

		for (int n = 1; n < ROWS.length; n++) {
			// Each row captures its own code; for example, row 3 always opens with request code
			// 30.
			final int code = n * 10;
			tvs[n] = (TextView) findViewById(ROWS[n]);
			tvs[n].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(code);
				}
			});
		}
		String author = i.getStringExtra("author");
		// The author name goes to row 1 when a signed-artist id exists; otherwise it goes to row
		// 2.
		tvs[ids[1] == null || "".equals(ids[1]) ? 2 : 1].setText(author);

		((Button) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** 打开 code 对应的选择界面 */
	private void pick(int code) {
		// Codes 10, 30, 40, 70 and 80 use the default picker; 20 and 50/60 open their own
		// activities.
		Class<?> c = BaseProductTypeActivity.class;
		if (code == 20) {
			c = ProductArthomeArtistActivity.class;
		} else if (code == 50 || code == 60) {
			c = ProductTypeActivity.class;
		}
		// The current id is sent under two extra names; a row that has never been picked sends "".
		String cur = ids[code / 10] == null ? "" : ids[code / 10];
		Intent i = new Intent(this, c);
		i.putExtra("resultcode", code);
		i.putExtra("artistid", _aid);
		i.putExtra("baseproducttype", cur);
		i.putExtra("producttypes", cur);
		i.putExtra("type1", _type1);
		// The request code matches the resultcode extra, and onActivityResult treats a result code
		// equal to it as a selection.
		startActivityForResult(i, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the picker returns RESULTCODE_BACK, request 10 finishes with result 5, and 50 or 60
		// finish with result 4 carrying the picker's type1; for other rows it is ignored.
		if (resultCode == BaseProductTypeActivity.RESULTCODE_BACK) {
			// 选择界面的“管理”：离开编辑，打开对应的管理页
			if (requestCode == 10) {
				setResult(5, new Intent());
				finish();
			} else if (requestCode == 50 || requestCode == 60) {
				Intent i = new Intent();
				i.putExtra("type1", data.getStringExtra("type1"));
				setResult(4, i);
				finish();
			}
		} else if (resultCode == requestCode) {
			int n = requestCode / 10;
			ids[n] = data.getStringExtra("irecno");
			tvs[n].setText(data.getStringExtra("name"));
			// n of 1 or 2 means the pick is an author.
			if (n <= 2) {
				_author = data.getStringExtra("name");
				_source = data.getStringExtra("source");
				// author_artistid is taken only for a signed artist (row 1); a row 2 pick sends
				// "".
				_author_artistid = n == 1 ? data.getStringExtra("author_artistid") : "";
				// 作者只有一个：清掉另一种来源的作者
				ids[3 - n] = "";
				// 3 - n swaps 1 and 2. Setting the other id to "" rather than null makes save send
				// that key blank.
				tvs[3 - n].setText("");
			}
		}
	}

	private void save() {
		// The network call runs off the UI thread, and the result field is read only after the try
		// block finishes on the same thread.
		new Thread() {
			String result;

			public void run() {
				Dialogs _waitdlg = Dialogs.forActivity(ProductActivity.this).ShowWaitDialog("请稍候", "正在保存...");
				Map<String, String> values = new HashMap<String, String>();
				values.put("pid", _pid);
				values.put("aid", _aid);
				for (int n = 1; n < KEYS.length; n++) {
					// Rows still null were never set in this screen, so their keys are left out of
					// the request.
					if (ids[n] != null) {
						values.put(KEYS[n], ids[n]);
					}
				}
				// Author fields are sent only after an author has been picked during this edit.
				if (_author != null) {
					values.put("author", _author);
					values.put("source", _source);
					values.put("author_artistid", _author_artistid);
				}
				try {
					String content = WebService.executeWebService("saveProduct", values);
					// A null or empty reply, or a JSONException, leaves result null, which leads
					// to the failure message.
					if (content != null && !content.isEmpty()) {
						JSONObject json = new JSONObject(content);
						result = json.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					_waitdlg.CloseWaitDialog();
				}
				// Only the string "1" counts as success, and setting the result and finishing are
				// posted to the UI thread.
				if ("1".equals(result)) {
					ProductActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Intent i = new Intent();
							i.putExtra("result", "1"); // 页面重新加载
							setResult(RESULT_OK, i);
							finish();
						}
					});
				} else {
					Dialogs.forActivity(ProductActivity.this).MessageDlg("保存失败");
				}
			}
		}.start();
	}
}
