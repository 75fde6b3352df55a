/*
 * Binds the current servlet request and response to the calling thread through ThreadVariable. The
 * static getters read them back there, so the constructor must run on a thread before those
 * getters can return anything. The token is resolved once per thread from the request or created
 * as a UUID, then cached. Each SSO implementation is built by reflection from a configured class
 * name and cached per thread under its own key. The constructor drops those cached values, so
 * objects left on this thread from an earlier request are not reused.
 */
package team.bangbang.sso;

import java.lang.reflect.Constructor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import team.bangbang.common.config.Config;
import team.bangbang.common.config.Constants;
import team.bangbang.common.data.ThreadVariable;
import team.bangbang.common.utility.CookieUtility;
import team.bangbang.common.utility.LogicUtility;

public class SSOContext {
	private static final Logger logger = LoggerFactory.getLogger(SSOContext.class);
    public static final String KEY_HTTP_SERVLET_REQUEST = "KEY_HTTP_SERVLET_REQUEST";
	public static final String KEY_HTTP_SERVLET_RESPONSE = "KEY_HTTP_SERVLET_RESPONSE";
	
	public SSOContext(HttpServletRequest request, HttpServletResponse response) {
		// Stored before getToken below is called, since getToken reads the request back from the
		// thread.
		ThreadVariable.setVariable(KEY_HTTP_SERVLET_REQUEST, request);
		ThreadVariable.setVariable(KEY_HTTP_SERVLET_RESPONSE, response);
		// 要清空一下，下次取值时重新创建账户对象
		ThreadVariable.removeVariable(Constants.KEY_SSO_ACCOUNT);
		ThreadVariable.removeVariable(Constants.KEY_SSO_APPLICATION);
		ThreadVariable.removeVariable(Constants.KEY_SSO_DATA_LIMIT);
		ThreadVariable.removeVariable(Constants.KEY_SSO_FUNCTION_LIMIT);
		ThreadVariable.removeVariable(Constants.KEY_SSO_TOKEN);
		// Lets browser clients send a "token" request header and read the "token" response header.
		response.setHeader("Access-Control-Allow-Headers", "content-type,token");
		response.setHeader("Access-Control-Expose-Headers", "token");
		// 新增的token自动添加，且刷新一次token
		String token = getToken();
		response.setHeader("token", token);
		TokenBinder.refreshToken(token);
	}
	
	public static HttpServletRequest getHttpRequest() {
		return (HttpServletRequest) ThreadVariable.getVariable(KEY_HTTP_SERVLET_REQUEST);
	}
	
	public static HttpServletResponse getHttpResponse() {
		return (HttpServletResponse) ThreadVariable.getVariable(KEY_HTTP_SERVLET_RESPONSE);
	}
	
	public static String getApplicationId() {
		HttpServletRequest request = getHttpRequest();
		if(request == null) return null;
		// A non-blank request parameter overrides the configured sso.application.id.
		String appId = request.getParameter("applicationId");
		if(appId == null  ||  appId.trim().length() == 0) {
			appId = Config.getProperty("sso.application.id");
		}
		return appId;
	}
	
	/**
	 * Lookup order is the thread cache, then the "token" header, the "token" cookie, the "token"
	 * parameter and finally a new UUID; blank values count as absent at each step. It returns null
	 * only when no request is bound to the thread.
	 */
	public static String getToken() {
		String token = (String) ThreadVariable.getVariable(Constants.KEY_SSO_TOKEN);
		if(token == null  ||  token.trim().length() == 0) {
			HttpServletRequest request = getHttpRequest();
			if(request == null) return null;
			// 从 header 取
			token = request.getHeader("token");
			if(token == null  ||  token.trim().length() == 0) {
				// 从 cookie 取
				token = CookieUtility.getCookieValue(request, "token");
			}
			if(token == null  ||  token.trim().length() == 0) {
				// 从 url param取
				token = request.getParameter("token");
			}
			if(token == null  ||  token.trim().length() == 0) {
				// 创建新的token
				token = LogicUtility.getUUID();
			}
			ThreadVariable.setVariable(Constants.KEY_SSO_TOKEN, token);
		}
		
		return token;
	}
	
	public static IApplicationSSO getApplicationSSO() {
		// Cached on first success, so later calls on this thread return the same instance.
		Object sso = ThreadVariable.getVariable(Constants.KEY_SSO_APPLICATION);
		if(sso != null) {
			return (IApplicationSSO) sso;
		}
		
		sso = newSSO("sso.application.class", Constants.KEY_SSO_APPLICATION);
		// Null when the class is not configured or cannot be built; nothing is cached then, so the
		// next call tries again.
		return (IApplicationSSO) sso;
	}
	
	public static IAccountSSO getAccountSSO() {
		Object sso = ThreadVariable.getVariable(Constants.KEY_SSO_ACCOUNT);
		if(sso != null) {
			return (IAccountSSO) sso;
		}
		
		sso = newSSO("sso.account.class", Constants.KEY_SSO_ACCOUNT);
		return (IAccountSSO) sso;
	}
	
	public static IDataLimitSSO getDataLimitSSO() {
		Object sso = ThreadVariable.getVariable(Constants.KEY_SSO_DATA_LIMIT);
		if(sso != null) {
			return (IDataLimitSSO) sso;
		}
		
		sso = newSSO("sso.data-limit.class", Constants.KEY_SSO_DATA_LIMIT);
		return (IDataLimitSSO) sso;
	}
	public static IFunctionLimitSSO getFunctionLimitSSO() {
		Object sso = ThreadVariable.getVariable(Constants.KEY_SSO_FUNCTION_LIMIT);
		if(sso != null) {
			return (IFunctionLimitSSO) sso;
		}
		
		sso = newSSO("sso.function-limit.class", Constants.KEY_SSO_FUNCTION_LIMIT);
		return (IFunctionLimitSSO) sso;
	}
	
	/**
	 * The class needs an accessible no-argument constructor; any failure to load or instantiate it
	 * is logged and gives null.
	 */
	private static Object newSSO(String clazzNameKey, String key) {
		String clazz = Config.getProperty(clazzNameKey);
		if(clazz == null  ||  clazz.trim().length() == 0) {
			return null;
		}
		
		try {
			Constructor<?> cst = Class.forName(clazz).getDeclaredConstructor();
			Object sso = cst.newInstance();
			ThreadVariable.setVariable(key, sso);
			return sso;
		} catch(Exception ex) {
			logger.error("使用无参数构造方法实例化 " + clazz + " 类失败：" + ex.getMessage());
			return null;
		}
	}
}
