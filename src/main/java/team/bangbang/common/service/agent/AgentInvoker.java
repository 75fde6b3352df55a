/*
 * Calls one configured RESTful endpoint on behalf of a page. The parameters set with
 * setRequestData are mapped by RequestTransform using the RestfulAgent's config. They are sent by
 * GET or POST through a single HttpClient shared by all instances, and the JSON reply is mapped
 * back by ResponseTransform. setRequestData must be called before invoke for the page parameters
 * to be used. getRequestParameters is a static helper that builds such a map from a servlet
 * request.
 */
package team.bangbang.common.service.agent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import team.bangbang.common.config.Config;
import team.bangbang.common.net.http.HttpClient;
import team.bangbang.common.service.agent.data.Forward;
import team.bangbang.common.service.agent.data.RestfulAgent;

/**
 * 接口调用类
 *
 */
public class AgentInvoker {
	
	private static HttpClient hc = new HttpClient();
	private static final Log log = LogFactory.getLog(AgentInvoker.class);
	
	private RestfulAgent restfulAgent = null;
	private Map<String, String> requestData = null;

	public AgentInvoker(RestfulAgent restfulAgent) {
		this.restfulAgent = restfulAgent;
	}
	
	/**
	 * 设置请求参数
	 * @param requestData
	 */
	public void setRequestData(Map<String, String> requestData){
		this.requestData = requestData;
	}
	
	/**
	 * 执行方法
	 * @return
	 */
	public JSONObject invoke() throws Exception {
		/*
		 * 1、根据配置的 request 请求参数转换关系，把页面收集的参数转换为接口所需的请求参数
		 */
		RequestTransform requestTransform = new RequestTransform();
		requestTransform.setFromData(requestData);
		
		log.info("1. 原始请求参数 ======================================= ");
		log.info(JSON.toJSONString(requestData));
		
		Map<String, String> transformedData = requestTransform.getToData(restfulAgent);
		log.info("2. 转换后的请求参数 ==================================== ");
		log.info(JSON.toJSONString(transformedData));
		
		/*
		 * 2、调用restful 接口
		 */
		Forward forward = restfulAgent.getForward();
		String method = forward.getMethod();
		String url = getUrl(forward.getUrl());
		
		JSONObject ret = null;
		// Any other method, compared without case and including a null method, is sent as a POST
		// with the transformed map as the body.
		if ("GET".equalsIgnoreCase(method)) {
			// Picks the separator so that query parameters already in the URL are kept; an empty
			// map still leaves a trailing "?" or "&".
			if(url.indexOf("?")<0) {
				url = url + "?";
			} else {
				url = url + "&";
			}
			ret = hc.get(url + makeQueryString(transformedData)).toJSONObject();
		} else {
			ret = hc.post(url, transformedData).toJSONObject();
		}
		log.info("3. 请求返回值 ========= =============================== ");
		log.info(ret);
		
		/*
		 * 3、根据配置的 response 返回参数转换关系，把接口返回的数据转换为页面需要的数据
		 */
		ResponseTransform responseTransform = new ResponseTransform();
		responseTransform.setFromData(ret);
		
		JSONObject transformedRet = responseTransform.getToData(restfulAgent);
		log.info("4. 返回值变换 ======================================== ");
		log.info(transformedRet);
		
		return transformedRet;
	}

	private String getUrl(String url) {
		if(url == null)
			return url;
		
		url = url.replaceAll("\\s+", "");
		int start = 0;
		int end;
		// 用配置项的值替换 ${key} 占位符
		while((start = url.indexOf("${")) >= 0) {
			end = url.indexOf("}", start);
			if(end <= start) {
				return url;
			}
			
			String key = url.substring(start + 2, end);
			String value = Config.getProperty(key);
			url = url.substring(0, start) + value + url.substring(end + 1);
		}
		
		return url;
	}
	
	/**
	 * Builds key=value pairs sorted by key through the TreeMap, dropping null and empty values and
	 * URL-encoding both sides in UTF-8. For example, {b=2, a="x y", c=""} gives "a=x+y&b=2".
	 */
	private static String makeQueryString(Map<String, String> data) throws UnsupportedEncodingException {
		Map<String, String> treeData = new TreeMap<String, String>();
		
		for(String key: data.keySet()) {
			Object value = data.get(key);
			if ((value == null) || !(value instanceof String)) {
				continue;
			}
			
			treeData.put(key, (String) value);
		}
		
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> it = treeData.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			
			if ((value == null) || (value.length() == 0)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
	
	/**
	 * Keeps only the first value of each parameter, as getParameter returns it, so later values of
	 * a repeated name are lost.
	 */
	public static Map<String, String> getRequestParameters(HttpServletRequest request) {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames != null && paramNames.hasMoreElements()) {
	         String key = paramNames.nextElement();
	         String value = request.getParameter(key);
	         map.put(key, value);
        }
        return map;
    }
}
