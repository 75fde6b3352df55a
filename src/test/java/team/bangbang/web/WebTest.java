/*
 * Starts an embedded Jetty server on a free port with the project's filters and servlets and the
 * example servlets, then drives them over HTTP with HttpClient or a raw socket. The tests cover
 * captcha images bound to a token or an HttpSession, login with a captcha check, SSOFilter's
 * application, login and permission checks, the microservice client filter, token renewal by the
 * server filter, DDoS rate limiting, UTF-8 forms, attachment download limits and Transport's
 * parsing of query, form and multipart data. Tokens travel in a header, a cookie or a query
 * parameter and are bound in Redis through TokenBinder, so each test uses its own token name to
 * avoid shared state.
 */
package team.bangbang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.DispatcherType;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import example.HelloServlet;
import example.LoginServlet;
import redis.clients.jedis.Jedis;
import team.bangbang.TestSupport;
import team.bangbang.common.config.Config;
import team.bangbang.common.config.Constants;
import team.bangbang.common.data.ValidationCode;
import team.bangbang.common.data.util.Transport;
import team.bangbang.common.filter.DDosFilter;
import team.bangbang.common.filter.EncodingFilter;
import team.bangbang.common.filter.SSOClientFilter;
import team.bangbang.common.filter.SSOFilter;
import team.bangbang.common.filter.SSOServerFilter;
import team.bangbang.common.net.http.HttpClient;
import team.bangbang.common.net.http.ResponseHandler;
import team.bangbang.common.redis.RedisPool;
import team.bangbang.common.redis.RedisUtil;
import team.bangbang.common.servlet.DownloadServlet;
import team.bangbang.common.servlet.ValidationCodeServlet;
import team.bangbang.common.utility.LogicUtility;
import team.bangbang.sso.TokenBinder;
import team.bangbang.sso.client.IAccountClient;
import team.bangbang.sso.client.IApplicationClient;
import team.bangbang.sso.client.IDataLimitClient;
import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.Application;
import team.bangbang.sso.data.DataLimit;

/** 过滤器与 Servlet 在 Jetty 中按其注解的地址运行，调用方代码来自 example/；Redis 由 scripts/services.sh 启动 */
public class WebTest {

	private static Server server;
	/**
	 * Root URL built in start from the port Jetty picked; every test builds its request addresses
	 * from it.
	 */
	private static String base;

	/** 配置中指定的应用、账户、数据权限客户端 */
	public static class Client implements IApplicationClient, IAccountClient, IDataLimitClient {
		HttpServletRequest request;
		public void setRequest(HttpServletRequest request) { this.request = request; }
		public Application getApplication() { return null; }
		public String getValidationCode() { return null; }
		public Account doLogin(String account, String password, String validationCode) { return null; }
		public Account getAccount() { return null; }
		public void logout() { }
		public DataLimit getDataLimit() { return null; }
	}

	/** 输出 SSOClientFilter 放入请求的四个客户端对象 */
	public static class AttributesServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;
		/**
		 * For each of the four attributes, prints the simple class name, then + when the object is
		 * a Client holding this very request, then a semicolon, for example Client+;. A missing
		 * attribute would throw NullPointerException.
		 */
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			for (String key : new String[] { Constants.KEY_SSO_APPLICATION, Constants.KEY_SSO_ACCOUNT, Constants.KEY_SSO_DATA_LIMIT, Constants.KEY_SSO_FUNCTION_LIMIT }) {
				Object o = req.getAttribute(key);
				res.getWriter().print(o.getClass().getSimpleName() + (o instanceof Client && ((Client) o).request == req ? "+" : "") + ";");
			}
		}
	}

	/** 输出 Transport 读到的数据 */
	public static class TransportServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			Map<String, Object> data = new HashMap<String, Object>();
			// Transport fills data from the request. An uploaded file arrives as an array whose
			// second element is a File, and the loop replaces it with the file's text so the JSON
			// carries the contents.
			Transport.transport(req, data);
			for (Map.Entry<String, Object> e : data.entrySet()) {
				Object f = e.getValue();
				if (f instanceof Object[] && ((Object[]) f)[1] instanceof File) e.setValue(new String(Files.readAllBytes(((File) ((Object[]) f)[1]).toPath()), "UTF-8"));
			}
			res.setContentType("application/json;charset=UTF-8");
			res.getWriter().print(JSONObject.toJSONString(data));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		EnumSet<DispatcherType> req = EnumSet.of(DispatcherType.REQUEST);
		// 注解的过滤器没有先后：微服务与令牌服务的过滤器在 SSOFilter 之前，自行应答预检
		ctx.addFilter(SSOClientFilter.class, "/microservice/*", req);
		ctx.addFilter(SSOServerFilter.class, "/SSOServer/*", req);
		ctx.addFilter(EncodingFilter.class, "*.do", req);
		ctx.addFilter(SSOFilter.class, "/*", req);
		ctx.addFilter(DDosFilter.class, "/ddos/*", req);
		// A length of 4 matches the four-character codes that the captcha test expects.
		ctx.addServlet(ValidationCodeServlet.class, "/common/validationCode").setInitParameter("length", "4");
		ctx.addServlet(DownloadServlet.class, "/common/download");
		ctx.addServlet(LoginServlet.class, "/login");
		// HelloServlet answers several paths so the filters in front of them can be tested against
		// a simple reply.
		for (String path : new String[] { "/hello.do", "/other.do", "/SSOServer/*", "/ddos/*" }) ctx.addServlet(HelloServlet.class, path);
		ctx.addServlet(AttributesServlet.class, "/microservice/*");
		ctx.addServlet(TransportServlet.class, "/transport");
		// Port 0 lets the system choose a free port, which is read back from server.getURI.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + server.getURI().getPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpClient client(String... headers) {
		HttpClient hc = new HttpClient();
		// Header arguments come in name, value pairs.
		for (int i = 0; i < headers.length; i += 2) hc.getHeaders().put(headers[i], headers[i + 1]);
		return hc;
	}

	/** 原样发送请求行（路径不经规范化），返回整个响应 */
	private static String raw(String requestLine) throws IOException {
		// Connection: close makes the server close the socket after replying, so reading the
		// stream to its end returns the whole response.
		try (Socket s = new Socket("127.0.0.1", server.getURI().getPort())) {
			s.getOutputStream().write((requestLine + " HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			return new String(LogicUtility.readInputStream(s.getInputStream()), "UTF-8");
		}
	}

	private static String login(String token) throws Exception {
		// Fetching the captcha first binds a code to the token; that code is then read straight
		// from TokenBinder and posted along with a name to the example login servlet.
		client("token", token).get(base + "/common/validationCode");
		return client("token", token).post(base + "/login", "code=" + TokenBinder.getValidationCode(token) + "&name=" + URLEncoder.encode("张三", "UTF-8"), HttpClient.FormMime).toString();
	}

	@Test
	public void captchaBoundToTheTokenOrTheSession() throws Exception {
		// With fontSize 20 and four characters the image is 84 by 28. Background FF0000 with chaos
		// off is expected to leave the pixel at (1,1) red.
		ResponseHandler rh = client("token", "w-cap").get(base + "/common/validationCode?fontSize=20&onlyNumber=true&chaos=false&background=FF0000");
		assertTrue(rh.getHeaders().get("Content-Type").startsWith("image/jpeg"));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(rh.toBytes()));
		assertEquals(84, img.getWidth());
		assertEquals(28, img.getHeight());
		Color c = new Color(img.getRGB(1, 1));
		assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60);
		// onlyNumber=true gives four digits; with onlyNumber=false the code uses 1-9 and letters,
		// never 0.
		assertTrue(TokenBinder.getValidationCode("w-cap").matches("[0-9]{4}"));
		client("token", "w-cap").get(base + "/common/validationCode?onlyNumber=false");
		assertTrue(TokenBinder.getValidationCode("w-cap").matches("[1-9a-zA-Z]{4}"));

		// 没有单点登录上下文时，验证码保存在 HttpSession 中
		List<Object[]> sessionCalls = new ArrayList<Object[]>();
		HttpSession session = TestSupport.fake(HttpSession.class, sessionCalls);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ServletOutputStream sos = new ServletOutputStream() {
			public void write(int b) { bos.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener writeListener) { }
		};
		// The servlet runs on a new thread, which is joined before the recorded session calls are
		// read.
		Thread t = new Thread(() -> {
			try {
				new ValidationCodeServlet().service(TestSupport.fake(HttpServletRequest.class, null, "getSession", session),
						TestSupport.fake(HttpServletResponse.class, null, "getOutputStream", sos));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
		// The first setAttribute on the session stores a ValidationCode.CodeEntity under
		// KEY_VALIDATION_CODE.
		Object[] set = TestSupport.args(sessionCalls, "setAttribute").get(0);
		assertEquals("KEY_VALIDATION_CODE", set[0]);
		assertTrue(((ValidationCode.CodeEntity) set[1]).letter.matches("[0-9]{4}"));
		assertTrue(ImageIO.read(new ByteArrayInputStream(bos.toByteArray())) != null);
	}

	@Test
	public void loginChecksTheCaptchaAsFormAndMultipart() throws Exception {
		// Clearing the account first stops a binding left by an earlier run from affecting the
		// checks below.
		TokenBinder.deleteAccount("w-login");
		client("token", "w-login").get(base + "/common/validationCode");
		String code = TokenBinder.getValidationCode("w-login");
		// The x prefix makes the code wrong, which gives status 704 and leaves no account bound.
		assertEquals(704, JSONObject.parseObject(client("token", "w-login").post(base + "/login", "code=x" + code, HttpClient.FormMime).toString()).getIntValue("statusCode"));
		assertNull(TokenBinder.getAccount("w-login"));
		String body = "--B1\r\nContent-Disposition: form-data; name=\"code\"\r\n\r\n" + code + "\r\n--B1--\r\n";
		// The same code sent as multipart succeeds, binds the demo account and uses up the code.
		assertEquals(200, JSONObject.parseObject(client("token", "w-login").post(base + "/login", body, "multipart/form-data; boundary=B1").toString()).getIntValue("statusCode"));
		assertEquals("演示用户", TokenBinder.getAccount("w-login").getName());
		assertEquals(null, TokenBinder.getValidationCode("w-login"));
		// With a fresh token, login returns the plain success JSON.
		assertEquals("{\"message\":\"成功\",\"statusCode\":200}", login("w-form"));
	}

	@Test
	public void ssoFilterChecksApplicationLoginAndPermission() throws Exception {
		// Without a token the filter answers 705 and sends a new 36-character token header.
		ResponseHandler rh = client().get(base + "/hello.do?text=x");
		assertEquals(705, JSONObject.parseObject(rh.toString()).getIntValue("statusCode"));
		assertEquals(36, rh.getHeaders().get("token").length());
		// A DELETE request gets 200 even without a token.
		assertEquals(200, new HttpClient().delete(base + "/hello.do", "", "text/plain").getStatus());
		// Paths with no servlet give 404 instead of the 705 reply.
		assertEquals(404, client().get(base + "/listSelect.do").getStatus());
		assertEquals(404, client().get(base + "/common/none").getStatus());
		// Adding uri=/login to the query does not get past the check.
		assertEquals(705, JSONObject.parseObject(client().get(base + "/hello.do?text=x&uri=/login").toString()).getIntValue("statusCode"));
		// A path with dot segments that resolves to hello.do is still checked.
		assertTrue(raw("GET /common/../hello.do?text=x").contains("\"statusCode\":705"));
		// The OPTIONS preflight is answered with content-type and token as the allowed headers.
		assertTrue(raw("OPTIONS /hello.do").toLowerCase().contains("access-control-allow-headers: content-type,token"));

		login("w-sso");
		// The token is accepted from a header, from a token cookie, or from a query parameter; in
		// the last case it is sent back in the token response header.
		assertEquals("hello x, 张三", client("token", "w-sso").get(base + "/hello.do?text=x").toString());
		assertEquals("hello y, 张三", client("Cookie", "token=w-sso").get(base + "/hello.do?text=y").toString());
		rh = client().get(base + "/hello.do?text=z&token=w-sso");
		assertEquals("hello z, 张三", rh.toString());
		assertEquals("w-sso", rh.getHeaders().get("token"));
		// other.do returns 705 even after login, and uri or code parameters pointing at /hello.do
		// do not change that.
		assertEquals(705, JSONObject.parseObject(client("token", "w-sso").get(base + "/other.do").toString()).getIntValue("statusCode"));
		assertEquals(705, JSONObject.parseObject(client("token", "w-sso").get(base + "/other.do?uri=/hello.do").toString()).getIntValue("statusCode"));
		assertEquals(705, JSONObject.parseObject(client("token", "w-sso").get(base + "/other.do?code=/hello.do").toString()).getIntValue("statusCode"));

		File dir = new File(System.getProperty("user.dir"));
		// With example.DemoFunctionLimit as the function-limit class, even hello.do gets 403; the
		// finally block restores user.dir and reloads Config for the other tests.
		TestSupport.useConfig("application.properties", "sso.function-limit.class=example.DemoFunctionLimit\n");
		try {
			assertEquals(403, JSONObject.parseObject(client("token", "w-sso").get(base + "/hello.do").toString()).getIntValue("statusCode"));
		} finally {
			System.setProperty("user.dir", dir.getAbsolutePath());
			Config.refresh();
		}
	}

	@Test
	public void clientFilterAsksTheClientClasses() throws Exception {
		// Without identity, the client filter replies 602 with the login path in data.
		JSONObject json = JSONObject.parseObject(client().get(base + "/microservice/list").toString());
		assertEquals(602, json.getIntValue("statusCode"));
		assertEquals("/login", json.getString("data"));
		assertEquals("未发现身份认证信息", json.getString("message"));
		// Paths under /microservice/open/ pass without login and get the configured client objects
		// holding the request, while a dot-segment path leading out of open/ is still checked.
		assertTrue(raw("GET /microservice/open/x").contains("Client+;"));
		assertTrue(raw("GET /microservice/open/../list").contains("\"statusCode\":602"));
		assertTrue(raw("OPTIONS /microservice/list").toLowerCase().contains("access-control-allow-headers: content-type,token"));
		login("w-client");
		// After login all four attributes are present: three Client objects holding the request
		// and a DemoFunctionLimitClient.
		assertEquals("Client+;Client+;Client+;DemoFunctionLimitClient;", client("token", "w-client").get(base + "/microservice/list").toString());
	}

	@Test
	public void serverFilterRenewsTheToken() throws Exception {
		// The token is stored with a 10-second expiry; a request through the server filter echoes
		// the token back and pushes its TTL above 1000 seconds.
		RedisUtil.setString("w-server", "{}", 10);
		ResponseHandler rh = client("token", "w-server").get(base + "/SSOServer/a");
		assertEquals("w-server", rh.getHeaders().get("token"));
		try (Jedis jedis = RedisPool.getJedis()) {
			assertTrue(jedis.ttl("w-server") > 1000);
		}
		assertTrue(raw("OPTIONS /SSOServer/a").toLowerCase().contains("access-control-allow-headers: content-type,token"));
	}

	@Test
	public void ddosFilterNeedsTheEnterPageRefererAndALowRate() throws Exception {
		String deny = "{errcode:174000, errmsg:'Your are not welcome!'}";
		// A page request made without first visiting enter is denied.
		assertEquals(deny, client().get(base + "/ddos/page").toString().trim());
		ResponseHandler rh = client().get(base + "/ddos/enter");
		assertTrue(rh.toString().startsWith("hello"));
		// Only the name=value part of the session cookie is kept for later requests.
		String cookie = rh.getHeaders().get("Set-Cookie").split(";")[0];
		// Neither the session cookie alone nor a Referer paired with another session is enough;
		// both are needed.
		assertEquals(deny, client("Cookie", cookie).get(base + "/ddos/page").toString().trim());
		assertEquals(deny, client("Cookie", "JSESSIONID=other", "Referer", "http://ok/").get(base + "/ddos/page").toString().trim());
		HttpClient ok = client("Cookie", cookie, "Referer", "http://ok/a");
		// Two requests pass and the third within the window is denied; after a 2.1-second wait the
		// count has reset.
		assertTrue(ok.get(base + "/ddos/page").toString().startsWith("hello"));
		assertTrue(ok.get(base + "/ddos/page").toString().startsWith("hello"));
		assertEquals(deny, ok.get(base + "/ddos/page").toString().trim());
		Thread.sleep(2100);
		assertTrue(ok.get(base + "/ddos/page").toString().startsWith("hello"));
		// 不带会话 Cookie 的请求同样按 IP 计数
		assertTrue(client().get(base + "/ddos/enter").toString().startsWith("hello"));
		assertTrue(client().get(base + "/ddos/enter").toString().startsWith("hello"));
		// The third quick enter request from the same IP is denied.
		assertEquals(deny, client().get(base + "/ddos/enter").toString().trim());
	}

	@Test
	public void encodingFilterKeepsUtf8Forms() throws Exception {
		login("w-enc");
		// The UTF-8 form value comes back unchanged in the reply.
		assertEquals("hello 中文, 张三", client("token", "w-enc").post(base + "/hello.do", "text=" + URLEncoder.encode("中文", "UTF-8"), HttpClient.FormMime).toString());
	}

	@Test
	public void downloadServletSendsAttachmentsOnlyFromTheAttachmentFolder() throws Exception {
		// Download paths are relative to target/attachment, so this creates Temp/w1.dat there.
		new File("target/attachment/Temp").mkdirs();
		Files.write(new File("target/attachment/Temp/w1.dat").toPath(), "内容".getBytes("UTF-8"));
		// The name is URL-encoded twice in the query, and the Content-Disposition filename carries
		// it encoded once.
		String twice = URLEncoder.encode(URLEncoder.encode("导出.xls", "UTF-8"), "UTF-8");
		ResponseHandler rh = client().get(base + "/common/download?file=Temp/w1.dat&name=" + twice);
		assertEquals("内容", rh.toString());
		assertTrue(rh.getHeaders().get("Content-Disposition").startsWith("attachment; filename=\"" + URLEncoder.encode("导出.xls", "UTF-8") + "\""));
		// Without a name parameter, the stored file name is used.
		rh = client().get(base + "/common/download?file=Temp/w1.dat");
		assertTrue(rh.getHeaders().get("Content-Disposition").contains("w1.dat"));
		// A ../ path out of the folder returns an empty body, while an absolute path or a missing
		// file returns 404.
		assertEquals(0, client().get(base + "/common/download?file=../pom.xml").toBytes().length);
		assertEquals(404, client().get(base + "/common/download?file=" + new File("pom.xml").getAbsolutePath()).getStatus());
		assertEquals(404, client().get(base + "/common/download?file=Temp/none.dat").getStatus());
	}

	@Test
	public void transportReadsQueryFormAndMultipart() throws Exception {
		// The 55-digit userID is dropped while the short shortID is kept; values containing script
		// tags are dropped as well.
		String longId = "1234567890123456789012345678901234567890123456789012345";
		JSONObject json = JSONObject.parseObject(client().post(base + "/transport?a=1&a=2&s=%3Cscript%3Ex",
				"b=" + URLEncoder.encode("表单", "UTF-8") + "&t=" + URLEncoder.encode("<script src=\"a.js\">", "UTF-8") + "&userID=" + longId + "&shortID=7", HttpClient.FormMime).toString());
		// A repeated query parameter becomes an array.
		assertEquals("[\"1\",\"2\"]", json.getString("a"));
		assertEquals("表单", json.getString("b"));
		assertEquals("7", json.getString("shortID"));
		assertTrue(!json.containsKey("s") && !json.containsKey("t") && !json.containsKey("userID"));

		String body = "--B2\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n王五\r\n"
				+ "--B2\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n"
				+ "--B2\r\nContent-Disposition: form-data; name=\"file2\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\nsecond body\r\n--B2--\r\n";
		// Query parameters are merged with the multipart fields, and each uploaded file's content
		// comes back through TransportServlet.
		json = JSONObject.parseObject(client().post(base + "/transport?q=3", body, "multipart/form-data; boundary=B2").toString());
		assertEquals("王五", json.getString("f"));
		assertEquals("3", json.getString("q"));
		assertEquals("file body", json.getString("file"));
		assertEquals("second body", json.getString("file2"));

		// 超过上传大小限制时调用方得到异常，而不是缺少字段的数据
		StringBuffer big = new StringBuffer("--B3\r\nContent-Disposition: form-data; name=\"file\"; filename=\"big.txt\"\r\n\r\n");
		// Ten characters repeated 60000 times give a file body of about 600,000 bytes.
		for (int i = 0; i < 60000; i++) big.append("0123456789");
		// The failure inside Transport reaches the client as status 500.
		assertEquals(500, client().post(base + "/transport", big.append("\r\n--B3--\r\n").toString(), "multipart/form-data; boundary=B3").getStatus());
	}
}
