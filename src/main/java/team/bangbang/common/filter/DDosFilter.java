/*
 * Throttles requests per client address and, for paths other than the configured entry URIs, also
 * demands a Referer with an allowed prefix and a session identity stamped earlier at an entry URI.
 * init parses the comma- or whitespace-separated lists and the numeric limits once, and doFilter
 * reads them on every request. Visit times live in the shared visits map keyed by remote host, and
 * canVisit both records the current hit and prunes old ones. Any rejection prints deny_message and
 * stops the chain, while a disabled filter passes every request straight through.
 */
package team.bangbang.common.filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import team.bangbang.common.config.Config;
import team.bangbang.common.data.KeyValue;
import team.bangbang.common.utility.LogicUtility;

/**
 * DDos 攻击 过滤器
 */
@WebFilter(filterName = "DDosFilter"
, urlPatterns = { "/ddos/*" }
)
public class DDosFilter implements Filter {
	// Session attribute holding "sessionId:user-agent", written on an entry URI and compared on
	// later requests.
	private static final String KEY_DDOS_IDENTITY = "KEY_DDOS_IDENTITY";

	// Read once at class load; only the trimmed text "true", in any case, turns the filter on.
	private static final boolean enable = Config.getProperty("filter.DDosFilter.enable") != null
			&& Config.getProperty("filter.DDosFilter.enable").trim().equalsIgnoreCase("true");

	// Per-host visit times, newest at index 0; the map is concurrent, and in the shown code the
	// lists are only changed inside synchronized canVisit.
	private final Map<String, List<KeyValue>> visits = new ConcurrentHashMap<String, List<KeyValue>>();
	private String[] enter_uris = null;
	private String[] referer_prefixs = null;
	// Window length in seconds; zero or less switches rate limiting off in canVisit, as does a
	// zero or negative visit_limit.
	private int second_limit = 0;
	private int visit_limit = 0;
	private String deny_message = Config.getProperty("filter.DDosFilter.parameter.deny-message");

	private String enterUriParam = Config.getProperty("filter.DDosFilter.parameter.enter-uri");
	private String secondLimitParam = Config.getProperty("filter.DDosFilter.parameter.second-limit");
	private String visitLimitParam = Config.getProperty("filter.DDosFilter.parameter.visit-limit");
	private String refererPrefixParam = Config.getProperty("filter.DDosFilter.parameter.referer-prefix");

	@Override
	public void init(FilterConfig argFilterConfig) throws ServletException {
		if(enterUriParam != null && enterUriParam.trim().length() > 0) {
			// Commas become spaces, so "/a,/b /c" splits into three URIs.
			enterUriParam = enterUriParam.replace(',', ' ');
			enter_uris = enterUriParam.trim().split("\\s+");
		}
		if(refererPrefixParam != null && refererPrefixParam.trim().length() > 0) {
			refererPrefixParam = refererPrefixParam.replace(',', ' ');
			referer_prefixs = refererPrefixParam.trim().split("\\s+");
		}
		// Missing or unparsable values fall back to 0, which disables the rate check.
		second_limit = LogicUtility.parseInt(secondLimitParam, 0);
		visit_limit = LogicUtility.parseInt(visitLimitParam, 0);
		
		if(deny_message == null || deny_message.trim().length() == 0)
			deny_message = "{errcode:174000, errmsg:'Your are not welcome!'}";
		else
			deny_message = deny_message.trim();
	}

	@Override
	public void destroy() { }

	@Override
	public void doFilter(ServletRequest argRequest, ServletResponse argResponse, FilterChain argChain) throws IOException, ServletException {
		if(!enable) {
			argChain.doFilter(argRequest, argResponse);
			return;
		}
		
		HttpServletRequest request = (HttpServletRequest)argRequest;
		// A session is created on every request; a client arriving without one gets a fresh id and
		// no stored identity, so it fails the identity check on non-entry paths.
		HttpSession session = request.getSession(true);

		// 访问记录按 IP 保存：不带会话 Cookie 的请求也计数
		String ip = request.getRemoteHost();
		List<KeyValue> vRecords = visits.computeIfAbsent(ip, k -> new ArrayList<KeyValue>());
		
		String strURI = request.getRequestURI().trim();
		// Removes the context path so the result matches the configured URIs, e.g. "/app/ddos/a"
		// with context "/app" gives "/ddos/a".
		strURI = strURI.substring(request.getContextPath().length());
		if(isEnterUri(strURI)) {  //如果为允许随意进入之URI，则检查访问次数
			if(!canVisit(vRecords, ip)) {
				argResponse.getWriter().println(deny_message);
				return;
			}
			// Stamps the identity that later non-entry requests must reproduce.
			String v = session.getId() + ":" + request.getHeader("user-agent");
			session.setAttribute(KEY_DDOS_IDENTITY, v);
			
			argChain.doFilter(argRequest, argResponse);
			return;
		} 
		
		{
			String referer = request.getHeader("referer");
			if(!isValidReferer(referer)) {
				argResponse.getWriter().println(deny_message);
				return;
			}
		}
		
		{
			// Both the session id and the User-Agent header must equal what was stored, so the
			// same session with a different User-Agent is denied.
			String v1 = session.getId() + ":" + request.getHeader("user-agent");
			String v2 = (String)session.getAttribute(KEY_DDOS_IDENTITY);
			if(!v1.equals(v2)) {
				argResponse.getWriter().println(deny_message);
				return;
			}
		}
		
		// Hits rejected by the Referer or identity checks above return before this call and are
		// never recorded.
		if(!canVisit(vRecords, ip)) { 
			argResponse.getWriter().println(deny_message);
			return;
		}

		argChain.doFilter(argRequest, argResponse);
	}

	/** 判断是否为允许进入的地址
	 * 
	 * @param strURI : 进入的URI
	 * @return 如果为允许进入的地址，则返回true，否则返回false
	 */
	private boolean isEnterUri(String strURI) {
		if(strURI == null || strURI.length() == 0 || enter_uris == null || enter_uris.length == 0)
			return false;

		for(String s : enter_uris) {
			if(strURI.equals(s))
				return true;
		}

		return false;
	}

	/** 判断是否合理的Referer
	 * 
	 * @param referer : 访问URI的Referer
	 * @return 如果为合理的Referer，则返回true，否则返回false
	 */
	private boolean isValidReferer(String referer) {
		if(referer_prefixs == null || referer_prefixs.length == 0)
			return true;
		if(referer == null || referer.trim().length() == 0)
			return false;
		referer = referer.trim();

		for(String s : referer_prefixs) {
			if(referer.startsWith(s))
				return true;
		}

		return false;
	}

	/** 检查是否可以访问
	 * 
	 * @param vRecords : 记录的访问记录
	 * @param ip : 访问的IP
	 * @return 如果可以访问，则返回true，否则返回false
	 */
	private synchronized boolean canVisit(List<KeyValue> vRecords, String ip) {
		if(second_limit <= 0 || visit_limit <= 0)
			return true;
		
		if(vRecords == null)
			return false;

		// The current hit is added before pruning, so it counts toward the limit, and denied hits
		// are recorded too, which keeps a client blocked while it keeps sending.
		KeyValue kv = new KeyValue(Long.valueOf(System.currentTimeMillis()), ip);
		vRecords.add(0, kv);

		long time = System.currentTimeMillis();
		time -= second_limit * 1000;

		// Removes from the tail, the oldest end, until the first entry inside the window, e.g.
		// second_limit 10 drops entries older than ten seconds.
		while(vRecords.size() > 0) {
			int end = vRecords.size() - 1;
			kv = vRecords.get(end);
			if(kv == null) {
				vRecords.remove(end);
				continue;
			}

			//如果访问时间在所检查的秒数范围内，则跳出无需处理
			if(((Long)kv.getKey()).longValue() >= time)
				break;
			else
				vRecords.remove(end);
		}

		// With visit_limit 3, a fourth hit inside the window leaves size 4 and is refused.
		return (vRecords.size() <= visit_limit);
	}
}
