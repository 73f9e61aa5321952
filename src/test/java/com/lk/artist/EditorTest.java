/*
 * Drives EditorActivity, a RichEditor WebView screen opened with artist and editor ids, a type
 * code t and initial HTML, under Robolectric. ready() calls the WebViewClient's onPageFinished by
 * hand, then runs main-looper tasks one at a time and records the last evaluated script after
 * each, so tests can find scripts that later ones overwrote. Edits reach the editor as re-callback
 * URLs, the form the page's script uses. Toolbar clicks are checked through the last evaluated
 * javascript, and saving or backing out through the activity's result code and extras. Image
 * insertion goes through a picker activity and an upload whose returned URL is fetched afterwards.
 */
package com.lk.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.daldeto.editor.EditorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.wasabeef.richeditor.RichEditor;

public class EditorTest extends AppTestBase {

	/**
	 * Scripts recorded by the most recent ready(); each call replaces the list, so it only
	 * describes the last editor made ready.
	 */
	private List<String> loaded;

	private EditorActivity open(String t, String input) {
		// The tests use t "0" with the given input, and t "1" with null input to load the site
		// intro.
		Intent i = new Intent(app, EditorActivity.class).putExtra("artistid", "1").putExtra("editorid", "intro")
				.putExtra("t", t).putExtra("input", input);
		return Robolectric.buildActivity(EditorActivity.class, i).setup().get();
	}

	/** The editor page finishes loading, so the editor's queued calls run (each one's script kept in loaded). */
	private RichEditor ready(EditorActivity a) {
		RichEditor ed = a.findViewById(R.id.editor);
		// Reporting the page as finished releases the calls the editor queued while the page was
		// loading.
		shadowOf(ed).getWebViewClient().onPageFinished(ed, "file:///android_asset/editor.html");
		loaded = new ArrayList<>();
		// Exactly 30 single tasks; once the queue is empty each pass records the same last script
		// again, which only adds duplicates.
		for (int n = 0; n < 30; n++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			loaded.add(js(ed));
		}
		// Lets delayed tasks posted during loading run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return ed;
	}

	private static void edit(RichEditor ed, String html) {
		// The HTML is URI-encoded because it travels inside a URL; the editor takes the decoded
		// text as its current HTML.
		shadowOf(ed).getWebViewClient().shouldOverrideUrlLoading(ed, "re-callback://" + Uri.encode(html));
	}

	/** The soft keyboard opens: the window's content gets shorter (adjustResize). */
	private static void openKeyboard(EditorActivity a) {
		View content = a.findViewById(android.R.id.content);
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// Shrinking the content by 300 px is how the keyboard opening is simulated.
		lp.height = content.getHeight() - 300;
		content.setLayoutParams(lp);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickInPopup(int position) {
		// Picks a row from the newest popup's lsvMore list, the list the color and alignment
		// buttons open.
		ViewGroup list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lsvMore);
		list.getChildAt(position).performClick();
	}

	private static String js(WebView ed) {
		// Only the latest script is kept, so each check must follow the click that caused it.
		return shadowOf(ed).getLastEvaluatedJavascript();
	}

	@Test
	public void formatsAndSavesHtml() {
		EditorActivity a = open("0", "<p>旧</p>");
		RichEditor ed = ready(a);
		assertEquals("<p>旧</p>", ed.getHtml());
		openKeyboard(a);
		a.findViewById(R.id.action_bold).performClick();
		assertEquals("javascript:RE.setBold();", js(ed));
		a.findViewById(R.id.action_txt_color).performClick();
		// Row 1 of the color popup maps to '#DB2828'; row 1 of the alignment popup maps to center.
		pickInPopup(1);
		assertEquals("javascript:RE.setTextColor('#DB2828');", js(ed));
		a.findViewById(R.id.action_align_left).performClick();
		pickInPopup(1);
		assertEquals("javascript:RE.setJustifyCenter();", js(ed));
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		a.findViewById(R.id.action_keybord).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		edit(ed, "<p>新</p>");
		// Saving finishes with result code 2, returning the edited HTML and echoing editorid and
		// the type code t as editortype.
		a.findViewById(R.id.tv_right).performClick();
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("<p>新</p>", r.getStringExtra("editordata"));
		assertEquals("intro", r.getStringExtra("editorid"));
		assertEquals("0", r.getStringExtra("editortype"));
	}

	@Test
	public void loadsPlaceholderOrTheSiteIntro() {
		ready(open("0", ""));
		// Searched in loaded because the placeholder script is overwritten by later ones before
		// ready() returns.
		assertTrue(loaded.contains("javascript:RE.setPlaceholder('请输入...');"));
		RichEditor ed = ready(open("1", null));
		// The intro arrives asynchronously, so its HTML is null until it loads.
		waitFor(() -> ed.getHtml() != null);
		assertEquals("<p>张三，书法家，擅长行书与山水。</p>", ed.getHtml());
		assertTrue(js(ed).startsWith("javascript:RE.setHtml('"));
	}

	/** Picks the one picture in the picker; answers the upload's progress dialog. */
	private static Dialog pickPicture(EditorActivity a) throws Exception {
		// Starts the picker, launches it from its intent, clicks the first row of the ListView
		// that is the content's first child, and feeds the picker's result back to the editor.
		a.findViewById(R.id.action_insert_image).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Activity box = launch(pick.intent);
		shadowOf((ListView) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
		shadowOf(a).receiveResult(pick.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		// The newest dialog at this point is the upload's progress dialog.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void insertsPickedImageAfterUpload() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// art.png must be the only picture, so row 0 of the picker selects it.
		Files.copy(new File("stubs/data/images/phoneindex/logo.png").toPath(), new File(dir, "art.png").toPath());
		EditorActivity a = open("0", "<p>旧</p>");
		RichEditor ed = ready(a);
		Dialog progress = pickPicture(a);
		assertTrue(progress.isShowing());
		waitFor(() -> js(ed).contains("RE.insertImage("));
		// The URL the upload answers with; the editor passes it as both arguments to
		// RE.insertImage.
		String url = "http://m.artist.example:18080/upload/editor/1.png";
		assertEquals("javascript:RE.insertImage('" + url + "', '" + url + "');", js(ed));
		assertFalse(progress.isShowing());
		// Fetching the URL confirms the uploaded file is really served.
		assertTrue(new URL(url).openStream().readAllBytes().length > 0);
	}

	@Test
	public void unreadablePictureEndsTheUploadWait() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Bytes that are not an image make the upload fail, yet the progress dialog still has to
		// close once the looper is drained.
		Files.write(new File(dir, "art.png").toPath(), "不是图片".getBytes());
		EditorActivity a = open("0", "<p>旧</p>");
		ready(a);
		Dialog progress = pickPicture(a);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void backReturnsTheOriginalAskingWhenEdited() {
		EditorActivity a = open("0", "<p>旧</p>");
		ready(a);
		// Unedited, going back finishes at once with the original HTML and without a question.
		a.findViewById(R.id.tv_goback).performClick();
		assertTrue(a.isFinishing());
		assertEquals("<p>旧</p>", shadowOf(a).getResultIntent().getStringExtra("editordata"));

		EditorActivity b = open("0", "<p>旧</p>");
		edit(ready(b), "<p>新</p>");
		// After an edit, back asks first; the positive answer keeps the editor open.
		clickDialogButtonLater(DialogInterface.BUTTON_POSITIVE);
		b.onBackPressed();
		assertFalse(b.isFinishing());
		// The negative answer finishes with code 2 and the original HTML, discarding the edit.
		clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		b.onBackPressed();
		assertTrue(b.isFinishing());
		assertEquals(2, shadowOf(b).getResultCode());
		assertEquals("<p>旧</p>", shadowOf(b).getResultIntent().getStringExtra("editordata"));

		// the intro, unedited, goes back as loaded and without asking
		EditorActivity c = open("1", null);
		RichEditor intro = ready(c);
		waitFor(() -> intro.getHtml() != null);
		AtomicReference<AlertDialog> asked = clickDialogButtonLater(DialogInterface.BUTTON_NEGATIVE);
		c.onBackPressed();
		// asked stays null because no dialog was shown, so the unedited intro returns without a
		// question.
		assertNull(asked.get());
		assertEquals(intro.getHtml(), shadowOf(c).getResultIntent().getStringExtra("editordata"));
	}
}
