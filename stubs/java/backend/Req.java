// Stand-in for the app's backend, which is not available: one HTTP request as the stub server sees it
// (path without its context segment, decoded query, body, headers, multipart parts).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {
	final String[] seg;
	final Map<String, String> q = new HashMap<String, String>();
	final byte[] body;
	final Headers in, out;
	String host, arg;
	Long uid;
	private JsonObject json;

	Req(HttpExchange x) throws IOException {
		in = x.getRequestHeaders();
		out = x.getResponseHeaders();
		host = in.getFirst("Host");
		body = x.getRequestBody().readAllBytes();
		List<String> s = new ArrayList<String>(Arrays.asList(x.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/", -1)));
		// The first segment names the web app (biniu-web, app-web, ..., web): all are this one server.
		if (s.size() > 1 && s.get(0).endsWith("web"))
			s.remove(0);
		seg = new String[s.size()];
		for (int i = 0; i < seg.length; i++)
			seg[i] = dec(s.get(i));
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(dec(kv.substring(0, i)).trim(), dec(kv.substring(i + 1)).trim());
			}
	}

	/** URL-decodes; raw UTF-8 bytes that arrived undecoded (read as Latin-1) are read again as UTF-8. */
	private static String dec(String s) {
		if (s.chars().anyMatch(c -> c > 0x7f) && s.chars().allMatch(c -> c <= 0xff))
			s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Matches the path against a template; '#' matches one segment, kept in arg. */
	boolean m(String tpl) {
		String[] t = tpl.split("/");
		if (t.length != seg.length)
			return false;
		String a = null;
		for (int i = 0; i < t.length; i++)
			if (t[i].equals("#"))
				a = seg[i];
			else if (!t[i].equals(seg[i]))
				return false;
		arg = a;
		return true;
	}

	long id() {
		try {
			return Long.parseLong(arg.trim());
		} catch (RuntimeException e) {
			throw new Api.Fail(400, "编号有误: " + arg);
		}
	}

	String h(String name) {
		String v = in.getFirst(name);
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}

	int i(String k, int def) {
		String v = q.get(k);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v);
	}

	/** The JSON body; an empty body counts as {}. */
	JsonObject json() {
		if (json == null) {
			String s = new String(body, StandardCharsets.UTF_8).trim();
			JsonElement e = s.isEmpty() ? null : JsonParser.parseString(s);
			json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}
		return json;
	}

	/** Parts of a multipart/form-data body that carry a file: {name, filename, content type, bytes}. */
	List<Object[]> files() {
		List<Object[]> parts = new ArrayList<Object[]>();
		String type = in.getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0)
			return parts;
		byte[] d = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		int i = find(d, 0);
		while (i >= 0) {
			int start = i + d.length;
			if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-')
				break;
			int he = find("\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = find(d, he + 4);
			if (he < 0 || next < 0)
				break;
			String heads = new String(body, start, he - start, StandardCharsets.UTF_8);
			String name = attr(heads, "name"), file = attr(heads, "filename"), ct = "application/octet-stream";
			for (String line : heads.split("\r\n"))
				if (line.toLowerCase().startsWith("content-type:"))
					ct = line.substring(13).trim();
			if (file != null)
				parts.add(new Object[] { name, file, ct, Arrays.copyOfRange(body, he + 4, next - 2) });
			i = next;
		}
		return parts;
	}

	private static String attr(String heads, String key) {
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(heads);
		return mt.find() ? mt.group(1) : null;
	}

	private int find(byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= body.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (body[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
