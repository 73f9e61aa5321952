/*
 * Lets the user tick several product categories, fetched with "getProductType1" for the given
 * artistid and type1, and returns them with the caller's result code. The fetched list is cached
 * in ProductActivity.productTypeList for code 50 and productTypeProxyList for code 60. initList
 * reads this cache and a background fetch runs only when it is null. Tapping a row toggles its
 * checkbox, its marker and the adapter's selected ids and names. The OK button returns what the
 * adapter has gathered.
 */
package com.lk.artist.dataDic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.artist.ProductActivity;
import com.lk.artist.R;
import com.lk.systemlibrary.adapter.ProductTypeAdapter;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 作品分类选择列表
 *
 */
public class ProductTypeActivity extends Activity {

	private Button btn_back; // 返回按钮
	private Button btn_ok; // 确认按钮
	private LinearLayout ll_btnlayout; // 选择按钮布局
	private ImageView tv_manager; // 有时代表管理类别、有时代表返回主界面
	private TextView tv_nodata; // 没有找到数据
	private ListView _listview; // 数据列表

	private ArrayList<HashMap<String, Object>> list = null; // 数据源
	private ProductTypeAdapter _adapter = null;
	/**
	 * Passed unchanged to the adapter each time it is built.
	 */
	private String _producttypes = "";// 当前产品分类名称
	private String _artistid = ""; // 艺术家id
	/**
	 * Sent as the "type1" request value and returned with RESULTCODE_BACK.
	 */
	private String _type1 = ""; // 作品种类
	private int _resultCode = 0; // 调用原始的resultCode
	public static final int RESULTCODE_BACK = -1; // 选择界面返回主界面
	private TextView topbar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_type);

		// 返回按钮
		btn_back = (Button) findViewById(R.id.btn_return);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择按钮布局
		ll_btnlayout = (LinearLayout) findViewById(R.id.ll_btnlayout);
		// 返回主界面
		tv_manager = (ImageView) findViewById(R.id.manager);
		tv_manager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!Dialogs.forActivity(ProductTypeActivity.this).Confirm(
								"您的作品信息还没保存，现在跳走作品信息会丢失！保存信息之后再来也不迟哦！", "放弃保存", "回去保存")) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("type1", _type1); // 作品类别
							setResult(RESULTCODE_BACK, resultIntent);
							finish();
						}
					}
				});
			}
		});
		// 没有找到数据
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		// 列表
		_listview = (ListView) findViewById(R.id.listView1);
		// 列表item点击
		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The toggle reads id and name from the row's own views, trimmed, not from the
				// list map.
				CheckBox _cb = (CheckBox) view.findViewById(R.id.cb);
				TextView _id = (TextView) view.findViewById(R.id.irecno);
				TextView _name = (TextView) view.findViewById(R.id.name);
				ImageView _state = (ImageView) view.findViewById(R.id.iv_state);
				// Ids and names are added or removed together, so both selections stay in step.
				if (_cb.isChecked()) {
					_cb.setChecked(false);
					_state.setVisibility(View.GONE);
					_adapter.removeSelectedId(_id.getText().toString().trim());
					_adapter.removeSelectedStr(_name.getText().toString().trim());
				} else {
					_cb.setChecked(true);
					_state.setVisibility(View.VISIBLE);
					_adapter.addSelectedId(_id.getText().toString().trim());
					_adapter.addSelectedStr(_name.getText().toString().trim());
				}
			}
		});
		// 确定按钮
		btn_ok = (Button) findViewById(R.id.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// Returns the adapter's accumulated selection, not the row tapped last.
				resultIntent.putExtra("irecno", _adapter.getSelectedIds());
				resultIntent.putExtra("name", _adapter.getSelectedStrs());
				setResult(_resultCode, resultIntent);
				finish();
			}
		});

		// 初始化数据
		_producttypes = getIntent().getStringExtra("producttypes");
		_artistid = getIntent().getStringExtra("artistid");
		_type1 = getIntent().getStringExtra("type1"); // 作品种类
		// A null or empty type1 becomes "1"; this value is used in the request and in the back
		// result.
		if ("".equals(_type1) || _type1 == null) {
			_type1 = "1";
		}
		// A missing extra gives 0; no list is cached for 0, so every open fetches again.
		_resultCode = getIntent().getIntExtra("resultcode", 0);

		topbar_title = (TextView) findViewById(R.id.topbar_title);
		// Only code 60 changes the title; other codes keep the layout's title.
		if (_resultCode == 60) {
			topbar_title.setText(getResources().getString(R.string.tv_topbar_producttype_proxy));
		}

		initList();

		// The cache is chosen only by result code, so a list loaded for one type1 or artist is
		// shown again for another under the same code.
		if (list == null) {
			new Thread() {
				@Override
				public void run() {
					Dialogs dialog = Dialogs.forActivity(ProductTypeActivity.this)
							.ShowWaitDialog("请稍候", "正在加载...");
					Map<String, String> values = new HashMap<String, String>(); // 参数
					values.put("artistid", _artistid);
					values.put("type1", _type1);
					try {
						// 响应 WebService 返回值
						String xml = WebService.executeWebService("getProductType1", values);
						// The dialog closes even if the call throws; the exception then ends the
						// thread before the failure message.
						list = WebService.convertXMLToList(xml);
					} finally {
						dialog.CloseWaitDialog();
					}
					if (list != null) {
						runOnUiThread();
					} else {
						Dialogs.forActivity(ProductTypeActivity.this).MessageDlg("加载失败");
					}
				}

				private void runOnUiThread() {
					ProductTypeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							setList();
							_adapter = new ProductTypeAdapter(ProductTypeActivity.this,
									ProductTypeActivity.this, list, _producttypes);
							_listview.setAdapter(_adapter);
						}
					});
				}
			}.start();
		} else {
			_adapter = new ProductTypeAdapter(this, this, list, _producttypes);
			_listview.setAdapter(_adapter);
		}
	}

	private void init() {
		// Hides the OK row for code 60 and shows it for every other code; shows the no-data text
		// when list is null or empty.
		if (_resultCode == 60) {
			ll_btnlayout.setVisibility(View.GONE);
		} else {
			ll_btnlayout.setVisibility(View.VISIBLE);
		}

		if (list != null) {
			if (list.size() > 0) {
				tv_nodata.setVisibility(View.GONE);
				_listview.setVisibility(View.VISIBLE);
			} else {
				tv_nodata.setVisibility(View.VISIBLE);
				_listview.setVisibility(View.GONE);
			}
		} else {
			tv_nodata.setVisibility(View.VISIBLE);
			_listview.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化list
	 */
	private void initList() {
		// Takes the static cache for code 50 or 60; other codes leave list unchanged, then
		// visibility is refreshed.
		switch (_resultCode) {
		case 50:
			list = ProductActivity.productTypeList;
			break;
		case 60:// 展览委托
			list = ProductActivity.productTypeProxyList;
			break;
		default:
			break;
		}
		init();
	}

	/**
	 * 给list赋值 与相应的数据字典共同持有
	 */
	private void setList() {
		// init runs first so the visibility reflects the fetched list before the cache is stored.
		init();
		switch (_resultCode) {
		case 50:
			ProductActivity.productTypeList = list;
			break;
		case 60:// 展览委托
			ProductActivity.productTypeProxyList = list;
			break;
		default:
			break;
		}
	}
}
