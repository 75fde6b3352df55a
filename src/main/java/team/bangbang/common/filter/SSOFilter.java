/*
 * Guards every path with single sign-on permission checks. init resolves exempt module patterns,
 * exempt URL patterns and the login URL from filter init parameters, falling back to Config
 * properties. doFilter first clears per-thread SSO values, then, when enabled, builds an
 * SSOContext, answers OPTIONS preflights, skips exempt paths, and otherwise requires an
 * application id and a positive IFunctionLimitSSO.canVisit answer. Denials are written as JSON
 * ResponseBase bodies carrying their own status code.
 */
package team.bangbang.common.filter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import team.bangbang.common.CommonMPI;
import team.bangbang.common.config.Config;
import team.bangbang.common.config.Constants;
import team.bangbang.common.data.ThreadVariable;
import team.bangbang.common.data.response.ResponseBase;
import team.bangbang.sso.IFunctionLimitSSO;
import team.bangbang.sso.SSOContext;

/**
 * 单点登录服务过滤器，作为Session内存检查与权限检查
 *
 */
@WebFilter(filterName = "SSOFilter"
, urlPatterns = { "/*" }
)
public class SSOFilter implements Filter {
	private static final boolean enable = Config.getProperty("filter.SSOFilter.enable") != null
			&& Config.getProperty("filter.SSOFilter.enable").trim().equalsIgnoreCase("true");

	// Static and shared by all instances; init leaves both arrays non-null so the loops in
	// ignoreValidation can run.
	private static String[] no_validation_modules = null;
	private static String[] no_validation_urls = null;
	private static String login_url = null;

	@Override
	public void init(FilterConfig argFilterConfig) throws ServletException {
		String modules = argFilterConfig.getInitParameter("no-validation-modules");
		if(modules == null || modules.trim().length() == 0)
			modules = Config.getProperty("sso.function-limit.no-validation-modules");

		String urls = argFilterConfig.getInitParameter("no-validation-urls");
		if(urls == null || urls.trim().length() == 0)
			urls = Config.getProperty("sso.function-limit.no-validation-urls");

		String slogin_url = argFilterConfig.getInitParameter("login-url");
		if(slogin_url == null || slogin_url.trim().length() == 0)
			login_url = Config.getProperty("sso.function-limit.login-url");
		else
			login_url = slogin_url;

		if(modules != null && modules.trim().length() > 0)
			no_validation_modules = modules.replaceAll("\\s+", "").split(",");
		if(no_validation_modules == null)
			no_validation_modules = new String[0];

		if(urls != null && urls.trim().length() > 0)
			no_validation_urls = urls.replaceAll("\\s+", "").split(",");
		if(no_validation_urls == null)
			no_validation_urls = new String[0];
	}

	@Override
	public void destroy() { }

	@Override
	public void doFilter(ServletRequest argRequest, ServletResponse argResponse, FilterChain argChain) throws IOException, ServletException {
		// Cleared before the enable check so values from an earlier request on a pooled thread
		// never carry over, even when the filter is off.
		ThreadVariable.removeVariable(Constants.KEY_SSO_ACCOUNT);
		ThreadVariable.removeVariable(Constants.KEY_SSO_APPLICATION);
		ThreadVariable.removeVariable(Constants.KEY_SSO_DATA_LIMIT);
		ThreadVariable.removeVariable(Constants.KEY_SSO_FUNCTION_LIMIT);
		ThreadVariable.removeVariable(Constants.KEY_SSO_TOKEN);
		ThreadVariable.removeVariable(SSOContext.KEY_HTTP_SERVLET_REQUEST);
		ThreadVariable.removeVariable(SSOContext.KEY_HTTP_SERVLET_RESPONSE);
		
		if(!enable) {
			argChain.doFilter(argRequest, argResponse);
			return;
		}

		HttpServletRequest request = (HttpServletRequest)argRequest;
		HttpServletResponse response = (HttpServletResponse)argResponse;
		response.addHeader("Access-Control-Allow-Headers", "content-type,token");  //支持 token 标签与 JSON 请求
		response.setCharacterEncoding("UTF-8");
		
		new SSOContext(request, response);
		
		String method = request.getMethod();
		// Preflight requests end here with 200 and never reach the chain or the permission check.
		if(method.equalsIgnoreCase("OPTIONS")) {  //http options method不作拦截，固定返回 200
			String allowOrigin = response.getHeader("Access-Control-Allow-Origin");
			if(allowOrigin == null)
				allowOrigin = response.getHeader("access-control-allow-origin");
			if(allowOrigin == null)
				response.addHeader("Access-Control-Allow-Origin", "*");  //支持所有访问
			
	        response.setStatus(HttpServletResponse.SC_OK);
	        return;
		}
		
		String strURI = CommonMPI.getRequestPath(request);
		// The root path always passes.
		if("/".equals(strURI) || ignoreValidation(strURI)) {
			argChain.doFilter(argRequest, argResponse);
			return;
		}

		ResponseBase rb = new ResponseBase();

		String appId = SSOContext.getApplicationId();
		if(appId == null || appId.trim().length() == 0) {
			rb.setStatusCode(403);  //应用系统ID为空，禁止访问
			rb.setMessage("未设置applicationId参数，可以通过HTTP请求传递applicationId参数，也可以在配置文件中添加 sso.application.id 设置。");
			response.getWriter().print(JSONObject.toJSONString(rb));
			return;
		}

		IFunctionLimitSSO functionLimit = SSOContext.getFunctionLimitSSO();
		// A missing permission service is treated the same as a refusal.
		if(functionLimit == null || !canVisit(functionLimit, appId)) {
			//设置为返回 json 格式
			response.setContentType("application/json");
			
			addCrossHeader(response);
			rb.setStatusCode(705);
			rb.setMessage("访问URI无权限：" + strURI + "，或者当前登录信息已经失效，请重新登录 " + login_url);
			response.getWriter().print(JSONObject.toJSONString(rb));
			return;
		}

		argChain.doFilter(argRequest, argResponse);
		return;
	}

	/** 判断是否可以访问
	 * 
	 * @param functionLimit : 权限管理服务布署接口
	 * @param applicationId : 应用系统ID
	 * @return 如果可以访问，则返回true，否则返回false
	 */
	private boolean canVisit(IFunctionLimitSSO functionLimit, String applicationId) {
		String code = SSOContext.getHttpRequest().getParameter("code");
		String uri = CommonMPI.getRequestPath(SSOContext.getHttpRequest());
		// A blank code parameter is passed on as null.
		if(code == null || code.trim().length() <= 0) {
			code = null;
		} else {
			code = code.trim();
		}
		
		return functionLimit.canVisit(applicationId, code, uri);
	}
	
	/** 判断是否需要忽略控制
	 * 
	 * @param strURI : 要访问的URI
	 * @return 如果需要忽略，则返回true，否则返回false
	 */
	private boolean ignoreValidation(String strURI) {
		// The extension is cut only for the suffix test, e.g. "/user/roleSelect.do" becomes
		// "/user/roleSelect" and is exempt; a dot at index 0 is left in place.
		int nIndex = strURI.lastIndexOf(".");
		String strTemp = strURI;
		if(nIndex > 0)
			strTemp = strTemp.substring(0, nIndex);
		
		if(strTemp.endsWith("Select") || strTemp.endsWith("Frame"))
			return true;
		
		for(String m : no_validation_modules) {
			// Entries without "*" match as prefixes, so "/pub" exempts both "/pub/x.do" and
			// "/public.do".
			if(m.indexOf("*") < 0) {
				if(strURI.startsWith(m))
					return true;
			} else {
				String regx = m.replaceAll("\\.", "\\\\.");
				regx = regx.replaceAll("\\*", ".+");
				boolean bl = strURI.matches("^" + regx + "$");
				if(bl)
					return true;
			}
		}
		
		for(String e : no_validation_urls) {
			if(e.indexOf("*") < 0) {
				// URL entries without "*" need exact equality, unlike module entries.
				if(strURI.equals(e))
					return true;
			} else {
				String regx = e.replaceAll("\\.", "\\\\.");
				regx = regx.replaceAll("\\*", ".+");
				boolean bl = strURI.matches("^" + regx + "$");
				if(bl)
					return true;
			}
		}
		
		return false;
	}
	
	/** 添加跨域返回信息头
	 * 
	 * @param response : 接口返回
	 */
	private void addCrossHeader(HttpServletResponse response) {
		// Both header spellings are checked, and "*" is added only when no origin was already set,
		// so an earlier value is kept.
		String allowOrigin = response.getHeader("Access-Control-Allow-Origin");
		if(allowOrigin == null)
			allowOrigin = response.getHeader("access-control-allow-origin");
		if(allowOrigin == null)
			response.addHeader("Access-Control-Allow-Origin", "*");
	}
}
