package team.bangbang.sso.client;

import javax.servlet.http.HttpServletRequest;

/**
 * sso中所有Client的基接口，主要目的是设置
 * 该Client对应的请求
 */
public interface ISSOClient {
	
	/**
	 * 设置该Client所对应的请求
	 * @param request 设置请求
	 */
	void setRequest(HttpServletRequest request);

}
