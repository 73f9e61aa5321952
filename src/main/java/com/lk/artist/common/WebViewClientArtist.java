package com.lk.artist.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.editor.EditorActivity;
import com.lk.artist.ProductActivity;
import com.lk.artist.R;
import com.lk.artist.SendsmsActivity;
import com.lk.artist.WebviewActivity;
import com.lk.artist.WebviewFragment;
import com.lk.photo.activity.QuickPublishActivity;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one host activity, and the bottom-bar views it caches belong to that
 * activity's layout.
 */
public class WebViewClientArtist  extends WebViewClient {
    /**
     * btn_yangban is the top-right button; onPageStarted hides it and topRightPro may show it
     * again with new text.
     */
    private Button btn_yangban,btn_back;
    private TextView tv_title;
    private Context context;
    private String _artistid;
    /**
     * These bottom-bar views are looked up again on every page start, so they are null until the
     * first onPageStarted.
     */
    ImageView _bottom_index_img;
    ImageView _bottom_website_img;
    ImageView _bottom_website_reddian_img;
    ImageView _bottom_admin_img;
    TextView _bottom_index_tv;
    TextView _bottom_website_tv;
    TextView _bottom_admin_tv;

    /**
     * Leaves every field null, so the page callbacks can only run on an instance built with the
     * other constructor.
     */
    public WebViewClientArtist(){

    }
    /**
     * The views passed in are used directly, so they must belong to the activity given as context.
     */
    public WebViewClientArtist(Context context,TextView tv_title , Button btn , Button btn_back,String artistid ) {
        this.context = context;
        this.tv_title = tv_title;
        this.btn_yangban = btn;
        this.btn_back = btn_back;
    }
    /*界面加载完成*/
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The title comes from the page itself, so it can be empty if the page sets none.
        tv_title.setText(view.getTitle());
        // topRightPro runs after the page has loaded so it can override the hidden state set in
        // onPageStarted.
        topRightPro(url);
        // The online state is checked again here because it may have changed while the page
        // loaded.
        controlBottomShow();
    }
    /*软件版本检查*/
    private void checkversion(final String localVersion) {
        // The version request runs on a worker thread, and only the prompt goes back to the UI
        // thread through runOnUiThread.
        new Thread(){
            JSONObject json=null;
            public void run() {
                final Map<String, String> values = new HashMap<String, String>();
                try {
                    String content = WebService.executeWebService("GetAppVersion", values);
                    // An empty or null reply leaves json null, so no prompt is shown; an
                    // unparsable reply ends in the JSONException handler.
                    if (content != null && !content.isEmpty()) {
                        json = new JSONObject(content);
                    }
                    if (json != null) {
                        String _serviceVersion = json.getString("appversion");
                        // This is a plain string comparison: any difference, including a server
                        // version lower than the local one, triggers the prompt.
                        if (!localVersion.equals(_serviceVersion)) {
                            runOnUiThread();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void runOnUiThread() {
                ((WebviewActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download starts only when Confirm returns false.
                        boolean isCancel = Dialogs.forActivity(((WebviewActivity) context)).Confirm("有新版本，请下载更新。");
                        if (!isCancel) {
                            //安装包下载更新
                            final ProgressDialog pd = new ProgressDialog(context);  //进度条对话框
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            // The two placeholders take the current and maximum progress values,
                            // shown with a kb suffix.
                            pd.setProgressNumberFormat("%1d kb/%2d kb");
                            // The dialog cannot be dismissed by the user, so it closes only
                            // through pd.dismiss in the download thread.
                            pd.setCancelable(false);
                            pd.setCanceledOnTouchOutside(false);
                            pd.setMessage("正在下载更新");
                            pd.show();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // The result may be null or a missing file;
                                        // isSignedLikeThisApp returns false for both, so no
                                        // separate check is needed.
                                        File file = CommonTool.getFileFromServer(CommonTool.appFileUrl(), pd);
                                        sleep(3000);
                                        if (isSignedLikeThisApp(file)) {
                                            installApk(file);
                                        } else if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                        // When installApk has run, the process has already ended,
                                        // so this dismiss is reached only on the delete path.
                                        pd.dismiss(); //结束掉进度条对话框
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure, including one from the download or the
                                        // sleep, still closes the non-cancelable dialog.
                                        pd.dismiss();
                                    }
                                }
                            }.start();
                        }
                    }
                });
            }


        }.start();
    }
    /**
     * Accepts the file only when it exists, its package name equals this app's, and its signing
     * certificates equal the installed app's.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Reads the archive's manifest and signatures without installing it; a file that is not a
        // readable package gives null.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the arrays element by element, so the signer lists must match
            // in length and order.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Hands the APK to the system installer and then ends this process.
     */
    protected void installApk(File file) {
       Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // 执行动作
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            // setFlags replaces all flags, so on API 24 and above only the read grant is set; it
            // lets the installer open the content Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, "com.lk.artist.fileProvider", file);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 the plain file Uri is used together with a new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        ((WebviewActivity)context).startActivity(intent);
        // The process is killed right after the installer starts, so no code after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid()); //结束掉当前进程
    }
    /*如果访问域名index的时候做版本的更新*/
    private void appIndexPro(String url) {
        // The update check runs only for the app index URL, as decided by
        // CommonTool.isAppIndexUrl.
        if (CommonTool.isAppIndexUrl(url)) {//如果用户是在Index页面，新增更新检测
            // Clearing the last-handled URL lets the next link tapped from the index load even if
            // it matches the previous one.
            CommonTool.WEBVIEW_OLDURL = "";
            String _appFileUrl = CommonTool.appFileUrl();
            // The name keeps its leading slash; for a URL ending in "/app.apk", File resolves
            // "/app.apk" to app.apk inside the storage directory. A leftover file is removed
            // before a new check.
            File file = new File(Environment.getExternalStorageDirectory(),
                    _appFileUrl.substring(_appFileUrl.lastIndexOf("/")));
            if (file.exists()) {
                file.delete();
            }
            /*判读版本号*/
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                // The installed versionName is the value compared with the server's appversion.
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                String _localVersion = packageInfo.versionName;
                checkversion(_localVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    /*界面开始加载*/
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);      //界面开始加载
        // The index check comes first so the update request starts before the bottom bar is
        // touched.
        appIndexPro(url);
        /*初始化底部按钮*/
        initBottom_button();
        /*初始化底部默认背景图*/
        initBottom_default();
        /*判读底部出于Hover的按钮*/
        initBottom(url);
        /*初始化消息提示图片*/
        initRedDian();
        /*处理左上角按钮*/
        topLeftPro(url);
        /*隐藏右上角按钮，由页面和topRightPro再显示*/
        btn_yangban.setVisibility(View.INVISIBLE);
    }
    /*链接参数 key=value 的值，没有“=”时为空*/
    private static String paramValue(String[] _strs) {
        // Works on an array split with a limit of -1: "eid=" gives ["eid", ""] and a value of "",
        // and "eid" alone gives one element and also "".
        return _strs.length > 1 ? _strs[1] : "";
    }
    /*处理返回键的使用*/
    private void topLeftPro(String url) {
        // The back button is removed from the layout on the index page and shown everywhere else.
        if (CommonTool.isAppIndexUrl(url)) {
            btn_back.setVisibility(View.GONE);
        } else {
            btn_back.setVisibility(View.VISIBLE);
        }
    }
    /*处理页面访问后的TopRight的*/
    public void topRightPro(String url) {
        // On this page the button stays hidden; on every URL that matches no branch it also stays
        // as onPageStarted left it.
        if(url.contains("/artist_admin/website/index_gwwh.aspx")){
                btn_yangban.setVisibility(View.INVISIBLE);
        }else if(url.contains("/artist_admin/website/index_gwyy.aspx")){
                btn_yangban.setText(context.getResources().getText(R.string.guanwangzhinan));
                btn_yangban.setVisibility(View.VISIBLE);
        }else if(url.contains("/artist_admin/index.aspx")){/*管家页面*/
                btn_yangban.setText(context.getResources().getText(R.string.setup));
                btn_yangban.setVisibility(View.VISIBLE);
        }else if(url.contains("/artist_admin/website/index.aspx")){/*官网首页*/
            /*存在代理用户时显示设置按钮*/
            new Thread(){
                // These are fields of the anonymous thread, so the UI runnable reads the values
                // run() stored.
                JSONObject json=null;
                String _ishaveProxyArtist = "0";
                String content;
                public void run() {
                    final Map<String, String> values = new HashMap<String, String>();
                    // The server is asked whether the logged-in artist, taken from MyApplication,
                    // has proxy artists.
                    values.put("artistidproxyer", MyApplication.ARTISTID_APPLICATION);
                    try{
                        try{
                            content = WebService.executeWebService("isHaveProxyArtist", values);
                            if (content != null && !content.isEmpty()) {
                                json = new JSONObject(content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } finally{

                    }
                    // If the request gave no usable JSON, the UI is not updated and the button
                    // stays hidden from onPageStarted.
                    if (json != null ) {
                        try {
                            _ishaveProxyArtist = json.getString("result");
                            runOnUiThread();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                private void runOnUiThread() {
                    ((WebviewActivity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a result of exactly "1" shows the setup button; any other value
                            // removes it with GONE.
                            if("1".equals(_ishaveProxyArtist)){
                                btn_yangban.setText(context.getResources().getText(R.string.setup));
                                btn_yangban.setVisibility(View.VISIBLE);
                            }else{
                                btn_yangban.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }.start();
        }
    }
    /*初始化底部的按钮*/
    private void initBottom_button() {
        // The views are fetched from the host activity each time, so the cached fields always
        // refer to its current layout.
        _bottom_index_img = (ImageView) ((Activity) context).findViewById(R.id.bottom_index_img);
        _bottom_website_img = (ImageView) ((Activity) context).findViewById(R.id.bottom_website_img);// 官网首页
        _bottom_website_reddian_img = (ImageView) ((Activity) context).findViewById(R.id.bottom_website_reddian);
        _bottom_admin_img = (ImageView) ((Activity) context).findViewById(R.id.bottom_admin_img);
        _bottom_index_tv = (TextView) ((Activity) context).findViewById(R.id.bottom_index_tv);
        _bottom_website_tv = (TextView) ((Activity) context).findViewById(R.id.bottom_website_tv);
        _bottom_admin_tv = (TextView) ((Activity) context).findViewById(R.id.bottom_admin_tv);
    }
    /*处理底部按钮的默认*/
    private void initBottom_default() {
        // All three tabs are reset to their normal image and colour so that initBottom can then
        // highlight exactly one.
        _bottom_index_img.setImageResource(R.drawable.btn_sy_normal);
        _bottom_website_img.setImageResource(R.drawable.btn_xx_normal);
        _bottom_admin_img.setImageResource(R.drawable.btn_wd_normal);
        _bottom_index_tv.setTextColor(this.context.getResources().getColor(R.color.bottom_hover_normal));
        _bottom_website_tv.setTextColor(this.context.getResources().getColor(R.color.bottom_hover_normal));
        _bottom_admin_tv.setTextColor(this.context.getResources().getColor(R.color.bottom_hover_normal));
    }
    /*如果用户不在线，则隐藏官网*/
    private void controlBottomShow() {
        // Offline, the website tab's icon and label are removed with GONE; its red dot is
        // controlled separately by initRedDian.
        if(!((WebviewActivity)context).isOnline()){
            _bottom_website_img.setVisibility(View.GONE);
            _bottom_website_tv.setVisibility(View.GONE);
        }else{
            _bottom_website_img.setVisibility(View.VISIBLE);
            _bottom_website_tv.setVisibility(View.VISIBLE);
        }
    }
    /*处理选中按钮图片的改变*/
    private void initBottom(String url) {
        controlBottomShow();
        // This check must come before the "/artist_admin/" one, because this URL also contains
        // "/artist_admin/" and would otherwise highlight the admin tab.
        if(url.contains("/artist_admin/website/index_gzhd.aspx")){/*点击互动*/
            _bottom_website_img.setImageResource(R.drawable.btn_xx_hover);
            _bottom_website_tv.setTextColor(context.getResources().getColor(R.color.bottom_hover_color));
        }else if(url.contains("/artist_admin/")
                ||url.contains("/login")||url.contains("/register")
                ||url.contains("/register1.aspx")||url.contains("/findpwd")){/*点击管家*/
            // Admin pages and the login, register and password pages all highlight the admin tab.
            _bottom_admin_img.setImageResource(R.drawable.btn_wd_hover);
            _bottom_admin_tv.setTextColor(context.getResources().getColor(R.color.bottom_hover_color));
        }else{
            // Any other URL highlights the index tab.
            _bottom_index_img.setImageResource(R.drawable.btn_sy_hover);
            _bottom_index_tv.setTextColor(context.getResources().getColor(R.color.bottom_hover_color));
        }
    }


    /**
     * Refreshes the tab highlight for the fragment's current page without a page load; it needs
     * the fragment's view to exist and its client to have seen a page start.
     */
    public static void updateBottomButton(WebviewFragment fragment) {
        WebView webView = (WebView) fragment.getView().findViewById(R.id.wv_frag);
        // The reset comes first because initBottom only sets the highlighted tab and never clears
        // the others.
        fragment.webViewClient.initBottom_default();
        fragment.webViewClient.initBottom(webView.getUrl());
    }

    /*处理新消息红点的显示*/
    public void initRedDian() {//MyApplication.NEWMSG_NEWMSG=>是否有新消息
        // The flag is read only when a page starts or this method is called, so a change to it
        // shows on the next call.
        if (MyApplication.NEWMSG_NEWMSG) {
            _bottom_website_reddian_img.setVisibility(View.VISIBLE);
        } else {
            _bottom_website_reddian_img.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself; returning true means this method
        // has handled it.
        if ("about:blank".equals(url)) {
            return false;
        } else if (url.contains("s.jiathis.com")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
        } else {
            /*向其他页面加载内容的时候清空*/
            if(url.contains("html://com.baiyi.view") || url.startsWith("html://com.baiyi.editor")){
                // These links always clear the last URL, so tapping the same one twice still opens
                // it.
                CommonTool.WEBVIEW_OLDURL="";
            }
            if(url.contains("/artist_admin/collectlist.aspx") || url.contains("/artist_admin/followlist.aspx")){
                CommonTool.WEBVIEW_OLDURL="";
            }
            if(url.contains("/artist_admin/website/products.aspx") || url.contains("/artist_admin/website/products.aspx")){
                CommonTool.WEBVIEW_OLDURL="";
            }
            /*url包含http://的时候清空*/
            if (url.contains("http://")) {
                CommonTool.WEBVIEW_OLDURL = "";
            }
            /*防止页面多次加载*/
            if (!CommonTool.WEBVIEW_OLDURL.equals(url)) {
                // The URL is stored only after it has passed the check, and the branches below
                // then act on it.
                CommonTool.WEBVIEW_OLDURL = url;
            } else {
                // The same URL arriving twice in a row is swallowed without loading.
                return true;
            }
            /*系统自带功能拨打电话/发送短信*/
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("sinaweibo:")) {
                // Cleared again so the same phone or message link can be used repeatedly.
                CommonTool.WEBVIEW_OLDURL = "";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
            /*公司官网会场作品查看*/
            if (url.startsWith("html://com.baiyi.view")) {
                // The whole URL goes to SendsmsActivity as the intent data.
                Intent intent = new Intent(
                        null,
                        Uri.parse(url),//从intent中解析uri
                        context,
                        SendsmsActivity.class);
                intent.putExtra("needlogin", false);
                context.startActivity(intent);
                return true;//不处理了
            }
            /*会员官网点击作品图片的处理，编辑器*/
            if (url.startsWith("html://com.baiyi.editor")) {
                /*解析参数*/
                String _param= url.replace("html://com.baiyi.editor?", "");
                // The part after "?" holds key=value pairs separated by "&".
                if(_param!=""){
                    // For "id=5&c=a%20b" the pairs are "id=5" and "c=a%20b", giving editorid "5"
                    // and input "a b".
                    String[] _params = _param.split("&");
                    String _editorid = "";
                    String _content = "";
                    Intent i=new Intent(this.context, EditorActivity.class);
                    i.putExtra("artistid", MyApplication.ARTISTID_APPLICATION);
                    for (int j = 0; j < _params.length; j++) {
                        String[] _strs = _params[j].split("=", -1);
                        // Keys are matched with contains, so one key can feed several extras; a
                        // key "cid" would set both editorid and input.
                        if(_strs[0].contains("id")){
                            // split keeps an empty value, so a key without a value gives "".
                            try{_editorid = _strs[1];}catch (Exception ex){}
                            i.putExtra("editorid", _editorid);
                        }
                        if(_strs[0].contains("t")){
                            String _t = paramValue(_strs);
                            i.putExtra("t", _t);
                        }
                        if(_strs[0].contains("c")){
                            // A missing value or a malformed escape is caught, and input then gets
                            // the last value decoded, or "" if there was none.
                            try{ _content = URLDecoder.decode(_strs[1],"UTF-8");  }catch (Exception ex){}
                            i.putExtra("input", _content);
                        }
                    }
                    ((Activity) context).startActivityForResult(i, 2);
                }
                return true;
            }
            /*快速发表*/
            if(url.startsWith("html://com.baiyi.quickpublish")){
                // Only the prefix is removed, so the "?" stays on the first key; "?eid=9&etype=2"
                // still matches "eid" and gives eid "9" and etype "2".
                String _param= url.replace("html://com.baiyi.quickpublish","");
                Intent i;
                if(_param!=""){
                    String[] _params = _param.split("&");
                    String _exhibitid = "";
                    String _etype = "";
                    String _ptype = "";
                    String _type1 = "";
                    for (int j = 0; j < _params.length; j++) {
                        String[] _strs = _params[j].split("=", -1);
                        if(_strs[0].contains("eid")){ _exhibitid = paramValue(_strs);    }
                        if(_strs[0].contains("etype")){ _etype = paramValue(_strs);    }
                        if(_strs[0].contains("ptype")){ _ptype = paramValue(_strs);    }
                        if(_strs[0].contains("type1")){ _type1 = paramValue(_strs);    }
                    }
                    i=new Intent(this.context, QuickPublishActivity.class);
                    // Either the subject extras or the exhibit extras are sent, never both.
                    if(_exhibitid==""){
                        i.putExtra("ptype", _ptype);//私人展会题材
                        i.putExtra("type1", _type1);//私人、公司官网题材
                    }else{
                        i.putExtra("eid", _exhibitid);
                        i.putExtra("etype", _etype);
                    }
                }else{
                    i=new Intent(this.context, QuickPublishActivity.class);
                }
                ((Activity) context).startActivityForResult(i,3);
                return true;
            }

            /*处理作品详情点击编辑按钮的*/
            if(url.startsWith("html://com.baiyi.productedit")){
                // As with quick publish, the first key keeps the "?", and "?pid=12" still matches
                // "pid".
                String _param= url.replace("html://com.baiyi.productedit","");
                if(_param != "") {
                    String[] _params = _param.split("&");
                    String _pid = "";
                    String _author="";
                    Intent i = new Intent(this.context, ProductActivity.class);
                    for (int j = 0; j < _params.length; j++) {
                        String[] _strs = _params[j].split("=", -1);
                        if (_strs[0].contains("pid")) {
                            try {_pid = _strs[1];} catch (Exception ex) {}
                            i.putExtra("pid", _pid);
                        }
                        if (_strs[0].contains("aid")) {
                            String _artistid = paramValue(_strs);
                            i.putExtra("aid", _artistid);
                        }
                        if (_strs[0].contains("type1")) {
                            String _type1 = paramValue(_strs);
                            i.putExtra("type1", _type1);
                        }
                        // Each key is tested against every branch, so the order of the pairs in
                        // the URL does not matter.
                        if(_strs[0].contains("signartistid")){
                         String _signartistid = paramValue(_strs);
                         i.putExtra("signartistid", _signartistid);
                        }
                        if(_strs[0].contains("author")){
                            try{
                                _author = _strs[1];
                                // The author is URL-decoded, so "A%20B" becomes "A B"; on a
                                // decoding failure the raw value is kept.
                                _author= URLDecoder.decode(_author, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            i.putExtra("author", _author);
                        }
                    }
                    ((Activity) this.context).startActivityForResult(i, 3);
                }
                return true;
            }
            /*会员付费时的跳转策略*/
            if(url.contains("applyVipWebsitepay.aspx")){
                // Cleared so the payment page can be opened again after returning.
                CommonTool.WEBVIEW_OLDURL = "";
                CommonTool.openUrl(url, this.context,"1");
                return true;
            }
            /*交给宿主Activity处理*/
            Context hostContext = view.getContext();
            if (hostContext instanceof WebviewActivity)
            {
                WebviewActivity MyActivity = (WebviewActivity) hostContext;
                // The host activity may claim the URL; if it does not, the default handling lets
                // the WebView load it.
                if(MyActivity.shouldOverrideUrlLoading(view, url)){
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
