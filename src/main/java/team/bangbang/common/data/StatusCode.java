package team.bangbang.common.data;

/**
 * 公共状态码与提示常量
 */
public final class StatusCode {

    /**
     * 执行成功
     */
    public static final int SUCCESS = 200;

    /**
     * 无权限
     */
    public static final int REQUEST_PERMISSION_DENIED = 401;

    /**
     * 请求超限
     */
    public static final int REQUEST_OUT_LIMIT = 402;

    /**
     * 请求数据缺失
     */
    public static final int REQUEST_DATA_EXPECTED = 403;

    /**
     * 请求的服务不被找到
     */
    public static final int REQUEST_URI_NOT_FOUND = 404;

    /**
     * 请求的数据格式不匹配
     */
    public static final int REQUEST_DATA_FORMAT_INVALID = 405;

    /**
     * 认证token无效
     */
    public static final int AUTHENTICATION_TOKEN_INVALID = 601;

    /**
     * 缺失认证信息
     */
    public static final int AUTHENTICATION_IDENTITY_MISS = 602;

    /**
     * 认证签名无效
     */
    public static final int AUTHENTICATION_SIGN_INVALID = 603;

    /**
     * 访问的IP未包含在白名单中
     */
    public static final int AUTHENTICATION_IP_INVALID = 604;

    /**
     * 数据重复
     */
    public static final int DATA_DUPLICATE = 701;

    /**
     * 数据被保护
     */
    public static final int DATA_PROTECTED = 702;

    /**
     * 数据未发现
     */
    public static final int DATA_NOT_FOUND = 703;

    /**
     * 数据不匹配
     */
    public static final int DATA_NOT_MATCH = 704;

    /**
     * 数据状态异常
     */
    public static final int DATA_STATUS_ERROR = 705;

    /**
     * 异常发生
     */
    public static final int EXCEPTION_OCCURED = 801;
}
