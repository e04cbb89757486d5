// Stand-in for the HTTP client library: GET/POST over HttpURLConnection, the reply parsed as a MyJSONObject.
package cy.lib.libhttpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class CyHttpClient {

	private static final int TIMEOUT = 15000;

	/** url is used as given (it already holds the query string). */
	public static MyJSONObject get(String url) throws Exception {
		return request(url, null);
	}

	public static MyJSONObject post(String url, List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = p.getValue() == null ? "" : p.getValue();
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return request(url, sb.toString());
	}

	private static MyJSONObject request(String url, String body) throws Exception {
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
		} catch (IOException e) {
			throw new Exception("服务器地址无效: " + url);
		}
		String text;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new Exception("服务器返回错误 (HTTP " + code + ")");
			}
			text = read(conn.getInputStream());
		} catch (IOException e) {
			String why = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
			throw new Exception("连接服务器失败: " + why);
		} finally {
			conn.disconnect();
		}
		try {
			return new MyJSONObject(text);
		} catch (JSONException e) {
			throw new Exception("服务器数据格式错误: " + e.getMessage());
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
