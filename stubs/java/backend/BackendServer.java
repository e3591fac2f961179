// Stand-in for the app's backend, which is not available: a small HTTP server (JDK com.sun.net.httpserver)
// that answers the app's REST calls from in-memory state seeded with the JSON files in stubs/data.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BackendServer {
	private final HttpServer server;
	private final Api api = new Api();

	private BackendServer(HttpServer server) {
		this.server = server;
	}

	/** Starts a server on the loopback interface; port 0 takes a free port. */
	public static BackendServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final BackendServer b = new BackendServer(s);
		s.createContext("/", b::serve);
		s.start();
		return b;
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend listening on http://127.0.0.1:" + b.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last phone code the server wrote to its log for this phone (it stands in for the SMS gateway). */
	public String lastCode(String phone) {
		synchronized (api) {
			return api.sent.get(phone);
		}
	}

	/** How long an order may wait for payment or delivery before its buyer gets ORDER_OVERDUE_COMMAND (default 24 h). */
	public void setOverdueMillis(long millis) {
		synchronized (api) {
			api.overdueMillis = millis;
		}
	}

	private void serve(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json;charset=utf-8";
		byte[] out;
		try {
			Req r = new Req(x);
			if (r.host == null)
				r.host = "127.0.0.1:" + port();
			Object res;
			synchronized (api) {
				res = api.handle(r);
			}
			if (res instanceof Object[]) {
				type = (String) ((Object[]) res)[0];
				out = (byte[]) ((Object[]) res)[1];
			} else
				out = Api.GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
		} catch (Api.Fail f) {
			code = f.code;
			out = error(f.getMessage());
		} catch (RuntimeException e) {
			code = 400;
			out = error("请求有误: " + e);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("message", message);
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A seed data file: stubdata/&lt;name&gt; on the class path, else the file stubs/data/&lt;name&gt;. */
	static JsonElement data(String name) {
		InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("stubdata/" + name);
		try {
			if (in == null)
				in = new FileInputStream("stubs/data/" + name);
			try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(rd);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
