/*
 * Hosts the libGDX game on Android and carries out the game's rank, share, BBS and quit requests
 * through the SDK's Matrix class. The game calls the IActivityRequestHandler methods, which only
 * post a message code, and myHandler turns each code into an SDK call on the handler's thread.
 * Each SDK action first records itself in jump and then checks login. When no user info is held,
 * it starts login instead, and mLoginCallback parses the login result and replays the recorded
 * action. Matrix.init in onCreate is paired with Matrix.destroy in onDestroy.
 */
package com.renvelia.cuteanimaljam.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.renvelia.cuteanimaljam.CuteAnimalJam;
import com.renvelia.cuteanimaljam.IActivityRequestHandler;
import com.renvelia.utils.MyGame;

import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication implements IActivityRequestHandler{
    private String mAccessToken = null;
    
    /**
     * When true, checkLoginInfo lets actions proceed without user info; every non-cancelled login
     * result resets it to false.
     */
    private boolean mIsInOffline = false;
    public enum Jump{RANK, SHARE, BBS} 
    /**
     * Set by each action before its login check, so that mLoginCallback knows which action to
     * resume once login succeeds.
     */
    private Jump jump;
    
    private CuteAnimalJam cuteAnimalJam;
    /**
     * Null until a login result parses; checkLoginInfo treats null as logged out.
     */
    private QihooUserInfo mQihooUserInfo;
    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper. Codes 0
     * to 3 match rank, share, bbs and quit, so the SDK calls run on that thread whichever thread
     * calls those methods.
     */
    private Handler myHandler = new Handler() {
    	public void handleMessage(Message msg) {   
    		super.handleMessage(msg);   
			switch (msg.what) {   
			case 0:
				doSdkUploadScore(mQihooUserInfo);
				break;
			case 1:
				doSdkShare(mQihooUserInfo);
				break;
			case 2:
				doSdkBBS(mQihooUserInfo);
				break;
			case 3:
				doSdkQuit();
				break;
			default:   
				break;
			}   
       }   
    };   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Two multisample samples for antialiasing, plus an 8-bit stencil buffer.
        config.numSamples = 2;
        config.stencil = 8;//模板测试
        cuteAnimalJam = new CuteAnimalJam(this);
        cuteAnimalJam.channel=CuteAnimalJam.Channel.QIHU;// 渠道设置
        initialize(cuteAnimalJam, config);
        // Initialises the SDK against this activity; onDestroy pairs it with Matrix.destroy.
        Matrix.init(this);
	}
    protected void doSdkShare(QihooUserInfo usrInfo) {
    	jump = Jump.SHARE;
		if (checkLoginInfo(usrInfo)) {
			Intent it = new Intent();
			it.putExtra("function_code", 2069);
			it.putExtra("screen_orientation", false); // 不使用重力感应
			it.putExtra("share_title", "萌物消除战");
			it.putExtra("share_desc", "我在超级好玩的《萌物消除战》里获得了"
					+ CuteAnimalJam.prefs.getInteger("record", 0) + "的高分，你也快来试试吧~");
			Matrix.invokeActivity(AndroidLauncher.this, it, new IDispatcherCallback() {
				public void onFinished(String data) {
					if (data != null) {
						// Success is judged from a single character: the share counts only when
						// the response's character at index 10 is "t".
						if (data.substring(10, 11).equals("t")) { // 分享成功
							Toast.makeText(AndroidLauncher.this, "感谢分享，赠送给您10个沙漏！", Toast.LENGTH_LONG).show();
							// Adds 10 to the stored sandClockNum (0 when absent), so 3 becomes 13,
							// and flushes so the reward persists.
							MyGame.prefs.putInteger("sandClockNum", MyGame.prefs.getInteger("sandClockNum", 0) + 10);
							MyGame.prefs.flush();
						}
					}
				}
			});
		}
	}
    protected void doSdkBBS(QihooUserInfo usrInfo) {
    	jump = Jump.BBS;
    	if (checkLoginInfo(usrInfo)) {
    		Bundle bundle = new Bundle();        
    		bundle.putBoolean("screen_orientation", false); // 不使用重力感应
    		bundle.putInt("function_code", 2049); 
    		Intent intent = new Intent(AndroidLauncher.this, ContainerActivity.class);        
    		intent.putExtras(bundle);
    		// No callback is passed, so nothing happens when the BBS screen closes.
    		Matrix.invokeActivity(AndroidLauncher.this, intent, null);
    	}
    }
    protected void doSdkUploadScore(QihooUserInfo usrInfo) {
    	jump = Jump.RANK;
		if (checkLoginInfo(usrInfo)) {
			Intent it = new Intent();
			it.putExtra("function_code", 516);
			// The score is sent as a string, so a record of 1200 goes out as "1200".
			it.putExtra("score", "" + CuteAnimalJam.prefs.getInteger("record", 0));
			it.putExtra("topnid", "0");
			// Uses execute rather than invokeActivity; whatever data comes back, the callback then
			// opens the friend rank screen.
			Matrix.execute(AndroidLauncher.this, it, new IDispatcherCallback() {
				public void onFinished(String data) {
					// 上传后显示排行榜
					doSdkDisplayGameFriendRank(mQihooUserInfo);
				}
			});
		}
	}
    protected void doSdkDisplayGameFriendRank(QihooUserInfo usrInfo) {
		Intent intent = new Intent(AndroidLauncher.this, ContainerActivity.class);
		intent.putExtra("function_code", 527);
		intent.putExtra("screen_orientation", false); // 不使用重力感应
		// The result of the rank screen is ignored.
		Matrix.invokeActivity(AndroidLauncher.this, intent, new IDispatcherCallback() {
			public void onFinished(String data) {}
		});
	}
    /**
     * Returns true when mIsInOffline is set or info is non-null. Otherwise it starts login, shows
     * a login-required toast and returns false; the caller's action is then replayed by
     * mLoginCallback once login succeeds.
     */
    private boolean checkLoginInfo(QihooUserInfo info) {
		if (!mIsInOffline) {
			if (info != null) {
				System.out.println("AndroidLauncher.checkLoginInfo().info.isValid()="+info.isValid());
			}
			if (info == null) {
				doSdkLogin();
				Toast.makeText(AndroidLauncher.this, "需要登录才能执行此操作哦~", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
    /**
     * Cancellation means errno is -1 or absent, so {"errno":0} gives false; data that fails to
     * parse also counts as not cancelled.
     */
    private boolean isCancelLogin(String data) {
		try {
			int errno = new JSONObject(data).optInt("errno", -1);
			if (-1 == errno) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
    private String parseAccessTokenFromLoginResult(String loginRes) {
		String accessToken = null;

		try {
			JSONObject joLoginRes = new JSONObject(loginRes);
			// Reads data.access_token; a missing key or bad JSON is logged and null is returned.
			accessToken = joLoginRes.getJSONObject("data").getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return accessToken;
	}
    private QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
		QihooUserInfo info = null;

		try {
			JSONObject joLoginRes = new JSONObject(loginRes);
			JSONObject joData = joLoginRes.getJSONObject("data");
			// Walks data.user_login_res.data.accessinfo.user_me; a break anywhere in that chain
			// leaves info null.
			JSONObject joUserLoginRes = joData.getJSONObject("user_login_res");
			JSONObject joData2 = joUserLoginRes.getJSONObject("data");
			JSONObject joAccessInfo = joData2.getJSONObject("accessinfo");
			JSONObject joUserMe = joAccessInfo.getJSONObject("user_me");
			info = QihooUserInfo.parseUserInfo(joUserMe);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// A non-cancelled result clears the offline flag even if the parsing below fails.
			if (!isCancelLogin(data)) {
			mIsInOffline = false;
			mQihooUserInfo = parseUserInfoFromLoginResult(data);
			mAccessToken = parseAccessTokenFromLoginResult(data);
			// The action is replayed only when a non-empty token was parsed. Its checkLoginInfo
			// passes because mQihooUserInfo was just set; if user info failed to parse, it starts
			// login again.
			if (!TextUtils.isEmpty(mAccessToken)) { // 已成功登录，继续执行登录前请求的操作
				switch (jump) {
				case RANK:
					doSdkUploadScore(mQihooUserInfo);
					break;
				case SHARE:
					doSdkShare(mQihooUserInfo);
					break;
				case BBS:
					doSdkBBS(mQihooUserInfo);
					break;
				}
			}
			}
		}
	};
    protected void doSdkLogin() {
		Intent intent = new Intent(AndroidLauncher.this, ContainerActivity.class);
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", false); // 不使用重力感应
		intent.putExtra("login_show_close_icon", true); // 显示登录界面关闭按钮
		intent.putExtra("support_offline", false); // 不支持离线用户登录模式
		intent.putExtra("show_autologin_switch", true); // 显示自动登录开关状态栏
		intent.putExtra("hide_wellcom", false);
		intent.putExtra("autologin_noui", true); // 自动登录时不显示用户交互界面
	    intent.putExtra("show_dlg_on_failed_autologin",true); // 自动登录失败时显示错误对话框
	
		// mLoginCallback receives the login result and resumes the pending action.
		Matrix.execute(AndroidLauncher.this, intent, mLoginCallback);
    }
    protected void doSdkQuit() {
        Bundle bundle = new Bundle();        
		bundle.putBoolean("screen_orientation", false); // 不使用重力感应
		bundle.putInt("function_code", 2050);

		Intent intent = new Intent(AndroidLauncher.this, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(AndroidLauncher.this, intent, mQuitCallback);
    }
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String content) {
			try {
				JSONObject json = new JSONObject(content);
				// Any value other than 0, including a missing which (-1), disposes the game;
				// unparsable content is only logged and the game keeps running.
				switch (json.optInt("which", -1)) { // 为0代表继续游戏，其余退出游戏
				case 0:
					break;
				default:
					cuteAnimalJam.dispose();
					break;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	};
    @Override
    public void onDestroy() {
    	// After Matrix.destroy the process is killed, so the next launch starts in a fresh
    	// process.
    	super.onDestroy();
    	
    	// 注销Matrix.init(activity)的调用
    	Matrix.destroy(this);
    	
    	// 直接结束进程
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
	@Override
	public void rank() {
		// Only posts code 0; the upload and the rank screen run later on the handler's thread.
		myHandler.sendEmptyMessage(0);
	}
	@Override
	public void share() {
		myHandler.sendEmptyMessage(1);
	}
	@Override
	public void bbs() {
		myHandler.sendEmptyMessage(2);
	}
	@Override
	public void quit() {
		// Code 3 opens the SDK quit screen; the game is disposed only from mQuitCallback.
		myHandler.sendEmptyMessage(3);
	}
}
