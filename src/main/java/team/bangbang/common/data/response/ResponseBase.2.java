package team.bangbang.common.data.response;

import com.alibaba.fastjson.JSONObject;

public class ResponseBase {
	public static final ResponseBase SUCCESS = new ResponseBase(200, "成功");
	public static final ResponseBase REQUEST_PERMISSION_DENIED = new ResponseBase(401, "无权限");
	public static final ResponseBase REQUEST_OUT_LIMIT = new ResponseBase(402, "请求次数超限，暂时封禁");
	public static final ResponseBase REQUEST_DATA_EXPECTED = new ResponseBase(403, "缺少请求数据");
	public static final ResponseBase REQUEST_URI_NOT_FOUND = new ResponseBase(404, "请求的服务不存在");
	public static final ResponseBase REQUEST_DATA_FORMAT_INVALID = new ResponseBase(405, "请求的数据格式有误");
	public static final ResponseBase AUTHENTICATION_TOKEN_INVALID = new ResponseBase(601, "AUTHENTICATION_TOKEN_INVALID");
	public static final ResponseBase AUTHENTICATION_IDENTITY_MISS = new ResponseBase(602, "未发现身份认证信息");
	public static final ResponseBase AUTHENTICATION_SIGN_INVALID = new ResponseBase(603, "认证签名sign无效");
	public static final ResponseBase AUTHENTICATION_IP_INVALID = new ResponseBase(604, "请求IP不被允许");
	public static final ResponseBase DATA_DUPLICATE = new ResponseBase(701, "重复的记录");
	public static final ResponseBase DATA_PROTECTED = new ResponseBase(702, "DATA_NOT_FOUND");
	public static final ResponseBase DATA_NOT_FOUND = new ResponseBase(703, "数据未发现");
	public static final ResponseBase DATA_NOT_MATCH = new ResponseBase(704, "数据不匹配");
	public static final ResponseBase DATA_STATUS_ERROR = new ResponseBase(705, "数据状态错误");
	public static final ResponseBase EXCEPTION_OCCURED = new ResponseBase(801, "异常发生");

	private int statusCode = 0;
	private String message = null;

	public ResponseBase() {
		this(200, "成功");
	}

	public ResponseBase(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}
	
	public ResponseBase set(ResponseBase responseBase) {
		this.setStatusCode(responseBase.statusCode);
		this.setMessage(responseBase.message);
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
		return JSONObject.toJSONString(this);
	}
}
