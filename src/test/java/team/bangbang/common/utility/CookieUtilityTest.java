/*
 * Round-trips a user JSON object through CookieUtility. putUser encrypts the object with DES under
 * the configured key, hex-encodes it and spreads it over numbered cookies on the configured
 * domain; getUser joins those cookies and decrypts them again. The response passed to putUser is
 * built by TestSupport.fake so that each addCookie argument can be read back from calls. A second
 * putUser with a much smaller user checks that surplus chunks from the first write are sent with a
 * max age of 0, so a jar that replays both writes yields only the new user.
 */
package team.bangbang.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import team.bangbang.TestSupport;
import team.bangbang.common.cipher.BangbangCipher;

public class CookieUtilityTest {

	@Test
	public void userRoundTripsThroughChunkedDesCookiesUnderTheDomain() throws Exception {
		TestSupport.useConfig("application.properties", "cookie.document.domain=bangbang.team\ncookie.des.key=k3y-s3cr3t\n");
		JSONObject user = new JSONObject();
		user.put("id", "u1");
		user.put("name", "张三");
		StringBuffer sb = new StringBuffer();
		// 400 Chinese characters make the encrypted value long enough to need several cookies.
		for (int i = 0; i < 200; i++) sb.append("权限");
		user.put("functions", sb.toString());

		List<Object[]> calls = new ArrayList<Object[]>();
		CookieUtility.putUser(TestSupport.fake(HttpServletResponse.class, calls), user, 600);
		List<Object[]> added = TestSupport.args(calls, "addCookie");
		// The last addCookie call is not treated as a chunk; only the first size - 1 calls are
		// checked for the numbered name.
		assertTrue(added.size() > 2);
		Cookie[] cookies = new Cookie[added.size() - 1];
		for (int i = 0; i < cookies.length; i++) {
			cookies[i] = (Cookie) added.get(i)[0];
			// Each chunk name is the domain, a dot, KEY_CURRENT_ACCOUNT_ and an index counting
			// from 0.
			assertEquals("bangbang.team.KEY_CURRENT_ACCOUNT_" + i, cookies[i].getName());
			assertEquals("bangbang.team", cookies[i].getDomain());
			assertEquals(600, cookies[i].getMaxAge());
		}
		// The plain id must not appear in the cookie value.
		assertTrue(!cookies[0].getValue().contains("u1"));
		// 以配置的密钥加密
		StringBuffer hex = new StringBuffer();
		for (Cookie c : cookies) hex.append(c.getValue());
		// Joining the chunk values in index order gives the full hex string, and decrypting it
		// with the configured key yields UTF-8 JSON equal to user.
		assertEquals(user, JSONObject.parseObject(new String(BangbangCipher.decryptDES(BangbangCipher.hex2byte(hex.toString()), "k3y-s3cr3t".getBytes()), "UTF-8")));

		HttpServletRequest req = TestSupport.fake(HttpServletRequest.class, null, "getCookies", cookies);
		assertEquals(user, CookieUtility.getUser(req));
		// getCookieValue is given the name without the domain prefix and still finds the first
		// chunk.
		assertEquals(cookies[0].getValue(), CookieUtility.getCookieValue(req, "KEY_CURRENT_ACCOUNT_0"));
		// A request with no cookies gives null rather than an exception.
		assertNull(CookieUtility.getUser(TestSupport.fake(HttpServletRequest.class, null)));

		// 改写为较少的分块时，上次多出的分块被删除
		JSONObject small = new JSONObject();
		small.put("id", "u2");
		calls.clear();
		CookieUtility.putUser(TestSupport.fake(HttpServletResponse.class, calls), small, 600);
		// jar replays what a browser would hold: it starts with the old chunks, a cookie with max
		// age 0 removes its entry, and any other addCookie replaces or adds one.
		Map<String, Cookie> jar = new LinkedHashMap<String, Cookie>();
		for (Cookie c : cookies) jar.put(c.getName(), c);
		for (Object[] a : TestSupport.args(calls, "addCookie")) {
			Cookie c = (Cookie) a[0];
			if (c.getMaxAge() == 0) jar.remove(c.getName()); else jar.put(c.getName(), c);
		}
		assertEquals(small, CookieUtility.getUser(TestSupport.fake(HttpServletRequest.class, null, "getCookies", jar.values().toArray(new Cookie[0]))));
	}
}
