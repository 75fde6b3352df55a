package team.bangbang.common.filter;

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

import team.bangbang.common.config.Constants;
import team.bangbang.common.redis.RedisUtil;
import team.bangbang.common.utility.LogicUtility;

@WebFilter(filterName = "SSOServerFilter",urlPatterns = "/SSOServer/*")
public class SSOServerFilter implements Filter 
{
	public void init(FilterConfig filterConfig) throws ServletException 
	{
		
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException 
	{		
		//强转转型
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
				
		addCrossHeader(response);
		
		// 判断是否为options预检查,如果是则返回200,不放行
		String method = request.getMethod();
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
				
		// A blank or missing token gets a new value from LogicUtility.getUUID, and the expiry
		// below then applies to that new value.
		String token = request.getHeader("token");
		if(token==null || token.trim().length()==0)
		{
			token = LogicUtility.getUUID();		
		}			
		
		response.setHeader("Access-Control-Expose-Headers", "token");
		response.addHeader("token",token);
		
		request.setAttribute(Constants.KEY_SSO_TOKEN, token);	
		
		//设置过期时间
		RedisUtil.expire(token, Constants.SSO_TOKEN_EXPIRE_SECONDS);
	    
		chain.doFilter(servletRequest, servletResponse);
		return;		
	}

	public void destroy() 
	{
	
	}
	
	private void addCrossHeader(HttpServletResponse response)
	{
		String origin = response.getHeader("Access-Control-Allow-Origin");
        // Unlike the client filter, a blank origin counts as missing here, so an empty header
        // still gets the * value added.
        if(origin == null || origin.trim().length()==0)
		{
			origin = response.getHeader("access-control-allow-origin");
		}
		if(origin == null || origin.trim().length()==0)
		{
			response.addHeader("Access-Control-Allow-Origin", "*");
		}   
		response.addHeader("Access-Control-Allow-Headers", "content-type,token");
	}
	
	
}
