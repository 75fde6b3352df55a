/*
 * Writes and reads cookies, and stores a JSON user object in the browser as DES-encrypted hex
 * text. When the configured domain is at least four characters, addCookie and getCookieValue both
 * prefix names with that domain and a dot, so the two always agree on the stored name. putUser
 * encrypts the user with the shared static KEY_DES and splits the hex across numbered cookies.
 * getUser reads them back in index order and decrypts them with the same key.
 */
package team.bangbang.common.utility;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import team.bangbang.common.cipher.BangbangCipher;
import team.bangbang.common.config.Config;

public class CookieUtility {
	/**
	 * Used only when at least 4 characters long, for example domain "ab.com" turns name "token"
	 * into "ab.com.token".
	 */
	private static final String DOMAIN = Config.getProperty("cookie.document.domain");
	// DES 密钥取自配置项 cookie.des.key（至少8个字符），未配置时每次启动随机生成
	private static final byte[] KEY_DES = Config.getProperty("cookie.des.key") != null
			? Config.getProperty("cookie.des.key").getBytes() : new SecureRandom().generateSeed(8);

	/**
	 * Same as the path-aware overload, with path "/" so the cookie is sent for the whole site.
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, int expireSeconds) {
		addCookie(response, "/", name, value, expireSeconds);
	}
	public static void addCookie(HttpServletResponse response, String contextPath, String name, String value, int expireSeconds) {
		Cookie cookie = null;
		if(DOMAIN != null && DOMAIN.length() >= 4) {
			// Skipped for names that already carry the prefix, so passing a name back in never
			// doubles it.
			if(!name.startsWith(DOMAIN + ".")) {
				name = DOMAIN + "." + name;
			}
			cookie = new Cookie(name, value);
			cookie.setDomain(DOMAIN);
		} else {
			cookie = new Cookie(name, value);
		}
		// Per the Servlet API, 0 tells the browser to delete the cookie and a negative value keeps
		// it only for the browser session.
		cookie.setMaxAge(expireSeconds);
		cookie.setPath(contextPath);
		response.addCookie(cookie);
	}
	
	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if(DOMAIN != null && DOMAIN.length() >= 4) {
			if(!name.startsWith(DOMAIN + ".")) {
				name = DOMAIN + "." + name;
			}
		}
		// getCookies returns null when the request has no cookies, and the loop guards against
		// that; the first matching name wins.
		for(int i = 0; cookies != null  &&  i < cookies.length; i++) {
			Cookie c = cookies[i];
			if(c.getName().equals(name)) {
				return c.getValue();
			}
		}
		return null;
	}
	
	public static void putUser(HttpServletResponse response, JSONObject user, int expireSeconds) {
		if(user == null  ||  user.keySet().isEmpty()) return;
		
		try {
			byte[] data = user.toString().getBytes("UTF-8");
			data = BangbangCipher.encryptDES(data, KEY_DES);
			String s = BangbangCipher.byte2hex(data);
			
			// Example: a 2500-character hex string gives 2500/1024 = 2 plus a remainder of 452, so
			// 3 blocks, [0,1024), [1024,2048) and [2048,2500), named _0 to _2, and then _3 is
			// cleared.
			final int LEN_PER_COOKIE = 1024;
			int len = s.length();
			int blockCount = len / LEN_PER_COOKIE;
			if(len % LEN_PER_COOKIE > 0) blockCount++;
			for(int i = 0; i < blockCount; i++) {
				int nStart = i * LEN_PER_COOKIE;
				int nEnd = (i + 1) * LEN_PER_COOKIE;
				if(nEnd > len) nEnd = len;
				String temp = s.substring(nStart, nEnd);
				addCookie(response, "KEY_CURRENT_ACCOUNT_" + i, temp, expireSeconds);
			}
			// 删除上次多出的分块，getUser 读到此处即止
			addCookie(response, "KEY_CURRENT_ACCOUNT_" + blockCount, "", 0);
		} catch(Exception ex) {
			// Errors are only printed, and any blocks already added stay on the response.
			ex.printStackTrace();
		}
		return;
	}
	
	public static JSONObject getUser(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		String temp = null;
		// Stops at the first missing index, so blocks after a gap are ignored.
		for(int i = 0; (temp = getCookieValue(request, "KEY_CURRENT_ACCOUNT_" + i)) != null; i++) {
			sb.append(temp);
		}
		if(sb.length() == 0) return null;
		
		JSONObject json = null;
		try {
			byte[] data = BangbangCipher.hex2byte(sb.toString());
			data = BangbangCipher.decryptDES(data, KEY_DES);
			String s = new String(data, "UTF-8");
			json = JSONObject.parseObject(s);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return json;
	}
}
