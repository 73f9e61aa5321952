/*
 * Lets the user pick one entry from a lookup list chosen by the caller's "resultcode" extra, and
 * returns it as the activity result. onCreate maps that code to a WebService method and a title.
 * initList then takes the matching static list in ProductActivity, so a list loaded once is reused
 * without a network call. Only when that list is null does a background thread fetch and convert
 * the XML. Back on the UI thread, setList stores the result in the same static field and the
 * adapter is attached.
 */
package com.lk.artist.dataDic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.artist.ProductActivity;
import com.lk.artist.R;
import com.lk.systemlibrary.adapter.BaseProductTypeAdapter;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 作品基础分类选择列表
 *
 */
public class BaseProductTypeActivity extends Activity{

	private Button btn_back; // 返回按钮
	private LinearLayout ll_btnlayout; // 选择按钮布局
	private ImageView tv_manager; // 有时代表管理类别、有时代表返回主界面
	private TextView tv_nodata; // 没有找到数据
	private ListView _listview; // 数据列表

	private ArrayList<HashMap<String, Object>> list = null; // 数据源
	private BaseProductTypeAdapter _adapter = null;
	private String _baseproducttype = ""; // 当前基础分类名称
	private String _artistid = ""; // 艺术家id
	/**
	 * Read from the "resultcode" extra; it picks the list, method and title, and is sent back
	 * unchanged through setResult so the caller can tell which field was picked.
	 */
	private int _resultCode = 0; // 调用原始的resultCode
	public static final int RESULTCODE_BACK = -1; // 选择界面返回主界面
	/**
	 * Kept when the result code matches no case; initList then leaves list null, so a fetch always
	 * runs with this method and setList caches nothing.
	 */
	private String _methodname = "getBaseProductType"; // 调用的WebService方法名
	private TextView tv_topbartitle; // topbar标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_product_type);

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
						// The screen closes with RESULTCODE_BACK only when Confirm returns false;
						// otherwise nothing happens.
						if (!Dialogs.forActivity(BaseProductTypeActivity.this).Confirm(
								"您的作品信息还没保存，现在跳走作品信息会丢失！保存信息之后再来也不迟哦！", "放弃保存", "回去保存")) {
							Intent resultIntent = new Intent();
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
				HashMap<String, Object> map = (HashMap<String, Object>) _listview
						.getItemAtPosition(position);
				// A missing or null key gives an empty string in the result, never null.
				String _id = map.get("irecno") == null ? "" : map.get("irecno").toString();
				String _name = map.get("name") == null ? "" : map.get("name").toString();
				Intent resultIntent = new Intent();
				resultIntent.putExtra("irecno", _id);
				resultIntent.putExtra("name", _name);
				// Only the author list (code 10) adds source "2" and the row's artistid to the
				// result.
				if (_resultCode == 10) {
					// 作者类别传值 2为艺术家
					resultIntent.putExtra("source", "2");
					resultIntent.putExtra("author_artistid", map.get("artistid") == null ? "" : map
							.get("artistid").toString());
				}
				setResult(_resultCode, resultIntent);
				finish();
			}
		});

		// 初始化数据
		_baseproducttype = getIntent().getStringExtra("baseproducttype");
		// A missing extra gives 0, which falls into the default case of every switch here.
		_resultCode = getIntent().getIntExtra("resultcode", 0);
		_artistid = getIntent().getStringExtra("artistid");

		tv_topbartitle = (TextView) findViewById(R.id.topbar_title);

		switch (_resultCode) {
		case 10:
			_methodname = "getSignArtist";
			tv_topbartitle.setText(getResources().getString(R.string.tv_topbar_author));
			break;
		case 30:
			_methodname = "getPriceUnit";
			tv_topbartitle.setText(getResources().getString(R.string.tv_topbar_priceunit));
			break;
		case 40:
			_methodname = "getShapeAndStructure";
			tv_topbartitle.setText(getResources().getString(R.string.tv_topbar_shapeAndStructure));
			break;
		case 70:
			_methodname = "getBaseProductType";
			tv_topbartitle.setText(getResources().getString(R.string.tv_topbar_baseproducttype));
			break;
		case 80:
			_methodname = "getProductState";
			tv_topbartitle.setText(getResources().getString(R.string.tv_topbar_productstate));
			break;
		default:
			break;
		}

		// Must run before the null check below; it also calls init, so with no cached list the
		// no-data text shows until the fetch ends.
		initList();
		if (list == null) {
			new Thread() {
				@Override
				public void run() {
					Dialogs dialog = Dialogs.forActivity(BaseProductTypeActivity.this)
							.ShowWaitDialog("请稍候", "正在加载...");
					Map<String, String> values = new HashMap<String, String>(); // 参数
					// _artistid is null when the extra is absent; HashMap accepts the null value.
					values.put("artistid", _artistid);
					try {
						String xml = WebService.executeWebService(_methodname, values);
						list = WebService.convertXMLToList(xml);
					} finally {
						dialog.CloseWaitDialog();
					}
					// A failed fetch leaves list null, so nothing is cached and the next open
					// tries again.
					if (list != null) {
						runOnUiThread();
					} else {
						Dialogs.forActivity(BaseProductTypeActivity.this).MessageDlg("加载失败");
					}
				}

				private void runOnUiThread() {
					BaseProductTypeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// setList runs init first, so visibility reflects the fetched list
							// before the adapter is set.
							setList();
							_adapter = new BaseProductTypeAdapter(BaseProductTypeActivity.this,
									BaseProductTypeActivity.this, list, _baseproducttype);
							_listview.setAdapter(_adapter);
						}
					});
				}
			}.start();
		} else {
			_adapter = new BaseProductTypeAdapter(this, this, list, _baseproducttype);
			_listview.setAdapter(_adapter);
		}
	}

	/**
	 * Shows the button row only for the author list (code 10), and shows the no-data text instead
	 * of the list when list is null or empty.
	 */
	private void init() {
		if (_resultCode == 10) {
			ll_btnlayout.setVisibility(View.VISIBLE);
		} else {
			ll_btnlayout.setVisibility(View.GONE);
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
		// Points list at the static cache for the current code, then refreshes visibility; for an
		// unknown code list keeps its current value.
		switch (_resultCode) {
		case 10:
			list = ProductActivity.authorList;
			break;
		case 30:
			list = ProductActivity.priceUnitList;
			break;
		case 40:
			list = ProductActivity.shapeAndStructureList;
			break;
		case 70:
			list = ProductActivity.baseProductTypeList;
			break;
		case 80:
			list = ProductActivity.productStateList;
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
		init();
		// Shares the fetched list through ProductActivity's static field, so later screens with
		// the same code take it from initList.
		switch (_resultCode) {
		case 10:
			ProductActivity.authorList = list;
			break;
		case 30:
			ProductActivity.priceUnitList = list;
			break;
		case 40:
			ProductActivity.shapeAndStructureList = list;
			break;
		case 70:
			ProductActivity.baseProductTypeList = list;
			break;
		case 80:
			ProductActivity.productStateList = list;
			break;
		default:
			break;
		}
	}
}
