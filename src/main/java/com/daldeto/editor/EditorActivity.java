/*
 * Rich-text editing screen built on a RichEditor, with toolbar buttons for bold, text colour,
 * alignment, image insertion and hiding the keyboard. The intent extras choose where the starting
 * content comes from: type "0" loads the passed HTML, and type "1" fetches it on a worker thread
 * from the getWebsiteIntro service. Picked images are compressed and uploaded through FileUtils,
 * and the results are posted to mHandler, which inserts each returned path and counts upCount down
 * to close the progress dialog. The header's right button returns the editor HTML with result code
 * 2. Back returns the starting HTML with the same code, going through a Confirm dialog first when
 * the HTML differs. The colour and alignment popups open only while the keyboard is shown.
 */
package com.daldeto.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.daldeto.editor.bean.EasyBtn;
import com.daldeto.editor.utils.CommonUtil;
import com.daldeto.editor.utils.DeviceUtils;
import com.daldeto.editor.utils.FileUtils;
import com.daldeto.editor.utils.UIHelper;
import com.daldeto.editor.widget.HorizontalListView;
import com.daldeto.editor.widget.KeyboardChangeListener;
import com.lk.artist.R;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑器(带键盘按钮的控件)
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handler message codes for one finished upload, successful or not; both decrement upCount.
     */
    private static final int UP_SUCC = 0x64;
    private static final int UP_FAIL = 0x65;
    /**
     * Popup kinds passed to showTipPopupWindow and PopWinAdapter, selecting the colour list or the
     * alignment list.
     */
    private static final int COLORLIST = 0;
    private static final int ALIGNLIST = 1;
    /**
     * Request code for the Boxing picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE = 1024;

    private RichEditor mEditor;
    private TextView tv_right;
    /**
     * Index into easyBtnColors for the current text colour. It is static, so it outlives one
     * instance until onDestroy resets it to 0.
     */
    private static int colorPos = 0;
    /**
     * Written by the keyboard listener and read by onClick to decide whether a toolbar click opens
     * the keyboard or performs its action.
     */
    private static volatile boolean isInputShowing = false;
    /**
     * Number of uploads still waiting for a handler message; the progress dialog closes when it
     * drops to zero or below.
     */
    private static volatile int upCount = 0;
    /**
     * Last popup opened from the toolbar; the keyboard listener, onPause and onBackPressed dismiss
     * it when it is showing.
     */
    private PopupWindow mCurPopupWindow;
    private ImageButton action_txt_color;
    private ImageButton action_align_left;
    private ImageButton action_bold;

    //初始化数据
    ArrayList<EasyBtn> easyBtnColors = new ArrayList<EasyBtn>();
    /**
     * Filled by initDatas. An entry's info string is either a colour for Color.parseColor or an
     * alignment index from "0" to "2", and the popup works by list position.
     */
    ArrayList<EasyBtn> easyBtnAligns = new ArrayList<EasyBtn>();

    /**
     * Intent values: _editorid and _t are echoed back in the result (as editorid and editortype),
     * _t also selects how init loads content, and _artistid is sent to the web service.
     */
    private String _editorid = "";
    private String _t = "";
    private String _content = "";
    private String old_content = "";
    private String _artistid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity sets the layout and binds tv_title here, so the lookups below work only
        // after this call.
        super.onCreate(savedInstanceState);
        mEditor = (RichEditor) findViewById(R.id.editor);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // The header's right text acts as the save button; onClick routes it to saveEditor.
        tv_right.setVisibility(View.VISIBLE);
        tv_title.setText("文本编辑");

        // old_content keeps the HTML the editor starts with ("" when none came, the intro once it
        // loads) so onBackPressed can tell whether anything was edited.
        _content = getIntent().getStringExtra("input");
        old_content = _content == null ? "" : _content;

        _editorid = getIntent().getStringExtra("editorid");
        _t = getIntent().getStringExtra("t");
        _artistid = getIntent().getStringExtra("artistid");
        mEditor.setFontSize(2);
        // init switches on _t, so the extras must be read before it runs.
        init();
        mEditor.setOnClickListener(this);
        action_txt_color = (ImageButton) findViewById(R.id.action_txt_color);
        action_align_left = (ImageButton) findViewById(R.id.action_align_left);
        action_bold = (ImageButton) findViewById(R.id.action_bold);
        // initDatas must run before setEditorColor, which reads easyBtnColors at colorPos; the
        // other order would index an empty list.
        initDatas();
        setEditorColor(true);
        tv_right.setOnClickListener(this);
        // The bold button's tag holds a Boolean that onClick flips to swap the icon; it starts as
        // false.
        action_bold.setTag(false);
        action_bold.setOnClickListener(this);
        action_txt_color.setOnClickListener(this);
        action_align_left.setOnClickListener(this);
        findViewById(R.id.action_insert_image).setOnClickListener(this);
        findViewById(R.id.action_keybord).setOnClickListener(this);
        //初始化监听键盘
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // A hidden keyboard also closes any open popup, and the flag then sends the next
                // bold, colour or align click back to opening the keyboard.
                if (isShow) {//show
                    isInputShowing = true;
                } else {//close
                    if (mCurPopupWindow != null && mCurPopupWindow.isShowing()) {
                        mCurPopupWindow.dismiss();
                    }
                    isInputShowing = false;
                }
            }
        });
        // The keyboard is opened 250 ms after creation through a post on the editor view, not
        // immediately.
        mEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.forceOpenInput(EditorActivity.this, mEditor);
            }
        }, 250);
    }

    /**
     * Type "0" shows the passed HTML and type "1" loads it from the service; any other type leaves
     * the editor empty with no placeholder.
     */
    private void init() {
        switch (_t) {
            case "0":
                initEditor(_content);
                break;
            case "1":
                initIntro();
                break;
        }
    }

    /**
     * Null or empty HTML shows the placeholder instead of calling setHtml.
     */
    private void initEditor(String _c) {
        if (!TextUtils.isEmpty(_c)) {
            mEditor.setHtml(_c);
        } else {
            mEditor.setPlaceholder("请输入...");
        }
    }

    /**
     * Calls getWebsiteIntro with the artist id on a new thread and parses the reply as JSON. Its
     * result field is then handed to the UI thread, where it becomes both old_content and the
     * editor content.
     */
    private void initIntro() {
        new Thread() {
            public void run() {
                String content;
                JSONObject json = null;
                Map<String, String> values = new HashMap<String, String>();
                values.put("artistid", _artistid);
                try {
                    // A null or empty reply leaves json null and leads to the load-failure message
                    // below.
                    content = WebService.executeWebService("getWebsiteIntro", values);
                    if (content != null && !content.isEmpty()) {
                        json = new JSONObject(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    try {
                        // A reply without a result field throws here; the exception is only logged
                        // and the editor keeps its current content.
                        runOnUiThread(json.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // This is reached when there is no reply or the JSON fails to parse;
                    // old_content keeps the value taken from the intent.
                    Dialogs.forActivity(EditorActivity.this).MessageDlg("加载失败");
                }
            }

            // This helper shadows Activity.runOnUiThread. It sets old_content before initEditor,
            // so a back press right after loading sees no edit.
            private void runOnUiThread(final String content) {
                EditorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        old_content = content;
                        initEditor(content);
                    }
                });
            }

        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_editor;
    }

    /**
     * The lists are cleared first, so a repeated call keeps six colours and three alignments.
     * Alignment positions 0, 1 and 2 map to left, centre and right in the popup click handler.
     */
    private void initDatas() {
        easyBtnColors.clear();
        easyBtnAligns.clear();
        easyBtnColors.add(new EasyBtn(R.drawable.black, "#2d2d2d"));
        easyBtnColors.add(new EasyBtn(R.drawable.red, "#db2828"));
        easyBtnColors.add(new EasyBtn(R.drawable.blue, "#26a5ec"));
        easyBtnColors.add(new EasyBtn(R.drawable.green, "#1cb72e"));
        easyBtnColors.add(new EasyBtn(R.drawable.pink, "#c73278"));
        easyBtnColors.add(new EasyBtn(R.drawable.yellow, "#fca82a"));
        easyBtnAligns.add(new EasyBtn(R.drawable.left, "0"));
        easyBtnAligns.add(new EasyBtn(R.drawable.center, "1"));
        easyBtnAligns.add(new EasyBtn(R.drawable.right, "2"));
    }

    /**
     * Parses the colour at colorPos, applies it as the editor's text colour, and recolours the
     * toolbar icon by replacing the original_action_color_bg colour in the action_color bitmap.
     * Only onCreate passes true, which also calls setEditorFontColor; picks from the popup pass
     * false.
     */
    private void setEditorColor(boolean isInit) {
        int co = (Color.parseColor(easyBtnColors.get(colorPos).getInfo()));
        mEditor.setTextColor(co);
        action_txt_color.setImageBitmap(CommonUtil.replaceBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.action_color), getResources().getColor(R.color.original_action_color_bg), co));
        if (isInit) {
            mEditor.setEditorFontColor(co);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK picker result starts an upload, so cancelling the picker leaves upCount
        // as it was.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // The counter is cleared first; uploadImages sets it again only for a non-empty list.
            upCount = 0;
            uploadImages(Boxing.getResult(data));
        }
    }

    /**
     * A null or empty list does nothing and shows no dialog. Each file posts UP_SUCC or UP_FAIL,
     * and each message decrements the counter. Example: three picks set upCount to 3, and two
     * successes plus one failure bring it to 0 and close the dialog.
     */
    private void uploadImages(ArrayList<BaseMedia> medias) {
        if (medias != null && medias.size() > 0) {
            // The counter is set to the number of picked files. A file whose compression returns
            // empty counts as a failed upload.
            upCount = medias.size();
            UIHelper.showProgressDialog(this, "正在上传...");
            for (BaseMedia b : medias) {
                String p = compressPhoto(b.getPath());
                if (!TextUtils.isEmpty(p)) {
                    // The callbacks post to mHandler rather than touching the editor, so insertion
                    // happens on the handler's thread.
                    FileUtils.upLoadFile(p, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mHandler.sendEmptyMessage(UP_FAIL);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            if (response.isSuccessful() && !TextUtils.isEmpty(result)) {
                                // The body is split on '|' and its second part is used as the
                                // image path; for example, a body "x|/img/a.jpg" inserts
                                // "/img/a.jpg".
                                String[] re = result.split("[|]");
                                Message msg = mHandler.obtainMessage(UP_SUCC, re[1]);
                                mHandler.sendMessage(msg);
                            } else {
                                // A non-success status or an empty body counts as a failure with
                                // an empty path.
                                Message msg = mHandler.obtainMessage(UP_FAIL, "");
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(UP_FAIL);
                }
            }
        }
    }

    /**
     * Returns null when the source file does not exist. Otherwise it returns whatever
     * FileUtils.compressImage gives for a copy at the cache path under the same file name, with 90
     * as its last argument.
     */
    private String compressPhoto(String pic_path) {
        String s = null;
        File f = new File(pic_path);
        if (f.exists()) {
            String targetPath = FileUtils.getCachePath(this) + f.getName();
            s = FileUtils.compressImage(pic_path, targetPath, 90);
        }
        return s;
    }

    /**
     * Handler bound to the activity's creating thread that receives upload results. UP_SUCC with a
     * non-empty path focuses the editor if needed and inserts the path as both the image URL and
     * the alt text. Both message kinds decrement upCount and dismiss the progress dialog once it
     * reaches zero or less.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UP_SUCC:
                    --upCount;
                    String path = (String) msg.obj;
                    if (!TextUtils.isEmpty(path)) {
                        if (!mEditor.isFocused()) {
                            mEditor.focusEditor();
                        }
                        mEditor.insertImage(path, path);
                    }
                    if (upCount <= 0)
                        UIHelper.dismissProgressDialog();
                    break;

                case UP_FAIL:
                    --upCount;
                    if (upCount <= 0)
                        UIHelper.dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * For bold, colour and align, a click with the keyboard hidden only focuses the editor and
     * opens the keyboard. The action itself happens on a later click, after the listener has set
     * isInputShowing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                saveEditor();
                break;
            case R.id.action_bold:
                if (!isInputShowing) {
                    if (!mEditor.isFocused()) {
                        mEditor.focusEditor();
                    }
                    DeviceUtils.forceOpenInput(this, mEditor);
                } else {
                    if (!mEditor.isFocused()) {
                        mEditor.focusEditor();
                    }
                    // The Boolean tag drives only the icon swap; setBold below sends the bold
                    // command to the editor.
                    if ((Boolean) action_bold.getTag()) {
                        action_bold.setTag(false);
                        action_bold.setImageResource(R.drawable.bold);
                    } else {
                        action_bold.setTag(true);
                        action_bold.setImageResource(R.drawable.bold_clicked);
                    }
                    mEditor.setBold();
                }
                break;
            case R.id.action_txt_color:
                if (!isInputShowing) {
                    if (!mEditor.isFocused()) {
                        mEditor.focusEditor();
                    }
                    DeviceUtils.forceOpenInput(this, mEditor);
                } else {
                    // The returned popup is stored so the keyboard listener, onPause and
                    // onBackPressed can close it.
                    mCurPopupWindow = showTipPopupWindow(v, COLORLIST, false);
                }
                break;
            case R.id.action_insert_image:
                // Opens the Boxing picker; its result comes back in onActivityResult under
                // REQUEST_CODE.
                Boxing.of().withIntent(this, BoxingActivity.class).start(this, REQUEST_CODE);
                break;
            case R.id.action_keybord:
                // Hiding the keyboard also dismisses an open popup through the keyboard listener.
                DeviceUtils.closeInput(this);
                break;
            case R.id.action_align_left:
                if (!isInputShowing) {
                    if (!mEditor.isFocused()) {
                        mEditor.focusEditor();
                    }
                    DeviceUtils.forceOpenInput(this, mEditor);
                } else {
                    mCurPopupWindow = showTipPopupWindow(v, ALIGNLIST, false);
                }
                break;
            default:
                break;

        }
    }

    private void saveEditor() {
        toWebview();
    }

    /**
     * Returns editortype, the current HTML and editorid with result code 2, then closes.
     * onBackPressed uses the same code but returns old_content and no editortype.
     */
    private void toWebview() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("editortype", _t);
        resultIntent.putExtra("editordata", mEditor.getHtml());
        resultIntent.putExtra("editorid", _editorid);
        setResult(2, resultIntent);
        finish();
    }

    /**
     * Sends the current HTML as intro to setWebsiteIntro on a new thread behind a wait dialog,
     * which the finally block closes even after a JSON error. A result of "0" shows a failure
     * toast; any other result returns through toWebview.
     */
    private void saveEditorIntro() {
        new Thread() {
            public void run() {

                String content;
                JSONObject json = null;
                Dialogs waitDialog = Dialogs.forActivity(EditorActivity.this).ShowWaitDialog("请稍候", "正在添加...");
                Map<String, String> values = new HashMap<String, String>();
                values.put("artistid", _artistid);
                values.put("intro", mEditor.getHtml());
                try {
                    content = WebService.executeWebService("setWebsiteIntro", values);
                    if (content != null && !content.isEmpty()) {
                        json = new JSONObject(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    waitDialog.CloseWaitDialog();
                }
                if (json != null) {
                    try {
                        runOnUiThread(json.getString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            private void runOnUiThread(final String result) {
                EditorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result)) {
                            Toast.makeText(EditorActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        } else {
                            toWebview();
                        }
                    }
                });
            }

        }.start();
    }

    /**
     * 显示弹框
     *
     * @param anchorView
     * @param needDelay  是否需要延迟显示
     */
    public PopupWindow showTipPopupWindow(final View anchorView, final int type, boolean needDelay) {
        // 一个自定义的布局，作为显示的内容
        final View contentView = LayoutInflater.from(anchorView.getContext()).inflate(
                R.layout.popuw_content_top_arrow_layout, null);
        HorizontalListView lsvMore = (HorizontalListView) contentView.findViewById(
                R.id.lsvMore);
        lsvMore.setAdapter(new PopWinAdapter(this, type));
        // Width is 10 dp plus 44 dp per entry, converted to pixels: six colours give 10 + 6 × 44 =
        // 274 dp, and three alignments give 142 dp.
        int dip2px = DeviceUtils.dip2px(getApplicationContext(), 10);
        int dip = DeviceUtils.dip2px(getApplicationContext(), 44);
        int width = dip2px + (type == COLORLIST ? easyBtnColors.size() : easyBtnAligns.size()) * dip;
        // An unconstrained measure supplies the height passed to the PopupWindow.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                width,
                contentView.getMeasuredHeight());
        // A pick closes the popup and refocuses the editor. A colour pick stores its position in
        // colorPos and reapplies the colour. An alignment pick calls the matching align method and
        // shows that icon on the toolbar button.
        lsvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                switch (type) {
                    case COLORLIST:
                        colorPos = position;
                        if (!mEditor.isFocused()) {
                            mEditor.focusEditor();
                        }
                        setEditorColor(false);
                        break;
                    case ALIGNLIST:
                        if (!mEditor.isFocused()) {
                            mEditor.focusEditor();
                        }
                        switch (position) {
                            case 0:
                                mEditor.setAlignLeft();
                                action_align_left.setImageResource(R.drawable.left);
                                break;
                            case 1:
                                mEditor.setAlignCenter();
                                action_align_left.setImageResource(R.drawable.center);
                                break;
                            case 2:
                                mEditor.setAlignRight();
                                action_align_left.setImageResource(R.drawable.right);
                                break;
                        }
                        break;
                }

            }
        });
        // 设置好参数之后再show
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Arrow placement needs real screen positions, so it waits for the first
                        // layout pass and then removes the listener so it runs only once.
                        autoAdjustArrowPos(contentView, anchorView);
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    }
                });
        // A non-null background together with outside-touchable lets a tap outside close the
        // popup, and not focusable leaves focus with the editor window.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        // The interceptor returns false, so touches go on to the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Both branches show the popup under the anchor, shifted 24 dp left and 20 px up;
        // needDelay only adds a 200 ms wait, and the callers here pass false.
        if (needDelay) {
            mEditor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAsDropDown(anchorView,
                            -1 * DeviceUtils.dip2px(getApplicationContext(), 24),
                            -20);
                }
            }, 200);
        } else {
            popupWindow.showAsDropDown(anchorView,
                    -1 * DeviceUtils.dip2px(getApplicationContext(), 24),
                    -20);
        }
        return popupWindow;
    }

    /**
     * 根据气泡显示的位置, 自动进行布局. 以达到自适应地显示下箭头.
     *
     * @param contentView
     * @param anchorView
     */
    private void autoAdjustArrowPos(View contentView, View anchorView) {
        View downArrow = contentView.findViewById(
                R.id.down_arrow);
        // pos is reused: it first holds the popup's screen position, then the anchor's.
        int[] pos = new int[2];
        contentView.getLocationOnScreen(pos);
        int popLeftPos = pos[0];
        //pop的坐标
        anchorView.getLocationOnScreen(pos);
        int anchorLeftPos = pos[0];

        // Places the arrow's centre under the anchor's centre, measured from the popup's left
        // edge. Example: popup at x 100, anchor at x 160 and 120 wide, arrow 20 wide give 160 −
        // 100 + 60 − 10 = 110.
        int arrowLeftMargin =
                anchorLeftPos - popLeftPos + anchorView.getWidth() / 2
                        - downArrow.getWidth() / 2;

        LinearLayout.LayoutParams downArrowParams = (LinearLayout.LayoutParams) downArrow.getLayoutParams();
        downArrowParams.leftMargin = arrowLeftMargin;
        downArrow.setLayoutParams(downArrowParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides the keyboard and closes any open popup.
        DeviceUtils.closeInput(this);
        if (mCurPopupWindow != null && mCurPopupWindow.isShowing()) {
            mCurPopupWindow.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        DeviceUtils.closeInput(this);
        // With a popup open, back only closes the popup.
        if (mCurPopupWindow != null && mCurPopupWindow.isShowing()) {
            mCurPopupWindow.dismiss();
        } else {
            // The content counts as unchanged when the HTML equals old_content, or when it is null
            // and old_content is empty. For example, opening with no input and typing nothing
            // finishes at once.
            if ((mEditor.getHtml() == null && "".equals(old_content)) || (mEditor.getHtml() != null && mEditor.getHtml().equals(old_content))) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("editordata", old_content);
                resultIntent.putExtra("editorid", _editorid);
                setResult(2, resultIntent);
                finish();
            } else {
                // When Confirm returns false the activity finishes with old_content, dropping the
                // edits; when it returns true the screen stays open.
                if (!Dialogs.forActivity(EditorActivity.this).Confirm("内容还没保存，确定退出？", "确定", "")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("editordata", old_content);
                    resultIntent.putExtra("editorid", _editorid);
                    setResult(2, resultIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Lists the colour or alignment entries for a popup from the activity's own lists. An unknown
     * type leaves datas null, so getCount is 0.
     */
    class PopWinAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<EasyBtn> datas;
        private int innerType = COLORLIST;

        class ViewHolder {
            ImageView iv_item;
            ImageView iv_select;
        }

        public PopWinAdapter(Context con, int type) {
            mInflater = LayoutInflater.from(con);
            innerType = type;
            switch (type) {
                case COLORLIST:
                    datas = easyBtnColors;
                    break;
                case ALIGNLIST:
                    datas = easyBtnAligns;
                    break;
            }
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position rather than the entry; the click handler works from
            // positions only.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.pop_item, null);
                vh.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
                vh.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The first item gets 5 dp of extra left padding and the last gets 5 dp of extra right
            // padding. The sides are reset first, because views are recycled.
            convertView.setPadding(0, convertView.getPaddingTop(), 0, convertView.getPaddingBottom());
            if (position == 0) {
                convertView.setPadding(convertView.getPaddingLeft() + DeviceUtils.dip2px(getApplicationContext(), 5), convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
            }
            if (position == getCount() - 1) {
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight() + DeviceUtils.dip2px(getApplicationContext(), 5), convertView.getPaddingBottom());
            }
            // The selection mark is made visible only in the colour list, on the entry at
            // colorPos.
            if (innerType == COLORLIST && position == colorPos) {
                vh.iv_select.setVisibility(View.VISIBLE);
            }
            vh.iv_item.setImageResource(datas.get(position).getNormalRes());
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields are reset, so the next instance starts at the first colour with the
        // keyboard flag off and no pending uploads. Queued handler messages are also dropped.
        colorPos = 0;
        isInputShowing = false;
        upCount = 0;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
