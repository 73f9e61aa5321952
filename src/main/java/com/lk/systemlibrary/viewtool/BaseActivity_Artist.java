/*
 * Base activity that keeps the logged-in user's profile in the "userInfo" preferences file and a
 * first-launch flag in a separate "systeminfo" file. saveLoginInfo writes every profile key. The
 * getters read them back with fallback defaults, and logout wipes the file. Login identity is also
 * mirrored into MyApplication static fields so it can be read without preferences. Login checks
 * and user switching go through LoginlistActivity and InitActivity via startActivityForResult. A
 * result with request code 300 may then forward to IndexActivity. Helpers also map between level
 * codes "1" to "5" and ArtistLevel, and load a logo bitmap off the UI thread.
 */
package com.lk.systemlibrary.viewtool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lk.artist.IndexActivity;
import com.lk.artist.InitActivity;
import com.lk.artist.LoginlistActivity;
import com.lk.systemlibrary.uitl.CommonTool;
import com.lk.systemlibrary.uitl.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BaseActivity_Artist extends FragmentActivity {

	
	/** 艺术家级别*/
	public enum ArtistLevel { 
		PUTONG,
		VIP,
		VIPDL,
		JINPAI,
		JINPAIDL
	}
	
	/**艺术家级别枚举对映*/
	public ArtistLevel getEnumArtistLevelEnum(String val){
		// PUTONG is the fallback, so any string other than "1" to "5" (for example "0" or "") maps
		// to PUTONG. A null val throws NullPointerException, because Java's switch on a String
		// dereferences it.
		ArtistLevel resultlevel=ArtistLevel.PUTONG;
		switch(val){
			case "1":
				resultlevel = ArtistLevel.PUTONG;
				break;
			case "2":
				resultlevel = ArtistLevel.VIP;
				break;
			case "3":
				resultlevel = ArtistLevel.VIPDL;
				break;
			case "4":
				resultlevel = ArtistLevel.JINPAI;
				break;
			case "5":
				resultlevel = ArtistLevel.JINPAIDL;
				break;
		}
		return resultlevel;
	}
	
	/**艺术家级别枚举对映*/
	public String getEnumArtistLevel(ArtistLevel al){
		// Inverse of getEnumArtistLevelEnum, so "3" becomes VIPDL and then "3" again. PUTONG and
		// null both fall through to "1".
		String resultlevel="1";
		if (ArtistLevel.VIP==al) {resultlevel="2";
		} else if (ArtistLevel.VIPDL==al) {resultlevel="3";
		} else if (ArtistLevel.JINPAI==al) {resultlevel="4";
		} else if (ArtistLevel.JINPAIDL==al) {resultlevel="5";
		}
		return resultlevel;
	}

    /**艺术家级别枚举对映*/
    public String getEnumArtistLevelStr(ArtistLevel al){
        // Display label for a level. PUTONG and null both keep the default label.
        String resultlevelStr="标准版";
        if (ArtistLevel.VIP==al)
        {resultlevelStr="专业版";}
        else if (ArtistLevel.VIPDL==al)
        {resultlevelStr="专业版+代理";}
        else if (ArtistLevel.JINPAI==al)
        {resultlevelStr="企业版";}
        else if (ArtistLevel.JINPAIDL==al)
        {resultlevelStr="企业版+代理";}
        return resultlevelStr;
    }
	
	/**
	 * Runs on construction of every subclass instance, so each new screen resets
	 * MyApplication.PAGE_ISEDITED to "0".
	 */
	public BaseActivity_Artist() {
		//应用程序各参数初始化
		CommonTool.initActivity(this);
        MyApplication.PAGE_ISEDITED="0";
	}
	
	private String getSharedPreferenceStr(String key,String defvalue){
		// Every profile getter reads through here from the same "userInfo" file that saveLoginInfo
		// fills and logout clears.
		SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		return sp.getString(key, defvalue);
	}
	
	public String getUserid(){
		// "0" is the logged-out sentinel; isOnline depends on this default.
		return getSharedPreferenceStr("userid","0");
	}
	
	public String getArtistid(){
		String tmp="0";
		// Any exception while reading is swallowed, so the caller always gets either the stored
		// value or the default.
		try{
        	tmp = getSharedPreferenceStr("artistid","0");
		}catch(Exception e){}
		return tmp;
	}
	
	public String getArtistSld(){
		String tmp="";
		try{
        	tmp = getSharedPreferenceStr("sld","");
        }catch(Exception e){}
		return tmp;
	}

    /**
     * commit writes synchronously. The new value is therefore in the file before this returns and
     * before the next getArtistSld or getWebSiteUrl call.
     */
    public void setArtistSld(String sld){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sld", sld);
        editor.commit();
    }
	
	public String getArtistShortURL(){
		String tmp="";
		try{
        	tmp = getSharedPreferenceStr("shorturl","");
		}catch(Exception e){}
		return tmp;
	}
	
	public String getUserLogo(){
		String tmp="";
		try{
        	tmp = getSharedPreferenceStr("logo","");
		}catch(Exception e){}
		return tmp;
	}
	
	public String getUsername(){
		String tmp="";
		try{
        	tmp = getSharedPreferenceStr("username","");
		}catch(Exception e){}
		return tmp;
	}

    public void setUsername(String username){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", username);
        editor.commit();
    }
	
	public String getByname(){
		String tmp="";
		try{
        	tmp = getSharedPreferenceStr("byname","");
		}catch(Exception e){}
		return tmp;
	}

    public void setByname(String byname){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("byname", byname);
        editor.commit();
    }
	
	public String getNickname(){
		String tmp="";
		try{
        	tmp = getSharedPreferenceStr("nickname","");
		}catch(Exception e){}
		return tmp;
	}
	
	public String getUsertype(){
		String tmp="";
		try{
        	tmp = getSharedPreferenceStr("usertype","");
		}catch(Exception e){}
		return tmp;
	}

	public String getLogid(){
		String tmp="";
		try{
			tmp = getSharedPreferenceStr("logid","");
		}catch(Exception e){}
		return tmp;
	}

	public String getPwd(){
		String tmp="";
		try{
			tmp = getSharedPreferenceStr("pwd","");
		}catch(Exception e){}
		return tmp;
	}

    public String getLevel(){
        String tmp="";
        try{
            tmp = getSharedPreferenceStr("level","");
        }catch(Exception e){}
        return tmp;
    }

    public String getExpire(){
        String tmp="";
        try{
            tmp = getSharedPreferenceStr("expire","");
        }catch(Exception e){}
        return tmp;
    }


	public Boolean isOnline(){
		// Online means userid is anything other than "0". After logout clears the file, the
		// missing key yields the default "0", so this returns false.
		if("0".equals(getUserid())){return false;}
		else{return true;}
	}

	
	/**获取当前发布类型，未设置时为1*/
	public String getPublishType(){
		String tmp="";
		try{
        	// The key is spelled "publistype", and savePublishType uses the same spelling; both
        	// must match.
        	tmp = getSharedPreferenceStr("publistype","");
			// A missing or empty value counts as type "1", and so does a read failure in the
			// catch.
			if("".equals(tmp)){tmp="1";}
		}catch(Exception e){tmp="1";}
		return tmp;
	}

    public String getWebSiteUrl(){
        return "http://" + getArtistSld()
                + "." + CommonTool.Domain();
    }

	public void checkLogin(){
		if(!isOnline()){
			// Request code 100 is not handled in onActivityResult here, so returning from the
			// login list triggers nothing in this class.
			Intent base_it=new Intent(this,LoginlistActivity.class);
			startActivityForResult(base_it,100);
		}
	}
	
	/**校验用户登录信息
	 * @param logid 用户名
	 * @param pwd 密码
	 */
	public void checkuser(String logid,String pwd){
		// ischange "0" means verify only. onActivityResult takes no navigation step for it.
		gotoInit(logid,pwd,"0");
	}
	
	/**切换用户
	 * @param logid 用户名
	 * @param pwd 密码
	 */
	public void changeuser(String logid,String pwd){
		gotoInit(logid,pwd,"1");
	}
	
	/**跳转初始化页面校验用户登录信息
	 * @param logid 用户名
	 * @param pwd 密码
	 * @param ischange "1"为切换用户，"0"为校验
	 */
	private void gotoInit(String logid,String pwd,String ischange){
		// Request code 300 must match the check in onActivityResult. InitActivity has to reply
		// with result code 300 and echo "ischange" in its extras.
		Intent base_it=new Intent(this,InitActivity.class);
		base_it.putExtra("logid", logid);
		base_it.putExtra("pwd", pwd);
		base_it.putExtra("ischange", ischange);
		startActivityForResult(base_it,300);
	}

    public void bottom_index_click(View v){

    }

    public void bottom_website_click(View v){

    }

    public void bottom_admin_click(View v){

    }

	//用户切换
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 300. Only a switch-user flow (ischange "1", from changeuser) opens
        // IndexActivity.
        if(requestCode==300&&resultCode==300){
            if("1".equals(data.getExtras().getString("ischange"))){
                Intent it =new Intent(this,IndexActivity.class);
                startActivity(it);
            }
        }
	}

	/** 保存系统登录用户信息
	 * @param context
	 * @param userid 系统userID
	 * @param artistid 坊主ARTISTID
	 * @param sld 地址码
	 * @param shorturl 短域名
	 * @param logo logo
	 * @param username username
	 * @param byname byname
	 * @param nickname nickname
     * @param usertype 用户类型
	 * @param logid 登录id
	 * @param pwd 密码
     * @param level  等级
     * @param expire 等级过期时间
	 */
	public void saveLoginInfo(Context context,
										String userid,String artistid,String sld,String shorturl,
										String logo,String username,String byname,String nickname,String usertype,
										String logid,String pwd,String level,String expire){
		SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userid", userid);
		editor.putString("artistid", artistid);
		editor.putString("sld", sld);
		editor.putString("shorturl", shorturl);
		editor.putString("logo", logo);
		editor.putString("username", username);
		editor.putString("byname", byname);
		editor.putString("nickname", nickname);
		editor.putString("usertype", usertype);
		editor.putString("logid", logid);
		editor.putString("pwd", pwd);
        editor.putString("level", level);
        editor.putString("expire", expire);
        // The statics are set alongside the preference writes, so code reading MyApplication sees
        // the new identity without touching preferences.
        MyApplication.LOGID_APPLICATION=logid;
        MyApplication.PWD_APPLICATION=pwd;
        MyApplication.USERID_APPLICATION=userid;
        MyApplication.ARTISTID_APPLICATION=artistid;
		editor.commit();
	}
	
	/**切换发布类型*/
	public void savePublishType(){
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String pt=getPublishType();
		// Toggles between "1" and "2". Any stored value other than "1" becomes "1".
		if("1".equals(pt)){pt="2";}else{pt="1";}
		editor.putString("publistype", pt);
		editor.commit();
	}
	
	public void logout(){
		// 清空登录信息
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
        // Notification flags and mirrored identity are reset to the same logged-out values the
        // getters default to: "0" for ids and empty for login and password.
        MyApplication.NEWMSG_NEWMSG=false;
        MyApplication.NEWMSG_GUANWANGTONGZHI=false;
        MyApplication.NEWMSG_GUANZHONGHUDONG=false;
        MyApplication.NEWMSG_WODEDINGYUE=false;
        MyApplication.LOGID_APPLICATION="";
        MyApplication.PWD_APPLICATION="";
        MyApplication.USERID_APPLICATION="0";
        MyApplication.ARTISTID_APPLICATION="0";
		// clear() removes every "userInfo" key, including "publistype", so getPublishType returns
		// "1" again. The "systeminfo" file, which holds the first-launch flag, is untouched.
		editor.clear();
		editor.commit();
	}

	// 获取logo的位图资源
	public void getLogoBitMap(final String url, final ImageView iv, final Activity activity) {
		// The download runs on a new thread because network I/O is not allowed on the UI thread.
		// The result is handed back through activity.runOnUiThread, since the ImageView may only
		// be changed on the UI thread.
		new Thread() {
			public void run() {

				URL myFileUrl = null;
				Bitmap bitmap = null;

				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null when the bytes are not a decodable image.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// When the download or decode fails, bitmap stays null and the view is set to show
				// no image.
				runOnUiThread(bitmap);
			}

			private void runOnUiThread(final Bitmap bitmap) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv.setImageBitmap(bitmap);
                    }
                });
			}

		}.start();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not just Back, clears the stored WebView URL before default key handling
        // runs.
        CommonTool.WEBVIEW_OLDURL="";
        return super.onKeyDown(keyCode, event);
    }

    /**系统首次打开*/
    public String getOpenAppFrist(){
        // Read from "systeminfo" rather than "userInfo", so the value survives logout. It is empty
        // until setOpenAppFrist has been called.
        String tmp="";
        try{
            tmp = getSystemPreferenceStr("openappfrist","");
        }catch(Exception e){}
        return tmp;
    }

    /**系统首次打开*/
    public void setOpenAppFrist(String isFrist){
        SharedPreferences sharedPreferences = getSharedPreferences("systeminfo",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("openappfrist", isFrist);
        editor.commit();
    }

    private String getSystemPreferenceStr(String key,String defvalue){
        SharedPreferences sp = getSharedPreferences("systeminfo", Activity.MODE_PRIVATE);
        return sp.getString(key, defvalue);
    }
}
