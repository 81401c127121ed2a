/*
 * Carries one member request (login, third-party login or registration) and, once the raw response
 * is set, parses it into an error code and message. On a success code parseUser writes the
 * returned account fields, plus the password sent with the request, into the app's shared
 * preferences in a single commit. A null response or malformed JSON both end with the
 * request-failure message, and malformed JSON also resets error to 0.
 */
package com.pelsarix.chinabrowserhd.entity;

import android.content.SharedPreferences;
import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.Constant;
import com.pelsarix.chinabrowserhdforchongqing.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员请求（登录、第三方登录、注册）及其返回结果
 */
public class UserEntity {

	private static final String TAG = "UserEntity";

	// ********** 请求 **********//
	// 请求类型：login / sdklogin / register（接口的 a 参数）
	private String reqType = "";
	private String username = "";
	private String passwd = "";
	private String nickname = "";
	private String device = "android";

	// ********** 返回 **********//
	// 服务端返回的原始内容，请求失败时为 null
	private String requestResult;
	// 返回码：1001-1008 为成功
	private int error = 0;
	private String msg = "";

	/**
	 * 第三方登录的平台类型（sdklogin 的 type 参数），即平台名称
	 */
	public static String getSDKType(Platform plat) {
		// Returns the platform's name unchanged, which is the value used as the third-party login
		// type.
		return plat.getName();
	}

	/**
	 * 解析会员接口的返回；成功时保存当前帐号（user_* 偏好设置），包括本次输入的密码
	 */
	public static UserEntity parseUser(AppContext appContext, UserEntity user) {
		// A null result means the request itself failed; error is left untouched, which is 0 on a
		// fresh object.
		if (user.requestResult == null) {
			user.msg = appContext.getString(R.string.str_toast_request_failure);
			return user;
		}
		try {
			JSONObject obj = new JSONObject(user.requestResult);
			// A missing error key throws JSONException and is handled the same way as malformed
			// JSON.
			user.error = obj.getInt("error");
			try {
				user.msg = obj.getString("msg");
			} catch (Exception e) {
			}
			// Only 1001 to 1008 count as success; 1000 or 1009 save nothing but keep the server's
			// msg.
			if (user.error >= 1001 && user.error <= 1008) {
				// A success code without a data object throws here, before the editor exists, so
				// nothing is saved and the catch turns the result into a failure.
				JSONObject data = obj.getJSONObject("data");
				SharedPreferences.Editor editor = appContext.getSharedPreferences().edit();
				// A missing field is skipped, leaving whatever value that preference key already
				// held.
				try {
					editor.putInt(Constant.USER_ID, data.getInt("id"));
				} catch (Exception e) {
				}
				try {
					editor.putString(Constant.USER_TOKEN, data.getString("token"));
				} catch (Exception e) {
				}
				try {
					editor.putString(Constant.USER_USERNAME, data.getString("username"));
				} catch (Exception e) {
				}
				try {
					editor.putString(Constant.USER_NICKNAME, data.getString("nickname"));
				} catch (Exception e) {
				}
				try {
					editor.putString(Constant.USER_AVATAR, data.getString("avatar"));
				} catch (Exception e) {
				}
				try {
					editor.putInt(Constant.USER_GENDER, data.getInt("gender"));
				} catch (Exception e) {
				}
				try {
					editor.putString(Constant.USER_EMAIL, data.getString("email"));
				} catch (Exception e) {
				}
				// The password comes from the request, not the response, and is stored as entered.
				editor.putString(Constant.USER_PWD, user.passwd);
				// commit writes synchronously, so every key set above is stored together before
				// parseUser returns.
				editor.commit();
			}
		} catch (JSONException e) {
			Log.e(TAG, "会员Json数据解析异常", e);
			// Resets a success code that was parsed before the failure, so callers do not take the
			// result as a success.
			user.error = 0;
			user.msg = appContext.getString(R.string.str_toast_request_failure);
		}
		return user;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setRequestResult(String requestResult) {
		this.requestResult = requestResult;
	}

	public int getError() {
		return error;
	}

	public String getMsg() {
		return msg;
	}
}
