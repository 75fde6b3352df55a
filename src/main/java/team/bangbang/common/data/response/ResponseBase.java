/*
 * Holds a response status as a numeric code and a message, with shared preset instances for
 * success, request, authentication, data and exception outcomes that take their codes from
 * StatusCode. A new instance starts as success. It can take another status through set or the
 * setters. toString renders it as JSON with fastjson.
 */
package team.bangbang.common.data.response;

import com.alibaba.fastjson.JSONObject;

import team.bangbang.common.data.StatusCode;

public class ResponseBase {

    /**
     * 执行成功
     */
    public static final ResponseBase SUCCESS = new ResponseBase(StatusCode.SUCCESS, "成功");

    /**
     * 无访问权限
     */
    public static final ResponseBase REQUEST_PERMISSION_DENIED = new ResponseBase(StatusCode.REQUEST_PERMISSION_DENIED, "无权限");

    /**
     * 请求超限
     */
    public static final ResponseBase REQUEST_OUT_LIMIT = new ResponseBase(StatusCode.REQUEST_OUT_LIMIT, "请求次数超限，暂时封禁");

    /**
     * 缺失请求数据
     */
    public static final ResponseBase REQUEST_DATA_EXPECTED = new ResponseBase(StatusCode.REQUEST_DATA_EXPECTED, "缺少请求数据");

    /**
     * 请求的服务不被找到
     */
    public static final ResponseBase REQUEST_URI_NOT_FOUND = new ResponseBase(StatusCode.REQUEST_URI_NOT_FOUND, "请求的服务不存在");

    /**
     * 请求的数据格式不匹配
     */
    public static final ResponseBase REQUEST_DATA_FORMAT_INVALID = new ResponseBase(StatusCode.REQUEST_DATA_FORMAT_INVALID, "请求的数据格式有误");

    /**
     * 认证token无效
     */
    public static final ResponseBase AUTHENTICATION_TOKEN_INVALID = new ResponseBase(StatusCode.AUTHENTICATION_TOKEN_INVALID, "AUTHENTICATION_TOKEN_INVALID");

    /**
     * 缺失认证信息
     */
    public static final ResponseBase AUTHENTICATION_IDENTITY_MISS = new ResponseBase(StatusCode.AUTHENTICATION_IDENTITY_MISS, "未发现身份认证信息");

    /**
     * 认证签名无效
     */
    public static final ResponseBase AUTHENTICATION_SIGN_INVALID = new ResponseBase(StatusCode.AUTHENTICATION_SIGN_INVALID, "认证签名sign无效");

    /**
     * 访问的IP未包含在白名单中
     */
    public static final ResponseBase AUTHENTICATION_IP_INVALID = new ResponseBase(StatusCode.AUTHENTICATION_IP_INVALID, "请求IP不被允许");

    /**
     * 数据重复
     */
    public static final ResponseBase DATA_DUPLICATE = new ResponseBase(StatusCode.DATA_DUPLICATE, "重复的记录");

    /**
     * 数据被保护
     */
    public static final ResponseBase DATA_PROTECTED = new ResponseBase(StatusCode.DATA_PROTECTED, "DATA_NOT_FOUND");

    /**
     * 数据未发现
     */
    public static final ResponseBase DATA_NOT_FOUND = new ResponseBase(StatusCode.DATA_NOT_FOUND, "数据未发现");

    /**
     * 数据不匹配
     */
    public static final ResponseBase DATA_NOT_MATCH = new ResponseBase(StatusCode.DATA_NOT_MATCH, "数据不匹配");

    /**
     * 数据状态异常
     */
    public static final ResponseBase DATA_STATUS_ERROR = new ResponseBase(StatusCode.DATA_STATUS_ERROR, "数据状态错误");

    /**
     * 异常发生
     */
    public static final ResponseBase EXCEPTION_OCCURED = new ResponseBase(StatusCode.EXCEPTION_OCCURED, "异常发生");

    /**
     * Both constructors overwrite these initial values, so every instance carries the code and
     * message its creator supplied, or the success pair.
     */
    private int statusCode = 0;
    private String message = null;

    /**
     * Delegates to the two-argument constructor with the success code and message, so a response
     * reports success until a caller changes it.
     */
    public ResponseBase() {
        this(StatusCode.SUCCESS, "成功");
    }

    public ResponseBase(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    /**
     * Reads base's fields directly, so base must not be null. It copies both fields into this
     * object and returns this so calls can chain. For example, new
     * ResponseBase().set(DATA_NOT_FOUND) ends with DATA_NOT_FOUND's code and the message "数据未发现",
     * while the preset itself is left unchanged.
     */
    public ResponseBase set(ResponseBase base) {
        setStatusCode(base.statusCode);
        setMessage(base.message);
        return this;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the getters, giving statusCode and message keys plus any
        // getters a subclass adds. By default it leaves out a key whose value is null, such as a
        // null message.
        return JSONObject.toJSONString(this);
    }
}
