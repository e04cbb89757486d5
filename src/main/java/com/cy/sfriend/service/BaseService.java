/*
 * Base for request classes: it appends a signed parameter set to each GET or POST, runs it through
 * CyHttpClient and screens the reply. Each request path reports trouble to the DataListener
 * itself, so a null return means the listener was already told, by onDataFail or, for a forced
 * update, by onDataFinish with DONE_APP_NEED_UPDATE. Helpers then store the login token and brand
 * list in UserData and shared preferences.
 */
package com.cy.sfriend.service;

import android.content.Context;
import android.text.TextUtils;

import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.UpdateData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.util.SecurityUtil;
import com.google.gson.Gson;

import cy.lib.libhttpclient.CyHttpClient;
import cy.lib.libhttpclient.MyJSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *	@Description 接口调用基类
 */
public class BaseService {
	
	protected DataListener listener;
	
	protected static final String ERROR_DATA = "数据解析出错,请重试...";
	protected static final String ERROR_NULL = "没有查询到你所需要的结果...";
	protected static final String ERROR_NET = "连接服务器失败,请重试...";
	protected static final String ERROR_NETWORK = "无法连接到网络，请检查您的网络设置！";
	protected static final String ERROR_SAFE_KEY = "登录已超时,请重新尝试...";
	
	public BaseService(DataListener listener){
		this.listener = listener;
	}
	
	/**
	 * Sends only the common signed fields; a network exception is logged and reported with
	 * errorCode and its message, and null is returned without calling check.
	 */
	protected MyJSONObject getJson(String url, int errorCode) {
		MyJSONObject json = null;
		url = url + getParams();
		L.i(url);
		try {
			json = CyHttpClient.get(url);
		} catch (Exception e) {
			L.e(e.getLocalizedMessage());
			listener.onDataFail(errorCode, e.getMessage(), null);
			return json;
		}
		json = check(json, errorCode);
		return json;
	}
	
	protected MyJSONObject getJson(String url, TreeMap<String, String> map, int errorCode) {
		MyJSONObject json = null;
		url = url + getParams(map);
		L.i(url);
		try {
			json = CyHttpClient.get(url);
		} catch (Exception e) {
			listener.onDataFail(errorCode, e.getMessage(), null);
			return json;
		}
		json = check(json, errorCode);
		return json;
	}
	
	protected MyJSONObject postJson(String url, int errorCode) throws JSONException{
		MyJSONObject json = null;
		try {
			json = CyHttpClient.post(url, getPostParam());
		} catch (Exception e) {
			listener.onDataFail(errorCode, e.getMessage(), null);
			return json;
		}
		json = check(json, errorCode);
		return json;
	}
	
	/**
	 * The caller's map is changed in place: signParam adds the common fields and sign, so reusing
	 * it re-signs with a new timestamp.
	 */
	protected MyJSONObject postJson(String url, TreeMap<String, String> map, int errorCode) throws JSONException{
		MyJSONObject json = null;
		try {
			json = CyHttpClient.post(url, getPostParam(map));
		} catch (Exception e) {
			listener.onDataFail(errorCode, e.getMessage(), null);
			return json;
		}
		json = check(json, errorCode);
		return json;
	}
	
	/**
	 * A null reply is reported as ERROR_NET; a reply flagged for forced update is reported through
	 * onDataFinish and then turned into null, so callers parse only normal replies.
	 */
	protected MyJSONObject check(MyJSONObject json,int errorCode){
		L.i(">>" + json);
		if (json == null) {
			listener.onDataFail(errorCode, ERROR_NET, null);
		} else {
			if (needUpdate(json)) {//检测强制更新
				String msg = json.getString("tip");
				listener.onDataFinish(DataListener.DONE_APP_NEED_UPDATE, msg, null);
				json = null;
			}
		}
		return json;
	}
	
	/**
	 * 	需要更新
	 * */
	protected boolean needUpdate(MyJSONObject json){
		// Only a versionClaim of exactly 1 forces an update; any other value lets the reply
		// through.
		return 1 == json.getInt("versionClaim");
	}

	protected String getParams() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		return getParams(map);
	}

	protected List<NameValuePair> getPostParam() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		return getPostParam(map);
	}

	/**
	 * Builds key=value pairs joined by "&" in ascending key order, with values appended as they
	 * are, without encoding.
	 */
	protected String getParams(TreeMap<String, String> map) {
		signParam(map);
		String result = "";

		StringBuffer param = new StringBuffer();

		// 遍历treemap
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			param.append(entry.getKey()).append("=").append(entry.getValue())
					.append("&");
		}

		// signParam always adds entries, so the string ends with "&" and dropping the last
		// character removes just that separator.
		result = param.toString();
		// 去掉末尾的"&"
		result = result.substring(0, result.length() - 1);
		return result;
	}

	protected List<NameValuePair> getPostParam(TreeMap<String, String> map) {
		signParam(map);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// 遍历treemap
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// a null value is sent as "null", the text that getSign signed (as in getParams)
			params.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}

		return params;
	}

	/**
	 * 	加入签名参数
	 * @param map
	 */
	protected void signParam(TreeMap<String, String> map) {
		// The millisecond timestamp makes the sign differ on every call.
		String timestamp = String.valueOf(System.currentTimeMillis());
		map.put("appKey", "YOUR_APP_KEY");
		map.put("timestamp", timestamp);
		map.put("operation", "huobanmall2015AD");
		map.put("version", "1.0.0");
		map.put("token", UserData.getIns().token);
		map.put("pb", UserData.getIns().isSafeMode ? "1" : "0");

		Config temp = Config.getIns();
		map.put("imei", temp.imei);
		// Without a current brand, both storeId and sId fall back to "0".
		map.put("storeId", temp.curBrand == null ? "0" : temp.curBrand.storeId);
		map.put("sId", temp.curBrand == null ? "0" : temp.curBrand.id);
		map.put("lat", String.valueOf(temp.lat));
		map.put("lng", String.valueOf(temp.lng));
		map.put("cityCode", temp.cityCode);
		// appSecret goes in only so getSign includes its value; it is removed right after, so it
		// is never sent while the sign still depends on it.
		map.put("appSecret", "YOUR_APP_SECRET");

		String sign = getSign(map);
		map.remove("appSecret");

		map.put("sign", sign);
	}

	/**
	 * 	用于排列Map参数
	 */
	public class MapKeyComparator implements Comparator<String> {
		@Override
		public int compare(String str1, String str2) {
			return str1.compareTo(str2);
		}
	}

	/**
	 * 	获取签名
	 * @param map
	 * @return
	 */
	protected String getSign(TreeMap<String, String> map) {

		/**
		 * 按参数名升序排列后拼接参数值
		 */

		// 排序map
		Map<String, String> sortMap = new TreeMap<String, String>(
				new MapKeyComparator());
		// MapKeyComparator is plain String.compareTo, the same order the incoming TreeMap already
		// has; uppercase sorts first, so sId comes before storeId.
		sortMap.putAll(map);

		StringBuffer param = new StringBuffer();

		// 迭代排序后的treemap
		Iterator<Map.Entry<String, String>> iterator = sortMap.entrySet()
				.iterator();
		// Only values are concatenated, with no keys or separators, e.g. values "1","0","x" give
		// "10x", whose MD5 from SecurityUtil is the sign.
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// 得到value值
			param.append(entry.getValue());
		}
		// 取得最终签名参数
		String endParam = param.toString();
		// 获得md5值
		String result = SecurityUtil.MD5Encryption(endParam);
		return result;
	}

	/**
	 * Updates UserData in memory and persists name and token under SP_SFRIEND_NOMAL so both
	 * survive a restart.
	 */
	protected void saveUserToken(Context context, String userName, String token) {
		UserData.getIns().token = token;//保存当前用户token
		UserData.getIns().phone = userName;//保存当前用户用户名
		UserData.getIns().isLogin = true;
		SPUtil.saveStringToSpByName(context, "SP_SFRIEND_NOMAL", "SP_NAME_USERNAME", userName);
		SPUtil.saveStringToSpByName(context, "SP_SFRIEND_NOMAL", "SP_USER_TOKEN", token);
	}

	protected void parseUserData(Context context, MyJSONObject json) throws JSONException {
		//解析用户数据
		if(json != null){
			UserData tempUser = UserData.getIns();
			// Safe mode comes from preferences, not from the reply, defaulting to false.
			tempUser.isSafeMode = SPUtil.getBooleanFromSpByName(context, "SP_SFRIEND_NOMAL", "SP_NAME_SAFE_MODE", false);

			String token = json.getString("token");
			String phone = json.getString("phone");
			// Token and phone are stored only when both are non-empty; otherwise the in-memory
			// token is cleared while saved preferences stay as they were.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
				UserData.getIns().token = token;
				saveUserToken(context, phone, token);
			} else {
				UserData.getIns().token = "";
			}

			// Parsed only when the value is not the text "null"; a present list replaces the whole
			// brand list, each element mapped to BrandData by Gson.
			if (!"null".equals(json.getString("brandList"))) {//获取品牌专区列表
				JSONArray jsonBrand = json.getJSONArray("brandList");
				if (jsonBrand != null) {
					Gson gson = new Gson();
					tempUser.brandList.clear();
					int length = jsonBrand.length();
					for (int i = 0; i < length; i++) {
						BrandData tempBrand = gson.fromJson(jsonBrand.get(i).toString(), BrandData.class);
						tempUser.brandList.add(tempBrand);
					}
				}
			}
		}
	}

	protected UpdateData parseUpdateData(MyJSONObject json) {
		Gson gson = new Gson();
		return gson.fromJson(json.toString(), UpdateData.class);
	}
}
