/*
 * Sets the request character encoding before the rest of the chain runs, using the "encoding" init
 * parameter or UTF-8 when that is missing or empty; when the enable property is not "true"
 * requests pass unchanged.
 */
package team.bangbang.common.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

import team.bangbang.common.config.Config;

/**
 * EncodingFilter
 * <p>http 请求编码过滤器。<br>
 * </p>
 */
@WebFilter(filterName = "EncodingFilter"
, urlPatterns = { "*.do" }
)
public class EncodingFilter implements Filter {
	private static final boolean enable = Config.getProperty("filter.EncodingFilter.enable") != null
			&& Config.getProperty("filter.EncodingFilter.enable").trim().equalsIgnoreCase("true");
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	private String encoding = null;
	
	public void init(FilterConfig argFilterConfig) throws ServletException {
		encoding = argFilterConfig.getInitParameter("encoding");
		if(encoding == null || "".equals(encoding)) 
			encoding = DEFAULT_ENCODING;
	}

	public void destroy() { }

	public void doFilter(ServletRequest argRequest, ServletResponse argResponse, FilterChain argChain) throws IOException, ServletException {
		if(!enable) {
			argChain.doFilter(argRequest, argResponse);
			return;
		}
		
		// Has to run before any parameter or body is read, since the servlet container ignores it
		// afterwards.
		argRequest.setCharacterEncoding(encoding);
		argChain.doFilter(argRequest, argResponse);
	}
}
