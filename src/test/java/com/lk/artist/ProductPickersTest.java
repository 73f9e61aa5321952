/*
 * Checks the pickers ProductActivity opens for its fields (an artist search, single-choice
 * dictionary lists, and a multi-choice product type list) and saving a product into
 * standin.ProductMethods. Each picker is started by tapping a field row, launched from the
 * recorded request kept in request, and answered back through deliver. Because openPicker
 * overwrites request, deliver has to come before the next picker is opened. Lists load
 * asynchronously, so loadedList waits for an adapter before rows are read, and the last test
 * checks ProductTypeAdapter's comma-joined selection strings directly.
 */
package com.lk.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lk.artist.dataDic.BaseProductTypeActivity;
import com.lk.systemlibrary.adapter.ProductTypeAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductPickersTest extends AppTestBase {

	/**
	 * The request of the picker opened last; deliver sends its result back against this intent.
	 */
	private IntentForResult request;

	/** ProductActivity as html://com.baiyi.productedit?pid=1&aid=1&type1=1&author=齐白石 opens it. */
	private ProductActivity openProduct() {
		Intent i = new Intent(app, ProductActivity.class).putExtra("pid", "1").putExtra("aid", "1").putExtra("type1", "1")
				.putExtra("author", "齐白石");
		return Robolectric.buildActivity(ProductActivity.class, i).setup().get();
	}

	/** Taps a field's row and starts the picker it asks for. */
	private Activity openPicker(ProductActivity p, int row) throws Exception {
		// Assumes the tap starts exactly one activity for a result, the one read back next.
		p.findViewById(row).performClick();
		request = shadowOf(p).getNextStartedActivityForResult();
		return launch(request.intent);
	}

	private ListView loadedList(Activity picker) {
		ListView lv = picker.findViewById(R.id.listView1);
		// The adapter is set only after the list's data arrives.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is a map with a "name" entry; String.valueOf turns a missing name into
			// "null" instead of throwing.
			names.add(String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name")));
		}
		return names;
	}

	/** The picker's result goes back to the product screen. */
	private void deliver(ProductActivity p, Activity picker) {
		// Fails here when the picker has not answered, before any result is handed on.
		assertTrue(picker.isFinishing());
		shadowOf(p).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void artistSearchReturnsPickOrTypedName() throws Exception {
		ProductActivity p = openProduct();
		Activity s = openPicker(p, R.id.tv_arthome_artist);
		EditText name = s.findViewById(R.id.tv_author_state);
		// setText followed by append shows the search following each text change; "张大" matches a
		// single artist.
		name.setText("张");
		name.append("大");
		ListView lv = loadedList(s);
		assertEquals(List.of("张大千"), names(lv));
		assertEquals("以下都不是", text(s, R.id.tv_result_mess));
		shadowOf(lv).performItemClick(0);
		// Picking a found artist answers with code 20, its irecno and source "1", and the product
		// screen shows the name.
		assertEquals(20, shadowOf(s).getResultCode());
		assertEquals("3", shadowOf(s).getResultIntent().getStringExtra("irecno"));
		assertEquals("1", shadowOf(s).getResultIntent().getStringExtra("source"));
		deliver(p, s);
		assertEquals("张大千", text(p, R.id.tv_arthome_artist));

		Activity typed = openPicker(p, R.id.tv_arthome_artist);
		((EditText) typed.findViewById(R.id.tv_author_state)).setText("无名氏");
		waitFor(() -> "暂无数据".equals(text(typed, R.id.tv_result_mess)));
		// With no match, the search button returns the typed name with irecno "0" and source "0".
		typed.findViewById(R.id.iv_search).performClick();
		Intent r = shadowOf(typed).getResultIntent();
		assertEquals(List.of("0", "无名氏", "0"), List.of(r.getStringExtra("irecno"), r.getStringExtra("name"), r.getStringExtra("source")));
	}

	@Test
	public void singleChoiceListReturnsPickAndIsCached() throws Exception {
		ProductActivity p = openProduct();
		Activity b = openPicker(p, R.id.tv_priceunit);
		ListView lv = loadedList(b);
		assertEquals("价格单位", text(b, R.id.topbar_title));
		assertEquals(List.of("元", "万元", "美元"), names(lv));
		shadowOf(lv).performItemClick(1);
		// A single-choice pick answers with code 30 and the chosen row's irecno, here "2" for row
		// 1.
		assertEquals(30, shadowOf(b).getResultCode());
		assertEquals("2", shadowOf(b).getResultIntent().getStringExtra("irecno"));
		deliver(p, b);
		assertEquals("万元", text(p, R.id.tv_priceunit));
		// The loaded list is kept in a static field on ProductActivity.
		assertEquals(3, ProductActivity.priceUnitList.size());

		Activity again = openPicker(p, R.id.tv_priceunit);
		// With the cache filled, the reopened picker has its adapter at once, with no wait.
		assertNotNull(((ListView) again.findViewById(R.id.listView1)).getAdapter());
	}

	@Test
	public void productTypesTickUntickAndReturnIdsAndNames() throws Exception {
		ProductActivity p = openProduct();
		Activity t = openPicker(p, R.id.tv_producttype);
		ListView lv = loadedList(t);
		assertEquals(List.of("山水", "花鸟", "人物"), names(lv));
		// Ticks row 0 and row 2, unticks row 0 and ticks row 1, leaving 人物 and 花鸟.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(2);
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(1);
		assertFalse(((CheckBox) lv.getChildAt(0).findViewById(R.id.cb)).isChecked());
		assertTrue(((CheckBox) lv.getChildAt(2).findViewById(R.id.cb)).isChecked());
		t.findViewById(R.id.ok).performClick();
		assertEquals(50, shadowOf(t).getResultCode());
		// Ids come back joined in tick order: 人物 (3) first, then 花鸟 (2), with code 50.
		assertEquals("3,2", shadowOf(t).getResultIntent().getStringExtra("irecno"));
		deliver(p, t);
		assertEquals("人物,花鸟", text(p, R.id.tv_producttype));
		assertEquals(3, ProductActivity.productTypeList.size());

		// with 人物 and 花鸟 preset, untick 人物 and tick 山水; rows bound again (as when scrolled back) keep their ticks
		Activity again = openPicker(p, R.id.tv_producttype);
		ListView cached = again.findViewById(R.id.listView1);
		// 人物 and 花鸟 are preselected from the product screen, so clicking row 2 unticks 人物 and row
		// 0 ticks 山水.
		shadowOf(cached).performItemClick(2);
		shadowOf(cached).performItemClick(0);
		((BaseAdapter) cached.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) cached.getChildAt(0).findViewById(R.id.cb)).isChecked());
		assertFalse(((CheckBox) cached.getChildAt(2).findViewById(R.id.cb)).isChecked());
		again.findViewById(R.id.ok).performClick();
		// The result holds the kept 花鸟 (2) followed by the newly ticked 山水 (1).
		assertEquals("2,1", shadowOf(again).getResultIntent().getStringExtra("irecno"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> product(String pid) throws Exception {
		Field f = standin.ProductMethods.class.getDeclaredField("products");
		f.setAccessible(true);
		// Reads the saved product from the server's static map, keyed by product id.
		return ((Map<String, Map<String, String>>) f.get(null)).get(pid);
	}

	@Test
	public void productEditSavesPickedFields() throws Exception {
		ProductActivity p = openProduct();
		assertEquals("齐白石", text(p, R.id.tv_arthome_artist));
		Activity b = openPicker(p, R.id.tv_baseproducttype);
		shadowOf(loadedList(b)).performItemClick(1);
		deliver(p, b);
		b = openPicker(p, R.id.tv_author);
		shadowOf(loadedList(b)).performItemClick(1);
		deliver(p, b);
		// Choosing the author from the list clears the artist field that had been prefilled with
		// the author extra.
		assertEquals(List.of("李四", ""), List.of(text(p, R.id.tv_author), text(p, R.id.tv_arthome_artist)));
		p.findViewById(R.id.btn_save).performClick();
		waitFor(p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("1", shadowOf(p).getResultIntent().getStringExtra("result"));
		Map<String, String> saved = product("1");
		// The save writes the picked work type's id, and the picked author's id both as
		// author_artistid and as signartistid.
		assertEquals("2", saved.get("baseproducttype"));
		assertEquals("2", saved.get("signartistid"));
		assertEquals("李四", saved.get("author"));
		assertEquals("2", saved.get("author_artistid"));
		assertEquals("", saved.get("arthomeartistid"));
	}

	@Test
	public void dictionaryCodesLoadTheirMethodAndTitle() throws Exception {
		ProductActivity p = openProduct();
		// Each row pairs a field's row id with the title and list names its picker must show.
		Object[][] table = { { R.id.tv_author, "作者", List.of("张三", "李四") },
				{ R.id.tv_shape, "形制", List.of("横幅", "竖幅", "斗方", "手卷") },
				{ R.id.tv_baseproducttype, "作品类型", List.of("书法", "国画", "油画", "雕塑") },
				{ R.id.tv_productstate, "作品状态", List.of("在售", "已售", "非卖品") },
				{ R.id.tv_producttype_proxy, "展览代理类型", List.of("山水", "花鸟", "人物") } };
		for (Object[] row : table) {
			Activity b = openPicker(p, (Integer) row[0]);
			assertEquals(row[1], text(b, R.id.topbar_title));
			assertEquals(row[2], names(loadedList(b)));
			// The button bar is visible only in the author picker.
			assertEquals((Integer) row[0] == R.id.tv_author, b.findViewById(R.id.ll_btnlayout).getVisibility() == View.VISIBLE);
		}
		Activity b = openPicker(p, R.id.tv_author);
		shadowOf((ListView) b.findViewById(R.id.listView1)).performItemClick(0);
		// An author picked from the list answers with source "2" and that author's id as
		// author_artistid.
		assertEquals("2", shadowOf(b).getResultIntent().getStringExtra("source"));
		assertEquals("1", shadowOf(b).getResultIntent().getStringExtra("author_artistid"));
	}

	@Test
	public void manageAsksThenLeavesForTheManagementPage() throws Exception {
		ProductActivity p = openProduct();
		Activity b = openPicker(p, R.id.tv_author);
		loadedList(b);
		// Managing asks first; the positive answer keeps the picker open.
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		b.findViewById(R.id.manager).performClick();
		assertFalse(b.isFinishing());
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		b.findViewById(R.id.manager).performClick();
		// The negative answer closes the picker with RESULTCODE_BACK, and the product screen then
		// finishes with code 5.
		assertEquals(BaseProductTypeActivity.RESULTCODE_BACK, shadowOf(b).getResultCode());
		deliver(p, b);
		assertTrue(p.isFinishing());
		assertEquals(5, shadowOf(p).getResultCode());

		p = openProduct();
		Activity t = openPicker(p, R.id.tv_producttype);
		loadedList(t);
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		t.findViewById(R.id.manager).performClick();
		assertEquals(BaseProductTypeActivity.RESULTCODE_BACK, shadowOf(t).getResultCode());
		deliver(p, t);
		// From the product type picker the same answer finishes the product screen with code 4,
		// passing type1 on.
		assertEquals(4, shadowOf(p).getResultCode());
		assertEquals("1", shadowOf(p).getResultIntent().getStringExtra("type1"));
	}

	@Test
	public void selectionStringsAddAndRemove() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		// An empty preselection string starts the adapter with nothing selected.
		ProductTypeAdapter a = new ProductTypeAdapter(app, null, list, "");
		for (String id : new String[] { "1", "2", "3" }) {
			a.addSelectedId(id);
			a.addSelectedStr("名" + id);
		}
		assertEquals("1,2,3", a.getSelectedIds());
		a.removeSelectedId("2");
		a.removeSelectedStr("名2");
		assertEquals(List.of("1,3", "名1,名3"), List.of(a.getSelectedIds(), a.getSelectedStrs()));
		a.addSelectedId("11");
		a.removeSelectedId("1");
		// Removing "1" leaves "11", so removal matches whole ids rather than substrings.
		assertEquals("3,11", a.getSelectedIds());
		list.add(new HashMap<>(Map.of("irecno", "3", "name", "人物")));
		// The last argument preselects id 3, whose name is filled in when its row is bound.
		ProductTypeAdapter pre = new ProductTypeAdapter(app, null, list, "3");
		pre.getView(0, null, null);
		// Binding the same row twice still leaves a single id and name in the selection.
		pre.getView(0, null, null);
		assertEquals(List.of("3", "人物"), List.of(pre.getSelectedIds(), pre.getSelectedStrs()));
	}
}
