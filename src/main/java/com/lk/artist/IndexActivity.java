/*
 * Runs the artist home screen. On creation it checks the login, deletes any leftover update
 * package, and compares the installed version name with the server's so it can offer a download.
 * It then binds the views, fills in the account details and the proxy relationship, and starts a
 * loop that polls the red dots. Every web service call runs on a new worker thread that parses
 * JSON or an XML-derived list, then posts view changes back through runOnUiThread. The proxy state
 * lives in _proxyartistid and _proxysld. initProxy uses it to choose between the
 * pending-applications list (getProxys) and the current proxy's panel (getProxyInfo), and every
 * accept, reject or cancel action calls initProxy again to refresh. The red-dot loop is governed
 * by isrunning, which onPause clears and onRestart sets again.
 */
package com.lk.artist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.FenXiang;
import com.lk.systemlibrary.uitl.MyApplication;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/* 功能描述：首页
 */
public class IndexActivity extends BaseActivity_Artist {

    /**
     * Title text; init sets it to the stored username for user types "1" and "2", and leaves it
     * untouched for any other type.
     */
    private TextView _indextitle;
    /**
     * Top-bar icon. Its click listener is installed by initpopupwindow and shows the popup menu
     * just below the icon's screen position.
     */
    private ImageView _exit;
    /**
     * Logo image, loaded in init from the upload/head path under CommonTool.MobileUrl(). Tapping
     * it opens the user info page.
     */
    private ImageView _iv;
    /**
     * Level label, written by init as the prefix "官网" plus the level's display string.
     */
    private TextView _tvlevel;
    /**
     * Expiry label; init fills it only for levels other than PUTONG and clears it for PUTONG.
     */
    private TextView _tvexpire;
    private LinearLayout _kuaisufabu;
    private LinearLayout _guanwangshouye;
    private LinearLayout _guanwangguanli;
    private LinearLayout _mingpianfasong;
    private LinearLayout _yaoqing;
    private LinearLayout _pt;
    /**
     * Red dot that the polling loop shows while MyApplication.NEWMSG_GUANZHONGHUDONG is true and
     * hides otherwise.
     */
    private ImageView _newmsghudong;
    /**
     * Red dot shown when either NEWMSG_GUANWANGTONGZHI or NEWMSG_WODEDINGYUE is true, and hidden
     * when both are false.
     */
    private ImageView _newmsgyishu;

    /**
     * List of pending proxy applications. It is visible only while ll_proxyinfo is gone; getProxys
     * and getProxyInfo always toggle the two together.
     */
    private ListView lv_proxy;
    /**
     * Panel that shows the current proxy's name and its cancel button, visible exactly when
     * lv_proxy is gone.
     */
    private LinearLayout ll_proxyinfo;
    private TextView tv_proxyname;
    private Button btn_delproxy;
    /**
     * Second-level domain of the current proxy, filled by getProxyInfo. Until that request returns
     * it stays "", so tapping the name opens CommonTool.MobileUrl() followed by "/".
     */
    private String _proxysld = "";
    /**
     * Proxy artist id returned by getProxyArtistID, where "0" means there is no proxy. The cancel
     * button sends this value as "aid_proxyer".
     */
    private String _proxyartistid = "";
    private FenXiang fxObj = new FenXiang();
    /**
     * versionName of the installed package; checkversion compares it by exact string equality with
     * the server's "appversion".
     */
    private String _localVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // checkLogin runs before the layout is set or any request starts. The logout menu item
        // calls it again after logout().
        super.onCreate(savedInstanceState);
        checkLogin();
        setContentView(R.layout.activity_index);

        //检查版本
        File PathFile = new File(Environment.getExternalStorageDirectory(),
                _appFileUrl.substring(_appFileUrl.lastIndexOf("/")));
        if (PathFile.exists()) {
            // Removes the package that a previous update downloaded to the same path, so a new
            // download does not find a stale file there.
            PathFile.delete();
        }
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            _localVersion = pi.versionName;
            // The version check starts only when the package lookup succeeds. It runs on its own
            // thread and may show the update prompt at any later point.
            checkversion();

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        // Views must be bound before init() and initRedDian(), because both dereference these
        // fields immediately or from posted UI tasks.
        _indextitle = (TextView) this.findViewById(R.id.index_title);
        _exit = (ImageView) this.findViewById(R.id.topbariv);
        _iv = (ImageView) this.findViewById(R.id.imageView1);
        _tvlevel = (TextView) this.findViewById(R.id.tvlevelstr);
        _tvexpire = (TextView) this.findViewById(R.id.tvexpirestr);
        _guanwangshouye = (LinearLayout) findViewById(R.id.guanwangshouye);
        _guanwangguanli = (LinearLayout) findViewById(R.id.guanwangguanli);
        _mingpianfasong = (LinearLayout) findViewById(R.id.mingpianfasong);
        _kuaisufabu = (LinearLayout) findViewById(R.id.kuaisufabu);
        _yaoqing = (LinearLayout) findViewById(R.id.yaoqing);
        _pt = (LinearLayout) findViewById(R.id.zhuxiao);
        _newmsghudong = (ImageView) findViewById(R.id.newmsghudong);
        _newmsgyishu= (ImageView) findViewById(R.id.newmsgyishu);


        lv_proxy = (ListView) this.findViewById(R.id.proxylist);
        ll_proxyinfo = (LinearLayout) this.findViewById(R.id.proxyinfo);
        tv_proxyname = (TextView) this.findViewById(R.id.artistnameproxy);
        btn_delproxy = (Button) this.findViewById(R.id.delproxy);


        // init also builds the popup menu, which attaches a listener to _exit, so it has to follow
        // the findViewById calls above.
        init();
        //消息红点 初始化+ 线程监听
        initRedDian();

        tv_proxyname.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the current proxy's site using the _proxysld that getProxyInfo stored
                // last; the third argument "1" is passed through unchanged.
                CommonTool.openUrl(CommonTool.MobileUrl() + "/" + _proxysld, IndexActivity.this, "1");
            }
        });

        btn_delproxy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancellation goes ahead only when Confirm returns false; when it returns
                // true the handler exits without any request. The accept button and the update
                // prompt in checkversion use the same convention.
                if (Dialogs.forActivity(IndexActivity.this).Confirm("取消后，您官网将不再和对方官网有代理关系，您的官网联系方式将显示为您自己的联系方式，您确定取消吗？")) {
                    return;
                }

                new Thread() {
                    JSONObject json = null;
                    String content;

                    @Override
                    public void run() {
                        // The wait dialog is opened from the worker thread and closed in finally,
                        // so it also closes when the response fails to parse as JSON.
                        Dialogs waitDialog = Dialogs.forActivity(IndexActivity.this).ShowWaitDialog(
                                "请稍候", "正在取消...");
                        Map<String, String> values = new HashMap<String, String>();
                        // Pairs this artist ("aid") with the current proxy id ("aid_proxyer") that
                        // initProxy stored earlier.
                        values.put("aid", getArtistid());
                        values.put("aid_proxyer", _proxyartistid);
                        try {
                            //调接口，并返回json
                            content = WebService.executeWebService("delProxy", values);
                            // A null or empty response leaves json null, and this is reported
                            // below as "取消失败".
                            if (content != null && !content.isEmpty())
                                json = new JSONObject(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            waitDialog.CloseWaitDialog();
                        }
                        if (json != null) {
                            try {
                                // Only a "state" of "0" counts as failure. Any other value reruns
                                // initProxy, which fetches the proxy id again and switches to the
                                // applications list once the server reports "0".
                                runOnUiThread(json.getString("state"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // This failure message is issued directly from the worker thread,
                            // whereas the "0" case goes through the posted Runnable.
                            Dialogs.forActivity(IndexActivity.this).MessageDlg("取消失败");
                        }
                    }

                    private void runOnUiThread(final String state) {
                        IndexActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(state)) {
                                    Dialogs.forActivity(IndexActivity.this).MessageDlg("取消失败");
                                } else {
                                    //加载页面
                                    initProxy();
                                }
                            }
                        });
                    }
                }.start();


            }
        });


        //设置头像
        _iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every tile below follows the same pattern: it opens WebviewActivity with a
                // site-relative path in the "url" extra.
                Intent in = new Intent(IndexActivity.this, WebviewActivity.class);
                in.putExtra("url", "/artist_admin/userInfo_website.aspx");
                IndexActivity.this.startActivity(in);
            }
        });

        //快速发布
        _kuaisufabu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(IndexActivity.this, WebviewActivity.class);
                in.putExtra("url", "/artist_admin/website/friendsfxshare.aspx");
                IndexActivity.this.startActivity(in);
            }
        });

        //发起邀请
        _yaoqing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(IndexActivity.this, WebviewActivity.class);
                in.putExtra("url", "/artist_admin/website/index_gzhd.aspx");
                IndexActivity.this.startActivity(in);
            }
        });

        //原官网首页
        _guanwangshouye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the proxy links, this passes "/" plus the stored second-level domain
                // without the CommonTool.MobileUrl() prefix.
                CommonTool.openUrl("/" + getArtistSld(), IndexActivity.this, "1");
            }
        });


        //官网维护
        _guanwangguanli.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(IndexActivity.this, WebviewActivity.class);
                in.putExtra("url", "/artist_admin/website/index_gwwh.aspx");
                IndexActivity.this.startActivity(in);
            }
        });

        //发名片
        _mingpianfasong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(IndexActivity.this, WebviewActivity.class);
                in.putExtra("url", "/artist_admin/website/index_gwyy.aspx");
                IndexActivity.this.startActivity(in);
            }
        });

        //平台
        _pt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(IndexActivity.this, WebviewActivity.class);
                in.putExtra("url", "/artist_admin/website/index_pt.aspx");
                IndexActivity.this.startActivity(in);
            }
        });

    }

    /**
     * Keeps prompting for a site name while the stored byname is empty, then submits the name
     * through changeByName on a worker thread. On success it stores the name and the returned
     * domain and reruns init. On failure it calls itself again, and because byname is still empty
     * the prompt reappears.
     */
    private void checkByName() {
        if ("".equals(getByname()))//没设byname  用户名称 官网别名
        {
            String _byname = Dialogs.forActivity(this).InputQuery("请设置你的官网名称", true, 20, "的官网");
            if ("".equals(_byname))//没有点确定取消都会导致递归一直弹出输入框
            {
                checkByName();
            } else {
                //修改
                new Thread() {
                    JSONObject json = null;
                    String content;

                    @Override
                    public void run() {
                        Dialogs waitDialog = Dialogs.forActivity(IndexActivity.this).ShowWaitDialog(
                                "请稍候", "正在添加...");
                        Map<String, String> values = new HashMap<String, String>();
                        values.put("userid", getUserid());
                        values.put("artistid", getArtistid());
                        // _byname is captured by the anonymous thread, so it must stay effectively
                        // final.
                        values.put("byname", _byname);
                        try {
                            //调接口，并返回json
                            content = WebService.executeWebService("changeByName", values);
                            if (content != null && !content.isEmpty())
                                json = new JSONObject(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            waitDialog.CloseWaitDialog();
                        }
                        if (json != null) {
                            try {
                                // "result" is either "0" for failure or the new second-level
                                // domain, which the success branch saves with setArtistSld.
                                runOnUiThread(json.getString("result"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //添加失败，再调一次
                            runOnUiThread("0");
                        }
                    }

                    private void runOnUiThread(final String result) {
                        IndexActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(result)) {
                                    // The new prompt is requested before the failure toast is
                                    // shown.
                                    checkByName();
                                    Toast.makeText(IndexActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    //更新三个数据
                                    setByname(_byname);
                                    // The entered name is stored as both byname and username, so
                                    // the title that init sets afterwards shows it.
                                    setUsername(_byname);
                                    // init runs after this, so the title, logo, level, proxy panel
                                    // and popup are all rebuilt from the updated values.
                                    setArtistSld(result);
                                    //重初始化
                                    init();
                                }
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * Body of the popup menu; it is animated in when the menu opens and its animation is cleared
     * on every dismiss path.
     */
    private LinearLayout ll_menu;
    /**
     * A separately inflated copy of the activity layout, used only as the view argument to
     * showAtLocation.
     */
    private View parentView;
    /**
     * Download URL of the update package, used both for naming the stale file in onCreate and for
     * the download in checkversion.
     */
    private String _appFileUrl = CommonTool.appFileUrl();
    /**
     * Recreated on every initpopupwindow call, so the listeners always refer to the newest window.
     */
    private PopupWindow pop = null;

    /**
     * Builds the top-right popup menu, wires its close, change-password, logout and proxy-list
     * actions, and asks isHaveProxyArtist whether to show the proxy-list item. Because init calls
     * this, every init call replaces pop and the _exit listener and issues a new request.
     */
    private void initpopupwindow() {
        // 获取弹出菜单的View
        pop = new PopupWindow(IndexActivity.this);
        View view = getLayoutInflater().inflate(R.layout.item_topbarmenu, null);
        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);

        pop.setWidth(LayoutParams.WRAP_CONTENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touch and focus so that touches
        // outside the window dismiss it; PopupWindow relies on a background for that on older
        // platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        pop.setContentView(view);

        parentView = getLayoutInflater().inflate(R.layout.activity_index, null);

        _exit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_menu.startAnimation(AnimationUtils.loadAnimation(IndexActivity.this, R.anim.activity_translate_in));

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // With Gravity.NO_GRAVITY the offsets are absolute screen coordinates. The menu
                // therefore opens at the icon's left edge and 24 px below the icon's top.
                pop.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0], location[1] + 24);
            }
        });

        LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_topbarmenu_changepwd);
        Button bt2 = (Button) view.findViewById(R.id.item_topbarmenu_exit);
        final Button bt3 = (Button) view.findViewById(R.id.item_topbarmenu_changeproxy);
        final TextView bt3_line = (TextView) view.findViewById(R.id.item_topbarmenu_changeproxyLine);


        // A tap anywhere on the menu's root layout that no button consumes closes the menu.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_menu.clearAnimation();
            }
        });

        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_menu.clearAnimation();

                Intent in = new Intent(IndexActivity.this, WebviewActivity.class);
                in.putExtra("url", "/artist_admin/changepwd.aspx");
                IndexActivity.this.startActivity(in);
            }
        });

        bt2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The transition override is applied before logout() and checkLogin() run.
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pop.dismiss();
                ll_menu.clearAnimation();

                logout();
                checkLogin();
            }
        });

        bt3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_menu.clearAnimation();

                // Opens the proxy list screen; this item is shown only when the check below
                // returns "1".
                Intent in = new Intent(IndexActivity.this, ProxylistActivity.class);
                IndexActivity.this.startActivity(in);
            }
        });

        //查看是不是有代理商 影响是否显示菜单》我是代理商
        new Thread() {
            JSONObject json = null;
            String content;
            // The value changes only on a parsed response. If the request fails, the UI task is
            // never posted and the item keeps its layout-defined visibility.
            String _ishaveProxyArtist = "0";
            @Override
            public void run() {
                Map<String, String> values = new HashMap<String, String>();
                // Sends this artist's id as "artistidproxyer"; the returned "result" controls the
                // menu item.
                values.put("artistidproxyer", getArtistid());
                try {
                    //调接口，并返回json
                    content = WebService.executeWebService("isHaveProxyArtist", values);
                    if (content != null && !content.isEmpty())
                        json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    try {
                        _ishaveProxyArtist = json.getString("result");
                        runOnUiThread();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Dialogs.forActivity(IndexActivity.this).MessageDlg("加载失败");
                }
            }

            private void runOnUiThread() {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only "1" shows the item and its divider line; any other result hides
                        // both.
                        if ("1".equals(_ishaveProxyArtist)) {
                            bt3.setVisibility(View.VISIBLE);
                            bt3_line.setVisibility(View.VISIBLE);

                        } else {
                            bt3.setVisibility(View.GONE);
                            bt3_line.setVisibility(View.GONE);

                        }
                    }
                });
            }
        }.start();
    }

    //初始化 根据艺术家情况显示各个栏目、内容
    private void init() {
        //打开应用 新用户  官网名称为空 先获取
        if (isOnline() && "".equals(getByname())) {
            // When the device is online and byname is empty, the name prompt is delayed 100 ms on
            // a Timer and then posted to the UI thread, so it opens after the current init call
            // has finished. Each such init call schedules another one-shot task.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread();
                }

                private void runOnUiThread() {
                    IndexActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkByName();
                        }
                    });
                }
            };
            new Timer().schedule(task, 100);
        }
        // Types "1" and "2" produce the same title; other types leave whatever text the title
        // already has.
        if ("1".equals(getUsertype())) {
            _indextitle.setText(getUsername());
        } else if ("2".equals(getUsertype())) {
            _indextitle.setText(getUsername());
        }
        //设置logo
        getLogoBitMap(CommonTool.MobileUrl() + "/upload/head/" + getUserLogo(), _iv, this);

        //设置等级
        _tvlevel.setText("官网" + getEnumArtistLevelStr(getEnumArtistLevelEnum(getLevel())));
        // Expiry applies to every level except PUTONG. getLevel() is compared with the string that
        // getEnumArtistLevel produces for PUTONG.
        if (!getEnumArtistLevel(ArtistLevel.PUTONG).equals(getLevel())) {
            // 设置到期时间
            String _time = getExpire();
            if (_time != "") {
                _tvexpire.setText(_time + "到期");
            }
        } else {
            // For PUTONG the expiry text is cleared, so a value left from an earlier init does not
            // remain.
            _tvexpire.setText("");
        }

        //具体代理情况初始化
        initProxy();
        //初始化右上角弹出框
        initpopupwindow();

    }

    /**
     * volatile so the polling thread sees the write from onPause on its next loop check. The value
     * is a boxed Boolean that is unboxed on every check.
     */
    private volatile Boolean isrunning = true;//用于红点刷新循环

    /**
     * Starts a thread that, once per second, posts a UI task setting both red dots from the static
     * MyApplication flags, until isrunning is false. onCreate starts it and onRestart starts a
     * fresh one after setting the flag back to true.
     */
    private void initRedDian() {
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                while (isrunning) {
                    runOnUiThread();
                    try {
                        // A 1000 ms pause between polls means flag changes appear within about a
                        // second, and the loop ends at most about a second after onPause.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            private void runOnUiThread() {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MyApplication.NEWMSG_GUANZHONGHUDONG) {
                            _newmsghudong.setVisibility(View.VISIBLE);
                        } else {
                            _newmsghudong.setVisibility(View.GONE);
                        }
                        // The second dot combines two flags: it stays visible if either one is
                        // set.
                        if (MyApplication.NEWMSG_GUANWANGTONGZHI || MyApplication.NEWMSG_WODEDINGYUE) {
                            _newmsgyishu.setVisibility(View.VISIBLE);
                        } else {
                            _newmsgyishu.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    //查看代理情况，是否有代理商，若只有申请的情况
    private void initProxy() {
        // Fetches this user's proxy artist id into the shared _proxyartistid field, then on the UI
        // thread chooses a view: "0" loads the application list, and any other id loads that
        // proxy's info. It runs from init, after a cancellation, and after each accept or reject.
        new Thread() {
            JSONObject json = null;
            String content;

            @Override
            public void run() {
                Map<String, String> values = new HashMap<String, String>();
                values.put("userid", getUserid());
                try {
                    //调接口，并返回json
                    content = WebService.executeWebService("getProxyArtistID", values);
                    if (content != null && !content.isEmpty())
                        json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    try {
                        // Written on the worker thread and read by the posted Runnable, which runs
                        // after this assignment.
                        _proxyartistid = json.getString("artistid_proxy");
                        runOnUiThread();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure neither panel's visibility changes, and the field keeps its
                    // previous value.
                    Dialogs.forActivity(IndexActivity.this).MessageDlg("加载失败");
                }
            }

            private void runOnUiThread() {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(_proxyartistid)) {
                            getProxys();
                        } else {
                            getProxyInfo(_proxyartistid);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shows the list and hides the info panel right away, before the request returns. It then
     * loads getProxyApply rows on a worker thread and binds a new adapter on the UI thread.
     */
    private void getProxys() {
        this.lv_proxy.setVisibility(View.VISIBLE);
        this.ll_proxyinfo.setVisibility(View.GONE);
        //代理商可多个。
        new Thread() {
            ArrayList<HashMap<String, Object>> list = null;
            @Override
            public void run() {
                Map<String, String> values = new HashMap<String, String>();
                values.put("ArtistID", getArtistid());

                //调接口，并返回datatable转list
                list = WebService.convertXMLToList(WebService.executeWebService("getProxyApply",values));
                if (list != null) {
                    runOnUiThread();
                } else {
                    Dialogs.forActivity(IndexActivity.this).MessageDlg("加载失败");
                }
            }

            private void runOnUiThread() {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IndexListAdapter adapter = new IndexListAdapter(IndexActivity.this, IndexActivity.this, list);
                        lv_proxy.setAdapter(adapter);
                        // Sizes the ListView to its full content so that every row is laid out at
                        // once instead of scrolling inside the list.
                        fixListViewHeight(lv_proxy);
                    }

                    private void fixListViewHeight(ListView lv_proxy) {
                        // 如果没有设置数据适配器，则ListView没有子项，返回。
                        ListAdapter listAdapter = lv_proxy.getAdapter();
                        if (listAdapter == null) {
                            return;
                        }
                        int totalHeight = 0;
                        // Each row is built through getView with no recycled view and measured
                        // with measure(0, 0), which is UNSPECIFIED in both directions, so it
                        // reports its natural height.
                        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
                            //  listAdapter.getCount()返回数据项的数目
                            View listViewItem = listAdapter.getView(index, null, lv_proxy);
                            //  计算子项View 的宽高
                            listViewItem.measure(0, 0);
                            //  计算所有子项的高度和
                            totalHeight += listViewItem.getMeasuredHeight();
                        }

                        // Height is the sum of the rows plus a divider between each pair plus 20.
                        // For example, 3 rows of 60 px with a 1 px divider give 180 + 2 + 20 =
                        // 202. With zero rows the result is 20 minus one divider height.
                        ViewGroup.LayoutParams params = lv_proxy.getLayoutParams();
                        //  listView.getDividerHeight()获取子项间分隔符占用的高度
                        //  params.height最后得到整个ListView完整显示需要的高度
                        params.height = totalHeight + lv_proxy.getDividerHeight()
                                * (listAdapter.getCount() - 1) + 20;
                        lv_proxy.setLayoutParams(params);
                    }
                });
            }
        }.start();
    }

    /**
     * Holds a row's three views in the row's tag, so a recycled row skips findViewById.
     */
    private static class ViewIndexHolder {
        TextView tv_proxyartistname;
        Button btn_proxypro1;
        Button btn_proxypro2;
    }

    /**
     * Inner rather than static so that its click handlers can call IndexActivity's initProxy. It
     * renders one row per application map, reading the keys "irecno", "byname" and "sld".
     */
    public class IndexListAdapter extends BaseAdapter {
        private Activity act;
        private Context ctx;
        private LayoutInflater inflater;
        private ArrayList<HashMap<String, Object>> list;

        /**
         * getProxys passes IndexActivity.this for both arguments; act is used to post to the UI
         * thread and ctx for toasts.
         */
        public IndexListAdapter(Context context, Activity act, ArrayList<HashMap<String, Object>> list) {
            this.ctx = context;
            this.act = act;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            // getProxys builds the adapter only with a non-null list, so this size call has a list
            // to read.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewIndexHolder holder;
            // A new row is inflated only when no recycled view is available; otherwise the holder
            // stored in the view's tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_index_item, null);

                holder = new ViewIndexHolder();
                holder.tv_proxyartistname = (TextView) convertView.findViewById(R.id.proxyartistname);
                holder.btn_proxypro1 = (Button) convertView.findViewById(R.id.proxypro1);
                holder.btn_proxypro2 = (Button) convertView.findViewById(R.id.proxypro2);

                convertView.setTag(holder);
            } else {
                holder = (ViewIndexHolder) convertView.getTag();
            }

            HashMap<String, Object> map = list.get(position);

            // Missing keys become "". A row without "sld", for example, opens
            // CommonTool.MobileUrl() followed by "/".
            final String artistid = map.get("irecno") == null ? "" : map.get("irecno").toString();
            String byname = map.get("byname") == null ? "" : map.get("byname").toString();

            holder.tv_proxyartistname.setText(byname);
            final String sld = map.get("sld") == null ? "" : map.get("sld").toString();
            // Listeners are replaced on every bind, so a recycled row always acts on the artist at
            // its current position.
            holder.tv_proxyartistname.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonTool.openUrl(CommonTool.MobileUrl() + "/" + sld, IndexActivity.this, "1");
                }
            });

            holder.btn_proxypro1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting (state "1") goes through Confirm and proceeds only when it returns
                    // false. Rejecting (state "2") sends the request directly.
                    if (Dialogs.forActivity(IndexActivity.this).Confirm("同意后，您官网的所有资料会显示在对方官网里，从而为您带来更多的浏览人群。同时您官网的联系方式将显示为对方的联系方式，您确定同意吗？")) {
                        return;
                    }
                    proxypro(artistid, "1");
                }
            });

            holder.btn_proxypro2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    proxypro(artistid, "2");
                }
            });
            return convertView;
        }


        /**
         * Posts updateProxyState with "aid" taken from MyApplication.ARTISTID_APPLICATION rather
         * than getArtistid(), the applicant's id as "aid_proxyer", and the chosen state. A
         * response "state" of "1" reloads through initProxy; any other outcome shows "处理失败".
         */
        private void proxypro(final String aid_proxyer, final String state) {
            new Thread() {
                JSONObject json = null;
                String content;

                @Override
                public void run() {
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("aid", MyApplication.ARTISTID_APPLICATION);
                    values.put("aid_proxyer", aid_proxyer);
                    values.put("state", state);
                    try {
                        //调接口，并返回json
                        content = WebService.executeWebService("updateProxyState", values);
                        if (content != null && !content.isEmpty())
                            json = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        runOnUiThread();
                    } else {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IndexListAdapter.this.ctx, "处理失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                private void runOnUiThread() {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String result = "";
                            try {
                                // If "state" is missing, result stays "", and that leads to the
                                // failure toast.
                                result = json.getString("state");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if ("1".equals(result)) {
                                initProxy();
                            } else {
                                Toast.makeText(IndexListAdapter.this.ctx, "处理失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Hides the list and shows the info panel, then on a worker thread fetches getArtistInfo for
     * the proxy id. The first row's "byname" fills the name label and its "sld" goes into
     * _proxysld for the name link.
     */
    private void getProxyInfo(final String artistid_proxy) {
        this.lv_proxy.setVisibility(View.GONE);
        this.ll_proxyinfo.setVisibility(View.VISIBLE);
        //代理商的名称和二级域名
        new Thread() {
            ArrayList<HashMap<String, Object>> list = null;
            @Override
            public void run() {
                Map<String, String> values = new HashMap<String, String>();
                values.put("artistid", artistid_proxy);

                //调接口，并返回datatable转list
                list = WebService.convertXMLToList(WebService.executeWebService("getArtistInfo", values));
                // Both a null list and an empty list are failures, so list.get(0) in the posted
                // task always has a row.
                if (list != null && !list.isEmpty()) {
                    runOnUiThread();
                } else {
                    Dialogs.forActivity(IndexActivity.this).MessageDlg("加载失败");
                }
            }

            private void runOnUiThread() {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> map = list.get(0);
                        tv_proxyname.setText(map.get("byname") == null ? "" : map.get("byname").toString());
                        _proxysld = map.get("sld") == null ? "" : map.get("sld").toString();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key's default finish does not happen here; the
        // behaviour is whatever CommonTool.backKeyClick does.
        CommonTool.backKeyClick(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 refreshes the screen through init, which also issues the proxy and
        // popup requests again.
        if (requestCode == 100) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //打开官网
    private void viewArtistWebsite() {
        new Thread() {
            JSONObject json = null;
            JSONObject json2 = null;
            String content;
            String _sld = "";

            @Override
            public void run() {
                Dialogs waitDialog = Dialogs.forActivity(IndexActivity.this).ShowWaitDialog("请稍候", "正在加载...");
                Map<String, String> values = new HashMap<String, String>();
                values.put("userid", getUserid());
                try {
                    //调接口，并返回json
                    content = WebService.executeWebService("isArtistCanUse", values);
                    if (content != null && !content.isEmpty())
                        json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    waitDialog.CloseWaitDialog();
                }
                if (json != null) {
                    try {
                        String _isartistcanuse = json.getString("state");
                        if ("1".equals(_isartistcanuse)) {
                            _sld = getArtistSld();
                            runOnUiThread(_sld);
                        } else {
                            runOnUiThread("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Dialogs.forActivity(IndexActivity.this).MessageDlg("加载失败");
                }
            }

            private void runOnUiThread(final String sld) {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sld == "0") {
                            Toast.makeText(IndexActivity.this, "官网不可用", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonTool.showWebView(IndexActivity.this, "", "http://" + sld + "." + CommonTool.Domain(), "0");
                        }
                    }
                });
            }
        }.start();
    }

    //艺术家后台
    private void viewArtistAdmin() {
        CommonTool.showWebView(this, "", CommonTool.MobileUrl() + "/applogin.aspx?logid=" + getLogid() + "&pwd=" + getPwd(), "0");
    }

    //检查版本
    private void checkversion() {
        // Calls GetAppVersion with no parameters and compares "appversion" to the installed
        // versionName as plain strings. Any difference prompts: "1.2" against "1.3" prompts, and
        // so does "1.3" against "1.2", while "1.2" against "1.2" does not. A failed or empty
        // response ends the check silently.
        new Thread() {
            JSONObject json = null;
            String _serviceVersion;

            @Override
            public void run() {
                Map<String, String> values = new HashMap<String, String>();

                try {
                    String content = WebService.executeWebService("GetAppVersion", values);
                    if (content != null && !content.isEmpty())
                        json = new JSONObject(content);
                    if (json != null) {
                        _serviceVersion = json.getString("appversion");
                        if (!_localVersion.equals(_serviceVersion.toString())) {
                            runOnUiThread();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void runOnUiThread() {
                IndexActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download starts only when Confirm returns false, the same convention
                        // as the other confirmations in this screen.
                        if (!Dialogs.forActivity(IndexActivity.this).Confirm("有新版本，请下载更新。")) {
                            final ProgressDialog pd;    //进度条对话框
                            pd = new ProgressDialog(IndexActivity.this);
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            // Progress is shown as current and maximum values followed by "kb";
                            // CommonTool.getFileFromServer receives pd and can update it.
                            pd.setProgressNumberFormat("%1d kb/%2d kb");

                            pd.setCancelable(false);// 必须一直下载完，不能取消
                            pd.setCanceledOnTouchOutside(false);// 点击外部一直不消失
                            pd.setMessage("正在下载更新");
                            pd.show();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // The download runs on its own thread, since network I/O
                                        // is not allowed on the main thread. After it finishes
                                        // there is a fixed 3 s pause before installation begins.
                                        File file = CommonTool.getFileFromServer(_appFileUrl, pd);
                                        sleep(3000);
                                        installApk(file);
                                        // 结束掉进度条对话框
                                        pd.dismiss();
                                    } catch (Exception e) {
                                        // Any exception during the download or the install step
                                        // closes the progress dialog, and the app keeps running.
                                        e.printStackTrace();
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

    //安装应用的意图
    protected void installApk(File file) {
        // Starts the system installer with ACTION_VIEW and the package-archive MIME type on a file
        // URI. FLAG_ACTIVITY_NEW_TASK is set, and the method ends the app's own process
        // immediately after startActivity.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        // 杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("index onRestart");

        // The flag must be true before the new polling thread starts, or the thread's loop would
        // exit at once.
        isrunning = true;
        initRedDian();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("index onPause");
        // Stops the red-dot loop; the thread exits once it wakes from its current one-second sleep
        // and checks the flag.
        isrunning = false;
    }
}
