/*
 * Keeps per-token data in Redis: a validation code, an account and a data limit, each under a key
 * built from the token and written as a string with an expiry. All expiries come from the static
 * SSO_TOKEN_EXPIRE_SECONDS, which setTimeOut changes for every later write and refresh.
 * refreshToken renews only the account and data-limit keys. getSessionCount counts the account
 * keys.
 */
package team.bangbang.sso;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import team.bangbang.common.config.Constants;
import team.bangbang.common.redis.RedisUtil;
import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.DataLimit;

/***
 * token与其他数据进行绑定，让其他数据具备过期功能与随机性
 * 
 *
 */
public class TokenBinder {
	/***
	 * 默认：30分钟
	 */
	private static int SSO_TOKEN_EXPIRE_SECONDS = Constants.SSO_TOKEN_EXPIRE_SECONDS;
	
	/***
	 * 设置过期时间
	 * @param seconds
	 */
	public static void setTimeOut(int seconds) {
		// Zero or negative values are ignored. Keys already written keep their old expiry until
		// they are rewritten or refreshed.
		if (seconds > 0) {
			SSO_TOKEN_EXPIRE_SECONDS = seconds;
		}
	}

	/***
	 * 保存验证码
	 * 
	 * @param token
	 * @param vCode
	 */
	public static void saveValidationCode(String token, String vCode) {
		if(token == null  ||  vCode == null  ||  vCode.length() == 0) return;
		// Example: token "abc" gives key "abc_VALIDATION_CODE".
		String key = token + "_VALIDATION_CODE";
		RedisUtil.setString(key, vCode, SSO_TOKEN_EXPIRE_SECONDS);
	}

	/***
	 * 取得验证码
	 * @param token
	 * @return
	 */
	public static String getValidationCode(String token) {
		String key = token + "_VALIDATION_CODE";
		String v = RedisUtil.getString(key);
		// A blank stored value is reported as null.
		if (v != null && v.trim().length() != 0) {
			return v;
		}
		return null;
	}
	
	/***
	 * 删除验证码
	 * 
	 * @param token
	 */
	public static void deleteValidationCode(String token) {
		String key = token + "_VALIDATION_CODE";
		RedisUtil.setString(key, null, 0);
	}

	public static void saveAccount(String token, Account account) {
		if(token == null  ||  account == null) return;
		
		// Example: token "abc" gives "KEY_CURRENT_ACCOUNT:abc".
		String key = "KEY_CURRENT_ACCOUNT:" + token;
		RedisUtil.setString(key, JSONObject.toJSONString(account), SSO_TOKEN_EXPIRE_SECONDS);
	}

	public static Account getAccount(String token) {
		String key = "KEY_CURRENT_ACCOUNT:" + token;
		String v = RedisUtil.getString(key);
		if (v != null && v.trim().length() != 0) {
			Account acc = null;
			// A parse or mapping failure is swallowed and leads to null, like a missing key.
			try {
				JSONObject json = JSONObject.parseObject(v);
				acc = JSONObject.toJavaObject(json, Account.class);
			} catch (Exception e) {
			}
			if (acc != null) {
				return acc;
			}
		}
		return null;
	}

	public static void deleteAccount(String token) {
		String key = "KEY_CURRENT_ACCOUNT:" + token;
		RedisUtil.setString(key, null, 0);
	}

	public static void saveDataLimit(String token, DataLimit dataLimit) {
		if (token == null || dataLimit == null)
			return;
		// Shares the account key prefix, so it also matches the pattern used in getSessionCount.
		String key = "KEY_CURRENT_ACCOUNT:" + token + "_DataLimit";
		RedisUtil.setString(key, JSONObject.toJSONString(dataLimit), SSO_TOKEN_EXPIRE_SECONDS);
	}

	public static DataLimit getDataLimit(String token) {
		String key = "KEY_CURRENT_ACCOUNT:" + token + "_DataLimit";
		String v = RedisUtil.getString(key);
		DataLimit dl = null;
		try {
			if (v != null && v.trim().length() > 0) {
				JSONObject json = JSONObject.parseObject(v);
				dl = JSONObject.toJavaObject(json, DataLimit.class);
			}
		} catch (Exception e) {
		}

		return dl;
	}

	public static void deleteDataLimit(String token) {
		String key = "KEY_CURRENT_ACCOUNT:" + token + "_DataLimit";
		RedisUtil.setString(key, null, 0);
	}
	
	/***
	 * 激活token，使其访问后就自动重置过期时间
	 * 
	 * @param token
	 */
	static void refreshToken(String token) {
		if(token != null  &&  token.trim().length() > 0) {
			// The validation code key is not renewed and runs out on its original expiry.
			RedisUtil.expire("KEY_CURRENT_ACCOUNT:" + token, SSO_TOKEN_EXPIRE_SECONDS);
			RedisUtil.expire("KEY_CURRENT_ACCOUNT:" + token + "_DataLimit", SSO_TOKEN_EXPIRE_SECONDS);
		}
	}
	
	/***
	 * 取得Session的总数（在线人员总数）
	 * @return
	 */
	public static int getSessionCount() {
		String pattern = "KEY_CURRENT_ACCOUNT:*";
		Set<String> ss = RedisUtil.keys(pattern);
		// Example: keys "KEY_CURRENT_ACCOUNT:a", "KEY_CURRENT_ACCOUNT:a_DataLimit" and
		// "KEY_CURRENT_ACCOUNT:b" count as 2, because data-limit keys would otherwise be counted
		// as extra sessions.
		if (ss != null) ss.removeIf(k -> k.endsWith("_DataLimit"));
		return ss == null ? 0 : ss.size();
	}
}
