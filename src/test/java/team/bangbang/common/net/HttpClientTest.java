/*
 * Drives HttpClient against an in-process loopback server that echoes the method, headers and
 * body. Covers each verb, custom headers, form encoding, GBK responses, 404s, async callbacks,
 * failed connections and ExcelReader loading a workbook over HTTP.
 */
package team.bangbang.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import team.bangbang.common.file.ExcelReader;
import team.bangbang.common.file.ExcelWriter;
import team.bangbang.common.net.http.HttpClient;
import team.bangbang.common.net.http.ResponseHandler;
import team.bangbang.common.utility.LogicUtility;

public class HttpClientTest {

	private static HttpServer server;
	private static String base;

	/** 回显：方法 | 内容类型 | User-Agent | X-Caller | 请求体；/missing 返回 404；/report.xls 返回 Excel 文件 */
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body;
			int status = 200;
			if (ex.getRequestURI().getPath().equals("/report.xls")) {
				body = Files.readAllBytes(Paths.get("target/http-report.xls"));
			} else {
				String s = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
						+ ex.getRequestHeaders().getFirst("User-Agent") + "|" + ex.getRequestHeaders().getFirst("X-Caller") + "|"
						+ new String(LogicUtility.readInputStream(ex.getRequestBody()), "UTF-8");
				// The echo is encoded as GBK and labelled so in Content-Type, which checks that
				// the response text is decoded by the declared charset.
				body = s.getBytes("GBK");
				status = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
			}
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void requestsOfEachMethod() throws Exception {
		HttpClient hc = new HttpClient();
		ResponseHandler rh = hc.get(base + "/a");
		assertEquals(200, rh.getStatus());
		// With no headers set, a GET carries no Content-Type and a default User-Agent of the form
		// "Bangbang_Java (...) Java/...". toBytes returns the raw GBK bytes.
		assertTrue(rh.toString().matches("GET\\|null\\|Bangbang_Java \\(.*\\) Java/.*\\|null\\|"));
		assertArrayEquals(rh.toString().getBytes("GBK"), rh.toBytes());

		// Headers put into getHeaders apply to every later request, and a caller's User-Agent
		// replaces the default.
		hc.getHeaders().put("X-Caller", "c1");
		hc.getHeaders().put("User-Agent", "mine");
		assertEquals("POST|application/json|mine|c1|{\"a\":\"中\"}", hc.post(base + "/a", "{\"a\":\"中\"}", HttpClient.JsonMime).toString());
		Map<String, String> form = new HashMap<String, String>();
		form.put("name", "张三");
		// Form posts are URL-encoded as UTF-8 and entries with null values are left out, so only
		// name=张三 is sent, as %E5%BC%A0%E4%B8%89.
		form.put("skip", null);
		assertEquals("POST|application/x-www-form-urlencoded|mine|c1|name=%E5%BC%A0%E4%B8%89", hc.post(base + "/a", form).toString());
		assertEquals("PUT|application/xml|mine|c1|<a/>", hc.put(base + "/a", "<a/>", HttpClient.XmlMime).toString());
		assertEquals("DELETE|text/plain|mine|c1|x", hc.delete(base + "/a", "x", "text/plain").toString());

		// A 404 still returns a handler carrying the status and the echoed body, rather than an
		// exception.
		ResponseHandler missing = hc.get(base + "/missing");
		assertEquals(404, missing.getStatus());
		assertTrue(missing.toString().startsWith("GET|"));
	}

	@Test
	public void asyncGetCallsBack() throws Exception {
		CompletableFuture<ResponseHandler> done = new CompletableFuture<ResponseHandler>();
		// The callback receives the handler, and the future lets the test wait up to ten seconds
		// for it.
		new HttpClient().asyncGet(base + "/async", done::complete);
		ResponseHandler rh = done.get(10, TimeUnit.SECONDS);
		assertEquals(200, rh.getStatus());
		assertTrue(rh.toString().startsWith("GET|null|Bangbang_Java"));
		HttpClient mine = new HttpClient();
		mine.getHeaders().put("User-Agent", "mine");
		CompletableFuture<ResponseHandler> own = new CompletableFuture<ResponseHandler>();
		mine.asyncGet(base + "/async", own::complete);
		// Async requests also send the client's own headers.
		assertTrue(own.get(10, TimeUnit.SECONDS).toString().startsWith("GET|null|mine|"));

		// 连接失败时也回调，状态为 0
		CompletableFuture<ResponseHandler> failed = new CompletableFuture<ResponseHandler>();
		new HttpClient().asyncGet("http://127.0.0.1:1/none", failed::complete);
		assertEquals(0, failed.get(10, TimeUnit.SECONDS).getStatus());
	}

	@Test
	public void excelReaderFromAnHttpAddress() throws Exception {
		// The workbook is written to target first because the server's /report.xls route serves
		// that file. ExcelReader then takes the http address in place of a path.
		ExcelWriter ew = new ExcelWriter("target/http-report.xls");
		ew.createSheet("s");
		ew.writeCell("远程");
		ew.close();
		ExcelReader er = new ExcelReader(base + "/report.xls");
		er.setSheetIndex(0);
		assertEquals("远程", er.readCell(0, 0));
		er.close();
	}
}
