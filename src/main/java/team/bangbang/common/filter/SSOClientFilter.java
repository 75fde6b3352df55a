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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import team.bangbang.common.CommonMPI;
import team.bangbang.common.config.Config;
import team.bangbang.common.config.Constants;
import team.bangbang.common.data.StatusCode;
import team.bangbang.common.data.response.DataResponse;
import team.bangbang.common.utility.LogicUtility;
import team.bangbang.sso.client.IAccountClient;
import team.bangbang.sso.client.IApplicationClient;
import team.bangbang.sso.client.IDataLimitClient;
import team.bangbang.sso.client.IFunctionLimitClient;

//单点过滤器
@WebFilter(filterName = "SSOClientFilter",urlPatterns = {"/microservice/*",})
public class SSOClientFilter implements Filter
{
	private final static Logger logger = LoggerFactory.getLogger(SSOClientFilter.class);
	
	// Module entries are prefix or wildcard patterns, and URL entries are exact or wildcard
	// patterns. Both are static, so what init sets is shared by every request.
	private static String[] no_validation_modules = null;
	private static String[] no_validation_urls = null;	
	
	//登录地址
	private static String login_url = null;


	public void init(FilterConfig filterConfig) throws ServletException 
	{
		String modules = filterConfig.getInitParameter("no_validation_modules");
		if(modules==null || modules.trim().length()==0)
		{			
			modules = Config.getProperty("filter.SSOClientFilter.parameter.no_validation_modules"); 			
		}
		
		String urls = filterConfig.getInitParameter("no_validation_urls");
		if(urls==null || urls.trim().length()==0)
		{			
			urls = Config.getProperty("filter.SSOClientFilter.parameter.no_validation_urls"); 			
		}
		
		String slogin_url = filterConfig.getInitParameter("login_url");
		if(slogin_url!=null && slogin_url.trim().length()!=0)
		{			
			login_url = slogin_url; 			
		}
		else
		{
			login_url =  Config.getProperty("filter.SSOClientFilter.parameter.login_url"); 			
		}		
		
		// Entries are split on any run of whitespace, so "/a /b\n/c*" gives three patterns. When
		// no source supplies text the list becomes empty rather than null, so ignoreValidation can
		// loop without a null check.
		if(modules!=null && modules.trim().length()>0)
		{
			no_validation_modules =  modules.split("\\s+");
		}
		if(no_validation_modules==null)
		{
			no_validation_modules = new String[0];
		}
		if(urls!=null && urls.trim().length()>0)
		{
			no_validation_urls =  urls.split("\\s+");
		}
		if(no_validation_urls==null)
		{
			no_validation_urls = new String[0];
		}	 				
	}	
	
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException 
	{				
		//强转转型
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
				
		addCrossHeader(response);
		
		// 判断是否为options预检查,如果是则返回200,不放行
		String method = request.getMethod();
		// Preflight requests end here with 200 and never reach the chain or the SSO checks.
		if(method.equalsIgnoreCase("OPTIONS"))
		{
			String allowHeaders = response.getHeader("Access-Control-Allow-Headers");
            if(allowHeaders == null)
            {
                response.addHeader("Access-Control-Allow-Headers", "content-type,token");
            }

            response.setStatus(HttpServletResponse.SC_OK);
			return;
		}
				
		// A missing or blank token header is replaced by a fresh value from LogicUtility.getUUID,
		// so later steps and the response always see a token.
		String token = request.getHeader("token");
		if(token==null || token.trim().length()==0)
		{
			token = LogicUtility.getUUID();		
		}			
		
		// Exposing the header lets cross-origin browser scripts read the token, even a newly
		// generated one, and send it back on later calls.
		response.setHeader("Access-Control-Expose-Headers", "token");
		response.addHeader("token",token);
		
		request.setAttribute(Constants.KEY_SSO_TOKEN, token);	
		
		//取得应用对象			
		IApplicationClient appClt = getApplicationSSO(request);
		if(appClt!=null)
		{
			request.setAttribute(Constants.KEY_SSO_APPLICATION, appClt);	
		}
		
		//取得身份认证对象			
		IAccountClient accClt = getAccountSSO(request);
		if(accClt!=null)
		{
			request.setAttribute(Constants.KEY_SSO_ACCOUNT, accClt);	
		}	
		
		//取得数据权限对象			
		IDataLimitClient dlClt = getDataLimitSSO(request);
		if(dlClt!=null)
		{
			request.setAttribute(Constants.KEY_SSO_DATA_LIMIT, dlClt);	
		}
		
		//取得功能权限对象			
		IFunctionLimitClient flClt = getFunctionLimitSSO(request);
		if(flClt!=null)
		{
			request.setAttribute(Constants.KEY_SSO_FUNCTION_LIMIT, flClt);	
		}			
				
		String strURI = CommonMPI.getRequestPath(request);
		
		//若存在于不拦住的模块则放行
		if(ignoreValidation(strURI))
		{
			chain.doFilter(servletRequest,servletResponse);
			return ;
		}
		
		//若功能权限允许访问则放行
		if(flClt!=null && flClt.canVisit())
		{
			chain.doFilter(servletRequest,servletResponse);
			return ;
		}
		
		//放回登录页面的引导
		DataResponse<String> rb = new DataResponse<String>();
		
		// The chain is not called. The body carries the status code, a message saying no identity
		// information was found, and login_url as data.
		rb.setStatusCode(StatusCode.AUTHENTICATION_IDENTITY_MISS);
		rb.setMessage("未发现身份认证信息");
		rb.setData(login_url);
		
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().print(JSONObject.toJSONString(rb));
	}
	  
	public void destroy() 
	{
		
	}	
	
	// Creates a new instance of the configured class by reflection on each request and hands it
	// the request. Blank config returns null. Any exception is logged by message only, giving null
	// if construction failed, or the created object if setRequest threw.
	private IApplicationClient getApplicationSSO(HttpServletRequest request)
	{		
		String clazz = Config.getProperty("filter.SSOFilter.sso.client.application");
		
		if(clazz==null || clazz.trim().length()==0)
		{
			return null;
		}

		IApplicationClient retObj=null;
		
		try
		{
			retObj = (IApplicationClient)Class.forName(clazz).newInstance();
			retObj.setRequest(request);
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage());
		}
				
		return retObj;
	}
	
	// Same reflective pattern as getApplicationSSO, under the account config key.
	private IAccountClient getAccountSSO(HttpServletRequest request)
	{		
		String clazz = Config.getProperty("filter.SSOFilter.sso.client.account");
		if(clazz==null || clazz.trim().length()==0)
		{
			return null;
		}

		IAccountClient retObj=null;
		
		try
		{
			retObj = (IAccountClient)Class.forName(clazz).newInstance();
			retObj.setRequest(request);
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage());
		}
				
		return retObj;
	}
	
	private IDataLimitClient getDataLimitSSO(HttpServletRequest request)
	{		
		String clazz = Config.getProperty("filter.SSOFilter.sso.client.data.limit");
		if(clazz==null || clazz.trim().length()==0)
		{
			return null;
		}
		
		IDataLimitClient retObj=null;
		
		try
		{			
			retObj = (IDataLimitClient)Class.forName(clazz).newInstance();
			retObj.setRequest(request);
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage());
		}
				
		return retObj;
	}
	
	// The result decides access in doFilter, so a misconfigured class here leaves every path that
	// is not skip-listed blocked.
	private IFunctionLimitClient getFunctionLimitSSO(HttpServletRequest request)
	{		
		String clazz = Config.getProperty("filter.SSOFilter.sso.client.function.limit");
		if(clazz==null || clazz.trim().length()==0)
		{
			return null;
		}
		
		IFunctionLimitClient retObj=null;
		
		try
		{		
			retObj = (IFunctionLimitClient)Class.forName(clazz).newInstance();
			retObj.setRequest(request);
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage());
		}
				
		return retObj;
	}
	
	// A wildcard Allow-Origin is added only when neither spelling of the header is already
	// present, so an origin set earlier is kept. Allow-Headers is always added.
	private void addCrossHeader(HttpServletResponse response)
	{				
		String origin = response.getHeader("Access-Control-Allow-Origin");
        if(origin == null)
		{
			origin = response.getHeader("access-control-allow-origin");
		}
		if(origin == null)
		{
			response.addHeader("Access-Control-Allow-Origin", "*");
		}   
		response.addHeader("Access-Control-Allow-Headers", "content-type,token");
		
	}
		
	private boolean ignoreValidation(String strURI)
	{
		//若是以Select或Frame结尾则不验证
		int nIndex = strURI.lastIndexOf(".");
		String strTemp = strURI;
		if(nIndex>0)
		{
			strTemp = strTemp.substring(0, nIndex );
		}
		if(strTemp.endsWith("Select") || strTemp.endsWith("Frame") )
		{
			return true;
		} 	
		
		//忽略部分模块不需要拦截器
		for(String m : no_validation_modules)
		{
			//若没有*则为前缀匹配方式
			if(m.indexOf("*")<0)
			{
				// This is a plain prefix match, so "/open" also matches "/openapi/x".
				if(strURI.startsWith(m))
				{
					return true;
				}
			}else{
				String regx = m.replaceAll("\\*", ".+");
				boolean matched = strURI.matches("^" + regx + "$");
				if(matched)
				{
					return true;
				}
			}
		}
		
		//忽略部分地址不需要拦截器
		for(String e : no_validation_urls)
		{
			//若没有*则为全等匹配方式
			if(e.indexOf("*")<0)
			{
				if(strURI.equals(e))
				{
					return true;
				}
			}else{
				String regx = e.replaceAll("\\*", ".+");
				boolean matched = strURI.matches("^" + regx + "$");
				if(matched)
				{
					return true;
				}
			}
		}
						
		return false;		
	}
}
