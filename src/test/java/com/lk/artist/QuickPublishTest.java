/*
 * Checks that the quick-publish screen lists device photos by folder, limits how many can be
 * picked and publishes the picked ones as products. Before each test a fresh MediaStoreProvider is
 * registered under the MediaStore authority, and photos() fills it and the Pictures directory, so
 * the activity's image query sees only what the test put in. open() starts the activity with the
 * extras and artist id a publish carries. The publish test reads the stored product records
 * through reflection to check the new rows. The other test covers the empty-pick toast, the folder
 * spinner, the per-folder grid and the PublicWay.num cap.
 */
package com.lk.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.lk.photo.activity.QuickPublishActivity;
import com.lk.photo.util.ImageItem;
import com.lk.photo.util.PublicWay;
import com.lk.systemlibrary.uitl.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickPublishTest extends AppTestBase {

	/** The device's media store: keeps the rows put in, answers a query with the columns asked. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Holds every inserted row in insertion order for this provider instance, so the n-th
		 * insert gets id n and queries return rows in that same order.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id is taken after adding, so ids start at 1: the first insert returns the
			// content URI with /1 appended.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * Selection, arguments and sort order are ignored, so every row from every folder comes
		 * back and any per-folder grouping must come from the activity itself.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// A projection is required, because its length sizes each row below.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					// ContentValues.get gives null for a key that was never put, so any column
					// other than DATA and BUCKET_DISPLAY_NAME comes back null.
					row[i] = v.get(projection[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		// Runs before each test, so each test starts with a new provider whose row list is empty.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Puts n photos into a folder under Pictures and into the media store, as the device's scanner does. */
	private void photos(String folder, int n) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			// Files.copy without REPLACE_EXISTING throws if p0.png and the rest already exist, so
			// each folder can be filled only once per test.
			File f = new File(dir, "p" + i + ".png");
			Files.copy(new File("stubs/data/images/phoneindex/logo.png").toPath(), f.toPath());
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			// The folder name is stored as the bucket, which is what the spinner lists.
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** QuickPublishActivity as html://com.baiyi.quickpublish?ptype=2&type1=1 opens it. */
	private QuickPublishActivity open() {
		// The artist id that each published product must carry as "aid".
		MyApplication.ARTISTID_APPLICATION = "1";
		Intent i = new Intent(app, QuickPublishActivity.class).putExtra("ptype", "2").putExtra("type1", "1");
		return Robolectric.buildActivity(QuickPublishActivity.class, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> products() throws Exception {
		Field f = standin.ProductMethods.class.getDeclaredField("products");
		f.setAccessible(true);
		return new ArrayList<>(((Map<String, Map<String, String>>) f.get(null)).values());
	}

	@Test
	public void publishesPickedPhotos() throws Exception {
		photos("作品", 3);
		QuickPublishActivity q = open();
		GridView grid = q.findViewById(R.id.gv_images);
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(2);
		((EditText) q.findViewById(R.id.et_title)).setText("新作");
		q.findViewById(R.id.btn_publish).performClick();
		waitFor(q::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		assertEquals("1", shadowOf(q).getResultIntent().getStringExtra("result"));
		List<Map<String, String>> all = products();
		// Five products minus the two published leaves three from before, so the new ones are
		// expected at positions 3 and 4 of the map's iteration order.
		assertEquals(5, all.size());
		for (Map<String, String> p : all.subList(3, 5)) {
			assertEquals(List.of("1", "新作", "2", "1"), List.of(p.get("aid"), p.get("title"), p.get("ptype"), p.get("type1")));
			// The stored img must be a URL with non-empty content, which proves the photo was
			// uploaded and not just named.
			assertTrue(new URL(p.get("img")).openStream().readAllBytes().length > 0);
		}
	}

	@Test
	public void picksAtMostPublicWayNumByFolder() throws Exception {
		// One photo more than the cap in one folder, plus a one-photo second folder, gives two
		// spinner entries.
		photos("作品", PublicWay.num + 1);
		photos("相机", 1);
		QuickPublishActivity q = open();
		// Publishing with nothing picked only shows the toast; the activity does not finish.
		q.findViewById(R.id.btn_publish).performClick();
		assertEquals("请选择要发表的图片", ShadowToast.getTextOfLatestToast());
		Spinner folders = q.findViewById(R.id.sp_bucket);
		assertEquals(2, folders.getCount());
		GridView grid = q.findViewById(R.id.gv_images);
		// The spinner order is not assumed; the entry is matched by the folder name as a prefix of
		// its label.
		int first = folders.getItemAtPosition(0).toString().startsWith("作品") ? 0 : 1;
		folders.setSelection(first);
		// waitFor is called with a condition that is already true, so that posted work can settle
		// before the adapter is read.
		waitFor(() -> true);
		assertEquals(PublicWay.num + 1, grid.getAdapter().getCount());
		// Clicks positions 0 through num, which is num+1 clicks, so the last click goes over the
		// cap.
		for (int i = 0; i <= PublicWay.num; i++) {
			shadowOf(grid).performItemClick(i);
		}
		assertEquals("最多只能选择" + PublicWay.num + "张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(((ImageItem) grid.getAdapter().getItem(PublicWay.num)).isSelected);
		// Unpicking position 0 drops the count from num to num−1, so the next click on position
		// num is accepted and the count is back at num.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(PublicWay.num);
		waitFor(() -> true);
		// Checks the row's checkbox as well as the item, so the grid view must have redrawn after
		// the unpick.
		assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_selected)).isChecked());
		assertTrue(((ImageItem) grid.getAdapter().getItem(PublicWay.num)).isSelected);
		folders.setSelection(1 - first);
		waitFor(() -> true);
		// The other folder shows only its one photo, even though the provider returns every row.
		assertEquals(1, grid.getAdapter().getCount());
	}
}
