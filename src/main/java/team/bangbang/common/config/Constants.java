/*
 * Holds the shared HttpSession attribute key names, the default page size, the platform line
 * separator and the token expiry in seconds. The expiry is read once, when the class is first
 * initialised, from the sso.token.expire.seconds property, with 1800 (30 minutes) passed as the
 * fallback.
 */
package team.bangbang.common.config;

import team.bangbang.common.utility.LogicUtility;

public final class Constants
{	
	/**
	 * HttpSession 第一层，当前登录用户
	 */
	public static final String KEY_CURRENT_ACCOUNT = "KEY_CURRENT_ACCOUNT";

	/**
	 * HttpSession 第二层，包含令牌、当前应用以及当前应用下的登录账号
	 */
	public static final String KEY_SSO_TOKEN = "KEY_SSO_TOKEN";
	public static final String KEY_SSO_APPLICATION = "KEY_SSO_APPLICATION";
	public static final String KEY_SSO_ACCOUNT = "KEY_SSO_ACCOUNT";

	/**
	 * HttpSession 第二层，包含账号在当前应用下的数据限制和角色
	 */
	public static final String KEY_SSO_DATA_LIMIT = "KEY_SSO_DATA_LIMIT";
	public static final String KEY_SSO_FUNCTION_LIMIT = "KEY_SSO_FUNCTION_LIMIT";
	
	/**
	 * 第三层，验证码
	 */
	public static final String KEY_VALIDATION_CODE = "KEY_VALIDATION_CODE";
	
	/**
	 * 令牌的过期秒数，默认：30分钟
	 */
	public static final int SSO_TOKEN_EXPIRE_SECONDS = LogicUtility.parseInt(Config.getProperty("sso.token.expire.seconds"), 1800);

	/**
	 * Fixed number of rows per page.
	 */
	public static final int PAGE_SIZE = 20;	
	/**
	 * Platform dependent, for example a single newline on Unix-like systems.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
