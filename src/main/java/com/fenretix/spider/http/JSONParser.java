/*
 * Unwraps JSON replies from the server: a reply with a code field is logged and passed back whole,
 * while one without it is narrowed to its items array. Parse errors are logged and rethrown to the
 * caller.
 */
package com.fenretix.spider.http;

import android.content.Context;

import com.fenretix.spider.application.base.BaseBrickModel;
import com.fenretix.spider.constant.CDLog;
import com.fenretix.spider.enmu.PageViewURL;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: JSONParser
 * @classDescription: JSON解析器
 */
public class JSONParser {

    private static final String TAG = "JSONParser";

	public static JSONObject decodeResp(String result, Context context) throws Exception {
		JSONObject jo;
		try {
			jo = new JSONObject(result);
			if (jo.has("code")) {
				String message = jo.optString("message");
				CDLog.debug(TAG,"decodeResp::"+message);
			} else {
				// For {"items":[{"id":1}]} this returns {"id":1}; an empty items array yields
				// null, and a reply with neither field is returned unchanged.
				JSONArray ja = jo.optJSONArray("items");
				if (ja != null) {
					jo = ja.optJSONObject(0);
				}
			}
		} catch (Exception e) {
			CDLog.debug(TAG,"decodeResp::JSONException" + e);
			throw e;
		}
		return jo;
	}
	
	public static String decodeResList(String result) throws Exception {
		JSONObject jo;
		try {
			jo = new JSONObject(result);
			if (jo.has("code")) {
				String message = jo.optString("message");
				CDLog.debug(TAG, "decodeResp::" + message);
			} else {
				JSONArray ja = jo.optJSONArray("items");
				if (ja != null) {
					// Returns the array as text, e.g. [{"id":1}], or the input string itself when
					// there is a code or no items array.
					result = ja.toString();
				}
			}
		} catch (Exception e) {
			CDLog.debug(TAG, "decodeResp::JSONException" + e);
			throw e;
		}
		return result;
	}

	/* 解析json数据 */
	public static List<? extends BaseBrickModel> parseResult(PageViewURL pageViewURL, String json) throws Exception {
		try {
			JSONObject jo = new JSONObject(json);
			CDLog.debug(TAG,"decodeResp::" + json);
			if (jo.has("code")) {
				String message = jo.optString("message");
				CDLog.debug(TAG,"decodeResp::" + message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			CDLog.debug(TAG,"decodeResp::JSONException" + e);
			throw e;
		}
		// Callers always get null; the call only proves that json parses.
		return null;
	}


}
