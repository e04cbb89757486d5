// Stand-in for the HTTP library's JSON object: lookups that do not throw (missing key -> 0 / null).
package cy.lib.libhttpclient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONObject extends JSONObject {

	public MyJSONObject(String json) throws JSONException {
		super(json);
	}

	private MyJSONObject(JSONObject src) {
		Iterator<String> it = src.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				put(key, src.opt(key));
			} catch (JSONException e) {
				// 来自已解析的对象, 不会发生
			}
		}
	}

	/** The object under name, or null when missing or not an object. */
	@Override
	public MyJSONObject getJSONObject(String name) {
		Object o = opt(name);
		return o instanceof JSONObject ? new MyJSONObject((JSONObject) o) : null;
	}

	/** 0 when missing or not a number. */
	@Override
	public int getInt(String name) {
		return optInt(name);
	}

	/** null when missing; a JSON null reads as "null". */
	@Override
	public String getString(String name) {
		Object o = opt(name);
		return o == null ? null : String.valueOf(o);
	}

	/** null when missing or not an array. */
	@Override
	public JSONArray getJSONArray(String name) {
		return optJSONArray(name);
	}
}
