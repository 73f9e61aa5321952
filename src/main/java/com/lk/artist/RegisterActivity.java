/*
 * Registration screen: it reads phone, password, verification code and user type from the layout.
 * One button asks a web service to send a code to the phone, and another validates the inputs
 * locally before calling the registration service on a background thread. On success the returned
 * account fields are stored through the inherited saveLoginInfo, and the activity finishes with
 * result code 1 and extra "registerstate" = "1". The login link finishes with the same code but
 * "0", so the caller can tell the two outcomes apart. Network calls run on worker threads and hand
 * their results back through the UI thread, and a touch listener toggles password visibility from
 * the field's right-hand icon.
 */
package com.lk.artist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.WebService;
import com.lk.systemlibrary.viewtool.BaseActivity_Artist;
import com.lk.systemlibrary.viewtool.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account creation screen; the saveLoginInfo it calls after a successful registration is not
 * declared here and comes from BaseActivity_Artist.
 */
public class RegisterActivity extends BaseActivity_Artist {
    /**
     * 密码文本框
     */
    private TextView tv_pwd;
    /**
     * 手机号码文本框
     */
    private TextView tv_tel;
    /**
     * 验证码文本框
     */
    private TextView tv_code;
    /**
     * 登录文本框
     */
    private TextView tv_login;
    /**
     * 服务条款文本框
     */
    private TextView tv_fwtkinfo;
    /**
     * 选择用户类型
     */
    private RadioGroup rg_usertype;
    /**
     * Looked up in onCreate, but the register handler decides the user type from rg_usertype's
     * checked id rather than from these two fields.
     */
    private RadioButton rb_usertype1;
    private RadioButton rb_usertype2;
    /**
     * 注册按钮
     */
    private Button btn_register;
    /**
     * 获取验证码按钮
     */
    private Button btn_code;
    /**
     * 服务条款复选框
     */
    private CheckBox cb_fwtk;

    /**
     * 去登录页面
     */
    private void toLoginPage() {
        // Result code 1 with registerstate "0" tells the launching activity that the user chose to
        // log in; the successful-registration path uses the same code with "1".
        Intent resultIntent = new Intent(); // 创建Intent对象
        resultIntent.putExtra("registerstate", "0"); // 将处理的结果添加到Intent对象中
        this.setResult(1, resultIntent); // 将Intent对象添加到结果中
        this.finish(); // 结束当前的Activity
    }

    /**
     * 去找回密码页面
     */
    private void toFindPwdPage() {
        // Unlike toLoginPage this sets no result; it starts the password recovery screen and
        // finishes this one, so going back does not return to the registration form.
        Intent resultIntent = new Intent(this,
                FindPwdActivity.class); // 创建Intent对象
        this.startActivity(resultIntent);// 打开找回密码页面
        this.finish(); // 结束当前的Activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view field is bound here before any listener is attached, because the listeners
        // read those fields whenever they fire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        this.tv_pwd = (TextView) findViewById(R.id.pwd);
        this.tv_tel = (TextView) findViewById(R.id.tel);
        this.tv_code = (TextView) findViewById(R.id.code);
        this.tv_login = (TextView) findViewById(R.id.tologin);
        this.tv_fwtkinfo = (TextView) findViewById(R.id.fwtkinfo);
        this.rg_usertype = (RadioGroup) findViewById(R.id.usertype);
        this.rb_usertype1 = (RadioButton) findViewById(R.id.usertype1);
        this.rb_usertype2 = (RadioButton) findViewById(R.id.usertype2);
        this.btn_register = (Button) findViewById(R.id.register);
        this.btn_code = (Button) findViewById(R.id.btncode);
        this.cb_fwtk = (CheckBox) findViewById(R.id.fwtk);

        // 服务条款文本框单击事件
        this.tv_fwtkinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the terms page in WebviewActivity; the url extra is a site-relative path
                // and islogin is passed as the string "0".
                Intent intent = new Intent(RegisterActivity.this,
                        WebviewActivity.class);
                intent.putExtra("url", "/about/fuwu.aspx");
                intent.putExtra("islogin", "0");
                startActivity(intent);
            }
        });

        // 登录文本框单击事件
        this.tv_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toLoginPage();
            }
        });

        // 获取验证码按钮单击事件
        this.btn_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 手机号码
                final String _tel = tv_tel.getText().toString().trim();
                // An empty phone number does nothing at all, with no message and no request; a
                // non-empty one must also pass CommonTool.isMobile before a code is requested.
                if (!"".equals(_tel)) {
                    // 检验手机号码格式
                    if (!CommonTool.isMobile(_tel)) {
                        Dialogs.forActivity(RegisterActivity.this).MessageDlg(
                                "请输入正确的手机号码！");
                    } else {
                        // The request runs on a worker thread so the network call does not block
                        // the UI thread; json stays null unless the service returns a non-empty
                        // body that parses, and that null is what selects the failure toast below.
                        new Thread() {
                            JSONObject json = null;
                            String content;

                            @Override
                            public void run() {
                                // The wait dialog is opened before the request and closed in
                                // finally, so it is dismissed even when parsing throws.
                                Dialogs waitDialog = Dialogs
                                        .forActivity(RegisterActivity.this)
                                        .ShowWaitDialog("请稍候", "正在发送...");

                                Map<String, String> values = new HashMap<String, String>();
                                values.put("tel", _tel);

                                try {
                                    content = WebService
                                            .executeWebService("getTelValidateCode",
                                                    values);

                                    // A null or empty response leaves json null instead of handing
                                    // JSONObject an empty string; malformed text throws
                                    // JSONException, which is only printed and also leaves json
                                    // null.
                                    if (content != null && !content.isEmpty()) {
                                        json = new JSONObject(content);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    waitDialog.CloseWaitDialog(); // 关闭等待窗口
                                }

                                // A parsed object without a "result" key makes getString throw;
                                // that exception is only printed, so the user sees no message in
                                // that case.
                                if (json != null) {
                                    try {
                                        runOnUiThread(json.getString("result"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Toast 只能在主线程中显示
                                    RegisterActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reached when no JSON object was built: no response,
                                            // an empty response or text that failed to parse.
                                            Toast.makeText(RegisterActivity.this, "发送失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            // This overload only takes the server's result code and posts the
                            // matching reaction through the activity's own
                            // runOnUiThread(Runnable), called explicitly on RegisterActivity.this
                            // so it does not recurse into itself.
                            private void runOnUiThread(final String result) {
                                RegisterActivity.this
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // "2" means the number is already registered: the
                                                // neutral button leads to password recovery, the
                                                // positive one to the login path, and any other
                                                // returned value leaves the user on this form. "3"
                                                // shows the over-three-requests toast, "1" confirms
                                                // sending, and every other value, including an empty
                                                // string, reports a failed send.
                                                if ("2".equals(result)) {
                                                    int which = Dialogs.forActivity(RegisterActivity.this).Confirm(
                                                            "该号码已被注册",
                                                            "返回",
                                                            "立即登录",
                                                            "找回密码");

                                                    if (which == DialogInterface.BUTTON_NEUTRAL) { // “找回密码”按钮单击事件
                                                        toFindPwdPage();
                                                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        toLoginPage(); // 去登录
                                                    }
                                                } else if ("3".equals(result)) {
                                                    Toast.makeText(
                                                            RegisterActivity.this,
                                                            "申请已超过3次",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                } else if ("1".equals(result)) {
                                                    Toast.makeText(
                                                            RegisterActivity.this,
                                                            "验证码已发送",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                } else {
                                                    Toast.makeText(
                                                            RegisterActivity.this,
                                                            "验证码发送失败",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                            }
                        }.start();
                    }
                }
            }
        });

        // 注册按钮单击事件
        this.btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                final String _tel = tv_tel.getText().toString().trim(); // 手机号码
                final String _pwd = tv_pwd.getText().toString().trim(); // 密码
                final String _code = tv_code.getText().toString().trim(); // 验证码
                String _type = "";
                // The checked radio id becomes the type code sent to the server: usertype1 gives
                // "1" and usertype2 gives "2". With nothing checked, getCheckedRadioButtonId
                // returns -1, _type stays empty and the first check rejects it.
                switch (rg_usertype.getCheckedRadioButtonId()) {
                    case R.id.usertype1:
                        _type = "1";
                        break;
                    case R.id.usertype2:
                        _type = "2";
                        break;
                }

                // Checks run in a fixed order and only the first failure is reported: type, phone
                // presence, phone format, password, code, then the terms checkbox. For example, an
                // empty phone with no type selected reports only the missing type.
                if ("".equals(_type)) {
                    Toast.makeText(RegisterActivity.this, "请选择用户类型！",
                            Toast.LENGTH_SHORT).show();
                } else if ("".equals(_tel)) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号码！",
                            Toast.LENGTH_SHORT).show();
                } else if (!CommonTool.isMobile(_tel)) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！",
                            Toast.LENGTH_SHORT).show();
                } else if ("".equals(_pwd)) {
                    Toast.makeText(RegisterActivity.this, "请输入密码！",
                            Toast.LENGTH_SHORT).show();
                } else if ("".equals(_code)) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码！",
                            Toast.LENGTH_SHORT).show();
                } else if (!cb_fwtk.isChecked()) {
                    Toast.makeText(RegisterActivity.this,
                            "请阅读并同意《艺术之家服务条款》！", Toast.LENGTH_SHORT).show();
                } else {
                    // _type is reassigned in the switch and so cannot be captured by the anonymous
                    // thread; it is copied into this final local instead.
                    final String userType = _type;
                    new Thread() {
                        // Holds the converted service response; a null or empty list falls through
                        // to the generic "注册失败" message at the end of run.
                        ArrayList<HashMap<String, Object>> list = null;

                        @Override
                        public void run() {
                            Dialogs waitDialog = Dialogs
                                    .forActivity(RegisterActivity.this)
                                    .ShowWaitDialog("请稍候", "正在加载...");

                            Map<String, String> values = new HashMap<String, String>();
                            values.put("tel", _tel);
                            values.put("pwd", _pwd);
                            values.put("usertype", userType);
                            values.put("code", _code);

                            // There is no catch here: the finally only guarantees that the wait
                            // dialog closes, and any runtime exception from the web call still
                            // propagates out of run afterwards.
                            try {
                                list = WebService.convertXMLToList(WebService
                                        .executeWebService("registForAPP",
                                                values));
                            } finally {
                                waitDialog.CloseWaitDialog(); // 关闭等待窗口
                            }

                            // Only the first row of the converted response is read, and its
                            // "result" value picks the branch; a missing key becomes an empty
                            // string.
                            if (list != null && list.size() > 0) {
                                HashMap<String, Object> map = list.get(0);

                                String _result = "";
                                if (map.get("result") == null) {
                                    _result = "";
                                } else {
                                    _result = map.get("result").toString();
                                }

                                // A switch on a String compares with equals, so the code must
                                // match exactly; an empty string or a value such as " 1" matches
                                // no case and shows nothing.
                                switch (_result) {
                                    case "1": // 注册成功

                                        // Each returned field defaults to an empty string when
                                        // absent, so saveLoginInfo never receives null; expire
                                        // follows the same rule in conditional-expression form.
                                        String _userid = "";
                                        if (map.get("irecno") == null) {
                                            _userid = "";
                                        } else {
                                            _userid = map.get("irecno")
                                                    .toString();
                                        }
                                        String _artistid = "";
                                        if (map.get("artistID") == null) {
                                            _artistid = "";
                                        } else {
                                            _artistid = map.get("artistID")
                                                    .toString();
                                        }
                                        String _sld = "";
                                        if (map.get("sld") == null) {
                                            _sld = "";
                                        } else {
                                            _sld = map.get("sld").toString();
                                        }
                                        String _shorturl = "";
                                        if (map.get("shorturl") == null) {
                                            _shorturl = "";
                                        } else {
                                            _shorturl = map.get("shorturl")
                                                    .toString();
                                        }
                                        String _logo = "";
                                        if (map.get("logo") == null) {
                                            _logo = "";
                                        } else {
                                            _logo = map.get("logo").toString();
                                        }
                                        String _name = "";
                                        if (map.get("name") == null) {
                                            _name = "";
                                        } else {
                                            _name = map.get("name").toString();
                                        }
                                        String _byname = "";
                                        if (map.get("byname") == null) {
                                            _byname = "";
                                        } else {
                                            _byname = map.get("byname")
                                                    .toString();
                                        }
                                        String _nickname = "";
                                        if (map.get("nickname") == null) {
                                            _nickname = "";
                                        } else {
                                            _nickname = map.get("nickname")
                                                    .toString();
                                        }
                                        // This _type holds the server's "type" field and shadows
                                        // the onClick local of the same name; the user's selection
                                        // travels separately as userType.
                                        String _type = "";
                                        if (map.get("type") == null) {
                                            _type = "";
                                        } else {
                                            _type = map.get("type").toString();
                                        }
                                        String _level = "";
                                        if (map.get("level") == null) {
                                            _level = "";
                                        } else {
                                            _level = map.get("level").toString();
                                        }
                                        String expire = map.get("expire") == null ? ""
                                                : map.get("expire").toString();

                                        // Persists the account before the activity closes. The
                                        // thirteen string arguments are positional, so their order
                                        // decides which field each value is stored under, and the
                                        // phone and password stored are the ones the user typed,
                                        // not values from the server.
                                        saveLoginInfo(RegisterActivity.this,
                                                _userid, _artistid, _sld,
                                                _shorturl, _logo, _name, _byname,
                                                _nickname, _type, _tel, _pwd,
                                                _level, expire);

                                        // Calls the private no-argument helper declared below, not
                                        // Activity.runOnUiThread.
                                        runOnUiThread();
                                        break;
                                    // Codes "0", "2", "3" and "4" report failure, an
                                    // already-registered number, a wrong code and an expired code;
                                    // any other code leaves the switch with no feedback.
                                    case "0":
                                        Dialogs.forActivity(RegisterActivity.this)
                                                .MessageDlg(
                                                        "注册失败");
                                        break;
                                    case "2":
                                        Dialogs.forActivity(RegisterActivity.this).MessageDlg(
                                                "手机号码已被注册");
                                        break;
                                    case "3":
                                        Dialogs.forActivity(RegisterActivity.this)
                                                .MessageDlg(
                                                        "验证码错误");
                                        break;
                                    case "4":
                                        Dialogs.forActivity(RegisterActivity.this)
                                                .MessageDlg(
                                                        "验证码失效");
                                        break;
                                }
                            } else {
                                Dialogs.forActivity(RegisterActivity.this).MessageDlg(
                                        "注册失败");
                            }
                        }

                        // Posts the finish to the UI thread because this helper is called from the
                        // worker thread; the caller receives result code 1 with registerstate "1".
                        private void runOnUiThread() {
                            RegisterActivity.this
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent resultIntent = new Intent(); // 创建Intent对象
                                            resultIntent.putExtra(
                                                    "registerstate", // key
                                                    "1"); // 将处理的结果添加到Intent对象中
                                            RegisterActivity.this
                                                    .setResult(1, resultIntent); // 将Intent对象添加到结果中
                                            RegisterActivity.this.finish(); // 结束当前的Activity
                                        }
                                    });
                        }
                    }.start();
                }
            }
        });

        // 密码文本框触摸事件
        this.tv_pwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (order left, top,
                // right, bottom); without one, every touch passes straight through.
                Drawable drawable = tv_pwd.getCompoundDrawables()[2];
                Drawable _right = null;
                // 如果右边没有图片， 不再处理
                if (drawable == null) {

                } else {
                    // Only a finger lift counts, and only when its x falls in the icon's strip.
                    // For example, a 600 px wide field with 20 px right padding and a 48 px icon
                    // reacts only to x greater than 532.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && event.getX() > tv_pwd.getWidth()
                            - tv_pwd.getPaddingRight()
                            - drawable.getIntrinsicWidth()) {
                        // Compares the whole input type with the visible-password combination; any
                        // other value is treated as hidden and switched to visible. The icon is
                        // swapped to match the new state: anmm when hidden, mingmm when visible.
                        if (tv_pwd.getInputType() == (EditorInfo.TYPE_CLASS_TEXT
                                | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                            tv_pwd.setInputType(EditorInfo.TYPE_CLASS_TEXT
                                    | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                            _right = getResources().getDrawable(
                                    R.drawable.anmm);
                        } else {
                            tv_pwd.setInputType(EditorInfo.TYPE_CLASS_TEXT
                                    | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            _right = getResources().getDrawable(
                                    R.drawable.mingmm);
                        }
                        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with
                        // the drawable's existing bounds, so they are set first from its minimum
                        // size.
                        _right.setBounds(0, 0, _right.getMinimumWidth(),
                                _right.getMinimumHeight());
                        tv_pwd.setCompoundDrawables(null, null, _right, null);
                    }
                }
                // Returning false leaves the event unconsumed, so the field still handles it
                // normally, for example by moving the cursor or taking focus.
                return false;
            }
        });
    }
}
