package team.bangbang.common.data;

/**
 * 服务器状态码。
 *
 */
public final class StatusCode {
	/** 请求正常响应的状态码。 */
	public static final int SUCCESS = 200;
	/** 无权限。 */
	public static final int REQUEST_PERMISSION_DENIED = 401;
	/** 请求次数超限，暂时封禁。 */
	public static final int REQUEST_OUT_LIMIT = 402;
	/** 缺少请求数据。 */
	public static final int REQUEST_DATA_EXPECTED = 403;
	/** 请求的服务不存在。 */
	public static final int REQUEST_URI_NOT_FOUND = 404;
	/** 请求的数据格式有误。 */
	public static final int REQUEST_DATA_FORMAT_INVALID = 405;
	/** 认证失败。认证的token无效。 */
	public static final int AUTHENTICATION_TOKEN_INVALID = 601;
	/** 未发现身份认证信息。 */
	public static final int AUTHENTICATION_IDENTITY_MISS = 602;
	/** 认证签名sign无效。 */
	public static final int AUTHENTICATION_SIGN_INVALID = 603;
	/** 认证失败。请求的IP不被允许。 */
	public static final int AUTHENTICATION_IP_INVALID = 604;
	/** 重复的记录。 */
	public static final int DATA_DUPLICATE = 701;
	/** 数据处于受保护状态。 */
	public static final int DATA_PROTECTED = 702;
	/** 通过请求的条件无法找到对应的数据。 */
	public static final int DATA_NOT_FOUND = 703;
	/** 请求的数据不匹配。 */
	public static final int DATA_NOT_MATCH = 704;
	/** 数据状态错误。 */
	public static final int DATA_STATUS_ERROR = 705;
	/** 发生异常。服务器异常。 */
	public static final int EXCEPTION_OCCURED = 801;
}
